package pallet;

import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.pallet3.BoardSettings;
import app.pallet3.LumberProperties;
import app.pallet3.PalletDesignPanel;

/**
 * One case of a pallet's strength analysis: how the pallet is supported (the support codes of
 * PalletDesigner.supportNames: 1 racked across the stringers, 2 racked across the deckboards,
 * 3 and 9 a forklift parallel to the stringers, 4 on the floor, 5 on a unit load, 6 and 10 a
 * forklift across the stringers, 7 perimeter and 8 corner support), which stringer (inner or
 * outer), mirrored or bulged, and the sizes, lumber and load the analysis reads from the design.
 *
 * Sizes are in inches, loads in pounds, stresses in psi.
 */
public class AnalysisRequest {

	/** The support code (an index of PalletDesigner.supportNames). */
	public int support;
	/** The span of the support opening; 0 takes the opening from the pallet's sizes. */
	public double span;
	/** Text put before the title of a reported case ("Long ", "Short "). */
	public String prefix = "";
	/** The side the case looks at ("Inner ", "Outer "). */
	public String side = "";

	final boolean inner;
	final boolean mirrored;
	final boolean bulge;
	final int code;
	final PalletDesigner designer;

	/** Pallet length (along the stringers) and width (along the deckboards). */
	double length;
	double width;
	/** The load on the pallet; the reference load of the analysis. */
	double load;
	/** Stringers: count, their centres across the width, width and height. */
	int stringerCount;
	double[] stringerCenters;
	double stringerWidth;
	double stringerHeight;
	/** Deckboards: widths and centres along the length, and thickness; [0] top, [1] bottom. */
	double[][] boardWidths = new double[2][];
	double[][] boardCenters = new double[2][];
	double[] deckThickness = new double[2];
	/** Lumber of the top deck, the stringers and the bottom deck. */
	LumberProperties[] lumber = new LumberProperties[3];

	/**
	 * @param support the support code
	 * @param inner true for the inner stringer (or section), false for the outer
	 * @param mirrored true for the mirrored layout of the boards
	 * @param bulge true for the bulged (unevenly loaded) case
	 * @param designer the design analysed
	 * @param code the analysis code of the case
	 */
	public AnalysisRequest(int support, boolean inner, boolean mirrored, boolean bulge, PalletDesigner designer, int code) {
		this.support = support;
		this.inner = inner;
		this.mirrored = mirrored;
		this.bulge = bulge;
		this.designer = designer;
		this.code = code;
		reset();
	}

	/**
	 * How a support of the given span (the forks under the pallet) splits the pallet's length:
	 * the part the span covers, from the end the forks enter, and the rest beyond it. A span that
	 * covers the whole length leaves it in one piece.
	 */
	public final PlacementSink split(double span) {
		PlacementSink sink = new PlacementSink();
		if (0.0 < span && span < length) {
			sink.place(0.0, span, length);
			sink.place(span, length, length);
		} else {
			sink.place(0.0, length, length);
		}
		return sink;
	}

	/** Reads the sizes, lumber and load from the design again (after span or sizes changed). */
	public final void reset() {
		length = designer.palletLength();
		width = designer.palletWidth();
		load = designer.getTotalLoadValue();
		PalletDesignPanel panel = designer.getPalletDesign();
		int faces = panel.getFaceCount();
		for (int i = 0; i < lumber.length; i++) {
			LumberProperties[] parts = panel.getFaceParts(Math.min(i, faces - 1));
			lumber[i] = (parts != null && parts.length > 0) ? parts[0] : LumberProperties.forClass(0, false);
		}
		readStructure();
	}

