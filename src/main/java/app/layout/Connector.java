/*
 * Models a connector anchored at a point, with a unit normal from which start, tip and offset
 * displacements are scaled by the graph's settings. Constructors build it from a point alone, from
 * a vertex-to-tip direction, from a given normal, or by copying another connector onto a new
 * Point2 made from its half-edge's endpoints. That last form pushes the offset clear of the edge
 * by thickness or layer width. getPoints turns the displacements into screen pixel pairs through
 * writePoint, and expandBounds grows a min/max box with the offset point. minSeparation, through
 * clipLimit, gives the smallest per-axis ratio at which two connectors' offset gap reaches the
 * graph's margins.
 */
package app.layout;

//== CLASS ================================================================
final class  Connector
//=========================================================================
{
  final CubeTopology  graph;
  Side     halfEdge  = null;
  Point2   start;
  double   normalX   = 0.0,
           normalY   = 0.0,
           offsetX   = 0.0,
           offsetY   = 0.0;
  private double   startX,
                   startY,
                   tipX,
                   tipY;
  boolean  clipped   = false;
  private boolean  valid     = true;
  int      index;


  //-----------------------------------------------------------------------
  Connector( CubeTopology g, Point2 tip )
  //-----------------------------------------------------------------------
  {
    graph   = g;
    start   = tip;
  }


  //-----------------------------------------------------------------------
  Connector( CubeTopology g, Side a, Point2 vertex, Point2 tip )
  //-----------------------------------------------------------------------
  {
    double  length;
    graph       = g;
    halfEdge    = a;
    start       = tip;
    // The normal points from vertex to tip; for tip (3, 4) and vertex (0, 0) it becomes (0.6, 0.8)
    // after dividing by length 5.
    normalX     = tip.screenX - vertex.screenX;
    normalY     = tip.screenY - vertex.screenY;

    length      = normalX*normalX + normalY*normalY;
    // Coincident points give length zero, so valid is false and the normal and every displacement
    // stay zero, which also avoids dividing by zero.
    valid       = 0.0 < length;

    if ( valid )
    {
      length      = Math.sqrt( length );

      normalX    /= length;
      normalY    /= length;
      // The start displacement uses scaleX and the tip displacement uses scaleY along the same
      // normal; the offset begins equal to the start displacement.
      startX      = normalX * g.scaleX;
      startY      = normalY * g.scaleX;
      offsetX     = startX;
      offsetY     = startY;
      tipX        = normalX * g.scaleY;
      tipY        = normalY * g.scaleY;
    }
  }


  //-----------------------------------------------------------------------
  Connector( CubeTopology g, Side a, Point2 tip, double normX, double normY )
  //-----------------------------------------------------------------------
  {
    graph       = g;
    halfEdge    = a;
    start       = tip;
    // The given normal is used as it is, without normalizing or a validity check.
    normalX     = normX;
    normalY     = normY;
    startX      = normalX * g.scaleX;
    startY      = normalY * g.scaleX;
    offsetX     = startX;
    offsetY     = startY;
    tipX        = normalX * g.scaleY;
    tipY        = normalY * g.scaleY;
  }


  //-----------------------------------------------------------------------
  Connector( CubeTopology g, Connector other )
  //-----------------------------------------------------------------------
  {
    graph       = g;
    halfEdge    = other.halfEdge;

    Point2     tip0  = halfEdge.start,
               tip1  = halfEdge.end;


    // startX and startY are not set here and stay zero, so getPoints writes the anchor itself as
    // its second point.
    start       = new Point2( g, tip0, tip1 );
    normalX     = other.normalX;
    normalY     = other.normalY;
    tipY        = other.tipY;

    tipX        = other.tipX;

    double  width = g.layerWidth[ halfEdge.layer ];

    // A horizontal edge puts the offset a full thickness above or below, by the normal's y sign,
    // and pushes x outward from tipX by half the layer width.
    if ( tip0.screenY == tip1.screenY )
    {
      if ( normalY < 0.0 )
      {
        offsetY     = -g.thickness;
      }
      else
      {
        offsetY     = g.thickness;
      }

      offsetX     = tipX;

      if ( offsetX < 0.0 )
      {
        offsetX -= width * 0.5;
      }
      else
      {
        offsetX += width * 0.5;
      }

    }


    else if ( tip0.screenX == tip1.screenX )
    {
      // A vertical edge takes the full layer width sideways, by the normal's x sign, and places y
      // half a thickness beyond tipY.
      if ( normalX < 0.0 )
      {
        offsetX     = -width;
      }
      else
      {
        offsetX     = width;
      }

      offsetY     = tipY;

      if ( offsetY < 0.0 )
      {
        offsetY -= 0.5 * g.thickness;
      }
      else
      {
        offsetY += 0.5 * g.thickness;
      }
    }
    else
    {
      // Neither coordinate matches here, so the run is nonzero. clipped holds when slope times
      // (normalY minus slope times normalX) is positive; with slope 1 and normal (-0.6, 0.8) that
      // is 1.4, so it holds.
      double  slope = (tip1.screenY - tip0.screenY) / (tip1.screenX - tip0.screenX),
              drop;

      clipped = 0.0 < (slope * (normalY - slope*normalX));

      // Place the offset either along the normal or on the line through the tip with the edge slope
      if ( clipped )
      {
        // Each branch uses one of the lines y = slope*x - t/2 or y = slope*x + t/2, where t is
        // thickness. Clipped with negative slope and unclipped with non-negative slope use the
        // first line; the other two cases use the second.
        if ( slope < 0.0 )
        {
          // If the tip lies on or below y = slope*x - t/2, the offset is where the normal crosses
          // that line; otherwise it is the foot of the perpendicular from the tip onto it.
          if ( (tipY + 0.5 * g.thickness) <= (tipX * slope) )
          {
            drop    = (0.5 * g.thickness) / (slope * normalX - normalY);

            offsetX = drop * normalX;
            offsetY = drop * normalY;
          }
          else
          {
            drop     = (tipY + 0.5 * g.thickness - tipX * slope) / (1.0 + slope*slope);

            offsetX = tipX + drop * slope;
            offsetY = tipY - drop;
          }
        }
        else
        {
          // If the tip lies on or above y = slope*x + t/2, the offset is where the normal meets
          // that line; otherwise the tip is projected onto it. With slope 1, t 2, normal (-0.6,
          // 0.8) and tip (-3, 4), -3 <= 3, so drop is 1/1.4 and the offset is about (-0.43, 0.57).
          if ( (tipX * slope) <= (tipY - 0.5 * g.thickness) )
          {
            drop    = (0.5 * g.thickness) / (normalY - slope * normalX);

            offsetX = drop * normalX;
            offsetY = drop * normalY;
          }
          else
          {
            drop     = (tipY - 0.5 * g.thickness - tipX * slope) / (1.0 + slope*slope);

            offsetX = tipX + drop * slope;
            offsetY = tipY - drop;
          }
        }
      }
      else
      {

        // The same two tests as above apply, with the lines swapped between the slope signs.
        if ( slope < 0.0 )
        {
          if ( (tipX * slope) <= (tipY - 0.5 * g.thickness) )
          {
            drop    = (0.5 * g.thickness) / (normalY - slope * normalX);

            offsetX = drop * normalX;
            offsetY = drop * normalY;
          }
          else
          {
            drop     = (tipY - 0.5 * g.thickness - (tipX * slope)) / (1.0 + slope*slope);

            offsetX = tipX + drop * slope;
            offsetY = tipY - drop;
          }

          
        }
        else
        {
          if ( (tipY + 0.5 * g.thickness) <= (tipX * slope) )
          {
            drop    = (0.5 * g.thickness) / (slope * normalX - normalY);

            offsetX = drop * normalX;
            offsetY = drop * normalY;
          }
          else
          {
            drop     = (tipY + 0.5 * g.thickness - tipX * slope) / (1.0 + slope*slope);

            offsetX = tipX + drop * slope;
            offsetY = tipY - drop;
          }
        }
      }

      // Last, the offset moves another half thickness in y along the normal's sign, taking the
      // example's 0.57 to 1.57.
      if ( normalY < 0.0 )
      {
        offsetY -= 0.5 * g.thickness;
      }
      else
      {
        offsetY += 0.5 * g.thickness;
      }
    }
  }


  //-----------------------------------------------------------------------
  final void  writePoint( double px, double py, int i, int[] array )
  //-----------------------------------------------------------------------
  {
    // Converts a displacement from the anchor into rounded pixel coordinates and fills array[i]
    // and array[i+1]. y is subtracted from originY, so a larger model y lands higher on screen.
    array[ i++ ] = (int)Math.round( graph.originX + px + start.screenX + graph.padX );
    array[ i   ] = (int)Math.round( graph.originY - py - start.screenY - graph.padY );
  }



  //-----------------------------------------------------------------------
  final int[]  getPoints()
  //-----------------------------------------------------------------------
  {
    // Builds three x, y pairs, each relative to start: the normal scaled by pixelScale, the start
    // displacement and the tip displacement.
    int[]  list = new int[ 6 ];

    writePoint( normalX * graph.pixelScale, normalY * graph.pixelScale, 0, list );

    writePoint( startX, startY, 2, list );
    writePoint( tipX, tipY, 4, list );

    return list;
  }


  //-----------------------------------------------------------------------
  final void  expandBounds( double[] minmax )
  //-----------------------------------------------------------------------
  {
    // minmax holds min x, max x, min y and max y. Because of the else-if, a value that lowers a
    // minimum is not compared with the maximum, which holds up as long as min <= max on entry.
    double  x = offsetX + start.screenX;

    if ( x < minmax[ 0 ] )
    {
      minmax[ 0 ] = x;
    }
    else if ( minmax[ 1 ] < x )
    {
      minmax[ 1 ] = x;
    }

    double   y = offsetY + start.screenY;

    if ( y < minmax[ 2 ] )
    {
      minmax[ 2 ] = y;
    }
    else if ( minmax[ 3 ] < y )
    {
      minmax[ 3 ] = y;
    }
  }


  //-----------------------------------------------------------------------
  private static double  clipLimit( 
    double  range, 
    double  offset,
    double  max )
  //-----------------------------------------------------------------------
  {
    // Solves offset + range*t = max for positive range, or = -max for negative range. Range 4,
    // offset 1 and max 9 give 2; range -4 gives 2.5; zero range gives Double.MAX_VALUE, so that
    // axis never limits.
    double  limit = Double.MAX_VALUE;

    if ( range < 0.0 )
    {         
      limit = (-max - offset) / range;
    }
    else if ( 0.0 < range )
    {
      limit = (max - offset) / range;
    }

    return limit;
  }


  //-----------------------------------------------------------------------
  final double  minSeparation( Connector other )
  //-----------------------------------------------------------------------
  {
    // Anchor differences act as the range and offset differences as the offset, checked against
    // marginX and marginY; the smaller axis limit wins.
    double  m = clipLimit( start.screenX - other.start.screenX, offsetX - other.offsetX, graph.marginX );

    m = Math.min( m, clipLimit( start.screenY - other.start.screenY, offsetY - other.offsetY, graph.marginY ) );

    return m;
  }


}
