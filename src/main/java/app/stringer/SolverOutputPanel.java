/*
 * Lists the boards of the deck that the last solver step chose. Each line gives the board's left
 * edge and width, followed by the gap to the next board. Next leads to the analysis step and Back
 * to the setup step.
 */
package app.stringer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import format2.Millimeter;
import quanenor.QuanenorLayout;

/**
 * The solver's output (panel code 26): the deckboards laid out on the deck, each with its
 * position and width, and the gap that follows it.
 */
public final class SolverOutputPanel extends PalletStep {

	public SolverOutputPanel(PalletDesigner host) {
		// The label index is 5 for a block pallet's deck (type 8), otherwise 2.
		super(host, 26, 2, SolverPanel.deckType == 8 ? 5 : 2, "Deckboard Solver Output");
		QuanenorLayout deck = SolverPanel.deckOf(SolverPanel.deckType);
		int n = deck.getPieceCount();
		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(new JLabel(n + " deckboards")));
		for (int i = 0; i < n; i++) {
			String line = "Board " + (i + 1) + ": at " + Millimeter.formatLength(deck.getLeftEdgeOf(i))
				+ ", width " + Millimeter.formatLength(deck.getWidthOf(i));
			// The gap is the next left edge minus this right edge, so the last board has none. For
			// example, 10.75 − 5.5 gives 5.25.
			if (i + 1 < n) line += ", gap " + Millimeter.formatLength(deck.getLeftEdgeOf(i + 1) - deck.getRightEdgeOf(i));
			content.add(SpecificationPanels.centeredRow(new JLabel(line)));
		}
		content.add(Box.createVerticalGlue());
	}

	@Override
	final JPanel next() {
		return new SolverAnalysisPanel(host);
	}

	@Override
	final JPanel back() {
		return new SolverSetupPanel(host);
	}
}
