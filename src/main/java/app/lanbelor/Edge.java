package app.lanbelor;

/** One quad face of a liner piece; edges sort by face type. */
final class Edge implements Comparable
{
	static final int BOTTOM = 0;
	static final int RIGHT_INNER = 1;
	static final int RIGHT_OUTER = 2;
	static final int BOTTOM_INNER = 3;
	static final int BOTTOM_OUTER = 4;

	/**
	 * Sort key. compareTo subtracts types, which cannot overflow for 0..4.
	 */
	int type;
	/**
	 * Four corners of x, y and z. The fixed value sits at index 1 for BOTTOM, index 0 for RIGHT_*
	 * and index 2 for BOTTOM_INNER/OUTER.
	 */
	private double[] coords = new double[12];

	/**
	 * y is the fixed coordinate, and the other four bound the rectangle on the two free axes.
	 */
	Edge(final LinerPanel panel, final int type, final double y, final double xpitch, final double xsup,
	     final double ypitch, final double ysup)
	{
		this.type = type;
		switch( type )
		{
			case BOTTOM:
				coords[0] = xpitch;
				coords[1] = y;
				coords[2] = ypitch;
				coords[3] = xsup;
				coords[4] = y;
				coords[5] = ypitch;
				coords[6] = xsup;
				coords[7] = y;
				coords[8] = ysup;
				coords[9] = xpitch;
				coords[10] = y;
				coords[11] = ysup;
				break;
			case RIGHT_INNER:
			case RIGHT_OUTER:
				coords[0] = y;
				coords[1] = xpitch;
				coords[2] = ypitch;
				coords[3] = y;
				coords[4] = xsup;
				coords[5] = ypitch;
				coords[6] = y;
				coords[7] = xsup;
				coords[8] = ysup;
				coords[9] = y;
				coords[10] = xpitch;
				coords[11] = ysup;
				break;
			case BOTTOM_INNER:
			case BOTTOM_OUTER:
				coords[0] = xpitch;
				coords[1] = ypitch;
				coords[2] = y;
				coords[3] = xsup;
				coords[4] = ypitch;
				coords[5] = y;
				coords[6] = xsup;
				coords[7] = ysup;
				coords[8] = y;
				coords[9] = xpitch;
				coords[10] = ysup;
				coords[11] = y;
			default:
		}
	}

	final int writeTo(final double[] buffer, final int index)
	{
		// Returns the next write position so calls chain. The buffer needs 12 free slots from
		// index.
		System.arraycopy(coords, 0, buffer, index, coords.length);
		return index + coords.length;
	}

	@Override
	public final int compareTo(Object o1) {
		final Edge other = (Edge)o1;
		final Edge self;
		self = this;
		return self.type - other.type;
	}
}
