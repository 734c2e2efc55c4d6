/*
 * Declares a bounded objective: evaluation at a point along a direction, bounds, start, scale,
 * current value and reset.
 */
package app.lanbelor;

public interface Minimizer {

   public double evaluate(double[] point, double[] direction);

   public double[] getLowerBounds();

   public double[] getUpperBounds();

   public double[] getStart();

   public double[] getScale();

   public double getValue();

   public void setBounds(double lower, double upper);

   public void reset();
}
