package app.ui;

import app.chart.Projection;
import format2.Millimeter;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/** Bracket showing the range of a span view. */
final class RangeBracket {
    String text;  // dimension label

    double start;
    double end;
    private double length;

    /** Link to diagram to use the sizes. */
    final BridgeDiagram owner;

    RangeBracket(final BridgeDiagram owner_,
                 final double start_, final double end_) {
        owner = owner_;
        text = null;
        start = start_;
        end = end_;
        // A range of 1e-06 or less, including one whose end lies before its start, leaves text
        // null and gets no label.
        length = end_ - start_;
        // only ranges of noticeable length get a label
        if (1e-06 < length) {
            text = Millimeter.formatWithDigits(length,0,
                3);
        }
    }

    /** Get width of the bracket area. */
    public final int getWidth(final FontMetrics metrics) {
        int dy = BridgeDiagram.rowHeight;
        // Width in pixels is one row height for the bracket plus the label's width.
        return dy + (null == text ? 0 : metrics.stringWidth(text));
    }

    /**
     *  Draw this range as a bracket with its length label.
     *  If {@code metrics} is null, the bracket extends to the right of
     *  {@code pixelInset}; otherwise it extends to the left and the
     *  label is right justified.
     *  @param g draw to this graphics context
     *  @return y value of label baseline
     */
    final int draw(final FontMetrics metrics, final int pixelInset,
            final Projection axis, final Graphics2D g) {

        final int y1 = axis.project(start);
        final int y2 = axis.project(end);

        int rightX;
        int baseline;

        // Without metrics the label cannot be measured, so the bracket grows rightward from
        // pixelInset and the label starts after it.
        if (null == metrics) {
            // draw on left
            rightX = (pixelInset + BridgeDiagram.dimGap);
            g.drawLine(rightX, y1, rightX + BridgeDiagram.tickLength, y1);
            g.drawLine(rightX, y2, rightX + BridgeDiagram.tickLength, y2);
            // The bar sits one tickGap in from where the ticks begin, and the label one more
            // tickGap beyond it.
            rightX += BridgeDiagram.tickGap;
            g.drawLine( rightX, y1, rightX, y2 );
            rightX += BridgeDiagram.tickGap;
            // The label is centred on the bracket: y1 100, y2 140 and labelHeight 12 give baseline
            // 126.
            baseline = (y1 + y2) / 2;
            baseline += owner.labelHeight / 2;
            if (null != text) {
                g.drawString( text, rightX, baseline );
            }
        } else {
            // draw on right
            rightX = (pixelInset - BridgeDiagram.dimGap);
            g.drawLine(rightX, y1, rightX - BridgeDiagram.tickLength, y1);
            g.drawLine(rightX, y2, rightX - BridgeDiagram.tickLength, y2);
            rightX -= BridgeDiagram.tickGap;
            g.drawLine( rightX, y1, rightX, y2);
            rightX -= BridgeDiagram.tickGap;
            baseline = (y1 + y2) / 2;
            baseline += owner.labelHeight / 2;
            // The label's right edge ends one tickGap past the bar.
            if (null != text) {
                rightX -= metrics.stringWidth( text );  // make right justified
                g.drawString( text, rightX, baseline );
            }
        }
        return baseline;
    }
}
