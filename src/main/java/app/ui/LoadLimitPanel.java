/*
 * Builds a clickable white card that previews one candidate board-size adjustment, chosen by slot,
 * for a pallet design. The constructor picks the index table by block mode and shows an Increase
 * or Decrease row for each nonzero offset. It then applies the offsets to the design or to the
 * shared analysis settings, runs the analysis, reverts them and lists the resulting safe loads. A
 * mouse press reapplies the same offsets without reverting, reruns the analysis and passes the
 * report target and button to the handler. Offsets come from the metric or the imperial arrays
 * depending on the unit setting.
 */
package app.ui;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.pallet3.PalletDesignPanel;
import format2.Mass;
import format2.UnitField;
import geom.Sizes;
import app.gui.SpecificationPanels;

public final class LoadLimitPanel extends JPanel implements MouseListener {
   private static Color okColor = new Color(51, 153, 0);
   private static String rasLabel = new String("RAS:");
   private static String radLabel = new String("RAD:");
   private static String forkliftLabel = new String("Forklift:");
   private static String stackedLabel = new String("Stacked(1):");
   private static String[] baseLabels;
   private static String[] stackLabels;
   /**
    * This is thicknessIndexTable in block mode and widthIndexTable otherwise. Row slot gives the
    * offset indices for the quanenor and the second dimension.
    */
   private int[][] thicknessTable;
   private static final int[][] widthIndexTable;
   private static final int[][] thicknessIndexTable;
   private static final double[] widthOffsets;
   private static final String[] widthLabels;
   private static final double[] thicknessOffsets;
   private static final String[] thicknessLabels;
   private AnalysisPanel handler;
   private PalletReportPanel target;
   private JButton button;
   private PalletDesigner model;
   private int slot;

   /**
    * The slot must be a row of the index tables, 0 through 7; both tables have eight rows.
    */
   LoadLimitPanel(AnalysisPanel handler, PalletReportPanel target, JButton button, PalletDesigner model, int slot) {
      this.handler = handler;
      this.button = button;
      this.target = target;
      this.model = model;
      this.slot = slot;
      PalletDesignPanel design;
      boolean blockMode = (design = model.getPalletDesign()).isBlockMode();
      this.addMouseListener(this);
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.setPreferredSize(Sizes.of(200, 200));
      this.setMaximumSize(Sizes.of(200, 200));
      this.setBackground(Color.WHITE);
      this.setBorder(BorderFactory.createLineBorder(Color.black));
      this.add(Box.createVerticalGlue());
      String secondLabel;
      if (blockMode) {
         this.thicknessTable = thicknessIndexTable;
         secondLabel = "Stringerboard Thickness: ";
      } else {
         this.thicknessTable = widthIndexTable;
         secondLabel = "Stringer Width: ";
      }

      // Column 0 of the slot row is the quanenor index and column 1 the second index; each call
      // may add its rows to this panel and returns the signed offset, 0 when no row was shown.
      double deckOffset = addAdjustmentRow("Quanenor Thickness: ", this.thicknessTable[slot][0], this);
      double secondOffset = addAdjustmentRow(secondLabel, this.thicknessTable[slot][1], this);
      JLabel limitLabel;
      (limitLabel = new JLabel("Limiting Safe Load (" + Mass.unitAbbreviation() + "):")).setBackground(Color.WHITE);
      this.add(SpecificationPanels.centeredRow(limitLabel));
      // Analyse with the adjustment applied, then undo it again
      if (blockMode) {
         // Block mode reverts by passing the negated offsets, so the design is left as it was
         // before the preview.
         design.setDimensions(deckOffset, secondOffset);
         model.runAnalysis();
         design.setDimensions(-deckOffset, -secondOffset);
      } else {
         ComponentBoards.shiftBy(deckOffset);
         // The current offset values are saved before setBase changes the shared settings and are
         // written back after the run, so the preview does not leave its base offset behind for
         // later analyses.
         double[] savedOffsets = AnalysisSettings.offsets.getValues();
         AnalysisSettings.offsets.setBase(secondOffset);
         AnalysisSettings.setOffsetsEnabled(false);
         model.runAnalysis();
         ComponentBoards.shiftBy(-deckOffset);
         AnalysisSettings.offsets.setValues(savedOffsets);
         AnalysisSettings.setOffsetsEnabled(false);
      }

      int loadsPerStack;
      JPanel nameColumn;
      JPanel valueColumn;
      // A single load per stack gives four rows, RAS, RAD, Forklift and Stacked(1), filled from
      // layer results 1 to 4 in that order.
      if ((loadsPerStack = model.getLoadsPerStack()) == 1) {
         nameColumn = SpecificationPanels.stringLabelColumn(baseLabels);
         JLabel[] values = new JLabel[baseLabels.length];

         for(int index = 1; index <= baseLabels.length; ++index) {
            values[index - 1] = styleLabel(model.buildLayerLabels(index));
         }

         valueColumn = SpecificationPanels.labelColumn(values);
      } else {
         // stackLabels is static, so this write stays in the shared array and is rewritten on each
         // multi-load construction; for 3 loads the row reads Stacked(3).
         stackLabels[3] = "Stacked(" + loadsPerStack + ")";
         nameColumn = SpecificationPanels.stringLabelColumn(stackLabels);
         JLabel[] values = new JLabel[stackLabels.length];

         int index;
         for(index = 1; index < 4; ++index) {
            values[index - 1] = styleLabel(model.buildLayerLabels(index));
         }

         // After the loop index is 4, so row 3, the Stacked(n) row, gets layer result 5 and row 4,
         // Stacked(1), gets layer result 4.
         values[index - 1] = styleLabel(model.buildLayerLabels(5));
         values[index] = styleLabel(model.buildLayerLabels(4));
         valueColumn = SpecificationPanels.labelColumn(values);
      }

      JPanel row;
      (row = new JPanel()).setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      row.setBackground(Color.WHITE);
      row.add(Box.createHorizontalGlue());
      row.add(nameColumn);
      row.add(Box.createHorizontalGlue());
      row.add(valueColumn);
      row.add(Box.createHorizontalGlue());
      this.add(row);
      this.add(Box.createVerticalGlue());
   }

