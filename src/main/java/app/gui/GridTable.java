package app.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A table of text rows laid out on a grid. A row holding fewer strings than there are columns
 * lets its last string span the remaining columns, so a one-string row is a full-width line.
 */
public final class GridTable extends JPanel {

  /**
   * The cells, one array of labels per row.
   */
  private JLabel[][] cells;

  /**
   * Fonts set for single columns; a null entry uses the table font.
   */
  private Font[] columnFonts;

  /**
   * Empty space around the text of each cell.
   */
  private int padding;

  private boolean bordered = false;


  /**
   * @param padding pixels of space around each cell's text
   * @param columns the number of columns
   * @param rows the strings of each row, first column first
   */
  public GridTable(int padding, int columns, List<String[]> rows) {
    this.padding = padding;
    this.columnFonts = new Font[columns];
    setBackground(Color.WHITE);
    setLayout(new GridBagLayout());
    cells = new JLabel[rows.size()][];
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    for (int r = 0; r < cells.length; r++) {
      String[] row = rows.get(r);
      cells[r] = new JLabel[row.length];
      c.gridy = r;
      for (int k = 0; k < row.length; k++) {
        JLabel label = new JLabel(row[k]);
        label.setOpaque(false);
        c.gridx = k;
        c.gridwidth = (k == row.length - 1) ? columns - k : 1;
        cells[r][k] = label;
        add(label, c);
      }
    }
    applyBorders();
  }


  /**
   * Sets the font of every cell that has no column font of its own.
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (cells == null) {
      return;
    }
    for (int r = 0; r < cells.length; r++) {
      for (int k = 0; k < cells[r].length; k++) {
        if (k >= columnFonts.length || columnFonts[k] == null) {
          cells[r][k].setFont(font);
        }
      }
    }
  }


  /**
   * Sets the font of one column; it stays over later table fonts.
   */
  public final void setColumnFont(int column, Font font) {
    columnFonts[column] = font;
    for (int r = 0; r < cells.length; r++) {
      if (column < cells[r].length) {
        cells[r][column].setFont(font);
      }
    }
  }


  /**
   * Draws lines around every cell when true.
   */
  public final void setBordered(boolean bordered) {
    this.bordered = bordered;
    applyBorders();
  }


  private void applyBorders() {
    Border space = BorderFactory.createEmptyBorder(padding, padding, padding, padding);
    if (bordered) {
      setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, LoadScreenHelper.darkGray));
    } else {
      setBorder(null);
    }
    for (int r = 0; r < cells.length; r++) {
      for (int k = 0; k < cells[r].length; k++) {
        Border b = space;
        if (bordered) {
          b = BorderFactory.createCompoundBorder(
              BorderFactory.createMatteBorder(0, 0, 1, 1, LoadScreenHelper.darkGray), space);
        }
        cells[r][k].setBorder(b);
      }
    }
  }
}
