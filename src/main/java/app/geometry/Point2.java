package app.geometry;

// This class implements a two-dimensional point with linear interpolation.
//
final
class Point2
implements Comparable
{
  // Attributes
  double xPos;
  double yPos;
  private WrapPanel document;

  // Display
  public final String toString() {
    StringBuilder buff;
    buff = new StringBuilder();
    buff.append('(');
    buff.append(xPos);
    buff.append(", ");
    buff.append(yPos);
    buff.append(')');
    return buff.toString();
  }

  // Linear interpolation
  final Point2 pointAt(double xCoord, Point2 nextPoint) {
    return new Point2(document, xCoord, yAt(xCoord,nextPoint));
  }

  private double yAt(double xCoord, Point2 nextPoint) {
    double fraction;
    // Fraction of the way from this x to the next x. For (0,10) and (4,30) at x=1 it is 0.25,
    // giving y=15. An x outside the pair extrapolates.
    fraction = (xCoord-xPos) / (nextPoint.xPos-xPos);
    return yPos + fraction * (nextPoint.yPos - yPos);
  }

  final double gapBetween(double xCoord, Point2 startPoint, Point2 endPoint) {
    // Both lines start at this point, so this is their vertical spread at xCoord.
    return java.lang.Math.abs(yAt(xCoord,endPoint) - yAt(xCoord,startPoint));
  }

  // Comparison
  public final int compareTo(Object that) {
    Point2 it;
    double compare;
    // The difference is reduced to -1, 0 or 1 because casting a double gap to int would turn 0.5
    // into 0.
    int result = 0;

    // Get operand
    it = (Point2)that;

    // Compare coordinates lexicographically
    if (0 == (compare=this.xPos - it.xPos)) {
      compare = this.yPos - it.yPos;
    }

    // Signum
    if (compare < 0) {
      --result;
    } else if ( 0 < compare ) {
      ++result;
    }

    // Done
    return result;
  }

  /**
   * Point2 Constructor
   *
   * @param form is the main document
   * @param x is the x-coordinate
   * @param y is the y-coordinate
   */
  Point2(WrapPanel form, double x, double y) {
    this.document = form;
    xPos = x;
    yPos = y;
  }
}
