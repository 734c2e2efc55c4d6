package layout2;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import app.license.AppUtils;

/**
* PlacedBlock is a rectangular group of one or more <code>Block2</code>
* instances arranged in rows and columns.
*/
final class PlacedBlock
{

      /**
       * owner supplies the pallet size, the saved bounds, the block list and the per-kind block
       * size used when the group is placed.
       */
      final PalletPanel2 owner;

      /** Kind of the blocks in the group, taken from <code>Block2.kind</code>. */
      int id;


	/**
	 * Left, right, low and high edge, in that order; width and height read this array, so it must
	 * be set first, by the single-block constructor or updateBounds.
	 */
	double bounds [];
	double slack [];

      /**
      * General-purpose marker flag, initially <code>false</code>.
      */
    boolean flag = false;

     /**
     * Holds every <code>Block</code> object that comprises the
     *  <code>PlacedBlock</code> instance.  This array is two-dimensional, with
     * one array per row and one entry per column.
     */
    Block2[][] nodes = null;

     /**
     * Stores number of columns in the <code>PlacedBlock</code>.
      */
      int columns;

	 /**
	 * Block count recorded for a group made of a single block.
	 */
	int span;

      /**
      * Constructor for a single <code>Block</code> that is not part of another
      *  <code>PlacedBlock</code> instance.  The <code>PlacedBlock</code> object
      * holds a reference to the <code>Block</code> node that will represent it.
      * @param pl
      * @param b  Holds a reference to the <code>Block</code> instance that is
      * acting as a single block.
      */
    PlacedBlock(PalletPanel2 pl, Block2 b)
    {
	    owner = pl;
	    nodes = new Block2[1][1];
	    columns = 1;
	    nodes[0][0] = b;
	    b.group = this;
	    bounds = AppUtils.cloneDoubles(b.bounds);
	    span = 1;
	    // Holds the negated left and high edges; e.g. bounds {10, 30, 0, 40} give slack {-10,
	    // -40}.
	    slack = new double[2];
	    slack[0] = -bounds[0];
	    slack[1] = -bounds[3];
     }

     /**
     * Constructor where a <code>PlacedBlock</code> is represented as either a
     * single row or column of two <code>Block</code> objects.
	* @param pl
     * @param id2
     * @param vert Set to true if the <code>Block</code> objects are arranged
     * in a vertical column.
     * @param b0 First of the two <code>Block</code> objects.
     * @param b1 Second of the two <code>Block</code> objects.
     */
	PlacedBlock(PalletPanel2 pl, int id2, boolean vert, Block2 b0, Block2 b1)
	{
		owner = pl;
		id = id2;
		b0.group = this;
		b1.group = this;
		if (vert)
		{
			columns = 1;
			nodes = new Block2[2][1];
			nodes[0][0] = b0;
			nodes[1][0] = b1;
		}
		else
		{
			// A horizontal pair is one row of two columns; a vertical pair is two rows of one
			// column.
			Block2[] oneRow = {b0, b1};
			nodes = new Block2[1][];
			nodes[0] = oneRow;
			columns = 2;
		}
	}


    /**
     * Constructor for use when two <code>PlacedBlock</code> instances are being
      * merged.  It clones the original <code>PlacedBlock</code> instance from
     * which all data come, then substitutes in references to the
     * <code>Block</code> instances in the array that represents the current
     * layout.
	 * @param pl
     * @param pb Original <code>PlacedBlock</code> instance from which data are
     * copied.
     * @param nodeTab Table of <code>Block</code> instances, indexed by rank,
     * that replace the blocks of <code>pb</code>.
     */
     PlacedBlock(PalletPanel2 pl, PlacedBlock pb, Block2[] nodeTab)
    {
	    Block2 copy;
	    owner = pl;
	    nodes = null;
		id = pb.id;
		columns = pb.columns;
		// The grid keeps pb's shape, but each block is replaced by the nodeTab entry at its rank,
		// so nodeTab must hold every rank used in pb.
		nodes = new Block2[pb.nodes.length][columns];
		for (int i = 0; i < nodes.length; i++)
		{
	      		for (int j = 0; j < columns; j++)
	      		{
	       			copy = nodeTab[pb.nodes[i][j].rank];
				// The substituted block moves into this group; pb's own blocks keep their group.
				copy.group = this;
				nodes[i][j] = copy;
			}
		}
	}

