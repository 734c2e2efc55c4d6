package app.geometry;

// This class implements a linear boundary used to split triangles.
//
final class Segment {

  // Attributes
  private double origin = 0.0;
  private double offset = 0.0;
  private double scale;
  private double direction = 0.0;

  // Computation
  final double signedDistance(ControlPoint testPoint) {
    // Linear in param and y. It is zero on the boundary, and its sign tells which side a point
    // lies on.
    double rangeDelta;

    // Signed distance
    rangeDelta = (testPoint.param - origin) * scale;
    rangeDelta += (testPoint.yCoord - offset) * this.direction;

    // Done
    return rangeDelta;
  }

  final void insertSplit(ControlPoint inPoint, ControlPoint outPoint, int targetIndex, Triangle holder) {
    // inDist is the negated distance of inPoint, and pathDist is how far the distance changes from
    // in to out. Distances -2 and +6 give 2/8 = 0.25 along the side. The points must lie on
    // opposite sides for the cut to fall between them.
    double   outDist, inDist;
    double   pathDist;
    ControlPoint cutPoint;

    // Compute intersection parameter
    inDist = (this.origin - inPoint.param) * scale;
    inDist += (this.offset - inPoint.yCoord) * this.direction;
    pathDist = (outPoint.param-inPoint.param) * scale;
    pathDist += (outPoint.yCoord-inPoint.yCoord) * this.direction;
    outDist = inDist / pathDist;
    cutPoint = inPoint.lerp(outDist,outPoint);

    // Create shortened triangle side
    holder.vertices[targetIndex] = new ControlPoint(holder.owner,cutPoint);
  }

  /**
   * Segment Constructor
   *
   * @param form is the parent form
   * @param inView selects the direction of the boundary
   * @param y1 is not used
   * @param m is the offset of the boundary
   * @param y2 is the far end of the boundary
   *
   */
  Segment(WrapPanel form, boolean inView, double y1, double m, double y2) {
    // origin stays 0. The two inView choices negate each other, so the same point gets opposite
    // signs.
    this.offset = m;
    if ( inView ) {
      this.scale = (y2 - m);
      this.direction = -1;
    } else {
      this.scale = (m - y2);
      this.direction = 1;
    }
  }

  /**
   * Segment Constructor
   *
   * @param form is the parent form
   * @param onLeft is not used
   * @param midline is the parameter value of the boundary
   */
  Segment(WrapPanel form, boolean onLeft, double midline) {
    // With direction left at 0, y is ignored. The distance is midline minus param, so it is
    // positive below the midline.
    this.origin = midline;
    this.scale = -1.0;
  }
}
