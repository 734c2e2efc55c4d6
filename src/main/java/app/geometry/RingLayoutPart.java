/*
 * Builds a band of triangles between an upper and a lower curve of control points and measures it.
 * The constructor tags upper points with param 0 and lower with 1, keeps untouched copies,
 * measures the angle between the curves' first points around the y axis, then either trims to the
 * last two rows or adjusts heights and splits rows at the upper curve's third height into segments
 * and extraSegments. assignIndex sets reversed and index, and updateArea reads reversed to pick a
 * projection. maxOverlap walks height samples on both curves in step, builds Patch chains for each
 * step and returns the longest.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.Iterator;

final class RingLayoutPart {
	double angle;
	boolean closed, reversed;
	double area;
	/**
	 * Subtracted from the projected total in updateArea to give area.
	 */
	double bias;
	double length;
	/**
	 * Copies of the constructor inputs taken before trimming or adjustment; integrate rebuilds a
	 * part from them.
	 */
	private ControlPoint[] baseA, baseB;
	private ControlPoint[] upperCurve, lowerCurve;
	final WrapPanel context;
	double startValue, endValue;
	/**
	 * Stays -1 unless assignIndex hands this part a number.
	 */
	int index;
	double[] times;
	/**
	 * Raw lists of Triangle; extraSegments stays null unless the constructor splits rows at a
	 * height.
	 */
	ArrayList segments, extraSegments;

	/**
	 * Expects upper and lower of equal length, at most four to fit baseA and baseB, and exactly
	 * four when upper[1] lies above limit, since adjustValues reads index 3. It sets param on the
	 * caller's own points before copying them.
	 */
	RingLayoutPart(WrapPanel context, 
		double[] times, double limit,
		ControlPoint[] upper, ControlPoint[] lower) 
	{
		this.context = context;
		area = bias = length = 0.;
		baseA = new ControlPoint[4]; 
		baseB = new ControlPoint[4];
		upperCurve = new ControlPoint[4]; 
		lowerCurve = new ControlPoint[4];
		index = -1;
		segments = new ArrayList();
		extraSegments = null;
		this.times = times;
		for (int i = 0; i < upper.length; ++i) {
			upper[i].param = 0.0;
			lower[i].param = 1.0;
			baseA[i] = new ControlPoint(context, upper[i]);
			baseB[i] = new ControlPoint(context, lower[i]);
		}
		// angleDiff subtracts π from each atan2, which cancels in the difference: upper at x 0, z
		// 1 and lower at x 1, z 0 give π/2; swapped, -π/2 wraps to 3π/2.
		angle = angleDiff(upper[0].xCoord, upper[0].zCoord);
		angle -= angleDiff(lower[0].xCoord, lower[0].zCoord);
		if (angle < 0)
			angle += 2 * Math.PI;
		// The negated test also sends a NaN height down this branch.
		if (!(upper[1].yCoord <= limit)) {
			// Read from the caller's points, before adjustValues shifts the copies.
			double split = upper[2].yCoord;
			extraSegments = new ArrayList();
			trim(0, upper, lower);
			adjustValues(limit, upperCurve);
			adjustValues(limit, lowerCurve);
			// Runs after the adjustments, which can make neighbouring rows equal in height.
			removeDuplicates();
			// Each row pair i-1, i becomes two triangles, routed to extraSegments when the upper
			// point at i is at or below split.
			for (int i = 1; i < upperCurve.length; ++i) {
				if (upperCurve[i].yCoord <= split)
					addSegments(split, i, extraSegments);
				else
					addSegments(split, i, segments);
			}
		}
		else {
			// Keeps only rows 2 and 3, giving one quad split at height 0.
			trim(2, upper, lower);
			addSegments(0., 1, segments);
		}
		startValue = upperCurve[upperCurve.length - 1].yCoord;
		endValue = upperCurve[upperCurve.length - 2].yCoord;
		for (Iterator si = segments.iterator(); si.hasNext(); ) {
			Triangle s = (Triangle) si.next();
			s.computeNormal();
		}
		if (extraSegments != null) {
			for (Iterator si = extraSegments.iterator(); si.hasNext(); ) {
				Triangle s = (Triangle) si.next();
				s.computeNormal();
			}
		}
	}

	/**
	 * Splits the quad between rows i-1 and i into two triangles sharing one diagonal, either upper
	 * i to lower i-1 or upper i-1 to lower i, chosen by where the row heights lie against split.
	 * With split 0 and both rows above it, lower i-1 at y 1 under upper i-1 at y 3 picks the
	 * diagonal from upper i-1 to lower i.
	 */
	private void addSegments(double split, 
		int i, ArrayList segments) 
	{
		if (upperCurve[i-1].yCoord < split) {
			if (split < lowerCurve[i].yCoord) {
				segments.add(new Triangle(context, upperCurve[i-1], 
					lowerCurve[i-1], upperCurve[i]));
				segments.add(new Triangle(context, upperCurve[i], 
					lowerCurve[i-1], lowerCurve[i]));
			}
			else {
				segments.add(new Triangle(context, upperCurve[i-1], 
					lowerCurve[i-1], lowerCurve[i]));
				segments.add(new Triangle(context, upperCurve[i-1], 
					lowerCurve[i], upperCurve[i]));
			}
		}
		else if (lowerCurve[i-1].yCoord < split) {
			if (split < upperCurve[i].yCoord) {
				segments.add(new Triangle(context, upperCurve[i-1], 
					lowerCurve[i-1], lowerCurve[i]));
				segments.add(new Triangle(context, upperCurve[i-1], 
					lowerCurve[i], upperCurve[i]));
			}
			else {
				segments.add(new Triangle(context, upperCurve[i-1], 
					lowerCurve[i-1], upperCurve[i]));
				segments.add(new Triangle(context, upperCurve[i], 
					lowerCurve[i-1], lowerCurve[i]));
			}
		}
		else if (lowerCurve[i-1].yCoord < upperCurve[i-1].yCoord) {
			segments.add(new Triangle(context, upperCurve[i-1], 
				lowerCurve[i-1], lowerCurve[i]));
			segments.add(new Triangle(context, upperCurve[i-1], 
				lowerCurve[i], upperCurve[i]));
		}
		else {
			segments.add(new Triangle(context, upperCurve[i-1], 
				lowerCurve[i-1], upperCurve[i]));
			segments.add(new Triangle(context, upperCurve[i], 
				lowerCurve[i-1], lowerCurve[i]));
		}
	}

	/**
	 * Keeps row 0 and each row whose upper or lower height differs from the row before it in the
	 * original order, then shrinks both arrays; only y is compared. Upper heights 0, 2, 2, 5 with
	 * lower 1, 3, 3, 6 keep rows 0, 1 and 3.
	 */
	private void removeDuplicates() {
		int off = 1;
		for (int i = 1; i < upperCurve.length; ++i) {
			if (upperCurve[i].yCoord != upperCurve[i-1].yCoord
				|| lowerCurve[i].yCoord != lowerCurve[i-1].yCoord) 
			{
				upperCurve[off] = upperCurve[i];
				lowerCurve[off++] = lowerCurve[i];
			}
		}
		if (off < upperCurve.length) {
			upperCurve = copyPrefix(off, upperCurve);
			lowerCurve = copyPrefix(off, lowerCurve);
		}
	}

	/**
	 * Returns the next free number so callers can thread it through successive parts; index takes
	 * number only when the test below holds, else it keeps its old value.
	 */
	final int assignIndex(int number, 
		int[] tA, int[] tB, int[][] table) 
	{
		// Reversed when either second entry is 0, or both third entries are nonzero and either
		// first entry is 2.
		reversed = (tA[1] == 0 || tB[1] == 0)
			|| (tA[2] != 0 && tB[2] != 0
			&& (tA[0] == 2 || tB[0] == 2));
		// table is tested by reference against WrapPanel.moveTableE, not by contents.
		if ((table == WrapPanel.moveTableE 
			&& tA[1] != 0 && tA[2] != 0)
			|| tA[0] == 0 || tA[0] == 1)
		{
			index = number;
			++number;
		}
		return number;
	}

	/**
	 * Compares the planar distances of points 1 and 2 and shifts heights by their difference at
	 * slope 1. With xa 2, xb 5, curve[1].y 10 and threshold 8, point 1 drops to 7, at or below
	 * threshold, so point 0 follows to 7. Equal distances change nothing.
	 */
	private static void adjustValues(double threshold,
		ControlPoint[] curve)
	{
		double xa = curve[1].planarLength();
		double xb = curve[2].planarLength();
		if (xa < xb) {
			double dx = xb - xa;
			double y = curve[1].yCoord - 1.0 * dx;
			curve[1].yCoord = y;
			if (y <= threshold)
				curve[0].yCoord = y;
		}
		else if (xb < xa) {
			// Raises point 2 instead, but never above point 3.
			double dx = xa - xb;
			double y = curve[2].yCoord + 1.0 * dx;
			if (y < curve[3].yCoord)
				curve[2].yCoord = y;
			else
				curve[2].yCoord = curve[3].yCoord;
		}
	}

	/**
	 * Seeds with max so a running maximum can be passed across parts; covers both lists.
	 */
	final int maxCount(int max) {
		for (Iterator si = segments.iterator(); si.hasNext(); ) {
			Triangle s = (Triangle) si.next();
			max = Math.max(max, s.multiplicity);
		}
		if (extraSegments != null) {
			for (Iterator si = extraSegments.iterator(); si.hasNext(); ) {
				Triangle s = (Triangle) si.next();
				max = Math.max(max, s.multiplicity);
			}
		}
		return max;
	}

	private static double angleDiff(double a, double b) {
		double c = Math.atan2(b, a);
		return c - Math.PI;
	}

	/**
	 * The prefix shares the same point objects as source.
	 */
	private static ControlPoint[] copyPrefix(int length,
		ControlPoint[] source)
	{
		ControlPoint[] target = new ControlPoint[length];
		System.arraycopy(source, 0, target, 0, target.length);
		return target;
	}

	final double integrate(double a, double[] paramA,
		double b, double[] paramB, double[] limits)
	{
		ControlPoint[] mid1 = new ControlPoint[lowerCurve.length];
		double t = a / angle;
		int i;
		for (i = 0; i < lowerCurve.length; ++i)
			mid1[i] = upperCurve[i].lerp(t, lowerCurve[i]);
		// Rebuilds from baseA and baseB so this part's trimmed and adjusted curves do not carry
		// over, using paramA as times and b as the limit.
		RingLayoutPart sub = new RingLayoutPart(context, 
			paramA, b, baseA, baseB);
		return sub.maxOverlap(paramB, limits);
	}

	final double maxOverlap(double[] paramA, double[] paramB) {
		double max = 0.0;
		// An empty band (limits 5..5) overlaps nothing; its fractions would be 0/0.
		if (paramA[0] == paramA[1] || paramB[0] == paramB[1])
			return max;
		// Samples cover paramA on the upper curve and paramB on the lower; each walk advances
		// through its own list.
		Interpolant[] limitsA = buildSamples(paramA, upperCurve);
		Interpolant[] limitsB = buildSamples(paramB, lowerCurve);
		int ia = 1, ib = 1;
		Interpolant left = limitsA[0];
		Interpolant right = limitsB[0];
		Interpolant leftLimit = limitsA[limitsA.length - 1];
		Interpolant rightLimit = limitsB[limitsB.length - 1];
		// The walk stops at the shorter of the two spans.
		double end = Math.min(leftLimit.fraction, rightLimit.fraction);
		Patch upperChain, newChain;
		// Merge step: the side whose next sample has the smaller fraction sets the breakpoint, and
		// an Interpolant is made on the other side at that breakpoint between its current and next
		// sample. Equal fractions advance both lists.
		while (left.fraction < end && right.fraction < end) {
			Interpolant newUpper = limitsA[ia], newLower = limitsB[ib];
			double phase = left.fraction;
			double breakpoint;
			if (newUpper.fraction < newLower.fraction) {
				breakpoint = newUpper.fraction;
				Interpolant newRight = new Interpolant(context, 
					breakpoint, right, newLower);
				// Chain direction depends on which side's curve index is lower; equal indices need
				// a single patch.
				if (left.index < right.index) {
					upperChain = chainPatchRight(paramA, paramB, 
						left, newUpper, right, newRight);
				}
				else if (left.index == right.index) {
					upperChain = new Patch(context, 
						left.point, newUpper.point, right.point, newRight.point);
				}
				else {
					upperChain = chainPatchLeft(paramA, paramB, 
						left, newUpper, right, newRight);
				}
				++ia;
				left = newUpper;
				right = newRight;
			}
			else {
				breakpoint = newLower.fraction;
				if (newUpper.fraction == newLower.fraction) {
					if (left.index < right.index) {
						upperChain = chainPatchRight(paramA, paramB, 
							left, newUpper, right, newLower);
					}
					else if (left.index == right.index) {
						upperChain = new Patch(context, 
							left.point, newUpper.point, right.point, newLower.point);
					}
					else {
						upperChain = chainPatchLeft(paramA, paramB, 
							left, newUpper, right, newLower);
					}
					++ia;
					left = newUpper;
				}
				else {
					Interpolant newLeft = new Interpolant(context, 
						breakpoint, left, newUpper);
					if (left.index < right.index) {
						upperChain = chainPatchRight(paramA, paramB, 
							left, newLeft, right, newLower);
					}
					else if (left.index == right.index) {
						upperChain = new Patch(context, 
							left.point, newLeft.point, right.point, newLower.point);
					}
					else {
						upperChain = chainPatchLeft(paramA, paramB, 
							left, newLeft, right, newLower);
					}
					left = newLeft;
				}
				right = newLower;
				++ib;
			}
			// Only the largest chain length is kept.
			max = Math.max(max, upperChain.maxLength());
		}
		// Upper samples remain after the loop: one closing chain runs from left to the upper end
		// sample, across curve indices between left and right.
		if (ia < limitsA.length) {
			if (left.index < right.index) {
				int i;
				ControlPoint leftPoint = interpolate(paramA, 
					paramB, left.fraction, left.index+1);
				ControlPoint rightPoint = interpolate(paramA, 
					paramB, left.fraction, leftLimit.fraction, left.index+1);
				newChain = new Patch(context, 
					left.point, leftLimit.point, 
					leftPoint, rightPoint);
				for (i = left.index+2; i <= right.index; ++i) {
					ControlPoint newLeft = interpolate(paramA, 
						paramB, left.fraction, i);
					ControlPoint newRight = interpolate(paramA, 
						paramB, left.fraction, leftLimit.fraction, i);
					newChain = new Patch(context, 
						newChain, newLeft, newRight);
				}
				// When right is not exact, a last patch collapses onto right.point.
				if (!right.exact) {
					newChain = new Patch(context, 
						newChain, right.point, right.point);
				}
			}
			else if (left.index == right.index) {
				newChain = new Patch(context, 
					left.point, leftLimit.point, 
					right.point, right.point);
			}
			else {
				int i;
				ControlPoint rightPoint = interpolate(paramA, 
					paramB, left.fraction, right.index+1);
				ControlPoint coLeftPoint = interpolate(paramA, 
					paramB, left.fraction, leftLimit.fraction, right.index+1);
				newChain = new Patch(context, 
					rightPoint, coLeftPoint, 
					right.point, right.point);
				for (i = right.index+2; i <= left.index; ++i) {
					ControlPoint newRight = interpolate(paramA, 
						paramB, left.fraction, i);
					ControlPoint newLeft = interpolate(paramA, 
						paramB, left.fraction, leftLimit.fraction, i);
					newChain = new Patch(context, 
						newRight, newLeft, newChain);
				}
				newChain = new Patch(context, 
					left.point, leftLimit.point, newChain);
			}
			max = Math.max(max, newChain.maxLength());
		}
		else if (ib < limitsB.length) {
			if (left.index < right.index) {
				int i;
				ControlPoint leftPoint = interpolate(paramA, paramB, 
					left.fraction, left.index+1);
				ControlPoint rightPoint = interpolate(paramA, paramB, 
					left.fraction, right.fraction, left.index+1);
				newChain = new Patch(context, 
					left.point, left.point, 
					leftPoint, rightPoint);
				for (i = left.index+2; i <= leftLimit.index; ++i) {
					ControlPoint newLeft = interpolate(paramA, 
						paramB, left.fraction, i);
					ControlPoint newRight = interpolate(paramA, 
						paramB, left.fraction, right.fraction, i);
					newChain = new Patch(context, 
						newChain, newLeft, newRight);
				}
				newChain = new Patch(context, 
					newChain, leftLimit.point, right.point);
			}
			else if (left.index == right.index) {
				newChain = new Patch(context, 
					left.point, leftLimit.point, 
					right.point, right.point);
			}
			else {
				int i;
				ControlPoint leftPoint = interpolate(paramA, paramB, 
					left.fraction, right.index+1);
				ControlPoint rightPoint = interpolate(paramA, paramB, 
					left.fraction, right.fraction, right.index+1);
				newChain = new Patch(context, 
					leftPoint, rightPoint, 
					left.point, right.point);
				for (i = right.index+2; i <= left.index; ++i) {
					ControlPoint newLeft = interpolate(paramA, 
						paramB, left.fraction, i);
					ControlPoint newRight = interpolate(paramA, 
						paramB, left.fraction, right.fraction, i);
					newChain = new Patch(context, 
						newLeft, newRight, newChain);
				}
				if (!left.exact) {
					newChain = new Patch(context, 
						left.point, left.point, newChain);
				}
			}
			max = Math.max(max, newChain.maxLength());
		}
		return max;
	}

	/**
	 * Builds from the right side backward: first the patch touching right and rightLimit, then one
	 * patch prepended per index up to left.index, and finally the patch from left to leftLimit, so
	 * the returned patch heads the whole chain.
	 */
	private Patch chainPatchLeft(double[] paramA, double[] paramB,
		Interpolant left, Interpolant leftLimit,
		Interpolant right, Interpolant rightLimit)
	{
		int i;
		Patch newChain;
		ControlPoint leftPoint = interpolate(paramA, paramB, 
			left.fraction, right.index+1);
		ControlPoint rightPoint = interpolate(paramA, paramB, 
			leftLimit.fraction, right.index+1);
		newChain = new Patch(context, 
			leftPoint, rightPoint, 
			right.point, rightLimit.point);
		for (i = right.index+2; i <= left.index; ++i) {
			ControlPoint newLeft = interpolate(paramA, 
				paramB, left.fraction, i);
			ControlPoint newRight = interpolate(paramA, 
				paramB, leftLimit.fraction, i);
			newChain = new Patch(context, 
				newLeft, newRight, newChain);
		}
		newChain = new Patch(context, left.point, 
			leftLimit.point, newChain);
		return newChain;
	}

	/**
	 * Builds forward from left and leftLimit, appending one patch per index from left.index+1 to
	 * right.index and ending at right and rightLimit; each appended patch starts at the previous
	 * one's end points. The returned patch is the last one appended.
	 */
	private Patch chainPatchRight(double[] paramA, double[] paramB,
		Interpolant left, Interpolant leftLimit,
		Interpolant right, Interpolant rightLimit)
	{
		int i;
		Patch newChain;
		ControlPoint leftPoint = interpolate(paramA, 
			paramB, left.fraction, left.index+1);
		ControlPoint rightPoint = interpolate(paramA, 
			paramB, leftLimit.fraction, left.index+1);
		newChain = new Patch(context, 
			left.point, leftLimit.point, 
			leftPoint, rightPoint);
		for (i = left.index+2; i <= right.index; ++i) {
			ControlPoint newLeft = interpolate(paramA, 
				paramB, left.fraction, i);
			ControlPoint newRight = interpolate(paramA, 
				paramB, leftLimit.fraction, i);
			newChain = new Patch(context, 
				newChain, newLeft, newRight); 
		}
		newChain = new Patch(context, newChain, 
			right.point, rightLimit.point);
		return newChain;
	}

	/**
	 * a and b are the height fractions at the upper and lower end of rung index; the result is
	 * where a fraction varying linearly along that rung equals fractionA. a 0.2, b 0.6 and
	 * fractionA 0.4 give the rung's midpoint, param 0.5.
	 */
	private ControlPoint interpolate(double[] paramA, 
		double[] paramB, double fractionA, int index)
	{
		double a = upperCurve[index].fractionIn(paramA);
		double b = lowerCurve[index].fractionIn(paramB);
		return upperCurve[index].lerp((fractionA - a) / (b - a), lowerCurve[index]);
	}

	/**
	 * Finds where the rung's fraction, running c to d, meets one running a to b over the same step
	 * t: c - a = t(b - a - d + c). c 0.2, d 0.6, a 0.3, b 0.5 give t 0.5, both at 0.4.
	 */
	private ControlPoint interpolate(double[] paramA, double[] paramB, 
		double a, double b, int index) 
	{
		double c = upperCurve[index].fractionIn(paramA);
		double d = lowerCurve[index].fractionIn(paramB);
		double e = b - a - (d - c);
		double f = (c - a) / e;
		return upperCurve[index].lerp(f, lowerCurve[index]);
	}

	/**
	 * Lists the start sample, one sample per curve index after the start's index through the
	 * end's, and the end sample; an exact end drops its own index so it is not listed twice. Start
	 * index 0 and end index 2 give four entries, three when the end is exact; the size never falls
	 * below 2.
	 */
	private Interpolant[] buildSamples(double[] paramA, ControlPoint[] curve) {
		int num = 0, ip;
		Interpolant[] limits;
		Interpolant limitA = new Interpolant(context, 
			paramA[0], paramA, curve);
		Interpolant limitB = new Interpolant(context, 
			paramA[1], paramA, curve);
		ip = limitB.index;
		if (limitB.exact)
			ip -= 1;
		num = 1;
		limits = new Interpolant[Math.max(ip + 3 - (limitA.index+1), 2)];
		limits[0] = limitA;
		for (int i = limitA.index+1; i <= ip; ++i) {
			limits[num++] = new Interpolant(context, 
				paramA, i, curve);
		}
		limits[num] = limitB;
		return limits;
	}

	/**
	 * Copies rows from offset on into fresh points, so later height changes leave the caller's
	 * arrays alone.
	 */
	private void trim(int offset, 
		ControlPoint[] upper, ControlPoint[] lower)
	{
		upperCurve = new ControlPoint[upper.length - offset];
		lowerCurve = new ControlPoint[upperCurve.length];
		for (int i = 0; i < upperCurve.length; ++i) {
			upperCurve[i] = new ControlPoint(context, 
				upper[i+offset]);
			lowerCurve[i] = new ControlPoint(context, 
				lower[i+offset]);
		}
	}

	/**
	 * Rebuilds area from scratch: total is scale times twice the chosen size, each triangle in
	 * segments accumulates into this part, and area ends as total minus bias; extraSegments are
	 * not visited.
	 */
	final void updateArea(double scale, double sizeA, double sizeB) {
		area = 0.;
		length = 0.;
		Iterator si = segments.iterator();
		double total;
		// each triangle is flattened onto the x/y plane or the z/y plane
		if (reversed) {
			total = scale * (sizeA * 2.0);
			while (si.hasNext()) {
				Triangle s = (Triangle) si.next();
				Point2[] flat = new Point2[s.vertices.length];
				for (int i = 0; i < flat.length; ++i) {
					flat[i] = new Point2(s.owner, 
						s.vertices[i].xCoord, s.vertices[i].yCoord);
				}
				s.accumulate(flat, sizeA, this);
			}
		}
		else {
			total = scale * (sizeB * 2.0);
			while (si.hasNext()) {
				Triangle s = (Triangle) si.next();
				Point2[] flat = new Point2[s.vertices.length];
				for (int i = 0; i < flat.length; ++i) {
					flat[i] = new Point2(s.owner, 
						s.vertices[i].zCoord, s.vertices[i].yCoord);
				}
				s.accumulate(flat, sizeB, this);
			}
		}
		area = total - bias;
	}
}
