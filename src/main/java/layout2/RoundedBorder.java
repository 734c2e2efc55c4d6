package layout2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * Renders a rounded rectangle border.
 */
final class RoundedBorder implements Border {

	/* Insets of the border; top and left also give the corner arc size */
	private Insets roundedCorner;

	RoundedBorder (StretchWrapPanel border, Color background, int w, int h) {
		// One size serves as insets and arc: h for top and bottom, w for left and right.
		roundedCorner = new Insets (h,w,h,w);
	}
	
	@Override
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Drawing one pixel smaller keeps the right and bottom edges inside the component.
		g.drawRoundRect(x, y, width - 1, height - 1, roundedCorner.top, roundedCorner.left);
	}
	
	@Override
	public final Insets getBorderInsets(Component c) {
		return roundedCorner;
	}
	
	@Override
	public final boolean isBorderOpaque() {
		return false;
	}
}
