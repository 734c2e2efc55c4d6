/*
 * Draws a fixed-size rounded tab by hand, in one of three looks chosen by mode. Mode 0 centres its
 * label and shows a round indicator at the right, while modes 1 and 2 are narrow tabs with a point
 * on the left or right edge. setFillActive chooses the body colour and setTextActive the indicator
 * colour; every other setter forwards to one of these or sets the indicator colour to black. None
 * of the setters repaint, so a change shows on the next repaint.
 */
package app.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

import app.pallet2.Term;
import geom.ImageLoader;
import geom.Sizes;

public final class ModeTab extends JPanel {

	private String label;
	/**
	 * Stays 0 for the Term and String constructors; only the int constructor sets 1 or 2.
	 */
	private int mode = 0;
	
	private static final Color lightFill = new Color(228, 228, 228);
	private static final Color selectedColor = new Color(0, 200, 0);
	private static final Color gray = Color.LIGHT_GRAY;
	private static final Color white = Color.WHITE;
	
	private Color color = gray;
	
	private Color textColor = white;
	
	public ModeTab(Term label) {
		this.label = label.getLabel();
		Sizes dim = new Sizes(180, 25);
		this.setPreferredSize(dim.toDimension());
		this.setMaximumSize(dim.toDimension());
	}
	
	public ModeTab(int mode, Term label) {
		this.label = label.getLabel();
		this.mode = mode;
		Sizes dim = new Sizes(80, 25);
		this.setPreferredSize(dim.toDimension());
		this.setMaximumSize(dim.toDimension());
		
		if (mode == 1) {
			this.setFillActive(true);
		}
	}
	
	public ModeTab(String label) {
		this.label = label;
		Sizes dim = new Sizes(180, 25);
		this.setPreferredSize(dim.toDimension());
		this.setMaximumSize(dim.toDimension());
	}
	
	public final void setFillActive(final boolean active) {
		if (active) {
			color = lightFill;
		} else {
			color = gray;
		}
	}
	
	public final void setTextActive(final boolean active) {
		if (active) {
			textColor = selectedColor;
		} else {
			textColor = white;
		}
	}
	
	/**
	 * Header tabs: the indicator lights when the tab's stage is complete, and the selected tab
	 * gets the active fill.
	 */
	public final void setState(final boolean enabled, final boolean selected) {
		setTextActive(enabled);
		setFillActive(selected);
	}
	
	public final void setCurrent(final boolean current) {
		setFillActive(current);
	}
	
	public final void setReachable(final boolean reachable) {
		setTextActive(reachable);
	}
	
	public final void setTabFill(final boolean active) {
		setFillActive(active);
	}
	
	public final void setTextBlack(final boolean black) {
		if (black) {
			textColor = Color.BLACK;
		} else {
			textColor = white;
		}
	}
	
	@Override
	public final void paint(final Graphics g) {
		// radius is half the height, and left and right are the centres of the two end arcs, inset
		// by the border reach so the arcs fit inside the panel.
		final int x1 = getWidth();
		final int y1 = getHeight();
		
		final int height = getHeight() - 3;
		final float radius = (float) (0.5 * y1); 
		final int borderReach = ImageLoader.offset(4);
		final int left = borderReach + (int) Math.ceil(radius); 
		final int right = x1 - left;
		final int bulbX = right - ImageLoader.offset(2);
		final float bulbRadius = 0.5f * (height - 3);
		final float bulbInnerRadius = bulbRadius - 4.5f;
		final float bulbCenterRadius = bulbInnerRadius - 1;

		final Graphics2D g2 = (Graphics2D) g;
		
		g2.setColor(color);
		
		// fill the rounded tab body one row at a time
		final double bulbRadiusSq = bulbRadius * bulbRadius;
		// Each row is drawn between the two end circles. At height 25, row 12 lies 0.5 from the
		// centre, so its half-width on the 9.5 circle is about 9.49, and the line spans from left
		// - 8 to right + 8.
		for (int ln = 4; ln < height; ln++) {
			final double y = ln - radius;
			final double x = Math.sqrt(bulbRadiusSq - y * y);
			final int x2 = left - (int) (x - 0.5);
			g2.drawLine(x2, ln, x1 - x2, ln);
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(1.5f));
		
		g2.setColor(this.textColor);
		// In mode 0 the current text colour fills the indicator bulb. In every mode, the outline
		// and label are drawn in black afterwards.
		if (mode == 0) {
			Shape bulb = new Ellipse2D.Double(bulbX - bulbCenterRadius, radius - bulbCenterRadius, bulbCenterRadius * 2, bulbCenterRadius * 2);
			g2.fill(bulb);
		}
		
		g2.setColor(Color.BLACK);
		g2.drawLine(left, 3, right, 3);
		g2.drawLine(left, height, right, height);
		
		double startAngle = 90; 
		double arcAngle = 180;
		Arc2D.Double arc = new Arc2D.Double();
		arc.setArcByCenter(left, radius, bulbRadius, startAngle, arcAngle, Arc2D.OPEN);
		g2.draw(arc);
		
		arc.setArcByCenter(right, radius, bulbRadius, -90, arcAngle, Arc2D.OPEN);
		g2.draw(arc);
	
		FontMetrics fm = g2.getFontMetrics();
		
		if (mode == 0) {
			arc.setArcByCenter(bulbX, radius, bulbInnerRadius, -90, 360, Arc2D.OPEN);
			g2.draw(arc);
			
			int width = x1 - fm.stringWidth(label);
			g2.drawString(label, width / 2, radius + ImageLoader.textOffset(4));
		} else {
			// side tabs get a pointed edge drawn as shrinking vertical lines
			int x, top = 8, bottom = height - 5, offset, text_x; 
			// An odd height trims the bottom by one. At height 25, top 8 and bottom 16 give five
			// lines of length 9, 7, 5, 3 and 1, each one pixel further out, which forms the point.
			if ((y1 & 0x01) != 0) {
				bottom--;
			}
			// Mode 1 starts its label just inside the left arc; other modes right-align it against
			// the right arc.
			if (mode == 1) {
				x = left - 1;
				text_x = left + ImageLoader.offset(2);
				offset = -1;
			} else {
				x = right + 1;
				text_x = right - (ImageLoader.offset(2) + fm.stringWidth(label));
				offset = 1;
			}
			g2.drawString(label, text_x, radius + ImageLoader.textOffset(4));
			while (top <= bottom) {
				g2.drawLine(x, bottom, x, top);
				bottom--;
				top++;
				x += offset;
			}
		}
	}
	
}
