package geom;

import java.awt.Dimension;

/**
 * A component size given in the pixels of a normal (96 dpi) screen. Every factory scales it by
 * the screen factor that ImageLoader.initialize() measured, so layouts keep their proportions on
 * high resolution screens. A Sizes is itself a Dimension and can go straight to setPreferredSize.
 */
public final class Sizes
   extends Dimension
{
   private static final long serialVersionUID = 1L;

   /**
    * The size width x height in normal screen pixels, scaled to the screen.
    */
   public Sizes( int width, int height )
   {
      super( ImageLoader.scale( width ), ImageLoader.scale( height ) );
   }

   /**
    * The size width x height, scaled to the screen.
    */
   public static Sizes
      of( int width, int height )
   {
      return new Sizes( width, height );
   }

   public static Sizes
      dimension( int width, int height )
   { return of( width, height ); }

   public static Sizes
      create( int width, int height )
   { return of( width, height ); }

   public static Sizes
      scaled( int width, int height )
   { return of( width, height ); }

   public static Sizes
      dimensionOf( int width, int height )
   { return of( width, height ); }

   /**
    * A plain copy, for callers that keep or change the size.
    */
   public final Dimension
      toDimension()
   { return new Dimension( width, height ); }

   public final Dimension
      getDimension()
   { return toDimension(); }

   public final Dimension
      dimension()
   { return toDimension(); }
}
