/*
 * Describes one way to grow a PlacedBlock by adding a Block2 at one end of the holder's single row
 * or single column, moving either the new block or the existing ones by a direction vector.
 * attach() performs the insertion and then sets the block's group to the holder. The sorted
 * absolute direction components let candidates be ordered so that the smallest displacement comes
 * first.
 */
package layout2;

import java.util.Arrays;

final class EdgeCandidate implements Comparable {
    private double[] direction;
    private Block2   target;
    private PlacedBlock   holder;
    private int      mode;
    private boolean  forward;
    /**
     * Absolute x and y components of direction, sorted ascending so that index 1 holds the larger
     * one; the constructor fills it and comparison reads it.
     */
    private double[] magnitudes = new double[2];

    EdgeCandidate
	(PalletPanel2 pallet, boolean ahead, int mode, Block2 target, 
	 PlacedBlock holder, double[] direction) {

	this.forward   = ahead;
	this.mode      = mode;
	this.holder    = holder;
	this.target    = target;
	this.direction = direction;

	this.magnitudes[0] = Math.abs(direction[0]);
	this.magnitudes[1] = Math.abs(direction[1]);
	// Sorting makes comparison independent of which axis dominates, e.g. direction (-3, 1) gives
	// {1, 3}.
	Arrays.sort(this.magnitudes);
    }


    /**
     * Modes 0 and 1 extend the row nodes[0] and increment columns; modes 2 and 3 extend the
     * one-wide column nodes[i][0]. When forward, only target moves; otherwise every existing block
     * moves, target stays put, and target goes to the opposite end from where the forward case of
     * the same mode would put it. Other modes change nothing but the group.
     */
    final void attach() {
	Block2[][] rs;
	int[] i = new int[1];

	switch (this.mode) {
	case 0:
	    if (this.forward) {
		PlacedBlock strip = holder;

		target.shift(direction);

		Block2[] col = new Block2[strip.columns + 1];
		col[strip.columns] = target;
		System.arraycopy(strip.nodes[0], 0, col, 0, strip.columns);
		strip.columns ++;

		strip.nodes[0] = col;
	    } else {
		Block2 b;
		PlacedBlock strip = holder;

		Block2[] col   = strip.nodes[0];
		for (i[0] = 0; i[0] < strip.columns; i[0]++) {
		    // Existing blocks move instead of target, so target keeps its place and becomes the
		    // new first column.
		    b = col[i[0]]; b.shift(direction);
		}

		col = new Block2[1 + strip.columns];
		col[0] = target;
		System.arraycopy(strip.nodes[0], 0, col, 1, strip.columns);
		strip.columns ++;

		strip.nodes[0] = col;
	    }
	    break;
	case 1:
	    if (this.forward) {
		PlacedBlock strip = holder;

		target.shift(direction);

		Block2[] col = new Block2[strip.columns + 1];
		col[0] = target;
		System.arraycopy(strip.nodes[0], 0, col, 1, strip.columns);
		strip.columns ++;

		strip.nodes[0] = col;
	    } else {
		Block2 q;
		PlacedBlock strip = holder;

		Block2[] col = strip.nodes[0];
		for (int k = 0; k < strip.columns; k++) {
		    q = col[k]; q.shift(direction);
		}

		col = new Block2[1 + strip.columns];
		System.arraycopy(strip.nodes[0], 0, col, 0, strip.columns);
		col[strip.columns] = target;
		strip.columns++;
		strip.nodes[0] = col;
	    }
	    break;

	case 2:
	    if (this.forward) {
		PlacedBlock strip = holder;

		target.shift(direction);

		// Builds a column one taller with target in row 0.
		rs = new Block2[strip.nodes.length + 1][1];

		rs[0][0] = target;
		for (i[0] = 0; i[0] < strip.nodes.length; i[0]++) {
		    rs[1 + i[0]][0] = strip.nodes[i[0]][0];
		}

		strip.nodes = rs;
	    } else {
		Block2 q;
		PlacedBlock rm = holder;

		for (i[0] = 0; i[0] < rm.nodes.length; i[0]++) {
		    q = rm.nodes[i[0]][0]; q.shift(direction);
		}

		rs = new Block2[rm.nodes.length + 1][1];

		for (i[0] = 0; i[0] < rm.nodes.length; i[0]++) {
		    rs[i[0]][0] = rm.nodes[i[0]][0];
		}

		rs[rm.nodes.length][0] = target;

		rm.nodes = rs;
	    }
	    break;

	case 3:
	    if (this.forward) {
		PlacedBlock strip = holder;

		target.shift(direction);

		rs = new Block2[strip.nodes.length + 1][1];

		rs[strip.nodes.length][0] = target;
		for (int j = 0; j < strip.nodes.length; j++) {
		    rs[j][0] = strip.nodes[j][0];
		}

		strip.nodes = rs;
	    } else {
		Block2 q;
		PlacedBlock rm = holder;

		for (i[0] = 0; i[0] < rm.nodes.length; i[0]++) {
		    q = rm.nodes[i[0]][0]; q.shift(direction);
		}

		rs = new Block2[rm.nodes.length + 1][1];

		for (i[0] = 0; i[0] < rm.nodes.length; i[0]++) {
		    rs[1 + i[0]][0] = rm.nodes[i[0]][0];
		}

		rs[0][0] = target;

		rm.nodes = rs;
	    }
	    break;
	default:
	    break;
	}

	// Runs for every mode, including unknown ones, so target always refers to holder afterwards.
	this.target.group = this.holder;
    }

    // compares by the larger magnitude, then the smaller one; on a tie a forward candidate sorts first
    public final int compareMagnitude(EdgeCandidate that) {
	double val1 = this.magnitudes[1] - that.magnitudes[1];
	if (0.0 == val1) {
	    val1 =  this.magnitudes[0] - that.magnitudes[0];
	}

	int outcome = 0;
	if (val1 < 0.0) {
	    outcome = -1;
	} else if (0.0 < val1) {
	    outcome =  1;
	} else if (this.forward && !that.forward) {
	    outcome = -1;
	} else if (!this.forward && that.forward) {
	    outcome =  1;
	}

	return outcome;
    }

    @Override
    public final int compareTo(Object o){return compareMagnitude((EdgeCandidate)o);}

}
