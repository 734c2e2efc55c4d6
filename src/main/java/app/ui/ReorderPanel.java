/*
 * Shows the item rows in a vertical list and lets the user drag one row onto another to move it
 * there. The constructor sorts the row array in place into the order of PrintPanel.pageTypeCodes.
 * Pressing marks the grabbed row green and dragging marks the hovered row orange. Releasing over a
 * different row shifts the array, writes the new order back into the shared pageTypeCodes and
 * rebuilds the layout.
 */
package app.ui;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import geom.Sizes;

final class ReorderPanel extends JPanel implements MouseListener, MouseMotionListener {
   private ItemRow[] rows;
   /**
    * Index of the grabbed row and of the row currently highlighted as drop target; -1 means none.
    */
   private int pressedRow = -1;
   private int dragRow = -1;

   public ReorderPanel(PrintPanel owner, ItemRow[] rows) {
      this.rows = rows;
      this.setBackground(Color.WHITE);
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.setPreferredSize(Sizes.of(320, 340));
      this.setMaximumSize(Sizes.of(320, 340));
      int placed = 0;

      // Put the rows in the order given by PrintPanel.pageTypeCodes
      for(int codeIndex = 0; codeIndex < PrintPanel.pageTypeCodes.length; ++codeIndex) {
         int code = PrintPanel.pageTypeCodes[codeIndex];

         // Rows before placed are already in order, so the search starts there and a match is
         // swapped into position placed; rows whose code is not in pageTypeCodes end up after all
         // matched rows.
         for(int rowIndex = placed; rowIndex < this.rows.length; ++rowIndex) {
            ItemRow row = this.rows[rowIndex];
            if (code == row.code) {
               if (placed < rowIndex) {
                  this.rows[rowIndex] = this.rows[placed];
                  this.rows[placed] = row;
               }

               ++placed;
               rowIndex = this.rows.length;
            }
         }
      }

      this.layoutRows();
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      this.pressedRow = this.rowIndexAt(event);
      if (this.pressedRow >= 0) {
         this.rows[this.pressedRow].setBackground(Color.GREEN);
      }

   }

   // Index of the row under the mouse, or -1 if there is none
   private int rowIndexAt(MouseEvent event) {
      int found = -1;
      int x = event.getX();
      int y = event.getY();

      for(int index = 0; index < this.rows.length; ++index) {
         ItemRow row;
         // getLocation is relative to this panel, the rows' parent, so it shares the event's
         // coordinate space; the first row containing the point wins.
         Point location = (row = this.rows[index]).getLocation();
         int relativeX = x - location.x;
         int relativeY = y - location.y;
         boolean inside = relativeX >= 0 && relativeY >= 0 && relativeX < row.getWidth() && relativeY < row.getHeight();
         if (inside) {
            found = index;
            index = this.rows.length;
         }
      }

      return found;
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      int targetRow = this.rowIndexAt(event);
      if (this.pressedRow >= 0) {
         ItemRow moved;
         (moved = this.rows[this.pressedRow]).setBackground(Color.WHITE);
         if (this.dragRow >= 0) {
            this.rows[this.dragRow].setBackground(Color.WHITE);
         }

         // Releasing outside any row or on the grabbed row only clears the highlights.
         if (targetRow >= 0 && this.pressedRow != targetRow) {
            int index;
            // Rows between target and source shift by one toward the source; for example codes A B
            // C D with row 3 dropped on row 1 become A D B C.
            if (targetRow < this.pressedRow) {
               index = this.pressedRow;

               while(targetRow < index) {
                  this.rows[index] = this.rows[index - 1];
                  --index;
               }
            } else {
               index = this.pressedRow;

               while(index < targetRow) {
                  this.rows[index] = this.rows[index + 1];
                  ++index;
               }
            }

            this.rows[targetRow] = moved;
            int count = 0;

            // Store the new order; code 2 is always followed by codes 3 and 4
            for(int rowIndex = 0; rowIndex < this.rows.length; ++rowIndex) {
               int code = this.rows[rowIndex].code;
               PrintPanel.pageTypeCodes[count++] = code;
               if (code == 2) {
                  PrintPanel.pageTypeCodes[count++] = 3;
                  PrintPanel.pageTypeCodes[count++] = 4;
               }
            }

            // Codes 13 and 14 are appended after the row codes, each only if the array still has
            // room.
            if (count < PrintPanel.pageTypeCodes.length) {
               PrintPanel.pageTypeCodes[count++] = 13;
               if (count < PrintPanel.pageTypeCodes.length) {
                  PrintPanel.pageTypeCodes[count] = 14;
               }
            }

            // layoutRows only appends, so the old rows and glue are removed first.
            this.removeAll();
            this.layoutRows();
         }

         this.pressedRow = -1;
         this.dragRow = -1;
         this.updateUI();
      }

   }

   private void layoutRows() {
      // Glue above each row and below the last spreads the rows evenly over the panel height.
      this.add(Box.createVerticalGlue());

      for(int index = 0; index < this.rows.length; ++index) {
         this.add(this.rows[index]);
         this.add(Box.createVerticalGlue());
      }

   }

   @Override
   public final void mouseEntered(MouseEvent event) {
   }

   @Override
   public final void mouseExited(MouseEvent event) {
   }

   @Override
   public final void mouseDragged(MouseEvent event) {
      int hoverRow;
      if ((hoverRow = this.rowIndexAt(event)) < 0) {
         if (this.dragRow >= 0) {
            this.rows[this.dragRow].setBackground(Color.WHITE);
            this.dragRow = -1;
         }
      } else if (hoverRow != this.dragRow) {
         if (this.dragRow >= 0) {
            this.rows[this.dragRow].setBackground(Color.WHITE);
         }

         // The grabbed row is never marked as drop target; hovering it only clears the previous
         // orange row.
         if (hoverRow != this.pressedRow) {
            this.dragRow = hoverRow;
            this.rows[this.dragRow].setBackground(Color.ORANGE);
         }
      }

   }

   @Override
   public final void mouseMoved(MouseEvent event) {
   }
}
