/*
 * Basis function ½(cosh(sx)·sin(sx) + sinh(sx)·cos(sx)); it is 0 at x = 0 and its derivative is s
 * times CoshCosFunction.
 */
package app.vellano;

import app.numeric.UnivariateFunction;

public final class CoshSinFunction
implements UnivariateFunction {

    private double scale;

    public CoshSinFunction(double s) {
        super();
        scale = s;
    }

    @Override
    public final double evaluate(double x) {
        double ar = x * scale;
        return 0.5 * (Math.cosh(ar) * Math.sin(ar)
                      + Math.sinh(ar) * Math.cos(ar));
    }

}
