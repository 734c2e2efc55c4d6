/*
 * Finds the area and centroid of the part of a circle inside an axis-aligned box and emits its
 * outline to a PolygonCell. The constructor either treats a circle touching one box side as a
 * region of minWeight at the touch point, or runs solveBox, which walks corners and side crossings
 * counterclockwise through CirclePoint and sums a triangle fan plus the circular segments cut off
 * by outside corners. The points list and counters filled there drive buildPath, emitShape and
 * emitPath; emitPath sets tolerance before traceContour compares ArcVertex distances to it.
 */
package render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A circle with a center and a radius, clipped by an axis-aligned box.
 * The weight (area, at least minWeight) and the centroid of the clipped region are computed on construction,
 * and its outline can be emitted into a PolygonCell.
 * This class consists of:
 * - variant: 0 unless the circle only touches one side of the box;
 *   1 or 2 for a vertical side left or right of the center, 4 or 3 for a horizontal side with a smaller or larger y than the center.
 * - centroid: the region's centroid.
 * - weight: the region's weight.
 * - fullCircle: whether the weight equals the area of the whole circle.
 * - points: the box corners and the points where the box sides cross the circle.
 * - insideCount, outsideCount, boundaryCount:
 *   the number of points inside, outside, or on the circle.
 * - wrapped: whether the line of some box side crosses the circle twice.
 * - radius, radiusSquared: obvious, the square-radius being a frequent operand.
 * - tolerance, toleranceSquared: the radius of the circle the outline is traced against.
 * - minWeight: the minimum weight of a region.
 * - centerX, centerY: the circle's center.
 * - minX, maxX, minY, maxY: the coordinates of the box's sides.
 */
public final class CircleRegion
{
	private int variant = 0;

	private double weight = 0.0;
double radius;
double radiusSquared;
	private double tolerance;
double toleranceSquared;
	private double minWeight;

	private double[] centroid = new double[2];
public double minX;
public double maxX;
public double maxY;
public double minY;
public double centerX;
public double centerY;

int insideCount = 0;
int outsideCount = 0;
int boundaryCount = 0;
boolean wrapped = false;

private ArrayList points = new ArrayList();
private boolean fullCircle = false;

	/**
	 * Builds the part of the circle that lies inside the given box.
	 */
	public CircleRegion(final double centerX, final double centerY, final double radius, final double minX, final double maxY, final double maxX, final double minY, final double minWeight)
	{
		this.centerX = centerX;
		this.centerY = centerY;
		this.minWeight = minWeight;

		this.radius = radius;

		double upper;
		// Each step checks one side for tangency within 1e-7, else needs overlap on that axis to
		// go on: left extreme against maxX, right extreme against minX, bottom against maxY, top
		// against minY; a box apart from the circle matches none and leaves weight 0.
		if(Math.abs(upper = centerX - radius - maxX) < 0.0000001)
			applyVerticalEdge(maxX, minY, maxY);
		else if(upper < 0.0)
			if(Math.abs(upper = centerX + radius - minX) < 0.0000001)
				applyVerticalEdge(minX, minY, maxY);
			else if(0.0 < upper)
				if(Math.abs(upper = centerY - radius - maxY) < 0.0000001)
					applyHorizontalEdge(maxY, minX, maxX);
				else if(upper < 0.0)
					if(Math.abs(upper = centerY + radius - minY) < 0.0000001)
						applyHorizontalEdge(minY, minX, maxX);
					else if(0.0 < upper)
						solveBox(minX, maxY, maxX, minY);

		fullCircle = radius * radius * Math.PI - weight < 0.0000001;
	}

