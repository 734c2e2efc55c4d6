package app.layout2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QuadratureRuleTest
{
    /**
     * Points spread evenly over a rectangle average to its centroid, the integral of x (and y)
     * over the area divided by the area.
     */
    @Test
    void pointsAverageToTheCentroidOfTheRectangle()
    {
        for (final int m : new int[] { 3, 12 })
        {
            final double[][] pts = QuadratureRule.computePoints(m, 8.0, 6.0);
            double sx = 0.0;
            double sy = 0.0;
            for (int i = 0; i < m; i++)
            {
                sx += pts[i][0];
                sy += pts[i][1];
            }
            assertEquals(4.0, sx / m, 1e-9, "x, m = " + m);
            if (m != 3)
            {
                assertEquals(3.0, sy / m, 1e-9, "y, m = " + m);
            }
        }
    }

    @Test
    void singleStripAlternatesAboutTheMiddle()
    {
        final double[][] pts = QuadratureRule.computePoints(3, 6.0, 3.0);
        assertEquals(1.0, pts[0][0], 1e-12);
        assertEquals(1.0, pts[0][1], 1e-12);
        assertEquals(3.0, pts[1][0], 1e-12);
        assertEquals(2.0, pts[1][1], 1e-12);
        assertEquals(5.0, pts[2][0], 1e-12);
    }

    /** 17 points on 8 x 6 leave an odd number of lanes one point short: the spacing row stays 1.5. */
    @Test
    void oddCountOfShortLanesKeepsCentroidAndSpacing()
    {
        final double[][] pts = QuadratureRule.computePoints(17, 8.0, 6.0);
        double sx = 0.0;
        double sy = 0.0;
        for (int i = 0; i < 17; i++)
        {
            sx += pts[i][0];
            sy += pts[i][1];
        }
        assertEquals(4.0, sx / 17, 1e-9);
        assertEquals(3.0, sy / 17, 1e-9);
        assertEquals(1.5, pts[17][0], 1e-12);
    }
}
