/*
 * Draws one load element at every floor position of the selected layout, repeated for each layer.
 * Positions are read once at construction. Without a selected layout nothing is stored, count
 * stays 0 and both draw methods do nothing. Each draw raises the matrix by spacing per layer and
 * does not restore it, so callers wrap it in push/pop.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.layout.Renderable2;
import app.layout2.SceneSampler;
import app.layout2.Vertex;
import app.lanbelor.PanelModel;

final class GridElements implements Renderable2 {
    private double spacing = 0.0;

    private double[] xs = new double[0];

    private double[] zs;

    private int count = 0;

    private Renderable2 element;

    GridElements(LoadLayoutPanel panel, PanelModel material, int count, double spacing) {
        SceneSampler cells;
        if ((cells = panel.model.getLayoutFactory().getSelectedLayout()) != null) {
            // Option 0 of the material is the only element drawn here.
            this.element = material.getOption(0);
            this.count = count;
            this.spacing = spacing;
            buildPositions(cells);
        }
    }

    private void buildPositions(SceneSampler cells) {
        Vertex[] nodes;
        nodes = cells.getFloors();
        double[] pos = new double[3];
        this.xs = new double[nodes.length];
        this.zs = new double[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            // toYX fills pos: index 1 becomes the x offset and index 0 the z offset; index 2 is
            // not used.
            nodes[i].toYX(pos);
            this.xs[i] = pos[1];
            this.zs[i] = pos[0];
        }
    }

    @Override
    public final void drawFilled(GL2 gl) {
        for (int level = 0; level < this.count; level++) {
            for (int j = 0; j < this.xs.length; j++) {
                // Translate, draw, translate back, so each element is placed from the layer origin
                // rather than from the previous element.
                gl.glTranslated(this.xs[j], 0.0D, this.zs[j]);
                this.element.drawFilled(gl);
                gl.glTranslated(-this.xs[j], 0.0D, -this.zs[j]);
            }
            // After a layer the matrix is left one spacing higher; with count 3 and spacing 200 it
            // ends 600 up.
            gl.glTranslated(0.0D, this.spacing, 0.0D);
        }
    }

    @Override
    public final void drawOutlined(GL2 gl) {
        for (int level = 0; level < this.count; level++) {
            for (int j = 0; j < this.xs.length; j++) {
                gl.glTranslated(this.xs[j], 0.0D, this.zs[j]);
                this.element.drawOutlined(gl);
                gl.glTranslated(-this.xs[j], 0.0D, -this.zs[j]);
            }
            gl.glTranslated(0.0D, this.spacing, 0.0D);
        }
    }
}
