package app.pallet3;

import app.deck.DeckPanel;
import app.deck.QuanenorPanel;

import app.gui.LoadScreenHelper;
import app.gui.ModeTab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import app.stringer.AnalysisPanel;
import app.stringer.BalanceOverlay;
import app.stringer.BlockGridPanel;
import app.stringer.BlockLocationPanel;
import app.stringer.BlockSidesPanel;
import app.stringer.BlockStylePanel;
import app.stringer.BoardPanel;
import app.stringer.DeckLayoutPanel;
import app.stringer.Durability;
import app.stringer.FastenerPanel;
import app.stringer.ForceSink;
import app.stringer.NextPanel;
import app.stringer.PalletStylePanel;

import app.chart.Factory;

import app.design.MainPanel;
import app.design.PalletDesigner;

import app.pallet2.PalletTerms;
import app.pallet2.TextLines;
import app.pallet2.Term;
import app.pallet2.WidgetFactory;

import app.layout.CubeTopology;
import app.layout.ViewPanel;

import format2.FieldValidator;
import format2.Millimeter;
import format2.UnitField;

import geom.ImageLoader;
import geom.Sizes;

import app.geometry.ComponentBoards;

import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.Actuator;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.hardware.Persistent;
import app.hardware.TextOption;

// Part of the panel that lays out the design screen's side column: the
// label and check-box rows, the request dialog and the click handling.
// Members used here but declared in other parts:
//   private JLabel lumberLabel;
//   private JLabel stringersLabel;
//   private JLabel topDeckLabel;
//   private JLabel bottomDeckLabel;
//   private JLabel deckboardsLabel;
//   private JLabel blockGridCountsLabel;
//   private JLabel blockSidesLabel;
//   private JLabel blockLocationsLabel;
//   private JLabel stringerBoardsLabel;
//   private JLabel topStringerBoardsLabel;
//   private JLabel topFastenerLabel;
//   private JLabel fastenersLabel;
//   private JLabel perimeterBoardsLabel;
//   private JLabel perimeterFastenersLabel;
//   private JLabel uniDirectionalLabel;
//   private JLabel uniNailsLabel;
//   private JLabel bottomStringerBoardsLabel;
//   private JLabel bottomQuanenorFastenersLabel;
//   public JCheckBox newCheck;
//   private JCheckBox comboCheck;
//   public JCheckBox repairedCheck;
//   private static String[] comboItems;
//   private Millimeter stringerThicknessField;
//   private JButton blockPerimeterButton;
//   public final String getAnalysisWarning()
//   public final int currentMode()
//   public final boolean hasTopDeck()
//   public final boolean validateDesign(boolean validate)
//   public final void requestRender()
//   renderDiagram(Factory[][])
//   ModeTab[] createStepButtons(int, JPanel, MouseListener)
public final class PalletDesignPanel implements FieldValidator, ActionListener,
    Persistent {

    private static Term fastenerTerm;
    private static Term fastenerNote;
    private static Term fastenerDetail;
    public static Term fastenerLabelTerm;
    private static TextLines imperialRequestText;
    private static Term requestDetail;
    private static TextLines metricRequestText;
    /**
     * Only entries 0 and 4 are read in this part.
     */
    private BoardRow[] blockBoards = new BoardRow[5];
    private static final String[] blockSideNames;

    private ImageIcon twoWayDoubleDeckIcon = ImageLoader.loadIcon(
        LoadScreenHelper.workingDirPrefix
            + "data/Brightwood/drawing/2waydoubledeck.jpg");

    public JPanel topPanel = new JPanel(new BorderLayout());
    public JPanel bottomPanel = new JPanel(new BorderLayout());
    private JPanel diagramPanel = new JPanel(new BorderLayout());
    private JLabel inputsLabel = new JLabel("Inputs:");
    private JLabel diagramLabel = WidgetFactory
        .createLabel(PalletTerms.FastenerAndDurability);

    private boolean requestPending = false;
    private JButton selectedButton = null;
    private Object selectedItem = null;

    private JLabel[] fourWayLabels = { lumberLabel, stringersLabel,
        topDeckLabel, bottomDeckLabel };
    private JLabel[] labelSetB = { lumberLabel, stringersLabel, deckboardsLabel };
    private JLabel[] labelSetC = { lumberLabel, stringersLabel, topDeckLabel };

    private JLabel[] blockPalletLabels = { lumberLabel, blockGridCountsLabel,
        blockSidesLabel, blockLocationsLabel, stringerBoardsLabel,
        topDeckLabel, topFastenerLabel, perimeterBoardsLabel,
        perimeterFastenersLabel };
    private JLabel[] labelSetE = { lumberLabel, blockGridCountsLabel,
        blockSidesLabel, blockLocationsLabel, stringerBoardsLabel,
        topDeckLabel, topFastenerLabel, uniDirectionalLabel, uniNailsLabel };
    private JLabel[] labelSetF = { lumberLabel, blockGridCountsLabel,
        blockSidesLabel, blockLocationsLabel, topStringerBoardsLabel,
        topDeckLabel, topFastenerLabel, bottomStringerBoardsLabel,
        bottomDeckLabel, bottomQuanenorFastenersLabel };
    private JLabel[] deckLabels = { lumberLabel, blockGridCountsLabel,
        blockSidesLabel, blockLocationsLabel, stringerBoardsLabel,
        deckboardsLabel, fastenersLabel };

    public JCheckBox remanufacturedCheck = CheckBoxFactory.create("Remanufactured");
    public Actuator analysisModel = new Actuator(65400);

    /**
     * clearChecks walks this array, so a box added here is also cleared there.
     */
    public JCheckBox[] checkBoxes = { newCheck, comboCheck,
        remanufacturedCheck, repairedCheck };

    private JCheckBox singleFaceBox = CheckBoxFactory.create("Single Face");
    public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");
    public JCheckBox reversibleCheck = CheckBoxFactory.create("Reversible");
    public JCheckBox singleUseCheck = CheckBoxFactory.create("Single Use");
    public JCheckBox reusableCheck2 = CheckBoxFactory.create("Reusable");

    public JComboBox lumberCombo = new JComboBox(comboItems);
    private CountListener blockSelector = new CountListener(56400);
    private DoubleArrayModel lengthCounter = new DoubleArrayModel(57000);
    private Millimeter blockHeightField = new Millimeter(1.0, 100.0, false,
        "Block Height: ", 3.5);
    private Millimeter stringerThicknessAltField = new Millimeter(0.1, 100.0,
        true, "Stringer Board Thickness (Height) ", 0.6875);
    private Millimeter deckThicknessField = new Millimeter(0.1, 100.0, true,
        "Quanenor Thickness (Height) ", 0.6875);
    private Millimeter deckThicknessAltField = new Millimeter(0.1, 100.0, true,
        "Quanenor Thickness (Height) ", 0.6875);

    private Millimeter[] dimensionInputs = { deckThicknessField,
        stringerThicknessField, blockHeightField, stringerThicknessAltField,
        deckThicknessAltField };

    private Millimeter palletLengthField = new Millimeter(3.5, 500.0, true,
        "Length: ", 48.0);
    private Millimeter palletWidthField = new Millimeter(1.0, 500.0, true,
        "Width: ", 40.0);
    private TextOption bottomMaterialSelector = new TextOption(10200, "none");
    private ButtonRule blockModeRule = new ButtonRule(5305, blockPerimeterButton);

    private CountListener bottomModeSelector = new CountListener(53700, 0);
    private CountListener fieldB = new CountListener(53701, 0);
    private BoardRow topDeckBoards;
    private BoardRow bottomDeckBoards;
    private PalletDesigner controller;

    /**
     * Builds the side column: the diagram, a price summary unless chartIndex is 0, and from mode 2
     * up the input labels, the request button, the optional labelA/labelB pair and the optional
     * reference label.
     */
    public final JPanel buildPanel(JLabel reference, int chartIndex,
        JLabel labelA, JLabel labelB, MouseListener clickHandler) {
        boolean hasLeft = (chartIndex != 0);
        PalletDesignPanel self = this;

        JPanel leftPanel = new JPanel();
        leftPanel.setBackground(PalletDesigner.backgroundColor);
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setPreferredSize(Sizes.scaled(250, 500));
        leftPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        leftPanel.add(self.diagramPanel);

        if (hasLeft) {
            Box summaryHeaderBox = Box.createHorizontalBox();
            summaryHeaderBox.add(new JLabel("   Summary:"));
            summaryHeaderBox.add(Box.createHorizontalGlue());
            leftPanel.add(summaryHeaderBox);

            Box summaryDataBox = Box.createHorizontalBox();
            summaryDataBox.add(new JLabel("   "));
            summaryDataBox.add(self.controller.deliveredPrice);
            summaryDataBox.add(Box.createHorizontalGlue());
            leftPanel.add(summaryDataBox);
        }

        JPanel outerPanel = leftPanel;

        if (2 <= currentMode()) {
            JPanel labelContainer = new JPanel();
            labelContainer.setLayout(new BoxLayout(labelContainer,
                BoxLayout.X_AXIS));
            labelContainer.setBackground(PalletDesigner.backgroundColor);
            labelContainer.add(new JLabel(" "));
            labelContainer.add(Box.createHorizontalGlue());

            JPanel labelStack = new JPanel();
            labelStack.setBackground(PalletDesigner.backgroundColor);
            labelStack.setLayout(new BoxLayout(labelStack, BoxLayout.Y_AXIS));
            labelStack.add(Box.createVerticalGlue());
            labelStack.add(new JSeparator(SwingConstants.HORIZONTAL));

            if (blockModeRule.isSelected()) {
                addFaceLabels(chartIndex, clickHandler, labelStack);
            }
            else {
                addOptionLabels(chartIndex, clickHandler, labelStack);
            }

            JPanel currentPanel = labelStack;
            JLabel existing = labelA;
            if (existing != null) {
                currentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
                currentPanel.add(existing);
                currentPanel.add(Box.createVerticalGlue());
                // labelB is added only together with labelA; passing labelB alone shows nothing.
                if (labelB != null) {
                    currentPanel.add(labelB);
                    currentPanel.add(Box.createVerticalGlue());
                }
            }

            if (reference != null) {
                labelStack.add(new JSeparator(SwingConstants.HORIZONTAL));
                labelStack.add(new JLabel("Reference"));
                labelStack.add(Box.createVerticalGlue());
                labelStack.add(reference);
                labelStack.add(Box.createVerticalGlue());
            }

            labelContainer.add(labelStack);
            labelContainer.add(new JLabel(" "));
            labelContainer.add(Box.createHorizontalGlue());
            outerPanel.add(labelContainer);
        }

        outerPanel.add(Box.createVerticalGlue());
        return outerPanel;
    }

    private JLabel[] labelsFor(int mode) {
       JLabel[] labels;
       switch(mode)
       {
	case 0:
	case 1:
	    labels = blockPalletLabels;
	    break;
	case 2:
	case 3:
	    labels = labelSetE;
	    break;
	case 4:
	case 5:
	    labels = labelSetF;
	    break;
	default:
	    labels = deckLabels;
            break;
       }
        return labels;
    }

    private void addFaceLabels(int chartIndex, MouseListener clickHandler,
        JPanel labelStack) {
        labelStack.add(inputsLabel);
        labelStack.add(Box.createVerticalGlue());

        // labelsFor maps block styles 0-1, 2-3 and 4-5 to their label sets and anything else to
        // deckLabels. The thresholds table below has eight entries, so the style must stay within
        // 0-7.
        JLabel[] modeLabels = labelsFor(blockSelector.getValue());
        
        // The loop index starts at 2 so it can be compared with chartIndex directly. The limit
        // shows the first fieldB labels, capped at the set size. Example: fieldB 3 with nine
        // labels runs i = 2..4, shows labels 0..2 and bolds the one whose i equals chartIndex.
        int activeCount = fieldB.getValue() + 2;
        int totalLabels = modeLabels.length + 2;
        int loopLimit = Math.min(activeCount, totalLabels);
        
        if(11 <= chartIndex)
	    --chartIndex;
     
        PalletDesignPanel self1 = this;
        // Step count per block style from which the request button is shown.
        int[] thresholds = new int[] { 9, 9, 9, 9, 11, 11, 7, 7 };
        updateRequestButton(thresholds[self1.blockSelector.getValue()] <= self1.fieldB.getValue());

        for (int i = 2; i < loopLimit; ++i) {
            JLabel currentLabel = modeLabels[i - 2];
            currentLabel.setForeground(Color.BLUE);

            if (i == chartIndex)
                currentLabel.setFont(LoadScreenHelper.fontBold12.getFont());
            else
                currentLabel.setFont(LoadScreenHelper.fontPlain12.getFont());

            // The labels are shared fields re-added on every rebuild. Stripping their listeners
            // first keeps one clickHandler per label; otherwise each rebuild would add another and
            // one click would be handled several times. Every mouse listener on the label is
            // removed, not only earlier click handlers.
            MouseListener[] removed = currentLabel.getMouseListeners();
            for (int j = 0; j < removed.length; j++)
                currentLabel.removeMouseListener(removed[j]);

            currentLabel.addMouseListener(clickHandler);
            // Adding a component to a container removes it from its previous parent in Swing, so
            // the shared labels move into this stack.
            labelStack.add(currentLabel);
            labelStack.add(Box.createVerticalGlue());
        }

        // The request button appears only while updateRequestButton has created it.
        if (this.selectedButton != null) {
            labelStack.add(this.selectedButton);
            labelStack.add(Box.createVerticalGlue());
        }
    }

    private void addOptionLabels(int chartIndex, MouseListener clickHandler,
        JPanel labelStack) {
        labelStack.add(inputsLabel);
        labelStack.add(Box.createVerticalGlue());

        JLabel[] modeLabels = null;

        // Reversible designs use the three-label set and map chart index 5 onto 4. Designs without
        // a top deck need bottomModeSelector above 4, not at 4, before the request button appears.
        if (reversibleCheck.isSelected()) {
            modeLabels = labelSetB;
            if (chartIndex == 5)
                chartIndex = 4;
            updateRequestButton(4 <= bottomModeSelector.getValue());
        }
        else if (hasTopDeck()) {
            modeLabels = labelSetC;
            updateRequestButton(4 <= bottomModeSelector.getValue());
        }
        else {
            modeLabels = fourWayLabels;
            updateRequestButton(4 < bottomModeSelector.getValue());
        }

        // Same count rule as in addFaceLabels: the first bottomModeSelector labels are shown,
        // capped at the set size.
        int activeCount = bottomModeSelector.getValue() + 2;
        int totalLabels = modeLabels.length + 2;
        int loopLimit = Math.min(activeCount, totalLabels);

        for (int i = 2; i < loopLimit; ++i) {
            JLabel currentLabel = modeLabels[i - 2];
            currentLabel.setForeground(Color.BLUE);

            if (i == chartIndex)
                currentLabel.setFont(LoadScreenHelper.fontBold12.getFont());
            else
                currentLabel.setFont(LoadScreenHelper.fontPlain12.getFont());

            MouseListener[] removed = currentLabel.getMouseListeners();
            for (int j = 0; j < removed.length; j++)
                currentLabel.removeMouseListener(removed[j]);

            currentLabel.addMouseListener(clickHandler);
            labelStack.add(currentLabel);
            labelStack.add(Box.createVerticalGlue());
        }

        if (this.selectedButton != null) {
            labelStack.add(this.selectedButton);
            labelStack.add(Box.createVerticalGlue());
        }
    }

    /**
     * Records the item only while requestPending is set, which updateRequestButton decides when it
     * creates the button.
     */
    public final void setPending(Object item) {
        if (requestPending)
            selectedItem = item;
    }

    // Asks once whether to open the fastener request panel instead of the given one.
    public final JPanel confirmFastenerRequest(JPanel panel) {
        // The dialog is shown only when setPending recorded an item, that item is not the panel
        // about to open, and the analysis model is not active yet.
        if (selectedItem != null) {
            if (selectedItem != panel) {
                if (!analysisModel.isActive()) {
                    TextLines requestText;
                    if (UnitField.isMetric()) {
                        requestText = metricRequestText;
                    }
                    else {
                        requestText = imperialRequestText;
                    }
                    int choice = JOptionPane
                        .showConfirmDialog(
                            null,
                            requestText.joinLines() + "\n"
                                + requestDetail.getLabel(),
                            Term.asIs("Fastener Request"),
                            JOptionPane.YES_NO_OPTION);

                    // Cleared and marked active whatever the answer, so the question is not
                    // repeated until updateRequestButton drops the button and deactivates the
                    // model again.
                    selectedItem = null;
                    analysisModel.setActive(true);
                    // 0 is JOptionPane.YES_OPTION; on No the panel passed in is returned
                    // unchanged.
                    if (choice == 0)
                        panel = new Durability(this.controller);
                }
            }
        }
        return panel;
    }

    /**
     * Creates the request button once when enabled is true and drops it when false; repeated calls
     * with the same value change nothing.
     */
    private void updateRequestButton(boolean enabled) {
        if(enabled)
	{
	    if(selectedButton == null)
	    {
		selectedButton = new JButton(diagramLabel.getText());
		selectedButton.addActionListener(this);
		// Fixed at creation time: true only if the analysis model was inactive when the button
		// appeared.
		requestPending = ! analysisModel.isActive();
	    }
	}
	else
	{
	    if(this.selectedButton != null)
	    {
		selectedButton.removeActionListener(this);
		selectedButton = null;
		
		// Deactivating here lets confirmFastenerRequest ask again once the button comes back.
		analysisModel.setActive(false);
	    }
	}
    }

    // Opens the panel belonging to the clicked tab or label; returns whether the click was handled.
    public final boolean handleClick(Object event, ModeTab[] modeTabs) {
        PalletDesignPanel self2 = this;
        if (self2.blockModeRule.isSelected()) {
            ModeTab[] tabs = modeTabs;
            Object src = event;
            boolean didAction = false;
            int tabIndex = 0;

            while (tabIndex < tabs.length) {
                if (src == tabs[tabIndex]) {
                    didAction = true;

                    if (tabIndex == 0)
                        self2.controller.openPanel(new NextPanel(
                            self2.controller));
                    else if (tabIndex == 1)
                        self2.controller.openPanel(new BlockStylePanel(
                            self2.controller));
                    else if (tabIndex == 2)
                        self2.controller.openPanel(new ForceSink(
                            self2.controller));
                    else if (tabIndex == 3)
                        self2.controller
                            .openPanel(new AnalysisPanel(self2.controller));
                }
                tabIndex = tabIndex + 1;
            }

            if (!didAction) {
                PalletDesignPanel self1 = self2;
                int faceIndex = self1.blockSelector.getValue();
                if (src == self1.diagramLabel) {
                    self1.controller.openDetailsPanel();
                }
                else {
                    // Indexes must line up with labelsFor. Every block label set starts with
                    // lumber, grid counts, sides and locations, so indexes 0-3 open the same
                    // panels for every style.
                    JLabel[] labels = self1.labelsFor(faceIndex);

                    for (int labelIndex = 0; labelIndex < labels.length; ++labelIndex) {
                        if (src == labels[labelIndex]) {
                            didAction = true;

                            if (labelIndex == 0)
                                self1.controller.openPanel(new ForceSink(
                                    self1.controller));
                            else if (labelIndex == 1)
                                self1.controller.openPanel(new BlockGridPanel(
                                    self1.controller));
                            else if (labelIndex == 2)
                                self1.controller.openPanel(new BlockSidesPanel(
                                    self1.controller));
                            else if (labelIndex == 3)
                                self1.controller.openPanel(new BlockLocationPanel(
                                    self1.controller));
                            else if (labelIndex == 4)
                                self1.controller.openPanel(new BoardPanel(
                                    8, self1.controller));
                            else if (labelIndex == 5)
                                self1.controller.openPanel(new DeckLayoutPanel(
                                    8, self1.controller));
                            else if (labelIndex == 6)
                                self1.controller.openPanel(new BalanceOverlay(
                                    8, self1.controller,
                                    -1));
                            else if (labelIndex == 7)
                                self1.controller.openPanel(new BoardPanel(
                                    faceIndex, self1.controller));
                            else if (labelIndex == 8) {
                                // Only set F (styles 4 and 5) has the bottom deck at index 8. In
                                // the other sets that slot holds a fastener or nail label, and
                                // deckLabels has no index 8.
                                if (faceIndex == 4 || faceIndex == 5)
                                    self1.controller.openPanel(new DeckLayoutPanel(
                                        faceIndex, self1.controller));
                                else
                                    self1.controller.openPanel(new FastenerPanel(
                                        faceIndex, self1.controller, -1));
                            }
                            else if (labelIndex == 9)
                                self1.controller.openPanel(new BalanceOverlay(
                                    faceIndex, self1.controller, -1));
                        }
                    }
                }
            }

            return didAction;
        }

        ModeTab[] tabs1 = modeTabs;
        Object src1 = event;
        PalletDesignPanel self1 = self2;
        boolean didAction1 = false;
        int i = 0;

        while (i < tabs1.length) {
            if (src1 == tabs1[i]) {
                didAction1 = true;

                if (i == 0)
                    self1.controller
                        .openPanel(new NextPanel(self1.controller));
                else if (i == 1)
                    self1.controller.openPanel(new PalletStylePanel(
                        self1.controller));
                else if (i == 2)
                    self1.controller.openPanel(new ForceSink(self1.controller));
                else if (i == 3) {
                    // With a warning present, the analysis tab shows it and calls notifyCleared
                    // instead of opening the analysis panel.
                    String warning = self1.getAnalysisWarning();
                    if (warning == null)
                        self1.controller.openPanel(new AnalysisPanel(self1.controller));
                    else {
                        JOptionPane.showMessageDialog(null, warning);
                        self1.controller.notifyCleared();
                    }
                }
            }
            i++;
        }

        if (!didAction1) {
            if (src1 != self1.selectedButton) {
                // labelSetC shares its first three entries with fourWayLabels, so labels shown for
                // a top-deck design resolve to the same indexes here.
                JLabel[] labels1 = self1.fourWayLabels;
                if (self1.reversibleCheck.isSelected()) {
                    labels1 = self1.labelSetB;
                }

                int labelIndex = 0;
                while (labelIndex < labels1.length) {
                    if (src1 == labels1[labelIndex]) {
                        didAction1 = true;

                        if (labelIndex == 0)
                            self1.controller.openPanel(new ForceSink(
                                self1.controller));
                        else if (labelIndex == 1)
                            self1.controller.openPanel(MainPanel
                                .setOwnerPanel(self1.controller));
                        else if (labelIndex == 2)
                            self1.renderDiagram((Factory[][]) null);
                        else if (labelIndex == 3)
                            self1.requestRender();
                    }
                    labelIndex = labelIndex + 1;
                }
            }
            else {
                // A click on the request button always counts as handled, even when validateDesign
                // rejects the design and no panel opens.
                if (self1.validateDesign(true))
                    self1.controller.openDetailsPanel();
                didAction1 = true;
            }
        }

        return didAction1;
    }

    public final int getLayerCount(int mode) {
        int result = 0;

        PalletDesignPanel self = this;
        // Block mode always reads blockBoards[0] and ignores mode. Otherwise mode 0 reads the top
        // deck, mode 2 the bottom deck, and every other mode returns 0.
        if (self.blockModeRule.isSelected()) {
            result = blockBoards[0].getCount();
        }
        else if (mode == 0) {
            result = this.topDeckBoards.getCount();
        }
        else if (mode == 2) {
            result = this.bottomDeckBoards.getCount();
        }
        return result;
    }

    public final String getMaterialName() {
        String nameA;

        PalletDesignPanel self = this;
        if (!self.blockModeRule.isSelected()) {
            nameA = this.topDeckBoards.getMaterialName();
        }
        else {
            nameA = blockBoards[0].getMaterialName();
        }
        return nameA;
    }

    public final String getAltMaterialName() {
        String result = null;

        // Null whenever hasTopDeck is true. In block mode only styles 6 and 4 name a material,
        // taken from blockBoards[0] and blockBoards[4].
        if (!hasTopDeck()) {
            PalletDesignPanel self = this;
            if (!self.blockModeRule.isSelected()) {
                result = this.bottomDeckBoards.getMaterialName();
            }
            else {
                PalletDesignPanel self0 = this;

                int index = self0.blockSelector.getValue();
                if (index == 6)
                    result = blockBoards[0].getMaterialName();
                else if (index == 4)
                    result = blockBoards[4].getMaterialName();
            }
        }
        return result;
    }

    // Rounds the deck thickness to the nearest standard value of the chosen
    // sheet material; returns true when no material is chosen.
    public final boolean snapToStandard(boolean isBlockMode) {
        boolean result = false;

        if (isBlockMode) {
            PalletDesignPanel self0 = this;
            String materialName = blockBoards[0].getMaterialName();
            // The assignment doubles as the return value: true only when no material is chosen,
            // and then the thickness is left untouched.
            if (!(result = (materialName == null))) {
                Millimeter thicknessField = self0.deckThicknessField;
                double thickness = thicknessField.getValue();
                double[] standardValues = null;

                // Plywood snaps to shortThicknessValues and OSB to thicknessValues. Block mode
                // writes the result to deckThicknessField; the other branch writes it to the field
                // from ComponentBoards.
                if (materialName.equals(LumberProperties.plywood.getLabel()))
                    standardValues = LumberProperties.shortThicknessValues;
                else if (materialName.equals(LumberProperties.osb.getLabel()))
                    standardValues = LumberProperties.thicknessValues;

                thickness = PalletDesignPanel.nearestValue(standardValues,
                    thickness);
                thicknessField.setValue(thickness);
            }
        }
        else {
            PalletDesignPanel self0 = this;
            String materialName = self0.topDeckBoards.getMaterialName();
            if (!(result = (materialName == null))) {
                double thickness = ComponentBoards.getDeckThickness();
                double[] standardValues = null;

                if (materialName.equals(LumberProperties.plywood.getLabel()))
                    standardValues = LumberProperties.shortThicknessValues;
                else if (materialName.equals(LumberProperties.osb.getLabel()))
                    standardValues = LumberProperties.thicknessValues;

                thickness = PalletDesignPanel.nearestValue(standardValues,
                    thickness);
                ComponentBoards.getDeckThicknessField().setValue(thickness);
            }
        }

        return result;
    }

    // Returns the entry of the sorted values that lies closest to value.
    public static double nearestValue(double[] values, double value) {
        // Values must be sorted ascending for the binary search. An exact hit returns that entry.
        // Otherwise the insertion point is the index of the first larger entry, and an insertion
        // point of 0 returns the first entry unchanged.
        int index = Arrays.binarySearch(values, value);
        // Example with {0.25, 0.5, 0.75} and 0.4: the search returns -2, so the insertion point is
        // 1; 0.4 - 0.25 = 0.15 is not below 0.5 - 0.4 = 0.1, so 0.5 is returned. An equal distance
        // keeps the larger entry, and an insertion point at or past the last index returns the
        // last entry without comparing.
        if (index < 0 && 0 < (index = -1 - index))
            if (values.length - 1 <= index)
                index = values.length - 1;
            else if (value - values[index - 1] < values[index] - value)
                --index;
        return values[index];
    }

    // Returns a warning when the deck thickness is not a standard value of
    // the chosen sheet material, else null.
    public final String getNonStandardNote() {
        String result = null;
        String name = topDeckBoards.getMaterialName();
        if (name != null) {
            double thickness = ComponentBoards.getDeckThickness();
            double[] values = null;

            if (name.equals(LumberProperties.plywood.getLabelValue()))
                values = LumberProperties.shortThicknessValues;
            else if (name.equals(LumberProperties.osb.getLabelValue()))
                values = LumberProperties.thicknessValues;

            // Materials other than plywood and OSB leave index at 0, so they never produce a
            // warning; an exact match in the table also leaves index non-negative.
            int index = 0;
            if (values != null)
                index = Arrays.binarySearch(values, thickness);

            if (index < 0) {
                index = -1 - index;

                // When the thickness lies above every entry there is no upper neighbour, so distA
                // stays 1.0; when it lies below every entry, distB copies distA.
                double distA = 1.0;
                if (index < values.length)
                    distA = values[index] - thickness;

                --index;
                double distB = distA;
                if (0 <= index)
                    distB = thickness - values[index];

                double minimum = Math.min(distA, distB);
                // A nearest neighbour more than 0.0001 away forces index to -1, which produces the
                // warning below.
                if (0.0001 < minimum)
                    index = -1;
            }

            if (index < 0) {
                Term prompt = LumberProperties.getThicknessWarning(name);

                result = prompt.getLabel() + " "
                    + Millimeter.format(0, 5, thickness) + ".";
            }
        }
        return result;
    }

    public final ModeTab[] layoutPanels(int mode, JPanel content,
        MouseListener tabListener, JPanel center) {
        JPanel buttonPanel = new JPanel();
        ModeTab[] tabs = createStepButtons(mode, buttonPanel, tabListener);

        JPanel framePanel = LoadScreenHelper.createFramedPanel();
        framePanel.add(buttonPanel, "West");
        framePanel.add(content, "East");
        center.add(framePanel, "North");

        return tabs;
    }

    public final void refreshCenter() {
        PalletDesignPanel self = this;
        if (self.blockModeRule.isSelected()) {
            DeckPanel d = new DeckPanel(controller);
            ViewPanel panel = d.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(panel, "Center");
            diagramPanel.updateUI();
        }
        else {
            QuanenorPanel dp = new QuanenorPanel(controller);
            ViewPanel panel = dp.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(panel, "Center");
            diagramPanel.updateUI();
        }
    }

    public final void refreshTabs() {
        BoardSettings.reset();

        bottomPanel.removeAll();
        DeckPanel dp = new DeckPanel(controller, CubeTopology.DEFAULT);

        bottomPanel.add(dp.getChart(), "Center");
        bottomPanel.updateUI();

        PalletDesignPanel self = this;
        if (self.blockModeRule.isSelected()) {
            DeckPanel pal = new DeckPanel(controller);
            ViewPanel panel = pal.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(panel, "Center");
            diagramPanel.updateUI();
        }
    }

    public final void refreshLeftPanel() {
        topPanel.removeAll();

        // Set before the QuanenorPanel is built, so anything reading ComponentBoards.currentPanel
        // during construction sees this panel.
        ComponentBoards.currentPanel = this;
        QuanenorPanel dp = new QuanenorPanel(this, CubeTopology.DEFAULT);

        ViewPanel chr = dp.getChart();
        chr.repaint();

        topPanel.add(dp.getChart(), "Center");
        topPanel.updateUI();

        PalletDesignPanel self = this;
        // Only the non-block diagram is replaced here. refreshTabs replaces it in block mode, and
        // refreshCenter handles both cases.
        if (!self.blockModeRule.isSelected()) {
            dp = new QuanenorPanel(controller);
            ViewPanel chart = dp.getChart();

            diagramPanel.removeAll();
            diagramPanel.add(chart, "Center");
            diagramPanel.updateUI();
        }
    }

    public final void clearChecks() {
        for (int i = 0; i < checkBoxes.length; ++i) {
            this.checkBoxes[i].setSelected(false);
        }
    }

}
