package layout2;

import java.util.ArrayList;

// Shifts the packages of the pallet view until the centre of mass of their footprints sits on the
// pallet centre, or no package has room left to move that way.
final class ForceSolver
{
    private static final double EPS = 1e-10;

    /**
     * ratios[0] and ratios[1] are the offsets of the centre of mass from the pallet centre in x and
     * y; both within 1e-10 of zero counts as converged.
     */
    double[] ratios = new double[2];
    boolean converged;
    boolean changed;
    private final double[] sums = new double[2];
    private final double[] used = new double[4];
    private double count;
    private final PalletPanel2 board;
    private final ArrayList<Block2> items;

    ForceSolver(PalletPanel2 board)
    {
        this.board = board;
        items = (ArrayList<Block2>) board.packages;
        // used starts inverted so the first block sets it; sums gathers each block's offset from
        // the pallet centre, and every block weighs 1.
        used[0] = board.palletLength;
        used[1] = 0.0;
        used[2] = board.palletDepth;
        used[3] = 0.0;
        for (Block2 block : items)
        {
            count += block.accumulateExtent(used, sums);
        }
        updateRatios();
        if (isUnsettled())
        {
            // First all packages move together against the offset, as far as the pallet edges
            // allow.
            if (ratios[0] < 0.0 && used[1] < board.palletLength)
            {
                shiftAll(Math.min(board.palletLength - used[1], -ratios[0]), 0.0);
            }
            else if (0.0 < ratios[0] && 0.0 < used[0])
            {
                shiftAll(Math.max(-used[0], -ratios[0]), 0.0);
            }
            if (ratios[1] < 0.0 && used[3] < board.palletDepth)
            {
                shiftAll(0.0, Math.min(board.palletDepth - used[3], -ratios[1]));
            }
            else if (0.0 < ratios[1] && 0.0 < used[2])
            {
                shiftAll(0.0, Math.max(-used[2], -ratios[1]));
            }
            // Then single packages that belong to no group move into free room, one per round.
            while (isUnsettled() && relaxItems())
            {
            }
        }
    }

    private void shiftAll(double dx, double dy)
    {
        double[] offsets = { dx, dy };
        for (Block2 block : items)
        {
            block.shift(offsets);
        }
        used[0] += dx;
        used[1] += dx;
        used[2] += dy;
        used[3] += dy;
        ratios[0] += dx;
        ratios[1] += dy;
        sums[0] += dx * count;
        sums[1] += dy * count;
        changed = true;
    }

    /**
     * Moves the free package with the most room towards balance, by no more than the remaining
     * offset allows; first along x, then along y. False when nothing moved.
     */
    private boolean relaxItems()
    {
        boolean found = false;
        for (int axis = 0; axis < 2; axis++)
        {
            double limit = Math.abs(ratios[axis] * count);
            if (!(EPS < limit))
            {
                continue;
            }
            boolean up = ratios[axis] < 0.0;
            Block2 bestItem = null;
            double best = 0.0;
            for (Block2 item : items)
            {
                if (item.group != null)
                {
                    continue;
                }
                double room = roomOf(item, axis, up);
                for (Block2 other : items)
                {
                    if (other != item && room > 0.0)
                    {
                        room = gap(item, axis, up, room, other.bounds);
                    }
                }
                if (EPS < room && best < room)
                {
                    best = room;
                    bestItem = item;
                }
            }
            if (bestItem != null)
            {
                double step = Math.min(best, limit);
                double[] offsets = new double[2];
                offsets[axis] = up ? step : -step;
                bestItem.shift(offsets);
                sums[axis] += offsets[axis];
                ratios[axis] = sums[axis] / count;
                changed = true;
                found = true;
            }
        }
        return found;
    }

    private double roomOf(Block2 item, int axis, boolean up)
    {
        if (axis == 0)
        {
            return up ? board.palletLength - item.bounds[1] : item.bounds[0];
        }
        return up ? board.palletDepth - item.bounds[3] : item.bounds[2];
    }

    private static double gap(Block2 item, int axis, boolean up, double room, double[] other)
    {
        if (axis == 0)
        {
            return up ? item.gapRight(room, other) : item.gapLeft(room, other);
        }
        return up ? item.gapUp(room, other) : item.gapDown(room, other);
    }

    private boolean isUnsettled()
    {
        converged = Math.abs(ratios[0]) < EPS && Math.abs(ratios[1]) < EPS;
        return !converged;
    }

    private void updateRatios()
    {
        if (count == 0.0)
        {
            ratios[0] = 0.0;
            ratios[1] = 0.0;
            return;
        }
        ratios[0] = sums[0] / count;
        ratios[1] = sums[1] / count;
    }
}
