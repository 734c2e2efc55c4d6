package app.chart;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import app.design.PalletDesigner;

/**
 * The top or bottom view of a pallet's deck boards, for the screen or for print.
 */
public final class ViewChart {

	private final DeckDrawing drawing;

	/**
	 * @param print true when the chart is drawn into an image for print
	 * @param top true for the top view, false for the bottom view
	 * @param title title drawn above the view
	 * @param kind view kind (0 the plain view)
	 * @param pallet the design drawn
	 */
	public ViewChart(final boolean print, final boolean top, final String title, final int kind,
			final PalletDesigner pallet) {
		drawing = new DeckDrawing(pallet.getWidthDimensionCopy(), pallet.getLengthDimensionCopy(),
				new boolean[] { top }, new String[] { title });
	}

	public final JPanel createPanel() {
		return drawing.getPanel();
	}

	/** Paints the view over the whole image; a white background first when asked. */
	public final void draw(final boolean clear, final BufferedImage image) {
		paintInto(drawing.getPanel(), clear, image);
	}

	static void paintInto(final JPanel panel, final boolean clear, final BufferedImage image) {
		final Graphics2D g = image.createGraphics();
		if (clear) {
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		}
		panel.setSize(image.getWidth(), image.getHeight());
		panel.paint(g);
		g.dispose();
	}
}
