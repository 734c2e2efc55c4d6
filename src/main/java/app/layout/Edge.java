/*
 * Represents one edge between two connectors on a Side, with a third connector copied from the
 * start. Construction registers it in the owning topology's per-layer counts and candidate list;
 * accumulate later takes at most one unmarked edge per layer for a given state array into the
 * topology's edge list and grows a bounds array around it.
 */
package app.layout;

import java.awt.Graphics2D;

final class Edge
{
    Connector start;
    Connector startCopy;
    Connector end;
    Side side;
    int sideIndex;
    int index;
    int area;
    double minLength;
    int[] spans;
    int[] sideSpans;
    int[] cornerSpans;
    int[] box;
    String label;
    final CubeTopology owner;
    
    Edge(final CubeTopology topology, final Connector s, final Connector e)
    {
        this.owner = topology;
        this.spans = null;
        this.sideSpans = null;
        this.cornerSpans = null;
        this.label = null;
        this.start = s;
        this.end = e;
        this.side = s.halfEdge;
        this.sideIndex = this.side.layer;
        // The index is the list size before insertion, which matches the edge's position only if
        // it is appended next, as Side.addEdge does.
        this.index = topology.edges.size();
        this.startCopy = new Connector(topology, s);
        // minLength is the smallest pairwise separation among start, its copy and end.
        this.minLength = s.minSeparation(this.startCopy);
        this.minLength = Math.min(this.minLength, s.minSeparation(this.end));
        this.minLength = Math.min(this.minLength, this.startCopy.minSeparation(this.end));
        ++topology.layerCounts[this.side.layer];
        topology.candidates.add(new Candidate(topology, this));
    }

    /**
     * Returns this only for the exact ordered corner pair; reversed arguments give null.
     */
    final Edge matches(final int a, final int b)
    {
        return (this.side.cornerA != a || this.side.cornerB != b) ? null : this;
    }

    final double minDistance(final Connector c)
    {
        final double r0 = this.start.minSeparation(c);
        final double r2 = Math.min(r0, this.startCopy.minSeparation(c));
        return Math.min(r2, this.end.minSeparation(c));
    }
    
    final void accumulate(final boolean[] dead, final int[] state, final double[] bounds)
    {
        if (state[this.sideIndex] == 0 && !dead[this.index])
        {
            ++state[this.sideIndex];
            this.start.expandBounds(bounds);
            this.startCopy.expandBounds(bounds);
            this.end.expandBounds(bounds);
            this.owner.edges.add(this);
        }
    }
    
    static void drawSegment(final int[] rect, final Graphics2D g)
    {
        g.drawLine(rect[0], rect[1], rect[2], rect[3]);
    }
    
    /**
     * Corner pairs come in order (x, y), (x, y + h), (x + w, y), (x + w, y + h); e.g. 0, 0, 4, 2
     * yields 0, 0, 0, 2, 4, 0, 4, 2.
     */
    static int[] cornersOf(final int x, final int y, final int width, final int height)
    {
        return new int[] { x, y, x, y + height, x + width, y, x + width, y + height };
    }
}
