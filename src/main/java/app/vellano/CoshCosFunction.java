/*
 * Basis function cosh(sx)·cos(sx); it is 1 at x = 0 and its derivative is -4s times MixedFunction.
 */
package app.vellano;

import app.numeric.UnivariateFunction;

public final class CoshCosFunction
implements UnivariateFunction {

    private double scale;

    public CoshCosFunction(double s) {
        super();
        scale = s;
    }

    @Override
    public final double evaluate(double x) {
        double ar = x * scale;
        return Math.cosh(ar) * Math.cos(ar);
    }

}
