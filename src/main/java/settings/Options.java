package settings;

/**
 * Program-wide options of the support slot search.
 */
public final class Options {
	/**
	 * When no row of a standard (not custom) load is free, the support may fall back to the row
	 * above the bottom one.
	 */
	private static boolean fallbackEnabled = true;

	private Options() {
	}

	public static boolean isFallbackEnabled() {
		return fallbackEnabled;
	}
}
