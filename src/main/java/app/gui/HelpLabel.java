package app.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Builds and adds its row to the panel at construction. Both the text and the help icon open the
 * frame.
 */
public final class HelpLabel implements MouseListener {
 

  /**
   * Display.
   */
  private JLabel textLabel;
  private ImageIcon textIcon;
  private JLabel iconLabel;
  private ImageIcon helpIconImage;
  private JLabel helpLabel;


  /**
   * The size of the frame containing the helpful icon.
   */
  public int frameWidth = 600, frameHeight = 400;


  /**
   * Constructor for a label contaning the given text and font, as well as an
   * associated help (?) icon whose clicking popups the image specified by the
   * given filename.
   */
  public HelpLabel(String label, Font font, String filename, JPanel panel) {

    helpIconImage = new ImageIcon(new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix)).append("data/G3/help.gif").toString());
    helpLabel = new JLabel(helpIconImage);
    helpLabel.addMouseListener(this);
    // Image shown in the help frame.
    textIcon = new ImageIcon(filename);
    iconLabel = new JLabel(textIcon);
    Box strengthBox = Box.createHorizontalBox();
    strengthBox.setBackground(Color.WHITE);
    // The padding spaces are trimmed again when the text becomes the frame title.
    textLabel = new JLabel(new StringBuilder().append(" ").append(label).append(" ").toString());
    textLabel.addMouseListener(this);
    strengthBox.add(textLabel);
    textLabel.setFont(font);
    strengthBox.add(helpLabel);
    strengthBox.add(Box.createHorizontalGlue()); 
    panel.add(strengthBox);
  }


  /**
   * Constructor for a label contaning the given text in the default label font,
   * as well as an associated help (?) icon whose clicking popups the image
   * specified by the given filename.
   */
  public HelpLabel(String label, String filename, JPanel panel) {
    // The default font is fontBold14.
    this(label, LoadScreenHelper.fontBold14.font(), filename, panel);
  }


  /**
   * Empty mouse methods.
   */
  public final void mouseClicked(MouseEvent e){}
  public final void mouseEntered(MouseEvent e){}
  public final void mouseExited(MouseEvent e){}
  public final void mouseReleased(MouseEvent e){}


  /**
   * Classifies the mouse events based on their source.
   */
  public final void mousePressed(MouseEvent e) {
    Object source = e.getSource(); 
    if (source == textLabel || source == helpLabel) {
      // Every press opens a new frame, and all of them share one iconLabel, so the earlier
      // frame holding it is disposed first.
      Window previous = SwingUtilities.getWindowAncestor(iconLabel);
      if (previous != null) {
        previous.dispose();
      }
      new HelpFrame(this, textLabel.getText().trim(), iconLabel); 
    }
  }
}
