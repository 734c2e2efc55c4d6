/*
 * Lays out and draws a dimensioned cross-section of a PrismConfig: outer and inner outlines built
 * from lines and PrismConfig arcs, dimension lines with labels on three sides, and flat or curved
 * bottoms chosen by shapeType. draw computes the scale, builds the three label layouts and stores
 * every coordinate in fields; paint only reads those fields, so draw or measure must run before
 * the first paint, while the label fields are still null. The scale is capped through setScale and
 * reported to the listener given to attach.
 */
package ui2;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

import geom.FontFactory;
import layout.Legend;
import layout.ValueSetter;

final class PlotPanel2 extends JPanel implements Legend
{
    /**
     * Pixel coordinates set by draw and read by paint; all are 0 until draw runs.
     */
    private int topY, bottomY, leftX, topDimensionY, verticalDimensionX, lowY;
    private int innerTopY, innerMid, innerRight, outerRight;
    private int depthEndY;
    /**
     * scaleY is the drawing scale chosen in draw; scaleX is the shape type's step ratio, used by
     * drawChordLines as the per-row shrink of the half-chord.
     */
    private double scaleX, scaleY;
    
    // Current state.
    private double maxValue = Float.MAX_VALUE;
    private ValueSetter listener = null;
    private int stepIndex = 0;
    private int preferredWidth = 0;
    private int fontSize = 0;
    
    /**
     * Rebuilt on every draw call from the model's dimensions and the current font.
     */
    private EmptyLayout leftLabels, rightLabels, bottomLabels;
    private PrismConfig model;

    public PlotPanel2(PrismConfig chart)
    {
        super();
        this.model = chart;
        this.setPreferredSize(DefaultSize.PANEL.toDimension());
    }

    /**
     * Used as the font size by paint and draw; 0 or less keeps the font already in the Graphics.
     */
    @Override
    public final void setGap(int gap)
    {
        this.fontSize = gap;
    }

    /**
     * The null checks let this run before the first draw.
     */
    @Override
    public final void reset()
    {
        if (this.leftLabels != null)
            this.leftLabels.reset();
        
        if (this.rightLabels != null)
            this.rightLabels.reset();
        
        if (this.bottomLabels != null)
            this.bottomLabels.reset(); 
    }

    @Override
    public final void paint(Graphics g)
    {
        // Apply the configured font size.
        if (this.fontSize > 0)
            g.setFont(FontFactory.create(FontFactory.DEFAULT_FAMILY, FontFactory.PLAIN, this.fontSize));
        
        int panelWidth=this.getWidth(), panelHeight=this.getHeight();

        // Fill background with white color.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, panelWidth, panelHeight);
        g.setColor(Color.BLACK);
        
        // Draw regular panel block.
        EmptyLayout.drawHorizontalLine(this.innerMid, this.innerRight, this.topY, g);
        PrismConfig.drawLeftArc(this.leftX, this.innerMid, this.innerTopY, g);
        PrismConfig.drawRightArc(this.innerRight, this.outerRight, this.innerTopY, g);
        EmptyLayout.drawVerticalLine(this.innerTopY, this.bottomY, this.leftX, g);
        EmptyLayout.drawVerticalLine(this.innerTopY, this.bottomY, this.outerRight, g);
        
        // The inner corners use half of the smallest of the two widths and the height; widths 40
        // and 100 with height 60 give an edge of 20.
        int leftWidth  = this.innerMid - this.leftX;
        int rightWidth = this.innerRight - this.innerMid;
        int smallWidth = Math.min(leftWidth, rightWidth);
        int totalHeight = this.bottomY - this.innerTopY;
        int smallRange = Math.min(smallWidth, totalHeight);
        int edgeWidth = smallRange / 2;

        EmptyLayout.drawHorizontalLine(this.innerMid+edgeWidth, this.innerRight-edgeWidth, this.innerTopY, g);
        PrismConfig.drawLeftArc(this.innerMid, this.innerMid+edgeWidth, this.innerTopY+edgeWidth, g);
        PrismConfig.drawRightArc(this.innerRight-edgeWidth, this.innerRight, this.innerTopY+edgeWidth, g);
        EmptyLayout.drawVerticalLine(this.innerTopY+edgeWidth, this.bottomY, this.innerMid, g);
        EmptyLayout.drawVerticalLine(this.innerTopY+edgeWidth, this.bottomY, this.innerRight, g);
        
        // Draw dimension lines for the labelled sides.
        if (this.rightLabels.text != null)
            EmptyLayout.drawVerticalDimension(this.topY, depthEndY, this.verticalDimensionX, g);
        
        if (this.leftLabels.text != null)
            EmptyLayout.drawHorizontalDimension(this.innerMid, this.innerRight, this.topDimensionY, g);
        
        if (this.bottomLabels.text != null)
            EmptyLayout.drawHorizontalDimension(this.innerRight, this.outerRight, this.lowY, g);

        // Shape type 2 gets a flat bottom line, the others get chord lines.
        if (this.model.shapeType == 2)
        {
            this.drawHorizontalSegment(this.leftX, this.innerMid, this.bottomY, g);
            this.drawHorizontalSegment(this.innerRight, this.outerRight, this.bottomY, g);      
        }
        else
        {
            this.drawChordLines(this.leftX, this.innerMid, g);
            this.drawChordLines(this.innerRight, this.outerRight, g);
        }
        
        // Draw the dimension labels.
        this.leftLabels.draw(g);
        this.bottomLabels.draw(g);
        this.rightLabels.draw(g);
    }

