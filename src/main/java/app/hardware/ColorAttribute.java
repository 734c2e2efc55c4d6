/*
 * Holds one colour setting and its saved copy, and can hand the colour to OpenGL. The colour goes
 * to the session as a single packed int and comes back with its alpha. snapshot and isChanged
 * compare the current colour with the saved one.
 */
package app.hardware;

import java.awt.Color;

import com.jogamp.opengl.GL2;

import app.design.DataStream;

/**
 * A saved colour (red, green, blue, alpha, 0 to 255).
 */
public class ColorAttribute
   extends ActuatorSet
{
   private Color color;
   private Color savedColor;

   public ColorAttribute( int index, int red, int green, int blue, int alpha )
   {
      super( index );
      color = new Color( red, green, blue, alpha );
      savedColor = color;
   }

   public final Color getColor() { return color; }
   public final Color getValue() { return color; }
   public final Color get() { return color; }

   public final void
      setColor( Color c )
   { color = c; }

   public final void apply( Color c ) { setColor( c ); }

   /**
    * Takes the colour from {red, green, blue} or {red, green, blue, alpha}.
    */
   public final void
      apply( int[] rgba )
   { color = new Color( rgba[0], rgba[1], rgba[2], ( rgba.length > 3 ) ? rgba[3] : 255 ); }

   /**
    * Makes this the current drawing colour of gl.
    */
   public final void
      apply( GL2 gl )
   {
      // Scales each 0-255 channel to OpenGL's 0-1 range; 128 becomes about 0.502.
      gl.glColor4f( color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f,
         color.getAlpha() / 255f );
   }

   public final void applyTo( GL2 gl ) { apply( gl ); }

   /**
    * Writes the index, then the colour as one int from getRGB with alpha in the top eight bits;
    * load and loadFrom rebuild it with hasAlpha true, so alpha survives the round trip.
    */
   @Override
   public final void
      save( SaveFile file )
   { file.writeInts( index, color.getRGB() ); }

   @Override
   public final void
      load( DataStream input )
   { color = new Color( SaveFile.readInt( input ), true ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { color = new Color( input.readNextInt(), true ); }

   @Override
   public final void
      snapshot()
   { savedColor = color; }

   /**
    * Color.equals compares the packed value including alpha, so a change of alpha alone counts as
    * a change.
    */
   @Override
   public final boolean
      isChanged()
   { return !savedColor.equals( color ); }
}
