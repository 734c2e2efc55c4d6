package app.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import app.layout.SceneView;

/**
 * Redraws a 3D view a few times after it is built, a quarter second apart, so that the view is
 * drawn once its panel has been laid out and shown. It starts itself and stops after the count.
 */
public final class ViewUpdater implements ActionListener {

	private static final int DELAY_MILLIS = 250;

	private final SceneView view;
	private final Timer timer;
	private int remaining;

	public ViewUpdater(final int count, final SceneView view) {
		this.view = view;
		remaining = count;
		timer = new Timer(DELAY_MILLIS, this);
		if (view != null && 0 < count) {
			timer.start();
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (view.getOverlay() != null) {
			view.dirty = true;
			view.getOverlay().repaint();
		}
		if (--remaining <= 0) {
			timer.stop();
		}
	}
}
