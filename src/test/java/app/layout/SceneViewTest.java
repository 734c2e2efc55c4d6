package app.layout;

import org.junit.jupiter.api.Test;

import com.jogamp.opengl.GL2;

class SceneViewTest
{
    /** A view made without an overlay, as a scene that keeps its panel's canvas makes it, resets. */
    @Test
    void viewWithoutAnOverlayResets()
    {
        final Renderable scene = new Renderable()
        {
            public void drawFilled(final GL2 gl) {}
            public void drawOutlined(final GL2 gl) {}
            public void rotate(final double yaw, final double pitch) {}
        };
        new SceneView(scene, new double[42]).resetView();
    }
}
