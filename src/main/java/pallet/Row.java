package pallet;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;

import app.pallet3.Measurements;
import model3.MixedWood;
import app.license.AppUtils;

/**
 * A row owns a list of segments plus per-column totals: matsA and nailsA sum the top segments,
 * matsB and nailsB the bottom ones. swapSides keeps that pairing.
 */
final
class Row implements Comparable
{
	/**
	 * All four total arrays get the same length and start at zero.
	 */
	private void allocate(int sizeSides)
	{
		this.matsA	 = new int[sizeSides];
		this.matsB	 = new int[sizeSides];
		this.nailsA	 = new int[sizeSides];
		this.nailsB	 = new int[sizeSides];
	};

	/*
	 * A row gathers segments.  Other attributes are:
	 *  topA/topB	values that trade places when the sides are swapped.
	 *  index	label of the row, pointing at a pair of entries in bounds (-1 = no label)
	 *	mats/nails	The per-column totals of side A and side B.
	 *  counts	per-slot values saved by recordNails and exchangeNails.
	 *  low/high	cached extent of the row.
	 *  mid		midpoint x axis coordinate
	 */
	private double		topA;
	private double		topB;
	int			index;
	private int[]			matsA, matsB,
				nailsA, nailsB;
	private int[][]		counts;
	ArrayList segments;
	private double			low, high;
	double			mid;
	private int			flags;
	double[]			bounds;
	private	HueStrip	owner;

	private
	double	minStart()
	{
		double	sub = ((Segment)segments.get( 0)).start,
				low = sub;
		int		ndx, limit;
		
		limit = segments.size();
		for (ndx=1; ndx < limit; ndx++)
		{
			sub = ((Segment)segments.get( ndx)).start;
			low	= Math.min( low, sub);
		}
		
		return low;
	}

	final
	double	start()
	{
		return ((Segment)segments.get( 0)).start;
	}

	final
	double	end()
	{
		final
		int last	= segments.size() - 1;

		return ((Segment)segments.get( last)).end;
    }

	final
	public	void setWood(Measurements stock) 
	{		((Segment)segments.get(0)).wood = stock ;	} ;
	
	/*
	 * Obtain a private copy of source, so singular editing is possible.
	 */
	Row(final HueStrip owner, final Row source)
	{
		this.owner	 = owner;
		flags		 = 0;
		index		 = -1;
		matsA		 = null;
		matsB		 = null;
		nailsA		 = null;
		nailsB		 = null;
		counts		 = new int[5][];
		segments	 = new ArrayList();
		bounds		 = null;
		//  Step 1: Duplicate static attributes.
		bounds	= source.bounds;
		flags	= source.flags;
		topA	= source.topA;
		index	= source.index;
		low		= source.low;
		high	= source.high;
		mid		= source.mid;
		matsA	= AppUtils.cloneInts( source.matsA);
		matsB	= AppUtils.cloneInts( source.matsB);
		nailsA	= AppUtils.cloneInts( source.nailsA);
		nailsB	= AppUtils.cloneInts( source.nailsB);
		//  Step 2: Duplicate all contained segments.
         for (Object aSegment : source.segments) {
             // Each segment is rebuilt with this row as its strip, so the segments of source keep
             // pointing at source.
             Segment lseg = (Segment) aSegment;
             segments.add(new Segment(owner, this, lseg));
         }
	}

	/*
	 * Create a row holding the single segment stock; size becomes
	 * the row's index into bounds.
	 */
	Row(final HueStrip owner, final Segment stock, final int size, final double[] bounds)
	{
		this.owner	 = owner;
		flags		 = 0;
		index		 = -1;
		matsA		 = null;
		matsB		 = null;
		nailsA		 = null;
		nailsB		 = null;
		counts		 = new int[5][];
		segments	 = new ArrayList();
		this.bounds	 = null;
		
        segments.add(stock);
        this.bounds = bounds;
		// The totals start at zero; they are not filled from stock here.
		allocate( stock.mats.length);
		stock.strip = this;
		// index and index + 1 must both be valid positions in bounds, since resetBounds reads
		// them.
		index		= size;
	}

