package app.chart;

import java.awt.Graphics2D;

/**
 * Marks where a marker's range overlaps a span. {@link #compute} gives the overlap in pixels
 * along the main axis and the pixel at which it begins in the direction of the load; the
 * drawing then cuts all marks of a row at one common low pixel.
 */
public final class ClipMarks {

	/** Slot of the start of the overlap. */
	public static final int fromIndex = 0;
	/** Slot of the end of the overlap. */
	public static final int toIndex = 1;
	/** Slot of the pixel where the overlap begins in the direction of the load. */
	public static final int lowIndex = 2;
	/** Half the length of the cut drawn across the span. */
	private static final int HALF_CUT = 3;

	private ClipMarks() {
	}

	/**
	 * @param inverted true when the load runs the other way, so the overlap begins at its far end
	 * @param length pixel length of the span
	 * @param offset cross-axis pixel of the span (not needed for the overlap)
	 * @param p0 one end of the marker in pixels
	 * @param p1 the other end of the marker in pixels
	 * @param start pixel where the span begins
	 * @return from, to and low; without an overlap from and to are NaN and low is infinite
	 */
	public static double[] compute(final boolean inverted, final int length, final int offset, final int p0,
			final int p1, final int start) {
		final int spanLow = Math.min(start, start + length);
		final int spanHigh = Math.max(start, start + length);
		final int from = Math.max(Math.min(p0, p1), spanLow);
		final int to = Math.min(Math.max(p0, p1), spanHigh);
		if (to < from) {
			return new double[] { Double.NaN, Double.NaN, Double.POSITIVE_INFINITY };
		}
		return new double[] { from, to, inverted ? to : from };
	}

	/** Draws the overlap as a bar at the cross pixel offset, cut across at the pixel low. */
	public static void draw(final double low, final int offset, final double[] marks, final Graphics2D g) {
		if (Double.isNaN(marks[fromIndex])) {
			return;
		}
		final int from = (int) marks[fromIndex];
		final int to = (int) marks[toIndex];
		g.drawLine(offset, from, offset, to);
		if (from <= low && low <= to) {
			final int y = (int) low;
			g.drawLine(offset - HALF_CUT, y, offset + HALF_CUT, y);
		}
	}
}
