/*
 * Nudges placed boxes and grouped blocks across the pallet until the net offset per unit weight,
 * held in ratios, falls to zero on both axes. The constructor does the whole run. It adds each
 * placed box's extents into totalWeight, shifts and bounds, then tries one shift of the entire
 * layout. After that it repeats relaxPieces until that stops moving anything, then does the same
 * with relaxItems. Each pass picks one candidate per axis through considerPiece or considerItem,
 * which share the limit, best and bestPiece or bestItem fields. The shift methods keep ratios
 * equal to shifts divided by totalWeight, and converged and moved stay readable afterwards.
 */
package layout2;

import java.util.ArrayList;
import java.util.Iterator;

// Shifts boxes and stack blocks within the pallet bounds until the offset ratios settle.
final class ConstraintSolver
{
    /**
     * Net offset per unit of totalWeight, index 0 for x and 1 for y. It is kept equal to shifts
     * divided by totalWeight, and a magnitude below 1e-10 on both axes counts as settled.
     */
    double[] ratios;
    /**
     * Weighted offset sums per axis. A piece adds spanCount times its step, a box adds its full
     * distance, and the whole layout adds its move times totalWeight.
     */
    private double[] shifts;
    private double totalWeight;
    /**
     * Layout bounds, with the x pair at 0 and 1 and the y pair at 2 and 3. They start as width, 0,
     * depth, 0, are passed to computeExtents, and are adjusted by every shift method.
     */
    private double[] bounds;
    /**
     * Rewritten by isUnsettled on each call; true once both ratios are within 1e-10 of zero.
     */
    boolean converged;
    /**
     * Set by the first shift of any kind and never cleared, so it also gates the margin step in
     * relaxPieces on later passes.
     */
    boolean moved;
    /**
     * Target weighted move for the axis being relaxed. best holds the candidate chosen so far
     * against it, and both are reset for each axis.
     */
    private double limit;
    private double best;
    private PackageBox bestItem;
    private Block bestPiece;
    /**
     * Taken once from placedBoxes, and relaxItems indexes up to it, so the list must not shrink
     * while the solver runs.
     */
    private int itemCount;
    private PalletPanel container;

    ConstraintSolver(PalletPanel pallet)
    {
        container = pallet;
        ratios = new double[2];
        shifts = new double[2];
        totalWeight = 0.0;
        bounds = new double[4];
        converged = false;
        moved = false;
        limit = 0.0;
        best = 0.0;
        bestItem = null;
        bestPiece = null;
        // Bounds 0 and 2 start at the full pallet width and depth, and 1 and 3 start at zero,
        // before the boxes report their extents.
        bounds[0] = pallet.palletWidth;
        bounds[2] = pallet.palletDepth;
        itemCount = pallet.placedBoxes.size();

        for (PackageBox item : pallet.placedBoxes)
        {
            // totalWeight is the sum of what computeExtents returns. With no placed boxes it stays
            // 0 and updateRatios yields zero ratios, so nothing moves and converged is true.
            totalWeight += item.computeExtents(bounds, shifts);
        }

        updateRatios();

        if (isUnsettled())
        {
            ConstraintSolver solver = this;

            // One rigid move of every placed box comes first. A negative x ratio moves them toward
            // larger x, capped by palletWidth minus bounds[1]; a positive ratio moves them toward
            // smaller x, capped by bounds[0]. shiftAllX changes ratios[0] by exactly the shift, so
            // an uncapped move zeroes it: ratio -2 with 5 of room shifts by 2 and leaves 0.
            if (solver.ratios[0] < 0.0 && solver.bounds[1] < solver.container.palletWidth)
            {
                solver.moved = true;
                solver.shiftAllX(Math.min(solver.container.palletWidth - solver.bounds[1], -solver.ratios[0]));
            }
            else if (0.0 < solver.ratios[0] && 0.0 < solver.bounds[0])
            {
                solver.moved = true;
                solver.shiftAllX(Math.max(-solver.bounds[0], -solver.ratios[0]));
            }

            // The same capped move on y, using palletDepth and bounds 2 and 3.
            if (solver.ratios[1] < 0.0 && solver.bounds[3] < solver.container.palletDepth)
            {
                solver.moved = true;
                solver.shiftAllY(Math.min(solver.container.palletDepth - solver.bounds[3], -solver.ratios[1]));
            }
            else if (0.0 < solver.ratios[1] && 0.0 < solver.bounds[2])
            {
                solver.moved = true;
                solver.shiftAllY(Math.max(-solver.bounds[2], -solver.ratios[1]));
            }

            updateRatios();

            boolean unsettled;
            // relaxPieces is entered only while the layout is unsettled. It runs again only when
            // it both moved something and left the ratios unsettled, so it stops at convergence or
            // at the first pass with no usable room.
            for (unsettled = isUnsettled(); unsettled; unsettled = relaxPieces()) {}

            // Single boxes then go through relaxItems under the same stopping rule.
            unsettled = isUnsettled();
            while (unsettled)
            {
                unsettled = relaxItems();
            }
        }
    }

