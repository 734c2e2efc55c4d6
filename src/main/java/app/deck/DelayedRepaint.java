/*
 * Calls the owner's updateUI, waits 400 ms on the running thread, then calls it once more.
 */
package app.deck;

final class DelayedRepaint implements Runnable {
    private LoadLayoutPanel owner;

    private DelayedRepaint(final LoadLayoutPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.updateUI();
        try {
            Thread.sleep(400L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.owner.updateUI();
    }

    /**
     * The byte argument is ignored; this just forwards to the private constructor.
     */
    DelayedRepaint(final LoadLayoutPanel owner, final byte b) {
        this(owner);
    }
}
