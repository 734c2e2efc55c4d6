package app.chart;

import java.awt.Graphics2D;

/**
 * Maps model units to the screen for one chart. A projection has a main axis, along which
 * {@link #project(double)} places model values, and a cross axis for {@link #toCrossPixel(double)}.
 * Each side of the projection's area keeps a margin in pixels: side 0 is the top, 1 the left, 2
 * the right and 3 the bottom; {@link #getEdge(int)} gives the pixel edge of the drawing area on
 * that side once the margins are applied.
 */
public interface Projection {

	/** Pixel of a model value along the main axis. */
	int project(double value);

	/** Pixel of a model value along the cross axis. */
	int toCrossPixel(double value);

	/** Pixel length of a model length along the main axis. */
	int toPixelLength(double length);

	/** Pixels of two model values along the main axis, in the order given. */
	int[] toPixels(double from, double to);

	/** Pixel width of a label drawn in a font of the given style and size. */
	int labelWidth(int style, int size, String text);

	/**
	 * Pixel room taken along the main axis by a label placed between two model values: the
	 * larger of the range's pixel length and the label's width.
	 */
	int labelExtent(int style, double from, double to, int size, String text);

	/** Model value at a pixel of the main axis; the inverse of {@link #project(double)}. */
	double valueAt(int pixel);

	/** Pixel edge of the drawing area on a side (0 top, 1 left, 2 right, 3 bottom). */
	int getEdge(int side);

	/** Paints what lies under the chart (background, frame). */
	void paint(Graphics2D g);

	/** Paints what lies over the chart (axis line). */
	void paintOverlay(Graphics2D g);

	/** Forgets the area, so that the next layout measures it again. */
	void reset();

	/** Sets the margin of a side (0 top, 1 left, 2 right, 3 bottom) in pixels. */
	void setMargin(int side, int pixels);
}
