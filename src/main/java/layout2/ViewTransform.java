/*
 * Maps model coordinates to screen pixels using the panel's pallet origin, margin and scales; x
 * goes through project and y through toCrossPixel. Every other Projection method returns zero or
 * null, or does nothing.
 */
package layout2;

import app.chart.Projection;
import java.awt.Graphics2D;

final class ViewTransform implements Projection {
	private PalletPanel2 plot;
	private ViewTransform(PalletPanel2 plot) {
		super();
		this.plot = plot;
	}

  @Override
  public final int project(double x) {
    // The scale is model units per pixel. For example, palletLeft 10, margin 5, x 15 and scaleX 2
    // give 10+round(20/2)=20.
    return plot.palletLeft + (int) Math.round((plot.margin + x) / plot.scaleX);
  }

  @Override
  public final int toCrossPixel(double y) {
    return plot.palletTop + (int) Math.round((plot.margin + y) / plot.scaleY);
  }

  @Override
  public final int toPixelLength(double size) {
    // Only scaleX is used, so a length matches project distances but not vertical ones when the
    // two scales differ.
    return (int) Math.round(size / plot.scaleX);
  }

  @Override
  public final double valueAt(int y) {
    return 0.0;
  }
  
  // Projection の残りのメソッドは既定値を返すだけ。

  @Override
  public final int getEdge(int y) {
		return 0;
	}

	@Override
	public final int labelWidth(int g, int height, String text) {
		return 0;
	}

	@Override
	public final int labelExtent(int g, double x, double y, int width, String label) {
		return 0;
	}

	@Override
	public final void paint(Graphics2D g) {}

	@Override
	public final void reset() {}

	@Override
	public final void setMargin(int x1, int y1) {}

	@Override
	public final void paintOverlay(Graphics2D g) {}
  
  @Override
  public final int[] toPixels(double x, double y) {
   return null;
  }

	/**
	 * The byte argument is ignored; the call only reaches the private constructor.
	 */
	ViewTransform(PalletPanel2 plot, byte unused) {
		this(plot);
	}
  
}
