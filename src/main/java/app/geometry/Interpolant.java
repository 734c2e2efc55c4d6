package app.geometry;

// The Interpolant class is used to clip triangles in a swath.
//
final
class Interpolant {

  // Attributes
  double fraction;
  ControlPoint point;
  int index;
  boolean exact = true;

  /**
   * Interpolant Constructor
   *
   * @param doc is the main document
   * @param range is the range used to compute the fraction
   * @param lim is the index of the entry in <b>dataPoints</b> defining the boundary
   * @param dataPoints are the end- and mid-points of a triangle side
   */
  Interpolant(WrapPanel doc, double[] range, int lim, ControlPoint[] dataPoints) {
    // The boundary point is taken as is, and only its fraction is computed.
    this.index = lim;
    this.point = dataPoints[lim];
    computeFraction(this.point.yCoord,range);
  }

  /**
   * Interpolant Constructor
   *
   * @param doc is the main document
   * @param location is the boundary end point location
   * @param startPoint is the triangle's low end vertex
   * @param endPoint is the triangle's high end vertex
   */
  Interpolant(WrapPanel doc, double location, Interpolant startPoint, Interpolant endPoint) {
    double a, b;
    // location is already a fraction. With fractions 0.2 and 0.6, a location of 0.3 lies 0.25 of
    // the way between the two points.
    this.fraction = location;
    this.index = startPoint.index;
    a = location - startPoint.fraction;
    b = endPoint.fraction - startPoint.fraction;
    a /= b;
    this.point = startPoint.point.lerp(a,endPoint.point);
  }

  /**
   * Interpolant Constructor
   *
   * @param doc is the main document
   * @param xCoord is the boundary intersection
   * @param range is the range used to compute the fraction
   * @param dataPoints are the end- and mid-points of a triangle side
   */
  Interpolant(WrapPanel doc, double xCoord, double[] range, ControlPoint[] dataPoints) {

    // Attributes
    double a, b;

    // Linear search
    this.index = dataPoints.length;
    // The search takes the first step whose lower y is at or below xCoord, whose upper y is at or
    // above xCoord, and that strictly rises.
    // Flat steps are skipped.
    b = dataPoints[0].yCoord;
    for (int i=1; i<dataPoints.length; ++i) {
      a = b;
      b = dataPoints[i].yCoord;
      if ((a <= xCoord) && (xCoord <= b) && (a < b)) {
        this.index = i-1;
        break;
      }
    }

    // Boundary interpolation
    if ( this.index < dataPoints.length ) {
      // An exact hit reuses the stored point instead of interpolating.
      this.exact = (xCoord == dataPoints[this.index].yCoord);
      if ( this.exact ) {
        this.point = dataPoints[this.index];
        computeFraction(xCoord,range);
      } else {
        computeFraction(xCoord,range);
        // index+1 always exists here, because the search only stops at i-1 for some i below the
        // length.
        a = xCoord - dataPoints[this.index].yCoord;
        b = dataPoints[this.index + 1].yCoord;
        b -= dataPoints[this.index].yCoord;
        a /= b;
        this.point = dataPoints[this.index].lerp(a,dataPoints[this.index + 1]);
      }
    } else {
      // When no rising step is found, the last point is used.
      this.index = dataPoints.length-1;
      double lastY = dataPoints[this.index].yCoord;
      this.point = dataPoints[this.index];
      computeFraction(lastY,range);
      // The index walks back past trailing points that share the last y, and it moves at least
      // once. A single point leaves it at -1.
      do {
        --this.index;
      } while ((0 < this.index) && (lastY == dataPoints[this.index].yCoord));
    }
  }

  // Utility
  private void computeFraction(double xCoord, double[] range) {
    double num, den;

    // Maps a value onto its range. Range {2,6} and value 3 give 0.25, and values outside the range
    // go past 0 or 1.
    num = xCoord - range[0];
    den = range[1] - range[0];
    this.fraction = num / den;
  }

}
