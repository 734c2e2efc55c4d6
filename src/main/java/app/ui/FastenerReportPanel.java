/*
 * Builds a printable fastener report page for a pallet design. It first counts fasteners, using
 * weighted costs in block mode or summed board counts otherwise, and prepares a 3-D picture. It
 * then lays out one to three FastenerGroupPanel tables, depending on which durability groups
 * exist. Titled group panels put their legends into panels by index. Each legend is attached back
 * here and reports its scale through setValue, which pushes one shared scale to every legend once
 * all have reported and they disagree.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JPanel;

import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import app.stringer.Durability;
import geom.Sizes;
import layout.Legend;
import layout.ValueSetter;
import ui2.DurabilityModel;
import ui2.FastenerFactory;
import ui2.WeightedCost;
import ui3.PageLayoutPanel;

public final class FastenerReportPanel extends PageLayoutPanel
                                       implements ValueSetter {
  private PalletDesigner report = null;
  private static Term titleText =
    Term.create("Fastener Description", "Title for fastener report.");
  static Term totalLabel =
    Term.create("Total Fastener Count =", "Aid for displaying fastener total in a pallet.");
  /**
   * Slot 0 is used as the top group, slot 1 as bottom and slot 2 as mat; buildLayout chooses its
   * layout from which of slots 1 and 2 are null.
   */
  private DurabilityModel[] groups = null;
  /**
   * In block mode there are three entries, indexed like the group slots below; otherwise index 1
   * holds top boards and index 0 bottom boards.
   */
  private int[] counts = null;
  Legend[] panels = null;
  /**
   * done[i] and values[i] track the scale last reported by legend i and whether it has reported
   * since the last reset.
   */
  private boolean[] done = null;
  private double[] values = null;
  public static Term shearTitle =
    Term.create("Fastener Shear Index", "A mesurement of nail quality.");
  public static Term withdrawalTitle =
    Term.create("Fastener Withdrawal Index", "A mesurement of nail quality.");
  public FastenerReportPanel(PalletDesigner report) {
    this.report = report;
    this.setLayout(new BorderLayout());
    PalletDesignPanel design = this.report.getPalletDesign();
    this.groups = Durability.getGroups();
    ViewPanel picture;
    if(design.isBlockMode()) {
      WeightedCost[] costs = FastenerFactory.create(false, this.report);
      this.counts = new int[3];
      for(int i = 0; i < costs.length; ++i)
        costs[i].addWeight(this.counts);
      // This overwrites whatever addWeight put in slot 2.
      this.counts[2] = design.getSpanMeasures()[1];
      picture = new DeckPanel(true, 45.0, SceneView.ISO_ANGLE, this.report).getChart();
    } else {
      this.counts = new int[2];
      this.counts[1] = sumCounts(ComponentBoards.topBoards());
      // The first count stays 0 when the design has a top deck only.
      if(!design.hasTopDeck())
        this.counts[0] = sumCounts(ComponentBoards.bottomBoards());
      picture = new QuanenorPanel(true, 45.0, SceneView.ISO_ANGLE, this.report).getChart();
    }
    this.viewDocument = picture;
    picture.scaleBy(0.95);
    picture.setAnimating(true);
    this.buildLayout();
  }
  /**
   * Returns 0 for an empty board set.
   */
  private static int sumCounts(ComponentBoards[] set) {
    int count = 0;
    for(int i = 0; i < set.length; ++i)
      count += set[i].count();
    // The board sum is scaled by the joints a board has, e.g. 10 boards of 2 on 3 stringers give 60.
    return count *= AnalysisSettings.multiplier();
  }
  /**
   * The constructor must fill counts, groups and viewDocument before this runs.
   */
  private void buildLayout() {
    Term title = titleText;
    // outer and inner are the same panel, so group tables, picture and details all go into the
    // single bordered panel.
    JPanel inner, outer = inner = PrintPanel.createBorderedPanel(true, this.report, title.getLabel());
    FastenerReportPanel _this = this;
    inner.add(this.report.getPalletDesign().createDetailPanel(10, false));
    ViewPanel view = this.viewDocument;
    int viewHeight = 230;
    // Hold the picture in a fixed-size white panel.
    JPanel holder = new JPanel();
    holder.setLayout(new BorderLayout());
    holder.setBackground(Color.white);
    holder.setPreferredSize(Sizes.of(600, viewHeight));
    holder.setMaximumSize(Sizes.of(600, viewHeight));
    holder.add(view, BorderLayout.CENTER);
    this.viewPanel = holder;
    this.viewPanel.setPreferredSize(Sizes.of(4000, 200));
    this.viewPanel.setMinimumSize(Sizes.of(4000, 200));
    // Outside block mode counts has only two entries, so the mat count falls back to 0.
    int matCount = (2 < this.counts.length) ? this.counts[2] : 0;
    // Only the first group exists, so one untitled table gets the combined top and bottom count.
    // Its seq of -1 leaves panels null, and no legends are attached.
    if((this.groups[1] == null) && (this.groups[2] == null)) {
      inner.add(
        new FastenerGroupPanel(_this, null, this.counts[0] +
                               this.counts[1], 14,
                               300, _this.groups[0], -1));
      inner.add(Box.createVerticalGlue());
      inner.add(this.viewPanel);
      inner.add(Box.createVerticalGlue());
    } else if(this.groups[2] == null) {
      this.panels = new Legend[2];
      JPanel row = new JPanel(new GridLayout(1, 2));
      FastenerGroupPanel pane_ = 
        new FastenerGroupPanel(_this, "Top Fasteners",
                               this.counts[1], 11, 300, _this.groups[0], 0);
      pane_.setMaximumSize(Sizes.of(320, 400));
      row.add(pane_);
      pane_ = 
        new FastenerGroupPanel(_this, "Bottom Fasteners",
                               this.counts[0], 11, 300, _this.groups[1], 1);
      pane_.setMaximumSize(Sizes.of(320, 400));
      row.add(pane_);
      inner.add(row);
      inner.add(Box.createVerticalGlue());
      inner.add(this.viewPanel);
      inner.add(Box.createVerticalGlue());
    } else if(this.groups[1] == null) {
      this.panels = new Legend[2];
      JPanel row = new JPanel(new GridLayout(1, 2));
      FastenerGroupPanel pane_ = 
        new FastenerGroupPanel(_this, "Top Fasteners",
                               this.counts[0] + this.counts[1], 11,
                               300, _this.groups[0], 0);
      pane_.setMaximumSize(Sizes.of(320, 400));
      row.add(pane_);
      pane_ = 
        new FastenerGroupPanel(_this, "Mat Fasteners",
                               matCount, 11, 300, _this.groups[2], 1);
      pane_.setMaximumSize(Sizes.of(320, 400));
      row.add(pane_);
      inner.add(row);
      inner.add(Box.createVerticalGlue());
      inner.add(this.viewPanel);
      inner.add(Box.createVerticalGlue());
    } else {
      this.panels = new Legend[3];
      JPanel grid = new JPanel(new GridLayout(2, 2));
      FastenerGroupPanel _panel = 
        new FastenerGroupPanel(_this, "Top Fasteners",
                               this.counts[1], 11, 300, _this.groups[0], 0);
      _panel.setMaximumSize(Sizes.of(320, 400));
      grid.add(_panel);
      _panel = 
        new FastenerGroupPanel(_this, "Bottom Fasteners",
                               this.counts[0], 11, 300, _this.groups[1], 1);
      _panel.setMaximumSize(Sizes.of(320, 400));
      grid.add(_panel);
      _panel = 
        new FastenerGroupPanel(_this, "Mat Fasteners",
                               matCount, 11, 300, _this.groups[2], 2);
      _panel.setMaximumSize(Sizes.of(320, 400));
      grid.add(_panel);
      grid.add(this.viewPanel);
      inner.add(Box.createVerticalGlue());
      inner.add(grid);
      inner.add(Box.createVerticalGlue());
    }
    // This is skipped in the single-group layout, where no legends were registered.
    if(this.panels != null) {
      this.done = new boolean[this.panels.length];
      this.values =  new double[this.panels.length];
      for(int i = 0; i < this.panels.length; ++i) {
        // Each legend reports its scale back through setValue:
        this.panels[i].attach(i, _this);
        this.panels[i].setScale(Float.MAX_VALUE);
      }
    }
    PageLayoutPanel.applySizeTo(true, outer);
    this.add(outer, BorderLayout.CENTER);
  }
  /**
   * For example, with two legends, legend 0 reports 5.0 and nothing happens because legend 1 has
   * not reported. Then legend 1 reports 8.0; both are done but 5.0 differs from 8.0, so both
   * legends get scale 8.0, their flags reset and the UI refreshes. Had legend 1 also reported 5.0,
   * nothing would change. A repeat report from a legend already marked done only updates its
   * stored value.
   */
  @Override
  public final void setValue(int id, double value) {
    this.values[id] = value;
    if(!this.done[id]) {
      this.done[id] = true;
      boolean alldone = true, match = true;
      for(int i = 0; i < this.done.length; ++i)
        if(!this.done[i]) {
          alldone = false;
          // Pushing i past the end stops the scan at the first legend that has not reported.
          i = this.done.length;
        } else 
          match &= this.values[i] == value;
      if(alldone && !match) {
        for(int i = 0; i < this.done.length; ++i) {
          this.panels[i].setScale(value);
          this.done[i] = false;
        }
        this.updateUI();
      }
    }
  }
}
