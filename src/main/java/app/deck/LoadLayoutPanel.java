/*
 * Builds and drives the screen that shows a pallet load design. A gray column of display buttons
 * sits on the left, a bar of view buttons on top, a 3D view in the center, and a table, editor or
 * wrapping summary at the bottom. setModel is the central switch. It reads the designer, enables
 * buttons for the current load type, rebuilds the load layout table and the shipping table, then
 * starts the view that matches editMode: 0 pallet editor, 1 first-layer layouts, 2 unit-load
 * layouts, 3 package shape, 4 shipping, 5 stretch wrap. Most display buttons in actionPerformed
 * first start their view and then call setModel, which keeps editMode and redraws everything.
 * Stencil mode and the custom layout editor temporarily replace regions of the BorderLayout, and
 * exitStencilMode and selectLayoutIndex put them back.
 */
package app.deck;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import app.ui.PalletReportPanel;
import app.design.PalletDesigner;
import app.design.LayoutModel;
import app.lanbelor.PanelModel;
import app.lanbelor.BagType;
import app.lanbelor.BulkBag;
import app.lanbelor.RectangularSolid;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.RpcEditor;
import app.lanbelor.DrumLoad;
import app.lanbelor.PailEditor;
import app.lanbelor.RollCoilPanel;
import app.lanbelor.GenericLoad;
import app.lanbelor.EmptyLoad;
import app.pallet3.PalletDesignPanel;
import app.geometry.WrapPanel;
import app.layout.ViewPanel;
import app.layout.SceneView;
import app.layout2.SceneSampler;
import app.gui.LoadScreenHelper;
import app.gui.ArrayTableModel;
import app.hardware.LayoutSource;
import app.hardware.ColorAttribute;
import app.layout3.LoadPlanner;
import app.layout3.Track;
import app.stencil.StencilView;
import format2.Mass;
import format2.Pressure;
import format2.SquareInch;
import format2.UnitField;
import format2.Refreshable;
import geom.Sizes;
import geom.ImageLoader;
import ui3.PrintPreviewPanel;

//display the results and options for the stacking design

