package app.node;

import com.jogamp.opengl.GL2;

/**
 * One member of a result group: the span between two of the group's nodes, with the values the
 * analysis found along it. The analysis fills the public values; ResultView ranks and draws them.
 */
public final class Segment
{
   /**
    * Positions of the end nodes in the group's node array, resolved by attachNodes.
    */
   private final int startIndex;
   private final int endIndex;

   Node startNode = null;
   Node endNode   = null;

   /**
    * Inactive segments are left out of the level lists, the markers and the outlines.
    */
   public boolean active = true;

   /**
    * The values behind the level modes of the view.
    */
   public double extremeValue = 0.0;
   public double loadValue    = 0.0;
   public double stressValue  = 0.0;
   public double forceValue   = 0.0;
   public double moeValue     = 0.0;

   /**
    * Loads at the two ends and the largest load along the segment; blend is where that peak lies,
    * from 0 at the start to 1 at the end.
    */
   public double startLoad = 0.0;
   public double endLoad   = 0.0;
   public double peak      = 0.0;
   public double blend     = 0.0;

   /**
    * rawValue sets the height of the segment's band in the wire view (ResultView.selectGroup turns
    * it into offset). startSlope and endSlope are the fractions of the length that the band leaves
    * out at each end.
    */
   public double rawValue   = 0.0;
   public double startSlope = 0.0;
   public double endSlope   = 0.0;
   double        offset     = 0.0;

   public Segment(int startIndex, int endIndex)
   {
      this.startIndex = startIndex;
      this.endIndex   = endIndex;
   }

   final void attachNodes(Node[] group)
   {
      startNode = group[startIndex];
      endNode   = group[endIndex];
   }

   /**
    * Adds the two end vertices of a line; the caller has begun GL_LINES.
    */
   final void drawEdges(GL2 render)
   {
      startNode.drawVertex(render);
      endNode.drawVertex(render);
   }

   /**
    * The z coordinate the fraction of the way from one end's coordinate to the other's: 0 gives
    * from, 1 gives to.
    */
   final double interpolate(double fraction, double from, double to)
   {
      return from + fraction * (to - from);
   }

   /**
    * The same for an x coordinate, for segments that run along x.
    */
   final double interpolateX(double fraction, double from, double to)
   {
      return interpolate(fraction, from, to);
   }
}
