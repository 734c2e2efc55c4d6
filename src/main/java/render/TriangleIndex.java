package render;

import java.util.Arrays;

/**
 * One triangle of a Triangulator, known by its three vertex offsets in ascending order, so that
 * the same three corners compare equal whatever order the triangle lists them in.
 */
final class TriangleIndex implements Comparable {

    private final int[] corners = new int[3];

    TriangleIndex(Triangulator owner, int start) {
        System.arraycopy(owner.triangles, start, corners, 0, 3);
        Arrays.sort(corners);
    }

    @Override
    public final int compareTo(Object obj) {
        TriangleIndex other = (TriangleIndex) obj;
        int comp = 0;
        for (int i = 0; comp == 0 && i < 3; i++)
            comp = Integer.compare(corners[i], other.corners[i]);
        return comp;
    }

    @Override
    public final String toString() {
        return "(" + corners[0] + ", " + corners[1] + ", " + corners[2] + ")";
    }
}
