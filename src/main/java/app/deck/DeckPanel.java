/*
 * Swing panel that shows a pallet deck model through a renderer and, in its fullest form, adds
 * side columns with bearing and compression figures, a map selector, color buttons and a reset
 * button. Every constructor takes the pallet design from the document, builds board segments for
 * an arrangement index and rotates the renderer to a starting view. The LoadLayoutPanel
 * constructor also snapshots the shared board layouts in BoardSettings so Reset can put them back.
 * Left and right arrow keys move the selected board, write its location into the matching
 * BoardSettings layout, then reapply layers, recompute the summary and repaint. panelState records
 * which content the panel shows, and setEditable parks and restores it.
 */
package app.deck;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.lanbelor.BagType;
import app.lanbelor.BulkBag;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.DrumLoad;
import app.lanbelor.PailEditor;
import app.lanbelor.PanelModel;
import app.lanbelor.RectangularSolid;
import app.lanbelor.RollCoilPanel;
import app.lanbelor.RpcEditor;
import app.design.PalletDesigner;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.gui.SpecificationPanels;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import pressure.PressureSolver;
import quanenor.QuanenorLayout;
import format2.Mass;
import format2.Pressure;
import format2.SquareInch;
import format2.UnitField;
import geom.Sizes;
import ui3.OffscreenPanel;

/**
 * Implements DetailView for the host screen, ActionListener for its own buttons and combo, and
 * KeyListener for arrow-key moves of a selected board.
 */
