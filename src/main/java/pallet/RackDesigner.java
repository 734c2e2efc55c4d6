/*
 * Holds the rack-support and forklift-support settings of a pallet design: span and tine fields
 * with their arrow controls, the check boxes that switch each analysis on, and one AppFrame per
 * numbered section. Arrow events arrive in handleSpinner, which builds a SupportSlotSolver through
 * buildForkSpanSet (across the width) or buildRackSpanSet (along the length), moves the edited
 * field to the next valid value and then calls prepare. Edits to the fields this object validates
 * arrive in commit; edits to the design's length or width first recompute the dependent spans.
 * prepare re-evaluates every section and then marks linked, enabled sections whose overlays
 * intersect, so it has to run after anything that moves a span. Tine-length warnings come from
 * computeLoadCheck, clamping messages pass through a static switch that can hold the latest one
 * until flushMessages, and saving and loading go through the listeners array handed to
 * ActuatorSet.
 */
package pallet;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import solver.SectionView;
import format2.FieldValidator;
import format2.Millimeter;
import app.gui.ControlListener;
import app.gui.ArrowControl;
import app.gui.LoadScreenHelper;
import app.deck.Overlay;
import app.design.MainPanel;
import app.design.PalletDesigner;
import app.pallet3.PalletDesignPanel;
import app.pallet3.BoardSettings;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.license.AppUtils;
import solver.SpanSolver;
import quanenor.QuanenorLayout;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.hardware.CheckBoxFactory;
import app.hardware.DimensionAttribute;
import app.hardware.ActuatorSet;

public final class RackDesigner implements FieldValidator, ControlListener, ActionListener, Persistent
{
    /**
     * Indexed by section number. The constructor fills only the slots whose sectionChecks entry is
     * non-null (1, 2, 3, 4, 6, 7 and 8), so slots 0 and 5 stay null and code reading a slot by
     * index has to allow for that.
     */
    AppFrame[] sections = new AppFrame[9];

    // GUI appearance constants
    static final float[] COLOR_BLUEGREY = { 0.65f, 0.65f, 0.70f };
    static final float[] COLOR_RED = { 1.0f, 0.0f, 0.0f };
    static final float[] COLOR_GREY = { 0.8f, 0.8f, 0.8f };
    // color of overlays that conflict with another section
    private static final float[] COLOR_ORANGE = { 1.0f, 0.55f, 0.0f };

    /**
     * Static, so shared by every RackDesigner. While false, logMessage stores its text in
     * pendingMessage instead of showing it; each stored message replaces the previous one, so only
     * the latest reaches flushMessages.
     */
    private static boolean messagesEnabled = true;
    private static String pendingMessage = null;
    /**
     * Written by computeLoadCheck with the near-end edge list of its latest run.
     */
    private static double[] barSpanCache = null;

    /**
     * Clicking it passes the new selection state to palletDesigner.setMaxLoadsEnabled through
     * handleMake.
     */
    public JCheckBox analysisCheck = CheckBoxFactory.createCheckBox();
    private JCheckBox forkliftParallelCheck = CheckBoxFactory.createCheckBox();
    private JCheckBox forkliftPerpendicularCheck = CheckBoxFactory.createCheckBox();

    /**
     * The racked-across-length (RAL) span. updateRalSpans sets it from the section 1 solver,
     * constrainRackSpans and adjustSpanWithLimit clamp it, and arrow index 0 steps it in
     * handleSpinner.
     */
    public Millimeter rackedLengthSpan = new Millimeter(0, Double.MAX_VALUE, true,
            "Racked Across Length Span: ");
    /**
     * handleSpinner switches on arrow.getIndex(). Of the indices 0 to 12 given to these controls,
     * only 0, 2, 4, 5, 7, 8, 9 and 11 lead to any action there.
     */
    private ArrowControl rackedLengthSpanControl = new ArrowControl(0, rackedLengthSpan, this);
    public boolean rackedLengthFlag = false;

    /**
     * Bar width handed to the section 1 solver by updateRalSpans and by arrow case 0; outline also
     * reads it for the bar edges.
     */
    public Millimeter rackBarWidthSpan = new Millimeter(0, Double.MAX_VALUE, true, "Rack Bar Width: ",
            1.0);
    private ArrowControl rackBarWidthControl = new ArrowControl(1, rackBarWidthSpan, this);

    /**
     * Racked-across-width (RAW) span, set from the section 2 width solver by updateRawSpans and
     * stepped by arrow index 2. When constrainRackSpans corrects it in block mode, it copies the
     * same value into widthSpan and widthSpanB.
     */
    public Millimeter rackedWidthSpan = new Millimeter(0, Double.MAX_VALUE, true,
            "Racked Across Width Span: ");
    private ArrowControl rackedWidthSpanControl = new ArrowControl(2, rackedWidthSpan, this);
    public boolean rackedWidthFlag = false;

    public Millimeter rackBarWidthSpanB = new Millimeter(0, Double.MAX_VALUE, true, "Rack Bar Width: ",
            1.0);
    private ArrowControl rackBarWidthSpanBControl = new ArrowControl(3, rackBarWidthSpanB, this);

    /**
     * Section 7 (perimeter support) length span. updateRalSpans sets it using rackBarWidthSpanC as
     * the bar width, and arrow index 4 steps it; deckLengthSpan is this same object.
     */
    public Millimeter lengthSpan = new Millimeter(0, Double.MAX_VALUE, true, "Length Span: ");
    private ArrowControl lengthSpanControl = new ArrowControl(4, lengthSpan, this);
    public boolean lengthSpanFlag = false;

    /**
     * Section 7 width span, set by updateRawSpans and stepped by arrow index 5; deckWidthSpan is
     * this same object.
     */
    public Millimeter widthSpan = new Millimeter(1, Double.MAX_VALUE, true, "Width Span: ");
    private ArrowControl widthSpanControl = new ArrowControl(5, widthSpan, this);
    public boolean widthSpanFlag = false;

    /**
     * Bar width shared by both directions of section 7. Arrow cases 4 and 5 and
     * updateRalSpans/updateRawSpans read it, and addSupportRow places it in section 7's row.
     */
    public Millimeter rackBarWidthSpanC = new Millimeter(0, Double.MAX_VALUE, true, "Rack Bar Width: ",
            1.0);
    private ArrowControl rackBarWidthSpanCControl = new ArrowControl(6, rackBarWidthSpanC, this);

    /**
     * Section 8 (corner support) length span. Arrow index 7 steps it using barWidthDefault as the
     * bar width, while updateRalSpans passes a fixed 2.0.
     */
    public Millimeter lengthSpanB = new Millimeter(0, Double.MAX_VALUE, true, "Length Span: ");
    private ArrowControl lengthSpanBControl = new ArrowControl(7, lengthSpanB, this);
    public boolean lengthSpanBFlag = false;

    /**
     * Section 8 width span, stepped by arrow index 8; bottomLengthSpan and bottomWidthSpan alias
     * the two section 8 spans.
     */
    public Millimeter widthSpanB = new Millimeter(0, Double.MAX_VALUE, true, "Width Span: ");
    private ArrowControl widthSpanBControl = new ArrowControl(8, widthSpanB, this);
    public boolean openingFlag = false;

    /**
     * Bar width used only by arrow cases 7 and 8 for section 8. It has no arrow control and no
     * entry in listeners.
     */
    private Millimeter barWidthDefault = new Millimeter(0, Double.MAX_VALUE, true, "", 1.0);

    public Millimeter openingHeight = new Millimeter(0, Double.MAX_VALUE, true,
            " Storage Rack Opening Height: ");

    /**
     * The inch and millimetre lists are paired by position: each millimetre entry is the inch
     * entry times 25.4, rounded (36.0 in gives 914 mm). The width and thickness lists follow the
     * same rule.
     */
    private static final String[] tineLengthOptionsIn = { "36.0", "42.0", "48.0" };
    private static final String[] tineLengthOptionsMm = { "914", "1067", "1219" };

    private static final String[] tineWidthOptionsIn = { "4.0", "5.0" };
    private static final String[] tineWidthOptionsMm = { "102", "127" };
    private static final String[] tineThicknessOptionsIn = { "1.5", "1.75", "2.0" };
    private static final String[] tineThicknessOptionsMm = { "38", "44", "51" };

    /**
     * setTineLength refuses values below 18.0, the same figure passed first here. isSpanValid
     * raises this field when the tines cannot reach the required span.
     */
    public Millimeter tineLength = new Millimeter(18.0, 500.0, true,
            " Length of Forklift Tines: ", tineLengthOptionsMm, tineLengthOptionsIn);
    public ArrowControl tineLengthControl = new ArrowControl(9, tineLength, this);

    private Millimeter tineWidth = new Millimeter(0.1, 20.0, true, " Width of Forklift Tines: ",
            tineWidthOptionsMm, tineWidthOptionsIn);
    public ArrowControl tineWidthControl = new ArrowControl(10, tineWidth, this);

    /**
     * Spacing has no option list. enforceSpanLimits, updateRawOnly, updateRalOnly and
     * getSpacingMessage write it, and computeSpanRanges takes half of it as the distance from the
     * centre to each tine's inner edge.
     */
    private Millimeter tineSpacing = new Millimeter(0.1, 500.0, true,
            " Space Between Forklift Tines: ", 19.0);
    public ArrowControl tineSpacingControl = new ArrowControl(11, tineSpacing, this);

    private Millimeter tineThickness = new Millimeter(0.1, 10.0, true,
            " Thickness of Forklift Tines: ", tineThicknessOptionsMm, tineThicknessOptionsIn);
    public ArrowControl tineThicknessControl = new ArrowControl(12, tineThickness, this);

    /**
     * The design panel's own length and width inputs. This object is added as their validator, so
     * editing them reaches commit, which recomputes the dependent spans before prepare.
     */
    private Millimeter ralSpan;
    private Millimeter rawSpan;

    private JCheckBox rackSupportCheck1 = CheckBoxFactory.createCheckBox();
    private JCheckBox rackSupportCheck2 = CheckBoxFactory.createCheckBox();
    private JCheckBox rackSupportCheck3 = CheckBoxFactory.createCheckBox();
    private JCheckBox rackSupportCheck4 = CheckBoxFactory.createCheckBox();

    private JButton helpButton1 = new JButton("?");
    private JButton helpButton2 = new JButton("?");

    /**
     * Static. When non-null, prepare and notifySection forward a section number to its
     * selectSection.
     */
    public static SectionView instance;

    /**
     * Pairs each check box and span field with a numeric key. loadFrom, reset, isDirty and loadAt
     * hand this whole array to ActuatorSet, so these are exactly the controls those four methods
     * cover.
     */
    private ActuatorSet listeners[] = { new CheckBoxFactory(15500, analysisCheck),
	new CheckBoxFactory(15600, forkliftParallelCheck), new CheckBoxFactory(15601, forkliftPerpendicularCheck),
	new DimensionAttribute(15700, rackedWidthSpan), new DimensionAttribute(15703, rackBarWidthSpanB),
	new DimensionAttribute(15800, rackedLengthSpan), new DimensionAttribute(15803, rackBarWidthSpan),
	new DimensionAttribute(15701, widthSpan), new DimensionAttribute(15801, lengthSpan),
	new DimensionAttribute(15704, rackBarWidthSpanC), new DimensionAttribute(15702, widthSpanB),
	new DimensionAttribute(15802, lengthSpanB), new DimensionAttribute(15900, openingHeight),
	new DimensionAttribute(16000, tineLength), new DimensionAttribute(16100, tineWidth),
	new DimensionAttribute(16200, tineSpacing), new DimensionAttribute(16300, tineThickness),
	new CheckBoxFactory(16400, rackSupportCheck1), new CheckBoxFactory(16500, rackSupportCheck2),
	new CheckBoxFactory(16401, rackSupportCheck3), new CheckBoxFactory(16501, rackSupportCheck4) };

    /**
     * The check box of each section, by section number. Section 1 (racked across length) uses
     * rackSupportCheck2, section 2 uses rackSupportCheck1, 3 the parallel forklift check, 4 the
     * analysis check, 6 the perpendicular check, and 7 and 8 use rackSupportCheck3 and
     * rackSupportCheck4. A null entry means no AppFrame is built for that number.
     */
    JCheckBox[] sectionChecks = { null, rackSupportCheck2, rackSupportCheck1, forkliftParallelCheck, analysisCheck,
	null, forkliftPerpendicularCheck, rackSupportCheck3, rackSupportCheck4 };

    ArrowControl[] sectionControls = { null, rackBarWidthControl, rackBarWidthSpanBControl, null, null, null, null,
	null, null, rackBarWidthSpanCControl, null };

    /**
     * Read by isSectionEnabled, whose loop also stops at the length of sectionChecks, so only
     * indices 0 to 8 are matched there.
     */
    String[] sectionNames = { null, "racked across length", "racked across width", "forklift parallel to length",
	null, null, "forklift perpendicular to length", null, null, "perimeter support racking",
	"corner support racking" };