public final class LoadLayoutPanel extends JPanel implements Refreshable, ActionListener,
  FocusListener, MouseListener, WindowListener, ListSelectionListener
 {
  /**
   * Static and not final: buildLayoutTable overwrites entry 1 with the current unit text, so that
   * change is shared by every instance of this panel.
   */
  private static String[] layoutHeaders = {"Layout Choice", "Number of Packages",
   "Load", "Total Bearing Area",
  "Average Applied Compression Stress", "Maximum Uniform Compression Stress"};
  /**
   * Used only for CorrugatedBoxPanel loads while the extra orientation box is unchecked; the
   * seventh column is filled from computeDrawnStrength on the wall layout.
   */
  private static final String[] boxHeaders = {"Layout Choice", "Number of Boxes",
   "Load", "Total Bearing Area", "Average Applied Compression Stress", "Maximum Uniform Compression Stress", "Package Target Compression"};
  /**
   * Whichever header array buildLayoutTable chose last; its length fixes the column count of the
   * load table's data rows.
   */
  private String[] columnNames = null;
 private JScrollPane leftScroll = null;
 private JPanel controlPanel = new JPanel();
 private JPanel bottomPanel = new JPanel(new BorderLayout());
 private JPanel topPanel = new JPanel();
 private JLabel firstLayerHint = new JLabel("Change First Layer for more Unit Loads    ");
 /**
  * Remembers whether the first-layer hint was last placed in the top bar, so refreshEditor
  * rebuilds the bar only when that choice changes.
  */
 private boolean extraOptionShown = false;
 private Box buttonBox = Box.createHorizontalBox();
 private JButton customLayoutButton = new JButton(" Design Custom Layouts ");
 /**
  * Taken from the packing model in the constructor, which strips its own listeners and adds this
  * panel. Its selection decides SplitView versus OverlayView, which layout list is tabulated, and
  * whether the target compression column is filled.
  */
 JCheckBox extraOrientationBox  = null;
 private ImageIcon helpIcon = ImageLoader.load(LoadScreenHelper.workingDirPrefix + "data/G3/help.gif");
 private JLabel helpLabel = new JLabel(helpIcon);
 /**
  * Set by refreshTopBar for rectangular or corrugated loads in editMode 1, and shown when the help
  * icon is pressed; it stays null until then.
  */
 private String helpText = null;
 /**
  * Set together with helpText ("block" or "box"); it is used in the checkbox caption and in the
  * warning when the checkbox is refused.
  */
 private String extraUnitName = null;
 /**
  * Static and package visible; buildShippingTable rewrites entry 2 with "Number of " plus the unit
  * text.
  */
 static String[] shippingHeaders = {"Layout Choice", "Number of Unit Loads", "Number of Pack", "Load", "% Volume"};
 private LayoutSource layoutSource = null;

 private JPanel blankPanel = new JPanel(new BorderLayout());
 /**
  * Points to blockEditor, stringerEditor or null; restoreEditorState, stopEditor and the move
  * button act on it.
  */
 private DetailView activeEditor = null;
 private DeckPanel blockEditor = null;
 private QuanenorPanel stringerEditor = null;
 /**
  * "Block" in copy mode, otherwise "Stringer"; setModel uses it as the first line of the labels
  * button.
  */
 private String stackType = "Stringer";
 private JButton exitStencilButton =
  new JButton("<html><center>Exit<br>Stencil Work</center></html>");
 private JButton labelsButton =
  new JButton("<html><center>Stringer<br>Labels</center></html>");
 private StencilView stencilView = null;
 public LayoutEditorPanel printControls = null;
 private PanelModel currentLoadType = null;
 private JPanel shapePanel = new JPanel(new BorderLayout());;
 private JPanel shapeEditorPanel = null;
 private Vector scratchList;
 /**
  * Backs shippingList, which was built over this Vector. setModel clears and refills it from
  * layoutCells, while buildShippingTable only appends to it.
  */
 private Vector layoutPanels = new Vector();
 /**
  * This vector and the four below are replaced by new Vectors on each buildLayoutRows call,
  * holding one entry per layout index in the same order.
  */
 Vector layoutNumbers = new Vector();
 Vector boxCounts = new Vector();
 Vector loadCounts = new Vector();
 Vector loadValues = new Vector();
 Vector percentVolumes = new Vector();
 /**
  * layoutCells and layoutHeadings only grow, one panel and one label per layout, so existing
  * components are reused across rebuilds.
  */
 private Vector layoutCells = new Vector();
 private Vector layoutHeadings = new Vector();
 private ArrayTableModel tableModel = null;
 JTable loadTable = null;
 private JPanel tablePanel = new JPanel();
 private JScrollPane tableScroll = null;
 /**
  * The same handler object is attached to every new loadTable that buildLayoutTable creates.
  */
 private RowSelectionHandler rowSelectionHandler = new RowSelectionHandler(this);
 private JTable shippingTable = null;
 private JList shippingList = new JList(layoutPanels);
 private JPanel shippingListPanel = new JPanel();
 /**
  * At field initialization shippingTable is still null; buildShippingTable replaces this scroll
  * pane with one that wraps the real table.
  */
 private JScrollPane shippingScroll = PalletReportPanel.wrapInScrollPane(shippingTable);
 private ListSelectionHandler shippingSelectionListener
  = new ListSelectionHandler(this);
 private JPanel forcesPanel = new JPanel();
 private JButton wrappingButton = new JButton("Change wrapping parameters.");
 private JButton unitLoadButton = new JButton("Unit Load");
 private JButton stretchButton = new JButton();
 private JButton palletButton = new JButton("Pallet");
 private JButton firstLayerButton = new JButton();
 private JButton packageButton = new JButton("Package");
 private JButton shippingButton = new JButton("Shipping");
 /**
  * True from a press on a zoom panel until any mouse release; DelayedAction keeps repeating the
  * zoom only while it stays true.
  */
 boolean dragging = false;

 private JLabel zoomInLabel = new JLabel(ImageLoader.load("data/ZoomIn4.png"));
 private JLabel zoomOutLabel = new JLabel(ImageLoader.load("data/ZoomOut4.png"));
 private ImageIcon moveIcon = ImageLoader.load("data/hmove.png");
 private ImageIcon arrowIcon = ImageLoader.load("data/arrow.png");
 private JPanel zoomInPanel = null;
 private JPanel zoomOutPanel = null;
 private JButton moveButton = new JButton(moveIcon);
 private JButton arrowButton= new JButton(arrowIcon);
 /**
  * Read from a fresh button so the highlight on the move, arrow and zoom controls can be cleared
  * back to the normal look.
  */
 private Color defaultBackground = moveButton.getBackground();
 private Toolkit toolkit = Toolkit.getDefaultToolkit();
 private Image rotateCursorImage = toolkit.getImage("data/hmove2.png");
 private Point cursorHotspot = new Point(0, 0);
 /**
  * Shown while move mode is active; the hotspot is the image's top-left corner, and
  * restoreEditorState swaps it back to the default cursor.
  */
 private Cursor rotateCursor = toolkit.createCustomCursor(rotateCursorImage, cursorHotspot, "Rotate");
 private JButton defaultViewButton = new JButton("Default View");
 private JButton topViewButton = new JButton("Top View");
 private JButton endViewButton = new JButton("End View");
 private JButton sideViewButton = new JButton("Side View");
 private JButton printButton = new JButton("Print");
 
 private JLabel displayLabel = new JLabel("Display");
 private ViewPanel currentView = null;
 private FlatView stretchViewer = null;
 private OverlayView standardViewer = null;
 private SplitView checkedViewer = null;
 private ShapeView shippingViewer = null;
 /**
  * 0 pallet editor, 1 first-layer layout view, 2 unit-load layout view, 3 package shape view, 4
  * shipping view, 5 stretch wrap view; each start method sets it.
  */
 int editMode = 0;
 private GridBagConstraints panelConstraints = new GridBagConstraints();
 private GridBagConstraints fillConstraints = new GridBagConstraints();
 /**
  * Despite its name, this holds the component last put in the bottom panel; setModel compares it
  * with shippingScroll and reinstalls it for layout views.
  */
 private Component centerComponent = null;
 private JLabel editPanelTitle = new JLabel("View Edit Panel", JLabel.CENTER);
 private JPanel centerPanel = new JPanel(new BorderLayout());
 PalletDesigner model = null;
 PalletDesignPanel layoutOptions = null;
 LayoutModel packingModel;
 LoadPlanner layoutSet;
 /**
  * xRotation and yRotation are the starting angles for new views; reset restores 45 and the
  * isometric angle.
  */
 double xRotation = 45.0;
 double yRotation = SceneView.ISO_ANGLE;
 /**
  * From packingModel.hasComplexSegments; in editMode 2 it makes the load table list the levels of
  * the selected layout instead of whole layouts.
  */
 private boolean columnStacking = false;
 private int packageCount = 0;
 /**
  * Disabled together while stencil mode is active and re-enabled by exitStencilMode.
  */
 private JButton[] viewButtons =
  {defaultViewButton, topViewButton, endViewButton, sideViewButton, moveButton, arrowButton, printButton};
 WrapPanel wrapParameters = null;
 
 /**
  * Wires every button to this panel, builds the shipping table and, for stackable models, the load
  * table, and then lays out the four border regions.
  */
 public LoadLayoutPanel(PalletDesigner designer)
 {
  String[] shippingHead = {" Build From Empty Pallet",
   " Create From Selected", " Edit Selected", " Discard Selected"};
  // The layout factory, container handler and wrap settings are cached here and fetched again in
  // setModel, because a new model brings new ones.
  model = designer; layoutOptions = model.getPalletDesign();
  packingModel = model.getLayoutFactory();
  layoutSet = model.getContainerHandler(); wrapParameters = model.getPalletSpecs();
  scratchList = new Vector();
  scratchList.clear();
  setBackground(Color.white);
  setPreferredSize(Sizes.of(500, 500));
  setLayout(new BorderLayout());
  
  controlPanel.setBackground(Color.gray);
  controlPanel.setPreferredSize(Sizes.of(120, 430));
  controlPanel.setBorder(BorderFactory.createLineBorder(Color.black));
  bottomPanel.setBackground(Color.white);
  bottomPanel.setPreferredSize(Sizes.of(500, 100));
  bottomPanel.setBorder(BorderFactory.createLineBorder(Color.black));
  //initialize constraints
  fillConstraints.weightx = 1.0;
  fillConstraints.weighty = 1.0;
  fillConstraints.gridx = fillConstraints.gridy = 0;
  fillConstraints.fill = GridBagConstraints.BOTH;

  buttonBox.setBackground(Color.white);
  Sizes buttonSize = new Sizes(90, 35);
  unitLoadButton.setPreferredSize(buttonSize.toDimension());
  stretchButton.setPreferredSize(buttonSize.toDimension());
  palletButton.setPreferredSize(buttonSize.toDimension());
  labelsButton.setPreferredSize(buttonSize.toDimension());
  exitStencilButton.setPreferredSize(buttonSize.toDimension());
  firstLayerButton.setPreferredSize(buttonSize.toDimension());
  packageButton.setPreferredSize(buttonSize.toDimension());
  shippingButton.setPreferredSize(buttonSize.toDimension());
  printButton.setPreferredSize(buttonSize.toDimension());
  
  //initialize capabilities for 3D view
  GLProfile profile = GLProfile.getDefault();
  GLCapabilities caps = new GLCapabilities(profile);
  caps.setDoubleBuffered(true);
  topViewButton.setActionCommand("TopView");
  endViewButton.setActionCommand("FrontView");
  sideViewButton.setActionCommand("SideView");

  unitLoadButton.addActionListener(this);
  stretchButton.addActionListener(this);
  palletButton.addActionListener(this);
  labelsButton.addActionListener(this);
  exitStencilButton.addActionListener(this);
  firstLayerButton.addActionListener(this);
  packageButton.addActionListener(this);
  shippingButton.addActionListener(this);
  defaultViewButton.addActionListener(this);
  topViewButton.addActionListener(this);
  endViewButton.addActionListener(this);
  sideViewButton.addActionListener(this);
  printButton.addActionListener(this);
  zoomInPanel = createIconPanel(zoomInLabel);
  zoomOutPanel = createIconPanel(zoomOutLabel);
  moveButton.addActionListener(this);
  moveButton.setPreferredSize(Sizes.of(50, 60));
  arrowButton.addActionListener(this);
  arrowButton.setPreferredSize(Sizes.of(50, 60));
  shippingList.addFocusListener(this);
  shippingList.setName("Shippinglist");
  shippingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  panelConstraints.fill = GridBagConstraints.NONE;
  panelConstraints.weightx = panelConstraints.weighty = 1.0;
  controlPanel.add(displayLabel);
  controlPanel.add(unitLoadButton);
  controlPanel.add(firstLayerButton);
  controlPanel.add(palletButton);
  controlPanel.add(labelsButton);
  controlPanel.add(packageButton);
  controlPanel.add(shippingButton);
  controlPanel.add(stretchButton);
  controlPanel.add(printButton);
  JPanel zoomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  zoomPanel.setBackground(Color.gray);
  zoomPanel.add(zoomInPanel);
  zoomPanel.add(zoomOutPanel);
  JPanel naviPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  naviPanel.setBackground(Color.gray);
  naviPanel.add(moveButton);
  naviPanel.add(arrowButton);
  controlPanel.add(new JLabel("Controls"));
  controlPanel.add(zoomPanel);
  controlPanel.add(naviPanel);
  firstLayerHint.setForeground(Color.blue);
  buttonBox.add(defaultViewButton);
  buttonBox.add(topViewButton);
  buttonBox.add(endViewButton);
  buttonBox.add(sideViewButton);
  customLayoutButton.addActionListener(this);
  //replace default handler
  extraOrientationBox = packingModel.getSideDownCheckBox();
  ActionListener[] handlers = extraOrientationBox.getActionListeners();
  // getActionListeners returns a copy, so removing entries while walking it is fine; afterwards
  // only actionPerformed reacts to the checkbox.
  for (int i = handlers.length -1; i >= 0; i--)
    extraOrientationBox.removeActionListener(handlers[i]);
  extraOrientationBox.addActionListener(this);
  layoutSource = packingModel.getInterlockPatterns();
  topPanel.setBackground(Color.white);
  topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
  // The shipping table comes first: selecting a row of the load table rebuilds its rows.
  buildShippingTable();
  // The load table exists only for stackable models here; setModel builds it again later for every
  // model.
  if (model.isStackable()) buildLayoutTable();
  setShapeEditor(model.resetPallet());
  // An empty load gets the blank panel at the bottom instead of the layout table.
  if (model.resetPallet() instanceof EmptyLoad)
   setBottomComponent(blankPanel);
  else
   setBottomComponent(tableScroll);
  editPanelTitle.setFont(new Font("Serif", Font.BOLD, 48));
  // The control column scrolls vertically when it is taller than the window, but never
  // horizontally, so its 120-pixel width stays fixed.
  leftScroll = PalletReportPanel.wrapInScrollPane(controlPanel);
  leftScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
  leftScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  extraOrientationBox.setBackground(Color.white);
  helpLabel.addMouseListener(this);
  add(leftScroll, BorderLayout.WEST);
  add(topPanel, BorderLayout.NORTH);
  add(bottomPanel, BorderLayout.SOUTH);
  add(centerPanel, BorderLayout.CENTER);
 }


 /**
  * Records the component in centerComponent and makes it the only child of bottomPanel; updateUI
  * forces the new child to be laid out and painted.
  */
 private void setBottomComponent(Component comp)
 {
  centerComponent = comp;
  bottomPanel.removeAll();
  bottomPanel.add(comp, BorderLayout.CENTER); bottomPanel.updateUI();
 }


 /**
  * The mouse listener is registered on the panel, not on the label, so mousePressed receives the
  * panel itself and can compare it with zoomInPanel or zoomOutPanel.
  */
 private JPanel createIconPanel(JLabel label)
 {
  JPanel panel = new JPanel(new BorderLayout());
  panel.setPreferredSize(Sizes.of(50, 60));
  panel.setBackground(new Color(220, 230, 255));
  panel.add(label, BorderLayout.CENTER);
  panel.addMouseListener(this);
  return panel;
 }

/**
 * The load model builds its own editor from the packing model; a null result leaves shapePanel
 * empty.
 */
private void setShapeEditor(PanelModel shape)
 {
  shapePanel.removeAll();
  shapeEditorPanel = shape.buildPanel(packingModel, this);
  if (shapeEditorPanel != null)
   shapePanel.add(shapeEditorPanel, BorderLayout.CENTER);
 }


//////////////////////////////////////////////



 private static void setButtonLabel(boolean mode, String line1, String line2,
  JButton button)
 {
  // Disabled labels are greyed with an explicit #A0A0A0 font inside the HTML text; both states
  // keep the two-line layout.
  button.setEnabled(mode);
  if (mode)
   button.setText("<html><center>" + line1 + "<br>" + line2 + "</center></html>");
  else
   button.setText("<html><font color=#A0A0A0><center>" + line1 + "<br>" + line2 + "</center></font></html>");
 } //End of setButtonLabel method.

 
/**
 * Needs a non-null currentView; showing a duplicate makes the view pick up the current selections.
 */
private void reloadView()
 //force view to load information on current selections
 {
  currentView =  currentView.duplicate();
  showViewPanel();
 }


 //************************************************************************//
 //act as a switch for choosing which sub-view to display, which tables
 //are shown, and which extra options are included

 public final void setModel(PalletDesigner newModel)
  {
  // The outgoing model's container is refreshed before the reference is replaced.
  model.refreshContainer();
  model = newModel; boolean blockPile = model.isStackable();
  // Copy mode chooses block pallets, and the labels button caption follows stackType.
  if (model.isCopyMode())   stackType = "Block";
  else   stackType = "Stringer";
  // Non-stackable models have no pallet design or pallet editor.
  if (blockPile)
   layoutOptions = model.getPalletDesign();
  else
   { layoutOptions = null; activeEditor = null; }
  if (activeEditor != null) activeEditor.selectItem(1);

  currentLoadType = model.resetPallet();
  packageButton.setText(currentLoadType.getNameText());
  wrapParameters = model.getPalletSpecs();
  setButtonLabel(wrapParameters.stretchSettings.getCount() != 0, "Stretch",
   "Wrapping", stretchButton);
  // For bag, bulk bag, rectangular, corrugated and RPC loads the unit load button follows
  // stackability, and first layer and package stay on.
  if (currentLoadType instanceof BagType || currentLoadType instanceof BulkBag)
   {
   unitLoadButton.setEnabled(blockPile);
   setButtonLabel(true, "First", "Layer", firstLayerButton);
   packageButton.setEnabled(true);
   }

  else if (currentLoadType instanceof RectangularSolid)
   {
   unitLoadButton.setEnabled(blockPile);
   setButtonLabel(true, "First", "Layer", firstLayerButton);
   packageButton.setEnabled(true);
   }
  else if (currentLoadType instanceof CorrugatedBoxPanel  || currentLoadType instanceof RpcEditor)
   {
    unitLoadButton.setEnabled(blockPile);
    setButtonLabel(true, "First", "Layer", firstLayerButton);
    packageButton.setEnabled(true);
   }
  else if (currentLoadType instanceof DrumLoad  || currentLoadType instanceof PailEditor)
   {
    unitLoadButton.setEnabled(true);
    setButtonLabel(true, "First", "Layer", firstLayerButton);
    packageButton.setEnabled(true);
   }
   else if (currentLoadType instanceof RollCoilPanel)
   {
    unitLoadButton.setEnabled(true);
    setButtonLabel(true, "First", "Layer", firstLayerButton);
    packageButton.setEnabled(true);
   }
   else if (currentLoadType instanceof GenericLoad)
   {
    unitLoadButton.setEnabled(false);    setButtonLabel(false, "First", "Layer", firstLayerButton);
    packageButton.setEnabled(false);
   }
  else
   {
    centerComponent = blankPanel;
    editMode = 0;
    unitLoadButton.setEnabled(false);
    setButtonLabel(false, "First", "Layer", firstLayerButton);
    packageButton.setEnabled(false);
    
   }
  // Layouts are regenerated only for load types that keep the package button enabled; rectangular
  // solids also regenerate the interlock layouts.
  if (packageButton.isEnabled())
   {
    model.getLayoutFactory().rebuildLayouts();
    if (currentLoadType instanceof RectangularSolid)
     model.getLayoutFactory().rebuildInterlockLayouts();
   }
  palletButton.setEnabled(blockPile);
  setButtonLabel(blockPile, stackType, "Labels", labelsButton);
  // Without a stackable pallet the only possible view is the package shape view.
  if (!blockPile) editMode = 3;
  // A new editor of the matching kind is created on every call, replacing the previous one.
  if (blockPile)
   {
   if (model.isCopyMode())
    {
    stringerEditor = null; blockEditor = new DeckPanel(model, this);
    activeEditor = blockEditor;
    }
   else
    {
     layoutOptions = model.getPalletDesign();
     stringerEditor = new QuanenorPanel(model, this);
     activeEditor = stringerEditor;
    }
   }
  // Viewers that already exist are reconfigured so they draw from the new model.
  if (standardViewer != null) standardViewer.configure(false);
  if (checkedViewer != null) checkedViewer.configure(false);
  if (shippingViewer != null) { shippingViewer.configure(false); shippingViewer.buildLabels(); }
  // The packing model and container handler are fetched again because the new model may supply
  // different ones.
  packingModel = model.getLayoutFactory(); columnStacking = packingModel.hasComplexSegments();
  layoutSet = model.getContainerHandler();
  // Layouts are analyzed and the container cleared before the tables are built, so the rows
  // reflect the new model.
  model.analyzeLayouts(); model.clearContainer(); buildLayoutTable(); buildLayoutTable(); buildShippingTable();
  buildLayoutRows();  buildTableScroll();
  // The shipping list is refilled with one cell per layout, taken from the cells that
  // buildLayoutRows just refreshed.
  int layouts = layoutSet.getLayoutCount();
  layoutPanels.clear();;
  for (int icount = 0; icount < layouts; icount++)
   layoutPanels.add((JPanel)layoutCells.get(icount));
  shippingScroll.setPreferredSize(Sizes.of(180, 150));
  shippingScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
  shippingListPanel.setLayout(new BoxLayout(shippingListPanel, BoxLayout.PAGE_AXIS));
  for (int icount = 0; icount < layouts; icount++)
   shippingListPanel.add((Component)layoutPanels.elementAt(icount));
  shippingList.setListData(layoutPanels );
  setShapeEditor(model.resetPallet());
  refreshTopBar();
  // Shipping is offered only when the load fits the container; if the shipping table was showing
  // and the load no longer fits, the screen falls back to the pallet editor.
  if (model.checkContainerFit(true)) shippingButton.setEnabled(true);
  else
   {
    shippingButton.setEnabled(false);
    if (centerComponent == shippingScroll)
     { centerComponent = blankPanel; editMode = 0; }
   }
  // A stackable model opened for the first time, with no view yet, starts in the pallet editor.
  if (currentView == null && blockPile) editMode = 0;
  // The last branch covers modes 1 and 2: startLayoutView sets the mode and installs the table,
  // which is also what centerComponent then holds.
  if (editMode ==0)
   startEditorView();
  else if (editMode == 3)
   startShapeView();
  else if (editMode == 4)
   startBlockView();
  else if (editMode == 5)
   startStretchView();
  else
   { startLayoutView(editMode==1); setBottomComponent(centerComponent);
    showViewPanel(); }
  refreshEditor();
  // Stencil mode always ends here: an open stencil view is first rebuilt for the new model and
  // then exitStencilMode removes it.
  if (stencilView != null) enterStencilMode();
  exitStencilMode();
  // An open custom layout editor is closed with index -1, which restores the center and bottom
  // regions.
  if (printControls  != null) selectLayoutIndex(-1);
  // Repaints the current view once more about one second later from a separate thread.
  Thread reloader = new Thread(new DelayedRepaint());
  reloader.start();
  }  //End of setModel method.


 /**
  * Rebuilds the top bar around the view buttons. In editMode 1 it adds the custom layout button,
  * and for rectangular or corrugated loads also the extra orientation checkbox with its help icon
  * and text.
  */
 private void refreshTopBar()
  {
  topPanel.removeAll();  topPanel.add(Box.createHorizontalGlue());
  topPanel.add(buttonBox);;
  if (editMode == 1)
   {
   topPanel.add(Box.createHorizontalGlue()); topPanel.add(customLayoutButton); topPanel.add(Box.createHorizontalGlue());
   if ((currentLoadType instanceof RectangularSolid || currentLoadType instanceof CorrugatedBoxPanel) && editMode == 1)
    {
    if (currentLoadType instanceof RectangularSolid)
     { extraUnitName = "block"; helpText = "Best Load can allow special custom layouts where blocks\nmay rest on their sides or ends instead of their normal bottoms.\nThese special layouts are required to use column stacking.\nWhen this option is checked only these special layout are visible.\nUncheck this option to select or view the layouts generated soley by\nBest Load or custom layouts created when the option was not selected."; }
    else
     { extraUnitName = "box"; helpText = "Best Load can allow special custom layouts where boxes\nmay rest on their sides or ends instead of their normal bottoms.\nThese special layouts are required to use column stacking.\nBest Load can not predict box compression values with these layouts.\nWhen this option is checked only these special layout are visible.\nUncheck this option to select or view the layouts generated soley by\nBest Load or custom layouts created when the option was not selected."; }
    extraOrientationBox.setText("Allow extra " + extraUnitName + " orientations.");
    topPanel.add(extraOrientationBox); topPanel.add(helpLabel);
    }
   }
  topPanel.add(Box.createHorizontalGlue()); topPanel.setBackground(Color.white);
  topPanel.updateUI(); updateUI();
  } //End of refreshTopBar method.


 /**
  * Acts only in editMode 2. The first-layer hint is shown when column stacking is on and more than
  * one standard layout exists; for example, 3 standard layouts show it and 1 does not. Other modes
  * just clear the flag.
  */
 private void refreshEditor()
  {
   if (editMode == 2)
    {
    boolean extraShown = columnStacking && 1 < packingModel.getStandardCount();
    if (extraShown != extraOptionShown)
     {
     extraOptionShown = extraShown;
     topPanel.removeAll();
     topPanel.add(Box.createHorizontalGlue()); topPanel.add(Box.createHorizontalGlue());
     topPanel.add(Box.createHorizontalGlue());
     topPanel.add(buttonBox);
     if (extraShown) { topPanel.add(Box.createHorizontalGlue()); topPanel.add(firstLayerHint); }
     topPanel.add(Box.createHorizontalGlue());
     topPanel.add(Box.createHorizontalGlue()); topPanel.add(Box.createHorizontalGlue());
     }
    }
   else
    {
    extraOptionShown = false;
    }
  }



 /**
  * Ends move mode: restores the default cursor and makes the active editor read-only again.
  */
 private void restoreEditorState()
  {
   setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   if (activeEditor != null) activeEditor.setEditable(false);
  }


/**
 * Builds a fresh view at the default angles, split when the extra orientation box is checked and
 * overlaid otherwise, with mouse control enabled.
 */
public final ViewPanel createView()
  {
  ViewPanel panel = null;
  if (extraOrientationBox.isSelected())
   { SplitView plainView; plainView = new SplitView(this, false, false); plainView.rotate(45, SceneView.ISO_ANGLE); panel = plainView.getView(); }
  else
   { OverlayView plainView; plainView = new OverlayView(this, false, false); plainView.rotate(45.0, SceneView.ISO_ANGLE); panel = plainView.getView(); }
  panel.enableMouse();
  return panel;
  }

 
/**
 * editMode is set before buildLayoutTable because the table reads it to decide between layout rows
 * and level rows. Only one of standardViewer and checkedViewer stays non-null.
 */
private void startLayoutView( boolean layeredDisplay)
  {
  restoreEditorState(); if (layeredDisplay) editMode=1; else editMode=2;  buildLayoutTable();
  if(extraOrientationBox.isSelected())
   { checkedViewer = new SplitView(this, false,layeredDisplay); currentView = checkedViewer.getView(); standardViewer = null; }
  else
   { standardViewer = new OverlayView(this, false,layeredDisplay);currentView = standardViewer.getView(); checkedViewer = null; }
  // The new view starts at the stored angles and 0.8 scale, the same framing the view buttons use.
  currentView.moveTo(xRotation, yRotation); currentView.scaleBy(.8); currentView.enableMouse();
  showViewPanel();  setBottomComponent(tableScroll);
  } //End of startLayoutView method.



/**
 * Shows the flat stretch wrap view with the forces panel that buildForcesPanel last filled.
 */
public final void startStretchView()
  {
  restoreEditorState(); editMode = 5;
  stretchViewer = new FlatView(this);
  currentView = stretchViewer.getView(); currentView.moveTo(xRotation, yRotation); currentView.scaleBy(.8); currentView.enableMouse();
  showViewPanel();  setBottomComponent(forcesPanel);
  } //End of startStretchView method.


/**
 * Asks the active editor, if any, to refresh its view.
 */
private void stopEditor()
  {
  if (activeEditor != null) activeEditor.refreshView();
  }
  
 
 /////////////////////////////////////// button handler /////////////////////////////////

public final void actionPerformed(ActionEvent event)
 {
 Object source = event.getSource();
 if (source == unitLoadButton)
  {
  exitStencilMode();  stopEditor();  model.refreshFields(); startLayoutView(false); refreshTopBar();
  setModel(model);
  }
 else if (source == stretchButton)
  {
  stopEditor();
  model.refreshFields();
  wrapParameters.refreshStretchWrap();  startStretchView(); refreshTopBar();
  setModel(model);
  }
 else if (source == palletButton)
  {
  exitStencilMode();  startEditorView();  refreshTopBar();  setModel(model);
  }
 else if (source == firstLayerButton)
  {
  exitStencilMode();  stopEditor();  model.refreshFields(); startLayoutView(true);
  refreshTopBar();
  setModel(model);
  }
 else if (source == packageButton)
  {
  // The package view is shown without calling setModel, so the tables are not rebuilt.
  refreshTopBar();  exitStencilMode();  stopEditor(); startShapeView();   refreshTopBar();
  }
 else if (source == shippingButton)
  {
  exitStencilMode();  stopEditor();  startBlockView();   refreshTopBar();
  setModel(model);
  }
 else if (source == defaultViewButton)
  {
  // The preset views set fixed angle pairs at 0.8 scale: default (45, isometric), top (0, 90), end
  // (-90, 0) and side (0, 0).
  restoreEditorState(); currentView.moveTo(45, SceneView.ISO_ANGLE); currentView.scaleBy(0.8);
  currentView.repaint();
  }
 else if (source == topViewButton)
  {
  restoreEditorState(); currentView.moveTo(0, 90); currentView.scaleBy(0.8);
  currentView.repaint();
  }
 else if (source == endViewButton)
  {
  restoreEditorState(); currentView.moveTo(-90, 0); currentView.scaleBy(0.8);
  currentView.repaint();
  }
 else if (source == sideViewButton)
  {
  restoreEditorState(); currentView.moveTo(0.0, 0.0); currentView.scaleBy(0.8);
  currentView.repaint();
  }
 else if (source == labelsButton)
  {
  // Works only when stencil mode is not already on. The left column is swapped for the exit
  // button, the center and bottom for the stencil view, and the view buttons and zoom labels are
  // disabled.
  if (stencilView == null)
   {
   this.remove(leftScroll);
   add(exitStencilButton, BorderLayout.WEST);
   refreshTopBar();
   setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   enterStencilMode();
   for (int icount = 0; icount < viewButtons.length; icount++)
    viewButtons[icount].setEnabled(false);
   zoomInLabel.setEnabled(false); zoomOutLabel.setEnabled(false);
   updateUI();
   }
  }
 else if (source == exitStencilButton)
  {
  // After the normal regions return, reloadView puts a duplicate of the current view back in the
  // center.
  exitStencilMode();  refreshTopBar();   reloadView();
  }
 else if (source == printButton)
  { stopEditor(); model.refreshFields();
   restoreEditorState();  PrintPreviewPanel preview = new PrintPreviewPanel(editMode, currentView, model);
   preview.requestFocus();
   final JFrame previewFrame = new JFrame("Print Preview");
   previewFrame.getContentPane().add(preview); previewFrame.pack();
   previewFrame.setVisible(true);
   previewFrame.addWindowListener(this);
   previewFrame.setName("PrintPreview");
   // The dialog is modal and shown over the preview frame. Only OK prints; Cancel or closing the
   // dialog does not. The frame is disposed either way.
   int answer = JOptionPane.showConfirmDialog(null, "Print Document?",
    "Print Preview", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (answer == JOptionPane.OK_OPTION) preview.printDocument();
    previewFrame.dispose();
   // setModel runs after printing or cancelling to rebuild the screen around the current mode.
   setModel(model);
   showViewPanel();  refreshTopBar();
  }
 else  if (source == moveButton)
  {
  // Move mode uses the rotate cursor, lets the active editor accept edits, and highlights only the
  // move button.
  setCursor(rotateCursor);
  if (activeEditor != null)
   { activeEditor.refreshView(); activeEditor.setEditable(true); }
  zoomInPanel.setBackground(defaultBackground);
  zoomOutPanel.setBackground(defaultBackground);
  moveButton.setBackground(Color.lightGray);
  arrowButton.setBackground(defaultBackground);
  }
 else if (source == arrowButton)
  { restoreEditorState();
  zoomInPanel.setBackground(defaultBackground);
  zoomOutPanel.setBackground(defaultBackground);
  moveButton.setBackground(defaultBackground);
  arrowButton.setBackground(Color.lightGray);
  }
 else if (source == wrappingButton)
  {
   // The stretch wrap parameters screen; its "View Stretch Wrapping" button comes back here.
   refreshTopBar();
   model.showWrap();
  }
 else if (source == customLayoutButton)
  { LayoutSource list;
  remove(centerPanel);  remove(bottomPanel);  remove(leftScroll);
   PanelModel unit = model.resetPallet();
   if (unit.isFolded())
    {  if (extraOrientationBox.isSelected()) list = layoutSource;
     else list = packingModel.getStandardLists();
    }
   else
    { list = packingModel.getInterlockLists(); }
   printControls = new LayoutEditorPanel(extraOrientationBox.isSelected(), this, model, packingModel, list);
  add(printControls, BorderLayout.CENTER);
  topPanel.removeAll();
  final LayoutEditorPanel inner = printControls; final JPanel ref = topPanel;
   Box buttons = Box.createHorizontalBox(); buttons.setBackground(Color.WHITE);
   buttons.add(Box.createHorizontalGlue()); buttons.add(inner.cancelButton); buttons.add(inner.emptyButton);  buttons.add(Box.createHorizontalGlue());
   buttons.add(inner.includeButton);
   if (inner.replaceButton != null)
    { buttons.add(Box.createHorizontalGlue());
     buttons.add(inner.replaceButton); buttons.add(Box.createHorizontalGlue());
     buttons.add(inner.discardButton);
    }
   buttons.add(Box.createHorizontalGlue());
   inner.helpButton.addActionListener(inner); buttons.add(inner.helpButton);
   buttons.add(Box.createHorizontalGlue());
   ref.add(buttons); updateUI();
  }
  else if (source == extraOrientationBox)
  {
  // Checking the box is refused with a message and undone when the model reports that column
  // stacking is not selected. Otherwise column stacking is re-read and the layered layout view and
  // table are rebuilt.
  if (extraOrientationBox.isSelected() && ! (model.isColumnSelected()))
   {
   JOptionPane.showMessageDialog(null, "The extra " + extraUnitName +
    " option is not allowed when interlock stacking is selected.");
   extraOrientationBox.setSelected(false);
   }
  else
   {
   columnStacking = packingModel.hasComplexSegments();
   startLayoutView(true); buildLayoutTable();
   }
  }
 // Runs after every action so the first-layer hint tracks the mode and layout count.
 refreshEditor();
 } //End of actionPerformed method.


 /**
  * Does nothing outside stencil mode. removeAll also drops the exit button and the stencil view
  * before the four normal regions are added back.
  */
 private void exitStencilMode()
 {
  if (stencilView != null)
   {
   for (int idex = 0; idex < viewButtons.length; idex++)
    viewButtons[idex].setEnabled(true);
   zoomInLabel.setEnabled(true); zoomOutLabel.setEnabled(true); removeAll();
   stencilView = null;
   add(topPanel, BorderLayout.NORTH);
   add(leftScroll, BorderLayout.WEST);
   add(centerPanel, BorderLayout.CENTER);
   add(bottomPanel, BorderLayout.SOUTH);
   }
 } //End of exitStencilMode method.


/**
 * A new stencil view for the current model takes the center; the caller handles the left column.
 */
private void enterStencilMode() 
 {
  remove(centerPanel); remove(bottomPanel); stencilView = new StencilView(model);
  add(stencilView, BorderLayout.CENTER);
 }

/**
 * Closes the custom layout editor. A negative index only restores the previous view and regions.
 * Otherwise the chosen layout is selected and rebuilt, its table row selected, and the layered
 * layout view started. The orientation list or the standard list is used depending on the
 * checkbox.
 */
public final void selectLayoutIndex(int index)
 {
  remove(printControls);  refreshTopBar();  add(leftScroll, BorderLayout.WEST);
  printControls = null;
  if (index < 0)
   {
   reloadView();
   add(centerPanel, BorderLayout.CENTER);  add(bottomPanel, BorderLayout.SOUTH);
   }
  else if (extraOrientationBox.isSelected())
  {
  // With the checkbox set, the index goes into the packing model before the interlock layouts are
  // rebuilt, so the table is built around it.
  bottomPanel.removeAll();  packingModel.setSelectedIndex(index);  packingModel.rebuildInterlockLayouts();
  buildLayoutTable();
  ListSelectionModel selector = loadTable.getSelectionModel();
  selector.setSelectionInterval(index, index);
  bottomPanel.updateUI();  add(centerPanel, BorderLayout.CENTER);  add(bottomPanel, BorderLayout.SOUTH);
  startLayoutView(true);
  }
  else
   {
   packingModel.rebuildLayouts();  buildLayoutTable();
   ListSelectionModel selector = loadTable.getSelectionModel();
   selector.setSelectionInterval(index, index);
   startLayoutView(true);  add(centerPanel, BorderLayout.CENTER);  add(bottomPanel, BorderLayout.SOUTH);
   }
  updateUI();
 }



 /**
  * Needs a non-null currentView; it becomes the only child of the center panel.
  */
 private void showViewPanel()
   {
   centerPanel.removeAll(); centerPanel.add(currentView, BorderLayout.CENTER);
   currentView.repaint(); updateUI();
  } //End of showViewPanel method.



 /**
  * Fields are refreshed before the shipping viewer is built, so it uses current values; the bottom
  * shows the shipping table.
  */
 private void startBlockView()
  {
  model.refreshFields();
  restoreEditorState(); shippingViewer = new ShapeView(this,false); currentView = shippingViewer.getView();
  currentView.moveTo(xRotation, yRotation); currentView.scaleBy(.8); currentView.enableMouse();
  showViewPanel();  editMode = 4;  setBottomComponent(shippingScroll);
  } //End of startBlockView method.

/**
 * The load model supplies both the bottom editor and the center view for the package shape mode.
 */
private void startShapeView()
  {
  restoreEditorState();
  setShapeEditor(model.resetPallet());
  setBottomComponent(shapePanel);
  currentView = model.resetPallet().getSecondaryView();
  currentView.scaleBy(0.8); currentView.enableMouse();
  showViewPanel();  editMode = 3;
  } //End of startShapeView method.


/**
 * Needs activeEditor and layoutOptions to be non-null. The chart comes from the editor active on
 * entry; the editor chosen by isBlockMode then becomes activeEditor and fills the blank panel at
 * the bottom.
 */
private void startEditorView()
  {
  restoreEditorState(); activeEditor.clearView();
  currentView = activeEditor.getChart();
  currentView.scaleBy(.8); activeEditor.refreshView(); activeEditor.requestFocus();
  showViewPanel();
  blankPanel.removeAll();
   if (layoutOptions.isBlockMode())
    {
    if (blockEditor == null &&  blockEditor == null)
     blockEditor = new DeckPanel(model, this);
    blockEditor.cancelDrag(); activeEditor = blockEditor;
    }
   else
    {
    if (stringerEditor == null) stringerEditor = new QuanenorPanel(model,this);
    stringerEditor.refreshRenderer();
    activeEditor = stringerEditor;
    }
   activeEditor.setContent(blankPanel); setBottomComponent(blankPanel);
   editMode = 0;
  } //End of startEditorView method.

/**
 * Rebuilds the load table with a new model and JTable each time, one row per layout. In column
 * stacking in editMode 2 there is instead one row per group of the selected layout. Each row holds
 * its 1-based number, unit count, load, bearing area, average and maximum stress, and for box
 * loads the target compression.
 */
private void buildLayoutTable()
 {
  PanelModel unit = model.resetPallet();
  if (unit instanceof CorrugatedBoxPanel && !(extraOrientationBox.isSelected()))
   columnNames = boxHeaders;
  else
   { layoutHeaders[1] = "Number of " + unit.getUnitText(); columnNames = layoutHeaders; }
  tableModel = new ArrayTableModel(columnNames);
  loadTable = new JTable(tableModel);
  setTableRowHeight(loadTable);
  // Rows count the orientation layouts when the checkbox is set and the standard layouts
  // otherwise.
  packageCount = (extraOrientationBox.isSelected())?layoutSource.getCount():packingModel.getStandardCount();
  int forcedLayer =  -1;  int rows =  packageCount;
  SceneSampler source = null;
  if (columnStacking && editMode == 2)
   {
   source = packingModel.getSelectedLayout();
   forcedLayer = source.getLevel(); rows = source.getGroups().length;
   }
  Object data[][] = new Object[rows][columnNames.length];
  Mass load = null;
  CorrugatedBoxPanel lanbeLor = null;
  Pressure stress = null; Pressure pattern = null;
   SquareInch area = null; Mass targetForce = null;
  lanbeLor = model.getWallLayout();
  if (extraOrientationBox.isSelected()) lanbeLor = null;
  for (int rcount = 0; rcount < rows; rcount++)
   {
   if (forcedLayer < 0) source = packingModel.getLayoutEntry(rcount);
   data[rcount][0] = new Integer(rcount + 1);
   // The unit count per row comes from the layer count; the load is that count times the unit's
   // getSpacing value, for example 40 times 25 gives 1000.
   int perUnit = source.getIndexFor(model.getLayerCount());
   data[rcount][1] = new Integer(perUnit);
   load = new Mass(rcount + " load");
   load.resetValue(perUnit * unit.getSpacing());
   load.setDecimalPlaces(2);
   data[rcount][2] = load;
   if (forcedLayer >= 0) source.setLevel(rcount);
   // trace runs before computeTotals, which returns the bearing area in entry 0 and the average
   // stress in entry 1.
   source.trace(model, !model.canInterlock());
   stress = new Pressure(rcount + " stress");
   stress.setDecimalPlaces(1);
   double[] specs = source.computeTotals();
   stress.resetValue(specs[1]);
   data[rcount][4] = stress;
   pattern = new Pressure(rcount + " pressure");
   pattern.setDecimalPlaces(1);
   // The maximum uniform stress column is filled from measureDistance.
   pattern.resetValue(source.measureDistance(model));
   data[rcount][5] = pattern;
   area = new SquareInch(rcount + " area");
   area.setDecimalPlaces(0);
   area.resetValue(specs[0]);
   data[rcount][3] = area;
   if (lanbeLor != null)
    {
    targetForce = new Mass(rcount + " compression");
       targetForce.setDecimalPlaces(2);
       targetForce.resetValue(lanbeLor.computeDrawnStrength(source));
       data[rcount][6] = targetForce;
    }
   }
  if (forcedLayer >=0) source.setLevel(forcedLayer);
  tableModel.setColumnNames(columnNames);
  tableModel.setRows(data);
  DefaultTableCellRenderer dataRenderer = new DefaultTableCellRenderer();
  dataRenderer.setHorizontalAlignment(JLabel.RIGHT);
  TableColumnModel cmodel = loadTable.getColumnModel();
  // Columns from index 2 onward hold measured values and are right-aligned; the number and count
  // columns keep the default alignment.
  for (int c = 2; c < columnNames.length; c++)
    cmodel.getColumn(c).setCellRenderer(dataRenderer);
  // Row sorting is enabled, so column 0 carries the layout number and a sorted selection can still
  // be traced to its layout.
  loadTable.setFillsViewportHeight(true); loadTable.setAutoCreateRowSorter(true);
  loadTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  loadTable.getSelectionModel().addListSelectionListener(rowSelectionHandler);
  loadTable.setRowSelectionAllowed(true); loadTable.setColumnSelectionAllowed(false);
  JTableHeader headless = loadTable.getTableHeader();
  headless.setReorderingAllowed(false);
  for (int c = 0; c < columnNames.length; c++)
  cmodel.getColumn(c).setResizable(false);
  // Re-selects the forced level or the packing model's selected layout, so the highlight survives
  // the rebuild.
  int previous = forcedLayer;
  if (previous < 0) previous = packingModel.getSelectedIndex();
  ListSelectionModel selector = loadTable.getSelectionModel();
  selector.setSelectionInterval(previous, previous);
  // Every rebuild also installs the new table at the bottom and rebuilds the forces panel.
  buildTableScroll();  buildForcesPanel();
  } //End of buildLayoutTable method.


//scale the row height
private static void setTableRowHeight(JTable table)
 {
  // Scales the table's current row height with ImageLoader.scale.
  table.setRowHeight(ImageLoader.scale(table.getRowHeight()));
 }

/**
 * Creates a new scroll pane around the current loadTable and puts it at the bottom, so callers
 * that want another bottom component must set it afterwards.
 */
private void buildTableScroll()
/// Initializes tableScroll after the contents have been changed.
  {
  tableScroll = PalletReportPanel.wrapInScrollPane(loadTable);
  tableScroll.setPreferredSize(Sizes.of(180, 150));
  tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
  tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.PAGE_AXIS));
  setBottomComponent(tableScroll);
  } //End of buildTableScroll method.

 private void buildForcesPanel() 
 {
  // Four grid rows: two label pairs, a spacer, and the row with the four corner force labels. The
  // labels belong to wrapParameters, and adding them here moves them out of any earlier parent.
  final JPanel holder = new JPanel(new GridLayout(4, 1));
  holder.setMaximumSize(Sizes.of(360, 80)); holder.setBackground(Color.WHITE);
  holder.add(createLabelPair("Roll length in wrapping ", wrapParameters.notesLabel,
   "Film weight in wrapping ", wrapParameters.rollLabel));
  holder.add(createLabelPair("Amount of load sides uncovered ", wrapParameters.tensionLabel,
    "Average # of film layers over load sides ", wrapParameters.wrapLabel));
  holder.add(new JLabel(" ")); 
  JPanel row = new JPanel(); row.setBackground(Color.WHITE);
  row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
  final JPanel inserts = row; inserts.add(Box.createHorizontalGlue());
  inserts.add(new JLabel("Forces on the corners:"));
  for (int icount = 0; icount < 4; icount++)
   {
   inserts.add(new JLabel("  "));
   inserts.add(wrapParameters.stepLabels[icount]);
   }
  inserts.add(Box.createHorizontalGlue()); holder.add(row);
  Box outer = Box.createHorizontalBox(); outer.setBackground(Color.WHITE);
  final Box transfer = outer;
  transfer.add(Box.createHorizontalGlue());
  transfer.add(holder);
  transfer.add(Box.createHorizontalGlue());
  forcesPanel.removeAll();
  forcesPanel.setBackground(Color.WHITE);
  forcesPanel.setLayout(new BoxLayout(forcesPanel, BoxLayout.X_AXIS));
  forcesPanel.add(Box.createHorizontalGlue());
  forcesPanel.add(wrappingButton);
  forcesPanel.add(Box.createHorizontalGlue()); forcesPanel.add(transfer);
  forcesPanel.add(Box.createHorizontalGlue());
  // The listener is replaced on each rebuild, so it stays registered once.
  wrappingButton.removeActionListener(this);
  wrappingButton.addActionListener(this);
 } //End of buildForcesPanel method.
 
 /**
  * Two labeled rows side by side in a one-by-two grid.
  */
 private JPanel createLabelPair(String head1, JLabel sample1,
  String head2, JLabel sample2)
 {
  JPanel outer = new JPanel(new GridLayout(1, 2));
  outer.setBackground(Color.WHITE);
  final JPanel holder = outer; holder.add(createLabeledRow(head1, sample1));
  holder.add(createLabeledRow(head2, sample2));
  return holder;
 } //End of createLabelPair method.
 
 /**
  * A caption followed by the value label in one horizontal box.
  */
 private static Box createLabeledRow(String header, JLabel sample)
  {
  Box wrapper = Box.createHorizontalBox(); wrapper.setBackground(Color.WHITE);
  Box transfer = wrapper; transfer.add(new JLabel(header));
  transfer.add(sample);
  return transfer;
  } //End of createLabeledRow method.

