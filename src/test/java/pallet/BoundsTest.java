package pallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BoundsTest
{
    /**
     * The reliability estimate behind every capacity label: a member stressed twice as hard per
     * pound carries half the load, and asking for a higher reliability lowers the capacity.
     */
    @Test
    void capacityFallsWithStressAndWithTargetReliability()
    {
        NailParameters lumber = new NailParameters(3000.0, 0.3);
        Bounds light = new Bounds(lumber, 10.0);
        light.estimate(1.0625, 2.33, 1000.0);
        Bounds heavy = new Bounds(lumber, 20.0);
        heavy.estimate(1.0625, 2.33, 1000.0);
        Bounds safer = new Bounds(lumber, 10.0);
        safer.estimate(1.0625, 3.0, 1000.0);

        assertTrue(0.0 < heavy.best && heavy.best < light.best);
        assertEquals(0.5 * light.best, heavy.best, 1e-9 * light.best);
        assertTrue(safer.best < light.best);
    }

    /** A split span: the long and short pieces are told apart and results weighted by length. */
    @Test
    void splitSpansCombineByTheLengthEachCovers()
    {
        PlacementSink sink = new PlacementSink();
        sink.place(0.0, 30.0, 48.0);
        sink.place(30.0, 40.0, 48.0);

        assertFalse(sink.isUniform());
        assertEquals(30.0, sink.longSpan(), 1e-12);
        assertEquals(10.0, sink.shortSpan(), 1e-12);
        assertEquals((3.0 * 100.0 + 1.0 * 200.0) / 4.0, sink.combine(100.0, 200.0), 1e-9);
    }

    /** Split spans record every estimate in one table, which keeps growing past twenty keys. */
    @Test
    void moreThanTwentyDistinctEstimatesAreRecorded()
    {
        NailParameters lumber = new NailParameters(3000.0, 0.3);
        for (int i = 0; i < 25; i++)
        {
            Bounds split = new Bounds(lumber, 10.0);
            split.recordEstimate(1.0, 2.33, 1.0 - 0.01 * i, 1000.0);
            assertTrue(0.0 < split.best && split.best < Double.MAX_VALUE);
        }
    }
}
