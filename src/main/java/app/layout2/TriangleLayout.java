/*
 * Builds staggered layouts of equal cells: an A by C lattice at the origin and a B by D lattice
 * offset by half a step in x and y. The steps are tied so that stepX²+stepY² = 4·radius², which
 * puts offset neighbours exactly radius apart. generate picks starting steps that fit xMax by
 * yMax, and tryAddPair and tryAdd solve for steps that fit. enumerate and addSubtiles search count
 * splits for a given capacity. collectCandidates sorts the results and wraps each distinct one in
 * a SceneSampler.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;
import app.design.LayoutModel;

//============================================================================================================

public final class TriangleLayout implements Comparable, Layout
{
	private double halfRadius;

 	private double  stepX,  stepY;
    private double  side,   radius;

    /**
     * countA by countC and countB by countD are the two lattices; every constructor sets cellTotal
     * to their combined size, and cellCache holds the built cells.
     */
    private int countA = 0, countB = 0;
	private int countC = 0, countD = 0;
    private int cellTotal = 0;
    /**
     * Built on first use and never rebuilt; no field feeding it changes after construction.
     */
    private Vertex[] cellCache = null;

	private static final double SQRT3 = Math.sqrt(3.0);

    @Override
    public final void setOptions(JCheckBox showBase, JCheckBox limitToBase)
    {}
    
	//----------------------------------------------------------------------------------------------------
    
	private TriangleLayout(TriangleLayout layout, int assignedA, int assignedC, int assignedB, int assignedD)
	{
        // Keeps the steps and radius but takes new counts; note the argument order A, C, B, D.
        this.halfRadius   = layout.halfRadius;
		this.stepX = layout.stepX;
        this.stepY = layout.stepY;
		this.side = layout.side;
        this.radius = layout.radius;
        this.countA = assignedA;
        this.countB = assignedB;
		this.countC = assignedC;
        this.countD = assignedD;
      
		this.cellTotal = assignedA*assignedC + assignedB*assignedD;
        buildCells();
	}

    //----------------------------------------------------------------------------------------------------

	private TriangleLayout(boolean align, double side, double radius,
                           double offset, double aMax, double bMax)
	{
		this.side   =  side;
        this.radius =  radius;
        this.halfRadius = radius*0.5;

        // align fixes stepY to offset, otherwise stepX; the other step is the matching chord
        // length.
        if (align)
        {
		    stepY = offset;
            stepX = chordLength(stepY);
        }
        else
        {
	        stepX = offset;
		    stepY = chordLength(stepX);
        }

		// Counts are the most steps that keep a cell within aMax or bMax. For example, aMax=10,
		// radius=2 and stepX=3 give countA=(int)(1+8/3)=3, countB=(int)(1+6.5/3)=3 and totalWidth
		// 2+1.5*5=9.5.
		countA = (int) (1 + (aMax - radius)/stepX);
		countC = (int) (1 + (bMax - radius)/stepY);
		countB = (int) (1 + (aMax - radius - 0.5*stepX)/stepX);
		countD = (int) (1 + (bMax - radius - 0.5*stepY)/stepY);
		cellTotal  =  countA*countC + countB*countD;
        buildCells();
	}

    //----------------------------------------------------------------------------------------------------

    private TriangleLayout( double stepX, double stepY, TriangleLayout layout)
	{
        this.halfRadius = layout.halfRadius;
		this.stepX = stepX;
        this.stepY = stepY;
        this.side = layout.side;
        this.radius = layout.radius;
        this.countA = layout.countA;
        this.countB = layout.countB;
		this.countC = layout.countC;
        this.countD = layout.countD;
        this.cellTotal = layout.cellTotal;
      
        buildCells();
	}

    //----------------------------------------------------------------------------------------------------

    public final String toString()
	{
		return '(' + Double.toString(stepX - radius) + ", " + (stepY - radius) + ") "
           +  countA + " X " +  countC + " & " + countB + " X " + countD
           +  " in " + totalWidth() + " X " + totalHeight();
	}

    // solves for the x step at which the layout exactly fills the given extents
    private boolean tryAddPair(double a, double b, ArrayList<Layout> scenes)
    {
        boolean ret = false;

        double  aSteps =  0.5*(countA+countB-1);
        double  bSteps =  0.5*(countC+countD-1);
        // With width = radius + aSteps*stepX and height = radius + bSteps*stepY, height minus
        // width equals b - a exactly when stepY = slope + ratio*stepX. Substituting that into the
        // chord rule gives a quadratic in stepX.
        double  slope =  (b - a)/bSteps;
        double  ratio =   aSteps/bSteps;
        double  diameterSq =  4*radius*radius;

        double  bigA = ratio*ratio + 1;
        double  bigB = slope*2*ratio;
        double  disc = bigB*bigB - bigA*4*(slope*slope - diameterSq);
        double  v2 = bigB*-0.5/bigA;

        // A near-zero discriminant gives one root, and a negative one gives none and false. The
        // larger root is tried first; the smaller is tried only when tryAdd returns false for the
        // larger.
        if (Math.abs(disc) < 1.0e-9)
        {
            ret = tryAdd(v2,a,b,scenes);
        }
        else if (0 < disc)
        {
            double v1 = 0.5*Math.sqrt(disc)/bigA;
            if (!(ret = tryAdd(v2+v1,a,b,scenes))) ret = tryAdd(v2-v1,a,b,scenes);
        }

        return ret;
    }

    private boolean tryAdd(double aSide, double maxA, double maxB, ArrayList<Layout> scenes)
    {
        TriangleLayout candidate = null;
        boolean ret = false;
        
        // Values within 1.0e-9 of radius snap to it, so a tight root is not rejected by rounding.
        if (Math.abs(aSide - radius) < 1.0e-9) aSide = radius;

        if ( radius <= aSide)
        {
            // An aSide above twice radius makes the square root NaN, so the comparison below fails
            // and nothing is added.
            double bSide = chordLength(aSide);

            if (Math.abs(bSide - radius) < 1.0e-9) bSide = radius;

            // ret is true when the candidate overruns maxA or maxB by more than 1.0e-9; only a
            // candidate that fits is added, and then ret stays false.
            if (radius <= bSide && !(ret = (maxA + 1.0e-9 < (candidate = new TriangleLayout(aSide, bSide, this)).totalWidth())
                                        || (maxB + 1.0e-9 < candidate.totalHeight())))
            {            
                scenes.add(candidate);
            }
        }

        return ret;
    }
     
    private double  chordLength(double offset)
    {
    	// The other side of a right triangle with hypotenuse 2*radius: offset = radius gives
    	// sqrt(3)*radius.
    	return Math.sqrt(4*radius*radius - offset*offset);
    }

    //----------------------------------------------------------------------------------------------------

    @Override
    public final double[] computeExtents(PanelModel panel)
    {
        double exclude = panel.getUnitWeight() - panel.getThickness();

        double xMax, yMax;
    	double xMin = -(xMax = 0.5*(totalWidth() - exclude));
		double yMin = -(yMax = 0.5*(totalHeight()- exclude));
        
        return new double[] { xMin, yMin, xMax, yMax };
    }

    @Override
    public final void updateCandidates(boolean showBase, PanelModel panel, ArrayList<SceneSampler> scenes)
    {}

    private void addSubtiles(int assignedA, int assignedB,  int assignedC, int assignedD,
                             double aMax, double bMax, ArrayList<Layout> scenes)
    {
        // Needs positive B, C and D; A is not checked here.
        if  (0 < assignedB && 0 < assignedC && 0 < assignedD)
        {

            // First tries the given split with steps solved to fit aMax by bMax.
            TriangleLayout layout = new TriangleLayout(this, assignedA, assignedC, assignedB, assignedD);
            layout.tryAddPair(aMax, bMax, scenes);

            if (1 < assignedA)
            {
                // With offset radius the steps become radius and sqrt(3)*radius. stepY is then the
                // height that C+D rows reach, and pointX the width that A columns reach, plus half
                // a step when B equals A. The layout is added only if that height fits.
                double stepX  = assignedA*(radius);
                double pointX = assignedB == assignedA ? stepX + ((1./2.)*radius) : stepX;
                double stepY  = ((1./2.)*(assignedC+assignedD-1)*SQRT3 + 1)*radius;
                if (stepY <= bMax)
                    scenes.add(new TriangleLayout(false, side, radius, radius, pointX, stepY));
            }

            if (1 < assignedC || 1 < assignedD)
            {
                // An aligned layout with stepY = radius supplies count limits; the split is copied
                // onto it only when A, B and D fit within them.
                TriangleLayout aligned = new TriangleLayout(true, side, radius,  radius, aMax, bMax);
                if (!(assignedA > aligned.countA || assignedB > aligned.countB || assignedD > aligned.countD))
                    scenes.add(new TriangleLayout(aligned, assignedA, assignedC, assignedB, assignedD));
            }
        }
    }   

    //----------------------------------------------------------------------------------------------------

	public final void enumerate(int capacity, double maxA, double maxB, ArrayList<Layout> scenes)
	{
		// Starts from the full counts and, after each pass, drops one column from the larger of A
		// and B (B on a tie), until the two lattices hold fewer than capacity cells.
		int assignedA = countA, assignedB = countB;
        int spaceLeft;

        scenes.size();
  
		while ((spaceLeft = assignedA*countC + assignedB*countD - capacity) >= 0)
		{
			if (spaceLeft == 0)
            {
                addSubtiles(assignedA, assignedB,  countC, countD, maxA, maxB, scenes);
           	}
            else
            {
                // Otherwise capacity is spread over A+B columns. Capacity 12 with A=3 and B=2
                // gives mean 2 and residue 2 = B, so D takes the extra row: 3*2 + 2*3 = 12.
                int count = assignedA+assignedB;
                int mean  = capacity/count, residue;

                if ((residue = capacity - mean*count) == 0)
                {
                    addSubtiles(assignedA, assignedB, mean, mean,  maxA, maxB, scenes);
                }
                else if (assignedB == assignedA )
                {
                    // With equal A and B, an odd per-pair total splits both ways: capacity 6 with
                    // A=B=2 gives merged 3 and tries C=1, D=2 and then C=2, D=1.
                    int merged = capacity/assignedB;

                    if (capacity % assignedB == 0 && (merged & 1) != 0) 
                    {
                        mean = merged / 2;
                        addSubtiles(assignedA, assignedB, mean, mean+1,  maxA, maxB, scenes);
                        addSubtiles(assignedA, assignedB, mean+1, mean,  maxA, maxB, scenes);  
                    }
                }
                else if (residue == assignedB)
                {
                    addSubtiles(assignedA, assignedB, mean, mean + 1,  maxA, maxB, scenes);
                }
                else if (residue == assignedA)
                {
                    addSubtiles(assignedA, assignedB, mean + 1, mean,  maxA, maxB, scenes);
                }	
			}

            if  (assignedB < assignedA) assignedA--;
            else                        assignedB--;
        }      
	}

    //**********************************************************************************************

    @Override
    public final Vertex[] cells()
    {
        return buildCells();
    }

    @Override
    public final Vertex[] currentCells()
    {
        return buildCells();
    }
    
    private Vertex[] buildCells()
    {
        if (cellCache == null)
        {
            cellCache = new Vertex[cellTotal];
         
            int k  =  fillCells(0,                countA, 0,                  countC, 0, cellCache);
                // The second lattice is shifted half a step in x, and half a step toward negative
                // y when C is less than D, otherwise toward positive y; all cells are then centred
                // together.
                k  =  fillCells(0.5*stepX, countB, countC < countD ? -0.5*stepY : 0.5*stepY, countD, k, cellCache);
                
        
            Vertex.centerAll(cellCache);
        }
        
        return cellCache;
    }
    
    private int fillCells(double xMin, int countX, double yMin, int countY, int k, Vertex[] cells)
    {
        for (double y = yMin; countY > 0; countY--, y += stepY)
            for (double x = xMin, i = 0; i < countX; i++, x += stepX)
                cells[k++] = new Vertex(x, y, false);
        return k;
    }
    
    
    @Override
    public final double[] xRange(PanelModel panel)
    {
        double width = totalWidth();
        return new double[] { -0.5*width, 0.5*width };
    }
    
    @Override
    public final double[] yRange(PanelModel panel)
    {
        double height = totalHeight();
        return  new double[] { -0.5*height, 0.5*height };
    }
    
    @Override
    public final double loadHeight(PanelModel panel)
    {
        return panel.getPlyCount() * panel.getHeight();
    }
    
    @Override
    public final int cellCount()
    {
        return cellTotal;
    }
    
    @Override
    public final int cellCountScaled(int plyCount)
    {
        return cellTotal*plyCount;
    }
    
    @Override
    public final CoverCandidate[] candidates()
    {
        return null;
    }
    
    @Override
    public final CoverCandidate currentCandidate()
    {
        return null;
    }
    
    @Override
    public final int candidateIndex()
    {
        return 0;
    }
    
    @Override
    public final void setCandidateIndex(int index)
    {}

	//----------------------------------------------------------------------------------------------------

	private double totalWidth()
	{                              
    	// Half steps are used because the two lattices interleave: A=B=3, stepX=3 and radius=2
    	// give 2+1.5*5 = 9.5.
    	return  radius + 0.5*stepX*(countA+countB-1);
    }

	private double totalHeight()
	{                             
    	return radius + 0.5*stepY*(countC+countD-1);
    }

    //----------------------------------------------------------------------------------------------------

    private int compareWith(TriangleLayout rhs)
    {
        // Orders by the counts A, B, C, D, then by stepX with a 1.0e-9 tolerance; equal counts
        // give -1, 0 or 1 from the step.
        int rslt = countA - rhs.countA;

        if (rslt == 0 && (rslt = countB - rhs.countB)  == 0
                      && (rslt = countC - rhs.countC)  == 0
                      && (rslt = countD - rhs.countD)  == 0)
        {

            double  dif;
            if ((dif =  stepX - rhs.stepX) < -1.0e-9) rslt--;
            else if (1.0e-9 < dif) rslt++;
        }

        return rslt;
    }

    public final int compareTo(Object that)
    {
        return compareWith((TriangleLayout) that);
    }

    public static void collectCandidates(ArrayList<Layout> layouts, LayoutModel model, ArrayList<SceneSampler> snapshots)
    { 
        // Every entry must be a TriangleLayout, since toArray stores into a TriangleLayout array.
        TriangleLayout[] scenes = new TriangleLayout[layouts.size()];
       
		if (0 < scenes.length)
        {
            layouts.toArray(scenes);
            Arrays.sort(scenes);

            SceneSampler snapshot = new SceneSampler(scenes[0]);
            snapshots.add(snapshot);

            for (int i = 1; i < scenes.length; i++)
            {
                // After sorting, equal layouts are adjacent, so comparing neighbours keeps one
                // SceneSampler per distinct layout.
                if (scenes[i].compareWith(scenes[i-1]) != 0)
                {
                    snapshot = new SceneSampler(scenes[i]);  
                    snapshots.add(snapshot);
                }
            }
        }
    }

	public static int generate(PanelModel panel, double xMax, double yMax, ArrayList<Layout> candidates)
	{
        int cellCount = 0;
        
		// The panel radius is passed as side and the unit weight as radius, so ply is the radius
		// of every layout built here.
		double radius  = panel.getRadius();
		double ply     = panel.getUnitWeight();
        // Nothing is built and 0 is returned unless ply is below both limits.
        boolean  snug  = ply < xMax && ply < yMax;

        TriangleLayout layout = null;
 
        if (snug)
        {
            double xRise  =  SQRT3*ply;
            
            // When xMax is at most 2*ply, the ply-step layout is added only if xMax is at least
            // 2*ply and the layout has a second lattice. The other layout uses stepX =
            // 2*(xMax-ply), capped at sqrt(3)*ply.
            if (xMax <= 2*ply + 1.0e-9)
            {           
                if ((2*ply <=  xMax) && (layout = new  TriangleLayout(false, radius, ply, ply, xMax, yMax)).countD > 0)
                {
                    cellCount = layout.cellTotal;
                    candidates. add(layout);
                }
                
                layout = new  TriangleLayout(false, radius, ply, Math.min(2*(xMax-ply), xRise), xMax, yMax);	
                cellCount =  Math.max(cellCount,layout.cellTotal);
                
                if (layout.cellTotal == 2)
                {
                    layout.tryAddPair(xMax, yMax, candidates); 
                }
                else if (2 < cellCount)
                {
                    // The layout itself is added only when the cap applied exactly.
                    if (layout.stepX == xRise) candidates. add(layout);
                    layout.tryAddPair(xMax, yMax, candidates); 
                }
            }
            else
            {
                // With stepX = ply, a zero countD means no offset row fits, so an aligned layout
                // with stepY = 2*(yMax-ply) is tried through tryAddPair instead.
                if ((layout = new TriangleLayout(false, radius, ply, ply, xMax, yMax)).countD == 0)
                {
                    layout = new TriangleLayout(true, radius, ply, 2*(yMax-ply), xMax, yMax);
                    
                    if (layout.countD > 0)
                    {
                        cellCount = layout.cellTotal;
                        layout.tryAddPair(xMax, yMax, candidates); 
                    }
                }
                else
                {                   
                    cellCount = layout.cellTotal;
                    candidates.add(layout);                   
                    
                    double step = 0.0;
             
                    int  n = layout.countA, m = layout.countB;
                    // A first lattice that fills xMax exactly loses one column before the search.
                    if (Math.abs(n*ply - xMax)  <  1.0e-9) --n;
                    
                    // Each step makes totalWidth equal xMax: xMax=10, ply=1 and n+m=18 give step
                    // 18/17 and width 1+0.5*(18/17)*17 = 10. Dropping a column widens the step
                    // until it reaches sqrt(3)*ply.
                    for (step = 2*(xMax-ply)/(n+m-1); step < xRise; step = 2*(xMax-ply)/(n+m-1))
                    {
                        TriangleLayout temp  = new TriangleLayout(false,  radius, ply, step, xMax, yMax);    
                        cellCount =  Math.max(cellCount,temp.cellTotal);
                        temp.tryAddPair(xMax, yMax, candidates);
    
                        if (m < n) --n;
                        else       --m;     
                    }
                    
                    // Finally the aligned layout with stepY = ply is added and also solved to fit.
                    layout = new TriangleLayout(true,  radius, ply, ply,  xMax, yMax);
                    cellCount = Math.max(cellCount, layout.cellTotal);
                    
                    candidates.add(layout);
                    layout.tryAddPair(xMax, yMax, candidates);
                }    
            }
        }
        
        // The largest cellTotal among the layouts built, whether or not each one was added.
        return cellCount;
    }
}


//============================================================================================================
