/*
 * Runs on its own thread, started and joined by AnalysisWorker, to build one LoadLimitPanel per
 * slot of the owner's sectionPanels while a small progress dialog counts up. The pallet's stack
 * analysis and the global debug flag are saved first and set back after the loop.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import app.design.PalletDesigner;
import geom.Sizes;
import pallet.CapacityAnalyzer;

/**
 * Thread that builds the analysis section panels while showing a progress
 * dialog.
 *
 */

final class WorkerThread extends Thread
{
	private AnalysisWorker worker;
    private final PalletReportPanel host;
    private final JButton button;

	WorkerThread(AnalysisWorker owner, PalletReportPanel message, JButton analysis)
	{
		super();

		worker = owner;
		host = message;
		button = analysis;
	}

	@Override
	public final void run()
	{
		CapacityAnalyzer calculator = worker.owner.pallet.getStackAnalysis();

		final boolean debugFlag = PalletDesigner.debugEnabled;
		// Debug output is switched off while the panels are built.
		PalletDesigner.debugEnabled = false;

		final JProgressBar progress = new JProgressBar(0, 100);
		progress.setPreferredSize(Sizes.of(175, 20));
		progress.setValue(0);
		progress.setStringPainted(true);

		JLabel label = new JLabel("Progress: ");
		JPanel panel = new JPanel();
		panel.add(label);
		panel.add(progress);

		JDialog dialog = new JDialog((Frame) null, "Working ...");
		dialog.setLocationRelativeTo(null); // Center in screen
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setVisible(true);
		
		int locationCount = worker.owner.sectionPanels.length;
		double target = 100.0 / locationCount;
		// Starting at 0.5 makes the cast round to nearest: with 8 slots each step is 12.5, so the
		// bar shows 13, 25, 38, 50, 63, 75, 88 and finally 100 (100.5 truncated).
		double counter = 0.5;

		for (int item = 0; item < locationCount; item++)
		{
			worker.owner.sectionPanels[item] = new LoadLimitPanel(worker.owner.self, host, button, worker.owner.pallet, item);

			counter += target;
			// This thread is not the event thread, so the bar update is queued with invokeLater.
			SwingUtilities.invokeLater(new ProgressUpdater(this, progress, (int) counter));
		}

		dialog.dispose();

		// Puts back the analysis saved at the start.
		worker.owner.pallet.setStackAnalysis(calculator);
		PalletDesigner.debugEnabled = debugFlag;
	}
}
