/*
 * Models one package on the pallet. It keeps the package's extent in pallet units in bounds and
 * its screen box in the pixel fields, and converts between the two through the panel's origin and
 * scale. Items are built from a frame, copied from another item, or made from a Vertex, whose
 * centre-relative position toDataPoint restores. Other methods widen shared range arrays, test
 * overlap, draw the oval, its labels and leader lines, and hit-test pixels. resolveOverlaps shifts
 * the panel's dragged item to a spot clear of its neighbours.
 */
package layout2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import format2.Millimeter;
import app.layout2.Vertex;

final
class Sample implements Comparable {

	private PalletPanel3 plot;

	private PalletFrame style = null;

	private double width;

	private double height;

	private int pixelX;

	private int pixelY;

	private int pixelWidth;

	private int pixelHeight;

	/**
	 * Stored as {minX, maxX, minY, maxY}; every method indexes it this way.
	 */
	double[] bounds;

	Sample(final PalletPanel3 host, final PalletFrame framework) {
		plot = host;
		bounds = new double[4];

		pixelX = 0;
		pixelY = 0;
		pixelWidth = 0;
		width = 0.0;
		pixelHeight = 0;
		height = 0.0;

		style = framework;
		width = framework.xScale;
		height = framework.yScale;
	}

	/**
	 * The PalletFrame is shared with the source, not copied, so colour or pixel-size changes
	 * affect both items.
	 */
	Sample(final PalletPanel3 host, final Sample footprint) {
		plot = host;
		bounds = new double[4];

		pixelX = 0;
		pixelY = 0;
		pixelWidth = 0;
		width = 0.0;
		pixelHeight = 0;
		height = 0.0;

		style = null;

		System.arraycopy(footprint.bounds, 0, bounds, 0, 4);

		pixelX = footprint.pixelX;
		pixelY = footprint.pixelY;
		pixelWidth = footprint.pixelWidth;
		width = footprint.width;
		height = footprint.height;
		pixelHeight = footprint.pixelHeight;
		style = footprint.style;
	}

	Sample(final PalletPanel3 host, final Vertex vertex) {
		plot = host;
		bounds = new double[4];

		pixelX = 0;
		pixelY = 0;
		pixelWidth = 0;
		width = 0.0;
		pixelHeight = 0;
		height = 0.0;

		style = null;

		width = host.unitSize;
		height = host.unitSize;

		// The vertex gives the centre relative to the pallet centre, with y negated: palletWidth
		// 100, unitSize 10 and coordX 20 give bounds[0] = 20 + 45 = 65 and bounds[1] = 75.
		bounds[0] = vertex.coordX + 0.5 * (plot.palletWidth - width);
		bounds[1] = bounds[0] + width;
		bounds[2] = -vertex.coordY + 0.5 * (plot.palletDepth - height);
		bounds[3] = bounds[2] + height;

		style = new PalletFrame(plot, vertex.isTypeOne());
	}

	final Vertex toDataPoint() {
		// This inverts the Vertex constructor, so bounds 65..75 on a 100-wide pallet yield x = 0.5
		// * (140 - 100) = 20.
		return new Vertex(
			0.5 * (bounds[0] + bounds[1] - plot.palletWidth),
			-0.5 * (bounds[2] + bounds[3] - plot.palletDepth),
			style.preferred
		);
	}

	final void expandBounds(final double[] limits0, final double[] limits1) {
		// Each limits array is a [min, max] pair that this call can only widen.
		extendRange(bounds[0], bounds[1], limits0);
		extendRange(bounds[2], bounds[3], limits1);
	}

	private static
	void extendRange(final double min, final double max, final double[] limits) {
		limits[0] = Math.min(min, limits[0]);
		limits[1] = Math.max(max, limits[1]);
	}

	final void shift(final double[] delta) {
		bounds[0] += delta[0];
		bounds[1] += delta[0];

		bounds[2] += delta[1];
		bounds[3] += delta[1];
	}