    /**
     * Both values are kept for the report at the end of draw.
     */
    @Override
    public final void attach(int index, ValueSetter listener)
    {
        this.stepIndex = index;
        this.listener = listener;
    }

    /**
     * Caps the scale draw may choose; until called the cap is Float.MAX_VALUE.
     */
    @Override
    public final void setScale(double scale)
    {
        this.maxValue = scale;
    }

    @Override
    public final void draw(int panelWidth, int panelHeight, Graphics g)
    {
        if (this.fontSize > 0)
            g.setFont(FontFactory.create(FontFactory.DEFAULT_FAMILY, FontFactory.PLAIN, this.fontSize));
        
        
        FontMetrics fm = g.getFontMetrics();
        this.rightLabels = new EmptyLayout(this.model.heightDimension, fm);
        this.bottomLabels = new EmptyLayout(this.model.wallDimension, fm);
        this.leftLabels = new EmptyLayout(this.model.innerDimension, fm);
        
        // Depth in layout units: the shape type's ratio times the bottom label's length.
        double depthY = Camera.depthRatios[this.model.shapeType] * this.bottomLabels.length;
        
        int borderSize = 0, frameHeight = 0;
        
        borderSize = Math.max(this.rightLabels.width, this.bottomLabels.width);
        // Slots 4 to 6 start at 0 and receive scaled sizes once the scale is known; the other
        // slots hold fixed sizes and the widest side label.
        int[] widthParms = {1, borderSize, 5, 3,  0,         0,         0,         borderSize, 1};
        
        frameHeight = fm.getAscent();
        int[] heightParms = {10, frameHeight, 5, 3,  0,         0,         0,         3,          5,  frameHeight, 1};
        
        EmptyLayout[] unitHorizonList = {this.bottomLabels, this.leftLabels, this.bottomLabels};

        // The scale is the least of the cap and the scales that fit the width and the height, so
        // both fits hold at once.
        this.scaleY = Math.min(this.maxValue, EmptyLayout.fitScale(panelWidth, widthParms, unitHorizonList));

        double[] unitVerticalList = {this.bottomLabels.length, this.rightLabels.length, depthY};
        this.scaleY = Math.min(this.scaleY, EmptyLayout.fitScaleToLengths(panelHeight, heightParms, unitVerticalList));
        
        widthParms[4] = EmptyLayout.scaledSize(this.scaleY, this.bottomLabels); 
        widthParms[5] = EmptyLayout.scaledSize(this.scaleY, this.leftLabels);
        widthParms[6] = widthParms[4];
        EmptyLayout.distribute(panelWidth, new int[]{7}, widthParms);

        heightParms[4] = EmptyLayout.scaledSize(this.scaleY, this.bottomLabels);
        heightParms[5] = EmptyLayout.scaledSize(this.scaleY, this.rightLabels);
        heightParms[6] = EmptyLayout.scaledLength(this.scaleY, depthY);
        EmptyLayout.distribute(panelHeight, new int[1], heightParms);
        
        int[] markValues = EmptyLayout.toPositions(widthParms);
        int[] dimenValues = EmptyLayout.toPositions(heightParms);
        
        this.topY = dimenValues[4];
        this.leftX = markValues[4];
        this.verticalDimensionX = markValues[2];
        this.topDimensionY = dimenValues[2];
        this.innerTopY = dimenValues[5];
        this.bottomY = dimenValues[6];
        this.depthEndY = dimenValues[7];
        
        this.scaleX = Camera.stepRatios[this.model.shapeType];
        this.innerMid = markValues[5];
        this.outerRight = markValues[7];
        // The inner right edge mirrors the left wall width back from outerRight; leftX 10,
        // innerMid 30 and outerRight 200 give 180.
        this.innerRight = this.outerRight + markValues[4] - markValues[5];

        this.bottomLabels.setYRange(this.topY, this.innerTopY);
        this.bottomLabels.setX(markValues[2]);

        this.rightLabels.setYRange(this.innerTopY, this.bottomY);
        this.rightLabels.setX(markValues[2]);

        this.leftLabels.setY(dimenValues[1]);
        this.leftLabels.setXRange(this.innerMid, this.innerRight);

        this.lowY = dimenValues[8];

        this.bottomLabels.setY(dimenValues[9]);
        this.bottomLabels.setXRange(this.innerRight, this.outerRight);

        this.preferredWidth = markValues[markValues.length-2]+2;

        // The listener gets the final scale under the index given to attach.
        if (this.listener != null)
            this.listener.setValue(this.stepIndex, this.scaleY);
    }

