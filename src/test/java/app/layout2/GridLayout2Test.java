package app.layout2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.lanbelor.CorrugatedBoxPanel;

class GridLayout2Test
{
    /**
     * 12 x 10 boxes turned into a staircase of 4 x 4: one column of the short side and three of
     * the long side across, one row of the long side and three of the short side down, 16 boxes
     * on a 46 x 42 layer.
     */
    @Test
    void staircaseOfBoxesFillsItsLayer()
    {
        final CorrugatedBoxPanel box = new CorrugatedBoxPanel(null);
        box.getWidthInput().resetValue(12.0);
        box.getWidthInputInside().resetValue(10.0);
        final GridLayout2 layer = new GridLayout2(true, 3, 3, box);
        assertEquals(16, layer.cellCount());
        assertArrayEquals(new double[] { -23.0, 23.0 }, layer.xRange(box), 1e-9);
        assertArrayEquals(new double[] { -21.0, 21.0 }, layer.yRange(box), 1e-9);
        for (final Vertex cell : layer.cells())
        {
            assertTrue(Math.abs(cell.coordX) < 23.0 && Math.abs(cell.coordY) < 21.0, cell.toString());
        }
    }
}
