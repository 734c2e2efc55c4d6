package app.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class RotatedImageTest
{
    /** A 40 x 10 image turned by 90 degrees stands 10 wide and 40 high, plus the 2-pixel margin. */
    @Test
    void quarterTurnSwapsWidthAndHeight()
    {
        final RotatedImage r = new RotatedImage(0.0, 0, new double[] { 0.0, 0.0 }, 90.0,
            new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB));
        assertEquals(12, r.wid);
        assertEquals(42, r.hgt);
    }
}
