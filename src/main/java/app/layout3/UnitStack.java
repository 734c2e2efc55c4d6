/*
 * Models one stack of unit loads inside a shipping container: units holds its outlines bottom to
 * top, and bounds holds its footprint in container coordinates, with X in slots 0–1 and Y in slots
 * 2–3. updatePixelPosition and updateBounds convert that footprint to and from the screen offsets
 * that the paint, outline and label methods use. drawSideView and drawTopView place the stack in
 * an OpenGL scene. Edits replace the units array and report changed loads through notifyPanel.
 * validatePlacement must run before overlaps, which reads the extent it fills, and
 * recomputeCentroid must run before accumulateBounds; write and the DataStream constructor use
 * matching order.
 */
package app.layout3;

import com.jogamp.opengl.GL2;

import app.design.DataStream;
import app.design.DataWriter;
import app.design.MainPanel;
import app.design.UnitLoad;
import format2.Millimeter;
import geom.ImageLoader;
import app.gui.LoadScreenHelper;
import app.license.AppUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Instances sort by unit count and then outline by outline from the bottom, through
 * compareLoadCount; the raw Comparable means compareTo has to cast its argument.
 */
final class UnitStack implements Comparable
{
    /**
     * Owning panel; supplies the container dimensions, pixel scale and origin, the list of stacks
     * and the controller that is told about added or removed loads.
     */
    private PackingPanel panel;
    
    /**
     * bounds[3] is the edge drawn nearest the top of the plan view, because updatePixelPosition
     * measures pixels from containerLength minus bounds[3]. stackOnTop replaces the whole array
     * when it merges stacks.
     */
    double[] bounds = new double[4];  // minX, maxX, minY, maxY
    
    /**
     * Weighted X and Y position filled by recomputeCentroid; accumulateSide shifts it by the
     * footprint offset and adds it into a container-wide sum.
     */
    private double[] centroid = new double[2];
    
    /**
     * Character that paint draws in the yellow label box; 65 is the character A.
     */
    char label = 65;     // Alphabetical label for display
    
    //   Pixel coordinates for use on the screen, computed
    private int offsetX = 0;             // X and Y offset
    /**
     * Both offsets are screen pixels, set by updatePixelPosition or placeAt and shifted by
     * moveLabel; contains and all painting measure from them.
     */
    private int offsetY = 0;         // Upper left corner in pixels
    
    /**
     * Rounded from width times the zoom factor in setZoom; updateLabelLayout, contains and
     * drawOutline rely on it being current.
     */
    private int pixelWidth = 0;      // Width in pixels
    /**
     * Footprint size along X in container units; it is swapped with depth for a turned stack and
     * is reset from the merged bounds in stackOnTop.
     */
    double width = 0;
    
    /**
     * Rounded from depth times the zoom factor in setZoom.
     */
    private int pixelHeight = 0;     // Height in pixels
    double depth = 0;
    
    /**
     * Largest footprint in the stack, X in slot 0, as found by validatePlacement; it stays null
     * until that method runs, and halfWidth and halfDepth dereference it.
     */
    private double[] extent = null;
    /**
     * Set by setElevation from the container's vertical limits at the stack centre; both 3D views
     * raise the first unit by it.
     */
    private double elevation = 0;         // Vertical drawing offset of the stack
    
    /**
     * Sum of the weights that accumulateWeight returns in recomputeCentroid; accumulateBounds
     * hands it back to the caller as the divisor.
     */
    double weight = 0;
    
    int unitCount;
    
    // *** Box for label drawing ***
    private int labelX = 0;
    /**
     * Label box position relative to offsetX and offsetY, centred on the footprint by
     * updateLabelLayout.
     */
    private int labelY = 0;
    private int labelWidth = ImageLoader.getWidth(14);
    private int labelHeight = ImageLoader.getHeight(14);
    
    /**
     * Text start positions inside the label box; the double-digit start sits 4 pixels left of the
     * single-digit one.
     */
    private int singleDigitTextX = 0;
    private int doubleDigitTextX = 0;
    private int textY = 0;
    
    // ----- Unit loads in this stack -----
    
    Outline[] units = new Outline[1];
    /**
     * units runs from the bottom unit at index 0 upward. topUnit is the outline that canAddUnit,
     * confirmHeight and addUnits repeat when they grow the stack.
     */
    Outline topUnit = null;
    
    /**
     * Builds a one-unit stack sized to the outline; bounds stays all zero until updateBounds,
     * placeAt or a caller fills it.
     */
    UnitStack(PackingPanel packing, Outline outline)
    {
        super();
        panel = packing;
        units[0] = outline;
        topUnit = outline;
        
        width = outline.width;
        depth = outline.depth;
    }   // Single unit-load constructor
    
    // Stack Duplication Constructor
    
    UnitStack(PackingPanel packing, UnitStack other)
    {
        // Copies the footprint and pixel layout by value, but units becomes the same array object
        // as other's, so both stacks see the same outlines until one of them swaps in a new array.
        // extent, elevation, weight, centroid and label are not copied.
        super();
        
        panel = packing;
        
        System.arraycopy(other.bounds, 0, this.bounds, 0, 4);
        
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        
        pixelWidth = other.pixelWidth;
        width = other.width;
        
        depth = other.depth;
        pixelHeight = other.pixelHeight;
        
        labelX = other.labelX;
        labelY = other.labelY;
        labelWidth = other.labelWidth;
        labelHeight = other.labelHeight;
        
        singleDigitTextX = other.singleDigitTextX;
        doubleDigitTextX = other.doubleDigitTextX;
        textY = other.textY;
        
        units = other.units;
        topUnit = other.topUnit;
    }   // Stack Duplication Constructor
    
    //   Default Edit Constructor
    
    UnitStack(PackingPanel packing, app.layout3.UnitLoad unitLoad)
    {
        super();
        
        panel = packing;
        
        // The low X edge starts at the unit load's length and the high Y edge at containerLength
        // minus its width; the other two edges follow from the oriented width and depth.
        bounds[0] = unitLoad.getLength(); 
        bounds[3] = panel.containerLength - unitLoad.getWidth();
        // Every slot holds the same shared panel outline, so the stack repeats one Outline object
        // getStackCount() times.
        units = new Outline[unitLoad.getStackCount()];
        
        UnitLoad load = panel.controller.getSelection();
        
        // A length-oriented stack takes the selection's width along X; otherwise the two sizes
        // swap, so a 1200 by 800 load gives width 800 and depth 1200.
        if (unitLoad.isLengthOriented()){
            topUnit = panel.primaryOutline;
            Arrays.fill(units, panel.primaryOutline);
            width = load.width;
            depth = load.depth;
        }
        else {
            topUnit = panel.secondaryOutline;
            Arrays.fill(units, panel.secondaryOutline);
            width = load.depth;
            depth = load.width;
        }
        
        bounds[1] = bounds[0] + width;
        bounds[2] = bounds[3] - depth;
    }   // Default Edit Constructor
    
    //   Constructor for loading stacks
    
    UnitStack(PackingPanel packing, boolean lengthOrient, int stackCount, UnitLoad load,
              double transitMax, double transitY)
    {
        super();
        
        panel = packing;
        
        // transitMax becomes the low X edge and transitY the high Y edge, the same corner
        // convention as the edit constructor.
        bounds[0] = transitMax;
        bounds[3] = transitY;
        
        Color color;
        if (lengthOrient){
            color = packing.blueColor;
            width = load.width;
            depth = load.depth;
        }
        else {
            color = packing.redColor;
            width = load.depth;
            depth = load.width;
        }
        
        bounds[1] = transitMax + width; 
        bounds[2] = transitY - depth;
        
        // stackCount must be at least one, since topUnit reads the last element. Each unit gets
        // its own Outline, coloured blue for length orientation and red otherwise.
        units = new Outline[stackCount];
        
        for (int i=0; i < units.length; i++)
            units[i] = new Outline(packing, color, lengthOrient, load);
        
        topUnit = units[units.length - 1];
        
    }   // Loaded Group Constructor
    
