package app.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import geom.FontFactory;

/**
 * A JPanel that displays a table of headings and their
 * contents with borders on any or no sides.  It's a little complicated
 * to use.
 */
public final class ColumnTablePanel extends JPanel {

  /**
   * Fonts for heading and contents.
   */
  private FontFactory headingFont = LoadScreenHelper.fontBold12;
  private FontFactory contentFont = LoadScreenHelper.fontPlain12;
  /**
   * These Dialog fonts are static, so all panels share them; they are used only while useBold is
   * true.
   */
  private static Font plainFont = new Font("Dialog", Font.PLAIN, 12);
  private static Font boldFont = new Font("Dialog", Font.BOLD, 12);

  /**
   * Background, and table cell line color for cell borders.
   */
  private Color background = Color.WHITE;
  private Color lineColor = LoadScreenHelper.darkGray;

  /**
   * The margin for table contents from the edges.
   */
  private int margin = 12;

  /**
   * The minimum gap between contents of multiple-column tables.
   */
  private int gap = 5;

  /**
   * Determines which sides of the table has a border.
   */
  private int borderSides = 8;

  /**
   * Headings, drawn at the left of each cell.
   */
  private String[][] headings;

  /**
   * Table contents, drawn after the heading of each cell.
   */
  private String[][] contents;

  /**
   * Use the fixed Dialog fonts (bold headings, plain contents) instead of
   * the shared font factories.
   */
  public boolean useBold = false;

  
  /**
   * The size and border arguments are not used.
   */
  public ColumnTablePanel(int heightPercentage, int widthPercentage,
			  int borderSides, String[][] headings,
			  String[][] contents) {
    // headings and contents are used as parallel tables. contents needs at least one row, headings
    // needs at least as many rows, and each headings row must be at least as long as its contents
    // row. No string may be null. borderSides is left at 8, so only the top border is drawn.
    this.headings = headings;
    this.contents = contents;
  }
  
  
  /**
   * Applies either the heading or the content font to the given <code>Graphics2D</code>
   * object.
   */
  private void applyFont(boolean headings, Graphics2D g) {
    Font font = useBold ? (headings ? boldFont : plainFont)
      : headings ? headingFont.font() : contentFont.font();
    g.setFont(font);
  }


