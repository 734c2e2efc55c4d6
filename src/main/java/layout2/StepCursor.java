/*
 * Tracks a Block2's step count as a position on a grid, where position = stride * count, and
 * writes count changes back to node.number so the block and the cursor stay in step; cursors order
 * by position, then by stride.
 */
package layout2;

final class StepCursor implements Comparable {
    private int count;
    double position;
    double stride;
    Block2 owner;

    StepCursor(PalletPanel2 pallet, Block2 node) {
	this.owner    = node;
	this.count    = node.number;
	this.stride   = node.scale;
	this.position = this.stride * this.count;
    }

    // moves forward by whole strides towards target; true if it moved
    final boolean advance(double target) {
	// The division truncates toward zero, so with position 6, stride 2 and target 9 the jump is 1
	// and position becomes 8; a target behind position gives a negative jump that moves back but
	// returns false.
	int jump = (int)
	    ((target + 1e-10
	      - this.position) / this.stride);

	this.count += jump;
	owner.number = this.count;
	this.position = this.stride * this.count;

	if (jump > 0) return true;
	return false;
    }

    final double clampAhead(double target) {
	if (this.position + this.stride + 1e-10 < target) {
	    target = this.position + this.stride;
	}
	return target;
    }

    final double clampBehind(double target) {
	if (1 < this.count) {
	    target = Math.min(this.position - this.stride, target);
	}
	return target;
    }

    final void retreat(double target) {
	// The first condition keeps count from dropping below 1.
	if (1 < this.count
	    && (this.position - this.stride < target + 1e-10)) {

	    this.count--; owner.number--;
	    this.position -= this.stride;
	}
    }

    @Override
    public final int compareTo(Object o) {
	StepCursor that = (StepCursor)o;
	int outcome = 0; double val = this.position - that.position;
	if (0 == val) {
	    val = this.stride - that.stride;
	}
	if (val < 0.0) {
	    outcome--;
	} else if (0.0 < val) {
	    outcome++;
	}
	return outcome;
    }
}
