/*
 * Places sample points inside rectangles. Instances are made only through create and shared
 * through a static cache that intern keeps sorted. Each instance holds evenly spaced node
 * positions along its length with offsets across its width, and draw renders a scaled outline as a
 * fan at each node. The static computePoints lays out m points over a d1-by-d2 rectangle, either
 * as a staggered line or as a grid of p rows by q columns in which a few lines are one point
 * short. buildSet chooses which lines are short, and fillGrid, fillPoints or fillPointsAlt write
 * the coordinates.
 */
package app.layout2;

import com.jogamp.opengl.GL2;

import java.util.Arrays;
import java.util.BitSet;

public final class QuadratureRule implements Comparable
{
	/**
	 * Number of nodes and the length of both node arrays.
	 */
	private int segments ;
	private double length ;
	private double width ;
	/**
	 * Node offsets along the length, spaced dx apart from dx; null until computeNodes runs.
	 */
	private double [ ] positions = null ;
	/**
	 * Per-node offset across the width, added to v in draw.
	 */
	private double [ ] weights = null ;
	/**
	 * Outline scale used by draw, clamped in computeNodes to a quarter of both length and width.
	 */
	private double pad ;
	private boolean clustered = false ;

	/**
	 * Interned instances in ascending compareTo order, which binarySearch in intern relies on;
	 * null until the first intern.
	 */
	private static QuadratureRule [ ] cache = null ;

	private QuadratureRule ( int n, double l, double w, double p )
		{
		this.segments = n ;
		this.length = l ;
		this.width = w ;
		this.pad = p ;
		} // ( int, double, double, double )

	private QuadratureRule ( int n, double l, double w, double p, boolean clust )
		{
		this ( n, l, w, p ) ;
		this.clustered = clust ;
		} // ( int, double, double, double, boolean )

	private void computeNodes ( )
		{
		int i ;
		double z, u, dx ;

		this.positions = new double [ this.segments ] ;
		this.weights = new double [ this.segments ] ;

		// Clamps pad so the scaled outline stays within a quarter of either side, e.g. length 8
		// and width 0.6 give pad at most 0.15.
		this.pad = Math.min ( this.pad, Math.abs ( 0.25 * this.length ) ) ;
		this.pad = Math.min ( this.pad, Math.abs ( 0.25 * this.width ) ) ;
		
		// The segments+1 gaps leave equal margins at both ends, e.g. 3 nodes over length 8 sit at
		// 2, 4, 6.
		dx = this.length / (this.segments + 1) ;
		// Clustered rules alternate offsets between width/3 and 2·width/3, e.g. width 6 gives 2,
		// 4, 2. A single node stays centred.
		if ( this.clustered && this.segments != 1 )
			{
			z = this.width / 3.0 ;
			for ( u = 0.0, i = 0 ; i < this.segments ; ++i )
				{
				u += dx ;
				this.positions [ i ] = u ;
				this.weights [ i ] = z ;
				z = this.width - z ;
				} // for
			} // if
		else
			{
			for ( z = 0.5 * this.width, u = 0.0, i = 0 ; i < this.segments ; ++i )
				{
				u += dx ;
				this.positions [ i ] = u ;
				this.weights [ i ] = z ;
				} // for
			} // else
		} // ()

	/**
	 * Draws one fan per node at height iy, with outline point j at (x[j], y[j]) scaled by pad. y
	 * must be at least as long as x.
	 */
	public final void draw ( float [ ] x, float [ ] y, double u, double iy, double v, GL2 g )
		{
		int i, j ;
		double cu, cv ;

		for ( i = 0 ; i < this.positions.length ; ++i )
			{
			cu = u + this.positions [ i ] ;
			cv = v + this.weights [ i ] ;
			g.glBegin ( GL2.GL_TRIANGLE_FAN ) ;
				for ( j = 0 ; j < x.length ; ++j )
					g.glVertex3d ( cu + this.pad * x [ j ], iy, cv + this.pad * y [ j ] ) ;
			g.glEnd ( ) ;
			} // for
		} // ( float[], float[], double, double, double, GL2 )

