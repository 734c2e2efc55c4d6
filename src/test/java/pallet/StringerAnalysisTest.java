package pallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;

class StringerAnalysisTest
{
    /** A 48 by 40 stringer pallet: three 1.5 by 3.5 stringers, seven top and three bottom boards. */
    private static SupportRequest request(PalletDesigner designer, int support, double load)
    {
        SupportRequest r = new SupportRequest(true, support, false, false, designer, support);
        r.length = 48.0;
        r.width = 40.0;
        r.load = load;
        r.stringerCount = 3;
        r.stringerCenters = new double[] { 0.75, 20.0, 39.25 };
        r.stringerWidth = 1.5;
        r.stringerHeight = 3.5;
        r.boardWidths = new double[][] { { 3.5, 3.5, 3.5, 3.5, 3.5, 3.5, 3.5 }, { 3.5, 5.5, 3.5 } };
        r.boardCenters = new double[][] { { 1.75, 9.1, 16.5, 24.0, 31.5, 38.9, 46.25 }, { 1.75, 24.0, 46.25 } };
        r.deckThickness = new double[] { 0.625, 0.625 };
        return r;
    }

    private static PalletModel solved(SupportRequest r)
    {
        PalletModel m = new PalletModel(r);
        assertTrue(m.solve());
        return m;
    }

    /**
     * Racked across the stringers, twice the load bends the stringers twice as far, while the
     * load the stringers can carry stays what their lumber and size allow.
     */
    @Test
    void heavierLoadDeflectsMoreAtTheSameCapacity()
    {
        PalletDesigner designer = new PalletDesigner(null);
        PalletModel light = solved(request(designer, 1, 1000.0));
        PalletModel heavy = solved(request(designer, 1, 2000.0));

        assertTrue(0.0 < light.getMaxCapacity(1));
        assertEquals(2.0 * light.getMaxCapacity(1), heavy.getMaxCapacity(1), 1e-9);

        Bounds[] a = new Bounds[4];
        Bounds[] b = new Bounds[4];
        light.fillLayers(1.0, 1.0625, 2.33, 1.32 * light.getBaseForce(), a);
        heavy.fillLayers(1.0, 1.0625, 2.33, 1.32 * heavy.getBaseForce(), b);
        assertEquals(a[1].best, b[1].best, 1e-6 * a[1].best);
    }

    /**
     * The load limit page's stringer width change (AnalysisSettings.offsets) reaches the analysis:
     * on the floor a wider stringer shortens the top deck's clear span, so the deck carries more.
     */
    @Test
    void widerStringerRaisesTheDeckSafeLoad()
    {
        PalletDesigner designer = new PalletDesigner(null);
        double[] safe = new double[2];
        for (int i = 0; i < 2; i++) {
            AnalysisSettings.offsets.setBase(i == 0 ? -0.5 : 0.5);
            SupportRequest r = new SupportRequest(true, 4, false, false, designer, 4);
            Bounds[] b = new Bounds[4];
            PalletModel m = solved(r);
            m.fillLayers(1.0, 1.0625, 2.33, 1.32 * m.getBaseForce(), b);
            safe[i] = b[0].best;
        }
        AnalysisSettings.offsets.setBase(0.0);
        assertTrue(safe[0] < safe[1], safe[0] + " >= " + safe[1]);
    }

    /** The fastener analysis of an on-floor case gives a finite capacity and three labels. */
    @Test
    void fastenerAnalysisOfTheFloorCase()
    {
        PalletDesigner designer = new PalletDesigner(null);
        FastenerAnalysis analysis = new FastenerAnalysis(0.25, false, null, designer.getPalletDesign(), null, null);
        analysis.add(false, 4, designer.getPalletSpecs(), solved(request(designer, 4, 1500.0)), false);

        double capacity = analysis.capacity(false, 1);
        assertTrue(0.0 < capacity && capacity < Double.MAX_VALUE);
        assertEquals(3, analysis.labels(false, 4, 1, 1500.0, 0.0).length);
    }

    /** A case with a stringer of no height cannot be analysed: the model does not solve. */
    @Test
    void stringerWithoutHeightIsRejected()
    {
        PalletDesigner designer = new PalletDesigner(null);
        SupportRequest r = request(designer, 1, 1000.0);
        r.stringerHeight = 0.0;

        assertFalse(new PalletModel(r).solve());
    }
}
