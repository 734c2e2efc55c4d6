/*
 * Models one package on the pallet as an axis-aligned rectangle in pallet units, together with its
 * pixel position for drawing. Boxes are built from a style, copied from another box, or made from
 * a vertex given relative to the pallet centre with y flipped. collectInto registers them in the
 * panel's shared placedBoxes list. The placement checks (tryPlaceAt, overlaps, the clamp methods,
 * placeNearDesired) compare bounds against that list with a 1e-10 tolerance. updatePixelPosition
 * and updateBoundsFromPixels convert between unit and pixel space using the panel's origin and
 * per-pixel scale, and the draw methods paint the box, guide lines and edge labels.
 */
package layout2;

import app.layout2.Vertex;
import app.license.AppUtils;
import format2.Millimeter;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

final class PackageBox implements Comparable
{
    int visited;
    /**
     * Block this box belongs to, or null when it stands alone; differs, tryPlaceAt and
     * isAttachable all treat null as ungrouped.
     */
    Block group;
    boolean locked;
    /**
     * {minX, maxX, minY, maxY} in pallet units with y growing upward; translate and every overlap
     * test rely on this order.
     */
    double[] bounds;
    /**
     * Four neighbour slots indexed by side, allocated lazily by setNeighbor; null means no
     * neighbour was ever set.
     */
    PackageBox[] neighbors;
    EdgeStyle style;
    Cluster anchor;
    private PalletPanel diagram;
    /**
     * Top-left pixel position, used for drawing, hit testing and guide lines.
     */
    private int offsetX, offsetY;
    private int pixelWidth;
    /**
     * Size in pallet units; setScale derives the pixel sizes from these.
     */
    private double unitWidth;
    private int pixelHeight;
    private double unitHeight;
    private double[] savedCoords;
    
    /**
     * Reports a change when any bound moved by more than 1e-10 or group membership changed. For
     * two grouped boxes only the block shapes (cols and row count) are compared, not which block
     * it is.
     */
    final boolean differs(PackageBox other)
    {
        boolean changed = false;
        for (int i = 0; i < 4; i++)
        {
            double delta = Math.abs(other.bounds[i] - this.bounds[i]);
            if (1.0e-10 < delta)
            {
                changed = true;
                break;
            }
        }
        if (!changed)
        {
            if (this.group == null)
            {
                changed = other.group != null;
            }
            else
            {
                Block thisGroup = this.group;
                Block otherGroup = other.group;
                changed = otherGroup == null;
                if (!changed)
                    changed = thisGroup.cols != otherGroup.cols ||
                                thisGroup.cells.length != otherGroup.cells.length;
            }
        }
        return changed;
    }

    PackageBox(PalletPanel panel, EdgeStyle es)
    {
        this.diagram = panel;
        this.group = null;
        this.locked = false;
        this.bounds = new double[4];
        this.neighbors = null;
        this.anchor = null;
        this.style = es;
        this.offsetX = this.offsetY = 0;
        this.pixelWidth = 0;
        this.unitWidth = 0.0;
        this.unitHeight = 0.0;
        this.pixelHeight = 0;
        this.savedCoords = null;
        // Size comes from the style's scale values; bounds stay at zero until the box is
        // positioned.
        this.unitWidth = es.xScale;
        this.unitHeight = es.yScale;
    }

    PackageBox(PalletPanel panel, PackageBox pkg)
    {
        this.diagram = panel;
        this.group = null;
        this.locked = false;
        this.bounds = new double[4];
        this.neighbors = null;
        this.anchor = null;
        this.style = null;
        this.offsetX = this.offsetY = 0;
        this.pixelWidth = 0;
        this.unitWidth = 0.0;
        this.unitHeight = 0.0;
        this.pixelHeight = 0;
        this.savedCoords = null;
        // Copies geometry, style and the locked flag; group, neighbors and anchor start null, so
        // the copy is not linked to any block.
        System.arraycopy(pkg.bounds, 0, this.bounds, 0, this.bounds.length);
        this.offsetX = pkg.offsetX;
        this.offsetY = pkg.offsetY;
        this.pixelWidth = pkg.pixelWidth;
        this.unitWidth = pkg.unitWidth;
        this.unitHeight = pkg.unitHeight;
        this.pixelHeight = pkg.pixelHeight;
        this.style = pkg.style;
        this.locked = pkg.locked;
        if (pkg.savedCoords != null)
        {
            this.savedCoords = AppUtils.cloneDoubles(pkg.savedCoords);
        }
    }

