package app.layout2;

/**
 * A weighted interval whose endpoints are relative to the base of an
 * IntervalGroup.
 */
final class Interval implements Comparable{
	// Starting, ending, and total weight of an interval
	double 	start, end, weight;
	
	/**
	 * Constructs a new Interval instance that other instances can be merged
	 * into.  The base of the given IntervalGroup is subtracted from both of
	 * the endpoints.
	 * 
	 * @param group Group providing the base for this interval.
	 * @param initialStart Uncorrected start of this interval. 
	 * @param initialEnd Uncorrected end of this interval.
	 * @param initialWeight Weight of this interval.
	 */
	Interval(IntervalGroup group, double initialStart, double initialEnd, double initialWeight){
		// Endpoints are stored relative to the group's base.
		start = initialStart - group.base;
		end = initialEnd - group.base;
		weight = initialWeight;
	}
	
	@Override
	public final String toString(){
		return new StringBuilder("(").append((float)start).append(", ").
			append((float)end).append(")|").append((float)weight).toString();
	}
	
	/*
	 * Merges the given Interval into this one if it starts before this one
	 * ends, extending the end and adding its weight.  Returns whether the
	 * merge took place.
	 */
	final boolean mergeWith(Interval next){
		boolean touch;
		
		// The comparison is strict, so an interval starting exactly at this end stays separate.
		// Sorted input is assumed, so Math.max covers an interval that lies inside this one.
		if(touch = next.start < end){
			end = Math.max(end, next.end);
			weight += next.weight;
		}
		return touch;
	}
	
	@Override
	public final int compareTo(Object o) {
		Interval e;
		double diff;
		int val;
		
		e = (Interval)o;
		val = 0;
		// Intervals are ordered by start, then by end. Weight is ignored, and a NaN difference
		// counts as equal.
		if((diff = start - e.start) < 0.0)
			val--;
		else if(0.0 < diff)
			val++;
		else if((diff = end - e.end) < 0.0)
			val--;
		else if(0.0 < diff)
			val++;
		return val;
	}
}// end class Interval
