/*
 * Models a cell region lying between a straight inner edge, from (xAtMinY, minY) to (xAtMaxY,
 * maxY), and the right half of a circle, over a y range inside that circle. Construction clips the
 * range to the circle, finds where the circle meets the end rows, and computes the area and the
 * first and second moments in closed form. The base class then sums these into the owner cell. The
 * split and collect methods cut the region by a horizontal line, a vertical line, or the line last
 * set by solveCoefficients, and add smaller arcs of the same circle or Piece regions to a list.
 * The collect methods read shared static line coefficients, so solveCoefficients must run with the
 * current line before them.
 */
package render;

import java.awt.Graphics2D;
import java.util.ArrayList;

public final class RightArc extends ConicArc {
    /**
     * The circle that forms the curved right side; radiusSquared is kept because the area, the
     * moments and every chord use it.
     */
    private double centerX, centerY, radius, radiusSquared;

    /**
     * Takes the atan2 angles from (x, y) to corners of this region, picking the corners by where y
     * lies against the y range. It then merges them into interval through intersectInterval, which
     * can return null.
     */
    public final double[] intervalAt(double x, double y, double[] interval) {
        if (y < this.minY) {
            interval = intersectInterval
                (Math.atan2(this.minY-y, xBoundAtMinY-x),
                 Math.max(Math.atan2(this.maxY-y, xAtMaxY-x), 
                          Math.atan2(this.minY-y, xAtMinY-x)), interval);
        } else if (y == this.minY) {  // minY == y
            // On the bottom row the directions start along the positive x axis, angle 0.
            interval = intersectInterval
                (0, Math.atan2(this.maxY-y, xAtMaxY-x), interval);
        } else if (y < this.maxY) {
            interval = intersectInterval
                (Math.atan2(this.minY-y, xAtMinY-x),
                 Math.atan2(this.maxY-y, xAtMaxY-x), interval);
        } else if (y == this.maxY) { 
            // On the top row the range ends at angle 0.
            interval = intersectInterval
                (Math.atan2(this.minY-y, xAtMinY-x), 0, interval);
        } else {
            double start = Math.atan2(this.maxY-y, xBoundAtMaxY-x);
            start = Math.min(Math.atan2(this.maxY-y, xAtMaxY-x), 
                             Math.atan2(this.minY-y, xAtMinY-x));
            // Above the region, the range runs from the smaller angle to the two inner corners up
            // to the angle to the top outer corner.
            interval = intersectInterval
                (start, Math.atan2(this.maxY-y, xBoundAtMaxY-x), interval);
        } 
        return interval;
    } // end intervalAt



    /**
     * Builds the full right half disk: the inner edge is the vertical diameter at cX, and both end
     * rows meet the circle at cX, so computeCoefficients sees scaleY = 0.
     */
    public RightArc(double cX, double cY, double r, PolygonCell cell) {
        owner = cell;
        
        centerX = cX;
        centerY = cY;
        radius = r;
        radiusSquared = radius*radius;
        minY = cY - r;  xAtMinY = cX;  xBoundAtMinY = cX;
        maxY = cY + r;  xAtMaxY = cX;  xBoundAtMaxY = cX;
        computeCoefficients();
    }


    public RightArc(double cX, double cY, double r,
                    double minY, double xAtMinY,
                    double maxY, double xAtMaxY,
                    PolygonCell cell) {
        owner = cell;
        centerX = cX;
        centerY = cY;
        radius = r;
        radiusSquared = radius*radius;
        this.minY = minY;
        this.maxY = maxY;
        this.xAtMinY = xAtMinY; 
        this.xAtMaxY = xAtMaxY;

        // xBoundAtMinY first holds the row's offset from the center, then the circle's right x on
        // that row, cX + sqrt(r² - dy²). Example: r = 2 and dy = 1 give cX + √3.
        xBoundAtMinY = minY-cY;
        xBoundAtMinY = cX + safeSqrtDiff(radiusSquared, 
                                         xBoundAtMinY*xBoundAtMinY);
        xBoundAtMaxY = maxY-cY;
        xBoundAtMaxY = cX + safeSqrtDiff(radiusSquared, 
                                         xBoundAtMaxY*xBoundAtMaxY);
        // An empty or inverted range skips computeCoefficients, so the area and moments keep their
        // default zeros and the edge maps stay unset.
        if (maxY <= minY) {
            System.out.println("left trouble");
        } else
            computeCoefficients();

    } // end ctor

