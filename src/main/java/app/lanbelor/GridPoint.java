package app.lanbelor;

import java.nio.FloatBuffer;

/**
 * A discrete pseudospherical vertex of a pillow or prefab box
 *
 */
final class GridPoint implements Comparable
{
	/**
	 * The discrete indices of the coordinates in the grid
	 */
	private int[] coords=new int[3];
	
	/**
	 * Initializes the coordinates from an external source
	 * 
	 * @param bag
	 * @param vec
	 */
	GridPoint(BagType bag, final int[] vec)
	{
		// Keeps the caller's array itself, so later writes to vec move this point. BlockMesh uses
		// this for its search probe.
		coords=vec;
	}
	
	/**
	 * Initializes the coordinates to the specified values
	 *
	 * @param bag
	 * @param comp0
	 * @param comp1
	 * @param comp2
	 */
	GridPoint(BagType bag, final int comp0, final int comp1, final int comp2)
	{
		coords[0]=comp0;
		coords[1]=comp1;
		coords[2]=comp2;
	}

	/**
	 * Transfers this grid point to two buffers of three coordinates each
	 *
	 * @param gridSizes
	 * @param dims
	 * @param i the buffer index at which both the vertex and the normal are written
	 * @param vertices
	 * @param normals
	 * @return the next buffer index
	 */
	final int fillVertices(final int[] gridSizes, final double[] dims, int i,
		final FloatBuffer vertices, final FloatBuffer normals)
	{
		// a coordinate component and its square
		double d, e;
		// components to be copied to the NIO buffers
		final double[] pyramidCoords=new double[3];
		// the square root of the sum below, then the normal's norm
		double multiplier;
		// sum of the fourth powers of the coordinate components
		double scaling=0;
		// the accumulator for the rectangular pyramid derivatives
		final double[] reciprocal=new double[3];
		// norm of unscaled derivatives
		double norm=0;
		
		int k;
		for(k=0; k<3; k++)
		{
			d=BagType.centeredFraction(coords[k], gridSizes[k]);
			pyramidCoords[k]=d;
			e=d*d;
			scaling+=e*e;
		}
		
		// scaling becomes the fourth root of the sum of fourth powers, and dividing by it puts the
		// point on x^4+y^4+z^4=1. For (1,1,1) the sum is 3, the root is about 1.316, and each
		// component is about 0.760. If all three coordinates are zero, this divides by zero.
		multiplier=Math.sqrt(scaling);
		scaling=Math.sqrt(multiplier);
	
		for(k=0; k<3; k++)
		{
			// project the coordinate onto the rounded surface
			d=pyramidCoords[k]/scaling;
			// compute the scaled vertex
			pyramidCoords[k]=d*dims[k];
			
			// construct the vector contributing to the normal
			d=d*(d*d/dims[k]);
			// accumulate its contribution to the norm
			norm+=d*d; 
			// store the unnormalized component
			reciprocal[k]=d;
		}
		
		// write the vertex coordinates to a buffer
		BagType.putVertex(i, pyramidCoords, vertices);

		// compute the normal's norm
		multiplier=Math.sqrt(norm);

		// normalize the normal derivative vector
		for(k=0; k<3; k++)
			reciprocal[k]/=multiplier;
		
		// write the normalized vector at the same index
		return BagType.putVertex(i, reciprocal, normals);
	}
	
	/**
	 * Orders the points by their coordinates, first component first
	 */
	@Override
	public final int compareTo(final Object arg0)
	{
		final GridPoint target=(GridPoint)arg0;
		int d=0;
		int i=0;
		while(d==0 && i<3)
		{
			// Differences of small grid indices cannot overflow. This ordering is the one
			// BlockMesh sorts by, and binarySearch depends on it.
			d=coords[i]-target.coords[i];
			i++;
		}
		
		return d;
	}
}
