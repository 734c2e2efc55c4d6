package ui2;

import app.design.PalletDesigner;
import app.pallet3.PalletDesignPanel;
import app.stringer.BalanceOverlay;

/**
 * The fastener terms of a block pallet for the fastener report: the top fasteners (deckboards to
 * stringer boards, flag bit 8) and the bottom fasteners of the block style (flag 0), each weighted
 * by its number of fasteners, from the fastener steps' joints and fasteners per joint.
 */
public final class FastenerFactory {

	/** Flag of the top fasteners; {@link WeightedCost#addWeight} counts them in the second slot. */
	private static final int TOP = 8;

	private FastenerFactory() {
	}

	/**
	 * The fastener terms of the design: one per group, or with perJoint one per joint of each
	 * group. A style without bottom fasteners (6 and 7) gives the top term only.
	 */
	public static WeightedCost[] create(boolean perJoint, PalletDesigner design) {
		PalletDesignPanel pallet = design.getPalletDesign();
		int style = pallet.getArrangementIndex();
		BalanceOverlay top = new BalanceOverlay(true, design, 8, design.selectedGroup);
		BalanceOverlay bottom = style < 6 ? new BalanceOverlay(true, design, style, design.selectedGroup) : null;
		java.util.ArrayList<WeightedCost> terms = new java.util.ArrayList<WeightedCost>();
		add(terms, TOP, top, perJoint);
		if (bottom != null) add(terms, 0, bottom, perJoint);
		return terms.toArray(new WeightedCost[terms.size()]);
	}

	private static void add(java.util.ArrayList<WeightedCost> terms, int flags, BalanceOverlay overlay, boolean perJoint) {
		int count = overlay.fastenerCount();
		if (!perJoint) {
			terms.add(new WeightedCost(flags, count));
			return;
		}
		int joints = overlay.jointCount();
		for (int i = 0; i < joints; i++) terms.add(new WeightedCost(flags, count / joints));
	}
}
