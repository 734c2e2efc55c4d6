/*
 * Paints a three-part report table: the model's container drawing, then a summary, stack-type rows
 * and locations laid out by three chained TextLayouters in one Dialog font of the model's size,
 * with a rule under each of the first two parts.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import geom.ImageLoader;

final class TextTablePanel extends JPanel
{
	private ShippingReportPanel model;
	
	TextTablePanel(ShippingReportPanel frame)
	{
		super();
		model = frame;
	}
	
	@Override
	public final void paint(Graphics graphics)
	{
		super.paint(graphics);

		int width = getWidth();
		int height = getHeight();

		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.BLACK);
		graphics.drawLine(0, 0, 0, height-1);
		graphics.drawLine(0, 0, width-1, 0);
		graphics.drawLine(width-1, 0, width-1, height-1);
		graphics.drawLine(0, height-1, width-1, height-1);

		Graphics2D g2 = (Graphics2D) graphics;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		String[][] content = model.loadModel.getStackContents();

		TextLayouter one = new TextLayouter(model, model.fontSize, null, g2);
		TextLayouter two = new TextLayouter(model, model.fontSize, one,  g2);
		TextLayouter three = new TextLayouter(model, model.fontSize, two,  g2);
		int[] margins = new int[] { 3, width-3 };

		// Uniform font throughout

		g2.setFont(new Font(Font.DIALOG, Font.PLAIN, model.fontSize));

		int tableHeight = model.loadModel.drawPanel(getWidth(), ImageLoader.scale(200), (Graphics2D) graphics);

		// The pass repeats while layoutSummary returns true, or while the content overflows and
		// the third layouter's shrinkFont succeeds.
		while (true)
		{
			if (!model.layoutSummary(one, margins))
			{
				model.layoutStackTypes(one.contentBottom, content, two, margins);

				boolean refit;
				while (refit = model.layoutLocations(two.contentBottom, three, margins));

				// Example: height 500, drawing 200 and locations ending at 320 gives 300 < 320, so
				// a refit.
				refit |= (height - tableHeight) < three.contentBottom;
				
				if (refit)
				{
					refit = three.shrinkFont();
				}

				if (!refit)
				{
					// Draw header

					graphics.setColor(Color.BLACK);
					
					int headerBottom = tableHeight + one.contentBottom;
					graphics.drawLine(0, headerBottom, width-1, headerBottom);

					// Marks the end of the stack-type rows, offset by tableHeight like the cells.
					int dataBottom = tableHeight + two.contentBottom;
					graphics.drawLine(0, dataBottom, width-1, dataBottom);

					// Draw table

					one.drawCells(tableHeight);
					two.drawCells(tableHeight);
					three.drawCells(tableHeight);
					return;
				}
			}
		}
	}
}
