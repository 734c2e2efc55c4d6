/*
 * Models a region bounded on the left by an arc of a circle's left half and on the right by a
 * straight edge, between two heights, and computes its area and its first and second moments in
 * closed form. Each constructor stores the circle and the band, then computeMoments fills the
 * inherited area, momentX/Y and inertia fields. The split and collect methods cut the region by
 * horizontal, vertical or sloped lines and append the kept parts to a list. Curved parts become
 * new LeftArc objects through addArcPart, which turns very flat parts into Piece objects, and
 * straight-sided parts become Pieces. intervalAt, containsPoint, getVertices and drawArc read the
 * same corner and circle fields.
 */
package render;

import java.awt.Graphics2D;
import java.util.ArrayList;

public final
    class
    LeftArc
    extends ConicArc
{
/**
 * Circle the left boundary follows; computeMoments keeps the arc ends at or left of centerX.
 */
private double  centerX;
private double  centerY;
private double  radius;
/**
 * Cached r * r, reused by every circle-x lookup and to scale the unit-circle integrals back to
 * real size.
 */
private double  radiusSquared;

/**
 * Shared by all instances; it rises once per completed computeMoments and appears only as a tag in
 * printed diagnostics.
 */
private static int  instanceCount = 0;

/**
 * Builds the left half disc: the band spans the full circle height and all four corner x values
 * sit at centerX, so the right edge is the vertical diameter.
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

    radiusSquared = (r * r);

    minY = cY - r;
    maxY = cY + r;

    xAtMinY = xBoundAtMinY = xAtMaxY = xBoundAtMaxY = cX;

    computeMoments();
}	// LeftArc(double, double, double)

/**
 * Builds the part of the circle's left side between heights bLY and tRY whose right edge runs
 * straight from (bRX, bLY) to (tRX, tRY); cell becomes owner.
 */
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

    minY = bLY;
    maxY = tRY;

    xBoundAtMinY = bRX;
    xBoundAtMaxY    = tRX;

    radiusSquared = (r * r);

    // left bottom x on the circle
    double   safeDiff = (bLY - cY);

    // Left point of the circle at height bLY, the arc's bottom end; computeMoments later caps it
    // at centerX.
    xAtMinY = cX - safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

    // left top x on the circle
    safeDiff = (tRY - cY);

    xAtMaxY = cX - safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

    // An empty or inverted band prints a diagnostic and returns before computeMoments, so this
    // object sets no area or moments and the instance counter does not advance.
    if (tRY <= bLY)
    {
        System.out.println(
            String.valueOf(instanceCount) + " left trouble");

        return;
    }
    else
        computeMoments();
}	// LeftArc(double, double, double, double, double, double, double)

/**
 * Integrates over the region in unit coordinates u = (x - centerX) / radius and v = (y - centerY)
 * / radius, where the arc is u = -sqrt(1 - v²) and the right edge is a line. It then maps area,
 * first moments and second moments back by shifting by the center and scaling by radius. It reads
 * and clamps the corner fields, so they must be set before it runs.
 */
