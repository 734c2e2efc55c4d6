/*
 * Evaluates a curve on one span as a weighted sum of four cosh/sinh-by-cos/sin basis functions,
 * with a 4x4 matrix mapping four coefficients from a shared value vector onto them. solve stores
 * that vector and builds the tracer, so it must run before collect, locate, the result getters or
 * the one-argument valueAt. scaled returns derivative models that share the basis functions and
 * stored vector but carry a new matrix.
 */
package app.vellano;

import java.util.ArrayList;

import app.numeric.Term;
import app.numeric.UnivariateFunction;

public final class BeamModel
extends Term {

    /**
     * Order matters: functions 1, 2 and 3 differentiate to length times functions 0, 1 and 2, and
     * function 0 to -4·length times function 3; scaled relies on this chain.
     */
    private UnivariateFunction [] functions;

    private double [][] matrix;

    private double length;

    /**
     * Index of this model's first of four coefficients in the value vector.
     */
    private int offset = 0;

    /**
     * After solve, entries 0 and 2 hold the tracer's upper bounds and entries 1 and 3 its lower
     * bounds.
     */
    private double [] coefficients = new double [ 4 ];

    private double [] state = null;

    private ZeroCrossingTracer solver = null;

    public BeamModel(int o, double l) {
        super();
        offset = o;
        length = l;
        functions = new UnivariateFunction [ 4 ];
        int i;

        functions[0] = new CoshCosFunction(length);
        functions[1] = new CoshSinFunction(length);
        functions[2] = new SinhSinFunction(length);
        functions[3] = new MixedFunction(length);
        matrix = new double[4][4];
        for (i = 0;  i < 4;  ++i) { matrix[i][i] = 1.0; }
    }

    private BeamModel(int o, double l,
                      UnivariateFunction [] f, double [][] m) {
        super();
        offset = o;
        length = l;
        functions = f;
        matrix = m;
    }

    /**
     * Returns factor times the x-derivative model: new row i-1 is factor·length times row i, and
     * row 3 is -4·factor·length times row 0.
     */
    public final BeamModel scaled(double factor) {
        int i;
        double [][] result = new double [matrix.length][matrix.length];
        double fac = factor * length;
        double [] row, scaled;

        for (i = 1;  i < matrix.length;  ++i) {
            row = matrix[i];
            scaled = result[i-1];
            for (int j = 0;  j < row.length;  ++j) {
                scaled[j] = fac * row[j];
            }
        }
        row = matrix[0];
        scaled = result[3];
        fac = -4.0 * fac;
        for (int j = 0;  j < row.length;  ++j) {
            scaled[j] = fac * row[j];
        }
        BeamModel resultModel = new BeamModel(offset,
                                              length,
                                              functions,
                                              result);
        // The copy shares the stored vector, so its one-argument valueAt works once this model is
        // solved.
        resultModel.state = state;
        return resultModel;
    }

    public final double solve(double start, double end, double [] layout) {
        state = layout;
        solver = new ZeroCrossingTracer(start, end, 0.01, this);
        solver.fillLowerBounds(1, 3, coefficients);
        solver.fillUpperBounds(0, 2, coefficients);
        // Entry 0 negated when below zero, else 0: -2.5 gives 2.5, 1.0 gives 0.
        return -Math.min(0.0, coefficients[0]);
    }

    public final void collect(Segment seg, ArrayList collector) {
        // solver stays null until solve runs, so this call throws NullPointerException before
        // then.
        solver.collectPath(seg, collector);
    }

    public final Segment locate(Segment seg) {
        return solver.solveSegment(seg);
    }

    public final double getResultA() { return coefficients[1]; }
    public final double getResultB() { return coefficients[3]; }

    public final double valueAt(double x) {
        return valueAt(x, state);
    }

    @Override
    public final double valueAt(double x, double [] values) {
        double result = 0.0;
        for (int i = 0;  i < functions.length;  ++i) {
            double sum = 0.0;
            double [] current = matrix[i];
            for (int j = 0;  j < current.length;  ++j) {
                sum = sum + current[j] * values[offset+j];
            }
            result += sum * functions[i].evaluate(x);
        }
        return result;
    }

    @Override
    public final double [] extremes(double start,
                           double end,
                           double [] link) {
        double [] result = new double [4];
        // Solves only on first use; later calls ignore start, end and link and reread the existing
        // tracer.
        if (solver == null) {
            solve(start, end, link);
        }
        solver.fillUpperBounds(0, 2, result);
        solver.fillLowerBounds(1, 3, result);
        return result;
    }

    @Override
    public final void accumulate(double x, double mult, double [] target) {
        for (int i = 0;  i < matrix.length;  ++i) {
            double val = functions[i].evaluate(x);
            for (int j = 0;  j < matrix.length;  ++j) {
                target[offset+j] += mult * matrix[i][j] * val;
            }
        }
    }

}