    /**
     * Span code table per section: inner span codes for rack sections 1, 2, 7 and 8, and deck
     * codes for forklift sections 3 and 6.
     */
    int[][] sectionSpanTypes = { null, PalletDesigner.innerSpanCodes, PalletDesigner.innerSpanCodes,
	PalletDesigner.deckCodes, null, null, PalletDesigner.deckCodes, PalletDesigner.innerSpanCodes,
	PalletDesigner.innerSpanCodes };

    /**
     * Span fields per section. Sections 3 and 6 share the same four tine fields, so a tine edit
     * affects both forklift sections.
     */
    Millimeter[][] sectionSpans = { null, { rackedLengthSpan, rackBarWidthSpan },
	{ rackedWidthSpan, rackBarWidthSpanB }, { tineLength, tineWidth, tineSpacing, tineThickness }, null, null,
	{ tineLength, tineWidth, tineSpacing, tineThickness }, { lengthSpan, widthSpan, rackBarWidthSpanC },
	{ lengthSpanB, widthSpanB } };

    /**
     * Arrow controls in the same positions as sectionSpans.
     */
    ArrowControl[][] sectionSpanControls = { null, { rackedLengthSpanControl, rackBarWidthControl },
	{ rackedWidthSpanControl, rackBarWidthSpanBControl },
	{ tineLengthControl, tineWidthControl, tineSpacingControl, tineThicknessControl }, null, null,
	{ tineLengthControl, tineWidthControl, tineSpacingControl, tineThicknessControl },
	{ lengthSpanControl, widthSpanControl, rackBarWidthSpanCControl }, { lengthSpanBControl, widthSpanBControl } };

    private JLabel perimeterLabel = new JLabel("Perimeter Rack Support");
    private JLabel cornerLabel = new JLabel("Corner Rack Support");

    private JLabel parallelLabel = new JLabel("Fork Tine Parallel to Pallet Length");
    private JLabel perpendicularLabel = new JLabel("Fork Tine Perpendicular to Pallet Length");

    /**
     * Widget per section number. The labels at 3, 6, 7 and 8 are also what isSectionEnabled
     * compares by text.
     */
    Component[] sectionComponents = { null, rackedLengthSpan, rackedWidthSpan, parallelLabel, null, null,
	perpendicularLabel, perimeterLabel, cornerLabel };

    private PalletDesigner palletDesigner = null;
    PalletDesignPanel designPanel = null;

    static {
	double[] thicknessIn = { 1.5, 1.75, 2.0 };
	double[] thicknessScaled = { 1.5000000000000002, 1.7500000000000002, 2.0 };
	instance = null;
    }

    /** The deck and bottom spans of the perimeter (deck) and corner (bottom) support sections. */
    public final Millimeter deckLengthSpan = lengthSpan;
    /**
     * Each alias holds the same Millimeter object as its source field, not a copy, so a value set
     * through either name is seen through both.
     */
    public final Millimeter deckWidthSpan = widthSpan;
    public final Millimeter bottomLengthSpan = lengthSpanB;
    public final Millimeter bottomWidthSpan = widthSpanB;

    /** The pallet as the box the supports are placed under: width, height and length (depth). */
    Overlay load = new Overlay(new double[6], false);

    /** Takes the design's current sizes into the load box, centred as the sections' supports are. */
    private void sizeLoad()
    {
	// The six bounds are lows then highs, matching how prepare reads getBounds (lows at 0 to 2,
	// highs at 3 to 5). For example, width 40, length 48 and block height 4 give -20..20 across,
	// -4..0 in height and -24..24 along the length. Both span set builders call this first, and
	// each call replaces load with a new Overlay.
	double width = designPanel.getActiveWidth();
	double length = designPanel.getActiveLength();
	load = new Overlay(new double[] { -0.5 * width, -designPanel.getBlockHeight(), -0.5 * length, 0.5 * width,
	    0.0, 0.5 * length }, false);
    }

    public RackDesigner(PalletDesigner designer)
    {
	super();
	// The tine fields always hold a value: none may be left empty.
	tineLength.optional = false;
	tineWidth.optional = false;
	tineSpacing.optional = false;
	tineThickness.optional = false;
	// Each tine field with a list of options starts at the first, the one its list shows.
	tineLength.selectUnitIndex(0);
	tineWidth.selectUnitIndex(0);
	tineThickness.selectUnitIndex(0);

	palletDesigner = designer;
	designPanel = designer.getPalletDesign();

	// commit(ralSpan) runs updateForRalSpan and prepare at once, so the RAL spans start matched to
	// the current length. The sections are not built yet, so this prepare compares no overlays.
	ralSpan = designPanel.getLengthInput(false);
	commit(ralSpan);
	ralSpan.addValidator(this);

	rawSpan = designPanel.getWidthInput(false);

	commit(rawSpan);
	// The validator is registered only after the first commit. From here on, edits of the length
	// and width inputs come back through check and commit.
	rawSpan.addValidator(this);

	helpButton1.setForeground(Color.RED);
	helpButton1.addActionListener(this);
	helpButton2.setForeground(Color.RED);
	helpButton2.addActionListener(this);

	// The analysis check and both forklift checks start selected, while rackSupportCheck1 and
	// rackSupportCheck2 start cleared.
	analysisCheck.setBackground(Color.WHITE);
	analysisCheck.setSelected(true);
	analysisCheck.addActionListener(this);

	forkliftParallelCheck.setBackground(Color.WHITE);
	forkliftParallelCheck.setSelected(true);
	forkliftParallelCheck.addActionListener(this);

	forkliftPerpendicularCheck.setBackground(Color.WHITE);
	forkliftPerpendicularCheck.setSelected(true);
	forkliftPerpendicularCheck.addActionListener(this);

	rackSupportCheck1.setBackground(Color.WHITE);
	rackSupportCheck1.setHorizontalTextPosition(SwingConstants.LEFT);
	rackSupportCheck1.setSelected(false);
	rackSupportCheck1.addActionListener(this);

	rackSupportCheck2.setBackground(Color.WHITE);
	rackSupportCheck2.setHorizontalTextPosition(SwingConstants.LEFT);
	rackSupportCheck2.setSelected(false);
	rackSupportCheck2.addActionListener(this);

	// rackSupportCheck3 and rackSupportCheck4 get no styling or initial selection here; they only
	// gain this listener, so handleMake vets their clicks too.
	rackSupportCheck4.addActionListener(this);
	rackSupportCheck3.addActionListener(this);

	tineLength.setPrecision(1);
	tineThickness.setDisplayFormat(0);
	tineWidth.setPrecision(1);

	// Every field listed in commit's tine and span branch is registered here, so each of their
	// edits ends in prepare.
	tineLength.addValidator(this);
	tineWidth.addValidator(this);
	rackedLengthSpan.addValidator(this);
	rackBarWidthSpan.addValidator(this);
	rackedWidthSpan.addValidator(this);
	rackBarWidthSpanB.addValidator(this);
	tineSpacing.addValidator(this);
	tineThickness.addValidator(this);
	tineWidth.addValidator(this);
	widthSpan.addValidator(this);
	lengthSpan.addValidator(this);
	rackBarWidthSpanC.addValidator(this);
	widthSpanB.addValidator(this);
	lengthSpanB.addValidator(this);

	// One ButtonGroup is passed to every section built in this loop. getSelectedSection and
	// collectDesignList act on the first section whose select box is on.
	ButtonGroup bg = new ButtonGroup();
	for (int i = 1; i < sections.length; i++) {
	    if (sectionChecks[i] != null) {
		sections[i] = new AppFrame(this, i, bg);
	    }
	}

	// Section 3, forklift parallel to length, starts as the selected section. Its slot exists
	// because sectionChecks[3] is non-null.
	sections[3].selectBox.setSelected(true);
	ActuatorSet.register(listeners, this);
    }

    /**
     * A value below 18.0 is printed to standard output and not stored, so the field keeps its
     * previous length. isSpanValid and the tine arrows rely on this floor.
     */
    private void setTineLength(double tineLength)
    {
	if (18.0 <= tineLength) {
	    this.tineLength.setValue(tineLength);
	} else {
	    System.out.println("" + tineLength + " for tine long");
	}
    }

    /**
     * Refreshes every span field, barWidthDefault and openingHeight included. refresh calls this
     * before prepare so the sections evaluate refreshed values.
     */
    public final void updateAllSpans()
    {
	rackedLengthSpan.refresh();
	rackBarWidthSpan.refresh();
	rackedWidthSpan.refresh();
	rackBarWidthSpanB.refresh();
	lengthSpan.refresh();
	widthSpan.refresh();
	rackBarWidthSpanC.refresh();
	lengthSpanB.refresh();
	widthSpanB.refresh();
	barWidthDefault.refresh();
	openingHeight.refresh();
	tineLength.refresh();
	tineWidth.refresh();
	tineSpacing.refresh();
	tineThickness.refresh();
    }

    /** True when racking across the width (section 2) is on: its bars are outlined under the pallet. */
    public final boolean isWidthOutlined()
    {
	return sections[2] != null && sections[2].enabled;
    }

    /** True when racking across the length (section 1) is on. */
    public final boolean isLengthOutlined()
    {
	return sections[1] != null && sections[1].enabled;
    }

    /**
     * The outline of rack bars at the given positions: for each position the bar's two edges, the
     * bar width apart. null when the outline is off.
     */
    public final double[][] outline(boolean enabled, double[] positions)
    {
	if (!enabled || positions == null) {
	    return null;
	}
	double bar = rackBarWidthSpan.getValue();
	double[][] bars = new double[positions.length][];
	for (int i = 0; i < positions.length; i++) {
	    bars[i] = new double[] { positions[i] - 0.5 * bar, positions[i] + 0.5 * bar };
	}
	return bars;
    }

    /**
     * Sets the same caption on all three bar width fields, replacing the caption with a trailing
     * space that they were built with.
     */
    public final void resetBarWidthLabels()
    {
	String s = "Rack Bar Width:";
	rackBarWidthSpan.fieldName = s;
	rackBarWidthSpanB.fieldName = s;
	rackBarWidthSpanC.fieldName = s;
    }

    /**
     * Clears the perpendicular and all four rack support checks but leaves the analysis check
     * alone. The parallel check is cleared only when isSpanValid fails, and that call can itself
     * raise the tine length.
     */
    public final void clearChecks()
    {
	forkliftPerpendicularCheck.setSelected(false);
	rackSupportCheck1.setSelected(false);
	rackSupportCheck2.setSelected(false);
	rackSupportCheck3.setSelected(false);
	rackSupportCheck4.setSelected(false);
	if (!isSpanValid()) {
	    forkliftParallelCheck.setSelected(false);
	}
    }

    /**
     * Returns the length layout then the width layout of section 8. Unlike lengthSection and
     * widthSection, it reads them whatever sa.error holds.
     */
    public final SectionState[] cornerSections()
    {
	// always taken from section 8
	SectionState[] slot = null;
	AppFrame sa = sections[8];
	slot = new SectionState[] { sa.lengthSlot.getLayout(), sa.widthSlot.getLayout() };
	return slot;
    }

    /**
     * Gives 0 for an unbuilt section, a section with an error, or one with no length slot;
     * otherwise gives lengthSlot.index. A section number outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int lengthCount(int section)
    {
	int n = 0;
	if (sections[section] != null) {
	    AppFrame sa = sections[section];
	    if (sa.error == null && sa.lengthSlot != null) {
		n = sa.lengthSlot.index;
	    }
	}
	return n;
    }

    /**
     * Width counterpart of lengthCount, under the same rules, reading widthSlot.index.
     */
    public final int widthCount(int section)
    {
	int n = 0;
	if (sections[section] != null) {
	    AppFrame sa = sections[section];
	    if (sa.error == null && sa.widthSlot != null) {
		n = sa.widthSlot.index;
	    }
	}
	return n;
    }

    /**
     * Same null and error rules as lengthCount, but gives null instead of 0 when no layout is
     * available.
     */
    public final SectionState lengthSection(int section)
    {
	SectionState slot = null;
	if (sections[section] != null) {
	    AppFrame sa = sections[section];
	    if (sa.error == null && sa.lengthSlot != null) {
		slot = sa.lengthSlot.getLayout();
	    }
	}
	return slot;
    }

    public final SectionState widthSection(int section)
    {
	SectionState slot = null;
	if (sections[section] != null) {
	    AppFrame sa = sections[section];
	    if (sa.error == null && sa.widthSlot != null) {
		slot = sa.widthSlot.getLayout();
	    }
	}
	return slot;
    }

    /**
     * Section 4 (analysis) takes its enabled state straight from its check box; every other built
     * section recomputes it through evaluate. An unbuilt section reports false.
     */
    public final boolean isSelected(int i)
    {
	boolean toggle = false;
	if (sections[i] != null) {
	    if (i == 4) {
		sections[i].enabled = sections[i].checkBox.isSelected();
	    } else {
		sections[i].evaluate();
	    }
	    toggle = sections[i].enabled;
	}
	return toggle;
    }

