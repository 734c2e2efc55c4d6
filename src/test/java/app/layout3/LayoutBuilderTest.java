package app.layout3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * How many unit loads the trailer layouts hold: 48 x 40 pallets, length along the container,
 * in a 240 long, 92 wide container fit 5 in a row and 2 rows; stacked 2 high that is 20, unless
 * the load limit allows fewer.
 */
class LayoutBuilderTest
{
    private static FrameSpec container(int stackCount, int maxTotal)
    {
        FrameSpec spec = new FrameSpec();
        spec.width = 240.0;
        spec.height = 92.0;
        spec.unitWidth = 48.0;
        spec.unitHeight = 40.0;
        spec.count = stackCount;
        spec.maxTotal = maxTotal;
        spec.heightFits = true;
        spec.widthFits = false;
        spec.heightCapacity = (int) (spec.height / spec.unitHeight);
        return spec;
    }

    @Test
    void fillsTheFloorAndStacksUpToTheLoadLimit()
    {
        Track[] tracks = new LayoutBuilder(48.0, 40.0, container(2, 100)).toArray();
        assertEquals(1, tracks.length);
        assertEquals(10, tracks[0].getItems().length);
        assertEquals(20, tracks[0].getTotal());

        // A load limit of 15 unit loads leaves 5 spots with a single unit.
        assertEquals(15, new LayoutBuilder(48.0, 40.0, container(2, 15)).toArray()[0].getTotal());
    }
}
