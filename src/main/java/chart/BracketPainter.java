package chart;

import java.awt.Graphics2D;

import app.chart.Projection;
import app.geometry.Segment2;

/**
 * Draws a marker's range as a bracket beside a deck row: a bar from the marker's start to its
 * end with a tick at each end. The marker starts at its segment's start, measured from the middle
 * of the total length, and runs for the segment's priority (its length).
 */
public final class BracketPainter {

	private static final int TICK = 4;

	private final double total;
	private final Segment2 segment;

	public BracketPainter(final double total, final Segment2 segment) {
		this.total = total;
		this.segment = segment;
	}

	/**
	 * @param bracket true draws the end ticks
	 * @param orientation 4 puts the bracket at the left edge of the axis, 5 at its right edge
	 * @param data the data row of the diagram (not needed for a bracket)
	 * @param axis projection of the deck row
	 * @param g graphics to draw to
	 */
	public final void draw(final boolean bracket, final int orientation, final double[] data, final Projection axis,
			final Graphics2D g) {
		final double start = segment.getStart() + 0.5 * total;
		final int y0 = axis.project(start);
		final int y1 = axis.project(start + segment.getPriority());
		final boolean left = orientation == 4;
		final int x = left ? axis.getEdge(1) - TICK : axis.getEdge(2) + TICK;
		g.drawLine(x, y0, x, y1);
		if (bracket) {
			final int dx = left ? TICK : -TICK;
			g.drawLine(x, y0, x + dx, y0);
			g.drawLine(x, y1, x + dx, y1);
		}
	}
}
