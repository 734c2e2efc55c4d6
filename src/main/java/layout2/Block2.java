/*
 * Models one rectangular package footprint on a pallet, kept in pallet units in bounds as [xmin,
 * xmax, ymin, ymax] with y growing upward, plus a derived pixel rectangle, label box and kind
 * marker for drawing. layoutLabel maps bounds to screen space and recomputeBounds maps back, so
 * either side can be edited and then resynchronised. Placement helpers test the footprint against
 * the pallet edges and against every block in the board's packages list, with a small tolerance so
 * that touching edges count as clear. A Vertex converts to and from a center-relative form whose y
 * axis is negated.
 */
package layout2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

import app.layout2.Vertex;
import format2.Millimeter;
import app.license.AppUtils;

// One rectangular footprint on the pallet: a single package or a member of a group


final class Block2 implements Comparable {

  /**
   * Tolerance for every edge comparison, so rounding noise never turns touching rectangles into an
   * overlap or a gap.
   */
  private static final double RELAXATION_EPS = 1.0e-10;

  /**
   * Shared panel that supplies pallet size, pixel scale, font metrics, the packages list and the
   * side stacks.
   */
  private PalletPanel2 board;
  /**
   * Count shown in the label; a value of zero is replaced by initNumber.
   */
  int number;
  PlacedBlock group;
  boolean marked;
  /**
   * Pallet-unit edges in the order xmin, xmax, ymin, ymax; every geometry method below relies on
   * this order.
   */
  double[] bounds;
  /**
   * Four optional neighbour slots, created on the first non-null setNeighbor; isDangling reads
   * slots 2 and 3.
   */
  Block2[] neighbors;
  NodeChain link;

  // screen rectangle in pixels, top-left origin
  private int screenX;
  private int screenY;
  private int screenWidth;
  private int screenHeight;
  /**
   * Footprint size in pallet units, taken from board.boundsAt in setKind and used to rebuild
   * bounds from a screen position.
   */
  private double unitWidth;
  private double unitHeight;
  double scale;

  /**
   * White label box holding text, centred in the screen rectangle by layoutLabel.
   */
  private int labelX;
  private int labelY;
  private int labelWidth;
  private int labelHeight;
  private String text;

  /**
   * Kind marker geometry: a slanted line start and length plus a filled bar, computed by
   * layoutLabel and drawn only in fast mode.
   */
  private int lineX;
  private int lineY;
  private int lineLength;
  private int rectX;
  private int rectY;
  private int rectWidth;
  private int rectHeight;

  /**
   * Only the copy constructor touches this, and it gives the copy its own clone.
   */
  private double[] savedBounds;
  /**
   * Always 0..5 after setKind; codes of 6 and above are stored as code minus 4 with flipped set.
   */
  int kind;
  boolean flipped;
  int rank;

  /**
   * setKind must run before initNumber, because initNumber divides by the scale that setKind
   * loads.
   */
  Block2(PalletPanel2 board, int kind) {
    this.board = board;
    number = 0;
    group = null;
    marked = false;
    bounds = new double[4];
    neighbors = null;
    link = null;
    labelX = 0;
    labelY = 0;
    labelWidth = 0;
    labelHeight = 0;
    screenX = 0;
    screenY = 0;
    screenWidth = 0;
    unitWidth = 0;
    screenHeight = 0;
    unitHeight = 0;
    scale = 0;
    savedBounds = null;
    this.kind = 0;
    flipped = false;
    setKind(kind);
    initNumber();
  }

  /**
   * Copies geometry, pixel and label sizes, kind, flip, mark and number; group, neighbours, link,
   * scale and the marker fields start empty or zero.
   */
  Block2(PalletPanel2 board, Block2 source) {
    this.board = board;
    number = 0;
    group = null;
    marked = false;
    bounds = new double[4];
    neighbors = null;
    link = null;
    labelX = 0;
    labelY = 0;
    labelWidth = 0;
    labelHeight = 0;
    screenX = 0;
    screenY = 0;
    screenWidth = 0;
    unitWidth = 0;
    screenHeight = 0;
    unitHeight = 0;
    scale = 0;
    savedBounds = null;
    kind = 0;
    flipped = false;
    System.arraycopy(source.bounds, 0, bounds, 0, 4);
    screenX = source.screenX;
    labelX = source.labelX;
    screenY = source.screenY;
    labelY = source.labelY;
    screenWidth = source.screenWidth;
    labelWidth = source.labelWidth;
    unitWidth = source.unitWidth;
    unitHeight = source.unitHeight;
    screenHeight = source.screenHeight;
    labelHeight = source.labelHeight;
    kind = source.kind;
    flipped = source.flipped;
    marked = source.marked;
    kind = source.kind;
    number = source.number;
    if (source.savedBounds != null) {
      savedBounds = AppUtils.cloneDoubles(source.savedBounds);
    }
  }

