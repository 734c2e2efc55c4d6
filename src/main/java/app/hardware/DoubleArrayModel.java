/*
 * Holds a growable list of doubles and its saved copy. Entries are set singly, appended, or
 * replaced as a whole. Whole-array getters and setters copy the array, so callers never share it.
 * The session record is the count followed by each number. snapshot keeps a clone that isChanged
 * compares against.
 */
package app.hardware;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import app.design.DataStream;

/**
 * A saved list of numbers. Setting an entry past the end lengthens the list, with zeros between.
 */
public class DoubleArrayModel
   extends ActuatorSet
{
   private double[] values = new double[0];
   /**
    * Sharing the empty array here is harmless: any set on an empty list first makes a new array.
    */
   private double[] savedValues = values;

   public DoubleArrayModel( int index )
   {
      super( index );
   }

   public final int size() { return values.length; }

   public final double get( int i ) { return values[i]; }

   /** A copy of the numbers. */
   public final double[] values() { return values.clone(); }
   public final double[] get() { return values(); }
   public final double[] getValues() { return values(); }
   public final double[] toArray() { return values(); }

   public final void set( double[] newValues ) { values = newValues.clone(); }
   public final void setValues( double[] newValues ) { set( newValues ); }

   public final void
      set( int i, double value )
   {
      // Grows to exactly i + 1 entries; with two entries, set(4, 7.0) gives five, with zeros at 2
      // and 3. A negative i reaches values[i] and throws.
      if ( i >= values.length )
         values = Arrays.copyOf( values, i + 1 );
      values[i] = value;
   }

   public final void
      add( double value )
   { set( values.length, value ); }

   public final void
      clear()
   { values = new double[0]; }

   @Override
   public final void
      save( SaveFile file )
   {
      try {
         // Record: index, count, then each double.
         file.getWriter().writeInt( index );
         file.getWriter().writeInt( values.length );
         for ( double value : values )
            file.getWriter().writeDouble( value );
      }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   @Override
   public final void
      load( DataStream input )
   {
      // A negative count yields an empty list instead of an exception.
      double[] read = new double[ Math.max( 0, SaveFile.readInt( input ) ) ];
      for ( int i = 0; i < read.length; i++ )
         read[i] = SaveFile.readDouble( input );
      values = read;
   }

   @Override
   public final void
      loadFrom( SaveFile input )
   { load( input.getReader() ); }

   /**
    * set changes entries in place, so the saved state must be a clone, not the same array.
    */
   @Override
   public final void
      snapshot()
   { savedValues = values.clone(); }

   /**
    * Arrays.equals on doubles compares bit patterns, so NaN matches NaN while 0.0 and -0.0 differ.
    */
   @Override
   public final boolean
      isChanged()
   { return !Arrays.equals( savedValues, values ); }
}
