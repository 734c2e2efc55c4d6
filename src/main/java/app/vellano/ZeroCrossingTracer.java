/*
 * Scans a BeamModel from lo to hi in steps of 0.01, cutting the range into Breakpoint spans at
 * sign changes of the function and keeping the positions where it reaches its lowest and highest
 * values. The constructor runs the whole scan, calling step once per sample; step compares each
 * sample with the previous one, locates crossings and turning points by bisection and files each
 * closed span by sign. Afterwards fillUpperBounds, fillLowerBounds and solveSegment read the
 * results.
 */
package app.vellano;

import java.util.ArrayList;
import java.util.Iterator;

public final class ZeroCrossingTracer
{
    BeamModel func;
    private BeamModel derivative;
    private BeamModel secondDerivative;
    private BeamModel thirdDerivative;
    private double start;
    private double value;
    private double derivativeValue;
    /**
     * slope holds the previous sample's function value and prevSlope its derivative value; step
     * compares them with value and derivativeValue.
     */
    private double prevSlope;
    private double slope;
    private double current;
    private Breakpoint currentPoint;
    /**
     * upperIntervals keeps every point tied for the highest value seen so far and lowerIntervals
     * every point tied for the lowest.
     */
    private ArrayList upperIntervals = new ArrayList();
    private ArrayList lowerIntervals = new ArrayList();
    /**
     * Closed spans are filed by the sign of the function just before the close: negative into
     * fallingPoints, otherwise risingPoints, each in increasing position.
     */
    private ArrayList risingPoints = new ArrayList();
    private ArrayList fallingPoints = new ArrayList();    
    
    public ZeroCrossingTracer(double lo, double hi, double res, BeamModel function)
    {
        this.derivative = null;
        this.secondDerivative = null;
        this.thirdDerivative = null;
        this.start = lo;
        this.func = function;
        this.derivative = function.scaled(1.0D);
        this.secondDerivative = function.scaled(1.0D);
        this.thirdDerivative = function.scaled(1.0D);

        this.slope = function.valueAt(this.start);
        Interval upIv = new Interval(this, this.start, this.slope, this.upperIntervals);
        this.lowerIntervals.add(upIv);
        // A zero at lo gives no sign to compare, so the first nonzero derivative stands in for it.
        if(this.slope == 0.0D)
            this.slope = this.prevSlope = this.evalFirst(this.start);

        // Samples step by a fixed 0.01; lo 0 and hi 0.035 give samples at 0.01, 0.02 and 0.03, and
        // the step after the loop takes 0.035.
        for(this.currentPoint = new Breakpoint(this, this.start), this.current = this.start + 0.01D; this.current < hi; this.current += 0.01D)
        {
            this.step();
            // Shifting the current sample into the previous one keeps step comparing adjacent
            // samples at start and current.
            this.slope = this.value;
            this.prevSlope = this.derivativeValue;
            this.start = this.current;
        }

        this.current = hi;        
        this.step();
        // A span still open at hi is closed there; hi is offered as both a high and a low, and its
        // sign, from evalFirst if the value is zero, picks the list.
        if(this.currentPoint.end < hi)
        {
            this.currentPoint.setEnd(hi);
            this.recordRising(hi, this.value);
            this.recordFalling(hi, this.value);
            if(0.0D == this.value)
            {
                this.value = this.evalFirst(this.current);
            }            
            if(this.value < 0.0D)
                this.fallingPoints.add(this.currentPoint);
            else
                this.risingPoints.add(this.currentPoint);            
        }

        this.emitIntervals();
    }