    UnitStack(PackingPanel packing, UnitLoad[] loads, DataStream stream) throws IOException
    {
        super();
        
        panel = packing;
        
        // Reads what write emits: four bounds doubles and the unit count, then one Outline per
        // unit, which the Outline constructor reads from the same stream.
        for (int i=0; i < 4; i++)
            bounds[i] = stream.readDouble();
        
        // Width and depth come from the stored edges rather than from the loads, so a footprint
        // widened by a merge survives a save and reload.
        width = bounds[1] - bounds[0];
        depth = bounds[3] - bounds[2];
        
        units = new Outline[stream.readInt()];
        for (int i=0; i < units.length; i++)
            units[i] = new Outline(packing, loads, stream);
        
        topUnit = units[units.length - 1];
    }   // DataStream Constructor
      
    // ----- Place Units on the Screen -----
    
    final void expandBounds(double[] bounds)
    {
        // Treats the argument as a Y interval in slots 0 and 1 and widens it to cover this stack's
        // Y edges; e.g. [500, 900] with a stack from 300 to 800 becomes [300, 900].
        bounds[0] = Math.min(this.bounds[2], bounds[0]);
        bounds[1] = Math.max(this.bounds[3], bounds[1]);
    }   // expandBounds
    
    /**
     * Merges this stack's Y range into a flat list of lo, hi pairs that are sorted by Y and do not
     * overlap one another, and returns a new list. Example: [0,2, 3,5, 8,10] with a stack from 4
     * to 9 keeps [0,2], absorbs [3,5] into the low end and [8,10] into the high end, giving [0,2,
     * 3,10].
     */
    final double[] clipIntervals(double[] intervals)
    {
        final double minY = bounds[2];
        final double maxY = bounds[3];
        ArrayList list = new ArrayList();
        
        // Copy intervals below this stack
        
        int i=0;
        // Pairs whose high end is at or below the stack's low edge lie wholly beneath it and are
        // copied unchanged.
        while (i < intervals.length && intervals[i+1] <= minY){
            list.add(new double[] {intervals[i], intervals[i+1]});
            i += 2;
        }
        
        double newMinY = minY;
        double newMaxY = maxY;
        
        if (i < intervals.length)
        {
            // The first pair that reaches past minY straddles the low edge only if it starts at or
            // below it; its start then becomes the merged low end.
            if (intervals[i] <= minY)
                newMinY = intervals[i];
            
            // Remove intervals within this stack
        
            while (i < intervals.length && intervals[i+1] <= maxY)
                i += 2;
        }
        
        // Remove interval intersecting this stack
        
        if (i < intervals.length && intervals[i] < maxY){
            // A pair that starts inside the stack but ends above it stretches the merged range to
            // its own end and is consumed.
            newMaxY = intervals[i+1];
            i += 2;
        }
        
        // Add extended interval for this stack
        
        list.add(new double[] {newMinY, newMaxY});
        
        // Copy intervals above this stack
        
        while (i < intervals.length){
            list.add(new double[] {intervals[i], intervals[i+1]});
            i += 2;
        }
        
        // Flattens the kept pairs back into lo, hi order; an empty input yields only the stack's
        // own range.
        double[] array = new double[2*list.size()];
        for (int j=0; j < list.size(); j++){
            double[] pair = (double[]) list.get(j);
            array[2*j] = pair[0];
            array[2*j+1] = pair[1];
        }
        
        return array;
        
    }   // clipIntervals
    
    /**
     * Reads the argument as a Y interval. It returns true when this stack's low edge lies more
     * than the tolerance above bounds[0], or when its high edge lies more than the tolerance above
     * bounds[1].
     */
    final boolean isOutside(double[] bounds)
    {
        final double threshold = 0.0000000001; 
        return (this.bounds[2] + threshold < bounds[0]
                || bounds[1] + threshold < this.bounds[3]);
    }   // isOutside
    
    final void snapToGap(double[] startIntervals, double[] distances)
    {
        // Search for a start interval which this stack overlaps,
        // or immediately follows.
        
        int index = Arrays.binarySearch(startIntervals, bounds[2]);
        // binarySearch returns minus the insertion point minus one when bounds[2] is not a stored
        // start. Example: starts [0,10,20] and a low edge of 12 give insertion point 2; because 20
        // lies above 12, the index drops to 1, the slot the stack sits in.
        if (index < 0){
            index = -1 - index;
            if (distances.length <= index)                 // This stack is beyond end of slots
                index--;
            else if (index > 0
                     && 0.0000000001 < startIntervals[index] - bounds[2])
                index--;                           // Index to slot that stack is not overlapping
        }
        
        // Reposition this stack height according to distance
        
        double distance = distances[index];
        // Both Y edges shift by the same amount, so depth is preserved; a positive distance moves
        // the stack toward lower Y.
        bounds[2] -= distance;
        bounds[3] -= distance;
        
    }   // snapToGap
    
    /**
     * Records the Y edges at position index, so callers can gather every stack's range into
     * parallel arrays.
     */
    final void storeBounds( int index, double[] minY, double[] maxY)
    {
        minY[index] = bounds[2];
        maxY[index] = bounds[3];
    }   // storeBounds
    
    /**
     * Shifts the two Y edges by deltaX, but only when the low Y edge is at or beyond boundsLimit;
     * stacks below the limit stay where they are.
     */
    final void moveBy(double boundsLimit, double deltaX)
    {
        if (boundsLimit <= bounds[2]){
            bounds[2] += deltaX;
            bounds[3] += deltaX;
        }
    }   // moveBy
    
    /**
     * Asks each outline to update its size; an outline repeated in several slots is updated once
     * per slot.
     */
    final void recomputeUnits()
    {
        for (int i=0; i < units.length; i++)
            units[i].updateSize();
    }   // recomputeUnits
    
    /**
     * Writes the low corner (minX, minY) at index and the high corner (maxX, maxY) at index plus
     * one, then returns index plus two for the next stack; e.g. starting at 4 it fills 4 and 5 and
     * returns 6.
     */
    final int writeBounds(int index, double[] x, double[] y)
    {
        x[index] = bounds[0];
        y[index++] = bounds[2];
        
        x[index] = bounds[1];
        y[index++] = bounds[3];
        
        return index;
    }   // writeBounds
    
    /**
     * Sums width times depth times height over the outlines, so three stacked 1 by 1 by 1 outlines
     * give 3.
     */
    public final double volume()
    {
        double sum = 0;
        for (int i=0; i < units.length; i++){
            Outline unit = units[i];
            sum += unit.width * unit.depth * unit.height;
        }
        
        return sum;
    }   // volume
    
    /**
     * Keeps the lowest units.length minus number outlines; a number larger than the count makes
     * the array size negative, and the allocation throws.
     */
    public final void removeTop(int number)
    {
        Outline[] array = new Outline[units.length - number];
        System.arraycopy(units, 0, array, 0, array.length);
        units = array;
    }   // removeTop
    
    // *** Check Overlap Methods ***
    
    private double halfWidth()
    {
        // Half the amount by which the largest stacked footprint exceeds the base width; e.g.
        // extent 1200 and width 1000 give 100. It needs extent from validatePlacement first.
        return 0.5 * ( extent[0] - width);
    }   // halfWidth
    
    private double halfDepth()
    {
        // Same as halfWidth along Y, using extent[1] and depth.
        return 0.5 * ( extent[1] - depth);
    }   // halfDepth
    
    /**
     * Widens this stack by startMargin and the target by endMargin at both ends of one axis, then
     * reports an intersection longer than the tolerance; ranges that touch or nearly touch do not
     * count.
     */
    private boolean overlapsWithMargin(int start, int end, double startMargin,
                                       double endMargin, double[] targetBounds)
    {
        final double tolerance = 0.0000000001; 
         
        double startOverlap = Math.max(bounds[start] - startMargin,
                                       targetBounds[start] - endMargin);
        double endOverlap = Math.min(bounds[end] + startMargin,
                                       targetBounds[end] + endMargin);
        
        return (tolerance < endOverlap - startOverlap);
    }   // overlapsWithMargin
    