public final class DeckPanel
    extends JPanel
    implements DetailView, ActionListener, KeyListener
{
    // Board layer index used for each quanenor arrangement
    private static final int[] LAYER_FOR_ARRANGEMENT = new int[] {
        4, 4, 3, 3, 6, 6, 6, -1
    };
    double[] cachedValues;
    double[] tempValues;
    double[] workValues;
    /**
     * Drawing surface returned by getChart and repainted after each change; the interactive
     * constructor also makes it a key source, and every constructor that calls setAnimating or
     * toggleTrack on it needs it non-null by then.
     */
    ModelMouseAdapter canvas;
    /**
     * Refreshed through updateView when the summary is recomputed and when the map combo changes.
     */
    ModelController selection;
    PalletDesignPanel deckModel;
    /**
     * Which content the panel shows: rebuild sets 1 for the main columns, the pallet color button
     * sets 2 for the color panel, and setEditable(true) sets 0.
     */
    int panelState = 1;

    /**
     * Value of panelState saved by setEditable(true) and put back by setEditable(false).
     */
    private int savedState = 0;
    PalletDesigner document;
    /**
     * Set to this at the end of several constructors.
     */
    DeckPanel parent;
    private Box summaryBox;
    private JLabel criticalAreaLabel;
    private JLabel avgStressLabel;
    /**
     * Non-null only while the compression rows exist; updateSummary uses null here to decide
     * whether the summary rows must be rebuilt.
     */
    private JLabel targetCompressionLabel = null;
    /**
     * Created together with targetCompressionLabel and only written while that label is non-null.
     */
    private JLabel predictedCompressionLabel = null;
    private Box mainBox = Box.createVerticalBox();
    /**
     * Shows one of arrowHelpBox, selectionBox or compressionBox; each swap in updateSidePanel,
     * refreshView and clearView removes everything first and then adds one box.
     */
    JPanel detailPanel = new JPanel();
    private GradientBar sliderPanel = new GradientBar(this);
    /**
     * Pressure title with help button, the gradient bar and a legend row; shown only while the map
     * combo is on index 3.
     */
    private Box compressionBox = Box.createVerticalBox();
    JLabel pressureTitleLabel = new JLabel("Pressure title");
    private JButton helpButton = new JButton("?");
    JLabel uniformLabel;
    /**
     * Entries of mapCombo; index 1 is filled by populateMapCombo according to the load type, and
     * index 3 is the one updateSidePanel tests for the compression legend.
     */
    private String[] mapOptions;
    JComboBox mapCombo;
    private JButton explainButton;
    /**
     * Load-type word used in the explain button caption and passed to RelationshipFrame; stays
     * null when no button is made.
     */
    private String explainText;
    private JButton palletColorButton;
    Box arrowHelpBox;
    Box selectionBox;
    private JLabel selectedLocationLabel;
    private JLabel symmetricLocationLabel;
    private JLabel selectedWidthLabel;
    private JButton resetButton;
    private JButton faceColorButton;
    private JButton sideColorButton;
    private JButton edgeColorButton;
    private JButton backButton;
    private JButton selectedColorButton;
    private JButton nailColorButton;
    private JButton fastenerColorButton;
    private JButton stringerColorButton;
    private JButton stringerEndButton;
    private JButton stringerEdgeButton;
    private JButton blockColorButton;
    private JButton blockEndButton;
    private JButton blockEdgeButton;
    /**
     * Color panel swapped in by the pallet color button; made only by the LoadLayoutPanel
     * constructor, and setEditable treats null here as having no color panel to return to.
     */
    PalletColorPanel dragHandler;
    /**
     * The three columns laid out side by side: summary, main box with the detail panel, and map
     * column.
     */
    Box[] columnBoxes;
    /**
     * Four button columns for deck, selection, stringer and block colors.
     */
    private Box[] colorBoxes;
    /**
     * Receives chooseColor calls; set only by the LoadLayoutPanel constructor, which is also the
     * only one that registers the color buttons, so it is non-null whenever those buttons fire.
     */
    private LoadLayoutPanel selectionHandler;
    /**
     * Snapshot of the top layout positions taken at construction and written back by Reset.
     */
    private double[] savedPallet;
    /**
     * Snapshot of the second layout chosen by arrangement: bottom for 0 and 1, lower for 2 and 3,
     * base for 4 and 5; other indices leave it null.
     */
    private double[] savedValues;
    /**
     * Symmetry flags of the top and base layouts at construction, restored by Reset.
     */
    private boolean savedFlagA;
    private boolean savedFlagB;
    /**
     * Board segments built by buildDeckboards; nudge, Reset and repaintDeckboards walk every one
     * of them.
     */
    Segment2[] boards;
    /**
     * Six-entry bounds array handed to buildSegments on each build.
     */
    double[] boardBounds;
    /**
     * Stack layout chosen in the document's layout factory; null when none is selected, which
     * leaves the summary figures at zero.
     */
    SceneSampler sampler;
    StackLayout data;
    Vertex[] supportsA;
    Vertex[] supportsB;
    /**
     * Load model from the last summary pass, passed to the pressure help.
     */
    PanelModel supportObject;
    /**
     * Half of the assembly length, taken on each summary pass that has a selected layout.
     */
    double halfAssemblyLength;
    float drawScale;
    /**
     * Top rail span shifted so its zero sits at the middle of the pallet length.
     */
    double[] positions;
    boolean hasSelection;
    private ModelRenderer dragState;
    /**
     * Set to true by the load-envelope and document-only constructors.
     */
    public boolean restricted;
    /**
     * Stack number from the load-envelope constructor; it multiplies pitch to give spacing.
     */
    public int variant;
    public boolean isWood;
    /**
     * Height from getOverhangHeightCopy; added to minGap to form pitch.
     */
    private double boardLength;
    /**
     * variant times pitch, for example 3 × 54 = 162.
     */
    double spacing;
    /**
     * minGap plus boardLength; both stay 0 unless the load-envelope constructor is given flag
     * true.
     */
    double pitch;
    private double minGap;
    private double maxWidthY;
    double widthY;
    private double maxWidthX;
    double widthX;
    /**
     * Box points for the load envelope, shifted by half a pitch right after being built.
     */
    double[] ptsA;
    /**
     * Offsets from the pallet design: centered offsets for a given arrangement in one constructor,
     * default offsets in the others.
     */
    double[] ptsB;
    /**
     * False only when the arrangement-index constructor is given an index other than the design's
     * current one.
     */
    boolean isCurrentMode;
    /**
     * When true, buildDeckboards resets each board and points layer 0 at targetMode; set only by
     * the LoadLayoutPanel constructor.
     */
    private boolean hasTargetMode;
    /**
     * Layer index from LAYER_FOR_ARRANGEMENT for the current arrangement; -1 until set.
     */
    private int targetMode;
    /**
     * Arrangement index the boards were built for; Reset and nudge pass it to applyLayer.
     */
    private int currentMode;
    /**
     * Replaced wholesale by setExtraItems, which stores the given list itself.
     */
    ArrayList extraItems;

    /**
     * The angleY argument becomes the second rotation value of the initial view.
     */
    public DeckPanel(boolean flag, double panelWidth, double angleY, PalletDesigner document)
    {
        new JLabel();
        uniformLabel = new JLabel();
        // Index 1 is left blank here and filled by populateMapCombo from the load type.
        mapOptions = (new String[] {
            "Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"
        });
        mapCombo = new JComboBox();
        explainButton = null;
        explainText = null;
        palletColorButton = new JButton("Adjust Pallet Colors");
        arrowHelpBox = Box.createVerticalBox();
        selectionBox = Box.createVerticalBox();
        selectedLocationLabel = new JLabel("0.0");
        symmetricLocationLabel = new JLabel("0.0");
        selectedWidthLabel = new JLabel("3.5");
        resetButton = new JButton("Reset Deckboards");
        faceColorButton = new JButton("Quanenor Face Color");
        sideColorButton = new JButton("Quanenor Side Color");
        edgeColorButton = new JButton("Quanenor Edge Color");
        backButton = new JButton("Back To Board Moving");
        selectedColorButton = new JButton("Selected Quanenor Color");
        nailColorButton = new JButton("Nail Color");
        fastenerColorButton = new JButton("Mat Fastener Color");
        stringerColorButton = new JButton("Stringer Color");
        stringerEndButton = new JButton("Stringer End Color");
        stringerEdgeButton = new JButton("Stringer Edge Color");
        blockColorButton = new JButton("Block Color");
        blockEndButton = new JButton("Block End Color");
        blockEdgeButton = new JButton("Block Edge Color");
        dragHandler = null;
        columnBoxes = new Box[3];
        colorBoxes = new Box[4];
        savedPallet = null;
        savedFlagA = false;
        savedFlagB = false;
        boards = null;
        boardBounds = null;
        sampler = null;
        data = null;
        supportsA = null;
        supportsB = null;
        drawScale = 0.0F;
        hasSelection = false;
        restricted = false;
        dragState = null;
        variant = 1;
        isWood = false;
        isCurrentMode = true;
        hasTargetMode = false;
        targetMode = -1;
        currentMode = 0;
        extraItems = new ArrayList();
        this.document = document;
        // deckModel must be set before resetBoards, which reads its arrangement index.
        deckModel = document.getPalletDesign();
        currentMode = deckModel.getArrangementIndex();
        ptsB = deckModel.defaultOffsets();
        resetBoards();
        // The renderer is made only after the boards exist, then given 45 as its first rotation
        // value.
        dragState = new ModelRenderer(this, false);
        dragState.rotate(45D, angleY);
        // Turns animation on or off through canvas, or through the renderer when canvas is still
        // null.
        setDisplayMode(flag);
        parent = this;
        new OffscreenPanel(4, selection);
    }

    /**
     * Same setup as the four-argument constructor, but the view starts at SceneView.ISO_ANGLE and
     * animation is switched on whatever flag holds.
     */
    public DeckPanel(boolean flag, PalletDesigner document)
    {
        new JLabel();
        uniformLabel = new JLabel();
        mapOptions = (new String[] {
            "Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"
        });
        mapCombo = new JComboBox();
        explainButton = null;
        explainText = null;
        palletColorButton = new JButton("Adjust Pallet Colors");
        arrowHelpBox = Box.createVerticalBox();
        selectionBox = Box.createVerticalBox();
        selectedLocationLabel = new JLabel("0.0");
        symmetricLocationLabel = new JLabel("0.0");
        selectedWidthLabel = new JLabel("3.5");
        resetButton = new JButton("Reset Deckboards");
        faceColorButton = new JButton("Quanenor Face Color");
        sideColorButton = new JButton("Quanenor Side Color");
        edgeColorButton = new JButton("Quanenor Edge Color");
        backButton = new JButton("Back To Board Moving");
        selectedColorButton = new JButton("Selected Quanenor Color");
        nailColorButton = new JButton("Nail Color");
        fastenerColorButton = new JButton("Mat Fastener Color");
        stringerColorButton = new JButton("Stringer Color");
        stringerEndButton = new JButton("Stringer End Color");
        stringerEdgeButton = new JButton("Stringer Edge Color");
        blockColorButton = new JButton("Block Color");
        blockEndButton = new JButton("Block End Color");
        blockEdgeButton = new JButton("Block Edge Color");
        dragHandler = null;
        columnBoxes = new Box[3];
        colorBoxes = new Box[4];
        savedPallet = null;
        savedFlagA = false;
        savedFlagB = false;
        boards = null;
        boardBounds = null;
        sampler = null;
        data = null;
        supportsA = null;
        supportsB = null;
        drawScale = 0.0F;
        hasSelection = false;
        restricted = false;
        dragState = null;
        variant = 1;
        isWood = false;
        isCurrentMode = true;
        hasTargetMode = false;
        targetMode = -1;
        currentMode = 0;
        extraItems = new ArrayList();
        this.document = document;
        deckModel = document.getPalletDesign();
        currentMode = deckModel.getArrangementIndex();
        ptsB = deckModel.defaultOffsets();
        resetBoards();
        dragState = new ModelRenderer(this, false);
        dragState.rotate(45D, SceneView.ISO_ANGLE);
        setDisplayMode(true);
        parent = this;
    }

    /**
     * Builds the boards for arrangement i instead of the design's current arrangement, passing
     * flag on to buildDeckboards, and starts with animation off.
     */
    public DeckPanel(boolean flag, int i, PalletDesigner document)
    {
        new JLabel();
        uniformLabel = new JLabel();
        mapOptions = (new String[] {
            "Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"
        });
        mapCombo = new JComboBox();
        explainButton = null;
        explainText = null;
        palletColorButton = new JButton("Adjust Pallet Colors");
        arrowHelpBox = Box.createVerticalBox();
        selectionBox = Box.createVerticalBox();
        selectedLocationLabel = new JLabel("0.0");
        symmetricLocationLabel = new JLabel("0.0");
        selectedWidthLabel = new JLabel("3.5");
        resetButton = new JButton("Reset Deckboards");
        faceColorButton = new JButton("Quanenor Face Color");
        sideColorButton = new JButton("Quanenor Side Color");
        edgeColorButton = new JButton("Quanenor Edge Color");
        backButton = new JButton("Back To Board Moving");
        selectedColorButton = new JButton("Selected Quanenor Color");
        nailColorButton = new JButton("Nail Color");
        fastenerColorButton = new JButton("Mat Fastener Color");
        stringerColorButton = new JButton("Stringer Color");
        stringerEndButton = new JButton("Stringer End Color");
        stringerEdgeButton = new JButton("Stringer Edge Color");
        blockColorButton = new JButton("Block Color");
        blockEndButton = new JButton("Block End Color");
        blockEdgeButton = new JButton("Block Edge Color");
        dragHandler = null;
        columnBoxes = new Box[3];
        colorBoxes = new Box[4];
        savedPallet = null;
        savedFlagA = false;
        savedFlagB = false;
        boards = null;
        boardBounds = null;
        sampler = null;
        data = null;
        supportsA = null;
        supportsB = null;
        drawScale = 0.0F;
        hasSelection = false;
        restricted = false;
        dragState = null;
        variant = 1;
        isWood = false;
        isCurrentMode = true;
        hasTargetMode = false;
        targetMode = -1;
        currentMode = 0;
        extraItems = new ArrayList();
        this.document = document;
        deckModel = document.getPalletDesign();
        // Offsets centered for arrangement i rather than the default offsets.
        ptsB = deckModel.centeredOffsets(i);
        currentMode = i;
        // Records whether i is the arrangement the design is currently set to.
        isCurrentMode = i == deckModel.getArrangementIndex();
        buildDeckboards(flag, i);
        dragState = new ModelRenderer(this, false);
        // Mirror of the usual start view: the second rotation value is the negated ISO angle.
        dragState.rotate(45D, -SceneView.ISO_ANGLE);
        canvas.setAnimating(false);
    }

    /**
     * Sizes an envelope around the load bounds for stack i; flag is stored as isWood and switches
     * on the sizing block, and the panel is marked restricted.
     */
    public DeckPanel(int i, boolean flag, PalletDesigner document)
    {
        new JLabel();
        uniformLabel = new JLabel();
        mapOptions = (new String[] {
            "Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"
        });
        mapCombo = new JComboBox();
        explainButton = null;
        explainText = null;
        palletColorButton = new JButton("Adjust Pallet Colors");
        arrowHelpBox = Box.createVerticalBox();
        selectionBox = Box.createVerticalBox();
        selectedLocationLabel = new JLabel("0.0");
        symmetricLocationLabel = new JLabel("0.0");
        selectedWidthLabel = new JLabel("3.5");
        resetButton = new JButton("Reset Deckboards");
        faceColorButton = new JButton("Quanenor Face Color");
        sideColorButton = new JButton("Quanenor Side Color");
        edgeColorButton = new JButton("Quanenor Edge Color");
        backButton = new JButton("Back To Board Moving");
        selectedColorButton = new JButton("Selected Quanenor Color");
        nailColorButton = new JButton("Nail Color");
        fastenerColorButton = new JButton("Mat Fastener Color");
        stringerColorButton = new JButton("Stringer Color");
        stringerEndButton = new JButton("Stringer End Color");
        stringerEdgeButton = new JButton("Stringer Edge Color");
        blockColorButton = new JButton("Block Color");
        blockEndButton = new JButton("Block End Color");
        blockEdgeButton = new JButton("Block Edge Color");
        dragHandler = null;
        columnBoxes = new Box[3];
        colorBoxes = new Box[4];
        savedPallet = null;
        savedFlagA = false;
        savedFlagB = false;
        boards = null;
        boardBounds = null;
        sampler = null;
        data = null;
        supportsA = null;
        supportsB = null;
        drawScale = 0.0F;
        hasSelection = false;
        restricted = false;
        dragState = null;
        variant = 1;
        isWood = false;
        isCurrentMode = true;
        hasTargetMode = false;
        targetMode = -1;
        currentMode = 0;
        extraItems = new ArrayList();
        isWood = flag;
        variant = i;
        restricted = true;
        this.document = document;
        deckModel = document.getPalletDesign();
        // When flag is false the size fields keep their zero defaults, so pitch and spacing come
        // out as 0 and the box is built from zero widths.
        if (flag)
        {
            boardLength = document.getOverhangHeightCopy();
            double bounds[][] = document.getLoadBoundsFull();
            // Twice the larger reach from the center on the first axis: bounds {-20, 24} give 2 ×
            // 24 = 48.
            maxWidthX = 2D * Math.max(-bounds[0][0], bounds[0][1]);
            // The envelope is at least the design's length: widthX = max(48, 40) = 48 for a length
            // value of 40.
            widthX = Math.max(maxWidthX, deckModel.getLengthValue(false));
            maxWidthY = 2D * Math.max(-bounds[1][0], bounds[1][1]);
            widthY = Math.max(maxWidthY, deckModel.getWidthValue(false));
            // The shorter side is stretched by 1.2 but capped at the longer: widthY 40 and widthX
            // 48 give min(48, 48) = 48.
            if (widthY < widthX)
                minGap = Math.min(1.2000000000000001D * widthY, widthX);
            else
                minGap = Math.min(widthY, 1.2000000000000001D * widthX);
        }
        // With minGap 48 and boardLength 6, pitch is 54, and stack 3 gives spacing 162.
        pitch = minGap + boardLength;
        spacing = (double)i * pitch;
        // The box uses the load-derived widths, not the ones widened to the pallet size.
        ptsA = ShapeMesh.buildBox(maxWidthY, maxWidthX, minGap);
        ShapeMesh.addYOffset(0.0D, 0.5D * pitch, 0.0D, ptsA);
        // The boards still follow the design's current arrangement.
        currentMode = deckModel.getArrangementIndex();
        ptsB = deckModel.defaultOffsets();
        resetBoards();
        dragState = new ModelRenderer(this, false);
        dragState.rotate(45D, SceneView.ISO_ANGLE);
        canvas.setAnimating(false);
    }

    /**
     * Restricted view of the design's current arrangement with animation off and no side columns.
     */
    public DeckPanel(PalletDesigner document)
    {
        new JLabel();
        uniformLabel = new JLabel();
        mapOptions = (new String[] {
            "Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"
        });
        mapCombo = new JComboBox();
        explainButton = null;
        explainText = null;
        palletColorButton = new JButton("Adjust Pallet Colors");
        arrowHelpBox = Box.createVerticalBox();
        selectionBox = Box.createVerticalBox();
        selectedLocationLabel = new JLabel("0.0");
        symmetricLocationLabel = new JLabel("0.0");
        selectedWidthLabel = new JLabel("3.5");
        resetButton = new JButton("Reset Deckboards");
        faceColorButton = new JButton("Quanenor Face Color");
        sideColorButton = new JButton("Quanenor Side Color");
        edgeColorButton = new JButton("Quanenor Edge Color");
        backButton = new JButton("Back To Board Moving");
        selectedColorButton = new JButton("Selected Quanenor Color");
        nailColorButton = new JButton("Nail Color");
        fastenerColorButton = new JButton("Mat Fastener Color");
        stringerColorButton = new JButton("Stringer Color");
        stringerEndButton = new JButton("Stringer End Color");
        stringerEdgeButton = new JButton("Stringer Edge Color");
        blockColorButton = new JButton("Block Color");
        blockEndButton = new JButton("Block End Color");
        blockEdgeButton = new JButton("Block Edge Color");
        dragHandler = null;
        columnBoxes = new Box[3];
        colorBoxes = new Box[4];
        savedPallet = null;
        savedFlagA = false;
        savedFlagB = false;
        boards = null;
        boardBounds = null;
        sampler = null;
        data = null;
        supportsA = null;
        supportsB = null;
        drawScale = 0.0F;
        hasSelection = false;
        restricted = false;
        dragState = null;
        variant = 1;
        isWood = false;
        isCurrentMode = true;
        hasTargetMode = false;
        targetMode = -1;
        currentMode = 0;
        extraItems = new ArrayList();
        restricted = true;
        this.document = document;
        deckModel = document.getPalletDesign();
        currentMode = deckModel.getArrangementIndex();
        ptsB = deckModel.defaultOffsets();
        resetBoards();
        dragState = new ModelRenderer(this, false);
        dragState.rotate(45D, SceneView.ISO_ANGLE);
        canvas.setAnimating(false);
    }

    /**
     * Passes marks to both the renderer and canvas.toggleTrack, with tracking set to true.
     */
    public DeckPanel(PalletDesigner document, int marks[])
    {
        new JLabel();
        uniformLabel = new JLabel();
        mapOptions = (new String[] {
            "Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"
        });
        mapCombo = new JComboBox();
        explainButton = null;
        explainText = null;
        palletColorButton = new JButton("Adjust Pallet Colors");
        arrowHelpBox = Box.createVerticalBox();
        selectionBox = Box.createVerticalBox();
        selectedLocationLabel = new JLabel("0.0");
        symmetricLocationLabel = new JLabel("0.0");
        selectedWidthLabel = new JLabel("3.5");
        resetButton = new JButton("Reset Deckboards");
        faceColorButton = new JButton("Quanenor Face Color");
        sideColorButton = new JButton("Quanenor Side Color");
        edgeColorButton = new JButton("Quanenor Edge Color");
        backButton = new JButton("Back To Board Moving");
        selectedColorButton = new JButton("Selected Quanenor Color");
        nailColorButton = new JButton("Nail Color");
        fastenerColorButton = new JButton("Mat Fastener Color");
        stringerColorButton = new JButton("Stringer Color");
        stringerEndButton = new JButton("Stringer End Color");
        stringerEdgeButton = new JButton("Stringer Edge Color");
        blockColorButton = new JButton("Block Color");
        blockEndButton = new JButton("Block End Color");
        blockEdgeButton = new JButton("Block Edge Color");
        dragHandler = null;
        columnBoxes = new Box[3];
        colorBoxes = new Box[4];
        savedPallet = null;
        savedFlagA = false;
        savedFlagB = false;
        boards = null;
        boardBounds = null;
        sampler = null;
        data = null;
        supportsA = null;
        supportsB = null;
        drawScale = 0.0F;
        hasSelection = false;
        restricted = false;
        dragState = null;
        variant = 1;
        isWood = false;
        isCurrentMode = true;
        hasTargetMode = false;
        targetMode = -1;
        currentMode = 0;
        extraItems = new ArrayList();
        this.document = document;
        deckModel = document.getPalletDesign();
        currentMode = deckModel.getArrangementIndex();
        ptsB = deckModel.defaultOffsets();
        resetBoards();
        dragState = new ModelRenderer(this, marks);
        dragState.rotate(45D, SceneView.ISO_ANGLE);
        canvas.toggleTrack(true, marks);
        parent = this;
    }

    /**
     * Full interactive panel: builds the boards, snapshots the shared layouts for Reset, lays out
     * the summary, main and map columns, and wires buttons, combo and keys.
     */
    public DeckPanel(PalletDesigner document, LoadLayoutPanel loadlayoutpanel)
    {
        new JLabel();
        uniformLabel = new JLabel();
        mapOptions = (new String[] {
            "Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"
        });
        mapCombo = new JComboBox();
        explainButton = null;
        explainText = null;
        palletColorButton = new JButton("Adjust Pallet Colors");
        arrowHelpBox = Box.createVerticalBox();
        selectionBox = Box.createVerticalBox();
        selectedLocationLabel = new JLabel("0.0");
        symmetricLocationLabel = new JLabel("0.0");
        selectedWidthLabel = new JLabel("3.5");
        resetButton = new JButton("Reset Deckboards");
        faceColorButton = new JButton("Quanenor Face Color");
        sideColorButton = new JButton("Quanenor Side Color");
        edgeColorButton = new JButton("Quanenor Edge Color");
        backButton = new JButton("Back To Board Moving");
        selectedColorButton = new JButton("Selected Quanenor Color");
        nailColorButton = new JButton("Nail Color");
        fastenerColorButton = new JButton("Mat Fastener Color");
        stringerColorButton = new JButton("Stringer Color");
        stringerEndButton = new JButton("Stringer End Color");
        stringerEdgeButton = new JButton("Stringer Edge Color");
        blockColorButton = new JButton("Block Color");
        blockEndButton = new JButton("Block End Color");
        blockEdgeButton = new JButton("Block Edge Color");
        dragHandler = null;
        columnBoxes = new Box[3];
        colorBoxes = new Box[4];
        savedPallet = null;
        savedFlagA = false;
        savedFlagB = false;
        boards = null;
        boardBounds = null;
        sampler = null;
        data = null;
        supportsA = null;
        supportsB = null;
        drawScale = 0.0F;
        hasSelection = false;
        restricted = false;
        dragState = null;
        variant = 1;
        isWood = false;
        isCurrentMode = true;
        hasTargetMode = false;
        targetMode = -1;
        currentMode = 0;
        extraItems = new ArrayList();
        this.document = document;
        deckModel = document.getPalletDesign();
        // Only this constructor sets selectionHandler and hasTargetMode, so the layer reset in
        // buildDeckboards runs only here.
        selectionHandler = loadlayoutpanel;
        deckModel = document.getPalletDesign();
        currentMode = deckModel.getArrangementIndex();
        // Example: arrangement 2 gives layer 3, the layer nudge stores into lowerLayout; index 7
        // gives -1.
        targetMode = LAYER_FOR_ARRANGEMENT[currentMode];
        hasTargetMode = true;
        ptsB = deckModel.defaultOffsets();
        resetBoards();
        // The snapshot is taken after the boards are built and before any nudge, since Reset
        // writes exactly these values back.
        savedPallet = BoardSettings.topLayout.copyPositions();
        savedFlagA = BoardSettings.topLayout.isSymmetric();
        savedFlagB = BoardSettings.baseLayout.isSymmetric();
        // The arrangement picks which second layout is saved; the pairs match
        // LAYER_FOR_ARRANGEMENT (4 bottom, 3 lower, 6 base).
        switch(currentMode)
        {
        case 0:
        case 1:
            savedValues = BoardSettings.bottomLayout.copyPositions();
            break;

        case 2:
        case 3:
            savedValues = BoardSettings.lowerLayout.copyPositions();
            if (false)
            {
                double values[] = savedValues;
            }
            break;

        case 4:
        case 5:
            savedValues = BoardSettings.baseLayout.copyPositions();
            if (false)
            {
                double values[] = savedValues;
            }
            break;
        }
        dragState = new ModelRenderer(this, false);
        // Start view comes from the shared BoardSettings angles rather than the ISO angle.
        dragState.rotate(BoardSettings.viewAngleX, BoardSettings.viewAngleY);
        canvas.setAnimating(true);
        setBackground(Color.white);
        // Columns are added left to right by addColumns with glue between.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        mainBox.setBackground(Color.white);
        mainBox.add(Box.createVerticalGlue());
        summaryBox = Box.createVerticalBox();
        summaryBox.setBackground(Color.white);
        mainBox.setBackground(Color.white);
        mainBox.add(Box.createVerticalGlue());
        detailPanel.setBackground(Color.white);
        mainBox.add(detailPanel);
        // Target and predicted compression rows are added only when the document has wall mode.
        boolean flag = document.hasWallMode();
        document.getWallLayout();
        buildInfoLabels(flag);
        // Summary rows are built before summaryBox becomes the first column.
        columnBoxes[0] = summaryBox;
        buildNotes();
        detailPanel.add(arrowHelpBox);
        // Fixed 60 by 12 size keeps the three readouts from resizing as their text changes.
        Sizes sizes = new Sizes(60, 12);
        selectedLocationLabel.setPreferredSize(sizes.getDimension());
        selectedLocationLabel.setMaximumSize(sizes.getDimension());
        symmetricLocationLabel.setPreferredSize(sizes.getDimension());
        symmetricLocationLabel.setMaximumSize(sizes.getDimension());
        selectedWidthLabel.setPreferredSize(sizes.getDimension());
        selectedWidthLabel.setMaximumSize(sizes.getDimension());
        selectionBox.setBackground(Color.white);
        selectionBox.add(labeledRow("Selected Quanenor Location: ", selectedLocationLabel));
        selectionBox.add(Box.createVerticalGlue());
        selectionBox.add(labeledRow("Symmetric Quanenor Location: ", symmetricLocationLabel));
        selectionBox.add(Box.createVerticalGlue());
        selectionBox.add(labeledRow("Width of Selected Deckboards: ", selectedWidthLabel));
        selectionBox.add(Box.createVerticalGlue());
        // Builds the compression legend: a title row with the help button, the gradient bar, and a
        // row running from formatted zero pressure to uniformLabel.
        DeckPanel deckpanel = this;
        compressionBox.setBackground(Color.white);
        Box box2;
        (box2 = Box.createHorizontalBox()).setBackground(Color.white);
        box2.add(Box.createHorizontalGlue());
        box2.add(deckpanel.pressureTitleLabel);
        box2.add(new JLabel("  "));
        box2.add(deckpanel.helpButton);
        box2.add(Box.createHorizontalGlue());
        deckpanel.compressionBox.add(box2);
        deckpanel.compressionBox.add(deckpanel.sliderPanel);
        (box2 = Box.createHorizontalBox()).setBackground(Color.white);
        box2.add(new JLabel(Pressure.formatAuto(0.0D)));
        box2.add(Box.createHorizontalGlue());
        box2.add(new JLabel("Uniform Compression Colors"));
        box2.add(Box.createHorizontalGlue());
        box2.add(deckpanel.uniformLabel);
        deckpanel.compressionBox.add(box2);
        deckpanel.compressionBox.add(Box.createVerticalGlue());
        // Hidden until the map combo selects index 3.
        compressionBox.setVisible(false);
        columnBoxes[1] = mainBox;
        JButton mapButtons[] = new JButton[2];
        mapButtons[0] = resetButton;
        mapButtons[1] = palletColorButton;
        // The explain button is offered only for more than one load per stack and a load type with
        // a Footprint or Corner Support meaning; any other load leaves explainText null and makes
        // no button.
        if (1 < document.getLoadsPerStack())
        {
            explainText = null;
            PanelModel panelmodel = document.resetPallet();
            if ((panelmodel instanceof BagType) || (panelmodel instanceof BulkBag) || (panelmodel instanceof DrumLoad) || (panelmodel instanceof PailEditor) || (panelmodel instanceof RollCoilPanel))
                explainText = "Footprint";
            else
            if ((panelmodel instanceof RpcEditor) || (panelmodel instanceof RectangularSolid) || (panelmodel instanceof CorrugatedBoxPanel))
                explainText = "Corner Support";
            if (explainText != null)
            {
                // HTML line breaks split the caption into three lines, such as Bottom, Footprint,
                // Explanation.
                explainButton = new JButton(new StringBuilder("<html>Bottom<br>").append(explainText).append("<br>Explanation</html>").toString());
                explainButton.setMaximumSize(Sizes.of(100, 60));
                explainButton.addActionListener(this);
            }
        }
        // explainButton may be null here; buildMapColumn then leaves it out.
        columnBoxes[2] = buildMapColumn(explainButton, mapCombo, mapButtons);
        JButton deckButtons[] = new JButton[3];
        deckButtons[0] = faceColorButton;
        deckButtons[1] = sideColorButton;
        deckButtons[2] = edgeColorButton;
        colorBoxes[0] = buildColumn(deckButtons);
        JButton selectionButtons[] = new JButton[3];
        selectionButtons[0] = selectedColorButton;
        selectionButtons[1] = nailColorButton;
        selectionButtons[2] = backButton;
        // fastenerColorButton is placed beside the second button of this column.
        colorBoxes[1] = buildButtonColumn(fastenerColorButton, selectionButtons);
        JButton stringerButtons[] = new JButton[3];
        stringerButtons[0] = stringerColorButton;
        stringerButtons[1] = stringerEndButton;
        stringerButtons[2] = stringerEdgeButton;
        colorBoxes[2] = buildColumn(stringerButtons);
        JButton blockButtons[] = new JButton[3];
        blockButtons[0] = blockColorButton;
        blockButtons[1] = blockEndButton;
        blockButtons[2] = blockEdgeButton;
        colorBoxes[3] = buildColumn(blockButtons);
        // Fills the combo after buildMapColumn has registered this as its listener.
        populateMapCombo();
        helpButton.addActionListener(this);
        updateSummary();
        // Color panel is made once the boards exist and is shown later by the pallet color button.
        dragHandler = new PalletColorPanel(loadlayoutpanel, null, this, boards);
        // The panel starts in the main state, showing the three boxes of columnBoxes.
        addColumns(columnBoxes);
        // Key events reach nudge whether the panel or the canvas has focus.
        addKeyListener(this);
        canvas.addKeyListener(this);
        setFocusable(true);
        requestFocus();
        parent = this;
    }

    /**
     * Sets the second combo entry from the current load type and enables the combo only for load
     * types with a named map.
     */
    private void populateMapCombo()
    {
        PanelModel panelmodel = document.resetPallet();
        // BagType, BulkBag, DrumLoad, PailEditor and RollCoilPanel models get Footprint;
        // RpcEditor, RectangularSolid and CorrugatedBoxPanel models get Corner Support.
        if ((panelmodel instanceof BagType) || (panelmodel instanceof BulkBag) || (panelmodel instanceof DrumLoad) || (panelmodel instanceof PailEditor) || (panelmodel instanceof RollCoilPanel))
        {
            mapOptions[1] = "Footprint";
            mapCombo.setEnabled(true);
        } else
        if ((panelmodel instanceof RpcEditor) || (panelmodel instanceof RectangularSolid) || (panelmodel instanceof CorrugatedBoxPanel))
        {
            mapOptions[1] = "Corner Support";
            mapCombo.setEnabled(true);
        } else
        {
            // Any other load type shows the plain word Support and disables the combo.
            mapOptions[1] = "Support";
            mapCombo.setEnabled(false);
        }
        // Items are rebuilt from scratch so a changed load type replaces the old entry.
        mapCombo.removeAllItems();
        for (int i = 0; i < mapOptions.length; i++)
            mapCombo.addItem(mapOptions[i]);

    }

    private void setDisplayMode(boolean flag)
    {
        if (canvas != null)
            canvas.setAnimating(flag);
        else
            dragState.applyVisibility(flag);
    }

    /**
     * Repaints only the canvas, not the side columns.
     */
    public final void refresh()
    {
        canvas.repaint();
    }

    /**
     * Updates each board segment and repaints; does nothing before boards exist.
     */
    public final void repaintDeckboards()
    {
        if (boards == null)
            return;
        for (int i = 0; i < boards.length; i++)
            boards[i].update();

        canvas.repaint();
    }

    public final void setExtraItems(ArrayList arraylist)
    {
        extraItems = arraylist;
    }

    /**
     * Does nothing when no renderer has been made.
     */
    public final void cancelDrag()
    {
        if (dragState != null)
            dragState.reset();
    }

    /**
     * Rebuilds the boards for the design's current arrangement with flag true.
     */
    private void resetBoards()
    {
        buildDeckboards(true, deckModel.getArrangementIndex());
    }

    /**
     * Reads the rail span, builds the board segments for arrangement i into boards and
     * boardBounds, and applies the design's layers; with hasTargetMode set, each board's layers
     * are reset and layer 0 is pointed at targetMode.
     */
    private void buildDeckboards(boolean flag, int i)
    {
        PalletDesignPanel palletdesignpanel = document.getPalletDesign();
        if (flag)
            palletdesignpanel.getArrangementIndex();
        // Example: length 48 with span {0, 24, 48} becomes {-24, 0, 24}; the returned array itself
        // is shifted in place.
        positions = palletdesignpanel.getTopRailSpan();
        double d = 0.5D * palletdesignpanel.getLengthValue(true);
        for (int j = 0; j < positions.length; j++)
            positions[j] -= d;

        // A new bounds array on every build, filled by buildSegments.
        boardBounds = new double[6];
        boards = palletdesignpanel.buildSegments(flag, i, boardBounds);
        palletdesignpanel.applyLayer(flag, i, boards);
        // Runs after applyLayer, so these calls act on the boards once the design's layers are in
        // place.
        if (hasTargetMode)
        {
            for (int k = 0; k < boards.length; k++)
            {
                boards[k].resetLayer();
                boards[k].setLayer(0, targetMode);
            }

        }
        switch(i)
        {
        case 0:
        case 2:
            palletdesignpanel.getBottomRailSpanAlt();
            return;

        case 1:
        case 3:
            palletdesignpanel.getTopRailSpan();
            break;
        }
    }

    @Override
    public final void setContent(JPanel jpanel)
    {
        // The Center string matches BorderLayout.CENTER, so the host panel is expected to use a
        // BorderLayout.
        jpanel.add(this, "Center");
    }

    /**
     * Puts glue before and after each box so the columns spread evenly; rebuild calls it after
     * removeAll.
     */
    void addColumns(Box boxes[])
    {
        add(Box.createHorizontalGlue());
        for (int i = 0; i < boxes.length; i++)
        {
            add(boxes[i]);
            add(Box.createHorizontalGlue());
        }

    }

    /**
     * Vertical column of centered rows; jbutton joins the row of buttons[1], so the array needs at
     * least two entries for jbutton to be shown, though its listener is added regardless.
     */
    private Box buildButtonColumn(JButton jbutton, JButton buttons[])
    {
        Box box = Box.createVerticalBox();
        box.add(Box.createVerticalGlue());
        jbutton.addActionListener(this);
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].addActionListener(this);
            Box box1;
            (box1 = Box.createHorizontalBox()).add(Box.createHorizontalGlue());
            box1.add(buttons[i]);
            if (i == 1)
                box1.add(jbutton);
            box1.add(Box.createHorizontalGlue());
            box.add(box1);
            box.add(Box.createVerticalGlue());
        }

        return box;
    }

    /**
     * Stacks the buttons with glue between them and makes this their action listener.
     */
    private Box buildColumn(JButton buttons[])
    {
        Box box = Box.createVerticalBox();
        box.add(Box.createVerticalGlue());
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].addActionListener(this);
            box.add(buttons[i]);
            box.add(Box.createVerticalGlue());
        }

        return box;
    }

    /**
     * Blue row with a white caption and value; the given value label is recolored in place.
     */
    private static JPanel labeledRow(String s, JLabel jlabel)
    {
        JPanel jpanel;
        (jpanel = new JPanel()).setBackground(Color.BLUE);
        JLabel jlabel1 = new JLabel(s);
        jlabel1.setForeground(Color.white);
        jlabel.setForeground(Color.white);
        jpanel.add(SpecificationPanels.pairRow(jlabel1, jlabel, 2));
        return jpanel;
    }

    /**
     * Fills arrowHelpBox with three blue lines of instructions followed by glue.
     */
    private void buildNotes()
    {
        arrowHelpBox.setBackground(Color.white);
        String lines[] = new String[3];
        lines[0] = "The left and right arrow keys can";
        lines[1] = "repositions deckboards that have been";
        lines[2] = "selected via the mouse cursor.";
        for (int i = 0; i < lines.length; i++)
        {
            JLabel jlabel;
            (jlabel = new JLabel(lines[i])).setForeground(Color.BLUE);
            arrowHelpBox.add(jlabel);
        }

        arrowHelpBox.add(Box.createVerticalGlue());
    }

    /**
     * Combo on top, then a row with the stacked buttons on the left and jbutton on the right when
     * it is not null.
     */
    private Box buildMapColumn(JButton jbutton, JComboBox jcombobox, JButton buttons[])
    {
        Box box = Box.createVerticalBox();
        box.add(Box.createVerticalGlue());
        jcombobox.addActionListener(this);
        box.add(jcombobox);
        box.add(Box.createVerticalGlue());
        Box box1;
        (box1 = Box.createHorizontalBox()).setBackground(Color.white);
        Box box2;
        (box2 = Box.createVerticalBox()).setBackground(Color.white);
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].addActionListener(this);
            box2.add(buttons[i]);
            box2.add(Box.createVerticalGlue());
        }

        box1.add(box2);
        box1.add(Box.createHorizontalGlue());
        if (jbutton != null)
            box1.add(jbutton);
        box.add(box1);
        return box;
    }

    /**
     * Adds rows in order: critical bearing area, average stress, the two compression rows when
     * flag is true, and a weight row whose text is fixed at build time from
     * document.getAdditionalHeight().
     */
    private void buildInfoLabels(boolean flag)
    {
        summaryBox.add(Box.createVerticalGlue());
        criticalAreaLabel = SummaryPanel.addLabeledRow("Critical Bearing Area: ", "", summaryBox);
        avgStressLabel = SummaryPanel.addLabeledRow("Average Applied Compression Stress: ", "", summaryBox);
        if (flag)
        {
            targetCompressionLabel = SummaryPanel.addLabeledRow("Target Compression: ", "", summaryBox);
            predictedCompressionLabel = SummaryPanel.addLabeledRow("Predicted Compression: ", "", summaryBox);
        }
        SummaryPanel.addLabeledRow("Pallet Weight: ", Mass.format(1, 1, document.getAdditionalHeight()), summaryBox);
    }

    /**
     * Recomputes the summary figures and returns true when the summary rows had to be rebuilt,
     * signalling a layout change to the caller.
     */
    @Override
    public final boolean updateSummary()
    {
        boolean flag = false;
        double d = 0.0D;
        double d1 = 0.0D;
        double d2 = 0.0D;
        double d3 = 0.0D;
        CorrugatedBoxPanel corrugatedboxpanel = document.getWallLayout();
        // With no selected layout all four figures stay 0 and the map combo is disabled.
        if ((sampler = document.getLayoutFactory().getSelectedLayout()) != null)
        {
            halfAssemblyLength = 0.5D * deckModel.getAssemblyLength();
            supportObject = document.resetPallet();
            // The second argument is the negation of canInterlock.
            data = sampler.trace(document, !document.canInterlock());
            // totals[0] is shown as the critical bearing area and totals[1] as the average stress.
            double totals[] = sampler.computeTotals();
            d = totals[0];
            d1 = totals[1];
            selection.updateView();
            new OffscreenPanel(4, selection);
            // Target and predicted values come only from a wall layout; without one both stay 0.
            if (corrugatedboxpanel != null)
            {
                d2 = corrugatedboxpanel.computeDrawnStrength(sampler);
                d3 = corrugatedboxpanel.computeBoxStrength();
            }
        } else
        {
            mapCombo.setEnabled(false);
        }
        // Rows are rebuilt when wall presence disagrees with the current rows: no wall but
        // compression rows present, or a wall but no rows.
        if (corrugatedboxpanel == null && targetCompressionLabel != null)
        {
            flag = true;
            summaryBox.removeAll();
            buildInfoLabels(false);
            // buildInfoLabels(false) does not touch this field, so it is cleared here to mark the
            // compression rows as gone.
            targetCompressionLabel = null;
        } else
        if (corrugatedboxpanel != null && targetCompressionLabel == null)
        {
            flag = true;
            summaryBox.removeAll();
            // If hasWallMode is false, no compression rows are added and targetCompressionLabel
            // stays null, so this branch is taken again on the next pass.
            buildInfoLabels(document.hasWallMode());
        }
        criticalAreaLabel.setText(SquareInch.formatConversion(1, 1, d));
        avgStressLabel.setText(Pressure.formatAuto(d1));
        if (targetCompressionLabel != null)
        {
            targetCompressionLabel.setText(Mass.format(2, 2, d2));
            // When box strength is selected the prediction reads not available and its color is
            // left as it was.
            if (corrugatedboxpanel.isBoxStrengthSelected(true))
            {
                predictedCompressionLabel.setText("not available");
            } else
            {
                predictedCompressionLabel.setText(Mass.format(2, 2, d3));
                // Red when the prediction falls short: target 500 with predicted 450 gives red,
                // 450 with 500 gives green, and equal values give green.
                if (d3 < d2)
                    predictedCompressionLabel.setForeground(Color.red);
                else
                    predictedCompressionLabel.setForeground(CorrugatedBoxPanel.GREEN);
            }
        }
        return flag;
    }

    /**
     * Returns from the color panel to the three main columns.
     */
    public final void rebuild()
    {
        panelState = 1;
        removeAll();
        addColumns(columnBoxes);
        repaint();
        updateUI();
    }

    /**
     * Dispatches on the event source; each color button opens a chooser for one shared
     * BoardSettings color.
     */
    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        Object obj;
        // Clears the selection and replaces all content with the color panel, setting panelState
        // to 2.
        if ((obj = actionevent.getSource()) == palletColorButton)
        {
            DeckPanel deckpanel = this;
            ComponentBoards.clearSelection();
            deckpanel.removeAll();
            deckpanel.panelState = 2;
            deckpanel.add(deckpanel.dragHandler);
            deckpanel.repaint();
            deckpanel.updateUI();
        } else
        if (obj == faceColorButton)
            selectionHandler.chooseColor(BoardSettings.faceColor);
        else
        if (obj == sideColorButton)
            selectionHandler.chooseColor(BoardSettings.sideColor);
        else
        if (obj == edgeColorButton)
            selectionHandler.chooseColor(BoardSettings.edgeColor);
        else
        if (obj == selectedColorButton)
            selectionHandler.chooseColor(BoardSettings.selectedColor);
        else
        if (obj == nailColorButton)
            selectionHandler.chooseColor(BoardSettings.nailColor);
        else
        if (obj == fastenerColorButton)
            selectionHandler.chooseColor(BoardSettings.fastenerColor);
        else
        if (obj == stringerColorButton)
            selectionHandler.chooseColor(BoardSettings.stringerColor);
        else
        if (obj == stringerEndButton)
            selectionHandler.chooseColor(BoardSettings.stringerEndColor);
        else
        if (obj == stringerEdgeButton)
            selectionHandler.chooseColor(BoardSettings.stringerEdgeColor);
        else
        if (obj == blockColorButton)
            selectionHandler.chooseColor(BoardSettings.blockColor);
        else
        if (obj == blockEndButton)
            selectionHandler.chooseColor(BoardSettings.blockEndColor);
        else
        if (obj == this.blockEdgeButton)
            selectionHandler.chooseColor(BoardSettings.blockEdgeColor);
        else
        if (obj == resetButton)
        {
            // Reset clears the selection, writes the constructor snapshot back into the shared
            // layouts, restores each board's layers from them, then reapplies layers and
            // refreshes.
            refreshView();
            DeckPanel deckpanel1 = this;
            ComponentBoards.clearSelection();
            BoardSettings.topLayout.restorePositions(deckpanel1.savedPallet);
            BoardSettings.topLayout.setSymmetric(deckpanel1.savedFlagA);
            BoardSettings.baseLayout.setSymmetric(deckpanel1.savedFlagB);
            double layerPositions[] = null;
            int j;
            // Same arrangement pairs as the snapshot in the constructor; for index 6 or 7 no
            // layout is restored and layerPositions stays null.
            switch(j = deckpanel1.deckModel.getArrangementIndex())
            {
            case 0:
            case 1:
                BoardSettings.bottomLayout.restorePositions(deckpanel1.savedValues);
                layerPositions = BoardSettings.bottomLayout.getPositions();
                break;

            case 2:
            case 3:
                BoardSettings.lowerLayout.restorePositions(deckpanel1.savedValues);
                layerPositions = BoardSettings.lowerLayout.getPositions();
                break;

            case 4:
            case 5:
                BoardSettings.baseLayout.restorePositions(deckpanel1.savedValues);
                layerPositions = BoardSettings.baseLayout.getPositions();
                break;
            }
            // Each board gets layer 0 and the arrangement's layer from LAYER_FOR_ARRANGEMENT, with
            // the top positions and the second layout's positions.
            for (int k = 0; k < deckpanel1.boards.length; k++)
                deckpanel1.boards[k].restoreLayer(0, DeckPanel.LAYER_FOR_ARRANGEMENT[j], BoardSettings.topLayout.getPositions(), layerPositions);

            deckModel.refreshTabs();
            deckModel.applyLayer(true, currentMode, boards);
            updateSummary();
            canvas.repaint();
            updateUI();
        } else
        if (obj == mapCombo)
        {
            // Changing the map clears any selection, refreshes the selection view and swaps the
            // side panel to match the new choice.
            refreshView();
            selection.updateView();
            updateSidePanel();
            canvas.repaint();
            updateUI();
        } else
        if (obj == helpButton)
            PressureSolver.showHelp(supportObject);
        else
        if (obj == explainButton)
            new RelationshipFrame(explainText);
    }

    @Override
    public final void keyTyped(KeyEvent keyevent)
    {
    }

    @Override
    public final void keyPressed(KeyEvent keyevent)
    {
        // Step is 1/25.4, one millimetre in inch units, in metric mode, and 0.0625 = 1/16
        // otherwise.
        double d = UnitField.isMetric() ? 0.039370078740157481D : 0.0625D;
        switch(keyevent.getKeyCode())
        {
        // 39 and 37 are the right and left arrow key codes; other keys are ignored.
        case 39:
            nudge(d);
            break;

        case 37:
            nudge(-d);
            break;
        }
    }

    /**
     * Moves the selected board by d and, if it moved, stores its new location in the shared layout
     * and refreshes the layers, summary, tabs, readouts and view in turn.
     */
    private void nudge(double d)
    {
        Segment2 segment2;
        if ((segment2 = ComponentBoards.selected) != null)
        {
            double d1;
            // move returns the distance actually moved; 0 means nothing changed and no refresh
            // happens.
            if ((d1 = segment2.move(ComponentBoards.selectionMode, d)) != 0.0D)
            {
                // A board in a linked group writes to the top layout, clears selection on layers 0
                // and 6 of every board, and turns off symmetry in both top and base layouts.
                if (segment2.linkedGroup != null)
                {
                    for (int i = 0; i < boards.length; i++)
                    {
                        boards[i].deselect(0);
                        boards[i].deselect(6);
                    }

                    BoardSettings.topLayout.setPosition(segment2.location);
                    BoardSettings.topLayout.setSymmetric(false);
                    BoardSettings.baseLayout.setSymmetric(false);
                } else
                {
                    // The layer picks the layout: 0 top, 3 lower, 4 bottom, 6 base; other layers
                    // store nothing but still trigger the refresh below.
                    switch(segment2.layer)
                    {
                    case 0:
                        applyPosition(segment2, BoardSettings.topLayout);
                        break;

                    case 3:
                        applyPosition(segment2, BoardSettings.lowerLayout);
                        break;

                    case 4:
                        applyPosition(segment2, BoardSettings.bottomLayout);
                        break;

                    case 6:
                        applyPosition(segment2, BoardSettings.baseLayout);
                        break;
                    }
                }
                deckModel.applyLayer(true, currentMode, boards);
                updateSummary();
                deckModel.refreshTabs();
                // A selected board is known to exist here, as bindReadouts requires.
                bindReadouts();
                canvas.repaint();
                updateUI();
            }
        }
    }

    /**
     * Stores the board location in the given layout, clears selection on the board's layer for
     * every board, and ends symmetry for that layout.
     */
    private void applyPosition(Segment2 segment2, QuanenorLayout deckboardpositions)
    {
        deckboardpositions.setPosition(segment2.location);
        for (int i = 0; i < boards.length; i++)
            boards[i].deselect(segment2.layer);

        deckboardpositions.setSymmetric(false);
        deckboardpositions.setSymmetric(false);
    }

    /**
     * Shows the selected board's location and width and its mirror's location; with nothing
     * selected the first call throws NullPointerException.
     */
    final void bindReadouts()
    {
        Segment2 segment2;
        (segment2 = ComponentBoards.selected).showLocation(selectedLocationLabel);
        segment2.mirror.showLocation(symmetricLocationLabel);
        segment2.showWidth(selectedWidthLabel);
    }

    /**
     * Priority: compression map at index 3 first, then the selection readouts when a board is
     * selected, then the help text.
     */
    public final void updateSidePanel()
    {
        if (mapCombo.getSelectedIndex() == 3)
        {
            detailPanel.removeAll();
            compressionBox.setVisible(true);
            detailPanel.add(compressionBox);
        } else
        if (ComponentBoards.hasSelection())
        {
            compressionBox.setVisible(false);
            detailPanel.removeAll();
            detailPanel.add(selectionBox);
        } else
        {
            compressionBox.setVisible(false);
            detailPanel.removeAll();
            detailPanel.add(arrowHelpBox);
        }
    }

    @Override
    public final void keyReleased(KeyEvent keyevent)
    {
    }

    @Override
    public final void refreshView()
    {
        // The help text is put back only when clearSelection reports that something was cleared;
        // the tabs are refreshed either way.
        if (ComponentBoards.clearSelection())
        {
            detailPanel.removeAll();
            detailPanel.add(arrowHelpBox);
        }
        deckModel.refreshTabs();
    }

    @Override
    public final void clearView()
    {
        // Leaves the detail panel alone while a board is still selected.
        if (!ComponentBoards.hasSelection())
        {
            detailPanel.removeAll();
            detailPanel.add(arrowHelpBox);
        }
    }

    @Override
    public final ViewPanel getChart()
    {
        return canvas;
    }

    @Override
    public final void selectItem(int i)
    {
        // Sets panelState directly without touching savedState or the shown content.
        panelState = i;
    }

    @Override
    public final void setEditable(boolean flag)
    {
        // true parks the current state in savedState and sets 0; false restores it, or sets 1 when
        // there is no color panel. Example: state 2, setEditable(true) gives 0 with 2 saved, and
        // setEditable(false) gives 2 back.
        if (flag)
        {
            // A second true call returns here so savedState is not overwritten with 0.
            if (panelState == 0)
                return;
            savedState = panelState;
            panelState = 0;
            return;
        }
        // false changes nothing unless the state is 0.
        if (panelState == 0)
        {
            if (dragHandler == null)
            {
                panelState = 1;
                return;
            }
            panelState = savedState;
        }
    }

}