    /**
     * Constructor for a <code>PlacedBlock</code> built from an existing grid of
     * <code>Block</code> objects.
     * @param pl
     * @param id2
     * @param cols Number of columns in <code>grid</code>.
     * @param grid Rows of <code>Block</code> objects forming the group.
     */
    PlacedBlock(PalletPanel2 pl, int id2, int cols, Block2[][] grid)
    {
	    owner = pl;
	    nodes = null;
	    id = id2;
	    // grid is kept as given, so later changes to it change this group; every row needs at
	    // least cols entries.
	    nodes = grid;
	    columns = cols;
	    for (int i = 0; i < grid.length; i++)
	    {
		    Block2[] row = grid[i];
		    for (int j = 0; j < cols; j++)
		    {
			    row[j].group = this;
		    }
	    }
	    // Marking runs after every block has its group and needs the final grid shape.
	    markInterior();
    }

      /**
      * Constructor for a single column made of <code>b</code> and the blocks
      * below it that do not yet belong to a group.
      * @param pl
      * @param b Initial block.
      * @param bitFill Not used.
      */
    PlacedBlock(PalletPanel2 pl, Block2 b, byte bitFill)
    {	    int y;
		Block2 cursor;

		owner = pl;
		    id = b.kind;
	    	nodes = null;

	    	// determine the number of rows into which to divide b
	    	for (y = 1, cursor = b.getNeighbor(2); cursor != null; cursor = cursor.getNeighbor(2))
	    	{
	  			// stop at the first block that already has a group
	        		if (cursor.group != null)
				{
					break;
				}
	  			else
  				{
		  			y++;
				}
	    	}

	    	nodes = new Block2[y][1];	// set nodes array to accommodate this primitives.
	    	columns = 1;
	    	// put nodes of this primitive into the new properly-sized array
	    	nodes[0][0] = b;
		b.group = this;
 	    	// The second walk follows the same links, so the y - 1 blocks it takes are exactly the
 	    	// ones counted.
 	    	cursor = b.getNeighbor(2);

	    	for (int i = 1; i < y; i++) // put the remaining blocks in column 0
	    	{       nodes[i][0] = cursor;
				cursor.group = this;
                cursor = cursor.getNeighbor(2);
           }
    }

