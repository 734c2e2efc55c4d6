package app.geometry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import app.design.DataStream;
import app.design.DataWriter;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.pallet3.PalletDesignPanel;
import format2.Millimeter;
import quanenor.QuanenorLayout;

/**
 * The deckboards of the pallet.
 *
 * An instance is one board: it lies across the stringers, its centre at a place along the
 * pallet's length, with its width along the pallet and its length across it, a thickness, the
 * number of fasteners at each joint and whether they are clinched. The static part holds the
 * top and bottom decks as lists of boards, the pallet's outer sizes, the selection of the 3D
 * editors and the fields and columns the design screens bind to.
 */
public final class ComponentBoards {

	public static final int TOP_SIDE = 0;
	public static final int BOTTOM_SIDE = 1;

	// ------------------------------------------------------------ one board

	private double center;
	private double width;
	private double length;
	private double thickness;
	private int count;
	private boolean clinched;
	private int side;

	public ComponentBoards(int side, double center, double width, double length, double thickness, int count) {
		this.side = side;
		this.center = center;
		this.width = width;
		this.length = length;
		this.thickness = thickness;
		this.count = count;
	}

	public final double getCenter() { return center; }

	public final double getWidth() { return width; }

	public final double getLength() { return length; }

	public final double getValue() { return length; }

	public final double getThicknessValue() { return thickness; }

	/** The board's near edge along the pallet's length. */
	public final double getStart() { return center - 0.5 * width; }

	/** The board's far edge along the pallet's length. */
	public final double getEnd() { return center + 0.5 * width; }

	/** The board's left end along its own length. */
	public final double getLeft() { return center - 0.5 * length; }

	/** The size by which boards are grouped into rows of the same kind: the width. */
	public final double getSize() { return width; }

	/** The side (top 0, bottom 1) as an offset of rows in the drawings. */
	public final int getPixelOffset() { return side; }

	/** Fasteners at each joint of this board with a stringer. */
	public final int count() { return count; }

	public final double getPosition() { return center; }

	public final double value() { return length; }

	public final boolean isClinched() { return clinched; }

	/** The stringers (or blocks) this board rests on. */
	public final int getSupportCount() { return Math.max(1, AnalysisSettings.getStringerCount()); }

	// ------------------------------------------------------------ the decks

	/** A list of boards with the operations the design screens use on it. */
	public static final class BoardGroup extends ArrayList<ComponentBoards> {
		private static final long serialVersionUID = 1L;
		private boolean locked;
		private boolean active = true;

		public final double[] positions() {
			double[] p = new double[size()];
			for (int i = 0; i < p.length; i++) p[i] = get(i).center;
			return p;
		}

		/** True when the boards lie symmetrically about the middle of the pallet's length. */
		public final boolean isEven() {
			int n = size();
			for (int i = 0; i < (n + 1) / 2; i++) {
				ComponentBoards a = get(i);
				ComponentBoards b = get(n - 1 - i);
				if (Math.abs(a.center - (palletLength - b.center)) > 1e-6 || Math.abs(a.width - b.width) > 1e-6) return false;
			}
			return true;
		}

		/** Places the boards from offset on, spacing apart (centre to centre), unless locked. */
		public final void place(double offset, double spacing) {
			if (locked) return;
			for (int i = 0; i < size(); i++) get(i).center = offset + 0.5 * get(i).width + i * spacing;
		}

		public final void setLocked(boolean b) { locked = b; }

		public final void setActive(boolean b) { active = b; }

		public final boolean isActive() { return active; }

		public final int getRowCount() { return size(); }

		public final void clearAll() { clear(); }

		public final void resetCounts() {
			for (int i = 0; i < size(); i++) get(i).count = defaultCount;
		}

		public final void reset() {
			locked = false;
			active = true;
		}

		private ComponentBoards[] array() { return toArray(new ComponentBoards[size()]); }
	}

	/**
	 * Computes the spans (start and end pairs along the pallet's length) of a deck's boards. A
	 * computed result serves the next spans() call; later calls compute them from the boards as
	 * they are then.
	 */
	public static final class SpanComputer {
		private final BoardGroup deck;
		private double[] spans = null;

		SpanComputer(BoardGroup deck) { this.deck = deck; }

		/** Spans of the boards on a pallet of this length, 0 at the pallet's centre. */
		public final void compute(double length) { computeWithInsets(length, new double[] { 0.0, 0.0 }); }

		/** As compute, with the first and last boards moved in by the insets. */
		public final void computeWithInsets(double length, double[] insets) {
			spans = new double[2 * deck.size()];
			for (int i = 0; i < deck.size(); i++) {
				ComponentBoards b = deck.get(i);
				double shift = 0.0;
				if (i == 0) shift = insets[0];
				if (i == deck.size() - 1 && insets.length > 1) shift = -insets[1];
				spans[2 * i] = b.getStart() - 0.5 * length + shift;
				spans[2 * i + 1] = b.getEnd() - 0.5 * length + shift;
			}
		}