	/**
	 * Returns a region built against the given box with the touched side moved by the weight,
	 * or this region when it touches no single side.
	 */
	public final CircleRegion shifted(final double minX, final double maxY, final double maxX, final double minY)
	{
		// Case 1 (box right side touching the circle from the left) moves maxX by weight into the
		// circle, the other cases move their side likewise, and the old weight becomes the new
		// minWeight.
		CircleRegion shiftedOne = this;
		switch(variant)
		{
			case 1:
				shiftedOne = new CircleRegion(centerX, centerY, radius, minX, maxY, maxX + weight, minY, weight);
			break;
			case 2:
				shiftedOne = new CircleRegion(centerX, centerY, radius, minX - weight, maxY, maxX, minY, weight);
			break;
			case 3:
				shiftedOne = new CircleRegion(centerX, centerY, radius, minX, maxY, maxX, minY - weight, weight);
			break;
			case 4:
				shiftedOne = new CircleRegion(centerX, centerY, radius, minX, maxY + weight, maxX, minY, weight);
		}
		return shiftedOne;
	}

	private void applyVerticalEdge(final double x, final double lower, final double upper)
	{
		// Applied only when the center's y lies within the side's span, so the touch point is on
		// the side, and minWeight is positive; minX and maxX are left unset here.
		if(lower <= centerY && centerY <= upper && 0.0 < minWeight)
		{
			minY = lower;
			maxY = upper;
			if(x < centerX)
				variant = 1;
			else
				variant = 2;
			centroid[0] = x;
			centroid[1] = centerY;
			weight = minWeight;
		}
	}

	private void applyHorizontalEdge(final double y, final double lower, final double upper)
	{
		// Same rule with axes swapped: the touch point (centerX, y) must lie on the side.
		if(lower <= centerX && centerX <= upper && 0.0 < minWeight)
		{
			minX = lower;
			maxX = upper;
			if(y < centerY)
				variant = 4;
			else
				variant = 3;
			centroid[0] = centerX;
			centroid[1] = y;
			weight = minWeight;
		}
	}

