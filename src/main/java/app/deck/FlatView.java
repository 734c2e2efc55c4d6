/*
 * Builds and draws a 3D preview of a pallet carrying its load in layers, sized from the owner's
 * model. The constructor reads the layer count, pallet height, load height and pallet footprint.
 * It picks a base renderer (MemberGroupRenderer in copy mode, otherwise PlaneRenderer) and a layer
 * renderer (StackedModel for folded loads, GridElements otherwise, none for EmptyLoad or
 * GenericLoad), then wraps a frame mesh in a SceneView. Each draw pass paints the base and then
 * the layers lifted by topOffset. It then re-reads the pallet footprint, and a changed size
 * rebuilds the frame and repaints the owner.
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
import app.lanbelor.EmptyLoad;
import app.lanbelor.GenericLoad;
import app.lanbelor.PanelModel;

final class FlatView
implements Renderable
{

   private int                 count;
   private PanelModel              model;
   private double[]            vertices;
   private int[]               indices;
   private SceneView          panel;
   private double              baseHeight;
   private double              topOffset;
   private Renderable2         axis;
   private Renderable2         stack;
   private Renderable2         overlay;
   private double              width;
   /**
    * Footprint at the last frame rebuild. Both start at 0, so the first draw pass that has a layer
    * renderer rebuilds the frame once with the current pallet size.
    */
   private double              lastWidth;
   private double              depth;
   private double              lastDepth;
   private double              thickness;

   private LoadLayoutPanel owner;

   FlatView(LoadLayoutPanel owner)
   {
      this.owner = owner;

      this.count = 1;
      this.axis = null;
      this.stack = null;
      this.overlay = null;

      if (true)
      {
         this.count = this.owner.model.getLayerCount();

         this.thickness = this.owner.model.getPalletHeight();
         // topOffset starts at the pallet height and becomes the layer lift further down, once
         // thickness is final.
         this.topOffset = this.thickness;

         this.model = this.owner.model.getLoad();

         this.baseHeight = this.model.getHeight();

         // Without a selected layout the frame height is the pallet height alone; with one it adds
         // one load height per layer, e.g. 150 + 200 × 3 = 750.
         if (this.owner.model.getLayoutFactory().getSelectedLayout() != null)
            this.thickness += this.baseHeight * this.count;
         if (this.owner.model.isCopyMode() == true)
            this.axis =
                  new MemberGroupRenderer(this.owner, false, 0.5 * (this.topOffset - this.thickness));
         else
            this.axis =
                  new PlaneRenderer(this.owner, false, -0.5 * this.thickness, ComponentBoards.getHeight()
                                    - 0.5 * this.thickness);
         // Everything is centred on the origin. With thickness 750, pallet 150 and load 200 the
         // frame spans −375..375 and the pallet top is at −225; topOffset becomes 150 + 0.5 × (200
         // − 750) = −125, which is the pallet top plus half a load height.
         this.topOffset += 0.5 * (this.baseHeight - this.thickness);

         this.width = this.owner.model.palletLength();
         this.depth = this.owner.model.palletWidth();
         this.indices = CubeTopology.COLOR_INDICES;

         updateVertices();

         // Without a layer renderer the draw methods never refresh the frame, so the size read
         // here stays.
         if (!(this.model instanceof EmptyLoad) && !(this.model instanceof GenericLoad))
         {
            if (this.model.isFolded() == true)
               this.stack =
                     new StackedModel(this.owner, this.model, this.count, this.baseHeight);
            else
               this.stack =
                     new GridElements(this.owner, this.model, this.count, this.baseHeight);
         }
         this.overlay = new SceneRenderer(this.owner, (byte) 0);

         if (this.panel != null)
         {
            this.panel.loadData(this.vertices);
            this.panel.updateLabels(true);
         }
      }
      // The panel is created last, from the vertices updateVertices has just built.
      this.panel = new SceneView(this.vertices, this);
      this.panel.updateLabels(false);
   }

   private void updateVertices()
   {
      this.vertices =
            ShapeMesh.buildFrame(this.depth, this.width, this.depth, this.width, this.thickness);
   }

   @Override
   public final void drawFilled(GL2 gl)
   {
      this.axis.drawFilled(gl);

      if (this.stack != null)
      {
         // Push/pop undo the upward steps that the layer renderers leave on the matrix.
         gl.glPushMatrix();
         gl.glTranslated(0, this.topOffset, 0);
         this.stack.drawFilled(gl);
         gl.glPopMatrix();

         // Pallet size is re-read on every filled pass. The frame is rebuilt only when the size
         // differs from the last rebuild, and only while a layer renderer exists.
         this.width = this.owner.model.palletLength();
         this.depth = this.owner.model.palletWidth();

         if (this.lastWidth != this.width || this.lastDepth != this.depth)
         {
            updateVertices();

            this.lastWidth = this.width;

            this.lastDepth = this.depth;

            // Pick ids are reset, the new frame is loaded and the labels are refreshed before the
            // owner repaints, so the next frame shows the new size.
            this.panel.setPickIds(false, this.indices, null);
            this.panel.loadData(this.vertices);
            this.panel.updateLabels(true);

            this.owner.repaint();
         }
      }
   }

   @Override
   public final void drawOutlined(GL2 gl)
   {
      this.axis.drawOutlined(gl);

      if (this.stack != null)
      {
         gl.glPushMatrix();
         gl.glTranslated(0, this.topOffset, 0);
         this.stack.drawOutlined(gl);
         gl.glPopMatrix();
         // The overlay is drawn only in the outlined pass, after the layer translation has been
         // popped.
         this.overlay.drawOutlined(gl);

         this.width = this.owner.model.palletLength();
         this.depth = this.owner.model.palletWidth();

         if (this.lastWidth != this.width || this.lastDepth != this.depth)
         {
            updateVertices();

            this.lastWidth = this.width;

            this.lastDepth = this.depth;

            this.panel.setPickIds(false, this.indices, null);
            this.panel.loadData(this.vertices);
            this.panel.updateLabels(true);

            this.owner.repaint();
         }
      }
   }

   final ViewPanel getView()
   {
      return this.panel.getOverlay();
   }

   @Override
   public final void rotate(double xAngle, double yAngle)
   {
      // Angles are stored on the owner before the panel turns, keeping both in step.
      this.owner.xRotation = xAngle;
      this.owner.yRotation = yAngle;

      this.panel.setRotation(xAngle, yAngle);
   }
}
