/*
 * Shows a picture of package types and turns a click on it into the matching load-entry panel. The
 * constructor resets the designer's pallet. When the reset layout carries a label text naming one
 * of the nine types, it loads that type's picture variant, otherwise the plain picture. paint
 * centres the picture and records its offset. mouseClicked subtracts that offset to express the
 * click as fractions of the picture, then tests the fractions against four slanted column lines
 * and four slanted row lines to find a cell of the 3×3 packageTypes grid, whose name picks the
 * panel to open.
 */
package layout2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JPanel;

import app.lanbelor.PanelModel;
import app.design.PalletDesigner;
import geom.ImageLoader;

/**
 * Menu panel that selects the load type to design by clicking on a package image.
 */
public final class PackageMenu extends JPanel implements MouseListener {
   /**
    * Images are read relative to the working directory, so the data folder must sit under the
    * directory the program starts in.
    */
   private String appDir = System.getProperty("user.dir") + "/";
   private PalletDesigner wizard;
   // Column boundaries in image fractions: x = slope * y + offset
   private static double[] columnSlopes = new double[]{0.36744966442953014D, 0.5853658536585367D, 0.8170731707317074D, 1.0178571428571428D};
   private static double[] columnOffsets = new double[]{-0.09775245824879036D, 0.09064095292115712D, 0.2756381168462847D, 0.47246677740863785D};
   // Row boundaries in image fractions: y = slope * x + offset
   private static double[] rowSlopes = new double[]{-0.41221374045801523D, -0.456140350877193D, -0.5480572597137015D, -0.66884176182708D};
   private static double[] rowOffsets = new double[]{0.30527250133143974D, 0.4933496532027744D, 0.7644647358158558D, 1.1602716339770096D};
   /**
    * packageTypes and imageList are parallel 3×3 grids: the same row and column give a type name
    * and its picture name. Rows match the row bands and columns match the column bands found in
    * mouseClicked.
    */
   private static String[][] packageTypes = new String[][]{{"Bag", "GeneralPurpose", "RPC"}, {"Pail", "Drum", "RollCoil"}, {"Box", "BulkBag", "Block"}};
   private static String[][] imageList = new String[][]{{"bag3", "general3", "rpc3"}, {"pail3", "drum3", "rollcoil3"}, {"box3", "bulkbag3", "block3"}};
   private BufferedImage menuImage;
   private int imageWidth;
   private int imageHeight;
   /**
    * Set only by paint; clicks use whatever the last paint left, so before the first paint both
    * are 0.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Panel size at the last offset computation; starting at 0 makes the first paint with a
    * non-zero size compute the offsets.
    */
   private int panelWidth;
   private int panelHeight;

   public PackageMenu(PalletDesigner designer) {
      new JPanel();
      this.wizard = null;
      this.menuImage = null;
      this.wizard = designer;
      this.wizard.setSelectedGroup(null, 0);
      PanelModel layout = this.wizard.resetPallet();

      String labelText;
      // An empty label text selects the plain menu picture.
      if((labelText = layout.getLabelText()).length() != 0) {
         String imageName = null;

         for(int row = 0; row < packageTypes.length; ++row) {
            String[] names = packageTypes[row];

            for(int column = 0; column < names.length; ++column) {
               if(labelText.equals(names[column])) {
                  imageName = imageList[row][column];
                  // Setting both counters to their array lengths ends both loops at the first
                  // match.
                  row = packageTypes.length;
                  column = names.length;
               }
            }
         }

         this.menuImage = ImageLoader.readImage(this.appDir + "data/G3/packages_menu_" + imageName + ".png");
      } else {
         this.menuImage = ImageLoader.readImage(this.appDir + "data/G3/packages_menu.png");
      }

      // The size is read from the loaded image straight away, so the load must return an image
      // here.
      this.imageWidth = this.menuImage.getWidth();
      this.imageHeight = this.menuImage.getHeight();
      this.addMouseListener(this);
   }

