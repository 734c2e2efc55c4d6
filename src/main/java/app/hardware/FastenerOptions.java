package app.hardware;

/**
 * A saved list of whole numbers (counts, sizes, choices) of the fastener and wrap settings.
 */
public class FastenerOptions
   extends IntArrayModel
{
   public FastenerOptions( int index )
   {
      super( index );
   }

   public final int count() { return size(); }

   /** A copy of the numbers. */
   public final int[] getValues() { return values.clone(); }
   public final int[] getIndices() { return getValues(); }

   public final void setValues( int[] newValues ) { values = newValues.clone(); }
   public final void setOrder( int[] newValues ) { setValues( newValues ); }
}
