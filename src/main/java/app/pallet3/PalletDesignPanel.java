package app.pallet3;

import app.gui.LoadScreenHelper;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import app.hardware.Actuator;
import app.hardware.ActuatorSet;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.ChoiceParameter;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.TextOption;
import format2.FieldValidator;
import format2.Millimeter;
import geom.ImageLoader;
import geom.Sizes;
import app.pallet2.MessageTemplate;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.pallet2.WidgetFactory;
import pallet.RackDesigner;
import app.design.PalletDesigner;
import app.layout.SceneView;
import app.deck.StyleKey;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import java.awt.Color;
import javax.swing.ButtonGroup;
import app.hardware.SaveFile;
import solver.BlockLayout;
import java.util.Arrays;
import app.license.AppUtils;
import quanenor.QuanenorLayout;
import solver.BlockRules;
import app.chart.Factory;
import app.geometry.FlagArrays;
import app.geometry.Segment2;
import app.stringer.BalanceOverlay;
import app.stringer.FastenerPanel;
import solver.SpanSolver;
import app.stringer.SolverPanel;
import java.awt.Font;
import java.util.BitSet;
import app.deck.PalletColorPanel;
import java.util.Iterator;
import stringer.BoardSolver;
import java.awt.Dimension;
import javax.swing.Box;
import javax.swing.BoxLayout;
import format2.Mass;
import ui.PanelStyler;
import java.awt.event.ActionEvent;
import javax.swing.JOptionPane;
import app.geometry.PalletMessages;
import app.design.MainPanel;
import app.gui.ModeTab;
import java.awt.event.MouseListener;
import app.stringer.Durability;
import ui2.FastenerStats;
import geom.Sizes;
import layout.Legend;
import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import javax.swing.BorderFactory;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import app.ui.AnalysisPanel;
import app.stringer.BlockGridPanel;
import app.stringer.BlockLocationPanel;
import app.stringer.BlockSidesPanel;
import app.stringer.BottomBoardStylePanel;
import app.stringer.BoardPanel;
import app.stringer.DeckLayoutPanel;
import app.stringer.ForceSink;
import app.stringer.PalletScreen;
import app.stringer.PalletStylePanel;
import app.layout.CubeTopology;
import app.layout.ViewPanel;
import format2.UnitField;