    /**
     * Computes area, moments and second moments in unit coordinates about the center, t = (y -
     * centerY)/radius and u = (x - centerX)/radius, and then scales and shifts them to world
     * units.
     */
    private void computeCoefficients() {
        // Keeps the outer corners on the right half of the circle.
        xBoundAtMaxY = Math.max(xBoundAtMaxY, centerX);
        xBoundAtMinY = Math.max(xBoundAtMinY, centerX);

        // Clips the y range to the circle's vertical extent, so minT and maxT stay within [-1, 1]
        // apart from the tiny overshoot that clampUnit snaps.
        minY = Math.max(minY, centerY-radius);
        maxY = Math.min(maxY, centerY+radius);
        // linear maps from y to the x bounds on either side
        double denom = maxY-minY;
        // Both maps have the form x = offset + scale*y: offsetX/scaleX for the chord through the
        // two outer corners, and offsetY/scaleY for the inner edge, which fromNormalizedY
        // evaluates and toNormalizedY inverts.
        scaleX = (xBoundAtMaxY-xBoundAtMinY)/denom;  
        offsetX = xBoundAtMinY - scaleX*minY;       
        scaleY = (xAtMaxY-xAtMinY)/denom;   
        offsetY = xAtMinY - scaleY*minY;  
        double minT = clampUnit((minY-centerY)/radius);
        double maxT = clampUnit((maxY-centerY)/radius);
        // u0 is the inner edge's u at t = 0, so the inner edge is u = u0 + scaleY*t. f equals maxT
        // - minT unless clampUnit changed an end.
        double u0 = (xAtMinY-centerX)/radius - scaleY*minT;
        double f = denom/radius;
        double T1 = minT*minT, T2 = maxT*maxT,
            T3 = T2 - T1,    T4 = minT*T1, T5 = maxT*T2,
            T6 = T5 - T4,
            sqrt1 = safeSqrtDiff(1, T1), sqrt2 = safeSqrtDiff(1, T2),
            theta1 = Math.asin(minT), theta2 = Math.asin(maxT),
            atanScale = scaleY;
              
        // area of the unit circle segment, before scaling
        double halfAngle = 0.5*Math.abs(theta2-theta1);
        // The circular segment cut off by the chord is h - cos(h)sin(h), where h is half the
        // subtended angle. For the half disk h = π/2 and cos(h) = 0, so area = π/2, which becomes
        // πr²/2 after scaling.
        area = Math.cos(halfAngle)*Math.sin(halfAngle);
        area = halfAngle - area;
        // plus the strip between that chord and the inner edge, which is empty for a half disk
        area += 0.5*f*((sqrt1 - u0 - scaleY*minT) + (sqrt2 - u0 - scaleY*maxT));
        double segment = area;
        double oneMminSq = (1 - u0*u0);
        // moments in coordinates relative to the center, per unit radius
        double unitMomentX = 0.5*(oneMminSq*f - u0*scaleY*T3 
                                  - (1+scaleY*scaleY)*T6/3);
        double unitMomentY = (T2*sqrt2 - T1*sqrt1 - sqrt2 + sqrt1 - scaleY*T6)/3.0 
            - u0*0.5*T3;
        double unitYY = ((T5*2-maxT)*sqrt2 - (T4*2-minT)*sqrt1 
                         + theta2 - theta1)/8.0 - u0*T6/3.0;
        double unitXY = 0.25*oneMminSq*T3 - u0*scaleY*T6/3.0;
        double arcTerm = 0.5*(5*(maxT*sqrt2 - minT*sqrt1) + 3*(theta2 - theta1) 
                              - 2*(T5*sqrt2 - T4*sqrt1));
        double T7 = T5*maxT - T4*minT;
        double unitXX = (0.25*(arcTerm - scaleY*scaleY*scaleY*T7)
                         - (u0*u0*u0*f + u0*1.5*u0*scaleY*T3 
                            + u0*scaleY*scaleY*T6))/3.0;
        unitYY -= 0.25*scaleY*T7;
        unitXY -= 0.125*(1 + scaleY*scaleY)*T7;

        // Converts to world units: each unit area scales by radiusSquared and each unit length by
        // radius. Moving the origin to the center adds centerX or centerY times the unit area.
        area *= radiusSquared;
        // For the half disk, unitMomentX = 0.5*(2 - 2/3) = 2/3, so momentX = 2r³/3 +
        // centerX*πr²/2.
        momentX = radiusSquared*(radius*unitMomentX + centerX*segment);
        momentY = radiusSquared*(radius*unitMomentY + centerY*segment);
        // Expands the integral of (centerX + radius*u)²: a radius² term from the unit second
        // moment, a cross term with the unit first moment, and the squared center times the unit
        // area, all multiplied by radiusSquared.
        inertiaXX = radiusSquared*unitXX + 2*radius*centerX*unitMomentX 
            + centerX*centerX*segment;
        inertiaXX *= radiusSquared;
        inertiaXY = radiusSquared*unitXY + radius*centerY*unitMomentX 
            + centerX*radius*unitMomentY + centerX*centerY*segment;
        inertiaXY *= radiusSquared;
        inertiaYY = radiusSquared*unitYY + 2*radius*centerY*unitMomentY 
            + centerY*centerY*segment;
        inertiaYY *= radiusSquared;
        // Any NaN component is reported by index through print.
        checkNaN();
    } // end computeCoefficients


