/*
 * Classifies box corners against a CircleRegion's circle, bumping its inside, boundary or outside
 * counter, and adds the points where box sides cross that circle. The list-taking constructor
 * appends the crossings on the side from the previous corner and then the corner, keeping the list
 * in walking order; compareTo orders by x only, ignoring y.
 */
package render;

import java.util.ArrayList;

/**
 * A box corner or a crossing of a box side with the circle of a CircleRegion.
 * Its kind is 0 outside the circle, 1 inside, 2 on the circle and 3 for a crossing.
 */
final class CirclePoint implements Comparable
{
	int kind;
	double x;
	double y;
	CircleRegion owner;

	public final String toString()
	{
		return kind + " (" + x + ", " + y + ")";
	}

	CirclePoint(final CircleRegion owner, final double x, final double y)
	{
		this.owner = owner;
		this.x = x;
		this.y = y;

		final double dx = x - owner.centerX;
		final double dy = y - owner.centerY;
		final double dist = dx * dx + dy * dy;
		if(dist < owner.radiusSquared)
		{
			kind = 1;
			owner.insideCount++;
		}
		else if(dist == owner.radiusSquared)
		{
			kind = 2;
			owner.boundaryCount++;
		}
		else
		{
			kind = 0;
			owner.outsideCount++;
		}
	}

	private CirclePoint(final CircleRegion ownerSet, final double weight, final CirclePoint beginning, final CirclePoint end)
	{
		owner = ownerSet;
		x = weight * end.x;
		y = weight * end.y;
		final double beginningWeight = 1.0 - weight;
		x += beginningWeight * beginning.x;
		y += beginningWeight * beginning.y;
		kind = 3;
	}

	CirclePoint(final CircleRegion owner, final CirclePoint lastAdded, final double x, final double y, final ArrayList bag)
	{
		this(owner, x, y);
		addIntersections(lastAdded, bag);
		bag.add(this);
	}

	final void addIntersections(final CirclePoint lastAdded, final ArrayList bag)
	{
		// Two corners that are not outside both lie in the convex disk, so the side between them
		// cannot cross the circle.
		if(lastAdded.kind != 0 && kind != 0)
			return;
		final double dx = x - lastAdded.x;
		final double startX = lastAdded.x - owner.centerX;
		final double dy = y - lastAdded.y;
		final double startY = lastAdded.y - owner.centerY;
		final double quadratic = dx * dx + dy * dy;
		final double linear = 2 * (dx * startX + dy * startY);
		// Roots t of |start + t*d - center|^2 = r^2; e.g. side (-2,0) to (2,0) against the unit
		// circle at the origin gives discriminant 64 and t = 0.25 and 0.75, crossings at x = -1
		// and 1.
		final double discriminant = linear * linear - quadratic * 4 * (startX * startX + startY * startY - owner.radiusSquared);
		if(discriminant == 0.0)
			addSplitPoint(lastAdded, linear * -0.5 / quadratic, bag);
		else if(0.0 < discriminant)
		{
			// Set for any two roots, even when neither lies within the side.
			owner.wrapped = true;
			final double stamp = linear * (-0.5 / quadratic);
			final double delta = Math.sqrt(discriminant) * (0.5 / quadratic);
			addSplitPoint(lastAdded, stamp - delta, bag);
			addSplitPoint(lastAdded, stamp + delta, bag);
		}
	}

	private void addSplitPoint(final CirclePoint lastAdded, final double m, final ArrayList bag)
	{
		// Roots at 0 or 1 are the corners themselves, already classified, so only strictly
		// interior ones are added.
		if(0.0 < m && m < 1.0)
		{
			bag.add(new CirclePoint(owner, m, lastAdded, this));
			owner.boundaryCount++;
		}
	}

	public final int compareTo(final Object otherObj)
	{
		final CirclePoint other = (CirclePoint)otherObj;
		int result;
		result = 0;
		if(x < other.x)
			result--;
		else if(other.x < x)
			result++;
		return result;
	}
}
