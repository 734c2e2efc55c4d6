package stringer;

import solver.BlockLayout;

/**
 * Board groups and end board runs of the block pallet arrangements.
 */
public final class BoardSolver {

	/** Board groups per arrangement; the limit slots and report rows follow the same counts. */
	public static final int[] styleGroupSizes = BlockLayout.boardGroupSizes;

	private BoardSolver() {
	}

	/**
	 * Default lengths of the two end board runs. Each run covers the rails it crosses from outer
	 * edge to outer edge: the span between the first and last rail plus the rail size. Slot 0
	 * crosses the rails spanning firstSpan and slot 1 those spanning secondSpan.
	 */
	public static double[] computeEndBlocks(double firstSpan, double secondSpan, double railSize) {
		return new double[] {firstSpan + railSize, secondSpan + railSize};
	}
}
