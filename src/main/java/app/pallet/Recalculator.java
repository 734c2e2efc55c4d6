package app.pallet;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.geometry.ComponentBoards;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import format2.Millimeter;

/**
 * "Reduce Butted Board Length": the amount by which the butted perimeter boards of a block pallet
 * (styles 0 and 1, whose side boards butt against the end boards) are cut shorter than the landing
 * they cover. The cut list reads it through instance.getThickness(); the session stores
 * marginField under id 65000.
 */
@SuppressWarnings("serial")
public final class Recalculator extends JPanel implements ActionListener {

	public static final Millimeter marginField = new Millimeter(0.0, 12.0, true, "Reduce butted board length by: ", 0.0);
	/** The settings panel that the cut list reads; the latest one opened from the menu. */
	public static Recalculator instance = new Recalculator(false);

	private static Term titleTerm = Term.create("Reduce Butted Board Length",
			"Title of the window that sets how much shorter butted perimeter boards are cut.");
	private static Term noteTerm = Term.create("Applies to the perimeter boards of block pallets whose boards butt at the corners.",
			"Explanation in the window that reduces the length of butted boards.");

	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	private JDialog dialog = null;
	private double previousValue;

	public Recalculator() {
		this(true);
	}

	private Recalculator(boolean show) {
		super(new BorderLayout());
		previousValue = marginField.getValue();
		if (show) {
			add(new JLabel(noteTerm.getLabel()), BorderLayout.NORTH);
			add(marginField, BorderLayout.CENTER);
			Box buttons = Box.createHorizontalBox();
			buttons.add(Box.createHorizontalGlue());
			buttons.add(okButton);
			buttons.add(cancelButton);
			buttons.add(Box.createHorizontalGlue());
			add(buttons, BorderLayout.SOUTH);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			Window focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
			dialog = new JDialog(focused instanceof Frame ? (Frame) focused : JOptionPane.getRootFrame(),
					titleTerm.getLabel(), false);
			dialog.setContentPane(this);
			dialog.pack();
			dialog.setLocationRelativeTo(focused);
			dialog.setVisible(true);
			instance = this;
		}
	}

	/** The reduction of the butted boards' length, in inches. */
	public final double getThickness() {
		return marginField.getValue();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Text out of range is refused by the field itself, which then shows the old value.
			marginField.commitEdit();
			previousValue = marginField.getValue();
			dialog.dispose();
		}
		else if (e.getSource() == cancelButton) {
			marginField.resetValue(previousValue);
			dialog.dispose();
		}
	}

	/** A new session: no reduction, and an open window is closed. */
	public static void reset() {
		marginField.resetValue(0.0);
		if (instance.dialog != null) {
			instance.dialog.dispose();
		}
		instance.previousValue = 0.0;
	}

	/**
	 * Runs after the pallet style changed: only block pallets of styles 0 and 1 have butted
	 * perimeter boards, so any other pallet keeps no reduction.
	 */
	public static void recalculate() {
		PalletDesignPanel pallet = ComponentBoards.currentPanel;
		boolean butted = pallet != null && pallet.isBlockMode() && pallet.getArrangementIndex() <= 1;
		if (!butted) {
			marginField.resetValue(0.0);
		}
	}
}
