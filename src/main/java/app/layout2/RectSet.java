/*
 * Treats each vertex as the centre of a rectangle whose half sides come from panel sizes, with the
 * two half sides swapped when the vertex is not of type one. As a Layout it checks fit, reports
 * ranges and extents, and searches cover candidates. updateCandidates compares this set with each
 * sampled scene that has the same cell count, including copies of itself that buildPoints makes
 * from each DIRECTIONS pair, and stores the sorted hits in results. currentCandidate,
 * setCandidateIndex and candidateIndex then step through those results by selectedIndex. The set
 * is read from a DataStream and written back in the same field order.
 */
package app.layout2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;
import app.design.DataStream;
import app.design.DataWriter;

public final class RectSet implements Layout
{
	private double width;
	private double height;
	private double maxWidth;
	private double maxHeight;
	
	private int count;
	private boolean flipped;
	private Vertex[] points;

	/**
	 * Index into results set by the caller; it is only pulled into range when currentCandidate
	 * runs.
	 */
	private int selectedIndex = 0;
	/**
	 * Sorted candidates from the last updateCandidates call; null until that call.
	 */
	private CoverCandidate[] results = null;
	
	public RectSet(PanelModel panel)
	{
		width = 0.0;
		height = 0.0;
		maxWidth = 0.0;
		maxHeight = 0.0;
		
		count = 0;
		flipped = false;
		points = null;
		
		width = panel.getDepth();
		height = panel.getArea();
		// Each limit is the larger of the matching size and the panel's base or corner size.
		maxWidth = Math.max(width, panel.getBase());
		maxHeight = Math.max(height, panel.getCorner());
		
		panel.getHeight();
		
		points = new Vertex[0];
	}
	
	public RectSet(PanelModel panel, Layout layout)
	{
		this(panel);
		Vertex[] source = layout.cells();
		points = new Vertex[source.length];
		
		for (int i = 0; i < source.length; i++)
			points[i] = new Vertex(source[i]);
			
		count = layout.cellCount();
	}
	
	public final void setPoints(Vertex[] _points)
	{
		points = _points;
	}
	
	public final void resize(double offset) {}

	public final boolean fitsWithin(double panelWidth, double panelHeight
		, PanelModel panel)
	{
		//--
		// 1-1: Check rectangular element bounds
		//
		boolean result = true;
		double w = 0.5 * panelWidth;
		double h = 0.5 * panelHeight;
		// a follows the volume and b the length. They lie along x and y for type-one vertices and
		// are swapped otherwise.
		double a = 0.5 * panel.getVolume();
		double b = 0.5 * panel.getLength();
		// Bounds are kept per vertex so the overlap pass below can reuse them. Entries after a
		// failed vertex are never filled, but that pass is skipped once result is false.
		double[][][] bounds = new double[points.length][2][2];
		
		for (int i = 0; result && i < points.length; i++)
		{
			Vertex v = points[i];
			double[][] outer = bounds[i];
			
			if (v.isTypeOne())
			{
				outer[0][0] = v.coordX - a;
				outer[0][1] = v.coordX + a;
				outer[1][0] = v.coordY - b;
				outer[1][1] = v.coordY + b;
			}
			else
			{
				outer[0][0] = v.coordX - b;
				outer[0][1] = v.coordX + b;
				outer[1][0] = v.coordY - a;
				outer[1][1] = v.coordY + a;
			}
			// Edges may touch the panel border within the 1e-08 tolerance.
			result = (-w < outer[0][0] + 1e-08
				&& outer[0][1] < w + 1e-08
				&& -h < outer[1][0] + 1e-08
				&& outer[1][1] < h + 1e-08);
		}
		
		//--
		// 1-2: Check pairwise overlap
		//
		for (int i = 1; result && i < points.length; i++)
		{
			double[][] current = bounds[i];
			
			for (int j = 0; result && j < i; j++)
			{
				double[][] outer = bounds[j];
				// Two rectangles pass when they lie apart on x or on y. A pair that is apart on
				// neither axis fails the whole set.
				result = (overlaps(current[0], outer[0])
					|| overlaps(current[1], outer[1]));
			}
		}
		return result;
	}
	
	// true when the two intervals lie apart from each other
	private static boolean overlaps(double[] bound0, double[] bound1)
	{
		boolean result = (bound0[1] < bound1[0] + 1e-08
			|| bound1[1] < bound0[0] + 1e-08);
		return result;
	}
	
	public final Vertex[] cells()
	{
		return points;
	}
	