	private void solveBox(final double minX, final double maxY, final double maxX, final double minY)
	{
		radiusSquared = radius * radius;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;

		points = new ArrayList();

		final CirclePoint bottomLeft = new CirclePoint(this, minX, minY);
		points.add(bottomLeft);
		// Sides are walked bottom, right, top, then the closing left side, so points holds a
		// counterclockwise loop of corners with crossings between them.
		final CirclePoint bottomRight = new CirclePoint(this, bottomLeft, maxX, minY, points);
		final CirclePoint topRight = new CirclePoint(this, bottomRight, maxX, maxY, points);
		final CirclePoint topLeft = new CirclePoint(this, topRight, minX, maxY, points);
		((CirclePoint)points.get(0)).addIntersections(topLeft, points);

		// Crossings never raise outsideCount, so zero means no corner lies outside and the whole
		// box is inside the closed disk.
		if(outsideCount == 0)
		{
			centroid[0] = 0.5 * (minX + maxX);
			centroid[1] = 0.5 * (minY + maxY);
			weight = (maxX - minX) * (maxY - minY);
			weight = Math.max(weight, minWeight);
		}
		else
		{
			// One boundary point with the center outside the box means the circle only touches the
			// box, at a corner or a tangent side.
			if(boundaryCount == 1 && (centerX < minX || maxX < centerX || centerY < minY || maxY < centerY))
			{
				if(0.0 < minWeight)
				{
					Iterator pointIt = points.iterator();
					while(weight == 0.0 && pointIt.hasNext())
					{
						final CirclePoint pt = (CirclePoint)pointIt.next();
						if(2 <= pt.kind)
						{
							weight = minWeight;
							centroid[0] = pt.x;
							centroid[1] = pt.y;
						}
					}
				}
			}
			else if(boundaryCount == 0)
			{
				// With corners outside and no crossings, the circle is either wholly inside the
				// box or apart from it; only a center strictly inside gives the full disk.
				if(minX < centerX && centerX < maxX && minY < centerY && centerY < maxY)
				{
					centroid[0] = centerX;
					centroid[1] = centerY;
					weight = radiusSquared * Math.PI;
				}
			}
			else if(outsideCount == 4 && !wrapped)
			{
				// All corners outside and no side line crossing twice: crossings came only from
				// tangent sides, and the whole disk is counted.
				centroid[0] = centerX;
				centroid[1] = centerY;
				weight = radiusSquared * Math.PI;
			}
			else
			{
				boolean  external;
				external = false;
				Iterator verIt = points.iterator();
				CirclePoint startingPoint = null;
				// Skips leading outside corners; external remembers that some were skipped, so the
				// arc closing the loop back to the first kept point is added later.
				while(startingPoint == null && verIt.hasNext())
				{
					final CirclePoint firstPoint;
					if((firstPoint = (CirclePoint)verIt.next()).kind == 0)
						external = true;
					else
						startingPoint = firstPoint;
				}

				final CirclePoint[] tri = new CirclePoint[3];
				final CirclePoint[] vertices = new CirclePoint[points.size() - outsideCount];
				final CirclePoint initialPoint = startingPoint;
				vertices[0] = startingPoint;
				int count = 1;
				boolean external2 = false;
				while(verIt.hasNext())
				{
					final CirclePoint pt;
					if((pt = (CirclePoint)verIt.next()).kind == 0)
						external2 = true;
					else
					{
						vertices[count++] = pt;
						// A run of outside corners between two kept points is replaced by the
						// circular segment between the chord and the arc joining them.
						if(external2)
						{
							accumulateArc(startingPoint, pt);
							external2 = false;
						}
						startingPoint = pt;

					}
				}
				// Outside corners before the first or after the last kept point lie on the closing
				// stretch, from the last kept point back to initialPoint.
				if(external2 || external)
					accumulateArc(startingPoint, initialPoint);

				int i = 2;
				while(i < count)
				{
					tri[0] = vertices[0];
					tri[1] = vertices[i - 1];
					tri[2] = vertices[i];
					Arrays.sort(tri);
					double centroidX = 0.0;
					double centroidY = 0.0;
					for(int j = 0; j < tri.length; j++)
					{
						centroidX += tri[j].x;
						centroidY += tri[j].y;
					}

					double base1 = 0.0;
					if((base1 = tri[1].x - tri[0].x) == 0.0)
						base1 = Math.abs(tri[1].y - tri[0].y);
					else if((base1 = tri[2].x - tri[1].x) == 0.0)
						base1 = Math.abs(tri[2].y - tri[1].y);
					else
					{
						// With tri sorted by x, newY is the height of edge tri[0]-tri[2] at the
						// middle x; e.g. (0,0), (1,2), (2,0) gives newY 0, height 2 and area
						// 0.5*2*2 = 2.
						final double y1 = (tri[1].x - tri[0].x) * tri[2].y;
						final double y2 = (tri[2].x - tri[1].x) * tri[0].y;
						final double newY = (y1 + y2) / ((tri[1].x - tri[0].x) + (tri[2].x - tri[1].x));
						base1 = Math.abs(tri[1].y - newY);
					}
					base1 = 0.5 * base1 * (tri[2].x - tri[0].x);

					centroidX /= 3.0;
					centroidY /= 3.0;
					addCentroidSample(base1, centroidX, centroidY);
					i++;
				}
				weight = Math.max(weight, minWeight);
			}
		}
	}

	private void emitCircle(final double scale, final ArrayList contour, final PolygonCell target)
	{
		final double[] firstPoint = (double[])contour.get(0);
		double startingAngle = Math.atan2(firstPoint[1] - centerY, firstPoint[0] - centerX);

		// Vertex count grows with the tolerance radius: scale 1 gives 1 + (int)(16π) = 51
		// vertices.
		final int numCircleVertices = 1 + (int)(8 * 2 * Math.PI * scale);
		final double angleIncrement = 2 * Math.PI / numCircleVertices;

		final double[] points = new double[2 * (contour.size() + numCircleVertices + 2)];
		final int[] cuts = new int[2];

		int nextIndex = 0;
		// Starts at the angle of the contour's first point and walks with decreasing angle,
		// clockwise.
		for(int index = 0; index < numCircleVertices; ++index)
		{
			final double addedX = scale * Math.cos(startingAngle);
			final double addedY = scale * Math.sin(startingAngle);

			points[nextIndex++] = centerX + addedX;
			points[nextIndex++] = centerY + addedY;

			startingAngle -= angleIncrement;
		}

		// cuts records where the circle ends and where the contour ends; each join repeats a
		// starting point, which is why the array holds two extra pairs.
		cuts[0] = nextIndex;
		points[nextIndex++] = points[0];
		points[nextIndex++] = points[1];
		final Iterator verIt = contour.iterator();
		while(verIt.hasNext())
		{
			final double[] pt = (double[])verIt.next();
			points[nextIndex++] = pt[0];
			points[nextIndex++] = pt[1];
		}

		cuts[1] = nextIndex;
		points[nextIndex++] = firstPoint[0];
		points[nextIndex] = firstPoint[1];

		final Triangulator extTri = new Triangulator(points);
		extTri.setCuts(2, cuts);
		target.setCurve(extTri);
	}

