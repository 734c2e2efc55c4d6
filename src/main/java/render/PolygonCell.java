/*
 * Models one axis-aligned cell of a layer, used both for a weighted-centroid cycle and for drawing
 * its filled shape. In the centroid cycle, initialize sets weight and centroid from the area and
 * center, and collectEdges emits the cell's boundary pieces and zeroes the sums. accumulate then
 * adds sample weights and moments, finish turns the sums into an average and reinitializes, and
 * contribute folds the weighted centroid into a caller's total. For drawing, setRectangle,
 * setCurve or setCurves supply the outlines. draw renders them as a slab, and splitCurves sorts
 * them into outer and inner sets for drawOuter, drawInner and drawInnerOffset.
 */
package render;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;

public final class PolygonCell
{
   /**
    * Read only by linearRange and circularRange, which use it to fill the range array before
    * widening it.
    */
   private app.layout2.Vertex evaluator = null ;

   public app.layout2.Vertex vertex = null ;
   /** Colour of the outer edges drawn around the cells of a layer. */
   public static final double[] edgeColor = { 0.0, 0.0, 0.0 } ;

   public double minX, maxX, minY, maxY ;
         // The bounding box of the cell.

   private double area ;
         // Area of the cell.

   private double totalWeight = 0 ;
         // Total sample weight, used to normalize the centroid.

   public double weight = 1 ;
         // Accumulated weight of the cell.

   public int index = 0 ;

   private double scale = 1 ;
         // Weight at the center times the area, set by initialize().

   public double sample[] = new double[3];
         // Desired density, followed by the position of the center.

   private double[] center ;
         // Center of the cell as [x, y].

   private double[] centroid ;
         // Weighted sum, and after finish() the average, of the
         // accumulated sample positions.

   private double density = 0 ;
         // Last result of computeDensity().

   private static double[] downDirection = { 1, 0, 0 };
   /**
    * Passed together with downDirection to computeColors in splitCurves, and passed to drawLit in
    * drawInnerOffset.
    */
   public static final double[]
                          upDirection = { 0, 1, 1 };

   /**
    * Set by setRectangle, setCurve or setCurves; draw and splitCurves read it, so one of those
    * setters has to run first.
    */
   private Triangulator curves[];
   /**
    * Filled by splitCurves; drawInner and drawInnerOffset read it, so splitCurves has to run
    * before them.
    */
   private Triangulator innerCurves[] ;
   /**
    * Filled by splitCurves with whole outlines plus the first group of each split outline;
    * drawOuter reads it.
    */
   private Triangulator outerCurves[] ;

   public PolygonCell( double minP1, double minP2
                     , double maxP1, double maxP2
                     , int i
                     , app.layout2.Vertex s )
   {
      // centroid stays null after this constructor, so accumulate and contribute need initialize
      // or collectEdges to run first.
      index = i ;
      minX = minP1 ;
      maxX = maxP1 ;
      minY = minP2 ;
      maxY = maxP2 ;
      evaluator = s ;
      // The center is the midpoint of the bounds; for example, x from 2 to 6 gives 4.
      center = new double[2];
      center[0] = 0.5 * ( minX + maxX );
      center[1] = 0.5 * ( minY + maxY );
      area = ( maxX - minX ) * ( minY - maxY );
   }

   public PolygonCell( app.layout2.Vertex s, CircleRegion circle )
   {
      // The bounds, area and center are taken from the circle region rather than derived from
      // corner values.
      evaluator = s ;

      minX = circle.minX ; maxX = circle.maxX ;
      minY = circle.maxY ; maxY = circle.minY ;
      area = circle.getWeight();
      center = circle.getCentroid();
   }

/**
 *    Return bounding box information for this cell.
 */
   @Override
   public final String
      toString()
   {
      String                     message
         = "" + totalWeight
         + " (" + minX + ", " + maxY + ")"
         + " X (" + maxX + ", " + minY + ")" ;

      // The centroid part is added only after initialize or collectEdges has set it.
      if ( centroid != null )
         message
            += "center = (" + centroid[0]
             + ", " + centroid[1] + ") " + weight ;

      return message ;
   }

   public final void
      setGeometry( double ar, double[] cen )
   {
      // scale and weight keep the values derived from the old area until initialize runs again.
      area = ar ;
      center = cen ;
   }

