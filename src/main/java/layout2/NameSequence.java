/*
 * Grows a rectangle of grid cells outward from the span of the given x and y nodes until further
 * growth would cover an occupied cell. Each round tests the four lines just outside the rectangle,
 * ORs a bit for each free one, and switches on that mask to move edges. When two perpendicular
 * edges move together, the diagonal corner cell is checked as well. The loop stops when no line is
 * free or a corner blocks growth, leaving the result in xRange and yRange.
 */
package layout2;

final
class NameSequence {

	/**
	 * Indexed as occupied[x][y]; cells one past each range edge are read with no bounds check, so
	 * the rectangle must stay at least one cell inside the grid.
	 */
	private boolean[][] occupied;

	int[] xRange = new int[2];

	int[] yRange = new int[2];

	NameSequence(final PalletPanel3 placement,
		final boolean[][] occupied, final int[] xNodes, final int[] yNodes) {

		// Only the first and last nodes are read: xNodes {2, 5, 9} start the span at 2..9.
		xRange[0] = xNodes[0];
		xRange[1] = xNodes[xNodes.length - 1];

		yRange[0] = yNodes[0];
		yRange[1] = yNodes[yNodes.length - 1];

		this.occupied = occupied;

		int w;
		expand: do {
			w = 0;
			// Bit 1 marks the column left of the rectangle free, bit 2 the right column, bit 4 the
			// row before yRange[0] and bit 8 the row after yRange[1].
			w = rowBlockBit(xRange[0] - 1, 1, w);
			w = rowBlockBit(xRange[1] + 1, 2, w);
			w = colBlockBit(yRange[0] - 1, 4, w);
			w = colBlockBit(yRange[1] + 1, 8, w);

			switch (w) {
				case 0: break expand;

				case 1: xRange[0]--; break;
				case 2: xRange[1]++; break;
				case 3: xRange[0]--; xRange[1]++; break;

				case 4: yRange[0]--; break;
				case 8: yRange[1]++; break;

				// Moving an x edge and a y edge together also takes in the diagonal cell, so that
				// cell must be free too, or expansion ends.
				case 5: if (isOccupied(-1, -1)) break expand; xRange[0]--; yRange[0]--; break;
				case 6: if (isOccupied( 1, -1)) break expand; xRange[1]++; yRange[0]--; break;
				case 9: if (isOccupied(-1,  1)) break expand; xRange[0]--; yRange[1]++; break;
				case 10:if (isOccupied( 1,  1)) break expand; xRange[1]++; yRange[1]++; break;

				// Both columns grow; the row grows only if the two corner cells it would add are
				// free.
				case 7: if (isRowFree(yRange[0] - 1)) yRange[0]--; xRange[0]--; xRange[1]++; break;
				case 11:if (isRowFree(yRange[1] + 1)) yRange[1]++; xRange[0]--; xRange[1]++; break;

				case 12:yRange[0]--; yRange[1]++; break;

				case 13:if (isColumnFree(xRange[0] - 1)) xRange[0]--; yRange[0]--; yRange[1]++; break;
				case 14:if (isColumnFree(xRange[1] + 1)) xRange[1]++; yRange[0]--; yRange[1]++; break;
				// All four lines are free. With only corner (-1, -1) occupied, mask 1, the
				// rectangle grows right and down, away from it; masks 6, 9 and 15 set w to 0 and
				// end the loop.
				case 15: {
					int more = 1;
					// the combined results for all four corners select the expansion
					int corners = markBlocked(-1, -1, 1, 0);
					corners = markBlocked( 1, -1, 2, corners);
					corners = markBlocked(-1,  1, 4, corners);

					// markBlocked adds the corner's bit to the mask when that corner is occupied.
					switch (markBlocked( 1,  1, 8, corners)) {
						 case 0: xRange[0]--; xRange[1]++; yRange[0]--; yRange[1]++; break;

						 case 1:
						 case 7: xRange[1]++; yRange[1]++; break;

						 case 2:
						case 11: xRange[0]--; yRange[1]++; break;

						 case 3: xRange[0]--; xRange[1]++; yRange[1]++; break;

						 case 4:
						case 13: xRange[1]++; yRange[0]--; break;

						 case 5: xRange[1]++; yRange[0]--; yRange[1]++; break;

						 case 6:
						 case 9:
						case 15: more--; break;

						 case 8:
						case 14: xRange[0]--; yRange[0]--; break;

						case 10: xRange[0]--; yRange[0]--; yRange[1]++; break;

						case 12: xRange[0]--; xRange[1]++; yRange[0]--; break;

						default: break;
					}
					w = more;
					break;
				}

				default: break;
			}
		}
		while (w != 0);
	}

	private
	boolean isOccupied(final int dx, final int dy) {
		int x, y;
		// Negative offsets count from the min edge and others from the max edge, so (1, -1) is the
		// cell past xRange[1] and before yRange[0].
		if (dx < 0) x = dx + xRange[0]; else x = dx + xRange[1];
		if (dy < 0) y = dy + yRange[0]; else y = dy + yRange[1];

		return occupied[x][y];
	}

	private int markBlocked(final int ox, final int oy, final int mask,
			int matrix) {

		if (isOccupied(ox, oy)) matrix |= mask;

		return matrix;
	}

	private boolean isColumnFree(final int x) {
		if (occupied[x][yRange[0] - 1] || occupied[x][yRange[1] + 1]) return false;

		return true;
	}

	private boolean isRowFree(final int y) {
		if (occupied[xRange[0] - 1][y] || occupied[xRange[1] + 1][y]) return false;

		return true;
	}

	private int rowBlockBit(final int x, int bit, int matrix) {
		// Scans column x across the y range; the first occupied cell clears the bit and ends the
		// scan, so the bit is set only when the whole column is free.
		for (int y = yRange[0]; y <= yRange[1]; y++) {
			if (occupied[x][y]) {
				bit = 0;
				y = yRange[1];
			}
		}
		return (matrix | bit);
	}

	private int colBlockBit(final int y, int bit, int matrix) {
		for (int x = xRange[0]; x <= xRange[1]; x++) {
			if (occupied[x][y]) {
				bit = 0;
				x = xRange[1];
			}
		}
		return (matrix | bit);
	}
}
