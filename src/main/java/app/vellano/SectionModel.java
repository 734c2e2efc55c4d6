/*
 * Stores a section's sizes, a bit mask of end conditions and a fixed array of weighted points, and
 * turns them into a ShapeSolver. Both build methods derive one figure from height, deck width and
 * stiffness, pass it through Lookup.interpolate for the semi-rigid ends, wrap each point in a
 * Segment, and pick each end's PlotPoint from bits 1 and 2 of the mask. The remaining methods read
 * the sizes or flatten the points for display.
 */
package app.vellano;

import format2.Mass;

public final class SectionModel
{
    private double width = 0.0D;
    private double stiffness = 0.0D;
    private double height = 0.0D;

    private double depthA = 0.0D;
    private double depthB = 0.0D;
    private double depthC = 0.0D;
    private int flags = 0;
    private double deckWidth = 0;
    private double yieldLimit = 0;
    private int mode = 0;
    private Node[] segments = null;
    private boolean closed = false;

    public SectionModel(
        double width, double stiffness, double height,
        double depthA, double depthB, double depthC,
        int flags, double deckWidth, int segCount)
    {
        this.width = width;
        this.stiffness = stiffness;
        this.height = height;

        this.depthA = depthA;
        this.depthB = depthB;
        this.depthC = depthC;
        this.flags = flags;
        this.deckWidth = deckWidth;
        // Slots run from 0 to segCount and start null; addSegment must fill every one before the
        // build, coordinate or label methods run, since they read each slot's fields.
        this.segments = new Node[segCount + 1];
    }

    public final void addSegment(int i, double x, double y, double z)
    {
        this.segments[i] = new Node(this, x, y, z);
    }

    public final double getDeckWidth()
    {
        return this.deckWidth;
    }

    public final int[][] buildIndexTable(int startIdx, int endIdx, double peak, double valley)
    {
        int[][] table;
        
        table = new int[0][4];

        return table;
    }

    public final double getWidth()
    {
        return this.width;
    }

    public final double getTotalDepth()
    {
        return this.depthA+this.depthB+this.depthC;
    }

    public final double getDepthA()
    {
        return this.depthA;
    }

    public final double getDepthC()
    {
        return this.depthC;
    }

    public final double getDepthB()
    {
        return this.depthB;
    }

    /**
     * FIXED when flag is set or no bit of i is set in the mask, SEMI_RIGID otherwise; for example,
     * mask 3 with i 2 and flag false gives SEMI_RIGID.
     */
    public final String describeState(int i, boolean flag)
    {
        return ((flag) || (this.flags & i) == 0 ? "FIXED" : "SEMI_RIGID");
    }

    public final void setStiffness(double newStiff)
    {
        this.stiffness = newStiff;
    }

    public final double getStiffness()
    {
        return this.stiffness;
    }

    public final double getHeight()
    {
        return this.height;
    }
    
    public final String toString()
    {
        String s = this.flags+" {"
            +this.depthA+" "+this.depthB+" "+this.depthC+"} ";
        
        for (int i = 0; i<=0; i++)
            s += " " + segments[i];

        return s;
    }