    /**
     * Adds the part of this region between two rows with the given inner x values. Spans under
     * 0.01 in y become one Piece: its left bound is the smaller inner x and its right bound is the
     * circle x at the middle row, kept at least 0.1 past left. Taller spans become a RightArc on
     * the same circle that keeps this arc's reversed flag, so its moments are summed with the same
     * sign.
     */
    private void addArcPiece(double minY, double xAtMinY,
                             double maxY, double xAtMaxY, ArrayList pieces) {
        if (Math.abs(minY-maxY) < 0.01){
            double left = Math.min(xAtMinY, xAtMaxY);
            double avgY = 0.5*(minY+maxY), q = avgY-centerY;
            double right = Math.sqrt(radiusSquared-q*q);
            right = Math.max(left + 0.1, centerX + right);
            pieces.add(new Piece(minY, left, right, maxY, left, right, owner));
        } else {
            RightArc arc = 
                new RightArc(centerX, centerY, radius, minY, xAtMinY, 
                             maxY, xAtMaxY, owner);
            arc.reversed = reversed;
            pieces.add(arc);
        }
    } // end addArcPiece


    protected final void print(String str) {
        System.out.println("Right Arc " + str);
    }

    /**
     * Format: RA minY [inner x, outer x] radius (center) [inner x, outer x] maxY.
     */
    public final String toString() {
        String str = "RA " + minY + " [" + xAtMinY + ", " + xBoundAtMinY + "]";
        str += "  " + radius;
        str += " (" + centerX + ", " + centerY + ") [";
        str += xAtMaxY + ", " + xBoundAtMaxY + "] " + maxY;
        return str;
    }// end toString