	/**
	 * Writes the min corner, then the max corner, and returns offset + 2, so repeated calls fill
	 * the arrays back to back.
	 */
	final int copyBounds(int offset, final double[] dx, final double[] dy) {
		dx[offset] = bounds[0];
		dy[offset++] = bounds[2];

		dx[offset] = bounds[1];
		dy[offset++] = bounds[3];

		return offset;
	}

	private
	boolean overlapsAxis(final int i1, final int i2, final double[] frame) {
		final double x0 = Math.max(bounds[i1], frame[i1]);
		final double x1 = Math.min(bounds[i2], frame[i2]);

		// The overlap must exceed 1e-10, so items that only touch, or overlap by rounding noise,
		// don't count.
		return (1e-10 < x1 - x0);
	}

	final boolean overlaps(final double[] frame) {
		final boolean x = overlapsAxis(0, 1, frame);
		final boolean y = overlapsAxis(2, 3, frame);

		return x & y;
	}

	/**
	 * minsDelta widens like bounds, and shifts gains this item's centre offset from the pallet
	 * centre on each axis; the result is always 1.0.
	 */
	final double pushAway(final double[] minsDelta, final double[] shifts) {
		accumulatePush(0, plot.palletWidth, minsDelta, shifts);
		accumulatePush(1, plot.palletDepth, minsDelta, shifts);

		return 1.0;
	}

	private
	void accumulatePush(final int axis, final double limit, final double[] minsDelta, final double[] shifts) {
		final int first, last;
		if (axis == 0) {
			first = 0; last = 1;
		}
		else {
			first = 2; last = 3;
		}
		minsDelta[first] = Math.min(minsDelta[first], bounds[first]);
		minsDelta[last] = Math.max(minsDelta[last], bounds[last]);

		// For example, bounds 65..75 with limit 100 add 20 to shifts[axis].
		final double shift = 0.5 * (bounds[first] + bounds[last] - limit);
		shifts[axis] += shift;
	}

	final void setScale(final double scale) {
		pixelWidth = (int) Math.round(scale * width);
		pixelHeight = (int) Math.round(scale * height);

		// The frame keeps its own pixel size, which draw uses for the oval, separate from this
		// item's pixel box.
		style.scale(scale);
	}

	final void moveBy(final int hDelta, final int vDelta) {
		pixelX += hDelta; pixelY += vDelta;
	}

	final void draw(final Graphics2D g, Color color) {
		if (this == plot.selectedItem) {
			color = Color.YELLOW;
		}

		// centre the oval inside the item's pixel box
		final int offsetX = (int) Math.round(0.5 * (width - style.xScale) / plot.scaleX);
		// Both offsets are zero when the item's size equals its frame's, as the frame and Vertex
		// constructors set it.
		final int offsetY = (int) Math.round(0.5 * (height - style.yScale) / plot.scaleY);

		final int x = offsetX + pixelX;
		final int y = pixelY + offsetY;

		g.setColor(style.fillColor);
		g.fillOval(x, y, style.pixelWidth, style.pixelHeight);
		g.setColor(color);
		g.drawOval(x, y, style.pixelWidth, style.pixelHeight);
	}

	final boolean containsPoint(final int x, final int y) {
		// Edges are inclusive: a box 10 wide at pixelX 5 accepts x from 5 to 15.
		final int dx = x - this.pixelX;
		final int dy = y - this.pixelY;

		return 0 <= dx && dx <= this.pixelWidth
			&& 0 <= dy && dy <= this.pixelHeight;
	}

	final void updatePixels() {
		pixelX = (int) Math.round(plot.originX + bounds[0] / plot.scaleX);
		// scaleX and scaleY are pallet units per pixel, and screen y grows downward, so the top
		// edge bounds[3] is measured down from palletDepth.
		pixelY = (int) Math.round(plot.originY + (plot.palletDepth - bounds[3]) / plot.scaleY);
	}

	final void drawXLabels(final int state, final Graphics2D g) {
		g.setColor(PalletPanel3.darkBlue);

		// The state bits match drawLeaderLines' result: bit 1 labels the left edge with minX, and
		// bit 2 labels the right edge with maxX.
		if ((state & 1) != 0) {
			String uncertainty = Millimeter.formatWithDigits(bounds[0], 0, 2);
			g.drawString(uncertainty, pixelX, plot.bottomY + 22);
		}

		if ((state & 2) != 0) {
			String uncertainty = Millimeter.formatWithDigits(bounds[1], 0, 2);
			g.drawString(uncertainty, pixelX + pixelWidth, plot.bottomY + 22);
		}
	}

