package app.stringer;

import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import app.chart.Canvas;
import app.chart.Handle;
import quanenor.QuanenorLayout;

/**
 * A dimension that ties a layout across its middle: it runs from the edge of a piece on one side
 * to the edge that bounds the free gap the edge's mirror image falls into. Its handle edits the
 * distance, which moves the piece whose edge it is; the other end stays. The stringer screen's
 * {@link Constraint} and the block location screen's {@link Bracing} draw it.
 */
abstract class SpanDimension implements Comparable<SpanDimension> {

	final QuanenorLayout layout;
	/** Edge indices (into the layout's edges) of the two ends, low before high. */
	final int low;
	final int high;
	/** The edge the handle moves, low or high, and its piece. */
	final int moving;
	final int piece;

	final Handle handle;
	final JLabel label = new JLabel();

	/** True after the last edit was accepted by the layout. */
	boolean valid = false;

	/** Distance of the dimension's middle from the centre line, set by {@link #gap}. */
	private double centerDistance = 0.0;

	/** Pixel column of the dimension line and the pixel row of its label. */
	int column = 0;
	int labelY = 0;

	SpanDimension(QuanenorLayout layout, int first, int second, int moving, int piece, ActionListener listener, FocusListener focus) {
		this.layout = layout;
		low = Math.min(first, second);
		high = Math.max(first, second);
		this.moving = moving;
		this.piece = piece;
		handle = new Handle(false, distance(), listener, focus);
		handle.setRange(0.0, Double.MAX_VALUE);
		label.setText(text());
	}

	/** The label's text for the handle's distance. */
	abstract String text();

	/** The message shown when the layout refuses the edit to value for the given issues. */
	String refusal(double value, String issues) {
		return issues;
	}

	/** The distance between the two ends in the layout now. */
	final double distance() {
		double[] edges = layout.getEdges();
		return edges[high] - edges[low];
	}

	/**
	 * The free gap the dimension ends in (between a piece's trailing edge and the next one's
	 * leading edge), and records how far the dimension lies from the centre line for the sort.
	 */
	final double gap(double center, double[] edges) {
		int gap = moving == low ? high : low;
		// The gap is bounded by a trailing edge (odd index) and the leading edge after it.
		if ((gap & 1) == 0) gap--;
		centerDistance = Math.abs(0.5 * (edges[low] + edges[high]) - center);
		if (gap < 0 || gap + 1 >= edges.length) return 0.0;
		return edges[gap + 1] - edges[gap];
	}

	/** Dimensions nearest the centre line come first; ties go by edge. */
	@Override
	public final int compareTo(SpanDimension other) {
		int c = Double.compare(centerDistance, other.centerDistance);
		if (c != 0) return c;
		c = Integer.compare(low, other.low);
		return c != 0 ? c : Integer.compare(high, other.high);
	}

	/**
	 * Applies an edit when the source is this dimension's handle: the piece moves so that the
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
		// A trailing edge moves the piece by the same amount as its leading edge.
		double leading = (moving & 1) == 0 ? edge : edge - layout.getWidthOf(piece);
		String issues = layout.validatePlacement(piece, leading);
		if (issues != null) {
			if (issues.length() > 0) JOptionPane.showMessageDialog(null, refusal(value, issues));
			handle.undo();
			return true;
		}
		layout.placePieceCenter(piece, leading);
		valid = true;
		refresh();
		return true;
	}

	/** Takes the layout's distance again, after the layout or the units changed. */
	final void refresh() {
		handle.setValue(distance());
		label.setText(text());
	}

	/** Puts the handle and label on the canvas. */
	final void show(Canvas canvas) {
		handle.attach(canvas);
		canvas.add(label);
	}

	/** Takes the handle and label off the canvas. */
	final void hide(Canvas canvas) {
		handle.detach(canvas);
		canvas.remove(label);
	}

	/** Places the dimension line at a pixel column, with its label at the given row. */
	final void setPosition(int x, int y) {
		column = x;
		labelY = y;
	}

	/** Shades the column of the dimension line, from origin over extent pixels. */
	final void paintBody(int origin, int extent, Graphics2D g) {
		g.fillRect(origin + column - 1, 0, 3, Math.max(extent, 0));
	}

	/** Sets the label to its size at the given pixel. */
	final void place(int x, int y) {
		label.setSize(label.getPreferredSize());
		label.setLocation(x, y);
	}
}
