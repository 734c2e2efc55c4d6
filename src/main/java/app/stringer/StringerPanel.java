/*
 * Swing screen for editing pallet stringers. The bottom view shows each stringer's location and
 * width with drag handles, and the side view edits stringer height, notch depth, notch spans and
 * fillet radius. The constructor binds the shared model and pallet, attaches this panel to shared
 * controls and calls layoutComponents, which rebuilds the Constraint list and every handle on a
 * Canvas that calls back layout and paint. Edits arrive through actionPerformed, focusLost and
 * mousePressed and go through handleSliderPress or the notch helpers. These validate against the
 * model and either show a dialog and revert the control, or commit and push outer edges to the
 * board extents through syncModelFromStringers. Most accepted edits end in refreshView, which
 * rebuilds the whole canvas.
 */
package app.stringer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.chart.Canvas;
import app.chart.Factory;
import app.chart.Handle;
import app.chart.Outline;
import app.chart.Painter;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.PalletMessages;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.OptionDialogs;
import app.gui.SpecificationPanels;
import app.license.AppUtils;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import quanenor.QuanenorLayout;
import format2.Millimeter;
import format2.Refreshable;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;

public final class StringerPanel extends JPanel implements Refreshable, ActionListener, FocusListener, MouseListener, Painter {
  
  /**
   * Tolerance in model units below which two positions or widths count as equal. It is used in the
   * segment walk, the constraint slack filter and the detection of moved outer edges.
   */
  private static final double EPSILON = 1e-07;
  
  /**
   * Scaled preferred sizes: PREFERRED_HEIGHT sets the extra side-view row height when notches
   * exist, and PREFERRED_WIDTH is part of the bottom row's label-column spacer.
   */
  private static final int PREFERRED_HEIGHT = ImageLoader.scaled(20);
  private static final int PREFERRED_WIDTH = ImageLoader.scaledWidth(48);
  
  /**
   * Green used for the fillet radius slider and its caption in the side view.
   */
  private static final Color highlightColor;
  
  /**
   * Catalog terms kept in fields are read through getLabel when a dialog or message is built, so
   * the text comes from the catalog at that moment.
   */
  private static Term unitsLabel;
  private static Term violatesFlushMessage;
  private static final Term doubleWingOption;
  private static final Term singleWingOption;
  private static final Term restoreFlushOption;
  private static final Term changingWingsWarning;
  private static Term outerLocationLabel;
  
  static {
    new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
    highlightColor = new Color(0, 140, 0);
    
    // register catalog terms used by this screen
    Term.create("Bottom View",
        "Header for section in stringer input screen\nthat supports setting locations and widths of stringers.");
    Term.create("Side View",
        "Header for section in stringer input screen that supports\nsetting height and notch values.");
    Term.create("Stringer Height", "Label for entry box for stringer height value.");
    // Only some created terms are stored; the rest are created only to be registered. unitsLabel
    // is inserted into the stringer height rejection message in handleSliderPress.
    unitsLabel = Term.create("stringer height", "Label for entry box for stringer height value.");
    Term.create("Fillet Radius", "Label to describe feature of a stringer notch in a partial four way pallet.");
    Term.create("fillet radius", "Label to describe feature of a stringer notch in a partial four way pallet.");
    Term.create("notch depth", "For labeling feature in stringers for partial four way pallets.");
    Term.create("notch length", "For labeling feature in stringers for partial four way pallets.");
    // The flush-violation message and the three option terms below form the dialog in wingOptions,
    // where the option order matters: index 0 maps to a double-wing response, 1 to single wing,
    // and 2 to restoring the old location.
    violatesFlushMessage = Term.create("The new stringer locations violates the flush pallet type setting.",
        "Response message about issues with a stringer location change.");
    doubleWingOption = Term.create("Change pallet type to double wing.", "Option to change pallet type.");
    singleWingOption = Term.create("Change pallet type to single wing.", "Option to change pallet type.");
    restoreFlushOption = Term.create("Restore stringer location to flush pallet value.",
        "Option to cancel flush stringer location change.");
    // Shown by wingOptions only while allowWidthWarning or allowWingWarning is still true; showing
    // it clears the flag or flags.
    changingWingsWarning = Term.create("Changing stringer location can also change pallet wing sizes.",
        "Warning for stringer location changes.");
    outerLocationLabel = Term.create("outer stringer location", "Refers to the position of an outer pallet stringer.");
  }
  
  /**
   * Pixel spacing for the columns left of the bottom view: tick, bracket and location handle in
   * layout, and the Constraint label columns, which advance by stringerThickness + stringerGap
   * each.
   */
  int margin = 2;
  
  int stringerThickness = 4;
  int stringerGap = 4;
  
  /**
   * Pixel size of the arrowheads on the width dimension lines in paint; it also sets the threshold
   * below which a gap is too narrow for a centered label.
   */
  private int notchSpacing = 5;
  
  /**
   * Pallet design of the owner; its check boxes choose flush, single or double wing, and its left
   * panel is refreshed after every extent change.
   */
  PalletDesignPanel pallet;
  
  PalletDesigner owner;
  
  /**
   * Mode tab panels returned by pallet.layoutPanels, passed back to handleClick in mousePressed so
   * the pallet can recognise presses on them.
   */
  private ModeTab[] toolbars = null;
  
  /**
   * Active pallet length captured at construction; the center slider arithmetic and the canvas
   * scale use it.
   */
  private double bottomLength = 0.0;
  /**
   * Active pallet width; the model is set from it, and a location x on one side mirrors to
   * bottomWidth - x on the other.
   */
  double bottomWidth = 0.0;

  /**
   * Last accepted stringer height, restored when validation after a height change reports message
   * 4.
   */
  private double lastLength = AnalysisSettings.getStringerLength();
  
  /**
   * Start and end of the stringers along the pallet length: the pallet length minus the extents.
   * For example, length 48 with extents {1, 1} gives [1, 47]; with no extents it stays [0, 48].
   */
  private double[] stringerBounds = new double[2];
  
  /**
   * Wing handles, created in layoutComponents only for non-flush pallets, and sideSlider only when
   * the model allows asymmetry. Null means the control is absent, and paint and handleSliderPress
   * test for it.
   */
  Handle heightSlider = null;
  Handle sideSlider = null;
  
  JLabel heightLabel = new JLabel();
  JLabel sideLabel = new JLabel();

  /**
   * Sorted constraints built by rebuildStringers. Each owns some controls on the canvas and is
   * asked first in handleSliderPress whether it handles an event.
   */
  Constraint[] stringers = null;
  
  /**
   * Holds headerPanel at NORTH, and the canvas is set into it; refreshView empties it and re-adds
   * the header before rebuilding.
   */
  private JPanel centerPanel = new JPanel(new BorderLayout());
  Canvas drawingSurface = null;
  
  /**
   * Canvas row indices from span(): topRow is the side view (length by block length) and bottomRow
   * the bottom view (length by width).
   */
  private int topRow = 0;
  private int bottomRow = 0;
  
  /**
   * Pixel x just past the last Constraint label column, computed in layout and passed to each
   * Constraint's paintBody.
   */
  private int totalHeight = 0;
  
  /**
   * One label per gap between neighbouring stringers (piece count minus one). A zero gap gets the
   * text "0", is not added to the canvas, and is skipped by paint.
   */
  JLabel[] widthLabels = null;
  
  /**
   * One Wing per stringer, holding the pixel geometry that layout computes and paint draws.
   */
  Wing[] stringerViews;
  
  /**
   * One width Factory and one location Handle per stringer, indexed like the model pieces and
   * recreated by createStringerEditors on every layout.
   */
  Factory[] notchSliders = null;
  Handle[] stringerSliders = null;
  
  private JLabel bottomViewLabel = new JLabel("Bottom View");
  private JLabel widthsLabel = new JLabel("Widths");
  private JLabel locationsLabel = new JLabel("Locations");
  private JLabel sideViewLabel = new JLabel("Side View");
  private JLabel stringerHeightLabel = new JLabel("Stringer Height");
  private JLabel notchDepthLabel = new JLabel("Notch Depth");
  private JLabel filletLabelValue = null;
  private JLabel filletLabel = new JLabel("Fillet Radius");
  
  /**
   * True while actionPerformed runs handleSliderPress, so a focus loss fired during that call does
   * not run it a second time.
   */
  private boolean updating = false;
  
  /**
   * Shared same-wings check box from AnalysisSettings; this panel listens to it.
   */
  JCheckBox sameWingsBox = null;
  private JCheckBox notchBox = null;
  /**
   * Stringer height handle, limited to the range 0.375 to 20 model units.
   */
  private Handle stringerSlider = null;
  private Handle notchLengthSlider = null;

  /**
   * Notch controls exist only when notchBox is non-null, which happens only when AnalysisSettings
   * reports notches.
   */
  private Handle notchOffsetSlider = null;
  private Factory notchDepthSlider = null;
  
  private Factory filletSlider = null;
  private Handle centerSlider = null;
  
  private JPanel headerPanel = null;
  
