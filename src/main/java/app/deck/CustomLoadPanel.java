package app.deck;

import app.design.MainPanel;
import app.layout3.LoadLayoutPanel;
import app.layout3.LoadPlanner;
import app.layout3.PackingPanel;

/**
 * The mixed-SKU 3D view as the MTL editor's custom tab opens it.
 */
public final class CustomLoadPanel extends MixedSkuViewPanel {

    public CustomLoadPanel(final LoadPlanner dataSource, final PackingPanel settings, final MainPanel navigator,
            final LoadLayoutPanel previousScreen) {
        super(dataSource, settings, navigator, previousScreen);
    }
}
