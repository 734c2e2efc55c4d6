/*
 * Bottom-view page for the 2D drawings: a bordered panel with the design's detail header above a
 * ViewChart drawn from below, which is kept as userData. switchView returns that same panel
 * whichever mode is asked for.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

import app.chart.ViewChart;
import ui3.PageLayoutPanel;

final class BottomViewTab extends PageLayoutPanel
{
	private JPanel panel;

	BottomViewTab(PalletDrawingsPanel frame)
	{
		panel = PrintPanel.createBorderedPanel(true, frame.pallet, "2D Drawings");

		panel.add(frame.pallet.getPalletDesign().createDetailPanel(10, false));

		// Chart expands to fill vertical space
		ViewChart chart = new ViewChart(false, false, "Bottom View", 0, frame.pallet);
		userData = chart;

		JPanel container = chart.createPanel();
		JPanel expand = new JPanel(new BorderLayout());
		expand.setBackground(Color.WHITE);
		expand.add(container, BorderLayout.CENTER);
		
		panel.add(expand);
		flags = 14;
	}

	@Override
	public final JPanel switchView(boolean toPaging)
	{
		// toPaging is ignored.
		return panel;
	}
}