	/**
	 * Returns the cached instance equal by compareTo, building and caching a new one on first use.
	 */
	public static QuadratureRule create ( int n, double l, double w, double p, boolean clust )
		{
		QuadratureRule q ;

		return ( intern ( q = new QuadratureRule ( n, l, w, 0.25, clust ) ) ) ;
		} // ( int, double, double, double, boolean )

	public static QuadratureRule create ( int n, double l, double w, double p )
		{
		QuadratureRule q ;

		return ( intern ( q = new QuadratureRule ( n, l, w, 0.25 ) ) ) ;
		} // ( int, double, double, double )

	/**
	 * Nodes are computed only for a rule that enters the cache, so every instance returned has its
	 * arrays filled. On a hit, the new object is dropped.
	 */
	private static QuadratureRule intern ( QuadratureRule q )
		{
		int i, j ;
		QuadratureRule [ ] vq ;

		if ( cache == null )
			{
			q.computeNodes ( ) ;
			( cache = new QuadratureRule [ 1 ] ) [ 0 ] = q ;
			} // if
		else
			{
			if ( ( i = Arrays.binarySearch ( cache, q ) ) >= 0 )
				q = cache [ i ] ;
			else
				{
				q.computeNodes ( ) ;
				// Decodes the insertion point, e.g. a binarySearch result of -3 means index 2.
				j = -( i + 1 ) ;
				vq = new QuadratureRule [ cache.length + 1 ] ;

				// Copies the entries before and after the gap so the grown array stays sorted.
				if ( j > 0 )
					System.arraycopy ( cache, 0, vq, 0, j ) ;

				if ( j < cache.length )
					System.arraycopy ( cache, j, vq, j + 1, cache.length - j ) ;

				vq [ j ] = q ;
				cache = vq ;
				} // else
			} // else

		return ( q ) ;
		} // ( QuadratureRule )

