/*
 * Derives support spans and insertion positions along one axis of a load, width or depth, from
 * per-row range bounds, row heights and blocked ranges. These are flat start/end arrays in row
 * coordinates, where half the axis length is the center, and baseOffset converts them to
 * coordinates centered on the load. The constructor keeps the passed arrays by reference, and
 * mergeBlocked rewrites the blocked rows in place. sampleCurve and bestSpan together feed
 * sampleCurveExtended. rowStart must run before slotBounds because it sets selectedRow, and
 * findInsertionRow writes the kind codes into nKind that emitInsertion switches on.
 */
package pallet;

import solver.SpanSolver;
import java.util.ArrayList;
import java.util.Arrays;
import settings.Options;
import app.deck.Overlay;
import app.license.AppUtils;

/**
 * Support slot and insertion state holder.
 * <p>
 * Holds the row ranges and blocked ranges of one layout direction
 * and computes slot bounds and insertion positions from them.
 */
final class SupportSlotSolver {

    /** Parent layout component. Should be considered read-only. */
    final RackDesigner context;

    /** Measures along the load width when true, along its depth otherwise. */
    private boolean topSide;
    /** Lower border value for the layout along depth or width direction */
    double baseOffset;
    double endOffset;
    /** Start/end pairs of the ranges in each row. */
    double[][] rowBounds;
    /**
     * Height of each row, indexed like rowBounds; rowStart, findInsertionRow, validateSupport and
     * the error branch of emitInsertion sum it.
     */
    double[] rowHeights;
    /** Blocked start/end pairs per row. */
    double[][] blockedRanges;
    /** Row set by rowStart; slotBounds works on the row below it. */
    int selectedRow;
    /**
     * Set once from spacing; halfClearance is the half-width of the windows tested in
     * addCandidateSlot.
     */
    private double clearance, halfClearance;
    /** Block kind; kinds 3 and 6 leave out the last row in findInsertionRow. */
    int kind;
    /** The currently evaluated width/depth step used for evaluation. */
    double stepSize;

    /**
     * The arrays are stored without copying, so mergeBlocked's edits also reach the caller's
     * intervals array. stepSize and selectedRow start at zero; rowStart sets selectedRow.
     */
    SupportSlotSolver(RackDesigner ring, boolean topSide,
            double[][] rows, double[] heights,
            double spacing, double step,
            int blockClass, double[][] intervals) {
        context = ring;
        this.topSide = topSide;

        // baseOffset is minus half the chosen dimension, so adding it centers a row coordinate: a
        // width of 1200 gives -600, and row position 100 maps to -500.
        if(topSide) {
            baseOffset = -0.5 * ring.load.getWidth();
        } else {
            baseOffset = -0.5 * ring.load.getDepth();
        }

        rowBounds = rows;
        rowHeights = heights;
        clearance = spacing;
        halfClearance = spacing * 0.5;
        kind = blockClass;
        blockedRanges = intervals;
    }

    /*
     * 
     * STATE EVALUATION
     * 
     */

    /** Find x/y-minimal width between an occupied area and the left bound. */
    final double leftLimit() {
        // Takes the first pair of the last row that has blocked pairs. A pair at least clearance +
        // 1 wide puts the stop just past its start plus clearance; a narrower one uses half of
        // start + end + clearance. The limit is twice the distance from the stop to the center,
        // and a negative result falls through to the wall case. Example: baseOffset -600,
        // clearance 20 and pair [100, 300] give stop 121 and limit 958.
        double limit = -1.0, stop;
        double[] r;
        for(int i = blockedRanges.length - 1; i >= 0; i--) {
            if((r = blockedRanges[i]) != null && r.length > 0) {
                stop = this.clearance + 1.0;
                if(stop <= r[1] - r[0]) {
                    stop = r[0] + 1.0 + this.clearance;
                } else {
                    stop = 0.5 * (r[0] + r[1] + this.clearance);
                }

                limit = -2.0 * (baseOffset + stop);
                break;
            }
        }
        // till wall
        if(limit < 0.0) {
            // With no usable blocked pair the span reaches the walls minus clearance: baseOffset
            // -600 and clearance 20 give 2 * 580 = 1160. A clearance wider than half the axis
            // gives 0.
            stop = -baseOffset - this.clearance;
            if(stop < 0.0) {
                limit = 0.0;
            } else {
                limit = stop * 2.0;
            }
        }
        return limit;
    }