  /**
   * Rebuilds pallet bounds from a center-relative spec; for example a pallet length 1200, a unit
   * width 400 and a coordX 100 give a margin of 400 and x bounds 500..900, which is centred at
   * 700, that is 100 right of the pallet centre 600.
   */
  Block2(PalletPanel2 board, Vertex vertex) {
    this.board = board;
    number = 0;
    group = null;
    marked = false;
    bounds = new double[4];
    neighbors = null;
    link = null;
    labelX = 0;
    labelY = 0;
    labelWidth = 0;
    labelHeight = 0;
    screenX = 0;
    screenY = 0;
    screenWidth = 0;
    unitWidth = 0;
    screenHeight = 0;
    unitHeight = 0;
    scale = 0;
    savedBounds = null;
    kind = 0;
    flipped = false;
    // The spec's scale field carries the count; when it is zero, initNumber below derives one.
    number = vertex.scale;
    setKind(vertex.kind);

    double margin = 0.5 * (board.palletLength - unitWidth);
    bounds[0] = vertex.coordX + margin;
    bounds[1] = bounds[0] + unitWidth;
    margin = 0.5 * (board.palletDepth - unitHeight);
    // The spec's y points the other way, so it is negated before the margin is added.
    bounds[2] = -vertex.coordY + margin;
    bounds[3] = bounds[2] + unitHeight;
    initNumber();
  }

  /**
   * Default count is board.epsilon divided by the kind's scale, truncated and never below 1; for
   * example epsilon 10 and scale 3 give 3.
   */
  private void initNumber() {
    if (number == 0) {
      number = Math.max(1, (int) (board.epsilon / scale));
    }
  }

  /**
   * Copies this count to the side-stack block of the same kind, if there is one, and relays out
   * its label so the new number shows.
   */
  final void propagateNumber() {
    Block2 sideStack;
    if ((sideStack = board.sideStacks[kind]) != null) {
      sideStack.number = number;
      sideStack.layoutLabel();
    }
  }

  /**
   * Codes 6 and above become flipped variants of codes 2 and up, so 6 maps to kind 2 and 7 to kind
   * 3; the extents are still looked up with the unreduced code.
   */
  private void setKind(int kind) {
    flipped = 6 <= kind;
    if (flipped) {
      this.kind = kind - 4;
    } else {
      this.kind = kind;
    }

    double[] extents = board.boundsAt(kind);
    unitWidth = extents[0];
    unitHeight = extents[2];
    scale = extents[1];
  }

  /**
   * Registers this block in board.packages and adds its group to labels only once, using
   * group.flag as the marker for groups already added while the flag stays set.
   */
  final void collectGroup(ArrayList labels) {
    board.packages.add(this);
    if (group != null && !group.flag) {
      labels.add(group);
      group.flag = true;
    }
    layoutLabel();
  }

  /**
   * Returns false only when both blocks belong to the same non-null group; two ungrouped blocks
   * always count as separate.
   */
  final boolean isSeparateFrom(Block2 other) {
    if (group != null && group == other.group) {
      return false;
    }
    return true;
  }

  /**
   * Moves the pallet rectangle by offsets[0] in x and offsets[1] in y; the screen fields wait for
   * the next layoutLabel.
   */
  final void shift(double[] offsets) {
    bounds[0] += offsets[0];
    bounds[1] += offsets[0];
    bounds[2] += offsets[1];
    bounds[3] += offsets[1];
  }

  /**
   * True only for an ungrouped block whose slot 3 is empty or grouped while slot 2 holds an
   * ungrouped block.
   */
  final boolean isDangling() {
    boolean result = false;
    Block2 neighbor;

    if (neighbors != null && group == null
        && ((neighbor = neighbors[3]) == null || neighbor.group != null)
        && (neighbor = neighbors[2]) != null && neighbor.group == null) {
      result = true;
    }

    return result;
  }