private void
    computeMoments()
{
    // Caps the arc ends at centerX and the band to the circle's height range, so the arc stays on
    // the left half and the unit heights stay within the circle.
    xAtMinY = Math.min(xAtMinY, centerX);
    xAtMaxY    = Math.min(xAtMaxY, centerX);

    minY = Math.max(minY, (centerY - radius));
    maxY = Math.min(maxY, (centerY + radius));

    // Both slopes below divide by h, so they need a band of nonzero height.
    double  h = (maxY - minY);

    // Right edge as x = offsetX + scaleX·y through its bottom and top corners. Worked: bottom
    // (1, 0) and top (3, 2) give scaleX 1 and offsetX 1.
    scaleX = ((xBoundAtMaxY - xBoundAtMinY) / h);
    offsetX = (xBoundAtMinY - (scaleX * minY));

    // left edge is vertical when scaleY == 0.0
    scaleY = ((xAtMaxY - xAtMinY) / h);
    // scaleY and offsetY describe the straight chord between the arc's two ends in the same x =
    // offset + scale·y form as the right edge.
    offsetY = (xAtMinY - (scaleY * minY));

    // compute values in unit scale

    double  y1 = clampUnit((minY - centerY) / radius);
    double  y2 = clampUnit((maxY - centerY) / radius);

    // The right edge reads u = b + k·v in unit coordinates. k equals scaleX because both axes are
    // divided by the same radius.
    double  b = ((xBoundAtMinY - centerX) / radius) - (scaleX * y1);
    double  h_r = (h / radius);

    // These differences of powers are the definite integrals of powers of v between y1 and y2,
    // shared by several moments below.
    double  y11 = y1 * y1;
    double  y22_11 = y2*y2 - y11;

    double  y111 = y11 * y1;
    double  y222_111 = y2*y2*y2 - y111;

    double  y2222_1111 = (y2 * y2 * y2 * y2) - (y111 * y1);

    // L1 and L2 are the unit circle's half-widths at y1 and y2, so the arc ends sit at u = -L1 and
    // u = -L2.
    double  L1 = safeSqrtDiff(1.0, y11);
    double  L2 = safeSqrtDiff(1.0, y2*y2);

    double  theta1 = Math.asin(y1);
    double  theta2 = Math.asin(y2);

    double  k = scaleX;

    // The circular segment between the arc and its chord spans a central angle of 2c = |theta2 -
    // theta1| and has area c - sin c · cos c. Worked for the half disc: c = π/2 gives π/2, the
    // strip term is 0, and the final area is πr²/2.
    double  c = (0.5 * Math.abs(theta2 - theta1));
    area = Math.cos(c);
    area = (area * Math.sin(c));
    area = (c - area);
    // Plus the strip between that chord and the right edge, which is empty for the half disc.
    area = area + (0.5 * h_r * ((b + (k * y1) + L1) + (b + (k * y2) + L2)));

    // c now holds the unit area and serves as the zeroth moment when shifting by the center below.
    c = area;

    // cx integrates u over each row: half of (b + k·v)² minus the arc's u², which is 1 - v².
    // Worked for the half disc: b = 0, k = 0 and v from -1 to 1 give -2/3, a centroid at u =
    // -4/(3π).
    double  cx = (((b * b) - 1.0) * h_r) + (b * k * y22_11) + ((1.0 + (k * k)) * y222_111 / 3.0);
    cx = (cx * 0.5);

    // cy integrates v across each row's width b + k·v + sqrt(1 - v²); the sqrt part gives (v²·L -
    // L)/3 between the ends.
    double  sum = (k * y222_111) + (y2 * y2 * L2) - (y11 * L1) - L2 + L1;

    double  cy = (sum / 3.0) + (b * 0.5 * y22_11);

    // This is the integral of v²·sqrt(1 - v²) between the ends; cyy adds b times the cubic
    // difference here and its k term further down.
    sum = ((((y2 * y2 * y2 * 2.0) - y2) * L2) - (((y111 * 2.0) - y1) * L1)) + (theta2 - theta1);

    double  cyy = (sum / 8.0) + (b * y222_111 / 3.0);

    // cxy integrates v times half of (b + k·v)² - (1 - v²); its (1 + k²) quartic part is added
    // further down.
    double  cxy = (0.25 * ((b * b) - 1.0) * y22_11) + (b * k * y222_111 / 3.0);

    // cxx integrates a third of (b + k·v)³ + (1 - v²)^(3/2), the cube of the right edge's u minus
    // the cube of the arc's u. The sum is built in stages before the final division by 3.
    sum = (5.0 * ((y2 * L2) - (y1 * L1))) + (3.0 * (theta2 - theta1))
        - (2.0 * ((y2 * y2 * y2 * L2) - (y111 * L1)));
    sum = (sum * 0.5) + (k * k * k * y2222_1111);
    sum = (sum * 0.25) + ((b * b * b * h_r) + (b * 1.5 * b * k * y22_11) + (b * k * k * y222_111));

    double  cxx = (sum / 3.0);

    cyy = cyy + (0.25 * k * y2222_1111);
    cxy = cxy + (0.125 * (1.0 + (k * k)) * y2222_1111);

    // Back to real size: each unit integral gets radius² for the area element, and x = centerX +
    // radius·u and y = centerY + radius·v are expanded. For example, the integral of x is
    // radius²(radius·cx + centerX·c).
    area = (area * radiusSquared);

    momentX = (radius * cx) + (centerX * c);
    momentX = (momentX * radiusSquared);

    momentY = (radius * cy) + (centerY * c);
    momentY = (momentY * radiusSquared);

    // Expanding (centerX + radius·u)² gives three terms; inertiaXY and inertiaYY follow the same
    // expansion with v.
    inertiaXX = (radiusSquared * cxx) + (2.0 * radius * centerX * cx) + (centerX * centerX * c);
    inertiaXX = (inertiaXX * radiusSquared);

    inertiaXY = (radiusSquared * cxy) + (radius * centerY * cx)
        + (centerX * radius * cy) + (centerX * centerY * c);
    inertiaXY = (inertiaXY * radiusSquared);

    inertiaYY = (radiusSquared * cyy) + (2.0 * radius * centerY * cy) + (centerY * centerY * c);
    inertiaYY = (inertiaYY * radiusSquared);

    checkNaN();

    // A negative area only prints a diagnostic; the computed values are kept.
    if (area < 0.0)
        System.out.println(
            String.valueOf(instanceCount)
            + " area " + String.valueOf(area)
            + " " + toString());

    instanceCount += 1;
}	// computeMoments()