	private boolean traceContour(final PolygonCell target, final ArrayList contour)
	{
		boolean fail;
		fail = true;

		final Iterator verIt = contour.iterator();
		final ArcVertex firstVertex;
		ArcVertex currentVertex;
		// Builds the list from the contour in order; only the first node's prev is closed here,
		// next links are set while walking back.
		firstVertex = currentVertex = new ArcVertex(this, null, (double[])verIt.next());

		while(verIt.hasNext())
			currentVertex = new ArcVertex(this, currentVertex, (double[])verIt.next());

		final ArcVertex lastVertex = currentVertex;
		firstVertex.prev = lastVertex;
		ArcVertex followingVertex = firstVertex;

		// Walks the contour backwards, linking each vertex to the following one
		// and inserting the points where the segment between them crosses the tolerance circle.
		int contourKind;
		contourKind = 0;
		// Starts at the last node with the first as its follower and stops when the walk returns
		// to lastVertex, so each original node is handled once.
		do
		{
			final CircleRegion region = currentVertex.owner;
			int bit;
			final double offset = currentVertex.distSquared - region.toleranceSquared;
			// Bit 1 marks a node inside the tolerance circle, 2 on it, 4 outside; contourKind ORs
			// them over the whole contour.
			if(offset < 0.0)
				bit = 1;
			else if(offset == 0.0)
				bit = 2;
			else
				bit = 4;
			currentVertex.next = followingVertex;
			if(region.toleranceSquared < currentVertex.distSquared || region.toleranceSquared < followingVertex.distSquared)
			{
				final double dx = currentVertex.x - region.centerX;
				final double dy = currentVertex.y - region.centerY;
				final double constant = dx * dx + dy * dy - region.toleranceSquared;
				final double segmentX = followingVertex.x - currentVertex.x;
				final double segmentY = followingVertex.y - currentVertex.y;
				final double linear = dx * segmentX + dy * segmentY;
				final double quadratic = segmentX * segmentX + segmentY * segmentY;
				final double discriminant = linear * linear - quadratic * constant;
				if(discriminant == 0.0)
				{
					final ArcVertex intPoint;
					if((intPoint = currentVertex.interpolate(linear / -quadratic, currentVertex, followingVertex)) != null)
					{
						bit |= 2;
						if(intPoint.distSquared < region.toleranceSquared)
							bit |= 1;
						currentVertex.next = intPoint;
						intPoint.next = followingVertex;
					}
				}
				else if(0.0 < discriminant)
				{
					final double middle = linear / -quadratic;
					final double halfWidth = Math.sqrt(discriminant) / quadratic;
					final ArcVertex intPoint;
					// When the nearer root is not inside the segment, only the far one can be: the
					// segment starts inside or on the circle and leaves it.
					if((intPoint = currentVertex.interpolate(middle - halfWidth, currentVertex, followingVertex)) == null)
					{
						final ArcVertex exitPoint;
						if((exitPoint = currentVertex.interpolate(middle + halfWidth, currentVertex, followingVertex)) != null)
						{
							bit |= 2;
							if(exitPoint.distSquared < region.toleranceSquared)
								bit |= 1;
							bit |= 1;
							currentVertex.next = exitPoint;
							exitPoint.next = followingVertex;
						}
					}
					else
					{
						bit |= 2;
						if(intPoint.distSquared < region.toleranceSquared)
							bit |= 1;
						currentVertex.next = intPoint;
						final ArcVertex exitPoint;
						// The entry crossing becomes the prev of the exit crossing, and both are
						// linked in order between the two original nodes.
						if((exitPoint = currentVertex.interpolate(middle + halfWidth, intPoint, followingVertex)) == null)
							intPoint.next = followingVertex;
						else
						{
							intPoint.next = exitPoint;
							exitPoint.next = followingVertex;
						}
					}
				}
			}
			contourKind |= bit;
			followingVertex = currentVertex;
		}
		while((currentVertex = currentVertex.prev) != lastVertex);

		// 1: all inside, nothing emitted and false returned; 2 or 3: touching but never outside,
		// only tangent marks; 4: all outside with no crossing, the full tolerance circle; anything
		// else mixes outside parts with crossings and goes to emitBoundary.
		switch(contourKind)
		{
			case 1 :
				fail = false;
				break;
			case 3 :
			case 2 :
			{
				final ArrayList curves = new ArrayList();
				ArcVertex vertex = firstVertex;
				do
				{
					vertex.addTangentPath(curves);
				}
				while((vertex = vertex.next) != firstVertex);
				target.setCurves(curves);
				break;
			}
			case 4 :
					emitCircle(tolerance, contour, target);
				break;
			default:
					emitBoundary(firstVertex, target);
		}
		return fail;
	}