    /**
     * Pass one evaluates every section, so that each enabled flag and overlay list is current
     * before any pair is compared in pass two.
     */
    public final void prepare()
    {
	for (int i = 0; i < sections.length; i++) {
	    AppFrame sa = sections[i];
	    if (sa != null) {
		sa.evaluate();
	    }
	}
	// Pass two clears each section's conflict overlays and rebuilds them from its linked sections.
	for (int i = 0; i < sections.length; i++) {
	    AppFrame sa = sections[i];
	    if (sa != null) {
		sa.incompatibleOverlays.clear();

		// error is reset only for enabled sections with links, then set again for each conflict
		// found, so when several linked sections conflict the last one is the one named.
		if (sa.enabled && sa.linkedSections != null) {
		    sa.error = null;
		    for (int j = 0; j < sa.linkedSections.length; j++) {
			RackDesigner owner = sa.owner;
			AppFrame sb = owner.sections[sa.linkedSections[j]];
			if (sb != null) {
			    if (sb.enabled) {
				// two sections conflict when any of their overlays intersect in all three dimensions
				boolean incompatible = false;
				for (Iterator itr1 = sa.ownOverlays.iterator(); !incompatible && itr1.hasNext();) {
				    Overlay overlayA = (Overlay) itr1.next();
				    for (Iterator itr2 = sb.ownOverlays.iterator(); !incompatible && itr2.hasNext();) {
					Overlay overlayB = (Overlay) itr2.next();
					// Touching is not overlap. Ranges 0..10 and 10..20 give low 10 and high 10,
					// and 10 < 10 + 1e-6 rejects that axis; a single rejected axis clears
					// overlaps.
					double eps = 1.0e-6;
					double[] aSlots = overlayA.getBounds();
					double[] bSlots = overlayB.getBounds();
					boolean overlaps = true;
					for (int k = 0; k < 3; k++) {
					    double low = Math.max(aSlots[k], bSlots[k]);
					    double high = Math.min(aSlots[k + 3], bSlots[k + 3]);
					    if (high < low + eps) {
						// Setting k to 3 ends the axis loop at the first axis without overlap.
						k = 3;
						overlaps = false;
					    }
					}
					// Both iterator loops test !incompatible, so the search stops at the first
					// pair of overlays that intersect.
					incompatible = overlaps;
				    }
				}
				if (incompatible) {
				    sa.error = "These settings are not compatible with the settings " + "for "
					    + sb.displayName + ".";

				    // Every overlay of the conflicting section is added again as a new Overlay
				    // coloured COLOR_ORANGE, and collectDesignList draws these after the section's
				    // own overlays.
				    for (int k = 0; k < sb.ownOverlays.size(); k++) {
					Overlay copyb = new Overlay(sb.ownOverlays.get(k));
					copyb.setColor(COLOR_ORANGE);
					sa.incompatibleOverlays.add(copyb);
				    }
				}
			    }
			}
		    }
		}
	    }
	}

	// After every prepare, the view is re-pointed at the selected section, or at section 1 if none
	// is selected.
	if (instance != null) {
	    instance.selectSection(getSelectedSection());
	}
    }

    public final boolean isParallelSelected()
    {
	return forkliftParallelCheck.isSelected();
    }

    public final boolean isPerpendicularSelected()
    {
	return forkliftPerpendicularCheck.isSelected();
    }

    /**
     * Expects sorted piece edges and returns the odd index i when lo and hi both fall in the gap
     * from ordinates[i] to ordinates[i + 1], or -1 otherwise. Example: with {0, 4, 10, 14}, lo 5
     * misses at insertion 2, so i = -2 + 3 = 1; hi 9 also misses at 2, so j = 2 = i + 1 and 1 is
     * returned.
     */
    private static int findSpanIndex(double lo, double hi, double[] ordinates)
    {
	int index = -1;
	int i = Arrays.binarySearch(ordinates, lo);
	if (i < 0) {
	    i = -2 - i;
	}

	// lo must fall in an odd gap that also contains hi
	if (i + 1 < ordinates.length && (i & 1) != 0) {
	    int j = Arrays.binarySearch(ordinates, hi);
	    if (j < 0) {
		j = -1 - j;
	    }

	    // hi must land at insertion point i + 1, so no edge lies strictly between lo and hi. A hi
	    // exactly on ordinates[i + 1] still qualifies because it is found at i + 1.
	    if (i + 1 == j) {
		index = i;
	    }
	}
	return index;
    }

    /** return an array of pairs of bounds. */
    public final double[][] computeSpanRanges(boolean includeVoids, double[] ordinates)
    {
	// The tines sit symmetrically about zero, each covering innerEdge..outerEdge on its side, so ordinates
	// are read as positions from the centre. Example: spacing 20 and width 4 put the tines at
	// -14..-10 and 10..14. Returns null when no placement is found.
	double innerEdge = 0.5 * tineSpacing.getValue();
	double outerEdge = innerEdge + tineWidth.getValue();

	double[][] outbayRanges = null;

	// Example: with ordinates {-30, -25, 25, 30}, spacing 20 and width 4, both tines land in gap
	// 1, from -25 to 25.
	int zone0 = findSpanIndex(-outerEdge, -innerEdge, ordinates);
	// findSpanIndex gives -1 or an odd index, so this test only asks whether the left tine fits in
	// a gap.
	if (0 < zone0) {
	    int zone1 = findSpanIndex(innerEdge, outerEdge, ordinates);
	    if (0 < zone1) {
		if (zone0 == zone1) {
		    // Same gap: the range is centred on zero and reaches the nearer gap edge. In the
		    // example, dc1 = min(25, 25) = 25, and makeSpanGrid(-25, 25) gives {-24, -23, 23, 24}.
		    double dc1 = Math.min(-ordinates[zone0], ordinates[zone0 + 1]);
		    outbayRanges = new double[1][];
		    outbayRanges[0] = makeSpanGrid(-dc1, dc1);
		} else {
		    outbayRanges = new double[2][];
		    // Different gaps: dc1 is the nearer outer edge and dc2 the farther inner edge,
		    // mirrored so that the two ranges are symmetric about zero.
		    double dc1 = Math.min(-ordinates[zone0], ordinates[zone1 + 1]);
		    double dc2 = Math.max(-ordinates[zone0 + 1], ordinates[zone1]);
		    outbayRanges[0] = makeSpanGrid(-dc1, -dc2);
		    outbayRanges[1] = makeSpanGrid(dc2, dc1);
		}
	    }
	} else if (!includeVoids) {
	    ArrayList goodRanges = new ArrayList();
	    int top = 0;
	    int bot = ordinates.length - 1;
	    double rosMin = -ordinates[top];
	    double rosMax = ordinates[bot];

	    double[] lastRange = null;
	    // Each pass takes one interval from the end whose bound (rosMin or rosMax) is larger and
	    // feeds it to collectSpanRange. That end moves inward by two edges when an interval is
	    // kept pending and by one otherwise, and the walk stops once either bound is no longer
	    // positive.
	    while (0.0 < rosMin && 0.0 < rosMax) {
		if (rosMin <= rosMax) {
		    lastRange = collectSpanRange(ordinates[bot - 1], rosMax, goodRanges, lastRange);

		    if (lastRange == null) {
			bot--;
		    } else {
			bot -= 2;
			rosMax = ordinates[bot];
		    }
		} else {
		    lastRange = collectSpanRange(-ordinates[top + 1], rosMin, goodRanges, lastRange);

		    if (lastRange == null) {
			top++;
		    } else {
			top += 2;
			rosMin = ordinates[top];
		    }
		}
	    }

	    // One merged range is used only when its start is above zero; it then runs from minus that
	    // start to its own end.
	    if (goodRanges.size() == 1) {
		double[] ordSpan = (double[]) goodRanges.get(0);
		if (0.0 < ordSpan[0]) {
		    outbayRanges = new double[1][];
		    double semiSpan = ordSpan[0];
		    outbayRanges[0] = makeSpanGrid(-semiSpan, ordSpan[1]);
		}
	    } else if (1 < goodRanges.size()) {
		// find the widest gap between consecutive ranges
		double xx = 0.0;
		double[] snip = new double[2];
		Iterator itr = goodRanges.iterator();
		double[] lastGood = (double[]) itr.next();
		double firstRight = lastGood[1];
		while (itr.hasNext()) {
		    double[] nextGood = (double[]) itr.next();
		    double dx = lastGood[0] - nextGood[1];
		    if (xx < dx) {
			xx = dx;
			snip[0] = nextGood[1];
			snip[1] = lastGood[0];
		    }

		    lastGood = nextGood;
		}

		// If the first range's right end is under twice the last range's left end, one centred
		// range of plus and minus that left end is used. Otherwise two mirrored ranges are cut
		// around the widest gap found.
		if (firstRight < 2.0 * lastGood[0]) {
		    outbayRanges = new double[1][];
		    outbayRanges[0] = makeSpanGrid(-lastGood[0], lastGood[0]);
		} else {
		    outbayRanges = new double[2][];
		    double indent = snip[0];
		    double indentTwo = snip[1];
		    outbayRanges[0] = makeSpanGrid(-indentTwo, -indent);
		    outbayRanges[1] = makeSpanGrid(indent, indentTwo);
		}
	    }
	}
	return outbayRanges;
    }

    /**
     * Merges intervals arriving from the outside in. With no pending range, an interval reaching
     * zero is stored at once as {0, rightMost}; any other interval becomes pending. A new interval
     * that reaches the pending left edge extends it, or closes it at 0 and stores it; a
     * non-touching one is dropped. Example: pending {8, 12}, then (5, 9) makes it {5, 12}, then
     * (-1, 6) stores {0, 12}.
     */
    private static double[] collectSpanRange(double leftMost, double rightMost, ArrayList goodRanges, double[] lastRange)
    {
	if (lastRange == null) {
	    if (leftMost <= 0.0) {
		goodRanges.add(new double[] { 0.0, rightMost });
	    } else {
		lastRange = new double[2];
		lastRange[0] = leftMost;
		lastRange[1] = rightMost;
	    }
	} else if (lastRange[0] <= rightMost) {
	    if (leftMost <= 0.0) {
		lastRange[0] = 0.0;
		goodRanges.add(lastRange);
		lastRange = null;
	    } else {
		lastRange[0] = leftMost;
	    }
	}
	return lastRange;
    }

    private static double[] makeSpanGrid(double neg, double pos)
    {
	// inset by at most one unit on either side
	double z = 1.0;
	double[] grid = new double[4];
	// Example: neg 0 and pos 4 give margin min(1, 0.5) = 0.5 and the grid {0.5, 1.0, 3.0, 3.5}.
	// Capping the margin at an eighth of the width keeps the four values non-decreasing whenever
	// pos is at least neg.
	double margin = Math.min(z, (pos - neg) / 8.0);
	grid[0] = neg + margin;
	grid[1] = neg + margin * 2.0;
	grid[2] = pos - margin * 2.0;
	grid[3] = pos - margin;
	return grid;
    }

    public final double getTineLength()
    {
	return tineLength.getValue();
    }

    /**
     * Tine length minus the width overhang when alt is set, otherwise minus the length overhang.
     * The overhang is used as is here, negative values included, unlike getLengthMargin and
     * getWidthMargin.
     */
    public final double getTineSlack(boolean alt)
    {
	double tLength = tineLength.getValue();
	if (alt) {
	    tLength -= palletDesigner.widthOverhang();
	} else {
	    tLength -= palletDesigner.lengthOverhang();
	}
	return tLength;
    }

    /**
     * Snaps userVal against sorted edge pairs. A value exactly on an edge is kept. Inside a pair
     * it is lifted to at least 0.1 past the pair's start. In a gap it drops to the previous edge
     * if within 1e-6 above it, and otherwise jumps to 0.1 past the next edge. Example with {0, 4,
     * 10, 14}: 2 stays 2, and 6 becomes 10.1. Returns {userVal, width}.
     */
    private static double[] adjustSpan(double width, double userVal, double[] stringerEdges)
    {
	int index = Arrays.binarySearch(stringerEdges, userVal);
	if (index < 0) {
	    index = -1 - index;
	    if ((index & 1) != 0) {
		if (userVal < stringerEdges[index - 1] + 0.1) {
		    userVal = stringerEdges[index - 1] + 0.1;
		}
	    } else {
		if (index < stringerEdges.length) {
		    if (0 < index && userVal < stringerEdges[index - 1] + 1e-6) {
			userVal = stringerEdges[index - 1];
		    } else {
			userVal = stringerEdges[index] + 0.1;
		    }
		} else if (userVal < stringerEdges[index - 1] + 1e-6) {
		    userVal = stringerEdges[index - 1];
		}
	    }

	    if (userVal < width && width + 1e-6 < userVal) {
		width = userVal - 0.1;
	    }
	}
	double[] boards = new double[2];
	boards[0] = userVal;
	boards[1] = width;
	return boards;
    }

