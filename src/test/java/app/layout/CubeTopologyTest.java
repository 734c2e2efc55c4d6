package app.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class CubeTopologyTest
{
    /**
     * The ray under the centre pixel passes through the centre of the scene, whatever the view
     * angles, and the one under the pixel of a projected corner passes through that corner (the
     * pixels counted from the view's centre with y up, as the mouse listeners give them).
     */
    @Test
    void pickRayRunsThroughThePointDrawnUnderThePixel()
    {
        final CubeTopology camera = new CubeTopology();
        ShapeMesh.visitOutline(ShapeMesh.buildBox(40.0, 48.0, 30.0), camera);
        camera.setAngles(Math.toRadians(30.0), Math.toRadians(20.0));
        final double[][] ray = camera.pickRay(0.0, 200.0, 0.0, 150.0);
        assertArrayEquals(new double[] { 0.0, 0.0, 0.0 }, closest(ray, new double[3]), 1e-9);
        final double s = camera.pixelsPerUnit(400.0, 300.0, 1.0);
        final double[] corner = { 24.0, 15.0, 20.0 };
        final double[] r = camera.project(corner[0], corner[1], corner[2]);
        final double[][] hit = camera.pickRay(s * r[0], 200.0, s * r[1], 150.0);
        assertArrayEquals(corner, closest(hit, corner), 1e-9);
    }

    /** The point of the ray nearest p. */
    private static double[] closest(final double[][] ray, final double[] p)
    {
        double t = 0.0;
        double d = 0.0;
        for (int i = 0; i < 3; i++)
        {
            t += (p[i] - ray[0][i]) * ray[1][i];
            d += ray[1][i] * ray[1][i];
        }
        t /= d;
        return new double[] { ray[0][0] + t * ray[1][0], ray[0][1] + t * ray[1][1], ray[0][2] + t * ray[1][2] };
    }

    /**
     * UnitLoadPanel's overhang label of the low x side (the bottom side from corner offset 39 to
     * 30) stands centred under the middle of that side, in the normal font.
     */
    @Test
    void sideTextStandsUnderTheMiddleOfItsSide()
    {
        final CubeTopology camera = new CubeTopology();
        ShapeMesh.visitOutline(ShapeMesh.buildBox(40.0, 48.0, 30.0), camera);
        camera.setAngles(Math.toRadians(45.0), Math.toRadians(SceneView.ISO_ANGLE));
        camera.addText(new double[] { 0, -1 }, 39, 30, "overhang 2.00");
        final BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 400);
        camera.draw(g);
        final int[] box = { 400, 400, -1, -1 };
        for (int y = 0; y < 400; y++)
        {
            for (int x = 0; x < 400; x++)
            {
                if (image.getRGB(x, y) != Color.WHITE.getRGB())
                {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        final double s = camera.pixelsPerUnit(400.0, 400.0, 1.0);
        final double[] mid = camera.project(-24.0, -15.0, 0.0);
        assertEquals(200.0 + s * mid[0], 0.5 * (box[0] + box[2]), 3.0);
        final double below = box[1] - (200.0 - s * mid[1]);
        assertTrue(0.0 < below && box[3] - box[1] < 16, below + " " + (box[3] - box[1]));
    }
}