	final void drawYLabels(final int state, final Graphics2D g) {
		g.setColor(PalletPanel3.darkBlue);

		// Bit 4 puts maxY beside the top edge, and bit 8 puts minY beside the bottom edge.
		if ((state & 4) != 0) {
			final String uncertainty = Millimeter.formatWithDigits(bounds[3], 0, 2);
			g.drawString(uncertainty, plot.endX + 2, pixelY);
		}

		if ((state & 8) != 0) {
			final String uncertainty = Millimeter.formatWithDigits(bounds[2], 0, 2);
			g.drawString(uncertainty, plot.endX + 2, pixelY + pixelHeight + 6);
		}
	}

	/**
	 * Draws guide lines from the item's edges out to the plot rectangle originX..endX by
	 * originY..bottomY, returning a mask of the edges that got one: 1 left, 2 right, 4 top, 8
	 * bottom.
	 */
	final int drawLeaderLines(final Graphics2D g) {
		final int x0 = plot.originX;
		final int y0 = plot.originY;
		final int x1 = plot.endX;
		final int y1 = plot.bottomY;

		int sideMask = 0;

		g.setColor(PalletPanel3.darkBlue);

		final int py = pixelY + pixelHeight - 1;
		final int px = pixelX + style.pixelWidth - 1;

		// Nothing is drawn unless the item's box intersects the plot area.
		if (x0 < px && pixelX < x1 && y0 < py && pixelY < y1) {
			if (y0 < pixelY) {
				if (x0 <= pixelX) {
					sideMask = 1;
					g.drawLine(pixelX, y0, pixelX, pixelY - 1);
				}
				if (px <= x1) {
					sideMask |= 2;
					g.drawLine(px, y0, px, pixelY - 1);
				}
			}		

			if (x0 < pixelX) {
				if (y0 <= pixelY) {
					sideMask |= 4;
					g.drawLine(x0, pixelY, pixelX - 1, pixelY);
				}
				if (py <= y1) {
					sideMask |= 8;
					g.drawLine(x0, py, pixelX - 1, py);
				}
			}		

			if (px < x1) {
				if (y0 <= pixelY) {
					sideMask |= 4;
					g.drawLine(px + 1, pixelY, x1, pixelY);
				}
				if (py <= y1) {
					sideMask |= 8;
					g.drawLine(px + 1, py, x1, py);
				}
			}		

			if (py < y1 && y0 < py) {
				if (x0 <= pixelX) {
					sideMask |= 1;
					g.drawLine(pixelX, py + 1, pixelX, y1);
				}
				if (px <= x1) {
					sideMask |= 2;
					g.drawLine(px, py + 1, px, y1);
				}
			}		
		}

		return sideMask;
	}

	/**
	 * Puts the item in a row whose bottom sits 12 pixels above the plot, and returns the next free
	 * x: left 100 with pixelWidth 20 returns 120.
	 */
	final int placeAtX(int left) {
		pixelX = left;
		pixelY = plot.originY - 12 - pixelHeight;

		updateBounds();

		left += pixelWidth;

		return left;
	}

	final void updateBounds() {
		// This inverts updatePixels for minX and maxY; the other two edges follow from the item's
		// size.
		bounds[0] = (pixelX - plot.originX) * plot.scaleX;
		bounds[3] = plot.palletDepth + (plot.originY - pixelY) * plot.scaleY;

		bounds[1] = bounds[0] + width;
		bounds[2] = bounds[3] - height;
	}

