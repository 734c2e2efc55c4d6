/*
 * Coordinates one pallet and unit-load design: it owns the Swing controls for stacking, interlock
 * level, overhang, layers, stack count and price, along with the current load, the layout model
 * and the pallet design panel. Geometry, weight and capacity queries start from the layout model's
 * selected layout and fall back to the pallet's own length and width when no layout is selected.
 * runAnalysis checks the design and then runs either the block-pallet or the stringer-pallet pass.
 * Each pass tries the selected support cases (RAS, RAD, forklift, perimeter, corner, floor,
 * stacking), adds every solved request to one shared analysis object, and drops that object when
 * no case solved. Control values move into and out of the current load through storeSettings and
 * loadSettings whenever the load changes, and the controls array is written, reset and read as one
 * set. loadDesign rebuilds all of this state from a stream in a fixed order, holding off layout
 * work until the end.
 */
package app.design;

import app.lanbelor.BagType;
import app.lanbelor.BulkBag;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.DrumLoad;
import app.lanbelor.EmptyLoad;
import app.lanbelor.GenericLoad;
import app.lanbelor.Load;
import app.lanbelor.LoadObject;
import app.lanbelor.OverlapArea;
import app.lanbelor.PailEditor;
import app.lanbelor.PanelModel;
import app.lanbelor.RectangularSolid;
import app.lanbelor.RollCoilPanel;
import app.lanbelor.RpcEditor;
import app.layout2.Vertex;

import app.chart.Factory;

import app.deck.StyleKey;
import app.deck.ViewBuilder;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Outline;
import app.geometry.WrapPanel;

import app.gui.InfoFields;
import app.gui.LoadScreenHelper;
import app.gui.StateFlags;

import app.layout2.CoverCandidate;
import app.layout2.Layout;
import app.lanbelor.Minimizer;
import app.layout2.SceneSampler;

import app.layout.ViewPanel;

import layout2.BagPanel;
import layout2.BlockPanel;
import layout2.BoxPanel;
import layout2.BulkBagPanel;
import layout2.ContainmentPanel;
import layout2.DrumPanel;
import layout2.InterlockPanel;
import layout2.PackageMenu;
import layout2.PailPanel;
import layout2.RpcPanel;
import layout2.StabilizerPanel;
import layout2.StretchWrapPanel;

import app.layout3.LoadPlanner;
import app.layout3.Track;
import app.layout3.TruckLoadPanel;

import app.math.Ranges;

import app.node.ResultView;

import app.pallet.Recalculator;

import app.pallet2.MessageTemplate;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.pallet2.TextPiece;
import app.pallet2.WidgetFactory;

import app.pallet3.BoardSettings;
import app.pallet3.LayerSolver;
import app.pallet3.PalletDesignPanel;

import app.stringer.BottomBoardStylePanel;

import app.summary.SummaryPanel;

import com.jogamp.opengl.GL2;

import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.NumericField;
import format2.UnitField;

import geom.FontFactory;
import geom.ImageLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pallet.AnalysisRequest;
import pallet.AnalysisResult;
import pallet.CapacityAnalyzer;
import pallet.FastenerAnalysis;
import pallet.PalletAnalysis;
import pallet.PalletModel;
import pallet.PlacementSink;
import pallet.RackDesigner;
import pallet.SectionState;
import pallet.SupportRequest;

import app.hardware.ActuatorSet;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.ChoiceParameter;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.IntArrayModel;
import app.hardware.IntSlot;
import app.hardware.Persistent;
import app.hardware.TextOption;
import app.hardware.SaveFile;

