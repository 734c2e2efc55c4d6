package app.pallet3;

import app.design.PalletDesigner;
import app.chart.Factory;
import app.gui.LoadScreenHelper;
import quanenor.QuanenorLayout;
import format2.FieldValidator;
import format2.Millimeter;
import geom.ImageLoader;
import geom.Sizes;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.FlagArrays;
import app.geometry.Segment2;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.pallet2.WidgetFactory;
import pallet.RackDesigner;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.hardware.Persistent;
import app.hardware.TextOption;
import app.stringer.BalanceOverlay;
import app.stringer.FastenerPanel;
import solver.SpanSolver;
import solver.StepPanel;
import app.license.AppUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds pallet design inputs in two modes chosen by blockModeRule. Block mode uses lengthField,
 * widthField and per-selection block sizes. Otherwise the pallet fields, AnalysisSettings and
 * ComponentBoards are used.
 */
public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {

    private static Term bendModelA;
    private static Term cancelText;
    public static Term chamfered;
    public static Term boardLoads;
    public static Term altModel;

    private static String[] optionLabels;
    private static TextLines reminderNote;
    private static String[] blockCountLabels;
    private static TextLines blockCountHolder;
    private static Sizes buttonSize;
    private BoardRow[] boardRows = new BoardRow[5];
    private BoardRow[] sideBoardRows = new BoardRow[3];
    private static final String[] fieldCaptions;
    private static final String[] sectionCaptions;
    private static final String[] hintTexts;
    private static final String[] messageTexts;
    private ImageIcon twoWaySingleFaceImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/2waysingleface.jpg").toString());
    private ImageIcon partialFourWaySingleFaceImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/partial4waysingleface.jpg").toString());
    private ImageIcon twoWayDoubleDeckImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/2waydoubledeck.jpg").toString());
    private ImageIcon partialFourWayDoubleDeckImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/partial4waydoubledeck.jpg").toString());
    private ImageIcon blockPerimeterImage = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.dataRoot))
            .append("data/Acme/drawing/blockperimeter2.jpg").toString());
    public JPanel mainPanel = new JPanel(new BorderLayout());
    public JPanel drawingPanel = new JPanel(new BorderLayout());
    private JPanel optionsPanel = new JPanel(new BorderLayout());
    private JLabel inputsLabel = new JLabel("Inputs:");
    private JLabel lumberLabel = new JLabel("Lumber");
    private JLabel stringersLabel = new JLabel("Stringers");
    private JLabel topDeckboardsLabel = new JLabel("Top Deckboards");
    private JLabel bottomDeckboardsLabel = new JLabel("Bottom Deckboards");
    private JLabel deckboardsLabel = new JLabel("Deckboards");
    private JLabel noteLabel = WidgetFactory.createLabel(PalletTerms.dimensionsNote);
    private boolean pending = false;
    private JButton activeButton = null;
    private Object activeSource = null;
    private JLabel blockGridCountsLabel = new JLabel("Block Grid Counts");
    private JLabel blockSidesLabel = new JLabel("     Block Sides");
    private JLabel blockLocationsLabel = new JLabel("    Block Locations");
    private JLabel stringerBoardsLabel = new JLabel("Stringer Boards");
    private JLabel perimeterBoardsLabel = new JLabel("Perimeter Boards");
    public JCheckBox newCheck = CheckBoxFactory.create("New");
    public JCheckBox remanufacturedCheck = CheckBoxFactory.create("Remanufactured");
    public JCheckBox[] conditionChecks = {newCheck, comboCheck, remanufacturedCheck, repairedCheck};
    public JCheckBox singleWingCheck = CheckBoxFactory.create("Single Wing");
    public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");
    public JCheckBox reversibleCheck = CheckBoxFactory.create("Reversible");
    public JCheckBox nonreversibleCheck = CheckBoxFactory.create("Nonreversible");
    public JCheckBox reusableCheck = CheckBoxFactory.create("Reusable");
    public JCheckBox singleUseCheck = CheckBoxFactory.create("Single Use");
    private static String[] comboItems;
    public JComboBox lumberCombo = new JComboBox<>(PalletDesignPanel.comboItems);
    public JComboBox altCombo = new JComboBox<>(PalletDesignPanel.comboItems);
    private CountListener blockSelector = new CountListener(56400);
    public Millimeter lengthField = new Millimeter(5.0, 500.0, false, "Length: ", 48.0);
    public Millimeter widthField = new Millimeter(5.0, 500.0, false, "Width: ", 40.0);
    private Millimeter[] dimensionInputs = {deckThicknessField, stringerThicknessField, blockHeightField, stringerThicknessAltField, deckThicknessAltField};
    private Millimeter palletLengthField = new Millimeter(3.5, 500.0, true, "Length: ", 48.0);
    private Millimeter palletWidthField = new Millimeter(1.0, 500.0, true, "Width: ", 40.0);
    private TextOption noteOption = new TextOption(10300, "");
    private ButtonRule singleFaceToggle = new ButtonRule(5301, addBoardButton);
    private ButtonRule bottomRule = new ButtonRule(5302, partialSingleFaceButton);
    private ButtonRule bottomNewButtonState = new ButtonRule(5303, resetButton);
    private ButtonRule bottomUsedButtonState = new ButtonRule(5304, bottomUsedButton);
    private ButtonRule blockModeRule = new ButtonRule(5305, blockPerimeterButton);
    private DoubleArrayModel lengthValues = new DoubleArrayModel(55200);
    private DoubleArrayModel widthValues = new DoubleArrayModel(55300);
    private DoubleArrayModel stringerValues = new DoubleArrayModel(56500);
    private DoubleArrayModel perimeterValues = new DoubleArrayModel(56600);
    public CountListener diagramSelector = new CountListener(31900);
    public RackDesigner designModel;
    private static final int[][] blockBoardIndex;
    private PalletDesigner controller;

    // Checks that every current span still overlaps its default span by at least the smaller
    // width (capped at 1); if one does not, the defaults are copied over the current arrays.
    private static boolean resolveOverlap(double[] hi, double[] hs, double[] lo, double[] ls) {
        boolean z = true;
        int i = 0;
        while (i < lo.length) {
            double d = hs[i];
            double d1 = ls[i];
            double d2 = Math.min(d, d1);
            // The required overlap is never more than 1. The 1e-8 slack lets an overlap of exactly
            // that size pass despite rounding.
            double d3 = Math.min(d2, 1d) - 1e-08D;
            double d4 = Math.max(hi[i] - 0.5D * d, lo[i] - 0.5D * d1);
            double d5 = Math.min(0.5D * d + hi[i], 0.5D * d1 + lo[i]);
            if (d5 - d4 < d3) {
                z = false;
                // Setting i to the end stops the scan at the first failing span. hi, hs and ls
                // must be at least as long as lo.
                i = lo.length;
            }
            i++;
        }
        if (!z) {
            // The caller's arrays are overwritten in place, so the caller has to store them back
            // when false is returned.
            System.arraycopy(hi, 0, lo, 0, lo.length);
            System.arraycopy(hs, 0, ls, 0, ls.length);
        }
        return z;
    }

    public final double[] getLengthValues() {
        double[] ds = lengthValues.getValues();
        double[] ds4;
        // Only the count is compared. Any change in the number of default entries replaces every
        // stored value with the defaults.
        if (ds.length != (ds4 = getMidRailDimensions()).length) {
            lengthValues.setValues(ds4);
            ds = ds4;
        }
        return ds;
    }

    public final double[] getWidthValues() {
        double[] ds = widthValues.getValues();
        double[] ds3 = getBottomRailDimensions2();
        if (ds.length != ds3.length) {
            widthValues.setValues(ds3);
            ds = ds3;
        } else {
            double[] d = getLengthValues();
            // The returned value is discarded. The call only commits the block-mode width field.
            getWidthValue(true);
            double[] ds5 = getMidRailDimensions();

            // Here the default rail dimensions act as widths and the current length values serve
            // as the widths of the current width entries.
            boolean b = resolveOverlap(ds3, ds5, ds, d);
            if (!b) {
                // d and ds now hold the copied defaults and are written back to both models.
                setLengthValues(d);
                setWidthValues(ds);
            }
        }
        return ds;
    }

    public final void setLengthValues(double[] d) {
        lengthValues.setValues(d);
    }

    public final void setWidthValues(double[] d) {
        widthValues.setValues(d);
    }

    public final double[] getStringerLengths() {
        double[] ds = stringerValues.getValues();
        double[] ds2 ;
        if (SpanSolver.isEven(blockSelector.getValue()))
        	ds2 = getMidRailDimensions();
        else
        	ds2 = getTopRailDimensions();
        // As with the other getters, only a change in count resets the stored values.
        if (ds.length != ds2.length) {
            stringerValues.setValues(ds2);
            ds = stringerValues.getValues();
        }
        return ds;
    }

    public final double[] getPerimeterLengths() {
        double[] ds = perimeterValues.getValues();
        double[] ds2=null;
        int selected = blockSelector.getValue();
        boolean i = SpanSolver.isEven(selected);
        if(i)
        	ds2 = getBottomRailDimensions2();
        else
        	ds2 = getBottomRailDimensions();
        if (ds.length != ds2.length) {
            // A fresh 48 x 40 layout of the first kind starts with shifted perimeter boards and 5.5 wide stringers
            if (ds.length == 0 && selected == 0 && getActiveLength() == 48d && getActiveWidth() == 40d && ds2.length == 3) {
                double[] d = ds2;
                // Worked example: defaults 2, 20, 38 become 2.25, 20, 37.75.
                d[0] = d[0] + 0.25d;
                d[2] = d[2] - 0.25d;
                perimeterValues.setValues(d);
                Arrays.fill(ds2, 5.5d);
                stringerValues.setValues(ds2);
                ds = perimeterValues.getValues();
            } else {
                perimeterValues.setValues(ds2);
                ds = perimeterValues.getValues();
            }
        } else {
            // The default widths come from the same parity choice as ds2, and the matching field
            // is committed before the check.
            double[] ds5 = i?getMidRailDimensions():getTopRailDimensions();
            if(i)
            	getWidthValue(true);
            else
            	getLengthValue(true);
            double[] ds6 = getStringerLengths();
            // Perimeter values are checked as centers against the stringer lengths as widths.
            // getStringerLengths may already have reset the stringer values to defaults.
            boolean b = resolveOverlap(ds2, ds5, ds, ds6);
            if (!b) {
                setStringerLengths(ds6);
                setPerimeterLengths(ds);
            }
        }
        return ds;
    }

    public final void setStringerLengths(double[] d) {
        stringerValues.setValues(d);
    }

    public final void setPerimeterLengths(double[] d) {
        perimeterValues.setValues(d);
    }

    public final void resetDimensions() {
        lengthField.reset();
        widthField.reset();
    }

    /**
     * Leaving block mode also resets ComponentBoards.
     */
    public final void setRemanufacturedMode(boolean yes) {
        blockModeRule.setActive(yes);
        if(!yes)
        	ComponentBoards.reset();
    }

    public final BoardSpan getSideDrawing(boolean b) {
    	// The ordered faces must hold at least three rows, used as top 0, side 1 and bottom 2.
    	BoardRow[] boardRow = getOrderedFaces();
    	return boardRow[1].sideBoardSpan(true,  b);
    }

    public final BoardSpan getTopDrawing(boolean b) {
    	BoardRow[] boardRow = getOrderedFaces();
    	return boardRow[0].spanFor(b);
    }

    public final BoardSpan getBottomDrawing(boolean b) {
    	BoardRow[] boardRow = getOrderedFaces();
    	return boardRow[2].spanFor(b);
    }

    public final void setBlockGrid(int n) {
        diagramSelector.setValue(n);
    }

    public final boolean isNonstandardLayout() {
        boolean yes = blockModeRule.isActive();
        return this.needsExtraFrame(yes);
    }

    public final boolean needsExtraFrame(boolean a) {
        boolean yes = !a;
        // In block mode this always returns false.
        return yes?(this.singleFaceToggle.isActive() || bottomNewButtonState.isActive()):yes;
    }

    public final boolean hasTopDeck() {
    	return this.singleFaceToggle.isActive() || this.bottomRule.isActive();
    }

    public final void applyCalculations() {
        boolean flag = !needsExtraFrame(false);
        AnalysisSettings.setActive(flag);
        double d = getLengthValue(false);
        ComponentBoards.baseStringer.setLength(d);
        // A reversible pallet gets an alternate stringer of equal length. Otherwise its lengths
        // are set from the base length and the spacing.
        if (this.reversibleCheck.isSelected()) {
        	ComponentBoards.altStringer.setLength(d);
        } else {
            double d2 = ComponentBoards.getSpacing();
            ComponentBoards.altStringer.setLengths(d,d2);
        }
        if (AnalysisSettings.isSpecial())
        	ComponentBoards.altStringer.setEnabled(false);
        ComponentBoards.updateLayout();
        ComponentBoards.refreshLayout();
    }

    public final void renderDiagram(Factory[][] arrfactory) {
        // Step 9 opens whenever nonreversible is checked or the analysis is not special.
        boolean flag = this.nonreversibleCheck.isSelected() || !AnalysisSettings.isSpecial();
        if (flag) {
            this.controller.openPanelWithOptions(new StepPanel(9, this.controller), arrfactory);
            return;
        }
        if (AnalysisSettings.isSpecial()) {
            this.controller.openPanelWithOptions(new StepPanel(11, this.controller), arrfactory);
            return;
        }
        this.controller.openPanelWithOptions(new StepPanel(10, this.controller), arrfactory);
    }

    /**
     * When block mode is active, this switches to the bottom-used state. Otherwise it does
     * nothing.
     */
    public final void clearRemanufactured() {
        boolean a = this.blockModeRule.isActive();
        if (a) {
            this.blockModeRule.setActive(false);
            this.bottomUsedButtonState.setActive(true);
            return;
        }
    }

    public final int getSelectedIndex() {
        boolean a = this.blockModeRule.isActive();
        return this.selectedComboIndex(a);
    }

    private int selectedComboIndex(boolean a) {
        int n;
        if (a) {
            n = this.altCombo.getSelectedIndex();
        } else {
            n = this.lumberCombo.getSelectedIndex();
        }
        // JComboBox reports -1 with no selection, so item 1 is used instead. comboItems therefore
        // needs at least two entries.
        if (n < 0) n = 1;
        return n;
    }

    public final JLabel getSelectedLabel() {
        boolean a = this.blockModeRule.isActive();
        int n = selectedComboIndex(a);
        String string = comboItems[n];
        JLabel jLabel = new JLabel(string);
        Font font = LoadScreenHelper.fontPlain12.toFont();
        jLabel.setFont(font);
        return jLabel;
    }

    public final void requestRender() {
        boolean a = this.blockModeRule.isActive();
        if (a) {
            int i = blockSelector.getValue();
        	// Selections 0-3 pass their own index to FastenerPanel and 4-5 pass theirs to
        	// BalanceOverlay. 6 and 7 both use 8, and any other value opens nothing.
        	switch(blockSelector.getValue()) {
            case 0:
	        case 1:
	        case 2:
	        case 3:
	        		controller.openPanel(new FastenerPanel(i,controller, -1));
	        		return;
	        case 4:
	        case 5:
	        		controller.openPanel(new BalanceOverlay(i,controller, -1));
	        		return;
	        case 6:
	        case 7: 	controller.openPanel(new BalanceOverlay(8, controller, -1));
	        			return;
        }
        }
        else {
        	boolean yes = !hasTopDeck();
        	// A reversible pallet outside the special analysis is treated as if it had a top deck.
        	if (yes && this.reversibleCheck.isSelected() && !AnalysisSettings.isSpecial()) yes = false;
            if (yes) {
            	if (AnalysisSettings.isSpecial()) {
                	controller.openPanel(new StepPanel(11, controller));
                	return;
            	}
            controller.openPanel(new StepPanel(10, controller));
            	return;
            }
            controller.openPanel(new StepPanel(9, controller));
        }
    }

    public final void setDeckModel(RackDesigner designModel) {
        this.designModel = designModel;
    }

    public final double getAssemblyLength() {
        double total = 0d;
        if (blockModeRule.isActive()) {
        	double[] sizes = getCurrentSizes();
        for(int i = 0; i < sizes.length; i++)
        		total += sizes[i];
        	return total;}
        else {
        	double lengthBase = AnalysisSettings.getBaseLength();
            // Unlike getTotalLength, the thickness is added here whether or not there is a top
            // deck.
            double total0 = lengthBase + ComponentBoards.getBoardWidth();
            total =  total0 + ComponentBoards.getThickness();
            return total;
        }
    }

    public final double getBlockLength() {
        boolean a = this.blockModeRule.isActive();
        return this.getTotalLength(a);
    }

    /**
     * This adds d to the field's current value rather than replacing it.
     */
    private void setDimension(int i, double d) {
        d += this.dimensionInputs[i].getValue();
        this.dimensionInputs[i].setValue(d);
    }

    public final void setDimensions(double d, double d2) {
        setDimension(0, d);
        setDimension(1, d2);
        // Fields 0 and 1 always move. A row of length 4 also moves field 3 by d. A longer row
        // moves field 3 by d2 and field 4 by d.
        int[] arrn = blockBoardIndex[blockSelector.getValue()];
       if(3 < arrn.length) {
       if(arrn.length == 4) setDimension(3, d);
       else {
       setDimension(3, d2);
       setDimension(4, d);
    }

    }
    }

    public final double[] getStringerSizes(boolean bl) {

        double[] sizes;
        if (this.blockModeRule.isActive()) {
            sizes = this.getCurrentSizes();
        } else {
            boolean blk = false & AnalysisSettings.isSpecial();
            int n = blk ? 3 : 2;
            double[] arrd = null;
            // Without a top deck one extra span is always appended, and a second one only when it
            // is positive.
            if (!this.hasTopDeck()) {
                arrd = ComponentBoards.getExtraSpans();
                if (0.0 < arrd[1]) ++n;
                ++n;
            }
            sizes = new double[n];
            sizes[0] = ComponentBoards.getBoardWidth();
            sizes[1] = AnalysisSettings.getBaseLength();
            int n2 = 2;
            if (blk) {
                double d;
                sizes[1] = sizes[1] - (d = AnalysisSettings.getOffset());
                sizes[2] = d;
                ++n2;
            }
            if (n2 < n) {
                sizes[n2++] = arrd[0];
                if (n2 < n) {
                    sizes[n2] = arrd[1];
                }
            }
        }
        return sizes;
    }

    public final double[] getDeckSizes(boolean bl) {
        double[] sizes;
        if (this.blockModeRule.isActive()) {
            sizes = this.getCurrentSizes();
        } else {
            boolean blk = true & AnalysisSettings.isSpecial();
            int n;
            boolean bl2 = this.hasTopDeck();
            n = bl2 ? 2 : 3;
            if (blk) {
                ++n;
            }
            double[] arrd = new double[n];
            arrd[0] = ComponentBoards.getBoardWidth();
            arrd[1] = AnalysisSettings.getBaseLength();
            int n2 = 2;
            if (blk) {
                double d;
                // In the special analysis the offset is split out of the base length. For example,
                // base 40 with offset 6 gives 34 and 6.
                arrd[1] = arrd[1] - (d = AnalysisSettings.getOffset());
                arrd[2] = d;
                ++n2;
            }
            // A thickness entry is present only when there is no top deck.
            if (n2 < n) {
                arrd[n2] = ComponentBoards.getThickness();
            }
            sizes = arrd;
        }
        return sizes;
    }

    public final double[] getQuaneNorSizes(boolean bl) {

        double[] sizes;
        if (this.blockModeRule.isActive()) {
            sizes = this.getCurrentSizes();
        } else {
            boolean blk = false & AnalysisSettings.isSpecial();
            int n;
            boolean bl2 = this.hasTopDeck();
            n = bl2 ? 2 : 3;
            if (blk) {
                ++n;
            }
            double[] arrd = new double[n];
            arrd[0] = ComponentBoards.getBoardWidth();
            arrd[1] = AnalysisSettings.getBaseLength();
            int n2 = 2;
            if (blk) {
                double d;
                arrd[1] = arrd[1] - (d = AnalysisSettings.getOffset());
                arrd[2] = d;
                ++n2;
            }
            if (n2 < n) {
                arrd[n2] = ComponentBoards.getThickness();
            }
            sizes = arrd;
        }
        return sizes;
    }

    public final double[] getBlockSizes(int n) {
        double[] arrd;
        // The row for n maps each position to an index into dimensionInputs. n must be a valid
        // row, even for 6, because the row is read first.
        int[] arrn = blockBoardIndex[n];
        if (n != 6) {
            arrd = new double[arrn.length];
            for (int i = 0; i < arrn.length; ++i)
                arrd[i] = this.dimensionInputs[arrn[i]].getValue();
        } else {
            arrd = new double[5];
            // Selection 6 is built symmetrically as deck, stringer, block height, stringer, deck.
            // For example, 0.75, 1.5, 3.5 gives 0.75, 1.5, 3.5, 1.5, 0.75.
            arrd[0] = arrd[4] = this.dimensionInputs[0].getValue();
            arrd[1] = arrd[3] = this.dimensionInputs[1].getValue();
            arrd[2] = this.dimensionInputs[2].getValue();
        }
        return arrd;
    }

    public final double[] getBoardCoordinates() {
        int n = 0;
        // Any selection outside 0..7 leaves n at 0.
        switch (this.blockSelector.getValue()) {
            case 0:
            case 1: {
                n = 4;
                break;
            }
            case 2:
            case 3: {
                n = 3;
                break;
            }
            case 4:
            case 5:
            case 6: {
                n = 6;
                break;
            }
            case 7: {
                n = 2;
            }
        }
        Segment2[] arrsegment2 = Segment2.createSegments(n, this.defaultSegments());
        // Each segment fills four values. fillRange returns the next write offset.
        double[] arrd = new double[4 * arrsegment2.length];
        int n3 = 0;
        for (n = 0; n < arrsegment2.length; ++n) {
            // The offset is threaded through every segment so that their ranges sit back to back.
            n3 = arrsegment2[n].fillRange(n3, arrd);
        }
        return arrd;
    }

    public final double[] getCurrentSizes() {
    	int blk = this.blockSelector.getValue();
        return this.getBlockSizes(blk);
    }

    public final double[] getSolutionSizes() {
        double[] arrd;
        int n;
        if (this.hasTopDeck()) {
            n = 2;
            arrd = new double[n];
        } else {
            n = 3;
            arrd = new double[n];
            arrd[n - 1] = ComponentBoards.getThickness();
        }
        arrd[0] = ComponentBoards.getBoardWidth();
        double d = AnalysisSettings.getBaseLength();
        arrd[1] = d;
        return arrd;
    }

    public final double getTotalLength(boolean bl) {
        double d = 0.0;
        if (bl) {
            double[] arrd = this.getCurrentSizes();
            for (int i = 0; i < arrd.length; ++i) {
                d += arrd[i];
            }
        } else {
            double d2 = AnalysisSettings.getBaseLength();
            d += d2 + ComponentBoards.getBoardWidth();

            boolean bl2 = this.hasTopDeck();
            // The thickness counts only when there is no top deck.
            if (!bl2) {
                d += ComponentBoards.getThickness();
            }
        }
        return d;
    }

    public final RackDesigner getDeckModel() {
        return this.designModel;
    }

    public final double getStringerWidth() {
        double value = this.designModel.rackedLengthSpan.getValue();

        return value;
    }

    public final double getDeckWidth() {
        double value = this.designModel.rackedWidthSpan.getValue();

        return value;
    }

    public final void updateActiveInput() {
        // Only the first changed field is handled per call, in this order. Pallet fields leave
        // block mode and block fields enter it.
        if (this.palletLengthField.hasChanged()) {
        	this.setRemanufacturedMode(false);
            this.palletLengthField.reset();
            return;
        }
        if (this.palletWidthField.hasChanged()) {
        	this.setRemanufacturedMode(false);
            this.palletWidthField.reset();
            return;
        }
        if (this.lengthField.hasChanged()) {
            this.setRemanufacturedMode(true);
            this.lengthField.reset();
            return;
        }
        if (this.widthField.hasChanged()) {
            this.setRemanufacturedMode(true);
            this.widthField.reset();
            return;
        }
    }

    public final double getActiveLength() {
    	boolean a = this.blockModeRule.isActive();
        Millimeter millimeter = a ? this.lengthField : this.palletLengthField;
        // The field is committed before its value is read.
        millimeter.commit();

        return millimeter.getValue();
    }

    public final double getLengthValue(boolean a) {
        Millimeter millimeter = (a ? this.lengthField : this.palletLengthField);
        millimeter.commit();

        return millimeter.getValue();
    }

    public final Millimeter getActiveLengthInput() {
    	boolean a = this.blockModeRule.isActive();
        return a ? this.lengthField : this.palletLengthField;
    }

    public final Millimeter getLengthInput(boolean bl) {
    	return this.palletLengthField;
    }

    public final double getSideDepth() {
        return this.designModel.getTineSpacing();
    }

    public final double getDeckHeight() {
        return this.designModel.getTineLength();
    }

    public final double getDeckDimension(boolean bl) {
        return this.designModel.getTineSlack(bl);
    }

    public final boolean isShortDeck() {
    	double tineSlack = this.designModel.getTineSlack(false);
    	tineSlack += 0.5;
    	double d = this.getActiveLength();
        // Worked example: slack 47.25 plus 0.5 is 47.75, so an active length of 48 counts as
        // short.
        return tineSlack < d ? true : false;
    }

    public final double getDeckWidthValue() {
        return this.designModel.getTineWidth();
    }

    public final double getActiveWidth() {
    	boolean a = this.blockModeRule.isActive();
        Millimeter millimeter = a ? this.widthField : this.palletWidthField;
        millimeter.commit();

        return millimeter.getValue();
    }

    public final double getWidthValue(boolean a) {
        Millimeter millimeter = (a ? this.widthField : this.palletWidthField);
        millimeter.commit();

        return millimeter.getValue();
    }

    public final Millimeter getActiveWidthInput() {
    	boolean a = this.blockModeRule.isActive();
        return a ? this.widthField : this.palletWidthField;
    }

    public final Millimeter getWidthInput(boolean bl) {
        return this.palletWidthField;
    }

    private static double[] pickSource(boolean bl3, QuanenorLayout quanenorLayout, QuanenorLayout quanenorLayout2) {

        double[] ds;
        if (bl3) {
        	ds = quanenorLayout.getCenteredEdges();
            // An empty non-default layout is refilled from the fallback's edges, so later calls on
            // it return those edges. The default option can still return an empty array.
            if (ds.length == 0 && quanenorLayout != CornerOptions.defaultOption) {
            	ds = quanenorLayout2.getCenteredEdges();
            	quanenorLayout.setFromEdges(quanenorLayout2.getEdges());
            }
        }
        else
        {
        	ds = quanenorLayout2.getCenteredEdges();
        }
        return ds;
    }

    // Pairs the segments added from index i on with their mirror from the end of the list.
    private static void reverseTail(int i, ArrayList<Segment2> arrayList) {
        // For a tail of four, 0 is paired with 3 and 1 with 2. With an odd count, the middle
        // segment is passed to swapWith with itself.
        int n = arrayList.size();
        while (i < n) {
            --n;
            arrayList.get(i).swapWith(arrayList.get(n));
            ++i;
        }
    }

    // The low byte of n is the board type; bits 0x1000 and 0x2000 ask for the start and end flags per board.
    private void addBoards(double[] d, int n, double[] a, int n5, double d4, double d5, double[] d3, ArrayList<Segment2> l) {
        // One clone is shared by every segment created in this call.
        double[] d2 = AppUtils.cloneDoubles(a);
        // Only the segments added by this call are later reordered by reverseTail.
        int n2 = l.size();
        int n3 = 255 & n;
        boolean[] bl = null;
        // 12288 is 0x3000, the two flag bits together.
        if ((n & 12288) != 0) {
            bl = FlagArrays.flagsOf(d3);
            // d3 holds start and end pairs, so its length must be even. Each pair becomes one
            // segment with index i / 2, and an empty d3 adds nothing.
            for (int i = 0; i < d3.length; i += 2) {
                int n4 = n3;
                if (bl[i]) n4 |= 4096;
                if (bl[i + 1]) n4 |= 8192;
                Segment2 segment2 = new Segment2(n5, d4, d5, d3[i], d3[i + 1], n4, d2, i, d3);
                segment2.setIndex(i / 2);
                segment2.extents = d;
                l.add(segment2);
            }
        } else {
            for (int i = 0; i < d3.length; i += 2) {
                Segment2 segment2 = new Segment2(n5, d4, d5, d3[i], d3[i + 1], n3, d2, i, d3);
                segment2.extents = d;
                segment2.setIndex(i / 2);
                l.add(segment2);
            }
        }
        PalletDesignPanel.reverseTail(n2, l);
    }

    private void addSpecialBoards(int n, double[] a, int n5, double d4, double d5, double[] d3, BalanceOverlay overlay, ArrayList<Segment2> l) {
        double[] d2 = AppUtils.cloneDoubles(a);
        int n2 = l.size();
        int n3 = 255 & n;
        boolean[] bl = null;
        if ((n & 12288) != 0) {
            bl = FlagArrays.flagsOf(d3);
            for (int i = 0; i < d3.length; i += 2) {
                int n4 = n3;
                if (bl[i]) n4 |= 4096;
                if (bl[i + 1]) n4 |= 8192;
                // Board type 6 is always used here, and each segment carries the overlay instead
                // of extents.
                Segment2 segment2 = new Segment2(6, d4, d5, d3[i], d3[i + 1], n4, d2, i, d3);
                segment2.setIndex(i / 2);
                segment2.setOverlay(overlay);
                l.add(segment2);
            }
        } else {
            for (int i = 0; i < d3.length; i += 2) {
                Segment2 segment2 = new Segment2(6, d4, d5, d3[i], d3[i + 1], n3, d2, i, d3);
                segment2.setOverlay(overlay);
                segment2.setIndex(i / 2);
                l.add(segment2);
            }
        }
        PalletDesignPanel.reverseTail(n2, l);
    }
}
