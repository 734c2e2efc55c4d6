/*
 * Computes a load distribution over polygon cells tied to a target point (xc, yc). The constructor
 * first finds the cells' area-weighted centroid; if that already sits at the point, a uniform
 * pressure of one over the total area is used. Otherwise the cells' edges are gathered into arcs.
 * When isSupported holds, refine alternates between solving three coefficients from the arcs'
 * moments and clipping the arcs against the line they define, until updateWeights stops it.
 * Results are read through getCoefficients and the public centroid array.
 */
package pressure;

import app.lanbelor.PanelModel;
import app.numeric.EquationSystem;
import render.ConicArc;
import render.PolygonCell;
import render.ShapePanel;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public final class PressureSolver
{
	private double [] coefficients = null;
	public double [] centroid = new double[3];
	private static int depth = 0;

	public PressureSolver( double xCenter, double yCenter,
	                       double xc, double yc, ArrayList containedPolys )
	{
		depth++;
		double totalArea = 0;
		double xCg = 0;
		double yCg = 0;

		Iterator pit = containedPolys.iterator();
		while( pit.hasNext() ) {
			PolygonCell poly = (PolygonCell)pit.next();
			double a = poly.getArea();
			totalArea += a;
			xCg += a * poly.getCenterX();
			yCg += a * poly.getCenterY();
		}
		// With an empty list totalArea is 0 and both sums become NaN, so the check below fails and
		// the edge-collecting branch runs.
		xCg /= totalArea;
		yCg /= totalArea;
		if( Math.abs(xCg - xc) < 1.e-4 &&
		    Math.abs(yCg - yc) < 1.e-4 ) {
			double pressure = 1.0/totalArea;
			pit = containedPolys.iterator();
			while( pit.hasNext() ) {
				PolygonCell poly = (PolygonCell)pit.next();
				poly.initialize(pressure);
				poly.setSampleWeight(pressure);
			}
			// Here coefficients is {0, 0, pressure} and centroid holds pressure, xc, yc. In the
			// unsupported branch coefficients stays null, so getCoefficients returns null.
			coefficients = new double[3];
			coefficients[2] = pressure;
			centroid[0] = pressure;
			centroid[1] = xc;
			centroid[2] = yc;
			return;
		}

		ArrayList boundingContour = new ArrayList();
		pit = containedPolys.iterator();
		while( pit.hasNext() ) {
			PolygonCell poly = (PolygonCell)pit.next();
			poly.collectEdges( xCenter, yCenter, xc, yc, boundingContour );
		}

		double pressure = 1.0/totalArea;
		pit = containedPolys.iterator();
		if( isSupported( xc, yc, boundingContour ) ) {
			refine( xc, yc, boundingContour );
			while( pit.hasNext() ) {
				PolygonCell poly = (PolygonCell)pit.next();
				poly.finish(pressure);
			}
		}
		else {
			while( pit.hasNext() ) {
				PolygonCell poly = (PolygonCell)pit.next();
				poly.initialize(pressure);
			}
		}
	}

	private void refine( double xCg, double yCg, ArrayList clippedRegion )
	{
		double [] newCf = solveCoefficients( xCg, yCg, clippedRegion );
		coefficients = newCf;
		ArrayList cornerings = clippedRegion;
		double [] first = null;
		int countLoops = 0;
		// first is null on the opening pass, so the centroid is always computed at least once
		// before convergence is tested.
		while( updateWeights( first, coefficients, cornerings ) ) {
			countLoops++;
			first = coefficients;

			// After 32 passes only the edges of the previous pass are split further.
			Iterator arcIt;
			if( countLoops < 32 ) {
				arcIt = clippedRegion.iterator();
			}
			else {
				arcIt = cornerings.iterator();
			}
			cornerings = new ArrayList();
			double aCoefficient = coefficients[0];
			double bCoefficient = coefficients[1];
			// The coefficients describe the line a*x + b*y + c = 0. With a near 0 it is horizontal
			// at y = -c/b, and with b near 0 it is vertical at x = -c/a; the side holding (xCg,
			// yCg) picks which split method runs.
			if( Math.abs(aCoefficient) < 1.e-4 ) {
				double lineY = -coefficients[2]/bCoefficient;
				if( yCg < lineY ) {
					while( arcIt.hasNext() ) {
						ConicArc arc = (ConicArc)arcIt.next();
						arc.splitAtMaxY(lineY,cornerings);
					}
				}
				else {
					while( arcIt.hasNext() ) {
						ConicArc arc = (ConicArc)arcIt.next();
						arc.splitAtMinY(lineY,cornerings);
					}
				}
			}
			else if( Math.abs(bCoefficient) < 1.e-4 ) {
				double lineX = -coefficients[2]/aCoefficient;
				if( xCg < lineX ) {
					while( arcIt.hasNext() ) {
						ConicArc arc = (ConicArc)arcIt.next();
						arc.splitAtLeftX(lineX,cornerings);
					}
				}
				else {
					while( arcIt.hasNext() ) {
						ConicArc arc = (ConicArc)arcIt.next();
						arc.splitAtRightX(lineX,cornerings);
					}
				}
			}
			else {
				ConicArc.solveCoefficients( coefficients );
				// a and b were read before ConicArc.solveCoefficients received the array, while
				// coefficients[2] is read after it.
				if( aCoefficient*(coefficients[2] + aCoefficient*xCg + bCoefficient*yCg) < 0. )
				{
					while( arcIt.hasNext() ) {
						ConicArc arc = (ConicArc)arcIt.next();
						arc.collectLeftEdges(cornerings);
					}
				}
				else {
					while( arcIt.hasNext() ) {
						ConicArc arc = (ConicArc)arcIt.next();
						arc.collectRightEdges(cornerings);
					}
				}
				if( depth == -1 ) {
					JOptionPane.showMessageDialog( null,
						new ShapePanel
						(
							xCg, yCg,
							clippedRegion,
							cornerings
						)
					);
				}
			}

			// When clipping leaves no arcs, this prints the coefficients, the point and the
			// region, then reruns updateWeights on the full region.
			if( cornerings.size() == 0 ) {
				for( int i = 0; i < coefficients.length; ++i ) System.out.print(" "+coefficients[i]);
				System.out.println(" at ("+xCg+", "+yCg+")");
				Iterator it = clippedRegion.iterator();
				while( it.hasNext() ) System.out.println(it.next());
				updateWeights( null, coefficients, clippedRegion );
				System.out.println("on loop "+countLoops);
			}

			newCf = solveCoefficients( xCg, yCg, cornerings );
			if( newCf == null ) break;
			coefficients = newCf;
		}

		// Each arc of the final clip receives the centroid array and the coefficients; a negative
		// returned value is only printed.
		Iterator arcIt = cornerings.iterator();
		while( arcIt.hasNext() ) {
			ConicArc arc = (ConicArc)arcIt.next();
			double a = arc.updateMaximum(centroid,coefficients);
			if( a < 0 ) System.out.println(arc+"\n  has area "+a);
		}
		
	}

	/**
	* Returns true when an arc of the contour yields no interval at (xc, yc).
	*/
	private static boolean isSupported( double xc, double yc, ArrayList boundingContour )
	{
		double [] interval = new double[0];
		Iterator it = boundingContour.iterator();
		// Each arc receives the interval the previous arc returned, starting from an empty array.
		// The walk stops at the first null, and an empty contour gives false.
		while( interval != null && it.hasNext() ) {
			ConicArc arc = (ConicArc)it.next();
			interval = arc.intervalAt( xc, yc, interval );
		}
		if( interval == null ) return true;
		return false;
	}

	public final double [] getCoefficients() { return coefficients; }

	/**
	* When the coefficients changed, recomputes the centroid from the arcs
	* and returns true while another refinement pass is needed.
	*/
	private boolean updateWeights( double [] first, double [] coefficients, ArrayList cornerings )
	{
		boolean refineAgain = false;
		// Any entry differing by more than 1e-10 clears first, which forces a recompute; unchanged
		// coefficients return false and end refinement.
		for( int i = 0; first != null && i < coefficients.length; ++i ) {
			if( 1.e-10 < Math.abs(first[i] - coefficients[i]) ) first = null;
		}
		if( first == null ) {
			Iterator arcIt = cornerings.iterator();
			double minValue = Double.MAX_VALUE;
			centroid = new double[3];
			while( arcIt.hasNext() ) {
				ConicArc arc = (ConicArc)arcIt.next();
				// Reversed arcs add nothing to the centroid or to the minimum.
				if( arc.reversed ) continue;
				arc.containsPoint(coefficients);
				minValue = Math.min( minValue, arc.getMinimum() );
				arc.getMaxValue();
				arc.updateIfLarger( centroid );
			}
			// Another pass is wanted only while fewer than 1024 arcs remain and the smallest arc
			// minimum lies between -2e5 and -1e-3. For example, a minimum of -0.5 qualifies, but
			// -1e-4 does not.
			refineAgain = (
				cornerings.size() < 1024 &&
				minValue < -1.e-3 &&
				-2.e5 < minValue
			);
		}
		return refineAgain;
	}

	private static double [] solveCoefficients( double xCg, double yCg, ArrayList cornerings )
	{
		double [][] moments = new double[3][3];
		double [] g = { 1., xCg, yCg };
		{
			Iterator it = cornerings.iterator();
			while( it.hasNext() ) {
				ConicArc arc = (ConicArc)it.next();
				arc.addMoment( moments[0] );
				arc.addInertiaX( moments[1] );
				arc.addInertiaY( moments[2] );
			}
		}
		final EquationSystem system = new EquationSystem( g.length );
		// Row 0 pairs the accumulated moments with 1, and rows 1 and 2 with the point's x and y,
		// giving three equations in the three coefficients.
		system.addEquation( moments[0], g[0] );
		system.addEquation( moments[1], g[1] );
		system.addEquation( moments[2], g[2] );
		system.saveSystem();

		double [] solution = system.solve();
		// A null solution is logged with every arc and its area, then returned to the caller.
		if( solution == null ) {
			System.out.println("failed");
			Iterator it = cornerings.iterator();
			while( it.hasNext() ) {
				ConicArc arc = (ConicArc)it.next();
				System.out.println(arc);
				arc.printArea();
			}
		}
		return solution;
	}

	public static void showHelp( PanelModel panel )
	{
		// The panel's name text, in lower case, is placed into the message shown in a modal
		// dialog.
		String typeName = panel.getNameText().toLowerCase();
		String dialog = "Best Load computes its pressure map by a method"+"\n";
		dialog += "that minimizes compression energy, supports the load,"+"\n";
		dialog += "and avoids rotational forces on the "+typeName+"."+"\n";
		dialog += "\n";
		dialog += "A dark gray area over a quanenor indicates that the support"+"\n";
		dialog += "for a "+typeName+" is too one-sided to block rotational forces"+"\n";
		dialog += "and that no pressure map could be computed.";
		JOptionPane.showMessageDialog( null, dialog);
	}
}
