package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import app.deck.LoadLayoutPanel;
import app.deck.SummaryPanel;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.hardware.ColorAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.layout.Renderable2;
import app.layout.ViewPanel;
import app.layout2.Cluster;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import app.ui.SpecificationPanel;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.UnitField;
import geom.ImageLoader;

/**
 * A corrugated box as a load and as the subject of the box design steps: outside and inside
 * sizes (one set entered, the other following from the board caliper), the board grade of the box
 * and of its divider, the weights, and the degradation factors that turn the box compression
 * strength (McKee: 5.875 x edge crush x caliper^0.508 x perimeter^0.492, computed by
 * BoardGradePanel) into a safe stacking load and the load on the bottom box into a target
 * strength.
 */
public final class CorrugatedBoxPanel implements LoadObject, FieldValidator, ActionListener
{
    /** Face normals in Cube face order: -x, +x, -y, +y, -z, +z. */
    public static final float[] FACE_NORMALS = { -1f, 0f, 0f, 1f, 0f, 0f, 0f, -1f, 0f, 0f, 1f, 0f, 0f, 0f, -1f, 0f, 0f, 1f };

    /** Colour of a predicted strength that meets its target. */
    public static final Color GREEN = new Color(51, 153, 0);

    /** Index 0 is a style the 3D views have no model for. */
    private static final String[] STYLES = { "Other", "Regular Slotted Container", "Full Overlap",
        "Half Slotted Container", "Telescope", "Five Panel Folder", "Tray", "Bliss", "Display", "Sloped Tray",
        "Step Tray", "Open Tray" };

    private static final String[] FLUTES = { "A", "B", "C", "E", "BC" };

    private static final String[] OVERHANG = { "Single wall", "Double wall (box and divider)" };

    private static final String[] DIVIDERS = { "None", "Partition", "Double partition" };

    private final PalletDesigner owner;

    // inside sizes: width along x, height along z, depth vertical (the ShapeMesh axes)
    public final Millimeter widthField = new Millimeter(0.5, 200.0, true, "Inside Length: ", 17.0);
    public final Millimeter heightField = new Millimeter(0.5, 200.0, true, "Inside Width: ", 11.0);
    public final Millimeter depthField = new Millimeter(0.5, 200.0, true, "Inside Height: ", 9.0);
    public final Millimeter outerWidthField = new Millimeter(0.5, 200.0, true, "Outside Length: ", 17.25);
    public final Millimeter outerHeightField = new Millimeter(0.5, 200.0, true, "Outside Width: ", 11.25);
    public final Millimeter outerDepthField = new Millimeter(0.5, 200.0, true, "Outside Height: ", 9.5);
    public final Millimeter lidDepthInput = new Millimeter(0.0, 200.0, true, "Lid Depth: ", 2.0);

    private final Mass filledWeight = new Mass(Double.MIN_VALUE, 10000.0, true, "Filled Weight: ", 30.0);
    private final Mass emptyWeight = new Mass(0.0, 10000.0, true, "Empty Weight: ", 1.0);
    private final Mass supportedWeight = new Mass(0.0, 100000.0, true, "Weight on Bottom Box: ", 300.0);
    private final UnitField cost = new UnitField(0.0, Double.MAX_VALUE, true, "$ ");

    private final Mass compressionInput = new Mass("Box Compression: ");
    private final Mass boxCompressionInput = new Mass("Box Compression: ");
    private final Mass dividerCompressionInput = new Mass("Divider Compression: ");
    private final Mass totalStrengthInput = new Mass("Total Compression: ");
    public final Mass targetStrength = new Mass("Target Strength: ");
    public final Mass safeStackingLoad = new Mass("Safe Stacking Load: ");
    public final UnitField safetyFactor = new UnitField(1.0, 10.0, true, "Safety Factor: ");

    public final JCheckBox outsideDimsCheck = new JCheckBox("Outside");
    public final JCheckBox insideDimsCheck = new JCheckBox("Inside");
    public final JCheckBox outsideCheckBox = new JCheckBox("Show outside dimensions");
    private final JCheckBox knownStrengthCheck = new JCheckBox("Enter box strength");
    public final JComboBox gradeCombo = new JComboBox(FLUTES);
    public final JComboBox styleCombo = new JComboBox(STYLES);
    private final JComboBox overhangCombo = new JComboBox(OVERHANG);
    private final JComboBox dividerCombo = new JComboBox(DIVIDERS);

