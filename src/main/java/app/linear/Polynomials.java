package app.linear;

/**
 * Dense linear systems for the polynomial and pressure fits: Gaussian elimination with partial
 * pivoting, and a check that names the first row that depends on the rows before it.
 */
public final class
Polynomials
{
	private
	Polynomials()
	{
	}

	/**
	 * Solves matrix * x = rhs for a square matrix. The arguments are left unchanged. Returns null
	 * when a column has no nonzero pivot left, that is when the system is singular.
	 */
	public static double[]
	solveLinearSystem( double[][] matrix, double[] rhs )
	{
		int n = rhs.length;
		double[][] a = new double[n][];
		double[] b = rhs.clone();

		for ( int i = 0; i < n; i++ ) {

			a[i] = new double[n];
			System.arraycopy( matrix[i], 0, a[i], 0, n );
		}

		for ( int column = 0; column < n; column++ ) {

			int pivotRow = column;

			for ( int row = column + 1; row < n; row++ ) {

				if ( Math.abs( a[pivotRow][column] ) < Math.abs( a[row][column] ) ) {

					pivotRow = row;
				}
			}

			if ( a[pivotRow][column] == 0.0 ) {

				return null;
			}

			double[] line = a[pivotRow];
			a[pivotRow] = a[column];
			a[column] = line;

			double value = b[pivotRow];
			b[pivotRow] = b[column];
			b[column] = value;

			for ( int row = column + 1; row < n; row++ ) {

				double factor = a[row][column] / a[column][column];

				if ( factor != 0.0 ) {

					for ( int k = column; k < n; k++ ) {

						a[row][k] -= factor * a[column][k];
					}

					b[row] -= factor * b[column];
				}
			}
		}

		double[] solution = new double[n];

		for ( int row = n - 1; row >= 0; row-- ) {

			double sum = b[row];

			for ( int k = row + 1; k < n; k++ ) {

				sum -= a[row][k] * solution[k];
			}

			solution[row] = sum / a[row][row];
		}

		return solution;
	}

	/**
	 * Reports on the console whether the rows of the system are linearly independent. Each row is
	 * reduced against the earlier ones (Gram-Schmidt); the first row with nothing left is named and
	 * the whole system is printed.
	 */
	public static void
	checkIndependence( double[][] matrix, double[] rhs )
	{
		int n = matrix.length;
		double[][] basis = new double[n][];
		int dependent = -1;

		for ( int i = 0; i < n && dependent < 0; i++ ) {

			double[] row = matrix[i].clone();

			for ( int j = 0; j < i; j++ ) {

				double projection = 0.0;

				for ( int k = 0; k < row.length; k++ ) {

					projection += row[k] * basis[j][k];
				}

				for ( int k = 0; k < row.length; k++ ) {

					row[k] -= projection * basis[j][k];
				}
			}

			double length = 0.0;

			for ( int k = 0; k < row.length; k++ ) {

				length += row[k] * row[k];
			}

			length = Math.sqrt( length );

			if ( length == 0.0 ) {

				dependent = i;
			}
			else {

				for ( int k = 0; k < row.length; k++ ) {

					row[k] /= length;
				}

				basis[i] = row;
			}
		}

		if ( dependent < 0 ) {

			System.out.println( "All rows are independent." );
		}
		else {

			System.out.println( " row " + dependent + " is a linear sum" );

			for ( int i = 0; i < n; i++ ) {

				String line = "";

				for ( int k = 0; k < matrix[i].length; k++ ) {

					line += " " + matrix[i][k];
				}

				System.out.println( line + " = " + rhs[i] );
			}
		}
	}
}
