/*
 * Maps panel values to pixels for the Projection interface using the panel's origin, margin and
 * scales; only project, toCrossPixel and toPixelLength compute anything, while the other methods
 * do nothing or return 0 or null.
 */
package layout2;

import app.chart.Projection;
import java.awt.Graphics2D;

// Project box dimensions and coordinates to pixels
final class PlotTransform implements Projection {
  private PalletPanel panel;
  
  private PlotTransform(PalletPanel panel) {
    this.panel  = panel;
  }

  PlotTransform(PalletPanel panel, byte unused) {
    this(panel);
  }

  @Override
  final public void paint(Graphics2D g) {
  }

  @Override
  final public void setMargin(int width, int height) {
  }

  @Override
  final public void paintOverlay(Graphics2D g) {
  }

  @Override
  final public void reset() {
  }

  @Override
  final public int getEdge(int pixel) {
    return 0;
  }

  @Override
  final public double valueAt(int pixel) {
    return 0.0;
  }

  @Override
  final public int project(double value) {
    // The margin is added before dividing by the scale; for example originX 10, margin 5, value 15
    // and xScale 2 give 10 + round(20 / 2) = 20.
    return panel.originX + (int)Math.round((panel.margin + value) / panel.xScale);
  }

  @Override
  final public int toCrossPixel(double value) {
    return panel.originY + (int)Math.round((panel.margin + value) / panel.yScale);
  }

  @Override
  final public int[] toPixels(double xVal, double yVal) {
    return null;
  }

  @Override
  final public int toPixelLength(double side) {
    // Lengths use xScale alone, with no origin or margin.
    return (int)Math.round(side / panel.xScale);
  }

  @Override
  final public int labelWidth(int i, int j, String s) {
    return 0;
  }

  @Override
  final public int labelExtent(int i, double d, double d1, int j, String s) {
    return 0;
  }
}
