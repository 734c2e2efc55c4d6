package ui2;

import java.util.ArrayList;

/**
 * A weighted cost term whose flag bits select the stacks and curves it uses.
 */
public final class WeightedCost {

	private static Layout topFwrf = new Layout("top FWRF");
	private static Layout baseFwrf = new Layout("base FWRF");
	private static Layout topHpr = new Layout("top HPR");
	private static Layout baseHpr = new Layout("base HPR");
	// ********** Fields ********************************
	/**
	 * Sum of the weights of the terms evaluated since the last {@link #reset()}.
	 */
	private static int counter = 0;
	/**
	 * Flag bits that select the stacks and curves used by this term.
	 */
	int flags = 0;
	/**
	 * Weight of this term.
	 */
	private int weight = 0;
	private double accumulatedH = 0.0;
	private double accumulatedI = 0;
	private int accumulatedJ = 0;
	/**
	 * Records of the terms evaluated by {@link #weightedSum}.
	 */
	private static ArrayList terms = new ArrayList();

	// ********** Methods ********************************
	// **** Default ********************************
	/**
	 * Creates a term.
	 *
	 * @param flagBits flag bits.
	 * @param value    weight.
	 */
	public WeightedCost(int flagBits, int value) {
		flags = flagBits;
		weight = value;
	}

	/**
	 * Copy constructor.
	 */
	public WeightedCost(WeightedCost alt) {
		flags = alt.flags;
		weight = alt.weight;
	}

	// **** Implementation ************************************

	/**
	 * Adds the weight of this item to the place indicated by flags.
	 *
	 * @param s Buffer for the weight to be inserted into.
	 *
	 */
	public final void addWeight(int[] s) {
		// Bit 8 sends the weight to s[1], otherwise it goes to s[0].
		if ((flags & 8) == 0) {
			s[0] += weight;
		} else {
			s[1] += weight;
		}
	}

	/**
	 * Checks whether any of the given bits are set in the flags.
	 *
	 * @return 1 if one of the bits is set, else 0.
	 */
	private int countBits(int bits) {
		// The result, 0 or 1, is used as an index into a curve array, so such arrays need two
		// entries wherever the bits can be set.
		int result = 0;
		if ((bits & flags) != 0)
			++result;
		return result;
	}

	/**
	 * Determines whether any of the given bits are set in the flags.
	 */
	private boolean hasFlag(int flag) {
		if ((flags & flag) != 0)
			return true;
		return false;
	}

	/**
	 * Determines whether both bits 8 and 1 are set; the argument is not used.
	 */
	private boolean hasBothFlags(int mode) {
		if ((flags & (8 | 1)) == (8 | 1))
			return true;
		return false;
	}

	/**
	 * Computes the weighted minimum of the top and base values of the selected
	 * stack.
	 *
	 * @param model     cells of the two stacks.
	 * @param b         input values.
	 * @param k         curves per stack.
	 * @param tally     counts terms with bits 8 and 1 in [0] and their weight in
	 *                  [1].
	 * @return the weighted cost.
	 */
	public final double cost(Cell[] model, double[] b, ForceSink[][] k, int[] tally) {

		// The top curve always comes from k[1], chosen by bit 4. Bit 8 picks model[0] and k[0],
		// otherwise model[1] and k[2], each chosen by bit 1.
		ForceSink top = k[1][countBits(4)];
		Layout f = topFwrf;
		Layout g = topHpr;

		double force = b[0];
		ForceSink s = k[0][countBits(1)];
		Cell c = model[0];
		if (!hasFlag(8)) {
			c = model[1];
			f = baseFwrf;
			g = baseHpr;
			s = k[2][countBits(1)];
		}

		double topRating = c.evaluateTop(force, top.getValue(), top.getSpan() - 3.0);
		double baseRating = c.evaluateBase(force, s.getValue(), s.getSpan() - 3.0);

		if (hasBothFlags(9)) {
			++tally[0];
			tally[1] += weight;
		}

		// counter is static and sums the weights of all instances until reset.
		counter += weight;
		// The term is the weight times the smaller of the top and base results.
		return weight * Math.min(topRating, baseRating);
	}

