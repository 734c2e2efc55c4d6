/*
 * Renders the sorted fastener rows as a table with a header row and a totals row, and can export
 * the same rows as a tab-separated file. Painting starts at 12 points and shrinks the font one
 * point at a time until the summed widest-cell widths fit the panel. It then hands leftover width
 * to column gaps and leftover height to row gaps through spreadRemainder. The header set depends
 * on the metric setting and is chosen the same way for the screen and the file.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;

import app.design.MainPanel;
import app.gui.LoadScreenHelper;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import format2.UnitField;
import geom.FontFactory;
import geom.Sizes;

final class FastenerTablePanel extends JPanel {
  private FastenerRow[] rows;
  private FontFactory headerFont = null, rowFont = null;
  /**
   * Despite its name, this holds one vertical gap per row line: rows plus header plus totals. With
   * 3 rows it is {17,16,16,16,17}.
   */
  private int[] columnWidths;
  /**
   * Only slots 6 to 8 get text: the "Total" label, then the count and weight sums filled during
   * painting.
   */
  private String[] labels = new String[CutListPanel.metricColumnHeaders.length];
  
  FastenerTablePanel(CutListPanel list, ArrayList<FastenerRow> rows) {
    this.rows = new FastenerRow[rows.size()];
    rows.toArray(this.rows);
    Arrays.sort(this.rows, CutListPanel.partComparator);
    this.columnWidths = new int[this.rows.length + 2];
    Arrays.fill(this.columnWidths, 16);
    ++this.columnWidths[0];
    ++this.columnWidths[this.columnWidths.length - 1];
    Arrays.fill(this.labels, "");
    this.labels[6] = PalletTerms.Total.getLabel();
  }
  private static void writeRecord(String[] cells, BufferedWriter writer) throws IOException {
    writer.write(cells[0]);
    for(int i = 1; i < cells.length; ++i)
      writer.write("\t" + cells[i]);
    writer.newLine();
  }
  final void exportReport(File report) throws IOException {
    // The buffer is closed in the finally block even when a write fails, and the spreadsheet is
    // registered only after a successful close.
    BufferedWriter buffer = new BufferedWriter(new FileWriter(report));
    try {
      // With metric units the imperialColumnHeaders set is written, otherwise metricColumnHeaders;
      // painting makes the same choice.
      Term[] heads = (UnitField.isMetric())
      ? CutListPanel.imperialColumnHeaders : CutListPanel.metricColumnHeaders;
      writeRecord(Term.labelsOf(heads), buffer);
      for(int i = 0; i < this.rows.length; ++i)
        writeRecord(this.rows[i].cells, buffer);
    } finally {
      buffer.close();
    }
    MainPanel.registerSpreadsheet(report);
  }
  @Override
  public final Dimension getPreferredSize() {
    // The height is 44 plus 20 per row, so 5 rows ask for 144 pixels.
    return Sizes.of(600, 44 + 20*this.rows.length);
  }
  private static void measureColumn(String contents, FontMetrics metrics,
                                    int i, int[] columns) {
    int w;
    if(columns[i] < (w = metrics.stringWidth(contents)))
      columns[i] = w;
  }
  /**
   * Each non-empty cell is centred in its column. columnEdges[0] is the left offset, and entry
   * col+1 is the gap after column col, so it needs one more entry than cells.
   */
  private static void drawRow(String[] cells, int y, int[] columnEdges, int[] columnWidths,
                              FontMetrics metrics, Graphics2D g) {
    int x = columnEdges[0];
    for(int col = 0; col < cells.length; ++col) {
      if(cells[col].length() > 0)
        g.drawString(cells[col], x + (columnWidths[col] - metrics.stringWidth(cells[col]))/2, y);
      x += columnWidths[col] + columnEdges[col + 1];
    }
  }
  @Override
  public final void paintComponent(Graphics context) {
    this.paintTable(this.getWidth(), this.getHeight(), context);
  }

  public final void paintTable(int width, int height, Graphics context) {
    Graphics2D g;
    (g = (Graphics2D)context).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    g.setColor(Color.BLACK);

    // Shrink the font until all columns fit the available width.
    int textWidth = 0;
    int[] widths = new int[CutListPanel.metricColumnHeaders.length];
    // The size is decremented before first use, so the first pass measures at 12 points.
    int fontSize = 13;
    int totalCount;
    double totalWeight;
    do{
      --fontSize;
      this.headerFont = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, fontSize);
      this.rowFont    = new FontFactory(FontFactory.FAMILY, Font.PLAIN, fontSize);

      // Measure the column widths of every row:
      Arrays.fill(widths, 0);
      g.setFont(this.rowFont.toFont());
      FontMetrics metrics;
      FastenerRow row;
      // Totals are reset on every pass, so a retried font size does not double them.
      totalWeight = 0.0;
      totalCount = 0;
      metrics = g.getFontMetrics();
      for(int i = 0; i < rows.length; ++i) {
        row = this.rows[i];
        row.measureWidths(metrics, widths);
        totalCount += row.count;
        totalWeight += row.weight;
      }
      // Make certain the headers fit the columns:
      g.setFont(this.headerFont.toFont());
      metrics = g.getFontMetrics();
      Term[] heads = (UnitField.isMetric())
                     ? CutListPanel.imperialColumnHeaders
                     : CutListPanel.metricColumnHeaders;
      String[] headers = Term.labelsOf(heads);
      for(int i = 0; i < heads.length; ++i)
        measureColumn(headers[i], metrics, i, widths);

      this.labels[7] = "" + totalCount;
      if(UnitField.isMetric())
        this.labels[8] = UnitField.formatDecimal(4, (totalWeight * 0.002359737225974));
      else
        this.labels[8] = UnitField.formatDecimal(2, totalWeight);
      // The totals labels use the bold header font, so they are measured with it too.
      for(int i = 6; i <= 8; ++i)
        measureColumn(this.labels[i], metrics, i, widths);

      // Will the overall table fit?
      textWidth = 0;
      for(int i = 0; i < widths.length; ++i)
        textWidth += widths[i];

    } while(width < textWidth);
    // Leftover width becomes the left offset and the gaps between columns, in the form drawRow
    // expects.
    int[] columnEdges = LoadScreenHelper.spreadRemainder(width, widths);
    int[] rowLines    = LoadScreenHelper.spreadRemainder(height, this.columnWidths);

    // Draw the header:
    int y = 17 + rowLines[0];
    g.setFont(this.headerFont.toFont());
    FontMetrics metrics = g.getFontMetrics();
    String[] headers =
      Term.labelsOf((UnitField.isMetric())
                    ? CutListPanel.imperialColumnHeaders
                    : CutListPanel.metricColumnHeaders);
    drawRow(headers, y, columnEdges, widths, metrics, g);

    // Draw each row:
    y += (16 + rowLines[1]);
    g.setFont(this.rowFont.toFont());
    metrics = g.getFontMetrics();
    FastenerRow row;
    for(int i = 0; i < this.rows.length; ++i) {
      row = this.rows[i];
      drawRow(row.cells, y, columnEdges, widths, metrics, g);
      y += (16 + rowLines[i + 2]);
    }
    // Draw column totals:
    g.setFont(this.headerFont.toFont());
    metrics = g.getFontMetrics();
    drawRow(labels, y, columnEdges, widths, metrics, g);
  }
}
