/*
 * Contract for objects that can draw themselves either filled or as outlines, given a GL2 context.
 */
package app.layout;

import com.jogamp.opengl.GL2;

public interface Renderable2 {

    public void drawFilled(GL2 gl);

    public void drawOutlined(GL2 gl);
    
}