  /**
   * Ratio of bottomLength to the canvas's scaled size for it, recomputed on every layout.
   */
  double scale;
  
  /**
   * Mouse and motion listener on the canvas, created before layoutComponents attaches it.
   */
  private DragHandler mouseHandler = null;
  
  /**
   * Reference to AnalysisSettings.cachedModel, so edits made here change the shared model that
   * applyWingLocation reads back.
   */
  QuanenorLayout stringerModel = null;
  
  /**
   * Current pallet mode; values of 4 and up enable the width warning, and 5 and up the wing
   * warning.
   */
  private int palletMode = 0;
  
  /**
   * Outer stringer edges as of the last sync; syncModelFromStringers compares the board extents
   * against them to decide whether the extents still follow the stringers.
   */
  private double prevBottomLength = 0.0;
  private double prevTopLength = 0.0;
  
  /**
   * One-shot warning flags: each is cleared once its warning is shown. confirmWingChange resets
   * allowWingWarning to whether the user cancelled.
   */
  private boolean allowWidthWarning = true;
  private boolean allowWingWarning = true;
  
  /**
   * Set when the extents were zeroed at construction for a top deck or single wing pallet; it
   * stops extents from following stringers outward.
   */
  private boolean sameLengthsSet = false;
  /**
   * One-element flag array handed to AnalysisSettings.applyFlags. It starts equal to
   * allowWidthWarning.
   */
  boolean[] sameWingFlags = new boolean[1];
  
  /**
   * Snapshot of the model edges taken on the first width-slider hit in a handleSliderPress call
   * and cleared at its end; widthsChanged marks that a width shrank in that call.
   */
  private double[] originalWidths = null;
  private boolean widthsChanged = false;
  
  /**
   * Order matters: the model, pallet, bounds, lengths and listeners must all be set before
   * layoutComponents, because rebuildStringers and the canvas read stringerBounds, bottomLength,
   * bottomWidth and notchBox.
   */
  public StringerPanel(PalletDesigner owner){
    
    stringerModel = AnalysisSettings.cachedModel;
    
    pallet = owner.getPalletDesign();
    
    // When extents is null, stringerBounds keeps [0, pallet length].
    double[] extents = ComponentBoards.getExtents(); 
    
    stringerBounds[1] = pallet.getLengthValue(false);
    
    if(extents != null){
      stringerBounds[0] = extents[0];
      stringerBounds[1] -= extents[1];
    }
    
    // The model is asymmetric exactly when the pallet is not flush; layoutComponents sets the same
    // flag again on each rebuild.
    stringerModel.asymmetric = (! pallet.flushCheck.isSelected());
    
    filletLabel.setForeground(Color.YELLOW);
    
    this.owner = owner;
    
    owner.selectedGroup = 12;
    AnalysisSettings.bindDesign(pallet);
    ComponentBoards.setPallet(pallet);
    
    boolean flush = pallet.raiseTo(3);
    
    palletMode = pallet.currentMode();
    
    // Record the outer edges now so the first syncModelFromStringers can tell whether the extents
    // still equal them.
    prevBottomLength = stringerModel.getLeftEdgeOf(0);
    
    prevTopLength = stringerModel.getRightMargin();
    
    // For example, mode 4 turns on the width warning and seeds sameWingFlags with true, but leaves
    // the wing warning off; mode 5 turns on both.
    allowWidthWarning = 4 <= palletMode;
    
    sameWingFlags[0] = allowWidthWarning;
    
    allowWingWarning = 5 <= palletMode; 
    
    // A top deck or single wing pallet zeroes both board extents and sets sameLengthsSet.
    if(pallet.hasTopDeck() || pallet.singleWingCheck.isSelected()){
      ComponentBoards.setStartExtent(0.0);
      ComponentBoards.setEndExtent(0.0);
      sameLengthsSet = true;
    }
    
    AnalysisSettings.countBox.setMaximumSize(Sizes.dimension(40, 20));
    
    bottomLength = pallet.getActiveLength();
    
    bottomWidth = pallet.getActiveWidth();
    
    // The model is set from the active width before the constraints are built from it.
    stringerModel.setFromGlobal(bottomWidth);
    
    // The count and same-lengths boxes are static shared controls, so listeners of this panel's
    // type are removed before this instance is added.
    AppUtils.removeComboListenersOfType(this, AnalysisSettings.countBox);
    AnalysisSettings.countBox.addActionListener(this);
    AppUtils.removeListenersOfType(this, AnalysisSettings.sameLengthsBox);
    AnalysisSettings.sameLengthsBox.addActionListener(this);
    
    // The notch check box is used only when notches exist; otherwise notchBox stays null, and that
    // null decides whether notch sliders are created, painted and handled.
    if(AnalysisSettings.hasNotches()){
      notchBox = AnalysisSettings.notchCheck;
      AppUtils.removeListenersOfType(this, notchBox);
      notchBox.addActionListener(this);
    }
    
    mouseHandler = new DragHandler(this);
                  
    layoutComponents();

    this.setLayout(new BorderLayout());
    this.setBackground(Color.WHITE);
    JPanel tabPanel = new JPanel();
    // The helper fills tabPanel with mode tabs, and the pallet then builds its toolbars around it;
    // the result is kept for handleClick.
    LoadScreenHelper.addModeTabsFlipped(flush, this, tabPanel);
           
    toolbars = pallet.layoutPanels(2, tabPanel, this, this);
    
    // This panel is the mouse listener on the pallet's left panel, so tab presses there reach
    // mousePressed.
    this.add(pallet.createPanel(3, (JLabel) null, (JLabel) null, (MouseListener) this), BorderLayout.WEST);
    
    headerPanel = new JPanel();
    headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
    headerPanel.setBackground(Color.WHITE);
    
    JLabel stringersTitle = new JLabel("Stringers");
    stringersTitle.setFont(FontFactory.font("Serif", FontFactory.STYLE_BOLD, 26));
    
    headerPanel.add(new JLabel(" "));  
    
    headerPanel.add(SpecificationPanels.centeredRow(stringersTitle));
    
    headerPanel.add(new JLabel(" "));
    
    JPanel header = headerPanel;
    StringerPanel self = this;
    
    Box rowBox = Box.createHorizontalBox();
    rowBox.setBackground(Color.WHITE);
    rowBox.add(Box.createHorizontalGlue());
    
    rowBox.add(AnalysisSettings.sameLengthsBox);
    rowBox.add(Box.createHorizontalGlue());
    rowBox.add(new JLabel("Number of Stringers"));
    
    JLabel label = new JLabel(" 6 (Max)");
    
    label.setFont(FontFactory.font(FontFactory.DEFAULT_FAMILY, 0, 12));
    
    rowBox.add(label);
    rowBox.add(new JLabel(": "));
    rowBox.add(AnalysisSettings.countBox);
    rowBox.add(Box.createHorizontalGlue());
    rowBox.add(AnalysisSettings.countLabel);
    AnalysisSettings.countLabel.setBackground(Color.WHITE);
    rowBox.add(Box.createHorizontalGlue());
    
    self.sameWingsBox = AnalysisSettings.sameWingsCheck;
    
    self.sameWingsBox.setBackground(Color.WHITE);
    rowBox.add(self.sameWingsBox);
    AppUtils.removeListenersOfType(self, self.sameWingsBox);
    self.sameWingsBox.addActionListener(self);
    
    rowBox.add(Box.createHorizontalGlue());
    
    header.add(rowBox);
    
    headerPanel.add(new JLabel(" "));
    
    // Only the header is placed now; layoutComponents sets the canvas into centerPanel.
    centerPanel.add(headerPanel, BorderLayout.NORTH);
    
    this.add(centerPanel, BorderLayout.CENTER);

  }
  
