package app.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A table cell of one or more centred lines of text in one font. AppUtils lets a
 * BorderedComponent fill its whole cell, so the cell's border frames it.
 */
public final class BorderedComponent extends JPanel {

  /**
   * A cell with a single line.
   */
  public BorderedComponent(String text, Font font) {
    this(new String[] { text }, font);
  }


  /**
   * A cell with one line per string, stacked from the top and centred as a block.
   */
  public BorderedComponent(String[] lines, Font font) {
    setBackground(Color.WHITE);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(Box.createVerticalGlue());
    for (int i = 0; i < lines.length; i++) {
      JLabel label = new JLabel(lines[i], JLabel.CENTER);
      label.setFont(font);
      label.setAlignmentX(CENTER_ALIGNMENT);
      add(label);
    }
    add(Box.createVerticalGlue());
  }
}
