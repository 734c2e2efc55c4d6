package pallet;

/**
 * Where the two supports of a rack section lie across the pallet, in inches from the pallet's
 * centre line: the first support from bounds[0] to bounds[1], the second from bounds[2] to
 * bounds[3]. accepts tells whether a pallet of a given span rests on them, and whether they lie
 * under its inner part (inner) or reach past its edges (outer).
 */
public final class SectionState {

	/** True when both supports lie under the pallet, inside its edges. */
	public boolean inner;
	/** True when a support reaches past an edge of the pallet. */
	public boolean outer;

	private final double[] bounds;
	private double span;

	public SectionState(double[] bounds) {
		this.bounds = bounds.clone();
	}

	/** Takes the pallet's span; true when the pallet rests on both supports. */
	public final boolean accepts(double span) {
		this.span = span;
		double half = 0.5 * span;
		inner = -half <= bounds[0] && bounds[3] <= half;
		outer = bounds[0] < -half || half < bounds[3];
		// The pallet rests on a support that lies at least partly under it.
		return bounds[1] > -half && bounds[2] < half && bounds[0] < half && bounds[3] > -half;
	}

	/** Takes the supports as lying under the inner part (true) or at the edges (false). */
	public final void setInner(boolean b) {
		inner = b;
		outer = !b;
	}

	/** The share of the span the pallet bridges between the supports' inner edges. */
	public final double fraction() {
		return fraction(true);
	}

	/** The share of the span between the supports' inner edges (clear) or outer edges. */
	public final double fraction(boolean clear) {
		if (span <= 0.0) return 0.0;
		double open = clear ? bounds[2] - bounds[1] : bounds[3] - bounds[0];
		return Math.max(0.0, open) / span;
	}
}
