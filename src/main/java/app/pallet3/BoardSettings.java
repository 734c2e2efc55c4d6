package app.pallet3;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import javax.swing.JCheckBox;

import app.design.DataStream;
import app.design.PalletDesigner;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.hardware.DoubleArrayModel;
import format2.Millimeter;
import layout.Legend;
import pallet.RackDesigner;
import quanenor.QuanenorLayout;

/**
 * The block pallet settings that the design panel, the 3D views, the reports and the analysis
 * share: the board layouts of each layer, the offsets of the deck runs, the colours of the block
 * pallet parts, the view angles and the cut list columns.
 *
 * The layouts bound in the design panel hold the persisted board positions and widths: the block
 * rows along the length (railGroup) and across the width (altRailGroup), the top deckboards
 * (deckGroup), the bottom stringer boards (altDeckGroup), the stringer boards (stringerGroup) and
 * the shared groups. Several screens name the top and bottom deck layouts differently; those names
 * refer to the same layouts.
 */
public final class BoardSettings {

	// Layouts bound to the design panel's persisted inputs.
	public static QuanenorLayout railGroup = new QuanenorLayout();
	public static QuanenorLayout altRailGroup = new QuanenorLayout();
	public static QuanenorLayout deckGroup = new QuanenorLayout();
	public static QuanenorLayout altDeckGroup = new QuanenorLayout();
	public static QuanenorLayout stringerGroup = new QuanenorLayout();
	public static QuanenorLayout altStringerGroup = new QuanenorLayout();
	public static QuanenorLayout group61100 = new QuanenorLayout();
	public static QuanenorLayout group61200 = new QuanenorLayout();
	private static final QuanenorLayout[] bound = {railGroup, altRailGroup, deckGroup, altDeckGroup,
		stringerGroup, altStringerGroup, group61100, group61200};

	// The top deckboards (layer 0) and the bottom deckboards (layer 4) under their other names.
	public static QuanenorLayout topDeck = railGroup;
	public static QuanenorLayout topLayout = railGroup;
	public static QuanenorLayout firstLayout = railGroup;
	public static QuanenorLayout bottomDeck = altRailGroup;
	public static QuanenorLayout bottomLayout = altRailGroup;
	public static QuanenorLayout secondLayout = altRailGroup;
	// The same block rows as the rack analysis names them: along the length and across the width.
	public static QuanenorLayout lengthLayout = railGroup;
	public static QuanenorLayout widthLayout = altRailGroup;

	// Bottom stringer boards (layer 3) and base boards (layer 6).
	public static QuanenorLayout lowerLayout = altDeckGroup;
	public static QuanenorLayout baseLayout = stringerGroup;

	// Layouts of the block style and location screens.
	public static QuanenorLayout upperLayout = new QuanenorLayout();
	public static QuanenorLayout altLayout = new QuanenorLayout();
	public static QuanenorLayout mainLayout = new QuanenorLayout();
	public static QuanenorLayout scratchLayout = new QuanenorLayout();
	public static QuanenorLayout sideLayout = new QuanenorLayout();
	public static QuanenorLayout centerLayout = new QuanenorLayout();
	public static QuanenorLayout centerLayoutA = new QuanenorLayout();
	public static QuanenorLayout centerLayoutB = new QuanenorLayout();
	public static QuanenorLayout endLayoutA = new QuanenorLayout();
	public static QuanenorLayout endLayoutB = new QuanenorLayout();
	public static QuanenorLayout lengthDeckLayout = new QuanenorLayout();
	public static QuanenorLayout widthDeckLayout = new QuanenorLayout();
	public static QuanenorLayout firstSegmentLayout = new QuanenorLayout();
	public static QuanenorLayout secondSegmentLayout = new QuanenorLayout();
	public static QuanenorLayout centerSegmentLayout = new QuanenorLayout();
	// The block rows that the location screen places: along the length and across the width.
	public static QuanenorLayout defaultLengthLayout = railGroup;
	public static QuanenorLayout defaultWidthLayout = altRailGroup;
	public static QuanenorLayout caseOneLayout = new QuanenorLayout();
	public static QuanenorLayout caseThreeLayout = new QuanenorLayout();
	public static QuanenorLayout caseFiveLayout = new QuanenorLayout();
	public static QuanenorLayout topDeckboards = new QuanenorLayout();
	public static QuanenorLayout topStringers = new QuanenorLayout();
	public static QuanenorLayout endBoards = new QuanenorLayout();

