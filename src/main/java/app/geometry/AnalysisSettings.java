package app.geometry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import com.jogamp.opengl.GL2;

import app.design.DataStream;
import app.design.DataWriter;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.hardware.DimensionAttribute;
import app.hardware.ListOption;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import format2.Millimeter;
import layout.Legend;
import quanenor.QuanenorLayout;

/**
 * The stringers of a stringer pallet and the settings the strength analysis reads from them.
 *
 * An instance is one stringer: its place across the pallet (start, the left edge), its width and
 * its value (the load share found by the last analysis). The static part holds what all stringers
 * share: the length (the pallet's length), the height, the notches of a partial four-way pallet
 * and the fillet radius of the notch corners, plus the lists, colours and columns the design
 * screens bind to.
 */
public final class AnalysisSettings {

	// ------------------------------------------------------------ one stringer

	private double start;
	private double width;
	private double value;
	private final Millimeter positionField = new Millimeter(0, Double.MAX_VALUE, true, "Stringer location: ");
	private final Millimeter widthField = new Millimeter(0.5, 12.0, true, "Stringer width: ");

	public AnalysisSettings(double start, double width) {
		this.start = start;
		this.width = width;
		positionField.resetValue(start);
		widthField.resetValue(width);
	}

	public final double getStart() { return start; }

	public final double getPosition() { return start; }

	public final double getWidth() { return width; }

	public final double getCenter() { return start + 0.5 * width; }

	public final double getValue() { return value; }

	/** The field that edits this stringer's location. */
	public final Millimeter positionUnit() { return positionField; }

	/** The field that edits this stringer's width. */
	public final Millimeter stringerUnit() { return widthField; }

	/** Why the field's value cannot be taken for this stringer, or null when it can. */
	public final String validateUnit(Millimeter unit) {
		double v = unit.getValue();
		if (unit == widthField) {
			if (v <= 0.0) return "the stringer width must be above zero";
			if (start + v > totalWidth + 1e-9) return "the stringer would reach past the pallet side";
			return null;
		}
		if (v < 0.0 || v + width > totalWidth + 1e-9) return "the stringer would reach past the pallet side";
		return null;
	}

	/** Takes the field's value as this stringer's location or width. */
	public final void commitUnit(Millimeter unit) {
		if (unit == widthField) {
			width = unit.getValue();
		} else {
			start = unit.getValue();
		}
		modified = true;
		refreshStringers();
	}

	// ------------------------------------------------------------ shared state

	/** The stringers from left to right. */
	public static final StringerList stringers = new StringerList();
	public static final ArrayList boards = stringers;
	public static final ArrayList entries = stringers;
	public static final ArrayList all = stringers;
	/** Centres of the notches of a partial four-way pallet (empty on a two-way pallet). */
	public static final ArrayList<Double> positions = new ArrayList<Double>();
	/** The deck layers that rest on the stringers (top deck, bottom deck). */
	public static final ArrayList<Object> supportLayers = new ArrayList<Object>();

	private static double stringerLength = 48.0;
	private static double stringerHeight = 3.5;
	private static double totalWidth = 40.0;
	private static double notchDepth = 1.5;
	private static double notchLength = 9.0;
	private static double filletRadius = 1.0;
	private static double originShift = 0.0;
	private static double maxLoad = 0.0;
	private static double baseHeight = 0.0;
	private static boolean notched = false;
	private static boolean offsetsEnabled = true;
	private static boolean singleFace = false;
	private static boolean active = true;
	private static boolean legacy = false;
	private static boolean flagged = false;
	private static int currentNumber = 1;
	private static PalletDesignPanel design;

	public static boolean modified = false;
	public static boolean blockMode = false;
	public static double minBound = 0.0;
	public static double maxBound = 0.0;
	public static float[] overrideValues = null;
	public static Legend primaryLegend = null;
	public static Legend secondaryLegend = null;
	public static Object tracedField = null;

