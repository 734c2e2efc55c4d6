package pallet;

import java.io.IOException;
import java.util.ArrayList;

import app.node.LoadPattern;
import app.node.Node;
import app.node.ResultView;
import app.node.Segment;
import app.pallet3.Measurements;

/**
 * The solved case of an AnalysisRequest: the deflections of the members under the reference load
 * (the pallet's load) and, through computeWith, the load each member can carry at the reliability
 * the case asks for.
 *
 * As Measurements: the count is the reference load (lb); start x the top deck's deflection, start
 * y the bottom deck's, end x the stringers' and end y the larger deck deflection (in).
 */
public final class AnalysisResult implements Measurements {

	/** The largest load the supports themselves let through; no limit unless a case sets one. */
	double limit = Double.MAX_VALUE;

	private final AnalysisRequest request;
	/** Bending stress and deflection per pound of load, by member. */
	private double[][] responses = new double[3][];
	private int referenceLoad;

	public AnalysisResult(AnalysisRequest request) {
		this.request = request;
	}

	/**
	 * Solves the case. False when the case cannot be analysed: a member without size, or a case
	 * in which no member bends (nothing to analyse).
	 */
	public final boolean solve() throws IOException {
		boolean bends = false;
		for (int m = 0; m < responses.length; m++) {
			responses[m] = request.response(m);
			if (responses[m][0] == Double.MAX_VALUE) return false;
			bends |= 0.0 < responses[m][0];
		}
		referenceLoad = (int) Math.max(1L, Math.round(request.load));
		return bends;
	}

	/**
	 * Fills the members' capacity bounds: 0 the top deck, 1 the stringers, 3 the bottom deck and 4
	 * the stringers once more for the bottom (block pallets of five groups). loadFactor is 1 plus
	 * the square of the load's variation, reliability the target index and adjustedLoad the
	 * reference load times the load's bias.
	 */
	final void computeWith(double loadFactor, double reliability, double adjustedLoad, Bounds[] members) {
		int[] slots = { 0, 1, 3, 4 };
		int[] member = { AnalysisRequest.TOP_DECK, AnalysisRequest.STRINGER, AnalysisRequest.BOTTOM_DECK, AnalysisRequest.STRINGER };
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] >= members.length) continue;
			members[slots[i]] = bound(member[i], loadFactor, reliability, adjustedLoad);
		}
	}

	/** The capacity bound of a member: unlimited when it does not bend in this case. */
	final Bounds bound(int member, double loadFactor, double reliability, double adjustedLoad) {
		double stressPerPound = responses[member][0];
		Bounds b = new Bounds(request.strength(member), stressPerPound * adjustedLoad);
		if (0.0 < stressPerPound) {
			b.estimate(loadFactor, reliability, referenceLoad);
		}
		return b;
	}

	/** Takes the long spans' result into this (short spans') result, weighted by the split. */
	public final void addLong(PlacementSink split, AnalysisResult longResult) {
		for (int m = 0; m < responses.length; m++) {
			for (int k = 0; k < 2; k++) {
				responses[m][k] = split.combine(longResult.responses[m][k], responses[m][k]);
			}
		}
		limit = Math.min(limit, longResult.limit);
	}

	/**
	 * Shows the case in the stress view: the pallet's members, x along the length, y up and z
	 * across the width. A deckboard has a node over each stringer, a stringer one under each top
	 * deckboard (types 1 top deck, 2 stringer, 3 bottom deck); the segments between a member's
	 * nodes carry its load share (half of it passed on at each end), deflection, bending stress and
	 * MOE at the reference load, and the nodes of a bending member its load share.
	 */
	public final void report(String title, ResultView view) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		ArrayList<Segment> segments = new ArrayList<Segment>();
		ArrayList<LoadPattern> loads = new ArrayList<LoadPattern>();
		double bottom = request.deckThickness[1];
		double[] y = { bottom + request.stringerHeight + 0.5 * request.deckThickness[0], bottom + 0.5 * request.stringerHeight, 0.5 * bottom };
		for (int m = 0; m < responses.length; m++) {
			double load = 0.0 < responses[m][0] ? request.spanAndShare(m)[1] * referenceLoad : 0.0;
			boolean stringer = m == AnalysisRequest.STRINGER;
			double[] along = stringer ? request.stringerCenters : request.boardCenters[m == AnalysisRequest.TOP_DECK ? 0 : 1];
			double[] across = stringer ? request.boardCenters[0] : request.stringerCenters;
			for (int i = 0; i < along.length; i++) {
				for (int j = 0; j < across.length; j++) {
					if (0 < j) {
						Segment s = new Segment(nodes.size() - 1, nodes.size());
						s.loadValue = load;
						s.extremeValue = responses[m][1] * referenceLoad;
						s.stressValue = s.rawValue = s.peak = responses[m][0] * referenceLoad;
						s.forceValue = s.startLoad = s.endLoad = 0.5 * load;
						s.moeValue = request.lumber[m].getMoePsi();
						s.blend = 0.5;
						segments.add(s);
					}
					loads.add(new LoadPattern(nodes.size(), new double[] { -load }));
					nodes.add(stringer ? new Node(m + 1, across[j], y[m], along[i], 0.0, -load, 0.0, true)
						: new Node(m + 1, along[i], y[m], across[j], 0.0, -load, 0.0, true));
				}
			}
		}
		view.addGroup(title, request.support, nodes.toArray(new Node[nodes.size()]), segments, loads);
	}

	@Override
	public final int getCount() { return referenceLoad; }

	@Override
	public final double getStartX() { return responses[0][1] * referenceLoad; }

	@Override
	public final double getStartY() { return responses[2][1] * referenceLoad; }

	@Override
	public final double getEndX() { return responses[1][1] * referenceLoad; }

	@Override
	public final double getEndY() { return Math.max(getStartX(), getStartY()); }
}
