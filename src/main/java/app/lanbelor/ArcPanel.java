/*
 * Builds and draws a 3D tube model of a roll from a PrismConfig, with optional square end caps.
 * The one-argument constructor works out the bounding frame and five dimension labels once. The
 * two-argument constructor then wraps them in a SceneView that handles picking and rotation. Each
 * draw call reads the radii again from the roll, pushes the matrix, turns the y-drawn tube to the
 * roll's orientation, and pops the matrix afterwards.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import app.layout.CubeTopology;
import app.layout.Renderable;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import format2.Millimeter;

/**
 * 3D picture of one roll or coil: a tube between the inside and outside diameter, standing or
 * lying along the length or the width, with square end caps when it has them.
 */
final class ArcPanel implements Renderable, Renderable2
{
    private final PrismConfig roll;
    /**
     * The frame and labels are fixed at construction, so later size changes on the roll reach the
     * drawn tube but not the frame or the labels.
     */
    private final double[] frame;
    private final String[] labels;
    private SceneView scene;

    /**
     * Only the geometry; getView and setRotation need the two-argument form.
     */
    ArcPanel(final PrismConfig roll)
    {
        this.roll = roll;
        // The caps add one thickness at each end: a height of 40 with a thickness of 1 gives a
        // length of 42.
        final double length = roll.getHeightField().getValue() + (roll.hasEndCap() ? 2.0 * roll.getThicknessValue() : 0.0);
        // With caps, the cross size is the larger of the square side and the outside diameter,
        // e.g. 32 for a 32 square on a 30 diameter.
        final double cross = roll.hasEndCap() ? Math.max(roll.squareDimension.getValue(), roll.getOutsideDiameter())
            : roll.getOutsideDiameter();
        // the frame is the bounding box in view axes: y is the vertical
        if (roll.orientation == 0)
        {
            // Orientation 0 puts the length in the third slot; any orientation other than 0 or 1
            // falls through to the last branch.
            this.frame = ShapeMesh.buildBox(cross, cross, length);
        }
        else if (roll.orientation == 1)
        {
            this.frame = ShapeMesh.buildBox(cross, length, cross);
        }
        else
        {
            this.frame = ShapeMesh.buildBox(length, cross, cross);
        }
        // Labels 0 to 2 give the frame size along each slot, with the length only in the slot
        // matching the orientation; labels 3 and 4 repeat 1 and 2 for the five-label form that
        // setPickIds takes.
        this.labels = new String[5];
        this.labels[0] = Millimeter.formatWithDigits(roll.orientation == 0 ? length : cross, 0, 3);
        this.labels[1] = Millimeter.formatWithDigits(roll.orientation == 1 ? length : cross, 0, 3);
        this.labels[2] = Millimeter.formatWithDigits(roll.orientation == 2 ? length : cross, 0, 3);
        this.labels[3] = this.labels[1];
        this.labels[4] = this.labels[2];
    }

    /**
     * With its scene view; the rotated form starts from the roll's own view angles.
     */
    ArcPanel(final PrismConfig roll, final boolean rotated)
    {
        this(roll);
        // The scene is built only after this(roll) has set the frame it needs.
        this.scene = new SceneView(this.frame, this);
        this.scene.setPickIds(rotated, CubeTopology.boxOrder, this.labels);
    }

    final ViewPanel getView()
    {
        return this.scene.getOverlay();
    }

    final void setRotation(final double yaw, final double pitch)
    {
        this.scene.setRotation(yaw, pitch);
    }

    @Override
    public final void rotate(final double yaw, final double pitch)
    {
        this.setRotation(yaw, pitch);
    }