    /** Find x/y-minimal width between an occupied area and the right bound. */
    final double rightLimit() {
        double limit = -1.0, stop;
        double[] r;
        // Works like leftLimit but takes the first row with blocked pairs and keys on the end of
        // its first pair. Pair [100, 300] with clearance 20 and baseOffset -600 gives stop 321 and
        // limit 558.
        for(int i = 0; i < blockedRanges.length; i++) {
            if((r = blockedRanges[i]) != null && 1 < r.length) {
                stop = this.clearance + 1.0;
                if(stop <= r[1] - r[0]) {
                    stop = 1.0 + r[1] + this.clearance;
                } else {
                    stop = 0.5 * (r[0] + r[1] + this.clearance);
                }
                limit = -2.0 * (baseOffset + stop);
                break;
            }
        }
        // till wall
        if(limit < 0.0) {
            // The wall value here is not doubled: baseOffset -600 and clearance 20 give 580, and a
            // negative value becomes 0.
            limit = -baseOffset - this.clearance;
            if(limit < 0.0) {
                limit = 0.0;
            }
        }
        return limit;
    }

    final boolean isUnblocked() {
        // Returns true only when every row entry is null. A row holding an empty array still
        // counts as blocked, and the first non-null entry fixes the result as false.
        boolean b = true;
        for(int i = 0; i < blockedRanges.length; i++) {
            if(blockedRanges[i] != null && blockedRanges.length > 0) {
                b = false;
                i = context.sections.length;
            }
        }
        return b;
    }

    /**
     * Appends the doubled distance between the border and a clearance
     * window around the offset, if that window overlaps a lookup range.
     */
    private int addCandidateSlot(double offset, double width, double[] lookup, int next, double[] target) {
        // The window spans half the clearance on each side of offset; offset 500 with clearance 20
        // gives [490, 510].
        double lowerBound = offset - halfClearance;
        double upperBound = offset + halfClearance;
        int i, limit = lookup.length;
        double lhs = upperBound - 0.000001;
        double rhs = lowerBound + 0.000001;
        // intersection (containing medial axes/mid points)
        int idx = -1;
        // The test holds when a pair starts no later than the window's lower bound and ends no
        // earlier than its upper bound, within about 2e-6. The pair must therefore contain the
        // window, and when several pairs match the last one wins.
        for(i = 0; i < limit; i += 2) {
            if(lookup[i] < rhs + 0.000001 && lhs < lookup[i + 1] + 0.000001) {
                idx = i;
            }
        }

        // A window straddling width adds nothing. A window below width adds twice the gap from its
        // top to width: width 600 with window [490, 510] inside pair [480, 520] gives 180. A
        // window above width adds twice the gap from width to its bottom.
        if(idx < 0) {
            // avoid constraint checks when non-overlapping
        } else if(lowerBound < width) {
            if(upperBound < width + 0.000001) {
                lhs = Math.min(upperBound, width);
                target[next++] = 2.0 * (width - lhs);
            }
        } else {
            lhs = Math.max(lowerBound, lookup[idx]);
            target[next++] = 2.0 * (lhs - width);
        }
        return next;
    }

    private int appendFreeRanges(double width, double[] lookup, int next, double[] target) {
        // Each pair yields three values: two doubled distances from width and their mean. The
        // target therefore needs 1.5 slots per lookup entry. Returns the next free index. Example:
        // width 600, clearance 20 and pair [100, 300] give about 960, 600 and 780.
        int i = 0, start = lookup.length, limit = lookup.length;
        for(; i < limit; i += 2) {
            if(lookup[i] < width) {
                target[next++] = 2.0 * (width - lookup[i] - clearance) - 0.000001;
                // A pair crossing width writes its left value, 0 and their mean, e.g. [500, 700]
                // gives about 160, 0 and 80. The second loop then resumes with the following pair.
                if(lookup[i + 1] > width + 0.000001) {
                    start = i + 2;
                    target[next++] = 0;
                    i = limit;
                } else {
                    target[next++] = 2.0 * (width - lookup[i + 1]);
                }
                target[next] = 0.5 * (target[next - 1] + target[next - 2]);
                next++;
            } else {
                // The first pair at or right of width starts the second loop. If every pair lies
                // left of width, start stays at the array length and the second loop does nothing.
                start = i;
                i = limit;
            }
        }

        for(i = start; i < limit; i += 2) {
            target[next++] = 0.000001 + 2.0 * (lookup[i] - width);
            target[next++] = 2.0 * (lookup[i + 1] - width - clearance) - 0.000001;
            target[next] = 0.5 * (target[next - 1] + target[next - 2]);
            next++;
        }
        return next;
    }

