/*
 * Marks a load peak on either a segment or a node and draws it in a colour scaled against
 * ResultView.maxMagnitude. ResultView.recompute collects the markers, sorts them with compareTo
 * and sets maxMagnitude from the last one. drawFilled then calls drawOrMark or drawMarker on each
 * marker.
 */
package app.node;

import com.jogamp.opengl.GL2;

/**
 * A marker for a segment peak or a node peak; each constructor sets exactly one of segment and
 * nodalLoad.
 */
public final class PeakMarker implements Comparable
{
   private Segment segment         = null;
   private Node nodalLoad          = null;
   double magnitude;

   PeakMarker(double value, Segment peak)
   {
      magnitude         = value;
      segment           = peak;
   }

   PeakMarker(double value, Node peak)
   {
      magnitude         = value;
      nodalLoad         = peak;
   }

   /**
    * Returns true without drawing when the magnitude is below maxMagnitude, otherwise draws. This
    * lets the descending loop in ResultView.drawFilled end at the first smaller marker.
    */
   final boolean drawOrMark(GL2 render)
   {
      boolean peak = magnitude < ResultView.maxMagnitude;
      if (!peak)
      {
         drawMarker(render);
      }
      return peak;
   }

   final void drawMarker(GL2 render)
   {
      if (Tolerance.threshold <= magnitude)
      {
         double ratio = Math.abs(magnitude / ResultView.maxMagnitude);
         if (0.99 < ratio)
         {
            ratio = 1.0;
         }
         // Colour runs from green at ratio 0 to red at ratio 1, so magnitude 5 against a maximum
         // of 10 gives ratio 0.5 and colour (0.5, 0.5, 0).
         render.glColor4d(ratio, 1.0 - ratio, 0.0, 1.0);
         if (segment == null)
         {
            ResultView.drawCube(nodalLoad.getScaledPosition(), render);
         }
         else
         {
            Segment item = segment;
            final GL2 r = render;
            Segment audit = item;
            double[] startCoord = item.startNode.getScaledPosition();
            double[] endCoord   = audit.endNode.getScaledPosition();
            double blend = audit.blend;
            ResultView.drawTube(startCoord, endCoord, r);
            // Moves the end point to the blend fraction of the way from start to end, so blend
            // 0.25 between x 0 and x 8 puts the cube at x 2.
            for (int i = 0; i < 3; i++)
            {
               endCoord[i] *= audit.blend;
               endCoord[i] += (1.0 - audit.blend) * startCoord[i];
            }
            ResultView.drawCube(endCoord, r);
         }
      }
   }

   @Override
   public final int compareTo(Object object)
   {
      // Orders by absolute magnitude, returning -1, 0 or 1, so a sorted array ends with the
      // largest absolute value.
      final PeakMarker other = (PeakMarker)object;
      final PeakMarker c = this;
      int result = 0;
      double difference;
      if ((difference = Math.abs(c.magnitude) - Math.abs(other.magnitude)) < 0)
      {
         result--;
      }
      else if (0 < difference)
      {
         result++;
      }
      return result;
   }
}
