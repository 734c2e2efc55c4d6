/*
 * Builds vertex data for box-like and round shapes and draws it with immediate-mode OpenGL. Box
 * shapes live in flat double arrays: six unit normals at offsets 0–15, then eight corners from
 * offset 18, three doubles each. The builder methods fill that layout. The public index tables
 * name offsets into it, which the face, edge and visitor methods read back. Round shapes use
 * cosine/sine tables from circleSines, which the strip, disc, ring, band and cap methods walk. A
 * ray/rectangle test and a per-face quad writer handle axis-aligned faces.
 */
package app.layout;

import app.hardware.ColorAttribute;
import com.jogamp.opengl.GL2;

public final class ShapeMesh {

    /**
     * Draws one axis-aligned quad in the plane where coordinate |axis| equals pivot, and a
     * negative axis sets the normal to -1. The other two axes become u and v in ascending order:
     * axis 0 uses y,z, axis 1 uses x,z and axis 2 uses x,y.
     */
    public static void drawQuad(int axis, double pivot, double u0, double v0, double u1, double v1, GL2 gl) {
        final double[] normal = new double[3];
        if (axis < 0) {
            axis = -axis;
            normal[axis] = -1;
        } else {
            normal[axis] = 1;
        }
        final double[] vertex = new double[3];
        vertex[axis] = pivot;
        int i = 0, j = 1;
        if (axis == 0) {
            i += 1;
            j += 1;
        } else if (1 == axis) {
            j += 1;
        }
        gl.glNormal3dv(normal, 0);
        gl.glBegin(GL2.GL_QUADS);
        {
            // One array is rewritten between calls because glVertex3dv reads its values when
            // called; corners go (u0,v0), (u1,v0), (u1,v1), (u0,v1).
            vertex[i] = u0;
            vertex[j] = v0;
            gl.glVertex3dv(vertex, 0);
            vertex[i] = u1;
            gl.glVertex3dv(vertex, 0);
            vertex[j] = v1;
            gl.glVertex3dv(vertex, 0);
            vertex[i] = u0;
            gl.glVertex3dv(vertex, 0);
        }
        gl.glEnd();
    }

    /**
     * i is an offset in doubles, not a vector index, so callers pass slot × 3.
     */
    private static void setVec3(final double x, final double y, final double z, final int i, final double[] out) {
        out[i + 0] = x;
        out[i + 1] = y;
        out[i + 2] = z;
    }

    /**
     * Returns (p1, -p0) scaled to unit length; for (3, 4) the length is 5 and the result is (0.8,
     * -0.6). A zero input returns (0, 0) instead of dividing by zero.
     */
    private static double[] perpendicular(double p0, double p1) {
        final double[] n = new double[2];
        final double p1p0Len = Math.sqrt(p0 * p0 + p1 * p1);
        if (0 < p1p0Len) {
            n[0] = p1 / p1p0Len;
            n[1] = -p0 / p1p0Len;
        }
        return n;
    }

    /**
     * Normal slots in order: 0 +Y, 1 +Z, 2 +X, 3 -Z, 4 -X, 5 -Y; createVertexArray copies them to
     * the head of each array it makes.
     */
    private static final double[] baseVertices = {
        0, 1, 0,//UNIT
        0, 0, 1,
        1, 0, 0,
        0, 0, -1,
        -1, 0, 0,
        0, -1, 0,
    };

    /**
     * Face tables hold array offsets, not corner numbers: corner k sits at 18 + 3k, so this is
     * corners 0–3, the ring buildSkeleton puts at y = +hd.
     */
    public static final int[] front = { 18, 21, 24, 27 };

    /**
     * Corners 0, 4, 5, 1; drawFaces pairs it with normal slot 1 (offset 3).
     */
    public static final int[] top = { 18, 30, 33, 21 };

    public static final int[] right = { 21, 33, 36, 24 };

    public static final int[] back = { 24, 36, 39, 27 };

    public static final int[] left = { 27, 39, 30, 18 };

    public static final int[] bot = { 30, 39, 36, 33 };

    /**
     * The same faces by normal slot: A front (0), B top (1), C right (2), D back (3), E left (4),
     * F bot (5).
     */
    public static final int[] quadFaceA = front;

    public static final int[] quadFaceB = top;

