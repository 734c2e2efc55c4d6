package app.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import geom.Sizes;

/**
 * An implementation of an arrow button.
 */
final class ArrowButton extends JPanel implements MouseListener {
  

  /**
   * Boolean instance used for orientation of the arrow.
   * True if upwards.
   * False if downwards.
   */
  private boolean up;


  /**
   * The parent panel.
   */
  private ArrowControl owner;


  /**
   * Array of int used to define the shape of the arrow.
   */
  private int[] arrowPoints = new int[12];


  /**
   * Preferred and maximum sizes are equal, so a BoxLayout cannot stretch the button.
   */
  ArrowButton(ArrowControl control, boolean up) {
    super();
    owner = control;
    this.up = up;
    
    // Initial size settings.
    setPreferredSize(Sizes.dimension(13, 16));
    setMaximumSize(Sizes.dimension(13, 16));
    
    // Layout options.
    setBackground(new Color(225,200,150));
    
    addMouseListener(this);
  }
  

  /**
   * Mouse clicked method; empty.
   */
  public final void mouseClicked(MouseEvent e) {}
  
  
  /**
   * Mouse entered method; empty.
   */
  public final void mouseEntered(MouseEvent e) {}
  

  /**
   * Mouse exited method; empty.
   */
  public final void mouseExited(MouseEvent e) {}


  /**
   * Mouse pressed method; reports 0 for up and 2 for down.
   */
  public final void mousePressed(MouseEvent e) {
    // The controller receives the owning control with 0 for up and 2 for down.
    ArrowButton b = this;
    if (b.up) {
      b.owner.controller.handleSpinner(b.owner.self, 0);
    }
    else {
      b.owner.controller.handleSpinner(b.owner.self, 2);
    }
  }


  /**
   * Mouse released method; empty.
   */
  public final void mouseReleased(MouseEvent e) {}
  

  /**
   * Paint method.
   */
  public final void paint(Graphics g) {
    super.paint(g);
    // l is the centre x and m the half-width of the head. For 13x16, l=6 and m=4, so the shaft
    // runs (6,2)-(6,13). An up head runs (2,6)-(5,3) and (10,6)-(7,3).
    int w = this.getWidth(), h = this.getHeight();
    int i, l = w / 2, m = w / 2 - 2;
    // White edge lines separate adjacent buttons.
    g.setColor(Color.WHITE);
    g.drawLine(0, 0, 0, h - 1);
    g.drawLine(w - 1, 0, w - 1, h - 1);
    g.setColor(Color.BLACK);
    this.arrowPoints[0] = l;
    this.arrowPoints[1] = 2;
    this.arrowPoints[2] = l;
    this.arrowPoints[3] = h - 3;
    this.arrowPoints[4] = l - m;
    this.arrowPoints[6] = l - 1; // modify x2
    this.arrowPoints[8] = l + m;
    this.arrowPoints[10] = l + 1; // modify x4
    if (up) {
      this.arrowPoints[5] = m + 2;
      this.arrowPoints[7] = 3; // modify y2
    }
    else {
      this.arrowPoints[5] = this.arrowPoints[3] - m;
      this.arrowPoints[7] = (this.arrowPoints[3] - 1); // modify y2
    }
    this.arrowPoints[9] = this.arrowPoints[5];
    this.arrowPoints[11] = this.arrowPoints[7];
    // Each group of four ints is one segment: the shaft and two head strokes.
    for (i = 0; i < this.arrowPoints.length; i += 4) {
      g.drawLine(this.arrowPoints[i], this.arrowPoints[i + 1], this.arrowPoints[i + 2],
		 this.arrowPoints[i + 3]);
    }
  }
}
