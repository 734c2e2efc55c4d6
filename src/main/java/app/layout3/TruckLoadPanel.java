/*
 * Shows a shipping-mode picker (trucks/trailers, rail car, ocean freight, air cargo) whose
 * controls belong to a LoadPlanner model, and moves the user on to a load layout editor. The
 * standalone constructor reuses the designer's own planner and offers a design button. The
 * MainPanel-hosted constructor builds a fresh planner fed from SaveFile slots and listeners,
 * snapshots the current design bytes, and offers load and clear buttons. initLayout builds the
 * screen once and wires the listeners; rebuildPanel redraws it after the clear button replaces the
 * model. Button actions and tab presses converge on proceedNext, which opens or reshows the editor
 * only when some mode is active.
 */
package app.layout3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import format2.Refreshable;
import app.design.DataStream;
import app.design.DataWriter;
import app.design.MainPanel;
import app.design.PalletDesigner;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.pallet2.Term;
import app.hardware.SaveFile;
import app.hardware.Slot;
import app.ui.PalletReportPanel;

public final class TruckLoadPanel extends JPanel implements Refreshable, ActionListener, MouseListener {
   /**
    * Designer passed to both constructors; used for the design snapshot, for restoring it, for
    * refresh/dirty notifications and for opening the standalone editor.
    */
   private PalletDesigner host = null;
   /**
    * Non-null only when built with a MainPanel; the load and clear buttons are added only in that
    * case, so their handlers rely on it being set.
    */
   private MainPanel parentHost = null;
   
   /**
    * Replaced by the clear button, after which rebuildPanel must run so the sidebar and grid show
    * the new planner's controls.
    */
   private LoadPlanner model;
   /**
    * When non-null, proceedNext refreshes and reshows this editor instead of creating another;
    * clearing prompts it to save and then drops it.
    */
   public LoadLayoutPanel layoutEditor = null;

   // true when the panel is hosted by a main panel
   private boolean mixedMode = false;

   /**
    * True for the mixed truck load (MTL) editor's panel, which MainPanel shows beside its side panel.
    */
   public final boolean isLayoutMode() {
      return mixedMode;
   }

   /**
    * Created by the model's createPanel, and created again by rebuildPanel so it holds the current
    * model's panel.
    */
   private JPanel sidebar;
   private JPanel topPanel = new JPanel();
   private JPanel eastPanel = new JPanel();
   private JPanel centerPanel = new JPanel();
   private JPanel gridPanel = new JPanel();
   /**
    * Field initializers run in declaration order, so gridPanel already exists when it is wrapped
    * here.
    */
   private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane(gridPanel);
   private JPanel leftPanel = new JPanel();

   /**
    * One icon per mode section, loaded relative to the working-directory prefix when the panel is
    * constructed; each is shown beside its section's controls.
    */
   private ImageIcon trailerIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Aldenmoor/trailer3.png");
   private ImageIcon boxcarIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Aldenmoor/boxcar3.png");
   private ImageIcon containerIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Aldenmoor/shipping-container3.png");
   private ImageIcon airIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/Aldenmoor/air-container3.png");

   private JLabel trailerLabel = new JLabel(trailerIcon);
   private JLabel boxcarLabel = new JLabel(boxcarIcon);
   private JLabel containerLabel = new JLabel(containerIcon);
   private JLabel airLabel = new JLabel(airIcon);

   /**
    * Shared by every cell added in layoutRows; GridBagLayout keeps its own copy at each add, so
    * mutating this object between adds does not move earlier cells.
    */
   private GridBagConstraints gridConstraints = new GridBagConstraints();

   // constraints for the divider in the sidebar panel
   private GridBagConstraints separatorConstraints = new GridBagConstraints();

   /**
    * Spans both grid columns above the four sections; the hosted constructor changes its text.
    */
   private JLabel titleLabel = new JLabel("Shipping Modes", SwingConstants.CENTER);