		public final double[] spans() {
			if (spans == null) compute(palletLength);
			double[] result = spans;
			spans = null;
			return result;
		}
	}

	/** A stringer of the base: its length and, for an alternate one, the spacing it is cut to. */
	public static final class StringerPart {
		private double length;
		private double spacing;
		private boolean enabled = true;

		public final void setLength(double d) { length = d; spacing = 0.0; enabled = true; }

		public final void setLengths(double d, double gap) { length = d; spacing = gap; enabled = true; }

		public final void setEnabled(boolean b) { enabled = b; }

		public final double getLength() { return enabled ? length - spacing : 0.0; }
	}

	/** The columns of a deck in the cut list and the design table. */
	public static final class DeckColumns {
		private final ArrayList<CheckBoxFactory> columns = new ArrayList<CheckBoxFactory>();
		private boolean shown = true;

		/** Adds the deck's count, length and total columns (an id of 0 adds none) to list. */
		public final void addColumns(boolean withCount, int countId, boolean withLength, int lengthId, int totalId, ArrayList list) {
			if (withCount && countId != 0) columns.add(new CheckBoxFactory(true, countId, "Count"));
			if (withLength && lengthId != 0) columns.add(new CheckBoxFactory(true, lengthId, "Length"));
			if (totalId != 0) columns.add(new CheckBoxFactory(true, totalId, "Total"));
			list.addAll(columns);
		}

		public final void hideColumns() { shown = false; }

		public final void showColumns() { shown = true; }

		public final boolean isShown() { return shown; }
	}

	/** A size entered for the boards. */
	public static final class SizeField {
		private double value;

		SizeField(double v) { value = v; }

		public final double getValue() { return value; }

		public final void setValue(double v) { value = v; modified = true; }
	}

	private static double palletLength = 48.0;
	private static double palletWidth = 40.0;
	private static double topThickness = 0.625;
	private static double bottomThickness = 0.625;
	private static int defaultCount = 2;
	private static double startExtent = 0.0;
	private static double endExtent = 0.0;
	private static double minimum = 0.0;
	private static double maximum = 0.0;
	private static double[] savedExtents = new double[] { 0.0, 0.0 };
	private static boolean reversible = false;
	private static boolean wingOrFlush = false;
	private static boolean locked = false;
	private static boolean enabled = true;
	private static boolean stringerFlag = true;
	private static boolean secondaryFlag = true;
	private static boolean modified = false;
	private static PalletDesignPanel pallet;

	public static final BoardGroup topBoards = new BoardGroup();
	public static final BoardGroup bottomBoards = new BoardGroup();
	public static final BoardGroup boards = topBoards;
	public static final BoardGroup topDeckSpan = topBoards;
	public static final BoardGroup alternateSpans = bottomBoards;
	public static final BoardGroup baseBoards = bottomBoards;
	public static final BoardGroup endBoards = new BoardGroup();
	public static final BoardGroup frontBoards = new BoardGroup();
	public static final BoardGroup backBoards = new BoardGroup();
	public static final BoardGroup sideBoards = new BoardGroup();
	public static final BoardGroup extra = new BoardGroup();
	public static final BoardGroup selectedBoards = new BoardGroup();
	public static final BoardGroup quanenorList = topBoards;
	/** The boards nailed under the stringers, whose joints the stress view draws at the pallet's bottom. */
	public static final BoardGroup stringerList = bottomBoards;
	public static final BoardGroup active = topBoards;
	public static final BoardGroup boardSet = bottomBoards;

	public static final SpanComputer endComputer = new SpanComputer(bottomBoards);
	public static final SpanComputer source = new SpanComputer(topBoards);
	public static final StringerPart baseStringer = new StringerPart();
	public static final StringerPart altStringer = new StringerPart();
	public static final DeckColumns topDeck = new DeckColumns();
	public static final DeckColumns bottomDeck = new DeckColumns();

	public static final QuanenorLayout primaryBoards = new QuanenorLayout(1);
	public static final QuanenorLayout secondaryBoards = new QuanenorLayout(1);
	public static final QuanenorLayout innerBoards = new QuanenorLayout();
	public static final QuanenorLayout outerBoards = new QuanenorLayout();
	public static final QuanenorLayout primaryLayout = primaryBoards;
	public static final QuanenorLayout secondaryLayout = secondaryBoards;

	public static Segment2 selected = null;
	public static Segment2 selectedSegment = null;
	public static int selectionMode = 0;
	public static double[] boardPositions = new double[0];
	public static PalletDesignPanel currentPanel = null;
	public static PalletDesignPanel host = null;
	public static double leftInset = 0.0;
	public static double rightInset = 0.0;
	public static double clipStart = -Double.MAX_VALUE;
	public static double clipEnd = Double.MAX_VALUE;
	public static double spanLimit = 24.0;
	public static int boardCount = 0;
	public static int bottomLayers = 1;
	public static boolean autoUpdate = true;
	public static boolean lengthLocked = false;
	public static boolean widthLocked = false;
	public static boolean secondPass = false;