    /**
     * Targets currentIndex/count of the length, extended by bot at each end, where bot is the part
     * of the active length beyond twice the first support bound. Both the near-end edges and the
     * mirrored far-end edges are snapped to that target. Returns null when either end finds no
     * choice, that is, the target is past its last edge.
     */
    private double[] computeSpanCandidates(int currentIndex, int count)
    {
	double[][] spanEdges = palletDesigner.supportBounds();
	double activeLength = designPanel.getActiveLength();
	double bot = Math.max(0.0, activeLength - 2.0 * spanEdges[0][1]);
	double[] offsets;
	if (designPanel.isBlockMode()) {
	    offsets = designPanel.getStringerSpans();
	} else {
	    offsets = ComponentBoards.getEdges(false);
	}
	// edges mirrored from the far end
	double[] rOffsets = new double[offsets.length];
	for (int i = 0, k = rOffsets.length; i < offsets.length; i++) {
	    rOffsets[--k] = activeLength - offsets[i];
	}
	// Example: length 48 with spanEdges[0][1] 20 gives bot 8; for 2 of 3, userVal = 2 * 64 / 3 =
	// 42.67 and suggestedSpan = 34.67.
	double userVal = currentIndex * (activeLength + bot * 2.0) / count;
	double suggestedSpan = userVal - bot;

	double[] boardCandidates = null;

	double[] lside = nearestSpanChoices(offsets, suggestedSpan);
	double[] rside = nearestSpanChoices(rOffsets, suggestedSpan);
	// When the two ends snap to different values, the lower end is snapped again to the higher
	// value, so both candidate lists start from the same span.
	if (0.0 <= lside[0] && 0.0 <= rside[0]) {
	    if (lside[1] < rside[1]) {
		lside = nearestSpanChoices(offsets, rside[1]);
	    } else if (rside[1] < lside[1]) {
		rside = nearestSpanChoices(rOffsets, lside[1]);
	    }
	    double[] lcand = selectEvenOdd(lside, offsets);
	    double[] rcand = selectEvenOdd(rside, rOffsets);
	    // The two lists are merged with a 0.0999999 tolerance and then shifted back up by bot,
	    // undoing the subtraction made for suggestedSpan.
	    boardCandidates = AppUtils.union(0.0999999, lcand, rcand);

	    if (0.0 < bot) {
		for (int i = 0; i < boardCandidates.length; i++) {
		    boardCandidates[i] += bot;
		}
	    }
	}
	return boardCandidates;
    }

    public final boolean isDetailed(int i)
    {
	boolean open = false;
	if (sections[i] != null) {
	    open = sections[i].open;
	}
	return open;
    }

    /**
     * side holds {index, value}. A negative index gives just {value}. An even index adds every
     * second edge from index + 1 on, and an odd index adds them from index + 2 on. Example with
     * six edges: index 2 gives {value, ord[3], ord[5]}, and index 3 gives {value, ord[5]}.
     */
    private static double[] selectEvenOdd(double[] side, double[] ordinates)
    {
	int index = (int) side[0];
	double[] candidate = null;
	if (index < 0) {
	    candidate = new double[1];
	} else if ((index & 1) == 0) {
	    candidate = new double[1 + (ordinates.length - index) / 2];
	    index += 1;
	} else {
	    candidate = new double[(1 + ordinates.length - index) / 2];
	    index += 2;
	}

	candidate[0] = side[1];
	for (int j = 1; j < candidate.length; j++) {
	    candidate[j] = ordinates[index];
	    index += 2;
	}
	return candidate;
    }

    /**
     * Returns {index, adjusted candidate}. A candidate at or below the first edge becomes that
     * edge plus 0.1. A candidate more than 1e-6 past the last edge gets index -1. A candidate
     * inside a pair stays, or snaps to a nearby edge. A candidate in a gap moves to 0.1 past the
     * start of the next pair. Example with {0, 4, 10, 14}: 6 gives {2, 10.1}, and 12 gives {2,
     * 12}.
     */
    private static double[] nearestSpanChoices(double[] ordinates, double candidate)
    {
	double minPad = 1.0e-6;
	// classify where the candidate lies relative to the ordinates
	int flags = 0;
	int index = 0;

	double end = ordinates[0];
	double d;
	if (0.0 <= (d = end - candidate)) {
	    index = 0;
	    if (d == 0.0) {
		flags = 3;
	    } else if (d < minPad) {
		flags = 1;
	    }
	} else {
	    index = ordinates.length - 1;
	    end = ordinates[index];
	    if (0.0 <= (d = candidate - end)) {
		if (d == 0.0) {
		    flags = 9;
		} else if (d < minPad) {
		    flags = 11;
		} else {
		    flags = 13;
		}
	    } else {
		index = Arrays.binarySearch(ordinates, candidate);
		if (0 <= index) {
		    if ((index & 1) == 0) {
			flags = 4;
		    } else {
			flags = 8;
		    }
		} else {
		    index = -1 - index;
		    if ((index & 1) == 0) {
			end = ordinates[index];
			if ((end - candidate) < minPad) {
			    flags = 2;
			} else {
			    end = ordinates[--index];
			    if ((candidate - end) < minPad) {
				flags = 10;
			    } else {
				flags = 12;
			    }
			}
		    } else {
			end = ordinates[index];
			if (end - candidate < minPad) {
			    flags = 7;
			} else {
			    --index;
			    if ((candidate - ordinates[index]) < minPad) {
				flags = 5;
			    } else {
				flags = 6;
			    }
			}
		    }
		}
	    }
	}

	// Flags 8, 9 and 10 fall to default and keep the candidate unchanged; flag 13 alone marks that
	// no choice was found.
	switch (flags) {
	case 2:
	case 3:
	case 1:
	case 0:
	case 4:
	case 5:
	    candidate = ordinates[index] + 0.1;
	    break;
	case 7:
	case 11:
	    candidate = ordinates[index];
	    break;
	case 6:
	    candidate = Math.max(candidate, ordinates[index] + 0.1);
	    break;
	case 12:
	    index += 1;
	    candidate = ordinates[index] + 0.1;
	    break;
	case 13:
	    index = -1;
	    break;
	default:
	    break;
	}
	return new double[] { index, candidate };
    }

    /**
     * Returns two tine lengths for perpendicular use: a slack length from computeEdgeSlack (or the
     * full width), then the full width, each plus the width overhang. In stringer mode with
     * analysis off, both entries are equal.
     */
    private double[] getForkOffsets()
    {
	double candidate = designPanel.getActiveWidth();

	if (designPanel.isBlockMode()) {
	    candidate = computeEdgeSlack(BoardSettings.widthDeckLayout.getEdges());
	} else if (AnalysisSettings.isEnabled()) {
	    double[] stringerEdges = AnalysisSettings.valueAt(0.0);
	    candidate = computeEdgeSlack(stringerEdges);
	}

	double[] spans = { candidate + palletDesigner.widthOverhang(),
	    designPanel.getActiveWidth() + palletDesigner.widthOverhang() };

	return spans;
    }

    /**
     * Takes the next-to-last edge of the near-end and far-end lists, whichever is larger, adds 1
     * and subtracts the clamped length overhang; both lists need at least two edges.
     */
    public final double getMaxSpan()
    {
	double margin = Math.max(0, palletDesigner.lengthOverhang());
	double maxSpan;
	double[][] spanBounds = getSpanBounds(designPanel.getActiveLength());
	int index = spanBounds[0].length - 2;
	maxSpan = Math.max(spanBounds[0][index], spanBounds[1][index]);
	maxSpan += (1.0 - margin);
	return maxSpan;
    }

    /**
     * Example: next-to-last edges 40 and 40 with margin 2 give maxSpan 41. A tine of 42 fails (41
     * < 40.000001 is false) and is raised to 43; a tine of 44 passes. The result reports the state
     * before any raise.
     */
    public final boolean isSpanValid()
    {
	boolean validity = true;

	double margin = Math.max(0, palletDesigner.lengthOverhang());
	double activeLength = designPanel.getActiveLength();
	double tLength = tineLength.getValue();

	double[][] spanBounds = getSpanBounds(activeLength);
	int index = spanBounds[0].length - 2;
	double maxSpan = Math.max(spanBounds[0][index], spanBounds[1][index]) + 1.0;
	validity = maxSpan < tLength + 1.0e-6 - margin;

	if (!validity) {
	    setTineLength(maxSpan + margin);
	}

	return validity;
    }

    /**
     * Equals the length isSpanValid raises the tine to, so check can compare against it after that
     * raise.
     */
    private double getRequiredLength()
    {
	double margin = Math.max(0, palletDesigner.lengthOverhang());
	double activeLength = designPanel.getActiveLength();
	double[][] spanBounds = getSpanBounds(activeLength);
	int index = spanBounds[0].length - 2;

	double maxSpan = Math.max(spanBounds[0][index], spanBounds[1][index]) + margin + 1.0;
	return maxSpan;
    }

    /**
     * Mirrors the near-end edges from the far end and reverses their order so that both lists
     * ascend. Example: length 48 and offsets {0, 4, 20, 24} give {24, 28, 44, 48}. Entry 0 is the
     * very array the panel or ComponentBoards returned.
     */
    private double[][] getSpanBounds(double activeLength)
    {
	double[][] spanBounds = new double[2][];
	double[] offsets = null;
	if (designPanel.isBlockMode()) {
	    offsets = designPanel.getStringerSpans();
	} else {
	    offsets = ComponentBoards.getEdges(false);
	}
	double[] rOffsets = new double[offsets.length];
	for (int i = 0, k = rOffsets.length; i < offsets.length; i++) {
	    rOffsets[--k] = activeLength - offsets[i];
	}
	spanBounds[0] = offsets;
	spanBounds[1] = rOffsets;
	return spanBounds;
    }

    /**
     * Tine length minus the length overhang, where a negative overhang counts as zero.
     */
    public final double getLengthMargin()
    {
	double tLength = tineLength.getValue();
	double margin = Math.max(0, palletDesigner.lengthOverhang());
	return tLength - margin;
    }

    public final double getWidthMargin()
    {
	double tLength = tineLength.getValue();
	double margin = Math.max(0, palletDesigner.widthOverhang());
	return tLength - margin;
    }

    /**
     * An edge inside a pair stays put, an edge in a gap or exactly on a pair's start falls back to
     * the previous edge, and anything at or before the first edge becomes 0. Example with {0, 4,
     * 10, 14}: 12 stays 12, both 6 and 10 become 4, and -3 becomes 0.
     */
    private static double clampToGap(double[] ordinates, double edge)
    {
	int index = Arrays.binarySearch(ordinates, edge);
	if (index < 0) {
	    index = -1 - index;
	}

	if (index == 0) {
	    edge = 0.0;
	} else if ((index & 1) == 0) {
	    edge = ordinates[index - 1];
	}
	return edge;
    }

    public final double getTineWidth()
    {
	return tineWidth.getValue();
    }

    public final double getTineSpacing()
    {
	return tineSpacing.getValue();
    }

    public final double getTineThickness()
    {
	return tineThickness.getValue();
    }

    // -----------------------------------------------
    // Event handling.
    // -----------------------------------------------
    @Override
    public final void actionPerformed(ActionEvent e)
    {
	// Every check box and help button registered in the constructor reports here.
	handleMake(e.getSource());
    }

    /**
     * Vets a clicked check box against the design and clears it again, with a dialog, when the
     * analysis it stands for cannot run. Sources that are not one of these check boxes cause no
     * action.
     */
    private void handleMake(Object which)
    {
	if (which == analysisCheck) {
	    boolean skip = analysisCheck.isSelected();
	    palletDesigner.setMaxLoadsEnabled(skip);
	} else if (which == forkliftParallelCheck) {
	    // isSpanValid is reached only when the box is on and the top board is flagged, and in that
	    // case it may raise the tine length before the box is cleared.
	    if (forkliftParallelCheck.isSelected() && designPanel.isTopBoardFlagged() && !isSpanValid()) {
		JOptionPane.showMessageDialog(null, LoadScreenHelper.appTitle
			+ " can only do forklift analysis with used notched stringers if\n"
			+ "the forktines support all of the top deckboards.");
		forkliftParallelCheck.setSelected(false);
	    }
	} else if (which == forkliftPerpendicularCheck) {
	    // Perpendicular analysis is refused for a flagged top board without any span test.
	    if (forkliftPerpendicularCheck.isSelected() && designPanel.isTopBoardFlagged()) {
		JOptionPane.showMessageDialog(null, LoadScreenHelper.appTitle
			+ " can not do this forklift analysis when\n" + "the pallet contains used notched stringers.");
		forkliftPerpendicularCheck.setSelected(false);
	    }
	} else if (which instanceof JCheckBox) {
	    JCheckBox xcheckBox = null;

	    if (which == rackSupportCheck1) {
		xcheckBox = rackSupportCheck1;
	    } else if (which == rackSupportCheck2) {
		xcheckBox = rackSupportCheck2;
	    } else if (which == rackSupportCheck3) {
		xcheckBox = rackSupportCheck3;
	    } else if (which == rackSupportCheck4) {
		xcheckBox = rackSupportCheck4;
	    }
	    // Each of the four rack support checks follows one rule: refused while the top board is
	    // flagged.
	    if (xcheckBox != null && xcheckBox.isSelected() && designPanel.isTopBoardFlagged()) {
		JOptionPane.showMessageDialog(null, LoadScreenHelper.appTitle
			+ " can not do this rack support analysis when\n"
			+ "the pallet contains used notched stringers.");
		xcheckBox.setSelected(false);
	    }
	}
    }

    /** Takes the design's current sizes before an analysis: the span fields, then every section. */
    public final void refresh()
    {
	updateAllSpans();
	prepare();
    }

