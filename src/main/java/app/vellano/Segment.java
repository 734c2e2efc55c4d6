package app.vellano;

import app.numeric.Polynomial;
import app.numeric.Term;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Segments order by start alone, so two segments with equal starts compare as 0 whatever their
 * ends. Chains are doubly linked through prev and next. Copies made here share the knots and
 * knotValues arrays with their source rather than copying them.
 */
public final class Segment implements Comparable {

	
	public double start, end;//subinterval start and end
	public double weight=0;

	private double cachedValue=0;
	public double[] knots=null;//knots
	private double[] knotValues=null;//k values between knots
	public boolean bridge=false;//for segments created between nodes
	private double scale=0;
	private double cachedIntegral=0;
	public boolean fixed=false;
	Node2 headNode=null;
	Node2 tailNode=null;
	Node2 linkedNode=null;
	public Segment prev=null,next=null;//neighboring segments
	private BeamModel expansion=null;
	private Term integrator=null;
	private Term valueRow=null;
	private Term slopeRow=null;
	private Term curvatureRow=null;
	private double reserve=0;
	private double rate=0;
	private double cap=0;
	
	/** 
	 * Create a segment without knots
	 * @param x0 starting point
	 * @param x1 ending point
	 * */
	public Segment(double x0, double x1){
		start=x0;
		end=x1;
	}

    /** 
	 * Create a segment from one node to another
	 * @param x0 starting point
	 * @param x1 ending point
	 * @param w weight
	 * @param c k value on the segment
	 * */
	public Segment(double x0, double x1, double w, double c){
		start=x0;
		end=x1;
		weight=w;
		knots=new double[2];
		knots[0]=x0;
		knots[1]=x1;
		knotValues=new double[1];
		knotValues[0]=c;
	}
		
	/** private constructor for clip, creates a fixed segment without weight
	 * 
	 * @param x0 starting point
	 * @param x1 ending point
	 * @param z not used
	 */
	private Segment(double x0, double x1, double z){
		this(x0,x1);
		weight=0;
		fixed=true;
	}
	
	
	/** private constructor for clip
	 * 
	 * @param x1 starting point
	 * @param next segment supplying the end and the knots
	 */
	private Segment(double x1, Segment next){
		// Clip pieces share the source's knot arrays, so knotValue still picks the zone by the
		// piece's own midpoint.
		start=x1;
		end=next.end;
		weight=next.weight;
		knots=next.knots;
		knotValues=next.knotValues;
	}

    /** private constructor for clip
	 * 
	 * @param prev segment supplying the start and the knots
	 * @param x1 ending point
	 */
	private Segment(Segment prev, double x1){
		start=prev.start;
		end=x1;
		weight=prev.weight;
		knots=prev.knots;
		knotValues=prev.knotValues;
		if(prev.prev!=null){
			this.prev=prev.prev;
			this.prev.next=this;
		}
	}
	
        /** 
     * Create a new segment from one node to another
     * @param x0 starting point
     * @param x1 ending point
     * @param nodeWeight weight
     * @param w width of the end zones
     * @param c k value in the end zones
     * @param b k value in the middle, or on the whole segment when w is not positive
     * */
        public Segment(double x0, double x1, double nodeWeight, double w, double c, double b) {
            start = x0;
            end = x1;
            weight = nodeWeight;
            // With w > 0 the segment gets three zones with values c, b, c. Example: x0=0, x1=10,
            // w=2 gives knots 0, 2, 8, 10. Knots must stay ascending for knotValue's binary
            // search, so 2*w should not exceed x1-x0.
            if (w > 0) {
                knots = new double[4];
                knots[0] = x0;
                knots[1] = x0 + w;
                knots[2] = x1 - w;
                knots[3] = x1;
                knotValues = new double[3];
                knotValues[0] = c;
                knotValues[1] = b;
                knotValues[2] = c;
            } else {
                knots = new double[2];
                knots[0] = x0;
                knots[1] = x1;
                knotValues = new double[1];
                knotValues[0] = b;
            }
        }