   private JButton designButton = new JButton("Design Mixed Trucking Load");

   private JButton loadButton = new JButton("Load MTL File");
   private JButton clearButton = new JButton("Clear Mixed Trucking Load Data");

   /**
    * Public static descriptor for the MTL file type, built once when the class loads.
    */
   public static Term MTL_FILE_TYPE = Term.create("Mixed Truck Load Layout File", "Indication that the .MTL file ending is linked to load pallets in a shipping container.");

   /**
    * Header tabs: pressing shipToggle leads to the layout editor via proceedNext, while
    * truckToggle marks this screen and is drawn filled.
    */
   private ModeTab shipToggle = null;
   private ModeTab truckToggle = null;

   /**
    * Slots taken from SaveFile by loadDefaults and handed to the model; saveContainers writes them
    * back together with truckList.
    */
   private Slot[] truckTypes;
   private ArrayList truckList;

   // raw bytes of the saved design
   private byte[] savedBytes;

   public TruckLoadPanel(PalletDesigner designer) {
      this(designer, null);
   }

   /**
    * With a null mainPanel this becomes the standalone screen; otherwise it becomes the hosted MTL
    * screen.
    */
   public TruckLoadPanel(PalletDesigner designer, MainPanel mainPanel) {
      host = designer;

      if (mainPanel == null) {
         // Standalone mode edits the designer's existing planner rather than a new one.
         model = designer.getContainerHandler();

         designer.setSelectedGroup(null, 15);
         initLayout();
      }
      else {
         parentHost = mainPanel;

         mixedMode = true;
         // Hosted mode starts from an empty planner created in mixed mode.
         model = new LoadPlanner(mixedMode, null);

         // Must follow the model assignment, because loadDefaults writes the slots and listeners
         // into the model.
         loadDefaults();
         
         titleLabel.setText("Mixed Truck Load Container");

         // keep the current design so it can be restored later
         savedBytes = designer.saveDesign(false, null, new DataWriter()).getBytes();
         initLayout();
      }
   }

   public final boolean hasParentHost() {
      return (parentHost != null);
   }

   /**
    * Pulls the slot and listener lists from SaveFile, keeps them for saveContainers, and attaches
    * the same references to the current model.
    */
   public final void loadDefaults() {
      truckTypes = SaveFile.getSlots();
      model.sections = truckTypes;

      truckList = SaveFile.getListeners();
      model.extras = truckList;
   }

   /**
    * Redraws everything from the current model without adding listeners again; the buttons keep
    * the listeners attached once by initLayout.
    */
   public final void rebuildPanel() {
      removeAll();

      // set up side panel
      sidebar = model.createPanel();

      sidebar.add(model.panel);
      sidebar.add(Box.createVerticalGlue());

      // use separator for long lines
      sidebar.add(new JSeparator(SwingConstants.HORIZONTAL), separatorConstraints);

      sidebar.add(Box.createVerticalGlue());
      if(parentHost!=null)
      {
         sidebar.add(SpecificationPanels.centeredBox(loadButton));
         sidebar.add(Box.createVerticalGlue());
         sidebar.add(SpecificationPanels.centeredBox(clearButton));
      }
      else
      {
         sidebar.add(SpecificationPanels.centeredBox(designButton));
      }
      sidebar.add(Box.createVerticalGlue());

      // plus 4 more glue's for spring out and proper alignment
      sidebar.add(Box.createVerticalGlue());
      sidebar.add(Box.createVerticalGlue());
      sidebar.add(Box.createVerticalGlue());
      sidebar.add(Box.createVerticalGlue());

      add(sidebar, BorderLayout.WEST);

      // The same tab panels are reused, so the header tabs keep their state across rebuilds.
      topPanel.removeAll();
      topPanel.add(leftPanel, BorderLayout.WEST);
      topPanel.add(eastPanel, BorderLayout.EAST);
      add(topPanel, BorderLayout.NORTH);

      // rebuild layout in grid panel
      gridPanel.removeAll();
      // Starts from an empty grid, so each section is added exactly once per rebuild.
      layoutRows();

      centerPanel.removeAll();
      centerPanel.add(scrollPane, BorderLayout.CENTER);
      add(centerPanel, BorderLayout.CENTER);

      // Reinstalls the panel's look and feel, which makes Swing lay out and repaint the rebuilt
      // children.
      updateUI();
   }

