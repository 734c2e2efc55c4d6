/*
 * Builds the board grade design step for a corrugated box. A top row holds a wall preview image,
 * its caption and the external and internal board selectors, and below it a grid holds compression
 * and strength inputs, box dimensions and a box picture. The box model comes from the wizard's Box
 * layout and is refreshed and recomputed before any of its controls are read. The panel listens to
 * both board selectors: onSelectionChanged refreshes the caption, wall image and caliper value,
 * and updateCaliper recomputes box dimensions and loads after each change. Mouse presses on the
 * tabs move to the degradation factors or box screens.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import app.design.PalletDesigner;
import app.ui.PalletReportPanel;
import format2.Millimeter;
import format2.Refreshable;
import format2.UnitField;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.lanbelor.BoardGradePanel;
import app.lanbelor.CorrugatedBoxPanel;

public final class LanbeLorPanel extends JPanel implements Refreshable, MouseListener
{
    private JPanel mainPanel = new JPanel(new BorderLayout());
    private JPanel bottomPanel = new JPanel(new GridBagLayout());
    private JPanel diagramRow = new JPanel();
    private JPanel settingsPanel = new JPanel(new GridBagLayout());
    private JPanel topBar = LoadScreenHelper.createFramedPanel();
    /**
     * Declared after mainPanel, since field initializers run in declaration order and mainPanel is
     * what the scroll pane wraps.
     */
    private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane(this.mainPanel);
    private JLabel titleLabel = new JLabel("");
    private JPanel emptyPanel = new JPanel(new GridBagLayout());
    
    /**
     * Each path is the working directory prefix joined to a path under data; String.valueOf turns
     * a null prefix into the text null rather than failing.
     */
    private ImageIcon singleWallIcon = ImageLoader.load(new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix)).append("data/SingleWall.jpg").toString());
    private ImageIcon doubleWallIcon = ImageLoader.load(new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix)).append("data/DoubleWall.jpg").toString());
    private ImageIcon tripleWallIcon = ImageLoader.load(new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix)).append("data/TripleWall.jpg").toString());
    /**
     * Starts with the single wall image; updateWallPreview replaces it from the external selector
     * during construction.
     */
    private JLabel wallImageLabel = new JLabel(this.singleWallIcon);
    
    private ImageIcon boxIcon = ImageLoader.load(new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix)).append("data/G3/box.png").toString());
    private JLabel boxImageLabel = new JLabel(this.boxIcon);
    
    private JLabel headerLabel = LoadScreenHelper.titleLabel("Board Grade Design");
    private JLabel dimensionsLabel = new JLabel("Box Dimensions: ");
    private Millimeter caliperInput = new Millimeter("Caliper: ");
    
    private GridBagConstraints constraints = new GridBagConstraints();
    /**
     * Set once in the constructor from the overhang combo and never changed in this class, so the
     * bottom grid keeps the layout chosen then.
     */
    private boolean doubleWalled = false;
    private CorrugatedBoxPanel box = null;
    private PalletDesigner wizard = null;
    
    /**
     * Both selectors come from the box model; this panel registers itself as their change listener
     * so it receives onSelectionChanged.
     */
    private BoardGradePanel externalSelector = null;
    private BoardGradePanel internalSelector = null;
    private ModeTab[] handles = null;

    public LanbeLorPanel(PalletDesigner wiz)
    {
        this.wizard = wiz;
        
        this.wizard.setSelectedGroup(null, 0x13);
        
        PalletDesigner boxRef = this.wizard;
        
        // The cast fails with ClassCastException if the Box layout is not a CorrugatedBoxPanel.
        this.box = (CorrugatedBoxPanel)boxRef.selectLayout("Box");
        
        // Kept to choose how the mode tabs are built further down.
        boolean selDesign = this.box.isSelected(2);
        
        // The box state, loads and strength are brought up to date before its selectors and inputs
        // are read below.
        this.box.refreshState();
        this.box.updateLoads();
        this.box.computeBoxStrength();
        
        this.externalSelector = this.box.getBoxCardboard();
        this.externalSelector.setChangeListener(this);
        this.internalSelector = this.box.getDividerCardboard();
        this.internalSelector.setChangeListener(this);
        
        this.titleLabel.setText(this.externalSelector.describeSelection());
        this.titleLabel.setFont(FontFactory.font("Serif", 1, 18));
        
        this.setBackground(Color.WHITE);
        this.setPreferredSize(Sizes.dimension(500, 500));
        this.setLayout(new BorderLayout());
        this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        this.dimensionsLabel.setFont(FontFactory.font("Serif", 1, 16));
        this.diagramRow.setBackground(Color.WHITE);
        // Glue between items spreads them evenly across the row.
        this.diagramRow.setLayout(new BoxLayout(this.diagramRow, BoxLayout.X_AXIS));
        this.diagramRow.add(Box.createHorizontalGlue());
        
        this.bottomPanel.setBackground(Color.WHITE);
        this.bottomPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        // Preferred sizes are 500 by 150 for the bottom grid and 300 by 250 for the settings and
        // empty panels.
        this.bottomPanel.setPreferredSize(Sizes.dimension(0x1f4, 0x96));
        
        this.settingsPanel.setBackground(Color.WHITE);
        this.settingsPanel.setPreferredSize(Sizes.dimension(0x12c, 0xfa));
        
        this.emptyPanel.setBackground(Color.WHITE);
        this.emptyPanel.setPreferredSize(Sizes.dimension(0x12c, 0xfa));
        
        // Any overhang selection other than index 0 counts as double walled. Index 0 gives the
        // single layout with a caliper field, and index 1 gives the layout with box and divider
        // compression inputs.
        this.doubleWalled = this.box.getOverhangCombo().getSelectedIndex() != 0;
        
        // The internal selector is shown only for double walled boxes, though it is added to the
        // row in either case.
        this.internalSelector.setVisible(this.doubleWalled);
        // updateWallPreview also runs updateCaliper, so dimensions and loads are recomputed here
        // before refreshState runs again.
        this.updateWallPreview();
        this.box.refreshState();
        
        JPanel leftPanel = new JPanel();
        int selectedIndex = 0;
        
        // Step tab index 0 marks this screen; the handles are kept for mousePressed.
        this.handles = LoadScreenHelper.addStepTabs(selectedIndex, this.box, leftPanel, this);
        
        JPanel rightPanel = new JPanel();
        
        LoadScreenHelper.addModeTabsFlipped(selDesign, this, rightPanel);
        this.topBar.add(leftPanel, BorderLayout.WEST);
        this.topBar.add(rightPanel, BorderLayout.EAST);
        
        JPanel labelPanel = new JPanel();
        
        labelPanel.setBackground(Color.WHITE);
        labelPanel.add(this.titleLabel);
        
        JPanel wallPanel = new JPanel();
        
        wallPanel.setBackground(Color.WHITE);
        wallPanel.setLayout(new BoxLayout(wallPanel, BoxLayout.Y_AXIS));
        wallPanel.add(Box.createVerticalGlue());
        wallPanel.add(this.wallImageLabel);
        wallPanel.add(labelPanel);
        wallPanel.add(Box.createVerticalGlue());
        
        this.diagramRow.add(wallPanel);
        this.diagramRow.add(Box.createHorizontalGlue());
        this.diagramRow.add(this.externalSelector);
        this.diagramRow.add(Box.createHorizontalGlue());
        this.diagramRow.add(this.internalSelector);
        this.diagramRow.add(Box.createHorizontalGlue());
        
        // The inputs stretch sideways and sit left.
        this.constraints.fill = GridBagConstraints.HORIZONTAL;
        this.constraints.weightx = 1.0;
        this.constraints.weighty = 1.0;
        this.constraints.anchor = GridBagConstraints.WEST;
        
        // Called again so caliperInput holds a current value before it is placed in the grid.
        this.updateCaliper();
        
        // For single walled boxes, column 0 holds caliper, compression and target strength in rows
        // 0 to 2. For double walled boxes it holds box compression, divider compression, total
        // strength and target strength in rows 0 to 3, with no caliper field. The left inset of 10
        // stays in the shared constraints for every cell until it is reset before the box image.
        if (!this.doubleWalled)
        {
            this.constraints.gridx = 0;
            this.constraints.gridy = 0;
            this.constraints.insets = new Insets(0, 10, 0, 0);
            this.bottomPanel.add(this.caliperInput, this.constraints);
            
            this.constraints.gridx = 0;
            this.constraints.gridy = 1;
            this.bottomPanel.add(this.box.getCompressionInput(), this.constraints);
            
            this.constraints.gridx = 0;
            this.constraints.gridy = 2;
            this.bottomPanel.add(this.box.targetStrength, this.constraints);
        }
        else if (this.doubleWalled)
        {
            this.constraints.gridx = 0;
            this.constraints.gridy = 0;
            this.constraints.insets = new Insets(0, 10, 0, 0);
            this.bottomPanel.add(this.box.getBoxCompressionInput(), this.constraints);
            
            this.constraints.gridx = 0;
            this.constraints.gridy = 1;
            this.bottomPanel.add(this.box.getDividerCompressionInput(), this.constraints);
            
            this.constraints.gridx = 0;
            this.constraints.gridy = 2;
            this.bottomPanel.add(this.box.getTotalStrengthInput(), this.constraints);
            
            this.constraints.gridx = 0;
            this.constraints.gridy = 3;
            this.bottomPanel.add(this.box.targetStrength, this.constraints);
        }
        
        // The dimension title sits in column 2, row 0; no cell is placed in column 1.
        this.constraints.gridx = 2;
        this.constraints.gridy = 0;
        this.constraints.anchor = GridBagConstraints.WEST;
        this.bottomPanel.add(this.dimensionsLabel, this.constraints);
        this.box.refreshInputs();
        
        // Each side is a one column grid of four rows: a heading and three box inputs, in the
        // order added.
        JPanel outsidePanel = new JPanel(new GridLayout(4, 1));
        
        outsidePanel.setBackground(Color.WHITE);
        outsidePanel.add(new JLabel("External"));
        outsidePanel.add(this.box.getWidthInput());
        outsidePanel.add(this.box.getWidthInputInside());
        outsidePanel.add(this.box.getHeightInput());
        
        JPanel insidePanel = new JPanel(new GridLayout(4, 1));
        
        insidePanel.setBackground(Color.WHITE);
        insidePanel.add(new JLabel("Internal"));
        insidePanel.add(this.box.getInsideLengthInput());
        insidePanel.add(this.box.getInsideWidthInput());
        insidePanel.add(this.box.getInsideHeightInput());
        
        JPanel dimensionsPanel = new JPanel(new GridLayout(1, 2));
        
        dimensionsPanel.setBackground(Color.WHITE);
        dimensionsPanel.add(outsidePanel);
        dimensionsPanel.add(insidePanel);
        
        this.constraints.gridx = 2;
        this.constraints.gridy = 1;
        // Spans rows 1 and 2; gridheight goes back to 1 right after, or the next cell would
        // inherit the span.
        this.constraints.gridheight = 2;
        this.bottomPanel.add(dimensionsPanel, this.constraints);
        this.constraints.gridheight = 1;
        
        // The box image spans rows 0 to 2 in column 3 with no insets.
        this.constraints.anchor = GridBagConstraints.CENTER;
        this.constraints.insets = new Insets(0, 0, 0, 0);
        this.constraints.gridx = 3;
        this.constraints.gridy = 0;
        this.constraints.gridheight = 3;
        this.bottomPanel.add(this.boxImageLabel, this.constraints);
        // Reset again so any later use of the shared constraints starts from a single row.
        this.constraints.gridheight = 1;
        this.mainPanel.add(this.diagramRow, BorderLayout.CENTER);
        this.mainPanel.add(this.bottomPanel, BorderLayout.SOUTH);
        
        JPanel contentPanel = new JPanel(new BorderLayout());
        
        contentPanel.setBackground(Color.WHITE);
        contentPanel.add(this.headerLabel, BorderLayout.NORTH);
        contentPanel.add(this.scrollPane, BorderLayout.CENTER);
        
        this.add(this.topBar, BorderLayout.NORTH);
        // The west sidebar comes from the box model, built with the wizard and this panel.
        this.add(this.box.buildSummary(2, this.wizard, this), BorderLayout.WEST);
        this.add(contentPanel, BorderLayout.CENTER);
        // Runs last, once every unit field has been added under this panel.
        UnitField.refreshAll(this);
    }

    /**
     * Refreshable callback that updates the units shown in the caliper field and in the box's
     * inputs.
     */
    @Override
    public final void refresh()
    {
        this.caliperInput.refreshUnits();
        this.box.refreshUnitInputs();
    }
    
    /**
     * Shows the value returned by updateBoxDimensions as the caliper, then recomputes loads, so
     * loads are computed after the new dimensions.
     */
    private void updateCaliper()
    {
        double caliper = this.box.updateBoxDimensions();
        
        this.caliperInput.setValue(caliper);
        this.box.updateLoads();
    }
    
    /**
     * The caption and image follow the external selector. Single wall is checked first, then
     * double wall, and anything else shows the triple wall image. Ends by recomputing the caliper.
     */
    private void updateWallPreview()
    {
        this.titleLabel.setText(this.externalSelector.describeSelection());
        
        if (this.externalSelector.singleWallBox.isSelected())
        {
            this.wallImageLabel.setIcon(this.singleWallIcon);
        }
        else if (this.externalSelector.doubleWallBox.isSelected())
        {
            this.wallImageLabel.setIcon(this.doubleWallIcon);
        }
        else
        {
            this.wallImageLabel.setIcon(this.tripleWallIcon);
        }
        
        this.updateCaliper();
    }
    
    /**
     * Event types 0 to 9 all do the same thing: the caption is refreshed when the external
     * selector sent the event, and the caliper is recomputed for either selector. Types 10 to 12
     * run updateWallPreview for the external selector instead, which recomputes the caliper
     * itself, so it is then recomputed a second time. Events from the internal selector never
     * change the caption or image, and any other type does nothing. Case 1 is last, so it needs no
     * break.
     */
    public final void onSelectionChanged(BoardGradePanel source, int eventType)
    {
        switch (eventType)
        {
            case 3:
            case 4:
            case 8:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                this.updateCaliper();
                break;
            
            // Wall type changes also swap the preview image
            case 10:
            case 11:
            case 12:
                if (source == this.externalSelector)
                {
                    this.updateWallPreview();
                }
                this.updateCaliper();
                break;
            
            case 5:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                this.updateCaliper();
                break;
            
            case 7:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                this.updateCaliper();
                break;
            
            case 6:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                this.updateCaliper();
                break;
            
            case 9:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                this.updateCaliper();
                break;
            
            case 2:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                this.updateCaliper();
                break;
            
            case 0:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                this.updateCaliper();
                break;
            
            case 1:
                if (source == this.externalSelector)
                {
                    this.titleLabel.setText(this.externalSelector.describeSelection());
                }
                
                this.updateCaliper();
        }
    }
    
    /**
     * Only presses act; the other MouseListener methods are empty.
     */
    @Override
    public final void mouseClicked(MouseEvent e){}
    
    @Override
    public final void mouseEntered(MouseEvent e){}
    
    @Override
    public final void mouseExited(MouseEvent e){}
    
    /**
     * Step tabs go to the wall layout's handleTabClick first and end the method when handled.
     * After that, the custom tab opens the degradation factors screen and the modes tab opens the
     * box screen; other sources are ignored.
     */
    @Override
    public final void mousePressed(MouseEvent evt)
    {
        Object src = evt.getSource();
        if (this.wizard.getWallLayout().handleTabClick(src, this.handles))
            return;
        
        if (LoadScreenHelper.selectCustomTab(this.wizard, src))
        {
            DegradationFactorsPanel panel = new DegradationFactorsPanel(this.wizard);
            
            this.wizard.openPanel(panel);
        }
        else
        {
            boolean hasMode = (src == LoadScreenHelper.modesTab);
            
            if (hasMode)
            {
                BoxPanel panel = new BoxPanel(this.wizard);
                
                this.wizard.openPanel(panel);
            }
        }
    }
    
    @Override
    public final void mouseReleased(MouseEvent e){}
}
