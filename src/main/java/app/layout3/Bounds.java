package app.layout3;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * A free rectangle of the packing grid where a block of stacks may go: limits are minX, maxX, minY
 * and maxY in container units. Bit 1 of flags allows a plan with the unit's width along X
 * (ChunkPlan horizontal), bit 2 one with its depth along X. blocked marks the stacks this region
 * is already known to miss.
 */
final class Bounds
{
   final PackingPanel span;
   final double[] limits = new double[4];
   /** The limits a plan works in, as fitTo left them. */
   double[] values = new double[4];
   int flags;
   BitSet blocked = new BitSet();

   /** The whole floor of the container. */
   Bounds(PackingPanel context, int flags)
   {
      this(context, 0.0, context.containerDepth, 0.0, context.containerLength, flags);
   }

   /** One section of the container, given by its X and Y ranges. */
   Bounds(PackingPanel context, double[] xRange, double[] yRange, int flags)
   {
      this(context, xRange[0], xRange[1], yRange[0], yRange[1], flags);
   }

   Bounds(PackingPanel context, double minX, double maxX, double minY, double maxY, int flags)
   {
      span = context;
      limits[0] = minX;
      limits[1] = maxX;
      limits[2] = minY;
      limits[3] = maxY;
      this.flags = flags;
      values = limits.clone();
   }

   /**
    * Keeps only the plan directions in which one unit of size dims (width, depth) fits the region.
    */
   final void fitTo(double[] dims)
   {
      final double tolerance = 1.0E-7;
      double sizeX = limits[1] - limits[0];
      double sizeY = limits[3] - limits[2];
      if (sizeX + tolerance < dims[0] || sizeY + tolerance < dims[1])
         flags &= ~1;
      if (sizeX + tolerance < dims[1] || sizeY + tolerance < dims[0])
         flags &= ~2;
      values = limits.clone();
   }

   /**
    * Writes into out[low] and out[high] the part of other's range on that axis that lies inside
    * this region; true when that part has a positive size.
    */
   final boolean overlap(int low, int high, double[] other, double[] out)
   {
      out[low] = Math.max(limits[low], other[low]);
      out[high] = Math.min(limits[high], other[high]);
      return out[low] < out[high];
   }

   /**
    * Adds to pieces the part of this region on one side of a stack that was found to overlap it:
    * side 1 keeps X below cut, 0 X above it, 3 Y below it and 2 Y above it. The piece is known to
    * miss stack k. A piece in which no unit fits is dropped.
    */
   final void split(double[] dims, int k, int side, double cut, ArrayList pieces)
   {
      Bounds piece = new Bounds(span, limits[0], limits[1], limits[2], limits[3], flags);
      switch (side) {
      case 0x1:
         piece.limits[1] = cut;
         break;
      case 0x0:
         piece.limits[0] = cut;
         break;
      case 0x3:
         piece.limits[3] = cut;
         break;
      default:
         piece.limits[2] = cut;
         break;
      }
      piece.blocked = (BitSet) blocked.clone();
      piece.blocked.set(k);
      piece.fitTo(dims);
      if (piece.flags != 0)
         pieces.add(piece);
   }
}
