package render;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A straight-sided edge region: the trapezoid between the heights minY and maxY whose left side
 * runs from xAtMinY to xAtMaxY and whose right side runs from xBoundAtMinY to xBoundAtMaxY. The
 * arcs cut themselves into these where a slice is too thin to keep its curve, and a cell without
 * a crust is one of them.
 **/
public final class Piece extends ConicArc {

    public Piece(double minY, double xAtMinY, double xBoundAtMinY,
                 double maxY, double xAtMaxY, double xBoundAtMaxY,
                 PolygonCell cell) {
        owner = cell;
        this.minY = minY;
        this.xAtMinY = xAtMinY;
        this.xBoundAtMinY = xBoundAtMinY;
        this.maxY = maxY;
        this.xAtMaxY = xAtMaxY;
        this.xBoundAtMaxY = xBoundAtMaxY;
        // x along the left side is offsetY + scaleY*y, along the right side offsetX + scaleX*y.
        double height = maxY - minY;
        if (0 < height) {
            scaleY = (xAtMaxY - xAtMinY)/height;
            scaleX = (xBoundAtMaxY - xBoundAtMinY)/height;
        }
        offsetY = xAtMinY - scaleY*minY;
        offsetX = xBoundAtMinY - scaleX*minY;
        computeMoments();
    } // end ctor

    /**
     * Every integrand is a polynomial of at most third degree in y, so Simpson's rule over the
     * height is exact.
     **/
    private void computeMoments() {
        double[] sums = new double[6];
        double midY = 0.5*(minY + maxY);
        addRow(minY, 1, sums);
        addRow(midY, 4, sums);
        addRow(maxY, 1, sums);
        double factor = (maxY - minY)/6;
        area = factor*sums[0];
        momentX = factor*sums[1];
        momentY = factor*sums[2];
        inertiaXX = factor*sums[3];
        inertiaXY = factor*sums[4];
        inertiaYY = factor*sums[5];
        checkNaN();
    } // end computeMoments

    /**
     * Adds weight times the row integrals at height y: width, x, y, x squared, x times y and y
     * squared, each integrated across the row.
     **/
    private void addRow(double y, double weight, double[] sums) {
        double left = fromNormalizedY(y);
        double right = fromNormalizedX(y);
        double width = right - left;
        double halfSquares = 0.5*(right*right - left*left);
        sums[0] += weight*width;
        sums[1] += weight*halfSquares;
        sums[2] += weight*y*width;
        sums[3] += weight*(right*right*right - left*left*left)/3;
        sums[4] += weight*y*halfSquares;
        sums[5] += weight*y*y*width;
    } // end addRow

    public final boolean containsPoint(double[] coeffs) {
        // A linear function takes its extremes over the trapezoid at its corners.
        setMaxAt(xAtMinY, minY, coeffs);
        updateMinAt(xBoundAtMinY, minY, coeffs);
        updateMinAt(xAtMaxY, maxY, coeffs);
        updateMinAt(xBoundAtMaxY, maxY, coeffs);
        return (minimum < -1e-05) ? true : false;
    } // end containsPoint

    /**
     * Keeps the part above y.
     */
    public final void splitAtMinY(double y, ArrayList pieces) {
        if (y < maxY) {
            if (y <= minY) pieces.add(this);
            else addPart(y, fromNormalizedY(y), fromNormalizedX(y),
                         maxY, xAtMaxY, xBoundAtMaxY, pieces);
        }
    } // end splitAtMinY

    /**
     * Keeps the part below y.
     */
    public final void splitAtMaxY(double y, ArrayList pieces) {
        if (minY < y) {
            if (maxY <= y) pieces.add(this);
            else addPart(minY, xAtMinY, xBoundAtMinY,
                         y, fromNormalizedY(y), fromNormalizedX(y), pieces);
        }
    } // end splitAtMaxY

    public final void splitAtLeftX(double x, ArrayList pieces) {
        clip(true, x, 0, pieces);
    }

    public final void splitAtRightX(double x, ArrayList pieces) {
        clip(false, x, 0, pieces);
    }

    /**
     * Keeps the part left of the line set by solveCoefficients, which runs through x =
     * linearY(y) at height y.
     */
    public final void collectLeftEdges(ArrayList pieces) {
        double base = linearY(0);
        clip(true, base, linearY(1) - base, pieces);
    }

    public final void collectRightEdges(ArrayList pieces) {
        double base = linearY(0);
        clip(false, base, linearY(1) - base, pieces);
    }

