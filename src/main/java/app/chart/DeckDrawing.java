package app.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import app.geometry.ComponentBoards;
import format2.Millimeter;

/**
 * Draws the deck boards of a pallet as seen from above or below: each board is a rectangle from
 * its start to its end across the pallet's width, running the pallet's length, with the overall
 * width and length dimensioned and a title above.
 */
final class DeckDrawing implements Painter {

	private static final int MARGIN = 30;
	private static final Color BOARD = new Color(222, 184, 135);

	private final DiagramPanel panel;
	private final String[] titles;
	private final boolean[] tops;
	private final Projection[] axes;
	private final double width;
	private final double length;

	/**
	 * @param width model width of the pallet (down the drawing)
	 * @param length model length of the pallet (across the drawing)
	 * @param tops for each view, true for the top deck and false for the bottom deck
	 * @param titles title of each view, or null
	 */
	DeckDrawing(final double width, final double length, final boolean[] tops, final String[] titles) {
		this.width = width;
		this.length = length;
		this.tops = tops;
		this.titles = titles;
		panel = new DiagramPanel(this);
		axes = new Projection[tops.length];
		for (int i = 0; i < tops.length; i++) {
			axes[i] = panel.createOffsetAxis(0, 0.0, width, 0.0, length, i, 0);
		}
		panel.initialize();
	}

	final DiagramPanel getPanel() {
		return panel;
	}

	@Override
	public final void layout(final FontMetrics metrics) {
		for (Projection axis : axes) {
			axis.setMargin(0, MARGIN + metrics.getHeight());
			axis.setMargin(1, MARGIN);
			axis.setMargin(2, MARGIN + metrics.stringWidth("0000.000"));
			axis.setMargin(3, MARGIN + metrics.getHeight());
		}
	}

	@Override
	public final void paint(final Graphics2D g) {
		final FontMetrics metrics = g.getFontMetrics();
		for (int i = 0; i < axes.length; i++) {
			final Projection axis = axes[i];
			final int x0 = axis.toCrossPixel(0.0);
			final int x1 = axis.toCrossPixel(length);
			final ArrayList boards = tops[i] ? ComponentBoards.topBoards : ComponentBoards.bottomBoards;
			if (boards != null) {
				for (Object o : boards) {
					final ComponentBoards board = (ComponentBoards) o;
					final int y0 = axis.project(board.getStart());
					final int y1 = axis.project(board.getEnd());
					g.setColor(BOARD);
					g.fillRect(x0, Math.min(y0, y1), x1 - x0, Math.abs(y1 - y0));
					g.setColor(Color.BLACK);
					g.drawRect(x0, Math.min(y0, y1), x1 - x0, Math.abs(y1 - y0));
				}
			}
			g.setColor(Color.BLACK);
			// The overall length under the view and the overall width at its right.
			final int yBase = axis.project(width) + metrics.getAscent() + 4;
			final String lengthText = Millimeter.formatWithDigits(length, 0, 3);
			g.drawLine(x0, yBase - metrics.getAscent() / 2, x1, yBase - metrics.getAscent() / 2);
			g.drawString(lengthText, (x0 + x1 - metrics.stringWidth(lengthText)) / 2, yBase + metrics.getAscent());
			final int xSide = x1 + 6;
			final int yTop = axis.project(0.0);
			final int yBottom = axis.project(width);
			g.drawLine(xSide, yTop, xSide, yBottom);
			g.drawString(Millimeter.formatWithDigits(width, 0, 3), xSide + 4, (yTop + yBottom + metrics.getAscent()) / 2);
			if (titles != null && titles[i] != null) {
				g.drawString(titles[i], (x0 + x1 - metrics.stringWidth(titles[i])) / 2, yTop - 6);
			}
		}
	}
}