    public final JRadioButton humidityBelow50 = new JRadioButton("< 50%");
    public final JRadioButton humidity60to80 = new JRadioButton("60 - 80%");
    public final JRadioButton humidity85 = new JRadioButton("85%");
    public final JRadioButton humidity90 = new JRadioButton("90%");
    public final JRadioButton humidityAbove90 = new JRadioButton("> 90%");
    public final JRadioButton handlingRough = new JRadioButton("Rough");
    public final JRadioButton handlingAverage = new JRadioButton("Average");
    public final JRadioButton handlingLight = new JRadioButton("Light");
    public final JRadioButton columnPallet = new JRadioButton("Column");
    public final JRadioButton interlockPallet = new JRadioButton("Interlock");
    public final JRadioButton misaligned = new JRadioButton("Misaligned");
    public final JRadioButton noMisalignment = new JRadioButton("Aligned");
    public final JRadioButton storageUnder10 = new JRadioButton("< 10 days");
    public final JRadioButton storage30 = new JRadioButton("30 days");
    public final JRadioButton storage90 = new JRadioButton("90 days");
    public final JRadioButton storageOver90 = new JRadioButton("> 90 days");
    public final JRadioButton gap3 = new JRadioButton("3 in. gaps");
    public final JRadioButton gap5 = new JRadioButton("5 in. gaps");
    public final JRadioButton gap7 = new JRadioButton("7 in. gaps");
    public final JRadioButton noPallet = new JRadioButton("No pallet");
    public final JRadioButton clampUnder5 = new JRadioButton("< 5 times");
    public final JRadioButton clampOver5 = new JRadioButton("> 5 times");
    public final JRadioButton noClamping = new JRadioButton("None");
    public final JRadioButton overhang1 = new JRadioButton("Overhang");
    public final JRadioButton noOverhang = new JRadioButton("No overhang");

    public final ColorAttribute primaryFillColor = new ColorAttribute(24000, 196, 160, 110, 255);
    public final ColorAttribute primaryEdgeColor = new ColorAttribute(24001, 176, 140, 95, 255);
    public final ColorAttribute primaryLineColor = new ColorAttribute(24002, 90, 70, 40, 255);
    public final ColorAttribute primaryPrintColor = new ColorAttribute(24003, 40, 60, 140, 255);
    public final ColorAttribute secondaryFillColor = new ColorAttribute(24004, 210, 180, 130, 255);
    public final ColorAttribute secondaryEdgeColor = new ColorAttribute(24005, 186, 155, 110, 255);
    public final ColorAttribute secondaryLineColor = new ColorAttribute(24006, 100, 80, 50, 255);
    public final ColorAttribute secondaryPrintColor = new ColorAttribute(24007, 40, 60, 140, 255);

    private final BoardGradePanel boxCardboard;
    private final BoardGradePanel dividerCardboard;
    /** The board the box walls are built from; its caliper is the wall thickness. */
    public final BoardGradePanel materialSelector;
    public final PrintOptions printOptions = new PrintOptions();
    private final FastenerOptions materialModel = new FastenerOptions(24100);
    private final DoubleArrayModel materialChoice = new DoubleArrayModel(24200);

    public String[] insideLabels = new String[5];
    public String[] outsideLabels = new String[5];

    private int plyCount = 1;
    private int dividerCount = 0;
    private int screensSeen = 0;
    private boolean interlockApplied = true;
    private boolean updating = false;
    private double lastStrength = 0.0;
    private LoadLayoutPanel layoutPanel = null;
    private final JLabel statusLabel = new JLabel(" ");

    public CorrugatedBoxPanel(final PalletDesigner host)
    {
        this.owner = host;
        this.boxCardboard = new BoardGradePanel("Box", this, true);
        this.dividerCardboard = new BoardGradePanel("Divider", this, false);
        this.materialSelector = this.boxCardboard;
        group(this.outsideDimsCheck, this.insideDimsCheck);
        group(this.humidityBelow50, this.humidity60to80, this.humidity85, this.humidity90, this.humidityAbove90);
        group(this.handlingRough, this.handlingAverage, this.handlingLight);
        group(this.columnPallet, this.interlockPallet);
        group(this.misaligned, this.noMisalignment);
        group(this.storageUnder10, this.storage30, this.storage90, this.storageOver90);
        group(this.gap3, this.gap5, this.gap7, this.noPallet);
        group(this.clampUnder5, this.clampOver5, this.noClamping);
        group(this.overhang1, this.noOverhang);
        this.resetFields();
        this.safetyFactor.setDecimalPlaces(2);
        for (final Millimeter m : new Millimeter[] { this.widthField, this.heightField, this.depthField,
            this.outerWidthField, this.outerHeightField, this.outerDepthField })
        {
            m.addValidator(this);
        }
        this.outsideCheckBox.addActionListener(this);
        this.printOptions.combo.addActionListener(this);
        this.filledWeight.addValidator(this);
        this.emptyWeight.addValidator(this);
        this.supportedWeight.addValidator(this);
        for (final JComponent c : new JComponent[] { this.outsideDimsCheck, this.insideDimsCheck, this.knownStrengthCheck,
            this.gradeCombo, this.styleCombo, this.overhangCombo, this.dividerCombo, this.humidityBelow50,
            this.humidity60to80, this.humidity85, this.humidity90, this.humidityAbove90, this.handlingRough,
            this.handlingAverage, this.handlingLight, this.columnPallet, this.interlockPallet, this.misaligned,
            this.noMisalignment, this.storageUnder10, this.storage30, this.storage90, this.storageOver90, this.gap3,
            this.gap5, this.gap7, this.noPallet, this.clampUnder5, this.clampOver5, this.noClamping, this.overhang1,
            this.noOverhang })
        {
            c.setBackground(Color.WHITE);
            if (c instanceof JComboBox)
            {
                ((JComboBox) c).addActionListener(this);
            }
            else
            {
                ((javax.swing.AbstractButton) c).addActionListener(this);
            }
        }
    }

