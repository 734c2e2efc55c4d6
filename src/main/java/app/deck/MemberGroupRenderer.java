/*
 * Draws a group of segments built from a LoadLayoutPanel's layout options, shifted up by a fixed y
 * offset. The constructor builds the segments, a shared six-entry coordinate array and the range
 * offsets once. drawFilled paints solids, the grid, range markers and edges. drawOutlined emits
 * line vertices for every segment inside a single GL_LINES block. Both methods translate by
 * yOffset and back by the same amount, so the caller's matrix ends where it started.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.geometry.AnalysisSettings;
import app.geometry.Segment2;
import app.layout.Renderable2;
import app.layout.ShapeMesh;

final class MemberGroupRenderer implements Renderable2 {
    private double yOffset;
    private boolean highlight;
    private Segment2[] members = null;
    private double[] memberOffsets = null;
    private double[] coords;
    private double[] ranges;

    MemberGroupRenderer(LoadLayoutPanel m, boolean highlighted, double y) {
        highlight = highlighted;
        yOffset = y;
        coords = new double[6];
        members = m.layoutOptions.buildSegments(true, m.layoutOptions.getMode(), coords);
        ranges = m.layoutOptions.getRanges();

        memberOffsets = ShapeMesh.createVertexArray(members.length);
        int rangeIndex = 0;

        // Each fillRange call starts at the index the previous call returned, so the segments fill
        // consecutive slices of memberOffsets.
        for (int i = 0; i<members.length; i++) {
            rangeIndex = members[i].fillRange(rangeIndex, coords, memberOffsets);
        }

        double[] bounds = coords;
        double[] boundsCopy = coords;

    }

    @Override
    public final void drawFilled(GL2 gl) {
        gl.glTranslated(0f, yOffset, 0f);

        // When highlight is set the solids are white and the outlines black, and the draw calls
        // receive false.
        if (highlight) {
            gl.glColor3f(1f, 1f, 1f);
        }

        for (int i = 0; i<members.length; i++) {
            members[i].drawSolid(!highlight, coords, gl);
        }

        float[] sines = new float[9];
        // circleSines fills the nine-entry sines array and returns the cosine table, and both are
        // passed to every drawSolidRanges call.
        float[] cosines = ShapeMesh.circleSines(sines);

        AnalysisSettings.grid.drawFilled(gl);

        for (int i = 0; i<members.length; i++) {
             members[i].drawSolidRanges(ranges, sines, cosines, gl);
        }

        gl.glColor3f(0.9f, 0.9f, 0.9f);
         for (int i = 0; i<members.length; i++) {
             members[i].drawEdges(ranges, gl);
         }

        gl.glTranslated(0f, -yOffset, 0f);
    }

    @Override
    public final void drawOutlined(GL2 gl) {
        gl.glTranslated(0f, yOffset, 0f);

        if (highlight) {
            gl.glColor3f(0f, 0f, 0f);
        }

        gl.glBegin(GL2.GL_LINES);

        for (int i = 0; i<members.length; i++) {
            members[i].drawLines(!highlight, coords, gl);
        }


        gl.glEnd();

        gl.glTranslated(0f, -yOffset, 0f);
    }

}
