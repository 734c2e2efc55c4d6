package app.layout3;

/**
 * The largest run of free cells around the hovered ones: starting from the ranges of xIndices and
 * yIndices, the range grows one column or row at a time while the whole new column or row is free
 * (false) in the occupied grid. xRange and yRange hold the first and last cell index.
 */
final class Overlap
{
   int[] xRange = new int[2];
   int[] yRange = new int[2];

   Overlap(PackingPanel panel, boolean[][] occupied, int[] xIndices, int[] yIndices)
   {
      xRange[0] = xRange[1] = xIndices[0];
      for (int i = 1; i < xIndices.length; i++) {
         xRange[0] = Math.min(xRange[0], xIndices[i]);
         xRange[1] = Math.max(xRange[1], xIndices[i]);
      }
      yRange[0] = yRange[1] = yIndices[0];
      for (int i = 1; i < yIndices.length; i++) {
         yRange[0] = Math.min(yRange[0], yIndices[i]);
         yRange[1] = Math.max(yRange[1], yIndices[i]);
      }
      boolean grown;
      do {
         grown = false;
         if (columnFree(occupied, xRange[0] - 1)) {
            xRange[0]--;
            grown = true;
         }
         if (columnFree(occupied, xRange[1] + 1)) {
            xRange[1]++;
            grown = true;
         }
         if (rowFree(occupied, yRange[0] - 1)) {
            yRange[0]--;
            grown = true;
         }
         if (rowFree(occupied, yRange[1] + 1)) {
            yRange[1]++;
            grown = true;
         }
      } while (grown);
   }

   private boolean columnFree(boolean[][] occupied, int x)
   {
      if (x < 0 || occupied.length <= x)
         return false;
      for (int y = yRange[0]; y <= yRange[1]; y++) {
         if (occupied[x][y])
            return false;
      }
      return true;
   }

   private boolean rowFree(boolean[][] occupied, int y)
   {
      if (y < 0 || occupied[xRange[0]].length <= y)
         return false;
      for (int x = xRange[0]; x <= xRange[1]; x++) {
         if (occupied[x][y])
            return false;
      }
      return true;
   }
}