   public final void mouseClicked(MouseEvent event) {
      // Example: a 600-pixel-wide image in an 800-pixel panel gives offsetX 100, so a click at x =
      // 400 gives xFraction (400 - 100) / 600 = 0.5.
      double xFraction = (double)(event.getX() - this.offsetX) / this.imageWidth;
      double yFraction = (double)(event.getY() - this.offsetY) / this.imageHeight;
      int[] sides = new int[4];

      // The four column lines yield a sides array such as {1, 1, -1, -1}, meaning past the first
      // two lines and before the last two; findRegion turns that into column 1.
      for(int index = 0; index < 4; ++index) {
         double boundary = yFraction * columnSlopes[index] + columnOffsets[index];
         sides[index] = compare(boundary, xFraction);
      }

      int column;
      if((column = findRegion(sides)) >= 0) {
         for(int index = 0; index < 4; ++index) {
            // The same array is reused for rows, with yFraction compared against each row line's y
            // at this xFraction.
            double boundary = xFraction * rowSlopes[index] + rowOffsets[index];
            sides[index] = compare(boundary, yFraction);
         }

         int row;
         if((row = findRegion(sides)) >= 0) {
            // row selects the outer array and column the inner, so row 1, column 1 names Drum.
            String packageType = packageTypes[row][column];
            PackageMenu menu = this;
            if(packageType.equals("Bag")) {
               BagPanel bagPanel = new BagPanel(this.wizard);
               this.wizard.openPanel(bagPanel);
               return;
            }

            if(packageType.equals("Block")) {
               BlockPanel blockPanel = new BlockPanel(this.wizard);
               this.wizard.openPanel(blockPanel);
               return;
            }

            if(packageType.equals("Box")) {
               BoxPanel boxPanel = new BoxPanel(this.wizard);
               this.wizard.openPanel(boxPanel);
               return;
            }

            if(packageType.equals("BulkBag")) {
               BulkBagPanel bulkBagPanel = new BulkBagPanel(this.wizard);
               this.wizard.openPanel(bulkBagPanel);
               return;
            }

            if(packageType.equals("Drum")) {
               DrumPanel drumPanel = new DrumPanel(this.wizard);
               this.wizard.openPanel(drumPanel);
               return;
            }

            // GeneralPurpose has no dimensions panel: the layout is chosen and made current here,
            // the layers are reset with 1, and the wizard goes straight to the stabilizer step.
            if(packageType.equals("GeneralPurpose")) {
               PanelModel model = menu.wizard.selectLayout("GeneralPurpose");
               menu.wizard.setLayout(model);
               menu.wizard.resetLayers(1);
               StabilizerPanel stabilizerPanel = new StabilizerPanel(menu.wizard);
               menu.wizard.openPanel(stabilizerPanel);
               return;
            }

            if(packageType.equals("Pail")) {
               PailPanel pailPanel = new PailPanel(menu.wizard);
               menu.wizard.openPanel(pailPanel);
               return;
            }

            if(packageType.equals("RollCoil")) {
               RollCoilPanel rollCoilPanel = new RollCoilPanel(menu.wizard);
               menu.wizard.openPanel(rollCoilPanel);
               return;
            }

            if(packageType.equals("RPC")) {
               RpcPanel rpcPanel = new RpcPanel(menu.wizard);
               menu.wizard.openPanel(rpcPanel);
               return;
            }

            return;
         }
      }

   }

   // Index of the band between two boundaries that holds the point, or -1
   private static int findRegion(int[] sides) {
      // Returns -1 when sides[0] is not 1 (on or before the first line), when the binarySearch for
      // 0 is not negative, or when no entry is -1 (past the last line). Otherwise it returns the
      // index before the first -1: {1, -1, -1, -1} gives 0 and {1, 1, 1, -1} gives 2.
      int region = -1;
      if(sides[0] > 0 && Arrays.binarySearch(sides, 0) < 0) {
         for(int index = 1; index < 4; ++index) {
            if(sides[index] == -1) {
               region = index - 1;
               // Setting index to 4 stops the loop at the first -1.
               index = 4;
            }
         }

         return region;
      }

      return region;
   }

   // -1 when the value lies before the boundary, 1 when after, 0 on it
   private static int compare(double boundary, double value) {
      int side = 0;
      if(value < boundary) {
         --side;
      } else if(boundary < value) {
         ++side;
      }

      return side;
   }

   public final void mouseEntered(MouseEvent event) {
   }

   public final void mouseExited(MouseEvent event) {
   }

   public final void mousePressed(MouseEvent event) {
   }

   public final void mouseReleased(MouseEvent event) {
   }

   public final void paint(Graphics graphics) {
      int width = this.getWidth();
      int height = this.getHeight();
      // Offsets are recomputed only when the panel size changes. A panel smaller than the image
      // gives negative offsets, and clicks are still measured from them.
      if(width != this.panelWidth || height != this.panelHeight) {
         this.offsetX = (width - this.imageWidth) / 2;
         this.offsetY = (height - this.imageHeight) / 2;
         this.panelWidth = width;
         this.panelHeight = height;
      }

      graphics.setColor(Color.WHITE);
      // paint is overridden whole without calling the superclass, so this white fill is what
      // clears the area around the centred image.
      graphics.fillRect(0, 0, this.panelWidth, this.panelHeight);
      graphics.drawImage(this.menuImage, this.offsetX, this.offsetY, null);
   }
}
