/*
 * Treats a plain set of vertices as a Layout that has no candidate search of its own. It reports
 * ranges, extents and a fit check straight from its own points, and it reads and writes itself
 * through DataStream and DataWriter. Ranges pad each coordinate by half of a size taken from the
 * panel when the set is built: the unit weight for xRange and yRange, and the radius for
 * computeExtents. The candidate methods are fixed stubs that give an empty array, index zero or
 * null.
 */
package app.layout2;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;
import app.design.DataStream;
import app.design.DataWriter;

public final class PointSet implements Layout
{
	/**
	 * Padding used by computeExtents, half of it on each side of a point; taken from the panel
	 * radius.
	 */
	private double width;
	/**
	 * Padding used by xRange and yRange, taken from the panel unit weight.
	 */
	private double spacing;
	
	private int segments;
	private boolean closed;
	private Vertex[] points;
	
	public PointSet(PanelModel panel)
	{
		width = 0.0;
		spacing = 0.0;
		
		segments = 0;
		closed = false;
		points = null;
		
		width = panel.getRadius();
		spacing = panel.getUnitWeight();
		// Starts as an empty array rather than null, so every loop and length check works before
		// setPoints or a copy fills it.
		points = new Vertex[0];
	}
	
	public PointSet(PanelModel panel, Layout layout)
	{
		this(panel);
		Vertex[] source = layout.cells();
		// The array is new, so replacing entries here does not touch the source layout's array.
		points = new Vertex[source.length];
		
		for (int i = 0; i < source.length; i++)
			points[i] = new Vertex(source[i]);
			
		// segments comes from the source's cellCount, not from the length of the copied array.
		segments = layout.cellCount();
	}
	
	public final void setPoints(Vertex[] _points)
	{
		// Keeps the caller's array itself, so later changes to that array show up here.
		points = _points;
	}
	
	//--------------------------------------------------------------------
	// Layout interface ...
	//--------------------------------------------------------------------
	
	public final void setOptions(JCheckBox rows, JCheckBox colors) {}
	
	/**
	 * Returns {min, max} of the chosen coordinate, widened by half of scale on both sides, or null
	 * when there are no points. For x values 2 and 5 with scale 1, r is 0.5 and the result is
	 * {1.5, 5.5}.
	 */
	private double[] computeRange(boolean xValues, double scale)
	{
		double[] result = null;
		
		if (points.length > 0)
		{		
			double min = Float.MAX_VALUE;
			double max = -Float.MAX_VALUE;
			double r = 0.5 * scale;
			
			for (int i = 0; i < points.length; i++)
			{
				Vertex v = points[i];
				double c = (xValues)? v.coordX: v.coordY;
				min = Math.min(min, c - r);
				max = Math.max(max, c + r);
			}
			result = new double[2];
			result[0] = min;
			result[1] = max;			
		}
		return result;
	}
	
	public final double[] xRange(PanelModel panel)
	{
		return computeRange(true, spacing);
	}

	public final double[] yRange(PanelModel panel)
	{
		return computeRange(false, spacing);
	}
	
	public final double loadHeight(PanelModel panel)
	{
		return panel.getPlyCount() * panel.getHeight();
	}
	
	public final int cellCount()
	{
		return points.length;
	}
	
	public final int cellCountScaled(int width)
	{
		return width * points.length;
	}
	
	public final Vertex[] cells()
	{
		return points;
	}
	
	public final Vertex[] currentCells()
	{
		return points;
	}
	
    public final CoverCandidate[] candidates()
    {
    	return (new CoverCandidate[0]);
    }
    
    public final void updateCandidates(boolean sampleMode
    	, PanelModel panel, ArrayList candidates) {}
    
	public final double[] computeExtents(PanelModel panel)
	{
		double[] xRange = computeRange(true, width);
		double[] yRange = computeRange(false, width);
		// An empty set gives null here rather than an array.
		if (xRange == null || yRange == null)
			return null;
		// Packed as minX, minY, maxX, maxY.
		double[] result = new double[xRange.length * 2];
		
		result[0] = xRange[0];
		result[1] = yRange[0];
		result[2] = xRange[1];
		result[3] = yRange[1];
		return result;
	}
	
	public final boolean fitsWithin(double panelWidth, double panelHeight
		, PanelModel panel)
	{
		boolean result = true;
		// Half the panel size after keeping half a unit weight clear at each edge, plus a tiny
		// tolerance. With width 10 and unit weight 2, w is just over 4, so x from -4 to 4
		// inclusive passes.
		double w = 0.5 * (panelWidth - panel.getUnitWeight()) + 1e-08;
		double h = 0.5 * (panelHeight - panel.getUnitWeight()) + 1e-08;
		
		for (int i = 0; result && i < points.length; i++)
		{
			Vertex p = points[i];
			result = (-w < p.coordX && p.coordX < w
				&& -h < p.coordY && p.coordY < h);
		}
		
		double r = panel.getRadius();
		// Points closer than the panel radius fail. Comparing squared distances avoids a square
		// root, and the small subtraction lets points exactly one radius apart pass.
		double minR = r * r - 1e-08;
		
		for (int i = 1; result && i < points.length; i++)
		{
			double x0 = points[i].coordX;
			double y0 = points[i].coordY;
			
			for (int j = 0; j < i; j++)
			{
				double diff0 = x0 - points[j].coordX;
				double diff1 = y0 - points[j].coordY;
				
				if (diff0 * diff0 + diff1 * diff1 < minR)
				{
					// Pushing both indices to the end stops both loops after the first clash.
					i = j = points.length;
					result = false;
				}
			}
		}
		return result;
	}
	
	//--------------------------------------------------------------------
	// Included for Layout compatibility
	//--------------------------------------------------------------------
	
	public final void setCandidateIndex(int index) {}
	public final int candidateIndex() { return 0; }
	public final CoverCandidate currentCandidate() { return null; }
	
	//--------------------------------------------------------------------
	// Data-Stream serialization ...
	//--------------------------------------------------------------------
	
	public PointSet(DataStream data)
	{
		// Read order must match writeTo. On an IOException the fields read so far are kept and
		// points stay empty.
		points = new Vertex[0];
		try
		{
			width = data.readDouble();
			spacing = data.readDouble();
	
			segments = data.readInt();
			closed = (data.readInt() != 0);
			
			int n = data.readInt();
			
			if (n < 0)
				throw new IOException("Invalid point count: " + n);
			
			ArrayList list = new ArrayList();
			
			for (int i = 0; i < n; i++)
				list.add(new Vertex(false, data));
			
			points = (Vertex[]) list.toArray(new Vertex[list.size()]);
				
			// Reset to the count actually read, replacing the value taken from the stream.
			segments = points.length;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void writeTo(DataWriter data)
	{
		try
		{
			// Field order here is the order the DataStream constructor reads.
			data.write(width);
			data.write(spacing);
	
			data.write(segments);
			// closed is stored as an int, 1 or 0.
			data.write((closed)? 1: 0);
			data.write(points.length);
		
			for (int i = 0; i < points.length; i++)
				points[i].writeTo(data);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
