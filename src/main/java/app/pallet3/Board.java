package app.pallet3;

/**
 * One kind of board in a face row, interior or end: the labels a cut list shows for it and the
 * lumber class chosen for it.
 */
public final class Board {

	private final String[] names;
	private final int count;

	/**
	 * @param names the label variants: the kind of board, its lumber and its condition
	 * @param count the index of the lumber class chosen for the board
	 */
	public Board(String[] names, int count) {
		this.names = names.clone();
		this.count = count;
	}

	/** The label variants: the kind of board, its lumber and its condition. */
	public final String[] getNames() {
		return names.clone();
	}

	/** Index of the lumber class chosen for this board. */
	public final int getCount() {
		return count;
	}
}
