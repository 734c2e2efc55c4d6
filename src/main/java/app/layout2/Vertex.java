/*
 * Represents a point with an orientation code (kind) and models the area around it. It reads and
 * writes its position, turns box sizes into x and y extents by kind, and clips a neighbourhood box
 * against sorted interval pairs, row/column grids or rectangle lists. The clipped pieces are
 * stored as PolygonCell lists in segmentsA or segmentsB. The span finishers record which corners
 * of the box are covered and the largest uncovered gap. PressureSolver fills coefficients and
 * centroids from those lists. Copies made by the copy constructor get a state accumulator and a
 * parent link, and clipPairs and flushSegments use these to pass weight between vertices.
 */
package app.layout2;

import app.design.DataStream;
import app.design.DataWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import app.layout3.UnitLoad;
import pressure.PressureSolver;
import render.CircleRegion;
import render.PolygonCell;

/**
 * Compares by x and then y. Every other method works on one instance's fields, apart from the
 * static helpers at the end.
 */
public final class Vertex implements Comparable {

	/**
	 * kind picks the axis permutation in rotateByKind; kind 1 is read as vertical by toRecordAt
	 * and by the boolean constructor.
	 */
	public double coordX, coordY;
	public int kind;
	/**
	 * Multiplier for scaledY and scaledBy; a value of 0 makes scaledBy fall back to its index
	 * argument. Only writeWithFlag writes it, and only the allDims reader reads it.
	 */
	public int scale = 0;
	
	/**
	 * Largest uncovered gap found by the span finishers: lengthA holds the result of a B-side span
	 * (useB true) and lengthB the result of an A-side span.
	 */
	private double lengthA = 0.0, lengthB = 0.0;                           
	/**
	 * Corner masks from the span finishers, one bit per corner (1, 2, 4, 8), in the same order as
	 * quadrantSignX/Y. The names cross over like the lengths: codeA belongs to B-side spans.
	 */
	private int codeA = 0, codeB = 0;

    /**
     * One bit per corner; fillSamples uses it to take each corner's flag out of a code.
     */
    private static int[]  bitMasks = { 1, 2, 4, 8 };
    /**
     * Number of set bits for each code from 0 to 15, for example code 11 (bits 1, 2, 8) gives 3.
     * Codes must stay within 0..15.
     */
    private static final int[] bitCounts = { 0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4 };
    
    /**
     * Lists of PolygonCell. Only the copy constructor creates segmentsA. The trace, intersect and
     * span methods replace these lists with new ones, and segmentsB stays null until one of them
     * runs on the B side.
     */
    private ArrayList  segmentsA = null;
    private ArrayList  segmentsB = null;
    
    /**
     * Coefficients from a PressureSolver, null until solved; tryAsBest and tryAsBestB treat null
     * as "not solved yet".
     */
    private double[]   bandsA = null;
    private double[]   bandsB = null;
    
    /**
     * Solver centroids; weightedArea reads element 0 as the area term.
     */
    private double[] shapeA = new double[3];
    private double[] shapeB = new double[3];
    public float[] vertexDataA = null;
    public float[] vertexDataB = null;
    
    /**
     * Accumulator of [weight, x, y], allocated only by the copy constructor; parent is the vertex
     * that was copied. Methods that touch state or parent fail with a NullPointerException on
     * vertices built any other way.
     */
    private double[]  state = null;
    private Vertex    parent = null; 
    
    /**
     * Cached area sums, where -1 means not computed. totalA sums segmentsB and totalB sums
     * segmentsA.
     */
    private double totalA = -1.0, totalB = -1.0;
    /**
     * Multipliers set by the solve methods; weightedArea and bandCoordsA/B scale the solver output
     * by them.
     */
    public double scaleFactor = 0.0;
    public double sumWeights = 0.0;
    public double totalWeight = 0.0;
    
    private static boolean enabled = false;

    /**
     * The global axis setting: true when regions order by their y bounds first.
     */
    public static boolean getAxis() {
        return enabled;
    }

	
	/**
	 * A working copy for the weighting pass. It gets its own empty segmentsA and a zeroed state,
	 * and it keeps the original as parent so that resetWeighted and applyToParent can reach the
	 * original's lists.
	 */
	public Vertex(Vertex vertex) {
		
		coordX = vertex.coordX;
		coordY = vertex.coordY;
		kind   = vertex.kind;
		scale  = vertex.scale;
		parent = vertex;
		
		segmentsA = new ArrayList();
		state = new double[3];
	}
		
	/**
	 * Plain position with kind 0 or 1. Both segment lists and state stay null.
	 */
	public Vertex(double x, double y, boolean vertical) {
		coordX = x;
		coordY = y;
		kind = vertical? 1: 0;
	}
	
	public Vertex(double x, double y, int kind) {
		coordX = x;
		coordY = y;
		this.kind = kind;
	}
	
