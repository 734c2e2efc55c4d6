package app.ui;

import app.gui.LoadScreenHelper;
import geom.ImageLoader;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 *  Annotation tag that refers to a visual marker somewhere in the
 *  diagram display, showing the value of that object by letting the
 *  user read off the value.
 */
final class Tag {
    int useCount = 0;
    double value;

    String text;

    /** Create. */
    Tag(final BridgeDiagram owner,
            final int n, final double userValue_) {
        value = userValue_;
        text = Integer.toString(n);
    }

    /** Attach label to a span. */
    final void attach(final SpanView s) {
        s.label = this;
        // Counts attach calls, so attaching to the same object twice counts twice.
        ++useCount;
    }

    /** Attach label to a link. */
    final void attach(final Annotation a) {
        a.tag = this;
        ++useCount;
    }

    /**
     *  Show the tag
     */
    final void drawTag(final int y1, final int y2, final int rightX,
            final Graphics2D g) {
        Font oldFont = g.getFont();
        int fontPointSize = oldFont.getSize();
        final String fontName = oldFont.getFontName();
        // Integer division shrinks the size by about a sixth: 12 becomes 10, and sizes below 6
        // stay unchanged.
        fontPointSize = fontPointSize - fontPointSize / 6;
        oldFont = new Font(fontName, Font.BOLD, fontPointSize);
        g.setFont(oldFont);

        final FontMetrics metrics = g.getFontMetrics();
        final int w = metrics.stringWidth(text);
        final int h = metrics.getHeight();

        // Position is both centered and right justified
        int boxRight = rightX - (ImageLoader.scale(7))  - (w);
        // y1 30, y2 50 and h 14 give 47 before the descent shift.
        int baseline = ((h)  + y1 + y2) / 2;
        baseline -= metrics.getDescent() / 2;

        g.setColor(Color.GRAY);
        // The box adds 2 pixels of padding around the text.
        g.fillRect(boxRight - 2, baseline - h + 2, w + 4, h + 1);

        g.setColor(Color.WHITE);
        g.drawString(text, boxRight + 1, baseline - 1);

        // Leaves black and a fixed plain font, not the colour and font in use on entry.
        g.setColor(Color.BLACK);
        g.setFont(LoadScreenHelper.fontPlain12.get());
    }

}