   /**
    * Places the title on row 0 and a two-by-two grid of titled section frames below it: trucks
    * (0,1), rail (1,1), ocean (0,2) and air (1,2). Each frame is a one-by-two GridLayout with the
    * controls on the left and the mode's icon on the right.
    */
   private void layoutRows() {
      JPanel trailerPanel;
      JPanel rowPanel;
      JPanel iconFrame;
      TitledBorder lowerTitle;
      Sizes bigSize;

      gridConstraints.fill = GridBagConstraints.NONE;
      gridConstraints.weightx = 1.0;
      gridConstraints.weighty = 1.0;
      gridConstraints.gridx = 0;
      gridConstraints.gridy = 0;
      gridConstraints.anchor = GridBagConstraints.CENTER;
      gridConstraints.gridwidth = 2;
      gridPanel.add(titleLabel, gridConstraints);

      gridConstraints.gridwidth = 1;

      // trucking
      int j = mixedMode? 5: 4;
      trailerPanel = new JPanel(new GridLayout(j, 1));
      trailerPanel.setBackground(Color.WHITE);

      trailerPanel.add(new JLabel(""));  // filler at top

      trailerPanel.add(model.trailerMode.firstChoice);
      trailerPanel.add(model.trailerMode.secondChoice);
      trailerPanel.add(model.trailerMode.thirdChoice);

      if(mixedMode) {
         // The larger frame size gives the extra trailer row room; every section reuses bigSize,
         // so all four frames stay the same size.
         bigSize = new Sizes(444, 220);
         trailerPanel.add(model.trailerMode.fourthChoice);
      } else {
         bigSize = new Sizes(408, 200);
      }

      rowPanel = new JPanel();
      rowPanel.setBackground(Color.WHITE);
      rowPanel.add(model.trailerMode.mainChoice);
      rowPanel.add(model.trailerMode.altChoice);
      rowPanel.add(trailerPanel);

      iconFrame = new JPanel(new GridLayout(1,2) );
      iconFrame.setBackground(Color.WHITE);
      iconFrame.setPreferredSize(bigSize.toDimension());
      lowerTitle = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK), "Trucks / Trailers");
      lowerTitle.setTitleJustification(TitledBorder.LEFT);
      iconFrame.setBorder(lowerTitle);
      iconFrame.add(rowPanel);
      iconFrame.add(trailerLabel);

      gridConstraints.gridx=0;
      gridConstraints.gridy=1;
      gridPanel.add(iconFrame,gridConstraints);

      // rail
      rowPanel = new JPanel();
      rowPanel.setBackground(Color.WHITE);
      rowPanel.add(model.boxcarMode.combo);

      iconFrame = new JPanel(new GridLayout(1,2) );
      iconFrame.setBackground(Color.WHITE);
      iconFrame.setPreferredSize(bigSize.toDimension());
      lowerTitle = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK), "Rail Car");
      lowerTitle.setTitleJustification(TitledBorder.LEFT);
      iconFrame.setBorder(lowerTitle);
      iconFrame.add(rowPanel);
      iconFrame.add(boxcarLabel);

      gridConstraints.gridx=1;
      gridConstraints.gridy=1;
      gridPanel.add(iconFrame,gridConstraints);

      // ocean
      trailerPanel = new JPanel(new GridLayout(4,1));
      trailerPanel.setBackground(Color.WHITE);

      trailerPanel.add(new JLabel(""));  // filler at top

      trailerPanel.add(model.shippingMode.dryCheck);
      trailerPanel.add(model.shippingMode.reeferCheck);

      rowPanel = new JPanel();
      rowPanel.setBackground(Color.WHITE);
      rowPanel.add(model.shippingMode.sizeCombo);
      rowPanel.add(model.shippingMode.intermodalCheck);
      rowPanel.add(trailerPanel);

      iconFrame = new JPanel(new GridLayout(1,2) );
      iconFrame.setBackground(Color.WHITE);
      iconFrame.setPreferredSize(bigSize.toDimension());
      lowerTitle = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK), "Ocean Freight Containers");
      lowerTitle.setTitleJustification(TitledBorder.LEFT);
      iconFrame.setBorder(lowerTitle);
      iconFrame.add(rowPanel);
      iconFrame.add(containerLabel);

      gridConstraints.gridx=0;
      gridConstraints.gridy=2;
      gridPanel.add(iconFrame,gridConstraints);

      // air
      rowPanel = new JPanel();
      rowPanel.setBackground(Color.WHITE);
      rowPanel.add(model.containerMode.combo);

      iconFrame = new JPanel(new GridLayout(1,2) );
      iconFrame.setBackground(Color.WHITE);
      iconFrame.setPreferredSize(bigSize.toDimension());
      lowerTitle = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK), "Air Cargo");
      lowerTitle.setTitleJustification(TitledBorder.LEFT);
      iconFrame.setBorder(lowerTitle);
      iconFrame.add(rowPanel);
      iconFrame.add(airLabel);

      gridConstraints.gridx=1;
      gridConstraints.gridy=2;
      gridPanel.add(iconFrame,gridConstraints);
   }

   @Override
   public final void refresh() {
      // Guards against a missing model so refresh is harmless before one exists.
      if(model != null) {
         model.refresh();
      }
   }

   /**
    * Called once from each constructor. It reads the load limit after refreshing the model and
    * before any component is built, then restores it at the end only when it is positive; a zero
    * or negative value leaves whatever the build produced.
    */
   private void initLayout() {
      refresh();
      double limit = model.loadLimit.getValue();

      setBackground(Color.WHITE);
      setPreferredSize(Sizes.dimension(500,500));
      setLayout(new BorderLayout());

      sidebar = model.createPanel();

      // Same grey as leftPanel, so the tab strip blends into the header.
      topPanel.setBackground(new Color(0.69803923F, 0.69803923F, 0.69803923F));
      topPanel.setLayout(new BorderLayout());
      topPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

      centerPanel.setBackground(Color.WHITE);
      centerPanel.setPreferredSize(Sizes.dimension(500,500));
      centerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
      centerPanel.setLayout(new BorderLayout());

      gridPanel.setBackground(Color.WHITE);
      gridPanel.setLayout(new GridBagLayout());

      shipToggle = new ModeTab(LoadScreenHelper.customizedLabel);
      shipToggle.addMouseListener(this);

      // create mode tabs
      shipToggle.setFillActive(false);
      // The ship tab's text is active when the designer reports a pallet ready; without a host it
      // falls back to whether an editor exists.
      shipToggle.setTextActive(host!=null? host.getStackingState().isPalletReady(): layoutEditor!=null);

      truckToggle = new ModeTab(LoadScreenHelper.modesLabel);
      truckToggle.addMouseListener(this);
      truckToggle.setFillActive(true);
      truckToggle.setTextActive(true);

      titleLabel.setFont(FontFactory.createFont("Serif", Font.BOLD, 26));

      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      // draw shading over space used for tab
      leftPanel.setBackground(new Color(0.69803923F, 0.69803923F, 0.69803923F));
      leftPanel.add(truckToggle);
      leftPanel.add(shipToggle);

      // The east-side tabs are laid out flipped only when the model already has an active layout.
      LoadScreenHelper.addModeTabsFlipped(model.getActiveLayout() != null, this, eastPanel);

      topPanel.add(leftPanel, BorderLayout.WEST);
      topPanel.add(eastPanel, BorderLayout.EAST);

      // The model's panel shows only once the containerMode control reports a selection.
      model.panel.setVisible(model.containerMode.isSelectionMade());
      sidebar.add(model.panel);
      sidebar.add(Box.createVerticalGlue());

      // use separator for long lines
      sidebar.add(new JSeparator(SwingConstants.HORIZONTAL), separatorConstraints);

      sidebar.add(Box.createVerticalGlue());
      if(parentHost!=null)
      {
         sidebar.add(SpecificationPanels.centeredBox(loadButton));
         // Listeners are attached only here; rebuildPanel re-adds the buttons but not the
         // listeners, so each button fires its handler once per click.
         loadButton.addActionListener(this);
         sidebar.add(Box.createVerticalGlue());
         sidebar.add(SpecificationPanels.centeredBox(clearButton));
         clearButton.addActionListener(this);
      }
      else
      {
         sidebar.add(SpecificationPanels.centeredBox(designButton));
         designButton.addActionListener(this);
      }
      sidebar.add(Box.createVerticalGlue());

      // plus 4 more glue's for spring out and proper alignment
      sidebar.add(Box.createVerticalGlue());
      sidebar.add(Box.createVerticalGlue());
      sidebar.add(Box.createVerticalGlue());
      sidebar.add(Box.createVerticalGlue());

      layoutRows();

      centerPanel.add(scrollPane, BorderLayout.CENTER);

      // This 48-point font replaces the 26-point font set earlier, so it is the one the title
      // keeps.
      titleLabel.setFont(FontFactory.createFont("Serif", Font.BOLD, 48));

      centerPanel.add(scrollPane, BorderLayout.CENTER);

      // add all of the components
      add(topPanel, BorderLayout.NORTH);
      add(sidebar, BorderLayout.WEST);
      add(centerPanel, BorderLayout.CENTER);

      // Gives the model a back reference to this panel.
      model.canvas = this;
      // restore the limit read before the layout was built
      if (0 < limit) {
         model.loadLimit.setValue(limit);
      }
   }

   /**
    * Rebuilds the east tabs unflipped and restores the tab states: truck tab filled, ship tab
    * unfilled with active text.
    */
   public final void resetView() {
      eastPanel.removeAll();

      LoadScreenHelper.addModeTabsFlipped(false, this, eastPanel);

      truckToggle.setFillActive(true);
      shipToggle.setFillActive(false);
      shipToggle.setTextActive(true);
   }

   public final LoadPlanner getModel() {
      return model;
   }

   /**
    * Writes the kept slots and listeners back to SaveFile, then reloads the designer from the
    * bytes snapshotted when the hosted screen opened.
    */
   public final void saveContainers()
   {
      SaveFile.setHandlers(truckTypes, truckList);

      host.loadDesign(null, new DataStream(savedBytes));
   }

   /**
    * Checks the "Next" and "Back" action commands first, then falls back to matching the event
    * source against the three sidebar buttons.
    */
   @Override
   public final void actionPerformed(ActionEvent event) {
      if ("Next".equals(event.getActionCommand())) {
         proceedNext();
      } else if ("Back".equals(event.getActionCommand())) {
         // exit back to the main pallet designer
         if(parentHost==null)
         {
            host.notifyRefresh();
         }
      }
      else if(event.getSource() == clearButton)
      {
         // Clearing gives the open editor a chance to save, drops it, detaches it from the
         // MainPanel, and then installs an empty mixed-mode planner. loadDefaults must follow the
         // new model so the planner gets its slots, and rebuildPanel must follow that so the
         // screen shows the new controls.
         if (layoutEditor != null) {
            layoutEditor.promptSaveIfDirty();
            layoutEditor = null;
         }
         parentHost.setOwnerPanel((LoadLayoutPanel) null);

         model = new LoadPlanner(true, null);
         loadDefaults();
         rebuildPanel();

         // Removes the file name from the main window's title.
         parentHost.setTitleSuffix(false, null);
      }
      else if (event.getSource() == designButton) {
         // Only marks the designer dirty; nothing else in this handler runs.
         host.notifyDirty();
         return;
      }
      else if(event.getSource() == loadButton )
      {
         JFileChooser chooser = MainPanel.createMtlChooser(false);
         int returnVal = chooser.showOpenDialog(this);
         if (returnVal == JFileChooser.APPROVE_OPTION)
         {
            // The current editor may save before its contents are replaced, but it is kept, so its
            // dirty flag can be reset after a successful load.
            if (layoutEditor != null) {
               layoutEditor.promptSaveIfDirty();
            }

            File file = chooser.getSelectedFile();

            // make sure it's a mixed trucking load file
            String name = file.getName();
            // The test is case-insensitive: "plan.mtl" gives lastDot 4 and ending ".MTL" and is
            // accepted; "plan" gives lastDot -1, leaves ending empty and is rejected; "a.mtl.bak"
            // ends in ".BAK" and is rejected.
            int lastDot = name.lastIndexOf('.');
            String ending = "";
            if (0 <= lastDot) {
               ending = name.substring(lastDot);
               ending = ending.toUpperCase();
            }
            if(ending.equals(".MTL"))
            {
               try {
                  // If loadFile throws, the lines after it are skipped, so model.file, the title
                  // and the registration change only on success.
                  model.loadFile(host, savedBytes, file);
                  model.file = file;

                  // indicate raw file name for now
                  parentHost.setTitleSuffix(false, file.getName());

                  // reset dirty flag just like it was just saved
                  if (layoutEditor != null) {
                     // The file just read matches what is on disk, so the editor should not prompt
                     // to save it.
                     layoutEditor.dirty = false;
                  }

                  MainPanel.registerMtl(file);
               } catch (IOException e) {
                  JOptionPane.showMessageDialog(null, "Problems when reading file " + file.getAbsolutePath());
                  e.printStackTrace();
               }
            } else {
               JOptionPane.showMessageDialog(null, "All Mixed Truck Load files for " + LoadScreenHelper.appTitle +" end with .MTL");
            }
         }
      }
   }

   private void proceedNext()
   {
      // At least one shipping mode must be active; otherwise only a message is shown.
      if (model.isAnyModeActive()) {
         // The model's state is snapshotted before either editor is opened or reshown.
         model.snapshotState();

         if(parentHost!=null)
         {
            if (layoutEditor == null) {
               // The first Next in hosted mode builds a new editor that is handed this panel;
               // later ones reuse layoutEditor after refreshing its grid and layout.
               parentHost.setCurrentPanel(true, new LoadLayoutPanel(parentHost, this));
            } else {
               layoutEditor.refreshLoadGrid();
               layoutEditor.rebuildLayout();

               // switch back up to the editor screen
               parentHost.setCurrentPanel(true, layoutEditor);
            }
         }
         else
         {
            // Standalone mode always opens a new LoadLayoutPanel2 through the designer.
            host.openPanel(new LoadLayoutPanel2(host));
         }
      } else {
         JOptionPane.showMessageDialog(null, "No shipping container has been selected.");
      }
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
   }

   @Override
   public final void mouseExited(MouseEvent event) {
   }

   /**
    * Tabs react on press rather than click. The ship tab and any custom tab the helper selects
    * both go to proceedNext, while the helper's modes tab refreshes the designer; presses on
    * anything else do nothing.
    */
   @Override
   public final void mousePressed(MouseEvent event) {
      Object source;

      source = event.getSource();
      if (source == shipToggle) {
         proceedNext();
         return;
      }
      else if (LoadScreenHelper.selectCustomTab(host, source)) {
         proceedNext();
         return;
      }
      else if (source == LoadScreenHelper.modesTab) {
         host.notifyRefresh();
         return;
      }
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
   }
}
