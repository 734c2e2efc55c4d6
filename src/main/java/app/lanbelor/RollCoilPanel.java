package app.lanbelor;

import app.design.PalletDesigner;

/**
 * The roll and coil load that the layout model keeps as its side-down option.
 */
public final class RollCoilPanel extends RollCoilEditor
{
    public RollCoilPanel(final PalletDesigner designer)
    {
        super(designer);
    }
}
