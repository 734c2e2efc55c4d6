package app.pallet3;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import app.pallet2.Term;

/**
 * A sorted strip of term rows. Clicking a selected row shows only the selected rows; clicking any
 * other row shows them all again.
 */
final class HueStrip extends JPanel {

	/** The row clicked last, shown highlighted. */
	ListItemPanel current;
	/** The panel the rows are shown in. */
	final JPanel view = new JPanel();

	private final ArrayList<ListItemPanel> items = new ArrayList<ListItemPanel>();

	HueStrip(Term[] terms) {
		view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
		view.setBackground(Color.WHITE);
		setBackground(Color.WHITE);
		add(view);
		for (int i = 0; i < terms.length; i++) {
			items.add(new ListItemPanel(this, terms[i]));
		}
		Collections.sort(items);
		clearFilter();
	}

	/** Shows only the rows marked selected. */
	final void filterToSelection() {
		view.removeAll();
		for (int i = 0; i < items.size(); i++) {
			ListItemPanel item = items.get(i);
			if (item.selected) {
				view.add(item);
			}
		}
	}

	/** Shows every row. */
	final void clearFilter() {
		view.removeAll();
		for (int i = 0; i < items.size(); i++) {
			view.add(items.get(i));
		}
	}
}
