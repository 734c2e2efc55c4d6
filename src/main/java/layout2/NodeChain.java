package layout2;

import java.util.ArrayList;
import java.util.Iterator;

/** <p>
* <code>NodeChain</code> tracks a row of linked <code>Block2</code> instances,
* starting at <code>start</code>, and searches it for the largest rectangle of
* blocks.
*/
final class NodeChain
{

	/**
	 * First <code>Block2</code> of the chain.
	 */
	Block2 start = null;

	/**
	 * Builds a chain starting at the free endpoint of
	 * <code>contourElement</code>, if there is one.
	 */
	NodeChain(PalletPanel2 owner, final ContourSegment contourElement, ArrayList justDeleted)
	{
		if (contourElement != null)
		{
			// Without a free endpoint start stays null and the chain is not registered.
			start = contourElement.freeEndpoint();

			if (start != null)
			{
				start = contourElement.freeEndpoint();
				register(justDeleted);
			}
		}
	}

	NodeChain(PalletPanel2 owner, Block2 b, ArrayList justDeleted)
	{
		start = b;
		register(justDeleted);
	}

	/**
	 * Adds this <code>NodeChain</code> to <code>justDeleted</code> unless a
	 * chain with the same start is already listed, and links every block of
	 * the chain to it.
	 */
	private void register(ArrayList justDeleted)
	{
		Block2 n;
		NodeChain tail;
		boolean notListed = true;

		for (Iterator scan = justDeleted.iterator(); notListed && scan.hasNext();)
		{
			tail = (NodeChain) scan.next();
			notListed = tail.start != start;
		}

		// start must not be null, as the walk dereferences it. Listing goes by identity of start;
		// a duplicate is not added and its blocks keep their old link.
		if (notListed)
		{
			n = start;
			justDeleted.add(this);

			do
				n.link = this;
			while ((n = n.getNeighbor(1)) != null);
		}
	}
    /**
    * Searches the rectangles that begin at each block of this chain.
    * @param currBest Largest rectangle area found to date or the value from which sampling will start if larger areas are sought.
   * @param markers Receives the first and last block of the top row of the best rectangle.
    * @param dimensions Receives the columns and rows of the best rectangle.
      * @return The value of <code>currBest</code> if nothing better is found, otherwise the area of the best rectangle found.
      */
	final int findLargestBlock(int currBest, Block2[] markers, int[] dimensions)
	{
		// Each block of the chain is a seed; columns extend right and the height is the shortest
		// column so far, counted down including the top block. E.g. heights 3, 2, 4 give areas 3,
		// 4, 6, so the best is 6 with dimensions {3, 2}. Only a strictly larger area replaces, so
		// the first found wins ties. dimensions holds columns then rows, the order PlacedBlock's
		// grid constructor reads.
		int[] startDim = {1, 1};
		Block2 seed = start;

		do
		{
			startDim[0] = startDim[1] = 0;

			for (Block2 c = seed; c != null; c = c.getNeighbor(1))
			{
				// increment horizontal count and get vertical
				startDim[0]++;
				Block2 below;
				below = c.getNeighbor(2);
				int count = 1;

				// get vertical dimension of down column
				while (below != null)
				{
					count += 1;
					below = below.getNeighbor(2);
				}

				if (startDim[0] == 1)
				{
					// first column always determines height at this stage
					startDim[1] = count;
				}
				else
				{	// otherwise column height is smaller of column height and previous columns
					startDim[1] = Math.min(count, startDim[1]);
				}
				count = startDim[0] * startDim[1];

				if (currBest < count)
				{
					currBest = count;
					markers[0] = seed;
					markers[1] = c;
					System.arraycopy(startDim, 0, dimensions, 0, 2);
				}
			}
		}
		while ((seed = seed.getNeighbor(1)) != null);

		return currBest;
	}
	
}
