/*
 * Renders the SceneView into an offscreen OpenGL drawable on every paint and shows the result as
 * an image. paintComponent sizes the surface with ImageLoader.fitSize and builds a single-buffered
 * offscreen context. With highlighting on, it runs the model's init, resize and display there and
 * reads the pixels into a BufferedImage. The model then paints over the image with Java2D, the
 * drawable is destroyed, and the image is stretched over the whole panel.
 */
package ui3;

import com.jogamp.nativewindow.AbstractGraphicsDevice;
import com.jogamp.opengl.DefaultGLCapabilitiesChooser;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JPanel;

import app.layout.SceneView;
import geom.ImageLoader;

public final class OffscreenPanel extends JPanel {
   private SceneView model = null;
   private double scale = 1.0;

   public OffscreenPanel(int mode, SceneView model) {
      this.model = model;
   }

   public final void setScale(double scale) {
      this.scale = scale;
   }

   @Override
   public final void paintComponent(Graphics g) {
      super.paintComponent(g);
      int width = this.getWidth();
      int height = this.getHeight();

      // The GL surface is w×h rather than the panel size; the final drawImage scales it to
      // width×height.
      int[] size = ImageLoader.fitSize(width, height);
      int w = size[0];
      int h = size[1];
      GLProfile profile = GLProfile.getDefault();
      GLCapabilities caps = new GLCapabilities(profile);
      caps.setHardwareAccelerated(true);
      caps.setDoubleBuffered(false);
      caps.setOnscreen(false);
      caps.setAccumAlphaBits(8);
      GLDrawableFactory factory = GLDrawableFactory.getFactory(profile);
      AbstractGraphicsDevice device = factory.getDefaultDevice();
      List chosen = factory.getAvailableCapabilities(device);
      int chosenCount = chosen.size();
      GLCapabilitiesImmutable selected = null;

      int i;
      GLCapabilitiesImmutable next;
      // Take the first offscreen configuration that has a depth buffer and the colour depth of
      // caps (Mesa lists 10-bit ones first, which it cannot make). If none matches, caps itself
      // is asked for.
      for(i = 0; selected == null && i < chosenCount; ++i) {
         next = (GLCapabilitiesImmutable)chosen.get(i);
         if (!next.isOnscreen() && 0 < next.getDepthBits() && next.getRedBits() == caps.getRedBits()) {
            selected = next;
         }
      }

      GLAutoDrawable drawable = factory.createOffscreenAutoDrawable(device, selected != null ? selected : caps, new DefaultGLCapabilitiesChooser(), w, h);
      drawable.display();
      GLContext ctx = drawable.getContext();
      // The context is made current explicitly so the model's GL calls that follow draw into this
      // drawable.
      ctx.makeCurrent();
      this.model.setHighlight(true);
      this.model.init(drawable);
      this.model.resizeViewport(drawable, w, h);
      this.model.display(drawable);
      AWTGLReadBufferUtil reader = new AWTGLReadBufferUtil(drawable.getGLProfile(), true);
      // The final true requests AWT row order, flipping OpenGL's bottom-up rows so the image is
      // upright.
      BufferedImage picture = reader.readPixelsToBufferedImage(drawable.getGL(), 0, 0, w, h, true);
      Graphics2D target = (Graphics2D)picture.getGraphics();
      this.model.drawTo(target);
      target.dispose();
      drawable.flushGLRunnables();
      drawable.destroy();
      // Highlighting goes back off once the offscreen frame is finished, so it is on only for this
      // render.
      this.model.setHighlight(false);
      BufferedImage sourceImage = picture;
      g.drawImage(sourceImage, 0, 0, width, height, 0, 0, picture.getWidth(), sourceImage.getHeight(), null);
   }
}