	/**
	 * Variant of {@link #cost} that takes the base values from index 3 or 4 of the
	 * input.
	 *
	 * @param model  cells of the two stacks.
	 * @param b      input values.
	 * @param k      curves per stack.
	 * @param tally  counts terms with bits 8 and 1 in [0] and their weight in [1].
	 * @return the weighted cost.
	 */
	public final double costAlt(Cell[] model, double[] b, ForceSink[][] k, int[] tally) {
		ForceSink top = k[2][countBits(4)];
		Layout f = topFwrf;
		Layout g = topHpr;

		double force = b[0];
		double tolerance = b[1];
		ForceSink s = k[0][countBits(1)];
		Cell c = model[0];
		if (!hasFlag(8)) {
			c = model[1];
			f = baseFwrf;
			g = baseHpr;
			countBits(1);
			// Without bit 8, input shorter than 5 takes the base from b[3] with no tolerance;
			// otherwise it takes b[4], with b[3] as the tolerance.
			if (b.length < 5) {
				force = b[3];
				tolerance = 0.0;
				s = k[3][countBits(1)];
			} else {
				force = b[4];
				tolerance = b[3];
				s = k[4][countBits(1)];
			}
		} else {
			if (0.0 == tolerance)
				System.out.println("trace");
		}

		// Only the top evaluation includes the tolerance.
		double topRating = c.evaluateTop(force + tolerance, top.getValue(), top.getSpan() - 3.0);
		double baseRating = c.evaluateBase(force, s.getValue(), s.getSpan() - 3.0);
		if (hasBothFlags(9)) {
			++tally[0];
			tally[1] += weight;
		}
		counter += weight;
		return weight * Math.min(topRating, baseRating);
	}
	// ********* Support **************************************

	/**
	 * Picks the second curve if the given flag is set, else the first.
	 *
	 * @return k array member.
	 */
	private ForceSink selectCurve(ForceSink[] k, int flag) {
		ForceSink p;
		if (hasFlag(flag))
			p = k[1];
		else
			p = k[0];
		return p;
	}

	/**
	 * Divides the value of the curve by its span, capped at 28, less 3.
	 */
	private static double ratio(ForceSink c) {
		double delta0 = c.getSpan();
		// The span is capped at 28 before 3 is subtracted: value 50 with span 40 gives 50 / 25 =
		// 2. A span of exactly 3 divides by zero and gives an infinite or NaN result.
		delta0 = Math.min(28.0, delta0);
		double alpha = c.getValue();
		alpha /= delta0 - 3.0;
		return alpha;
	}

	/**
	 * Computes the weighted sum over the base and, if present, the top stack and
	 * records the term.
	 *
	 * @param b input values.
	 * @param k curves per stack.
	 * @param m amounts per stack.
	 * @return the weighted sum.
	 */
	public final double weightedSum(double[] b, ForceSink[][] k, double[] m) {
		double sum = 0.0;
		int c = 0;
		int end = 1;
		int start = 0;
		// With bit 8, stacks 0 and 1 are used with b[0]. Without it, b[1] is used with stack 4 and
		// top stack 3, or with stack 3 alone when m has fewer than 5 entries.
		if (!hasFlag(8)) {
			++c;
			if (m.length < 5) {
				start = 3;
				end = -1;
			} else {
				end = 3;
				start = 4;
			}
		}
		double offset = m[start];
		sum = offset * ratio(selectCurve(k[start], 1));

		if (0 <= end) {
			double toweight = m[end];
			sum += toweight * ratio(selectCurve(k[end], 2));
		}

		counter += weight;
		// Weights below 3 count one less: 1 gives 0, 2 gives 1, and 3 stays 3.
		int W = (weight < 3) ? weight - 1 : weight;
		double bA = b[c];
		sum = W * sum * bA;
		// The record keeps the unreduced weight.
		terms.add(new CostTerm(this, weight, bA));
		return sum;
	}

	/**
	 * Computes the weighted sum for a single stack.
	 *
	 * @param b input values.
	 * @param k curves per stack.
	 * @param m amounts per stack.
	 * @return the weighted sum.
	 */
	public final double weightedSumAlt(double[] b, ForceSink[][] k, double[] m) {
		int edge = 1;
		if (hasFlag(8))
			edge = 0;
		double sum = b[edge];

		// The stack index is 0 with bit 8 and 2 without it.
		int c = edge << 1;

		double offset = m[c];
		double moment = offset * ratio(k[c][countBits(1)]);

		counter += weight;
		int W = (weight < 3) ? weight - 1 : weight;
		return moment * W * sum;
	}

	/**
	 * Resets the accumulated weight.
	 */
	public static void reset() {
		counter = 0;
	}

}
