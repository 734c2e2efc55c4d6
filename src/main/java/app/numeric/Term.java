/*
 * Base for terms evaluated against an outside coefficient array; its defaults return zero, add
 * nothing and give no extremes, and accumulateDifference adds one term's row minus another's.
 */
package app.numeric;

public class
Term
{
	public Term()
	{
	}

	public double
	valueAt( double value, double[] coefficients )
	{
		return 0.0;
	}

	public void
	accumulate( double value, double coefficient, double[] coefficients )
	{
	}

	public double[]
	extremes( double lowX, double maxX, double[] values )
	{
		return null;
	}

	public static void
	accumulateDifference( Term left, Term right, double value, double[] coefficients )
	{
		left.accumulate( value, 1.0, coefficients );
		right.accumulate( value, -1.0, coefficients );
	}
}
