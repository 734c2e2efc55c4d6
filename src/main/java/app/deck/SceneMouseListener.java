/*
 * Handles mouse input on the deck view. A press is a pick when the panel's mode is not 0 and the
 * button is not the right one. The click becomes coordinates about the canvas centre and goes to
 * one of the interactor's hit tests, and a mode 1 hit rebuilds the side panels. Such a press never
 * starts a drag. Any other press starts a drag, during which moves and drags rotate the view by
 * the pointer delta. Release ends the drag and marks the interactor dirty.
 */
package app.deck;

import java.awt.event.MouseEvent;

import app.geometry.ComponentBoards;
import app.layout.ViewPanel;

final class SceneMouseListener extends ViewPanel {

    private SceneInteractor interactor;
    private QuanenorPanel model;

    SceneMouseListener(QuanenorPanel m, SceneInteractor c) {
        super(c);
        model = m;
        interactor = c;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        int modifiers = e.getButton();
        mouseX = e.getX();
        mouseY = e.getY();

        if (model.mode != 0 && modifiers != MouseEvent.BUTTON3) {

            // click position relative to the canvas centre
            double w = getWidth();
            // For example, with width 101 and mouseX 50, r = 50 + 0.5*(1-101) = 0, the centre
            // column. t flips y so that up is positive.
            double r = mouseX + 0.5*(1 - w);
            double h = getHeight();
            double t = 0.5*(h - 1) - mouseY;

            if (model.mode == 1) {
                if (interactor.hitTest(r, w*0.5, t, h*0.5)) {
                    // On a hit the centre panel shows the selection info box while a board is
                    // being edited, or the help box otherwise. The section list is then rebuilt.
                    model.centerPanel.removeAll();

                    if (ComponentBoards.isEditing()) {
                        model.updateLabels();
                        model.centerPanel.add(model.selectionInfoBox);
                    } else {
                        model.centerPanel.add(model.helpBox);
                    }

                    model.panel.removeAll();
                    model.panel.addSections(model.sectionBoxes);

                    repaint();
                    model.panel.updateUI();
                    model.panel.requestFocus();
                    return;
                }
            } else if (model.mode == 2) {
                int[] index = new int[1];
                if (interactor.hitTestIndex(r, w*0.5, t, h*0.5, index)) {
                    repaint();
                }
            }

            // Modes other than 1 and 2, and misses, also return here without starting a drag.
            return;
        }

        dragging = true;
        repaint();
    }


    @Override
    public final void mouseDragged(MouseEvent e) {
        if (dragging) {
            double x = mouseX;
            mouseX = e.getX();
            double y = mouseY;
            mouseY = e.getY();
            interactor.rotateBy(mouseX-x , mouseY-y);
            repaint();
        }
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        if (dragging) {
            double x = mouseX;
            mouseX = e.getX();

            double y = mouseY;
            mouseY = e.getY();

            interactor.rotateBy(mouseX-x , mouseY-y);
            repaint();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (dragging) {
            dragging = false;
            interactor.dirty = true;
            repaint();
        }
    }

}