    final boolean overlaps( UnitStack other)
    {
        // Overlap needs both axes to intersect once each footprint is grown to its widest stacked
        // unit; the non-short-circuit & evaluates both axis tests every time.
        return (overlapsWithMargin(0, 1, halfWidth(),
                                   other.halfWidth(), other.bounds)
                & overlapsWithMargin(2, 3, halfDepth(),
                                   other.halfDepth(), other.bounds));
    }   // overlaps
    
    /**
     * Plain interval intersection on one axis with the same tolerance and no overhang margins.
     */
    private boolean overlapsRange(int start, int end, double[] bounds)
    {
        final double tolerance = 0.0000000001; 
                
        double startOverlap = Math.max(this.bounds[start], bounds[start]);
        double endOverlap = Math.min(this.bounds[end], bounds[end]);
        
        return (tolerance < endOverlap - startOverlap);
   }    // overlapsRange
    
    final boolean overlapsBounds( double[] bounds)
    {
        return (overlapsRange(0, 1, bounds)
                & overlapsRange(2, 3, bounds));
    }   // overlapsBounds
    
    /**
     * Returns null when no unit uses the load with index objectKey or when every check passes, and
     * otherwise a message fragment. Units of that load are checked as if they were additional.
     * extent and the running size limits start from the bottom unit, with X and Y swapped for a
     * turned outline.
     */
    final String validatePlacement(int objectKey, UnitLoad additional)
    {
        final double tolerance = 0.0000000001;
        
        String message = null;
        boolean overlaps = false;
        int i;
        
        // Setting i to the length ends the search at the first matching unit.
        for (i = 0; i < units.length; i++)
            if (units[i].load.index == objectKey){
                overlaps = true;
                i = units.length;
            }
        
        // extent is refreshed on every call, even when the load is absent, and overlaps reads it
        // afterwards.
        extent = new double[2];
        double[] maxExtent = new double[2];
        double[] totalHeight = new double[] {0};
        
        Outline outline = units[0];
        UnitLoad load = objectKey == outline.load.index ? additional
                                                        : outline.load;
        
        if (outline.oriented){
            extent[0] = load.width;
            extent[1] = load.depth;
            maxExtent[0] = load.boundsX;
            maxExtent[1] = load.boundsY;
        }
        else {
            extent[1] = load.width;
            extent[0] = load.depth;
            maxExtent[1] = load.boundsX;
            maxExtent[0] = load.boundsY;
        }
        totalHeight[0] = load.length;
        
        if (overlaps){   // Review the whole stack
            
            double maxHeight = panel.container.getMaxSpan();
            boolean isUnstable = false;
            
            // Walks upward from the second unit. It sums heights from load.length, grows extent to
            // the widest footprint and shrinks maxExtent to the smallest boundsX and boundsY seen
            // so far.
            for (i = 1; i < units.length; i++){
                
                outline = units[i];
                
                // A unit load whose base is larger than the smallest base
                // below it makes the stack unstable.
                
                load = objectKey == outline.load.index ? additional : outline.load;
                
                double[] bounds = new double[2];
                double[] dimensions = new double[2];
                if (outline.oriented){
                    bounds[0] = load.width;
                    bounds[1] = load.depth;
                    dimensions[0] = load.boundsX;
                    dimensions[1] = load.boundsY;
                }
                else {
                    bounds[1] = load.width;
                    bounds[0] = load.depth;
                    dimensions[1] = load.boundsX;
                    dimensions[0] = load.boundsY;
                }
                
                totalHeight[0] += load.length;
                
                // A unit more than 1.0 larger than the narrowest limit below it on either axis
                // makes the stack unstable; e.g. a limit of 1000 below and 1002 above trips it,
                // while 1001 does not.
                if (1.0 < dimensions[0] - maxExtent[0]
                    || 1.0 < dimensions[1] - maxExtent[1])
                    isUnstable = true;
                
                for (int j=0; j < 2; j++){
                    maxExtent[j] = Math.min(maxExtent[j], dimensions[j]);
                    extent[j] = Math.max(extent[j], bounds[j]);
                }
                
            }   // for array of units
            
            if (isUnstable)
                message = "will create an unstable stack";
            
            else if (maxHeight + tolerance < totalHeight[0])
                message = "would create a stack too tall for the shipping container";
            
            else {
                // The footprint grown by the overhang on each side must stay between 0 and
                // containerDepth along X; e.g. bounds[0] of 50 with an overhang of 100 gives -50
                // and fails.
                double width = halfWidth();
                if ( bounds[0] - width < -tolerance
                     || panel.containerDepth + tolerance < bounds[1] + width)
                    message = "would extend a stack side outside of the shipping container";
                else {
                    // The same test runs along Y against containerLength, and only after X has
                    // passed.
                    double depth = halfDepth();
                    if ( bounds[2] - depth < -tolerance
                         || panel.containerLength + tolerance < bounds[3] + depth)
                        message = "would extend a stack side outside of the shipping container";
                }   // checking Y overlap
            }   // Checking X overlap

        }   // if this stack holds the checked load type
        
        return message;
    }   // validatePlacement
    
    /**
     * Considers only stacks whose Y range overlaps this one. The distance from this stack's high X
     * edge to the other's low X edge replaces gap when it is smaller and at most the tolerance
     * below zero. With gap starting large and each other stack passed in turn, the result is the
     * nearest clearance to the right.
     */
    final double gapToRight( double gap, double[] bounds)
    {
        if (overlapsInterval(2, 3, bounds)){
            double distance = bounds[0] - this.bounds[1];
            if (-0.0000000001 <= distance)
                gap = Math.min(gap, distance);
        }
        
        return gap;
    }   // gapToRight
    
    /**
     * Mirror of gapToRight toward lower X, except that only distances of zero or more are
     * accepted, with no small negative tolerance.
     */
    final double gapToLeft( double gap, double[] bounds)
    {
        if (overlapsInterval(2, 3, bounds)){
            double distance = this.bounds[0] - bounds[1];
            if (0 <= distance)
                gap = Math.min(gap, distance);
        }
        
        return gap;
    }   // gapToLeft
    
    /**
     * Toward higher Y: tests X overlap and measures from this stack's high Y edge to the other's
     * low Y edge.
     */
    final double gapToFront( double gap, double[] bounds)
    {
        if (overlapsInterval(0, 1, bounds)){
            double distance = bounds[2] - this.bounds[3];
            if (-0.0000000001 <= distance)
                gap = Math.min(gap, distance);
        }
        
        return gap;
    }   // gapToFront
    
    /**
     * Toward lower Y: measures from the other's high Y edge to this stack's low Y edge.
     */
    final double gapToBack( double gap, double[] bounds)
    {
        if (overlapsInterval(0, 1, bounds)){
            double distance = this.bounds[2] - bounds[3];
            if (-0.0000000001 <= distance)
                gap = Math.min(gap, distance);
        }
        
        return gap;
    }   // gapToBack
    
    /**
     * The same intersection-with-tolerance test as overlapsRange; the four gap methods use it to
     * pick stacks that share the perpendicular axis.
     */
    private boolean overlapsInterval(int start, int end, double[] bounds)
    {
        double startOverlap = Math.max(this.bounds[start], bounds[start]);
        double endOverlap = Math.min(this.bounds[end], bounds[end]);
        return (0.0000000001 < endOverlap - startOverlap);
    }   // overlapsInterval
    
    /**
     * Each unit's accumulateWeight adds its weighted position into centroid and returns its
     * weight, so dividing the sums afterwards gives the weighted mean. A stack with zero total
     * weight yields NaN or infinity here.
     */
    final void recomputeCentroid()
    {
        centroid[0] = 0;
        centroid[1] = 0;
        
        weight = 0;
        
        for (int i=0; i < units.length; i++){
            Outline unit = units[i];
            weight += unit.load.accumulateWeight(unit.oriented, centroid);
        }
        
        centroid[0] /= weight;
        centroid[1] /= weight;        
    }   // recomputeCentroid
    
    /**
     * Adds this stack into container-wide totals, so recomputeCentroid must already have run. The
     * caller divides the summed centroid by the summed weights this returns.
     */
    final double accumulateBounds(double[] bounds, double[] centroid)
    {
        accumulateSide( 0, panel.containerDepth, bounds, centroid);
        accumulateSide( 1, panel.containerLength, bounds, centroid);
        return weight;
    }   // accumulateBounds
    
