/*
 * Axis-aligned rectangle [minX, maxX] × [minY, maxY] tagged with the Vertex it came from.
 * Constructors build it from a centre and half-sizes, a copy clipped to column or row bands and
 * ±radius, or four packed values. overlaps and markCells test it against other rectangles and grid
 * cells, toBlock turns it into a PolygonCell at least side wide in each direction, and compareTo
 * orders regions along the axis Vertex.getAxis selects.
 */
package app.layout2;

import render.PolygonCell;

final class Region implements Comparable
{
	double minX, maxX ;
	double minY, maxY ;
	final Vertex owner ;

	Region ( Vertex v )
		{
		owner = v ;
		maxX = maxY = minX = minY = 0.0 ;
		} // ( Vertex )

	Region ( Vertex v, Region r )
		{
		owner = v ;
		maxX = maxY = minX = minY = 0.0 ;
		minX = r.minX ;
		maxX = r.maxX ;
		minY = r.minY ;
		maxY = r.maxY ;
		} // ( Vertex, Region )

	Region ( Vertex v, double cx, double rx, double cy, double ry )
		{
		owner = v ;
		maxX = maxY = minX = minY = 0.0 ;
		minX = cx - rx ;
		maxX = cx + rx ;
		minY = cy - ry ;
		maxY = cy + ry ;
		} // ( Vertex, double, double, double, double )

	/**
	 * Clips r to the band between columns[column] and columns[column+1], and to ±radius in y.
	 */
	Region ( Vertex v, Region r, int column, double [ ] columns, double radius )
		{
		owner = v ;
		maxX = maxY = minX = minY = 0.0 ;
		minX = Math.max ( r.minX, columns [ column ] ) ;
		maxX = Math.min ( r.maxX, columns [ column + 1 ] ) ;
		minY = Math.max ( r.minY, -radius ) ;
		maxY = Math.min ( r.maxY, radius ) ;
		} // ( Vertex, Region, int, double[ ], double )

	Region ( Vertex v, Region r, double radius, int row, double [ ] rows )
		{
		owner = v ;
		maxX = maxY = minX = minY = 0.0 ;
		minY = Math.max ( r.minY, rows [ row ] ) ;
		maxY = Math.min ( r.maxY, rows [ row + 1 ] ) ;
		minX = Math.max ( r.minX, -radius ) ;
		maxX = Math.min ( r.maxX, radius ) ;
		} // ( Vertex, Region, double, int, double[ ] )

	Region ( Vertex v, Region r, int column, double [ ] columns, int row, double [ ] rows )
		{
		owner = v ;
		maxX = maxY = minX = minY = 0.0 ;
		minY = Math.max ( r.minY, rows [ row ] ) ;
		maxY = Math.min ( r.maxY, rows [ row + 1 ] ) ;
		minX = Math.max ( r.minX, columns [ column ] ) ;
		maxX = Math.min ( r.maxX, columns [ column + 1 ] ) ;
		} // ( Vertex, Region, int, double[ ], int, double[ ] )

	/**
	 * Reads four values from base in the order minX, maxY, maxX, minY.
	 */
	Region ( Vertex v, int base, double [ ] points )
		{
		owner = v ;
		maxX = maxY = minX = minY = 0.0 ;
		minX = points [ base++ ] ;
		maxY = points [ base++ ] ;
		maxX = points [ base++ ] ;
		minY = points [ base ] ;
		} // ( Vertex, int, double[ ] )

	/**
	 * Closed intervals, so regions that only share an edge still overlap.
	 */
	final boolean overlaps ( Region r )
		{
		boolean o = false ;

		if ( Math.max ( minX, r.minX ) <= Math.min ( maxX, r.maxX ) )
			o = Math.max ( minY, r.minY ) <= Math.min ( maxY, r.maxY ) ;

		return ( o ) ;
		} // ( Region )

