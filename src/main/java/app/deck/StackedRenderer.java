/*
 * Draws the selected layout as stacks of block renderers. The constructor reads each floor's pitch
 * and keeps the largest pitch, or pitch times stack count, in peak. It then loads ten block
 * renderers from the panel model, and buildLayout assigns each floor its x and z position, block
 * and count. Each draw method translates to a floor, draws its block once or count times while
 * stepping up by the pitch, and then translates back. With no selected layout nothing is built,
 * xPositions stays empty and drawing does nothing.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.lanbelor.PanelModel;
import app.layout.Renderable2;
import app.layout2.SceneSampler;
import app.layout2.Vertex;

final class StackedRenderer implements Renderable2 {
    private Renderable2[] blocks = new Renderable2[10];
    private double spacing;
    private double[] pitches; 
    private double[] xPositions = new double[0];
    private double[] zPositions;
    private Renderable2[] renderers;
    private int[] counts;
    private boolean single;
    double peak = 0;
 
    StackedRenderer(LoadLayoutPanel m, boolean uniform, PanelModel corrugation, double linePitch) {
        single = uniform;
        double length = corrugation.getDepth();
        double previewLength = corrugation.getArea();
        double[] coords;
        SceneSampler layout = m.model.getLayoutFactory().getSelectedLayout();
           
        if (layout != null) {
            Vertex[] cell = layout.getFloors();
            pitches = new double[cell.length];

            for (int i = 0; i<cell.length; i++) {
                Vertex cv = cell[i];
                
                coords = cv.localCoords(length, linePitch, previewLength);
                pitches[i] = coords[1];

                if (uniform) {
                    peak = Math.max(peak, coords[1]);
                } else {
                    // A zero scale is filled in once as the line pitch times the ply count divided
                    // by coords[2], truncated. The 1e-7 keeps an exact quotient from dropping to
                    // the integer below. For example, pitch 0.5, 4 plies and coords[2] of 1 give
                    // 2.
                    if (cv.scale == 0) {
                        cv.scale = (int)((1e-7+linePitch*corrugation.getPlyCount())/coords[2]);
                    }
                    
                    peak = Math.max(peak, coords[1]*cv.scale);
                }
            }

            spacing = linePitch;

            for (int i = 0; i<blocks.length; i++) {
                blocks[i] = corrugation.getOption(i);
            }

            buildLayout(layout);
        }

    }

    private void buildLayout(SceneSampler layout) {
        Vertex[] cell = layout.getFloors();
        double[] coords = new double[3];
        renderers = new Renderable2[cell.length];
        xPositions = new double[cell.length];
        zPositions = new double[cell.length];
        counts = new int[cell.length];

        for (int i = 0; i<cell.length; i++) {
            cell[i].toXYK(coords);
            xPositions[i] = coords[1];
            zPositions[i] = coords[0];
            // The third value from toXYK chooses which of the ten blocks draws this floor, so it
            // must lie between 0 and 9.
            renderers[i] = blocks[(int)coords[2]];
            counts[i] = cell[i].scale;
        }
    }

    @Override
    public final void drawFilled(GL2 gl) {
        int count;
        double offset;
        double pitch;

        for (int i = 0; i<xPositions.length; i++) {
           pitch = pitches[i];
           // offset starts at half the pitch minus the spacing and grows by one pitch per copy, so
           // the closing translate undoes exactly what was applied. For example, pitch 3, spacing
           // 1 and three copies move up 1 + 9 and then back down 10.
           offset = 0.5*(pitch-spacing);
           gl.glTranslated(xPositions[i], offset, zPositions[i]);

           // In uniform mode each floor draws one copy whatever its count.
           for (count = ((single)? 1: counts[i]); count>0 ; count--) {
                renderers[i].drawFilled(gl);
                gl.glTranslated(0f, pitch, 0f);
                offset += pitch;
            }

           gl.glTranslated(-xPositions[i],-offset, -zPositions[i]);
         }
    }
 
    @Override
    public final void drawOutlined(GL2 gl) {
        int count;
        double offset;
        double pitch;

        for (int i = 0; i<xPositions.length; i++) {
            pitch = pitches[i];
            offset = 0.5*(pitch-spacing);
            gl.glTranslated(xPositions[i], offset, zPositions[i]);

            for (count = ((single)? 1: counts[i]); count>0 ; count--) {
                renderers[i].drawOutlined(gl);
                gl.glTranslated(0f, pitch, 0f);
                offset += pitch;
            }
            
            gl.glTranslated(-xPositions[i],-offset, -zPositions[i]);
        }
    }
}