    /**
     * Cuts the given ranges out of every blocked row and drops the
     * remaining pieces that are not wider than the clearance.
     */
    final void mergeBlocked(double[][] intervals) {
        // The row's pairs and the intervals are each walked forward once, so both need ascending
        // order; null intervals are skipped. Trimmed starts are written back into the row's own
        // array before the row is replaced.
        double[] record, target;
        for(int l = 0; l < blockedRanges.length; l++) {
            record = blockedRanges[l];
            // Each interval can split at most one piece in two, so two extra slots per interval
            // are enough room.
            target = new double[record.length + 2 * intervals.length];
            int ptr = 0, i = 0, j = 0;
            double[] r;
            while(i < record.length && j < intervals.length) {
                r = intervals[j];
                if(r == null) {
                    j++;
                } else if(record[i + 1] < r[0] + 0.000001) {
                    // append left
                    target[ptr++] = record[i];
                    // The piece ends before r starts, so it is copied with its end held 1e-6 below
                    // r's start.
                    target[ptr++] = Math.min(record[i + 1], r[0] - 0.000001);
                    i += 2;
                } else if(r[1] < record[i] + 0.000001) {
                    // record -> r -> continue
                    record[i] = Math.max(record[i], r[1] + 0.000001);
                    // r ends before this piece starts, so the piece start is moved just past r's
                    // end if needed, and the next interval is tried.
                    j++;
                } else if(r[0] < record[i] + 0.000001) {
                    // crossing starts
                    if(r[1] + 0.000001 < record[i + 1]) {
                        // record1 = merged -> continue
                        record[i] = r[1] + 0.000001;
                        j++;
                    } else {
                        // record1 is swallowed
                        i += 2;
                    }
                } else {
                    // r starts under record
                    if(r[1] + 0.000001 < record[i + 1]) {
                        // crossing ends
                        target[ptr++] = record[i];
                        // r starts inside the piece: the part before r is emitted, and any part
                        // after r stays for the next interval.
                        target[ptr++] = r[0] - 0.000001;
                        record[i] = r[1] + 0.000001;
                        j++;
                    } else {
                        // r is nested entirely
                        target[ptr++] = record[i];
                        target[ptr++] = r[0] - 0.000001;
                        i += 2;
                    }
                }
            }

            // copy the rest of the record unchanged
            if(i < record.length) {
                System.arraycopy(record, i, target, ptr, record.length - i);
                ptr += record.length - i;
            }

            // cull ranges if merges appear useless
            int limit = ptr;
            ptr = 0;
            for(i = 0; i < limit; i += 2) {
                // Pieces no wider than the clearance, within 1e-6, are dropped. With clearance 20,
                // row [0, 100] cut by interval [40, 90] leaves about [0, 40] and [90, 100], and
                // only the first survives.
                if(clearance < target[i + 1] - target[i] + 0.000001) {
                    target[ptr++] = target[i];
                    target[ptr++] = target[i + 1];
                }
            }
            // Only the first ptr values of target are valid at this point.
            blockedRanges[l] = AppUtils.cloneDoublesPrefix(ptr, target);
        }
    }