   public final double
      getArea()
   { return area ; }

/**
 *    Collect the edge pieces that outline this cell, then reset
 *    the accumulated weight and centroid.
 */
   public final void
      collectEdges
         ( double crustR1
         , double crustR2
         , double xCenter
         , double yCenter
         , ArrayList edges )
   {
      ArrayList         arcs = new ArrayList();

      // A zero outer radius means no arcs are built: the whole cell becomes one Piece made from
      // its bounds.
      if ( crustR2 == 0 )
         edges.add
            ( new Piece
                  ( maxY
                  , minX
                  , maxX
                  , minY
                  , minX
                  , maxX
                  , this ));

      else
      {
         // Both halves of the outer circle of radius crustR2 are clipped to the cell and added
         // with reversed false.
         arcs.add( new LeftArc( xCenter, yCenter, crustR2, this ));
         arcs.add( new RightArc( xCenter, yCenter, crustR2, this ));
         propagateEdges( false, arcs, edges );
         // A positive inner radius adds a second pair of arcs spanning y from yCenter - crustR1 to
         // yCenter + crustR1, added with reversed true; a zero or negative crustR1 adds none.
         if ( 0.0 < crustR1 )
         {
            arcs.clear();
            arcs.add
               ( new LeftArc
                  ( xCenter
                  , yCenter
                  , crustR1
                  , yCenter - crustR1
                  , xCenter
                  , yCenter + crustR1
                  , xCenter
                  , this ));

            arcs.add
               ( new RightArc
                  ( xCenter
                  , yCenter
                  , crustR1
                  , yCenter - crustR1
                  , xCenter
                  , yCenter + crustR1
                  , xCenter
                  , this ));

            propagateEdges( true, arcs, edges );
         }
      }

      // Zeroing the sums and giving centroid a fresh array prepares the cell for accumulate, and
      // ends the sharing with center that initialize sets up.
      weight = 0 ;
      totalWeight = 0 ;
      centroid = new double[2];
   }

   public final double
      contribute( double wt, double[] relaxCentroid )
   {
      // The contribution is the caller's factor times this cell's weight, so 0.5 times 4 gives 2;
      // both centroid coordinates are added scaled by it.
      double               contribution = wt * weight ;

      relaxCentroid[0] += contribution * centroid[0];
      relaxCentroid[1] += contribution * centroid[1];
      return contribution ;
   }

   public final void
      accumulate( double wt
                , double sampleWt
                , double sampleMomentX
                , double sampleMomentY )
   {
      // centroid receives moments, not positions; finish divides them by totalWeight to get the
      // average.
      weight += wt ;
      totalWeight += sampleWt ;
      centroid[0] += sampleMomentX ;
      centroid[1] += sampleMomentY ;
   }

   public final void
      setSampleWeight( double desiredDensity )
   {
         // weightOf multiplies by sample[0], so it returns 0 until this has run.
         sample[0] = desiredDensity ;
         sample[1] = center[0];
         sample[2] = center[1];
   }

/**
 *    Scale the given weight by the sampled density.
 */
   public final double
      weightOf( double userWeight )
   { return userWeight * sample[0]; }

/**
 *    Divide the accumulated centroid by the total sample weight,
 *    then reinitialize the cell.
 */
   public final void
      finish( double weightAtCenter )
   {
      double[]             average = null ;

      // Division happens only with a positive total weight: moments (8, 12) over weight 4 give (2,
      // 3). Otherwise initialize makes the centroid fall back to the center.
      if ( 0 < totalWeight )
      {
         centroid[0] /= totalWeight ;
         centroid[1] /= totalWeight ;
         average = centroid ;
      }

      // initialize overwrites centroid with center, so the averaged array is kept in average and
      // put back afterwards.
      initialize( weightAtCenter );
      if ( average != null )
         centroid = average ;
   }

   public final double
      getCenterX()
   { return center[0]; }

   public final double
      getCenterY()
   { return center[1]; }

   public final double
      getCentroidX()
   { return centroid[0]; }

   public final double
      getCentroidY()
   { return centroid[1]; }

