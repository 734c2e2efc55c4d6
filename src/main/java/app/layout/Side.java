/*
 * Describes one side of the cube between two corner indexes whose bits select corners in
 * topology.corners. The constructor links neighbouring corners across each axis the side does not
 * run along and derives a layer from the axis it does run along; addEdge creates Edges on the side
 * and registers extra candidates for them.
 */
package app.layout;

final class Side
{
    Point2 start;
    Point2[] startNeighbours;
    Point2 end;
    Point2[] endNeighbours;
    boolean closed;
    boolean flat;
    Connector connectorA;
    Connector connectorB;
    Connector connectorC;
    Connector connectorD;
    int layer;
    int cornerA;
    int cornerB;
    final CubeTopology owner;
    
    Side(final CubeTopology topology, final int from, final int to)
    {
        this.owner = topology;
        this.startNeighbours = new Point2[3];
        this.endNeighbours = new Point2[3];
        this.closed = false;
        this.flat = false;
        this.connectorA = null;
        this.connectorB = null;
        this.connectorC = null;
        this.connectorD = null;
        this.layer = 0;
        this.cornerA = from;
        this.cornerB = to;
        this.start = topology.corners[from];
        this.end = topology.corners[to];
        // Bits 1, 2 and 4 fill slots 0, 1 and 2; the slot for the bit that turns from into to
        // stays null, which the layer choice below tests.
        this.linkNeighbours(1, 0, from, to);
        this.linkNeighbours(2, 1, from, to);
        this.linkNeighbours(4, 2, from, to);
        // E.g. from 0 to 1 leaves slot 0 null and sets slot 1, so the layer comes from layerIds[3]
        // because bit 2 of from is clear.
        if (this.flat = (this.startNeighbours[1] == null)) {
            this.layer = 0;
        }
        else if (this.startNeighbours[0] == null) {
            if ((from & 0x2) == 0x0) {
                this.layer = topology.layerIds[3];
            }
            else {
                this.layer = topology.layerIds[1];
            }
        }
        else if ((from & 0x2) == 0x0) {
            this.layer = topology.layerIds[4];
        }
        else {
            this.layer = topology.layerIds[2];
        }
    }
    
    @Override
    public final String toString()
    {
        return "side " + this.start + " to " + this.end;
    }
    
    /**
     * Returns 1 unless start and end share x; then 0 for negative x and 2 otherwise, e.g. both at
     * x = -1 give 0.
     */
    final int orientation()
    {
        int orientation = 1;
        if (this.start.x == this.end.x)
        {
            if (this.start.x < 0.0) {
                --orientation;
            }
            else {
                ++orientation;
            }
        }
        return orientation;
    }
    
    private void linkNeighbours(final int bit, final int slot, final int from, final int to)
    {
        int next;
        if ((next = (from ^ bit)) != to) {
            this.startNeighbours[slot] = this.owner.corners[next];
            this.endNeighbours[slot] = this.owner.corners[(to ^ bit)];
        }
    }
    
    final void addEdge(final Connector from, final Connector to, final Connector[] others)
    {
        // Edge's constructor already adds one Candidate; addCandidates adds one more per entry of
        // others.
        final Edge e = new Edge(this.owner, from, to);
        this.owner.edges.add(e);
        this.addCandidates(e, others);
    }
    
    private void addCandidates(final Edge e, final Connector[] c)
    {
        for (int x = 0; x < c.length; ++x) {
            e.owner.candidates.add(new Candidate(e.owner, e, c[x]));
        }
    }
    
    static double dotProduct(final double dx, final double dy, final Point2 from, final Point2 to)
    {
        return dx * (from.screenX - to.screenX) + dy * (from.screenY - to.screenY);
    }
}