    PackageBox(PalletPanel panel, Vertex coord)
    {
        this.diagram = panel;
        this.group = null;
        this.locked = false;
        this.bounds = new double[4];
        this.neighbors = null;
        this.anchor = null;
        this.style = null;
        this.offsetX = this.offsetY = 0;
        this.pixelWidth = 0;
        this.unitWidth = 0.0;
        this.unitHeight = 0.0;
        this.pixelHeight = 0;
        this.savedCoords = null;
        // Orientation decides which pallet limit runs along x: type one uses the width limit,
        // otherwise the two limits are swapped.
        if (coord.isTypeOne())
        {
            this.unitWidth = panel.boxWidthLimit;
            this.unitHeight = panel.boxDepthLimit;
        }
        else
        {
            this.unitWidth = panel.boxDepthLimit;
            this.unitHeight = panel.boxWidthLimit;
        }
        // Converts from pallet-centred coordinates. For palletWidth 1200, unitWidth 400 and coordX
        // 0 the box spans 400 to 800, and y is negated; getCenter reverses this mapping.
        this.bounds[0] = coord.coordX + 0.5 * (panel.palletWidth - this.unitWidth);
        this.bounds[1] = this.bounds[0] + this.unitWidth;
        this.bounds[2] = -coord.coordY + 0.5 * (panel.palletDepth - this.unitHeight);
        this.bounds[3] = this.bounds[2] + this.unitHeight;
        this.style = new EdgeStyle(panel, coord.isTypeOne());
    }

    final void collectInto(ArrayList list)
    {
        PackageBox thisPackage = this;
        PalletPanel palletPanel = thisPackage.diagram;
        // Registers the box for later overlap checks. Its block is added to list only while the
        // block's visited flag is false, so several members of one block give one entry as long as
        // the flags start cleared.
        palletPanel.placedBoxes.add(thisPackage);
        if ((thisPackage.group != null) && (!thisPackage.group.visited))
        {
            list.add(thisPackage.group);
            thisPackage.group.visited = true;
        }
        thisPackage.updatePixelPosition();
    }

    final boolean inDifferentGroup(PackageBox pkg)
    {
        // An ungrouped box always counts as being in a different group, even compared with itself.
        return this.group == null || this.group != pkg.group;
    }

    final void translate(double[] delta)
    {
        // delta[0] shifts both x edges and delta[1] both y edges, so the size is kept.
        this.bounds[0] = this.bounds[0] + delta[0];
        this.bounds[1] = this.bounds[1] + delta[0];
        this.bounds[2] = this.bounds[2] + delta[1];
        this.bounds[3] = this.bounds[3] + delta[1];
    }

    final boolean isMovable()
    {
        // isMovable and isFixed are exact negations of each other, both read from style.reversed.
        return !this.style.reversed;
    }

    final boolean isAttachable()
    {
        // True only for an ungrouped box with neighbours set, whose slot 2 holds an ungrouped box
        // while slot 3 is empty or already grouped.
        boolean result = false;
        if ((this.neighbors != null) && (this.group == null))
        {
            PackageBox box = this.neighbors[3];
            if ((box == null) || (box.group != null))
            {
                box = this.neighbors[2];
                if ((box != null) && (box.group == null))
                {
                    result = true;
                }
            }
        }
        return result;
    }

    final void setNeighbor(int side, PackageBox neighbor)
    {
        // Setting null on a box without a neighbour array does nothing, so the array is only
        // created when a real neighbour arrives.
        if (this.neighbors != null)
        {
            this.neighbors[side] = neighbor;
        }
        else
        {
            if (neighbor != null)
            {
                this.neighbors = new PackageBox[4];
                this.neighbors[side] = neighbor;
            }
        }
    }

