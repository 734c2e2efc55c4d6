/*
 * Holds one layer pattern of unit loads placed in a frame described by a FrameSpec. The pattern
 * can be built in several ways: rows chosen by orientation flags, alternating or staggered rows,
 * layouts converted from vertices, copies of other tracks, or a record read from a stream. The
 * grid, mixed, alternating and staggered builders end in sortAndTrim whenever they place loads.
 * sortAndTrim sorts the loads, cuts them to spec.maxTotal and spreads stack counts toward it;
 * complete records whether maxTotal is reached. getTotal sums stack counts, compareTo orders
 * tracks by that sum with the highest first, and saveState and hasChanged work as a snapshot pair.
 */
package app.layout3;

import app.design.DataStream;
import app.design.DataWriter;
import app.design.PalletDesigner;
import app.layout2.Vertex;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public final class Track
	implements Comparable {
	private FrameSpec spec;
	private boolean complete = false;
	private int level = 0;
	private double savedArea;
	private double savedWidth;
	private double savedHeight;
	private int savedLevel;
	private int savedCount;
	/**
	 * -1 marks the sum as not yet computed; only getTotal sets it.
	 */
	private int cachedTotal = -1;
	private int cachedMaxDepth = -1;
	private UnitLoad[] items = new UnitLoad[0]; //Unit loads in this track.

	public Track() {
	}

	/**
	 * One load per row is enough when maxTotal is within the row count, so buildFromFlags is used.
	 * Otherwise rows hold several loads each: all in the first row's orientation for a grid, or
	 * each in its own orientation for the mixed layout.
	 */
	public Track(FrameSpec spec, boolean[] rowFlags) {
		this.spec = spec;
		if (spec.maxTotal <= rowFlags.length) {
			buildFromFlags(rowFlags);
		}
		else if (spec.useGrid) {
			buildGrid(rowFlags);
		}
		else {
			buildMixed(rowFlags);
		}
	}

	/**
	 * Vertices are converted with the half-sizes of the footprint and one shared level; the track
	 * is complete once it has at least maxTotal loads.
	 */
	public Track(int level, FrameSpec spec, Vertex[] vertices) {
		this.spec = spec;
		double halfWidth = 0.5 * spec.unitWidth;
		double halfHeight = 0.5 * spec.unitHeight;
		items = new UnitLoad[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			items[i] = vertices[i].toRecord(halfWidth, halfHeight, level);
		}
		complete = spec.maxTotal <= vertices.length;
		this.level = level;
	}

	/**
	 * The first n vertices are placed relative to anchors[0] and anchors[1], and the rest relative
	 * to anchors[2] and anchors[3].
	 */
	public Track(int level, int n, double[] anchors, FrameSpec spec, Vertex[] layout) {
		this.spec = spec;
		items = new UnitLoad[layout.length];
		double startX = anchors[0];
		double startY = anchors[1];
		for (int i = 0; i < n; i++) {
			items[i] = layout[i].toRecordAt(level, startX, startY);
		}
		startX = anchors[2];
		startY = anchors[3];
		for (int i = n; i < layout.length; i++) {
			items[i] = layout[i].toRecordAt(level, startX, startY);
		}
		complete = spec.maxTotal <= layout.length;
		this.level = level;
	}

	/**
	 * boundaries must be ascending and non-empty. Only the index equal to the next pending
	 * boundary gets baseLevel + 1 and every other load keeps baseLevel, e.g. boundaries {2, 5}
	 * raise loads 2 and 5 only. After the last boundary, nextBoundary stays on it, so no later
	 * index matches.
	 */
	public Track(int baseLevel, int[] boundaries, int n, double[] anchors, FrameSpec spec, Vertex[] layout) {
		this.spec = spec;
		items = new UnitLoad[layout.length];
		int nextBoundary = boundaries[0];
		int boundaryIdx = 0;
		double startX = anchors[0];
		double startY = anchors[1];
		for (int i = 0; i < n; i++) {
			int curLevel = baseLevel;
			if (i == nextBoundary) {
				curLevel++;
				boundaryIdx++;
				if (boundaryIdx < boundaries.length) {
					nextBoundary = boundaries[boundaryIdx];
				}
			}
			items[i] = layout[i].toRecordAt(curLevel, startX, startY);
		}
		startX = anchors[2];
		startY = anchors[3];
		for (int i = n; i < layout.length; i++) {
			int curLevel = baseLevel;
			if (i == nextBoundary) {
				curLevel++;
				boundaryIdx++;
				if (boundaryIdx < boundaries.length) {
					nextBoundary = boundaries[boundaryIdx];
				}
			}
			items[i] = layout[i].toRecordAt(curLevel, startX, startY);
		}
		complete = spec.maxTotal <= layout.length;
		level = 1;
	}

	/**
	 * Same boundary rule as the anchored constructor, with vertex positions offset by the
	 * footprint half-sizes.
	 */
	public Track(FrameSpec spec, Vertex[] vertices, int baseLevel, int[] boundaries) {
		this.spec = spec;
		double halfWidth = 0.5 * spec.unitWidth;
		double halfHeight = 0.5 * spec.unitHeight;
		items = new UnitLoad[vertices.length];
		int nextBoundary = boundaries[0];
		int boundaryIdx = 0;
		for (int i = 0; i < vertices.length; i++) {
			int curLevel = baseLevel;
			if (i == nextBoundary) {
				curLevel++;
				boundaryIdx++;
				if (boundaryIdx < boundaries.length) {
					nextBoundary = boundaries[boundaryIdx];
				}
			}
			items[i] = vertices[i].toRecord(halfWidth, halfHeight, curLevel);
		}
		complete = spec.maxTotal <= vertices.length;
		level = 1;
	}

	/**
	 * A single-load row is placed at spacing, which computeOffset returns as the centring margin;
	 * a longer row starts at 0 and steps by spacing.
	 */
	private static void fillRow(int count, double lateralOffset, boolean lengthOriented,
			double spacing, ArrayList collector) {
		if (count <= 1) {
			collector.add(new UnitLoad(1, lateralOffset, spacing, lengthOriented));
		}
		else {
			double dim = 0.0;
			for (int i = 0; i < count; i++) {
				collector.add(new UnitLoad(1, lateralOffset, dim, lengthOriented));
				dim += spacing;
			}
		}
	}

	public final boolean adjustWithin(double[] xBounds) { //Adjust all elements to center and confine within the bounds
		FrameSpec spec = this.spec;
		UnitLoad[] items = this.items;
		double[] xBounds1 = xBounds;
		UnitLoad[] items1 = items;
		FrameSpec spec1 = spec;
		boolean withinBounds = true;
		// extremes holds the minimum and maximum x, then the minimum and maximum y; the minima
		// start at the frame size and the maxima at 0.
		double[] extremes = new double[4];
		extremes[0] = spec1.width;
		extremes[2] = spec1.height;
		double[] sumBounds = new double[2];
		int totalCount = 0;
		for (int i = 0; i < items1.length; i++) {
			totalCount += items1[i].accumulateBounds(extremes, sumBounds, xBounds1, spec1);
		}
		// sumBounds becomes the mean load position, which the offsets move to the frame centre.
		// With no loads the means are NaN, but nothing moves and true is returned.
		sumBounds[0] /= totalCount;
		sumBounds[1] /= totalCount;
		double offsetX = 0.5 * spec1.width - sumBounds[0];
		double offsetY = 0.5 * spec1.height - sumBounds[1];
		// If centring would push a load past an edge, the offset is clamped so the extreme load
		// touches that edge, and the result reports false.
		if (offsetX + extremes[0] < 0.0) {
			withinBounds = false;
			offsetX = -extremes[0];
		}
		else if (spec1.width < offsetX + extremes[1]) {
			withinBounds = false;
			offsetX = spec1.width - extremes[1];
		}
		if (offsetY + extremes[2] < 0.0) {
			withinBounds = false;
			offsetY = -extremes[2];
		}
		else if (spec1.height < offsetY + extremes[3]) {
			withinBounds = false;
			offsetY = spec1.height - extremes[3];
		}
		if (offsetX != 0.0 || offsetY != 0.0) {
			for (int i = 0; i < items1.length; i++) {
				items1[i].translate(offsetX, offsetY);
			}
		}
		return withinBounds;
	}

	public Track(int level, FrameSpec spec, UnitLoad[] src) {
		this.spec = spec;
		items = new UnitLoad[src.length];
		for (int i = 0; i < src.length; i++) {
			items[i] = new UnitLoad(src[i], level);
		}
		this.level = level;
	}

	public Track(FrameSpec spec, UnitLoad[] units) {
		this.spec = spec;
		items = units;
	}

	/**
	 * With no loads the -1 sentinel is returned and the scan repeats on each call.
	 */
	public final int getMaxDepth() {
		if (cachedMaxDepth < 0) {
			for (int i = 0; i < items.length; i++) {
				cachedMaxDepth = Math.max(cachedMaxDepth, items[i].getStackCount());
			}
		}
		return cachedMaxDepth;
	}

	/**
	 * Writes copies of the first limit loads into dest from destIdx and returns the index after
	 * the last one written.
	 */
	public final int copyItems(int startIdx, int limit, UnitLoad[] dest, int destIdx) {
		for (int i = 0; i < limit; i++) {
			dest[destIdx] = new UnitLoad(items[i], 1);
			destIdx++;
		}
		return destIdx;
	}

	/**
	 * Shifts every load so the pattern's extent, the farthest load end along the length, is
	 * centred in a span of 120 that starts at startPos; e.g. extent 100 and startPos 0 move each
	 * load by 10.
	 */
	public final void placeItems(double startPos) {
		double extent = 0.0;
		for (int i = 0; i < items.length; i++) {
			UnitLoad unit;
			if ((unit = items[i]).isLengthOriented()) {
				extent = Math.max(extent, unit.getLength() + spec.unitWidth);
			}
			else {
				extent = Math.max(extent, unit.getLength() + spec.unitHeight);
			}
		}
		double newPos = startPos + 0.5 * (120.0 - extent);
		for (int i = 0; i < items.length; i++) {
			UnitLoad unit;
			(unit = items[i]).setLength(newPos + unit.getLength());
		}
	}

	/**
	 * Reflects the first limit loads into dest: the length about mirrorPoint and the width within
	 * spec.height. Each subtracts the footprint side lying along that axis for the load's
	 * orientation, so the far edge becomes the near edge. Returns the next free index in dest.
	 */
	public final int mirrorItems(double mirrorPoint, int startPos, int limit, UnitLoad[] dest,
			int destPos) {
		double invWidth = spec.height;
		for (int i = 0; i < limit; i++) {
			UnitLoad unit;
			if ((unit = items[i]).isLengthOriented()) {
				dest[destPos] = new UnitLoad(1, mirrorPoint - unit.getLength() - spec.unitWidth,
					invWidth - unit.getWidth() - spec.unitHeight, true);
			}
			else {
				dest[destPos] = new UnitLoad(1, mirrorPoint - unit.getLength() - spec.unitHeight,
					invWidth - unit.getWidth() - spec.unitWidth, false);
			}
			destPos++;
		}
		return destPos;
	}

	/**
	 * Builds rows that alternate orientation, starting with the narrower footprint side, and stops
	 * once the far edge tracked in xPos would pass spec.width. The loads in each row are spaced by
	 * the matching computeOffset result.
	 */
	public Track(FrameSpec spec) {
		this.spec = spec;
		double xOffset = spec.computeOffset(true);
		double yOffset = spec.computeOffset(false);
		boolean alternate = spec.unitWidth <= spec.unitHeight;
		double yPos = 0.0;
		double xPos = Math.min(spec.unitWidth, spec.unitHeight);
		ArrayList units = new ArrayList();
		while (xPos <= spec.width) {
			if (alternate) {
				fillRow(spec.heightCapacity, yPos, true, xOffset, units);
				yPos += spec.unitWidth;
				xPos += spec.unitHeight;
			}
			else {
				fillRow(spec.widthCapacity, yPos, false, yOffset, units);
				yPos += spec.unitHeight;
				xPos += spec.unitWidth;
			}
			alternate = !alternate;
		}
		assignItems(units);
	}

	/**
	 * A single flag centres one staggered pair of lines. Several flags lay pairs side by side,
	 * each advanced by its own footprint plus gapX or gapY; the flag chooses the orientation and
	 * which of x and y is passed as which coordinate.
	 */
	public Track(boolean[] rowFlags, FrameSpec spec) {
		this.spec = spec;
		ArrayList units = new ArrayList();
		if (rowFlags.length == 1) {
			double centerX = 0.5 * (spec.height - spec.unitWidth);
			double centerY = 0.5 * (spec.width - spec.unitHeight);
			fillStaggered(centerX, centerY, rowFlags[0], units);
		}
		else {
			double offsetX = spec.gapX;
			double offsetY = spec.gapY;
			double x = 0.0;
			double y = 0.0;
			for (int i = 0; i < rowFlags.length; i++) {
				if (rowFlags[i]) {
					fillStaggered(x, y, true, units);
					x += spec.unitHeight + offsetX;
					y += spec.unitWidth + offsetY;
				}
				else {
					fillStaggered(y, x, false, units);
					x += spec.unitWidth + offsetX;
					y += spec.unitHeight + offsetY;
				}
			}
		}
		assignItems(units);
	}

	/**
	 * Adds loads from start while the position stays at or below maxPos, so maxPos 7, start 0 and
	 * step 3 add loads at 0, 3 and 6.
	 */
	private static void fillLine(double start, double fixed, double step,
			boolean lengthOriented, double maxPos, ArrayList collector) {
		double dim = start;
		while (dim <= maxPos) {
			collector.add(new UnitLoad(1, dim, fixed, lengthOriented));
			dim += step;
		}
	}

	/**
	 * Two interleaved lines, one of each orientation, share a step equal to both footprint sides.
	 * One line starts offset by a footprint side so their loads alternate, and each line stops
	 * where its next load would cross spec.width.
	 */
	private void fillStaggered(double x, double y, boolean lengthOriented, ArrayList collector) {
		double xOffset = 0.0;
		double yOffset = 0.0;
		double step = spec.unitWidth + spec.unitHeight;
		if (lengthOriented) {
			yOffset = spec.unitWidth;
		}
		else {
			xOffset = spec.unitHeight;
		}
		fillLine(xOffset, x, step, true, spec.width - spec.unitWidth, collector);
		fillLine(yOffset, y, step, false, spec.width - spec.unitHeight, collector);
	}

	/**
	 * Loads are taken in order from the Vector and cast, so any other element type fails with
	 * ClassCastException.
	 */
	public Track(FrameSpec spec, Vector items) {
		this.spec = spec;
		int n = items.size();
		this.items = new UnitLoad[n];
		for (int i = 0; i < this.items.length; i++) {
			this.items[i] = (UnitLoad) items.get(i);
		}
	}

	/**
	 * Copies the other track one level lower, rebuilding each load for that level.
	 */
	public Track(Track o) {
		spec = o.spec;
		level = o.level - 1;
		items = o.copyWithLevel(level);
	}

	private UnitLoad[] copyWithLevel(int level) {
		UnitLoad[] copy = new UnitLoad[items.length];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = new UnitLoad(level, items[i]);
		}
		return copy;
	}

	/**
	 * The array is new but holds the same UnitLoad objects, so an edit to a load shows in both
	 * tracks.
	 */
	public Track(FrameSpec spec, Track o) {
		this.spec = spec;
		UnitLoad[] source = o.items;
		items = new UnitLoad[source.length];
		System.arraycopy(source, 0, items, 0, source.length);
	}

	/**
	 * Reads fields in the order write emits them after its leading version int, which is not read
	 * here. Only the three unit measures of the new FrameSpec are restored; its other fields keep
	 * their defaults.
	 */
	public Track(DataStream in) throws IOException {
		spec = new FrameSpec();
		spec.unitArea = in.readDouble();
		spec.unitWidth = in.readDouble();
		spec.unitHeight = in.readDouble();
		level = in.readInt();
		int n = in.readInt();
		items = new UnitLoad[n];
		for (int i = 0; i < items.length; i++) {
			items[i] = new UnitLoad(in);
		}
	}

	public final void write(DataWriter out) throws IOException {
		// The constant written first tags the record format.
		final int VERSION = 31302;
		out.writeInt(VERSION);
		out.writeDouble(spec.unitArea);
		out.writeDouble(spec.unitWidth);
		out.writeDouble(spec.unitHeight);
		out.writeInt(level);
		out.writeInt(items.length);
		for (int i = 0; i < items.length; i++) {
			items[i].writeTo(out);
		}
	}

	/**
	 * Snapshot for hasChanged: the spec measures, the level, the load count and each load's own
	 * saved state.
	 */
	public final void saveState() {
		savedArea = spec.unitArea;
		savedWidth = spec.unitWidth;
		savedHeight = spec.unitHeight;
		savedLevel = level;
		savedCount = items.length;
		for (int i = 0; i < items.length; i++) {
			items[i].saveState();
		}
	}

	/**
	 * Loads are checked only while no scalar has changed, stopping at the first changed load, so a
	 * different load count never indexes past the array.
	 */
	public final boolean hasChanged() {
		boolean changed;
		changed = savedArea != spec.unitArea;
		changed |= savedWidth != spec.unitWidth;
		changed |= savedHeight != spec.unitHeight;
		changed |= savedLevel != level;
		changed |= savedCount != items.length;
		int i = 0;
		while (!changed && i < savedCount) {
			changed |= items[i].isChanged();
			i++;
		}
		return changed;
	}

	public final boolean isComplete() {
		return complete;
	}

	public final UnitLoad[] getItems() {
		return items;
	}

	public final int getLevel() {
		return level;
	}

	/**
	 * Places exactly maxTotal loads, one per row at lateral 0, which needs maxTotal within the row
	 * count, as the flags constructor ensures. complete starts true when spec.count exceeds 1 or
	 * flags are spare, and becomes true when two footprints fit across the width.
	 */
	private void buildFromFlags(boolean[] rowFlags) {
		complete = 1 < spec.count || spec.maxTotal < rowFlags.length;
		level = 1;
		double dim = 0.0;
		double granularity = spec.unitHeight;
		double gap = 0.0;
		if (!spec.useGrid) {
			granularity = Math.max(spec.unitWidth, spec.unitHeight);
			complete |= 2.0 * spec.unitHeight <= spec.width;
			complete |= 2.0 * spec.unitWidth <= spec.width;
			for (int i = 0; i < rowFlags.length; i++) {
				if (rowFlags[i]) {
					gap += spec.unitHeight;
				}
				else {
					gap += spec.unitWidth;
				}
			}
		}
		else {
			if (rowFlags[0]) {
				granularity = spec.unitWidth;
				gap = spec.unitHeight * rowFlags.length;
			}
			else {
				gap = spec.unitWidth * rowFlags.length;
			}
			complete |= 2.0 * granularity <= spec.width;
		}
		// When the larger needed side does not fit across the width, the track is left empty and
		// incomplete.
		if (spec.width < granularity) {
			complete = false;
			items = new UnitLoad[0];
			return;
		}
		// The leftover height is split over the gaps between rows and added to both unit sizes of
		// the passed spec, so every holder of that spec sees the change. For example, height 10
		// with rows of 3, 3 and 3 leaves 1, which adds 0.5.
		double avail = spec.height - gap;
		if (1 < rowFlags.length) {
			double diff = avail / (rowFlags.length - 1);
			spec.unitHeight += diff;
			spec.unitWidth += diff;
		}
		items = new UnitLoad[spec.maxTotal];
		for (int i = 0; i < items.length; i++) {
			if (rowFlags[i]) {
				items[i] = new UnitLoad(1, 0.0, dim, true);
				dim += spec.unitHeight;
			}
			else {
				items[i] = new UnitLoad(1, 0.0, dim, false);
				dim += spec.unitWidth;
			}
		}
	}

	/**
	 * Requires the spec's unit sizes to equal xOffset and yOffset exactly, then checks each load
	 * in turn and stops at the first failure.
	 */
	public final boolean isCompatible(FrameSpec spec, double width, double factor,
			double height, double xOffset, double yOffset, double maxPos) {
		boolean compatible = spec.unitWidth == xOffset && spec.unitHeight == yOffset;
		int i = 0;
		while (compatible && i < items.length) {
			compatible &= items[i].fitsIn(width, factor, xOffset, yOffset);
			compatible &= items[i].allowsOrientation(spec);
			compatible &= items[i].fitsLength(maxPos, height);
			i++;
		}
		return compatible;
	}

	/**
	 * Sorts loads by their natural order, then either cuts them to maxTotal at level 1 or raises
	 * stack counts toward maxTotal. For example, maxTotal 10, 4 loads and count 5 give n 2 and a
	 * remainder of 2, so level is 3 and the stacks are [3,3,2,2]; with count 2 every stack is 2
	 * and the total stops at 8. Stack counts change only when level exceeds 1.
	 */
	private void sortAndTrim() {
		Arrays.sort(items);
		if (spec.maxTotal < items.length) {
			level = 1;
			UnitLoad[] temp = new UnitLoad[spec.maxTotal];
			System.arraycopy(items, 0, temp, 0, temp.length);
			items = temp;
		}
		else if (items.length > 0) {
			int mismatch = 0;
			int n = spec.maxTotal / items.length;
			if (spec.count <= n) {
				level = n = spec.count;
			}
			else if ((mismatch = spec.maxTotal - n * items.length) == 0) {
				level = n;
			}
			else {
				level = n + 1;
			}
			if (1 < level) {
				for (int i = 0; i < mismatch; i++) {
					items[i].setStackCount(level);
				}
				for (int j = mismatch; j < items.length; j++) {
					items[j].setStackCount(n);
				}
			}
		}
		complete = spec.maxTotal <= getTotal();
	}

	private void assignItems(ArrayList collector) {
		items = new UnitLoad[collector.size()];
		collector.toArray(items);
		sortAndTrim();
	}

	/**
	 * Every row takes the first flag's orientation and holds as many loads as fit across the
	 * width. Leftover height is spread between rows, or a single row is centred, e.g. height 10
	 * and three rows of 3 give a row pitch of 3.5.
	 */
	private void buildGrid(boolean[] rowFlags) {
		int n = rowFlags.length;
		double offset1 = spec.unitWidth;
		double offset2 = spec.unitHeight;
		boolean lengthOriented;
		int rowCount;
		double yStart;
		if (lengthOriented = rowFlags[0]) {
			rowCount = (int) (spec.width / spec.unitWidth);
			yStart = spec.unitHeight * rowFlags.length;
		}
		else {
			rowCount = (int) (spec.width / spec.unitHeight);
			offset1 = spec.unitHeight;
			offset2 = spec.unitWidth;
			yStart = spec.unitWidth * rowFlags.length;
		}
		double y = 0.0;
		double avail = spec.height - yStart;
		if (1 < n) {
			offset2 += avail / (n - 1);
		}
		else {
			y = avail * 0.5;
		}
		items = new UnitLoad[n * rowCount];
		int idx = 0;
		for (int i = 0; i < n; i++) {
			double x = 0.0;
			for (int j = 0; j < rowCount; j++) {
				items[idx++] = new UnitLoad(1, x, y, lengthOriented);
				x += offset1;
			}
			y += offset2;
		}
		sortAndTrim();
	}

	/**
	 * Each row keeps its own orientation, and leftover height goes into equal gaps between rows,
	 * while a single row stays at 0. If the larger footprint side does not fit across the width,
	 * the track stays empty and sortAndTrim is skipped.
	 */
	private void buildMixed(boolean[] rowFlags) {
		double minSize = Math.max(spec.unitWidth, spec.unitHeight);
		if (spec.width < minSize) {
			items = new UnitLoad[0];
			return;
		}
		int n = rowFlags.length;
		int numW = (int) (spec.width / spec.unitWidth);
		int numH = (int) (spec.width / spec.unitHeight);
		ArrayList units = new ArrayList();
		double pos = 0.0;
		double totalDim = 0.0;
		for (int i = 0; i < rowFlags.length; i++) {
			if (rowFlags[i]) {
				totalDim += spec.unitHeight;
			}
			else {
				totalDim += spec.unitWidth;
			}
		}
		double gap = 0.0;
		if (1 < rowFlags.length) {
			double avail = spec.height - totalDim;
			gap = avail / (rowFlags.length - 1);
		}
		for (int i = 0; i < n; i++) {
			double dim = 0.0;
			if (rowFlags[i]) {
				for (int j = 0; j < numW; j++) {
					units.add(new UnitLoad(1, dim, pos, true));
					dim += spec.unitWidth;
				}
				pos += spec.unitHeight + gap;
			}
			else {
				for (int j = 0; j < numH; j++) {
					units.add(new UnitLoad(1, dim, pos, false));
					dim += spec.unitHeight;
				}
				pos += spec.unitWidth + gap;
			}
		}
		assignItems(units);
	}

	/**
	 * Sums stack counts on the first call and returns the cached sum after that.
	 */
	public final int getTotal() {
		if (cachedTotal < 0) {
			cachedTotal = 0;
			for (int i = 0; i < items.length; i++) {
				cachedTotal += items[i].getStackCount();
			}
		}
		return cachedTotal;
	}

	/**
	 * Fraction of the container volume taken up by getTotal loads of spec.unitArea each.
	 */
	public final double computeDensity(PalletDesigner designer) {
		LoadPlanner handler = designer.getContainerHandler();
		double containerVol = handler.getTotalVolume();
		double usedArea = getTotal() * spec.unitArea;
		return usedArea / containerVol;
	}

	/**
	 * Reversed comparison, so sorting puts the track with the most loads first; e.g. totals 12 and
	 * 8 give -4 for the 12 track.
	 */
	@Override
	public final int compareTo(Object o) {
		Track temp = (Track) o;
		return temp.getTotal() - getTotal();
	}
}