public final class PalletDesigner
   implements FieldValidator, ActionListener, Persistent
{
   /**
    * When true, analyzeBlockPallet opens a text file named from the working directory prefix,
    * "Pat" and the current time in milliseconds, and closes it once the block analysis ends.
    */
   public static boolean debugEnabled = false;
   public static int status = 0;
   /**
    * Optional sink for analysis reports: both run overloads report each solved request to it,
    * titled by the request's prefix, side and supportNames entry; when it is null nothing is
    * reported.
    */
   public ResultView reporter = null;
   /**
    * Kept per designer rather than static, so loadAt counts the 16601 records of each designer's
    * file separately.
    */
   private boolean versionRead = false;

   /**
    * Display order of support codes for getSortedLayers: codes present in an analysis's supports
    * list come out in this sequence, and codes missing from this table are dropped.
    */
   private static final int[] layerOrder =
   { 1, 2, 3, 6, 7, 8, 5, 4 };

   /**
    * Report names indexed by a request's support code in the two run methods, so every support
    * code used in a request must be a valid index from 0 to 20; entry 0 is null.
    */
   public static final String[] supportNames =
   {
      null, "RAS", "RAD",
      "Parallel Forklift", "On Floor", "On Unit Load", "Perpendicular Forklift",
      "Perimeter Support", "Corner Support", "Parallel Forklift",
      "Perpedicular Forklift", "Perimeter as on Floor",
      "Perimeter as RAS", "Perimeter as RAD",
      "Perimeter as Parallel Forklift",
      "Perimter as Perpendicular Forklift",
      "Corner as on Floor", "Corner as RAS",
      "Corner RAD", "Corner as Parallel Forklift",
      "Corner as Perpendicular Forklift"
   };

   /**
    * isInterlockSupport searches this table with Arrays.binarySearch, so the codes must stay in
    * ascending order or lookups can miss.
    */
   private static int[] interlockSupportTypes =
   { 1, 6, 7, 8, 11, 12, 15, 16, 17, 20 };

   /**
    * Code order passed to order() on the pallet or fastener analysis after a pass produces at
    * least one valid case.
    */
   private static int[] outerSpanCodes =
   { 3, 9, 6, 10 };

   public static final int[] innerSpanCodes =
   { 3, 6 };

   public static final int[] deckCodes =
   { 1, 2, 7, 8 };

   private static int counter = 0;

   static
   {
      // Section titles are built here but never used.
      String[] sectionNames =
      { "", "Top Deckboards", "Stringers", "Bottom Deckboards" };
   }

   /**
    * Optional extra fields that refreshFields commits before the shared ones; while it is null,
    * nothing extra is committed.
    */
   private UnitField[] parameterArray = null;
   /**
    * Group index stored by setSelectedGroup and returned by getCurrentPanelIndex; loadDesign sets
    * it back to 0.
    */
   public int selectedGroup = 0;
   /**
    * Starts true and is set to true again at the end of loadDesign and in notifyRefresh.
    */
   public boolean ready = true;

   /**
    * Both button images are read from the data folder under LoadScreenHelper.workingDirPrefix when
    * the designer is built.
    */
   private ImageIcon columnIcon = ImageLoader
      .load( LoadScreenHelper.workingDirPrefix + "data/Columns.jpg" );

   private ImageIcon interlockIcon = ImageLoader
      .load( LoadScreenHelper.workingDirPrefix + "data/Interlock.jpg" );

   public JButton columnButton = new JButton( columnIcon );
   /**
    * The column and interlock toggles are kept as opposites: actionPerformed, analyzeLayouts and
    * loadSettings set them together, and the constructor starts with column stacking selected.
    */
   private ButtonRule columnToggle = new ButtonRule( 900, columnButton );

   public JButton interlockButton = new JButton( interlockIcon );
   public ButtonRule interlockToggle = new ButtonRule( 1000, interlockButton );

   /**
    * A combo index i means groups of i + 1 layers in getInterlockFlags and hasInterlockedBase.
    */
   private String[] layerChoices =
   { "1", "2", "3", "4", "5", "6", "7", "8", "9" };

   /**
    * The constructor puts the four interlock level boxes into one ButtonGroup, so at most one is
    * selected. interlockLevel tests them in the order all, one, two, three; storeSettings tests
    * one, two, three and treats anything else as all.
    */
   public JCheckBox allLayersBox = CheckBoxFactory.create( "All Layers Interlocked" );
   public JCheckBox topLayerBox = CheckBoxFactory.create( "Top Layer Interlocked" );
   public JCheckBox topTwoBox = CheckBoxFactory.create( "Top Two Layers Interlocked" );
   public JCheckBox topThreeBox = CheckBoxFactory
      .create( "Top Three Layers Interlocked" );

   public JComboBox layerCombo = new JComboBox<>( layerChoices );
   /**
    * When set, actionPerformed shows or hides its layer panel each time stacking switches between
    * column and interlock.
    */
   public InterlockPanel stateListener = null;

   public static Term priceDescriptor = Term
      .create( "Delivered Price of Pallet:", null );

   /**
    * Price field that accepts 0 up to Double.MAX_VALUE and shows two decimals; price() copies its
    * value into cachedPrice.
    */
   public UnitField deliveredPrice = new UnitField( 0.0, Double.MAX_VALUE, true,
      "Delivered Price of Pallet:  $" );

   /**
    * Static copy of the last value read by price(), shared by every designer instance.
    */
   public static double cachedPrice = 0.0;

   /**
    * Allowed overhang past the pallet edge, from 0 to 250. It stays disabled until overhangBox is
    * checked, and getOverhangAmount ignores it while the box is clear or the load is a roll with
    * end caps.
    */
   private Millimeter overhangField = new Millimeter( 0.0, 250.0, true, "" );

   private JCheckBox overhangBox = CheckBoxFactory.create( "Allow Overhang" );

   /**
    * Layers per unit load, from 1 to 220. commit(Object) handles this field by copying the count
    * into the load and recomputing the weight.
    */
   private NumericField layersPerLoadField =
      new NumericField( 1, 220, true, "Number of Layers per Unit Load: " );

   /**
    * Unit loads per stack, from 1 to 50. Values above 1 make both analysis passes try stacking,
    * and each failed stacking check sets it back to 1.
    */
   private NumericField maxLoadsField = new NumericField( 1, 50, true,
      "Max Number of Unit Loads per Stack: ", 1 );

   /**
    * Units per layer that the user wants. analyzeLayouts copies this value into the load and
    * clears the field when it exceeds maximumField.
    */
   private NumericField desiredField =
      new NumericField( 1, Integer.MAX_VALUE, true, "Desired: " );

   /**
    * Holds the layout model's largest cell count; getMaximumField and analyzeLayouts fill it, and
    * check compares desiredField against it.
    */
   private NumericField maximumField = new NumericField( "Maximum: " );

   /**
    * Total height limit from 0 to 500. While it is set, fitLayers and getSummaryComponent reduce
    * the layer count so that the pallet height plus the layers fit under it.
    */
   private Millimeter heightRequirementField =
      new Millimeter( 0.0, 500.0, true, "Height Requirement: " );

   private Mass unitLoadSafeLabel = new Mass( "Unit Load Safe Stacking" );
   /**
    * Total load weight on the pallet, shown with one decimal and read-only. recalculateWeight and
    * refreshTotalLoad write it, and getAdditionalHeight reads it for layered loads.
    */
   private Mass totalLoadLabel = new Mass( "Total Load on Pallet: " );

   /**
    * Wrap and stabilizer model: its weight is added to each unit load weight computed here, and
    * its wrap data seeds each capacity analysis.
    */
   private WrapPanel palletModel;
   /**
    * Records which design steps are done (load, pallet, stacking) and whether the pallet is ready;
    * isStackable, analyzeLayouts and loadDesign read it.
    */
   private SwitchBank stackingState;
   private StateFlags viewState;
   /**
    * One layer solver for block pallets (altChecker) and one for stringer pallets
    * (standardChecker); layerSolver and refreshStacked choose between them with
    * palletDesign.isBlock().
    */
   private LayerSolver standardChecker;
   private LayerSolver altChecker;
   /**
    * Results of the last stringer and block analyses. getStackAnalysis returns the one that
    * matches the pallet kind, and a pass that finds no valid case sets its own result to null.
    */
   private FastenerAnalysis fastenerAnalysis = null;
   private PalletAnalysis palletAnalysis = null;
   private PalletDesignPanel palletDesign;
   /**
    * Holds which support cases are selected and, for each case, the length and width sections and
    * the board counts that the analysis passes branch on.
    */
   public RackDesigner analysis = null;
   /**
    * Owns the candidate layouts for the current load and the current selection; most geometry
    * queries here start from its selected layout.
    */
   private LayoutModel layoutFactory;
   /**
    * The current load. setLayout, selectLayout, resetPallet and loadDesign replace it, and
    * storeSettings must run before a replacement so the outgoing load keeps the control values.
    */
   private LoadObject currentPallet;
   /**
    * Shipping container planner; loadDesign replaces it with one built from the stream's container
    * flag.
    */
   private LoadPlanner containerModel;

   /**
    * Panel colour shared by the Swing fields and by clearView for the GL background.
    */
   public static final Color backgroundColor =
      new Color( 236, 233, 216 );

   /**
    * analyzeParallelSide replaces it before each parallel-side run and reads it afterwards to
    * decide whether a second pass on the long span is needed.
    */
   public PlacementSink boundsTracker;
   /**
    * Main window. Every call on it is guarded for null, so the designer also works without a
    * window, as in the refreshFields branch at the end of loadDesign.
    */
   private MainPanel uiListener;
   /**
    * Created on first use by getOrientationSet; hasOrientations treats null as not shown.
    */
   private OrientationSet orientationSet = null;

   private static Term lineLoadDescriptor = Term
      .create( "Line load width", "Description of dimension for narrow load objects." );

   /**
    * Strip controls for generic loads: a depthSlider value of 0 turns strips off, 1 lays strips
    * along the base length, and any other value lays them along the base width. widthSlider gives
    * the strip count.
    */
   public CountListener depthSlider = new CountListener( 65100 );
   public CountListener widthSlider = new CountListener( 65200 );
   /**
    * Strip width used by buildSupportStrips.
    */
   public Millimeter lineLoadField = WidgetFactory.createSlider( lineLoadDescriptor, 1.0 );
   /**
    * Static guard: analyzeLayouts returns at once while it is true. This stops nested calls during
    * a run and keeps loadDesign from starting layout work until it clears the flag.
    */
   private static boolean analysisRunning = false;
   /**
    * While useSpanOverride is true, run(AnalysisRequest) writes spanOverride into each request's
    * span; analyzeSplit and analyzeParallelForklift switch it on and off around their runs.
    */
   private boolean useSpanOverride = false;
   private double spanOverride = 0.0;

   /**
    * Holds the load type name: saveDesign writes currentPallet.typeName() into it, and loadDesign
    * selects the load by its text after reading.
    */
   private TextOption unitLoadHeightField = new TextOption( 16700 );
   /**
    * The 24 saved controls: slots 0 to 6 come from the layout model and slots 7 to 23 are this
    * designer's own. loadFrom, reset, isDirty and loadAt act on the whole array.
    */
   private ActuatorSet[] controls;

   /**
    * Two text pieces combined by messageFormatter; runAnalysis formats them with the design's
    * unsupported feature when a block pallet cannot be analyzed.
    */
   private static final TextPiece[] analysisMessages =
   { new TextPiece( 0, 1, "Block pallet support analysis " ), new TextPiece(
      1, "is unavailable in " + LoadScreenHelper.appTitle ) };

   private static MessageTemplate messageFormatter = MessageTemplate.create(
      analysisMessages, "Insert is translated OSB or Plywood.\n"
         + "Message describes analysis limitations." );

   /**
    * Shown by checkStackSupport and stackingOutline when the load gives the pallet bottom no
    * stable support, just before the stack count is set back to 1.
    */
   private static TextLines stackingMessage = TextLines.create(
      "Pallet load does not provide a stable support for the pallet bottom.",
      LoadScreenHelper.appTitle + " can not analyze stacking more than 1 high.", null );

   public PalletDesigner(MainPanel listener)
   {
      // Only slots 7 to 23 can be filled here. Slots 0 to 6 wait for the layout model built
      // further down, and registration comes after both.
      ActuatorSet[] controlSet = new ActuatorSet[ 24 ];
      controlSet[ 7 ] = columnToggle;
      controlSet[ 8 ] = interlockToggle;
      controlSet[ 9 ] = new CheckBoxFactory( 1100, allLayersBox );
      controlSet[ 10 ] = new CheckBoxFactory( 1200, topLayerBox );
      controlSet[ 11 ] = new CheckBoxFactory( 1300, topTwoBox );
      controlSet[ 12 ] = new CheckBoxFactory( 1400, topThreeBox );
      controlSet[ 13 ] = new ChoiceParameter( 63300, layerCombo );
      controlSet[ 14 ] = new DimensionAttribute( 1500, deliveredPrice );
      controlSet[ 15 ] = new DimensionAttribute( 1600, overhangField );
      controlSet[ 16 ] = new CheckBoxFactory( 1700, overhangBox );
      controlSet[ 17 ] = new IntSlot( 1800, maxLoadsField );
      controlSet[ 18 ] = new DimensionAttribute( 1900, heightRequirementField );
      controlSet[ 19 ] = unitLoadHeightField;
      controlSet[ 20 ] = new DimensionAttribute( 65000, Recalculator.marginField );
      controlSet[ 21 ] = widthSlider;
      controlSet[ 22 ] = depthSlider;
      controlSet[ 23 ] = new DimensionAttribute( 65300, lineLoadField );
      controls = controlSet;

      uiListener = listener;
      // Each addValidator(this) links the field to this class's check and commit methods, which
      // branch on the field they receive.
      maxLoadsField.addValidator( this );
      columnToggle.setSelected( true );
      overhangField.setBackground( backgroundColor );
      overhangField.setLabel( "Overhang" );
      overhangField.compact();
      overhangField.setEnabled( false );
      overhangField.addValidator( this );
      desiredField.addValidator( this );
      deliveredPrice.setDecimals( 2 );
      deliveredPrice.setFieldBackground( backgroundColor );
      totalLoadLabel.setDecimals( 1 );
      totalLoadLabel.setBackground( backgroundColor );
      totalLoadLabel.makeReadOnly();

      // Models are built in dependency order: the design panel takes this designer, the rack
      // designer is handed to the design panel, and the layout model comes before anything that
      // reads currentPallet.
      palletModel = new WrapPanel( this );
      stackingState = new SwitchBank();
      viewState = new StateFlags();
      standardChecker = new LayerSolver( false );
      altChecker = new LayerSolver( true );
      palletDesign = new PalletDesignPanel( this );
      AnalysisSettings.attach( palletDesign );
      ComponentBoards.attach( palletDesign );
      analysis = new RackDesigner( this );
      palletDesign.setRack( analysis );

      new BoardSettings();

      heightRequirementField.addValidator( this );
      layersPerLoadField.addValidator( this );
      maxLoadsField.addValidator( this );

      // The layout model supplies the first seven saved controls and the initial current load.
      layoutFactory = new LayoutModel( this );
      controls[ 0 ] = layoutFactory.getStandardSelection();
      controls[ 1 ] = layoutFactory.getInterlockSelection();
      controls[ 2 ] = layoutFactory.getAltSelection();
      controls[ 3 ] = layoutFactory.getStandardLists();
      controls[ 4 ] = layoutFactory.getInterlockLists();
      controls[ 5 ] = layoutFactory.getInterlockPatterns();
      controls[ 6 ] = layoutFactory.getSideDownOption();
      currentPallet = layoutFactory.getCurrentLayout();

      // Built with false here; loadDesign rebuilds it with the stream's container flag.
      containerModel = new LoadPlanner( false, this );
      overhangBox.setBackground( backgroundColor );
      overhangBox.addActionListener( this );
      ComponentBoards.init();
      AnalysisSettings.stringers.reset();
      AnalysisSettings.bind( palletDesign );
      columnButton.addActionListener( this );
      interlockButton.addActionListener( this );
      allLayersBox.addActionListener( this );
      allLayersBox.setSelected( true );
      topLayerBox.addActionListener( this );
      topTwoBox.addActionListener( this );
      topThreeBox.addActionListener( this );
      layerCombo.addActionListener( this );
      allLayersBox.setBackground( Color.white );
      topLayerBox.setBackground( Color.white );
      topTwoBox.setBackground( Color.white );
      topThreeBox.setBackground( Color.white );

      // The ButtonGroup keeps at most one interlock level box selected; allLayersBox was selected
      // above as the starting choice.
      ButtonGroup interlockGroup = new ButtonGroup();

      interlockGroup.add( allLayersBox );
      interlockGroup.add( topLayerBox );
      interlockGroup.add( topTwoBox );
      interlockGroup.add( topThreeBox );
      // Registration happens only after all 24 slots of controls are assigned.
      ActuatorSet.register( controls, this );
      AnalysisSettings.sync( palletDesign );
      // Automatic updates are switched off for this one sync and switched back on right after it.
      ComponentBoards.autoUpdate = false;
      ComponentBoards.sync( palletDesign );
      ComponentBoards.autoUpdate = true;
      palletDesign.initBoards();
      palletDesign.initBlocks();
      SaveFile.refreshAll();
   }

   /**
    * Clears the height requirement, the load labels, the overhang and the strip width. It then
    * resets the rack designer and the design panel and refreshes the load, each of these last
    * three only when it is not null.
    */
   public final void resetLayoutFields()
   {
      heightRequirementField.reset();
      unitLoadSafeLabel.reset();
      totalLoadLabel.reset();
      overhangField.reset();
      lineLoadField.reset();

      if ( analysis != null )
      {
         analysis.reset();
      }

      if ( palletDesign != null )
      {
         palletDesign.reset();
      }

      if ( currentPallet != null )
      {
         currentPallet.refresh();
      }
   }

   /**
    * Returns the layout model's selected layout, or null when none is selected.
    */
   public final SceneSampler getCurrentLayout()
   {
      return layoutFactory.getSelectedLayout();
   }

   /**
    * Returns the selected layout or null. On null it writes the fallback into regions[0], so
    * regions needs at least one slot.
    */
   private SceneSampler layoutOrDefault(Minimizer[] regions)
   {
      SceneSampler sampler = null;

      if ( layoutFactory != null )
      {
         sampler = layoutFactory.getSelectedLayout();
      }

      if ( sampler == null )
      {
         // Without a layout the whole pallet top is one region.
         regions[ 0 ] = new OverlapArea( 0.5 * palletDesign.length(),
            0.5 * palletDesign.width() );
      }

      return sampler;
   }

   /**
    * Support regions for the stacking checks. Generic loads with strips on (depthSlider not 0) get
    * the line-load strips. Other loads get the selected layout's contacts for the current load,
    * or, with no layout, the single whole-pallet region that layoutOrDefault writes into bounds.
    */
   public final Minimizer[] supportRegions()
   {
      Minimizer[] bounds = new Minimizer[ 1 ];

      if ( ( currentPallet instanceof GenericLoad )
         && ( depthSlider.value() != 0 ) )
      {
         bounds = buildSupportStrips();
      }
      else
      {
         SceneSampler sampler;

         // When the sampler is null, bounds keeps the fallback region written into slot 0.
         if ( ( sampler = layoutOrDefault( bounds ) ) != null )
         {
            bounds = sampler.getContacts( currentPallet );
         }
      }

      return bounds;
   }

   /**
    * Makes the same choice as supportRegions, but a selected layout answers with getAltContacts;
    * checkStackSupport merges both sets.
    */
   public final Minimizer[] contactRegions()
   {
      Minimizer[] bounds = new Minimizer[ 1 ];

      if ( ( currentPallet instanceof GenericLoad )
         && ( depthSlider.value() != 0 ) )
      {
         bounds = buildSupportStrips();
      }
      else
      {
         SceneSampler sampler;

         if ( ( sampler = layoutOrDefault( bounds ) ) != null )
         {
            bounds = sampler.getAltContacts( currentPallet );
         }
      }

      return bounds;
   }

   /**
    * Builds one rectangle per strip as a center plus half sizes. In mode 1 the strips run the base
    * length and are lineLoadField wide; in other modes they run the base width with the narrow
    * side along the length. coordSet starts at zero, so only the first and last strips move: with
    * 3 strips, base width 40 and line width 2 in mode 1, d = 19 and the strips sit at y = -19, 0
    * and 19. A single strip stays centered, and a count of 0 gives an empty array.
    */
   private Minimizer[] buildSupportStrips()
   {
      double[] stripSize = new double[ 2 ];
      int mode = depthSlider.value();
      int stripCount = widthSlider.value();
      double[][] coordSet = new double[ stripCount ][ 2 ];
      double lineWidth = lineLoadField.value();

      if ( mode == 1 )
      {
         stripSize[ 0 ] = currentPallet.baseLength();
         stripSize[ 1 ] = lineWidth;

         // With more than one strip, the outer strips are pushed out until their edges meet the
         // load's base edges; the middle strips all stay at the center.
         if ( 1 < stripCount )
         {
            double d = 0.5 * ( currentPallet.baseWidth() - lineWidth );
            coordSet[ 0 ][ 1 ] = -d;
            coordSet[ stripCount - 1 ][ 1 ] = d;
         }
      }
      else
      {
         stripSize[ 0 ] = lineWidth;
         stripSize[ 1 ] = currentPallet.baseWidth();

         if ( 1 < stripCount )
         {
            double d = 0.5 * ( currentPallet.baseLength() - lineWidth );
            coordSet[ 0 ][ 0 ] = -d;
            coordSet[ stripCount - 1 ][ 0 ] = d;
         }
      }

      OverlapArea[] placements = new OverlapArea[ coordSet.length ];

      for ( int i = 0; i < placements.length; i++ )
      {
         placements[ i ] = new OverlapArea( coordSet[ i ],
            0.5 * stripSize[ 0 ], 0.5 * stripSize[ 1 ] );
      }

      return placements;
   }

   public final void resetContainer()
   {
      containerModel.update();
   }

   /**
    * The colour components are 0.7 times the total length, the load height and the total width,
    * with alpha 1. They are not clamped, so large sizes give values above 1.
    */
   public final float[] loadColor()
   {
      float[] color = new float[ 4 ];
      color[ 0 ] = (float) ( 0.7 * getTotalLength() );
      color[ 1 ] = (float) ( 0.7 * loadHeight() );
      color[ 2 ] = (float) ( 0.7 * getTotalWidth() );
      color[ 3 ] = 1.0F;

      return color;
   }

   /**
    * True only for interlocked stacking where either the all-layers box is selected or the
    * top-layer box is not, and where two groups of the combo's size fit below the layer count.
    * With combo index 1 (groups of 2) the test is 4 < layers, so at least 5 layers are needed.
    */
   public final boolean hasInterlockedBase()
   {
      boolean isBasePositioned;
      if ( !columnToggle.isSelected() )
      {
         isBasePositioned = allLayersBox.isSelected()
            || !topLayerBox.isSelected();

         if ( isBasePositioned )
         {
            isBasePositioned = 2 * ( 1 + layerCombo.getSelectedIndex() ) < currentPallet
               .layers();
         }
      }
      else
      {
         isBasePositioned = false;
      }

      return isBasePositioned;
   }

   public final boolean isColumnSelected()
   {
      return columnToggle.isSelected();
   }

   /**
    * Reads the last (top) entry of getInterlockFlags; column stacking returns false without
    * building the flags.
    */
   public final boolean isTopLayerInterlocked()
   {
      boolean isTopLayerInterlocked;
      if ( !columnToggle.isSelected() )
      {
         boolean[] layerSet = getInterlockFlags();
         isTopLayerInterlocked = layerSet[ layerSet.length - 1 ];
      }
      else
      {
         isTopLayerInterlocked = false;
      }

      return isTopLayerInterlocked;
   }

   /**
    * The GL clear colour is set to the panel colour only for this clear and is left at white
    * afterwards.
    */
   public static void clearView(GL2 gl)
   {
      gl.glClearColor( (float) ( backgroundColor.getRed() / 255.0 ),
         (float) ( backgroundColor.getGreen() / 255.0 ),
         (float) ( backgroundColor.getBlue() / 255.0 ), 1.0f );

      gl.glClear( GL2.GL_COLOR_BUFFER_BIT );
      gl.glClearColor( 1.0f, 1.0f, 1.0f, 1.0f );
   }

   /**
    * A load can report 0 units per layer; the field is then cleared rather than showing 0.
    */
   public final NumericField getDesiredLoadField()
   {
      int layerMax = currentPallet.unitsPerLayer();

      if ( layerMax == 0 )
      {
         desiredField.clear();
      }
      else
      {
         desiredField.setValue( layerMax );
      }

      return desiredField;
   }

   /**
    * Looks for interlocking layouts for the current unit count. If the top-layer box is clear, the
    * answer comes from a second generation with the other flag set: false when it finds no
    * layouts, true otherwise. The top-layer box is selected only when those layouts have no
    * unsupported centers. Under column stacking with an earlier selection, the layouts are rebuilt
    * and the earlier layout is reselected by its index for unitCount.
    */
   private boolean findInterlockLayouts()
   {
      SceneSampler sampler = layoutFactory.getSelectedLayout();
      // The first generation decides whether any interlock layout exists at all.
      boolean isInterlockable = layoutFactory.generateLayouts( false, false ) > 0;
      int unitCount = 0;

      if ( isInterlockable )
      {
         unitCount = currentPallet.unitsPerLayer();
         layoutFactory.hasUnsupportedCenters( unitCount );

         if ( !topLayerBox.isSelected()
            && ( isInterlockable = layoutFactory.generateLayouts( false, true ) > 0 )
            && !( isInterlockable = layoutFactory.hasUnsupportedCenters( unitCount ) ) )
         {
            topLayerBox.setSelected( true );
            isInterlockable = true;
         }
      }

      if ( columnToggle.isSelected() && sampler != null )
      {
         layoutFactory.updateAll();
         layoutFactory.setSelectedIndex( layoutFactory.indexOfLayout( unitCount, sampler ) );
      }

      return isInterlockable;
   }

   /**
    * Shows the layout model's largest cell count and clamps the desired units to it: a maximum of
    * 12 with 15 wanted puts 12 in desiredField. A load with 0 units per layer clears the field
    * instead.
    */
   public final NumericField getMaximumField()
   {
      int maxUnitsPerLayer = layoutFactory.getMaxCellCount();
      maximumField.setValue( maxUnitsPerLayer );
      int unitsPerLayer;

      if ( ( unitsPerLayer = currentPallet.unitsPerLayer() ) == 0 )
      {
         desiredField.clear();
      }
      else
      {
         if ( maxUnitsPerLayer < unitsPerLayer )
         {
            unitsPerLayer = maxUnitsPerLayer;
         }

         desiredField.setValue( unitsPerLayer );
      }

      return maximumField;
   }

   public final JCheckBox overhangCheckBox()
   {
      return overhangBox;
   }

   /**
    * The message appears only when overhang had been allowed, but the box, the value and the
    * field's enabled state are reset in every case.
    */
   public final void showOverhangWarning(String message)
   {
      if ( overhangBox.isSelected() )
      {
         JOptionPane.showMessageDialog( null, message );
      }

      overhangBox.setSelected( false );
      overhangField.setValue( 0.0 );
      overhangField.setEnabled( false );
   }

   /**
    * True only for roll or coil loads that have end caps.
    */
   private boolean isRollWithEndCaps()
   {
      if ( ( currentPallet instanceof RollCoilPanel )
         && ( (RollCoilPanel) currentPallet ).hasEndCaps() )
      {
         return true;
      }

      return false;
   }

   /**
    * Inset of the layer from the pallet edges on each axis for the analyses, or null when no
    * layout is selected. Orientation 5 measures the layout's top cover group when there is one;
    * any other orientation, or a missing cover, measures the layer scene's x and y ranges. Each
    * axis value is lowOverhang with a floor of 0.
    */
   private double[] stackOffsets(int orientation)
   {
      double[] sizes = null;
      SceneSampler sampler;

      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         sizes = new double[ 2 ];
         sizes[ 0 ] = palletDesign.length();
         sizes[ 1 ] = palletDesign.width();

         CoverCandidate intersect = null;

         if ( orientation == 5 )
         {
            intersect = topCover();
         }

         if ( intersect == null )
         {
            Layout shape = sampler.getScene();

            sizes[ 0 ] = lowOverhang( 0.0, sizes[ 0 ], shape.xRange( currentPallet ) );
            sizes[ 1 ] = lowOverhang( 0.0, sizes[ 1 ], shape.yRange( currentPallet ) );
         }
         else
         {
            sizes[ 0 ] = lowOverhang( 0.0, sizes[ 0 ], intersect.computeXBounds( currentPallet ) );
            sizes[ 1 ] = lowOverhang( 0.0, sizes[ 1 ], intersect.computeYBounds( currentPallet ) );
         }
      }

      return sizes;
   }

   /**
    * Returns the larger of the two edge insets, floored at startValue. minmax[0] + half is the gap
    * from the low pallet edge to the low load edge, and half - minmax[1] is the gap on the high
    * side. A 48 pallet with a load from -20 to 22 gives max(4, 2) = 4.
    */
   private static double lowOverhang( double startValue, double dimension, double[] minmax)
   {
      double half = dimension * 0.5;
      double result = Math.max( startValue, minmax[ 0 ] + half );

      return Math.max( result, half - minmax[ 1 ] );
   }

   /**
    * Returns the largest distance the range sticks out past either pallet edge, floored at
    * startValue. A 48 pallet with a load from -26 to 25 gives max(2, 1) = 2; a range inside the
    * pallet gives startValue.
    */
   private static double highOverhang( double startValue, double dimension, double[] minmax)
   {
      double half = dimension * 0.5;
      double result = Math.max( startValue, -minmax[ 0 ] - half );

      return Math.max( result, minmax[ 1 ] - half );
   }

   /**
    * Returns two numbers covering both axes: sizes[0] is the largest inset and sizes[1] the
    * largest overhang, with the width result chained onto the length result through startValue.
    * Both stay 0 when no layout is selected.
    */
   public final double[] getStackEdges()
   {
      double[] sizes = new double[ 2 ];

      SceneSampler sampler;

      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         Layout shape = sampler.getScene();
         double lengthLow = lowOverhang( 0.0, palletDesign.length(),
            shape.xRange( currentPallet ) );
         sizes[ 0 ] = lowOverhang( lengthLow, palletDesign.width(),
            shape.yRange( currentPallet ) );

         double lengthHigh = highOverhang( 0.0, palletDesign.length(),
            shape.xRange( currentPallet ) );
         sizes[ 1 ] = highOverhang( lengthHigh, palletDesign.width(),
            shape.yRange( currentPallet ) );
      }

      return sizes;
   }

   public final Millimeter overhangValueField()
   {
      return overhangField;
   }

   /**
    * The field is committed first so that a value still being typed counts.
    */
   public final double getOverhangAmount()
   {
      double overhang = 0.0;

      if ( !isRollWithEndCaps() && overhangBox.isSelected() )
      {
         overhangField.commit();
         overhang = overhangField.value();
      }

      return overhang;
   }

   public final NumericField getLayersField()
   {
      return layersPerLoadField;
   }

   public final void resetLayers(int newRatio)
   {
      layersPerLoadField.setValue( 1 );
   }

   public final NumericField setMaxLoadsEnabled(boolean state)
   {
      maxLoadsField.setEnabled( state );

      return maxLoadsField;
   }

   public final void openSummary()
   {
      openPanel( new SummaryPanel( this ) );
   }

   /**
    * Reopens a fresh containment or stretch wrap panel, each after building a StabilizerPanel, and
    * returns false for those two. Any other panel, or null, leaves the view alone and returns
    * true.
    */
   public final boolean refreshPanel(JPanel panel)
   {
      boolean isObjectShapeSet = true;

      if ( panel != null )
      {
         if ( panel instanceof ContainmentPanel )
         {
            new StabilizerPanel( this );
            openPanel( new ContainmentPanel( this, palletModel ) );
            isObjectShapeSet = false;
         }
         else if ( panel instanceof StretchWrapPanel )
         {
            new StabilizerPanel( this );
            openPanel( new StretchWrapPanel( this, palletModel ) );
            isObjectShapeSet = false;
         }
      }

      return isObjectShapeSet;
   }

   public final String getFrontSpanText()
   {
      String deckLabel = "Spans "
         + Millimeter.formatLength( analysis.deckLengthSpan.value() )
         + " L & " + Millimeter.formatLength( analysis.deckWidthSpan.value() )
         + " W";

      return deckLabel;
   }

   public final String getBackSpanText()
   {
      String bottomLabel = "Spans "
         + Millimeter.formatLength( analysis.bottomLengthSpan.value() )
         + " L & " + Millimeter.formatLength( analysis.bottomWidthSpan.value() )
         + " W";

      return bottomLabel;
   }

   /**
    * Distance by which the whole range lies beyond one pallet edge, otherwise 0. With a length of
    * 48, a range from 26 to 30 gives 26 - 24 = 2, and -30 to -26 gives 26 - 24 = 2 through the
    * second term. A range that crosses the pallet gives 0.
    */
   private static double excess( double dimension, double[] minmax)
   {
      double half = dimension * 0.5;
      double result = Math.max( 0.0, minmax[ 0 ] - half );

      return Math.max( result, -minmax[ 1 ] - half );
   }

   /**
    * Uses the x range from supportBounds, which includes the interlock cover whenever interlocking
    * applies.
    */
   public final double lengthOverhang()
   {
      double[][] bounds = supportBounds();

      return excess( palletDesign.length(), bounds[ 0 ] );
   }

   public final double widthOverhang()
   {
      double[][] bounds = supportBounds();

      return excess( palletDesign.width(), bounds[ 1 ] );
   }

   /**
    * Restores the title and enables the field each time the field is handed out.
    */
   public final Millimeter getHeightRequirementField()
   {
      heightRequirementField.setTitle( "Height Requirement: " );
      heightRequirementField.setEnabled( true );

      return heightRequirementField;
   }

   /**
    * Refreshes the layer field, applies the height requirement, recomputes the weight and returns
    * the total load label. layers is read before fitLayers, so when the fitted count is larger the
    * earlier count is written back; with no requirement, maxLayerCount is layers + 1 and the
    * current count is simply rewritten. For example, 5 layers fitting 3 stay at 3, while 5 layers
    * fitting 7 go back to 5.
    */
   public final Mass getSummaryComponent()
   {
      layersPerLoadField.refresh();
      int layers = currentPallet.layers();
      int maxLayerCount = layers + 1;

      if ( heightRequirementField.isSet() )
      {
         maxLayerCount = fitLayers( currentPallet );
      }

      if ( layers < maxLayerCount )
      {
         layersPerLoadField.setValue( layers );
         currentPallet.setLayers( layers );
      }

      recalculateWeight();

      return totalLoadLabel;
   }

   public final double getTotalLoadValue()
   {
      return totalLoadLabel.value();
   }

   public final double unitLength()
   {
      return getTotalLength();
   }

   public final double unitWidth()
   {
      return getTotalWidth();
   }

   public final int containerCount()
   {
      return containerModel.countPallets();
   }

   /**
    * With no layout, both ranges are the pallet's own, centered at 0; otherwise they are the
    * layout's frame bounds for the load.
    */
   public final double[][] layerBounds()
   {
      SceneSampler sampler = layoutFactory.getSelectedLayout();
      double[][] bounds;

      if ( sampler == null )
      {
         double l = palletDesign.length();

         bounds = SceneSampler.makeRanges( l, palletDesign.width() );
      }
      else
      {
         bounds = sampler.getFrameBounds( currentPallet );
      }

      return bounds;
   }

   /**
    * Splits each [start, end] pair of x into four edges: start, start + endCap, end - endCap and
    * end. [-20, 20] with a cap of 3 becomes [-20, -17, 17, 20]. x needs an even length, and the
    * result is twice as long.
    */
   private static double[] splitEndCaps( double endCap, double[] x)
   {
      double[] transform = new double[ 2 * x.length ];
      int transformedIndex = 0;

      for ( int i = 0; i < x.length; i += 2 )
      {
         transform[ transformedIndex ] = x[ i ];
         transform[ transformedIndex + 1 ] =
            transform[ transformedIndex ] + endCap;

         transform[ transformedIndex + 3 ] = x[ i + 1 ];
         transform[ transformedIndex + 2 ] =
            transform[ transformedIndex + 3 ] - endCap;

         transformedIndex += 4;
      }

      return transform;
   }

   /**
    * Like layerBounds but using the ramp bounds. For roll loads with end caps, the axis named by
    * endCapAxis is split into cap and core pieces: 1 splits the second row and 2 the first. Any
    * other axis value leaves the bounds unchanged.
    */
   public final double[][] getLoadBoundsFull()
   {
      SceneSampler sampler = layoutFactory.getSelectedLayout();
      double[][] bounds;

      if ( sampler == null )
      {
         double l = palletDesign.length();

         bounds = SceneSampler.makeRanges( l, palletDesign.width() );
      }
      else
      {
         bounds = sampler.getRampBounds( currentPallet );

         RollCoilPanel roll;

         if ( currentPallet instanceof RollCoilPanel
            && ( roll = (RollCoilPanel) currentPallet ).hasEndCaps() )
         {
            double capDepth = roll.endCapDepth();

            switch ( roll.endCapAxis() )
            {
            case 1:
               bounds[ 1 ] = splitEndCaps( capDepth,
                  bounds[ 1 ] );

               break;

            case 2:
               bounds[ 0 ] = splitEndCaps( capDepth,
                  bounds[ 0 ] );

               break;

            default:
               break;
            }
         }
      }

      return bounds;
   }

   /**
    * Starts from the bounding box of layer and load, then replaces the first two rows with the
    * layer's x and y ranges. Those ranges are widened by the interlock cover when interlocking is
    * on and at least one layer is interlocked.
    */
   public final double[][] supportBounds()
   {
      SceneSampler sampler = layoutFactory.getSelectedLayout();
      double[][] bounds;

      if ( sampler == null )
      {
         double l = palletDesign.length();

         bounds = SceneSampler.makeRanges( l, palletDesign.width() );
      }
      else
      {
         Layout layerShape = sampler.getScene();

         bounds = CoverCandidate
            .boundingBox( currentPallet, layerShape );

         double[] bottomBounds = layerShape.xRange( currentPallet );
         double[] topBounds = layerShape.yRange( currentPallet );

         if ( interlockToggle.isSelected() && interlockedLayerCount() > 0 )
         {
            CoverCandidate cover = sampler.getGroup();

            bottomBounds = union( bottomBounds,
               cover.computeXBounds( currentPallet ) );

            topBounds = union( topBounds,
               cover.computeYBounds( currentPallet ) );
         }

         bounds[ 0 ] = bottomBounds;
         bounds[ 1 ] = topBounds;
      }

      return bounds;
   }

   /**
    * Both arrays are [min, max] pairs and the result spans both: [-24, 24] and [-25, 22] give
    * [-25, 24].
    */
   private static double[] union( double[] rangeA, double[] rangeB)
   {
      double min = Math.min( rangeA[ 0 ], rangeB[ 0 ] );
      double max = Math.max( rangeA[ 1 ], rangeB[ 1 ] );

      return new double[]
      { min, max };
   }

   /**
    * Returns the cover group of the selected layout, or null when no layout is selected.
    */
   private CoverCandidate topCover()
   {
      CoverCandidate cover = null;

      SceneSampler sampler;

      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         cover = sampler.getGroup();
      }

      return cover;
   }

   /**
    * Returns the cells of the cover group, or null when there is no layout or no cover.
    */
   public final Vertex[] getSupportPieces()
   {
      Vertex[] coordinates = null;

      CoverCandidate cover;
      if ( ( cover = topCover() ) != null )
      {
         coordinates = cover.getCells();
      }

      return coordinates;
   }

   /**
    * Overall length: the pallet length widened by the layout's extents and cover group, so a 48
    * pallet with extents from -25 to 25 gives 50. The pallet span is the floor, so a smaller load
    * still reports the pallet length.
    */
   public final double getTotalLength()
   {
      double palletLength = palletDesign.length();
      double[] unitLoadBounds =
      { palletLength * -0.5, palletLength * 0.5 };

      SceneSampler sampler;

      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         unitLoadBounds = union( unitLoadBounds,
            sampler.getExtents( currentPallet ) );

         CoverCandidate cover;

         if ( ( cover = sampler.getGroup() ) != null )
         {
            unitLoadBounds = union( unitLoadBounds,
               cover.computeXBounds( currentPallet ) );
         }
      }

      return unitLoadBounds[ 1 ] - unitLoadBounds[ 0 ];
   }

   /**
    * Works like getTotalLength on the width axis, using the layout's offsets.
    */
   public final double getTotalWidth()
   {
      double palletWidth = palletDesign.width();
      double[] unitLoadBounds =
      { palletWidth * -0.5, palletWidth * 0.5 };

      SceneSampler sampler;
      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         unitLoadBounds = union( unitLoadBounds,
            sampler.getOffsets( currentPallet ) );

         CoverCandidate cover;

         if ( ( cover = sampler.getGroup() ) != null )
         {
            unitLoadBounds = union( unitLoadBounds,
               cover.computeYBounds( currentPallet ) );
         }
      }

      return unitLoadBounds[ 1 ] - unitLoadBounds[ 0 ];
   }

   /**
    * Like getTotalLength but without the cover group, so only the layer itself can widen the
    * pallet length.
    */
   public final double layerLength()
   {
      double overhangLength = palletDesign.length();
      double[] unitLoadBounds =
      { overhangLength * -0.5, overhangLength * 0.5 };

      SceneSampler sampler;
      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         unitLoadBounds = union( unitLoadBounds,
            sampler.getExtents( currentPallet ) );
      }

      return unitLoadBounds[ 1 ] - unitLoadBounds[ 0 ];
   }

   public final double layerWidth()
   {
      double overhangWidth = palletDesign.width();
      double[] unitLoadBounds =
      { overhangWidth * -0.5, overhangWidth * 0.5 };

      SceneSampler sampler;
      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         unitLoadBounds = union( unitLoadBounds,
            sampler.getOffsets( currentPallet ) );
      }

      return unitLoadBounds[ 1 ] - unitLoadBounds[ 0 ];
   }

   /**
    * Passes the boxes to the selected layout; nothing happens when no layout is selected.
    */
   public final void applyCheckBoxes(JCheckBox topLayer, JCheckBox topTwo)
   {
      SceneSampler sampler;
      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         sampler.setCheckBoxes( topLayer, topTwo );
      }
   }

   public final Track getTrack()
   {
      return containerModel.getCurrentLayout();
   }

   public final double getContainerLoad()
   {
      // Commits the container limit field so that a typed value counts.
      containerModel.loadLimit.commit();

      return containerModel.loadLimit.value();
   }

   public final StateFlags getFlags()
   {
      return viewState;
   }

   public final boolean isViewFlagged()
   {
      return viewState.isSet();
   }

   /**
    * Picks altChecker for block pallets and standardChecker otherwise, refreshing it before
    * returning it.
    */
   public final LayerSolver layerSolver()
   {
      LayerSolver s;
      if ( palletDesign.isBlock() )
      {
         s = altChecker;
      }
      else
      {
         s = standardChecker;
      }

      s.refresh();

      return s;
   }

   /**
    * Pallet height plus cargo height; the cargo adds nothing when there is no layout or the layout
    * has zero rows.
    */
   public final double loadHeight()
   {
      double maxCargoHeight = 0.0;

      SceneSampler sampler;

      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null
         && sampler.getRows() > 0 )
      {
         maxCargoHeight = sampler.getLoadHeight( currentPallet );
      }

      return maxCargoHeight + palletDesign.height();
   }

   /**
    * Each dimension is divided by 12 before multiplying, so 48 by 40 by 60 gives 4 x 3.333 x 5 =
    * 66.7.
    */
   public final double getUnitLoadVolume()
   {
      double volume = getTotalLength();

      volume /= 12.0;
      volume *= getTotalWidth() / 12.0;
      volume *= loadHeight() / 12.0;

      return volume;
   }

   /**
    * Adds the pallet weight to the load weight from getAdditionalHeight. The result is a weight,
    * and it is compared with container limits and capacities.
    */
   public final double getTotalHeight()
   {
      double unitLoadWeight = getAdditionalHeight();

      return unitLoadWeight + palletDesign.weight();
   }

   /**
    * Load weight above the pallet: a generic load's unit weight, the total load label for layered
    * loads, or 0 for an empty load, plus the wrap model's weight in every case.
    */
   public final double getAdditionalHeight()
   {
      double unitWeight = 0.0;

      if ( currentPallet instanceof GenericLoad )
      {
         unitWeight = currentPallet.unitWeight();
      }
      else if ( supportsLayers() )
      {
         unitWeight = totalLoadLabel.value();
      }

      return unitWeight + palletModel.weight();
   }

   /**
    * Returns a two-element array holding the x and y centre that weightAndCenter fills in.
    */
   public final double[] centerOfGravity()
   {
      double[] dimensions = new double[ 2 ];
      weightAndCenter( dimensions );

      return dimensions;
   }

   /**
    * For each axis, how far the placed units reach past each pallet edge, or null when no layout
    * is selected. Each floor cell widens the ranges by the half sizes of one unit. The low end is
    * then turned into an outward distance, and the half pallet is subtracted from the high end. A
    * 48 length with units from -26 to 25 gives [2, 1].
    */
   public final double[][] layerOffsets()
   {
      double[][] dimensions = null;

      SceneSampler sampler;
      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         double halfLength = 0.5 * currentPallet.length();
         double halfWidth = 0.5 * currentPallet.width();
         double halfHeight = 0.5 * currentPallet.layerHeight();
         Vertex[] coordinateSet = sampler.getFloors();

         // Start with empty ranges that each placement widens.
         dimensions = new double[ 2 ][ 2 ];
         dimensions[ 1 ][ 0 ] = Float.MAX_VALUE;
         dimensions[ 0 ][ 0 ] = Float.MAX_VALUE;
         dimensions[ 1 ][ 1 ] = -Float.MAX_VALUE;
         dimensions[ 0 ][ 1 ] = -Float.MAX_VALUE;

         for ( int i = 0; i < coordinateSet.length; i++ )
         {
            coordinateSet[ i ].expandBounds( halfLength, halfHeight, halfWidth,
               dimensions );
         }
      }

      if ( dimensions != null )
      {
         double length = 0.5 * palletDesign.length();
         dimensions[ 0 ][ 0 ] += length;
         dimensions[ 0 ][ 0 ] = -dimensions[ 0 ][ 0 ];
         dimensions[ 0 ][ 1 ] -= length;

         double depth = 0.5 * palletDesign.width();
         dimensions[ 1 ][ 0 ] += depth;
         dimensions[ 1 ][ 0 ] = -dimensions[ 1 ][ 0 ];
         dimensions[ 1 ][ 1 ] -= depth;
      }

      return dimensions;
   }

   /**
    * Returns the stack weight and leaves the centre of gravity in dimensions, which needs two
    * slots. It starts from the weight centerWeight returns, with dimensions as centerWeight leaves
    * them. Each layer cell adds its weight scaled by the non-interlocked layer count at its x and
    * y, and each cover cell adds topCount unit weights. The wrap weight joins the divisor but adds
    * no moment, so it pulls the centre toward 0. Two equal cells at x = -10 and 10 give x = 0.
    */
   public final double weightAndCenter(double[] dimensions)
   {
      double totalWeight = palletDesign.centerWeight( dimensions );
      SceneSampler sampler;
      if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
      {
         double unitWeight = currentPallet.unitWeight();
         Layout shape = sampler.getScene();
         Vertex[] coordinateSet = shape.cells();

         getInterlockFlags();
         int allCount = layersPerLoadField.value();
         int topCount = interlockedLayerCount();
         // The layers split into plain ones, placed by the scene cells, and interlocked ones,
         // placed by the current cover candidate.
         int flatCount = allCount - topCount;

         for ( int i = 0; i < coordinateSet.length; i++ )
         {
            Vertex v = coordinateSet[ i ];
            double vWeight = v.scaledBy( flatCount, unitWeight );
            totalWeight += vWeight;
            dimensions[ 0 ] += vWeight * v.coordX;
            dimensions[ 1 ] += vWeight * v.coordY;
         }

         if ( topCount > 0 )
         {
            Vertex[] topSet = shape.currentCandidate().getCells();
            double capWeight = topCount * unitWeight;

            for ( int i = 0; i < topSet.length; i++ )
            {
               Vertex v = topSet[ i ];
               totalWeight += capWeight;
               dimensions[ 0 ] += capWeight * v.coordX;
               dimensions[ 1 ] += capWeight * v.coordY;
            }
         }
      }

      double stackWeight = totalWeight + palletModel.weight();
      dimensions[ 0 ] /= stackWeight;
      dimensions[ 1 ] /= stackWeight;

      return stackWeight;
   }

   /**
    * Counts the true entries of getInterlockFlags; column stacking counts 0.
    */
   private int interlockedLayerCount()
   {
      int topLayerCount = 0;

      if ( !columnToggle.isSelected() )
      {
         boolean[] layerSet = getInterlockFlags();

         for ( int i = 0; i < layerSet.length; i++ )
         {
            if ( layerSet[ i ] )
            {
               topLayerCount++;
            }
         }
      }

      return topLayerCount;
   }

   /**
    * Returns "Column" when the load cannot interlock or column stacking is chosen, and "Interlock"
    * otherwise; getLayoutTitle appends " Stacked".
    */
   public final String getLayoutName()
   {
      String stackingStyle = "Interlock";

      if ( !currentPallet.isInterlockable() || columnToggle.isSelected() )
      {
         stackingStyle = "Column";
      }

      return stackingStyle;
   }

   public final void setColumnStacked(boolean state)
   {
      columnToggle.setSelected( state );
   }

   /**
    * Interlocking is offered only for interlockable loads, only outside column stacking and the
    * layout model's interlock mode, and not for bulk bags.
    */
   public final boolean canInterlock()
   {
      return currentPallet.isInterlockable() && !columnToggle.isSelected()
         && !layoutFactory.isInterlockMode()
         && !( currentPallet instanceof BulkBag );
   }

   /**
    * Empty unless the interlock toggle is on; otherwise names the first selected box, checking
    * all, then one, two and three.
    */
   public final String interlockLevel()
   {
      String layerStyle = "";

      if ( interlockToggle.isSelected() )
      {
         if ( allLayersBox.isSelected() )
         {
            layerStyle = "All";
         }
         else if ( topLayerBox.isSelected() )
         {
            layerStyle = "One";
         }
         else if ( topTwoBox.isSelected() )
         {
            layerStyle = "Two";
         }
         else if ( topThreeBox.isSelected() )
         {
            layerStyle = "Three";
         }
      }

      return layerStyle;
   }

   public final WrapPanel getPalletSpecs()
   {
      palletModel.refresh();

      return palletModel;
   }

   public final SwitchBank getStackingState()
   {
      return stackingState;
   }

   /**
    * The load variability chosen with the stabilizers (High, Medium or Low), as the analysis page
    * shows it.
    */
   public final String getPalletName()
   {
      return palletModel.description();
   }

   /**
    * Pallet cost rounded to cents: 12.3456 becomes 12.35.
    */
   public final double getRoundedPalletDepth()
   {
      return Math.round( palletModel.cost() * 100.0 ) / 100.0;
   }

   /**
    * Total cost, rounded to cents the same way.
    */
   public final double getRoundedPalletWidth()
   {
      return Math.round( palletModel.totalCost() * 100.0 ) / 100.0;
   }

   public final void setStackHeightLimit(double safeLoad)
   {
      unitLoadSafeLabel.setValue( safeLoad );
   }

   /**
    * Empty and generic loads have no layers; every other load type does.
    */
   public final boolean supportsLayers()
   {
      if ( !( currentPallet instanceof EmptyLoad )
         && !( currentPallet instanceof GenericLoad ) )
      {
         return true;
      }

      return false;
   }

   public final int getLayerCount()
   {
      return layersPerLoadField.value();
   }

   /**
    * Interlock mode on the layout model limits a stack to one load; otherwise the max loads field
    * decides.
    */
   public final int getLoadsPerStack()
   {
      int maximumLoads = 1;

      if ( !layoutFactory.isInterlockMode() )
      {
         maximumLoads = maxLoadsField.value();
      }

      return maximumLoads;
   }

   /**
    * Builds "L x W x H" from three-decimal lengths, marked '' or, in metric, "mm", followed by the
    * pallet style and load type names.
    */
   public final String getDimensionSummary()
   {
      String unit = "''";

      if ( UnitField.isMetric() )
      {
         unit = "mm ";
      }

      String label = Millimeter.format( 3, getTotalLength() ) + unit
         + "L";

      label += " x ";
      label += Millimeter.format( 3, getTotalWidth() ) + unit
         + "W";

      label += " x ";
      label += Millimeter.format( 3, loadHeight() ) + unit
         + "H";

      label += " , " + palletDesign.styleName();
      label += " , " + currentPallet.typeName();

      return label;
   }

   public final String getLayoutTitle()
   {
      return getLayoutName() + " Stacked";
   }

   public final PalletDesignPanel getPalletDesign()
   {
      return palletDesign;
   }

   public final double palletLength()
   {
      return palletDesign.length();
   }

   public final double getLengthDimensionCopy()
   {
      return palletDesign.length();
   }

   public final double palletWidth()
   {
      return palletDesign.width();
   }

   public final double getWidthDimensionCopy()
   {
      return palletDesign.width();
   }

   /**
    * Block pallets report the first entry of boardLengths; stringer pallets report the bottom
    * board length from ComponentBoards.
    */
   public final double getOverhangHeightCopy()
   {
      double depth;

      if ( palletDesign.isBlock() )
      {
         depth = palletDesign.boardLengths()[ 0 ];
      }
      else
      {
         depth = ComponentBoards.bottomLength();
      }

      return depth;
   }

   public final double getWidthOfDesign()
   {
      return palletDesign.width();
   }

   public static double getGlobalValue()
   {
      return ComponentBoards.thickness();
   }

   /** The thickness of the top deckboards, as the cut list and the specification page show it. */
   public final double getFirstRunValue()
   {
      return ComponentBoards.getTopThickness();
   }

   public final double getStepCountValue()
   {
      return ComponentBoards.getTopThickness();
   }

   /** The outline diagrams of the specification page for the current pallet. */
   public final app.pallet3.PalletPlan getActiveRuns()
   {
      return new app.pallet3.PalletPlan( palletDesign );
   }

   /** The fastener details that the fastener and durability reports need. */
   public final void openDetailsPanel()
   {
      openPanel( new app.stringer.Durability( this ) );
   }

   public final double getPalletHeight()
   {
      return palletDesign.height();
   }

   public final double getThicknessOfAssembly()
   {
      return palletDesign.height();
   }

   public final double palletWeight()
   {
      return palletDesign.weight();
   }

   /**
    * Block pallets count as stackable whatever the step state; stringer pallets need the
    * pallet-ready flag.
    */
   public final boolean isStackable()
   {
      if ( !palletDesign.isBlock() && !stackingState.isPalletReady() )
      {
         return false;
      }

      return true;
   }

   public final boolean isCopyMode()
   {
      return palletDesign.isBlock();
   }

   /**
    * Moves the load's saved settings into the controls. Int slot 0 holds the stacking mode: 0 is
    * column, 1 to 3 are the top one, two or three layers, and values above 3 mean all layers. Slot
    * 1 is the overhang flag, and the wrap model reads its values from index 2 on. Double slot 0 is
    * the overhang, and the wrap model reads from index 1 on. Nothing changes for empty loads or
    * loads without int settings.
    */
   private void loadSettings()
   {
      IntArrayModel settings;

      if ( ( currentPallet != null )
         && ( !( currentPallet instanceof EmptyLoad ) )
         && ( ( settings = currentPallet.intSettings() ).size() > 0 ) )
      {
         int mode;
         if ( ( mode = settings.get( 0 ) ) == 0 )
         {
            columnToggle.setSelected( true );
            interlockToggle.setSelected( false );
         }
         else
         {
            interlockToggle.setSelected( true );
            columnToggle.setSelected( false );
            topLayerBox.setSelected( mode == 1 );
            topTwoBox.setSelected( mode == 2 );
            topThreeBox.setSelected( mode == 3 );
            allLayersBox.setSelected( 3 < mode );
         }

         overhangBox.setSelected( settings.get( 1 ) != 0 );
         overhangField.setEnabled( overhangBox.isSelected() );
         palletModel.load( 2, settings );
         DoubleArrayModel option;

         if ( ( option = currentPallet.doubleSettings() ).size() > 0 )
         {
            overhangField.setValue( option.get( 0 ) );
            palletModel.load( 1, option );
         }
      }
   }

   /**
    * The inverse of loadSettings: the mode is written as 0 for column, 1 to 3 for top layers and 4
    * for all layers. Before that, it shows the load's layer count and units per layer in their
    * fields.
    */
   private void storeSettings()
   {
      if ( ( currentPallet != null )
         && ( !( currentPallet instanceof EmptyLoad ) ) )
      {
         layersPerLoadField.setValue( currentPallet.layers() );

         int layerMax = currentPallet.unitsPerLayer();
         if ( layerMax == 0 )
         {
            desiredField.clear();
         }
         else
         {
            desiredField.setValue( layerMax );
         }

         IntArrayModel settings = currentPallet.intSettings();
         int mode = 0;
         if ( interlockToggle.isSelected() )
         {
            if ( topLayerBox.isSelected() )
            {
               mode = 1;
            }
            else if ( topTwoBox.isSelected() )
            {
               mode = 2;
            }
            else if ( topThreeBox.isSelected() )
            {
               mode = 3;
            }
            else
            {
               mode = 4;
            }
         }

         settings.set( 0, mode );
         int flag = 0;
         if ( overhangBox.isSelected() )
         {
            flag++;
         }

         settings.set( 1, flag );
         palletModel.store( 2, settings );
         DoubleArrayModel option = currentPallet.doubleSettings();
         option.set( 0, overhangField.value() );
         palletModel.store( 1, option );
      }
   }

   /**
    * Switches the current load. storeSettings runs before the switch so the outgoing load keeps
    * the control state. Only a real change clears the height requirement, reloads the settings and
    * marks the load step as not done. A null type installs a fresh empty load without storing
    * anything.
    */
   public final void setLayout(Object packageType)
   {
      if ( packageType == null )
      {
         currentPallet = layoutFactory.newEmptyLayout();
         stackingState.setLoadDone( false );
         return;
      }

      LoadObject previousPallet = currentPallet;
      storeSettings();
      currentPallet = layoutFactory.setCurrentLayout( packageType );

      if ( currentPallet != previousPallet )
      {
         heightRequirementField.clear();
         loadSettings();
         stackingState.setLoadDone( false );
         layoutFactory.setCurrentLayout( currentPallet );
      }

      layersPerLoadField.setValue( currentPallet.layers() );
   }

   public final void selectGeneralPurpose()
   {
      setLayout( selectLayout( "GeneralPurpose" ) );
   }

   /**
    * Tab indices used here and below: 0 for the load step, 1 for the pallet step and 2 for the
    * stacking analysis.
    */
   public final void notifyLoadChanged()
   {
      stackingState.setLoadDone( true );

      if ( uiListener != null )
      {
         uiListener.updateTabs( 0 );
      }
   }

   /**
    * Marks the pallet both done and ready; hasPalletDesign and analyzeLayouts read the ready flag.
    */
   public final void notifyPalletChanged()
   {
      stackingState.setPalletDone( true );
      stackingState.setPalletReady( true );

      if ( uiListener != null )
      {
         uiListener.updateTabs( 1 );
      }
   }

   public final void setAnalysisFlag(boolean state)
   {
      stackingState.setStackingDone( state );

      if ( uiListener != null )
      {
         uiListener.updateTabs( 2 );
      }
   }

   /**
    * The company information window, made when first asked for.
    */
   public final OrientationSet getOrientationSet()
   {
      if ( orientationSet == null )
      {
         orientationSet = new OrientationSet();
      }

      return orientationSet;
   }

   /**
    * Creates the orientation set first when it does not exist yet.
    */
   public final InfoFields getInfoFields()
   {
      return getOrientationSet().getInfoFields();
   }

   /**
    * True once the company information window has been offered, so printed pages carry its table.
    */
   public final boolean hasOrientations()
   {
      return orientationSet != null && orientationSet.isShown();
   }

   /**
    * True once a pallet has been designed for this session (notifyPalletChanged marks it ready).
    */
   public final boolean hasPalletDesign()
   {
      return stackingState.isPalletReady();
   }

   public final Load getLoad()
   {
      return currentPallet;
   }

   public final LayoutModel getLayoutFactory()
   {
      return layoutFactory;
   }

   /**
    * Switches the current load by name, storing the old settings first and loading the new ones.
    * When the load changes, the layout model adopts it only if the pallet already has blocks
    * (block pallets) or boards (stringer pallets), and roll and box loads update their caps or
    * box. Whenever a load was found, it is refreshed.
    */
   public final LoadObject selectLayout(String name)
   {
      storeSettings();
      LoadObject previous = currentPallet;
      currentPallet = layoutFactory.findLayoutByName( name );
      loadSettings();

      if ( previous != currentPallet )
      {
         stackingState.setLoadDone( false );

         if ( palletDesign.isBlock() )
         {
            if ( palletDesign.blocks().length > 0 )
            {
               layoutFactory.setCurrentLayout( currentPallet );
            }
         }
         else if ( ComponentBoards.boards.size() > 0 )
         {
            layoutFactory.setCurrentLayout( currentPallet );
         }

         if ( currentPallet instanceof RollCoilPanel )
         {
            RollCoilPanel roll = (RollCoilPanel) currentPallet;

            roll.updateCaps();
         }
         else if ( currentPallet instanceof CorrugatedBoxPanel )
         {
            ( (CorrugatedBoxPanel) currentPallet ).updateBox();
         }
      }

      if ( currentPallet != null )
      {
         currentPallet.refresh();
      }

      return currentPallet;
   }

   public final void setSelectedGroup(UnitField[] fields, int group)
   {
      selectedGroup = group;
   }

   public final int getCurrentPanelIndex()
   {
      return selectedGroup;
   }

   /**
    * Commits the fields before copying layers and units per layer into the package and recomputing
    * it, then shows the fields in the current unit system.
    */
   public final void refreshFields()
   {
      if ( currentPallet != null )
      {
         if ( parameterArray != null )
         {
            for ( int i = 0; i < parameterArray.length; i++ )
            {
               parameterArray[ i ].commit();
            }
         }

         deliveredPrice.commit();
         overhangField.commit();
         layersPerLoadField.commit();
         maxLoadsField.commit();
         desiredField.commit();

         if ( currentPallet != null )
         {
            currentPallet.setLayers( layersPerLoadField.value() );
            currentPallet.setUnitsPerLayer( desiredField.value() );
         }

         heightRequirementField.commit();
         currentPallet.recompute();
      }

      // The shared fields and the pallet's show their values and unit names in the current units.
      for ( UnitField field : new UnitField[] { deliveredPrice, overhangField, heightRequirementField,
         unitLoadSafeLabel, totalLoadLabel, lineLoadField } )
      {
         field.refresh();
      }
      palletDesign.updateFields();
   }

   /**
    * The rack span when racked across the length, as the analysis page shows it.
    */
   public final double getStackingLoad()
   {
      return palletDesign.lengthSpan( false );
   }

   /**
    * The rack span when racked across the width.
    */
   public final double getStackingWeight()
   {
      return palletDesign.widthSpan( false );
   }

   public final double topSpan()
   {
      return palletDesign.topSpan();
   }

   public final double bottomSpan()
   {
      return palletDesign.bottomSpan();
   }

   public final LoadPlanner getContainerHandler()
   {
      return containerModel;
   }

   public final boolean isWallLayout()
   {
      return currentPallet instanceof CorrugatedBoxPanel;
   }

   /**
    * True only for a box load whose side-down option is clear.
    */
   public final boolean hasWallMode()
   {
      CorrugatedBoxPanel box;
      if ( ( ( box = getWallLayout() ) != null )
         && ( layoutFactory.getSideDownCheckBox().isSelected() ) )
      {
         box = null;
      }

      return box != null;
   }

   public final CorrugatedBoxPanel getWallLayout()
   {
      CorrugatedBoxPanel box = null;

      if ( currentPallet instanceof CorrugatedBoxPanel )
      {
         box = (CorrugatedBoxPanel) currentPallet;
      }

      return box;
   }

   /**
    * Box loads give their own wall thickness; any other load gets 0.25 after a message dialog.
    */
   public final double wallThickness()
   {
      double thickness = 0.25;
      CorrugatedBoxPanel box;
      if ( ( box = getWallLayout() ) == null )
      {
         JOptionPane.showMessageDialog( null,
            "Wall thickness value is not available using default of0.25"
               + " inches." );
      }
      else
      {
         thickness = box.wallThickness();
      }

      return thickness;
   }

   /**
    * Takes the layout model's current load back as the current load.
    */
   public final LoadObject resetPallet()
   {
      currentPallet = layoutFactory.getCurrentLayout();

      return currentPallet;
   }

   /**
    * Generic loads count 1. Other loads use the selected layout's row count, or the load's units
    * per layer when no layout is selected.
    */
   public final int getLayersPerUnit()
   {
      int layerCount = 1;

      if ( !( currentPallet instanceof GenericLoad ) )
      {
         SceneSampler sampler;

         if ( ( sampler = layoutFactory.getSelectedLayout() ) == null )
         {
            layerCount = currentPallet.unitsPerLayer();
         }
         else
         {
            layerCount = sampler.getRows();
         }
      }

      return layerCount;
   }

   public final void refreshContainer()
   {
      if ( containerModel != null )
      {
         containerModel.refresh();
      }
   }

   /**
    * Does nothing when the layout model has no placements. Returns the total load, which the
    * overview page shows as the payload.
    */
   public final Mass refreshTotalLoad()
   {
      Vertex[] coordinates;
      if ( ( coordinates = layoutFactory.getSelectedPieces() ) != null )
      {
         // Each placement scales the unit weight by the layer count. The label keeps its old value
         // when there are no placements.
         int layerCount = layersPerLoadField.value();
         double unitLoadWeight = currentPallet.unitWeight();
         double totalLoadWeight = 0.0;

         for ( int i = 0; i < coordinates.length; i++ )
         {
            totalLoadWeight += coordinates[ i ].scaledBy( layerCount, unitLoadWeight );
         }

         totalLoadLabel.setValue( totalLoadWeight );
      }
      return totalLoadLabel;
   }

   /**
    * Runs only for loads with layers, a ready pallet and no run in progress. It applies the
    * desired unit count and clears it when the maximum is smaller, then recomputes the weight. It
    * falls back to column stacking when no interlock layouts are found, rebuilds the layouts and
    * tries to keep the earlier selection.
    */
   public final void analyzeLayouts()
   {
      if ( ( !analysisRunning ) && ( supportsLayers() )
         && ( stackingState.isPalletReady() ) )
      {
         desiredField.commit();
         int unitsPerLayer = desiredField.value();
         currentPallet.setUnitsPerLayer( unitsPerLayer );
         // The static flag is set before any layout work so that nested calls return at once.
         analysisRunning = true;
         int maxUnitsPerLayer = layoutFactory.getMaxCellCount();
         maximumField.setValue( maxUnitsPerLayer );

         if ( maxUnitsPerLayer < desiredField.value() )
         {
            desiredField.clear();
         }

         recalculateWeight();
         int selectedIndex = layoutFactory.getSelectedIndex();
         boolean isBasePositioned;

         // isBasePositioned is false inside this branch, so the three calls turn side-down and
         // interlock off and column stacking on.
         if ( ( !( isBasePositioned = findInterlockLayouts() ) )
            && ( !columnToggle.isSelected() ) )
         {
            layoutFactory.setSideDownChoice( isBasePositioned );
            interlockToggle.setSelected( isBasePositioned );
            columnToggle.setSelected( !isBasePositioned );
         }

         layoutFactory.updateAll();
         SceneSampler oldSampler;

         // The earlier index is restored when it still exists and either has the wanted unit count
         // or the new selection lacks it. This keeps a matching new layout from being replaced by
         // a non-matching old one.
         if ( ( oldSampler = layoutFactory.getLayoutEntry( selectedIndex ) ) != null
            && ( ( oldSampler.getRows() == unitsPerLayer )
               || ( layoutFactory.getSelectedLayout().getRows() != unitsPerLayer ) ) )
         {
            layoutFactory.setSelectedIndex( selectedIndex );
         }

         analysisRunning = false;
      }
   }

   public final void rebuildLayouts()
   {
      layoutFactory.rebuildLayouts();
      layoutFactory.updateAll();
   }

   /**
    * Total units on the pallet: with complex segments, the selected layout's getIndexFor(1), or 0
    * with no layout; otherwise units per layer times layers, so 12 units and 5 layers give 60.
    */
   public final int getLayerCountTotal()
   {
      int layerCount = 0;

      if ( layoutFactory.hasComplexSegments() )
      {
         SceneSampler sampler;

         if ( ( sampler = layoutFactory.getSelectedLayout() ) != null )
         {
            layerCount = sampler.getIndexFor( 1 );
         }
      }
      else
      {
         layerCount = getLayersPerUnit() * layersPerLoadField.value();
      }

      return layerCount;
   }

   /**
    * The load's weight model is updated first so that unitWeight is current; 25 per unit times 60
    * units gives 1500.
    */
   public final void recalculateWeight()
   {
      currentPallet.weightModel().update();
      double totalWeight = currentPallet.unitWeight() * getLayerCountTotal();
      totalLoadLabel.setValue( totalWeight );
   }

   public final CapacityAnalyzer getStackAnalysis()
   {
      CapacityAnalyzer analyzer;

      if ( palletDesign.isBlock() )
      {
         analyzer = palletAnalysis;
      }
      else
      {
         analyzer = fastenerAnalysis;
      }

      return analyzer;
   }

   /**
    * A FastenerAnalysis goes to the stringer slot; anything else is cast to PalletAnalysis, so
    * other analyzer types throw ClassCastException.
    */
   public final void setStackAnalysis(
      CapacityAnalyzer analysis)
   {
      if ( analysis instanceof FastenerAnalysis )
      {
         fastenerAnalysis = (FastenerAnalysis) analysis;
         return;
      }

      palletAnalysis = (PalletAnalysis) analysis;
   }

   /**
    * Returns whether any container mode is active. When one is, a unit load heavier than the
    * container's load limit brings a one-time message; getTotalHeight supplies the unit load
    * weight.
    */
   public final boolean checkContainerFit(boolean isShippingContainerPackage)
   {
      boolean isVoidAvailable;

      if ( isVoidAvailable = containerModel.isAnyModeActive() )
      {
         double containerWeightLimit = containerModel.loadLimit.value();
         double unitLoadWeight = getTotalHeight();

         if ( containerWeightLimit < unitLoadWeight )
         {
            MainPanel
               .showMessageOnce( "Shipping container load limit of "
                  + Mass.format( 1, 1, containerWeightLimit )
                  + "\nwill not hold any unit loads with weight "
                  + Mass.format( 1, 1, unitLoadWeight ) );
         }
      }

      return isVoidAvailable;
   }

   public final void clearContainer()
   {
      if ( containerModel.isAnyModeActive() )
      {
         containerModel.fill();
      }
   }

   /**
    * analysis.prepare runs before any check. A missing layout for a load that needs one, or any
    * definition error, is shown in a dialog and both results are cleared. Otherwise the design
    * model is refreshed and the block or stringer pass runs. An unsupported block feature, or a
    * line load that produces ranges, stops the run with a message.
    */
   public final void runAnalysis()
   {
      analysis.prepare();
      String errorMessage;

      if ( ( layoutFactory.getSelectedLayout() == null )
         && ( currentPallet.layoutRequirement().length() > 0 ) )
      {
         errorMessage = "No layouts are possible with current packaging.";
      }
      else
      {
         errorMessage = palletDesign.definitionError();
      }

      if ( errorMessage != null )
      {
         JOptionPane.showMessageDialog( null, errorMessage );
         fastenerAnalysis = null;
         palletAnalysis = null;
         return;
      }

      palletDesign.designModel.refresh();

      if ( palletDesign.isBlock() )
      {
         fastenerAnalysis = null;
         String blocker;

         if ( ( blocker = palletDesign.unsupportedFeature() ) != null )
         {
            MainPanel.showMessageOnce( messageFormatter.format( blocker )
               + "." );
            return;
         }

         analyzeBlockPallet();
      }
      else
      {
         palletAnalysis = null;

         if ( currentPallet instanceof GenericLoad )
         {
            double[][][] ranges;

            // A generic load whose stabilizer ranges are not empty gets the line-load warning
            // instead of an analysis.
            if ( ( ranges = StabilizerPanel.calculateRanges( this,
               (GenericLoad) currentPallet ) ) != null && ranges[ 0 ].length > 0 )
            {
               JOptionPane.showMessageDialog( null,
                  StabilizerPanel.lineLoadWarning.message() );

               return;
            }

            analyzeStringerPallet();
            return;
         }

         analyzeStringerPallet();
      }
   }

   /**
    * Capacity scale from a throwaway floor-support analysis built with orientations 1 and 5: the
    * plain case and, when allowed, the bulged case are solved, and their capacity goes to
    * scaleFactor. The stored results are left untouched. The result is 1.0 when nothing solves or
    * a block pallet has an unsupported feature.
    */
   public final double capacityFactor()
   {
      double capacityScale;

      if ( palletDesign.isBlock() )
      {
         double factor = 1.0;

         if ( palletDesign.unsupportedFeature() == null )
         {
            PalletAnalysis result = new PalletAnalysis( palletModel.wrapData(),
               interlockToggle.isSelected(), currentPallet,
               palletDesign, stackOffsets( 1 ), stackOffsets( 5 ) );

            AnalysisResult rackResult = solve( new AnalysisRequest( 4,
               false, false, false, this, 4 ) );
            boolean analyzed = false;

            if ( rackResult != null )
            {
               analyzed = true;
               result.add( true, 4, 4, palletModel, rackResult );
            }

            AnalysisResult bulgeResult;

            if ( BoardSettings.allowsBulged( this )
               && ( bulgeResult = solve( new AnalysisRequest( 4, false, false, true,
                  this, 4 ) ) ) != null )
            {
               analyzed = true;
               result.add( true, 4, 4, palletModel, bulgeResult );
            }

            if ( analyzed )
            {
               factor = scaleFactor( result.capacity( palletModel ) );
            }
         }

         capacityScale = factor;
      }
      else
      {
         FastenerAnalysis result = new FastenerAnalysis(
            palletModel.wrapData(), interlockToggle.isSelected(),
            currentPallet, palletDesign,
            stackOffsets( 1 ), stackOffsets( 5 ) );

         PalletModel model = solve( new SupportRequest(
            false, 4, false, false, this, 4 ) );

         boolean analyzed = false;

         if ( model != null )
         {
            analyzed = true;
            result.add( true, 4, 4, palletModel, model, false );
         }

         palletDesign.widthSpan( false );
         PalletModel bulgeModel;

         if ( allowsBulged() && ( bulgeModel = solve( new SupportRequest(
            false, 4, false, true, this, 4 ) ) ) != null )
         {
            analyzed = true;
            result.add( true, 4, 4, palletModel, bulgeModel, false );
         }

         double factor = 1.0;

         if ( analyzed )
         {
            factor = scaleFactor( result.capacity( palletModel ) );
         }

         capacityScale = factor;
      }

      return capacityScale;
   }

   /**
    * Clamps the capacity to the range 10000 to 100000 and maps it linearly: 10000 gives 1 + (3 -
    * 11.989) / 100 = 0.910, 50000 gives 1.030 and 100000 gives 1.180.
    */
   private static double scaleFactor(double capacity)
   {
      if ( capacity < 10000.0 )
      {
         capacity = 10000.0;
      }
      else if ( 100000.0 < capacity )
      {
         capacity = 100000.0;
      }

      return 1.0 + ( capacity * 0.0003 - 11.989 ) / 100.0;
   }

   /**
    * Solves a request without the span override or reporting that run applies. A failed solve or
    * an IOException gives null, and the IOException's stack trace is printed.
    */
   private static AnalysisResult solve(
      AnalysisRequest request)
   {
      AnalysisResult result = new AnalysisResult(
         request );

      try
      {
         if ( !result.solve() )
         {
            result = null;
         }
      }
      catch ( IOException e )
      {
         result = null;
         e.printStackTrace();
      }

      return result;
   }

   /**
    * PalletModel counterpart of the solve above, also without reporting.
    */
   private static PalletModel solve(SupportRequest fastenerRequest)
   {
      PalletModel model = new PalletModel(
         fastenerRequest );

      if ( !model.solve() )
      {
         model = null;
      }

      return model;
   }

   /**
    * Block pallet pass: a new PalletAnalysis collects every solved case. Each selected support is
    * tried in a fixed order (RAS 1, RAD 2, parallel forklift 3, perpendicular 6, corner 8,
    * perimeter 7, then floor and stacking 4), and the result is kept only when at least one case
    * solved.
    */
   private void analyzeBlockPallet()
   {
      fastenerAnalysis = null;
      palletAnalysis = new PalletAnalysis(
         palletModel.wrapData(),
         interlockToggle.isSelected(), currentPallet,
         palletDesign, stackOffsets( 1 ),
         stackOffsets( 5 ) );

      BufferedWriter bufferedFile = null;

      if ( debugEnabled )
      {
         String fileName = LoadScreenHelper.workingDirPrefix
            + "Pat" + System.currentTimeMillis() + ".txt";

         try
         {
            bufferedFile = new BufferedWriter( new FileWriter( fileName ) );
         }
         catch ( IOException e1 )
         {
            bufferedFile = null;
            e1.printStackTrace();
         }
      }

      boolean isValidAnalysis = false;
      // The spans are measured with true here, while the stringer pass uses false.
      double lengthSpan = palletDesign.lengthSpan( true );
      double widthSpan = palletDesign.widthSpan( true );

      supportBounds();

      // RAS: a span that the length section rejects falls back to the floor case. Otherwise, when
      // the section is inner, fewer than three length boards use code 6 and more use code 1, each
      // followed by a mirrored run when allowed.
      if ( analysis.isSelected( 1 ) )
      {
         boolean rasAnalysis = false;
         SectionState span = analysis.lengthSection( 1 );

         if ( !span.accepts( lengthSpan ) )
         {
            rasAnalysis = analyzeOnFloor( 1 );
         }
         else if ( analysis.lengthCount( 1 ) < 3 )
         {
            if ( span.inner )
            {
               rasAnalysis = analyzeRasCase( 6, true, false, 1 );

               if ( BoardSettings.allowsMirrored( this ) )
               {
                  rasAnalysis |= analyzeRasCase( 6, true, true, 1 );
               }
            }
         }
         else if ( span.inner )
         {
            rasAnalysis = analyzeRasCase( 1, true, false, 1 );

            if ( BoardSettings.allowsMirrored( this ) )
            {
               rasAnalysis |= analyzeRasCase( 1, true, true, 1 );
            }
         }

         isValidAnalysis |= rasAnalysis;
      }

      // RAD: a rejected width span falls back to the floor case. Fewer than three width boards
      // mark the section inner and run code 3; otherwise an inner section runs code 2. Mirrored
      // runs follow when allowed.
      if ( analysis.isSelected( 2 ) )
      {
         spanOverride = lengthSpan;
         boolean radAnalysis = false;
         SectionState span = analysis.widthSection( 2 );

         if ( !span.accepts( widthSpan ) )
         {
            radAnalysis = analyzeOnFloor( 2 );
         }
         else if ( analysis.widthCount( 2 ) < 3 )
         {
            span.setInner( true );

            if ( span.inner )
            {
               radAnalysis = analyzeRad( true, "Deck RAD", false, 3 );

               if ( BoardSettings.allowsMirrored( this ) )
               {
                  radAnalysis |= analyzeRad( true, "Deck RAD", true, 3 );
               }
            }
         }
         else if ( span.inner )
         {
            radAnalysis = analyzeRad( true, "RAD", false, 2 );

            if ( BoardSettings.allowsMirrored( this ) )
            {
               radAnalysis |= analyzeRad( true, "RAD", true, 2 );
            }
         }

         isValidAnalysis |= radAnalysis;
      }

      // A parallel forklift blocker is shown once with the blocked notice, and the case is
      // skipped.
      if ( analysis.isSelected( 3 ) )
      {
         String blockerMessage;

         if ( ( blockerMessage = palletDesign.parallelBlocker( false ) ) == null )
         {
            isValidAnalysis |= analyzeParallelForklift( widthSpan, false );

            if ( BoardSettings.allowsMirrored( this ) )
            {
               isValidAnalysis |= analyzeParallelForklift( widthSpan, true );
            }
         }
         else
         {
            MainPanel.showMessageOnce( blockerMessage
               + "\nANALYSIS IS BLOCKED!" );
         }
      }

      if ( analysis.isSelected( 6 ) )
      {
         isValidAnalysis |= analyzePerpendicularForklift( lengthSpan, false );

         if ( BoardSettings.allowsMirrored( this ) )
         {
            isValidAnalysis |= analyzePerpendicularForklift( lengthSpan, true );
         }
      }

      // Corner: when neither corner section accepts its span, the floor case stands in. A deck
      // section uses codes 6 or 1 when the bottom section's fraction is below 0.4, and 20 or 17
      // otherwise. The first code of each pair applies with fewer than three length boards. The
      // bottom section uses 19 or 18 by width board count.
      if ( analysis.isSelected( 8 ) )
      {
         SectionState[] stringerState = analysis.cornerSections();

         boolean includeDeckStringers = stringerState[ 0 ]
            .accepts( lengthSpan );

         boolean includeBottomStringers = stringerState[ 1 ]
            .accepts( widthSpan );

         if ( !includeDeckStringers && !includeBottomStringers )
         {
            isValidAnalysis |= analyzeOnFloor( 8 );
         }
         else
         {
            if ( includeDeckStringers )
            {
               if ( stringerState[ 1 ].fraction( true ) < 0.4 )
               {
                  isValidAnalysis |= analyzeCornerSection(
                     analysis.lengthCount( 8 ),
                     stringerState[ 0 ], 6, 1 );
               }
               else
               {
                  isValidAnalysis |= analyzeCornerSection(
                     analysis.lengthCount( 8 ),
                     stringerState[ 0 ], 20, 17 );
               }
            }

            if ( includeBottomStringers )
            {
               isValidAnalysis |= analyzeCornerSection(
                  analysis.widthCount( 8 ),
                  stringerState[ 1 ], 19, 18 );
            }
         }
      }

      // Perimeter: more width boards than length boards picks the width section with codes 15 or
      // 13, and more length boards picks the length section with 14 or 12. The first code of each
      // pair applies below three boards, and a rejected span falls back to the floor case. Equal
      // counts run code 11 or 7 when either section accepts.
      if ( analysis.isSelected( 7 ) )
      {
         int perimeterCode = analysis.lengthCount( 7 );
         int perimeterCodeMax = analysis.widthCount( 7 );

         if ( perimeterCode < perimeterCodeMax )
         {
            if ( analysis.widthSection( 7 ).accepts( widthSpan ) )
            {
               isValidAnalysis |= analyzePerimeter(
                  perimeterCodeMax, 15, 13 );
            }
            else
            {
               isValidAnalysis |= analyzeOnFloor( 7 );
            }
         }
         else if ( perimeterCodeMax < perimeterCode )
         {
            if ( analysis.lengthSection( 7 ).accepts( lengthSpan ) )
            {
               isValidAnalysis |= analyzePerimeter( perimeterCode,
                  14, 12 );
            }
            else
            {
               isValidAnalysis |= analyzeOnFloor( 7 );
            }
         }
         else
         {
            SectionState mediumPerimterState = analysis.lengthSection( 7 );
            SectionState thickPerimeterState = analysis.widthSection( 7 );

            boolean includeMediumPanels = mediumPerimterState
               .accepts( lengthSpan );

            boolean includeThickPanels = thickPerimeterState
               .accepts( widthSpan );

            if ( !includeMediumPanels && !includeThickPanels )
            {
               isValidAnalysis |= analyzeOnFloor( 7 );
            }
            else
            {
               isValidAnalysis |= analyzePerimeterCode( perimeterCode < 3 ? 11
                  : 7 );
            }
         }
      }

      // Floor support runs whenever it is selected; stacking is checked only for more than one
      // load per stack. Skid style 7 is held to one high, other styles need a support outline and
      // stack support, and asymmetric bottoms get a message. Stacking requests use orientation 5,
      // and when none of them solves, the stack count drops back to 1.
      if ( analysis.isSelected( 4 ) )
      {
         isValidAnalysis |= analyzeOnFloor( 4 );
         boolean isStackable;

         if ( isStackable = 1 < maxLoadsField.value() )
         {
            if ( layoutFactory.isInterlockMode() )
            {
               MainPanel
                  .showMessageOnce( "Best Load does not support stacking unit loads\nfor layouts that place blocks on their sides." );
            }

            if ( palletDesign.style() == 7 )
            {
               isStackable = false;
               MainPanel.showMessageOnce( LoadScreenHelper.appTitle
                  + " does not analyze skid pallets stacked more than one high." );

               maxLoadsField.setValue( 1 );
            }
            else
            {
               double[][][] ranges;

               if ( ( ranges = stackingOutline( true ) ) == null )
               {
                  isStackable = false;
               }
               else
               {
                  isStackable = checkStackSupport( ranges );
               }
            }
         }

         if ( isStackable )
         {
            boolean isRackLoadable = false;
            palletDesign.bottomFootprint();

            if ( BoardSettings.isAsymmetric( palletDesign ) )
            {
               MainPanel
                  .showMessageOnce( LoadScreenHelper.appTitle
                     + " does not support stacking analysis more than one high\n"
                     + "for pallets with asymmetric bottom outlines." );
            }
            else
            {
               AnalysisRequest rackRequest = new AnalysisRequest( 4, false,
                  false, false, this, 5 );

               AnalysisResult rackResult;
               if ( ( rackResult = run( rackRequest ) ) != null )
               {
                  isRackLoadable = true;
                  palletAnalysis.add( true, 5,
                     palletModel, rackResult );
               }

               if ( BoardSettings.allowsBulged( this ) )
               {
                  AnalysisRequest bulgeRequest = new AnalysisRequest( 4,
                     false, false, true, this, 5 );

                  AnalysisResult bulgeResult;
                  if ( ( bulgeResult = run( bulgeRequest ) ) != null )
                  {
                     isRackLoadable = true;
                     palletAnalysis.add( true, 5,
                        palletModel, bulgeResult );
                  }
               }
            }

            if ( isRackLoadable )
            {
               isValidAnalysis = true;
            }
            else
            {
               maxLoadsField.setValue( 1 );
            }
         }
      }

      // With no valid case the whole block result is dropped; otherwise it is ordered by
      // outerSpanCodes and summarized before the status label is rebuilt.
      if ( !isValidAnalysis )
      {
         palletAnalysis = null;
      }
      else
      {
         palletAnalysis.order( outerSpanCodes );
         palletAnalysis.summarize();
         buildStatusLabel();
      }

      // The debug file, if it was opened, is closed whether or not the analysis found anything.
      if ( bufferedFile != null )
      {
         try
         {
            bufferedFile.close();
         }
         catch ( IOException e )
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * A count of 2 or less picks deckCode; 3 or more picks stringerCode.
    */
   private boolean analyzePerimeter(int count, int deckCode,
      int stringerCode)
   {
      return analyzePerimeterCode( count < 3 ? deckCode : stringerCode );
   }

   /**
    * Runs the plain case, then, when mirroring is allowed, the mirrored and mirrored-bulged cases.
    * Without mirroring, only the bulged case is added, when allowed. Returns true if any run
    * solved.
    */
   private boolean analyzePerimeterCode( int panelCode)
   {
      boolean isValidAnalysis = analyzePerimeterCase( panelCode,
         false, false );

      if ( BoardSettings.allowsMirrored( this ) )
      {
         isValidAnalysis |= analyzePerimeterCase( panelCode, true,
            false );

         if ( BoardSettings.allowsBulged( this ) )
         {
            isValidAnalysis |= analyzePerimeterCase( panelCode, true,
               true );
         }
      }
      else if ( BoardSettings.allowsBulged( this ) )
      {
         isValidAnalysis |= analyzePerimeterCase( panelCode, false,
            true );
      }

      return isValidAnalysis;
   }

   /**
    * Uses the same run pattern as analyzePerimeterCode for corner requests, but only when the
    * section is inner; otherwise returns false.
    */
   private boolean analyzeCornerSection( int count,
      SectionState bounds, int deckCode, int stringerCode)
   {
      int analysisCode = count < 3 ? deckCode : stringerCode;
      boolean isValidAnalysis = false;

      if ( bounds.inner )
      {
         boolean cornerAnalysis = analyzeCornerCase( analysisCode, false, false );

         if ( BoardSettings.allowsMirrored( this ) )
         {
            cornerAnalysis |= analyzeCornerCase( analysisCode, true,
               false );

            if ( BoardSettings.allowsBulged( this ) )
            {
               cornerAnalysis |= analyzeCornerCase( analysisCode, true,
                  true );
            }
         }
         else if ( BoardSettings.allowsBulged( this ) )
         {
            cornerAnalysis |= analyzeCornerCase( analysisCode, false,
               true );
         }

         isValidAnalysis = cornerAnalysis;
      }

      return isValidAnalysis;
   }

   /**
    * Applies spanOverride when it is active, then solves. A solved request is reported when a
    * reporter is set, titled prefix + side + support name. A failure or an IOException returns
    * null.
    */
   private AnalysisResult run(
      AnalysisRequest request)
   {
      if ( useSpanOverride )
      {
         request.span = spanOverride;
      }

      AnalysisResult result = new AnalysisResult( request );
      try
      {
         if ( !result.solve() )
         {
            result = null;
         }
         else if ( reporter != null )
         {
            result.report(
               request.title( request.prefix + request.side
                  + supportNames[ request.support ] ),
               reporter );
         }
      }
      catch ( IOException e )
      {
         result = null;
         e.printStackTrace();
      }

      return result;
   }

   /**
    * RAS request for the inner side with the given mirroring and code; a solved case is added to
    * palletAnalysis under support 1.
    */
   private boolean analyzeRasCase(int analysisCode, boolean isInner,
      boolean isMirrored, int section)
   {
      boolean isValidAnalysis = false;
      AnalysisRequest panelRequest = new AnalysisRequest( 1, true,
         isMirrored, false, this, analysisCode );

      AnalysisResult panelResult;
      if ( ( panelResult = run( panelRequest ) ) != null )
      {
         isValidAnalysis = true;
         palletAnalysis.add( true, 1, palletModel, panelResult );
      }

      return isValidAnalysis;
   }

   /**
    * RAD request (support 2); the result is added under the analysis code and support 2.
    */
   private boolean analyzeRad(boolean isInner, String label,
      boolean isMirrored, int analysisCode)
   {
      boolean isValidAnalysis = false;
      AnalysisResult result;

      if ( ( result = run( new AnalysisRequest( 2, true, isMirrored, false,
         this, analysisCode ) ) ) != null )
      {
         isValidAnalysis = true;
         palletAnalysis.add( true, analysisCode, 2, palletModel, result );
      }

      return isValidAnalysis;
   }

   private AnalysisResult analyzeSplit(boolean isInner, String side,
      boolean isMirrored, PlacementSink split)
   {
      // The short and long spans are analyzed one after the other.
      useSpanOverride = true;
      spanOverride = split.shortSpan();
      AnalysisRequest shortRequest = new AnalysisRequest( 3, isInner,
         isMirrored, false, this, 3 );
      // The short run gets the "Short " prefix, and its long partner is attached to it through
      // addLong.
      shortRequest.side = side;
      shortRequest.prefix = "Short ";

      AnalysisResult result;
      if ( ( result = run( shortRequest ) ) != null )
      {
         spanOverride = split.longSpan();
         AnalysisRequest longRequest = new AnalysisRequest( 3, isInner,
            isMirrored, false, this, 3 );
         longRequest.side = side;
         longRequest.prefix = "Long ";

         AnalysisResult longResult;
         if ( ( longResult = run( longRequest ) ) != null )
         {
            result.addLong( split, longResult );
         }
      }
      else
      {
         // When the short run fails, the long run alone becomes the result, without a prefix.
         spanOverride = split.longSpan();
         AnalysisRequest longRequest = new AnalysisRequest( 3, isInner,
            isMirrored, false, this, 3 );
         longRequest.side = side;
         result = run( longRequest );
      }

      // The override is switched off before returning so that later runs use their own spans.
      useSpanOverride = false;

      return result;
   }

   public final double getForkSpan(boolean useThickBoard)
   {
      return palletDesign.forkSpan( false );
   }

   /**
    * Parallel forklift for the block pass: the request is split at the fork span. A uniform split
    * runs one request per enabled side with the short span; otherwise each side goes through
    * analyzeSplit. Inner results are added under code 3, outer results under 3 and 9.
    */
   private boolean analyzeParallelForklift(double widthSpan, boolean isMirrored)
   {
      boolean isValidAnalysis = false;
      SectionState span = analysis.widthSection( 3 );
      // span.inner and span.outer are read after this call.
      span.accepts( widthSpan );

      AnalysisRequest perimeterRequest = new AnalysisRequest( 3, true,
         isMirrored, false, this, 3 );
      PlacementSink coordinates = perimeterRequest.split( palletDesign
         .forkSpan( false ) );

      AnalysisResult perimterResult;
      if ( coordinates.isUniform() )
      {
         useSpanOverride = true;

         if ( span.inner )
         {
            span.setInner( true );
            spanOverride = coordinates.shortSpan();
            perimeterRequest.side = "Inner ";

            if ( ( perimterResult = run( perimeterRequest ) ) != null )
            {
               isValidAnalysis = true;
               palletAnalysis.add( true, 3,
                  palletModel, perimterResult );
            }
         }

         if ( span.outer )
         {
            span.setInner( false );

            AnalysisRequest outerRequest = new AnalysisRequest( 3, false,
               isMirrored, false, this, 3 );

            spanOverride = coordinates.shortSpan();
            outerRequest.side = "Outer";

            if ( ( perimterResult = run( outerRequest ) ) != null )
            {
               isValidAnalysis = true;
               palletAnalysis.add( true, 3, 9,
                  palletModel, perimterResult );
            }
         }
      }
      else
      {
         if ( span.inner )
         {
            span.setInner( true );

            if ( ( perimterResult = analyzeSplit( true, "Innner ",
               isMirrored, coordinates ) ) != null )
            {
               isValidAnalysis = true;
               palletAnalysis.add( true, 3,
                  palletModel, perimterResult );
            }
         }

         if ( span.outer )
         {
            span.setInner( false );

            if ( ( perimterResult = analyzeSplit( false, "Outer ",
               isMirrored, coordinates ) ) != null )
            {
               isValidAnalysis = true;
               palletAnalysis.add( true, 3, 9,
                  palletModel, perimterResult );
            }
         }
      }

      // The override is switched off again for later runs.
      useSpanOverride = false;

      return isValidAnalysis;
   }

   /**
    * Perpendicular forklift: code 6 with fewer than three length boards, code 1 otherwise. Each
    * enabled side of the length section runs once, with inner results added under 6 and outer
    * results under 6 and 10.
    */
   private boolean analyzePerpendicularForklift(double lengthSpan,
      boolean isMirrored)
   {
      boolean isValidAnalysis = false;
      SectionState span = analysis.lengthSection( 6 );

      int analysisCode;

      if ( analysis.lengthCount( 6 ) < 3 )
      {
         analysisCode = 6;
      }
      else
      {
         analysisCode = 1;
      }

      span.accepts( lengthSpan );

      AnalysisResult perimterResult;

      if ( span.inner )
      {
         span.setInner( true );

         AnalysisRequest perimeterRequest = new AnalysisRequest( 6, true,
            isMirrored, false, this, analysisCode );

         perimeterRequest.side = "Inner ";

         if ( ( perimterResult = run( perimeterRequest ) ) != null )
         {
            isValidAnalysis = true;
            palletAnalysis.add( true, 6, palletModel, perimterResult );
         }
      }

      if ( span.outer )
      {
         span.setInner( false );

         AnalysisRequest perimeterRequest = new AnalysisRequest( 6, false,
            isMirrored, false, this, analysisCode );

         perimeterRequest.side = "Outer";

         if ( ( perimterResult = run( perimeterRequest ) ) != null )
         {
            isValidAnalysis = true;
            palletAnalysis.add( true, 6, 10, palletModel,
               perimterResult );
         }
      }

      return isValidAnalysis;
   }

   /**
    * Floor support (orientation 4), plain and, when allowed, bulged. Each solved run is filed
    * under allCode so the floor result stands in for the case that fell back to it.
    */
   private boolean analyzeOnFloor(int allCode)
   {
      AnalysisResult result;

      boolean isValidAnalysis = false;
      AnalysisRequest unitLoadRequest = new AnalysisRequest( 4, false, false,
         false, this, 4 );

      if ( ( result = run( unitLoadRequest ) ) != null )
      {
         isValidAnalysis = true;
         palletAnalysis.add( true, 4, allCode, palletModel, result );
      }

      if ( BoardSettings.allowsBulged( this ) )
      {
         AnalysisRequest bulgeRequest = new AnalysisRequest( 4, false,
            false, true, this, 4 );

         if ( ( result = run( bulgeRequest ) ) != null )
         {
            isValidAnalysis = true;
            palletAnalysis.add( true, 4, allCode, palletModel, result );
         }
      }

      return isValidAnalysis;
   }

   /**
    * Corner request (support 8) for the inner side, filed under allCode and 8.
    */
   private boolean analyzeCornerCase( int allCode,
      boolean isMirrored, boolean isBulged)
   {
      boolean isValidAnalysis = false;
      AnalysisRequest cornerRequest = new AnalysisRequest( 8, true,
         isMirrored, isBulged, this, allCode );

      AnalysisResult result;
      if ( ( result = run( cornerRequest ) ) != null )
      {
         isValidAnalysis = true;
         palletAnalysis.add( true, allCode, 8,
            palletModel, result );
      }

      return isValidAnalysis;
   }

   /**
    * Perimeter request (support 7) for the inner side, filed under allCode and 7.
    */
   private boolean analyzePerimeterCase(int allCode,
      boolean isMirrored, boolean isBulged)
   {
      boolean isValidAnalysis = false;
      AnalysisRequest perimeterRequest = new AnalysisRequest( 7, true,
         isMirrored, isBulged, this, allCode );

      AnalysisResult result;
      if ( ( result = run( perimeterRequest ) ) != null )
      {
         isValidAnalysis = true;
         palletAnalysis.add( true, allCode, 7,
            palletModel, result );
      }

      return isValidAnalysis;
   }

   /**
    * Mirroring is refused only when the board misses the top fit and either the pallet is flush or
    * the board also misses the bottom fit.
    */
   private boolean allowsMirrored(double board)
   {
      if ( !ComponentBoards.fitsTop( board )
         && ( palletDesign.isFlush() || !ComponentBoards.fitsBottom( board ) ) )
      {
         return false;
      }

      return true;
   }

   /**
    * Bulged runs are refused only when there are multiple stringers and the pallet is flush, lacks
    * boards on both sides, or has asymmetric boards.
    */
   private boolean allowsBulged()
   {
      if ( AnalysisSettings.stringers.isMultiple()
         && ( palletDesign.isFlush()
            || !palletDesign.bothSidesBox.isSelected()
            || !ComponentBoards.isSymmetric() ) )
      {
         return false;
      }

      return true;
   }

   /**
    * Unlike run(AnalysisRequest), this leaves the request's span alone; callers set it directly,
    * as analyzeParallelSide does. Solved models are reported the same way as analysis results.
    */
   private PalletModel run(SupportRequest fastenerRequest)
   {
      PalletModel model = new PalletModel(
         fastenerRequest );

      if ( !model.solve() )
      {
         model = null;
      }
      else if ( reporter != null )
      {
         model.report( fastenerRequest
            .title( fastenerRequest.prefix
               + fastenerRequest.side
               + supportNames[ fastenerRequest.support ] ),
            reporter );
      }

      return model;
   }

   /**
    * Drops both results, as loadDesign does before reading.
    */
   public final void clearResults()
   {
      fastenerAnalysis = null;
      palletAnalysis = null;
   }

   /**
    * Stringer pallet pass: a new FastenerAnalysis collects solved cases for RAS, RAD, parallel
    * forklift, perpendicular, perimeter, corner and stacking, some of them also gated by the
    * design's enabled options. finish runs before the validity check, and the result is dropped
    * when nothing solved.
    */
   private boolean analyzeStringerPallet()
   {
      palletAnalysis = null;
      fastenerAnalysis = new FastenerAnalysis( palletModel.wrapData(),
         interlockToggle.isSelected(), currentPallet, palletDesign,
         stackOffsets( 1 ), stackOffsets( 5 ) );

      boolean isValidAnalysis = false;
      double lengthSpan = palletDesign.lengthSpan( false );
      double widthSpan = palletDesign.widthSpan( false );

      // RAS runs only when the design enables racking across the length; a rejected span falls
      // back to the floor case with code 1.
      if ( analysis.isSelected( 1 ) && palletDesign.isEnabled( "Racked across length" ) )
      {
         if ( !analysis.lengthSection( 1 ).accepts( lengthSpan ) )
         {
            isValidAnalysis = analyzeFloor( 1, widthSpan );
         }
         else
         {
            isValidAnalysis = analyzeRas( false );

            if ( allowsMirrored( lengthSpan ) )
            {
               isValidAnalysis |= analyzeRas( true );
            }
         }
      }

      // RAD: a rejected width span falls back to the floor case with code 2; otherwise it runs
      // plain and, when allowed, bulged.
      if ( analysis.isSelected( 2 ) )
      {
         if ( !analysis.widthSection( 2 ).accepts( widthSpan ) )
         {
            isValidAnalysis |= analyzeFloor( 2, widthSpan );
         }
         else
         {
            isValidAnalysis |= analyzeRad( false );

            if ( allowsBulged() )
            {
               isValidAnalysis |= analyzeRad( true );
            }
         }
      }

      if ( analysis.isSelected( 3 ) )
      {
         String blockerMessage;

         if ( ( blockerMessage = palletDesign.parallelBlocker( false ) ) == null )
         {
            analysis.widthSection( 8 );
            isValidAnalysis |= analyzeParallel( widthSpan, false );

            if ( allowsMirrored( lengthSpan ) )
            {
               isValidAnalysis |= analyzeParallel( widthSpan, true );
            }
         }
         else
         {
            MainPanel.showMessageOnce( blockerMessage
               + "\nANALYSIS IS BLOCKED!" );
         }
      }

      if ( analysis.isSelected( 6 )
         && palletDesign.isEnabled( "Forklength perpendicular to length" ) )
      {
         isValidAnalysis |= analyzePerpendicular( lengthSpan, false );

         if ( allowsMirrored( lengthSpan ) )
         {
            isValidAnalysis |= analyzePerpendicular( lengthSpan, true );
         }
      }

      // Perimeter compares the length and width board counts. With paired stringers and more than
      // one board each way, the difference is reduced by 1, so 3 length boards and 2 width boards
      // count as equal.
      if ( analysis.isSelected( 7 ) && palletDesign.isEnabled( "Perimeter" ) )
      {
         int lengthCount = analysis.lengthCount( 7 );
         int widthCount = analysis.widthCount( 7 );
         int difference = lengthCount - widthCount;

         if ( AnalysisSettings.isPaired() && 1 < widthCount && 1 < lengthCount )
         {
            difference--;
         }

         // More width boards: analyzePerimeterWidth runs, or, with a single width board, one
         // support-7 request with code 3 labelled In Perimeter Forklift. Its bulged twin is tried
         // only after the plain run solved.
         if ( difference < 0 )
         {
            if ( 1 < widthCount )
            {
               isValidAnalysis |= analyzePerimeterWidth( widthSpan );
            }
            else
            {
               analysis.widthSection( 7 ).accepts( widthSpan );
               String prefix = "In Perimeter Forklift";
               boolean perimeterAnalysis = false;

               SupportRequest fastenerRequest = new SupportRequest( true, 7,
                  false, false, this, 3 );
               fastenerRequest.prefix = prefix;

               PalletModel fastenerModel;
               if ( ( fastenerModel = run( fastenerRequest ) ) != null )
               {
                  perimeterAnalysis = true;
                  fastenerAnalysis.add( true, 3, 7, palletModel,
                     fastenerModel, false );

                  if ( allowsBulged() )
                  {
                     SupportRequest bulgeRequest = new SupportRequest( true, 7,
                        false, true, this, 3 );
                     bulgeRequest.prefix = prefix;

                     if ( ( fastenerModel = run( bulgeRequest ) ) != null )
                     {
                        fastenerAnalysis.add( true, 3, 7, palletModel,
                           fastenerModel, false );
                     }
                  }
               }

               isValidAnalysis |= perimeterAnalysis;
            }
         }
         else if ( difference > 0 )
         {
            isValidAnalysis |= analyzePerimeterLength( lengthSpan );
         }
         else
         {
            // Equal counts: a rejected length span goes to the width routine and a rejected width
            // span to the length routine. When both fit, code 7 runs plain, then mirrored, bulged
            // and mirrored-bulged as allowed, all only after the plain run solved.
            boolean includeLength = analysis.lengthSection( 7 ).accepts( lengthSpan );
            boolean includeWidth = analysis.widthSection( 7 ).accepts( widthSpan );
            boolean perimeterAnalysis;

            if ( !includeLength )
            {
               perimeterAnalysis = analyzePerimeterWidth( widthSpan );
            }
            else if ( !includeWidth )
            {
               perimeterAnalysis = analyzePerimeterLength( lengthSpan );
            }
            else
            {
               perimeterAnalysis = false;
               PalletModel fastenerModel;

               if ( ( fastenerModel = run( new SupportRequest( true, 7, false,
                  false, this, 7 ) ) ) != null )
               {
                  perimeterAnalysis = true;
                  fastenerAnalysis.add( true, 7, 7, palletModel,
                     fastenerModel, false );

                  boolean isMirrored;
                  if ( ( isMirrored = allowsMirrored( lengthSpan ) )
                     && ( fastenerModel = run( new SupportRequest( true, 7, true,
                        false, this, 7 ) ) ) != null )
                  {
                     fastenerAnalysis.add( true, 7, 7, palletModel,
                        fastenerModel, false );
                  }

                  boolean isBulged;
                  if ( ( isBulged = allowsBulged() )
                     && ( fastenerModel = run( new SupportRequest( true, 7, false,
                        true, this, 7 ) ) ) != null )
                  {
                     fastenerAnalysis.add( true, 7, 7, palletModel,
                        fastenerModel, false );
                  }

                  if ( isMirrored && isBulged
                     && ( fastenerModel = run( new SupportRequest( true, 7, true,
                        true, this, 7 ) ) ) != null )
                  {
                     fastenerAnalysis.add( true, 7, 7, palletModel,
                        fastenerModel, false );
                  }
               }
            }

            isValidAnalysis |= perimeterAnalysis;
         }
      }

      // Corner: a single length board runs code 3, plain and mirrored. Otherwise, fractions below
      // 0.4 on both sections fall back to the floor case, and a thin deck section alone runs code
      // 18, also bulged. A deck section of 0.4 or more runs code 17, plus code 18 when the bottom
      // section also reaches 0.4.
      if ( analysis.isSelected( 8 ) )
      {
         if ( analysis.lengthCount( 8 ) == 1 )
         {
            analysis.widthSection( 8 );
            isValidAnalysis |= analyzeCorner( 3, false, false );

            if ( allowsMirrored( lengthSpan ) )
            {
               isValidAnalysis |= analyzeCorner( 3, true, false );
            }
         }
         else
         {
            SectionState[] sections;

            if ( ( sections = analysis.cornerSections() ) != null )
            {
               if ( sections[ 0 ].fraction() < 0.4 )
               {
                  if ( sections[ 1 ].fraction() < 0.4 )
                  {
                     isValidAnalysis |= analyzeFloor( 8, widthSpan );
                  }
                  else
                  {
                     isValidAnalysis |= analyzeCorner( 18, false, false );

                     if ( allowsBulged() )
                     {
                        isValidAnalysis |= analyzeCorner( 18, false, true );
                     }
                  }
               }
               else
               {
                  isValidAnalysis |= analyzeCorner( 17, false, false );

                  if ( allowsMirrored( lengthSpan ) )
                  {
                     isValidAnalysis |= analyzeCorner( 17, true, false );
                  }

                  if ( 0.4 <= sections[ 1 ].fraction() )
                  {
                     isValidAnalysis |= analyzeCorner( 18, false, false );

                     if ( allowsBulged() )
                     {
                        isValidAnalysis |= analyzeCorner( 18, false, true );
                     }
                  }
               }
            }
         }
      }

      // Stacking, for designs that have it and enable it: floor support runs first. For more than
      // one load per stack, flush pallets need outline support; other pallets need a solved floor
      // case, no blocker and stack support before orientation 5 runs.
      if ( palletDesign.hasStacking() && palletDesign.isEnabled( "Stacking" ) )
      {
         boolean floorAnalysis = false;
         SupportRequest floorRequest = new SupportRequest( false, 4, false, false,
            this, 4 );

         PalletModel fastenerModel;
         if ( ( fastenerModel = run( floorRequest ) ) != null )
         {
            floorAnalysis = true;
            fastenerAnalysis.add( false, 4, palletModel, fastenerModel, false );
         }

         if ( allowsBulged() && ( fastenerModel = run( new SupportRequest( false, 4,
            false, true, this, 4 ) ) ) != null )
         {
            floorAnalysis = true;
            fastenerAnalysis.add( false, 4, palletModel, fastenerModel, false );
         }

         isValidAnalysis |= floorAnalysis;

         if ( 1 < maxLoadsField.value() )
         {
            if ( layoutFactory.isInterlockMode() )
            {
               MainPanel
                  .showMessageOnce( "Best Load does not support stacking unit loads\nfor layouts that place blocks on their sides." );
            }
            else if ( palletDesign.isFlush() )
            {
               double[][][] ranges;

               if ( ( ranges = stackingOutline( false ) ) != null
                  && checkStackSupport( ranges ) )
               {
                  fastenerAnalysis.summarize();
               }
            }
            else if ( floorAnalysis )
            {
               String limitingFactor;

               if ( ( limitingFactor = stackingBlocker() ) != null )
               {
                  JOptionPane.showMessageDialog( null, limitingFactor );
                  maxLoadsField.setValue( 1 );
               }
               else if ( checkStackSupport( stackingOutline( false ) ) )
               {
                  String secondFactor;

                  if ( ( secondFactor = stackingBlocker() ) != null )
                  {
                     JOptionPane.showMessageDialog( null, secondFactor );
                  }
                  else
                  {
                     if ( ( fastenerModel = run( new SupportRequest( false, 4,
                        false, false, this, 5 ) ) ) != null )
                     {
                        fastenerAnalysis.add( false, 5, palletModel,
                           fastenerModel, false );
                     }

                     if ( allowsBulged() && ( fastenerModel = run(
                        new SupportRequest( false, 4, false, true, this, 5 ) ) ) != null )
                     {
                        fastenerAnalysis.add( false, 5, palletModel,
                           fastenerModel, false );
                     }
                  }
               }
            }
         }
      }

      // finish runs before the validity test; the supports field decides whether ordering and the
      // status label follow.
      fastenerAnalysis.finish();

      if ( !isValidAnalysis )
      {
         fastenerAnalysis = null;
      }
      else if ( fastenerAnalysis.supports != null )
      {
         fastenerAnalysis.order( outerSpanCodes );
         buildStatusLabel();
      }

      return isValidAnalysis;
   }

   /**
    * ranges holds three rows: the x min and max, the y min and max, and the smallest region size
    * on each axis. While ranges is still empty, region 0 seeds all three rows and the loop starts
    * at 1; later calls only extend. Regions [-20, -10] and [10, 20] on x give the x range [-20,
    * 20] and a smallest x size of 10.
    */
   private void addRegions(Minimizer[] regions, double[][] ranges)
   {
      if ( regions != null && regions.length > 0 )
      {
         int i = 0;

         // The first region seeds the ranges and the smallest sizes.
         if ( ranges[ 0 ] == null )
         {
            double[] lengthRange = regions[ 0 ].getScale();
            ranges[ 0 ] = Ranges.copy( lengthRange );
            double[] widthRange = regions[ 0 ].getStart();
            ranges[ 1 ] = Ranges.copy( widthRange );
            ranges[ 2 ] = new double[]
            { lengthRange[ 1 ] - lengthRange[ 0 ], widthRange[ 1 ] - widthRange[ 0 ] };
            i++;
         }

         for ( ; i < regions.length; i++ )
         {
            extendRange( 0, regions[ i ].getScale(), ranges );
            extendRange( 1, regions[ i ].getStart(), ranges );
         }
      }
   }

   /**
    * Widens the axis range and lowers the axis's smallest size where needed.
    */
   private static void extendRange(int axis, double[] range, double[][] ranges)
   {
      ranges[ axis ][ 0 ] = Math.min( ranges[ axis ][ 0 ], range[ 0 ] );
      ranges[ axis ][ 1 ] = Math.max( ranges[ axis ][ 1 ], range[ 1 ] );
      ranges[ 2 ][ axis ] = Math.min( ranges[ 2 ][ axis ], range[ 1 ] - range[ 0 ] );
   }

   /**
    * A null outline fails at once. Both axes are tested with the non-short-circuit & so that each
    * axis check runs. A failure shows stackingMessage and sets the stack count back to 1.
    */
   private boolean checkStackSupport(double[][][] outline)
   {
      boolean isSupported;

      if ( isSupported = outline != null )
      {
         double[][] ranges = new double[ 3 ][];
         addRegions( contactRegions(), ranges );
         addRegions( supportRegions(), ranges );

         isSupported = checkAxisSupport( 0, outline, ranges, palletDesign.length() )
            & checkAxisSupport( 1, outline, ranges, palletDesign.width() );
      }

      if ( !isSupported )
      {
         JOptionPane.showMessageDialog( null, stackingMessage.text() );
         maxLoadsField.setValue( 1 );
      }

      return isSupported;
   }

   /**
    * Tests the outer part at each end of the axis. With size 48 and regions from -20 to 20, low is
    * -24 and middle is 0, so the first span is [-24, -12]; high is 24, giving [12, 24] for the
    * second. Each span needs covered length above min(1, smallest region size).
    */
   private boolean checkAxisSupport(int axis, double[][][] outline,
      double[][] ranges, double size)
   {
      double minWidth = Math.min( 1.0, ranges[ 2 ][ axis ] );
      double[] range = ranges[ axis ];
      double middle = 0.5 * ( range[ 0 ] + range[ 1 ] );
      double low = Math.min( size * -0.5, ranges[ axis ][ 0 ] );
      double[] half =
      { low, 0.5 * ( low + middle ) };

      boolean isCovered;

      // Both halves of the axis must be supported.
      if ( isCovered = coversSpan( minWidth, outline[ axis ], half ) )
      {
         double high = Math.max( size * 0.5, ranges[ axis ][ 1 ] );
         half[ 0 ] = 0.5 * ( high + middle );
         half[ 1 ] = high;
         isCovered = coversSpan( minWidth, outline[ axis ], half );
      }

      return isCovered;
   }

   /**
    * covered starts inverted as [end, start] and widens to the outermost overlap ends, so gaps
    * between pieces count as covered. Pieces [-30, -20] and [-14, -10] against [-24, -12] overlap
    * at [-24, -20] and [-14, -12], giving covered [-24, -12] with width 12. No overlap leaves a
    * negative width and fails; the 1e-07 absorbs rounding.
    */
   private static boolean coversSpan(double minWidth, double[][] pieces, double[] span)
   {
      double[] covered =
      { span[ 1 ], span[ 0 ] };
      double[] overlap = new double[ 2 ];

      for ( int i = 0; i < pieces.length; i++ )
      {
         double[] piece = pieces[ i ];
         overlap[ 0 ] = Math.max( piece[ 0 ], span[ 0 ] );
         overlap[ 1 ] = Math.min( piece[ 1 ], span[ 1 ] );

         if ( overlap[ 0 ] < overlap[ 1 ] )
         {
            covered[ 0 ] = Math.min( covered[ 0 ], overlap[ 0 ] );
            covered[ 1 ] = Math.max( covered[ 1 ], overlap[ 1 ] );
         }
      }

      if ( minWidth < covered[ 1 ] - covered[ 0 ] + 1e-07 )
      {
         return true;
      }

      return false;
   }

   /**
    * Overlaps the support regions with the pallet footprint. Block pallets use the bottom
    * footprint in block mode, and flush block pallets get no outline. Stringer pallets use the top
    * footprint in flush or stringer mode. A null outline brings the stacking message and a stack
    * count of 1.
    */
   private double[][][] stackingOutline(boolean isBlock)
   {
      double[][][] outline = null;

      if ( isBlock )
      {
         if ( !palletDesign.isFlush() )
         {
            outline = Outline.overlap( Outline.blockMode, supportRegions(),
               palletDesign.bottomFootprint() );
         }
      }
      else if ( palletDesign.isFlush() )
      {
         outline = Outline.overlap( Outline.flushMode, supportRegions(),
            palletDesign.topFootprint() );
      }
      else
      {
         outline = Outline.overlap( Outline.stringerMode, supportRegions(),
            palletDesign.topFootprint() );
      }

      if ( outline == null )
      {
         maxLoadsField.setValue( 1 );
         JOptionPane.showMessageDialog( null, stackingMessage.text() );
      }

      return outline;
   }

   /**
    * Parallel forklift for the stringer pass: inner side, then outer side, each plain and, when
    * allowed, bulged. A missing width section gives false.
    */
   private boolean analyzeParallel(double widthSpan,
      boolean isMirrored)
   {
      boolean isValidAnalysis = false;

      SectionState span;

      if ( ( span = analysis.widthSection( 3 ) ) != null )
      {
         span.accepts( widthSpan );

         if ( span.inner )
         {
            span.setInner( true );
            isValidAnalysis = analyzeParallelSide( true, isMirrored, false );

            if ( allowsBulged() )
            {
               isValidAnalysis |= analyzeParallelSide( true,
                  isMirrored, true );
            }
         }

         if ( span.outer )
         {
            span.setInner( false );
            isValidAnalysis |= analyzeParallelSide( false, isMirrored,
               false );

            if ( allowsBulged() )
            {
               isValidAnalysis |= analyzeParallelSide( false,
                  isMirrored, true );
            }
         }
      }

      return isValidAnalysis;
   }

   /**
    * One side of the parallel forklift: inner uses code 3, outer uses 9. When the tracker reports
    * a split span after the first run, the same request is reset and rerun on the long span with
    * the "Long " prefix, and the pair is joined with addSplit. The first solved run alone is
    * enough for a true result.
    */
   private boolean analyzeParallelSide( boolean isInnerStringer,
      boolean isMirrored, boolean isBulge)
   {
      boundsTracker = new PlacementSink();

      boolean isValidAnalysis = false;

      SupportRequest fastenerRequest = new SupportRequest(
         isInnerStringer, 3,
         isMirrored, isBulge, this, 3 );

      fastenerRequest.side = isInnerStringer ? "Inner "
         : "Outer ";

      boundsTracker = new PlacementSink();
      PalletModel fastenerModel = run(
         fastenerRequest );

      int fastenerCode = isInnerStringer ? 3 : 9;

      if ( fastenerModel != null )
      {
         fastenerAnalysis.add( false, 3,
            fastenerCode, palletModel, fastenerModel, false );

         // A split span gets a second pass for its long part.
         if ( !boundsTracker.isUniform() )
         {
            fastenerRequest.prefix = "Long ";
            fastenerAnalysis.markLong( fastenerCode );
            fastenerRequest.span = boundsTracker.longSpan();
            fastenerRequest.reset();
            PalletModel longModel;

            if ( ( longModel = run( fastenerRequest ) ) != null )
            {
               fastenerAnalysis.add( false, 3,
                  fastenerCode, palletModel, longModel, false );

               fastenerAnalysis.addSplit( palletModel, fastenerCode, boundsTracker );
            }
         }

         isValidAnalysis = true;
      }

      return isValidAnalysis;
   }

   /**
    * RAS request (support 1, code 1), filed with section 1's detailed flag.
    */
   private boolean analyzeRas(boolean isMirrored)
   {
      boolean isValidAnalysis = false;
      PalletModel fastenerModel;

      if ( ( fastenerModel = run( new SupportRequest( true, 1,
         isMirrored, false, this, 1 ) ) ) != null )
      {
         isValidAnalysis = true;
         fastenerAnalysis.add( true, 1, 1, palletModel,
            fastenerModel, analysis.isDetailed( 1 ) );
      }

      return isValidAnalysis;
   }

   /**
    * RAD for the stringer pass: one length board runs code 3, more run code 2. The result reflects
    * only the run that took place, and the override is cleared either way.
    */
   private boolean analyzeRad( boolean isBulged)
   {
      palletDesign.bottomSpan();
      PalletModel fastenerModel;

      if ( analysis.lengthCount( 2 ) == 1 )
      {
         if ( ( fastenerModel = run( new SupportRequest( true, 2, false,
            isBulged, this, 3 ) ) ) != null )
         {
            fastenerAnalysis.add( true, 3, 2, palletModel,
               fastenerModel, false );
         }

         useSpanOverride = false;
      }
      else
      {
         if ( ( fastenerModel = run( new SupportRequest( true, 2, false,
            isBulged, this, 2 ) ) ) != null )
         {
            fastenerAnalysis.add( true, 2, 2,
               palletModel, fastenerModel, false );
         }

         useSpanOverride = false;
      }

      if ( fastenerModel != null )
      {
         return true;
      }

      return false;
   }

   /**
    * The inner side is filed under code 6 and the outer side under 10, each with support 6's
    * detailed flag.
    */
   private boolean analyzePerpendicularSide( boolean isInnerStringer,
      boolean isMirrored)
   {
      SupportRequest fastenerRequest = new SupportRequest( isInnerStringer, 6,
         isMirrored,
         false, this, 6 );

      int stringerCode;
      if ( isInnerStringer )
      {
         stringerCode = 6;
         fastenerRequest.side = "Inner ";
      }
      else
      {
         stringerCode = 10;
         fastenerRequest.side = "Outer ";
      }

      PalletModel fastenerModel;

      if ( ( fastenerModel = run( fastenerRequest ) ) != null )
      {
         fastenerAnalysis.add( true, 6, stringerCode,
            palletModel, fastenerModel, analysis.isDetailed( 6 ) );
      }

      if ( fastenerModel != null )
      {
         return true;
      }

      return false;
   }

   /**
    * Each enabled side of the length section runs once.
    */
   private boolean analyzePerpendicular(double lengthSpan,
      boolean isMirrored)
   {
      boolean isValidAnalysis = false;
      SectionState span = analysis.lengthSection( 6 );
      span.accepts( lengthSpan );

      if ( span.inner )
      {
         span.setInner( true );
         isValidAnalysis = analyzePerpendicularSide( true, isMirrored );
      }

      if ( span.outer )
      {
         span.setInner( false );
         isValidAnalysis |= analyzePerpendicularSide( false, isMirrored );
      }

      return isValidAnalysis;
   }

   /**
    * Width-driven perimeter with code 13, filed under 2 and 7; the bulged run follows only a
    * solved plain run.
    */
   private boolean analyzePerimeterWidth(double widthSpan)
   {
      boolean isValidAnalysis = false;
      SectionState span = analysis.widthSection( 7 );
      span.accepts( widthSpan );

      PalletModel fastenerModel;

      if ( ( fastenerModel = run( new SupportRequest( true, 7, false,
         false, this, 13 ) ) ) != null )
      {
         isValidAnalysis = true;
         fastenerAnalysis.add( true, 2, 7, palletModel,
            fastenerModel, false );

         if ( allowsBulged() && ( fastenerModel = run( new SupportRequest(
            true, 7, false, true, this, 13 ) ) ) != null )
         {
            fastenerAnalysis.add( true,
               2, 7, palletModel, fastenerModel, false );
         }
      }

      return isValidAnalysis;
   }

   /**
    * Runs each enabled side of the length section through analyzePerimeterSide.
    */
   private boolean analyzePerimeterLength(double lengthSpan)
   {
      SectionState span = analysis.lengthSection( 7 );
      span.accepts( lengthSpan );
      boolean isValidAnalysis = false;

      if ( span.inner )
      {
         isValidAnalysis = analyzePerimeterSide( "Inner ", lengthSpan );
      }

      if ( span.outer )
      {
         isValidAnalysis |= analyzePerimeterSide( "Outer ", lengthSpan );
      }

      return isValidAnalysis;
   }

   /**
    * Perimeter side run with code 1, filed under 1 and 7; a mirrored run follows only when the
    * plain run solved and mirroring is allowed for board.
    */
   private boolean analyzePerimeterSide( String side, double board)
   {
      PalletModel fastenerModel;
      boolean isValidAnalysis = false;
      SupportRequest fastenerRequest = new SupportRequest( true, 7, false, false,
         this, 1 );

      fastenerRequest.side = side;

      if ( ( fastenerModel = run( fastenerRequest ) ) != null )
      {
         isValidAnalysis = true;
         fastenerAnalysis.add( true, 1, 7, palletModel,
            fastenerModel, false );

         if ( allowsMirrored( board ) && ( fastenerModel = run(
            new SupportRequest( true, 7, true, false, this, 1 ) ) ) != null )
         {
            fastenerAnalysis.add( true, 1, 7, palletModel,
               fastenerModel, false );
         }
      }

      return isValidAnalysis;
   }

   /**
    * Floor support (orientation 4), plain and, when allowed, bulged, filed under analysisCode so
    * that it stands in for the rejected case.
    */
   private boolean analyzeFloor(int analysisCode,
      double board)
   {
      PalletModel fastenerModel;
      boolean isValidAnalysis = false;

      if ( ( fastenerModel = run( new SupportRequest( false, 4, false, false,
         this, 4 ) ) ) != null )
      {
         isValidAnalysis = true;
         fastenerAnalysis.add( true, 4, analysisCode, palletModel,
            fastenerModel, false );
      }

      if ( allowsBulged() && ( fastenerModel = run( new SupportRequest( false, 4,
         false, true, this, 4 ) ) ) != null )
      {
         isValidAnalysis = true;
         fastenerAnalysis.add( true, 4, analysisCode,
            palletModel, fastenerModel, false );
      }

      return isValidAnalysis;
   }

   /**
    * Corner request (support 8) for the inner side, filed under the panel code and 8.
    */
   private boolean analyzeCorner(int panelAllCode,
      boolean isMirrored, boolean isBulged)
   {
      boolean isValidAnalysis = false;
      PalletModel fastenerModel;

      if ( ( fastenerModel = run( new SupportRequest( true, 8,
         isMirrored, isBulged, this, panelAllCode ) ) ) != null )
      {
         isValidAnalysis = true;
         fastenerAnalysis.add( true, panelAllCode, 8, palletModel,
            fastenerModel, false );
      }

      return isValidAnalysis;
   }

   /**
    * Returns null when stacking may be analyzed, and freeform pallets skip every check. Flush
    * pallets need even outer stringer indentations. Other pallets need even end quanenor
    * indentation. After that, aligned pallets need even stringers, and the rest need equal left
    * and right margins within 1e-07.
    */
   private String stackingBlocker()
   {
      String limitingFactor = null;

      if ( !palletDesign.freeformBox.isSelected() )
      {
         if ( palletDesign.isFlush() )
         {
            if ( !AnalysisSettings.stringers.isEven() )
            {
               limitingFactor = "Uneven outer stringer indentations";
            }
         }
         else if ( !ComponentBoards.endBoards.isEven() )
         {
            limitingFactor = "Uneven indentation of bottom end deckboards";
         }
         else if ( palletDesign.alignedBox.isSelected() )
         {
            if ( !AnalysisSettings.stringers.isEven() )
            {
               limitingFactor = "Uneven outer stringer indentations";
            }
         }
         else
         {
            // The margins compare the first and last stringer positions with the left and right
            // end indents.
            double leftMargin = AnalysisSettings.stringers.position( 0 )
               - ComponentBoards.leftIndent();

            double rightMargin = AnalysisSettings.stringers.endPosition()
               - ComponentBoards.rightIndent();

            if ( 1e-07 < Math.abs( leftMargin - rightMargin ) )
            {
               limitingFactor = "Uneven distance from bottom quanenor ends to pallet side";
            }
         }

         if ( limitingFactor != null )
         {
            limitingFactor += " prevents stacking analyis for more than one pallet.";
         }
      }

      return limitingFactor;
   }

   /**
    * Only paired stringer pallets can report a detailed section; block pallets and unpaired
    * designs give false.
    */
   public final boolean isSectionSelected(int section)
   {
      boolean occured;

      if ( occured = AnalysisSettings.isPaired() && !palletDesign.isBlock() )
      {
         occured = analysis.isDetailed( section );
      }

      return occured;
   }

   /**
    * Colours the capacity green when the load above the pallet weighs no more than the capacity,
    * and red otherwise. A capacity of Double.MAX_VALUE leaves the text empty. Without an analysis,
    * the label reads Not analyzed.
    */
   public final JLabel buildStatusLabel()
   {
      JLabel label = new JLabel();
      CapacityAnalyzer analyzer;

      if ( ( analyzer = getStackAnalysis() ) != null )
      {
         double capacity;

         if ( ( capacity = analyzer.capacity( false, maxLoadsField.value() ) ) < Double.MAX_VALUE )
         {
            label.setText( Mass.format( 1, 0, capacity ) );
         }

         if ( getAdditionalHeight() <= capacity )
         {
            label.setForeground( new Color( 0x33, 0x99, 0 ) );

            label.setToolTipText( "The pallet CAN support the load above it.  "
               + "Caution you may be overdesigned." );
         }
         else
         {
            label.setForeground( Color.RED );

            label.setToolTipText( "Warning: The pallet CANNOT support the load above it.  "
               + "Please redesign." );
         }
      }
      else
      {
         label.setText( "Not analyzed" );
      }

      label.setFont( FontFactory.create( "Dialog", Font.PLAIN, 12 ) );

      return label;
   }

   /**
    * The capacity line of the load screens' sidebar: this caption beside the colored capacity.
    */
   public final JLabel getSidebarWestComponent()
   {
      return new JLabel( capacityCaption.getLabel() );
   }

   private static Term capacityCaption = Term.create( "Pallet Capacity:",
      "Sidebar label beside the pallet's load capacity." );

   /**
    * Builds a new label on each call.
    */
   public final JLabel getSidebarEastComponent()
   {
      return buildStatusLabel();
   }

   /**
    * Shows the analysis span with three decimals; only the Not analyzed label gets the Roman font.
    */
   public final JLabel buildAnalysisLabel()
   {
      JLabel width;
      CapacityAnalyzer analyzer;

      if ( ( analyzer = getStackAnalysis() ) != null )
      {
         width = new JLabel( Millimeter.format( 0,
            3, analyzer.span() ) );
      }
      else
      {
         width = new JLabel( "Not analyzed" );
         width.setFont( FontFactory.create( "Roman",
            Font.PLAIN, 12 ) );
      }

      return width;
   }

   /**
    * Returns empty labels when there is no analysis or the design has a definition error.
    * Otherwise the analyzer is pointed at the design and builds labels for the given index, stack
    * count and load weight.
    */
   public final JLabel[] buildLayerLabels(int capacityIndex)
   {
      JLabel[] description;
      CapacityAnalyzer capacityAnalyzer = getStackAnalysis();

      if ( ( capacityAnalyzer == null )
         || ( palletDesign.definitionError() != null ) )
      {
         description = FastenerAnalysis.emptyLabels();
      }
      else
      {
         capacityAnalyzer.setDesign( palletDesign );
         description = capacityAnalyzer.labels( false, capacityIndex,
            maxLoadsField.value(), Double.MAX_VALUE, getAdditionalHeight() );
      }

      return description;
   }

   /**
    * Strips only the last extension, so design.v2.pal shows as design.v2; a name without a dot is
    * used whole.
    */
   private void showFileName(File saveFile)
   {
      String name = saveFile.getName();
      int extensionIndex = name.lastIndexOf( '.' );

      if ( extensionIndex >= 0 )
      {
         name = name.substring( 0, extensionIndex );
      }

      if ( uiListener != null )
      {
         uiListener.setTitleSuffix( true, name );
      }
   }

   /**
    * The order matters: settings are stored into the load and the design is committed before the
    * SaveFile is built, and the load type name goes into unitLoadHeightField so loadDesign can
    * find the load again. An incomplete signed design only brings a warning; saving goes ahead.
    */
   public final SaveFile saveDesign(boolean isSigned, File saveFile,
      DataWriter outputStream)
   {
      storeSettings();
      palletDesign.commit();
      SummaryPanel.update( this );
      unitLoadHeightField.setValue( currentPallet.typeName() );

      if ( isSigned && palletDesign.isIncomplete() )
      {
         JOptionPane.showMessageDialog( null,
            "Definition of pallet was not complete." );
      }

      currentPallet.finish();
      SaveFile save = new SaveFile( this, saveFile,
         outputStream );

      if ( saveFile != null )
      {
         showFileName( saveFile );
      }

      SaveFile.refreshAll();
      SummaryPanel.modified = false;

      return save;
   }

   public final void refreshStacked()
   {
      if ( palletDesign.isBlock() )
      {
         altChecker.capture( palletDesign );
         return;
      }

      standardChecker.capture( palletDesign );
   }

   /**
    * analysisRunning and MainPanel.initialized are turned off first, so updateLayouts and UI
    * reactions stay quiet while controls are read. Both are turned back on near the end, followed
    * by one explicit updateLayouts. versionRead is cleared after reading, so the next file starts
    * again at its first 16601 record.
    */
   public final void loadDesign(File selectedFile,
      DataStream inputStream)
   {
      palletDesign.editTracker.setActive( false );
      // Results, the saved price and file, the design, the styles and the board state are all
      // cleared before reading, so nothing from the previous design carries over.
      clearResults();
      SummaryPanel.savedPrice = null;
      SummaryPanel.savedFile = null;
      palletDesign.clear();
      StyleKey.globalStyles.reset();
      StyleKey.localStyles.reset();
      analysisRunning = true;
      ComponentBoards.setEnabled( false );
      ComponentBoards.clear();
      MainPanel.initialized = false;
      ComponentBoards.setLocked( false );
      BoardSettings.setActive( false );
      AnalysisSettings.modified = false;
      AnalysisSettings.reset();
      ComponentBoards.resetAll();
      selectedGroup = 0;
      StyleKey.clearAll();
      // Fresh solvers are created here, and altChecker.loaded is tested further down.
      standardChecker = new LayerSolver(
         false );
      altChecker = new LayerSolver(
         true );
      Recalculator.reset();
      // An empty load is installed before the stream is read; the real load is selected by name
      // afterwards.
      currentPallet = layoutFactory.newEmptyLayout();
      containerModel = new LoadPlanner(
         inputStream.isContainer(), this );

      new SaveFile( inputStream );

      ComponentBoards.endBoards.setLocked( false );

      if ( palletDesign.isBlock() )
      {
         BoardSettings.prepare( palletDesign );
      }

      // The layout index is read before selectLayout and put back after it, before setLayout runs.
      int option = layoutFactory.getSelectedIndex();
      LoadObject loadedPallet = selectLayout( unitLoadHeightField.getText() );
      layoutFactory.setSelectedIndex( option );
      setLayout( loadedPallet );
      // The container model is locked only while it loads and the design is restored.
      containerModel.locked = true;
      containerModel.load();
      SaveFile.restore( palletDesign );
      containerModel.locked = false;

      // A ready pallet gets its boards reattached, its end boards placed (unless freeform),
      // applied and rebuilt; otherwise the design is only rebuilt.
      if ( stackingState.isPalletReady() )
      {
         if ( palletDesign != null )
         {
            ComponentBoards.attach( palletDesign );

            if ( !palletDesign.freeformBox.isSelected() )
            {
               ComponentBoards.endBoards.place( ComponentBoards
                  .spacing(), palletDesign.lengthSpan( false ) );
            }

            palletDesign.applyBoards();
            palletDesign.rebuild();
         }
      }
      else if ( palletDesign != null )
      {
         palletDesign.rebuild();
      }

      layoutFactory.prepareRefresh();
      palletModel.reset();
      refreshTotalLoad();

      if ( selectedFile != null )
      {
         showFileName( selectedFile );
      }

      if ( ( !palletDesign.isBlock() ) && stackingState.isPalletReady() )
      {
         palletDesign.scale( 100 );
      }

      if ( stackingState.isLoadScaled() )
      {
         currentPallet.scale( 100 );
      }

      ComponentBoards.sync( palletDesign );
      SaveFile.refreshAll();

      // When the alternate solver was not loaded, block pallets copy the standard solver into it
      // and apply it, while stringer pallets apply the standard one.
      if ( !altChecker.loaded )
      {
         if ( palletDesign.isBlock() )
         {
            altChecker.copyFrom( standardChecker );
            altChecker.apply( palletDesign );
         }
         else
         {
            standardChecker.apply( palletDesign );
         }
      }

      if ( uiListener != null )
      {
         uiListener.updateTabs( -1 );
      }

      layoutFactory.updateAll();
      layoutFactory.rebuildInterlockLayouts();
      palletModel.reset();
      ComponentBoards.update();

      if ( !palletDesign.freeformBox.isSelected() )
      {
         ComponentBoards.endBoards.place( AnalysisSettings.offset( palletDesign.lengthSpan( false ) ),
            ComponentBoards.spacing() );
      }

      // analyzeLayouts runs only after this flag is cleared, so the call below does the layout
      // work held back during reading.
      analysisRunning = false;

      if ( palletDesign.isBlock() )
      {
         BoardSettings.applyOutline(
            palletDesign.bottomOutline(),
            palletDesign );
      }

      analyzeLayouts();

      if ( palletDesign.unsupportedFeature() == null )
      {
         ComponentBoards.check();
      }

      MainPanel.initialized = true;

      // A price is recorded for the file only when the summary does not hold one yet.
      if ( ( selectedFile != null ) && ( SummaryPanel.savedPrice == null ) )
      {
         SummaryPanel.recordPrice( deliveredPrice.value(), selectedFile );
      }

      palletDesign.markSaved();
      versionRead = false;
      resetLayoutFields();

      if ( uiListener != null )
      {
         uiListener.refreshAllFields();
      }
      else
      {
         // Without a main panel (a design read for its unit load) the fields are committed here,
         // which rebuilds the layouts for the restored pallet.
         refreshFields();
      }

      ready = true;
   }

   /**
    * The panel is shown only when a main window exists.
    */
   public final void openPanel(JPanel panel)
   {
      if ( uiListener != null )
      {
         uiListener.setCurrentPanel( true, panel );
      }
   }

   /**
    * Opens an input of the current load screen for typing (the end caps' square side): its field takes the focus.
    */
   public final void openPanelFor(UnitField field)
   {
      field.getTextField().requestFocusInWindow();
   }

   /**
    * The load screens' step change (Next, Back): shows the given screen.
    */
   public final void commit(JPanel panel)
   {
      openPanel( panel );
   }

   public final void openPanel(JPanel panel,
      Factory[][] otherOptions)
   {
      if ( uiListener != null )
      {
         uiListener.switchPanel( true, panel, otherOptions );
      }
   }

   /**
    * Selects the pallet tab (1).
    */
   public final void showDesign()
   {
      if ( uiListener != null )
      {
         uiListener.updateTabs( 1 );
      }
   }

   /**
    * Selects the load tab (0).
    */
   public final void showLoad()
   {
      if ( uiListener != null )
      {
         uiListener.updateTabs( 0 );
      }
   }

   public final void notifyReset()
   {
      if ( uiListener != null )
      {
         uiListener.openViewPanel();
      }
   }

   /**
    * Goes to the load tab and opens a new stretch wrap panel; nothing happens without a main
    * window.
    */
   public final void showWrap()
   {
      if ( uiListener != null )
      {
         uiListener.updateTabs( 0 );
         openPanel( new StretchWrapPanel( this, palletModel ) );
      }
   }

   public final void showReport()
   {
      if ( uiListener != null )
      {
         uiListener.analyzeModel();
      }
   }

   /**
    * Back from a shipping or packaging step to the main window's start panel.
    */
   public final void notifyRefresh()
   {
      if ( uiListener != null )
      {
         ready = true;
         uiListener.toggleView();
      }
   }

   /**
    * The modes tab (the Back tab) of the first load screens: back to the package menu.
    */
   public final void openDetails()
   {
      showPackageMenu();
   }

   /**
    * The shipping screen's "Design Mixed Trucking Load" button: the main window's MTL editor.
    */
   public final void notifyDirty()
   {
      if ( uiListener != null )
      {
         uiListener.showLayoutEditor();
      }
   }

   /**
    * Entering block pallet design: the bottom board style of the block pallet is chosen first.
    */
   public final void showBlockPanel()
   {
      openPanel( new BottomBoardStylePanel( this ) );
   }

   /**
    * checkOverhang runs first so that overhang messages appear before the menu.
    */
   public final void showPackageMenu()
   {
      checkOverhang();
      openPanel( new PackageMenu( this ) );
   }

   /**
    * Opens the editor that matches the load's type. The tests run in order and the first match
    * wins; a load that matches none opens nothing. Generic loads go back to the package menu.
    */
   public final void openTypePanel()
   {
      if ( uiListener != null )
      {
         if ( currentPallet instanceof BagType )
         {
            BagPanel bag = new BagPanel( this );
            uiListener.setCurrentPanel( true, bag );
         }
         else if ( currentPallet instanceof RectangularSolid )
         {
            BlockPanel block = new BlockPanel( this );
            uiListener.setCurrentPanel( true, block );
         }
         else if ( currentPallet instanceof CorrugatedBoxPanel )
         {
            BoxPanel box = new BoxPanel( this );
            uiListener.setCurrentPanel( true, box );
         }
         else if ( currentPallet instanceof BulkBag )
         {
            BulkBagPanel bulk = new BulkBagPanel( this );
            uiListener.setCurrentPanel( true, bulk );
         }
         else if ( currentPallet instanceof DrumLoad )
         {
            DrumPanel drum = new DrumPanel( this );
            uiListener.setCurrentPanel( true, drum );
         }
         else if ( currentPallet instanceof GenericLoad )
         {
            PackageMenu menu = new PackageMenu( this );
            uiListener.setCurrentPanel( true, menu );
         }
         else if ( currentPallet instanceof RollCoilPanel )
         {
            layout2.RollCoilPanel roll = new layout2.RollCoilPanel( this );

            uiListener.setCurrentPanel( true, roll );
         }
         else if ( currentPallet instanceof PailEditor )
         {
            PailPanel pail = new PailPanel( this );
            uiListener.setCurrentPanel( true, pail );
         }
         else if ( currentPallet instanceof RpcEditor )
         {
            RpcPanel rpc = new RpcPanel( this );
            uiListener.setCurrentPanel( true, rpc );
         }
      }
   }

   /**
    * Returns null when no height requirement is set. With pallet height 6, layer height 10 and 5
    * layers the need is 56, so a requirement of 50 produces the message.
    */
   public final String getHeightWarning(double layerHeight)
   {
      String errorMessage = null;

      if ( heightRequirementField.isSet() )
      {
         double height = palletDesign.height()
            + layerHeight * layersPerLoadField.value();

         if ( heightRequirementField.value() < height )
         {
            errorMessage = "and " + layersPerLoadField.value()
               + " layers would need a height requirement of " + height;
         }
      }

      return errorMessage;
   }

   /**
    * Caps the layer height so the layers fit under the requirement: (50 - 6) / 5 = 8.8 lowers a
    * layer height of 10 to 8.8, while smaller heights stay as they are.
    */
   public final void limitLayerHeight(Millimeter layerField)
   {
      if ( heightRequirementField.isSet() )
      {
         double value = heightRequirementField.value();

         value -= palletDesign.height();
         value /= layersPerLoadField.value();

         if ( value < layerField.value() )
         {
            layerField.setValue( value );
         }
      }
   }

   /**
    * Returns an error suffix for the changed field, or null. Layers: a requirement of exactly 0 is
    * blanked; otherwise the pallet plus the layers must fit. Desired units may not exceed
    * maximumField. Height requirement: it must cover the pallet plus the layers.
    */
   @Override
   public final String check(Object changeSource)
   {
      String errorMessage = null;

      if ( changeSource == layersPerLoadField )
      {
         if ( heightRequirementField.isSet() )
         {
            double totalHeight;

            if ( ( totalHeight = heightRequirementField.value() ) == 0.0 )
            {
               heightRequirementField.setText( "" );
            }
            else
            {
               double height = palletDesign.height()
                  + currentPallet.layerHeight() * layersPerLoadField.value();

               if ( totalHeight < height )
               {
                  errorMessage = " needs a height requirement of  " + height;
               }
            }
         }
      }
      else if ( changeSource == desiredField )
      {
         if ( maximumField.value() < desiredField.value() )
         {
            errorMessage = " is blocked by lack of pallet room";
         }
      }
      else if ( ( changeSource == heightRequirementField )
         && ( heightRequirementField.isSet() ) )
      {
         double height = palletDesign.height()
            + currentPallet.layerHeight() * layersPerLoadField.value();

         if ( heightRequirementField.value() < height )
         {
            errorMessage = " is blocked by the need of " + layersPerLoadField.value()
               + " layers for " + Millimeter.format( 0, 3, height );
         }
      }

      return errorMessage;
   }

   /**
    * Applies a committed field: the overhang rechecks the fit, desired units and layers go into
    * the load, and a height requirement refits the layers. The generic stack limit is copied into
    * maxLoadsField, and a stack count change brings a warning when no standard layout supports
    * stacking.
    */
   @Override
   public final void commit(Object causeOfChange)
   {
      if ( causeOfChange == overhangField )
      {
         checkOverhang();
      }
      else if ( causeOfChange == desiredField )
      {
         currentPallet.setUnitsPerLayer( desiredField.value() );
         analyzeLayouts();
      }
      else if ( causeOfChange == layersPerLoadField )
      {
         currentPallet.setLayers( layersPerLoadField.value() );
         recalculateWeight();
      }
      else if ( causeOfChange == heightRequirementField )
      {
         if ( heightRequirementField.isSet() )
         {
            fitLayers( currentPallet );
         }
      }
      else if ( causeOfChange == GenericLoad.stackLimitInput )
      {
         maxLoadsField.setValue( GenericLoad.stackLimitInput.value() );
      }
      else if ( causeOfChange == maxLoadsField )
      {
         int stackLimit = layoutFactory.getStandardCount();

         // The warning appears when updateAll reports 0 while the standard count read before it
         // was not 0.
         if ( ( layoutFactory.updateAll() == 0 ) && ( stackLimit != 0 ) )
         {
            JOptionPane.showMessageDialog(
               null,
               "None of the current "
                  + currentPallet.typeName()
                  + " layouts will support pallets stacked more than 1 high." );
         }
      }
   }

   /**
    * Layers that fit: (requirement - pallet height) / layer height, truncated, so a requirement of
    * 50 with pallet 6 and layer 10 gives 4. When none fits, the requirement is set to one layer
    * height and one layer is used. A changed count updates the field, the load and the weight.
    */
   public final int fitLayers(LoadObject nextPallet)
   {
      int loadLayerCount = nextPallet.layers();

      if ( heightRequirementField.isSet() )
      {
         double heightOfLayer = nextPallet.layerHeight();
         double heightRequirement = heightRequirementField.value();
         int fittingLayers;

         if ( ( fittingLayers = (int) ( ( heightRequirement - palletDesign.height() )
            / heightOfLayer ) ) == 0 )
         {
            heightRequirementField.setValue( heightOfLayer );
            fittingLayers = 1;
         }

         if ( fittingLayers != loadLayerCount )
         {
            layersPerLoadField.setValue( fittingLayers );
            nextPallet.setLayers( fittingLayers );
            recalculateWeight();
         }

         loadLayerCount = fittingLayers;
      }

      return loadLayerCount;
   }

   /**
    * Example: a 50 by 42 load on a 48 by 40 pallet gives max(2, 2) = 2 one way and max(10, -6) =
    * 10 turned; half of the smaller, 2, gives 1 per side.
    */
   private static double neededOverhang(double length, double width,
      double maxLength, double maxWidth)
   {
      // The better of the two orientations decides the overhang.
      return 0.5 * Math.min( Math.max( length - maxLength, width - maxWidth ),
         Math.max( length - maxWidth, width - maxLength ) );
   }

   /**
    * Returns true when stacking is blocked; empty loads and unstackable pallets are blocked
    * without further checks. Otherwise the layouts are reanalyzed and the needed overhang is
    * compared with the allowed one; rolls use the raw difference, without turning or halving. A
    * shortfall shows one message, which also notes when the base of one object would still fit.
    */
   public final boolean checkOverhang()
   {
      boolean isBlocked;

      if ( !( isBlocked = currentPallet instanceof EmptyLoad || !isStackable() ) )
      {
         analyzeLayouts();
         double loadWidth = palletDesign.width();
         double loadLength = palletDesign.length();

         currentPallet.recompute();

         double unitLoadWidth = currentPallet.width();
         double unitLoadLength = currentPallet.length();
         double neededOverhang;

         if ( currentPallet instanceof RollCoilPanel )
         {
            neededOverhang = Math.max( unitLoadWidth - loadWidth, unitLoadLength
               - loadLength );
         }
         else
         {
            neededOverhang = neededOverhang( unitLoadWidth, unitLoadLength, loadWidth,
               loadLength );
         }

         double maxOverhang;

         if ( ( maxOverhang = getOverhangAmount() ) < neededOverhang )
         {
            isBlocked = true;
            boolean baseFits = neededOverhang( currentPallet.baseWidth(),
               currentPallet.baseLength(), loadWidth, loadLength ) <= maxOverhang;

            String layerMessage = "";

            if ( baseFits )
            {
               layerMessage = "While pallet and overhang will support the base of one object.\n";
            }

            MainPanel
               .showMessageOnce( layerMessage + "Current object dimensions (including its bulge) require an overhang of "
                  + Millimeter.format( 0, 4, neededOverhang )
                  + "\nor pallet dimensions such as "
                  + Millimeter.format( 0, 4, unitLoadLength ) + " by "
                  + Millimeter.format( 0, 4, unitLoadWidth ) );
         }
      }

      return isBlocked;
   }

   /**
    * One flag per layer, with index 0 at the bottom; all flags are false unless interlocking is
    * on. Groups of the combo's size alternate between interlocked and column from firstLayer
    * upward. All layers with groups of 1 on 6 layers marks 1, 3 and 5; top layer with groups of 2
    * marks 4 and 5. A top layer on too few layers marks nothing, and index 0 is never marked
    * because firstLayer starts at 1 or more.
    */
   public final boolean[] getInterlockFlags()
   {
      int loadLayerCount = currentPallet.layers();
      boolean[] matrix = new boolean[ loadLayerCount ];

      if ( interlockToggle.isSelected() )
      {
         int groupSize = 1 + layerCombo.getSelectedIndex();
         int firstLayer = groupSize;

         if ( topLayerBox.isSelected() )
         {
            if ( ( firstLayer = loadLayerCount - groupSize ) <= 0 )
            {
               firstLayer = loadLayerCount;
            }
         }
         else if ( topTwoBox.isSelected() )
         {
            if ( ( firstLayer = loadLayerCount - 2 * groupSize ) <= 0 )
            {
               firstLayer = groupSize;
            }
         }
         else if ( topThreeBox.isSelected()
            && ( firstLayer = loadLayerCount - 3 * groupSize ) <= 0 )
         {
            firstLayer = groupSize;
         }

         // Interlocked groups alternate with column groups of the same size.
         int remaining = groupSize;

         while ( firstLayer < loadLayerCount )
         {
            matrix[ firstLayer++ ] = true;

            if ( --remaining == 0 )
            {
               firstLayer += groupSize;
               remaining = groupSize;
            }
         }
      }

      return matrix;
   }

   /**
    * Returns -1 without interlocking and 0 for all layers. Otherwise it is the top index, lowered
    * by 1 for two layers and by 2 for three, so 6 layers with the top two gives 4. Group size is
    * not considered here.
    */
   public final int firstInterlockedLayer()
   {
      int maxInterlockLayer = -1;

      if ( interlockToggle.isSelected() )
      {
         if ( allLayersBox.isSelected() )
         {
            maxInterlockLayer = 0;
         }
         else
         {
            maxInterlockLayer = currentPallet.layers() - 1;

            if ( topTwoBox.isSelected() )
            {
               maxInterlockLayer--;
            }
            else if ( topThreeBox.isSelected() )
            {
               maxInterlockLayer -= 2;
            }
         }
      }

      return maxInterlockLayer;
   }

   /**
    * Checks whether interlocking may be switched on. Box or block loads with extra orientations
    * conflict unless the user clears that option. A single layer shows a message instead of
    * searching for layouts; otherwise findInterlockLayouts decides, and a failure brings a message
    * naming the units per layer. Box loads then ask whether interlocking should raise the safety
    * factor.
    */
   public final boolean enableInterlock()
   {
      JCheckBox hasExtraOrientations = layoutFactory.getSideDownCheckBox();
      int hasConflict = hasExtraOrientations.isSelected()
         && ( currentPallet instanceof CorrugatedBoxPanel
            || currentPallet instanceof RectangularSolid ) ? 1 : 0;

      if ( hasConflict != 0
         && JOptionPane.showConfirmDialog( null,
            "Interlocking layouts are not allowed for when\n"
               + "the extra orientations option is selected.\n"
               + "Do you wish to unselect this option?",
            "Extra orientation difficulty", JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION )
      {
         hasExtraOrientations.setSelected( false );
         hasConflict = 0;
      }

      boolean hasInterlockingLayout;

      if ( !( hasInterlockingLayout = hasConflict == 0 ) || currentPallet.layers() == 1 )
      {
         if ( hasInterlockingLayout )
         {
            MainPanel
               .showMessageOnce( "More than one layer is required for interlocking." );
         }
      }
      else if ( !( hasInterlockingLayout = findInterlockLayouts() ) )
      {
         int loadsPerLayer;

         if ( ( loadsPerLayer = currentPallet.unitsPerLayer() ) == 0 )
         {
            MainPanel
               .showMessageOnce( "No interlocking layouts are available." );
         }
         else
         {
            MainPanel
               .showMessageOnce( "No interlocking layouts are available for "
                  + loadsPerLayer + " "
                  + currentPallet.unitName() + " per layer." );
         }
      }
      else if ( currentPallet instanceof CorrugatedBoxPanel )
      {
         // applyInterlock gets true unless the user answers yes to ignoring interlocking.
         int selection = JOptionPane.showConfirmDialog( null,
            "Ignore Interlocking in box safety factor computation.?\n",
            "Apply Interlocking increase in box saftey factor.",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );

         ( (CorrugatedBoxPanel) currentPallet )
            .applyInterlock( selection != JOptionPane.YES_OPTION );
      }

      return hasInterlockingLayout;
   }

   public final void beginAnalysis()
   {
      currentPallet.prepare();
   }

   public final void applyStackedLoad()
   {
      if ( currentPallet != null )
      {
         currentPallet.finish();
      }
   }

   /**
    * Builds the view through the main window's view builder after pointing it at this designer;
    * returns null without a window.
    */
   public final ViewPanel getDesignerCallback()
   {
      ViewPanel view = null;
      if ( uiListener != null )
      {
         ViewBuilder views;
         ( views = uiListener.views ).setDesigner( this );
         view = views.build();
      }

      return view;
   }

   /**
    * Sorts the analysis's own supports array in place, then rebuilds it in layerOrder, so {4, 1,
    * 6} becomes {1, 6, 4}. Codes outside layerOrder are dropped and leave trailing zeros. A single
    * entry or null is returned unchanged.
    */
   public final int[] getSortedLayers()
   {
      int[] result = null;

      if ( palletDesign.isBlock() )
      {
         if ( palletAnalysis != null )
         {
            result = palletAnalysis.supports;
         }
      }
      else if ( fastenerAnalysis != null )
      {
         result = fastenerAnalysis.supports;
      }

      if ( ( result != null ) && ( 1 < result.length ) )
      {
         Arrays.sort( result );
         int[] orderedResult = new int[ result.length ];
         int index = 0;

         for ( int i = 0; i < layerOrder.length; i++ )
         {
            if ( Arrays.binarySearch( result, layerOrder[ i ] ) >= 0 )
            {
               orderedResult[ index++ ] = layerOrder[ i ];
            }
         }

         return orderedResult;
      }

      return result;
   }

   /**
    * Block pallets count as having a bottom deck; stringer pallets need at least one bottom
    * deckboard.
    */
   public final boolean hasBottomDeck()
   {
      boolean result;

      if ( !( result = palletDesign.isBlock() ) )
      {
         result = palletDesign.bottomDeckCount() > 0;
      }

      return result;
   }

   /**
    * Shows any definition error and returns whether there was none.
    */
   public final boolean checkPallet()
   {
      String errorMessage;

      if ( ( errorMessage = palletDesign.definitionError() ) != null )
      {
         JOptionPane.showMessageDialog( null, errorMessage );
      }

      return errorMessage == null;
   }

   /**
    * Warnings come first and do not set the flag. A definition error is returned only when there
    * is no warning, and it sets isError[0], so isError needs at least one slot.
    */
   public final String palletProblem(boolean[] isError)
   {
      String errorMessage;

      if ( ( errorMessage = palletDesign.warning() ) == null
         && ( errorMessage = palletDesign.definitionError() ) != null )
      {
         isError[ 0 ] = true;
      }

      return errorMessage;
   }

   /**
    * Overhang box: rolls with end caps refuse it; otherwise the value field follows the box, and a
    * positive overhang reanalyzes the layouts. Column or interlock button: the wanted state is
    * enableInterlock's answer for the interlock button and false for the column button. It is
    * applied only when it differs from the current interlock state, that is, when it equals the
    * column toggle.
    */
   @Override
   public final void actionPerformed(ActionEvent e)
   {
      Object buttonObject = e.getSource();

      if ( ( buttonObject != columnButton )
         && ( buttonObject != interlockButton ) )
      {
         if ( buttonObject == overhangBox )
         {
            if ( isRollWithEndCaps() && overhangBox.isSelected() )
            {
               JOptionPane.showMessageDialog( null,
                  "Overhang is blocked for Rolls/Coils with end caps." );

               overhangBox.setSelected( false );
               return;
            }

            overhangField.setEnabled( overhangBox.isSelected() );

            if ( 0.0 < overhangField.value() )
            {
               analyzeLayouts();
            }
         }
      }
      else
      {
         boolean interlockIsPossible = false;
         if ( buttonObject == interlockButton )
         {
            interlockIsPossible = enableInterlock();
         }

         if ( interlockIsPossible == columnToggle.isSelected() )
         {
            if ( interlockIsPossible && interlockToggle.isSelected() )
            {
               int layerCount;

               if ( ( layerCount = currentPallet.layers() ) == 1 )
               {
                  columnToggle.setSelected( true );
                  layoutFactory.setSideDownChoice( false );
               }
               else if ( ( layerCount == 2 )
                  && ( topThreeBox.isSelected() ) )
               {
                  allLayersBox.setSelected( true );
               }
            }

            layoutFactory.setSideDownChoice( interlockIsPossible );
            interlockToggle.setSelected( interlockIsPossible );
            columnToggle.setSelected( !interlockIsPossible );

            if ( stateListener != null )
            {
               stateListener.setLayerPanelVisible( interlockIsPossible );
            }

            layoutFactory.updateAll();
         }
      }
   }

   /**
    * Writes every saved control to the save file.
    */
   @Override
   public final void loadFrom(SaveFile save)
   {
      ActuatorSet.writeAll( controls, save );
   }

   /**
    * Resets every saved control.
    */
   @Override
   public final void reset()
   {
      ActuatorSet.resetAll( controls );
   }

   /**
    * True when any saved control has changed.
    */
   @Override
   public final boolean isDirty()
   {
      return ActuatorSet.anyChanged( controls );
   }

   @Override
   public final boolean loadAt(int key, SaveFile save)
   {
      // The first record with this key is read as the newer one.
      if ( key == 16601 )
      {
         if ( versionRead )
         {
            key = 16602;
         }
         else
         {
            versionRead = true;
         }
      }

      // Returns whether the controls accepted the record under the possibly remapped key.
      return ActuatorSet.readAll( controls, key, save );
   }

   /**
    * Builds the specification view through the main window's view builder; returns null without a
    * window.
    */
   public final ViewPanel createSpecView(boolean isContained)
   {
      ViewPanel view = null;

      if ( uiListener != null )
      {
         uiListener.views.setDesigner( this );
         view = uiListener.views.build( false );
      }

      return view;
   }

   /**
    * Codes 3, 14 and 19 count as parallel cases.
    */
   public static boolean isParallelCase(int allCode)
   {
      if ( allCode != 3 && allCode != 14 && allCode != 19 )
      {
         return false;
      }

      return true;
   }

   /**
    * True when the code appears in the sorted interlockSupportTypes table.
    */
   public static boolean isInterlockSupport(int fastenerCode)
   {
      if ( Arrays.binarySearch( interlockSupportTypes, fastenerCode ) >= 0 )
      {
         return true;
      }

      return false;
   }

   /**
    * Also refreshes the static cachedPrice.
    */
   public final double price()
   {
      return cachedPrice = deliveredPrice.value();
   }

   public final void setPrice( double price)
   {
      deliveredPrice.setValue( price );
   }
}
