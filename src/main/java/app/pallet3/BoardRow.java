package app.pallet3;

import java.util.ArrayList;

/**
 * The lumber of one board group of a pallet: a face row (top deck, stringers, bottom deck) or a
 * block pallet layer. Each row has interior and end boards, which may differ in lumber, and is
 * either new or used lumber. A row linked to another row shares that row's lumber. A row places
 * itself at its index in the array it belongs to.
 */
public final class BoardRow {

	// Material of the row: lumber, or a sheet deck.
	private static final int LUMBER = 0;
	private static final int PLYWOOD = 1;
	private static final int OSB = 2;

	private int index;
	private BoardRow link;
	private int material = LUMBER;
	private int interiorClass;
	private int endClass;
	private boolean used;

	/** A face row: 0 top deck, 1 stringers, 2 bottom deck. */
	public BoardRow(int index, BoardRow[] rows, PalletDesignPanel panel) {
		this(panel, index, rows);
	}

	/** A block pallet layer row. */
	public BoardRow(PalletDesignPanel panel, int index, BoardRow[] rows) {
		this.index = index;
		rows[index] = this;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Shares the other row's lumber from now on, through the row whose lumber the other uses; a
	 * row that already shares this row's lumber (or is this row) leaves it unlinked, so links never
	 * close a loop.
	 */
	public final void linkTo(BoardRow other) {
		BoardRow root = other.source();
		if (root != this) {
			link = root;
		}
	}

	public final void clearLink() {
		link = null;
	}

	// The row whose lumber this row uses.
	private BoardRow source() {
		BoardRow row = this;
		while (row.link != null) {
			row = row.link;
		}
		return row;
	}

	/** Material index of the row: 0 lumber, 1 plywood, 2 OSB. */
	public final int getCount() {
		return source().material;
	}

	/** The row's own material index, or that of the row it shares lumber with. */
	public final int getCount(boolean shared) {
		return shared ? source().material : material;
	}

	/** Name of the sheet material, or null when the row is lumber. */
	public final String getMaterialName() {
		switch (getCount()) {
		case PLYWOOD:
			return LumberProperties.plywood.getLabel();
		case OSB:
			return LumberProperties.osb.getLabel();
		default:
			return null;
		}
	}

	public final boolean isUsed() {
		return source().used;
	}

	/** True when the row holds used lumber. */
	public final boolean isFlagged() {
		return isUsed();
	}

	/** True when used lumber is present in the row. */
	public final boolean isPresent() {
		return getCount() == LUMBER && isUsed();
	}

	public final void setNew() {
		source().used = false;
	}

	public final void setUsedRecycled() {
		source().used = true;
	}

	/** Lumber of the end boards (end true) or of the interior boards. */
	public final LumberProperties getPart(boolean end) {
		BoardRow row = source();
		if (row.material != LUMBER) {
			return LumberProperties.forSheet(row.material);
		}
		return LumberProperties.forClass(end ? row.endClass : row.interiorClass, row.used);
	}

	/** Lumber of the interior boards, then of the end boards. */
	public final LumberProperties[] getParts() {
		return new LumberProperties[] {getPart(false), getPart(true)};
	}

	public final LumberProperties[] getLumberProperties() {
		return getParts();
	}

	/** Lumber of the inner boards (true) or of the first and last boards (false). */
	public final LumberProperties spanFor(boolean inner) {
		return getPart(!inner);
	}

	/** Lumber of a side's inner or outer boards; both sides use the row's lumber. */
	public final LumberProperties sideBoardSpan(boolean side, boolean inner) {
		return spanFor(inner);
	}

	public final String getLumberName() {
		return getPart(false).toString();
	}

	/** Adds the names of the row's lumber that the list lacks. */
	public final void addLumberNames(ArrayList<String> names) {
		LumberProperties[] parts = getParts();
		for (int i = 0; i < parts.length; i++) {
			String name = parts[i].toString();
			if (!names.contains(name)) {
				names.add(name);
			}
		}
	}

	/** The interior and end boards, with the labels a cut list shows for them. */
	public final Board[] getBoards() {
		BoardRow row = source();
		String condition = row.used ? "Used" : "New";
		return new Board[] {
			new Board(new String[] {"Interior", getPart(false).getName(), condition}, row.interiorClass),
			new Board(new String[] {"End", getPart(true).getName(), condition}, row.endClass)};
	}

	/** The lower allowable bending stress of the row's interior and end lumber. */
	public final double getMinimumValue() {
		return Math.min(getPart(false).getLoad(), getPart(true).getLoad());
	}

	/** Weight of the end boards' and the interior boards' board feet. */
	public final double areaCost(double endBoardFeet, double interiorBoardFeet) {
		return getPart(true).weightFor(endBoardFeet) + getPart(false).weightFor(interiorBoardFeet);
	}

	/** Weight of a block layer's top and bottom board feet, all of the row's interior lumber. */
	public final double getWeight(double topBoardFeet, double bottomBoardFeet) {
		return getPart(false).weightFor(topBoardFeet + bottomBoardFeet);
	}

	public final String toString() {
		return "row " + index + ": " + getLumberName();
	}
}