    public static final int[] quadFaceC = right;

    public static final int[] quadFaceD = back;

    public static final int[] quadFaceE = left;

    public static final int[] quadFaceF = bot;

    /**
     * Each face takes its normal from the array's own slots, so a tapered shape is lit with its
     * tilted normals. The normal is set before drawPolygon so it applies to every vertex of that
     * face. The pairs are front/0, bot/5, right/2, back/3, left/4, top/1.
     */
    public static final void drawFaces(double[] vertices, GL2 gl) {
        gl.glNormal3dv(vertices, 0);
        drawPolygon(front, vertices, gl);

        gl.glNormal3dv(vertices, 15);
        drawPolygon(bot, vertices, gl);

        gl.glNormal3dv(vertices, 6);
        drawPolygon(right, vertices, gl);

        gl.glNormal3dv(vertices, 9);
        drawPolygon(back, vertices, gl);

        gl.glNormal3dv(vertices, 12);
        drawPolygon(left, vertices, gl);

        gl.glNormal3dv(vertices, 3);
        drawPolygon(top, vertices, gl);
    }

    /**
     * The bottom ring matches the top ring (x ±sy/2, z ±sx/2), so the side normals come out
     * axis-aligned: perpendicular(0, hd) gives (1, 0). sx sets the z extent, sy the x extent and
     * sz the y extent.
     */
    public static final double[] buildBox(double sx, double sy, double sz) {
        return buildSkeleton(sx, sy, -sx * 0.5, sx * 0.5, -sy * 0.5, sy * 0.5, sz);
    }

    /**
     * Only y moves, by ty; x and z get 0.0. It starts at offset 18 so the normals stay untouched.
     * It runs to the array's end, covering every box packed by writeQuad.
     */
    public static final void addYOffset(double tx, double ty, double tz, double[] accum) {
        for (int i = 18; i < accum.length;) {
            accum[i++] += 0.0;
            accum[i++] += ty;
            accum[i++] += 0.0;
        }
    }

    /**
     * Corners 0–3 form a ring at y = +hd with x = ±hh and z = ±hw. Corners 4–7 form a ring at y =
     * -hd with x in {zA, zB} and z in {xA, xB}, so the bottom can be narrower or shifted.
     */
    public static final double[] buildSkeleton(
            double w, double h, double xA, double xB, double zA, double zB, double d
    ) {
        final double hw = w * 0.5;
        final double hh = h * 0.5;
        final double hd = d * 0.5;

        // 42 doubles: six normal triples (18) plus eight corner triples (24).
        final double[] vertices = new double[6 * 7];

        setVec3(0, +1, 0, 0 * 3, vertices);
        setVec3(0, -1, 0, 5 * 3, vertices);

        // The +X side normal comes from the bottom edge's inset hh - zB against hd. With hh = 2,
        // zB = 1 and hd = 1 it is (0.707, -0.707, 0); with zB = hh it is (1, 0, 0).
        final double[] frontVert = perpendicular(hh - zB, hd);
        setVec3(frontVert[0], frontVert[1], 0, 2 * 3, vertices);

        final double[] backVert = perpendicular(hh + zA, hd);
        // The -X side negates the x part; with zA = -hh, as buildBox passes, its inset hh + zA is
        // zero.
        setVec3(-backVert[0], backVert[1], 0, 4 * 3, vertices);

        final double[] rightVert = perpendicular(hw - xB, hd);
        // The +Z (slot 1) and -Z (slot 3) normals put the perpendicular's first component on z.
        setVec3(0, rightVert[1], +rightVert[0], 1 * 3, vertices);

        final double[] leftVert = perpendicular(hw + xA, hd);
        setVec3(0, leftVert[1], -leftVert[0], 3 * 3, vertices);

        int i = 3 * 6;

        // Corners are written out of index order; offset i + 3k always holds corner k. For
        // example, i + 4 * 3 = 30 is corner 4, which for a box sits directly below corner 0.
        setVec3(-hh, +hd, +hw, i + 0, vertices);

        setVec3(+zA, -hd, +xB, i + 4 * 3, vertices);
        setVec3(+zB, -hd, +xB, i + 5 * 3, vertices);
        setVec3(+hh, +hd, +hw, i + 1 * 3, vertices);

        setVec3(-hh, +hd, -hw, i + 3 * 3, vertices);

        setVec3(+zA, -hd, +xA, i + 7 * 3, vertices);
        setVec3(+zB, -hd, +xA, i + 6 * 3, vertices);
        setVec3(+hh, +hd, -hw, i + 2 * 3, vertices);

        return vertices;
    }