     /**
	      * Constructor for a <code>PlacedBlock</code> with any number of rows and columns.
	      * @param pl
	* @param b One of the <code>Block</code> instances from which traversal
	     * begins.
	 * @param horizVert Two-integer array holding the number of
	     * columns and rows respectively.
	 * @param justDeleted List of <code>NodeChain</code> instances that is
           * updated for blocks left over to the right of each row.
	     */
	    PlacedBlock(PalletPanel2 pl, Block2 b, int[] horizVert, ArrayList justDeleted)
	    {
			Block2 cursor = null, colFirst = null;

			owner = pl;

            id = b.kind;
			nodes = null;
	    		NodeChain nc;

		      columns = horizVert[0];

	    		nodes = new Block2[horizVert[1]][columns];

	    		colFirst = b;

	    		// unlink each top-row block from its neighbor in direction 3, if any
	    		Block2 top = b;
	    		for (int i = 0; i < columns; i++)
			{
				// The link between a top-row block and its direction-3 neighbor is cleared on both
				// sides, so no walk crosses from that block into the new group.
				if ((cursor = top.getNeighbor(3)) != null)
				{
					cursor.setNeighbor(2, (Block2) null);
					top.setNeighbor(3, (Block2) null);
				}
				top = top.getNeighbor(1);
			}

			for (int j = 0; j < horizVert[1]; j++)
			{
				cursor = colFirst;
		      		// The next row's first block must be read now, because the inner loop clears
		      		// the direction-2 link it is reached by.
		      		colFirst = cursor.getNeighbor(2);
		      		// The row's chain is read before its blocks are taken out of it.
		      		nc = cursor.link;
			      	Block2 prevRowCursor = null;
				// A block left of the row keeps its chain but no longer links into the grid.
				if ((prevRowCursor = cursor.getNeighbor(0)) != null)
					prevRowCursor.setNeighbor(1, (Block2) null);
				Block2 nextNode = null;
			      	for (int k = 0; k < columns; k++)
				{
					 // The right neighbor is read before this block is placed, so cursor can move
					 // on to it.
					 nextNode = cursor.getNeighbor(1);
					// unlink the block before it joins the grid
					   cursor.setNeighbor(0, (Block2) null);
					   cursor.setNeighbor(2, (Block2) null);
					   nodes[j][k] = cursor;
					   cursor.group = this;
					   cursor = nextNode;
				}
			         // blocks left over to the right of the row stay in a chain
			      if (nextNode != null)
				  {
		  			// nextNode is the block right of the row's last grid block; it is cut off from
		  			// the grid.
		  			nextNode.setNeighbor(0, (Block2) null);

			        	// With nothing to the left, the row's chain began inside the grid, so the
			        	// left-over blocks take over that chain; otherwise they form a new chain.
			        	// A row with nothing left over and nothing to the left was a whole chain,
			        	// which is dropped from the list.
			        	if (prevRowCursor == null) // the left-over part keeps the old chain
		  				     nc.start = nextNode;
                                else
						   justDeleted.add(new NodeChain(pl, nextNode, justDeleted));
				}
              	else if (prevRowCursor == null)
				justDeleted.remove(nc);
		      }

            markInterior();

	    }

    private double width() { return bounds[1] - bounds[0]; }
    private double height() { return bounds[3] - bounds[2]; }

       /**
       * Returns the bounds of the group as four values: left, right, low and
       * high coordinate, taken from the first and the last block of
       * <code>nodes</code>.
	      */
      final double [] computeBounds()
	     {
	    	    // The first row must be the top one, with columns left to right, as place lays
	    	    // them out: left and high edges come from the top-left block, right and low edges
	    	    // from the bottom-right one.
	    	    double [] groupBounds = new double [4];

	          groupBounds[0] = nodes [0][0].bounds [0];
	          groupBounds[3] = nodes [0][0].bounds [3];

		  int mr = nodes.length - 1;
	          int nc = columns-1;	// last value stored in row
	          groupBounds[1] = nodes [mr][nc].bounds[1];
	          groupBounds[2] = nodes [mr][nc].bounds[2];

		  return groupBounds;
      }

    final void updateBounds()
	    {
		  bounds = computeBounds();
	  }

	/**
	 * Compares the intervals between indexes x0 and x1; touching edges do not count, e.g. [0, 10]
	 * and [10, 20] overlap by 0 and give false.
	 */
	final boolean overlaps(int x0, int x1, double [] b)
	    {
		  boolean rc = false;

		  double minRight = Math.max (bounds[x0], b[x0]);
		  double maxLeft = Math.min (bounds[x1], b[x1]);
	  		if ((maxLeft - minRight) > 1.0E-10)
		  	{
				 rc = true;
	    	}

	    	return rc;
    	 }