    final PackageBox getNeighbor(int side)
    {
        PackageBox result = null;
        if (this.neighbors != null)
        {
            result = this.neighbors[side];
        }
        return result;
    }

    final Vertex getCenter()
    {
        // Inverse of the vertex constructor: bounds 400 to 800 on a 1200 wide pallet give x 0, and
        // y is negated back.
        return new Vertex(
            0.5 * (bounds[0] + bounds[1] - diagram.palletWidth),
            -0.5 * (bounds[2] + bounds[3] - diagram.palletDepth),
            style.reversed);
    }

    /**
     * Widens [min, max] ranges in place and never shrinks them, so callers have to seed the ranges
     * first.
     */
    final void expandBounds(double[] xRange, double[] yRange)
    {
        PackageBox thisPack = this;
        extendRange(thisPack.bounds[0], thisPack.bounds[1], xRange);
        extendRange(thisPack.bounds[2], thisPack.bounds[3], yRange);
    }

    private static void extendRange(double min, double max, double[] range)
    {
        range[0] = Math.min(min, range[0]);
        range[1] = Math.max(max, range[1]);
    }

    final boolean containsPoint(double dx, double dy)
    {
        // Tests whether the box, shifted by (dx, dy), stays inside the pallet rectangle from 0 to
        // palletWidth and palletDepth; edges may touch within 1e-10.
        boolean inside =
        (
            0.0 < this.bounds[0] + dx + 1.0e-10 &&
            0.0 < this.bounds[2] + dy + 1.0e-10 &&
            this.bounds[1] + dx < diagram.palletWidth + 1.0e-10 &&
            this.bounds[3] + dy < diagram.palletDepth + 1.0e-10
        );
        return inside;
    }

    // Stores the offset in positions[id] when the constraint box (or its whole group)
    // can be moved by it while staying on the pallet and clear of all other boxes.
    final void tryPlaceAt(double dx, double dy, double[] origin,
        int id, PackageBox constraint, double[][] positions, boolean[] flags)
    {
        // The requested offset is relative to origin, so the move actually tested is their sum.
        double adjX = dx + origin[0];
        double adjY = dy + origin[1];

        // A zero move is accepted and flagged without any fit checks, storing a zero offset.
        if (Math.abs(adjX) < 1.0e-10 && Math.abs(adjY) < 1.0e-10)
        {
            flags[id] = true;
            positions[id] = new double[2];
            return;
        }

        flags[id] = false;
        boolean allFit;

        // A grouped box can only move together with its block, so every cell of the block has to
        // stay on the pallet.
        if (constraint.group == null)
        {
            allFit = constraint.containsPoint(adjX, adjY);
        }
        else
        {
            allFit = true;
            Block group = constraint.group;
            for (int r = 0; allFit && r < group.cells.length; r++)
            {
                PackageBox[] row = group.cells[r];
                for (int c = 0; allFit && c < row.length; c++)
                {
                    allFit = row[c].containsPoint(adjX, adjY);
                }
            }
        }

        if (allFit)
        {
            if (constraint.group == null)
            {
                // Trial position of the lone box; every other placed box has to return true from
                // overlaps, meaning no overlap.
                double[] trialBounds = new double[4];
                System.arraycopy(constraint.bounds, 0, trialBounds, 0, trialBounds.length);
                trialBounds[0] += adjX;
                trialBounds[1] += adjX;
                trialBounds[2] += adjY;
                trialBounds[3] += adjY;

                allFit = true;
                for (Iterator it = constraint.diagram.placedBoxes.iterator();
                    allFit && it.hasNext();)
                {
                    PackageBox other = (PackageBox) it.next();
                    if (other != constraint)
                        allFit = other.overlaps(trialBounds);
                }

                if (allFit)
                {
                    positions[id] = this.diagram.pair(adjX, adjY);
                    return;
                }
            }
            else
            {
                Block group = constraint.group;
                allFit = true;

                double[] trialBounds = new double[4];
                // The block's outline comes from two corner cells: cells[0][0] gives the left and
                // top edges, and the last cell of the last row gives the right and bottom. This
                // relies on cells being ordered left to right and top to bottom.
                PackageBox firstBlock = group.cells[0][0];
                trialBounds[0] = adjX + firstBlock.bounds[0];
                trialBounds[3] = adjY + firstBlock.bounds[3];

                PackageBox lastBlock = group.cells[group.cells.length - 1][group.cols - 1];
                trialBounds[1] = adjX + lastBlock.bounds[1];
                trialBounds[2] = adjY + lastBlock.bounds[2];

                for (Iterator it = group.owner.placedBoxes.iterator();
                    allFit && it.hasNext();)
                {
                    PackageBox other = (PackageBox) it.next();
                    // Members of the same block are skipped because they move with it.
                    if (group != other.group)
                        allFit = other.overlaps(trialBounds);
                }

                if (allFit)
                {
                    // positions[id] is written only on success; flags[id] stays false for any
                    // nonzero move.
                    positions[id] = this.diagram.pair(adjX, adjY);
                }
            }
        }
    }