	/**
	 * Read as three (x, y) pairs; updateCandidates hands each pair to buildPoints.
	 */
	private static final int[] DIRECTIONS =
	{
		-1, -1, -1,  1,
		 1, -1,
	};
	
	//--------------------------------------------------------------------
	// Layout interface ...
	//--------------------------------------------------------------------
	
	public final double[] xRange(PanelModel panel)
	{
		double[] result = null;
		double ply = panel.getDepth();
		double height = panel.getHeight();
		double area = panel.getArea();
		
		if (points.length > 0)
		{
			double a = 0.5 * ply;
			double b = 0.5 * height;
			double c = 0.5 * area;
			// Starts with min above max; an empty set skips this block and returns null.
			double[] range = { Float.MAX_VALUE, -Float.MAX_VALUE };
			
			for (int i = 0; i < points.length; i++)
				points[i].extendX(a, b, c, range);
			
			result = range;
		}
		return result;
	}
	
	public final double[] yRange(PanelModel panel)
	{
		double[] result = null;
		double ply = panel.getDepth();
		double height = panel.getHeight();
		double area = panel.getArea();
		
		if (points.length > 0)
		{
			double a = 0.5 * ply;
			double b = 0.5 * height;
			double c = 0.5 * area;
			double[] range = { Float.MAX_VALUE, -Float.MAX_VALUE };
			
			for (int i = 0; i < points.length; i++)
				points[i].extendY(a, b, c, range);
				
			result = range;
		}
		return result;
	}
	
	public final double loadHeight(PanelModel panel)
	{
		double result = 0.0;
		
		boolean flag = true;
		for (int i = 0; flag && i < points.length; i++)
			flag = (points[i].scale == 0);

		// with every scale at zero the panel's ply count gives the height
		
		if (!flag)
		{
			double w = panel.getDepth();
			double h = panel.getHeight();
			double a = panel.getArea();
			
			// Because the result starts at zero, it never drops below zero even if every scaledY
			// is negative.
			for (int i = 0; i < points.length; i++)
				result = Math.max(result, points[i].scaledY(w, h, a));
		}
		else
			result = panel.getPlyCount() * panel.getHeight();

		return result;
	}
	
	public final int cellCount()
	{
		return points.length;
	}
	
	public final int cellCountScaled(int width)
	{
		// Sum of the per-vertex scales, so scales 2 and 3 give 5. Width times count applies only
		// when that sum is zero, so 4 unscaled vertices with width 3 give 12.
		int result = 0;

		for (int i = 0; i < points.length; i++)
			result += points[i].scale;
		
		if (result == 0)
			result = width * points.length;

		return result;
	}
	
    public final CoverCandidate[] candidates()
    {
    	return results;
    }
    
    public final Vertex[] currentCells()
	{
		return SceneSampler.selectFloors(selectedIndex, results);
	}
		
    public final CoverCandidate currentCandidate()
    {
    	CoverCandidate result = null;

		if (results != null && results.length > 0)
		{
    		// Clamps the stored index into the results range and keeps the clamped value, so
    		// candidateIndex later reports it. An index of 7 with 3 results becomes 2.
    		selectedIndex = Math.max(0, selectedIndex);
			selectedIndex = Math.min(results.length - 1, selectedIndex);
			result = results[selectedIndex];
		}
		return result;
    }

    public final void setCandidateIndex(int index)
    {
    	// Stored unchecked; the range check waits for currentCandidate.
    	selectedIndex = index;
    }
    
	public final int candidateIndex()
	{
		return selectedIndex;
	}

	public final void setOptions(JCheckBox rows, JCheckBox colors) {}
	
	/**
	 * Builds one transformed copy of every vertex from the (x, y) pair. It then returns null when
	 * every copy lies within 1.0 on both axes of some original vertex of the same kind, since such
	 * a copy matches the current set. An empty set also gives null, because the check loop never
	 * runs.
	 */
	private Vertex[] buildPoints(int x, int y)
	{
		Vertex[] result = new Vertex[points.length];
		
		for (int i = 0; i < points.length; i++)
			result[i] = new Vertex(x, y, points[i]);
		
		boolean flag = true;
		for (int i = 0; flag && i < points.length; i++)
		{
			Vertex v0 = result[i];
			
			flag = false;

			for (int j = 0; !flag && j < points.length; j++)
			{
				Vertex v1 = points[j];
				
				flag = (v0.kind == v1.kind && Math.abs(v0.coordX - v1.coordX) < 1.0
					&& Math.abs(v0.coordY - v1.coordY) < 1.0);
			}
		}
		if (flag)
			result = null;

		return result;
	}
	