    /**
    * Returns the magnitude of the displacement required to escape b in
      * dimension <code>d</code>, getting shorter displacements with negative
      * values.  Ends of the interval maintain their sign, so a positive minimal
      * distance means that the value return indicates the amount to expand
      * <code>a</code> on the larger end while a negative minimal distance
      * indicates expansion of <code>a</code> on the smaller end.
      */
    private static double overlapShift(double[] a, int d, double[] b)
    {
	    // With a = [10, 20]: b = [5, 12] gives 2, b = [15, 30] gives -5, b = [25, 30] gives 0.
	    double rc = 0;

	    if (b[d] < a[d])	// amount to push b left or up
	    {
		    rc = Math.max(0, b[d + 1] - a[d]);
	    }
	    else if (b[d] < a[d + 1])	// amount to push b right or down
	    {
		    rc = Math.min(0, b[d] - a[d + 1]);
	    }

	    return rc;
    }

    /**
     * Moves blockBds along axis d by the relaxation of the low side, or of the high side if the
     * low one is zero. Each side moves at most once while pushed is shared. Returns false when it
     * moved, true when nothing moved.
     */
    private static boolean pushApart(double[] blockBds, int d, double[] relax, boolean[] pushed)
    {
	    boolean rc = true;
	    double relaxation = relax[d];

	    final double errorThres = 1.0E-10;

	    if (errorThres < Math.abs(relaxation))
	    {
		    if (!pushed[d])
		    {
			    rc = false;
			    pushed[d] = true;
		    }
	    }
	    else
	    {
		    relaxation = relax[d + 1];

			if (errorThres < Math.abs(relaxation))
			{
		    		if (!pushed[d + 1])
		    		{
			    		rc = false;
			    		pushed[d + 1] = true;
		    		}
			}
	    }

	    if (!rc)
	    {
		    blockBds[d] += relaxation;
		    blockBds[d + 1] += relaxation;
	    }

	    return rc;
    }

    /**
     * Fills relax with the pushes that bring blockBds back onto the pallet, positive for left and
     * low, negative for right and high; e.g. a right edge at 105 on a pallet length of 100 gives
     * relax[1] = -5.
     */
    private void resolveCollisions(double[] blockBds, double[] relax)
    {
	    // relax array is double[4]
	    double bds[];

	    relax[0] = Math.max(0, -blockBds[0]);
	    relax[2] = Math.max(0, -blockBds[2]);
	    relax[1] = Math.min(0, owner.palletLength - blockBds[1]);
	    relax[3] = Math.min(0, owner.palletDepth - blockBds[3]);

	    for (Block2 block : (ArrayList<Block2>) owner.packages)
	    {
		  // Blocks of this group are skipped; another block counts only if it overlaps on both
		  // axes, and then the smaller of the two escapes is applied.
		  if (block.group != this)
		  {
			    double shift;
			    double alt;

			    bds = block.bounds;
			    shift = overlapShift(blockBds, 0, bds);
			    if (1.0E-10 < Math.abs(shift))
			    {
			    	alt = overlapShift(blockBds, 2, bds);
			    	if (1.0E-10 < Math.abs(alt))
			    	{
				    	if (Math.abs(shift) < Math.abs(alt))
				    	{
					    	owner.applyExtent(shift, 0, relax);
				    	}
				    	else
				    	{
					    	owner.applyExtent(alt, 2, relax);
				    	}
			    	}
			    }
		 }
	    }
    }

    /**
     * Resizes axis ord to the saved extent, half on each side so the center stays; e.g. saved
     * width 12 and current width 10 move the left edge by -1 and the right by +1.
     */
    private void relaxEdge(int ord, double[] blockBds)
    {
	    double need = (owner.restoreValues[ord + 1] - owner.restoreValues[ord]) - (blockBds[ord + 1] - blockBds[ord]),
		   rc = need * 0.5;

	    blockBds[ord] -= rc;
	    blockBds[ord + 1] += rc;
    }

