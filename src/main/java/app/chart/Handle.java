package app.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import format2.Millimeter;

/**
 * A small arrow on a {@link Canvas} bound to a model value. Dragging it moves the pending value
 * by the model length of the pixels dragged (within its range); releasing it tells the listener,
 * which may {@link #commit()} the value or {@link #undo()} it.
 */
public class Handle extends JComponent implements MouseListener, MouseMotionListener {

	public static final int HANDLE_WIDTH = 10;
	public static final int HANDLE_HEIGHT = 10;
	public static final int HANDLE_GAP = 4;

	/** True when the handle is dragged up and down, false for left and right. */
	private final boolean vertical;
	private final ActionListener listener;
	private double committed;
	private double pending;
	private double min = -Double.MAX_VALUE;
	private double max = Double.MAX_VALUE;
	private Color color = Color.BLUE;
	private Canvas canvas = null;
	private int dragStart;
	private double dragValue;

	public Handle(final boolean vertical, final double value, final ActionListener listener,
			final FocusListener focus) {
		this.vertical = vertical;
		this.listener = listener;
		committed = value;
		pending = value;
		setSize(HANDLE_WIDTH, HANDLE_HEIGHT);
		setFocusable(true);
		if (focus != null) {
			addFocusListener(focus);
		}
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public final void setRange(final double low, final double high) {
		min = low;
		max = high;
		pending = clamp(pending);
	}

	private double clamp(final double v) {
		return Math.max(min, Math.min(max, v));
	}

	/** The value shown, which is the pending value while the handle is dragged. */
	public final double getValue() {
		return pending;
	}

	/** The value before the pending change: the one last committed or set. */
	public final double getStart() {
		return committed;
	}

	public final double getPendingValue() {
		return pending;
	}

	/** Binds the handle to a new value, dropping any pending change. */
	public void setValue(final double value) {
		committed = value;
		pending = value;
		repaintCanvas();
	}

	/** Moves the pending value, as a drag does. */
	protected final void setPending(final double value) {
		pending = clamp(value);
		repaintCanvas();
	}

	public final void setPosition(final double value) {
		setValue(value);
	}

	public final boolean isChanged() {
		return DoubleCompare.compare(pending, committed) != 0;
	}

	public final boolean canCommit() {
		return isEnabled() && isChanged();
	}

	public final boolean isEditable() {
		return canCommit();
	}

	public final void commit() {
		committed = pending;
	}

	public final void undo() {
		pending = committed;
		repaintCanvas();
	}

	public final boolean matches(final Object source) {
		return source == this;
	}

	public final boolean hit(final Object source) {
		return source == this;
	}

	public final String getDisplayValue() {
		return Millimeter.formatWithDigits(pending, 0, 3);
	}

	public final void setColor(final Color c) {
		color = c;
	}

	public final void attach(final Canvas c) {
		canvas = c;
		c.add(this);
	}

	public final void detach(final Canvas c) {
		c.remove(this);
		canvas = null;
	}

	/** Centres the handle on a pixel point of its canvas. */
	public final void placeAt(final int x, final int y) {
		setBounds(x - HANDLE_WIDTH / 2, y - HANDLE_HEIGHT / 2, HANDLE_WIDTH, HANDLE_HEIGHT);
	}

	/** Draws a dimension line at x from top to bottom and places the handle at its bottom end. */
	public final void paintHandle(final int x, final int top, final int bottom, final Graphics2D g) {
		g.drawLine(x, top, x, bottom);
		g.drawLine(x - HANDLE_GAP, top, x + HANDLE_GAP, top);
		g.drawLine(x - HANDLE_GAP, bottom, x + HANDLE_GAP, bottom);
		placeAt(x, bottom + HANDLE_HEIGHT / 2 + 1);
	}

	/** True when the handle fits on a dimension line between two pixels with a gap at each end. */
	public final boolean fits(final int left, final int right) {
		return HANDLE_WIDTH + 2 * HANDLE_GAP <= right - left;
	}

	/** Draws a dimension line from left to right at y and centres the handle on it. */
	public final void drawFlat(final int left, final int right, final int y, final Graphics2D g) {
		drawDimension(left, right, y, g);
		placeAt((left + right) / 2, y);
	}

	/**
	 * Draws a dimension line too short for the handle, and places the handle raised by rise pixels
	 * below it with a leader back to the line's middle.
	 */
	public final void drawRaised(final int left, final int right, final int y, final int rise, final Graphics2D g) {
		drawDimension(left, right, y, g);
		final int middle = (left + right) / 2;
		final int lowered = y + rise;
		g.drawLine(middle, y, middle, lowered);
		placeAt(middle, lowered + HANDLE_HEIGHT / 2);
	}

	private static void drawDimension(final int left, final int right, final int y, final Graphics2D g) {
		g.drawLine(left, y, right, y);
		g.drawLine(left, y - HANDLE_GAP, left, y + HANDLE_GAP);
		g.drawLine(right, y - HANDLE_GAP, right, y + HANDLE_GAP);
	}

	private void repaintCanvas() {
		if (canvas != null) {
			canvas.repaint();
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		final int w = getWidth();
		final int h = getHeight();
		g.setColor(isEnabled() ? color : Color.LIGHT_GRAY);
		if (vertical) {
			g.fillPolygon(new int[] { 0, w, 0 }, new int[] { 0, h / 2, h }, 3);
		} else {
			g.fillPolygon(new int[] { 0, w / 2, w }, new int[] { h, 0, h }, 3);
		}
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		if (!isEnabled()) {
			return;
		}
		requestFocusInWindow();
		dragStart = vertical ? e.getYOnScreen() : e.getXOnScreen();
		dragValue = pending;
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		if (!isEnabled() || canvas == null) {
			return;
		}
		final int pixels = (vertical ? e.getYOnScreen() : e.getXOnScreen()) - dragStart;
		final double perUnit = canvas.scaleOf(1.0);
		if (0.0 < perUnit) {
			pending = clamp(dragValue + pixels / perUnit);
			canvas.repaint();
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		if (isEnabled() && isChanged() && listener != null) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "drag"));
		}
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
	}
}
