package ui3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class PagePrinterTest {

	/** A portrait page whose left half is red, printed on letter paper into an image. */
	@Test
	void printsPageScaledIntoImageableArea() {
		PageLayoutPanel page = new PageLayoutPanel();
		page.setLayout(null);
		page.setBackground(Color.WHITE);
		page.setSize(631, 931);
		JPanel half = new JPanel();
		half.setBackground(Color.RED);
		half.setBounds(0, 0, 315, 931);
		page.add(half);

		PagePrinter printer = new PagePrinter(page);
		printer.setWideMargins();
		Book book = new Book();
		printer.addToBook(PrinterJob.getPrinterJob(), book, 1);
		PageFormat format = book.getPageFormat(0);
		assertEquals(PageFormat.PORTRAIT, format.getOrientation());
		assertEquals(44.0, format.getImageableX(), 1e-9);
		assertEquals(612.0 - 88.0, format.getImageableWidth(), 1e-9);

		BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 612, 792);
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, format, 0));
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(g, format, 1));
		g.dispose();

		// The 631-wide page is squeezed into 524 points starting at x 44, 726 points from y 33.
		assertEquals(Color.RED.getRGB(), image.getRGB(44 + 100, 33 + 400));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(44 + 400, 33 + 400));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(20, 400));
		assertEquals(Color.GRAY.getRGB(), image.getRGB(300, 792 - 10));
		// The frame is drawn on the page's right edge.
		assertEquals(Color.BLACK.getRGB(), image.getRGB(44 + 523, 33 + 400));
	}
}
