package app.vellano;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A 40 in deckboard, 5.5 in wide and 0.75 in thick, on 3.5 in stringers at both ends, carries one
 * 100 lb load over its whole length on a foundation of stiffness 8545.
 */
class ShapeSolverTest {

	private static ShapeSolver solve(double moe) {
		SectionModel section = new SectionModel(40, moe, 0.75, 3.5, 33, 3.5, 0, 5.5, 0);
		section.addSegment(0, 0, 40, 100);
		return section.buildSection(false, 8545);
	}

	@Test
	void rigidDeckSpreadsTheLoadEvenly() {
		ShapeSolver shape = solve(1e12);
		double uniform = 100 / (40 * 5.5);
		assertEquals(uniform, shape.getPeakOffset(), 1e-3);
		for (double x = 1; x < 40; x += 3) {
			assertEquals(uniform, shape.derivativeAt(x), 1e-3, "pressure at " + x);
		}
	}

	/** The sag between the stringers is refined by SegmentSolver; the load must still balance. */
	@Test
	void flexibleDeckBalancesTheLoadSymmetrically() {
		ShapeSolver shape = solve(1.5e6);
		double sum = 0;
		int n = 4000;
		for (int i = 0; i < n; i++) {
			sum += shape.derivativeAt((i + 0.5) * 40.0 / n) * 40.0 / n;
		}
		assertEquals(100, sum * 5.5, 0.5);
		for (double x = 1; x < 20; x += 3) {
			assertEquals(shape.valueAt(x), shape.valueAt(40 - x), 1e-9, "deflection at " + x);
		}
	}
}
