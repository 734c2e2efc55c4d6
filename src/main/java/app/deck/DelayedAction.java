/*
 * Sleeps for the given delay on the thread that runs it, then, if the owner's dragging flag is
 * still set, asks the owner to schedule another zoom step on the same target 100 ms later.
 */
package app.deck;

final class DelayedAction implements Runnable {
    private LoadLayoutPanel owner;
    private Object target;
    private long delay;

    DelayedAction(final LoadLayoutPanel owner, final Object target, final long delay) {
        super();
        this.owner = owner;
        this.target = target;
        this.delay = delay;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(this.delay);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // keep repeating while the mouse is still held down
        if (this.owner.dragging) {
            this.owner.scheduleZoom(this.target, 100L);
        }
    }
}
