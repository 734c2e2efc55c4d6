/*
 * Chooses a row's text variant: index 0 and index palletCount-1 get variants[1], all other rows
 * get variants[0], and a single-variant array always yields variants[0].
 */
package app.ui;

final class RowVariants {
  private int lastIndex;
  private String[][] variants;
  RowVariants(CutListPanel parent, int palletCount, String[][] variants) {
    this.lastIndex = palletCount - 1;
    this.variants = variants;
  }
  final String[] pickVariant(int rowIndex) {
    return (variants.length == 1 || (rowIndex != 0 && rowIndex != lastIndex))
    ? variants[0] : variants[1];
  }
}
