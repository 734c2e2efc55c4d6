/*
 * Converts data positions and lengths to pixels for a Projection by reading the origin, margin and
 * scale fields of a PalletPanel3 on every call, so later changes to that panel take effect at
 * once. Only the three mapping methods compute anything; the other Projection methods return zero
 * or null, or do nothing.
 */
package layout2;

import java.awt.Graphics2D;

import app.chart.Projection;

final
class ChooserHost implements Projection {

	private PalletPanel3 nativeHost;

	private ChooserHost(final PalletPanel3 hostInfo) {
		nativeHost = hostInfo;
	}

	@Override
	public final int toCrossPixel(final double pointY) {
		// The margin is added before dividing by the scale: originY 10, margin 5, pointY 15 and
		// scaleY 2 give 10 + round(20 / 2) = 20.
		return nativeHost.originY + (int) Math.round((nativeHost.margin + pointY) / nativeHost.scaleY);
	}

	@Override
	public final int project(final double sx) {
		return nativeHost.originX + (int) Math.round((nativeHost.margin + sx) / nativeHost.scaleX);
	}

	@Override
	public final int toPixelLength(final double length) {
		// Only scaleX is used, whatever the direction of the length.
		return (int) Math.round(length / nativeHost.scaleX);
	}

	@Override
	public final int[] toPixels(final double x, final double y) { return null; }

	@Override
	public final int labelWidth(final int index, final int value, final String s) { return 0; }

	@Override
	public final int labelExtent(final int index, final double from, final double to, final int offset, final String text) { return 0; }

	@Override
	public final double valueAt(final int i) { return 0.0; }

	@Override
	public final int getEdge(final int i) { return 0; }

	@Override
	public final void paintOverlay(final Graphics2D g) { }

	@Override
	public final void paint(final Graphics2D g) { }

	@Override
	public final void reset() { }

	@Override
	public final void setMargin(final int i, final int i2) { }

	/**
	 * The byte argument is ignored; this constructor only makes the private one reachable in the
	 * package.
	 */
	ChooserHost(final PalletPanel3 hostInfo, final byte unused) {
		this(hostInfo);
	}
}
