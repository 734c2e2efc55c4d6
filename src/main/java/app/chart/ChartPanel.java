package app.chart;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import app.geometry.ComponentBoards;
import app.pallet3.PalletDesignPanel;

/**
 * The top and bottom decks of a design side by side.
 */
public final class ChartPanel extends JPanel {

	private final DeckDrawing drawing;

	public ChartPanel(final PalletDesignPanel analysis) {
		this(false, analysis);
	}

	/**
	 * @param print true when the chart is drawn into an image for print
	 * @param analysis the design whose deck boards are drawn
	 */
	public ChartPanel(final boolean print, final PalletDesignPanel analysis) {
		super(new BorderLayout());
		ComponentBoards.prepare();
		ComponentBoards.computeLayout();
		drawing = new DeckDrawing(analysis.getWidthValue(false), analysis.getLengthValue(false),
				new boolean[] { true, false }, new String[] { "Top", "Bottom" });
		add(drawing.getPanel(), BorderLayout.CENTER);
	}

	/** Paints the chart over the whole image on a white background. */
	public final void drawImage(final BufferedImage image) {
		ViewChart.paintInto(drawing.getPanel(), true, image);
	}
}
