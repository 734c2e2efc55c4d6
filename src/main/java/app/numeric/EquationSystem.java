/*
 * Fills a square system row by row, with currentRow and rowsFilled tracking progress; if solving
 * yields null, AppUtils.checkIndependence gets the matrix last copied by saveSystem, which is null
 * until saveSystem runs.
 */
package app.numeric;

import app.license.AppUtils;

/**
 * Collects equations row by row and solves them with AppUtils.solveLinearSystem.
 */
public final class
EquationSystem
{
	private int unknowns = 3;
	private double[][] coefficientMatrix = new double[3][3];
	private double[] rhs = new double[3];

	private int rowsFilled = 0;
	private double[] currentRow = null;

	private double[] solution = null;
	private double[][] savedMatrix = null;
	private double[] savedRhs = null;

	public
	EquationSystem( int unknowns )
	{
		this.unknowns = unknowns;
		coefficientMatrix = new double[unknowns][unknowns];
		rhs = new double[unknowns];
		currentRow = coefficientMatrix[0];
	}

	public final void
	addEquation( double[] coefficients, double value )
	{
		System.arraycopy( coefficients, 0, currentRow, 0, unknowns );

		// The post-increment stores value beside the row just copied, and currentRow moves on only
		// while an unused row remains, so with 3 unknowns the third call leaves it on row 2.
		rhs[rowsFilled++] = value;

		if ( rowsFilled < coefficientMatrix.length ) {

			currentRow = coefficientMatrix[rowsFilled];
		}
	}

	public final void
	saveSystem()
	{
		int n = rhs.length;
		savedMatrix = new double[n][n];
		savedRhs = new double[n];

		for ( int i = 0; i < n; i++ ) {

			savedRhs[i] = rhs[i];

			for ( int j = 0; j < n; j++ ) {

				savedMatrix[i][j] = coefficientMatrix[i][j];
			}
		}
	}

	public final double[]
	solve()
	{
		// A shortfall is only reported and the solve still runs, with unfilled rows left at zero.
		if ( rowsFilled < coefficientMatrix.length ) {

			System.out.println( "" + ( coefficientMatrix.length - rowsFilled ) + " Too few equations" );
		}

		solution = AppUtils.solveLinearSystem( coefficientMatrix, rhs );

		if ( solution == null ) {

			AppUtils.checkIndependence( savedMatrix, rhs );
		}

		return solution;
	}
}
