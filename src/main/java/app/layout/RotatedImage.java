/*
 * Rotates a source image about its top-left corner into a new ARGB image sized to fit, then works
 * out a half-size placement box that puts a chosen anchor of the source on a target point. The
 * constructor does all the work, using the two static helpers to map corners through the rotation
 * matrix and to grow their bounding box.
 */
package app.layout;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public final class RotatedImage  {

	BufferedImage image = null;
	int wid,hgt;
	
	int x0,y0,x1,y1;
	
	public RotatedImage( double cx, int align, double [] pxy, double degrees, BufferedImage bimg ) {
		
		x0 = 0;
		y0 = 0;
		x1 = 0;
		y1 = 0;
		
		int iw = bimg.getWidth();
		int ih = bimg.getHeight();
		
		AffineTransform T0 = new AffineTransform();
		
		
		// AffineTransform.rotate takes radians.
		T0.rotate( Math.toRadians( degrees ) );
		
		double [] M = new double[6];
		T0.getMatrix( M );
		// Holds minX, minY, maxX, maxY. Starting at zero covers the (0,0) corner, which the
		// rotation leaves at the origin.
		double b[] = new double[4];
		
		double [] xy = transformPoint( iw, 0, M );
		expandBounds( xy, b );
		            
		xy = transformPoint( 0, ih, M );
		expandBounds( xy, b );
		            
		xy = transformPoint( iw, ih, M );
		expandBounds( xy, b );
		
		// At 90 degrees the corners map to (0,iw), (-ih,0) and (-ih,iw), so b is [-ih,0,0,iw], wid
		// = 2+ih and hgt = 2+iw.
		wid = 2 + ((int)(b[2] - b[0]));
		hgt = 2 + ((int)(b[3] - b[1]));
		
		image = new BufferedImage( wid, hgt, BufferedImage.TYPE_INT_ARGB );
		
		// Translating by 1 minus the minimum moves the rotated image into positive coordinates,
		// one pixel in from the edge.
		M[4] = 1.0 - b[0];
		M[5] = 1.0 - b[1];
		T0 = new AffineTransform( M );
		
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		            
		g2d.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
		            
		g2d.setTransform(T0);
		g2d.drawImage( bimg, 0, 0, null );
		g2d.dispose();
		
		// anchor point inside the unrotated image
		double shiftX = 0;
		double shiftY = 0;
		// Align 0, or any unlisted value, anchors the top-left corner. Values 1 to 7 pick
		// top-centre, top-right, middle-left, middle-right, bottom-left, bottom-centre and
		// bottom-right.
		switch( align) {
		case 1:
		    shiftX = 0.5*iw;
		    shiftY = 0;
		    break;
		case 2:
		    shiftX = iw;
		    shiftY = 0;
		    break;
		case 3:
		    shiftX = 0;
		    shiftY = 0.5 * ih;
		    break;
		case 4:
		    shiftX = iw;
		    shiftY = 0.5 * ih;
		    break;
		case 5:
		    shiftX = 0;
		    shiftY = ih;
		    break;
		case 6:
		    shiftX = 0.5*iw;
		    shiftY = ih;
		    break;
		case 7:
		    shiftX = iw;
		    shiftY = ih;
		    break;
		default:
		    break;
		}

		double [] XY = transformPoint(shiftX, shiftY, M);
		// The box is half the rotated size and is placed so that the anchor's rotated position XY,
		// also halved, sits on pxy. Adding .5 before the int cast rounds non-negative values.
		x0 = (int) (pxy[0] + .5 - .5*XY[0]);
		y0 = (int) (pxy[1] + .5 - .5*XY[1]);
		x1 = (int) (pxy[0] + .5 + .5*(wid - XY[0]) );
		y1 = (int) (pxy[1] + .5 + .5*(hgt - XY[1]) );
		
	}
		        
	private static void expandBounds( double [] xy, double [] b ) {
		
		
	    for( int j = 0; j < 2; j++ ) {
			            
	        if( xy[j] < b[j] ) {
	            b[j] = xy[j];
	        }
	        else if( b[j+2] < xy[j] ) {
	            b[j+2] = xy[j];
	        }
	        
	      }
	
	}
        
	private static double[] transformPoint( double x, double y, double [] M ) {
		
		double [] xy = new double[2];
		xy[0] = M[0]*x + M[2]*y + M[4];
	        xy[1] = M[1]*x + M[3]*y + M[5];
	        
	        return xy;
	}
	   
	

}