	public static final AtomicBoolean changeState = new AtomicBoolean(false);
	public static final JComboBox<String> styleCombo = new JComboBox<String>(new String[] { "Flush", "Single wing", "Double wing" });
	public static final JCheckBox primaryCheck = new JCheckBox();
	public static final JCheckBox secondaryCheck = new JCheckBox();
	public static final JCheckBox lengthToggle = new JCheckBox();
	public static final JCheckBox stringerToggle = new JCheckBox();
	public static final JCheckBox option11800 = new JCheckBox();
	public static final JCheckBox option11900 = new JCheckBox();
	private static final JCheckBox option58500 = new JCheckBox();
	private static final JCheckBox option59800 = new JCheckBox();
	private static final JCheckBox option60000 = new JCheckBox();

	public static final SizeField firstSizeField = new SizeField(3.5);
	public static final SizeField secondSizeField = new SizeField(5.5);
	public static final SizeField optionalSizeField = new SizeField(0.0);
	private static final SizeField deckThicknessField = new SizeField(0.625);

	public static final Millimeter firstConfirmedBounds = new Millimeter(0, Double.MAX_VALUE, true, "First bound: ");
	public static final Millimeter secondConfirmedBounds = new Millimeter(0, Double.MAX_VALUE, true, "Second bound: ");
	public static final Millimeter thirdConfirmedBounds = new Millimeter(0, Double.MAX_VALUE, true, "Third bound: ");
	public static final Millimeter dimension12300 = new Millimeter(0, Double.MAX_VALUE, true, "Top deck thickness: ");
	public static final Millimeter dimension12400 = new Millimeter(0, Double.MAX_VALUE, true, "Bottom deck thickness: ");
	public static final Millimeter dimension12401 = new Millimeter(0, Double.MAX_VALUE, true, "Board width: ");
	public static final Millimeter value62400 = new Millimeter(0, Double.MAX_VALUE, true, "Leading inset: ");
	public static final Millimeter value62500 = new Millimeter(0, Double.MAX_VALUE, true, "Trailing inset: ");
	public static final Millimeter value62600 = new Millimeter(0, Double.MAX_VALUE, true, "Leading overhang: ");
	public static final Millimeter value62800 = new Millimeter(0, Double.MAX_VALUE, true, "Trailing overhang: ");
	private static final Millimeter dimension61800 = new Millimeter(0, Double.MAX_VALUE, true, "Start extent: ");
	private static final Millimeter dimension61900 = new Millimeter(0, Double.MAX_VALUE, true, "End extent: ");

	public static final CheckBoxFactory label62400 = new CheckBoxFactory(true, 62410, "Leading inset");
	public static final CheckBoxFactory label62500 = new CheckBoxFactory(true, 62510, "Trailing inset");
	public static final CheckBoxFactory label62600 = new CheckBoxFactory(true, 62610, "Leading overhang");
	public static final CheckBoxFactory label62800 = new CheckBoxFactory(true, 62810, "Trailing overhang");
	public static final CheckBoxFactory countColumn = new CheckBoxFactory(true, 62900, "Count");
	public static final CheckBoxFactory lengthColumn = new CheckBoxFactory(true, 63010, "Length");
	public static final CheckBoxFactory widthColumn = new CheckBoxFactory(true, 63020, "Width");
	public static final CheckBoxFactory thicknessColumn = new CheckBoxFactory(true, 63030, "Thickness");

	public static final ColorAttribute componentColor = new ColorAttribute(64000, 222, 184, 135, 255);
	public static final ColorAttribute edgeColor = new ColorAttribute(64100, 0, 0, 0, 255);
	public static final ColorAttribute faceColor = new ColorAttribute(64200, 222, 184, 135, 255);
	public static final ColorAttribute selectedColor = new ColorAttribute(64300, 255, 200, 0, 255);
	public static final ColorAttribute sideColor = new ColorAttribute(64400, 190, 150, 100, 255);

	static {
		createBoards();
	}

	/** A new design: seven top boards and five bottom boards of 3.5 inches, evenly spread. */
	private static void createBoards() {
		topBoards.clear();
		bottomBoards.clear();
		spread(topBoards, TOP_SIDE, 7, 3.5, topThickness);
		spread(bottomBoards, BOTTOM_SIDE, 5, 3.5, bottomThickness);
		refreshLayout();
	}

