package app.layout2;

import java.util.ArrayList;

/**
 * Grid of width x height cells plus an extra part of offsetX x offsetY cells, as enumerateFits
 * uses it; all four values are cell counts.
 */
public final class TileSpec {

	int width, height;
	
	int offsetX, offsetY;

	TileSpec(int w, int h, int x, int y) {
		width = w;
		height = h;

		offsetX = x;
		offsetY = y;
	}

	/**
	 * @return	True if any of the four values is not positive.
	 */
	private boolean isDegenerate() {
		return width <= 0 || height <= 0 || offsetX <= 0 || offsetY <= 0;
	}

	/**
	 * @return	width * height minus offsetX * offsetY.
	 */
	private int netArea() {
		// For example, 4 x 3 with offsets 2 x 2 gives 12 - 4 = 8.
		return width * height - offsetX * offsetY;
	}

	/**
	 * @return	false for a degenerate tile or equal height and offsetY,
	 * 			otherwise whether the net area is positive (or, when
	 * 			height exceeds offsetY, not negative).
	 */
	public final boolean canExpandHeight() {
		if (!isDegenerate()) {

			// When height equals offsetY, delta is 0, neither branch runs, and the result is
			// false.
			int delta = height - offsetY;
			if (delta < 0) {
				return netArea() > 0;
			}
			else if (delta > 0) {
				return netArea() >= 0;
			}

		}
		return false;
	}

	/**
	 * @return	like canExpandHeight(), but with respect to width.
	 */
	public final boolean canExpandWidth() {
		if (!isDegenerate()) {

			int delta = width - offsetX;
			if (delta < 0) {
				return netArea() > 0;
			}
			else if (delta > 0) {
				return netArea() >= 0;
			}

		}
		return false;
	}

	/**
	 * @return	All TileSpecs with eligible's width whose combined area
	 * 			equals cellArea. A TileSpec with 0/0 offsets means no
	 * 			extra part is needed.
	 */
	public static ArrayList<TileSpec> enumerateFits(TileSpec eligible, int cellArea) {
		ArrayList<TileSpec> tiles = new ArrayList<TileSpec>();

		// Example: eligible 3 x 2 with offsets 2 x 2 and cellArea 8 leaves remainder 2 of a
		// possible 4. This yields (3,2,1,2) and (3,2,2,1), then height 1 leaves 5, which is more
		// than 4, so the loop stops.
		int remainingArea = cellArea - eligible.width * eligible.height;
		int maxArea = eligible.offsetX * eligible.offsetY;
		int nextHeight = eligible.height;

		while (remainingArea <= maxArea && nextHeight >= 0) {

			// The number of cells in each extra column
			int cellsPerWidth = eligible.offsetY;
			int perimeter = maxArea;

			if (remainingArea == 0) {
				tiles.add(new TileSpec(eligible.width, nextHeight, 0, 0));

			}
			else if (remainingArea > 0) {

				// perimeter stays equal to offsetX * cellsPerWidth, so a split is tried only while
				// the remainder fits in that many columns.
				while (remainingArea <= perimeter && cellsPerWidth > 0) {

					if (remainingArea % cellsPerWidth == 0) {
						tiles.add(new TileSpec(eligible.width, nextHeight,
							remainingArea / cellsPerWidth, cellsPerWidth));
					}

					cellsPerWidth--;
					perimeter -= eligible.offsetX;
				}

			}

			// Each height step down frees one row of width cells for the extra part. The loop ends
			// once the remainder exceeds offsetX * offsetY or the height falls below zero.
			nextHeight--;
			remainingArea += eligible.width;
		}

		return tiles;
	}
}
