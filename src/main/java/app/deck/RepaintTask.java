/*
 * Repaints a MixedSkuViewPanel and refreshes its UI, waits 400 ms, then refreshes the UI again. An
 * interrupt during the wait only prints its trace before the second refresh.
 */
package app.deck;

final class RepaintTask implements Runnable {
    private MixedSkuViewPanel frame;

    private RepaintTask(MixedSkuViewPanel panel) {
        frame = panel;
    }

    @Override
    public final void run() {
        frame.repaint();
        frame.updateUI();
        try {
            Thread.sleep(400L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        frame.updateUI();
    }

    // The second argument is unused.
    RepaintTask(MixedSkuViewPanel panel, byte unused) {
        this(panel);
    }
}
