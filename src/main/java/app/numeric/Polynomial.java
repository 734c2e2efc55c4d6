/*
 * Evaluates polynomials whose real coefficients sit in an outside array: each instance keeps a
 * start index into it, the lowest power and a fixed multiplier per power. The public constructor
 * chains derivatives by repeated derivative calls. extremes walks that chain downward, bisecting
 * each derivative between the points found one order higher, then compares the polynomial's values
 * at the final points. accumulate writes the same terms into a row instead of summing them.
 */
package app.numeric;

import java.util.Arrays;

public final class
Polynomial extends Term
{
	private double[] coefficients;

	private int offset;
	private int power;
	private Polynomial[] derivatives;

	public
	Polynomial( int offset, int power, int degree )
	{
		this.offset = offset;
		this.power = power;
		// For example offset 0, power 0, degree 2 gives multipliers [1, 1, 1], meaning v[0] +
		// v[1]·x + v[2]·x².
		coefficients = new double[degree + 1 - power];

		Arrays.fill( coefficients, 1.0 );

		derivatives = new Polynomial[degree + 1];
		derivatives[0] = this;

		for ( int n = 1; n <= degree; n++ ) {

			derivatives[n] = derivatives[ n - 1 ].derivative( 1.0 );
		}
	}

	private
	Polynomial( int offset, int power, double[] coefficients )	
	{
		this.offset = offset;
		this.power = power;
		this.coefficients = coefficients;
	}

	@Override
	public final String
	toString()
	{
		String result = "" + offset + " ^ " + power;

		for ( int i = 0; i < coefficients.length; i++ ) {
		
			result += " " + coefficients[i];
		}

		return result;
	}

	@Override
	public final double[]
	extremes( double lowX, double maxX, double[] values )
	{
		double[] result = new double[2];

		if ( derivatives.length != 0 ) {
			
			double[] findings = {

				lowX, maxX 
			};

			// refine the candidate points with the sign changes of each derivative, from higher to lower order
			for ( int k = derivatives.length - 2; k > 0; k-- ) {

				Polynomial derivative = derivatives[k];

				double[] previous = findings;
				// Each of the previous.length - 1 intervals can add at most two roots, plus the
				// first and last point, so 2 × previous.length slots are enough.
				findings = new double[ 2 * findings.length];

				double startX = previous[0];
				double startY = derivative.valueAt( startX, values );

				findings[0] = startX;

				int valuesFound = 1;

				// startX moves only when a root is found, so a stretch without one is joined to
				// the next interval.
				for ( int i = 1; i < previous.length; i++ ) {
	
					double endX = previous[i];
					double endY = derivative.valueAt( endX, values );

					if ( derivative.bisectInto( startX, startY, endX, endY, values, valuesFound, findings )) {
		
						++valuesFound;
						startX = endX;
						startY = endY;
					}
					else {
						// With no sign change across the whole interval, each half is tried in
						// turn, which can find two roots whose sign changes cancel out.
						double midX = 0.5 * ( startX + endX );
						double midY = derivative.valueAt( midX, values );

						if ( derivative.bisectInto( startX, startY, midX, midY, values, valuesFound, findings )) {

							++valuesFound;

							startX = midX;
							startY = midY;
						}

						if ( derivative.bisectInto( midX, midY, endX, endY, values, valuesFound, findings )) {

							++valuesFound;
							startX = endX;
							startY = endY;
						}
					}
				}

				double lastX = previous[ previous.length - 1 ];

				if ( findings[ valuesFound-1 ] != lastX ) {

					findings[valuesFound++] = lastX;
				}
					
				double[] compacted = new double[valuesFound];
				
				System.arraycopy( findings, 0, compacted, 0, valuesFound );

				findings = compacted;
			}

			// calculate the extremes of the polynomial at the findings

			double startX = findings[0];
			// Findings now hold the range ends and the roots of the first derivative, where the
			// extremes on the range lie; for degree 1 the loop above never ran, leaving just lowX
			// and maxX.
			result[0] = result[1] = this.valueAt( startX, values );

			for ( int i = 1; i < findings.length; i++ ) {

				double currentX = findings[i];
				double value = this.valueAt( currentX, values );

				if ( value < result[0] ) {

					result[0] = value;
				}
				else if ( result[1] < value ) {

					result[1] = value;
				}
			}
		}
		else {
			result[0] = valueAt( lowX, values ); 
			result[1] = result[0];
		}

		return result;
	}

	// if the values change sign, bisects for the root and stores it at findings[valuesFound]
	private boolean
	bisectInto(

		double startX,
		double startY,
		double endX,
		double endY,
		double[] values,
		int valuesFound,
		double[] findings
	)
	{
		boolean result = false;

		// Only a strict sign change counts: a zero exactly at either end returns false and stores
		// nothing.
		if ( startY < 0.0 && 0.0 < endY ) {

			double midX = 0.5 * ( startX + endX );
			double midY = valueAt( midX, values );

			double lastY = 0.0;

			// Stops once the value is within 1e-11 of zero or repeats between steps, which ends
			// the search when halving no longer changes it.
			while ( 1.0e-11 <= Math.abs( midY ) ) {

				if ( midY == lastY ) {

					break;
				}

				lastY = midY;

				if ( midY < 0.0 ) {

					startX = midX;
					midX = 0.5 * ( startX + endX );
					midY = valueAt( midX, values );
				}
				else if ( 0.0 < midY ) {

					endX = midX;
					midX = 0.5 * ( startX + endX );
					midY = valueAt( midX, values );
				}
			}

			findings[valuesFound] = midX;
			result = true;
		}
		else if ( 0.0 < startY && endY < 0.0 ) {

			double midX = 0.5 * ( startX + endX );
			double midY = valueAt( midX, values );

			double lastY = 0.0;

			while ( 1.0e-11 <= Math.abs( midY ) ) {

				if ( midY == lastY ) {

					break;
				}

				lastY = midY;

				if ( midY < 0.0 ) {

					endX = midX;
					midX = 0.5 * ( startX + endX );
					midY = valueAt( midX, values );
				}
				else if ( 0.0 < midY ) {

					startX = midX;
					midX = 0.5 * ( startX + endX );
					midY = valueAt( midX, values );
				}
			}

			findings[valuesFound] = midX;
			result = true;
		}

		return result;
	}	

	@Override
	public final double
	valueAt( double value, double[] coefficients )
	{
		double result = 0.0;
		double factor = 1.0;

		for ( int i = 0; i < power; i++ ) {

			factor *= value;
		}

		for ( int i = 0; i < this.coefficients.length; i++ ) {

			// The parameter shadows the field: the outside array supplies the real coefficient at
			// offset + i and the field only scales it.
			result += this.coefficients[i] * coefficients[ offset + i ] * factor;

			factor *= value;
		}

		return result;
	}

	public final Polynomial
	derivative( double factor )
	{
		int offset = 0;
		int power = this.power - 1;
		int rise = this.offset;

		double[] scaled = null;

		// A power-0 term drops its constant: the first multiplier is skipped and both start
		// indices rise by one, so [1, 1, 1] at offset 0 becomes [1, 2] at offset 1, power 0.
		if ( power < 0 ) {

			scaled = new double[ this.coefficients.length - 1];

			offset += 1;
			rise += 1;
			power = 0;
		}
		else {

			scaled = new double[ this.coefficients.length];
		}

		for ( int i = 0; i < scaled.length; i++ ) {

			scaled[i] = factor * ( offset + this.power ) * this.coefficients[ offset++ ];
		}

		return new Polynomial( rise, power, scaled );
	}

	@Override
	public final void
	accumulate( double value, double coefficient, double coefficients[] )
	{
		double factor = 1.0;
		
		for ( int i = 0; i < power; i++ ) {

			factor *= value;
		}

		for ( int i = 0; i < this.coefficients.length; i++ ) {

			// The row dotted with the outside array equals coefficient × valueAt at this value.
			coefficients[ offset + i ] += factor * coefficient * this.coefficients[i];

			factor *= value;
		}
	}
}
