/*
 * Positioned text line whose x and y are offsets; width must be set before centerIn, and draw adds
 * y to the base line.
 */
package app.ui;

import java.awt.Graphics;

final class TextRow
{
	String text;
	int x = 0;
	int y = 0;
	int width;
	boolean selected = false;

	TextRow(ShippingReportPanel report, boolean small, String name)
	{
		selected = small;
		text = name;
	}

	/**
	 * Centres in the space from the current x to totalWidth; e.g. x 10, width 80, totalWidth 200
	 * moves x by 55 to 65.
	 */
	final void centerIn(int totalWidth)
	{
		x += (totalWidth - x - width) / 2;
	}

	final void draw(int baseY, Graphics graphics)
	{
		graphics.drawString(text, x, baseY+y);
	}
}