    /**
     * Evaluates the linear function at the four corners, starting fresh through setMaxAt so values
     * from an earlier call are dropped, and then at the circle point where the function peaks.
     */
    public final boolean containsPoint(double[] coeffs) {
        setMaxAt(xAtMinY, minY, coeffs);
        updateMinAt(xBoundAtMinY, minY, coeffs);
        updateMinAt(xAtMaxY, maxY, coeffs);
        updateMinAt(xBoundAtMaxY, maxY, coeffs);
        if (0 <= coeffs[0]) {
            // The circle point centerX + radius*coeffs[0]/|n|, centerY + radius*coeffs[1]/|n| gives
            // the largest value of the function on the circle. It lies on the right half only when
            // coeffs[0] >= 0, and it counts only inside the y range.
            double cellNormalSq = coeffs[0]*coeffs[0] + coeffs[1]*coeffs[1];
            double qY = centerY + (coeffs[1]*radius)/Math.sqrt(cellNormalSq);
            if (minY <= qY && qY <= maxY) 
                updateMinAt(centerX + (coeffs[0]*radius)/Math.sqrt(cellNormalSq), 
                            qY, coeffs);
        }
        // Only a minimum below -1e-05 counts, so corners that lie on the zero line within rounding
        // do not.
        return (minimum < -1e-05) ? true : false;
    } // end containsPoint




    /**
     * Keeps the part at or above row y. Nothing is added when y >= maxY, the whole arc when y <=
     * minY, and otherwise an arc from y, with its inner x taken from the inner edge, up to maxY.
     */
    public final void splitAtMinY(double y, ArrayList pieces) {
        if (y < maxY) {
            if (y <= minY) pieces.add(this);
            else { // minY < y 
                double arcX = fromNormalizedY(y);
                addArcPiece(y, arcX, maxY, xAtMaxY, pieces);
            }
        }
    } // end splitAtMinY

    /**
     * Mirror of splitAtMinY, keeping the part at or below row y.
     */
    public final void splitAtMaxY(double y, ArrayList pieces) {
        if (minY < y) {
            if (maxY <= y) pieces.add(this);
            else { // y < maxY
                double arcX = fromNormalizedY(y);
                addArcPiece(minY, xAtMinY, y, arcX, pieces);
            }
        }
    } // end splitAtMaxY