    /**
     * Re-runs the analysis and parallel rules, then restores rackSupportCheck1 and
     * rackSupportCheck2 to their earlier states and re-vets them, which can clear them again. The
     * perpendicular check and rack checks 3 and 4 are not revisited.
     */
    public final void refreshChecks()
    {
	boolean xx = rackSupportCheck1.isSelected();
	boolean yx = rackSupportCheck2.isSelected();

	handleMake(analysisCheck);
	handleMake(forkliftParallelCheck);

	rackSupportCheck1.setSelected(xx);
	rackSupportCheck2.setSelected(yx);
	handleMake(rackSupportCheck1);
	handleMake(rackSupportCheck2);
    }

    /**
     * Example: total 48 and span 40 leave 8, so 4 at each end; the span is acceptable if the first
     * piece starts beyond 4 and the right margin is at least 4. Less than 2 left over is never
     * acceptable.
     */
    private static boolean isSpanAcceptable(double userVal, QuanenorLayout layout)
    {
	boolean acceptable = false;
	double leftover = layout.getTotalLength() - userVal;
	if (2.0 <= leftover) {
	    double subSpan = 0.5 * leftover;
	    acceptable = subSpan < layout.getLeftEdgeOf(0) && subSpan <= layout.getRightMargin();
	}
	return acceptable;
    }

    /**
     * Moves at most 1 above spans[index] and never past the midpoint to the next entry. Example:
     * {10, 11.5} gives min(11, 10.75) = 10.75.
     */
    private static double edgeLimitLeft(int index, double[] spans)
    {
	return Math.min(spans[index] + 1.0, 0.5 * (spans[index] + spans[index + 1]));
    }

    /**
     * Example: spans {10, 14} at index 1 give min(15, 12) = 12.
     */
    private static double edgeLimitRight(int index, double[] spans)
    {
	return Math.min(spans[index] + 1.0, 0.5 * (spans[index - 1] + spans[index]));
    }

    /**
     * Snaps half the span against the free ranges and doubles it back. With no free ranges, the
     * result is the total length minus twice the smaller end margin, or -1 when that margin is
     * under 1. Example: total 48 with margins 4 and 5 gives 40.
     */
    private double computeSpanValue(double userVal, QuanenorLayout layout)
    {
	double outVal = 0.0;
	double[] spans = layout.getFreeRanges();
	if (0 < spans.length) {

	    double semiSpan = 0.5 * userVal;

	    // An exact hit on an odd entry uses edgeLimitRight, and on an even entry uses
	    // edgeLimitLeft.
	    int index = Arrays.binarySearch(spans, semiSpan);
	    if (0 <= index) {
		if ((index & 1) != 0) {
		    semiSpan = edgeLimitRight(index, spans);
		} else {
		    semiSpan = edgeLimitLeft(index, spans);
		}
	    } else {
		index = -1 - index;
		if ((index & 1) != 0) {
		    if (1.0 <= spans[index] - semiSpan) {
			if (semiSpan - spans[index - 1] < 1.0) {
			    semiSpan = edgeLimitLeft(index - 1, spans);
			}
		    } else {
			semiSpan = edgeLimitRight(index, spans);
		    }
		} else {
		    // Before the first entry, the span is pulled to just above it. Past the last entry, it
		    // stays as it is.
		    if (index == 0) {
			semiSpan = edgeLimitLeft(index, spans);
		    } else if (index < spans.length) {
			if (spans[index] - semiSpan < semiSpan - spans[index - 1]) {
			    semiSpan = edgeLimitLeft(index, spans);
			} else {
			    semiSpan = edgeLimitRight(index - 1, spans);
			}
		    }
		}
	    }
	    outVal = semiSpan * 2.0;
	} else {
	    double min = Math.min(layout.getLeftEdgeOf(0), layout.getRightMargin());
	    if (1.0 <= min) {
		outVal = layout.getTotalLength() - 2.0 * min;
	    } else {
		outVal = -1.0;
	    }
	}
	return outVal;
    }

    /**
     * Recomputes the length spans of sections 1, 7 and 8 from each solver's best span; section 8
     * uses a fixed bar width of 2.0, and Float.MAX_VALUE stands in for the thickness.
     */
    private void updateRalSpans()
    {
	SupportSlotSolver sa = buildRackSpanSet(1, rackBarWidthSpan.getValue(), Float.MAX_VALUE);
	rackedLengthSpan.setValue(sa.bestSpan());

	sa = buildRackSpanSet(7, rackBarWidthSpanC.getValue(), Float.MAX_VALUE);
	lengthSpan.setValue(sa.bestSpan());

	sa = buildRackSpanSet(8, 2.0, Float.MAX_VALUE);
	lengthSpanB.setValue(sa.bestSpan());
    }

    /**
     * Width counterpart of updateRalSpans for sections 2, 7 and 8.
     */
    private void updateRawSpans()
    {
	SupportSlotSolver sa = buildForkSpanSet(2, rackBarWidthSpanB.getValue(), Float.MAX_VALUE);
	rackedWidthSpan.setValue(sa.bestSpan());

	sa = buildForkSpanSet(7, rackBarWidthSpanC.getValue(), Float.MAX_VALUE);
	widthSpan.setValue(sa.bestSpan());

	sa = buildForkSpanSet(8, 2.0, Float.MAX_VALUE);
	widthSpanB.setValue(sa.bestSpan());
    }

    /**
     * Recomputes the RAL and RAW spans, then tries every pair of samples from the parallel (phase
     * 3) and perpendicular (phase 6) solvers, with tineThickness as thickness. It keeps the
     * lowest-ordered acceptable PrismConfig, where a score of Integer.MAX_VALUE marks a rejected
     * pair.
     */
    public final void enforceSpanLimits()
    {
	updateRalSpans();
	updateRawSpans();

	double twd = tineWidth.getValue();
	double thickness = tineThickness.getValue();

	// The parallel candidates come from the width solver at phase 3 and the perpendicular ones
	// from the length solver at phase 6, both using the tine width and thickness.
	SupportSlotSolver xa = buildForkSpanSet(3, twd, thickness);
	SupportSlotSolver ya = buildRackSpanSet(6, twd, thickness);

	double[][] sampleX = SupportSlotSolver.sampleCurveExtended(xa);
	double[][] sampleY = SupportSlotSolver.sampleCurveExtended(ya);

	PrismConfig best = null;

	for (int i = 0; i < sampleX.length; i++) {
	    for (int j = 0; j < sampleY.length; j++) {
		PrismConfig ax = new PrismConfig(this, twd, i, sampleX, j, sampleY);
		if (ax.score != Integer.MAX_VALUE && ax.compareTo(best) < 0) {
		    best = ax;
		}
	    }
	}

	// With no accepted pair, updateRawOnly and then updateRalOnly both write the spacing, so the
	// length result wins when analysis settings are enabled.
	if (best != null) {
	    tineSpacing.setValue(best.offset);
	} else {
	    updateRawOnly();
	    updateRalOnly();
	}
    }

    /**
     * Sets the spacing to the right limit of the phase 3 width solver.
     */
    public final void updateRawOnly()
    {
	double span = tineWidth.getValue();
	SupportSlotSolver slots = buildForkSpanSet(3, span, tineThickness.getValue());
	tineSpacing.setValue(slots.rightLimit());
    }

    /**
     * Does nothing unless AnalysisSettings is enabled; otherwise sets the spacing to the right
     * limit of the phase 6 length solver.
     */
    public final void updateRalOnly()
    {
	if (AnalysisSettings.isEnabled()) {
	    double span = tineWidth.getValue();
	    SupportSlotSolver slots = buildRackSpanSet(6, span, tineThickness.getValue());
	    tineSpacing.setValue(slots.rightLimit());
	}
    }

    /**
     * The spacing is recomputed in every case except parallel selected with perpendicular cleared.
     */
    public final void updateForRalSpan()
    {
	updateRalSpans();

	if (forkliftParallelCheck.isSelected() == false || forkliftPerpendicularCheck.isSelected()) {
	    updateRalOnly();
	}
    }

    /**
     * The spacing is recomputed in every case except perpendicular selected with parallel cleared.
     */
    public final void updateForRawSpan()
    {
	updateRawSpans();
	if (forkliftPerpendicularCheck.isSelected() == false || forkliftParallelCheck.isSelected()) {
	    updateRawOnly();
	}
    }

    /**
     * Example: message "b" and selected "a" give "a\nb". If selected is null the result is
     * message, and if message is null it is selected; both null give null.
     */
    private static String appendMessage(String message, String selected)
    {
	// null-safe join of two messages on separate lines
	if (selected == null) {
	    selected = message;
	} else if (message != null) {
	    selected = selected + "\n" + message;
	}
	return selected;
    }

    /**
     * The flag values are those computeLoadCheck stores: 1, 2, 4 or 8. Any other value, 0
     * included, gives null.
     */
    private static String buildOverhangMessage(int flags, String offsetName)
    {
	String result = null;
	switch (flags) {
	case 1:
	    result = "The fork tine lengths do not reach to " + offsetName + " of the pallet length";
	    break;
	case 2:
	    result = "The load overhang prevents the fork tine lengths from "
		    + "providing support to " + offsetName + " of the load length";
	    break;
	case 4:
	    result = "The quanenor placements prevent the fork tine lengths "
		    + "from providing support to " + offsetName + " of the load length";
	    break;
	case 8:
	    result = "The load overhang and the quanenor placments prevent the "
		    + "fork tine lengths from providing support to " + offsetName
		    + " of the load length";
	    break;
	default:
	    break;
	}
	return result;
    }

    /**
     * Starts from the five-ninths result of computeLoadCheck and then appends a thickness check.
     * That check is against the block height in block mode and against the stringer thickness
     * otherwise. It returns null when neither finds a problem.
     */
    public final String getWarningText()
    {
	int[] flags = computeLoadCheck();
	String message = buildOverhangMessage(flags[1], "five ninths");
	if (message != null) {
	    message = (message + ",\n" + LoadScreenHelper.appTitle
		    + " will not provide safe load estimates for these conditions."
		    + "OSHA guidelines recommend support for at least two thirds of the load.");
	}

	double height = tineThickness.getValue();
	if (designPanel.isBlockMode()) {
	    double blockHeight = designPanel.getBlockHeightCopy();
	    if (blockHeight < height) {
		message = appendMessage("Forktines of height " + tineThickness.getValueText()
			+ " are too thick to be used with blocks of height "
			+ Millimeter.formatLength(blockHeight), message);
	    }
	} else {
	    double loadHeight = AnalysisSettings.getStringerThickness();
	    if (loadHeight < height) {
		message = appendMessage("Forktines of height " + tineThickness.getValueText()
			+ " are too thick to be used with stringers of height "
			+ AnalysisSettings.getStringer().getHeight(), message);
	    }
	}
	return message;
    }

    /** Index 0 holds the two-thirds check, index 1 the five-ninths check. */
    private int[] computeLoadCheck()
    {
	// Both entries stay 0 unless the parallel forklift check is selected. Example: length 48, no
	// overhang and tine 30 give thresholds 32 and 26.67, so entry 0 is 1 (30 < 32) and entry 1 is
	// 0.
	int[] blame = new int[2];
	if (forkliftParallelCheck.isSelected()) {
	    double overhang = Math.max(0, palletDesigner.lengthOverhang());
	    double length = designPanel.getActiveLength();
	    double fork = tineLength.getValue();
	    blame = new int[2];
	    double[][] spanBounds = getSpanBounds(length);
	    barSpanCache = spanBounds[0];
	    double[] blockBounds = spanBounds[1];

	    double[] thresholds = { length * 2.0 / 3.0, length * 5.0 / 9.0 };
	    double[] overhangThresholds = { 2.0 * (length + 2.0 * overhang) / 3.0,
		5.0 * (length + 2.0 * overhang) / 9.0 };
	    for (int i = 0; i < thresholds.length; i++) {
		if (fork + 1.0e-6 < thresholds[i]) {
		    blame[i] = 1;
		} else {
		    double barEdge = clampToGap(barSpanCache, fork);
		    double blockEdge = clampToGap(blockBounds, fork);
		    double minEdge = Math.min(blockEdge, barEdge);

		    if (minEdge + fork < thresholds[i]) {
			blame[i] = 4;
		    }
		    // With a positive overhang, a tine short of the fraction of the overhang-extended
		    // length sets 2 and overrides the earlier value. Otherwise, a still-clear entry is
		    // tested again with the tine shortened by the overhang and set to 8 on failure.
		    if (0.0 < overhang) {
			if (fork + 1.0e-6 < overhangThresholds[i]) {
			    blame[i] = 2;
			} else if (blame[i] == 0) {
			    barEdge = clampToGap(barSpanCache, fork - overhang);
			    blockEdge = clampToGap(blockBounds, fork - overhang);
			    minEdge = Math.min(barEdge, blockEdge);
			    if (minEdge + fork < thresholds[i]) {
				blame[i] = 8;
			    }
			}
		    }
		}
	    }
	}

	return blame;
    }

    /**
     * The text goes through logMessage, so while messages are disabled it is held back until
     * flushMessages.
     */
    public final void showJointWarning()
    {
	int[] flags = computeLoadCheck();
	if (flags[1] != 0) {
	    logMessage("Warning: The potential for joint failure exist in this configuration\n "
		    + "(Fork tine length is less than 5/9 of the load length) which\n"
		    + "is not analyzed by " + LoadScreenHelper.appTitle + "."
		    + "  Therefore, testing of prototypes is recommended.\n"
		    + "OSHA recomends that the fork tines are long enough to support 2/3" + " of the load length.");
	}
    }