  /**
   * Paints the background, borders, headings and contents.
   */
  public final void paint(Graphics g) {

    // Invoke superclass method.
    super.paint(g);
    
    // Get coordinates of origin, and dimensions of content area.
    Graphics2D g2 = (Graphics2D)g;
    int x = 0, y = 0, w = getWidth(), h = getHeight();

    // Paint background.
    g2.setColor(background);
    g2.fillRect(x, y, w, h);

    // Paint border lines: 4 left, 1 right, 8 top, 2 bottom.
    g2.setColor(lineColor);
    // Left and right lines narrow the content width, so columns are placed inside the lines. The
    // top line does not move y, so text spacing still counts that row. The bottom case shrinks h
    // first, so its line lands on row h - 1.
    if ((borderSides & 4) != 0) {
      g2.drawLine(x, y, x, y + h - 1);
      x++; w--;
    }
    if ((borderSides & 1) != 0) {
      g2.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
      w--;
    }
    if ((borderSides & 8) != 0) { 
      g2.drawLine(x, y, x + w - 1, y);
    }
    if ((borderSides & 2) != 0) { 
      h--;
      g2.drawLine(x, y + h, x + w - 1, y + h);
    }
        
    // Use heading font for headings, and get its dimensions.
    applyFont(true, g2);
    FontMetrics metrics = g2.getFontMetrics();
    int hht = metrics.getAscent();
    int hdt = metrics.getDescent();
    int[][] headingWidths = measureColumns(headings, metrics);
    
    // Use content font for table content, and get its dimensions.
    applyFont(false, g2);
    metrics = g2.getFontMetrics();
    int cht = metrics.getAscent();
    int cdt = metrics.getDescent();
    int[][] contentWidths = measureColumns(contents, metrics);
    
    // Get the larger ascent and descent of both fonts.
    int ht = Math.max(hht, cht);
    // A single line height for both fonts keeps every heading on the same baseline as its
    // contents.
    int dt = Math.max(hdt, cdt);
    
    // Add each heading's width to the content width of the same cell.
    for (int i = 0; i < contentWidths.length; i++) {
      // Each cell width becomes heading plus contents, because contents are drawn directly after
      // their heading.
      int[] contentRow = contentWidths[i];
      int[] headingRow = headingWidths[i];
      for (int j = 0; j < contentRow.length; j++) {
	contentRow[j] += headingRow[j];
      }
    }
    
    // Get each column's largest cell width, and the widest column.
    int[] columns = new int[contentWidths[0].length];
    // columns holds maximum widths until the placement below overwrites each entry with an
    // x-coordinate.
    int maxw = 0;
    for (int i = 0; i < contentWidths.length; i++) {
      int[] row = contentWidths[i];
      for (int j = 0; j < row.length; j++) {
	columns[j] = Math.max(columns[j], row[j]);
	maxw = Math.max(maxw, columns[j]);
      }
    }
    
    // Find column x-coordinates.
    if (columns.length == 1) { // a single column.
      // The column is centred when the free space exceeds both margins, e.g. w=200 and maxw=100
      // give x += 50. Otherwise it is pinned at the left margin.
      if (2 * margin < w - maxw) { x += (w - maxw) / 2; }
      else { x += margin; }
      columns[0] = x;
    }    
    else if (columns.length == 2) {
      // When both columns fit in their halves, the second starts gap pixels right of the middle.
      // Otherwise the second is right-aligned and the leftover td is shared as margins, which can
      // be negative and push text past the edges.
      if (margin + columns[0] <= w/2 && margin + gap + columns[1] <= w/2) {
	columns[0] = x + margin;
	columns[1] = x + gap + w / 2;
      }
      else {
	int td = w - (columns[0] + columns[1]);
	if (2 * margin <= td) {
	  columns[0] = x + margin;
	  columns[1] = x + w - columns[1] - margin;
	}
	else {
	  columns[0] = x + (td / 2);
	  columns[1] = x + w - columns[1] - (td / 2);
	}
      }
    }
    
    /*
    Use equally spaced full columns from left border to right border if
    capable to fit in.
    */    
    else if (maxw * columns.length <= w - (2 * margin)) {
      // Each column gets an equal slot, e.g. w=400, margin=12 and 3 columns give slots of 125.
      int c = (w - (2 * margin)) / columns.length;
      columns[0] = x + margin;
      for (int i = 1; i < columns.length; i++) {
	columns[i] = columns[i - 1] + c;
      }
    }
    
    /*
    Extend margins to fill total free space if capable to fit a full
    column with margin width in each side surrounding all columns from
    left border to the right.
    Do not attempt to equally divide these columns.
    */
    else if (maxw * columns.length <= w) {
      // Slots maxw wide are centred as one block.
      columns[0] = x + (w - (maxw * columns.length)) / 2;
      for (int i = 1; i < columns.length; i++) {
	columns[i] = columns[i - 1] + maxw;
      }
    }
    
    /*
    Otherwise place the columns by their own widths, spread over the
    free space.
    */
    else {
      
      // Get total column width sum.
      int m = 0;
      for (int i = 0; i < columns.length; i++) { m += columns[i]; }

      // Use margin distances only.
      if (w - m <= 2 * margin) {
	// m becomes the running x. d keeps the next start before columns[i] is overwritten, so columns
	// are packed with no gap and the block is centred.
	m = x + (w - m) / 2;
	int d;
	for (int i = 0; i < columns.length; i++) {
	  d = m + columns[i];
	  columns[i] = m;
	  m = d;
	}
      }
      
      // Fit in contents with enforced space between contents.
      else {
	// Spare width beyond the margins is split evenly and added after each column, e.g. w=300,
	// widths summing to 200 and 3 columns give d=25.
	int d = (w - m - (2 * margin)) / columns.length;
	m = x + margin;
	int h2;
	for (int i = 0; i < columns.length; i++) {
	  h2 = d + m + columns[i];
	  columns[i] = m;
	  m = h2;
	}
      }
    }
    
    /* 
      Get the spacing between lines and the first baseline.
    */
    int lines = contentWidths.length;
    // g3 is the gap between lines, g4 what remains above the first and below the last line, and gg
    // the top half rounded up. For example, h=100, 2 lines and ht+dt=15 give g3=23, g4=47, gg=24.
    int g3 = ((h - (lines * (ht + dt))) / (lines + 1));
    int g4 = (h - (lines * (ht + dt)) - (g3 * (lines - 1)));
    int gg = (g4 + 1) / 2;

    // Draw heading.
    applyFont(true, g2);
    
    // Formatting quality.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_ON);

    // The step must match the contents loop so headings share baselines with their contents.
    for (int i = 0, baseline = gg + ht, line = g3 + (ht + dt); 
	 i < headings.length; 
	 baseline += line, i++) {
      String[] heading = headings[i];
      for (int j = 0; j < heading.length; j++) {
	String s = heading[j];
	// Empty strings are skipped, but null strings throw.
	if (s.length() > 0) {
	  g2.drawString(s, columns[j], baseline);
	}
      }
    }

    // Draw content.
    applyFont(false, g2);

    // Formatting quality.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_ON);
    
    int baseline = gg + ht;
    for (int i = 0; i < contents.length; baseline += g3 + (ht + dt), i++) {
      int[] leftmostContent = headingWidths[i];
      String[] contentRow = contents[i];
      for (int j = 0; j < contentRow.length; j++) {
	String s = contentRow[j];
	if (s.length() > 0) {
	  // Contents start exactly at the heading's right edge, with no space added.
	  g2.drawString(s, columns[j] + leftmostContent[j], baseline);
	}
      }
    }
  }


  /**
   * Returns a new <code>int[][]</code> array whose elements i, j indicates
   * the pixel width of the string located at row i, column j in the
   * parameter <code>strings</code>, based on tests using the given 
   * <code>FontMetrics</code>.
   */
  private static int[][] measureColumns(String[][] strings, FontMetrics m) {
    // A null row or string throws here.
    int[][] l = new int[strings.length][];
    for (int i = 0; i < strings.length; i++) {
      String[] row = strings[i];
      l[i] = new int[row.length];
      for (int j = 0; j < row.length; j++) {
	l[i][j] = m.stringWidth(row[j]);
      }
    }
    return l;
  }
}