    private void accumulateSide( int coordinate, double maxValue,
                                double[] bounds, double[] centroid)
    {
        int min, max;
        if (coordinate == 0){
            min = 0;
            max = 1;
        }
        else {
            min = 2;
            max = 3;
        }
        
        bounds[min] = Math.min(bounds[min], this.bounds[min]);
        bounds[max] = Math.max(bounds[max], this.bounds[max]);
        
        // The offset is the footprint midpoint minus half the container size on that axis; e.g. X
        // edges 0 and 1000 in a container of depth 2400 give 0.5 × (1000 − 2400) = −700, added to
        // the stack centroid before weighting.
        double offset = 0.5 *(this.bounds[min] + this.bounds[max] - maxValue);
        
        centroid[coordinate] += weight * (this.centroid[coordinate] + offset);
    }   // accumulateSide
    
    /**
     * Two stacks are the same when they hold the same count and, position by position from the
     * bottom, the same orientation and load index; null is never the same.
     */
    final boolean hasSameUnits(UnitStack other)
    {
        boolean same = other != null;
        
        if (same){
            same = units.length == other.units.length;
            
            int i = 0;
            while (same && i < units.length){
                Outline unit = units[i];
                Outline otherUnit = other.units[i];
                
                same = unit.oriented == otherUnit.oriented
                       && unit.load.index == otherUnit.load.index;
                i++;
            }
        }
        
        return same;
    }   // hasSameUnits
    
    /**
     * Groups consecutive units that share the same load object and orientation, bottom first, and
     * describes each run with its length; e.g. A, A, then a turned B yields two descriptions, for
     * 2 and for 1.
     */
    final String[] describeUnits()
    {
        ArrayList list = new ArrayList();
        int first = 0;
        Outline outline = units[0];
        
        for (int i=1; i < units.length; i++)
            if (units[i].load != outline.load
                || units[i].oriented != outline.oriented){
                // The run from first up to the unit before i ends here, so i minus first is its
                // length.
                list.add( outline.describe(i - first));
                outline = units[i];
                first = i;
            }
        
        // The loop never closes the last run, so it is added here; a one-unit stack produces a
        // single description.
        list.add(outline.describe(units.length - first));
        String[] descriptions = new String[list.size()];
        list.toArray(descriptions);
        return descriptions;
    }   // describeUnits
    
    final void showContents()
    {
        String message;
        // The singular wording is used only for exactly one unit.
        if (1 < units.length)
            message = new StringBuilder().append(units.length).append(" Unit loads in stack\n").toString();
        else
            message = new StringBuilder().append(units.length).append(" Unit load in stack\n").toString();
        
        // Lists from the top unit down, marking outlines that are not in their oriented position
        // as turned.
        for (int i = units.length - 1; i >= 0; i--){
            message = new StringBuilder().append(message).append("\n").toString();
            Outline unit = units[i];
            String name = unit.load.name;
            if (!unit.oriented)
                name = new StringBuilder().append(name).append(" (turned)").toString();
            message = new StringBuilder().append(message).append(name).toString();
        }
        
        JOptionPane.showMessageDialog(null, message);
    }   // showContents
    
    /**
     * Writes the footprint and the count, then for each unit the load index, 1 or 0 for
     * orientation, and the colour's red, green and blue. The DataStream constructor reads the
     * bounds and count itself and passes the rest to the Outline constructor, so the two orders
     * must stay in step.
     */
    final void write(DataWriter out) throws IOException
    {
        for (int i=0; i < 4; i++)
            out.writeDouble(bounds[i]);
        
        out.writeInt(units.length);
        
        for (int i=0; i < units.length; i++){
            
            Outline unit = units[i];
            
            out.writeInt(unit.load.index);
            
            if (unit.oriented)
                out.writeInt(1);
            else
                out.writeInt(0);
            
            out.writeInt(unit.color.getRed());
            out.writeInt(unit.color.getGreen());
            out.writeInt(unit.color.getBlue());
            
        }   // writing array of units
          
    }   // write
    
    // *** Draw stack views ***
    
    final void drawSideView(GL2 gl)
    {
        // Moves to the stack centre, with container Y flipped into Z as containerLength minus the
        // centre. This translation is applied before glPushMatrix, so it stays on the matrix after
        // return and the caller has to restore it.
        double stackX = 0.5*(bounds[0] + bounds[1]);
        double stackY = 0.5*(bounds[2] + bounds[3]);
        gl.glTranslated(stackX, 0, panel.containerLength - stackY);
        
        Outline outline;
        gl.glPushMatrix();
        // Elevation raises the whole stack; the push keeps this and the per-unit steps from
        // leaking out of the method.
        gl.glTranslated(0.0, elevation, 0.0);
        for (int i=0; i < units.length; i++){
            
            outline = units[i];
            
            // Each unit is drawn at its centre height. The step up is half the outline height, and
            // after drawing the net rise is half the outline height plus half the load length.
            gl.glTranslated( 0.0, 0.5 * outline.height, 0.0);
            if (!outline.oriented){
                // A turned unit is rotated 90 degrees about the vertical axis for drawing and then
                // rotated back, so later units are not rotated.
                float angle = (float) 90.0;
                gl.glRotatef(-angle, 0, 1, 0);
                outline.load.drawFront(gl);
                gl.glRotatef(angle, 0, 1, 0);
            }
            else
                outline.load.drawFront(gl);
            gl.glTranslated(0.0, -0.5 * outline.load.length, 0.0);
            gl.glTranslated(0.0, outline.load.length, 0.0);
            
        }   // drawing each unit in stack from bottom to top
        gl.glPopMatrix();
        
    }   // drawSideView
    
    final void drawTopView(GL2 gl)
    {
        // Same placement as drawSideView but draws each load's back view; here the half-height
        // steps cancel, so each unit raises the next by its load length.
        double stackX = 0.5*(bounds[0] + bounds[1]);
        double stackY = 0.5*(bounds[2] + bounds[3]);
        gl.glTranslated(stackX, 0, panel.containerLength - stackY);
        
        gl.glPushMatrix();
        gl.glTranslated(0.0, elevation, 0.0);
        for (int i=0; i < units.length; i++){
            
            Outline outline = units[i];
            
            gl.glTranslated( 0.0, 0.5 * outline.height, 0.0);
            if (!outline.oriented){
                float angle = (float) 90.0;
                gl.glRotatef(-angle, 0, 1, 0);
                outline.load.drawBack(gl);
                gl.glRotatef(angle, 0, 1, 0);
            }
            else
                outline.load.drawBack(gl);
            gl.glTranslated(0.0, -0.5 * outline.height, 0.0);
            gl.glTranslated(0.0, outline.load.length, 0.0);
            
        }   // drawing each unit in stack from bottom to top
        gl.glPopMatrix();
        
    }   // drawTopView
    
    // *** Get data ***
    
    final double totalDepth()
    {
        // Sum of each outline's stackDepth.
        double total = 0;
        for (int i=0; i< units.length; i++)
            total += units[i].stackDepth;
        return total;
    }   // totalDepth
    
    final double totalWidth()
    {
        // Sums the outlines' height fields; canAddUnit and stackOnTop compare this sum with the
        // container's maximum span.
        double total = 0;
        for (int i=0; i< units.length; i++)
            total += units[i].height;
        return total;
    }   // totalWidth
    
    final UnitLoad[] getLoads()
    {
        // Loads in order from bottom to top, one entry per unit, so a load repeated in the stack
        // appears more than once.
        UnitLoad[] array = new UnitLoad[units.length];
        for (int i=0; i < units.length; i++)
            array[i] = units[i].load;
        
        return array;
    }   // getLoads
    
    final void updateMaxLoads()
    {
        // Only a stack of one load type in one orientation raises that load's recorded maximum,
        // and only upward; e.g. 4 units and a recorded 3 give 4.
        if (isUniform())
            topUnit.load.maxStackHeight = Math.max(units.length,
                                                topUnit.load.maxStackHeight);
    }   // updateMaxLoads
    
