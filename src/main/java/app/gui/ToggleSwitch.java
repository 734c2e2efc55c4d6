/*
 * Paints a fixed-size switch by hand: a rounded outline, a centred bold label and a small
 * indicator circle near the right corner. setState stores the selected and highlighted flags,
 * picks the outline colour and repaints. Highlight fills the body with the shared highlight
 * colour, and selection fills the circle green.
 */
package app.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;

import javax.swing.JPanel;

import app.design.MainPanel;
import geom.FontFactory;
import geom.Sizes;

public final class ToggleSwitch extends JPanel {

	private static final Color clear = new Color(0, 0, 0, 0);
	
	private static final Color onGreen = new Color(0, 200, 0);
	private static final Color offBlue = new Color(208, 208, 255);
	private static final Color darkGray = new Color(96, 96, 96);
	
	private String label;
	
	private boolean selected = false;
	private boolean highlighted = false;
	
	private Color textColor = offBlue;
	
	public ToggleSwitch(String label) {
		this.label = label;
		Sizes dim = new Sizes(120, 26);
		this.setPreferredSize(dim.toDimension());
		this.setMaximumSize(dim.toDimension());
	}
	
	public final void setState(final boolean selected, final boolean highlighted) {
		this.selected = selected;
		this.highlighted = highlighted;
		// The outline is dark grey over the highlight fill and pale blue otherwise.
		if (highlighted) {
			textColor = darkGray;
		} else {
			textColor = offBlue;
		}
		this.repaint();
	}
	
	@Override
	public final void paint(final Graphics g) {
		final int x1 = this.getWidth();
		final int y1 = this.getHeight();
		
		final Graphics2D g2 = (Graphics2D) g;
		g2.setColor(clear);
		g2.fillRect(0, 0, x1, y1);
		
		// At the default height of 26, radius is 8, bulb_size 15, bulb_center 10 and bulb_y 10.
		// With a width of 120, bulb_x2 is 110, so the 10-pixel circle spans x 99 to 109.
		final int radius = y1 / 3;
		final int x = 2;
		final int y = 2;
		final int dim = radius * 2;
		
		final int bulb_size = 2 + y1 / 2;
		final int bulb_margin = 2;
		final int bulb_center = (int) (bulb_size * 0.8) - bulb_margin;
		final int bulb_x1 = x + radius;
		final int bulb_x2 = x1 - radius - x;
		// left edge of the indicator circle, just inside the right corner
		final int bulb_left = bulb_x2 - 1 - bulb_center;
		
		final int bulb_y = bulb_size - bulb_center / 2;
		
		Arc2D.Double arc = new Arc2D.Double();
		
		// The two quarter pies cover the top corners, and the rectangles fill the sides and the
		// top strip between them.
		if (highlighted) {
			g2.setColor(MainPanel.highlightColor);
			g2.fillArc(x + 1, y, dim, dim, 90, 90);
			g2.fillArc(x1 - x - dim, y, dim, dim,  0, 90);
			g2.fillRect(x + 1, radius, x1 - 4 - bulb_margin, y1 - radius); 
			g2.fillRect(bulb_x1, y - 1, bulb_x2 - bulb_x1, y1 - radius -  bulb_margin);
		}
		
		if (selected) {
			g2.setColor(onGreen);
			g2.fillOval(bulb_left, bulb_y, bulb_center, bulb_center);
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(2.0f));
		
		g2.setColor(this.textColor);

		arc.setArcByCenter(bulb_x1, radius, radius - 1, 90, 90, Arc2D.OPEN);
		g2.draw(arc);
			
		arc.setArcByCenter(bulb_x2, radius, radius - 1, 0, 90, Arc2D.OPEN);
		g2.draw(arc);
		
		g2.drawOval(bulb_left, bulb_y, bulb_center, bulb_center);
		
		//exterior outline
		g2.drawLine(bulb_x1, y - 1, bulb_x2, y - 1);
		g2.drawLine(x + 1, radius, x + 1, y1 - 1);
		g2.drawLine(x1 - 1 - x, radius, x1 - 1 - x, y1 - 1);
		
		//text center		
		g2.setFont(FontFactory.getFont(FontFactory.FAMILY, FontFactory.BOLD, 14));
		
		final FontMetrics fm = g2.getFontMetrics();
		final int width = x1 - fm.stringWidth(this.label);
		// The label is centred on the width, shifted 6 pixels left, with its baseline three
		// quarters down (19 at height 26).
		g2.drawString(this.label,  width / 2 - 6, 3 * y1 / 4);
	}
	
}