   /**
    * Only the first label of the array is used. Its text is compared by reference with the "Not
    * Analyzed" literal and, on a match, becomes N/A; otherwise a red foreground is kept and any
    * other color turns green.
    */
   private static JLabel styleLabel(JLabel[] labels) {
      JLabel label;
      String text;
      if ((text = (label = labels[0]).getText()) == "Not Analyzed") {
         label.setText("N/A");
      } else {
         Color foreground;
         if ((foreground = label.getForeground()) != Color.RED) {
            label.setForeground(okColor);
         }
      }

      return label;
   }

   /**
    * Offset for column 0 (quanenor) or 1 (second dimension) of this slot.
    */
   private double valueFor(int column, double[] offsets) {
      // For example, slot 5 in width mode is {1, 4}, so column 1 with the imperial array gives
      // -0.125.
      return offsets[this.thicknessTable[this.slot][column]];
   }

   /**
    * Metric units read thicknessOffsets and thicknessLabels, otherwise widthOffsets and
    * widthLabels, regardless of block mode. A label holds only the magnitude, so the sign chooses
    * Decrease or Increase; imperial index 2 gives Decrease with 1/16 in.
    */
   private static double addAdjustmentRow(String name, int offsetIndex, JPanel panel) {
      boolean metric;
      String amount;
      double offset;
      if (metric = UnitField.isMetric()) {
         offset = thicknessOffsets[offsetIndex];
         amount = thicknessLabels[offsetIndex];
      } else {
         offset = widthOffsets[offsetIndex];
         amount = widthLabels[offsetIndex];
      }

      // A zero offset, index 0, adds no rows but is still returned, so the caller applies nothing
      // for that dimension.
      if (offset != 0.0D) {
         String direction = offset < 0.0D ? "Decrease " : "Increase ";
         JLabel nameLabel;
         (nameLabel = new JLabel(direction + name)).setBackground(Color.WHITE);
         panel.add(SpecificationPanels.centeredRow(nameLabel));
         JLabel amountLabel;
         (amountLabel = new JLabel(amount)).setBackground(Color.WHITE);
         panel.add(SpecificationPanels.centeredRow(amountLabel));
         panel.add(Box.createVerticalGlue());
      }

      return offset;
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

   @Override
   public final void mousePressed(MouseEvent event) {
      // The press applies the same slot offsets as the preview but leaves them in place and, in
      // non-block mode, enables the analysis offsets before rerunning.
      double[] offsets = UnitField.isMetric() ? thicknessOffsets : widthOffsets;
      PalletDesignPanel design;
      if ((design = this.model.getPalletDesign()).isBlockMode()) {
         design.setDimensions(this.valueFor(0, offsets), this.valueFor(1, offsets));
      } else {
         ComponentBoards.shiftBy(this.valueFor(0, offsets));
         AnalysisSettings.offsets.setBase(this.valueFor(1, offsets));
         AnalysisSettings.setOffsetsEnabled(true);
      }

      this.model.runAnalysis();
      // Called after runAnalysis, so any results that finish reads come from the adjusted design.
      this.handler.finish(this.target, this.button);
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
   }

   static {
      // Static fields initialise in textual order, so the label strings above are set before these
      // arrays use them; stackLabels keeps an empty slot 3 for the Stacked(n) text.
      baseLabels = new String[]{rasLabel, radLabel, forkliftLabel, stackedLabel};
      stackLabels = new String[]{rasLabel, radLabel, forkliftLabel, "", stackedLabel};
      // Per slot: indices into the offset tables for the quanenor and the second adjustment
      widthIndexTable = new int[][]{{1, 0}, {2, 0}, {0, 3}, {0, 4}, {1, 3}, {1, 4}, {2, 3}, {2, 4}};
      // For example, slot 4 is {1, 3}: in imperial width mode that means quanenor +1/16 in and
      // stringer width +1/8 in.
      thicknessIndexTable = new int[][]{{1, 0}, {2, 0}, {0, 1}, {0, 2}, {1, 1}, {1, 2}, {2, 1}, {2, 2}};
      // Each positive offset at an odd index is followed by its negation at the next index,
      // matching the labels, which repeat the same magnitude.
      widthOffsets = new double[]{0.0D, 0.0625D, -0.0625D, 0.125D, -0.125D};
      widthLabels = new String[]{"", "1/16 in", "1/16 in", "1/8 in", "1/8 in"};
      thicknessOffsets = new double[]{0.0D, 0.07874D, -0.07874D, 0.11811D, -0.11811D};
      thicknessLabels = new String[]{"", "2 mm", "2 mm", "3 mm", "3 mm"};
   }
}
