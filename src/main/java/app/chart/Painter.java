package app.chart;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Draws the content of a chart. The chart calls {@link #layout(FontMetrics)} whenever its size
 * changes, so that the painter can set the margins of its projections, and then
 * {@link #paint(Graphics2D)}.
 */
public interface Painter {

	void layout(FontMetrics metrics);

	void paint(Graphics2D g);
}
