package app.stringer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler of the stringer screen's drawing. A press on the drawing itself takes the focus
 * from the handle or field being edited, so its pending value is applied through the panel's
 * focusLost before anything else happens.
 */
final class DragHandler extends MouseAdapter {

	DragHandler(StringerPanel panel) {
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		if (event.getComponent() != null) event.getComponent().requestFocusInWindow();
	}
}
