/*
 * Lays out a grid of (assigned+1) by (remaining+1) rectangular cells: one corner cell, then
 * L-shaped rings growing outward. Each Vertex is flagged by orientation, and the whole grid is
 * mirrored in x. The grid reports its ranges and extents from its total size. On updateCandidates
 * it builds and sorts a CoverCandidate for every scene sampler whose layout has the same cell
 * count. currentCandidate and currentCells read the stored candidates by index.
 */
package app.layout2;

import java.util.ArrayList;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;

public final class GridLayout2 implements Layout
{
    private int   rows;
    private int   cols;   
    private Vertex[] cells;
    private int  cellCount;
    
    /**
     * Replaced on each updateCandidates and null until then, so candidates, currentCandidate and
     * currentCells report nothing before the first update.
     */
    private CoverCandidate[] candidates;
    private int  candidateIndex;
    
    /**
     * The full grid size is set while the cells are built; the ranges and extents are centred
     * halves of it.
     */
    private double  totalWidth, totalHeight;
    private double  boundsW,    boundsH;
    private double  margin;
    
    //----------------------------------------------------------------------------------------------
    
    public GridLayout2(boolean rotate, int assigned, int remaining, PanelModel panel)
    {
        cells = null;
        cellCount = 0;
        candidates = null;
        candidateIndex = 0;
        
        boundsW = panel.getVolume();
        double radialW = 0.5*boundsW;
        boundsH = panel.getLength();
        double radialH = 0.5*boundsH;
        
        // margin is the smaller of boundsW minus depth and boundsH minus area; extentsFor trims
        // half of it from each side when rotated.
        margin = boundsW - panel.getDepth();
        margin = Math.min(margin, boundsH - panel.getArea());
        
        cols = assigned + 1;
        rows = remaining + 1;
        // The rings below add cells until the total matches cols*rows. For example, assigned=2 and
        // remaining=1 give 1 corner cell, 1 leading cell and a ring of 2+1+1, six in all.
        cellCount = cols*rows;
        cells = new Vertex[cellCount];
        
        // In this branch the corner and diagonal cells are boundsH wide and boundsW tall (flag
        // false); every other cell is boundsW wide and boundsH tall (flag true).
        if (rotate)
        {
            // totalWidth is one corner-cell width plus assigned cell widths, e.g. boundsH +
            // 2*boundsW for assigned=2.
            totalWidth  = boundsH + assigned*boundsW;
            totalHeight = boundsW + remaining*boundsH;
            double gridL = -0.5*totalWidth;
            double gridT = -0.5*totalHeight;
            int i = 0;
            cells[i++] = new Vertex(gridL + radialH, gridT + radialW, false);
            double cellY = gridT + boundsW;
            double cellX = gridL + boundsH;
            int a = 0, b = 0, l;
            
            // leading run along the longer side
            if (remaining < assigned)
            {
                l = remaining;
                for (int j = 0; j < assigned - remaining; j++)
                {
                    a++;
                    cells[i++] = new Vertex(cellX + radialW, gridT + radialH, true);
                    cellX += boundsW;
                }
            }
            else 
            {
                l = assigned;
                for (int j = 0;   j < remaining - assigned; j++)
                {
                    b++;
                    cells[i++] = new Vertex(gridL + radialW, cellY + radialH, true);
                    cellY += boundsH;
                }
            }           
            
            // Each step adds a row of a cells at cellY, a column of b cells at cellX, then the
            // diagonal corner cell where they meet, and moves both frontiers out by one cell.
            for (int k = 0; k < l; k++)
            {
                a++;
                double x = gridL + radialW;
                for (int j = 0; j < a; j++)
                {
                    cells[i++] = new Vertex(x, cellY + radialH, true);
                    x += boundsW;
                }
                b++;
                double y = gridT + radialH;
                for (int j = 0; j < b; j++)
                {
                    cells[i++] = new Vertex(cellX + radialW, y, true);
                    y += boundsH;
                }
                // x and y have already advanced past the row and column, so these offsets
                // re-centre a cell of the corner's orientation there.
                cells[i++] = new Vertex(x + (radialH - radialW), y + (radialW - radialH), false);
                cellY += boundsH;
                cellX += boundsW;   
            } 
        }
        else
        {
            buildCells(assigned, remaining,false);
        }
        
        // The whole grid is mirrored in x after building, including cells made by buildCells.
        for (int i = 0; i < cells.length; i++)
            cells[i].coordX = -cells[i].coordX;
    }
 
    @Override
    public final void setOptions(JCheckBox showBase, JCheckBox limitToBase)
    {}
       
    //----------------------------------------------------------------------------------------------
        