/**
 * Narrows an angle interval through intersectInterval with narrowed, using Math.atan2 directions
 * in (-π, π] from (x, y) to the corners and arc ends. The case depends on where y sits against the
 * band.
 */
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


    if (y < minY)
    {
	// Below the band: from the smaller angle to the two right-edge corners up to the angle to the
	// bottom arc end.
	belowLeft = Math.atan2(minY - y, xAtMinY - x);
	t = Math.atan2(maxY - y, xBoundAtMaxY - x);
        return
            intersectInterval(
                Math.min(t, Math.atan2(minY - y, xBoundAtMinY - x)),
                belowLeft,
                narrowed);
    }
    else if (y == minY)
    {
	// Level with the bottom: from the top-right corner's angle up to π.
	t = Math.atan2(maxY - y, xBoundAtMaxY - x);
	return intersectInterval(t, Math.PI, narrowed);
    }
    else if (y < maxY)
    {
        // Inside the band: from the top-right corner's angle to the bottom-right corner's angle.
        double  above = Math.atan2(maxY - y, xBoundAtMaxY - x);
        t = Math.atan2(minY - y, xBoundAtMinY - x);

	return intersectInterval(above, t, narrowed);
    }
    else if (y == maxY)
    {
	// Level with the top: from -π up to the bottom-right corner's angle.
	t = Math.atan2(minY - y, xBoundAtMinY - x);
	return intersectInterval(-Math.PI, t, narrowed);
    }
    else
    {
	// Above the band: from the top arc end's angle up to the larger of the angles to the two
	// right-edge corners.
	belowLeft = Math.atan2(maxY - y, xAtMaxY - x);
	t = Math.atan2(maxY - y, xBoundAtMaxY - x);
	calculated =
            intersectInterval(
                belowLeft,
                Math.max(t, Math.atan2(minY - y, xBoundAtMinY - x)),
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
    // Reads as minY, the bottom arc and edge x, radius, the center, the top arc and edge x, then
    // maxY.
    String  s = "LA " + minY + " [" + xAtMinY + ", " + xBoundAtMinY + "]  " + radius;
    s = s + " " + "(" + centerX + ", " + centerY + ")";
    s = s + " " + "[" + xAtMaxY + ", " + xBoundAtMaxY + "]" + " " + maxY;
	
    return s;
}	// toString() public final

@Override
public final boolean
    containsPoint(
        double  [] p)
{
    // setMaxAt takes the first corner and updateMinAt the other three; then comes the one circle
    // point whose direction from the center is p.
    setMaxAt(xAtMinY, minY, p);

    updateMinAt(xBoundAtMinY, minY, p);

    updateMinAt(xAtMaxY, maxY, p);
    updateMinAt(xBoundAtMaxY, maxY, p);

    // The circle point in direction p from the center lies on this left half only when p[0] <= 0.
    // It counts only if its height is within [minY, maxY].
    if (p[0] <= 0.0)
    {
        // The code divides by the length m of p, so radius·p/m is the circle point in direction p.
        double  m = Math.sqrt((p[0] * p[0]) + (p[1] * p[1]));
        double  y = centerY + ((radius * p[1]) / m);

        if ((minY <= y) && (y <= maxY))
            updateMinAt(centerX + (radius * p[0]) / m, y, p);
    }

    // The small negative margin keeps results near zero from counting as true.
    if (minimum < -1e-05)
        return true;
    else
        return false;
}       // containsPoint(double []) public final

/**
 * Appends the part of this circle's left side between heights yPrevious and yNext, with its right
 * edge running from xPrevious to xNext. It is a new LeftArc sharing owner and the reversed flag.
 */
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
        // The thin Piece spans xMin to xMax at both heights, with xMin at the circle x at mid
        // height unless that lies within 0.1 of xMax. Worked: center (0, 0), radius 1, heights 0
        // and 0.004 and edge x values 0.5 and 0.6 give root about 1, xMin -1 and xMax 0.6.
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
    // Keeps the part above yBottom. Nothing is added when yBottom >= maxY; the whole arc is added
    // when yBottom <= minY.
    if (yBottom < maxY)
    {
        if (yBottom <= minY)
        {
            splitPolygons.add(this);
            return;
        }

        // The new part needs the right-edge x at yBottom as its bottom corner.
        double  xNormal = fromNormalizedX(yBottom);

        addArcPart(
            yBottom, xNormal, maxY, xBoundAtMaxY,
            splitPolygons);
    }
}	// splitAtMinY(double, ArrayList) public final

