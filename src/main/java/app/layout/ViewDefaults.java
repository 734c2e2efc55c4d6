package app.layout;

/**
 * The view angle the 3D pages start from; the same isometric elevation as SceneView's.
 */
public final class ViewDefaults
{
    /** Isometric elevation in degrees. */
    public static final double ISO_ANGLE = SceneView.ISO_ANGLE;

    private ViewDefaults()
    {
    }
}
