/*
 * Builds and draws a 3D model of the shipping container around the packed load, for the
 * ShippingReportPanel that owns it. The constructor reads the container bounds from the owner's
 * shipment and derives the overall width, depth and height. It then fills six per-face vertex
 * arrays with thin slabs chosen by the shipment's mode, and hands the frame and dimension labels
 * to a SceneView. The draw methods paint the owner's PackingPanel inside that frame, and rotate
 * copies the viewing angles back to the owner.
 */
package app.ui;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;

import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import format2.Millimeter;
import app.pallet2.Term;
import app.license.AppUtils;

final class ContainerRenderer implements Renderable {
   private double[] normals;
   private String[] labels;
   private int[] sceneIndices;
   private SceneView sceneView;
   private double width;
   private double depth;
   private double height;
   /**
    * One vertex array per box face. The sizes chosen in the constructor allow 12 values (four
    * vertices of three doubles) per box on every face, so each array's length must be 12 times the
    * number of boxes the mode adds.
    */
   private double[][] faces;
   private ShippingReportPanel owner;

   ContainerRenderer(ShippingReportPanel container) {
      this.owner = container;
      this.labels = null;
      this.sceneView = null;
      this.faces = new double[6][];
      int mode = container.shipment.getModeIndex();
      double[][][] containers = container.shipment.getBounds();
      double[] extents = new double[3];

      int i;
      int edge;
      // Extents start at zero and keep the largest upper bound (index 1) seen on each axis, so two
      // sections whose x ranges end at 5900 and 6000 give a width of 6000; lower bounds are not
      // used here.
      for(i = 0; i < containers.length; ++i) {
         for(edge = 0; edge < 3; ++edge) {
            extents[edge] = Math.max(containers[i][edge][1], extents[edge]);
         }
      }

      // Bound axis 1 becomes depth and axis 2 becomes height, so the scene's vertical axis is the
      // shipment's third axis.
      this.width = extents[0];
      this.height = extents[2];
      this.depth = extents[1];
      this.sceneIndices = CubeTopology.cubeIndices;
      this.normals = ShapeMesh.buildFrame(this.depth, this.width, this.depth, this.width,
              this.height);
      // Slots 0 to 2 hold height, width and depth formatted by Millimeter, and slots 3 and 4
      // repeat the width and depth strings; all five go to setPickIds together with cubeIndices.
      this.labels = new String[5];
      this.labels[0] = Millimeter.formatWithDigits(this.height, 0, 3);
      this.labels[1] = Millimeter.formatWithDigits(this.width, 0, 3);
      this.labels[2] = Millimeter.formatWithDigits(this.depth, 0, 3);
      this.labels[3] = this.labels[1];
      this.labels[4] = this.labels[2];
      // The model is centred on the origin, so every box is placed with half-extents; floor slabs
      // are 3 units thick and sit directly below -height/2.
      double halfWidth = 0.5D * this.width;
      double strength = 0.5D * this.height;
      double halfDepth = 0.5D * this.depth;
      double[] configMin = new double[3];
      double[] configMax = new double[3];
      // configMin and configMax are refilled for each box, while the same configIndices array goes
      // to every updateFaces call, so whatever it tracks carries over from one box to the next.
      int[] configIndices = new int[6];
      // Mode 0 and 1 add only the floor; mode 2 adds a wall at -x and a wall at -z; mode 3 adds a
      // wall at +x and splits the -z wall into three pieces.
      switch(mode) {
      case 0:
      case 1:
         for(i = 0; i < this.faces.length; ++i) {
            this.faces[i] = new double[12];
         }

         ShapeMesh.setVertex(-halfWidth, -strength - 3.0D, -halfDepth, configMin);
         ShapeMesh.setVertex(halfWidth, -strength, halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         break;
      case 2:
         for(i = 0; i < this.faces.length; ++i) {
            this.faces[i] = new double[36];
         }

         ShapeMesh.setVertex(-halfWidth, -strength - 3.0D, -halfDepth, configMin);
         ShapeMesh.setVertex(halfWidth, -strength, halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         ShapeMesh.setVertex(-halfWidth - 3.0D, -strength - 3.0D, -halfDepth - 3.0D, configMin);
         ShapeMesh.setVertex(-halfWidth, strength, halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         ShapeMesh.setVertex(-halfWidth, -strength - 3.0D, -halfDepth - 3.0D, configMin);
         ShapeMesh.setVertex(halfWidth, strength, -halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         break;
      case 3:
         for(i = 0; i < this.faces.length; ++i) {
            this.faces[i] = new double[72];
         }

         ShapeMesh.setVertex(-halfWidth, -strength - 3.0D, -halfDepth, configMin);
         ShapeMesh.setVertex(halfWidth, -strength, halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         ShapeMesh.setVertex(-halfWidth - 3.0D, -strength - 3.0D, -halfDepth - 3.0D, configMin);
         ShapeMesh.setVertex(-halfWidth, strength, halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         ShapeMesh.setVertex(-halfWidth, -strength - 3.0D, -halfDepth - 3.0D, configMin);
         // The back wall is cut at x = -60 and x = 60. The middle piece starts 128 units above the
         // floor top, leaving an opening 120 wide and 128 high beneath it.
         ShapeMesh.setVertex(-60.0D, strength, -halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         ShapeMesh.setVertex(-60.0D, -strength + 128.0D, -halfDepth - 3.0D, configMin);
         ShapeMesh.setVertex(60.0D, strength, -halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         ShapeMesh.setVertex(60.0D, -strength - 3.0D, -halfDepth - 3.0D, configMin);
         ShapeMesh.setVertex(halfWidth, strength, -halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         ShapeMesh.setVertex(halfWidth, -strength - 3.0D, -halfDepth - 3.0D, configMin);
         ShapeMesh.setVertex(halfWidth + 3.0D, strength, halfDepth, configMax);
         ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         break;
      case 4:
         // Mode 4 adds one floor slab per section plus one step piece between each neighbouring
         // pair, so three sections need 3 + 2 = 5 boxes and 60 values per face.
         for(i = 0; i < this.faces.length; ++i) {
            this.faces[i] = new double[12 * (-1 + 2 * containers.length)];
         }

         ArrayList<double[]> lowerCorners = new ArrayList<>();
         ArrayList<double[]> upperCorners = new ArrayList<>();

         double[][] partial;
         for(edge = 0; edge < containers.length; ++edge) {
            // Each section's x and z ranges are shifted into the centred frame, and its upper
            // bound on axis 2 is turned into a height. An upper bound of 0 puts the slab just
            // below +height/2, and a larger bound puts it lower.
            ShapeMesh.setVertex((partial = containers[edge])[0][0] - halfWidth, strength - 3.0D - partial[2][1], partial[1][0] - halfDepth, configMin);
            ShapeMesh.setVertex(partial[0][1] - halfWidth, strength - partial[2][1], partial[1][1] - halfDepth, configMax);
            // The corners are copied because configMin and configMax are overwritten for the next
            // section.
            lowerCorners.add(AppUtils.copy(configMin));
            upperCorners.add(AppUtils.copy(configMax));
            ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
         }

         // connect neighbouring sections with a step piece
         for(edge = 1; edge < lowerCorners.size(); ++edge) {
            double[] previousUpper = upperCorners.get(edge - 1);
            double[] nextLower = lowerCorners.get(edge);
            // The step runs in height between the two slab bottoms. It sits at the next section's
            // low x when the next floor lies above the previous slab's top, and otherwise at the
            // previous section's high x. Its z range covers both sections' facing bounds.
            if(previousUpper[1] < nextLower[1]) {
               configMin[0] = nextLower[0];
               configMax[0] = nextLower[0] + 3.0D;
               configMin[1] = previousUpper[1] - 3.0D;
               configMax[1] = nextLower[1];
               configMin[2] = Math.min(previousUpper[2], nextLower[2]);
               configMax[2] = Math.max(previousUpper[2], nextLower[2]);
               ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
            } else {
               configMin[0] = previousUpper[0] - 3.0D;
               configMax[0] = previousUpper[0];
               configMin[1] = nextLower[1];
               configMax[1] = previousUpper[1] - 3.0D;
               configMin[2] = Math.min(previousUpper[2], nextLower[2]);
               configMax[2] = Math.max(previousUpper[2], nextLower[2]);
               ShapeMesh.updateFaces(configMin, configMax, configIndices, this.faces);
            }
         }
         break;
      default:
         break;
      }

      // The SceneView is created only once normals and labels exist, since both are handed over
      // here. The range uses CubeTopology's limits when hasTrailerOrShipping is true, and null
      // limits otherwise.
      this.sceneView = new SceneView(this.normals, this);
      this.sceneView.setPickIds(false, this.sceneIndices, this.labels);
      this.sceneView.updateLabels(true);
      if(this.owner.shipment.hasTrailerOrShipping()) {
         this.sceneView.setRange(CubeTopology.minTerm, CubeTopology.maxTerm);
      } else {
         this.sceneView.setRange((Term)null, (Term)null);
      }

   }

   /**
    * The outline is drawn about the centred origin. The origin is then moved to the frame's
    * minimum corner to draw the load's front, and the opposite shift restores the matrix for later
    * drawing.
    */
   @Override
   public final void drawOutlined(GL2 gl) {
      gl.glColor4f(0.0F, 0.0F, 0.0F, 1.0F);
      ShapeMesh.drawOutline(1, this.normals, gl);
      gl.glTranslated(-0.5D * this.width, -0.5D * this.height, -0.5D * this.depth);
      this.owner.loadModel.drawGLFront(gl);
      gl.glTranslated(0.5D * this.width, 0.5D * this.height, 0.5D * this.depth);
   }

   @Override
   public final void drawFilled(GL2 gl) {
      gl.glColor4f(0.8F, 0.8F, 0.8F, 1.0F);
      gl.glTranslated(-0.5D * this.width, -0.5D * this.height, -0.5D * this.depth);
      // The load's back is drawn opaque before blending starts, then the walls blend over it at
      // alpha 0.7.
      this.owner.loadModel.drawGLBack(gl);
      gl.glTranslated(0.5D * this.width, 0.5D * this.height, 0.5D * this.depth);
      gl.glEnable(GL2.GL_BLEND);
      gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
      gl.glColor4f(0.8F, 0.8F, 0.8F, 0.7F);

      // Face i takes its normal from normals at offset 3i, so normals must hold at least 18 values
      // for the six faces.
      for(int i = 0; i < this.faces.length; ++i) {
         gl.glNormal3dv(this.normals, 3 * i);
         double[] face = this.faces[i];
         // Each face array is used in runs of four vertices.
         gl.glBegin(GL2.GL_QUADS);

         // The step of three doubles gives one quad per 12 values, that is one quad per box on
         // each face.
         for(int vertex = 0; vertex < face.length; vertex += 3) {
            gl.glVertex3dv(face, vertex);
         }

         gl.glEnd();
      }

      // Blending is switched off again after the walls, so later drawing is opaque.
      gl.glFlush();
      gl.glDisable(GL2.GL_BLEND);
   }

   /**
    * Returns the overlay panel of the SceneView built in the constructor.
    */
   final ViewPanel getViewer() {
      return this.sceneView.getOverlay();
   }

   /**
    * The angles are stored on the owning panel as well as applied to the view.
    */
   @Override
   public final void rotate(double angleX, double angleY) {
      this.owner.rotationX = angleX;
      this.owner.rotationY = angleY;
      this.sceneView.setRotation(angleX, angleY);
   }
}
