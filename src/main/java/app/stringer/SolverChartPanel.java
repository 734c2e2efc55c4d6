/*
 * Draws the deck that the last solver step opened as a scaled strip, reading the layout through
 * SolverPanel.deckOf and its length through SolverPanel.deckLength. Each paint maps the deck
 * length onto the panel width inside a fixed margin, fills every board and then outlines it. Back
 * returns to the analysis step.
 */
package app.stringer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

import app.design.PalletDesigner;
import quanenor.QuanenorLayout;

/**
 * The solver's deck drawn to scale (panel code 18): the deck length with each deckboard of the
 * solved layout as a bar at its position.
 */
public final class SolverChartPanel extends PalletStep {

	public SolverChartPanel(PalletDesigner host) {
		super(host, 18, 3, SolverPanel.deckType == 8 ? 5 : 2, "Deckboard Layout");
		// The length is read once here. The deck is a live layout, so board changes show on the
		// next repaint.
		final QuanenorLayout deck = SolverPanel.deckOf(SolverPanel.deckType);
		final double length = SolverPanel.deckLength(pallet);
		JPanel chart = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				int margin = 20;
				int width = getWidth() - 2 * margin;
				int top = margin;
				int height = getHeight() - 2 * margin;
				// The negated comparison also skips a NaN length, not only zero or negative.
				if (width <= 0 || height <= 0 || !(0.0 < length)) return;
				// Pixels per length unit. For example, a 500 px panel leaves 460 px, so a 48 deck
				// gives about 9.58.
				double scale = width / length;
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(margin, top + height / 2 - 2, width, 4);
				g.setColor(new Color(205, 170, 125));
				for (int i = 0; i < deck.getPieceCount(); i++) {
					int x = margin + (int) Math.round(deck.getLeftEdgeOf(i) * scale);
					// Boards are at least one pixel wide so that very narrow ones stay visible.
					int w = Math.max(1, (int) Math.round(deck.getWidthOf(i) * scale));
					g.fillRect(x, top, w, height);
				}
				g.setColor(Color.BLACK);
				// Outlines are drawn in a second pass so that a later board's fill cannot cover an
				// earlier outline.
				for (int i = 0; i < deck.getPieceCount(); i++) {
					int x = margin + (int) Math.round(deck.getLeftEdgeOf(i) * scale);
					int w = Math.max(1, (int) Math.round(deck.getWidthOf(i) * scale));
					g.drawRect(x, top, w, height);
				}
			}
		};
		chart.setBackground(Color.WHITE);
		chart.setPreferredSize(new Dimension(500, 200));
		content.add(chart);
	}

	@Override
	final JPanel next() {
		return null;
	}

	@Override
	final JPanel back() {
		return new SolverAnalysisPanel(host);
	}
}