    private static void group(final javax.swing.AbstractButton... buttons)
    {
        final ButtonGroup g = new ButtonGroup();
        for (final javax.swing.AbstractButton b : buttons)
        {
            g.add(b);
        }
    }

    /**
     * Puts every choice back to its default: outside sizes entered, average conditions.
     */
    public final void resetFields()
    {
        this.outsideDimsCheck.setSelected(true);
        this.outsideCheckBox.setSelected(true);
        this.humidityBelow50.setSelected(true);
        this.handlingAverage.setSelected(true);
        this.columnPallet.setSelected(true);
        this.noMisalignment.setSelected(true);
        this.storage30.setSelected(true);
        this.gap3.setSelected(true);
        this.noClamping.setSelected(true);
        this.noOverhang.setSelected(true);
        this.gradeCombo.setSelectedIndex(2);
        this.styleCombo.setSelectedIndex(1);
        this.overhangCombo.setSelectedIndex(0);
        this.dividerCombo.setSelectedIndex(0);
        this.safetyFactor.resetValue(1.0);
        this.plyCount = 1;
        for (final Millimeter m : new Millimeter[] { this.widthField, this.heightField, this.depthField,
            this.outerWidthField, this.outerHeightField, this.outerDepthField, this.lidDepthInput })
        {
            m.restoreDefault();
        }
        this.filledWeight.restoreDefault();
        this.emptyWeight.restoreDefault();
        this.supportedWeight.restoreDefault();
    }

    /**
     * Called by the box screen once it is built: it becomes the screen whose divider row follows
     * the divider choice.
     */
    public static final void check(final layout2.BoxPanel screen)
    {
        LanbeLorState.setActivePanel(screen);
    }

    // ---------------------------------------------------------------- sizes

    private boolean outsideEntered()
    {
        return !this.insideDimsCheck.isSelected();
    }

    /**
     * The wall thickness: the caliper of the box board for the current perimeter.
     */
    public final double wallThickness()
    {
        return this.boxCardboard.caliperFor(this.perimeter());
    }

    /**
     * Outside perimeter of the box footprint, the length the McKee formula is taken over.
     */
    final double perimeter()
    {
        return 2.0 * (this.outerWidthField.getValue() + this.outerHeightField.getValue());
    }

    /**
     * Derives the sizes that are not entered from those that are: each side wall adds one
     * caliper on each side, and the flaps add two calipers at the top and two at the bottom.
     * Returns the caliper.
     */
    public final double updateBoxDimensions()
    {
        final double t = this.wallThickness();
        if (this.outsideEntered())
        {
            this.widthField.resetValue(this.outerWidthField.getValue() - 2.0 * t);
            this.heightField.resetValue(this.outerHeightField.getValue() - 2.0 * t);
            this.depthField.resetValue(this.outerDepthField.getValue() - 4.0 * t);
        }
        else
        {
            this.outerWidthField.resetValue(this.widthField.getValue() + 2.0 * t);
            this.outerHeightField.resetValue(this.heightField.getValue() + 2.0 * t);
            this.outerDepthField.resetValue(this.depthField.getValue() + 4.0 * t);
        }
        this.insideLabels = labels(this.depthField, this.widthField, this.heightField);
        this.outsideLabels = labels(this.outerDepthField, this.outerWidthField, this.outerHeightField);
        return t;
    }

    private static String[] labels(final Millimeter vertical, final Millimeter first, final Millimeter second)
    {
        final String[] s = new String[5];
        s[0] = Millimeter.formatWithDigits(vertical.getValue(), 0, 3);
        s[1] = Millimeter.formatWithDigits(first.getValue(), 0, 3);
        s[2] = Millimeter.formatWithDigits(second.getValue(), 0, 3);
        s[3] = s[1];
        s[4] = s[2];
        return s;
    }

    public final void updateBox()
    {
        this.updateBoxDimensions();
        this.updateLoads();
    }

    public final void prepareDimensionInputs()
    {
        this.refreshInputs();
    }

    /**
     * Only the entered set of sizes can be edited.
     */
    public final void refreshInputs()
    {
        final boolean outside = this.outsideEntered();
        this.outerWidthField.setEnabled(outside);
        this.outerHeightField.setEnabled(outside);
        this.outerDepthField.setEnabled(outside);
        this.widthField.setEnabled(!outside);
        this.heightField.setEnabled(!outside);
        this.depthField.setEnabled(!outside);
        this.updateBoxDimensions();
    }

    public final void refreshUnitInputs()
    {
        for (final UnitField f : new UnitField[] { this.widthField, this.heightField, this.depthField, this.outerWidthField,
            this.outerHeightField, this.outerDepthField, this.lidDepthInput, this.filledWeight, this.emptyWeight,
            this.supportedWeight, this.compressionInput, this.boxCompressionInput, this.dividerCompressionInput,
            this.totalStrengthInput, this.targetStrength, this.safeStackingLoad })
        {
            f.refreshUnits();
        }
    }

    /**
     * The lowest wall height of the sloped and stepped styles: the lid depth above the floor.
     */
    public final double getMinHeight()
    {
        return Math.min(this.depthField.getValue(), Math.max(this.lidDepthInput.getValue(), 2.0 * this.wallThickness()));
    }

