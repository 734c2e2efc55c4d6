package app.chart;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws the grid of a graph area: one line down the area at each model position across it, and
 * the base line along the bottom edge.
 */
public final class GridPainter {

	private GridPainter() {
	}

	/**
	 * Draws the grid lines of the positions that lie within 0 to total.
	 *
	 * @param width width of the panel; the base line never runs past it
	 * @param positions model positions across the graph
	 * @param scale the graph's projection
	 * @param total model length across the graph
	 * @param tick length of the ticks below the base line
	 * @param g graphics to draw to
	 */
	public static void drawGrid(final int width, final double[] positions, final Projection scale,
			final double total, final int tick, final Graphics2D g) {
		drawGridPositions(width, positions, scale, total, tick, g, null);
	}

	/**
	 * As {@link #drawGrid}, and stores the base line's pixel in columns[0] and the pixel of
	 * position i in columns[i] for the slots the array holds.
	 */
	public static void drawGridPositions(final int width, final double[] positions, final Projection scale,
			final double total, final int tick, final Graphics2D g, final int[] columns) {
		final Color save = g.getColor();
		final int top = scale.getEdge(0);
		final int bottom = scale.getEdge(3);
		final int left = scale.getEdge(1);
		final int right = Math.min(width, scale.getEdge(2));
		g.setColor(Color.GRAY);
		if (positions != null) {
			for (int i = 0; i < positions.length; i++) {
				if (positions[i] < -DoubleCompare.TOLERANCE || total + DoubleCompare.TOLERANCE < positions[i]) {
					continue;
				}
				final int x = scale.toCrossPixel(positions[i]);
				g.drawLine(x, top, x, bottom + tick);
				if (columns != null && 0 < i && i < columns.length) {
					columns[i] = x;
				}
			}
		}
		g.setColor(Color.BLACK);
		g.drawLine(left, bottom, right, bottom);
		if (columns != null && 0 < columns.length) {
			columns[0] = bottom;
		}
		g.setColor(save);
	}
}
