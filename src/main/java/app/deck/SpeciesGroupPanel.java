/*
 * Lays out a titled white panel listing wood species names in columns. Each added row is a
 * SpeciesRow, and a row marked groupStart begins a new column. currentRows and maxRows track the
 * tallest column, so getMaxRows, called after all adds, can give layoutColumns a shared height.
 * layoutColumns then pads every column to that height with blank rows so that sibling panels line
 * up.
 */
package app.deck;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import geom.FontFactory;

final class SpeciesGroupPanel extends JPanel {

    SpeciesGroupPanel(WoodSpeciesFrame owner, String title) {
        super();
        header = Box.createHorizontalBox();
        // Rows are kept in the order they were added; layoutColumns reads groupStart on each one
        // to split them into columns.
        rows = new ArrayList();
        groupCount = 0;
        maxRows = 0;
        currentRows = 0;
        frame = owner;
        setBackground(Color.WHITE);
        header.setBackground(Color.WHITE);
        header.add(Box.createHorizontalGlue());
        JLabel titleLabel;
        (titleLabel = new JLabel(title)).setFont(FontFactory.create("Serif", FontFactory.BOLD, 20));
        header.add(titleLabel);
        header.add(Box.createHorizontalGlue());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(new JLabel(" "));
        add(header);
        add(new JLabel(" "));
    }

    final void addRows(String[] names) {
        for (int i = 0; i < names.length; i++) {
            rows.add(new SpeciesRow(frame, names[i]));
            currentRows += 1;
        }
    }

    /**
     * The first name heads the group and the rest are indented beneath it. startsColumn true also
     * makes that head start a new column.
     */
    final void addGroup(boolean startsColumn, String[] names) {
        SpeciesRow groupRow;
        if (startsColumn) {
            groupRow = startGroup(names[0]);
        } else {
            groupRow = new SpeciesRow(frame, names[0]);
            rows.add(groupRow);
            currentRows += 1;
        }
        for (int i = 1; i < names.length; i++) {
            rows.add(new SpeciesRow(frame, groupRow, names[i]));
            currentRows += 1;
        }
    }

    /**
     * Folds the current column's count into maxRows and starts a new column holding only this row,
     * so currentRows becomes 1.
     */
    private SpeciesRow startGroup(String name) {
        groupCount += 1;
        if (maxRows < currentRows) {
            maxRows = currentRows;
        }
        SpeciesRow groupRow;
        (groupRow = new SpeciesRow(frame, name)).groupStart = true;
        rows.add(groupRow);
        currentRows = 1;
        return groupRow;
    }

    final void addHeader(String name) {
        startGroup(name);
    }

    final void addHeaderedRows(String[] names) {
        startGroup(names[0]);
        for (int i = 1; i < names.length; i++) {
            rows.add(new SpeciesRow(frame, names[i]));
            currentRows += 1;
        }
    }

    /**
     * Folds in the still-open column. Hickory followed by groups of 3, 4 and 3 rows makes 11;
     * Elm's new column of 3 rows plus 3 plain rows makes 6, so this returns 11.
     */
    final int getMaxRows() {
        if (maxRows < currentRows) {
            maxRows = currentRows;
        }
        return maxRows;
    }

    /**
     * Adds rowCount minus filled blank rows, or none when filled already reaches rowCount. It then
     * appends the column and a glue to the row of columns.
     */
    private void fillRow(int filled, int rowCount, JPanel column, JPanel columns) {
        for (int i = filled; i < rowCount; i++) {
            column.add(new SpeciesRow(frame, " ").row);
        }
        columns.add(column);
        columns.add(Box.createHorizontalGlue());
    }

    /**
     * The first row must be a group start, because a column is created only at one. The last
     * column is closed after the loop.
     */
    final void layoutColumns(int rowCount) {
        JPanel columns;
        (columns = new JPanel()).setLayout(new BoxLayout(columns, BoxLayout.X_AXIS));
        columns.setBackground(Color.WHITE);
        columns.add(Box.createHorizontalGlue());
        int i = 0;
        JPanel column = null;
        for (Object item : rows) {
            SpeciesRow speciesRow;
            if ((speciesRow = (SpeciesRow) item).groupStart) {
                if (column != null) {
                    fillRow(i, rowCount, column, columns);
                }
                i = 0;
                (column = new JPanel()).setBackground(Color.WHITE);
                column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
            }
            column.add(speciesRow.row);
            i += 1;
        }
        fillRow(i, rowCount, column, columns);
        add(columns);
        add(new JLabel(" "));
    }

    private WoodSpeciesFrame frame;
    private Box  header;
    private ArrayList rows;
    private int  groupCount;
    private int  maxRows;
    private int  currentRows;
}
