package app.stringer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import app.chart.Canvas;
import app.chart.Handle;
import format2.Millimeter;
import quanenor.QuanenorLayout;

/**
 * A dimension of the block location screen that ties a block layout across its middle: it runs
 * from the side of a block near one pallet end to the side bounding the free gap that the block
 * side's mirror image falls into. Its handle edits the distance, which moves the block whose side
 * it is; the other end stays. {@link BlockLocationPanel} builds them for the width layout (drawn
 * beside the last blocks) and for the length layout (drawn below the pallet).
 */
final class Bracing extends SpanDimension {

	/**
	 * @param first		an edge index: the moving edge when offset is its position from the start,
	 * 					else the gap's edge
	 * @param offset	the position of the moving edge from its end of the pallet
	 * @param second	the other edge index
	 */
	Bracing(QuanenorLayout layout, int first, double offset, int second, ActionListener listener, FocusListener focus) {
		this(layout, first, second, movingEdge(layout, first, offset, second), listener, focus);
	}

	private Bracing(QuanenorLayout layout, int first, int second, int moving, ActionListener listener, FocusListener focus) {
		super(layout, first, second, moving, moving >> 1, listener, focus);
	}

	/**
	 * The walk gives the moving edge first with its position, or last with its distance from the
	 * far end.
	 */
	private static int movingEdge(QuanenorLayout layout, int first, double offset, int second) {
		double[] edges = layout.getEdges();
		return 0 <= first && first < edges.length && Math.abs(edges[first] - offset) < 1e-7 ? first : second;
	}

	@Override
	final String text() {
		return Millimeter.formatWithDigits(distance(), 0, 2);
	}

	@Override
	final String refusal(double value, String issues) {
		return "Spacing change to " + Millimeter.formatWithDigits(value, 0, 3) + " " + issues;
	}

	/** The free gap the dimension ends in; see {@link SpanDimension#gap}. */
	final double gapWidth(double center, double[] edges) {
		return gap(center, edges);
	}

	/** Takes the layout's distance again, after the layout or the units changed. */
	final void commit() {
		refresh();
	}

	/** Puts the handle and label of a new bracing on the canvas (the panel pairs this with new bracings). */
	final void detach(Canvas canvas) {
		show(canvas);
	}

	/** Takes the handle and label of a replaced bracing off the canvas. */
	final void attach(Canvas canvas) {
		hide(canvas);
	}

	/** Places a width dimension at a pixel column, its label midway between its ends on the last blocks. */
	final void placeLabel(int x, Cell[] bottomRow) {
		setPosition(x, (rowOf(low, bottomRow) + rowOf(high, bottomRow)) / 2);
	}

	/** Pixel row of a width edge: the leading side of a block or its trailing side. */
	private static int rowOf(int edge, Cell[] cells) {
		Cell cell = cells[Math.min(edge >> 1, cells.length - 1)];
		return (edge & 1) == 0 ? cell.top : cell.bottom;
	}

	/** Pixel column of a length edge. */
	private static int columnOf(int edge, Cell[] cells) {
		Cell cell = cells[Math.min(edge >> 1, cells.length - 1)];
		return (edge & 1) == 0 ? cell.left : cell.right;
	}

	/**
	 * Draws a width dimension: extension lines from the last blocks (reference) past the ruler
	 * (right) to its column, the dimension line, and places its handle and label.
	 */
	final void paintLines(Cell[] bottomRow, int reference, int right, Graphics2D g) {
		int x = right + column;
		int from = rowOf(low, bottomRow);
		int to = rowOf(high, bottomRow);
		g.drawLine(reference, from, x + 4, from);
		g.drawLine(reference, to, x + 4, to);
		g.drawLine(x, from, x, to);
		handle.placeAt(x, labelY);
		place(x + Handle.HANDLE_WIDTH, labelY - label.getPreferredSize().height / 2);
	}

	/** Draws a length dimension below the pallet at row y, with its handle at the middle of the pallet (centerX) side. */
	final void paintDimension(Cell[] cells, int centerX, int y, Graphics2D g) {
		int from = columnOf(low, cells);
		int to = columnOf(high, cells);
		Color color = g.getColor();
		g.setColor(Color.BLACK);
		g.drawLine(from, y, to, y);
		g.drawLine(from, y - 4, from, y + 4);
		g.drawLine(to, y - 4, to, y + 4);
		g.setColor(color);
		int middle = (from + to) / 2;
		// The handle sits on the side of the middle toward the pallet's centre.
		int x = middle < centerX ? Math.max(middle, from + Handle.HANDLE_WIDTH) : Math.min(middle, to - Handle.HANDLE_WIDTH);
		handle.placeAt(x, y + Handle.HANDLE_HEIGHT);
		place(x + Handle.HANDLE_WIDTH, y + 2);
	}
}
