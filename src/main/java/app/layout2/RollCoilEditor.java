package app.layout2;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import app.design.PalletDesigner;

/**
 * The roll and coil entry screen that the designer opens as its package editor: the screen of
 * layout2.RollCoilPanel.
 */
public final class RollCoilEditor extends JPanel
{
    public RollCoilEditor(final PalletDesigner designer)
    {
        super(new BorderLayout());
        this.add(new layout2.RollCoilPanel(designer), BorderLayout.CENTER);
    }
}