    /**
     * Collects the candidate widths of all rows into one array and
     * passes it through mergeClose with a tolerance of 0.01.
     */
    final double[] sampleCurve() {
        double rightBorder;
        // rightBorder equals -baseOffset, the center in row coordinates, so every candidate is a
        // doubled distance from the center, that is, a span symmetric about it.
        if(topSide) rightBorder = 0.5 * context.load.getWidth();
        else rightBorder = 0.5 * context.load.getDepth();
        int i, k, l, next, total = 0;
        double[] tmp1, tmp2, tmp3;
        double[][] profiles = new double[blockedRanges.length][];
        // Every row but the last gets candidates only when it has blocked pairs. These are seven
        // windows near the start, middle and end of each of its own ranges, three windows in each
        // range of the next row, and its free-range values. An unblocked row contributes an empty
        // array.
        for(i = 0; i < blockedRanges.length - 1; i++) {
            tmp1 = rowBounds[i];
            tmp2 = rowBounds[i + 1];
            tmp3 = blockedRanges[i];
            if(tmp3 != null && tmp3.length > 0) {
                next = 0;
                // At most one value is written per window and three per blocked pair, so this size
                // covers the maximum. The 2 * tmp2.length term leaves more room than the three
                // values per pair that row i+1 can need.
                tmp3 = new double[7 * tmp1.length / 2 + 2 * tmp2.length + 3 * tmp3.length / 2];
                for(k = 0; k < tmp1.length; k += 2) {
                    next = addCandidateSlot(tmp1[k] - halfClearance, rightBorder, blockedRanges[i], next, tmp3); // start - c/2
                    next = addCandidateSlot(tmp1[k], rightBorder, blockedRanges[i], next, tmp3); // start
                    next = addCandidateSlot(tmp1[k] + halfClearance, rightBorder, blockedRanges[i], next, tmp3); // start + c/2
                    next = addCandidateSlot(0.5 * (tmp1[k] + tmp1[k + 1]), rightBorder, blockedRanges[i], next, tmp3); // mid
                    next = addCandidateSlot(tmp1[k + 1] - halfClearance, rightBorder, blockedRanges[i], next, tmp3); // end - c/2
                    next = addCandidateSlot(tmp1[k + 1], rightBorder, blockedRanges[i], next, tmp3); // end
                    next = addCandidateSlot(tmp1[k + 1] + halfClearance, rightBorder, blockedRanges[i], next, tmp3); // end + c/2
                }
                for(k = 0; k < tmp2.length; k += 2) {
                    next = addCandidateSlot(tmp2[k] + halfClearance, rightBorder, blockedRanges[i], next, tmp3); // start + c/2
                    next = addCandidateSlot(0.5 * (tmp2[k] + tmp2[k + 1]), rightBorder, blockedRanges[i], next, tmp3); // mid
                    next = addCandidateSlot(tmp2[k + 1] - halfClearance, rightBorder, blockedRanges[i], next, tmp3); // end - c/2
                }
                // The array is trimmed only when skipped windows left it partly unused.
                if((l = appendFreeRanges(rightBorder, blockedRanges[i], next, tmp3)) < tmp3.length) {
                    tmp3 = AppUtils.cloneDoublesPrefix(l, tmp3);
                }
            } else {
                tmp3 = new double[0];
            }

            total += tmp3.length;
            profiles[i] = tmp3;
        }

        // After the loop i is the last row index; that row gets only its free-range values, with
        // 2n+1 slots for the 1.5n it can need.
        tmp1 = blockedRanges[i];
        tmp2 = new double[2 * tmp1.length + 1];
        if((l = appendFreeRanges(rightBorder, tmp1, 0, tmp2)) < tmp2.length) {
            tmp2 = AppUtils.cloneDoublesPrefix(l, tmp2);
        }
        profiles[i] = tmp2;

        k = 0;
        // total covers every row but the last, so the last profile's length is added before the
        // profiles are copied in row order.
        tmp3 = new double[total + profiles[i].length];
        for(i = 0; i < profiles.length; i++) {
            tmp2 = profiles[i];
            if(tmp2.length > 0) {
                System.arraycopy(tmp2, 0, tmp3, k, tmp2.length);
                k += tmp2.length;
            }
        }
        return AppUtils.mergeClose(0.01, tmp3);
    }

    /** The widest span the supports can take: the smaller of the two limits. */
    final double bestSpan() {
        return Math.min(leftLimit(), rightLimit());
    }

    /**
     * The candidate spans of a solver, one per row, widest first, each no wider than the
     * solver's best span.
     */
    static double[][] sampleCurveExtended(SupportSlotSolver solver) {
        double[] samples = solver.sampleCurve();
        double best = solver.bestSpan();
        java.util.ArrayList<double[]> rows = new java.util.ArrayList<double[]>();
        // Reading from the end reverses the merged order. Zeros, such as those from a pair
        // crossing the center, negatives and values above bestSpan plus 1e-6 are all dropped. Each
        // kept sample becomes its own one-element row: samples [80, 600, 780, 960] with best 958
        // give [[780], [600], [80]].
        for(int i = samples.length - 1; i >= 0; i--) {
            if(0.0 < samples[i] && samples[i] <= best + 0.000001) {
                rows.add(new double[] { samples[i] });
            }
        }
        return rows.toArray(new double[rows.size()][]);
    }

