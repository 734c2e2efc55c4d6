/*
 * Turns a settled table selection into a load choice: column 0 of the first selected row holds a
 * 1-based position, and position − 1 goes to the owner. Selections still adjusting, empty
 * selections, a table without a model and no selected layout are all ignored.
 */
package app.deck;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RowSelectionHandler
implements ListSelectionListener
{
   private LoadLayoutPanel owner;

   RowSelectionHandler(LoadLayoutPanel owner)
   {
      this.owner = owner;
   }

   @Override
   public final void valueChanged(ListSelectionEvent event)
   {
      if (event.getValueIsAdjusting() == true)
         return;

      ListSelectionModel tableSelector = (ListSelectionModel) event.getSource();

      if (tableSelector.isSelectionEmpty() == false)
         if (owner.loadTable.getModel() != null)
            if (owner.packingModel.getSelectedLayout() != null)
            {
               int row = tableSelector.getMinSelectionIndex();
               // A selection index at or past the current row count falls back to row 0.
               if (owner.loadTable.getRowCount() <= row) row = 0;

               // Column 0 must hold an Integer, or the cast and unboxing fail.
               int position = (Integer) owner.loadTable.getValueAt(row, 0);

               owner.applyLoadSelection(position - 1);
            }
   }
}