/**
 * Keeps the part below yTop: nothing when yTop <= minY, the whole arc when yTop >= maxY, and
 * otherwise a new part from minY to yTop ending at the right-edge x there.
 */
@Override
public final void
    splitAtMaxY(
	double  yTop,
	ArrayList   splitPolygons)
{
    if (minY < yTop)
    {
        if (maxY <= yTop)
        {
            splitPolygons.add(this);
            return;
        }

        double  xNormal = fromNormalizedX(yTop);

        addArcPart(
            minY, xBoundAtMinY, yTop, xNormal,
            splitPolygons);
    }
}	// splitAtMaxY(double, ArrayList) public final

/**
 * Adds the part left of the vertical line x = xValue, with that line as right edge. Callers pass
 * xValue no greater than xBoundAtMinY.
 */
private void
    addBoundaryPieces(
        double  xValue,
        ArrayList   splitPolygons)
{
    // When the line passes left of the top arc end, the part ends at the upper crossing centerY +
    // root. When the top edge corner is right of the line, the part spans the full height with the
    // line as its right edge.
    if (xValue < xAtMaxY)
    {
        double  safeDiff = centerX - xValue;
        double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

        addArcPart(
            minY, xValue, centerY + root, xValue,
            splitPolygons);
    }
    else if (xValue <= xBoundAtMaxY)
        addArcPart(
            minY, xValue, maxY, xValue,
            splitPolygons);
    else
    {
        // The line crosses the right edge at yNormal. Below that height the line bounds the part;
        // above it the original edge lies left of the line and bounds it.
        double  yNormal = toNormalizedX(xValue);

        addArcPart(
            minY, xValue, yNormal, xValue,
            splitPolygons);
        addArcPart(
            yNormal, xValue, maxY, xBoundAtMaxY,
            splitPolygons);
    }
}       // addBoundaryPieces(double, ArrayList)

/**
 * Keeps the part left of x = xLine. Cases that do not return, such as a line clear of the circle,
 * add nothing.
 */