    final void collectLoads(ArrayList loads)
    {
        // Appends one entry per unit, duplicates included.
        for (int i=0; i < units.length; i++)
            loads.add(units[i].load);
    }   // collectLoads
    
    // *** Draw on screen ***
    
    final void setZoom(double factor)
    {
        // Pixel size is the rounded product of the factor and the container-unit size; e.g. factor
        // 0.2 and width 1200 give 240.
        pixelWidth = (int) Math.round(factor * width);
        pixelHeight = (int) Math.round(factor * depth);
        
        for (int i=0; i < units.length; i++)
            units[i].setScale(factor);
    }   // setZoom
    
    final void addMarker(ArrayList pallets)
    {
        // Creates the package's own UnitLoad marker, not the imported design UnitLoad. It is built
        // from the count, the low X edge and containerLength minus the high Y edge, in the top
        // unit's orientation.
        pallets.add(new app.layout3.UnitLoad( units.length, bounds[0], 
                                               panel.containerLength - bounds[3],
                                               topUnit.oriented));
    }   // addMarker
    
    final void moveLabel(int dx, int dy)
    {
        // Shifts only the pixel offsets; bounds stays unchanged until updateBounds is called.
        offsetX += dx;
        offsetY += dy;
    }   // moveLabel
    
    // True when every unit below the top one matches the top unit's load and orientation
    private boolean isUniform()
    {
        // Compares load objects by identity; a single-unit stack is always uniform because the
        // loop then compares nothing.
        boolean uniform = true;
        for (int i=0; i < units.length - 1; i++)
            if (units[i].load != topUnit.load || units[i].oriented != topUnit.oriented){
                uniform = false;
                i = units.length;
            }
        
        return uniform;
    }   // isUniform
    
    final void setElevation(double high)
    {
        // Container limits along the vertical axis at the stack center
        double[] limits = panel.container.limitsFor(2, centerPoint());
        // Elevation is the given height minus the container's vertical span at the centre; e.g.
        // high 2700 with limits 0 to 2400 gives 300.
        elevation = high - (limits[1] - limits[0]);
    }   // setElevation
    
    private double[] centerPoint()
    {
        // Footprint midpoint in container coordinates, X first and then Y.
        return new double[] {0.5 * (bounds[0] + bounds[1]),
                             0.5 * (bounds[2] + bounds[3])};
    }   // centerPoint
    
    // *** Edit Unit-Loads ***
        
    final boolean canAddUnit()
    {
        // Adding a copy of the top unit must keep the summed heights within the container's
        // maximum span; the message names the load type only when the panel shows type names.
        if (panel.container.getMaxSpan() < totalWidth() + topUnit.height){
            if (PackingPanel.showTypeNames(panel))
                MainPanel.showMessageOnce("There is not enough height inside this container to place a unit load of type\n"
                                          + topUnit.load.name + " on top of this stack.");
            else
                MainPanel.showMessageOnce(units.length + " is the maximum unit loads that can be stacked inside the container.");
            
            return false;
        }
        
        // Only a uniform stack grows here, through confirmHeight with one more unit. Its result is
        // not passed on, so true is returned whenever the height fits.
        if (isUniform())
            confirmHeight(units.length + 1, null);
        
        return true;
    }   // canAddUnit
    
    /**
     * Accepts count units of the top load without asking when count does not exceed maxStackHeight
     * or when exceedAllowed is false; otherwise it asks the user. On acceptance it raises
     * maxStackHeight, clears exceedAllowed, reports the added loads and installs newUnits, or the
     * current units padded with topUnit when newUnits is null.
     */
    private boolean confirmHeight(int count, Outline[] newUnits)
    {
        UnitLoad load = topUnit.load;
        boolean ok = !(load.maxStackHeight < count);
        
        if (!ok){
            if (!load.exceedAllowed)
                ok = true;
            else {
                String message;
                // The wording depends on whether count also exceeds safeStackHeight.
                if (load.safeStackHeight < count){
                    message = "The safe load value for unit loads";
                    if (PackingPanel.showTypeNames(panel))
                        message = new StringBuilder().append(message).append(" of type ").append(topUnit.load.name).toString();
                    message = new StringBuilder().append(message).append(" stacked ").append(count).append(" high has not been calculated").toString();
                }
                else {
                    message = "This is a new stack height for unit loads";
                    if (PackingPanel.showTypeNames(panel))
                        message = new StringBuilder().append(message).append(" of type ").append(topUnit.load.name).toString();
                }
                
                message = new StringBuilder().append(message).append(".\nAre you sure that you wish to such stack to exceed heights of ").append(load.maxStackHeight).append("?").toString();
                
                ok = LoadScreenHelper.confirm(message, "Check tall stacking.");
            }   // If the taller stack must be confirmed
        }   // If stack height has risen over max
        
        if (ok){
            
            if (load.maxStackHeight < count){
                load.maxStackHeight = count;
                load.exceedAllowed = false;
            }
            
            if (newUnits == null){
                newUnits = new Outline[count];
                System.arraycopy(units, 0, newUnits, 0, units.length);
                for (int i=units.length; i < count; i++)
                    newUnits[i] = topUnit;
            }
            
            // One entry per added unit, all of them the top load; e.g. 3 current units and a count
            // of 5 report two loads. units must still be the old array here for this count to come
            // out right.
            UnitLoad[] loads = new UnitLoad[count - units.length];
            Arrays.fill(loads, topUnit.load);
            
            // Reported before units is swapped; notifyPanel ignores the panel's primary, secondary
            // and preview stacks.
            notifyPanel(false, loads);
            
            units = newUnits;
            panel.repaint();
            
        }   // Validated the new stack depth
        
        return ok;
        
    }   // confirmHeight
    
    final boolean removeTopUnit()
    {
        // The bottom unit is never removed: a one-unit stack is left unchanged and false is
        // returned.
        int count = units.length - 1;
        if (0 < count){
            Outline[] newUnits = new Outline[count];
            System.arraycopy(units, 0, newUnits, 0, count);
            units = newUnits;
            
            // topUnit still refers to the removed outline at this point, so its load is the one
            // reported; it moves down only afterwards.
            notifyPanel(true, new UnitLoad[] {topUnit.load});
            
            topUnit = units[count-1];
            
            panel.repaint();
        }
        
        return (0 < count);
        
    }   // removeTopUnit
    
    private void notifyPanel(boolean removed, UnitLoad[] loads)
    {
        // The panel's primary, secondary and preview stacks do not report item changes to the
        // controller; any other stack does.
        if (this != panel.primaryStack
            && this != panel.secondaryStack
            && this != panel.previewStack)
            panel.controller.setItems(removed, loads);
    }   // notifyPanel
    
    // *** Draw Unit Stack ***
    
    public final void paint(Graphics2D g2d, Color borderColor)
    {
        // The hovered stack is outlined in yellow whatever colour was passed in.
        if (this == panel.hoverStack)
            borderColor = Color.YELLOW;
        
        Outline unit;
        for (int i=0; i < units.length; i++){
            
            unit = units[i];
            // Each outline is centred in the stack footprint by converting half the size
            // difference to pixels through the scale; e.g. width 1200, an outline of 1000 and
            // xScale 5 give 20 pixels.
            int x = (int) Math.round(0.5 * (width - unit.width) / panel.xScale);
            int y = (int) Math.round(0.5 * (depth - unit.depth) / panel.yScale);
            
            unit.paintAt( x + offsetX, offsetY + y, borderColor, g2d);
            
        }   // Painting each pallet in stack
        
        g2d.setColor(Color.YELLOW);
        g2d.fillRect(offsetX + labelX, offsetY + labelY,
                     labelWidth, labelHeight);
        
        g2d.setColor(Color.BLACK);
        
        // The font size is 80 percent of the smaller side of the label box.
        Double aDouble = 0.8 * Math.min(labelWidth, labelHeight);
        g2d.setFont(new Font("Dialog", Font.PLAIN, aDouble.intValue()));
        
        // The text start is chosen by the unit count, even though the label is a single character.
        if (units.length < 10)
            g2d.drawString( ""+label, offsetX + singleDigitTextX, offsetY + textY);
        else
            g2d.drawString( ""+label, offsetX + doubleDigitTextX, offsetY + textY);
        
    }   // paint
    
