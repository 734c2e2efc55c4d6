/*
 * Builds the pail step of the pallet load wizard. The constructor selects the "Pail" layout from
 * the shared PalletDesigner, makes it current, and assembles a header of step and mode tabs, a
 * sidebar and a scrolling form. The form is made from the PailEditor's own fields for diameters,
 * height, capacity, wall thickness, weights and material. actionPerformed handles "Next" by
 * setting a stack height limit from pail and designer values and moving to the stabilizer step,
 * and handles "Back" by returning to PackageMenu. mousePressed routes tab presses.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.lanbelor.PailEditor;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.Sizes;

public final class PailPanel extends JPanel implements ActionListener, MouseListener {
   private JPanel headerPanel=LoadScreenHelper.createFramedPanel();
   private JPanel listPanel=new JPanel();
   private JPanel gridPanel=new JPanel();
   /**
    * gridPanel is declared first, so it is already built when this initialiser wraps it.
    */
   private JScrollPane scrollPane=PalletReportPanel.wrapInScrollPane(this.gridPanel);
   private JLabel plasticLabel=new JLabel("Plastic: ");
   private JLabel titleLabel=LoadScreenHelper.titleLabel("Pails");
   private PailEditor pailModel=null;
   private PalletDesigner wizard=null;
   /**
    * Set by addStepTabs; mousePressed reads index 1, so at least two tabs must come back.
    */
   private ModeTab[] buttons=null;

   public PailPanel(PalletDesigner designer) {
      this.wizard=designer;
                this.pailModel=(PailEditor)this.wizard.selectLayout("Pail");
                // Read before the model becomes the designer's layout, then passed to addModeTabs.
                boolean customMode = this.pailModel.isSelected(1);
                this.wizard.setLayout(this.pailModel);
                // The pail panel's own number; the drum panel passes 4 here.
                this.wizard.setSelectedGroup(null, 5);
                this.setBackground(Color.WHITE);
                this.setPreferredSize(Sizes.dimension(500, 500));
                this.setLayout(new BorderLayout());
                this.listPanel.setBackground(Color.WHITE);
                this.listPanel.setPreferredSize(Sizes.dimension(500, 500));
                this.listPanel.setBorder(BorderFactory.createLineBorder(Color.black));
                this.listPanel.setLayout(new BorderLayout());
                // No layout is set on gridPanel, so it keeps the JPanel default FlowLayout, unlike
                // the GridBagLayout used by the drum and RPC forms.
                this.gridPanel.setBackground(Color.WHITE);
                this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                JPanel tabContainer = new JPanel();
                this.buttons = LoadScreenHelper.addStepTabs(0, this.pailModel, tabContainer, this);
                JPanel modeContainer = new JPanel();
                LoadScreenHelper.addModeTabs(this, customMode, modeContainer);
                this.headerPanel.add(tabContainer, "West");
                this.headerPanel.add(modeContainer, "East");
                JPanel firstRow = new JPanel();
                firstRow.setPreferredSize(Sizes.dimension(650, 300));
                firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.Y_AXIS));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(new JLabel("Dimensions:"));
                firstRow.add(SpecificationPanels.threeFieldRow(this.pailModel.getTopDiameterField(), this.pailModel.getBaseDiameterField(), this.pailModel.getHeightField()));
                firstRow.add(Box.createVerticalGlue());
                // Glue before, between and after the capacity and wall thickness rows shares spare
                // width equally, keeping the pair spread across the row.
                Box capacityRow = Box.createHorizontalBox();
                capacityRow.setBackground(Color.WHITE);
                capacityRow.add(Box.createHorizontalGlue());
                capacityRow.add(SpecificationPanels.sizedRow(120, this.pailModel.getCapacityField()));
                capacityRow.add(Box.createHorizontalGlue());
                capacityRow.add(SpecificationPanels.sizedRow(120, this.pailModel.wallThickness));
                capacityRow.add(Box.createHorizontalGlue());
                firstRow.add(capacityRow);
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(SpecificationPanels.twoFieldRow(this.pailModel.getFilledWeightField(), this.pailModel.getEmptyWeightField()));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                // BoxLayout respects maximum size, so this cap keeps the combo from stretching
                // across the spare width of the row.
                this.pailModel.materialBox.setMaximumSize(Sizes.dimension(80, 18));
                // One glue before the label and four after it leave the label and combo at about
                // one fifth of the spare width from the left.
                Box secondRow = SpecificationPanels.emptyRow();
                secondRow.add(Box.createHorizontalGlue());
                secondRow.add(this.plasticLabel);
                secondRow.add(this.pailModel.materialBox);
                secondRow.add(Box.createHorizontalGlue());
                secondRow.add(Box.createHorizontalGlue());
                secondRow.add(Box.createHorizontalGlue());
                secondRow.add(Box.createHorizontalGlue());
                firstRow.add(secondRow);
                firstRow.add(Box.createVerticalGlue());
      // The surrounding form takes the designer's shared load, maximum, layers and height
      // requirement fields, the same fields every load panel passes.
      this.gridPanel.add(new SpecificationPanels(firstRow, "Pails", this.wizard.getDesiredLoadField(), this.wizard.getMaximumField(), this.wizard.getLayersField(), this.wizard.getHeightRequirementField(), this.wizard.setMaxLoadsEnabled(true)));
      this.listPanel.add(this.titleLabel, "North");
      this.listPanel.add(this.scrollPane, "Center");
      this.add(this.headerPanel, "North");
      this.add(LoadScreenHelper.createDefaultSidebar(this.wizard), "West");
      this.add(this.listPanel, "Center");
   }

   public final void actionPerformed(ActionEvent event) {
      if(event.getActionCommand() == "Next") {
         // The limit is filled weight × layers × loads per stack, minus one filled weight,
         // truncated by the int cast. Example: 20.5 × 4 × 2 − 20.5 = 143.5, which becomes 143 and
         // is passed as 143.0.
         this.wizard.setStackHeightLimit((double)(int)(this.pailModel.getFilledWeight() * this.wizard.getLayerCount() * this.wizard.getLoadsPerStack() - this.pailModel.getFilledWeight()));
         StabilizerPanel next = new StabilizerPanel(this.wizard);
         this.wizard.checkOverhang();
         this.wizard.openPanel(next);
      } else if(event.getActionCommand() == "Back") {
         // PackageMenu's constructor resets the pallet, and it is built before checkOverhang runs.
         PackageMenu menu = new PackageMenu(this.wizard);
         this.wizard.checkOverhang();
         this.wizard.openPanel(menu);
      }

   }

   /**
    * The empty handlers exist only to satisfy MouseListener; only presses are acted on.
    */
   public final void mouseClicked(MouseEvent event) {
   }

   public final void mouseEntered(MouseEvent event) {
   }

   public final void mouseExited(MouseEvent event) {
   }

   public final void mousePressed(MouseEvent event) {
      Object source = event.getSource();
      PailPanel panel = this;
      // A press that selectCustomTab accepts is redirected to the second step tab before
      // handleTabClick sees it.
      if(LoadScreenHelper.selectCustomTab(this.wizard, source)) {
         source = this.buttons[1];
      }

      // Only presses left unhandled are compared with the shared modesTab, which opens the
      // designer's details view.
      if(!LoadScreenHelper.handleTabClick(this.wizard, source, this.buttons)) {
         ModeTab modesTab = LoadScreenHelper.modesTab;
         Object obj = source;
         PailPanel target = panel;
         if(obj == modesTab) {
            target.wizard.openDetails();
         }
      }
   }

   public final void mouseReleased(MouseEvent event) {
   }
}
