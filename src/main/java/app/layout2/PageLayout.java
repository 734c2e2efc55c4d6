/*
 * Divides a page into a grid of equal cells in 'L' or 'W' orientation, and builds cover candidates
 * that compare this grid with other layouts of the same slot count. Constructors take page and
 * cell sizes from a panel or another layout, then set column and row counts either directly or by
 * truncating division. The static helpers add orientation pairs or smaller subdivisions to a list.
 * updateCandidates fills the sorted candidate array that candidates, currentCandidate and
 * currentCells read, and selectedIndex chooses among its entries.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;
import app.lanbelor.RollCoilPanel;

public final class PageLayout 
	implements Comparable, Layout {
	
	private double pageWidth;
	private double pageHeight;
	
	private double cellWidth;
	private double cellHeight;
	
	private int columns;
	private int rows;
	
	/**
	 * columns vs. rows, whichever is smaller.
	 */
	private int shorterSide;
	private int longerSide;
	
	private int slotCount;
	/**
	 * 'L' or 'W'; slots are marked by whether it is 'L'.
	 */
	private char orientation = 'L';
	
	private BitSet[] bitmasks;
	private Vertex[] slots;

	/* variable state for candidates */
	private int selectedIndex;
	private CoverCandidate[] candidates;

	/**
	 * horizontal selects 'W' and takes the page width from getArea. Otherwise the default 'L'
	 * takes the page width from getDepth, with the height source swapped to match.
	 */
	public PageLayout(boolean horizontal, PanelModel panel,
		int lengthCount, int widthCount) {

		bitmasks = null;
		slots = null;

		selectedIndex = 0;
		candidates = null;

		if (horizontal) {

			orientation = 'W';

			pageWidth = panel.getArea();
			cellWidth = panel.getLength();

			pageHeight = panel.getDepth();
			cellHeight = panel.getVolume();

			setGrid(lengthCount, widthCount);
		}
		else {

			pageWidth = panel.getDepth();
			cellWidth = panel.getVolume();

			pageHeight = panel.getArea();
			cellHeight = panel.getLength();

			setGrid(lengthCount, widthCount);
		}
	}

	public PageLayout(double width, double length, PanelModel panel) {

		bitmasks = null;
		slots = null;

		selectedIndex = 0;
		candidates = null;

		orientation = 'W';

		pageWidth = panel.getArea();
		cellWidth = panel.getLength();

		pageHeight = panel.getDepth();
		cellHeight = panel.getVolume();

		setCellSize(width, length);
	}

	/**
	 * Keeps the default 'L' orientation; columns and rows come from w and h divided by the cell
	 * sizes.
	 */
	public PageLayout(PanelModel panel, double w, double h) {

		pageWidth = panel.getDepth();
		cellWidth = panel.getVolume();

		pageHeight = panel.getArea();
		cellHeight = panel.getLength();

		setCellSize(w, h);
	}

	/**
	 * Page and cell sizes are both w by h, so w0 = 2.5 * w gives 2 columns.
	 */
	public PageLayout(double w, double h, double w0, double h0) {

		bitmasks = null;
		slots = null;

		selectedIndex = 0;
		candidates = null;

		pageWidth = cellWidth = w;
		pageHeight = cellHeight = h;

		setCellSize(w0, h0);
	}

	@Override
	public final void setOptions(JCheckBox healsEnds, JCheckBox daily) {

		if (orientation == 'L') {
			healsEnds.setSelected(true);
		}
		else {
			daily.setSelected(true);
		}
	}

	@Override
	public final double[] computeExtents(PanelModel panel) {
		return computeHalfExtentsAt(panel.getBase() == panel.getVolume() && 
			panel.getCorner() == panel.getLength(),
			panel.getBase(), panel.getCorner());
	}

	/**
	 * With square set, the full grid is used. Otherwise the gap between cell size and the actual
	 * piece is trimmed once from each axis, with w0 and w1 swapped between the axes for 'W'. For
	 * 'L', total width 90, cell width 30 and w0 26 give a half width of 0.5 * (90 - 4) = 43.
	 */
	public final double[] computeHalfExtentsAt(boolean square, double w0, double w1) {

		double innerHalfLength, innerHalfHeight;

		if (square) {
			innerHalfLength = 0.5 * getTotalWidth();
			innerHalfHeight = 0.5 * getTotalHeight();

		}
		else if (orientation == 'L') {
			innerHalfLength = 0.5 * (getTotalWidth() - (cellWidth - w0));
			innerHalfHeight = 0.5 * (getTotalHeight() - (cellHeight - w1));
		}
		else {
			innerHalfLength = 0.5 * (getTotalWidth() - (cellWidth - w1));
			innerHalfHeight = 0.5 * (getTotalHeight() - (cellHeight - w0));
		}
		double[] outerBounds = new double[4];

		outerBounds[0] = -innerHalfLength;
		outerBounds[1] = -innerHalfHeight;

		outerBounds[2] = innerHalfLength;
		outerBounds[3] = innerHalfHeight;

		return outerBounds;
	}

	public final boolean isPortrait() {
		return orientation != 'L';
	}

	/**
	 * Rebuilds candidates from every other layout with the same slot count. Page layouts clip
	 * against this layout's scan range, paired blocks build their own result, and other layouts
	 * use points[0] or bestWithFallback. With best set, a second candidate replaces the first
	 * unless the first is strictly better. Only filled candidates with positive area are kept,
	 * sorted filled-first by area, and selectedIndex is not reset.
	 */
	@Override
	public final void updateCandidates(boolean best, PanelModel panel, ArrayList others) {

		boolean square = panel.getBase() == panel.getVolume() && panel.getCorner() == panel.getLength();
		Vertex[] enclosing = buildSlots();

		double[] scanRange = computeHalfExtentsAt(square, panel.getBase(), panel.getCorner());

		ArrayList candidates = new ArrayList();

		for (SceneSampler scene : (ArrayList<SceneSampler>) others) {

			Layout other = scene.getScene();
			Vertex[] points = other.cells();
			CoverCandidate cover;

			// The identity test skips this layout itself, and layouts with a different slot count
			// are never compared.
			if (other != this && other.cellCount() == slotCount) {

				if (other instanceof PageLayout) {

					cover = newCandidate(panel, scanRange, points);
					if (best) {

						// Consider whether the new one in the other direction is better
						PageLayout v = (PageLayout) other;

						CoverCandidate consider = new CoverCandidate(enclosing[0],
							panel.getDepth(), panel.getArea(), panel.getHeight(),
							v.computeHalfExtentsAt(false, panel.getBase(), panel.getCorner()), points);

						if (!cover.isBetterThan(consider)) cover = consider;
					}
				}

				else if (other instanceof PairedBlock) {

					PairedBlock prev = (PairedBlock) other;

					cover = prev.buildResult(scanRange, panel, points);

					if (best) {

						CoverCandidate consider = prev.buildResultFromCells(enclosing, square, panel);

						if (!cover.isBetterThan(consider)) cover = consider;
					}
				}

				else if (best) {
					cover = newCandidate(panel, scanRange, points);
				}
				else {

					cover = CoverCandidate.bestWithFallback(other.computeExtents(panel),
						enclosing, panel, scanRange, points);
				}

				if (cover.hasArea()) {
					candidates.add(cover);
				}
			}
		}
		this.candidates = CoverCandidate.sortCandidates(candidates);
	}

	private static CoverCandidate newCandidate(PanelModel panel, double[] scanExtents, Vertex[] points) {

		CoverCandidate cover = new CoverCandidate(points[0],
			panel.getDepth(), panel.getArea(), panel.getHeight(), scanExtents, points);

		return cover;
	}

	/**
	 * Truncates: available 100 over a cellWidth of 30 gives 3 columns. shorterSide and longerSide
	 * then drive compareTo.
	 */
	private void setCellSize(double available, double cutWidth) {

		columns = (int) (available / cellWidth);
		rows = (int) (cutWidth / cellHeight);
		slotCount = columns * rows;

		if (columns < rows) {
			shorterSide = columns;
			longerSide = rows;
		}
		else {
			shorterSide = rows;
			longerSide = columns;
		}
	}

	private void setGrid(int lengthCount, int widthCount) {

		columns = lengthCount;
		rows = widthCount;

		slotCount = columns * rows;

		if (columns < rows) {
			shorterSide = columns;
			longerSide = rows;
		}
		else {
			shorterSide = rows;
			longerSide = columns;
		}
	}

	public final void markWide() {
		orientation = 'W';
	}

	/**
	 * Recomputes the counts by dividing the source's totals by the same cell sizes. candidates and
	 * selectedIndex keep their field defaults.
	 */
	public PageLayout(PageLayout scaled) {
		this.bitmasks = null;
		this.slots = null;

		this.orientation = scaled.orientation;

		this.pageWidth = scaled.pageWidth;
		this.pageHeight = scaled.pageHeight;
		this.cellWidth = scaled.cellWidth;
		this.cellHeight = scaled.cellHeight;

		setCellSize(scaled.getTotalWidth(), scaled.getTotalHeight());
	}

	/**
	 * Swaps the source's page and cell dimensions to turn the grid, always marks it 'W', then fits
	 * counts into width and length.
	 */
	public PageLayout(PageLayout total, double width, double length) {

		bitmasks = null;
		slots = null;

		selectedIndex = 0;
		candidates = null;

		orientation = 'W';

		this.pageWidth = total.pageHeight;
		this.pageHeight = total.pageWidth;
		this.cellWidth = total.cellHeight;
		this.cellHeight = total.cellWidth;

		setCellSize(width, length);
	}

	@Override
	public final String toString() {
		return new StringBuilder(String.valueOf(columns)).append(" X ").
			append(rows).append(" ").append(orientation).toString();
	}

	public PageLayout(PageLayout source, int lengthCount, int widthCount) {
		this.bitmasks = null;
		this.slots = null;

		this.orientation = source.orientation;

		this.pageWidth = source.pageWidth;
		this.pageHeight = source.pageHeight;
		this.cellWidth = source.cellWidth;
		this.cellHeight = source.cellHeight;

		this.columns = lengthCount;
		this.rows = widthCount;

		setGrid(lengthCount, widthCount);
	}

	/**
	 * Halves columns when alterLengthTerm is set and rows otherwise, by integer division, so 5
	 * becomes 2.
	 */
	public PageLayout(boolean alterLengthTerm, PageLayout source) {
		this.bitmasks = null;
		this.slots = null;

		this.orientation = source.orientation;

		this.pageWidth = source.pageWidth;
		this.pageHeight = source.pageHeight;
		this.cellWidth = source.cellWidth;
		this.cellHeight = source.cellHeight;

		if (alterLengthTerm) {
			columns = source.columns / 2;
			rows = source.rows;
		}
		else {
			columns = source.columns;
			rows = source.rows / 2;
		}
		setGrid(columns, rows);
	}

	/**
	 * @return	Whether the column count (or row count) is even.
	 */
	public final boolean isEvenAxis(boolean squareSlopeLine) {
		return ((squareSlopeLine ? columns : rows) & 1) == 0;
	}

	/**
	 * Lazily builds one slot per cell, column by column, centered on the origin.
	 */
	public final Vertex[] buildSlots() {
		// Goes column by column from the cell at minimum x and maximum y, stepping y down. Each
		// vertex's flag is true only in 'L' orientation.
		if (slots == null) {

			double x = -0.5 * ((columns - 1) * cellWidth);
			double startY = 0.5 * ((rows - 1) * cellHeight);
			double y;

			slots = new Vertex[slotCount];

			int entry = 0;

			for (int w = 0; w < columns; w++) {

				y = startY;

				for (int l = 0; l < rows; l++) {

					char colIndex = 'X';

					int index_m = w;
					int index_n = l;

					if (index_m < columns && index_n < rows) {
						colIndex = orientation;
					}
					if (colIndex != 'X') {

						slots[entry++] = new Vertex(x, y, colIndex == 'L');
					}

					y -= cellHeight;
				}
				x += cellWidth;
			}
		}
		return slots;
	}

	public final int getColumns() {
		return columns;
	}

	public final int getRows() {
		return rows;
	}

	public final double getTotalWidth() {
		return cellWidth * columns;
	}

	@Override
	public final double[] xRange(PanelModel panel) {

		double total = getTotalWidth();

		double[] extents = new double[2];

		extents[0] = total * -0.5;
		extents[1] = total * 0.5;

		return extents;
	}

	public final double getTotalHeight() {
		return cellHeight * rows;
	}

	@Override
	public final double[] yRange(PanelModel panel) {

		double total = getTotalHeight();

		double[] extents = new double[2];

		extents[0] = total * -0.5;
		extents[1] = total * 0.5;

		return extents;
	}

	@Override
	public final double loadHeight(PanelModel panel) {
		return panel.getPlyCount() * panel.getHeight();
	}

	@Override
	public final int cellCount() {
		return slotCount;
	}

	@Override
	public final int cellCountScaled(int multiple) {
		return slotCount * multiple;
	}

	/**
	 * Same search as FixedLayout's, except that a layout already at targetN adds nothing and the
	 * loop also stops when col reaches 0. For a 4 by 3 grid and targetN 6 it adds 3 by 2 and 2 by
	 * 3.
	 */
	public static void addSubdivisions(PageLayout layout, int targetN, ArrayList extras) {
		
		int length = layout.slotCount;

		if (targetN < length) {

			int col = layout.columns;
			int row = layout.rows;

			while (targetN <= length && col != 0) {
				int quotient = targetN / col;
				if (quotient * col == targetN) {
					extras.add(new PageLayout(layout, col, quotient));
				}

				col--;
				length -= row;
			}
		}
	}

	/**
	 * Adds the 'L' layout. It also adds the turned 'W' layout unless the panel is a RollCoilPanel
	 * or its area, depth and base are all equal. Each is added only if it has slots, and the
	 * result is true only when both were added.
	 */
	public static boolean addLayouts(PanelModel panel, double w, double h, ArrayList terms) {

		int valid = 0;

		PageLayout horizontal = new PageLayout(panel, w, h);
		if (horizontal.slotCount > 0) {
			valid++;
			terms.add(horizontal);
		}

		if (!(panel instanceof RollCoilPanel) &&
			(panel.getArea() != panel.getDepth() || panel.getDepth() != panel.getBase())) {

			PageLayout portrait = new PageLayout(horizontal, w, h);
			if (portrait.slotCount > 0) {
				valid++;
				terms.add(portrait);
			}
		}

		return 1 < valid;
	}


	/**
	 * Returns the larger slot count of the two layouts, or the first layout's count when neither
	 * has slots.
	 */
	public static int addLayoutPair(double w, double h, double w0, double h0, ArrayList list) {

		PageLayout first = new PageLayout(w, h, w0, h0);
		int mostSlots = first.slotCount;
		if (mostSlots > 0) list.add(first);

		PageLayout turned = new PageLayout(first, w0, h0);
		if (turned.slotCount > 0) {
			list.add(turned);

			mostSlots = Math.max(mostSlots, turned.slotCount);
		}
		
		return mostSlots;
	}

	@Override
	public final Vertex[] cells() {
		buildSlots();
		return slots;
	}

	@Override
	public final Vertex[] currentCells() {
		return SceneSampler.selectFloors(selectedIndex, candidates);
	}

	@Override
	public final CoverCandidate[] candidates() {
		return candidates;
	}

	/**
	 * Clamps selectedIndex into range and stores it, so index 7 with 3 candidates becomes 2.
	 * Returns null before updateCandidates has run or when no candidate survived.
	 */
	@Override
	public final CoverCandidate currentCandidate() {

		CoverCandidate current = null;

		if (candidates != null && candidates.length > 0) {

			selectedIndex = Math.max(0, selectedIndex);
			selectedIndex = Math.min(candidates.length - 1, selectedIndex);

			current = candidates[selectedIndex];
		}
		return current;
	}

	@Override
	public final void setCandidateIndex(int index) {
		// Not range-checked here; currentCandidate clamps the value later.
		selectedIndex = index;
	}

	@Override
	public final int candidateIndex() {
		return selectedIndex;
	}

	// Descending by order of the longer part
	@Override
	public final int compareTo(Object o1) {
		// The layout with the larger longerSide sorts first.
		return ((PageLayout) o1).longerSide - longerSide;
	}
}
