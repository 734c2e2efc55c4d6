package app.layout3;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The check LoadPlanner.computeLayouts applies to every pallet position of a layout: a position
 * whose pallet or stack does not fit in the trailer is rejected.
 */
class UnitLoadTest
{
    @Test
    void aPositionReachingPastTheTrailerEndOrCeilingIsRejected()
    {
        // 48 x 40 pallets, 50 high, in a 636 x 102 trailer 110 high
        assertTrue(new UnitLoad(1, 588.0, 0.0, true).fitsInCell(48.0, 40.0, 50.0, 636.0, 102.0, 110.0));
        assertFalse(new UnitLoad(1, 600.0, 0.0, true).fitsInCell(48.0, 40.0, 50.0, 636.0, 102.0, 110.0));
        // turned, the pallet takes only 40 of the length
        assertTrue(new UnitLoad(1, 596.0, 0.0, false).fitsInCell(48.0, 40.0, 50.0, 636.0, 102.0, 110.0));
        // three stacked are 150 high
        assertFalse(new UnitLoad(3, 0.0, 0.0, true).fitsInCell(48.0, 40.0, 50.0, 636.0, 102.0, 110.0));
    }
}
