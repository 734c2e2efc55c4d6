/*
 * Measures and places text cells for the report tables and later draws them. placeCell files each
 * TextRow in a bold or plain list by its selected flag and sets its position and width from the
 * cached font metrics. prepareFont must therefore run before any placeCell or textWidth call, and
 * reset clears both lists before a new layout. drawCells paints the bold list first, then the
 * plain list.
 */
package app.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import geom.ImageLoader;

final class TextLayouter {
   private Graphics2D graphics;
   private FontMetrics metrics;
   private int fontSize;
   int rowHeight;
   private int ascent;
   private TextLayouter parent;
   private ArrayList<TextRow> boldCells = new ArrayList<>();
   private ArrayList<TextRow> plainCells = new ArrayList<>();
   int cellPadding = ImageLoader.scaledSize(4);
   int lineGap = ImageLoader.scaledSpace(4);
   private int minFontSize = ImageLoader.scaledSpace(8);
   int contentBottom;

   TextLayouter(ShippingReportPanel owner, int initialFontSize, TextLayouter parentLayouter, Graphics2D drawTarget) {
      this.graphics = drawTarget;
      this.parent = parentLayouter;
      this.fontSize = initialFontSize;
      // Row height is the font size plus two and the ascent one less, so a 13-point font gives
      // 15-pixel rows with the baseline 14 below the cell top.
      this.rowHeight = initialFontSize + 2;
      this.ascent = this.rowHeight - 1;
   }

   final void reset() {
      this.boldCells.clear();
      this.plainCells.clear();
   }

   final void drawCells(int offsetY) {
      if(this.boldCells.size() > 0) {
         this.graphics.setFont(new Font("Dialog", Font.BOLD, this.fontSize));

         for(TextRow cell : this.boldCells) {
            cell.draw(offsetY, this.graphics);
         }
      }

      if(this.plainCells.size() > 0) {
         this.graphics.setFont(new Font("Dialog", Font.PLAIN, this.fontSize));

         for(TextRow cell : this.plainCells) {
            cell.draw(offsetY, this.graphics);
         }
      }

   }

   // shrinks this font by one step, or asks the parent layouter once the minimum is reached
   final boolean shrinkFont() {
      boolean shrunk;
      // Size, row height and ascent drop together, so 13/15/14 becomes 12/14/13. At minFontSize
      // the request passes to the parent, and false comes back when no layouter in the chain can
      // shrink. The new size takes effect at the next prepareFont.
      if(shrunk = this.minFontSize < this.fontSize) {
         --this.fontSize;
         --this.rowHeight;
         --this.ascent;
      } else if(this.parent != null) {
         shrunk = this.parent.shrinkFont();
      }

      return shrunk;
   }

   final void prepareFont() {
      this.graphics.setFont(new Font("Dialog", Font.PLAIN, this.fontSize));
      this.metrics = this.graphics.getFontMetrics();
   }

   final int placeCell(int left, int top, TextRow cell) {
      if(cell.selected) {
         this.boldCells.add(cell);
      } else {
         this.plainCells.add(cell);
      }

      top += this.ascent;
      FontMetrics fontMetrics = this.metrics;
      cell.x = left;
      cell.y = top;
      // Widths are measured with the plain font set by prepareFont, even for cells that are drawn
      // bold.
      cell.width = fontMetrics.stringWidth(cell.text);
      return left + cell.width;
   }

   final int textWidth(String text) {
      return this.metrics.stringWidth(text);
   }
}
