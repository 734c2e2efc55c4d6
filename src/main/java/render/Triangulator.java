/*
 * Triangulates a simple polygon ring by ear clipping and draws it in JOGL immediate mode as a flat
 * fill, a tinted surface and side walls. triangulate compacts the input, stores float vertices and
 * per-edge normals, and fills triangles with vertex offsets; when rings are left unhandled it
 * prints diagnostics and runs once more. computeColors fills the tint arrays that the coloured
 * drawing reads and marks in a BitSet the vertices on the non-positive side of a line. split takes
 * such a BitSet, cuts the ring into Chord runs and connectors, and buildPieces turns each group
 * into a new Triangulator whose cuts name the edges the walls skip.
 */
package render;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;
import static java.lang.System.arraycopy;

public final class Triangulator {

    /**
     * x,y pairs, vertex n at offsets 2n and 2n + 1; triangles, cuts and Chord use these even
     * offsets. Stays null when fewer than three distinct points arrive.
     */
    float[] vertices;
    /**
     * Unit normal of the edge starting at each offset, the edge direction turned clockwise; zero
     * for a zero-length edge.
     */
    private float[] normals;
    /**
     * Ascending offsets of edges that drawLit and drawWalls skip, ended by Integer.MAX_VALUE so
     * their forward scans stop matching; the default lists none.
     */
    int[] cuts = {Integer.MAX_VALUE};
    int[] triangles;

    private static int instanceCount = 0;
    /**
     * Static and shared by all instances: when set, the next triangulate call prints the ring's
     * angles and does not retry.
     */
    private static boolean retryPending = false;

    /**
     * Filled by computeColors: at a vertex's two offsets tintA holds a height then red, tintB
     * green then blue.
     */
    private float[] tintA = null;
    private float[] tintB = null;

    private static int triangulationCount = 0;

    /**
     * Each element must be a double[] holding x then y.
     */
    public Triangulator( ArrayList pts) {
        double[] coords = new double[2 * pts.size()];
        int i = 0;
        for (Object obj : pts) {
            double[] pt = (double[]) obj;
            coords[i++] = pt[0];
            coords[i++] = pt[1];
        }
        triangulate(coords);
    }

    public Triangulator( double[] pts) {
        triangulate(pts);
    }

