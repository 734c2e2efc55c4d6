/*
 * Connects the stress scene to picking in the deck view. The two constructors call different
 * SceneView constructors. Only the scene-first constructor creates a SceneMouseListener, stores it
 * as the panel's canvas and uses it as the overlay. Both hit tests cast a camera pick ray and keep
 * the deckboard closest to it.
 */
package app.deck;

import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.layout.SceneView;

final class SceneInteractor extends SceneView {

    private QuanenorPanel model;
    private StressScene view;

    SceneInteractor(QuanenorPanel m, StressScene scene, double[] values) {
        super(values, scene);

        model = m;
        view = scene;
        model.canvas = new SceneMouseListener(m, this);
        overlay = model.canvas;
    }

    SceneInteractor(QuanenorPanel m, double[] values, StressScene scene) {
        super(scene, values);

        model = m;
        view = scene;
    }

    final void refresh() {
        view.updateSelection();
    }

    /**
     * Selects the quanenor nearest the pick ray, and ties keep the earlier one. With no
     * deckboards, null goes to isValidHit.
     */
    final boolean hitTest(double x, double scaleX, double y, double scaleY) {
        double[][] rayVector = camera.pickRay(x, scaleX, y, scaleY);
        Segment2 selection = null;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i<model.deckboards.length; i++) {
            double distance = model.deckboards[i].distanceTo(model.supportOffsets, rayVector);

            if (distance<minDistance) {
                selection = model.deckboards[i];
                minDistance = distance;
            }
        }

        return ComponentBoards.isValidHit(selection);
    }

    /**
     * Works like hitTest but also passes pick to distanceTo. pick[0] is read right after the call
     * that sets a new minimum, so pickIndex belongs to the selected board.
     */
    final boolean hitTestIndex(double x, double scaleX, double y, double scaleY, int[] pick) {
        double[][] rayVector = camera.pickRay(x, scaleX, y, scaleY);
        Segment2 selection = null;
        double minDistance = Double.MAX_VALUE;
        int pickIndex = -1;

        for (int i = 0; i<model.deckboards.length; i++) {
            double distance = model.deckboards[i].distanceTo(model.supportOffsets, rayVector, pick);

            if (distance<minDistance) {
                selection = model.deckboards[i];
                minDistance = distance;
                pickIndex = pick[0];
            }
        }

        // If no board comes closer than Double.MAX_VALUE, pickIndex stays -1, the method returns
        // false and the editor is not called.
        boolean result = (pickIndex >= 0);

        if (result) {
            // The board-level edit is applied here during the hit test, so the caller only needs
            // to repaint.
            model.editor.applyToBoard(selection, pickIndex);
         }
        return result;
    }
   
}
