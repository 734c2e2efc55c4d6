/*
 * Builds the Swing screen for entering box specifications. The constructor fetches the "Box" model
 * from the host designer, installs it as the host's layout, and lays out a header with step and
 * mode tabs, a sidebar from the model's own summary, and a scrollable form. The form's controls
 * belong to the model, so this panel mostly arranges them and shares the model's state. Mouse
 * presses pass first to the host's wall layout, then to tab, mode and help handling. Some branches
 * commit a new screen to the host, and the help targets open a PulseFrame.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import app.lanbelor.CorrugatedBoxPanel;
import app.deck.PulseFrame;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import format2.Mass;
import format2.NumericField;
import format2.Refreshable;
import format2.UnitField;
import geom.ImageLoader;
import geom.Sizes;

public final class BoxPanel extends JPanel implements Refreshable, ActionListener, MouseListener
{
   /**
    * Holds the step tabs on the west and the mode tabs on the east.
    */
   private JPanel headerPanel = LoadScreenHelper.createFramedPanel();
   private JPanel contentPanel = new JPanel();
   private JPanel listPanel = new JPanel();
   private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane(listPanel);
   private JLabel measuredLabel = new JLabel("Measured:");
   private JLabel fluteLabel = new JLabel("Flute:  ");
   private JLabel styleLabel = new JLabel("Style:  ");
   private JLabel dividerLabel = new JLabel("Divider:");
   private ImageIcon helpIcon = ImageLoader.loadIcon(LoadScreenHelper
           .workingDirPrefix + "data/G3/help.gif");
   private JLabel helpLabel = new JLabel(helpIcon);
   /**
    * Row holding the lid depth input; it stays null until the constructor builds it, so
    * setDividerVisible must not run before construction finishes.
    */
   private Box dividerBox = null;
   private String[] dividerOptions = {"1ply end", "2ply end", "3ply end",
           "4ply end", "1ply diagonal corner", "2ply diagonal corner",
           "3ply diagonal corner", "4ply diagonal corner"};
   private JComboBox dividerCombo = new JComboBox<>(dividerOptions);
   private JButton dividerButton = new JButton("Divider:");
   private GridBagConstraints constraints = new GridBagConstraints();
   private JLabel titleLabel = LoadScreenHelper.titleLabel("Boxes");
   private CorrugatedBoxPanel boxModel = null;
   private PalletDesigner host = null;
   /**
    * Step tabs returned by addStepTabs and kept so mousePressed can hand clicks on them to the
    * wall layout's handleTabClick.
    */
   private ModeTab[] boxFields = null;

   public BoxPanel(PalletDesigner host)
   {
      super();
      this.host = host;
      // The cast throws ClassCastException if the host returns a layout of another type for "Box".
      this.boxModel = (CorrugatedBoxPanel)this.host.selectLayout("Box");
      // Read from the model before it is installed on the host; the value is later passed to
      // addModeTabs to build the mode tabs.
      boolean flag = this.boxModel.isSelected(1);
      this.host.setLayout(this.boxModel);
      this.host.setSelectedGroup(null, 9);
      CorrugatedBoxPanel.check(this);
      setBackground(Color.WHITE);
      setPreferredSize(Sizes.dimension(500, 500));
      setLayout(new BorderLayout());
      this.contentPanel.setBackground(Color.WHITE);
      this.contentPanel.setPreferredSize(Sizes.dimension(500, 500));
      this.contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
      this.contentPanel.setLayout(new BorderLayout());
      this.listPanel.setBackground(Color.WHITE);
      this.dividerCombo.setBackground(Color.WHITE);
      this.dividerButton.setActionCommand("DividerButton");
      this.dividerButton.addActionListener(this);
      this.dividerButton.setMargin(new Insets(2, 2, 2, 2));
      this.dividerLabel.addMouseListener(this);
      this.helpLabel.addMouseListener(this);
      this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      JPanel steps = new JPanel();
      this.boxFields = LoadScreenHelper.addStepTabs(0, this.boxModel, steps, this);
      JPanel tabsPanel = new JPanel();
      LoadScreenHelper.addModeTabs(this, flag, tabsPanel);
      this.headerPanel.add(steps, "West");
      this.headerPanel.add(tabsPanel, "East");
      this.constraints.anchor = GridBagConstraints.WEST;
      this.constraints.insets = new Insets(0, 50, 0, 50);
      // The divider label carries the same help icon as helpLabel, and both listen for presses, so
      // clicking either one opens the PulseFrame.
      dividerLabel.setIcon(helpIcon);
      // The text sits left of the help icon.
      dividerLabel.setHorizontalTextPosition(JLabel.LEFT);

      JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      labelPanel.setBackground(Color.WHITE);
      labelPanel.add(dividerLabel);
      labelPanel.add(helpLabel);

      JPanel formPanel = new JPanel();
      formPanel.setPreferredSize(Sizes.dimension(650, 300));
      formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.Y_AXIS));
      formPanel.add(Box.createVerticalGlue());

      // Called before any dimension input below is fetched and placed in a row.
      this.boxModel.prepareDimensionInputs();
      // Each row is a 1x4 grid. Columns one and three are spacers or the "Measured:" label. Column
      // two sits under outsideDimsCheck and column four under insideDimsCheck, so the inputs line
      // up beneath their checkboxes.
      JPanel modePanel = new JPanel(new GridLayout(1, 4));
      modePanel.setBackground(Color.WHITE);
      modePanel.add(this.measuredLabel);
      modePanel.add(this.boxModel.outsideDimsCheck);
      modePanel.add(new JLabel(" ")); // spacer column
      modePanel.add(this.boxModel.insideDimsCheck);
      formPanel.add(modePanel);

      modePanel = new JPanel(new GridLayout(1, 4));
      modePanel.setBackground(Color.WHITE);
      modePanel.add(new JLabel(" ")); // spacer column
      modePanel.add(this.boxModel.getWidthInput());
      modePanel.add(new JLabel(" ")); // spacer column
      modePanel.add(this.boxModel.getInsideLengthInput());
      formPanel.add(modePanel);

      modePanel = new JPanel(new GridLayout(1, 4));
      modePanel.setBackground(Color.WHITE);
      modePanel.add(new JLabel(" ")); // spacer column
      modePanel.add(this.boxModel.getWidthInputInside());
      modePanel.add(new JLabel(" ")); // spacer column
      modePanel.add(this.boxModel.getInsideWidthInput());
      formPanel.add(modePanel);

      modePanel = new JPanel(new GridLayout(1, 4));
      modePanel.setBackground(Color.WHITE);
      modePanel.add(new JLabel(" ")); // spacer column
      modePanel.add(this.boxModel.getHeightInput());
      modePanel.add(new JLabel(" ")); // spacer column
      modePanel.add(this.boxModel.getInsideHeightInput());
      formPanel.add(modePanel);

      formPanel.add(Box.createVerticalGlue());
      formPanel.add(Box.createVerticalGlue());
      // Wraps the model's lid depth input in a row kept in dividerBox, so its visibility can be
      // switched later without rebuilding the form.
      this.dividerBox = SpecificationPanels.createRow((JComponent)this.boxModel.lidDepthInput);
      formPanel.add(this.dividerBox);
      formPanel.add(Box.createVerticalGlue());
      // The row starts visible only when the model's divider mode is non-zero; for example, a mode
      // of 0 hides it until setDividerVisible(true) is called.
      this.dividerBox.setVisible(this.boxModel.getDividerMode() != 0);
      Box weightRow = SpecificationPanels.createRow(120, this.boxModel.getFilledWeightInput());
      Mass emptyWeightInput;
      (emptyWeightInput = this.boxModel.getEmptyWeightInput()).setFieldSize(120, 18);
      weightRow.add(emptyWeightInput);
      weightRow.add(Box.createHorizontalGlue());
      formPanel.add(weightRow);
      formPanel.add(Box.createVerticalGlue());
      formPanel.add(SpecificationPanels.createRow(this.boxModel.getSupportedWeightInput()));
      formPanel.add(Box.createVerticalGlue());

      formPanel.add(Box.createVerticalGlue());
      // Runs before the flute and style combos are sized and added below.
      this.boxModel.syncSizeSelection();
      // BoxLayout stretches components up to their maximum size, so capping it keeps each combo at
      // the given width instead of filling the form.
      this.boxModel.gradeCombo.setMaximumSize(Sizes.dimension(80, 18));
      formPanel.add(SpecificationPanels.createLabeledRow(this.fluteLabel, this.boxModel.gradeCombo, 4));
      formPanel.add(Box.createVerticalGlue());
      this.boxModel.styleCombo.setMaximumSize(Sizes.dimension(160, 18));
      formPanel.add(SpecificationPanels.createLabeledRow(this.styleLabel, this.boxModel.styleCombo, 4));
      formPanel.add(Box.createVerticalGlue());
      this.boxModel.getOverhangCombo().setMaximumSize(Sizes.dimension(160, 18));
      formPanel.add(SpecificationPanels.createLabeledRow(this.dividerLabel, this.boxModel.getOverhangCombo(), 4));
      formPanel.add(Box.createVerticalGlue());
      NumericField desiredLoadField = this.host.getDesiredLoadField();
      int divider;
      // A divider of 0 leaves the host's desired load field empty rather than showing 0; a divider
      // of 3 puts 3 in the field.
      if ((divider = this.boxModel.getDivider()) == 0)
      {
         desiredLoadField.clear();
      }
      else
      {
         desiredLoadField.setValue(divider);
      }

      // The form is wrapped together with the host's shared load, maximum, layers and height
      // fields. setMaxLoadsEnabled(true) is called here, so its effect on the host happens while
      // this screen is being built.
      this.listPanel.add(new SpecificationPanels(formPanel, "Boxes", desiredLoadField,
              this.host.getMaximumField(), this.host.getLayersField(),
              this.host.getHeightRequirementField(), this.host.setMaxLoadsEnabled(true)));
      this.contentPanel.add(this.titleLabel, "North");
      this.contentPanel.add(this.scrollPane, "Center");
      add(this.headerPanel, "North");
      // Unlike the default sidebar, this one is built by the box model from the host and this
      // panel.
      add(this.boxModel.buildSummary(1, this.host, this), "West");
      add(this.contentPanel, "Center");
      // Runs after all components are added; refreshing this panel calls refresh on the box model.
      UnitField.refreshAll((Refreshable)this);
   }

   public final void setDividerVisible(boolean visible)
   {
      // Switches the lid depth row whose starting visibility came from the model's divider mode.
      this.dividerBox.setVisible(visible);
   }

   @Override
   public final void actionPerformed(ActionEvent event)
   {
      // Only the divider button carries this command. Each press opens a new PulseFrame and
      // requests focus for it.
      if (event.getActionCommand() == "DividerButton")
      {
         PulseFrame frame;
         (frame = new PulseFrame()).setVisible(true);
         frame.requestFocus();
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
      Object source = event.getSource();
      // The wall layout's handleTabClick gets the first chance at the press. When it returns true,
      // none of the checks below run.
      if (!this.host.getWallLayout().handleTabClick(source, this.boxFields))
      {
         // For a custom tab, checkOverhang runs before the LanbeLorPanel is constructed and
         // committed as the next screen.
         if (LoadScreenHelper.selectCustomTab(this.host, source))
         {
            this.host.checkOverhang();
            this.host.commit(new LanbeLorPanel(this.host));
            return;
         }

         if (source == LoadScreenHelper.modesTab)
         {
            this.host.openDetails();
            return;
         }

         // Each press on either help target opens its own new PulseFrame.
         if (source == this.helpLabel || source == this.dividerLabel)
         {
            PulseFrame frame;
            (frame = new PulseFrame()).setVisible(true);
            frame.requestFocus();
         }
      }
   }

   @Override
   public final void mouseReleased(MouseEvent event)
   {
   }

   @Override
   public final void refresh()
   {
      // Delegates entirely to the box model, which owns every control whose values are shown.
      this.boxModel.refresh();
   }
}
