/*
 * Builds the drum step of the pallet load wizard. The constructor selects the "Drum" layout from
 * the shared PalletDesigner and makes it the current layout. It then lays out a header of step and
 * mode tabs, a sidebar and a scrolling form built from the DrumLoad model's own input components,
 * so this panel keeps no copies of the values. actionPerformed answers "Next" and "Back" by
 * building the neighbouring panel and handing it to the designer, and mousePressed routes tab
 * presses. The plastic row's visibility is decided once, at the end of construction, from the
 * material box's current selection.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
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

import app.lanbelor.DrumLoad;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.Sizes;

// Drum dimensions panel used when the user chooses drums in the package menu.
public final class DrumPanel extends JPanel implements ActionListener, MouseListener {
   private JPanel headerPanel=LoadScreenHelper.createFramedPanel();
   private JPanel listPanel=new JPanel();
   private JPanel gridPanel=new JPanel();
   /**
    * Field initialisers run in declaration order, so gridPanel already exists when it is wrapped
    * here; declaring this above gridPanel would wrap null.
    */
   private JScrollPane scrollPane=PalletReportPanel.wrapInScrollPane(this.gridPanel);
   private JPanel detailsPanel=new JPanel();
   private JLabel materialLabel=new JLabel("Material:");
   private JLabel plasticLabel=new JLabel("Plastic:");
   private JLabel titleLabel=LoadScreenHelper.titleLabel("Drums");
   private DrumLoad drumModel=null;
   private PalletDesigner wizard=null;
   /**
    * Filled by addStepTabs in the constructor; mousePressed reads index 1, so at least two tabs
    * must come back.
    */
   private ModeTab[] buttons=null;

   public DrumPanel(PalletDesigner designer) {
      this.wizard=designer;
                this.drumModel=(DrumLoad)this.wizard.selectLayout("Drum");
                // Read from the model before it becomes the designer's layout, then passed to
                // addModeTabs below.
                boolean customMode = this.drumModel.isSelected(1);
                this.wizard.setLayout(this.drumModel);
                // Each load panel passes its own number here: 4 for drums, while the pail,
                // roll/coil and RPC panels pass 5, 6 and 7.
                this.wizard.setSelectedGroup(null, 4);
                this.setBackground(Color.WHITE);
                this.setPreferredSize(Sizes.dimension(500, 500));
                this.setLayout(new BorderLayout());
                this.listPanel.setBackground(Color.WHITE);
                this.listPanel.setPreferredSize(Sizes.dimension(500, 500));
                this.listPanel.setBorder(BorderFactory.createLineBorder(Color.black));
                this.listPanel.setLayout(new BorderLayout());
                this.gridPanel.setBackground(Color.WHITE);
                this.gridPanel.setLayout(new GridBagLayout());
                // Starts hidden; the check at the end of the constructor shows it again only for
                // the matching material index.
                this.detailsPanel.setVisible(false);
                this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                JPanel panel = new JPanel();
                // This panel goes in as the listener argument, and the returned tabs are kept for
                // mousePressed.
                this.buttons = LoadScreenHelper.addStepTabs(0, this.drumModel, panel, this);
                JPanel tabPanel = new JPanel();
                LoadScreenHelper.addModeTabs(this, customMode, tabPanel);
                this.headerPanel.add(panel, "West");
                this.headerPanel.add(tabPanel, "East");
                JPanel firstRow = new JPanel();
                firstRow.setPreferredSize(Sizes.dimension(650, 300));
                firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.Y_AXIS));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(new JLabel("Dimensions:"));
                firstRow.add(SpecificationPanels.whitePairRow(this.drumModel.getDiameterInput(), this.drumModel.getHeightInput(), 2));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(SpecificationPanels.sizedRow(120, this.drumModel.getCapacityInput()));
                // BoxLayout shares spare height among glue components, so the three stacked glues
                // give the gap before the weight row about three times the share of a single glue.
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(SpecificationPanels.twoFieldRow(this.drumModel.getFilledWeightInput(), this.drumModel.getEmptyWeightInput()));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                JPanel materialFlow = new JPanel(new FlowLayout(FlowLayout.LEFT));
                materialFlow.setBackground(Color.WHITE);
                materialFlow.add(this.materialLabel);
                materialFlow.add(this.drumModel.materialBox);
                firstRow.add(materialFlow);
                this.detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                this.detailsPanel.setBackground(Color.WHITE);
                this.detailsPanel.add(this.plasticLabel);
                this.detailsPanel.add(this.drumModel.plasticBox);
                firstRow.add(this.detailsPanel);
                firstRow.add(Box.createVerticalGlue());
      // The surrounding form gets the designer's shared desired load, maximum, layers and height
      // requirement fields, the same ones every load panel passes, so those values are common to
      // all load types.
      this.gridPanel.add(new SpecificationPanels(firstRow, "Drums", this.wizard.getDesiredLoadField(), this.wizard.getMaximumField(), this.wizard.getLayersField(), this.wizard.getHeightRequirementField(), this.wizard.setMaxLoadsEnabled(true)));
      this.listPanel.add(this.titleLabel, "North");
      this.listPanel.add(this.scrollPane, "Center");
      this.add(this.headerPanel, "North");
      this.add(LoadScreenHelper.createDefaultSidebar(this.wizard), "West");
      this.add(this.listPanel, "Center");
      DrumLoad load = this.drumModel;
      DrumPanel target = this;
      // The plastic choice is only shown for the second material
      if(load.materialBox.getSelectedIndex() == 1) {
         target.detailsPanel.setVisible(true);
         target.plasticLabel.setVisible(true);
         target.drumModel.plasticBox.setVisible(true);
      } else {
         target.detailsPanel.setVisible(false);
         target.plasticLabel.setVisible(false);
         target.drumModel.plasticBox.setVisible(false);
      }

   }

   public final void actionPerformed(ActionEvent event) {
      // Both branches build the next panel before checkOverhang runs, so that panel's constructor
      // changes the designer first. Back returns to PackageMenu, whose constructor resets the
      // pallet.
      if(event.getActionCommand() == "Next") {
         StabilizerPanel next = new StabilizerPanel(this.wizard);
         this.wizard.checkOverhang();
         this.wizard.openPanel(next);
      } else if(event.getActionCommand() == "Back") {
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
      DrumPanel panel = this;
      // When selectCustomTab accepts the press, the source is swapped for the second step tab, so
      // handleTabClick treats it as a press on that tab.
      if(LoadScreenHelper.selectCustomTab(this.wizard, source)) {
         source = this.buttons[1];
      }

      // Only a press that handleTabClick reports as unhandled is compared with the shared static
      // modesTab, which opens the designer's details view.
      if(!LoadScreenHelper.handleTabClick(this.wizard, source, this.buttons)) {
         ModeTab modesTab = LoadScreenHelper.modesTab;
         Object obj = source;
         DrumPanel target = panel;
         if(obj == modesTab) {
            target.wizard.openDetails();
         }
      }
   }

   public final void mouseReleased(MouseEvent event) {
   }
}