	/**
	 * Sets owners[i-1][j-1] for each grid cell lying wholly inside this region. It never clears a
	 * flag, so several regions can mark the same array.
	 */
	final void markCells ( double [ ] xCoords, double [ ] yCoords, boolean [ ] [ ] owners )
		{
		double x0, x1, y0, y1 ;
		int i, j ;

		x0 = xCoords [ 0 ] ;
		for ( i = 1 ; i < xCoords.length ; ++i )
			{
			x1 = xCoords [ i ] ;
			if ( this.minX <= x0 && x1 <= this.maxX )
				{
				y0 = yCoords [ 0 ] ;
				for ( j = 1 ; j < yCoords.length ; ++j )
					{
					y1 = yCoords [ j ] ;
					owners [ i - 1 ] [ j - 1 ] |= ( this.minY <= y0 && y1 <= this.maxY ) ;
					y0 = y1 ;
					}	// for
				} // if
			x0 = x1 ;
			}	// for
		} // ( double[ ],  double[ ])

	@Override
	public final String toString ( )
		{
		return ( "(" + this.minX + ", " + this.minY + ")-(" + this.maxX + ", " + this.maxY + ") from " + this.owner.kind + "  " + ( this.maxX - this.minX ) + " X " + ( this.maxY - this.minY ) ) ;
		} // ( )

	final PolygonCell toBlock ( Vertex touches, double side )
		{
		double rx, ry, xlo, xhi, ylo, yhi, n ;
		int rez ;
		PolygonCell cell ;

		rx = 0.5 * ( this.minX + this.maxX ) ;
		ry = 0.5 * ( this.minY + this.maxY ) ;
		double [ ] center = new double [ 2 ] ;
		center [ 0 ] = rx ;
		center [ 1 ] = ry ;
		rx = this.minX ;
		ry = this.maxX ;
		// Widens a side shorter than side evenly about its middle, e.g. minX 0, maxX 2, side 5
		// gives -1.5 to 3.5.
		n = side - this.maxX + this.minX ;
		rez = 0 ;
		if ( this.maxX - this.minX < 1e-08 )
			rez = 1 ;
		if ( 0.0 < n )
			{
			rx -= ( n * 0.5 ) ;
			ry += ( n * 0.5 ) ;
			} // if
		xlo = rx ;
		xhi = ry ;
		rx = this.maxY ;
		ry = this.minY ;
		n = side - this.maxY + this.minY ;
		// rez is 1 for a near-zero width and 2 for a near-zero height, and height wins when both
		// hold.
		if ( this.maxY - this.minY < 1e-08 )
			rez = 2 ;
		if ( 0.0 < n )
			{
			rx += ( n * 0.5 ) ;
			ry -= ( n * 0.5 ) ;
			} // if
		ylo = ry ;
		yhi = rx ;
		// The centre comes from the original bounds, while the area and rectangle use the widened
		// ones.
		cell = new PolygonCell ( xlo, yhi, xhi, ylo, rez, touches ) ;
		cell.setGeometry ( ( xhi - xlo ) * ( yhi - ylo ), center ) ;
		cell.setRectangle ( xlo, xhi, ylo, yhi ) ;
		return ( cell ) ;
		} // ( Vertex, double )

	@Override
	public final int compareTo ( Object o )
		{
		Region p = ( Region ) o, q = this ;
		double n ;

		// The axis flag picks y-first or x-first ordering, comparing min before max on each axis.
		if ( Vertex.getAxis ( ) )
			{
			if ( ( n = q.minY - p.minY ) == 0.0 )
				if ( ( n = q.maxY - p.maxY ) == 0.0 )
					if ( ( n = q.minX - p.minX ) == 0.0 )
						n = q.maxX - p.maxX ;
			} // if
		else
			if ( ( n = q.minX - p.minX ) == 0.0 )
				if ( ( n = q.maxX - p.maxX ) == 0.0 )
					if ( ( n = q.minY - p.minY ) == 0.0 )
						n = q.maxY - p.maxY ;

		return ( ( n < 0 ) ? -1 : ( ( 0 < n ) ? 1 : 0 ) ) ;
		} // ( Object )

	} // class Region
