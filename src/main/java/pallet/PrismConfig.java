package pallet;

/**
 * A pair of fork positions tried by the rack designer: one sample of the tine spacing from the
 * forklift parallel to the length and one from the forklift across it. The pair is rejected
 * (score Integer.MAX_VALUE) when a tine of the given width does not fit either; otherwise the
 * score is how far the spacing lies from the current one, in thousandths of an inch.
 */
final class PrismConfig implements Comparable<PrismConfig> {
	final double offset;
	final int score;

	PrismConfig(RackDesigner owner, double tineWidth, int i, double[][] sampleX, int j, double[][] sampleY) {
		double x = sampleX[i][0];
		double y = sampleY[j][0];
		offset = Math.min(x, y);
		if (x < tineWidth || y < tineWidth) {
			score = Integer.MAX_VALUE;
		} else {
			score = (int) Math.min(Integer.MAX_VALUE - 1L, Math.round(1000.0 * Math.abs(offset - owner.getTineSpacing())));
		}
	}

	/** Lower scores first, then wider spacings; any pair comes before none. */
	@Override
	public final int compareTo(PrismConfig other) {
		if (other == null) return -1;
		if (score != other.score) return score < other.score ? -1 : 1;
		return Double.compare(other.offset, offset);
	}
}
