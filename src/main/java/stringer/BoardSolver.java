package stringer;

import solver.BlockLayout;

/**
 * Board groups of the block pallet arrangements.
 */
public final class BoardSolver {

	/** Board groups per arrangement; the limit slots and report rows follow the same counts. */
	public static final int[] styleGroupSizes = BlockLayout.boardGroupSizes;

	private BoardSolver() {
	}
}