    /** Resolve the row spanning the insertion location. */
    final int findBlockingRow(double v0, double v1) {
        double[] r;
        int k, next = -1;
        // Returns the first row, counting from row 0, with a blocked pair covering [v0, v1] within
        // 1e-6, or -1. Setting k and i to their limits ends both loops at the first hit.
        for(int i = 0; i < blockedRanges.length; i++) {
            r = blockedRanges[i];
            for(k = 0; k < r.length; k += 2) {
                if(r[k] < v0 + 0.000001 && v1 < r[k + 1] + 0.000001) {
                    next = i;
                    k = r.length;
                    i = blockedRanges.length;
                }
            }
        }
        return next;
    }

    /*
     * 
     * FINAL INSERTION
     * 
     */

    /**
     * Moves a position lying between the ranges of r onto the next
     * range start (gap true) or the previous range end.
     */
    private static double nearestBound(boolean gap, double pos, double[] r) {
        // Arrays.binarySearch needs r in ascending order. An exact hit or an odd insertion point,
        // meaning inside a range, keeps pos. An even insertion point means pos lies in a gap,
        // before the first range or after the last. Example with r = [0, 100, 200, 300]: pos 150
        // snaps to 200 with gap true and to 100 otherwise. pos 350 snaps to 300 either way, and
        // pos -5 snaps to 0.
        int idx = Arrays.binarySearch(r, pos);
        if(idx < 0 && (idx = -1 - idx) % 2 == 0) {
            if(gap && idx < r.length || idx == 0) {
                pos = r[idx];
            } else {
                pos = r[idx - 1];
            }
        }
        return pos;
    }

    /**
     * Builds a layout of four bounds around the middle of the row
     * below the selected row, snapped onto that row's ranges.
     */
    final SectionState slotBounds() {
        SectionState ret = null;
        double[] bx;
        // Returns null unless rowStart selected a row above 0 and the row below it has ranges.
        if(selectedRow > 0 && ((bx = rowBounds[selectedRow - 1]) != null) && bx.length > 0) {
            double[] slots = new double[4];
            // simple manual failsafe
            double pos = -baseOffset - 0.5 * stepSize - clearance;
            slots[0] = nearestBound(true, pos, bx);
            pos = pos + clearance;
            slots[1] = nearestBound(false, pos, bx);

            pos = pos + stepSize;
            slots[2] = nearestBound(true, pos, bx);
            slots[3] = nearestBound(false, pos + clearance, bx);

            ret = new SectionState(slots);
        }
        return ret;
    }

    private static void clampLeft(double S, double[] a, double[] r) {
        // Finds the last range end at or below S and lowers r[0] to the distance back to it,
        // floored at 0. Since validateSupport starts r at 1.0, only ends within 1.0 matter. For a
        // = [0, 100, 200, 300] and S 100.4, r[0] becomes 0.4.
        int idx = -1;
        for(int i = 1; i < a.length; i += 2) {
            if(a[i] < S + 0.000001) {
                idx = i;
            } else {
                i = a.length;
            }
        }
        if(idx >= 0) {
            r[0] = Math.min(r[0], S - a[idx]);
            r[0] = Math.max(0.0, r[0]);
        }
    }

    private static void clampRight(double S, double[] a, double[] r) {
        // Finds the first range start at or above S by scanning starts from the end, and lowers
        // r[1] to the distance up to it, floored at 0. For the same a and S 199.7, r[1] becomes
        // 0.3.
        int idx = -1;
        for(int i = a.length - 2; i >= 0; i -= 2) {
            if(S < a[i] + 0.000001) {
                idx = i;
            } else {
                i = 0;
            }
        }
        if(idx >= 0) {
            r[1] = Math.min(r[1], a[idx] - S);
            r[1] = Math.max(0.0, r[1]);
        }
    }

    private double gapToRight(double offset, double[] bx) {
        // Returns the distance from offset + clearance back to the nearest start in bx at or below
        // it, capped at 1.0. The ascending scan stops at the first start above it.
        double limit = 1.0;
        double bound = offset + clearance;
        for(int i = 0; i < bx.length; i += 2) {
            if(bx[i] < bound + 0.000001) {
                limit = Math.min(limit, bound - bx[i]);
            } else {
                i = bx.length;
            }
        }
        return limit;
    }