  /**
   * Setting null when no array exists is a no-op, so blocks without neighbours never allocate.
   */
  final void setNeighbor(int index, Block2 block) {
    if (neighbors != null) {
      neighbors[index] = block;
    } else if (block != null) {
      neighbors = new Block2[4];
      neighbors[index] = block;
    }
  }

  /**
   * Returns null both for an empty slot and for a block that has no neighbour array.
   */
  final Block2 getNeighbor(int index) {
    Block2 result = null;
    if (neighbors != null) {
      result = neighbors[index];
    }
    return result;
  }

  /**
   * Inverse of the Vertex constructor; bounds 500..900 on a 1200 pallet give x = 0.5 * (500 + 900
   * - 1200) = 100, and flipped kinds get their +4 code back.
   */
  final Vertex toSpec() {
    int code = flipped ? kind + 4 : kind;
    Vertex spec = new Vertex(0.5 * (bounds[0] + bounds[1] - board.palletLength), -0.5
        * (bounds[2] + bounds[3] - board.palletDepth), code);
    spec.scale = number;
    return spec;
  }

  /**
   * Widens xRange and yRange, each held as [min, max], so they cover this block; callers seed them
   * before the first call.
   */
  final void expandBounds(double[] xRange, double[] yRange) {
    extendRange(bounds[0], bounds[1], xRange);
    extendRange(bounds[2], bounds[3], yRange);
  }

  private static void extendRange(double lo, double hi, double[] range) {
    range[0] = Math.min(lo, range[0]);
    range[1] = Math.max(hi, range[1]);
  }

  /**
   * True when the block moved by (dx, dy) lies inside the pallet, with edges allowed to sit on the
   * border within the tolerance.
   */
  final boolean fitsIn(double dx, double dy) {
    return 0.0 < dx + bounds[0] + RELAXATION_EPS && 0.0 < dy + bounds[2] + RELAXATION_EPS
        && dx + bounds[1] < board.palletLength + RELAXATION_EPS && dy + bounds[3] < board.palletDepth + RELAXATION_EPS;
  }

  // records the offset in results[kind] if the shifted block stays on the pallet and clear of others


  final void tryPlace(double baseX, double baseY, double[] delta, int kind, Block2 src, double[][] results, boolean[] valid) {
    // The target offset is the base offset plus the candidate delta.
    double tx = baseX + delta[0];
    double ty = baseY + delta[1];

    // A zero offset leaves the block where it already is, so it is accepted at once with a {0, 0}
    // result and no collision test.
    if (Math.abs(tx) < RELAXATION_EPS && Math.abs(ty) < RELAXATION_EPS) {
      valid[kind] = true;
      results[kind] = new double[2];
      return;
    }

    // For every nonzero offset, valid[kind] stays false, and success shows only as results[kind]
    // being set; on failure results[kind] keeps its previous value.
    valid[kind] = false;
    boolean fits;

    // does the whole block fit on the pallet at (tx,ty)?
    if (src.group == null) {
      fits = src.fitsIn(tx, ty);
    } else {
      // A grouped block must keep every member node on the pallet, so each row and column is
      // tested.
      PlacedBlock blk = src.group;
      fits = true;
      for (int i = 0; fits && i < blk.nodes.length; i++) {
        int cols = blk.nodes[i].length;
        for (int j = 0; fits && j < cols; j++) {
          fits = blk.nodes[i][j].fitsIn(tx, ty);
        }
      }
    }

    if (fits) {
      if (src.group == null) {
        // Works on a shifted copy, so src.bounds is not changed while other packages are tested.
        double[] bb = new double[4];
        System.arraycopy(src.bounds, 0, bb, 0, bb.length);
        bb[0] += tx;
        bb[1] += tx;
        bb[2] += ty;
        bb[3] += ty;

        boolean clear = true;
        Iterator it = src.board.packages.iterator();

        while (clear && it.hasNext()) {
          Block2 other;
          if ((other = (Block2) it.next()) != src) {
            clear = other.isClearOf(bb);
          }
        }
        if (clear) {
          results[kind] = PalletPanel2.pair(tx, ty);
        }
      } else {
        PlacedBlock blk = src.group;
        fits = true;
        double[] bb = new double[4];
        // Builds the group's shifted outline from the top-left edges of node [0][0] and the
        // bottom-right edges of the last node, which assumes nodes are ordered from top-left to
        // bottom-right.
        bb[0] = tx + blk.nodes[0][0].bounds[0];
        bb[3] = ty + blk.nodes[0][0].bounds[3];
        bb[1] = tx + blk.nodes[blk.nodes.length - 1][blk.columns - 1].bounds[1];
        bb[2] = ty + blk.nodes[blk.nodes.length - 1][blk.columns - 1].bounds[2];

        for (Iterator it = blk.owner.packages.iterator(); fits && it.hasNext();) {
          Block2 other = (Block2) it.next();
          // Members of the same group are skipped so the group never collides with itself.
          if (blk != other.group) {
            fits = other.isClearOf(bb);
          }
        }
        if (fits) {
          results[kind] = PalletPanel2.pair(tx, ty);
        }
      }
    }
  }

