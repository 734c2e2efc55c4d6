package app.gui;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import app.pallet2.Term;

/**
 * Methods for field-related <code>JOptionPane</code> dialogs.
 */
public final class OptionDialogs {

  
  /**
   * Language customization.
   */
  private static Term title = Term.create("Select number for desired action.", "Title for option selection pop-up.");
  

  /**
   * Shows the given message lines followed by the numbered selections, and
   * returns the index of the chosen option.
   */
  public static int showOptionDialog(String parentPanel, String[] message, int messageCount,
				     String[] selections) {
    
    // Create input dialog objects.
    int lines = message.length, s0;
    // The array holds the message lines, one blank spacer, then one line per selection.
    JLabel[] objs = new JLabel[lines + 1 + selections.length];
    String[] options = new String[selections.length];
    JLabel label;

    // Show message.
    for (int i = 0; i < lines; i++) {
      (label = new JLabel(message[i])).setFont(LoadScreenHelper.fontPlain12.font());
      objs[i] = label;
    }
    
    // Show options.
    objs[lines] = new JLabel("");
    // Because lines is pre-incremented, the first selection lands at message.length + 1, after the
    // spacer. The buttons read "1.", "2.", and so on.
    for (int i = 0; i < selections.length; i++) {
      options[i] = new StringBuilder().append(i + 1).append(".").toString();
      objs[++lines] = new JLabel(new StringBuilder().append(options[i]).append(" ").append(selections[i]).toString());
    }
      
    // Show input dialog.    
    s0 = JOptionPane.showOptionDialog(null, objs, title.getLabel(), JOptionPane.YES_NO_OPTION, 
				    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    // This is the 0-based selection index, or JOptionPane.CLOSED_OPTION when the dialog is closed.
    // selections must not be empty, since options[0] is the default.
    return s0;
  }
}
