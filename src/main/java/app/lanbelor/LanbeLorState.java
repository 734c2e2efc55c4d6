package app.lanbelor;

import layout2.BoxPanel;

/**
 * The box entry screen on show, if any: the box model tells it when its divider row comes and
 * goes. The main window clears it whenever another screen is shown.
 */
public final class LanbeLorState
{
    private static BoxPanel activePanel = null;

    private LanbeLorState()
    {
    }

    public static void setActivePanel(final BoxPanel panel)
    {
        activePanel = panel;
    }

    static BoxPanel activePanel()
    {
        return activePanel;
    }
}