    // Returns true when the given bounds do not overlap this box.
    final boolean overlaps(double[] otherBounds)
    {
        PackageBox thisPack = this;
        // Edges meeting within 1e-10 count as apart: x ranges [0, 10] and [10, 20] make this
        // return true.
        boolean overlaps =
        (
            !(thisPack.bounds[1] < otherBounds[0] + 1.0e-10) &&
            !(otherBounds[1] < thisPack.bounds[0] + 1.0e-10) &&
            !(thisPack.bounds[3] < otherBounds[2] + 1.0e-10) &&
            !(otherBounds[3] < thisPack.bounds[2] + 1.0e-10)
        );
        return !overlaps;
    }

    final int writeBounds(int index, double[] outX, double[] outY)
    {
        // Writes the lower-left corner at index and the upper-right corner at index + 1 into
        // parallel arrays, then returns index + 2 so calls can be chained.
        outX[index] = this.bounds[0];
        outY[index++] = this.bounds[2];
        outX[index] = this.bounds[1];
        outY[index++] = this.bounds[3];
        return index;
    }

    private boolean overlapsOnAxis(int axisStart, int axisEnd, double[] otherBounds)
    {
        // Only a shared interval longer than 1e-10 counts; touching or disjoint intervals give
        // false.
        double lower = Math.max(bounds[axisStart], otherBounds[axisStart]);
        double upper = Math.min(bounds[axisEnd], otherBounds[axisEnd]);
        return 1.0e-10 < (upper - lower);
    }

    final boolean overlapsBoth(double[] otherBounds)
    {
        // The non-short-circuit & evaluates both axes; the result is true only for an overlap with
        // area.
        return overlapsOnAxis(0, 1, otherBounds) & overlapsOnAxis(2, 3, otherBounds);
    }

    final double clampLeft(double limit, double[] otherBounds)
    {
        // Largest move toward higher x that otherBounds allows: only a box sharing a y interval
        // and lying at or beyond this right edge limits it. With this x [0, 10], other [15, 20]
        // and limit 8 it returns 5; a box already behind (distance -3) is ignored.
        double clamped = limit;
        if (this.axisOverlaps(2, 3, otherBounds))
        {
            double distance = otherBounds[0] - this.bounds[1];
            if (-1.0e-10 <= distance)
                clamped = Math.min(limit, distance);
        }
        return clamped;
    }

    /**
     * Same as clampLeft towards lower x.
     */
    final double clampRight(double limit, double[] otherBounds)
    {
        double clamped = limit;
        if (this.axisOverlaps(2, 3, otherBounds))
        {
            double distance = this.bounds[0] - otherBounds[1];
            if (-1.0e-10 <= distance)
                clamped = Math.min(limit, distance);
        }
        return clamped;
    }

    final double clampTop(double limit, double[] otherBounds)
    {
        // Same limit toward higher y, against a box above that shares an x interval.
        double clamped = limit;
        if (this.axisOverlaps(0, 1, otherBounds))
        {
            double distance = otherBounds[2] - this.bounds[3];
            if (-1.0e-10 <= distance)
                clamped = Math.min(limit, distance);
        }
        return clamped;
    }

