package app.stringer;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * One block of the block location screen: the pixel edges of the block along the length (left,
 * right) and across the width (top, bottom), and the same edges mirrored to the far end of the
 * pallet. {@link BlockLocationPanel#layout} fills them.
 */
final class Cell {

	final BlockLocationPanel panel;

	int left;
	int right;
	int top;
	int bottom;
	int mirrorLeft;
	int mirrorRight;
	int mirrorTop;
	int mirrorBottom;

	Cell(BlockLocationPanel panel) {
		this.panel = panel;
	}

	/** Extension lines from the last block of a column along its top and bottom to the ruler at right. */
	static void drawRowEdge(Cell cell, int right, Graphics2D g) {
		g.drawLine(cell.right, cell.top, right, cell.top);
		g.drawLine(cell.right, cell.bottom, right, cell.bottom);
	}

	/**
	 * The first wing: from the pallet's near side (bottom, the pixel of width zero) to the first
	 * block's leading side, as a dimension line at the ruler (right).
	 */
	static void drawTopEdge(Cell cell, int right, int bottom, Graphics2D g) {
		drawWing(right, bottom, cell.top, g);
	}

	/** The last wing: from the last block's trailing side to the pallet's far side (top). */
	static void drawBottomEdge(Cell cell, int right, int top, Graphics2D g) {
		drawWing(right, cell.bottom, top, g);
	}

	private static void drawWing(int x, int from, int to, Graphics2D g) {
		Color color = g.getColor();
		g.setColor(Color.BLACK);
		int line = x + 6;
		g.drawLine(x, from, line + 4, from);
		g.drawLine(x, to, line + 4, to);
		g.drawLine(line, from, line, to);
		g.setColor(color);
	}
}
