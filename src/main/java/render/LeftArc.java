package render;

import java.awt.Graphics2D;
import java.util.ArrayList;

public final
    class
    LeftArc
    extends ConicArc
{
private double  centerX;
private double  centerY;
private double  radius;
private double  radiusSquared;

private static int  instanceCount = 0;

/**
 * A full left half disc: all four corner x values sit at the center, so the right edge is the
 * vertical diameter from cY - r to cY + r.
 */
public
    LeftArc(
        double    cX,
        double    cY,
        double    r,
        PolygonCell cell)
{
    owner = cell;
    centerX = cX;
    centerY = cY;
    radius = r;

    // computeMoments scales by radiusSquared, so it is set first.
    radiusSquared = (r * r);

    yMin = cY - r;
    yMax = cY + r;

    bottomLeftX = bottomRightX = topLeftX = topRightX = cX;

    computeMoments();
}	// LeftArc(double, double, double)

public
    LeftArc(
	double    cX,
	double    cY,
	double    r,
	double    bLY,
	double    bRX,
	double    tRY,
	double    tRX,
        PolygonCell cell)
{
    owner = cell;
    centerX = cX;
    centerY = cY;
    radius = r;

    yMin = bLY;
    yMax = tRY;

    bottomRightX = bRX;
    topRightX    = tRX;

    radiusSquared = (r * r);

    // left bottom x on the circle
    double   safeDiff = (bLY - cY);

    bottomLeftX = cX - safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

    // left top x on the circle
    safeDiff = (tRY - cY);

    topLeftX = cX - safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

    // With top at or below bottom the moments are not computed and instanceCount is not advanced.
    if (tRY <= bLY)
    {
        System.out.println(
            String.valueOf(instanceCount) + " left trouble");

        return;
    }
    else
        computeMoments();
}	// LeftArc(double, double, double, double, double, double, double)

private void
    computeMoments()
{
    // Only the left half of the circle is used, so no left x may lie right of the center, and the
    // height range may not leave the circle.
    bottomLeftX = Math.min(bottomLeftX, centerX);
    topLeftX    = Math.min(topLeftX, centerX);

    yMin = Math.max(yMin, (centerY - radius));
    yMax = Math.min(yMax, (centerY + radius));

    // h divides below and must be nonzero; the second constructor skips this method when top is
    // not above bottom.
    double  h = (yMax - yMin);

    // Right edge as x = interceptL + slopeL·y through its bottom and top corners. Worked: bottom
    // (1, 0) and top (3, 2) give slopeL 1 and interceptL 1.
    slopeL = ((topRightX - bottomRightX) / h);
    interceptL = (bottomRightX - (slopeL * yMin));

    // left edge is vertical when slopeK == 0.0
    slopeK = ((topLeftX - bottomLeftX) / h);
    interceptK = (bottomLeftX - (slopeK * yMin));

    // compute values in unit scale

    double  y1 = clampUnit((yMin - centerY) / radius);
    double  y2 = clampUnit((yMax - centerY) / radius);

    // The right edge reads u = b + k·v in unit coordinates. k equals slopeL because both axes are
    // divided by the same radius.
    double  b = ((bottomRightX - centerX) / radius) - (slopeL * y1);
    double  h_r = (h / radius);

    double  y11 = y1 * y1;
    double  y22_11 = y2*y2 - y11;

    double  y111 = y11 * y1;
    double  y222_111 = y2*y2*y2 - y111;

    double  y2222_1111 = (y2 * y2 * y2 * y2) - (y111 * y1);

    double  L1 = safeSqrtDiff(1.0, y11);
    double  L2 = safeSqrtDiff(1.0, y2*y2);

    double  theta1 = Math.asin(y1);
    double  theta2 = Math.asin(y2);

    double  k = slopeL;

    // With φ = |theta2 - theta1|, c - cos c·sin c equals (φ - sin φ)/2, the unit-circle segment
    // cut off by the chord between the arc's ends. For theta from -π/2 to π/2 this gives π/2, the
    // left half disc.
    double  c = (0.5 * Math.abs(theta2 - theta1));
    area = Math.cos(c);
    area = (area * Math.sin(c));
    area = (c - area);

    // Keep the unit-scale value in c, because area is multiplied by radiusSquared below while the
    // moment formulas need it unscaled.
    c = area;

    // Unit-scale integral of x over the region, with right edge u = b + k·v and left edge u =
    // -sqrt(1 - v²): half the integral of (b + k·v)² - (1 - v²) from y1 to y2.
    double  cx = (((b * b) - 1.0) * h_r) + (b * k * y22_11) + ((1.0 + (k * k)) * y222_111 / 3.0);
    cx = (cx * 0.5);

    // Integral of v times the width; the root terms are the antiderivative -(1 - v²)^(3/2)/3
    // written as (v²·L - L)/3.
    double  sum = (k * y222_111) + (y2 * y2 * L2) - (y11 * L1) - L2 + L1;

    double  cy = (sum / 3.0) + (b * 0.5 * y22_11);

    // Antiderivative of v²·sqrt(1 - v²) is (v(2v² - 1)·sqrt(1 - v²) + asin v)/8; the k term of
    // this integral is added further down.
    sum = ((((y2 * y2 * y2 * 2.0) - y2) * L2) - (((y111 * 2.0) - y1) * L1)) + (theta2 - theta1);

    double  cyy = (sum / 8.0) + (b * y222_111 / 3.0);

    // Half the integral of v·((b + k·v)² - (1 - v²)); its v⁴ term is added further down.
    double  cxy = (0.25 * ((b * b) - 1.0) * y22_11) + (b * k * y222_111 / 3.0);

    // Integral of (b + k·v)³ + (1 - v²)^(3/2), divided by 3 afterwards; the circle part uses (v(5
    // - 2v²)·sqrt(1 - v²) + 3·asin v)/8.
    sum = (5.0 * ((y2 * L2) - (y1 * L1))) + (3.0 * (theta2 - theta1))
        - (2.0 * ((y2 * y2 * y2 * L2) - (y111 * L1)));
    sum = (sum * 0.5) + (k * k * k * y2222_1111);
    sum = (sum * 0.25) + ((b * b * b * h_r) + (b * 1.5 * b * k * y22_11) + (b * k * k * y222_111));

    double  cxx = (sum / 3.0);

    cyy = cyy + (0.25 * k * y2222_1111);
    cxy = cxy + (0.125 * (1.0 + (k * k)) * y2222_1111);

    area = (area * radiusSquared);

    // Back from unit scale with x = centerX + radius·u, y = centerY + radius·v and dA =
    // radiusSquared·du·dv. The moments are the integrals of x, y, x², x·y and y² in that order,
    // with c as the unit area term.
    firstMoment = (radius * cx) + (centerX * c);
    firstMoment = (firstMoment * radiusSquared);

    secondMoment = (radius * cy) + (centerY * c);
    secondMoment = (secondMoment * radiusSquared);

    thirdMoment = (radiusSquared * cxx) + (2.0 * radius * centerX * cx) + (centerX * centerX * c);
    thirdMoment = (thirdMoment * radiusSquared);

    fourthMoment = (radiusSquared * cxy) + (radius * centerY * cx)
        + (centerX * radius * cy) + (centerX * centerY * c);
    fourthMoment = (fourthMoment * radiusSquared);

    fifthMoment = (radiusSquared * cyy) + (2.0 * radius * centerY * cy) + (centerY * centerY * c);
    fifthMoment = (fifthMoment * radiusSquared);

    checkNaN();

    if (area < 0.0)
        System.out.println(
            String.valueOf(instanceCount)
            + " area " + String.valueOf(area)
            + " " + toString());

    instanceCount += 1;
}	// computeMoments()

@Override
public final double
    []  intervalAt(
	double  x,
	double  y,
	double  []  narrowed)
{
    double  t;

    double  belowLeft;
    double  calculated[];


    // atan2 angles lie in (-π, π]; each branch picks the corner directions that bound the region
    // as seen from (x, y).
    if (y < yMin)
    {
	belowLeft = Math.atan2(yMin - y, bottomLeftX - x);
	t = Math.atan2(yMax - y, topRightX - x);
        return
            intersectInterval(
                Math.min(t, Math.atan2(yMin - y, bottomRightX - x)),
                belowLeft,
                narrowed);
    }
    else if (y == yMin)
    {
	// On the bottom line the direction straight left, π, closes the interval; on the top line -π
	// does.
	t = Math.atan2(yMax - y, topRightX - x);
	return intersectInterval(t, Math.PI, narrowed);
    }
    else if (y < yMax)
    {
        // Between the two heights the top corner gives a positive angle and the bottom corner a
        // negative one, so the start exceeds the end.
        double  avove = Math.atan2(yMax - y, topRightX - x);
        t = Math.atan2(yMin - y, bottomRightX - x);

	return intersectInterval(avove, t, narrowed);
    }
    else if (y == yMax)
    {
	t = Math.atan2(yMin - y, bottomRightX - x);
	return intersectInterval(-Math.PI, t, narrowed);
    }
    else
    {
	belowLeft = Math.atan2(yMax - y, topLeftX - x);
	t = Math.atan2(yMax - y, topRightX - x);
	calculated =
            intersectInterval(
                belowLeft,
                Math.max(t, Math.atan2(yMin - y, bottomRightX - x)),
                narrowed);

	return calculated;
    }
}	// intervalAt(double, double, double []) final

@Override
protected final void
    print(
	String  m)
{
    System.out.println("Left Arc " + m);
}	// print() protected final

@Override
public final String
    toString()
{
    String  s = "LA " + yMin + " [" + bottomLeftX + ", " + bottomRightX + "]  " + radius;
    s = s + " " + "(" + centerX + ", " + centerY + ")";
    s = s + " " + "[" + topLeftX + ", " + topRightX + "]" + " " + yMax;
	
    return s;
}	// toString() public final

@Override
public final boolean
    containsPoint(
        double  [] p)
{
    setMaxAt(bottomLeftX, yMin, p);

    updateMinAt(bottomRightX, yMin, p);

    updateMinAt(topLeftX, yMax, p);
    updateMinAt(topRightX, yMax, p);

    // The circle point in direction p from the center lies on this left half only when p[0] <= 0.
    // It counts only if its height is within [yMin, yMax].
    if (p[0] <= 0.0)
    {
        double  m = Math.sqrt((p[0] * p[0]) + (p[1] * p[1]));
        double  y = centerY + ((radius * p[1]) / m);

        if ((yMin <= y) && (y <= yMax))
            updateMinAt(centerX + (radius * p[0]) / m, y, p);
    }

    // Negative values within 1e-05 of zero do not count as containment.
    if (minimum < -1e-05)
        return true;
    else
        return false;
}       // containsPoint(double []) public final

private void
    addArcPart(
        double  yPrevious,
        double  xPrevious,
        double  yNext,
        double  xNext,
        ArrayList   splitPolygons)
{
    // a nearly flat part is replaced by a thin piece
    if (Math.abs(yPrevious - yNext) < 0.01)
    {
        double  xMax = Math.max(xPrevious, xNext);

        double  ry = (0.5 * (yPrevious + yNext));
        double  deltaK = (ry - centerY);

        double  root = Math.sqrt(radiusSquared - (deltaK * deltaK));

        double  xMin = Math.min((xMax - 0.1), centerX - root);

        splitPolygons.add(
            new Piece(
                yPrevious, xMin, xMax,
                yNext, xMin, xMax, owner));

        return;
    }

    // Otherwise a new arc on the same circle; its left corners are recomputed from the two
    // heights.
    LeftArc lA =
        new LeftArc(
            centerX, centerY, radius,
            yPrevious, xPrevious,
            yNext, xNext, owner);

    lA.reversed = reversed;

    splitPolygons.add(lA);
}       // addArcPart(double, double, double, double, ArrayList)

@Override
public final void
    splitAtMinY(
        double  yBottom,
        ArrayList   splitPolygons)
{
    // Keeps the part above yBottom. Nothing is added when yBottom >= yMax; the whole arc is added
    // when yBottom <= yMin.
    if (yBottom < yMax)
    {
        if (yBottom <= yMin)
        {
            splitPolygons.add(this);
            return;
        }

        double  xNormal = fromNormalizedX(yBottom);

        addArcPart(
            yBottom, xNormal, yMax, topRightX,
            splitPolygons);
    }
}	// splitAtMinY(double, ArrayList) public final

@Override
public final void
    splitAtMaxY(
	double  yTop,
	ArrayList   splitPolygons)
{
    // Keeps the part below yTop, mirroring splitAtMinY.
    if (yMin < yTop)
    {
        if (yMax <= yTop)
        {
            splitPolygons.add(this);
            return;
        }

        double  xNormal = fromNormalizedX(yTop);

        addArcPart(
            yMin, bottomRightX, yTop, xNormal,
            splitPolygons);
    }
}	// splitAtMaxY(double, ArrayList) public final

/**
 * Adds the part left of the vertical line x = xValue, with that line as right edge. Callers pass
 * xValue no greater than bottomRightX.
 */
private void
    addBoundaryPieces(
        double  xValue,
        ArrayList   splitPolygons)
{
    if (xValue < topLeftX)
    {
        double  safeDiff = centerX - xValue;
        double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

        addArcPart(
            yMin, xValue, centerY + root, xValue,
            splitPolygons);
    }
    else if (xValue <= topRightX)
        addArcPart(
            yMin, xValue, yMax, xValue,
            splitPolygons);
    else
    {
        // Above the height where the right edge reaches xValue, the original right edge is kept.
        double  yNormal = toNormalizedX(xValue);

        addArcPart(
            yMin, xValue, yNormal, xValue,
            splitPolygons);
        addArcPart(
            yNormal, xValue, yMax, topRightX,
            splitPolygons);
    }
}       // addBoundaryPieces(double, ArrayList)

/**
 * Keeps the part left of xLine; adds nothing when the line misses the region.
 */
@Override
public final void
    splitAtLeftX(
        double  xLine,
        ArrayList   splitPolygons)
{
    // Left of the bottom-left corner only a cap between the two circle crossings can remain, and
    // only if the line reaches the circle.
    if (xLine < bottomLeftX)
    {
        double  safeDiff = centerX - xLine;

	if (safeDiff < radius)
	{
	    double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

            if (centerY - root < yMax)
            {
		addArcPart(
                    centerY - root, xLine,
                    Math.min(yMax, centerY + root), xLine,
                    splitPolygons);
                return;
            }
	}
    }
    else if (xLine == bottomLeftX)
    {
        if (yMin < centerY)
        {
            addBoundaryPieces(xLine, splitPolygons);
            return;
        }
    }
    else if (xLine < bottomRightX)
    {
        addBoundaryPieces(xLine, splitPolygons);
        return;
    }
    else if (topRightX <= xLine)
    {
        splitPolygons.add(this);
        return;
    }
    else if (xLine == bottomRightX)
    {
        addBoundaryPieces(xLine, splitPolygons);
        return;
    }
    else
    {
        double  yNormal = toNormalizedX(xLine);

        addArcPart(
            yMin, bottomRightX, yNormal, xLine,
            splitPolygons);

        if (xLine < topLeftX)
        {
            double  safeDiff = centerX - xLine;
            double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

            addArcPart(
                yNormal, xLine, centerY + root, xLine,
                splitPolygons);
        }
        else
            addArcPart(
                yNormal, xLine, yMax, xLine,
                splitPolygons);
    }
}       // splitAtLeftX(double, ArrayList) public final

/**
 * Keeps the part right of xRight.
 */
@Override
public final void
    splitAtRightX(
	double  xRight,
	ArrayList   splitPolygons)
{
    if (xRight < bottomLeftX)
    {
	double  safeDiff = centerX - xRight;

	if (radius <= safeDiff)
        {
	    splitPolygons.add(this);
            return;
        }

        double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

	if ((yMax <= (centerY - root))
            || ((centerY + root) <= yMin))
	    splitPolygons.add(this);
	else
	{
	    double  yNormal = fromNormalizedX(centerY - root);

	    addArcPart(
                yMin, bottomRightX, centerY - root, yNormal,
                splitPolygons);

	    if (xRight < topLeftX)
            {
                double  yUpper = fromNormalizedX(centerY + root);

		splitPolygons.add(
                    new Piece(
                        centerY - root, xRight, yNormal,
                        centerY + root, xRight, yUpper, owner));

                addArcPart(
                    centerY + root, yUpper, yMax, topRightX,
                    splitPolygons);
            }
            else
		splitPolygons.add(
                    new Piece(
                        centerY - root, xRight, yNormal,
                        yMax, xRight, topRightX, owner));
	}
    }
    else if (xRight < (bottomLeftX + 1e-05))
    {
        if (centerY <= yMin)
	    splitPolygons.add(this);
        else if (xRight < (topLeftX - 1e-05))
        {
            // yOr mirrors yMin about centerY, where the circle has the same x as at yMin. Worked:
            // centerY 0 and yMin -0.6 give yOr 0.6.
            double  yOr = (2.0 * centerY) - yMin;
	    double  yNormal = fromNormalizedX(yOr);

            splitPolygons.add(
                new Piece(
                    yMin, xRight, bottomRightX,
                    yOr, xRight, yNormal, owner));

            addArcPart(
                yOr, yNormal, yMax, topRightX,
                splitPolygons);
        }
        else if (xRight <= topRightX)
            splitPolygons.add(
                new Piece(
                    yMin, xRight, bottomRightX,
                    yMax, xRight, topRightX, owner));
        else
        {
            double  yUpper = fromNormalizedX(xRight);

            // Both top x values are equal, so the piece closes to a point.
            splitPolygons.add(
                new Piece(
                    yMin, xRight, bottomRightX,
                    yUpper, xRight, xRight, owner));
        }
    }
    else if (xRight < bottomRightX)
    {
        if (xRight < topLeftX)
        {
            double  safeDiff = centerX - xRight;
            double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

            double  yNormal = fromNormalizedX(centerY + root);

            splitPolygons.add(
                new Piece(
                    yMin, xRight, bottomRightX,
                    centerY + root, xRight, yNormal, owner));

            addArcPart(
                centerY + root, yNormal, yMax, topRightX,
                splitPolygons);
        }
        else if (xRight <= (topRightX - 1e-05))
	    splitPolygons.add(
                new Piece(
                    yMin, xRight, bottomRightX,
                    yMax, xRight, topRightX, owner));
        else
        {
            double  yNormal = toNormalizedX(xRight);

	    splitPolygons.add(
                new Piece(
                    yMin, xRight, bottomRightX,
                    yNormal, xRight, xRight, owner));
        }
    }
    else if (xRight < topRightX)
    {
        double  yNormal = toNormalizedX(xRight);

        if (xRight < topLeftX)
        {
            double  safeDiff = centerX - xRight;
            double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

	    double  yUpper = fromNormalizedX(centerY + root);

            splitPolygons.add(
                new Piece(
                    yNormal, xRight, xRight,
                    centerY + root, xRight, yUpper, owner));

            addArcPart(
                centerY + root, yUpper, yMax, topRightX,
                splitPolygons);
        }
        else
            splitPolygons.add(
                new Piece(
                    yNormal, xRight, xRight,
                    yMax, xRight, topRightX, owner));
    }
}	// splitAtRightX(double, ArrayList) public final

/**
 * Keeps the part left of the line given by ConicArc.lineOffset and lineSlope; results of linearY
 * are used as x values at the given heights.
 */
@Override
public final void
    collectLeftEdges(
	ArrayList   leftEdges)
{
    double  y1 = linearY(yMin);
    double  y2 = linearY(yMax);

    if (y1 <= bottomLeftX)
    {
        // The entries are used as the heights of the line's circle crossings, lower first. When
        // this check fails, nothing is added.
        double  [] xSplitPoints = intersectCircle(centerX, centerY, radiusSquared);

        if (xSplitPoints != null)
        {
            if ((1 < xSplitPoints.length)
                && (xSplitPoints[0] < yMax)
                && (yMin < xSplitPoints[1]))
            {
                addArcPart(
                    xSplitPoints[0], linearY(xSplitPoints[0]),
                    xSplitPoints[1], linearY(xSplitPoints[1]),
                    leftEdges);
                return;
            }
        }
    }
    else if (y1 <= bottomRightX)
    {
        if (y2 < topLeftX)
        {
            double  []  xSplitPoints = intersectCircle(centerX, centerY, radiusSquared);
            addArcPart(
                yMin, y1, xSplitPoints[1], linearY(xSplitPoints[1]),
                leftEdges);
        }
        else if (y2 <= topRightX)
            addArcPart(
                yMin, y1, yMax, y2,
                leftEdges);
        else
        {
            // The result is used as the height where the line crosses the right edge.
            double yNormal = solveRightX();
            double x = fromNormalizedX(yNormal);
            addArcPart(
                yMin, y1, yNormal, x,
                leftEdges);
            addArcPart(
                yNormal, x, yMax, topRightX,
                leftEdges);
        }
    }
    else
    {
        if (y2 < topRightX)
        {
               double yNormal = solveRightX();
               double x = fromNormalizedX(yNormal);
               addArcPart(
                   yMin, bottomRightX, yNormal, x,
                   leftEdges);

               if (y2 < topLeftX)
               {
                   double  [] xSplitPoints = intersectCircle(centerX, centerY, radiusSquared);
                   double xLeft = ConicArc.lineOffset + ConicArc.lineSlope * xSplitPoints[1];
                   addArcPart(
                       yNormal, x, xSplitPoints[1], xLeft,
                       leftEdges);
               }
               else
                   addArcPart(
                       yNormal, x, yMax, y2,
                       leftEdges);
         }
         else
               leftEdges.add(this);
    }
}	// collectLeftEdges(ArrayList) public final

/**
 * Keeps the part right of the same line; when the line misses the arc the whole region is kept.
 */
@Override
public final void
    collectRightEdges(
	ArrayList   rightEdges)
{
    double  y1 = linearY(yMin);
    double  y2 = linearY(yMax);

    if (y1 <= bottomLeftX)
    {
        double  []  xSplitPoints = intersectCircle(centerX, centerY, radiusSquared);

        if ((xSplitPoints != null)
            && (1 != xSplitPoints.length)
            && !(yMax <= xSplitPoints[0])
            && !(xSplitPoints[1] <= yMin))
	{
            double  leftX = xSplitPoints[0];
	    double  y = y1;
	    double  x = bottomRightX;

	    if (yMin < leftX)
	    {
                y = linearY(leftX);
                x = fromNormalizedX(leftX);



		addArcPart(
                    yMin, bottomRightX, leftX, x, rightEdges);
            }

            if (y2 < topLeftX)
	    {
                double  upperBound = xSplitPoints[1];
                double  yUpper = linearY(upperBound);
                double  xFix = fromNormalizedX(upperBound);



		rightEdges.add(
                    new Piece(
                        leftX, y, x,
                        upperBound, yUpper, xFix, owner));

		addArcPart(
                    upperBound, xFix, yMax, topRightX, rightEdges);
            }
            else if (y2 <= topRightX)
                rightEdges.add(
                    new Piece(
                        leftX, y, x,
                        yMax, y2, topRightX, owner));
	    else
	    {
                double  xFix = solveRightX();
                double  yFix = fromNormalizedX(xFix);

		// Both top x values equal yFix, so this piece closes to a point on the right edge.
		rightEdges.add(
                    new Piece(
                        leftX, y, x,
                        xFix, yFix, yFix, owner));
            }
        }
	else
            rightEdges.add(this);
    }
    else if (y1 <= bottomRightX)
    {
        if (y2 < topLeftX)
	{
            double  []  xSplitPoints = intersectCircle(centerX, centerY, radiusSquared);
            double  bound = xSplitPoints[1];
            double  yPosition = linearY(bound);
            double  xBound = fromNormalizedX(bound);



            rightEdges.add(
                new Piece(
                    yMin, y1, bottomRightX,
                    bound, yPosition, xBound, owner));

            addArcPart(
                bound, xBound, yMax, topRightX,
                rightEdges);
        }
        else if (y2 <= topRightX)
            rightEdges.add(
                new Piece(
                    yMin, y1, bottomRightX,
                    yMax, y2, topRightX, owner));
        else
        {
            double  xFix = solveRightX();
            double  yFix = fromNormalizedX(xFix);



            rightEdges.add(
                new Piece(
                    yMin, y1, bottomRightX,
                    xFix, yFix, yFix, owner));
        }
    }
    else if (y2 < topRightX)
    {
        double  yBottom = solveRightX();
        double  xBottom = fromNormalizedX(yBottom);

	if (y2 < topLeftX)
	{
            double  []  xSplitPoints = intersectCircle(centerX, centerY, radiusSquared);
            double  bound = xSplitPoints[1];
            double  yPosition = linearY(bound);
            double  xBound = fromNormalizedX(bound);



            rightEdges.add(
                new Piece(
                    yBottom, xBottom, xBottom,
                    bound, yPosition, xBound, owner));

            addArcPart(
                bound, xBound, yMax, topRightX,
                rightEdges);
        }
	else
            rightEdges.add(
                new Piece(
                    yBottom, xBottom, xBottom,
                    yMax, y2, topRightX, owner));
    }
}	// collectRightEdges(ArrayList) public final

@Override
final double
    []  []  getVertices()
{
    // x runs from the circle's leftmost point to its center, whatever the height range.
    double  x[] = { (centerX - radius), centerX };
    double  y[] = { yMin, yMax };

    double  vertices[][] = { x, y };

    return vertices;
}	// getVertices() final

@Override
final void
    drawArc(
        double  deltaX,
        double  deltaY,
        double  scale,
        Graphics2D  g2d)
{
    ArrayList   pointList = new ArrayList();

    addPoint(topRightX, yMax, pointList);
    addPoint(topLeftX, yMax, pointList);

    double  startAngle = Math.atan2(yMax - centerY, topLeftX - centerX);
    double  endAngle = Math.atan2(yMin - centerY, bottomLeftX - centerX);

    // Adding 2π keeps the angle increasing along the sweep from the top-left corner to the
    // bottom-left one.
    if (endAngle < startAngle)
        endAngle += (2.0 * Math.PI);

    double  pixels = scale * radius * (endAngle - startAngle);
    // Places points about 4 pixels apart along the arc. Worked: scale 10, radius 2 and a sweep of
    // π give about 62.8 pixels and a step near 0.064. A zero sweep makes skip infinite, so no
    // points are added.
    double  skip = 4.0 / pixels;

    for (
        double angle = startAngle + skip;
        angle < endAngle;
        angle += skip)
    {
        double  x = centerX + (radius * Math.cos(angle));
        double  y = centerY + (radius * Math.sin(angle));

        addPoint(x, y, pointList);
    }

    addPoint(bottomLeftX, yMin, pointList);
    addPoint(bottomRightX, yMin, pointList);

    drawPolygon(deltaX, deltaY, pointList, scale, g2d);
}       // drawArc(double, double, double, Graphics2D) final
}       // LeftArc
