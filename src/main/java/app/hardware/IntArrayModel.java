/*
 * Holds a growable list of ints and its saved copy. set fills any gap with zeros. The session
 * record is the count followed by each number. snapshot keeps a clone that isChanged compares
 * against.
 */
package app.hardware;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import app.design.DataStream;

/**
 * A saved list of whole numbers. Setting an entry past the end lengthens the list, with zeros
 * between.
 */
public class IntArrayModel
   extends ActuatorSet
{
   /**
    * Protected so subclasses can replace the array directly.
    */
   protected int[] values = new int[0];
   /**
    * Sharing the empty array is harmless: the first set on it always allocates a new one.
    */
   private int[] savedValues = values;

   public IntArrayModel( int index )
   {
      super( index );
   }

   public final int size() { return values.length; }

   public final int get( int i ) { return values[i]; }

   public final void
      set( int i, int value )
   {
      // Setting index 3 on an empty list gives four entries, 0, 0, 0 and the value.
      if ( i >= values.length )
         values = Arrays.copyOf( values, i + 1 );
      values[i] = value;
   }

   @Override
   public final void
      save( SaveFile file )
   {
      try {
         file.getWriter().writeInt( index );
         file.getWriter().writeInt( values.length );
         for ( int value : values )
            file.getWriter().writeInt( value );
      }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   @Override
   public final void
      load( DataStream input )
   {
      // A negative count reads nothing and leaves an empty list.
      int[] read = new int[ Math.max( 0, SaveFile.readInt( input ) ) ];
      for ( int i = 0; i < read.length; i++ )
         read[i] = SaveFile.readInt( input );
      values = read;
   }

   @Override
   public final void
      loadFrom( SaveFile input )
   { load( input.getReader() ); }

   /**
    * Clones because set writes into values in place.
    */
   @Override
   public final void
      snapshot()
   { savedValues = values.clone(); }

   @Override
   public final boolean
      isChanged()
   { return !Arrays.equals( savedValues, values ); }
}
