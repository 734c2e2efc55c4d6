/*
 * Feeds a grid of objects to a Swing table as read-only cells. Callers replace the whole header or
 * row array at once, and each replacement fires the matching table event so attached views
 * rebuild.
 */
package app.gui;

import javax.swing.table.AbstractTableModel;

public final class ArrayTableModel extends AbstractTableModel {
	
	private String[] columns;
	
	private Object[][] data = new Object[0][0];
	
	public ArrayTableModel(String[] columns) {
		this.columns = columns;
	}
	
	public final void setColumnNames(String[] names) {
		this.columns = names;
		fireTableStructureChanged();
	}
	
	public final void setRows(Object[][] rows) {
		this.data = rows;
		fireTableDataChanged();
	}
	
	public int getColumnCount() {
		return columns.length;
	}
	
	public int getRowCount() {
		return data.length;
	}
	
	public String getColumnName(int col) {
		return columns[col];
	}
	
	public Object getValueAt(int row, int col) {
		final Object value;
		// Any row or column outside the stored arrays reads as null, so a row shorter than the
		// header shows blank cells.
		if (row < data.length) {
			final Object[] array = data[row];
			value = col < array.length ? array[col] : null; 
		} else {
			value = null;
		}
		return value;
	}
	
	@Override
	public final Class getColumnClass(int col) {
		// Only the first row is probed. With no rows or a null first cell, the superclass default
		// class is used.
		final Object value = getValueAt(0, col);
		return value == null ? super.getColumnClass(col) : value.getClass();
	}
	
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
    
    public final void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
    }
	
}