    final double clampBottom(double limit, double[] otherBounds)
    {
        // Same limit toward lower y, against a box below that shares an x interval.
        double clamped = limit;
        if (this.axisOverlaps(0, 1, otherBounds))
        {
            double distance = this.bounds[2] - otherBounds[3];
            if (-1.0e-10 <= distance)
                clamped = Math.min(limit, distance);
        }
        return clamped;
    }

    private boolean axisOverlaps(int axisStart, int axisEnd, double[] otherBounds)
    {
        // Same test as overlapsOnAxis.
        double lower = Math.max(this.bounds[axisStart], otherBounds[axisStart]);
        double upper = Math.min(this.bounds[axisEnd], otherBounds[axisEnd]);
        return 1.0e-10 < (upper - lower);
    }

    final double computeExtents(double[] xRange, double[] yRange)
    {
        // xRange needs four entries and is widened as {minX, maxX, minY, maxY}. yRange[0] and
        // yRange[1] accumulate the box centre relative to the pallet centre, with y kept in the
        // bounds direction, unlike getCenter. The return value is always 1.0.
        final int X_AXIS = 0;
        final int Y_AXIS = 1;
        accumulateExtent(X_AXIS, diagram.palletWidth, xRange, yRange);
        accumulateExtent(Y_AXIS, diagram.palletDepth, xRange, yRange);
        return 1.0;
    }

    private void accumulateExtent(int axis, double palletDim, double[] range, double[] halfRange)
    {
        int startIdx = (axis == 0) ? 0 : 2;
        int endIdx = (axis == 0) ? 1 : 3;
        range[startIdx] = Math.min(range[startIdx], this.bounds[startIdx]);
        range[endIdx] = Math.max(range[endIdx], this.bounds[endIdx]);
        // Centre offset on this axis: bounds 400 and 800 on a 1200 pallet add 0.
        double half = 0.5 * (this.bounds[startIdx] + this.bounds[endIdx] - palletDim);
        halfRange[axis] += half;
    }

    final void setScale(double scale)
    {
        // Pixel size is unit size times scale, rounded to the nearest pixel.
        this.pixelWidth = (int) Math.round(scale * this.unitWidth);
        this.pixelHeight = (int) Math.round(scale * this.unitHeight);
        this.style.scaleToPixels(scale);
    }

