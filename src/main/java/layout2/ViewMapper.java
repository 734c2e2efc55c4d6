/*
 * Adapts PalletPanel coordinates to the Projection interface used for charting. project and
 * toCrossPixel turn a pallet position into a pixel column or row, and toPixelLength turns a length
 * into pixels. Each reads the panel's origin, margin and scale at call time, so a change to the
 * panel shows up immediately.
 */
package layout2;

import app.chart.Projection;
import java.awt.Graphics2D;

// Maps pallet coordinates to screen pixels for the chart renderer.
final class ViewMapper implements Projection
{
    private PalletPanel pallet;

    private ViewMapper(PalletPanel pallet)
    {
        this.pallet = pallet;
    }

    /**
     * Adds margin, divides by xScale, rounds, then offsets by originX. With margin 5, value 15,
     * xScale 2 and originX 10, the result is 20.
     */
    @Override
    public final int project(double value)
    {
        return pallet.originX + (int)Math.round(
        (pallet.margin + value) / pallet.xScale);
    }

    @Override
    public final int toCrossPixel(double value)
    {
        return pallet.originY + (int)Math.round(
        (pallet.margin + value) / pallet.yScale);
    }

    /**
     * Uses only xScale, with no origin or margin, since a length has no position.
     */
    @Override
    public final int toPixelLength(double value)
    {
        return (int)Math.round(value / pallet.xScale);
    }

    @Override
    public final double valueAt(int index)
    {
        return 0.0;
    }

    @Override
    public final int getEdge(int value)
    {
        return 0;
    }

    @Override
    public final int labelWidth(int index, int size, String text)
    {
        return 0;
    }

    @Override
    public final int labelExtent(int index, double x, double y, int size, String text)
    {
        return 0;
    }

    @Override
    public final int[] toPixels(double x, double y)
    {
        return null;
    }

    @Override
    public final void paint(Graphics2D g)
    {
    }

    @Override
    public final void paintOverlay(Graphics2D g)
    {
    }

    @Override
    public final void reset()
    {
    }

    @Override
    public final void setMargin(int width, int height)
    {
    }

    /**
     * Package-visible entry point; the byte argument is ignored.
     */
    ViewMapper(PalletPanel pallet, byte unused)
    {
        this(pallet);
    }
}
