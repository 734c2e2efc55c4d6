package app.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import app.chart.ChartPanel;
import app.chart.DrawingChart;
import app.chart.ViewChart;
import app.design.PalletDesigner;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import ui3.PageLayoutPanel;
import format2.UnitField;
import geom.FontFactory;

/**
 * <p>Title: 2D Drawings Panel</p>
 *
 * <p>Description: User panel for 2D drawings of the pallet, and page panels
 * for printed output.</p>
 *
 */

public final class PalletDrawingsPanel extends JPanel
{
	private static Term TOP_VIEW_LABEL =
			Term.create("Top View", "Label for 2D diagram showing pallet from above.");
	private static Term BOTTOM_VIEW_LABEL =
			Term.create("Bottom View", "Label for 2D diagram showing pallet from below.");

	PalletDesigner pallet = null;
	PalletDesignPanel analysis = null;
	
	// Page panel cache
	private PageLayoutPanel planTab;
	private PageLayoutPanel topViewTab;
	private PageLayoutPanel bottomViewTab;
	
	/**
	 * Constructor for UI 2D drawings panel.
	 * @param frame full program data
	 */
	public PalletDrawingsPanel(PalletDesigner frame)
	{
		setLayout(new BorderLayout());
		pallet = frame;
		analysis = pallet.getPalletDesign();
		
		// The tabs read frame.pallet and frame.analysis, so both must be set before this point.
		// Built once here and returned by the getters below.
		planTab = new PlanTab(this);
		topViewTab = new TopViewTab(this);
		bottomViewTab = new BottomViewTab(this);
	}
	
	/**
	 * @return cached plan page panel
	 */
	public final PageLayoutPanel getPlanTab() { return planTab; }
	/**
	 * @return cached top view page panel
	 */
	public final PageLayoutPanel getTopViewTab() { return topViewTab; }
	/**
	 * @return cached bottom view page panel
	 */
	public final PageLayoutPanel getBottomViewTab() { return bottomViewTab; }

	/**
	 * Renders an image of the top view for the requested width and height.
	 * 
	 * @param width width of output image
	 * @param height height of output image
	 * @return the rendered image
	 */
	public final BufferedImage renderTopView(int width, int height)
	{
		// BufferedImage throws IllegalArgumentException unless width and height are both positive.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		// Block mode draws a DrawingChart; otherwise the top side of a ViewChart is drawn.
		if (analysis.isBlockMode())
		{
			DrawingChart drawing = new DrawingChart(true, 8, pallet);
			drawing.draw(image);
		}
		else
		{
			ViewChart view = new ViewChart(true, true, TOP_VIEW_LABEL.getLabel(), 0, pallet);
			view.draw(true, image);
		}

		return image;
	}

	/**
	 * Renders an image of the bottom view for the requested width and height.
	 * 
	 * @param width width of output image
	 * @param height height of output image
	 * @return the rendered image
	 */
	public final BufferedImage renderBottomView(int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		if (analysis.isBlockMode())
		{
			// Unlike the top view, block mode here uses the design's arrangement index instead of
			// a fixed value.
			int arrangement = analysis.getArrangementIndex();

			DrawingChart drawing = new DrawingChart(true, arrangement, pallet);

			drawing.draw(image);
		}
		else
		{
			ViewChart view = new ViewChart(true, false, BOTTOM_VIEW_LABEL.getLabel(), 0, pallet);

			view.draw(true, image);
		}

		return image;
	}

	/**
	 * Renders the drawing at a fixed size and splits it into two images.
	 *
	 * @param width requested width (not used)
	 * @param height requested height (not used)
	 */
	public final BufferedImage[] renderSplitImages(int width, int height)
	{
		BufferedImage[] array = new BufferedImage[2];

		// The size is fixed at 634 by 634 whatever width and height are passed.
		BufferedImage image = new BufferedImage(634, 634, BufferedImage.TYPE_INT_RGB);

		if (analysis.isBlockMode())
		{
			ChartPanel chart = new ChartPanel(true, analysis);

			chart.drawImage(image);

			// Block mode splits into equal halves of 317 rows. Subimages share the pixel data of
			// image.
			array[0] = image.getSubimage(0, 0, 634, 317);
			array[1] = image.getSubimage(0, 317, 634, 317);
		}
		else
		{
			EmptyLayout layout = new EmptyLayout(12, pallet);
			layout.draw(image);

			// splitY must lie strictly between 0 and 634, or getSubimage throws.
			int splitY = layout.height();

			array[0] = image.getSubimage(0, 0, 634, splitY);
			array[1] = image.getSubimage(0, splitY, 634, 634-splitY);
		}

		return array;
	}

	/**
	 * Renders the drawing at a fixed size into a single image.
	 *
	 * @param width requested width (not used)
	 * @param height requested height (not used)
	 */
	public final BufferedImage renderFullImage(int width, int height)
	{
		// The size is fixed at 800 by 500 whatever width and height are passed.
		BufferedImage image = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);

		if (analysis.isBlockMode())
		{
			ChartPanel chart = new ChartPanel(true, analysis);

			chart.drawImage(image);
		}
		else
		{
			EmptyLayout layout = new EmptyLayout(12, pallet);

			layout.draw(image);
		}

		return image;
	}

	/**
	 * Draw the print preview page title
	 * @param baseY vertical position in pixels
	 * @param graphics the graphics context to draw into
	 */
	public static void drawCenteredTitle(int printMargin, int printWidth, int baseY, String header, int fontSize, Graphics2D graphics)
	{
		// The unit suffix follows the unit setting at the time of drawing.
		String unit = UnitField.isMetric() ? " (in millimeters)" : " (in inches)";

		graphics.setFont(FontFactory.create(FontFactory.DIALOG, FontFactory.BOLD, fontSize));

		FontMetrics metrics = graphics.getFontMetrics();
		int headWidth = metrics.stringWidth(header);
		int unitWidth = metrics.stringWidth(unit);
		// Centres header plus unit between printMargin and printWidth: width 600, margin 50,
		// header 200, unit 100 gives centerX 125, so the text starts at x 175. Both widths are
		// measured with the bold font.
		int centerX = (printWidth - printMargin - (headWidth + unitWidth)) / 2;

		graphics.drawString(header, printMargin + centerX, baseY);

		graphics.setFont(FontFactory.create(FontFactory.DIALOG, Font.PLAIN, fontSize));

		// The plain unit text starts where the bold header ends.
		graphics.drawString(unit, printMargin + centerX + headWidth, baseY);
	}
	
	/**
	 * Each call builds a new tab; unlike the three tabs above, it is not cached.
	 */
	public final PageLayoutPanel createSectionTab(int type)
	{
		return new SectionTab(this, type);
	}

	public final PageLayoutPanel createDiagramTab()
	{
		return new DiagramTab(this);
	}
}
