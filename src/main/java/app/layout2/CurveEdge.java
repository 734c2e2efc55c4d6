package app.layout2;

import java.util.ArrayList;

import app.vellano.SectionModel;

/**
 * One section of a deckboard (or of a bottom board) for the elastic pressure analysis: the part
 * of the board over two neighbouring stringers (from the first one's start to the second one's end), with the packages of the layer that rest on it.
 * The board lies along the pallet length between start and end; the stringers stand across the
 * width at the given positions.
 */
public final class CurveEdge
{
    private final boolean bottom;
    private final boolean round;
    private final double halfAcross;
    private final double halfAlong;
    private final int first;
    private final double[] positions;
    private final double modulus;
    private final double thickness;
    private final double start;
    private final double end;
    private final Vertex[] cells;
    private final double weight;

    /**
     * @param bottom a bottom board rather than a deckboard
     * @param round round packages (their footprint is a circle of radius halfAcross)
     * @param halfAcross half the package size across the pallet width
     * @param halfAlong half the package size along the pallet length
     * @param first index of the first of the four stringer edge positions
     * @param positions stringer edges across the width (start and end of each stringer), from one side of the pallet
     * @param modulus modulus of elasticity of the board
     * @param thickness board thickness
     * @param start board start along the length, centred coordinates
     * @param end board end along the length
     * @param cells package positions of the layer, centred coordinates
     * @param weight weight that each package of the layer puts on the boards
     */
    public CurveEdge(final boolean bottom, final boolean round, final double halfAcross, final double halfAlong,
        final int first, final double[] positions, final double modulus, final double thickness, final double start,
        final double end, final Vertex[] cells, final double weight)
    {
        this.bottom = bottom;
        this.round = round;
        this.halfAcross = halfAcross;
        this.halfAlong = halfAlong;
        this.first = first;
        this.positions = positions;
        this.modulus = modulus;
        this.thickness = thickness;
        this.start = start;
        this.end = end;
        this.cells = cells;
        this.weight = weight;
    }

    /**
     * The stretch of one package across the width where it rests on this board, relative to the
     * section's first stringer, and the share of the board width it covers; null when it does
     * not rest on this section.
     */
    final double[] contact(final Vertex cell, final double from, final double to)
    {
        final double x = cell.coordX;
        final double y = cell.coordY;
        double half = this.halfAcross;
        double lo = x - this.halfAlong;
        double hi = x + this.halfAlong;
        if (this.round)
        {
            // the width of the circle where it crosses the board
            final double dx = (x < this.start) ? this.start - x : (this.end < x ? x - this.end : 0.0);
            if (this.halfAcross <= dx)
            {
                return null;
            }
            half = Math.sqrt(this.halfAcross * this.halfAcross - dx * dx);
            lo = x - this.halfAcross;
            hi = x + this.halfAcross;
        }
        final double along = Math.min(hi, this.end) - Math.max(lo, this.start);
        final double a = Math.max(y - half, from);
        final double b = Math.min(y + half, to);
        if (along <= 0.0 || b <= a)
        {
            return null;
        }
        return new double[] { a - from, b - from, along / (this.end - this.start) };
    }

    /**
     * Adds the section to list when at least one package rests on it. Its three depths are the
     * three spans between the four stringer edges; an end over an inner stringer is semi-rigid (bit 1
     * at the start, bit 2 at the end), one at the pallet edge fixed.
     */
    public final void emit(final ArrayList list)
    {
        if (this.positions.length < this.first + 4)
        {
            return;
        }
        final double centre = 0.5 * (this.positions[0] + this.positions[this.positions.length - 1]);
        final double from = this.positions[this.first] - centre;
        final double to = this.positions[this.first + 3] - centre;
        final ArrayList<double[]> nodes = new ArrayList<double[]>();
        if (this.cells != null)
        {
            for (final Vertex cell : this.cells)
            {
                final double[] c = this.contact(cell, from, to);
                if (c != null)
                {
                    // packages side by side along the board over the same stretch load it as one
                    double[] same = null;
                    for (final double[] n : nodes)
                    {
                        if (n[0] == c[0] && n[1] == c[1])
                        {
                            same = n;
                        }
                    }
                    if (same != null)
                    {
                        same[2] += c[2];
                    }
                    else
                    {
                        nodes.add(c);
                    }
                }
            }
        }
        if (nodes.isEmpty())
        {
            return;
        }
        // the section's loads run across the width in order
        nodes.sort((p, q) -> Double.compare(p[0], q[0]));
        // packages that overlap across the width (at other places along the board) load the overlap
        // with both shares: the section's nodes must not overlap, so they are cut at every package edge
        final java.util.TreeSet<Double> edges = new java.util.TreeSet<Double>();
        for (final double[] n : nodes)
        {
            edges.add(n[0]);
            edges.add(n[1]);
        }
        final ArrayList<double[]> pieces = new ArrayList<double[]>();
        double lo = edges.first();
        for (final double hi : edges.tailSet(lo, false))
        {
            double share = 0.0;
            for (final double[] n : nodes)
            {
                if (n[0] <= lo && hi <= n[1])
                {
                    share += n[2];
                }
            }
            if (0.0 < share)
            {
                pieces.add(new double[] { lo, hi, share });
            }
            lo = hi;
        }
        nodes.clear();
        nodes.addAll(pieces);
        int flags = 0;
        if (0 < this.first)
        {
            flags |= 1;
        }
        if (this.first + 3 < this.positions.length - 1)
        {
            flags |= 2;
        }
        final SectionModel section = new SectionModel(to - from, this.modulus, this.thickness,
            this.positions[this.first + 1] - this.positions[this.first],
            this.positions[this.first + 2] - this.positions[this.first + 1],
            this.positions[this.first + 3] - this.positions[this.first + 2], flags, this.end - this.start, nodes.size() - 1);
        final double footprint = this.round ? Math.PI * this.halfAcross * this.halfAcross
            : 4.0 * this.halfAcross * this.halfAlong;
        for (int i = 0; i < nodes.size(); i++)
        {
            final double[] n = nodes.get(i);
            // the weight on the piece: its area on the board times the packages' weight per area of
            // their footprint; a bottom board carries the packages from below: its load acts the other way
            final double load = n[2] * (this.end - this.start) * (n[1] - n[0]) * this.weight / footprint;
            section.addSegment(i, n[0], n[1], this.bottom ? -load : load);
        }
        list.add(section);
    }
}