        /** copy of the original segment restricted to a subinterval
     * 
     * @param original
     * @param x0
     * @param x1 subset of original segment
     */
        public Segment(Segment original, double x0, double x1) {
            // Links, basis and cached results are not copied, so the copy must be linked and
            // configured on its own.
            this.weight = original.weight;
            this.knots = original.knots;
            this.knotValues = original.knotValues;

            this.start = x0;
            this.end = x1;

            this.rate = original.rate;
            this.cap = original.cap;
            this.scale = original.scale;
        }    
    
	@Override
	public final String toString(){
		String s = "{";
		s += weight+" ";
		s += fixed+" ";
		s += start+", "+end+" ";
		s += expansion!=null;
		if(bridge){
			s += " bridge";
		}
		else if(knots!=null){
			s += " k value " + knotValue();
		}
		s += "}";
		return s;
	}

	final void mergeKnots(Segment prev){
		// This is an identity test: only segments holding the very same knots array are linked,
		// and equal contents are not enough.
		if(knots==null||knots!=prev.knots) return;
		linkPrev(prev);
	}

	
	/**
	 * 
	 * @return whether or not the segment has an expansion
	 */
	public final boolean hasBasis(){
		 if(expansion!=null) return true;
		 return false;
	}

	public final void clearNodes() {
            this.headNode = null;
            this.tailNode = null;
    }

    public final void addNode(double a, double b) {
            // New nodes are appended after tailNode; the four-argument Node2 constructor sets the
            // old tail's next.
            if (tailNode != null) {
                    tailNode = new Node2(this, a, b, tailNode);
            } else {
                    headNode = new Node2(this, a, b);
                    tailNode = headNode;
            }
    }
	
	/**
	 * 
	 * @return the first segment of the chain before a fixed segment
	 */
	final Segment first(){
		Segment segment=this;
		Segment p = segment.prev;
		// The walk stops at, and excludes, the first fixed neighbour. This segment is returned
		// even when it is fixed itself.
		while(p != null && !p.fixed){	
			segment = p;
			p = segment.prev;
		}
		return segment;
	}
	
	/**
	 * 
	 * @return the last segment of the chain before a fixed segment
	 */
	final Segment last(){
		Segment segment=this;
		Segment n = segment.next;
		while(n!=null && !n.fixed){
			segment = n;
			n = segment.next;
		}
		return segment;
	}	

	/**
	 * 
	 * @param sn is the set of sequential segments
	 * @param sk is the result collector
	 */
	public final void solve(ArrayList<Segment> sn, final ArrayList<Segment> sk){
		new SegmentSolver(this, sn, sk);
	}
	
	/**
	 * Add the boundary term of the objective to the row
	 * @param r
	 */
	public final void accumulateBoundary(final double[] r){
		// Integral over the segment, taken as the integrator's value at end minus its value at
		// start. Needs configure to have run.
		integrator.accumulate(this.end, 1.0, r);
		integrator.accumulate(this.start, -1.0, r);
	}
	
	/**
	 * 
	 * @param r row index
	 * @param rows
	 * @return next row index
	 */
	public final int addDerivativeRow(int r, final double[][] rows){
		double[] row = rows[r];
		
		// Continuity row at the joint with next: next's form minus this one's, both taken at
		// next.start. Needs a configured next.
		final double x1 = next.start;
		next.integrator.accumulate(x1, 1.0, row);
		integrator.accumulate(x1, -1.0, row);
		
		r++;
		return r;
	}
	
	/**
	 * 
	 * @param r row index
	 * @param rows
	 * @return next row index
	 */
	public final int addRowPair(int r, final double[][] rows){
		final double[] row = rows[r];		
		final double x0=this.start;
		// Two joints in one row: prev minus this at start, and this minus next at end. Needs both
		// neighbours.
		prev.integrator.accumulate(x0, 1.0, row);
		integrator.accumulate(x0, -1.0, row);
		final double x1=this.end;
		integrator.accumulate(x1, 1.0, row);
		next.integrator.accumulate(x1, -1.0, row);
		r++;
		return r;
	}	

	
private double effectiveWeight() {
    double ew = weight;
    // A zero weight takes the weight of the first following segment that has one. A chain of all
    // zero weights yields 0.
    if(ew==0 && next != null) ew = next.effectiveWeight();
    return ew;
}

