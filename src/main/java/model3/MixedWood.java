/*
 * Blends several woods into one Measurements: each coordinate is the mean of the non-null woods'
 * values weighted by the width at the same index, and the count is their sum.
 */
package model3;

import app.pallet3.Measurements;

/**
 * Two woods in one deck row, blended by the width each covers.
 */
public final class MixedWood implements Measurements {
	private final double[] widths;
	private final Measurements[] woods;

	public MixedWood(double[] widths, Measurements[] woods) {
		this.widths = widths;
		this.woods = woods;
	}

	/**
	 * k picks the coordinate (0 start x, 1 start y, 2 end x, else end y); widths 2 and 1 with
	 * start x 10 and 4 give (20 + 4) / 3 = 8.
	 */
	private double blend(int k) {
		double sum = 0.0, total = 0.0;
		for (int i = 0; i < woods.length; i++) {
			if (woods[i] == null) continue;
			double v;
			switch (k) {
				case 0: v = woods[i].getStartX(); break;
				case 1: v = woods[i].getStartY(); break;
				case 2: v = woods[i].getEndX(); break;
				default: v = woods[i].getEndY(); break;
			}
			sum += v * widths[i];
			total += widths[i];
		}
		// With no non-null wood or zero total width, the result is 0.
		return total > 0.0 ? sum / total : 0.0;
	}

	@Override
	public final double getStartX() { return blend(0); }

	@Override
	public final double getStartY() { return blend(1); }

	@Override
	public final double getEndX() { return blend(2); }

	@Override
	public final double getEndY() { return blend(3); }

	@Override
	public final int getCount() {
		int n = 0;
		for (int i = 0; i < woods.length; i++) if (woods[i] != null) n += woods[i].getCount();
		return n;
	}
}