	public static final StringerSpans instance = new StringerSpans();
	public static final QuanenorLayout deckLayout = new QuanenorLayout();
	/** The stringers as a layout of pieces across the pallet's width; the views read it under several names. */
	public static final QuanenorLayout layout = new QuanenorLayout(3);
	public static final QuanenorLayout cachedModel = layout;
	public static final QuanenorLayout stringerLayout = layout;
	public static final QuanenorLayout crossBoards = layout;
	public static final QuanenorLayout spans = layout;
	public static final QuanenorLayout spacingModel = layout;
	public static final QuanenorLayout quanenorLayout = layout;
	public static final QuanenorLayout sideLayout = layout;
	public static final Offsets offsets = new Offsets();

	public static final Switch options = new Switch();
	public static final Switch plane = new Switch();
	public static final Switch designFlag = new Switch();
	public static final StringerDrawing grid = new StringerDrawing();
	public static final StringerDrawing frame = grid;

	public static final JCheckBox notchCheck = new JCheckBox();
	public static final JCheckBox sameWingsCheck = new JCheckBox();
	public static final JCheckBox sameLengthsBox = new JCheckBox();
	public static final JCheckBox centerCheck = new JCheckBox();
	public static final JCheckBox option60300 = new JCheckBox();
	public static final JCheckBox option10700 = new JCheckBox();
	public static final JCheckBox option10800 = new JCheckBox();
	/** The stringer count the stringer screen offers: " 6 (Max)" as it tells the user. */
	public static final JComboBox<Integer> countBox = new JComboBox<Integer>(new Integer[] { 2, 3, 4, 5, 6 });
	public static final JLabel countLabel = new JLabel();

	public static final Millimeter pendingField = new Millimeter(12.0, 120.0, true, "Stringer length: ");
	public static final Millimeter notchDepthUnit = new Millimeter(0.0, 12.0, true, "Notch depth: ");
	public static final Millimeter notchLengthUnit = new Millimeter(0.0, 60.0, true, "Notch length: ");
	public static final Millimeter centerUnit = new Millimeter(0.0, 120.0, true, "Center: ");
	public static final Millimeter dimension10900 = new Millimeter(0, Double.MAX_VALUE, true, "Stringer length: ");
	public static final Millimeter dimension11000 = new Millimeter(0, Double.MAX_VALUE, true, "Stringer height: ");
	public static final Millimeter dimension11100 = new Millimeter(0, Double.MAX_VALUE, true, "Notch depth: ");
	public static final Millimeter dimension11200 = new Millimeter(0, Double.MAX_VALUE, true, "Notch length: ");
	public static final Millimeter dimension11300 = new Millimeter(0, Double.MAX_VALUE, true, "Fillet radius: ");

	public static final Term filletTerm = Term.create("Notch", "Names the notch whose fillet radius is being changed.");

	public static final ColorAttribute stressColor = new ColorAttribute(67000, 220, 60, 40, 255);
	public static final ColorAttribute gridColor = new ColorAttribute(67100, 128, 128, 128, 255);
	public static final ColorAttribute nailColor = new ColorAttribute(67200, 64, 64, 64, 255);
	public static final ColorAttribute stringerColor = new ColorAttribute(67300, 205, 170, 125, 255);
	public static final ColorAttribute stringerEndColor = new ColorAttribute(67400, 160, 120, 80, 255);
	public static final ColorAttribute stringerEdgeColor = new ColorAttribute(67500, 0, 0, 0, 255);

	public static final CheckBoxFactory strengthColumn = new CheckBoxFactory(true, 67600, "Strength");
	public static final CheckBoxFactory loadColumn = new CheckBoxFactory(true, 67700, "Load");
	public static final CheckBoxFactory deflectionColumn = new CheckBoxFactory(true, 67800, "Deflection");
	public static final CheckBoxFactory stressColumn = new CheckBoxFactory(true, 67900, "Stress");