	/*
	 * Create a row from column ndx of every row in array, taking
	 * side A if one is set, otherwise side B.
	 */
	Row(HueStrip owner, boolean one, final Row[] array, final double[] bounds, int ndx, final double[] brd) {
		this.owner	= owner;
		flags		= 0;
		index		= -1;
		matsA		= null;
		matsB		= null;
		nailsA		= null;
		nailsB		= null;
		counts      = new int[5][];
		segments    = new ArrayList();
		this.bounds = null;
		this.bounds = brd;
		
        // Column ndx maps to the pair starting at 2 * ndx: ndx 3 uses bounds[6] and bounds[7].
        // resetBounds reads brd at this same index.
        index = ndx << 1;
        
        int		n;
        final
        int limit	 = array.length;
        Segment	stock;
        // One column per row of array, so this row transposes column ndx: entry n holds the value
        // of array[n] at ndx.
        allocate(limit);
        stock = new Segment(owner, limit, one, bounds[index], bounds[(index + 1)], true);
        stock.strip = this;
        segments.add(stock);
        if ( one )
        {
        	//  Extract side A mats and nails.
        	for (n = 0; n < limit; n++)
        	{
        		matsA[n]  = array[n].matsA[ndx];
        		nailsA[n] = array[n].nailsA[ndx];
        	};
        	stock.mats	 = AppUtils.cloneInts( matsA);
        	stock.nails	 = AppUtils.cloneInts( nailsA);
        }
        else
        {
        	//  Extract side B mats and nails.
        	for (n = 0; n < limit; n++)
        	{
        		matsB[n]  = array[n].matsB[ndx];
        		nailsB[n] = array[n].nailsB[ndx];
        	};
        	stock.mats	 = AppUtils.cloneInts( matsB);
        	stock.nails	 = AppUtils.cloneInts( nailsB);
        }
        // index is non-negative here, so low and high come from brd.
        resetBounds();
	}

	final
	void absorb(final Row source)
	{
		// The totals of source are added first; its segments are then copied with this row as
		// strip.
		addInto( source.matsA, matsA);
		addInto( source.matsB, matsB);
		addInto( source.nailsA, nailsA);
		addInto( source.nailsB, nailsB);
        for (Object aSegment : source.segments) {
            Segment lseg = (Segment) aSegment;
            segments.add(new Segment(owner, this, lseg));
        }

	}

	/*
	 * Copy the segments of this row into the two rows lLow and lHigh,
	 * dividing them halfway between the midpoints of those rows.
	 */
	final
	void 	split(final Row lLow, final Row lHigh)
	{
		final
		double limit = 0.5 * (lLow.mid + lHigh.mid);
		Segment seg;
        for (Object aSegment : segments) {
            Segment segment = (Segment) aSegment;
            // The copy has no strip yet; addSegment assigns the receiving row.
            seg = new Segment(owner, null, segment);
            Segment[] result;
            if (seg.end <= limit)
                //  Below the limit: Entire segment to low row.
                result = new Segment[]{seg, null};
            else if (limit <= seg.start)
                //  Above the limit: Entire segment to high row.
                result = new Segment[]{null, seg};
            else
            {
                //  Nontrivial split.
                result = new Segment[]{(seg.splitAt(limit)), seg};
                seg.distribute(seg.end - limit, seg.nails, result[0].nails);
            }
            // addSegment ignores null, so a segment lying wholly on one side reaches only that
            // row.
            lLow.addSegment(result[0]);
            lHigh.addSegment(result[1]);
        }
	}

	private
	void	addSegment(final Segment seg)
	{
		// A null segment is ignored. Top segments add to the A totals, bottom ones to B.
		if (seg != null)
		{
			seg.strip	= this;
			segments.add( seg);
			if (seg.top)
			{
				addInto( seg.mats, matsA);
				addInto( seg.nails, nailsA);
			}
			else
			{
				addInto( seg.mats, matsB);
				addInto( seg.nails, nailsB);
			};
		};
	}