    public final Millimeter getWidthInput()
    {
        return this.outerWidthField;
    }

    public final Millimeter getWidthInputInside()
    {
        return this.outerHeightField;
    }

    public final Millimeter getHeightInput()
    {
        return this.outerDepthField;
    }

    public final Millimeter getInsideLengthInput()
    {
        return this.widthField;
    }

    public final Millimeter getInsideWidthInput()
    {
        return this.heightField;
    }

    public final Millimeter getInsideHeightInput()
    {
        return this.depthField;
    }

    public final Mass getFilledWeightInput()
    {
        return this.filledWeight;
    }

    public final Mass getEmptyWeightInput()
    {
        return this.emptyWeight;
    }

    public final Mass getSupportedWeightInput()
    {
        return this.supportedWeight;
    }

    public final JComboBox getOverhangCombo()
    {
        return this.overhangCombo;
    }

    public final int getDividerMode()
    {
        return this.dividerCombo.getSelectedIndex();
    }

    public final void syncSizeSelection()
    {
        this.dividerCardboard.setVisible(this.isDoubleWalled());
        this.refreshInputs();
    }

    private boolean isDoubleWalled()
    {
        return this.overhangCombo.getSelectedIndex() != 0;
    }

    // ---------------------------------------------------------------- strength

    public final BoardGradePanel getBoxCardboard()
    {
        return this.boxCardboard;
    }

    public final BoardGradePanel getDividerCardboard()
    {
        return this.dividerCardboard;
    }

    public final Mass getCompressionInput()
    {
        return this.compressionInput;
    }

    public final Mass getBoxCompressionInput()
    {
        return this.boxCompressionInput;
    }

    public final Mass getDividerCompressionInput()
    {
        return this.dividerCompressionInput;
    }

    public final Mass getTotalStrengthInput()
    {
        return this.totalStrengthInput;
    }

    /**
     * True when the user enters the box strength instead of having it predicted, and flag asks
     * for that mode.
     */
    public final boolean isBoxStrengthSelected(final boolean flag)
    {
        return flag == this.knownStrengthCheck.isSelected();
    }

    /**
     * Box compression strength: the McKee estimate of the box board over the perimeter, plus that
     * of the divider board for a double walled box. An entered strength is used as it stands.
     */
    public final double computeBoxStrength()
    {
        if (this.knownStrengthCheck.isSelected())
        {
            return this.totalStrengthInput.getValue();
        }
        final double p = this.perimeter();
        final double box = this.boxCardboard.stackStrengthFor(p);
        double total = box;
        this.compressionInput.resetValue(box);
        this.boxCompressionInput.resetValue(box);
        if (this.isDoubleWalled())
        {
            final double inner = 2.0 * (this.widthField.getValue() + this.heightField.getValue());
            final double divider = this.dividerCardboard.stackStrengthFor(inner);
            this.dividerCompressionInput.resetValue(divider);
            total += divider;
        }
        else
        {
            this.dividerCompressionInput.resetValue(0.0);
        }
        this.totalStrengthInput.resetValue(total);
        this.lastStrength = total;
        return total;
    }

    public final double getPredictedCompression()
    {
        return this.computeBoxStrength();
    }

    /** Relative humidity the boxes see: 0.50, 0.70, 0.85, 0.90 or 0.95. */
    public final double getHumidity()
    {
        if (this.humidityAbove90.isSelected())
        {
            return 0.95;
        }
        if (this.humidity90.isSelected())
        {
            return 0.90;
        }
        if (this.humidity85.isSelected())
        {
            return 0.85;
        }
        if (this.humidity60to80.isSelected())
        {
            return 0.70;
        }
        return 0.50;
    }

    /**
     * Strength kept at a relative humidity, relative to 50%: linear between 1.00 (50%), 0.91
     * (60%), 0.80 (70%), 0.68 (80%), 0.52 (90%) and 0.32 (100%).
     */
    static double humidityFactor(final double humidity)
    {
        final double[] rh = { 0.5, 0.6, 0.7, 0.8, 0.9, 1.0 };
        final double[] kept = { 1.0, 0.91, 0.80, 0.68, 0.52, 0.32 };
        if (humidity <= rh[0])
        {
            return kept[0];
        }
        for (int i = 1; i < rh.length; i++)
        {
            if (humidity <= rh[i])
            {
                final double f = (humidity - rh[i - 1]) / (rh[i] - rh[i - 1]);
                return kept[i - 1] + f * (kept[i] - kept[i - 1]);
            }
        }
        return kept[kept.length - 1];
    }

    /** Storage time in days: 10, 30, 90 or 100 (more than 90). */
    public final int getStorageDays()
    {
        if (this.storageUnder10.isSelected())
        {
            return 10;
        }
        if (this.storage90.isSelected())
        {
            return 90;
        }
        if (this.storageOver90.isSelected())
        {
            return 100;
        }
        return 30;
    }

    /**
     * Strength kept under a load held for a time: 0.63 at 10 days, 0.60 at 30, 0.55 at 90 and
     * 0.50 beyond.
     */
    static double storageFactor(final int days)
    {
        if (days <= 10)
        {
            return 0.63;
        }
        if (days <= 30)
        {
            return 0.60;
        }
        if (days <= 90)
        {
            return 0.55;
        }
        return 0.50;
    }

