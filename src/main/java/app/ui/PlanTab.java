/*
 * Plan page for the 2D drawings that, unlike the other tabs, fills itself with the framed header,
 * the detail panel and an EmptyLayout panel kept as userData, so switchView returns this panel.
 */
package app.ui;

import javax.swing.JPanel;

import ui3.PageLayoutPanel;

final class PlanTab extends PageLayoutPanel
{
	PlanTab(PalletDrawingsPanel frame)
	{
		PrintPanel.fillFramedPanel(true, frame.pallet, "2D Drawings", this);
		
		add(frame.pallet.getPalletDesign().createDetailPanel(10, false));

		EmptyLayout layout = new EmptyLayout(12, frame.pallet);
		userData = layout;

		add(layout.panel());
		flags = 13;
	}

	@Override
	public final JPanel switchView(boolean toPaging) { return this; }
}
