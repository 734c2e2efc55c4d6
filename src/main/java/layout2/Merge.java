/*
 * Merge describes joining two blocks along an edge of equal length: type 0 puts first right of
 * second, 1 left of it, 2 on top and 3 underneath. The constructor derives the move that brings
 * first's facing corner onto second's, and compareWith ranks candidates by shared edge length,
 * then by displacement. mergeInto applies that move to first's cells, builds the joined grid and
 * swaps both blocks in the list for one new Block.
 */
package layout2;

import java.util.ArrayList;
import java.util.Arrays;

final class Merge implements Comparable
{
    private Block first;
    
    private Block second;
    
    private int mergeType;
    
    /**
     * Length of the shared edge in cells: rows for the side-by-side types 0 and 1, columns for the
     * stacked types 2 and 3.
     */
    private int span;
    
    private double[] delta;
    
    /**
     * Absolute x and y moves, sorted ascending so that index 1 is the larger one.
     */
    private double[] absDelta;
    
    private PalletPanel owner;
    
    Merge(final PalletPanel owner, final int mergeType, final Block first, final Block second) {
        this.owner = owner;
        this.absDelta = new double[2];
        this.first = first;
        this.second = second;
        this.mergeType = mergeType;
        this.span = first.cols;
        if (mergeType == 0 || mergeType == 1) {
            this.span = first.cells.length;
        }
        PackageBox firstCorner = null;
        PackageBox secondCorner = null;
        switch (mergeType) {
            case 0: {
                firstCorner = first.cells[0][0];
                secondCorner = second.cells[0][second.cols - 1];
                break;
            }
            case 1: {
                firstCorner = first.cells[0][first.cols - 1];
                secondCorner = second.cells[0][0];
                break;
            }
            case 2: {
                firstCorner = first.cells[first.cells.length - 1][0];
                secondCorner = second.cells[0][0];
                break;
            }
            case 3: {
                firstCorner = first.cells[0][0];
                secondCorner = second.cells[second.cells.length - 1][0];
                break;
            }
        }
        // For type 1, first's top-right at (4, 6) and second's top-left at (10, 8) give delta {6,
        // 2}: first's right edge meets second's left edge and the tops line up.
        double deltaX = 0.0;
        double deltaY = 0.0;
        switch (mergeType) {
            case 0: {
                deltaX = secondCorner.bounds[1] - firstCorner.bounds[0];
                deltaY = secondCorner.bounds[3] - firstCorner.bounds[3];
                break;
            }
            case 1: {
                deltaX = secondCorner.bounds[0] - firstCorner.bounds[1];
                deltaY = secondCorner.bounds[3] - firstCorner.bounds[3];
                break;
            }
            case 2: {
                deltaX = secondCorner.bounds[0] - firstCorner.bounds[0];
                deltaY = secondCorner.bounds[3] - firstCorner.bounds[2];
                break;
            }
            case 3: {
                deltaX = secondCorner.bounds[0] - firstCorner.bounds[0];
                deltaY = secondCorner.bounds[2] - firstCorner.bounds[3];
                break;
            }
        }
        this.delta = new double[] { deltaX, deltaY };
        absDelta[0] = Math.abs(this.delta[0]);
        absDelta[1] = Math.abs(this.delta[1]);
        Arrays.sort(absDelta);
    }
    
    /**
     * Only first is moved. Type 0 joins each row as second then first, type 1 as first then
     * second; type 2 stacks first above second and type 3 second above first. The new block keeps
     * first's orientation.
     */
    final void mergeInto(final ArrayList list) {
        first.computeBounds();
        second.computeBounds();
        first.setBounds(delta);
        PackageBox[][] rows = null;
        int cols = 0;
        switch (mergeType) {
            case 0: {
                cols = first.cols + second.cols;
                rows = joinColumns(second.cols, first.cols, second.cells, first.cells);
                break;
            }
            case 1: {
                cols = first.cols + second.cols;
                rows = joinColumns(first.cols, second.cols, first.cells, second.cells);
                break;
            }
            case 2: {
                cols = first.cols;
                rows = concatRows(first.cells, second.cells);
                break;
            }
            case 3: {
                cols = first.cols;
                rows = concatRows(second.cells, first.cells);
                break;
            }
        }
        list.remove(first);
        list.remove(second);
        // The new Block claims every cell and locks its interior.
        final Block group = new Block(owner, first.vertical, cols, rows);
        group.computeBounds();
        list.add(group);
    }
    
    /**
     * Row arrays are shared by reference, not copied.
     */
    private static PackageBox[][] concatRows(final PackageBox[][] top, final PackageBox[][] bottom) {
        final int topLength = top.length;
        final int bottomLength = bottom.length;
        final PackageBox[][] result = new PackageBox[topLength + bottomLength][];
        System.arraycopy(top, 0, result, 0, topLength);
        System.arraycopy(bottom, 0, result, topLength, bottomLength);
        return result;
    }
    
    /**
     * Row i of the result is left's row i followed by right's row i, so one-row blocks of 1 and 3
     * columns give one row of 4; the row count comes from left.
     */
    private static PackageBox[][] joinColumns(final int leftCols, final int rightCols, final PackageBox[][] left, final PackageBox[][] right) {
        final PackageBox[][] result = new PackageBox[left.length][leftCols + rightCols];
        for (int i = 0; i < left.length; ++i) {
            System.arraycopy(left[i], 0, result[i], 0, leftCols);
            System.arraycopy(right[i], 0, result[i], leftCols, rightCols);
        }
        return result;
    }
    
    @Override
    public final int compareTo(final Object o) {
        return compareWith((Merge) o);
    }
    
    /**
     * A negative result means this merge ranks ahead. A longer shared edge wins; for equal spans
     * the smaller displacement wins, and equal displacements return 0.
     */
    public final int compareWith(final Merge merge) {
        int result;
        if ((result = merge.span - this.span) == 0) {
            double difference;
            // The larger component is compared first and the smaller decides ties, so {1, 5} ranks
            // ahead of {4, 6}.
            if ((difference = absDelta[1] - merge.absDelta[1]) == 0.0) {
                difference = absDelta[0] - merge.absDelta[0];
            }
            if (difference < 0.0) {
                result = -1;
            }
            else if (0.0 < difference) {
                result = 1;
            }
        }
        return result;
    }
}
