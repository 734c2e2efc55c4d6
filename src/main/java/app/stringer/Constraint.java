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
 * A dimension of the stringer screen's bottom view that ties the stringer layout across its centre
 * line: it runs from the edge of a stringer on one side (low or high, the edge of piece index) to
 * the edge that bounds the free gap its mirror image falls into on the other side. Its handle edits
 * the distance, which moves the stringer of piece index; the other end stays.
 * {@link StringerPanel#rebuildStringers} creates one for each edge of an asymmetric layout whose
 * mirror lands in a gap.
 */
final class Constraint implements Comparable<Constraint> {

	private final QuanenorLayout model;
	/** Edge indices (into the layout's edges) of the two ends, low before high. */
	final int low;
	final int high;
	/** The piece moved by an edit; its edge is low or high. */
	final int index;
	/** True when the edge that moves is the low end. */
	private final boolean movesLow;

	final Handle handle;
	private final JLabel label = new JLabel();

	/** True after the last edit was accepted by the layout. */
	boolean valid = false;

	/** Distance of the dimension's middle from the centre line, set by {@link #slack}. */
	private double centerDistance = 0.0;

	/** Pixel column of the dimension line and the pixel row of its label. */
	private int lineX = 0;
	private int labelY = 0;

	Constraint(QuanenorLayout model, int low, int index, int high, ActionListener listener, FocusListener focus) {
		this.model = model;
		this.low = Math.min(low, high);
		this.high = Math.max(low, high);
		this.index = index;
		movesLow = (low >> 1) == index;
		handle = new Handle(false, distance(), listener, focus);
		handle.setRange(0.0, Double.MAX_VALUE);
		label.setText(handle.getDisplayValue());
	}

	/** The distance between the two ends in the layout now. */
	final double distance() {
		double[] edges = model.getEdges();
		return edges[high] - edges[low];
	}

	/**
	 * The free gap the dimension ends in (between a stringer's trailing edge and the next one's
	 * leading edge), and records how far the dimension lies from the centre line for the sort.
	 */
	final double slack(double center, double[] edges) {
		int gap = movesLow ? high : low;
		// The gap is bounded by a trailing edge (odd index) and the leading edge after it.
		if ((gap & 1) == 0) gap--;
		centerDistance = Math.abs(0.5 * (edges[low] + edges[high]) - center);
		if (gap < 0 || gap + 1 >= edges.length) return 0.0;
		return edges[gap + 1] - edges[gap];
	}

	/** Dimensions nearest the centre line come first; ties go by edge. */
	@Override
	public final int compareTo(Constraint other) {
		int c = Double.compare(centerDistance, other.centerDistance);
		if (c != 0) return c;
		c = Integer.compare(low, other.low);
		return c != 0 ? c : Integer.compare(high, other.high);
	}

	/**
	 * Applies an edit when the source is this dimension's handle: the stringer of piece index moves
	 * so that the dimension gets the handle's value. A placement the layout refuses is reported and
	 * undone. Returns false when the source is not this dimension's.
	 */
	final boolean apply(Object source) {
		if (!handle.hit(source)) return false;
		valid = false;
		if (!handle.isChanged()) return true;
		double[] edges = model.getEdges();
		double value = handle.getValue();
		double edge = movesLow ? edges[high] - value : edges[low] + value;
		int moving = movesLow ? low : high;
		// A trailing edge moves the piece by the same amount as its leading edge.
		double leading = (moving & 1) == 0 ? edge : edge - model.getWidthOf(index);
		String issues = model.validatePlacement(index, leading);
		if (issues != null) {
			if (issues.length() > 0) JOptionPane.showMessageDialog(null, issues);
			handle.undo();
			return true;
		}
		model.placePieceCenter(index, leading);
		handle.setValue(distance());
		label.setText(handle.getDisplayValue());
		valid = true;
		return true;
	}

	final void attach(Canvas canvas) {
		handle.attach(canvas);
		canvas.add(label);
	}

	final void detach(Canvas canvas) {
		handle.detach(canvas);
		canvas.remove(label);
	}

	/** Places the dimension line at a pixel column, with its label at the given row. */
	final void setPosition(int x, int y) {
		lineX = x;
		labelY = y;
	}

	/** Places the dimension line at a pixel column, with its label midway between its ends. */
	final void placeLabel(int x, Wing[] views) {
		setPosition(x, (rowOf(low, views) + rowOf(high, views)) / 2);
	}

	/** The pixel row of an edge: the top of a stringer for a leading edge, else its bottom. */
	private static int rowOf(int edge, Wing[] views) {
		Wing wing = views[Math.min(edge >> 1, views.length - 1)];
		return (edge & 1) == 0 ? wing.topY : wing.bottomY;
	}

	/** Shades the column of the dimension line, from origin over extent pixels. */
	final void paintBody(int origin, int extent, Graphics2D g) {
		g.fillRect(origin + lineX - 1, 0, 3, Math.max(extent, 0));
	}

	/**
	 * Draws the dimension: extension lines from the stringers' ends (from, to) to its column, the
	 * line between the two edge rows, and places the handle and the label at its middle.
	 */
	final void paintLines(Wing[] views, int from, int to, Graphics2D g) {
		int x = from + lineX;
		int top = rowOf(low, views);
		int bottom = rowOf(high, views);
		g.drawLine(views[low >> 1].right, top, x + Handle.HANDLE_GAP, top);
		g.drawLine(views[Math.min(high >> 1, views.length - 1)].right, bottom, to + lineX + Handle.HANDLE_GAP, bottom);
		g.drawLine(x, top, x, bottom);
		int middle = labelY;
		handle.placeAt(x, middle);
		label.setSize(label.getPreferredSize());
		label.setLocation(x + Handle.HANDLE_WIDTH, middle - label.getHeight() / 2);
	}
}
