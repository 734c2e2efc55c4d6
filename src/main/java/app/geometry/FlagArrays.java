package app.geometry;

/**
 * Flags on lists of board start and end values read as (start, end) pairs.
 */
public final class FlagArrays {

	// Values closer than this are taken as the same edge.
	private static final double TOLERANCE = 1e-6;

	private FlagArrays() {
	}

	/**
	 * Marks each value where its board is butted against the neighbouring board: a start equal to
	 * the previous board's end, or an end equal to the next board's start. The result has one
	 * flag per value.
	 */
	public static boolean[] flagsFor(double[] values) {
		boolean[] flags = new boolean[values.length];
		for (int i = 1; i + 1 < values.length; i += 2) {
			if (Math.abs(values[i + 1] - values[i]) < TOLERANCE) {
				flags[i] = true;
				flags[i + 1] = true;
			}
		}
		return flags;
	}

	/** The same flags as flagsFor. */
	public static boolean[] flagsOf(double[] values) {
		return flagsFor(values);
	}
}