    /**
     * Like paint, but writes the unit count in the label box, in whatever font the graphics
     * context already has.
     */
    final void paintCount(Graphics2D g2d, Color borderColor)
    {
        if (this == panel.hoverStack)
            borderColor = Color.YELLOW;
        
        Outline unit;
        for (int i=0; i < units.length; i++){
            
            unit = units[i];
            int x = (int) Math.round(0.5 * (width - unit.width) / panel.xScale);
            int y = (int) Math.round(0.5 * (depth - unit.depth) / panel.yScale);
            
            unit.paintAt( x + offsetX, offsetY + y, borderColor, g2d);
            
        }   // Painting each pallet in stack
        
        g2d.setColor(Color.YELLOW);
        g2d.fillRect(offsetX + labelX, offsetY + labelY,
                     labelWidth, labelHeight);
        
        g2d.setColor(Color.BLACK);
        
        int count = units.length;
        
        if (units.length < 10)
            g2d.drawString( ""+count, offsetX + singleDigitTextX, offsetY + textY);
        else
            g2d.drawString( ""+count, offsetX + doubleDigitTextX, offsetY + textY);
    }   // paintCount
    
    final void updateLabelLayout()
    {
        // Place label in middle of unit
        
        labelX = (pixelWidth - labelWidth) / 2;
        // Centres the label box in the pixel footprint with integer division; pixelWidth and
        // pixelHeight must already have been set by setZoom.
        labelY = (pixelHeight - labelHeight) / 2;
        
        // Two-digit text starts at the box edge and one-digit text 4 pixels in; the baseline sits
        // 3 pixels above the bottom of the box.
        doubleDigitTextX = labelX;
        singleDigitTextX = labelX + 4;
        textY = labelY + labelHeight- 3;
        
    }   // updateLabelLayout
    
    // ----- Add, Move and Remove Units -----
    
    final boolean contains( int x, int y)
    {
        // Hit test in screen pixels relative to the stack's top-left offset; all four edges count
        // as inside.
        x -= offsetX;
        y -= offsetY;
        
        return (0 <= x && x <= pixelWidth && 0 <= y && y <= pixelHeight);
        
    }   // contains
    
    /**
     * Shifts the footprint along one axis (offsetSide 0 for X, 2 for Y) by the slack that
     * computeSlack found. A low-side push is positive and a high-side push negative, and each side
     * moves at most once, tracked in moved. Returns false only when it moved the stack, so the
     * caller recomputes the slack and tries again.
     */
    private boolean resolveOverlap( int offsetSide, double[] overlaps, boolean[] moved)
    {
        boolean solved = true;
        double overlap = overlaps[offsetSide];
        
        // When the low side has slack it is handled alone. If that side has already moved, nothing
        // moves and true is returned, even when high-side slack is present.
        if (0 != overlap){
            // overlap at the low side
            if (!moved[offsetSide]){
                moved[offsetSide] = true;
                solved = false;
            }
        }
        else {
            // overlap at the high side
            overlap = overlaps[offsetSide+1];
            if (0 != overlap && !moved[offsetSide+1]){
                moved[offsetSide+1] = true;
                solved = false;
            }
        }
        
        if (!solved){
            bounds[offsetSide] += overlap;
            bounds[offsetSide+1] += overlap;
        }
        
        return solved;
    }   // resolveOverlap
    
    final void updatePixelPosition()
    {
        // Converts container coordinates to pixels: X counts from originX, and Y is flipped so
        // containerLength maps to originY. E.g. with xScale 5, a low X edge of 1000 sits 200
        // pixels right of originX.
        offsetX = (int) Math.round(panel.originX + bounds[0] / panel.xScale);
        offsetY = (int) Math.round(panel.originY + (panel.containerLength - bounds[3]) / panel.yScale);
    }   // updatePixelPosition
    
    final void drawXLabels(int drawFlags, Graphics2D g2d)
    {
        // Length-oriented stacks get blue labels; otherwise the graphics context's current colour
        // is used.
        if (topUnit.oriented)
            g2d.setColor(Color.BLUE);
        
        // Bit 1 prints the low X edge under the left side and bit 2 the high X edge under the
        // right side, 12 pixels below the bottom of the drawing.
        if ((drawFlags & 1) != 0)
            g2d.drawString(Millimeter.formatWithDigits(bounds[0], 0, 2), offsetX, panel.originBottom + 12);
        
        if ((drawFlags & 2) != 0)
            g2d.drawString(Millimeter.formatWithDigits(bounds[1], 0, 2), offsetX + pixelWidth, panel.originBottom + 12);
    }   // drawXLabels
    
    final void drawYLabels(int drawFlags, Graphics2D g2d)
    {
        // Bit 4 prints the high Y edge beside the top pixel edge and bit 8 the low Y edge beside
        // the bottom, just right of the drawing's right limit.
        if ((drawFlags & 4) != 0)
            g2d.drawString(Millimeter.formatWithDigits(bounds[3], 0, 2), panel.originEndX + 2, offsetY);
        
        if ((drawFlags & 8) != 0)
            g2d.drawString( Millimeter.formatWithDigits(bounds[2], 0, 2), panel.originEndX + 2, offsetY + pixelHeight + 6);
    }   // drawYLabels
    
    /**
     * Draws guide lines in the top outline's colour from the stack's pixel box out to the edges of
     * the container drawing. It returns flags for drawXLabels and drawYLabels: 1 and 2 for the
     * left and right edges, 4 and 8 for the top and bottom edges.
     */
    final int drawOutline(Graphics2D g2d)
    {
        int flags = 0;
        
        Outline top = units[units.length - 1];
        
        g2d.setColor(top.color);
        
        int y2 = offsetY + pixelHeight - 1;
        // The right edge uses the top outline's pixel width rather than the stack's.
        int x2 = offsetX + top.pixelWidth - 1;
        
        // Nothing is drawn and 0 is returned unless the box overlaps the drawing area.
        if (panel.originX < x2 && offsetX < panel.originEndX &&
            panel.originY < y2 && offsetY < panel.originBottom){
            
            // to the north
            if (panel.originY < offsetY){
                // to the west
                if (panel.originX <= offsetX){
                    // Vertical lines run up from the box corners to originY when the box lies
                    // below the top of the drawing.
                    flags = 1;
                    g2d.drawLine(offsetX, panel.originY, offsetX, offsetY - 1);
                }
                // to the east
                if (x2 <= panel.originEndX){
                    flags |= 2;
                    g2d.drawLine(x2, panel.originY, x2, offsetY - 1);
                }
            }
            
            // to the west
            if (panel.originX < offsetX){
                // to the north
                if (panel.originY <= offsetY){
                    // Horizontal lines run from the drawing's left edge to the box when the box
                    // lies right of originX.
                    flags |= 4;
                    g2d.drawLine(panel.originX, offsetY, offsetX - 1, offsetY);
                }
                // to the south
                if (y2 <= panel.originBottom){
                    flags |= 8;
                    g2d.drawLine(panel.originX, y2, offsetX - 1, y2);
                }
            }
            
            // to the east
            if (x2 < panel.originEndX){
                // to the north
                if (panel.originY <= offsetY){
                    // Lines run from the box's right side out to the drawing's right edge; they
                    // share bits 4 and 8 with the left-side lines.
                    flags |=4;
                    g2d.drawLine(x2 + 1, offsetY, panel.originEndX, offsetY);
                }
                // to the south
                if (y2 <= panel.originBottom){
                    flags |= 8;
                    g2d.drawLine(x2 + 1, y2, panel.originEndX, y2);
                }
            }
            
            // to the south
            if (y2 < panel.originBottom){
                if (panel.originY < y2){
                    // to the west
                    if (panel.originX <= offsetX){
                        // Lines run down from the box's bottom corners to originBottom.
                        flags |= 1;
                        g2d.drawLine(offsetX, y2 + 1, offsetX, panel.originBottom);
                    }
                    // to the east
                    if (x2 <= panel.originEndX){
                        flags |= 2;
                        g2d.drawLine(x2, y2 + 1, x2, panel.originBottom);
                    }
                }
            }
            
        }   // if unit load is visible
        
        return flags;
        
    }   // drawOutline
    