  /**
   * Clear when the rectangles are apart on either axis; for example x 0..10 against r x 10..20 is
   * clear because shared edges are tolerated.
   */
  final boolean isClearOf(double[] r) {
    return bounds[1] < r[0] + RELAXATION_EPS || r[1] < bounds[0] + RELAXATION_EPS
        || bounds[3] < r[2] + RELAXATION_EPS || r[3] < bounds[2] + RELAXATION_EPS;
  }

  /**
   * Writes the lower-left corner and then the upper-right corner at n and n+1, and returns n+2 for
   * the next block.
   */
  final int writeCorners(int n, double[] xs, double[] ys) {
    xs[n] = bounds[0];
    ys[n++] = bounds[2];
    xs[n] = bounds[1];
    ys[n++] = bounds[3];
    return n;
  }

  /**
   * True only for a positive shared length on one axis; spans 0..10 and 10..20 share 0 and do not
   * overlap.
   */
  private boolean overlapsOnAxis(int axis, int big, double[] other) {
    double start = Math.max(bounds[axis], other[axis]);
    if (RELAXATION_EPS < Math.min(bounds[big], other[big]) - start) {
      return true;
    }
    return false;
  }

  final boolean overlapsBothAxes(double[] r) {
    // The non-short-circuit & always evaluates both axes, with the same result as &&.
    return overlapsOnAxis(0, 1, r) & overlapsOnAxis(2, 3, r);
  }

  /**
   * Narrows best to the distance from this right edge to the other's left edge, counted only when
   * the y spans overlap and the other is not behind; xmax 10 against xmin 13 gives 3.
   */
  final double gapRight(double best, double[] other) {
    double d;
    if (overlapsOnSpan(2, 3, other) && -RELAXATION_EPS <= (d = other[0] - bounds[1])) {
      best = Math.min(best, d);
    }
    return best;
  }

  /**
   * Mirror of gapRight: the distance from the other's right edge to this left edge, for blocks
   * that share a y span.
   */
  final double gapLeft(double best, double[] other) {
    double d;
    if (overlapsOnSpan(2, 3, other) && -RELAXATION_EPS <= (d = bounds[0] - other[1])) {
      best = Math.min(best, d);
    }
    return best;
  }

  /**
   * Vertical counterpart: distance from this top edge up to the other's bottom edge, for blocks
   * that share an x span.
   */
  final double gapUp(double best, double[] other) {
    double d;
    if (overlapsOnSpan(0, 1, other) && -RELAXATION_EPS <= (d = other[2] - bounds[3])) {
      best = Math.min(best, d);
    }
    return best;
  }

  /**
   * Distance from the other's top edge down to this bottom edge, for blocks that share an x span.
   */
  final double gapDown(double best, double[] other) {
    double d;
    if (overlapsOnSpan(0, 1, other) && -RELAXATION_EPS <= (d = bounds[2] - other[3])) {
      best = Math.min(best, d);
    }
    return best;
  }

  private boolean overlapsOnSpan(int axis, int big, double[] other) {
    double start = Math.max(bounds[axis], other[axis]);
    if (RELAXATION_EPS < Math.min(bounds[big], other[big]) - start) {
      return true;
    }
    return false;
  }

  /**
   * Widens used to this block's edges and adds its centre offset from the pallet centre to sums[0]
   * and sums[1]; the returned 1.0 is this block's weight in the caller's total.
   */
  final double accumulateExtent(double[] used, double[] sums) {
    accumulateAxis(0, board.palletLength, used, sums);
    accumulateAxis(1, board.palletDepth, used, sums);
    return 1.0;
  }

