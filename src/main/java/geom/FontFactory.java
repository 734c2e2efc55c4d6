package geom;

import java.awt.Font;

/**
 * A font whose point size is scaled to the screen like the sizes of Sizes. The family and style
 * names below are the program's standard choices.
 */
public final class FontFactory
   extends Font
{
   private static final long serialVersionUID = 1L;

   /** The standard family of the program's text. */
   public static final String
      FAMILY = Font.DIALOG,
      FONT_FAMILY = FAMILY,
      DEFAULT_FAMILY = FAMILY,
      DEFAULT_FONT_NAME = FAMILY,
      baseFamily = FAMILY,
      defaultFamily = FAMILY,
      defaultFace = FAMILY,
      fontFamily = FAMILY;

   /** Plain style of normal text. */
   public static final int
      DEFAULT_STYLE = Font.PLAIN,
      defaultStyle = Font.PLAIN,
      baseStyle = Font.PLAIN;

   /** Bold style of titles and headings. */
   public static final int
      fontStyle = Font.BOLD,
      FONT_STYLE = Font.BOLD,
      style = Font.BOLD,
      titleStyle = Font.BOLD,
      headingStyle = Font.BOLD,
      HEADING_STYLE = Font.BOLD,
      boldStyle = Font.BOLD,
      STYLE_BOLD = Font.BOLD;

   public FontFactory( String name, int style, int size )
   {
      super( name, style, ImageLoader.scale( size ) );
   }

   public static FontFactory
      create( String name, int style, int size )
   { return new FontFactory( name, style, size ); }

   public static FontFactory
      createFont( String name, int style, int size )
   { return new FontFactory( name, style, size ); }

   public static FontFactory
      font( String name, int style, int size )
   { return new FontFactory( name, style, size ); }

   public static FontFactory
      getFont( String name, int style, int size )
   { return new FontFactory( name, style, size ); }

   public final Font
      get()
   { return this; }

   public final Font
      font()
   { return this; }

   public final Font
      getFont()
   { return this; }

   public final Font
      toFont()
   { return this; }
}