@Override
public final void
    splitAtLeftX(
        double  xLine,
        ArrayList   splitPolygons)
{
    // Line left of the bottom arc end: the kept part lies between circle and line, from the lower
    // crossing up to the upper crossing or maxY.
    if (xLine < xAtMinY)
    {
        double  safeDiff = centerX - xLine;

	if (safeDiff < radius)
	{
	    double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

            if (centerY - root < maxY)
            {
		addArcPart(
                    centerY - root, xLine,
                    Math.min(maxY, centerY + root), xLine,
                    splitPolygons);
                return;
            }
	}
    }
    else if (xLine == xAtMinY)
    {
        // Through the bottom arc end: only a bottom below centerY leaves any circle left of the
        // line.
        if (minY < centerY)
        {
            addBoundaryPieces(xLine, splitPolygons);
            return;
        }
    }
    else if (xLine < xBoundAtMinY)
    {
        addBoundaryPieces(xLine, splitPolygons);
        return;
    }
    else if (xBoundAtMaxY <= xLine)
    {
        // The earlier tests put xLine at or past the bottom-right corner, so here the whole region
        // lies left of the line.
        splitPolygons.add(this);
        return;
    }
    else if (xLine == xBoundAtMinY)
    {
        addBoundaryPieces(xLine, splitPolygons);
        return;
    }
    else
    {
        // Line between the edge corners: below yNormal the original edge bounds the part and above
        // it the line does, up to the upper circle crossing when that comes before maxY.
        double  yNormal = toNormalizedX(xLine);

        addArcPart(
            minY, xBoundAtMinY, yNormal, xLine,
            splitPolygons);

        if (xLine < xAtMaxY)
        {
            double  safeDiff = centerX - xLine;
            double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

            addArcPart(
                yNormal, xLine, centerY + root, xLine,
                splitPolygons);
        }
        else
            addArcPart(
                yNormal, xLine, maxY, xLine,
                splitPolygons);
    }
}       // splitAtLeftX(double, ArrayList) public final

/**
 * Keeps the part right of x = xRight, using arc parts where the circle still bounds the left side
 * and Pieces where the line does. Lines within 1e-05 of xAtMinY or xBoundAtMaxY are treated as
 * passing through them.
 */
