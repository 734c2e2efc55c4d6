package app.lanbelor;

import app.hardware.DoubleArrayModel;
import app.hardware.IntArrayModel;
import format2.UnitField;

/**
 * Any package a unit load is built from, as the designer keeps its current one: one of the
 * PanelModel family, asked for its layer settings under the designer's names.
 */
public interface LoadObject extends Load
{
    /** Length of one package. */
    default double length()
    {
        return this.getVolume();
    }

    /** Width of one package. */
    default double width()
    {
        return this.getLength();
    }

    /** Height of one layer of packages. */
    default double layerHeight()
    {
        return this.getHeight();
    }

    default double baseLength()
    {
        return this.getBase();
    }

    default double baseWidth()
    {
        return this.getCorner();
    }

    /** Weight of one filled package. */
    default double unitWeight()
    {
        return this.getSpacing();
    }

    /** The model whose update brings the unit weight up to date: the package itself. */
    default LoadObject weightModel()
    {
        return this;
    }

    /** Layers per unit load. */
    default int layers()
    {
        return this.getPlyCount();
    }

    default void setLayers(final int count)
    {
        this.setPlyCount(count);
    }

    /** Packages per layer; 0 when not given. */
    default int unitsPerLayer()
    {
        return this.getDivider();
    }

    default void setUnitsPerLayer(final int count)
    {
        this.setDivider(count);
    }

    /** Stacking mode and overhang flag the designer keeps with the package. */
    default IntArrayModel intSettings()
    {
        return this.getMaterialModel();
    }

    /** Overhang amount the designer keeps with the package. */
    default DoubleArrayModel doubleSettings()
    {
        return this.getMaterialChoice();
    }

    /** The name the package is chosen by. */
    default String typeName()
    {
        return this.getLabelText();
    }

    /** The plural the messages count packages in. */
    default String unitName()
    {
        return this.getUnitText();
    }

    /**
     * The packages a layout has to be found for; empty when the load needs no layout.
     */
    default String layoutRequirement()
    {
        return this.getUnitText();
    }

    /**
     * Sets the package sizes to percent of their values; 100 keeps them.
     */
    void scale(int percent);

    /**
     * Sets each size to percent of its value.
     */
    static void scaleSizes(final int percent, final UnitField... sizes)
    {
        final double factor = percent / 100.0;
        if (factor != 1.0)
        {
            for (final UnitField size : sizes)
            {
                size.resetValue(size.getValue() * factor);
            }
        }
    }

    default boolean isInterlockable()
    {
        return this.isEnabled();
    }

    default void prepare()
    {
        this.show();
    }

    default void finish()
    {
        this.hide();
    }

    default void recompute()
    {
        this.update();
    }
}
