/*
 * Draws two lists of ConicArc shapes and a red marker, scaled so their combined bounds fit the
 * panel. The constructor copies both lists into arrays and grows the bounds from each arc's
 * vertices; paint derives one uniform scale, draws the first list blue and the second light gray,
 * then places the marker with the same mapping.
 */
package render;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

import geom.Sizes;

/* This panel shows arc objects scaled to fit.
 * The bounds are set to include the extents of both sequences of arcs.
 * A marker is drawn at the given point.
 */
public final class ShapePanel extends JPanel
{
   private ConicArc[] 		firstShapes;
   private ConicArc[] 		secondShapes;
   
	/**
	 * Bounds start at opposite extremes so the first arc sets them; maxX and maxY start at
	 * -Double.MAX_VALUE.
	 */
	private double minX = Double.MAX_VALUE, maxX = -minX,
	   minY = minX, maxY = maxX;
	
	// point drawn as a marker
	private double pointX;
	private double pointY;
	
	public ShapePanel( double pointX, double pointY, ArrayList arcs1, ArrayList arcs2)
	{
	   setPreferredSize( Sizes.dimension( 1024, 768));
		
	   firstShapes = new ConicArc[ arcs1.size()];
	   arcs1.toArray( firstShapes);
		
		secondShapes = new ConicArc[ arcs2.size()];
		arcs2.toArray( secondShapes);
		
		this.pointX = pointX;
		this.pointY = pointY;
   
     extendBounds( arcs1);
     extendBounds( arcs2);
	}
	
	/**
	 * Reads each arc's vertex pairs as x range v[0] and y range v[1], each as low then high, and
	 * widens the four bounds.
	 */
	private void extendBounds( final ArrayList shapes)
	{
      for (Iterator iter = shapes.iterator(); iter.hasNext();)
      {
         final ConicArc arc = (ConicArc)iter.next();
         final double v[][] = arc.getVertices(); 
         minX = Math.min(minX, v[0][0]);
         maxX = Math.max(maxX, v[0][1]);
         
         minY = Math.min(minY, v[1][0]);
         maxY = Math.max(maxY, v[1][1]);
         
      }
		
	}
	
	private void drawShapes( final double scale, final ConicArc[] shapes, final Graphics2D g2)
	{
      for (int i = 0, n = shapes.length; i < n; i++)
      {
         final int k = (256 * i)/n;
         Color c = new Color( k, k, k);
         ConicArc arc = shapes[i];
         arc.drawArc( minX, maxY, scale, g2);
      }   
		
	}
	
	@Override
	public final void paint( Graphics g)
	{
		final Graphics2D g2 = (Graphics2D) g;
		
		final int dimX = this.getWidth();
		final int dimY = this.getHeight();
		
		g2.setColor( Color.WHITE);
		g2.fillRect( 0, 0, dimX, dimY);
		
		// The background is filled first; a panel with no area returns before any scaling.
		if ((dimX <= 0) || (dimY <= 0))
		   return;
		   
		// The smaller scale keeps the aspect ratio and fits both axes: a 1024x768 panel over a
		// 100x50 extent gives 10.24 and 15.36, so 10.24.
		final double scaleX = dimX/(maxX - minX);
		final double scaleY = dimY/(maxY - minY);
		final double scale = Math.min( scaleX, scaleY);
		
		g2.setColor( Color.BLUE);
		drawShapes( scale, firstShapes, g2);
		
		g2.setColor( Color.LIGHT_GRAY);
		drawShapes( scale, secondShapes, g2);
		
		g2.setColor( Color.RED);

      // x is measured from minX and y downward from maxY, so larger y sits higher; with scale 2 a
      // point at (minX+10, maxY-5) lands at (20, 10).
      final int v[] = new int[]{
         (int) Math.round( scale *(pointX - minX)), 
         (int) Math.round( scale *(maxY - pointY)),
       };
      // A 5x5 square centred on the marker pixel.
      g2.fillRect( v[0] - 2, v[1] - 2, 5, 5);
	}

}
