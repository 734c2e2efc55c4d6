/*
 * Declares what a detail view offers callers: refresh, clear, editing, item selection, focus,
 * content replacement, chart access and summary updates.
 */
package app.deck;

import javax.swing.JPanel;

import app.layout.ViewPanel;

public interface DetailView {
  void refreshView();
  
  void clearView();
  
  ViewPanel getChart();
  
  void setEditable(boolean editable);
  
  void selectItem(int index);
  
  void requestFocus();
  
  void setContent(JPanel panel);
  
  boolean updateSummary();
}
