/*
 * Holds the colours and the two panel size limits for one edge orientation, chosen by the reversed
 * flag, and turns those limits into rounded pixel sizes; reversed styles sort before unreversed
 * ones.
 */
package layout2;

import java.awt.Color;

// Encapsulates differences between horizontal and vertical edges
final class EdgeStyle implements Comparable {
  Color   fillColor;
  Color   strokeColor;
  double  xScale  = 0.0;
  double  yScale  = 0.0;
  int     pixelX;
  int     pixelY;
  boolean reversed;
  
  /**
   * Reversed takes the width limit as x and the depth limit as y, with edge and text colours;
   * otherwise the limits swap axes and fill and grid colours apply.
   */
  EdgeStyle(PalletPanel m, boolean reversed) {
    this.reversed  = reversed;
    if (reversed) {
      fillColor    = m.edgeColor;
      strokeColor  = m.textColor;
      xScale       = m.boxWidthLimit;
      yScale       = m.boxDepthLimit;
    }
    else {
      fillColor    = m.fillColor;
      strokeColor  = m.gridColor;
      xScale       = m.boxDepthLimit;
      yScale       = m.boxWidthLimit;
    }
  }
  
  public final int compareSide(EdgeStyle t) {
    int  result = 0;
    if (reversed) {
      if (! t.reversed) {
        result = result - 1;
      }
    }
    else if (t.reversed) {
      result = result + 1;
    }
    return result;
  }
  
  final void scaleToPixels(double scaleFactor) {
    this.pixelX = (int)Math.round(scaleFactor * xScale);
    this.pixelY = (int)Math.round(scaleFactor * yScale);
  }
  
  // Implements Comparable; reversed entries sort first.
  @Override
  final public int compareTo(Object t) {
    return compareSide((EdgeStyle)t);
  }
}
