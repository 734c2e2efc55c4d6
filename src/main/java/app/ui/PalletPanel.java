/*
 * Builds a printable page that summarizes a pallet design. From top to bottom it holds two tilted
 * 3D charts, a component section of board rows and a parts table, a nail count bar, a notes header
 * and two dimension diagrams, added in that order. The constructor builds everything once and
 * branches on block mode. In block mode the rows come from segments grouped by layer; otherwise
 * they come from ComponentBoards and AnalysisSettings static data. layoutRows then balances the
 * rows and table into two columns by moving rows to the right or splitting the table.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import app.chart.DiagramPanel;
import app.gui.LoadScreenHelper;
import app.gui.SpecificationPanels;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.license.AppUtils;
import app.pallet2.PalletTerms;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import app.pallet3.PalletPlan;
import app.pallet3.PartGroup;
import app.pallet3.Board;
import stringer.BoardSolver;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import quanenor.QuanenorLayout;
import format2.Millimeter;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import ui3.PageLayoutPanel;

/**
 * The constructor assigns the inherited zoom, viewDocument, editDocument, viewPanel and editPanel
 * before it sizes the page and scales the charts at its end.
 */
public final class PalletPanel extends PageLayoutPanel {
  private PalletDesigner spec = null;
  private PalletDesignPanel settings;
  private DiagramPanel leftDiagram;
  private DiagramPanel rightDiagram;
  /**
   * Each row's margin is set to gap, and gap is passed into the row height measurement in
   * layoutRows, so changing it shifts the column balance.
   */
  int gap = ImageLoader.scale(12);
  int margin = ImageLoader.scale(10);
  static final String[] SPECIES_LABELS = {"one species class", "two species classes", "three species classes"};
  public PalletPanel(PalletDesigner spec) {
    zoom = 2.0;
    this.spec = spec;
    PalletPlan settings = this.spec.getActiveRuns();
    leftDiagram = settings.leftView.build();
    rightDiagram = settings.rightView.build();

      this.settings = this.spec.getPalletDesign();
      if (this.settings.isBlockMode()) {
        // Block mode builds DeckPanel charts, otherwise QuanenorPanel; the view chart (true) and
        // edit chart (false) tilt by half the isometric angle in opposite directions.
        viewDocument = new DeckPanel(true, 45.0, 0.5 * SceneView.ISO_ANGLE, this.spec).getChart();
        editDocument = new DeckPanel(false, 45.0, -0.5 * SceneView.ISO_ANGLE, this.spec).getChart();
      } else {
        viewDocument = new QuanenorPanel(true, 45.0, 0.5 * SceneView.ISO_ANGLE, this.spec).getChart();
        editDocument = new QuanenorPanel(false, 45.0, -0.5 * SceneView.ISO_ANGLE, this.spec).getChart();
      }
      // The header is added first because each later add call stacks below the one before it, so
      // the order of the calls is the order on the page.
      PrintPanel.fillFramedPanel(true, this.spec, "Pallet Specifications", this);

      this.add(this.settings.spacer(10, false));
      this.add(Box.createVerticalGlue());
      // The view chart gets a fixed height of 210 and the edit chart 180, both 600 wide (see
      // createSizedPanel).
      viewPanel = PalletPanel.createSizedPanel(210, viewDocument);
      this.add(viewPanel);
      this.add(Box.createVerticalGlue());

      editPanel = PalletPanel.createSizedPanel(180, editDocument);
      this.add(editPanel);
      this.add(Box.createVerticalGlue());
      JPanel summaryPanel = PrintPanel.createLabelBar(10, "Components");
      this.add(summaryPanel);
      if (this.settings.isBlockMode()) {
        int design = this.settings.getArrangementIndex();
        // The row count comes from the style group size of the arrangement. Rows 0 to 2 are always
        // filled, row 3 only when the length is 4 or 5, and row 4 only when it is 5.
        PalletRow[] rows = new PalletRow[BoardSolver.styleGroupSizes[design]];
        double[] coords = new double[6];
        // groupSegments fills the six coords. The thickness of layer L is coords[L] - coords[L +
        // 1], both for the block row and in createBoardRow.
        Segment2[] segments = this.settings.groupSegments(true, design, coords);
        this.settings.applyLayer(true, design, segments);
        // This tally indexes by kind(), so every segment kind must lie between 0 and 6.
        int[] faceCounts = new int[7];
        for (int k = 0; k < segments.length; ++k) {
          int layer = segments[k].kind();
          ++faceCounts[layer];
        }
        // Segment ends are measured relative to this half length in createBoardRow.
        double centerLine = 0.5 * this.settings.getLengthValue(true);
        // With fewer than four rows there is no bottom layer, so the titles drop the "Top" prefix
        // and row 0 gets no layout.
        if (rows.length < 4) {
          rows[0] = this.createBoardRow(centerLine, "Deckboards", "Boards", "Thickness", 0, coords, segments, null, null);
          rows[1] = this.createBoardRow(centerLine, "Stringerboards", "Boards", "Thickness", 1, coords, segments, null, null);
        } else {
          rows[0] = this.createBoardRow(centerLine, "Top Deckboards", "Boards", "Thickness", 0, coords, segments, BoardSettings.topLayout, null);
          rows[1] = this.createBoardRow(centerLine, "Top Stringerboards", "Boards", "Thickness", 1, coords, segments, null, null);
        }
        // Layer 2 is the block layer. It gets a PalletRow built from rail spans rather than a
        // createBoardRow call, but its thickness follows the same coords rule.
        double topPalletThickness = coords[2] - coords[3];
        rows[2] = new PalletRow(this, "Pallet Blocks", topPalletThickness, this.settings.getBottomRailSpanAlt(), this.settings.getTopRailSpan(), 0, null, null);
        if (rows.length == 4) {
          // Designs 0 and 1 get perimeter base boards. Design 2 gets uni-directional boards
          // without a layout, and any other design adds topLayout and its rail points.
          if (design != 0 && design != 1) {
            String label = "Uni-directional Boards";
            if (design == 2) {
              rows[3] = this.createBoardRow(centerLine, label, "Boards", "Thickness", 3, coords, segments, null, null);
            } else {
              rows[3] = this.createBoardRow(centerLine, label, "Boards", "Thickness", 3, coords, segments, BoardSettings.topLayout, this.settings.getRailPointsAt(design));
            }
          } else {
            String label = "Perimeter Base Boards";
            rows[3] = this.createBoardRow(centerLine, label, "Boards", "Thickness", 3, coords, segments, null, null);
          }
        } else if (rows.length == 5) {
          rows[3] = this.createBoardRow(centerLine, "Bottom Stringerboards", "Boards", "Thickness", 3, coords, segments, null, null);
          // Design 5 has no layout, design 6 has topLayout only, and other five-row designs also
          // pass their rail points.
          if (design == 5) {
            rows[4] = this.createBoardRow(centerLine, "Bottom Deckboards", "Boards", "Thickness", 4, coords, segments, null, null);
          } else if (design == 6) {
            rows[4] = this.createBoardRow(centerLine, "Bottom Deckboards", "Boards", "Thickness", 4, coords, segments, BoardSettings.topLayout, null);
          } else {
            rows[4] = this.createBoardRow(centerLine, "Bottom Deckboards", "Boards", "Thickness", 4, coords, segments, BoardSettings.topLayout, this.settings.getRailPointsAt(design));
          }
        }
        PartGroup[] partGroups = PartGroup.forDesign(this.settings);
        String[] columns = new String[partGroups.length];
        double[] nailTotals = new double[partGroups.length];
        Board[] materials = new Board[partGroups.length];
        int mode = this.settings.getArrangementIndex();
        double[] dimensions = new double[6];
        // A second groupSegments call fills a separate dimensions array, which each segment's
        // measure reads below.
        Segment2[] segs = this.settings.groupSegments(true, mode, dimensions);
        Segment2[][] segsByFace = Segment2.groupByFace(segs);
        Segment2[][][] segsByLayer = Segment2.groupByLayer(mode, segsByFace);
        // Rows are sized by the face count while the loop runs over the layer count, so there must
        // be no more layers than faces. Each row holds the outer length at index 0 and the inner
        // length at index 1.
        double[][] layerLengths = new double[segsByFace.length][2];
        for (int k = 0; k < segsByLayer.length; ++k) {
          Segment2[][] layer;
          double outer = 0.0;
          double inner = 0.0;
          int j = 0;
          // Index 0 of a layer lists its outer segments and index 1 its inner ones. For example,
          // outer measures 1200 and 1200 with one inner measure of 800 give {2400, 800}.
          while (j < (layer = segsByLayer[k])[0].length) {
            Segment2 seg;
            outer += (seg = layer[0][j]).measure(dimensions);
            ++j;
          }
          j = 0;
          while (j < layer[1].length) {
            Segment2 seg;
            inner += (seg = layer[1][j]).measure(dimensions);
            ++j;
          }
          layerLengths[k][0] = outer;
          layerLengths[k][1] = inner;
        }
        for (int k = 0; k < partGroups.length; ++k) {
          // Each part group writes entry k of the three parallel arrays, which BoardTable then
          // reads together.
          partGroups[k].fill(mode, layerLengths, k, columns, nailTotals, materials);
        }
        BoardTable qTable = new BoardTable(this, columns, nailTotals, materials);
        this.layoutRows(rows, qTable, this);
      } else {
        // The third row is the alternate row and exists only when there is no top deck.
        PalletRow[] rows = new PalletRow[this.settings.hasTopDeck() ? 2 : 3];
        QuanenorLayout layout;
        if (this.settings.isBlockMode()) {
          layout = BoardSettings.topLayout;
        } else {
          layout = AnalysisSettings.sideLayout;
        }
        rows[0] = new PalletRow(this, "Top Deckboards", this.spec.getStepCountValue(), PalletPanel.toDoubles(ComponentBoards.topDeckSpan), this.spec.getWidthOfDesign(), 3, layout, null);
        // The second cell of the notch label reflects whether partial 4-way is on.
        String[] notch = new String[]{"Notch:", AnalysisSettings.isPartial4Way() ? "  Partial 4way" : "  2way"};
        if (AnalysisSettings.isPartial4Way()) {
          // formatValue shows "N/A" for each value unless AnalysisSettings.positions is non-empty.
          String[] notchValues = new String[]{PalletPanel.formatValue(AnalysisSettings.depth()), PalletPanel.formatValue(AnalysisSettings.quanenorLength()), PalletPanel.formatValue(AnalysisSettings.location()), PalletPanel.formatValue(AnalysisSettings.radius())};
          rows[1] = new PalletRow(this, new String[][]{notchValues}, new String[]{"Depth:", "Quanenor Length:", "Location:", "Radius:"}, notch);
        } else {
          rows[1] = new PalletRow(this, null, null, notch);
        }
        double[] altVals = null;
        QuanenorLayout altLayout = null;
        double[] altVals2 = null;
        // Row 2 is built only in the three-row case.
        if (2 < rows.length) {
          PalletRow row;
          if (this.settings.isBlockMode()) {
            QuanenorLayout altLayout2 = BoardSettings.topLayout;
            altVals = this.settings.getStringerSpansAlt();
            String altLabel = PalletTerms.altCombo.text();
            row = new PalletRow(this, altLabel, 0.0, null, PalletDesigner.getGlobalValue(), 2, altLayout2, altVals);
          } else {
            altVals2 = ComponentBoards.altSpanValues();
            if (this.settings.doubleWingCheck.isSelected()) {
              altLayout = AnalysisSettings.sideLayout;
              altVals = ComponentBoards.doubleWingValues();
            }
            String altLabel = PalletTerms.altCombo.text();
            double[] alternates = PalletPanel.toDoubles(ComponentBoards.alternateSpans);
            row = new PalletRow(this, altLabel, altVals2, alternates, PalletDesigner.getGlobalValue(), 2, altLayout, altVals);
          }
          rows[2] = row;
        }
        PartGroup[] partGroups = PartGroup.forDesign(this.settings);
        String[] columns = new String[partGroups.length];
        double[] nailTotals = new double[partGroups.length];
        Board[] materials = new Board[partGroups.length];
        for (int k = 0; k < partGroups.length; ++k) {
          // This non-block overload of fill takes the top-deck flag instead of the layer lengths.
          partGroups[k].fill(this.settings.hasTopDeck(), k, columns, nailTotals, materials);
        }
        BoardTable qLayers = new BoardTable(this, columns, nailTotals, materials);
        // The width of 500 matches the preferred width layoutRows gives the two-column layer.
        qLayers.setPreferredSize(Sizes.dimension(500, qLayers.height()));
        this.layoutRows(rows, qLayers, this);
      }
      JPanel cols = new JPanel(new GridLayout(1, 2));
      cols.setBackground(new Color(16777215));
      Box countRow = Box.createHorizontalBox();
      countRow.setBackground(new Color(16777215));
      // The non-block array has a fixed second value of 0, so it always takes the single "Total
      // number of nails" branch below.
      int[] counts = this.settings.isBlockMode() ? this.settings.getSpanMeasures() : new int[]{ComponentBoards.countNails(), 0};
      JLabel countLabel = new JLabel(counts[0] + "");
      countLabel.setFont(LoadScreenHelper.fontPlain12.font());
      // Only a block-mode count with a non-zero second value adds the separate fastener label and
      // its count.
      if (counts[1] == 0) {
        countRow.add(new JLabel("Total number of nails: "));
        countRow.add(countLabel);
      } else {
        countRow.add(new JLabel("Nail count: "));
        countRow.add(countLabel);
        countRow.add(Box.createHorizontalGlue());
        countRow.add(new JLabel(CutListPanel.matFastenerLabel.getLabel() + ": "));
        JLabel altLabel = new JLabel(counts[1] + "");
        altLabel.setFont(LoadScreenHelper.fontPlain12.font());
        countRow.add(altLabel);
      }
      JPanel labelWrapper = PalletPanel.createCenteredPanel(countRow);
      AppUtils.setDefaultMatteBorder(9, labelWrapper);
      cols.add(labelWrapper);
      JLabel note = this.settings.getSelectedLabel();
      JPanel noteWrapper = PalletPanel.createCenteredPanel(note);
      AppUtils.setDefaultMatteBorder(8, noteWrapper);
      cols.add(noteWrapper);
      this.add(cols);

      JPanel labelPanel = new JPanel(new BorderLayout());
      // The maximum height of 12 keeps the notes bar a thin strip even under vertical glue.
      labelPanel.setMaximumSize(Sizes.dimension(731, 12));
      AppUtils.setDefaultMatteBorder(10, labelPanel);
      JLabel notesHeader = new JLabel("Notes:");
      notesHeader.setFont(FontFactory.font(FontFactory.DEFAULT_FAMILY, FontFactory.DEFAULT_STYLE, 9));
      labelPanel.setBackground(Color.LIGHT_GRAY);
      labelPanel.add(SpecificationPanels.centeredRow(notesHeader), "Center");
      this.add(labelPanel);

      JPanel dimRow = new JPanel(new GridLayout(1, 2));
      dimRow.setBackground(new Color(16777215));
      dimRow.add(PalletPanel.createFramedPanel(1, this.leftDiagram));
      dimRow.add(PalletPanel.createFramedPanel(0, this.rightDiagram));
      this.add(dimRow);

    // Charts are scaled to 0.9 after the page is sized. Only the view chart animates.
    PalletPanel.applySizeTo(true, this);
    viewDocument.scaleBy(0.9);
    viewDocument.setAnimating(true);
    editDocument.scaleBy(0.9);
    editDocument.setAnimating(false);
  }

