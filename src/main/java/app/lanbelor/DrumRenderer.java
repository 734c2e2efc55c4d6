/*
 * Draws a drum as a capped cylinder with four hoops for DrumLoad previews, reading its size once
 * at construction. The two-argument constructor also builds the SceneView that getMesh and rotate
 * rely on.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.util.Arrays;

import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import format2.Millimeter;

final class DrumRenderer implements Renderable, Renderable2 {
   private double[] frame;
   private int[] faceColors;
   private double rimRadius;
   private double radius;
   private float halfHeight;
   private float hoopOffset;
   private String[] faceLabels;
   private SceneView scene;
   private DrumLoad drum;

   public DrumRenderer(DrumLoad drum) {
      this.drum = drum;
      this.faceLabels = null;
      double height = drum.getHeight();
      double diameter = drum.getDiameter();
      // The hoop tube radius scales with the smaller dimension; the default diameter 24 and height
      // 34 give 0.5, body radius 11.5, half height 16.5 and hoop offset 5.5.
      this.rimRadius = Math.min(height, diameter) / 48.0D;
      this.radius = diameter * 0.5D - this.rimRadius;
      this.halfHeight = (float)(height * 0.5D - this.rimRadius);
      this.hoopOffset = this.halfHeight / 3.0F;
      this.frame = ShapeMesh.buildFrame(diameter, diameter, diameter, diameter, height);
      this.faceColors = CubeTopology.defaultColors;
      // All five face labels show the diameter except the first, which shows the height.
      this.faceLabels = new String[5];
      Arrays.fill(this.faceLabels, Millimeter.formatWithDigits(diameter, 0, 3));
      this.faceLabels[0] = Millimeter.formatWithDigits(height, 0, 3);
   }

   public DrumRenderer(DrumLoad drum, byte mode) {
      this(drum);
      // Only this constructor creates the scene; getMesh and rotate on an instance from the
      // one-argument constructor would dereference null.
      this.scene = new SceneView(this.frame, this);
      this.scene.setPickIds(false, this.faceColors, this.faceLabels);
   }

   final ViewPanel getMesh() {
      return this.scene.getOverlay();
   }

   @Override
   public final void drawOutlined(GL2 gl) {
   }

   @Override
   public final void drawFilled(GL2 gl) {
      this.drum.drumColor.applyTo(gl);
      // At least 8 segments, with more for larger drums: radius 11.5 gives ceil(92) = 92.
      int segments = Math.max(8, (int)Math.ceil(8.0D * this.radius));
      float[] cosines = new float[segments + 1];
      float[] sines = ShapeMesh.circleSines(cosines);
      ShapeMesh.drawSideStripY((float)this.radius, this.halfHeight, -this.halfHeight, cosines, sines, gl);
      gl.glNormal3f(0.0F, 1.0F, 0.0F);
      ShapeMesh.drawDisc((float)this.radius, this.halfHeight, cosines, sines, gl);
      gl.glNormal3f(0.0F, -1.0F, 0.0F);
      ShapeMesh.drawDisc((float)this.radius, -this.halfHeight, cosines, sines, gl);
      float[] hoopVertices = DrumLoad.buildCylinderVertices((float)this.rimRadius, (float)this.radius, 16, segments);
      // The fourth component 1 makes this a positional light at twice the half height; it is
      // enabled only while the top hoop is drawn.
      float[] lightPosition = new float[]{0.0F, 2.0F * this.halfHeight, (float)(0.7D * this.radius), 1.0F};
      float[] lightColor = new float[4];
      Arrays.fill(lightColor, 1.0F);
      gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_DIFFUSE, lightColor, 0);
      gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_POSITION, lightPosition, 0);
      gl.glEnable(GL2.GL_LIGHT2);
      drawHoop(this.halfHeight, hoopVertices, gl);
      gl.glDisable(GL2.GL_LIGHT2);
      drawHoop(this.hoopOffset, hoopVertices, gl);
      drawHoop(-this.hoopOffset, hoopVertices, gl);
      drawHoop(-this.halfHeight, hoopVertices, gl);
   }

   // Draws the hoop strip shifted vertically by the given offset.
   private static void drawHoop(float offset, float[] vertices, GL2 gl) {
      gl.glBegin(GL2.GL_QUAD_STRIP);

      // Walks six floats at a time, normal then position, adding the offset only to y, so one
      // vertex array serves all four hoops.
      for(int index = 0; index < vertices.length; index += 6) {
         gl.glNormal3fv(vertices, index);
         gl.glVertex3f(vertices[index + 3], offset + vertices[index + 4], vertices[index + 5]);
      }

      gl.glEnd();
   }

   @Override
   public final void rotate(double rotation, double elevation) {
      this.scene.setRotation(rotation, elevation);
   }
}
