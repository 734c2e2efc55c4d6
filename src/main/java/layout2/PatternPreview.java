/*
 * Draws a scaled preview of horizontal bars built from pairs in sizes, each as wide as the
 * design's side width. Over the bars it draws either one gray item with its overlap with the bars
 * painted brown, or one to three blue strips. The positions are read from the StabilizerPanel the
 * preview was built with and cached in the fields below. Paint recomputes them only when the
 * component's width or height differs from the last paint, so changed design values appear after
 * the next size change. Every paint clears the area and redraws from the cached values.
 */
package layout2;

import java.awt.Color;
import java.awt.Graphics;

import geom.Sizes;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import javax.swing.JPanel;
import app.pallet3.BoardSettings;

final class PatternPreview extends JPanel
{
	/**
	 * Both start at 0, so the first paint at any nonzero size triggers the layout.
	 */
	int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Parallel arrays with one entry per pair in sizes, in pixels.
     */
    private int[] barTops = null;
    private int[] barHeights = null;
    private int[] barBottoms = null;
    /**
     * Each entry is the x, y, width and height of one item or strip rectangle.
     */
    private int[][] layerRects = null;
    private int offsetX = 0;
    private int rightX = 0;
    private int scaledWidth = 0;
    /**
     * Flat list of top and bottom values, picked once in the constructor: the BoardSettings
     * segments in block mode, otherwise ComponentBoards.outline(true).
     */
    private double[] sizes = null;
    private int layerMode = 0;
    
    private StabilizerPanel design = null;
    
    PatternPreview(StabilizerPanel stabilizer)
    {
        design = stabilizer;
        
        // Preferred size is 320 by 400.
        this.setPreferredSize(Sizes.dimension(0x140, 0x190));
        
        if (design.settings.isBlockMode())
        {
            sizes = BoardSettings.segments.toArray();
        }
        else
        {
            sizes = ComponentBoards.outline(true);
        }
    }
    
