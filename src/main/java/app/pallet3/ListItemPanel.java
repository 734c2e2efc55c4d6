/*
 * A list row that shows a term's label and reacts to clicks. A click clears the highlight of the
 * row the owner strip last recorded, highlights this row, and records it as current. It then
 * filters the owner's view to the selection or clears the filter, depending on selected, and
 * refreshes the owner's view. Rows sort by lowercase label first, then by exact label.
 */
package app.pallet3;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.pallet2.Term;

final class ListItemPanel
  extends JPanel
  implements MouseListener, Comparable
{
  // Attributes
  private String title;
  private String sortKey;
  Term spec;
  private HueStrip owner;
  boolean selected = false;


  // Accessors
  final String getBaseName() {
    int index;
    String name;

    name = title;
    // Keeps the text before the first '(' and trims it, so "Oak (red)" gives "Oak". A '(' at
    // position 0 is not cut, so "(x)" stays "(x)".
    if ( 0 < (index = title.indexOf('(')) ) {
      name = title.substring(0,index);
    }
    name = name.trim();
    return name;
  }

  // Event handlers
  public final void mouseClicked(java.awt.event.MouseEvent p1) {

    if (owner.current != null) {
      owner.current.setBackground(Color.WHITE);
    }

    this.setBackground(Color.lightGray);
    owner.current = this;
    // Whether the owner filters or clears its filter depends on selected, which this panel itself
    // never changes.
    if ( this.selected ) {
      owner.filterToSelection();
    } else {
      owner.clearFilter();
    }

    owner.view.updateUI();
  }

  public final void mouseEntered(java.awt.event.MouseEvent p0) { }
  public final void mouseExited(java.awt.event.MouseEvent p0) { }
  public final void mousePressed(java.awt.event.MouseEvent p0) { }
  public final void mouseReleased(java.awt.event.MouseEvent p0) { }

  // Comparison
  public final int compareItems(ListItemPanel test) {
    int result;
    // A case-insensitive order, with the exact label breaking ties, so "abc" and "ABC" still
    // compare unequal.
    if ( 0 == (result=sortKey.compareTo(test.sortKey)) ) {
      result=title.compareTo(test.title);
    }
    return result;
  }

  public final String toString() {
    return this.title;
  }

  /**
   *  Constructor
   *
   * @param parent is the owning strip
   * @param item is the term shown by this panel
   */
  ListItemPanel(HueStrip parent, Term item) {
    super();
    owner = parent;
    spec = item;
    title = item.getLabel();
    // The lowercase key is computed once here and used by compareItems.
    sortKey = title.toLowerCase();
    this.add(new JLabel(title));
    this.setBackground(Color.WHITE);
    addMouseListener(this);
  }
  
  /**
   * Implement Comparable interface
   *
   */
  public final int compareTo(Object other) {
    // Casts its argument, so comparing with anything other than a ListItemPanel throws
    // ClassCastException.
    return compareItems((ListItemPanel)other);
  }
  
}
