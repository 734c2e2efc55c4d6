/*
 * Keeps distinct doubles in ascending order in an array, which is replaced by a copy one element
 * longer for each new value. add binary-searches for the value and ignores it when found.
 * Otherwise it inserts the value at the insertion point, so the array stays sorted for the next
 * search.
 */
package app.license;

import java.util.Arrays;

public final class SortedDoubleSet {
       private double[] values = new double[0];

        public final void add(double value) {
            int resultIdx;

            if (this.values.length == 0) {
                this.values = new double[1];
                this.values[0] = value;
            } else {
                // Equality follows Arrays.binarySearch, which tells 0.0 and -0.0 apart and finds
                // NaN.
                resultIdx = Arrays.binarySearch(this.values, value);
                if (resultIdx < 0) {
                    // For example, adding 2 to {1, 3} gives a search result of -2, so resultIdx is
                    // 1. The value 3 moves to index 2, and 2 is stored at index 1.
                    resultIdx = -1 - resultIdx;
                    double[] newArr = new double[this.values.length + 1];
                    if (resultIdx > 0) {
                        System.arraycopy(this.values, 0, newArr, 0, resultIdx);
                    }
                    if (resultIdx < this.values.length) {
                        System.arraycopy(this.values, resultIdx, newArr, resultIdx + 1, this.values.length - resultIdx);
                    }
                    this.values = newArr;
                    this.values[resultIdx] = value;
                }
            }
        }
    }
