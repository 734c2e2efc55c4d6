/*
 * Builds and draws a labelled 3D preview of a load on its pallet: a base renderer, an optional
 * layer renderer, and a frame whose five labels give height, width and depth. configure reads the
 * sizes from the owner's model and can be called again to rebuild. The constructor calls it before
 * the SceneView exists, then creates the panel and hands it the pick ids and labels. useAlternate,
 * fixed at construction, takes the footprint from the layer dimensions and keeps a single layer.
 * Each draw pass paints the base and lifted layers, then rebuilds the frame and labels and
 * repaints the owner when the footprint has changed.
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

final class OverlayView
implements Renderable
{
   private int count;
   private PanelModel model;
   private double[] vertices;
   private String[] labels;
   private int[] indices;
   private SceneView panel;
   private double baseHeight;
   private double topOffset;
   private Renderable2 axis;
   private Renderable2 stack;
   private double width;
   private double lastWidth;
   private double depth;
   private double lastDepth;
   private double thickness;
   private boolean useAlternate = false;
   private LoadLayoutPanel owner;

   OverlayView(LoadLayoutPanel owner, boolean editable, boolean switchOrientation)
   {
      this.owner = owner;

      this.count = 1;
      this.labels = null;
      this.axis = null;
      this.stack = null;

      this.useAlternate = switchOrientation;
      configure(editable);

      this.panel = new SceneView(this.vertices, this);
      this.panel.setPickIds(false, this.indices, this.labels);
      this.panel.updateLabels(true);
   }

   void configure(boolean editable)
   {
      // In alternate mode count keeps its previous value, which is 1 from the constructor, so only
      // one layer is built.
      if (this.useAlternate == false) this.count = owner.model.getLayerCount();

      this.thickness = owner.model.getPalletHeight();
      this.topOffset = this.thickness;

      this.model = owner.model.getLoad();

      this.baseHeight = this.model.getHeight();

      // Layer heights count toward the frame only when a layout is selected, e.g. pallet 150 +
      // load 200 × 4 layers = 950.
      if (owner.model.getLayoutFactory().getSelectedLayout() != null)
         this.thickness += this.baseHeight * this.count;

      if (owner.model.isCopyMode() == true)
         this.axis = new MemberGroupRenderer(owner, editable, 0.5 * (this.topOffset - this.thickness));
      else
         this.axis = new PlaneRenderer(owner, editable, -0.5 * this.thickness, ComponentBoards.getHeight()
               - 0.5 * this.thickness);
      // Worked case with thickness 950, pallet 150 and load 200: the frame spans −475..475 and the
      // pallet top is at −325; topOffset = 150 + 0.5 × (200 − 950) = −225, half a load above the
      // pallet top.
      this.topOffset += 0.5 * (this.baseHeight - this.thickness);

      // The footprint source here must match the one the draw methods re-read, or every pass would
      // see a change and rebuild.
      if (this.useAlternate == true)
      {
         this.width = owner.model.layerLength();
         this.depth = owner.model.layerWidth();
      }
      else
      {
         this.width = owner.model.palletLength();
         this.depth = owner.model.palletWidth();
      }
      this.indices = CubeTopology.COLOR_INDICES;

      // Builds vertices and labels from the sizes just read, so it must come after them.
      updateLabels();

      // Empty and generic loads get no stack. Render never refreshes the frame for them, so the
      // view reload below covers them as well.
      if (this.model instanceof EmptyLoad || this.model instanceof GenericLoad) this.stack = null;
      else if (this.model.isFolded() == true)
         this.stack = new StackedModel(owner, this.model, this.count, this.baseHeight);
      else
         this.stack = new GridElements(owner, this.model, this.count, this.baseHeight);

      // panel is still null during the constructor's call, which loads the panel itself; later
      // calls push the rebuilt frame and labels into the existing panel.
      if (this.panel != null)
      {
         this.panel.loadDataWithLabels(this.vertices, this.labels);
         this.panel.updateLabels(true);
      }
   }

   private void updateLabels()
   {
      this.vertices =
            ShapeMesh.buildFrame(this.depth, this.width, this.depth, this.width, this.thickness);

      // Index 0 is the height, 1 and 3 the width, 2 and 4 the depth; 3 and 4 reuse the same
      // strings.
      this.labels = new String[5];
      this.labels[0] = format2.Millimeter.formatWithDigits(this.thickness, 0, 3);
      this.labels[1] = format2.Millimeter.formatWithDigits(this.width, 0, 3);
      this.labels[2] = format2.Millimeter.formatWithDigits(this.depth, 0, 3);
      this.labels[3] = this.labels[1];
      this.labels[4] = this.labels[2];
   }

   @Override
   public final void drawFilled(GL2 gl)
   {
      this.axis.drawFilled(gl);

      if (this.stack != null)
      {
         gl.glPushMatrix();
         gl.glTranslated(0, this.topOffset, 0);
         this.stack.drawFilled(gl);
         gl.glPopMatrix();

         if (this.useAlternate == true)
         {
            this.width = owner.model.layerLength();
            this.depth = owner.model.layerWidth();
         }
         else
         {
            this.width = owner.model.palletLength();
            this.depth = owner.model.palletWidth();
         }
         // lastWidth and lastDepth start at 0, so the first pass with a layer renderer always
         // rebuilds once; after that only a real size change does.
         if (this.lastWidth != this.width || this.lastDepth != this.depth)
         {
            updateLabels();

            this.lastWidth = this.width;

            this.lastDepth = this.depth;

            // Same order as the constructor: pick ids, then data with labels, then label refresh,
            // and only then a repaint.
            this.panel.setPickIds(false, this.indices, this.labels);
            this.panel.loadDataWithLabels(this.vertices, this.labels);
            this.panel.updateLabels(true);

            owner.repaint();
         }
      }
   }

   @Override
   public final void drawOutlined(GL2 gl)
   {
      this.axis.drawOutlined(gl);

      if (this.stack != null)
      {
         // Push/pop are needed because the layer renderers leave the matrix raised by one spacing
         // per layer.
         gl.glPushMatrix();
         gl.glTranslated(0, this.topOffset, 0);
         this.stack.drawOutlined(gl);
         gl.glPopMatrix();

         if (this.useAlternate == true)
         {
            this.width = owner.model.layerLength();
            this.depth = owner.model.layerWidth();
         }
         else
         {
            this.width = owner.model.palletLength();
            this.depth = owner.model.palletWidth();
         }
         if (this.lastWidth != this.width || this.lastDepth != this.depth)
         {
            updateLabels();

            this.lastWidth = this.width;

            this.lastDepth = this.depth;

            this.panel.setPickIds(false, this.indices, this.labels);
            this.panel.loadDataWithLabels(this.vertices, this.labels);
            this.panel.updateLabels(true);

            owner.repaint();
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
      owner.xRotation = xAngle;
      owner.yRotation = yAngle;

      this.panel.setRotation(xAngle, yAngle);
   }
}