	public static final ListOption primaryOptions = new ListOption(54400);
	public static final ListOption secondaryOptions = new ListOption(64500);

	static {
		reset();
	}

	/** The stringers' edges across the pallet's width, 0 at its middle, as the deck segments are built on them. */
	public static final class StringerSpans {
		private double width;
		private double[] edges = new double[0];

		public final void setWidth(double w) { width = w; }

		/** Takes the stringers' edges afresh. */
		public final void clear() {
			edges = new double[2 * stringers.size()];
			for (int i = 0; i < stringers.size(); i++) {
				edges[2 * i] = stringers.get(i).start;
				edges[2 * i + 1] = stringers.get(i).start + stringers.get(i).width;
			}
		}

		public final double[] spans() {
			double[] s = edges.clone();
			for (int i = 0; i < s.length; i++) s[i] -= 0.5 * width;
			return s;
		}
	}

	/** The stringers of the pallet, with the questions the designer asks of them. */
	public static final class StringerList extends ArrayList<AnalysisSettings> {
		private static final long serialVersionUID = 1L;

		/** Three stringers of 1.5 inches, at both sides and in the middle of the pallet. */
		public final void reset() {
			clear();
			double w = 1.5;
			add(new AnalysisSettings(0.0, w));
			add(new AnalysisSettings(0.5 * (totalWidth - w), w));
			add(new AnalysisSettings(totalWidth - w, w));
		}

		public final boolean isMultiple() { return size() > 1; }

		/** True when the stringers lie symmetrically about the pallet's centre. */
		public final boolean isEven() {
			int n = size();
			for (int i = 0; i < n / 2; i++) {
				AnalysisSettings a = get(i);
				AnalysisSettings b = get(n - 1 - i);
				if (Math.abs(a.start - (totalWidth - b.start - b.width)) > 1e-6 || Math.abs(a.width - b.width) > 1e-6) return false;
			}
			return true;
		}

		/** The left edge of stringer i. */
		public final double position(int i) { return get(i).start; }

		/** The right edge of the last stringer. */
		public final double endPosition() {
			AnalysisSettings last = get(size() - 1);
			return last.start + last.width;
		}
	}

	/**
	 * The size offsets the load limit page tries: the deckboard thickness and the stringer width
	 * (the base, last value) added to the design's own sizes.
	 */
	public static final class Offsets {
		private double[] values = new double[] { 0.0, 0.0 };

		public final double[] getValues() { return values.clone(); }

		public final void setValues(double[] v) { values = v.clone(); }

		/** Sets the offset across the deck. */
		public final void setBase(double across) { values[values.length - 1] = across; }
	}

	/** A yes/no setting of the analysis views. */
	public static final class Switch {
		private boolean on;

		public final void setValue(boolean b) { on = b; }

		public final boolean isEnabled() { return on; }

		public final boolean isInverted() { return on; }

		public final boolean isClustered() { return on; }
	}

	/** Draws the stringers as boxes under the deck. */
	public static final class StringerDrawing {
		private void boxes(int mode, GL2 gl) {
			double z1 = baseHeight + stringerHeight;
			for (int i = 0; i < stringers.size(); i++) {
				AnalysisSettings s = stringers.get(i);
				double x0 = -0.5 * stringerLength;
				double x1 = 0.5 * stringerLength;
				double y0 = s.start - 0.5 * totalWidth;
				double y1 = y0 + s.width;
				gl.glBegin(mode);
				gl.glVertex3d(x0, z1, y0);
				gl.glVertex3d(x1, z1, y0);
				gl.glVertex3d(x1, z1, y1);
				gl.glVertex3d(x0, z1, y1);
				gl.glEnd();
				gl.glBegin(mode);
				gl.glVertex3d(x0, baseHeight, y0);
				gl.glVertex3d(x1, baseHeight, y0);
				gl.glVertex3d(x1, z1, y0);
				gl.glVertex3d(x0, z1, y0);
				gl.glEnd();
			}
		}

