/*
 * Checks Cube's face flags and edge colours, and how turn mirrors the coordinates along one axis.
 * Each check reads the face and strip counts that advance fills in.
 */
package app.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CubeTest
{
    private static int[][] counts(final Cube cube)
    {
        final int[] faces = new int[6];
        final int[] strips = new int[3];
        cube.advance(1, faces, strips);
        return new int[][] { faces, strips };
    }

    @Test
    void markFaceFlagsTheFaceAndPaintsItsFourEdges()
    {
        final Cube cube = new Cube(1.0, 2.0, 3.0);
        cube.markFace(2, 1);
        final int[][] c = counts(cube);
        // Only face 2 counts, with 12; the strip counts are 48 floats for the eight plain edges
        // and 24 for the four painted ones.
        assertArrayEquals(new int[] { 0, 0, 12, 0, 0, 0 }, c[0]);
        // four of the twelve edges now carry colour 1, 6 floats each
        assertArrayEquals(new int[] { 48, 24, 0 }, c[1]);
    }

    @Test
    void turnMirrorsTheAxisAndSwapsItsFaces()
    {
        final Cube cube = new Cube(1.0, 3.0, 0.0, 2.0, 0.0, 4.0);
        cube.setFace(0, 1);
        final Cube turned = cube.turn(0);
        // Mirroring axis 0 maps the range 1 to 3 onto −3 to −1, and face 0's flag moves to face 1.
        assertEquals(-3.0, turned.getCoord(0));
        assertEquals(-1.0, turned.getCoord(1));
        assertArrayEquals(new int[] { 0, 12, 0, 0, 0, 0 }, counts(turned)[0]);
    }

    @Test
    void mirrorInYKeepsTheColourOfAnEdgeAlongY()
    {
        // edge 2 lies on the min-x and min-z sides, which a mirror in y leaves where they are
        final Cube cube = new Cube(1.0, 1.0, 1.0);
        cube.setColor(2, 1);
        // 66 + 6 = 72 floats for twelve edges, so after the turn exactly one edge still has colour
        // 1.
        assertArrayEquals(new int[] { 66, 6, 0 }, counts(cube.turn(2))[1]);
    }
}
