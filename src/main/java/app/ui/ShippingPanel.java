/*
 * Builds a printable shipping summary page for one pallet design in a single constructor pass. It
 * reads counts, weights and costs from the PalletDesigner, its container handler and its layout
 * factory, formats them into labels, and places them in fixed sections. The page stacks the design
 * detail panel, then a two-column band, then a label bar, then a grid of stabilizer names. In the
 * band, the left column holds the container name and icon above the design view, and the right
 * column holds a GridBag results table. The class has no method that refreshes the labels, so a
 * changed design needs a new ShippingPanel.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.lanbelor.PanelModel;
import app.design.PalletDesigner;
import app.layout3.LoadPlanner;
import app.gui.SpecificationPanels;
import app.license.AppUtils;
import format2.Mass;
import format2.UnitField;
import geom.FontFactory;
import geom.Sizes;
import ui3.PageLayoutPanel;

/**
 * All label and panel fields are filled once by the constructor, and no other method in the class
 * reads them.
 */
public final class ShippingPanel extends PageLayoutPanel
{
	private JPanel columnsPanel;
	private JPanel containerPanel;
	private JPanel resultsPanel;
	/**
	 * The designer passed to the constructor; every figure on the page comes from it or from its
	 * container handler and layout factory.
	 */
	private PalletDesigner spec;
	private JLabel resultsTitle;
	private JLabel weighedOutCaption;
	private JLabel weighedOutValue;
	private JPanel stabilizersPanel;
	private JLabel dunnageLabel;
	private JLabel volumePercentCaption;
	private JLabel volumePercentValue;
	private JLabel unitLoadsCaption;
	private JLabel unitLoadsValue;
	private JLabel perTrailerCaption;
	private JLabel perTrailerValue;
	private JLabel netWeightCaption;
	private JLabel loadLimitValue;
	private JLabel loadLimitCaption;
	private JLabel maxLoadValue;
	private JLabel containerDimensionsTitle;
	private JLabel containerDimensionsValue;
	private JLabel costTitle;
	private JLabel packagingCaption;
	private JLabel palletsCaption;
	private JLabel stabilizersCaption;
	private JLabel totalCaption;
	private JLabel palletsValue;
	private JLabel packagingValue;
	private JLabel stabilizersValue;
	private JLabel totalValue;
	
