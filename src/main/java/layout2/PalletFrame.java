/*
 * Holds an item's fill and stroke colours and its size, taken from the panel's unit size, rounding
 * that size to pixels when scaled; ordering puts preferred frames first.
 */
package layout2;

import java.awt.Color;

final
class PalletFrame implements Comparable {

	Color fillColor;

	Color strokeColor;

	double xScale = 0.0;

	double yScale = 0.0;

	int pixelWidth;

	int pixelHeight;

	boolean preferred;

	PalletFrame(final PalletPanel3 host, final boolean paddable) {
		preferred = paddable;
		fillColor = host.fillColor;
		strokeColor = host.borderColor;

		xScale = host.unitSize;
		yScale = host.unitSize;
	}

	public final int compareFlag(final PalletFrame other) {
		int sign = 0;

		// Returns -1 when only this frame is preferred, 1 when only the other is, and otherwise 0.
		if (preferred) {
			if (!other.preferred) --sign;
		}
		else { 
			if (other.preferred) ++sign;
		}
		return sign;
	}

	final void scale(final double scale) {
		pixelWidth = (int) Math.round(scale * xScale);
		pixelHeight = (int) Math.round(scale * yScale);
	}

	@Override
	public final int compareTo(final Object o) { 
		return this.compareFlag((PalletFrame) o);
	}
}