/**
 * Clears the container and builds a new shipping table over a DataTableModel of this panel, with
 * columns 0 to 4 fixed in width. buildLayoutRows must come after the table exists because it sets
 * that table's selection.
 */
private void buildShippingTable()
 {
  model.clearContainer();
  PanelModel unit = model.resetPallet();
  shippingHeaders[2] = "Number of " + unit.getUnitText();
  shippingTable = new JTable(new DataTableModel(this));
  setTableRowHeight(shippingTable);
  shippingScroll = PalletReportPanel.wrapInScrollPane(shippingTable);
  shippingTable.setFillsViewportHeight(true);
  shippingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  shippingTable.getSelectionModel().addListSelectionListener(shippingSelectionListener);
  shippingTable.setRowSelectionAllowed(true);
  shippingTable.setColumnSelectionAllowed(false);
  JTableHeader headless = shippingTable.getTableHeader();
  headless.setReorderingAllowed(false);
  shippingTable.getColumnModel().getColumn(0).setResizable(false);
  shippingTable.getColumnModel().getColumn(1).setResizable(false);
  shippingTable.getColumnModel().getColumn(2).setResizable(false);
  shippingTable.getColumnModel().getColumn(3).setResizable(false);
  shippingTable.getColumnModel().getColumn(4).setResizable(false);
  buildLayoutRows();
  int count = layoutSet.getLayoutCount();
  for (int index = 0; index < count; index++)
   layoutPanels.add((JPanel)layoutCells.get(index));
  shippingScroll.setPreferredSize(Sizes.of(180, 150));
  shippingScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
  shippingListPanel.setLayout(new BoxLayout(shippingListPanel, BoxLayout.PAGE_AXIS));
  for (int index = 0; index < count; index++)
   shippingListPanel.add((Component)layoutPanels.elementAt(index));
  shippingList.setListData(layoutPanels);
  shippingList.setSelectedIndex(1);
 } //End of buildShippingTable method.