    /**
     * mode appears only in the message text. The span passes if the half leftover at each end is
     * smaller than both ends of copies, or if it sits at least 2 inside the larger end margin;
     * otherwise it is clamped to centralLength. Example: total 48, span 40 and copies {6, 42}
     * leave 4 at each end, which is under 6 on both sides, so the span stands.
     */
    private void adjustSpanWithLimit(String mode, double userVal, double[] copies, QuanenorLayout layout)
    {
	String msg;
	double xmax = layout.getTotalLength() - userVal;
	boolean outSpan = 2.0 <= xmax;

	if (outSpan) {
	    xmax = 0.5 * xmax;
	    double missedSpan = Math.min(copies[0], layout.getTotalLength() - copies[1]);
	    outSpan = xmax < missedSpan;
	}

	if (!outSpan) {
	    double lEdge = layout.getTotalLength() - Math.max(layout.getLeftEdgeOf(0), layout.getRightMargin());
	    outSpan = userVal <= lEdge - 2.0;
	}

	if (!outSpan) {
	    // largest span that still leaves room at both ends
	    double centralLength;
	    if (!designPanel.isBlockMode()) {
		centralLength = designPanel.getLengthValue(false) - 2.0;
	    } else {
		int mode2 = designPanel.getArrangementIndex();
		QuanenorLayout layout1 = BoardSettings.lengthLayout;

		// Arrangements 3 and 7 use the free ranges, and every other arrangement uses twice the
		// larger end margin plus 2.
		if (mode2 != 7 && mode2 != 3) {
		    double maxEdge = Math.max(layout1.getLeftEdgeOf(0), layout1.getRightMargin());
		    centralLength = layout1.getTotalLength() - maxEdge * 2.0 - 2.0;
		} else {
		    double[] freeRange = layout1.getFreeRanges();
		    if (0 < freeRange.length) {
			double centralBand = 0.5 * (freeRange[freeRange.length - 1] - freeRange[freeRange.length
				- 2]);
			centralLength = layout1.getTotalLength() - centralBand;
		    } else {
			double margin = Math.min(layout1.getLeftEdgeOf(0), layout1.getRightMargin());
			if (margin < 1.0) {
			    centralLength = -1.0;
			} else {
			    centralLength = 1.0;
			}
		    }
		}
	    }

	    // A span under 1 is raised to at most 1, and a span above centralLength is lowered to it.
	    // A message follows only when rackSupportCheck2 is selected.
	    if (userVal < 1.0 && 1.0 < centralLength) {
		centralLength = Math.min(1.0, centralLength);
		rackedLengthSpan.setValue(centralLength);

		if (rackSupportCheck2.isSelected()) {
		    msg = "Previous " + mode + "span of " + Millimeter.formatLength(userVal) + " is not "
			    + "acceptable.\n" + mode + " span has been increased to "
			    + Millimeter.formatLength(centralLength);

		    logMessage(msg);
		}
	    } else if (centralLength < userVal) {
		rackedLengthSpan.setValue(centralLength);
		if (rackSupportCheck2.isSelected()) {
		    msg = "Previous " + mode + "span of " + Millimeter.formatLength(userVal) + " is not "
			    + "acceptable.\n" + mode + " span has been reduced to "
			    + Millimeter.formatLength(centralLength);

		    logMessage(msg);
		}
	    }
	}
    }

    /**
     * code is the arrangement index in block mode, 8 for a stringer pallet with a top deck, and 9
     * without one.
     */
    public final void constrainRackSpans()
    {
	String msg;

	int code;
	if (designPanel.isBlockMode()) {
	    code = designPanel.getArrangementIndex();
	} else if (designPanel.hasTopDeck()) {
	    code = 8;
	} else {
	    code = 9;
	}

	if (designPanel.isBlockMode()) {
	    double ralValue = rackedLengthSpan.getValue();
	    // Arrangements 3 and 7 use the symmetric snap from computeSpanValue for RAL; the others
	    // use adjustSpanWithLimit with the run points.
	    if (code != 3 && code != 7) {
		double[] copies = designPanel.getRunPoints(code);
		adjustSpanWithLimit("RAL", ralValue, copies, BoardSettings.lengthLayout);
	    } else if (isSpanAcceptable(ralValue, BoardSettings.lengthLayout) == false) {
		double newValue = computeSpanValue(ralValue, BoardSettings.lengthLayout);

		if (ralValue != newValue) {
		    rackedLengthSpan.setValue(newValue);
		    if (rackSupportCheck2.isSelected()) {
			if (newValue < 0.0) {
			    msg = "The current pallet geometry does not allow a symmetric "
				    + "RAL span to be placed\nin acceptable contact locations.";
			} else {
			    msg = "Previous RAL span of " + Millimeter.formatLength(ralValue)
				    + " does not provide proper support at blocks.\n" + "RAL span has been changed to "
				    + Millimeter.formatLength(newValue);
			}
			logMessage(msg);
		    }
		}
	    }

	    double rawValue = rackedWidthSpan.getValue();
	    // For RAW, arrangements 2 and 7 take the symmetric snap.
	    if (code != 2 && code != 7) {
		adjustSpanWithLimit("RAW", rawValue, designPanel.getRailPoints(), BoardSettings.widthLayout);
	    } else {
		double newValue = rawValue;
		if (isSpanAcceptable(newValue, BoardSettings.widthLayout) == false) {
		    newValue = computeSpanValue(newValue, BoardSettings.widthLayout);
		}
		if (newValue != rawValue) {
		    rackedWidthSpan.setValue(newValue);
		    // A corrected RAW span is copied into both width spans as well.
		    widthSpan.setValue(newValue);
		    widthSpanB.setValue(newValue);

		    if (rackSupportCheck1.isSelected()) {
			if (newValue < 0.0) {
			    msg = "There is no RAW span values that that properly "
				    + "support the pallet in a symmetric fashion.";
			    logMessage(msg);
			} else {
			    msg = "The previous RAW span of " + Millimeter.formatLength(rawValue)
				    + " does not provide proper support at blocks.\n"
				    + "RAW span has been changed to " + Millimeter.formatLength(newValue);
			    logMessage(msg);
			}
		    }
		}
	    }
	} else {
	    // stringer mode
	    double spanValue = rackedLengthSpan.getValue();
	    // A RAL span in stringer mode is capped at the pallet length minus 2.
	    double maxSpan = designPanel.getLengthValue(false) - 2.0;

	    if (maxSpan < spanValue) {
		rackedLengthSpan.setValue(maxSpan);
		if (rackSupportCheck2.isSelected()) {
		    msg = "The previous RAL span of " + Millimeter.formatLength(spanValue)
			    + " has been reduced to the largest acceptable value of "
			    + Millimeter.formatLength(maxSpan) + ".";

		    logMessage(msg);
		}
	    }
	    spanValue = rackedWidthSpan.getValue();

	    if (code != 8) {
		double[] copies = ComponentBoards.getSpanMeasures();

		adjustSpanWithLimit("RAW", spanValue, copies, AnalysisSettings.stringerLayout);
	    } else {
		isSpanAcceptable(spanValue, AnalysisSettings.stringerLayout);
	    }
	}
    }

    /**
     * Only tine length edits made while the parallel check is on are examined. The two-thirds
     * diagnostic is shown directly, while the returned warning is left for the caller.
     */
    @Override
    public final String check(Object first)
    {
	String warning = null;
	if (first == tineLength && forkliftParallelCheck.isSelected()) {
	    int[] flags = computeLoadCheck();
	    String diagnostic = buildOverhangMessage(flags[0], "two thirds");
	    if (diagnostic != null) {
		diagnostic = "This fork tine length and load length combination is not "
			+ "recommended by OSHA.\n" + diagnostic + ".";
		MainPanel.showMessageOnce(diagnostic);
	    }
	    // When the span is invalid, isSpanValid has just set the tine to exactly
	    // getRequiredLength(), so the comparison below holds and the warning is returned.
	    if (designPanel.isTopBoardFlagged() && !isSpanValid()) {
		double spanB = getRequiredLength();
		if (tineLength.getValue() < spanB + 1.0e-6) {
		    warning = LoadScreenHelper.appTitle
			    + " requires fork tines lengths of at least\n" + Millimeter.formatLength(spanB)
			    + " to analyze the parallel forklift support\n for a pallet of this design "
			    + "with used notched stringers.";
		}
	    }
	}
	return warning;
    }

    // -------------- interface to dialog and panel.

    /**
     * Whether the analysis of that name may run for this pallet: the check box of the section
     * named so (sectionNames; a differing first word is allowed, as in "Forklength perpendicular
     * to length") or labelled so is enabled. An analysis with no section here is not restricted.
     */
    public final boolean isSectionEnabled(String name)
    {
	String key = name.toLowerCase();
	// tail drops the first word of the name. A name without a space keeps its whole text, because
	// indexOf returns -1.
	String tail = key.substring(key.indexOf(' ') + 1);
	for (int i = 0; i < sectionNames.length && i < sectionChecks.length; i++) {
	    String section = sectionNames[i];
	    if (section != null && sectionChecks[i] != null
		    && (section.startsWith(key) || section.substring(section.indexOf(' ') + 1).equals(tail))) {
		return sectionChecks[i].isEnabled();
	    }
	    // The rack support sections are named by their labels ("Perimeter Rack Support").
	    if (i < sectionComponents.length && sectionComponents[i] instanceof JLabel && sectionChecks[i] != null
		    && ((JLabel) sectionComponents[i]).getText().toLowerCase().startsWith(key)) {
		return sectionChecks[i].isEnabled();
	    }
	}
	return true;
    }

    /**
     * Returns section 4's select box whatever id is passed, or null when section 4 was not built.
     */
    public final JCheckBox getSectionCheck(int id)
    {
	JCheckBox check = null;
	if (sections[4] != null) {
	    AppFrame sa = sections[4];
	    check = sa.selectBox;
	}
	return check;
    }

    /**
     * msg needs at least one slot. It receives the selected section's error, null when it has
     * none, and is left untouched when no section is selected, in which case the list is empty.
     */
    public final ArrayList collectDesignList(String[] msg)
    {
	ArrayList designList = new ArrayList();
	for (int i = 0; i < sections.length; i++) {
	    AppFrame sa = sections[i];
	    if (sa != null && sa.selectBox.isSelected()) {
		for (Iterator itr = sa.ownOverlays.iterator(); itr.hasNext();) {
		    Overlay o = (Overlay) itr.next();
		    designList.add(o);
		}

		for (Iterator itr = sa.incompatibleOverlays.iterator(); itr.hasNext();) {
		    Overlay o = (Overlay) itr.next();
		    designList.add(o);
		}

		// only the first selected section is used
		msg[0] = sa.error;
		// Setting i to the array length ends the loop after the first selected section.
		i = sections.length;
	    }
	}
	return designList;
    }

    /**
     * Edits of the design's length or width first recompute the dependent spans. Tine and section
     * span edits only re-run prepare, and any other source does nothing.
     */
    @Override
    public final void commit(Object source)
    {
	boolean taskFlag = false;
	if (source == ralSpan) {
	    updateForRalSpan();
	    taskFlag = true;
	} else if (source == rawSpan) {
	    updateForRawSpan();
	    taskFlag = true;
	} else if (source == tineLength //
		|| source == tineSpacing //
		|| source == tineWidth //
		|| source == tineThickness //
		|| source == rackedLengthSpan //
		|| source == rackBarWidthSpan //
		|| source == rackedWidthSpan //
		|| source == rackBarWidthSpanB //
		|| source == lengthSpan //
		|| source == widthSpan //
		|| source == rackBarWidthSpanC //
		|| source == lengthSpanB //
		|| source == widthSpanB) {
	    taskFlag = true;
	}

	if (taskFlag) {
	    prepare();
	}
    }

    /**
     * The four persistence methods below pass the listeners array to ActuatorSet and return its
     * result.
     */
    @Override
    public final void loadFrom(SaveFile file)
    {
	ActuatorSet.updateBindings(listeners, file);
    }

    @Override
    public final void reset()
    {
	ActuatorSet.resetActuators(listeners);
    }

    @Override
    public final boolean isDirty()
    {
	return ActuatorSet.anyDirty(listeners);
    }

    @Override
    public final boolean loadAt(int kind, SaveFile file)
    {
	return ActuatorSet.loadSlot(listeners, kind, file);
    }

    /**
     * Lays out one row: check box, glue, the controls of the section's first arrow, glue, select
     * box. The section must be built and must have at least one arrow.
     */
    public final void addCheckRow(int index, JPanel panel)
    {
	AppFrame sa = sections[index];

	Box bh;
	bh = Box.createHorizontalBox();
	bh.setBackground(Color.WHITE);

	bh.add(sa.checkBox);
	bh.add(Box.createHorizontalGlue());
	sa.arrows[0].addControls(true, bh);
	bh.add(Box.createHorizontalGlue());
	bh.add(sa.selectBox);

	panel.add(bh);
    }