	private
	static void addInto(final int[] source, final int[] destination)
	{
		// Runs over the length of destination; source must have at least that many entries.
		for (int i = 0; i < destination.length; i++)
			destination[i] += source[i];
	}

	/*
	 * Subtract column ndx of each row in rowset from the side B nails
	 * of this row, keeping the subtracted values in counts[slot].
	 */
	final
	void	recordNails(final int slot, final int ndx, final Row[] rowset)
	{
		int[]	tmp;
		final
		int	limit	= rowset.length;
		int sub;
		
		// counts[slot] is replaced, so slot must be 0 to 4. The loop runs over nailsB, so rowset
		// needs at least nailsB.length rows.
		tmp			 = new int[limit];
		counts[slot] = tmp;
		for (int n = 0; n < nailsB.length; n++)
		{
			sub	 = rowset[n].nailsB[ndx];
			nailsB[n]	-= sub;
			tmp[n]	 = sub;
		};
	}

	/*
	 * Each row in rowset takes this row's side B nail count as its
	 * value at ndx; the value it had is kept in its counts[slot].
	 */
	final
	void	exchangeNails(final int slot, final int ndx, final Row[] rowset)
	{
		int[] tmp;
		final
		int	limit	= rowset.length;
		
		for (int n = 0; n < limit; n++)
		{
			Row	row			 = rowset[n];
			// Only entry ndx of the saved array is set; the rest stay zero. This row needs a
			// nailsB entry for every row in rowset.
			tmp			 = new int[row.nailsB.length];
			tmp[ndx]	 = row.nailsB[ndx];
			row.nailsB[ndx]	 = nailsB[n];
			row.counts[slot] = tmp;
		};
	}

	private
	void	sumMats(final boolean top, final int[] recipient)
	{
        for (Object aSegment : segments) {
            Segment lseg = (Segment) aSegment;
            if (lseg.top == top) {
                final int[] sub = lseg.mats;
                for (int i = 0; i < recipient.length; i++)
                    recipient[i] += sub[i];
            }
        }
	}

	private
	void	sumNails(final boolean top, final int[] recipient)
	{
        for (Object aSegment : segments) {
            Segment lseg = (Segment) aSegment;
            if (lseg.top == top) {
                final int[] sub = lseg.nails;
                for (int i = 0; i < recipient.length; i++)
                    recipient[i] += sub[i];
            }
        }
	}

	final
	void	updateMatsA()
	{
        Arrays.fill(matsA, 0);
        this.sumMats(true, matsA);
	}

	final
	void	updateMatsB()
	{
		Arrays.fill( matsB, 0);
		sumMats( false, matsB);
	}

	final
	void	updateNailsA() { Arrays.fill(nailsA, 0); this.sumNails(true, nailsA); };

	final
	void	updateNailsB()
	{
		// An empty row keeps its previous side B nail totals.
		if (segments.size() != 0)
		{
			Arrays.fill( nailsB, 0);
			sumNails( false, nailsB);
		};
	}

	/*
	 * Shift the row to a new location by entering the new midpoint.
	 */
	final
	void shift(final double pos)
	{
        // Only segment positions move; mid, low and high stay as they were until resetBounds or
        // recomputeCenter runs.
        final double delta = pos - mid;
        Segment stock;
        for (Object aSegment : segments) {
            stock = (Segment) aSegment;
            stock.start += delta;
            stock.end += delta;
        }
	};

	/*
	 * Reset cached range of this row: a labelled row takes it from
	 * bounds, otherwise it is taken around the span of the segments.
	 */
	final
	void	resetBounds()
	{
		if (index >= 0)
		{
			low		= bounds[index];
			high	= bounds[index + 1];
			mid		= 0.5 * (low + high);
		}
		else

        {
            // Unlabelled rows get a fixed width of 2 around the centre of their segments: segments
            // spanning 4 to 10 give mid 7, low 6, high 8. With no segments mid is 0.
            low = Double.MAX_VALUE;
            high = -low;
            for (Object aSegment : segments) {
                Segment seg = (Segment) aSegment;
                low = Math.min(seg.start, low);
                high = Math.max(seg.end, high);
            }
            mid = 0.5 * (low + high);
            low = mid - 1.0;
            high = mid + 1.0;
        }
	}

