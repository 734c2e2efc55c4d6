package app.treatment;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import app.geometry.ComponentBoards;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;

/**
 * "Drop Treatment Code": asks whether the ISPM 15 treatment code (HT or MB) of a pallet is to be
 * dropped, and on yes sets both of its lumber treatment choices back to "No Treatment". A null
 * pallet means the pallet being designed now.
 */
public final class TreatmentDialog {

	private static Term titleTerm = Term.create("Drop Treatment Code", "Title of the window that removes the treatment code of the pallet.");
	private static Term questionTerm = Term.create("Drop the treatment code of this pallet?",
			"Question before the heat treatment or fumigation code is removed from the pallet.");
	private static Term noneTerm = Term.create("This pallet has no treatment code.",
			"Message when the pallet has no treatment code to drop.");

	/** The answer of the last dialog: JOptionPane.YES_OPTION when the code was dropped. */
	final int answer;

	public TreatmentDialog(Frame owner, PalletDesignPanel pallet) {
		if (pallet == null) {
			pallet = ComponentBoards.currentPanel;
		}
		String code = pallet == null ? "" : pallet.selectedName();
		if (code.length() == 0) {
			JOptionPane.showMessageDialog(owner, noneTerm.getLabel(), titleTerm.getLabel(), JOptionPane.INFORMATION_MESSAGE);
			answer = JOptionPane.NO_OPTION;
			return;
		}
		answer = JOptionPane.showConfirmDialog(owner, questionTerm.getLabel() + " (" + code + ")",
				titleTerm.getLabel(), JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			drop(pallet.lumberCombo);
			drop(pallet.altCombo);
		}
	}

	private static void drop(JComboBox combo) {
		if (0 < combo.getSelectedIndex()) {
			combo.setSelectedIndex(0);
		}
	}

	/** The frame the dialog belongs to: the active one, else Swing's shared root frame. */
	public static Frame getOwner() {
		Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		while (active != null && !(active instanceof Frame)) {
			active = active.getOwner();
		}
		return active != null ? (Frame) active : JOptionPane.getRootFrame();
	}
}
