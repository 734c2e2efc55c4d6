/*
 * Splits a band of a container, between a lower and an upper bound, into chunks of one unit load
 * and decides how many units each chunk holds. The constructor works out how many chunks fit
 * across the band and how many units fit in one chunk. optimizeCounts then fills counts, using
 * evaluateError to balance a weighted centre. buildSegments must run after it, because it reads
 * counts and turns each entry into a UnitStack added to the shared PackingPanel. compareByPosition
 * and hasSmallerError rank alternative plans.
 */
package app.layout3;

import app.design.UnitLoad;
import app.license.AppUtils;
import java.util.Arrays;

final class ChunkPlan
{
   private int totalItems;
   private int chunkCount;
   private double stepSize;

   private double startPos;

   private double position;

   private double upperBound;

   private double lowerBound;

   private boolean horizontal;

   private int chunkSize;

   private double weight;

   private double error;

   private boolean flip;

   private int[] counts;

   private PackingPanel context;

   /**
    * position is the far edge of the chunk row: the start coordinate plus the unit's extent along
    * the row. stepSize is the unit's other extent, which each chunk takes up across the band.
    */
   ChunkPlan(PackingPanel context, boolean horizontal, UnitLoad unit, Bounds bounds)
   {
      this.context = context;
      this.horizontal = horizontal;
      this.position = bounds.values[0];
      this.startPos = this.position;
      if (horizontal)
      {
         this.position += unit.width;
         this.stepSize = unit.depth;
      }
      else
      {
         this.position += unit.depth;
         this.stepSize = unit.width;
      }
      this.weight = unit.scale;
      this.lowerBound = bounds.values[2];
      this.upperBound = bounds.values[3];
      double extent = this.upperBound - this.lowerBound;
      // Truncates, so a band of 10 with a step of 3 holds 3 chunks and the leftover 1 stays
      // unused.
      this.chunkCount = (int)(extent / this.stepSize);
      double defaultHeight = context.depthProfile[0][2][1];
      double relHeight = defaultHeight - context.depthProfile[0][2][0];
      double absHeight = Math.min(relHeight, unit.maxSpan);
      double capacity = absHeight / unit.length;
      // The tiny addend stops a quotient such as 2.9999999999, which should be 3, from truncating
      // to 2.
      capacity += 1.0E-10d;
      this.chunkSize = (int)capacity;
      this.totalItems = this.chunkCount * this.chunkSize;
   }

   /**
    * Places chunks one at a time on whichever side of the band has the smaller margin to its
    * container edge, so the two margins stay balanced; the bounds are used up as it goes. area[0]
    * sums stack depths, area[1] sums depth times the doubled centre (both edges added), and
    * area[2] ends as their ratio.
    */
   final void buildSegments(UnitLoad unit, double[] area)
   {
      for (int i = 0; i < this.counts.length; i++)
      {
         double yPos;
         // Compares the margin below lowerBound with the margin above upperBound; the epsilon
         // sends a tie to the lower side.
         if (this.lowerBound < 1.0E-10d + this.context.containerLength - this.upperBound)
         {
            // In both branches yPos ends as the chunk's higher edge: on the low side the bound
            // moves first, while on the high side the old bound is taken before it moves.
            this.lowerBound += this.stepSize;
            yPos = this.lowerBound;
         }
         else
         {
            yPos = this.upperBound;
            this.upperBound -= this.stepSize;
         }
         UnitStack stack = new UnitStack(this.context, this.horizontal, this.counts[i], unit, this.startPos, yPos);
         this.context.stacks.add(stack);
         double item = stack.bounds[2] + stack.bounds[3];
         double weight = stack.totalDepth();
         area[0] += weight;
         area[1] += item * weight;
         this.flip = !this.flip;
      }
      area[2] = area[1] / area[0];
   }

   /**
    * Orders plans by ascending position; on equal positions the plan with more totalItems comes
    * first, e.g. 12 against 8 gives -4 for the 12 plan.
    */
   final int compareByPosition(ChunkPlan plan)
   {
      int result = 0;
      if (this.position < plan.position)
         result--;
      else if (plan.position < this.position)
         result++;
      else
         result = plan.totalItems - this.totalItems;
      return result;
   }

   /**
    * Compares magnitudes only, so an error of -0.2 beats one of +0.3.
    */
   final boolean hasSmallerError(ChunkPlan plan)
   {
      boolean result = false;
      if (Math.abs(this.error) < Math.abs(plan.error))
         result = true;
      return result;
   }

