/*
 * Block holds a rectangular grid of PackageBox cells, row 0 on top, which is placed and moved on
 * the pallet as one unit. A block is built from a single box, a pair, a downward run, a copy of
 * another block, a given grid, or a rectangle carved out of clusters, in which case the cut links
 * and split rows are repaired. Every constructor except the single-box one points each cell's
 * group at the new block. place() fits the grid near the extents of owner.centerOfMass by repeated
 * shift checks against the pallet edges and other placed boxes, then lays the cells out at the
 * owner's cell size. bestMerge() scores side-by-side and stacked joins with another block through
 * Merge.
 */
package layout2;

import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.JOptionPane;

import app.license.AppUtils;

final class Block {

    /**
     * Rows of boxes, read as cells[row][column] with cols entries per row; row 0 is the top row
     * and column 0 the left one.
     */
    PackageBox[][] cells;
    
    int cols;
    
    int spanCount;
    
    boolean visited;
    
    /**
     * Chooses cell orientation in place(): true lays boxWidthLimit across and boxDepthLimit down,
     * false swaps them.
     */
    boolean vertical;
    
    /**
     * Left, right, bottom and top edges, in that order; only the single-box constructor and
     * updateBounds assign it.
     */
    double[] bounds;
    
    double[] margins;
    
    final PalletPanel owner;
    
