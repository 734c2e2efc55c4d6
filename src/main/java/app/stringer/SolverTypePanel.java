package app.stringer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;

/**
 * Chooses the deck the deckboard solver works on (panel code 28 for a block pallet's deck, 31 for
 * a stringer pallet's deck of the type given): the top deck or the bottom deck. Next sets up the
 * solver for that deck.
 */
public final class SolverTypePanel extends PalletStep implements ActionListener {

	private final JRadioButton topButton = new JRadioButton("Top deckboards");
	private final JRadioButton bottomButton = new JRadioButton("Bottom deckboards");
	private int type;
	private final int bottomType;

	public SolverTypePanel(int type, PalletDesigner host) {
		super(host, type == 8 ? 28 : 31, 2, type == 8 ? 5 : 2, "Deckboard Solver");
		this.type = type;
		this.bottomType = type == 11 ? 11 : 10;
		SolverPanel.deckType = type;
		pallet.setPanelType(type);
		ButtonGroup group = new ButtonGroup();
		group.add(topButton);
		group.add(bottomButton);
		topButton.setSelected(type == 8 || type == 9);
		bottomButton.setSelected(!topButton.isSelected());
		// A block pallet's solver works on its one deck.
		bottomButton.setEnabled(type != 8 && !pallet.hasTopDeck());
		topButton.addActionListener(this);
		bottomButton.addActionListener(this);
		topButton.setBackground(Color.WHITE);
		bottomButton.setBackground(Color.WHITE);
		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(topButton));
		content.add(SpecificationPanels.centeredRow(bottomButton));
		content.add(Box.createVerticalGlue());
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (type == 8) return;
		// The bottom deck keeps the special (11) or regular (10) page of the design.
		type = topButton.isSelected() ? 9 : bottomType;
		SolverPanel.deckType = type;
		pallet.setPanelType(type);
	}

	@Override
	final JPanel next() {
		return new SolverSetupPanel(host);
	}

	@Override
	final JPanel back() {
		return new SolverPanel(type, host);
	}
}
