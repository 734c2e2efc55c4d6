/*
 * Builds the Swing screen where a pallet's style is chosen, using the pallet design model that the
 * wizard holds. The constructor fetches the model and sets its state first. It then places the
 * model's own buttons and check boxes in rows inside a vertically stacked panel that scrolls. That
 * panel goes under a large title, beside the model's side panel and below a framed strip of step
 * buttons and mode tabs. Action events handle Back and Next through the wizard. Mouse presses go
 * first to the design model; only an unhandled press is checked against the custom tab and the
 * modes tab.
 */
package app.stringer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import app.design.PalletDesigner;
import app.pallet3.PalletDesignPanel;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.Sizes;
import geom.FontFactory;
import geom.ImageLoader;

/**
 * Registers itself as the action listener of two style buttons, and passes itself to the model's
 * createStepButtons and createPanel, the latter as a MouseListener.
 */
public final class PalletStylePanel extends JPanel implements ActionListener, MouseListener {
    private JPanel layoutPanel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JScrollPane scrollPane;
    private JButton fourWayButton;
    private JButton perimeterButton;
    private JButton unidirectionalButton;
    private JButton cruciformButton;
    private ImageIcon fourWayIcon;
    private ImageIcon perimeterIcon;
    private ImageIcon unidirectionalIcon;
    private ImageIcon cruciformIcon;
    private JLabel stringerLabel;
    private JLabel singleFaceLabel;
    private JLabel doubleFaceLabel;
    private JLabel twoWayLabel;
    private JLabel partialFourWayLabel;
    private JLabel palletStylesLabel;
    private JPanel symmetryPanel;
    private PalletDesigner wizard = null;
    /**
     * Fetched once in the constructor, whereas mousePressed asks the wizard for the design again
     * on each press.
     */
    private PalletDesignPanel styleModel = null;
    /**
     * Returned by createStepButtons and handed back to handleClick on every mouse press, so it
     * must stay the array built for this screen.
     */
    private ModeTab[] styleSelectors;