    /**
     * Rebuilds the source grid's shape from another box array: each source cell's visited value is
     * the index of its counterpart in boxes, and that counterpart is claimed by this block. bounds
     * is not assigned here.
     */
    Block(final PalletPanel palletPanel, final Block source, final PackageBox[] boxes) {
        cells = null;
        visited = false;
        owner = palletPanel;
        vertical = source.vertical;
        cols = source.cols;
        cells = new PackageBox[source.cells.length][cols];
        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cols; ++j) {
                (cells[i][j] = boxes[source.cells[i][j].visited]).group = this;
            }
        }
    }
    
    /**
     * Wraps one box as a 1x1 block holding a copy of the box's bounds; the box's group is not set
     * here.
     */
    Block(final PalletPanel palletPanel, final PackageBox packageBox) {
        cells = null;
        visited = false;
        owner = palletPanel;
        spanCount = 1;
        cols = 1;
        cells = new PackageBox[1][1];
        cells[0][0] = packageBox;
        bounds = AppUtils.cloneDoubles(packageBox.bounds);
        (margins = new double[2])[0] = -bounds[0];
        margins[1] = -bounds[3];
    }
    
    /**
     * With stacked, firstBox sits above secondBox in one column; otherwise both share one row,
     * with firstBox on the left.
     */
    Block(final PalletPanel palletPanel, final boolean vertical, final boolean stacked, final PackageBox firstBox, final PackageBox secondBox) {
        cells = null;
        visited = false;
        owner = palletPanel;
        this.vertical = vertical;
        firstBox.group = this;
        secondBox.group = this;
        if (stacked) {
            cols = 1;
            cells = new PackageBox[2][1];
            cells[0][0] = firstBox;
            cells[1][0] = secondBox;
        }
        else {
            final PackageBox[] row = { firstBox, secondBox };
            cells = new PackageBox[1][];
            cells[0] = row;
            cols = 2;
        }
    }
    
    /**
     * Takes the caller's grid array itself, without copying it, claims each cell and then locks
     * the interior cells.
     */
    Block(final PalletPanel palletPanel, final boolean vertical, final int cols, final PackageBox[][] cells) {
        this.cells = null;
        visited = false;
        owner = palletPanel;
        this.vertical = vertical;
        this.cells = cells;
        this.cols = cols;
        for (int i = 0; i < cells.length; ++i) {
            final PackageBox[] row = cells[i];
            for (int k = 0; k < cols; ++k) {
                row[k].group = this;
            }
        }
        markInterior();
    }
    
    /**
     * Builds one column from packageBox downward through neighbor 2, stopping before the first box
     * that already has a group.
     */
    Block(final PalletPanel palletPanel, final PackageBox packageBox, final byte marker) {
        cells = null;
        visited = false;
        owner = palletPanel;
        vertical = packageBox.style.reversed;
        int rows = 1;
        // Counting first sizes the array exactly; the fill loop below then walks the same chain
        // for that many rows.
        for (PackageBox neighbor = packageBox.getNeighbor(2); neighbor != null && neighbor.group == null; neighbor = neighbor.getNeighbor(2)) {
            ++rows;
        }
        cells = new PackageBox[rows][1];
        cols = 1;
        cells[0][0] = packageBox;
        packageBox.group = this;
        PackageBox next = packageBox.getNeighbor(2);
        for (int i = 1; i < rows; ++i) {
            cells[i][0] = next;
            next.group = this;
            next = next.getNeighbor(2);
        }
    }
    
    /**
     * Consistency check: each cell's visited index must be non-negative, below boxes.length and
     * not yet set in seen, and the cell's group must be non-null. A cell that passes sets its bit;
     * a failure only prints a message, and the walk goes on.
     */
    final void markCells(final PackageBox[] boxes, final BitSet seen) {
        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cols; ++j) {
                final int index;
                if ((index = cells[i][j].visited) < 0) {
                    System.out.println("check = " + index);
                }
                else if (boxes.length <= index) {
                    System.out.println(boxes.length + " <= " + index);
                }
                else if (seen.get(index)) {
                    System.out.println("repeat " + index);
                }
                else if (cells[i][j].group == null) {
                    System.out.println(index + " missing buddies");
                }
                else {
                    seen.set(index);
                }
            }
        }
    }
    
    /**
     * Carves a grid size[0] columns wide and size[1] rows tall, with packageBox at its top-left.
     * It clears the links above the top row, each cell's left and down links, the right link of
     * the box before each row and the left link of the box after it. Clusters whose rows were
     * split are then repaired.
     */
    Block(final PalletPanel palletPanel, final PackageBox packageBox, final int[] size, final ArrayList clusters) {
        cells = null;
        visited = false;
        owner = palletPanel;
        vertical = packageBox.style.reversed;
        cols = size[0];
        cells = new PackageBox[size[1]][cols];
        PackageBox rowStart = packageBox;
        PackageBox topBox = packageBox;
        for (int i = 0; i < cols; ++i) {
            PackageBox neighbor;
            // Drops the link above each top-row box from both sides, so the box above no longer
            // points down into the block.
            if ((neighbor = topBox.getNeighbor(3)) != null) {
                neighbor.setNeighbor(2, null);
                topBox.setNeighbor(3, null);
            }
            topBox = topBox.getNeighbor(1);
        }
        // rowStart moves down before this row's down links are cleared, because that walk depends
        // on them.
        for (int j = 0; j < size[1]; ++j) {
            final PackageBox rowFirst = rowStart;
            rowStart = rowStart.getNeighbor(2);
            final Cluster anchor = rowFirst.anchor;
            PackageBox previous;
            if ((previous = rowFirst.getNeighbor(0)) != null) {
                previous.setNeighbor(1, null);
            }
            PackageBox next = null;
            PackageBox current = rowFirst;
            for (int k = 0; k < cols; ++k) {
                next = current.getNeighbor(1);
                current.setNeighbor(0, null);
                current.setNeighbor(2, null);
                cells[j][k] = current;
                current.group = this;
                current = next;
            }
            // whatever is left of the row stays in its own cluster
            if (next != null) {
                next.setNeighbor(0, null);
                // A row that began its cluster hands the cluster to the remainder. A row cut from
                // the middle keeps the left part in anchor and gives the right part a new cluster.
                if (previous == null) {
                    anchor.first = next;
                }
                else {
                    clusters.add(new Cluster(palletPanel, next, clusters));
                }
            }
            else if (previous == null) {
                clusters.remove(anchor);
            }
        }
        markInterior();
    }
    
    private double width() {
        return bounds[1] - bounds[0];
    }
    
    private double height() {
        return bounds[3] - bounds[2];
    }
    
    /**
     * Reads the extent from two corners only: left and top from cells[0][0], right and bottom from
     * the last cell. It returns a new array and leaves bounds unchanged.
     */
    final double[] computeBounds() {
        final double[] result = new double[4];
        final PackageBox firstBox = cells[0][0];
        result[0] = firstBox.bounds[0];
        result[3] = firstBox.bounds[3];
        final PackageBox packageBox = cells[cells.length - 1][cols - 1];
        result[1] = packageBox.bounds[1];
        result[2] = packageBox.bounds[2];
        return result;
    }
    
    final void updateBounds() {
        this.bounds = this.computeBounds();
    }
    
    /**
     * True when the intervals between indices low and high share more than 1e-10, so edges that
     * only touch do not count.
     */
    final boolean overlaps(final int low, final int high, final double[] other) {
        return 1.0E-10 < Math.min(bounds[high], other[high]) - Math.max(bounds[low], other[low]);
    }
    
    /**
     * Gives the shift along one axis (index 0 for x, 2 for y) that moves range out of other. For
     * range [2,5], other [0,3] gives +1, other [4,7] gives -1, and other [6,8] gives 0.
     */
    private static double calcShift(final double[] range, final int index, final double[] other) {
        double shift = 0.0;
        if (other[index] < range[index]) {
            shift = Math.max(0.0, other[index + 1] - range[index]);
        }
        else if (other[index] < range[index + 1]) {
            shift = Math.min(0.0, other[index] - range[index + 1]);
        }
        return shift;
    }
    
    // Moves the range by the first pending shift on this axis; returns true when nothing was moved.
    private static boolean applyShift(final double[] range, final int index, final double[] shifts, final boolean[] used) {
        boolean unchanged = true;
        double shift = shifts[index];
        // A pending shift in slot index hides slot index+1 even when it is already used, so the
        // upper slot is tried only when the lower one is near zero.
        if (1.0E-10 < Math.abs(shift)) {
            if (!used[index]) {
                unchanged = false;
                used[index] = true;
            }
        }
        else {
            shift = shifts[index + 1];
            if (1.0E-10 < Math.abs(shift) && !used[index + 1]) {
                unchanged = false;
                used[index + 1] = true;
            }
        }
        if (!unchanged) {
            range[index] += shift;
            range[index + 1] += shift;
        }
        return unchanged;
    }
    
    /**
     * Refills all four slots for the candidate range. Slots 0 and 2 hold the push right and up
     * needed to clear the pallet's left and bottom edges; slots 1 and 3 hold the push left and
     * down needed to stay within palletWidth and palletDepth. Any box outside this block that
     * overlaps on both axes then passes its smaller escape and axis index to owner.updateLimit.
     */
    private void clampShift(final double[] range, final double[] shifts) {
        shifts[0] = Math.max(0.0, -range[0]);
        shifts[2] = Math.max(0.0, -range[2]);
        shifts[1] = Math.min(0.0, owner.palletWidth - range[1]);
        shifts[3] = Math.min(0.0, owner.palletDepth - range[3]);
        for (final PackageBox packageBox : owner.placedBoxes) {
            if (packageBox.group != this) {
                final double[] bounds;
                final double shiftX = calcShift(range, 0, bounds = packageBox.bounds);
                // Non-zero shifts on both axes mean the rectangles truly overlap; overlap on one
                // axis alone is just a box beside the range.
                if (1.0E-10 < Math.abs(shiftX)) {
                    final double shiftY = calcShift(range, 2, bounds);
                    if (1.0E-10 < Math.abs(shiftY)) {
                        if (Math.abs(shiftX) < Math.abs(shiftY)) {
                            owner.updateLimit(shiftX, 0, shifts);
                        }
                        else {
                            owner.updateLimit(shiftY, 2, shifts);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Resizes range on one axis about its own midpoint so its span matches owner.centerOfMass on
     * that axis: [2,5] with a target of 4 becomes [1.5,5.5].
     */
    private void equalizeGap(final int index, final double[] range) {
        final double target = owner.centerOfMass[index + 1] - owner.centerOfMass[index];
        final double difference = target - (range[index + 1] - range[index]);
        final double half = difference * 0.5;
        range[index] -= half;
        range[index + 1] += half;
    }
    
    /**
     * Returns false, after a dialog, when no conflict-free position is found; the cells are then
     * laid out from owner.centerOfMass instead. In both cases every cell gets new bounds and a new
     * pixel position, and the owner rebuilds its grid and repaints.
     */
    final boolean place() {
        boolean placed = true;
        final double[] shifts = new double[4];
        final boolean[] used = new boolean[4];
        boolean done = false;
        double[] range = this.computeBounds();
        this.equalizeGap(0, range);
        this.equalizeGap(2, range);
        this.clampShift(range, shifts);
        // Each pass that moves the range marks at least one of the four used slots, and a pass
        // that moves nothing sets done, so the loop runs at most five times.
        while ((1.0E-10 < Math.abs(shifts[0]) || 1.0E-10 < Math.abs(shifts[1]) || 1.0E-10 < Math.abs(shifts[2]) || 1.0E-10 < Math.abs(shifts[3])) && !done) {
            // Pushes both ways on one axis pin the range there, so it moves only on the other
            // axis; pinned on both axes, it gives up.
            if (1.0E-10 < Math.abs(shifts[0]) && 1.0E-10 < Math.abs(shifts[1])) {
                if (1.0E-10 < Math.abs(shifts[2]) && 1.0E-10 < Math.abs(shifts[3])) {
                    done = true;
                }
                else {
                    done = applyShift(range, 2, shifts, used);
                }
            }
            else if (1.0E-10 < Math.abs(shifts[2]) && 1.0E-10 < Math.abs(shifts[3])) {
                done = applyShift(range, 0, shifts, used);
            }
            else {
                // both axes are tried, hence the non-short-circuit and
                done = (true & applyShift(range, 2, shifts, used)) & applyShift(range, 0, shifts, used);
            }
            if (!done) {
                this.clampShift(range, shifts);
            }
        }
        if (1.0E-10 < Math.abs(shifts[0]) || 1.0E-10 < Math.abs(shifts[1]) || 1.0E-10 < Math.abs(shifts[2]) || 1.0E-10 < Math.abs(shifts[3])) {
            placed = false;
            JOptionPane.showMessageDialog(null, "Rectangle can not be placed near desired location.");
            // range now refers to owner.centerOfMass itself; the layout below only reads it.
            range = owner.centerOfMass;
        }
        final double cellWidth;
        final double cellHeight;
        if (vertical) {
            cellWidth = owner.boxWidthLimit;
            cellHeight = owner.boxDepthLimit;
        }
        else {
            cellHeight = owner.boxWidthLimit;
            cellWidth = owner.boxDepthLimit;
        }
        // Rows run from the top edge down and columns from the left edge right, each cell exactly
        // cellWidth by cellHeight, so the block's size comes from the limits, not from range's
        // span.
        double top = range[3];
        for (int i = 0; i < cells.length; ++i) {
            final double bottom = top - cellHeight;
            double left = range[0];
            for (int j = 0; j < cols; ++j) {
                final PackageBox packageBox = cells[i][j];
                packageBox.bounds[0] = left;
                packageBox.bounds[1] = (left += cellWidth);
                packageBox.bounds[2] = bottom;
                packageBox.bounds[3] = top;
                packageBox.updatePixelPosition();
            }
            top = bottom;
        }
        owner.rebuildGrid();
        owner.repaint();
        return placed;
    }
    
    /**
     * Pulls each cell's bounds from its pixel position; the block's own bounds field is left as it
     * was.
     */
    final void refreshCells() {
        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cols; ++j) {
                cells[i][j].updateBoundsFromPixels();
            }
        }
    }
    
    /**
     * Locks cells from row 2 through the second-to-last row and from column 2 through the
     * second-to-last column. A 5x5 grid locks the four cells at rows and columns 2 and 3; a grid
     * with fewer than four rows or columns locks none.
     */
    private void markInterior() {
        for (int i = cells.length - 2; 1 < i; --i) {
            PackageBox[] row;
            for (int j = (row = cells[i]).length - 2; 1 < j; --j) {
                row[j].locked = true;
            }
        }
    }
    
    /**
     * Translates every cell by delta, the {dx, dy} pair that Merge builds; the block's bounds
     * field is not changed.
     */
    final void setBounds(final double[] delta) {
        for (int i = 0; i < cells.length; ++i) {
            PackageBox[] row;
            for (int j = 0, length = (row = cells[i]).length; j < length; ++j) {
                row[j].translate(delta);
            }
        }
    }
    
    private PackageBox[] lastRow() {
        return cells[cells.length - 1];
    }
    
    /**
     * Scores placing first directly on top of second (type 2). second's top plus first's height
     * must stay within palletDepth, to 1e-10. Then, column by column, first's bottom row and
     * second's top row must get candidates from PalletPanel.getCandidates with entry 2 present,
     * and the first failure stops the scan. A candidate replaces merge only when it is strictly
     * better.
     */
    private Merge tryMergeAbove(final Block first, final Block second, final Link[][] links, Merge merge) {
        if (second.bounds[3] - 1.0E-10 < owner.palletDepth - first.height()) {
            final PackageBox[] firstRow = first.lastRow();
            final PackageBox[] secondRow = second.cells[0];
            boolean fits = true;
            double[][] contacts;
            for (int i = 0; fits && i < secondRow.length; fits = (contacts != null && contacts[2] != null), ++i) {
                contacts = PalletPanel.getCandidates(firstRow[i], secondRow[i], links);
            }
            if (fits) {
                final Merge candidate = new Merge(owner, 2, first, second);
                if (merge == null || candidate.compareWith(merge) < 0) {
                    merge = candidate;
                }
            }
        }
        return merge;
    }
    
    /**
     * Puts first under second (type 3): first's height must fit between the pallet bottom and
     * second's bottom edge, and first's top row pairs with second's bottom row through entry 3.
     */
    private Merge tryMergeBelow(final Block first, final Block second, final Link[][] links, Merge merge) {
        if (first.height() - 1.0E-10 < second.bounds[2]) {
            final PackageBox[] firstRow = first.cells[0];
            final PackageBox[] secondRow = second.lastRow();
            boolean fits = true;
            double[][] contacts;
            for (int i = 0; fits && i < firstRow.length; fits = (contacts != null && contacts[3] != null), ++i) {
                contacts = PalletPanel.getCandidates(firstRow[i], secondRow[i], links);
            }
            if (fits) {
                final Merge candidate = new Merge(owner, 3, first, second);
                if (merge == null || candidate.compareWith(merge) < 0) {
                    merge = candidate;
                }
            }
        }
        return merge;
    }
    
    /**
     * Puts first to the left of second (type 1): first's width must fit left of second's left
     * edge. Each row pairs first's last column with second's first column through entry 1, and the
     * rows are counted from second, so equal heights are needed, as bestMerge checks.
     */
    private Merge tryMergeLeft(final Block first, final Block second, final Link[][] links, Merge merge) {
        if (first.width() - 1.0E-10 < second.bounds[0]) {
            final int lastCol = first.cols - 1;
            final PackageBox[][] firstCells = first.cells;
            final PackageBox[][] secondCells = second.cells;
            boolean fits = true;
            double[][] contacts;
            for (int i = 0; fits && i < secondCells.length; fits = (contacts != null && contacts[1] != null), ++i) {
                contacts = PalletPanel.getCandidates(firstCells[i][lastCol], secondCells[i][0], links);
            }
            if (fits) {
                final Merge candidate = new Merge(owner, 1, first, second);
                if (merge == null || candidate.compareWith(merge) < 0) {
                    merge = candidate;
                }
            }
        }
        return merge;
    }
    
    /**
     * Puts first to the right of second (type 0): second's right edge plus first's width must stay
     * within palletWidth, and each row pairs first's first column with second's last column
     * through entry 0.
     */
    private Merge tryMergeRight(final Block first, final Block second, final Link[][] links, Merge merge) {
        if (second.bounds[1] - 1.0E-10 < owner.palletWidth - first.width()) {
            final PackageBox[][] firstCells = first.cells;
            final int lastCol = second.cols - 1;
            final PackageBox[][] secondCells = second.cells;
            boolean fits = true;
            double[][] contacts;
            for (int i = 0; fits && i < secondCells.length; fits = (contacts != null && contacts[0] != null), ++i) {
                contacts = PalletPanel.getCandidates(firstCells[i][0], secondCells[i][lastCol], links);
            }
            if (fits) {
                final Merge candidate = new Merge(owner, 0, first, second);
                if (merge == null || candidate.compareWith(merge) < 0) {
                    merge = candidate;
                }
            }
        }
        return merge;
    }
    
    /**
     * Returns the best of best and up to eight joins with block: four sideways ones when the row
     * counts match and four stacked ones when the column counts match, each tried with either
     * block as the one moved. The innermost call runs first and a later candidate wins only when
     * strictly better, so ties keep this-left-of-block ahead of the rest.
     */
    final Merge bestMerge(final Block block, final Link[][] links, Merge best) {
        if (cells.length == block.cells.length) {
            best = this.tryMergeRight(block, this, links, this.tryMergeLeft(block, this, links, this.tryMergeRight(this, block, links, this.tryMergeLeft(this, block, links, best))));
        }
        if (cols == block.cols) {
            best = this.tryMergeAbove(block, this, links, this.tryMergeBelow(block, this, links, this.tryMergeAbove(this, block, links, this.tryMergeBelow(this, block, links, best))));
        }
        return best;
    }
    
    @Override
    public final String toString() {
        return vertical + " [" + cols + ", " + cells.length + "]";
    }
    
    final void printSize() {
        System.out.println(cells.length + " tall and " + cols + " across");
    }
}
