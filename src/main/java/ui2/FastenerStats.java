package ui2;

import layout.Legend;

/**
 * What the durability analysis reports for one group of fasteners: its shear and withdrawal
 * indices and the legend that draws the fastener.
 */
public final class FastenerStats {

	private final double shear;
	private final double withdrawal;
	private final Legend legend;

	public FastenerStats(double shear, double withdrawal, Legend legend) {
		this.shear = shear;
		this.withdrawal = withdrawal;
		this.legend = legend;
	}

	public final double getShear() {
		return shear;
	}

	public final double getWithdrawal() {
		return withdrawal;
	}

	public final Legend getLegend() {
		return legend;
	}
}
