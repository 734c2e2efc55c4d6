/*
 * Passes the lowest selected row index to the owner's applyShippingSelection whenever the table
 * selection changes.
 */
package app.deck;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionHandler implements ListSelectionListener {
    private LoadLayoutPanel owner;

    ListSelectionHandler(final LoadLayoutPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void valueChanged(final ListSelectionEvent listSelectionEvent) {
        // Mid-drag events are dropped only while editMode is 4; in other modes every intermediate
        // event is applied too.
        if (listSelectionEvent.getValueIsAdjusting() && this.owner.editMode == 4) {
            return;
        }
        final ListSelectionModel listSelectionModel;
        // An empty selection does nothing.
        if (!(listSelectionModel = (ListSelectionModel) listSelectionEvent.getSource()).isSelectionEmpty()) {
            this.owner.applyShippingSelection(listSelectionModel.getMinSelectionIndex());
        }
    }
}
