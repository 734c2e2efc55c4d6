/*
 * Models an axis-aligned box as six bounds, min and max per axis, with an output flag per face and
 * a color per box edge. Turns and quarter-rotations rewrite the bounds with sign flips and permute
 * the face flags and edge colors along with them, so colors stay with their edges. fillBuffers
 * writes flagged faces and colored edges as float vertex data into per-face and per-color buffers,
 * advancing caller-held limits; advance moves the same limits without writing.
 */
package app.layout;

import java.util.Arrays;

public final class Cube
{
    /**
     * Layout is x min, x max, y min, y max, z min, z max; index ^ 1 gives the other end of an
     * axis.
     */
    private double[] bounds;
    private int[] faces;
    /**
     * One color per box edge in faceVertices slot order; 0 means the edge is not emitted.
     */
    private int[] colors;
    private double lastArea;
    public static final int[] vertexCounts;
    private static int[][] faceIndexes;
    private static final int[][] stripIndexes;
    public static final int[][] faceVertices;
    private static final int[][] sideIndexes;
    private static int[][] edgeIndex;
    
    public Cube(final double half0, final double half1, final double half2)
    {
        this.bounds = new double[6];
        this.faces = new int[6];
        this.colors = new int[12];
        this.lastArea = 0.0;
        this.bounds[0] = -half0;
        this.bounds[1] = half0;
        this.bounds[2] = -half1;
        this.bounds[3] = half1;
        this.bounds[4] = -half2;
        this.bounds[5] = half2;
    }
    
    public Cube(final double minX, final double maxX, final double minY, final double maxY,
                final double minZ, final double maxZ)
    {
        this.bounds = new double[6];
        this.faces = new int[6];
        this.colors = new int[12];
        this.lastArea = 0.0;
        this.bounds[0] = minX;
        this.bounds[1] = maxX;
        this.bounds[2] = minY;
        this.bounds[3] = maxY;
        this.bounds[4] = minZ;
        this.bounds[5] = maxZ;
    }
    
    /**
     * Mirrors through the origin along one axis: x in [1, 3] with axis 0 becomes [-3, -1], the two
     * face flags trade places, and edge colors are permuted by that axis's stripIndexes row.
     */
    private Cube(final int axis, final double[] src, final int[] flags, final int[] colors)
    {
        this.bounds = new double[6];
        this.faces = new int[6];
        this.colors = new int[12];
        this.lastArea = 0.0;
        final int paired = axis ^ 0x1;
        System.arraycopy(src, 0, this.bounds, 0, 6);
        this.bounds[axis] = -src[paired];
        this.bounds[paired] = -src[axis];
        System.arraycopy(flags, 0, this.faces, 0, 6);
        this.faces[axis] = flags[paired];
        this.faces[paired] = flags[axis];
        final int[] strip = Cube.stripIndexes[axis / 2];
        for (int i = 0; i < strip.length; ++i)
        {
            this.colors[i] = colors[strip[i]];
        }
    }
    
    public final Cube turn(final int face)
    {
        return new Cube(face, this.bounds, this.faces, this.colors);
    }
    
    /**
     * Colors the four edges bordering the face, as listed in sideIndexes.
     */
    public final void paintSide(final int face, final int color)
    {
        final int[] indexes = Cube.sideIndexes[face];
        for (int i = 0; i < indexes.length; ++i)
        {
            this.colors[indexes[i]] = color;
        }
    }
    
    /**
     * Translates along the axis; either index of the pair moves both ends.
     */
    public final void shift(final int axis, final double delta)
    {
        final int n = axis;
        this.bounds[n] += delta;
        final int n2 = axis ^ 0x1;
        this.bounds[n2] += delta;
    }
    
    /**
     * With an even face index this widens that axis by delta at each end; x in [0, 2] with delta 1
     * becomes [-1, 3].
     */
    public final void stretch(final int face, final double delta)
    {
        final double[] bounds = this.bounds;
        final int n = face;
        bounds[n] -= delta;
        final double[] bounds2 = this.bounds;
        final int n2 = face + 1;
        bounds2[n2] += delta;
    }

