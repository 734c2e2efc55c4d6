package app.geometry;

import java.util.ArrayList;

import app.lanbelor.Minimizer;

/**
 * The parts of a pallet's face that carry a unit load stacked on it: where the load's support
 * regions lie over the boards of the face.
 */
public final class Outline {

	/** A block pallet carries the load above on its bottom deck. */
	public static final int blockMode = 0;
	/** A flush stringer pallet carries it on its top deck. */
	public static final int flushMode = 1;
	/** A stringer pallet with wings: its stringers carry it along their whole length. */
	public static final int stringerMode = 2;

	private Outline() {
	}

	/**
	 * For each axis (0 along the length, 1 along the width) the pieces, as start and end pairs,
	 * of the footprint's boards (footprint[axis], start and end pairs) that lie under the support
	 * regions (x range from getScale, y range from getStart). In stringer mode the whole length
	 * counts along axis 0. null when no region lies over the face.
	 */
	public static double[][][] overlap(int mode, Minimizer[] regions, double[][] footprint) {
		if (regions == null || regions.length == 0 || regions[0] == null || footprint == null) return null;
		double[][][] outline = new double[2][][];
		for (int axis = 0; axis < 2; axis++) {
			ArrayList<double[]> pieces = new ArrayList<double[]>();
			double[] boards = footprint[axis];
			if (mode == stringerMode && axis == 0 && boards.length > 1) {
				boards = new double[] { boards[0], boards[boards.length - 1] };
			}
			for (int r = 0; r < regions.length; r++) {
				if (regions[r] == null) continue;
				double[] range = axis == 0 ? regions[r].getScale() : regions[r].getStart();
				for (int i = 0; i + 1 < boards.length; i += 2) {
					double lo = Math.max(range[0], boards[i]);
					double hi = Math.min(range[1], boards[i + 1]);
					if (lo < hi) pieces.add(new double[] { lo, hi });
				}
			}
			if (pieces.isEmpty()) return null;
			outline[axis] = pieces.toArray(new double[pieces.size()][]);
		}
		return outline;
	}
}