    /**
     * Ranks a candidate move against limit. A value equal to limit wins outright, any value above
     * limit beats one below it, the smaller of two values above wins, and the larger of two values
     * below wins. With limit 5 and rooms 3, 7, 6 in turn, best ends at 6, and the caller then
     * shifts by limit 5.
     */
    private int considerItem(int result, double value, PackageBox item)
    {
        if (value < limit)
        {
            if (!(best < value))
            {
                return result;
            }
        }
        else if (value == limit)
        {
            bestItem = item;
            best = value;
            result = itemCount;
            return result;
        }
        else if (!(best < limit) && !(value < best))
        {
            return result;
        }

        bestItem = item;
        best = value;
        return result;
    }

    /**
     * Makes one greedy pass per axis. It finds every placed box that can move in the direction
     * that shrinks the offset, keeps the one considerItem prefers, and moves only that box by the
     * smaller of best and limit. Returns true only if some box moved and the ratios are still
     * unsettled.
     */
    private boolean relaxItems()
    {
        int found = 0;
        // Since ratios are shifts over totalWeight, this is the absolute x offset sum; moving one
        // box by exactly this amount brings shifts[0] to zero.
        limit = Math.abs(ratios[0] * totalWeight);
        best = 0.0;

        // A negative x offset calls for moves toward larger x. The 1e-10 band on either side
        // leaves near-zero ratios alone.
        if (ratios[0] < -1e-10)
        {
            for (int index = 0; index < itemCount; ++index)
            {
                PackageBox item = container.placedBoxes.get(index);
                // Room starts as the gap to the far x edge and is then narrowed by clampLeft
                // against every other box.
                double room = container.palletWidth - item.bounds[1];

                if (1e-10 < room)
                {
                    for (int other = 0; other < itemCount; ++other)
                    {
                        if (other != index && (room = item.clampLeft(
                        room, container.placedBoxes.get(other).bounds)) <= 0.0)
                        {
                            // Pushing the index to itemCount ends the inner scan as soon as no
                            // room is left.
                            other = itemCount;
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerItem(index, room, item);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                // The box never overshoots the offset. With limit 4 and best 6 it moves by 4, and
                // shifts[0] goes from -4 back to 0.
                if (best + 1e-10 < limit)
                {
                    shiftItemX(best, bestItem);
                }
                else
                {
                    shiftItemX(limit, bestItem);
                }
            }
        }
        else if (1e-10 < ratios[0])
        {
            for (int index = 0; index < itemCount; ++index)
            {
                PackageBox item = container.placedBoxes.get(index);
                // Toward smaller x, the room is the box's distance from zero, bounds[0], narrowed
                // by clampRight.
                double room = item.bounds[0];

                if (1e-10 < room)
                {
                    for (int other = 0; other < itemCount; ++other)
                    {
                        if (other != index && (room = item.clampRight(
                        room, container.placedBoxes.get(other).bounds)) <= 0.0)
                        {
                            other = itemCount;
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerItem(index, room, item);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                if (best + 1e-10 < limit)
                {
                    shiftItemX(-best, bestItem);
                }
                else
                {
                    shiftItemX(-limit, bestItem);
                }
            }
        }

        // Y gets its own limit and best, computed after any x move made in this pass.
        limit = Math.abs(ratios[1] * totalWeight);
        best = 0.0;

        if (ratios[1] < -1e-10)
        {
            for (int index = 0; index < itemCount; ++index)
            {
                PackageBox item = container.placedBoxes.get(index);
                // Room toward the far y edge, narrowed by clampTop.
                double room = container.palletDepth - item.bounds[3];

                if (1e-10 < room)
                {
                    for (int other = 0; other < itemCount; ++other)
                    {
                        if (other != index && (room = item.clampTop(
                        room, container.placedBoxes.get(other).bounds)) <= 0.0)
                        {
                            other = itemCount;
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerItem(index, room, item);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                if (best + 1e-10 < limit)
                {
                    shiftItemY(best, bestItem);
                }
                else
                {
                    shiftItemY(limit, bestItem);
                }
            }
        }
        else if (1e-10 < ratios[1])
        {
            for (int index = 0; index < itemCount; ++index)
            {
                PackageBox item = container.placedBoxes.get(index);
                // Room toward zero on y, narrowed by clampBottom.
                double room = item.bounds[2];

                if (1e-10 < room)
                {
                    for (int other = 0; other < itemCount; ++other)
                    {
                        if (other != index && (room = item.clampBottom(
                        room, container.placedBoxes.get(other).bounds)) <= 0.0)
                        {
                            other = itemCount;
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerItem(index, room, item);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                if (best + 1e-10 < limit)
                {
                    shiftItemY(-best, bestItem);
                }
                else
                {
                    shiftItemY(-limit, bestItem);
                }
            }
        }

        // found marks a move made in this call only; the cumulative moved flag plays no part in
        // the result.
        if (isUnsettled() && found != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Prepares each block for a pass. spanCount, the cell count times cols, becomes its weight,
     * and its bounds are recomputed. margins holds the negated bounds[0] and bounds[3], so adding
     * the later bounds gives how far the block moved.
     */
    private static void initPieces(ArrayList pieces, ArrayList result)
    {
        for (Block piece : (ArrayList<Block>)pieces)
        {
            ArrayList target = result;
            Block block = piece;
            piece.spanCount = block.cells.length * block.cols;
            block.bounds = block.computeBounds();
            block.margins = new double[2];
            block.margins[0] = -block.bounds[0];
            block.margins[1] = -block.bounds[3];
            target.add(block);
        }
    }

    /**
     * Uses the same ranking as considerItem, but first multiplies the room by spanCount so it is
     * compared with limit in weighted units; room 4 on a piece spanning 3 scores 12.
     */
    private int considerPiece(int result, double value, Block piece)
    {
        double scaled;

        if ((scaled = value * piece.spanCount) < limit)
        {
            if (!(best < scaled))
            {
                return result;
            }
        }
        else if (scaled == limit)
        {
            bestPiece = piece;
            best = scaled;
            result = container.pieceCount;
            return result;
        }
        else if (!(best < limit) && !(scaled < best))
        {
            return result;
        }

        bestPiece = piece;
        best = scaled;
        return result;
    }

    /**
     * Works like relaxItems but over blocks. Each call rebuilds the list from container.boxes,
     * container.pending and one new Block for each placed box whose group is null. It moves at
     * most one block per axis, then hands every block its displacement through setBounds.
     */
    private boolean relaxPieces()
    {
        ArrayList pieces = new ArrayList<>();
        initPieces(container.boxes, pieces);
        initPieces(container.pending, pieces);

        for (PackageBox item : container.placedBoxes)
        {
            PackageBox placed;
            if ((placed = item).group == null)
            {
                pieces.add(new Block(container, placed));
            }
        }

        // Stored on the container, where every loop in this pass reads its bound.
        container.pieceCount = pieces.size();
        int found = 0;
        limit = Math.abs(ratios[0] * totalWeight);
        best = 0.0;

        if (ratios[0] < -1e-10)
        {
            for (int index = 0; index < container.pieceCount; ++index)
            {
                Block piece = (Block)pieces.get(index);
                double room = container.palletWidth - piece.bounds[1];

                if (1e-10 < room)
                {
                    for (int other = 0; other < container.pieceCount; ++other)
                    {
                        if (other != index)
                        {
                            double[] others = ((Block)pieces.get(other)).bounds;
                            double clipped = room;
                            Block current = piece;

                            // For blocks that overlaps reports on the y pair, indices 2 and 3, the
                            // gap to their near x edge caps the room. A gap below -1e-10 means the
                            // other block lies behind and is ignored.
                            if (piece.overlaps(2, 3, others))
                            {
                                double gap = others[0] - current.bounds[1];

                                if (-1e-10 <= gap)
                                {
                                    clipped = Math.min(clipped, gap);
                                }
                            }

                            room = clipped;
                            // A gap of zero, or slightly negative within tolerance, leaves no room
                            // and ends the scan for this piece.
                            if (clipped <= 0.0)
                            {
                                other = container.pieceCount;
                            }
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerPiece(index, room, piece);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                // The total weighted move is the smaller of best and limit, and shiftPieceX
                // divides it by spanCount. With limit 6, a piece spanning 3 and room 4, the piece
                // moves by 2.
                if (best + 1e-10 < limit)
                {
                    shiftPieceX(best, bestPiece);
                }
                else
                {
                    shiftPieceX(limit, bestPiece);
                }
            }
        }
        else if (1e-10 < ratios[0])
        {
            for (int index = 0; index < container.pieceCount; ++index)
            {
                Block piece = (Block)pieces.get(index);
                double room = piece.bounds[0];

                if (1e-10 < room)
                {
                    for (int other = 0; other < container.pieceCount; ++other)
                    {
                        if (other != index)
                        {
                            double[] others = ((Block)pieces.get(other)).bounds;
                            double clipped = room;
                            Block current = piece;

                            if (piece.overlaps(2, 3, others))
                            {
                                // Toward smaller x, the gap runs from the other block's far x edge
                                // to this block's near edge.
                                double gap = current.bounds[0] - others[1];

                                if (-1e-10 <= gap)
                                {
                                    clipped = Math.min(clipped, gap);
                                }
                            }

                            room = clipped;
                            if (clipped <= 0.0)
                            {
                                other = container.pieceCount;
                            }
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerPiece(index, room, piece);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                if (best + 1e-10 < limit)
                {
                    shiftPieceX(-best, bestPiece);
                }
                else
                {
                    shiftPieceX(-limit, bestPiece);
                }
            }
        }

        limit = Math.abs(ratios[1] * totalWeight);
        best = 0.0;

        if (ratios[1] < -1e-10)
        {
            for (int index = 0; index < container.pieceCount; ++index)
            {
                Block piece = (Block)pieces.get(index);
                double room = container.palletDepth - piece.bounds[3];

                if (1e-10 < room)
                {
                    for (int other = 0; other < container.pieceCount; ++other)
                    {
                        if (other != index)
                        {
                            double[] others = ((Block)pieces.get(other)).bounds;
                            double clipped = room;
                            Block current = piece;

                            // Y moves are blocked only by blocks that overlaps reports on the x
                            // pair, indices 0 and 1.
                            if (piece.overlaps(0, 1, others))
                            {
                                double gap = others[2] - current.bounds[3];

                                if (-1e-10 <= gap)
                                {
                                    clipped = Math.min(clipped, gap);
                                }
                            }

                            room = clipped;
                            if (clipped <= 0.0)
                            {
                                other = container.pieceCount;
                            }
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerPiece(index, room, piece);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                if (best + 1e-10 < limit)
                {
                    shiftPieceY(best, bestPiece);
                }
                else
                {
                    shiftPieceY(limit, bestPiece);
                }
            }
        }
        else if (1e-10 < ratios[1])
        {
            for (int index = 0; index < container.pieceCount; ++index)
            {
                Block piece = (Block)pieces.get(index);
                double room = piece.bounds[2];

                if (1e-10 < room)
                {
                    for (int other = 0; other < container.pieceCount; ++other)
                    {
                        if (other != index)
                        {
                            double[] others = ((Block)pieces.get(other)).bounds;
                            double clipped = room;
                            Block current = piece;

                            if (piece.overlaps(0, 1, others))
                            {
                                double gap = current.bounds[2] - others[3];

                                if (-1e-10 <= gap)
                                {
                                    clipped = Math.min(clipped, gap);
                                }
                            }

                            room = clipped;
                            if (clipped <= 0.0)
                            {
                                other = container.pieceCount;
                            }
                        }
                    }

                    if (1e-10 < room)
                    {
                        considerPiece(index, room, piece);
                    }
                }
            }

            if (1e-10 < best)
            {
                moved = true;
                found = 1;

                if (best + 1e-10 < limit)
                {
                    shiftPieceY(-best, bestPiece);
                }
                else
                {
                    shiftPieceY(-limit, bestPiece);
                }
            }
        }

        // margins becomes the new bounds minus the starting bounds: bounds[0] going from 3 to 5
        // gives 2. setBounds receives that displacement pair. The gate is the sticky moved flag,
        // so unmoved blocks pass zeros.
        if (moved)
        {
            Iterator iterator = pieces.iterator();

            while (iterator.hasNext())
            {
                Block piece;
                (piece = (Block)iterator.next()).margins[0] += piece.bounds[0];
                piece.margins[1] += piece.bounds[3];
                piece.setBounds(piece.margins);
            }
        }

        if (isUnsettled() && found != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Adds the full weighted amount to shifts but moves the piece and the layout bounds by only
     * value over spanCount, so a block spanning 3 moves one unit for every 3 of offset.
     */
    private void shiftPieceX(double value, Block piece)
    {
        shifts[0] += value;
        double step = value / piece.spanCount;
        piece.bounds[0] += step;
        piece.bounds[1] += step;
        bounds[0] += step;
        bounds[1] -= step;
        ratios[0] = shifts[0] / totalWeight;
    }

    /**
     * A box moves by the full value, and shifts changes by the same amount, with no weight
     * dividing it.
     */
    private void shiftItemX(double value, PackageBox item)
    {
        item.bounds[0] += value;
        item.bounds[1] += value;
        shifts[0] += value;
        bounds[0] += value;
        bounds[1] -= value;
        ratios[0] = shifts[0] / totalWeight;
    }

    /**
     * Moves every placed box rigidly. shifts grows by value times totalWeight, so adding value
     * straight to ratios[0] keeps it equal to shifts over totalWeight.
     */
    private void shiftAllX(double value)
    {
        for (PackageBox item : container.placedBoxes)
        {
            PackageBox box;
            (box = item).bounds[0] += value;
            box.bounds[1] += value;
        }

        shifts[0] += value * totalWeight;
        bounds[0] += value;
        bounds[1] -= value;
        ratios[0] += value;
    }

    /**
     * The y counterpart of shiftAllX, using bounds 2 and 3 of each box.
     */
    private void shiftAllY(double value)
    {
        for (PackageBox item : container.placedBoxes)
        {
            PackageBox box;
            (box = item).bounds[2] += value;
            box.bounds[3] += value;
        }

        shifts[1] += value * totalWeight;
        bounds[2] += value;
        bounds[3] -= value;
        ratios[1] += value;
    }

    private void shiftPieceY(double value, Block piece)
    {
        shifts[1] += value;
        double step = value / piece.spanCount;
        piece.bounds[2] += step;
        piece.bounds[3] += step;
        bounds[2] += step;
        bounds[3] -= step;
        ratios[1] = shifts[1] / totalWeight;
    }

    private void shiftItemY(double value, PackageBox item)
    {
        item.bounds[2] += value;
        item.bounds[3] += value;
        shifts[1] += value;
        bounds[2] += value;
        bounds[3] -= value;
        ratios[1] = shifts[1] / totalWeight;
    }

    /**
     * Also refreshes converged as a side effect, so the field always reflects the most recent
     * check.
     */
    private boolean isUnsettled()
    {
        converged = Math.abs(ratios[0]) < 1e-10 && Math.abs(ratios[1]) < 1e-10;

        if (converged)
        {
            return false;
        }
        return true;
    }

    /**
     * Without this guard a zero totalWeight would give NaN from zero over zero, and ratios that
     * never count as settled.
     */
    private void updateRatios()
    {
        if (totalWeight == 0.0)
        {
            ratios[0] = 0.0;
            ratios[1] = 0.0;
            return;
        }
        ratios[0] = shifts[0] / totalWeight;
        ratios[1] = shifts[1] / totalWeight;
    }
}
