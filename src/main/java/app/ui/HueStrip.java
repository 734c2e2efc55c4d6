package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.swing.JPanel;

import app.design.PalletDesigner;
import ui3.PageLayoutPanel;
import ui3.PagePrinter;

/**
 * One print page that holds the linked 2D drawing pages, each scaled into an equal band, top to
 * bottom in the order given. PrintPanel sets singlePageMode while such a page is printed.
 */
final class HueStrip extends PageLayoutPanel
{
	static boolean singlePageMode = false;

	private final ArrayList pages;

	HueStrip(PalletDesigner design, ArrayList printSets)
	{
		pages = new ArrayList(printSets);
		PrintPanel.fillFramedPanel(true, design, "2D Drawings", this);
		add(new Strip());
		setPageSize(true);
	}

	/**
	 * Paints every page panel into its band, keeping the panel's aspect ratio and centering it.
	 */
	private final class Strip extends JPanel
	{
		Strip()
		{
			setBackground(Color.WHITE);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			int count = pages.size();
			if (count == 0)
				return;
			int band = getHeight() / count;

			for (int item = 0; item < count; item++) {
				JPanel page = ((PagePrinter) pages.get(item)).getPanel();
				Dimension size = page.getSize();
				if ( (size.width <= 0) || (size.height <= 0) ) {
					size = page.getPreferredSize();
					page.setSize(size);
					PalletFile.layoutTree(page);
				}
				// For example, a 631 by 931 page in a 600 by 300 band scales by 300/931.
				double scale = Math.min((double) getWidth() / size.width, (double) band / size.height);
				Graphics2D g2 = (Graphics2D) g.create();
				AffineTransform at = new AffineTransform();
				at.translate((getWidth() - scale * size.width) / 2.0, item * band);
				at.scale(scale, scale);
				g2.transform(at);
				page.paint(g2);
				g2.dispose();
			}
		}
	}
}
