/*
 * Holds one sample: an index, a load (the constructor's location argument) and an x/y pair.
 */
package app.vellano;

public final class PlotPoint {

	private int    index;
	private double load,
			x1, y1;

	public PlotPoint(	final int index,			final double location,
						final double	x1,			final double f_x1) {
		super();
		this.index	=index;
		this.load	=location;
		this.x1	=x1;
		this.y1	=f_x1;
	}

	/**
	 * Writes x then y into dest starting at index and returns the next free slot, so calls chain.
	 */
	public final int writeTo(			int index,	final double[] dest) {
		final PlotPoint self = this;
		dest[index++]= self.x1;
		dest[index++]= self.y1;
		return index;
	}

	public final int getIndex() {
		final PlotPoint self = this;
		return self.index;
	}
	public final double getLoad() {
		final PlotPoint self = this;
		return self.load;
	}

}
