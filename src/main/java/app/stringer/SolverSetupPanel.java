package app.stringer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import format2.Millimeter;

/**
 * The solver's inputs (panel code 25): the deckboard width and the largest gap allowed, for the
 * deck chosen on the solver type step, over the pallet length. Next runs the solver on the deck
 * and shows its output; values the solver refuses are reported and Next stays here.
 */
public final class SolverSetupPanel extends PalletStep {

	public SolverSetupPanel(PalletDesigner host) {
		super(host, 25, 2, SolverPanel.deckType == 8 ? 5 : 2, "Deckboard Solver Setup");
		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(new JLabel("Deck length: "
			+ Millimeter.formatLength(SolverPanel.deckLength(pallet)))));
		content.add(SpecificationPanels.centeredRow(SolverPanel.boardWidth));
		content.add(SpecificationPanels.centeredRow(SolverPanel.maxGap));
		content.add(Box.createVerticalGlue());
	}

	@Override
	final JPanel next() {
		String issue = SolverPanel.solve(SolverPanel.deckOf(SolverPanel.deckType), SolverPanel.deckLength(pallet),
			SolverPanel.boardWidth.getValue(), SolverPanel.maxGap.getValue());
		if (issue != null) {
			JOptionPane.showMessageDialog(null, issue);
			return null;
		}
		pallet.refreshView();
		pallet.refreshLeftPanel();
		return new SolverOutputPanel(host);
	}

	@Override
	final JPanel back() {
		return new SolverTypePanel(SolverPanel.deckType, host);
	}
}
