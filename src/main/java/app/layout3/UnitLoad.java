/*
 * Describes one placed stack of unit loads. length and width serve as its corner coordinates,
 * lengthOriented says which way its footprint lies, and stackCount is how many units are stacked.
 * The fit and overlap checks swap extents or buffers by orientation and allow a 1E-7 tolerance,
 * while fitsIn and fitsLength compare without one. accumulateBounds lets a caller fold many stacks
 * into one bounding box and a stack-weighted centroid. Stacks are written and read through
 * DataWriter and DataStream, snapshotted by saveState, compared by isChanged and ordered by
 * corner.
 */
package app.layout3;

import java.io.IOException;

import app.design.DataStream;
import app.design.DataWriter;

public final class UnitLoad implements Comparable {
    private boolean allowed = true;
    private double length = 0.0, width = 0.0;
    private boolean lengthOriented = true;
    /**
     * Snapshot taken by saveState. Until then isChanged compares against these defaults, so a
     * fresh stack of 1 reports a change because savedStackCount is 0.
     */
    private double savedLength = 0.0, savedWidth = 0.0;
    private boolean savedOriented = true;
    private int savedStackCount = 0;
    private int stackCount = 1;

    public UnitLoad() {
    }

    public UnitLoad(final int itemCount, final double length,
                    final double width, final boolean lengthOriented) {
        this.stackCount = itemCount;
        this.length = length;
        this.width = width;
        this.lengthOriented = lengthOriented;
    }

    /**
     * The copy's stack count is capped at the model's: itemCount 5 with a model of 3 gives 3.
     */
    public UnitLoad(final int itemCount, final UnitLoad model) {
        this.length = model.length;
        this.width = model.width;
        this.lengthOriented = model.lengthOriented;
        this.stackCount = Math.min(itemCount, model.stackCount);
    } // UnitLoad

    /**
     * Unlike the constructor above, the count is taken as given, without a cap.
     */
    public UnitLoad (final UnitLoad original, final int stackCount) {
        this.length = original.length;
        this.width = original.width;
        this.lengthOriented = original.lengthOriented;
        this.stackCount = stackCount;
    }

    public final boolean fitsInCell(final double length, final double width,
                                    final double unitHeight,
                                    final double maxLength,
                                    final double maxWidth,
                                    final double maxHeight) {
        final double limit = 1E-7;

        // The stack height must stay under maxHeight plus the tolerance: 3 units of 400 against
        // 1200 pass and 4 fail. The length and width arguments are footprint extents, swapped
        // between the axes when the stack is rotated.
        boolean result = stackCount * unitHeight < maxHeight + limit;
        if (result) {
            if (lengthOriented)
                result = withinBounds (this.length, length, maxLength)
                    & withinBounds(this.width, width, maxWidth);
            else
                result = withinBounds (this.length, width, maxLength)
                    & withinBounds(this.width, length, maxWidth);
        }
        return result;
    } // fitsInCell

    private static boolean withinBounds
        (final double dim, final double low, final double high) {
        final double limit = 1E-7;
        // The corner must not be negative beyond the tolerance, and corner plus extent must stay
        // under the limit. Corner 800, extent 400 and limit 1200 pass because 1200 < 1200.0000001.
        return -limit < dim && dim + low < high + limit;
    } // withinBounds

    final boolean overlaps (final UnitLoad more, final double bufferX,
                            final double bufferY) {
        return overlapsRange (getSpanX (bufferX, bufferY),
                              more.getSpanX (bufferX, bufferY))
            & overlapsRange (this.getSpanY (bufferX, bufferY),
                             more.getSpanY (bufferX, bufferY));
    }

    private static boolean overlapsRange (final double[] range1,
                                          final double[] range2) {
        // Ranges that only touch do not overlap: [0,400] and [400,800] give 400 + 1E-7 < 400,
        // which is false.
        return Math.max (range1[0], range2[0]) + 1.0E-07
            < Math.min (range1[1], range2[1]);
    } // overlapsRange

    private double[] getSpanX(final double bufferX, final double bufferY) {
        // The x extent is bufferX when length-oriented and bufferY when rotated; getSpanY does the
        // opposite.
        return new double[] {
            length, length
                + (lengthOriented ? bufferX : bufferY)};
    }

    private double[] getSpanY(final double bufferX, final double bufferY) {
        return new double[] {
            width, width
                + (lengthOriented ? bufferY : bufferX)};
    } // getSpanY