		public final void drawFilled(GL2 gl) { boxes(GL2.GL_QUADS, gl); }

		public final void drawOutlined(GL2 gl) { boxes(GL2.GL_LINE_LOOP, gl); }

		public final void drawFrame(GL2 gl) { boxes(GL2.GL_LINE_LOOP, gl); }
	}

	// ------------------------------------------------------------ binding to the design

	public static void attach(PalletDesignPanel panel) { design = panel; }

	public static void bind(PalletDesignPanel panel) { attach(panel); sync(panel); }

	public static void bindDesign(PalletDesignPanel panel) { bind(panel); }

	/** Reads the pallet's length and width from the design. */
	public static void sync(PalletDesignPanel panel) {
		design = panel;
		applyLength(panel);
		applyWidth(panel);
	}

	public static void syncTo(PalletDesignPanel panel) { sync(panel); }

	public static void applyTo(PalletDesignPanel panel) { sync(panel); }

	public static void applyToPanel(PalletDesignPanel panel) { sync(panel); }

	public static void applyLength(PalletDesignPanel panel) {
		double length = panel.getLengthValue(false);
		if (length > 0.0) stringerLength = length;
	}

	/** Takes the pallet's width; the stringers keep their places relative to the sides. */
	public static void applyWidth(PalletDesignPanel panel) {
		double width = panel.getWidthValue(false);
		if (width > 0.0 && Math.abs(width - totalWidth) > 1e-9) {
			double old = totalWidth;
			totalWidth = width;
			for (int i = 0; i < stringers.size(); i++) {
				AnalysisSettings s = stringers.get(i);
				s.start = (s.start + 0.5 * s.width) * width / old - 0.5 * s.width;
			}
			refreshStringers();
		}
	}

	/** Attaches the panel and puts the pallet's extent along its length, 0 at the middle, into sizes (the range the supports are clipped to). */
	public static void load(PalletDesignPanel panel, double[] sizes) {
		attach(panel);
		refreshStringers();
		double half = 0.5 * panel.getLengthValue(false);
		sizes[0] = -half;
		sizes[1] = half;
	}

	/** Back to a new design's stringers. */
	public static void load() { reset(); }

	public static void reset() {
		stringerLength = 48.0;
		totalWidth = 40.0;
		stringerHeight = 3.5;
		notchDepth = 1.5;
		notchLength = 9.0;
		filletRadius = 1.0;
		notched = false;
		originShift = 0.0;
		maxLoad = 0.0;
		modified = false;
		positions.clear();
		stringers.reset();
		refreshStringers();
	}

	/** The current stringers become the saved ones (Persistent.reset). */
	public static void resetAll() { modified = false; }

	public static void clear() { reset(); }

	public static void update() { refreshStringers(); }

	public static void refresh() { refreshStringers(); }

	public static void refresh(boolean fromLayout) {
		if (pushing) return;
		if (fromLayout) {
			refreshStringers();
			return;
		}
		// A change of the stringer layout: the stringers take its pieces.
		double[] edges = layout.getEdges();
		if (edges.length >= 2) {
			stringers.clear();
			for (int i = 0; i + 1 < edges.length; i += 2) {
				stringers.add(new AnalysisSettings(edges[i], edges[i + 1] - edges[i]));
			}
			modified = true;
		}
		countLabel.setText(Integer.toString(stringers.size()));
	}

	/** True while the stringers are being copied into the layout, whose change notice comes back here. */
	private static boolean pushing = false;

	/** Copies the stringers into the layouts that draw and edit them. */
	private static void refreshStringers() {
		if (pushing) return;
		pushing = true;
		try {
			pushStringers();
		} finally {
			pushing = false;
		}
	}