    /**
     * Returns false and shows a dialog if any push is still needed after the loop; the blocks are
     * laid out either way, at the saved bounds on failure.
     */
    final boolean place()
    {
	    boolean placeRC = true;
	    double[] relax = new double[4]; // relaxation distances,
	    // left, right, low, high

	    boolean[] rechecks = new boolean[4];

	    double[] targetBds;
	    boolean conflictFree = false;
	    final double allowance = 1.0E-10;	// alignment tolerance

	    // start from the current bounds
	    targetBds = computeBounds();

	    // resize horizontally to the saved extent
	    relaxEdge(0, targetBds);

	    // resize vertically to the saved extent
	    relaxEdge(2, targetBds);

	    // compute the pushes needed to clear the pallet edges and other blocks
	    resolveCollisions(targetBds, relax);

	    // detect anything else in the way
	    while ((allowance < Math.abs(relax[0]) || allowance < Math.abs(relax[1])
		    || allowance < Math.abs(relax[2])
		    || allowance < Math.abs(relax[3])) && !conflictFree)
	    {
		    // The loop ends when relax is zero, all four sides are blocked, or a pass moves
		    // nothing; as each side is pushed at most once, this takes at most four moves.
		    if ((allowance < Math.abs(relax[0]) && allowance < Math.abs(relax[1])))
		    {	// blocked on both horizontal sides
			    if (allowance < Math.abs(relax[2]) && allowance < Math.abs(relax[3]))
			    {	// blocked on all sides: stop trying
				    conflictFree = true;
			    }
			    else
			    {	// push vertically
				    conflictFree = pushApart(targetBds, 2, relax, rechecks);
			    }
		    }
		    else if ((allowance < Math.abs(relax[2]) && allowance < Math.abs(relax[3]))
			    && (!conflictFree))
		    {	// blocked on both vertical sides: push horizontally
			    conflictFree = pushApart(targetBds, 0, relax, rechecks);
		    }
		    else
		    {
			    // Both axes are tried in one pass; &= still runs the second push when the first
			    // one moved.
			    conflictFree = true;
			    conflictFree &= pushApart(targetBds, 2, relax, rechecks);
			    conflictFree &= pushApart(targetBds, 0, relax, rechecks);
		    }

		    if (!conflictFree)
		    {
			    // Pushes are recomputed from the moved bounds before the next pass.
			    resolveCollisions(targetBds, relax);
		    }
	    }

	    if ((allowance < Math.abs(relax[0])) || (allowance < Math.abs(relax[1]))
		    || (allowance < Math.abs(relax[2])) || (allowance < Math.abs(relax[3])))
	    {
		    placeRC = false;
		    JOptionPane.showMessageDialog(null, "Rectangle can not be placed near desired location.");
		    targetBds = owner.restoreValues;
	    }

	    //**** assign coordinates to new group based on final position

	    double x, y;	// corner coordinates of the next block

	    // Every block gets the per-kind size, index 0 as width and 2 as height, and only the left
	    // and high edges of targetBds are used. E.g. left 0, high 50, w 10, h 20 put row 0 at x 0
	    // to 10 and 10 to 20, y 30 to 50, and row 1 at y 10 to 30.
	    double[] row = owner.boundsAt(id);	// bounds for one block
	    double w = row[0], h = row[2], colLast;
	    Block2 cursor;
	    y = targetBds[3];

	    for (int i = 0; i < nodes.length; i++)	// for each row
	    {
		colLast = y - h;
		x = targetBds[0];

		for (int j = 0; j < columns; j++)	// for each column
		{
			cursor = nodes[i][j];
			cursor.bounds[0] = x;
			x += w;
			cursor.bounds[1] = x;
			cursor.bounds[2] = colLast;
			cursor.bounds[3] = y;
			cursor.recomputeBounds();
		}
		 y = colLast;
	    }

	    owner.updateGrid();
	    owner.repaint();

	    return placeRC;

    }

    final void refreshNodes()
    {
	for (int i = 0; i < nodes.length; i++)
	{
	   for (int j = 0; j < columns; j++)
	   {
			nodes[i][j].recomputeBounds();
		}
	}

}


