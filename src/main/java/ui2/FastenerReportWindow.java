package ui2;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.stringer.Durability;

/**
 * The "Compare Damage Resistance" window of the pallet report: each fastener group of the design
 * with its withdrawal and shear index, and each index against the minimum fastener's (125 lbf
 * withdrawal at 1.25 in penetration; shear has no minimum, so a described shear counts in full).
 * Its Durability Report button presses the report's durability button (which stays on the report)
 * and closes the window.
 */
public final class FastenerReportWindow extends JFrame implements ActionListener {

	private final JButton durabilityButton;
	private final JButton reportButton = new JButton("Durability Report");

	public FastenerReportWindow(PalletDesigner design, JButton durabilityButton, JPanel owner) {
		super("Compare Damage Resistance");
		this.durabilityButton = durabilityButton;
		DurabilityModel[] groups = Durability.getGroups();
		JPanel table = new JPanel(new GridLayout(0, 4, 8, 4));
		table.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		table.add(new JLabel("Fastener group"));
		table.add(new JLabel("Withdrawal index"));
		table.add(new JLabel("Shear index"));
		table.add(new JLabel("Withdrawal vs. minimum"));
		for (DurabilityModel model : groups) {
			if (model == null) continue;
			model.load(design);
			table.add(new JLabel(model.getName()));
			table.add(new JLabel("" + (int) (0.5 + model.withdrawalIndex())));
			table.add(new JLabel("" + (int) (0.5 + model.getShear())));
			table.add(new JLabel(ratio(model.withdrawalIndex(), DurabilityModel.MINIMUM_WITHDRAWAL)));
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(table, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		reportButton.setEnabled(durabilityButton != null);
		reportButton.addActionListener(this);
		buttons.add(reportButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/** A value against a reference, as a percentage. */
	static String ratio(double value, double reference) {
		return (int) Math.round(100.0 * value / reference) + " %";
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == reportButton) {
			dispose();
			durabilityButton.doClick();
		}
	}
}
