/*
 * Contract for filled or outlined GL2 drawing and two-angle rotation.
 */
package app.layout;

import com.jogamp.opengl.GL2;

public interface Renderable
{
    void drawFilled(final GL2 p0);
    
    void drawOutlined(final GL2 p0);
    
    void rotate(final double p0, final double p1);
}
