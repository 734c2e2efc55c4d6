package app.stringer;

import java.util.ArrayList;

/**
 * Walks the edges of the stringer layout from both pallet sides toward the centre line at once,
 * for {@link StringerPanel#rebuildStringers}. The left leg visits the edges from the start
 * (leftPos is an edge's position), the right leg from the far side (rightPos is an edge's distance
 * from the far side). Edges at the same distance mirror each other; an edge without a mirror gives
 * a {@link Constraint}.
 */
final class SegmentWalker {

	final StringerPanel editor;
	/** The layout's edges: leading and trailing edge of each stringer, ascending. */
	final double[] positions;
	final double halfWidth;
	final ArrayList<Constraint> segments = new ArrayList<Constraint>();

	/** Edge index of the left leg, its stringer and its position from the start. */
	int leftSide;
	int leftIndex;
	double leftPos;
	/** Edge index of the right leg, its stringer and its distance from the far side. */
	int rightSide;
	int rightIndex;
	double rightPos;

	SegmentWalker(StringerPanel editor) {
		this.editor = editor;
		positions = editor.stringerModel.getEdges();
		halfWidth = 0.5 * editor.bottomWidth;
		leftSide = -1;
		rightSide = positions.length;
		moveLeft();
		moveRight();
	}

	/** Moves the leg that is behind, the one whose edge was just handled. */
	final void advance() {
		if (leftPos < rightPos) moveLeft();
		else moveRight();
	}

	/** Moves both legs past a pair of mirrored edges. */
	final void step(StringerPanel panel) {
		moveLeft();
		moveRight();
	}

	private void moveLeft() {
		leftSide++;
		leftIndex = leftSide >> 1;
		// A leg past the last edge stays beyond the centre line, so the walk ends.
		leftPos = leftSide < positions.length ? positions[leftSide] : Double.MAX_VALUE;
	}

	private void moveRight() {
		rightSide--;
		rightIndex = rightSide >> 1;
		rightPos = 0 <= rightSide ? editor.bottomWidth - positions[rightSide] : Double.MAX_VALUE;
	}
}