/*
The class implements ActionListener in order to respond to user interactions.
The first set of check boxes determines the pallet class.  These are kept track
of in the array checkBoxes.
 */public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {

	// Pallet class descriptors.
	private static Term newClass;
	private static Term comboClass;
	private static Term remanClass;
	private static Term repairClass;

	// Names of the top shortcuts to the input screens.
	public static Term dimensionsShortcut;
	private static Term stylesShortcut;
	private static Term inputsShortcut;
	private static Term loadingShortcut;
	private static Term supportShortcut;

	// Pallet features.
	public static Term chamfered;
	public static Term clippedCorners;
	private static Term ispmHeatTreated;
	private static Term ispmMethylBromide;

	// Pallet details labels.
	public static Term palletInformation;
	public static Term palletDescription;

	// Reminders to describe the fasteners, in customary and metric units.
	private static String[] optionLabels;
	private static TextLines reminderNote;
	private static Term enterFastenerQuestion;
	private static String[] metricOptionLabels;
	private static TextLines metricReminderNote;

	// Default width and height for input buttons.
	private static Sizes buttonSize;

	/**
	 * Five slots. The per-style board index table further down only uses values 0 to 4, which
	 * keeps them inside this array when used as indexes into it. Its rows hold three to five
	 * entries, so code walking a row must not assume a fixed length.
	 */
	private BoardRow[] boardRows = new BoardRow[5];
	private BoardRow[] bottomDeckboards = new BoardRow[3];

	// Member names: plain, interior and end.
	private static final String[] memberNames = {"Top quanenor", "Stringer", "Bottom quanenor"};
	/**
	 * The three name arrays run in parallel: slot 0 is the top quanenor, 1 the stringer, 2 the
	 * bottom quanenor. Keep order and length equal across all three. The top quanenor strings
	 * match terms registered in the static block word for word.
	 */
	private static final String[] interiorMemberNames = {"Top interior quanenor", "Interior stringer",
		"Bottom interior quanenor"};
	private static final String[] endMemberNames = {"Top end quanenor", "Exterior stringer",
		"Bottom end quanenor"};
	private static final String[] shortcutNames = {"Dimensions", "Styles", "Inputs", "Support Conditions"};

	// Pallet drawings.
	private ImageIcon twoWaySingleFaceIcon = ImageLoader.loadIcon(
			LoadScreenHelper.workingDirPrefix + "data/Acme/drawing/2waysingleface.jpg");
	private ImageIcon partialFourWaySingleFaceIcon = ImageLoader.loadIcon(
			LoadScreenHelper.workingDirPrefix + "data/Acme/drawing/partial4waysingleface.jpg");
	private ImageIcon twoWayDoubleDeckIcon = ImageLoader.loadIcon(
			LoadScreenHelper.workingDirPrefix + "data/Acme/drawing/2waydoubledeck.jpg");
	private ImageIcon partialFourWayDoubleDeckIcon = ImageLoader.loadIcon(
			LoadScreenHelper.workingDirPrefix + "data/Acme/drawing/partial4waydoubledeck.jpg");
	private ImageIcon blockPerimeterIcon = ImageLoader.loadIcon(
			LoadScreenHelper.workingDirPrefix + "data/Acme/drawing/blockperimeter2.jpg");

	public JPanel topPanel = new JPanel(new BorderLayout());
	public JPanel bottomPanel = new JPanel(new BorderLayout());
	private JPanel diagramPanel = new JPanel(new BorderLayout());

	// Heading used for multiple panels.
	private JLabel inputsLabel = new JLabel("Inputs:");
	/**
	 * lumberLabel opens every label group below, and other labels also appear in several groups. A
	 * Swing component has one parent at a time, so adding a shared label to a second panel removes
	 * it from the first, and only one group can be on screen at once.
	 */
	private JLabel lumberLabel = new JLabel("Lumber");
	private JLabel stringersLabel = new JLabel("Stringers");
	private JLabel topDeckLabel = new JLabel("Top Deckboards");
	private JLabel bottomDeckLabel = new JLabel("Bottom Deckboards");
	private JLabel deckboardsLabel = new JLabel("Deckboards");
	private JLabel diagramLabel = WidgetFactory.createLabel(PalletTerms.
			FastenerAndDurability);
	private boolean requestPending = false;
	private JButton selectedButton = null;
	private Object selectedItem = null;

	// Panel labels used in multiple style configurations.
	private JLabel blockGridCountsLabel = new JLabel("Block Grid Counts");
	private JLabel blockSidesLabel = new JLabel("     Block Sides");
	private JLabel blockLocationsLabel = new JLabel("    Block Locations");
	private JLabel stringerBoardsLabel = new JLabel("Stringer Boards");
	private JLabel topStringerBoardsLabel = new JLabel("Top Stringer Boards");
	private JLabel topFastenerLabel = new JLabel("     Top Fasteners");
	private JLabel fastenersLabel = new JLabel("Fasteners");
	private JLabel perimeterBoardsLabel = new JLabel("Perimeter Boards");
	private JLabel perimeterFastenersLabel = new JLabel("     Perimeter Board Fasterners");
	private JLabel uniDirectionalLabel = new JLabel("Uni-directional Boards");
	private JLabel uniNailsLabel = new JLabel("     Uni-directional Board Nails");
	private JLabel bottomStringerBoardsLabel = new JLabel("Bottom Stringer Boards");
	private JLabel bottomQuanenorFastenersLabel = new JLabel("     Bottom Quanenor Fasteners");
	private double[][] boardSpans;

	// Label groups for the different pallet styles.
	private JLabel[] fourWayLabels = {
		lumberLabel, stringersLabel, topDeckLabel, bottomDeckLabel
	};
	private JLabel[] labelSetB = {
		lumberLabel, stringersLabel, deckboardsLabel
	};
	private JLabel[] labelSetC = {
		lumberLabel, stringersLabel, topDeckLabel
	};
	private JLabel[] blockPalletLabels = {
		lumberLabel, blockGridCountsLabel, blockSidesLabel, blockLocationsLabel,
		stringerBoardsLabel, topDeckLabel, topFastenerLabel,
		perimeterBoardsLabel, perimeterFastenersLabel
	};
	private JLabel[] labelSetE = {
		lumberLabel, blockGridCountsLabel, blockSidesLabel, blockLocationsLabel,
		stringerBoardsLabel, topDeckLabel, topFastenerLabel,
		uniDirectionalLabel, uniNailsLabel
	};
	private JLabel[] labelSetF = {
		lumberLabel, blockGridCountsLabel, blockSidesLabel, blockLocationsLabel,
		topStringerBoardsLabel, topDeckLabel, topFastenerLabel,
		bottomStringerBoardsLabel, bottomDeckLabel, bottomQuanenorFastenersLabel
	};
	private JLabel[] deckLabels = {lumberLabel,
		blockGridCountsLabel, blockSidesLabel, blockLocationsLabel,
		stringerBoardsLabel, deckboardsLabel, fastenersLabel
	};

	// Pallet class check boxes.
	public JCheckBox newCheck = CheckBoxFactory.create("New");
	private JCheckBox comboCheck = CheckBoxFactory.create("Combo");
	public JCheckBox remanufacturedCheck = CheckBoxFactory.create("Remanufactured");
	public JCheckBox repairedCheck = CheckBoxFactory.create("Repaired");
	/**
	 * Slot 0 is the empty suffix. Slots 1 to 4 follow checkBoxes in order, so box i maps to suffix
	 * i + 1; comboCheck, at index 1, gives ", Combo" from slot 2.
	 */
	private static final String[] classSuffixes = {"", ", New", ", Combo", ", Reman", ", Repair"};
	/**
	 * The slot number is a sum of flags: top deckboards 1, stringers 2, bottom deckboards 4. For
	 * example 1 + 4 = 5 gives "Deckboards" and 1 + 2 + 4 = 7 gives "Deckboards & Stringers". Slot
	 * 0, with no flag set, is empty.
	 */
	private static final String[] lumberGroupNames = {"", "Top Deckboards", "Stringers",
		"Top Deckboards and Stringers", "Bottom Deckboards", "Deckboards",
		"Bottom Deckboards and Stringers", "Deckboards & Stringers"};
	public Actuator analysisModel = new Actuator(65400);
	private boolean suppressChanges = false;
	private CountListener typeSelector = new CountListener(60200);
	/**
	 * Order here is New, Combo, Remanufactured, Repaired. It must match classSuffixes and the
	 * class terms in the static block, both shifted by one because their slot 0 stands for no
	 * class.
	 */
	public JCheckBox[] checkBoxes = {newCheck, comboCheck, remanufacturedCheck,
		repairedCheck};

	// Check boxes for single or double face pallets.
	private JCheckBox singleFaceBox = CheckBoxFactory.create("Single Face");
	private JCheckBox doubleFaceCheckBox = CheckBoxFactory.create("Double Face");

	// Check boxes for the wing style.
	public JCheckBox flushCheck = CheckBoxFactory.create("Flush");
	public JCheckBox singleWingCheck = CheckBoxFactory.create("Single Wing");
	public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");

	// Reversible and nonreversible check boxes.
	public JCheckBox reversibleCheck = CheckBoxFactory.create("Reversible");
	public JCheckBox nonreversibleCheck = CheckBoxFactory.create("Nonreversible");

	// Reusable and single use check boxes.
	public JCheckBox reusableCheck = CheckBoxFactory.create("Reusable");
	public JCheckBox singleUseCheck = CheckBoxFactory.create("Single Use");
	public JCheckBox reusableCheck2 = CheckBoxFactory.create("Reusable");
	public JCheckBox singleUseCheck2 = CheckBoxFactory.create("Single Use");

	// Treatment suffixes, drop down items and codes.
	private static String[] treatmentSuffixes = {"", ",  Heat Treated", ",  MB Fumigated"};
	/**
	 * treatmentSuffixes, treatmentNames and treatmentCodes share one index: 0 is no treatment, 1
	 * heat treated, 2 methyl bromide. Both combos below are built from treatmentNames, so a
	 * combo's selected index can be used directly as an index into the other two arrays. A new
	 * treatment has to go into all three at the same slot.
	 */
	private static String[] treatmentNames = {"No Treatment", "ISPM 15 Compliant \u2013 Heat Treated (HT)",
		"ISPM 15 Compliant \u2013 Methyl Bromide Fumigation (MB)"};
	private static String[] treatmentCodes = {"", "HT", "MB"};
	public JComboBox treatmentCombo = new JComboBox<>(treatmentNames);
	public JComboBox altTreatmentCombo = new JComboBox<>(treatmentNames);
	private CountListener blockSelector = new CountListener(56400);
	private DoubleArrayModel lengthCounter = new DoubleArrayModel(57000);

	// Dimension input fields.
	public Millimeter lengthField = new Millimeter(
			5, 500, false, "Length: ", 48);
	public Millimeter widthField = new Millimeter(
			5, 500, false, "Width: ", 40);
	private Millimeter blockHeightField = new Millimeter(
			1, 100, false, "Block Height: ", 3.5);
	private Millimeter stringerThicknessField = new Millimeter(
			0.1, 100, true, "Stringer Board Thickness (Height) ", 0.6875);
	/**
	 * Takes exactly the same bounds, flag, label and default as stringerThicknessField. The two
	 * are stored under separate ids and are not tied together here, so a change to one set of
	 * arguments has to be copied to the other.
	 */
	private Millimeter stringerThicknessAltField = new Millimeter(
			0.1, 100, true, "Stringer Board Thickness (Height) ", 0.6875);
	private Millimeter deckThicknessField = new Millimeter(
			0.1, 100, true, "Quanenor Thickness (Height) ", 0.6875);
	/**
	 * Same arguments as deckThicknessField; keep the pair in step for the same reason as the
	 * stringer pair above.
	 */
	private Millimeter deckThicknessAltField = new Millimeter(
			0.1, 100, true, "Quanenor Thickness (Height) ", 0.6875);
	/**
	 * Order is deck, stringer, block, then the two alternates, which differs from declaration
	 * order. Any index into this array relies on it.
	 */
	private Millimeter[] dimensionInputs = {
		deckThicknessField, stringerThicknessField, blockHeightField,
		stringerThicknessAltField, deckThicknessAltField
	};
	/**
	 * Static, so one value is shared by every panel. The static block sets it to -1, below any
	 * valid index, only once when the class loads.
	 */
	public static int selectedIndex;
	private Millimeter palletLengthField = new Millimeter(
			3.5, 500, true, "Length: ", 48);
	private Millimeter palletWidthField = new Millimeter(
			1.0, 500, true, "Width: ", 40);

	// Text parameters.
	private TextOption bottomMaterialSelector = new TextOption(10200, "none");
	private TextOption blankField = new TextOption(10300, "");
	private TextOption blankField2 = new TextOption(10400, "");
	private TextOption blankField3 = new TextOption(10500, "");
	private TextOption materialParam = new TextOption(10600, "none");
	private FastenerOptions fastenerSelector = new FastenerOptions(58200);
	private FastenerOptions chordParam = new FastenerOptions(57700);
	private ArrayList primaryEntries = new ArrayList<>();
	private ArrayList secondaryEntries = new ArrayList<>();

	// Buttons and their persistent states.
	public JButton addBoardButton = new JButton();
	/**
	 * Each rule takes the button declared on the line before it. Java rejects a forward reference
	 * by simple name in a field initializer, so a button must stay above its rule. Likewise every
	 * field listed in the persistent parameter array further down must stay above that array.
	 */
	private ButtonRule singleFaceToggle = new ButtonRule(5301, addBoardButton);
	public JButton partialSingleFaceButton = new JButton();
	private ButtonRule bottomRule = new ButtonRule(5302, partialSingleFaceButton);
	public JButton resetButton = new JButton();
	private ButtonRule bottomNewButtonState = new ButtonRule(5303, resetButton);
	public JButton bottomUsedButton = new JButton();
	private ButtonRule bottomUsedButtonState = new ButtonRule(5304, bottomUsedButton);
	private JButton blockPerimeterButton = new JButton();
	private ButtonRule blockModeRule = new ButtonRule(5305, blockPerimeterButton);
	private CountListener bottomModeSelector = new CountListener(53700, 0);
	private CountListener fieldB = new CountListener(53701, 0);
	private CountListener fieldC = new CountListener(58300, 1);
	public JTextField notesField = new JTextField();
	private TextOption notesText = new TextOption(58400, "");
	private CountListener countField = new CountListener(54500, 3);
	private DoubleArrayModel fieldF = new DoubleArrayModel(54800);
	private DoubleArrayModel fieldG = new DoubleArrayModel(54700);
	private DoubleArrayModel bottomRailDimensions = new DoubleArrayModel(54900);
	private DoubleArrayModel bottomRailDimensions2 = new DoubleArrayModel(55000);
	private DoubleArrayModel fieldJ = new DoubleArrayModel(55200);
	private DoubleArrayModel fieldK = new DoubleArrayModel(55300);
	private DoubleArrayModel fieldL = new DoubleArrayModel(56500);
	private DoubleArrayModel fieldM = new DoubleArrayModel(56600);
	private DoubleArrayModel deckInputC = new DoubleArrayModel(55500);
	private DoubleArrayModel deckInputD = new DoubleArrayModel(55600);
	private CountListener deckSelector = new CountListener(56000, 0);
	private DoubleArrayModel bottomSupportField = new DoubleArrayModel(57500);
	private DoubleArrayModel fieldR = new DoubleArrayModel(57600);
	private CountListener fieldS = new CountListener(57300, 0);
	private CountListener fieldT = new CountListener(56300, 1);
	private FastenerOptions sectionCounts = new FastenerOptions(56100);
	private FastenerOptions sectionSizes = new FastenerOptions(56200);
	private FastenerOptions primaryParam = new FastenerOptions(56800);
	private FastenerOptions secondaryParam = new FastenerOptions(56900);
	private CountListener fieldY = new CountListener(54600, 3);
	private JCheckBox yesCheckBox = CheckBoxFactory.create("Yes");
	private JCheckBox noCheckBox = CheckBoxFactory.create("No");
	public CountListener diagramSelector = new CountListener(31900);
	private JCheckBox emptyCheckBox = CheckBoxFactory.createBlank();
	private boolean dirtyFlag = false;

	// Persistent parameters, each with its own id.
	private ActuatorSet[] controlsArray = {new DimensionAttribute(9000, palletLengthField),
		new DimensionAttribute(9050, lengthField), new DimensionAttribute(9100, palletWidthField),
		new DimensionAttribute(9150, widthField), new DimensionAttribute(55100, blockHeightField),
		new DimensionAttribute(55400, stringerThicknessField), new DimensionAttribute(55700, deckThicknessField),
		new DimensionAttribute(56700, stringerThicknessAltField),
		new DimensionAttribute(57400, deckThicknessAltField), typeSelector, analysisModel,
		new CheckBoxFactory(9200, singleFaceBox), new CheckBoxFactory(9300, doubleFaceCheckBox),
		new CheckBoxFactory(9400, flushCheck), new CheckBoxFactory(9500, singleWingCheck),
		new CheckBoxFactory(9600, doubleWingCheck), new CheckBoxFactory(9700, reversibleCheck),
		new CheckBoxFactory(9800, nonreversibleCheck), new CheckBoxFactory(9900, reusableCheck),
		new CheckBoxFactory(10000, singleUseCheck), new ChoiceParameter(54000, treatmentCombo),
		new CheckBoxFactory(10050, singleUseCheck2), new CheckBoxFactory(9950, reusableCheck2),
		new ChoiceParameter(54050, altTreatmentCombo), new CheckBoxFactory(54100, emptyCheckBox),
		fieldY, countField, fieldF, fieldG, bottomRailDimensions2, bottomRailDimensions, fieldJ, fieldK,
		fieldL, fieldM, deckInputC, deckInputD, bottomSupportField, fieldR, deckSelector, fieldS,
		bottomMaterialSelector, blankField, blankField2, blankField3, materialParam,
		singleFaceToggle, bottomRule, bottomNewButtonState, bottomUsedButtonState, blockModeRule,
		new CheckBoxFactory(40000, yesCheckBox), new CheckBoxFactory(40200, noCheckBox),
		diagramSelector, bottomModeSelector, fieldB, chordParam, fastenerSelector, sectionCounts,
		sectionSizes, fieldT, primaryParam, secondaryParam, lengthCounter, blockSelector, fieldC,
		notesText, StyleKey.globalStyles, StyleKey.localStyles};

	public RackDesigner designModel;
	public BoardRow currentStyle;
	private BoardRow faceStateZero;
	private BoardRow faceStateTwo;
	private double accumulatedWeight = 0;
	private double accumulatedLength = 0;
	public double angle = 45;
	public double defaultAngle = SceneView.ISO_ANGLE;

	// Board indices for each pallet style.
	private static final int[][] blockBoardIndex = {
		{0, 1, 2, 4},
		{0, 1, 2, 4},
		{0, 1, 2, 4},
		{0, 1, 2, 4},
		{0, 1, 2, 3, 4},
		{0, 1, 2, 3, 4},
		{0, 1, 2, 1, 0},
		{0, 1, 2}
	};
	private PalletDesigner controller;

	// Durability limitation messages.
	private static MessageTemplate explanation;
	private static Term durabilityLimit;
	private static TextLines localLimit;

	static {
		// The static block runs once when the class is initialized, before the first panel is
		// constructed, so every static Term and note below is set by then.
		Term.create("Single-Use", "Single use pallet");
		Term.create("Reusable", "Reusable pallet");
		newClass = Term.create("New", "pallet class");
		comboClass = Term.create("Combo", "pallet class");
		remanClass = Term.create("Reman", "pallet class");
		repairClass = Term.create("Repair", "pallet class");
		// Slot 0 is left null so slots 1 to 4 line up with classSuffixes, whose slot 0 is the
		// no-class entry.
		Term[] classTerms = new Term[5];
		classTerms[1] = newClass;
		classTerms[2] = comboClass;
		classTerms[3] = remanClass;
		classTerms[4] = repairClass;
		// These three texts equal entries of memberNames, interiorMemberNames and endMemberNames;
		// edit them together.
		Term.create("Top quanenor", null);
		Term.create("Top interior quanenor",
				"Describes top deckboad that lacks lengthwise contact with a pallet side.");
		Term.create("Top end quanenor",
				"Describes top deckboad that has lengthwise contact with a pallet side.");
		dimensionsShortcut = Term.create(
				"Dimensions", "Name for top shortcut to dimensions screen.");
		stylesShortcut = Term.create(
				"Styles", "Name for top shortcut to style screen.");
		inputsShortcut = Term.create(
				"Inputs", "Name for top shortcut to lumber input screen.");
		loadingShortcut = Term.create(
				"Loading Conditions", "Name for top shortcut to loading conditions screen");
		supportShortcut = Term.create(
				"Support Conditions", "Name for top shortcut to support conditions screen");
		Term[] shortcutTerms = {
			dimensionsShortcut, stylesShortcut, inputsShortcut, loadingShortcut, supportShortcut
		};
		chamfered = Term.create("Chamfered", "Pallet feature");
		clippedCorners = Term.create("Clipped Corners", "Pallet feature");
		// These two texts equal treatmentNames[1] and treatmentNames[2] character for character,
		// including the en dash.
		ispmHeatTreated = Term.create("ISPM 15 Compliant \u2013 Heat Treated (HT)", null);
		ispmMethylBromide = Term.create("ISPM 15 Compliant \u2013 Methyl Bromide Fumigation (MB)", null);
		palletInformation = Term.create("Pallet Information", "Pallet details label");
		palletDescription = Term.create("Pallet Description", "Pallet details label");
		// The assignment inside the call also stores the same array in optionLabels, so that field
		// holds exactly the three lines of this note.
		reminderNote = TextLines.create(optionLabels = new String[]{
			"It is highly recommended that you enter fastener information for pallet performance estimates.",
			"If you choose not to, a fastener which meets minimum ANSI requirements will be assumed for analysis",
			"with a 125 pound withdrawal force and a 1.25 inch penetration into stringers or blocks."
		}, "Reminder to describe nails in pallet.");
		enterFastenerQuestion = Term.create(
				"Do you want to enter your own fastener information?",
				"Aid in sending user to fastener information input screen.");
		// Same wording as the customary note except the last line, which converts its figures: 125
		// lbf × 4.448 ≈ 556 N, given as 555, and 1.25 in × 25.4 = 31.75 mm, given as 30. Change
		// both notes together.
		metricReminderNote = TextLines.create(metricOptionLabels = new String[]{
			"It is highly recommended that you enter fastener information for pallet performance estimates.",
			"If you choose not to, a fastener which meets minimum ANSI requirements will be assumed for analysis",
			"with a 555 newton withdrawal force and a 30 mm penetration into stringers or blocks."
		}, "Reminder to describe nails in pallet.");
		buttonSize = new Sizes(260, 140);
		selectedIndex = -1;
		Term.create("Durablity computations are not available for block pallets.",
				"Explanation of Best Pallet limitation.");
		explanation = MessageTemplate.createPair("Durablity computations are not available for pallets using",
				"Inserted text is either OSB or Plywood or Victory Material.");
		durabilityLimit = Term.create("Durablity computations are not available when pallet contains used lumber.",
				"Explanation of Best Pallet limitation.");
		localLimit = TextLines.create("Durablity computations are not allowed when a contact area",
				"between a stringer and a quanenor contains less than two fasteners.",
				"Explanation of Best Pallet limitation.");
	}
	public static Term headerTerm;
	public static Term unitsTerm;
	public static Term notesTerm;
	public static Term titleTerm;
	
	/**
	 * Five rows, one for each slot in the five-entry order array kept by getMappedOrder.
	 */
	private BoardRow[] blockBoards = new BoardRow[5];
	
	public JComboBox lumberCombo = treatmentCombo;
	public JComboBox altCombo = altTreatmentCombo;
	
	private ArrayList pricedItems = new ArrayList<>();
	
	private ArrayList columnList = new ArrayList<>();
	private DoubleArrayModel bottomRailSpacing = fieldF;
	private DoubleArrayModel bottomRailSpacing2 = fieldG;
	
	private DoubleArrayModel stringerSpacing = fieldJ;
	private DoubleArrayModel stringerDimensions = fieldK;
	private DoubleArrayModel sharedSpacing = fieldL;
	private DoubleArrayModel sharedDimensions = fieldM;
	
	private DoubleArrayModel deckSpacing = deckInputC;
	private DoubleArrayModel deckDimensions = deckInputD;
	private DoubleArrayModel bottomSupportDimensions = fieldR;
	
	private CountListener railCountField = fieldY;
	
	public PalletDesignPanel(PalletDesigner controller) {
		this.controller = controller;
		AnalysisSettings.designFlag.setValue(true);
		
		Sizes sz2 = new Sizes(230, 230);
		diagramPanel.setPreferredSize(sz2.toDimension());
		diagramPanel.setMaximumSize(sz2.toDimension());
		
		reusableCheck.setBackground(Color.WHITE);
		singleUseCheck.setBackground(Color.WHITE);
		ButtonGroup reuse = new ButtonGroup();
		reuse.add(reusableCheck);
		reuse.add(singleUseCheck);
		reusableCheck.setSelected(true);
		singleUseCheck.addActionListener(this);
		reusableCheck.addActionListener(this);
		
		// Reassigning the variable keeps the first group working, because each button holds its
		// group through its model.
		reuse = new ButtonGroup();
		reuse.add(reusableCheck2);
		reuse.add(singleUseCheck2);
		reusableCheck2.setSelected(true);
		reusableCheck2.setBackground(Color.WHITE);
		singleUseCheck2.setBackground(Color.WHITE);
		singleUseCheck2.addActionListener(this);
		reusableCheck2.addActionListener(this);
		
		lumberCombo.setBackground(Color.WHITE);
		lumberCombo.addActionListener(this);
		
		altCombo.setBackground(Color.WHITE);
		altCombo.addActionListener(this);
		
		palletLengthField.setFieldName("Pallet Length");
		palletLengthField.addValidator(this);
		palletWidthField.setFieldName("Pallet Width");
		palletWidthField.addValidator(this);
		lengthField.addValidator(this);
		widthField.addValidator(this);
		blockHeightField.addValidator(this);
		
		deckThicknessAltField.addValidator(this);
		stringerThicknessAltField.addValidator(this);
		
		stringerThicknessField.addValidator(this);
		deckThicknessField.addValidator(this);
		
		for (int i = 0; i < checkBoxes.length; i++) {
			checkBoxes[i].setBackground(Color.WHITE);
			checkBoxes[i].addActionListener(this);
		}
		
		// Grouped buttons are mutually exclusive. The default selections are set further down,
		// after all the groups are built.
		ButtonGroup faces = new ButtonGroup();
		
		singleFaceBox.setBackground(Color.WHITE);
		faces.add(singleFaceBox);
		
		doubleFaceCheckBox.setBackground(Color.WHITE);
		faces.add(doubleFaceCheckBox);
		
		ButtonGroup group = new ButtonGroup();
		reversibleCheck.setBackground(Color.WHITE);
		group.add(reversibleCheck);
		nonreversibleCheck.setBackground(Color.WHITE);
		group.add(nonreversibleCheck);
		reversibleCheck.addActionListener(this);
		nonreversibleCheck.addActionListener(this);
		
		group = new ButtonGroup();
		flushCheck.setBackground(Color.WHITE);
		group.add(flushCheck);
		singleWingCheck.setBackground(Color.WHITE);
		group.add(singleWingCheck);
		singleWingCheck.addActionListener(this);
		doubleWingCheck.setBackground(Color.WHITE);
		doubleWingCheck.addActionListener(this);
		group.add(doubleWingCheck);
		flushCheck.addActionListener(this);
		
		bottomMaterialSelector.setValue("none");
		materialParam.setValue("none");
		
		// These defaults are set after the listeners are attached, and setSelected fires no action
		// event, so the panel is not notified of them.
		doubleFaceCheckBox.setSelected(true);
		nonreversibleCheck.setSelected(true);
		flushCheck.setSelected(true);
		
		addBoardButton.setIcon(twoWaySingleFaceIcon);
		partialSingleFaceButton.setIcon(partialFourWaySingleFaceIcon);
		resetButton.setIcon(twoWayDoubleDeckIcon);
		bottomUsedButton.setIcon(partialFourWayDoubleDeckIcon);
		blockPerimeterButton.setIcon(blockPerimeterIcon);
		
		addBoardButton.addActionListener(this);
		partialSingleFaceButton.addActionListener(this);
		resetButton.addActionListener(this);
		bottomUsedButton.addActionListener(this);
		blockPerimeterButton.addActionListener(this);
		
		addBoardButton.setPreferredSize(buttonSize.toDimension());
		partialSingleFaceButton.setPreferredSize(buttonSize.toDimension());
		resetButton.setPreferredSize(buttonSize.toDimension());
		bottomUsedButton.setPreferredSize(buttonSize.toDimension());
		blockPerimeterButton.setPreferredSize(Sizes.dimensionOf(100, 100));
		
		bottomUsedButtonState.setSelected(true);
		
		pricedItems.add(new DimensionAttribute(62300, BoardSettings.cornerClipSize));
		pricedItems.add(new CheckBoxFactory(60300, AnalysisSettings.option60300));
		pricedItems.add(new CheckBoxFactory(10700, AnalysisSettings.option10700));
		pricedItems.add(new CheckBoxFactory(10800, AnalysisSettings.option10800));
		pricedItems.add(new DimensionAttribute(10900, AnalysisSettings.dimension10900));
		pricedItems.add(new DimensionAttribute(11000, AnalysisSettings.dimension11000));
		pricedItems.add(new DimensionAttribute(11100, AnalysisSettings.dimension11100));
		pricedItems.add(new DimensionAttribute(11200, AnalysisSettings.dimension11200));
		pricedItems.add(new DimensionAttribute(11300, AnalysisSettings.dimension11300));
		
		// A new block pallet's stringer boards lie on its block rows along the length,
		if (deckDimensions.size() == 0) { deckDimensions.set(getBottomRailDimensions()); deckSpacing.set(getTopRailDimensions()); }
		BoardSettings.deckGroup.bind(deckSelector, deckDimensions, deckSpacing, deckThicknessField);
		BoardSettings.deckGroup.addColumns(true, 55800, true, 55900, 60700, columnList);
		
		// and its bottom stringer boards on the block rows across the width.
		if (bottomSupportDimensions.size() == 0) { bottomSupportDimensions.set(getBottomRailDimensions2()); bottomSupportField.set(getMidRailDimensions()); }
		BoardSettings.altDeckGroup.bind(null, bottomSupportDimensions, bottomSupportField, deckThicknessAltField);
		BoardSettings.altDeckGroup.addColumns(true, 57100, false, 57200, 60800, columnList);
		
		// The block rows take the getters' default sizes and centres unless a file gave others.
		getTopRailDimensions(); getBottomRailDimensions(); getMidRailDimensions(); getBottomRailDimensions2();
		BoardSettings.railGroup.bind(countField, bottomRailDimensions, bottomRailSpacing, null);
		BoardSettings.railGroup.addColumns(true, 61500, false, 0, 61400, columnList);
		
		BoardSettings.altRailGroup.bind(railCountField, bottomRailDimensions2, bottomRailSpacing2, null);
		// The base board runs start as the default (Perimeter) style's end board runs.
		if (lengthCounter.size() == 0) lengthCounter.set(sizesFor(false, 0));
		BoardSettings.altRailGroup.addColumns(true, 61700, false, 0, 61600, columnList);
		
		BoardSettings.stringerGroup.bind(railCountField, stringerDimensions, stringerSpacing, stringerThicknessField);
		BoardSettings.stringerGroup.addColumns(false, 0, false, 0, 60900, columnList);
		
		BoardSettings.altStringerGroup.bind(null, sharedDimensions, sharedSpacing, stringerThicknessAltField);
		BoardSettings.altStringerGroup.addColumns(false, 0, false, 0, 61000, columnList);
		
		BoardSettings.group61100.bind(null, sharedDimensions, sharedSpacing, deckThicknessAltField);
		BoardSettings.group61100.addColumns(false, 0, false, 0, 61100, columnList);
		
		BoardSettings.group61200.bind(null, sharedDimensions, sharedSpacing, deckThicknessAltField);
		BoardSettings.group61200.addColumns(false, 0, false, 0, 61200, columnList);
		
		ComponentBoards.topDeck.addColumns(true, 11600, true, 11700, 60400, columnList);
		ComponentBoards.bottomDeck.addColumns(true, 11800, false, 11900, 60500, columnList);
		
		columnList.add(new CheckBoxFactory(11800, ComponentBoards.option11800));
		columnList.add(new CheckBoxFactory(11900, ComponentBoards.option11900));
		columnList.add(new CheckBoxFactory(58500, ComponentBoards.getOption58500()));
		columnList.add(new CheckBoxFactory(58550, BoardSettings.getUpperOutlineBox()));
		BoardSettings.addSharedColumns(columnList);
		
		columnList.add(new CheckBoxFactory(59800, ComponentBoards.getOption59800()));
		columnList.add(new CheckBoxFactory(60000, ComponentBoards.getOption60000()));
		columnList.add(new CheckBoxFactory(58550, BoardSettings.getUpperOutlineBox()));
		columnList.add(new CheckBoxFactory(59900, BoardSettings.getUpperLimitBox()));
		columnList.add(new CheckBoxFactory(60100, BoardSettings.getUpperAlignmentBox()));
		
		columnList.add(new DimensionAttribute(12300, ComponentBoards.dimension12300));
		columnList.add(new DimensionAttribute(12400, ComponentBoards.dimension12400));
		columnList.add(new DimensionAttribute(12401, ComponentBoards.dimension12401));
		
		columnList.add(ComponentBoards.label62400);
		columnList.add(new DimensionAttribute(62400, ComponentBoards.value62400));
		columnList.add(ComponentBoards.label62500);
		columnList.add(new DimensionAttribute(62500, ComponentBoards.value62500));
		columnList.add(ComponentBoards.label62600);
		columnList.add(new DimensionAttribute(62600, ComponentBoards.value62600));
		columnList.add(ComponentBoards.label62800);
		columnList.add(new DimensionAttribute(62800, ComponentBoards.value62800));
		columnList.add(ComponentBoards.countColumn);
		
		columnList.add(BoardSettings.countUnitColumn);
		columnList.add(ComponentBoards.lengthColumn);
		columnList.add(BoardSettings.lengthUnitColumn);
		columnList.add(ComponentBoards.widthColumn);
		columnList.add(BoardSettings.widthUnitColumn);
		columnList.add(ComponentBoards.thicknessColumn);
		columnList.add(BoardSettings.thicknessUnitColumn);
		columnList.add(BoardSettings.volumeColumn);
		columnList.add(BoardSettings.weightColumn);
		columnList.add(AnalysisSettings.strengthColumn);
		columnList.add(BoardSettings.speciesColumn);
		columnList.add(BoardSettings.gradeColumn);
		columnList.add(BoardSettings.moistureColumn);
		columnList.add(BoardSettings.treatmentColumn);
		columnList.add(BoardSettings.priceColumn);
		columnList.add(BoardSettings.costColumn);
		
		columnList.add(AnalysisSettings.loadColumn);
		columnList.add(AnalysisSettings.deflectionColumn);
		columnList.add(AnalysisSettings.stressColumn);
		
		columnList.add(new DimensionAttribute(61800, ComponentBoards.getDimension61800()));
		columnList.add(new DimensionAttribute(61900, ComponentBoards.getDimension61900()));
		columnList.add(new DimensionAttribute(62000, BoardSettings.chamferSize));
		
		ComponentBoards.addTotalColumns(columnList);
		
		// Face rows 0 to 2 share bottomDeckboards, and currentStyle is the row for index 1.
		faceStateZero = new BoardRow(0, bottomDeckboards, this);
		currentStyle = new BoardRow(1, bottomDeckboards, this);
		faceStateTwo = new BoardRow(2, bottomDeckboards, this);
		
		// The created rows are not kept here, which is why blockBoards is passed to each one.
		for (int i = 0; i < blockBoards.length; i++) {
			new BoardRow(this, i, blockBoards);
		}
		
		PalletDesignPanel panel = this;
		// pricedItems and columnList are complete at this point, after every add above.
		ActuatorSet.bindAll(controlsArray, panel);
		ActuatorSet.bindList(panel.pricedItems, panel);
		ActuatorSet.bindList(panel.columnList, panel);
		
		SaveFile.register(false, 11500, panel);
		SaveFile.register(false, 11400, panel);
		SaveFile.register(false, 10100, panel);
		
		SaveFile.register(false, 12600, panel);
		
		SaveFile.register(false, 54200, panel);
		SaveFile.register(false, 54300, panel);
		SaveFile.register(false, 54250, panel);
		SaveFile.register(false, 54350, panel);
		SaveFile.register(false, 54400, panel);
		
		SaveFile.register(false, 64500, panel);
		
		BoardSettings.attach(this);
		// The top and bottom deck rows are the face rows 0 and 2 built above.
		topDeckBoards = faceStateZero;
		bottomDeckBoards = faceStateTwo;
	}
	
	public final void updateFields() {
		lengthField.refresh();
		widthField.refresh();
		blockHeightField.refresh();
		stringerThicknessField.refresh();
		stringerThicknessAltField.refresh();
		deckThicknessField.refresh();
		deckThicknessAltField.refresh();
		for (int i = 0; i < dimensionInputs.length; i++)
			dimensionInputs[i].refresh();
		palletLengthField.refresh();
		palletWidthField.refresh();
	}
	
	public final void applyInputs() {
		// With a top deck, the bottom deck columns are hidden. The top deck columns are shown in
		// either case.
		if (hasTopDeck())
			ComponentBoards.bottomDeck.hideColumns();
		else
			ComponentBoards.bottomDeck.showColumns();
		
		ComponentBoards.topDeck.showColumns();
		
		// Copies the typed notes into the stored value only when inputs are applied.
		notesText.setValue(notesField.getText());
	}
	
	public final String getSelectedMaterialName() {
		PalletDesignPanel panel = this;
		int selected;
		// Block mode reads the alternate combo, so the two combos keep separate selections.
		if (blockModeRule.isSelected())
			selected = altCombo.getSelectedIndex();
		else
			selected = lumberCombo.getSelectedIndex();
		
		String material = "";
		// Only indexes 1 and 2 name a material. Index 0, or -1 when the combo has no selection,
		// gives the empty string.
		if (selected == 1) {
			material = ispmHeatTreated.getLabelValue();
		} else if (selected == 2) {
			material = ispmMethylBromide.getLabelValue();
		}
		
		return material;
	}
	
	public final int getFaceCount() {
		PalletDesignPanel panel = this;
		// Three faces by default, matching bottomDeckboards. With a top deck it is two, the same
		// row count getLabels uses.
		int n = 3;
		if (blockModeRule.isSelected()) {
			n = BlockLayout.boardGroupSizes[blockSelector.getValue()];
		} else {
			if (hasTopDeck()) {
				n--;
			}
		}
		
		return n;
	}
	
	public final LumberProperties[] getFaceParts(int index) {
		// Faces that share an order key return the lumber properties of the first such face.
		BoardRow[] faces = getOrderedFaces();
		return faces[index].getLumberProperties();
	}
	
	// Maps each index to the first earlier index that holds the same value.
	private static int[] buildEquivalenceMap(int data[]) {
		// order[0] is never assigned and stays 0 from array initialisation, which is right because
		// the first index has no earlier match. For data {7, 3, 7, 3} the result is {0, 1, 0, 1}.
		int order[] = new int[data.length];
		for (int i = 1; i < order.length; i++) {
			order[i] = i;
			for (int j = 0; j < i; j++) {
				if (data[j] == data[i]) {
					order[i] = order[j];
					// Setting j to i stops the scan at the first match, so a later equal entry
					// never overrides it.
					j = i;
				}
			}
		}
		return order;
	}
	
	public final Board[][] getPartsByFace() {
		// Each slot takes the boards of the first face with the same order key. Order {2, 5, 2}
		// reads faces 0, 1, 0, so slots 0 and 2 hold the same Board array.
		BoardRow[] faces = getActiveFaces();
		int order[] = buildEquivalenceMap(getFaceOrder());
		Board[][] retval = new Board[faces.length][];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = faces[order[i]].getBoards();
		}
		return retval;
	}
	
	private BoardRow[] getOrderedFaces() {
		BoardRow[] faces = getActiveFaces();
		int[] order = buildEquivalenceMap(getFaceOrder());
		BoardRow[] retval = new BoardRow[faces.length];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = faces[order[i]];
		}
		return retval;
	}
	
	public final BoardRow[] getActiveFaces() {
		// Both branches link every face whose key equals an earlier face's key, so the links are
		// refreshed on each call.
		int[] order = getFaceOrder();
		PalletDesignPanel panel = this;
		BoardRow[] faces;
		if (blockModeRule.isSelected()) {
			int selection = blockSelector.getValue();
			int[] row = blockBoardIndex[selection];
			faces = new BoardRow[row.length];
			faces[0] = blockBoards[0];
			for (int i = 1; i < faces.length; i++) {
				int k = row[i];
				// A slot whose board is null, or that lies beyond the order array, is left null in
				// the returned array.
				if (blockBoards[k] != null && i < order.length) {
					// Unlike the other branch, this loop does not stop at the first match, so a
					// face is linked to every earlier face with the same key.
					for (int j = 0; j < i; j++) {
						if (order[j] == order[i]) {
							blockBoards[k].linkTo(faces[j]);
						}
					}
					faces[i] = blockBoards[k];
				}
			}
		} else {
			// This returns the field array itself, so callers and the links made below act on the
			// stored rows.
			faces = bottomDeckboards;
			for (int i = 1; i < order.length; i++) {
				for (int j = 0; j < i; j++) {
					if (order[i] == order[j]) {
						faces[i].linkTo(faces[j]);
						j = i;
					}
				}
			}
		}
		
		return faces;
	}
	
	public final void setMaterialIndex(int i) {
		fieldC.setValue(i);
	}
	
	public final int getMaterialIndex() {
		return fieldC.getValue();
	}
	
	public final String[][] getLabels() {
		PalletDesignPanel panel = this;
		String[][] labels;
		if (blockModeRule.isSelected()) {
			int n = blockSelector.getValue();
			int[] row = blockBoardIndex[n];
			labels = new String[row.length][3];
			for (int i = 0; i < labels.length; i++) {
				String[] boardLabels = new String[3];
				PalletDesignPanel current = this;
				int loc = current.blockSelector.getValue();
				// Each row gets three labels: the general name, the interior one and the end or
				// exterior one. A side code outside 0 to 4 leaves all three null.
				switch (row[i]) {
				case 0:
					// Arrangements 4 and 5 get the "Top" quanenor wording.
					switch (loc) {
					case 4:
					case 5:
						boardLabels[0] = "Top Quanenor";
						boardLabels[1] = "Top interior quanenor";
						boardLabels[2] = "Top end quanenor";
						break;
					default:
						boardLabels[0] = "Quanenor";
						boardLabels[1] = "Interior quanenor";
						boardLabels[2] = "End quanenor";
						break;
					}
					break;
				case 1:
					switch (loc) {
					case 4:
					case 5:
						boardLabels[0] = "Top stringer board";
						boardLabels[1] = "Top interior stringer board";
						boardLabels[2] = "Top exterior stringer board";
						break;
					default:
						boardLabels[0] = "Stringer board";
						boardLabels[1] = "Interior stringer board";
						boardLabels[2] = "Exterior stringer board";
						break;
					}
					break;
				case 2:
					boardLabels[0] = "Block";
					boardLabels[1] = "Interior block";
					boardLabels[2] = "Exterior block";
					break;
				case 3:
					boardLabels[0] = "Bottom stringer board";
					boardLabels[1] = "Bottom interior stringer board";
					boardLabels[2] = "Bottom exterior stringer board";
					break;
				case 4:
					// Side 4 takes its names from BlockLayout for the current arrangement.
					boardLabels[0] = BlockLayout.describeBaseBoard(loc);
					boardLabels[1] = BlockLayout.describeButtedBoard(loc);
					boardLabels[2] = BlockLayout.describeEndBoard(loc);
					break;
				}
				labels[i] = boardLabels;
			}
		} else {
			// Outside block mode there is one row per face, so this must agree with getFaceCount.
			int rows = hasTopDeck() ? 2 : 3;
			labels = new String[rows][3];
			for (int i = 0; i < rows; i++) {
				labels[i][0] = memberNames[i];
				labels[i][1] = blockSideNames[i];
				labels[i][2] = endMemberNames[i];
			}
		}
		
		return labels;
	}
	
	public final int[] getFaceOrder() {
		PalletDesignPanel panel = this;
		int[] keys;
		if (blockModeRule.isSelected()) {
			keys = getMappedOrder();
		} else {
			keys = getDefaultOrder();
		}
		
		return keys;
	}
	
	private int[] getDefaultOrder() {
		// Only a three-entry array is accepted. Any other length gives all zero keys, which makes
		// every face equal to face 0, and the replacement is not stored back.
		int keys[] = fastenerSelector.getValues();
		if (keys.length != 3) {
			keys = new int[3];
		}
		return keys;
	}
	
	private int[] getMappedOrder() {
		int[] sides = blockBoardIndex[blockSelector.getValue()];
		int keys[] = new int[sides.length];
		int[] values = chordParam.getValues();
		// The stored array holds one key per block board slot, matching blockBoards' five entries.
		// If it has another length, it is reset to zeros and saved, and the keys returned stay all
		// zero.
		if (values.length != 5) {
			values = new int[5];
			chordParam.setValues(values);
		} else {
			for (int i = 0; i < keys.length; i++) {
				// Selects the keys of the sides in this arrangement. Sides {0, 2, 4} with values
				// {1, 2, 3, 4, 5} give keys {1, 3, 5}.
				keys[i] = values[sides[i]];
			}
		}
		return keys;
	}
	
	public final void setFaceOrder(int[] keys) {
		PalletDesignPanel panel = this;
		if (blockModeRule.isSelected()) {
			setMappedOrder(keys);
		} else {
			fastenerSelector.setValues(keys);
		}
	}
	
	private void setMappedOrder(int[] keys) {
		int[] sides = blockBoardIndex[blockSelector.getValue()];
		int[] values = chordParam.getValues();
		// keys needs at least sides.length entries, and the stored array must reach the largest
		// side code, which the five-entry reset in getMappedOrder provides.
		for (int i = 0; i < sides.length; i++) {
			values[sides[i]] = keys[i];
		}
		chordParam.setValues(values);
	}
	
	public final int getArrangementIndex() {
		return blockSelector.getValue();
	}
	
	private static int sumValues(int[] row) {
		int n = 0;
		for (int j = 0; j < row.length; j++) {
			n += row[j];
		}
		return n;
	}
	
	private void accumulateTotals(int[][] sideRows, int[] totals) {
		for (int i = 0; i < sideRows.length; i++) {
			// Row 0 is added into totals[1] and every other row into totals[0], so totals needs at
			// least two entries.
			int side = (i == 0 ? 1 : 0);
			totals[side] += sumValues(sideRows[i]);
		}
	}
	
	private static double[] combineSpans(double[] a, double[] b) {
		double[] d = new double[2];
		d[0] = a[0] + b[0];
		// d[0] adds the two starts. d[1] takes the smaller end, then is capped at spanLimit past
		// d[0]. For a {2, 3} and b {4, 1}, d[0] is 6 and d[1] is min(5, 5) = 5 before the cap.
		d[1] = Math.min((a[0] + a[1]), (b[0] + b[1]));
		d[1] = Math.min(d[1], d[0] + ComponentBoards.spanLimit);
		return d;
	}
	
	private static double[] copyPair(double[] in) {
		// Only the first two entries are taken, and the result is a new array, so changing it
		// leaves the input untouched.
		double[] d = { in[0], in[1] };
		return d;
	}
	
	private static double[] mirrorPair(double maxs, double[] in) {
		// Reflects the last two entries about maxs and reverses their order. With maxs 48 and in
		// {0, 10, 40} the result is {8, 38}. The input needs at least two entries.
		double d[] = new double[] { (maxs - in[in.length - 1]), (maxs - in[in.length - 2]) };
		return d;
	}
    private static Term fc1b;
    public static Term de1b;
    private static Term spareModel;
    public static Term altModel;
    public static Term extraModel;
    private static Term de1w;
    private static final String[] blockSideNames = interiorMemberNames;
    public JPanel panel = new JPanel(new BorderLayout());
    public JCheckBox newCheckBox = newCheck;
    public JCheckBox remanufacturedCheckBox = remanufacturedCheck;
    public JCheckBox[] conditionCheckBoxes = {newCheckBox, comboCheck, remanufacturedCheckBox, repairedCheck};
    public JCheckBox singleWingCheckBox = singleWingCheck;
    public JCheckBox doubleWingCheckBox = doubleWingCheck;
    public JCheckBox nonreversibleCheckBox = nonreversibleCheck;
    public JCheckBox reusableCheckBox = reusableCheck;
    public JCheckBox singleUseCheckBox = singleUseCheck;
    private TextOption noteOption = materialParam;
    private FastenerOptions auxiliaryOptions = fastenerSelector;
    private FastenerOptions alternateOptions = chordParam;
    private ArrayList items = new ArrayList<>();
    private CountListener structureSelector = fieldT;
    public RackDesigner rackDesigner;

    /**
     * Returns null unless outlines are enabled and at least one outline is built. Slot 0 holds the
     * width outline and slot 1 the length outline, and a side that is not outlined leaves its slot
     * null.
     */
    private double[][][] buildOutlines() {
        double[][][] outlines = null;
        if (BoardSettings.isOutlineEnabled()) {
            double[][] widthOutline = shiftedOutline(rackDesigner.isWidthOutlined(), getBottomRailSpanAlt(), getWidthValue(true));
            double[][] lengthOutline = shiftedOutline(rackDesigner.isLengthOutlined(), getTopRailSpan(), getLengthValue(true));
            if (widthOutline != null || lengthOutline != null) {
                if (rackDesigner.isWidthOutlined()) {
                    if (rackDesigner.isLengthOutlined()) {
                        outlines = new double[2][][];
                        outlines[0] = widthOutline;
                        outlines[1] = lengthOutline;
                    } else if (widthOutline != null) {
                        outlines = new double[2][][];
                        outlines[0] = widthOutline;
                    }
                } else if (rackDesigner.isLengthOutlined() && widthOutline == null) {
                    outlines = new double[2][][];
                    outlines[0] = widthOutline;
                    outlines[1] = lengthOutline;
                }
            }
        }
        return outlines;
    }

    // Centres the positions around zero before building the outline.
    private double[][] shiftedOutline(boolean enabled, double[] positions, double size) {
        // Subtracts half of size from each entry of the caller's array in place, so {0, 1000} with
        // size 1000 becomes {-500, 500}. A size of 0 leaves the array as is. When not enabled, it
        // returns null and leaves positions untouched.
        double[][] outline = null;
        if (enabled) {
            double half = size * 0.5;
            for (int i = 0; i < positions.length; i++) {
                positions[i] -= half;
            }
            return rackDesigner.outline(enabled, positions);
        }
        return outline;
    }

    private double[][] buildLowerOutline() {
        double[][] outline = null;
        if (ComponentBoards.isOutlineEnabled()) {
            outline = shiftedOutline(rackDesigner.isWidthOutlined(), AnalysisSettings.profile(), 0.0);
        }
        return outline;
    }

    /**
     * Returns null for the lower side and whenever the upper side is not limited. Otherwise it
     * returns one result per mirror case, chosen by classifyCase.
     */
    public final double[][][] getLimits(boolean upper) {
        double[][][][] limits = null;
        if (upper) {
            if (BoardSettings.isUpperLimited()) {
                limits = buildWingCases();
            }
        } else if (ComponentBoards.isLowerLimited()) {
            // the lower cases are built here but not used
            buildTailCases();
        }

        double[][][] blocks = null;
        if (limits != null) {
            int idx = classifyCase(upper, limits);
            switch (idx) {
                case 0: {
                    blocks = fillMinimums(limits);
                    break;
                }
                case 1: {
                    blocks = computeLimits(upper, limits);
                    break;
                }
                case 2: {
                    // Aligned limits also fill slots 3 onward, while the plain ones set only slots
                    // 0 and 1.
                    blocks = BoardSettings.isUpperAligned() ? computeAlignedLimits(upper, limits) : computeLimits(upper, limits);
                    break;
                }
            }
        }

        return blocks;
    }

    private double[][][] selectLimits(boolean upper, double[][][][] limits) {
        double[][][] blocks = null;
        if (limits != null) {
            int idx = getCaseIndex(upper);

            boolean stringent, compact;
            if (upper) {
                stringent = BoardSettings.isUpperLimited();
                compact = BoardSettings.isUpperAligned();
            } else {
                stringent = ComponentBoards.isLowerLimited();
                compact = ComponentBoards.isLowerAligned();
            }

            // A side that is not limited gives 3, which matches no case and leaves the result
            // null. A limited side keeps index 0, keeps index 2 only when compact, and falls back
            // to 1 otherwise. Case 2 is therefore reached only with compact set.
            int v = stringent ? (idx == 0 || compact ? idx : 1) : 3;

            switch (v) {
                case 0: {
                    blocks = fillMinimums(limits);
                    break;
                }
                case 1: {
                    blocks = computeLimits(upper, limits);
                    break;
                }
                case 2: {
                    blocks = compact ? computeAlignedLimits(upper, limits) : computeLimits(upper, limits);
                    break;
                }
            }
        }

        return blocks;
    }

    /**
     * Reads the first value of each slot in all four mirror cases. mid is 2 for upper cases and 1
     * for lower ones, so upper cases need at least three slots and lower cases at least two.
     */
    private int classifyCase(boolean upper, double[][][][] limits) {
        // per case: 0 if no earlier span starts before the middle one, 1 if one does,
        // 2 if a later span does as well; the smallest value over all cases is returned

        int mid = upper ? 2 : 1;
        int result = 2;

        for (int s = 0; s < 2; s++) {
            for (int e = 0; e < 2; e++) {
                double[][] limRef = limits[s][e];
                double v = limRef[mid][0];
                boolean gt = false;

                for (int i = 0; i < mid; i++) {
                    // An earlier slot counts only when it starts more than 0.1 below the middle
                    // one. With the middle at 10.0, a start of 9.95 does not count but 9.85 does.
                    gt |= (limRef[i][0] + 0.1 < v);
                }

                int localResult = 0;
                if (gt) {
                    localResult = 1;
                    for (int k = mid + 1; k < limRef.length; k++) {
                        if (limRef[k][0] + 0.1 < v) {
                            localResult = 2;
                        }
                    }
                }

                // One case scoring 0 makes the whole result 0, and 2 is returned only if every
                // case scores 2.
                result = Math.min(result, localResult);
            }
        }

        return result;
    }

    /**
     * Works like computeLimits, but upper cases also set slots 3 onward to one shared minimum, and
     * slot 2 stays 0.0.
     */
    private static double[][][] computeAlignedLimits(boolean upper, double[][][][] limits) {
        double[][][] links = new double[2][2][];

        if (upper) {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];

                    double common = Math.min(localLength[0][1], localLength[2][0]);
                    common = Math.min(Math.min(localLength[1][1], common), localLength[1][1]);

                    double[] result = new double[localLength.length];
                    links[s][e] = result;

                    result[0] = result[1] = common;
                    if (2 < result.length) {
                        double v = localLength[2][0];
                        for (int i = 3; i < localLength.length; i++) {
                            v = Math.min(localLength[i][1], v);
                        }
                        Arrays.fill(result, 3, result.length, v);
                    }
                }
            }
        } else {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];
                    double v = Math.min(localLength[0][1], localLength[1][0]);

                    double[] result = new double[localLength.length];
                    result[0] = v;
                    if (1 < localLength.length) {
                        result[2] = Math.min(localLength[2][1], localLength[1][0]);
                    }

                    links[s][e] = result;
                }
            }
        }

        return links;
    }

    /**
     * Sets only slots 0 and 1 for upper cases and slot 0 for lower ones; all other slots stay 0.0.
     * The upper value reads the first three slots, so upper cases need at least three.
     */
    private static double[][][] computeLimits(boolean upper, double[][][][] limits) {
        double[][][] links = new double[2][2][];

        if (upper) {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];
                    double common = Math.min(
                        Math.min(localLength[0][1], localLength[2][0]), localLength[1][1]);

                    double[] result = new double[localLength.length];
                    links[s][e] = result;

                    result[0] = result[1] = common;
                }
            }
        } else {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];
                    double v = Math.min(localLength[0][1], localLength[1][0]);

                    double[] result = new double[localLength.length];
                    result[0] = v;

                    links[s][e] = result;
                }
            }
        }

        return links;
    }

    /**
     * Fills every slot of each case with the smallest second value over that case's slots, so {40,
     * 25, 60} gives {25, 25, 25}. A case with no slots gives an empty array.
     */
    private static double[][][] fillMinimums(double[][][][] limits) {
        double[][][] lengthBlocks = new double[2][2][];

        for (int s = 0; s < 2; s++) {
            for (int e = 0; e < 2; e++) {
                double v = Double.MAX_VALUE;
                double[][] limRef = limits[s][e];
                for (int i = 0; i < limRef.length; i++) {
                    v = Math.min(limRef[i][1], v);
                }

                double[] result = new double[limRef.length];
                Arrays.fill(result, v);

                lengthBlocks[s][e] = result;
            }
        }

        return lengthBlocks;
    }

    public final int getCaseIndex(boolean upper) {
        // Upper cases come from the wing builder and lower cases from the tail builder. The result
        // is classifyCase's 0, 1 or 2.
        double[][][][] limits = upper ? buildWingCases() : buildTailCases();
        if (upper) {
            for (int s = 0; s < limits.length; s++) {
                double[][][] l2 = limits[s];
                for (int e = 0; e < l2.length; e++) {
                    double[][] localLength = l2[e];
                    for (int k = 0; k < localLength.length; k++) {
                        if (localLength[k] == null) {
                            buildWingCases();
                        }
                    }
                }
            }
        }

        return classifyCase(upper, limits);
    }

    /**
     * Builds the lower limit cases in the same [s][e][slot] shape. There are two slots with a top
     * deck and three without. Slots 0 and 1 depend only on s: slot 0 is mirrored along the length
     * and slot 1 across the width.
     */
    private double[][][][] buildTailCases() {
        int tailSize = hasTopDeck() ? 2 : 3;
        double[][][][] tailCases = new double[2][2][tailSize][];

        double fullWidth = getWidthValue(false);
        double fullLength = getLengthValue(false);

        double[] seedLeft = ComponentBoards.baseBoards.positions();
        double[] seedLeft1 = copyPair(seedLeft);
        double[] fullWidthSpan = new double[]{0.0, fullWidth};

        tailCases[0][0][0] = combineSpans(seedLeft1, fullWidthSpan);
        tailCases[0][1][0] = combineSpans(seedLeft1, fullWidthSpan);

        double[] seedRight = mirrorPair(fullLength, seedLeft);
        tailCases[1][0][0] = combineSpans(seedRight, fullWidthSpan);
        tailCases[1][1][0] = combineSpans(seedRight, fullWidthSpan);

        double[] seedLeft2 = ComponentBoards.edgeSpan();
        seedLeft2[1] = fullLength - seedLeft2[1];
        double[] seedLeft3 = AnalysisSettings.crossBoards.positions();
        double[] seedLeft4 = copyPair(seedLeft3);

        tailCases[0][0][1] = combineSpans(seedLeft2, seedLeft4);
        tailCases[0][1][1] = combineSpans(seedLeft2, seedLeft4);

        double[] seedRight3 = mirrorPair(fullWidth, seedLeft3);
        tailCases[1][0][1] = combineSpans(seedLeft2, seedRight3);
        tailCases[1][1][1] = combineSpans(seedLeft2, seedRight3);

        if (2 < tailSize) {
            // Slot 2 widens the cross-board range by the leading and trailing overhangs. It reuses
            // seedRight3 after slot 1 has been built from it.
            seedRight3[0] = seedLeft3[0] - ComponentBoards.leadingOverhang();
            seedRight3[1] = seedLeft3[seedLeft3.length - 1] + ComponentBoards.trailingOverhang();

            double[] seedLeft5 = ComponentBoards.sideBoards.positions();
            double[] seedLeft6 = copyPair(seedLeft5);

            tailCases[0][0][2] = combineSpans(seedLeft6, seedRight3);
            tailCases[1][0][2] = combineSpans(mirrorPair(fullLength, seedLeft5), seedRight3);

            // Reflects the span across the width; temp keeps the old start until the new end is
            // written. With width 1200, {100, 300} becomes {900, 1100}.
            double temp = fullWidth - seedRight3[0];
            seedRight3[0] = fullWidth - seedRight3[1];
            seedRight3[1] = temp;

            tailCases[0][1][2] = combineSpans(seedLeft6, seedRight3);
            tailCases[1][1][2] = combineSpans(mirrorPair(fullLength, seedLeft5), seedRight3);
        }
        return tailCases;
    }

    /**
     * Builds the upper limit cases as [s][e][slot]. Slots 0 to 2 are always filled. Types 0 to 3
     * also fill slot 3, and types 4 to 6 fill slots 3 and 4, so slotCount must allow that many or
     * the writes below fail. Slot 0 is the same for both e, and slot 1 is the same for both s.
     */
    private double[][][][] buildWingCases() {
        double[][][][] targetCases = new double[2][2][BlockRules.slotCount(blockSelector.getSelected())][];

        double fullWidth = getWidthValue(true);
        double fullLength = getLengthValue(true);

        double[] slopeBase = getStringerSpans();
        double[] slopeBase1 = copyPair(slopeBase);
        double[] fullWidthSpan = new double[]{0.0, fullWidth};

        targetCases[0][0][0] = combineSpans(slopeBase1, fullWidthSpan);
        targetCases[0][1][0] = combineSpans(slopeBase1, fullWidthSpan);

        double[] slopeBase2 = mirrorPair(fullLength, slopeBase);
        targetCases[1][0][0] = combineSpans(slopeBase2, fullWidthSpan);
        targetCases[1][1][0] = combineSpans(slopeBase2, fullWidthSpan);

        double[] slopeBaseBottom = getStringerSpansAlt();
        double[] slopeBaseBottomCopy = copyPair(slopeBaseBottom);
        double[] length2 = BoardSettings.lengthSpan(getLengthValue(true));

        targetCases[0][0][1] = combineSpans(length2, slopeBaseBottomCopy);
        targetCases[1][0][1] = combineSpans(length2, slopeBaseBottomCopy);

        double[] slopeBaseBottomMirror = mirrorPair(fullWidth, slopeBaseBottom);
        targetCases[0][1][1] = combineSpans(length2, slopeBaseBottomMirror);
        targetCases[1][1][1] = combineSpans(length2, slopeBaseBottomMirror);

        double[] slopeTop = getTopRailSpan();
        double[] slopeBottom = getBottomRailSpanAlt();

        double[] slopeTopCopy = copyPair(slopeTop);
        double[] slopeBottomCopy = copyPair(slopeBottom);

        targetCases[0][0][2] = combineSpans(slopeTopCopy, slopeBottomCopy);
        targetCases[1][0][2] = combineSpans(mirrorPair(fullLength, slopeTop), slopeBottomCopy);

        double[] slopeBottomCopyMirror = mirrorPair(fullWidth, slopeBottom);
        targetCases[0][1][2] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
        targetCases[1][1][2] = combineSpans(mirrorPair(fullLength, slopeTop), slopeBottomCopyMirror);

        double[] slopeNew, slopeAlt, r2;

        switch (blockSelector.getSelected()) {
            case 0: {
                double[] lengths = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lengths[0], slopeTop, BoardSettings.lengthOffset);
                slopeTopCopy[0] = slopeTop[0];
                slopeTopCopy[1] = slopeNew[0];
                slopeBottomCopyMirror[0] = slopeBottom[0];
                slopeBottomCopyMirror[1] = slopeBottom[slopeBottom.length - 1];
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[0][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, slopeBottomCopyMirror));

                slopeTopCopy[1] = fullLength - slopeTopCopy[1] - lengths[0];
                slopeTopCopy[0] = fullLength - slopeTop[slopeTop.length - 1];
                targetCases[1][0][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, slopeBottomCopyMirror));
                break;
            }
            case 1: {
                double[] lengths = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lengths[0], slopeBottom, BoardSettings.widthOffset);
                slopeTopCopy[0] = slopeTop[0];
                slopeTopCopy[1] = slopeTop[slopeTop.length - 1];
                slopeBottomCopyMirror[0] = slopeBottom[0];
                slopeBottomCopyMirror[1] = slopeNew[0];
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[1][0][3] = combineSpans(mirrorPair(fullLength, slopeTopCopy), slopeBottomCopyMirror);

                slopeBottomCopyMirror[0] = fullWidth - slopeBottom[slopeBottom.length - 1];
                slopeBottomCopyMirror[1] = fullWidth - slopeNew[1];
                targetCases[0][1][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(mirrorPair(fullLength, slopeTopCopy), slopeBottomCopyMirror);
                break;
            }
            case 2: {
                double[] lengths = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lengths[0], slopeTop, BoardSettings.lengthOffset);
                slopeTopCopy[0] = slopeNew[0];
                slopeTopCopy[1] = slopeNew[1];

                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[0][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));

                // Mirrors the run along the length, reading the old start before it is
                // overwritten. With length 1200 and run {65, 315} of length 250, the end becomes
                // 1135 and the start 885.
                slopeTopCopy[1] = fullLength - slopeTopCopy[0];
                slopeTopCopy[0] = slopeTopCopy[1] - lengths[0];
                targetCases[1][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[1][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));
                break;
            }
            case 3: {
                double[] lengths = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lengths[0], slopeBottom, BoardSettings.widthOffset);
                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);

                slopeBottomCopyMirror[0] = slopeNew[0];
                slopeBottomCopyMirror[1] = slopeNew[1];
                targetCases[0][0][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][0][3] = combineSpans(mirrorPair(fullLength, r2), slopeBottomCopyMirror);

                // Mirrors the run across the width in the same order as along the length: the new
                // end comes from the old start, then the start is the end minus the run length.
                slopeBottomCopyMirror[1] = fullWidth - slopeBottomCopyMirror[0];
                slopeBottomCopyMirror[0] = slopeBottomCopyMirror[1] - lengths[0];
                targetCases[0][1][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(mirrorPair(fullLength, r2), slopeBottomCopyMirror);
                break;
            }
            case 4: {
                // Types 4 and 5 read a second run length, so lengthCounter needs at least two
                // values here; the other types read only the first.
                double[] lengths = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lengths[0], slopeTop, BoardSettings.lengthOffset);
                slopeTopCopy[0] = slopeNew[0];
                slopeTopCopy[1] = slopeNew[1];

                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[0][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));

                slopeTopCopy[1] = fullLength - slopeTopCopy[0];
                slopeTopCopy[0] = slopeTopCopy[1] - lengths[0];
                targetCases[1][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[1][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));

                slopeAlt = computeEndPoints(lengths[1], slopeBottom, BoardSettings.widthOffset);
                double[] landing = getLandingSpansAlt();
                double[] landingCopy = copyPair(landing);

                slopeBottomCopy[0] = slopeAlt[0];
                slopeBottomCopy[1] = slopeAlt[1];
                targetCases[0][0][4] = combineSpans(landingCopy, slopeBottomCopy);
                targetCases[1][0][4] = combineSpans(mirrorPair(fullLength, landingCopy), slopeBottomCopy);

                slopeBottomCopy[1] = fullWidth - slopeBottomCopy[0];
                slopeBottomCopy[0] = slopeBottomCopy[1] - lengths[1];
                targetCases[0][1][4] = combineSpans(landingCopy, slopeBottomCopy);
                targetCases[1][1][4] = combineSpans(mirrorPair(fullLength, landingCopy), slopeBottomCopy);
                break;
            }
            case 5: {
                double[] lengths = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lengths[0], slopeBottom, BoardSettings.widthOffset);
                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);

                slopeBottomCopyMirror[0] = slopeNew[0];
                slopeBottomCopyMirror[1] = slopeNew[1];
                targetCases[0][0][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][0][3] = combineSpans(mirrorPair(fullLength, slopeBottomCopy), slopeBottomCopyMirror);

                slopeBottomCopyMirror[1] = fullWidth - slopeBottomCopyMirror[0];
                slopeBottomCopyMirror[0] = slopeBottomCopyMirror[1] - lengths[0];
                targetCases[0][1][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(mirrorPair(fullLength, slopeBottomCopy), slopeBottomCopyMirror);

                slopeAlt = computeEndPoints(lengths[1], slopeTop, BoardSettings.lengthOffset);
                slopeBottomCopy[0] = slopeAlt[0];
                slopeBottomCopy[1] = slopeAlt[1];

                double[] secondRail = getBottomRailSpan();
                double[] secondRailCopy = copyPair(secondRail);
                targetCases[0][0][4] = combineSpans(slopeBottomCopy, secondRailCopy);
                targetCases[0][1][4] = combineSpans(slopeBottomCopy, mirrorPair(fullWidth, secondRail));

                slopeBottomCopy[1] = fullLength - slopeBottomCopy[0];
                slopeBottomCopy[0] = slopeBottomCopy[1] - lengths[1];
                targetCases[1][0][4] = combineSpans(slopeBottomCopy, secondRailCopy);
                targetCases[1][1][4] = combineSpans(slopeBottomCopy, mirrorPair(fullWidth, secondRail));
                break;
            }
            case 6: {
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        // For type 6, slots 3 and 4 repeat slots 1 and 0.
                        targetCases[i][j][3] = AppUtils.cloneDoubles(targetCases[i][j][1]);
                        targetCases[i][j][4] = AppUtils.cloneDoubles(targetCases[i][j][0]);
                    }
                }
                break;
            }
        }

        return targetCases;
    }

    /**
     * Centres a run of the given length on the span from d's first to last value, then moves it
     * back by the block offset; inner values of d are not read. With d = {100, 300}, length 250
     * and offset 10, the start is 100 - 0.5 * (250 - 200) - 10 = 65, so the run is {65, 315}.
     */
    private static double[] computeEndPoints(double length, double[] d,
        Millimeter block) {
        double[] result = new double[2];
        double vValue = d[d.length - 1] - d[0];
        result[0] = d[0] - .5 * (length - vValue) - block.getValue();
        result[1] = result[0] + length;
        return result;
    }

    /**
     * Starts from the two partition totals and extends them by type. Types 0 and 1 add both
     * parameter sums, types 2 and 3 only the primary one, and types 4 and 5 add the secondary
     * partition totals.
     */
    public final int[] getSpanMeasures() {
        int[] result = new int[2];
        accumulateTotals(getPartitions(), result);

        final int type = blockSelector.getSelected();
        switch (type) {
            case 0:
            case 1: {
                result[0] += sumValues(primaryParam.getValues());
                result[0] += sumValues(secondaryParam.getValues());
                break;
            }
            case 2:
            case 3: {
                result[0] += sumValues(primaryParam.getValues());
                break;
            }
            case 4:
            case 5: {
                accumulateTotals(getSecondaryPartitions(), result);
                break;
            }
            case 6: {
                // Doubles both totals; a total above Integer.MAX_VALUE / 2 wraps negative.
                result[0] <<= 1;
                result[1] <<= 1;
                break;
            }
        }

        return result;
    }

    public final void setType(int type) {
        blockSelector.setSelected(type);

        // Type 6 re-selects the current upper and lower layouts in their boxes.
        boolean isFloor = type == 6;
        if (isFloor) {
            QuanenorLayout layout = BoardSettings.upperLayout;
            BoardSettings.upperLayoutBox.select(layout);
            layout = BoardSettings.lowerLayout;
            BoardSettings.lowerLayoutBox.select(layout);
        }
    }

    public final int getStructure() {
        return structureSelector.getSelected();
    }

    // Splits a flat list of length-prefixed sections; a malformed list is kept whole as one section.
    private static int[][] splitPartitions(int[] counts, int[] res) {
        // Reads up to four sections, each a count followed by that many values. For example, {2,
        // 5, 6, 1, 7} gives {counts, {5, 6}, {7}}. The split is kept only if the list is used up
        // exactly and yields at least two sections. Otherwise, including an empty list or a fifth
        // section, the result is {counts, res, {}}. Slot 0 is always counts.
        ArrayList sections = new ArrayList();
        int pos = 0;

        for (; pos < res.length && sections.size() < 4; ) {
            int i1 = res[pos];
            // A section is accepted only if its last value, at index pos + i1, lies inside the
            // list. Otherwise pos is pushed past the end, which stops the loop and also fails the
            // exactness test below. A negative count passes this test and then throws
            // NegativeArraySizeException.
            if (pos + i1 < res.length) {
                int[] sp = new int[i1];
                System.arraycopy(res, pos += 1, sp, 0, i1);
                sections.add(sp);
                pos += i1;
            } else {
                pos = 1 + res.length;
            }
        }

        int[][] res2;

        // 1 + sections.size() >= 3 means at least two sections were read.
        if (pos == res.length && 1 + sections.size() >= 3) {
            res2 = new int[1 + sections.size()][];
            for (int i = 1; i < res2.length; i++) {
                res2[i] = (int[]) sections.get(i - 1);
            }
        } else {
            res2 = new int[3][];
            res2[1] = res;
            res2[2] = new int[0];
        }

        res2[0] = counts;

        return res2;
    }

    public final int[] getSectionCounts() {
        return sectionCounts.getValues();
    }

    public final int[][] getPartitions() {
        return splitPartitions(sectionSizes.getValues(), sectionCounts.getValues());
    }

    public final void setPartitions(int[][] sections) {
        // sections[0] goes to sectionSizes and the remaining sections, flattened, go to
        // sectionCounts; getPartitions reads them back in that order.
        sectionSizes.setValues(sections[0]);
        int[] res = flattenPartitions(sections);
        sectionCounts.setValues(res);
    }

    // Writes every section after the first as its length followed by its values.
    private static int[] flattenPartitions(int[][] sections) {
        // Reserves one length slot per section after the first, plus that section's values;
        // sections[0] is not written. For example, {counts, {5, 6}, {7}} becomes {2, 5, 6, 1, 7},
        // which splitPartitions turns back into the same sections when there are two to four of
        // them.
        int sum = sections.length - 1;
        for (int i = 1; i < sections.length; i++) {
            sum += sections[i].length;
        }
        int[] res = new int[sum];

        for (int i = 1, h = 0; i < sections.length; i++) {
            int j1 = sections[i].length;
            res[h++] = j1;

            System.arraycopy(sections[i], 0, res, h, j1);
            h += j1;
        }
        return res;
    }

    public final int[][] getSecondaryPartitions() {
        return splitPartitions(secondaryParam.getValues(), primaryParam.getValues());
    }

    public final void setSecondaryPartitions(int[][] sections) {
        setTreadDepths(sections[0]);
        int[] res = flattenPartitions(sections);
        setRiserHeights(res);
    }

    public final int[] getSizes() {
        return sectionSizes.getValues();
    }

    private static Term firstTerm;
    private static Term secondTerm;
    private static Term thirdTerm;
    private static Term fourthTerm;
    private static Term fifthTerm;
    private static Term sixthTerm;
    private static Term seventhTerm;
    public static Term eighthTerm;
    public static Term ninthTerm;
    private static Term tenthTerm;
    private static Term eleventhTerm;
    public static Term twelfthTerm;
    public static Term thirteenthTerm;
    private static String[] firstItemNames;
    private static TextLines firstTextLines;
    private static Term fourteenthTerm;
    private static String[] secondItemNames;
    private static TextLines secondTextLines;
    private static Sizes sizes;

    public JPanel firstPanel = new JPanel(new BorderLayout());
    public JPanel secondPanel = new JPanel(new BorderLayout());

    private DoubleArrayModel topRailDimensions = fieldF;
    private DoubleArrayModel midRailDimensions = fieldG;
    private DoubleArrayModel bottomSupportOffsets = fieldR;
    private CountListener landingCountField = fieldY;

    public final int[] getRiserHeights() {
        return primaryParam.getValues();
    }

    public final int[] getTreadDepths() {
        return secondaryParam.getValues();
    }

    public final void setRiserHeights(int[] values) {
        primaryParam.setValues(values);
    }

    public final void setTreadDepths(int[] values) {
        secondaryParam.setValues(values);
    }

    public final double[] getStringerLengthsA() {
        return deckInputC.get();
    }

    public final double[] getStringerLengthsB() {
        return deckInputD.get();
    }

    public final double[] getStringerSpans() {
        return AppUtils.expandIntervals(deckInputD.get(), deckInputC.get());
    }

    /**
     * In mode 6 the alternate spans are the primary stringer spans.
     */
    public final double[] getStringerSpansAlt() {
        if (blockSelector.get() == 6) {
            return getStringerSpans();
        }
        return AppUtils.expandIntervals(bottomSupportOffsets.get(), bottomSupportField.get());
    }

    public final double[] getLandingSpans() {
        return bottomSupportField.get();
    }

    public final double[] getLandingSpansAlt() {
        return AppUtils.expandIntervals(bottomSupportOffsets.get(), bottomSupportField.get());
    }

    public final int getStepCount() {
        return countField.get();
    }

    /**
     * Spreads boards over the length, with sizes going to topRailDimensions and centre offsets to
     * bottomRailDimensions.
     */
    public final void setStepCount(int count) {
        distributeLandings(count, getLengthValue(true), countField, topRailDimensions, bottomRailDimensions);
    }

    public final Millimeter getBlockHeightField() {
        return blockHeightField;
    }

    public final double getBlockHeight() {
        return blockHeightField.getValue();
    }

    public final double getBlockHeightCopy() {
        return blockHeightField.getValue();
    }

    public final Millimeter getStringerThicknessField() {
        return stringerThicknessField;
    }

    public final Millimeter getStringerThicknessAltField() {
        return stringerThicknessAltField;
    }

    public final Millimeter getDeckThicknessField() {
        return deckThicknessField;
    }

    public final Millimeter getDeckThicknessAltField() {
        return deckThicknessAltField;
    }

    /**
     * Fills only slots 0 and 4 of the target row: the first edge, and the distance from the last
     * edge to the total length. Slots 1 and 3 keep what the row already holds, which is 0.0 for
     * rows built by computeLayoutRows.
     */
    private static void copyStepRow(double[][] source, int row, double[][] target) {
        double[] s = source[row];
        double[] t;
        (t = target[row])[0] = s[0];
        t[4] = s[2] - s[1];
    }

    /**
     * Like copyStepRow, but the leading gap equals the first edge and the trailing gap equals slot
     * 4, so the run is taken to start at 0 and end at the total length.
     */
    private static void copyStepRowWithTread(double[][] source, int row, double[][] target) {
        double[] s = source[row];
        double[] t;
        (t = target[row])[0] = s[0];
        t[4] = s[2] - s[1];
        t[1] = s[0];
        t[3] = t[4];
    }

    /**
     * Measures the gaps between the outer edges and a run of length centerValue centred on the
     * edges' midpoint plus the offset. Example: edges 2 to 38, offset 0 and centerValue 40 give a
     * run from 0 to 40, so slots 1 and 3 are both 2.
     */
    private static void copyStepRowCentered(double centerValue, Millimeter offset, double[][] source,
                                            int row, double[][] target) {
        double[] s = source[row];
        double[] t;
        (t = target[row])[0] = s[0];
        t[4] = s[2] - s[1];
        double half = centerValue * 0.5;
        double center = offset.getValue() + 0.5 * (s[0] + s[1]);
        t[1] = s[0] - (center - half);
        t[3] = center + half - s[1];
    }

    /**
     * Writes [first edge, last edge, total length] into values and returns the extent between the
     * outer edges.
     */
    private static double readLayoutEdges(QuanenorLayout layout, double[] values) {
        double[] edges = layout.getEdges();
        values[0] = edges[0];
        values[1] = edges[edges.length - 1];
        values[2] = layout.getTotalLength();
        return values[1] - values[0];
    }

    public final void refreshLayout() {
        boardSpans = computeLayoutRows();
    }

    /**
     * Each result row has five slots: 0 first edge, 1 gap before it, 2 edge extent, 3 gap after
     * the last edge, 4 total length minus last edge. Row 0 comes from firstLayout and row 1 from
     * secondLayout.
     */
    public final double[][] computeLayoutRows() {
        double[][] rows = new double[2][5];
        double[][] values = new double[2][3];
        rows[0][2] = readLayoutEdges(BoardSettings.firstLayout, values[0]);
        rows[1][2] = readLayoutEdges(BoardSettings.secondLayout, values[1]);
        // Modes 0, 1 and 7 fill only slots 0, 2 and 4. Modes 4 and 5 put the two landing lengths
        // on opposite rows. Any other mode leaves both rows with only slot 2 set.
        switch (blockSelector.get()) {
            case 0:
            case 1:
                copyStepRow(values, 0, rows);
                copyStepRow(values, 1, rows);
                break;
            case 2:
                double[] lengths = lengthCounter.get();
                copyStepRowCentered(lengths[0], BoardSettings.firstOffset, values, 0, rows);
                copyStepRow(values, 1, rows);
                break;
            case 3:
                copyStepRow(values, 0, rows);
                lengths = lengthCounter.get();
                copyStepRowCentered(lengths[0], BoardSettings.secondOffset, values, 1, rows);
                break;
            case 4:
                lengths = lengthCounter.get();
                copyStepRowCentered(lengths[0], BoardSettings.firstOffset, values, 0, rows);
                copyStepRowCentered(lengths[1], BoardSettings.secondOffset, values, 1, rows);
                break;
            case 5:
                lengths = lengthCounter.get();
                copyStepRowCentered(lengths[1], BoardSettings.firstOffset, values, 0, rows);
                copyStepRowCentered(lengths[0], BoardSettings.secondOffset, values, 1, rows);
                break;
            case 6:
                copyStepRowWithTread(values, 0, rows);
                copyStepRowWithTread(values, 1, rows);
                break;
            case 7:
                copyStepRow(values, 0, rows);
                copyStepRow(values, 1, rows);
        }
        return rows;
    }

    /**
     * Acts only in modes 2 and 4. A run outside the range allowed for the current length is
     * clipped. The first landing length then becomes the clipped run's length, and firstOffset
     * becomes half the length minus the run's midpoint, for example (48 - (4 + 40)) / 2 = 2.
     */
    public final void balanceLandings() {
        int mode = blockSelector.get();
        if (mode == 2 || mode == 4) {
            double[] bounds = BoardSettings.rangeFor(getLengthValue(true));
            double[] edges = getRunPoints(mode);
            boolean changed = false;
            if (edges[0] < bounds[0]) {
                edges[0] = bounds[0];
                changed = true;
            }

            if (bounds[1] < edges[1]) {
                edges[1] = bounds[1];
                changed = true;
            }

            if (changed) {
                double[] lengths = lengthCounter.get();
                lengths[0] = edges[1] - edges[0];
                setLandingDimensions(lengths);
                double spannerLength = getLengthValue(true);
                BoardSettings.firstOffset.setValue((spannerLength - (edges[0] + edges[1])) * 0.5);
            }
        }
    }

    /**
     * values needs two rows of at least three slots. After the mode step, slots 0 to 2 of both
     * rows are always overwritten from the layouts.
     */
    public final void applyLayoutRows(double[][] values) {
        QuanenorLayout firstLayout = BoardSettings.firstLayout;
        Millimeter firstOffset = BoardSettings.firstOffset;
        QuanenorLayout secondLayout = BoardSettings.secondLayout;
        Millimeter secondOffset = BoardSettings.secondOffset;
        double[] firstValues = values[0];
        double[] boundaries = values[1];
        double[] lengths = lengthCounter.get();
        switch (blockSelector.get()) {
            case 0:
                lengths[1] = secondLayout.getSpan();
                secondOffset.setValue(0.0);
                fitRunToEdges(firstValues, firstLayout, firstOffset, lengths);
                break;
            case 1:
                lengths[1] = firstLayout.getSpan();
                fitRunToEdges(boundaries, secondLayout, secondOffset, lengths);
                break;
            case 2:
                lengths = lengthCounter.get();
                lengths[0] = placeRunEnd(lengths[0], firstLayout, firstOffset);
                setLandingDimensions(lengths);
                break;
            case 3:
                lengths[0] = placeRunEnd(lengths[0], secondLayout, secondOffset);
                setLandingDimensions(lengths);
                break;
            case 4:
                lengths[0] = placeRunEnd(lengths[0], firstLayout, firstOffset);
                // A run starting more than 1e-8 below zero is placed a second time, using the
                // offset and length the first call wrote.
                double[] checkPoints = getRunPoints(4);
                if (checkPoints[0] < -1.0E-8)
                    lengths[0] = placeRunEnd(lengths[0], firstLayout, firstOffset);
                lengths[1] = placeRunEnd(lengths[1], secondLayout, secondOffset);
                // Copy edited array back to model
                setLandingDimensions(lengths);
                break;
            case 5:
                lengths[0] = placeRunEnd(lengths[0], secondLayout, secondOffset);
                lengths[1] = placeRunEnd(lengths[1], firstLayout, firstOffset);
                setLandingDimensions(lengths);
                break;
            // Mode 6 changes only the offsets; the landing lengths are not written back.
            case 6:
                fillRunEdges(firstValues, firstLayout, firstOffset);
                fillRunEdges(boundaries, secondLayout, secondOffset);
        }

        firstValues[0] = firstLayout.getLeftEdgeOf(0);
        firstValues[2] = firstLayout.getSpan();
        firstValues[1] = firstLayout.getRightMargin();
        boundaries[0] = secondLayout.getLeftEdgeOf(0);
        boundaries[2] = secondLayout.getSpan();
        boundaries[1] = secondLayout.getRightMargin();
    }

    /**
     * Puts the first left edge in slot 1 and the right margin in slot 3, then sets the offset from
     * them.
     */
    private static void fillRunEdges(double[] target, QuanenorLayout layout, Millimeter offset) {
        target[1] = layout.getLeftEdgeOf(0);
        target[3] = layout.getRightMargin();
        offset.setValue(0.5 * (target[3] - target[1]));
    }

    /**
     * Centres a run of the requested length on the pieces, shifted by the current offset, and
     * keeps it between 0 and the layout's total length. Returns the length actually used. Writes
     * back the offset as the shift of the kept run's midpoint from the pieces' centre.
     */
    private static double placeRunEnd(double targetSlotInches, QuanenorLayout layout, Millimeter offset) {
        double minLanding = layout.getLeftEdgeOf(0);
        double maxLanding = layout.getRightEdgeOf(layout.getPieceCount() - 1);
        double center = 0.5 * (minLanding + maxLanding);
        double offsetValue = offset.getValue();

        double leftCorner = center - targetSlotInches * 0.5 + offsetValue;
        double rightCorner = center + targetSlotInches * 0.5 + offsetValue;
        // When clamped at the start, the run still reaches at least the last piece's right edge.
        // Example: pieces 2 to 38, total 48, target 30 and offset -10 give -5 to 25. This becomes
        // 0 to 38, so the length is 38 and the new offset is -1.
        if (leftCorner < 0.0) {
            leftCorner = 0.0;
            rightCorner = Math.max(maxLanding, Math.min(targetSlotInches, layout.getTotalLength()));
        } else if (layout.getTotalLength() < rightCorner) {
            rightCorner = layout.getTotalLength();
            leftCorner = Math.max(0.0, rightCorner - targetSlotInches);
            leftCorner = Math.min(leftCorner, minLanding);
        }

        double leftHang = rightCorner - maxLanding;
        double rightHang = leftHang - (minLanding - leftCorner);
        offset.setValue(rightHang * 0.5);
        return rightCorner - leftCorner;
    }

    /**
     * A range of 1.0 or less gives its midpoint. Otherwise the position is pulled at least 1.0
     * inside each bound: with bounds 0 and 10, a desired -3 becomes 1 and 12 becomes 9.
     */
    private static double clampStepPosition(double desiredY, double minPos, double maxPos) {
        if (maxPos - minPos <= 1.0) {
            return 0.5 * (minPos + maxPos);
        }

        if (desiredY <= minPos + 1.0) {
            desiredY = minPos + 1.0;
        } else {
            desiredY = Math.min(desiredY, maxPos - 1.0);
        }
        return desiredY;
    }

    /**
     * Clamps the run's start to lie over the first piece and its end over the last one. It then
     * stores the result as the first landing length, and the offset as the run midpoint's shift
     * from the edges' centre. The layout needs at least two edges.
     */
    private void fitRunToEdges(double[] spans, QuanenorLayout layout, Millimeter offset, double[] lengths) {
        double width = layout.getSpan();
        double maxOverlap = (width - spans[2]) + lengths[0];
        double[] edges = layout.getEdges();
        double minEdge = edges[0];
        double maxEdge = edges[edges.length - 1];

        double halfMaxOverlap = 0.5 * maxOverlap;
        double midpointDesired = offset.getValue() + 0.5 * (minEdge + maxEdge);
        double startPos = clampStepPosition(midpointDesired - halfMaxOverlap, minEdge, edges[1]);
        double endPos = clampStepPosition(midpointDesired + halfMaxOverlap, edges[edges.length - 2], maxEdge);

        width = endPos - startPos;
        lengths[0] = width;
        setLandingDimensions(lengths);
        offset.setValue(0.5 * (startPos + endPos - minEdge - maxEdge));
    }

    public final double[] getLandingDimensions() {
        return lengthCounter.get();
    }

    public final void setLandingDimensions(double[] values) {
        lengthCounter.set(values);
    }

    /**
     * In block mode, rows 0 to 2 do not depend on the selector. Rows 3 and up do, with row 4
     * handled separately. A row or mode without a case leaves points null, and null is returned.
     */
    public final double[] getStringerPoints(int row) {
        double[] points = null;
        if (blockModeRule.isActive()) {
            if (row < 3) {
                switch (row) {
                    case 0:
                        points = BoardSettings.endLayoutA.getEdges();
                        break;
                    case 1:
                        points = new double[2];
                        points[1] = getLengthValue(true);
                        break;
                    case 2:
                        points = BoardSettings.firstLayout.getEdges();
                }
            } else {
                int selection = blockSelector.get();
                if (row == 4) {
                    switch (selection) {
                        case 4:
                            points = BoardSettings.endLayoutB.getEdges();
                            break;
                        case 5:
                            points = getStepPoints();
                            break;
                        case 6:
                            points = BoardSettings.endLayoutA.getEdges();
                    }
                } else {
                    switch (selection) {
                        case 0:
                        case 1:
                            points = BoardSettings.firstLayout.getOuterEdges();
                            break;
                        case 2:
                        case 4:
                        case 6:
                            points = getStepPoints();
                            break;
                        case 3:
                            points = BoardSettings.centerLayout.getEdges();
                            break;
                        case 5:
                            points = BoardSettings.centerLayoutB.getEdges();
                    }
                }
            }
        } else {
            switch (row) {
                case 0:
                    points = ComponentBoards.innerBoards.getEdges();
                    break;
                case 1:
                    points = new double[2];
                    points[1] = getLengthValue(false);
                    break;
                case 2:
                    // With a top deck, row 2 has no points and null is returned.
                    if (!hasTopDeck()) {
                        points = ComponentBoards.outerBoards.getEdges();
                    }
            }
        }

        return trimDuplicatePoints(points);
    }

    public final double[] getDeckPoints(int row) {
        double[] points = null;
        if (blockModeRule.isActive()) {
            if (row < 3) {
                switch (row) {
                    case 0:
                        points = new double[2];
                        points[1] = getWidthValue(true);
                        break;
                    case 1:
                        points = BoardSettings.centerLayoutA.getEdges();
                        break;
                    case 2:
                        points = BoardSettings.secondLayout.getEdges();
                }
            } else {
                int selection = blockSelector.get();
                if (row == 4) {
                    switch (selection) {
                        case 4:
                        case 6:
                            points = getRailPoints();
                            break;
                        case 5:
                            points = BoardSettings.endLayoutB.getEdges();
                    }
                } else {
                    switch (selection) {
                        case 0:
                        case 1:
                            points = BoardSettings.secondLayout.getOuterEdges();
                            break;
                        case 2:
                            points = BoardSettings.centerLayout.getEdges();
                            break;
                        case 3:
                            points = getRailPoints();
                            break;
                        case 4:
                            points = BoardSettings.centerLayoutB.getEdges();
                            break;
                        // Turns the landing lengths into one start/end pair, centred on the width
                        // and shifted by secondOffset, reusing the length array. Example: width 48
                        // and length 40 give 4 and 44 before the shift. A length equal to the
                        // width gives 0 and the width, unshifted.
                        case 5:
                            double[] lengths;
                            points = lengths = lengthCounter.get();
                            lengths[1] = lengths[0];
                            lengths[0] = getWidthValue(true) - lengths[0];
                            if (lengths[0] != 0.0) {
                                lengths[0] *= 0.5;
                                lengths[1] = getWidthValue(true) - lengths[0];
                                double shift = BoardSettings.secondOffset.getValue();
                                lengths[0] += shift;
                                lengths[1] += shift;
                            }
                            break;
                        case 6:
                            points = BoardSettings.centerLayoutA.getEdges();
                    }
                }
            }
        } else {
            switch (row) {
                case 0:
                    points = new double[2];
                    points[1] = getWidthValue(false);
                    break;
                case 1:
                    points = AnalysisSettings.spanAt(0.0);
                    break;
                case 2:
                    if (!hasTopDeck()) {
                        // The insets widen the array returned by getOuterEdges in place.
                        points = AnalysisSettings.quanenorLayout.getOuterEdges();
                        points[0] -= ComponentBoards.getLeftInset();
                        points[1] += ComponentBoards.getRightInset();
                    }
            }
        }

        return trimDuplicatePoints(points);
    }

    // Joins neighbouring start/end pairs that touch into one interval.
    private static double[] trimDuplicatePoints(double[] points) {
        // Null and arrays of one pair or less come back unchanged. Otherwise the start/end pairs
        // are rewritten in place, with j at the last kept end. A shorter copy is made only when
        // pairs were merged. Example: [0, 2, 2, 5, 7, 9] becomes [0, 5, 7, 9].
        if (points != null && 2 < points.length) {
            double eps = 1.0E-8;
            int j = 1;

            for (int i = 2; i < points.length; i += 2) {
                // A start within 1e-8 of the previous end counts as touching.
                if (Math.abs(points[i] - points[j]) < eps) {
                    points[j] = points[i + 1];
                } else {
                    ++j;
                    points[j] = points[i];
                    ++j;
                    points[j] = points[i + 1];
                }
            }

            ++j;
            if (j < points.length) {
                points = AppUtils.cloneDoublesPrefix(j, points);
            }
        }

        return points;
    }

    public final double[] getStepPoints() {
        return getRunPoints(blockSelector.get());
    }

    /**
     * Grows or shrinks the outer edges evenly on both sides to centerValue, then shifts both by
     * the offset. Example: edges 2 to 38 with centerValue 40 become 0 to 40, and an offset of 1.5
     * gives 1.5 to 41.5.
     */
    public static double[] computeDeckRunSpan(double centerValue, QuanenorLayout layout, Millimeter offset) {
        double[] runSpan = layout.getOuterEdges();
        double width = runSpan[1] - runSpan[0];
        width = 0.5 * (centerValue - width);
        runSpan[0] -= width;
        runSpan[1] += width;
        width = offset.getValue();
        runSpan[0] += width;
        runSpan[1] += width;
        return runSpan;
    }

    /**
     * Modes 0, 2 and 4 use the first landing length, mode 5 the second, and mode 6 the whole
     * length. Any other mode gives the bare outer edges.
     */
    public final double[] getRunPoints(int mode) {
        double[] points;
        switch (mode) {
            case 0:
            case 2:
            case 4:
                points = computeDeckRunSpan(lengthCounter.get()[0], BoardSettings.firstLayout, BoardSettings.firstOffset);
                break;
            case 5:
                points = computeDeckRunSpan(lengthCounter.get()[1], BoardSettings.firstLayout, BoardSettings.firstOffset);
                break;
            case 6:
                points = new double[2];
                points[1] = getLengthValue(true);
                break;
            default:
                points = BoardSettings.firstLayout.getOuterEdges();
        }

        return points;
    }

    public final double[] getRailPoints() {
        double[] points;
        if (blockModeRule.isActive()) {
            points = getRailPointsAt(blockSelector.get());
        } else if (hasTopDeck()) {
            points = new double[2];
        } else {
            points = ComponentBoards.getPositions();
        }

        return points;
    }

    /**
     * Mirrors getRunPoints on the second layout: modes 1, 3 and 5 use the first landing length,
     * mode 4 the second, mode 6 the whole width.
     */
    public final double[] getRailPointsAt(int mode) {
        double[] points;
        switch (mode) {
            case 1:
            case 3:
            case 5:
                points = computeDeckRunSpan(lengthCounter.get()[0], BoardSettings.secondLayout, BoardSettings.secondOffset);
                break;
            case 4:
                points = computeDeckRunSpan(lengthCounter.get()[1], BoardSettings.secondLayout, BoardSettings.secondOffset);
                break;
            case 6:
                points = new double[2];
                points[1] = getWidthValue(true);
                break;
            default:
                points = BoardSettings.secondLayout.getOuterEdges();
        }

        return points;
    }

    /**
     * An empty list is seeded with three sizes. Read with the default offsets of
     * getBottomRailDimensions as centres, the boards cover 0 to 7.5, 22.125 to 25.875 and 40.5 to
     * 48, ending at 48.0, the default of lengthField.
     */
    public final double[] getTopRailDimensions() {
        double[] dims = topRailDimensions.get();
        if (dims.length == 0) {
            topRailDimensions.add(7.5);
            topRailDimensions.add(3.75);
            topRailDimensions.add(7.5);
            dims = topRailDimensions.get();
        }

        return dims;
    }

    public final double[] getBottomRailDimensions() {
        double[] dims = bottomRailDimensions.get();
        if (dims.length == 0) {
            bottomRailDimensions.add(3.75);
            bottomRailDimensions.add(24.0);
            bottomRailDimensions.add(44.25);
            dims = bottomRailDimensions.get();
        }

        return dims;
    }

    /**
     * Offsets go first and sizes second, the same pairing that distributeLandings fills for
     * setStepCount.
     */
    public final double[] getTopRailSpan() {
        return AppUtils.expandIntervals(getBottomRailDimensions(), getTopRailDimensions());
    }

    public final double[] getLengthSpan() {
        return AppUtils.expandIntervals(getWidthValues(), getLengthValues());
    }

    public final double[] getBottomRailSpan() {
        return AppUtils.expandIntervals(getPerimeterLengths(), getStringerLengths());
    }

    /**
     * Unlike setMidRailDimensions, this also calls AnalysisSettings.applyTo(this) after storing
     * the values.
     */
    public final void setTopRailDimensions(double[] offsets) {
        topRailDimensions.set(offsets);
        AnalysisSettings.applyTo(this);
    }

    public final int getLandingCount() {
        return landingCountField.get();
    }

    // Spreads count boards of at most 5.0 wide evenly over the span.
    private static void distributeLandings(int count, double totalSpan, CountListener counter,
            DoubleArrayModel sizes, DoubleArrayModel offsets) {
        if (count != counter.get()) {
            double width = Math.min(totalSpan / count, 5.0);
            double y = width * 0.5;
            // totalSpan now holds the gap between boards. With count 1 it is infinite or NaN, but
            // the loop adds its only board before using it.
            totalSpan = (totalSpan - width * count) / (count - 1);
            offsets.clear();
            sizes.clear();

            for (int i = 0; i < count; ++i) {
                sizes.add(width);
                offsets.add(y);
                y += totalSpan + width;
            }

            counter.set(count);
        }
    }

    /**
     * Same as setStepCount but over the width, with sizes in midRailDimensions and offsets in
     * bottomRailDimensions2.
     */
    public final void setLandingCount(int count) {
        distributeLandings(count, getWidthValue(true), landingCountField, midRailDimensions, bottomRailDimensions2);
    }

    /**
     * With the default centres of getBottomRailDimensions2, these sizes give boards at 0 to 5,
     * 17.5 to 22.5 and 35 to 40.
     */
    public final double[] getMidRailDimensions() {
        double[] dims = midRailDimensions.get();
        if (dims.length == 0) {
            midRailDimensions.add(5.0);
            midRailDimensions.add(5.0);
            midRailDimensions.add(5.0);
            dims = midRailDimensions.get();
        }

        return dims;
    }

    public final double[] getBottomRailDimensions2() {
        double[] dims = bottomRailDimensions2.get();
        if (dims.length == 0) {
            bottomRailDimensions2.add(2.5);
            bottomRailDimensions2.add(20.0);
            bottomRailDimensions2.add(37.5);
            dims = bottomRailDimensions2.get();
        }

        return dims;
    }

    public final double[] getBottomRailSpanAlt() {
        return AppUtils.expandIntervals(getBottomRailDimensions2(), getMidRailDimensions());
    }

    public final void setMidRailDimensions(double[] offsets) {
        midRailDimensions.set(offsets);
    }

    private static Term bendModelA;
    private static Term cancelText;
    public static Term boardLoads;
    private static String[] blockCountLabels;
    private static TextLines blockCountHolder;
    private BoardRow[] sideBoardRows = new BoardRow[3];
    private static String[] fieldCaptions;
    private static String[] sectionCaptions;
    private static String[] hintTexts;
    private static String[] messageTexts;
    private ImageIcon twoWaySingleFaceImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/2waysingleface.jpg").toString());
    private ImageIcon partialFourWaySingleFaceImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/partial4waysingleface.jpg").toString());
    private ImageIcon twoWayDoubleDeckImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/2waydoubledeck.jpg").toString());
    private ImageIcon partialFourWayDoubleDeckImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/partial4waydoubledeck.jpg").toString());
    private ImageIcon blockPerimeterImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/blockperimeter2.jpg").toString());
    public JPanel mainPanel = new JPanel(new BorderLayout());
    public JPanel drawingPanel = new JPanel(new BorderLayout());
    private JPanel optionsPanel = new JPanel(new BorderLayout());
    private JLabel topDeckboardsLabel = new JLabel("Top Deckboards");
    private JLabel bottomDeckboardsLabel = new JLabel("Bottom Deckboards");
    private JLabel noteLabel = WidgetFactory.createLabel(PalletTerms.dimensionsNote);
    private boolean pending = false;
    private JButton activeButton = null;
    private Object activeSource = null;
    public JCheckBox[] conditionChecks = {newCheck, comboCheck, remanufacturedCheck, repairedCheck};
    private static String[] comboItems = treatmentNames;
    private DoubleArrayModel lengthValues = fieldJ;
    private DoubleArrayModel widthValues = fieldK;
    private DoubleArrayModel stringerValues = fieldL;
    private DoubleArrayModel perimeterValues = fieldM;

    // Checks that every current span still overlaps its default span by at least the smaller
    // width (capped at 1); if one does not, the defaults are copied over the current arrays.
    private static boolean resolveOverlap(double[] hi, double[] hs, double[] lo, double[] ls) {
        boolean z = true;
        int i = 0;
        while (i < lo.length) {
            double d = hs[i];
            double d1 = ls[i];
            double d2 = Math.min(d, d1);
            // The required overlap is never more than 1. The 1e-8 slack lets an overlap of exactly
            // that size pass despite rounding.
            double d3 = Math.min(d2, 1d) - 1e-08D;
            double d4 = Math.max(hi[i] - 0.5D * d, lo[i] - 0.5D * d1);
            double d5 = Math.min(0.5D * d + hi[i], 0.5D * d1 + lo[i]);
            if (d5 - d4 < d3) {
                z = false;
                // Setting i to the end stops the scan at the first failing span. hi, hs and ls
                // must be at least as long as lo.
                i = lo.length;
            }
            i++;
        }
        if (!z) {
            // The caller's arrays are overwritten in place, so the caller has to store them back
            // when false is returned.
            System.arraycopy(hi, 0, lo, 0, lo.length);
            System.arraycopy(hs, 0, ls, 0, ls.length);
        }
        return z;
    }

    public final double[] getLengthValues() {
        double[] ds = lengthValues.getValues();
        double[] ds4;
        // Only the count is compared. Any change in the number of default entries replaces every
        // stored value with the defaults.
        if (ds.length != (ds4 = getMidRailDimensions()).length) {
            lengthValues.setValues(ds4);
            ds = ds4;
        }
        return ds;
    }

    public final double[] getWidthValues() {
        double[] ds = widthValues.getValues();
        double[] ds3 = getBottomRailDimensions2();
        if (ds.length != ds3.length) {
            widthValues.setValues(ds3);
            ds = ds3;
        } else {
            double[] d = getLengthValues();
            // The returned value is discarded. The call only commits the block-mode width field.
            getWidthValue(true);
            double[] ds5 = getMidRailDimensions();

            // Here the default rail dimensions act as widths and the current length values serve
            // as the widths of the current width entries.
            boolean b = resolveOverlap(ds3, ds5, ds, d);
            if (!b) {
                // d and ds now hold the copied defaults and are written back to both models.
                setLengthValues(d);
                setWidthValues(ds);
            }
        }
        return ds;
    }

    public final void setLengthValues(double[] d) {
        lengthValues.setValues(d);
    }

    public final void setWidthValues(double[] d) {
        widthValues.setValues(d);
    }

    public final double[] getStringerLengths() {
        double[] ds = stringerValues.getValues();
        double[] ds2 ;
        if (SpanSolver.isEven(blockSelector.getValue()))
        	ds2 = getMidRailDimensions();
        else
        	ds2 = getTopRailDimensions();
        // As with the other getters, only a change in count resets the stored values.
        if (ds.length != ds2.length) {
            stringerValues.setValues(ds2);
            ds = stringerValues.getValues();
        }
        return ds;
    }

    public final double[] getPerimeterLengths() {
        double[] ds = perimeterValues.getValues();
        double[] ds2=null;
        int selected = blockSelector.getValue();
        boolean i = SpanSolver.isEven(selected);
        if(i)
        	ds2 = getBottomRailDimensions2();
        else
        	ds2 = getBottomRailDimensions();
        if (ds.length != ds2.length) {
            // A fresh 48 x 40 layout of the first kind starts with shifted perimeter boards and 5.5 wide stringers
            if (ds.length == 0 && selected == 0 && getActiveLength() == 48d && getActiveWidth() == 40d && ds2.length == 3) {
                double[] d = ds2;
                // Worked example: defaults 2, 20, 38 become 2.25, 20, 37.75.
                d[0] = d[0] + 0.25d;
                d[2] = d[2] - 0.25d;
                perimeterValues.setValues(d);
                Arrays.fill(ds2, 5.5d);
                stringerValues.setValues(ds2);
                ds = perimeterValues.getValues();
            } else {
                perimeterValues.setValues(ds2);
                ds = perimeterValues.getValues();
            }
        } else {
            // The default widths come from the same parity choice as ds2, and the matching field
            // is committed before the check.
            double[] ds5 = i?getMidRailDimensions():getTopRailDimensions();
            if(i)
            	getWidthValue(true);
            else
            	getLengthValue(true);
            double[] ds6 = getStringerLengths();
            // Perimeter values are checked as centers against the stringer lengths as widths.
            // getStringerLengths may already have reset the stringer values to defaults.
            boolean b = resolveOverlap(ds2, ds5, ds, ds6);
            if (!b) {
                setStringerLengths(ds6);
                setPerimeterLengths(ds);
            }
        }
        return ds;
    }

    public final void setStringerLengths(double[] d) {
        stringerValues.setValues(d);
    }

    public final void setPerimeterLengths(double[] d) {
        perimeterValues.setValues(d);
    }

    public final void resetDimensions() {
        lengthField.reset();
        widthField.reset();
    }

    /**
     * Leaving block mode also resets ComponentBoards.
     */
    public final void setRemanufacturedMode(boolean yes) {
        blockModeRule.setActive(yes);
        if(!yes)
        	ComponentBoards.reset();
    }

    public final LumberProperties getSideDrawing(boolean b) {
    	// The ordered faces must hold at least three rows, used as top 0, side 1 and bottom 2.
    	BoardRow[] boardRow = getOrderedFaces();
    	return boardRow[1].sideBoardSpan(true,  b);
    }

    public final LumberProperties getTopDrawing(boolean b) {
    	BoardRow[] boardRow = getOrderedFaces();
    	return boardRow[0].spanFor(b);
    }

    public final LumberProperties getBottomDrawing(boolean b) {
    	return getOrderedFaces()[2].spanFor(b);
    }

    public final void setBlockGrid(int n) {
        diagramSelector.setValue(n);
    }

    public final boolean isNonstandardLayout() {
        boolean yes = blockModeRule.isActive();
        return this.needsExtraFrame(yes);
    }

    public final boolean needsExtraFrame(boolean a) {
        boolean yes = !a;
        // In block mode this always returns false.
        return yes?(this.singleFaceToggle.isActive() || bottomNewButtonState.isActive()):yes;
    }

    public final boolean hasTopDeck() {
    	return this.singleFaceToggle.isActive() || this.bottomRule.isActive();
    }

    public final void applyCalculations() {
        boolean flag = !needsExtraFrame(false);
        AnalysisSettings.setActive(flag);
        double d = getLengthValue(false);
        ComponentBoards.baseStringer.setLength(d);
        // A reversible pallet gets an alternate stringer of equal length. Otherwise its lengths
        // are set from the base length and the spacing.
        if (this.reversibleCheck.isSelected()) {
        	ComponentBoards.altStringer.setLength(d);
        } else {
            double d2 = ComponentBoards.getSpacing();
            ComponentBoards.altStringer.setLengths(d,d2);
        }
        if (AnalysisSettings.isSpecial())
        	ComponentBoards.altStringer.setEnabled(false);
        ComponentBoards.updateLayout();
        ComponentBoards.refreshLayout();
    }

    public final void renderDiagram(Factory[][] otherOptions) {
        // Step 9 opens whenever nonreversible is checked or the analysis is not special.
        boolean flag = this.nonreversibleCheck.isSelected() || !AnalysisSettings.isSpecial();
        if (flag) {
            this.controller.openPanel(new SolverPanel(9, this.controller), otherOptions);
            return;
        }
        if (AnalysisSettings.isSpecial()) {
            this.controller.openPanel(new SolverPanel(11, this.controller), otherOptions);
            return;
        }
        this.controller.openPanel(new SolverPanel(10, this.controller), otherOptions);
    }

    /**
     * When block mode is active, this switches to the bottom-used state. Otherwise it does
     * nothing.
     */
    public final void clearRemanufactured() {
        boolean a = this.blockModeRule.isActive();
        if (a) {
            this.blockModeRule.setActive(false);
            this.bottomUsedButtonState.setActive(true);
            return;
        }
    }

    public final int getSelectedIndex() {
        boolean a = this.blockModeRule.isActive();
        return this.selectedComboIndex(a);
    }

    private int selectedComboIndex(boolean a) {
        int n;
        if (a) {
            n = this.altCombo.getSelectedIndex();
        } else {
            n = this.lumberCombo.getSelectedIndex();
        }
        // JComboBox reports -1 with no selection, so item 1 is used instead. comboItems therefore
        // needs at least two entries.
        if (n < 0) n = 1;
        return n;
    }

    public final JLabel getSelectedLabel() {
        boolean a = this.blockModeRule.isActive();
        int n = selectedComboIndex(a);
        String string = comboItems[n];
        JLabel jLabel = new JLabel(string);
        Font font = LoadScreenHelper.fontPlain12.toFont();
        jLabel.setFont(font);
        return jLabel;
    }

    public final void requestRender() {
        boolean a = this.blockModeRule.isActive();
        if (a) {
            int i = blockSelector.getValue();
        	// Selections 0-3 pass their own index to FastenerPanel and 4-5 pass theirs to
        	// BalanceOverlay. 6 and 7 both use 8, and any other value opens nothing.
        	switch(blockSelector.getValue()) {
            case 0:
	        case 1:
	        case 2:
	        case 3:
	        		controller.openPanel(new FastenerPanel(i,controller, -1));
	        		return;
	        case 4:
	        case 5:
	        		controller.openPanel(new BalanceOverlay(i,controller, -1));
	        		return;
	        case 6:
	        case 7: 	controller.openPanel(new BalanceOverlay(8, controller, -1));
	        			return;
        }
        }
        else {
        	boolean yes = !hasTopDeck();
        	// A reversible pallet outside the special analysis is treated as if it had a top deck.
        	if (yes && this.reversibleCheck.isSelected() && !AnalysisSettings.isSpecial()) yes = false;
            if (yes) {
            	if (AnalysisSettings.isSpecial()) {
                	controller.openPanel(new SolverPanel(11, controller));
                	return;
            	}
            controller.openPanel(new SolverPanel(10, controller));
            	return;
            }
            controller.openPanel(new SolverPanel(9, controller));
        }
    }

    public final void setDeckModel(RackDesigner designModel) {
        this.designModel = designModel;
        this.rackDesigner = designModel;
    }

    public final double getAssemblyLength() {
        double total = 0d;
        if (blockModeRule.isActive()) {
        	double[] sizes = getCurrentSizes();
        for(int i = 0; i < sizes.length; i++)
        		total += sizes[i];
        	return total;}
        else {
        	double lengthBase = AnalysisSettings.getBaseLength();
            // Unlike getTotalLength, the thickness is added here whether or not there is a top
            // deck.
            double total0 = lengthBase + ComponentBoards.getBoardWidth();
            total =  total0 + ComponentBoards.getThickness();
            return total;
        }
    }

    public final double getBlockLength() {
        boolean a = this.blockModeRule.isActive();
        return this.getTotalLength(a);
    }

    /**
     * This adds d to the field's current value rather than replacing it.
     */
    private void setDimension(int i, double d) {
        d += this.dimensionInputs[i].getValue();
        this.dimensionInputs[i].setValue(d);
    }

    public final void setDimensions(double d, double d2) {
        setDimension(0, d);
        setDimension(1, d2);
        // Fields 0 and 1 always move. A row of length 4 also moves field 3 by d. A longer row
        // moves field 3 by d2 and field 4 by d.
        int[] row = blockBoardIndex[blockSelector.getValue()];
       if(3 < row.length) {
       if(row.length == 4) setDimension(3, d);
       else {
       setDimension(3, d2);
       setDimension(4, d);
    }

    }
    }

    public final double[] getStringerSizes(boolean bl) {

        double[] sizes;
        if (this.blockModeRule.isActive()) {
            sizes = this.getCurrentSizes();
        } else {
            boolean blk = false & AnalysisSettings.isSpecial();
            int n = blk ? 3 : 2;
            double[] extraSpans = null;
            // Without a top deck one extra span is always appended, and a second one only when it
            // is positive.
            if (!this.hasTopDeck()) {
                extraSpans = ComponentBoards.getExtraSpans();
                if (0.0 < extraSpans[1]) ++n;
                ++n;
            }
            sizes = new double[n];
            sizes[0] = ComponentBoards.getBoardWidth();
            sizes[1] = AnalysisSettings.getBaseLength();
            int n2 = 2;
            if (blk) {
                double d;
                sizes[1] = sizes[1] - (d = AnalysisSettings.getOffset());
                sizes[2] = d;
                ++n2;
            }
            if (n2 < n) {
                sizes[n2++] = extraSpans[0];
                if (n2 < n) {
                    sizes[n2] = extraSpans[1];
                }
            }
        }
        return sizes;
    }

    public final double[] getDeckSizes(boolean bl) {
        double[] sizes;
        if (this.blockModeRule.isActive()) {
            sizes = this.getCurrentSizes();
        } else {
            boolean blk = true & AnalysisSettings.isSpecial();
            int n;
            n = this.hasTopDeck() ? 2 : 3;
            if (blk) {
                ++n;
            }
            double[] arrd = new double[n];
            arrd[0] = ComponentBoards.getBoardWidth();
            arrd[1] = AnalysisSettings.getBaseLength();
            int n2 = 2;
            if (blk) {
                double d;
                // In the special analysis the offset is split out of the base length. For example,
                // base 40 with offset 6 gives 34 and 6.
                arrd[1] = arrd[1] - (d = AnalysisSettings.getOffset());
                arrd[2] = d;
                ++n2;
            }
            // A thickness entry is present only when there is no top deck.
            if (n2 < n) {
                arrd[n2] = ComponentBoards.getThickness();
            }
            sizes = arrd;
        }
        return sizes;
    }

    public final double[] getQuaneNorSizes(boolean bl) {

        double[] sizes;
        if (this.blockModeRule.isActive()) {
            sizes = this.getCurrentSizes();
        } else {
            boolean blk = false & AnalysisSettings.isSpecial();
            int n;
            n = this.hasTopDeck() ? 2 : 3;
            if (blk) {
                ++n;
            }
            double[] arrd = new double[n];
            arrd[0] = ComponentBoards.getBoardWidth();
            arrd[1] = AnalysisSettings.getBaseLength();
            int n2 = 2;
            if (blk) {
                double d;
                arrd[1] = arrd[1] - (d = AnalysisSettings.getOffset());
                arrd[2] = d;
                ++n2;
            }
            if (n2 < n) {
                arrd[n2] = ComponentBoards.getThickness();
            }
            sizes = arrd;
        }
        return sizes;
    }

    public final double[] getBlockSizes(int n) {
        double[] sizes;
        // The row for n maps each position to an index into dimensionInputs. n must be a valid
        // row, even for 6, because the row is read first.
        int[] row = blockBoardIndex[n];
        if (n != 6) {
            sizes = new double[row.length];
            for (int i = 0; i < row.length; ++i)
                sizes[i] = this.dimensionInputs[row[i]].getValue();
        } else {
            sizes = new double[5];
            // Selection 6 is built symmetrically as deck, stringer, block height, stringer, deck.
            // For example, 0.75, 1.5, 3.5 gives 0.75, 1.5, 3.5, 1.5, 0.75.
            sizes[0] = sizes[4] = this.dimensionInputs[0].getValue();
            sizes[1] = sizes[3] = this.dimensionInputs[1].getValue();
            sizes[2] = this.dimensionInputs[2].getValue();
        }
        return sizes;
    }

    public final double[] getBoardCoordinates() {
        int n = 0;
        // Any selection outside 0..7 leaves n at 0.
        switch (this.blockSelector.getValue()) {
            case 0:
            case 1: {
                n = 4;
                break;
            }
            case 2:
            case 3: {
                n = 3;
                break;
            }
            case 4:
            case 5:
            case 6: {
                n = 6;
                break;
            }
            case 7: {
                n = 2;
            }
        }
        Segment2[] segments = Segment2.createSegments(n, this.defaultSegments());
        // Each segment fills four values. fillRange returns the next write offset.
        double[] coordinates = new double[4 * segments.length];
        int n3 = 0;
        for (n = 0; n < segments.length; ++n) {
            // The offset is threaded through every segment so that their ranges sit back to back.
            n3 = segments[n].fillRange(n3, coordinates);
        }
        return coordinates;
    }

    public final double[] getCurrentSizes() {
        return this.getBlockSizes(this.blockSelector.getValue());
    }

    public final double[] getSolutionSizes() {
        double[] sizes;
        int n;
        if (this.hasTopDeck()) {
            n = 2;
            sizes = new double[n];
        } else {
            n = 3;
            sizes = new double[n];
            sizes[n - 1] = ComponentBoards.getThickness();
        }
        sizes[0] = ComponentBoards.getBoardWidth();
        sizes[1] = AnalysisSettings.getBaseLength();
        return sizes;
    }

    public final double getTotalLength(boolean bl) {
        double d = 0.0;
        if (bl) {
            double[] sizes = this.getCurrentSizes();
            for (int i = 0; i < sizes.length; ++i) {
                d += sizes[i];
            }
        } else {
            d += AnalysisSettings.getBaseLength() + ComponentBoards.getBoardWidth();

            boolean bl2 = this.hasTopDeck();
            // The thickness counts only when there is no top deck.
            if (!bl2) {
                d += ComponentBoards.getThickness();
            }
        }
        return d;
    }

    public final RackDesigner getDeckModel() {
        return this.designModel;
    }

    public final double getStringerWidth() {
        double value = this.designModel.rackedLengthSpan.getValue();

        return value;
    }

    public final double getDeckWidth() {
        double value = this.designModel.rackedWidthSpan.getValue();

        return value;
    }

    public final void updateActiveInput() {
        // Only the first changed field is handled per call, in this order. Pallet fields leave
        // block mode and block fields enter it.
        if (this.palletLengthField.hasChanged()) {
        	this.setRemanufacturedMode(false);
            this.palletLengthField.reset();
            return;
        }
        if (this.palletWidthField.hasChanged()) {
        	this.setRemanufacturedMode(false);
            this.palletWidthField.reset();
            return;
        }
        if (this.lengthField.hasChanged()) {
            this.setRemanufacturedMode(true);
            this.lengthField.reset();
            return;
        }
        if (this.widthField.hasChanged()) {
            this.setRemanufacturedMode(true);
            this.widthField.reset();
            return;
        }
    }

    public final double getActiveLength() {
    	boolean a = this.blockModeRule.isActive();
        Millimeter millimeter = a ? this.lengthField : this.palletLengthField;
        // The field is committed before its value is read.
        millimeter.commit();

        return millimeter.getValue();
    }

    public final double getLengthValue(boolean a) {
        Millimeter millimeter = (a ? this.lengthField : this.palletLengthField);
        millimeter.commit();

        return millimeter.getValue();
    }

    public final Millimeter getActiveLengthInput() {
    	boolean a = this.blockModeRule.isActive();
        return a ? this.lengthField : this.palletLengthField;
    }

    public final Millimeter getLengthInput(boolean bl) {
    	return this.palletLengthField;
    }

    public final double getSideDepth() {
        return this.designModel.getTineSpacing();
    }

    public final double getDeckHeight() {
        return this.designModel.getTineLength();
    }

    public final double getDeckDimension(boolean bl) {
        return this.designModel.getTineSlack(bl);
    }

    public final boolean isShortDeck() {
    	double tineSlack = this.designModel.getTineSlack(false);
    	tineSlack += 0.5;
    	double d = this.getActiveLength();
        // Worked example: slack 47.25 plus 0.5 is 47.75, so an active length of 48 counts as
        // short.
        return tineSlack < d ? true : false;
    }

    public final double getDeckWidthValue() {
        return this.designModel.getTineWidth();
    }

    public final double getActiveWidth() {
    	boolean a = this.blockModeRule.isActive();
        Millimeter millimeter = a ? this.widthField : this.palletWidthField;
        millimeter.commit();

        return millimeter.getValue();
    }

    public final double getWidthValue(boolean a) {
        Millimeter millimeter = (a ? this.widthField : this.palletWidthField);
        millimeter.commit();

        return millimeter.getValue();
    }

    public final Millimeter getActiveWidthInput() {
    	boolean a = this.blockModeRule.isActive();
        return a ? this.widthField : this.palletWidthField;
    }

    public final Millimeter getWidthInput(boolean bl) {
        return this.palletWidthField;
    }

    private static double[] pickSource(boolean bl3, QuanenorLayout quanenorLayout, QuanenorLayout quanenorLayout2) {

        double[] ds;
        if (bl3) {
        	ds = quanenorLayout.getCenteredEdges();
            // An empty non-default layout is refilled from the fallback's edges and length, so later
            // calls on it return those edges. The default option can still return an empty array.
            if (ds.length == 0 && quanenorLayout != BoardSettings.wingSpans) {
            	ds = quanenorLayout2.getCenteredEdges();
            	quanenorLayout.setFromEdges(quanenorLayout2.getEdges());
            	quanenorLayout.setLength(quanenorLayout2.getTotalLength());
            }
        }
        else
        {
        	ds = quanenorLayout2.getCenteredEdges();
        }
        return ds;
    }

    // Pairs the segments added from index i on with their mirror from the end of the list.
    private static void reverseTail(int i, ArrayList<Segment2> arrayList) {
        // For a tail of four, 0 is paired with 3 and 1 with 2. With an odd count, the middle
        // segment is passed to swapWith with itself.
        int n = arrayList.size();
        while (i < n) {
            --n;
            arrayList.get(i).swapWith(arrayList.get(n));
            ++i;
        }
    }

    // The low byte of n is the board type; bits 0x1000 and 0x2000 ask for the start and end flags per board.
    private void addBoards(double[] d, int n, double[] a, int n5, double d4, double d5, double[] d3, ArrayList<Segment2> l) {
        // One clone is shared by every segment created in this call.
        double[] d2 = AppUtils.cloneDoubles(a);
        // Only the segments added by this call are later reordered by reverseTail.
        int n2 = l.size();
        int n3 = 255 & n;
        boolean[] bl = null;
        // 12288 is 0x3000, the two flag bits together.
        if ((n & 12288) != 0) {
            bl = FlagArrays.flagsOf(d3);
            // d3 holds start and end pairs, so its length must be even. Each pair becomes one
            // segment with index i / 2, and an empty d3 adds nothing.
            for (int i = 0; i < d3.length; i += 2) {
                int n4 = n3;
                if (bl[i]) n4 |= 4096;
                if (bl[i + 1]) n4 |= 8192;
                Segment2 segment2 = new Segment2(n5, d4, d5, d3[i], d3[i + 1], n4, d2, i, d3);
                segment2.setIndex(i / 2);
                segment2.extents = d;
                l.add(segment2);
            }
        } else {
            for (int i = 0; i < d3.length; i += 2) {
                Segment2 segment2 = new Segment2(n5, d4, d5, d3[i], d3[i + 1], n3, d2, i, d3);
                segment2.extents = d;
                segment2.setIndex(i / 2);
                l.add(segment2);
            }
        }
        PalletDesignPanel.reverseTail(n2, l);
    }

    private void addSpecialBoards(int n, double[] a, int n5, double d4, double d5, double[] d3, BalanceOverlay overlay, ArrayList<Segment2> l) {
        double[] d2 = AppUtils.cloneDoubles(a);
        int n2 = l.size();
        int n3 = 255 & n;
        boolean[] bl = null;
        if ((n & 12288) != 0) {
            bl = FlagArrays.flagsOf(d3);
            for (int i = 0; i < d3.length; i += 2) {
                int n4 = n3;
                if (bl[i]) n4 |= 4096;
                if (bl[i + 1]) n4 |= 8192;
                // Board type 6 is always used here, and each segment carries the overlay instead
                // of extents.
                Segment2 segment2 = new Segment2(6, d4, d5, d3[i], d3[i + 1], n4, d2, i, d3);
                segment2.setIndex(i / 2);
                segment2.setOverlay(overlay);
                l.add(segment2);
            }
        } else {
            for (int i = 0; i < d3.length; i += 2) {
                Segment2 segment2 = new Segment2(6, d4, d5, d3[i], d3[i + 1], n3, d2, i, d3);
                segment2.setOverlay(overlay);
                segment2.setIndex(i / 2);
                l.add(segment2);
            }
        }
        PalletDesignPanel.reverseTail(n2, l);
    }
	public static RackDesigner primaryModel;
	public static RackDesigner secondaryModel;
	private static String[] stringTable;

	/** Names returned for the combo box entries. */
	private static String[] comboNames = treatmentCodes;

	/**
	 * Values are read as (start, end) pairs, so an odd-length array throws on values[i + 1]; each
	 * pair becomes one segment indexed i / 2.
	 */
	private void addStraight(int kind, double low, double high, double[] values, BalanceOverlay overlay, ArrayList list) {
		int baseIndex = list.size();
		Segment2 segment = null;
		for(int i = 0; i < values.length; i += 2) {
			segment = new Segment2(kind, low, high, values[i], values[i + 1]);
			segment.setOverlay(overlay);
			segment.setIndex(i / 2);
			segment.setParity(true, i / 2);
			list.add(segment);
		}
		// baseIndex is the list size from before the loop, so the range covers only the segments
		// added by this call.
		reverseTail(baseIndex, list);
	}

	/**
	 * Flags split into parts: the low byte (flags & 0xFF) goes to every segment, while 768 (0x300)
	 * is added when a pair's first value is marked and 3072 (0xC00) when its second is. For
	 * example flags 0x305 gives 0x305 to segments whose first value is marked and 0x005 to the
	 * rest.
	 */
	private void addMasked(double[] lengths, int flags, double[] baseExtents, int kind, double low, double high, double[] values, ArrayList list) {
		// Every segment from this call receives the same cc array.
		double[] cc = AppUtils.cloneDoubles(baseExtents);
		int baseIndex = list.size();
		Segment2 segment = null;
		int bits4 = flags & 0xFF;
		// With none of bits 8 to 11 set, masks are not computed and segments get no lengths array.
		if((flags & 3840) == 0) {
			for(int i = 0; i < values.length; i += 2) {
				segment = new Segment2(kind, values[i], values[i + 1], low, high, bits4, cc, i, values);
				segment.setIndex(i / 2);
				list.add(segment);
			}
		} else {
			boolean[] masks = FlagArrays.flagsFor(values);
			int bits1 = flags & 768;
			int bits2 = flags & 3072;
			for(int i = 0; i < values.length; i += 2) {
				int bits3 = bits4;
				if(masks[i]) {
					bits3 |= bits1;
				}
				if(masks[i + 1]) {
					bits3 |= bits2;
				}
				segment = new Segment2(kind, values[i], values[i + 1], low, high, bits3, cc, i, values);
				segment.setIndex(i / 2);
				segment.lengths = lengths;
				list.add(segment);
			}
		}
		reverseTail(baseIndex, list);
	}

	/**
	 * Segments built here always have kind 5, which applyLayer selects in modes 4 to 6; the value
	 * pair comes first here, whereas addStraight passes low and high first.
	 */
	private void addPlain(int kind, double low, double high, double[] values, BalanceOverlay overlay, ArrayList list) {
		int baseIndex = list.size();
		Segment2 neighbor = null;
		for(int i = 0; i < values.length; i += 2) {
			neighbor = new Segment2(5, values[i], values[i + 1], low, high);
			neighbor.setIndex(i / 2);
			neighbor.setOverlay(overlay);
			neighbor.setParity(false, i / 2);
			list.add(neighbor);
		}
		reverseTail(baseIndex, list);
	}

	/**
	 * Same pairing rule as addMasked: flagA is added for a marked first value and flagB for a
	 * marked second value, on top of bits.
	 */
	private void addFlagged(int flagA, int flagB, int bits, double[] baseExtents, int kind, double low, double high, double[] values, BalanceOverlay overlay, ArrayList list) {
		double[] cc = AppUtils.cloneDoubles(baseExtents);
		int baseIndex = list.size();
		Segment2 segment = null;
		boolean[] masks = FlagArrays.flagsFor(values);
		for(int i = 0; i < values.length; i += 2) {
			int bits3 = bits;
			if(masks[i]) {
				bits3 |= flagA;
			}
			if(masks[i + 1]) {
				bits3 |= flagB;
			}
			segment = new Segment2(kind, values[i], values[i + 1], low, high, bits3, cc, i, values);
			segment.setIndex(i / 2);
			segment.applyOverlay(overlay);
			list.add(segment);
		}
		reverseTail(baseIndex, list);
	}

	/** Returns the model's values, or a two-value span in the requested order. */
	private double[] spanOf(boolean developerMode, boolean reversed, double start, double end) {
		double[] span;
		if(developerMode) {
			span = lengthCounter.values();
		} else {
			span = new double[2];
			if(reversed) {
				span[0] = end;
				span[1] = start;
			} else {
				span[1] = end;
				span[0] = start;
			}
		}
		return span;
	}

	/**
	 * Returns the sizes for the given mode.
	 */
	public final double[] sizesFor(boolean developerMode, int mode) {
		double[] sizes;
		if(developerMode) {
			sizes = lengthCounter.values();
		} else {
			sizes = new double[2];
			switch(mode) {
				case 0:
					sizes = BottomBoardStylePanel.computeEndBlocks(span(BoardSettings.topDeck.getPositions()), span(BoardSettings.bottomDeck.getPositions()), getTopRailDimensions()[0]);
					break;
				case 1:
					sizes = BottomBoardStylePanel.computeEndBlocks(BoardSettings.bottomDeck.getSpan(), BoardSettings.topDeck.getSpan(), getMidRailDimensions()[0]);
					break;
				// The Overlap styles' runs as their boards are built (buildSegments cases 4 and 5).
				case 2:
				case 4:
					sizes = spanOf(developerMode, false, BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
					break;
				case 3:
				case 5:
					sizes = spanOf(developerMode, true, BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
			}
		}
		return sizes;
	}

	/** Running sums of the spacings, measured from the centre. */
	public final double[] centeredOffsets(int index) {
		double[] offsets = getBlockSizes(index);
		double[] cumulative = new double[1 + offsets.length];
		System.arraycopy(offsets, 0, cumulative, 1, offsets.length);
		for(int j = 1; j < cumulative.length; j++) {
			cumulative[j] += cumulative[j - 1];
		}
		double length = 0.5*cumulative[cumulative.length - 1];
		for(int j = 0; j < cumulative.length; j++) {
			cumulative[j] = length - cumulative[j];
		}
		return cumulative;
	}

	public final double[] defaultOffsets() {
		return centeredOffsets(blockSelector.count());
	}

	/**
	 * Applies the overlays of the given mode to the segments.
	 */
	public final void applyLayer(boolean isUserMode, int mode, Segment2[] segments) {
		int i;
		BalanceOverlay baseOverlay;
		(baseOverlay = new BalanceOverlay(true, controller, 8, controller.selectedGroup)).reset();
		baseOverlay.setExtents(getLengthValue(true), getWidthValue(true));
		for(i = 0; i < segments.length; i++) {
			Segment2 segment;
			if((segment = segments[i]).kind == 1 || segment.kind == 0) {
				segment.applyOverlay(baseOverlay);
			}
		}
		double[] defaultSizes;
		switch(mode) {
			case 0:
				defaultSizes = sizesFor(isUserMode, mode);
				FastenerPanel endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.selectedGroup);
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 4) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 1:
				defaultSizes = sizesFor(isUserMode, mode);
				endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.selectedGroup);
				// Only the odd fastener modes, 1 and 3, reset the panel before use.
				endOverlay.reset();
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 4) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 2:
				defaultSizes = sizesFor(isUserMode, mode);
				endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.selectedGroup);
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 3) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 3:
				defaultSizes = sizesFor(isUserMode, mode);
				endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.selectedGroup);
				endOverlay.reset();
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 3) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 4:
			case 6:
				BalanceOverlay overlay;
				(overlay = new BalanceOverlay(isUserMode, controller, mode, controller.selectedGroup)).reset();
				overlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment;
					if((segment = segments[i]).kind == 5 || segment.kind == 6) {
						segments[i].applyOverlay(overlay);
					}
				}
				break;
			case 5:
				lengthCounter.values();
				(overlay = new BalanceOverlay(isUserMode, controller, mode, controller.selectedGroup)).setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment;
					if((segment = segments[i]).kind == 5 || segment.kind == 6) {
						segments[i].applyOverlay(overlay);
					}
				}
		}

	}

	/**
	 * The array must not be empty; the result is the distance from the first offset to the last.
	 */
	private static double span(double[] offsets) {
		return offsets[offsets.length - 1] - offsets[0];
	}

	/**
	 * Builds the deck segments from the current settings and applies the
	 * computed loads, heights and coloring to them.
	 * @return the deck segments
	 */
	public final Segment2[] buildSegments() {
		AnalysisSettings.instance.setWidth(getWidthValue(false));
		AnalysisSettings.instance.clear();
		if(reversibleCheck.isSelected()) {
			ComponentBoards.resetSelection();
		}

		ArrayList segmentList = new ArrayList();
		double halfLength = 0.5*getLengthValue(false);
		double halfWidth = 0.5*getWidthValue(false);
		ComponentBoards.host = this;
		double[] boardSpans = ComponentBoards.source.spans();
		// The stringer boards' extents are {-halfLength, -halfLength, halfLength, halfLength}.
		double[] extents = new double[]{-halfLength, -halfLength, halfLength, halfLength};
		Segment2 segment = null;

		boolean[] masks = null;
		if(reversibleCheck.isSelected()) {
			masks = FlagArrays.flagsFor(boardSpans);
		}

		int bits = 0;
		if(ComponentBoards.stringerToggle.isSelected()) {
			bits = 8;
		}

		int i;
		// Stringer pairs get bit 8 when the stringer toggle is on. With reversible selected they
		// also get 512 for a marked first value and 2048 for a marked second.
		for(i = 0; i < boardSpans.length; i += 2) {
			int bits2 = bits;
			if(masks != null) {
				if(masks[i]) {
					bits2 = bits | 512;
				}

				if(masks[i + 1]) {
					bits2 |= 2048;
				}
			}

			segment = new Segment2(7, boardSpans[i], boardSpans[i + 1], -halfWidth, halfWidth, bits2, extents, i, boardSpans);
			segment.setIndex(i / 2);
			segmentList.add(segment);
		}

		double[] baseSpans = AppUtils.cloneDoubles(extents);
		// Stringer boards are the first entries, so their range starts at 0.
		reverseTail(0, segmentList);
		double[] lengthSegments = AnalysisSettings.instance.spans();
		double[] bounds = initBounds();
		double[] abuttingBounds = null;
		double[] insets = ComponentBoards.insets();
		AnalysisSettings.setBounds(insets);
		int startIndex;
		// abuttingBounds is set only in this branch; otherwise end boards get null extraLimits,
		// and these segments get no span range.
		if(AnalysisSettings.isEnabled()) {
			BitSet bitSet1 = new BitSet();
			double[][] areaSegments = AnalysisSettings.buildPatterns(bitSet1);

			for(i = 0; i < lengthSegments.length; i += 2) {
				// Length segments run from -halfLength + insets[0] to halfLength - insets[0]; for
				// length 48 and inset 1.5 that is -22.5 to 22.5.
				segment = new Segment2(areaSegments, bitSet1, -halfLength + insets[0], halfLength - insets[0], lengthSegments[i], lengthSegments[i + 1]);
				segment.setIndex(i / 2);
				updateBounds(segment, bounds);
				segmentList.add(segment);
			}

			abuttingBounds = AnalysisSettings.centerOffsets(halfLength);
		} else {
			startIndex = segmentList.size();

			for(i = 0; i < lengthSegments.length; i += 2) {
				segment = new Segment2(8, -halfLength + insets[0], halfLength - insets[0], lengthSegments[i], lengthSegments[i + 1]);
				segment.setIndex(i / 2);
				segmentList.add(segment);
				updateBounds(segment, bounds);
			}

			reverseTail(startIndex, segmentList);
		}

		// These hold the lowest low and highest high over the length segments.
		AnalysisSettings.minBound = bounds[0];
		AnalysisSettings.maxBound = bounds[1];
		// End boards exist only without a top deck; they reach from the first length segment minus
		// the leading inset to the last plus the trailing inset.
		if(!hasTopDeck()) {
			double top = lengthSegments[0] - ComponentBoards.leadingInset();
			double bottom = lengthSegments[lengthSegments.length - 1] + ComponentBoards.trailingInset();
			if(reversibleCheck.isSelected()) {
				ComponentBoards.endComputer.compute(getLengthValue(false));
			} else {
				ComponentBoards.endComputer.computeWithInsets(getLengthValue(false), ComponentBoards.insets());
			}
			double[] endSpans = ComponentBoards.endComputer.spans();
			if((masks == null || masks.length < endSpans.length) && 1 < endSpans.length) {
				masks = FlagArrays.flagsFor(endSpans);
			}
			if(ComponentBoards.lengthToggle.isSelected()) {
				bits = 8;
			}
			startIndex = segmentList.size();

			for(i = 0; i < endSpans.length; i += 2) {
				int segmentBits = bits;
				// End boards use 256 and 1024 for marked values, unlike the 512 and 2048 used for
				// stringers.
				if(masks[i]) {
					segmentBits = bits | 256;
				}
				if(masks[i + 1]) {
					segmentBits |= 1024;
				}

				segment = new Segment2(10, endSpans[i], endSpans[i + 1], top, bottom, segmentBits, baseSpans, i, endSpans);
				segment.extraLimits = abuttingBounds;
				segment.setIndex(i / 2);
				segmentList.add(segment);
			}

			reverseTail(startIndex, segmentList);
		}

		AppUtils.cloneDoubles(baseSpans);
		Segment2[] segments = new Segment2[segmentList.size()];
		segmentList.toArray(segments);
		// The first mirrorCount segments link in order to the last mirrorCount. With 10 segments
		// and 3 extras, 0 links to 7, 1 to 8 and 2 to 9.
		if(reversibleCheck.isSelected()) {
			int mirrorCount = ComponentBoards.extra.size();
			startIndex = segments.length - mirrorCount;

			for(int j = 0; j < mirrorCount; startIndex++) {
				segments[j].linkTo(segments[startIndex]);
				++j;
			}
		}

		double twoAreaX = 0.5*getLengthValue(false);
		double twoAreaY = 0.5*getWidthValue(false);
		// The map has one slot per segment group: 3 without a top deck and 2 with one.
		int plusMinus = 3;
		if(hasTopDeck()) {
			plusMinus = 2;
		}

		Segment2[][][] map = new Segment2[2][2][plusMinus];
		BitSet slotSeen = new BitSet();

		int j;
		for(int i1 = 0; i1 < segments.length; ++i1) {
			segment = segments[i1];
			j = Segment2.slotIndex[segment.kind];
			slotSeen.set(j);
			// Each segment is measured at all four (0/1, 0/1) corner pairs.
			segment.measure(0, 0, j, twoAreaX, twoAreaY, map);
			segment.measure(1, 0, j, twoAreaX, twoAreaY, map);
			segment.measure(0, 1, j, twoAreaX, twoAreaY, map);
			segment.measure(1, 1, j, twoAreaX, twoAreaY, map);
		}

		// Loads are computed only when the segments covered as many distinct slots as the map has;
		// otherwise this whole step is skipped.
		if(plusMinus == slotSeen.cardinality()) {
			double[][][][] allDistances = new double[2][2][plusMinus][];
			double[] buffer0 = new double[2];
			double[] buffer1 = new double[2];

			for(int j1 = 0; j1 < 2; ++j1) {
				for(int k1 = 0; k1 < 2; ++k1) {
					for(int l1 = 0; l1 < plusMinus; ++l1) {
						map[j1][k1][l1].measureDistances(j1, k1, twoAreaX, twoAreaY, buffer0, buffer1);
						allDistances[j1][k1][l1] = combineSpans(buffer0, buffer1);
					}
				}
			}

			double[][][] selected = selectLimits(false, allDistances);
			// A null selection leaves the segments without loads.
			if(selected != null) {
				for(j = 0; j < segments.length; ++j) {
					segments[j].applyLoads(selected, twoAreaX, twoAreaY);
				}
			}
		}

		double[][] computed = buildLowerOutline();
		if(computed != null) {
			double totalHeight = ComponentBoards.height();

			for(j = 0; j < segments.length; ++j) {
				segments[j].applyHeights(totalHeight, computed);
			}
		}

		// Coloring runs last, after loads and heights have been applied.
		PalletColorPanel.applyColoringMode(StyleKey.localStyles.current(), segments);
		return segments;
	}

	/** Name of the selected entry of the active combo box, or an empty string. */
	public final String selectedName() {
		JComboBox source = lumberCombo;
		// When the rule is active the alternate combo box supplies the name.
		if(blockModeRule.isActive()) {
			source = altCombo;
		}

		String name = "";
		int index;
		if((index = source.getSelectedIndex()) > 0 && index < comboNames.length) {
			name = comboNames[index];
		}

		return name;
	}

	private static double[] initBounds() {
		// The minimum starts at Double.MAX_VALUE so the first segment's low replaces it.
		double[] bounds = new double[]{Double.MAX_VALUE, -4.9E-324D};
		return bounds;
	}

	private static void updateBounds(Segment2 segment, double[] bounds) {
		if(segment.low() < bounds[0]) {
			bounds[0] = segment.low();
		}

		if(bounds[1] < segment.high()) {
			bounds[1] = segment.high();
		}

	}

	/**
	 * Uses six zero offsets with the selector's current count.
	 */
	public final Segment2[] defaultSegments() {
		double[] offsets = new double[6];
		return buildSegments(true, blockSelector.count(), offsets);
	}
    private static Term bendModelB;
    public static Term reusabilityState;
    public static Term dimPref;
    private static String[] labelNames;

	private static Term dataModelW;

    /**
     * offsets is both input and output. offsets[0] seeds the running sum, and on return the array
     * holds the block positions measured from the centre. Segments come back in insertion order:
     * rail crossings, perimeter, first flagged run, then the case-specific boards.
     */
    public final Segment2[] buildSegments
        (boolean heading, int caseIndex, double offsets[]) {

        // On a heading build for case 6 the layout is reset before loadFrom reads this panel's
        // values.
        if (heading && caseIndex == 6)
            BoardSettings.resetLayout();

        BoardSettings.loadFrom
            (this);

		double topLegOffsets[] = getTopRailDimensions();
		double topLegRails[] = BoardSettings.topDeck.getPositions();

		double botLegOffsets[] = getMidRailDimensions();
		double botLegRails[] = BoardSettings.bottomDeck.getPositions();

		double blocks[] = getBlockSizes(caseIndex);
		// The sizes go in from index 1, so whatever the caller left in offsets[0] starts the
		// running sum. More sizes than offsets.length - 1 makes arraycopy throw.
		System.arraycopy(blocks, 0, offsets, 1, blocks.length);

		// Running sums of the block sizes, then measured from the centre.
		for (int i = 1; i < offsets.length; i++)
			offsets[i] += offsets[i - 1];

		// With offsets[0] at 0 and block sizes 10, 20, 30, 20, 10, the running sums are 0, 10, 30,
		// 60, 80, 90. Half of offsets[5] is 45, so the offsets become 45, 35, 15, -15, -35, -45.
		// offsets needs at least six entries, and offsets[5] is the full total only when it has
		// exactly six.
		double minX = 0.5 * offsets[5];
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = minX - offsets[i];

        // Only the rail crossing segments below update these bounds. computedLength and
        // computedWidth therefore ignore every segment added later.
        double minMax[] = initBounds();

        ArrayList segments = new ArrayList();
        int segIdx = 0;

        // One segment for every crossing of a bottom rail pair with a top rail pair.
        for (int i = 0; i < botLegRails.length; i += 2) {
	        // Rail positions are read as start and end pairs. An odd count makes the last i + 1 or
	        // j + 1 read past the array.
	        double start = botLegRails[i], end = botLegRails[i + 1];
	        for (int j = 0; j < topLegRails.length; j += 2) {
		        Segment2 segment =
		            new Segment2 (2, topLegRails[j],
		            topLegRails[j + 1], start, end);
		        segment.setId(segIdx++);
		        updateBounds (segment, minMax);
		        segments.add (segment);
	        }
        }

        // Only heading builds store the computed size.
        if (heading) {
        	BoardSettings.computedLength = minMax[0];
        	BoardSettings.computedWidth = minMax[1];
        }

		Object previous = null;
		Object next = null;
		int joinEvery = 0;
		// A value of -1 means no join. Only case 6 sets it, to the first index of its flagged run.
		int nextJoinID = -1;

		double flow[] = BoardSettings.perimeterSpans.getPositions();

	    BalanceOverlay balance = new BalanceOverlay (heading, controller,
            8,
	        controller.selectedGroup);
		balance.reset();
		balance.setSize(getLengthValue(true), getWidthValue(true));

		double sideSpan[] = BoardSettings.crossSpans.getPositions();
		double halfLength = 0.5 * getLengthValue(true);
		double x[] = new double[4];
		x[0] = -halfLength;
		x[3] = halfLength;
        double bounds[] = BoardSettings.boundsFor(halfLength);
		addStraight (1, bounds[0], bounds[1], flow, balance, segments);
		// Reversal adds 8 to the direction value here and in cases 4, 5 and 6. Keep those pairs in
		// step when changing one.
		int endDirection = 1;
		if (BoardSettings.crossSpans.isReversed())
			endDirection = 9;
		// Segments from here on come from the first flagged run, and the case 6 join below counts
		// from this index.
		int startIndex = segments.size();

		double halfWidth = 0.5 * getWidthValue(true);
        if (caseIndex == 6)
            addFlagged (512, 2048, endDirection,
	                    x, 0, -halfWidth, halfWidth,
	                    sideSpan, balance, segments);
        else
            addFlagged (0, 0, endDirection,
	                    x, 0, -halfWidth, halfWidth,
	                    sideSpan, balance, segments);
		// Block size passed to the load steps: blocks[3] for cases 0 to 3, blocks[4] for 4 and 5,
		// blocks[0] for 6, and 0 for any other case.
		double depends = 0;

        switch (caseIndex) {
        case 0: {

			double edgeFlow[] = pickSource
                (heading, BoardSettings.edgeSpans, BoardSettings.bottomDeck);
			// The cut list's perimeter board rows span these edges.
			BoardSettings.singleUse.set(edgeFlow);

	        double midSpan[] = (heading) ?
		        lengthCounter.getValues() :
		        BottomBoardStylePanel.computeEndBlocks(span(topLegRails),
			                                        span(botLegRails), topLegOffsets[0]);
	        double edgeSpan[] = computeRange
		        (BoardSettings.topDeck, BoardSettings.topOffset, midSpan[0]);
	        Segment2 seg;
	        segments.add (seg = new Segment2 (4,
                                              topLegRails[0], edgeSpan[0],
                                              botLegRails[0], botLegRails[botLegRails.length - 1]));
	        seg.setSide(0);
            seg.setEndFlags(false, true);
	        seg.cornerFlags = 1280;
	        segments.add (seg = new Segment2 (4,
                                              edgeSpan[1],
                                              topLegRails[topLegRails.length - 1],
                                              botLegRails[0],
                                              botLegRails[botLegRails.length - 1]));
            seg.setSide(1);
            seg.cornerFlags = 1280;
            seg.setEndFlags(false, false);

	        // x switches from the length halves set above to the width halves, with the outer
	        // bottom rails inside them.
	        x[0] = -0.5 * getWidthValue(true);
	        x[1] = botLegRails[0];
	        x[2] = botLegRails[botLegRails.length - 1];
	        x[3] = 0.5 * getWidthValue(true);
	        // markSegments reads the segment at firstEdge, so the board run must add at least one
	        // segment or get throws IndexOutOfBoundsException.
	        int firstEdge = segments.size();
	        addBoards (botLegRails, 12466, x,
	                   4, edgeSpan[0], edgeSpan[1], edgeFlow, segments);
            markSegments(true, firstEdge, segments);
            depends = blocks[3];
	        break;
        }

        case 1: {

			double edgeFlow[] = pickSource
                (heading, BoardSettings.edgeSpans, BoardSettings.topDeck);
			// The cut list's perimeter board rows span these edges.
			BoardSettings.reusable.set(edgeFlow);

    	    double midSpan[] = (heading) ?
	            lengthCounter.getValues() :
			    BottomBoardStylePanel.computeEndBlocks(BoardSettings.bottomDeck.getSpan(),
					BoardSettings.topDeck.getSpan(), botLegOffsets[0]);
	        double edgeSpan[] = computeRange
	            (BoardSettings.bottomDeck, BoardSettings.bottomOffset, midSpan[0]);
	        Segment2 seg;
    	    segments.add (seg = new Segment2 (4,
                                              topLegRails[0], topLegRails[topLegRails.length - 1],
                                              botLegRails[0], edgeSpan[0]));
    	    seg.setSide(0);
        	seg.cornerFlags = 12288;
            seg.setEndFlags(true, true);
        	segments.add (seg = new Segment2 (4,
                                              topLegRails[0],
                                              topLegRails[topLegRails.length - 1],
                                              edgeSpan[1],
                                              botLegRails[botLegRails.length - 1]));
        	seg.setSide(1);
        	seg.cornerFlags = 12288;
            seg.setEndFlags(true, false);

	        // Inner and outer columns coincide on the outer top rails in this case.
	        x[0] = x[1] = topLegRails[0];
	        x[2] = x[3] = topLegRails[topLegRails.length - 1];
	        int firstEdge = segments.size();
	        addMasked (topLegRails, 1314, x,
                       4, edgeSpan[0], edgeSpan[1], edgeFlow, segments);
            markSegments(false, firstEdge, segments);
            depends = blocks[3];
	        break;
        }

        case 2: {

            double endFlow[] = pickSource
                (heading, BoardSettings.endSpans, BoardSettings.bottomDeck);

	        x[0] = -0.5 * getWidthValue(true);
	        x[1] = botLegRails[0];
	        x[2] = botLegRails[botLegRails.length - 1];
	        x[3] = 0.5 * getWidthValue(true);

	        double otherSpan[] = spanOf(heading, false,
			   BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
            double otherCorner[] =
                computeRange (BoardSettings.topDeck,
                    BoardSettings.topOffset, otherSpan[0]);

	        int firstEdge = segments.size();
	        addBoards (botLegRails, 12306, x,
                       3, otherCorner[0], otherCorner[1], endFlow, segments);
            fillSegments(true, firstEdge, segments);
            depends = blocks[3];
            break;
        }

	    case 3: {

        	double endFlow[] = pickSource
                (heading, BoardSettings.endSpans, BoardSettings.topDeck);
	        x[0] = -0.5 * getLengthValue(true);
	        x[1] = topLegRails[0];
	        x[2] = topLegRails[topLegRails.length - 1];
	        x[3] = 0.5 * getLengthValue(true);
	        double otherSpan[] =
                spanOf
                (heading, true, BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
    	    double corner[] = computeRange
    	        (BoardSettings.bottomDeck, BoardSettings.bottomOffset, otherSpan[0]);
	        int firstEdge = segments.size();
	        addMasked (topLegRails, 1282, x,
                       3, corner[0], corner[1], endFlow, segments);
            fillSegments(false, firstEdge, segments);
            depends = blocks[3];
    	    break;
	    }

        case 4: {

            double otherSpan[] = spanOf(heading, false,
                    BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
            double wingFlow[] = pickSource
                (heading, BoardSettings.wingSpans, BoardSettings.bottomDeck);
            double otherCorner[] = computeRange
                (BoardSettings.topDeck, BoardSettings.topOffset, otherSpan[0]);
            addStraight (5, otherCorner[0], otherCorner[1], wingFlow, balance, segments);

			double innerSpan[];
			if (heading)
				innerSpan = BoardSettings.innerSpans.getPositions();
			else
				innerSpan = BoardSettings.topDeck.getPositions();
	        int direction = 1411;
	        if (BoardSettings.innerSpans.isReversed())
	            direction = 1419;
    		x[0] = otherCorner[0];
    		x[1] = botLegRails[0];
    		x[2] = botLegRails[botLegRails.length - 1];
    		x[3] = otherCorner[1];

    		BalanceOverlay sideBalance = new BalanceOverlay (heading, controller,
                caseIndex, controller.selectedGroup);
		    sideBalance.reset();
		    sideBalance.setSize(getLengthValue(true), getWidthValue(true));

			double innerCorner[] = computeRange
                (BoardSettings.bottomDeck, BoardSettings.bottomOffset, otherSpan[1]);
			addFlagged
                (256, 1024,
	             direction, x,
	             6,
	             innerCorner[0], innerCorner[1],
			     innerSpan, sideBalance, segments);
            depends = blocks[4];
            break;
        }

        case 5: {

            double otherSpan[] = spanOf(heading, true,
                    BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
            double wingFlow[];
            if (heading)
                wingFlow = BoardSettings.wingSpans.getPositions();
            else
            	wingFlow = BoardSettings.topDeck.getPositions();
            double otherCorner[] = computeRange
                (BoardSettings.bottomDeck, BoardSettings.bottomOffset, otherSpan[0]);
            addPlain (5, otherCorner[0], otherCorner[1], wingFlow, balance, segments);
    		x[0] = otherCorner[0];
    		x[1] = topLegRails[0];
    		x[2] = topLegRails[topLegRails.length - 1];
    		x[3] = otherCorner[1];
        	int direction = 147;
        	if (BoardSettings.innerSpans.isReversed())
        	    direction = 155;
    		BalanceOverlay sideBalance = new BalanceOverlay (heading, controller,
                caseIndex, controller.selectedGroup);
		    sideBalance.setSize(getLengthValue(true), getWidthValue(true));

	        double innerCorner[] = computeRange
		        (BoardSettings.topDeck, BoardSettings.topOffset, otherSpan[1]);
            double innerSpan[] = (heading) ?
		        BoardSettings.innerSpans.getPositions() :
		        BoardSettings.bottomDeck.getPositions();

	        addSpecialBoards(direction, x, 6, innerCorner[0],
                innerCorner[1], innerSpan, sideBalance, segments);
            depends = blocks[4];
	        break;
        }

        case 6: {

			double perimeterFlow[] = BoardSettings.perimeterSpans.getPositions();
            addStraight (5, bounds[0], bounds[1], perimeterFlow, balance, segments);
        	int direction = 3;
        	if (BoardSettings.crossSpans.isReversed())
        	    direction = 11;
    		BalanceOverlay sideBalance = new BalanceOverlay (heading, controller,
                caseIndex, controller.selectedGroup);
		    sideBalance.reset();
		    sideBalance.setSize(getLengthValue(true), getWidthValue(true));
            nextJoinID = segments.size();
            double halfSide = 0.5 * getWidthValue(true);
    		addFlagged
                (256, 1024,
	             direction, x,
	             6,
	             -halfSide, halfSide,
			     sideSpan, sideBalance, segments);
            depends = blocks[0];
            break;
        }

        default:
            break;
        }

        Segment2 seg2[] = new Segment2
                [segments.size()];
        segments.toArray(seg2);

        // Tie the segments added for case 6 to the ones added before the switch.
        if (nextJoinID >= 0) {

            // Pairs the i-th segment after startIndex with the i-th segment of the case 6 flagged
            // run. Both runs get the same x, half widths and sideSpan, and startIndex + joinCount
            // must stay inside the array.
            int joinCount = seg2.length - nextJoinID;
            for (int i = 0; i < joinCount; i++)
                seg2[startIndex + i].link(seg2[nextJoinID + i]);
        }

        double bigWidth = 0.5 * getLengthValue(true);
        double littleWidth = 0.5 * getWidthValue(true);
        // caseIndex must also be a valid index into styleGroupSizes.
        int nTypes = BoardSolver.styleGroupSizes[caseIndex];
        Segment2[][][] segMatrix =
                new Segment2[2][2][nTypes];
        for (int i = 0; i < seg2.length; i++) {
	        Segment2 s = seg2[i];
	        int bendLoc = Segment2.bendIndex[s.kind];
            // The four calls cover each pair of the first two indices, matching the 2 by 2 outer
            // shape of segMatrix.
            s.register
                (0, 0, bendLoc,
                bigWidth, littleWidth, segMatrix);
            s.register
                (1, 0, bendLoc,
                bigWidth, littleWidth, segMatrix);
            s.register
                (0, 1, bendLoc,
                bigWidth, littleWidth, segMatrix);
            s.register
                (1, 1, bendLoc,
                bigWidth, littleWidth, segMatrix);
        }

        double extents[][][][] = new double[2][2][nTypes][];
        double near[] = new double[2];
        double far[] = new double[2];

        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                for (int slot = 0; slot < nTypes; slot++) {
                    // Every slot must have been filled by one of the register calls above. An
                    // empty slot throws NullPointerException here.
                    segMatrix[i][j][slot].getExtents
                        (i, j, bigWidth, littleWidth, near, far);
                    extents[i][j][slot] = combineSpans(near, far);
                }

        double limits[][][] = selectLimits
                (true, extents);

        // A null result skips the limit step.
        if (limits != null)
            for (int i = 0; i < seg2.length; i++)
                seg2[i].applyLimits (limits, bigWidth, littleWidth);

        double loadCases[][][] = buildOutlines();

        // Entry 0 holds the loads applied along the segments and entry 1 those across. Either may
        // be null and is then skipped.
        if (loadCases != null) {
	        double loads[][] = loadCases[0];
	        if (loads != null)
				for (int i = 0; i < seg2.length; i++)
					seg2[i].applyLoadsAlong(depends, loads);
    	    loads = loadCases[1];
	        if (loads != null)
				for (int i = 0; i < seg2.length; i++)
					seg2[i].applyLoadsAcross(depends, loads);
        }
        if (botLegRails[0] < -30.)
            BoardSettings.bottomDeck.refresh();

        PalletColorPanel.applyColoringMode
            (StyleKey.localStyles.current(), seg2);
        return seg2;
    }

    /**
     * Moves the outer rail positions apart equally until they are midSpan apart, then shifts both
     * by the input's offset. With positions from -20 to 20, midSpan 48 and offset 1.5, widen is 4:
     * that gives -24 and 24, then -22.5 and 25.5. A midSpan smaller than the current spread
     * narrows them instead. The layout needs at least one position.
     */
    private static double[] computeRange
        (QuanenorLayout deckSide, Millimeter flow, double midSpan) {

	    double corners[] = new double[2];
	    double oldCorners[] = deckSide.getPositions();
	    corners[0] = oldCorners[0];
	    corners[1] = oldCorners[oldCorners.length - 1];
	    double widen = 0.5 * (midSpan -
		         corners[1] + corners[0]);
    	corners[0] -= widen;
	    corners[1] += widen;
	    double amplify = flow.getValue();
	    corners[0] += amplify;
	    corners[1] += amplify;
	    return corners;
    }

    /**
     * Gives the first and last segment from ix end flags, true then false, and numbers the ones
     * between from 1. With a single segment both end-flag calls hit it and the second one, false,
     * is kept. ix must be below segs.size().
     */
    private static void markSegments
        (boolean alongLength, int ix, ArrayList segs) {

	    int lastIx = segs.size() - 1;
        Segment2 seg2 = (Segment2) segs.get(ix);
        seg2.setOrientation (alongLength);
	    seg2.setEndFlags
            (alongLength, true);
        for (int i = ix + 1; i < lastIx; i++) {
	        Segment2 seg3 = (Segment2) segs.get(i);
	        seg3.setOrientation (alongLength);
	        seg3.setPosition
                (alongLength, i - ix);
        }
	    seg2 = (Segment2) segs.get(lastIx);
	    seg2.setOrientation (alongLength);
	    seg2.setEndFlags
            (alongLength, false);
    }

    /**
     * Unlike markSegments, this numbers every segment from ix starting at 0 and sets no end flags.
     * An ix at the end of the list does nothing.
     */
    private static void fillSegments
        (boolean alongLength, int ix, ArrayList segs) {
            int n = segs.size();
    	for (int i = ix; i < n; i++)
        	((Segment2) segs.get(i)).setPosition
                (alongLength, i - ix);
    }

    /**
     * Places each collected segment at its order. The orders must be exactly 0 to n - 1 with no
     * repeats. A repeat leaves a null slot, and an order outside that range throws.
     */
    private static Segment2[] collectSegments
        (boolean alongLength, int struts, Segment2[] all) {

    	ArrayList partial = new ArrayList();
        for (int i = 0; i < all.length; i++)
	        all[i].collect
                (alongLength, struts, partial);

    	Segment2[] pertinent = new Segment2
                [partial.size()];
        for (Iterator i = partial.iterator(); i.hasNext();) {
        	Segment2 s = (Segment2) i.next();
        	pertinent[s.order] = s;
        }
        return pertinent;
    }

    /**
     * Ends are constrained first. One forward pass then lets each segment react only to the one
     * before it. The result is a new zeroed array of the same length filled by accumulateSpans,
     * not the spans array passed in.
     */
    private static double[] solveSpan(boolean alongLength,
        double side, double spans[], double start, double stop,
	    Segment2[] seg2) {

	    for (int i = 0; i < seg2.length; i++)
        seg2[i].constrainEnds
            (start, stop, spans);

	    /* Each segment is constrained by its predecessor. */
	    for (int i = 1; i < seg2.length; i++) {
            Segment2 seg = seg2[i
		               ];
	        seg.constrainAgainst (seg2[i - 1], spans);
        }

        spans = new double[spans.length];
	    for (int i = 0; i < seg2.length; i++)
		    seg2[i].accumulateSpans
            (alongLength, side, spans);
        return spans;
    }

    /**
     * Shifts in place and returns the same array. With y at 24, the values 0, 10, 48 become -24,
     * -14, 24.
     */
    private static double[] shiftArray
        (double y, double x[]) {

        for (int i = 0; i < x.length; i++)
            x[i] -= y;
        return x;
    }

    /**
     * The perimeter spacing is solved and applied for every selection, before the
     * selection-specific spacing. Selections built with the false orientation measure against the
     * top rail span and half the length. The rest use the bottom rail span shifted by half the
     * width.
     */
    public final void applyResults (Segment2[] all) {

        double side = 0.5 * getWidthValue(true);
        double b1[] = shiftArray
                (side, getBottomRailSpanAlt());
        double perimeter[] = solveSpan
                (true, side, b1, -side, side, collectSegments(true, 1, all));
        BoardSettings.perimeterSpans.applySpacing(perimeter);

        switch (blockSelector.getSelection()) {

        case 0: {
	        Segment2[] seg2 = collectSegments(true, 4, all);
	        double spans[] = solveSpan(true, side, b1, b1[0], b1[b1.length - 1], seg2);
	        BoardSettings.edgeSpans.applySpacing(spans);
        	return;
        }

        case 1: {
	        Segment2[] seg2 = collectSegments
                (false, 4, all);
        	double end = 0.5 * getLengthValue(true);
        	double t1[] = shiftArray
                    (end, getTopRailSpan());
    		double spans[] = solveSpan
                (false, end, t1, t1[0],
		            t1[t1.length - 1], seg2);
	        BoardSettings.edgeSpans.applySpacing(spans);
        	return;
        }

        case 2: {
	        double spans[] = solveSpan
                (true, side, b1, -side, side, collectSegments(true, 3, all));
	        BoardSettings.endSpans.applySpacing(spans);
        	return;
        }

        case 3: {
	        Segment2[] seg2 = collectSegments
                (false, 3, all);
        	double end = 0.5 * getLengthValue(true);
        	double t1[] = shiftArray
                    (end, getTopRailSpan());
    		double spans[] = solveSpan
                (false, end, t1, -end, end, seg2);
	        BoardSettings.endSpans.applySpacing(spans);
        	return;
        }

		case 4:
		case 6: {
	        double spans[] = solveSpan(true, side, b1, -side, side, collectSegments(true, 5, all));
	        BoardSettings.wingSpans.applySpacing(spans);
        	return;
		}

		case 5: {
	        Segment2[] seg2 = collectSegments
                (false, 5, all);
        	double end = 0.5 * getLengthValue(true);
        	double t1[] = shiftArray
                    (end, getTopRailSpan());
    		double spans[] = solveSpan
                (false, end, t1, -end,
		            end, seg2);
	        BoardSettings.wingSpans.applySpacing(spans);
	        break;
		}

		default:
		    break;
		}
    }

    /**
     * Only selections 0 and 1 have an edge load; any other selection returns 0.
     */
    public final double getEdgeLoad() {

	        double edgeLoad = 0;
	        switch (blockSelector.getSelection()) {
	        case 0:
	        case 1:
		        LumberProperties[] edges = blockBoards[3].getParts();
        	    edgeLoad = edges[0].getLoad();
	        }
	        return edgeLoad;
    }

    /**
     * Both values are added unchanged to the running length but divided by 144 before pricing the
     * area. Nothing here resets either total.
     */
    private void accumulate
        (BoardRow row, double endCubicInches, double interiorCubicInches) {

        accumulatedLength += endCubicInches + interiorCubicInches;
        accumulatedWeight +=
                row.areaCost(endCubicInches / 144., interiorCubicInches / 144.);
    }

    /**
     * results is added to and never cleared. In block mode, entries 0 and 1 gain each weight times
     * the segment centre, so they hold weighted sums, not averages, and the caller must zero them
     * first.
     */
    public final double computeTotalLoad (double results[]) {
	        double intensity = 0;

	        if (blockModeRule.isSelected()) {
                double loadResults[] = results;
                PalletDesignPanel bd = this;
                double total = 0.;
        		double ends0[] = new double[6];
		        LumberProperties factors[];
        		int blockSelection = blockSelector.getSelection();

                Segment2[] seg2 = bd.buildSegments
                    (true, blockSelection, ends0);

                // Collect load factors.
                int[] index = blockBoardIndex[bd.blockSelector.getSelection()];
                LumberProperties props[] = new LumberProperties[index.length];
		        for (int i = 0; i < props.length; i++)
			        props[i] = bd.blockBoards[index[i]].getPart(false);
                // Case 6 expects five groups. Slots 3 and 4 repeat props[1] and props[0],
                // replacing anything the copy put there. Every segment's getGroup() must stay
                // below props.length.
                if (blockSelection == 6) {
		        	factors = new LumberProperties[5];
		        	System.arraycopy
                        (props, 0, factors, 0, props.length);
		        	factors[3] = props[1];
        			factors[4] = props[0];
        			props = factors;
        		}

        		// Only the length is reset here; accumulatedWeight keeps growing across calls
        		// through accumulate.
        		bd.accumulatedLength = 0.;
                for (int i = 0; i < seg2.length; i++) {
		        	Segment2 s = seg2[i];
			        double inches = s.computeLength(ends0);
			        bd.accumulatedLength += inches;
			        // inches now holds the segment's weight, which is what the centre sums and the
			        // total use.
			        inches = props[s.getGroup()].weightFor(inches / 144.);
			        loadResults[0] += inches * s.getCenterX();
			        loadResults[1] += inches * s.getCenterY();
			        total += inches;
                }
                intensity = total;
	        }

	        else {
                LumberProperties facePars[] =
                    getFaceParts
                    (1);
                PalletDesignPanel d = this;
                double total = AnalysisSettings.faceLoad
                    (facePars, results) + ComponentBoards.sideLoad
                    (d,
                     d.getFaceParts(0), results);

                // The extra face load counts only when there is no top deck.
                if (!d.hasTopDeck()) {
                    LumberProperties miscPars[] =
                        getFaceParts
                        (2);
                    total += ComponentBoards.extraLoad
                        (miscPars, results);
                }
                intensity = total;
	        }
        return intensity;
    }

	private static final String[] comboSuffixes = classSuffixes;
	private CountListener faceSelector            = typeSelector;

	private static String[] deckLumberNames = treatmentSuffixes;

	/**
	 * Returns the weight total. As a side effect it refreshes accumulatedLength, and the block or
	 * stringer path is chosen by blockModeRule.
	 */
	public final double calculateWeight()
	{
		if (blockModeRule.isSelected()) {
			// Both totals are fields, so they are cleared on every call. Without this, repeated
			// calls would keep adding to them.
			accumulatedWeight = accumulatedLength = 0.0;
			BoardRow[] actualBlocks   = getOrderedFaces();
			double[] inchPerimeters = new double[6];
			int blockCount          = blockSelector.getValue();
			Segment2[] sectionSet       = buildSegments(true, blockCount, inchPerimeters);
			blockSelector.getValue();

			// Design index 6 (the one getReversibility reports as Reversible) needs five frames:
			// slots 3 and 4 reuse frames 1 and 0, so the second pair of groups is weighed with the
			// first pair's frames. The arraycopy throws if getOrderedFaces returns more than five
			// frames.
			if (blockCount == 6) {
				BoardRow[] fakeBlocks = new BoardRow[] {
					null, null, null, null, null };

				System.arraycopy(
					actualBlocks, 0, fakeBlocks, 0, actualBlocks.length);
				fakeBlocks[3]     = actualBlocks[1];
				fakeBlocks[4]     = actualBlocks[0];
				actualBlocks      = fakeBlocks;
			}

			Segment2[][] sorted         = Segment2.sortBySide(sectionSet);
			Segment2[][][] blockLengths = Segment2.groupByBlock(getFaceCount(), sorted);

			// actualBlocks must have at least as many entries as there are block groups. Side 0 of
			// each group is the top and side 1 is the bottom.
			for (int i = 0; i < blockLengths.length; i++) {
				double topCubicInches = 0.0;
				double bottomCubicInches = 0.0;
				Segment2[][] sideLengths = blockLengths[i];

				for (int j = 0; j < sideLengths[0].length; j++) {
					topCubicInches += sideLengths[0][j].getLength(inchPerimeters);
				}

				for (int j = 0; j < sideLengths[1].length; j++) {
					bottomCubicInches += sideLengths[1][j].getLength(inchPerimeters);
				}

				accumulatedLength += topCubicInches + bottomCubicInches;
				// The summed lengths are divided by 144 before the weight lookup, so 288 becomes
				// 2.0. accumulatedLength keeps the undivided sums.
				accumulatedWeight += actualBlocks[i].getWeight(topCubicInches / 144.0, bottomCubicInches / 144.0);
			}
		}
		else {
			accumulatedWeight = accumulatedLength = 0.0;
			BoardRow[] bottom     = getOrderedFaces();
			BoardRow blockFrame   = bottom[1];

			addWeight(
				blockFrame, AnalysisSettings.getStringerSegments(true, true),
				AnalysisSettings.getStringerSegments(false, true));
			blockFrame = bottom[0];
			addWeight(blockFrame, ComponentBoards.getTopDeckSegments(true),
				ComponentBoards.getTopDeckSegments(false));

			// Bottom deck segments are weighed only when hasTopDeck() is false, and they use the
			// bottom deck's frame.
			if (!hasTopDeck()) {
				blockFrame = bottom[2];
				addWeight(
					blockFrame, ComponentBoards.getBottomDeckSegments(true),
					ComponentBoards.getBottomDeckSegments(false));
			}
		}

		return accumulatedWeight;
	}

	public final String getUseType()
	{
		// Block pallets read the block-pallet checkbox and stringer pallets read the other one.
		// Either one being selected yields "Single-Use".
		return (blockModeRule.isSelected()
			   ? singleUseCheck2.isSelected() : singleUseCheck.isSelected())
			   ? "Single-Use" : "Reusable";
	}

	public final String getFaceType()
	{
		String ok = "Double";

		if (blockModeRule.isSelected()) {
			if (blockSelector.getValue() == 7) {
				ok = "Single";
			}
		}
		else {
			if (singleFaceToggle.isSelected() || bottomRule.isSelected()) {
				ok = "Single";
			}
		}

		// No space is added, so the result is "SingleFace" or "DoubleFace". getSkidDescription
		// relies on the "Single" prefix.
		return ok + "Face";
	}

	public final String getReversibility()
	{
		String ok = "Non-reversible";

		if (blockModeRule.isSelected()) {
			// In block mode only design index 6 counts as reversible, and reversibleCheck is
			// ignored.
			if (blockSelector.getValue() == 6) {
				ok = "Reversible";
			}
		}
		else if (reversibleCheck.isSelected()) {
			ok = "Reversible";
		}

		return ok;
	}

	public final String getBaseType() {
		String ok = "";

		if (blockModeRule.isSelected()) {
			// Indices 0-1 give perimeter, 2-3 uni-directional and 4-6 overlap. Any other index,
			// and every stringer pallet, gives an empty string.
			switch (blockSelector.getValue()) {
				case 0 :
				case 1 : {
					ok = "Perimeter Base";

					break;
				}

				case 2 :
				case 3 : {
					ok = "Uni-directional Base";

					break;
				}

				case 4 :
				case 5 :
				case 6 : {
					ok = "Overlap Base";

					break;
				}

				default :
					break;
			}
		}

		return ok;
	}

	public final String getWayType()
	{
		// Stringer pallets stay partial 4-way unless one of the two toggles is set.
		String result = "Partial 4Way";

		if (blockModeRule.isSelected()) {
			int faceCount;

			// overlap bases stay partial 4-way
			if ((faceCount = blockSelector.getValue()) != 4 &&
					faceCount != 5 && faceCount != 6) {
				result = "4Way";
			}
		}
		else {
			if (singleFaceToggle.isSelected() || bottomNewButtonState.isSelected()) {
				result = "2Way";
			}
		}

		return result;
	}

	/** The solver or fastener type of the last deckboard or fastener step opened (8 to 11, or a block style). */
	private int panelType = 9;

	public final int getPanelType() {
		return panelType;
	}

	public final void setPanelType(int type) {
		panelType = type;
	}

	/** The button that makes the design a block pallet. */
	public final JButton getBlockButton() {
		return blockPerimeterButton;
	}

	public final boolean isBlockMode()
	{
		return blockModeRule.isSelected();
	}

	/**
	 * Prepends "Skid, " to the way type when the pallet is single faced.
	 *
	 * @return the skid and way description
	 */
	public final String getSkidDescription()
	{
		String skidDescription, faceType = getFaceType();

		//--- single faced pallets are skids
		if (faceType.startsWith("Single")) {
			skidDescription = "Skid, " + getWayType();
		}
		else {
			skidDescription = getWayType();
		}

		return skidDescription;
	}

	public final String getInformationText(boolean isRender3WaySC)
	{
		String use = getUseType();
		String L = Millimeter.format(0, 3, getActiveLength());
		String W = Millimeter.format(0, 3, getActiveWidth());
		String info = L + " L x " + W + " W, Weight - ";
		double weight = calculateWeight();
		int comboSel = selectedComboIndex(blockModeRule.isSelected());
		info += Mass.format(1, 1, weight);
		// comboSel must be a valid index into deckLumberNames, and faceSelector's value a valid
		// index into comboSuffixes.
		info += deckLumberNames[comboSel];
		info += ", " + use;
		info += comboSuffixes[faceSelector.getValue()];

		//append the lip sizes when there are any
		double[] lipSizes = ComponentBoards.getLipSizes();

		// Lips are appended only when at least one is positive. Equal lips are shown once;
		// otherwise both are listed, e.g. 0 and 12 give "Lips = 0, 12" in millimeter text.
		if ((lipSizes != null) && (0.0 < Math.max(lipSizes[0], lipSizes[1])) ) {
			info += ", ";

			if (lipSizes[0] == lipSizes[1]) {
				info += "Lip = " + Millimeter.toText(lipSizes[0]);
			}
			else {
				info += "Lips = " + Millimeter.toText(lipSizes[0]) + ", " + Millimeter.toText(lipSizes[1]);
			}
		}

		return info;
	}

	//builds the pallet description line
	public final String getDescriptionText()
	{
		String faceType      = getSkidDescription();
		String reversibility = getFaceType() + " , " + getReversibility();
		String description = faceType + ", " + reversibility + ", ";
		boolean isChamfered, isClipped;

		if (blockModeRule.isSelected()) { //if block pallet is selected
			description += "Block pallet";
			isChamfered = BoardSettings.isChamfered();
			isClipped = BoardSettings.hasClippedCorners();
		}
		else {
			// Only the first selected style is reported, checked in the order Flush, SingleWing,
			// DoubleWing.
			if (flushCheck.isSelected()) {
				description += "Flush";
			}
			else if (singleWingCheck.isSelected()) {
				description += "SingleWing";
			}
			else if (doubleWingCheck.isSelected()) {
				description += "DoubleWing";
			}

			isChamfered = ComponentBoards.isChamfered();
			isClipped   = ComponentBoards.hasClippedCorners();
		}

		if (isChamfered) {
			description += ", Chamfered";
		}

		if (isClipped) {
			description += ", Clipped Corners";
		}

		return description;
	}

    private static JPanel createInfoRow(String title, String info) { //creates one row for the table
	JPanel infoLine = new JPanel();

	//add name and info for each row
	JLabel nameField = new JLabel("    "+title+" ");
	nameField.setBackground(Color.WHITE);
	JLabel infoField = new JLabel(info);
	infoField.setBackground(Color.WHITE);
	infoField.setFont(LoadScreenHelper.fontPlain12.getFont());

	//assemble
	infoLine.setBackground(Color.WHITE);
	infoLine.setLayout(new BoxLayout(infoLine,BoxLayout.X_AXIS));
	infoLine.add(nameField);
	infoLine.add(infoField);
	infoLine.add(Box.createHorizontalGlue());
	
	return infoLine;
}

   public final JPanel createDetailPanel( int maxWidth, boolean render3WaySC ) {
       //wrapping stuff
       int widthLeft;
       int currentHeight;
       JPanel detailPanel = new JPanel();

       //styling
       detailPanel.setLayout( new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
       detailPanel.add(Box.createVerticalGlue());
       // The panel height starts at 40. A block summary adds 20 plus 12 per wrapped line, and a
       // stringer summary adds 40.
       currentHeight = 40;
       PanelStyler.apply(maxWidth, detailPanel);
       detailPanel.setBackground(Color.WHITE);
       detailPanel.add(Box.createVerticalGlue());

       //add the summary section
       detailPanel.add(createInfoRow("Pallet Information:",getInformationText(true)));
       detailPanel.add(Box.createVerticalGlue());
       detailPanel.add(createInfoRow("Pallet Description:",getDescriptionText()));

       //add the rest of the section
       if (render3WaySC) {
           if (blockModeRule.isSelected()) {
		
		//add the first line for the Block Pallet summary section
		currentHeight += 20;
		JPanel blockLine = new JPanel();
		blockLine.setBackground(Color.WHITE);
		blockLine.setLayout(new BoxLayout(blockLine,BoxLayout.X_AXIS));
 	
 		//create and measure the first piece so can update accur tally on running width
		JLabel firstField = new JLabel("    Pallet Lumber: ");
		firstField.setBackground(Color.WHITE);
		blockLine.add(firstField);
		Dimension fieldLen = firstField.getPreferredSize();
		widthLeft = fieldLen.width;
		
		//get blocks for the selected design type
		int[] indices = blockBoardIndex[blockSelector.getValue()] ; 
		ArrayList<String> blkNames = new ArrayList<String>();
		for (int i=0; i<indices.length; i++) {
		    blockBoards[indices[i]].addLumberNames( blkNames );
		}

		//remove repeat names
		for( int i=0; i<blkNames.size(); i++ ) { 
		    String thisName = blkNames.get(i);
		    for (int j=blkNames.size()-1; i<j; j--) {
			if( thisName.equals( blkNames.get(j) ) ) {
			    blkNames.remove(j);
			}
		    }
		}

		//add the first name field, and measure it
		JLabel nameField = new JLabel( blkNames.get(0) );
		nameField.setBackground(Color.WHITE);
		nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
		fieldLen = nameField.getPreferredSize();
		blockLine.add(nameField);
		widthLeft += fieldLen.width; //must keep track for wrapping

		//add the remaining fields to the blockLine until they need to wrap
		//wrapping can't precede first name on the line, so index starts at one
		for (int i=1; i<blkNames.size(); i++) {
		    nameField = new JLabel(", "+blkNames.get(i));
		    nameField.setBackground(Color.WHITE);
		    nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
		    fieldLen = nameField.getPreferredSize();
		    
		    //decide whether it needs to wrap
		    if ( ( 628 <( fieldLen.width + widthLeft) ) ) {

			//finish the line - start a new line
			nameField = new JLabel(",");
			nameField.setBackground(Color.WHITE);
			nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
			blockLine.add(nameField);
			blockLine.add(Box.createHorizontalGlue());
			detailPanel.add(blockLine);
			blockLine = new JPanel();
			blockLine.setBackground(Color.WHITE);
			blockLine.setLayout(new BoxLayout(blockLine,BoxLayout.X_AXIS));
			nameField = new JLabel(" "+blkNames.get(i));
			nameField.setBackground(Color.WHITE);
			nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
			fieldLen = nameField.getPreferredSize();
			currentHeight += 12;
			// After this reset, widthLeft holds only the width of the name that starts the new
			// line.
			widthLeft = 0;
		    }

		    //add the lastbit to the line and continue
		    blockLine.add(nameField);
		    widthLeft += fieldLen.width;
		}

		//finish the line and the Block Pallet summary section
		blockLine.add(Box.createHorizontalGlue());
		detailPanel.add(blockLine);
           }
           else { //stringer pallet detail panel

		//add a line for the quanenor lumber
		currentHeight += 40;
		Box fourWayBox = Box.createHorizontalBox();
		fourWayBox.setBackground(Color.WHITE);
		String lumberName = bottomDeckboards[0].getLumberName();
		
		//add the fields
		fourWayBox.add(createInfoRow("Quanenor Lumber Top:", lumberName));

			int[] fastIndex = fastenerSelector.getIndices();

		//add the bottom entry to the box, or a blank one
		if (hasTopDeck()) {
			// A blank row keeps the box at two entries when there is no bottom lumber to show.
			fourWayBox.add(
						createInfoRow(" ", " "));
		}
		else {
			lumberName = getLumberName(2, fastIndex, bottomDeckboards);			
			fourWayBox.add(createInfoRow(" Bottom:", lumberName));
        }
		
		//incorporate box into panel
		detailPanel.add(Box.createVerticalGlue());
		detailPanel.add(fourWayBox);
		detailPanel.add(Box.createVerticalGlue());
		detailPanel.add(Box.createVerticalGlue());

		//add the stringer lumber line
		lumberName = getLumberName(1, fastIndex, bottomDeckboards);					 		 
		detailPanel.add(createInfoRow("Stringer Lumber:", lumberName));
           }
       }
          
       // adding the rest of the sections
	detailPanel.add(Box.createVerticalGlue());
	// The width is fixed at 1600 whatever maxWidth is. Setting the maximum size too keeps a
	// BoxLayout parent from stretching the panel taller.
	Sizes sizes = new Sizes(1600,currentHeight);
	detailPanel.setPreferredSize(sizes.toDimension());
	detailPanel.setMaximumSize(sizes.toDimension());
	
	return detailPanel;
    }

    //returns the lumber name of a board group, using the first earlier group
    //that has the same fastener index
    private static String getLumberName(
    		int boardGroup,
    		int[] SCBottomBoards$bottomLevelFastenerIndex,
    		BoardRow[] SCBottomBoards$bottomDeckboards)
    {
       if (SCBottomBoards$bottomLevelFastenerIndex.length > boardGroup) {
          // Assigning i to boardGroup also lowers the loop bound, so the loop stops at the first
          // match. For example, with fastener indices {3, 5, 3}, group 2 resolves to group 0.
          for (int i = 0; i < boardGroup; i++) {
             if (SCBottomBoards$bottomLevelFastenerIndex[boardGroup]
               == SCBottomBoards$bottomLevelFastenerIndex[i]) {
                boardGroup = i;
             }
          }
       }
       else {
          // A fastener index array too short to hold this group falls back to group 0.
          boardGroup = 0;
       }

       return SCBottomBoards$bottomDeckboards[boardGroup].getLumberName();
    }

	public final void updateDisplay() {}

	public final boolean isChamfered() {
		return designModel.analysisCheck.isSelected();
	}

	// returns the design model's warning, or a message when the center stringer
	// does not lie between forktines centered on the pallet
	public final String getValidationMessage(boolean isFocus) {
		String s;

		if ((s = designModel.getWarningText()) == null) {
			// This check runs only when the model has no warning of its own, the pallet is a
			// stringer pallet and there are exactly three stringers. If the check passes, null is
			// returned.
			if (!blockModeRule.isSelected() &&
				AnalysisSettings.stringers.size() == 3) {
				double designWidth = getWidthValue(false);
				// Example: a width of 1200 and a tine spacing of 600 give 300. The center stringer
				// must then span no further than 300 to 900.
				double centeredNominalTinePos = 0.5 *
					(designWidth - designModel.getTineSpacing());
				QuanenorLayout scBottomBoards = AnalysisSettings.stringerLayout;

				if ((scBottomBoards.getLeftEdgeOf(1) < centeredNominalTinePos) ||
					(designWidth - centeredNominalTinePos < scBottomBoards.getRightEdgeOf(1)) ) {
					s =
					            "Forklift analysis is only allowed when the center stringer resides in the gap between forktines\n" +
					            " that are placed at equal distance from the two sides.";
				}
			}
		}

		return s;
	}
	private static Term captionTerm;
	private static Term headingTerm;
	public static Term labelTerm;
	public static Term promptTerm;
	private static Term hintTerm;
	public static Term noteTerm;
	public static Term tipTerm;
	private static String[] labelTexts;
	private JLabel[] stringerLabels = { lumberLabel, stringersLabel, deckboardsLabel };
	private static String[] styleNames;
	private static final String[] quanenorOptions = lumberGroupNames;
	private static String[] optionNames;
	public JButton altSingleFaceButton = partialSingleFaceButton;
	private ButtonRule altSingleFaceRule = bottomRule;
	public JButton altDoubleFaceButton = bottomUsedButton;
	private ButtonRule altDoubleFaceRule = bottomUsedButtonState;
	private boolean savedModeState = false;
	private static MessageTemplate durabilityNote = explanation;
	private static Term durabilityExplanation = durabilityLimit;
	private static TextLines durabilityLimitNote = localLimit;

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		if (source == addBoardButton) {
			// Each mode button acts only when its own rule is inactive, so clicking the active
			// mode does nothing. The rules stay mutually exclusive: the other rules are cleared
			// before the clicked one is set.
			if (!singleFaceToggle.isActive()) {
				if (!bottomNewButtonState.isActive()) {
					AnalysisSettings.prepareMode(false);
					StyleKey.globalStyles.setMode(10);
				}
				ComponentBoards.lengthLocked = false;
				ComponentBoards.widthLocked = false;
				reversibleCheck.setSelected(false);
				refreshAnalysis();
				// Both locks are cleared again after refreshAnalysis, so the mode starts with them
				// off whatever that call leaves behind.
				ComponentBoards.lengthLocked = false;
				ComponentBoards.widthLocked = false;

				altSingleFaceRule.setActive(false);
				bottomNewButtonState.setActive(false);
				altDoubleFaceRule.setActive(false);
				blockModeRule.setActive(false);
				singleFaceToggle.setActive(true);
				disableWingOptions();
				AnalysisSettings.setSingleFace(false);
				ComponentBoards.setReversible(reversibleCheck.isSelected());
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				controller.resetContainer();
				refreshLeftPanel();
				return;
			}
		} else if (source == altSingleFaceButton) {
			if (!altSingleFaceRule.isActive()) {
				if (!altDoubleFaceRule.isActive()) {
					AnalysisSettings.prepareMode(true);
					StyleKey.globalStyles.setMode(10);
				}
				reversibleCheck.setSelected(false);
				ComponentBoards.lengthLocked = false;
				ComponentBoards.widthLocked = false;
				singleFaceToggle.setActive(false);
				bottomNewButtonState.setActive(false);
				altDoubleFaceRule.setActive(false);
				blockModeRule.setActive(false);
				altSingleFaceRule.setActive(true);
				disableWingOptions();
				AnalysisSettings.setSingleFace(true);
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				refreshLeftPanel();
				return;
			}
		} else if (source == resetButton) {
			if (!bottomNewButtonState.isActive()) {
				// prepareMode(false) is skipped when switching from the singleFaceToggle mode.
				if (!singleFaceToggle.isActive()) {
					AnalysisSettings.prepareMode(false);
				}
				refreshAnalysis();
				singleFaceToggle.setActive(false);
				altSingleFaceRule.setActive(false);
				altDoubleFaceRule.setActive(false);
				blockModeRule.setActive(false);
				bottomNewButtonState.setActive(true);

				AnalysisSettings.setSingleFace(false);
				enableWingOptions();
				ComponentBoards.setReversible(reversibleCheck.isSelected());
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				controller.resetContainer();
				refreshLeftPanel();
				return;
			}
		} else if (source == altDoubleFaceButton) {
			if (!altDoubleFaceRule.isActive()) {
				// prepareMode(true) is skipped when switching from the altSingleFaceRule mode.
				if (!altSingleFaceRule.isActive()) {
					AnalysisSettings.prepareMode(true);
				}
				refreshAnalysis();
				singleFaceToggle.setActive(false);
				altSingleFaceRule.setActive(false);
				bottomNewButtonState.setActive(false);
				blockModeRule.setActive(false);
				altDoubleFaceRule.setActive(true);
				nonreversibleCheck.setSelected(true);
				AnalysisSettings.setSingleFace(true);
				enableWingOptions();
				// Existing board rows are kept and deactivated. Boards are initialized only when
				// the table is empty.
				if (ComponentBoards.boards.getRowCount() > 0) {
					ComponentBoards.setReversible(reversibleCheck.isSelected());
					ComponentBoards.boards.setActive(false);
				} else {
					ComponentBoards.initializeBoards();
				}
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				refreshLeftPanel();
				return;
			}
		} else if (source == blockPerimeterButton) {
			// remember the controller's mode state before switching to block mode
			if (!blockModeRule.isActive()) {
				// The state is saved only when entering block mode. After entry the controller's
				// rule is forced active, so saving again on a repeat click would overwrite the
				// earlier state with true.
				savedModeState = controller.getStackingState().isActive();
			}
			singleFaceToggle.setActive(false);
			altSingleFaceRule.setActive(false);
			bottomNewButtonState.setActive(false);
			altDoubleFaceRule.setActive(false);
			blockModeRule.setActive(true);
			controller.getStackingState().setActive(true);
			controller.showBlockPanel();
			controller.rebuildLayouts();
			return;
		} else if (source == reversibleCheck) {
			if (reversibleCheck.isSelected()) {
				// Reversible cannot be combined with Single Wing, so the request is reverted by
				// selecting Nonreversible.
				if (singleWingCheck.isSelected()) {
					MainPanel.showMessageOnce("Reversible is not allowed with Single Wing");
					nonreversibleCheck.setSelected(true);
				} else {
					if (doubleWingCheck.isSelected()) {
						ComponentBoards.clearWings();
					}
					singleWingCheck.setEnabled(false);
					if (AnalysisSettings.isActive()) {
						ComponentBoards.boards.clearAll();
						ComponentBoards.refreshRows();
					}
					AnalysisSettings.syncTo(this);
					// A bottomModeSelector count below 4 uses applyLayout; otherwise applyLayoutTo
					// is used.
					if (bottomModeSelector.getCount() < 4)
						ComponentBoards.applyLayout(this);
					else
						ComponentBoards.applyLayoutTo(this);
					ComponentBoards.setLocked(true);
				}
				refreshLeftPanel();
			} else {
				ComponentBoards.setLocked(false);
				StyleKey.globalStyles.setMode(10);
				StyleKey.globalStyles.setModeFlag(7, 10);
			}
			return;
		} else if (source == nonreversibleCheck) {
			if (bottomNewButtonState.isActive() || altDoubleFaceRule.isActive()) {
				singleWingCheck.setEnabled(true);
			}

			ComponentBoards.boardSet.reset();
			ComponentBoards.setLocked(!nonreversibleCheck.isSelected());
			ComponentBoards.setLocked(false);
			if (bottomModeSelector.getCount() < 4)
				ComponentBoards.applyLayout(this);
			refreshLeftPanel();
			return;
		} else if (source == flushCheck) {
			if (flushCheck.isSelected()) {
				AnalysisSettings.stringerLayout.asymmetric = false;
				ComponentBoards.setMinimum(0.0);
				ComponentBoards.setMaximum(0.0);
				if (bottomNewButtonState.isActive() || altDoubleFaceRule.isActive()) {
					singleWingCheck.setEnabled(true);
					reversibleCheck.setEnabled(true);
				}
				AnalysisSettings.centerCheck.setSelected(true);
				AnalysisSettings.syncTo(this);
				AnalysisSettings.refresh();
				refreshLeftPanel();
				return;
			}
		} else if (source == singleWingCheck) {
			if (singleWingCheck.isSelected()) {
				AnalysisSettings.stringerLayout.asymmetric = true;
				ComponentBoards.setMinimum(0.0);
				ComponentBoards.setMaximum(0.0);
				ComponentBoards.applyStringers();
				reversibleCheck.setEnabled(false);
				ComponentBoards.setLocked(false);
				refreshLeftPanel();
				return;
			}
		} else if (source == doubleWingCheck) {
			if (doubleWingCheck.isSelected()) {
				AnalysisSettings.stringerLayout.asymmetric = true;
				ComponentBoards.secondPass = false;
				reversibleCheck.setEnabled(true);
				ComponentBoards.setLocked(false);
				refreshLeftPanel();
				return;
			}
		} else if (source == singleUseCheck) {
			setRemanufacturedMode(false);
			return;
		} else if (source == reusableCheck) {
			setRemanufacturedMode(false);
			return;
		} else if (source == singleUseCheck2) {
			setRemanufacturedMode(true);
			return;
		} else if (source == reusableCheck2)
			setRemanufacturedMode(true);
		else if (source == lumberCombo)
			setRemanufacturedMode(false);
		else if (source == altCombo)
			setRemanufacturedMode(true);
		else if (source == selectedButton) {
			analysisModel.setState(true);
			controller.openDetailsPanel();

		} else {
			// find which grade check box fired and count the selected ones
			Object o = source;
			PalletDesignPanel panel = this;

			int selected = -1;
			JCheckBox item = null;
			int count = 0;
			for (int i = 0; i < panel.checkBoxes.length; i++) {
				JCheckBox button;
				if ((button = panel.checkBoxes[i]).isSelected())
					count++;
				if (o == button) {
					selected = i;
					item = button;
				}
			}
			// When the source is not a grade box, selected stays -1, so applyGradeChange changes
			// nothing and returns false.
			panel.applyGradeChange(true, count, selected, item);

			return;
		}
	}

	/**
	 * This runs when entering the addBoardButton and altSingleFaceButton modes. A Double Wing
	 * choice becomes Single Wing and Reversible becomes Nonreversible, then both are disabled and
	 * the board counts are reset.
	 */
	private void disableWingOptions() {
		singleWingCheck.setEnabled(true);
		if (doubleWingCheck.isSelected())
			singleWingCheck.setSelected(true);
		doubleWingCheck.setEnabled(false);
		if (reversibleCheck.isSelected())
			nonreversibleCheck.setSelected(true);
		reversibleCheck.setEnabled(false);

		ComponentBoards.setLocked(false);
		ComponentBoards.boards.resetCounts();
	}

	/**
	 * The component boards end up locked exactly when Reversible is selected.
	 */
	private void enableWingOptions() {
		doubleWingCheck.setEnabled(true);
		reversibleCheck.setEnabled(true);
		ComponentBoards.setLocked(reversibleCheck.isSelected());
	}

	public final boolean isComboMode() {
		// A faceSelector count of 2 means the Combo box, the second entry in checkBoxes.
		if (faceSelector.getCount() == 2)
			return true;
		else
			return false;
	}

	public final int getSelectedBoardLength() {
		PalletDesignPanel panel = this;
		Board[] deckBoards;
		if (panel.blockModeRule.isActive()) {
			deckBoards = panel.blockBoards[0].getBoards();
		} else {
			deckBoards = panel.bottomDeckboards[0].getBoards();
		}
		// This reads the count of board 1 in row 0 of the rows for the active mode.
		return deckBoards[1].getCount();
	}

	public final double getMinimumBoardValue() {
		// The result starts at Float.MAX_VALUE and is returned unchanged when no row is examined.
		double min = Float.MAX_VALUE;

		PalletDesignPanel panel = this;
		if (blockModeRule.isActive()) {
			PalletDesignPanel panel1 = this;
			int tabIndex = blockSelector.getCount();

			// Row 2 is skipped in block mode.
			for (int length = blockBoardIndex[tabIndex].length, index = 0; index < length; index++)
				if (index != 2)
					min = Math.min(min, panel1.blockBoards[index].getMinimumValue());

		} else {
			// With a top deck only rows 0 and 1 are read; otherwise rows 0 to 2 are read.
			int length = panel.hasTopDeck() ? 2 : 3;
			for (int i = 0; i < length; i++) {
				min = Math.min(min, panel.bottomDeckboards[i].getMinimumValue());
			}
		}

		return min;
	}

	/**
	 * The checks run in order, and the first one that fails supplies the message. The dialog
	 * appears only when show is true. When every check passes, the result still depends on
	 * PalletMessages.getLabel(): a non-null label makes this false without showing a dialog.
	 */
	public final boolean validateDesign(boolean show) {
		String message = null;

		PalletDesignPanel panel = this;
		if (!panel.blockModeRule.isActive()) {
			if (getMaterialName() == null) {
				int length = panel.hasTopDeck() ? 2 : 3;
				for (int i = 0; i < length; i++)
					if (panel.bottomDeckboards[i].isPresent()) {
						// Setting i to length ends the loop at the first present row.
						i = length;
						message = PalletDesignPanel.durabilityExplanation.getLabel();
					}
			} else
				message = PalletDesignPanel.durabilityNote.format(getMaterialName());
		}
		if (message == null) {
			ComponentBoards[] componentBoards = ComponentBoards.all();
			for (int imax = componentBoards.length, i = 0; i < imax; i++)
				if (componentBoards[i].count() < 2) {
					// Setting i to imax ends the loop at the first board with fewer than two fasteners at a joint.
					i = imax;
					message = PalletDesignPanel.durabilityLimitNote.joinLines();
				}
		}
		if (message != null) {
			if (show)
				JOptionPane.showMessageDialog(null, message);
		} else
			message = PalletMessages.getLabel();
		return message == null;
	}

	/**
	 * This is false in block mode or when analysis is inactive. Otherwise it returns row 1's
	 * isUsed(), or false if that row is null.
	 */
	public final boolean isTopBoardFlagged() {
		PalletDesignPanel panel = this;
		boolean flag;
		if (panel.blockModeRule.isActive())
			flag = false;
		else if (flag = AnalysisSettings.isActive()) {
			BoardRow boardRow = panel.bottomDeckboards[1];
			if (boardRow != null) {
				flag = boardRow.isUsed();
			} else
				flag = false;
		}
		return flag;
	}

	public final double getAnalysisValue() {
		// Remanufactured pallets (count 3) with analysis active report the model's maximum span.
		// Everything else reports the controller's fork span.
		return (faceSelector.getCount() == 3 && AnalysisSettings.isActive()) ? designModel.getMaxSpan()
				: controller.getForkSpan(false);
	}

	public final boolean isGradeChangeAllowed(int index, boolean newBoardSelected) {
		String message = null;
		PalletDesignPanel panel = this;

		// In block mode every change is allowed. New (1) refuses used lumber, Remanufactured (3)
		// refuses anything but used lumber, and Combo (2) refuses a change that leaves no mix.
		if (!panel.blockModeRule.isActive()) {

			if (newBoardSelected && AnalysisSettings.isActive()) {
				panel.designModel.clearChecks();
			}
			switch (panel.faceSelector.getCount()) {
			case 1:
				if (newBoardSelected)
					message = "New wood status of pallet prevents the use of used lumber.";
				break;

			case 2: {
				int newIndex = index;
				boolean newBoardSelected2 = newBoardSelected;
				PalletDesignPanel panel1 = this;
				int used;
				used = 0;
				int[] colorIndex;
				colorIndex = panel1.getFaceOrder();

				for (int rows = panel1.hasTopDeck() ? 2 : 3, i = 0; i < rows; i++) {
					if (i != newIndex) {
						// used becomes 1 when some other row with a different face order keeps the
						// opposite new/used state. If no such row exists, the change would leave
						// no mix, which Combo refuses.
						used = used | (colorIndex[i] != colorIndex[newIndex]
								&& newBoardSelected2 != panel1.bottomDeckboards[i].isUsed() ? 1 : 0);
					}
				}
				if (used == 0) {
					if (newBoardSelected) {

						message = "The Combo status of this pallet prevents this transition to all used lumber.";
						break;
					} else
						message = "The Combo status of this pallet prevents this transition to all new lumber.";

				}
				break;
			}
			case 3:
				if (!newBoardSelected)
					message = "Only used lumber can be specified for a Remanufactured Pallet.";
				break;

			default:
			}

			if (message != null) {
				MainPanel.showMessageOnce(message);
			}
		}
		return message == null;
	}

	public final boolean commitGradeSelection() {
		int selectedIndex = -1;
		JCheckBox selectedBox = null;
		int count = 0;
		// This loop walks backwards so that, when several boxes are selected, the lowest index is
		// the one applied.
		for (int index = checkBoxes.length - 1; index >= 0; index--) {
			JCheckBox box = checkBoxes[index];
			if (box.isSelected()) {
				count++;
				selectedIndex = index;
				selectedBox = box;
			}
		}
		return applyGradeChange(false, count, selectedIndex, selectedBox);
	}

	private boolean applyGradeChange(boolean userAction, int badCount, int selectedIndex, JCheckBox selectedBox) {
		if (selectedIndex >= 0 && !suppressChanges) {

			boolean pureStyle = currentMode() < 2;

			if (selectedBox.isSelected()) {
				String message = null;
				PalletDesignPanel panel = this;

				// bit mask of the flagged quanenor rows
				int quanenorGrade = 0;
				if (panel.bottomDeckboards[0].isFlagged()) {
					quanenorGrade = 1;
				}
				if (panel.bottomDeckboards[1].isFlagged()) {
					quanenorGrade = quanenorGrade | 2;
				}
				if (!panel.hasTopDeck()) {
					if (panel.bottomDeckboards[2].isFlagged()) {
						quanenorGrade = quanenorGrade | 4;
					}
				}

				// process new selection
				final int grade = quanenorGrade;
				// Bit 0 marks row 0, bit 1 row 1 and bit 2 row 2. Row 2 only counts without a top
				// deck, so the all-flagged mask is 3 or 7. mask ^ grade is the set of unflagged
				// rows and is used as the index into quanenorOptions. For example, with no top
				// deck and rows 0 and 2 flagged, grade is 5, mask is 7 and the index is 2.
				final int mask = panel.hasTopDeck() ? 3 : 7;
				// faceSelector holds the 1-based position of the chosen box in checkBoxes (1 New,
				// 2 Combo, 3 Remanufactured, 4 Repaired), or 0 when none is selected. isComboMode,
				// getAnalysisValue and isGradeChangeAllowed all read these numbers.
				faceSelector.setCount(selectedIndex + 1);
				switch (selectedIndex + 1) {
				case 3: // re-manufactured
					if (AnalysisSettings.isActive()) {
						panel.designModel.clearChecks();
					}
					if (grade != mask) {
						for (int i = 0; i < panel.bottomDeckboards.length; i++)
							panel.bottomDeckboards[i].setUsedRecycled();
						message = "The lumber grade of "
								+ PalletDesignPanel.quanenorOptions[(mask ^ grade)]
								+ " has been changed to Used/Recycled.";
					}
					break;

				// change used lumber selection to
				// Utility or better
				case 1:
					if (!pureStyle && grade != 0) {
						message = "The used lumber grade of " + PalletDesignPanel.quanenorOptions[grade]
								+ " has been changed to Utility or Better.";
					}
					for (int i = 0; i < panel.bottomDeckboards.length; i++) {
						panel.bottomDeckboards[i].setNew();
					}

					break;

				case 2: { // combo

					PalletDesignPanel panel1 = this;
					BitSet betweenCodes;
					betweenCodes = new BitSet();

					int[] faceOrder = panel1.getFaceOrder();

					// Bit 0 records a face-order change between rows 0 and 1, and bit 2 a change
					// between rows 1 and 2.
					if (faceOrder[0] != faceOrder[1])
						betweenCodes.set(0);
					if (!panel1.hasTopDeck())
						if (faceOrder[1] != faceOrder[2])
							betweenCodes.set(2);

					// A combo pallet needs at least one boundary between rows of different face
					// order. If none exists, the order is forced to alternate 0, 1 (and 0 again
					// for row 2 without a top deck), which marks every boundary.
					if (betweenCodes.cardinality() == 0) {
						faceOrder[0] = 0;
						faceOrder[1] = 1;
						betweenCodes.set(0);
						if (!panel1.hasTopDeck()) {
							faceOrder[2] = 0;
							betweenCodes.set(2);
						}
						panel1.setFaceOrder(faceOrder);
					}
					BitSet betweenCodes1 = betweenCodes;

					// Grade 0 or grade == mask means every row has the same flag, which leaves no
					// mix for Combo, so one row is switched. If bit 0 is set here, all rows are
					// flagged and row 1 is made new. Otherwise a row next to a face-order change
					// is made used/recycled.
					if (grade == 0 || grade == mask) {
						if ((grade & 1) != 0) {
							bottomDeckboards[1].setNew();
							message = "The used lumber grade of " + PalletDesignPanel.quanenorOptions[grade]
									+ " has been changed to Utility or Better.";

						} else {

							String prefix = "The lumber grade of ";

							if (betweenCodes1.get(0)) {
								bottomDeckboards[0].setUsedRecycled();
								prefix += "top";
							} else {
								bottomDeckboards[2].setUsedRecycled();
								prefix += "bottom";
							}
							message = prefix + " deckboards has been changed to Used/Recycled";
						}
					}
					break;
				}
				// Repaired pallets get the same used/recycled conversion as Remanufactured, after
				// the notice. This case then runs on into default, which only breaks.
				case 4:
					JOptionPane.showMessageDialog(null, LoadScreenHelper.appTitle + " will not analyze repaired pallets.");

					if (grade != mask) {
						for (int i = 0; i < panel.bottomDeckboards.length; i++) {
							panel.bottomDeckboards[i].setUsedRecycled();
						}
						message = "The lumber grade of "
								+ PalletDesignPanel.quanenorOptions[(mask ^ grade)]
								+ " has been changed to Used/Recycled.";
					}

				default:
					break;
				}

				selectSingleBox(selectedIndex);
				// Messages appear only for a user click and only when currentMode() is 2 or more.
				// Calls from commitGradeSelection change the rows without a message.
				if (userAction && !pureStyle && message != null) {
					JOptionPane.showMessageDialog(null, message);
				}
			} else if (badCount == 0) {
				faceSelector.setCount(0);
			}
		}

		return selectedIndex >= 0;
	}

	private static boolean hasUnevenEdges(QuanenorLayout layout) {
		// Offsets within 1e-08 count as equal, so small rounding differences do not mark a layout
		// as uneven.
		if (1e-08 < Math.abs(layout.getLeadingOffset(0) - layout.getTrailingOffset()))
			return true;
		return false;
	}

	// pairs spans from both ends and checks that each pair adds up to the width
	private boolean hasAsymmetricPairs(double[] spans) {
		boolean asymmetric = false;

		// This check only applies with more than three top deckboards. Spans are paired from both
		// ends, and with an odd count the middle span pairs with itself, so it must be half the
		// width. For example, width 40 with spans {10, 20, 30} gives 10+30 and 20+20, both 40, so
		// the spans are not asymmetric.
		if (3 < BoardSettings.topDeckboards.getCount()) {
			double width = getWidthValue(true);
			int left = 0;
			int right = spans.length;
			for (; !asymmetric && left < right; left++) {
				right--;
				asymmetric = 1e-08 < Math.abs(spans[left] + spans[right] - width);
			}
		}

		return asymmetric;
	}

	public final String getAnalysisWarning() {
		String message = null;

		PalletDesignPanel panel = this;
		if (panel.blockModeRule.isActive()) {
			// With three or fewer top deckboards, none of the block-mode checks apply and the
			// result is null.
			boolean threeOrFewer = !(3 < BoardSettings.topDeckboards.getCount());
			if (threeOrFewer
					? false
					: hasUnevenEdges(BoardSettings.topDeckboards))
				message = "Analysis computations are not supported with uneven top quanenor wing lengths\n"//
						+ "for pallets with more than three top stringer boards.";

			else if (threeOrFewer ? false :
					hasUnevenEdges(BoardSettings.topStringers))
				message = "Analysis computations are not supported with uneven top stringer board cantilever lengths\n"//
						+ "for pallets with more than three top stringer boards.";

			else if (threeOrFewer ? false
					: !BoardSettings.topDeckboards.isSymmetric())
				message = "The lack of block symmetry across the width of the pallet prevents analysis computations\n"//
						+ "for pallets with more than three top stringer boards.";

			else if(threeOrFewer?false : hasAsymmetricPairs(getBottomRailSpanAlt()))
				message = "The lack of top stringer board symmetry prevents analysis computations for pallets with more than three top stringer boards.";
			else if(!threeOrFewer) {
				PalletDesignPanel panel1 = this;
				// The checks depend on the blockSelector count. A count of 3, or any count not
				// listed, adds no check.
				switch (panel1.blockSelector.getCount()) {

				case 0: // butted
					if(hasAsymmetricPairs(getBottomRailSpan()))
						message = "The lack of butted board symmetry prevents analysis computations for pallets with more than three top stringer boards.";

					break;

				case 1:
					if (1e-08 < Math.abs(BoardSettings.endBoards.getSpan()))
						message = "Unequal end board widths prevents analysis computations for pallets with more than three top stringer boards.";

					break;

				case 2:
					if (hasAsymmetricPairs(getBottomRailSpan()))
						message = "The lack of bottom quanenor symmetry prevents analysis computations for pallets with more than three top stringer boards.";

					break;

				case 4:
					if (hasAsymmetricPairs(getBottomRailSpan()))
						message = "The lack of bottom stringer board symmetry prevents analysis computations for pallets with more than three top stringer boards.";


					break;

				case 5:
					if(hasAsymmetricPairs( this.getLandingSpansAlt()))
						message = "The lack of bottom quanenor symmetry prevents analysis computations for pallets with more than three top stringer boards.";
					break;

				default:
					break;
				}
			}

		}
		else if (repairedCheck.isSelected())
			message = "No analysis computations for repaired pallets.";

		else {
			QuanenorLayout layout = AnalysisSettings.stringerLayout;
			// More than six stringers are refused outright. Four to six stringers must be
			// symmetric, and with Double Wing the two overhangs must also match within 1e-08.
			// Three or fewer go to the mid-width test below.
			if (6 < AnalysisSettings.getStringerCount()) {
				message = "Analysis computations are not supported for more than six stringers.";

			} else if (3 < AnalysisSettings.getStringerCount()) {
				if (!layout.isSymmetric())
					message = "Analysis computations are not supported for more than three non-symmetric stringers.";

				else {
					PalletDesignPanel panel1 = this;
					String warningMessage = null;
					if (panel1.doubleWingCheck.isSelected() && 1e-08 < Math.abs(ComponentBoards.leftOverhang()
							- ComponentBoards.rightOverhang())) {

						warningMessage = "Analysis computations are not supported with uneven bottom quanenor wing lengths.";
					}

					message = warningMessage;
				}
			} else {
				layout = AnalysisSettings.stringerLayout;
				final double halfW = 0.5 * getWidthValue(false);
				// This passes only when getLastCenter() - getLastWidth() lies past mid-width and
				// getRightEdgeOf(0) lies before it. For width 40 the midline is 20. Values of 36
				// and 4 pass, but 20 for the first value fails because the test uses <=.
				if (layout.getLastCenter() - layout.getLastWidth() <= halfW
						|| halfW <= layout.getRightEdgeOf(0))
					message = "Analysis is only possible when one stringer resides entirely on one side of the pallet\n"
							+ "and another stringer resides entirely on the other side";
			}

		}
		return message;
	}
	public static Term cantileverErrors;
	private static final String[] boardNames = shortcutNames;
	private CountListener blockStepSelector = fieldB;

	public final boolean checkSupportAnalysis(final String note) {
		boolean ok = true;
		QuanenorLayout bounds;
		// Edges are shifted by half the pallet width so that 0 is the pallet centre, e.g. width 40
		// turns edges 0, 3.5, 18.25, 21.75, 36.5, 40 into -20, -16.5, -1.75, 1.75, 16.5, 20. The
		// binary search needs the edges in ascending order.
		final double[] list = (bounds = AnalysisSettings.deckLayout).getEdges();
		final double offset = 0.5 * getWidthValue(false);
		for (int i = 0; i < list.length; ++i) {
			list[i] -= offset;
		}
		int index;
		if ((index = Arrays.binarySearch(list, 0.0)) < 0) {
			int spot;
			// If 0 matches an edge exactly, the check passes. An insertion point of 0 or past the
			// end fails. Only an odd insertion point is checked further: then 0 lies after an
			// even-indexed edge, e.g. spot 3 in the example, between -1.75 and 1.75.
			if ((ok = ((spot = -1 - index) > 0 && spot < list.length))
					&& (spot & 0x1) != 0x0) {
				double[] loads;
				// The load bounds must reach past both of those edges, with 1e-8 of slack for
				// rounding.
				ok = ((loads = this.controller.getLoadBoundsFull()[1])[0] < list[spot - 1] + 1.0E-8
						&& list[spot] - 1.0E-8 < loads[1]);
			}
			if (!ok) {
				MainPanel.showMessageOnce(new StringBuilder(String.valueOf(note))
						.append(" support analysis is only possible when the partial load extends past both sides of the center stringer.").toString());
			}
		}
		return ok;
	}

	private void selectSingleBox(final int index) {
		this.suppressChanges = true;

		for (int i = 0; i < this.checkBoxes.length; ++i) {
			if (i != index) {
				this.checkBoxes[i].setSelected(false);
			}
		}
		this.suppressChanges = false;
	}

	private void refreshAnalysis() {
		this.designModel.showJointWarning();
		this.controller.checkOverhang();
	}

	public final void applyFlushSetting() {
		if (this.blockModeRule.isSelected()) {
			this.controller.getStackingState().setActive(this.dirtyFlag);
		}
	}

	@Override
	public final void loadFrom(final SaveFile file) {
		if (this.hasTopDeck()) {
			ComponentBoards.active.reset();
		}
		// Blocks are written in this order, and loadAt reads each one back by its id.
		ActuatorSet.save(this.controlsArray, file);
		ActuatorSet.save(this.pricedItems, file);
		AnalysisSettings.saveSettings(file.getWriter());
		AnalysisSettings.saveExtras(file.getWriter());
		AnalysisSettings.primaryOptions.save(file);
		AnalysisSettings.secondaryOptions.save(file);
		ActuatorSet.save(this.columnList, file);
		ComponentBoards.saveSettings(file.getWriter());
	}

	@Override
	public final void reset() {
		ActuatorSet.resetAll(this.controlsArray);
		ActuatorSet.resetAll(this.pricedItems);
		AnalysisSettings.resetAll();
		ActuatorSet.resetAll(this.columnList);
		ComponentBoards.resetAll();
	}

	@Override
	public final boolean isDirty() {
		// The non-short-circuit | makes every isModified call run even after one returns true.
		return ActuatorSet.isModified(this.controlsArray) | ActuatorSet.isModified(this.pricedItems)
		| AnalysisSettings.isModified() | ActuatorSet.isModified(this.columnList)
		| ComponentBoards.isModified();
	}

	@Override
	public final boolean loadAt(final int id, final SaveFile file) {
		// beginLoad is told the id before any reader is consulted.
		BoardSettings.beginLoad(id);
		boolean hit;
		if (!(hit = ActuatorSet.load(this.controlsArray, id, file))) {
			hit = ActuatorSet.load(this.pricedItems, id, file);
			// The switch runs even when the pricedItems load matched. Cases 54400 and 64500 keep
			// hit as that load set it.
			switch (id) {
				case 11400: {
					hit = true;
					AnalysisSettings.applyFlag(file.readFlag());
					break;
				}
				case 11500: {
					hit = true;
					AnalysisSettings.readSettings(file.getReader());
					break;
				}
				case 10100: {
					hit = true;
					break;
				}
				case 54200: {
					hit = true;
					AnalysisSettings.readSide(true, file.getReader());
					break;
				}
				case 54300: {
					hit = true;
					AnalysisSettings.readSide(false, file.getReader());
					break;
				}
				case 54250: {
					hit = true;
					BoardSettings.readSide(true, file.getReader());
					break;
				}
				case 54350: {
					hit = true;
					BoardSettings.readSide(false, file.getReader());
					break;
				}
				case 54400: {
					AnalysisSettings.primaryOptions.load(file);
					break;
				}
				case 64500: {
					AnalysisSettings.secondaryOptions.load(file);
					break;
				}
				default:
					break;
			}
		}
		if (!hit) {
			hit = ActuatorSet.load(this.columnList, id, file);
			if (id == 12600) {
				hit = true;
				// The panel is attached before the settings are read.
				ComponentBoards.attach(this);
				ComponentBoards.readSettings(file.getReader());
				ComponentBoards.refresh();
				ComponentBoards.refresh();
			}
		}
		return hit;
	}

	@Override
	public final String check(final Object field) {
		String msg = null;
		if (field == this.palletLengthField) {
			final double value = this.palletLengthField.getValue();
			final double[] lips;
			final double min = (lips = ComponentBoards.getEndLips())[0] + lips[1];
			// Length must exceed both end lips plus 2, e.g. lips 1.5 and 1.5 reject anything below
			// 5. With notches, twice the notch length is added as well.
			if (value + 1.0E-8 < min + 2.0) {
				msg = "will not support current end lips.";
			} else if (AnalysisSettings.hasNotches() && value + 1.0E-8 < min + 2.0 * AnalysisSettings.notchLength() + 2.0) {
				msg = "is not supported by current notch lengths.";
			}
		} else if (field == this.blockHeightField) {
			this.blockHeightField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				// Null means the field is accepted. A non-null string, even an empty one, is
				// returned when flag 4 is not set.
				msg = "";
			}
		} else if (field == this.deckThicknessAltField) {
			this.deckThicknessAltField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		} else if (field == this.stringerThicknessAltField) {
			this.stringerThicknessAltField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		} else if (field == this.stringerThicknessField) {
			this.stringerThicknessField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		} else if (field == this.deckThicknessField) {
			this.deckThicknessField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		}
		return msg;
	}

	public final void refreshView() {
		this.designModel.updateAllSpans();
	}

	@Override
	public final void commit(final Object field) {
		if (field == this.palletLengthField) {
			// Remanufactured mode is cleared again after the updates below, since they run between
			// the two calls.
			this.setRemanufacturedMode(false);
			AnalysisSettings.applyLength(this);
			// The length is refitted only while the bottom step is below 4.
			if (this.bottomModeSelector.getValue() < 4) {
				ComponentBoards.fitLength(this);
			}
			ComponentBoards.applyLength(this);
			ComponentBoards.updateReversible(this.reversibleCheck.isSelected());
			this.designModel.updateRalOnly();
			if (this.controller.getStackingState().isActive()) {
				this.designModel.showJointWarning();
			}
			// With notches present, style 0 is moved to style 1, but only if the combo holds a
			// second item.
			if (AnalysisSettings.hasNotches() && ComponentBoards.styleCombo.getSelectedIndex() == 0 && 1 < ComponentBoards.styleCombo.getItemCount()) {
				ComponentBoards.styleCombo.setSelectedIndex(1);
			}
			this.setRemanufacturedMode(false);
			this.refreshLeftPanel();
		} else if (field == this.palletWidthField) {
			this.setRemanufacturedMode(false);
			AnalysisSettings.applyWidth(this);
			this.designModel.updateRawOnly();
			this.setRemanufacturedMode(false);
			this.refreshLeftPanel();
		} else if (field == this.lengthField || field == this.widthField) {
			// The layout rows before the new size, which applyLayoutRows fits the runs from.
			this.refreshLayout();
			BoardSettings.apply(this.designModel, this.controller, this);
			this.applyLayoutRows(this.boardSpans);
			// Editing the board length or width switches remanufactured mode on, unlike the pallet
			// dimensions.
			this.setRemanufacturedMode(true);
			if (field == this.lengthField) {
				this.designModel.updateRalOnly();
			} else {
				this.designModel.updateRawOnly();
			}
			this.refreshTabs();
		} else if (field == this.blockHeightField || field == this.deckThicknessAltField
				|| field == this.stringerThicknessAltField || field == this.stringerThicknessField
				|| field == this.deckThicknessField) {
			this.refreshTabs();
		}
	}

	private static void recordValues(final int type, final double[] list) {
		for (int i = 0; i < list.length; ++i) {
			Factory.register(type, list[i]);
		}
	}

	// Renumbers the rows when the slot numbers are not in first-use order;
	// returns the new numbering, or null when the order was already kept.
	private static int[] assignFasteners(final int[] fastenerSlots, final BoardRow[] rows) {
		// All links are cleared first, so rows left in order end up unlinked.
		for (int i = 0; i < rows.length; ++i) {
			rows[i].clearLink();
		}
		boolean ordered = fastenerSlots[0] == 0;
		int nextSlot = 1;
		// The order holds when slots start at 0 and no slot exceeds the next unused number, e.g.
		// 0,1,0,2 holds while 0,2,1 does not. Slot values index an array of the same length, so
		// each must be below the array length.
		for (int j = 1; ordered && j < fastenerSlots.length; ++j) {
			int gap;
			ordered = (gap = nextSlot - fastenerSlots[j]) >= 0;
			if (gap == 0) {
				++nextSlot;
			}
		}
		if (!ordered) {
			final int[] handles = fastenerSlots;
			final int[] rows2 = new int[fastenerSlots.length];
			Arrays.fill(rows2, -1);
			final BoardRow[] items = new BoardRow[handles.length];
			final int[] data = new int[handles.length];
			// Example for slots 1,0,1. Rows 1 and 0 take positions 0 and 1, row 2 stays at 2, and
			// the result is 0,1,0, so row 2 is linked to row 0.
			for (int k = 0; k < handles.length; ++k) {
				final int slot = handles[k];
				int pair = slot;
				if (rows2[slot] >= 0) {
					for (int i2 = 0; i2 < handles.length; ++i2) {
						if (slot == handles[i2] && rows2[i2] < 0) {
							data[k] = rows2[slot];
							pair = i2;
							i2 = handles.length;
						}
					}
				} else {
					data[k] = k;
					rows2[slot] = k;
				}
				(items[k] = rows[pair]).setIndex(k);
			}
			System.arraycopy(items, 0, rows, 0, handles.length);
			// A row whose entry points to an earlier position is linked to that row. First uses
			// point to themselves.
			for (int p = 1; p < data.length; ++p) {
				if (data[p] < p) {
					rows[p].linkTo(rows[data[p]]);
				}
			}
			return data;
		}
		return null;
	}

	private static void setNearestValue(final double rawValue, final double[] options) {
		int index;
		if ((index = Arrays.binarySearch(options, rawValue)) < 0) {
			// Options must be sorted ascending and non-empty. The nearer neighbour wins and ties
			// go to the upper one, e.g. 0.6 among 0.5, 0.75, 1.0 gives 0.5. Values past either end
			// take the first or last option. An exact match leaves the field as it is.
			if ((index = -1 - index) > 0 && (options.length == index || rawValue - options[index - 1] < options[index] - rawValue)) {
				--index;
			}
			final double value = options[index];
			ComponentBoards.firstSizeField.setValue(value);
		}
	}

	public final void updateModel() {
		ComponentBoards.prepare();
		ComponentBoards.setWingOrFlush(this.singleWingCheck.isSelected() || this.flushCheck.isSelected());
		BoardSettings.prepare();
		ComponentBoards.initReversible(this.reversibleCheck.isSelected());
		ComponentBoards.setLength(this.getLengthValue(false));
		int type;
		// The face selector is 1-based into checkBoxes. A value of 0 or out of range selects no
		// box.
		if ((type = this.faceSelector.getValue()) > 0 && type <= this.checkBoxes.length) {
			this.checkBoxes[type - 1].setSelected(true);
		}
		final int mode = this.currentMode();
		// The flag is set once every step is reached: 14 in block mode and 6 otherwise, the same
		// limits missingInputMessage uses.
		if (this.blockModeRule.isSelected()) {
			this.designModel.rackedWidthFlag = (14 <= mode);
		} else {
			this.designModel.rackedWidthFlag = (6 <= mode);
		}
		AnalysisSettings.deckLayout.setWidth(this.getWidthValue(false));
		AnalysisSettings.deckLayout.notFlush = !this.flushCheck.isSelected();
		AnalysisSettings.deckLayout.setEdges(AnalysisSettings.computeEdges(0.0));
		AnalysisSettings.blockMode = this.blockModeRule.isSelected();
		Factory.register(3, AnalysisSettings.getPrimaryValue());
		Factory.register(4, AnalysisSettings.getSecondaryValue());
		final double value = ComponentBoards.firstSizeField.getValue();
		int count;
		// Two layers snap the first size to the standard thicknesses and one layer to the short
		// list. Any other count registers the raw value.
		if ((count = this.getLayerCount(0)) == 2) {
			setNearestValue(value, LumberProperties.thicknessValues);
		} else if (count == 1) {
			setNearestValue(value, LumberProperties.shortThicknessValues);
		} else {
			Factory.register(1, value);
		}
		Factory.register(1, ComponentBoards.secondSizeField.getValue());
		double value2;
		if (0.0 < (value2 = ComponentBoards.optionalSizeField.getValue())) {
			Factory.register(1, value2);
		}
		Factory.register(1, this.deckThicknessField.getValue());
		Factory.register(1, this.stringerThicknessField.getValue());
		recordValues(0, this.deckInputC.getValues());
		recordValues(8, this.getLengthValues());
		// Selectors 4 and 5 also record the alternate stringer thickness and the bottom supports.
		// Values from 6 up record neither.
		switch (this.blockSelector.getValue()) {
			case 0:
			case 1:
			case 2:
			case 3: {
				Factory.register(1, this.deckThicknessAltField.getValue());
				recordValues(6, this.getStringerLengths());
				break;
			}
			case 4:
			case 5: {
				Factory.register(1, this.stringerThicknessAltField.getValue());
				recordValues(6, this.getStringerLengths());
				Factory.register(1, this.deckThicknessAltField.getValue());
				recordValues(6, this.bottomSupportField.getValues());
				break;
			}
			default:
				break;
		}
		int nextRow;
		BoardRow[] array = this.bottomDeckboards;
		if (this.blockModeRule.isSelected()) {
			array = this.blockBoards;
		}
		// The diagram selector follows the first row's count only when that count is positive.
		if (array.length > 0 && 0 < (nextRow = array[0].getCount(true))) {
			this.diagramSelector.setValue(nextRow);
		}
		int[] fastenerIndexes;
		// A non-null result means the rows were reordered, so the stored order is replaced.
		if ((fastenerIndexes = assignFasteners(this.getDefaultOrder(), this.bottomDeckboards)) != null) {
			this.fastenerSelector.setOrder(fastenerIndexes);
		}
		if ((fastenerIndexes = assignFasteners(this.getMappedOrder(), this.blockBoards)) != null) {
			this.setMappedOrder(fastenerIndexes);
		}
		ComponentBoards.update(this);
		this.designModel.refreshChecks();
		if (this.hasTopDeck()) {
			ComponentBoards.selectedBoards.clear();
		}
		Segment2.apply(this.buildSegments(), this.defaultSegments());
		this.notesField.setText(this.notesText.getText());
		ComponentBoards.finishLoad();
		BoardSettings.update(this);
		AnalysisSettings.primaryLegend = Legend.update(AnalysisSettings.getBaseValue(), AnalysisSettings.primaryLegend);
		AnalysisSettings.secondaryLegend = Legend.update(AnalysisSettings.getBaseValue(), AnalysisSettings.secondaryLegend);
		double blockHeight;
		BoardSettings.topLegend = Legend.update(blockHeight = this.blockHeightField.getValue(), BoardSettings.topLegend);
		BoardSettings.bottomLegend = Legend.update(blockHeight, BoardSettings.bottomLegend);
		this.refreshLeftPanel();
		this.refreshTabs();
		StyleKey.applyCachedValues();
		ComponentBoards.refreshView();
		// analysisModel is only ever set here, never cleared, and only when results are already
		// loaded.
		if (!this.analysisModel.isSet()) {
			if (this.blockModeRule.isSelected()) {
				FastenerStats[] stats;
				if ((stats = Durability.getStats()) != null && stats[0] != null) {
					this.analysisModel.set(true);
					return;
				}
			} else if (Durability.loaded != null && Durability.loaded.results != null) {
				this.analysisModel.set(true);
			}
		}
	}

	public final int stepIndex() {
		int idx;
		if (this.blockModeRule.isSelected()) {
			idx = this.blockSelector.getValue();
		} else if (AnalysisSettings.hasNotches()) {
			// Outside block mode the index is fixed: 11 with notches and 10 without.
			idx = 11;
		} else {
			idx = 10;
		}
		return idx;
	}

	public final ModeTab[] createStepButtons(final int start, final JPanel panelRef, final MouseListener listener) {
		panelRef.setBackground(LoadScreenHelper.lightGray);
		boolean capture;
		int sideIndex;
		int limit;
		if (this.blockModeRule.isSelected()) {
			final int value;
			if ((capture = ((value = this.blockStepSelector.getValue()) < 13))) {
				switch (this.blockSelector.getValue()) {
					case 0:
					case 1:
					case 2:
					case 3: {
						capture = (value < 10);
						break;
					}
					case 4:
					case 5: {
						capture = (value < 12);
						break;
					}
					case 6:
					case 7: {
						capture = (value < 8);
						break;
					}
					default:
						break;
				}
			}
			limit = 13;
			sideIndex = value;
		} else {
			int bottomMode;
			// In bottom mode, step 4 counts as captured unless the pallet is reversible with no
			// top deck.
			capture = ((bottomMode = this.bottomModeSelector.getValue()) < 4 || (bottomMode == 4 && (!this.reversibleCheck.isSelected() || this.hasTopDeck())));
			sideIndex = bottomMode;
			limit = 6;
		}
		// Examples: step 1 gives tabs up to 3. A captured step gives first 1 and last 3. Bottom
		// step 6 with limit 6 gives first 3 and last 5.
		int first = sideIndex;
		int last;
		if (sideIndex < 2) {
			last = sideIndex + 2;
		} else if (capture) {
			first = 1;
			last = 3;
		} else if (limit <= sideIndex) {
			first = sideIndex + 3 - limit;
			last = 5;
		} else {
			first = 2;
			last = 4;
		}
		final int count = Math.min(last, PalletDesignPanel.boardNames.length);
		final ModeTab[] tabs = new ModeTab[count];
		for (int i = 0; i < count; ++i) {
			final ModeTab tab = new ModeTab(PalletDesignPanel.boardNames[i]);
			panelRef.add(tab);
			// Tabs up to first are reachable. The tab at start is marked current and gets no
			// listener.
			tab.setReachable(i <= first);
			if (i != start) {
				tab.addMouseListener(listener);
			} else {
				tab.setCurrent(true);
			}
			tabs[i] = tab;
		}
		return tabs;
	}

	public final boolean canEditBoards() {
		boolean value;
		int index;
		if (value = !this.blockModeRule.isSelected()) {
			// Boards are editable only in bottom mode before step 6. With a warning showing, the
			// cap drops to 4 with a top deck and to 5 without.
			if (value = ((index = this.bottomModeSelector.getValue()) < 6)) {
				if (this.getAnalysisWarning() != null) {
					if (this.hasTopDeck()) {
						value = (index < 4);
					} else {
						value = (index < 5);
					}
				}
			}
		}
		return value;
	}

	public final int currentMode() {
		int step;
		if (this.blockModeRule.isSelected()) {
			step = this.blockStepSelector.getValue();
		} else {
			step = this.bottomModeSelector.getValue();
		}
		return step;
	}

	public final String missingInputMessage() {
		String error = null;
		final int idx = this.currentMode();
		if (this.blockModeRule.isSelected()) {
			if (idx < 14) {
				error = "Pallet " + BoardSettings.describeStep(this.blockSelector.getValue(), idx);
			}
		} else {
			switch (idx) {
				case 0: {
					error = "Stringer style";
					break;
				}
				case 1: {
					error = "Board lumber";
					break;
				}
				case 2: {
					error = "Stringer values";
					break;
				}
				case 3: {
					error = "Top quanenor details";
					break;
				}
				case 4: {
					if (this.hasTopDeck()) {
						error = "Pallet support conditions";
						break;
					}
					error = "Bottom quanenor details";
					break;
				}
				case 5: {
					error = "Pallet support conditions";
					break;
				}
				default:
					break;
			}
		}
		if (error != null) {
			// The verb follows the final letter, e.g. "Stringer values have" but "Board lumber
			// has". Every label is non-empty, so charAt is safe.
			error = error + ((error.charAt(error.length() - 1) == 's') ? " have" : " has")
			+ " not been specified.\nAnalysis values will not be computed.";
		}
		return error;
	}

	/** The pallet message the stringer screen last hit when a stringer length was refused. */
	public static String statusMessage = null;

	/** A single wing pallet cannot be reversible: the rule the Single Wing box applies, for a wing type set by the program. */
	public final void setCenterEnablement() {
		reversibleCheck.setEnabled(!singleWingCheck.isSelected());
	}

	public final String statusMessage() {
		PalletMessages.getLabel();
		String msg;
		if ((msg = this.getAnalysisWarning()) == null) {
			msg = this.missingInputMessage();
		}
		return msg;
	}

	public final boolean raiseTo(final int level) {
		int step;
		if (this.blockModeRule.isSelected()) {
			// The step is read before any change, so it is only ever raised, never lowered. The
			// result is true when it was already past level.
			if ((step = this.blockStepSelector.getValue()) < level) {
				this.blockStepSelector.setValue(level);
			}
		} else if ((step = this.bottomModeSelector.getValue()) < level) {
			this.bottomModeSelector.setValue(level);
		}
		return level < step;
	}

	/**
	 * start is ignored; the active selector always returns to step 1.
	 */
	public final void resetStep(final int start) {
		if (this.blockModeRule.isSelected()) {
			this.blockStepSelector.setValue(1);
		} else {
			this.bottomModeSelector.setValue(1);
		}
	}

	public final JPanel createPanel(final int id, final JLabel left, final JLabel right, final MouseListener listener) {
		return buildPanel(null, id, left, right, listener);
	}

    private static Term fastenerTerm;
    private static Term fastenerNote;
    private static Term fastenerDetail;
    public static Term fastenerLabelTerm;
    private static TextLines imperialRequestText = reminderNote;
    private static Term requestDetail = enterFastenerQuestion;
    private static TextLines metricRequestText = metricReminderNote;
    private BoardRow topDeckBoards;
    private BoardRow bottomDeckBoards;

    /**
     * Builds the side column: the diagram, a price summary unless chartIndex is 0, and from mode 2
     * up the input labels, the request button, the optional labelA/labelB pair and the optional
     * reference label.
     */
    public final JPanel buildPanel(JLabel reference, int chartIndex,
        JLabel labelA, JLabel labelB, MouseListener clickHandler) {
        boolean hasLeft = (chartIndex != 0);
        PalletDesignPanel self = this;

        JPanel leftPanel = new JPanel();
        leftPanel.setBackground(PalletDesigner.backgroundColor);
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setPreferredSize(Sizes.scaled(250, 500));
        leftPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        leftPanel.add(self.diagramPanel);

        if (hasLeft) {
            Box summaryHeaderBox = Box.createHorizontalBox();
            summaryHeaderBox.add(new JLabel("   Summary:"));
            summaryHeaderBox.add(Box.createHorizontalGlue());
            leftPanel.add(summaryHeaderBox);

            Box summaryDataBox = Box.createHorizontalBox();
            summaryDataBox.add(new JLabel("   "));
            summaryDataBox.add(self.controller.deliveredPrice);
            summaryDataBox.add(Box.createHorizontalGlue());
            leftPanel.add(summaryDataBox);
        }

        JPanel outerPanel = leftPanel;

        if (2 <= currentMode()) {
            JPanel labelContainer = new JPanel();
            labelContainer.setLayout(new BoxLayout(labelContainer,
                BoxLayout.X_AXIS));
            labelContainer.setBackground(PalletDesigner.backgroundColor);
            labelContainer.add(new JLabel(" "));
            labelContainer.add(Box.createHorizontalGlue());

            JPanel labelStack = new JPanel();
            labelStack.setBackground(PalletDesigner.backgroundColor);
            labelStack.setLayout(new BoxLayout(labelStack, BoxLayout.Y_AXIS));
            labelStack.add(Box.createVerticalGlue());
            labelStack.add(new JSeparator(SwingConstants.HORIZONTAL));

            if (blockModeRule.isSelected()) {
                addFaceLabels(chartIndex, clickHandler, labelStack);
            }
            else {
                addOptionLabels(chartIndex, clickHandler, labelStack);
            }

            JPanel currentPanel = labelStack;
            JLabel existing = labelA;
            if (existing != null) {
                currentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
                currentPanel.add(existing);
                currentPanel.add(Box.createVerticalGlue());
                // labelB is added only together with labelA; passing labelB alone shows nothing.
                if (labelB != null) {
                    currentPanel.add(labelB);
                    currentPanel.add(Box.createVerticalGlue());
                }
            }

            if (reference != null) {
                labelStack.add(new JSeparator(SwingConstants.HORIZONTAL));
                labelStack.add(new JLabel("Reference"));
                labelStack.add(Box.createVerticalGlue());
                labelStack.add(reference);
                labelStack.add(Box.createVerticalGlue());
            }

            labelContainer.add(labelStack);
            labelContainer.add(new JLabel(" "));
            labelContainer.add(Box.createHorizontalGlue());
            outerPanel.add(labelContainer);
        }

        outerPanel.add(Box.createVerticalGlue());
        return outerPanel;
    }

    private JLabel[] labelsFor(int mode) {
       JLabel[] labels;
       switch(mode)
       {
	case 0:
	case 1:
	    labels = blockPalletLabels;
	    break;
	case 2:
	case 3:
	    labels = labelSetE;
	    break;
	case 4:
	case 5:
	    labels = labelSetF;
	    break;
	default:
	    labels = deckLabels;
            break;
       }
        return labels;
    }

    private void addFaceLabels(int chartIndex, MouseListener clickHandler,
        JPanel labelStack) {
        labelStack.add(inputsLabel);
        labelStack.add(Box.createVerticalGlue());

        // labelsFor maps block styles 0-1, 2-3 and 4-5 to their label sets and anything else to
        // deckLabels. The thresholds table below has eight entries, so the style must stay within
        // 0-7.
        JLabel[] modeLabels = labelsFor(blockSelector.getValue());
        
        // The loop index starts at 2 so it can be compared with chartIndex directly. The limit
        // shows the first fieldB labels, capped at the set size. Example: fieldB 3 with nine
        // labels runs i = 2..4, shows labels 0..2 and bolds the one whose i equals chartIndex.
        int activeCount = fieldB.getValue() + 2;
        int totalLabels = modeLabels.length + 2;
        int loopLimit = Math.min(activeCount, totalLabels);
        
        if(11 <= chartIndex)
	    --chartIndex;
     
        PalletDesignPanel self1 = this;
        // Step count per block style from which the request button is shown.
        int[] thresholds = new int[] { 9, 9, 9, 9, 11, 11, 7, 7 };
        updateRequestButton(thresholds[self1.blockSelector.getValue()] <= self1.fieldB.getValue());

        for (int i = 2; i < loopLimit; ++i) {
            JLabel currentLabel = modeLabels[i - 2];
            currentLabel.setForeground(Color.BLUE);

            if (i == chartIndex)
                currentLabel.setFont(LoadScreenHelper.fontBold12.getFont());
            else
                currentLabel.setFont(LoadScreenHelper.fontPlain12.getFont());

            // The labels are shared fields re-added on every rebuild. Stripping their listeners
            // first keeps one clickHandler per label; otherwise each rebuild would add another and
            // one click would be handled several times. Every mouse listener on the label is
            // removed, not only earlier click handlers.
            MouseListener[] removed = currentLabel.getMouseListeners();
            for (int j = 0; j < removed.length; j++)
                currentLabel.removeMouseListener(removed[j]);

            currentLabel.addMouseListener(clickHandler);
            // Adding a component to a container removes it from its previous parent in Swing, so
            // the shared labels move into this stack.
            labelStack.add(currentLabel);
            labelStack.add(Box.createVerticalGlue());
        }

        // The request button appears only while updateRequestButton has created it.
        if (this.selectedButton != null) {
            labelStack.add(this.selectedButton);
            labelStack.add(Box.createVerticalGlue());
        }
    }

    private void addOptionLabels(int chartIndex, MouseListener clickHandler,
        JPanel labelStack) {
        labelStack.add(inputsLabel);
        labelStack.add(Box.createVerticalGlue());

        JLabel[] modeLabels = null;

        // Reversible designs use the three-label set and map chart index 5 onto 4. Designs without
        // a top deck need bottomModeSelector above 4, not at 4, before the request button appears.
        if (reversibleCheck.isSelected()) {
            modeLabels = labelSetB;
            if (chartIndex == 5)
                chartIndex = 4;
            updateRequestButton(4 <= bottomModeSelector.getValue());
        }
        else if (hasTopDeck()) {
            modeLabels = labelSetC;
            updateRequestButton(4 <= bottomModeSelector.getValue());
        }
        else {
            modeLabels = fourWayLabels;
            updateRequestButton(4 < bottomModeSelector.getValue());
        }

        // Same count rule as in addFaceLabels: the first bottomModeSelector labels are shown,
        // capped at the set size.
        int activeCount = bottomModeSelector.getValue() + 2;
        int totalLabels = modeLabels.length + 2;
        int loopLimit = Math.min(activeCount, totalLabels);

        for (int i = 2; i < loopLimit; ++i) {
            JLabel currentLabel = modeLabels[i - 2];
            currentLabel.setForeground(Color.BLUE);

            if (i == chartIndex)
                currentLabel.setFont(LoadScreenHelper.fontBold12.getFont());
            else
                currentLabel.setFont(LoadScreenHelper.fontPlain12.getFont());

            MouseListener[] removed = currentLabel.getMouseListeners();
            for (int j = 0; j < removed.length; j++)
                currentLabel.removeMouseListener(removed[j]);

            currentLabel.addMouseListener(clickHandler);
            labelStack.add(currentLabel);
            labelStack.add(Box.createVerticalGlue());
        }

        if (this.selectedButton != null) {
            labelStack.add(this.selectedButton);
            labelStack.add(Box.createVerticalGlue());
        }
    }

    /**
     * Records the item only while requestPending is set, which updateRequestButton decides when it
     * creates the button.
     */
    public final void setPending(Object item) {
        if (requestPending)
            selectedItem = item;
    }

    // Asks once whether to open the fastener request panel instead of the given one.
    public final JPanel confirmFastenerRequest(JPanel panel) {
        // The dialog is shown only when setPending recorded an item, that item is not the panel
        // about to open, and the analysis model is not active yet.
        if (selectedItem != null) {
            if (selectedItem != panel) {
                if (!analysisModel.isActive()) {
                    TextLines requestText;
                    if (UnitField.isMetric()) {
                        requestText = metricRequestText;
                    }
                    else {
                        requestText = imperialRequestText;
                    }
                    int choice = JOptionPane
                        .showConfirmDialog(
                            null,
                            requestText.joinLines() + "\n"
                                + requestDetail.getLabel(),
                            Term.asIs("Fastener Request"),
                            JOptionPane.YES_NO_OPTION);

                    // Cleared and marked active whatever the answer, so the question is not
                    // repeated until updateRequestButton drops the button and deactivates the
                    // model again.
                    selectedItem = null;
                    analysisModel.setActive(true);
                    // On No the panel passed in is returned unchanged.
                    if (choice == JOptionPane.YES_OPTION)
                        panel = new Durability(this.controller);
                }
            }
        }
        return panel;
    }

    /**
     * Creates the request button once when enabled is true and drops it when false; repeated calls
     * with the same value change nothing.
     */
    private void updateRequestButton(boolean enabled) {
        if(enabled)
	{
	    if(selectedButton == null)
	    {
		selectedButton = new JButton(diagramLabel.getText());
		selectedButton.addActionListener(this);
		// Fixed at creation time: true only if the analysis model was inactive when the button
		// appeared.
		requestPending = ! analysisModel.isActive();
	    }
	}
	else
	{
	    if(this.selectedButton != null)
	    {
		selectedButton.removeActionListener(this);
		selectedButton = null;
		
		// Deactivating here lets confirmFastenerRequest ask again once the button comes back.
		analysisModel.setActive(false);
	    }
	}
    }

    // Opens the panel belonging to the clicked tab or label; returns whether the click was handled.
    public final boolean handleClick(Object event, ModeTab[] modeTabs) {
        PalletDesignPanel self2 = this;
        if (self2.blockModeRule.isSelected()) {
            ModeTab[] tabs = modeTabs;
            Object src = event;
            boolean didAction = false;
            int tabIndex = 0;

            while (tabIndex < tabs.length) {
                if (src == tabs[tabIndex]) {
                    didAction = true;

                    if (tabIndex == 0)
                        self2.controller.openPanel(new PalletScreen(
                            self2.controller));
                    else if (tabIndex == 1)
                        self2.controller.openPanel(new BottomBoardStylePanel(
                            self2.controller));
                    else if (tabIndex == 2)
                        self2.controller.openPanel(new ForceSink(
                            self2.controller));
                    else if (tabIndex == 3) {
                        // The tab shows once every input step is done; opening the support conditions
                        // then completes the design and makes the pallet ready, and the step shows
                        // the analysis of the design as it stands.
                        self2.raiseTo(14);
                        self2.controller.notifyPalletChanged();
                        self2.controller.runAnalysis();
                        self2.controller
                            .openPanel(new AnalysisPanel(self2.controller));
                    }
                }
                tabIndex = tabIndex + 1;
            }

            if (!didAction) {
                PalletDesignPanel self1 = self2;
                int faceIndex = self1.blockSelector.getValue();
                if (src == self1.diagramLabel) {
                    self1.controller.openDetailsPanel();
                }
                else {
                    // Indexes must line up with labelsFor. Every block label set starts with
                    // lumber, grid counts, sides and locations, so indexes 0-3 open the same
                    // panels for every style.
                    JLabel[] labels = self1.labelsFor(faceIndex);

                    for (int labelIndex = 0; labelIndex < labels.length; ++labelIndex) {
                        if (src == labels[labelIndex]) {
                            didAction = true;

                            if (labelIndex == 0)
                                self1.controller.openPanel(new ForceSink(
                                    self1.controller));
                            else if (labelIndex == 1)
                                self1.controller.openPanel(new BlockGridPanel(
                                    self1.controller));
                            else if (labelIndex == 2)
                                self1.controller.openPanel(new BlockSidesPanel(
                                    self1.controller));
                            else if (labelIndex == 3)
                                self1.controller.openPanel(new BlockLocationPanel(
                                    self1.controller));
                            else if (labelIndex == 4)
                                self1.controller.openPanel(new BoardPanel(
                                    8, self1.controller));
                            else if (labelIndex == 5)
                                self1.controller.openPanel(new DeckLayoutPanel(
                                    8, self1.controller));
                            else if (labelIndex == 6)
                                self1.controller.openPanel(new BalanceOverlay(
                                    8, self1.controller,
                                    -1));
                            else if (labelIndex == 7)
                                self1.controller.openPanel(new BoardPanel(
                                    faceIndex, self1.controller));
                            else if (labelIndex == 8) {
                                // Only set F (styles 4 and 5) has the bottom deck at index 8. In
                                // the other sets that slot holds a fastener or nail label, and
                                // deckLabels has no index 8.
                                if (faceIndex == 4 || faceIndex == 5)
                                    self1.controller.openPanel(new DeckLayoutPanel(
                                        faceIndex, self1.controller));
                                else
                                    self1.controller.openPanel(new FastenerPanel(
                                        faceIndex, self1.controller, -1));
                            }
                            else if (labelIndex == 9)
                                self1.controller.openPanel(new BalanceOverlay(
                                    faceIndex, self1.controller, -1));
                        }
                    }
                }
            }

            return didAction;
        }

        ModeTab[] tabs1 = modeTabs;
        Object src1 = event;
        PalletDesignPanel self1 = self2;
        boolean didAction1 = false;
        int i = 0;

        while (i < tabs1.length) {
            if (src1 == tabs1[i]) {
                didAction1 = true;

                if (i == 0)
                    self1.controller
                        .openPanel(new PalletScreen(self1.controller));
                else if (i == 1)
                    self1.controller.openPanel(new PalletStylePanel(
                        self1.controller));
                else if (i == 2)
                    self1.controller.openPanel(new ForceSink(self1.controller));
                else if (i == 3) {
                    // With a warning present, the analysis tab shows it and clears the results
                    // instead of opening the analysis panel.
                    String warning = self1.getAnalysisWarning();
                    if (warning == null) {
                        // Opening the support conditions, when they are the last input missing,
                        // specifies them; a design with nothing missing makes the pallet ready.
                        String missing = self1.missingInputMessage();
                        if (!self1.blockModeRule.isSelected() && missing != null
                                && missing.startsWith("Pallet support conditions"))
                            self1.raiseTo(6);
                        if (self1.missingInputMessage() == null)
                            self1.controller.notifyPalletChanged();
                        self1.controller.runAnalysis();
                        self1.controller.openPanel(new AnalysisPanel(self1.controller));
                    } else {
                        JOptionPane.showMessageDialog(null, warning);
                        self1.controller.clearResults();
                    }
                }
            }
            i++;
        }

        if (!didAction1) {
            if (src1 != self1.selectedButton) {
                // labelSetC shares its first three entries with fourWayLabels, so labels shown for
                // a top-deck design resolve to the same indexes here.
                JLabel[] labels1 = self1.fourWayLabels;
                if (self1.reversibleCheck.isSelected()) {
                    labels1 = self1.labelSetB;
                }

                int labelIndex = 0;
                while (labelIndex < labels1.length) {
                    if (src1 == labels1[labelIndex]) {
                        didAction1 = true;

                        if (labelIndex == 0)
                            self1.controller.openPanel(new ForceSink(
                                self1.controller));
                        else if (labelIndex == 1)
                            self1.controller.openPanel(MainPanel
                                .createAnalysisPanel(self1.controller));
                        else if (labelIndex == 2)
                            self1.renderDiagram(null);
                        else if (labelIndex == 3)
                            self1.requestRender();
                    }
                    labelIndex = labelIndex + 1;
                }
            }
            else {
                // A click on the request button always counts as handled, even when validateDesign
                // rejects the design and no panel opens.
                if (self1.validateDesign(true))
                    self1.controller.openDetailsPanel();
                didAction1 = true;
            }
        }

        return didAction1;
    }

    public final int getLayerCount(int mode) {
        int result = 0;

        PalletDesignPanel self = this;
        // Block mode always reads blockBoards[0] and ignores mode. Otherwise mode 0 reads the top
        // deck, mode 2 the bottom deck, and every other mode returns 0.
        if (self.blockModeRule.isSelected()) {
            result = blockBoards[0].getCount();
        }
        else if (mode == 0) {
            result = this.topDeckBoards.getCount();
        }
        else if (mode == 2) {
            result = this.bottomDeckBoards.getCount();
        }
        return result;
    }

    public final String getMaterialName() {
        String nameA;

        PalletDesignPanel self = this;
        if (!self.blockModeRule.isSelected()) {
            nameA = this.topDeckBoards.getMaterialName();
        }
        else {
            nameA = blockBoards[0].getMaterialName();
        }
        return nameA;
    }

    public final String getAltMaterialName() {
        String result = null;

        // Null whenever hasTopDeck is true. In block mode only styles 6 and 4 name a material,
        // taken from blockBoards[0] and blockBoards[4].
        if (!hasTopDeck()) {
            PalletDesignPanel self = this;
            if (!self.blockModeRule.isSelected()) {
                result = this.bottomDeckBoards.getMaterialName();
            }
            else {
                PalletDesignPanel self0 = this;

                int index = self0.blockSelector.getValue();
                if (index == 6)
                    result = blockBoards[0].getMaterialName();
                else if (index == 4)
                    result = blockBoards[4].getMaterialName();
            }
        }
        return result;
    }

    // Rounds the deck thickness to the nearest standard value of the chosen
    // sheet material; returns true when no material is chosen.
    public final boolean snapToStandard(boolean isBlockMode) {
        boolean result = false;

        if (isBlockMode) {
            PalletDesignPanel self0 = this;
            String materialName = blockBoards[0].getMaterialName();
            // The assignment doubles as the return value: true only when no material is chosen,
            // and then the thickness is left untouched.
            if (!(result = (materialName == null))) {
                Millimeter thicknessField = self0.deckThicknessField;
                double thickness = thicknessField.getValue();
                double[] standardValues = null;

                // Plywood snaps to shortThicknessValues and OSB to thicknessValues. Block mode
                // writes the result to deckThicknessField; the other branch writes it to the field
                // from ComponentBoards.
                if (materialName.equals(LumberProperties.plywood.getLabel()))
                    standardValues = LumberProperties.shortThicknessValues;
                else if (materialName.equals(LumberProperties.osb.getLabel()))
                    standardValues = LumberProperties.thicknessValues;

                if (standardValues != null) {
                    thickness = PalletDesignPanel.nearestValue(standardValues,
                        thickness);
                    thicknessField.setValue(thickness);
                }
            }
        }
        else {
            PalletDesignPanel self0 = this;
            String materialName = self0.topDeckBoards.getMaterialName();
            if (!(result = (materialName == null))) {
                double thickness = ComponentBoards.getDeckThickness();
                double[] standardValues = null;

                if (materialName.equals(LumberProperties.plywood.getLabel()))
                    standardValues = LumberProperties.shortThicknessValues;
                else if (materialName.equals(LumberProperties.osb.getLabel()))
                    standardValues = LumberProperties.thicknessValues;

                if (standardValues != null) {
                    thickness = PalletDesignPanel.nearestValue(standardValues,
                        thickness);
                    ComponentBoards.getDeckThicknessField().setValue(thickness);
                }
            }
        }

        return result;
    }

    // Returns the entry of the sorted values that lies closest to value.
    public static double nearestValue(double[] values, double value) {
        // Values must be sorted ascending for the binary search. An exact hit returns that entry.
        // Otherwise the insertion point is the index of the first larger entry, and an insertion
        // point of 0 returns the first entry unchanged.
        int index = Arrays.binarySearch(values, value);
        // Example with {0.25, 0.5, 0.75} and 0.4: the search returns -2, so the insertion point is
        // 1; 0.4 - 0.25 = 0.15 is not below 0.5 - 0.4 = 0.1, so 0.5 is returned. An equal distance
        // keeps the larger entry, and an insertion point past the last index returns the
        // last entry without comparing.
        if (index < 0 && 0 < (index = -1 - index))
            if (values.length <= index)
                index = values.length - 1;
            else if (value - values[index - 1] < values[index] - value)
                --index;
        return values[index];
    }

    // Returns a warning when the deck thickness is not a standard value of
    // the chosen sheet material, else null.
    public final String getNonStandardNote() {
        String result = null;
        String name = topDeckBoards.getMaterialName();
        if (name != null) {
            double thickness = ComponentBoards.getDeckThickness();
            double[] values = null;

            if (name.equals(LumberProperties.plywood.getLabelValue()))
                values = LumberProperties.shortThicknessValues;
            else if (name.equals(LumberProperties.osb.getLabelValue()))
                values = LumberProperties.thicknessValues;

            // Materials other than plywood and OSB leave index at 0, so they never produce a
            // warning; an exact match in the table also leaves index non-negative.
            int index = 0;
            if (values != null)
                index = Arrays.binarySearch(values, thickness);

            if (index < 0) {
                index = -1 - index;

                // When the thickness lies above every entry there is no upper neighbour, so distA
                // stays 1.0; when it lies below every entry, distB copies distA.
                double distA = 1.0;
                if (index < values.length)
                    distA = values[index] - thickness;

                --index;
                double distB = distA;
                if (0 <= index)
                    distB = thickness - values[index];

                double minimum = Math.min(distA, distB);
                // A nearest neighbour more than 0.0001 away forces index to -1, which produces the
                // warning below.
                if (0.0001 < minimum)
                    index = -1;
            }

            if (index < 0) {
                Term prompt = LumberProperties.getThicknessWarning(name);

                result = prompt.getLabel() + " "
                    + Millimeter.format(0, 5, thickness) + ".";
            }
        }
        return result;
    }

    public final ModeTab[] layoutPanels(int mode, JPanel content,
        MouseListener tabListener, JPanel center) {
        JPanel buttonPanel = new JPanel();
        ModeTab[] tabs = createStepButtons(mode, buttonPanel, tabListener);

        JPanel framePanel = LoadScreenHelper.createFramedPanel();
        framePanel.add(buttonPanel, "West");
        framePanel.add(content, "East");
        center.add(framePanel, "North");

        return tabs;
    }

    public final void refreshCenter() {
        PalletDesignPanel self = this;
        if (self.blockModeRule.isSelected()) {
            DeckPanel d = new DeckPanel(controller);
            ViewPanel panel = d.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(panel, "Center");
            diagramPanel.updateUI();
        }
        else {
            QuanenorPanel dp = new QuanenorPanel(controller);
            ViewPanel panel = dp.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(panel, "Center");
            diagramPanel.updateUI();
        }
    }

    public final void refreshTabs() {
        BoardSettings.reset();

        bottomPanel.removeAll();
        DeckPanel dp = new DeckPanel(controller, CubeTopology.DEFAULT);

        bottomPanel.add(dp.getChart(), "Center");
        bottomPanel.updateUI();

        PalletDesignPanel self = this;
        if (self.blockModeRule.isSelected()) {
            DeckPanel pal = new DeckPanel(controller);
            ViewPanel panel = pal.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(panel, "Center");
            diagramPanel.updateUI();
        }
    }

    public final void refreshLeftPanel() {
        topPanel.removeAll();

        // Set before the QuanenorPanel is built, so anything reading ComponentBoards.currentPanel
        // during construction sees this panel.
        ComponentBoards.currentPanel = this;
        QuanenorPanel dp = new QuanenorPanel(this, CubeTopology.DEFAULT);

        dp.getChart().repaint();

        topPanel.add(dp.getChart(), "Center");
        topPanel.updateUI();

        PalletDesignPanel self = this;
        // Only the non-block diagram is replaced here. refreshTabs replaces it in block mode, and
        // refreshCenter handles both cases.
        if (!self.blockModeRule.isSelected()) {
            dp = new QuanenorPanel(controller);
            ViewPanel chart = dp.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(chart, "Center");
            diagramPanel.updateUI();
        }
    }

    public final void clearChecks() {
        for (int i = 0; i < checkBoxes.length; ++i) {
            this.checkBoxes[i].setSelected(false);
        }
    }

	// Names under which other screens read the pallet details labels.
	public static Term informationTerm = palletInformation;
	public static Term descriptionTerm = palletDescription;

	// Weighs a row's stringer runs, given as (start, end) pairs along a stringer, as cubic inches
	// of every stringer's section.
	private void addWeight(BoardRow row, double[] first, double[] second) {
		double section = AnalysisSettings.getStringerCount() * AnalysisSettings.getStringerWidth()
				* AnalysisSettings.getStringerThickness();
		accumulate(row, section * runLength(first), section * runLength(second));
	}

	// Weighs a row's deckboards as their cubic inches.
	private void addWeight(BoardRow row, ComponentBoards[] first, ComponentBoards[] second) {
		accumulate(row, volumeOf(first), volumeOf(second));
	}

	private static double runLength(double[] pairs) {
		double total = 0.0;
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			total += pairs[i + 1] - pairs[i];
		}
		return total;
	}

	private static double volumeOf(ComponentBoards[] boards) {
		double total = 0.0;
		for (int i = 0; i < boards.length; i++) {
			total += boards[i].getLength() * boards[i].getWidth() * boards[i].getThicknessValue();
		}
		return total;
	}

	// The short names the design model reads the pallet by.
	public final double length() {
		return getActiveLength();
	}

	public final double width() {
		return getActiveWidth();
	}

	/** Height of the pallet: the stacked thicknesses of its layers. */
	public final double height() {
		return getTotalLength(isBlockMode());
	}

	public final double weight() {
		return calculateWeight();
	}

	public final boolean isBlock() {
		return isBlockMode();
	}

	public final int style() {
		return getArrangementIndex();
	}

	public final String styleName() {
		return getSkidDescription();
	}

	public final boolean isFlush() {
		return flushCheck.isSelected();
	}

	public final void setRack(RackDesigner rack) {
		setDeckModel(rack);
	}

	/** Total weight; sums[0] and sums[1] gain the weight-weighted centre coordinates. */
	public final double centerWeight(double[] sums) {
		return computeTotalLoad(sums);
	}

	/** True when the pallet has only its top deck. */
	public final boolean isSingleDeck() {
		return hasTopDeck();
	}

	public final Segment2[] getSegments() {
		return buildSegments();
	}

	public final Segment2[] groupSegments(boolean heading, int caseIndex, double[] offsets) {
		return buildSegments(heading, caseIndex, offsets);
	}

	public final void setLayoutRows(double[][] values) {
		applyLayoutRows(values);
	}

	public final double getLength(boolean block) {
		return getLengthValue(block);
	}

	public final double getWidth(boolean block) {
		return getWidthValue(block);
	}

	public final double getHeight(boolean block) {
		return getTotalLength(block);
	}

	/** The block arrangement the segments are built for. */
	public final int getMode() {
		return getArrangementIndex();
	}

	/** An empty gap of the given size, across (horizontal) or down the page. */
	public final java.awt.Component spacer(int size, boolean horizontal) {
		return horizontal ? Box.createHorizontalStrut(size) : Box.createVerticalStrut(size);
	}

	// ---------------------------------------------------------------- the design as the designer reads it

	/**
	 * The saved end deckboard options (ids 58500, 59800, 60000, in the order they are saved):
	 * boards placed by hand (the stacking checks of even indentation then do not apply), end
	 * boards aligned with the outer stringers, and deckboards on both sides of multiple stringers.
	 */
	public final JCheckBox freeformBox = ComponentBoards.getOption58500();
	public final JCheckBox alignedBox = ComponentBoards.getOption59800();
	public final JCheckBox bothSidesBox = ComponentBoards.getOption60000();
	/** The analysis state of the design (analysisModel): a file being loaded starts with it off. */
	public final Actuator editTracker = analysisModel;

	/** The face rows as a new design has them: top and bottom deck rows, each with its own lumber. */
	public final void initBoards() {
		for (int i = 0; i < bottomDeckboards.length; i++) {
			if (bottomDeckboards[i] != null) bottomDeckboards[i].clearLink();
		}
		topDeckBoards = faceStateZero;
		bottomDeckBoards = faceStateTwo;
	}

	/** The block pallet layer rows, each with its own lumber. */
	public final void initBlocks() {
		for (int i = 0; i < blockBoards.length; i++) {
			if (blockBoards[i] != null) blockBoards[i].clearLink();
		}
	}

	/** Takes the boards ComponentBoards holds (after they were attached and placed) into the design. */
	public final void applyBoards() {
		applyCalculations();
	}

	/** Rebuilds the plan and diagram views from the current design. */
	public final void rebuild() {
		refreshLeftPanel();
		refreshCenter();
	}

	/** Edits made in a 3D editor: the rack spans follow the moved boards and the warnings are checked again. */
	public final void applyDesignChanges() {
		refreshView();
		refreshAnalysis();
	}

	/** Drops what the last design left before another one is loaded. */
	public final void clear() {
		clearChecks();
		BoardSettings.clearAll();
		statusMessage = null;
	}

	/** The design was saved: its current values become the saved ones. */
	public final void markSaved() {
		reset();
	}

	/** Scales the pallet's dimensions to percent of their size (100 leaves them as they are). */
	public final void scale(int percent) {
		double factor = percent / 100.0;
		if (factor == 1.0) return;
		Millimeter[] sizes = {palletLengthField, palletWidthField, lengthField, widthField};
		for (int i = 0; i < sizes.length; i++) sizes[i].setValue(sizes[i].getValue() * factor);
		for (int i = 0; i < dimensionInputs.length; i++) dimensionInputs[i].setValue(dimensionInputs[i].getValue() * factor);
	}

	/** What is still to be specified before the pallet can be analyzed (null when nothing is). */
	public final String definitionError() {
		return missingInputMessage();
	}

	public final boolean isIncomplete() {
		return missingInputMessage() != null;
	}

	/** The warning of the analysis conditions, or null. */
	public final String warning() {
		return getAnalysisWarning();
	}

	/**
	 * Why the block pallet support analysis is unavailable for this design (the phrase the
	 * designer's message inserts), or null: sheet decks (plywood, OSB) are not analyzed.
	 */
	public final String unsupportedFeature() {
		if (!isBlockMode()) return null;
		String sheet = getMaterialName();
		if (sheet == null) sheet = getAltMaterialName();
		return sheet == null ? null : "for " + sheet + " decks";
	}

	/** Why the forklift analysis parallel to the length is blocked, or null. */
	public final String parallelBlocker(boolean mirrored) {
		return getValidationMessage(false);
	}

	/** Whether the analysis of that name (a section of the rack designer) may run for this pallet. */
	public final boolean isEnabled(String analysis) {
		return designModel == null || designModel.isSectionEnabled(analysis);
	}

	/** A pallet with a bottom deck (and every block pallet) can be stacked. */
	public final boolean hasStacking() {
		return isBlock() || !hasTopDeck();
	}

	public final int bottomDeckCount() {
		return hasTopDeck() ? 0 : BoardSettings.bottomDeck.getPieceCount();
	}

	/** The block sizes of the current block arrangement. */
	public final double[] blocks() {
		return getCurrentSizes();
	}

	/** Lengths of the bottom boards of a block pallet: along the length, then across it. */
	public final double[] boardLengths() {
		return new double[] {getLengthValue(true), getWidthValue(true)};
	}

	/** Distance from the first to the last top deckboard edge. */
	public final double topSpan() {
		return BoardSettings.topDeck.getSpan();
	}

	public final double bottomSpan() {
		return BoardSettings.bottomDeck.getSpan();
	}

	/** The rack span of racking across the length (committed first when asked). */
	public final double lengthSpan(boolean commit) {
		if (commit) designModel.rackedLengthSpan.commit();
		return designModel.rackedLengthSpan.getValue();
	}

	/** The rack span of racking across the width. */
	public final double widthSpan(boolean commit) {
		if (commit) designModel.rackedWidthSpan.commit();
		return designModel.rackedWidthSpan.getValue();
	}

	/** The length of the fork tines under the pallet (less the overhang at the side they enter). */
	public final double forkSpan(boolean alt) {
		return designModel.getTineSlack(alt);
	}

	/**
	 * The boards that carry a load stacked on the top deck: per axis (0 along the length, 1
	 * across), start and end pairs measured from the pallet centre.
	 */
	public final double[][] topFootprint() {
		double halfWidth = 0.5 * getActiveWidth();
		return new double[][] {BoardSettings.topDeck.getCenteredEdges(), {-halfWidth, halfWidth}};
	}

	/** The bottom deck boards in the same form (a block pallet carries a stacked load on them). */
	public final double[][] bottomFootprint() {
		double halfWidth = 0.5 * getActiveWidth();
		return new double[][] {BoardSettings.bottomDeck.getCenteredEdges(), {-halfWidth, halfWidth}};
	}

	/** The outline of the lower boards of a block pallet. */
	public final double[][] bottomOutline() {
		return buildLowerOutline();
	}

	/** Takes the values typed into the dimension fields and the notes, before the design is saved. */
	public final void commit() {
		Millimeter[] sizes = {palletLengthField, palletWidthField, lengthField, widthField};
		for (int i = 0; i < sizes.length; i++) sizes[i].commit();
		for (int i = 0; i < dimensionInputs.length; i++) dimensionInputs[i].commit();
		notesText.setValue(notesField.getText());
	}

	/** A pallet of two levels (top deck and stringers, no bottom deck). */
	public final boolean isTwoLevel() {
		return hasTopDeck();
	}

	/** The 3D stringer editor lays out the levels of a two-level pallet (no end deck runs). */
	public final boolean isSideLoad() {
		return hasTopDeck();
	}

	/** Height of the pallet (block or stringer), by which a view lifts it onto its base. */
	public final double getOffset(boolean block) {
		return getHeight(block);
	}

	/**
	 * The levels of the block pallet's rows for the 3D view: per row from the top, its lower and
	 * upper level, measured from the middle of the pallet's height.
	 */
	public final double[] getRanges() {
		double[] sizes = getCurrentSizes();
		double total = 0.0;
		for (int i = 0; i < sizes.length; i++) total += sizes[i];
		double[] ranges = new double[2 * sizes.length];
		double top = 0.5 * total;
		for (int i = 0; i < sizes.length; i++) {
			ranges[2 * i] = top - sizes[i];
			ranges[2 * i + 1] = top;
			top -= sizes[i];
		}
		return ranges;
	}

	/** The pallet is designed with its long side across (its width exceeds its length). */
	public final boolean isRotated() {
		return getActiveLength() < getActiveWidth();
	}
}
