package pallet;

import app.pallet3.Measurements;

/**
 * An item of a load diagram: the measurements of a load node placed at a position along the
 * diagram and on a page (or between two positions, for a curve).
 */
final class DiagramPanel {
	final Measurements source;
	final double from;
	final double to;

	DiagramPanel(Measurements source, double from, double to) {
		this.source = source;
		this.from = from;
		this.to = to;
	}
}