	private static void spread(BoardGroup deck, int side, int n, double width, double thick) {
		double step = n > 1 ? (palletLength - width) / (n - 1) : 0.0;
		for (int i = 0; i < n; i++) {
			deck.add(new ComponentBoards(side, 0.5 * width + i * step, width, palletWidth, thick, defaultCount));
		}
	}

	// ------------------------------------------------------------ binding to the design

	public static void attach(PalletDesignPanel panel) { pallet = panel; currentPanel = panel; }

	public static void setPallet(PalletDesignPanel panel) { attach(panel); }

	public static void bindTo(PalletDesignPanel panel) { attach(panel); sync(panel); }

	/** Takes the pallet's length and width from the design; the boards keep their relative places. */
	public static void sync(PalletDesignPanel panel) {
		attach(panel);
		double length = panel.getLengthValue(false);
		double width = panel.getWidthValue(false);
		if (length > 0 && width > 0) resize(length, width);
	}

	public static void update(PalletDesignPanel panel) { sync(panel); }

	public static void updateFrom(PalletDesignPanel panel) { sync(panel); }

	public static void applyLayout(PalletDesignPanel panel) { sync(panel); }

	public static void applyLayoutTo(PalletDesignPanel panel) { sync(panel); }

	public static void applyLength(PalletDesignPanel panel) { sync(panel); }

	public static void fitLength(PalletDesignPanel panel) { sync(panel); }

	private static void resize(double length, double width) {
		if (Math.abs(length - palletLength) > 1e-9) {
			scaleCenters(topBoards, palletLength, length);
			scaleCenters(bottomBoards, palletLength, length);
			palletLength = length;
			modified = true;
		}
		if (Math.abs(width - palletWidth) > 1e-9) {
			palletWidth = width;
			setBoardLengths(topBoards, width);
			setBoardLengths(bottomBoards, width);
			modified = true;
		}
		refreshLayout();
	}

	/**
	 * Spreads the boards over a new length: a board's travel (its centre less half its width)
	 * scales with the room the length leaves it, so boards flush with an end stay flush.
	 */
	private static void scaleCenters(BoardGroup deck, double from, double to) {
		for (int i = 0; i < deck.size(); i++) {
			ComponentBoards b = deck.get(i);
			double half = 0.5 * b.width;
			double room = from - b.width;
			b.center = room > 0.0 ? half + (b.center - half) * (to - b.width) / room : b.center * to / from;
		}
	}

	private static void setBoardLengths(BoardGroup deck, double length) {
		for (int i = 0; i < deck.size(); i++) deck.get(i).length = length;
	}

	public static void setLength(double length) {
		if (length > 0) resize(length, palletWidth);
	}

	public static void init() { clearState(); }

	public static void initializeBoards() { createBoards(); }

	public static ComponentBoards[] createDefault() {
		BoardGroup deck = new BoardGroup();
		spread(deck, TOP_SIDE, 7, 3.5, topThickness);
		return deck.array();
	}

	public static void clearState() {
		palletLength = 48.0;
		palletWidth = 40.0;
		topThickness = 0.625;
		bottomThickness = 0.625;
		startExtent = endExtent = 0.0;
		reversible = false;
		locked = false;
		modified = false;
		clearSelection();
		createBoards();
	}

	public static void clear() { clearState(); }

	public static void reset() { clearSelection(); refreshLayout(); }

	/** The current boards become the saved ones (Persistent.reset). */
	public static void resetAll() { modified = false; }

	public static void resetCache() { savedExtents = new double[] { startExtent, endExtent }; }

	public static void finishLoad() { refreshLayout(); modified = false; }

	public static void check() {
		for (int i = 0; i < topBoards.size(); i++) {
			ComponentBoards b = topBoards.get(i);
			if (b.getStart() < -startExtent) b.center = -startExtent + 0.5 * b.width;
			if (b.getEnd() > palletLength + endExtent) b.center = palletLength + endExtent - 0.5 * b.width;
		}
	}

	/** Copies the boards into the layouts that draw and edit them. */
	public static void refreshLayout() {
		if (pushing) return;
		pushing = true;
		try {
			pushLayouts();
		} finally {
			pushing = false;
		}
	}

	/** True while the boards are being copied into the layouts, whose change notices come back here. */
	private static boolean pushing = false;

