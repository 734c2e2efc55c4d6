package pallet;

import app.node.ResultView;
import app.pallet3.Measurements;

/**
 * The solved case of a stringer pallet (a SupportRequest), as FastenerModel reads it: the
 * reference load, the members' deflections under it and, through fillLayers, the load each
 * member can carry. Layers: 0 the top deck, 1 the stringers, 2 the bottom deck and 3 the
 * stringers' load span between the bottom deckboards.
 */
public final class PalletModel {

	/** The layout the load nodes were taken from when it differs from the design's own. */
	Object alternateLayout = null;
	/** The deflections of the case as Measurements (see AnalysisResult), and the bulged case's. */
	Measurements baseShapeA;
	Measurements baseShapeB;
	Measurements blendShapeA;
	Measurements blendShapeB;
	/** Per column: its page index, its position and its ratio. */
	double[][] columns = new double[0][];
	/** The load nodes along the stringer. */
	LoadNode[] segments = new LoadNode[0];

	private final SupportRequest request;
	private final AnalysisResult result;
	private double[] loadSpan;

	public PalletModel(SupportRequest request) {
		this.request = request;
		this.result = new AnalysisResult(request);
	}

	/**
	 * Solves the case; false when it cannot be analysed. A forklift case records the spans of the
	 * top deck between the tines in the designer's bounds tracker.
	 */
	public final boolean solve() {
		boolean solved;
		try {
			solved = result.solve();
		} catch (java.io.IOException e) {
			solved = false;
		}
		if (!solved) return false;
		int support = request.support;
		PlacementSink tracker = request.designer.boundsTracker;
		if (tracker != null && (support == 3 || support == 9)) {
			double[] c = request.stringerCenters;
			for (int i = 1; i < c.length; i++) {
				tracker.place(c[i - 1], c[i], request.width);
			}
		}
		// The load span: the stringer bridging the widest gap between bottom deckboards.
		int saved = request.support;
		request.support = 4;
		loadSpan = request.response(AnalysisRequest.STRINGER);
		request.support = saved;
		baseShapeA = baseShapeB = blendShapeA = blendShapeB = result;
		return true;
	}

	public final void report(String title, ResultView view) { result.report(title, view); }

	/** The reference load (lb). */
	public final double getBaseForce() { return result.getCount(); }

	/** The top deck's deflection under the reference load. */
	public final double getCapacityA() { return result.getStartX(); }

	/** The bottom deck's deflection under the reference load. */
	public final double getCapacityC() { return result.getStartY(); }

	/** The deflection of layer i (0 top deck, 1 stringer, 2 bottom deck) under the reference load. */
	public final double getMaxCapacity(int i) {
		switch (i) {
			case 0: return result.getStartX();
			case 1: return result.getEndX();
			default: return result.getStartY();
		}
	}

	/**
	 * How much more than an even share the most loaded member of layer i carries: the bulged case
	 * puts twice the share on the middle.
	 */
	public final double getFactor(int i) { return request.bulge ? 2.0 : 1.0; }

	/** Fills the four layers' capacity bounds (null for a layer that does not bend in this case but the top deck). */
	final void fillLayers(double scale, double loadFactor, double reliability, double adjustedForce, Bounds[] layers) {
		int[] member = { AnalysisRequest.TOP_DECK, AnalysisRequest.STRINGER, AnalysisRequest.BOTTOM_DECK };
		for (int i = 0; i < member.length; i++) {
			Bounds b = result.bound(member[i], loadFactor, reliability, adjustedForce);
			layers[i] = (i == 0 || b.best < Double.MAX_VALUE) ? b : null;
			if (layers[i] != null) layers[i].scaleBest(scale);
		}
		layers[3] = null;
		if (loadSpan != null && 0.0 < loadSpan[0]) {
			Bounds b = new Bounds(request.strength(AnalysisRequest.STRINGER), loadSpan[0] * adjustedForce);
			b.estimate(loadFactor, reliability, getBaseForce());
			b.scaleBest(scale);
			layers[3] = b;
		}
	}
}
