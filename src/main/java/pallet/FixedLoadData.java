/*
 * Supplies fixed measurements through the Measurements interface, keeping only the c and w
 * constructor arguments. getStartX returns c, getStartY returns w, getEndX returns 5000.0, getEndY
 * returns 0.0, and getCount returns -1.
 */
package pallet;

import app.pallet3.Measurements;

final class FixedLoadData implements Measurements {
    private double maxValue = 0.0;
    private double capacity = 0.0;
    private double weight = 0.0;
    private double offset = 0.0;
    
    FixedLoadData(AnalysisResult l, double c, double w, double s, double m) {
        this.capacity = c;
        this.weight = w;
        this.maxValue = 5000.0;
        this.offset = 0.0;
    }

    @Override
    public final double getStartX() {
        return capacity;
    }

    @Override
    public final double getStartY() {
        return weight;
    }

    @Override
    public final double getEndX() {
        return maxValue;
    }

    @Override
    public final double getEndY() {
        return offset;
    }
    
    @Override
    public final int getCount() {
        // LoadSection takes the absolute value of this count as its shear capacity, so this object
        // gives a divisor of 1.
        return -1;
    }
}
