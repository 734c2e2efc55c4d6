/*
 * Builds the Swing screen for bulk bag specifications. It fetches the "BulkBag" model from the
 * host designer, installs it, and lays out step and mode tabs, the host's default sidebar, and a
 * form made of the model's dimension, bulge, weight and material controls. The Next and Back
 * commands call checkOverhang on the host and then commit the stabilizer screen or the package
 * menu. Tab presses go through LoadScreenHelper.handleTabClick using the step tabs built here.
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

import app.lanbelor.BulkBag;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.FontFactory;
import geom.Sizes;

public final class BulkBagPanel extends JPanel implements ActionListener, MouseListener
{
   private JPanel headerPanel;
   private JPanel contentPanel;
   private JPanel listPanel;
   private JScrollPane scrollPane;
   private JLabel dimensionsLabel = new JLabel("Dimensions:");
   private JLabel materialsLabel= new JLabel("Materials:");
   /**
    * Step tabs from addStepTabs. mousePressed uses entry 1 as the target when a custom tab is
    * selected.
    */
   private ModeTab[] bagFields;
   private JLabel titleLabel;
   private BulkBag bulkBagModel;
   private PalletDesigner host;

   public BulkBagPanel(PalletDesigner host)
   {
      this.headerPanel = LoadScreenHelper.createFramedPanel();
      this.contentPanel = new JPanel();
      this.listPanel = new JPanel();
      this.scrollPane = PalletReportPanel.wrapInScrollPane(this.listPanel);
      this.bagFields = null;
      this.titleLabel = LoadScreenHelper.titleLabel("Bulk Bags");
      this.bulkBagModel = null;
      this.host = null;
      this.host = host;
      this.bulkBagModel = (BulkBag)this.host.selectLayout("BulkBag");
      // Read before the model is installed on the host, then passed to addModeTabs.
      boolean flag = this.bulkBagModel.isSelected(1);
      this.host.setLayout(this.bulkBagModel);
      this.host.setSelectedGroup(null, 3);
      setBackground(Color.WHITE);
      setPreferredSize(Sizes.dimension(500, 500));
      setLayout(new BorderLayout());
      this.contentPanel.setBackground(Color.WHITE);
      this.contentPanel.setPreferredSize(Sizes.dimension(500, 500));
      this.contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
      this.contentPanel.setLayout(new BorderLayout());
      this.listPanel.setBackground(Color.WHITE);
      // With default constraints, GridBagLayout centers the single SpecificationPanels added below
      // inside the list panel.
      this.listPanel.setLayout(new GridBagLayout());


      this.dimensionsLabel.setFont(FontFactory.create("Dialog", FontFactory.PLAIN, 12));
      // The HTML text replaces the plain "Dimensions:" text set at construction, showing
      // "Dimensions" in bold and "(Seams):" in the plain 12-point font.
      this.dimensionsLabel.setText("<html><center><b>Dimensions </b>(Seams):</center></html>");

      this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      JPanel steps = new JPanel();
      this.bagFields = LoadScreenHelper.addStepTabs(0, this.bulkBagModel, steps, this);
      JPanel tabsPanel = new JPanel();
      LoadScreenHelper.addModeTabs(this, flag, tabsPanel);
      this.headerPanel.add(steps, "West");
      this.headerPanel.add(tabsPanel, "East");
      JPanel formPanel= new JPanel();
      formPanel.setPreferredSize(Sizes.dimension(650, 300));
      formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.Y_AXIS));
      formPanel.add(Box.createVerticalGlue());
      formPanel.add(this.dimensionsLabel);
      // Length, width and height share one row; bulge, and then filled and empty weight, get rows
      // of their own.
      formPanel.add(SpecificationPanels.createRow(this.bulkBagModel.getLengthField(), this.bulkBagModel.getWidthField(), this.bulkBagModel.getHeightField()));
      formPanel.add(Box.createVerticalGlue());
      formPanel.add(SpecificationPanels.createRow(this.bulkBagModel.getBulgeField()));
      formPanel.add(Box.createVerticalGlue());
      formPanel.add(Box.createVerticalGlue());
      formPanel.add(SpecificationPanels.createRow(this.bulkBagModel.getFilledWeightField(), this.bulkBagModel.getEmptyWeightField()));

      formPanel.add(Box.createVerticalGlue());
      formPanel.add(Box.createVerticalGlue());
      formPanel.add(Box.createVerticalGlue());
      JPanel materialPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      materialPanel.setBackground(Color.WHITE);
      materialPanel.add(this.materialsLabel);
      materialPanel.add(this.bulkBagModel.materialBox);

      formPanel.add(materialPanel);
      formPanel.add(Box.createVerticalGlue());
      // The layers field is passed as null here, where the box screen passes the host's layers
      // field. setMaxLoadsEnabled(true) runs on the host as this line executes.
      this.listPanel.add(new SpecificationPanels(formPanel, "Bulk Bags", this.host.getDesiredLoadField(),
              this.host.getMaximumField(), null,
              this.host.getHeightRequirementField(), this.host.setMaxLoadsEnabled(true)));
      this.contentPanel.add(this.titleLabel, "North");
      this.contentPanel.add(this.scrollPane, "Center");
      add(this.headerPanel, "North");
      // The host's default sidebar is used; this model builds no summary of its own.
      add(LoadScreenHelper.createDefaultSidebar(this.host), "West");
      add(this.contentPanel, "Center");
   }

   @Override
   public final void actionPerformed(ActionEvent event)
   {
      if (event.getActionCommand() == "Next")
      {
         // The stabilizer screen is constructed before checkOverhang runs, and it is committed
         // afterward.
         StabilizerPanel nextScreen = new StabilizerPanel(this.host);
         this.host.checkOverhang();
         this.host.commit(nextScreen);
         return;
      }
      else
      {
         if (event.getActionCommand() == "Back")
         {
            // Back goes to the package menu, with the same checkOverhang-then-commit order.
            PackageMenu previousScreen = new PackageMenu(this.host);
            this.host.checkOverhang();
            this.host.commit(previousScreen);
         }

      }
   }

   @Override
   public final void mouseClicked(MouseEvent event)
   {
   }

   @Override
   public final void mouseEntered(MouseEvent event)
   {
   }

   @Override
   public final void mouseExited(MouseEvent event)
   {
   }

   @Override
   public final void mousePressed(MouseEvent event)
   {
      Object source;
      // If selectCustomTab accepts the press, the source is replaced by the second step tab.
      // handleTabClick then treats the press as a click on that tab.
      if (LoadScreenHelper.selectCustomTab(this.host, source = event.getSource()))
      {
         source = this.bagFields[1];
      }

      if (!LoadScreenHelper.handleTabClick(this.host, source, this.bagFields))
      {
         // Opening details is reached only for presses that handleTabClick did not consume.
         if (source == LoadScreenHelper.modesTab)
         {
            this.host.openDetails();
         }

      }
   }

   @Override
   public final void mouseReleased(MouseEvent event)
   {
   }
}
