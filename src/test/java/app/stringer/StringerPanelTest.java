package app.stringer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;

/** The stringer screen: a count chosen on it reaches the design's stringers. */
class StringerPanelTest {

	@Test
	void aNewStringerCountReachesTheModel() {
		PalletDesigner designer = new PalletDesigner(null);
		StringerPanel panel = new StringerPanel(designer);
		int count = AnalysisSettings.getStringerCount() == 4 ? 5 : 4;
		// Selecting fires the box's listeners, the screen among them.
		AnalysisSettings.countBox.setSelectedItem(Integer.valueOf(count));
		assertEquals(count, AnalysisSettings.getStringerCount());
		assertEquals(count, panel.stringerViews.length);
		assertEquals(12, designer.getCurrentPanelIndex());
	}
}