    private double gapToLeft(double value, double[] bx) {
        // Returns the distance from value - clearance up to the nearest end in bx at or above it,
        // capped at 1.0, scanning ends downward.
        double v, limit = 1.0;
        double S = value - clearance;
        for(int i = bx.length - 1; i > 0; i -= 2) {
            if(S < bx[i] + 0.000001) {
                v = bx[i] - S;
                limit = Math.min(limit, v);
            } else {
                i = 0;
            }
        }
        return limit;
    }

    private int writeLeftSlot(int upper, int lower, double limit, int index, double[] s) {
        // s[index] becomes at least limit + s[lower] - clearance and at least 0.1 above s[upper],
        // then is shifted by baseOffset; the returned 3 is stored as the lock code.
        s[index] = Math.max(limit + (s[lower] - clearance), s[upper] + 0.1);
        s[index] += baseOffset;
        return 3;
    }

    private int writeRightSlot(int upper, int lower, double limit, int index, double[] s) {
        // s[index] becomes at most s[upper] + clearance - limit and at least 0.1 below s[lower],
        // then is shifted by baseOffset; the returned 2 is stored as the lock code.
        s[index] = Math.min(s[upper] + clearance - limit, s[lower] - 0.1);
        s[index] += baseOffset;
        return 2;
    }

    final String validateSupport(double depth, int first, double[] slots, int[] lock) {
        String message = null;
        double v;

        // slots needs six values: 0 to 2 for the first support and 3 to 5 for the second. r starts
        // at the 1.0 cap and shrinks to how close slots 0 and 3 sit above a range end, and slots 2
        // and 5 below a range start. The rows checked run from first upward until their heights
        // total at least 0.1.
        double[] r = { 1.0, 1.0 };
        if(first < rowBounds.length) {
            double sum = 0.0;
            for(int i = first; sum < 0.1; i++) {
                clampLeft(slots[0], rowBounds[i], r);
                clampLeft(slots[3], rowBounds[i], r);
                clampRight(slots[2], rowBounds[i], r);
                clampRight(slots[5], rowBounds[i], r);
                sum += rowHeights[i];
            }
        }
        double gap = clearance - 0.000001;
        // The gap pairs come from the row below first, so first must be at least 1 even when the
        // clamping loop is skipped.
        double[] gaps = SpanSolver.computeGaps(gap, rowBounds[first - 1]);

        // For each support at most one side is corrected, and the left test takes precedence. The
        // fix rewrites slot 1 or 4 and sets that support's lock entry. When no test fires, lock is
        // left unchanged and null is returned.
        if((v = gapToLeft(slots[2], gaps)) < r[1]) {
            message = "Support is too close to edge.";

            lock[0] = writeLeftSlot(0, 2, v, 1, slots);
        } else if((v = gapToRight(slots[0], gaps)) < r[0]) {
            message = "Support is too close to edge.";

            lock[0] = writeRightSlot(0, 2, v, 1, slots);
        }

        if((v = gapToLeft(slots[5], gaps)) < r[1]) {
            message = "Support is too close to edge.";

            lock[1] = writeLeftSlot(3, 5, v, 4, slots);
        } else if((v = gapToRight(slots[3], gaps)) < r[0]) {
            message = "Support is too close to edge.";

            lock[1] = writeRightSlot(3, 5, v, 4, slots);
        }
        return message;
    }

