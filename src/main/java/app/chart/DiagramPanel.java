package app.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A panel that lays out the projections of a diagram in rows and columns and lets a
 * {@link Painter} draw through them. Rows share the height equally; the projections of one row
 * stand side by side in the order of their column, with widths in proportion to their weights.
 * The main axis of every projection runs down the panel, the cross axis across it.
 */
public final class DiagramPanel extends JPanel {

	private final Painter painter;
	private final ArrayList<Axis> axes = new ArrayList<Axis>();
	/** Size the painter last laid out for, or null when a layout is due. */
	private Dimension laidOut = null;

	public DiagramPanel(final Painter painter) {
		this.painter = painter;
		setBackground(Color.WHITE);
	}

	/**
	 * A projection keeping the model's proportions, in column 0 of the row.
	 *
	 * @param row row of the panel
	 * @param mainExtent model length along the main (vertical) axis
	 * @param crossExtent model length along the cross (horizontal) axis
	 * @param mainStart model value at the start of the main axis
	 * @param crossStart model value at the start of the cross axis
	 */
	public final Projection createAxis(final int row, final double mainExtent, final double crossExtent,
			final double mainStart, final double crossStart) {
		return add(new Axis(row, 0, 1, mainStart, mainExtent, crossStart, crossExtent, true, false));
	}

	/**
	 * A projection keeping the model's proportions whose main axis starts at an offset.
	 *
	 * @param row row of the panel
	 * @param mainStart model value at the start of the main axis
	 * @param mainExtent model length along the main axis
	 * @param crossStart model value at the start of the cross axis
	 * @param crossExtent model length along the cross axis
	 * @param column column within the row
	 * @param flags 1 runs the main axis upwards
	 */
	public final Projection createOffsetAxis(final int row, final double mainStart, final double mainExtent,
			final double crossStart, final double crossExtent, final int column, final int flags) {
		return add(new Axis(row, column, 1, mainStart, mainExtent, crossStart, crossExtent, true, (flags & 1) != 0));
	}

	/**
	 * A graph filling its cell without keeping proportions.
	 *
	 * @param row row of the panel
	 * @param crossExtent model length across the graph, from 0
	 * @param mainExtent model length down the graph, from 0
	 * @param grid grid[1][0] is the column within the row, grid[1][1] the column's width weight
	 */
	public final Projection createGraph(final int row, final double crossExtent, final double mainExtent,
			final int[][] grid) {
		return add(new Axis(row, grid[1][0], Math.max(1, grid[1][1]), 0.0, mainExtent, 0.0, crossExtent, false, false));
	}

	private Axis add(final Axis axis) {
		axes.add(axis);
		return axis;
	}

	/** Prepares the panel for its first paint. */
	public final void initialize() {
		setPreferredSize(new Dimension(600, 400));
		laidOut = null;
		repaint();
	}