@Override
public final void
    splitAtRightX(
	double  xRight,
	ArrayList   splitPolygons)
{
    if (xRight < xAtMinY)
    {
	double  safeDiff = centerX - xRight;

	// The line misses the circle, so the whole region lies right of it.
	if (radius <= safeDiff)
        {
	    splitPolygons.add(this);
            return;
        }

        double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

	// The crossing heights centerY ± root miss the band, so the line stays clear of the region.
	if ((maxY <= (centerY - root))
            || ((centerY + root) <= minY))
	    splitPolygons.add(this);
	else
	{
	    // Here yNormal is the right-edge x at the lower crossing. Below that crossing the arc part
	    // is kept whole; between the crossings the line forms the left side.
	    double  yNormal = fromNormalizedX(centerY - root);

	    addArcPart(
                minY, xBoundAtMinY, centerY - root, yNormal,
                splitPolygons);

	    if (xRight < xAtMaxY)
            {
                double  yUpper = fromNormalizedX(centerY + root);

		splitPolygons.add(
                    new Piece(
                        centerY - root, xRight, yNormal,
                        centerY + root, xRight, yUpper, owner));

                addArcPart(
                    centerY + root, yUpper, maxY, xBoundAtMaxY,
                    splitPolygons);
            }
            else
		splitPolygons.add(
                    new Piece(
                        centerY - root, xRight, yNormal,
                        maxY, xRight, xBoundAtMaxY, owner));
	}
    }
    else if (xRight < (xAtMinY + 1e-05))
    {
        // With the bottom at or above centerY, the arc bends right going up, so all of it lies
        // right of the line.
        if (centerY <= minY)
	    splitPolygons.add(this);
        else if (xRight < (xAtMaxY - 1e-05))
        {
            // yOr mirrors minY about centerY, where the circle has the same x as at minY. Worked:
            // centerY 0 and minY -0.6 give yOr 0.6.
            double  yOr = (2.0 * centerY) - minY;
	    double  yNormal = fromNormalizedX(yOr);

            // Between minY and yOr the circle is left of the line, so a Piece with the line as its
            // left side covers that span and the arc resumes above yOr.
            splitPolygons.add(
                new Piece(
                    minY, xRight, xBoundAtMinY,
                    yOr, xRight, yNormal, owner));

            addArcPart(
                yOr, yNormal, maxY, xBoundAtMaxY,
                splitPolygons);
        }
        else if (xRight <= xBoundAtMaxY)
            splitPolygons.add(
                new Piece(
                    minY, xRight, xBoundAtMinY,
                    maxY, xRight, xBoundAtMaxY, owner));
        else
        {
            // The edge meets the line at yUpper, so the Piece closes to the point (xRight,
            // yUpper).
            double  yUpper = toNormalizedX(xRight);

            splitPolygons.add(
                new Piece(
                    minY, xRight, xBoundAtMinY,
                    yUpper, xRight, xRight, owner));
        }
    }
    else if (xRight < xBoundAtMinY)
    {
        // Line inside at the bottom: a Piece runs up to the upper circle crossing, then an arc
        // part covers the rest, when the line passes left of the top arc end.
        if (xRight < xAtMaxY)
        {
            double  safeDiff = centerX - xRight;
            double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

            double  yNormal = fromNormalizedX(centerY + root);

            splitPolygons.add(
                new Piece(
                    minY, xRight, xBoundAtMinY,
                    centerY + root, xRight, yNormal, owner));

            addArcPart(
                centerY + root, yNormal, maxY, xBoundAtMaxY,
                splitPolygons);
        }
        else if (xRight <= (xBoundAtMaxY - 1e-05))
	    splitPolygons.add(
                new Piece(
                    minY, xRight, xBoundAtMinY,
                    maxY, xRight, xBoundAtMaxY, owner));
        else
        {
            // Within 1e-05 of or past the top edge corner: the Piece ends where the edge meets the
            // line.
            double  yNormal = toNormalizedX(xRight);

	    splitPolygons.add(
                new Piece(
                    minY, xRight, xBoundAtMinY,
                    yNormal, xRight, xRight, owner));
        }
    }
    else if (xRight < xBoundAtMaxY)
    {
        // Line between the edge corners: the kept part starts at yNormal, where the edge crosses
        // the line. Lines right of both corners add nothing.
        double  yNormal = toNormalizedX(xRight);

        if (xRight < xAtMaxY)
        {
            double  safeDiff = centerX - xRight;
            double  root = safeSqrtDiff(radiusSquared, (safeDiff * safeDiff));

	    double  yUpper = fromNormalizedX(centerY + root);

            splitPolygons.add(
                new Piece(
                    yNormal, xRight, xRight,
                    centerY + root, xRight, yUpper, owner));

            addArcPart(
                centerY + root, yUpper, maxY, xBoundAtMaxY,
                splitPolygons);
        }
        else
            splitPolygons.add(
                new Piece(
                    yNormal, xRight, xRight,
                    maxY, xRight, xBoundAtMaxY, owner));
    }
}	// splitAtRightX(double, ArrayList) public final

/**
 * Keeps the part left of the line set by ConicArc.solveCoefficients; results of linearY
 * are used as x values at the given heights.
 */