	/** Reads the stringers and deckboards. */
	final void readStructure() {
		PalletDesignPanel panel = designer.getPalletDesign();
		if (panel.isBlockMode()) {
			// A block pallet's block rows across the width stand where the stringers do, its rows along
			// the length where the bottom boards do, and its top deck is the one its steps lay out.
			stringerCount = BoardSettings.widthLayout.getPieceCount();
			stringerCenters = BoardSettings.widthLayout.getCentersAbsolute();
			stringerWidth = BoardSettings.widthLayout.getWidths()[0];
			stringerHeight = panel.getBlockHeight();
			boardWidths[0] = BoardSettings.deckGroup.getWidths();
			boardCenters[0] = BoardSettings.deckGroup.getCentersAbsolute();
			boardWidths[1] = BoardSettings.lengthLayout.getWidths();
			boardCenters[1] = BoardSettings.lengthLayout.getCentersAbsolute();
			deckThickness[0] = panel.getDeckThicknessField().getValue();
		} else {
			stringerCount = Math.max(1, AnalysisSettings.getStringerCount());
			double[] edges = AnalysisSettings.getPositions(width);
			stringerCenters = new double[edges.length / 2];
			for (int i = 0; i < stringerCenters.length; i++) stringerCenters[i] = 0.5 * (edges[2 * i] + edges[2 * i + 1]);
			stringerWidth = AnalysisSettings.getStringerWidth();
			stringerHeight = AnalysisSettings.getHeight();
			ComponentBoards[] top = ComponentBoards.getTopBoards();
			ComponentBoards[] bottom = ComponentBoards.getBottomBoards();
			boardWidths[0] = widths(top);
			boardCenters[0] = centers(top);
			boardWidths[1] = widths(bottom);
			boardCenters[1] = centers(bottom);
			deckThickness[0] = ComponentBoards.getTopThickness();
		}
		deckThickness[1] = ComponentBoards.getBottomThickness();
	}

	private static double[] widths(ComponentBoards[] b) {
		double[] w = new double[b.length];
		for (int i = 0; i < w.length; i++) w[i] = b[i].getWidth();
		return w;
	}

	private static double[] centers(ComponentBoards[] b) {
		double[] c = new double[b.length];
		for (int i = 0; i < c.length; i++) c[i] = b[i].getCenter();
		return c;
	}

	/** Members of the analysis. */
	static final int TOP_DECK = 0, STRINGER = 1, BOTTOM_DECK = 2;

	/** The largest gap between neighbouring values of a sorted list of centres, within 0..limit. */
	private static double widestGap(double[] centers, double limit) {
		if (centers == null || centers.length < 2) return limit;
		double gap = 0.0;
		for (int i = 1; i < centers.length; i++) gap = Math.max(gap, centers[i] - centers[i - 1]);
		return gap;
	}

	/** The share of a uniform deck load the most loaded board of a deck carries. */
	private static double largestShare(double[] widths) {
		double sum = 0.0, most = 0.0;
		for (int i = 0; i < widths.length; i++) {
			sum += widths[i];
			most = Math.max(most, widths[i]);
		}
		return sum > 0.0 ? most / sum : 1.0;
	}

	/** The clear opening the supports leave: the span given, else the pallet's own size. */
	private double opening(double size) {
		return span > 0.0 ? Math.min(span, size) : size;
	}

