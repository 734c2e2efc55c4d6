package pressure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import render.PolygonCell;

/**
 * A 2 by 2 grid of unit cells. The pressure is a plane a*x + b*y + c whose resultant must sit at
 * the target point.
 */
class PressureSolverTest {

	private static ArrayList grid() {
		ArrayList cells = new ArrayList();
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				// bounds as (minX, top, maxX, bottom)
				cells.add(new PolygonCell(i, j + 1, i + 1, j, cells.size(), null));
			}
		}
		return cells;
	}

	/** Off the centre but inside the middle third: 4(a + c) = 1 and 4a/3 + 1 = 1.2. */
	@Test
	void offCentreLoadTiltsThePressurePlane() {
		PressureSolver solver = new PressureSolver(0, 0, 1.2, 1.0, grid());
		assertArrayEquals(new double[] { 0.15, 0, 0.1 }, solver.getCoefficients(), 1e-9);
		assertEquals(0.4, solver.centroid[0], 1e-9);
	}

	/**
	 * Near the edge the plane would pull, so the cells past the zero line drop out. What is left is
	 * a triangular wedge from x0 to 2 whose centroid 2/3 of the way along lies at 1.8: x0 = 1.4.
	 */
	@Test
	void loadNearTheEdgeLiftsTheFarSide() {
		PressureSolver solver = new PressureSolver(0, 0, 1.8, 1.0, grid());
		double[] plane = solver.getCoefficients();
		assertEquals(1.4, -plane[2] / plane[0], 1e-3);
		assertEquals(0, plane[1], 1e-6);
		assertEquals(1 / 0.36, plane[0], 1e-2);
	}
	/**
	 * A crust circle of radius 1 about the target (0.8, 1) is cut by the grid's left edge, so the
	 * region's own centroid lies right of the target and the plane must lean to the left. The
	 * plane that puts the resultant on the target is checked against moments summed over a fine
	 * raster of the cut disc.
	 */
	@Test
	void circleCutByTheGridTiltsTowardTheTarget() {
		PressureSolver solver = new PressureSolver(0, 1, 0.8, 1.0, grid());
		double[][] moments = new double[3][3];
		int n = 1000;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				double x = (i + 0.5) * 2.0 / n, y = (j + 0.5) * 2.0 / n, dA = 4.0 / n / n;
				if ((x - 0.8) * (x - 0.8) + (y - 1) * (y - 1) < 1) {
					double[] basis = { x, y, 1 };
					for (int r = 0; r < 3; r++) {
						for (int c = 0; c < 3; c++) {
							moments[r][c] += basis[(r + 2) % 3] * basis[c] * dA;
						}
					}
				}
			}
		}
		double[] expected = app.license.AppUtils.solveLinearSystem(moments, new double[] { 1, 0.8, 1.0 });
		assertArrayEquals(expected, solver.getCoefficients(), 2e-3);
	}
}