    private void buildCells(int assigned, int remaining, boolean rotate)
    {
        // Same spiral as the rotated branch with the widths swapped: the corner is boundsW wide
        // (flag true) and the other cells are boundsH wide (flag false).
        double radialH = boundsH*0.5;
        double radialW = boundsW*0.5;
        totalWidth  = boundsW + assigned*boundsH;
        totalHeight = boundsH + remaining*boundsW;
        double gridL = -0.5*totalWidth;
        double gridT = -0.5*totalHeight;
        int i = 0;
        cells[i++] = new Vertex(gridL + radialW, gridT + radialH, true);
        double cellY = gridT + boundsH;
        double cellX = gridL + boundsW;
        int a = 0, b = 0, l;
        
        // leading run along the longer side
        if (remaining < assigned)
        {
            l = remaining;
            for (int j = 0; j < assigned - remaining; j++)
            {
                a++;
                cells[i++] = new Vertex(cellX + radialH, gridT + radialW, false);
                cellX += boundsH;
            }
        }
        else 
        {
            l = assigned;
            for (int j = 0;   j < remaining - assigned; j++)
            {
                b++;
                cells[i++] = new Vertex(gridL + radialH, cellY + radialW, false);
                cellY += boundsW;
            }
        }           
        
        for (int k = 0; k < l; k++)
        {
            a++;
            double x = gridL + radialH;
            for (int j = 0; j < a; j++)
            {
                cells[i++] = new Vertex(x, cellY + radialW, false);
                x += boundsH;
            }
            b++;
            double y = gridT + radialW;
            for (int j = 0; j < b; j++)
            {
                cells[i++] = new Vertex(cellX + radialH, y, false);
                y += boundsW;
            }
            cells[i++] = new Vertex(x + (radialW - radialH), y + (radialH - radialW), true);
            cellY += boundsW;
            cellX += boundsH;   
        } 
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public final double[] xRange(PanelModel panel)
    {
        double width = totalWidth;
        return new double[] { -0.5*width, 0.5*width };
    }
    
    @Override
    public final double[] yRange(PanelModel panel)
    {
        double height = totalHeight;
        return  new double[] { -0.5*height, 0.5*height };
    }
    
    @Override
    public final double loadHeight(PanelModel panel)
    {
        return panel.getPlyCount() * panel.getHeight();
    }
    
    //----------------------------------------------------------------------------------------------

    @Override
    public final int cellCount()
    {
        return cellCount;
    }
    
    @Override
    public final int cellCountScaled(int plyCount)
    {
        return cellCount*plyCount;
    }
    
    @Override
    public final Vertex[] cells()
    {
        return cells;
    }
    
    @Override
    public final Vertex[] currentCells()
    {
        // Unlike currentCandidate, this does not clamp the index; an out-of-range index yields
        // null.
        return candidates != null && candidateIndex >= 0 && candidateIndex < candidates.length
                                  ? candidates[candidateIndex].getCells() 
                                  : null;
    }
    
    //----------------------------------------------------------------------------------------------

    @Override
    public final CoverCandidate[] candidates()
    {
        return candidates;
    }
    
    @Override
    public final CoverCandidate currentCandidate()
    {
        CoverCandidate c = null;
        
        if (candidates != null && candidates.length > 0)
        {
            // Clamps the stored index into range, so an index set before the candidate list shrank
            // still selects an entry.
            candidateIndex = Math.max(0,candidateIndex);
            candidateIndex = Math.min(candidates.length-1,candidateIndex);
           
            c = candidates[candidateIndex];
        }
        
        return c;
    }
    
    //----------------------------------------------------------------------------------------------

    @Override
    public final void updateCandidates(boolean showBase, PanelModel panel, ArrayList<SceneSampler> scenes)
    {
        // Exact double comparison: rotated holds only when base equals volume and corner equals
        // length.
        boolean rotated = panel.getBase() == panel.getVolume()
                       && panel.getCorner() == panel.getLength();
        
        panel.getBase();
        panel.getCorner();
        
        double[] bounds = extentsFor(rotated);
        ArrayList<CoverCandidate> dirty = new ArrayList<CoverCandidate>();

        for (SceneSampler scene : scenes)
        {
            Layout s = scene.getScene();
            
            // Only scenes with the same cell count are compared. This layout uses scaled copies of
            // its own cells, while other layouts supply their cells, plus extents when showBase is
            // set.
            if (s.cellCount() == cellCount)
            {
                Vertex[] cells = null;
                double[] extents = null;
                if (s == this)
                {
                    cells = scaledCells();
                  
                }
                else
                {
                    cells = s.cells();
                    if (showBase) extents = s.computeExtents(panel);
                }
                
                CoverCandidate c = CoverCandidate.bestWithFallback(extents, cells, panel, bounds, cells);
                // Candidates without area are dropped before sorting.
                if (c.hasArea()) dirty.add(c);
            }
        }
        
        candidates = CoverCandidate.sortCandidates(dirty);
    }
    
    private Vertex[] scaledCells()
    {
        // Returns a new array of new Vertex objects built from each cell, so the stored cells
        // array is not handed out.
        Vertex[] cells = new Vertex[this.cells.length];
        for (int i = 0; i < this.cells.length; i++)
            cells[i] = new Vertex(-1,1,this.cells[i]);
        return cells;
    }

    @Override
    public final double[] computeExtents(PanelModel panel)
    {
        boolean rotated = panel.getBase() == panel.getVolume()
                && panel.getCorner() == panel.getLength();
        
        panel.getBase();
        panel.getCorner();
        
        return extentsFor(rotated);
    }

    private double[] extentsFor(boolean rotated)
    {
        // When rotated, each half-extent shrinks by margin/2: totalWidth 10 with margin 2 gives x
        // from -4 to 4.
        double halfW = 0.5*totalWidth;
        double halfH = 0.5*totalHeight;
        
        if (rotated)
        {
            halfW -= 0.5*margin;
            halfH -= 0.5*margin;
        }
        
        return new double[] {-halfW, -halfH, halfW, halfH };
    }

    @Override
    public final void setCandidateIndex(int index)
    {
        candidateIndex = index;
    }
    
    @Override
    public final int candidateIndex()
    {
        return candidateIndex;
    }
}
