package app.stringer;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;

/**
 * The design after the solver (panel code 17): the design's summary and, while the design is not
 * complete enough to analyze, the message telling what is missing.
 */
public final class SolverAnalysisPanel extends PalletStep {

	public SolverAnalysisPanel(PalletDesigner host) {
		super(host, 17, 3, SolverPanel.deckType == 8 ? 5 : 2, "Deckboard Solver Analysis");
		content.add(Box.createVerticalGlue());
		String message = pallet.statusMessage();
		if (message != null && message.length() > 0) {
			for (String line : message.split("\n")) content.add(SpecificationPanels.centeredRow(new JLabel(line)));
		}
		content.add(pallet.createDetailPanel(400, false));
		content.add(Box.createVerticalGlue());
	}

	@Override
	final JPanel next() {
		return new SolverChartPanel(host);
	}

	@Override
	final JPanel back() {
		return new SolverOutputPanel(host);
	}
}