    /**
     * Collects the part with x at most the given x, by cases on where x falls against the bottom
     * inner corner, the bottom outer corner and the circle's rightmost point. Rows where x meets
     * the inner edge come from toNormalizedY, and rows where it meets the circle come from centerY
     * ± halfChordAt(x). Straight parts become Pieces with right bound x, and any curved part
     * wholly left of x stays an arc.
     */
    public final void splitAtLeftX(double x, ArrayList pieces) {
        // x is at or left of the bottom inner corner, so something is kept only if the inner edge
        // leans left past x toward the top.
        if (x <= xAtMinY) {
            if (xAtMaxY < x) {
                double rightRightY = toNormalizedY(x);
                if (x <= this.xBoundAtMaxY) 
                    pieces.add(new Piece(rightRightY, x, x, this.maxY, 
                                         this.xAtMaxY, x, owner));
                else {
                    // x is beyond the top outer corner, so the circle meets x on a row above
                    // center, and above that row the circle lies left of x.
                    double rightMiddleY = centerY + halfChordAt(x);
                    double rightMiddleX = fromNormalizedY(rightMiddleY);
                    pieces.add(new Piece(rightRightY, x, x, rightMiddleY, 
                                         rightMiddleX, x, owner));
                    addArcPiece(rightMiddleY, rightMiddleX, 
                                maxY, xAtMaxY, pieces);
                } // end if x in upper arc
            } // end if the line is the right face
        } else if (x <= xBoundAtMinY)  {
            if (x < xAtMaxY) {
                double rightRightY = toNormalizedY(x);
                pieces.add(new Piece(this.minY, this.xAtMinY, x, rightRightY, x, x, owner));
            } else if (x <= xBoundAtMaxY) { 
                pieces.add(new Piece(this.minY, this.xAtMinY, x, this.maxY, this.xAtMaxY, 
                                     x, owner));
            } else { // xBoundAtMaxY < x
                // When x equals the bottom outer corner and the region sits on or above the center
                // row, the circle never reaches right of x, so the whole arc is kept.
                if (x == xBoundAtMinY && centerY <= minY) { 
                    pieces.add(this);  //return the whole arc
                } else {
                    double rightLeftY = centerY + halfChordAt(x);
                    double rightLeftX = fromNormalizedY(rightLeftY);
                    pieces.add(new Piece(this.minY, this.xAtMinY, x, 
                                         rightLeftY, rightLeftX, x, owner));
                    addArcPiece(rightLeftY, rightLeftX, maxY, xAtMaxY, pieces);
                }
            } // end if x on top arc
        } else if (centerX+radius <= x) {
            // x is at or past the circle's rightmost point, so everything lies left of it.
            pieces.add(this);  //return the whole arc
        } else {
            double leftLeftY = centerY - halfChordAt(x);
            // The lower circle meets x at leftLeftY; if that row is outside the range, the region
            // lies wholly left of x.
            if (maxY <= leftLeftY || leftLeftY <= minY)
                pieces.add(this);  //return the whole arc
            else {
                double leftLeftX = fromNormalizedY(leftLeftY);
                addArcPiece(minY, xAtMinY, leftLeftY, leftLeftX, pieces);
                if (x <= xBoundAtMaxY) 
                    pieces.add(new Piece(leftLeftY, leftLeftX, x, 
                                         this.maxY, this.xAtMaxY, x, owner));
                else { // xBoundAtMaxY < x
                    double rightLeftY = centerY + halfChordAt(x);
                    double rightLeftX = fromNormalizedY(rightLeftY);
                    pieces.add(new Piece(leftLeftY, leftLeftX, x, 
                                         rightLeftY, rightLeftX, x, owner));
                    addArcPiece(rightLeftY, rightLeftX, maxY, xAtMaxY, pieces);
                }
            } // end if line intersects the arc
        } // end if line intersects this arc
    } // end splitAtLeftX

    

    /**
     * Collects the part with x at least the given x. Cuts replace the inner edge by the vertical
     * line at x, and every result goes through addArcPiece as an arc of the same circle.
     */
    public final void splitAtRightX(double x, ArrayList pieces) {
        if (x <= this.xAtMinY) {
            if (x <= xAtMaxY) pieces.add(this);
            else { // xAtMaxY < x 
                double rightY;
                // When x equals the bottom inner corner there is no lower piece, and the vertical
                // part starts at minY.
                if (x == xAtMinY) rightY = minY;
                else {
                    rightY = toNormalizedY(x);
                    addArcPiece(minY, xAtMinY, rightY, x, pieces);
                }
                if (x <= xBoundAtMaxY) 
                    addArcPiece(rightY, x, maxY, x, pieces);
                else {
                    // This local centerY is the upper row where the circle meets x, not the
                    // center; above it the circle is left of x.
                    double centerY = this.centerY + halfChordAt(x);
                    addArcPiece(rightY, x, centerY, x, pieces);
                } // end if xBoundAtMaxY < x
            } // end if xAtMaxY < x 
        } else if (x <= xBoundAtMinY) {   
            // xAtMinY < x <= xBoundAtMinY 
            if (x <= xAtMaxY) {
                double rightY = toNormalizedY(x);
                addArcPiece(minY, x, rightY, x, pieces);
                addArcPiece(rightY, x, maxY, xAtMaxY, pieces);
            } else if (x <= xBoundAtMaxY) 
                addArcPiece(minY, x, maxY, x, pieces);
            // xBoundAtMaxY < x  We have an upper piece
            else if (x < xBoundAtMinY || minY < centerY) {
                // intersect the upper piece
                double centerY = this.centerY + halfChordAt(x);
                // The upper piece is kept only when x is strictly inside the bottom row or the
                // range reaches below the center row; otherwise the circle touches x only at the
                // corner.
                addArcPiece(minY, x, centerY, x, pieces);
            }
        } else if (x < centerX+radius) {   
            // x is right of the bottom outer corner, so the lower circle meets x on this row. The
            // 1e-05 allowance keeps a crossing that rounds just below minY.
            double y = centerY - halfChordAt(x);
            if (y < maxY && minY < y + 1e-05) {
                if (x <= xBoundAtMaxY) 
                    addArcPiece(y, x, maxY, x, pieces);
                else { 
                    double centerY = this.centerY + halfChordAt(x);
                    addArcPiece(y, x, centerY, x, pieces);
                } // end if xBoundAtMaxY < x
            } // end if y is on the right side of the circle
        } // end if x < centerX+radius
    } // end splitAtRightX



