/*
 * Draws a menu image centred in the panel and turns clicks on it into one of three screens of the
 * shared PalletDesigner. paint recomputes the centring offsets leftStart and topStart each time,
 * and mouseClicked uses the last painted offsets to map a click into unit-scaled image
 * coordinates. Two straight lines through that unit square split it into three regions; the chosen
 * region opens a PalletScreen, a PackageMenu or a TruckLoadPanel, the last two only after pallet
 * state checks that otherwise show a message dialog.
 */
package app.design;

import geom.ImageLoader;

import app.lanbelor.EmptyLoad;
import app.gui.LoadScreenHelper;
import app.layout3.TruckLoadPanel;
import layout2.PackageMenu;
import app.stringer.PalletScreen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class MenuPanel extends JPanel implements MouseListener {

// Two lines across the unit-scaled image split it into three menu regions
private double firstLineOffset;
/**
 * Equals (1 - 0.11627906976744186) / 0.926686046511628, about 0.9537, so the first line runs from
 * y = 0.1163 at x = 0 to y = 1.0 at x of about 0.9267.
 */
private double firstLineSlope;
/**
 * With its intercept of 1.0 in mouseClicked, this line falls from y = 1.0 at x = 0 to about -0.139
 * at x = 1.
 */
private double secondLineSlope;

/**
 * Kept so each click reads owner.designer afresh instead of a copy taken at construction.
 */
private HomePanel owner;
private BufferedImage menuImage;

private int menuImageWidth;
private int menuImageHeight;
/**
 * Both offsets stay 0 until the first paint, so a click before then is mapped as if the image sat
 * at the top-left corner.
 */
private int leftStart; //  for centering
private int topStart;       // the image

  public MenuPanel(HomePanel parent) {
     super();

     owner = parent;
     double[] demandedRegionCoefficients = {
           0.0, 0.11627906976744186, 0.926686046511628, 1.0,
           0.0, 1.0, 0.3994186046511628, 0.5452325581395349
          };
     firstLineOffset = 0.11627906976744186;
     firstLineSlope = (1.0 - firstLineOffset) / 0.926686046511628;
     secondLineSlope = -1.1385735080058224;
     leftStart = 0;
     topStart = 0;
         
     menuImage = null;  
     String altLocation = LoadScreenHelper.workingDirPrefix + "data/G3/home_menu.png";
     this.menuImage = ImageLoader.readImage(altLocation);
    // These dimensions fix the hit area and are the divisors for the unit scaling in mouseClicked.
    menuImageWidth = menuImage.getWidth();
    menuImageHeight = menuImage.getHeight();

    // The panel listens to itself; only mouseClicked does any work.
    this.addMouseListener(this);
  }
  
  @Override
  public final void mouseClicked(MouseEvent e) {
    
    int menuChoice = 0; // default to unused
    // Does it overlap the menu image?
    double mouseSpotInImageX = e.getX() - leftStart;
    // Strict comparisons leave a click exactly on the image's left or top edge (offset 0) outside
    // the image, so menuChoice stays 0.
    if (  (0 < mouseSpotInImageX)
        & (mouseSpotInImageX < menuImageWidth) ) {
      double mouseSpotInImageY = e.getY() - topStart;
      if (  (0 < mouseSpotInImageY) 
          & (mouseSpotInImageY < menuImageHeight) ) {
            mouseSpotInImageX = mouseSpotInImageX / menuImageWidth; // unit scale
            mouseSpotInImageY = mouseSpotInImageY / menuImageHeight; // unit scale
            // Screen y grows downward, so a smaller y means nearer the top. Example: (0.5, 0.3) is
            // under 0.1163 + 0.5 × 0.9537 ≈ 0.593, giving 1; (0.1, 0.5) misses 0.212 but is under
            // 1.0 - 0.114 = 0.886, giving 2; (0.5, 0.7) misses both 0.593 and 0.431, giving 3.
            if (mouseSpotInImageY < firstLineOffset
                              + mouseSpotInImageX * firstLineSlope)  menuChoice = 1;
            else if (mouseSpotInImageY < 1.0
                              + mouseSpotInImageX * secondLineSlope) menuChoice = 2;
            else menuChoice = 3;
       }
     } // Hunt for region that would contain coordinates of mouse click

    // The three choice checks exclude each other and each ends in return, so only menuChoice 0
    // reaches the prints at the end.
    if (menuChoice == 2) {
        owner.designer.openPanel(new PalletScreen(owner.designer));
        return;
    }

    if (menuChoice == 3) {
        if (owner.designer.isStackable()) {
            owner.designer.openPanel(new PackageMenu(owner.designer));
            return;
        } else {
            JOptionPane.showMessageDialog(null, "Please select a pallet before dealing with its load.");
            return;
        }        
    }

    if (menuChoice == 1) {
        // The || short-circuits, so resetPallet is called only when isStackable is true, and its
        // result decides whether shipping may open.
        if (!owner.designer.isStackable()   || 
                  owner.designer.resetPallet() instanceof EmptyLoad ) {
            JOptionPane.showMessageDialog(null, "A pallet and its load are required before dealing with shipping.");
            return;
        } else {
        owner.designer.openPanel(new TruckLoadPanel(owner.designer));
        return;
        }
    }

     // show where the click fell when it missed the menu image
     mouseSpotInImageX = e.getX() - leftStart;
     System.out.println(e.getX()+" - "+leftStart+" for X gives "+mouseSpotInImageX+" vs "+menuImageWidth);
     System.out.println(e.getY()+" - "+topStart+" for Y gives "+( e.getY() - topStart )+" vs "+menuImageHeight);
  }

  @Override
  public final void mouseEntered(MouseEvent e) { }

  @Override
  public final void mouseExited(MouseEvent e) { }

  @Override
  public final void mousePressed(MouseEvent e) { }

  @Override
  public final void mouseReleased(MouseEvent e) { }

  @Override
  public final void paint (Graphics g) {
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
    // Recomputed on every paint so the hit test follows resizes; a panel narrower or shorter than
    // the image makes the offset negative.
    leftStart = (this.getWidth() - menuImageWidth) / 2; // centered
    topStart = (this.getHeight() - menuImageHeight) / 2;
    // Source and destination rectangles are the same size, so the image is drawn unscaled.
    g.drawImage(menuImage,
        leftStart, //  for centering
        topStart,
        leftStart + menuImageWidth,
        topStart + menuImageHeight,
        0, 0, menuImageWidth, menuImageHeight, null);
   }
 }