  /**
   * Balances rows and table across two columns of a 1x2 grid. Rows start in the left column and
   * the table starts in the right. Trailing rows can move right, or, when the right column is
   * taller, the head of the table moves left under the rows. The last left row is marked with slot
   * 1 only when the table is not split.
   */
  private void layoutRows(PalletRow[] rows, BoardTable table, JPanel panel) {
    PalletRow current;
    JPanel topLayer = new JPanel(new GridLayout(1, 2));
    topLayer.setBackground(new Color(16777215));
    JPanel leftColumn = new JPanel();
    leftColumn.setLayout(new BoxLayout(leftColumn, BoxLayout.Y_AXIS));
    leftColumn.setBackground(new Color(16777215));
    int leftLine = 0;
    int[] heights = new int[rows.length];
    for (int k = 0; k < rows.length; ++k) {
      PalletRow row;
      (row = rows[k]).margin = this.gap;
      // Per-row heights are kept for the balancing loops below.
      leftLine += heights[k] = row.content.height(true, this.gap);
    }
    int lower = table.height();
    int upper = rows.length;
    int boundary = 0;
    int delta;
    // Moving a row of height h changes the difference by 2h, so a row moves only if the left
    // column stays at least as tall. For example, heights {100, 80, 60} against a table of 90 give
    // a delta of 150. The row of 60 moves (120 <= 150, leaving delta 30), and the row of 80 stays
    // (160 > 30), so the columns end at 180 and 150.
    if ((delta = leftLine - lower) > 0) {
      // move trailing rows to the right column while the left one is clearly taller
      while (1 < upper && 2 * heights[upper - 1] <= delta) {
        lower += heights[--upper];
        delta -= 2 * heights[upper];
        leftLine -= heights[upper];
      }
    } else {
      // find where to split the table when the right column is taller
      int cutoff = -delta;
      int[] tableHeights = table.sizes;
      // At least one table entry always stays on the right. For example, with a cutoff of 150 and
      // sizes {50, 60, 70}, entry 0 moves (100 < 150, cutoff becomes 50), entry 1 stays (120 >=
      // 50), and boundary becomes 1. A delta of 0 gives a cutoff of 0, so no entry moves.
      while (boundary < tableHeights.length - 1 && 2 * tableHeights[boundary] < cutoff) {
        cutoff -= 2 * tableHeights[boundary++];
      }
      if (boundary > 0) {
        // The heights of all entries before the boundary are shifted between the two column
        // totals.
        for (int i = 0; i < boundary; ++i) {
          leftLine += tableHeights[i];
          lower -= tableHeights[i];
        }
      }
    }
    int k = 0;
    while (k < upper) {
      (current = rows[k]).slot = 3;
      leftColumn.add(current);
      ++k;
    }
    JPanel rightColumn;
    // Without a split, the whole table goes on the right beneath any rows moved there, which get
    // slot 2.
    if (boundary == 0) {
      rows[upper - 1].slot = 1;
      topLayer.add(leftColumn);
      rightColumn = new JPanel();
      rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
      rightColumn.setBackground(new Color(16777215));
      for (k = upper; k < rows.length; ++k) {
        (current = rows[k]).slot = 2;
        rightColumn.add(current);
      }
      rightColumn.add(table);
    } else {
      // With a split, no rows were moved, so the left part goes under all the rows and the right
      // column holds only the rest of the table.
      BoardTable[] split = table.splitAt(boundary);
      BoardTable leftPart = split[0];
      BoardTable rightPart = split[1];
      leftColumn.add(leftPart);
      topLayer.add(leftColumn);
      rightColumn = new JPanel();
      rightColumn.setLayout(new BoxLayout(rightColumn, BoxLayout.Y_AXIS));
      rightColumn.setBackground(new Color(16777215));
      rightColumn.add(rightPart);
    }
    topLayer.add(rightColumn);
    // The preferred height is the taller column total plus 20.
    int total = 20 + Math.max(leftLine, lower);
    topLayer.setPreferredSize(Sizes.dimension(500, total));
    panel.add(topLayer);
  }