	// Board runs of the perimeter, wings, ends and cross boards. The Overlap styles' wing and inner
	// runs are the layouts that the style screen fits (StyleOptionPanel, BottomBoardStylePanel); the
	// cross boards are the top deckboards that the deck steps lay out, the perimeter runs the
	// stringer boards that their step sizes.
	public static QuanenorLayout edgeSpans = new QuanenorLayout();
	public static QuanenorLayout endSpans = new QuanenorLayout();
	public static QuanenorLayout wingSpans = scratchLayout;
	public static QuanenorLayout perimeterSpans = stringerGroup;
	public static QuanenorLayout innerSpans = altLayout;
	public static QuanenorLayout crossSpans = deckGroup;

	// The layouts picked for the upper and lower outline.
	public static LayoutChoice upperLayoutBox = new LayoutChoice(upperLayout);
	public static LayoutChoice lowerLayoutBox = new LayoutChoice(lowerLayout);

	// Offsets of the deck runs along the length (top) and across the width (bottom).
	public static Millimeter topOffset = new Millimeter(-100.0, 100.0, true, "Offset: ", 0.0);
	public static Millimeter bottomOffset = new Millimeter(-100.0, 100.0, true, "Offset: ", 0.0);
	public static Millimeter lengthOffset = topOffset;
	public static Millimeter widthOffset = bottomOffset;
	public static Millimeter firstOffset = topOffset;
	public static Millimeter secondOffset = bottomOffset;
	public static Millimeter topUnits = topOffset;
	public static Millimeter bottomUnits = bottomOffset;

	// Chamfer and corner clip sizes of the blocks; 0 for none.
	public static Millimeter chamferSize = new Millimeter(0.0, 100.0, true, "Chamfer: ", 0.0);
	public static Millimeter cornerClipSize = new Millimeter(0.0, 100.0, true, "Corner clip: ", 0.0);

	// Options of the upper outline: outlined, limited and aligned.
	private static JCheckBox upperOutlineBox = CheckBoxFactory.create("Upper outline");
	private static JCheckBox upperLimitBox = CheckBoxFactory.create("Upper limit");
	private static JCheckBox upperAlignmentBox = CheckBoxFactory.create("Upper alignment");

	// Board lists of the cut list and the previews.
	public static DoubleArrayModel reusable = new DoubleArrayModel(66300);
	public static DoubleArrayModel singleUse = new DoubleArrayModel(66310);
	public static DoubleArrayModel copyModel = new DoubleArrayModel(66320);
	public static DoubleArrayModel segments = new DoubleArrayModel(66330);

	// Colours of the block pallet parts in the 3D views.
	public static ColorAttribute blockColor = new ColorAttribute(66000, 190, 150, 100, 255);
	public static ColorAttribute blockEdgeColor = new ColorAttribute(66010, 0, 0, 0, 255);
	public static ColorAttribute blockEndColor = new ColorAttribute(66020, 160, 120, 80, 255);
	public static ColorAttribute faceColor = new ColorAttribute(66030, 215, 185, 140, 255);
	public static ColorAttribute edgeColor = new ColorAttribute(66040, 0, 0, 0, 255);
	public static ColorAttribute fastenerColor = new ColorAttribute(66050, 64, 64, 64, 255);
	public static ColorAttribute nailColor = new ColorAttribute(66060, 96, 96, 96, 255);
	public static ColorAttribute selectedColor = new ColorAttribute(66070, 255, 200, 0, 255);
	public static ColorAttribute sideColor = new ColorAttribute(66080, 229, 229, 229, 255);
	public static ColorAttribute stringerColor = new ColorAttribute(66090, 205, 170, 125, 255);
	public static ColorAttribute stringerEdgeColor = new ColorAttribute(66100, 0, 0, 0, 255);
	public static ColorAttribute stringerEndColor = new ColorAttribute(66110, 175, 140, 95, 255);
	public static ColorAttribute frontColor = new ColorAttribute(66120, 0, 0, 0, 255);
	public static ColorAttribute endColor = new ColorAttribute(66130, 0, 0, 0, 255);
	public static ColorAttribute innerColor = new ColorAttribute(66140, 0, 0, 0, 255);
	public static ColorAttribute faceStyle = faceColor;
	public static ColorAttribute detailStyle = edgeColor;

