/*
 * Waits the given delay on whatever thread runs it. Then, only if the panel still reports the
 * mouse as down, it asks the panel to schedule another redraw of the same payload 100 ms later.
 */
package app.deck;

final class DelayedRepaint2
    implements Runnable {

    DelayedRepaint2(MixedSkuViewPanel panel, Object payload, long delayMillis) {
        frame = panel;
        value = payload;
        delay = delayMillis;
    }

    @Override
    public final void run() {
        try {
            // An interrupt only prints its stack trace, and the mouse check below still runs.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (frame.mouseDown) {
            frame.scheduleRedraw(value, 100L);
        }
    }

    private MixedSkuViewPanel frame;
    private Object value;
    private long delay;
}