  private static JPanel createFramedPanel(int geometry, DiagramPanel content) {
    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.setBackground(new Color(16777215));
    wrapper.add(content, "Center");
    AppUtils.setDefaultMatteBorder(geometry, wrapper);
    return wrapper;
  }

  /**
   * Collects the spans of the segments in the given layer, projected against centerLine. Each span
   * stores the larger end as high and the smaller as low, so high >= low. The thickness comes from
   * coords[layer] and coords[layer + 1], so layer must be below 5.
   */
  private PalletRow createBoardRow(double centerLine, String title, String fieldName, String textLabel, int layer, double[] coords, Segment2[] segments, QuanenorLayout layout, double[] extraValues) {
    ArrayList<BoardSpan> spanEntries = new ArrayList<BoardSpan>();
    int k = 0;
    while (k < segments.length) {
      Segment2 seg;
      if ((seg = segments[k]).group() == layer) {
        double left = seg.startAt(centerLine);
        double right = seg.endAt(centerLine);
        spanEntries.add(left < right ? new BoardSpan(this, right, left) : new BoardSpan(this, left, right));
      }
      ++k;
    }
    double topArea = coords[layer] - coords[layer + 1];
    return new PalletRow(this, title, fieldName, textLabel, topArea, spanEntries, 0, layout, extraValues);
  }