    /**
     * Turns the drawing so that the roll axis, drawn along y, lies the way the roll does.
     */
    private void orient(final GL2 gl)
    {
        if (this.roll.orientation == 1)
        {
            // A 90° turn about z carries the y axis onto -x; the turn about x below carries y onto
            // z. Orientation 0 leaves the axis along y.
            gl.glRotated(90.0, 0.0, 0.0, 1.0);
        }
        else if (this.roll.orientation == 2)
        {
            gl.glRotated(90.0, 1.0, 0.0, 0.0);
        }
    }

    @Override
    public final void drawFilled(final GL2 gl)
    {
        final float outer = (float) (0.5 * this.roll.getOutsideDiameter());
        final float inner = (float) (0.5 * this.roll.getInsideDiameter());
        final float half = (float) (0.5 * this.roll.getHeightField().getValue());
        // The segment count grows with the radius: an outer radius of 15 gives 120 segments, and
        // any radius up to 1 gets the floor of 8.
        final int segments = Math.max(8, (int) Math.ceil(8.0 * outer));
        final float[] cosines = new float[segments + 1];
        final float[] sines = ShapeMesh.circleSines(cosines);
        // The push/pop pair keeps orient's rotation from reaching whatever is drawn after this
        // roll.
        gl.glPushMatrix();
        this.orient(gl);
        this.roll.outsideColor.apply(gl);
        // The outer strip runs from +half to -half and the inner strip the opposite way.
        ShapeMesh.drawSideStripY(outer, half, -half, cosines, sines, gl);
        this.roll.insideColor.apply(gl);
        ShapeMesh.drawSideStripY(inner, -half, half, cosines, sines, gl);
        this.roll.endColor.apply(gl);
        // Each end band gets its own normal: +y at the top end, -y at the bottom.
        gl.glNormal3f(0f, 1f, 0f);
        ShapeMesh.drawBandY(outer, inner, half, cosines, sines, gl);
        gl.glNormal3f(0f, -1f, 0f);
        ShapeMesh.drawBandY(outer, inner, -half, cosines, sines, gl);
        if (this.roll.hasEndCap())
        {
            final double side = 0.5 * this.roll.squareDimension.getValue();
            final double cap = this.roll.getThicknessValue();
            this.roll.cappedEndColor.apply(gl);
            // The caps sit outside the tube ends, one thickness deep: the top runs from half to
            // half+cap and the bottom mirrors it.
            drawCap(side, half, half + cap, gl);
            drawCap(side, -half - cap, -half, gl);
        }
        gl.glPopMatrix();
    }

    /**
     * A square slab of half side side between y0 and y1.
     */
    private static void drawCap(final double side, final double y0, final double y1, final GL2 gl)
    {
        // Six faces of the slab: two at y1 and y0, then pairs at +side and -side.
        ShapeMesh.drawQuad(1, y1, -side, -side, side, side, gl);
        ShapeMesh.drawQuad(-1, y0, -side, -side, side, side, gl);
        ShapeMesh.drawQuad(0, side, y0, -side, y1, side, gl);
        ShapeMesh.drawQuad(0, -side, y0, -side, y1, side, gl);
        ShapeMesh.drawQuad(2, side, -side, y0, side, y1, gl);
        ShapeMesh.drawQuad(-2, -side, -side, y0, side, y1, gl);
    }

    @Override
    public final void drawOutlined(final GL2 gl)
    {
        final float outer = (float) (0.5 * this.roll.getOutsideDiameter());
        final float half = (float) (0.5 * this.roll.getHeightField().getValue());
        final int segments = Math.max(8, (int) Math.ceil(8.0 * outer));
        final float[] cosines = new float[segments + 1];
        final float[] sines = ShapeMesh.circleSines(cosines);
        gl.glPushMatrix();
        this.orient(gl);
        this.roll.edgeColor.apply(gl);
        // Only the outer rims at both ends are outlined; the inner wall and the caps get no
        // outline.
        ShapeMesh.drawRingY(outer, half, cosines, sines, gl);
        ShapeMesh.drawRingY(outer, -half, cosines, sines, gl);
        gl.glPopMatrix();
    }
}
