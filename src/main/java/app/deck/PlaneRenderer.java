/*
 * Draws the deck structure for the owner's layout options: init turns board widths and spacings
 * into vertical levels centred on zero, then drawFilled renders the segments, frame, board planes
 * and scale, and drawOutlined renders the segments' edges. Both passes shift by yOffset and undo
 * it afterwards. init also changes shared static state, shifting AnalysisSettings by minus half
 * the total height and resetting every segment of the layout.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.layout.Renderable2;
import app.layout.ShapeMesh;
import app.layout2.QuadratureRule;

final class PlaneRenderer implements Renderable2 {
    private double yOffset;
    private boolean isSelected;
    private Segment2[] segments;
    private double[] terminalLevels;
    private double[] islandLevels;
    private int[] islandIds;
    private double[] sideLevels;
    private int[] sideIds;
    private double[] boardSpacing;
    private float[] normalVector;
    private float[] normalVector2;
    private LoadLayoutPanel owner;

    PlaneRenderer(final LoadLayoutPanel owner, final boolean isSelected, final double offset, final double extent) {
        super();
        this.sideLevels = null;
        this.normalVector = new float[9];
        this.owner = owner;
        this.normalVector2 = ShapeMesh.circleSines(this.normalVector);
        this.isSelected = isSelected;
        // yOffset combines the caller's offset with half of the layout offset.
        this.yOffset = offset + 0.5 * owner.layoutOptions.getOffset(false);
        this.init();
        this.segments = owner.layoutOptions.getSegments();
    }

    private void init() {
        this.islandLevels = ComponentBoards.getEndBoards(true);
        this.islandIds = ComponentBoards.getIndices(ComponentBoards.TOP_SIDE);
        double total;
        if (this.owner.layoutOptions.isTwoLevel()) {
            (this.terminalLevels = new double[3])[1] = ComponentBoards.getEndWidth();
            this.terminalLevels[2] = this.terminalLevels[1] + AnalysisSettings.getEndSpacing();
            total = this.terminalLevels[2];
        } else {
            final double[] sideBoards;
            // Otherwise one or two side board sizes are stacked below; a second size of 0 leaves
            // four levels, else five. Only this branch sets sideLevels and sideIds.
            if ((sideBoards = ComponentBoards.getSideBoards())[1] == 0.0) {
                (this.terminalLevels = new double[4])[1] = ComponentBoards.getEndWidth();
                this.terminalLevels[2] = this.terminalLevels[1] + AnalysisSettings.getEndSpacing();
                this.terminalLevels[3] = this.terminalLevels[2] + sideBoards[0];
                total = this.terminalLevels[3];
            } else {
                (this.terminalLevels = new double[5])[1] = ComponentBoards.getEndWidth();
                this.terminalLevels[2] = this.terminalLevels[1] + AnalysisSettings.getEndSpacing();
                this.terminalLevels[3] = this.terminalLevels[2] + sideBoards[0];
                this.terminalLevels[4] = this.terminalLevels[3] + sideBoards[1];
                total = this.terminalLevels[4];
            }
            this.sideLevels = ComponentBoards.getSideBoards(true);
            this.sideIds = ComponentBoards.getIndices(ComponentBoards.BOTTOM_SIDE);
        }
        // centre the levels vertically around zero
        final double half = 0.5 * total;
        for (int i = 0; i < this.terminalLevels.length; ++i) {
            // Maps each cumulative height h to half - h, so level 0 is the top and the last is the
            // bottom. For example, levels 0, 20 and 120 give half 60 and become 60, 40 and -60.
            this.terminalLevels[i] = half - this.terminalLevels[i];
        }
        this.boardSpacing = AnalysisSettings.spans.getSpans();
        // This changes static state shared with every user of AnalysisSettings.
        AnalysisSettings.shift(-half);
        this.segments = this.owner.layoutOptions.getSegments();
        for (int j = 0; j < this.segments.length; ++j) {
            // Every segment is reset and given resolution 7 by 10 before drawing.
            this.segments[j].reset();
            this.segments[j].setResolution(7, 10);
        }
    }

    @Override
    public final void drawFilled(final GL2 gl2) {
        gl2.glTranslated(0.0, this.yOffset, 0.0);
        // When not selected the current colour is kept and drawSolid receives true.
        if (this.isSelected) {
            gl2.glColor3f(1.0f, 1.0f, 1.0f);
        }
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].drawSolid(!this.isSelected, this.terminalLevels, gl2);
        }
        AnalysisSettings.frame.drawFrame(gl2);
        gl2.glFlush();
        gl2.glNormal3f(0.0f, 1.0f, 0.0f);
        // Top planes sit just above the top level.
        drawPlanes(this.normalVector, this.normalVector2, this.boardSpacing, this.islandLevels, this.islandIds, this.terminalLevels[0] + 0.01, gl2);
        // sideLevels is set only outside two-level mode, where terminalLevels has at least four
        // entries, so index 3 exists.
        if (this.sideLevels != null) {
            gl2.glNormal3f(0.0f, -1.0f, 0.0f);
            drawPlanes(this.normalVector, this.normalVector2, this.boardSpacing, this.sideLevels, this.sideIds, this.terminalLevels[3] - 0.1, gl2);
        }
        // The scale spans levels 2 and 1.
        AnalysisSettings.drawScale(this.terminalLevels[2], this.terminalLevels[1], false, gl2);
        // Undoing the translation keeps later drawing in place.
        gl2.glTranslated(0.0, -this.yOffset, 0.0);
    }

    // levels and spans hold (start, end) pairs; one plane is drawn per pair combination
    private static void drawPlanes(final float[] vector, final float[] vector2, final double[] spans, final double[] levels, final int[] ids, final double height, final GL2 gl2) {
        for (int i = 0; i < levels.length; i += 2) {
            final double start = levels[i];
            final double end = levels[i + 1];
            final double width = end - start;
            // ids is indexed by pair number, so it needs levels.length / 2 entries. For example,
            // levels {0, 100, 200, 300} and spans {0, 50} draw two planes, each 100 by 50,
            // starting at 0 and 200.
            final int id = ids[i / 2];
            for (int j = 0; j < spans.length; j += 2) {
                final double spanStart = spans[j];
                QuadratureRule.create(id, width, spans[j + 1] - spanStart, 0.25, AnalysisSettings.options.isClustered()).draw(vector, vector2, start, height, spanStart, gl2);
            }
        }
    }

    @Override
    public final void drawOutlined(final GL2 gl2) {
        gl2.glTranslated(0.0, this.yOffset, 0.0);
        if (this.isSelected) {
            gl2.glColor3f(0.0f, 0.0f, 0.0f);
        }
        // drawLines must emit vertices in pairs.
        gl2.glBegin(GL2.GL_LINES);
        // All segments share one GL_LINES block.
        for (int i = 0; i < this.segments.length; ++i) {
            this.segments[i].drawLines(!this.isSelected, this.terminalLevels, gl2);
        }
        gl2.glEnd();
        gl2.glTranslated(0.0, -this.yOffset, 0.0);
    }
}