    /**
     * Besides returning the width, the call leaves every layout field and label layout set from
     * the panel's current width.
     */
    @Override
    public final int measure(int panelHeight, Graphics g)
    {
        // Runs the full layout only to obtain preferredWidth.
        this.draw(this.getWidth(), panelHeight, g);
        return this.preferredWidth;
    }

    @Override
    public final JPanel getPanel()
    {
        return this;
    }

    //-----------------------------------------------------------------------
    private void drawChordLines(int startXpos, int endXpos, Graphics g)
    {
        // Plots an arc across the span row by row, from bottomY down to depthEndY, shrinking the
        // half-chord Q by scaleX per row. Once Q exceeds P = sqrt(R*R - Q*Q), both are plotted, so
        // steep parts stay joined. For example, a span of 40 gives R = 20, and the first row has Q
        // = R and P = 0.
        int bottomY = this.bottomY;
        double R = (endXpos - startXpos) * .5;
        double P, Q =  R;
        double x = .5 * (endXpos + startXpos);
        
        int[] depthLines = null;
        while (bottomY < this.depthEndY)
        {
            P = Math.sqrt(R*R - Q*Q);
            
            if (Q <= P)
                depthLines = this.drawSpan(x, Q, bottomY++, g);
            else
            {
                depthLines = this.drawSpan(x, Q, bottomY, g);
                this.drawSpan(x, P, bottomY++, g);
            }
            Q -= this.scaleX;
        }
        
        // Fill horizon line to fill the gap after arc drawing.
        int startX = depthLines[0], endX = depthLines[1];
        this.drawHorizontalSegment(startX, endX, bottomY, g);
        return;
    }
    
    /**
     * Plots one pixel at each of x - R and x + R, rounding by adding 0.5 and truncating, and
     * returns both x positions; x 50 and R 10.3 give 40 and 60.
     */
    private int[] drawSpan(double x, double R, int y, Graphics g)
    {
        int x1 = (int)(x + .5 - R);
        int x2 = (int)(x + .5 + R);
        
        int[] span = {x1, x2};
        
        g.drawLine(x1, y, x1, y);
        g.drawLine(x2, y, x2, y);
        
        return span;
    }

    /**
     * Draws only the pixels strictly between the ends, leaving the end pixels to the adjoining
     * lines; 10 and 14 draw 11 to 13, and a gap of 1 or less draws nothing.
     */
    private static void drawHorizontalSegment(int startX, int endX, int y, Graphics g)
    {
        if (1 < endX - startX)
            g.drawLine(startX+1, y, endX-1, y);

        return;
    }
}
