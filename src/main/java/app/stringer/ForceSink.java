package app.stringer;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;

/**
 * The Lumber step, the first input of every pallet: the lumber condition (new, combo,
 * remanufactured, repaired) and the lumber of the design, on the design's own controls, whose
 * listener applies each change. A block pallet uses the design's block lumber list.
 */
public final class ForceSink extends PalletStep {

	public ForceSink(PalletDesigner host) {
		super(host, -1, 2, 0, "Lumber");
		content.add(Box.createVerticalGlue());
		JPanel condition = new JPanel();
		condition.setBackground(Color.WHITE);
		for (JCheckBox box : pallet.checkBoxes) condition.add(box);
		content.add(SpecificationPanels.centeredRow(condition));
		content.add(Box.createVerticalGlue());
		JComboBox lumber = pallet.isBlockMode() ? pallet.altCombo : pallet.lumberCombo;
		JPanel row = new JPanel();
		row.setBackground(Color.WHITE);
		row.add(new JLabel("Pallet Lumber: "));
		row.add(lumber);
		content.add(SpecificationPanels.centeredRow(row));
		content.add(Box.createVerticalGlue());
	}

	@Override
	final JPanel next() {
		return openInput(host, 1);
	}

	@Override
	final JPanel back() {
		return styleStep(host);
	}
}
