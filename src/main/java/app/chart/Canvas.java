package app.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A drawing surface holding rows of model drawings stacked from top to bottom, all at one scale,
 * with handles and labels placed on it. Each row has a model length across and a model height
 * down, and margins in pixels (slot 0 above, 1 left, 2 right, 3 below). The painter draws through
 * {@link #pixelX}, {@link #pixelY} and {@link #scaleOf}.
 */
public final class Canvas extends JPanel {

	public static final Color BACKGROUND = new Color(235, 235, 235);
	public static final Color FOREGROUND = Color.BLACK;

	private final Painter painter;
	private final ArrayList<double[]> rows = new ArrayList<double[]>();
	private final ArrayList<int[]> styles = new ArrayList<int[]>();
	private final ArrayList<Object[]> dimensions = new ArrayList<Object[]>();
	private int spacing = 0;
	private double scale = 0.0;
	private int[] tops = new int[0];
	private Dimension laidOut = null;
	private JPanel host = null;

	/**
	 * @param painter draws the rows
	 * @param expectedRows number of rows the painter will add
	 */
	public Canvas(final Painter painter, final int expectedRows) {
		super(null);
		this.painter = painter;
		rows.ensureCapacity(expectedRows);
		setBackground(Color.WHITE);
	}

	/** Adds a row of a model length and height and returns its index. */
	public final int span(final double length, final double height) {
		rows.add(new double[] { length, height });
		styles.add(new int[4]);
		return rows.size() - 1;
	}

	public final void setSpacing(final int pixels) {
		spacing = pixels;
	}

	public final void setRowStyle(final int row, final int slot, final int pixels) {
		styles.get(row)[slot] = pixels;
	}

	/** Lays the rows out again at the current size. */
	public final void arrangeRows() {
		final int width = getWidth();
		final int height = getHeight();
		double best = Double.MAX_VALUE;
		int fixed = 0;
		double modelHeight = 0.0;
		for (int r = 0; r < rows.size(); r++) {
			final int[] s = styles.get(r);
			final double length = rows.get(r)[0];
			if (0.0 < length) {
				best = Math.min(best, (width - s[1] - s[2]) / length);
			}
			fixed += s[0] + s[3] + (0 < r ? spacing : 0);
			modelHeight += rows.get(r)[1];
		}
		if (0.0 < modelHeight) {
			best = Math.min(best, (height - fixed) / modelHeight);
		}
		scale = best == Double.MAX_VALUE ? 0.0 : Math.max(0.0, best);
		tops = new int[rows.size()];
		int y = 0;
		for (int r = 0; r < rows.size(); r++) {
			if (0 < r) {
				y += spacing;
			}
			y += styles.get(r)[0];
			tops[r] = y;
			y += (int) Math.round(rows.get(r)[1] * scale) + styles.get(r)[3];
		}
	}

	/** Makes the canvas ready to be shown, in its host panel if it has one. */
	public final void build() {
		setPreferredSize(new Dimension(600, 400));
		laidOut = null;
		if (host != null) {
			host.add(this);
		}
		revalidate();
		repaint();
	}

	/** Lays the rows out again and repaints, after the painter's content changed. */
	public final void redraw() {
		laidOut = null;
		revalidate();
		repaint();
	}

	/**
	 * Takes the sizes of the pieces across the rows (stringer or block widths, in model units):
	 * the canvas asks for the height at which the narrowest of them spans a handle, so narrow
	 * pieces keep their handles apart.
	 */
	public final void setPositions(final double[] sizes) {
		double narrowest = Double.MAX_VALUE;
		for (double s : sizes) {
			if (0.0 < s) narrowest = Math.min(narrowest, s);
		}
		if (narrowest == Double.MAX_VALUE) return;
		int fixed = 0;
		double modelHeight = 0.0;
		for (int r = 0; r < rows.size(); r++) {
			fixed += styles.get(r)[0] + styles.get(r)[3] + (0 < r ? spacing : 0);
			modelHeight += rows.get(r)[1];
		}
		final int needed = fixed + (int) Math.ceil(modelHeight * Handle.HANDLE_HEIGHT / narrowest);
		final Dimension preferred = getPreferredSize();
		if (preferred.height < needed) {
			setPreferredSize(new Dimension(preferred.width, needed));
			revalidate();
		}
	}

	/** Shows the canvas in a panel; the stringer and block location screens set it after build. */
	public final void setPanel(final JPanel panel) {
		host = panel;
		host.add(this);
		host.revalidate();
	}

	/** Pixels of a model length. */
	public final double scaleOf(final double length) {
		return length * scale;
	}

	/** Pixel length of a model length, rounded. */
	public final int offset(final double length) {
		return (int) Math.round(length * scale);
	}

	public final int pixelX(final int row, final double value) {
		return styles.get(row)[1] + offset(value);
	}

	public final int pixelY(final int row, final double value) {
		return rowTop(row) + offset(value);
	}

	public final int rowTop(final int row) {
		return row < tops.length ? tops[row] : 0;
	}

	public final int rowBottom(final int row) {
		return rowTop(row) + offset(rows.get(row)[1]);
	}

	/** Fills a row's area in the current colour. */
	public final void paintRow(final int row, final Graphics2D g) {
		final int left = styles.get(row)[1];
		g.fillRect(left, rowTop(row), offset(rows.get(row)[0]), offset(rows.get(row)[1]));
	}

	/**
	 * Adds a dimension drawn under a row: from model value from for the given length, margin
	 * pixels below the row, with a label before it.
	 */
	public final void addDimension(final int row, final double from, final double length, final int margin,
			final String label) {
		dimensions.add(new Object[] { Integer.valueOf(row), Double.valueOf(from), Double.valueOf(length),
				Integer.valueOf(margin), label });
	}

	/** Draws the dimensions of the rows. */
	public final void paint(final Graphics2D g) {
		final FontMetrics metrics = g.getFontMetrics();
		for (Object[] d : dimensions) {
			final int row = ((Integer) d[0]).intValue();
			final double from = ((Double) d[1]).doubleValue();
			final double length = ((Double) d[2]).doubleValue();
			final int y = rowBottom(row) + ((Integer) d[3]).intValue();
			final int x0 = pixelX(row, from);
			final int x1 = pixelX(row, from + length);
			g.drawLine(x0, y, x1, y);
			g.drawLine(x0, y - Handle.HANDLE_GAP, x0, y + Handle.HANDLE_GAP);
			g.drawLine(x1, y - Handle.HANDLE_GAP, x1, y + Handle.HANDLE_GAP);
			final String text = d[4] + " " + format2.Millimeter.formatWithDigits(length, 0, 3);
			g.drawString(text, (x0 + x1 - metrics.stringWidth(text)) / 2, y + metrics.getAscent() + 2);
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g;
		final Dimension size = getSize();
		if (!size.equals(laidOut)) {
			laidOut = size;
			arrangeRows();
			painter.layout(g2.getFontMetrics());
		}
		g2.setColor(FOREGROUND);
		painter.paint(g2);
	}
}