  final void rebuildStringers(){
    
    // The walker moves left and right cursors toward half the width and collects Constraint
    // segments. Each pass either adds a segment and advances, or steps both sides when they
    // coincide within EPSILON.
    SegmentWalker walker = new SegmentWalker(this);
    
    boolean legRemains;
    
    do {
      
      // The loop ends only when both cursors have reached halfWidth.
      legRemains = (walker.leftPos < walker.halfWidth) 
                || (walker.rightPos < walker.halfWidth);
          
      if(legRemains){
                          
        if(walker.leftPos < walker.rightPos){
        
          if(!(walker.rightPos - walker.leftPos < EPSILON)){
      
            double mirror = walker.editor.bottomWidth - walker.leftPos;             
            // For a missing key, binarySearch returns -(insertion point) - 1, so prev is the index
            // of the last position below the mirror. For example, positions {0, 4, 10, 14} and
            // mirror 6 give -3, so prev = 1; that is odd, so a Constraint is added.
            int prev = -Arrays.binarySearch(walker.positions, mirror) - 2;
        
            // odd insertion point means the mirrored position lies inside a stringer
            if((prev & 1) != 0){
              walker.segments.add(new Constraint(walker.editor.stringerModel, walker.leftSide, walker.leftIndex, prev, this, this));
            }
        
            walker.advance();
            continue;
          }
        }
        else if(walker.rightPos < walker.leftPos && !(walker.leftPos - walker.rightPos < EPSILON)){
        
          // Same test for the right cursor, without mirroring, because it is already measured on
          // the far side.
          int prev = -Arrays.binarySearch(walker.positions, walker.rightPos) - 2;
        
          if((prev & 1) != 0){
            walker.segments.add(new Constraint(walker.editor.stringerModel, prev, walker.rightIndex, walker.rightSide, this, this));
          }
        
          walker.advance();
          continue;
        }
        
        // Reached when the cursors are equal within EPSILON; the walker steps with this panel's
        // data.
        walker.step(this);
      
      }// end if a leg remains
      
    } while(legRemains);
      
    double[] edges = walker.editor.stringerModel.getEdges();
    
    // Constraints whose slack about the pallet center is below the deck width (less EPSILON) are
    // dropped.
    double center = 0.5*walker.editor.bottomWidth;
    
    // The loop iterates backward so that remove(j) does not shift entries still to be checked.
    for(int j = walker.segments.size() -1; 0 <= j; j--){

      if(walker.segments.get(j).slack(center, edges) < walker.editor.pallet.getDeckWidthValue() - EPSILON){
        walker.segments.remove(j);
      }
      
    }
    
    Constraint[] items = new Constraint[walker.segments.size()];
    
    walker.segments.toArray(items);
    
    // Sorting relies on Constraint's natural order; layout places stringers[0] first and gives the
    // rest successive label columns.
    Arrays.sort(items);
        
    stringers = items;
    
    //recalculate values that will change after slider change
    
    if(heightSlider != null){
      
      heightSlider.setValue(stringerModel.getLeftEdgeOf(0));
      
      if(sideSlider != null){
        sideSlider.setValue(stringerModel.getRightMargin());
      }
    }
  }
  
  // Sync deck board extents with the outer stringer positions.
  
  final void syncModelFromStringers(){
    
    // The start extent follows the first stringer's edge while it still equals the last synced
    // edge and sameLengthsSet is false; it is also cut whenever the edge moves inside it. For
    // example, with prev 3.5 and extent 3.5, a new edge 5 sets the extent to 5; with extent 2,
    // edge 5 leaves it alone and edge 1.5 cuts it to 1.5.
    double length = stringerModel.getLeftEdgeOf(0);
    
    double footExtent = ComponentBoards.getStartExtent();
    
    if((prevBottomLength == footExtent && (! sameLengthsSet)) || (length < footExtent)){
      ComponentBoards.setStartExtent(length);
    }
    
    prevBottomLength = length;
    
    // The same rule applies to the right margin and the end extent.
    length = stringerModel.getRightMargin();
    
    double deckExtent = ComponentBoards.getEndExtent();
    
    if((prevTopLength == deckExtent && (! sameLengthsSet)) || (length < deckExtent)){
      ComponentBoards.setEndExtent(length);
    }
    
    prevTopLength = length;
    
    // Extents are refreshed before the left panel so that the panel shows the new values.
    ComponentBoards.refreshExtents();
    pallet.refreshLeftPanel();

  }

  private void layoutComponents(){
    
    // Runs at construction and from refreshView after removeAll, so every control built here is
    // new each time and replaces the previous references.
    rebuildStringers();
    
    drawingSurface = new Canvas(this, 2);
    drawingSurface.setSpacing(ImageLoader.scaled(10));
    drawingSurface.addMouseListener(mouseHandler);
    drawingSurface.addMouseMotionListener(mouseHandler);
    
    // Row spans come first because the dimension, the row styles and all the pixel conversions use
    // these indices.
    topRow = drawingSurface.span(pallet.getActiveLength(), pallet.getBlockLength());
    bottomRow = drawingSurface.span(pallet.getActiveLength(), pallet.getActiveWidth());
    
    // Dimension across the bottom row showing the stringer length, which is the span between the
    // two bounds.
    drawingSurface.addDimension(bottomRow, 0, stringerBounds[1] - stringerBounds[0], margin, "Stringer Length:");

    drawingSurface.add(sideViewLabel);
    drawingSurface.add(stringerHeightLabel);

    if(notchBox != null){
      drawingSurface.add(notchBox);
    }
    
    if(AnalysisSettings.hasNotches()){
      drawingSurface.add(notchDepthLabel);
    }
    
    widthLabels = new JLabel[stringerModel.getPieceCount() - 1];
          
    for(int i = 0; i < widthLabels.length; i++){
      
      // Gap between the right edge of piece i and the left edge of piece i+1. For example, 5.5 and
      // 20 give a label for 14.5.
      double width = stringerModel.getLeftEdgeOf(i + 1) - stringerModel.getRightEdgeOf(i);
      
      if(EPSILON < Math.abs(width)){
        widthLabels[i] = new JLabel(Millimeter.formatWithDigits(width, 0, 3));
        drawingSurface.add(widthLabels[i]); 
      }
      else {
        widthLabels[i] = new JLabel("0");  
      }

    }
    
    stringerSlider = new Handle(true, AnalysisSettings.getStringerLength(), this, this);
    stringerSlider.setRange(0.375, 20.0);
    stringerSlider.attach(drawingSurface);
    
    if(notchBox != null){
      
      notchDepthSlider = new Factory(3, true, AnalysisSettings.getNotchDepth(), this, this);
      notchDepthSlider.attach(drawingSurface);

      notchLengthSlider = new Handle(true, AnalysisSettings.getNotchLengthLimit(), this, this);
      notchLengthSlider.setRange(2.0, Double.MAX_VALUE);
      notchLengthSlider.attach(drawingSurface);
      
      notchOffsetSlider = new Handle(true, AnalysisSettings.getStringerWidth(), this, this);
      notchOffsetSlider.attach(drawingSurface);
      
      // The initial center span is the length left after both wings and both stringer widths. For
      // example, 48 - 2*(3 + 3.5) = 35; rejected center edits reset to this same formula.
      centerSlider = new Handle(false, bottomLength - (2.0*(AnalysisSettings.getWingWidth() + AnalysisSettings.getStringerWidth())), this, this);
      centerSlider.attach(drawingSurface);
      
      // A selected notch box hides the fillet controls, and an unselected one creates the fillet
      // slider and its labels. This matches what actionPerformed does when the box is toggled.
      if(notchBox.isSelected()){

        if(filletLabelValue != null){
          drawingSurface.remove(filletLabelValue);
        }
        
        filletLabelValue = null;
        drawingSurface.remove(filletLabel);
      
        if(filletSlider != null){
          filletSlider.detach(drawingSurface);
        }
      }
      else {
        filletSlider = new Factory(4, true, AnalysisSettings.getFilletRadius(), this, this);
        filletSlider.setColor(highlightColor);
        filletLabelValue = new JLabel(AnalysisSettings.getFilletText());
        filletLabelValue.setForeground(Color.YELLOW);
        drawingSurface.add(filletLabelValue);
        drawingSurface.add(filletLabel);
        
        filletSlider.attach(drawingSurface);
      }
    }
    
    createStringerEditors();
    
    int count = stringerModel.getPieceCount();
        
    stringerViews = new Wing[count];
    
    for(int i = 0; i < count; i++){
      stringerViews[i] = new Wing(this, i);
    }
    
    StringerPanel self = this;
    
    self.drawingSurface.setRowStyle(self.topRow, 0, 30);
    
    if(AnalysisSettings.hasNotches()){
      self.drawingSurface.setRowStyle(self.topRow, 3, 3*PREFERRED_HEIGHT);
    }
    
    self.drawingSurface.setRowStyle(self.bottomRow, 0, 30);
    
    self.drawingSurface.setRowStyle(self.bottomRow, 1, 16 + 2*Handle.HANDLE_WIDTH);
    
    // Clearing the low bit rounds the count down to even before subtracting one. For example, 5 or
    // 6 stringers give 3 or 5 label columns, so 5 stringers give a spacer of 3*8 + 2 +
    // PREFERRED_WIDTH + 14 pixels.
    int i = (self.stringerModel.getPieceCount() & ~1) -1;
    
    int spacer = i*(self.stringerThickness + self.stringerGap);
        
    spacer += (self.margin + PREFERRED_WIDTH + 14);
                
    self.drawingSurface.setRowStyle(self.bottomRow, 2, spacer);
    
    // Row styles must all be set before arrangeRows and build fix the canvas geometry used by
    // setPositions and the constraints.
    self.drawingSurface.arrangeRows();
    
    drawingSurface.build();
    
    double[] stringerWidths = new double[count];
    
    // Each position width is the larger of stringer j's width and a third of the center distance
    // from j-1 to j. For example, centers 2 and 20 with width 3.5 give max(3.5, 6) = 6; the last
    // entry stays 0.
    double locatorPrev = stringerModel.getCenterOf(0);
    
    for(int j = 1; j < count; j++){
      
      double center = stringerModel.getCenterOf(j);
      
      double delta = (center - locatorPrev) / 3.0;
      
      locatorPrev = center;
      
      // allow for very low stringer count and wide locator widths
      
      stringerWidths[j - 1] = Math.max(stringerModel.getWidthOf(j), delta);
    }
    
    drawingSurface.setPositions(stringerWidths);
    
    for(int j = 0; j < stringers.length; j++){
      stringers[j].attach(drawingSurface);
    }
    
    // Flush pallets get no wing handles. Other pallets get heightSlider, and also sideSlider when
    // the model allows asymmetry.
    if(pallet.flushCheck.isSelected()){
      stringerModel.asymmetric = false;
    }
    else {
      
      stringerModel.asymmetric = true;
      
      drawingSurface.add(heightLabel);
      
      heightSlider = new Handle(false, stringerModel.getLeftEdgeOf(0), this, this);
      
      heightSlider.attach(drawingSurface);
      
      if(stringerModel.isAllowAsymmetry()){
        drawingSurface.add(sideLabel);
        sideSlider = new Handle(false, stringerModel.getRightMargin(), this, this);
        sideSlider.attach(drawingSurface);
      }

      drawingSurface.add(heightLabel);
      
    }

    drawingSurface.add(bottomViewLabel);
    drawingSurface.add(widthsLabel);
    drawingSurface.add(locationsLabel);
    drawingSurface.add(sideViewLabel);
    
    drawingSurface.setPanel(centerPanel);
  
  }

