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

/*
The class implements ActionListener in order to respond to user interactions.
The first set of check boxes determines the pallet class.  These are kept track
of in the array checkBoxes.
 */
public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {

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
	private CountListener countSelector = new CountListener(56400);
	private DoubleArrayModel lengthCounter2 = new DoubleArrayModel(57000);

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
		sectionSizes, fieldT, primaryParam, secondaryParam, lengthCounter2, countSelector, fieldC,
		notesText, StyleKey.styleParameter, StyleKey.styleOption};

	public RackDesigner designModel;
	public BoardRow currentStyle;
	private BoardRow faceStateZero;
	private BoardRow faceStateTwo;
	private double accumulatedArea = 0;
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

}
