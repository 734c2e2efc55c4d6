package app.layout3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;

import app.design.DataStream;
import app.design.UnitLoad;

/**
 * One unit load as it stands in a stack of the packing grid: its type, whether it is length
 * oriented, the colour it is drawn in, and its footprint in container units and in pixels. width
 * lies along X; a unit that is not oriented swaps the type's width and depth.
 */
final class Outline implements Comparable
{
   UnitLoad load;
   boolean oriented;
   Color color;
   /** Footprint along X and Y of the grid. */
   double width, depth;
   /** Vertical size of the unit, which the stack heights add up, and its weight, which the stack weights add up. */
   double height, stackDepth;
   int pixelWidth = 0, pixelHeight = 0;

   Outline(PackingPanel panel, Color color, boolean oriented, UnitLoad load)
   {
      this.color = color;
      this.oriented = oriented;
      this.load = load;
      updateSize();
   }

   /**
    * Reads what UnitStack.write stores for one unit: load index, 1 if oriented, red, green, blue.
    */
   Outline(PackingPanel panel, UnitLoad[] loads, DataStream stream) throws IOException
   {
      load = loads[stream.readInt()];
      oriented = stream.readInt() == 1;
      int red = stream.readInt();
      int green = stream.readInt();
      color = new Color(red, green, stream.readInt());
      updateSize();
   }

   /**
    * Takes the sizes from the load type again, after the type changed.
    */
   final void updateSize()
   {
      if (oriented) {
         width = load.width;
         depth = load.depth;
      } else {
         width = load.depth;
         depth = load.width;
      }
      height = load.length;
      stackDepth = load.scale;
   }

   /**
    * factor is pixels per container unit.
    */
   final void setScale(double factor)
   {
      pixelWidth = (int) Math.round(factor * width);
      pixelHeight = (int) Math.round(factor * depth);
   }

   final void paintAt(int x, int y, Color borderColor, Graphics2D g2d)
   {
      g2d.setColor(color);
      g2d.fillRect(x, y, pixelWidth, pixelHeight);
      g2d.setColor(borderColor);
      g2d.drawRect(x, y, pixelWidth - 1, pixelHeight - 1);
   }

   /**
    * Text for a run of count units of this type and orientation, as "2 x Name (turned)".
    */
   final String describe(int count)
   {
      String text = count + " x " + load.name;
      if (!oriented)
         text += " (turned)";
      return text;
   }

   /**
    * Orders by load type index, then length oriented units before turned ones.
    */
   final int compareWith(Outline other)
   {
      int result = load.index - other.load.index;
      if (result == 0 && oriented != other.oriented)
         result = oriented ? -1 : 1;
      return result;
   }

   @Override
   public final int compareTo(Object other)
   {
      return compareWith((Outline) other);
   }

   final boolean sameType(Outline other)
   {
      return load.index == other.load.index;
   }

   final int packageCount()
   {
      return load.countUnits();
   }

   final String packageName(int count)
   {
      return load.getLabel(count);
   }

   final String typeName()
   {
      return load.name;
   }
}
