package app.chart;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import app.design.PalletDesigner;

/**
 * A drawing of a block pallet's deck: type 8 is the top deck, any other type the bottom deck in
 * that arrangement.
 */
public final class DrawingChart extends JPanel {

	public static final int TOP_TYPE = 8;

	private final DeckDrawing drawing;

	public DrawingChart(final int type, final PalletDesigner pallet) {
		this(false, type, pallet);
	}

	/**
	 * @param print true when the chart is drawn into an image for print
	 * @param type 8 for the top deck, else the bottom deck
	 * @param pallet the design drawn
	 */
	public DrawingChart(final boolean print, final int type, final PalletDesigner pallet) {
		super(new BorderLayout());
		drawing = new DeckDrawing(pallet.getWidthDimensionCopy(), pallet.getLengthDimensionCopy(),
				new boolean[] { type == TOP_TYPE }, null);
		add(drawing.getPanel(), BorderLayout.CENTER);
	}

	/** Paints the drawing over the whole image on a white background. */
	public final void draw(final BufferedImage image) {
		ViewChart.paintInto(drawing.getPanel(), true, image);
	}
}
