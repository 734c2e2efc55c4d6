package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import geom.FontFactory;

/**
 * The alternate pallet suggestions: the section panels that AnalysisWorker built, one per
 * board-size adjustment, in a grid under a title, with the button that leads back to the
 * analysis page below them.
 */
final class ResultPanel extends JPanel
{
	ResultPanel(JPanel[] sectionPanels, JButton returnButton)
	{
		super(new BorderLayout());
		setBackground(Color.WHITE);

		JLabel title = new JLabel("Alternate Pallet Suggestions", JLabel.CENTER);
		title.setFont(FontFactory.create("Dialog", Font.BOLD, 16));
		add(title, BorderLayout.NORTH);

		// Two rows of four: 8 sections give the eight thickness and width changes.
		JPanel grid = new JPanel(new GridLayout(2, (sectionPanels.length + 1) / 2, 8, 8));
		grid.setBackground(Color.WHITE);
		for (int item = 0; item < sectionPanels.length; item++)
			grid.add(sectionPanels[item]);
		add(grid, BorderLayout.CENTER);

		Box buttonRow = Box.createHorizontalBox();
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(returnButton);
		buttonRow.add(Box.createHorizontalGlue());
		add(buttonRow, BorderLayout.SOUTH);
	}
}
