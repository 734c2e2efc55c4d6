/*
 * Diagram page for the 2D drawings: a bordered panel holding the design detail header and a
 * ChartPanel built from the pallet design, kept as userData; switchView returns that panel for
 * either mode.
 */
package app.ui;

import javax.swing.JPanel;

import app.chart.ChartPanel;
import ui3.PageLayoutPanel;

final class DiagramTab extends PageLayoutPanel
{
	private JPanel panel;

	DiagramTab(PalletDrawingsPanel frame)
	{
		panel = PrintPanel.createBorderedPanel(true, frame.pallet, "2D Drawings");

		panel.add(frame.pallet.getPalletDesign().createDetailPanel(10, false));

		ChartPanel chart = new ChartPanel(frame.analysis);
		panel.add(chart);

		userData = chart;
		flags = 16;
	}

	@Override
	public final JPanel switchView(boolean toPaging)
	{
		return panel;
	}
}