    final void shift(int dx, int dy)
    {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    final boolean isFixed()
    {
        return this.style.reversed;
    }

    final void draw(Graphics2D g2d)
    {
        // The style's size can differ from the unit size, so the rectangle is centred by insetting
        // half the difference, converted to pixels through the panel's per-pixel scale. For
        // unitWidth 400, a style width of 380 and xScale 2, the inset is 5 pixels.
        double widthOffset = 0.5 * (this.unitWidth - this.style.xScale);
        double heightOffset = 0.5 * (this.unitHeight - this.style.yScale);

        int adjustedOffsetX = (int)Math.round(widthOffset / diagram.xScale);
        int adjustedOffsetY = (int)Math.round(heightOffset / diagram.yScale);

        int x = adjustedOffsetX + this.offsetX;
        int y = this.offsetY + adjustedOffsetY;
        g2d.setColor(this.style.fillColor);
        g2d.fillRect(x, y, this.style.pixelX, this.style.pixelY);
        g2d.setColor(this.style.strokeColor);
        g2d.drawRect(x, y, this.style.pixelX, this.style.pixelY);
    }

    final boolean containsPixel(int pixelX, int pixelY)
    {
        boolean contains = true;
        pixelX -= this.offsetX;
        pixelY -= this.offsetY;

        // Both edges are inclusive, so a point exactly pixelWidth right of offsetX still hits.
        if (pixelX < 0 || pixelX > this.pixelWidth ||
            pixelY < 0 || pixelY > this.pixelHeight)
            contains = false;

        return contains;
    }

    /**
     * axis is 0 for x or 2 for y. It uses the push at axis if nonzero, else the opposite push at
     * axis + 1, and applies it only if that slot's flag was unset, then sets the flag. It returns
     * false when it moved the box and true when nothing was applied; a flagged nonzero push at
     * axis does not fall back to axis + 1.
     */
    private boolean shiftAxis(int axis, double[] adjustments, boolean[] clampFlags)
    {
        boolean allTrue = true;
        double shift = adjustments[axis];
        if (1.0e-10 < Math.abs(shift))
        {
            if (!clampFlags[axis])
            {
                allTrue = false;
                clampFlags[axis] = true;
            }
        }
        else
        {
            shift = adjustments[1 + axis];
            if (1.0e-10 < Math.abs(shift) && !clampFlags[1 + axis])
            {
                allTrue = false;
                clampFlags[1 + axis] = true;
            }
        }

        if (!allTrue)
        {
            bounds[axis] = bounds[axis] + shift;
            bounds[1 + axis] = bounds[1 + axis] + shift;
        }

        return allTrue;
    }

    final void updatePixelPosition()
    {
        // Screen y grows downward, so the top edge bounds[3] is measured down from palletDepth: a
        // box whose top is at palletDepth lands on originY.
        this.offsetX = (int)Math.round(diagram.originX + this.bounds[0] / diagram.xScale);
        this.offsetY = (int)Math.round(diagram.originY + (diagram.palletDepth - this.bounds[3]) / diagram.yScale);
    }

    final void drawXLabels(int mask, Graphics2D g2d)
    {
        PackageBox thisPack = this;
        g2d.setColor(PalletPanel.SELECTED_COLOR);
        // Bits 1 and 2 match the left and right guide lines reported by drawBorders; labels go 22
        // pixels below maxY.
        boolean leftEdge = (mask & 1) != 0;
        if (leftEdge)
        {
            g2d.drawString(Millimeter.formatWithDigits(thisPack.bounds[0], 0, 2), thisPack.offsetX, diagram.maxY + 22);
        }
        boolean rightEdge = (mask & 2) != 0;
        if (rightEdge)
        {
            g2d.drawString(Millimeter.formatWithDigits(thisPack.bounds[1], 0, 2), thisPack.offsetX + thisPack.pixelWidth, diagram.maxY + 22);
        }
    }

    final void drawYLabels(int mask, Graphics2D g2d)
    {
        PackageBox thisPack = this;
        g2d.setColor(PalletPanel.SELECTED_COLOR);
        // Bits 4 and 8 select the top and bottom labels, printed 2 pixels right of maxX.
        boolean showTop = (mask & 4) != 0;
        if (showTop)
        {
            g2d.drawString(Millimeter.formatWithDigits(thisPack.bounds[3], 0, 2), diagram.maxX + 2, thisPack.offsetY);
        }
        boolean showBottom = (mask & 8) != 0;
        if (showBottom)
        {
            g2d.drawString(Millimeter.formatWithDigits(thisPack.bounds[2], 0, 2), diagram.maxX + 2, (thisPack.offsetY + pixelHeight) + 6);
        }
    }

    final int drawBorders(Graphics2D g2d)
    {
        PackageBox thisPack = this;
        // Draws guide lines from the box edges to the pallet frame and returns a mask of the edges
        // that got one: 1 left, 2 right, 4 top, 8 bottom. Nothing is drawn unless the box's pixel
        // rectangle overlaps the frame.
        int borderMask = 0;
        g2d.setColor(PalletPanel.SELECTED_COLOR);
        int bottom = thisPack.offsetY + thisPack.pixelHeight - 1;
        int right = thisPack.offsetX + thisPack.pixelWidth - 1;
        if (diagram.originX < right && thisPack.offsetX < diagram.maxX &&
            diagram.originY < bottom && thisPack.offsetY < diagram.maxY)
        {
            // The box starts below the frame's top, so vertical lines run up to originY from its
            // left and right edges.
            if (diagram.originY < thisPack.offsetY)
            {
                if (diagram.originX <= thisPack.offsetX)
                {
                    borderMask |= 1;
                    g2d.drawLine(thisPack.offsetX, diagram.originY, thisPack.offsetX, thisPack.offsetY - 1);
                }
                if (right <= diagram.maxX)
                {
                    borderMask |= 2;
                    g2d.drawLine(right, diagram.originY, right, thisPack.offsetY - 1);
                }
            }

            // Horizontal lines run left to originX from the top and bottom edges.
            if (diagram.originX < thisPack.offsetX)
            {
                if (diagram.originY <= thisPack.offsetY)
                {
                    borderMask |= 4;
                    g2d.drawLine(diagram.originX, thisPack.offsetY, thisPack.offsetX - 1, thisPack.offsetY);
                }
                if (bottom <= diagram.maxY)
                {
                    borderMask |= 8;
                    g2d.drawLine(diagram.originX, bottom, thisPack.offsetX - 1, bottom);
                }
            }

            // Horizontal lines run right to maxX from the top and bottom edges.
            if (right < diagram.maxX)
            {
                if (diagram.originY <= thisPack.offsetY)
                {
                    borderMask |= 4;
                    g2d.drawLine(right + 1, thisPack.offsetY, diagram.maxX, thisPack.offsetY);
                }
                if (bottom <= diagram.maxY)
                {
                    borderMask |= 8;
                    g2d.drawLine(right + 1, bottom, diagram.maxX, bottom);
                }
            }

            // Vertical lines run down to maxY from the left and right edges.
            if (bottom < diagram.maxY && diagram.originY < bottom)
            {
                if (diagram.originX <= thisPack.offsetX)
                {
                    borderMask |= 1;
                    g2d.drawLine(thisPack.offsetX, bottom + 1, thisPack.offsetX, diagram.maxY);
                }
                if (right <= diagram.maxX)
                {
                    borderMask |= 2;
                    g2d.drawLine(right, bottom + 1, right, diagram.maxY);
                }
            }
        }
        return borderMask;
    }

    final String coordinateText()
    {
        // Turns the lower-left corner into grid indices by dividing by one box size and rounding
        // half up: x 800 with a 400 divisor gives 2. The reversed flag decides which limit divides
        // which axis.
        String text = "(";
        if (style.reversed)
        {
            text += ((int)(0.5 + bounds[0] / diagram.boxWidthLimit)) + ", ";
            text += ((int)(0.5 + bounds[2] / diagram.boxDepthLimit)) + ")";
        }
        else
        {
            text += ((int)(0.5 + bounds[0] / diagram.boxDepthLimit)) + ", ";
            text += ((int)(0.5 + bounds[2] / diagram.boxWidthLimit)) + ")";
        }
        return text;
    }

    final int setLeftEdge(int x)
    {
        // Parks the box 12 pixels above the pallet's top frame line with its left edge at x. It
        // returns the right pixel edge so boxes can be laid side by side.
        this.offsetX = x;
        this.offsetY = diagram.originY - 12 - this.pixelHeight;
        this.updateBoundsFromPixels();
        return this.offsetX + this.pixelWidth;
    }

    final void updateBoundsFromPixels()
    {
        // Inverse of updatePixelPosition without rounding: bounds[3] = palletDepth + yScale *
        // (originY - offsetY), and the other edges follow from the unit size.
        int xOffset = this.offsetX - diagram.originX;
        int yOffset = diagram.originY - this.offsetY;
        this.bounds[0] = diagram.xScale * xOffset;
        this.bounds[3] = diagram.palletDepth + diagram.yScale * yOffset;
        this.bounds[1] = this.bounds[0] + this.unitWidth;
        this.bounds[2] = this.bounds[3] - this.unitHeight;
    }

    final boolean placeNearDesired()
    {
        PackageBox thisPackage = this;
        // Only a box that overlaps the pallet rectangle is accepted; it is then pushed repeatedly
        // out of pallet edges and other placed boxes.
        boolean placed =
            0.0 < thisPackage.bounds[1] && thisPackage.bounds[0] < diagram.palletWidth &&
            thisPackage.bounds[2] < diagram.palletDepth && 0.0 < thisPackage.bounds[3];
        if (placed)
        {
            double[] shift = new double[4];
            boolean[] clampFlags = new boolean[4];
            boolean validPosition = false;
            thisPackage.computeShift(shift);
            // Each pass moves the box along an axis whose pushes do not conflict. shiftAxis
            // returns false only when it sets one of the four flags, so at most four passes move
            // the box before the loop ends with no push left or no move possible.
            while (((1.0e-10 < Math.abs(shift[0]) ||
                    1.0e-10 < Math.abs(shift[1])) ||
                    1.0e-10 < Math.abs(shift[2])) ||
                    1.0e-10 < Math.abs(shift[3]))
            {
                if (validPosition)
                    break;
                // Pushes both ways on x mean x cannot be resolved; if y also conflicts, nothing is
                // left to try.
                if (1.0e-10 < Math.abs(shift[0]) && 1.0e-10 < Math.abs(shift[1]))
                {
                    if (1.0e-10 < Math.abs(shift[2]) && 1.0e-10 < Math.abs(shift[3]))
                    {
                        validPosition = true;
                    }
                    else
                    {
                        validPosition = thisPackage.shiftAxis(2, shift, clampFlags);
                    }
                }
                else
                {
                    if (1.0e-10 < Math.abs(shift[2]) && 1.0e-10 < Math.abs(shift[3]))
                    {
                        validPosition = thisPackage.shiftAxis(0, shift, clampFlags);
                    }
                    else
                    {
                        // &= still evaluates its right side, so both axes may move in one pass.
                        validPosition = true & thisPackage.shiftAxis(2, shift, clampFlags);
                        validPosition &= thisPackage.shiftAxis(0, shift, clampFlags);
                    }
                }
                if (!validPosition)
                    thisPackage.computeShift(shift);
            }
            // Success needs every push to be gone; otherwise the user is told and false is
            // returned.
            if (!((1.0e-10 < Math.abs(shift[0])) ||
                    (1.0e-10 < Math.abs(shift[1])) ||
                    (1.0e-10 < Math.abs(shift[2])) ||
                    (1.0e-10 < Math.abs(shift[3]))))
            {
                thisPackage.updatePixelPosition();
            }
            else
            {
                placed = false;
                JOptionPane.showMessageDialog(null, "Package can not be placed near desired location.");
            }
        }
        return placed;
    }

    private void computeShift(double[] shift)
    {
        // Fills shift as {toward higher x, toward lower x, toward higher y, toward lower y}, first
        // to clear the pallet edges. Then, for each placed box overlapping on both axes, the
        // smaller per-axis overlap goes to updateLimit for that axis.
        shift[0] = Math.max(0.0, -this.bounds[0]);
        shift[2] = Math.max(0.0, -this.bounds[2]);
        shift[1] = Math.min(0.0, diagram.palletWidth - this.bounds[1]);
        shift[3] = Math.min(0.0, diagram.palletDepth - this.bounds[3]);
        for (Iterator it = diagram.placedBoxes.iterator(); it.hasNext();)
        {
            PackageBox other = (PackageBox) it.next();
            double[] otherBounds = other.bounds;
            double xOverlap = overlapAmount(0, otherBounds);
            if (1.0e-10 < Math.abs(xOverlap))
            {
                double yOverlap = overlapAmount(2, otherBounds);
                if (1.0e-10 < Math.abs(yOverlap))
                {
                    if (Math.abs(xOverlap) < Math.abs(yOverlap))
                    {
                        diagram.updateLimit(xOverlap, 0, shift);
                    }
                    else
                    {
                        diagram.updateLimit(yOverlap, 2, shift);
                    }
                }
            }
        }
    }

    private double overlapAmount(int axisStart, double[] otherBounds)
    {
        // Signed overlap on one axis: positive when the other interval starts first, negative when
        // it starts inside this one. For this [10, 20], other [5, 12] gives 2 and other [15, 30]
        // gives -5; an other starting at or after 20 gives 0.
        double overlap = 0.0;
        if (otherBounds[axisStart] < bounds[axisStart])
        {
            overlap = Math.max(0.0, otherBounds[axisStart + 1] - bounds[axisStart]);
        }
        else if (otherBounds[axisStart] < bounds[axisStart + 1])
        {
            overlap = Math.min(0.0, otherBounds[axisStart] - bounds[axisStart + 1]);
        }
        return overlap;
    }

    /**
     * The cast is unchecked, so any argument that is not a PackageBox throws ClassCastException.
     */
    @Override
    public final int compareTo(Object obj)
    {
        PackageBox other = (PackageBox) obj;
        return this.style.compareSide(other.style);
    }
}
