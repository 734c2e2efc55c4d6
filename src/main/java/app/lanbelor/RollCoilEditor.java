/*
 * The roll and coil load, exposed to the PanelModel family, which reads and writes the roll/coil
 * settings of PrismConfig. Almost every override passes straight through to one PrismConfig
 * getter, setter or factory, so state lives in PrismConfig. LoadObject's defaults call these
 * overrides in turn, so a designer call such as layers() ends in getSecondaryCount. Several
 * PanelModel names lead to the same underlying value, so changing one mapping can change what more
 * than one caller sees.
 */
package app.lanbelor;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.LoadLayoutPanel;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.layout.Renderable2;
import app.layout.ViewPanel;
import format2.Mass;
import format2.UnitField;

/**
 * The roll and coil load as the roll/coil screen edits it and as one of the PanelModel family:
 * the settings of PrismConfig under the names the layouts, views and reports call.
 */
public class RollCoilEditor extends PrismConfig
{
    public RollCoilEditor(final PalletDesigner designer)
    {
        super(designer);
    }

    /** True when the roll has end caps. */
    public final boolean hasEndCaps()
    {
        return this.hasEndCap();
    }

    /** Thickness of one end cap. */
    public final double endCapDepth()
    {
        return this.getThicknessValue();
    }

    /** 0 without caps, 1 for a roll lying across the width, 2 for one lying along the length. */
    public final int endCapAxis()
    {
        return this.getOrientationCode();
    }

    /** Takes the cap sizes as entered once the layouts are rebuilt. */
    public final void updateCaps()
    {
        this.commitAllValues();
    }

    /**
     * A lying roll has a rectangular footprint; a standing one is round.
     */
    @Override
    public final boolean isFolded()
    {
        return this.isNonVertical();
    }

    @Override
    public final double getVolume()
    {
        // LoadObject.length() reads getVolume, so the package length the designer sees is this
        // roll's length value; width() reads getLength and so gets the width value.
        return this.getLengthValue();
    }

    @Override
    public final double getLength()
    {
        return this.getWidthValue();
    }

    @Override
    public final double getDepth()
    {
        return this.getFirstDimension();
    }

    @Override
    public final double getArea()
    {
        return this.getSecondDimension();
    }

    @Override
    public final double getBase()
    {
        // LoadObject.baseLength() and baseWidth() read getBase and getCorner, giving the base's
        // first and second dimension.
        return this.getBaseFirstDimension();
    }

    @Override
    public final double getCorner()
    {
        return this.getBaseSecondDimension();
    }

    @Override
    public final double getQuantity()
    {
        return this.getQuantityCount();
    }

    @Override
    public final double getRadius()
    {
        // Radius and thickness both report the outside diameter as it stands; neither is halved.
        return this.getOutsideDiameter();
    }

    @Override
    public final double getSeamWidth()
    {
        return this.getOffset();
    }

    @Override
    public final double getThickness()
    {
        return this.getOutsideDiameter();
    }

    @Override
    public final double getUnitWeight()
    {
        return this.getWeightValue();
    }

    @Override
    public final Mass getSizeControl()
    {
        return this.getWeightControl();
    }

    @Override
    public final double getFillFactor()
    {
        return this.getOffset();
    }

    /**
     * LoadObject.unitWeight() reads getSpacing, so it returns the same weight value as
     * getUnitWeight.
     */
    @Override
    public final double getSpacing()
    {
        return this.getWeightValue();
    }

    @Override
    public final String getFirstLabel()
    {
        return this.getMaterialName();
    }

    @Override
    public final String getSecondLabel()
    {
        return this.getTypeLabel();
    }

    @Override
    public final String getThirdLabel()
    {
        return this.getOrientationLabel();
    }

    @Override
    public final UnitField getSpinner()
    {
        return this.getPriceField();
    }

    @Override
    public final int getPlyCount()
    {
        // LoadObject.layers() and setLayers() go through this getter and setter, so the layer
        // count is PrismConfig's secondary count.
        return this.getSecondaryCount();
    }

    @Override
    public final void setPlyCount(final int count)
    {
        this.setSecondaryCount(count);
    }

    @Override
    public final int getDivider()
    {
        // getDivider and getQuantity both read the quantity count, and setDivider writes it
        // through setQuantity. Units per layer and quantity are therefore one value, and setting
        // units per layer changes the quantity too.
        return this.getQuantityCount();
    }

    @Override
    public final void setDivider(final int divider)
    {
        this.setQuantity(divider);
    }

    @Override
    public final FastenerOptions getMaterialModel()
    {
        return this.getFastenerOptions();
    }

    @Override
    public final DoubleArrayModel getMaterialChoice()
    {
        return this.getDimensionSetting();
    }

    @Override
    public final String getNameText()
    {
        return this.getShortName();
    }

    @Override
    public final String getUnitText()
    {
        return this.getPluralName();
    }

    @Override
    public final String getLabelText()
    {
        return this.getTypeKey();
    }

    @Override
    public final void reset2()
    {
        this.reset();
    }

    @Override
    public final JPanel buildPanel(final LayoutModel model, final LoadLayoutPanel panel)
    {
        return this.createSummaryPanel(model, panel);
    }

    @Override
    public final ViewPanel getPrimaryView()
    {
        return this.createStaticView();
    }

    @Override
    public final ViewPanel getSecondaryView()
    {
        return this.createRotatedView();
    }

    @Override
    public final Renderable2 getOption(final int index)
    {
        return this.createRenderable(index);
    }

    @Override
    public final String getStyleName()
    {
        return this.getDescription();
    }

    /** The furthest roll screen reached, as isSelected counts it. */
    @Override
    public final int getSelectedIndex()
    {
        return this.getRollCount();
    }

    /**
     * Counts the roll screens seen, as raiseRollCount does.
     */
    @Override
    public final boolean isSelected(final int count)
    {
        return this.raiseRollCount(count);
    }

    @Override
    public final JLabel getStatusLabel()
    {
        return this.getIconLabel();
    }

    /**
     * Valid while no size breaks a rule that check applies.
     */
    @Override
    public final boolean isValid()
    {
        // && stops at the first size whose check returns non-null, so later sizes are not checked
        // once one fails. Only the inside diameter, outside diameter and square dimension are
        // checked here; height and thickness are not.
        return this.check(this.insideDiameter) == null && this.check(this.outsideDiameter) == null
            && this.check(this.squareDimension) == null;
    }

    @Override
    public final boolean isEnabled()
    {
        // LoadObject.isInterlockable() returns this value, so interlocking is offered only while
        // the roll size is not fixed.
        return !this.isFixedSize();
    }

    @Override
    public final void hide()
    {
        // LoadObject.finish() calls hide, and prepare() calls show, so leaving and entering the
        // screen run onExit and onEnter.
        this.onExit();
    }

    @Override
    public final void show()
    {
        this.onEnter();
    }

    @Override
    public final void update()
    {
        this.updateLabel();
    }

    @Override
    public final void refresh()
    {
        this.refreshFields();
    }


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        // Applies one factor to all five sizes. For example, 50 gives a factor of 0.5 and halves
        // each size, so an outside diameter of 600 becomes 300. A percent of 100 gives exactly
        // 1.0, and the loop is skipped.
        LoadObject.scaleSizes(percent, this.insideDiameter, this.outsideDiameter, this.height, this.thickness, this.squareDimension);
    }
}
