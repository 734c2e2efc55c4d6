package pallet;

import java.util.ArrayList;

/**
 * Records the spans placed along a member (board pieces between fasteners or supports), so that
 * an analysis can tell whether they are all alike and, when not, analyse the long and the short
 * ones apart and combine the two results by how much of the member each covers.
 */
public final class PlacementSink {
	/** True when a clinched piece may run past the end of the member. */
	public boolean clinchAllowed = false;
	private final ArrayList<double[]> spans = new ArrayList<double[]>();
	private double position = 0.0;

	/** Places the piece from left to right on a member of length l. */
	public final void place(double left, double right, double l) {
		spans.add(new double[] { left, Math.min(right, l) });
		position = Math.min(right, l);
	}

	/** Places a piece whose clinched part starts at clinch. */
	public final void placeWithClinch(double left, double right, double l, double clinch) {
		place(left, right, l);
		position = clinch;
	}

	/** The end of the last piece placed. */
	public final double currentPosition() { return position; }

	private double length(int i) { return spans.get(i)[1] - spans.get(i)[0]; }

	/** True when all pieces placed have the same length. */
	public final boolean isUniform() {
		for (int i = 1; i < spans.size(); i++) {
			if (Math.abs(length(i) - length(0)) > 1e-6) return false;
		}
		return true;
	}

	public final double longSpan() {
		double most = 0.0;
		for (int i = 0; i < spans.size(); i++) most = Math.max(most, length(i));
		return most;
	}

	public final double shortSpan() {
		double least = Double.MAX_VALUE;
		for (int i = 0; i < spans.size(); i++) least = Math.min(least, length(i));
		return spans.isEmpty() ? 0.0 : least;
	}

	/**
	 * Combines a value found for the long pieces with one found for the short pieces, weighted by
	 * the length of member each kind covers.
	 */
	public final double combine(double longValue, double shortValue) {
		double longest = longSpan();
		double longTotal = 0.0, shortTotal = 0.0;
		for (int i = 0; i < spans.size(); i++) {
			if (Math.abs(length(i) - longest) <= 1e-6) longTotal += length(i); else shortTotal += length(i);
		}
		if (longTotal + shortTotal <= 0.0) return longValue;
		return (longValue * longTotal + shortValue * shortTotal) / (longTotal + shortTotal);
	}
}