	public final int fillRow(int r, final double[] row, final double[] constants){
		// Only the head of a chain writes a row, and only when it carries weight or has followers;
		// otherwise r is returned unchanged.
		if(prev==null){
			if(0<weight || next!=null){
				double ew = effectiveWeight();
				constants[r]= ew;
                if(fixed){
                    double dx=end-start;
                    // Fixed segments add a constant term: knot value times length, at x=0.
                    integrator.accumulate(0, knotValue()*dx, row);                    
                }
                else{
                    curvatureRow.accumulate(end, 1.0, row);
					curvatureRow.accumulate(start, -1.0, row);
                }                
				r++;
				if(next!=null) next.accumulateTail(row);
			}
		}
		return r;
	}

	/**
	 * Walks from this segment to the chain's end, this one included. Zero-weight segments
	 * contribute nothing.
	 */
	private void accumulateTail(final double[] row){
		Segment segment=this;
		do{
			if(0<segment.weight){
                		if(segment.expansion==null){
                    		segment.integrator.accumulate(0, segment.knotValue()*(segment.end-segment.start), row);
				}
                		else{
                    		segment.curvatureRow.accumulate(segment.end, 1.0, row);
                    		segment.curvatureRow.accumulate(segment.start, -1.0, row);
                		}
            		}
			if(segment.next!=null) segment=segment.next;
			else break;
		}
		while(true);
		return;
	}
	
	/**
	 * 
	 * @param prev
	 * @param r row index
	 * @param rows
	 * @return next row index
	 *
	 */
	public final int addCoefficientRows(final Segment prev, int r, final double[][] rows){
		// Three consecutive rows match value, slope and curvature with prev at this.end, so r
		// advances by 3.
		Term.accumulateDifference(valueRow, prev.valueRow, this.end, rows[r]);
		r++;
		Term.accumulateDifference(slopeRow, prev.slopeRow, this.end, rows[r]);
		r++;
		Term.accumulateDifference(curvatureRow, prev.curvatureRow, this.end, rows[r]);
		r++;
		return r;
	}

	public final void collectLeaves(ArrayList<Segment> ra){
		// Without an expansion the search moves along next, so a chain with no expansion adds only
		// its last segment.
		if(expansion!=null){
			expansion.collect(this, ra);
		}
		else if(next!=null){
			next.collectLeaves(ra);
		}
		else{
			ra.add(this);
		}
	}
	
	public final Segment resolve(){		
		// Only valid once configure has built an expansion.
		return expansion.locate(this);
	}
	
	public final boolean linkPrev(Segment segment){
		// Links both directions. A null argument leaves every link unchanged and returns false.
		boolean b = (segment!=null);
		if(b){
			this.prev=segment;
			segment.next=this;
		}
		return b;
	}
	
	public final boolean linkNext(Segment segment){
		boolean b = (segment!=null);
		if(b){
			this.next=segment;
			segment.prev=this;
		}
		return b;
	}

    public final double evaluate(final double[] active) {
        double value = 0;
        // Only expanded segments return a non-zero value. Weighted segments without expansion
        // refresh cachedIntegral only when linked; an isolated one keeps the value configure set.
        if (expansion != null) {
            double v=expansion.solve(start, end, active);
            cachedValue = scale * expansion.getResultA();
            expansion.getResultB();
            // The value is raised, never lowered, to the expansion's value at a boundary whose
            // neighbour has zero weight.
            v = clampValue(v, prev, start);
            v = clampValue(v, next, end);
            value = v;
        } else if (0 < weight) {
            if (prev != null || next != null) {
                cachedIntegral = integrator.valueAt(start, active);
                cachedIntegral *= scale;
            }
        }
        return value;
    }

	private double clampValue(double a0, Segment prev, double x0){
		double a=a0;
		if(prev!=null){
			if(prev.weight==0){
				a=Math.max(a, expansion.valueAt(x0));
			}
		}
		return a;		
	}
	
	public final void addEndpoint(final boolean side, final double[] active){
		if(side){
				valueRow.accumulate(start, 1.0, active);
		}
		else{
				valueRow.accumulate(end, 1.0, active);
		}
	}