	private static void pushStringers() {
		double[] edges = new double[2 * stringers.size()];
		for (int i = 0; i < stringers.size(); i++) {
			edges[2 * i] = stringers.get(i).start;
			edges[2 * i + 1] = stringers.get(i).start + stringers.get(i).width;
		}
		layout.setEdges(totalWidth, edges);
		// The count box shows the current count (a count it does not offer leaves it as it is).
		countBox.setSelectedItem(Integer.valueOf(stringers.size()));
		positions.clear();
		if (notched) {
			positions.add(getEndLength() + 0.5 * notchLength);
			positions.add(stringerLength - getEndLength() - 0.5 * notchLength);
		}
		countLabel.setText(Integer.toString(stringers.size()));
	}

	public static void prepareMode(boolean block) {
		blockMode = block;
		if (!block) refreshStringers();
	}

	public static void setActive(boolean b) { active = b; }

	public static boolean isActive() { return active; }

	public static boolean isEnabled() { return active && !blockMode; }

	public static boolean isModified() { return modified; }

	public static void setSingleFace(boolean b) { singleFace = b; }

	public static void setNotchEnabled(boolean b) {
		notched = b;
		notchCheck.setSelected(b);
		refreshStringers();
	}

	public static void setOffsetsEnabled(boolean b) { offsetsEnabled = b; }

	public static void setBounds(double[] insets) {
		if (insets != null && insets.length > 1) {
			minBound = -0.5 * stringerLength + insets[0];
			maxBound = 0.5 * stringerLength - insets[1];
		}
	}

	public static void setBaseHeight(double h) { baseHeight = h; }

	/** The unit-load view centres the pallet's height: its underside moves to d, and the frame stands on the bottom deck above it. */
	public static void shift(double d) {
		originShift = d;
		baseHeight = d + (singleFace ? 0.0 : ComponentBoards.getBottomThickness());
	}

	public static void shiftOrigin(double d) { originShift = d; }

	public static void applyFlag(boolean b) { flagged = b; }

	/** Takes the wing flags: the wings are the same when all flags agree; false when nothing changed. */
	public static boolean applyFlags(boolean[] sameWings, boolean extremeChanged) {
		boolean same = true;
		for (int i = 0; i < sameWings.length; i++) same &= sameWings[i];
		boolean changed = sameWingsCheck.isSelected() != same || extremeChanged;
		sameWingsCheck.setSelected(same);
		return changed;
	}

	/** True when the stringer count box asks for a count other than the current one. */
	public static boolean applyCount() {
		Object chosen = countBox.getSelectedItem();
		if (!(chosen instanceof Integer)) return false;
		int n = ((Integer) chosen).intValue();
		if (n == stringers.size() || n < 2) return false;
		double w = stringers.isEmpty() ? 1.5 : stringers.get(0).width;
		stringers.clear();
		for (int i = 0; i < n; i++) {
			stringers.add(new AnalysisSettings(i * (totalWidth - w) / (n - 1), w));
		}
		modified = true;
		refreshStringers();
		return true;
	}

	// ------------------------------------------------------------ reading the stringers

	public static AnalysisSettings[] getStringerSettings() { return stringers.toArray(new AnalysisSettings[stringers.size()]); }

	/** The middle stringer (the one that carries most of a uniform load). */
	public static AnalysisSettings getStringer() { return stringers.get(stringers.size() / 2); }

	public static int getStringerCount() { return stringers.size(); }

	public static double getStringerLength() { return stringerLength; }

	public static double getLength() { return stringerLength; }

	public static double getHeight() { return stringerHeight; }

	public static double getStringerThickness() { return stringerHeight; }

	public static double getMiddleDepth() { return stringerHeight; }

	/** The stringers' width, with the width offset the load limit page tries (offsets' last value). */
	public static double getStringerWidth() {
		double[] o = offsets.getValues();
		return stringers.isEmpty() ? 0.0 : stringers.get(0).width + o[o.length - 1];
	}