       /**
       * Sets the <code>marked</code> flag on the blocks lying inside the grid,
       * away from its edges.
      */
	private void markInterior()
	{
		// Marks rows 2 to length - 2 and, in each, columns 2 to row length - 2; e.g. a 5 by 5 grid
		// marks rows and columns 2 and 3, and fewer than four rows or columns mark nothing.
		for (int ri = nodes.length - 2; 1 < ri; ri--)
		{
	  		Block2[] row = nodes[ri];

	  		for (int k = row.length - 2; 1 < k; k--)
	  		{	row[k].marked = true;
			}
		}
	}

   final void translate(double [] dim)
	{
	   for (int i = 0; i < nodes.length; i++)
	   {
		Block2[] row = nodes[i];
	   	for (int j = 0; j < row.length; j++)
	   	{
		    	row[j].shift(dim);
			}
	   }
	}

      /**
      * Returns the row in <code>nodes</code> that is the bottom row.
      */

    private Block2[] lastRow()
    {
			return nodes[nodes.length - 1];
	}

   private JoinCandidate tryJoinBelow(PlacedBlock thisBlock, PlacedBlock thatBlock, ContourSegment[][] csArrays, JoinCandidate bestJoin)
    {
	    Block2[] curr;
	    Block2[] next;

	    // thisBlock goes on top of thatBlock, so that's high edge plus this height must stay
	    // within palletDepth; e.g. depth 100, top 60 and height 30 pass, and the 1e-10 lets an
	    // exact fit through.
	    if ((thatBlock.bounds[3] - 1.0E-10) < owner.palletDepth - thisBlock.height())
	    {
		    curr = thisBlock.lastRow(); // reference to last row
		    next = thatBlock.nodes[0];	// reference to first row
		    boolean connected = true;

		    // determine whether rows can be joined
		    for (int j = 0; connected && (j < next.length);)
		    {
			    // Column counts match here, so column j faces column j; every pair needs
			    // results[2] set.
			    double[][] results = PalletPanel2.contactBetween(curr[j], next[j], csArrays);

			    connected = ((results != null) && (results[2] != null));

			    j++;
		    }

		    // accept if every pair of facing blocks is in contact
		    if (connected)
		    {	JoinCandidate testJoin = new JoinCandidate(owner, 2, thisBlock, thatBlock);
			    // Only a strictly lower comparison replaces the best, so earlier candidates win
			    // ties.
			    if (bestJoin == null || testJoin.compareCandidates(bestJoin) < 0)
			    {
				    bestJoin = testJoin;
			    }
		    }
	    }

	    return bestJoin;
    }

	
	
    private JoinCandidate tryJoinAbove(PlacedBlock thisBlock, PlacedBlock thatBlock, ContourSegment[][] csArrays, JoinCandidate bestJoin)
    {
	    Block2[] curr;
	    Block2[] next;

	    // thisBlock goes below thatBlock, so its height must fit under that's low edge.
	    if (thisBlock.height() - 1.0E-10 < thatBlock.bounds[2])
	    {
		    curr = thisBlock.nodes[0];
		    next = thatBlock.lastRow();

		    boolean connected = true;

		    for (int j = 0; connected && (j < curr.length);)
		    {
			    double[][] results = PalletPanel2.contactBetween(curr[j], next[j], csArrays);
			    connected = ((results != null) && (results[3] != null));
				j++;
		    }

		    // accept if every pair of facing blocks is in contact
		    if (connected)
		    {
			    JoinCandidate testJoin = new JoinCandidate(owner, 3, thisBlock, thatBlock);
			    if (bestJoin == null || testJoin.compareCandidates(bestJoin) < 0)
			    {
				    bestJoin = testJoin;
			    }
		    }
	    }
	    return bestJoin;
    }
	
