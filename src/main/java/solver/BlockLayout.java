package solver;

import app.stringer.BottomBoardStylePanel;

/**
 * Layer groups of the eight block pallet arrangements. An arrangement index selects a row: 0 and 1
 * have perimeter base boards, 2 and 3 uni-directional base boards, 4 and 5 a bottom deck on bottom
 * stringer boards, 6 is reversible (the bottom repeats the top) and 7 has no bottom boards.
 */
public final class BlockLayout {

	/**
	 * Number of board groups stacked in each arrangement: deckboards, stringer boards and blocks,
	 * plus the base boards for 0 to 3, and bottom stringer boards and bottom deckboards for 4 to 6.
	 */
	public static final int[] boardGroupSizes = BottomBoardStylePanel.boardGroupSizes;

	private BlockLayout() {
	}

	/** Name of the bottom board group of an arrangement, or null when it has none. */
	public static String describeBaseBoard(int arrangement) {
		switch (arrangement) {
		case 0:
		case 1:
			return "Perimeter base board";
		case 2:
		case 3:
			return "Uni-directional board";
		case 4:
		case 5:
			return "Bottom quanenor";
		default:
			return null;
		}
	}

	/** Name of the interior boards of the bottom group; on a perimeter they are butted between the ends. */
	public static String describeButtedBoard(int arrangement) {
		switch (arrangement) {
		case 0:
		case 1:
			return "Butted perimeter base board";
		case 2:
		case 3:
			return "Interior uni-directional board";
		case 4:
		case 5:
			return "Bottom interior quanenor";
		default:
			return null;
		}
	}

	/** Name of the end boards of the bottom group. */
	public static String describeEndBoard(int arrangement) {
		switch (arrangement) {
		case 0:
		case 1:
			return "End perimeter base board";
		case 2:
		case 3:
			return "End uni-directional board";
		case 4:
		case 5:
			return "Bottom end quanenor";
		default:
			return null;
		}
	}
}