  private void accumulateAxis(int axis, double pallet, double[] used, double[] sums) {
    int lo;
    int hi;
    if (axis == 0) {
      lo = 0;
      hi = 1;
    } else {
      lo = 2;
      hi = 3;
    }

    used[lo] = Math.min(used[lo], bounds[lo]);
    used[hi] = Math.max(used[hi], bounds[hi]);
    // Centre offset from the pallet centre, the same formula toSpec uses; an x span of 500..900 on
    // 1200 adds 100.
    double span = 0.5 * (bounds[lo] + bounds[hi] - pallet);

    sums[axis] += span;
  }

  /**
   * The parameter shadows the field, so only the pixel size changes; for example scale 0.5 and
   * unit width 401 round to 201 pixels.
   */
  final void setScale(double scale) {
    screenWidth = (int) Math.round(scale * unitWidth);
    screenHeight = (int) Math.round(scale * unitHeight);
  }

  /**
   * Moves every screen-space piece together while leaving the pallet bounds alone; recomputeBounds
   * brings the bounds back in line.
   */
  final void translate(int dx, int dy) {
    screenX += dx;
    screenY += dy;
    labelX += dx;
    labelY += dy;
    lineX += dx;
    lineY += dy;
    rectX += dx;
    rectY += dy;
  }

  /**
   * Draws the bar and then a wedge of vertical lines that shorten by two pixels per column,
   * stepping right when flipped and left otherwise.
   */
  private void drawSlantedLeft(Graphics2D g) {
    g.fillRect(rectX, rectY, rectWidth, rectHeight);
    int top = lineY;
    int bottom = lineY + lineLength;
    int x = lineX;
    if (flipped) {
      for (int y = top; y <= bottom; y++, bottom--) {
        g.drawLine(x, y, x, bottom);
        x++;
      }
    } else {
      for (int y = top; y <= bottom; y++, bottom--) {
        g.drawLine(x, y, x, bottom);
        x--;
      }
    }
  }

  /**
   * Horizontal counterpart: lines shorten by two pixels per row and step down when flipped, up
   * otherwise.
   */
  private void drawSlantedRight(Graphics2D g) {
    g.fillRect(rectX, rectY, rectWidth, rectHeight);
    int left = lineX;
    int right = lineX + lineLength;
    int y = lineY;
    if (flipped) {
      for (int x = left; x <= right; x++, right--) {
        g.drawLine(x, y, right, y);
        y++;
      }
    } else {
      for (int x = left; x <= right; x++, right--) {
        g.drawLine(x, y, right, y);
        y--;
      }
    }
  }

  final void paint(Graphics2D g) {
    g.setColor(PalletPanel2.fillColors[kind]);
    g.fillRect(screenX, screenY, screenWidth, screenHeight);
    g.setColor(PalletPanel2.borderColors[kind]);
    g.drawRect(screenX, screenY, screenWidth, screenHeight);

    // Kind markers are drawn only in fast mode; kinds 0 and 1 have no marker.
    if (board.fastMode) {
      g.setColor(Color.YELLOW);
      switch (kind) {
      case 0:
      case 1:
        break;
      case 2:
        drawSlantedLeft(g);
        break;
      case 3:
        drawSlantedRight(g);
        break;
      case 4:
        drawSlantedLeft(g);
        break;
      case 5:
        drawSlantedRight(g);
      }
    }

    g.setColor(Color.WHITE);
    g.fillRect(labelX, labelY, labelWidth, labelHeight);
    g.setColor(Color.BLACK);
    if (text != null) {
      // The baseline sits 3 pixels above the bottom of the label box, inside the 4-pixel padding
      // that layoutLabel adds to the ascent.
      g.drawString(text, labelX, labelY + labelHeight - 3);
    }
  }

  /**
   * The hit test includes the right and bottom edges, matching drawRect, which covers width + 1
   * pixels.
   */
  final boolean containsScreenPoint(int px, int py) {
    int dx = px - screenX;
    int dy = py - screenY;
    if (dx >= 0 && dx <= screenWidth && dy >= 0 && dy <= screenHeight) {
      return true;
    }
    return false;
  }

