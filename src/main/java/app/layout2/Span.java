/*
 * Pairs a start and end coordinate for one interval; the constructor keeps only the two bounds,
 * not the Vertex it is given.
 */
package app.layout2;

final class Span implements Comparable
{
	double start ;
	double end ;

	Span ( Vertex anOwner, double s, double e )
		{
		this.start = s ;
		this.end = e ;
		} // ( Vertex, double, double )

	@Override
	public final int compareTo ( Object o )
		{
		Span p = ( Span ) o, q = this ;
		double n ;

		if ( ( n = q.start - p.start ) == 0.0 )
			{
			double s = q.end ;
			double t = p.end ;
			} // if

		return ( 0 ) ;
		} // ( Object )
	} // class Span
