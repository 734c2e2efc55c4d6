package app.pallet3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rules of the pallet design panel that the design screens rest on: the rail spans, the stringer
 * and perimeter lengths, the outline limits and the layer offsets the segments are built from.
 */
class PalletDesignPanelTest {

	private static final double EPS = 1e-9;

	private PalletDesignPanel panel;

	@BeforeEach
	void createPanel() {
		BoardSettings.getUpperLimitBox().setSelected(false);
		panel = new PalletDesignPanel(null);
	}

	@Test
	void defaultRailSpansRunFromEdgeToEdge() {
		// Top rails end at 48, the default length; the mid rails give boards at 0-5, 17.5-22.5, 35-40.
		assertArrayEquals(new double[] {0.0, 7.5, 22.125, 25.875, 40.5, 48.0}, panel.getTopRailSpan(), EPS);
		assertArrayEquals(new double[] {0.0, 5.0, 17.5, 22.5, 35.0, 40.0}, panel.getBottomRailSpanAlt(), EPS);
	}

	@Test
	void stringerLengthsKeepValuesOnlyWhileTheCountMatches() {
		double[] defaults = panel.getStringerLengths();
		assertEquals(3, defaults.length);
		panel.setStringerLengths(new double[] {4.0, 4.5, 4.0});
		assertArrayEquals(new double[] {4.0, 4.5, 4.0}, panel.getStringerLengths(), EPS);
		panel.setStringerLengths(new double[] {4.0, 4.0});
		assertArrayEquals(defaults, panel.getStringerLengths(), EPS);
	}

	@Test
	void perimeterBoardsOffTheirDefaultSpanFallBackToTheDefaults() {
		panel.getPerimeterLengths();
		panel.setPerimeterLengths(new double[] {100.0, 120.0, 140.0});
		double[] centres = panel.getPerimeterLengths();
		// The defaults are the mid rail layout for even arrangements and the top rail layout otherwise.
		boolean mid = Arrays.equals(centres, panel.getBottomRailDimensions2());
		assertTrue(mid || Arrays.equals(centres, panel.getBottomRailDimensions()));
		double[] widths = mid ? panel.getMidRailDimensions() : panel.getTopRailDimensions();
		assertArrayEquals(widths, panel.getStringerLengths(), EPS);
	}

	@Test
	void outlineLimitsAreOnlyBuiltForALimitedUpperSide() {
		assertNull(panel.getLimits(true));
		assertNull(panel.getLimits(false));
	}

	@Test
	void reversibleBlockLayersAreStackedSymmetricallyAroundTheCentre() {
		double deck = panel.getDeckThicknessField().getValue();
		double stringer = panel.getStringerThicknessField().getValue();
		double block = panel.getBlockHeightField().getValue();
		assertArrayEquals(new double[] {deck, stringer, block, stringer, deck}, panel.getBlockSizes(6), EPS);
		double half = deck + stringer + 0.5 * block;
		double[] offsets = panel.centeredOffsets(6);
		assertEquals(6, offsets.length);
		assertArrayEquals(new double[] {half, half - deck, half - deck - stringer, -(half - deck - stringer),
			-(half - deck), -half}, offsets, EPS);
	}
}
