package app.ui;

import chart.BracketPainter;
import app.chart.DoubleCompare;
import app.geometry.Segment2;
import java.awt.Graphics2D;

/**
 * Orders by sortKey, which holds the segment priority; comparing against anything but an
 * Annotation throws ClassCastException.
 */
final class Annotation implements Comparable {
    Tag tag;
    private Segment2 data;
    private BracketPainter painter;
    double xPos;
    double sortKey;  // for sorting

    private BridgeDiagram owner;  // to get displays

    Annotation(final BridgeDiagram owner_, final Segment2 data_) {
        owner = owner_;
        data = data_;
        painter = new BracketPainter(owner.palletWidth, data_);

        // The position is offset by half the pallet width; a start of 2 with palletWidth 10 gives
        // 7.
        xPos = data_.getStart() + 0.5 * owner.palletWidth;
        sortKey = data_.getPriority();
    }

    final void drawUpper(final Graphics2D g) {
        final int orientation = 4;
        painter.draw(true, orientation, owner.bottomData, owner.topAxis, g);
    }

    final void drawLower(final Graphics2D g) {
        final int orientation = 5; 
        painter.draw(true, orientation, owner.bottomData, owner.bottomAxis, g);
    }

    /** Draw this link as a straight bar. */
    final void drawBar(final Graphics2D g) {
        data.draw(false, 3,
            owner.bottomData, owner.valueScale, g);
    }

    /**
     *  Draw this link in the label column together with its tag.
     */
    final void drawLabel(final Graphics2D g) {
        final int orientation = 0;
        // Draw a bar to indicate where
        data.draw(false, orientation, owner.bottomData, owner.labelScale, g);
        // Draw background box, text
        int y1 = owner.labelScale.project(owner.dims[1]);
        int y2 = owner.labelScale.project(owner.dims[2]);
        final int rightX = owner.labelScale.toCrossPixel(xPos);
        // A tag must be attached first, or this throws NullPointerException.
        tag.drawTag(y1, y2, rightX, g);
    }

    @Override public final int compareTo(final Object other_) {
        final Annotation other = (Annotation)other_;
        return DoubleCompare.compare(sortKey, other.sortKey);
    }

}