  /**
   * Setting the same preferred and maximum size stops the vertical BoxLayout from stretching the
   * chart.
   */
  private static JPanel createSizedPanel(int height, ViewPanel document) {
    JPanel wrapper = new JPanel();
    wrapper.setLayout(new BorderLayout());
    wrapper.setBackground(Color.white);
    wrapper.setPreferredSize(Sizes.dimension(600, height));
    wrapper.setMaximumSize(Sizes.dimension(600, height));
    wrapper.add(document, "Center");
    return wrapper;
  }

  /**
   * Glue on both sides in both directions centers the component horizontally and vertically in its
   * grid cell.
   */
  private static JPanel createCenteredPanel(JComponent component) {
    JPanel wrapper = new JPanel();
    wrapper.setBackground(new Color(16777215));
    wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
    wrapper.add(Box.createVerticalGlue());
    Box topRow = Box.createHorizontalBox();
    topRow.setBackground(new Color(16777215));
    topRow.add(Box.createHorizontalGlue());
    topRow.add(component);
    topRow.add(Box.createHorizontalGlue());
    wrapper.add(topRow);
    wrapper.add(Box.createVerticalGlue());
    return wrapper;
  }

  /**
   * Returns the widths in list order. An empty list gives an empty array.
   */
  private static double[] toDoubles(ArrayList<ComponentBoards> alternates) {
    double[] result = new double[alternates.size()];
    for (int k = 0; k < result.length; ++k) {
      result[k] = alternates.get(k).getWidth();
    }
    return result;
  }

  /**
   * A value is formatted only when AnalysisSettings.positions is non-empty and partial 4-way is
   * on; otherwise the result is "N/A".
   */
  private static String formatValue(double value) {
    String text = "N/A";
    if (AnalysisSettings.positions.size() > 0 && AnalysisSettings.isPartial4Way()) {
      text = Millimeter.formatWithDigits(value, 0, 3);
    }
    return text;
  }
}
