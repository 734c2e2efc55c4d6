package app.gui;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTextArea;

/**
 * A <code>JTextArea</code> with rule lines.
 */
public final class RuledTextArea extends JTextArea {

  /**
   * Rule lines?
   */
  private boolean ruled = false;

  
  /**
   * <code>JTextArea</code> with ruled lines?
   */
  public RuledTextArea(boolean ruled, String directions) {
    super(directions);
    this.ruled = ruled;
  }
  
  
  /**
   * Paints the rule lines if specified.
   */
  public final void paint(Graphics g) {

    // Invoke superclass method.
    super.paint(g);

    if (ruled) {
      int w = getWidth(), h = getHeight(), y, lineHeight;
      FontMetrics m = g.getFontMetrics();
      w--;
      // Lines are spaced by the font height, and each falls on the last pixel row of a text line.
      // They are drawn after super.paint, so they lie over the text.
      for (lineHeight = m.getHeight(), y = lineHeight - 1; y < h; y += lineHeight) {
	g.drawLine(0, y, w, y);
      }
    }
  }
}