	private void addArcSegment(final ArcVertex beginVertex, final ArcVertex endVertex, final ArrayList curves)
	{
		final ArrayList contour = new ArrayList();
		// Collects the outside nodes strictly between the two crossings, then closes them with the
		// tolerance arc walked clockwise from endVertex back to beginVertex.
		for(ArcVertex vertex = beginVertex.next; vertex != endVertex; vertex = vertex.next)
			contour.add(new double[]{vertex.x, vertex.y});
		sampleArcReverse(endVertex.angle(), beginVertex.angle(), contour);
		curves.add(new Triangulator(contour));
	}

	private void emitBoundary(ArcVertex vertex, final PolygonCell target)
	{
		final ArrayList curves = new ArrayList();
		// Moves to a node exactly on the tolerance circle, as the crossings inserted by
		// traceContour are.
		while(vertex.distSquared != toleranceSquared)
			vertex = vertex.next;
		// If that node is an entry (outside before, not outside after), the walk starts at the
		// next node on the circle instead.
		if(toleranceSquared < vertex.prev.distSquared && vertex.next.distSquared <= toleranceSquared)
			while((vertex = vertex.next).distSquared != toleranceSquared);
		final ArcVertex lastVertex = vertex;
		do
		{
			ArcVertex marker;
			// Next node not outside: marks this node and skips the inside stretch up to the next
			// node on the circle.
			if((marker = vertex.next).distSquared <= toleranceSquared)
			{
				vertex.addTangentPath(curves);
				while((vertex = vertex.next).distSquared < toleranceSquared);
			}
			else
			{
				// Next node outside: finds the node where the contour returns to the circle and
				// emits the outside piece between as one shape.
				while(toleranceSquared < marker.distSquared)
					marker = marker.next;
				addArcSegment(vertex, marker, curves);
				vertex = marker;
				if(marker.next.distSquared <= toleranceSquared)
					while((vertex = vertex.next).distSquared < toleranceSquared);
			}
		}
		while(vertex != lastVertex);
		target.setCurves(curves);
	}