	private
	void	splitAt(final double mid, final Row nuRow)
	{
		// Segments starting at or above mid go to nuRow; those ending at or below it stay. The
		// totals of nuRow are not touched here.
		ArrayList	segs = new ArrayList();
        ArrayList target = nuRow.segments;
        Segment	seg_a;
        Segment	seg_b;
        for (Object aSegment : this.segments) {
            seg_a = (Segment) aSegment;
            if (mid <= seg_a.start)
                //  Entirely above mid: moves to nuRow.
                target.add(seg_a);
            else if (seg_a.end <= mid)
                //  Maintained entirely in this row.
                segs.add(seg_a);
            else
            {
                //  At this point split the segment.
                seg_b = new Segment(seg_a.owner, mid, seg_a.end, true, seg_a);
                seg_a.distribute(mid - seg_a.start, seg_a.mats, seg_b.mats);	//  #todo Recheck this.
                // end changes only after distribute, whose ratio is taken over the old extent.
                seg_a.end = mid;
                seg_b.wood = seg_a.wood;
                target.add(seg_b);
                segs.add(seg_a);
            }
        }
		//  Keep only the segments below mid.
		this.segments	= segs;
	}

	private
	double	totalWidthA()
	{
		double sub;
        Segment seg;
		
		sub	 = 0.0;
		for (Object aSegment : segments) {
            seg = (Segment) aSegment;
            sub += seg.lengthIf(true);
        }
			
		
		return sub;
	}

	private
	double	totalWidthB()
	{
		double sub;
        Segment seg;
		
		sub	 = 0.0;
		for (Object aSegment : segments) {
            seg = (Segment) aSegment;
            sub += seg.lengthIf(false);
        }
			
		
		return sub;
	}

	final
	void		refreshTotals() { totalWidthB(); totalWidthA(); }

	/*
	 * Rows are ordered by their midpoint.
	 */
	@Override
	public final
	int	compareTo(final Object ooRow)
	{
		int rslt;
		
		// Only the sign of the difference is used, so rows with equal midpoints compare as 0.
		final
		double limit	= mid - ((Row)ooRow).mid;
		rslt	= 0;
		if (limit < 0.0)
			rslt--;
		else
			if (0.0 < limit )
				rslt++;
		
		return rslt;
	}

	final
	void	swapSides()
	{
		double	dVar;
		int[]	iVar;
		
		// topA/topB and the total arrays are swapped by reference, and each top flag is flipped,
		// so the A totals still match the top segments.
		dVar	 = topA;
		topA	 = topB;
		topB	 = dVar;
		//  ----------------------------------------
		iVar	 = matsA;
		matsA	 = matsB;
		matsB	 = iVar;
		//  ----------------------------------------
		iVar	 = nailsA;
		nailsA	 = nailsB;
		nailsB	 = iVar;
		//  ----------------------------------------
		//  Reverse top elements of all segments.
        for (Object segment1 : segments) {
            Segment seg = (Segment) segment1;
            seg.top = !seg.top;
        }
	}
	
	@Override
	public final
	String toString()
	{
		String sub;
		final
		double one		= totalWidthA(),
			   zero		= totalWidthB();

    return ( sub = "{" + index + "} " + one + " / " +
                       zero + "(" + mid + ")" );
	}

