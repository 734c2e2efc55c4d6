/*
 * A panel of six labelled text fields, one per grid row, where a user types the header details.
 * The constructor places each row through addRow, with the label in the first column and the field
 * in the second. The getters read each field's current text when called, so nothing typed is
 * stored anywhere else.
 */
package app.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.pallet2.Term;

/**
 * The company information a user enters for the report headers: who prepared the analysis, its
 * id and date, and the company with its address on two lines. The getters read what is typed.
 */
public final class InfoFields extends JPanel {

	/**
	 * These labels are static, so they are created once and shared by every panel; each pairs the
	 * text shown with a note on its use.
	 */
	private static Term preparedByLabel = Term.create("Prepared By:", "Label for the name of the person preparing a report.");
	private static Term companyLabel = Term.create("Company:", "Label for the company name printed on reports.");
	private static Term analysisIdLabel = Term.create("Analysis ID:", "Label for the identifier of an analysis printed on reports.");
	private static Term addressLabel = Term.create("Address:", "Label for the company address printed on reports.");
	private static Term dateLabel = Term.create("Date:", "Label for the date printed on reports.");

	private JTextField preparedBy = new JTextField(20);
	private JTextField company = new JTextField(20);
	private JTextField analysisId = new JTextField(20);
	private JTextField address = new JTextField(20);
	private JTextField date = new JTextField(20);
	private JTextField addressContinued = new JTextField(20);

	/**
	 * Rows follow display order, not declaration order: preparer, id and date come before the
	 * company and its address.
	 */
	public InfoFields() {
		this.setBackground(Color.WHITE);
		this.setLayout(new GridBagLayout());
		this.addRow(0, preparedByLabel.getLabel(), this.preparedBy);
		this.addRow(1, analysisIdLabel.getLabel(), this.analysisId);
		this.addRow(2, dateLabel.getLabel(), this.date);
		this.addRow(3, companyLabel.getLabel(), this.company);
		this.addRow(4, addressLabel.getLabel(), this.address);
		// The second address line has no label of its own, as in the printed header.
		this.addRow(5, "", this.addressContinued);
	}

	/**
	 * A new constraints object per row keeps settings from one row out of the next. The label sits
	 * at the trailing edge of its cell, and the field takes all spare width (weightx 1.0), so
	 * widening the panel widens only the fields.
	 */
	private void addRow(int row, String label, JTextField field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.LINE_END;
		this.add(new JLabel(label), c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		this.add(field, c);
	}

	/**
	 * Each getter returns an empty string, not null, for a field left blank.
	 */
	public final String getPreparedBy() {
		return this.preparedBy.getText();
	}

	public final String getCompany() {
		return this.company.getText();
	}

	public final String getAnalysisId() {
		return this.analysisId.getText();
	}

	public final String getAddress() {
		return this.address.getText();
	}

	public final String getDate() {
		return this.date.getText();
	}

	public final String getAddressContinued() {
		return this.addressContinued.getText();
	}
}
