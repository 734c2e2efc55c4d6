/*
 * Draws a layered load in which each position may use a different one of ten element renderers.
 * Layers flagged in the model's interlock flags use a second arrangement taken from the layout's
 * group. Positions and renderers are resolved once at construction into one array set per layer.
 * Without a selected layout, count stays 0 and nothing is drawn. Each draw raises the matrix by
 * spacing per layer without restoring it, so callers wrap it in push/pop.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.layout.Renderable2;
import app.layout2.CoverCandidate;
import app.layout2.SceneSampler;
import app.layout2.Vertex;
import app.lanbelor.PanelModel;

import java.util.Arrays;

final class StackedModel
implements Renderable2
{
   private int count = 0;
   /**
    * Ten options fetched from the material; each cell's third coordinate indexes them, so it must
    * lie in 0..9.
    */
   private Renderable2[] children = new Renderable2[10];

   private boolean[]     alternate;

   private double   spacing;
   private double[] baseX = new double[0];
   private double[] baseZ;

   private      Renderable2[]   baseChildren;
   private      double[][]      rowX = null;
   private      double[][]      rowZ;
   private      Renderable2[][] rowChildren;

   StackedModel(LoadLayoutPanel panel, PanelModel material, int count, double spacing)
   {
      SceneSampler cells;

      if ((cells = panel.model.getLayoutFactory().getSelectedLayout()) != null)
      {
         for (int i = 0; i < this.children.length; i++)
         {
            this.children[i] = material.getOption(i);

         }
         this.count = count;

         this.spacing = spacing;

         // Must hold at least count flags, since buildLayout reads one per layer when a group
         // exists.
         this.alternate = panel.model.getInterlockFlags();
         buildLayout(cells);
      }
   }

   private void buildLayout(SceneSampler cells)
   {
      Vertex[]      nodes;
      CoverCandidate target;
      Renderable2[] tiles;
      double[]      pos;
      double[]      xs;
      double[]      zs;
      int           level;

      nodes = cells.getFloors();
      pos   = new double[3];
      this.baseChildren = new Renderable2[nodes.length];
      this.baseX        = new double[nodes.length];
      this.baseZ        = new double[nodes.length];

      for (int i = 0; i < nodes.length; i++)
      {
         // After toXYK, index 1 is the x offset, index 0 the z offset, and index 2 picks the
         // element renderer.
         nodes[i].toXYK(pos);
         this.baseX[i]        = pos[1];
         this.baseZ[i]        = pos[0];
         this.baseChildren[i] = this.children[(int) pos[2]];
      }
      target = cells.getGroup();

      this.rowX        = new double[this.count][];
      this.rowZ        = new double[this.count][];
      this.rowChildren = new Renderable2[this.count][];

      // Alternation needs a group and more than one layer; a single layer always uses the floor
      // arrangement.
      if (target != null && this.count != 1)
      {
         xs     = new double[this.baseX.length];
         zs     = new double[this.baseZ.length];
         tiles  = new Renderable2[this.baseX.length];
         nodes  = target.getCells();

         for (int i = 0; i < nodes.length; i++)
         {
            nodes[i].toXYK(pos);
            xs[i]    = pos[1];
            zs[i]    = pos[0];
            tiles[i] = this.children[(int) pos[2]];
         }
         for (level = 0; level < this.count; level++)
         {
            // Flagged layers take the group arrangement and the others the floor one; e.g. flags
            // false, true, false with count 3 give floor, group, floor.
            if (this.alternate[level])
            {
               // Layers share the same array references; nothing is copied per layer.
               this.rowX[level]        = xs;
               this.rowZ[level]        = zs;
               this.rowChildren[level] = tiles;
            }
            else
            {
               this.rowX[level]        = this.baseX;
               this.rowZ[level]        = this.baseZ;
               this.rowChildren[level] = this.baseChildren;
            }
         }
         return;
      }
      // Without alternation every layer points at the same base arrays.
      Arrays.fill(this.rowX, this.baseX);
      Arrays.fill(this.rowZ, this.baseZ);
      Arrays.fill(this.rowChildren, this.baseChildren);
   }

   @Override
   public final void drawFilled(GL2 gl)
   {
      for (int i = 0; i < this.count; i++)
      {
         double[]      xs   = this.rowX[i];
         double[]      zs   = this.rowZ[i];
         Renderable2[] tiles = this.rowChildren[i];

         for (int j = 0; j < xs.length; j++)
         {
            // Translate, draw, translate back, so each element is placed from the layer origin.
            gl.glTranslated(xs[j], 0, zs[j]);
            tiles[j].drawFilled(gl);
            gl.glTranslated(-xs[j], 0, -zs[j]);

         }
         // Each layer leaves the matrix one spacing higher, e.g. 3 layers of 200 end 600 up.
         gl.glTranslated(0, this.spacing, 0);
      }
   }

   @Override
   public final void drawOutlined(GL2 gl)
   {
      for (int i = 0; i < this.count; i++)
      {
         double[]      xs   = this.rowX[i];
         double[]      zs   = this.rowZ[i];
         Renderable2[] tiles = this.rowChildren[i];

         for (int j = 0; j < xs.length; j++)
         {
            gl.glTranslated(xs[j], 0, zs[j]);
            tiles[j].drawOutlined(gl);
            gl.glTranslated(-xs[j], 0, -zs[j]);
         }
         gl.glTranslated(0, this.spacing, 0);
      }
   }
}
