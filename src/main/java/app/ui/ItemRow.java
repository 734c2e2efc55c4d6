/*
 * Lays out a white horizontal row that centers an optional component between two glue struts and
 * carries an integer code that other panels use to order rows.
 */
package app.ui;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class ItemRow extends JPanel {
   int code;

   public ItemRow(PrintPanel owner, int code, JComponent content) {
      this.code = code;
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.setBackground(Color.WHITE);
      this.add(Box.createHorizontalGlue());
      if (content != null) {
         this.add(content);
      }

      this.add(Box.createHorizontalGlue());
   }
}
