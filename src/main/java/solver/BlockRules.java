package solver;

/**
 * Rules shared by the block pallet limit checks.
 */
public final class BlockRules {

	private BlockRules() {
	}

	/**
	 * Number of limit slots for an arrangement: one per board group, so slots 0 to 2 always, slot
	 * 3 for arrangements 0 to 6 and slot 4 for 4 to 6.
	 */
	public static int slotCount(int arrangement) {
		return BlockLayout.boardGroupSizes[arrangement];
	}
}
