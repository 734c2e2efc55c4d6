package app.math;

/**
 * Helpers for ranges held as { low, high } arrays.
 */
public final class Ranges
{
   private Ranges()
   {
   }

   /**
    * A new array with the same bounds, so that widening the copy leaves the source unchanged.
    */
   public static double[] copy( double[] range )
   {
      double[] result = new double[ range.length ];
      System.arraycopy( range, 0, result, 0, range.length );
      return result;
   }
}