	private static void pushLayouts() {
		primaryBoards.setEdges(palletLength, edgesOf(topBoards));
		secondaryBoards.setEdges(palletLength, edgesOf(bottomBoards));
		innerBoards.setEdges(palletLength, edgesOf(inner(topBoards)));
		outerBoards.setEdges(palletLength, edgesOf(outer(topBoards)));
		boardPositions = topBoards.positions();
		bottomLayers = bottomBoards.isEmpty() ? 0 : 1;
		// Read by the report's fastener and durability requests as the bottom deck's layers.
		boardCount = bottomLayers;
		clipStart = 0.0;
		clipEnd = palletLength;
		leftInset = bottomBoards.isEmpty() ? 0.0 : bottomBoards.get(0).getStart();
		rightInset = bottomBoards.isEmpty() ? 0.0 : palletLength - bottomBoards.get(bottomBoards.size() - 1).getEnd();
		frontBoards.clear();
		backBoards.clear();
		if (!topBoards.isEmpty()) {
			frontBoards.add(topBoards.get(0));
			backBoards.add(topBoards.get(topBoards.size() - 1));
		}
		// The bottom deck's end boards, whose indentation the stacking check reads; copies, so that
		// the designer's placing of them leaves the deck as it is.
		endBoards.clear();
		for (ComponentBoards b : outer(bottomBoards)) endBoards.add(new ComponentBoards(BOTTOM_SIDE, b.center, b.width, b.length, b.thickness, b.count));
		// The side boards are the outer boards of the base, as getSideBoards gives them.
		sideBoards.clear();
		sideBoards.addAll(outer(bottomBoards));
	}

	/** A change of a board layout: the deck takes the layout's pieces. */
	public static void refreshLayout(boolean fromLayout) {
		if (pushing) return;
		if (fromLayout) {
			takeEdges(topBoards, TOP_SIDE, primaryBoards.getEdges(), topThickness);
			takeEdges(bottomBoards, BOTTOM_SIDE, secondaryBoards.getEdges(), bottomThickness);
			modified = true;
		}
		refreshLayout();
	}

	private static void takeEdges(BoardGroup deck, int side, double[] edges, double thick) {
		if (edges.length < 2) return;
		ComponentBoards[] old = deck.array();
		deck.clear();
		for (int i = 0; i + 1 < edges.length; i += 2) {
			int k = i / 2;
			ComponentBoards b = new ComponentBoards(side, 0.5 * (edges[i] + edges[i + 1]), edges[i + 1] - edges[i], palletWidth, thick, k < old.length ? old[k].count : defaultCount);
			if (k < old.length) b.clinched = old[k].clinched;
			deck.add(b);
		}
	}

	public static void refreshDrawing(boolean fromLayout) { refreshLayout(fromLayout); }

	public static void refresh() { refreshLayout(); }

	public static void refreshRows() { refreshLayout(); }

	public static void refreshView() { refreshLayout(); }

	public static void refreshExtents() { resetCache(); }

	public static void rebuild() { refreshLayout(true); }

	public static void update() { refreshLayout(); }

	public static void updateLayout() { refreshLayout(); }

	public static void computeLayout() { refreshLayout(); }

	public static void prepare() { refreshLayout(); }

	/** The stringers were laid anew (a single wing): the decks' layouts follow them. */
	public static void applyStringers() { refreshLayout(); }

	private static BoardGroup inner(BoardGroup deck) {
		BoardGroup g = new BoardGroup();
		for (int i = 1; i < deck.size() - 1; i++) g.add(deck.get(i));
		return g;
	}

	private static BoardGroup outer(BoardGroup deck) {
		BoardGroup g = new BoardGroup();
		if (!deck.isEmpty()) g.add(deck.get(0));
		if (deck.size() > 1) g.add(deck.get(deck.size() - 1));
		return g;
	}

	private static double[] edgesOf(BoardGroup deck) {
		double[] e = new double[2 * deck.size()];
		for (int i = 0; i < deck.size(); i++) {
			e[2 * i] = deck.get(i).getStart();
			e[2 * i + 1] = deck.get(i).getEnd();
		}
		return e;
	}

	// ------------------------------------------------------------ flags and modes

	public static void setReversible(boolean b) { reversible = b; modified = true; }

	public static void initReversible(boolean b) { reversible = b; }

	/** A reversible pallet's bottom deck is a copy of its top deck. */
	public static void updateReversible(boolean b) {
		reversible = b;
		if (b) {
			bottomBoards.clear();
			for (int i = 0; i < topBoards.size(); i++) {
				ComponentBoards t = topBoards.get(i);
				bottomBoards.add(new ComponentBoards(BOTTOM_SIDE, t.center, t.width, t.length, bottomThickness, t.count));
			}
		}
		refreshLayout();
	}

	public static void setWingOrFlush(boolean b) { wingOrFlush = b; }

	public static void clearWings() { startExtent = endExtent = 0.0; }

	public static void setLocked(boolean b) { locked = b; lengthLocked = b; widthLocked = b; }

	public static void setEnabled(boolean b) { enabled = b; }

	public static void setStringerFlag(boolean b) { stringerFlag = b; }

	public static void setSecondaryFlag(boolean b) { secondaryFlag = b; }

	public static void setMinimum(double d) { minimum = d; }

	public static void setMaximum(double d) { maximum = d; }

	public static void setStartExtent(double d) { startExtent = d; }

	public static void setEndExtent(double d) { endExtent = d; }

	public static double getStartExtent() { return startExtent; }

	public static double getEndExtent() { return endExtent; }