    private void traceAngles() {
        double[] coords = new double[vertices.length];
        int[] indices = new int[vertices.length / 2];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i * 2;
            coords[i * 2] = vertices[i * 2];
            coords[i * 2 + 1] = vertices[i * 2 + 1];
        }
        printAngles(indices, coords);
    }

    /**
     * For each corner prints its offset, the turn from the incoming to the outgoing edge over PI
     * in [-1, 1), its coordinates, and the outgoing direction over PI; the first corner printed is
     * the last vertex.
     */
    private void printAngles(int[] indices, double[] coords) {
        int prevIdx = indices.length - 2;
        int baseIdx = indices.length - 1;
        for (int i = 0; i < indices.length; i++) {
            int p = indices[prevIdx];
            int b = indices[baseIdx];
            int n = indices[i];
            double prevAngle = atan2(
                coords[b + 1] - coords[p + 1],
                coords[b] - coords[p]);
            double nextAngle = atan2(
                coords[n + 1] - coords[b + 1],
                coords[n] - coords[b]);
            double turn = nextAngle - prevAngle;
            // Prev 0.9*PI and next -0.9*PI give -1.8*PI, raised to 0.2*PI.
            if (turn < -PI) {
                turn += 2 * PI;
            } else if (PI <= turn) {
                turn -= 2 * PI;
            }
            System.out.println("[" + b + "] " + (turn / PI)
                + " (" + coords[b] + ", "
                + coords[b + 1] + ") "
                + (nextAngle / PI));
            prevIdx = baseIdx;
            baseIdx = i;
        }
        System.out.println();
    }

    private void triangulate(double[] pts) {

        triangulationCount++;

        // Drop consecutive duplicate points
        int k = 2;
        // Compacts in place, so the caller's array is overwritten; k is the next write offset, the
        // first point is always kept, and a point is dropped only when both coordinates are within
        // 1e-9 of the previous one.
        for (int i = 2; i < pts.length; i += 2)
            if (1e-9 < abs(pts[i] - pts[i - 2]) ||
                1e-9 < abs(pts[i + 1] - pts[i - 1])) {
                pts[k++] = pts[i];
                pts[k++] = pts[i + 1];
            }

        // A last point repeating the first is dropped: A,B,C,A leaves k = 6 and the ring A,B,C.
        k -= 2;
        if (1e-9 < abs(pts[k] - pts[0]) ||
            1e-9 < abs(pts[k + 1] - pts[1]))
            k += 2;

        if (k < pts.length) {
            double[] truncatedPts = new double[k];
            arraycopy(pts, 0, truncatedPts, 0, k);
            pts = truncatedPts;
        }

        // Fewer than three points leave vertices, normals and triangles null.
        if (pts.length < 6) return;

        vertices = new float[pts.length];
        normals = new float[pts.length];

        int prevIdx = pts.length - 2;
        for (int i = 0; i < pts.length; i += 2) {
            vertices[i] = (float) pts[i];
            vertices[i + 1] = (float) pts[i + 1];
            // The edge from prevIdx to i is stored at prevIdx: (0,0) to (1,0) gets (0,-1), outward
            // for a counterclockwise ring.
            double dy = pts[i + 1] - pts[prevIdx + 1];
            double dx = pts[prevIdx] - pts[i];
            double lenSq = dy * dy + dx * dx;
            if (0.0 < lenSq) {
                double len = sqrt(lenSq);
                normals[prevIdx] = (float) (dy / len);
                normals[prevIdx + 1] = (float) (dx / len);
            }
            prevIdx = i;
        }

        int[] indices = new int[pts.length / 2];
        for (int i = 0; i < indices.length; i++) indices[i] = i << 1;

        // Read before clearing so this pass knows it is the retry and starts no other.
        boolean retrying = retryPending;
        if (retryPending) {
            printAngles(indices, pts);
            retryPending = false;
        }

        // A simple ring of n vertices yields n - 2 triangles, so the array fills only if every
        // ring is handled.
        triangles = new int[3 * (indices.length - 2)];
        int triIdx = 0;

        // Work queue taken from the front; clipped or split rings go to the back.
        ArrayList polys = new ArrayList();
        polys.add(indices);

        double[] earleft = new double[2];
        double[] plb = new double[2];
        double[] prb = new double[2];
        int[] poly = indices;

        // Clip ears or split polygons until only triangles remain
        while (0 < polys.size()) {

            int[] prevPoly = poly;
            poly = (int[]) polys.get(0);
            polys.remove(0);

            // A three-offset ring is a triangle and is copied out whole.
            if (poly.length <= 3) {
                arraycopy(poly, 0, triangles, triIdx, 3);
                triIdx += 3;
                continue;
            }

            // p, b and i walk three consecutive corners. k is the previous vertex, earTip is the
            // candidate ear tip, and nextVertex is the next vertex.
            int p = poly.length - 2;
            int b = poly.length - 1;
            for (int i = 0; i < poly.length; i++) {
                k = poly[p];
                int earTip = poly[b];
                int nextVertex = poly[i];

                // earleft is the chord from k to nextVertex turned clockwise, so topeakdst is positive
                // when earTip lies to its right. That means the corner at earTip is convex in a
                // counterclockwise ring.
                perpendicular(nextVertex, k, pts, earleft);
                double topeakdst = edgeProjection(earleft, nextVertex, earTip, pts);

                if (0.0 < topeakdst) {

                    // plb and prb turn the other two sides so that a positive projection puts a
                    // test vertex inside edges k-earTip and earTip-nextVertex; with dst, only
                    // vertices strictly inside the triangle, by 1e-9, count.
                    perpendicular(k, earTip, pts, plb);
                    perpendicular(earTip, nextVertex, pts, prb);
                    // Find the vertex inside the ear that lies farthest from its base
                    int deepestIdx = 0;
                    double maxdst = 0.0;
                    // j visits every position but p, b and i, wrapping: with n = 6 and i = 2 (p =
                    // 0), j runs 3, 4, 5.
                    for (int j = (i + 1 < poly.length) ? i + 1 : 0;
                         j != p;
                         j = (j + 1 < poly.length) ? j + 1 : 0) {

                        int test = poly[j];
                        double dst = edgeProjection(earleft, nextVertex, test, pts);
                        // dst grows with distance from line k-nextVertex, so the deepest inside
                        // vertex wins; maxdst stays 0.0 only when none qualifies.
                        if (maxdst + 1e-9 < dst &&
                            1e-9 < edgeProjection(plb, k, test, pts) &&
                            1e-9 < edgeProjection(prb, earTip, test, pts)) {
                            maxdst = dst;
                            deepestIdx = j;
                        }
                    }

                    // No vertex is inside, so earTip is clipped and the ring is requeued without it.
                    if (maxdst == 0.0) {
                        triangles[triIdx++] = k;
                        triangles[triIdx++] = earTip;
                        triangles[triIdx++] = nextVertex;
                        // Dropping position b: poly [0,2,4,6] with b = 1 becomes [0,4,6].
                        int[] newPoly = new int[poly.length - 1];
                        arraycopy(poly, 0, newPoly, 0, b);
                        arraycopy(
                            poly, b + 1,
                            newPoly, b, newPoly.length - b);
                        polys.add(newPoly);
                    } else if (b < deepestIdx) {
                        // Here i is b + 1, so the second half is poly[0..b] followed by
                        // poly[deepestIdx..end].
                        int newLen = deepestIdx - b + 1;
                        int[] newPoly = new int[newLen];
                        // With n = 6, b = 1 and deepestIdx = 4 the rings are positions 1..4 and 0,
                        // 1, 4, 5; both keep the diagonal from earTip to poly[deepestIdx].
                        arraycopy(poly, b, newPoly, 0, newPoly.length);
                        polys.add(newPoly);
                        newLen = i + poly.length - deepestIdx;
                        newPoly = new int[newLen];
                        arraycopy(poly, 0, newPoly, 0, i);
                        arraycopy(poly, deepestIdx, newPoly, i, poly.length - deepestIdx);
                        polys.add(newPoly);
                    } else {
                        // The first half is poly[deepestIdx..b]; the second is poly[0..deepestIdx] followed by
                        // poly[b..end].
                        int newLen = b + 1 - deepestIdx;
                        int[] newPoly = new int[newLen];
                        // With n = 6, b = 5 (i = 0) and deepestIdx = 2 the rings are positions
                        // 2..5 and 0, 1, 2, 5.
                        arraycopy(poly, deepestIdx, newPoly, 0, newPoly.length);
                        polys.add(newPoly);
                        newLen = deepestIdx + 1 + poly.length - b;
                        newPoly = new int[newLen];
                        arraycopy(poly, 0, newPoly, 0, deepestIdx + 1);
                        arraycopy(poly, b, newPoly, deepestIdx + 1, poly.length - b);
                        polys.add(newPoly);
                    }
                    // Ends the corner scan, since the ring has been replaced in the queue.
                    i = poly.length;

                } else {
                    p = b;
                    b = i;
                    // When the last corner also fails, the ring is not requeued and its triangles
                    // stay unfilled; the dump prints both rings' angles, up to eight recent
                    // triangles newest first, and the whole stored ring.
                    if (i + 1 == poly.length) {
                        // No ear found: dump diagnostics
                        if (prevPoly != null) printAngles(prevPoly, pts);
                        printAngles(poly, pts);
                        k = max(triIdx - 24, 0);
                        for (int t = triIdx - 3; k <= t; t -= 3)
                            System.out.print(" (" + triangles[t] + ", " +
                                triangles[t + 1] + ", " +
                                triangles[t + 2] + ")");
                        System.out.println();
                        traceAngles();
                    }
                }
            }
        }

        // The recursive call sees retryPending, prints angles, clears it and rebuilds vertices,
        // normals and triangles from the already compacted pts; retrying keeps it from recursing
        // again.
        if (triIdx < triangles.length && !retrying) {
            retryPending = true;
            System.out.println(triIdx + " < " + triangles.length);
            triangulate(pts);
        }

        checkRepeats();
    }

    public final float[] getVertices() {
        // Returns the internal array itself.
        return vertices;
    }

    /**
     * newCuts must be ascending with at least count entries; the sentinel at index count ends the
     * drawing scans.
     */
    public final void setCuts(int count, int[] newCuts) {
        cuts = new int[count + 1];
        arraycopy(newCuts, 0, cuts, 0, count);
        cuts[count] = Integer.MAX_VALUE;
    }

    /**
     * Ring coordinates map to the GL x-z plane, every vertex at height sy.
     */
    public final void drawTriangles(float sy, GL2 gl) {
        gl.glBegin(GL2.GL_TRIANGLES);
        for (int i = 0; i < triangles.length; i += 3) {
            int v = triangles[i];
            gl.glVertex3f(vertices[v], sy, vertices[v + 1]);
            v = triangles[i + 1];
            gl.glVertex3f(vertices[v], sy, vertices[v + 1]);
            v = triangles[i + 2];
            gl.glVertex3f(vertices[v], sy, vertices[v + 1]);
        }
        gl.glEnd();
    }

    public final void drawColoredTriangles(GL2 gl) {
        gl.glBegin(GL2.GL_TRIANGLES);
        for (int i = 0; i < triangles.length; i += 3) {
            int v = triangles[i];
            // Needs computeColors first; each vertex is raised to its tintA height and takes its
            // own colour.
            gl.glColor3f(tintA[v + 1], tintB[v], tintB[v + 1]);
            gl.glVertex3f(vertices[v], tintA[v], vertices[v + 1]);
            v = triangles[i + 1];
            gl.glColor3f(tintA[v + 1], tintB[v], tintB[v + 1]);
            gl.glVertex3f(vertices[v], tintA[v], vertices[v + 1]);
            v = triangles[i + 2];
            gl.glColor3f(tintA[v + 1], tintB[v], tintB[v + 1]);
            gl.glVertex3f(vertices[v], tintA[v], vertices[v + 1]);
        }
        gl.glEnd();
    }

    /**
     * Each edge not in cuts becomes a quad from height sy, coloured rgb, up to the tinted heights
     * of its ends; the closing edge from the last vertex to vertex 0 follows the loop.
     */
    public final void drawLit(float sy, double[] rgb, GL2 gl) {
        int last = vertices.length - 2;
        int ci = 0;
        int c = cuts[ci];
        gl.glBegin(GL2.GL_QUADS);
        for (int vi = 0; vi <= last - 2; vi += 2) {
            // A matched cut skips that edge and moves on to the next cut, so cuts must be
            // ascending.
            if (vi == c) {
                c = cuts[++ci];
            } else {
                gl.glNormal3f(normals[vi], 0.0f, normals[vi + 1]);
                gl.glColor3dv(rgb, 0);
                gl.glVertex3f(vertices[vi], sy, vertices[vi + 1]);
                gl.glVertex3f(vertices[vi + 2], sy, vertices[vi + 3]);
                gl.glColor3f(tintA[vi + 3], tintB[vi + 2], tintB[vi + 3]);
                gl.glVertex3f(vertices[vi + 2], tintA[vi + 2], vertices[vi + 3]);
                gl.glColor3f(tintA[vi + 1], tintB[vi], tintB[vi + 1]);
                gl.glVertex3f(vertices[vi], tintA[vi], vertices[vi + 1]);
            }
        }
        // c is the first unmatched cut, so the closing edge is drawn unless it starts at a cut.
        if (last != c) {
            gl.glNormal3f(normals[last], 0.0f, normals[last + 1]);
            gl.glColor3dv(rgb, 0);
            gl.glVertex3f(vertices[last], sy, vertices[last + 1]);
            gl.glVertex3f(vertices[0], sy, vertices[1]);
            gl.glColor3f(tintA[1], tintB[0], tintB[1]);
            gl.glVertex3f(vertices[0], tintA[0], vertices[1]);
            gl.glColor3f(tintA[last + 1], tintB[last], tintB[last + 1]);
            gl.glVertex3f(vertices[last], tintA[last], vertices[last + 1]);
        }
        gl.glEnd();
    }

    /**
     * a*x + b*y + c for plane (a, b, c) at offset v: zero on the line, the sign gives the side.
     */
    final double planeDistance( int v,  double[] plane) {
        return vertices[v] * plane[0] + vertices[v + 1] * plane[1] + plane[2];
    }

    /**
     * A distance at or below zero sets the vertex number in wet and uses minhue at height minval;
     * a positive distance, clamped to 1, blends: 0.25 with minval 0 and valrange 4 gives height
     * 1.0 and 0.75*minhue + 0.25*maxhue. Returns whether a marked vertex lies below bias. Bits are
     * only set, never cleared.
     */
    public final boolean computeColors(
        double[] minhue, double[] maxhue,
        double minval, double valrange, double[] p,
        double bias, BitSet wet) {

        tintA = new float[vertices.length];
        tintB = new float[vertices.length];
        boolean anyBiased = false;
        for (int i = 0; i < vertices.length; i += 2) {
            double factor = planeDistance(i, p);
            if (factor <= 0.0) {
                wet.set(i / 2);
                anyBiased |= factor < bias;
                tintA[i] = (float) minval;
                tintA[i + 1] = (float) minhue[0];
                tintB[i] = (float) minhue[1];
                tintB[i + 1] = (float) minhue[2];
            } else {
                factor = min(factor, 1.0);
                tintA[i] = (float) (minval + factor * valrange);
                double rest = 1.0 - factor;
                tintA[i + 1] = (float)
                    (rest * minhue[0] + factor * maxhue[0]);
                tintB[i] = (float)
                    (rest * minhue[1] + factor * maxhue[1]);
                tintB[i + 1] = (float)
                    (rest * minhue[2] + factor * maxhue[2]);
            }
        }
        return anyBiased;
    }

    public final boolean allMarked( BitSet marks) {
        // With 4 vertices and bits 0-3 set, nextClearBit gives 4 and 8 <= 8 holds.
        return vertices.length <= 2 * marks.nextClearBit(0);
    }

    /**
     * Builds one Chord per maximal run of wet vertices in ring order, then a connector from each
     * chord to the next and from the last back to the first; tris[0] holds pieces from chords,
     * tris[1] from connectors. The first chord is read unconditionally, so some vertex must be
     * wet.
     */
    public final Triangulator[][] split(double[] plane, BitSet wet) {
        Chord prevChord = null;
        Chord firstChord = null;
        int count = vertices.length / 2;
        ArrayList chords = new ArrayList();
        int leftTip = wet.nextSetBit(0);
        int prevRightTip = wet.nextClearBit(leftTip + 1);
        int nextLeftTip;
        // Vertex 0 is dry, so no run wraps; a run [leftTip, nextLeftTip - 1] has neighbours
        // leftTip - 1 and nextLeftTip, or vertex 0 when it reaches the last vertex.
        if (leftTip != 0) {
            while (0 <= leftTip) {
                nextLeftTip = wet.nextClearBit(leftTip + 1);
                if (count <= nextLeftTip) {
                    chords.add(new Chord(this,
                        leftTip - 1, leftTip, nextLeftTip - 1, 0, plane));
                    leftTip = -1;
                } else {
                    chords.add(new Chord(this,
                        leftTip - 1, leftTip, nextLeftTip - 1, nextLeftTip, plane));
                    leftTip = wet.nextSetBit(nextLeftTip + 1);
                }
            }
        } else {
            // Vertex 0 is wet, so its run may wrap: with 8 vertices and wet {0,1,4,7}, lastClear
            // becomes 6, the first chord is (6, 7, 1, 2), and the loop adds (3, 4, 4, 5).
            int lastClear = count - 1;
            if (wet.get(lastClear)) {
                for (lastClear--; wet.get(lastClear); lastClear--) ;
                leftTip = lastClear + 1;
            }
            chords.add(new Chord(this,
                lastClear, leftTip, prevRightTip - 1, prevRightTip, plane));
            // Stops before the wrapping run, which the first chord already covers.
            for (nextLeftTip = wet.nextSetBit(prevRightTip + 1);
                 0 <= nextLeftTip && nextLeftTip < lastClear;
                 nextLeftTip = wet.nextSetBit(prevRightTip + 1)) {
                prevRightTip = wet.nextClearBit(nextLeftTip + 1);
                chords.add(new Chord(this,
                    nextLeftTip - 1, nextLeftTip, prevRightTip - 1, prevRightTip, plane));
            }
        }
        firstChord = (Chord) chords.get(0);
        prevChord = firstChord;
        ArrayList connectors = new ArrayList();
        for (int i = 1; i < chords.size(); i++) {
            Chord nextChord = (Chord) chords.get(i);
            connectors.add(new Chord(this, prevChord, nextChord));
            prevChord = nextChord;
        }
        connectors.add(new Chord(this, prevChord, firstChord));
        Triangulator[][] tris = new Triangulator[2][];
        tris[0] = buildPieces(chords);
        tris[1] = buildPieces(connectors);
        return tris;
    }

    /**
     * After sorting, each group is a chord plus the following chords it isBefore, always tested
     * against that first chord; the group is appended in order into one buffer that becomes a new
     * Triangulator with the recorded offsets as cuts.
     */
    private Triangulator[] buildPieces(ArrayList chords) {
        Chord[] ca = new Chord[chords.size()];
        chords.toArray(ca);
        Arrays.sort(ca);
        ArrayList result = new ArrayList();
        for (int i = 0; i < ca.length;) {
            Chord chord = ca[i];
            int i2 = i + 1;
            while (i2 < ca.length && chord.isBefore(ca[i2])) i2++;
            float[] poly = new float[vertices.length + 2 * ca.length];
            int[] newCuts = new int[poly.length];
            // Holds floats written and cut entries, as appendTo expects.
            int[] tAndC = new int[2];
            chord.appendTo(tAndC, poly, newCuts);
            for (int j = i + 1; j < i2; j++)
                ca[j].appendTo(tAndC, poly, newCuts);
            Triangulator tri = createSubPolygon(tAndC[0], poly);
            tri.setCuts(tAndC[1], newCuts);
            result.add(tri);
            i = i2;
        }
        Triangulator[] tris = new Triangulator[result.size()];
        result.toArray(tris);
        return tris;
    }

    /**
     * Same edge walk and cut rule as drawLit, with plain quads from minY to maxY.
     */
    public final void drawWalls(float minY, float maxY, GL2 gl) {
        gl.glBegin(GL2.GL_QUADS);
        int last = vertices.length - 2;
        int ci = 0;
        int c = cuts[ci];
        for (int i = 0; i <= last - 2; i += 2) {
            if (i == c) {
                c = cuts[++ci];
            } else {
                gl.glNormal3f(normals[i], 0.0f, normals[i + 1]);
                gl.glVertex3f(vertices[i], minY, vertices[i + 1]);
                gl.glVertex3f(vertices[i + 2], minY, vertices[i + 3]);
                gl.glVertex3f(vertices[i + 2], maxY, vertices[i + 3]);
                gl.glVertex3f(vertices[i], maxY, vertices[i + 1]);
            }
        }
        if (last != c) {
            gl.glNormal3f(normals[last], 0.0f, normals[last + 1]);
            gl.glVertex3f(vertices[last], minY, vertices[last + 1]);
            gl.glVertex3f(vertices[0], minY, vertices[1]);
            gl.glVertex3f(vertices[0], maxY, vertices[1]);
            gl.glVertex3f(vertices[last], maxY, vertices[last + 1]);
        }
        gl.glEnd();
    }

    /**
     * Dot product of vec with the vector from point i to point j, scaled by vec's length.
     */
    private static double edgeProjection( double[] vec,
                                          int i, int j, double[] pts) {
        double dx = pts[j] - pts[i];
        double dy = pts[j + 1] - pts[i + 1];
        return dx * vec[0] + dy * vec[1];
    }

    /**
     * Sets pel to the vector from f to b turned clockwise, same length: f = (0,0) and b = (1,0)
     * give (0,-1).
     */
    private static void perpendicular( int b, int f, double[] pts, double[] pel) {
        pel[0] = pts[b + 1] - pts[f + 1];
        pel[1] = pts[f] - pts[b];
    }

    /**
     * The constructor compacts repeated points again, including a last point equal to the first.
     */
    private Triangulator createSubPolygon(int length, float[] pts) {
        if (samePoint(0, pts, length - 2, pts)) length -= 2;
        double[] peri = new double[length];
        for (int i = 0; i < length; i++)
            peri[i] = pts[i];
        int[] indices = new int[peri.length / 2];
        for (int i = 0; i < indices.length; i++)
            indices[i] = 2 * i;
        instanceCount++;
        return new Triangulator(peri);
    }

    /**
     * Only a positive i is compared, so callers may pass c[0] - 2 on an empty buffer without ps
     * being read there.
     */
    static boolean samePoint(int i, float[] ps,
                             int j, float[] qs) {
        boolean same;
        if (same = 0 < i)
            same = abs(ps[i] - qs[j]) < 1e-9 &&
                abs(ps[i + 1] - qs[j + 1]) < 1e-9;
        return same;
    }

    /**
     * Repeated triangles are printed after sorting but kept.
     */
    private void checkRepeats() {
        TriangleIndex[] indices = new TriangleIndex[triangles.length / 3];
        for (int i = 0; i < triangles.length; i += 3)
            indices[i / 3] = new TriangleIndex(this, i);
        Arrays.sort(indices);
        for (int i = 1; i < indices.length; i++)
            if (indices[i].compareTo(indices[i - 1]) == 0)
                System.out.println("tri repeat " + indices[i]);
    }

}