	public final double[] computeExtents(PanelModel panel)
	{
		// Four values per vertex, minX, minY, maxX, maxY, using half base and half corner, swapped
		// for vertices not of type one. An empty set gives an empty array.
		double[] results = new double[4 * points.length];
		double b, c;
		
		b = 0.5 * panel.getBase();
		c = 0.5 * panel.getCorner();
		
		for (int i = 0, j = 0; i < points.length; i++)
		{
			Vertex v = points[i];
			
			if (v.isTypeOne())
			{
				results[j++] = v.coordX - b;
				results[j++] = v.coordY - c;
				results[j++] = v.coordX + b;
				results[j++] = v.coordY + c;
			}
			else
			{
				results[j++] = v.coordX - c;
				results[j++] = v.coordY - b;
				results[j++] = v.coordX + c;
				results[j++] = v.coordY + b;				
			}
		}
		return results;
	}
	
	public final void updateCandidates(boolean sampleMode
		, PanelModel panel, ArrayList candidates)
	{
		// count is refreshed so that only scenes with the same number of cells are compared.
		count = points.length;
		double[] bounds = computeExtents(panel);
		ArrayList results = new ArrayList();
		
		for (Iterator i = candidates.iterator(); i.hasNext(); )
		{
			// Each element of candidates must be a SceneSampler, or the cast throws.
			SceneSampler scene = (SceneSampler) i.next();
			Layout layout;
			
			if ((layout = scene.getScene()).cellCount() == count)
			{
				if (layout == this)
				{
					// Steps by two through DIRECTIONS and skips pairs for which buildPoints found
					// no new arrangement.
					for (int d = 0; d < DIRECTIONS.length; d += 2)
					{
						Vertex[] verts = buildPoints(
							DIRECTIONS[d], DIRECTIONS[d + 1]);
							
						CoverCandidate c;
						if (verts != null && (c = CoverCandidate.bestWithFallback(
							null, points, panel, bounds, verts)).hasArea())
							results.add(c);
					}
				}
				else
				{
					Vertex[] verts = layout.cells();
					double[] extents = null;
					
					// Another layout's extents are passed only in sample mode; otherwise null goes
					// to bestWithFallback.
					if (sampleMode)
						extents = layout.computeExtents(panel);

					CoverCandidate c;					
					if (verts != null && (c = CoverCandidate.bestWithFallback(
						extents, points, panel, bounds, verts)).hasArea())
						results.add(c);
				}
			}
		}
		// Replaced on every call, even when no candidate was found.
		this.results = CoverCandidate.sortCandidates(results);
	}
	
	//--------------------------------------------------------------------
	// Data-Stream serialization ...
	//--------------------------------------------------------------------
		
	public RectSet(boolean pageLayout, DataStream data)
	{
		try
		{
			// Reads in the order writeTo writes. On an IOException, points becomes empty and count
			// zero, while fields already read are kept.
			width = data.readDouble();
			height = data.readDouble();
			maxWidth = data.readDouble();
			maxHeight = data.readDouble();
	
			count = data.readInt();
			// flipped is stored as an int, with non-zero meaning true.
			flipped = (data.readInt() != 0);
			
			int n = data.readInt();
			
			if (n < 0)
				throw new IOException("Invalid point count: " + n);
			
			ArrayList list = new ArrayList();
			
			for (int i = 0; i < n; i++)
				list.add(new Vertex(pageLayout, data));
			
			points = (Vertex[]) list.toArray(new Vertex[list.size()]);
			
			// Replaced by the number of vertices actually read.
			count = points.length;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			points = new Vertex[0];
			count = 0;
		}
	}
	
	public final void writeTo(DataWriter data)
	{
		try
		{
			data.write(width);
			data.write(height);
			data.write(maxWidth);
			data.write(maxHeight);
	
			data.write(count);
			data.write((flipped)? 1: 0);
			data.write(points.length);
		
			// Each vertex is written with writeWithFlag, paired with the Vertex(pageLayout, data)
			// reads in the stream constructor.
			for (int i = 0; i < points.length; i++)
				points[i].writeWithFlag(data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Unlike the reading side, a write failure is rethrown unchecked after its trace is
			// printed, so callers see it.
			throw new RuntimeException("Failed to write layout", e);
		}
	}
}