	/**
	 * Traces the region's outline against a circle of radius epsilon around the center and emits it into the target.
	 */
	public final void emitPath(final double epsilon, final PolygonCell target)
	{
		// Set before tracing, since ArcVertex distances, interpolate and the arcs all use it.
		tolerance = epsilon;
		toleranceSquared = epsilon * epsilon;

		// No corner counted outside: the box rectangle, counterclockwise, is the outline.
		if(outsideCount == 0)
		{
			final ArrayList contour = new ArrayList();
			contour.add(new double[]{minX, minY});
			contour.add(new double[]{maxX, minY});
			contour.add(new double[]{maxX, maxY});
			contour.add(new double[]{minX, maxY});
			traceContour(target, contour);
		}
		else
			traceContour(target, buildPath());
	}

	private ArrayList buildPath()
	{
		final ArrayList contour = new ArrayList();
		// Same walk as solveBox: kept points are copied, and each run of outside corners becomes a
		// sampled arc of the region's circle.
		if(!fullCircle)
		{
			boolean external = false;
			Iterator verIt = points.iterator();
			CirclePoint firstPoint = null;
			while(firstPoint == null && verIt.hasNext())
			{
				final CirclePoint pt;
				if((pt = (CirclePoint)verIt.next()).kind == 0)
					external = true;
				else
					firstPoint = pt;
			}

			CirclePoint lastPoint = firstPoint;
			boolean external2 = false;
			while(verIt.hasNext())
			{
				final CirclePoint pt;
				if((pt = (CirclePoint)verIt.next()).kind == 0)
					external2 = true;
				else
				{
					contour.add(new double[]{lastPoint.x, lastPoint.y});
					if(external2)
					{
						sampleArc(Math.atan2((lastPoint.y - lastPoint.owner.centerY) / lastPoint.owner.radius, (lastPoint.x - lastPoint.owner.centerX) / lastPoint.owner.radius), Math.atan2((pt.y - pt.owner.centerY) / pt.owner.radius, (pt.x - pt.owner.centerX) / pt.owner.radius), contour);
						external2 = false;
					}
					lastPoint = pt;
				}
			}

			if(external2 || external)
				sampleArc(Math.atan2((lastPoint.y - lastPoint.owner.centerY) / lastPoint.owner.radius, (lastPoint.x - lastPoint.owner.centerX) / lastPoint.owner.radius), Math.atan2((firstPoint.y - firstPoint.owner.centerY) / firstPoint.owner.radius, (firstPoint.x - firstPoint.owner.centerX) / firstPoint.owner.radius), contour);
			else
				contour.add(new double[]{lastPoint.x, lastPoint.y});
		}
		else
			sampleArc(0.0, 2.0 * Math.PI, contour);
		return contour;
	}

	public final void emitShape(final PolygonCell target)
	{
		if(outsideCount == 0)
			target.setRectangle(minX, maxX, minY, maxY);
		else
		{
			// weight equal to minWeight, as set for a touch or raised by max, is drawn as a
			// 0.4-wide square around the centroid.
			if(weight == minWeight)
			{
				final double size = 0.1 * 2;
				target.setRectangle(centroid[0] - size, centroid[0] + size, centroid[1] - size, centroid[1] + size);
			}
			else
			{
				final ArrayList contour = buildPath();
				final Triangulator extTri = new Triangulator(contour);
				target.setCurve(extTri);
			}
		}
	}

	private void sampleArc(final double startingAngle, double endingAngle, final ArrayList contour)
	{
		if(endingAngle < startingAngle)
			endingAngle += 2 * Math.PI;
		final double angleSpan = endingAngle - startingAngle;

		// About two vertices per unit of arc length; radius 10 over a quarter turn gives 1 +
		// (int)31.4 = 32 steps and 33 points, both ends included.
		final int numCircleVertices = 1 + (int)(2 * radius * angleSpan);
		final double angleIncrement = angleSpan / numCircleVertices;

		double startingAngleRepeat = startingAngle;
		for(int index = 0; index <= numCircleVertices; ++index)
		{
			contour.add(new double[]{centerX + radius * Math.cos(startingAngleRepeat), centerY + radius * Math.sin(startingAngleRepeat)});
			startingAngleRepeat += angleIncrement;
		}
	}

