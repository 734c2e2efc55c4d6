/*
 * Moves a point along a direction vector across a layout graph, stopping at the box of the edge
 * between two vertices. The constructor turns two vertex offsets into positions in
 * ShapeMesh.outlineIndices and picks kind from the sign of the direction's y component. findEdge
 * looks up the matching Side in graph.sides. step finds the Edge joining the two indices in
 * graph.edges and advances position by the smallest projection of that edge's box corners onto
 * unit, or backs off along unit when no edge matches. step reads unit and position, which start at
 * zero and are not set in this class.
 */
package app.layout;

import java.awt.Color;
import java.util.Iterator;

//== CLASS ================================================================
final class  Agent
//=========================================================================
{
  final CubeTopology  graph;
  int                 fromIndex;
  int                 toIndex;
  double[]            direction;
  boolean             done          = false;
  String              label;
  int                 kind;
  double              distance;
  Side                target        = null;
  double[]            unit          = new double[ 2 ];
  private Color       tint          = null;
  double[]            position      = new double[ 2 ];


  //-----------------------------------------------------------------------
  private static int  mapIndex( int in )
  //-----------------------------------------------------------------------
  {
    // Returns the position of the first entry in ShapeMesh.outlineIndices equal to in, or in
    // itself when no entry matches; for ids {4, 7, 9}, 7 maps to 1 and 5 stays 5.
    int   index = in;
    int[] ids   = ShapeMesh.outlineIndices;

    for ( int i = 0; i < ids.length; i++ )
    {
      if ( in == ids[ i ] )
      {
        index   = i;
        // Setting i to the length ends the loop at the first match, so a later duplicate in the
        // table never overrides it.
        i   = ids.length;
      }
    }

    return index;
  }


  //-----------------------------------------------------------------------
  Agent( CubeTopology g, double[] dir, int fromOffset, int toOffset, String labelText )
  //-----------------------------------------------------------------------
  {
    graph     = g;
    fromIndex = mapIndex( fromOffset );
    toIndex   = mapIndex( toOffset );
    // The caller's array is stored, not copied, so later writes to it are seen here.
    direction = dir;
    label     = labelText;

    // Only a strictly negative y component gives kind 1; zero and positive give 6.
    if ( dir[ 1 ] < 0.0 )
    {
      kind  = 1;
    }
    else
    {
      kind  = 6;
    }
  }



  //-----------------------------------------------------------------------
  final void  findEdge( int fromIndex, int toIndex )
  //-----------------------------------------------------------------------
  {
    // The parameters shadow the fields of the same names. The loop stops at the first Side whose
    // start and end are the very vertex objects (compared by reference) at those indices of its
    // owner. A target already set skips the search, and no match leaves target null.
    Iterator<Side>  look = graph.sides.iterator();

    while ( (target == null) && look.hasNext() )
    {
      Side  side  = look.next();

      if ( (side.start == side.owner.vertices[ fromIndex ]) && (side.end == side.owner.vertices[ toIndex ]) )
      {
        target = side;
      }
    }
  }



  //-----------------------------------------------------------------------
  final void  step()
  //-----------------------------------------------------------------------
  {
    Iterator<Edge>  look = graph.edges.iterator();
    Edge            near = null;

    // Takes the first edge whose matches call returns non-null, always passing the smaller index
    // first, so the order of fromIndex and toIndex does not matter.
    while ( (near == null) && look.hasNext() )
    {
      if ( fromIndex < toIndex )
      {
        near = look.next().matches( fromIndex, toIndex );
      }
      else
      {
        near = look.next().matches( toIndex, fromIndex );
      }
    }

    if ( near != null )
    {
      int[] boxes     = null;
      int   sideIndex = near.side.orientation();

      // Stacked owners widen the box on sides other than orientation 1, and area picks which
      // cornersOf arguments grow. For example, in area 2 with gaps[sideIndex] 3 and gaps[1] 2,
      // box[0] drops by 5 and box[4] rises by 5.
      if ( near.owner.stacked && (sideIndex != 1) )
      {
        switch ( near.area )
        {
          case  0 :
          {
            int   wide  = Math.max( near.box[ 4 ], near.owner.gaps[ sideIndex ] );
            boxes = Edge.cornersOf( near.box[ 0 ], near.box[ 1 ] - near.owner.gap, wide, near.owner.gap + near.box[ 5 ] );
            break;
          }

          case  1 :
          {
            int  wide   = Math.max( near.box[ 4 ], near.owner.gaps[ sideIndex ] );
            boxes = Edge.cornersOf( near.box[ 0 ], near.box[ 1 ], wide, near.owner.gap + near.box[ 5 ] );
            break;
          }

          case  2 :
          {
            int  push   = near.owner.gaps[ sideIndex ] + near.owner.gaps[ 1 ];
            boxes = Edge.cornersOf( near.box[ 0 ] - push, near.box[ 1 ], near.box[ 4 ] + push, near.box[ 5 ] );
            break;
          }

          case  3 :
          {
            int   shove = near.owner.gaps[ sideIndex ] + near.owner.gaps[ 1 ];
            boxes = Edge.cornersOf( near.box[ 0 ], near.box[ 1 ], near.box[ 4 ] + shove, near.box[ 5 ] );
            break;
          }
        }
      }
      else
      {
        boxes = Edge.cornersOf( near.box[ 0 ], near.box[ 1 ], near.box[ 4 ], near.box[ 5 ] );
      }

      // far starts at a sentinel and takes the smallest dot product of unit with each corner minus
      // position. With unit (1, 0), position (0, 0) and corners at x 5 and 8, the point moves to
      // (5, 0); a negative minimum moves it backward.
      double  far  = Float.MAX_VALUE;

      for ( int i = 0; i < boxes.length; i += 2 )
      {
        far = Math.min( far, this.unit[ 0 ] * (boxes[ i ] - this.position[ 0 ])
                           + this.unit[ 1 ] * (boxes[ i+1 ] - this.position[ 1 ]));
      }

      if ( far < Float.MAX_VALUE )
      {
        position[ 0 ] += far * unit[ 0 ];
        position[ 1 ] += far * unit[ 1 ];
      }
    }
    else
    {
      // With no matching edge the point retreats ten units against unit.
      position[ 0 ] -= 10.0 * unit[ 0 ];
      position[ 1 ] -= 10.0 * unit[ 1 ];
    }
  }


}