    /** 1.0 for column stacking, 0.55 for interlocked (unless the interlock is to be ignored). */
    public final double getPalletFactor()
    {
        return (this.interlockPallet.isSelected() && this.interlockApplied) ? 0.55 : 1.0;
    }

    public final void applyInterlock(final boolean apply)
    {
        this.interlockApplied = apply;
        this.updateLoads();
    }

    public final double getClampFactor()
    {
        if (this.clampUnder5.isSelected())
        {
            return 0.8;
        }
        if (this.clampOver5.isSelected())
        {
            return 0.65;
        }
        return 1.0;
    }

    public final double getHandlingFactor()
    {
        if (this.handlingRough.isSelected())
        {
            return 0.7;
        }
        if (this.handlingLight.isSelected())
        {
            return 0.9;
        }
        return 0.8;
    }

    public final boolean isPalletAllowed()
    {
        return !this.noPallet.isSelected();
    }

    /** Strength kept over deckboard gaps: 0.97 (3 in.), 0.92 (5 in.), 0.85 (7 in.). */
    public final double getQuanenorFactor()
    {
        if (this.gap7.isSelected())
        {
            return 0.85;
        }
        if (this.gap5.isSelected())
        {
            return 0.92;
        }
        return 0.97;
    }

    public final double getMisalignmentFactor()
    {
        return this.misaligned.isSelected() ? 0.71 : 1.0;
    }

    /**
     * Strength kept when the boxes overhang the pallet: 0.68 for a single walled box, 0.92 when a
     * divider carries part of the load, 1 without overhang.
     */
    public final double getFlapFactor()
    {
        if (!this.overhang1.isSelected())
        {
            return 1.0;
        }
        return this.isDoubleWalled() ? 0.92 : 0.68;
    }

    /**
     * The product of every degradation factor that applies.
     */
    final double combinedFactor()
    {
        double f = humidityFactor(this.getHumidity()) * storageFactor(this.getStorageDays()) * this.getPalletFactor()
            * this.getClampFactor() * this.getHandlingFactor() * this.getMisalignmentFactor() * this.getFlapFactor();
        if (this.isPalletAllowed())
        {
            f *= this.getQuanenorFactor();
        }
        return f;
    }

    private double safety()
    {
        final double s = this.safetyFactor.getValue();
        return 0.0 < s ? s : 1.0;
    }

    /**
     * The strength a box needs to carry a load: the load times the safety factor, divided by the
     * strength the conditions leave.
     */
    final double requiredStrength(final double load)
    {
        return load * this.safety() / this.combinedFactor();
    }

    /**
     * Safe stacking load (strength after degradation and safety factor) and target strength for
     * the weight on the bottom box.
     */
    public final void updateLoads()
    {
        if (this.updating)
        {
            return;
        }
        this.updating = true;
        try
        {
            final double strength = this.computeBoxStrength();
            this.safeStackingLoad.resetValue(strength * this.combinedFactor() / this.safety());
            this.targetStrength.resetValue(this.requiredStrength(this.supportedWeight.getValue()));
            this.refreshWeightCheck();
        }
        finally
        {
            this.updating = false;
        }
    }

    /**
     * Target strength of the bottom box from the stress the sampled layout puts on it: the average
     * compression stress over the box footprint.
     */
    public final double computeDrawnStrength(final SceneSampler sampler)
    {
        final double[] stresses = sampler.computeTotals();
        final double stress = stresses.length > 1 ? stresses[1] : 0.0;
        final double load = stress * this.outerWidthField.getValue() * this.outerHeightField.getValue();
        return this.requiredStrength(load);
    }

    public final double computeTarget(final SceneSampler sampler)
    {
        return this.computeDrawnStrength(sampler);
    }

    /**
     * Marks the status red when the filled box weighs less than the empty box or the box cannot
     * carry its target.
     */
    public final void refreshWeightCheck()
    {
        String text = " ";
        Color color = Color.BLACK;
        if (this.filledWeight.getValue() < this.emptyWeight.getValue())
        {
            text = "The filled box weighs less than the empty box.";
            color = Color.RED;
        }
        else if (!this.knownStrengthCheck.isSelected() && this.lastStrength < this.targetStrength.getValue())
        {
            text = "The box CANNOT support the weight above it.";
            color = Color.RED;
        }
        this.statusLabel.setText(text);
        this.statusLabel.setForeground(color);
    }

    public final void refreshState()
    {
        this.dividerCardboard.setVisible(this.isDoubleWalled());
        this.boxCardboard.refreshPanels();
        this.dividerCardboard.refreshPanels();
    }

    public final void refreshSummary()
    {
        this.updateLoads();
    }

    // ---------------------------------------------------------------- field checks

    @Override
    public final String check(final Object field)
    {
        String message = null;
        if (field == this.filledWeight || field == this.emptyWeight)
        {
            if (this.filledWeight.getValue() < this.emptyWeight.getValue())
            {
                message = "would make a filled box weigh less than an empty box.";
            }
        }
        else if (field == this.outerWidthField || field == this.outerHeightField || field == this.outerDepthField)
        {
            final double t = this.wallThickness();
            if (((UnitField) field).getValue() <= (field == this.outerDepthField ? 4.0 : 2.0) * t)
            {
                message = "leaves no room inside the walls of the box.";
            }
        }
        return message;
    }

