package app.pallet3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import app.chart.DiagramPanel;
import app.chart.Painter;
import format2.Millimeter;

/**
 * The two outline diagrams of the pallet specification page: the left view dimensions the
 * pallet's length, the right view its width.
 */
public final class PalletPlan {

	public final View leftView;
	public final View rightView;

	public PalletPlan(PalletDesignPanel design) {
		leftView = new View("Length", design.getLengthValue(false), design.getWidthValue(false));
		rightView = new View("Width", design.getWidthValue(false), design.getLengthValue(false));
	}

	/**
	 * A footprint drawn to scale with its dimension along the bottom.
	 */
	public static final class View implements Painter {
		private final String label;
		private final double across;
		private final double down;
		private DiagramPanel panel;

		View(String label, double across, double down) {
			this.label = label;
			this.across = across;
			this.down = down;
		}

		public final DiagramPanel build() {
			panel = new DiagramPanel(this);
			panel.setBackground(Color.WHITE);
			return panel;
		}

		@Override
		public final void layout(FontMetrics metrics) {
		}

		@Override
		public final void paint(Graphics2D g) {
			int width = panel.getWidth(), height = panel.getHeight();
			int textHeight = g.getFontMetrics().getHeight();
			// The outline keeps its proportions inside the panel less a margin and the text line.
			double scale = Math.min((width - 20) / Math.max(across, 1e-9), (height - 20 - textHeight) / Math.max(down, 1e-9));
			int w = (int) Math.round(across * scale), h = (int) Math.round(down * scale);
			int x = (width - w) / 2, y = 10;
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(1f));
			g.drawRect(x, y, w, h);
			String text = label + ": " + Millimeter.formatLength(across);
			g.drawString(text, (width - g.getFontMetrics().stringWidth(text)) / 2, y + h + textHeight);
		}
	}
}
