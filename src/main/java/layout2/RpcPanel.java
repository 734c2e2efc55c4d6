/*
 * Builds the RPC and tote step of the pallet load wizard. The constructor selects the "RPC" layout
 * from the shared PalletDesigner, makes it current, and assembles tabs, a sidebar and a scrolling
 * form from the RpcEditor's fields. The bottom length and width row sits in dimensionsBox and is
 * shown only for type index 2. Last of all the constructor stores this panel in the editor's
 * listener field. "Next" leads to InterlockPanel, "Back" to PackageMenu, and mousePressed routes
 * tab presses.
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

import app.lanbelor.RpcEditor;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.Sizes;

public final class RpcPanel extends JPanel implements ActionListener, MouseListener {
   private JPanel headerPanel=LoadScreenHelper.createFramedPanel();
   private JPanel listPanel=new JPanel();
   private JPanel gridPanel=new JPanel();
   /**
    * gridPanel is declared above, so it already exists when this initialiser wraps it.
    */
   private JScrollPane scrollPane=PalletReportPanel.wrapInScrollPane(this.gridPanel);
   private JLabel typeLabel=new JLabel("Type:");
   private JLabel titleLabel=LoadScreenHelper.titleLabel("RPCs / Totes");
   /**
    * Kept as a field so that setDimensionsVisible can show or hide the bottom-size row after
    * construction.
    */
   private Box dimensionsBox;
   private RpcEditor rpcModel=null;
   private PalletDesigner wizard=null;
   /**
    * Set by addStepTabs; mousePressed reads index 1, so at least two tabs must come back.
    */
   private ModeTab[] buttons=null;

   public RpcPanel(PalletDesigner designer) {
      this.wizard=designer;
                this.rpcModel=(RpcEditor)this.wizard.selectLayout("RPC");
                // model holds the boolean from isSelected(1), read before setLayout and passed to
                // addModeTabs.
                boolean model = this.rpcModel.isSelected(1);
                this.wizard.setLayout(this.rpcModel);
                // This panel's own number; the drum, pail and roll/coil panels pass 4, 5 and 6.
                this.wizard.setSelectedGroup(null, 7);
                this.setBackground(Color.WHITE);
                this.setPreferredSize(Sizes.dimension(500, 500));
                this.setLayout(new BorderLayout());
                this.listPanel.setBackground(Color.WHITE);
                this.listPanel.setPreferredSize(Sizes.dimension(500, 500));
                this.listPanel.setBorder(BorderFactory.createLineBorder(Color.black));
                this.listPanel.setLayout(new BorderLayout());
                this.gridPanel.setBackground(Color.WHITE);
                this.gridPanel.setLayout(new GridBagLayout());
                this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                JPanel tabContainer = new JPanel();
                this.buttons = LoadScreenHelper.addStepTabs(0, this.rpcModel, tabContainer, this);
                JPanel modeContainer = new JPanel();
                LoadScreenHelper.addModeTabs(this, model, modeContainer);
                this.headerPanel.add(tabContainer, "West");
                this.headerPanel.add(modeContainer, "East");
                JPanel firstRow = new JPanel();
                firstRow.setPreferredSize(Sizes.dimension(650, 300));
                firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.Y_AXIS));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(new JLabel("Dimensions:"));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(SpecificationPanels.threeFieldRow(this.rpcModel.getLengthField(), this.rpcModel.getWidthField(), this.rpcModel.getHeightField()));
                firstRow.add(Box.createVerticalGlue());
                // The bottom length and width fields get their own box so they can be hidden as
                // one unit.
                this.dimensionsBox = SpecificationPanels.whitePairRow(this.rpcModel.getBottomLengthField(), this.rpcModel.getBottomWidthField(), 2);
                firstRow.add(this.dimensionsBox);
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                // The size control shares a row with the empty weight field, where the drum and
                // pail panels show a filled weight.
                firstRow.add(SpecificationPanels.twoFieldRow(this.rpcModel.getSizeControl(), this.rpcModel.getEmptyWeightField()));
                firstRow.add(Box.createVerticalGlue());
                firstRow.add(Box.createVerticalGlue());
                JPanel typeRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
                typeRow.setBackground(Color.WHITE);
                typeRow.add(this.typeLabel);
                typeRow.add(this.rpcModel.typeCombo);
                firstRow.add(typeRow);
                firstRow.add(Box.createVerticalGlue());
      this.gridPanel.add(new SpecificationPanels(firstRow, "RPCs", this.wizard.getDesiredLoadField(), this.wizard.getMaximumField(), this.wizard.getLayersField(), this.wizard.getHeightRequirementField(), this.wizard.setMaxLoadsEnabled(true)));
      this.listPanel.add(this.titleLabel, "North");
      this.listPanel.add(this.scrollPane, "Center");
      this.add(this.headerPanel, "North");
      this.add(LoadScreenHelper.createDefaultSidebar(this.wizard), "West");
      this.add(this.listPanel, "Center");
      // The bottom-size row starts visible only when typeCombo has index 2 selected. This call
      // must follow the creation of dimensionsBox, which setDimensionsVisible dereferences.
      this.setDimensionsVisible(this.rpcModel.typeCombo.getSelectedIndex() == 2);
      // The editor receives this panel last, once every component exists.
      this.rpcModel.listener = this;
   }

   /**
    * Must only be called after the constructor has assigned dimensionsBox; before that the field
    * is null and this throws NullPointerException.
    */
   public final void setDimensionsVisible(boolean visible) {
      this.dimensionsBox.setVisible(visible);
   }

   public final void actionPerformed(ActionEvent event) {
      if(event.getActionCommand() == "Next") {
         // Unlike the other load panels, "Next" leads to InterlockPanel rather than
         // StabilizerPanel; the panel is built before checkOverhang runs.
         InterlockPanel next = new InterlockPanel(this.wizard);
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
      RpcPanel panel = this;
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
         RpcPanel target = panel;
         if(obj == modesTab) {
            target.wizard.openDetails();
         }
      }
   }

   public final void mouseReleased(MouseEvent event) {
   }
}
