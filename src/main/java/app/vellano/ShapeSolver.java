/*
 * Builds a chain of segments cut at plant knots and solves one linear system for all free segment
 * coefficients. It then derives each segment's load, a piecewise offset curve and a peak error.
 * setShape repeatedly refines the free segments into their leaves and keeps whichever segment set
 * scored lowest. valueAt and derivativeAt read the state left by the last evaluate: breakpoints,
 * offsets, coefficient vector and segments.
 */
package app.vellano;

import java.util.ArrayList;
import java.util.Arrays;

import app.license.AppUtils;

public final class ShapeSolver
implements RealFunction {

    private PlotPoint plantIn;
    private PlotPoint plantOut;

    private double peakOffset = 0.0;
    /**
     * Only ever raised with Math.max and never reset, so it keeps the largest value over all
     * evaluate calls.
     */
    private double peakError  = 0.0;

    private int segmentIndex = 0;

    private Segment [] segments = null;
    private Segment [] bestSegments = null;

    private double bestError = 0.0;

    private double [] currentValues = null;

    /**
     * Static, so the count is shared by every instance; each evaluate call adds one on success or
     * failure.
     */
    private static int crashCount = 0;

    public ShapeSolver(PlotPoint in, PlotPoint out, Segment [] control) {
        int i, where;
        Segment cut, A;
        ArrayList subSegments, segmentList;

        plantIn  = in;
        plantOut = out;
        // Each writeTo returns the next free index, so the in plant fills the front and the out
        // plant follows it.
        double [] interval = new double [4];
        // first set up the input/output plant
        where = plantIn.writeTo(0, interval);
        where = plantOut.writeTo(where, interval);
        // now add knots
        subSegments = new ArrayList();
        for (i = 0;  i < control.length;  ++i) {
            control[i].splitByKnots(subSegments);
        }
        // now cut the segments at the plant knots
        cut = null;
        segmentList = new ArrayList();
        java.util.Iterator iter = subSegments.iterator();
        while (iter.hasNext()) {
            Segment s = ((Segment ) iter.next());
            A = s;
            // clip's result is carried into the next call, so each sub-segment is cut with
            // knowledge of the previous remainder.
            cut = A.clip(cut, interval, segmentList);
        }
        // cut is only ever set from clip's result, so clip must have run and returned a segment.
        cut.appendTrailing(interval, segmentList);
        segments = new Segment [ segmentList.size() ];
        segmentList.toArray(segments);
        // merge each segment's knots with those of the preceding one
        for (i = 1;  i < segments.length;  ++i) {
            Segment sg = segments[i];
            A = segments[i-1];
            sg.mergeKnots(A);
        }
    }

    public final void setShape(double rate,
                               double cap) {
        System.out.println("setShape");
        double now = evaluate(rate, cap);

        bestError = now;
        bestSegments = segments;

        // Stops after ten rounds or as soon as the load reaches zero; each round's result is
        // compared with the best at the start of the next round.
        for (int iters = 10;  0.0 < now && 0 < iters;  --iters) {
            System.out.println();
            System.out.println("iters ===== " + iters);
            if (now < bestError) {
                bestSegments = segments;
                bestError = now;
            }
            ArrayList subSegments = new ArrayList();
            for (int segIndex = 0;  segIndex < segments.length;  ++segIndex) {
                Segment tgt = segments[segIndex];
                if (tgt.fixed) {
                    subSegments.add(tgt);
                }
                else {
                    if (iters == 9 && segIndex == 4) {
                        System.out.println("nextAt = " + segIndex);
                    }
                    tgt.collectLeaves(subSegments);
                    // A run of consecutive free segments is refined from its first member only;
                    // the rest are skipped by following next links, which assumes those links
                    // match array order.
                    while (tgt.next != null && !tgt.next.fixed) {
                        tgt = tgt.next;
                        ++segIndex;
                    }
                }
            }
            segments = new Segment [ subSegments.size() ];
            subSegments.toArray(segments);
            now = evaluate(rate, cap);
        }
        // Restores the best set only when the last round scored worse.
        if (bestError < now) { segments = bestSegments; }
        bestSegments = null;
    }

    /**
     * Row order: left boundary, free-segment interior rows, right boundary, then one closing row
     * summed over all free segments; the result is the largest segment load.
     */
    private double evaluate(double rate,
                               double cap) {
        int where, i, in, size;
        double maximum;

        maximum = 0.0;
        // first get the number of independent variables
        in = 0;
        // configure returns the next unused variable index, so the final value is the total
        // unknown count and the matrix size.
        for (i = 0;  i < segments.length;  ++i) {
            Segment seg = segments[i];
            in = seg.configure(in, rate, cap);
        }
        size = in;

        double [][] coeffs = new double [size][size];
        double [] constants = new double [size];
        where = 0;

        Segment left = segments[0];
        // Setting i to the length ends the scan at the first free segment; left is the last fixed
        // segment before it.
        for (i = 1;  i < segments.length;  ++i) {
            Segment seg = segments[i];
            if (seg.fixed) {
                left = seg;
            }
            else {
                firstFree = i;
                firstFreeSegment = seg;
                i = segments.length;
            }
        }
        lastSegment = firstFreeSegment;
        Segment right = null;
        // right is the first fixed segment after the free run, and the right-boundary step below
        // reads its prev link, so one must exist.
        for (i = firstFree+1;  i < segments.length;  ++i) {
            Segment seg = segments[i];
            if (seg.fixed) {
                right = seg;
                lastFree = i-1;
                i = segments.length;
            }
            else {
                lastFree = i;
                lastSegment = seg;
            }
        }
        // A zero-weight left end pins the first free segment to the in plant's value; otherwise it
        // gets an endpoint row plus rows from the head of its prev chain.
        if (left.weight == 0.0) {
            double [] row = coeffs[0];
            constants[0] = firstFreeSegment.addSegmentValue(true,
                                                            plantIn,
                                                            row);
            where = 1;
        }
        else {
            firstFreeSegment.addEndpoint(true, coeffs[0]);
            if (firstFreeSegment.prev != null) {
                Segment seg = firstFreeSegment;
                while (seg.prev != null) { seg = seg.prev; }
                where = seg.fillRow(1, coeffs[1], constants);
                while (seg.fixed) {
                    where = seg.addDerivativeRow(where, coeffs);
                    seg = seg.next;
                }
            }
            else {
                where = firstFreeSegment.fillRow(1, coeffs[1], constants);
            }
        }
        Segment prev = firstFreeSegment;
        for (i = firstFree+1;  i <= lastFree;  ++i) {
            Segment seg = segments[i];
            int fillIndex = prev.addCoefficientRows(seg, where, coeffs);
            where = seg.fillRow(fillIndex, coeffs[fillIndex], constants);
            // Extra rows are added only when the two segments are directly linked: a row pair
            // after a bridge that has a predecessor, or a derivative row when neither side is a
            // bridge.
            if (prev == seg.prev) {
                if (prev.bridge) {
                    if (prev.prev != null) {
                        where = prev.addRowPair(where, coeffs);
                    }
                }
                else if (!seg.bridge) {
                    where = prev.addDerivativeRow(where, coeffs);
                }
            }
            prev = seg;
        }
        if (right.prev != null) {
            lastSegment.addEndpoint(false, coeffs[where]);
            ++where;
            Segment seg = lastSegment;
            boolean done = false;
            while (!done && (seg.next != null)) {
                where = seg.addDerivativeRow(where, coeffs);
                seg = seg.next;
				if (seg.next == null) { done = true; }
            }
        }
        else {
            constants[where] = lastSegment.addSegmentValue(false,
                                                           plantOut,
                                                           coeffs[where]);
            ++where;
        }
        if (size <= where) {
            System.out.println(" crash on " + crashCount);
        }
        double [] row = coeffs[where];
        for (i = firstFree;  i <= lastFree;  ++i) {
            Segment s = segments[i];
            s.accumulateBoundary(row);
        }
        ++where;
        // A null solution is treated as singular and aborts with IllegalStateException.
        currentValues = AppUtils.solveLinearSystem(coeffs, constants);
        if (currentValues == null) {
            System.out.println(where + " vs " + size);
            System.out.println(" crash on " + crashCount);
            ++crashCount;
            throw new IllegalStateException("linear system has no unique solution");
        }
        ++crashCount;
        double maxLoad = 0.0;
        peakOffset = 0.0;

        // now run through the segments collecting the extremes
        double [] support = null;
        for (i = 0;  i < segments.length;  ++i) {
            Segment segment = segments[i];
            maxLoad = Math.max(maxLoad, segment.evaluate(currentValues));
            double current = segment.getCachedValue();
            if (peakOffset < current) {
                support = segment.support(currentValues);
                peakOffset = current;
            }
        }
        if (support != null) {
            System.out.println("extremes " + support[0] +
                               " to " + support[1]);
        }
        offsets = new double [ segments.length ];
        breakpoints = new double [ 1 + segments.length ];
        // breakpoints[i+1] is segment i's end, so breakpoints has one more entry than offsets and
        // ends sorted for the search in valueAt.
        breakpoints[0] = segments[0].start;
        maximum = 0.0;
        for (i = 0;  i < segments.length;  ++i) {
            Segment segment = segments[i];
            breakpoints[i+1] = segment.end;
            if (segment.fixed) {
                // A fixed segment restarts the running curve at zero, and its offset stays 0.
                maximum = 0.0;
            }
            else {
                double [] range = segment.support(currentValues);
                if (range == null) {
                    range = segment.support(currentValues);
                }
                double sGoal = segment.evaluateBasis(segment.start,
                                                     currentValues);
                // base shifts the segment so it starts where the previous one ended. Example:
                // maximum 2 and basis 0.5 at start give base 1.5; basis 3 at the end then gives
                // maximum 4.5.
                double base = maximum - sGoal;
                sGoal = segment.evaluateBasis(segment.end, currentValues);
                maximum = sGoal + base;
                peakError = Math.max(peakError, -(range[0] + base));
                offsets[i] = base;
            }
        }

        return maxLoad;
    }
    private Segment lastSegment;
    private int firstFree;
    private Segment firstFreeSegment;
    private int lastFree;

    @Override
    public final double valueAt(double x) {
        double result = 0.0;
        if (breakpoints[0] < x && x <= breakpoints[breakpoints.length-1]) {
            // An exact hit on a segment end or the insertion point both select the segment
            // covering x. Example: breakpoints {0, 10, 25} and x = 12 give -3, so at is 2 and
            // segment 1 is chosen.
            int at = Arrays.binarySearch(breakpoints, x);
            if (at < 0) { at = -1 - at; }
            if (0 < at) {
                result = offsets[at-1];
                Segment segment = segments[at-1];
                result = result + segment.evaluateBasis(x, currentValues);
                // Returns the negated offset curve; x outside (first start, last end] gives 0.
                result = -result;
            }
        }
        return result;
    }

    private double [] offsets = null;
    private double [] breakpoints = null;

    @Override
    public final double derivativeAt(double x) {
        double delta = -1.0;
        // segmentIndex is kept between calls, so calls with nearby x reuse the last segment. A
        // negative side steps forward, a positive side steps back, and zero gives the derivative
        // clamped at 0. Running off either end of the array gives 0.
        int side = segments[segmentIndex].sideOf(x);
        while (delta < 0.0) {
            if (side < 0) {
                ++segmentIndex;
                if (segments.length <= segmentIndex) {
                    --segmentIndex;
                    delta = 0.0;
                }
                else {
                    side = segments[segmentIndex].sideOf(x);
                }
            }
            else if (side == 0) {
                delta = segments[segmentIndex].derivative(x);
                delta = Math.max(0.0, delta);
            }
            else if (segmentIndex <= 0) {
                delta = 0.0;
            }
            else {
                --segmentIndex;
                side = segments[segmentIndex].sideOf(x);
            }
        }
        return delta;
    }

    public final double getPeakOffset() { return peakOffset; }
    public final double getPeakError() { return peakError; }
}