	public final double addSegmentValue(final boolean side, final PlotPoint pp, 
                                            final double[] b){
		final double v=pp.getLoad();

		if(side){
			final int i=pp.getIndex();
			// Index 0 adds the slope row and 1 the value row; any other index adds nothing. The
			// load is returned in every case.
			switch(i){
			case 0:
				slopeRow.accumulate(start, 1.0, b);
				break;
			case 1:
				valueRow.accumulate(start, 1.0, b);
				break;
			default:
			}
		}
		else{
			final int i=pp.getIndex();
			switch(i){
			case 0:
				slopeRow.accumulate(end, 1.0, b);
				break;
			case 1:
				valueRow.accumulate(end, 1.0, b);
				break;
			default:
			}
			
		}
		return v;			
	}
	
	public final void splitByKnots(ArrayList<Segment> ra){
		// Single-span or knotless segments are added as themselves, not copied. Example: knots 0,
		// 2, 8, 10 give copies [0,2], [2,8], [8,10].
		if(knots==null||knots.length==2){
			ra.add(this);
		}
		else{
			for(int k=1;k<knots.length;k++){
				Segment segment=new Segment(this,knots[k-1],knots[k]);
				ra.add(segment);
			}
		}
	}
	
	public final Segment clip(Segment prev, double[] irow, ArrayList<Segment> ra){
		Segment segment=prev;
		// irow holds four ascending bounds. Pieces before irow[1] and after irow[2] are fixed, and
		// pieces between them are free. A segment not overlapping (irow[0], irow[3]) adds nothing,
		// and prev is returned. Example: irow 0, 2, 8, 10, this [1,9] and prev null give fixed
		// [0,1], fixed [1,2], free [2,8], and fixed [8,9] as the returned piece.
		if(irow[0]<this.end && this.start<irow[3]){
			double x0;
			if(prev==null){
				x0=irow[0];
			}
			else{
				x0=prev.end;
			}
			final double irow_1=irow[1];
			final double irow_2=irow[2];
			//fill the gap before this segment
			if(x0<this.start&&x0<irow_1){
				Segment pb=new Segment(x0,Math.min(this.start, irow_1));
				pb.fixed=true;
				ra.add(pb);
				x0=pb.end;
			}
			if(x0<this.start&&x0<irow_2){
				Segment pb=new Segment(x0,Math.min(this.start, irow_2));
				ra.add(pb);
				x0=pb.end;
			}
			if(x0<this.start){
				Segment pb=new Segment(x0,this.start);
				pb.fixed=true;
				ra.add(pb);
			}
			//split this segment at irow[1] and irow[2]
			if(this.end<=irow_1||irow_2<=this.start){
				// This segment itself is marked fixed and reused, not copied.
				fixed=true;
				segment=this;
			}
			else if(this.start<irow_1){
				Segment segment2=new Segment(this,irow_1);
				segment2.fixed=true;
				ra.add(segment2);
				if(this.end <= irow_2){
					segment=new Segment(irow_1,this);
				}
				else{
					Segment segment3=new Segment(this,irow_1,irow_2);
					ra.add(segment3);
					segment=new Segment(irow_2,this);
					segment.fixed=true;
				}
			}
			else if(this.end<=irow_2){
				segment=this;
			}
			else if(this.start<irow_2){
					Segment segment2=new Segment(this,irow_2);
					segment=new Segment(irow_2,this);
					segment.fixed=true;
					ra.add(segment2);
			}
			// The returned piece is always the last one added.
			ra.add(segment);
		}
		return segment;
	}

	/**
	 * Add the segments from the end of this segment up to irow[3]
	 * @param irow interval bounds
	 * @param ra result collector
	 */
	public final void appendTrailing(double[] irow, ArrayList<Segment> ra){
		final double x3=irow[3];
		final double irow_1=irow[1];
		final double irow_2=irow[2];
		double x0=this.end;
		if(x0<irow_1){
			// The three-argument constructor makes a fixed, weightless piece; the middle piece is
			// free.
			ra.add(new Segment(x0,irow_1,0.0));
			x0=irow_1;
		}
		if(x0<irow_2){
			ra.add(new Segment(x0,irow_2));
			x0=irow_2;
		}
		if(x0<x3){
			ra.add(new Segment(x0,x3,0.0));
		}
	}
			
	/** 
	 * 
	 * @param x is the variable value
	 * @return 1 if x < start and -1 if end < x
	 */
	public final int sideOf(double x){
		int side=0;
		// Points on either end count as inside and give 0.
		if(x<this.start){
			side++;
		}
		else if(this.end<x){
			side--;
		}
		return side;
	}
	