    @Override
    public final void paint(Graphics g)
    {
        int width = this.getWidth();
        int height = this.getHeight();
        
        // The layout is only recomputed when the component size changes
        if (width != this.lastWidth || height != this.lastHeight)
        {
            this.lastWidth = width;
            this.lastHeight = height;
            
            // The larger of each pair of extents is fitted into the component, and the smaller
            // scale keeps the aspect ratio. At 320 by 400 pixels with maxW 1200 and maxH 1000,
            // scaleX is about 0.267 and scaleY 0.4, so 0.267 is used.
            double maxH = Math.max(design.endWidth, design.endLoad);
            double maxW = Math.max(design.sideWidth, design.sideLoad);
            
            double scaleX = (double)width / maxW;
            double scaleY = (double)height / maxH;
            
            double scale = Math.min(scaleX, scaleY);
            
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel; the bar
            // block is centered and rightX is its last pixel column.
            this.scaledWidth = (int)(0.5 + (design.sideWidth * scale));
            this.offsetX = (width - this.scaledWidth) / 2;
            this.rightX = this.offsetX + this.scaledWidth - 1;
            
            this.barTops = new int[sizes.length / 2];
            this.barBottoms = new int[this.barTops.length];
            this.barHeights = new int[this.barTops.length];
            
            int cursor = 0;
            
            // sizes holds pairs of top and bottom positions
            for (int i = 0; i < sizes.length; i += 2)
            {
                // Each value is an offset from the vertical centre. With height 400, scale 0.25
                // and a value of -100, the top is (401 - 50) / 2 = 175.5, cut to 175.
                this.barTops[cursor] = (int)(0.5 * (height + 1 + (scale * 2 * sizes[i + 0])));
                this.barBottoms[cursor] = (int)(0.5 * (height + 1 + (scale * 2 * sizes[i + 1])));
                this.barHeights[cursor] = this.barBottoms[cursor] - this.barTops[cursor];
                
                cursor++;
            }
            
            int scaledItemWidth = (int)(0.5 + (design.sideLoad * scale));
            int scaledItemHeight = (int)(0.5 + (design.endLoad * scale));
            // Index 0 of the status box draws one item rectangle, index 2 draws horizontal strips,
            // and any other index draws vertical strips.
            this.layerMode = design.lineLoadStatusBox.getSelectedIndex();
            
            if (this.layerMode == 0)
            {
                this.layerRects = new int[1][];
                
                int itemX = (width - scaledItemWidth) / 2;
                int itemY = (height - scaledItemHeight) / 2;
                
                this.layerRects[0] = new int[] { itemX, itemY, scaledItemWidth, scaledItemHeight };
            }
            else
            {
                // Strip thickness is the line load field value scaled, at least one pixel so it
                // stays visible.
                int scaledItemSize = (int)(0.5 + (scale * design.controller.lineLoadField.getValue()));
                
                scaledItemSize = Math.max(scaledItemSize, 1);
                
                // The count is one more than the selected index; the switches below place one to
                // three strips.
                int segmentCount = 1 + design.lineCountBox.getSelectedIndex();
                
                this.layerRects = new int[segmentCount][4];
                
                int itemX = (width - scaledItemWidth) / 2;
                int itemY = (height - scaledItemHeight) / 2;
                
                // Horizontal strips span the item width. With itemY 100, item height 200 and
                // thickness 10, one strip sits at 195, two at 100 and 290, and three at 100, 195
                // and 290.
                if (this.layerMode == 2)
                {
                    for (int i = 0; i < segmentCount; i++)
                    {
                        this.layerRects[i][2] = scaledItemWidth;
                        this.layerRects[i][3] = scaledItemSize;
                        this.layerRects[i][0] = itemX;
                    }
                    
                    switch (segmentCount)
                    {
                        case 1:
                            this.layerRects[0][1] = itemY + ((scaledItemHeight - scaledItemSize) / 2);
                            break;
                        
                        case 2:
                            this.layerRects[0][1] = itemY;
                            this.layerRects[1][1] = itemY + scaledItemHeight - scaledItemSize;
                            break;
                        
                        case 3:
                            this.layerRects[0][1] = itemY;
                            this.layerRects[2][1] = itemY + scaledItemHeight - scaledItemSize;
                            this.layerRects[1][1] = itemY + ((scaledItemHeight - scaledItemSize) / 2);
                            break;
                    }
                }
                else
                {
                    // Vertical strips span the item height and are spread across the item width in
                    // the same way.
                    for (int i = 0; i < segmentCount; i++)
                    {
                        this.layerRects[i][2] = scaledItemSize;
                        this.layerRects[i][3] = scaledItemHeight;
                        this.layerRects[i][1] = itemY;
                    }
                    
                    switch (segmentCount)
                    {
                        case 1:
                            this.layerRects[0][0] = itemX + ((scaledItemWidth - scaledItemSize) / 2);
                            break;
                        
                        case 2:
                            this.layerRects[0][0] = itemX;
                            this.layerRects[1][0] = itemX + scaledItemWidth - scaledItemSize;
                            break;
                        
                        case 3:
                            this.layerRects[0][0] = itemX;
                            this.layerRects[2][0] = itemX + scaledItemWidth - scaledItemSize;
                            this.layerRects[1][0] = itemX + ((scaledItemWidth - scaledItemSize) / 2);
                            break;
                    }
                }
            }
        }
        
        // Bars are filled first and then outlined in black, so the outlines stay on top.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Segment2.boardColor);
        
        for (int i = 0; i < this.barTops.length; i++)
        {
            g.fillRect(this.offsetX, this.barTops[i], this.scaledWidth, this.barHeights[i]);
        }
        
        g.setColor(Color.BLACK);
        
        for (int i = 0; i < this.barTops.length; i++)
        {
            g.drawLine(this.offsetX, this.barTops[i], this.rightX, this.barTops[i]);
            g.drawLine(this.offsetX, this.barTops[i], this.offsetX, this.barBottoms[i]);
            g.drawLine(this.offsetX, this.barBottoms[i], this.rightX, this.barBottoms[i]);
            g.drawLine(this.rightX, this.barTops[i], this.rightX, this.barBottoms[i]);
        }
        
        if (this.layerMode == 0)
        {
            g.setColor(Color.LIGHT_GRAY);
            
            int[] sub = this.layerRects[0];
            
            g.fillRect(sub[0], sub[1], sub[2], sub[3]);
            g.setColor(StabilizerPanel.BROWN);
            
            // Highlight where the item overlaps the bars
            int subLeft = Math.max(this.offsetX, sub[0]);
            // The horizontal overlap is the same for every bar. With the bar block from 40 to 280
            // and the item from 60 to 260, subLeft is 60 and subWidth is 200.
            int subRight = Math.min(this.offsetX + this.scaledWidth, sub[0] + sub[2]);
            int subWidth = subRight - subLeft;
            
            for (int i = 0; i < this.barTops.length; i++)
            {
                int subTop = Math.max(this.barTops[i], sub[1]);
                int subBottom = Math.min(this.barTops[i] + this.barHeights[i], sub[1] + sub[3]);
                int subHeight = subBottom - subTop;
                
                // Bars that miss the item vertically give a height of 0 or less and are skipped.
                if (subHeight > 0)
                {
                    g.fillRect(subLeft, subTop, subWidth, subHeight);
                }
            }
        }
        else
        {
            // Strips are drawn in blue over the bars with no overlap shading.
            g.setColor(Color.BLUE);
            
            for (int i = 0; i < this.layerRects.length; i++)
            {
                int[] rect = this.layerRects[i];
                
                g.fillRect(rect[0], rect[1], rect[2], rect[3]);
            }
        }
    }
}