	/**
	 * The bending span and the share of the load of one member for this support: the span the
	 * member bridges between its supports (0 when it rests on its supports along its whole
	 * length) and the part of the reference load it carries.
	 */
	final double[] spanAndShare(int member) {
		// The decks bridge the clear opening between the stringers' faces.
		double stringerGap = widestGap(stringerCenters, width) - stringerWidth;
		double bottomGap = widestGap(boardCenters[1], length);
		double perStringer = 1.0 / stringerCount;
		// The outer stringers carry half a bay, the inner ones a whole bay.
		if (stringerCount > 2) perStringer = inner ? 1.0 / (stringerCount - 1) : 0.5 / (stringerCount - 1);
		boolean topShare = member == TOP_DECK;
		switch (support) {
			case 1: // racked across the stringers: the stringers bridge the rack opening
			case 7:
			case 8:
				if (member == STRINGER) return new double[] { opening(length), perStringer };
				if (topShare) return new double[] { stringerGap, largestShare(boardWidths[0]) };
				return new double[] { 0.0, 0.0 };
			case 2: // racked across the deckboards: both decks bridge the rack opening
				if (member == STRINGER) return new double[] { 0.0, 0.0 };
				double[] top = boardWidths[0];
				double[] bottom = boardWidths[1];
				double topStiff = 0.0, bottomStiff = 0.0;
				for (int i = 0; i < top.length; i++) topStiff += top[i] * Math.pow(deckThickness[0], 3);
				for (int i = 0; i < bottom.length; i++) bottomStiff += bottom[i] * Math.pow(deckThickness[1], 3);
				double deckShare = topShare ? topStiff / (topStiff + bottomStiff) : bottomStiff / (topStiff + bottomStiff);
				double[] w = topShare ? top : bottom;
				return new double[] { opening(width), deckShare * largestShare(w) };
			case 3: // forklift parallel to the stringers: the top deck bridges the tines
			case 9:
				if (topShare) return new double[] { opening(stringerGap), largestShare(boardWidths[0]) };
				return new double[] { 0.0, 0.0 };
			case 6: // forklift across the stringers: the stringers bridge the tines
			case 10:
				if (member == STRINGER) return new double[] { opening(length), perStringer };
				if (topShare) return new double[] { stringerGap, largestShare(boardWidths[0]) };
				return new double[] { 0.0, 0.0 };
			case 5: // on a unit load: the bottom deck bridges the gaps below it too
				if (member == BOTTOM_DECK) return new double[] { stringerGap, largestShare(boardWidths[1]) };
				if (member == STRINGER) return new double[] { bottomGap, perStringer };
				return new double[] { stringerGap, largestShare(boardWidths[0]) };
			default: // on the floor: the top deck bridges the stringers, the stringers the bottom boards
				if (member == STRINGER) return new double[] { bottomGap, perStringer };
				if (topShare) return new double[] { stringerGap, largestShare(boardWidths[0]) };
				return new double[] { 0.0, 0.0 };
		}
	}

	/**
	 * The bending stress (psi) and mid-span deflection (in) of a member per pound of load spread
	 * evenly over the pallet; zeros for a member that does not bend in this case.
	 * A member of span a carrying the share s of a load P spread over a length l (the pallet's
	 * size along the member) takes q = sP/l per inch; as a simply supported beam its moment is
	 * qa²/8 and its deflection 5qa⁴/(384EI); a bulged load doubles the middle's share.
	 */
	final double[] response(int member) {
		double[] sa = spanAndShare(member);
		double a = sa[0];
		double share = sa[1] * (bulge ? 2.0 : 1.0);
		if (a <= 0.0 || share <= 0.0) return new double[] { 0.0, 0.0 };
		double b, h, along;
		if (member == STRINGER) {
			b = stringerWidth;
			h = stringerHeight;
			along = length;
		} else {
			int deck = member == TOP_DECK ? 0 : 1;
			double[] w = boardWidths[deck];
			double widest = 0.0;
			for (int i = 0; i < w.length; i++) widest = Math.max(widest, w[i]);
			b = widest;
			h = deckThickness[deck];
			along = width;
		}
		if (b <= 0.0 || h <= 0.0) return new double[] { Double.MAX_VALUE, Double.MAX_VALUE };
		double q = share / along;
		double moment = q * a * a / 8.0;
		double sectionModulus = b * h * h / 6.0;
		double inertia = b * h * h * h / 12.0;
		double e = lumber[member].getMoePsi();
		return new double[] { moment / sectionModulus, 5.0 * q * Math.pow(a, 4) / (384.0 * e * inertia) };
	}

	/**
	 * The mean strength (psi) and its coefficient of variation of a member's lumber. The lumber
	 * tables give allowable stresses, which lie at the 5% fractile divided by 2.1; pallet lumber
	 * varies by about 30%, so the mean is allowable × 2.1 / (1 − 1.645 × 0.3).
	 */
	final NailParameters strength(int member) {
		double v = 0.3;
		return new NailParameters(lumber[member].getLoad() * 2.1 / (1.0 - 1.645 * v), v);
	}

	/** The title of a reported case. */
	public final String title(String name) {
		return name + " (" + (inner ? "inner" : "outer") + (mirrored ? ", mirrored" : "") + (bulge ? ", bulged" : "") + ")";
	}
}