    public final int accumulateBounds(final double[] bounds,
                                      final double[] centroid,
                                      final double[] shift,
                                      final FrameSpec spec) {
        final int stackCount = this.stackCount;
        final double length = this.length;
        final double width = this.width;
        final boolean lengthOriented = this.lengthOriented;
        final double x, y;

        // bounds holds min x, max x, min y and max y. The caller must seed the mins high and the
        // maxes low for the first stack to set them.
        bounds[0] = Math.min(length, bounds[0]);
        bounds[2] = Math.min(width, bounds[2]);
        if (lengthOriented) {
            bounds[1] = Math.max(bounds[1], length + spec.unitWidth);
            // The centre is the corner plus half the footprint plus a shift, with shift[0] on the
            // unitWidth axis and shift[1] on the unitHeight axis whichever way the stack lies.
            // Example: corner (100, 0), unitWidth 1200, unitHeight 800, no shift and stack 2 give
            // centre (700, 400), add (1400, 800) to centroid and raise max x to 1300.
            x = length + (0.5 * spec.unitWidth + shift[0]);
            bounds[3] = Math.max(bounds[3], width + spec.unitHeight);
            y = width + (0.5 * spec.unitHeight + shift[1]);
        } else {
            bounds[1] = Math.max(bounds[1], length + spec.unitHeight);
            x = length + (0.5 * spec.unitHeight + shift[1]);
            bounds[3] = Math.max(bounds[3], width + spec.unitWidth);
            y = width + (0.5 * spec.unitWidth + shift[0]);
        }
        centroid[0] += stackCount * x;
        centroid[1] += stackCount * y;
        // The returned count lets the caller sum the weights and divide centroid by the total.
        return this.stackCount;
    } // accumulateBounds

    @Override
    public final String toString() {
        return "" + stackCount + " ("
            + length + ", " + width + ") " + lengthOriented;
    } // toString

    // take the stackCount variable and set it
    public final void setStackCount(final int stackCount) {
        this.stackCount = stackCount;
    }

    //return the stackCount value
    public final int getStackCount() {
        return stackCount;
    }

    public UnitLoad (final DataStream in) throws IOException {
        length = in.readDouble();
        width = in.readDouble();

        String label;

        // The stacked marker is optional on read. With it, a count and then the orientation string
        // follow; without it, the string just read is the orientation and stackCount stays 1.
        // writeTo always writes the marker.
        if ((label = in.readString()).equals("stacked")) {
            stackCount = in.readInt();
            label = in.readString();
        }

        // Only Length, in any case, means length-oriented; any other word reads as rotated.
        lengthOriented = label.equalsIgnoreCase("Length");
    }

    public final boolean fitsIn (final double maxLength, final double maxWidth,
                                 final double bufferLength,
                                 final double bufferWidth) {
        // Inclusive comparisons with no tolerance; a rotated stack swaps the two buffers.
        return lengthOriented
            ? length + bufferLength <= maxLength
            && width + bufferWidth <= maxWidth
            : length + bufferWidth <= maxLength
            && width + bufferLength <= maxWidth;
    } // fitsIn

    public final boolean allowsOrientation(FrameSpec frame) {
        // A length-oriented stack needs frame.heightFits, and a rotated one needs frame.widthFits.
        return lengthOriented ? frame.heightFits : frame.widthFits;
    }

    public final boolean fitsLength (final double step, final double maxLength) {
        return step * stackCount <= maxLength;
    } // fitsLength

    public final void writeTo(final DataWriter out) throws IOException {
        out.writeDouble (length);
        out.writeDouble (width);
        out.writeString ("stacked");
        out.writeInt (stackCount);
        if (lengthOriented)
            out.writeString ("Length");
        else
            out.writeString ("Width");
    } // writeTo

    public final void saveState() {
        savedLength = length;
        savedWidth = width;
        savedOriented = lengthOriented;
        savedStackCount = stackCount;
    }

    public final boolean isChanged() {
        // Exact comparisons, so any move, turn or count change counts as a change; all four terms
        // are always evaluated.
        return savedLength != length
            | savedWidth != width
            | savedOriented ^ lengthOriented
            | savedStackCount != stackCount;
    }

    public final void translate(final double lengthGain, final double widthGain) {
        length += lengthGain;
        width += widthGain;
    } // translate

    public final void setLength(final double length) {
        this.length = length;
    }
    public final double getLength() {return length;}
    public final double getWidth() {return width;}
    public final boolean isLengthOriented() {return lengthOriented;}
    public final boolean isAllowed() {return allowed;}

    // implement Comparable method

    @Override
    public final int compareTo (final Object o) {
        final UnitLoad model = (UnitLoad) o;
        int result = 0;
        // Orders by length, then width. stackCount and orientation are ignored, so two stacks at
        // the same corner compare as 0. A non-UnitLoad argument throws ClassCastException.
        if (length < model.length)
            result = -1;
        else if (model.length < length)
            result = 1;
        else if (width < model.width)
            result = -1;
        else if (model.width < width)
            result = 1;
        return result;
    }
} // UnitLoad