	final
	double[] computeSizes(final boolean barcodePrinterRow, final int chosenSide, final int slot, final int[] returns)
	{
		// The local counts shadows the field: entries 0 to 4 are per slot, entry 5 the summed mats
		// and nails, so slot must be 0 to 4.
		final
		double[] results	= new double[HueStrip.SLOTS.length];
		int slotIndex;
		int mats			= 0;
		final
		int[] counts		= new int[6];
		int mo				= 12;
		//  Column of the chosen side; negative if there is none.
		slotIndex				= owner.sideIndex[chosenSide];
		// A negative column leaves every count at zero, so mats is 0.
		if (slotIndex >= 0)
		{
			int[] sub;
			if ((sub = this.counts[slot]) != null)
				counts[slot] = sub[slotIndex];
			if (counts[slot] == 0)
				for (Object aSegment : segments)
					counts[5] += ((Segment)aSegment).mats[slotIndex] + ((Segment)aSegment).nails[slotIndex];
		};
		//  A saved count for the slot selects its own part of the size table.
		if (counts[slot] > 0)
		{
			mats	 = counts[slot];
			mo		= 36;
		}
		else 
            mats = counts[5];
		//  Unlabelled rows: empty or flagged ones use other parts of the table.
		if (index < 0)
			if (mats == 0)
				mo	= 24;
			else
				if ((flags & 0xc) != 0 ||
					(flags & 3) != 0)
					mo	= 0;
		// mo is the start offset in sizeTable: 12 by default, 36 with a saved count, 24 for an
		// empty unlabelled row, 0 for an unlabelled row with any of the low four flag bits set.
		// Each result reads a pair and moves two entries on: with mo 12 and mats 3, results[0] is
		// sizeTable[12] + 3 * sizeTable[13].
		for (int a = 0; a < results.length; a++)
		{
			results[a]	 = owner.sizeTable[mo] + mats * owner.sizeTable[mo+1];
			mo		+= 2;
		};
		// returns must have at least one entry; it receives the count used.
		returns[0] = mats;
		
		return results;
	}

	final
	void assignWoods(final int chosenSide, final int slot)
	{
		Measurements piece		= null;
		Measurements[] woods		= new Measurements[2];
		double[] widths		= new double[2];
		double width, total	= 0.0;
		boolean top;
		Segment seg;
		
		// Side 0 means top segments. Only real segments of positive width count; woods are told
		// apart by reference and at most two are kept.
		top	 = chosenSide == 0;
        for (Object aSegment : segments) {
			seg = (Segment) aSegment;
			if (seg.top == top && seg.real)
			{
				width	= seg.end - seg.start;
				if (0.0 < width)
				{
					if (woods[0] == null)
					{
						woods[0]	 = seg.wood;
						widths[0]	 = width;
					}
					else if (woods[0] == seg.wood)
						widths[0]	+= width;
					else if (woods[1] == null)
					{
						woods[1]	 = seg.wood;
						widths[1]	 = width;
					}
					else if (woods[1] == seg.wood)
						widths[1]	+= width;
					else
						JOptionPane.showMessageDialog( null, "More than two woods from DeckLinkers");
					// A third wood still adds its width to total though it is left out of widths.
					total	+= width;
				};
			};
        }
		
		// With no qualifying segment piece stays null and total is 0.
		if (woods[1] == null)
			piece				 = woods[0];
		else
			piece				 = new MixedWood( widths, woods);
		
		owner.woodsGrid[slot][chosenSide]	 = piece;
		owner.spans[slot][chosenSide]			 = total;
	}


	/*
	 * Take over all segments of another row.  tryMerge does so
	 * for a different row carrying the same label.
	 */
	final
	void absorbSegments(final Row another)
	{
        for (Object aSegment : another.segments) segments.add((Segment) aSegment);

	}
	
	final
	boolean	tryMerge(final Row another)
	{
		boolean rslt;

		// A row merged with itself returns true without copying. Otherwise only two labelled rows
		// with the same index merge.
		if (!(rslt = this == another) &&
				(rslt = (index >= 0 && index == another.index)))
			absorbSegments( another);
		return rslt;
	}
	
	/*
	 * The mid point of the row is recomputed here as the
	 *	mid point of all the real segments contained in it.
	 */
	private
	void	recomputeCenter()
	{
		// Length-weighted centre of the real segments: 0 to 2 and 4 to 10 give (2 * 1 + 6 * 7) / 8
		// = 5.5. With no real segment of positive length the divisor is 0 and mid becomes NaN.
		double min	= 0.0;
        mid = 0.0;
        for (Object aSegment : segments) {
            Segment seg = (Segment) aSegment;
            if (seg.real) {
                double start    = seg.start;
                double end      = seg.end;
                double diff     = end - start;
                min += diff;
                mid += diff * (start + end);
            }
        }
		mid	/= 2.0 * min;
	};

