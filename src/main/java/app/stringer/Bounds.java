package app.stringer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler of the block location drawing. A press on the drawing itself takes the focus from
 * the handle or bracing being edited, so its pending value is applied through the panel's
 * focusLost first.
 */
final class Bounds extends MouseAdapter {

	Bounds(BlockLocationPanel panel) {
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		if (event.getComponent() != null) event.getComponent().requestFocusInWindow();
	}
}
