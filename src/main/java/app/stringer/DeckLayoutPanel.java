package app.stringer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import app.pallet3.BoardSettings;
import format2.Refreshable;
import quanenor.QuanenorLayout;

/**
 * The deck steps of a block pallet: group 8 its top deck, style 4 or 5 its bottom deck. It shows
 * the deck thickness, and lays out the chosen number of deckboards of the chosen width evenly over
 * the pallet length (style 5's bottom deck over its width); the deckboard solver chooses the number
 * from a largest gap instead.
 */
public final class DeckLayoutPanel extends PalletStep implements ActionListener, Refreshable {

	private static final Integer[] counts = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

	private final int group;
	private final JComboBox<Integer> countBox = new JComboBox<Integer>(counts);
	private final JButton layoutButton = new JButton("Lay Out Deckboards");
	private final JButton solverButton = new JButton("Deckboard Solver");

	public DeckLayoutPanel(int group, PalletDesigner host) {
		super(host, -1, 2, group == 8 ? 5 : 8, group == 8 ? "Top Deckboards" : "Bottom Deckboards");
		this.group = group;
		QuanenorLayout deck = deckOf(group);
		if (1 < deck.getPieceCount()) countBox.setSelectedItem(Integer.valueOf(Math.min(15, deck.getPieceCount())));
		if (0 < deck.getPieceCount()) SolverPanel.boardWidth.resetValue(deck.getWidthOf(0));
		layoutButton.addActionListener(this);
		solverButton.addActionListener(this);
		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(group == 8 ? pallet.getDeckThicknessField() : pallet.getDeckThicknessAltField()));
		content.add(SpecificationPanels.centeredRow(SolverPanel.boardWidth));
		JPanel row = new JPanel();
		row.setBackground(Color.WHITE);
		row.add(new JLabel("Number of deckboards: "));
		row.add(countBox);
		content.add(SpecificationPanels.centeredRow(row));
		content.add(SpecificationPanels.centeredRow(layoutButton));
		content.add(SpecificationPanels.centeredRow(solverButton));
		content.add(Box.createVerticalGlue());
	}

	/** The deck group of the top deck (8) or the bottom deck (the inner boards the pallet is built from). */
	static QuanenorLayout deckOf(int group) {
		return group == 8 ? BoardSettings.deckGroup : BoardSettings.innerSpans;
	}

	/** Shown again after a change of units, the step's own fields show them. */
	@Override
	public final void refresh() {
		SolverPanel.boardWidth.refresh();
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == solverButton) {
			open(new SolverPanel(8, host));
			return;
		}
		if (source != layoutButton) return;
		double length = group == 5 ? pallet.getWidthValue(true) : SolverPanel.deckLength(pallet);
		double width = SolverPanel.boardWidth.getValue();
		String issue = SolverPanel.validate(length, width, 0.0);
		int n = ((Integer) countBox.getSelectedItem()).intValue();
		if (issue == null && length < n * width) issue = n + " deckboards of this width do not fit on the deck.";
		if (issue != null) {
			JOptionPane.showMessageDialog(null, issue);
			return;
		}
		SolverPanel.layEven(deckOf(group), length, width, n);
		pallet.refreshView();
		pallet.refreshLeftPanel();
	}

	@Override
	final JPanel next() {
		return openInput(host, group == 8 ? 6 : 9);
	}

	@Override
	final JPanel back() {
		return openInput(host, group == 8 ? 4 : 7);
	}
}
