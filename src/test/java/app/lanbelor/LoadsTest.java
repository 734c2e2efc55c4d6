/*
 * Checks values that the load editors derive from their fields: a bulk bag's outer size, a drum's
 * footprint, a corrugated box's inside sizes, strength and target strength, and a pail's weight
 * check. Each editor is built with null, its fields are set through resetValue, and the derived
 * value is read back.
 */
package app.lanbelor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import app.layout2.Vertex;

class LoadsTest
{
    @Test
    void bulkBagAddsItsBulgeToBothSides()
    {
        final BulkBag bag = new BulkBag(null);
        bag.getLengthField().resetValue(48.0);
        bag.getWidthField().resetValue(40.0);
        bag.getBulgeField().resetValue(12.0);
        // reset2 runs after the fields are set, so the outer sizes come from 48, 40 and 12.
        bag.reset2();
        // width/length = 40/48: the full bulge goes across the width, 10 along the length
        assertEquals(64.0, bag.getOuterWidth(), 1e-9);
        assertEquals(68.0, bag.getOuterLength(), 1e-9);
    }

    @Test
    void drumFootprintIsCentredOnItsCell()
    {
        final DrumLoad drum = new DrumLoad(null);
        final ArrayList list = new ArrayList();
        drum.apply(new Vertex(10.0, 5.0, false), list);
        final OverlapArea footprint = (OverlapArea) list.get(0);
        // default diameter 24
        assertArrayEquals(new double[] { -2.0, 22.0 }, footprint.getScale(), 1e-9);
        assertArrayEquals(new double[] { -7.0, 17.0 }, footprint.getStart(), 1e-9);
    }

    @Test
    void boxInsideSizesFollowFromTheOutsideAndItsCaliper()
    {
        final CorrugatedBoxPanel box = new CorrugatedBoxPanel(null);
        box.getWidthInput().resetValue(17.25);
        box.getWidthInputInside().resetValue(11.25);
        box.getHeightInput().resetValue(9.5);
        // 2 × (17.25 + 11.25) = 57, the perimeter whose caliper t the method returns.
        final double t = box.updateBoxDimensions();
        assertEquals(box.getBoxCardboard().caliperFor(57.0), t, 1e-12);
        // The inside length loses 2t and the inside height loses 4t.
        assertEquals(17.25 - 2.0 * t, box.getInsideLengthInput().getValue(), 1e-9);
        assertEquals(9.5 - 4.0 * t, box.getInsideHeightInput().getValue(), 1e-9);
        // McKee over the 57 in. perimeter
        assertEquals(box.getBoxCardboard().stackStrengthFor(57.0), box.computeBoxStrength(), 1e-9);
    }

    @Test
    void boxTargetStrengthDividesTheLoadByTheConditions()
    {
        final CorrugatedBoxPanel box = new CorrugatedBoxPanel(null);
        box.getSupportedWeightInput().resetValue(300.0);
        box.safetyFactor.resetValue(2.0);
        box.humidity90.setSelected(true);
        box.storageOver90.setSelected(true);
        box.interlockPallet.setSelected(true);
        // updateLoads combines the weight, the safety factor and the three chosen conditions into
        // targetStrength.
        box.updateLoads();
        // 0.52 (90% RH) x 0.50 (storage) x 0.55 (interlock) x 0.8 (average handling) x 0.97 (3 in. gaps)
        final double kept = 0.52 * 0.50 * 0.55 * 0.8 * 0.97;
        // The kept share is 0.110968, so the target is 600 / 0.110968, about 5407.
        assertEquals(300.0 * 2.0 / kept, box.targetStrength.getValue(), 1e-6);
    }

    @Test
    void pailEditorRefusesAFilledWeightBelowTheEmptyOne()
    {
        final PailEditor pail = new PailEditor(null);
        pail.getEmptyWeightField().resetValue(2.4);
        pail.getFilledWeightField().resetValue(16.0);
        // check returns null for an acceptable weight and non-null once 2.0 falls below the empty
        // weight of 2.4.
        assertNull(pail.check(pail.getFilledWeightField()));
        pail.getFilledWeightField().resetValue(2.0);
        assertNotNull(pail.check(pail.getFilledWeightField()));
    }
}
