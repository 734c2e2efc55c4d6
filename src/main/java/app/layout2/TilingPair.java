/*
 * Pairs two PageLayouts, one built with false and one with true, into a layout that places each
 * grid twice, on diagonally opposite sides of the centre, for both its vertices and its bounds. It
 * ranks candidate arrangements the way RectSet does. The static addTilingPairs and
 * addTilingPairsEven work out how many tiles of the panel's volume and length fit along each side,
 * in both orientations, and add matching TilingPair layouts to the caller's list.
 * addTilingPairsEven also builds count-only instances that hold four counts and a target total.
 * enumerate lowers those counts to reach an exact total, and compareTo sorts them so that repeats
 * can be dropped.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;
import app.license.AppUtils;

public final class TilingPair implements Comparable, Layout
{
	private PageLayout first;
	private PageLayout second;

	private int segmentCount = 0;
	private Vertex[] points = null;

	private double xExtent;
	private double yExtent;
	private int selectedIndex = 0;
	private CoverCandidate[] results = null;
	
    /**
     * Two pairs of counts, (0,1) for one grid and (2,3) for the other; target is the sum of each
     * pair's product.
     */
    private int[] counts = null;
	private int target = 0;

	/**
	 * Count-only instance; first and second stay null. With counts 3, 2, 2, 2 the target is 3*2 +
	 * 2*2 = 10.
	 */
	private TilingPair(int c0, int c1, int c2, int c3)
    {
    	counts = new int[4];
    	counts[0] = c0;
    	counts[1] = c1;
    	counts[2] = c2;
    	counts[3] = c3;
    	target = c0 * c1 + c2 * c3;
	}
	
	private TilingPair(PageLayout _first, PageLayout _second)
	{
		first = _first;
		second = _second;
		xExtent = first.getTotalWidth() + second.getTotalWidth();
		yExtent = first.getTotalHeight() + second.getTotalHeight();
		segmentCount = first.cellCount() + second.cellCount();
		// Doubled because addPoints writes two vertices for each slot.
		segmentCount *= 2;
		
		first.getColumns();
		second.getColumns();
		first.getRows();
		second.getRows();
	}
	
	/**
	 * Copies c before lowering counts[index] by one, so the parent's counts stay unchanged. The
	 * caller passes t already reduced by the partner count.
	 */
	private TilingPair(int t, int index, int[] c)
	{
		counts = AppUtils.cloneInts(c);
		counts[index] -= 1;
		target = t;
	}
	
	private boolean addIfVisible(PanelModel panel, ArrayList targets)
	{
		int c0 = counts[0];
		int c1 = counts[1];
		int c2 = counts[2];
		int c3 = counts[3];
		double oL = panel.getVolume();
		double iL = panel.getLength();
		boolean visible = true;
		
		// oL is the volume and iL the length. When the c1 lengths fall short of the c3 volumes,
		// the pair is kept only if the c2 lengths fit within the c0 volumes, and the reverse test
		// applies the other way; equal spans always pass. With oL 3, iL 2 and counts 2, 2, 1, 2: 4
		// < 6, then 2 <= 6, so the pair is visible.
		if (c1 * iL < c3 * oL)
			visible = (c2 * iL <= c0 * oL);
			
		else if (c3 * oL < c1 * iL)
			visible = (c0 * oL <= c2 * iL);
		
		if (visible)
			targets.add(new TilingPair(
				new PageLayout(false, panel, counts[0], counts[1]),
				new PageLayout(true, panel, counts[2], counts[3])));
			
		return visible;
	}
	
	/**
	 * Depth-first search over single-step decrements. Lowering counts[c] drops the total by the
	 * partner count counts[c ^ 1], since c ^ 1 pairs 0 with 1 and 2 with 3. Branches stop once the
	 * total would fall below target, and no count goes under 1. Starting the loop at c keeps
	 * decrements in index order, so each set of steps is reached by one route. With counts 3, 2,
	 * 2, 2 (total 10) and target 8, it adds 2,2,2,2, then 3,2,1,2, then 3,2,2,1; lowering index 1
	 * would give 7 and is skipped.
	 */
	private void enumerate(int target, int start, ArrayList out)
	{
		if (this.target == target)
			out.add(this);
			
		else
		{
			for (int c = start; c < counts.length; c++)
			{
				if (1 < counts[c])
				{
					int question = this.target - counts[c ^ 1];
					TilingPair next;
									
					if (target < question)
					{
						next = new TilingPair(question, c, counts);
						next.enumerate(target, c, out);
					}
					else if (question == target)
						out.add(new TilingPair(target, c, counts));
				}
			}
		}
	}

	//--------------------------------------------------------------------
	// Layout interface ...
	//--------------------------------------------------------------------
	
	public final void setOptions(JCheckBox rows, JCheckBox colors) {}
	
	public final double[] xRange(PanelModel panel)
	{
		// Centred on zero and spanning the two layouts' widths added together.
		double[] result = { -0.5 * xExtent, 0.5 * xExtent };
		return result;
	}

	public final double[] yRange(PanelModel panel)
	{
		double[] result = { -0.5 * yExtent, 0.5 * yExtent };
		return result;
	}

	public final double loadHeight(PanelModel panel)
	{
		return panel.getPlyCount() * panel.getHeight();
	}
	
	public final int cellCount()
	{
		return segmentCount;
	}
	
	public final int cellCountScaled(int width)
	{
		return width * segmentCount;
	}
	
	/**
	 * Built once and cached, so later calls return the same array. The first grid's slots are
	 * offset by half the second grid's size, and the second grid's by half the first's with the y
	 * sign flipped, so the two grids sit on opposite diagonals.
	 */
	private Vertex[] buildPoints()
	{
		if (points == null)
		{
			points = new Vertex[segmentCount];
			double w = 0.5 * second.getTotalWidth();
			double h = 0.5 * second.getTotalHeight();
			
			int n = addPoints(w, h, first.buildSlots(), 0);

			w = 0.5 * first.getTotalWidth();
			h = 0.5 * first.getTotalHeight();
			
			n = addPoints(w, -h, second.buildSlots(), n);			
		}
		return points;
	}
	
	/**
	 * Writes two vertices per slot, offset by (-w, -h) and (w, h), starting at index, and returns
	 * the next free index.
	 */
	private int addPoints(double w, double h, Vertex[] slots, int index)
	{
		for (int i = 0; i < slots.length; i++)
		{
			points[index++] = new Vertex(-w, -h, slots[i]);
			points[index++] = new Vertex(w, h, slots[i]);
		}
		return index;
	}
	
	public final void updateCandidates(boolean sampleMode
		, PanelModel panel, ArrayList candidates)
	{
		// Exact double comparison: sameSize holds only when base equals volume and corner equals
		// length.
		boolean sameSize = ((panel.getBase() == panel.getVolume())
			&& (panel.getCorner() == panel.getLength()));
			
		// Points must exist before mirrorPoints runs for this layout.
		buildPoints();
		double[] bounds = computeBounds(sameSize, panel.getBase(), panel.getCorner());
		ArrayList results = new ArrayList();
		
		for (Iterator i = candidates.iterator(); i.hasNext(); )
		{
			SceneSampler scene = (SceneSampler) i.next();
			Layout layout;
			
			if ((layout = scene.getScene()).cellCount() == segmentCount)
			{
				Vertex[] verts;
				double[] extents = null;
				
				if (layout == this)
					verts = mirrorPoints();
				
				else
				{
					verts = layout.cells();
					
					if (sampleMode)
						extents = layout.computeExtents(panel);
				}
				
				CoverCandidate c;				
				// The same vertex array is passed in both vertex positions.
				if ((c = CoverCandidate.bestWithFallback(
					extents, verts, panel, bounds, verts)).hasArea())
					results.add(c);
			}
		}
		
		this.results = CoverCandidate.sortCandidates(results);
	}
	
	public final double[] computeExtents(PanelModel panel)
	{
		boolean sameSize = ((panel.getBase() == panel.getVolume())
			&& (panel.getCorner() == panel.getLength()));
			
		return computeBounds(sameSize, panel.getBase(), panel.getCorner());
	}

	/**
	 * Fills 16 values, four boxes of minX, minY, maxX, maxY, in the same diagonal order that
	 * buildPoints uses for vertices.
	 */
	private double[] computeBounds(boolean sameSize, double width, double height)
	{
		double[] outer = new double[4 * 4];
		double[] extents = first.computeHalfExtentsAt(sameSize, width, height);
		double w = 0.5 * second.getTotalWidth();
		double h = 0.5 * second.getTotalHeight();
		
		int i = expandBounds(-w, -h, extents, 0, outer);
		i = expandBounds(w, h, extents, i, outer);
		
		extents = second.computeHalfExtentsAt(sameSize, width, height);
		w = 0.5 * first.getTotalWidth();
		h = 0.5 * first.getTotalHeight();

		i = expandBounds(-w, h, extents, i, outer);
		expandBounds(w, -h, extents, i, outer);
		return outer;
	}
	
	/**
	 * Moves entries 0 and 1 down by w and h and entries 2 and 3 up by them, then returns the next
	 * index. From {-1,-1,1,1} with w 2 and h 3 it writes {-3,-4,3,4}; negative offsets shrink the
	 * box instead.
	 */
	private static int expandBounds(double w, double h
		, double[] from, int j, double[] to)
	{
		to[j++] = from[0] - w;
		to[j++] = from[1] - h;
		to[j++] = from[2] + w;
		to[j++] = from[3] + h;
		return j;
	}
	
	/**
	 * Looks for n tiles of iW below half of oL and m tiles of iL in the rest, such that the n
	 * tiles span less than the m tiles. It tries n from the largest value down and returns {n, m},
	 * or null when no n above zero works. With oL 10, iW 2 and iL 3: n is 2 (4 is under 5), the
	 * remaining 6 takes m = 2, and 4 < 6 gives {2, 2}. With oL 8, the first n of 2 fills exactly
	 * 4, so n starts at 1.
	 */
	private static int[] computeCounts(double oL, double iW, double iL)
	{
		int[] result = null;
		int n = (int) (0.5 * oL / iW);
		double extent = n * iW;
	
		// an exact fit to the half length starts one tile lower
		if (extent == 0.5 * oL)
		{
			n--;
			extent -= iW;
		}
		
		while (0 < n)
		{
			double r = oL - extent;
			int m = (int) (r / iL);
		
			if (extent < m * iL)
			{
				result = new int[2];
				result[0] = n;
				result[1] = m;
				n = 0;
			}
			else
			{
				n--;
				extent -= iW;
			}
		}
		return result;
	}
	
	public static boolean addTilingPairs(int halfCols, int halfRows
		, PanelModel panel, double oL, double oW, ArrayList targets)
	{
		boolean next = false;
		double iL = panel.getVolume();
		double iW = panel.getLength();
		int[] c0, c1;
		
		if ((c0 = computeCounts(oW, iW, iL)) != null
			&& (c1 = computeCounts(oL, iW, iL)) != null)
		{
    		// Tile total for both grids, doubled because each grid is placed twice; c0 comes from
    		// the oW side and c1 from the oL side.
    		int n = c0[0] * c1[1] + c0[1] * c1[0];
    		n <<= 1;
    		
    		// Kept when the total reaches halfCols or equals halfRows exactly; next reports that
    		// some total went past halfCols.
    		if (halfCols <= n || halfRows == n)
    		{
    			targets.add(new TilingPair(
    				new PageLayout(false, panel, c1[1], c0[0])
    				, new PageLayout(true, panel, c1[0], c0[1])));
    			
    			next = (halfCols < n);
    		}
		}
		
		// This pass swaps the tile's two sizes to try the other orientation.
		if ((c0 = computeCounts(oW, iL, iW)) != null
			&& (c1 = computeCounts(oL, iL, iW)) != null)
		{
    		int n = c0[0] * c1[1] + c0[1] * c1[0];
    		n <<= 1;
    		
    		if (halfCols <= n || halfRows == n)
    		{
    			targets.add(new TilingPair(
    				new PageLayout(false, panel, c1[0], c0[1])
    				, new PageLayout(true, panel, c1[1], c0[0])));
    			
    			next |= (halfCols < n);
    		}
		}
		return next;
	}
	
	public static boolean addTilingPairsEven(int halfCount, PanelModel panel
		, double oL, double oW, ArrayList targets)
	{
		boolean next = false;
		
		// An odd count adds nothing and returns false.
		if ((halfCount & 1) == 0)
		{
			ArrayList result = new ArrayList();
			int target = halfCount / 2;
			double iL = panel.getVolume();
			double iW = panel.getLength();
			int[] c0, c1;
			TilingPair next0;
		
			if ((c0 = computeCounts(oW, iW, iL)) != null
				&& (c1 = computeCounts(oL, iW, iL)) != null)
			{
				// Count-only seed whose counts are laid out as addTilingPairs passes them to its
				// two PageLayouts.
				next0 = new TilingPair(c1[1], c0[0], c1[0], c0[1]);
				next0.enumerate(target, 0, result);
			}
		
			if ((c0 = computeCounts(oW, iL, iW)) != null
				&& (c1 = computeCounts(oL, iL, iW)) != null)
			{
				next0 = new TilingPair(c1[0], c0[1], c1[1], c0[0]);
				next0.enumerate(target, 0, result);
			}
		
			if (result.size() > 0)
			{
				TilingPair[] sorted = new TilingPair[result.size()];
				result.toArray(sorted);
				// Sorting by counts puts equal sets side by side, so each distinct set reaches
				// addIfVisible once; next is true if any set was added.
				Arrays.sort(sorted);
			
				next = sorted[0].addIfVisible(panel, targets);
			
				for (int i = 1; i < sorted.length; i++)
				{
					if (sorted[i - 1].compareCoords(sorted[i]) < 0)
						next |= sorted[i].addIfVisible(panel, targets);
				}
			}
		}
		return next;
	}
	
	public final Vertex[] cells()
	{
		buildPoints();
		return points;
	}
	
	private Vertex[] mirrorPoints()
	{
		// Reads points directly, so buildPoints must have run first.
		Vertex[] verts = new Vertex[points.length];
		
		for (int i = 0; i < points.length; i++)
			verts[i] = new Vertex(-1, 1, points[i]);
			
		return verts;
	}
	
	public final Vertex[] currentCells()
	{
		return SceneSampler.selectFloors(selectedIndex, results);
	}

    public final CoverCandidate[] candidates()
    {
    	return results;
    }
    
    public final CoverCandidate currentCandidate()
    {
    	CoverCandidate result = null;

		if (results != null && results.length > 0)
		{
    		// Clamps and keeps the index, as in RectSet.
    		selectedIndex = Math.max(0, selectedIndex);
			selectedIndex = Math.min(results.length - 1, selectedIndex);
			result = results[selectedIndex];
		}
		return result;
    }

    public final void setCandidateIndex(int index)
    {
    	selectedIndex = index;
    }
    
	public final int candidateIndex()
	{
		return selectedIndex;
	}

	/**
	 * Lexicographic over the four counts; only count-only instances have counts to compare.
	 */
	private int compareCoords(TilingPair other)
	{
		int result = 0;
		
		for (int i = 0; result == 0 && i < counts.length; i++)
			result = counts[i] - other.counts[i];
		
		return result;
	}
	
	//--------------------------------------------------------------------
	// Comparable interface ...
	//--------------------------------------------------------------------
	
    public final int compareTo(Object other)
    {
    	// Used by Arrays.sort in addTilingPairsEven; the argument must be a TilingPair.
    	return compareCoords((TilingPair) other);
    }
}
