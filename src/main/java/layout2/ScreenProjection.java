/*
 * Maps pallet coordinates to screen pixels for a PalletPanel3 through the Projection interface;
 * only the three mapping methods do work, and the rest return zero or null or do nothing. A value
 * is shifted by the panel's margin, divided by the axis scale and offset by the origin, so originX
 * 10, margin 2, scaleX 0.5 and value 8 give 10 + 20 = 30.
 */
package layout2;

import app.chart.Projection;
import java.awt.Graphics2D;

final class ScreenProjection implements Projection {

    private PalletPanel3 map;

    private ScreenProjection(PalletPanel3 panel) {
        map = panel;
    }

    @Override
    public final int project(double value) {
        return map.originX + (int) Math.round((map.margin + value) / map.scaleX);
    }

    @Override
    public final int toCrossPixel(double value) {
        return map.originY + (int) Math.round((map.margin + value) / map.scaleY);
    }

    /**
     * Lengths use scaleX alone, with no margin or origin.
     */
    @Override
    public final int toPixelLength(double value) {
        return (int) Math.round(value / map.scaleX);
    }

    @Override
    public final double valueAt(int position) {
        return 0.0;
    }

    @Override
    public final int getEdge(int screenCoord) {
        return 0;
    }

    @Override
    public final int labelWidth(int style, int size, String text) {
        return 0;
    }

    @Override
    public final int[] toPixels(double x, double y) {
        return null;
    }

    @Override
    public final int labelExtent(int style, double startFace, double midFace, int grayValue, String unitLabel) {
        return 0;
    }

    @Override
    public final void paint(Graphics2D g) {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setMargin(int width, int height) {
    }

    @Override
    public final void paintOverlay(Graphics2D g) {
    }

    /**
     * The byte argument is ignored; this is the constructor reachable from the package.
     */
    ScreenProjection(PalletPanel3 panel, byte unused) {
        this(panel);
    }

}
