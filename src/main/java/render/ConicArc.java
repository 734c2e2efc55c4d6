package render;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Abstract base class for the conic edges that bound a polygon cell.
 **/
public abstract class ConicArc {
    /**
     * If set, the moments of this edge are subtracted instead of
     * added when they are summed up.
     **/
    public boolean reversed = false;
    /**
     * Starts at Double.MAX_VALUE so the first evaluated value replaces it.
     */
    protected double minimum = Double.MAX_VALUE;
    /**
     * Holds the largest value seen, followed by its x and y.
     */
    private double[] maxPoint = new double[3];
    protected PolygonCell owner = null;
    /**
     * First moments and area of the region bounded by this edge.
     */
    protected double momentX, momentY, area;
    /**
     * Second moments, summed with the same sign rule as the first moments.
     */
    protected double inertiaXX, inertiaXY, inertiaYY;
    /**
     * The y range of this edge and the x bounds at its ends.
     **/
    protected double minY; 
    protected double xAtMinY, xBoundAtMinY;
    protected double maxY, xAtMaxY, xBoundAtMaxY; 
    protected double offsetY, scaleY;
    protected double offsetX, scaleX; 
    public static double interceptT, slopeU;
    private static double baseY, invSlope, 
        quadCoeffA, quadCoeffB, quadCoeffC;
    private static boolean initialized = false;

    public final double getMinimum() {
        return minimum;
    }
    public final double getMaxValue() {
        return maxPoint[0];
    }
    /**
     * Copies this edge's maximum and its point into pt when pt holds a smaller value.
     */
    public final void updateIfLarger(double[] pt) {
        if (pt[0] < maxPoint[0])
            System.arraycopy(maxPoint, 0, pt, 0, 3);
    }
    /**
     * The layout of sum is x moment, y moment, then area.
     */
    public final void addMoment(double[] sum) {
        if (reversed) {
            sum[0] -= momentX; sum[1] -= momentY;
            sum[2] -= area;
        } else {
            sum[0] += momentX; sum[1] += momentY;
            sum[2] += area;
        }
    }
    /**
     * The layout of sum is xx moment, xy moment, then x moment.
     */
    public final void addInertiaX(double[] sum) {
        if (reversed) {
            sum[0] -= inertiaXX;
            sum[1] -= inertiaXY;
            sum[2] -= momentX;
        } else {
            sum[0] += inertiaXX; 
            sum[1] += inertiaXY; 
            sum[2] += momentX;
        }
    }
    /**
     * The layout of sum is xy moment, yy moment, then y moment.
     */
    public final void addInertiaY(double[] sum) {
        if (reversed) {
            sum[0] -= inertiaXY;
            sum[1] -= inertiaYY;
            sum[2] -= momentY;
        } else {
            sum[0] += inertiaXY; sum[1] += inertiaYY; sum[2] += momentY;
        }
    }
    /**
     * Passes the weighted moment of this edge to the owner cell,
     * records the optimal value as the owner's sample unless it exceeds
     * the current maximum by more than 1e-07, and returns the area.
     **/
    public final double updateMaximum(double[] optimal, double[] coeffs) {
        double alpha = coeffs[0]*momentX + coeffs[1]*momentY + coeffs[2]*area;
        owner.accumulate(alpha, area, momentX, momentY);
        // Stores optimal[0] unless it is at least 1e-07 above the current maximum. owner.sample
        // then refers to this same array, so later changes to maxPoint show through it.
        if (-1e-07 < maxPoint[0] - optimal[0]) {
            maxPoint[0] = optimal[0];
            owner.sample = maxPoint;
        }
        return area;
    }  // end updateMaximum



    /**
     * Sets the minimum and maxPoint fields from this edge for the
     * linear function with the components in coeffs, and returns true
     * if the minimum is clearly negative.
     **/
    public abstract boolean containsPoint(double[] coeffs);
    

    public abstract void splitAtMinY(double y, ArrayList pieces);
    public abstract void splitAtMaxY(double y, ArrayList pieces);
    
    public abstract void splitAtLeftX(double x, ArrayList pieces);
    public abstract void splitAtRightX(double x, ArrayList pieces);

    public abstract void collectLeftEdges(ArrayList pieces);
    public abstract void collectRightEdges(ArrayList pieces);

    // Narrows the interval of directions seen from (x, y) by this edge
    public abstract double[] intervalAt(double x, double y, double[] interval);