	private static final ColorAttribute[] colors = {blockColor, blockEdgeColor, blockEndColor, faceColor,
		edgeColor, fastenerColor, nailColor, selectedColor, sideColor, stringerColor, stringerEdgeColor,
		stringerEndColor, frontColor, endColor, innerColor};

	/**
	 * RGBA rows of the style table, one per part colour in the order of colors. A style key whose
	 * sub id is a part colour's id overwrites that part's row.
	 */
	public static float[][] colorTable = new float[colors.length][];

	// Cut list columns.
	public static CheckBoxFactory countUnitColumn = new CheckBoxFactory(true, 66200, "Count units");
	public static CheckBoxFactory lengthUnitColumn = new CheckBoxFactory(true, 66210, "Length units");
	public static CheckBoxFactory widthUnitColumn = new CheckBoxFactory(true, 66220, "Width units");
	public static CheckBoxFactory thicknessUnitColumn = new CheckBoxFactory(true, 66230, "Thickness units");
	public static CheckBoxFactory volumeColumn = new CheckBoxFactory(true, 66240, "Volume");
	public static CheckBoxFactory weightColumn = new CheckBoxFactory(true, 66250, "Weight");
	public static CheckBoxFactory speciesColumn = new CheckBoxFactory(true, 66260, "Species");
	public static CheckBoxFactory gradeColumn = new CheckBoxFactory(true, 66270, "Grade");
	public static CheckBoxFactory moistureColumn = new CheckBoxFactory(true, 66280, "Moisture");
	public static CheckBoxFactory treatmentColumn = new CheckBoxFactory(true, 66290, "Treatment");
	public static CheckBoxFactory priceColumn = new CheckBoxFactory(false, 66295, "Price");
	public static CheckBoxFactory costColumn = new CheckBoxFactory(false, 66298, "Cost");

	// Legends of the top and bottom 3D views.
	public static Legend topLegend;
	public static Legend bottomLegend;

	// Stored view angles, azimuth and elevation: the 3D view's last rotation, where a new deck view
	// starts.
	public static double viewAngleX = 0.0;
	public static double viewAngleY = 0.0;

	// Length and width the last heading build of the segments covered.
	public static double computedLength;
	public static double computedWidth;

	// The step names of the block pallet screens, by arrangement group as the panel lays them out.
	private static final String[] perimeterSteps = {"lumber", "block grid counts", "block sides",
		"block locations", "stringer boards", "top deckboards", "top fasteners", "perimeter boards",
		"perimeter board fasteners"};
	private static final String[] uniSteps = {"lumber", "block grid counts", "block sides", "block locations",
		"stringer boards", "top deckboards", "top fasteners", "uni-directional boards",
		"uni-directional board nails"};
	private static final String[] doubleDeckSteps = {"lumber", "block grid counts", "block sides",
		"block locations", "top stringer boards", "top deckboards", "top fasteners",
		"bottom stringer boards", "bottom deckboards", "bottom quanenor fasteners"};
	private static final String[] deckSteps = {"lumber", "block grid counts", "block sides", "block locations",
		"stringer boards", "deckboards", "fasteners"};

	private static PalletDesignPanel panel;
	private static boolean active = true;
	private static int loadingId;
	private static double[][] bottomOutline;

	public BoardSettings() {
	}

	/** Holds which layout an outline uses. */
	public static final class LayoutChoice {
		private QuanenorLayout selected;

