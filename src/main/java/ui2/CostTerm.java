package ui2;

/**
 * Record of one evaluated weighted sum: the term, its weight before reduction and the input value
 * it was taken with.
 */
final class CostTerm {

	final WeightedCost term;
	final int weight;
	final double value;

	CostTerm(WeightedCost term, int weight, double value) {
		this.term = term;
		this.weight = weight;
		this.value = value;
	}
}
