package app.stringer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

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
final class Bracing implements Comparable<Bracing> {

	private final QuanenorLayout layout;
	/** Edge indices (into the layout's edges) of the two ends, low before high. */
	private final int low;
	private final int high;
	/** The edge the handle moves, low or high, and its block. */
	private final int moving;
	private final int piece;

	private final Handle handle;
	private final JLabel label = new JLabel();

	/** True after the last edit was accepted by the layout. */
	boolean valid = false;

	private double centerDistance = 0.0;
	private int column = 0;
	private int labelY = 0;

	/**
	 * @param first		an edge index: the moving edge when offset is its position from the start,
	 * 					else the gap's edge
	 * @param offset	the position of the moving edge from its end of the pallet
	 * @param second	the other edge index
	 */
	Bracing(QuanenorLayout layout, int first, double offset, int second, ActionListener listener, FocusListener focus) {
		this.layout = layout;
		double[] edges = layout.getEdges();
		low = Math.min(first, second);
		high = Math.max(first, second);
		// The walk gives the moving edge first with its position, or last with its distance from
		// the far end.
		boolean firstMoves = 0 <= first && first < edges.length && Math.abs(edges[first] - offset) < 1e-7;
		moving = firstMoves ? first : second;
		piece = moving >> 1;
		handle = new Handle(false, distance(), listener, focus);
		handle.setRange(0.0, Double.MAX_VALUE);
		label.setText(Millimeter.formatWithDigits(distance(), 0, 2));
	}

	final double distance() {
		double[] edges = layout.getEdges();
		return edges[high] - edges[low];
	}

	/**
	 * The free gap the dimension ends in, between a block's trailing side and the next block's
	 * leading side; records the dimension's distance from the middle for the sort.
	 */
	final double gapWidth(double center, double[] edges) {
		int gap = moving == low ? high : low;
		if ((gap & 1) == 0) gap--;
		centerDistance = Math.abs(0.5 * (edges[low] + edges[high]) - center);
		if (gap < 0 || gap + 1 >= edges.length) return 0.0;
		return edges[gap + 1] - edges[gap];
	}

	/** Dimensions nearest the middle come first; ties go by edge. */
	@Override
	public final int compareTo(Bracing other) {
		int c = Double.compare(centerDistance, other.centerDistance);
		if (c != 0) return c;
		c = Integer.compare(low, other.low);
		return c != 0 ? c : Integer.compare(high, other.high);
	}

	/**
	 * Applies an edit when the source is this dimension's handle: the block moves so that the
	 * dimension takes the handle's value. A placement the layout refuses is reported and undone.
	 * Returns false when the source is not this dimension's.
	 */
	final boolean apply(Object source) {
		if (!handle.hit(source)) return false;
		valid = false;
		if (!handle.isChanged()) return true;
		double[] edges = layout.getEdges();
		double value = handle.getValue();
		double edge = moving == low ? edges[high] - value : edges[low] + value;
		double leading = (moving & 1) == 0 ? edge : edge - layout.getWidthOf(piece);
		String issues = layout.validatePlacement(piece, leading);
		if (issues != null) {
			if (issues.length() > 0) JOptionPane.showMessageDialog(null, "Spacing change to "
				+ Millimeter.formatWithDigits(value, 0, 3) + " " + issues);
			handle.undo();
			return true;
		}
		layout.placePieceCenter(piece, leading);
		valid = true;
		commit();
		return true;
	}

	/** Takes the layout's distance again, after the layout or the units changed. */
	final void commit() {
		handle.setValue(distance());
		label.setText(Millimeter.formatWithDigits(distance(), 0, 2));
	}

	/** Puts the handle and label of a new bracing on the canvas (the panel pairs this with new bracings). */
	final void detach(Canvas canvas) {
		handle.attach(canvas);
		canvas.add(label);
	}

	/** Takes the handle and label of a replaced bracing off the canvas. */
	final void attach(Canvas canvas) {
		handle.detach(canvas);
		canvas.remove(label);
	}

	/** Places a width dimension at a pixel column right of the ruler, with its label at row y. */
	final void setPosition(int x, int y) {
		column = x;
		labelY = y;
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

	/** Shades the column of a width dimension, right of origin, over height pixels. */
	final void paintBody(int origin, int height, Graphics2D g) {
		g.fillRect(origin + column - 1, 0, 3, Math.max(height, 0));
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

	private void place(int x, int y) {
		label.setSize(label.getPreferredSize());
		label.setLocation(x, y);
	}
}
