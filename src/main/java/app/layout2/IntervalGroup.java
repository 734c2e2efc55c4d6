package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.vellano.SectionModel;
import render.PolygonCell;

/**
 * Collects the weighted intervals of the PolygonCells of a set of Vertex
 * nodes that fall within one section of a marker array, merging overlapping
 * intervals.
 */
public final class IntervalGroup{
	
	private double 	lengthA, lengthB, lengthC,
					range,
					factor,
					extraScale,
					maxDepth,
					minBound, maxBound,
					endBound,
					minPos, maxPos;
	double 			base;
	private int 	flags,
					lastIndex;
	private Interval[] intervals;
	
	/**
	 * Constructs a new IntervalGroup for the section of the markers starting
	 * at the given index, gathering and merging the intervals of all cells.
	 * 
	 * @param heavy True to use the summed weights of each cell.
	 * @param rad True to use circular ranges, false for linear ranges.
	 * @param effort Range parameter for cells of the first type.
	 * @param clip Range parameter for other cells with linear ranges.
	 * @param index Index of the first marker of this section.
	 * @param markers Values signifying ranges used to calculate fractions.
	 * @param push Extra scale passed to the emitted section.
	 * @param slide Factor passed to the emitted section.
	 * @param scale Lower position bound for the cell ranges.
	 * @param height Upper position bound for the cell ranges.
	 * @param cells Vertex nodes whose cells are gathered.
	 */
	public IntervalGroup(
		boolean heavy, boolean rad, double effort, double clip,
		int index, double[] markers, double push, double slide,
		double scale, double height, Vertex[] cells
	){
		int i;
		ArrayList temp;
		
		factor = slide;
		extraScale = push;
		// Bit 1 of flags marks the first section, and bit 2 marks the section ending at the last
		// marker. index + 3 must be a valid marker index.
		if(index == 0)
			flags |= 1;
		if(index + 4 == markers.length)
			flags |= 2;
		base = markers[index];
		minBound = markers[index + 1];
		maxBound = markers[index + 2];
		endBound = markers[index + 3];
		// These are three consecutive marker gaps. Markers {0, 2, 5, 9} at index 0 give 2, 3 and
		// 4, with flags 3.
		lengthA = spanAt(index, markers);
		lengthB = spanAt(index + 1, markers);
		lengthC = spanAt(index + 2, markers);
		range = height - scale;
		minPos = scale;
		maxPos = height;
		temp = new ArrayList();
		// Circular ranges use effort for every cell. Linear ranges use effort only for type-one
		// cells and clip for the rest.
		if(rad){
			if(heavy){
				for(i = 0; i < cells.length; i++)
					addIntervalsAlt(cells[i].sumWeights, cells[i].segmentIteratorB(), effort, temp);
			} else {
				for(i = 0; i < cells.length; i++)
					addIntervalsAlt(cells[i].totalWeight, cells[i].segmentIteratorA(), effort, temp);
			}
		} else {
			if(heavy){
				double r;
				for(i = 0; i < cells.length; i++){
					r = cells[i].isTypeOne() ? effort : clip;
					addIntervals(cells[i].sumWeights, cells[i].segmentIteratorB(), r, temp);
				}
			} else {
				double r;
				for(i = 0; i < cells.length; i++){
					r = cells[i].isTypeOne() ? effort : clip;
					addIntervals(cells[i].totalWeight, cells[i].segmentIteratorA(), r, temp);
				}
		}}
		// The intervals are sorted by start then end, then merged in place. Entries 0 to lastIndex
		// hold the merged result and any later entries are leftovers, so readers must stop at
		// lastIndex.
		intervals = new Interval[temp.size()];
		if(intervals.length > 0){
			temp.toArray(intervals);
			Arrays.sort(intervals);
			if(1 < intervals.length){
				for(i = 1; i < intervals.length; i++){
					if(!intervals[lastIndex].mergeWith(intervals[i])){
						lastIndex++;
						intervals[lastIndex] = intervals[i];
		}}}}
	}// end IntervalGroup()
	
	@Override
	public final String toString(){
		String str;
		int i;
		
		str = new StringBuilder(String.valueOf(flags)).append(" {").
			append(lengthA).append(" ").append(lengthB).append(" ").
			append(lengthC).append("} ").toString();
		for(i = 0; i < intervals.length && i <= lastIndex; i++)
			str = new StringBuilder(String.valueOf(str)).append(" ").
				append(intervals[i]).toString();
		return str;
	}
	
	public final void emit(ArrayList container){
		int i;
		SectionModel emitted;
		Interval part;
		
		if(intervals != null && intervals.length > 0){
			emitted = new SectionModel(
				maxDepth, extraScale, factor,
				lengthA, lengthB, lengthC, flags, range, lastIndex
			);
			for(i = 0; i <= lastIndex; i++){
				part = intervals[i];
				emitted.addSegment(i, part.start, part.end, part.weight);
			}
			container.add(emitted);
		}// end if any intervals
	}// end emit()
	
	private void addIntervals(double total, Iterator inner, double effort, ArrayList fill){
		double[] hole;
		PolygonCell cell;
		
		while(inner.hasNext()){
			cell = (PolygonCell)inner.next();
			hole = cell.linearRange(effort, minPos, maxPos);
			addInterval(total, cell, hole, fill);
		}
	}// end addIntervals()
	 
	private void addIntervalsAlt(double total, Iterator inner, double effort, ArrayList fill){
		double[] hole;
		PolygonCell cell;
		
		while(inner.hasNext()){
			cell = (PolygonCell)inner.next();
			hole = cell.circularRange(effort, minPos, maxPos);
			addInterval(total, cell, hole, fill);
		}
	}// end addIntervalsAlt()
	 
	private void addInterval(double total, PolygonCell cell, double[] hole, ArrayList fill){
		double minLocal, maxLocal, weight;
		
		// A cell is kept only if its range strictly overlaps minBound to maxBound. This also
		// guarantees hole[1] > hole[0] for the division below.
		if(hole != null && Math.max(minBound, hole[0]) < Math.min(maxBound, hole[1])){
			minLocal = Math.max(base, hole[0]);
			maxLocal = Math.min(endBound, hole[1]);
			// Weight scales by the fraction kept after clipping to base and endBound. Total 2,
			// cell weight 0.5, hole {1, 5}, base 0 and endBound 3 give 2 * 0.5 * 2 / 4 = 0.5.
			weight = total * cell.weight * (maxLocal - minLocal) / (hole[1] - hole[0]);
			fill.add(new Interval(this, minLocal, maxLocal, weight));
			// maxDepth only grows, and only from cells that were kept.
			maxDepth = Math.max(maxDepth, cell.computeDensity(total));
		}
	}// end addInterval()
	
	private static double spanAt(int index, double[] set){
		return set[index + 1] - set[index];
	}
}// end class IntervalGroup
