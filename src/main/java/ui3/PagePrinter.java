/*
 * Prints a PageLayoutPanel through java.awt.print. The constructor switches the owner to its
 * preview state and keeps the returned panel. addToBook registers this Printable with a page
 * format built from the current margins and orientation. print draws that panel scaled onto each
 * page.
 */
package ui3;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

public final class PagePrinter implements Printable {
   private JPanel panel = null;
   private double marginX = 44.0;
   private double marginY = 30.0;
   private int orientation = 1;
   private int pageCount = 1;
   private PageLayoutPanel owner = null;

   public PagePrinter(PageLayoutPanel owner) {
      this.owner = owner;
      this.panel = owner.switchView(false);
   }

   public final JPanel getPanel() {
      return this.panel;
   }

   public final PageLayoutPanel getOwner() {
      return this.owner;
   }

   public final void refreshPanel() {
      this.panel = this.owner.switchView(false);
   }

   /**
    * Orientation 0 is PageFormat.LANDSCAPE and 1 is PageFormat.PORTRAIT; each margin setter pairs
    * its margins with one of them.
    */
   public final void setNarrowMargins() {
      this.marginX = 30.0;
      this.marginY = 44.0;
      this.orientation = 0;
   }

   public final void setWideMargins() {
      this.marginX = 44.0;
      this.marginY = 33.0;
      this.orientation = 1;
   }

   public final void addToBook(PrinterJob printerJob, Book book, int pages) {
      this.pageCount = pages;
      PageFormat pageFormat = printerJob.defaultPage();
      pageFormat.setOrientation(this.orientation);
      Paper paper = new Paper();
      // Margins come off both sides, so the wide setting (44, 33) leaves the paper width minus 88
      // and the height minus 66.
      paper.setImageableArea(this.marginX, this.marginY, paper.getWidth() - this.marginX * 2.0, paper.getHeight() - this.marginY * 2.0);
      pageFormat.setPaper(paper);
      book.append(this, pageFormat);
   }

   @Override
   public final int print(Graphics g, PageFormat pf, int pageIndex) {
      int result = Printable.NO_SUCH_PAGE;
      // Every page index below pageCount prints the same panel again.
      if (pageIndex >= 0 && pageIndex < this.pageCount) {
         Graphics2D g2d = (Graphics2D)g;
         g2d.translate(pf.getImageableX(), pf.getImageableY());
         RepaintManager repaintMgr = RepaintManager.currentManager(this.panel);
         // Double buffering is off during the paint so the panel draws straight into the printer
         // graphics; it is turned back on at the end.
         repaintMgr.setDoubleBufferingEnabled(false);
         int width = this.panel.getWidth();
         // A 500-point imageable width over a 1000-pixel panel gives 0.5.
         double xScale = pf.getImageableWidth() / width;
         int height = this.panel.getHeight();
         double yScale = pf.getImageableHeight() / height;
         g2d.scale(xScale, yScale);
         g2d.setColor(Color.WHITE);
         g2d.fillRect(0, 0, width, height);
         this.panel.paint(g2d);
         g2d.setColor(Color.BLACK);
         // Four one-pixel strips along the edges frame the page.
         g2d.drawRect(0, 0, width, 1);
         g2d.drawRect(0, height - 1, width, 1);
         g2d.drawRect(0, 0, 1, height);
         g2d.drawRect(width - 1, 0, 1, height);
         repaintMgr = RepaintManager.currentManager(this.panel);
         repaintMgr.setDoubleBufferingEnabled(true);
         result = Printable.PAGE_EXISTS;
      }

      return result;
   }
}
