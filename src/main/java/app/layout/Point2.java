/*
 * Holds a point's world, rotated and screen coordinates for a CubeTopology; the second constructor
 * builds the midpoint of two points across all eight values, and updateBounds scales the screen
 * position and grows a 2D box around it.
 */
package app.layout;

final class Point2
{
    double x;
    double y;
    double z;
    double rotX;
    double rotY;
    double rotZ;
    double screenX;
    double screenY;
    final CubeTopology owner;
    
    Point2(final CubeTopology topology, final double x, final double y, final double z)
    {
        this.owner = topology;
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    Point2(final CubeTopology topology, final Point2 s, final Point2 e)
    {
        this.owner = topology;
        this.x = 0.5 * (s.x + e.x);
        this.y = 0.5 * (s.y + e.y);
        this.z = 0.5 * (s.z + e.z);
        this.rotX = 0.5 * (s.rotX + e.rotX);
        this.rotY = 0.5 * (s.rotY + e.rotY);
        this.rotZ = 0.5 * (s.rotZ + e.rotZ);
        this.screenX = 0.5 * (s.screenX + e.screenX);
        this.screenY = 0.5 * (s.screenY + e.screenY);
    }
    
    @Override
    public final String toString()
    {
        return "(" + this.x + ", " + this.y + ", " + this.z + ") [" + this.screenX + ", " + this.screenY + "]";
    }
    
    final void updateBounds(final double[] bounds)
    {
        // Scaling happens in place, so a second call scales again.
        this.screenX *= this.owner.scale;
        this.screenY *= this.owner.scale;
        // The else-if skips the max check once the min moves, so bounds must start with min <=
        // max, as from an earlier point.
        if (this.screenX < bounds[0])
        {
            bounds[0] = this.screenX;
        }
        else if (bounds[1] < this.screenX)
        {
            bounds[1] = this.screenX;
        }
        if (this.screenY < bounds[2])
        {
            bounds[2] = this.screenY;
        }
        else if (bounds[3] < this.screenY)
        {
            bounds[3] = this.screenY;
        }
    }
    
    /**
     * Projects the world coordinates, not the stored rotated or screen ones.
     */
    final double[] evaluate()
    {
        return this.owner.project(this.x, this.y, this.z);
    }
}
