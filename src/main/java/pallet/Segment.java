package pallet;

import app.pallet3.Measurements;
import app.stringer.BalanceOverlay;
import app.license.AppUtils;

/**
 * A segment spans start to end on one side, top or bottom, with one mats and one nails entry per
 * column. Only real segments count toward widths, centres and woods.
 */
final
class Segment
{
	/*
	 * top is a flag indicating whether this
	 * element belongs to the top or the bottom side.
	 * mats and nails are the amount of materials and
	 * nails attributed to that part of the segment.
	 */
	boolean top;
	double start, end;
	int[] mats, nails;
	boolean real = true;
	Row strip = null;
	Measurements		wood;
	//   ----------------------------------------------------
	//  Constructors
	final HueStrip owner;
	/*
	 * This is the copy constructor; the copy belongs to row.
	 */
	Segment(final HueStrip owner, final Row row, final Segment source)
	{
		// row may be null; Row.split passes null and the receiving row sets strip later.
		this.owner	= owner;
		real		= true;
		strip		= null;
		top			= source.top;
		start		= source.start;
		end			= source.end;
		mats		= AppUtils.cloneInts( source.mats);
		nails		= AppUtils.cloneInts( source.nails);
		real		= source.real;
		strip		= row;
		wood		 = source.wood;
	}
	
	//  Builds a segment whose mats are measured by marking
	//		for each pair of values in ba.
	Segment(final HueStrip owner, final boolean isRear, final double[] ba, final double low,
                   final double high, final BalanceOverlay marking) {
		this.owner	= owner;
		real		= true;
		strip		= null;
		top			= isRear;
		// ba holds pairs, one per column, so its length must be even. Nails start at zero.
		final int l = ba.length / 2;
		mats	= new int[l];
		nails	= new int[l];
		start	= low;
		end		= high;
		int p = 0;
		for (int i = 0; i < ba.length; i += 2) {
			mats[p++] = marking.matsFor(ba[i], ba[i + 1], start, end);
		}
	}
	/*
	 * Create an empty bottom segment with one column for
	 * each pair of values in ca.
	 */
	Segment(final HueStrip owner, final boolean isRear, final double[] ca, final double cb,
                   final double cc) {
		this.owner	= owner;
		real		= true;
		strip		= null;
		top			= false;
		final int len = ca.length / 2;
		mats		= new int[len];
		nails		= new int[len];
		start		= cb;
		end			= cc;
	}
	/*
	 * Create an empty segment with room for the given number of columns.
	 */
	Segment(final HueStrip owner, final int sides, final boolean top, final double start, final double end, final boolean isReal) {
		this.owner	= owner;
		real		= true;
		strip		= null;
		this.top	= top;
		mats		= new int[sides];
		nails		= new int[sides];
		this.top	= top;
		this.start	= start;
		this.end	= end;
		this.real	= isReal;
	}
	/*
	 * Create an empty segment on the same side and with as many
	 * columns as source.
	 */
	Segment(final HueStrip owner, final double pp, final double qq, final boolean flag,final Segment source)
	{
		this.owner	= owner;
		real		= true;
		strip		= null;
		//  The mats and nails arrays have equal length.
		final int l0 = source.nails.length;
		mats		= new int[l0];
		nails		= new int[l0];
		top			= source.top;
		start		= pp;
		end			= qq;
		real		= flag;
	}

	@Override
	public final String toString()
	{
		String rslt, sub;
		
		sub	= real ? "R" : "E";
		
		sub		 = top ? sub + "^" : sub + "_";
		sub		 = sub + " (" + start + ", " + end + ") " + (end - start);
		sub		 = sub + " mats " + HueStrip.formatInts( mats);
		sub		 = sub + " nails " + HueStrip.formatInts( nails);
		rslt	= sub;
		
		return rslt;
	}

	/*
	 * Keep the share keys / (end - start) of each count in side;
	 * the remainder is stored in result.
	 */
	final
	void distribute(final double keys, final int[] side, final int[] result)
	{
		final
		int limit	= side.length;
		// end must differ from start. The kept part is rounded half up and result gets exactly the
		// rest, so each column total is preserved: 7 with share 0.3 keeps 2 and passes on 5.
		final
		double ratio	= keys / (end - start);
		
		for (int n = 0; n < limit; n++)
		{
			final int net	= side[n];
			result[n]	 = net - (side[n]	 = (int) (0.5 + ratio * net));
		};
	}

	//	Cut off the part below splitPoint as a new segment and return it.
	final
	Segment	splitAt(final double splitPoint)
	{
		// The new segment covers start to splitPoint and this one keeps splitPoint to end. distribute runs
		// before start moves, so the share (end - splitPoint) / (end - start) uses the full extent: 0 to
		// 10 cut at 4 with 10 mats keeps 6 here and gives 4 away. Nails stay here.
		final Segment lowerPart	 = new Segment( owner, start, splitPoint, true, this);
		distribute( end - splitPoint, mats, lowerPart.mats);
		start	= splitPoint;
		lowerPart.wood = wood;
		
		return lowerPart;
	}

	/*
	 * For a labelled row, measure the nails of each non-empty
	 * pair of values in marks over the extent of this segment.
	 */
	final
	void assignNails(final double[] marks, final BalanceOverlay annotation)
	{
		// strip must be set. Pairs whose first value is not below the second are skipped and keep
		// their nail count; pair k fills column k.
		if (strip.index >= 0)
			for (int i = 0; i < marks.length; i += 2)
			{
				final double a = marks[i],
							 b = marks[i + 1];

				if (a < b)
					nails[i >> 1]	= annotation.nailsFor( a, b, start, end);
			}
	}

	/*
	 * Length of the segment if it is real and on the given side, else 0.
	 */
	final
	double lengthIf(boolean sign)
	{
		double qual = 0.0;

		if (this.top == sign && this.real)
            qual = end - start;

		return qual;
	}
}