	public static double getTotalWidth() { return totalWidth; }

	public static double getStringerTotal() { return totalWidth; }

	/** The overhang of the deck beyond the first stringer. */
	public static double getWingWidth() { return stringers.isEmpty() ? 0.0 : stringers.get(0).start; }

	public static double getOffset() { return getWingWidth(); }

	/** Where a run of the given span starts when it is centred on the stringers' length. */
	public static double offset(double span) { return 0.5 * (stringerLength - span); }

	/** The distance between the two outer stringers' outer faces. */
	public static double getInnerLength() { return stringers.isEmpty() ? 0.0 : stringers.endPosition() - stringers.position(0); }

	/** The stringers' height, the base that the pallet's layer sizes stack on. */
	public static double getBaseLength() { return stringerHeight; }

	/** The stringers' height: the level between the top deck and the bottom deck. */
	public static double getStringerSpan() { return stringerHeight; }

	public static double getSpacing() { return stringers.size() < 2 ? 0.0 : stringers.position(1) - stringers.position(0); }

	/** The stringers' height, the level under the top deck that the unit-load view stacks. */
	public static double getEndSpacing() { return stringerHeight; }

	/** The depth of the whole pallet: deck, stringer and base. */
	public static double getDepth() { return ComponentBoards.getTopThickness() + stringerHeight + (singleFace ? 0.0 : ComponentBoards.getBottomThickness()); }

	/** The stringers' left edges relative to the pallet's side. */
	public static double[] valueAt(double origin) {
		double[] x = new double[2 * stringers.size()];
		for (int i = 0; i < stringers.size(); i++) {
			x[2 * i] = stringers.get(i).start - origin;
			x[2 * i + 1] = stringers.get(i).start + stringers.get(i).width - origin;
		}
		return x;
	}

	public static double[] spanAt(double origin) { return valueAt(origin); }

	public static double[] computeEdges(double origin) { return valueAt(origin); }

	public static double[] getGrid(double origin) { return valueAt(origin); }

	public static double[] getLimits(double origin) { return valueAt(origin); }

	public static double[] boundsFor(double origin) { return valueAt(origin); }

	/** The stringer edges with 0 at the pallet's centre line. */
	public static double[] centerOffsets(double halfLength) { return valueAt(0.5 * totalWidth); }

	/** The stringer edges measured from the centre of a panel of the given length. */
	public static double[] spanEdges(double panelLength) { return valueAt(0.5 * (totalWidth - panelLength) + 0.5 * panelLength); }

	/** The stringer edges across a width (the pallet's own width when 0): start and end of each stringer. */
	public static double[] getPositions(double width) {
		double w = width > 0 ? width : totalWidth;
		double[] c = new double[2 * stringers.size()];
		for (int i = 0; i < c.length; i++) c[i] = stringers.get(i / 2).getCenter() * w / totalWidth + (i % 2 - 0.5) * getStringerWidth();
		return c;
	}

	/** The side profile of a stringer: its ends and, on a notched stringer, the notch edges. */
	public static double[] profile() {
		if (!notched) return new double[] { 0.0, stringerLength };
		double e = getEndLength();
		return new double[] { 0.0, e, e + notchLength, stringerLength - e - notchLength, stringerLength - e, stringerLength };
	}

	/** The stringer segments between notches: pairs of start and end along the stringer. */
	public static double[] getStringerSegments(boolean top, boolean whole) {
		if (!notched || top || whole) return new double[] { 0.0, stringerLength };
		double e = getEndLength();
		return new double[] { 0.0, e, e + notchLength, stringerLength - e - notchLength, stringerLength - e, stringerLength };
	}

	/** The length patterns the bottom boards span (from one notch or stringer end to the next); sets a bit per pattern used. */
	public static double[][] buildPatterns(BitSet used) {
		double[] p = profile();
		double[][] patterns = new double[p.length / 2][];
		for (int i = 0; i + 1 < p.length; i += 2) {
			patterns[i / 2] = new double[] { p[i] - 0.5 * stringerLength, p[i + 1] - 0.5 * stringerLength };
			used.set(8 + Math.min(2, i / 2));
		}
		return patterns;
	}

