/*
 * Lays out a fixed grid of square cells whose side is the larger of the panel's radius and
 * thickness, with column and row counts truncated from the available width and height. Slot
 * vertices are built lazily, row by row, and cached. addSubdivisions and createLayouts produce
 * smaller grids with the same cell size whose slot count equals a target. The candidate methods do
 * nothing, so this layout never offers cover candidates.
 */
package app.layout2;

import java.util.ArrayList;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;

public final class FixedLayout 
	implements Layout	{
	
	private double baseSize;
	private double cellSize;
	
	private int columns;
	private int rows;
	
	private int slotCount;
	private Vertex[] slots;

	private FixedLayout(double radial, double thickness,
		double fullWidth, double fullHeight) {
		
		slots = null;
		
		baseSize = radial;
		cellSize = Math.max(radial, thickness);
		
		// Counts are truncated: a width of 10 with cellSize 3 gives 3 columns and leaves 1 unused.
		columns = (int) (fullWidth / cellSize);
		rows = (int) (fullHeight / cellSize);
		
		slotCount = columns * rows;
	}

	public FixedLayout(PanelModel ring, double effectiveWidth, double middleRadius) {
		this(ring.getRadius(), ring.getThickness(), effectiveWidth, middleRadius);
	}
	
	private FixedLayout(FixedLayout total, int wide, int tall) {
		slots = null;
		
		baseSize = total.baseSize;
		cellSize = total.cellSize;
		
		columns = wide;
		rows = tall;
		
		slotCount = columns * rows;
	}

	@Override
	public final void setOptions(JCheckBox healsEnds, JCheckBox daily) {
	}

	@Override
	public final double[] computeExtents(PanelModel v) {

		// Each side is pulled in by half of unitWeight minus thickness, so a total width of 10
		// with a margin of 2 gives x from -4 to 4.
		double margin = v.getUnitWeight() - v.getThickness();

		double[] corners = new double[4];

		corners[2] = 0.5 * (getTotalWidth() - margin);
		corners[0] = -corners[2];

		corners[3] = 0.5 * (getTotalHeight() - margin);
		corners[1] = -corners[3];

		return corners;
	}

	@Override
	public final void updateCandidates(boolean bestFill, PanelModel total, ArrayList others) {
		// Do nothing
	}

	@Override
	public final Vertex[] cells() {
		return buildSlots();
	}

	@Override
	public final Vertex[] currentCells() {
		return buildSlots();
	}
	
	/**
	 * Cached after the first call, so cells and currentCells return the same array. The first
	 * vertex is the center of the cell at minimum x and y, half a cell in from the grid's edge.
	 */
	private Vertex[] buildSlots() {
		
		if (slots == null) {

			double startX = 0.5 * (cellSize - getTotalWidth());
			double y = 0.5 * (cellSize - getTotalHeight());
			double x;

			slots = new Vertex[columns * rows];

			int entry = 0;

			for (int l = 0; l < rows; l++) {

				x = startX;

				for (int w = 0; w < columns; w++) {

					slots[entry++] = new Vertex(x, y, false);

					x += cellSize;
				}
				y += cellSize;
			}
		}
		return slots;
	}
	
	private double getTotalWidth() {
		return cellSize * columns;
	}

	@Override
	public final double[] xRange(PanelModel panel) {

		double total = getTotalWidth();

		double[] extents = new double[2];

		extents[0] = total * -0.5;
		extents[1] = total * 0.5;

		return extents;
	}

	private double getTotalHeight() {
		return cellSize * rows;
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
	 * Keeps the layout itself when it already has targetN slots. Otherwise it tries column counts
	 * from the full count downward, with length tracking col * rows, and adds a col by targetN /
	 * col grid whenever that divides evenly. For a 4 by 3 grid and targetN 6 it adds 3 by 2 and 2
	 * by 3, then stops when length falls to 3. A target above the slot count adds nothing.
	 */
	private static void addSubdivisions(FixedLayout layout, int targetN, ArrayList extras) {
		
		int length = layout.slotCount;

		if (targetN == length) {
			extras.add(layout);
		}
		else if (targetN < length) {
			
			int col = layout.columns;
			int row = layout.rows;
			
			while (targetN <= length) {

				int quotient = targetN / col;
				if (quotient * col == targetN) {
					extras.add(new FixedLayout(layout, col, quotient));
				}

				col--;
				length -= row;
			}
		}
	}
	
	public static FixedLayout[] createLayouts(PanelModel ring, 
			double effectiveWidth, double compared, int targetN) {
	
		ArrayList eligible = new ArrayList();
		
		addSubdivisions(new FixedLayout(ring, effectiveWidth, compared), targetN, eligible);
	
		FixedLayout[] both = new FixedLayout[eligible.size()];
		
		eligible.toArray(both);

		return both;
	}

	@Override
	public final CoverCandidate[] candidates() {
		return new CoverCandidate[0];
	}

	@Override
	public final CoverCandidate currentCandidate() {
		return null;
	}

	@Override
	public final void setCandidateIndex(int index) {
		// Do nothing
	}

	@Override
	public final int candidateIndex() {
		return 0;
	}
}
