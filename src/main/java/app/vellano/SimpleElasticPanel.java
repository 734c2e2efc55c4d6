package app.vellano;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import app.geometry.AnalysisSettings;

/**
 * The "Simple Elastic Pressure" view of the Tools menu: the elastic pressure panel (MainPanel of
 * this package) for the stringer sections, drawn with the current stringer height.
 */
public final class SimpleElasticPanel extends JPanel {

	public SimpleElasticPanel(	final AnalysisSettings		settings,
								final app.design.MainPanel	owner,
								final SectionModel[]		cases) {
		super(new BorderLayout());
		this.add(new MainPanel(settings.getStringerThickness(), owner::refresh, cases), BorderLayout.CENTER);
	}
}
