/*
 * Checks Polynomial.extremes on a cubic and EquationSystem.solve on one regular and one singular
 * system of three equations.
 */
package app.numeric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PolynomialTest {

	/** x^3 - 3x has its turning points at the roots of 3x^2 - 3, x = -1 and x = 1. */
	@Test
	void extremesSitAtTheRootsOfTheDerivative() {
		Polynomial cubic = new Polynomial(0, 0, 3);
		// On -1.5..1.5 the ends give -1.125 and 1.125, while x = -1 gives 2 and x = 1 gives -2, so
		// the range comes from the turning points.
		double[] values = { 0, -3, 0, 1 };
		double[] range = cubic.extremes(-1.5, 1.5, values);
		assertEquals(-2.0, range[0], 1e-9);
		assertEquals(2.0, range[1], 1e-9);
	}

	@Test
	void equationSystemSolvesAndReportsSingularSystems() {
		EquationSystem system = new EquationSystem(3);
		system.addEquation(new double[] { 0, 2, 1 }, 7);
		system.addEquation(new double[] { 1, 1, 1 }, 6);
		system.addEquation(new double[] { 2, 0, 3 }, 11);
		// Checked by hand: 0+4+3 = 7, 1+2+3 = 6, 2+0+9 = 11.
		assertArrayEquals(new double[] { 1, 2, 3 }, system.solve(), 1e-12);

		EquationSystem singular = new EquationSystem(3);
		singular.addEquation(new double[] { 1, 2, 3 }, 1);
		// This row is twice the first, so the system has no unique solution and solve must return
		// null.
		singular.addEquation(new double[] { 2, 4, 6 }, 2);
		singular.addEquation(new double[] { 0, 1, 1 }, 3);
		singular.saveSystem();
		assertNull(singular.solve());
	}
}