    /**
     * Builds like buildSection, except each Segment also receives y and z after x.
     */
    public final ShapeSolver buildSectionWithLoad(boolean flag, double x, double y, double z)
    {
        double heightCube = this.height*this.height*this.height;
        // db = height³ × deckWidth × stiffness / 12. For example, height 2, deckWidth 3 and stiffness
        // 4 give 8 × 12 / 12 = 8.
        double db = heightCube * (this.deckWidth * this.stiffness / 12.0D);
        // Only the semi-rigid end points use this value.
        double deflection = Lookup.interpolate(db);

        Segment[] buff = new Segment[this.segments.length];
        
        for (int i = 0; i < this.segments.length; i++)
        {
            Node nb = this.segments[i];
            buff[i] = new Segment(nb.xPos, nb.yPos, nb.zPos, x, y, z); 
        }

        // A true flag clears the rule, so both ends come out rigid whatever the stored mask holds.
        int rule = this.flags;
        if (flag)
            rule = 0;

        PlotPoint first, last;
        // Bit 1 picks the start and bit 2 the end; mask 2, for example, gives a rigid start and a
        // semi-rigid end.
        if ((rule & 1) == 0)
            first = this.createRigidStart();
        else
            first = this.createSemiRigidStart(deflection);

        if ((rule & 2) == 0)
            last = this.createRigidEnd();
        else
            last = this.createSemiRigidEnd(deflection);

        ShapeSolver shape;
        shape = new ShapeSolver(first, last, buff);
        shape.setShape(db, this.deckWidth);
        
        return shape;
    }
    
    /**
     * Same steps as buildSectionWithLoad, but each Segment gets only x beyond the point's own
     * coordinates and weight.
     */
    public final ShapeSolver buildSection(boolean flag, double x)
    {
        double heightCube = this.height*this.height*this.height;
        double db = heightCube * (this.deckWidth * this.stiffness / 12.0D);
        double deflection = Lookup.interpolate(db);

        Segment[] buff = new Segment[this.segments.length];
        
        for (int i = 0; i < this.segments.length; i++)
        {
            Node nb = this.segments[i];
            buff[i] = new Segment(nb.xPos, nb.yPos, nb.zPos, x); 
        }

        int rule = this.flags;
        if (flag)
            rule = 0;

        PlotPoint first, last;
        if ((rule & 1) == 0)
            first = this.createRigidStart();
        else
            first = this.createSemiRigidStart(deflection);

        if ((rule & 2) == 0)
            last = this.createRigidEnd();
        else
            last = this.createSemiRigidEnd(deflection);

        ShapeSolver shape;
        shape = new ShapeSolver(first, last, buff);
        shape.setShape(db, this.deckWidth);
        
        return shape;
    }

    /**
     * Start points cover 0 to depthA and end points depthA + depthB to the total depth; depths 1,
     * 2 and 3 give an end from 3 to 6. Rigid points pass 1 and 0, semi-rigid ones pass 0 and the
     * interpolated value.
     */
    private PlotPoint createRigidStart()
    {
        return new PlotPoint(1, 0.0D, 0.0D, this.depthA);
    }

    private PlotPoint createSemiRigidStart(double stiffnessDamper)
    {
        return new PlotPoint(0, stiffnessDamper, 0.0D, this.depthA);
    }
    
    private PlotPoint createRigidEnd()
    {
        return new PlotPoint(1, 0.0D, this.depthA+this.depthB, this.depthA+this.depthB+this.depthC);
    }
    
    private PlotPoint createSemiRigidEnd(double stiffnessDamper)
    {
        return new PlotPoint(0, stiffnessDamper, this.depthA+this.depthB, this.depthA+this.depthB+this.depthC);
    }
    
    /**
     * Interleaves x and y in slot order, so the array is twice the slot count; three slots give
     * x0, y0, x1, y1, x2, y2.
     */
    public final double[] getCoordinates()
    {
        double[] values;
        int index;
        
        values = new double[this.segments.length*2];
        index = 0;

       for (int i = 0; i < this.segments.length; i++)
        {
            Node node = this.segments[i];
            values[index++] = node.xPos;
            values[index++] = node.yPos;
        }
        
        return values;
    }

    /**
     * One label per slot, each weight formatted by Mass.formatWithDigits with arguments 2 and 2.
     */
    public final String[] formatSegmentLabels()
    {
        String[] buff = new String[this.segments.length];
        
        for (int i = 0; i < this.segments.length; i++)
        {
            Node nb = this.segments[i];
            buff[i] = Mass.formatWithDigits(nb.zPos, 2, 2); 
        }
        
        return buff;        
    }

}
