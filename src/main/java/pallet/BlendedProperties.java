/*
 * Holds one set of start and end coordinates as a Measurements value, either given directly or
 * interpolated between two other Measurements by a blend weight. getCount reports the mode, which
 * only the constructor taking a subscript sets to 0.
 */
package pallet;

import app.pallet3.Measurements;

/******************************************************************************/
/*****************************  BlendedProperties  ****************************/
/******************************************************************************/
final class BlendedProperties implements Measurements{
   private double valueA,
                  valueB,
                  valueC,
                  valueD=0.0;
   /**
    * Stays -1 for the direct and blended constructors, so callers of getCount can tell those
    * values apart.
    */
   private int mode=-1;

   BlendedProperties(PalletModel model, final double x0, final double y0, final double x1, final double y1){
      valueA=x0;
      valueB=y0;
      valueC=x1;
      valueD=0.0;
   }

   BlendedProperties(PalletModel model, final int subscript, final double x0, final double y0, final double dx0, final double dx1){
      mode=0;
      valueA=x0;
      valueB=y0;
      valueC=dx0;
      valueD=dx1;
   }

//Blend two elements based on a given ratio.
   BlendedProperties(PalletModel model, final double blend, final Measurements starting, final Measurements ending){
      // Each coordinate is a linear mix of the two sources, for example blend 0.25 with start 4
      // and end 8 gives 0.75*4+0.25*8=5.
      double ratioSquared=1.0-blend;
      valueA=ratioSquared*starting.getStartX()+blend*ending.getStartX();
      valueB=ratioSquared*starting.getStartY()+blend*ending.getStartY();
      valueC=ratioSquared*starting.getEndX() + blend*ending.getEndX();
      valueD=ratioSquared*starting.getEndY() + blend*ending.getEndY();
   }

//Returns the start x value.
   @Override
   public final double getStartX() {  return valueA;  }

//Returns the start y value.
   @Override
   public final double getStartY() {  return valueB;  }

//Returns the end x value.
   @Override
   public final double getEndX() { return valueC;  }

//Returns the end y value.
   @Override
   public final double getEndY() { return valueD; }

//Returns the count value.
   @Override
   public final int getCount() { return mode; }
}
