/*
 * Builds a list of candidate Track layouts for one FrameSpec by trying rows of unit loads in
 * different orientation mixes. The constructor describes each candidate row as a boolean array
 * with one cell per unit load. It hands that array to addUnitRow, and to addRotatedRow when both
 * footprints side by side fit the frame width; fillAlternating rewrites the array into a
 * spread-out pattern for further candidates. useGrid, gapX and gapY are written into the shared
 * frame as candidates are built. Callers read the results in build order through addAllTo or
 * toArray.
 */
package app.layout3;

import java.util.Arrays;
import java.util.Vector;

public final class LayoutBuilder {
    private Vector layouts = new Vector();
    private boolean anyFit = false;

    LayoutBuilder(final double lengthWithSpace,
                  final double widthWithSpace,
                  final FrameSpec frame) {
        boolean[] orientation;
        // useGrid stays true unless both orientations fit, in which case it is cleared below
        // before the mixed rows are built.
        frame.useGrid = true;

        // A zero heightCapacity gives an empty array, which addUnitRow skips.
        orientation = new boolean[frame.heightCapacity];

        if (frame.heightFits) {
            Arrays.fill(orientation, true);
            addUnitRow(frame, orientation);
        }

        if (frame.widthFits) {
            addUnitRow(frame, new boolean[frame.widthCapacity]);
            if (frame.heightFits) {
                frame.useGrid = false;
                if (frame.unitWidth + frame.unitHeight <= frame.width
                    && frame.widthCapacity + frame.heightCapacity
                    <= frame.maxTotal)
                    layouts.add (new Track (frame));

                // Each pass adds one true cell and fills the gap left after rows times
                // widthWithSpace with as many lengthWithSpace columns as fit. Example: height 10,
                // widthWithSpace 2 and lengthWithSpace 3 give gap 8 and [T,F,F], then gap 6 and
                // [T,T,F,F], then gap 4 and [T,T,T,F], and the loop stops at gap 2.
                int rows = 1;
                for (double gap = frame.height - widthWithSpace;
                     lengthWithSpace <= gap; gap -= widthWithSpace) {
                    final int columns = (int) (gap / lengthWithSpace);

                    Arrays.fill(orientation = new boolean[rows + columns],
                                0, rows, true);
                    addUnitRow(frame, orientation);

                    // rows < columns keeps count below half the row, which fillAlternating needs
                    // to stay inside the array.
                    if (rows < columns) {
                        if (widthWithSpace <= lengthWithSpace)
                            addRotatedRow(frame, orientation);

                        fillAlternating(rows, true, orientation);
                        addUnitRow(frame, orientation);
                        if (widthWithSpace <= lengthWithSpace)
                            addRotatedRow(frame, orientation);
                    } else {
                        if (lengthWithSpace <= widthWithSpace
                            || rows == columns)
                            addRotatedRow(frame, orientation);
                        // With one row, columns is also one here, and the alternating pattern
                        // would equal the row just added.
                        if (1 < rows) {
                            fillAlternating(columns, false, orientation);
                            addUnitRow(frame, orientation);
                            if (lengthWithSpace <= widthWithSpace)
                                addRotatedRow(frame, orientation);
                        }
                    }
                    rows++;
                }
            }
        }
    } // LayoutBuilder

    private void addUnitRow(final FrameSpec frame,
                            final boolean[] orientation) {
        // Empty rows and layouts with a zero total are dropped; anyFit records whether any kept
        // layout is complete.
        if (0 < orientation.length) {
            final Track layout;
            if ((layout = new Track
                 (frame, orientation)).getTotal() > 0) {
                anyFit |= layout.isComplete();
                layouts.add(layout);
            }
        }
    }

    private void
        addRotatedRow(final FrameSpec frame, final boolean[] orientation) {
        if (0 < orientation.length) {
            final boolean combined =
                frame.unitWidth + frame.unitHeight <= frame.width
                && 2 * orientation.length <= frame.maxTotal;
            if (combined) {
                frame.gapX = 0.0;
                frame.gapY = 0.0;

                // Sums the sizes along the row: a true cell adds unitHeight to gapX and unitWidth
                // to gapY, and a false cell does the opposite.
                for (int i = 0; i < orientation.length; i++)
                    if (orientation[i]) {
                        frame.gapX += frame.unitHeight;
                        frame.gapY += frame.unitWidth;
                    } else {
                        frame.gapX += frame.unitWidth;
                        frame.gapY += frame.unitHeight;
                    }

                final int endIndex;

                // Two or more cells turn the sums into even spacing over the frame height.
                // Example: [T,F] with unitWidth 1, unitHeight 2 and height 10 gives sums 3 and 3,
                // then gaps (10-3)/1 = 7. A single cell keeps the sums.
                if ((endIndex = orientation.length - 1) > 0) {
                    frame.gapX = (frame.height - frame.gapX) / endIndex;
                    frame.gapY = (frame.height - frame.gapY) / endIndex;
                }

                // A negative gap means the row is longer than the frame height, so no layout is
                // built. The (orientation, frame) argument order differs from the call in
                // addUnitRow.
                if (0.0 <= frame.gapX && 0.0 <= frame.gapY) {
                    final Track layout;
                    if ((layout = new Track
                         (orientation, frame)).getTotal() > 0) {
                        anyFit |= layout.isComplete();
                        layouts.add(layout);
                    }
                }
            }
        }
    } // addRotatedRow

    private static void fillAlternating
        (final int count, final boolean value, final boolean[] orientation) {
        Arrays.fill (orientation, !value);

        // Example: length 5 and count 2 give index 1 + (5-4)/2 = 1, so cells 1 and 3 are set,
        // which is [F,T,F,T,F] for value true.
        int index = 1 + (orientation.length - 2 * count) / 2;
        // Set every second cell, centred in the row.

        for (int i = 0; i < count; i++) {
            orientation[index] = value;
            index += 2;
        }
    } // fillAlternating

    /**
     * Append the layouts to the supplied collection.
     **/
    public final void addAllTo(Vector dest) {
        for (Object layout : layouts)
            dest.add(layout);
    } // addAllTo

    public final Track[] toArray() {
        Track[] array = new Track[layouts.size()];
        layouts.toArray(array);
        return array;
    }
} // LayoutBuilder
