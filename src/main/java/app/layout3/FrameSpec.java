/*
 * Holds the size of a rectangular frame and of one unit footprint, with how many units fit across
 * the frame and how many may be placed in all, for the Track layouts that read it. Both building
 * constructors derive the fit flags and capacities from the frame height. computeOffset turns a
 * capacity into row spacing.
 */
package app.layout3;

import app.design.PalletDesigner;

public final class FrameSpec
{
   public double width;

   public double height;

   public int count;

   /**
    * Stays at Integer.MAX_VALUE when no total height is known, which sets no limit.
    */
   public int maxTotal = Integer.MAX_VALUE;

   public double unitWidth = 0.0D;

   public double unitHeight = 0.0D;

   public double unitArea = 0.0D;

   public int widthCapacity = 0;

   public int heightCapacity = 0;

   public boolean widthFits = false;

   public boolean heightFits;

   public boolean useGrid = true;

   public double gapX = 0.0D;

   public double gapY = 0.0D;

   public FrameSpec()
   {
   }

   public FrameSpec(PalletDesigner containerHandler, double volume, double width, double height, double palletHeight)
   {
      this.width = width;
      this.height = height;
      this.unitWidth = containerHandler.palletLength();
      this.unitHeight = containerHandler.palletWidth();
      double itemHeight = containerHandler.loadHeight();
      this.unitArea = this.unitWidth * this.unitHeight * itemHeight;
      // Truncated layer count, e.g. a palletHeight of 10 and an item height of 3 give 3.
      this.count = (int)(palletHeight / itemHeight);
      double itemTotal = containerHandler.getTotalHeight();
      if (0.0D < itemTotal)
         this.maxTotal = (int)(volume / itemTotal);
      this.heightFits = this.unitHeight <= height;
      this.widthFits = this.unitWidth <= height;
      if (this.widthFits)
         this.widthCapacity = (int)(height / this.unitWidth);
      if (this.heightFits)
         this.heightCapacity = (int)(height / this.unitHeight);
   }

   /**
    * Single-layer variant: count is 1, and an orientation counts as fitting only when its flag
    * allows it; otherwise its capacity stays 0.
    */
   FrameSpec(PalletDesigner containerHandler, double length, double width, boolean useFullHeight, boolean useFullWidth)
   {
      this.width = length;
      this.height = width;
      this.unitWidth = containerHandler.palletLength();
      this.unitHeight = containerHandler.palletWidth();
      this.count = 1;
      this.maxTotal = Integer.MAX_VALUE;
      boolean heightFits = useFullHeight & this.unitHeight <= width;
      boolean widthFits = useFullWidth & this.unitWidth <= width;
      if (widthFits)
      {
         this.widthCapacity = (int)(width / this.unitWidth);
      }
      if (heightFits)
      {
         this.heightCapacity = (int)(width / this.unitHeight);
      }
      this.heightFits = heightFits;
      this.widthFits = widthFits;
   }

   /**
    * With more than one unit, returns the pitch that spreads count units so the first starts at 0
    * and the last ends at height, e.g. height 10, unit 3 and count 3 give 3.5 and positions 0, 3.5
    * and 7. With one unit or none, returns the margin that centres a single unit.
    */
   private double spanFor(int count, double unit)
   {
      double span;
      if (count <= 1)
         span = 0.5D * (this.height - unit);
      else
         span = unit + (this.height - count * unit) / (count - 1);
      return span;
   }

   public final double computeOffset(boolean useHeightCapacity)
   {
      double offset = 0.0D;
      if (useHeightCapacity)
         offset = spanFor(this.heightCapacity, this.unitHeight);
      else
         offset = spanFor(this.widthCapacity, this.unitWidth);
      return offset;
   }
}