    /**
     * An empty array means no directions have been seen yet, and a null result means they span
     * more than a half turn. Angles are atan2 values, and interval[0] > interval[1] marks an
     * interval that wraps past pi. A non-empty array passed in is narrowed in place and returned.
     */
    protected static double[] intersectInterval
        (double end1, double end2, double[] interval) {
        if (interval.length == 0) {
            // The counterclockwise sweep from end1 to end2 must be at most pi, otherwise the
            // result is null.
            if ((end1 < end2 && Math.PI < end2 - end1) ||
                (end2 < end1 && end1 - end2 < Math.PI)){
                interval = null;
            } else {
                interval = new double[2];
                interval[0] = end1;
                interval[1] = end2;
            }
        } else {
            if (end1 < end2) {
                if (interval[0] < interval[1]) {
                    if (Math.PI <= end1 - interval[1]) 
                        interval[0] = end1;
                    else if (Math.PI <= interval[0] - end2) 
                        interval[1] = end2;
                    else {
                        interval[0] = Math.min(end1, interval[0]);
                        interval[1] = Math.max(end2, interval[1]);
                        if (Math.PI < interval[1] - interval[0]) 
                            interval = null;
                    }
                } else {
                    if (Math.PI <= interval[0] - end2) 
                        interval[1] = end2;
                    else if (Math.PI <= end1 - interval[1]) 
                        interval[0] = end1;
                    else interval = null;
                }
            } else {
                if (interval[0] < interval[1]) { 
                    if (Math.PI <= end1 - interval[1]) 
                        interval[0] = end1;
                    else if (Math.PI <= interval[0] - end2) 
                        interval[1] = end2;
                    else interval = null;
                } else {
                    interval[0] = Math.min(end1, interval[0]);
                    interval[1] = Math.max(end2, interval[1]);
                    if (interval[0] - interval[1] < Math.PI) interval = null;
                }
            }
        } 
        return interval;
    } // end intersectInterval


    public final void checkNaN() {
        // Printed indices follow this order, from 0 for area through 5 for inertiaYY.
        double[] components = {area, momentX, momentY, 
                               inertiaXX, inertiaXY, inertiaYY};
        for (int i = 0; i < components.length; i++) {
            if (Double.isNaN(components[i])) 
                print(i + " NAN");
        }
    } // end checkNaN



    /*********************************************************************
     * Static methods
     *********************************************************************/
    public static void solveCoefficients(double[] coeffs) {
        // Rewrites the line coeffs[0]*x + coeffs[1]*y + coeffs[2] = 0 both as y = slopeU*x + interceptT
        // and as x = baseY + invSlope*y. It requires coeffs[1] != 0, and invSlope is only finite
        // when coeffs[0] != 0. The results are statics shared by every arc, so this must run with
        // the current coefficients before linearY, solveQuadratic, solveLeftX or solveRightX.
        ConicArc.slopeU = -coeffs[0]/coeffs[1];
        ConicArc.interceptT = -coeffs[2]/coeffs[1];
        ConicArc.invSlope = 1/ConicArc.slopeU;
        ConicArc.baseY = -ConicArc.invSlope*ConicArc.interceptT;
        // These are the coefficients of (x - cX)^2 + (y - cY)^2 after substituting x = baseY +
        // invSlope*y; solveQuadratic adds the center terms.
        ConicArc.quadCoeffA = ConicArc.invSlope*ConicArc.invSlope + 1;
        ConicArc.quadCoeffB = 2*ConicArc.invSlope*ConicArc.baseY;
        ConicArc.quadCoeffC = ConicArc.baseY*ConicArc.baseY;
    } // end solveCoefficients


    /**
     * Returns the y values where the line meets the circle, ascending because quadCoeffA > 0. It
     * returns one root on tangency and null when the line misses. Example: x = y (invSlope 1,
     * baseY 0) against center (0, 0) with rSq 2 gives a 2, b 0, c -2 and disc 16, so the roots are
     * -1 and 1.
     */
    public static double[] solveQuadratic(double cX, double cY, double rSq) {
        double a = ConicArc.quadCoeffA;
        double b = ConicArc.quadCoeffB - 2*(ConicArc.invSlope*cX + cY);
        double c = ConicArc.quadCoeffC - 2*ConicArc.baseY*cX + cX*cX 
            + cY*cY - rSq;
        double disc = b*b - 4*a*c;
        double[] roots = null;
        if (disc == 0) {  // disc == 0
            roots = new double[1];
            roots[0] = -0.5*b/a;
        } else if (0 < disc) {  // two roots
            roots = new double[2];
            roots[0] = -0.5*b/a;
            double sqrt = 0.5*Math.sqrt(disc)/a;
            roots[1] = roots[0] + sqrt;
            roots[0] -= sqrt;
        } // end if we have two intersections
        return roots;
    } // end solveQuadratic


    public static double safeSqrtDiff(double big, double little) {
        double sqrt = 0;
        // A difference below zero by at most 1e-12 counts as zero instead of reaching Math.sqrt.
        if (!(big < little) || 1e-12 < little-big)
            sqrt = Math.sqrt(big - little);
        return sqrt;
    }
    public static double clampUnit(double value) {
        // Only overshoots under 1e-12 are snapped to plus or minus one, which keeps Math.asin from
        // returning NaN on rounding error. Larger values pass through unchanged.
        if (1 < value) {
            if (value < 1.000000000001) value = 1;  
        } else if (value < -1) {
            if (-1.000000000001 < value) value = -1;  
        }
        return value;
    }
    protected abstract void print(String str);
    public final void printArea() { 
        System.out.println("  area " + area + " at (" + 
                           (momentX/area) + ", " + (momentY/area) + ")");
    }



