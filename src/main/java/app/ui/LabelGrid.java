/*
 * Holds a block pallet's label sets and the last row and column indexes that addBlocks uses to
 * find edge blocks.
 */
package app.ui;

final class LabelGrid {

    String [][] labels;
    int lastRow, lastColumn;

    LabelGrid (CutListPanel owner,
            int row, int column, String [][] labels) {
        // lastRow comes from the column count and lastColumn from the row count, matching how
        // addBlocks compares r and b.
        this.lastRow = column - 1;
        this.lastColumn = row - 1;
        this.labels = labels;
    }
}
