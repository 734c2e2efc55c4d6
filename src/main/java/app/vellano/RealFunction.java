package app.vellano;

/**
 * A real function of one variable, together with its first derivative.
 */
public interface RealFunction
{
    public abstract double value(double p);

    public abstract double derivative(double p);
}