	private void sampleArcReverse(final double startingAngle, double endingAngle, final ArrayList contour)
	{
		// Mirror of sampleArc walking clockwise, so the span is not positive; the vertex count
		// uses radius but the points lie on the tolerance circle.
		if(startingAngle < endingAngle)
			endingAngle -= 2 * Math.PI;
		final double angleSpan = endingAngle - startingAngle;

		final int numCircleVertices = 1 + (int)(-2 * radius * angleSpan);
		final double angleIncrement = angleSpan / numCircleVertices;

		double currentAngle;
		currentAngle = startingAngle;
		for(int index = 0; index <= numCircleVertices; ++index)
		{
			contour.add(new double[]{centerX + tolerance * Math.cos(currentAngle), centerY + tolerance * Math.sin(currentAngle)});
			currentAngle += angleIncrement;
		}
	}

	public final double getWeight()
	{
		return weight;
	}

	public final double[] getCentroid()
	{
		return centroid;
	}

	private void accumulateArc(final CirclePoint pt1, final CirclePoint pt2)
	{
		double ang1;
		ang1 = Math.atan2((pt1.y - pt1.owner.centerY) / pt1.owner.radius, (pt1.x - pt1.owner.centerX) / pt1.owner.radius);
		double deltaAngle;

		if((deltaAngle = Math.atan2((pt2.y - pt2.owner.centerY) / pt2.owner.radius, (pt2.x - pt2.owner.centerX) / pt2.owner.radius) - ang1) < 0)
			deltaAngle += 2 * Math.PI;
		double angleHalf;
		angleHalf = deltaAngle * 0.5;

		final double sinusAngleHalf = Math.sin(angleHalf);
		final double cosAngleHalf = Math.cos(angleHalf);
		final double sinusCosAngleHalf = sinusAngleHalf * cosAngleHalf;
		// With half-angle a, the segment between chord and arc has area r²(a - sin a cos a) and
		// centroid 2r sin³a / (3(a - sin a cos a)) from the center along the bisector; a half
		// circle gives area πr²/2 and distance 4r/(3π).
		final double d = sinusAngleHalf * 2 * sinusAngleHalf * sinusAngleHalf / (3 * (angleHalf - sinusCosAngleHalf));
		final double arcSectorArea;
		arcSectorArea = (angleHalf - sinusCosAngleHalf) * radiusSquared;
		final double arcAngle = ang1 + angleHalf;
		final double radiusArea = d * radius;
		final double firstDeltaY = radiusArea * Math.cos(arcAngle);
		final double secondDeltaY = radiusArea * Math.sin(arcAngle);
		addCentroidSample(arcSectorArea, centerX + firstDeltaY, centerY + secondDeltaY);
	}

	private void addCentroidSample(final double weight, final double x, final double y)
	{
		// The first sample is taken as is, so a region starts from its first triangle or arc.
		if(this.weight == 0.0)
		{
			this.weight = weight;
			centroid[0] = x;
			centroid[1] = y;
		}
		else
		{
			centroid[0] = this.weight * centroid[0] + weight * x;
			centroid[1] = this.weight * centroid[1] + weight * y;
			this.weight += weight;
			centroid[0] /= this.weight;
			centroid[1] /= this.weight;
		}
	}

	public final double subtractWeight(final CircleRegion otherRegion)
	{
		final double resultWeight = weight - otherRegion.weight;
		// Only a positive remainder updates the region; the difference is returned either way. The
		// centroid is solved from w*c = w'*c' + (w - w')*c''.
		if(0.0 < resultWeight)
		{
			for(int index = 0; index < centroid.length; index++)
			{
				centroid[index] *= weight;
				centroid[index] -= otherRegion.weight * otherRegion.centroid[index];
				centroid[index] /= resultWeight;
			}
			weight = resultWeight;
		}
		return resultWeight;
	}

	public final String toString()
	{
		String text;
		text = radius + " (" + centerX + ", " + centerY + ")";
		text = text + " [" + minX + ", " + minY + " ~ " + maxX + ", " + maxY + "]";
		return text;
	}
}