  /**
   * Applies the push-positive shift (shift[axis]) if it is nonzero, and otherwise the
   * push-negative one (shift[axis+1]); each direction is applied at most once per placement
   * through tried, so the loop cannot bounce forever, and true means nothing moved.
   */
  private boolean relaxAxis(int axis, double[] shift, boolean[] tried) {
    boolean done = true;
    double delta = shift[axis];

    if (RELAXATION_EPS < Math.abs(delta)) {
      if (!tried[axis]) {
        done = false;
        tried[axis] = true;
      }
    } else {
      delta = shift[axis + 1];
      if (RELAXATION_EPS < Math.abs(delta) && !tried[axis + 1]) {
        done = false;
        tried[axis + 1] = true;
      }
    }

    if (!done) {
      bounds[axis] += delta;
      bounds[axis + 1] += delta;
    }

    return done;
  }

  /**
   * Sizes the kind marker; for example span 40, room 30 and margin 16 give len 8, line length 15,
   * centre 19, bar 2, and the result {12, 19, 2, 6} holding line start, bar start, bar thickness
   * and inset.
   */
  private int[] computeTicks(int span, int room, int margin) {
    int len = Math.min(room - 2, (margin + 1) / 2);
    lineLength = 2 * len - 1;
    int center = span / 2;
    int bar = Math.max(1, len / 12);
    int gap;
    int filled;

    // An even span has two middle pixels, so the centre moves back one and the bar doubles; an odd
    // span keeps a single middle pixel and shortens the line by one.
    if ((span & 1) == 0) {
      center--;
      gap = center - len + 1;
      filled = center - bar + 1;
      bar <<= 1;
    } else {
      lineLength--;
      gap = center - len + 1;
      filled = center - bar + 1;
      bar = 2 * bar - 1;
    }

    return new int[] { gap, filled, bar, len - 2 };
  }

  /**
   * Must run after setScale has set the pixel size, because the label padding and marker geometry
   * are derived from it.
   */
  final void layoutLabel() {
    // scaleX and scaleY are pallet units per pixel, and y is measured down from the pallet top, so
    // the top edge bounds[3] sets screenY.
    screenX = (int) Math.round(board.palletLeft + bounds[0] / board.scaleX);
    screenY = (int) Math.round(board.palletTop
        + (board.palletDepth - bounds[3]) / board.scaleY);

    text = new StringBuilder(" ").append(number).append(" ").toString();
    labelWidth = board.fontMetrics.stringWidth(text);
    labelHeight = board.fontMetrics.getAscent() + 4;

    // The +1 rounds the centring up for odd differences; a label wider than the block gives a
    // negative pad, so the label overhangs.
    int padX = (1 + screenWidth - labelWidth) / 2;
    labelX = screenX + padX;
    int padY = (1 + screenHeight - labelHeight) / 2;
    labelY = screenY + padY;

    switch (kind) {
    case 0:
    case 1:
      break;
    case 2:
    case 4: {
      int[] ticks;
      if (flipped) {
        // A flipped marker uses the room to the right of the label and is anchored to the right
        // edge; an unflipped one uses the left padding.
        ticks = computeTicks(screenHeight, screenWidth - padX - labelWidth, labelHeight);
        rectX = screenX;
        lineX = screenX + screenWidth - ticks[3];
      } else {
        ticks = computeTicks(screenHeight, padX, labelHeight);
        rectX = screenX + ticks[3];
        lineX = rectX - 1;
      }
      rectY = screenY + ticks[1];
      rectWidth = screenWidth - ticks[3];
      rectHeight = ticks[2];
      lineY = screenY + ticks[0];
      break;
    }
    case 3:
    case 5: {
      int[] ticks;
      if (flipped) {
        ticks = computeTicks(screenWidth, screenHeight - padY - labelHeight, labelWidth);
        rectY = screenY;
        lineY = screenY + screenHeight - ticks[3];
      } else {
        ticks = computeTicks(screenWidth, padY, labelWidth);
        rectY = screenY + ticks[3];
        lineY = rectY - 1;
      }
      rectX = screenX + ticks[1];
      rectHeight = screenHeight - ticks[3];
      rectWidth = ticks[2];
      lineX = screenX + ticks[0];
    }
    }
  }

  /**
   * Bit 1 prints the left x edge and bit 2 the right x edge under the pallet, using the bits that
   * drawBorders returns.
   */
  final void drawLeftValues(int edge, Graphics2D g) {
    g.setColor(PalletPanel2.BLUE);
    if ((edge & 1) != 0) {
      g.drawString(Millimeter.formatWithDigits(bounds[0], 0, 2), screenX,
          board.palletBottom + 22);
    }
    if ((edge & 2) != 0) {
      g.drawString(Millimeter.formatWithDigits(bounds[1], 0, 2), screenX + screenWidth,
          board.palletBottom + 22);
    }
  }