@Override
public final void
    collectLeftEdges(
	ArrayList   leftEdges)
{
    // These are the line's x at the band ends, compared with arc ends and edge corners to pick the
    // case. solveQuadratic is used as the line's crossing heights with the circle, index 0 as the
    // lower, and solveRightX as its crossing height with the right edge.
    double  y1 = linearY(minY);
    double  y2 = linearY(maxY);

    // Line at or left of the bottom arc end: only the span between its two circle crossings can
    // lie left of it; otherwise nothing is added.
    if (y1 <= xAtMinY)
    {
        double  [] xSplitPoints = solveQuadratic(centerX, centerY, radiusSquared);

        if (xSplitPoints != null)
        {
            if ((1 < xSplitPoints.length)
                && (xSplitPoints[0] < maxY)
                && (minY < xSplitPoints[1]))
            {
                addArcPart(
                    xSplitPoints[0], linearY(xSplitPoints[0]),
                    xSplitPoints[1], linearY(xSplitPoints[1]),
                    leftEdges);
                return;
            }
        }
    }
    else if (y1 <= xBoundAtMinY)
    {
        // Line inside at the bottom: the part runs up to where the line leaves through the circle,
        // to maxY, or to its crossing with the edge, after which the original edge bounds the
        // rest.
        if (y2 < xAtMaxY)
        {
            double  []  xSplitPoints = solveQuadratic(centerX, centerY, radiusSquared);
            addArcPart(
                minY, y1, xSplitPoints[1], linearY(xSplitPoints[1]),
                leftEdges);
        }
        else if (y2 <= xBoundAtMaxY)
            addArcPart(
                minY, y1, maxY, y2,
                leftEdges);
        else
        {
            double yNormal = solveRightX();
            double x = fromNormalizedX(yNormal);
            addArcPart(
                minY, y1, yNormal, x,
                leftEdges);
            addArcPart(
                yNormal, x, maxY, xBoundAtMaxY,
                leftEdges);
        }
    }
    else
    {
        // Line right of the bottom edge corner: below yNormal the original edge bounds the part
        // and above it the line does. A line right of the top corner too keeps the whole arc.
        if (y2 < xBoundAtMaxY)
        {
               double yNormal = solveRightX();
               double x = fromNormalizedX(yNormal);
               addArcPart(
                   minY, xBoundAtMinY, yNormal, x,
                   leftEdges);

               if (y2 < xAtMaxY)
               {
                   double  [] xSplitPoints = solveQuadratic(centerX, centerY, radiusSquared);
                   double xLeft = linearY(xSplitPoints[1]);
                   addArcPart(
                       yNormal, x, xSplitPoints[1], xLeft,
                       leftEdges);
               }
               else
                   addArcPart(
                       yNormal, x, maxY, y2,
                       leftEdges);
         }
         else
               leftEdges.add(this);
    }
}	// collectLeftEdges(ArrayList) public final