/**
 * Collects per-layout values for the shipping table. layoutCells and layoutHeadings gain new
 * entries only when the layout count grows.
 */
private void buildLayoutRows()
  {
  Track current = null;
  int count = layoutSet.getLayoutCount(); int index;
  // Adds a cell and a heading only for layout indices that have none yet; for example, going from
  // 3 to 5 layouts adds two of each.
  for (index = layoutCells.size(); index < count; index++)
   {
   layoutCells.add(new JPanel());
   layoutHeadings.add(new JLabel());
   }
  current = new Track();
  // Removing the focus listener before adding it keeps it registered once on reused cells.
  for (index = 0; index < count; index++)
   {
   ((JPanel)layoutCells.get(index)).setBackground(Color.WHITE);
   ((JPanel)layoutCells.get(index)).removeFocusListener(this);
   ((JPanel)layoutCells.get(index)).addFocusListener(this);
   ((JPanel)layoutCells.get(index)).setName("ShippingLayoutPanel" + index);
   ((JLabel)layoutHeadings.get(index)).setText("Layout Choice Number "
    + (index + 1) + ":");
   }
  for (index = 0; index < count; index++)
   ((JPanel)layoutCells.get(index)).add((Component)layoutHeadings.get(index));
  count = layoutSet.getLayoutCount();
  Integer totalCount; layoutNumbers = new Vector();
  boxCounts = new Vector();;
  loadCounts = new Vector();
  loadValues = new Vector();
  percentVolumes = new Vector();
  current = new Track();
  int unitCount = 1;
  // Unit loads per layout are layers per unit times layer count, or 1 for non-stackable models;
  // for example, 2 times 5 gives 10, and a layout total of 12 records 120.
  if (model.isStackable()) unitCount = model.getLayersPerUnit() * model.getLayerCount();
  double weight;
  String loadValueText;
  double volume = model.getTotalHeight();
  for (index = 0; index < count; index++)
   {
   current = layoutSet.getLayout(index);
   totalCount = index + 1; layoutNumbers.add(totalCount);
   totalCount = current.getTotal(); boxCounts.add(totalCount);
   loadCounts.add(totalCount * unitCount);
   // The load value is the layout total times the model's total height, formatted with no decimals
   // and parsed back to an Integer.
   loadValueText = Mass.formatWithDigits(totalCount * volume, 0, 0);
   loadValues.add(Integer.parseInt(loadValueText));
   weight = current.computeDensity(model);
   // Density is stored as a percentage string, so 0.85 becomes 85.
   weight = 100.0 * weight;
   loadValueText = UnitField.formatValue(weight);
   percentVolumes.add(loadValueText);
   }
  // The row of the layout that the container handler has selected is highlighted.
  int selected = layoutSet.getSelectedIndex();
  ListSelectionModel selector = shippingTable.getSelectionModel();
  selector.setSelectionInterval(selected, selected);
  } //End of buildLayoutRows method.


 //************************************************************************///
 //focus handling

