package app.vellano;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import app.design.MainPanel;
import app.geometry.AnalysisSettings;
import app.lanbelor.CorrugatedBoxPanel;

/**
 * The "Walled Elastic Pressure" view of the Tools menu: the walled elastic pressure panel
 * (LoadPanel) for the stringer sections, starting from the caliper of the designed box's wall and
 * the current stringer height.
 */
public final class WalledElasticPanel extends JPanel {

	public WalledElasticPanel(	final CorrugatedBoxPanel	wall,
								final AnalysisSettings		settings,
								final MainPanel				owner,
								final SectionModel[]		cases) {
		super(new BorderLayout());
		this.add(new LoadPanel(	wall.wallThickness(),
								settings.getStringerThickness(), owner, cases), BorderLayout.CENTER);
	}
}
