/*
 * Builds and draws a labelled 3D preview of a load whose layers are always drawn by a
 * StackedRenderer. The frame height comes from that renderer's peak rather than from a layer
 * count. configure reads pallet and load sizes, creates the stack, sizes the frame and picks the
 * base renderer. The constructor calls it before the SceneView exists, then gives the panel pick
 * ids and labels. useAlternate, fixed at construction, is passed to the StackedRenderer and takes
 * the footprint from the layer dimensions. The stack is never null, so each draw pass re-reads the
 * footprint and rebuilds the frame and labels when it has changed.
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
import format2.Millimeter;
import app.lanbelor.PanelModel;

final class SplitView
implements Renderable
{
   private PanelModel model;
   private double[] vertices;
   private String[] labels;
   private int[] indices;
   private SceneView panel;
   private double baseHeight;
   private double topOffset;
   private Renderable2 axis;
   private StackedRenderer stack;
   private double width;
   private double lastWidth;
   private double depth;
   private double lastDepth;
   private double thickness;
   private boolean useAlternate = false;
   private LoadLayoutPanel owner;

   SplitView(LoadLayoutPanel owner, boolean editable, boolean switchOrientation)
   {
      this.owner = owner;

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
      this.thickness = owner.model.getPalletHeight();
      this.topOffset = this.thickness;

      this.model = owner.model.getLoad();

      this.baseHeight = this.model.getHeight();

      this.model.getDepth();
      this.model.getArea();

      // The stack must exist before thickness is final, since its peak is added to the frame
      // height, e.g. pallet 150 + peak 800 = 950.
      this.stack = new StackedRenderer(owner, this.useAlternate, this.model, this.baseHeight);
      this.thickness += this.stack.peak;

      if (owner.model.isCopyMode() == true)
         this.axis = new MemberGroupRenderer(owner, editable, 0.5 * (this.topOffset - this.thickness));
      else
         this.axis = new PlaneRenderer(owner, editable, -0.5 * this.thickness, ComponentBoards.getHeight()
               - 0.5 * this.thickness);
      // Worked case with thickness 950, pallet 150 and load 200: the frame spans −475..475 and the
      // pallet top is at −325; topOffset = 150 + 0.5 × (200 − 950) = −225, half a load above the
      // pallet top.
      this.topOffset += 0.5 * (this.baseHeight - this.thickness);

      // The footprint source must match the one the draw methods re-read, or every pass would see
      // a change.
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

      updateLabels();

      // Skipped during the constructor's call, where panel is still null; later calls reload the
      // existing panel.
      if (this.panel != null)
      {
         updateLabels();

         this.panel.loadDataWithLabels(this.vertices, this.labels);
         this.panel.updateLabels(true);
      }
   }

   private void updateLabels()
   {
      this.vertices =
            ShapeMesh.buildFrame(this.depth, this.width, this.depth, this.width, this.thickness);

      // Index 0 is the height, 1 and 3 the width, 2 and 4 the depth.
      this.labels = new String[5];
      this.labels[0] = Millimeter.formatWithDigits(this.thickness, 0, 3);
      this.labels[1] = Millimeter.formatWithDigits(this.width, 0, 3);
      this.labels[2] = Millimeter.formatWithDigits(this.depth, 0, 3);
      this.labels[3] = this.labels[1];
      this.labels[4] = this.labels[2];
   }

   @Override
   public final void drawFilled(GL2 gl)
   {
      this.axis.drawFilled(gl);

      if (this.stack != null)
      {
         // Push/pop undo the upward steps the StackedRenderer leaves on the matrix.
         gl.glPushMatrix();
         gl.glTranslated(0, this.topOffset, 0);
         this.stack.drawFilled(gl);
         gl.glPopMatrix();

         if (SplitView.this.useAlternate == true)
         {
            this.width = owner.model.layerLength();
            this.depth = owner.model.layerWidth();
         }
         else
         {
            this.width = owner.model.palletLength();
            this.depth = owner.model.palletWidth();
         }
         // lastWidth and lastDepth start at 0, so the first draw pass always rebuilds once; after
         // that only a real size change does.
         if (this.lastWidth != this.width || this.lastDepth != this.depth)
         {
            updateLabels();

            this.lastWidth = this.width;

            this.lastDepth = this.depth;

            // Pick ids, then data with labels, then label refresh, and only then a repaint of the
            // owner.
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
         gl.glPushMatrix();
         gl.glTranslated(0, this.topOffset, 0);
         this.stack.drawOutlined(gl);
         gl.glPopMatrix();

         if (SplitView.this.useAlternate == true)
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
