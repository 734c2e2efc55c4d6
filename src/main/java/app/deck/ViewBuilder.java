package app.deck;

import app.design.PalletDesigner;
import app.layout.SceneView;
import app.layout.ViewPanel;

/**
 * Builds the 3D view of the current pallet design for reports: the block pallet view in copy
 * mode, otherwise the stringer pallet view, both at the standard isometric angle.
 */
public final class ViewBuilder {

    private PalletDesigner designer;

    public final void setDesigner(final PalletDesigner designer) {
        this.designer = designer;
    }

    /** An animated view. */
    public final ViewPanel build() {
        return build(true);
    }

    public final ViewPanel build(final boolean animate) {
        if (designer.isCopyMode()) {
            return new DeckPanel(animate, 45.0, SceneView.ISO_ANGLE, designer).getChart();
        }
        return new QuanenorPanel(animate, 45.0, SceneView.ISO_ANGLE, designer).getChart();
    }
}