	public ShippingPanel(PalletDesigner designer)
	{
		super();
		// These null assignments repeat the default field values; the real components are assigned
		// further down.
		this.columnsPanel = null;
		this.containerPanel = null;
		this.resultsPanel = null;
		this.spec = null;
		this.resultsTitle = null;
		this.weighedOutCaption = null;
		this.weighedOutValue = null;
		this.stabilizersPanel = null;
		this.dunnageLabel = null;
		this.volumePercentCaption = null;
		this.volumePercentValue = null;
		this.unitLoadsCaption = null;
		this.unitLoadsValue = null;
		this.perTrailerCaption = null;
		this.perTrailerValue = null;
		this.netWeightCaption = null;
		this.loadLimitValue = null;
		this.loadLimitCaption = null;
		this.maxLoadValue = null;
		this.containerDimensionsTitle = null;
		this.containerDimensionsValue = null;
		this.costTitle = null;
		this.packagingCaption = null;
		this.palletsCaption = null;
		this.stabilizersCaption = null;
		this.totalCaption = null;
		this.palletsValue = null;
		this.packagingValue = null;
		this.stabilizersValue = null;
		this.totalValue = null;
		// zoom, viewPanel and viewDocument are not declared in this class, so they come from
		// PageLayoutPanel; zoom is set before the view is built.
		zoom = 3.0;
		setLayout(new BorderLayout());
		this.spec = designer;
		// rootPanel and panel both alias this; after whatever fillFramedPanel adds, the sections
		// go to rootPanel in page order: design detail, columns band, label bar, stabilizers.
		JPanel rootPanel = this;
		ShippingPanel panel = this;
		// The literal true means this page is always built in print-friendly mode.
		PrintPanel.fillFramedPanel(true,panel.spec,"Shipping Specification",rootPanel);
		rootPanel.add(panel.spec.getPalletDesign().createDetailPanel(10,false));
		// A one-row GridLayout with zero columns makes one equal-width column per child; the band
		// ends up with two, containerPanel and then resultsPanel.
		GridLayout grid = new GridLayout();
		grid.setRows(1);
		panel.columnsPanel = new JPanel();
		panel.columnsPanel.setLayout(grid);
		panel.columnsPanel.setBackground(Color.white);
		AppUtils.setDefaultMatteBorder(4,panel.columnsPanel);
		JPanel listPanel = panel.columnsPanel;
		// Two rows and one column: the container info fills the top half and the view panel the
		// bottom half, in add order.
		panel.containerPanel = new JPanel(new GridLayout(2,1));
		panel.containerPanel.setBackground(Color.white);
		JPanel chartsPanel = panel.containerPanel;
		JPanel containerInfoPanel = new JPanel();
		containerInfoPanel.setLayout(new BoxLayout(containerInfoPanel,BoxLayout.Y_AXIS));
		containerInfoPanel.setBackground(Color.WHITE);
		containerInfoPanel.add(Box.createVerticalGlue());
		panel.containerDimensionsTitle = new JLabel("Shipping Container Dimensions");
		containerInfoPanel.add(SpecificationPanels.centeredRow(panel.containerDimensionsTitle));
		// The same container handler supplies the name text and the trailer icon shown beneath it.
		LoadPlanner containerHandler = panel.spec.getContainerHandler();
		panel.containerDimensionsValue = new JLabel(containerHandler.getCustomName());
		containerInfoPanel.add(SpecificationPanels.centeredRow(panel.containerDimensionsValue));
		containerInfoPanel.add(Box.createVerticalGlue());
		containerInfoPanel.add(new JLabel(containerHandler.getTrailerIcon()));
		containerInfoPanel.add(Box.createVerticalGlue());
		chartsPanel.add(containerInfoPanel);
		// chartsPanel is a reused alias: it still means containerPanel here, and is switched to
		// columnsPanel below so that the results table becomes the second column.
		chartsPanel = panel.containerPanel;
		// initViewPanel must run before viewPanel is bordered or filled; the designer callback
		// document is scaled to 0.8 before it is added.
		panel.initViewPanel();
		AppUtils.setDefaultMatteBorder(8,panel.viewPanel);
		panel.viewDocument = panel.spec.getDesignerCallback();
		panel.viewDocument.scaleBy(0.8);
		panel.viewPanel.add(panel.viewDocument);
		chartsPanel.add(panel.viewPanel);
		// containerPanel is added to the band before resultsPanel, which makes it the left column.
		listPanel.add(panel.containerPanel,null);
		chartsPanel = panel.columnsPanel;
		// Anchor NORTHWEST is used for every cell except the title
		// and the "Weighed Out" caption. Column 0 holds captions and column 1 holds values.
		GridBagConstraints totalValueConstraints = new GridBagConstraints();
		// The table is built from row 13 up to row 0, but each cell's place comes only from its
		// gridx and gridy, not from the order of creation or adding.
		totalValueConstraints.gridx = 1;
		totalValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		totalValueConstraints.gridy = 13;
		// aFormatter always prints exactly two decimals, with the default locale's grouping, so
		// 1234.5 becomes 1,234.50 under an English locale; the rows built with it and the rows
		// built with UnitField.formatDecimal may format differently.
		NumberFormat aFormatter = NumberFormat.getInstance();
		aFormatter.setMaximumFractionDigits(2);
		aFormatter.setMinimumFractionDigits(2);
		panel.totalValue = new JLabel();
		// The total is delivered price plus rounded depth plus rounded width plus layersPerUnit ×
		// layerCount × package cost, all times countPallets, so it equals the sum of the three
		// cost rows below; changing one of them means changing this too. Example: price 10, depth
		// 1.5, width 2.5, 4 × 5 layers, package cost 0.25 and 20 pallets give (10 + 1.5 + 2.5 + 5)
		// × 20 = 380 = 200 + 80 + 100.
		double aNum0 = ((panel.spec.deliveredPrice.getValue() + panel.spec.getRoundedPalletDepth() + panel.spec.getRoundedPalletWidth() + panel.spec.getLayersPerUnit() * panel.spec.getLayerCount() * panel.spec.getLayoutFactory().getPackageCost()) * panel.spec.getContainerHandler().countPallets());
		panel.totalValue.setText("$" + UnitField.formatDecimal(2,aNum0));
		GridBagConstraints stabilizersValueConstraints = new GridBagConstraints();
		stabilizersValueConstraints.gridx = 1;
		stabilizersValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		stabilizersValueConstraints.gridy = 12;
		panel.stabilizersValue = new JLabel();
		// aNum0 is reused for each figure in turn; the example above gives (1.5 + 2.5) × 20 = 80
		// here.
		aNum0 = ((panel.spec.getRoundedPalletDepth() + panel.spec.getRoundedPalletWidth()) * panel.spec.getContainerHandler().countPallets());
		panel.stabilizersValue.setText("$" + aFormatter.format(aNum0));
		GridBagConstraints packagingValueConstraints = new GridBagConstraints();
		packagingValueConstraints.gridx = 1;
		packagingValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		packagingValueConstraints.gridy = 11;
		panel.packagingValue = new JLabel();
		// Delivered price times pallet count: 10 × 20 = 200 in the example.
		aNum0 = (panel.spec.deliveredPrice.getValue() * panel.spec.getContainerHandler().countPallets());
		panel.packagingValue.setText("$" + UnitField.formatDecimal(2,aNum0));
		GridBagConstraints palletsValueConstraints = new GridBagConstraints();
		palletsValueConstraints.gridx = 1;
		palletsValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		palletsValueConstraints.gridy = 10;
		panel.palletsValue = new JLabel();
		// Package cost times every layer on every pallet: 4 × 5 × 20 × 0.25 = 100 in the example.
		aNum0 = panel.spec.getLayersPerUnit() * panel.spec.getLayerCount() * panel.spec.getContainerHandler().countPallets() * panel.spec.getLayoutFactory().getPackageCost();
		panel.palletsValue.setText("$" + aFormatter.format(aNum0));
		GridBagConstraints totalCaptionConstraints = new GridBagConstraints();
		totalCaptionConstraints.gridx = 0;
		totalCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		totalCaptionConstraints.gridy = 13;
		panel.totalCaption = new JLabel();
		panel.totalCaption.setText("Total:");
		GridBagConstraints stabilizersCaptionConstraints = new GridBagConstraints();
		stabilizersCaptionConstraints.gridx = 0;
		stabilizersCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		// A bottom inset of 15 under row 12 sets the Total row apart, while rows 10 and 11 use 5.
		stabilizersCaptionConstraints.insets = new Insets(0,0,15,0);
		stabilizersCaptionConstraints.gridy = 12;
		panel.stabilizersCaption = new JLabel();
		panel.stabilizersCaption.setText("Stabilizers:");
		// Rows pair by gridy, not by field name: row 10 puts the "Distribution Packaging:" caption
		// beside palletsValue, and row 11 puts "Pallets:" beside packagingValue.
		GridBagConstraints palletsCaptionConstraints = new GridBagConstraints();
		palletsCaptionConstraints.gridx = 0;
		palletsCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		palletsCaptionConstraints.insets = new Insets(0,0,5,0);
		palletsCaptionConstraints.gridy = 11;
		panel.palletsCaption = new JLabel();
		panel.palletsCaption.setText("Pallets:");
		GridBagConstraints packagingCaptionConstraints = new GridBagConstraints();
		packagingCaptionConstraints.gridx = 0;
		packagingCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		packagingCaptionConstraints.insets = new Insets(0,0,5,0);
		packagingCaptionConstraints.gridy = 10;
		panel.packagingCaption = new JLabel();
		panel.packagingCaption.setText("Distribution Packaging:");
		GridBagConstraints costTitleConstraints = new GridBagConstraints();
		costTitleConstraints.gridx = 0;
		costTitleConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Row 9 heads the cost section with the same 18-point title font as the Results title.
		costTitleConstraints.insets = new Insets(0,0,15,0);
		costTitleConstraints.gridy = 9;
		panel.costTitle = new JLabel();
		panel.costTitle.setText("Cost:");
		panel.costTitle.setFont(FontFactory.createFont("Dialog",FontFactory.titleStyle,18));
		GridBagConstraints maxLoadValueConstraints = new GridBagConstraints();
		maxLoadValueConstraints.gridx = 1;
		maxLoadValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		// Row 7 pairs the "Load Limit:" caption with this label, which shows getContainerLoad.
		maxLoadValueConstraints.gridy = 7;
		panel.maxLoadValue = new JLabel();
		panel.maxLoadValue.setText(Mass.format(1,1,panel.spec.getContainerLoad()));
		GridBagConstraints loadLimitCaptionConstraints = new GridBagConstraints();
		loadLimitCaptionConstraints.gridx = 0;
		loadLimitCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		loadLimitCaptionConstraints.insets = new Insets(0,0,10,0);
		loadLimitCaptionConstraints.gridy = 7;
		panel.loadLimitCaption = new JLabel();
		panel.loadLimitCaption.setText("Load Limit:");
		GridBagConstraints loadLimitValueConstraints = new GridBagConstraints();
		loadLimitValueConstraints.gridx = 1;
		loadLimitValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		loadLimitValueConstraints.gridy = 8;
		panel.loadLimitValue = new JLabel();
		// Row 8 shows getTotalHeight × countPallets beside the "Net Total Weight in Trailer:"
		// caption, for example 500 × 20 = 10000; aNum0 keeps this value untouched until the
		// Weighed Out row reuses it.
		aNum0 = (panel.spec.getTotalHeight() * panel.spec.getContainerHandler().countPallets());
		panel.loadLimitValue.setText(Mass.format(1,1,aNum0));
		// A figure at or below the container load turns green and one above it turns red, each
		// with a tooltip; the else-if is false only for NaN, which leaves the default colour and
		// no tooltip.
		if(aNum0 <= panel.spec.getContainerLoad())
		{
			panel.loadLimitValue.setForeground(new Color(51,153,0));
			panel.loadLimitValue.setToolTipText("Shipping container is under capacity. Try a different loading pattern.");
		}
		else if(aNum0 > panel.spec.getContainerLoad())
		{
			panel.loadLimitValue.setForeground(Color.RED);
			panel.loadLimitValue.setToolTipText("Warning: Shipping container has weighed out. Try a different loading pattern.");
		}
		GridBagConstraints netWeightCaptionConstraints = new GridBagConstraints();
		netWeightCaptionConstraints.gridx = 0;
		netWeightCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		// This right inset of 35 widens column 0, so every value in column 1 sits at least that
		// far from this caption.
		netWeightCaptionConstraints.insets = new Insets(0,0,10,35);
		netWeightCaptionConstraints.gridy = 8;
		panel.netWeightCaption = new JLabel();
		panel.netWeightCaption.setText("Net Total Weight in Trailer:");
		GridBagConstraints perTrailerValueConstraints = new GridBagConstraints();
		perTrailerValueConstraints.gridx = 1;
		perTrailerValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		perTrailerValueConstraints.gridy = 5;
		panel.perTrailerValue = new JLabel();
		// Pallet count times layers per pallet, in int arithmetic: 20 × (4 × 5) = 400.
		panel.perTrailerValue.setText(Integer.toString(panel.spec.getContainerHandler().countPallets() * (panel.spec.getLayersPerUnit() * panel.spec.getLayerCount())));
		GridBagConstraints perTrailerCaptionConstraints = new GridBagConstraints();
		perTrailerCaptionConstraints.gridx = 0;
		perTrailerCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		perTrailerCaptionConstraints.insets = new Insets(0,0,10,0);
		perTrailerCaptionConstraints.gridy = 5;
		panel.perTrailerCaption = new JLabel();
		// The caption prefix comes from the PanelModel that resetPallet returns.
		PanelModel pallet = panel.spec.resetPallet();
		panel.perTrailerCaption.setText(pallet.getUnitText() + " per Trailer:");
		GridBagConstraints unitLoadsValueConstraints = new GridBagConstraints();
		unitLoadsValueConstraints.gridx = 1;
		unitLoadsValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		unitLoadsValueConstraints.gridy = 4;
		panel.unitLoadsValue = new JLabel();
		// countPallets is called again for each figure rather than held in a local; every row uses
		// its result as the pallet count.
		panel.unitLoadsValue.setText(Integer.toString(panel.spec.getContainerHandler().countPallets()));
		GridBagConstraints unitLoadsCaptionConstraints = new GridBagConstraints();
		unitLoadsCaptionConstraints.gridx = 0;
		unitLoadsCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		unitLoadsCaptionConstraints.insets = new Insets(0,0,10,0);
		unitLoadsCaptionConstraints.gridy = 4;
		panel.unitLoadsCaption = new JLabel();
		panel.unitLoadsCaption.setText("# of Unit Loads:");
		GridBagConstraints volumePercentValueConstraints = new GridBagConstraints();
		volumePercentValueConstraints.gridx = 1;
		volumePercentValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		volumePercentValueConstraints.gridy = 3;
		panel.volumePercentValue = new JLabel();
		// The % Volume row shows the container handler's getLayoutWeight, formatted by
		// UnitField.formatUnitPercent.
		panel.volumePercentValue.setText(UnitField.formatUnitPercent(panel.spec.getContainerHandler().getLayoutWeight()));
		GridBagConstraints volumePercentCaptionConstraints = new GridBagConstraints();
		volumePercentCaptionConstraints.gridx = 0;
		volumePercentCaptionConstraints.anchor = GridBagConstraints.NORTHWEST;
		volumePercentCaptionConstraints.insets = new Insets(0,0,10,0);
		volumePercentCaptionConstraints.gridy = 3;
		panel.volumePercentCaption = new JLabel();
		panel.volumePercentCaption.setText("% Volume:");
		GridBagConstraints weighedOutValueConstraints = new GridBagConstraints();
		weighedOutValueConstraints.gridx = 1;
		weighedOutValueConstraints.anchor = GridBagConstraints.NORTHWEST;
		weighedOutValueConstraints.insets = new Insets(0,0,10,0);
		weighedOutValueConstraints.gridy = 1;
		panel.weighedOutValue = new JLabel();
		// This test adds one more getTotalHeight to the row 8 figure, so with the numbers above it
		// compares 500 + 10000 = 10500 with the container load; with a load of 10200, row 8 is
		// green while this row reads Yes.
		aNum0 = (panel.spec.getTotalHeight() + aNum0);
		if(aNum0 <= panel.spec.getContainerLoad()) panel.weighedOutValue.setText("No");
		else panel.weighedOutValue.setText("Yes");
		GridBagConstraints weighedOutCaptionConstraints = new GridBagConstraints();
		weighedOutCaptionConstraints.gridx = 0;
		// The caption sits WEST, unlike the NORTHWEST used for the other captions.
		weighedOutCaptionConstraints.anchor = GridBagConstraints.WEST;
		weighedOutCaptionConstraints.insets = new Insets(0,0,10,0);
		weighedOutCaptionConstraints.gridy = 1;
		panel.weighedOutCaption = new JLabel();
		panel.weighedOutCaption.setText("Weighed Out:");
		panel.weighedOutCaption.setBackground(Color.white);
		GridBagConstraints resultsTitleConstraints = new GridBagConstraints();
		resultsTitleConstraints.gridx = 0;
		// The title spans both columns.
		resultsTitleConstraints.gridwidth = 2;
		// HORIZONTAL fill stretches the title across both columns, so the EAST anchor has no
		// horizontal effect.
		resultsTitleConstraints.fill = GridBagConstraints.HORIZONTAL;
		resultsTitleConstraints.anchor = GridBagConstraints.EAST;
		resultsTitleConstraints.insets = new Insets(0,0,20,0);
		resultsTitleConstraints.gridy = 0;
		panel.resultsTitle = new JLabel();
		panel.resultsTitle.setText("Results");
		panel.resultsTitle.setFont(FontFactory.createFont("Dialog",FontFactory.titleStyle,18));
		panel.resultsTitle.setBackground(Color.white);
		// Rows 2 and 6 hold no components, so GridBagLayout gives them no height; the gaps between
		// groups come from the insets.
		panel.resultsPanel = new JPanel();
		panel.resultsPanel.setLayout(new GridBagLayout());
		panel.resultsPanel.setBackground(Color.white);
		AppUtils.setDefaultMatteBorder(4,panel.resultsPanel);
		// GridBagLayout copies the constraints when a component is added, so the local constraint
		// objects are not needed after these calls.
		panel.resultsPanel.add(panel.resultsTitle,resultsTitleConstraints);
		panel.resultsPanel.add(panel.weighedOutCaption,weighedOutCaptionConstraints);
		panel.resultsPanel.add(panel.weighedOutValue,weighedOutValueConstraints);
		panel.resultsPanel.add(panel.volumePercentCaption,volumePercentCaptionConstraints);
		panel.resultsPanel.add(panel.volumePercentValue,volumePercentValueConstraints);
		panel.resultsPanel.add(panel.unitLoadsCaption,unitLoadsCaptionConstraints);
		panel.resultsPanel.add(panel.unitLoadsValue,unitLoadsValueConstraints);
		panel.resultsPanel.add(panel.perTrailerCaption,perTrailerCaptionConstraints);
		panel.resultsPanel.add(panel.perTrailerValue,perTrailerValueConstraints);
		panel.resultsPanel.add(panel.netWeightCaption,netWeightCaptionConstraints);
		panel.resultsPanel.add(panel.loadLimitValue,loadLimitValueConstraints);
		panel.resultsPanel.add(panel.loadLimitCaption,loadLimitCaptionConstraints);
		panel.resultsPanel.add(panel.maxLoadValue,maxLoadValueConstraints);
		panel.resultsPanel.add(panel.costTitle,costTitleConstraints);
		panel.resultsPanel.add(panel.packagingCaption,packagingCaptionConstraints);
		panel.resultsPanel.add(panel.palletsCaption,palletsCaptionConstraints);
		panel.resultsPanel.add(panel.stabilizersCaption,stabilizersCaptionConstraints);
		panel.resultsPanel.add(panel.totalCaption,totalCaptionConstraints);
		panel.resultsPanel.add(panel.palletsValue,palletsValueConstraints);
		panel.resultsPanel.add(panel.packagingValue,packagingValueConstraints);
		panel.resultsPanel.add(panel.stabilizersValue,stabilizersValueConstraints);
		panel.resultsPanel.add(panel.totalValue,totalValueConstraints);
		// chartsPanel now refers to columnsPanel, so the results table lands to the right of the
		// container column.
		chartsPanel.add(panel.resultsPanel,null);
		rootPanel.add(panel.columnsPanel);
		rootPanel.add(PrintPanel.createLabelBar(10,"Load Stabilizers"));
		JLabel stretchWrapLabel = new JLabel("Stretch Wrap",JLabel.CENTER);
		JLabel shrinkWrapLabel = new JLabel("Shrink Wrap",JLabel.CENTER);
		JLabel cornerPostsLabel = new JLabel("Corner Posts",JLabel.CENTER);
		JLabel tieSheetLabel = new JLabel("Tie Sheets",JLabel.CENTER);
		JLabel strappingHorizontalLabel = new JLabel("Strapping (Hor)",JLabel.CENTER);
		JLabel strappingVerticalLabel = new JLabel("Strapping (Ver)",JLabel.CENTER);
		JLabel adhesiveLabel = new JLabel("Adhesive",JLabel.CENTER);
		JLabel tapeLabel = new JLabel("Stretch Tape",JLabel.CENTER);
		JLabel otherStabilizersLabel = new JLabel("Other",JLabel.CENTER);
		panel.dunnageLabel = new JLabel();
		panel.dunnageLabel.setText("Dunnage");
		panel.dunnageLabel.setHorizontalAlignment(JLabel.CENTER);
		stretchWrapLabel = new JLabel();
		stretchWrapLabel.setText("Stretch Wrap");
		stretchWrapLabel.setHorizontalAlignment(JLabel.CENTER);
		// setRows(3) on a default GridLayout leaves the column count at 0, so the columns follow
		// the number of stabilizers shown: 9 labels give 3 × 3, 4 labels give 3 rows of up to 2,
		// and none leave the panel empty.
		grid = new GridLayout();
		grid.setRows(3);
		panel.stabilizersPanel = new JPanel();
		panel.stabilizersPanel.setLayout(grid);
		panel.stabilizersPanel.setBackground(Color.white);
		panel.stabilizersPanel.setPreferredSize(Sizes.dimension(600,50));
		// One label is added for each stabilizer that the pallet specs report, in this fixed
		// order, and the grid fills row by row.
		if(panel.spec.getPalletSpecs().hasStretchWrap()) panel.stabilizersPanel.add(stretchWrapLabel);
		if(panel.spec.getPalletSpecs().hasShrinkWrap()) panel.stabilizersPanel.add(shrinkWrapLabel);
		if(panel.spec.getPalletSpecs().hasCornerPosts()) panel.stabilizersPanel.add(cornerPostsLabel);
		if(panel.spec.getPalletSpecs().hasTieSheets()) panel.stabilizersPanel.add(tieSheetLabel);
		if(panel.spec.getPalletSpecs().hasStrapping()) panel.stabilizersPanel.add(strappingHorizontalLabel);
		if(panel.spec.getPalletSpecs().hasStrappingVertical()) panel.stabilizersPanel.add(strappingVerticalLabel);
		if(panel.spec.getPalletSpecs().hasAdhesive()) panel.stabilizersPanel.add(adhesiveLabel);
		if(panel.spec.getPalletSpecs().hasStretchTape()) panel.stabilizersPanel.add(tapeLabel);
		if(panel.spec.getPalletSpecs().hasOther()) panel.stabilizersPanel.add(otherStabilizersLabel);
		rootPanel.add(panel.stabilizersPanel);
		// Sizing runs last, after every section has been added.
		PrintPanel.setPortraitSize(true,this);
		applySizeTo(true,this);
	}
}
