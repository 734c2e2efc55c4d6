package app.deck;

final class DelayedRepaint2
    implements Runnable {

    /**
     * After the sleep, value is passed on with a 100 ms delay, but only if frame.mouseDown is
     * still set.
     */
    DelayedRepaint2(MainPanel panel, Object payload, long delayMillis) {
        frame = panel;
        value = payload;
        delay = delayMillis;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (frame.mouseDown) {
            MainPanel.access$100(frame, value, 100L);
        }
    }

    private MainPanel frame;
    private Object value;
    private long delay;
}