	/**
	 * Returns m+1 rows: rows 0 to m-1 are (x, y) points with x along d1 and y along d2, and row m
	 * holds the spacing in column 0.
	 */
	public static double [ ] [ ] computePoints ( int m, final double d1, final double d2 )
		{
		int n, p, q, u, v ;
		final double LARGEST_ALLOWED_RATIO_FOR_BORDER = 0.499999 ;

		double [ ] [ ] pts ;

		double a, b, w,
					d ;

		// Lays out with the longer side first, then swaps x and y in the m point rows.
		if ( d1 < d2 )
			{
			pts = computePoints ( m, d2, d1 ) ;
			for ( n = 0 ; n < m ; ++n )
				{
				a = pts [ n ] [ 0 ] ;
				pts [ n ] [ 0 ] = pts [ n ] [ 1 ] ;
				pts [ n ] [ 1 ] = a ;
				} // for
			return ( pts ) ;
			} // if

		pts = new double [ m + 1 ] [ 2 ] ;

		// A single point goes at the centre.
		if ( m == 1 )
			{
			pts [ 0 ] [ 0 ] = d1 * 0.5 ;
			pts [ 0 ] [ 1 ] = d2 * 0.5 ;
			pts [ 1 ] [ 0 ] = d2 ;
			return ( pts ) ;
			} // if

		// Staggered line, e.g. m=3, d1=9, d2=3 gives d=3, w=1 and points (1.5,1), (4.5,2),
		// (7.5,1).
		if ( m < 4 || d2 * LARGEST_ALLOWED_RATIO_FOR_BORDER <= d1 / m )
			{
			d = d1 / m ;
			b = d * 0.5 ;
			w = Math.min ( d2 / 3.0, b ) ;
			for ( u = 0 ; u < m ; ++u )
				{
				pts [ u ] [ 0 ] = b ;
				pts [ u ] [ 1 ] = w ;
				w = d2 - w ;
				b += d ;
				} // for
			pts [ m ] [ 0 ] = d1 / m ; // spacing kept in the extra row
			return ( pts ) ;
			} // if

		p = 2 ;
		q = ( int ) ( d1 * 2.0 / d2 ) ;

		// Grows whichever count keeps the larger spacing until p·q cells hold m points.
		while ( p * q < m )
			if ( d2 / ( p + 1 ) <= d1 / ( q + 1 ) )
				++q ;
			else
				++p ;

		// Trims surplus rows, then columns, while the grid still fits m.
		while ( 2 < p && m <= ( p - 1 ) * q )
			--p ;

		while ( 2 < q && m <= p * ( q - 1 ) )
			--q ;

		// Cell size limited by the tighter direction.
		d = Math.min ( d2 / p, d1 / q ) ;
		pts [ m ] [ 0 ] = d ;

		// u counts the cells beyond m.
		if ( ( u = ( p * q - m ) ) == 0 )
			{
			fillGrid ( d, p, q, d1, d2, pts ) ;
			return ( pts ) ;
			} // if

		// Exactly one column's worth of surplus, so one column fewer fills exactly.
		if ( u == p )
			{
			fillGrid ( d, p, q - 1, d1, d2, pts ) ;
			return ( pts ) ;
			} // if

		// v=1 makes rows the short lines (fillPointsAlt); v=0 makes columns short (fillPoints).
		v = ( computeSpacing ( q, d, d1 ) <= computeSpacing ( p, d, d2 ) ) ? 1 : 0 ;

		// With one short line, buildSet marks index n/2, so the choice favours whichever count is
		// odd and has a true middle line.
		if ( u == 1 )
			{
			if ( ( p & 1 ) == 0 )
				{
				if ( ( q & 1 ) != 0 )
					v = 0 ;
				} // if
			else if ( ( q & 1 ) == 0 )
				v = 1 ;
			} // if -- 1
		else if ( ( u & 1 ) == 0 )
			{
			// With two rows and u+1 columns spare, one column is dropped and u shrinks by 2.
			if ( p == 2 && u + 1 == q )
				{
				--q ;
				u -= 2 ;
				v = 0 ;
				} // if
			else
				v &= ( u <= p ) ? 1 : 0 ;
			} // else if -- even
		else if ( ( q & 1 ) == 1 )
			v &= ( u <= p && ( p & 1 ) != 0 ) ? 1 : 0 ;
		else if ( ( p & 1 ) == 1 )
			{
			if ( u <= p )
				v = 1 ;
			else
				{
				--q ;
				u -= p ;
				if ( p < u )
					v = 1 ;
				else
					v = ( computeSpacing ( q, d, d1 ) <= computeSpacing ( p, d, d2 ) ) ? 1 : 0 ;
				} // else
			} // else if
		else if ( p > u )
			{
			double [ ] [ ] vd = pts ;
			double vw = d ;
			int vp = p ;
			double vh = d2 ;
			final int vq = q ;
			final double vl = d1 ;
			final int vu = u ;

			final double [ ] [ ] pd = vd ;
			final double spacing = ( vh - vw ) / ( vp - 1 ) ;
			// qo row pairs are mirrored about the horizontal centre, and the rows marked in
			// filling carry one point less at the shorter step.
			final int qo = vp / 2 - 1 ;
			BitSet filling = new BitSet ( qo ) ;
			int fill = ( vu - 3 ) / 2 ;
			final double dq = ( qo + 0.5 ) / fill ;
			double up ;
			for ( up = 1.5, a = 0 ; a < fill ; ++a )
				{
				filling.set ( ( int ) up ) ;
				up += dq ;
				} // for

			final double dx_long = ( vl - vw ) / ( vq - 1 ) ;
			final double dx_short = ( vl - vw ) / vq ;
			double x, y ;
			final double lower_left_corner = vw * 0.5 ;

			// p is reused below as the per-row column counter.
			n = 0 ;
			for ( y = lower_left_corner, a = 0 ; a < qo ; ++a )
				{
				x = lower_left_corner ;
				if ( filling.get ( ( int ) a ) )
					p = 1 ;
				else
					p = 0 ;

				b = ( filling.get ( ( int ) a ) ) ? dx_short : dx_long ;
				up = vh - y ;

				for ( ; p < vq ; ++p )
					{
					pd [ n ] [ 0 ] = x ;
					pd [ n++ ] [ 1 ] = y ;
					pd [ n ] [ 0 ] = x ;
					pd [ n++ ] [ 1 ] = up ;
					x += b ;
					} // for

				y += spacing ;
				} // for

			// Remaining points are mirrored in both axes, followed by one centre point.
			up = vh - y ;
			fill = vq / 2 ;
			for ( x = lower_left_corner, a = 1 ; a < fill ; ++a )
				{
				pd [ n ] [ 0 ] = x ;
				pd [ n++ ] [ 1 ] = y ;
				pd [ n ] [ 0 ] = x ;
				pd [ n++ ] [ 1 ] = up ;
				pd [ n ] [ 0 ] = vl - x ;
				pd [ n++ ] [ 1 ] = y ;
				pd [ n ] [ 0 ] = vl - x ;
				pd [ n++ ] [ 1 ] = up ;
				x += dx_short ;
				} // for

			pd [ n ] [ 0 ] = vl * 0.5 ;
			pd [ n ] [ 1 ] = vh * 0.5 ;

			return ( pts ) ;
			} // else if
		else
			{
			// Drops one column, which absorbs p of the surplus.
			--q ;
			u -= p ;
			v = 0 ;
			} // else

		if ( 0 <= u )
			if ( v != 0 )
				fillPointsAlt ( buildSet ( u, p ), d, p, q, d1, d2, pts ) ;
			else
				fillPoints ( buildSet ( u, q ), d, p, q, d1, d2, pts ) ;

		return ( pts ) ;
		} // ( int, double, double )

