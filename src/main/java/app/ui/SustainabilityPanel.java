/*
 * Builds a printable sustainability report page for one pallet design, reading every figure once
 * from a PalletDesigner during construction and writing it as fixed text into labels. It first
 * frames the page and fills a four-row summary grid with product, detail, unit-load and shipping
 * information. It then builds a two-column content panel with the scaled spec view on the left and
 * a GridBagLayout results table on the right. The table holds per-unit-load packaging weights,
 * packaging ratios and container utilization figures, plus an optional breakdown row of packaging
 * materials. Nothing here recomputes the labels after construction, so a changed model needs a new
 * panel.
 */
package app.ui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.layout3.Track;
import format2.CubicMeter;
import format2.Mass;
import format2.UnitField;
import geom.FontFactory;
import ui3.PageLayoutPanel;
import app.license.AppUtils;

/**
 * viewDocument, viewPanel, initViewPanel and setPageSize are not declared here, so they come from
 * PageLayoutPanel.
 */
public final class SustainabilityPanel extends PageLayoutPanel
{
  /**
   * Each component field is assigned once inside initialize and then placed into summaryPanel,
   * contentPanel or resultsPanel.
   */
  private javax.swing.JPanel summaryPanel = null;
  private javax.swing.JPanel contentPanel = null;
  /**
   * The designer that every label value and sub-panel on this page is read from.
   */
  private PalletDesigner model = null;
  private javax.swing.JLabel resultsLabel = null;
  private javax.swing.JPanel productInfoPanel = null;
  private javax.swing.JPanel unitLoadInfoPanel = null;
  private javax.swing.JPanel shippingInfoPanel = null;
  private javax.swing.JLabel unitLoadVolumeLabel = null;
  private javax.swing.JLabel unitLoadWeightLabel = null;
  private javax.swing.JLabel packagingMaterialsTitleLabel = null;
  private javax.swing.JLabel packagingMaterialsWeightLabel = null;
  private javax.swing.JLabel unitLoadWeightValueLabel = null;
  private javax.swing.JLabel materialNameLabel = null;
  private javax.swing.JLabel palletSolidWoodLabel = null;
  private javax.swing.JLabel distributionPackagingWeightLabel = null;
  private javax.swing.JLabel inUnitLoadLabel = null;
  private javax.swing.JLabel packagingRatioLabel = null;
  private javax.swing.JLabel toUnitLoadWeightLabel = null;
  private javax.swing.JLabel containerUtilizationLabel = null;
  private javax.swing.JLabel totalUnitLoadsWeightLabel = null;
  private javax.swing.JLabel unitLoadVolumeRatioLabel = null;
  private javax.swing.JLabel unitLoadLimitRatioLabel = null;
  private javax.swing.JLabel materialValueLabel = null;
  private javax.swing.JLabel palletSolidWoodValueLabel = null;
  private javax.swing.JLabel inUnitLoadValueLabel = null;
  private javax.swing.JLabel toUnitLoadWeightValueLabel = null;
  private javax.swing.JLabel totalUnitLoadsWeightValueLabel = null;
  private javax.swing.JLabel unitLoadVolumeRatioValueLabel = null;
  private javax.swing.JLabel unitLoadLimitRatioValueLabel = null;
  private javax.swing.JLabel totalDistributionPackagingLabel = null;
  private javax.swing.JLabel totalDistributionPackagingValueLabel = null;
  private javax.swing.JPanel resultsPanel = null;

  /**
   * The model must be non-null, because initialize dereferences it straight away.
   */
  public SustainabilityPanel(PalletDesigner model)
  {
    super();
    initialize(model);
  }

