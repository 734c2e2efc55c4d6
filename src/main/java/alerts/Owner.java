package alerts;

/**
 * The host of the elastic pressure view: its Best Load button hands control back through
 * refresh().
 */
public interface Owner {

	/**
	 * Brings the owner's own view back.
	 */
	void refresh();
}
