package app.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.JLabel;

import app.geometry.AnalysisSettings;

/**
 * The side of a notched stringer drawn into a pixel box: from each end a leg of the wing width,
 * then a notch of the notch width and depth cut into the bottom edge, and the centre between the
 * two notches. The stringer's length fills the box's width.
 */
public final class Outline {

	private final int top;
	private final int left;
	private final int right;
	private final int bottom;
	/** Pixels per model unit along the stringer. */
	private final double scale;
	private final int notchTop;
	private final int[] edges;

	public Outline(final int top, final int left, final int right, final int bottom) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		final double length = AnalysisSettings.getStringerLength();
		scale = 0.0 < length ? (right - left) / length : 0.0;
		notchTop = Math.max(top, bottom - (int) Math.round(AnalysisSettings.getNotchDepth() * scale));
		final int leg = (int) Math.round(AnalysisSettings.getWingWidth() * scale);
		final int notch = (int) Math.round(AnalysisSettings.getNotchWidth() * scale);
		edges = new int[] { left + leg, left + leg + notch, right - leg - notch };
	}

	/** Pixel y of the top of the notches. */
	public final int height() {
		return notchTop;
	}

	/** Pixel x of the first notch's start and end and of the second notch's start. */
	public final int[] edges() {
		return edges.clone();
	}

	/** Fills the side in fill and draws its edge in line. */
	public final void draw(final Color line, final Color fill, final Graphics2D g) {
		final int rightLeg = right - (edges[0] - left);
		final Polygon side = new Polygon();
		side.addPoint(left, top);
		side.addPoint(right, top);
		side.addPoint(right, bottom);
		side.addPoint(rightLeg, bottom);
		side.addPoint(rightLeg, notchTop);
		side.addPoint(edges[2], notchTop);
		side.addPoint(edges[2], bottom);
		side.addPoint(edges[1], bottom);
		side.addPoint(edges[1], notchTop);
		side.addPoint(edges[0], notchTop);
		side.addPoint(edges[0], bottom);
		side.addPoint(left, bottom);
		final Color save = g.getColor();
		g.setColor(fill);
		g.fillPolygon(side);
		g.setColor(line);
		g.drawPolygon(side);
		g.setColor(save);
	}

	/** Places a caption left of the first notch's inner corner and the slider on that corner. */
	public final void drawCaption(final JLabel caption, final Factory slider, final Graphics2D g) {
		caption.setLocation(edges[0] - caption.getWidth() - Handle.HANDLE_GAP, notchTop - caption.getHeight());
		if (slider != null) {
			slider.placeAt(edges[0], notchTop);
		}
	}

	/** Places a value label right of the first notch's inner corner. */
	public final void drawLabel(final JLabel label, final Graphics2D g) {
		label.setLocation(edges[0] + Handle.HANDLE_WIDTH, notchTop - label.getHeight());
	}
}
