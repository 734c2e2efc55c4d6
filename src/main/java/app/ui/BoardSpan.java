package app.ui;

import format2.Millimeter;
import app.chart.DoubleCompare;

/**
 * Per-board coordinate storage for board diagram panels.
 */
final class BoardSpan implements Comparable {
  // instance fields
  double high;
  double low;

  /**
   * The panel argument is not stored; callers pass the larger value first.
   */
  BoardSpan(PalletPanel panel, double high, double low) {
    this.high = high;
    this.low = low;
  }
  /**
   * Arguments are compared other-first, reversing DoubleCompare's order; high decides and low
   * breaks ties.
   */
  public final int compareWith(BoardSpan p) {
    int outcome = DoubleCompare.compare(p.high, this.high);
    if (outcome == 0) {
      outcome = DoubleCompare.compare(p.low, this.low);
    }
    return outcome;
  }
  @Override
  public final int compareTo(Object o) {
    return this.compareWith((BoardSpan)o);
  }

  /**
   * Cells hold index, label, then low before high.
   */
  static String[] toCells(BoardSpan span, int index, String label) {
    String[] cells = new String[4];
    cells[0] = index + "";
    cells[1] = label;
    cells[2] = Millimeter.formatWithDigits(span.low, 0, 3);
    cells[3] = Millimeter.formatWithDigits(span.high, 0, 3);
    return cells;
  }
}