public final void focusGained(FocusEvent event)
 {
  Object source = event.getComponent();
  String name = ((Component)source).getName();
  if (name.equalsIgnoreCase("Shippinglist"))
   {
   int selected = shippingList.getSelectedIndex();
   applyShippingSelection(selected);
   shippingScroll.requestFocus();
   shippingList.ensureIndexIsVisible(selected);
   }
 } //End of focusGained method.

public final void focusLost(FocusEvent event) { }

/**
 * In column stacking in editMode 2 the index sets the level of both the selected and the alternate
 * layout; otherwise it selects a layout. The container is then cleared, shipping rows recomputed,
 * and viewers reconfigured.
 */
void applyLoadSelection( int index)
 {
 if (columnStacking && editMode == 2)
   { packingModel.getSelectedLayout().setLevel(index);  packingModel.getAltSelection().setLevel(index); }
  else
  packingModel.setSelectedIndex(index);
  if(currentView != null) currentView.repaint();
  model.clearContainer();
  buildLayoutRows();
  if(standardViewer != null) standardViewer.configure(false);
  if(checkedViewer != null) checkedViewer.configure(false);
  if(currentView != null) currentView.repaint();
 } //End of applyLoadSelection method.


/**
 * Selects the container layout and redraws the shipping view.
 */
