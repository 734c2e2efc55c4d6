package pallet;

import java.util.Arrays;

/**
	Holds a bound estimate (best) together with the parameters
	used to compute it.
 */
public final
class Bounds {

	private double SCALE_NAILS		= 0.0,
				   SIGMA	= 0.0,
				   DIVISOR_VERBATIM	= 0.0;
	/**
	 * kind is 0 unless set; offerTo uses it as an index, so the array passed there must be longer
	 * than kind.
	 */
	double best		= Double.MAX_VALUE;
	/**
	 * keys and values are static, so every Bounds adds to the same table.
	 */
	private static double[] keys= null;
	private static double[] values= new double[20];
	int	kind;
	
	/**
		Takes scale and sigma from params and the given divisor.
	 */
	Bounds( final NailParameters params, final double divisor)
	{
		SCALE_NAILS = params.scale();
		SIGMA = params.sigma();
		DIVISOR_VERBATIM = divisor;
	}

	/**
		Takes scale and divisor from series, sigma from params.
	 */
	Bounds( final NailParameters params, final double[] series)
	{
		SCALE_NAILS = series[3];
		SIGMA = params.sigma();
		DIVISOR_VERBATIM = series[2];
		kind = 3;
	}

	public
	double	scaleBest(final double scalar)
	{
		best	*= scalar;
		return best;
	};
	
	public
	void	reset() { best = Float.MAX_VALUE; };
	
	public
	double	scaleAndCap(final double pow, final double limit)
	{
		best	*= pow;
		// best keeps the scaled value; only the returned value is capped.
		return best < limit ? best : limit;
	}
	
	public
	void	capAt(final double key)
	{	best	 = Math.min( best, key); }

	public
	void	mergeFrom(final PlacementSink myPlacement, final Bounds upperBounds, final double normalizedLength, final double loadFactor, final double key,
                             final double area)
	{
		// Nothing changes when upperBounds is null.
		if (upperBounds != null)
		{
            this.SCALE_NAILS =
                    myPlacement.combine(upperBounds.SCALE_NAILS, this.SCALE_NAILS);
            SIGMA =
                    myPlacement.combine(upperBounds.SIGMA, SIGMA);
            DIVISOR_VERBATIM =
                    myPlacement.combine(upperBounds.DIVISOR_VERBATIM, DIVISOR_VERBATIM);
            recordEstimate(normalizedLength, loadFactor, key, area);
		}
	}

	public
	void recordEstimate(final double fy, final double ppr, final double key, final double area)
	{
		final Bounds bounds = this;
		// c2 is 1 + sigma squared. ppr * c2 must be at least 1, or the log is negative and quo is
		// NaN. With sigma 0 and ppr 1, expp is 0, zz is 1 and quo equals the scale.
		final double a2			= bounds.SIGMA;
		final double c2			= 1.0 + a2 * a2;
		
		final double expp		= Math.sqrt( Math.log( ppr * c2)),
					 zz			= Math.sqrt( ppr / c2);
		final double quo = bounds.SCALE_NAILS * zz / Math.exp( key * expp);

		// Unless kind is 2, the divisor is multiplied by fy on every call, so repeated calls
		// compound it.
		if ((kind != 2))
            bounds.DIVISOR_VERBATIM *= fy;
		best	= quo * area / bounds.DIVISOR_VERBATIM;

		//  Keep the sorted keys and the best value seen at each.
		if (keys == null)
		{
			keys	= new double[1];
			keys[0]			 = quo;
			values[0]			 = best;
		}
		else
		{
			int place;
			
			// keys stays sorted ascending; a new key is inserted at -1 - place. A repeated key
			// keeps the smaller best.
			if ((place = Arrays.binarySearch( keys, quo)) < 0)
			{
				double datum[]	= new double[keys.length + 1];
				place			= -1 - place;
				System.arraycopy( keys, 0, datum, 0, place);
				datum[place]		 = quo;
				System.arraycopy( keys, place, datum, place + 1, keys.length - place);
				double vals[]	= new double[keys.length + 1];
				System.arraycopy( values, 0, vals, 0, place);
				vals[place]		 = best;
				System.arraycopy( values, place, vals, place + 1, keys.length - place);
				keys		= datum;
				values		= vals;
			}
			else if (best < values[place])
				values[place]	 = best;
		};
	};

	public
	void estimate(final double a, final double reliability, final double area)
	{
		double c2 = this.SIGMA;
        c2 *= c2;
		c2 += 1.0;
		// Same formula as recordEstimate, but the divisor and the table are left alone; a * c2
		// must be at least 1.
		best	 = SCALE_NAILS * Math.sqrt( a / c2) /
				Math.exp( reliability * Math.sqrt( Math.log( a * c2)))
						* area / DIVISOR_VERBATIM;
	}

	public
	void estimateWith(final double sideLength, final double totalboards, final double productActual, final double calcRatio, final double sparpotential)
	{
		final double ExpParamp_Q, parmDp_c2, ActSquared;
		
		ActSquared	 = 1.0 + SIGMA * SIGMA;
		parmDp_c2	 = productActual / ActSquared;
		ExpParamp_Q	 = Math.exp(
								calcRatio * Math.sqrt(
									Math.log( productActual * ActSquared)));
		
		// The divisor is multiplied on each call, so repeated calls compound it.
		DIVISOR_VERBATIM *= totalboards;
		best	 = 	sideLength * Math.sqrt( parmDp_c2) / ExpParamp_Q * sparpotential / DIVISOR_VERBATIM;

	};

	/**
		Stores this in bForbidden[kind] if that entry is empty
	or holds a higher bound.  Returns whether it was stored.
	 */
	public final
	boolean offerTo(final Bounds[] bForbidden)
	{
		// Ties keep the existing entry.
		if ((bForbidden[kind] == null) || (best < bForbidden[kind].best))
		{
			bForbidden[kind]		 = this;
			return true;
		}
		return false;
	}

	public final
	double	minWith(final Bounds tandem)
	{
		// A null tandem gives this bound.
		return Math.min( best, tandem == null ? best : tandem.best);
	}
}
