/*
 * Draws a track of unit loads inside a translucent shell built around the owner's layoutSet box.
 * configure reads the box, pallet and load sizes, picks the base and layer renderers, and builds
 * the shell faces for the box's mode; the constructor calls it before creating the SceneView. Each
 * draw walks the track's items and places each one by its length and width offsets. Items that are
 * not length-oriented are turned −90° about the vertical axis. Base and layers repeat once per
 * stack level. The filled pass ends with the blended shell faces; the outlined pass draws the
 * frame outline first.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.geometry.ComponentBoards;
import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import app.layout3.Track;
import app.layout3.UnitLoad;
import format2.Millimeter;
import app.pallet2.Term;
import app.lanbelor.EmptyLoad;
import app.lanbelor.GenericLoad;
import app.lanbelor.PanelModel;

final class ShapeView
implements Renderable
{

   private int                   rowCount;
   private PanelModel                material;
   private double[]              vertices;
   private String[]              labels;
   private int[]                 colorIndices;
   private SceneView            panel;
   private double                baseHeight;
   /**
    * Holds the pallet height until configure turns it into the lift from a cell's centre to its
    * first layer.
    */
   private double                stepHeight;
   private Renderable2           axis;
   private Renderable2           stack;
   /**
    * Height of one stacked unit, from model.loadHeight; each stack level rises by this much.
    */
   private double                cellSize;
   private double                width;
   private double                depth;
   private double                thickness;
   private double                offsetY;
   private double                offsetX;
   private double                offsetZ;
   private double                offsetXAlt;
   private double                offsetZAlt;
   /**
    * Six vertex arrays of xyz quads, filled by configure according to the box's mode.
    */
   private double[][]            faces;
   /**
    * Set from model.loadColor at the end of configure and passed as the position of light 0x4002.
    */
   private float[]               lightDiffuse;
   /**
    * All ones, passed as the diffuse colour of light 0x4002.
    */
   private float[]               lightAmbient;

   private LoadLayoutPanel owner;

   ShapeView(LoadLayoutPanel owner, boolean pack)
   {

      this.owner = owner;

      this.rowCount = 1;
      this.labels   = null;
      this.panel    = null;
      this.axis     = null;
      this.stack    = null;
      this.faces    = new double[6][];

      this.lightDiffuse = null;
      this.lightAmbient = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

      // configure runs while panel is null, so it skips the panel reload; the panel is then
      // created from the vertices it built.
      configure(false);

      this.panel = new SceneView(this.vertices, this);

      this.panel.setPickIds(false, this.colorIndices, this.labels);
      this.panel.updateLabels(true);
      // Needs the panel, so it must follow its creation.
      updateLights();
   }

   void configure(boolean editable)
   {

      this.rowCount = owner.model.getLayerCount();

      this.width     = owner.layoutSet.getWidth();
      this.depth     = owner.layoutSet.getDepth();
      this.thickness = owner.layoutSet.getThickness();

      this.stepHeight = owner.model.getPalletHeight();

      boolean useAlt = owner.model.isCopyMode();

      this.material = owner.model.getLoad();

      // With no selected layout the load height is ignored and baseHeight is 0.
      if (owner.model.getLayoutFactory().getSelectedLayout() != null)
         this.baseHeight = this.material.getHeight();
      else
         this.baseHeight = 0;
      this.cellSize = owner.model.loadHeight();

      if (useAlt == true)
      {
         this.axis = new MemberGroupRenderer(owner, editable, 0.5 * (this.stepHeight - this.cellSize));
      }
      else
      {
         this.axis = new PlaneRenderer(owner, editable, -0.5 * this.cellSize, ComponentBoards.getHeight() - 0.5 * this.cellSize);
      }
      // Worked case with pallet 150, load 200 and cellSize 1000: a cell spans −500..500 around its
      // centre and the pallet top is at −350; stepHeight = 150 + 0.5 × (200 − 1000) = −250, half a
      // load above the pallet top.
      this.stepHeight += 0.5 * (this.baseHeight - this.cellSize);

      this.colorIndices = CubeTopology.COLOR_INDICES;
      this.buildLabels();

      if (!(this.material instanceof EmptyLoad) && !(this.material instanceof GenericLoad))
      {

         // The extra-orientation checkbox takes precedence over the folded or grid choice.
         if (owner.extraOrientationBox.isSelected() == true)
            this.stack = new StackedRenderer(owner, false, this.material, this.baseHeight);
         else if (this.material.isFolded() == true)
            this.stack = new StackedModel(owner, this.material, this.rowCount, this.baseHeight);
         else
            this.stack = new GridElements(owner, this.material, this.rowCount, this.baseHeight);
      }
      else
         this.stack = null;
      // offsetY puts each item's first cell on the shell floor: cellSize 1000 and thickness 2400
      // give −700, so the cell spans −1200..−200 and its bottom meets −halfThick.
      this.offsetY   = 0.5 * (this.cellSize - this.thickness);
      // Worked case for length-oriented items: box width 2400 and pallet length 1200 give offsetX
      // −600, so an item whose getLength() is 0 spans −1200..0, flush with the box's −x edge.
      this.offsetX   = 0.5 * (owner.model.palletLength() - this.width);
      // Turned items swap the pallet sides: palletWidth drives the x offset and palletLength the z
      // offset.
      this.offsetXAlt = 0.5 * (owner.model.palletWidth() - this.width);
      this.offsetZ   = 0.5 * (owner.model.palletWidth() - this.depth);
      this.offsetZAlt = 0.5 * (owner.model.palletLength() - this.depth);

      // cushion is the thickness of each shell floor and wall, laid outside the box.
      double cushion  = 3;
      double halfWidth  = 0.5 * this.width;
      double halfThick  = 0.5 * this.thickness;
      double halfDepth  = 0.5 * this.depth;

      double[] min = new double[3];
      double[] max = new double[3];

      int[] faceList = new int[6];

      // Mode values other than 0 to 3 leave faces as they were.
      switch (owner.layoutSet.getModeIndex())
      {
         // Modes 0 and 1 build only a floor slab, cushion thick under the box; 12 doubles per face
         // array hold one quad of four xyz vertices.
         case 0:
         case 1:
            for (int i = 0; i < this.faces.length; i++)
               this.faces[i] = new double[12];

            ShapeMesh.setVertex(-halfWidth, -halfThick - cushion, -halfDepth, min);
            ShapeMesh.setVertex(halfWidth, -halfThick, halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            break;
         // Mode 2 builds three boxes: the floor plus walls along the −x side and the −z side,
         // hence 36 doubles per face array.
         case 2:
            for (int i = 0; i < this.faces.length; i++)
               this.faces[i] = new double[36];

            ShapeMesh.setVertex(-halfWidth, -halfThick - cushion, -halfDepth, min);
            ShapeMesh.setVertex(halfWidth, -halfThick, halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            ShapeMesh.setVertex(-halfWidth - cushion, -halfThick - cushion, -halfDepth - cushion, min);
            ShapeMesh.setVertex(-halfWidth, halfThick, halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            ShapeMesh.setVertex(-halfWidth, -halfThick - cushion, -halfDepth - cushion, min);
            ShapeMesh.setVertex(halfWidth, halfThick, -halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            break;
         // Mode 3 builds six boxes: the floor, a −x wall, a +x wall, and a −z wall split at x =
         // −60 and x = 60. The middle part starts 128 above the box bottom, leaving that span open
         // beneath it; six boxes need 72 doubles per face array.
         case 3:
            for (int i = 0; i < this.faces.length; i++)
               this.faces[i] = new double[72];

            ShapeMesh.setVertex(-halfWidth, -halfThick - cushion, -halfDepth, min);
            ShapeMesh.setVertex(halfWidth, -halfThick, halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            ShapeMesh.setVertex(-halfWidth - cushion, -halfThick - cushion, -halfDepth - cushion, min);
            ShapeMesh.setVertex(-halfWidth, halfThick, halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            ShapeMesh.setVertex(-halfWidth, -halfThick - cushion, -halfDepth - cushion, min);
            ShapeMesh.setVertex(-60, halfThick, -halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            ShapeMesh.setVertex(-60, -halfThick + 128, -halfDepth - cushion, min);
            ShapeMesh.setVertex(60, halfThick, -halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            ShapeMesh.setVertex(60, -halfThick - cushion, -halfDepth - cushion, min);
            ShapeMesh.setVertex(halfWidth, halfThick, -halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

            ShapeMesh.setVertex(halfWidth, -halfThick - cushion, -halfDepth - cushion, min);
            ShapeMesh.setVertex(halfWidth + cushion, halfThick, halfDepth, max);

            ShapeMesh.updateFaces(min, max, faceList, this.faces);

      }

      // Skipped on the constructor's call; later calls push the rebuilt frame and labels and
      // reapply the range.
      if (this.panel != null)
      {
         this.panel.loadDataWithLabels(this.vertices, this.labels);
         this.panel.updateLabels(true);
         updateLights();
      }

      // Assigned after the panel block, so it is ready before the first draw.
      this.lightDiffuse = owner.model.loadColor();

   }

   private void updateLights()
   {
      // When flagged the panel gets the CubeTopology range; otherwise both bounds are cleared, and
      // the casts pick the Term overload of setRange.
      if (owner.layoutSet.isFlagged() == true)
      {
         this.panel.setRange(CubeTopology.minRange, CubeTopology.maxRange);
      }
      else
      {
         this.panel.setRange((Term) null, (Term) null);
      }
   }

   final void buildLabels()
   {
      this.vertices =
            ShapeMesh.buildFrame(this.depth, this.width, this.depth, this.width, this.thickness);

      this.labels    = new String[5];
      this.labels[0] = Millimeter.formatWithDigits(this.thickness, 0, 3);
      this.labels[1] = Millimeter.formatWithDigits(this.width, 0, 3);
      this.labels[2] = Millimeter.formatWithDigits(this.depth, 0, 3);
      this.labels[3] = this.labels[1];
      this.labels[4] = this.labels[2];
   }

   @Override
   public final void drawOutlined(GL2 gl)
   {
      // The outlined pass draws the frame outline in black, then only layer outlines per stack
      // level; bases are not outlined here.
      gl.glColor4f(0f, 0f, 0f, 1f);

      ShapeMesh.drawOutline(1, this.vertices, gl);

      Track    stacks;
      UnitLoad[] items;
      UnitLoad item;

      // Both a track and a layer renderer are required for the item outlines.
      if ((stacks = owner.model.getTrack()) != null && this.stack != null)
      {

         items = stacks.getItems();
         gl.glPushMatrix();
         for (int i = 0; i < items.length; i++)
         {
            gl.glPushMatrix();
            // Length-oriented items translate by the pallet-length offsets. Other items use the
            // swapped offsets and turn −90° after translating, so they turn about their own
            // placement point.
            if ((item = items[i]).isLengthOriented() == true)
               gl.glTranslated(this.offsetX + item.getLength(), this.offsetY, this.offsetZ
                     + item.getWidth());
            else
            {
               gl.glTranslated(this.offsetXAlt + item.getLength(), this.offsetY, this.offsetZAlt
                     + item.getWidth());
               gl.glRotatef(-90, 0, 1, 0);
            }
            // Each level pushes for the layer draw, pops, then rises by cellSize; the rises
            // accumulate until the item's own pop. A stack count of 0 or less draws nothing.
            for (int level = item.getStackCount(); level > 0; level--)
            {
               gl.glPushMatrix();
               gl.glTranslated(0, this.stepHeight, 0);
               this.stack.drawOutlined(gl);
               gl.glPopMatrix();
               gl.glTranslated(0, this.cellSize, 0);
            }
            gl.glPopMatrix();
         }
         gl.glPopMatrix();
      }
   }

   @Override
   public final void drawFilled(GL2 gl)
   {
      gl.glColor4f(0.8f, 0.8f, 0.8f, 1f);

      Track    stacks;
      UnitLoad[] items;
      UnitLoad item;

      if ((stacks = owner.model.getTrack()) != null)
      {

         items = stacks.getItems();
         gl.glPushMatrix();
         for (int i = 0; i < items.length; i++)
         {
            gl.glPushMatrix();
            if ((item = items[i]).isLengthOriented() == true)
               gl.glTranslated(this.offsetX + item.getLength(), this.offsetY, this.offsetZ
                     + item.getWidth());
            else
            {
               gl.glTranslated(this.offsetXAlt + item.getLength(), this.offsetY, this.offsetZAlt
                     + item.getWidth());
               gl.glRotatef(-90, 0, 1, 0);
            }
            for (int level = item.getStackCount(); level > 0; level--)
            {
               gl.glPushMatrix();
               // Bases are drawn for every level, even without a layer renderer.
               this.axis.drawFilled(gl);
               if (this.stack != null)
               {
                  gl.glTranslated(0, this.stepHeight, 0);
                  // Light 0x4002 is set up and enabled only around the layer draw, then disabled,
                  // so bases and shell are drawn without it.
                  gl.glLightfv(0x4002, GL2.GL_DIFFUSE, this.lightAmbient, 0);
                  gl.glLightfv(0x4002, GL2.GL_POSITION, this.lightDiffuse, 0);
                  gl.glEnable(0x4002);

                  this.stack.drawFilled(gl);
                  gl.glDisable(0x4002);
               }
               gl.glPopMatrix();
               gl.glTranslated(0, this.cellSize, 0);
            }
            gl.glPopMatrix();
         }
         gl.glPopMatrix();
      }
      // Shell faces are drawn last, with alpha 0.7 blending, over the items already drawn.
      gl.glEnable(GL2.GL_BLEND);
      gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
      gl.glColor4f(0.8f, 0.8f, 0.8f, 0.7f);

      for (int i = 0; i < this.faces.length; i++)
      {
         // The normal for face array i is read from the frame vertices at offset 3·i.
         gl.glNormal3dv(this.vertices, 3 * i);

         double[] face = this.faces[i];

         gl.glBegin(GL2.GL_QUADS);
         // Each three doubles form one vertex, and every four vertices form one quad.
         for (int j = 0; j < face.length; j += 3)
         {
            gl.glVertex3dv(face, j);
         }

         gl.glEnd();
      }
      gl.glFlush();
      gl.glDisable(GL2.GL_BLEND);
   }

   final ViewPanel getView()
   {
      return this.panel.getOverlay();
   }

   @Override
   public final void rotate(double xAngle, double yAngle)
   {
      owner.xRotation = xAngle;
      owner.yRotation = yAngle;

      this.panel.setRotation(xAngle, yAngle);
   }
}