	/**
	 * Set up the basis of the segment and return the next free index
         * @param firstFree is the first free index
         * @param b rate
         * @param c cap
         * @return next free index
	 */
	public final int configure(int firstFree, double b, double c){
		// rate is stored first because the slope rows below scale by it. Index use is 4 for an
		// expansion, 3 for a polynomial, 1 for a linked weighted fixed segment, and none
		// otherwise.
		this.rate=b;
		int s=firstFree;
		Segment segment=this;
		if(segment.fixed){
			if(0<segment.weight){
                            if(segment.prev==null&&segment.next==null){
                                double v1=segment.end-segment.start;
                                // The new c is used here; it is stored in cap below.
                                segment.cachedIntegral=segment.weight/(c*v1);
                            }
                            else{
                                integrator=new Polynomial(s,0,0);
                                s++;
									if(0<cap) segment.scale=segment.knotValue()/cap;
                            }
			}

		}
		else if(segment.knots!=null){
			double kv=segment.knotValue();
			//fourth root of kv/(4*rate)
			double f=kv*0.25/segment.rate;
			f=Math.sqrt(f);
			double g=Math.sqrt(f);
			if(0<cap) segment.scale=kv/cap;
			expansion=new BeamModel(s,g);
			s+=4;
			integrator=expansion;
			// Each row is built from the previous one: slope from value scaled by rate, and
			// curvature from slope with the sign flipped.
			BeamModel value=expansion.scaled(1);
			valueRow=value;
			BeamModel slope=value.scaled(this.rate);
			slopeRow=slope;
			curvatureRow=slope.scaled(-1);
		}
		else{
			Polynomial polynomial=new Polynomial(s,1,3);
			s+=3;
			integrator=polynomial;
			Polynomial value=polynomial.derivative(1);
			valueRow=value;
			Polynomial slope=value.derivative(this.rate);
			slopeRow=slope;
			curvatureRow=slope.derivative(-1);
		}
		this.cap=c;
		// The final scale always comes from this line, using the new c. A non-positive c leaves
		// scale at 0.
		if(0<cap) segment.scale=segment.knotValue()/c; else segment.scale=0;
		return s;
	}
	
	private double knotValue(){
		double w=0;
		if(knots!=null){
			double q=0.5*(start+end);
			// For a midpoint strictly between knots, binarySearch returns -(insertion)-1, so i is
			// the index of the zone to its left. Example: knots 0, 2, 8, 10 and midpoint 5 give
			// result -3, so i=1 and the value is b. A midpoint exactly on a knot gives a negative
			// i and 0.
			int i=-2-Arrays.binarySearch(knots,q);
			if(0<=i&&i<knots.length) w=knotValues[i];
		}
		return w;			
	}
	
	/** Evaluate the integral form on the basis
	 * 
	 * @param x is the variable
	 * @param m is the coefficient set
	 * @return 
	 */
	public final double evaluateBasis(final double x, final double[] m){
		double value=0;
		if(integrator!=null){
			double v=integrator.valueAt(x, m);
			value += v;
		}
		return value;
	}


	public final double derivative(final double x){
		// Expanded segments take scale times the expansion value at x; others return
		// cachedIntegral.
		double derivative = cachedIntegral;
		if(expansion!=null){
			final double k=expansion.valueAt(x);
			derivative=scale*k;
		}
		return derivative;	
	}
	


	public final double getCachedValue(){
		return cachedValue;
	}
	
	/**
	 * Export the interval of the basis
	 * @param v
	 * @return
	 */
	public final double[] support(double[] v){
		// With no integrator the range is empty (max above min), so merging it changes nothing.
		double[] c=new double[]{Double.MAX_VALUE, -Double.MAX_VALUE};
		if(integrator!=null){
			double z=start;
			c=integrator.extremes(z, end, v);
		}
		return c;
	}



	@Override
	public final int compareTo(Object t) {
		Segment seg=(Segment)t;
		final double dx=start-seg.start;
		int c=0;
		if(dx<0){
			c--;
		}
		else if(0<dx){
			c++;
		}
		return c;
	}

	
}
