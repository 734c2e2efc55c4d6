/*
 * Wraps a box or frame mesh for display: a constructor fills coords through ShapeMesh.buildFrame,
 * five dimension labels and a pick order, and the variants taking reset then build a SceneView
 * over those coords and label it. drawFilled and drawOutlined render the mesh into GL2, and rotate
 * forwards angles to the view.
 */
package app.layout;

import app.hardware.ColorAttribute;
import com.jogamp.opengl.GL2;
import format2.Millimeter;

public final class ShapeModel implements Renderable, Renderable2
{
    private SceneView display;
    public ColorAttribute axes;
    public ColorAttribute outline;
    /**
     * Mesh data from ShapeMesh.buildFrame; the draw calls read face normals from it as three
     * doubles at offsets 0 to 15 in steps of 3.
     */
    private double[] coords;
    private String[] labels;
    private int[] order;

    public final void rebuild(final boolean reset)
    {
        // Replaces the view and reapplies pick ids; reset also calls resetView.
        this.display = new SceneView(this.coords, this);
        this.display.setPickIds(false, this.order, this.labels);
        if (reset)
        {
            this.display.resetView();
        }
    }

    public final ViewPanel getDisplay()
    {
        return this.display.getOverlay();
    }

    @Override
    public final void drawFilled(final GL2 gl)
    {
        // The axes color is applied once before all six faces; each face follows the normal at its
        // matching offset, A with 0 through F with 15.
        this.axes.apply(gl);
        gl.glNormal3dv(this.coords, 0);
        ShapeMesh.drawPolygon(ShapeMesh.quadFaceA, this.coords, gl);
        gl.glNormal3dv(this.coords, 15);
        ShapeMesh.drawPolygon(ShapeMesh.quadFaceF, this.coords, gl);
        gl.glNormal3dv(this.coords, 6);
        ShapeMesh.drawPolygon(ShapeMesh.quadFaceC, this.coords, gl);
        gl.glNormal3dv(this.coords, 9);
        ShapeMesh.drawPolygon(ShapeMesh.quadFaceD, this.coords, gl);
        gl.glNormal3dv(this.coords, 12);
        ShapeMesh.drawPolygon(ShapeMesh.quadFaceE, this.coords, gl);
        gl.glNormal3dv(this.coords, 3);
        ShapeMesh.drawPolygon(ShapeMesh.quadFaceB, this.coords, gl);
    }

    public final void drawFaces(final int offset, final int[] face, final GL2 gl)
    {
        gl.glNormal3dv(this.coords, offset);
        ShapeMesh.drawPolygon(face, this.coords, gl);
    }

    @Override
    public final void drawOutlined(final GL2 gl)
    {
        ShapeMesh.drawOutlineWith(this.outline, this.coords, gl);
    }

    @Override
    public final void rotate(final double yaw, final double pitch)
    {
        this.display.setRotation(yaw, pitch);
    }

    /**
     * Delegates geometry and labels to the plain constructor, then creates and labels the view.
     */
    public ShapeModel(final boolean reset, final double height, final double width,
                      final double depth)
    {
        this(height, width, depth);
        this.display = new SceneView(this.coords, this);
        this.display.setPickIds(false, this.order, this.labels);
        if (reset)
        {
            this.display.resetView();
        }
    }

    public ShapeModel(final double height, final double width, final double depth)
    {
        this.labels = null;
        // The box reuses buildFrame with width and height passed twice; labels 3 and 4 repeat the
        // height and width texts, so both shapes carry five labels.
        this.coords = ShapeMesh.buildFrame(width, height, width, height, depth);
        this.order = CubeTopology.boxOrder;
        this.labels = new String[5];
        this.labels[0] = Millimeter.formatWithDigits(depth, 0, 3);
        this.labels[1] = Millimeter.formatWithDigits(height, 0, 3);
        this.labels[2] = Millimeter.formatWithDigits(width, 0, 3);
        this.labels[3] = this.labels[1];
        this.labels[4] = this.labels[2];
    }

    public ShapeModel(final boolean reset, final double thickness, final double frameWidth,
                      final double frameHeight, final double armWidth, final double armHeight)
    {
        // Unlike the box variant, resetView runs before setPickIds here.
        this(thickness, frameWidth, frameHeight, armWidth, armHeight);
        this.display = new SceneView(this.coords, this);
        if (reset)
        {
            this.display.resetView();
        }
        this.display.setPickIds(false, this.order, this.labels);
    }

    /**
     * Labels run arm height, thickness, frame width, frame height, arm width, an order different
     * from the box labels.
     */
    public ShapeModel(final double thickness, final double frameWidth, final double frameHeight,
                      final double armWidth, final double armHeight)
    {
        this.labels = null;
        this.coords = ShapeMesh.buildFrame(frameWidth, thickness, armWidth, frameHeight, armHeight);
        this.order = CubeTopology.frameOrder;
        this.labels = new String[5];
        this.labels[0] = new StringBuilder().append(armHeight).toString();
        // the first label is replaced by the formatted millimeter text
        this.labels[0] = Millimeter.formatWithDigits(armHeight, 0, 3);
        this.labels[1] = Millimeter.formatWithDigits(thickness, 0, 3);
        this.labels[2] = Millimeter.formatWithDigits(frameWidth, 0, 3);
        this.labels[3] = Millimeter.formatWithDigits(frameHeight, 0, 3);
        this.labels[4] = Millimeter.formatWithDigits(armWidth, 0, 3);
    }
}
