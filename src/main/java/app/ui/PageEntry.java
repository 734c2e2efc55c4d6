/*
 * Each PageEntry is one checkbox-and-label row on the print screen, and it adds the owner's page
 * at its index to the print list. Linked entries are the 2D drawings. Unticking one of them clears
 * the owner's single-page box. When such an entry is queued while that box is ticked, its position
 * in the print list is marked so the owner can merge those pages later.
 */
package app.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.hardware.CheckBoxFactory;

final class PageEntry implements ActionListener {
private JCheckBox checkBox;
JPanel panel;
int index;
private boolean linked;
private PrintPanel owner;
PageEntry(PrintPanel owner, 
		boolean linked, 
		int index, 
		String title) {
	this.owner = owner;
	checkBox = CheckBoxFactory.createUnlabeled();
	panel = new JPanel();
	this.linked = linked;
	this.index = index;
	checkBox.setBackground(Color.WHITE);
	panel.setBackground(Color.WHITE);
	panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	panel.add(checkBox);
	panel.add(new JLabel(title));
	// Only linked entries listen to their own checkbox, so unticking any other page leaves the
	// single-page option alone.
	if (linked) checkBox.addActionListener(this);
}
/** An event handler for the selection of checkboxes. It turns off the linking checkbox
 *  corresponding to the sectional pages.
 */ 

public final void actionPerformed(java.awt.event.ActionEvent event) {
	if (!checkBox.isSelected()) {
		owner.singlePageCheck.setSelected(false);
	}
}
final void select(boolean selected) {
	checkBox.setSelected(selected);
}
/**
 * Returns whether the box was enabled, and ticks it only in that case.
 */
final boolean selectIfEnabled() {
	boolean selected = checkBox.isEnabled();
	if (selected) checkBox.setSelected(true);
	return selected;
}
/**
 * With always true, the box's tick state is ignored, but the box must still be enabled. A null
 * page section at this index is skipped silently.
 */
final void addToPrint(boolean always) {
	if (checkBox.isEnabled() && (always || checkBox.isSelected())) {
		if (owner.pageSections[index] != null) {
			owner.pageSections[index].refreshPanel();
			if (linked && owner.singlePageCheck.isSelected()) {
				// The bit is set before the add, so it equals the index the page is about to take.
				// For example, with two pages already queued, bit 2 marks this third page.
				owner.selectedPages.set(owner.printables.size());
			}
			owner.printables.add(owner.pageSections[index]);
		}
	}
}
}