	/**
	 * Marks which of p lines are one point short, spreading u marks symmetrically from offset 1.5,
	 * e.g. u=2, p=6 marks 1 and 4.
	 */
	private static BitSet buildSet ( int u, int p )
		{
		double rung, offset ;
		int i, k ;
		final BitSet b = new BitSet ( p ) ;

		if ( u <= 0 )
			{
			return ( b ) ;
			} // if

		if ( u == 1 )
			{
			b.set ( p / 2 ) ;
			return ( b ) ;
			} // if

		if ( u + 1 == p )
			{
			b.set ( 0, p ) ;
			b.clear ( u / 2 ) ;
			return ( b ) ;
			} // if

		if ( ( u & 1 ) == 1 )
			{
			offset = 1.5 ;
			rung = ( ( 0.5 * p ) - 1 ) / ( u / 2 ) ;
			b.set ( p / 2 ) ;
			} // if
		else
			{
			offset = 1.5 ;
			rung = ( ( p - 2.0 ) ) / ( u - 1 ) ;
			} // else

		for ( p = p - 1, i = 0 ; i < u / 2 ; ++i )
			{
			k = ( int ) offset ;
			b.set ( k ) ;
			b.set ( p - k ) ;
			offset = offset + rung ;
			} // for

		return ( b ) ;
		} // ( int, int )

	/**
	 * Gap between q-1 cells of size s across d, e.g. q=4, s=2, d=10 gives (10-6)/2=2.
	 */
	private static double computeSpacing ( int q, double s, double d )
		{
		--q ;
		return ( q == 1 ? 0.5 * ( d - s ) : ( d - q * s ) / ( q - 1 ) ) ;
		} // ( int, double, double )

