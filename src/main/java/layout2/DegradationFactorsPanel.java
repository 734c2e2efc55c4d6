/*
 * Builds the degradation-factors screen for the session's "Box" layout, placing that layout's own
 * choice components into titled factor panels, each beside an illustrating image. The constructor
 * does all the work in one pass. It selects the box layout, adds step tabs and mode tabs to a
 * framed top strip, and fills a GridBagLayout of eight factor panels inside a scroll pane. It also
 * puts the box's safety factor in a header above the grid. Some panels swap their choices for
 * fixed text depending on the session's stacking state, and Done or a tab press moves the session
 * to another panel.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

import app.lanbelor.CorrugatedBoxPanel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.layout2.SceneSampler;
import app.ui.PalletReportPanel;
import geom.ImageLoader;
import geom.Sizes;

/**
 * The panel handles its own Done button and is also handed to the tab helpers, so navigation goes
 * through actionPerformed and mousePressed.
 */
public final class DegradationFactorsPanel extends JPanel
  implements ActionListener, MouseListener
{
  /**
   * Holds the title, the eight factor panels and the Done button; it is the view of scrollPane, so
   * it scrolls below the header.
   */
  private JPanel gridPanel = new JPanel(new GridBagLayout());
  private JPanel headerPanel = new JPanel();
  /**
   * Top strip that gets the step tabs on its west side and the mode tabs on its east side.
   */
  private JPanel wrapper = LoadScreenHelper.createFramedPanel();
  private JPanel centerPanel = new JPanel(new BorderLayout());

  /**
   * Each icon is loaded from the data folder under the helper's working-directory prefix and is
   * shown to the right of the matching factor's choices.
   */
  private ImageIcon waterdropIcon = ImageLoader
    .load(LoadScreenHelper.workingDirPrefix+
          "data/waterdrop2.jpg");

  private ImageIcon clockIcon = ImageLoader
    .load(LoadScreenHelper.workingDirPrefix+
          "data/ClockFace.jpg");
  private ImageIcon truckIcon = ImageLoader
    .load(LoadScreenHelper.workingDirPrefix+
          "data/ClampTruck1.jpg");
  private ImageIcon quanenorIcon = ImageLoader
    .load(LoadScreenHelper.workingDirPrefix+
          "data/Quanenor_Spacing.gif");
  private ImageIcon stackingIcon = ImageLoader
    .load(LoadScreenHelper.workingDirPrefix+
          "data/StackingPatterns2.jpg");
  private ImageIcon handlingIcon = 
     ImageLoader.load(LoadScreenHelper.workingDirPrefix+
        "data/Handling.jpg");  
  private ImageIcon misalignedIcon =
     ImageLoader.load(LoadScreenHelper.workingDirPrefix+
        "data/misaligned.jpg");  
  private ImageIcon overhangIcon =
     ImageLoader.load(LoadScreenHelper.workingDirPrefix+
        "data/Overhang.jpg");

  private JLabel humidityLabel = new JLabel(waterdropIcon);
  private JLabel storageTimeLabel = new JLabel(clockIcon);
  private JLabel clampingLabel = new JLabel(truckIcon);
  private JLabel quanenorLabel = new JLabel (quanenorIcon);
  private JLabel stackingLabel = new JLabel (stackingIcon);
  private JLabel handlingLabel = new JLabel (handlingIcon);
  private JLabel misalignmentLabel = new JLabel (misalignedIcon);
  private JLabel overhangLabel = new JLabel (overhangIcon);

  private JButton doneButton = new JButton ("Done");

  private JScrollPane scrollPane =
    PalletReportPanel.wrapInScrollPane (gridPanel);
  /**
   * One constraints object is reused for every cell. Each cell sets gridx and gridy again, while
   * fill and the weights set for the title carry over to all later cells.
   */
  private GridBagConstraints constraints = new GridBagConstraints();
  private JLabel titleLabel = LoadScreenHelper.headingLabel
    (21,
     "New Box Design: Degradation Factors");
  private JLabel subtitleLabel =
    LoadScreenHelper.titleLabel ("Safety Factor Calculator");
  private JLabel safetyFactorLabel =
    LoadScreenHelper.titleLabel ("Safety Factor  ");

  /**
   * The box's components are added straight into this panel's grids and header, and Swing removes
   * a component from any earlier parent when it is added elsewhere.
   */
  private CorrugatedBoxPanel box = null;
  private PalletDesigner session = null;
  private NumberFormat numberFormat = NumberFormat.getInstance();
  /**
   * Step tabs returned by addStepTabs, passed back to the wall layout when a mouse press is
   * handled.
   */
  private ModeTab[] factorControls = null;


  public DegradationFactorsPanel (PalletDesigner session)
  {
super();

this.session = session;
this.session.setSelectedGroup(null, 21);
// The cast requires the "Box" layout to be a CorrugatedBoxPanel, or a ClassCastException ends
// construction here.
box = (CorrugatedBoxPanel) this.session.selectLayout("Box");

// Read before any tabs are built; it picks the orientation of the mode tabs added to the right
// side.
boolean flipped = box.isSelected (3);

box.refreshSummary();
// With both limits at two, values always show exactly two decimals, e.g. 1.5 becomes 1.50 under an
// English locale.
numberFormat.setMaximumFractionDigits (2);
numberFormat.setMinimumFractionDigits (2);



setBackground (Color.WHITE);

this.setPreferredSize (Sizes.create (500, 500));
this.setLayout (new BorderLayout());

gridPanel.setBackground (Color.WHITE);
headerPanel.setBackground (Color.WHITE);

headerPanel.setLayout (new BoxLayout (headerPanel, BoxLayout.X_AXIS));

doneButton.addActionListener (this);
doneButton.setActionCommand ("Done");


// An always-visible vertical bar keeps the viewport width constant whether or not the grid
// overflows.
scrollPane.setVerticalScrollBarPolicy
  (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
  

JPanel left = new JPanel();

this.factorControls = LoadScreenHelper.addStepTabs(
  0, box, left, this);

JPanel right = new JPanel();
LoadScreenHelper.addModeTabsFlipped (flipped, this, right);

wrapper.add (left, BorderLayout.WEST);
wrapper.add (right, BorderLayout.EAST);

  JPanel panel, grid;
  TitledBorder border;

   // add the top label
   constraints.fill = GridBagConstraints.NONE;
   // Weights of 1 share spare space evenly among cells, and with fill NONE each factor panel keeps
   // its preferred 300 by 200 size instead of stretching.
   constraints.weightx = 1;
   constraints.weighty = 1;
   constraints.gridx = 0;
   constraints.gridy = 0;
   // The title spans four columns, wider than the three (0 to 2) used by the factor panels, so it
   // sits centred above them.
   constraints.gridwidth = 4;
   gridPanel.add (titleLabel, constraints);
   // Reset so every later cell takes a single column.
   constraints.gridwidth = 1;

   // humidity
   grid = new JPanel (new GridLayout (5, 1));
   grid.setBackground (Color.WHITE);
   grid.add (box.humidityBelow50);
   grid.add (box.humidity60to80);
   grid.add (box.humidity85);
   grid.add (box.humidity90);
   grid.add (box.humidityAbove90);

   panel = new JPanel (new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Humidity");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (humidityLabel);
   // Column 0 holds humidity, handling and palletization in rows 1 to 3, column 1 holds
   // misalignment, storage time and quanenor spacing, and column 2 holds clamping and overhang.
   constraints.gridx = 0;
   constraints.gridy = 1;
   gridPanel.add (panel, constraints);

   // handling
   grid = new JPanel (new GridLayout (3, 1));
   grid.setBackground (Color.WHITE);
   grid.add (box.handlingRough);
   grid.add (box.handlingAverage);
   grid.add (box.handlingLight);
   
   panel = new JPanel(new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Handling");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (handlingLabel);
   constraints.gridx = 0;
   constraints.gridy = 2;
   gridPanel.add (panel, constraints);

   // palletization
   grid = new JPanel (new GridLayout (2, 1));
   grid.setBackground (Color.WHITE);
   grid.add (box.columnPallet);
   grid.add (box.interlockPallet);

   panel = new JPanel(new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Palletization");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (stackingLabel);
   constraints.gridx = 0;
   constraints.gridy = 3;
   gridPanel.add (panel, constraints);


   // True when stacking is not auto-located. When it is auto-located, the selected layout decides
   // instead, and only mode 4 sets it true. Example: auto-located stacking with a null selected
   // layout leaves it false, so the panel shows the unsupported-corner text.
   boolean autoLocated = !session.getStackingState().isAutoLocated();

   if (!autoLocated)
   {
     SceneSampler s = session.getLayoutFactory().getSelectedLayout();
     if (s != null)
       autoLocated = s.getMode() == 4;
   }


   // misalignment
   grid = new JPanel();
   grid.setBackground (Color.WHITE);

   // Only in this branch are the box's misalignment choices shown; otherwise four labels spell out
   // one sentence, one per grid row.
   if (autoLocated)
   {
     grid.setLayout (new GridLayout (2, 1));
     grid.add (box.misaligned);
     grid.add (box.noMisalignment);
   }
   else
   {
     grid.setLayout (new GridLayout (4, 1));
     grid.add (new JLabel ("Some box"));
     grid.add (new JLabel ("has an"));
     grid.add (new JLabel ("unsupported"));
     grid.add (new JLabel ("corner."));
   }

   panel = new JPanel(new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Misalignment");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (misalignmentLabel);
   constraints.gridx = 1;
   constraints.gridy = 1;
   gridPanel.add (panel, constraints);


   // storage time
   grid = new JPanel (new GridLayout (4, 1));
   grid.setBackground (Color.WHITE);
   grid.add (box.storageUnder10);
   grid.add (box.storage30);
   grid.add (box.storage90);
   grid.add (box.storageOver90);

   panel = new JPanel(new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Storage Time");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (storageTimeLabel);
   constraints.gridx = 1;
   constraints.gridy = 2;
   gridPanel.add (panel, constraints);

   // quanenor spacing
   grid = new JPanel (new GridLayout (4, 1));
   grid.setBackground (Color.WHITE);


   // Unlike the misalignment check, this reads the stacking state directly: auto-located stacking
   // replaces the four gap choices with a fixed four-line message.
   boolean quanenorAutoLocated = 
     (session.getStackingState().isAutoLocated());

   if (quanenorAutoLocated)
   {
     grid.add (new JLabel ("Determined by"));
     grid.add (new JLabel ("quanenor"));
     grid.add (new JLabel ("and box"));
     grid.add (new JLabel ("locations."));
   }
   else
   {
     grid.setBackground (Color.WHITE);
     grid.add (box.gap3);
     grid.add (box.gap5);
     grid.add (box.gap7);
     grid.add (box.noPallet);
   }

   panel = new JPanel(new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Quanenor Spacing");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (quanenorLabel);
   constraints.gridx = 1;
   constraints.gridy = 3;
   gridPanel.add (panel, constraints);

   // clamping
   grid = new JPanel (new GridLayout (3, 1));
   grid.setBackground (Color.WHITE);
   grid.add (box.clampUnder5);
   grid.add (box.clampOver5);
   grid.add (box.noClamping);


   panel = new JPanel(new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Clamping");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (clampingLabel);
   constraints.gridx = 2;
   constraints.gridy = 1;
   gridPanel.add (panel, constraints);


   // overhang
   grid = new JPanel (new GridLayout (2, 1));
   grid.setBackground (Color.WHITE);
 
   boolean overhangAutoLocated = 
     (session.getStackingState().isAutoLocated());

   // Same rule as quanenor spacing: auto-located stacking shows text in place of the overhang
   // buttons.
   if (overhangAutoLocated)
   {
     grid.add (new JLabel ("Determined by"));
     grid.add (new JLabel ("box locations."));
   }
   else
   {
     grid.add (box.overhang1);
     grid.add (box.noOverhang);
   }

   panel = new JPanel(new GridLayout (1, 2));
   panel.setBackground (Color.WHITE);
   panel.setPreferredSize (Sizes.create (300, 200));
   border = BorderFactory.createTitledBorder
     (BorderFactory.createLineBorder(Color.BLACK), "Overhang");
   border.setTitleJustification (TitledBorder.LEFT);
   panel.setBorder (border);
   panel.add (grid);
   panel.add (overhangLabel);
   constraints.gridx = 2;
   constraints.gridy = 2;
   gridPanel.add (panel, constraints);


   // add the done button
   constraints.gridy = 5;
   constraints.anchor = GridBagConstraints.LAST_LINE_END;

   gridPanel.add (doneButton, constraints);

   // add safety factor information
   headerPanel.add(Box.createHorizontalGlue());
   headerPanel.add(subtitleLabel);
   headerPanel.add(Box.createHorizontalGlue());
   headerPanel.add(safetyFactorLabel);
   headerPanel.add (this.box.safetyFactor);
   headerPanel.add(Box.createHorizontalGlue());

   centerPanel.add (headerPanel, BorderLayout.NORTH);
   centerPanel.add (scrollPane, BorderLayout.CENTER);

   // Top strip north, box summary west, and the header plus the scrolling grid in the centre.
   add (wrapper, BorderLayout.NORTH);
   add (box.buildSummary (3, 
     session, this), BorderLayout.WEST);
   add (centerPanel, BorderLayout.CENTER);
  }

  public final  void actionPerformed (ActionEvent e)
  {
    // Only the "Done" command acts; any other action event is ignored.
    if (e.getActionCommand() == "Done")
    {
      // commit the layout
      this.session.setLayout(this.box);

// The summary panel is created only after the box has been stored in the session.
DesignSummaryPanel drawingsPanel = new DesignSummaryPanel(session);
session.openPanel(drawingsPanel);
    }
  }


  /**
   * Clicks, enters, exits and releases do nothing; navigation reacts to presses only.
   */
  public final void mouseClicked (MouseEvent e)
  {
  }

  public final void mouseEntered (MouseEvent e)
  {
  }
  
  public final void mouseExited (MouseEvent e)
  {
  }

  public final void mousePressed (MouseEvent e)
  {
    // The source is compared with tab components by reference below.
    Object o = e.getSource();

    // The wall layout gets the first try, using the step tabs. Only if it returns false are the
    // custom tab and then the modes tab checked, opening DesignSummaryPanel or LanbeLorPanel. A
    // press on any other component does nothing.
    if (!session.getWallLayout().handleTabClick(o, factorControls)) 
    {
      if (LoadScreenHelper.selectCustomTab (session, o))
      {
        session.openPanel (new DesignSummaryPanel (session));
      }
      else if (o == LoadScreenHelper.modesTab)
      {
        session.openPanel (new LanbeLorPanel (session)); 
      }
    }
  }

  public final void mouseReleased (MouseEvent e)
  {
  }
}
