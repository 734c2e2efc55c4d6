package app.chart;

import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import format2.Millimeter;

/**
 * A handle for a size of one type (0 deck boards, 1 thicknesses, 2 stringer widths, 3 notch
 * depth, 4 fillet radius, 6 stringer lengths, 8 lengths). The sizes of the design are registered
 * by type; a dragged size of that type snaps to the nearest registered size within a few pixels.
 */
public final class Factory extends Handle {

	/** Set while sliders are updated by the program, so their events are not taken as edits. */
	public static boolean adjusting = false;

	private static final int TYPES = 10;
	/** Pixels within which a dragged size snaps to a registered one. */
	private static final int SNAP_PIXELS = 4;
	private static final ArrayList<ArrayList<Double>> values = new ArrayList<ArrayList<Double>>();
	private static final ArrayList<ArrayList<Factory>> handles = new ArrayList<ArrayList<Factory>>();

	static {
		for (int i = 0; i < TYPES; i++) {
			values.add(new ArrayList<Double>());
			handles.add(new ArrayList<Factory>());
		}
	}

	private final int type;

	public Factory(final int type, final boolean vertical, final double value, final ActionListener listener,
			final FocusListener focus) {
		super(vertical, value, listener, focus);
		this.type = type;
	}

	/** Records a size of a type once; sizes equal within tolerance are kept once. */
	public static void register(final int type, final double value) {
		final ArrayList<Double> list = values.get(type);
		for (Double d : list) {
			if (DoubleCompare.compare(d.doubleValue(), value) == 0) {
				return;
			}
		}
		list.add(Double.valueOf(value));
	}

	/** Registers the handles of a type and the sizes they hold. */
	public static void register(final int type, final Factory[] row) {
		if (row == null) {
			return;
		}
		for (Factory f : row) {
			handles.get(type).add(f);
			register(type, f.getValue());
		}
	}

	/** Makes a row of handles the only handles and sizes of a type. */
	public static void setAllMode(final int type, final Factory[] row) {
		values.get(type).clear();
		handles.get(type).clear();
		register(type, row);
	}

	/** Forgets every registered size and handle. */
	public static void reset() {
		for (int i = 0; i < TYPES; i++) {
			values.get(i).clear();
			handles.get(i).clear();
		}
	}

	/** No handles to register. */
	public static Factory[][] none() {
		return new Factory[0][];
	}

	/** The registered size of this type nearest to a value, or the value itself when none lies within tolerance. */
	static double nearest(final int type, final double value, final double tolerance) {
		double best = value;
		double bestGap = tolerance;
		for (Double d : values.get(type)) {
			final double gap = Math.abs(d.doubleValue() - value);
			if (gap <= bestGap) {
				bestGap = gap;
				best = d.doubleValue();
			}
		}
		return best;
	}

	/** True when a size was dragged to a new value that is waiting to be applied. */
	public final boolean isSet() {
		return canCommit();
	}

	/** The size as text, for messages. */
	@Override
	public final String getName() {
		return Millimeter.formatWithDigits(getValue(), 0, 3);
	}

	/** A dragged size snaps to the registered size of the type within a few pixels. */
	@Override
	public void mouseReleased(final java.awt.event.MouseEvent e) {
		if (getParent() instanceof Canvas && 0.0 < ((Canvas) getParent()).scaleOf(1.0)) {
			final Canvas c = (Canvas) getParent();
			final double snapped = nearest(type, getValue(), SNAP_PIXELS / c.scaleOf(1.0));
			if (snapped != getValue()) {
				setPending(snapped);
			}
		}
		super.mouseReleased(e);
	}

	/** Draws the size as a vertical dimension at x from top to bottom. */
	public final void drawSpan(final int x, final int top, final int bottom, final Graphics2D g) {
		g.drawLine(x, top, x, bottom);
		g.drawLine(x - HANDLE_GAP, top, x + HANDLE_GAP, top);
		g.drawLine(x - HANDLE_GAP, bottom, x + HANDLE_GAP, bottom);
		placeAt(x - HANDLE_WIDTH, (top + bottom) / 2);
	}
}
