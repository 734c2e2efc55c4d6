/*
 * Combines two page layouts into one arrangement, along x when horizontal and along y otherwise:
 * the first layout is placed on both sides and the second between them. The cell count is fixed at
 * twice the first's plus the second's. ensurePoints lazily builds the combined cells, and
 * computeSpread gives the boxes of the parts. updateCandidates scores other samplers' layouts
 * against these to fill a sorted candidate list. The candidate index is stored unchecked and
 * clamped when currentCandidate reads it.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;

public final class SegmentBuilder  implements Layout {

	 private PageLayout second = null;
	 private PageLayout first = null;
	 private boolean horizontal = false;
	 private int count;
	 private Vertex[] points = null;
	 private int index = 0;
	 /**
	  * Sorted result of the last updateCandidates call; null until that first runs.
	  */
	 private CoverCandidate [] segments = null;

	 public SegmentBuilder( boolean horizontal, PageLayout layout1, PageLayout layout2 ) {
		 this.horizontal = horizontal;
		 first = layout1;
		 second = layout2;

		 count = 2*first.cellCount();
		 count += second.cellCount();


	 }
	 @Override
	 public final void setOptions( JCheckBox b1, JCheckBox b2 ) {

	 }
	 @Override
	 public final double[] computeExtents( PanelModel bookSpecs ) {

	        // flag is true when base equals volume and corner equals length. It lets computeSpread
	        // merge the parts into one box and skip the cross-axis balancing.
	        boolean flag = bookSpecs.getBase() == bookSpecs.getVolume() && bookSpecs.getCorner() == bookSpecs.getLength();
	        double offsetW = bookSpecs.getBase();
	        double offsetH = bookSpecs.getCorner();

	        return computeSpread( flag, offsetW, offsetH );



	 }
	 /**
	  * Returns a single [x0,y0,x1,y1] box, or 12 values holding three such boxes: first, second,
	  * first. The layouts lie side by side in x when horizontal, otherwise stacked in y.
	  */
	 private double[] computeSpread( boolean flag, double offsetW, double offsetH ) {

	        double [] rect = null;

	        double [] bookBlockRect = first.computeHalfExtentsAt( true,  offsetW, offsetH );
	            double [] coverBlockRect = second.computeHalfExtentsAt( true,  offsetW, offsetH);




	        if( horizontal ) {


	            double rw1 = 2*(bookBlockRect[2] - bookBlockRect[0]);
	            double rw2 = coverBlockRect[2] - coverBlockRect[0];
	            double rw = rw1 + rw2;
	            double shiftX = 0.5*rw;



	            if( flag && bookBlockRect[1] == coverBlockRect[1] ) {
	                // Reuses the first layout's returned array and writes the full spread into its
	                // x span.
	                rect = bookBlockRect;
	                rect[0] = -shiftX;
	                rect[2] = shiftX;

	            }
	            else {


	                rect = new double[12];
	                System.arraycopy(bookBlockRect, 0, rect, 0, 4);
	                System.arraycopy(coverBlockRect, 0, rect, 4, 4);
	                System.arraycopy(bookBlockRect, 0, rect, 8, 4);

	                // The first box's right edge becomes its width minus shiftX and its left edge
	                // becomes -shiftX; the third box mirrors it. With a first width of 40 (from
	                // -20 to 20) and a second of 20, rw is 100 and shiftX is 50, so the outer
	                // boxes span [-50,-10] and [10,50].
	                rect[2] -= rect[0] + shiftX;
	                rect[0] = -shiftX;
	                rect[8] = -rect[2];
	                rect[10]= shiftX;


	            }
	        }
	        else {

	            double rh1 = 2*(bookBlockRect[3] - bookBlockRect[1]);
	            double rh2 = coverBlockRect[3] - coverBlockRect[1];
	            double rh = rh1 + rh2;
	            double shiftY = 0.5*rh;

	            if( flag && bookBlockRect[0] == coverBlockRect[0] ) {
	                rect = bookBlockRect;
	                rect[1] = -shiftY;
	                rect[3] = shiftY;

	            }
	            else {



	                rect = new double[12];
	                System.arraycopy(bookBlockRect, 0, rect, 0, 4);
	                System.arraycopy(coverBlockRect, 0, rect, 4, 4);
	                System.arraycopy(bookBlockRect, 0, rect, 8, 4);

	                rect[3] -= rect[1] + shiftY;
	                rect[1] = -shiftY;
	                rect[9] = -rect[3];
	                rect[11]= shiftY;


	            }
	        }

	        // Only reached with the 12-value result, since the single box needs flag, so indices 8
	        // to 11 exist. The first layout's cross extents set the widths of both outer boxes,
	        // and the second's set the middle box.
	        if( !flag ) {

	            double[] coverBlockCrossRect = first.computeHalfExtentsAt( false,  offsetW, offsetH );

	            balance( 0, coverBlockCrossRect, 0, rect );
	            balance( 0, coverBlockCrossRect, 8, rect );
	            balance( 1, coverBlockCrossRect, 1, rect );
	            balance( 1, coverBlockCrossRect, 9, rect );


	            double[] wingCrossRectL = second.computeHalfExtentsAt( false,  offsetW, offsetH );

	            balance( 0, wingCrossRectL, 4, rect );
	            balance( 1, wingCrossRectL, 5, rect );


	        }

	        return rect;

	 }
	 // Centers the span at index1 of rect1 so that it matches the width of the span at index0 of rect0.
	 private final static void balance( int index0, double [] rect0, int index1, double [] rect1 ) {
	        // For a span [0,10] in rect1 and a width of 6 in rect0, shiftX is 2 and the span
	        // becomes [2,8]. A narrower rect1 span grows instead.
	        double rw0 = rect0[index0+2] - rect0[index0];
	        double rw1 = rect1[index1+2] - rect1[index1];
	        double shiftX = .5*(rw1 - rw0);
	        rect1[index1+2] -= shiftX;
	        rect1[index1] += shiftX;

	 }

	  @Override
	  public final void updateCandidates( boolean make_rects, PanelModel specs, ArrayList data ) {


		boolean flag = specs.getBase() == specs.getVolume() && specs.getCorner() == specs.getLength();
	        double offsetW = specs.getBase();
	        double offsetH = specs.getCorner();


		// Builds the combined cells once, before any candidate is scored.
		ensurePoints();



		double [] sprd = computeSpread( flag, offsetW, offsetH );

		ArrayList candidates = new ArrayList();
		for( Iterator iter = data.iterator(); iter.hasNext(); ) {

			// Every element of data must be a SceneSampler, or the cast throws.
			SceneSampler floorPlan = (SceneSampler) iter.next();

			Layout currentScene;
			// Only samplers whose layout is another one with the same cell count are compared.
			if( (currentScene = floorPlan.getScene()) != this && currentScene.cellCount() == this.count ) {

				Vertex[] currentFloors = currentScene.cells();




			double[] rect = null;

			// Without make_rects the extents stay null, and bestWithFallback receives null.
			if( make_rects ) {
				rect = currentScene.computeExtents( specs );

			}




			CoverCandidate sample = null;


			sample = CoverCandidate.bestWithFallback( rect, ensurePoints(), specs, sprd, currentFloors );



			// Candidates without area are dropped.
			if( sample.hasArea() ) {
				candidates.add( sample );
			}



			}

		}

		// Replaces the previous list. index is kept as it is and clamped later.
		segments = CoverCandidate.sortCandidates( candidates );





	}
	/**
	 * When horizontal, the widths add up, with the first layout counted twice. Otherwise the widest
	 * layout wins. The range is symmetric about 0.
	 */
	@Override
        public final double[] xRange( PanelModel specs  ) {
	    double dx;


	    dx = second.getTotalWidth();
	    if( this.horizontal ) {
		dx += 2*first.getTotalWidth();
	    }
	    else {
		dx = Math.max( dx, first.getTotalWidth() );
	    }


	    double [] rng = new double[2];
	    rng[0] = -.5*dx;
	    rng[1] = .5*dx;

	    return rng;
	}
	/**
	 * Mirrors xRange with the axes swapped: heights add up only when not horizontal.
	 */
	@Override
	public final double[] yRange( PanelModel specs  ) {

	    double dh;

	    dh = second.getTotalHeight();
	    if( this.horizontal ) {
		dh = Math.max( dh, first.getTotalHeight() );
	    }
	    else {
		dh += 2*first.getTotalHeight();
	    }


	    double [] rng = new double[2];
	    rng[0] = -.5*dh;
	    rng[1] = .5*dh;

	    return rng;
	}

	@Override
        public final double loadHeight( PanelModel specs ) {

            // The product of the ply count and the height from the specs.
            return specs.getPlyCount() * specs.getHeight();
        }
	private Vertex[] ensurePoints() {


		if( points == null ) {

			points = new Vertex[count];


			// The shift is half the summed sizes: widths of 40 and 20 give offsets of -30 and +30
			// for the two copies of the first layout.
			double doubleShiftX = 0;
			double doubleShiftY = 0;
			if( horizontal ) {
				double dx = first.getTotalWidth() + second.getTotalWidth();
				doubleShiftX = 0.5*dx;
			}
			else {
				double dy = first.getTotalHeight() + second.getTotalHeight();
				doubleShiftY = 0.5*dy;
			}

			Vertex[] a0 = first.buildSlots();
			int offset = a0.length;
			// offset2 is where the second copy of the first layout starts. The array fills
			// completely only when buildSlots returns first.cellCount() slots.
			int offset2 = count - offset;

			// the first layout's slots are placed on both sides, the second's in between
			for( int i = 0; i < offset; i++ ) {

				points[i] = new Vertex(-doubleShiftX, -doubleShiftY, a0[i]);

				points[offset2+i] = new Vertex(doubleShiftX, doubleShiftY, a0[i]);


			}

			a0 = second.buildSlots();
			// The second layout's slots go unshifted between the two copies.
			System.arraycopy(a0, 0, points, offset, a0.length);



		}

		return points;
	}

	@Override
	public final int cellCount() {

		return count;
	}
	@Override
	public final int cellCountScaled( int m ) {

		return count*m;
	}
	@Override
	public final Vertex [] cells() {

		ensurePoints();

		return points;
	}
	@Override
	public final Vertex [] currentCells() {

		// Passes the stored index unclamped.
		return SceneSampler.selectFloors( index, segments );

	}
	@Override
	public final CoverCandidate [] candidates() {
		return segments;
	}
	@Override
	public final CoverCandidate currentCandidate() {

		CoverCandidate currentCandidate = null;


		if( segments != null && 0 < segments.length ) {


			// Writes the clamped index back, so candidateIndex afterwards reports a valid
			// position. The result is null when there are no candidates.
			index = Math.max( 0,  index );
			index = Math.min( segments.length-1,  index );

			currentCandidate = segments[index];



		}

		return currentCandidate;
	}
	@Override
	public final void setCandidateIndex( int candidate_index ) {

		index = candidate_index;

	}
	@Override
	public final int candidateIndex() {
		return index;
	}
}