    /**
     * Same layout as buildSkeleton but mirror-symmetric. The top ring has x = ±hh and z = ±hw at y
     * = +hb. The bottom ring has x = ±hf and z = ±hd at y = -hb, so d sizes the bottom ring's z
     * and backSize sets the height.
     */
    public static final double[] buildFrame(
            double w, double h, double d,
            double frontSize, double backSize
    ) {
        final double hw = w * 0.5;
        final double hh = h * 0.5;
        final double hd = d * 0.5;
        final double hf = frontSize * 0.5;
        final double hb = backSize * 0.5;

        final double[] vertices = new double[6 * 7];

        setVec3(0, +1, 0, 0 * 3, vertices);
        setVec3(0, -1, 0, 5 * 3, vertices);

        final double[] frontVert = perpendicular(hh - hf, hb);
        setVec3(+frontVert[0], frontVert[1], 0, 2 * 3, vertices);

        // Opposite sides share one perpendicular result and only flip the outward component, which
        // holds because the frame is symmetric in x and z.
        final double[] backVert = frontVert;
        setVec3(-backVert[0], backVert[1], 0, 4 * 3, vertices);

        final double[] rightVert = perpendicular(hw - hd, hb);
        setVec3(0, rightVert[1], +rightVert[0], 1 * 3, vertices);

        final double[] leftVert = rightVert;
        setVec3(0, leftVert[1], -leftVert[0], 3 * 3, vertices);

        int i = 3 * 6;

        setVec3(-hh, +hb, +hw, i + 0, vertices);

        setVec3(-hf, -hb, +hd, i + 4 * 3, vertices);
        setVec3(+hf, -hb, +hd, i + 5 * 3, vertices);
        setVec3(+hh, +hb, +hw, i + 1 * 3, vertices);

        setVec3(-hh, +hb, -hw, i + 3 * 3, vertices);

        setVec3(-hf, -hb, -hd, i + 7 * 3, vertices);
        setVec3(+hf, -hb, -hd, i + 6 * 3, vertices);
        setVec3(+hh, +hb, -hw, i + 2 * 3, vertices);

        return vertices;
    }

    /**
     * For each edge, the static initializer stores two triples: an end corner's number followed by
     * its two other neighbours. That gives 12 × 2 × 3 = 72 entries.
     */
    private static int[] adjacency;

    /**
     * The twelve cube edges as offset pairs: top ring 0-1-2-3, bottom ring 4-5-6-7, then verticals
     * 0-4, 1-5, 2-6, 3-7.
     */
    private static final int[] edgeVectorPairs = new int[] {
        18, 21,
        21, 24,
        24, 27,
        27, 18,
        30, 33,
        33, 36,
        36, 39,
        39, 30,
        18, 30,
        21, 33,
        24, 36,
        27, 39,
    };

    /**
     * The same twelve edges in another order (top ring, verticals, bottom ring), read pairwise as
     * GL_LINES endpoints.
     */
    public static final int[] edgeIndices = new int[] {
        18, 21,
        21, 24,
        24, 27,
        27, 18,
        18, 30,
        21, 33,
        24, 36,
        27, 39,
        30, 33,
        33, 36,
        36, 39,
        39, 30,};

    /**
     * Eight corner offsets (corners 7, 6, 3, 2, 4, 5, 0, 1), handed to visitOutline's visitor in
     * this order.
     */
    public static final int[] outlineIndices = new int[] {
        39, 36,
        27, 24,
        30, 33,
        18, 21,};