   public final double
      computeDensity( double userWeight )
   {
      density = 0 ;
      // A zero or negative area gives 0 instead of a division. With area 3 and weightAtCenter 2,
      // initialize sets scale to 6, so userWeight 2 gives 2 * 6 / 3 = 4.
      if ( 0 < area )
         density = userWeight * scale / area ;

      return density ;
   }

   public final void
      initialize( double weightAtCenter )
   {
      // totalWeight starts at the area, and centroid refers to the same array as center, so a cell
      // with no samples averages to its own center.
      totalWeight = area ;
      centroid = center ;
      // scale and weight both become weightAtCenter times the area; for example, 2 times 3 gives
      // 6.
      scale = weightAtCenter * totalWeight ;
      weight = scale ;
   }

   public final double[]
      linearRange
         ( double crustPiece
         , double min
         , double max )
   {
      double[]       range = null ;

      // Only a center strictly inside (min, max) gives a range; a center on either bound, or
      // outside it, returns null.
      if ( min < center[0] && center[0] < max )
      {
         range = new double[2];
         evaluator.toYX( range );
         // The first value filled in becomes the midpoint, and the result spans crustPiece on each
         // side of it, so 10 with crustPiece 2 gives [8, 12].
         range[1] = range[0];
         range[0] -= crustPiece;
         range[1] += crustPiece;
      }

      return range ;
   }

   public final double[]
      circularRange
         ( double crustPiece
         , double min
         , double max )
   {
      double[]            range = null ;
      double              piece, offset ;

      if ( min < center[0] && center[0] < max )
      {
         range = new double[2];
         evaluator.toYX( range );
         // The second value filled in is kept as offset to measure how far outside (min, max) it
         // lies, and the first value becomes the midpoint.
         offset = range[1];
         range[1] = range[0];

         // Outside the interval the half-width shrinks like a chord: crustPiece 5 at distance 3
         // gives sqrt(25 - 9) = 4. A distance larger than crustPiece takes the square root of a
         // negative number, which gives NaN.
         if ( offset < min )
         {
            piece = min - offset ;
            piece = Math.sqrt
                        ( crustPiece * crustPiece
                        - piece * piece );
         }

         else if ( max < offset )
         {
            piece = offset - max ;
            piece = Math.sqrt
                        ( crustPiece * crustPiece
                        - piece * piece );
         }

         else
            piece = crustPiece ;

         range[0] -= piece ;
         range[1] += piece ;
      }

      return range ;
   }

   public final void
      setRectangle
         ( double x0
         , double x1
         , double y0
         , double y1 )
   {
      // Corners are stored as x, y pairs in the order (x0,y0), (x1,y0), (x1,y1), (x0,y1).
      double[]       xylist = new double[2 * 4];

      xylist[0] = x0 ; xylist[1] = y0 ;
      xylist[2] = x1 ; xylist[3] = y0 ;
      xylist[4] = x1 ; xylist[5] = y1 ;
      xylist[6] = x0 ; xylist[7] = y1 ;

      setCurve( new Triangulator( xylist ));
   }

   public final void
      setCurve( Triangulator oneCurve )
   {
      oneCurve.getVertices();

      // Any earlier outlines are replaced by this single one.
      curves = new Triangulator[1];
      curves[ 0] = oneCurve ;
   }

   public final void
      setCurves( ArrayList moreCurves )
   {
      // The list must hold only Triangulator objects, since toArray into a Triangulator array
      // rejects any other type.
      curves = new Triangulator[moreCurves.size()];
      moreCurves.toArray( curves );
   }

   public final void
      draw
         ( float z0
         , float z1
         , GL2 gl )
   {
      int                      i ;

      // Bottom faces at z0 get a normal along -z and top faces at z1 a normal along +z; the walls
      // join the two heights.
      gl.glNormal3f( 0, 0, -1 );
      for ( i = 0; i < curves.length; i++ )
         curves[i].drawTriangles( z0, gl );

      gl.glNormal3f( 0, 0, 1 );
      for ( i = 0; i < curves.length; i++ )
         curves[i].drawTriangles( z1, gl );

      for ( i = 0; i < curves.length; i++ )
         curves[i].drawWalls( z0, z1, gl );
   }

