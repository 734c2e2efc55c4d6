package app.stringer;

import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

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
final class Constraint extends SpanDimension {

	Constraint(QuanenorLayout model, int low, int index, int high, ActionListener listener, FocusListener focus) {
		super(model, low, high, (low >> 1) == index ? Math.min(low, high) : Math.max(low, high), index, listener, focus);
	}

	@Override
	final String text() {
		return handle.getDisplayValue();
	}

	/** The free gap the dimension ends in; see {@link SpanDimension#gap}. */
	final double slack(double center, double[] edges) {
		return gap(center, edges);
	}

	final void attach(Canvas canvas) {
		show(canvas);
	}

	final void detach(Canvas canvas) {
		hide(canvas);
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

	/**
	 * Draws the dimension: extension lines from the stringers' ends (from, to) to its column, the
	 * line between the two edge rows, and places the handle and the label at its middle.
	 */
	final void paintLines(Wing[] views, int from, int to, Graphics2D g) {
		int x = from + column;
		int top = rowOf(low, views);
		int bottom = rowOf(high, views);
		g.drawLine(views[low >> 1].right, top, x + Handle.HANDLE_GAP, top);
		g.drawLine(views[Math.min(high >> 1, views.length - 1)].right, bottom, to + column + Handle.HANDLE_GAP, bottom);
		g.drawLine(x, top, x, bottom);
		int middle = labelY;
		handle.placeAt(x, middle);
		place(x + Handle.HANDLE_WIDTH, middle - label.getPreferredSize().height / 2);
	}
}