  /**
   * Bit 4 prints the top y edge and bit 8 the bottom y edge to the right of the pallet.
   */
  final void drawRightValues(int edge, Graphics2D g) {
    g.setColor(PalletPanel2.BLUE);
    if ((edge & 4) != 0) {
      g.drawString(Millimeter.formatWithDigits(bounds[3], 0, 2), board.palletRight + 2,
          screenY);
    }
    if ((edge & 8) != 0) {
      g.drawString(Millimeter.formatWithDigits(bounds[2], 0, 2), board.palletRight + 2,
          screenY + screenHeight + 6);
    }
  }

  /**
   * For a block that cuts into the pallet area, draws guide lines from its edges out to the pallet
   * border and returns the edges used as bits: 1 left, 2 right, 4 top, 8 bottom.
   */
  final int drawBorders(Graphics2D g) {
    int result = 0;
    g.setColor(PalletPanel2.BLUE);

    int right = screenX + screenWidth - 1;
    int bottom = screenY + screenHeight - 1;

    if (board.palletLeft < right && screenX < board.palletRight && board.palletTop < bottom
        && screenY < board.palletBottom) {
      if (board.palletTop < screenY) {
        if (board.palletLeft <= screenX) {
          result |= 1;
          g.drawLine(screenX, board.palletTop, screenX, screenY - 1);
        }
        if (right <= board.palletRight) {
          result |= 2;
          g.drawLine(right, board.palletTop, right, screenY - 1);
        }
      }
      if (board.palletLeft < screenX) {
        if (board.palletTop <= screenY) {
          result |= 4;
          g.drawLine(board.palletLeft, screenY, screenX - 1, screenY);
        }
        if (bottom <= board.palletBottom) {
          result |= 8;
          g.drawLine(board.palletLeft, bottom, screenX - 1, bottom);
        }
      }
      if (right < board.palletRight) {
        if (board.palletTop <= screenY) {
          result |= 4;
          g.drawLine(right + 1, screenY, board.palletRight, screenY);
        }
        if (bottom <= board.palletBottom) {
          result |= 8;
          g.drawLine(right + 1, bottom, board.palletRight, bottom);
        }
      }
      if (bottom < board.palletBottom && board.palletTop < bottom) {
        if (board.palletLeft <= screenX) {
          result |= 1;
          g.drawLine(screenX, bottom + 1, screenX, board.palletBottom);
        }
        if (right <= board.palletRight) {
          result |= 2;
          g.drawLine(right, bottom + 1, right, board.palletBottom);
        }
      }
    }

    return result;
  }

  /**
   * Rounds the lower-left corner to whole footprint units; for example bounds[0] 800 with a width
   * of 400 shows x as 2.
   */
  final String coordinateText() {
    double[] extents = board.boundsAt(kind);
    String result = "(" + (int) (0.5 + bounds[0] / extents[0]) + ", ";
    result += (int) (0.5 + bounds[2] / extents[2]) + ")";
    return result;
  }

  /**
   * Parks the block 12 pixels above the pallet at the given x, and returns its right edge so
   * callers can line blocks up in a row.
   */
  final int placeAt(int left) {
    screenX = left;
    screenY = board.palletTop - 12 - screenHeight;
    recomputeBounds();
    return screenX + screenWidth;
  }

  /**
   * Inverse of the mapping in layoutLabel; the size comes from the unit extents, not from the
   * rounded pixel size.
   */
  final void recomputeBounds() {
    bounds[0] = board.scaleX * (screenX - board.palletLeft);
    bounds[3] = board.palletDepth + board.scaleY * (board.palletTop - screenY);
    bounds[1] = bounds[0] + unitWidth;
    bounds[2] = bounds[3] - unitHeight;
  }

  // nudge a manually dropped block clear of neighbours