    public final void addSpanRow(int index, JPanel panel)
    {
	AppFrame sa = sections[index];

	Box bh;
	bh = Box.createHorizontalBox();
	bh.setBackground(Color.WHITE);

	bh.add(sa.checkBox);
	bh.add(Box.createHorizontalGlue());
	bh.add(sa.middleComponent);
	bh.add(Box.createHorizontalGlue());
	bh.add(sa.selectBox);

	panel.add(bh);
    }

    /**
     * Section 7 gets a centred row holding rackBarWidthSpanC. Any other section adds its slider
     * only if it has one.
     */
    public final void addSupportRow(int index, JPanel panel)
    {
	if (index != 7) {
	    AppFrame sa = sections[index];
	    if (sa.slider != null) {
		sa.slider.addToPanel(panel);
	    }
	} else {
	    AppFrame sa = sections[index];
	    Box bh;
	    bh = Box.createHorizontalBox();
	    bh.setBackground(Color.WHITE);

	    bh.add(Box.createHorizontalGlue());

	    bh.add(sa.owner.rackBarWidthSpanC);

	    bh.add(Box.createHorizontalGlue());
	    panel.add(bh);
	}
    }

    /**
     * Adds a row only for sections with more than one value, placing the first and second arrows'
     * controls on either side of a spacer.
     */
    public final void addPairRow(int index, JPanel panel)
    {
	AppFrame sa = sections[index];

	if (1 < sa.values.length) {
	    Box row;
	    row = Box.createHorizontalBox();
	    row.setBackground(Color.WHITE);

	    row.add(new JLabel("  "));

	    sa.arrows[0].addControls(true, row);

	    row.add(Box.createHorizontalGlue());

	    row.add(new JLabel(" "));

	    row.add(Box.createHorizontalGlue());

	    sa.arrows[1].addControls(true, row);

	    row.add(new JLabel("  "));
	    panel.add(row);
	}
    }

    // event 2 searches downwards, event 0 upwards
    @Override
    public final void handleSpinner(Object arrowObj, int event)
    {
	// Cases 0 and 2 step sections 1 and 2, 4 and 5 section 7, 7 and 8 section 8, 9 the tine length
	// and 11 the spacing. Any note returned is shown once through MainPanel.
	String note = null;
	if (arrowObj instanceof ArrowControl) {
	    ArrowControl arrow = (ArrowControl) arrowObj;
	    switch (arrow.getIndex()) {
	    case 0:
		if (event == 2) {
		    note = applyPerpendicularSpan(rackBarWidthSpan.getValue(), 1, rackedLengthSpan);
		} else if (event == 0) {
		    note = applySpanAlt(rackBarWidthSpan.getValue(), 1, rackedLengthSpan);
		}
		break;
	    case 2:
		if (event == 2) {
		    note = applyParallelSpan(rackBarWidthSpanB.getValue(), 2, rackedWidthSpan);
		} else if (event == 0) {
		    note = applySpanForSection(rackBarWidthSpanB.getValue(), 2, rackedWidthSpan);
		}
		break;
	    case 4:
		if (event == 2) {
		    note = applyPerpendicularSpan(rackBarWidthSpanC.getValue(), 7, lengthSpan);
		} else if (event == 0) {
		    note = applySpanAlt(rackBarWidthSpanC.getValue(), 7, lengthSpan);
		}
		break;
	    case 5:
		if (event == 2) {
		    note = applyParallelSpan(rackBarWidthSpanC.getValue(), 7, widthSpan);
		} else if (event == 0) {
		    note = applySpanForSection(rackBarWidthSpanC.getValue(), 7, widthSpan);
		}
		break;
	    case 7:
		if (event == 2) {
		    note = applyPerpendicularSpan(barWidthDefault.getValue(), 8, lengthSpanB);
		} else if (event == 0) {
		    note = applySpanAlt(barWidthDefault.getValue(), 8, lengthSpanB);
		}
		break;
	    case 8:
		if (event == 2) {
		    note = applyParallelSpan(barWidthDefault.getValue(), 8, widthSpanB);
		} else if (event == 0) {
		    note = applySpanForSection(barWidthDefault.getValue(), 8, widthSpanB);
		}
		break;
	    case 9:
		if (event == 2) {
		    // Moving down, the tine length takes the largest candidate clearly below the current
		    // one. If there is none, the length is kept and a message names which forklift
		    // analysis cannot run. Either way prepare runs afterwards.
		    String msg1 = null;
		    double currentLength = this.tineLength.getValue();
		    boolean[] tell = new boolean[1];
		    double[] codes = findTineSpans(currentLength, tell);
		    int index = clampIndex(currentLength, codes);
		    if (index < 0) {
			msg1 = "" + LoadScreenHelper.appTitle + " requires a fork tine length of at least "
				+ Millimeter.formatLength(currentLength) + " to analyze ";
			if (forkliftParallelCheck.isSelected() == forkliftPerpendicularCheck.isSelected()) {
			    msg1 += "any type of forklift";
			} else if (forkliftParallelCheck.isSelected()) {
			    msg1 += " forklift parallel to length";
			} else {
			    msg1 += " forklift perpendicular to length";
			}

			msg1 += " support\nwith this pallet and load combination.";
		    } else {
			setTineLength(codes[index]);
		    }

		    prepare();
		    note = msg1;
		} else if (event == 0) {
		    // Moving up, the tine length takes the first candidate clearly above the current one,
		    // or stays unchanged when there is none, and no message is given.
		    double currentLength = this.tineLength.getValue();

		    boolean[] tell = new boolean[1];
		    double[] codes = findTineSpans(currentLength, tell);
		    int index = findUpperIndex(currentLength, codes);
		    double lenSide = currentLength;
		    if (index < codes.length) {
			lenSide = codes[index];
		    }

		    setTineLength(lenSide);

		    prepare();
		    note = null;
		}
		break;
	    case 11:
		if (event == 2) {
		    note = getSpacingMessage(true);
		} else if (event == 0) {
		    note = getSpacingMessage(false);
		}
		break;
	    default:
		break;
	    }

	    if (note != null) {
		MainPanel.showMessageOnce(note);
	    }
	}
    }

    /**
     * Section 1 is reported when no select box is on.
     */
    public final int getSelectedSection()
    {
	int active = 1;
	for (int i = 0; i < sections.length; i++) {
	    AppFrame sa = sections[i];
	    if (sa != null && sa.selectBox.isSelected()) {
		active = i;
		i = sections.length;
	    }
	}
	return active;
    }

    /**
     * Notifies the view only when section 4 is the selected one.
     */
    public final void notifySection()
    {
	if (instance != null) {
	    AppFrame sa = sections[4];
	    if (sa != null && sa.selectBox.isSelected()) {
		instance.selectSection(4);
	    }
	}
    }

    // tine lengths supporting two thirds of the length, else five ninths
    private double[] getSpacingOptions(double currentLength, boolean[] tell)
    {
	// The two-thirds list is used only if its first value is more than 1e-4 below currentLength;
	// otherwise the five-ninths list is used, and an empty array when both are null. tell[0] is
	// written only in the first fallback case.
	double[] codes = computeSpanCandidates(2, 3);
	double[] spans = null;

	if (codes != null && codes.length > 0) {
	    if (codes[0] + 1.0e-4 < currentLength) {
		spans = codes;
	    } else {
		tell[0] = codes[0] < currentLength + 1.0e-6;
	    }
	}

	// Falls back to five ninths of the length. An empty array, not null, is returned when neither
	// fraction yields candidates.
	if (spans == null && (spans = computeSpanCandidates(5, 9)) == null) {
	    spans = new double[0];
	}
	return spans;
    }

    /**
     * With both forklift checks on or both off, the length-based and width-based candidates are
     * merged with a 0.099999 tolerance; otherwise only the list for the selected direction is
     * used.
     */
    private double[] findTineSpans(double currentLength, boolean[] tell)
    {
	double[] spans = null;

	if (forkliftParallelCheck.isSelected() == forkliftPerpendicularCheck.isSelected()) {
	    double[] mid = getSpacingOptions(currentLength, tell);
	    double[] bot = getForkOffsets();
	    spans = AppUtils.union(0.099999, mid, bot);

	} else if (forkliftParallelCheck.isSelected()) {
	    spans = getSpacingOptions(currentLength, tell);
	} else {
	    spans = getForkOffsets();
	}
	return spans;
    }

    /**
     * Gathers edge sets across the pallet width, starting with the whole width [0, W], then adding
     * deck, block and arrangement edges in block mode or stringer edges otherwise. The resulting
     * slots are passed to a SupportSlotSolver built for the width direction (true).
     */
    final SupportSlotSolver buildForkSpanSet(int phase, double span, double thickness)
    {
	sizeLoad();
	boolean allGap = phase == 3 || phase == 6;
	RackDesigner s = this;
	ArrayList blockSets = new ArrayList();

	double panelWidth = s.designPanel.getActiveWidth();
	blockSets.add(new double[] { 0.0, panelWidth });

	if (s.designPanel.isBlockMode()) {
	    blockSets.add(BoardSettings.widthDeckLayout.getEdges());
	    blockSets.add(BoardSettings.widthLayout.getEdges());
	    int mode = s.designPanel.getArrangementIndex();

	    switch (mode) {
	    case 0:
	    case 1:
		blockSets.add(BoardSettings.widthLayout.getOuterEdges());
		break;
	    case 2:
		blockSets.add(BoardSettings.centerSegmentLayout.getEdges());
		break;
	    case 3:
		blockSets.add(s.designPanel.getRailPoints());
		break;
	    case 4:
	    case 6:
		blockSets.add(BoardSettings.firstSegmentLayout.getEdges());
		blockSets.add(s.designPanel.getRailPoints());
		break;
	    case 5:
		blockSets.add(s.designPanel.getRailPoints());
		blockSets.add(BoardSettings.secondSegmentLayout.getEdges());
		break;
	    default:
		break;
	    }

	} else {
	    blockSets.add(AnalysisSettings.valueAt(0.0));
	    if (!s.designPanel.hasTopDeck()) {
		blockSets.add(s.designPanel.getRailPoints());
	    }
	}

	// Phases 3 and 6 also get an interval spanning every position.
	if (allGap) {
	    // an interval covering every position
	    blockSets.add(new double[] { -Float.MAX_VALUE, Float.MAX_VALUE });
	}

	double[][] n = new double[blockSets.size()][];
	blockSets.toArray(n);
	double[][] blocks = n;

	// The added interval needs a matching entry in the sizes, so one is appended; Java fills it
	// with 0.0.
	double[] phantom = s.designPanel.getQuaneNorSizes(false);
	if (allGap) {
	    // one extra slot for the added interval
	    double[] stripBoards = new double[phantom.length + 1];
	    System.arraycopy(phantom, 0, stripBoards, 0, phantom.length);
	    phantom = stripBoards;
	}

	// computeSlots builds the slots and extendSlots then widens them in place across the active
	// width, so the order of these two calls matters.
	double[][] slots = SpanSolver.computeSlots(1.0e-6, 0.1, allGap, span, thickness, blocks, phantom);
	// Phases 3 and 6 pass thickness on as the extendSlots hint; other phases use 0.1.
	double recHint = (allGap) ? thickness : 0.1;
	SpanSolver.extendSlots(1.0e-6, 1.0, designPanel.getActiveWidth(), span, recHint, blocks, phantom, slots);
	SupportSlotSolver solver = new SupportSlotSolver(this, true, blocks, phantom, span, thickness, phase, slots);
	return solver;
    }

    /**
     * Length counterpart of buildForkSpanSet. In block mode the deck edges come before [0, L]. In
     * stringer mode it uses the board edges, the outermost span edges, the inner ones when there
     * are more than two, and the secondary boards when there is no top deck.
     */
    final SupportSlotSolver buildRackSpanSet(int phase, double span, double thickness)
    {
	sizeLoad();
	boolean allGap = phase == 3 || phase == 6;
	RackDesigner s = this;

	ArrayList blockSets = new ArrayList();

	double panelLength = s.designPanel.getActiveLength();

	if (s.designPanel.isBlockMode()) {
	    blockSets.add(BoardSettings.lengthDeckLayout.getEdges());
	    blockSets.add(new double[] { 0.0, panelLength });
	    blockSets.add(BoardSettings.lengthLayout.getEdges());

	    int mode = s.designPanel.getArrangementIndex();
	    switch (mode) {
	    case 0:
	    case 1:
		blockSets.add(BoardSettings.lengthLayout.getOuterEdges());
		break;
	    case 2:
		blockSets.add(s.designPanel.getStepPoints());
		break;
	    case 3:
		blockSets.add(BoardSettings.centerSegmentLayout.getEdges());
		break;
	    case 4:
	    case 6:
		blockSets.add(s.designPanel.getStepPoints());
		blockSets.add(BoardSettings.secondSegmentLayout.getEdges());
		break;
	    case 5:
		blockSets.add(BoardSettings.firstSegmentLayout.getEdges());
		blockSets.add(s.designPanel.getStepPoints());
		break;
	    default:
		break;
	    }

	} else {
	    blockSets.add(ComponentBoards.primaryBoards.getEdges());
	    double[] edges = AnalysisSettings.spanEdges(panelLength);
	    blockSets.add(new double[] { edges[0], edges[edges.length - 1] });
	    if (2 < edges.length) {
		blockSets.add(AppUtils.innerValues(edges));
	    }
	    if (!s.designPanel.hasTopDeck()) {
		blockSets.add(ComponentBoards.secondaryBoards.getEdges());
	    }
	}

	if (allGap) {
	    // an interval covering every position
	    blockSets.add(new double[] { -Float.MAX_VALUE, Float.MAX_VALUE });
	}

	double[][] n = new double[blockSets.size()][];
	blockSets.toArray(n);
	double[][] blocks = n;

	double[] phantom = s.designPanel.getDeckSizes(true);
	if (allGap) {
	    double[] stripBoards = new double[phantom.length + 1];
	    System.arraycopy(phantom, 0, stripBoards, 0, phantom.length);
	    phantom = stripBoards;
	}

	double[][] slots = SpanSolver.computeSlots(1.0e-6, 0.1, allGap, span, thickness, blocks, phantom);
	double recHint = (allGap) ? thickness : 0.1;
	SpanSolver.extendSlots(1.0e-6, 1.0, designPanel.getActiveLength(), span, recHint, blocks, phantom, slots);
	SupportSlotSolver solver = new SupportSlotSolver(this, false, blocks, phantom, span, thickness, phase, slots);
	return solver;
    }