    public final double getCoord(final int index)
    {
        return this.bounds[index];
    }

    /**
     * Moves 0 to 9 map to one or two quarter-turns; 1 and any other value leave the box unchanged.
     */
    public final void applyMove(final int move)
    {
        switch (move)
        {
        case 0:
            this.turnFront();
            break;
        case 1:
            break;
        case 2:
            this.turnFront();
            this.turnTop();
            break;
        case 3:
            this.turnLeft();
            break;
        case 4:
            this.turnTop();
            break;
        case 5:
            this.turnFront();
            this.turnLeft();
            break;
        case 6:
            this.turnFront();
            this.turnBottom();
            break;
        case 7:
            this.turnBack();
            break;
        case 8:
            this.turnBottom();
            break;
        case 9:
            this.turnFront();
            this.turnBack();
            break;
        }
    }
    
    /**
     * Quarter-turn in the x-z plane: x in [1, 2], z in [3, 4] becomes x in [-4, -3], z in [1, 2];
     * min x is saved first because it is overwritten before the last step needs it.
     */
    private void turnFront()
    {
        final double temp = this.bounds[0];
        this.bounds[0] = -this.bounds[5];
        this.bounds[5] = this.bounds[1];
        this.bounds[1] = -this.bounds[4];
        this.bounds[4] = temp;
        cycle(0, 5, 1, 4, this.faces);
        cycle(0, 9, 4, 8, this.colors);
        cycle(1, 11, 5, 10, this.colors);
        cycle(2, 3, 7, 6, this.colors);
    }
    
    /**
     * Quarter-turn in the y-z plane with the same pattern as turnFront, y taking the place of x.
     */
    private void turnBack()
    {
        final double temp = this.bounds[2];
        this.bounds[2] = -this.bounds[5];
        this.bounds[5] = this.bounds[3];
        this.bounds[3] = -this.bounds[4];
        this.bounds[4] = temp;
        cycle(2, 5, 3, 4, this.faces);
        cycle(0, 3, 1, 2, this.colors);
        cycle(4, 7, 5, 6, this.colors);
        cycle(8, 9, 11, 10, this.colors);
    }
    
    /**
     * Quarter-turn opposite to turnBack: y in [1, 2], z in [3, 4] becomes y in [3, 4], z in [-2,
     * -1].
     */
    private void turnLeft()
    {
        final double temp = this.bounds[2];
        this.bounds[2] = this.bounds[4];
        this.bounds[4] = -this.bounds[3];
        this.bounds[3] = this.bounds[5];
        this.bounds[5] = -temp;
        cycle(2, 4, 3, 5, this.faces);
        cycle(0, 2, 1, 3, this.colors);
        cycle(4, 6, 5, 7, this.colors);
        cycle(8, 10, 11, 9, this.colors);
    }
    
    /**
     * Quarter-turn in the x-y plane with the turnFront pattern; turnBottom turns the other way.
     */
    private void turnTop()
    {
        final double temp = this.bounds[0];
        this.bounds[0] = -this.bounds[3];
        this.bounds[3] = this.bounds[1];
        this.bounds[1] = -this.bounds[2];
        this.bounds[2] = temp;
        cycle(0, 3, 1, 2, this.faces);
        cycle(2, 10, 6, 8, this.colors);
        cycle(3, 11, 7, 9, this.colors);
        cycle(0, 1, 5, 4, this.colors);
    }

    private void turnBottom()
    {
        final double temp = this.bounds[0];
        this.bounds[0] = this.bounds[2];
        this.bounds[2] = -this.bounds[1];
        this.bounds[1] = this.bounds[3];
        this.bounds[3] = -temp;
        cycle(0, 2, 1, 3, this.faces);
        cycle(2, 8, 6, 10, this.colors);
        cycle(3, 9, 7, 11, this.colors);
        cycle(0, 4, 5, 1, this.colors);
    }
    
    public final void setMode(final int dummy)
    {
        Arrays.fill(this.faces, 1);
    }