	// ------------------------------------------------------------ notches

	public static boolean hasNotches() { return notched; }

	public static boolean isPartial4Way() { return notched; }

	public static double getNotchDepth() { return notchDepth; }

	public static double depth() { return notchDepth; }

	public static double getNotchWidth() { return notchLength; }

	public static double notchLength() { return notchLength; }

	public static double quanenorLength() { return notchLength; }

	/** The length of stringer from its end to the first notch: the notches sit at the quarter points. */
	public static double getEndLength() { return Math.max(0.0, 0.25 * stringerLength - 0.5 * notchLength); }

	public static double location() { return getEndLength(); }

	/** The longest notch that leaves each end and the middle a sixth of the stringer. */
	public static double getNotchLengthLimit() { return stringerLength / 3.0; }

	public static double getFilletRadius() { return filletRadius; }

	public static double radius() { return filletRadius; }

	public static String getFilletText() { return Millimeter.formatLength(filletRadius); }

	public static String formatLength(double length) { return Millimeter.formatLength(length); }

	/** Why a notch of this depth is not allowed, or null. */
	public static String validateNotchDepth(double depth) {
		if (depth < 0.0) return "the notch depth cannot be negative";
		if (depth > 0.5 * stringerHeight) return "the notch would cut more than half the stringer's height";
		return null;
	}

	/** Why a fillet of this radius is not allowed, or null. */
	public static String validateRadius(double radius, Term name) {
		if (radius < 0.0) return "the " + name.getText() + " fillet radius cannot be negative";
		if (radius > notchDepth) return "the " + name.getText() + " fillet radius is larger than the notch depth";
		return null;
	}

	public static String validateFillet(double radius, JCheckBox notchBox) {
		if (!notchBox.isSelected()) return null;
		return validateRadius(radius, filletTerm);
	}

	/** Why a span from the wing (or a stringer) of this size cannot be taken, or null. */
	public static String validateSpan(double left, double right, Millimeter unit) {
		if (left < 0.0 || right < 0.0) return "a span must not be negative";
		if (left + right > totalWidth + 1e-9) return "the span reaches past the pallet side";
		return null;
	}

	// ------------------------------------------------------------ analysis switches

	public static boolean hasInteriorBearer() { return stringers.size() > 2; }

	/** True when the stringers carry a span of the load between them (more than one stringer). */
	public static boolean hasLoadSpan() { return stringers.size() > 1 && stringers.position(1) > stringers.position(0) + stringers.get(0).width; }

	/**
	 * How densely the top deck covers the stringers: the deckboards' total width over the
	 * stringer length (1 for a solid deck).
	 */
	public static double getDensity() {
		double width = 0.0;
		ComponentBoards[] top = ComponentBoards.getTopBoards();
		for (int i = 0; i < top.length; i++) width += top[i].getWidth();
		return stringerLength > 0.0 ? width / stringerLength : 0.0;
	}

	/** A pallet without a top deck has no deck density to take. */
	public static boolean isDensityIgnored() { return ComponentBoards.getTopBoards().length == 0; }

	/** Stringer spans over which a top deckboard is analysed: the clear spans between stringers. */
	public static double[] getAllowableRange() {
		if (stringers.size() < 2) return new double[] { totalWidth };
		double[] r = new double[stringers.size() - 1];
		for (int i = 0; i < r.length; i++) {
			r[i] = stringers.position(i + 1) - (stringers.position(i) + stringers.get(i).width);
		}
		return r;
	}

	public static boolean isPaired() { return stringers.size() % 2 == 0; }

	public static boolean isSpecial() { return notched; }

	public static boolean isLegacy() { return legacy; }

