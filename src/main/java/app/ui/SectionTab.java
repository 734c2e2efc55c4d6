/*
 * Section page for the 2D drawings: a bordered panel with the design detail header above a
 * DrawingChart of the given type, kept as userData.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

import app.chart.DrawingChart;
import ui3.PageLayoutPanel;

final class SectionTab extends PageLayoutPanel
{
	private JPanel panel;

	SectionTab(PalletDrawingsPanel frame, int type)
	{
		panel = PrintPanel.createBorderedPanel(true, frame.pallet, "2D Drawings");

		panel.add(frame.pallet.getPalletDesign().createDetailPanel(10, false));

		// Chart expands to fill vertical space
		DrawingChart chart = new DrawingChart(type, frame.pallet);
		userData = chart;
		// Unlike the fixed values in the other tabs, flags carries the drawing type passed in.
		flags = type;

		JPanel expand = new JPanel(new BorderLayout());
		expand.setBackground(Color.WHITE);
		expand.add(chart, BorderLayout.CENTER);
		
		panel.add(expand);
	}

	@Override
	public final JPanel switchView(boolean toPaging)
	{
		// toPaging is ignored; the same panel comes back.
		return panel;
	}
}