    // ---------- Build toolbar ----------
    
    final int placeAt(int x)
    {
        // Places the stack on the toolbar, 2 pixels above the container drawing at x, and derives
        // bounds back from these pixels; returns the right pixel edge so the next item can follow.
        offsetX = x;
        offsetY = panel.originY - 2 - pixelHeight;
        
        updateBounds();
        
        return offsetX + pixelWidth;
        
    }   // placeAt
    
    final void updateBounds()
    {
        // Inverse of updatePixelPosition, multiplying by the scale; e.g. offsetX 200 pixels right
        // of originX with xScale 5 gives a low X edge of 1000. The other two edges follow from
        // width and depth.
        bounds[0] = panel.xScale * (offsetX - panel.originX);
        bounds[3] = panel.containerLength + panel.yScale * (panel.originY - offsetY);
        
        bounds[1] = bounds[0] + width;
        bounds[2] = bounds[3] - depth;
        
    }   // updateBounds
    
    /**
     * Intersection with no tolerance: ranges that only touch do not overlap.
     */
    private boolean overlapsStrictly( int start, int end, double[] targetBounds)
    {
        double startOverlap = Math.max(bounds[start], targetBounds[start]);
        double endOverlap = Math.min(bounds[end], targetBounds[end]);
        
        return (startOverlap < endOverlap);
    }   // overlapsStrictly
    
    /**
     * Largest outline width and depth in the stack; stackOnTop uses it to compare footprints.
     */
    private double[] maxExtent()
    {
        Outline unit;
        double[] extend = new double[2];
        
        for (int i=0; i < units.length; i++){
            unit = units[i];
            extend[0] = Math.max(unit.width, extend[0]);
            extend[1] = Math.max(unit.depth, extend[1]);
        }   // берем максимальные значения по X и Y
        
        return extend;
    }   // maxExtent
    
    private static boolean isBeyond(double minValue, double[] limits)
    {
        final double tolerance = 0.0000000001;
        // A minValue more than the tolerance below limits[0] counts as beyond the container's low
        // limit.
        return (minValue + tolerance < limits[0]
                    || limits[1] + tolerance < limits[1]);
    }   // isBeyond
    
    /**
     * Drops this stack onto whichever stack in panel.stacks strictly contains its footprint
     * centre, merging the units on top. Height, container-side and adjacent-stack failures show a
     * message and set the flag to panel.stackSpacing, which skips the merge. A merge returns
     * panel.wrongFlag, and if no stack lies under the centre the initial result comes back
     * unchanged.
     */
    final int stackOnTop()
    {
        int flag = PackingPanel.getInitialResult(panel);
        
        // Locate unit stack below this unit
        
        double desiredX = 0.5 * (bounds[0] + bounds[1]);
        double desiredY = 0.5 * (bounds[2] + bounds[3]);
         
        UnitStack under = null;
        // The loop stops at the first stack found; a centre lying on an edge does not count as
        // contained.
        for (Iterator i = panel.stacks.iterator(); under == null && i.hasNext();){
            
            UnitStack stack = (UnitStack) i.next();
            
            if (stack.bounds[0] < desiredX && desiredX < stack.bounds[1]
                && stack.bounds[2] < desiredY && desiredY < stack.bounds[3])
                under = stack;
            
        }   // checking selected stack against others
        
        if (under != null){
            
            // Validate new stack location
            // Check stack edge
            
            double[] centerPoint = new double[] {desiredX, desiredY};
            double[] xBounds = panel.container.limitsFor(0, centerPoint);
            double[] yBounds = panel.container.limitsFor(1, centerPoint);
            
            // Works on a copy, so the under stack's footprint is replaced only when the merge goes
            // ahead.
            double[] stackBounds = AppUtils.cloneDoubles(under.bounds);
            
            // The summed heights of both stacks together must fit within the container's maximum
            // span.
            if (panel.container.getMaxSpan() < under.totalWidth() + totalWidth()){
                JOptionPane.showMessageDialog( null, "Stacking is blocked by height of shipping container.");
                flag = panel.stackSpacing;
            }
            else {
                // Stack height is OK
                double[] maxExtent = maxExtent();
                double[] topExtent = under.maxExtent();
                // The dropped stack may exceed the widest supporting unit by up to 2.0 on each
                // axis; e.g. 1202 on 1200 passes and 1203 does not.
                final double tolerance = 2.0; 
                
                if (tolerance + topExtent[0] < maxExtent[0]
                    || tolerance + topExtent[1] < maxExtent[1])
                    JOptionPane.showMessageDialog(null, "Supporting unit loads will not support stable stacking.");
                else {
                    // Unit is small enough to support, validate edges
                    boolean clipped = false;
                    // Widens the copied footprint, kept centred, wherever this stack is wider than
                    // the under stack. A widened footprint is checked against the container limits
                    // at the centre rather than against neighbouring stacks.
                    if (pushOut(width, 0, 1, stackBounds))
                        clipped = true;
                    if (pushOut(depth, 2, 3, stackBounds))
                        clipped = true;
                    
                    if (clipped){
                        if (isBeyond(stackBounds[0], xBounds)
                            || isBeyond(stackBounds[2], yBounds)
                            || xBounds[1] + 0.0000000001 < stackBounds[1]
                            || yBounds[1] + 0.0000000001 < stackBounds[3]){
                            JOptionPane.showMessageDialog( null, "Stacking is blocked by sides of shipping container.");
                            flag = panel.stackSpacing;
                        }
                    }
                    else {
                        // With the footprint unchanged, any other stack that strictly overlaps it
                        // on both axes blocks the merge; setting under to null ends the loop.
                        for (Iterator i = panel.stacks.iterator(); under != null && i.hasNext();){
                            UnitStack stack = (UnitStack) i.next();
                            if (stack == under) continue;
                            if (stack.overlapsStrictly( 0, 1, stackBounds)
                                && stack.overlapsStrictly( 2, 3, stackBounds)){
                                JOptionPane.showMessageDialog(null, "Stacking is blocked by an adjacent stack.");
                                under = null;
                                flag = panel.stackSpacing;
                            }
                        }   // validating end to end and side by side of other stacks
                    }   // Checking for edge conflict
                }   // Checking for tower overhang
            }   // Checking for sides edge overreach
            
            if (flag != panel.stackSpacing){   // Stack can be added
                
                // The new units go above the under stack's existing ones, and the dropped stack's
                // top becomes the new top.
                Outline[] addend = units;
                
                under.bounds = stackBounds;
                under.width = under.bounds[1] - under.bounds[0];
                under.depth = under.bounds[3] - under.bounds[2];
                
                Outline[] newUnits = new Outline[under.units.length + addend.length];
                System.arraycopy( under.units, 0, newUnits, 0, under.units.length);
                System.arraycopy( addend, 0, newUnits, under.units.length, addend.length);
                Outline[] oldUnits = under.units;
                under.units = newUnits;
                under.topUnit = units[units.length - 1];
                
                // For a uniform result the old array is put back first. confirmHeight sizes the
                // reported loads from the current count and installs newUnits only if the taller
                // stack is accepted.
                if (under.isUniform()){
                    // Restore previous units; the height check installs the new ones
                    under.units = oldUnits;
                    under.confirmHeight(newUnits.length, newUnits);
                }
                else {
                    // A mixed stack prompts the user only while panel.enabled is true. Agreeing
                    // sets it false, which keeps this and later mixed stacks without asking;
                    // declining leaves it true and restores the previous units.
                    if (under.panel.enabled){
                        under.panel.enabled = !LoadScreenHelper.confirm(
                                                   "Mixed Stack Warning",
                                                   new StringBuilder().append(LoadScreenHelper.appTitle)
                                                   .append(" can only calculate safe load values for stacks of of a single")
                                                   .append(" unit load type with a single orientation.\nDo you wish to allow stacks with mixed unit load")
                                                   .append(" types and/or mixed orientations?")
                                                   .toString());
                    }
                    if (under.panel.enabled)
                        // Restore previous condition
                        under.units = oldUnits;
                }
                
                // Add new stack
                under.updatePixelPosition();
                
                // Sets the merge result and passes the under stack to the panel's notifyStack.
                flag = panel.wrongFlag;
                panel.notifyStack(false, under);
                
            }   // New stack is added successly
            
        }   // Destination is a unit stack
        
        return flag;
        
    }   // stackOnTop
    