		LayoutChoice(QuanenorLayout initial) {
			selected = initial;
		}

		public final void select(QuanenorLayout layout) {
			selected = layout;
		}
	}

	/** The design panel whose block pallet these settings describe. */
	public static void attach(PalletDesignPanel designPanel) {
		panel = designPanel;
	}

	public static void setActive(boolean on) {
		active = on;
	}

	public static JCheckBox getUpperOutlineBox() {
		return upperOutlineBox;
	}

	public static JCheckBox getUpperLimitBox() {
		return upperLimitBox;
	}

	public static JCheckBox getUpperAlignmentBox() {
		return upperAlignmentBox;
	}

	/** True when the upper side of the block pallet is outlined. */
	public static boolean isOutlineEnabled() {
		return active && upperOutlineBox.isSelected();
	}

	/** True when the upper side's board runs are limited by the deck cases. */
	public static boolean isUpperLimited() {
		return upperLimitBox.isSelected();
	}

	/** True when the upper side's limits are aligned across all the board groups. */
	public static boolean isUpperAligned() {
		return upperAlignmentBox.isSelected();
	}

	public static boolean isChamfered() {
		return 0.0 < chamferSize.getValue();
	}

	public static boolean hasClippedCorners() {
		return 0.0 < cornerClipSize.getValue();
	}

	/** Adds the part colours to the persisted columns, so they are saved with the design. */
	public static void addSharedColumns(ArrayList list) {
		for (int i = 0; i < colors.length; i++) {
			list.add(colors[i]);
		}
	}

