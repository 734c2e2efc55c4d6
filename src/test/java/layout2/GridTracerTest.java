package layout2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * The free rectangle the custom layout editor offers around a grid cell: it grows over empty
 * cells and stops at filled ones, including a filled corner cell that neither edge scan sees.
 */
class GridTracerTest
{
    /** A 6 by 6 grid whose outer ring is filled, as the editor pads its grid. */
    private static boolean[][] framedGrid()
    {
        boolean[][] cells = new boolean[6][6];
        for (int i = 0; i < 6; i++)
        {
            cells[0][i] = cells[5][i] = cells[i][0] = cells[i][5] = true;
        }
        return cells;
    }

    @Test
    void growsUpToAFilledColumn()
    {
        boolean[][] cells = framedGrid();
        for (int row = 0; row < 6; row++)
        {
            cells[row][3] = true;
        }
        GridTracer tracer = new GridTracer(null, cells, new int[] {2}, new int[] {1});
        assertArrayEquals(new int[] {1, 4}, tracer.rowRange);
        assertArrayEquals(new int[] {1, 2}, tracer.colRange);
    }

    @Test
    void aFilledCornerStopsGrowthTowardsIt()
    {
        boolean[][] cells = framedGrid();
        cells[1][1] = true;
        GridTracer tracer = new GridTracer(null, cells, new int[] {2}, new int[] {2});
        assertArrayEquals(new int[] {2, 4}, tracer.rowRange);
        assertArrayEquals(new int[] {2, 4}, tracer.colRange);
    }
}
