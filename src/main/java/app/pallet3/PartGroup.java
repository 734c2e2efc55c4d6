package app.pallet3;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;

/**
 * One column of the materials table on the pallet specification page: the parts of one face of
 * the design (see PalletDesignPanel.getPartsByFace), with their lumber and their total board
 * length.
 */
public final class PartGroup {

	/** Face names of block pallets: deck, top stringer boards, blocks, side boards, bottom stringer boards. */
	private static final String[] BLOCK_NAMES = { "Deckboards", "Stringer Boards", "Blocks", "Side Boards", "Bottom Stringer Boards" };
	/** Face names of stringer pallets. */
	private static final String[] STRINGER_NAMES = { "Top Deck", "Stringers", "Bottom Deck" };

	private final PalletDesignPanel design;
	private final int face;
	private final String name;
	private final Board board;

	private PartGroup(PalletDesignPanel design, int face, String name, Board board) {
		this.design = design;
		this.face = face;
		this.name = name;
		this.board = board;
	}

	/**
	 * One group per face that holds parts.
	 */
	public static PartGroup[] forDesign(PalletDesignPanel design) {
		Board[][] faces = design.getPartsByFace();
		String[] names = design.isBlockMode() ? BLOCK_NAMES : STRINGER_NAMES;
		int count = Math.min(faces.length, names.length);
		PartGroup[] groups = new PartGroup[count];
		for (int face = 0; face < count; face++)
			groups[face] = new PartGroup(design, face, names[face], (faces[face].length == 0) ? null : faces[face][0]);
		return groups;
	}

	/**
	 * Block pallets: the total is the outer plus the inner board length of this group's layer.
	 */
	public final void fill(int mode, double[][] layerLengths, int k, String[] columns, double[] totals, Board[] materials) {
		columns[k] = name;
		totals[k] = (face < layerLengths.length) ? layerLengths[face][0] + layerLengths[face][1] : 0.0;
		materials[k] = board;
	}

	/**
	 * Stringer pallets: deckboards run the pallet's width and stringers its length, so the total
	 * is the board count times that run. With a top deck only, the bottom deck has no boards.
	 */
	public final void fill(boolean hasTopDeck, int k, String[] columns, double[] totals, Board[] materials) {
		columns[k] = name;
		materials[k] = board;
		int count;
		if (face == 0)
			count = ComponentBoards.getTopBoards().length;
		else if (face == 1)
			count = AnalysisSettings.getStringerCount();
		else
			count = hasTopDeck ? 0 : ComponentBoards.getBottomBoards().length;
		double run = (face == 1) ? design.getLengthValue(false) : design.getWidthValue(false);
		totals[k] = count * run;
	}
}