	final
	boolean resolveOverlaps() {
		final double safeMargin = plot.clearance;

		// The item must reach past the clearance band into the pallet on both axes; otherwise
		// false is returned with no dialog.
		boolean ok = safeMargin < bounds[1]
			&& bounds[0] < plot.palletWidth - safeMargin
			&& bounds[2] < plot.palletDepth - safeMargin 
			&& safeMargin < bounds[3];

		if (ok) {
			// Next it must lie wholly on the pallet, within 1e-10.
			ok = -1e-10 < bounds[0]
				&& bounds[1] < plot.palletWidth + 1e-10
				&& bounds[3] < plot.palletDepth + 1e-10
				&& -1e-10 < bounds[2];

			final double x = bounds[0];
			final double y = bounds[2];

			final double[] dSquared = new double[plot.items.size()];
			final double dMin = safeMargin * safeMargin;
			// For ok to hold, every pair of min corners must be more than 2 * clearance apart
			// (squared, 4 * dMin): clearance 5 needs a squared distance above 100.
			final double dMaxWeak = dMin * 4.0 - 1e-10;

			for (int i = 0; i < dSquared.length; i++) {
				final Sample item = (Sample) plot.items.get(i);

				final double dx = x - item.bounds[0];
				final double dy = y - item.bounds[2];
				dSquared[i] = dx * dx + dy * dy;
				ok &= (dMaxWeak < dSquared[i]);
			}

			if (!ok) {
				// A ring around this item's centre is cut back by each neighbour closer than 3 *
				// clearance; any neighbour closer than clearance itself makes placement fail.
				final double px = 0.5 * (x + bounds[1]);
				final double py = 0.5 * (y + bounds[3]);
				final PathNode q = new PathNode(plot, px, py);
				PathNode ring = q.buildCircleRing();
				final ArrayList items = plot.items;

				final double dMax = dMin * 9.0 - 1e-10;
				for (int i = 0; ring != null && i < dSquared.length; i++) {
					if (dSquared[i] < dMin) {
						ring = null;
					}
					else if (dSquared[i] < dMax) {
						final Sample item = (Sample) items.get(i);

						final double[] center = new double[] {
							0.5 * (item.bounds[0] + item.bounds[1]),
							0.5 * (item.bounds[2] + item.bounds[3])
						};

						final PathNode p = new PathNode(plot, plot.unitSize, center);

						PathNode leg = ring;
						boolean changed = false;

						do {
							// Each ring node is checked against the neighbour's circle, and
							// changed records whether any node was altered.
							changed |= leg.updateState(p);
						}
						while ((leg = leg.next) != ring);

						// find the first node of the ring that still has a tangent or an open end
						PathNode c = null;
						do {
							if (leg.startTangent != null
								|| leg.endTangent != null
								|| leg.startOpen || leg.endOpen) {
								c = leg;
							}
							leg = leg.next;
						}
						while (c == null && leg != ring);
						// No node has a tangent or an open end left, so the ring is fully blocked
						// and placement fails.
						if (c == null) {
							ring = null;
						}
						else if (changed) {
							// The neighbour's node is inserted after c, and the ring continues
							// from its predecessor.
							p.prev = c;
							p.next = null;

							c.spliceAfter(p);

							ring = p.prev;
						}
					}
				}
				ok = (ring != null);

				if (ok) {
					// The offset moves the panel's dragged item, while updatePixels then
					// recomputes this item's pixels.
					double[] delta = q.closestPointTo(ring);

					System.out.println("fix delta " + delta[0] + ", " + delta[1]);

					plot.draggedItem.bounds[0] += delta[0];
					plot.draggedItem.bounds[1] += delta[0];

					plot.draggedItem.bounds[2] += delta[1];
					plot.draggedItem.bounds[3] += delta[1];

					System.out.println("(" + plot.draggedItem.bounds[0] + ", " + plot.draggedItem.bounds[2] + ") "
									+ "(" + plot.draggedItem.bounds[1] + ", " + plot.draggedItem.bounds[3]);

					updatePixels();
				}
				else {
					// The user is told that placement failed, and ok stays false.
					JOptionPane.showMessageDialog(null, "Package can not be placed near desired location.");
				}
			}
		}

		return ok;
	}

	@Override
	public final int compareTo(final Object o) {
		final Sample item = (Sample) o;

		// Sorting follows the frames' preferred flag, so preferred items come first.
		return this.style.compareFlag(item.style);
	}
}
