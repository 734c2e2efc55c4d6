/*
 * Draws a fixed legal disclaimer, a bold " Disclaimer:" label followed by five plain lines, onto
 * an off-screen image twice the panel's size, then scales that image down onto the panel. Every
 * canvas position and the 22-point fonts therefore show at half size on screen, smoothed by
 * antialiasing. The size is fixed in the constructor, and each paint rebuilds the image from
 * scratch.
 */
package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import app.gui.LoadScreenHelper;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;

public final class DisclaimerPanel extends JPanel {
  /**
   * The margins are passed through ImageLoader scaling and are measured in canvas pixels, so on
   * screen they shrink to half.
   */
  private int topMargin = ImageLoader. scaleY(26);
  private int indent    = ImageLoader.scaleX(144);
  private int lineSpacing = ImageLoader. scaleY(26);
  private int panelHeight = ImageLoader.scaleY(72);
  private FontFactory regularFont = new FontFactory("Dialog", Font.PLAIN, 22);
  private FontFactory boldFont = new FontFactory("Dialog", Font.BOLD, 22);
  /**
   * Entry 0 shares a baseline with the bold label. Each later entry sits one lineSpacing lower, so
   * the last one lands at topMargin + 4*lineSpacing.
   */
  private String[] lines = {
    "The performance estimates of " + LoadScreenHelper.appTitle + " represent the best"
      + " available engineering information compiled to", 
    " date. However, the quality of workmanship, the input data,"
      + " and the conditions in which pallets are used may vary widely.",
    " Therefore, Example Design Group cannot accept responsibility"
      + " for pallet performance or design as actually constructed.",
    " Fasteners assumed to be compliant with ANSI/MHIA MH1 Pallets, Slip Sheets,"
      + " and other bases for Unit Loads.",
    " Performance estimates from " + LoadScreenHelper.appTitle + " should be verified by"
      + " testing of prototypes prior to implementation."
  };
  public DisclaimerPanel() {
    // Preferred and maximum sizes match, so layouts that respect the maximum will not stretch the
    // panel.
    Sizes size = new Sizes(629, this.panelHeight);
    this.setPreferredSize(size.toDimension());
    this.setMaximumSize(size.toDimension());
  }
  @Override
  public final void paintComponent(Graphics g0) {
    super.paintComponent(g0);
    int width = this.getWidth();
    int doubleWidth = 2*width;
    int height = this.getHeight();
    int doubleHeight = 2*height;

    g0.setColor(Color.WHITE);
    g0.fillRect(0, 0, width, height);

    // ARGB keeps the background transparent, so the white fill beneath shows through wherever no
    // text is drawn.
    BufferedImage canvas = new BufferedImage(doubleWidth, doubleHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D)canvas.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.BLACK);
    g.setFont(this.boldFont.toFont());
    g.drawString(" Disclaimer:", 32, this.topMargin);
    g.setFont(this.regularFont.toFont());
    // Shifts the first text line right by indent so it starts after the bold label on the same
    // baseline.
    g.drawString(this.lines[0], 32 + this.indent, this.topMargin);
    int y = this.topMargin;
    for(int i = 1; i < this.lines.length; ++i)
      g.drawString(this.lines[i], 32, y += this.lineSpacing);
    g.dispose();
    // Maps the whole doubled canvas onto the panel's width and height, halving every coordinate.
    g0.drawImage(canvas, 0, 0, width, height, 0, 0, doubleWidth, doubleHeight, null);
  }
}
