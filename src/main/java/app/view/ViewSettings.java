package app.view;

import app.geometry.AnalysisSettings;

/**
 * Settings the 2D views share.
 */
public final class ViewSettings {

	private ViewSettings() {
	}

	/**
	 * Distance of the pallet's centre line from its edge: half the total width. Segment positions
	 * are measured from the centre line, so adding this gives positions from the edge.
	 */
	public static double width() {
		return 0.5 * AnalysisSettings.getTotalWidth();
	}
}