    /**
     * Collects the part left of the line last set by solveCoefficients, read as x = linearY(y).
     * minLeftX and maxLeftX are the line's x at the end rows. solveLeftX gives the row where the
     * line meets the inner edge, and solveQuadratic gives the rows where it meets the circle; the
     * second root is the upper one, since the leading coefficient invSlope² + 1 is positive.
     */
    public final void collectLeftEdges(ArrayList pieces) {
        double minLeftX = linearY(minY);
        double maxLeftX = linearY(maxY);
        if (minLeftX <= xAtMinY) {
            if (xAtMaxY < maxLeftX){
                double intersectY = solveLeftX();
                double intersectXNorm = fromNormalizedY(intersectY);
                if (maxLeftX <= xBoundAtMaxY) 
                    pieces.add(new Piece(intersectY, intersectXNorm, 
                                         intersectXNorm, maxY, xAtMaxY, 
                                         maxLeftX, owner));
                else { // xBoundAtMaxY < maxLeftX
                    // The line leaves the region through the circle, and quadSoln[1] is that upper
                    // crossing. The curved part above it lies left of the line and stays an arc.
                    double[] quadSoln = 
                        solveQuadratic(centerX, centerY, radiusSquared);
                    double rightY = quadSoln[1];
                    double rightLeftX = linearY(rightY);
                    double rightArcX = fromNormalizedY(rightY);
                    pieces.add(new Piece(intersectY, intersectXNorm, 
                                         intersectXNorm, rightY, rightArcX, 
                                         rightLeftX, owner));
                    addArcPiece(rightY, rightArcX, maxY, xAtMaxY, pieces);
                } // end if traversing the upper arc
            } // end if line intersects the right point
        } else if (minLeftX < xBoundAtMinY) { 
                      // xAtMinY < minLeftX < xBoundAtMinY
            if (maxLeftX < xAtMaxY) {
                double intersectY = solveLeftX();
                double intersectXNorm = fromNormalizedY(intersectY);
                pieces.add(new Piece(minY, xAtMinY, minLeftX, intersectY, 
                                     intersectXNorm, intersectXNorm, owner));
            } else if (maxLeftX <= xBoundAtMaxY) { // xAtMaxY <= maxLeftX <= xBoundAtMaxY 
                pieces.add(new Piece(minY, xAtMinY, minLeftX, 
                                     maxY, xAtMaxY, maxLeftX, owner));
            } else { // xBoundAtMaxY < maxLeftX
                double[] quadSoln = solveQuadratic(centerX, centerY, radiusSquared);
                double rightY = quadSoln[1];
                double rightLeftX = linearY(rightY);
                double rightArcX = fromNormalizedY(rightY);
                pieces.add(new Piece(minY, xAtMinY, minLeftX, 
                                     rightY, rightArcX, rightLeftX, owner));
                // Prints a diagnostic when the upper circle crossing is not below maxY.
                if (maxY <= rightY) System.out.println("hell");
                addArcPiece(rightY, rightArcX, maxY, xAtMaxY, pieces);
            } // end if traversing the upper arc
        } else { // xBoundAtMinY <= minLeftX   lower arc
            // The line is right of the bottom outer corner. No crossing, a tangent, or crossings
            // outside the y range leave the whole arc left of the line.
            double[] quadSoln = solveQuadratic(centerX, centerY, radiusSquared);
            if (quadSoln == null || (quadSoln.length == 1) 
                || maxY <= quadSoln[0] || quadSoln[1] <= minY)
                pieces.add(this); // no intersection
            else {
                double startY = this.minY;
                double rightLeftX = this.xBoundAtMinY;
                double rightArcX = this.xAtMinY;
                // If the first crossing is above minY, the strip below it stays curved and the
                // straight piece starts at that crossing.
                if (this.minY < quadSoln[0]) {
                    startY = quadSoln[0];
                    rightLeftX = linearY(startY);
                    rightArcX = fromNormalizedY(startY);
                    addArcPiece(this.minY, this.xAtMinY, startY, rightArcX, pieces);
                } 
                if (maxLeftX < xAtMaxY){
                    double intersectY = solveLeftX();
                    double intersectXNorm = fromNormalizedY(intersectY);
                    pieces.add(new Piece(startY, rightArcX, rightLeftX, 
                                         intersectY, intersectXNorm, 
                                         intersectXNorm, owner));
                } else if (maxLeftX <= xBoundAtMaxY){ 
                    // xAtMaxY <= maxLeftX <= xBoundAtMaxY
                    pieces.add(new Piece(startY, rightArcX, rightLeftX, 
                                         maxY, xAtMaxY, maxLeftX, owner));
                } else { 
                    double rightY = quadSoln[1];
                    double rightX = linearY(rightY);
                    double rightArcY = fromNormalizedY(rightY);
                    pieces.add(new Piece(startY, rightArcX, rightLeftX, 
                                         rightY, rightArcY, rightX, owner));
                    addArcPiece(rightY, rightArcY, maxY, xAtMaxY, pieces);
                }
            } // end if we have intersection
        } // end if with the lower arc
    } // end collectLeftEdges


