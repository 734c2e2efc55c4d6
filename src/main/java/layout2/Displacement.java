/*
 * Represents one candidate way of joining a package box to a block, together with the move it
 * needs, so candidates can be sorted by how far they move things and the chosen one applied. The
 * constructor keeps the move vector and its two absolute components sorted ascending. compareTo
 * ranks candidates by the larger component, then the smaller, then by the tie-break flag. apply
 * either moves the single box by the vector or moves every box already in the block by it. It then
 * inserts the box at one end of the block's cells and records the block on the box.
 */
package layout2;

import java.util.Arrays;

final class Displacement implements Comparable
{
    /**
     * When true, apply moves only the new box; when false it moves the block's existing boxes and
     * leaves the box where it is. On an exact magnitude tie, true also sorts first.
     */
    private boolean tieBreak;
    /**
     * 0 and 1 widen row cells[0] and increase cols; 2 and 3 add a one-element row and leave cols
     * unchanged. Which end the box goes to also depends on tieBreak, and any other value only sets
     * the box's group.
     */
    private int kind;
    private Block group;
    private PackageBox box;
    private double[] delta;
    /**
     * Absolute values of delta's two components sorted ascending, so index 1 is the larger; used
     * only for ordering.
     */
    private double[] absDelta;

    Displacement(PalletPanel diagram, boolean tieBreak, int kind, PackageBox box, Block group, double[] delta)
    {
        this.absDelta = new double[2];
        this.tieBreak = tieBreak;
        this.kind = kind;
        this.group = group;
        this.box = box;
        this.delta = delta;
        this.absDelta[0] = Math.abs(delta[0]);
        this.absDelta[1] = Math.abs(delta[1]);
        // Sorting makes index 1 the dominant component: delta (3, -5) gives {3, 5}.
        Arrays.sort(this.absDelta);
    }

    final void apply()
    {
        Displacement self = this;
        switch (self.kind)
        {
            case 0:
            {
                if (self.tieBreak)
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    PackageBox b = p;
                    double[] dd = d;
                    Block g1 = g;
                    b.translate(dd);
                    // The box is moved to meet the block, then appended after the existing cols
                    // cells; cols has to equal cells[0].length for the copy to fill the row.
                    PackageBox[] newRow = new PackageBox[g1.cols + 1];
                    newRow[g1.cols] = b;
                    System.arraycopy(g1.cells[0], 0, newRow, 0, g1.cols);
                    g1.cols++;
                    g1.cells[0] = newRow;
                }
                else
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    Block g2 = g;
                    PackageBox[] row = g.cells[0];
                    // Here the block moves instead: every existing cell shifts by delta so the
                    // unmoved box fits in front of them at index 0.
                    for (int i = 0; i < g2.cols; i++)
                    {
                        row[i].translate(d);
                    }
                    PackageBox[] newRow = new PackageBox[1 + g2.cols];
                    newRow[0] = p;
                    System.arraycopy(row, 0, newRow, 1, g2.cols);
                    g2.cols++;
                    g2.cells[0] = newRow;
                }
                break;
            }
            case 1:
            {
                if (self.tieBreak)
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    PackageBox b = p;
                    Block g1 = g;
                    b.translate(d);
                    PackageBox[] newRow = new PackageBox[1 + g1.cols];
                    newRow[0] = b;
                    System.arraycopy(g1.cells[0], 0, newRow, 1, g1.cols);
                    g1.cols++;
                    g1.cells[0] = newRow;
                }
                else
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    Block g2 = g;
                    PackageBox[] row = g.cells[0];
                    // The row shifts by delta and the unmoved box is appended after the last cell.
                    for (int i = 0; i < g2.cols; i++)
                    {
                        row[i].translate(d);
                    }
                    PackageBox[] newRow = new PackageBox[1 + g2.cols];
                    System.arraycopy(row, 0, newRow, 0, g2.cols);
                    newRow[g2.cols] = p;
                    g2.cells[0] = newRow;
                    g2.cols++;
                }
                break;
            }
            case 2:
            {
                if (self.tieBreak)
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    PackageBox b = p;
                    Block g1 = g;
                    b.translate(d);
                    // Rows are rebuilt as one-element arrays, so only column 0 of each old row is
                    // carried over; the moved box becomes row 0.
                    PackageBox[][] newCells = new PackageBox[g1.cells.length + 1][1];
                    newCells[0][0] = b;
                    for (int i = 0; i < g1.cells.length; i++)
                    {
                        newCells[i + 1][0] = g1.cells[i][0];
                    }
                    g1.cells = newCells;
                }
                else
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    PackageBox b = p;
                    Block g2 = g;

                    for (int i = 0; i < g2.cells.length; i++)
                    {
                        PackageBox cell = g2.cells[i][0];
                        cell.translate(d);
                    }
                    PackageBox[][] newCells = new PackageBox[g2.cells.length + 1][1];
                    for (int i = 0; i < g2.cells.length; i++)
                    {
                        newCells[i][0] = g2.cells[i][0];
                    }
                    // After every row's single cell was shifted, the box goes in a new last row.
                    newCells[g2.cells.length][0] = b;
                    g2.cells = newCells;
                }
                break;
            }
            case 3:
            {
                if (self.tieBreak)
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    PackageBox b = p;
                    Block g1 = g;
                    b.translate(d);
                    PackageBox[][] newCells = new PackageBox[g1.cells.length + 1][1];
                    // The moved box becomes the new last row.
                    newCells[g1.cells.length][0] = b;
                    for (int i = 0; i < g1.cells.length; i++)
                    {
                        newCells[i][0] = g1.cells[i][0];
                    }
                    g1.cells = newCells;
                }
                else
                {
                    Block g = self.group;
                    PackageBox p = self.box;
                    double[] d = self.delta;
                    PackageBox b = p;
                    Block g2 = g;
                    for (int i = 0; i < g2.cells.length; i++)
                    {
                        PackageBox cell = g2.cells[i][0];
                        cell.translate(d);
                    }
                    PackageBox[][] newCells = new PackageBox[g2.cells.length + 1][1];
                    for (int i = 0; i < g2.cells.length; i++)
                    {
                        newCells[i + 1][0] = g2.cells[i][0];
                    }
                    // The unmoved box becomes row 0, after the existing rows were shifted.
                    newCells[0][0] = b;
                    g2.cells = newCells;
                }
                break;
            }
            default:
                break;
        }
        // Runs for every kind, unknown ones included, so the box points at the block afterwards
        // even when no cell was added.
        self.box.group = self.group;
    }

    /**
     * Compares the larger absolute components first, then the smaller, so the smallest move sorts
     * first. For example, {3, 5} against {4, 4} gives diff 1 and returns 1. On an exact tie a
     * tieBreak candidate comes before a non-tieBreak one, and equal flags give 0.
     */
    public final int compareMagnitude(Displacement other)
    {
        double diff = this.absDelta[1] - other.absDelta[1];
        if (diff == 0.0)
        {
            diff = this.absDelta[0] - other.absDelta[0];
        }
        int result = 0;
        if (diff < 0.0)
            result = -1;
        else if (0.0 < diff)
            result = 1;
        else if (this.tieBreak != other.tieBreak)
            result = this.tieBreak ? -1 : 1;
        return result;
    }

    /**
     * The cast is unchecked, so comparing with anything other than a Displacement throws
     * ClassCastException.
     */
    @Override
    public final int compareTo(Object obj)
    {
        return compareMagnitude((Displacement) obj);
    }
}