    private void emitIntervals()
    {
        // Merges the two position-ordered lists, printing falling spans with "- " and rising ones
        // with "+ "; on equal positions the rising span prints first.
        Breakpoint[] falls = new Breakpoint[this.fallingPoints.size()];
        
        this.fallingPoints.toArray(falls);
        
        Breakpoint[] rises = new Breakpoint[this.risingPoints.size()];
        
        this.risingPoints.toArray(rises);
        
        int fallIdx = 0, riseIdx = 0;
        while ((fallIdx < falls.length) && (riseIdx < rises.length))
        {
            if (falls[fallIdx].position < rises[riseIdx].position)
            {
                System.out.println("- "+falls[fallIdx++]);
            }
            else
                System.out.println("+ "+rises[riseIdx++]);
        }
        
        while (fallIdx < falls.length)
            System.out.println("- "+falls[fallIdx++]);
        
        while (riseIdx < rises.length)
            System.out.println("+ "+rises[riseIdx++]);
        
        System.out.println();
    }

    /**
     * Copies the first lowest point into bounds, position to slot 2 and value to slot 0;
     * fillLowerBounds does the same with the first highest point into slots 3 and 1.
     */
    public final void fillUpperBounds(int id, int flag, double[] bounds)
    {
        Interval iv = (Interval)this.lowerIntervals.get(0);
        bounds[2] = iv.low;
        bounds[0] = iv.high;
    }

    public final void fillLowerBounds(int id, int flag, double[] bounds)
    {
        Interval iv = (Interval)this.upperIntervals.get(0);
        bounds[3] = iv.low;
        bounds[1] = iv.high;
    }

    private void step()
    {
        this.value = this.func.valueAt(this.current);
        // An exact zero closes the span at current itself, with the first nonzero derivative
        // standing in for the value, so no bisection is needed.
        if(0.0D == this.value)
        {
            this.value = this.evalFirst(this.current);
            this.derivativeValue = this.value;
            if(this.slope * this.value < 0.0D)
            {
                this.currentPoint.setEnd(this.current);
                if(this.slope < 0.0D)
                    this.fallingPoints.add(this.currentPoint);
                else
                    this.risingPoints.add(this.currentPoint);
                this.currentPoint = new Breakpoint(this, this.current);
            }
        } else
        {
            this.derivativeValue = this.derivative.valueAt(this.current);
            // A sign change between samples is bracketed by start and current; 20 halvings narrow
            // the 0.01 step to about 1e-8 before the span is closed and a new one starts at the
            // crossing.
            if(this.slope * this.value < 0.0D)
            {
                if(this.slope < 0.0D)
                {
                    this.recordFalling(this.current, this.value);
                    double breakPt = bisectLeft(this.start, this.current, this.func);
                    this.currentPoint.setEnd(breakPt);
                    this.fallingPoints.add(this.currentPoint);
                } else
                {
                    this.recordRising(this.current, this.value);
                    double breakPt = bisectRight(this.start, this.current, this.func);
                    this.currentPoint.setEnd(breakPt);
                    this.risingPoints.add(this.currentPoint);
                }
                
                this.currentPoint = new Breakpoint(this, this.currentPoint.end);
            } else
            if(this.derivativeValue == 0.0D)
            {
                if(this.value < 0.0D)
                    this.recordRising(this.current, this.value);
                else
                    this.recordFalling(this.current, this.value);
            } else
            if(this.prevSlope * this.derivativeValue < 0.0D)
            {
                // A derivative sign change marks a turning point inside the step; bisection on the
                // derivative finds it, and the function value there is offered as a low or a high.
                if(this.prevSlope < 0.0D)
                {
                    double lfPt = bisectLeft(this.start, this.current, this.derivative);
                    this.recordRising(lfPt, this.func.valueAt(lfPt));
                } else
                {
                    double rtPt = bisectRight(this.start, this.current, this.derivative);
                    this.recordFalling(rtPt, this.func.valueAt(rtPt));
                }
            }
        }
    }

