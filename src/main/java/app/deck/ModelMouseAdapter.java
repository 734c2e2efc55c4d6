/*
 * Routes mouse input on the deck's 3D view by panelState. State 0, or the right button, starts a
 * rotation drag; state 1 picks a board and rebuilds the detail and column panels; state 2 picks a
 * point on a board. Press, drag, move and release events share mouseX, mouseY and dragging.
 */
package app.deck;

import java.awt.event.MouseEvent;

import app.geometry.ComponentBoards;
import app.layout.ViewPanel;

final class ModelMouseAdapter extends ViewPanel {
    ModelMouseAdapter(DeckPanel panel, ModelController controller) {
        super(controller);
        model = panel;
        interactor = controller;
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        int button = event.getButton();
        mouseX = event.getX();
        mouseY = event.getY();
        if ((model.panelState == 0) || (button == 3)) {
            dragging = true;
            repaint();
        } else {
            // Converts the pixel to coordinates centered on the view, with y pointing up. Width
            // 101 and mouseX 50 give x 0; height 101 and mouseY 0 give y 50. Half the width and
            // height are passed along with them.
            double width = getWidth();
            double x = mouseX + 0.5D * (1.0D - width);
            double height = getHeight();
            double y = 0.5D * (height - 1.0D) - mouseY;
            if (model.panelState == 1) {
                if (interactor.pick(x, width * 0.5D, y, height * 0.5D)) {
                    // The detail panel is cleared, then refilled with the bound selection readouts
                    // when a board is selected, or else with the arrow help box.
                    model.detailPanel.removeAll();
                    if (ComponentBoards.hasSelection()) {
                        model.bindReadouts();
                        model.detailPanel.add(model.selectionBox);
                    } else {
                        model.detailPanel.add(model.arrowHelpBox);
                    }
                    // The column boxes are re-added and the parent refreshed and focused so the
                    // swapped detail content shows.
                    model.parent.removeAll();
                    model.parent.addColumns(model.columnBoxes);
                    repaint();
                    model.parent.updateUI();
                    model.parent.requestFocus();
                }
            } else if (model.panelState == 2) {
                int[] hitIndex = new int[1];
                if (interactor.pickIndexed(x, width * 0.5D, y, height * 0.5D, hitIndex)) {
                    repaint();
                }
            }
        }
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        // Rotates by the change since the last recorded position, then keeps the new position for
        // the next event.
        if (dragging) {
            double lastX = mouseX;
            mouseX = event.getX();
            double lastY = mouseY;
            mouseY = event.getY();
            interactor.rotateBy(mouseX - lastX, mouseY - lastY);
            repaint();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        // The controller is marked dirty once, when the drag ends.
        if (dragging) {
            dragging = false;
            interactor.dirty = true;
            repaint();
        }
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        // Plain mouse movement also rotates while dragging is still true, which lasts until a
        // release.
        if (dragging) {
            double lastX = mouseX;
            mouseX = event.getX();
            double lastY = mouseY;
            mouseY = event.getY();
            interactor.rotateBy(mouseX - lastX, mouseY - lastY);
            repaint();
        }
    }

    private ModelController interactor;
    private DeckPanel       model;
}