    /** 
     * Updates the minimum and maxPoint fields to include the point
     * specified in both x y with the specified coefficients.
     **/
    protected final void updateMinAt(double x, double y, double[] coeffs) {
        double value = coeffs[0]*x + coeffs[1]*y + coeffs[2];
        // A value that sets a new minimum is not compared with the maximum, so setMaxAt must start
        // each pass to seed both from one point.
        if (value < minimum) { minimum = value; }
        else if (maxPoint[0] < value) {
            maxPoint[0] = value;
            maxPoint[1] = x;
            maxPoint[2] = y;
        }
    } // end updateMinAt


    /** Sets the minimum and maxPoint fields to include the point
     * specified in both x y with the specified coefficients.
     **/
    protected final void setMaxAt(double x, double y, double[] coeffs) {
        minimum = maxPoint[0] = coeffs[0]*x + coeffs[1]*y + coeffs[2];
        maxPoint[1] = x;  maxPoint[2] = y; 
    } // end setMaxAt
    protected final double toNormalizedY(double y) {
        return (y - offsetY)/scaleY;
    }// end toNormalizedY
    protected final double fromNormalizedY(double y) {
        return offsetY + scaleY*y;
    }// end fromNormalizedY
    protected final double toNormalizedX(double x) {
        return (x - offsetX)/scaleX;
    }// end toNormalizedX

    static double[] paddedInterval
        (double zeroSet, double start, double end) {
        double[] interval = new double[2];
        interval[0] = start;  interval[1] = end;
        // Spans narrower than 0.01 are widened to exactly 0.01 around their midpoint; for example,
        // 1 to 1.004 becomes 0.997 to 1.007.
        if (end < start + 0.01) {
            double avg = 0.5*(start+end);
            interval[0] = avg - 0.005;
            interval[1] = avg + 0.005;
        }
        return interval;
    } // end paddedInterval




    protected final double fromNormalizedX(double x) {
        return offsetX + scaleX*x;
    }

    /**
     * Returns the y where the line meets the edge through xAtMinY and xAtMaxY
     **/
    protected final double solveLeftX() {
        // Solves baseY + invSlope*y = offsetY + scaleY*y, where offsetY and scaleY map y to x
        // along that edge. A line parallel to the edge divides by zero.
        return (offsetY - baseY)/(invSlope - scaleY);
    }// end solveLeftX

    /**
     * Returns the y where the line meets the edge through xBoundAtMinY and xBoundAtMaxY
     **/
    protected final double solveRightX() {
        // This is the same solution as solveLeftX, with the edge given by offsetX and scaleX.
        return (offsetX - baseY)/(invSlope - scaleX);
    }// end solveRightX


    /**
     * Returns the position on the line at the given coordinate
     **/
    public static double linearY(double x) {
        // Maps a y value to the x on the line set by solveCoefficients. Callers pass a y here.
        return baseY + invSlope*x;
    } // linearY

    double[][] getVertices() { return null; }

    void drawArc(double xOffset, double yOffset, double pixPerMeter, 
                 Graphics2D g2D) {
    } // end drawArc

    static void addPoint(double x, double y, ArrayList pts) {
        pts.add(new double[] {x, y});
    } // end addPoint

    static void drawPolygon(double xOffset, double yOffset, ArrayList pts, 
                            double pixPerMeter, Graphics2D g2D) {
        if (2 < pts.size()) {
            Iterator ptIt = pts.iterator();
            ArrayList intPts = new ArrayList();
            double[] pt = (double[]) ptIt.next();
            // Screen y grows downward, so the pixel row is taken from yOffset minus y.
            int[] firstPt = new int[] {(int) Math.round(pixPerMeter*(pt[0]-xOffset)),
                                       (int) Math.round(pixPerMeter*(yOffset-pt[1]))};
            int[] intPt = firstPt;
            while (ptIt.hasNext()) {
                pt = (double[]) ptIt.next();
                int[] nextPt = new int[] 
                    {(int) Math.round(pixPerMeter*(pt[0] - xOffset)), 
                     (int) Math.round(pixPerMeter*(yOffset - pt[1]))};
                // Consecutive points that round to the same pixel are dropped. The first point is
                // only appended at the end, to close the outline.
                if (intPt[0] != nextPt[0] || intPt[1] != nextPt[1]) {
                    intPts.add(nextPt);
                    intPt = nextPt;
                }
            } // end while there's more points
            // close the boundary
            if (intPt[0] != firstPt[0] || intPt[1] != firstPt[1])
                intPts.add(firstPt);
            // If fewer than three distinct pixels remain after merging, nothing is drawn.
            if (2 < intPts.size()) {
                int[] xPts = new int[intPts.size()];
                int[] yPts = new int[intPts.size()];
                for (int i = 0; i < xPts.length; i++) {
                    intPt = (int[]) intPts.get(i);
                    xPts[i] = intPt[0];
                    yPts[i] = intPt[1];
                } // end for each point
                g2D.fillPolygon(xPts, yPts, xPts.length);
            } // end if these points form a polygon
        } // end if point list 
    } // end drawPolygon


} // end ConicArc