  private void createStringerEditors() {
  
    // Each stringer gets a width Factory and a location Handle seeded from the model, then
    // enablement is applied to the new handles.
    int count = stringerModel.getPieceCount();
    
    notchSliders = new Factory[count];
    stringerSliders = new Handle[count];

    for(int j = 0; j < count; j++){
    
      notchSliders[j] = new Factory(2, true, stringerModel.getWidthOf(j), this, this);
      notchSliders[j].attach(drawingSurface);
      
      stringerSliders[j] = new Handle(false, stringerModel.getLeftEdgeOf(j), this, this);
      stringerSliders[j].attach(drawingSurface);
 
    }
    
    updateEditorEnablement();
  
  }

  private void updateEditorEnablement() {
  
    // With same lengths selected, every location handle is disabled; for an asymmetric model the
    // first and last are re-enabled.
    if(AnalysisSettings.sameLengthsBox.isSelected()){
      
      for(int j = 0; j < stringerSliders.length; j++){
        stringerSliders[j].setEnabled(false);
      }

      if(stringerModel.asymmetric){
        stringerSliders[0].setEnabled(true);
        stringerSliders[stringerSliders.length-1].setEnabled(true);
      }
      return;
    }
    
    for(int j = 0; j < stringerSliders.length; j++){
      stringerSliders[j].setEnabled(true);
    }
      
    // center stringer stays fixed unless asymmetry is allowed
      
    if((stringerSliders.length & 0x01) != 0 && ! stringerModel.isAllowAsymmetry()){
      stringerSliders[stringerSliders.length/2].setEnabled(false);
    }
  
  }

  @Override
  public final void focusGained(FocusEvent fe){
  }

  @Override
  public final void focusLost(FocusEvent fe){
    
    // Skipped while actionPerformed is already handling a source, so one edit is not applied
    // twice.
    if(! updating){
      handleSliderPress(fe.getSource());
    }
  }

  private boolean confirmDialog(String messageLead, String issues){
    
    // Returns true when issues is non-null, after showing the lead text plus the issues; callers
    // then revert their control. A null result refreshes the view instead.
    boolean issuesWereReturned = issues != null;
    
    if(issuesWereReturned){
     JOptionPane.showMessageDialog(null, messageLead + issues);
    }
    else {
      refreshView();
    }
    return issuesWereReturned;
  }
  
  private void applyChangesToModel(){
    // Marks the boards as changed, copies the reversible flag, reloads from the pallet and
    // rebuilds, in that order, so the rebuild sees the current pallet.
    ComponentBoards.changeState.set(true);
    ComponentBoards.setReversible(pallet.reversibleCheck.isSelected());
    ComponentBoards.updateFrom(pallet);
    ComponentBoards.rebuild();
  }
  
  private void applySliderChange(String messageLead, String issues, Handle slider, Millimeter unit){
    // The boards are updated only when applySliderValue accepted the value.
    if(! applySliderValue(messageLead, issues, slider, unit)){
      applyChangesToModel();
    }
  }
  
  private boolean applySliderValue(String messageLead, String issues, Handle slider, Millimeter unit){
    
    // The notch length slider is reset from the notch length limit on rejection, and on acceptance
    // its unit gets the slider value plus half of (bottomLength - inner length). For example,
    // slider 6, length 48 and inner 40 store 10.
    boolean isNotchLength = slider == notchLengthSlider;
    
    boolean rejected = confirmDialog(messageLead, issues);
    
    if(rejected){
      if(isNotchLength){
        slider.setValue(AnalysisSettings.getNotchLengthLimit());
      }
      else {
        slider.setValue(unit.getValue());
      }
    }
    else {
      // The slider is committed before the unit is reset, so the unit stores the committed value.
      slider.commit();
      if(isNotchLength){
        unit.resetValue(slider.getValue() + 0.5*(bottomLength - AnalysisSettings.getInnerLength()));
      }
      else {
        unit.resetValue(slider.getValue());
      }
      refreshView();
    }
    return rejected;
  }
  
  private boolean applyFactoryChange(String messageLead, String issues, Factory slider, Millimeter unit){
    
    // Same accept or revert pattern for Factory sliders, without pushing to the boards; returns
    // true when rejected.
    boolean rejected = confirmDialog(messageLead, issues);
    
    if(rejected){
      slider.setValue(unit.getValue());
    }
    else {
      slider.setValue(slider.getValue());
      unit.resetValue(slider.getValue());
      refreshView();
    }
    return rejected;
  }

  @Override
  public final void actionPerformed(ActionEvent event){
        
    Object source =  event.getSource();
    
    // The count box refreshes the view only when applyCount reports that the count changed.
    if(source == AnalysisSettings.countBox){
      
      if(AnalysisSettings.applyCount()){
        
        refreshView();
        return;
      }
           
    } else if(source == AnalysisSettings.sameLengthsBox){
      
      // Selecting same lengths re-lays out all stringers and rebuilds; deselecting only re-enables
      // the location handles.
      if(AnalysisSettings.sameLengthsBox.isSelected()){
        stringerModel.layoutAll();
        refreshView();
        return;
      }
      
      updateEditorEnablement();
      return;
      
    } else if(source == notchBox){
      
      if(notchBox.isSelected()){
        String fillet = AnalysisSettings.filletTerm.getText() + " fillet radius ";
        // Turning notches on first validates the current fillet radius; on issues the box is
        // unchecked again, and otherwise the fillet controls are removed from the canvas.
        if(confirmDialog(fillet, AnalysisSettings.validateFillet(AnalysisSettings.getFilletRadius(), notchBox))){
          notchBox.setSelected(false);
        }
        else {
      
          if(filletLabelValue != null){
            drawingSurface.remove(filletLabelValue);
          }
          filletLabelValue = null;
          drawingSurface.remove(filletLabel);
        
          if(filletSlider != null){
            filletSlider.detach(drawingSurface);
          }
        }
      }// end if selecting notch box
      else { // deselect
        // Turning notches off recreates the fillet slider and labels, as layoutComponents does for
        // an unselected box.
        filletSlider = new Factory(4, true, AnalysisSettings.getFilletRadius(), this, this);
        filletSlider.setColor(highlightColor);
        
        filletLabelValue = new JLabel(AnalysisSettings.getFilletText());
        filletLabelValue.setForeground(Color.YELLOW);
        drawingSurface.add(filletLabelValue);
        drawingSurface.add(filletLabel);

        filletSlider.attach(drawingSurface);

      }
      
      refreshView();
      return;
    
    } else if(source == sameWingsBox){
      
      // Unchecking same wings drops the side handle. If normalizeWidths reports a change, notches
      // are enabled and the extents are resynced.
      if(! sameWingsBox.isSelected()){
        sideSlider = null;
        
        if(stringerModel.normalizeWidths()){
          AnalysisSettings.setNotchEnabled(true);
          syncModelFromStringers();
        }
        
      }
      refreshView();
      return;
      
    } // end if same wing check box   
    else {

      // Any other source is a slider or field; updating blocks focusLost from repeating the work.
      updating = true;  
      handleSliderPress(source);
      updating = false;
    }

  } 

  @Override
  public final void mouseClicked(MouseEvent e){
  }
  
  @Override
  public final void mouseEntered(MouseEvent e){
  }

  @Override
  public final void mouseExited(MouseEvent e){
  }

