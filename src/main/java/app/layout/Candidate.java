/*
 * Pairs edges or connectors with a length used to rank them. Each constructor derives length in
 * its own way: an edge's minLength, the least distance from b to a's start, startCopy and end, an
 * edge-to-connector distance, or a connector-to-connector separation. compareTo orders longer
 * lengths first. propagate lets the held edges accumulate into the shared usage arrays and appends
 * the second edge to graph.edges when its side is still unused.
 */
package app.layout;

//== CLASS ================================================================
final class  Candidate
implements   Comparable
//=========================================================================
{
  private CubeTopology  graph;
  Edge from = null;
  Edge to   = null;
  double  length;


  //-----------------------------------------------------------------------
  Candidate( CubeTopology g, Edge a )
  //-----------------------------------------------------------------------
  {
    graph   = g;
    from    = a;
    length  = a.minLength;
  }


  Candidate( CubeTopology g, Edge a, Edge b )
  //-----------------------------------------------------------------------
  {
    graph   = g;
    from    = a;
    to      = b;
    
    // Length is the smallest of the three distances from b to a's endpoints and their copy.
    double  min = b.minDistance( a.start );
    
    min = Math.min( min, b.minDistance( a.startCopy ) );
    min = Math.min( min, b.minDistance( a.end ) );

    length = min;
  }


  //-----------------------------------------------------------------------
  Candidate( CubeTopology g, Edge a, Connector c )
  //-----------------------------------------------------------------------
  {
    graph   = g;
    from    = a;
    length  = a.minDistance( c );
  }


  //-----------------------------------------------------------------------
  Candidate( CubeTopology g, Connector a, Connector b )
  //-----------------------------------------------------------------------
  {
    // from and to stay null here, so propagate does nothing for this candidate; the
    // edge-and-connector form likewise leaves to null.
    graph   = g;
    length  = a.minSeparation( b );
  }


  //-----------------------------------------------------------------------
  final void  propagate( boolean[] used, int[] faceUse, double[] faceLen )
  //-----------------------------------------------------------------------
  {
    if ( from != null )
    {
      from.accumulate( used, faceUse, faceLen );

      if ( to != null )
      {
        to.accumulate( used, faceUse, faceLen );
      }

      // The second edge is appended only if its side count is still zero after accumulating and
      // its own index is not flagged in used; the side is then counted in faceUse.
      if ( (to != null) && (faceUse[ to.sideIndex ] == 0) && !used[ to.index ] )
      {
        faceUse[ to.sideIndex ]++;
        graph.edges.add( to );
      }
    }
  }



  // Comparable Methods
  //-----------------------------------------------------------------------
  public final int  compareTo( Object that )
  //-----------------------------------------------------------------------
  {
    // Returns the sign of that.length minus this length, so longer candidates sort first: this 5
    // against that 3 gives -1. Equal lengths and NaN give 0, and a non-Candidate argument fails
    // the cast.
    int     diff = 0;
    double  dist = ((Candidate)that).length - length;

    if ( dist < 0 )
    {
      diff--;
    }
    else if ( 0 < dist )
    {
      diff++;
    }

    return diff;
  }


}