void applyShippingSelection(int index)
 {
  layoutSet.selectLayout(index);
  if(shippingViewer != null) shippingViewer.configure(false);
  if(currentView != null) currentView.repaint();
 } //End of applyShippingSelection method.


/**
 * Returns unless the event is still adjusting. The load-table branch passes the column 0 number as
 * it is; the shipping branch subtracts 1 to make a zero-based layout index.
 */
public final void valueChanged(ListSelectionEvent event)
 { int row = 0;
  if (!event.getValueIsAdjusting()) return;
  if (event.getSource() == loadTable)
   {
   row = loadTable.getSelectedRow();
   Integer code = (Integer)loadTable.getValueAt(row, 0);
   applyLoadSelection(code.intValue());
   }
  else if (event.getSource() == shippingTable)
   {
   Integer list = (Integer)shippingTable.getValueAt(shippingTable.getSelectedRow(), 0);
   int layout = list.intValue() - 1;
   row = shippingTable.getSelectedRow();
   applyShippingSelection(layout);
   }
 } // End of valueChanged method.

 //***************************************************************************//
 //mouse response for 3D

 void scheduleZoom(Object source, long waitTime)
  {
  // Zoom in calls rotateBy(65/64) and zoom out rotateBy(64/65), so one step each way cancels. A
  // DelayedAction then repeats the step while the button is held.
  if (source == zoomInPanel) currentView.rotateBy(65.0/64.0);
  else if (source == zoomOutPanel)
   currentView.rotateBy(64.0 / 65.0);
  Thread waiter = new Thread(new DelayedAction(source, waitTime));
  waiter.start();
  } //End of scheduleZoom method.

