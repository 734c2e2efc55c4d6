package solver;

import java.util.ArrayList;

/**
 * Interval arithmetic for placing supports (rack bars, fork tines) under a pallet: each row is a
 * list of start and end pairs, ascending, of what occupies a line across the pallet (boards,
 * stringers, blocks).
 */
public final class SpanSolver {

	private SpanSolver() {
	}

	/** True for an even count (of stringers, blocks, boards). */
	public static boolean isEven(int count) {
		return count % 2 == 0;
	}

	/**
	 * The gaps between the neighbouring ranges of a row that are at least gap wide, as start and
	 * end pairs.
	 */
	public static double[] computeGaps(double gap, double[] row) {
		ArrayList<Double> out = new ArrayList<Double>();
		for (int i = 1; i + 1 < row.length; i += 2) {
			if (gap <= row[i + 1] - row[i]) {
				out.add(row[i]);
				out.add(row[i + 1]);
			}
		}
		double[] g = new double[out.size()];
		for (int i = 0; i < g.length; i++) g[i] = out.get(i);
		return g;
	}

	/**
	 * The occupied ranges of each row, each grown by eps and with pieces shorter than step
	 * dropped. With allGap the last row (the one covering every position) is kept whole; a
	 * support of the given span cannot enter a gap narrower than the span, so such gaps are
	 * closed too. stop is the support's thickness, the height it needs below a row: rows whose
	 * height (heights) is less than it are fully occupied.
	 */
	public static double[][] computeSlots(double eps, double step, boolean allGap, double span, double stop, double[][] rows, double[] heights) {
		double[][] slots = new double[rows.length][];
		for (int r = 0; r < rows.length; r++) {
			double[] row = rows[r];
			ArrayList<Double> out = new ArrayList<Double>();
			boolean low = heights != null && r < heights.length && heights[r] < stop && !(allGap && r == rows.length - 1);
			if (low && row.length > 1) {
				out.add(row[0] - eps);
				out.add(row[row.length - 1] + eps);
			} else {
				for (int i = 0; i + 1 < row.length; i += 2) {
					if (row[i + 1] - row[i] < step && !(allGap && r == rows.length - 1)) continue;
					double a = row[i] - eps;
					double b = row[i + 1] + eps;
					int n = out.size();
					// A gap narrower than the span is closed: the piece joins the one before it.
					if (n > 0 && a - out.get(n - 1) < span) {
						out.set(n - 1, Math.max(out.get(n - 1), b));
					} else {
						out.add(a);
						out.add(b);
					}
				}
			}
			slots[r] = new double[out.size()];
			for (int i = 0; i < slots[r].length; i++) slots[r][i] = out.get(i);
		}
		return slots;
	}

	/**
	 * Grows the occupied ranges of the slots by the clearance hint on both sides, within 0 and
	 * width, and joins ranges that then touch (closer than eps).
	 */
	public static void extendSlots(double eps, double step, double width, double span, double hint, double[][] rows, double[] heights, double[][] slots) {
		for (int r = 0; r < slots.length; r++) {
			double[] s = slots[r];
			ArrayList<Double> out = new ArrayList<Double>();
			for (int i = 0; i + 1 < s.length; i += 2) {
				double a = Math.max(Math.min(0.0, s[i]), s[i] - hint);
				double b = Math.min(Math.max(width, s[i + 1]), s[i + 1] + hint);
				int n = out.size();
				if (n > 0 && a <= out.get(n - 1) + eps) {
					out.set(n - 1, Math.max(out.get(n - 1), b));
				} else {
					out.add(a);
					out.add(b);
				}
			}
			double[] grown = new double[out.size()];
			for (int i = 0; i < grown.length; i++) grown[i] = out.get(i);
			slots[r] = grown;
		}
	}
}