    private JoinCandidate tryJoinLeft ( PlacedBlock thisBlock, PlacedBlock thatBlock, ContourSegment[][] csArrays, JoinCandidate bestJoin)
	    {
		Block2[][] currs;
		Block2[][] nexts;
		int jRow;

			// thisBlock goes left of thatBlock, so its width must fit left of that's left edge;
			// each row's last block here faces the other's first.
			if (thisBlock.width() -1.0E-10 < thatBlock.bounds[0])
		{
			jRow = thisBlock.columns -1;
			currs = thisBlock.nodes;
			nexts = thatBlock.nodes;

			boolean connected = true;

			// for every row, determine if the facing blocks are in contact
			for (int i = 0, limit = nexts.length; connected && (i < limit); i++)
			{
				double[][] connectData = PalletPanel2.contactBetween(currs[i][jRow] , nexts[i][0], csArrays);

				connected = ((connectData != null) && (connectData[1] != null));
			}

			if (connected)
			{
			  JoinCandidate testJoin = new JoinCandidate(owner, 1, thisBlock, thatBlock);
			    if (bestJoin == null || testJoin.compareCandidates(bestJoin) < 0)
			    {
					bestJoin = testJoin;
			    }
			}
		}

		return bestJoin;
	}
	

    private JoinCandidate tryJoinRight(PlacedBlock thisBlock, PlacedBlock thatBlock, ContourSegment[][] csArrays, JoinCandidate bestJoin)
    {
	    Block2[][] curr;
	    Block2[][] next;
	    int jRow;

	    // thisBlock goes right of thatBlock, so that's right edge plus this width must stay within
	    // palletLength.
	    if (thatBlock.bounds[1] - 1.0E-10 < owner.palletLength - thisBlock.width())
	    {
		  next = thatBlock.nodes;
		    jRow = thatBlock.columns -1;
		    curr = thisBlock.nodes;

		    boolean connected = true;

		    // for every row, determine if the facing blocks are in contact
		    for (int i = 0, limit = next.length; connected && (i < limit); i++)
		    {
			    double[][] connectData = PalletPanel2.contactBetween(curr[i][0] , next[i][jRow], csArrays);

			    connected = ((connectData != null)
				    && (connectData[0] != null));
		    }

		    if (connected)
		    {
			    JoinCandidate testJoin = new JoinCandidate(owner, 0, thisBlock, thatBlock);
			    if (bestJoin == null || testJoin.compareCandidates(bestJoin) < 0)
			    {
				    bestJoin = testJoin;
			    }
		    }
	    }

	    return bestJoin;
    }
	
	

    final JoinCandidate bestJoin(PlacedBlock from, ContourSegment[][] csArrays, JoinCandidate bestJoin)
    {
	    int thisLen = nodes.length;

	    // join side by side only groups with the same number of rows
	    if (thisLen == from.nodes.length)
	    {  
		// Calls run from the innermost outward, this against from before from against this, and on
		// ties the earliest wins; row counts match, as mergeColumns needs.
		bestJoin = tryJoinRight(from, this, csArrays,tryJoinLeft(from, this, csArrays,tryJoinRight(this, from, csArrays,tryJoinLeft(this, from, csArrays, bestJoin)) ));
	    }

	    // join vertically only groups with the same number of columns
	    int thisWide = columns;
	    if (thisWide == from.columns)
	    {
		    // Column counts match, as concatRows keeps every row's length.
		    bestJoin = tryJoinBelow(from, this, csArrays,
					    tryJoinAbove(from, this, csArrays, tryJoinBelow(this, from, csArrays,
									    tryJoinAbove(this, from, csArrays,bestJoin ) )) 
		    );
	    }
		
	    return bestJoin;
    }

     /**
      * Provided for debugging purposes, returns string identifying the group by id
     * and size.
      */
    @Override
    public final String toString()
    {
	    // E.g. "3 [2, 4]" for id 3, two columns and four rows.
	    return id + " [" + columns + ", " + nodes.length + "]";
    }

    /**
     * Prints the size of the group for debugging.
     */
    void printSize()
    {
	    System.out.println(nodes.length + " tall and " + columns + " across");
    }
}
