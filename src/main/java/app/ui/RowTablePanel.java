/*
 * The loaded model draws its container first and returns the height it used; two TextLayouters,
 * the second chained to the first, then lay out the summary and the stack-type rows between
 * 3-pixel margins.
 */
package app.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import geom.ImageLoader;

/**
 * Paints a bordered white table: a summary section, then the stack-type rows below it, all offset
 * down by the height of the container drawing above them.
 */
final class RowTablePanel extends JPanel
{
	private ShippingReportPanel model;
	
	RowTablePanel(ShippingReportPanel frame)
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

		int fontHeight = ImageLoader.scale(13);

		TextLayouter one = new TextLayouter(model, fontHeight, null, g2);
		TextLayouter two = new TextLayouter(model, fontHeight, one,  g2);
		int[] margins = new int[] { 3, width-3 };

		int tableHeight = model.loadModel.drawPanel(getWidth(), ImageLoader.scale(200), (Graphics2D) graphics);

		// The pass repeats while layoutSummary returns true, or while the stack rows overflow and
		// shrinkFont succeeds; once shrinkFont returns false the table is drawn even if it runs
		// past the bottom.
		while (true)
		{
			if (!model.layoutSummary(one, margins))
			{
				model.layoutStackTypes(one.contentBottom, content, two, margins);

				// Example: height 400, drawing 200 and rows ending at 230 gives 200 < 230, so the
				// second layouter shrinks and the pass runs again.
				boolean refit = (height - tableHeight) < two.contentBottom;
				
				if (refit)
				{
					refit = two.shrinkFont();
				}

				if (!refit)
				{
					// Draw header

					graphics.setColor(Color.BLACK);
					
					// Offset by tableHeight like the cells, so the rule sits under the summary
					// below the drawing.
					int headerBottom = tableHeight + one.contentBottom;
					graphics.drawLine(0, headerBottom, width-1, headerBottom);

					// Draw table

					one.drawCells(tableHeight);
					two.drawCells(tableHeight);
					return;
				}
			}
		}
	}
}
