package app.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

class AnalysisSettingsTest {

	/** The block views' rail marks stand on the pallet's centre line, whatever height shift a stringer view left. */
	@Test
	void markersStandOnThePalletNotAtTheOriginShift() {
		AnalysisSettings.shiftOrigin(-24.0);
		final Matcher m = Segment2Test.vertices(gl ->
			AnalysisSettings.drawMarkers(true, new double[] { -20.0, 20.0 }, -2.09375, 1.40625, false, gl));
		AnalysisSettings.shiftOrigin(0.0);
		int count = 0;
		for (; m.find(); count++) assertEquals(0.0, Double.parseDouble(m.group(3)), 1e-9);
		assertEquals(4, count);
	}
}
