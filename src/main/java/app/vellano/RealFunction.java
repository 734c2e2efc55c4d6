/*
 * Declares a real function of one variable, giving its value and derivative at a point.
 */
package app.vellano;

public interface RealFunction
{
    public abstract double valueAt(double p);

    public abstract double derivativeAt(double p);
}
