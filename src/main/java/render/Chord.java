/*
 * Cuts a run of the owner's ring at the line a*x + b*y + c = 0, with a, b and c given in p. One
 * constructor wraps a run of vertices on the non-positive side. The other joins one chord's end to
 * the next chord's start, reusing their crossing points. appendTo copies a chord into a shared
 * buffer, and compareTo and isBefore let Triangulator.buildPieces sort chords and group them.
 */
package render;

import java.util.Arrays;

import static java.lang.System.arraycopy;

/**
 * A span of the owner's ring stored as offsets, with optional crossing points at either end.
 * linePositions holds the ends' positions along the cutting line.
 */
final class Chord implements Comparable {

    /**
     * prevIdx, startIdx, endIdx and nextIdx are even offsets into owner.vertices, each a vertex
     * number times two; prevIdx and nextIdx only matter when the crossing point at that end is
     * set.
     */
    private int prevIdx;
    private float[] startPoint;
    private int startIdx;
    private int endIdx;
    private float[] endPoint;
    private int nextIdx;
    /**
     * Index 0 is the start and index 1 the end, each y*p[0] - x*p[1], the coordinate along the
     * line's direction (-p[1], p[0]).
     */
    private double[] linePositions;

    private Triangulator owner;

    Chord( Triangulator tri,
               int i0, int i1, int i2, int i3,  double[] p) {
        owner = tri;
        prevIdx = 0;
        startPoint = null;
        startIdx = 0;
        endIdx = 0;
        endPoint = null;
        nextIdx = 0;
        linePositions = new double[2];
        // Shifting turns vertex numbers into offsets: vertex 3 becomes offset 6, with x at 6 and y
        // at 7.
        prevIdx = i0 << 1;
        startIdx = i1 << 1;
        endIdx = i2 << 1;
        nextIdx = i3 << 1;
        // An end gets a crossing point only when its vertex lies strictly on the negative side;
        // linePositions must already exist because computeEndpoint writes to it.
        startPoint = computeEndpoint(startIdx, prevIdx, p, 0);
        endPoint = computeEndpoint(endIdx, nextIdx, p, 1);
    }

    Chord(Triangulator tri, Chord chord0, Chord chord1) {
        owner = tri;
        prevIdx = 0;
        startPoint = null;
        startIdx = 0;
        endIdx = 0;
        endPoint = null;
        nextIdx = 0;
        linePositions = new double[2];
        linePositions[0] = chord0.linePositions[1];
        linePositions[1] = chord1.linePositions[0];
        // Without a crossing point, chord0 ends on a vertex lying on the line, and that vertex
        // becomes this connector's first vertex; otherwise the connector starts at the crossing
        // and goes on with the vertex after chord0's end, wrapping to 0.
        if (chord0.endPoint == null) {
            startIdx = chord0.endIdx;
        } else {
            startPoint = chord0.endPoint;
            prevIdx = chord0.endIdx;
            startIdx = chord0.endIdx + 2;
            if (tri.vertices.length <= startIdx) startIdx = 0;
        }
        if (chord1.startPoint == null) {
            endIdx = chord1.startIdx;
        } else {
            endPoint = chord1.startPoint;
            endIdx = chord1.startIdx - 2;
            if (endIdx < 0) endIdx = tri.vertices.length - 2;
        }
    }

    private float[] computeEndpoint(int li0, int li1, double[] p, int i) {
        float[] ep = null;
        double d0 = owner.planeDistance(li0, p);
        if (d0 < 0.0) {
            double d1 = owner.planeDistance(li1, p);
            // t puts the point where the distance is zero: d0 = -1 and d1 = 3 give t = 0.75, and
            // 0.75*(-1) + 0.25*3 = 0.
            double t = d1 / (d1 - d0);
            ep = new float[2];
            ep[0] = (float) (t * owner.vertices[li0] + (1.0 - t) * owner.vertices[li1]);
            ep[1] = (float) (t * owner.vertices[li0 + 1] + (1.0 - t) * owner.vertices[li1 + 1]);
            linePositions[i] = ep[1] * p[0] - ep[0] * p[1];
        } else {
            linePositions[i] = owner.vertices[li0 + 1] * p[0] - owner.vertices[li0] * p[1];
        }
        return ep;
    }

    private void appendVertex(float[] ep,
                              int vi,  int[] c,
                             float[] dest, int[] cuts) {
        // c[0] counts floats written to dest and c[1] counts cut entries; a crossing equal to the
        // point just written is skipped.
        if (ep != null && !Triangulator.
            samePoint(c[0] - 2, dest, 0, ep)) {
            // If the source offset vi is listed in owner.cuts, the new point's dest offset is
            // recorded as a cut.
            int cutsIndex = Arrays.binarySearch(owner.cuts, vi);
            if (0 <= cutsIndex) {
                cuts[c[1]] = c[0];
                c[1]++;
            }
            arraycopy(ep, 0, dest, c[0], 2);
            c[0] += 2;
        }
    }

    final void appendTo( int[] c,
                        float[] dest, int[] cuts) {
        appendVertex(startPoint, prevIdx, c, dest, cuts);
        appendRange(startIdx, endIdx, c, dest, cuts);
        appendVertex(endPoint, endIdx, c, dest, cuts);
    }

    private void appendRange(
        int start,  int end,  int[] c,
        float[] dest,  int[] cuts) {
        if (start <= end) {
            if (Triangulator.samePoint(c[0] - 2, dest, start, owner.vertices))
                start += 2;
            // end is inclusive, so start 4 and end 8 copy offsets 4 through 9; a skipped duplicate
            // can leave zero floats to copy.
            arraycopy(owner.vertices, start, dest, c[0], end + 2 - start);
            while (start <= end) {
                int cutsIndex = Arrays.binarySearch(owner.cuts, start);
                if (0 <= cutsIndex) {
                    cuts[c[1]] = c[0];
                    c[1]++;
                }
                start += 2;
                c[0] += 2;
            }
            return;
        }
        // Range wraps around the end of the vertex array
        appendRange(start, owner.vertices.length - 2, c, dest, cuts);
        start = 0;
        appendRange(start, end, c, dest, cuts);
    }

    /**
     * For a chord running up the line, tells whether c ends below this chord's end; otherwise
     * whether this chord's start is below c's start.
     */
    final boolean isBefore( Chord c) {
        boolean before;
        if (linePositions[0] < linePositions[1]) {
            before = c.linePositions[1] < linePositions[1];
        } else {
            before = linePositions[0] < c.linePositions[0];
        }
        return before;
    }

    @Override
    public final int compareTo(Object obj) {
        Chord c = (Chord) obj;
        double diff;
        if (linePositions[0] < linePositions[1]) {
            diff = linePositions[0] - c.linePositions[0];
        } else {
            diff = c.linePositions[1] - linePositions[1];
        }
        int result = 0;
        if (diff < 0.0) {
            result--;
        } else if (0.0 < diff) {
            result++;
        }
        return result;
    }

}
