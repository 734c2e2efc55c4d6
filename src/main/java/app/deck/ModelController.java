/*
 * Turns a screen point into a pick ray against a DeckPanel's boards, then either selects the
 * nearest board or applies the panel's drag handler to a hit point on it. View refreshes are
 * forwarded to the ModelRenderer. Only the first constructor creates a ModelMouseAdapter and
 * installs it in the panel.
 */
package app.deck;

import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.layout.SceneView;

final class ModelController extends SceneView {
    ModelController(DeckPanel panel, ModelRenderer renderer, double[] box) {
        super(box, renderer);
        model = panel;
        view = renderer;
        // The same adapter is stored as the panel's canvas and as this view's overlay, so both
        // refer to one mouse handler.
        panel.canvas = new ModelMouseAdapter(panel, this);
        overlay = panel.canvas;
    }

    /**
     * Passes the renderer and box to the superclass in the opposite order, and creates no mouse
     * adapter.
     */
    ModelController(DeckPanel panel, double[] box, ModelRenderer renderer) {
        super(renderer, box);
        model = panel;
        view = renderer;
    }

    /**
     * Casts the pick ray at every quanenor and hands the closest one to ComponentBoards.select.
     * That is null when there are no deckboards.
     */
    final boolean pick(double x, double halfWidth, double y, double halfHeight) {
        double[][] ray = camera.pickRay(x, halfWidth, y, halfHeight);
        double best = java.lang.Double.MAX_VALUE;
        Segment2 nearest = null;
        for (int i = 0; i < model.boards.length; i++) {
            double distance;
            // Strict less-than keeps the first board among equal distances.
            if ((distance = model.boards[i].distanceTo(model.ptsB, ray)) < best) {
                nearest = model.boards[i];
                best = distance;
            }
        }
        return ComponentBoards.select(nearest);
    }

    /**
     * distanceTo writes a hit index into hitIndex[0] for every board tested, so k copies it only
     * when that board becomes the nearest. With distances 5, 3 and 7, k keeps the second board's
     * index even though the third board overwrites the array afterwards.
     */
    final boolean pickIndexed(double x, double halfWidth, double y, double halfHeight, int[] hitIndex) {
        double[][] ray = camera.pickRay(x, halfWidth, y, halfHeight);
        double best = java.lang.Double.MAX_VALUE;
        Segment2 nearest = null;
        int k = -1;
        for (int i = 0; i < model.boards.length; i++) {
            double distance;
            if ((distance = model.boards[i]
                       .distanceTo(model.boardBounds, ray, hitIndex)) < best) {
                nearest = model.boards[i];
                k = hitIndex[0];
                best = distance;
            }
        }
        // With no boards, or none closer than Double.MAX_VALUE, k stays -1 and the drag handler is
        // not called.
        boolean found = k >= 0;
        if (found) {
            model.dragHandler.applyToBoard(nearest, k);
        }
        return found;
    }

    final void updateView() {
        view.refreshSelection();
    }

    private DeckPanel model;
    private ModelRenderer view;
}
