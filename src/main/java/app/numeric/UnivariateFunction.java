/*
 * Declares one method mapping a double input to a double.
 */
package app.numeric;

public interface
UnivariateFunction
{
	public double
	evaluate( double input );
}