    public final void setStyle(final int dummy)
    {
        Arrays.fill(this.colors, 1);
    }

    /**
     * Bits 0, 1 and 2 of cornerIndex pick max instead of min for x, y and z, with mask doubling
     * each pass; corner 5 (binary 101) gives (max x, min y, max z).
     */
    public final double[] getCorner(final int cornerIndex)
    {
        final double[] result = new double[3];
        int index = 0;
        int mask = 1;
        for (int i = 0; i < result.length; mask += mask)
        {
            if ((cornerIndex & mask) == 0)
            {
                result[i] = this.bounds[index];
            }
            else
            {
                result[i] = this.bounds[index + 1];
            }
            ++i;
            index += 2;
        }
        return result;
    }
    
    /**
     * Flags the face for output and colors its four edges with 1.
     */
    public final void markFaces(final int face, final int edgeTop, final int edgeBottom)
    {
        this.faces[face] = 1;
        this.paintSide(face, 1);
    }

    public final void markFace(final int face, final int edge)
    {
        this.markFaces(face, edge, edge);
    }
    
    /**
     * Rotates four cells: a takes b's value, b takes c's, c takes d's and d takes a's old value.
     */
    private static void cycle(final int a, final int b, final int c, final int d, final int[] cells)
    {
        final int temp = cells[a];
        cells[a] = cells[b];
        cells[b] = cells[c];
        cells[c] = cells[d];
        cells[d] = temp;
    }
    
    /**
     * Each buffer must have room past its current limit: a flagged face adds 12 floats, four
     * corners of three coordinates read through faceIndexes, and each colored edge adds 6 floats
     * to the buffer of its color.
     */
    public final void fillBuffers(final int dummy, final int[] faceLimits, final int[] stripLimits,
                                  final float[][] faceBuffers, final float[][] stripBuffers)
    {
        for (int face = 0; face < 6; ++face)
        {
            if (this.faces[face] == 1)
            {
                final int[] indexes = Cube.faceIndexes[face];
                int offset = faceLimits[face];
                final float[] buffer = faceBuffers[face];
                for (int v = 0; v < 12; ++v, ++offset)
                {
                    buffer[offset] = (float)this.bounds[indexes[v]];
                }
                faceLimits[face] = offset;
            }
        }
        for (int tri = 0; tri < 12; ++tri)
        {
            final int colorIdx;
            // A nonzero color indexes stripLimits and stripBuffers directly.
            if ((colorIdx = this.colors[tri]) != 0)
            {
                final int[] verts = Cube.faceVertices[tri];
                int offset = stripLimits[colorIdx];
                final float[] buffer = stripBuffers[colorIdx];
                for (int v = 0; v < 6; ++v, ++offset)
                {
                    buffer[offset] = (float)this.bounds[verts[v]];
                }
                stripLimits[colorIdx] = offset;
            }
        }
    }
    
    public final void setCoord(final int index, final double value)
    {
        this.bounds[index] = value;
    }
    
    public final void setColor(final int index, final int value)
    {
        this.colors[index] = value;
    }
    
    public final void setFace(final int index, final int value)
    {
        this.faces[index] = value;
    }
    
    /**
     * row | 1 folds rows into pairs: 0 and 1 color the four x-parallel edges, 2 and 3 the
     * y-parallel ones, 4 and 5 the z-parallel ones; other rows change nothing.
     */
    public final void setFaceOption(final int row, final int col)
    {
        switch (row | 0x1)
        {
            case 1:
            {
                this.colors[8] = 1;
                this.colors[10] = 1;
                this.colors[9] = 1;
                this.colors[11] = 1;
                break;
            }
            case 3:
            {
                this.colors[2] = 1;
                this.colors[6] = 1;
                this.colors[3] = 1;
                this.colors[7] = 1;
                break;
            }
            case 5:
            {
                this.colors[0] = 1;
                this.colors[4] = 1;
                this.colors[1] = 1;
                this.colors[5] = 1;
                break;
            }
        }
    }
    
