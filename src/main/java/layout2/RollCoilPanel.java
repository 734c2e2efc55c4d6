/*
 * Builds the roll and coil step of the pallet load wizard. The constructor selects the "RollCoil"
 * layout from the shared PalletDesigner, makes it current, and assembles a header of step and mode
 * tabs, a sidebar and a scrolling form. Unlike the other load panels, the form gets a second
 * block, materialPanel, holding the editor's three choice buttons and its built panel.
 * actionPerformed applies the stacked load before moving to the stabilizer step on "Next", and
 * returns to PackageMenu on "Back". mousePressed routes tab presses.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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

import app.lanbelor.RollCoilEditor;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.Sizes;

public final class RollCoilPanel extends JPanel implements ActionListener, MouseListener {
   private JPanel headerPanel=LoadScreenHelper.createFramedPanel();
   private JPanel listPanel=new JPanel();
   private JPanel gridPanel=new JPanel();
   /**
    * gridPanel is declared above, so it already exists when this initialiser wraps it.
    */
   private JScrollPane scrollPane=PalletReportPanel.wrapInScrollPane(this.gridPanel);
   private JLabel productLabel=new JLabel("Product:");
   private JLabel titleLabel=LoadScreenHelper.titleLabel("Rolls / Coils");
   private RollCoilEditor rollCoilModel=null;
   private PalletDesigner wizard=null;
   /**
    * Set by addStepTabs; mousePressed reads index 1, so at least two tabs must come back.
    */
   private ModeTab[] buttons=null;

   public RollCoilPanel(PalletDesigner designer) {
      this.wizard=designer;
                this.rollCoilModel=(RollCoilEditor)this.wizard.selectLayout("RollCoil");
                // Read before the model becomes the designer's layout, then passed to addModeTabs.
                boolean customMode = this.rollCoilModel.isSelected(1);
                this.wizard.setLayout(this.rollCoilModel);
                // This panel's own number; the drum, pail and RPC panels pass 4, 5 and 7.
                this.wizard.setSelectedGroup(null, 6);
                this.setBackground(Color.WHITE);
                // The preferred height of 520 is taller than the 500 the other load panels use.
                this.setPreferredSize(Sizes.dimension(500, 520));
                this.setLayout(new BorderLayout());
                this.listPanel.setBackground(Color.WHITE);
                this.listPanel.setPreferredSize(Sizes.dimension(500, 500));
                this.listPanel.setBorder(BorderFactory.createLineBorder(Color.black));
                this.listPanel.setLayout(new BorderLayout());
                this.gridPanel.setBackground(Color.WHITE);
                // A vertical BoxLayout stacks the single SpecificationPanels child added at the
                // end of the constructor.
                this.gridPanel.setLayout(new BoxLayout(this.gridPanel, BoxLayout.Y_AXIS));
                this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                JPanel tabContainer = new JPanel();
                this.buttons = LoadScreenHelper.addStepTabs(0, this.rollCoilModel, tabContainer, this);
                JPanel modeContainer = new JPanel();
                LoadScreenHelper.addModeTabs(this, customMode, modeContainer);
                this.headerPanel.add(tabContainer, "West");
                this.headerPanel.add(modeContainer, "East");
                JPanel firstRow = new JPanel();
                // At 180 this block is shorter than the 300 used elsewhere, because the choice
                // buttons go into the separate materialPanel.
                firstRow.setPreferredSize(Sizes.dimension(650, 180));
                firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.Y_AXIS));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(new JLabel("Dimensions:"));
                firstRow.add(SpecificationPanels.threeFieldRow(this.rollCoilModel.getInsideDiameterField(), this.rollCoilModel.getOutsideDiameterField(), this.rollCoilModel.getHeightField()));
                firstRow.add(Box.createVerticalGlue());
                // Roll and coil panels have a single weight field, centred in its own row, where
                // the drum and pail panels have a filled and empty weight pair.
                firstRow.add(SpecificationPanels.centeredRow(this.rollCoilModel.getWeightField()));
                firstRow.add(Box.createVerticalGlue());
                JPanel typeRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
                typeRow.setBackground(Color.WHITE);
                typeRow.add(this.productLabel);
                typeRow.add(this.rollCoilModel.materialCombo);
                firstRow.add(typeRow);
                firstRow.add(Box.createVerticalGlue());
                JPanel lengthWidthRow = new JPanel(new BorderLayout());
                lengthWidthRow.setBackground(Color.WHITE);
                lengthWidthRow.setPreferredSize(Sizes.dimension(350, 150));
                lengthWidthRow.add(this.rollCoilModel.lengthButton, "West");
                lengthWidthRow.add(this.rollCoilModel.widthButton, "East");
                // One row of three equal cells with a 5-pixel gap between them holds the editor's
                // length, width and vertical buttons.
                JPanel materialRow = new JPanel(new GridLayout(1, 3, 5, 0));
                materialRow.setBackground(Color.WHITE);
                materialRow.add(this.rollCoilModel.lengthButton);
                materialRow.add(this.rollCoilModel.widthButton);
                materialRow.add(this.rollCoilModel.verticalButton);
                JPanel materialPanel = new JPanel();
                materialPanel.setLayout(new BoxLayout(materialPanel, BoxLayout.Y_AXIS));
                materialPanel.setBackground(Color.WHITE);
                materialPanel.add(materialRow);
                // buildPanel supplies the editor's own component, stacked under the button row.
                materialPanel.add(this.rollCoilModel.buildPanel());
      // This SpecificationPanels constructor also takes materialPanel, which the other load panels
      // do not pass.
      this.gridPanel.add(new SpecificationPanels(firstRow, materialPanel, "Rolls/Coils", this.wizard.getDesiredLoadField(), this.wizard.getMaximumField(), this.wizard.getLayersField(), this.wizard.getHeightRequirementField(), this.wizard.setMaxLoadsEnabled(true)));
      this.listPanel.add(this.titleLabel, "North");
      this.listPanel.add(this.scrollPane, "Center");
      this.add(this.headerPanel, "North");
      this.add(LoadScreenHelper.createDefaultSidebar(this.wizard), "West");
      this.add(this.listPanel, "Center");
   }

   public final void actionPerformed(ActionEvent event) {
      if(event.getActionCommand() == "Next") {
         // applyStackedLoad runs before StabilizerPanel is built, so that constructor already sees
         // its result; the pail panel sets a stack height limit at this point instead.
         this.wizard.applyStackedLoad();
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
      RollCoilPanel panel = this;
      // A press that selectCustomTab accepts is redirected to the second step tab, so
      // handleTabClick treats it as a press on that tab.
      if(LoadScreenHelper.selectCustomTab(this.wizard, source)) {
         source = this.buttons[1];
      }

      // Only presses left unhandled are compared with the shared modesTab, which opens the
      // designer's details view.
      if(!LoadScreenHelper.handleTabClick(this.wizard, source, this.buttons)) {
         ModeTab modesTab = LoadScreenHelper.modesTab;
         Object obj = source;
         RollCoilPanel target = panel;
         if(obj == modesTab) {
            target.wizard.openDetails();
         }
      }
   }

   public final void mouseReleased(MouseEvent event) {
   }
}
