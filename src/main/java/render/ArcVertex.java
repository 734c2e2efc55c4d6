/*
 * Stores one node of the circular doubly linked contour that CircleRegion traces, with its squared
 * distance from the region's center for comparison against toleranceSquared; interpolate creates
 * crossing nodes and addTangentPath marks nodes lying on that circle.
 */
package render;

import java.util.ArrayList;

/**
 * A vertex of a contour traced against the tolerance circle of a CircleRegion.
 */
final class ArcVertex
{
	double x;
	double y;
	double distSquared;
	ArcVertex next;
	ArcVertex prev;
	final CircleRegion owner;

	ArcVertex(final CircleRegion owner, final ArcVertex prev, final double[] point)
	{
		this.owner = owner;
		next = null;
		this.prev = prev;
		x = point[0];
		// y briefly holds the offset from centerY for the distance sum, then is reset to the
		// point's own y.
		y = point[1] - owner.centerY;
		distSquared = x - owner.centerX;
		distSquared *= distSquared;
		distSquared += y * y;
		y = point[1];
	}

	private ArcVertex(final CircleRegion ownerSet, final ArcVertex previous, final double newX, final double newY)
	{
		owner = ownerSet;
		next = null;
		prev = previous;
		x = newX;
		y = newY;
		final double dx = x - owner.centerX;
		final double dy = y - owner.centerY;
		distSquared = dx * dx + dy * dy;
	}

	public final String toString()
	{
		return "(" + x + ", " + y + ") " + distSquared;
	}

	final ArcVertex interpolate(final double amount, final ArcVertex startingVert, final ArcVertex endingVert)
	{
		ArcVertex result = null;
		if(0.0 < amount && amount < 1.0)
		{
			result = new ArcVertex(owner, startingVert, amount * endingVert.x + (1.0 - amount) * x, amount * endingVert.y + (1.0 - amount) * y);
			// Crossings get exactly toleranceSquared, so callers find them with an equality test.
			result.distSquared = owner.toleranceSquared;
		}
		return result;
	}

	final double angle()
	{
		return Math.atan2(y - owner.centerY, x - owner.centerX);
	}

	/**
	 * Adds a small triangle marking a vertex that lies on the tolerance circle.
	 */
	final void addTangentPath(final ArrayList curves)
	{
		if(distSquared == owner.toleranceSquared)
		{
			final double[] points = new double[6];
			final double dx = x - owner.centerX;
			final double dy = y - owner.centerY;
			// Dividing by ten times the distance makes (nx, ny) 0.1 long, pointing away from the
			// center.
			final double dist = 10 * Math.sqrt(dx * dx + dy * dy);
			final double nx = dx / dist;
			final double ny = dy / dist;

			points[0] = x + nx;
			points[1] = y + ny;
			// Center at the origin and vertex (1,0) gives tip (1.1,0) and base corners (0.9,0.1)
			// and (0.9,-0.1).
			points[2] = x - nx - ny;
			points[3] = y - ny + nx;
			points[4] = points[2] + 2 * ny;
			points[5] = points[3] - 2 * nx;

			curves.add(new Triangulator(points));
		}
	}
}