    /**
     * Adds the part of the trapezoid left (or right) of the line x = lineX + lineSlope*y. The
     * height range is cut where the line crosses either side, so that within each slice one
     * straight line bounds the kept part on each side.
     **/
    private void clip(boolean keepLeft, double lineX, double lineSlope,
                      ArrayList pieces) {
        double lineAtMin = lineX + lineSlope*minY;
        double lineAtMax = lineX + lineSlope*maxY;
        if (keepLeft) {
            if (xBoundAtMinY <= lineAtMin && xBoundAtMaxY <= lineAtMax) {
                pieces.add(this);
                return;
            }
            if (lineAtMin <= xAtMinY && lineAtMax <= xAtMaxY) return;
        } else {
            if (lineAtMin <= xAtMinY && lineAtMax <= xAtMaxY) {
                pieces.add(this);
                return;
            }
            if (xBoundAtMinY <= lineAtMin && xBoundAtMaxY <= lineAtMax) return;
        }
        double[] cuts = {minY, crossing(offsetY, scaleY, lineX, lineSlope),
                         crossing(offsetX, scaleX, lineX, lineSlope), maxY};
        Arrays.sort(cuts);
        for (int i = 1; i < cuts.length; i++) {
            double low = cuts[i-1], high = cuts[i];
            if (low < minY || maxY < high || !(low < high)) continue;
            double mid = 0.5*(low + high);
            double lineAtMid = lineX + lineSlope*mid;
            if (keepLeft) {
                if (fromNormalizedY(mid) < lineAtMid) {
                    boolean byLine = lineAtMid < fromNormalizedX(mid);
                    addPart(low, fromNormalizedY(low),
                            byLine ? lineX + lineSlope*low : fromNormalizedX(low),
                            high, fromNormalizedY(high),
                            byLine ? lineX + lineSlope*high : fromNormalizedX(high),
                            pieces);
                }
            } else if (lineAtMid < fromNormalizedX(mid)) {
                boolean byLine = fromNormalizedY(mid) < lineAtMid;
                addPart(low, byLine ? lineX + lineSlope*low : fromNormalizedY(low),
                        fromNormalizedX(low),
                        high, byLine ? lineX + lineSlope*high : fromNormalizedY(high),
                        fromNormalizedX(high), pieces);
            }
        }
    } // end clip

    /**
     * Height where the side x = offset + scale*y meets the line, or minY when they are parallel.
     **/
    private double crossing(double offset, double scale,
                            double lineX, double lineSlope) {
        double y = minY;
        if (scale != lineSlope) y = (lineX - offset)/(scale - lineSlope);
        return y;
    }

    private void addPart(double low, double leftLow, double rightLow,
                         double high, double leftHigh, double rightHigh,
                         ArrayList pieces) {
        Piece part = new Piece(low, leftLow, rightLow, high, leftHigh, rightHigh, owner);
        // A part is summed with the sign of the piece it was cut from.
        part.reversed = reversed;
        pieces.add(part);
    }

    /**
     * The directions from (x, y) to the trapezoid lie between those to its corners. The widest
     * gap between the corner directions is the part of the turn the trapezoid does not cover; a
     * gap below a half turn means the point lies inside, and the result is null.
     **/
    public final double[] intervalAt(double x, double y, double[] interval) {
        double[][] corners = {{xAtMinY, minY}, {xBoundAtMinY, minY},
                              {xBoundAtMaxY, maxY}, {xAtMaxY, maxY}};
        double[] angles = new double[corners.length];
        int count = 0;
        for (int i = 0; i < corners.length; i++) {
            double dx = corners[i][0] - x, dy = corners[i][1] - y;
            // A corner on the point itself has no direction.
            if (1e-12 < Math.abs(dx) || 1e-12 < Math.abs(dy))
                angles[count++] = Math.atan2(dy, dx);
        }
        if (count == 0) return interval;
        angles = Arrays.copyOf(angles, count);
        Arrays.sort(angles);
        double end1 = angles[0], end2 = angles[count-1];
        double widestGap = angles[0] + 2*Math.PI - angles[count-1];
        for (int i = 1; i < count; i++) {
            if (widestGap < angles[i] - angles[i-1]) {
                widestGap = angles[i] - angles[i-1];
                end1 = angles[i];
                end2 = angles[i-1];
            }
        }
        if (widestGap < Math.PI) return null;
        return intersectInterval(end1, end2, interval);
    } // end intervalAt

    protected final void print(String str) {
        System.out.println("Piece " + str);
    }

    public final String toString() {
        return "P " + minY + " [" + xAtMinY + ", " + xBoundAtMinY + "]  ["
            + xAtMaxY + ", " + xBoundAtMaxY + "] " + maxY;
    }

    final double[][] getVertices() {
        double[] x = {Math.min(xAtMinY, xAtMaxY), Math.max(xBoundAtMinY, xBoundAtMaxY)};
        double[] y = {minY, maxY};
        return new double[][] {x, y};
    }

    final void drawArc(double xOffset, double yOffset, double pixPerMeter,
                       Graphics2D g2D) {
        ArrayList points = new ArrayList();
        addPoint(xAtMinY, minY, points);
        addPoint(xBoundAtMinY, minY, points);
        addPoint(xBoundAtMaxY, maxY, points);
        addPoint(xAtMaxY, maxY, points);
        drawPolygon(xOffset, yOffset, points, pixPerMeter, g2D);
    }
} // end Piece