    /**
     * Adds one node per non-negative span, as its start and end. A first span starting at
     * segment.start or a last span ending at segment.end goes through refine first; with no such
     * spans a single node of end then start is added.
     */
    public final Segment solveSegment(Segment segment)
    {
        segment.clearNodes();
                
        Iterator it;
        it = this.risingPoints.iterator();
        if (it.hasNext())
        {
            Breakpoint point = (Breakpoint)it.next();
            double x0=point.position, x1 = point.end;
 
            if (x0 == segment.start)
                x0 = this.refine(true, x0);
 
            while (it.hasNext())
            {
                segment.addNode(x0, x1);
                point = (Breakpoint)it.next();
                x0 = point.position;
                x1 = point.end;
            }
 
            if (x1 == segment.end)
                x1 = this.refine(false, x1);
 
            segment.addNode(x0, x1);
        }
        else
            segment.addNode(segment.end, segment.start);
        
        return segment;
    }
    
    /**
     * Resolves segment and each following linked segment that has a basis, stopping at the first
     * fixed one, which is left out, then solves the list from its first entry.
     */
    public final void collectPath(Segment segment, ArrayList output)
    {
        this.risingPoints.iterator();
        ArrayList list = new ArrayList();
        list.add(segment.resolve());
        Segment cursor = segment.next;
        while (null != cursor)
        {
            if (cursor.fixed)
                cursor = null;
            else
            {
                if (cursor.hasBasis())
                    list.add(cursor.resolve());
        
                cursor = cursor.next;
            }
        }
        
        ((Segment)list.get(0)).solve(list, output);
    }
    
    /**
     * Where the function is positive at x, takes one Newton step outward; y 2 and slope 4 at the
     * left end move x 0.5 to the left. A slope pointing the other way gives the largest float with
     * the outward sign.
     */
    private double refine(boolean isLeft, double x)
    {
        double y, b;        
        if (0 < (y = this.func.valueAt(x)))
        {
            b = this.derivative.valueAt(x);

            if (isLeft)
            {
                if (b <= 0.)
                    x =  -Float.MAX_VALUE;
                else
                    x -= y/b;
            }
            else
            {
                if (0. <= b)
                    x =  Float.MAX_VALUE;
                else
                    x -= y/b;
            }
        }
        
        return x;
    }

    private double evalFirst(double t)
    {
        double r;

        if (0.0D == (r = this.derivative.valueAt(t)))
            if (0.0D == (r = this.secondDerivative.valueAt(t)))
                r = this.thirdDerivative.valueAt(t);
        
        return r;
    }

    /**
     * Expects a negative value at lo and a non-negative one at hi, keeping that bracket for 20
     * halvings; an exact zero ends the loop early and returns that midpoint.
     */
    private static double bisectLeft(double lo, double hi, BeamModel bm)
    {
        double tm = 0.0D;
        for(int i = 0; i < 20; i++)
        {
            tm = 0.5D * (lo + hi);
            double r = bm.valueAt(tm);
            if(r < 0.0D)
                lo = tm;
            else
            if(r == 0.0D)
                i = 20;
            else
                hi = tm;
        }

        return tm;        
    }
    
    private static double bisectRight(double lo, double hi, BeamModel bm)
    {
        double tm;
        int i;
        for(tm = 0.0D, i = 0; i < 20; i++)
        {
            tm = 0.5D * (lo + hi);
            double r = bm.valueAt(tm);
            if(r < 0.0D)
                hi = tm;
            else
            if(r == 0.0D)
                i = 20;
            else
                lo = tm;
        }

        return tm;
    }

    /**
     * Keeps the minimum: a lower y replaces every stored point, an equal y is added beside them,
     * and a higher y is ignored.
     */
    private void recordRising(double x, double y)
    {
        Interval iv = (Interval)this.lowerIntervals.get(0);
        if(y <= iv.high)
        {
            if(y < iv.high)
                iv.owner.lowerIntervals.clear();
            iv.owner.lowerIntervals.add(new Interval(iv.owner, x, y));
        }
    }

    private void recordFalling(double x, double y)
    {
        Interval iv = (Interval)this.upperIntervals.get(0);
        if(iv.high <= y)
        {
            if(iv.high < y)
                iv.owner.upperIntervals.clear();
            iv.owner.upperIntervals.add(new Interval(iv.owner, x, y));
        }
    }    
}
