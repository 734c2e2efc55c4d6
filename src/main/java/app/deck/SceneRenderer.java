/*
 * Renderable2 that draws nothing in the filled pass and hands the outline pass to the owner's
 * wrapParameters.
 */
package app.deck;

import com.jogamp.opengl.GL2;

import app.layout.Renderable2;

final class SceneRenderer implements Renderable2 {
    private LoadLayoutPanel owner;

    private SceneRenderer(final LoadLayoutPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void drawFilled(final GL2 gl2) {
    }

    @Override
    public final void drawOutlined(final GL2 gl2) {
        this.owner.wrapParameters.draw(gl2);
    }

    /**
     * The byte argument is ignored; this forwards to the private constructor.
     */
    SceneRenderer(final LoadLayoutPanel owner, final byte b) {
        this(owner);
    }
}
