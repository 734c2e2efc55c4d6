/*
 * Shows a content panel inside a scroll pane and prints it as one page. printDocument puts this
 * panel into a one-page Book with margins chosen by orientation, and prints once the user confirms
 * the dialog. The print callback then stretches the content to fill the page's imageable area.
 */
package app.deck;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import app.gui.LoadScreenHelper;
import app.ui.PalletReportPanel;

public final class PrintablePanel extends JPanel implements Printable {
  
  private JPanel content;
  
  private boolean landscape = false;

  public PrintablePanel(boolean landscape, JPanel content) {
    this.content = content;
    this.setLayout(new BorderLayout());
    this.landscape = landscape;
    add(PalletReportPanel.wrapInScrollPane(content), "Center");
  }

  @Override
  public final int print(Graphics g, PageFormat f, int pageIndex) {
    // Only page 0 is ever printed.
    int result = Printable.NO_SUCH_PAGE;
    if (pageIndex == 0) {
      Graphics2D g2 = (Graphics2D)g;
      g2.translate(f.getImageableX(), f.getImageableY());
      RepaintManager repaintManager;
      (repaintManager = RepaintManager.currentManager(this.content)).setDoubleBufferingEnabled(false);
      double pageWidth = f.getImageableWidth();
      int panelWidth = getWidth();
      double pageHeight = f.getImageableHeight();
      int panelHeight = getHeight();
      // The scales come from this panel's size, not the content's, and are set independently, so
      // the aspect ratio follows the page: a 400 by 300 panel on a 468 by 648 area gets 1.17 and
      // 2.16.
      double widthScale = pageWidth / panelWidth;
      double heightScale = pageHeight / panelHeight;
      g2.scale(widthScale, heightScale);
      this.content.paint(g2);
      (repaintManager = RepaintManager.currentManager(this.content)).setDoubleBufferingEnabled(true);
      result = Printable.PAGE_EXISTS;
    } 
    return result;
  }

  public final int printDocument() {
    PrinterJob pjob = PrinterJob.getPrinterJob();
    Book book = new Book();
    // The margins swap so each paper edge keeps its margin.
    int pageOrientation = PageFormat.PORTRAIT;
    int marginX = 44;
    int marginY = 30;
    if (this.landscape) {
      pageOrientation = PageFormat.LANDSCAPE;
      marginX = 30;
      marginY = 44;
    } 
    PageFormat pf = pjob.defaultPage();
    pf.setOrientation(pageOrientation);
    Paper paper = new Paper();
    // Each margin is taken off both opposite edges of a default Paper; on 612 by 792 point paper
    // in portrait, that leaves 524 by 732.
    paper.setImageableArea(marginX, marginY, paper.getWidth() - (marginX << 1), paper.getHeight() - (marginY << 1));
    pf.setPaper(paper);
    book.append(this, pf);
    pjob.setPageable(book);
    // Printing runs only when the user confirms the dialog; a PrinterException is written to
    // standard output and is not passed on.
    if (pjob.printDialog())
      try {
        pjob.print();
      } catch (PrinterException pe) {
        System.out.println("Error printing: " + pe);
      }  
    (new JFileChooser()).setCurrentDirectory(new File(LoadScreenHelper.workingDirPrefix));
    return 0;
  }

  @Override
public final void paint(Graphics g) {
    super.paint(g);
  }
}
