/*
 * Opens a visible window, centred on screen, that shows the given label on a white background at
 * the size set by the HelpLabel's frameWidth and frameHeight.
 */
package app.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A <code>JFrame</code> containing the specified image.
 */
final class HelpFrame extends JFrame 
{


  /**
   * Constructor.
   */
  HelpFrame(HelpLabel helpLabel, String title, JLabel iconLabel) 
  {
    
    setTitle(title);

    // Construct frame.
    Container contentPane = getContentPane();
    contentPane.setBackground(Color.WHITE);
    contentPane.setPreferredSize(new Dimension(helpLabel.frameWidth, helpLabel.frameHeight));
    contentPane.setLayout(new BorderLayout());
    contentPane.add(iconLabel, BorderLayout.CENTER);
    // pack sizes the frame from the content pane's preferred size set above, so it must come
    // before centring.
    pack();
    setLocationRelativeTo(null);
    setVisible(true);
    requestFocus();
  }
}
