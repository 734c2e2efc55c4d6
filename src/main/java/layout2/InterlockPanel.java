/*
 * Builds the interlock step of the pallet wizard: a top bar of step and mode tabs, the default
 * sidebar, and a grid that puts the column and interlock buttons under their titles with the layer
 * options below the interlock column. The screen does not own its choice controls. The layer
 * boxes, layer combo and the two buttons are fields of the PalletDesigner passed in, placed here,
 * and three of the boxes are enabled from the wizard's layer count. After construction the panel
 * registers itself as the wizard's stateListener, and its action and mouse handlers send the
 * wizard on to the stabilizer screen or back to the type screen.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import app.design.PalletDesigner;
import app.ui.PalletReportPanel;
import geom.FontFactory;
import geom.Sizes;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;

public final class InterlockPanel extends JPanel implements ActionListener, MouseListener
{
    private JPanel topBar = LoadScreenHelper.createFramedPanel();
    private JPanel contentPanel = new JPanel();
    private JPanel gridPanel = new JPanel();
    /**
     * Declared after gridPanel because field initializers run in declaration order; declared
     * earlier, it would wrap a null panel.
     */
    private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane(this.gridPanel);
    private JPanel stackPanel = new JPanel();
    private JPanel layerPanel = new JPanel();

    private JLabel columnsLabel = new JLabel("Columns");
    private JLabel interlockLabel = new JLabel("InterLock");
    /**
     * One constraints object is reused for every add below. GridBagLayout copies it on each add,
     * so each cell keeps the values set just before its add, and any field not reset carries over
     * to the next cell.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    private JLabel stackingLabel = LoadScreenHelper.titleLabel("Stacking Patterns");
    
    private PalletDesigner wizard = null;
    /**
     * Step tab handles created in the constructor and passed back to handleTabClick in
     * mousePressed.
     */
    private ModeTab[] handles = null;

    public InterlockPanel(PalletDesigner wiz)
    {
        this.wizard = wiz;
        this.wizard.setSelectedGroup(null, 8);
        
        this.setBackground(Color.WHITE);
        this.setPreferredSize(Sizes.dimension(500, 500));
        this.setLayout(new BorderLayout());
        
        this.contentPanel.setBackground(Color.WHITE);
        this.contentPanel.setPreferredSize(Sizes.dimension(500, 500));
        this.contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        this.contentPanel.setLayout(new BorderLayout());
        
        this.gridPanel.setBackground(Color.WHITE);
        this.gridPanel.setLayout(new GridBagLayout());
        
        int layerCount = this.wizard.getLayerCount();
        
        // Each extra top-layer option needs one more layer than the previous one. With a count of
        // 3 only topLayerBox is enabled (2 < 3), while topTwoBox (3 < 3) and topThreeBox (4 < 3)
        // stay disabled; allLayersBox is not touched.
        this.wizard.topLayerBox.setEnabled(2 < layerCount);
        this.wizard.topTwoBox.setEnabled(3 < layerCount);
        this.wizard.topThreeBox.setEnabled(4 < layerCount);
        
        // One column of four rows, one per layer box, in the order they are added.
        this.layerPanel.setLayout(new GridLayout(4, 1));
        this.layerPanel.setBackground(Color.white);
        this.layerPanel.setPreferredSize(Sizes.dimension(200, 55));
        this.layerPanel.add(this.wizard.allLayersBox);
        this.layerPanel.add(this.wizard.topLayerBox);
        this.layerPanel.add(this.wizard.topTwoBox);
        this.layerPanel.add(this.wizard.topThreeBox);
        
        // Stacks the layer options, label and combo vertically.
        this.stackPanel.setLayout(new BoxLayout(this.stackPanel, BoxLayout.Y_AXIS));
        this.stackPanel.setBackground(Color.WHITE);
        this.stackPanel.add(this.layerPanel);
        
        JLabel layersLabel = new JLabel("Layers per Interlock");
        this.stackPanel.add(SpecificationPanels.centeredRow(layersLabel));
        this.stackPanel.add(this.wizard.layerCombo);
        
        this.columnsLabel.setFont(FontFactory.font("Serif", 1, 26));
        this.interlockLabel.setFont(FontFactory.font("Serif", 1, 26));
        
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        JPanel leftPanel = new JPanel();
        // The argument to isSelected depends on whether the wizard's model is a
        // CorrugatedBoxPanel: 5 for that type and 2 otherwise. Its result is not used.
        PanelModel model = this.wizard.resetPallet();
        
        if (model instanceof CorrugatedBoxPanel)
        {
            model.isSelected(5);
        }
        else
        {
            model.isSelected(2);
        }
        
        int selectedIndex = 1;
        PanelModel mbrRef = this.wizard.resetPallet();
        
        // The step tabs are built from a second resetPallet result with index 1, and the returned
        // handles are kept for mousePressed.
        this.handles = LoadScreenHelper.addStepTabs(selectedIndex, mbrRef, leftPanel, this);
        
        // The mode tabs are built in custom mode when the model's selected index is 6 or more, so
        // 6 gives true and 5 gives false.
        boolean customMode = 6 <= model.getSelectedIndex();
        JPanel rightPanel = new JPanel();
        
        LoadScreenHelper.addModeTabs(this, customMode, rightPanel);
        this.topBar.add(leftPanel, "West");
        this.topBar.add(rightPanel, "East");
        
        // Cells keep their preferred size. The weights of 1.0 spread the extra
        // space evenly between cells.
        this.constraints.fill = GridBagConstraints.NONE;
        this.constraints.weightx = 1.0;
        this.constraints.weighty = 1.0;
        
        JPanel columnGroup = new JPanel(new GridLayout(2, 1));
        columnGroup.add(this.columnsLabel);
        columnGroup.add(this.wizard.columnButton);
        
        JPanel interlockGroup = new JPanel(new GridLayout(2, 1));
        interlockGroup.add(this.interlockLabel);
        interlockGroup.add(this.wizard.interlockButton);
        
        this.constraints.gridx = 1;
        this.constraints.gridy = 0;
        this.constraints.anchor = GridBagConstraints.CENTER;
        this.gridPanel.add(this.columnsLabel, this.constraints);
        
        this.constraints.gridx = 2;
        this.constraints.gridy = 0;
        this.gridPanel.add(this.interlockLabel, this.constraints);
        
        this.constraints.gridx = 1;
        this.constraints.gridy = 1;
        // From here on the anchor stays NORTH for every later cell, so the buttons and both row 2
        // cells sit at the top of their cells.
        this.constraints.anchor = GridBagConstraints.NORTH;
        this.gridPanel.add(this.wizard.columnButton, this.constraints);
        
        this.constraints.gridx = 2;
        this.constraints.gridy = 1;
        this.gridPanel.add(this.wizard.interlockButton, this.constraints);
        
        // An empty white block sized like layerPanel fills row 2 of column 1, leaving stackPanel
        // alone under the interlock column.
        JPanel filler = new JPanel();
        
        filler.setBackground(Color.white);
        filler.setPreferredSize(Sizes.dimension(200, 55));
        filler.add(new JLabel(" "));
        
        this.constraints.gridx = 1;
        this.constraints.gridy = 2;
        this.gridPanel.add(filler, this.constraints);
        
        this.constraints.gridx = 2;
        this.constraints.gridy = 2;
        this.gridPanel.add(this.stackPanel, this.constraints);
        
        this.contentPanel.add(this.stackingLabel, "North");
        this.contentPanel.add(this.scrollPane, "Center");
        
        this.add(this.topBar, BorderLayout.NORTH);
        this.add(LoadScreenHelper.createDefaultSidebar(this.wizard), BorderLayout.WEST);
        this.add(this.contentPanel, BorderLayout.CENTER);
        
        // The layer boxes start shown or hidden to match the interlock toggle as it stands at
        // construction.
        this.setLayerPanelVisible(this.wizard.interlockToggle.isSelected());
        // Set last, so anything reaching this panel through the wizard finds it fully built.
        this.wizard.stateListener = this;
    }

    /**
     * Hides or shows only the four layer boxes; the Layers per Interlock label and the layer combo
     * in stackPanel stay visible either way.
     */
    public final void setLayerPanelVisible(boolean visible)
    {
        layerPanel.setVisible(visible);
    }
    
    /**
     * Next passes 0x64 to isSelected on a fresh resetPallet result and then opens a
     * StabilizerPanel. Back returns to the type panel, and any other command does nothing.
     */
    @Override
    public final void actionPerformed(ActionEvent ev)
    {
        if (ev.getActionCommand() == "Next")
        {
            PalletDesigner wiz = this.wizard;
            PanelModel selector = wiz.resetPallet();
            int index = 0x64;
            
            selector.isSelected(index);
            
            StabilizerPanel pane = new StabilizerPanel(this.wizard);
            
            wiz.openPanel(pane);
        }
        else if (ev.getActionCommand() == "Back")
        {
            PalletDesigner wiz = this.wizard;
            
            wiz.openTypePanel();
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
     * Sources are checked in a fixed order. A step tab handled by handleTabClick ends the method.
     * Next, the custom tab sets selection 6 and opens the stabilizer screen, and only then is the
     * modes tab checked, which returns to the type panel. Any other source is ignored.
     */
    @Override
    public final void mousePressed(MouseEvent evt)
    {
        Object src = evt.getSource();
        if (LoadScreenHelper.handleTabClick(this.wizard, src, this.handles))
            return;
        
        if (LoadScreenHelper.selectCustomTab(this.wizard, src))
        {
            PalletDesigner wiz = this.wizard;
            PanelModel model = wiz.resetPallet();
            model.isSelected(6);
            
            StabilizerPanel panel = new StabilizerPanel(this.wizard);
            
            this.wizard.openPanel(panel);
        }
        else
        {
            boolean hasMode = (src == LoadScreenHelper.modesTab);
            
            if (hasMode)
            {
                PalletDesigner wiz = this.wizard;
                
                wiz.openTypePanel();
            }
        }
    }
    
    @Override
    public final void mouseReleased(MouseEvent e){}
}
