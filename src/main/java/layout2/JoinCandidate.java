package layout2;

import java.util.ArrayList;
import java.util.Arrays;

/**
* JoinCandidate is used for the rectangular based placing.
*/
final class JoinCandidate implements Comparable {
    /**
    * First <code>PlacedBlock</code> instance in join candidate
    */
    private PlacedBlock first;

     /**
     * Second <code>PlacedBlock</code> instance in join candidate
     */
     private PlacedBlock second;

     /**
     * Direction for join: 0 and 1 join the groups side by side, 2 and 3 join
     * them one above the other.
     */
     private int direction;

     /**
	     * Number of rows or columns of <code>first</code> along the joined edge.
	     */
 	    private int count;

     /**
      * <code>double[2]</code> indicating horizontal and vertical offset that
	      * moves <code>first</code> next to <code>second</code>.
	      */
	     private double[] offset;

    /**
    * <code>double[2]</code> indicating magnitudes for the two possible axes of movement.
   */
	     private double[] magnitudes;

     
	 private PalletPanel2 owner;
	 
	

	JoinCandidate (PalletPanel2 owner, int dir, PlacedBlock f, PlacedBlock s)
    {
	    Block2 firstPt = null, lastPt = null;

	this.owner = owner;
	    magnitudes = new double[2];

	    first = f;
	    second = s;
	    direction = dir;

		// count is the row count for side-by-side joins and the column count otherwise;
		// compareCandidates prefers the larger.
		count = f.columns;
		if (direction == 0 || direction == 1)
		{
			count = f.nodes.length;
		}

	    // pick the corner blocks used to compute the offset
	    switch (dir)
	    {
	    	case 0:
	    		// first goes to the right of second
	    		firstPt = f.nodes[0][0];
	    		lastPt = s.nodes[0][s.columns - 1];
	    		break;

	    	case 1:
	    		// first goes to the left of second
	    		firstPt = f.nodes[0][f.columns - 1];
	    		lastPt = s.nodes[0][0];
	    		break;

	    	case 2:
	    		// last row of first meets first row of second
	    		firstPt = f.nodes[f.nodes.length - 1][0];
	    		lastPt = s.nodes[0][0];
	    		break;

	    	case 3:
	    		// first row of first meets last row of second
	    		firstPt = f.nodes[0][0];
	    		lastPt = s.nodes[s.nodes.length - 1][0];
	    		break;

	    	default:
	    		break;
	    }

    // The offset makes the chosen corners meet; e.g. direction 0 with second's top-right block
    // ending at 50 and first's top-left starting at 70 gives x offset -20, and the tops are
    // aligned.
    switch(dir)
    {	// compute horizontal and vertical offset

    		case 0:
	    		offset = new double[]{
	    			lastPt.bounds[1] - firstPt.bounds[0],
	    			lastPt.bounds[3] - firstPt.bounds[3]};
			break;

			case 1:
			offset = new double[]{
			lastPt.bounds[0] - firstPt.bounds[1],
			lastPt.bounds[3] - firstPt.bounds[3]};
			break;

		    case 2:
			offset = new double[]{
			lastPt.bounds[0] - firstPt.bounds[0],
			lastPt.bounds[3] - firstPt.bounds[2]};
			break;

		    case 3:
			offset = new double[]{
			lastPt.bounds[0] - firstPt.bounds[0],
			lastPt.bounds[2] - firstPt.bounds[3]};
			break;

		    default:
			offset = new double[2];
			break;
	    }

	    magnitudes[0] = Math.abs(offset[0]);
	    magnitudes[1] = Math.abs(offset[1]);

	    // After sorting, magnitudes[1] holds the larger move.
	    Arrays.sort(magnitudes);
    }

    /**
	     * Applies a <code>JoinCandidate</code> instance selected by the grid
	     * placement algorithm to merge two <code>PlacedBlock</code> rows or columns
     * into a single <code>PlacedBlock</code> set of rows and columns contained
	 * in a new <code>PlacedBlock</code>.
	     * @param placedBlocks
	     */
    final void apply( ArrayList placedBlocks)
    {
	    Block2[][] arr = null;
	    int nc = 0;
	    first.computeBounds ();
	    second.computeBounds();

	    // Only first moves before the grids merge; second stays in place.
	    first.translate(offset);

	    switch (direction)
	    {
	    	// For direction 0 second's columns come first, as first lies to its right; direction 3
	    	// likewise puts second's rows on top.
	    	case 0:
	    		nc = first.columns + second.columns;
	    		arr = mergeColumns(second.columns, first.columns, second.nodes, first.nodes);
	    		break;

	    	case 1:
	    		nc = first.columns + second.columns;
	    		arr = mergeColumns(first.columns, second.columns, first.nodes, second.nodes);
	    		break;

	    	case 2:
	    		nc = first.columns;
	    		arr = concatRows(first.nodes, second.nodes);
	    		break;

	    	case 3:
	    		nc = first.columns;
	    		arr = concatRows (second.nodes, first.nodes);
	    		break;
	    }

	    // replace both groups by the merged one
	    placedBlocks.remove (first);
	    placedBlocks.remove(second);

	    // The merged grid takes first's id; the constructor moves every block into the new group
	    // and marks interior ones.
	    PlacedBlock pb = new PlacedBlock(owner, first.id, nc,  arr);
	    pb.computeBounds();
	    placedBlocks.add(pb);

    }

    /**
     * Row arrays are shared, not copied; a's rows come first, on top.
     */
    private static Block2[][] concatRows(Block2[][] a, Block2[][] b)
{
	Block2[][] newArr = null;

	int l1 = a.length;
	int l2 = b.length;
	newArr = new Block2[l1 + l2][];

	System.arraycopy(a, 0, newArr, 0, l1);
	System.arraycopy(b, 0, newArr, l1, l2);

	return newArr;
}

/**
 * Both grids need the same row count; a's columns go on the left.
 */
private static Block2[][] mergeColumns(int c1, int c2, Block2[][] a, Block2[][] b)
{
	Block2[][] newArr;

	newArr = new Block2[a.length][c1 + c2];

	for (int i = 0; i < a.length; i++)
	{
		System.arraycopy(a[ i], 0, newArr[i], 0, c1);
		System.arraycopy(b[ i], 0, newArr[i], c1, c2);
	}

	return newArr;
}
    /**
     * Negative means this candidate is better. The larger count wins; equal counts are decided
     * by the sorted magnitudes, larger move first, the smaller move winning. E.g. counts 3
     * against 2 give -1; equal counts give -1 if this needs the smaller move.
     */
    public final int compareCandidates(JoinCandidate base)
    {	int rc;
        double temp;

        rc = base.count - count;

        if (rc == 0)
	    {
        	if ((temp = magnitudes[1] - base.magnitudes[1]) == 0)
	    	{
	    		temp = magnitudes[0] - base.magnitudes[0];
	    	}

	    	if (temp < 0)
	    	{
	    		rc--;
	    	}
	    	else if (0 < temp)
		    {
		    	rc++;
		    }
	}

	return rc;
    }

    /**
     * Any argument that is not a JoinCandidate throws ClassCastException.
     */
    public final int compareTo(Object o)
    {	return compareCandidates ((JoinCandidate) o);    }
}
