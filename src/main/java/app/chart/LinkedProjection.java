package app.chart;

import java.awt.Graphics2D;

/**
 * A projection linked to another and mirrored about the middle of a total length: a value v
 * lands where the other projection puts total - v. The top view of a deck, seen from above, is
 * the mirror of its axis measured from below.
 */
public final class LinkedProjection implements Projection {

	private final double total;
	private final Projection base;

	public LinkedProjection(final double total, final Projection base) {
		this.total = total;
		this.base = base;
	}

	@Override
	public int project(final double value) {
		return base.project(total - value);
	}

	@Override
	public int toCrossPixel(final double value) {
		return base.toCrossPixel(value);
	}

	@Override
	public int toPixelLength(final double length) {
		return base.toPixelLength(length);
	}

	@Override
	public int[] toPixels(final double from, final double to) {
		return new int[] { project(from), project(to) };
	}

	@Override
	public int labelWidth(final int style, final int size, final String text) {
		return base.labelWidth(style, size, text);
	}

	@Override
	public int labelExtent(final int style, final double from, final double to, final int size, final String text) {
		return Math.max(Math.abs(project(to) - project(from)), labelWidth(style, size, text));
	}

	@Override
	public double valueAt(final int pixel) {
		return total - base.valueAt(pixel);
	}

	@Override
	public int getEdge(final int side) {
		return base.getEdge(side);
	}

	@Override
	public void paint(final Graphics2D g) {
	}

	@Override
	public void paintOverlay(final Graphics2D g) {
	}

	@Override
	public void reset() {
		base.reset();
	}

	@Override
	public void setMargin(final int side, final int pixels) {
		base.setMargin(side, pixels);
	}
}
