package app.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import format2.Millimeter;
import geom.FontFactory;
import geom.Sizes;

/**
 * The 2D drawing of a stringer pallet: the side view (a stringer with its notches and the
 * deckboards across it, in section) above the front view (the deckboards with the stringers
 * under them, in section), each dimensioned. The upper band is the side view and height() gives
 * where it ends in the last drawing.
 */
final class EmptyLayout
{
	private static final Color WOOD = new Color(222, 184, 135);
	private static final Color STRINGER = new Color(205, 170, 125);

	private final int fontSize;
	private int splitY = 317;

	/**
	 * The drawing reads the stringers and deckboards of the design the pallet holds, as
	 * AnalysisSettings and ComponentBoards keep them.
	 */
	EmptyLayout(int fontSize, PalletDesigner pallet)
	{
		this.fontSize = fontSize;
	}

	/**
	 * A white panel that paints both views over its whole size.
	 */
	final JPanel panel()
	{
		JPanel panel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				paintViews((Graphics2D) g, getWidth(), getHeight());
			}
		};
		panel.setBackground(Color.WHITE);
		Dimension size = Sizes.dimension(600, 600);
		panel.setPreferredSize(size);
		return panel;
	}

	/**
	 * Paints both views over the whole image on a white background.
	 */
	final void draw(BufferedImage image)
	{
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		paintViews(g, image.getWidth(), image.getHeight());
		g.dispose();
	}

	/** The bottom of the side view in the last drawing, 317 before the first. */
	final int height()
	{
		return splitY;
	}

	private void paintViews(Graphics2D g, int width, int height)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(FontFactory.create("Dialog", Font.PLAIN, fontSize));
		splitY = height / 2;
		drawSideView(g, 0, 0, width, splitY);
		g.setColor(Color.BLACK);
		g.drawLine(0, splitY, width, splitY);
		drawFrontView(g, 0, splitY, width, height - splitY);
	}

	/**
	 * Maps model units into a band: the model origin is the band's lower left corner of the drawing
	 * area, y grows upwards.
	 */
	private static final class Frame
	{
		final double scale, x0, y0;

		Frame(int left, int top, int width, int height, double modelWidth, double modelHeight, int textHeight)
		{
			// Room for a title line above and a dimension line below.
			int margin = 2 * textHeight;
			double sx = (width - 2.0 * margin) / Math.max(modelWidth, 1e-9);
			double sy = (height - 3.0 * margin) / Math.max(modelHeight, 1e-9);
			scale = Math.max(0.0, Math.min(sx, sy));
			x0 = left + 0.5 * (width - scale * modelWidth);
			y0 = top + 1.5 * margin + scale * modelHeight;
		}

		Rectangle2D.Double box(double x, double y, double w, double h)
		{
			return new Rectangle2D.Double(x0 + scale * x, y0 - scale * (y + h), scale * w, scale * h);
		}
	}

	private static void fill(Graphics2D g, Rectangle2D.Double r, Color color)
	{
		g.setColor(color);
		g.fill(r);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(1f));
		g.draw(r);
	}

	private static void title(Graphics2D g, String text, int left, int top, int width)
	{
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(Color.BLACK);
		g.drawString(text, left + (width - metrics.stringWidth(text)) / 2, top + metrics.getHeight());
	}

	/**
	 * A dimension line under the drawing from x1 to x2 (pixels) with the value centred below.
	 */
	private static void dimension(Graphics2D g, double x1, double x2, double y, double value)
	{
		FontMetrics metrics = g.getFontMetrics();
		int baseY = (int) Math.round(y) + metrics.getHeight() / 2;
		g.setColor(Color.BLACK);
		g.drawLine((int) Math.round(x1), baseY, (int) Math.round(x2), baseY);
		g.drawLine((int) Math.round(x1), baseY - 4, (int) Math.round(x1), baseY + 4);
		g.drawLine((int) Math.round(x2), baseY - 4, (int) Math.round(x2), baseY + 4);
		String text = Millimeter.formatLength(value);
		g.drawString(text, (int) Math.round(0.5 * (x1 + x2)) - metrics.stringWidth(text) / 2, baseY + metrics.getHeight());
	}

	private static double thicknessOf(ComponentBoards.BoardGroup boards)
	{
		double thickness = 0.0;
		for (int item = 0; item < boards.size(); item++)
			thickness = Math.max(thickness, boards.get(item).getThicknessValue());
		return thickness;
	}

	/**
	 * The stringer along the pallet's length, its notches cut from the bottom at a quarter and
	 * three quarters of the length, with the top and bottom deckboards in section.
	 */
	private void drawSideView(Graphics2D g, int left, int top, int width, int height)
	{
		double length = AnalysisSettings.getLength();
		double stringerHeight = AnalysisSettings.getHeight();
		double topThickness = thicknessOf(ComponentBoards.topBoards);
		double bottomThickness = thicknessOf(ComponentBoards.bottomBoards);
		double total = bottomThickness + stringerHeight + topThickness;
		Frame frame = new Frame(left, top, width, height, length, total, g.getFontMetrics().getHeight());

		title(g, "Side View", left, top, width);
		fill(g, frame.box(0.0, bottomThickness, length, stringerHeight), STRINGER);
		if (AnalysisSettings.isPartial4Way()) {
			double notchLength = AnalysisSettings.quanenorLength();
			double depth = Math.min(AnalysisSettings.depth(), stringerHeight);
			for (int item = 1; item <= 3; item += 2) {
				double centre = 0.25 * item * length;
				Rectangle2D.Double notch = frame.box(centre - 0.5 * notchLength, bottomThickness, notchLength, depth);
				g.setColor(Color.WHITE);
				g.fill(notch);
				g.setColor(Color.BLACK);
				g.drawLine((int) notch.x, (int) notch.y, (int) notch.x, (int) (notch.y + notch.height));
				g.drawLine((int) notch.x, (int) notch.y, (int) (notch.x + notch.width), (int) notch.y);
				g.drawLine((int) (notch.x + notch.width), (int) notch.y, (int) (notch.x + notch.width), (int) (notch.y + notch.height));
			}
		}
		for (int item = 0; item < ComponentBoards.topBoards.size(); item++) {
			ComponentBoards board = ComponentBoards.topBoards.get(item);
			fill(g, frame.box(board.getStart(), bottomThickness + stringerHeight, board.getWidth(), board.getThicknessValue()), WOOD);
		}
		for (int item = 0; item < ComponentBoards.bottomBoards.size(); item++) {
			ComponentBoards board = ComponentBoards.bottomBoards.get(item);
			fill(g, frame.box(board.getStart(), bottomThickness - board.getThicknessValue(), board.getWidth(), board.getThicknessValue()), WOOD);
		}
		dimension(g, frame.x0, frame.x0 + frame.scale * length, frame.y0, length);
	}

	/**
	 * The pallet from its end: the stringers in section between the top deckboard and the bottom
	 * deckboard, which run the pallet's width.
	 */
	private void drawFrontView(Graphics2D g, int left, int top, int width, int height)
	{
		double palletWidth = AnalysisSettings.getTotalWidth();
		double stringerHeight = AnalysisSettings.getHeight();
		double topThickness = thicknessOf(ComponentBoards.topBoards);
		double bottomThickness = thicknessOf(ComponentBoards.bottomBoards);
		double total = bottomThickness + stringerHeight + topThickness;
		Frame frame = new Frame(left, top, width, height, palletWidth, total, g.getFontMetrics().getHeight());

		title(g, "Front View", left, top, width);
		if (0.0 < topThickness)
			fill(g, frame.box(0.0, bottomThickness + stringerHeight, palletWidth, topThickness), WOOD);
		if (0.0 < bottomThickness)
			fill(g, frame.box(0.0, 0.0, palletWidth, bottomThickness), WOOD);
		for (int item = 0; item < AnalysisSettings.stringers.size(); item++) {
			AnalysisSettings stringer = AnalysisSettings.stringers.get(item);
			fill(g, frame.box(stringer.getStart(), bottomThickness, stringer.getWidth(), stringerHeight), STRINGER);
		}
		dimension(g, frame.x0, frame.x0 + frame.scale * palletWidth, frame.y0, palletWidth);
	}
}
