/*
 * Tracks running minima of adjustedCapacity and baseValue over both sections of each
 * SectionBuilder passed to updateMinimums, starting from Float.MAX_VALUE.
 */
package pallet;

final class MinTracker {
	private double minCapacityA = Float.MAX_VALUE;
	private double minCapacityB = Float.MAX_VALUE;
	
	MinTracker(AnalysisResult shortCase) {
	}

	final void updateMinimums(SectionBuilder builder) {
		minCapacityA = Math.min(minCapacityA, builder.first.adjustedCapacity);
		
		minCapacityA = Math.min(minCapacityA, builder.second.adjustedCapacity);

		minCapacityB = Math.min(minCapacityB, builder.first.baseValue);
		minCapacityB = Math.min(minCapacityB, builder.second.baseValue);
	}
}
