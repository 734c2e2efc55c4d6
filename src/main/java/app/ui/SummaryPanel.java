/*
 * Builds one printable portrait page summarising a pallet design. The constructor stacks a framed
 * header, a four-row information grid, a results label bar, a results cell grid and a disclaimer,
 * reading every value from the PalletDesigner and its layout, wall layout and container handler.
 * The results grid has a header row and one column each for the load item, pallet, unit load and
 * shipping. Load-dependent cells are skipped for an empty load, and shipping cells are filled only
 * when the container check passes.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.EmptyLoad;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.layout3.LoadPlanner;
import app.license.AppUtils;
import format2.Mass;
import format2.UnitField;
import geom.FontFactory;
import app.gui.BorderedComponent;
import app.gui.LoadScreenHelper;
import app.gui.SpecificationPanels;
import ui3.PageLayoutPanel;

public final class SummaryPanel extends PageLayoutPanel {
   private JPanel grid = null;
   private PalletDesigner design = null;
   private LayoutModel spec = null;
   private JLabel payloadLabel = null;

   public SummaryPanel(PalletDesigner designer) {
      this.setLayout(new BorderLayout());
      this.design = designer;
      this.spec = this.design.getLayoutFactory();
      this.removeAll();
      this.payloadLabel = new JLabel();
      this.payloadLabel.setText("Payload: " + this.design.refreshTotalLoad().getFormattedValue());
      this.payloadLabel.setFont(FontFactory.create("Dialog", FontFactory.PLAIN, 12));
      this.payloadLabel.setHorizontalAlignment(JLabel.CENTER);
      this.payloadLabel.setBackground(Color.white);
      PrintPanel.fillFramedPanel(true, this.design, "Overview/Summary", this);
      // Rows are the load item's information, the pallet detail panel, the unit load information
      // and the shipping information, one grid cell each.
      this.grid = new JPanel(new GridLayout(4, 1));
      this.grid.setBackground(Color.white);
      this.grid.add(newInfoPanel(this.design.resetPallet().getNameText() + " Information:", this.spec.getLayoutTitle(), this.design.resetPallet().getNameText() + " Description:", this.spec.getLayoutCaption()));
      this.grid.add(this.design.getPalletDesign().createDetailPanel(8, false));
      this.grid.add(newInfoPanel("Unit Load Information:", this.design.getDimensionSummary(), "Unit Load Description:", this.design.getLayoutTitle()));
      this.grid.add(newInfoPanel("Shipping Information:", this.design.getContainerHandler().getModeDescription(), "Shipping Description:", this.design.getContainerHandler().getCustomName()));
      this.add(this.grid);
      this.add(PrintPanel.createLabelBar(10, "Results / Summary"));
      // An empty load leaves the load related cells blank
      int showLoad = 1;
      if (this.design.resetPallet() instanceof EmptyLoad) {
         showLoad = 0;
      }

      boolean shipping = this.design.checkContainerFit(true);
      // Without shipping the strength row is row 4; with shipping row 4 holds the unit load count
      // and the strength row moves to 5, so the array has six rows.
      int lastRow = 4;
      if (shipping) {
         ++lastRow;
      }

      JComponent[][] cells = new JComponent[lastRow + 1][4];
      // Row 0 holds bold column headings; column 0 is titled with the load item's name.
      cells[0][0] = new BorderedComponent(this.design.resetPallet().getNameText(), LoadScreenHelper.fontBold12.get());
      cells[0][1] = new BorderedComponent("Pallet", LoadScreenHelper.fontBold12.get());
      cells[0][2] = new BorderedComponent("Unit Load", LoadScreenHelper.fontBold12.get());
      cells[0][3] = new BorderedComponent("Shipping", LoadScreenHelper.fontBold12.get());
      JComponent[] loadRow = cells[1];
      CorrugatedBoxPanel boxPanel;
      if ((boxPanel = this.design.getWallLayout()) != null) {
         Box stackingBox;
         (stackingBox = Box.createVerticalBox()).setBackground(Color.WHITE);
         stackingBox.add(AppUtils.createTitleBox("Safe Stacking Load:"));
         stackingBox.add(Box.createVerticalGlue());
         // updateLoads runs before safeStackingLoad is read here and before targetStrength is read
         // again for the strength row below.
         boxPanel.updateLoads();
         stackingBox.add(AppUtils.createTitleBox(boxPanel.safeStackingLoad.getFormattedValue()));
         stackingBox.add(Box.createVerticalGlue());
         stackingBox.add(AppUtils.createTitleBox("Target Strength:" + boxPanel.targetStrength.getFormattedValue()));
         loadRow[0] = stackingBox;
      }

      String payload = "Payload: " + this.design.refreshTotalLoad().getFormattedValue();
      loadRow[1] = AppUtils.createTitleBox(payload);
      loadRow[2] = AppUtils.createTitleBox(payload);
      // Columns 1 and 2 both show the total payload; column 3 shows the container's load limit.
      loadRow[3] = AppUtils.createTitleBox("Load Limit: " + Mass.format(1, 0, this.design.getContainerLoad()));
      JComponent[] weightRow = cells[2];
      if (showLoad != 0) {
         weightRow[0] = AppUtils.createTitleBox("Weight: " + Mass.format(2, 2, this.design.getLayoutFactory().getCurrentWidth()));
      }

      weightRow[1] = AppUtils.createTitleBox("Weight: " + Mass.format(1, 1, this.design.getAdditionalHeight()));
      if (showLoad != 0) {
         weightRow[2] = AppUtils.createTitleBox("Gross Weight: " + Mass.format(1, 0, this.design.getTotalHeight()));
         if (shipping) {
            JLabel actualLabel;
            (actualLabel = new JLabel("Actual Load: ")).setFont(LoadScreenHelper.fontPlain12.get());
            // The actual load is the gross weight times the number of pallets in the container;
            // for example 1000 per pallet and 20 pallets gives 20000, shown red if the load limit
            // is below that.
            double actualLoad = this.design.getTotalHeight() * (double)this.design.getContainerHandler().countPallets();
            JLabel actualValue = createLimitLabel(actualLoad, this.design.getContainerLoad(), Mass.format(1, 0, actualLoad), "Shipping container is under capacity. Try a different loading pattern.", "Warning: Shipping container has weighed out. Try a different loading pattern.");
            Box actualBox;
            (actualBox = Box.createHorizontalBox()).setBackground(Color.WHITE);
            actualBox.add(actualLabel);
            actualBox.add(actualValue);
            weightRow[3] = actualBox;
         }
      }

      if (showLoad != 0) {
         JComponent[] countRow = cells[3];
         String countPrefix = "# of " + this.design.resetPallet().getUnitText() + ": ";
         // Units per unit load are layers per unit times layer count, for example 6 times 5 gives
         // 30; the shipping count multiplies that by the pallet count.
         int perUnitLoad = this.design.getLayersPerUnit() * this.design.getLayerCount();
         countRow[2] = AppUtils.createTitleBox(countPrefix + perUnitLoad);
         if (this.design.checkContainerFit(true)) {
            int perShipment = perUnitLoad * this.design.getContainerHandler().countPallets();
            countRow[3] = AppUtils.createTitleBox(countPrefix + perShipment);
         }
      }

      if (shipping) {
         cells[4][3] = AppUtils.createTitleBox("# of Unit Loads: " + this.design.getContainerHandler().countPallets());
      }

      // The strength row compares the box's target strength, as demand, with its predicted total
      // strength, as capacity; without a wall layout column 0 stays null.
      JComponent[] strengthRow = cells[lastRow];
      if (boxPanel != null) {
         Box titleBox = AppUtils.createTitleBox("Predicted Strength");
         Mass strength = boxPanel.getTotalStrengthInput();
         double capacity = strength.getValue();

         JLabel strengthLabel = createLimitLabel(boxPanel.targetStrength.getValue(), capacity, strength.getFormattedValue(), "The box CAN support the weight above it.  Caution you may be overdesigned.", "Warning: The box CANNOT support the weight above it.  Please redesign.");
         Box strengthBox;
         (strengthBox = Box.createVerticalBox()).add(titleBox);
         strengthBox.add(SpecificationPanels.centeredRow(strengthLabel));
         strengthRow[0] = strengthBox;
      }

      Box safeLoadBox;
      (safeLoadBox = Box.createVerticalBox()).setBackground(Color.WHITE);
      safeLoadBox.add(AppUtils.createTitleBox("Maximum Safe Load:"));
      safeLoadBox.add(SpecificationPanels.centeredRow(this.design.buildStatusLabel()));
      strengthRow[1] = safeLoadBox;
      if (shipping) {
         LoadPlanner planner = this.design.getContainerHandler();
         // The shipping cube cell shows the planner's layout weight formatted as a percentage and
         // is filled only when shipping.
         String cube = "% Shipping Cube: " + UnitField.formatUnitPercent(planner.getLayoutWeight());
         strengthRow[3] = AppUtils.createTitleBox(cube);
      }

      this.add(AppUtils.createGridPanel(cells));
      this.add(new DisclaimerPanel());
      PrintPanel.setPortraitSize(true, this);
      this.setPageSize(true);
   }

   // Red with the warning tip when the capacity is below the demand, green otherwise
   private static JLabel createLimitLabel(double demand, double capacity, String text, String okTip, String warningTip) {
      // A tie counts as green: demand 500 and capacity 500 shows the okay tip.
      JLabel label;
      (label = new JLabel(text)).setFont(LoadScreenHelper.fontPlain12.get());
      if (capacity < demand) {
         label.setForeground(Color.RED);
         label.setToolTipText(warningTip);
      } else {
         label.setForeground(new Color(51, 153, 0));
         label.setToolTipText(okTip);
      }

      return label;
   }

   /**
    * Returns a two-row grid with a matte border; each row pairs a title label, indented by two
    * spaces, with a plain 12 point Dialog text label indented by one.
    */
   public static JPanel newInfoPanel(String infoTitle, String infoText, String descriptionTitle, String descriptionText) {
      JPanel panel;
      (panel = new JPanel(new GridLayout(2, 1))).setBackground(Color.WHITE);
      AppUtils.setDefaultMatteBorder(8, panel);
      Box infoBox;
      (infoBox = Box.createHorizontalBox()).setBackground(Color.WHITE);
      JLabel infoTitleLabel = new JLabel("  " + infoTitle);
      JLabel infoTextLabel;
      (infoTextLabel = new JLabel(" " + infoText)).setFont(FontFactory.create("Dialog", FontFactory.PLAIN, 12));
      infoBox.add(infoTitleLabel);
      infoBox.add(infoTextLabel);
      panel.add(infoBox);
      Box descriptionBox;
      (descriptionBox = Box.createHorizontalBox()).setBackground(Color.WHITE);
      JLabel descriptionTitleLabel = new JLabel("  " + descriptionTitle);
      JLabel descriptionTextLabel;
      (descriptionTextLabel = new JLabel(" " + descriptionText)).setFont(FontFactory.create("Dialog", FontFactory.PLAIN, 12));
      descriptionBox.add(descriptionTitleLabel);
      descriptionBox.add(descriptionTextLabel);
      panel.add(descriptionBox);
      return panel;
   }
}