   /**
    * Trims the plan to desiredCount when that is below capacity, e.g. chunkSize 4 and desiredCount
    * 10 give counts [4,4,2]; otherwise every chunk is full. With a partial chunk it tries stacking
    * down from upperBound and up from lowerBound. Each search shifts single units toward the
    * partial chunk until the weighted error reaches or crosses zero, and the layout with the
    * smaller magnitude is kept.
    */
   final void optimizeCounts(int desiredCount, double[] area)
   {
      int count = this.totalItems;
      int solidCount = this.chunkCount;
      int partialCount = 0;
      int baseCount = this.chunkSize;
      if (desiredCount < this.totalItems)
      {
         solidCount = desiredCount / this.chunkSize;
         partialCount = desiredCount - solidCount * this.chunkSize;
         count = desiredCount;
      }
      double product = this.weight * count;
      double errorMax;
      // With full chunks only, counts is set and error keeps its previous value.
      if (partialCount == 0)
      {
         this.counts = new int[solidCount];
         Arrays.fill(this.counts, this.chunkSize);
         return;
      }
      this.counts = new int[solidCount + 1];
      Arrays.fill(this.counts, this.chunkSize);
      this.counts[solidCount] = partialCount;
      // A non-positive error when stacking down from upperBound is accepted at once with the
      // unshifted counts.
      errorMax = evaluateError(area, product, this.upperBound, -this.stepSize);
      if (errorMax <= 0.0D)
      {
         this.error = errorMax;
         return;
      }
      double errorMin = evaluateError(area, product, this.lowerBound, this.stepSize);
      // The search runs only when stacking up from lowerBound gives a negative error (or NaN);
      // otherwise that layout and its error are kept below.
      if (!(0.0D <= errorMin))
      {
         int i = solidCount;
         do
         {
            // Each step moves one unit from chunk i into chunk i+1. Once chunk i is down to
            // partialCount, the search moves to the chunk before it; with [4,4,2] the steps go
            // [4,3,3], [4,2,4], [3,3,4] and so on.
            if (this.counts[i] <= partialCount)
            {
               i--;
            }
            else
            {
               this.counts[i]--;
               this.counts[(i + 1)]++;
               double newMax = evaluateError(area, product, this.upperBound, -this.stepSize);
               if (0.0D <= newMax)
               {
                  errorMax = newMax;
                  // keep shifting from the same chunk while the error stays positive
                  if (newMax != 0.0D)
                     continue;
               }
               else if (Math.abs(newMax) < Math.abs(errorMax))
                  errorMax = newMax;
               else
               {
                  // The crossing left a larger magnitude than before, so the move is undone.
                  this.counts[i]++;
                  this.counts[(i + 1)]--;
               }
               // Any stop other than a nonzero error of the same sign ends the search.
               i = -1;
            }
         }
         while (i >= 0);
         // The first result is saved before counts is reset for the second search, which mirrors
         // the first with the opposite sign rule.
         int[] upperCounts = AppUtils.cloneInts(this.counts);
         Arrays.fill(this.counts, this.chunkSize);
         this.counts[solidCount] = partialCount;
         i = solidCount;
         do
         {
            if (this.counts[i] <= partialCount)
            {
               i--;
            }
            else
            {
               this.counts[i]--;
               this.counts[(i + 1)]++;
               double newMin = evaluateError(area, product, this.lowerBound, this.stepSize);
               if (newMin <= 0.0D)
               {
                  errorMin = newMin;
                  // keep shifting from the same chunk while the error stays negative
                  if (newMin != 0.0D)
                     continue;
               }
               else if (Math.abs(newMin) < Math.abs(errorMin))
                  errorMin = newMin;
               else
               {
                  this.counts[i]++;
                  this.counts[(i + 1)]--;
               }
               i = -1;
            }
         }
         while (i >= 0);
         // A tie goes to the layout stacked from lowerBound.
         if (Math.abs(errorMax) < Math.abs(errorMin))
         {
            this.counts = upperCounts;
            this.error = errorMax;
            return;
         }

      }

      this.error = errorMin;
   }

   /**
    * Each chunk adds weight times its item count times the sum of its two edges, matching the doubled centre used in
    * buildSegments. startVal moves by change per chunk.
    */
   private double evaluateError(double[] area, double total, double startVal, double change)
   {
      // area carries earlier stacks, so the result is the combined weighted doubled centre; e.g.
      // weight 1, counts [2], startVal 10 and change -3 add 2*(20-3)=34 to the sum.
      double sum = 0.0D;
      for (int i = 0; i < this.counts.length; i++)
      {
         sum += this.weight * this.counts[i] * (startVal * 2.0D + change);
         startVal += change;
      }
      return (sum + area[1]) / (total + area[0]);
   }
}
