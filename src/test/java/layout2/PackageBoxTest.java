package layout2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.design.PalletDesigner;
import app.layout2.Vertex;

/**
 * A box dropped onto the custom layout editor's pallet partly over a placed box is pushed clear
 * along the axis that needs the smaller move.
 */
class PackageBoxTest
{
    private static void place(PackageBox box, double x0, double x1, double y0, double y1)
    {
        box.bounds[0] = x0;
        box.bounds[1] = x1;
        box.bounds[2] = y0;
        box.bounds[3] = y1;
    }

    @Test
    void aDroppedBoxOverlappingAPlacedOneIsPushedBesideIt()
    {
        PalletPanel panel = new PalletPanel(null, new PalletDesigner(null), null);
        assertTrue(20.0 <= panel.palletWidth && 10.0 <= panel.palletDepth);
        PackageBox placed = new PackageBox(panel, new Vertex(0.0, 0.0, true));
        place(placed, 0.0, 10.0, 0.0, 10.0);
        panel.placedBoxes.add(placed);

        // 2 units into the placed box along x, fully over it along y
        PackageBox dropped = new PackageBox(panel, new Vertex(0.0, 0.0, true));
        place(dropped, 8.0, 18.0, 0.0, 10.0);
        assertTrue(dropped.placeNearDesired());
        assertEquals(10.0, dropped.bounds[0], 1e-9);
        assertEquals(20.0, dropped.bounds[1], 1e-9);
        assertEquals(0.0, dropped.bounds[2], 1e-9);
    }
}
