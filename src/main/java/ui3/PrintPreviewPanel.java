/*
 * Lays out a printable pallet summary and prints it. In mode 4 the constructor builds viewPanel as
 * a box-layout stack with a header, an optional info table and an info toolbar; otherwise it uses
 * PrintPanel.createSizedPanel plus the toolbar. It then adds a bordered editPanel holding an
 * OffscreenPanel render of the view's renderer and wraps the result in a scroll pane. print paints
 * viewPanel scaled to the page, and printDocument builds a Book and shows the print dialog.
 */
package ui3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import app.design.PalletDesigner;
import app.layout.ViewPanel;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import app.ui.PalletReportPanel;
import app.ui.PrintPanel;
import geom.FontFactory;
import geom.Sizes;

public final class PrintPreviewPanel extends JPanel implements Printable {
   private JPanel viewPanel = null;
   private JPanel editPanel = null;
   private PalletDesigner document = null;
   private OffscreenPanel preview = null;
   private int mode = 0;

   public PrintPreviewPanel(int mode, ViewPanel view, PalletDesigner document) {
      this.mode = mode;
      this.document = document;
      // The preview is always created with mode 4, regardless of this.mode.
      this.preview = new OffscreenPanel(4, view.getRenderer());
      view.getRenderer().setHighlight(true);
      if (this.mode != 4) {
         this.viewPanel = PrintPanel.createSizedPanel(false, this.document, "View/Edit");
         this.viewPanel.add(this.createToolbar());
      } else {
         this.viewPanel = new JPanel();
         this.viewPanel.setPreferredSize(new Dimension(928, 628));
         this.viewPanel.setLayout(new BoxLayout(this.viewPanel, BoxLayout.Y_AXIS));
         this.viewPanel.add(PrintPanel.createHeader("View/Edit"));
         // The info table appears only in mode 4, and only when the design has orientations.
         if (this.document.hasOrientations()) {
            this.viewPanel.add(PrintPanel.createInfoTable(this.document));
         }

         this.viewPanel.add(this.createToolbar());
      }

      this.editPanel = new JPanel(new BorderLayout());
      this.editPanel.setBackground(Color.white);
      if (this.mode != 4) {
         // The preview area is 700×300 in the default layout and 600×450 in mode 4, where the page
         // box is 928×628.
         this.editPanel.setPreferredSize(Sizes.of(700, 300));
      } else {
         this.editPanel.setPreferredSize(Sizes.of(600, 450));
      }

      this.editPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
      this.editPanel.add(this.preview, "Center");
      this.viewPanel.add(this.editPanel);
      this.add(PalletReportPanel.wrapInScrollPane(this.viewPanel), "Center");
   }

   private JPanel createToolbar() {
      JPanel toolbar = new JPanel();
      // Glue on both sides centres the two-row info box.
      toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
      toolbar.setBackground(Color.WHITE);
      toolbar.add(Box.createHorizontalGlue());
      JPanel infoPanel = new JPanel(new GridLayout(2, 1));
      infoPanel.setBackground(Color.WHITE);
      infoPanel.setBorder(BorderFactory.createLineBorder(Color.black, 2));
      // The top row holds the information text (requested with true) and the bottom row the
      // description, each headed by its Term's label.
      infoPanel.add(createInfoLabel(PalletDesignPanel.informationTerm, this.document.getPalletDesign().getInformationText(true)));
      infoPanel.add(createInfoLabel(PalletDesignPanel.descriptionTerm, this.document.getPalletDesign().getDescriptionText()));
      toolbar.add(infoPanel);
      toolbar.add(Box.createHorizontalGlue());
      return toolbar;
   }

   private static JPanel createInfoLabel(Term term, String value) {
      JPanel row = new JPanel();
      row.setBackground(Color.WHITE);
      row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      // Two spaces on each side keep the bold label apart from the plain value in the same row.
      JLabel labelLabel = new JLabel("  " + term.getLabel() + "  ");
      labelLabel.setFont(new Font("Dialog", FontFactory.boldStyle, 12));
      row.add(labelLabel);
      JLabel valueLabel = new JLabel(value);
      valueLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
      row.add(valueLabel);
      return row;
   }

   @Override
   public final int print(Graphics g, PageFormat pf, int pageIndex) {
      int result = Printable.NO_SUCH_PAGE;
      // Only page 0 exists; any other index returns NO_SUCH_PAGE.
      if (pageIndex == 0) {
         Graphics2D g2d = (Graphics2D)g;
         g2d.translate(pf.getImageableX(), pf.getImageableY());
         RepaintManager repaintMgr = RepaintManager.currentManager(this.viewPanel);
         repaintMgr.setDoubleBufferingEnabled(false);
         // The scale uses this panel's size while viewPanel is what gets painted: a 720-point
         // imageable width over a 960-pixel panel gives 0.75. Double buffering stays off during
         // the paint so drawing goes straight to the printer graphics.
         double xScale = pf.getImageableWidth() / this.getWidth();
         double yScale = pf.getImageableHeight() / this.getHeight();
         g2d.scale(xScale, yScale);
         this.viewPanel.paint(g2d);
         repaintMgr = RepaintManager.currentManager(this.viewPanel);
         repaintMgr.setDoubleBufferingEnabled(true);
         result = Printable.PAGE_EXISTS;
      }

      return result;
   }

   /**
    * Returns 0 whether the job prints, is cancelled in the dialog or fails; a PrinterException is
    * only written to standard output.
    */
   public final int printDocument() {
      PrinterJob printerJob = PrinterJob.getPrinterJob();
      Book book = new Book();
      PageFormat pageFormat = printerJob.defaultPage();
      // The same PageFormat object is appended twice, once here and once more after it is set to
      // landscape with the paper below.
      book.append(this, pageFormat);
      // The margins are 30 at the sides and 44 at top and bottom, hence
      // the widths minus 60 and 88.
      pageFormat.setOrientation(PageFormat.LANDSCAPE);
      Paper paper = new Paper();
      paper.setImageableArea(30.0, 44.0, paper.getWidth() - 60.0, paper.getHeight() - 88.0);
      pageFormat.setPaper(paper);
      book.append(this, pageFormat);
      printerJob.setPageable(book);
      if (printerJob.printDialog()) {
         try {
            printerJob.print();
         } catch (PrinterException e) {
            System.out.println("Error printing: " + e);
         }
      }

      return 0;
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
   }
}