  @Override
  public final void mousePressed(MouseEvent mouseEvent){
    
    final Object source =  mouseEvent.getSource();
    
    StringerPanel self = this;
    
    // Any mouse press first commits notch edits that are pending: set Factories and editable
    // Handles. A value typed into a field is therefore applied when the user clicks elsewhere.
    if(notchBox != null){
      
      if(self.notchDepthSlider.isSet()){
        self.applyFactoryChange(self.notchDepthSlider.getName() + " notch depth ", AnalysisSettings.validateNotchDepth(self.notchDepthSlider.getValue()), self.notchDepthSlider, AnalysisSettings.notchDepthUnit);
      }

      if(self.notchLengthSlider.isEditable()){
        self.applySliderChange(self.notchLengthSlider.getDisplayValue() + " ", AnalysisSettings.validateSpan(self.notchLengthSlider.getValue(), AnalysisSettings.getStringerWidth(), AnalysisSettings.centerUnit), self.notchLengthSlider, AnalysisSettings.centerUnit);
      }
      
      if(self.notchOffsetSlider.isEditable()){
        self.applySliderChange(self.notchOffsetSlider.getDisplayValue() + " notch length ", AnalysisSettings.validateSpan(AnalysisSettings.getWingWidth(), self.notchOffsetSlider.getValue(), AnalysisSettings.centerUnit), self.notchOffsetSlider, AnalysisSettings.notchLengthUnit);
      }

      if(self.filletSlider != null && self.filletSlider.isSet()){
        self.applyFactoryChange(self.filletSlider.getName() + " fillet radius ", AnalysisSettings.validateRadius(self.filletSlider.getValue(), AnalysisSettings.filletTerm), self.filletSlider, AnalysisSettings.dimension11300);
      }
      
      if(self.centerSlider.isEditable()){
        // Center length is the bottom length minus the center span and both stringer widths. For
        // example, 48 - 30 - 7 = 11, and half of it, 5.5, goes to centerUnit. Lengths under 4.0
        // (2.0 per side) are refused and the slider is reset.
        double length = self.bottomLength - self.centerSlider.getValue() - 2.0*AnalysisSettings.getStringerWidth();
        
        if(length < 4.0){
          self.confirmDialog("", "Change would reduce the length outside of the stringer to less than the " + Millimeter.format(0, 0, 2.0) + " minimum.");
          self.centerSlider.setValue(self.bottomLength - 2.0*AnalysisSettings.getWingWidth() - 2.0*AnalysisSettings.getStringerWidth());
        }
        else {
          double half = length*0.5;
          if(self.confirmDialog("Center change ", AnalysisSettings.validateSpan(half, AnalysisSettings.getStringerWidth(), AnalysisSettings.centerUnit))){
            self.centerSlider.setValue(self.bottomLength - 2.0*AnalysisSettings.getWingWidth() - 2.0*AnalysisSettings.getStringerWidth());
          }
          else {
            AnalysisSettings.centerUnit.resetValue(half);
            self.applyChangesToModel();
          }
        } // end else length large enough
      } // end if center is editable
      
    } // end if notch sliders exist
    
    // Tab handling runs only when the pallet design did not handle the press itself.
    if(! owner.getPalletDesign().handleClick(source, toolbars)){
      
      // A custom tab sets the analysis flag and checks the design, then stops.
      if(LoadScreenHelper.selectCustomTab(owner, source)){
        owner.getStackingState().setAnalysisFlag(true);
        owner.getPalletDesign().check(Factory.none());
        return;
      }
      
      if(source == LoadScreenHelper.modesTab){
        owner.openPanel(new ForceSink(owner), Factory.none());
      }
      
    }
    
  } // end mouse press

  @Override
  public final void mouseReleased(MouseEvent e){
  }
    
  @Override
  public final void layout(FontMetrics fontMetrics){
          
    // Called by the canvas as Painter before painting; it converts model coordinates to pixels for
    // each Wing.
    scale = bottomLength/drawingSurface.scaleOf(bottomLength);
    
    for(int i = 0; i < stringerViews.length; i++){
      
      Wing wing = stringerViews[i];
      
      // The x span comes from the stringer bounds and the y span from the piece's location and
      // location + width; the mirror values use bottomWidth minus each.
      wing.left = drawingSurface.pixelX(bottomRow, stringerBounds[0]);
      wing.right = drawingSurface.pixelX(bottomRow, stringerBounds[1]);
      
      double location = stringerModel.getLeftEdgeOf(i);
      
      wing.topY = drawingSurface.pixelY(bottomRow, location);
      wing.mirrorTopY = drawingSurface.pixelY(bottomRow, bottomWidth - location);
      
      double end = location + stringerModel.getWidthOf(i);
      
      wing.bottomY = drawingSurface.pixelY(bottomRow, end);
      wing.mirrorBottomY = drawingSurface.pixelY(bottomRow, bottomWidth - end);
      
      // Columns run leftward from the stringer. For example, left 100, margin 2, thickness 4 and
      // gap 4 give tick 97, bracket 93 and location 89, and the width handle sits a further handle
      // width + margin to the left.
      wing.tickX = wing.left - margin - 1;
      wing.bracketX = wing.tickX - stringerThickness;
      wing.middleY = (wing.topY + wing.bottomY) / 2;
      wing.locationX = wing.bracketX - stringerGap;
      wing.arrowX = wing.left - margin - Handle.HANDLE_GAP;
      wing.widthX = wing.locationX - Handle.HANDLE_WIDTH - margin;
    }
    
    // Label columns start at margin + thickness + gap = 10 and advance by 8. For example, 3
    // constraints use 10, 18 and 26, and totalHeight becomes 34.
    int prev = margin + stringerThickness + stringerGap;
    
    if(0 < stringers.length){
    
      // The first constraint is positioned at the pallet's middle width; the others place their
      // labels relative to the Wings.
      stringers[0].setPosition(prev, drawingSurface.pixelY(bottomRow, 0.5*bottomWidth));
      
      prev += (stringerThickness + stringerGap);
      
      for(int i = 1; i < stringers.length; i++){ 

        stringers[i].placeLabel(prev, stringerViews);
        
        prev += (stringerThickness + stringerGap);

      }
    
    }
    
    totalHeight = prev;
  }
  
