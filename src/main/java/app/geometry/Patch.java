/*
 * A ruled quad between a left edge (leftStart to leftEnd) and a right edge, linked forward through
 * next into a chain. One constructor appends after a predecessor and reuses its end points as this
 * patch's start, one prepends before a successor, and one stands alone; all three compute
 * coefficients from the edge vectors. maxLength measures from this patch to the chain's tail.
 */
package app.geometry;

final class Patch {
	private ControlPoint leftStart, rightStart;
	private ControlPoint leftEnd, rightEnd;
	private double ratio, residual, denominator;
	private Patch next;

	Patch(WrapPanel context,
		Patch predecessor, 
		ControlPoint leftEnd, ControlPoint rightEnd)
	{
		ratio = 0.;
		next = null;
		// Linking here lets the predecessor reach this patch in maxLength.
		predecessor.next = this;
		leftStart = predecessor.leftEnd;
		rightStart = predecessor.rightEnd;
		this.leftEnd = leftEnd;
		this.rightEnd = rightEnd;
		computeCoefficients();
	}

	Patch(WrapPanel context,
		ControlPoint leftStart, ControlPoint rightStart, 
		Patch successor)
	{
		ratio = 0.;
		next = null;
		this.leftStart = leftStart;
		this.rightStart = rightStart;
		leftEnd = successor.leftStart;
		rightEnd = successor.rightStart;
		next = successor;
		computeCoefficients();
	}

	Patch(WrapPanel context,
		ControlPoint leftStart, ControlPoint rightStart, 
		ControlPoint leftEnd, ControlPoint rightEnd)
	{
		ratio = 0.;
		next = null;
		this.leftStart = leftStart;
		this.rightStart = rightStart;
		this.leftEnd = leftEnd;
		this.rightEnd = rightEnd;
		computeCoefficients();
	}

	/**
	 * With dl the left edge vector and dm the right edge minus the left, ratio rm/rr minimizes |dl
	 * - s·dm|² and residual is that minimum: dl (1,0,0) and dm (1,1,0) give rr 2, rm 1, ratio 0.5,
	 * residual 0.5.
	 */
	private void computeCoefficients() {
		double dxl = leftEnd.xCoord - leftStart.xCoord;
		double dxr = rightEnd.xCoord - rightStart.xCoord;
		double dxm = dxr - dxl;
		double dyl = leftEnd.yCoord - leftStart.yCoord;
		double dyr = rightEnd.yCoord - rightStart.yCoord;
		double dym = dyr - dyl;
		double dzl = leftEnd.zCoord - leftStart.zCoord;
		double dzr = rightEnd.zCoord - rightStart.zCoord;
		double dzm = dzr - dzl;
		double rr, rm, mm;

		rr = dxm * dxm + dym * dym + dzm * dzm;
		rm = dxl * dxm + dyl * dym + dzl * dzm;
		mm = dxl * dxl + dyl * dyl + dzl * dzl;
		residual = mm - rm * rm / rr;
		ratio = rm / rr;
		denominator = rr;
	}

	/**
	 * Sums each side's edge lengths over this patch and every later one and returns the longer
	 * side: left 1+2 and right 2+2 give 4.
	 */
	final double maxLength() {
		double maxLenL = leftStart.distanceTo(leftEnd);
		double maxLenR = rightStart.distanceTo(rightEnd);
		for (Patch q = next; q != null; q = q.next) {
			maxLenL += q.leftStart.distanceTo(q.leftEnd);
			maxLenR += q.rightStart.distanceTo(q.rightEnd);
		}
		return Math.max(maxLenL, maxLenR);
	}
}
