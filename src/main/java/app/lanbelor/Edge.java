/*
 * Holds one rectangular face as four corners of three coordinates each, built from one fixed
 * coordinate and two spans. LinerPanel creates these faces, sorts them by type through compareTo,
 * and copies each face's twelve values into a per-type buffer with writeTo.
 */
package app.lanbelor;

/** One quad face of a liner piece; edges sort by face type. */
final class Edge implements Comparable
{
	static final int BOTTOM = 0;
	static final int RIGHT_INNER = 1;
	static final int RIGHT_OUTER = 2;
	static final int BOTTOM_INNER = 3;
	static final int BOTTOM_OUTER = 4;

	int type;
	private double[] coords = new double[12];

	/**
	 * BOTTOM fixes the second coordinate at y, the RIGHT types fix the first, and the BOTTOM_INNER
	 * and BOTTOM_OUTER types fix the third. The spans fill the other two axes, with corners in the
	 * order start-start, end-start, end-end, start-end.
	 */
	Edge(final LinerPanel panel, final int type, final double y, final double firstStart, final double firstEnd,
	     final double secondStart, final double secondEnd)
	{
		this.type = type;
		switch( type )
		{
			case BOTTOM:
				coords[0] = firstStart;
				coords[1] = y;
				coords[2] = secondStart;
				coords[3] = firstEnd;
				coords[4] = y;
				coords[5] = secondStart;
				coords[6] = firstEnd;
				coords[7] = y;
				coords[8] = secondEnd;
				coords[9] = firstStart;
				coords[10] = y;
				coords[11] = secondEnd;
				break;
			case RIGHT_INNER:
			case RIGHT_OUTER:
				coords[0] = y;
				coords[1] = firstStart;
				coords[2] = secondStart;
				coords[3] = y;
				coords[4] = firstEnd;
				coords[5] = secondStart;
				coords[6] = y;
				coords[7] = firstEnd;
				coords[8] = secondEnd;
				coords[9] = y;
				coords[10] = firstStart;
				coords[11] = secondEnd;
				break;
			case BOTTOM_INNER:
			case BOTTOM_OUTER:
				coords[0] = firstStart;
				coords[1] = secondStart;
				coords[2] = y;
				coords[3] = firstEnd;
				coords[4] = secondStart;
				coords[5] = y;
				coords[6] = firstEnd;
				coords[7] = secondEnd;
				coords[8] = y;
				coords[9] = firstStart;
				coords[10] = secondEnd;
				coords[11] = y;
			default:
		}
	}

	/**
	 * Returns the next free slot, so successive calls pack faces back to back; buffer needs twelve
	 * free entries from index.
	 */
	final int writeTo(final double[] buffer, final int index)
	{
		System.arraycopy(coords, 0, buffer, index, coords.length);
		return index + coords.length;
	}

	@Override
	public final int compareTo(Object o1) {
		final Edge other = (Edge)o1;
		return this.type - other.type;
	}
}