    final void emitInsertion(double enter, int offset, int[] rows,
            int[] nKind, double[] slot, int kinds, Overlay parent, AppFrame dst) {
        double[] s;
        // offset 0 uses slots 0 to 2; any other offset uses slots 3 to 5. Codes not listed,
        // including 5 and the count + 9 codes from findInsertionRow, go to the default branch.
        switch(nKind[offset]) {
        case 0:
            return;

        case 1:
        case 2:
        case 3:
            // The incoming enter is replaced by the support's middle slot.
            if(offset == 0) {
                enter = slot[1];
            } else {
                enter = slot[4];
            }
            dst.placeSlot(nKind[offset], enter, kinds, parent);
            break;
        case 4:
            double bound, r;
            dst.message = "Valid insertion slot not present.";
            ArrayList<Overlay> slots = dst.slots;
            // Case 4 walks the row's ranges against the span from the support's first to third
            // slot. A range starting inside the span gets an overlay at its start. A range ending
            // inside the span gets a highlighted overlay at its end, and that end becomes the new
            // lower bound. A range reaching past the span's end stops the walk and highlights
            // parent. Overlay positions are shifted by baseOffset.
            s = rowBounds[rows[offset]];
            // check collision
            boolean prep = false;
            if(offset == 0) {
                bound = slot[0];
                r = slot[2];
            } else {
                bound = slot[3];
                r = slot[5];
            }
            for(int i = 1; i < s.length; i += 2) {
                if(s[i - 1] + 0.000001 < r && bound + 0.000001 < s[i]) {
                    if(bound + 0.000001 < s[i - 1]) {
                        // add upper slot
                        slots.add(parent.newOverlay(false, kinds, s[i - 1] + baseOffset));

                        if(r < s[i] + 0.000001) {
                            // contained
                            prep = true;
                            i = s.length;
                        } else {
                            // add lower slot
                            bound = s[i];
                            Overlay t = parent.newOverlay(false, kinds, s[i] + baseOffset);
                            t.mark(Overlay.HIGHLIGHT);
                            slots.add(t);
                        }
                    } else if(s[i] + 0.000001 < r) {
                        // add lower slot
                        bound = s[i];
                        Overlay t = parent.newOverlay(false, kinds, s[i] + baseOffset);
                        t.mark(Overlay.HIGHLIGHT);
                        slots.add(t);
                    } else {
                        // overlay whole
                        prep = true;
                        i = s.length;
                    }
                }
            }

            if(prep) parent.mark(Overlay.HIGHLIGHT);
            break;
        case 6:
        case 7:
        case 8:
            dst.placeBlock(baseOffset, offset, nKind[offset], slot, parent);
            break;
        default: // insertion error visual
            dst.message = "Insertion area is not tall enough.";
            int v = rows[offset];
            double b = 0;
            int k = nKind[offset];
            // Sums the heights of nKind - 9 rows, starting at rows[offset]. Code 11 with
            // rows[offset] 2 adds rowHeights[2] and rowHeights[3], while codes of 9 or less leave
            // b at 0.
            for(; k > 9; k--) {
                b += rowHeights[v];
                v++;
            }

            ArrayList<Overlay> slots2 = dst.slots;

            // If enter is below that free height, parent is highlighted. Otherwise a highlighted
            // overlay is placed at parent's second bound plus the excess enter - b.
            if(enter < b) {
                // highlight colliding parent
                parent.mark(Overlay.HIGHLIGHT);
            } else {
                // place erroneous slot on top
                double[] bs = parent.getBounds();
                enter = bs[1] + enter - b;

                Overlay t = parent.newOverlay(false, 1, enter);
                t.mark(Overlay.HIGHLIGHT);
                slots2.add(t);
            }
            break;
        }
    }

    /** Selects the row and returns the start position for an insertion of the given height. */
    double rowStart(double height, int row) {
        // Rows up to 4 start at half the gap between load height and height, less the heights of
        // earlier rows. Load height 2000, height 300 and rows of 100 and 150 give 850 - 250 = 600
        // for row 2. Any higher row gets -0.5 * (height + load height), here -1150.
        selectedRow = row;
        double pos;
        if(4 >= row) {
            pos = 0.5 * (context.load.getHeight() - height);
            for(int i = 0; i < row; i++) {
                pos -= rowHeights[i];
            }
            return pos;
        }
        pos = -0.5 * (height + context.load.getHeight());
        return pos;
    }

