/*
 * Exposes five parallel lists held by the owning LoadLayoutPanel as a read-only Swing table: the
 * row count comes from layoutNumbers, the headers from the static shippingHeaders array, and
 * getValueAt picks the list by column index. Values are read from the owner on every call, so each
 * list must stay at least as long as layoutNumbers.
 */
package app.deck;

import javax.swing.table.AbstractTableModel;

final class DataTableModel extends AbstractTableModel {
    private LoadLayoutPanel owner;

    public DataTableModel(final LoadLayoutPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final int getColumnCount() {
        return LoadLayoutPanel.shippingHeaders.length;
    }

    @Override
    public final int getRowCount() {
        return this.owner.layoutNumbers.size();
    }

    @Override
    public final String getColumnName(final int column) {
        return LoadLayoutPanel.shippingHeaders[column];
    }

    @Override
    public final Object getValueAt(final int row, final int column) {
        if (column == 0) {
            return this.owner.layoutNumbers.get(row);
        }
        if (column == 1) {
            return this.owner.boxCounts.get(row);
        }
        if (column == 2) {
            return this.owner.loadCounts.get(row);
        }
        if (column == 3) {
            return this.owner.loadValues.get(row);
        }
        if (column == 4) {
            return this.owner.percentVolumes.get(row);
        }
        // Any column past index 4 shows 0.
        return 0;
    }

    @Override
    public final boolean isCellEditable(final int row, final int column) {
        return false;
    }

    @Override
    public final void setValueAt(final Object value, final int row, final int column) {
    }
}
