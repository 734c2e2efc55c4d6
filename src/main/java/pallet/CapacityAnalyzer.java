package pallet;

import javax.swing.JLabel;

import app.pallet3.PalletDesignPanel;

/**
 * The results of a strength analysis of a pallet as the design and report screens read them:
 * PalletAnalysis for block pallets, FastenerAnalysis for stringer pallets.
 */
public interface CapacityAnalyzer {

	/**
	 * The lowest capacity over the analyzed cases, with the bearing cases scaled for the number
	 * of supports across the pallet; Double.MAX_VALUE when nothing was analyzed.
	 */
	public double capacity(boolean include, int supports);

	/** The capacity that limits a load on a short deck, or Double.MAX_VALUE when none limits it. */
	public double setDesign(PalletDesignPanel design);

	/** The largest deflection (or load) found in any analyzed case. */
	public double span();

	/** The load, capacity and controlling member labels of one case. */
	public JLabel[] labels(boolean include, int caseNumber, int supports, double totalLoad, double minimum);
}
