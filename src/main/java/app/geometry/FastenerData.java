package app.geometry;

/**
 * A stretch of a board with its fasteners, as the load nodes of a fastener analysis read it.
 */
public interface FastenerData {
	public double getCenter();

	public double getLength();

	public double getInitialLength();

	public int getCount();

	public boolean isClinched();

	/** Where the stretch acts along the member. */
	public double getPosition();

	/** The force the stretch's fasteners carry, and the force across them. */
	public double getForce();

	public double getSecondaryForce();

	/** True when the stretch joins two woods. */
	public boolean isBlended();
}
