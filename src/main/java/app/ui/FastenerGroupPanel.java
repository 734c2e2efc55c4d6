/*
 * Builds one bordered summary block for a fastener group: a total-count row, a table of the
 * model's name, rows and notes plus rounded shear and withdrawal indices, and a legend strip from
 * the model's stats. With a title, the count row and heading sit at the top; without one, the
 * count row moves to the bottom. When seq is non-negative, the strip's legend is stored in the
 * parent report's panels array, so the parent can later coordinate legend scales.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.gui.GridTable;
import app.gui.LoadScreenHelper;
import app.gui.SpecificationPanels;
import geom.FontFactory;
import geom.Sizes;
import layout.Strip;
import layout.StripPanel;
import ui2.DurabilityModel;
import ui2.FastenerStats;

final class FastenerGroupPanel extends JPanel {
  /* Summary table and legend strip for one group of fasteners. */
  FastenerGroupPanel(FastenerReportPanel parent, String title, int count, int fontSize,
                     int maxPageWidth, DurabilityModel encoder, int seq) {
    this.setLayout(new BorderLayout());
    Box top = Box.createHorizontalBox();
    top.setBackground(Color.WHITE);
    // The label joins the shared report label and the count, as in "Total Fastener Count = 120".
    JLabel totalCount = new JLabel(FastenerReportPanel.totalLabel.getLabel() + ' ' + count);
    top.add(Box.createHorizontalGlue());
    top.add(totalCount);
    top.add( Box.createHorizontalGlue());
    // The table's margin equals the font size, so larger fonts get proportionally wider margins.
    int margin = fontSize;
    if(title != null) {
      Box header = Box.createVerticalBox();
      JLabel head;
      (head = new JLabel(title)).setBackground(Color.WHITE);
      head.setFont(LoadScreenHelper.fontBold16.toFont());
      header.add(top);
      header.add(SpecificationPanels.centeredRow(head));
      header.add(top);
      this.add(header, BorderLayout.NORTH);
      this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    }
    FastenerStats stats = encoder.stats;
    this.setBackground(Color.WHITE);
    ArrayList<String[]> rows = new ArrayList<String[]>();
    // Row order is the model's name, then its own rows, then its notes, then the two indices.
    rows.add(new String[] { encoder.getName() });
    encoder.addRows(rows);
    rows.add(new String[] { encoder.getNotes() });
    rows.add(new String[] {
               FastenerReportPanel.shearTitle.getLabel(),
               "" + (int)(0.5 + stats.getShear()) });
    rows.add(new String[]  { FastenerReportPanel.withdrawalTitle.getLabel(),
                             "" + (int)(0.5 + stats.getWithdrawal()) });
    GridTable textGrid = new GridTable(4, 2, rows);
    textGrid.setFont(FontFactory.create(FontFactory.FAMILY, Font.PLAIN, fontSize));
    // Column 0 holds the row labels, which are set in bold.
    textGrid.setColumnFont(0, FontFactory.create(FontFactory.FAMILY, FontFactory.BOLD, fontSize));
    textGrid.setBordered(true);
    StripPanel panel = new StripPanel();
    panel.setMargin(margin);
    panel.setLegend(stats.getLegend());
    panel.addStrip(new Strip(1, 2, 1.0, textGrid));
    this.add(panel, BorderLayout.CENTER);
    if(0 <= seq)
      parent.panels[seq] = panel.getLegend();
    this.setMaximumSize(Sizes.of(4000, 300));
    if(title == null)
      this.add(top, BorderLayout.SOUTH);
    this.setBackground(Color.WHITE);
  }
}