@Override
public final void
    collectRightEdges(
	ArrayList   rightEdges)
{
    // Mirrors collectLeftEdges but keeps the part right of the line, so Pieces take the line as
    // their left side.
    double  y1 = linearY(minY);
    double  y2 = linearY(maxY);

    // Below the lower crossing leftX the whole width is kept; from leftX a Piece follows the line
    // up to the upper crossing, maxY or the edge. Without two crossings overlapping the band the
    // whole arc is kept.
    if (y1 <= xAtMinY)
    {
        double  []  xSplitPoints = solveQuadratic(centerX, centerY, radiusSquared);

        if ((xSplitPoints != null)
            && (1 != xSplitPoints.length)
            && !(maxY <= xSplitPoints[0])
            && !(xSplitPoints[1] <= minY))
	{
            double  leftX = xSplitPoints[0];
	    double  y = y1;
	    double  x = xBoundAtMinY;

	    if (minY < leftX)
	    {
                y = linearY(leftX);
                x = fromNormalizedX(leftX);



		addArcPart(
                    minY, xBoundAtMinY, leftX, x, rightEdges);
            }

            if (y2 < xAtMaxY)
	    {
                double  upperBound = xSplitPoints[1];
                double  yUpper = linearY(upperBound);
                double  xFix = fromNormalizedX(upperBound);



		rightEdges.add(
                    new Piece(
                        leftX, y, x,
                        upperBound, yUpper, xFix, owner));

		addArcPart(
                    upperBound, xFix, maxY, xBoundAtMaxY, rightEdges);
            }
            else if (y2 <= xBoundAtMaxY)
                rightEdges.add(
                    new Piece(
                        leftX, y, x,
                        maxY, y2, xBoundAtMaxY, owner));
	    else
	    {
                // xFix is the height where the line meets the edge and yFix the edge x there, so
                // the Piece closes to a point.
                double  xFix = solveRightX();
                double  yFix = fromNormalizedX(xFix);

		rightEdges.add(
                    new Piece(
                        leftX, y, x,
                        xFix, yFix, yFix, owner));
            }
        }
	else
            rightEdges.add(this);
    }
    else if (y1 <= xBoundAtMinY)
    {
        // Line inside at the bottom: a Piece from minY ends where the line leaves through the
        // circle (with the arc part above), at maxY, or at the edge.
        if (y2 < xAtMaxY)
	{
            double  []  xSplitPoints = solveQuadratic(centerX, centerY, radiusSquared);
            double  bound = xSplitPoints[1];
            double  yPosition = linearY(bound);
            double  xBound = fromNormalizedX(bound);



            rightEdges.add(
                new Piece(
                    minY, y1, xBoundAtMinY,
                    bound, yPosition, xBound, owner));

            addArcPart(
                bound, xBound, maxY, xBoundAtMaxY,
                rightEdges);
        }
        else if (y2 <= xBoundAtMaxY)
            rightEdges.add(
                new Piece(
                    minY, y1, xBoundAtMinY,
                    maxY, y2, xBoundAtMaxY, owner));
        else
        {
            double  xFix = solveRightX();
            double  yFix = fromNormalizedX(xFix);



            rightEdges.add(
                new Piece(
                    minY, y1, xBoundAtMinY,
                    xFix, yFix, yFix, owner));
        }
    }
    else if (y2 < xBoundAtMaxY)
    {
        // The kept part starts at the edge crossing yBottom with a pointed bottom. A line right of
        // both edge corners adds nothing.
        double  yBottom = solveRightX();
        double  xBottom = fromNormalizedX(yBottom);

	if (y2 < xAtMaxY)
	{
            double  []  xSplitPoints = solveQuadratic(centerX, centerY, radiusSquared);
            double  bound = xSplitPoints[1];
            double  yPosition = linearY(bound);
            double  xBound = fromNormalizedX(bound);



            rightEdges.add(
                new Piece(
                    yBottom, xBottom, xBottom,
                    bound, yPosition, xBound, owner));

            addArcPart(
                bound, xBound, maxY, xBoundAtMaxY,
                rightEdges);
        }
	else
            rightEdges.add(
                new Piece(
                    yBottom, xBottom, xBottom,
                    maxY, y2, xBoundAtMaxY, owner));
    }
}	// collectRightEdges(ArrayList) public final

/**
 * Returns {x values, y values}: the circle's leftmost x with centerX, and minY with maxY.
 */
@Override
final double
    []  []  getVertices()
{
    double  x[] = { (centerX - radius), centerX };
    double  y[] = { minY, maxY };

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
    // Walks the outline from the top-right corner to the top arc end, along the arc, then to the
    // bottom arc end and bottom-right corner, and passes the points to drawPolygon.
    ArrayList   pointList = new ArrayList();

    addPoint(xBoundAtMaxY, maxY, pointList);
    addPoint(xAtMaxY, maxY, pointList);

    double  startAngle = Math.atan2(maxY - centerY, xAtMaxY - centerX);
    double  endAngle = Math.atan2(minY - centerY, xAtMinY - centerX);

    // When atan2 gives the bottom end the smaller angle, 2π is added so the sweep runs
    // counterclockwise. Worked for the half disc: start π/2 and end -π/2 become a sweep from π/2
    // to 3π/2.
    if (endAngle < startAngle)
        endAngle += (2.0 * Math.PI);

    // Places points about 4 pixels apart along the arc. Worked: scale 10 and radius 2 give 20
    // pixels per radian and a step of 0.2. A zero sweep adds no points.
    double  skip = 4.0 / (scale * radius);

    for (
        double angle = startAngle + skip;
        angle < endAngle;
        angle += skip)
    {
        double  x = centerX + (radius * Math.cos(angle));
        double  y = centerY + (radius * Math.sin(angle));

        addPoint(x, y, pointList);
    }

    addPoint(xAtMinY, minY, pointList);
    addPoint(xBoundAtMinY, minY, pointList);

    drawPolygon(deltaX, deltaY, pointList, scale, g2d);
}       // drawArc(double, double, double, Graphics2D) final
}       // LeftArc