  final boolean placeNear() {
    // Only a block that overlaps the pallet area is relaxed; otherwise the method returns false
    // with no dialog.
    boolean ok;
    if ((ok = 0.0 < bounds[1] && bounds[0] < board.palletLength && bounds[2] < board.palletDepth && 0.0 < bounds[3])) {
      double[] shift = new double[4];
      boolean[] tried = new boolean[4];
      boolean done = false;

      computeShift(shift);

      while ((RELAXATION_EPS < Math.abs(shift[0]) || RELAXATION_EPS < Math.abs(shift[1])
          || RELAXATION_EPS < Math.abs(shift[2]) || RELAXATION_EPS < Math.abs(shift[3]))
          && !done) {
        // When both x directions push at once, x cannot be settled, so only y is tried; pushes in
        // all four directions at once mean there is no way out.
        if (RELAXATION_EPS < Math.abs(shift[0]) && RELAXATION_EPS < Math.abs(shift[1])) {
          if (RELAXATION_EPS < Math.abs(shift[2]) && RELAXATION_EPS < Math.abs(shift[3])) {
            done = true;
          } else {
            done = relaxAxis(2, shift, tried);
          }
        } else {
          if (RELAXATION_EPS < Math.abs(shift[2]) && RELAXATION_EPS < Math.abs(shift[3])) {
            done = relaxAxis(0, shift, tried);
          } else {
            // Both axes are always tried, because &= evaluates the second call even after the
            // first has moved the block.
            done = true & relaxAxis(2, shift, tried);
            done &= relaxAxis(0, shift, tried);
          }
        }
        if (!done) {
          computeShift(shift);
        }
      }

      if (RELAXATION_EPS < Math.abs(shift[0]) || RELAXATION_EPS < Math.abs(shift[1])
          || RELAXATION_EPS < Math.abs(shift[2]) || RELAXATION_EPS < Math.abs(shift[3])) {
        // On failure the bounds keep any moves already made; the label is relaid out only on
        // success.
        ok = false;
        JOptionPane.showMessageDialog(null,
            "Package can not be placed near desired location.");
      } else {
        layoutLabel();
      }
    }

    return ok;
  }

  private void computeShift(double[] shift) {
    // Slots 0 and 2 hold positive pushes off the low pallet edges, and slots 1 and 3 hold negative
    // pushes off the high edges; blocks below then add their pushes through board.applyExtent.
    shift[0] = Math.max(0.0, -bounds[0]);
    shift[2] = Math.max(0.0, -bounds[2]);
    shift[1] = Math.min(0.0, board.palletLength - bounds[1]);
    shift[3] = Math.min(0.0, board.palletDepth - bounds[3]);

    for (Block2 other : (ArrayList<Block2>) board.packages) {
      double[] r = other.bounds;

      // only blocks overlapping on both axes push; the smaller shift wins
      double dx = overlapShift(0, r);
      if (RELAXATION_EPS < Math.abs(dx) && RELAXATION_EPS < Math.abs(overlapShift(2, r))) {
        if (Math.abs(dx) < Math.abs(overlapShift(2, r))) {
          board.applyExtent(dx, 0, shift);
        } else {
          board.applyExtent(overlapShift(2, r), 2, shift);
        }
      }
    }
  }

  /**
   * Smallest move along one axis that clears the other's span; for this x 10..20, other 5..14
   * gives +4 and other 15..30 gives -5, while a disjoint span gives 0.
   */
  private double overlapShift(int axis, double[] other) {
    double result = 0.0;
    if (other[axis] < bounds[axis]) {
      result = Math.max(0.0, other[axis + 1] - bounds[axis]);
    } else if (other[axis] < bounds[axis + 1]) {
      result = Math.min(0.0, other[axis] - bounds[axis + 1]);
    }
    return result;
  }

  /**
   * Equal only when all four edges match within 1e-10 and both blocks are ungrouped or sit in
   * groups with the same row and column counts.
   */
  final boolean differsFrom(Block2 other) {
    boolean differs = false;

    int i = 0;
    while (i < 4) {
      if (1.0E-10 < Math.abs(other.bounds[i] - bounds[i])) {
        differs = true;
        i = 4;
      }
      i++;
    }

    if (!differs) {
      if (group == null) {
        differs = other.group != null;
      } else {
        PlacedBlock mine = group;
        PlacedBlock theirs = other.group;
        if (!(differs = theirs == null)) {
          differs = mine.columns != theirs.columns || mine.nodes.length != theirs.nodes.length;
        }
      }
    }

    return differs;
  }

  /**
   * Orders blocks by reduced kind only, so a flipped block and its unflipped kind compare as
   * equal.
   */
  @Override
  public final int compareTo(Object obj) {
    Block2 other = (Block2) obj;
    Block2 self = this;
    return self.kind - other.kind;
  }
}
