package pallet;

/**
 * The strength of a member's material for the reliability estimate of Bounds: the mean strength
 * (scale) and its coefficient of variation (sigma).
 */
public final class NailParameters {
	private final double scale;
	private final double sigma;

	public NailParameters(double scale, double sigma) {
		this.scale = scale;
		this.sigma = sigma;
	}

	public final double scale() { return scale; }

	public final double sigma() { return sigma; }
}
