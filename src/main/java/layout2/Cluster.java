/*
 * Cluster marks a run of boxes linked left to right through neighbor 1, starting at first, and
 * sets each box's anchor back to the cluster. Construction registers the cluster in a shared list,
 * at most once per first box. largestArea searches the run and the columns hanging below its boxes
 * through neighbor 2 for the largest full rectangle. It reports the top corners and the size as
 * columns then rows, the order Block's carving constructor reads.
 */
package layout2;

import java.util.ArrayList;
import java.util.Iterator;

final class Cluster
{
    PackageBox first;
    
    Cluster(final PalletPanel palletPanel, final Link link, final ArrayList list) {
        this.first = null;
        if (link != null) {
            this.first = link.soleFreeEnd();
            if (this.first != null) {
                this.first = link.soleFreeEnd();
                this.register(list);
            }
        }
    }
    
    Cluster(final PalletPanel palletPanel, final PackageBox first, final ArrayList list) {
        this.first = null;
        this.first = first;
        this.register(list);
    }
    
    // Adds this cluster unless one with the same first box is already listed.
    private void register(final ArrayList list) {
        boolean absent = true;
        final Iterator<Cluster> iterator = list.iterator();
        while (absent && iterator.hasNext()) {
            absent = (iterator.next().first != first);
        }
        if (absent) {
            PackageBox packageBox = first;
            list.add(this);
            do {
                packageBox.anchor = this;
                packageBox = packageBox.getNeighbor(1);
            } while (packageBox != null);
        }
    }
    
    /**
     * For each start box and each end box to its right, the height is the shortest column seen so
     * far. Depths 2, 3, 1 give areas 2, 4, 3 from the first box, then 3, 2, 1, so size becomes {2,
     * 2}; only areas above the incoming best are recorded.
     */
    final int largestArea(int best, final PackageBox[] corners, final int[] size) {
        PackageBox firstSibling = first;
        final int[] counts = { 1, 1 };
    outer:
        while (true) {
            counts[0] = (counts[1] = 0);
            PackageBox current = firstSibling;
            do {
                ++counts[0];
                PackageBox neighbor = current.getNeighbor(2);
                int depth = 1;
                while (neighbor != null) {
                    ++depth;
                    neighbor = neighbor.getNeighbor(2);
                }
                if (counts[0] == 1) {
                    counts[1] = depth;
                }
                else {
                    counts[1] = Math.min(depth, counts[1]);
                }
                final int area;
                if (best < (area = counts[0] * counts[1])) {
                    best = area;
                    corners[0] = firstSibling;
                    corners[1] = current;
                    System.arraycopy(counts, 0, size, 0, 2);
                }
                if ((current = current.getNeighbor(1)) == null) {
                    if ((firstSibling = firstSibling.getNeighbor(1)) == null) {
                        break outer;
                    }
                    break;
                }
            } while (current != null);
        }
        return best;
    }
}