	/**
	 * Writes q columns of p points; a marked column has p-1 points stretched over the same span,
	 * or one centred point when p is 2.
	 */
	private static void fillPoints ( BitSet b, double d, int p, int q, double l, double w, double [ ] [ ] pts )
		{
		int i, j, n ; 
		final double vl = ( l - d ) / ( q - 1 ), vh = ( w - d ) / ( p - 1 ) ;
		double vs, dy, x, y ;

		vs = 0.0 ;
		if ( 2 < p )
			vs = ( w - d ) / ( p - 2 ) ;

		for ( x = d * 0.5, n = 0, i = 0 ; i < q ; ++i )
			{
			y = d * 0.5 ;
			j = 0 ;
			if ( b.get ( i ) )
				{
				dy = vs ;
				if ( q == 2 || p == 2 )
					if ( p == 2 )
						y = 0.5 * w ;
				++j ;
				}	// if
			else
				dy = vh ;

			for ( ; j < p ; ++j )
				{
				pts [ n ] [ 0 ] = x ;
				pts [ n++ ] [ 1 ] = y ;
				y += dy ;
				}	// for
			x += vl ;
			}	// for
		} // ( BitSet, double, int, int, double, double, double[][] )

	/**
	 * Row-wise counterpart of fillPoints: a marked row has q-1 points, or one centred point when q
	 * is 2.
	 */
	private static void fillPointsAlt
			( BitSet b, double d, int p, int q, double l, double w, double [ ] [ ] pts )
		{
		int i, j, n ; 
		final double vl = ( l - d ) / ( q - 1 ), vh = ( w - d ) / ( p - 1 ) ;
		double vs, dx, x, y ;

		vs = 0.0 ;
		if ( 2 < q )
			vs = ( l - d ) / ( q - 2 ) ;

		for ( y = d * 0.5, n = 0, i = 0 ; i < p ; ++i )
			{
			x = d * 0.5 ;
			j = 0 ;
			if ( b.get ( i ) )
				{
				dx = vs ;
				if ( q == 2 )
					x = 0.5 * l ;
				++j ;
				} // if
			else
				dx = vl ;

			for ( ; j < q ; ++j )
				{
				pts [ n ] [ 0 ] = x ;
				pts [ n++ ] [ 1 ] = y ;
				x += dx ;
				}	// for
			y += vh ;
			}	// for
		} // ( BitSet, double, int, int, double, double, double[][] )

	/**
	 * Full grid whose first and last points sit d/2 inside the edges, e.g. d=2, p=2, q=3, l=10,
	 * w=4 gives x 1, 5, 9 and y 1, 3.
	 */
	private static void fillGrid ( double d, int p, int q, double l, double w, double [ ] [ ] pts )
		{
		int i, j, n ; 
		final double vl = ( l - d ) / ( q - 1 ), vh = ( w - d ) / ( p - 1 ) ;
		double x, y ;
		for ( y = 0.5 * d, n = 0, i = 0 ; i < p ; ++i )
			{
			for ( x = 0.5 * d, j = 0 ; j < q ; ++j )
				{
				pts [ n ] [ 0 ] = x ;
				pts [ n++ ] [ 1 ] = y ;
				x += vl ;
				}	// for
			y += vh ;
			}	// for
		} // ( double, int, int, double, double, double[][] )

	/**
	 * Orders by segments, then length, width, and finally clustered, with false first; pad is not
	 * compared.
	 */
	@Override
	public final int compareTo ( Object o )
		{
		QuadratureRule q = ( QuadratureRule ) o, p = this ;
		int m ;
		double z ;
		m = p.segments - q.segments ;
		
		if ( m == 0 )
			{
			m = ( z = p.length - q.length ) < 0 ? -1 : ( 0 < z ? 1 : 0 ) ;
			if ( m != 0 )
				return ( m ) ;
			m = ( z = p.width - q.width ) < 0 ? -1 : ( 0 < z ? 1 : 0 ) ;
			if ( m != 0 )
				return ( m ) ;
			if ( p.clustered == q.clustered )
				{
				m = 0 ;
				return ( m ) ;
				} // if
			m = p.clustered ? 1 : -1 ;
			} // if

		return ( m ) ;
		} // ( Object )

	} // class QuadratureRule
