/*
 * Builds the 3D model of a pail from a PailEditor's sizes: a body that may taper, capped by a
 * wider lid, drawn with immediate-mode OpenGL. The two-argument form also wraps a SceneView frame
 * labeled with the height and diameters. Sizes are read once in the constructor, so a mesh does
 * not follow later edits. drawFilled fills the editor's shared angles and normals arrays, and
 * drawOutlined reuses them, so the filled pass must run first.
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

final class PailMesh
    implements Renderable, Renderable2
{

    /**
     * Defaults trace as follows: top 12 gives radius 6, base 10.25 gives 5.125, height 14.5 gives
     * halfHeight 7.25, lipOffset 5.8 and neckHeight 7.105.
     */
    PailMesh(PailEditor pailmaker)
    {
        owner = pailmaker;
        labels = null;
        normalX = 0.0F;
        normalY = 1.0F;
        double height = pailmaker.getHeight();
        double topDiameter = pailmaker.getThickness();
        double baseDiameter = pailmaker.getRadius();
        topRadius = (float)(topDiameter * 0.5D);
        bottomRadius = (float)(baseDiameter * 0.5D);
        halfHeight = (float)(height * 0.5D);
        lipOffset = 0.8F * halfHeight;
        // rimHeight serves as the lid disc radius. When the top is at least as wide as the base,
        // it is the top radius plus 1/64: 6 becomes 6.015625, so lipRadius is 6.03125.
        if(topDiameter < baseDiameter)
            rimHeight = (float)(baseDiameter * 0.10000000000000001D + topDiameter * 0.40000000000000002D);
        else
            rimHeight = topRadius + 0.015625F;
        lipRadius = rimHeight + 0.015625F;
        neckHeight = 0.98F * halfHeight;
        vertices = ShapeMesh.buildFrame(topDiameter, topDiameter, baseDiameter, baseDiameter, height);
        indices = CubeTopology.EDGE_INDICES;
        labels = new String[5];
        labels[0] = Millimeter.formatWithDigits(height, 0, 3);
        labels[1] = Millimeter.formatWithDigits(topDiameter, 0, 3);
        labels[2] = labels[1];
        labels[3] = Millimeter.formatWithDigits(baseDiameter, 0, 3);
        labels[4] = labels[3];
        double slope;
        // tilt the side normals when the wall tapers
        if((slope = baseDiameter - topDiameter) != 0.0D)
        {
            normalX = (float)(slope / Math.sqrt(height * height + slope * slope));
            normalY = (float)Math.sqrt(1.0F - normalX * normalX);
        }
    }

    /**
     * Only this form creates the SceneView, so getMesh and rotate work only on meshes built this
     * way.
     */
    PailMesh(PailEditor pailmaker, byte byte0)
    {
        this(pailmaker);
        mesh = new SceneView(vertices, this);
        mesh.setPickIds(false, indices, labels);
    }

    final ViewPanel getMesh()
    {
        return mesh.getOverlay();
    }

    @Override
    public final void drawOutlined(GL2 gl2)
    {
        owner.edgeColor.applyTo(gl2);
        ShapeMesh.drawRingY(lipRadius, halfHeight, owner.angles, owner.normals, gl2);
        ShapeMesh.drawRingY(lipRadius, lipOffset, owner.angles, owner.normals, gl2);
    }

    @Override
    public final void drawFilled(GL2 gl2)
    {
        // Uses at least 8 segments and more for wider tops; radius 6 gives 48, and the arrays hold
        // 49 entries so the last point can close the circle.
        int segments = Math.max(8, (int)Math.ceil(8F * topRadius));
        owner.angles = new float[segments + 1];
        owner.normals = ShapeMesh.circleSines(owner.angles);
        owner.lidColor.applyTo(gl2);
        ShapeMesh.drawDisc(rimHeight, halfHeight, owner.angles, owner.normals, gl2);
        ShapeMesh.drawSideStripY(rimHeight, lipOffset, halfHeight, owner.angles, owner.normals, gl2);
        gl2.glFlush();
        owner.pailColor.applyTo(gl2);
        gl2.glNormal3f(0.0F, -1F, 0.0F);
        ShapeMesh.drawDisc(bottomRadius, -halfHeight, owner.angles, owner.normals, gl2);
        // The wall runs from neckHeight at the top radius down to -halfHeight at the base radius,
        // so it meets the lid strip just below the lid top.
        gl2.glBegin(GL2.GL_QUAD_STRIP);
        for(int index = 0; index < owner.angles.length; index++)
        {
            gl2.glNormal3f(normalY * owner.angles[index], normalX, normalY * owner.normals[index]);
            gl2.glVertex3f(topRadius * owner.angles[index], neckHeight, topRadius * owner.normals[index]);
            gl2.glVertex3f(bottomRadius * owner.angles[index], -halfHeight, bottomRadius * owner.normals[index]);
        }

        gl2.glEnd();
    }

    @Override
    public final void rotate(double angle, double distance)
    {
        mesh.setRotation(angle, distance);
    }

    private double vertices[];
    private String labels[];
    private int indices[];
    private SceneView mesh;
    private float topRadius;
    private float bottomRadius;
    private float lipRadius;
    private float rimHeight;
    private float halfHeight;
    private float lipOffset;
    private float neckHeight;
    private float normalX;
    private float normalY;
    private PailEditor owner;
}
