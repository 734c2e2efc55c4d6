package app.stringer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import format2.Millimeter;

/**
 * The first pallet design step (panel code 11, the Dimensions tab): the pallet's length and width
 * and its type, a stringer pallet or a block pallet. The type buttons are the design's own, so a
 * click sets the design's mode through the design; Next then opens the style step of that type.
 * Done hands the choice back to the main window, which continues a unit load design with its load.
 */
public final class PalletScreen extends PalletStep implements ActionListener {

	private final JButton doneButton = new JButton("Done");

	public PalletScreen(PalletDesigner host) {
		super(host, 11, 0, -1, "Pallet Dimensions and Type");

		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(pallet.lengthField));
		content.add(SpecificationPanels.centeredRow(pallet.widthField));
		content.add(Box.createVerticalGlue());

		JPanel types = new JPanel();
		types.setBackground(Color.WHITE);
		types.add(new JLabel("Stringer Pallet"));
		types.add(pallet.resetButton);
		types.add(new JLabel("   Block Pallet"));
		types.add(pallet.getBlockButton());
		pallet.resetButton.addActionListener(this);
		pallet.getBlockButton().addActionListener(this);
		content.add(types);
		content.add(Box.createVerticalGlue());

		doneButton.addActionListener(this);
		content.add(SpecificationPanels.centeredRow(doneButton));
		content.add(Box.createVerticalGlue());
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == doneButton) {
			MainPanel main = mainWindow();
			if (main != null) main.finishLayoutSelection();
			return;
		}
		if (!javax.swing.SwingUtilities.isDescendingFrom(pallet.resetButton, content)) {
			// This screen has been left and another one shows the shared buttons now.
			pallet.resetButton.removeActionListener(this);
			pallet.getBlockButton().removeActionListener(this);
			return;
		}
		if (source == pallet.resetButton) {
			// The size typed above is the stringer pallet's too: its fields take it as if typed
			// there, the width first, since the length's commit resizes the boards to both.
			takeSize(pallet.getWidthInput(false), pallet.widthField);
			takeSize(pallet.getLengthInput(false), pallet.lengthField);
		}
		// The shared buttons lose this listener so that a later screen showing them does not lead
		// here. Swing tells the design after this listener, so the style step opens once the
		// design has applied the type.
		pallet.resetButton.removeActionListener(this);
		pallet.getBlockButton().removeActionListener(this);
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				open(next());
			}
		});
	}

	private static void takeSize(Millimeter field, Millimeter typed) {
		field.setValue(typed.getValue());
		field.notifyValidators();
	}

	@Override
	final JPanel next() {
		return styleStep(host);
	}

	@Override
	final JPanel back() {
		return null;
	}
}