    @Override
    public final void commit(final Object field)
    {
        this.updateBoxDimensions();
        this.updateLoads();
    }

    @Override
    public final void actionPerformed(final ActionEvent event)
    {
        final Object source = event.getSource();
        if (source == this.outsideDimsCheck || source == this.insideDimsCheck)
        {
            this.refreshInputs();
        }
        else if (source == this.overhangCombo)
        {
            this.refreshState();
        }
        else if ((source == this.outsideCheckBox || source == this.printOptions.combo) && this.layoutPanel != null)
        {
            // the dimension labels and the print are fixed when a view is built
            this.layoutPanel.setCurrentView(this.getPrimaryView());
        }
        else if (source == this.dividerCombo && LanbeLorState.activePanel() != null)
        {
            LanbeLorState.activePanel().setDividerVisible(this.getDividerMode() != 0);
        }
        this.updateLoads();
    }

    // ---------------------------------------------------------------- summary and screens

    /**
     * The left column of the box design steps: sizes, weights and strengths. step is the screen
     * (1 box, 2 board grade, 3 degradation, 4 summary).
     */
    public final JPanel buildSummary(final int step, final PalletDesigner designer, final JPanel screen)
    {
        this.updateLoads();
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        panel.add(new JLabel("Box - " + this.styleCombo.getSelectedItem()));
        panel.add(new JLabel("Outside: " + this.outsideLabels[1] + " x " + this.outsideLabels[2] + " x " + this.outsideLabels[0]));
        panel.add(new JLabel("Inside: " + this.insideLabels[1] + " x " + this.insideLabels[2] + " x " + this.insideLabels[0]));
        panel.add(new JLabel("Filled: " + this.filledWeight.getFormattedValue()));
        if (1 < step)
        {
            panel.add(new JLabel("Board: " + this.boxCardboard.describeSelection()));
            panel.add(new JLabel("Compression: " + this.totalStrengthInput.getFormattedValue()));
        }
        if (2 < step)
        {
            panel.add(new JLabel("Safe load: " + this.safeStackingLoad.getFormattedValue()));
            panel.add(new JLabel("Target: " + this.targetStrength.getFormattedValue()));
        }
        panel.add(this.statusLabel);
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    /**
     * A click on one of the step tabs of the box screens: the box is brought up to date before the
     * tab's screen opens. False when source is none of the tabs.
     */
    public final boolean handleTabClick(final Object source, final ModeTab[] tabs)
    {
        for (final ModeTab tab : tabs)
        {
            if (tab == source)
            {
                this.updateBox();
                break;
            }
        }
        return LoadScreenHelper.handleTabClick(this.owner, source, tabs);
    }

    public final JPanel buildSummaryPanel()
    {
        return this.buildSummary(4, this.owner, null);
    }

    /**
     * Mode 4 is the summary screen's mode switch, the others the entry screens' tab choice.
     */
    public final boolean isOptionSet(final int mode)
    {
        return this.isSelected(mode);
    }

    // ---------------------------------------------------------------- PanelModel

    @Override
    public final boolean isFolded()
    {
        return true;
    }

    @Override
    public final double getHeight()
    {
        return this.outerDepthField.getValue();
    }

    @Override
    public final double getVolume()
    {
        return this.outerWidthField.getValue();
    }

    @Override
    public final double getLength()
    {
        return this.outerHeightField.getValue();
    }

    @Override
    public final double getDepth()
    {
        return this.widthField.getValue();
    }

    @Override
    public final double getArea()
    {
        return this.heightField.getValue();
    }

    @Override
    public final double getBase()
    {
        return this.outerWidthField.getValue();
    }

    @Override
    public final double getCorner()
    {
        return this.outerHeightField.getValue();
    }

    @Override
    public final double getQuantity()
    {
        return 0.0;
    }

    @Override
    public final double getRadius()
    {
        return this.outerWidthField.getValue();
    }

    @Override
    public final double getSeamWidth()
    {
        return 0.0;
    }

    @Override
    public final double getThickness()
    {
        return this.wallThickness();
    }

    @Override
    public final double getUnitWeight()
    {
        return this.emptyWeight.getValue();
    }

    @Override
    public final Mass getSizeControl()
    {
        return this.filledWeight;
    }

    @Override
    public final double getFillFactor()
    {
        return this.emptyWeight.getValue();
    }

    @Override
    public final double getSpacing()
    {
        return this.filledWeight.getValue();
    }

    @Override
    public final String getFirstLabel()
    {
        return this.boxCardboard.getGradeName();
    }

    @Override
    public final String getSecondLabel()
    {
        return "Type - Corrugated Box - " + this.styleCombo.getSelectedItem();
    }

    @Override
    public final String getThirdLabel()
    {
        return "Compression: " + this.totalStrengthInput.getFormattedValue() + " - Box Weight: "
            + this.emptyWeight.getFormattedValue();
    }

    @Override
    public final double getPrice()
    {
        return this.cost.getValue();
    }

    @Override
    public final UnitField getSpinner()
    {
        return this.cost;
    }

    @Override
    public final int getPlyCount()
    {
        return this.plyCount;
    }

    @Override
    public final void setPlyCount(final int count)
    {
        this.plyCount = count;
    }

    @Override
    public final int getDivider()
    {
        return this.dividerCount;
    }

    @Override
    public final void setDivider(final int divider)
    {
        this.dividerCount = divider;
    }

    @Override
    public final FastenerOptions getMaterialModel()
    {
        return this.materialModel;
    }

    @Override
    public final DoubleArrayModel getMaterialChoice()
    {
        return this.materialChoice;
    }

    @Override
    public final String getNameText()
    {
        return "Box";
    }

    @Override
    public final String getUnitText()
    {
        return "Boxes";
    }

    @Override
    public final String getLabelText()
    {
        return "Box";
    }

    @Override
    public final void reset2()
    {
        this.updateBoxDimensions();
    }

    /**
     * The unit load screen's summary of the box, with the choice of outside or inside dimension
     * labels and of the print on the box.
     */
    @Override
    public final JPanel buildPanel(final LayoutModel model, final LoadLayoutPanel panel)
    {
        this.layoutPanel = panel;
        final JPanel summary = new JPanel(new BorderLayout());
        summary.setBackground(Color.WHITE);
        summary.add(new SummaryPanel(this, this.outsideCheckBox, null, null, new JButton[0], model), BorderLayout.CENTER);
        summary.add(this.printOptions.combo, BorderLayout.SOUTH);
        return summary;
    }

    @Override
    public final ViewPanel getPrimaryView()
    {
        this.updateBoxDimensions();
        return new ShapeMesh(this, true, false, 0).getMesh();
    }

    @Override
    public final ViewPanel getSecondaryView()
    {
        this.updateBoxDimensions();
        return new ShapeMesh(this, true, true, 1).getMesh();
    }

    /**
     * Draws every box of the layout as the box mesh.
     */
    @Override
    public final void draw(final StackLayout layout, final SceneSampler sampler, final double scale, final GL2 gl)
    {
        final double l = this.outerWidthField.getValue();
        final double w = this.outerHeightField.getValue();
        final double h = this.outerDepthField.getValue();
        drawBoxFrame(layout, l, w, h, l, w, h, scale, sampler.coverage, gl);
    }

    /**
     * Draws one box of the layer at every cell of the layout, its bottom at level: a bottom of
     * length by width, a top of topLength by topWidth (smaller for nesting containers) and a
     * height of height (topHeight when it is the taller). A cell of the other orientation turns
     * the box a quarter turn; a cell marked in the coverage is drawn red, the others teal.
     */
    public static final void drawBoxFrame(final StackLayout layout, final double length, final double width,
        final double height, final double topLength, final double topWidth, final double topHeight, final double level,
        final Cluster coverage, final GL2 gl)
    {
        final Vertex[] cells = layout.firstNodes;
        if (cells == null)
        {
            return;
        }
        final double h = Math.max(height, topHeight);
        for (int i = 0; i < cells.length; i++)
        {
            final Vertex cell = cells[i];
            final boolean turned = cell.kind != 0;
            final double bl = 0.5 * (turned ? width : length);
            final double bw = 0.5 * (turned ? length : width);
            final double tl = 0.5 * (turned ? topWidth : topLength);
            final double tw = 0.5 * (turned ? topLength : topWidth);
            final double x = cell.coordX;
            final double y = cell.coordY;
            final double[][] c = {
                { x - bl, y - bw, level }, { x + bl, y - bw, level }, { x + bl, y + bw, level }, { x - bl, y + bw, level },
                { x - tl, y - tw, level + h }, { x + tl, y - tw, level + h }, { x + tl, y + tw, level + h }, { x - tl, y + tw, level + h } };
            final int[][] faces = { { 0, 3, 2, 1 }, { 4, 5, 6, 7 }, { 0, 1, 5, 4 }, { 1, 2, 6, 5 }, { 2, 3, 7, 6 }, { 3, 0, 4, 7 } };
            final float[][] normals = { { 0f, 0f, -1f }, { 0f, 0f, 1f }, { 0f, -1f, 0f }, { 1f, 0f, 0f }, { 0f, 1f, 0f }, { -1f, 0f, 0f } };
            // a cell the sampler marks is drawn red
            if (coverage != null && coverage.leftIndices.get(i))
            {
                SceneSampler.applyRedColor(gl);
            }
            else
            {
                SceneSampler.applyTealColor(gl);
            }
            gl.glBegin(GL2.GL_QUADS);
            for (int f = 0; f < faces.length; f++)
            {
                gl.glNormal3fv(normals[f], 0);
                for (final int k : faces[f])
                {
                    gl.glVertex3dv(c[k], 0);
                }
            }
            gl.glEnd();
        }
    }

    /**
     * The same drawing for a stack of nesting containers.
     */
    public static final void drawStack(final StackLayout layout, final double length, final double width,
        final double height, final double topLength, final double topWidth, final double topHeight, final double level,
        final Cluster coverage, final GL2 gl)
    {
        drawBoxFrame(layout, length, width, height, topLength, topWidth, topHeight, level, coverage, gl);
    }

    @Override
    public final Renderable2 getOption(final int index)
    {
        this.updateBoxDimensions();
        return new ShapeMesh(this, true, index != 0, index == 0 ? 0 : 1);
    }

    @Override
    public final String getStyleName()
    {
        return (String) this.styleCombo.getSelectedItem();
    }

    /**
     * The box in the specification page: outside and inside sizes, compression and weights.
     */
    @Override
    public final void attachPanel(final JPanel panel)
    {
        this.updateLoads();
        SpecificationPanel.addLabeledValues("Outside Dimensions", new String[] { "Length: ", "Width: ", "Height: " },
            new double[] { this.outerWidthField.getValue(), this.outerHeightField.getValue(), this.outerDepthField.getValue() }, panel);
        SpecificationPanel.addLabeledValues("Inside Dimensions", new String[] { "Length: ", "Width: ", "Height: " },
            new double[] { this.widthField.getValue(), this.heightField.getValue(), this.depthField.getValue() }, panel);
        SpecificationPanel.addTextRow("Board: ", this.boxCardboard.getGradeName(), panel);
        SpecificationPanel.addTextRow("Compression: ", this.totalStrengthInput.getFormattedValue(), panel);
        panel.add(Box.createVerticalGlue());
        SpecificationPanel.addWeightInformation(this.filledWeight.getValue(), this.emptyWeight.getValue(), panel);
    }

    /** The furthest box screen reached, as isSelected counts it. */
    @Override
    public final int getSelectedIndex()
    {
        return this.screensSeen;
    }

    /**
     * Counts the entry screens seen: true when count is below the highest count reached so far,
     * which is then raised to count.
     */
    @Override
    public final boolean isSelected(final int count)
    {
        final boolean below = count < this.screensSeen;
        if (this.screensSeen < count)
        {
            this.screensSeen = count;
        }
        return below;
    }

    /** The picture of the package type in the package menu. */
    @Override
    public final JLabel getStatusLabel()
    {
        return new JLabel(ImageLoader.load(LoadScreenHelper.workingDirPrefix + "data/G3/s_boxes.png"));
    }

    @Override
    public final boolean isValid()
    {
        return this.check((Object) this.filledWeight) == null && 0.0 < this.depthField.getValue();
    }

    @Override
    public final boolean isEnabled()
    {
        return true;
    }

    /**
     * The box screens count three steps before the stacking pattern, so the stacking steps are
     * those past the third.
     */
    @Override
    public final void hide()
    {
        BagType.logColumnStacking(this.screensSeen - 3, "boxes");
    }

    @Override
    public final void show()
    {
        BagType.logStabilizerOptions(this.screensSeen - 3, "boxes");
    }

    @Override
    public final void update()
    {
        this.updateBox();
    }

    @Override
    public final Color getPrimaryColor()
    {
        return this.primaryFillColor.getValue();
    }

    @Override
    public final Color getSecondaryColor()
    {
        return this.secondaryFillColor.getValue();
    }

    @Override
    public final Color getHighlightColor()
    {
        return this.primaryPrintColor.getValue();
    }

    @Override
    public final Color getBorderColor()
    {
        return this.primaryLineColor.getValue();
    }

    @Override
    public final void refresh()
    {
        this.refreshUnitInputs();
        this.updateLoads();
    }

    /**
     * The footprint of one box at a cell, as the overlap rectangle the layout search minimises.
     */
    @Override
    public final void apply(final Vertex vertex, final ArrayList list)
    {
        list.add(new OverlapArea(false, this, vertex));
    }

    /**
     * The print on the box: none, on the front panel, or on the front and back panels. The print
     * area covers the middle 80% of the panel.
     */
    public static final class PrintOptions
    {
        public final JComboBox combo = new JComboBox(new String[] { "No print", "Front", "Front and back" });

        /**
         * Quads of the print area, one array per Cube face (-x, +x, -y, +y, -z, +z), or null for a
         * face without print. With alongX the panel is the plane z = plane spanning x in
         * [-half, half]; otherwise the plane x = plane spanning z. y runs from y0 to y1.
         */
        public final double[][] buildPrintVertices(final double plane, final double half, final double y0,
            final double y1, final boolean alongX)
        {
            final double[][] out = new double[6][];
            final int mode = this.combo.getSelectedIndex();
            if (mode == 0)
            {
                return out;
            }
            final double h = 0.8 * half;
            final double m = 0.5 * (y0 + y1);
            final double v = 0.4 * (y1 - y0);
            final int front = alongX ? (plane < 0 ? 4 : 5) : (plane < 0 ? 0 : 1);
            out[front] = quad(plane, h, m - v, m + v, alongX);
            if (mode == 2)
            {
                out[front ^ 1] = quad(-plane, h, m - v, m + v, alongX);
            }
            return out;
        }

        private static double[] quad(final double plane, final double h, final double lo, final double hi, final boolean alongX)
        {
            if (alongX)
            {
                return new double[] { -h, lo, plane, h, lo, plane, h, hi, plane, -h, hi, plane };
            }
            return new double[] { plane, lo, -h, plane, lo, h, plane, hi, h, plane, hi, -h };
        }
    }

    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        LoadObject.scaleSizes(percent, this.outerWidthField, this.outerHeightField, this.outerDepthField, this.widthField,
            this.heightField, this.depthField, this.lidDepthInput);
    }
}
