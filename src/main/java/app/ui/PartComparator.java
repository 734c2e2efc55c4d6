/*
 * Orders FastenerRow objects by their flags only, walking CutListPanel.sortMasks in order. The
 * first flag held by just one of the two rows decides, and that row sorts first. For example,
 * flags 1 against 64 give -1; rows that agree on every listed flag compare as 0.
 */
package app.ui;

import java.util.Comparator;

final class PartComparator implements Comparator {

    @Override
    public final int compare (Object leftSide, Object rightSide) {
        int comparison = 0;
        FastenerRow left = (FastenerRow) leftSide,
            right = (FastenerRow) rightSide;
        int leftFlags = left.flags;
        int rightFlags = right.flags;

leftLoop:
        for (int c = 0; c < CutListPanel.sortMasks.length; c ++) {
            int flag = CutListPanel.sortMasks [c];
            if ((leftFlags & flag) != 0) {
                if ((rightFlags & flag) == 0) {
                    comparison--;
                    break leftLoop;
                }
            } else if ((rightFlags & flag) != 0) {
                comparison ++;
                break leftLoop;
            }
        }
        return comparison;
    }
}