/**
 * Passes the flag to the view's animation setting and redraws.
 */
public final void setSolidView( boolean zoomIn)
 {
 if (currentView != null)
  {
  currentView.setAnimating(zoomIn);  currentView.repaint();
  }
 } //End of setSolidView method;

/**
 * Always passes true to setNames, together with the given headers.
 */
public final void setViewLabels(boolean ctrlFlag, String headers[])
 {
 if (currentView != null)
  {
  currentView.setNames(true, headers); currentView.repaint();
  }
 } //End of setViewLabels method.

/**
 * The view is replaced only when one is already showing.
 */
public final void setCurrentView(ViewPanel alternate)
 {
 if (currentView != null)
  {
  currentView = alternate; showViewPanel();
  }
 } //End of setCurrentView method.

 //***************************************************************************//
 //interface for window closing event

public final void windowActivated(WindowEvent event) { }
public final void windowClosed(WindowEvent event) { }
public final void windowClosing(WindowEvent event) { Component source = event.getComponent();  source.getName(); }
public final void windowDeactivated(WindowEvent event) { }
public final void windowDeiconified(WindowEvent event) { }
public final void windowIconified(WindowEvent event) { }
public final void windowOpened(WindowEvent event) { }

////////////////////// color chooser

 public final void chooseColor( ColorAttribute chooser)
 {
  // A cancelled dialog returns null, which leaves the color unchanged.
  Color base = JColorChooser.showDialog(this, "Color Chooser", chooser.getColor());
  if (base != null)
   {
   chooser.setColor(base);
   if (currentView != null) currentView.repaint();
   }
 } //End of chooseColor method.