  @Override
  public final void paint(Graphics2D g){
        
    // Paint order matters: row background, stringer fills, side view body, constraint bodies,
    // canvas controls, outlines and brackets, the canvas again, constraint lines, wing markers,
    // width dimensions, and last the side view outline.
    g.setColor(Canvas.BACKGROUND);
    
    drawingSurface.paintRow(bottomRow, g);
    
    g.setColor(Canvas.FOREGROUND);

    //********* fill

    for(int i = 0; i < stringerViews.length; i++){
    
      Wing wing = stringerViews[i];
      g.fillRect(wing.left, wing.topY, wing.right - wing.left, wing.bottomY - wing.topY);
      
    }
    
    int start = drawingSurface.pixelX(bottomRow, 0.0);
    int bottom = drawingSurface.rowBottom(bottomRow);
    
    int boardLeft = start + drawingSurface.offset(stringerBounds[0]);
    drawingSurface.pixelX(topRow, stringerBounds[0]);
    
    int boardRight = start + drawingSurface.offset(stringerBounds[1]);
    
    int top = drawingSurface.pixelY(topRow, 0.0);
    int stringerBottom = drawingSurface.rowTop(topRow);

    // Without notches the side view body is a solid block. With notches the Outline below draws
    // the notched shape instead.
    if(notchBox == null){
      // draw top fill or not depending on notch option
      g.fillRect(boardLeft, top, boardRight -  boardLeft, stringerBottom - top);
    }
    
    // The side view caption is centered above the board, with the height label to its right.
    int sideLeft = (boardLeft + boardRight - sideViewLabel.getWidth())/2;
    int sideBottom = top - 2*margin - sideViewLabel.getHeight();
    
    sideViewLabel.setLocation(sideLeft, sideBottom);
    
    stringerHeightLabel.setLocation(boardRight + margin, sideBottom);
    
    int axisTop = drawingSurface.pixelY(bottomRow, 0.0);
    int axisBottom = drawingSurface.pixelY(bottomRow, bottomWidth);
    
    //******** stringers
    
    g.setColor(Color.LIGHT_GRAY);
    
    for(int i = 0; i < stringers.length; i++){

      Constraint bar = stringers[i];

      bar.paintBody(bottom, totalHeight, g);
    
    }   

    g.setColor(Color.BLACK);
    
    //******* draw sliders
    
    drawingSurface.paint(g);
    
    stringerSlider.paintHandle(boardRight + margin, top, stringerBottom, g);
    
    int bottomLeft = (start + bottom - bottomViewLabel.getWidth())/2;
    
    bottomViewLabel.setLocation(bottomLeft, axisTop - 2*Handle.HANDLE_HEIGHT);
    
    bottomLeft = start - Handle.HANDLE_WIDTH;
    
    widthsLabel.setLocation(bottomLeft, axisTop - margin - Handle.HANDLE_HEIGHT - Handle.HANDLE_GAP);
    
    bottomLeft = start - 2*Handle.HANDLE_WIDTH - 12;
    
    locationsLabel.setLocation(bottomLeft, axisTop - 2*Handle.HANDLE_HEIGHT);

    //******** outlines, width arrows and location brackets
    
    for(int j = 0; j < stringerViews.length; j++){
    
      Wing item = stringerViews[j];
      
      g.drawRect(item.left, item.topY, item.right - item.left, item.bottomY - item.topY);
      
      // The width handle sits above the stringer's top with a horizontal line and arrowhead
      // pointing to the stringer.
      int arrowY = item.topY - Handle.HANDLE_GAP - margin;
      
      item.widthHandle.placeAt(item.widthX, arrowY);
      g.drawLine(item.widthX, arrowY, item.arrowX, arrowY);
      g.drawLine(item.arrowX, arrowY, item.arrowX + Handle.HANDLE_GAP, arrowY + Handle.HANDLE_GAP);
      
      g.drawLine(item.bracketX, item.topY, item.tickX, item.topY);
      g.drawLine(item.bracketX, item.bottomY, item.tickX, item.bottomY);
      g.drawLine(item.bracketX, item.topY, item.bracketX, item.bottomY);
      g.drawLine(item.bracketX, item.middleY, item.locationX, item.middleY);
      
      item.locationHandle.placeAt(item.locationX, item.middleY);
      
    }
    
    drawingSurface.paint(g);
    
    for(int i = 0; i < stringers.length; i++){
      
      Constraint bar = stringers[i];
      
      bar.paintLines(stringerViews, bottom, bottom, g);

    } 
    
    g.setColor(Color.BLACK);
    
    // Wing markers are drawn only for the handles that exist: the start wing with heightSlider,
    // and the end wing also with sideSlider.
    if(heightSlider != null){
      stringerViews[0].drawStartWing(bottom, axisTop, g);
      if(sideSlider != null){
        stringerViews[stringerViews.length - 1].drawEndWing(bottom, axisBottom, g);
      }
    }
    
    int center = (start + bottom) /2;
    
    for(int i = 1; i < stringerViews.length; i++){
    
      // Zero gaps have no label on the canvas, so no dimension is drawn for them.
      if(widthLabels[i - 1].getText().equals("0")){
        continue;
      }
      
      Wing current = stringerViews[ i];
      Wing prev = stringerViews[ i -1];
      JLabel widthLabel = widthLabels[ i -1];
          
      int sideCenter = (prev.bottomY + current.topY) /2;
      
      int xAlign;
      int yAlign;
      
      // A gap narrower than 4*notchSpacing + HANDLE_HEIGHT pixels (20 + handle height with the
      // default spacing) cannot fit the label between its arrows.
      if( (current.topY - prev.bottomY) < ( 4*notchSpacing + Handle.HANDLE_HEIGHT )){
        
        // gap too narrow for the label: draw a side line and put the label beside it
        
        int dx = 2*notchSpacing + margin + Handle.HANDLE_WIDTH;
        
        int lineX = center - dx;
        
        g.drawLine(lineX,  prev.bottomY,  lineX,  current.topY);

        g.drawLine( lineX - notchSpacing, prev.bottomY + notchSpacing, lineX,  prev.bottomY);
        g.drawLine( lineX + notchSpacing, prev.bottomY + notchSpacing, lineX,  prev.bottomY);
        
        g.drawLine( lineX - notchSpacing, current.topY - notchSpacing, lineX,  current.topY);
        g.drawLine( lineX + notchSpacing, current.topY - notchSpacing, lineX,  current.topY);
        
        g.drawLine( lineX, sideCenter, lineX + 2*notchSpacing, sideCenter);
       
        xAlign = lineX + (2*notchSpacing + margin);
        yAlign = sideCenter  - widthLabel.getHeight()/2;
        
      } // end if draw side line and label
      else {

        // Otherwise arrows are drawn at both edges on the center line, and the line is broken
        // around the label, which is centered on the gap.
        g.drawLine( center - notchSpacing, prev.bottomY + notchSpacing,  center,  prev.bottomY);
        g.drawLine( center + notchSpacing, prev.bottomY + notchSpacing,  center,  prev.bottomY);
        
        g.drawLine( center - notchSpacing, current.topY - notchSpacing,  center,  current.topY);
        g.drawLine( center + notchSpacing, current.topY - notchSpacing,  center,  current.topY);
        
        g.drawLine( center, current.topY,  center, sideCenter + Handle.HANDLE_GAP + 2);
        
        yAlign = sideCenter  - widthLabel.getHeight()/2;
        
        g.drawLine( center, prev.bottomY,  center, yAlign - 2);
        
        xAlign =  center - widthLabel.getWidth()/2;
        
      }// end if label on center line
      
      widthLabel.setLocation( xAlign, yAlign);
      
    } // end iteration over stringers
    
    g.setColor(Color.BLACK);
    
    // Without notches only the rectangle outline is needed, and the notch controls below are
    // skipped.
    if(notchBox == null){
      // draw outline of bottom piece 
      g.drawRect(boardLeft, top, boardRight + 1 - boardLeft, stringerBottom + 1 - top);
      return;
    }
    
    // The notched outline spans the side view box; its height() gives the y used as the top of the
    // notch depth dimension.
    Outline outline = new Outline( top, boardLeft, boardRight, stringerBottom );
      
    int cReal = outline.height();
      
    outline.draw(Color.BLACK, Canvas.FOREGROUND, g);
      
    notchBox.setLocation(boardLeft - notchBox.getWidth() - margin, sideBottom);
      
    int left = boardLeft - 1 - margin;
      
    notchDepthSlider.drawSpan(left, cReal, stringerBottom, g);
      
    notchDepthLabel.setLocation(left - notchDepthLabel.getWidth(), cReal - margin - notchDepthLabel.getHeight());
      
    // The edges split the bottom of the side view into three spans: board left to the first notch
    // edge for notch length, the first to the second for notch offset, and the second to the third
    // for center. Each call returns the label offset for the next span.
    int[] notchX = outline.edges();
      
    int handleY = stringerBottom + margin;

    int adjust = drawSliderOrLine(boardLeft, notchX[ 0], handleY, Handle.HANDLE_HEIGHT, notchLengthSlider, g);
      
    adjust = drawSliderOrLine(notchX[ 0], notchX[ 1], handleY, adjust, notchOffsetSlider, g);
      
    drawSliderOrLine(notchX[ 1], notchX[ 2], handleY, adjust, centerSlider, g);
      
    if(! notchBox.isSelected()){
      g.setColor(highlightColor);
      outline.drawCaption(filletLabel, filletSlider, g);
      g.setColor(Color.YELLOW);
      outline.drawLabel( filletLabelValue, g);
    }
  
  }
  
  // Returns the label offset to use for the next span.
  private static int drawSliderOrLine( int left, int right, int triangleY, int adjust, Handle handle, Graphics2D g){
    
    // A handle that fits its span is drawn flat and resets the offset. One that does not fit is
    // drawn raised by adjust, and the next offset alternates between one and two handle heights,
    // so neighbouring raised labels do not overlap.
    int cAdjust;
    
    if(handle.fits(left, right)){
    
      cAdjust = Handle.HANDLE_HEIGHT;
      handle.drawFlat(left, right,  triangleY, g);
      
    }
    else {

      handle.drawRaised(left, right,  triangleY, adjust, g);
      
      cAdjust = adjust == Handle.HANDLE_HEIGHT ? adjust + Handle.HANDLE_HEIGHT : Handle.HANDLE_HEIGHT;
    }
    return cAdjust;
  }

  private int[] wingOptions(double wL, double wR){

    // decision[0] is the current type (0 flush, 1 single, 2 double) and decision[1] the chosen
    // response. Null means no wing handling is needed: a flush pallet with a new location of 0, or
    // a wing pallet whose location did not change.
    int[] decision = new int[2]; // pallet type and response

    if(pallet.doubleWingCheck.isSelected()){
      decision[0] = 2;
    }
    else if(pallet.singleWingCheck.isSelected()){
      decision[0] = 1;
    }
    
    switch(decision[0]){
    
      case 0:
        
        if(wR == 0.0){
          decision = null;
        } 
        else {
          String message = violatesFlushMessage.getLabel();
          String[] options = new String[]{doubleWingOption.getLabel(), singleWingOption.getLabel(), restoreFlushOption.getLabel()};
          // Closing the dialog without a choice hits the default case and leaves decision[1] at 0.
          int selection = OptionDialogs.showOptionDialog(null, new String[]{message}, 0, options);
          
          switch(selection){
          
            case 0:
              decision[1] = 2;
              break;
              
            case 1:
              decision[1] = 1;
              break;
              
            case 2:
              decision[1] = -1;
              break;
              
            default:
              break;
          }
        }
        
        break;
    
      case 1:
        
        // A single wing pallet shows the wing-size warning at most once, and only while
        // allowWidthWarning is set.
        if(wL == wR){
          decision = null;
        }
        else {
        
          if(allowWidthWarning){
            JOptionPane.showMessageDialog(null, changingWingsWarning.getLabel());
            allowWidthWarning = false;
          }
        }
      
        break;
        
      case 2:
        
        if(wL == wR){
          decision = null;
        }
        else {
          // A double wing pallet warns if either flag is still set, and then clears both.
          boolean warned = allowWidthWarning || allowWingWarning;
          if(warned){
            JOptionPane.showMessageDialog(null, changingWingsWarning.getLabel());
            allowWidthWarning = false;
            allowWingWarning = false;
          }
        }
        break;
        
      default:
        break;
    }
    
    return decision;
  } // end wingOptions()
  
