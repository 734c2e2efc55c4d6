package app.chart;

/**
 * Orders model values as the drawings see them: values closer than {@link #TOLERANCE} are equal,
 * so that sizes which differ only by rounding share one row or one label.
 */
public final class DoubleCompare {

	/** Largest difference still taken as equal, the same 1e-06 the drawings use for "no length". */
	public static final double TOLERANCE = 1e-06;

	private DoubleCompare() {
	}

	/** Returns -1, 0 or 1 as a is less than, equal to (within tolerance) or greater than b. */
	public static int compare(final double a, final double b) {
		if (Math.abs(a - b) <= TOLERANCE) {
			return 0;
		}
		return a < b ? -1 : 1;
	}
}