	/**
	 * Reads x, y and kind, and reads scale only when allDims is true. This matches writeWithFlag
	 * for allDims true and writeTo for false. Without allDims, any kind other than 0 becomes 1.
	 */
	public Vertex(boolean allDims, DataStream dataFile) {
		try {
		    coordX = dataFile.readDouble();
		    coordY = dataFile.readDouble();
		    kind = dataFile.readInt();
		    // the scale is only stored when all dimensions are written
		    if (allDims) {
		        scale = dataFile.readInt();
		    }
		    else if (kind == 0) {
		    	// kind 0 is kept as read
		    }
		    else {
		    	// For example, a stored kind of 5 is read back as 1.
		    	kind = 1;
		    }
		}
		catch (IOException e) {
			// On a read failure the exception is only printed. Fields read before the failure keep
			// their values and the rest stay at their defaults.
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes x, y and kind, the layout read back with allDims false. Unlike the reader, it
	 * rethrows failures as an unchecked exception.
	 */
	public final void writeTo(DataWriter dataFile) {
		try {
			dataFile.writeDouble(coordX);
			dataFile.writeDouble(coordY);
			dataFile.writeInt(kind);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Same as writeTo with scale added at the end, the layout read back with allDims true.
	 */
	public final void writeWithFlag(DataWriter dataFile) {
		try {
			dataFile.writeDouble(coordX);
			dataFile.writeDouble(coordY);
			dataFile.writeInt(kind);
			dataFile.writeInt(scale);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Places the vertex at prev plus (x, y) with the same kind; scale stays 0 and no lists are
	 * created.
	 */
	public Vertex(double x, double y, Vertex prev) {
		coordX = prev.coordX + x;
		coordY = prev.coordY + y;
		kind = prev.kind;
	}
	
	/**
	 * Scales prev's coordinates by integer factors, for example (-1, 1) mirrors across the y axis;
	 * kind is copied.
	 */
	public Vertex(int stepX, int stepY, Vertex prev) {
		coordX = stepX*prev.coordX;
		coordY = stepY*prev.coordY;
		kind = prev.kind;
	}
	
	/**
	 * Returns the three sizes permuted by this vertex's kind. Index 0 is the x extent and index 2
	 * the y extent.
	 */
	public final double[] localCoords(double sizeA, double sizeB, double sizeC) {
		return rotateByKind(sizeA, sizeB, sizeC, kind);
	}
	
	/**
	 * scale times the middle permuted size, for example kind 1 with sizes (4, 6, 2) and scale 3
	 * gives 18; scale 0 always gives 0.
	 */
	public final double scaledY(double sizeA, double sizeB, double sizeC) {
		double[] coords = localCoords(sizeA, sizeB, sizeC);
		return scale*coords[1];
	}
	
	public final boolean isTypeOne() {
		if (kind == 1) return true;
		return false;
	}

	/**
	 * Kind must match exactly, while positions only need to agree within 1e-8 on each axis.
	 */
	public final boolean sameAs(Vertex other) {
		boolean same = (kind == other.kind);
		if (same) same = Math.abs(coordX - other.coordX) < 0.00000001 && Math.abs(coordY - other.coordY) < 0.00000001;
		return same;
	}
	
	/**
	 * Needs state, so it works only on copies; the position part starts at this vertex's own
	 * coordinates.
	 */
	public final void resetState(double initValue) {
		state[0] = initValue;
		state[1] = coordX;
		state[2] = coordY; 
	}
	
	/**
	 * Adds to the weight slot only; flushSegments calls it on other vertices.
	 */
	private void accumulate(double value) {
		state[0] += value;
	}
	
	/**
	 * Returns the weight before the update, then adds value to the weight. It adds value times
	 * this position into state[1..2] and divides both by the new weight. A resulting weight of
	 * zero divides by zero and gives NaN or infinity.
	 */
	public final double advance(double value) {
		double previous = state[0];
		accumulate(value);
		state[1] += value*coordX;
		state[2] += value*coordY;
		state[1] /= state[0];
		state[2] /= state[0];
		return previous;
	}
	
	/**
	 * Passes this copy's weight on to the vertex of each collected cell: the weight scaled by the
	 * cell weight, and the cell centroid scaled the same way. clipPairs sets each cell's vertex to
	 * the right-hand partner, so those partners must also be copies with state.
	 */
	public final void flushSegments() {
		new PressureSolver(0.0, 0.0, state[1], state[2], segmentsA);
		
		for (Iterator iter = segmentsA.iterator(); iter.hasNext();) {
			PolygonCell cell = (PolygonCell) iter.next();
			// Goes through accumulate on the other vertex so that only its weight slot grows; the
			// position sums are added on the next two lines.
			cell.vertex.accumulate(state[0]*cell.weight);
			cell.vertex.state[1] += state[0]*cell.weight*cell.getCentroidX();
			cell.vertex.state[2] += state[0]*cell.weight*cell.getCentroidY();
		}
		// Must run after the loop, because the loop reads state[0]; afterwards the copy is empty
		// and ready for the next resetState.
		Arrays.fill(state, 0.0);
		segmentsA.clear();
	}
	
	/**
	 * Sets the weight to totalArea, then adds each of the parent's B cells with weight
	 * cell.weight*unitArea and takes the weighted mean position. Example: totalArea 2 at (0,0) and
	 * one cell of weight 1 at centroid (4,0) with unitArea 2 give state {4, 2, 0}. Without parent
	 * cells the position is the vertex itself.
	 */
	public final void resetWeighted(double unitArea, double totalArea) {
		state[0] = totalArea;
		
		if (parent.segmentsB != null) {
			state[1] = totalArea*coordX;
			state[2] = totalArea*coordY;
			
			for (Iterator iter = parent.segmentsB.iterator(); iter.hasNext();) {
				PolygonCell segment = (PolygonCell) iter.next();
				double weight = segment.weight*unitArea;
				accumulate(weight);
				state[1] += weight*segment.getCentroidX();
				state[2] += weight*segment.getCentroidY();
			}
			
			state[1] /= state[0];
			state[2] /= state[0]; 
		}
		else {
			state[1] = coordX;
			state[2] = coordY;
		}
	}
	
	/**
	 * Example: scale 0, index 3, value 2 gives 6; scale 4 with the same value gives 8.
	 */
	public final double scaledBy(int index, double value) {
		return (scale == 0)? index*value: scale*value;
	}

    /**
     * Returns null for null input; otherwise a new array with each entry times min*gamma, leaving
     * the input unchanged. Example: min 2, gamma 0.5 and {1, 3} give {1, 3}.
     */
    private static double[] scaleArray(double min, double gamma, double[] values) {
       double[] result = null;
       if (values != null) {
          result = new double[values.length];
          double factor = min*gamma;
          for (int count = 0; count < values.length; count += 1) {
             result[count] = factor*values[count];
          }
       }
       return result;
    }

    /**
     * Throws a NullPointerException when the list was never created (segmentsA exists only on
     * copies or after a trace).
     */
    public final Iterator segmentIteratorA() {
       return segmentsA.iterator();
    }

    public final Iterator segmentIteratorB() {
       return segmentsB.iterator();
    }

    /**
     * The B side uses the B centroid area times scaleFactor; the A side uses the A centroid area
     * times totalWeight.
     */
    public final double weightedArea(boolean weighted) {
       return weighted? shapeB[0]*scaleFactor: shapeA[0]*totalWeight;
    }

    public final double[] bandCoordsA(double scaleA) {
       return scaleArray(scaleA, totalWeight, bandsA);
    }

    public final double[] bandCoordsB(double mult) {
       return scaleArray(mult, scaleFactor, bandsB);
    }

        /**
         * useB and best are one-element out-parameters. When B coefficients exist, this vertex
         * replaces best[0] if best is empty or best's area on its own recorded side is smaller
         * than this vertex's B area, and the method returns false. Without B coefficients it
         * returns whether any B cells exist.
         */
        public final boolean tryAsBest(boolean[] useB, Vertex[] best) {
	       boolean done = (bandsB == null);
	       if (!done) {
		 if (best[0] == null || best[0].weightedArea(useB[0]) < weightedArea(true)) {
		    useB[0] = true;
		    best[0] = this;
		 }
	       }
	       else {
	               done = segmentsB != null && segmentsB.size() > 0;
	       }
	       return done;
        }
        
        /**
         * A-side counterpart of tryAsBest: it competes only when bandsA exists and returns true
         * when bandsA is still null.
         */
        public final boolean tryAsBestB(boolean[] useB, Vertex[] best) {
	       if (bandsA != null && (best[0] == null || best[0].weightedArea(useB[0]) < weightedArea(false))) {
		    useB[0] = false;
		    best[0] = this;
	       }
	       return bandsA == null;
        }

    public final boolean hasSegmentsA() {
       return segmentsA != null && segmentsA.size() > 0;
    }

    /**
     * Unlike hasSegmentsA it has no null guard, so segmentsB must exist.
     */
    public final boolean hasSegmentsB() {
       return segmentsB.size() > 0;
    }

    /**
     * Wraps an iterator over the list chosen by B together with this vertex and the layout.
     */
    public final Cluster createIterator(boolean B, int extra, StackLayout layout) {
       return B? new Cluster(B, this, extra, segmentsB.iterator(), layout)
               : new Cluster(B, this, extra, segmentsA.iterator(), layout);
    }

    /**
     * Grows bounds[0] (an x range) and bounds[1] (a y range) so they cover the vertex plus or
     * minus the permuted x and y sizes. Here the sizes act as half-extents.
     */
    public final void expandBounds(double longA, double longB, double longC, double[][] bounds) {
       double[] coords = rotateByKind(longA, longB, longC, kind);
       updateBounds(   coordX, coords[0], bounds[0]);
       updateBounds(   coordY, coords[2], bounds[1]);
    }

    /**
     * segment is {min, max}; it is widened to include a-b and a+b.
     */
    private static void updateBounds(double a, double b, double[] segment) {
      if (a-b < segment[0]) {
         segment[0] = a-b;
      }
      if (segment[1] < a+b) {
         segment[1] = a+b;
      }
    }

    /**
     * Halves the sizes, so they act as full extents, and returns {minX, minY, maxX, maxY}.
     * Example: kind 1 at (10,10) with sizes (4, 6, 2) gives halves (2, 3, 1) and bounds {8, 9, 12,
     * 11}. center receives the vertex position.
     */
    public final double[] boundsWithCenter(double sizeA, double sizeB, double sizeC, double[] center) {
       double[] bounds = new double[4];
       double[] halves = rotateByKind(sizeA*0.5, sizeB*0.5, sizeC*0.5, kind);
       bounds[0] = coordX-halves[0];
       bounds[1] = coordY-halves[2];
       bounds[2] = coordX+halves[0];
       bounds[3] = coordY+halves[2];
       center[0] = coordX;
       center[1] = coordY;
       return bounds;
    }

    public final double[] bounds(double sizeA, double sizeB, double sizeC) {
       double[] bounds = new double[4];
       double[] halves = rotateByKind(sizeA*0.5, sizeB*0.5, sizeC*0.5, kind);
       bounds[0] = coordX-halves[0];
       bounds[1] = coordY-halves[2];
       bounds[2] = coordX+halves[0];
       bounds[3] = coordY+halves[2];
       return bounds;
    }

    /**
     * Kind 0 subtracts offsetB from x and offsetA from y, and kind 1 does the opposite. Any other
     * kind returns null.
     */
    public final UnitLoad toRecord(double offsetA, double offsetB, int id) {
       UnitLoad load = null;
       switch (kind) {
       case 0:
          load = new UnitLoad(id, coordX-offsetB, coordY-offsetA, false);
          break;
       case 1:
          load = new UnitLoad(id, coordX-offsetA, coordY-offsetB, true);
          break;
       default:
          break;
       }
       return load;
    }

    /**
     * Only kind 1 counts as vertical here; every other kind is recorded as not vertical.
     */
    public final UnitLoad toRecordAt(int id, double offsetX, double offsetY) {
       boolean vertical = kind == 1;
       return new UnitLoad(id, coordX-offsetX, coordY-offsetY, vertical);
    }

    /**
     * Computes on first use only; later list changes update it only where a trace or finish method
     * calls computeTotalA/B itself.
     */
    public final double getTotalA() {
       if (totalA < 0.0) {
          computeTotalA();
       }
       return totalA;
    }

    public final double getTotalB() {
       if (totalB < 0.0) {
          computeTotalB();
       }
       return totalB;
    }
    
    /**
     * Sums cell areas of segmentsB into totalA, giving 0 when the list is null.
     */
    private void computeTotalA()
    {
       totalA = 0.0;
       if(segmentsB != null)
       {
          for (Iterator iter = segmentsB.iterator(); iter.hasNext();)
          {
              totalA += ((PolygonCell)iter.next()).getArea();
          }
       }
   }
    /**
     * Sums cell areas of segmentsA into totalB, giving 0 when the list is null.
     */
    private void computeTotalB()
    {
       totalB = 0.0;
       if(segmentsA != null)
       {
          for (Iterator iter = segmentsA.iterator(); iter.hasNext();)
          {
              totalB += ((PolygonCell)iter.next()).getArea();
          }
       }
   }

    
    /**
     * true refreshes the B-list total (totalA) and false the A-list total (totalB), matching the
     * useB flag of the span methods.
     */
    private void updateTotals(boolean weighted)
    {
       if (weighted)
          computeTotalA();
       else
          computeTotalB();
    }



    /**
     * Number of box corners covered in the last B-side span (codeA) or A-side span (codeB).
     */
    public final int getCountA() {
       return bitCounts[codeA];
    }
    public final int getCountB() {
       return bitCounts[codeB];
    }

    public final double getLengthA() {
       return lengthA;
    }
    public final double getLengthB() {
       return lengthB;
    }

    /**
     * Writes four corner samples of three values each, so samples needs 12 slots. Each triple is
     * y, then x, then that corner's bit taken from the code, which is 1, 2, 4 or 8 rather than 1
     * when set, and 0 when clear. Corners go (-,-), (+,-), (+,+), (-,+) with half-extents radii[0]
     * and radii[2].
     */
    public final void fillSamples(boolean weighted, double radX, double radY, double radZ, double[] samples) {
      double[] radii = rotateByKind(radX, radY, radZ, kind);
      int code = weighted? codeA: codeB;

      int index = 0;
      for (int count = 0; count < bitMasks.length; count += 1) {
         samples[index+1] = coordX + quadrantSignX[count]*radii[0];
         samples[index+0] = coordY + quadrantSignY[count]*radii[2];
         samples[index+2] = code & bitMasks[count];
         index += 3;
      }
    }

	public final void toYX(double[] array) {
		array[0] = coordY;
		array[1] = coordX;
	}

	public final void toXY(double[] array) {
		array[0] = coordX;
		array[1] = coordY;
	}

	/**
	 * Writes y first, then x, then the kind as a double.
	 */
	public final void toXYK(double[] array) {
		array[0] = coordY;
		array[1] = coordX;
		array[2] = (double) kind;
	}
	
	@Override
	public final String toString() {
		return "(" + coordX + ", " + coordY + ") " + kind;
	}
	
	/**
	 * Orders by exact x, then exact y, with no tolerance and ignoring kind. Passing anything other
	 * than a Vertex throws ClassCastException; copyAndSort relies on this ordering.
	 */
	@Override
	public final int compareTo(Object obj) {
		Vertex vertex = (Vertex) obj;
		double diff = coordX - vertex.coordX;
		if (diff == 0.0) diff = coordY - vertex.coordY;
		return (diff < 0.0)? -1: ((0.0 < diff)? 1: 0);
	}
	
	/**
	 * Returns the found index or the insertion point. Data holds [start, end] pairs, so an even
	 * result means the value sits before a pair's start and an odd one means it lies inside a
	 * pair. Example: {0,2,5,7} with 3 gives 2, and with 1 gives 1.
	 */
	private static int binarySearchIndex(double[] array, double val) {
		int index = Arrays.binarySearch(array, val);
		return (index < 0)? -(index+1): index;
	}
	
	/**
	 * Rectangles are given with y0 as the top and y1 as the bottom. A CircleRegion of radius
	 * height is fitted to the rectangle. When the rectangle crosses the disc of radius diam, it is
	 * split through the vertex so the disc can be cut out piece by piece. Pieces with no weight
	 * left are dropped.
	 */
	private void addSegments(double diam, double height, double x0, double y0, double x1, double y1, double minRes, ArrayList segments) {
		CircleRegion spiral = new CircleRegion(coordX, coordY, height, x0, y0, x1, y1, minRes);
		CircleRegion sector = spiral.shifted(x0, y0, x1, y1);
		// Rectangles that miss the outer region add nothing.
		if (0.0 < sector.getWeight()) {
			CircleRegion eye = new CircleRegion(coordX, coordY, diam, x0, y0, x1, y1, 0.0);
			// The inner disc misses the rectangle, so the whole sector becomes one cell.
			if (eye.getWeight() == 0.0) {
				PolygonCell cell = new PolygonCell(this, sector);
				sector.emitShape(cell);
				segments.add(cell);
			}
			else if (0.0 < sector.subtractWeight(eye)) {
				// split the rectangle at the vertex when the eye crosses it
				if (x0 < coordX && coordX < x1 && coordY-diam <= y1 && y0 <= coordY+diam) {
					// Each split puts the vertex on the new inner edge, so the strict test fails
					// in the children and the same split cannot repeat.
					addSegments(diam, height, x0, y0, coordX, y1, minRes, segments);
					addSegments(diam, height, coordX, y0, x1, y1, minRes, segments);
				}
				else if (y1 < coordY && coordY < y0 && coordX-diam <= x0 && x1 <= coordX+diam) {
					addSegments(diam, height, x0, y0, x1, coordY, minRes, segments);
					addSegments(diam, height, x0, coordY, x1, y1, minRes, segments);
				}
				else {
					PolygonCell cell = new PolygonCell(this, sector);
					eye.getWeight();
					// Neither split applies, so a single cell whose outline follows the disc of
					// radius diam is emitted.
					sector.emitPath(diam, cell);
					segments.add(cell);
				}
			}
		}
	}
	
	/**
	 * Passes the vertex position with the first permuted size for x and the third for y; the
	 * middle size is ignored.
	 */
	private Region makeInterval(double height, double minRes, double maxWidth) {
		double[] coords = rotateByKind(height, minRes, maxWidth, kind);
		return new Region(this, coordX, coords[0], coordY, coords[2]);
	}
	
	/**
	 * Finds where clipAgainst starts. It returns data.length unless the neighbourhood's x range
	 * begins inside a pair, or less than 0.001 before one, and ends within 0.001 of a run of pairs
	 * that touch end-to-start. Example: {0,5,5.0005,10} with [1,9] returns 1, but with [1,12]
	 * returns 4.
	 */
	private static int findStart(Region neighborhood, double[] data) {
		int index = Arrays.binarySearch(data, neighborhood.minX);
		if (index < 0) {
			index = -1-index;
			if ((index & 1) == 0 && (index == data.length || 0.001 < data[index]-neighborhood.minX)) {
				index = data.length;
			}
		}
		if (index < data.length) {
			// index|1 is the end of the pair holding index; pairs whose next start follows within
			// 0.001 are merged into one run.
			int end = index | 1;
			while (end+1 < data.length && data[end+1]-data[end] < 0.001) 
				end += 2;
			if (0.001 < neighborhood.maxX-data[end]) {
				index = data.length;
			}
		}
		return index;
	}
	
	/**
	 * Clips against the pairs only when the neighbourhood lies fully inside one run of touching
	 * pairs, as findStart checks. Each matched pair becomes a Region limited to the band from
	 * -minRes to minRes.
	 */
	private ArrayList clipAgainst(Region neighborhood, double minRes, double[] data) {
		ArrayList parts = new ArrayList();
		// only when the neighborhood overlaps the band between -minRes and minRes
		if (neighborhood.minY < minRes && -minRes < neighborhood.maxY) {
			int index = findStart(neighborhood, data);
			if (index < data.length) {
				// An even start is the first pair's start; an odd one is inside the pair that
				// begins at index-1.
				if ((index & 1) == 0) {
					parts.add(new Region(this, neighborhood, index, data, minRes));
					index += 2;
				}
				else {
					if (neighborhood.minX < data[index] || data[index+1] <= neighborhood.maxX) {
						parts.add(new Region(this, neighborhood, index-1, data, minRes));
					}
					index += 1;
				}
				// Adds every further pair that starts at or before the neighbourhood's right edge.
				while (index < data.length && data[index] <= neighborhood.maxX) {
					parts.add(new Region(this, neighborhood, index, data, minRes));
					index += 2;
				}
			}
		}
		return parts;
	}
	
	/**
	 * Returns an empty list when the neighbourhood sticks out more than 0.001 above or below the
	 * band from -minRes to minRes; otherwise every overlapping pair is clipped.
	 */
	private ArrayList clipGuarded(Region neighborhood, double minRes, double[] data) {
		ArrayList parts = null;
		if ((0.001 < -minRes-neighborhood.minY) || (0.001 < neighborhood.maxY-minRes)) {
			parts = new ArrayList();
		}
		else {
			parts = clipRange(neighborhood, minRes, data);
		}
		return parts;
	}
	
	/**
	 * Collects one Region for each pair that overlaps the neighbourhood's x range, with no
	 * containment rule. Returns empty when the neighbourhood misses the band or lies wholly before
	 * the first start or after the last end.
	 */
	private ArrayList clipRange(Region neighborhood, double minRes, double[] data) {
		ArrayList parts = new ArrayList();
		// only when the neighborhood overlaps the band between -minRes and minRes
		if (neighborhood.minY < minRes && -minRes < neighborhood.maxY) {
			if (data[0] < neighborhood.maxX && neighborhood.minX < data[data.length-1]) {
				int index = binarySearchIndex(data, neighborhood.minX);
				if ((index & 1) == 0) {
					// minX falls in a gap, and the next pair starts at or after maxX, so nothing
					// overlaps.
					if (neighborhood.maxX <= data[index]) {
						index = data.length;
					}
					else {
						parts.add(new Region(this, neighborhood, index, data, minRes));
						index += 2;
					}
				}
				else {
					// minX lies inside a pair or on its end. The pair is dropped when the
					// neighbourhood only touches its end and does not reach the next start.
					if (neighborhood.minX < data[index] || data[index+1] <= neighborhood.maxX) {
						parts.add(new Region(this, neighborhood, index-1, data, minRes));
						index += 1;
					}
					else {
						index = data.length;
					}
				}
				while (index < data.length && data[index] <= neighborhood.maxX) {
					parts.add(new Region(this, neighborhood, index, data, minRes));
					index += 2;
				}
			}
		}
		return parts;
	}
	
    /**
     * Clips two slices of the neighbourhood, each length deep: at its low and high y ends when
     * vertical, or at its low and high x ends otherwise. Vertical slices use the band-guarded clip
     * and horizontal ones the containment clip. Each surviving part becomes its own strip for
     * finishSpan.
     */
    public final int intersectRange(double time, boolean useB, boolean vertical, double length, double dimension, double width, double minRes, double[] data) {
		Region neighborhood = makeInterval(dimension, 0.0, width);
		
		Region[] blocks = new Region[2];
		if (vertical) {
			Region lower = new Region(neighborhood.owner, neighborhood);
			lower.maxY = neighborhood.minY+length;
			blocks[0] = lower;
			Region upper = new Region(neighborhood.owner, neighborhood);
			upper.minY = neighborhood.maxY-length;
			blocks[1] = upper;
		}
		else {
			Region lower = new Region(neighborhood.owner, neighborhood);
			lower.maxX = neighborhood.minX+length;
			blocks[0] = lower;
			Region upper = new Region(neighborhood.owner, neighborhood);
			upper.minX = neighborhood.maxX-length;
			blocks[1] = upper;
		}
		ArrayList leftParts, rightParts;
		
		if (vertical) {
			leftParts = clipGuarded(blocks[0], minRes, data);
			rightParts = clipGuarded(blocks[1], minRes, data);
		}
		else {
			leftParts = clipAgainst(blocks[0], minRes, data);
			rightParts = clipAgainst(blocks[1], minRes, data);
		}
		if (0 < leftParts.size()) {
			if (rightParts.size() == 0) {
				leftParts = rightParts;
			}
			else {
				for (Iterator iter = rightParts.iterator(); iter.hasNext();) {
					leftParts.add(iter.next());
				}
			}
		}
		// One part per strip, so finishSpan treats every part as a separate layer and measures
		// gaps between parts through its strip loop.
		Region[][] fragments = new Region[leftParts.size()][];
		for (int count = 0; count < fragments.length; count += 1) {
			fragments[count] = new Region[1];
			fragments[count][0] = (Region) leftParts.get(count);
		}
		return finishSpan(0, time, useB, makeInterval(dimension, 0.0, width), fragments);
	}
	
	/**
	 * The same pair scan as clipRange, written inline for one neighbourhood. It also records which
	 * pair the scan started in: insertion index 5 gives pair 2.
	 */
	public final int intersectRangeB(double time, boolean useB, double minRes, double diam, double width, double minRes2, double[] data) {
		Region neighborhood = makeInterval(minRes, diam, width);
		ArrayList parts = new ArrayList();
		int startOffset = 0;
		// only when the neighborhood overlaps the band between -minRes2 and minRes2
		if (neighborhood.minY < minRes2 && -minRes2 < neighborhood.maxY) {
			if (data[0] < neighborhood.maxX
					&& neighborhood.minX < data[data.length - 1]) {
				int index = binarySearchIndex(data, neighborhood.minX);
				startOffset = index / 2;
				if ((index & 1) == 0) {
					if (neighborhood.maxX <= data[index]) {
						index = data.length;
					} else {
						parts.add(new Region(this, neighborhood, index, data,
								minRes2));
						index += 2;
					}
				} else {
					if (neighborhood.minX < data[index]
							|| data[index + 1] <= neighborhood.maxX) {
						parts.add(new Region(this, neighborhood, index - 1,
								data, minRes2));
						index += 1;
					} else {
						index = data.length;
					}
				}
				while (index < data.length && data[index] <= neighborhood.maxX) {
					parts.add(new Region(this, neighborhood, index, data,
							minRes2));
					index += 2;
				}
			}
		}
		
		Region[][] fragments = new Region[parts.size()][];
		for (int count = 0; count < fragments.length; count += 1) {
			fragments[count] = new Region[1];
			fragments[count][0] = (Region) parts.get(count);
		}
		return finishSpan(startOffset, time, useB,
				neighborhood, fragments);
	}
    
    /**
     * A new empty list replaces the B list (eliminateB true) or the A list before any test. On a
     * miss the list stays empty and the cached total is left as it was. Each pair overlapping in x
     * yields the rectangle across that pair and the band from -minRes2 to minRes2, top edge first,
     * kept only when its circle region has positive weight.
     */
    public final int traceRangeC(double diam, boolean eliminateB, double minResolution, double minRes2, double[] intervals) {
		Region     neighborhood = makeInterval(minResolution, 0.0, minResolution);
		ArrayList  list = new ArrayList();
        
        if (eliminateB) {
           segmentsB = list;
        }
        else { 
           segmentsA = list;
        }
          
	    if (neighborhood.minY < minRes2 && -minRes2 < neighborhood.maxY) {
		   if (intervals[0] < neighborhood.maxX && neighborhood.minX < intervals[intervals.length-1]) {
		      int index = binarySearchIndex(intervals, neighborhood.minX);
		      if ((index & 1) == 0) {
			     if (neighborhood.maxX <= intervals[index]) {
				    index = intervals.length;
			     }
			     else {
			        CircleRegion boundary = new CircleRegion(coordX, coordY, minResolution, intervals[index], minRes2, intervals[index+1], -minRes2, diam);
					addIfPositive(boundary.shifted(intervals[index], minRes2, intervals[index+1], -minRes2), list);
					index += 2;
				 }
			  }
			  else {
				 if (neighborhood.minX < intervals[index] || intervals[index+1] <= neighborhood.maxX) {
				    CircleRegion boundary = new CircleRegion(coordX, coordY, minResolution, intervals[index-1], minRes2, intervals[index], -minRes2, diam);
					addIfPositive(boundary.shifted(intervals[index-1], minRes2, intervals[index], -minRes2), list);
					index += 1;
				 }
				 else {
					index = intervals.length;
				 }
			  }
			  while (index < intervals.length && intervals[index] <= neighborhood.maxX) {
			     CircleRegion boundary = new CircleRegion(coordX, coordY, minResolution, intervals[index], minRes2, intervals[index+1], -minRes2, diam);
				 addIfPositive(boundary.shifted(intervals[index], minRes2, intervals[index+1], -minRes2), list);
				 index += 2;
			  }
              
			  updateTotals(eliminateB);
           }
		}
		return list.size();
	}
	
    
    /**
     * Same scan as traceRangeC, with diam2 as the neighbourhood size. Each rectangle goes through
     * addSegments, so cells near the vertex have the disc of radius diam cut out.
     */
    public final int traceRangeB(double minRes, boolean eliminateB, double diam, double diam2, double minRes2, double[] intervals) {
       Region     neighborhood = makeInterval(diam2, 0.0, diam2);
       ArrayList  list = new ArrayList();
       if (eliminateB) {
          segmentsB = list;
       }
       else {
          segmentsA = list;
       }
       
       if (neighborhood.minY < minRes2 && -minRes2 < neighborhood.maxY) {
           if (intervals[0] < neighborhood.maxX && neighborhood.minX < intervals[intervals.length-1]) {
              int index = binarySearchIndex(intervals, neighborhood.minX);
              if ((index & 1) == 0) {
                 if (neighborhood.maxX <= intervals[index]) {
                                    index = intervals.length;
                 }
                 else {
                    addSegments(diam, diam2, intervals[index], minRes2, intervals[index+1], -minRes2, minRes, list);
                    index += 2;
                 }
              }
              else {
                 if (neighborhood.minX < intervals[index] || intervals[index+1] <= neighborhood.maxX) {
                    addSegments(diam, diam2, intervals[index-1], minRes2, intervals[index], -minRes2, minRes, list);
                    index += 1;
                 }
                 else {
                    index = intervals.length;
                 }
              }
              while (index < intervals.length && intervals[index] <= neighborhood.maxX) {
                 addSegments(diam, diam2, intervals[index], minRes2, intervals[index+1], -minRes2, minRes, list);
                 index += 2;
              }
              
              updateTotals(eliminateB);
           }
       }

       return list.size();
    }

    /**
     * Appends B cells to list; segmentsB must exist.
     */
    public final void collectSegmentsB(ArrayList list) {
       for (Iterator iter = segmentsB.iterator(); iter.hasNext();) {
          list.add(iter.next());
       }
    }

    /**
     * Stores the solver result as the B side. sumWeights becomes scale times the sum of the B cell
     * weights, for example weights 0.5 and 1.5 with scale 2 give 4.
     */
    public final void applySolverB(double scale, PressureSolver solver) {
       scaleFactor = scale;
       bandsB = solver.getCoefficients();
       shapeB = solver.centroid;
       Iterator iter = segmentsB.iterator();
       sumWeights = 0.0;
       while (iter.hasNext()) {
          PolygonCell cell = (PolygonCell) iter.next();
          sumWeights += cell.weight;
       }
       sumWeights *= scale;
    }

    /**
     * The weighted centre combines this vertex (ownWeight) with each of source's B cells. Each
     * cell's contribute call returns the weight it adds to the total and receives the running
     * centre sums. The A-side solver then runs around that centre. A total of zero divides by
     * zero.
     */
    public final void solveWeighted(double originX, double originY, double ownWeight, double scale, Vertex source) {
       scaleFactor = scale;
       // weighted centre of this vertex and the cells of the source
       double[] center = new double[2];
       center[0] = ownWeight*coordX;
       center[1] = ownWeight*coordY;
       double total = ownWeight;
       for (Iterator iter = source.segmentsB.iterator(); iter.hasNext();) {
          total += ((PolygonCell) iter.next()).contribute(scale, center);
       }
       totalWeight = total;
       center[0] /= total;
       center[1] /= total;
       PressureSolver solver = new PressureSolver(originX, originY, center[0], center[1], segmentsA);
       bandsA = solver.getCoefficients();
       shapeA = solver.centroid;
    }

    /**
     * The weight comes from scaledBy; scaleFactor is set to 0.
     */
    public final void solveScaled(int index, double value, double extra, double originX, double originY) {
       solveA(scaledBy(index, value), 0.0, originX, originY);
    }

    /**
     * Solves the A side around this vertex's own position and stores the given weight and scale.
     */
    public final void solveA(double weight, double scale, double originX, double originY) {
       PressureSolver solver = new PressureSolver(originX, originY, coordX, coordY, segmentsA);
       bandsA = solver.getCoefficients();
       shapeA = solver.centroid;
       totalWeight = weight;
       scaleFactor = scale;
    }

    /**
     * Moves this copy's accumulated weight and mean position into the parent: it solves the
     * parent's A cells around that point and returns the weight. It needs parent and state, so it
     * works only on copies.
     */
    public final double applyToParent(double scale) {
       parent.scaleFactor = scale;
       parent.totalWeight = state[0];
       PressureSolver solver = new PressureSolver(0.0, 0.0, state[1], state[2], parent.segmentsA);
       parent.bandsA = solver.getCoefficients();
       parent.shapeA = solver.centroid;
       return state[0];
    }

    /**
     * Columns are fixed between -band and band in x, and data holds [start, end] pairs along y.
     * All matched pieces form one strip, and finishSpan records the result on the B side.
     */
    public final int intersectColumns(double time, double sizeA, double sizeB, double sizeC, double band, double[] data) {
       Region neighborhood = makeInterval(sizeA, sizeB, sizeC);
       ArrayList parts = new ArrayList();
       if (neighborhood.minX < band && -band < neighborhood.maxX && data[0] < neighborhood.maxY && neighborhood.minY < data[data.length-1]) {
          int index = binarySearchIndex(data, neighborhood.minY);
          if ((index & 1) == 0) {
             if (neighborhood.maxY <= data[index]) {
                index = data.length;
             }
             else {
                parts.add(new Region(this, neighborhood, band, index, data));
                index += 2;
             }
          }
          else if (!(neighborhood.minY < data[index]) && !(data[index+1] <= neighborhood.maxX)) {
             index = data.length;
          }
          else {
             parts.add(new Region(this, neighborhood, band, index-1, data));
             index += 1;
          }
          while (index < data.length && data[index] <= neighborhood.maxY) {
             parts.add(new Region(this, neighborhood, band, index, data));
             index += 2;
          }
       }
       Region[][] fragments;
       if (0 < parts.size()) {
          // The pieces are found bottom-up; reversing them puts the highest first, which
          // addLayer's gap formula (previous minY minus current maxY) needs in order to give
          // positive gaps.
          Collections.reverse(parts);
          Region[] column = new Region[parts.size()];
          parts.toArray(column);
          fragments = new Region[1][];
          fragments[0] = column;
       }
       else {
          fragments = new Region[0][0];
       }
       return finishSpan(0, time, true, neighborhood, fragments);
    }

    /**
     * Regions with zero weight are dropped; otherwise the shape is emitted into a new cell owned
     * by this vertex.
     */
    private void addIfPositive(CircleRegion region, ArrayList list) {
       if (0.0 < region.getWeight()) {
          PolygonCell cell = new PolygonCell(this, region);
          region.emitShape(cell);
          list.add(cell);
       }
    }

    /**
     * Fills a new B list with rectangles from -band to band in x and one y pair each, top edge
     * first. On a miss the list stays empty and the cached total is left as it was.
     */
    public final int traceColumnsC(double minResolution, double diam, double band, double[] intervals) {
       Region neighborhood = makeInterval(diam, 0.0, diam);
       segmentsB = new ArrayList();
       if (neighborhood.minX < band && -band < neighborhood.maxX && intervals[0] < neighborhood.maxY && neighborhood.minY < intervals[intervals.length-1]) {
          int index = binarySearchIndex(intervals, neighborhood.minY);
          if ((index & 1) == 0) {
             if (neighborhood.maxY <= intervals[index]) {
                index = intervals.length;
             }
             else {
                CircleRegion boundary = new CircleRegion(coordX, coordY, diam, -band, intervals[index+1], band, intervals[index], minResolution);
                addIfPositive(boundary.shifted(-band, intervals[index+1], band, intervals[index]), segmentsB);
                index += 2;
             }
          }
          else if (!(neighborhood.minY < intervals[index]) && !(intervals[index+1] <= neighborhood.maxX)) {
             index = intervals.length;
          }
          else {
             CircleRegion boundary = new CircleRegion(coordX, coordY, diam, -band, intervals[index], band, intervals[index-1], minResolution);
             addIfPositive(boundary.shifted(-band, intervals[index], band, intervals[index-1]), segmentsB);
             index += 1;
          }
          while (index < intervals.length && intervals[index] <= neighborhood.maxY) {
             CircleRegion boundary = new CircleRegion(coordX, coordY, diam, -band, intervals[index+1], band, intervals[index], minResolution);
             addIfPositive(boundary.shifted(-band, intervals[index+1], band, intervals[index]), segmentsB);
             index += 2;
          }
          computeTotalA();
       }
       return segmentsB.size();
    }

    /**
     * Column version of traceRangeB: the same rectangles as traceColumnsC, but addSegments cuts
     * out the disc of radius diam.
     */
    public final int traceColumnsB(double minRes, double diam, double height, double band, double[] intervals) {
       Region neighborhood = makeInterval(height, 0.0, height);
       segmentsB = new ArrayList();
       if (neighborhood.minX < band && -band < neighborhood.maxX && intervals[0] < neighborhood.maxY && neighborhood.minY < intervals[intervals.length-1]) {
          int index = binarySearchIndex(intervals, neighborhood.minY);
          if ((index & 1) == 0) {
             if (neighborhood.maxY <= intervals[index]) {
                index = intervals.length;
             }
             else {
                addSegments(diam, height, -band, intervals[index+1], band, intervals[index], minRes, segmentsB);
                index += 2;
             }
          }
          else if (!(neighborhood.minY < intervals[index]) && !(intervals[index+1] <= neighborhood.maxX)) {
             index = intervals.length;
          }
          else {
             addSegments(diam, height, -band, intervals[index], band, intervals[index-1], minRes, segmentsB);
             index += 1;
          }
          while (index < intervals.length && intervals[index] <= neighborhood.maxY) {
             addSegments(diam, height, -band, intervals[index+1], band, intervals[index], minRes, segmentsB);
             index += 2;
          }
          computeTotalA();
       }
       return segmentsB.size();
    }

    /**
     * Rows (up to three x pairs, picked by findRows) cross the y pairs in columns. Every matched
     * column adds one Region per row, and the regions are then arranged into one strip per row.
     */
    public final int intersectGrid(double time, double sizeA, double sizeB, double sizeC, double[] rows, double[] columns) {
       Region neighborhood = makeInterval(sizeA, sizeB, sizeC);
       ArrayList parts = new ArrayList();
       int[] rowStarts = new int[3];
       int rowCount = findRows(neighborhood, rowStarts, rows);
       int columnCount = 0;
       if (0 < rowCount && columns[0] < neighborhood.maxY && neighborhood.minY < columns[columns.length-1]) {
          int index = binarySearchIndex(columns, neighborhood.minY);
          if ((index & 1) == 0) {
             if (!(neighborhood.maxY <= columns[index])) {
                columnCount += 1;
                for (int row = 0; row < rowCount; row += 1) {
                   parts.add(new Region(this, neighborhood, rowStarts[row], rows, index, columns));
                }
                index += 2;
             }
             else {
                index = columns.length;
             }
          }
          else if (neighborhood.minY < columns[index] || columns[index+1] <= neighborhood.maxX) {
             columnCount += 1;
             for (int row = 0; row < rowCount; row += 1) {
                parts.add(new Region(this, neighborhood, rowStarts[row], rows, index-1, columns));
             }
             index += 1;
          }
          else {
             index = columns.length;
          }
          while (index < columns.length && columns[index] <= neighborhood.maxY) {
             columnCount += 1;
             for (int row = 0; row < rowCount; row += 1) {
                parts.add(new Region(this, neighborhood, rowStarts[row], rows, index, columns));
             }
             index += 2;
          }
       }
       Region[][] fragments;
       if (0 < parts.size()) {
          // Regions were added column by column, rowCount per column, from bottom to top, so
          // filling in that order with the columns reversed yields strips from top to bottom.
          fragments = new Region[rowCount][columnCount];
          Iterator iter = parts.iterator();
          for (int column = 0; column < columnCount; column += 1) {
             for (int row = 0; row < rowCount; row += 1) {
                fragments[row][columnCount-1-column] = (Region) iter.next();
             }
          }
       }
       else {
          fragments = new Region[0][0];
       }
       return finishSpan(0, time, true, neighborhood, fragments);
    }

    /**
     * Grid version of traceColumnsC: each matched column adds one circle-fitted rectangle per
     * matched row to a new B list.
     */
    public final int traceGridC(double minResolution, double diam, double[] rows, double[] columns) {
       Region neighborhood = makeInterval(diam, 0.0, diam);
       segmentsB = new ArrayList();
       int[] rowStarts = new int[3];
       int rowCount;
       if ((rowCount = findRows(neighborhood, rowStarts, rows)) > 0 && columns[0] < neighborhood.maxY && neighborhood.minY < columns[columns.length-1]) {
          int index = binarySearchIndex(columns, neighborhood.minY);
          if ((index & 1) == 0) {
             if (!(neighborhood.maxY <= columns[index])) {
                for (int row = 0; row < rowCount; row += 1) {
                   int start = rowStarts[row];
                   CircleRegion boundary = new CircleRegion(coordX, coordY, diam, rows[start], columns[index+1], rows[start+1], columns[index], minResolution);
                   addIfPositive(boundary.shifted(rows[start], columns[index+1], rows[start+1], columns[index]), segmentsB);
                }
                index += 2;
             }
             else {
                index = columns.length;
             }
          }
          else if (neighborhood.minY < columns[index] || columns[index+1] <= neighborhood.maxX) {
             for (int row = 0; row < rowCount; row += 1) {
                int start = rowStarts[row];
                CircleRegion boundary = new CircleRegion(coordX, coordY, diam, rows[start], columns[index], rows[start+1], columns[index-1], minResolution);
                addIfPositive(boundary.shifted(rows[start], columns[index], rows[start+1], columns[index-1]), segmentsB);
             }
             index += 1;
          }
          else {
             index = columns.length;
          }
          while (index < columns.length && columns[index] <= neighborhood.maxY) {
             for (int row = 0; row < rowCount; row += 1) {
                int start = rowStarts[row];
                CircleRegion boundary = new CircleRegion(coordX, coordY, diam, rows[start], columns[index+1], rows[start+1], columns[index], minResolution);
                addIfPositive(boundary.shifted(rows[start], columns[index+1], rows[start+1], columns[index]), segmentsB);
             }
             index += 2;
          }
          computeTotalA();
       }
       return segmentsB.size();
    }

    /**
     * Grid version of traceColumnsB: each row-by-column rectangle is passed to addSegments.
     */
    public final int traceGridB(double minRes, double diam, double height, double[] rows, double[] columns) {
       Region neighborhood = makeInterval(height, 0.0, height);
       segmentsB = new ArrayList();
       int[] rowStarts = new int[3];
       int rowCount;
       if ((rowCount = findRows(neighborhood, rowStarts, rows)) > 0 && columns[0] < neighborhood.maxY && neighborhood.minY < columns[columns.length-1]) {
          int index = binarySearchIndex(columns, neighborhood.minY);
          if ((index & 1) == 0) {
             if (!(neighborhood.maxY <= columns[index])) {
                for (int row = 0; row < rowCount; row += 1) {
                   int start = rowStarts[row];
                   addSegments(diam, height, rows[start], columns[index+1], rows[start+1], columns[index], minRes, segmentsB);
                }
                index += 2;
             }
             else {
                index = columns.length;
             }
          }
          else if (neighborhood.minY < columns[index] || columns[index+1] <= neighborhood.maxX) {
             for (int row = 0; row < rowCount; row += 1) {
                int start = rowStarts[row];
                addSegments(diam, height, rows[start], columns[index], rows[start+1], columns[index-1], minRes, segmentsB);
             }
             index += 1;
          }
          else {
             index = columns.length;
          }
          while (index < columns.length && columns[index] <= neighborhood.maxY) {
             for (int row = 0; row < rowCount; row += 1) {
                int start = rowStarts[row];
                addSegments(diam, height, rows[start], columns[index+1], rows[start+1], columns[index], minRes, segmentsB);
             }
             index += 2;
          }
          computeTotalA();
       }
       return segmentsB.size();
    }

    /**
     * rects holds minX, minY, maxX, maxY style entries read by the Region constructor. The overlap
     * of each rectangle with the neighbourhood is kept even when it has zero width or height,
     * because the tests use less-or-equal. The overlaps go to finishSpanB.
     */
    public final int intersectRects(double time, double sizeA, double sizeC, double sizeB, double[] rects) {
       Region neighborhood = makeInterval(sizeA, sizeB, sizeC);
       ArrayList parts = new ArrayList();
       // rects holds four values per rectangle
       for (int index = 0; index < rects.length; index += 4) {
          Region rect = new Region(this, index, rects);
          double minX = Math.max(neighborhood.minX, rect.minX);
          double maxX = Math.min(neighborhood.maxX, rect.maxX);
          Region overlap = null;
          if (minX <= maxX) {
             double minY = Math.max(neighborhood.minY, rect.minY);
             double maxY = Math.min(neighborhood.maxY, rect.maxY);
             if (minY <= maxY) {
                overlap = new Region(neighborhood.owner);
                overlap.minX = minX;
                overlap.maxX = maxX;
                overlap.minY = minY;
                overlap.maxY = maxY;
             }
          }
          if (overlap != null) {
             parts.add(overlap);
          }
       }
       int count = finishSpanB(time, true, neighborhood, parts);
       fillSamples(true, sizeA, sizeB, sizeC, new double[12]);
       return count;
    }

    /**
     * Each rectangle the neighbourhood overlaps adds a circle-fitted cell to a new B list; the B
     * total is refreshed after each rectangle.
     */
    public final int traceRectsC(double minResolution, double diam, double[] rects) {
       Region neighborhood = makeInterval(diam, 0.0, diam);
       segmentsB = new ArrayList();
       for (int index = 0; index < rects.length; index += 4) {
          Region rect = new Region(this, index, rects);
          if (neighborhood.overlaps(rect)) {
             CircleRegion boundary = new CircleRegion(coordX, coordY, diam, rect.minX, rect.maxY, rect.maxX, rect.minY, minResolution);
             addIfPositive(boundary.shifted(rect.minX, rect.maxY, rect.maxX, rect.minY), segmentsB);
          }
          computeTotalA();
       }
       return segmentsB.size();
    }

    /**
     * Same as traceRectsC, but each overlapping rectangle is passed to addSegments.
     */
    public final int traceRectsB(double minRes, double diam, double height, double[] rects) {
       Region neighborhood = makeInterval(height, 0.0, height);
       segmentsB = new ArrayList();
       for (int index = 0; index < rects.length; index += 4) {
          Region rect = new Region(this, index, rects);
          if (neighborhood.overlaps(rect)) {
             addSegments(diam, height, rect.minX, rect.maxY, rect.maxX, rect.minY, minRes, segmentsB);
          }
          computeTotalA();
       }
       return segmentsB.size();
    }

    // rows holds three [start, end] pairs; fills the start indices of the rows met by the neighborhood
    private static int findRows(Region neighborhood, int[] starts, double[] rows) {
       int count = 0;
       if (rows[0] < neighborhood.maxX) {
          if (neighborhood.minX < rows[1]) {
             count += 1;
             starts[0] = 0;
             if (rows[2] <= neighborhood.maxX) {
                count += 1;
                starts[1] = 2;
                if (rows[4] <= neighborhood.maxX) {
                   count += 1;
                   starts[2] = 4;
                }
             }
          }
          else if (neighborhood.minX == rows[1]) {
             if (rows[2] <= neighborhood.maxX) {
                count += 1;
                starts[0] = 0;
                count += 1;
                starts[1] = 2;
                if (rows[4] <= neighborhood.maxX) {
                   count += 1;
                   starts[2] = 4;
                }
             }
          }
          else if (neighborhood.minX <= rows[2]) {
             if (rows[2] < neighborhood.maxX) {
                count += 1;
                starts[0] = 2;
                if (rows[4] <= neighborhood.maxX) {
                   count += 1;
                   starts[1] = 4;
                }
             }
          }
          else if (neighborhood.minX < rows[3]) {
             count += 1;
             starts[0] = 2;
             if (rows[4] <= neighborhood.maxX) {
                count += 1;
                starts[1] = 4;
             }
          }
          else if (neighborhood.minX == rows[3]) {
             if (rows[4] <= neighborhood.maxX) {
                count += 1;
                starts[0] = 2;
                count += 1;
                starts[1] = 4;
             }
          }
          else if (neighborhood.minX < rows[4]) {
             if (rows[4] < neighborhood.maxX) {
                count += 1;
                starts[0] = 4;
             }
          }
          else if (neighborhood.minX < rows[5]) {
             count += 1;
             starts[0] = 4;
          }
       }
       return count;
    }

	/**
	 * Turns arbitrary overlapping parts into B cells, sets the corner mask, and measures the
	 * longest uncovered run inside the boundary. It splits the covered area at every distinct part
	 * edge and marks covered cells, then scans each x slice along y and each y slice along x, with
	 * the outer margins included. The local lengthB hides the field; the result goes into lengthA.
	 */
	private int finishSpanB(double time, boolean useB, Region boundary, ArrayList parts) {
		segmentsB = new ArrayList();
		double lengthB = 0.0;
		int maskB = 0;
		
		if (0 < parts.size()) {
			double[] valuesX = new double[parts.size()*2];
			double[] valuesY = new double[parts.size()*2];
			int index = 0;
			for (Iterator iter = parts.iterator(); iter.hasNext();) {
				Region part = (Region) iter.next();
				
				segmentsB.add(part.toBlock(this, time));
				
				// Edges within 0.001 of the boundary count as touching it.
				boolean onParentMinY = part.minY <= boundary.minY+0.001 && boundary.minY <= part.maxY+0.001;
				boolean onParentMaxY = part.minY <= boundary.maxY+0.001 && boundary.maxY <= part.maxY+0.001;
				
				if (part.minX <= boundary.minX+0.001 && boundary.minX <= part.maxX+0.001) {
					if (onParentMinY) {
						maskB |= 0x1;
					}
					if (onParentMaxY) {
						maskB |= 0x8;
					}
				}
				
				if (part.minX <= boundary.maxX+0.001 && boundary.maxX <= part.maxX+0.001) {
					if (onParentMinY) {
						maskB |= 0x2;
					}
					if (onParentMaxY) {
						maskB |= 0x4;
					}
				}
				
				int slot = index;
				valuesX[slot] = part.minX;
				valuesY[slot++] = part.minY;
				valuesX[slot] = part.maxX;
				valuesY[slot] = part.maxY;
				index += 2;
			}
			// Example: parts covering x [0,1], y [0,1] in a boundary of [0,3] by [0,1] give gapX
			// {0,2} and gapY {0,0}. The x scan then finds a gap of 2.
			valuesX = sortUnique(valuesX);
			valuesY = sortUnique(valuesY);
			
			double[] gapX = new double[] {
					Math.max(0.0, valuesX[0]-boundary.minX),
					Math.max(0.0, boundary.maxX-valuesX[valuesX.length-1])
			};
			double[] gapY = new double[] {
					Math.max(0.0, valuesY[0]-boundary.minY),
					Math.max(0.0, boundary.maxY-valuesY[valuesY.length-1])
			};
			
			if (1 < valuesX.length && 1 < valuesY.length) {
				// Indexed [x cell][y cell]; markCells sets the cells each part covers.
				boolean[][] mask = new boolean[valuesX.length-1][valuesY.length-1];
				for (Iterator iter = parts.iterator(); iter.hasNext();) {
					Region part = (Region) iter.next();
					part.markCells(valuesX, valuesY, mask);
				}
				for (int row = 0; row < mask.length; row += 1) {
					boolean[] cols = mask[row];
					double maxGap = gapY[0];
					for (int col = 0; col < cols.length; col += 1) {
						if (cols[col]) {
							lengthB = Math.max(lengthB, maxGap);
							maxGap = 0.0;
						}
						else {
							// Uncovered cells add their height to the current run, and a covered
							// cell closes it.
							maxGap += valuesY[col+1]-valuesY[col];
						}
					}
					lengthB = Math.max(lengthB, maxGap+gapY[1]);
				}
				for (int col = 1; col < valuesY.length; col += 1) {
					double maxGap = gapX[0];
					for (int row = 0; row < mask.length; row += 1) {
						if (mask[row][col-1]) {
							lengthB = Math.max(lengthB, maxGap);
							maxGap = 0.0;
						}
						else {
							maxGap += valuesX[row+1]-valuesX[row];
						}
					}
					lengthB = Math.max(lengthB, maxGap+gapX[1]);
				}
			}
		}
		
		pruneSegments(segmentsB);
		codeA = maskB;
		lengthA = lengthB;
		
		updateTotals(true);
		
		return segmentsB.size();       
	}
	
	/**
	 * Sorts the array in place, then packs distinct values to the front. Example: {3,1,3,2} gives
	 * {1,2,3}. Returns the same array when nothing was removed; an empty array comes back as it
	 * is.
	 */
	private static double[] sortUnique(double[] array) {
		Arrays.sort(array);
		int head = 0;
		for (int count = 1; count < array.length; count += 1) {
			if (array[head] < array[count]) {
				array[++head] = array[count];
			}
		}
		++head;
		double[] unique = array;
		if (head < array.length) {
			unique = new double[head];
			System.arraycopy(array, 0, unique, 0, head);
		}
		return unique;
	}
	
	/**
	 * Installs a new list on the chosen side, then adds the strips in order. The first strip's
	 * left and top/bottom contact sets corner bits 8 and 1, and its margins seed the gap. Each
	 * later strip adds half the x distance from the previous strip. The right margin either adds
	 * to the gap or, when under 0.001, sets bits 4 and 2.
	 */
	private int finishSpan(int item, double time, boolean useB, Region boundary, Region[][] fragments) {
		ArrayList segments = new ArrayList();
		if (useB) {
			segmentsB = segments;
		}
		else {
			segmentsA = segments;
		}
		
		double maxGap = 0.0;
		int code = 0;
		
		if (0 < fragments.length) {
			Region[] strip = fragments[0];
			Region first = strip[0];
			Region last = strip[strip.length-1];
			
			double heightA, heightB;
			// heightA is the left margin. If it is zero or less, the strip touches the left edge
			// and the top and bottom margins decide bits 8 and 1.
			if ((heightA = first.minX-boundary.minX) <= 0.0) {
				if ((heightB = boundary.maxY-first.maxY) <= 0.001) {
					code = 0x8;
				}
				
				if ((heightA = last.minY-boundary.minY) <= 0.001) {
					code |= 0x1;
				}
				else {
					heightB = Math.max(heightB, heightA);
				}
			}
			else {
				// The left margin is open, so the gap starts at the larger of it and the top
				// margin, and no corner bit is set.
				heightB = Math.max(heightA, boundary.maxY-first.maxY);
			}
			
			maxGap = addLayer(time, heightB, strip, segments);
			
			Region last_ = first;
			
			for (int count_ = 1; count_ < fragments.length; count_ += 1) {
				strip = fragments[count_];
				first = strip[0];
				
				maxGap = addLayer(time, Math.max(maxGap, 0.5*(first.minX-last_.maxX)), strip, segments);
				
				last_ = first;
				last = strip[strip.length-1];
			}
			
			// Measured from the last strip's first (top) region.
			double gapCurrent = boundary.maxX-last_.maxX;
			if (0.001 < gapCurrent) {
				maxGap = Math.max(maxGap, gapCurrent);
			}
			else {
				if (boundary.maxY <= last_.maxY+0.001) {
					code |= 0x4;
				}
				if (last.minY <= boundary.minY+0.001) {
					code |= 0x2;
				}
			}
		}
		
		pruneSegments(segments);
		
		// B-side spans write codeA and lengthA, and A-side spans write codeB and lengthB.
		if (useB) {
			codeA = code;
			lengthA = maxGap;
		}
		else {
			codeB = code;
			lengthB = maxGap;
		}
		
		updateTotals(useB);
		
		return segments.size();       
	}
	
	/**
	 * Converts each region to a block. The gap is half the vertical distance between consecutive
	 * regions, for example [5,8] above [1,3] gives 1. The larger of this and the incoming gap is
	 * returned.
	 */
	private double addLayer(double time, double maxGap, Region[] strip, ArrayList segments) {
		segments.add(strip[0].toBlock(this, time));
		for (int count_ = 1; count_ < strip.length; count_ += 1) {
			segments.add(strip[count_].toBlock(this, time));
			maxGap = Math.max(maxGap, 0.5*(strip[count_-1].minY-strip[count_].maxY));
		}
		return maxGap;
	}
	
	/**
	 * A cell with index 1 is removed when the y ranges of other non-zero-index cells that meet it
	 * in x cover its own y range. For index 2 the same test runs with the axes swapped. Cells with
	 * index 0 are never removed and never cover others. Survivors keep their order.
	 */
	private void pruneSegments(ArrayList countries) {
		PolygonCell[] array = new PolygonCell[countries.size()];
		boolean[] pruned = new boolean[array.length];
		
		countries.toArray(array);
		
		boolean any = false;
		
		for (int count = 0; count < array.length; count += 1) {
			PolygonCell country = array[count];
			if (country.index == 1) {
				ArrayList spans = new ArrayList();
				for (int index = 0; index < array.length; index += 1) {
					PolygonCell neighbor = array[index];
					if (neighbor.index != 0 && index != count) {
						if ((neighbor.minX-0.00000001 < country.maxX && country.minX < neighbor.maxX+0.00000001)
								&& neighbor.minY < country.maxY && country.minY < neighbor.maxY) {
							spans.add(new Span(this, neighbor.minY, neighbor.maxY));
						}
					}
					pruned[count] |= overlapsAny(country.minY, country.maxY, spans);
					any |= pruned[count];
				}
			}
			else if (country.index == 2) {
				ArrayList spans = new ArrayList();
				for (int index = 0; index < array.length; index += 1) {
					PolygonCell neighbor = array[index];
					if (neighbor.index != 0 && index != count) {
						if ((neighbor.minY-0.00000001 < country.maxY && country.minY < neighbor.maxY+0.00000001)
								&& neighbor.minX < country.maxX && country.minX < neighbor.maxX) {
							spans.add(new Span(this, neighbor.minX, neighbor.maxX));
						}
					}
					pruned[count] |= overlapsAny(country.minX, country.maxX, spans);
					any |= pruned[count];
				}
			}
		}
		
		if (any) {
			countries.clear();
			for (int count = 0; count < array.length; count += 1) {
				if (!pruned[count]) {
					countries.add(array[count]);
				}
			}
		}
	}
	
	/**
	 * Treats spans index0 to index1-1 as one merged run and checks that it covers [minVal, maxVal]
	 * within 1e-8.
	 */
	private static boolean overlapsRun(double minVal, double maxVal, int index0, int index1, Span[] spans) {
		return spans[index0].start-0.00000001 < minVal && maxVal < spans[index1-1].end+0.00000001;
	}
	
	/**
	 * Sorts the spans by Span's own ordering and merges those that touch within 1e-8 into runs.
	 * Runs that end before minVal are skipped, and the first run that reaches minVal decides the
	 * result. Example: [0,2],[2,5] merge into one run covering [1,4], so the result is true.
	 * Setting index1 past the end stops the loop and skips the final check.
	 */
	private boolean overlapsAny(double minVal, double maxVal, ArrayList spans) {
		boolean overlaps = false;
		int index0;
		int index1;
		if (0 < spans.size()) {
			Span[] array = new Span[spans.size()];
			spans.toArray(array);
			Arrays.sort(array);
			index0 = 0;
			
			index1 = 1;
			while (index1 < array.length) {
				if (array[index1].start <= array[index1-1].end+0.00000001) {
					index1 += 1;
				}
				else if (array[index1-1].end < minVal) {
					index0 = index1;
					index1 += 1;
				}
				else {
					overlaps = overlapsRun(minVal, maxVal, index0, index1, array);
					index1 = array.length+1;
				}
			}
			if (!overlaps && index1 == array.length) {
				overlaps = overlapsRun(minVal, maxVal, index0, index1, array);
			}
		}
		return overlaps;
	}
	
	/**
	 * Widens interval by the vertex x plus or minus the size that rotateByKind puts at index 0 for
	 * this kind. An unknown kind leaves min and max at 0, so the interval is widened to include 0.
	 */
	final void extendX(double boxX, double boxY, double boxZ, double[] interval) {
		double min, max;
		min = max = 0.0;
		
		switch (kind) {
		case 7:
		case 1:
		case 3:
			min = coordX-boxX;
			max = coordX+boxX;
			break;
		case 6:
		case 4:
		case 2:
		case 8:
			min = coordX-boxY;
			max = coordX+boxY;
			break;
		case 5:
		case 0:
		case 9:
			min = coordX-boxZ;
			max = coordX+boxZ;
			break;
		}
		
		interval[0] = Math.min(min, interval[0]);
		interval[1] = Math.max(max, interval[1]);
	}
	
	/**
	 * The y counterpart, using the size rotateByKind puts at index 2. An unknown kind likewise
	 * widens the interval to include 0.
	 */
	final void extendY(double boxX, double boxY, double boxZ, double[] interval) {
		double min, max;
		min = max = 0.0;
		switch (kind) {
		case 0:
		case 2:
		case 6:
			min = coordY-boxX;
			max = coordY+boxX;
			break;
		case 5:
		case 3:
		case 7:
		case 9:
			min = coordY-boxY;
			max = coordY+boxY;
			break;
		case 1:
		case 4:
		case 8:
			min = coordY-boxZ;
			max = coordY+boxZ;
			break;
		}
		
		interval[0] = Math.min(min, interval[0]);
		interval[1] = Math.max(max, interval[1]);
	}
	
	// orders the three box sizes by the vertex kind
	public static double[] rotateByKind(double boxX, double boxY, double boxZ, int kind) {
		double[] coords = new double[3];
		// Kinds 6 to 9 share the permutations of 2 to 5; any kind outside 0..9 returns all zeros.
		switch (kind) {
		case 0:
			coords[0] = boxZ; coords[1] = boxY; coords[2] = boxX;
			break;
		case 1:
			coords[0] = boxX; coords[1] = boxY; coords[2] = boxZ;
			break;
		case 2:
		case 6:
			coords[0] = boxY; coords[1] = boxZ; coords[2] = boxX;
			break;
		case 3:
		case 7:
			coords[0] = boxX; coords[1] = boxZ; coords[2] = boxY;
			break;
		case 4:
		case 8:
			coords[0] = boxY; coords[1] = boxX; coords[2] = boxZ;
			break;
		case 5:
		case 9:
			coords[0] = boxZ; coords[1] = boxX; coords[2] = boxY;
			break;
		}
		return coords;
	}
	
	final void shiftX(double delta) {
		coordX += delta;
	}
	
	final void shiftY(double delta) {
		coordY += delta;
	}
	
	/**
	 * Shifts all vertices so the centre of their bounding box lands on the origin. Example: x
	 * values {2,6} shift by -4 to {-2,2}. An empty array is left unchanged, and a shift of zero is
	 * skipped.
	 */
	public static void centerAll(Vertex[] vertices) {
		if (0 < vertices.length) {
			double minX = vertices[0].coordX;
			double maxX = vertices[0].coordX;
			double minY = vertices[0].coordY;
			double maxY = vertices[0].coordY;
			
			for (int count = 1; count < vertices.length; count++) {
				Vertex vertex = vertices[count];
				if (vertex.coordX < minX) {
					minX = vertex.coordX;
				}
				else if (maxX < vertex.coordX) {
					maxX = vertex.coordX;
				}
				if (vertex.coordY < minY) {
					minY = vertex.coordY;
				}
				else if (maxY < vertex.coordY) {
					maxY = vertex.coordY;
				}
			}
			
			double centerX = -0.5*(minX+maxX);
			if (centerX != 0) {
				for (int count = 0; count < vertices.length; count += 1) {
					vertices[count].shiftX(centerX);
				}
			}
			
			double centerY = -0.5*(minY+maxY);
			if (centerY != 0) {
				for (int count = 0; count < vertices.length; count += 1) {
					vertices[count].shiftY(centerY);
				}
			}
		}
	}
	
	/**
	 * Both arrays must be sorted by x, as copyAndSort does. Right vertices whose x is at least
	 * borderZ to the left of the current left vertex are skipped for good, since later left
	 * vertices lie further right. A scan stops once a right vertex is borderZ or more to the
	 * right. Each box overlap becomes a cell stored on the left vertex, which must be a copy, and
	 * pointed at the right vertex.
	 */
	public static void clipPairs(double boxX, double boxY, double boxZ, double borderX, double borderY, double borderZ, Vertex[] left, Vertex[] right) {
		// both arrays are scanned in step; offsetX is the first right vertex still in reach
		int offsetX = 0;
		for (int countLeft = 0; offsetX < right.length && countLeft < left.length; countLeft++) {
			Vertex leftVertex = left[countLeft];
			int countRight = offsetX; 
			Vertex rightVertex = right[countRight];
			while (rightVertex != null) {
				if (rightVertex.coordX+borderZ <= leftVertex.coordX) {
					offsetX = ++countRight;
					if (countRight < right.length) {
						rightVertex = right[countRight];
					}
					else {
						rightVertex = null;
					}
					continue;
				}
				if (leftVertex.coordX+borderZ <= rightVertex.coordX) {
					rightVertex = null;
					continue;
				}
				double[] boxes = rotateByKind(boxX, boxY, boxZ, leftVertex.kind);
				double borderX1 = leftVertex.coordX-boxes[0]; 
				double borderZ1 = leftVertex.coordX+boxes[0]; 
				double borderY1 = leftVertex.coordY-boxes[2];
				double topY1 = leftVertex.coordY+boxes[2];
				boxes = rotateByKind(boxX, boxY, boxZ, rightVertex.kind);
				double borderX2 = rightVertex.coordX-boxes[0]; 
				double borderZ2 = rightVertex.coordX+boxes[0]; 	
				double borderY2 = rightVertex.coordY-boxes[2];
				double topY2 = rightVertex.coordY+boxes[2];
				double overlapLeft = Math.max(borderX1, borderX2);
				double overlapRight = Math.min(borderZ1, borderZ2);
				double overlapBottom = Math.max(borderY1, borderY2);
				double overlapTop = Math.min(topY1, topY2);
				if (overlapLeft < overlapRight && overlapBottom < overlapTop) {
					PolygonCell cell = new PolygonCell(overlapLeft, overlapTop, overlapRight, overlapBottom, 0, leftVertex);
					leftVertex.segmentsA.add(cell);
					// The cell stays in the left vertex's list but points at the right vertex, so
					// flushSegments on the left vertex feeds the right one.
					cell.vertex = rightVertex;
				}
				if (++countRight < right.length) {
					rightVertex = right[countRight];
				}
				else {
					rightVertex = null;
				}
			}
		}
	}
	
	/**
	 * Makes copies with state and parent links and sorts them by x then y; the input array is not
	 * reordered.
	 */
	public static Vertex[] copyAndSort(Vertex[] data) {
		Vertex[] mate = new Vertex[data.length];
		for (int count = 0; count < data.length; count++) {
			mate[count] = new Vertex(data[count]);
		}
		
		Arrays.sort(mate);
		return mate;
	}

	/**
	 * Corner signs in the order (-,-), (+,-), (+,+), (-,+), matching bitMasks and the finishSpanB
	 * corner bits.
	 */
	public static final double[] quadrantSignX = { -1.0, 1.0, 1.0, -1.0 };
	public static final double[] quadrantSignY = { -1.0, -1.0, 1.0, 1.0 };

	public final void addTo(double[] point) {
		point[0] += coordX;
		point[1] += coordY;
	}

	/**
	 * Adds the position to bounds[0..1] and the absolute coordinates to offset; subtractFrom
	 * undoes exactly the same amounts.
	 */
	public final void addToAccum(Arrangement arrangement) {
		double valueX = coordX;
		double valueY = coordY;
		arrangement.bounds[0] += valueX;
		arrangement.bounds[1] += valueY;
		arrangement.offset += Math.abs(valueX);
		arrangement.offset += Math.abs(valueY);
	}

	public final void subtractFrom(Arrangement arrangement) {
		double valueX = coordX;
		double valueY = coordY;
		arrangement.bounds[0] -= valueX;
		arrangement.bounds[1] -= valueY;
		arrangement.offset -= Math.abs(valueX);
		arrangement.offset -= Math.abs(valueY);
	}

	/**
	 * Kind 1 adds the source components as given, and kind 0 swaps them. Any other kind leaves the
	 * target unchanged.
	 */
	public final void addOffset(double[] source, double[] target) {
		if (kind == 1) {
			target[0] += coordX+source[0];
			target[1] += coordY+source[1];
		}
		else if (kind == 0) {
			target[0] += coordX+source[1];
			target[1] += coordY+source[0];
		}
	}

	/**
	 * Reverses addOffset for the same source and kind.
	 */
	public final void subtractOffset(double[] source, double[] target) {
		if (kind == 1) {
			target[0] -= coordX+source[0];
			target[1] -= coordY+source[1];
		}
		else if (kind == 0) {
			target[0] -= coordX+source[1];
			target[1] -= coordY+source[0];
		}
	}

}