  private boolean confirmWingChange(double left, double right, String item) {
    
    boolean reject = false;
    
    // Asks only while allowWingWarning is set and a new edge would cut into the current start or
    // end extent. Accepting clears the flag and stops later prompts; cancelling keeps it set.
    if(allowWingWarning && (left < ComponentBoards.getStartExtent() || right < ComponentBoards.getEndExtent())){
      
      int selection = JOptionPane.showConfirmDialog(null, 
          "A change to " + item + " will reduce the size of bottom quanenor wings.\n" + 
      "Is this your intention?", "Confirm wing change.", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      
      reject = (selection != JOptionPane.OK_OPTION);
      allowWingWarning = reject;
    
    }
    
    return reject;
  }

  /** Validates and applies a change from the slider or field that sent an event.
  * 
  * @param source the source of the event
  */
  private void handleSliderPress(Object source){
    
    // Constraints get the first chance at the event. The other controls are then tried in order:
    // height, side, stringer height, notch controls, width sliders, location handles. A width
    // correction follows, and the snapshot is cleared at the end.
    Constraint[] shores = stringers;

    int changedIndex = -1;
    // Pre-change edges, written back if applyFlags refuses a change to an outer edge.
    double[] oldEdges = stringerModel.getEdges();
    
    for(int i = 0; i < shores.length; i++){
      
      // The loop does not stop at the first hit, so changedIndex ends as the last constraint that
      // claimed the source.
      if(shores[i].apply(source)){
        
        if(shores[i].valid){
          
          double[] edges = stringerModel.getEdges();
          
          int cLast = oldEdges.length - 1;
          
          // An extreme change is a first or last edge that moved by more than EPSILON; applyFlags
          // decides from it and sameWingFlags whether the change stands.
          boolean extremeChanged = 
                     EPSILON < Math.abs(oldEdges[0] - edges[0]) 
                  || EPSILON < Math.abs(oldEdges[cLast] - edges[cLast]);
          
          AnalysisSettings.sameLengthsBox.isSelected();
          
          boolean accepted = AnalysisSettings.applyFlags(sameWingFlags, extremeChanged);
      
          if(accepted){
            syncModelFromStringers();
          }
          else {
            stringerModel.setEdgesFrom(oldEdges);
          }
        }
        
        changedIndex = i;

      } // end if hit 
      
    } // end iteration over constraints
    
    if(changedIndex >= 0){
      
      Constraint cSlider = this.stringers[changedIndex];
      
      if(cSlider.valid){
        refreshView();
      }
    }
    else if(heightSlider != null && heightSlider.hit(source)){
      
      boolean changed = heightSlider.isChanged();
      
      if(changed){
        
        // The new start edge is confirmed against the current right margin, then validated; only
        // then is the first piece placed and the extents synced.
        double leftEdge = heightSlider.getValue();
        
        changed = false;
        
        if(confirmWingChange(leftEdge, stringerModel.getRightMargin(), "top quanenor wing")){
          heightSlider.undo();
        }
        else {
          
          String issues = stringerModel.validateRightEdge(leftEdge);
          
          if(issues != null){
            JOptionPane.showMessageDialog(null, "Wing change to " + Millimeter.formatLength(leftEdge) + " " + issues);
            heightSlider.undo();
          }
          else {
            stringerModel.placePieceCenter(0, leftEdge);
            syncModelFromStringers();
            changed = true;
          }
        }
      } // end if left slider was moved.
      
      if(changed){
        refreshView();
      }
    } 
    else if(sideSlider != null && sideSlider.hit(source)){
      
      boolean changed = sideSlider.isChanged();
      
      if(changed){
        
        // The new end edge is confirmed against the current start extent and validated before
        // placeRightEdge and the sync.
        double rightEdge = sideSlider.getValue();
        
        changed = false;
        
        if(confirmWingChange(ComponentBoards.getStartExtent(), rightEdge, "top quanenor wing")){
          sideSlider.undo();
        }
        else {
          
          String issues = stringerModel.validateLeftEdge(rightEdge);
    
          if(issues != null){
            JOptionPane.showMessageDialog(null, "Wing change to " + Millimeter.formatLength(rightEdge) + " " + issues);
            sideSlider.undo();
          }
          else {
            stringerModel.placeRightEdge(rightEdge);
            syncModelFromStringers();
            changed = true;
          }
        }
      } // end if right slider was moved.
      
      if(changed){
        refreshView();
      }
      
    } // end if right slider moved
    
    else if(stringerSlider.hit(source)){
      
      if(stringerSlider.isChanged()){
        
        // The pending field's value and committed text are read before applySliderValue resets the
        // field, so they can be written back after validation accepts the height.
        double previousLength = lastLength;
        
        double length = AnalysisSettings.pendingField.getValue();
        String encoded = AnalysisSettings.pendingField.committedText;
        
        boolean invalid = applySliderValue(stringerSlider.getDisplayValue() + " " + unitsLabel.getLabel() + " ", AnalysisSettings.formatLength(stringerSlider.getValue()), stringerSlider, AnalysisSettings.pendingField);
        
        if(! invalid){
          
          PalletMessages.validate();

          // If validation reports message 4, its text goes to the status line and the slider
          // returns to the previous height.
          if(PalletMessages.contains(4)){
            if(PalletMessages.contains(4)){
              PalletDesignPanel.statusMessage = PalletMessages.find(4);
            }
            stringerSlider.setValue(previousLength);
          }
          else {   
            stringerSlider.setValue(length);
            AnalysisSettings.pendingField.resetValue(length);
            AnalysisSettings.pendingField.committedText = encoded;
          }
          
          // lastLength tracks whatever value the slider holds after this check, accepted or
          // reverted.
          lastLength = stringerSlider.getValue();
        }
      }
      
    }
    else { // check notch sliders
      
      boolean hit = false;
      
      if(notchBox != null){
        
        // hit is set up front and cleared only in the final else, so the width and location loops
        // run only when no notch control took the event.
        hit = true;
        
        if(notchDepthSlider.hit(source)){
              
          if(notchDepthSlider.isChanged()){
            applyFactoryChange(notchDepthSlider.getName() + " notch depth ", AnalysisSettings.validateNotchDepth(notchDepthSlider.getValue()), notchDepthSlider, AnalysisSettings.notchDepthUnit);
          }
        }
        else if(notchLengthSlider.hit(source)){
              
          if(notchLengthSlider.isChanged()){
            applySliderChange(notchLengthSlider.getDisplayValue() + " ", AnalysisSettings.validateSpan(notchLengthSlider.getValue(), AnalysisSettings.getStringerWidth(), AnalysisSettings.centerUnit), notchLengthSlider, AnalysisSettings.centerUnit);
          }
        }
        else if(notchOffsetSlider.hit(source)){
            
          if(notchOffsetSlider.isChanged()){
            applySliderChange(notchOffsetSlider.getDisplayValue() + " notch length ", AnalysisSettings.validateSpan(AnalysisSettings.getWingWidth(), notchOffsetSlider.getValue(), AnalysisSettings.centerUnit), notchOffsetSlider, AnalysisSettings.notchLengthUnit);
          }
        } // end if changed notch offset
        else if((filletSlider != null) && filletSlider.hit(source)){
          
          if(filletSlider.isChanged()){
            applyFactoryChange(filletSlider.getName() + " fillet radius ", AnalysisSettings.validateRadius(filletSlider.getValue(), AnalysisSettings.filletTerm), filletSlider, AnalysisSettings.dimension11300);
          }
        } // end if changed notch fillet radius
        else if(centerSlider.hit(source)){
          
          if(centerSlider.isChanged()){
            
            // Same center rule as in mousePressed, with a view rebuild added after the boards are
            // updated.
            double length = bottomLength - centerSlider.getValue() - 2.0*AnalysisSettings.getStringerWidth();
            
            if(length < 4.0){
              
              confirmDialog("", "Change would reduce the length outside of the stringer to less than the " + Millimeter.format(0, 0, 2.0) + " minimum.");
              centerSlider.setValue(bottomLength - 2.0*AnalysisSettings.getWingWidth() - 2.0*AnalysisSettings.getStringerWidth());
            }
            else {
              double half = length*0.5;
              
              if(confirmDialog("Center change ", AnalysisSettings.validateSpan(half, AnalysisSettings.getStringerWidth(), AnalysisSettings.centerUnit))){
                centerSlider.setValue(bottomLength - 2.0*AnalysisSettings.getWingWidth() - 2.0*AnalysisSettings.getStringerWidth());
              }
              else {
                AnalysisSettings.centerUnit.resetValue(half);
                applyChangesToModel();
                refreshView();
              }
            }
          } // end if center slider value changed.
        } // end if center slider updated
        else {
          hit = false;
        } // end if none of notch sliders changed.
        
      } // end if has notch sliders
      
      for(int i = 0; ! hit && i < notchSliders.length; i++){

        if(notchSliders[i].hit(source)){
          
          hit = true;
          
          // The first width hit in this call snapshots the edges so that outer stringers pushed by
          // a width change can be restored below.
          if(originalWidths == null){
            originalWidths = AppUtils.cloneDoubles(stringerModel.getEdges());
          }
          
          // Factory.adjusting is set while mirrored values are written, so events raised by
          // setValue do not start another width update.
          if(! Factory.adjusting && notchSliders[i].isChanged()){
        
            AnalysisSettings[] settings = AnalysisSettings.getStringerSettings();
            
            Factory[] sliders = notchSliders;
            int index = i;
              
            Millimeter size = settings[index].stringerUnit();
            double widthNew = sliders[index].getValue();
            double widthOld = size.getValue();
              
            // The unit gets the new width before validation, because validateUnit checks the unit
            // itself; on issues the old width goes back into both the unit and the slider, and an
            // empty message reverts silently.
            size.resetValue(widthNew);
              
            String issues = settings[index].validateUnit(size);
              
            if(issues != null){
              if(issues.length() > 0){
                JOptionPane.showMessageDialog(null, issues);
              }
              size.resetValue(widthOld);
              sliders[index].setValue(widthOld);
            }
            else {
              if(originalWidths != null && widthNew < widthOld){
                widthsChanged = true;
              }
              Factory.adjusting = true;
              settings[index].commitUnit(size);
              notchSliders[index].setValue(widthNew);
              // The mirror index pairs stringers from the ends. For example, with 5 sliders index
              // 1 mirrors to 3, and index 2 mirrors itself and is skipped.
              int mirror = sliders.length - index - 1;
                
              if(index != mirror){
                sliders[mirror].setValue(widthNew);
                notchSliders[mirror].setValue(widthNew);
              }
                
              Factory.adjusting = false;
              refreshView();
            } // end if not invalid
          } // end if not already updating a value
        } // end if hit
      } // end iteration over width sliders
      
      for(int i = 0; ! hit && i < stringerSliders.length; i++){
        
        if(stringerSliders[i].hit(source)){
          
          hit = true;
          
          // only the outer stringers are handled here
          if(i == 0 || i == stringerSliders.length -1){
            
            double left = stringerSliders[i].getStart();
            
            if(stringerSliders[i].isChanged()){
              double leftNew = stringerSliders[i].getValue();
              outerLocationLabel.getLabel();
              
              // wingOptions gets the start value and the new value and decides whether the pallet
              // type has to change.
              int[] decision = wingOptions(left, leftNew);
              
              applyWingLocation(i, stringerSliders, left, decision);
            }
          }
        }
      }
      
    } // end if neither stringer nor notch slider changed.
    
    if(widthsChanged){
      
      widthsChanged = false;
      
      double[] edges  = stringerModel.getEdges();
      
      int limit = edges.length - 1;
      
      // move the outer stringers back if a width change shifted them
      
      boolean change = false;

      // A shrunk width can shift an outer stringer. If the first edge moved, it returns to its
      // original value and the second edge keeps the new width. For example, originalWidths[0] = 1
      // with edges [2, 5.5, …] gives originalWidths[1] = 4.5.
      if(EPSILON < Math.abs(edges[0] - originalWidths[0])){
        change = true;
        originalWidths[1] = originalWidths[0] + (edges[1] - edges[0]);
        stringerSliders[0].setValue(originalWidths[0]);
      }
      
      if(EPSILON < Math.abs(edges[limit] - originalWidths[limit])){
        change = true;
        originalWidths[limit - 1] = originalWidths[limit] - (edges[limit] - edges[limit - 1]);
        stringerSliders[stringerSliders.length - 1].setValue(originalWidths[limit - 1]);
      }
      
      // Interior edges from index 2 onward are taken from the current model, and only the two
      // outer pairs come from the snapshot; this needs more than 4 edges.
      if(change && 4 < originalWidths.length){
        System.arraycopy(edges, 2, originalWidths, 2, originalWidths.length - 4);
        stringerModel.setFromEdges(originalWidths);
        refreshView();
      }

    }
    
    originalWidths = null;

  }

  private void applyWingLocation(int j, Handle[] sliders, double old, int[] decision){

    // Null means no type question arose, so the location is applied directly.
    if(decision == null){
      applyStringerLocation(j, sliders);
      return;
    }
    
    int requested = decision[0];
    int change = decision[1];
      
    // A negative response restores the old location and leaves the type alone.
    if(change < 0){
      stringerSliders[j].setValue(old);
      return;
    }
    
    // A wing pallet with no chosen response keeps its type and wing sizes.
    if(change == 0 && requested != 0){
      applyStringerLocation(j, sliders);
      return;
    }
        
    // When the response differs from the current type, flush is cleared and the chosen wing box is
    // checked. A flush pallet whose dialog was closed has type and response both 0, so it keeps
    // its type and gets zero extents below.
    if(requested != change){
      pallet.flushCheck.setSelected(false);
      if(change == 1){
        pallet.singleWingCheck.setSelected(true);
      }
      else {
        pallet.doubleWingCheck.setSelected(true);
      }
    }// end if change set
      
    applyStringerLocation(j, sliders);
      
    // Double wings keep each saved extent, cut to the matching outer edge. Every other outcome
    // zeroes both extents.
    if(change == 2){

      double[] sizes = ComponentBoards.getSavedExtents();
        
      QuanenorLayout model = AnalysisSettings.cachedModel;
        
      ComponentBoards.setStartExtent(Math.min(sizes[0], model.getLeftEdgeOf(0)));
      ComponentBoards.setEndExtent(Math.min(sizes[1], model.getRightMargin()));
    } // end if two wings selected.
    else {
      ComponentBoards.setEndExtent(0.0);
      ComponentBoards.setStartExtent(0.0);
    }
      
    if(change == 1){
      pallet.setCenterEnablement();
    }
    
  }

  private void applyStringerLocation(int j, Handle[] sliders) {

    // Handles that were not changed are ignored.
    if(! sliders[j].isChanged()){
      return;
    }
      
    AnalysisSettings[] settings = AnalysisSettings.getStringerSettings();
      
    Millimeter size = settings[j].positionUnit();
      
    double locationNew = sliders[j].getValue();
    double location = size.getValue();
      
    // The position unit gets the new value before confirmation and validation, and gets the old
    // value back on any rejection.
    size.resetValue(locationNew);
      
    boolean rejected = false;
      
    if(j == 0){
      rejected = confirmWingChange(locationNew, stringerModel.getRightMargin(), "the stringer location");
    }
    else if(j == settings.length - 1){
      // The last stringer's right-side room is the stringer total minus its location. For example,
      // 48 - 44.5 = 3.5 is compared with the end extent.
      rejected = confirmWingChange( stringerModel.getLeftEdgeOf(0), AnalysisSettings.getStringerTotal() - locationNew, "the stringer location");            
    }
      
    if(rejected){
      size.resetValue(location);
      sliders[j].setValue(location);
      return;
    }
      
    String issues = stringerModel.validatePlacement(j, locationNew);
        
    if(issues != null){
      if(issues.length() > 0){
        JOptionPane.showMessageDialog(null, issues);
      }
      size.resetValue(location);
      sliders[j].setValue(location);
      return;
    }
    
    // On success the piece is placed, the extents are synced, and every location handle is reset
    // from the model, since placing one piece can move others.
    stringerModel.placePieceCenter(j, locationNew);
    syncModelFromStringers();
    for(int k = 0; k < stringerSliders.length; k++){
      stringerSliders[k].setValue(stringerModel.getLeftEdgeOf(k));
    }
    refreshView();
  }

  private void refreshView(){

    // Factory mode 2 is set on the current width sliders before they are replaced by the rebuild.
    Factory.setAllMode(2, notchSliders);
    
    // removeAll also removes the header, so it is re-added before layoutComponents sets the new
    // canvas into the panel.
    centerPanel.removeAll();
    centerPanel.add(headerPanel, BorderLayout.NORTH);
    layoutComponents();
    
    stringerModel.getEdges();
    
    pallet.refreshLeftPanel();
    
    updateUI();
    
  } // end refreshView

  @Override
  public final void refresh(){
    // Refreshable entry point for outside callers; it performs the full rebuild.
    refreshView();
  }
  
  // Recomputes the stringer constraints and width labels without rebuilding the view.
  void updateStringers(){
    
    // Old constraints are detached before rebuildStringers replaces the array, so none stay
    // attached to the canvas.
    for(int i = 0; i < stringers.length; i++){
      stringers[i].detach(drawingSurface);
    }
    
    rebuildStringers();
    
    for(int i = 0; i < stringers.length; i++){
      stringers[i].attach(drawingSurface);
    }
    
    // Label texts are rewritten in place, zero gaps included, and the number of labels stays as
    // the last full layout made it.
    for(int i = 0; i < widthLabels.length; i++){
      double width = stringerModel.getLeftEdgeOf(i + 1) - stringerModel.getRightEdgeOf(i);
      widthLabels[i].setText(Millimeter.formatWithDigits(width, 0, 3));
    }
    
    drawingSurface.redraw();
  }
  
} // end class StringerPanel