    /**
     * Searches the rows from the last one down for a range part between
     * lo and hi; writes its bounds into out and returns the row or -1.
     */
    int findOpenRow(double lo, double hi, double[] out) {
        int found = -1;
        // Rows are tried from the last one down, and the first match wins. out[0] becomes lo when
        // lo lies inside a range, otherwise the first range start above lo. out[1] becomes hi when
        // hi lies inside a range, otherwise the last range end below hi. A row matches when out[0]
        // < out[1]. Example: r = [0, 100, 200, 300] with lo 50 and hi 250 gives [50, 250]. out may
        // be written for rows that fail, so read it only when the result is not -1.
        for(int row = rowBounds.length - 1; row >= 0; row--) {
            double[] r = rowBounds[row];
            int start = -1;
            for(int k = r.length - 2; k >= 0; k -= 2) {
                if(lo < r[k] + 0.000001) {
                    start = k;
                } else {
                    break;
                }
            }
            int idx = start;
            if(start >= 0) {
                if(idx != 0 && !(r[idx - 1] < lo + 0.000001)) {
                    out[0] = lo;
                } else {
                    out[0] = r[idx];
                }
            } else {
                // Every start lies below lo, so the row can match only when its last range reaches
                // past lo.
                idx = r.length - 1;
                if(r[idx] < lo + 0.000001) {
                    idx = -1;
                } else {
                    out[0] = lo;
                }
            }
            if(idx >= 0) {
                int end = -1;
                for(int k = 1; k < r.length; k += 2) {
                    if(r[k] < hi + 0.000001) {
                        end = k;
                    } else {
                        break;
                    }
                }
                if(end >= 0) {
                    if(end != r.length - 1 && !(hi < r[end + 1] + 0.000001)) {
                        out[1] = hi;
                    } else {
                        out[1] = r[end];
                    }
                    if(out[0] < out[1]) {
                        found = row;
                        break;
                    }
                } else if(r[0] + 0.000001 < hi && out[0] < hi) {
                    out[1] = hi;
                    found = row;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Finds the row below the first run of free rows that is tall enough
     * for the given height; writes a fallback kind into nKind if none is.
     */
    int findInsertionRow(double height, double lo, double hi, int side, int[] nKind) {
        int length = rowBounds.length;
        // hits marks each row that has a range overlapping the open interval lo..hi by more than
        // 1e-6. With no hit at all, the method returns -1 and leaves nKind unchanged.
        if(kind == 6 || kind == 3) {
            length--;
        }
        int[] hits = new int[length];
        int row = -1;
        boolean blocked = false;
        for(int i = 0; i < length; i++) {
            double[] r = rowBounds[i];
            for(int k = 0; k < r.length; k += 2) {
                if(lo + 0.000001 < r[k + 1] && r[k] + 0.000001 < hi) {
                    blocked = true;
                    hits[i]++;
                    break;
                }
            }
        }
        if(blocked) {
            double free = 0.0;
            int firstFree = -1;
            int runStart = -1;
            int count = 0;
            // Row 0 is never a candidate. Heights of consecutive unhit rows are summed, and the
            // sum restarts after each hit row. The first run reaching height selects its first
            // row, and the row below that is returned. Example: heights [50, 100, 100, 200], rows
            // 0 and 1 hit and height 250 give a run from row 2 that reaches 300 at row 3, so the
            // result is 1.
            for(int i = 1; i < length; i++) {
                if(hits[i] == 0) {
                    if(firstFree < 0) {
                        firstFree = i;
                    }
                    if(free == 0.0) {
                        count = 0;
                        runStart = i;
                    }
                    free += rowHeights[i];
                    if(height < free + 0.000001) {
                        row = runStart;
                        break;
                    } else {
                        count++;
                    }
                } else {
                    free = 0.0;
                }
            }
            // Without a tall enough run but with some free row, nKind gets 9 plus the length of
            // the last run scanned, and the row below the first free row is returned. With no free
            // row the code is 4 and the result is 0, or 1 when the load is not custom and the
            // fallback option is on.
            if(--row < 0) {
                if(firstFree >= 0) {
                    nKind[side] = count + 9;
                    return firstFree - 1;
                }
                nKind[side] = 4;
                row = 0;
                if(!context.load.isCustom() && Options.isFallbackEnabled()) {
                    return 1;
                }
            }
            return row;
        }
        return row;
    }

    /** Copies the blocked ranges shifted by the base offset; empty rows become empty arrays. */
    double[][] shiftedBlockedRanges() {
        // New arrays are built, so blockedRanges itself stays unchanged. With baseOffset -600,
        // pair [100, 300] becomes [-500, -300]. Null rows also become empty arrays.
        double[][] ret = new double[blockedRanges.length][];
        for(int i = 0; i < ret.length; i++) {
            double[] r;
            if((r = blockedRanges[i]) != null && r.length != 0) {
                ret[i] = new double[r.length];
                for(int k = 0; k < r.length; k++) {
                    ret[i][k] = r[k] + baseOffset;
                }
            } else {
                ret[i] = new double[0];
            }
        }
        return ret;
    }

}