  /**
   * Runs in a fixed order: frame and view document, then the summary grid, then the computed
   * figures, then the results table, then page sizing.
   */
  private void initialize(final PalletDesigner model)
  {
    // The BorderLayout is set before PrintPanel.fillFramedPanel receives this panel.
    this.setLayout(new java.awt.BorderLayout());
    this.model = model;
    // The spec view is created and scaled to 0.8 before fillFramedPanel runs, so the framed page
    // already holds the scaled view.
    this.viewDocument = model.createSpecView(false);
    viewDocument.scaleBy(0.8);
    PrintPanel.fillFramedPanel(true,model,"Sustainability",SustainabilityPanel.this);

    // One column of four rows; exactly four children fill it: product info, the design detail
    // panel, unit-load info and shipping info.
    java.awt.GridLayout gridLayout1 = new java.awt.GridLayout();
    gridLayout1.setRows(4);
    gridLayout1.setColumns(1);
    this.summaryPanel = new javax.swing.JPanel();
    this.summaryPanel.setLayout(gridLayout1);
    this.summaryPanel.setBackground(java.awt.Color.white);
    LayoutModel layoutModel = model.getLayoutFactory();
    // The pallet name text from resetPallet() is used as a prefix for both captions, and again for
    // the material label further down.
    productInfoPanel = SummaryPanel.newInfoPanel(model.resetPallet().getNameText()+" Information:",
         layoutModel.getLayoutTitle(),
         model.resetPallet().getNameText()+" Description:",
         layoutModel.getLayoutCaption());
    this.summaryPanel.add(productInfoPanel);
    this.summaryPanel.add(model.getPalletDesign().createDetailPanel(10, false));
        unitLoadInfoPanel =  SummaryPanel.newInfoPanel("Unit Load Information:",
    					model.getDimensionSummary(),
    					"Unit Load Description:",
    					model.getLayoutTitle());	
    this.summaryPanel.add(unitLoadInfoPanel);
    shippingInfoPanel = SummaryPanel.newInfoPanel("Shipping Information:",
         model.getContainerHandler().getInformation(),
         "Shipping Description:",
         model.getContainerHandler().getDescription());
    this.summaryPanel.add(shippingInfoPanel);
    // Add panels to content pane
    this.add(summaryPanel);
    this.add(PrintPanel.createLabelBar(10,"Sustainability"));
    // One row and two cells: the view panel goes into the first cell, and resultsPanel is added to
    // the second near the end of initialize.
    this.contentPanel = new JPanel(new java.awt.GridLayout(1,2));
    this.contentPanel.setBackground(java.awt.Color.white);
    // Called before viewPanel is used on the next line.
    initViewPanel();
    viewPanel.add(viewDocument, java.awt.BorderLayout.CENTER);
    this.contentPanel.add(viewPanel);
      this.totalDistributionPackagingValueLabel = new javax.swing.JLabel();
      // Total = unit load count × per-load packaging weight, where per-load weight = layersPerUnit
      // × layerCount × currentHeight + additionalHeight + pallet specs weight. Example: 20 loads ×
      // (2 × 3 × 2.5 + 20 + 4.0) = 20 × 39 = 780.
      double totalDistPackagingWeight = model.getContainerHandler().getUnitLoadCount()*
          (model.getLayersPerUnit()*model.getLayerCount()*model.getLayoutFactory().getCurrentHeight()+
           model.getAdditionalHeight()+model.getPalletSpecs().weight());
      this.totalDistributionPackagingValueLabel.setText(Mass.format(1, 1, 
			                                                                totalDistPackagingWeight));
      this.totalDistributionPackagingLabel = new javax.swing.JLabel();
      this.totalDistributionPackagingLabel.setText("Total Weight of Distribution Packaging:");
      this.totalDistributionPackagingLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      // getTrack may return null; both figures then stay 0 and the two ratio labels are built from
      // zero.
      Track containerInfo = model.getTrack();
      double totalUnitLoadsWeight = 0;
      double unitLoadVolumeRatio = 0;
      if(containerInfo!=null)
      {
        // This Track-based total feeds only the limit ratio below; the displayed total weight is
        // computed separately from the unit load count.
        totalUnitLoadsWeight =  model.getTotalHeight()*containerInfo.getTotal();
        unitLoadVolumeRatio =  containerInfo.computeDensity(model);
      }
      this.unitLoadLimitRatioValueLabel = new javax.swing.JLabel();
      // Double division, so a zero container load gives Infinity, or NaN when the numerator is
      // also 0. Example: 500 × 20 = 10000 against a load of 20000 gives 0.5.
      double unitLoadLimitRatio = totalUnitLoadsWeight/model.getContainerLoad();
      // The two container ratios use formatUnitPercent, while the packaging ratio further down
      // uses formatPercent(1, ...).
      this.unitLoadLimitRatioValueLabel.setText(UnitField.formatUnitPercent(unitLoadLimitRatio));
      this.unitLoadVolumeRatioValueLabel = new javax.swing.JLabel();
      this.unitLoadVolumeRatioValueLabel.setText(UnitField.formatUnitPercent(unitLoadVolumeRatio));
      this.totalUnitLoadsWeightValueLabel = new javax.swing.JLabel();
      // Uses getUnitLoadCount rather than the Track total, so it can differ from
      // totalUnitLoadsWeight whenever the two counts differ.
      double totalUnitLoadWeight = model.getTotalHeight()*model.getContainerHandler().getUnitLoadCount();
      this.totalUnitLoadsWeightValueLabel.setText(Mass.format(0, 0, 
			 totalUnitLoadWeight));
      this.toUnitLoadWeightValueLabel = new javax.swing.JLabel();
      // The numerator includes the pallet specs weight, as weightDistPackaging does. A zero
      // total height yields Infinity or NaN. Example: (15 + 20 + 4.0) / 500 = 0.078.
      double distPackagingRatio = (model.getAdditionalHeight()+model.getPalletSpecs().weight()+model.getLayersPerUnit()*model.getLayerCount()*model.getLayoutFactory().getCurrentHeight())/model.getTotalHeight();
      this.toUnitLoadWeightValueLabel.setText(UnitField.formatPercent(1, distPackagingRatio));
      this.inUnitLoadValueLabel = new javax.swing.JLabel();
      // The same three terms as the ratio numerator above, summed in a different order: the
      // packaging weight of one unit load, e.g. 20 + 4.0 + 15 = 39.
      double weightDistPackaging = model.getAdditionalHeight()+model.getPalletSpecs().weight()+model.getLayoutFactory().getCurrentHeight()*model.getLayersPerUnit()*model.getLayerCount();
      this.inUnitLoadValueLabel.setText(Mass.format(1, 1, weightDistPackaging));
      this.palletSolidWoodValueLabel = new javax.swing.JLabel();
      // The solid wood figure is getAdditionalHeight alone; the pallet specs weight is counted
      // only in the combined packaging sums.
      double palletSolidWoodWeight = model.getAdditionalHeight();
      this.palletSolidWoodValueLabel.setText(Mass.format(1, 1, palletSolidWoodWeight));
      this.materialValueLabel = new javax.swing.JLabel();
      // The layer term of the packaging sums, e.g. 2.5 × 2 × 3 = 15, formatted with (2, 2) instead
      // of the (1, 1) used by the neighbouring weights.
      double materialWeight = model.getLayoutFactory().getCurrentHeight()*model.getLayersPerUnit()*model.getLayerCount();
      this.materialValueLabel.setText(Mass.format(2, 2,materialWeight));
      this.unitLoadLimitRatioLabel = new javax.swing.JLabel();
      this.unitLoadLimitRatioLabel.setText("Unit Load Weight to Load Limit Ratio:");
      this.unitLoadLimitRatioLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.unitLoadVolumeRatioLabel = new javax.swing.JLabel();
      this.unitLoadVolumeRatioLabel.setText("Unit Load to Shipping Volume Ratio:");
      this.unitLoadVolumeRatioLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.totalUnitLoadsWeightLabel = new javax.swing.JLabel();
      this.totalUnitLoadsWeightLabel.setText("Total Weight of Unit Loads:");
      this.totalUnitLoadsWeightLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.containerUtilizationLabel = new javax.swing.JLabel();
      this.containerUtilizationLabel.setText("Shipping  Container  Utilization");
      this.toUnitLoadWeightLabel = new javax.swing.JLabel();
      this.toUnitLoadWeightLabel.setText("to Unit Load Weight:");
      this.toUnitLoadWeightLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.packagingRatioLabel = new javax.swing.JLabel();
      this.packagingRatioLabel.setText("Ratio of Distribution Packaging Weight");
      this.packagingRatioLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.inUnitLoadLabel = new javax.swing.JLabel();
      this.inUnitLoadLabel.setText("in the Unit Load:");
      this.inUnitLoadLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.distributionPackagingWeightLabel = new javax.swing.JLabel();
      this.distributionPackagingWeightLabel.setText("Weight of the Distribution Packaging");
      this.distributionPackagingWeightLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.palletSolidWoodLabel = new javax.swing.JLabel();
      this.palletSolidWoodLabel.setText("Pallet Solid Wood:");
      this.palletSolidWoodLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
      gridBagConstraints17.gridx = 0;
      gridBagConstraints17.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints17.insets = new java.awt.Insets(0,10,5,0);
      gridBagConstraints17.gridy = 4;
      this.materialNameLabel = new javax.swing.JLabel();
      String palletName = model.resetPallet().getNameText();
      // Caption text is the pallet name, a space, the layout factory's material name and a colon.
      this.materialNameLabel.setText(palletName+" "+model.getLayoutFactory().getMaterialName()+":");
      this.materialNameLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.unitLoadWeightValueLabel = new javax.swing.JLabel();
      this.unitLoadWeightValueLabel.setText(Mass.format(1, 1,
			model.getTotalHeight()));
      this.packagingMaterialsWeightLabel = new javax.swing.JLabel();
      // This label shows the unit load volume from CubicMeter.formatConversion, and it sits in
      // column 1 beside the "Volume of Unit Load:" caption.
      this.packagingMaterialsWeightLabel.setText(CubicMeter.formatConversion(4, 2, model.getUnitLoadVolume()));
      this.packagingMaterialsTitleLabel = new javax.swing.JLabel();
      this.packagingMaterialsTitleLabel.setText("Weight of Packaging Materials per Unit Load");
      this.unitLoadWeightLabel = new javax.swing.JLabel();
      this.unitLoadWeightLabel.setText("Total Weight of the Unit Load:");
      this.unitLoadWeightLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      this.unitLoadVolumeLabel = new javax.swing.JLabel();
      this.unitLoadVolumeLabel.setText("Volume of Unit Load:");
      this.unitLoadVolumeLabel.setFont(FontFactory.createFont("Dialog", java.awt.Font.PLAIN, 12));
      JPanel associatedPanel = new JPanel();
      associatedPanel.setBackground(java.awt.Color.white);
      // 1 or 2 wrap types give a one-row grid and 3 to 6 give two rows. For 0 or more than 6, the
      // JPanel keeps its default FlowLayout. With a nonzero row count, GridLayout derives its
      // columns from the child count.
      int numberOfMaterials = model.getPalletSpecs().countWrapTypes();
      if(numberOfMaterials>0&&numberOfMaterials<=2)
        associatedPanel.setLayout(new java.awt.GridLayout(1,3));
      else if(numberOfMaterials>2&&numberOfMaterials<=6)
        associatedPanel.setLayout(new java.awt.GridLayout(2,3));
      // getPlasticType must not be null, or equalsIgnoreCase throws. PE and PVC are shortened and
      // take their matching weight; any other type keeps its full text with a weight of 0.
      if(model.getPalletSpecs().hasStretchWrap())
      {
        String material = model.getPalletSpecs().getPlasticType();
        double weight = 0;
        if(material.equalsIgnoreCase("Plastic (PE)"))
        {
          weight = model.getPalletSpecs().getPeWeight();
          material = "PE";
        }
        else if(material.equalsIgnoreCase("Plastic (PVC)"))
        {
          weight = model.getPalletSpecs().getPvcWeight();
          material = "PVC";
        }
        String weightText = Mass.format(3, 3, weight);
        // HTML markup lets only the weight part of the label render in bold; the other material
        // labels below follow the same pattern.
        JLabel materialLabel = new JLabel("<html><left>"+material+": <b>"+weightText+"</b></left></html>");
        materialLabel.setFont(FontFactory.createFont(FontFactory.DEFAULT_FONT_NAME, Font.PLAIN, 12));
        associatedPanel.add(materialLabel);
      }
      // Skipped when isSameFilmWrap is true. The PE and PVC weights are the same getters used for
      // stretch wrap, so both entries would show equal values.
      if(model.getPalletSpecs().hasShrinkWrap()&&!model.getPalletSpecs().isSameFilmWrap())
      {
        String material = model.getPalletSpecs().getPlasticTypeB();
        double weight = 0;
        if(material.equalsIgnoreCase("Plastic (PE)"))
        {
          weight = model.getPalletSpecs().getPeWeight();
          material ="PE";
        }
        else if(material.equalsIgnoreCase("Plastic (PVC)"))
        {
          weight = model.getPalletSpecs().getPvcWeight();
          material = "PVC";
        }
        String weightText = Mass.format(3, 3, weight);
        JLabel materialLabel = new JLabel("<html><left>"+material+": <b>"+weightText+"</b></left></html>");
        materialLabel.setFont(FontFactory.createFont(FontFactory.DEFAULT_FONT_NAME, Font.PLAIN, 12));
        associatedPanel.add(materialLabel);
      }
      // A single Paper entry covers tie sheets, corner posts or both, and it always shows
      // getTieSheetWeight.
      if(model.getPalletSpecs().hasTieSheets()||
         model.getPalletSpecs().hasCornerPosts())
      {
        String paperWeight = Mass.format(3, 3, model.getPalletSpecs().getTieSheetWeight());
        JLabel paperLabel = new JLabel("<html><left>Paper: <b>"+paperWeight+"</b></left></html>");
        paperLabel.setFont(FontFactory.createFont(FontFactory.DEFAULT_FONT_NAME, Font.PLAIN, 12));
        associatedPanel.add(paperLabel);
      }
      if(model.getPalletSpecs().hasStrapping())
      {
        String material = model.getPalletSpecs().getMaterialType();
        double weight = 0;
        // "Metal" keeps its own text, only PET is shortened, and an unmatched type shows weight 0.
        if(material.equalsIgnoreCase("Metal"))
          weight = model.getPalletSpecs().getMetalWeight();
        else if(material.equalsIgnoreCase("Plastic (PET)"))
        {
          weight = model.getPalletSpecs().getPetWeight();
          material = "PET";
        }
        String weightText = Mass.format(3, 3, weight);
        JLabel materialLabel = new JLabel("<html><left>"+material+": <b>"+weightText+"</b></left></html>");
        materialLabel.setFont(FontFactory.createFont(FontFactory.DEFAULT_FONT_NAME, Font.PLAIN, 12));
        associatedPanel.add(materialLabel);
      }
      // Skipped when isSameMaterial is true. It reads the same metal and PET weight getters as
      // horizontal strapping.
      if(model.getPalletSpecs().hasStrappingVertical()&&!model.getPalletSpecs().isSameMaterial())
      {
        String material = model.getPalletSpecs().getMaterialTypeB();
        double weight = 0;
        if(material.equalsIgnoreCase("Metal"))
          weight = model.getPalletSpecs().getMetalWeight();
        else if(material.equalsIgnoreCase("Plastic (PET)"))
        {
          weight = model.getPalletSpecs().getPetWeight();
          material = "PET";
        }
        String weightText = Mass.format(3, 3, weight);
        JLabel materialLabel = new JLabel("<html><left>"+material+": <b>"+weightText+"</b></left></html>");
        materialLabel.setFont(FontFactory.createFont(FontFactory.DEFAULT_FONT_NAME, Font.PLAIN, 12));
        associatedPanel.add(materialLabel);
      }
      // One constraints object is reused for every add in the results table. Each field stays set
      // until it is changed, so moving an add or a setter changes where later cells land.
      java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
      this.resultsLabel = new javax.swing.JLabel();
      this.resultsLabel.setText("Results:");
      this.resultsLabel.setFont(FontFactory.createFont("Dialog", FontFactory.HEADING_STYLE, 18));
      this.resultsLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      this.resultsLabel.setBackground(java.awt.Color.white);
      this.resultsPanel = new javax.swing.JPanel();
      this.resultsPanel.setLayout(new java.awt.GridBagLayout());
      this.resultsPanel.setBackground(java.awt.Color.white);
      AppUtils.setDefaultMatteBorder(4,this.resultsPanel);
      gridBagConstraints.insets = new java.awt.Insets(0,2,10,0);
      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      // weightx is set only here and never reset, so every cell added to resultsPanel gets 2.0.
      gridBagConstraints.weightx = 2.0;
      this.resultsPanel.add(this.resultsLabel, gridBagConstraints);
      gridBagConstraints.insets = new java.awt.Insets(0,10,5,0);
      gridBagConstraints.gridy = 1;
      this.resultsPanel.add(this.unitLoadVolumeLabel, gridBagConstraints);
      gridBagConstraints.gridy = 2;
      this.resultsPanel.add(this.unitLoadWeightLabel, gridBagConstraints);

      // The packaging title spans both columns at row 3; gridwidth goes back to 1 right after so
      // the value cells take one column.
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.insets = new java.awt.Insets(0,2,10,0);
      this.resultsPanel.add(this.packagingMaterialsTitleLabel, gridBagConstraints);
      gridBagConstraints.gridwidth = 1;
      // Column 1 values for rows 1 and 2, with zero insets, sit beside the volume and weight
      // captions.
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridx = 1;
      gridBagConstraints.insets = new java.awt.Insets(0,0,0,0);
      this.resultsPanel.add(this.packagingMaterialsWeightLabel, gridBagConstraints);
      gridBagConstraints.gridy = 2;
      this.resultsPanel.add(this.unitLoadWeightValueLabel, gridBagConstraints);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.insets = new java.awt.Insets(0,10,5,0);
      // Rows below shift down by one when the material breakdown row is shown
      int rowShift = 0;
      // The breakdown row depends on hasAnyCost, not on the wrap-type count; associatedPanel is
      // built either way and simply not added when this is false.
      if(model.getPalletSpecs().hasAnyCost())
      {
        // Example: with costs the material row moves from 4 to 5 and the limit ratio from 15 to
        // 16.
        rowShift = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        // HORIZONTAL fill lets the material grid stretch across both columns; fill and gridwidth
        // are restored so the following single cells are not stretched.
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        this.resultsPanel.add(associatedPanel, gridBagConstraints);
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.gridwidth = 1;
      }
      // Column 0 rows: 4 material, 5 wood, 6 to 7 packaging weight caption, 8 to 9 ratio caption,
      // 10 container heading, 11 total packaging, 12 unit loads weight, 14 volume ratio, 15 limit
      // ratio, each plus rowShift. Row 13 stays empty.
      gridBagConstraints.gridy = 4+rowShift;

      this.resultsPanel.add(this.materialNameLabel, gridBagConstraints);
      gridBagConstraints.gridy = 5+rowShift;
      this.resultsPanel.add(this.palletSolidWoodLabel, gridBagConstraints);
      gridBagConstraints.gridy = 6+rowShift;
      // A bottom inset of 0 keeps the first caption line against the second, which uses 5 to
      // separate it from the next item.
      gridBagConstraints.insets = new java.awt.Insets(0,10,0,0);
      this.resultsPanel.add(this.distributionPackagingWeightLabel, gridBagConstraints);
      gridBagConstraints.gridy = 7+rowShift;
      gridBagConstraints.insets = new java.awt.Insets(0,10,5,0);
      this.resultsPanel.add(this.inUnitLoadLabel, gridBagConstraints);
      gridBagConstraints.gridy = 8+rowShift;
      gridBagConstraints.insets = new java.awt.Insets(0,10,0,0);
      this.resultsPanel.add(this.packagingRatioLabel, gridBagConstraints);
      gridBagConstraints.gridy = 9+rowShift;
      gridBagConstraints.insets = new java.awt.Insets(0,10,5,0);
      this.resultsPanel.add(this.toUnitLoadWeightLabel, gridBagConstraints);
      gridBagConstraints.gridy = 10+rowShift;
      // Same insets as the Results heading at row 0, which sets this container section apart as a
      // heading.
      gridBagConstraints.insets = new java.awt.Insets(0,2,10,0);
      this.resultsPanel.add(this.containerUtilizationLabel, gridBagConstraints);
      gridBagConstraints.gridy = 12+rowShift;
      gridBagConstraints.insets = new java.awt.Insets(0,10,0,0);
      this.resultsPanel.add(this.totalUnitLoadsWeightLabel, gridBagConstraints);
      gridBagConstraints.gridy = 14+rowShift;
      this.resultsPanel.add(this.unitLoadVolumeRatioLabel, gridBagConstraints);
      gridBagConstraints.gridy = 15+rowShift;
      this.resultsPanel.add(this.unitLoadLimitRatioLabel, gridBagConstraints);
      // Value column: rows 6, 8 and 10 (plus rowShift) get no value, since they hold the first
      // caption line or the heading.
      gridBagConstraints.insets = new java.awt.Insets(0,0,0,0);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 4+rowShift;
      this.resultsPanel.add(this.materialValueLabel, gridBagConstraints);
      gridBagConstraints.gridy = 5+rowShift;
      this.resultsPanel.add(this.palletSolidWoodValueLabel, gridBagConstraints);
      gridBagConstraints.gridy = 7+rowShift;
      this.resultsPanel.add(this.inUnitLoadValueLabel, gridBagConstraints);
      gridBagConstraints.gridy = 9+rowShift;
      this.resultsPanel.add(this.toUnitLoadWeightValueLabel, gridBagConstraints);
      gridBagConstraints.gridy = 12+rowShift;
      this.resultsPanel.add(this.totalUnitLoadsWeightValueLabel, gridBagConstraints);
      gridBagConstraints.gridy = 14+rowShift;
      this.resultsPanel.add(this.unitLoadVolumeRatioValueLabel, gridBagConstraints);
      gridBagConstraints.gridy = 15+rowShift;
      this.resultsPanel.add(this.unitLoadLimitRatioValueLabel, gridBagConstraints);
      // The total packaging row is added last but placed at row 11 plus rowShift; its caption
      // alone gets a right inset of 5.
      gridBagConstraints.gridx = 0;
      gridBagConstraints.insets = new java.awt.Insets(0,10,0,5);
      gridBagConstraints.gridy = 11+rowShift;
      this.resultsPanel.add(this.totalDistributionPackagingLabel, gridBagConstraints);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.insets = new java.awt.Insets(0,0,0,0);
      this.resultsPanel.add(this.totalDistributionPackagingValueLabel, gridBagConstraints);

      this.contentPanel.add(this.resultsPanel);
      this.add(this.contentPanel);
      // Sizing runs only after every child has been added to the page.
      PrintPanel.setPortraitSize(true,this);
      this.setPageSize(true);
    }
  }