    /**
     * Collects the part right of the same line. Each result is an arc of this circle whose inner
     * edge follows the line between crossing rows, so solveCoefficients must have run first.
     */
    public final void collectRightEdges(ArrayList pieces) {
        double minLeftX = linearY(minY);
        double maxLeftX = linearY(maxY);
        if (minLeftX <= xAtMinY) {
            if (xAtMaxY < maxLeftX) { 
                double intersectY = solveLeftX();
                double intersectXNorm = fromNormalizedY(intersectY);
                addArcPiece(minY, xAtMinY, intersectY, intersectXNorm, pieces);
                if (maxLeftX <= xBoundAtMaxY) 
                    addArcPiece(intersectY, intersectXNorm, 
                                maxY, maxLeftX, pieces);
                else {
                    double[] quadSoln = 
                        solveQuadratic(centerX, centerY, radiusSquared);
                    double rightY = quadSoln[1]; 
                    addArcPiece(intersectY, intersectXNorm, 
                                rightY, linearY(rightY), pieces);
                }
            } else 
                pieces.add(this);
        } else if (minLeftX < xBoundAtMinY) {
            if (maxLeftX < xAtMaxY) {
                double intersectY = solveLeftX();
                double intersectXNorm = fromNormalizedY(intersectY);
                addArcPiece(minY, minLeftX, intersectY, intersectXNorm, pieces);
                addArcPiece(intersectY, intersectXNorm, maxY, xAtMaxY, pieces);
            } else if (maxLeftX <= xBoundAtMaxY) 
                addArcPiece(minY, minLeftX, maxY, maxLeftX, pieces);
            else {
                double[] quadSoln = 
                    solveQuadratic(centerX, centerY, radiusSquared);
                // This local maxY is the upper circle crossing, which replaces the top of the
                // range.
                double maxY = quadSoln[1]; 
                addArcPiece(minY, minLeftX, maxY, linearY(maxY), pieces);
            }
        } else {
            // The line is right of the bottom outer corner, so nothing is kept unless it crosses
            // the circle twice with the crossings overlapping the y range.
            double[] quadSoln = solveQuadratic(centerX, centerY, radiusSquared);
            if (quadSoln == null || (quadSoln.length == 1) 
                || quadSoln[1] <= this.minY || maxY <= quadSoln[0])
                ;  // no intersection
            else {
                double startY = this.minY;
                double rightLeftX = this.xBoundAtMinY;
                double rightArcX = this.xAtMinY;
                if (this.minY < quadSoln[0]) {
                    startY = quadSoln[0];
                    rightLeftX = linearY(startY);
                    rightArcX = fromNormalizedY(startY);
                } 
                if (maxLeftX < xAtMaxY){
                    double intersectY = solveLeftX();
                    double intersectXNorm = fromNormalizedY(intersectY);
                    addArcPiece(startY, rightLeftX, intersectY, 
                                intersectXNorm, pieces);
                    addArcPiece(intersectY, intersectXNorm, maxY, xAtMaxY, pieces);
                } else if (maxLeftX <= xBoundAtMaxY){ 
                    // xAtMaxY <= maxLeftX <= xBoundAtMaxY
                    addArcPiece(startY, rightLeftX, maxY, maxLeftX, pieces);
                } else { 
                    double rightY = quadSoln[1];
                    addArcPiece(startY, rightLeftX, rightY, linearY(rightY), pieces);
                }
            }
        }
    } // end collectRightEdges