    // Writes the corner index of vA followed by the corners that share an edge with it,
    // skipping the edge at edgI.
    private static int recordNeighbors(
            final int vA,
            final int edgI,
            int outI) {

        // (offset - 18) / 3 turns an offset into a corner number: 18 → 0, 39 → 7. Each corner has
        // three edges, so skipping edgI leaves two matches and each call writes three entries.
        adjacency[outI++] = (vA - 18) / 3;
        for (int i = 0, len = edgeVectorPairs.length; i < len; i += 2) {
            if (i == edgI) {
                continue;
            }
            if (edgeVectorPairs[i + 0] == vA) {
                adjacency[outI++] = (edgeVectorPairs[i + 1] - 18) / 3;
            } else if (edgeVectorPairs[i + 1] == vA) {
                adjacency[outI++] = (edgeVectorPairs[i + 0] - 18) / 3;
            }
        }
        return outI;
    }

    static {
        adjacency = new int[3 * edgeVectorPairs.length];

        // For edge (18, 21) the first call writes 0, 3, 4 and the second writes 1, 2, 5. The edgI
        // passed is the pair's index in edgeVectorPairs, which recordNeighbors compares against.
        for (int i = 0, outI = 0, len = edgeVectorPairs.length; i < len; i += 2) {
            outI = recordNeighbors(edgeVectorPairs[i + 0], i, outI);
            outI = recordNeighbors(edgeVectorPairs[i + 1], i, outI);
        }
    }

    /**
     * Room for len boxes sharing one normal set: 18 + 24 × len, so 66 doubles for two. Corners
     * stay zero until writeQuad fills them.
     */
    public static final double[] createVertexArray(final int len) {
        final double[] shape = new double[18 + len * 24];
        System.arraycopy(baseVertices, 0, shape, 0, 18);
        return shape;
    }

    /**
     * Writes one box's corners at i + 18 … i + 39 with x ∈ {w, h}, y ∈ {xA, d} and z ∈ {zA, yA}.
     * Corners 0–3 have y = xA and 4–7 have y = d, the ring layout buildSkeleton uses. Returns i +
     * 24 so boxes pack back to back after the normals.
     */
    public static final int writeQuad(
            double w, double h, double d, double xA, double yA, double zA,
            int i,
            final double[] out) {

        setVec3(w, xA, zA, i + 18, out);
        setVec3(w, d, zA, i + 30, out);
        setVec3(h, d, zA, i + 33, out);
        setVec3(h, xA, zA, i + 21, out);
        setVec3(w, xA, yA, i + 27, out);
        setVec3(w, d, yA, i + 39, out);
        setVec3(h, d, yA, i + 36, out);
        setVec3(h, xA, yA, i + 24, out);

        return i + 8 * 3;
    }

    /**
     * Each table entry must be the first double of a corner, since glVertex3dv reads three doubles
     * from that offset.
     */
    public static final void drawPolygon(final int[] polyVertDex, final double[] vertexArray, GL2 gl) {
        gl.glBegin(GL2.GL_POLYGON);
        for (int i = 0, len = polyVertDex.length; i < len; i++) {
            gl.glVertex3dv(vertexArray, polyVertDex[i]);
        }
        gl.glEnd();
    }

    /**
     * Intersects a ray (ray[0] origin, ray[1] direction) with the plane where coordinate
     * axisNormal equals axisThreshold. axisA and axisB are inclusive [min, max] bounds on the
     * other two axes, in ascending order. Returns t in units of ray[1]'s length, or
     * Double.MAX_VALUE on a miss, so the smallest result over several faces is the nearest hit.
     */
    public static double rayHitDistance(
            final double[][] ray, int axisNormal,
            final double axisThreshold, final double[] axisA, final double[] axisB) {

        double rayLen = Double.MAX_VALUE;

        final double orgOnAxis = ray[0][axisNormal];
        final double rayDeltaOnAxis = ray[1][axisNormal];
        // A zero direction component (ray parallel to the plane) and a negative t (plane behind
        // the origin) both leave MAX_VALUE.
        if (0.0 != rayDeltaOnAxis) {

            // Example: origin (0, 0, -5), direction (0, 0, 1), axisNormal 2 and threshold 0 give t
            // = 5; the hit (0, 0) is then checked against axisA for x and axisB for y.
            final double rayDistAlongSurfNormal = (axisThreshold - orgOnAxis) / rayDeltaOnAxis;
            if (0.0 <= rayDistAlongSurfNormal) {

                // Normal 0 gives a = 1, b = 2; normal 1 gives a = 0, b = 2; normal 2 gives a = 0,
                // b = 1.
                int a = 0;
                if (axisNormal == a) {
                    a += 1;
                }
                final double xAtSurface = ray[0][a] + rayDistAlongSurfNormal * ray[1][a];

                if ((axisA[0] <= xAtSurface) && (xAtSurface <= axisA[1])) {

                    int b = a + 1;
                    if (b == axisNormal) {
                        b += 1;
                    }
                    final double yAtSurface = ray[0][b] + rayDistAlongSurfNormal * ray[1][b];

                    if ((axisB[0] <= yAtSurface) && (yAtSurface <= axisB[1])) {
                        rayLen = rayDistAlongSurfNormal;
                    }
                }
            }
        }

        return rayLen;
    }