   public final void
      splitCurves
         ( double minX
         , double maxY
         , double[] aboveLine
         , double radius )
   {
      ArrayList         innerList = new ArrayList();
      ArrayList         outerList = new ArrayList();
      Triangulator      curve ;
      Triangulator[]    split ;
      Triangulator[][]  wholeSplit ;
      boolean           mixed ;
      BitSet            color ;
      int               k ;

      // The minX and maxY parameters hide the fields of the same name, so the bounds used here are
      // the caller's.
      for ( k = 0; k < curves.length; k++ )
      {
         curve = curves[k];
         color = new BitSet();
         mixed = curve.computeColors
                     ( upDirection
                     , downDirection
                     , minX
                     , maxY
                     , aboveLine
                     , 0.01
                     , color );

         // Fully marked outlines go whole into the outer set. Mixed ones are split, with the first
         // group going outer and the second recoloured and going inner. Unmixed outlines that are
         // not fully marked go into the inner set.
         if ( curve.allMarked( color ))
            outerList.add( curve );
         else
            if ( mixed )
            {
               wholeSplit = curve.split( aboveLine, color );
               split = wholeSplit[0];
               for ( int i = 0; i < split.length; i++ )
                     outerList.add( split[i] );

               split = wholeSplit[1];
               for ( int i = 0; i < split.length; i++ )
               {
                  split[i].computeColors
                     ( upDirection
                     , downDirection
                     , minX
                     , maxY
                     , aboveLine
                     , 0.01
                     , color );
                  innerList.add( split[i] );
               }
            }

            else
               innerList.add( curve );
      }

      // Both arrays are rebuilt on every call, so earlier results are replaced.
      outerCurves = new Triangulator[ outerList.size() ];
      innerCurves = new Triangulator[ innerList.size() ];

      outerList.toArray( outerCurves );
      innerList.toArray( innerCurves );
   }

   public final void
      drawInner( GL2 gl )
   {
      int                      k ;

      for ( k = 0; k < innerCurves.length; k++ )
           innerCurves[k].drawColoredTriangles( gl );
   }

   public final void
      drawInnerOffset
         ( float alpha
         , GL2 gl )
   {
      int                      k ;

      for ( k = 0; k < innerCurves.length; k++ )
           innerCurves[k].drawLit
            ( alpha
            , upDirection
            , gl );
   }

   public final void
      drawOuter
         ( float offset
         , GL2 gl )
   {
      int                      k ;

      for ( k = 0; k < outerCurves.length; k++ )
           outerCurves[k].drawTriangles( offset, gl );
   }

/**
 *    Split the given arcs at the cell's bounds, mark each piece
 *    with the crust flag and add it to the closed curve.
 */
   private void
      propagateEdges
         ( boolean linearCrust
         , ArrayList edgeList
         , ArrayList closedCurve )
   {
      ArrayList            afterRight = new ArrayList();
      Iterator             toOuter ;

      // Four clipping passes run in order, each feeding its pieces to the next: at minX, then
      // maxX, then maxY, then minY.
      for
         ( Iterator  complete = edgeList.iterator()
          ; complete.hasNext()
          ; )
         ((ConicArc) complete.next())
            .splitAtRightX( minX, afterRight );

      edgeList = afterRight ;
      afterRight = new ArrayList();

      for
         ( Iterator  complete = edgeList.iterator()
          ; complete.hasNext()
          ; )
         ((ConicArc) complete.next())
            .splitAtLeftX( maxX, afterRight );

      edgeList = afterRight ;
      afterRight = new ArrayList();

      for
         ( Iterator  complete = edgeList.iterator()
          ; complete.hasNext()
          ; )
         ((ConicArc) complete.next())
            .splitAtMinY( maxY, afterRight );
      edgeList = afterRight ;
      afterRight = new ArrayList();

      for
         ( Iterator  complete = edgeList.iterator()
          ; complete.hasNext()
          ; )
         ((ConicArc) complete.next())
            .splitAtMaxY( minY, afterRight );

      // Only the pieces from the last pass are kept; each one is flagged reversed when linearCrust
      // is true, which is how collectEdges marks the inner circle.
      for
         ( toOuter = afterRight.iterator()
          ; toOuter.hasNext()
          ; )
      {
         ConicArc          arc = (ConicArc) toOuter.next();
         arc.reversed = linearCrust ;
         closedCurve.add( arc );
      }
   }
}