	public static double[] getExtents() { return new double[] { startExtent, endExtent }; }

	public static double[] getSavedExtents() { return savedExtents.clone(); }

	/**
	 * Makes the deckboards of both decks thicker by d (thinner for a negative d), as the load
	 * limit page does to try the next board size.
	 */
	public static void shiftBy(double d) {
		topThickness += d;
		bottomThickness += d;
		for (int i = 0; i < topBoards.size(); i++) topBoards.get(i).thickness = topThickness;
		for (int i = 0; i < bottomBoards.size(); i++) bottomBoards.get(i).thickness = bottomThickness;
		modified = true;
	}

	public static boolean isModified() { return modified; }

	public static boolean isSymmetric() { return topBoards.isEven() && bottomBoards.isEven(); }

	public static boolean isLayoutMode() { return enabled && !locked; }

	public static boolean isEditing() { return selected != null || selectedSegment != null; }

	public static boolean isOutlineEnabled() { return wingOrFlush; }

	/** The end boards are chamfered when they are wider than the others. */
	public static boolean isChamfered() {
		return topBoards.size() > 2 && topBoards.get(0).width > topBoards.get(1).width + 1e-9;
	}

	public static boolean hasClippedCorners() { return startExtent > 0.0 || endExtent > 0.0; }

	/** True when the bottom deck lies within the top deck's length. */
	public static boolean isLowerLimited() {
		return !bottomBoards.isEmpty() && !topBoards.isEmpty()
			&& bottomBoards.get(0).getStart() >= topBoards.get(0).getStart() - 1e-9
			&& bottomBoards.get(bottomBoards.size() - 1).getEnd() <= topBoards.get(topBoards.size() - 1).getEnd() + 1e-9;
	}

	/** True when the bottom boards sit right under top boards. */
	public static boolean isLowerAligned() {
		for (int i = 0; i < bottomBoards.size(); i++) {
			boolean under = false;
			for (int j = 0; j < topBoards.size() && !under; j++) {
				under = Math.abs(bottomBoards.get(i).center - topBoards.get(j).center) < 1e-6;
			}
			if (!under) return false;
		}
		return true;
	}

	public static boolean hasStringers() { return stringerFlag && AnalysisSettings.getStringerCount() > 0; }

	/** True when a board of this width fits between the top boards. */
	public static boolean fitsTop(double width) { return fitsBetween(topBoards, width); }

	public static boolean fitsBottom(double width) { return fitsBetween(bottomBoards, width); }

	private static boolean fitsBetween(BoardGroup deck, double width) {
		for (int i = 1; i < deck.size(); i++) {
			if (deck.get(i).getStart() - deck.get(i - 1).getEnd() >= width) return true;
		}
		return false;
	}

	// ------------------------------------------------------------ selection

	public static boolean select(Segment2 segment) {
		selected = segment;
		selectedSegment = segment;
		return segment != null;
	}

	public static boolean isValidHit(Segment2 segment) {
		if (segment == null) return false;
		return select(segment);
	}

	public static boolean hasSelection() { return selected != null; }

	/** Drops the selection; true when a board was selected. */
	public static boolean clearSelection() {
		boolean had = selected != null || selectedSegment != null;
		selected = null;
		selectedSegment = null;
		selectedBoards.clear();
		return had;
	}

	public static void resetSelection() { clearSelection(); }

	// ------------------------------------------------------------ reading the decks

	public static ComponentBoards[] all() {
		BoardGroup g = new BoardGroup();
		g.addAll(topBoards);
		g.addAll(bottomBoards);
		return g.array();
	}

	public static ComponentBoards[] getBoards() { return topBoards.array(); }

	public static ComponentBoards[] getTopBoards() { return topBoards.array(); }

	public static ComponentBoards[] topBoards() { return topBoards.array(); }

	public static ComponentBoards[] getBottomBoards() { return bottomBoards.array(); }

	public static ComponentBoards[] bottomBoards() { return bottomBoards.array(); }

	public static ComponentBoards[] getTopDeckSegments(boolean outerOnly) { return (outerOnly ? outer(topBoards) : inner(topBoards)).array(); }

	public static ComponentBoards[] getBottomDeckSegments(boolean outerOnly) { return (outerOnly ? outer(bottomBoards) : inner(bottomBoards)).array(); }

	/** The nails of one pallet, as the specifications page counts them (countNails): the cut list's nail count per pallet. */
	public static int getCount() { return countNails(); }

	/** The fasteners of both decks: count per joint times the stringers crossed, summed over the boards. */
	public static int countNails() {
		int n = 0;
		for (ComponentBoards b : all()) n += b.count * b.getSupportCount();
		return n;
	}

	/** The fasteners at each joint of the deck's boards, the nails the unit-load view draws on each, as indexesOf gives them. */
	public static int[] getIndices(int side) { return indexesOf(side == TOP_SIDE ? topBoards : bottomBoards); }