	/** Row of colorTable for a part colour id, or -1. */
	public static int indexOf(int id) {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i].index == id) {
				return i;
			}
		}
		return -1;
	}

	/** Extent of the boards running the full length: from one pallet end to the other. */
	public static double[] boundsFor(double halfLength) {
		return new double[] {-halfLength, halfLength};
	}

	/** Range a board run along the length may take: the pallet from end to end. */
	public static double[] rangeFor(double length) {
		return new double[] {0.0, length};
	}

	/** The run of a board spanning the whole length. */
	public static double[] lengthSpan(double length) {
		return new double[] {0.0, length};
	}

	/** Name of a block pallet step of the arrangement, for the missing input message. */
	public static String describeStep(int arrangement, int step) {
		String[] steps;
		switch (arrangement) {
		case 0:
		case 1:
			steps = perimeterSteps;
			break;
		case 2:
		case 3:
			steps = uniSteps;
			break;
		case 4:
		case 5:
			steps = doubleDeckSteps;
			break;
		default:
			steps = deckSteps;
			break;
		}
		return step < steps.length ? steps[step] : "details";
	}

	/** True when the bottom of the pallet is not symmetric, so its mirror image differs. */
	public static boolean isAsymmetric(PalletDesignPanel design) {
		return design.isBlockMode() && !(bottomLayout.isSymmetric() && lowerLayout.isSymmetric());
	}

	/** A mirrored analysis case differs from the plain one only for an asymmetric bottom. */
	public static boolean allowsMirrored(PalletDesigner designer) {
		return isAsymmetric(designer.getPalletDesign());
	}

	/** A bulged case applies to block pallets with bottom deckboards on bottom stringer boards. */
	public static boolean allowsBulged(PalletDesigner designer) {
		PalletDesignPanel design = designer.getPalletDesign();
		return design.isBlockMode() && design.getFaceCount() == 5;
	}

	/** Keeps the bottom outline the analysis found for a block pallet. */
	public static void applyOutline(double[][] outline, PalletDesignPanel design) {
		bottomOutline = outline;
		attach(design);
	}

	/** Refreshes the layouts bound to the design's inputs before a block pallet is built. */
	public static void prepare() {
		for (int i = 0; i < bound.length; i++) {
			bound[i].refresh();
		}
	}

	/** Attaches the loaded design; its layouts take back the inputs the file set, then are refreshed. */
	public static void prepare(PalletDesignPanel design) {
		attach(design);
		for (int i = 0; i < bound.length; i++) {
			bound[i].rebind();
		}
		prepare();
	}

	/** Takes the panel's current values before the segments are built. */
	public static void loadFrom(PalletDesignPanel design) {
		attach(design);
		// The block rows run along the length (top) and across the width (bottom).
		topDeck.setLength(design.getLengthValue(true));
		crossSpans.setLength(design.getLengthValue(true));
		bottomDeck.setLength(design.getWidthValue(true));
		prepare();
		// Until the location step solves them, the stringer boards lie on the block rows across
		// the width and the top deckboards over the block rows along the length.
		if (perimeterSpans.getPieceCount() == 0) perimeterSpans.setEdges(design.getWidthValue(true), bottomDeck.getEdges());
		if (crossSpans.getPieceCount() == 0) crossSpans.setEdges(design.getLengthValue(true), topDeck.getEdges());
		// A session keeps no Overlap runs (a loaded design): until the style screen fits them, they
		// are the deck layouts as that screen takes them.
		int style = design.getArrangementIndex();
		if ((style == 4 || style == 5) && innerSpans.getPieceCount() == 0) innerSpans.copyFrom(style == 4 ? topDeck : bottomDeck);
		if ((style == 4 || style == 5) && wingSpans.getPieceCount() == 0) wingSpans.copyFrom(style == 4 ? bottomDeck : topDeck);
	}

	/** Refreshes the layouts after the panel's values were loaded or changed. */
	public static void update(PalletDesignPanel design) {
		loadFrom(design);
		bottomOutline = null;
	}

	/**
	 * Applies a changed board length or width: the block rows and the boards laid on them are
	 * spread over the new size, then the layouts are refreshed from the panel.
	 */
	public static void apply(RackDesigner rack, PalletDesigner designer, PalletDesignPanel design) {
		resize(topDeck, design.getLengthValue(true));
		resize(crossSpans, design.getLengthValue(true));
		resize(bottomDeck, design.getWidthValue(true));
		resize(perimeterSpans, design.getWidthValue(true));
		update(design);
	}

	/** Scales a layout's gaps from the end to end size its pieces cover to a new size; the widths stay. */
	private static void resize(QuanenorLayout layout, double size) {
		layout.setLength(layout.getLastEdge());
		layout.resizeTo(false, size);
	}

	/** Takes the layouts of an arrangement case the style screen fitted. */
	public static void applyCase(int arrangement, PalletDesignPanel design) {
		update(design);
	}

	/** Notes the id of the block a file is reading. */
	public static void beginLoad(int id) {
		loadingId = id;
	}

	/** Reads a deck side's board positions and widths: a count, then the positions, then the widths. */
	public static void readSide(boolean top, DataStream in) {
		try {
			int n = in.readInt();
			double[] positions = new double[n];
			double[] widths = new double[n];
			for (int i = 0; i < n; i++) {
				positions[i] = in.readDouble();
			}
			for (int i = 0; i < n; i++) {
				widths[i] = in.readDouble();
			}
			(top ? topLayout : bottomLayout).setPositionsAndWidths(positions, widths);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Returns the style screens' working layouts to their start. */
	public static void resetLayout() {
		QuanenorLayout[] working = {upperLayout, altLayout, mainLayout, scratchLayout, sideLayout};
		for (int i = 0; i < working.length; i++) {
			working[i].reset();
		}
		upperLayoutBox.select(upperLayout);
		lowerLayoutBox.select(lowerLayout);
	}

	/**
	 * Resets the settings for a new design. The style screens' layouts stay: the tabs reset these
	 * settings before their views build the chosen style from them.
	 */
	public static void reset() {
		bottomOutline = null;
		computedLength = 0.0;
		computedWidth = 0.0;
		active = true;
	}

	/** Drops everything derived from the current design, before the fields are refreshed. */
	public static void clearAll() {
		reset();
		topLegend = null;
		bottomLegend = null;
		for (int i = 0; i < colorTable.length; i++) {
			colorTable[i] = null;
		}
	}
}
