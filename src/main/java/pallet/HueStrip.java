package pallet;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.pallet3.Measurements;

/**
 * The strip of board rows along one side of a pallet, with the table the rows take their sizes
 * from, and the blend of the two load cases of a perimeter-supported pallet.
 */
final class HueStrip {

	/** The sizes a row reports: length, width, area, mats, nails and weight. */
	static final String[] SLOTS = { "length", "width", "area", "mats", "nails", "weight" };

	/** The column of each side (0 top, 1 bottom) in the segments' counts; -1 when the side is absent. */
	int[] sideIndex = { 0, 1 };
	/**
	 * Base and per-count size of each slot, in four parts of twelve: flagged unlabelled rows,
	 * labelled rows, empty unlabelled rows and rows with a saved count.
	 */
	double[] sizeTable = new double[48];
	/** The wood of each slot and side, and the width it spans. */
	Measurements[][] woodsGrid = new Measurements[5][2];
	double[][] spans = new double[5][2];
	/** 3 once the rows are final and no longer split. */
	int phase = 0;

	/**
	 * The perimeter blend: the share of the pallet's perimeter that runs along the stringers
	 * (carried as when racked across the stringers) and the share along the deckboards.
	 */
	static double[] getLoadValues() {
		double length = AnalysisSettings.getLength();
		double width = AnalysisSettings.getTotalWidth();
		double sum = length + width;
		if (sum <= 0.0) return new double[] { 0.5, 0.5 };
		return new double[] { length / sum, width / sum };
	}

	/** The counts written out one after the other, separated by commas. */
	static String formatInts(int[] values) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0) b.append(',');
			b.append(values[i]);
		}
		return b.toString();
	}

	/** The place to split a row at: the last segment end of the row at or below the limit. */
	final double findSplit(double limit, Row row) {
		double split = -Double.MAX_VALUE;
		for (Object o : row.segments) {
			double end = ((Segment) o).end;
			if (end <= limit && split < end) split = end;
		}
		return split == -Double.MAX_VALUE ? limit : split;
	}

	/** The place to split a row at a position: the position itself, clear of the deckboard edges. */
	final double splitRow(double pos, Row row) {
		double[] edges = ComponentBoards.getEdges(true);
		for (int i = 0; i + 1 < edges.length; i += 2) {
			if (edges[i] < pos && pos < edges[i + 1]) return edges[i];
		}
		return pos;
	}
}
