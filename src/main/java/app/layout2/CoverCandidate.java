/*
 * Scores one placement of a width-by-length rectangle against a flat list of clip rectangles,
 * stored as groups of four values (min x, min y, max x, max y). The constructor sums the
 * placement's overlap with each clip rectangle. Until the candidate counts as filled, it also
 * merges the angle each overlap spans around a reference point into one range. isBetterThan and
 * compareTo then rank candidates, filled before unfilled and larger covered area first, and
 * bestOf, bestWithFallback and sortCandidates use that ranking to pick or order them.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;

import app.lanbelor.PanelModel;

public final class CoverCandidate implements Comparable {

	private boolean filled;
	/**
	 * Area covered so far during the creation process.
	 */
	private double coveredArea;
	/**
	 * True once coveredArea reaches width * length; reaching it also sets filled.
	 */
	private boolean reachedTarget;		// implies filled

	/**
	 * Kept by reference, so every candidate built in one bestOf call shares the same points array.
	 */
	private Vertex[] usable;
	private double[] xBounds, yBounds;

	CoverCandidate(Vertex center, double width, double length, double maxX,
		double[] clip, Vertex[] points) {

		coveredArea = 0.0;
		filled = false;

		xBounds = null;
		yBounds = null;

		usable = points;

		int i = 0;
		double[] rectangle = new double[2];
		double[] found = center.boundsWithCenter(width, maxX, length, rectangle);
		// Target area: for width 2 and length 3, reachedTarget turns true once the overlaps sum to
		// 6.
		double rectangleArea = width * length;

		double[] working = null;

		while (i < clip.length && !filled) {

			double[] overlap = clipOverlap(found, i, clip);
			if (overlap != null) {

				// Overlap edges relative to the reference point
				double left = overlap[0] - rectangle[0];
				double right = overlap[2] - rectangle[0];
				double top = overlap[3] - rectangle[1];
				double bottom = overlap[1] - rectangle[1];

				// Angular range of the overlap as seen from the reference point
				double startAngle = 0.0;
				double endAngle = 0.0;

				// The overlap lies left of the reference point. The inner branches cover it lying
				// below, above or across the point's horizontal line. A zero top or bottom pins
				// that end to -pi or pi, so the range keeps to one side of the atan2 cut.
				if (right <= 0.0) {
					if (top <= 0.0) {
						if (top == 0.0) {
							startAngle = -Math.PI;
						}
						else {
							startAngle = Math.atan2(top, left);
						}
						endAngle = Math.atan2(bottom, right);

					}
					else if (0.0 <= bottom) {
						if (bottom == 0.0) {
							endAngle = Math.PI;
						}
						else {
							endAngle = Math.atan2(bottom, left);
						}
						startAngle = Math.atan2(top, right);
					}
					else {
						startAngle = Math.atan2(top, right);
						endAngle = Math.atan2(bottom, right);
					}

					working = mergeAngleRange(startAngle, endAngle, working);
				}
				else if (0.0 <= left) {
					if (0.0 <= bottom) {
						startAngle = Math.atan2(bottom, right);
						endAngle = Math.atan2(top, left);
					}
					else if (top <= 0.0) {
						startAngle = Math.atan2(bottom, left);
						endAngle = Math.atan2(top, right);
					}
					else {
						startAngle = Math.atan2(bottom, left);
						endAngle = Math.atan2(top, left);
					}

					working = mergeAngleRange(startAngle, endAngle, working);
				}

				else {
					// The overlap spans the reference point's vertical line and lies wholly below,
					// wholly above, or around the point itself. With offsets -1, 1, -1, 1 the
					// point is surrounded, every direction is covered, and filled is set directly.
					if (top <= 0.0) {

						if (top < 0.0) {
							startAngle = Math.atan2(top, left);
							endAngle = Math.atan2(top, right);
						}
						else {
							startAngle = -Math.PI;
						}

						working = mergeAngleRange(startAngle, endAngle, working);
					}
					else if (0.0 <= bottom) {

						if (0.0 < bottom) {
							startAngle = Math.atan2(bottom, right);
							endAngle = Math.atan2(bottom, left);
						}
						else {
							endAngle = Math.PI;
						}

						working = mergeAngleRange(startAngle, endAngle, working);
					}
					else {
						filled = true;
					}
				}

				coveredArea += (overlap[2] - overlap[0]) * (overlap[3] - overlap[1]);
				reachedTarget = rectangleArea <= coveredArea;

				filled |= reachedTarget;
			}

			// Stepping before the loop test lets phase two resume at the next rectangle, so the
			// rectangle that made the candidate filled is not summed twice.
			i += 4;
		}

		// Phase two: angles no longer matter, and only the area sum continues toward the target.
		while (i < clip.length && !reachedTarget) {

			double[] overlap = clipOverlap(found, i, clip);

			if (overlap != null) {
				coveredArea += (overlap[2] - overlap[0]) * (overlap[3] - overlap[1]);
				reachedTarget = rectangleArea <= coveredArea;
			}

			i += 4;
		}
	}

	/**
	 * Built once from the first panel passed; later calls return the cached array whatever panel
	 * they get. The range starts inverted, with min above max, for the vertices to extend.
	 */
	public final double[] computeXBounds(PanelModel panel) {
		if (xBounds == null) {

			xBounds = new double[2];
			xBounds[0] = Float.MAX_VALUE;
			xBounds[1] = -Float.MAX_VALUE;

			double totalDepth = 0.5 * panel.getDepth();
			double halfLength = 0.5 * panel.getArea();
			double halfHeight = 0.5 * panel.getHeight();

			for (int i = 0; i < usable.length; i++) {
				usable[i].extendX(totalDepth, halfHeight, halfLength, xBounds);
			}
		}
		return xBounds;
	}

	public final double[] computeYBounds(PanelModel panel) {
		if (yBounds == null) {

			yBounds = new double[2];
			yBounds[0] = Float.MAX_VALUE;
			yBounds[1] = -Float.MAX_VALUE;

			double totalDepth = 0.5 * panel.getDepth();
			double halfLength = 0.5 * panel.getArea();
			double halfHeight = 0.5 * panel.getHeight();

			for (int i = 0; i < usable.length; i++) {
				usable[i].extendY(totalDepth, halfHeight, halfLength, yBounds);
			}
		}
		return yBounds;
	}

	public final Vertex[] getCells() {
		return usable;
	}

	@Override
	public final String toString() {
		return new StringBuilder(String.valueOf(filled)).append(" with area ").append(coveredArea).toString();
	}

	/**
	 * @return	The intersection of base with the rectangle at index i of
	 * 			list, or null if they do not overlap. The caller adds the
	 * 			overlap area to coveredArea.
	 */
	private double[] clipOverlap(double[] base, int i, double[] list) {
		double[] overlap = null;
		double left = Math.max(base[0], list[i]);
		double right = Math.min(base[2], list[i + 2]);
		if (left < right) {

			double clipY = Math.max(base[1], list[i + 1]);
			double bestY = Math.min(base[3], list[i + 3]);

			if (clipY < bestY) {

				overlap = new double[4];
				overlap[0] = left;
				overlap[1] = clipY;
				overlap[2] = right;
				overlap[3] = bestY;
			}
		}
		return overlap;
	}

	/**
	 * A range with start > end wraps through ±pi. When the new range lies at least a half turn
	 * from one end, that end jumps across the wrap and filled is left alone. Otherwise the union
	 * is taken, and filled records whether it exceeds a half turn. For example, working [2, 3]
	 * with new [-3, -2.9] gives 2 - (-2.9) = 4.9 ≥ pi, so working becomes [2, -2.9].
	 */
	private double[] mergeAngleRange(double startAngle, double endAngle, double[] working) {
		if (working == null) {

			working = new double[2];

			working[0] = startAngle;
			working[1] = endAngle;
		}
		else {
			boolean isFilled;

			if (startAngle < endAngle) {
				if (working[0] < working[1]) {

					if (3.14159265358979323846 <= working[0] - endAngle) {
						working[1] = endAngle;

						return working;
					}
					if (3.14159265358979323846 <= startAngle - working[1]) {

						working[0] = startAngle;
						return working;
					}

					working[0] = Math.min(startAngle, working[0]);
					working[1] = Math.max(endAngle, working[1]);

					isFilled = 3.14159265358979323846 < working[1] - working[0];
				}
				else {
					if (3.14159265358979323846 <= startAngle - working[1]) {
						working[0] = startAngle;

						return working;
					}
					if (3.14159265358979323846 <= working[0] - endAngle) {

						working[1] = endAngle;
						return working;
					}

					isFilled = true;
				}
			}
			else if (working[0] < working[1]) {
				if (3.14159265358979323846 <= startAngle - working[1]) {
					working[0] = startAngle;

					return working;
				}
				if (3.14159265358979323846 <= working[0] - endAngle) {

					working[1] = endAngle;
					return working;
				}

				isFilled = true;
			}
			else {
				// Both ranges wrap, so the uncovered gap runs from working[1] up to working[0].
				// The merge narrows that gap, and filled holds when it is under pi.
				working[0] = Math.min(working[0], startAngle);
				working[1] = Math.max(working[1], endAngle);

				isFilled = working[0] - working[1] < 3.14159265358979323846;
			}


			filled = isFilled;
		}
		return working;
	}

	public final boolean isFilled() {
		return filled;
	}

	public final boolean hasArea() {
		return 0.0 < coveredArea && filled;
	}

	/**
	 * Filled beats unfilled. In the same state the larger coveredArea wins and a tie returns
	 * false, so filled 4.0 beats unfilled 9.0.
	 */
	public final boolean isBetterThan(CoverCandidate other) {
		if (filled) return other.filled ? other.coveredArea < coveredArea : true;
		else return other.filled ? false : other.coveredArea < coveredArea;
	}

	/**
	 * eligible must be non-empty. Ties never replace the current best, so the earliest of equally
	 * good candidates wins.
	 */
	public static CoverCandidate bestOf(Vertex[] eligible, double width, double length, double maxX, double[] clip, Vertex[] points) {

		CoverCandidate best = new CoverCandidate(eligible[0], width, length, maxX, clip, points);

		for (int i = 1; i < eligible.length; i++) {

			CoverCandidate current = new CoverCandidate(eligible[i], width, length, maxX, clip, points);

			if (current.isBetterThan(best)) {
				best = current;
			}
		}
		return best;
	}

	/**
	 * Panel depth, area and height serve as width, length and maxX. The neighbor pass runs only
	 * when neighbors is non-null; it starts from eligible against that clip list and replaces the
	 * first result only when strictly better.
	 */
	public static CoverCandidate bestWithFallback(double[] neighbors, Vertex[] eligible, PanelModel panel,
		double[] axial, Vertex[] point) {

		CoverCandidate best = bestOf(point, panel.getDepth(), panel.getArea(), panel.getHeight(), axial, point);

		if (neighbors != null) {
			CoverCandidate neighbor = bestOf(eligible, panel.getDepth(), panel.getArea(), panel.getHeight(), neighbors, point);

			if (neighbor.isBetterThan(best)) best = neighbor;
		}
		return best;
	}

	public static CoverCandidate[] sortCandidates(ArrayList candidates) {

		CoverCandidate[] scanned = new CoverCandidate[candidates.size()];
		candidates.toArray(scanned);

		Arrays.sort(scanned);

		return scanned;
	}

	/**
	 * Folds each group of four into the first, overwriting the array computeExtents returned, and
	 * repacks it as {{min x, max x}, {min y, max y}}. For example, groups (-1,-2,3,4) and
	 * (-5,0,1,6) give {{-5,3},{-2,6}}.
	 */
	public static double[][] boundingBox(PanelModel panel, Layout layout) {

		double[] corners = layout.computeExtents(panel);

		for (int i = 4; i < corners.length; i += 4) {

			corners[0] = Math.min(corners[0], corners[i]);
			corners[1] = Math.min(corners[1], corners[i + 1]);

			corners[2] = Math.max(corners[2], corners[i + 2]);
			corners[3] = Math.max(corners[3], corners[i + 3]);
		}

		double[][] found = new double[2][2];

		found[0][0] = corners[0];
		found[0][1] = corners[2];
		found[1][0] = corners[1];
		found[1][1] = corners[3];

		return found;
	}

	@Override
	public final int compareTo(Object o1) {
		CoverCandidate candidate = (CoverCandidate) o1;
		int diff = 0;

		// Filled candidate comes first
		if (filled && !candidate.filled) --diff;
		else if (!filled && candidate.filled) ++diff;

		// Then descending by area
		else {
			double delta = candidate.coveredArea - coveredArea;

			if (delta < 0.0) --diff;
			else if (0.0 < delta) ++diff;

		}
		return diff;
	}
}