	final
	void appendSegments(final Row another)
	{
		Segment sub	= null;
		//	#todo	The following code is unsafe.
        for (Object aSegment : another.segments)
        {
            sub = (Segment) aSegment;
            segments.add(sub);
        }
		//  If the last segment added was from the top, then also take over the flags.
		if (sub != null && sub.top)
			flags |= another.flags & 0xc;
		// Only mid is rebuilt; low and high keep their values.
		recomputeCenter() ;
	}

	/*
	 * Distance from the midpoint of this row to that of outset;
	 * Double.MAX_VALUE if either row is labelled.
	 */
	final
	double	costTo(final Row outset)
	{
		final
		double rslt;
		
		// The difference is signed: negative when outset lies below this row. Labelled rows are
		// never joined.
		return ( rslt =
					(index < 0 && outset.index < 0) ?
							outset.mid - mid		//  Normal junction.
						:
                        Double.MAX_VALUE        //  Cannot be joined.
               );
	}

	//  Results of resolve.
	private final static int JOINED_ROWS = 0;
	private final static int INSERT_TOP = 2;
	private final static int INSERT_BOTTOM = 4;
	private final static int CUT_QUADRATIC_0 = 1;
	private final static int CUT_QUADRATIC_1 = 3;
	/*
	 * Sorts out segments of an unlabelled row lying close to a
	 * labelled one, moving or splitting them between the two rows.
	 */
	final
	int	resolve(final Row outset)
	{
		int rslt 	= JOINED_ROWS;

		if (index >= 0)
		{
			// This row is labelled: an unlabelled outset whose mid lies below high + 0.92 is
			// either cut or taken over whole; it must hold at least one segment. Two labelled or
			// two unlabelled rows leave rslt at JOINED_ROWS with nothing changed.
			final double limit = high + 0.92;
			if (outset.index < 0 && (outset.mid < limit))
			{
				//  Highest end among the segments of outset.
				double top	= ((Segment)outset.segments.get( 0)).end;
				int n;
				for (n = 1; n < outset.segments.size(); n++)
					top = Math.max( top, ((Segment)outset.segments.get( n)).end);
				if (limit < top)
				{
					// Segments ending at or below pos join this row; a segment straddling pos is
					// cut and its lower part comes here.
					final double pos = owner.findSplit(limit, outset);
					//  Segments below pos move to this row, the rest stay with outset.
					ArrayList	segs = new ArrayList();
					ArrayList	target = segments;
					for (Object aSegment : outset.segments) {
						Segment seg = (Segment) aSegment;
						if (seg.end <= pos)
							target.add(seg);
						else if (pos <= seg.start)
							segs.add(seg);
						else
						{
							target.add(seg.splitAt(pos));
							segs.add(seg);
						}
					}
					outset.segments = segs;
					// The midpoint of outset is rebuilt from what it kept.
					outset.recomputeCenter();
					rslt = CUT_QUADRATIC_0;
				}
				else
				{
					//  Merge the set to this row completely.
					absorbSegments(outset);
					rslt	= INSERT_TOP;
				};
			};
		}
		else if (outset.index >= 0)
		{
			// Mirror case: this row is unlabelled and outset labelled. If part of this row starts
			// below the margin and phase is not 3, the part above the split point moves to outset;
			// otherwise outset takes the whole row.
			final double pos = outset.low - 0.92;
			if (index < 0 && (pos < mid))
                if (minStart() < pos && owner.phase != 0x03)
                {
                    splitAt(owner.splitRow(pos, this), outset);
                    recomputeCenter();
                    rslt = CUT_QUADRATIC_1;
                }
                else
				{
					outset.absorbSegments(this);
					rslt	= INSERT_BOTTOM;
				};
		};
		
		return rslt;
	}

}
