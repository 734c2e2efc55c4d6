package app.ui;

import javax.swing.JProgressBar;

/**
 * Runnable executed in the event dispatch thread to update the progress bar.
 * 
 */

final class ProgressUpdater implements Runnable
{
	/**
	 * Holds a fixed value, so each queued update sets the bar to the step it was created for.
	 */
	private final JProgressBar bar;
	private final int value;

	ProgressUpdater(WorkerThread thread, JProgressBar bar, int progress)
	{
		this.bar = bar;
		value = progress;
	}

	@Override
	public final void run() { bar.setValue(value); }
}
