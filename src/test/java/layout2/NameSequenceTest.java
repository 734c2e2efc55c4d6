package layout2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * The free area the round-package editor highlights under the mouse: from the hovered cells the
 * range grows while a whole neighbouring column or row is free.
 */
class NameSequenceTest
{
    @Test
    void growsOverTheFreeCellsLeftOfAWall()
    {
        // occupied[x][y]: the outer ring and the column x = 3 are filled.
        boolean[][] occupied = new boolean[6][6];
        for (int i = 0; i < 6; i++)
        {
            occupied[0][i] = occupied[5][i] = occupied[i][0] = occupied[i][5] = true;
            occupied[3][i] = true;
        }
        NameSequence area = new NameSequence(null, occupied, new int[] {1}, new int[] {2});
        assertArrayEquals(new int[] {1, 2}, area.xRange);
        assertArrayEquals(new int[] {1, 4}, area.yRange);
    }

    @Test
    void aFilledCornerStopsGrowthTowardsIt()
    {
        boolean[][] occupied = new boolean[6][6];
        for (int i = 0; i < 6; i++)
        {
            occupied[0][i] = occupied[5][i] = occupied[i][0] = occupied[i][5] = true;
        }
        occupied[1][1] = true;
        NameSequence area = new NameSequence(null, occupied, new int[] {2}, new int[] {2});
        assertArrayEquals(new int[] {2, 4}, area.xRange);
        assertArrayEquals(new int[] {2, 4}, area.yRange);
    }
}