	/** The fasteners at each joint of the given boards, the count of nails the stress view draws on each. */
	public static int[] indexesOf(ArrayList list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = ((ComponentBoards) list.get(i)).count();
		return ids;
	}

	/** The bottom deck's thickness, the pallet's lowest layer. */
	public static double getThickness() { return bottomThickness; }

	public static double thickness() { return topThickness; }

	public static double getTopThickness() { return topThickness; }

	public static double getBottomThickness() { return bottomThickness; }

	public static double getDeckThickness() { return topThickness; }

	public static double getQuanenorThickness() { return topThickness; }

	public static double deckDepth() { return topThickness; }

	public static SizeField getDeckThicknessField() { return deckThicknessField; }

	/** The height of the pallet from the floor to the top of the stringers. */
	public static double getHeight() { return bottomThickness + AnalysisSettings.getHeight(); }

	public static double height() { return topThickness + AnalysisSettings.getHeight() + bottomThickness; }

	/** The top deck's thickness (not a board's width): the first of the pallet's layer sizes, above the stringers' height. */
	public static double getBoardWidth() { return topThickness; }

	/** The top deck's thickness: the first of the pallet's levels from the top that the unit-load view stacks. */
	public static double getEndWidth() { return topThickness; }

	/** The width the top deck covers across the pallet: its boards' length. */
	public static double getTopWidth() { return topBoards.isEmpty() ? palletWidth : topBoards.get(0).length; }

	public static double getBottomWidth() { return bottomBoards.isEmpty() ? palletWidth : bottomBoards.get(0).length; }

	public static double bottomLength() { return palletLength - leftInset - rightInset; }

	public static double bottomOffset() { return bottomThickness; }

	/** The gap between the first two top boards. */
	public static double getSpacing() {
		if (topBoards.size() < 2) return 0.0;
		return topBoards.get(1).getStart() - topBoards.get(0).getEnd();
	}

	/** The mean centre-to-centre spacing of the top boards, from the first board's centre to the last's. */
	public static double spacing() {
		if (topBoards.size() < 2) return 0.0;
		return (topBoards.get(topBoards.size() - 1).center - topBoards.get(0).center) / (topBoards.size() - 1);
	}

	/** The top deck's thickness: the first of the pallet's levels from the top, as the stringer pallet's 3D view stacks them. */
	public static double getStartOffset() { return topThickness; }

	public static double getLeftInset() { return leftInset; }

	public static double getRightInset() { return rightInset; }

	public static double leadingInset() { return leftInset; }

	public static double trailingInset() { return rightInset; }

	public static double leftIndent() { return leftInset; }

	public static double rightIndent() { return rightInset; }

	/** The top deck's overhang beyond the bottom deck at the leading end. */
	public static double leadingOverhang() { return Math.max(0.0, leftInset - (topBoards.isEmpty() ? 0.0 : topBoards.get(0).getStart())); }

	public static double trailingOverhang() {
		double topEnd = topBoards.isEmpty() ? palletLength : topBoards.get(topBoards.size() - 1).getEnd();
		return Math.max(0.0, topEnd - (palletLength - rightInset));
	}

	public static double leftOverhang() { return leadingOverhang(); }

	public static double rightOverhang() { return trailingOverhang(); }

	public static double[] getOverhang() { return new double[] { leadingOverhang(), trailingOverhang() }; }

	public static double[] getOffsets() { return getOverhang(); }

	public static double[] insets() { return new double[] { leftInset, rightInset }; }

	public static double[] getLipSizes() { return new double[] { startExtent, endExtent }; }

	public static double[] getEndLips() { return getLipSizes(); }

	public static double[] getLimits() { return new double[] { clipStart, clipEnd }; }

	public static double[] edgeSpan() { return edgesOf(outer(topBoards)); }

	/** The deck's board edges in (start, end) pairs centred on the pallet's middle, as the stabilizer preview draws them. */
	public static double[] outline(boolean top) { return getCenters(top); }

	public static double[] getPositions() { return topBoards.positions(); }

	/** The boards' start and end edges in pairs, centred on the pallet's middle, as the stress view's supports read them. */
	public static double[] getCenters(boolean top) { return centred(edgesOf(top ? topBoards : bottomBoards), true); }

	/** The top boards' start and end edges in pairs, as the load tracers read them; centred on the pallet's middle when centred is true. */
	public static double[] getTopPositions(boolean centred) { return centred(edgesOf(topBoards), centred); }

	public static double[] getBottomPositions(boolean centred) { return centred(edgesOf(bottomBoards), centred); }

	private static double[] centred(double[] p, boolean centred) {
		if (centred) for (int i = 0; i < p.length; i++) p[i] -= 0.5 * palletLength;
		return p;
	}

