/*
 * Holds one int setting and its saved copy. Its many getters and setters all read or write the
 * same field, with no range check. save writes the index and the value, and load and loadFrom read
 * one int back. snapshot marks the present value as saved, and isChanged reports any difference
 * from it.
 */
package app.hardware;

import app.design.DataStream;

/**
 * A saved whole number: a count, a level or the index of a choice.
 */
public class CountListener
   extends ActuatorSet
{
   private int value;
   private int savedValue;

   public CountListener( int index )
   {
      this( index, 0 );
   }

   /**
    * Value and saved copy start equal, so a new setting reports no change until it is set.
    */
   public CountListener( int index, int initial )
   {
      super( index );
      value = initial;
      savedValue = initial;
   }

   public final int get() { return value; }
   public final int getCount() { return value; }
   public final int getValue() { return value; }
   public final int value() { return value; }
   public final int getSelected() { return value; }
   public final int getSelection() { return value; }
   public final int count() { return value; }

   public final void set( int n ) { value = n; }
   public final void setCount( int n ) { value = n; }
   public final void setValue( int n ) { value = n; }
   public final void setLevel( int n ) { value = n; }
   public final void setSelected( int n ) { value = n; }
   public final void countChanged( int n ) { value = n; }

   public final void saveTo( SaveFile file ) { save( file ); }

   @Override
   public final void
      save( SaveFile file )
   { file.writeInts( index, value ); }

   @Override
   public final void
      load( DataStream input )
   { value = SaveFile.readInt( input ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { value = input.readNextInt(); }

   @Override
   public final void
      snapshot()
   { savedValue = value; }

   @Override
   public final boolean
      isChanged()
   { return savedValue != value; }
}
