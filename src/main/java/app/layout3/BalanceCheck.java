package app.layout3;

/**
 * Shifts every stack of the packing grid by one common offset that brings the centre of mass of
 * the unit loads as close to the container centre as the free space around the stacks allows.
 * offset is where the centre of mass ends up, measured from the container centre along X and Y.
 */
final class BalanceCheck
{
   private static final double tolerance = 1.0E-6;

   /** The stacks moved. */
   boolean improved = false;
   /** There is nothing to balance, so no report is due. */
   boolean silent = false;
   double[] offset = new double[2];

   BalanceCheck(PackingPanel panel)
   {
      int count = panel.stacks.size();
      if (count == 0) {
         silent = true;
         return;
      }
      double[] extent = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
      double[] centroid = new double[2];
      double weight = 0.0;
      for (int i = 0; i < count; i++) {
         UnitStack stack = (UnitStack) panel.stacks.get(i);
         stack.recomputeCentroid();
         weight += stack.accumulateBounds(extent, centroid);
      }
      if (!(0.0 < weight)) {
         silent = true;
         return;
      }
      offset[0] = centroid[0] / weight;
      offset[1] = centroid[1] / weight;

      // The shift moves the centre of mass back onto the centre, but no stack may leave the floor.
      double shiftX = clamp(-offset[0], -extent[0], panel.containerDepth - extent[1]);
      double shiftY = clamp(-offset[1], -extent[2], panel.containerLength - extent[3]);
      if (tolerance < Math.abs(shiftX) || tolerance < Math.abs(shiftY)) {
         improved = true;
         for (int i = 0; i < count; i++) {
            UnitStack stack = (UnitStack) panel.stacks.get(i);
            stack.bounds[0] += shiftX;
            stack.bounds[1] += shiftX;
            stack.bounds[2] += shiftY;
            stack.bounds[3] += shiftY;
            stack.updatePixelPosition();
         }
         offset[0] += shiftX;
         offset[1] += shiftY;
      }
   }

   private static double clamp(double value, double low, double high)
   {
      return Math.max(low, Math.min(value, high));
   }
}
