/*
 * Basis function ½·sinh(sx)·sin(sx); it is 0 at x = 0 and its derivative is s times
 * CoshSinFunction.
 */
package app.vellano;

import app.numeric.UnivariateFunction;

public final class SinhSinFunction
implements UnivariateFunction {

    private double scale;

    public SinhSinFunction(double s) {
        super();
        scale = s;
    }

    @Override
    public final double evaluate(double x) {
        double sar = x * scale;
        return 0.5 * Math.sinh(sar) * Math.sin(sar);
    }

}
