/*
 * Checks that a JTable built on ArrayTableModel shows rows and column names set on the model after
 * the table exists, also while the table sorts its rows.
 */
package app.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * A table that shows the model follows the rows and column names set on the model later.
 */
class ArrayTableModelTest {

    @Test
    void sortedTableShowsNewRows() {
        ArrayTableModel model = new ArrayTableModel(new String[] {"Layout Choice", "Number of Bags"});
        model.setRows(new Object[][] {{1, 8}});
        JTable table = new JTable(model);
        table.setAutoCreateRowSorter(true);
        // Sorting on column 1 puts the row with 6 bags before the row with 8 once both rows exist,
        // so view row 0 shows layout choice 2.
        table.getRowSorter().toggleSortOrder(1);
        model.setRows(new Object[][] {{1, 8}, {2, 6}});
        assertEquals(2, table.getRowCount());
        assertEquals(2, table.getValueAt(0, 0));
    }

    @Test
    void tableShowsNewColumnNames() {
        ArrayTableModel model = new ArrayTableModel(new String[] {"Layout Choice", "Number of Bags"});
        JTable table = new JTable(model);
        // Going from two names to three must reach the table, whose column count and names come
        // from the model.
        model.setColumnNames(new String[] {"Layout Choice", "Number of Boxes", "Load"});
        assertEquals(3, table.getColumnCount());
        assertEquals("Number of Boxes", table.getColumnName(1));
    }
}