    /**
     * Puts the other end of the axis at distance direction from bounds[pair], on the side it was
     * on (an equal end goes to base - direction), then returns the absolute cross-section area of
     * the other two axes; pair 0 with y in [0, 2] and z in [0, 3] returns 6.
     */
    public final double setThickness(final int pair, final double direction)
    {
        final double base = this.bounds[pair];
        if (base < this.bounds[pair ^ 0x1])
        {
            this.bounds[pair ^ 0x1] = base + direction;
        }
        else
        {
            this.bounds[pair ^ 0x1] = base - direction;
        }
        final int[] areas = Cube.edgeIndex[pair / 2];
        final double dx = this.bounds[areas[0] + 1] - this.bounds[areas[0]];
        final double dy = this.bounds[areas[1] + 1] - this.bounds[areas[1]];
        return this.lastArea = Math.abs(dx * dy);
    }
    
    /**
     * Each of the 12 edge slots adds 6 to stripLimits at its color value, so that array needs an
     * entry for every stored color, 0 included.
     */
    public final void advance(final int dummy, final int[] faceLimits, final int[] stripLimits)
    {
        for (int face = 0; face < 6; ++face)
        {
            if (this.faces[face] == 1)
            {
                faceLimits[face] += 12;
            }
        }
        for (int tri = 0; tri < 12; ++tri)
        {
            stripLimits[this.colors[tri]] += 6;
        }
    }
    
    static {
        // For each axis, the min indexes of the other two axes, from which setThickness reads
        // extents.
        Cube.edgeIndex = new int[][] { { 2, 4 }, { 0, 4 }, { 0, 2 } };
        // Per face, four corners as triples of bound indexes; face 0 uses index 0 throughout, the
        // min-x face.
        Cube.faceIndexes = new int[][] { { 0, 2, 4, 0, 2, 5, 0, 3, 5, 0, 3, 4 }, { 1, 3, 5, 1, 2, 5, 1, 2, 4, 1, 3, 4 },
                { 0, 2, 4, 1, 2, 4, 1, 2, 5, 0, 2, 5 }, { 1, 3, 5, 1, 3, 4, 0, 3, 4, 0, 3, 5 },
                { 0, 2, 4, 1, 2, 4, 1, 3, 4, 0, 3, 4 }, { 1, 3, 5, 0, 3, 5, 0, 2, 5, 1, 2, 5 } };
        // Edge-slot permutation for mirroring along x, y or z; for x the min-x and max-x edges
        // swap while x-parallel slots 8 to 11 stay.
        stripIndexes = new int[][] { { 4, 5, 6, 7, 0, 1, 2, 3, 8, 9, 10, 11 }, { 1, 0, 2, 3, 5, 4, 6, 7, 10, 11, 8, 9 },
                { 0, 1, 3, 2, 4, 5, 7, 6, 9, 8, 11, 10 } };
        // Per edge slot, its two endpoints as bound-index triples; slots 0 to 3 lie on the min-x
        // face and 8 to 11 run along x.
        faceVertices = new int[][] { { 0, 2, 4, 0, 2, 5 }, { 0, 3, 4, 0, 3, 5 }, { 0, 2, 4, 0, 3, 4 },
                { 0, 2, 5, 0, 3, 5 }, { 1, 2, 4, 1, 2, 5 }, { 1, 3, 4, 1, 3, 5 }, { 1, 2, 4, 1, 3, 4 },
                { 1, 2, 5, 1, 3, 5 }, { 0, 2, 4, 1, 2, 4 }, { 0, 2, 5, 1, 2, 5 }, { 0, 3, 4, 1, 3, 4 },
                { 0, 3, 5, 1, 3, 5 } };
        vertexCounts = new int[] { 4, 4, 2, 2, 4, 4, 2, 2, 0, 0, 0, 0 };
        sideIndexes = new int[][] { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 0, 4, 8, 9 }, { 1, 5, 10, 11 }, { 2, 6, 8, 10 },
                { 3, 7, 9, 11 } };
    }
}
