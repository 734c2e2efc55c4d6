/*
 * Holds one line of the fastener table. The first constructor stores a single item's flags,
 * attributes, gauge and two sides, ordered so that maxSide is never below minSide. The second
 * merges a run source[first..last) into a summary row with OR-ed flags, a looked-up name, a count
 * scaled by pallet count, a weight and formatted cells. Rows order by attributes, then gauge, then
 * the two sides, with numeric keys in descending order.
 */
package app.ui;

import java.awt.FontMetrics;
import java.util.Arrays;

import app.pallet2.Term;
import format2.Millimeter;
import format2.UnitField;

final class FastenerRow implements Comparable{
  int flags = 0;
  private String name = null;
  private String[] attributes = null;
  private double gauge, maxSide, minSide;
  int count;
  double weight = 0.0;
  String[] cells = new String[CutListPanel.metricColumnHeaders.length];
  FastenerRow(CutListPanel table, int flags, String[] attributes,
              double gauge, double side1, double side2) {
    this.flags = flags;
    this.attributes = attributes;
    this.gauge = gauge;
    if(side2 <= side1) {
      maxSide = side1;
      minSide = side2;
    } else {
      maxSide = side2;
      minSide = side1;
    }
  }
  /**
   * Expects first < last. Size and attribute data come from the last row of the run, so the rows
   * should already be grouped.
   */
  FastenerRow(CutListPanel table, int first, int last, FastenerRow[] source) {
    this.count = last - first;
    FastenerRow last0 = null;
    int combinedFlags = 0;
    for(int i = first; i < last; ++i) {
      last0 = source[i];
      combinedFlags |= last0.flags;
    }
    this.flags = combinedFlags;
    if(table.reportSettings.isBlockMode()) {
      // The binary search needs blockMasks sorted; a flag mix not found gets the placeholder name.
      int which = Arrays.binarySearch(CutListPanel.blockMasks, combinedFlags);
      this.name = (which >= 0)
      ? CutListPanel.partDescriptions[which].getLabel() : Term.asIs("??????");
    } 
    else
      this.name = CutListPanel.boardTypeLabels[combinedFlags].getLabel();
    this.gauge = last0.gauge;
    this.maxSide = last0.maxSide;
    this.minSide = last0.minSide;
    this.attributes = last0.attributes;
    this.count *= table.palletCount;
    this.weight = gauge;
    this.weight *= maxSide;
    this.weight *= minSide;
    this.weight *= count;
    // For example, gauge 0.5 with sides 6 and 40 and count 10 gives 0.5*6*40*10/144 ≈ 8.33, shown
    // as "8.3" in non-metric mode.
    this.weight /= 144.0;
    cells[0] = name;
    cells[1] = Millimeter.formatWithDigits(maxSide, 0, 3);
    cells[2] = Millimeter.formatWithDigits(minSide, 0, 3);
    cells[3] = Millimeter.formatWithDigits(gauge, 0, 3);
    // Attributes fill cells from index 4; with three attributes they occupy cells 4 to 6, before
    // count and weight go into 7 and 8.
    System.arraycopy(attributes, 0, cells, 4, attributes.length);
    this.cells[7] = "" + this.count;
    if(UnitField.isMetric())
      this.cells[8] = UnitField.formatDecimal(4, (0.002359737225974 * weight));
    else
      this.cells[8] = UnitField.formatDecimal(1, weight);
  }
  @Override
  public final String toString() {
    StringBuffer b = new StringBuffer();
    b.append('(').append(gauge).append(", ");
    b.append(maxSide).append(", ").append(minSide);
    return flags + " " + b.append(')').toString();
  }
  /**
   * Only ever widens maxSizes, so calling this for every row leaves each column's widest cell.
   */
  final void measureWidths(FontMetrics metrics, int[] maxSizes) {
    int size;
    for(int i = 0; i < maxSizes.length; ++i) {
      size = metrics.stringWidth(this.cells[i]);
      if(maxSizes[i] < size)
        maxSizes[i] = size;
    }
  }
  /**
   * Differences within 1e-7 count as equal, so rounding noise does not split otherwise identical
   * rows.
   */
  private static int sign(double value) {
    int result = 0;
    if(1.0E-7 < value)
      ++result;
    else if(value < -1.0E-7)
      --result;
    return result;
  }
  public final int compareRows(FastenerRow row2) {
    // Compare by attributes, gauge, max side, and then min side.
    int diff = 0;
    for(int i = 0; i < this.attributes.length; ++i)
      if((diff = this.attributes[i].compareTo(row2.attributes[i])) != 0)
        i = this.attributes.length;
    // Subtracting this row's value from the other's gives descending order. With gauge 0.5 here
    // and 0.25 there, the result is -1, so this row comes first.
    if(diff == 0 && (diff = sign(row2.gauge - this.gauge)) == 0) {
      if((diff = sign(row2.maxSide - this.maxSide)) == 0)
        diff = sign(row2.minSide - this.minSide);
    }
    return diff;
  }
  @Override
  public final int compareTo(Object row) {
    return this.compareRows((FastenerRow)row);
  }
}
