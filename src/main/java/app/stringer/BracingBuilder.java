package app.stringer;

import java.util.ArrayList;

import quanenor.QuanenorLayout;

/**
 * Walks the edges of a block layout from both pallet ends toward the middle at once, for
 * {@link BlockLocationPanel}'s bracing. The mirror cursor visits the edges from the start (their
 * positions), the cursor visits them from the far end (their distances from it). Edges at the same
 * distance mirror each other; an edge without a mirror gives a {@link Bracing}.
 */
final class BracingBuilder {

	final BlockLocationPanel panel;
	final QuanenorLayout layout;
	/** The layout's edges, ascending. */
	final double[] edges;
	final double total;
	/** The walk ends once both cursors pass the middle. */
	final double limit;
	final ArrayList<Bracing> bracings = new ArrayList<Bracing>();

	/** Edge index and position of the cursor from the start. */
	int startIndex;
	double startOffset;
	double mirrorCursor;
	/** Edge index and distance from the far end of the cursor from the far end. */
	int endIndex;
	double endOffset;
	double cursor;

	BracingBuilder(BlockLocationPanel panel, QuanenorLayout layout) {
		this.panel = panel;
		this.layout = layout;
		edges = layout.getEdges();
		total = layout.getTotalLength();
		limit = 0.5 * total;
		startIndex = -1;
		endIndex = edges.length;
		moveStart();
		moveEnd();
	}

	/** Moves the cursor that is behind, whose edge was just handled. */
	final void advance() {
		if (mirrorCursor < cursor) moveStart();
		else moveEnd();
	}

	/** Moves both cursors past a pair of mirrored edges. */
	final void advanceBoth(BlockLocationPanel owner) {
		moveStart();
		moveEnd();
	}

	private void moveStart() {
		startIndex++;
		startOffset = startIndex < edges.length ? edges[startIndex] : Double.MAX_VALUE;
		mirrorCursor = startOffset;
	}

	private void moveEnd() {
		endIndex--;
		endOffset = 0 <= endIndex ? total - edges[endIndex] : Double.MAX_VALUE;
		cursor = endOffset;
	}
}