    /**
     * Only for stringer pallets with pieces; each side gets a bar interval only when its overhang
     * is positive, otherwise the entry stays null. Example: stringers {2, 46}, overhangs {3, 0}
     * and tine 5 give {-6, -2} and null.
     */
    private double[][] getBarBounds(double tine)
    {
	double[][] barBounds = new double[2][];

	if (!designPanel.isBlockMode() && AnalysisSettings.stringerLayout.getPieceCount() > 0) {

	    double[] stringers = AnalysisSettings.stringerLayout.getOuterEdges();

	    double[] overhangs = ComponentBoards.getOffsets();

	    if (0.0 < overhangs[0]) {
		barBounds[0] = new double[] { stringers[0] - overhangs[0] - tine, stringers[0] - tine + 1.0 };
	    }

	    if (0.0 < overhangs[1]) {
		barBounds[1] = new double[] { stringers[1] + tine - 1.0, stringers[1] + overhangs[1] + tine };
	    }
	}

	return barBounds;
    }

    // index of the last value clearly below start, or -1
    private static int clampIndex(double start, double[] sorted)
    {
	// Example with {10, 20, 30}: start 20 gives 0, start 25 gives 1, and start 5 gives -1.
	int clip = Arrays.binarySearch(sorted, start);
	if (clip < 0) {
	    clip = -2 - clip;
	} else {
	    clip--;
	}
	while (0 <= clip && Math.abs(start - sorted[clip]) < 1.0e-6) {
	    clip--;
	}
	return clip;
    }

    // index of the first value clearly above start, or sorted.length
    private static int findUpperIndex(double start, double[] sorted)
    {
	// Uses a looser 0.001 tolerance. Example with {10, 20, 30}: start 20 gives 2, and start 35
	// gives 3, the array length.
	int clip = Arrays.binarySearch(sorted, start);
	if (clip < 0) {
	    clip = -1 - clip;
	} else {
	    clip++;
	}
	while (clip < sorted.length && Math.abs(start - sorted[clip]) < 0.001) {
	    clip++;
	}
	return clip;
    }

    private String getSpacingMessage(boolean advanceDown)
    {
	String result = null;
	Millimeter ref = tineSpacing;
	double gap = ref.getValue();

	// Moving down from a spacing of zero does nothing and returns null.
	if (0.0 < gap || !advanceDown) {
	    double tMin = tineThickness.getValue();
	    double wMin = tineWidth.getValue();
	    double[] validMode = null;

	    int mode = 0;
	    // mode bit 1 stands for parallel and bit 2 for perpendicular. Both checks on, or both off,
	    // test both directions.
	    if (forkliftParallelCheck.isSelected() == forkliftPerpendicularCheck.isSelected()) {
		mode = 1 | 2;
	    } else if (forkliftParallelCheck.isSelected()) {
		mode = 1;
	    } else {
		mode = 2;
	    }

	    SupportSlotSolver slots = null;

	    // A solver that reports isUnblocked contributes no spacings.
	    if ((mode & 1) != 0) {
		slots = buildForkSpanSet(3, wMin, tMin);

		if (!slots.isUnblocked()) {
		    validMode = slots.sampleCurve();
		}
	    }

	    // Perpendicular spacing uses the length solver, also at phase 3. Its samples are merged
	    // with any parallel ones using a 0.01 tolerance.
	    if ((mode & 2) != 0) {
		slots = buildRackSpanSet(3, wMin, tMin);

		if (!slots.isUnblocked()) {
		    if (validMode == null) {
			validMode = slots.sampleCurve();
		    } else {
			validMode = AppUtils.union(0.01, validMode, slots.sampleCurve());
		    }
		}
	    }

	    if (validMode == null) {
		result = "There is no spacing between the forklift tines that can be "
			+ "symmetrictly inserted into\n" + "the current pallet to provide "
			+ describeSupport(mode);
	    } else {
		int run = -1;
		if (advanceDown) {
		    run = clampIndex(gap, validMode);
		    if (run < 0) {
			result = "No spacing between the forklift tines with a value "
				+ "less than " + Millimeter.formatLength(gap)
				+ "\ncan be " + "symmetrictly inserted into to the current "
				+ "pallet to provide ";
			result += describeSupport(mode);
		    }
		} else {
		    run = findUpperIndex(gap, validMode);
		    if (validMode.length <= run) {
			result = "No spacing between the forklift tines with a value "
				+ "greater than " + Millimeter.formatLength(gap)
				+ "\ncan be " + "symmetrictly inserted into to the current "
				+ "pallet to provide ";
			result += describeSupport(mode);
		    }
		}
		// The spacing moves only when a neighbouring value exists, and prepare then re-checks the
		// sections.
		if (0 <= run && run < validMode.length) {
		    ref.setValue(validMode[run]);
		    prepare();
		}
	    }
	}
	return result;
    }

    /**
     * Uses the mode bits from getSpacingMessage; 0 gives null.
     */
    private static String describeSupport(int flags)
    {
	String result = null;

	switch (flags) {
	case 1:
	    result = "forklift support parallel to length.";
	    break;
	case 2:
	    result = "forklift support perpendicular to length.";
	    break;
	case 1 | 2:
	    result = "either type of forklift support.";
	    break;
	default:
	    break;
	}
	return result;
    }

    /**
     * Steps a width span down to the largest valid value clearly below it. Bar bounds from
     * getBarBounds are merged as blocked before sampling. A span of zero or less is left alone and
     * returns null.
     */
    private String applyParallelSpan(double candidate, int phase, Millimeter spanField)
    {
	double currentSpan = spanField.getValue();
	String msg = null;
	if (0.0 < currentSpan) {
	    SupportSlotSolver sa = buildForkSpanSet(phase, candidate, Float.MAX_VALUE);
	    sa.mergeBlocked(getBarBounds(candidate));
	    if (sa.isUnblocked()) {
		msg = "No adequate symmetric support span could be found.";
	    } else {
		double[] sets = sa.sampleCurve();
		int selIndex = clampIndex(currentSpan, sets);
		if (selIndex < 0) {
		    msg = "No span value less than " + Millimeter.formatLength(currentSpan)
			    + " will provide adequate support.";
		} else {
		    double newSpan = sets[selIndex];
		    spanField.setValue(newSpan);
		    prepare();
		}
	    }
	}
	return msg;
    }

    /**
     * Steps a width span up to the first valid value clearly above it. Bar bounds are merged only
     * for phase 2, and the span's sign is not tested.
     */
    private String applySpanForSection(double candidate, int phase, Millimeter spanField)
    {
	double currentSpan = spanField.getValue();
	String msg = null;
	SupportSlotSolver sa = buildForkSpanSet(phase, candidate, Float.MAX_VALUE);
	if (phase == 2) {
	    sa.mergeBlocked(getBarBounds(candidate));
	}
	if (sa.isUnblocked()) {
	    msg = "No adequate symmetric support span could be found.";
	} else {
	    double[] sets = sa.sampleCurve();

	    int selIndex = findUpperIndex(currentSpan, sets);

	    if (sets.length <= selIndex) {
		msg = "No span value less than " + Millimeter.formatLength(currentSpan)
			+ " will provide adequate support.";
	    } else {
		double newSpan = sets[selIndex];

		spanField.setValue(newSpan);
		prepare();
	    }
	}
	return msg;
    }

    /**
     * Length counterpart of applyParallelSpan. It steps down, merges no bar bounds, and leaves
     * spans of zero or less alone.
     */
    private String applyPerpendicularSpan(double candidate, int phase, Millimeter spanField)
    {
	double currentSpan = spanField.getValue();
	String msg = null;
	if (0.0 < currentSpan) {
	    SupportSlotSolver sa = buildRackSpanSet(phase, candidate, Float.MAX_VALUE);
	    if (sa.isUnblocked()) {
		msg = "No adequate symmetric support span could be found.";
	    } else {
		double[] sets = sa.sampleCurve();

		int selIndex = clampIndex(currentSpan, sets);
		if (selIndex < 0) {
		    msg = "No span value greater than " + Millimeter.formatLength(currentSpan)
			    + " will provide adequate support.";
		} else {
		    double newSpan = sets[selIndex];
		    spanField.setValue(newSpan);
		    prepare();
		}
	    }
	}
	return msg;
    }

    /**
     * Length counterpart of applySpanForSection: steps up and merges no bar bounds.
     */
    private String applySpanAlt(double candidate, int phase, Millimeter spanField)
    {
	double currentSpan = spanField.getValue();
	String msg = null;
	SupportSlotSolver sa = buildRackSpanSet(phase, candidate, Float.MAX_VALUE);
	if (sa.isUnblocked()) {
	    msg = "No adequate symmetric support span could be found.";
	} else {
	    double[] sets = sa.sampleCurve();
	    int selIndex = findUpperIndex(currentSpan, sets);
	    if (sets.length <= selIndex) {
		msg = "No span value greater than " + Millimeter.formatLength(currentSpan)
			+ " will provide adequate support.";
	    } else {
		double newSpan = sets[selIndex];
		spanField.setValue(newSpan);
		prepare();
	    }
	}
	return msg;
    }

    /**
     * Takes the larger of two lengths: from the far side to the midpoint of the first piece, and
     * from the near side to the midpoint of the last piece. Example: width 48 with edges {0, 4,
     * ..., 44, 48} gives 46 and 46. It needs at least two edges.
     */
    final double computeEdgeSlack(double[] quaneNorEdges)
    {
	double activeWidth = designPanel.getActiveWidth();
	int rMax = quaneNorEdges.length - 2;
	double rSlitLen = activeWidth - 0.5 * (quaneNorEdges[0] + quaneNorEdges[1]);
	double lSlitLen = 0.5 * (quaneNorEdges[rMax] + quaneNorEdges[rMax + 1]);

	return Math.max(rSlitLen, lSlitLen);
    }

    // shows the message now, or keeps it while messages are disabled
    private static void logMessage(String msg)
    {
	if (messagesEnabled) {
	    MainPanel.showMessageOnce(msg);
	} else {
	    pendingMessage = msg;
	}
    }

    /**
     * Messages logged from now on are held back. Call flushMessages afterwards to show the latest
     * one.
     */
    public static void disableMessages()
    {
	messagesEnabled = false;
    }

    /**
     * Shows the held message once, if there is one, and turns messages back on. Called while
     * messages are already on, it only discards any held text.
     */
    public static void flushMessages()
    {
	if (!messagesEnabled) {
	    if (pendingMessage != null) {
		MainPanel.showMessageOnce(pendingMessage);
	    }
	    messagesEnabled = true;
	}
	pendingMessage = null;
    }

    /**
     * The span is five ninths of the overhang-extended length, minus the margin. Example: length
     * 48 and margin 2 give 5 * 52 / 9 - 2 = 26.89. Returns that span snapped by adjustSpan at both
     * ends, followed by {margin, span}.
     */
    static double[][] computeFiveNinthsBounds(RackDesigner designer)
    {
	double margin = Math.max(0.0, designer.palletDesigner.lengthOverhang());
	double activeLength = designer.designPanel.getActiveLength();
	double tLength = designer.tineLength.getValue();
	double[] offsets;
	if (designer.designPanel.isBlockMode()) {
	    offsets = designer.designPanel.getStringerSpans();
	} else {
	    offsets = ComponentBoards.getEdges(false);
	}
	double[] rOffsets = new double[offsets.length];
	for (int i = 0, k = rOffsets.length; i < offsets.length; i++) {
	    rOffsets[--k] = activeLength - offsets[i];
	}
	double span = 5.0 * (margin * 2.0 + activeLength) / 9.0 - margin;
	double width = tLength - margin;
	return new double[][] { adjustSpan(width, span, offsets), adjustSpan(width, span, rOffsets), { margin, span } };
    }

    static double[][] barBoundsFor(RackDesigner designer, double tine)
    {
	return designer.getBarBounds(0.0);
    }
}
