/*
 * Basis function ¼(cosh(sx)·sin(sx) - sinh(sx)·cos(sx)); it is 0 at x = 0 and its derivative is s
 * times SinhSinFunction.
 */
package app.vellano;

import app.numeric.UnivariateFunction;

public final class MixedFunction
implements UnivariateFunction {

    private double scale;

    public MixedFunction(double s) {
        super();
        scale = s;
    }

    @Override
    public final double evaluate(double x) {
        double ar = x * scale;
        return 0.25 * (Math.cosh(ar)*Math.sin(ar)
                       - Math.sinh(ar)*Math.cos(ar));
    }

}
