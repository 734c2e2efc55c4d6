package app.ui;

import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.SwingWorker;

/**
 * SwingWorker that runs the pallet analyses on a separate thread and shows the
 * results panel when they are complete.
 *
 */

final class AnalysisWorker extends SwingWorker
{
	AnalysisPanel owner;
    private final JButton startButton;
    private final PalletReportPanel dialogHost;
    private final JButton cancelButton;

	AnalysisWorker(AnalysisPanel panel, JButton start, PalletReportPanel message, JButton cancel)
	{
		super();
		
		owner = panel;
		startButton = start;
        dialogHost = message;
		cancelButton = cancel;
	}

	/**
	 * Starts a separate thread and waits for it, so doInBackground returns only after every
	 * section panel is built.
	 */
	private Void runWork()
	{
		setProgress(0);
		WorkerThread task = new WorkerThread(this, dialogHost, cancelButton);
		task.start();

		try { task.join(); }
		catch (InterruptedException e) { e.printStackTrace(); }

		return null;
	}

	@Override
	public final void done()
	{
		// resultPanel must be set before showResults, which adds it to the content panel.
		owner.resultPanel = new ResultPanel(owner.sectionPanels, startButton);

		owner.showResults();
		Toolkit.getDefaultToolkit().beep();
		// A null cursor makes the panel use its parent's cursor again.
		owner.setCursor(null); //turn off the wait cursor
	}
	
	// SwingWorker method run on the worker thread
	@Override
	public final Object doInBackground() { return runWork(); }
}