    public PalletStylePanel(final PalletDesigner wizard) {
        this.layoutPanel = LoadScreenHelper.createFramedPanel();
        this.mainPanel = new JPanel();
        this.optionsPanel = new JPanel();
        this.scrollPane = PalletReportPanel.wrapInScrollPane(this.optionsPanel);
        this.fourWayButton = new JButton();
        this.perimeterButton = new JButton();
        this.unidirectionalButton = new JButton();
        this.cruciformButton = new JButton();
        this.fourWayIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/4wayProper.gif");
        this.perimeterIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/MaraLind/drawing/blockperimeter2.jpg");
        this.unidirectionalIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/MaraLind/drawing/blockunidirectional.jpg");
        this.cruciformIcon = ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix + "data/cruciform1.gif");
        this.stringerLabel = new JLabel("Stringer Types", JLabel.CENTER);
        this.singleFaceLabel = new JLabel("Single Face (Skid)", JLabel.CENTER);
        this.doubleFaceLabel = new JLabel("Double Face", JLabel.CENTER);
        this.twoWayLabel = new JLabel("Two Way", JLabel.CENTER);
        this.partialFourWayLabel = new JLabel("Partial Four Way", JLabel.CENTER);
        this.palletStylesLabel = new JLabel("Pallet Styles", JLabel.CENTER);
        this.symmetryPanel = new JPanel();
        this.wizard = wizard;
        // Runs before getPalletDesign, so the design fetched next reflects this selection.
        wizard.setSelectedGroup(null, 14);
        this.styleModel = wizard.getPalletDesign();
        // The flag returned here is kept until addModeTabsFlipped, which receives it when the mode
        // tabs are built.
        final boolean raised = this.styleModel.raiseTo(1);
        this.styleModel.clearRemanufactured();
        this.setBackground(Color.WHITE);
        this.setPreferredSize(Sizes.dimension(500, 500));
        this.setLayout(new BorderLayout());
        this.mainPanel.setBackground(Color.WHITE);
        this.mainPanel.setPreferredSize(Sizes.dimension(500, 500));
        this.mainPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        this.mainPanel.setLayout(new BorderLayout());
        this.optionsPanel.setBackground(Color.WHITE);
        // Rows stack vertically. The glue added before and after
        // the rows splits any spare height.
        this.optionsPanel.setLayout(new BoxLayout(this.optionsPanel, BoxLayout.Y_AXIS));
        this.fourWayButton.setIcon(this.fourWayIcon);
        this.perimeterButton.setIcon(this.perimeterIcon);
        this.unidirectionalButton.setIcon(this.unidirectionalIcon);
        this.cruciformButton.setIcon(this.cruciformIcon);
        this.perimeterButton.setActionCommand("PerimeterBase");
        this.perimeterButton.addActionListener(this);
        this.unidirectionalButton.setActionCommand("UnidirectionalBase");
        this.unidirectionalButton.addActionListener(this);
        // All four icon buttons are disabled, so none of them can be clicked or fire an action
        // event.
        this.fourWayButton.setEnabled(false);
        this.cruciformButton.setEnabled(false);
        this.perimeterButton.setEnabled(false);
        this.unidirectionalButton.setEnabled(false);
        final Sizes sizes;
        // Both names refer to one 100 by 100 Sizes instance, and each button gets its own
        // Dimension from toDimension.
        final Sizes normalSize = sizes = new Sizes(100, 100);
        this.fourWayButton.setPreferredSize(sizes.toDimension());
        this.cruciformButton.setPreferredSize(normalSize.toDimension());
        this.perimeterButton.setPreferredSize(normalSize.toDimension());
        this.unidirectionalButton.setPreferredSize(normalSize.toDimension());
        // Scroll bars appear only when the rows overflow the view.
        this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.stringerLabel.setFont(FontFactory.create("Serif", FontFactory.FONT_STYLE, 20));
        final JPanel panel = new JPanel();
        // Fills the left strip with step buttons and keeps the returned selectors for
        // mousePressed.
        this.styleSelectors = this.styleModel.createStepButtons(1, panel, this);
        final JPanel panel2 = new JPanel();
        LoadScreenHelper.addModeTabsFlipped(raised, this, panel2);
        this.layoutPanel.add(panel, "West");
        // "West" and "East" are the BorderLayout side constraints, so the step buttons sit left of
        // the mode tabs in the framed top panel.
        this.layoutPanel.add(panel2, "East");
        // This is the first of three vertical glues, placed above the rows, below the double-face
        // row and below the symmetry block, and spare height is shared among them.
        this.optionsPanel.add(Box.createVerticalGlue());
        // A single 260 by 60 size is shared by the header label and the two labels beside it.
        final Sizes stringerLabelSize = new Sizes(260, 60);
        this.stringerLabel.setPreferredSize(stringerLabelSize.toDimension());
        this.twoWayLabel.setPreferredSize(stringerLabelSize.toDimension());
        this.partialFourWayLabel.setPreferredSize(stringerLabelSize.toDimension());
        final JPanel stringerPanel = new JPanel();
        // Glue at both ends keeps the label and its two neighbours centred in
        // the row.
        stringerPanel.setLayout(new BoxLayout(stringerPanel, BoxLayout.X_AXIS));
        stringerPanel.setBackground(Color.WHITE);
        stringerPanel.add(Box.createHorizontalGlue());
        stringerPanel.add(this.stringerLabel);
        // Single-space labels give a fixed small gap between neighbours, while the glue at each
        // end absorbs the leftover width.
        stringerPanel.add(new JLabel(" "));
        stringerPanel.add(this.twoWayLabel);
        stringerPanel.add(new JLabel(" "));
        stringerPanel.add(this.partialFourWayLabel);
        stringerPanel.add(Box.createHorizontalGlue());
        this.optionsPanel.add(stringerPanel);
        // The single-face and double-face labels share 160 by 140, which keeps the two rows'
        // leading labels equally wide.
        final Sizes faceLabelSize = new Sizes(160, 140);
        this.singleFaceLabel.setPreferredSize(faceLabelSize.toDimension());
        final JPanel singleFacePanel = new JPanel();
        singleFacePanel.setLayout(new BoxLayout(singleFacePanel, BoxLayout.X_AXIS));
        singleFacePanel.setBackground(Color.WHITE);
        singleFacePanel.add(Box.createHorizontalGlue());
        singleFacePanel.add(this.singleFaceLabel);
        singleFacePanel.add(new JLabel(" "));
        // These buttons belong to the design model; in Swing a component has one parent, so adding
        // them here removes them from any container that held them before.
        singleFacePanel.add(this.styleModel.addBoardButton);
        singleFacePanel.add(new JLabel(" "));
        singleFacePanel.add(this.styleModel.partialSingleFaceButton);
        singleFacePanel.add(Box.createHorizontalGlue());
        this.optionsPanel.add(singleFacePanel);
        this.doubleFaceLabel.setPreferredSize(faceLabelSize.toDimension());
        final JPanel doubleFacePanel = new JPanel();
        doubleFacePanel.setLayout(new BoxLayout(doubleFacePanel, BoxLayout.X_AXIS));
        doubleFacePanel.add(Box.createHorizontalGlue());
        doubleFacePanel.setBackground(Color.WHITE);
        doubleFacePanel.add(this.doubleFaceLabel);
        doubleFacePanel.add(new JLabel(" "));
        doubleFacePanel.add(this.styleModel.resetButton);
        doubleFacePanel.add(new JLabel(" "));
        doubleFacePanel.add(this.styleModel.bottomUsedButton);
        doubleFacePanel.add(Box.createHorizontalGlue());
        this.optionsPanel.add(doubleFacePanel);
        this.optionsPanel.add(Box.createVerticalGlue());
        this.symmetryPanel.setBackground(Color.WHITE);
        final TitledBorder symmetryBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY), "Symmetry, Wing Styles, and Lumber Condition");
        // With TitledBorder's constants, 1 is LEFT justification and, on the next line, ABOVE_TOP
        // position.
        symmetryBorder.setTitleJustification(1);
        symmetryBorder.setTitlePosition(1);
        this.symmetryPanel.setBorder(symmetryBorder);
        this.symmetryPanel.setPreferredSize(Sizes.dimension(400, 100));
        // GridLayout with a nonzero row count derives its column count from the number of
        // children. With 8 fixed cells plus 4 model check boxes there are 12 cells, giving 3 rows
        // of 4. With 5 check boxes there would be 13 cells, so (13+2)/3 gives 5 columns and the
        // blank padding cells no longer line up.
        this.symmetryPanel.setLayout(new GridLayout(3, 4));
        this.symmetryPanel.add(this.styleModel.reversibleCheck);
        this.symmetryPanel.add(this.styleModel.nonreversibleCheck);
        // The blank labels fill out the first two grid rows, so the model's check boxes start on
        // the third.
        this.symmetryPanel.add(new JLabel(""));
        this.symmetryPanel.add(new JLabel(""));
        this.symmetryPanel.add(this.styleModel.flushCheck);
        this.symmetryPanel.add(this.styleModel.singleWingCheck);
        this.symmetryPanel.add(this.styleModel.doubleWingCheck);
        this.symmetryPanel.add(new JLabel(""));
        final JCheckBox[] checkBoxes;
        // Adds the model's check boxes in array order after the eight fixed cells, and an empty
        // array leaves the third grid row empty.
        for (int length = (checkBoxes = this.styleModel.checkBoxes).length, i = 0; i < length; ++i) {
            final JCheckBox checkBox = checkBoxes[i];
            this.symmetryPanel.add(checkBox);
        }
        this.optionsPanel.add(SpecificationPanels.centeredRow(this.symmetryPanel));
        this.optionsPanel.add(Box.createVerticalGlue());
        this.palletStylesLabel.setFont(FontFactory.create("Serif", FontFactory.FONT_STYLE, 32));
        this.mainPanel.add(this.palletStylesLabel, "North");
        this.mainPanel.add(this.scrollPane, "Center");
        this.add(this.layoutPanel, "North");
        // The model builds the side panel for step 1 with both label arguments null and this panel
        // as its mouse listener.
        this.add(this.styleModel.createPanel(1, (JLabel)null, (JLabel)null, (MouseListener)this), "West");
        this.add(this.mainPanel, "Center");
    }

    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        // Back only refreshes the wizard and leaves the stacking state unchanged.
        if (actionEvent.getActionCommand() == "Back") {
            this.wizard.notifyRefresh();
            return;
        }
        if (actionEvent.getActionCommand() == "Next") {
            // The stacking state is marked done before the copy-mode branch, so both paths below
            // see it set.
            this.wizard.getStackingState().setDone(true);
            // In copy mode the wizard is refreshed rather than moving on to the next screen.
            if (this.wizard.isCopyMode()) {
                this.wizard.notifyRefresh();
                return;
            }
            this.wizard.openPanel(new PalletScreen(this.wizard));
        }
    }

    /**
     * Only presses are acted on; the other MouseListener methods exist just to satisfy the
     * interface.
     */
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }

    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        final Object source = mouseEvent.getSource();
        final PalletDesignPanel palletDesign = this.wizard.getPalletDesign();
        final ModeTab[] styleSelectors = this.styleSelectors;
        // A true result from handleClick means the design model consumed the press, and nothing
        // else is checked.
        if (!palletDesign.handleClick(source, styleSelectors)) {
            // A custom tab match opens the ForceSink screen, and this check runs before the
            // modes-tab comparison.
            if (LoadScreenHelper.selectCustomTab(this.wizard, source)) {
                this.wizard.openPanel(new ForceSink(this.wizard));
            } else if (source == LoadScreenHelper.modesTab) {
                this.wizard.openPanel(new PalletScreen(this.wizard));
            }
        }
    }

    /**
     * Releases are ignored, so an action fires on press even if the pointer then leaves the
     * component.
     */
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
    }
}