	/** Places every projection in its cell of the current size, inside its margins. */
	public final void relayout() {
		final int width = getWidth();
		final int height = getHeight();
		int rows = 0;
		for (Axis a : axes) {
			rows = Math.max(rows, a.row + 1);
		}
		if (rows == 0) {
			return;
		}
		final int rowHeight = height / rows;
		for (Axis a : axes) {
			int before = 0;
			int total = 0;
			for (Axis b : axes) {
				if (b.row == a.row) {
					total += b.weight;
					if (b.column < a.column) {
						before += b.weight;
					}
				}
			}
			final int x = width * before / total;
			final int w = width * (before + a.weight) / total - x;
			a.place(x, a.row * rowHeight, w, rowHeight);
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		final Dimension size = getSize();
		if (!size.equals(laidOut)) {
			laidOut = size;
			relayout();
			painter.layout(g2.getFontMetrics());
		}
		for (Axis a : axes) {
			a.paint(g2);
		}
		g2.setColor(Color.BLACK);
		painter.paint(g2);
		for (Axis a : axes) {
			a.paintOverlay(g2);
		}
	}

	/** One projection of the panel. */
	private final class Axis implements Projection {
		final int row;
		final int column;
		final int weight;
		private final double mainStart;
		private final double mainExtent;
		private final double crossStart;
		private final double crossExtent;
		private final boolean keepAspect;
		private final boolean upwards;
		private final int[] margins = new int[4];
		private int cellX, cellY, cellW, cellH;
		/** Pixel edges of the area: top, left, right, bottom. */
		private final int[] edges = new int[4];
		private double mainScale;
		private double crossScale;
		private int mainOrigin;
		private int crossOrigin;

		Axis(final int row, final int column, final int weight, final double mainStart, final double mainExtent,
				final double crossStart, final double crossExtent, final boolean keepAspect, final boolean upwards) {
			this.row = row;
			this.column = column;
			this.weight = weight;
			this.mainStart = mainStart;
			this.mainExtent = mainExtent;
			this.crossStart = crossStart;
			this.crossExtent = crossExtent;
			this.keepAspect = keepAspect;
			this.upwards = upwards;
		}

		void place(final int x, final int y, final int w, final int h) {
			cellX = x;
			cellY = y;
			cellW = w;
			cellH = h;
			update();
		}

		private void update() {
			edges[0] = cellY + margins[0];
			edges[1] = cellX + margins[1];
			edges[2] = cellX + cellW - margins[2];
			edges[3] = cellY + cellH - margins[3];
			final int areaH = Math.max(0, edges[3] - edges[0]);
			final int areaW = Math.max(0, edges[2] - edges[1]);
			mainScale = 0.0 < mainExtent ? areaH / mainExtent : 0.0;
			crossScale = 0.0 < crossExtent ? areaW / crossExtent : 0.0;
			if (keepAspect) {
				double scale = Math.min(mainScale, crossScale);
				if (scale == 0.0) {
					scale = Math.max(mainScale, crossScale);
				}
				mainScale = scale;
				crossScale = scale;
			}
			// A drawing kept in proportion is centred in the area.
			final int usedH = (int) Math.round(mainExtent * mainScale);
			final int usedW = (int) Math.round(crossExtent * crossScale);
			mainOrigin = upwards ? edges[3] - (areaH - usedH) / 2 : edges[0] + (areaH - usedH) / 2;
			crossOrigin = edges[1] + (areaW - usedW) / 2;
		}

		@Override
		public int project(final double value) {
			final int d = (int) Math.round((value - mainStart) * mainScale);
			return upwards ? mainOrigin - d : mainOrigin + d;
		}

		@Override
		public int toCrossPixel(final double value) {
			return crossOrigin + (int) Math.round((value - crossStart) * crossScale);
		}

		@Override
		public int toPixelLength(final double length) {
			return (int) Math.round(length * mainScale);
		}

		@Override
		public int[] toPixels(final double from, final double to) {
			return new int[] { project(from), project(to) };
		}

		@Override
		public int labelWidth(final int style, final int size, final String text) {
			final Font font = getFont().deriveFont(style, (float) size);
			final FontMetrics metrics = getFontMetrics(font);
			return metrics.stringWidth(text);
		}

		@Override
		public int labelExtent(final int style, final double from, final double to, final int size, final String text) {
			return Math.max(Math.abs(project(to) - project(from)), labelWidth(style, size, text));
		}

		@Override
		public double valueAt(final int pixel) {
			if (mainScale == 0.0) {
				return mainStart;
			}
			final int d = upwards ? mainOrigin - pixel : pixel - mainOrigin;
			return mainStart + d / mainScale;
		}

		@Override
		public int getEdge(final int side) {
			return edges[side];
		}

		@Override
		public void paint(final Graphics2D g) {
			if (!keepAspect) {
				// A graph gets a light frame around its area.
				g.setColor(Color.LIGHT_GRAY);
				g.drawRect(edges[1], edges[0], edges[2] - edges[1], edges[3] - edges[0]);
			}
		}

		@Override
		public void paintOverlay(final Graphics2D g) {
		}

		@Override
		public void reset() {
			for (int i = 0; i < margins.length; i++) {
				margins[i] = 0;
			}
			laidOut = null;
			update();
		}

		@Override
		public void setMargin(final int side, final int pixels) {
			margins[side] = pixels;
			update();
		}
	}
}