    /**
     * When unitSide exceeds the span between bounds[min] and bounds[max], both ends move out by
     * half the excess; e.g. a span of 1000 and a side of 1200 move each end by 100. Returns
     * whether the span was widened.
     */
    private static boolean pushOut( double unitSide, int min, int max, double[] bounds)
    {
        double overlap = unitSide - (bounds[max] - bounds[min]);
        
        // Scoot stack just enough to fit on top of under stack
        
        if (0.0 < overlap){
            overlap *= 0.5;
            bounds[min] -= overlap;
            bounds[max] += overlap;
        }
        
        return (overlap > 0.0);
    }   // pushOut
    
    final boolean placeAtDesired()
    {
        double[] centerPoint = centerPoint();
        double[] xBounds = panel.container.limitsFor(0, centerPoint);
        double[] yBounds = panel.container.limitsFor(1, centerPoint);
        
        // The footprint must at least partly overlap the container limits at its centre; otherwise
        // false is returned without a message.
        boolean ok = (xBounds[0] < bounds[1] && bounds[0] < xBounds[1]
                      && bounds[2] < yBounds[1] && yBounds[0] < bounds[3]);
             
        if (ok){
            double[] overlaps = new double[4];
            boolean[] moved = new boolean[4];
            boolean solved = false;
            
            // overlaps holds the push needed on each side. Slots 0 and 2 are positive pushes away
            // from the low X and Y limits, and slots 1 and 3 are negative pushes back from the
            // high limits.
            computeSlack(overlaps);
            
            while ( (0.0 != overlaps[0]
                     || 0.0 != overlaps[1]
                     || 0.0 != overlaps[2]
                     || 0.0 != overlaps[3]) && !solved){
                
                // When both X sides are blocked, only Y can move, and when both sides of both axes
                // are blocked the search gives up. When both Y sides are blocked only X moves;
                // otherwise both axes get a try, with the non-short-circuit & so that both run.
                if (0.0 != overlaps[0] && 0.0 != overlaps[1]){
                    if (0.0 != overlaps[2] && 0.0 != overlaps[3])
                        solved = true;
                    else
                        solved = resolveOverlap(2, overlaps, moved);
                }
                
                else if (0.0 != overlaps[2] && 0.0 != overlaps[3])
                    solved = resolveOverlap(0, overlaps, moved);
                
                else
                    solved = resolveOverlap(2, overlaps, moved)
                             & resolveOverlap(0, overlaps, moved);
                
                // resolveOverlap returns false only when it marks a side as moved for the first
                // time, so there are at most four such rounds and the loop ends.
                if (!solved)
                    computeSlack(overlaps);
            }
            
            // Success needs every slack to be zero; stopping with slack left over fails with a
            // message.
            if (0.0 == overlaps[0] && 0.0 == overlaps[1] && 0.0 == overlaps[2] && 0.0 == overlaps[3])
                updatePixelPosition();
                
            else {
                ok = false;
                JOptionPane.showMessageDialog(null, "Pallet can not be placed near desired location.");
            }
        }   // Placement reaches into the container
        
        return ok;
        
    }   // placeAtDesired
    
    /**
     * Container slack comes first: positive when a low edge lies under the lower limit, negative
     * when a high edge lies past the upper limit, and zero otherwise. Each overlapping stack then
     * adds a push along whichever axis needs the smaller move, and applySlack keeps the largest
     * push per side.
     */
    private void computeSlack(double[] overlaps)
    {
        // Get container limits at the stack center
        
        double[] centerPoint = centerPoint();
        double[] xBounds = panel.container.limitsFor(0, centerPoint);
        double[] yBounds = panel.container.limitsFor(1, centerPoint);
        
        overlaps[0] = Math.max(0, xBounds[0] - bounds[0]);
        overlaps[2] = Math.max(0, yBounds[0] - bounds[2]);
        
        overlaps[1] = Math.min(0, xBounds[1] - bounds[1]);
        overlaps[3] = Math.min(0, yBounds[1] - bounds[3]);
        
        for (Iterator i = panel.stacks.iterator(); i.hasNext();){
            double[] stackBounds = ((UnitStack) i.next()).bounds;
            
            double xOverlap = overlapSlack(0, stackBounds);
            if (0.0 != xOverlap){
                double yOverlap = overlapSlack(2, stackBounds);
                
                if (0.0 != yOverlap){
                    if (Math.abs(xOverlap) < Math.abs(yOverlap))
                        applySlack(xOverlap, 0, overlaps);
                    else
                        applySlack(yOverlap, 2, overlaps);
                }
            }   // If overlapping another stack
        }
    }   // computeSlack
    
    /**
     * Push needed on one axis to clear stackBounds: positive when the other stack starts below
     * this one and negative when it starts inside it. E.g. this X range of 100 to 200 against 50
     * to 150 gives +50, against 150 to 300 gives −50, and against 250 to 300 gives 0.
     */
    private double overlapSlack( int min, double[] stackBounds)
    {
        double overlap = 0.0;
        
        if (stackBounds[min] < bounds[min])
            overlap = Math.max(0, stackBounds[min+1] - bounds[min]);
        
        else if (stackBounds[min] < bounds[min+1])
            overlap = Math.min(0, stackBounds[min] - bounds[min+1]);
        
        return overlap;
        
    }   // overlapSlack
    
    private static void applySlack(double overlap, int min, double[] slack)
    {
        // A negative push goes to the high-side slot min plus one and a positive push to slot min,
        // each keeping the larger move already recorded.
        if (overlap < 0.0)
            slack[min+1] = Math.min( overlap, slack[min+1]);
        else
            slack[min] = Math.max( overlap, slack[min]);
    }   // applySlack
    
    // ----- Interface -----
    
    public final int compareLoadCount(UnitStack other)
    {
        // Fewer units sorts first; e.g. 2 against 3 gives −1. Equal counts compare outline by
        // outline from the bottom until one differs.
        int result = units.length - other.units.length;
        
        if (result == 0){
            for (int i=0; result == 0 && i < units.length; i++)
                result = units[i].compareWith(other.units[i]);
        }
        
        return result;
        
    }   // compareLoadCount
    
    @Override
    public final int compareTo(Object object)
    {
        // A non-UnitStack argument throws ClassCastException from the cast.
        return compareLoadCount((UnitStack) object);
    }   // compareTo
    
    // Adds up to count copies of the top unit while the stack holds only the given
    // load type and stays within its height limit; returns the number added.
    final int addUnits(int count, UnitLoad load)
    {
        // Setting i to the length stops the scan at the first unit of another load; any such unit
        // leaves the stack unchanged, and 0 is returned.
        boolean sameLoad = true;
        int added = 0;
        
        for (int i=0; i < units.length; i++)
            if (units[i].load.index != load.index){
                sameLoad = false;
                i = units.length;
            }
        
        if (sameLoad){
            // Capacity is how many load lengths fit within the load's height limit; the tiny
            // addition keeps a quotient from landing just under a whole number. E.g. a limit of
            // 2400 and a length of 800 give 3.
            int capacity = (int) ((load.stackHeightLimit + 0.0000000001) / load.length);
            // With 2 units, a request for 5 and a capacity of 3, one unit is added. A stack
            // already above capacity gives a negative result and is left as it is.
            int newCount = Math.min(capacity, units.length + count);
            added = newCount - units.length;
            if (added > 0){
                Outline[] newUnits = new Outline[newCount];
                // The array is filled with topUnit first, and then the existing outlines are
                // copied over the lower slots.
                Arrays.fill(newUnits, topUnit);
                System.arraycopy(units, 0, newUnits, 0, units.length);
                units = newUnits;
            }
        }
        
        return added;
    }   // addUnits
    
}   // class UnitStack
