/*
 * Builds a one-page Swing specification sheet for a unit load from a PalletDesigner model, with
 * all of the work done in the constructor. The constructor adds, in order, a heading, a product
 * panel, a data row, a stack row and a disclaimer. The data row pairs the model's spec view with a
 * GridBagLayout results table of weights, counts and costs. The stack row holds a factors panel,
 * whose two-column rows are built with addPairPanel and vary with the stack edges and the layout
 * type, and a load stabilizers grid. Finally addHangRow writes under- and overhang text into the
 * spec view, and the view is then scaled down.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.lanbelor.PanelModel;
import app.design.PalletDesigner;
import geom.FontFactory;
import app.gui.SpecificationPanels;
import app.license.AppUtils;
import format2.Millimeter;
import ui3.PageLayoutPanel;

public final class UnitLoadPanel extends PageLayoutPanel {
  /**
   * Width shared by the data row and the stack row so both sections line up; it is static and not
   * final, so changing it affects every panel built afterwards.
   */
  private static int PANEL_WIDTH = 600;
  private JPanel resultsPanel = null;

  private JLabel factorsTitle = null;
  /**
   * Source of every figure shown; kept in a field so the constructor can read layerOffsets through
   * it at the end.
   */
  private PalletDesigner model = null;
  private JLabel resultsTitle = null;
  private JLabel totalWeightLabel = null;
  private JLabel palletMaxSafeLoadLabel = null;
  private JLabel totalWeightValue = null;
  private JLabel palletMaxSafeLoadValue = null;
  private JLabel loadOnPalletLabel = null;
  private JLabel loadOnPalletValue = null;
  private JLabel perUnitLoadLabel = null;
  private JLabel perUnitLoadValue = null;
  private JLabel deflectionLabel = null;
  private JLabel deflectionValue = null;
  private JPanel stackPanel = null;
  private JLabel costLabel = null;
  private JLabel distributionPackageLabel = null;
  private JLabel palletLabel = null;
  private JLabel stabilizersLabel = null;
  private JLabel totalLabel = null;
  private JLabel distributionPackageValue = null;
  private JLabel palletCostValue = null;
  private JLabel stabilizersCostValue = null;
  private JLabel totalCostValue = null;
  private JLabel loadStabilizersTitle = null;
  private JPanel factorsPanel = null;
  private JPanel stabilizersPanel = null;
  private JLabel unitLoadTypeLabel = null;
  private JLabel stackedCountLabel = null;
  private JLabel perLayerLabel = null;
  private JLabel layersLabel = null;
  private JLabel stacksLabel = null;

  /**
   * All content is built here, and the class has no refresh method, so a changed model needs a new
   * UnitLoadPanel to show new figures.
   */
  public UnitLoadPanel(PalletDesigner model) {
    // -- set layout for panel
    this.setLayout(new BorderLayout());
    this.model = model;
    this.viewDocument = model.createSpecView(false);

    // -- add heading panel
    PrintPanel.fillFramedPanel(true, model, "Unit Load Specifications", this);

    // -- add the reset link
    JPanel productPanel = new JPanel();
    productPanel.setLayout(new BoxLayout(productPanel, BoxLayout.Y_AXIS));
    productPanel.setBackground(Color.white);
    AppUtils.setDefaultMatteBorder(10, productPanel);
    model.resetPallet().attachPanel(productPanel);
    this.add(productPanel);

    // - results and viewPanels
    // -- data panel layout
    GridLayout dataLayout = new GridLayout();
    // One row with zero columns lets GridLayout size the columns by component count, so the view
    // panel and results panel sit side by side at equal widths.
    dataLayout.setRows(1);

    // -- data panel holder
    JPanel dataPanel = new JPanel();
    dataPanel.setLayout(dataLayout);
    dataPanel.setBackground(Color.white);
    dataPanel.setPreferredSize(geom.Sizes.dimension(PANEL_WIDTH, 330));
    dataPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));

    // -- create the view panel
    this.viewDocument = model.createSpecView(false);

    // initViewPanel is inherited, and viewPanel is only touched after this call.
    this.initViewPanel();
    this.viewPanel.add(this.viewDocument, BorderLayout.CENTER);
    this.viewPanel.setPreferredSize(geom.Sizes.dimension(300, 180));
    this.viewPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
    dataPanel.add(this.viewPanel, null);

    // Results section
    GridBagConstraints constraint8 = new GridBagConstraints();
    constraint8.gridx = 1;
    constraint8.anchor = GridBagConstraints.NORTHWEST;
    constraint8.gridy = 12;
    // The distribution and stabilizer costs use exactly two fraction digits with default-locale
    // grouping, so 1234.5 shows as 1,234.50 in a US locale.
    NumberFormat numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(2);
    numberFormat.setMinimumFractionDigits(2);

    this.totalCostValue = new JLabel();
    // This count feeds both the per-unit-load figure at row 5 and the distribution package cost,
    // so the two always move together.
    int totalUnitstacks = model.getLayerCountTotal();
    // Total is the sum of the three cost lines shown below it: delivered pallet cost, the
    // depth-plus-width figure shown as stabilizers, and count times package cost. Example: cost
    // 12.50, depth 40, width 48, count 4 and package cost 1.25 give 12.50 + 88 + 5.00 = 105.50.
    double totalCost = model.deliveredPrice.getCost() + model.getRoundedPalletDepth() + model.getRoundedPalletWidth()
        + totalUnitstacks * model.getLayoutFactory().getPackageCost();

    this.totalCostValue.setText("$" + format2.UnitField.format(2, totalCost));
    GridBagConstraints constraint7 = new GridBagConstraints();
    constraint7.gridx = 1;
    constraint7.anchor = GridBagConstraints.NORTHWEST;
    constraint7.gridy = 11;

    this.stabilizersCostValue = new JLabel();
    double stabilizersCost = model.getRoundedPalletDepth() + model.getRoundedPalletWidth();
    this.stabilizersCostValue.setText("$" + numberFormat.format(stabilizersCost));
    GridBagConstraints constraint6 = new GridBagConstraints();
    constraint6.gridx = 1;
    constraint6.anchor = GridBagConstraints.NORTHWEST;
    constraint6.gridy = 10;

    // The pallet line takes its text from getCostText rather than from numberFormat, unlike the
    // other cost lines.
    this.palletCostValue = new JLabel("$" + model.deliveredPrice.getCostText());
    GridBagConstraints constraint5 = new GridBagConstraints();
    constraint5.gridx = 1;
    constraint5.anchor = GridBagConstraints.NORTHWEST;
    constraint5.gridy = 9;

    this.distributionPackageValue = new JLabel();
    double distributionCost = totalUnitstacks * model.getLayoutFactory().getPackageCost();
    this.distributionPackageValue.setText("$" + numberFormat.format(distributionCost));
    GridBagConstraints constraint4 = new GridBagConstraints();
    constraint4.gridx = 0;
    constraint4.anchor = GridBagConstraints.NORTHWEST;
    constraint4.gridy = 12;

    this.totalLabel = new JLabel();
    this.totalLabel.setText("Total:");
    GridBagConstraints constraint3 = new GridBagConstraints();
    constraint3.gridx = 0;
    constraint3.anchor = GridBagConstraints.NORTHWEST;
    constraint3.insets = new Insets(0, 0, 10, 0);
    constraint3.gridy = 11;

    this.stabilizersLabel = new JLabel();
    this.stabilizersLabel.setText("Stabilizers:");
    GridBagConstraints constraint2 = new GridBagConstraints();
    constraint2.gridx = 0;
    constraint2.anchor = GridBagConstraints.NORTHWEST;
    constraint2.insets = new Insets(0, 0, 5, 0);
    constraint2.gridy = 10;
    this.palletLabel = new JLabel();
    this.palletLabel.setText("Pallet:");

    GridBagConstraints constraint1 = new GridBagConstraints();
    constraint1.gridx = 0;
    constraint1.anchor = GridBagConstraints.NORTHWEST;
    constraint1.insets = new Insets(0, 0, 5, 0);
    constraint1.gridy = 9;
    this.distributionPackageLabel = new JLabel();
    this.distributionPackageLabel.setText("Distribution Package:");
    GridBagConstraints costConstraint = new GridBagConstraints();
    costConstraint.gridx = 0;
    costConstraint.anchor = GridBagConstraints.NORTHWEST;
    costConstraint.insets = new Insets(0, 0, 10, 0);
    costConstraint.gridy = 8;
    this.costLabel = new JLabel();
    this.costLabel.setText("Cost:");
    // The 18-point font matches the Results title and marks the start of the cost block at row 8.
    this.costLabel.setFont(geom.FontFactory.createFont("Dialog", geom.FontFactory.DEFAULT_STYLE, 18));
    GridBagConstraints constraint17 = new GridBagConstraints();
    constraint17.gridx = 1;
    constraint17.insets = new Insets(0, 0, 0, 0);
    constraint17.anchor = GridBagConstraints.NORTHWEST;
    constraint17.gridy = 7;
    // The deflection value is a component built by the model, not a JLabel filled in here; the
    // same holds for the max safe load value.
    this.deflectionValue = model.buildAnalysisLabel();

    GridBagConstraints constraint16 = new GridBagConstraints();
    constraint16.gridx = 0;
    constraint16.insets = new Insets(0, 0, 15, 10);
    constraint16.gridy = 7;
    this.deflectionLabel = new JLabel();
    this.deflectionLabel.setText("Initial Average Unit Load Deflection:");
    this.deflectionLabel.setBackground(java.awt.Color.white);

    GridBagConstraints constraint15 = new GridBagConstraints();
    constraint15.gridx = 1;
    constraint15.anchor = GridBagConstraints.NORTHWEST;
    constraint15.gridy = 5;
    this.perUnitLoadValue = new JLabel();
    this.perUnitLoadValue.setText(Integer.toString(totalUnitstacks));
    this.perUnitLoadValue.setBackground(Color.white);
    GridBagConstraints constraint14 = new GridBagConstraints();
    constraint14.gridx = 0;

    constraint14.anchor = GridBagConstraints.WEST;
    constraint14.insets = new Insets(0, 0, 10, 0);
    constraint14.gridy = 5;
    this.perUnitLoadLabel = new JLabel();
    // getLabelText must not return null, because equalsIgnoreCase is called on its result.
    String label = model.getLoad().getLabelText();

    // Known singular names map to display plurals, ignoring case, so "box" and "BOX" both give
    // "Boxes". Any other text, such as "Crate", passes through unchanged and shows as "Crate Per
    // Unit Load:".
    if (label.equalsIgnoreCase("Box")) {
      label = "Boxes";
    } else if (label.equalsIgnoreCase("Pail")) {
      label = "Pails";
    } else if (label.equalsIgnoreCase("Bag")) {
      label = "Bags";
    } else if (label.equalsIgnoreCase("Drum")) {
      label = "Drums";
    } else if (label.equalsIgnoreCase("BulkBag")) {
      label = "Bulk Bags";
    } else if (label.equalsIgnoreCase("RPC")) {
      label = "RPCs";
    } else if (label.equalsIgnoreCase("RollCoil")) {
      label = "Rolls/Coils";
    } else if (label.equalsIgnoreCase("Block")) {
      label = "Blocks";
    }

    this.perUnitLoadLabel.setText(label + " Per Unit Load:");
    this.perUnitLoadLabel.setBackground(java.awt.Color.white);
    GridBagConstraints constraint13 = new GridBagConstraints();
    constraint13.gridx = 1;

    constraint13.insets = new Insets(0, 0, 0, 0);
    constraint13.anchor = GridBagConstraints.NORTHWEST;
    constraint13.gridy = 3;
    this.loadOnPalletValue = new JLabel();
    this.loadOnPalletValue.setText(format2.Mass.format(0, 0, model.getTotalLoadValue()));
    this.loadOnPalletValue.setBackground(java.awt.Color.white);
    GridBagConstraints constraint12 = new GridBagConstraints();
    constraint12.gridx = 0;
    constraint12.anchor = GridBagConstraints.WEST;
    constraint12.insets = new Insets(0, 0, 10, 0);
    constraint12.gridy = 3;
    this.loadOnPalletLabel = new JLabel();
    this.loadOnPalletLabel.setText("Load On Pallet:");
    this.loadOnPalletLabel.setBackground(java.awt.Color.white);

    GridBagConstraints constraint11 = new GridBagConstraints();
    constraint11.gridx = 1;
    constraint11.anchor = GridBagConstraints.NORTHWEST;
    constraint11.insets = new Insets(0, 0, 0, 0);
    constraint11.gridy = 6;
    this.palletMaxSafeLoadValue = model.buildStatusLabel();
    GridBagConstraints constraint10 = new GridBagConstraints();
    constraint10.gridx = 1;
    constraint10.anchor = GridBagConstraints.NORTHWEST;
    constraint10.insets = new Insets(0, 0, 0, 0);
    constraint10.gridy = 1;
    this.totalWeightValue = new JLabel();
    this.totalWeightValue.setText(format2.Mass.format(1, 1, model.getTotalHeight()));

    GridBagConstraints constraint9 = new GridBagConstraints();
    constraint9.gridx = 0;
    constraint9.anchor = GridBagConstraints.WEST;
    constraint9.insets = new Insets(0, 0, 10, 20);
    constraint9.gridy = 6;
    this.palletMaxSafeLoadLabel = new JLabel();
    this.palletMaxSafeLoadLabel.setText("Pallet Predicted Max Safe Load:");
    this.palletMaxSafeLoadLabel.setBackground(java.awt.Color.white);

    GridBagConstraints constraint = new GridBagConstraints();
    constraint.gridx = 0;
    constraint.anchor = GridBagConstraints.WEST;
    constraint.insets = new Insets(0, 0, 10, 0);
    constraint.gridy = 1;
    this.totalWeightLabel = new JLabel();
    this.totalWeightLabel.setText("Total Weight:");

    this.totalWeightLabel.setBackground(java.awt.Color.white);
    // A gridwidth of 2 with horizontal fill lets the title span both columns, and the 20-pixel
    // bottom inset separates it from the data rows.
    GridBagConstraints constraint18 = new GridBagConstraints();
    constraint18.gridx = 0;
    constraint18.gridwidth = 2;
    constraint18.fill = GridBagConstraints.HORIZONTAL;
    constraint18.anchor = GridBagConstraints.EAST;
    constraint18.insets = new Insets(0, 0, 20, 0);
    constraint18.gridy = 0;
    this.resultsTitle = new JLabel();
    this.resultsTitle.setText("Results");
    this.resultsTitle.setFont(geom.FontFactory.createFont("Dialog", geom.FontFactory.DEFAULT_STYLE, 18));
    this.resultsTitle.setPreferredSize(geom.Sizes.dimension(130, 19));
    this.resultsTitle.setBackground(java.awt.Color.white);

    this.resultsPanel = new JPanel();
    this.resultsPanel.setLayout(new GridBagLayout());
    this.resultsPanel.setBackground(java.awt.Color.white);
    this.resultsPanel.setBorder(BorderFactory.createLineBorder(java.awt.Color.black, 1));
    this.resultsPanel.setPreferredSize(geom.Sizes.dimension(300, 180));
    // The grid cell of each component comes from the constraint passed here, not from the order of
    // these calls, so swapping a constraint argument moves a label while reordering the calls does
    // not.
    this.resultsPanel.add(this.resultsTitle, constraint18);
    this.resultsPanel.add(this.totalWeightLabel, constraint);
    this.resultsPanel.add(this.palletMaxSafeLoadLabel, constraint9);
    this.resultsPanel.add(this.totalWeightValue, constraint10);
    this.resultsPanel.add(this.palletMaxSafeLoadValue, constraint11);
    this.resultsPanel.add(this.loadOnPalletLabel, constraint12);
    this.resultsPanel.add(this.loadOnPalletValue, constraint13);
    this.resultsPanel.add(this.perUnitLoadLabel, constraint14);
    this.resultsPanel.add(this.perUnitLoadValue, constraint15);
    this.resultsPanel.add(this.deflectionLabel, constraint16);
    this.resultsPanel.add(this.deflectionValue, constraint17);
    this.resultsPanel.add(this.costLabel, costConstraint);
    this.resultsPanel.add(this.distributionPackageLabel, constraint1);
    this.resultsPanel.add(this.palletLabel, constraint2);
    this.resultsPanel.add(this.stabilizersLabel, constraint3);
    this.resultsPanel.add(this.totalLabel, constraint4);
    this.resultsPanel.add(this.distributionPackageValue, constraint5);
    this.resultsPanel.add(this.palletCostValue, constraint6);
    this.resultsPanel.add(this.stabilizersCostValue, constraint7);
    this.resultsPanel.add(this.totalCostValue, constraint8);
    // Added second, so the results table sits to the right of the spec view.
    dataPanel.add(this.resultsPanel, null);

    this.add(dataPanel);

    // -- Factors Panel
    // --------------------- //

    // -- add stack panel
    GridLayout stackLayout = new GridLayout();
    // One row of two columns puts the factors panel on the left and the stabilizers panel on the
    // right, in the order they are added.
    stackLayout.setRows(1);
    stackLayout.setColumns(2);

    this.stackPanel = new JPanel();
    this.stackPanel.setBorder(BorderFactory.createLineBorder(java.awt.Color.black, 1));
    this.stackPanel.setLayout(stackLayout);
    this.stackPanel.setBackground(java.awt.Color.white);
    this.stackPanel.setPreferredSize(geom.Sizes.dimension(PANEL_WIDTH, 70));
    JPanel panelStack = this.stackPanel;

    this.stackedCountLabel = new JLabel();
    this.stackedCountLabel.setText(model.getLayoutName() + " Stacked");
    this.stackedCountLabel.setHorizontalAlignment(JLabel.CENTER);
    this.unitLoadTypeLabel = new JLabel();
    this.unitLoadTypeLabel.setText(model.getLoad().getLabelText());
    this.unitLoadTypeLabel.setHorizontalAlignment(JLabel.CENTER);

    // The factor rows are centered vertically between two vertical glues.
    JPanel factorsCenter = new JPanel();
    factorsCenter.setLayout(new BoxLayout(factorsCenter, BoxLayout.Y_AXIS));
    factorsCenter.setBackground(Color.WHITE);
    factorsCenter.add(Box.createVerticalGlue());
    javax.swing.JLabel underhangOverhangPairing = null;

    // Index 0 holds the underhang and index 1 the overhang, and the array needs at least two
    // entries. A value counts only when strictly positive. When both are present they form one row
    // at once, ahead of every other factor row. When only one is present, its label is held in
    // underhangOverhangPairing and paired later; for example {12.0, 0.0} holds an underhang label.
    double stackEdges[] = model.getStackEdges();

    if (0.0 < stackEdges[0]) {
      // if there's an underhang
      if (0.0 < stackEdges[1]) {
        // and an overhang
        JLabel underhangLabelPlus = new JLabel(
            Millimeter.format(0, 3, stackEdges[0]) + " Underhang");
        underhangLabelPlus.setHorizontalAlignment(JLabel.CENTER);
        JLabel overhangLabel = new JLabel(Millimeter.format(0, 3, stackEdges[1])
            + " Overhang");
        overhangLabel.setHorizontalAlignment(JLabel.CENTER);

        addPairPanel(underhangLabelPlus, overhangLabel, factorsCenter);

      } else {
        // we have a general underhang
        underhangOverhangPairing = new JLabel(Millimeter.format(0, 3, stackEdges[0])
            + " Underhang");
        underhangOverhangPairing.setHorizontalAlignment(JLabel.CENTER);
      }
    } else {
      // we have no underhang
      if (0.0 < stackEdges[1]) {
        // only an overhang
        underhangOverhangPairing = new JLabel(Millimeter.format(0, 3, stackEdges[1])
            + " Overhang");
        underhangOverhangPairing.setHorizontalAlignment(JLabel.CENTER);
      }
    } // done over and under hang

    this.factorsPanel = new JPanel(new BorderLayout());
    this.factorsPanel.setBorder(BorderFactory.createLineBorder(java.awt.Color.black, 1));
    this.factorsPanel.setBackground(java.awt.Color.white);

    this.factorsTitle = new JLabel();
    this.factorsTitle.setText("Factors");
    this.factorsTitle.setFont(geom.FontFactory.createFont("Dialog", geom.FontFactory.DEFAULT_STYLE, 14));
    this.factorsTitle.setHorizontalAlignment(JLabel.CENTER);
    this.factorsTitle.setBackground(Color.white);

    this.factorsPanel.add(this.factorsTitle, "North");

    this.stacksLabel = new JLabel();
    this.stacksLabel.setText(model.getLoadsPerStack() + " Stacks");
    this.stacksLabel.setHorizontalAlignment(JLabel.CENTER);
    // With complex segments there are two rows: the hang or stacked-count row, then type with
    // stacks. Otherwise there are three: the hang or per-layer row, stacked count with layers,
    // then type with stacks.
    if (model.getLayoutFactory().hasComplexSegments()) {

      // A lone hang label takes the left half of the first row; without one, the stacked count
      // gets a full-width centered row instead.
      if (underhangOverhangPairing != null) {
        addPairPanel(
            underhangOverhangPairing, stackedCountLabel, factorsCenter);
      } else {
        factorsCenter.add(SpecificationPanels.centeredRow(stackedCountLabel));
      }
      addPairPanel(this.unitLoadTypeLabel, this.stacksLabel, factorsCenter);
    } else {
      this.layersLabel = new JLabel();
      this.layersLabel.setText(model.getLayerCount() + " Layers");
      this.layersLabel.setHorizontalAlignment(JLabel.CENTER);

      this.perLayerLabel = new JLabel();
      PanelModel unitLoadDefinition = model.getLoad();
      this.perLayerLabel.setText(model.getLayersPerUnit() + " "
          + unitLoadDefinition.getUnitText() + " per Layer");
      this.perLayerLabel.setHorizontalAlignment(JLabel.CENTER);
      // Same rule as above, with the per-layer label taking the place of the stacked count.
      if (underhangOverhangPairing != null) {
        addPairPanel(underhangOverhangPairing, perLayerLabel, factorsCenter);
      } else {
        factorsCenter.add(SpecificationPanels.centeredRow(perLayerLabel));
      }

      addPairPanel(stackedCountLabel, layersLabel, factorsCenter);

      addPairPanel(this.unitLoadTypeLabel, this.stacksLabel, factorsCenter);
    }
    factorsCenter.add(Box.createVerticalGlue());
    this.factorsPanel.add(factorsCenter, "Center");

    // add factorsPanel to stackPane
    panelStack.add(this.factorsPanel, null);

    // -- Stabilizers
    // --------------------- //

    panelStack = this.stackPanel;

    GridBagConstraints constraintStabilzerLabel = new GridBagConstraints();
    constraintStabilzerLabel.gridx = 0;
    constraintStabilzerLabel.gridy = 0;

    // Only zero is tested here. Any positive count builds the full grid, and the individual flags
    // then decide which cells show text.
    int stabilizersCount = model.getPalletSpecs().getStabilizerCount();
    javax.swing.JLabel noStabilizerLabel = new JLabel(
        "No Stabilizers", javax.swing.SwingConstants.CENTER);
    JLabel stretchWrapLabel = new JLabel(
        "Stretch Wrap", javax.swing.SwingConstants.CENTER);

    JLabel shrinkWrapLabel = new JLabel(
        "Shrink Wrap", javax.swing.SwingConstants.CENTER);

    JLabel cornerPostsLabel = new JLabel(
        "Corner Posts", javax.swing.SwingConstants.CENTER);

    JLabel tieSheetsLabel = new JLabel(
        "Tie Sheets", javax.swing.SwingConstants.CENTER);

    JLabel strappingHorLabel = new JLabel(
        "Strapping (Hor)", javax.swing.SwingConstants.CENTER);

    JLabel strappingVerLabel = new JLabel(
        "Strapping (Ver)", javax.swing.SwingConstants.CENTER);

    JLabel adhesiveLabel = new JLabel(
        "Adhesive", javax.swing.SwingConstants.CENTER);

    JLabel stretchTapeLabel = new JLabel(
        "Stretch Tape", javax.swing.SwingConstants.CENTER);

    JLabel otherLabel = new JLabel(
        "Other", javax.swing.SwingConstants.CENTER);

    this.stabilizersPanel = new JPanel(new BorderLayout());
    this.loadStabilizersTitle = new JLabel();
    this.loadStabilizersTitle.setText("Load Stabilizers");
    this.loadStabilizersTitle.setFont(FontFactory.createFont("Dialog", FontFactory.DEFAULT_STYLE, 14));
    this.loadStabilizersTitle.setHorizontalAlignment(JLabel.CENTER);
    this.stabilizersPanel.add(this.loadStabilizersTitle, "North");
    JPanel stabilizersCenter;
    // With no stabilizers, the center holds a single cell reading "No Stabilizers".
    if (stabilizersCount == 0) {
      stabilizersCenter = new JPanel(new GridLayout(1, 1));
      stabilizersCenter.add(noStabilizerLabel);
    } else {
      // The nine labels fill the 3 by 3 grid exactly. GridLayout still gives a cell to a hidden
      // label, so each stabilizer keeps a fixed position: stretch wrap top left, other bottom
      // right.
      stabilizersCenter = new JPanel(new GridLayout(3, 3));
      if (!model.getPalletSpecs().hasStretchWrap()) {
        stretchWrapLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasShrinkWrap()) {
        shrinkWrapLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasCornerPosts()) {
        cornerPostsLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasTieSheets()) {
        tieSheetsLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasStrapping()) {
        strappingHorLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasStrappingVertical()) {
        strappingVerLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasAdhesive()) {
        adhesiveLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasStretchTape()) {
        stretchTapeLabel.setVisible(false);
      }

      if (!model.getPalletSpecs().hasOther()) {
        otherLabel.setVisible(false);
      }

      // The add order fills the grid row by row, so changing it moves the stabilizers to other
      // cells.
      stabilizersCenter.add(stretchWrapLabel);
      stabilizersCenter.add(shrinkWrapLabel);
      stabilizersCenter.add(cornerPostsLabel);
      stabilizersCenter.add(tieSheetsLabel);
      stabilizersCenter.add(strappingHorLabel);
      stabilizersCenter.add(strappingVerLabel);
      stabilizersCenter.add(adhesiveLabel);
      stabilizersCenter.add(stretchTapeLabel);
      stabilizersCenter.add(otherLabel);
    }

    stabilizersCenter.setBackground(Color.WHITE);
    this.stabilizersPanel.setBackground(java.awt.Color.white);
    this.stabilizersPanel.setBorder(BorderFactory.createLineBorder(java.awt.Color.black, 1));
    this.stabilizersPanel.add(stabilizersCenter, "Center");
    panelStack.add(this.stabilizersPanel, null);
    // The stack row is added to this panel after the data row and before the disclaimer.
    this.add(this.stackPanel);

    // -- Show disclaimer panel
    this.add(new DisclaimerPanel());
    // The page sizing calls run after every section has been added.
    PrintPanel.setPortraitSize(true, this);
    this.setPageSize(true);

    // - draw pallet edge indicators
    double[][] edgeBounds = this.model.layerOffsets();
    // layerOffsets may return null, which skips all four indicators. Otherwise entries [0][0],
    // [0][1], [1][0] and [1][1] are read, one per call, each with a direction point of {0, -1} or
    // {0, 1} and fixed row and column values passed through to setData.
    if (edgeBounds != null) {

      double[] downPoint = new double[] {
          0, -1 };
      double[] upPoint = new double[] {
          0, 1 };
      addHangRow(downPoint, 39, 30, edgeBounds[0][0]);
      addHangRow(upPoint, 24, 21, edgeBounds[0][1]);
      addHangRow(upPoint, 27, 24, edgeBounds[1][0]);
      addHangRow(downPoint, 30, 33, edgeBounds[1][1]);

    }
    // Scaling to 0.8 is the last step, after the hang labels have been set.
    viewDocument.scaleBy(0.8);

  } // end constructor

  /**
   * Adds an under- or overhang label for the given edge to the view and
   * returns whether a label was added.
   */
  private boolean addHangRow(
      double[] point, int row, int col, double edge) {
    // Only the absolute size is formatted, and the sign of edge picks the word. For example, edge
    // -3.5 gives size 3.5 and a label starting "underhang ", while 2.0 starts "overhang ". A zero
    // edge would take the "over" prefix.
    double size = Math.abs(edge);
    String sizeStr = Millimeter.formatWithDigits(size, 0, 2);
    boolean matches = Millimeter.hasOnlyZeroDigits(sizeStr);
    // The label is drawn only when Millimeter.hasOnlyZeroDigits returns false for the formatted size, so
    // the returned flag is true exactly when a label was added.
    matches = !matches;
    if (matches) {

      String prefix = edge < 0 ? "under" : "over";
      String label = prefix + "hang" + " " + sizeStr;
      viewDocument.setData(point, row, col, label);

    }
    return matches;
  }

  private static void addPairPanel(
      JComponent item1, JComponent item2, JPanel mainPanel) {
    // Places two components side by side in equal halves of a 1 by 2 grid and appends that row to
    // mainPanel. Every caller here passes the vertical BoxLayout panel, so the order of calls sets
    // the order of the rows.
    JPanel panelPair = new JPanel(new GridLayout(1, 2));
    panelPair.setBackground(Color.WHITE);
    panelPair.add(item1);
    panelPair.add(item2);

    mainPanel.add(panelPair);
  }

} // end Class
