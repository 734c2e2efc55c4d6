package app.pallet3;

import java.util.Arrays;

import format2.Millimeter;

/**
 * Keeps the layer thicknesses of one kind of pallet, so a design can get its layers back after a
 * session is read or the pallet kind changes. The layers are deck, stringer board, block,
 * alternate stringer board and alternate deck. A block pallet keeps all five; a stringer pallet
 * keeps the two decks. A layer not kept is NaN.
 */
public final class LayerSolver {

	private static final int LAYERS = 5;
	// The layers a stringer pallet keeps: the deck and the alternate deck.
	private static final int[] DECK_LAYERS = {0, 4};

	/** True once layers were captured; until then there is nothing to give back. */
	public boolean loaded = false;

	private final boolean block;
	private final double[] thicknesses = new double[LAYERS];
	private PalletDesignPanel source;

	public LayerSolver(boolean block) {
		this.block = block;
		Arrays.fill(thicknesses, Double.NaN);
	}

	private static Millimeter[] fieldsOf(PalletDesignPanel design) {
		return new Millimeter[] {design.getDeckThicknessField(), design.getStringerThicknessField(),
			design.getBlockHeightField(), design.getStringerThicknessAltField(), design.getDeckThicknessAltField()};
	}

	private boolean keeps(int layer) {
		if (block) {
			return true;
		}
		for (int i = 0; i < DECK_LAYERS.length; i++) {
			if (DECK_LAYERS[i] == layer) {
				return true;
			}
		}
		return false;
	}

	/** Records the design's current layer thicknesses. */
	public final void capture(PalletDesignPanel design) {
		source = design;
		Millimeter[] fields = fieldsOf(design);
		for (int i = 0; i < LAYERS; i++) {
			if (keeps(i)) {
				thicknesses[i] = fields[i].getValue();
			}
		}
		loaded = true;
	}

	/** Gives the kept thicknesses back to the design. */
	public final void apply(PalletDesignPanel design) {
		source = design;
		Millimeter[] fields = fieldsOf(design);
		for (int i = 0; i < LAYERS; i++) {
			if (!Double.isNaN(thicknesses[i])) {
				fields[i].resetValue(thicknesses[i]);
			}
		}
	}

	/** Takes over the layers the other solver kept that this kind of pallet keeps too. */
	public final void copyFrom(LayerSolver other) {
		for (int i = 0; i < LAYERS; i++) {
			if (keeps(i) && !Double.isNaN(other.thicknesses[i])) {
				thicknesses[i] = other.thicknesses[i];
			}
		}
		if (source == null) {
			source = other.source;
		}
	}

	/** Records the last design's layers again, so they follow its latest inputs. */
	public final void refresh() {
		if (source != null) {
			capture(source);
		}
	}
}