	public static boolean isExtended() { return notched; }

	public static boolean isAlternateBase() { return singleFace; }

	public static boolean useMargins() { return offsetsEnabled; }

	public static double getFirstMargin() { return getWingWidth(); }

	public static double getSecondMargin() { return getSpacing(); }

	public static double getBaseValue() { return stringerHeight; }

	public static double getPrimaryValue() { return stringerLength; }

	public static double getSecondaryValue() { return totalWidth; }

	/** The stringers' part of a face load: their total width times the length times the pressure in results[0]. */
	public static double faceLoad(Object[] parts, double[] results) {
		double width = 0.0;
		for (int i = 0; i < stringers.size(); i++) width += stringers.get(i).width;
		double pressure = (results != null && results.length > 0) ? results[0] : 0.0;
		return width * stringerLength * pressure;
	}

	/** The joints of each deckboard: one row of fasteners per stringer a board crosses. */
	public static int multiplier() { return Math.max(1, stringers.size()); }

	public static int getCurrentNumber() { return currentNumber; }

	/** The settings the elastic pressure views read: those of the middle stringer. */
	public static AnalysisSettings getInstance() { return getStringer(); }

	public static double getMaxLoad() { return maxLoad; }

	/** Records the largest stringer load found by the analysis, for the stress views. */
	public static void setMaxLoad(double load) { maxLoad = load; }

	// ------------------------------------------------------------ drawing

	/** Draws the stringers between the two levels (their underside and the deck's), as drawBase does for the stress view. */
	public static void drawScale(double base, double deck, boolean shaded, GL2 gl) { drawBase(base, deck, shaded, gl); }

	/** Draws the stringers standing on the base level (their underside) up to the deck's underside. */
	public static void drawBase(double base, double deck, boolean preview, GL2 gl) {
		setBaseHeight(base);
		if (preview) grid.drawOutlined(gl); else grid.drawFilled(gl);
	}

	/**
	 * Marks the stringer positions along the deck between the two levels, on the pallet's centre
	 * line (the views draw with y up and the pallet centred; originShift is a height, not a depth).
	 */
	public static void drawMarkers(boolean on, double[] marks, double top, double bottom, Object model, GL2 gl) {
		if (!on || marks == null) return;
		gl.glBegin(GL2.GL_LINES);
		for (int i = 0; i < marks.length; i++) {
			gl.glVertex3d(marks[i], top, 0.0);
			gl.glVertex3d(marks[i], bottom, 0.0);
		}
		gl.glEnd();
	}

	// ------------------------------------------------------------ session files

	public static void saveSettings(DataWriter out) {
		try {
			out.writeInt(11500);
			out.writeDouble(stringerLength);
			out.writeDouble(totalWidth);
			out.writeDouble(stringerHeight);
			out.writeInt(stringers.size());
			for (int i = 0; i < stringers.size(); i++) {
				out.writeDouble(stringers.get(i).start);
				out.writeDouble(stringers.get(i).width);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void saveExtras(DataWriter out) {
		try {
			out.writeInt(54200);
			out.writeBoolean(notched);
			out.writeDouble(notchDepth);
			out.writeDouble(notchLength);
			out.writeDouble(filletRadius);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void readSettings(DataStream in) {
		try {
			stringerLength = in.readDouble();
			totalWidth = in.readDouble();
			stringerHeight = in.readDouble();
			int n = in.readInt();
			stringers.clear();
			for (int i = 0; i < n; i++) {
				double s = in.readDouble();
				stringers.add(new AnalysisSettings(s, in.readDouble()));
			}
			refreshStringers();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads the notch settings; the top side's and the bottom side's are stored alike. */
	public static void readSide(boolean top, DataStream in) {
		try {
			notched = in.readBoolean();
			notchDepth = in.readDouble();
			notchLength = in.readDouble();
			filletRadius = in.readDouble();
			refreshStringers();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