    /**
     * Half the height of the circle's vertical chord at x, sqrt(r² - (x-centerX)²). safeSqrtDiff
     * gives 0 when the difference is below zero by at most 1e-12, as at x = centerX ± r after
     * rounding.
     */
    private double halfChordAt(double x) {
        double q = x-centerX;
        return safeSqrtDiff(radiusSquared, q*q);
    } // end halfChordAt

    /**
     * Returns the x span from the center to the rightmost point and the y range, as two pairs.
     */
    final double[][] getVertices() {
        double[] vX = new double[] {centerX, centerX+radius};  
        double[] vY = new double[] {minY, maxY};
        return new double[][] {vX, vY};
    } // end getVertices




    /**
     * Traces the boundary counterclockwise: inner bottom corner, outer bottom corner, points along
     * the circle, outer top corner, inner top corner. drawPolygon then fills it in pixels.
     */
    final void drawArc(double xOffset, double yOffset, double pixPerMeter, 
                       Graphics2D g2D) {
        // start out at counterclockwise order
        ArrayList pts = new ArrayList();
        addPoint(xAtMinY, minY, pts);
        addPoint(xBoundAtMinY, minY, pts);
        double startTheta = Math.atan2(minY-centerY, xBoundAtMinY-centerX);
        double endTheta = Math.atan2(maxY-centerY, xBoundAtMaxY-centerX);
        // atan2 returns angles in (-π, π], so a top angle below the bottom one is wrapped by 2π to
        // keep the sweep increasing.
        if (endTheta < startTheta) endTheta += 2*Math.PI;
        // The step makes each arc step about 4 pixels long: radius 1 at 100 pixels per meter gives
        // 0.04 radians.
        double deltaTheta = 4/(pixPerMeter*radius);
        double theta = startTheta+deltaTheta;
        while (theta < endTheta) {
            addPoint(centerX+radius*Math.cos(theta), 
                     centerY+radius*Math.sin(theta), pts);
            theta += deltaTheta;
        } // end while
        addPoint(xBoundAtMaxY, maxY, pts);
        addPoint(xAtMaxY, maxY, pts);
        drawPolygon(xOffset, yOffset, pts, pixPerMeter, g2D);
    } // end drawArc





} // end RightArc
