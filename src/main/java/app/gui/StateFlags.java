package app.gui;

/**
 * The flags of a view's state, kept as bits; isSet tells whether any is raised.
 */
public final class StateFlags {

	private int flags = 0;

	public final boolean isSet() {
		return this.flags != 0;
	}
}
