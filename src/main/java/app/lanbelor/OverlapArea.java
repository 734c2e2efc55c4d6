package app.lanbelor;

import app.layout2.Vertex;

/**
 * The overlapping area of an axis-aligned rectangle with target intervals
 * 
 */
public final class OverlapArea implements Minimizer
{	
	/**
	 * The ranges of the rectangle used to compute the overlap with the target
	 */
	private double[] xRange=new double[2], yRange=new double[2];
	
	/**
	 * The overlap intervals along x and y from the last evaluation
	 */
	private double[] u, l;
	
	/**
	 * The total area value
	 */
	private double area=0;
	
	/**
	 * Takes the ranges from the bounds a vertex computes for a panel
	 * 
	 * @param diagonal unused
	 * @param panel the source of the depth, height and area
	 * @param vertex the vertex computing the bounds
	 */
	public OverlapArea(final boolean diagonal, final PanelModel panel, Vertex vertex)
	{
		// computeBounds receives length, height and width through the panel slots. Its result is
		// read as x-min, y-min, x-max, y-max. The diagonal flag is not used.
		final double[] bounds=vertex.bounds(panel.getDepth(), panel.getHeight(), panel.getArea());
		
		xRange[0]=bounds[0]; yRange[0]=bounds[1];
		xRange[1]=bounds[2]; yRange[1]=bounds[3];
	}
	
	/**
	 * Places the rectangle beside a point along x
	 * 
	 * @param nextTo distance from the point along x
	 * @param width extent along x, negative to place it on the other side
	 * @param e the point
	 * @param adjacent half of the extent along y
	 */
	public OverlapArea(final double nextTo, final double width, final double[] e,
		final double adjacent)
	{
		// map the first point to the right or left of the prism
		if(width<0)
		{
			// A negative width puts the range on the low side, ending nextTo before the point.
			// With e[0]=10 and nextTo=2, width -5 gives [3,8] and width 5 gives [12,17].
			xRange[1]=e[0]-nextTo;
			xRange[0]=xRange[1]+width;
		}
		else
		{
			xRange[0]=e[0]+nextTo;
			xRange[1]=xRange[0]+width;
		}
		
		// center the range vertically
		yRange[0]=e[1]-adjacent;
		yRange[1]=e[1]+adjacent;
	}
	
	/**
	 * Places the rectangle beside a point along y
	 * 
	 * @param nextTo distance from the point along y
	 * @param e the point
	 * @param height extent along y, negative to place it on the other side
	 * @param radius half of the extent along x
	 */
	public OverlapArea(final double nextTo, final double[] e, final double height,
		final double radius)
	{
		// map the first point to the top or bottom of the prism
		if(height<0)
		{
			yRange[1]=e[1]-nextTo;
			yRange[0]=yRange[1]+height;
		}
		else
		{
			yRange[0]=e[1]+nextTo;
			yRange[1]=yRange[0]+height;
		}
		
		// pass the horizontal values to the internal variables
		xRange[0]=e[0]-radius; xRange[1]=e[0]+radius;
	}

	/**
	 * Centers the rectangle on a point
	 */
	public OverlapArea(final double[] e, final double nextTo, final double adjacent)
	{
		xRange[0]=e[0]-nextTo; xRange[1]=e[0]+nextTo;
		yRange[0]=e[1]-adjacent; yRange[1]=e[1]+adjacent;
	}

	/**
	 * Centers the rectangle on the origin
	 */
	public OverlapArea(final double nextTo, final double adjacent)
	{
		xRange[0]=-nextTo; xRange[1]=nextTo;
		yRange[0]=-adjacent; yRange[1]=adjacent;
	}
	
	/**
	 * Computes the overlap area with the target intervals
	 */
	@Override
	public final double evaluate(final double[] s, final double[] t)
	{
		// the product of the overlap lengths in the x and y directions
		area=0;

		// check for overlap in the x and y directions
		u=overlapInterval(xRange, s);
		l=overlapInterval(yRange, t);		
		
		// u and l stay null when there is no overlap and before the first evaluation, so
		// getLowerBounds and getUpperBounds can return null.
		if(u==null || l==null)
			return area;
		
		// return the product of the dimensions of the overlap area
		area=(u[1]-u[0])*(l[1]-l[0]);

		return area;
	}
	
	/**
	 * 
	 * @param c
	 * @param target
	 * @return the overlap of the two intervals, or null if they don't overlap
	 */
	private static final double[] overlapInterval(final double[] c, final double[] target)
	{
		// initialize the output to indicate no overlap
		double[] result=null;
		
		// the intervals overlap if the minimum of the first is less than the maximum of the second and vice versa
		// start of overlap region is the maximum of the minimums
		// end of overlap region is the minimum of the maximums
		if(target[0]<c[1] && c[0]<target[1])
		{
			// The strict comparisons count touching intervals as no overlap. For example, [0,2]
			// and [2,4] give null, so the area is zero.
			result=new double[2];
			result[0]=Math.max(c[0], target[0]);
			result[1]=Math.min(c[1], target[1]);
		}
		
		return result;
	}

	@Override
	public final double[] getStart()
	{
		// The arrays returned here are the ones this object holds, so a caller's writes change
		// this rectangle.
		return yRange;
	}
	
	@Override
	public final double[] getScale()
	{
		return xRange;
	}
	
	@Override
	public final double[] getLowerBounds()
	{
		return l;
	}
	
	@Override
	public final double[] getUpperBounds()
	{
		return u;
	}
	
	@Override
	public final double getValue()
	{
		return area;
	}
	
	@Override
	public final void setBounds(final double staggerSpacing, final double height)
	{
		// Shifts accumulate, so each call moves the rectangle further.
		xRange[0]+=staggerSpacing;
		xRange[1]+=staggerSpacing;
		yRange[0]+=height;
		yRange[1]+=height;
	}
	
	@Override
	public final void reset()
	{
		// swap the x-range with the y-range
		double swap=xRange[0];
		// Swapping the ranges mirrors the rectangle across the line x=y, and a second call
		// restores it.
		xRange[0]=yRange[0];
		yRange[0]=swap;
		swap=xRange[1];
		xRange[1]=yRange[1];
		yRange[1]=swap;
	}
}