    /**
     * Draws the twelve edges as 24 line endpoints with smoothing on; GL_LINE_SMOOTH stays enabled
     * after the call.
     */
    public static final void drawOutline(int vDex, double[] verts, GL2 gl) {

        gl.glEnable(GL2.GL_LINE_SMOOTH);
        gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);

        gl.glBegin(GL2.GL_LINES);
        for (int loop = 0; loop <= 0; loop++) {
            for (int i = 0; i < edgeIndices.length; i++) {
                gl.glVertex3dv(verts, 0 + edgeIndices[i]);
            }
        }
        gl.glEnd();

    }

    public static final void drawOutlineWith(ColorAttribute phong, double[] verts, GL2 gl) {
        // Applied before glBegin because most GL state calls are not allowed between glBegin and
        // glEnd.
        phong.apply(gl);
        gl.glBegin(GL2.GL_LINES);
        for (int i = 0; i < edgeIndices.length; i++) {
            gl.glVertex3dv(verts, edgeIndices[i]);
        }
        gl.glEnd();
    }

    /**
     * The visitor gets bare x, y, z values and no index, so only the call order tells the corners
     * apart.
     */
    public static final void visitOutline(final double[] verts, CubeTopology visitor) {
        for (int i = 0; i < outlineIndices.length; i++) {
            final int ix = outlineIndices[i];
            visitor.visit(
                    verts[ix + 0],
                    verts[ix + 1],
                    verts[ix + 2]
            );
        }
    }

    /**
     * Returns the point at offset 21 plus t × (4 × data[0..2] + 2 × data[3..5] + data[6..8]), with
     * w = 1. At t = 0 it is just the three values at offset 21.
     */
    public static final float[] toFloatVector(double t, double[] bezierData) {
        final float[] out = new float[4];
        for (int i = 0; i < 3; i++) {
            final double scalar0 = bezierData[21 + i];
            final double scalar1 = t * 4.0 * bezierData[0 + i];
            final double scalar2 = t * 2.0 * bezierData[3 + i];
            final double scalar3 = t * bezierData[3 + 3 + i];

            out[i] = (float) (scalar0 + scalar1 + scalar2 + scalar3);
        }
        out[3] = 1F;
        return out;
    }

    /**
     * Same formula with base offset 39, and weights 4, 2 and 1 on offsets 15, 9 and 12.
     */
    public static final float[] toFloatVectorAt(
            double t, final int x0, final int x1, final int x2, final int x3, double[] bezierData) {

        final float[] out = new float[4];
        for (int i = 0; i < 3; i++) {
            final double scalar0 = bezierData[39 + i];
            final double scalar1 = t * 4.0 * bezierData[15 + i];
            final double scalar2 = t * 2.0 * bezierData[9 + i];
            final double scalar3 = t * bezierData[12 + i];

            out[i] = (float) (scalar0 + scalar1 + scalar2 + scalar3);
        }
        out[3] = 1F;
        return out;
    }

    /**
     * Fills cosines in place and returns a matching new sines array covering one full turn in
     * length - 1 equal steps. The last entry repeats the first (cos 1, sin 0), so strips that walk
     * every entry close. With 5 entries the step is π/2, giving cos ≈ [1, 0, -1, 0, 1] and sin ≈
     * [0, 1, 0, -1, 0]. It needs at least two entries.
     */
    public static final float[] circleSines(float[] cosines) {
        final float[] sines = new float[cosines.length];
        final int len = cosines.length - 1;
        cosines[0] = 1;
        cosines[len] = 1;

        final double twoPi = Math.PI * 2.0;
        final double step = twoPi / (double) len;

        // The angle grows by repeated addition, so later entries carry the rounding of earlier
        // steps.
        double t = 0;
        for (int i = 1; i < len; i++) {
            t += step;
            cosines[i] = (float) Math.cos(t);
            sines[i] = (float) Math.sin(t);
        }
        return sines;
    }

    /**
     * Cylinder side around the x axis, radius shellFrac, from x = startX to x = spanX. Each pair
     * gets the radial normal (0, cos, sin). Walking every entry, including the repeated last one,
     * closes the seam.
     */
    public static final void drawSideStripX(
            final float shellFrac, final float startX, final float spanX,
            final float[] cosines, final float[] sines, GL2 gl) {

        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i < cosines.length; i++) {

            gl.glNormal3f(0, cosines[i], sines[i]);

            gl.glVertex3f(startX, cosines[i] * shellFrac, sines[i] * shellFrac);
            gl.glVertex3f(spanX, cosines[i] * shellFrac, sines[i] * shellFrac);
        }
        gl.glEnd();
    }

    /**
     * Around the y axis; each pair emits the spanY vertex before the startY one.
     */
    public static final void drawSideStripY(
            final float shellFrac, final float startY, final float spanY,
            final float[] cosines, final float[] sines, GL2 gl) {

        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i < cosines.length; i++) {

            gl.glNormal3f(cosines[i], 0, sines[i]);

            gl.glVertex3f(cosines[i] * shellFrac, spanY, sines[i] * shellFrac);
            gl.glVertex3f(cosines[i] * shellFrac, startY, sines[i] * shellFrac);
        }
        gl.glEnd();
    }

    /**
     * Around the z axis with normal (cos, sin, 0).
     */
    public static final void drawSideStripZ(
            final float shellFrac, final float startZ, final float spanZ,
            final float[] cosines, final float[] sines, GL2 gl) {

        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i < cosines.length; i++) {
            gl.glNormal3f(cosines[i], sines[i], 0);

            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, startZ);
            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, spanZ);
        }
        gl.glEnd();
    }

    /**
     * Filled disc of radius normY in the plane y = axisSpan. It skips the repeated last entry
     * because GL_POLYGON closes itself. It sets no normal, so the current GL normal applies.
     */
    public static final void drawDisc(
            final float normY, final float axisSpan,
            final float[] cosines, final float[] sines, GL2 gl) {

        final int loop = cosines.length - 1;
        gl.glBegin(GL2.GL_POLYGON);
        for (int i = 0; i < loop; i++) {
            gl.glVertex3d(
                    cosines[i] * normY, axisSpan, sines[i] * normY
            );
        }
        gl.glEnd();
    }

    /**
     * Circle outline in the plane y = axisSpan; the duplicate last entry is skipped because
     * GL_LINE_LOOP joins the ends.
     */
    public static final void drawRingY(
            final float normFrac, final float axisSpan,
            final float[] cosines, final float[] sines, GL2 gl) {

        final int loop = cosines.length - 1;
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (int i = 0; i < loop; i++) {
            gl.glVertex3d(
                    cosines[i] * normFrac, axisSpan, sines[i] * normFrac
            );
        }
        gl.glEnd();
    }

    /**
     * Same circle in the plane x = startX, drawn in (y, z).
     */
    public static final void drawRingX(
            final float shellFrac, final float startX,
            final float[] cosines, final float[] sines, GL2 gl) {

        final int loop = cosines.length - 1;
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (int i = 0; i < loop; i++) {
            gl.glVertex3d(
                    startX,
                    cosines[i] * shellFrac,
                    sines[i] * shellFrac
            );
        }
        gl.glEnd();
    }

    /**
     * Same circle in the plane z = startX, drawn in (x, y).
     */
    public static final void drawRingZ(
            final float shellFrac, final float startX,
            final float[] cosines, final float[] sines, GL2 gl) {

        final int loop = cosines.length - 1;
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (int i = 0; i < loop; i++) {
            gl.glVertex3d(
                    cosines[i] * shellFrac,
                    sines[i] * shellFrac,
                    startX
            );
        }
        gl.glEnd();
    }

    /**
     * Flat ring in the plane x = axisSpan between radii innFrac and outFrac. All entries are used
     * so it closes, and no normal is set.
     */
    public static final void drawRadialStrip(
            final float innFrac, final float outFrac, final float axisSpan,
            final float[] cosines, final float[] sines, GL2 gl) {

        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i < cosines.length; i++) {
            gl.glVertex3f(axisSpan, cosines[i] * innFrac, sines[i] * innFrac);
            gl.glVertex3f(axisSpan, cosines[i] * outFrac, sines[i] * outFrac);
        }
        gl.glEnd();
    }
    
    /**
     * Fills the area between a radius-shellFrac circle and the square |y|, |z| ≤ spanZ in the
     * plane x = spanX. Each circle sample is paired with a point walking the square's edge from
     * (spanZ, 0). The walk takes fourthLen steps, then 2 × fourthLen on each of three edges, then
     * fourthLen back. That is 8 × fourthLen pairs plus a closing pair.
     */
    public static final void drawDiskCapX(
            final float shellFrac, final float spanZ, final float spanX,
            final float[] cosines, final float[] sines, GL2 gl) {

        int i = 0;
        
        final float normalW = 0f;
        // With 17 entries (16 steps), fourthLen is 2 and step is spanZ / 2. Circle index 2 lies at
        // 45° just as the walk reaches corner (spanZ, spanZ), so the outlines stay aligned for
        // tables of 8k + 1 entries.
        final int fourthLen = cosines.length / 8;
        
        final int half = fourthLen;
        final int full = 2*fourthLen;
        final float step = spanZ / fourthLen;
        
        gl.glBegin(GL2.GL_QUAD_STRIP);
        float len = 0f;
        for (int x = 0; x < half; x++) {
            gl.glVertex3f(spanX, cosines[i] * shellFrac, sines[i] * shellFrac);
            gl.glVertex3f(spanX, spanZ,          len);
            len += step;
            i += 1;
        }
        len = spanZ; 
        for (int x = 0; x < full; x++) {
            gl.glVertex3f(spanX, cosines[i] * shellFrac, sines[i] * shellFrac);
            gl.glVertex3f(spanX, len, spanZ);
            len -= step;
            i += 1;
        }
        len = spanZ;
        for (int x = 0; x < full; x++) {
            gl.glVertex3f(spanX, cosines[i] * shellFrac, sines[i] * shellFrac);
            gl.glVertex3f(spanX, -spanZ, len);
            len -= step;
            i += 1;
        }
        len = -spanZ;
        for (int x = 0; x < full; x++) {
            gl.glVertex3f(spanX, cosines[i] * shellFrac, sines[i] * shellFrac);
            gl.glVertex3f(spanX, len, -spanZ);
            len += step;
            i += 1;
        }
        len = -spanZ;
        for (int x = 0; x < half; x++) {
            gl.glVertex3f(spanX, cosines[i] * shellFrac, sines[i] * shellFrac);
            gl.glVertex3f(spanX, spanZ, len);
            len += step;
            i += 1;
        }
        // The closing pair repeats the angle-0 circle point (shellFrac, 0) and square point
        // (spanZ, 0); normalW supplies the zero.
        gl.glVertex3f(spanX, shellFrac, normalW);
        gl.glVertex3f(spanX, spanZ, normalW);
        gl.glEnd();
    }

    /**
     * Same cap in the plane z = spanZ around a square of half-size spanX in (x, y). It starts at
     * (spanX, 0) and turns counter-clockwise like the circle: edge x = spanX, then y = spanX, x =
     * -spanX and y = -spanX.
     */
    public static final void drawDiskCapZ(
            final float shellFrac, final float spanX, final float spanZ,
            final float[] cosines, final float[] sines, GL2 gl) {

        int i = 0;
        
        final float normalW = 0f;
        final int fourthLen = cosines.length / 8;
        
        final int half = fourthLen;
        final int full = 2*fourthLen;
        final float step = spanX / fourthLen;
        
        gl.glBegin(GL2.GL_QUAD_STRIP);
        float len = 0f;
        for (int x = 0; x < half; x++) {
            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, spanZ);
            gl.glVertex3f(spanX, len, spanZ);
            len += step;
            i += 1;
        }
        len = spanX; 
        for (int x = 0; x < full; x++) {
            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, spanZ);
            gl.glVertex3f(len, spanX, spanZ);
            len -= step;
            i += 1;
        }
        len = spanX;
        for (int x = 0; x < full; x++) {
            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, spanZ);
            gl.glVertex3f(-spanX, len, spanZ);
            len -= step;
            i += 1;
        }
        len = -spanX;
        for (int x = 0; x < full; x++) {
            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, spanZ);
            gl.glVertex3f(len, -spanX, spanZ);
            len += step;
            i += 1;
        }
        len = -spanX;
        for (int x = 0; x < half; x++) {
            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, spanZ);
            gl.glVertex3f(spanX, len, spanZ);
            len += step;
            i += 1;
        }
        gl.glVertex3f(shellFrac, normalW, spanZ);
        gl.glVertex3f(spanX, normalW, spanZ);
        gl.glEnd();
    }
    
    /**
     * Flat ring in the plane y = spanY between radius shellFrac and radius startY; startY serves
     * as the second radius, not a height.
     */
    public static final void drawBandY(
            final float shellFrac, final float startY, final float spanY,
            final float[] cosines, final float[] sines, GL2 gl) {

        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i < cosines.length; i++) {
            gl.glVertex3f(cosines[i] * shellFrac, spanY, sines[i] * shellFrac);
            gl.glVertex3f(cosines[i] * startY, spanY, sines[i] * startY);
        }
        gl.glEnd();
    }

    /**
     * Same in the plane z = spanZ, with startZ as the second radius.
     */
    public static final void drawBandZ(
            final float shellFrac, final float startZ, final float spanZ,
            final float[] cosines, final float[] sines, GL2 gl) {

        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i < cosines.length; i++) {
            gl.glVertex3f(cosines[i] * shellFrac, sines[i] * shellFrac, spanZ);
            gl.glVertex3f(cosines[i] * startZ, sines[i] * startZ, spanZ);
        }
        gl.glEnd();
    }

    /**
     * Writes one quad (12 doubles) at i with coordinate axis fixed to h, using corners (u, v), (w,
     * v), (w, x), (u, x) on the other two axes. Returns i + 12 as the next write position.
     */
    private static int writeFaceQuad(
            int axis, final double h, final double u, final double v,
            final double w, final double x, int i, final double[] out) {

        // axis 0 maps (u, v) to (y, z), axis 1 to (x, z) and axis 2 to (x, y).
        int u0 = 0;
        int v0 = 1;
        if (axis < 2) {
            v0 += 1;
            if (axis == 0) {
                u0 += 1;
            }
        }

        out[i + axis] = h;
        out[i + u0] = u;
        out[i + v0] = v;
        i += 3;
        out[i + axis] = h;
        out[i + u0] = w;
        out[i + v0] = v;
        i += 3;
        out[i + axis] = h;
        out[i + u0] = w;
        out[i + v0] = x;
        i += 3;
        out[i + axis] = h;
        out[i + u0] = u;
        out[i + v0] = x;
        i += 3;
        return i;
    }

    /**
     * Appends one box's six faces, one per buffer verts[k] at cursor face[k], and advances each
     * cursor by 12 so repeated calls pack boxes. ords and span are the two bounds per axis. With
     * span as the larger bound, buffer k lies on the side facing normal slot k: 0 y max, 5 y min,
     * 2 x max, 4 x min, 1 z max, 3 z min.
     */
    public static final void updateFaces(double[] ords, double[] span, int[] face, double[][] verts) {

        face[0] = writeFaceQuad(1, span[1], ords[0], ords[2], span[0], span[2], face[0], verts[0]);
        face[5] = writeFaceQuad(1, ords[1], ords[0], ords[2], span[0], span[2], face[5], verts[5]);
        face[4] = writeFaceQuad(0, ords[0], ords[1], ords[2], span[1], span[2], face[4], verts[4]);
        face[2] = writeFaceQuad(0, span[0], ords[1], ords[2], span[1], span[2], face[2], verts[2]);
        face[3] = writeFaceQuad(2, ords[2], ords[0], ords[1], span[0], span[1], face[3], verts[3]);
        face[1] = writeFaceQuad(2, span[2], ords[0], ords[1], span[0], span[1], face[1], verts[1]);
    }

    public static final void setVertex(double x, double y, double z, double[] v) {
        v[0] = x;
        v[1] = y;
        v[2] = z;
    }
}
