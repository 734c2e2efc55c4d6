/*
 * A 3D point with an extra scalar param, plus the vector helpers the geometry code builds on:
 * difference, planar and full distance, interpolation, height fraction, ordering and OpenGL vertex
 * output; every derived point carries the same context.
 */
package app.geometry;

import com.jogamp.opengl.GL2;

final class ControlPoint implements Comparable {
	/**
	 * Left package-visible because other classes overwrite param and yCoord in place.
	 */
	double xCoord, yCoord, zCoord;
	double param;
	private WrapPanel context;

	ControlPoint(WrapPanel context, 
		double xCoord, double yCoord, double zCoord, double param) 
	{
		this.context = context;
		this.xCoord = xCoord;
		this.yCoord = yCoord;
		this.zCoord = zCoord;
		this.param = param;
	}

	ControlPoint(WrapPanel context, ControlPoint other) {
		this.context = context;
		xCoord = other.xCoord;
		yCoord = other.yCoord;
		zCoord = other.zCoord;
		param = other.param;
	}

	/**
	 * Gives right minus this, the vector from this point to right, with param 0.
	 */
	final ControlPoint minus(ControlPoint right) {
		return new ControlPoint(context, right.xCoord - xCoord, 
			right.yCoord - yCoord, right.zCoord - zCoord, 0.);
	}

	public final String toString() {
		return "(" + xCoord + "[" + param + "], " + yCoord
			+ ", " + zCoord + ")";
	}

	final void emit(GL2 gl2f) { gl2f.glVertex3d(xCoord, yCoord, zCoord); }

	/**
	 * Distance from the y axis: (3, any y, 4) gives 5.
	 */
	final double planarLength() {
		return Math.sqrt(xCoord * xCoord + zCoord * zCoord);
	}

	final double distanceTo(ControlPoint other) {
		double x = xCoord - other.xCoord;
		double y = yCoord - other.yCoord;
		double z = zCoord - other.zCoord;
		double squared = x*x + y*y + z*z;
		return Math.sqrt(squared);
	}

	/**
	 * Fraction 0 gives this point and 1 gives other; param is blended too, so 0.25 between params
	 * 0 and 1 gives 0.25.
	 */
	final ControlPoint lerp(double fraction, ControlPoint other) {
		double x = xCoord + fraction * (other.xCoord - xCoord);
		double y = yCoord + fraction * (other.yCoord - yCoord);
		double z = zCoord + fraction * (other.zCoord - zCoord);
		double param = this.param 
			+ fraction * (other.param - this.param);
		return new ControlPoint(context, x, y, z, param);
	}

	/**
	 * Where yCoord sits in range: y 7 in {5, 9} gives 0.5; equal bounds divide by zero.
	 */
	final double fractionIn(double[] range) {
		return (yCoord - range[0]) / (range[1] - range[0]);
	}

	/**
	 * Orders by x, then y, then z; param is ignored, so points differing only in param compare
	 * equal.
	 */
	public final int compareTo(Object o) {
		ControlPoint right = (ControlPoint) o;
		double diff = xCoord - right.xCoord;
		if (diff == 0.0) {
			diff = yCoord - right.yCoord;
			if (diff == 0.0) 
				diff = zCoord - right.zCoord;
		}
		if (diff < 0.0)
			return -1;
		else if (0.0 < diff)
			return +1;
		else
			return 0;
	}
}
