package geom;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Loads the program's images and scales sizes to the screen. initialize() runs first in
 * VellaNo.main and measures the screen: at the normal 96 dpi the factor is 1, on a high
 * resolution screen it is dpi / 96 and images and sizes grow by it.
 *
 * Image names are paths, either absolute (most callers prefix the working directory) or relative
 * to the working directory; the program runs from the folder that holds data/.
 */
public final class ImageLoader
{
   /** Set while the screen factor is at least 2, so lines are drawn two pixels wide. */
   public static boolean enabled = false;

   private static double factor = 1.0;

   private ImageLoader()
   {
   }

   /**
    * Measures the screen resolution. Without a screen the factor stays 1.
    */
   public static void
      initialize()
   {
      factor = 1.0;
      if ( !GraphicsEnvironment.isHeadless() )
      {
         try {
            int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
            if ( dpi > 96 )
               factor = dpi / 96.0;
         }
         catch ( Exception noScreen ) { factor = 1.0; }
      }
      enabled = factor >= 2.0;
   }

   /**
    * A length in normal screen pixels, scaled to this screen.
    */
   public static int
      scale( int pixels )
   { return (int) Math.round( pixels * factor ); }

   public static int scaled( int pixels ) { return scale( pixels ); }
   public static int scaleFine( int pixels ) { return scale( pixels ); }
   public static int scaleLarge( int pixels ) { return scale( pixels ); }
   public static int scaleX( int pixels ) { return scale( pixels ); }
   public static int scaleY( int pixels ) { return scale( pixels ); }
   public static int scaledX( int pixels ) { return scale( pixels ); }
   public static int scaledY( int pixels ) { return scale( pixels ); }
   public static int scaleWidth( int pixels ) { return scale( pixels ); }
   public static int scaleHeight( int pixels ) { return scale( pixels ); }
   public static int scaledWidth( int pixels ) { return scale( pixels ); }
   public static int scaledSize( int pixels ) { return scale( pixels ); }
   public static int scaledSpace( int pixels ) { return scale( pixels ); }
   public static int offset( int pixels ) { return scale( pixels ); }
   public static int textOffset( int pixels ) { return scale( pixels ); }
   public static int gap( int pixels ) { return scale( pixels ); }
   public static int getWidth( int pixels ) { return scale( pixels ); }
   public static int getHeight( int pixels ) { return scale( pixels ); }

   /**
    * A drawing buffer size for a component of width x height: at least one pixel each way.
    */
   public static int[]
      fitSize( int width, int height )
   { return new int[] { Math.max( 1, width ), Math.max( 1, height ) }; }

   /**
    * Loads the image at path, scaled by the screen factor. A missing file gives an icon without
    * an image (width -1), as ImageIcon does.
    */
   public static ImageIcon
      load( String path )
   {
      ImageIcon icon = new ImageIcon( path );
      if ( !new File( path ).isFile() )
         System.err.println( "Image not found: " + path );
      else if ( factor != 1.0 && icon.getIconWidth() > 0 )
      {
         Image scaledImage = icon.getImage().getScaledInstance(
            scale( icon.getIconWidth() ), scale( icon.getIconHeight() ), Image.SCALE_SMOOTH );
         icon = new ImageIcon( scaledImage );
      }
      return icon;
   }

   public static ImageIcon
      loadIcon( String path )
   { return load( path ); }

   public static ImageIcon
      loadImage( String path )
   { return load( path ); }

   public static JLabel
      loadLabel( String path )
   { return new JLabel( load( path ) ); }

   /**
    * Reads the image at path as pixels, scaled by the screen factor, for callers that measure
    * or map the image.
    */
   public static BufferedImage
      readImage( String path )
   {
      BufferedImage image;
      try { image = ImageIO.read( new File( path ) ); }
      catch ( IOException crash ) { throw new UncheckedIOException( path, crash ); }
      if ( image == null )
         throw new UncheckedIOException( new IOException( "Not an image: " + path ) );
      if ( factor != 1.0 )
      {
         BufferedImage scaledImage = new BufferedImage( scale( image.getWidth() ),
            scale( image.getHeight() ), BufferedImage.TYPE_INT_ARGB );
         Graphics2D graphics = scaledImage.createGraphics();
         graphics.drawImage( image, 0, 0, scaledImage.getWidth(),
            scaledImage.getHeight(), null );
         graphics.dispose();
         image = scaledImage;
      }
      return image;
   }
}
