package app.deck;

/**
 * A box drawn over the pallet in the rack and forklift views: a support (rack bar, fork tine) or
 * a slot where one may go. Its bounds are the three lows (x, y, z) followed by the three highs.
 */
public final class Overlay {

	/** The mark of an overlay that shows a conflict or a missing slot. */
	public static final int HIGHLIGHT = 1;
	/** The thickness of the marker slab made by newOverlay. */
	private static final double MARK_THICKNESS = 0.25;

	private final double[] bounds;
	private float[] color = { 0.65f, 0.65f, 0.70f };
	private int mark = 0;
	private final boolean custom;
	private int kind = 0;

	public Overlay(double[] bounds, boolean custom) {
		this.bounds = bounds.clone();
		this.custom = custom;
	}

	public Overlay(Overlay source) {
		this.bounds = source.bounds.clone();
		this.color = source.color.clone();
		this.mark = source.mark;
		this.custom = source.custom;
		this.kind = source.kind;
	}

	public final double[] getBounds() { return bounds.clone(); }

	public final void setColor(float[] rgb) { color = rgb.clone(); }

	public final float[] getColor() { return color.clone(); }

	public final void mark(int m) { mark = m; }

	public final boolean isMarked() { return mark == HIGHLIGHT; }

	public final double getWidth() { return bounds[3] - bounds[0]; }

	public final double getHeight() { return bounds[4] - bounds[1]; }

	public final double getDepth() { return bounds[5] - bounds[2]; }

	/** True for a box the user placed, false for one derived from the design. */
	public final boolean isCustom() { return custom; }

	/**
	 * A thin slab of this box's width and depth at height pos (from the box's middle), for a slot
	 * of the given kind.
	 */
	public final Overlay newOverlay(boolean custom, int kind, double pos) {
		double y = 0.5 * (bounds[1] + bounds[4]) + pos;
		Overlay o = new Overlay(new double[] { bounds[0], y, bounds[2], bounds[3], y + MARK_THICKNESS, bounds[5] }, custom);
		o.kind = kind;
		o.color = color.clone();
		return o;
	}
}