/**
 * Returns count flags, case-insensitive. With count 5: "All" sets indices 1 and 3, "One" index 4,
 * "Two" index 3, "Three" indices 2 and 4. Any other text, or count 0, gives all false.
 */
public static boolean[] parseFacePattern(String text, int count)
 {
 boolean[] pattern = new boolean[count];
 for (int icount = 0; icount < count; icount++)
  {
  boolean flag = false;
  if (text.equalsIgnoreCase("All") && icount % 2 != 0) flag = true;
  else if (text.equalsIgnoreCase("One") && icount == count - 1) flag = true;
  else if (text.equalsIgnoreCase("Two") && icount == count - 2) flag = true;
  else if (text.equalsIgnoreCase("Three") && (icount == count - 3 || icount == count - 1)) flag = true;
  pattern[icount] = flag;
  }
 return pattern;
 } // End parseFacePattern method


/**
 * Unlike createView, the layered flag goes in as the second constructor argument, and the view
 * starts at the default angles with animation on.
 */
public final ViewPanel createViewer(boolean layeredDisplay)
 {
  ViewPanel panel = null;
 if (extraOrientationBox.isSelected())
  {
  SplitView viewer = new SplitView(this, layeredDisplay,false);
  panel = viewer.getView();
  }
  else
   {
   OverlayView viewer = new OverlayView(this, layeredDisplay,false);
   panel = viewer.getView();
   }
  panel.moveTo(45.0, SceneView.ISO_ANGLE);
  panel.setAnimating(true);
  return panel;
 } // End createViewer method.


/////////////////////////////mouse handler interface methods/////////////////////////////

 @Override
 public final void refresh() { }
 /**
  * Back to the default viewing angles and scale, as the Default View button sets them. MainPanel
  * calls this before it shows the panel again.
  */
 public final void reset()
  {
  xRotation = 45.0; yRotation = SceneView.ISO_ANGLE;
  if (currentView != null) { currentView.moveTo(xRotation, yRotation); currentView.scaleBy(0.8); currentView.repaint(); }
  }
 public final void mouseClicked(MouseEvent event) { }
 public final void mouseEntered(MouseEvent event) { }
 public final void mouseExited(MouseEvent event) { }
 /**
  * A press on a zoom panel zooms once and repeats after 400 ms while held; a press on the help
  * icon shows helpText.
  */
 public final void mousePressed(MouseEvent event)
 {
  Object source = event.getSource();
  if (source == zoomInPanel || source == zoomOutPanel)
   {
   dragging = true;
   long wait =  (long)(400);
   scheduleZoom(source, wait);
   }
  else if (source == helpLabel)
   {
    JOptionPane.showMessageDialog(null, helpText);
   }
  } // End of mousePressed method.
 /**
  * A release anywhere this panel listens stops the zoom repetition.
  */
 public final void mouseReleased(MouseEvent event) { dragging = false; }

 //***************************************************************************//
 //repaints the current view after a short delay
 
 private class DelayedRepaint implements Runnable
  {
  public void run()
   {
    try
    {
     Thread.sleep(1000); LoadLayoutPanel current = LoadLayoutPanel.this;
      if (current.currentView != null) { current.currentView.repaint(); }
    }
    catch (InterruptedException excon) { }
  }
 } // End DelayedRepaint class.

 //***************************************************************************//
 //repeats the zoom while the mouse stays pressed

 private class DelayedAction implements Runnable
  {
  /**
   * The zoom panel that was pressed; the repeat runs only while it is one of the two zoom panels.
   */
  private Object source = null; 
  /**
   * Milliseconds to sleep before the repeat check: 400 for the first step and 100 after that.
   */
  private long wait = 500;
  DelayedAction(Object initialSource, long delay)
   { source = initialSource; wait = delay; }
  public void run()
   {
   try
    {
    Thread.sleep(wait); final LoadLayoutPanel current = LoadLayoutPanel.this;
    SwingUtilities.invokeLater(new Runnable() { public void run() {
    if (currentView != null && current.dragging &&
     (source == current.zoomInPanel || source == current.zoomOutPanel))
      { scheduleZoom(source, 100); }
    } });
    }
   catch (InterruptedException exception) { }
  } //End of run method of DelayedAction.
 } // End of DelayedAction class.
 
 }
