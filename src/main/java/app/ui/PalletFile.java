package app.ui;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JPanel;

import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import app.design.PalletDesigner;
import geom.Sizes;
import ui3.PageLayoutPanel;

/**
 * Customer/Vendor Pallet Specifications page: the pallet's details, its picture and its 2D
 * drawing. It follows the orientation chosen in PrintPanel: landscape pages use the wide header
 * with the company information table, portrait pages the framed page. load writes the page as a document a word processor opens (RTF with the page as a
 * picture).
 */
public final class PalletFile extends PageLayoutPanel
{
	private PalletDesigner design = null;

	public PalletFile(PalletDesigner designer)
	{
		setLayout(new BorderLayout());
		bind(designer);
	}

	/**
	 * Rebuilds the page for the given design.
	 */
	public final void bind(PalletDesigner designer)
	{
		design = designer;
		removeAll();
		zoom = 1.5;

		if (design.getPalletDesign().isBlockMode())
			viewDocument = new DeckPanel(false, design).getChart();
		else
			viewDocument = new QuanenorPanel(false, design).getChart();

		JPanel page;
		if (PrintPanel.landscapeSelected)
			page = PrintPanel.createSizedPanel(true, design, PrintPanel.palletSpecsTitle.getLabel());
		else
			page = PrintPanel.createBorderedPanel(true, design, PrintPanel.palletSpecsTitle.getLabel());

		page.add(design.getPalletDesign().createDetailPanel(10, false));
		initViewPanel();
		viewPanel.add(viewDocument, BorderLayout.CENTER);
		page.add(viewPanel);
		// The 2D drawing with the pallet's dimensions under the picture.
		JPanel drawing;
		if (design.getPalletDesign().isBlockMode())
			drawing = new app.chart.ChartPanel(design.getPalletDesign());
		else
			drawing = new EmptyLayout(12, design).panel();
		drawing.setPreferredSize(Sizes.of(600, 320));
		drawing.setMaximumSize(Sizes.of(600, 320));
		page.add(drawing);
		page.add(Box.createVerticalGlue());
		page.add(new DisclaimerPanel());

		add(page, BorderLayout.CENTER);
		applySizeTo(!PrintPanel.landscapeSelected, this);
		viewDocument.scaleBy(0.95);
	}

	/**
	 * Writes the page to the file as an RTF document holding the page picture. The ending is
	 * changed to .rtf.
	 */
	public final void load(File target)
	{
		BufferedImage image = paintPage();
		String name = target.getName();
		int dot = name.lastIndexOf('.');
		File output = new File(target.getParentFile(), (0 < dot ? name.substring(0, dot) : name) + ".rtf");

		try (Writer writer = new OutputStreamWriter(new FileOutputStream(output), StandardCharsets.US_ASCII)) {
			writer.write(toRtf(image));
		}
		catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Lays the page out at its preferred size and paints it into an image.
	 */
	final BufferedImage paintPage()
	{
		java.awt.Dimension size = getPreferredSize();
		setSize(size);
		layoutTree(this);
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(java.awt.Color.WHITE);
		graphics.fillRect(0, 0, size.width, size.height);
		paint(graphics);
		graphics.dispose();
		return image;
	}

	static void layoutTree(java.awt.Component component)
	{
		if (component instanceof java.awt.Container) {
			java.awt.Container container = (java.awt.Container) component;
			container.doLayout();
			for (java.awt.Component child : container.getComponents())
				layoutTree(child);
		}
	}

	/**
	 * One page picture in RTF: the PNG bytes as hex, sized in twips (15 per pixel at 96 dpi).
	 */
	static String toRtf(BufferedImage image) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		StringBuilder text = new StringBuilder("{\\rtf1\\ansi\\deff0\n{\\pict\\pngblip");
		text.append("\\picw").append(image.getWidth()).append("\\pich").append(image.getHeight());
		text.append("\\picwgoal").append(image.getWidth() * 15).append("\\pichgoal").append(image.getHeight() * 15).append('\n');
		byte[] data = bytes.toByteArray();
		for (int at = 0; at < data.length; at++) {
			text.append(Character.forDigit((data[at] >> 4) & 15, 16)).append(Character.forDigit(data[at] & 15, 16));
			if (at % 64 == 63)
				text.append('\n');
		}
		text.append("\n}\n}\n");
		return text.toString();
	}
}
