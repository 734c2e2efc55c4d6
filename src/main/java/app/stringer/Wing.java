package app.stringer;

import java.awt.Graphics2D;

import javax.swing.JLabel;

import app.chart.Handle;
import format2.Millimeter;

/**
 * The bottom view of one stringer on the stringer screen: the pixel rows of its edges (and of
 * their mirror across the pallet width) and the columns of its width arrow and location bracket.
 * {@link StringerPanel#layout} fills the pixels; the panel's paint draws from them.
 */
final class Wing {

	final StringerPanel panel;
	/** Index of the stringer in the stringer layout. */
	final int index;

	int left;
	int right;
	int topY;
	int bottomY;
	int mirrorTopY;
	int mirrorBottomY;
	int middleY;
	int tickX;
	int bracketX;
	int locationX;
	int arrowX;
	int widthX;

	/** Edits the stringer's width. */
	final Handle widthHandle;
	/** Edits the stringer's location (its leading edge). */
	final Handle locationHandle;

	Wing(StringerPanel panel, int index) {
		this.panel = panel;
		this.index = index;
		widthHandle = panel.notchSliders[index];
		locationHandle = panel.stringerSliders[index];
	}

	/** Dimension of the first wing: from the pallet edge (axisTop) to this stringer's leading edge. */
	final void drawStartWing(int x, int axisTop, Graphics2D g) {
		drawWing(x, axisTop, topY, panel.heightSlider, panel.heightLabel, panel.stringerModel.getLeftEdgeOf(0), g);
	}

	/** Dimension of the last wing: from this stringer's trailing edge to the far pallet edge (axisBottom). */
	final void drawEndWing(int x, int axisBottom, Graphics2D g) {
		drawWing(x, bottomY, axisBottom, panel.sideSlider, panel.sideLabel, panel.stringerModel.getRightMargin(), g);
	}

	private void drawWing(int x, int from, int to, Handle handle, JLabel label, double size, Graphics2D g) {
		int lineX = x + panel.margin + Handle.HANDLE_GAP;
		g.drawLine(x, from, lineX + Handle.HANDLE_GAP, from);
		g.drawLine(x, to, lineX + Handle.HANDLE_GAP, to);
		g.drawLine(lineX, from, lineX, to);
		int middle = (from + to) / 2;
		if (handle != null) handle.placeAt(lineX + Handle.HANDLE_GAP + Handle.HANDLE_WIDTH / 2, middle);
		// A wing of exactly zero is a flush end.
		label.setText(size == 0.0 ? "Flush" : "Wing " + Millimeter.formatWithDigits(size, 0, 3));
		label.setSize(label.getPreferredSize());
		label.setLocation(lineX + Handle.HANDLE_GAP + Handle.HANDLE_WIDTH + panel.margin, middle - label.getHeight() / 2);
	}
}