	/** The boards under the stringers: their start and end edges in pairs, centred on the pallet's middle, as the stress view's bottom supports read them. */
	public static double[] getStringerPositions(boolean top) { return getCenters(false); }

	public static double[] getEdges(boolean top) { return edgesOf(top ? topBoards : bottomBoards); }

	/** The top deck's end boards: their edges in pairs, centred on the pallet's middle when centred is true. */
	public static double[] getEndBoards(boolean centred) { return centred(edgesOf(outer(topBoards)), centred); }

	/** The thicknesses of the bottom deck's layers under the stringers (0 for a second layer the pallet has not). */
	public static double[] getSideBoards() { return new double[] { bottomThickness, 0.0 }; }

	/** The bottom deck's end boards: their edges in pairs, centred on the pallet's middle when centred is true. */
	public static double[] getSideBoards(boolean centred) { return centred(edgesOf(outer(bottomBoards)), centred); }

	/** The levels under the stringers: the bottom deck's layers, as the pallet's layer sizes stack them (0 where none). */
	public static double[] getExtraSpans() { return getSideBoards(); }

	public static double[] getSpans() { return edgesOf(topBoards); }

	/** The boards' edges in pairs, centred on the pallet's middle, as the line-load check of the general purpose load reads them. */
	public static double[] getBoardLengths(boolean top) { return getCenters(top); }

	/** The clear spans between neighbouring top boards. */
	public static double[] getSpanMeasures() {
		double[] s = new double[Math.max(0, topBoards.size() - 1)];
		for (int i = 0; i < s.length; i++) s[i] = topBoards.get(i + 1).getStart() - topBoards.get(i).getEnd();
		return s;
	}

	public static double[] altSpanValues() { return edgesOf(bottomBoards); }

	public static double[] doubleWingValues() { return new double[] { startExtent, endExtent }; }

	/** The widest clear span between neighbouring top boards (a length), for the stress views. */
	public static double getSupportLimit() {
		double[] gaps = getSpanMeasures();
		double widest = 0.0;
		for (int i = 0; i < gaps.length; i++) widest = Math.max(widest, gaps[i]);
		return widest;
	}

	/** The boards' part of a face load: the deck's area times the pressure in results[0]. */
	public static double sideLoad(PalletDesignPanel design, Object[] parts, double[] results) {
		double area = 0.0;
		for (int i = 0; i < topBoards.size(); i++) area += topBoards.get(i).width * topBoards.get(i).length;
		return area * ((results != null && results.length > 0) ? results[0] : 0.0);
	}

	/** The extra boards' part of a load: their area times the pressure in results[0]. */
	public static double extraLoad(Object[] parts, double[] results) {
		double area = 0.0;
		for (int i = 0; i < extra.size(); i++) area += extra.get(i).width * extra.get(i).length;
		return area * ((results != null && results.length > 0) ? results[0] : 0.0);
	}

	public static JCheckBox getOption58500() { return option58500; }

	public static JCheckBox getOption59800() { return option59800; }

	public static JCheckBox getOption60000() { return option60000; }

	public static Millimeter getDimension61800() { return dimension61800; }

	public static Millimeter getDimension61900() { return dimension61900; }

	/** Adds the columns of the deck totals to the list. */
	public static void addTotalColumns(ArrayList list) {
		list.add(countColumn);
		list.add(lengthColumn);
		list.add(widthColumn);
		list.add(thicknessColumn);
	}

	// ------------------------------------------------------------ session files

	public static void saveSettings(DataWriter out) {
		try {
			out.writeInt(12600);
			out.writeDouble(palletLength);
			out.writeDouble(palletWidth);
			out.writeDouble(topThickness);
			out.writeDouble(bottomThickness);
			writeDeck(out, topBoards);
			writeDeck(out, bottomBoards);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void writeDeck(DataWriter out, BoardGroup deck) throws IOException {
		out.writeInt(deck.size());
		for (int i = 0; i < deck.size(); i++) {
			ComponentBoards b = deck.get(i);
			out.writeDouble(b.center);
			out.writeDouble(b.width);
			out.writeInt(b.count);
			out.writeBoolean(b.clinched);
		}
	}

	public static void readSettings(DataStream in) {
		try {
			palletLength = in.readDouble();
			palletWidth = in.readDouble();
			topThickness = in.readDouble();
			bottomThickness = in.readDouble();
			readDeck(in, topBoards, TOP_SIDE, topThickness);
			readDeck(in, bottomBoards, BOTTOM_SIDE, bottomThickness);
			refreshLayout();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void readDeck(DataStream in, BoardGroup deck, int side, double thick) throws IOException {
		deck.clear();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			double c = in.readDouble();
			double w = in.readDouble();
			ComponentBoards b = new ComponentBoards(side, c, w, palletWidth, thick, in.readInt());
			b.clinched = in.readBoolean();
			deck.add(b);
		}
	}
}
