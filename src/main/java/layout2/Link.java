/*
 * Measures how two package boxes could be placed side by side and picks the cheapest move. The
 * constructor probes each box against the other on four sides, storing per-side displacements in
 * forwardCandidates (which move start) and backwardCandidates (which move end), and registers the
 * link in the shared matrix only when some placement exists. ensureExtent ranks the candidates by
 * their larger, then smaller, absolute component and records the winning direction, which
 * pickBetter and compareTo rely on; toPath needs that ranking to have run first. findCandidates
 * instead weighs moving a free end onto an end of an existing single-row or single-column block.
 */
package layout2;

import java.util.ArrayList;

// Request to join two groups of packages, or displace a loner
final class Link implements Comparable {
  private PackageBox  start;
  private PackageBox  end;
  double[][]  forwardCandidates;
  double[][]  backwardCandidates;
  private int startSide;
  private int endSide;
  private double[]    extent      = null;
  private int         direction   = -1;
  private boolean  flipped;
  private PalletPanel owner;

  /**
   * flipped decides which panel limit is the horizontal step; with flipped false the horizontal
   * offsets are plus or minus boxDepthLimit.
   */
  Link(PalletPanel owner, boolean flipped, PackageBox start, PackageBox end, Link[][] links) {
    this.owner       = owner;
    this.forwardCandidates  = new double[4][];
    this.backwardCandidates = new double[4][];
    this.flipped     = flipped;
    double width;
    double depth;
    if (flipped) {
      width  = owner.boxWidthLimit;
      depth  = owner.boxDepthLimit;
    }
    else {
      width  = owner.boxDepthLimit;
      depth  = owner.boxWidthLimit;
    }
    // move holds start minus end in bounds slots 0 and 3; it is negated before the second pass so
    // it describes end relative to start.
    double[] move = new double[2];
    move[0]   = start.bounds[0] - end.bounds[0];
    move[1]   = start.bounds[3] - end.bounds[3];
    boolean[] sides = new boolean[4];
    // Each probe pairs an offset with the slot it fills: -width fills 1, +width 0, -depth 3,
    // +depth 2; the sides array is shared by both passes.
    start.tryPlaceAt(-width, 0.0, move, 1, end, backwardCandidates, sides);
    start.tryPlaceAt( width, 0.0, move, 0, end, backwardCandidates, sides);
    start.tryPlaceAt( 0.0, -depth, move, 3, end, backwardCandidates, sides);
    start.tryPlaceAt( 0.0,  depth, move, 2, end, backwardCandidates, sides);
    // Only the first flagged side is kept, and its flag is cleared before the array is reused by
    // the second pass.
    this.endSide  = indexOfFirstSet(sides);
    move[0]  = -move[0];
    move[1]  = -move[1];
    end.tryPlaceAt(-width,  0.0,   move, 1, start, forwardCandidates, sides);
    end.tryPlaceAt( width,  0.0,   move, 0, start, forwardCandidates, sides);
    end.tryPlaceAt( 0.0,   -depth, move, 3, start, forwardCandidates, sides);
    end.tryPlaceAt( 0.0,    depth, move, 2, start, forwardCandidates, sides);
    this.startSide  = indexOfFirstSet(sides);
    boolean  valid = false;
    // The loop stops at the first slot holding a candidate in either array; with no candidates,
    // start and end stay unset and the matrix is untouched.
    for (int i = 0; (! valid) && (i < forwardCandidates.length); i += 1) {
      valid  |= (forwardCandidates[i] != null);
      valid  |= (backwardCandidates[i] != null);
    }
    if (valid) {
      // Record the linked packages
      this.start         = start;
      this.end           = end;
      // The matrix is indexed by end's visited value first, then by start's.
      links[end.visited][start.visited]  = this;
      // Neighbours are recorded only when the second pass flagged a side, the same test isLinked
      // reports.
      if (startSide >= 0) {
        start.setNeighbor(startSide, end);
        end.setNeighbor(endSide, start);
      }
    }
  }

  // True when exactly one end belongs to a group
  final boolean hasMixedEnds() {
    return (((start.group == null) && (end.group != null))
            || ((start.group != null) && (end.group == null)));
  }

  @Override
  final public String toString() {
    // Each end prints whether it is ungrouped, its visited index and its coordinates.
    String  result  = String.valueOf(start.group == null) + " " + start.visited + start.coordinateText();
    result  = result + " & ";
    result  = result + String.valueOf(end.group == null) + " " + end.visited + end.coordinateText();
    return result;
  }

  final Block toPath() {
    Block block;
    // Directions 0 to 3 come from forwardCandidates and move start; 4 to 7 come from
    // backwardCandidates, so 4 is removed and the ends swap roles.
    if (direction < 4) {
      block  = makePath(direction, forwardCandidates, start, end);
    }
    else {
      block  = makePath(direction - 4, backwardCandidates, end, start);
    }
    return block;
  }
  
  private Block makePath(int type, double[][] moves, PackageBox nearer, PackageBox father) {
    Block block  = null;
    // The nearer box is moved before the Block is built; cases 0 and 3 pass father first, 1 and 2
    // pass nearer first, and 2 and 3 set the Block flag true.
    nearer.translate(moves[type]);
    switch (type) {
    case 0: {
      block  = new Block(owner, flipped, false, father, nearer);
      break;
    }
    case 1: {
      block  = new Block(owner, flipped, false, nearer, father);
      break;
    }
    case 2: {
      block  = new Block(owner, flipped, true, nearer, father);
      break;
    }
    case 3: {
      block  = new Block(owner, flipped, true, father, nearer);
      break;
    }
    }
    return block;
  }

  // Keeps the link with the smaller extent among links whose ends are both ungrouped
  final Link pickBetter(Link best) {
    // Links with a grouped end never compete; the first eligible link computes its extent here,
    // later ones inside compareExtent.
    if ((start.group == null) && (end.group == null)) {
      if (best == null) {
        best  = this;
        ensureExtent();
      }
      else if (this.compareExtent(best) < 0) {
        best  = this;
      }
    }
    return best;
  }

  final PackageBox soleFreeEnd() {
    PackageBox  result  = null;
    // Returns start only when it was placed on side 1 with no neighbour on side 0; endSide is
    // checked only when startSide is not 1.
    if ((start.group == null) && (end.group == null)) {
      if (startSide == 1) {
        if (start.getNeighbor(0) == null) {
          result  = start;
        }
      }
      else if (endSide == 1) {
        if (end.getNeighbor(0) == null) {
          result  = end;
        }
      }
    }
    return result;
  }

  final boolean isLinked() {
    return (startSide >= 0);
  }

  final Displacement findCandidates(ArrayList blocks, Displacement dd) {
    // Only single-row or single-column blocks are considered, at their two end cells; other blocks
    // and an empty list leave dd unchanged.
    for (int bin = 0; bin < blocks.size(); bin += 1) {
      Block block = (Block)blocks.get(bin);
      PackageBox[][]  boxes   = block.cells;
      if (boxes.length == 1) {
        // only one row
        Displacement  first = considerCandidate(true, 1, boxes[0][0], block, dd);
        Displacement  other = considerCandidate(true, 0, boxes[0][block.cols - 1], block, first);
        if (other == null || other == dd) {
          first  = considerCandidate(false, 1, boxes[0][0], block, dd);
          other  = considerCandidate(false, 0, boxes[0][block.cols - 1], block, first);
        }
        dd = other;
      }
      else if (block.cols == 1) {
        // only one column
        Displacement  first = considerCandidate(true, 2, boxes[0][0], block, dd);
        Displacement  other = considerCandidate(true, 3, boxes[boxes.length - 1][0], block, first);
        if (other == null || other == dd) {
          first  = considerCandidate(false, 2, boxes[0][0], block, dd);
          other  = considerCandidate(false, 3, boxes[boxes.length - 1][0], block, first);
        }
        dd = other;
      }
    }
    return dd;
  }

  // Prepare a move if necessary and compare to best so far if any
  private Displacement considerCandidate(boolean outbound, int direction, PackageBox blockPack, Block block, Displacement best) {
    Displacement  candidate = best;
    // The end found in the block stays put; the other end moves by the displacement stored for
    // that direction, and only if it is ungrouped.
    if (blockPack == start) {
      // Move the end package when it is ungrouped
      if ((end.group == null) && (backwardCandidates != null) && (backwardCandidates[direction] != null)) {
        candidate  = new Displacement(owner, outbound, direction, end, block, backwardCandidates[direction]);
      }
    }
    else if (blockPack == end) {
      // Or the start package
      if ((start.group == null) && (forwardCandidates != null) && (forwardCandidates[direction] != null)) {
        candidate  = new Displacement(owner, outbound, direction, start, block, forwardCandidates[direction]);
      }
    }
    // A fresh candidate replaces best only when there is none yet or its magnitude compares
    // smaller.
    if ((candidate != best) && ((best == null) || (candidate.compareMagnitude(best) < 0))) {
      best  = candidate;
    }
    return best;
  }

  // Returns the index of the first set flag and clears it; -1 if none is set
  final private static int indexOfFirstSet(boolean[] values) {
    int indexOfFirstTrue  = -1;
    for (int idx = 0; idx < values.length; idx += 1) {
      if (values[idx]) {
        values[idx]        = false;
        indexOfFirstTrue   = idx;
        // Setting idx to the length ends the loop after the first hit, so only that one flag is
        // cleared.
        idx                = values.length;
      }
    }
    return indexOfFirstTrue;
  }
  
  // Lazily finds the smallest candidate displacement as (smaller, larger) magnitudes
  private double[] ensureExtent() {
    if (extent == null) {
      extent     = new double[2];
      // Float.MAX_VALUE seeds both slots so any stored candidate beats it; direction stays -1 if
      // neither array holds a candidate.
      extent[0]  = Float.MAX_VALUE;
      extent[1]  = Float.MAX_VALUE;
      scanDirections(0, forwardCandidates);
      scanDirections(4, backwardCandidates);
    }
    return extent;
  }

  // Save direction of new best
  private void scanDirections(int offset, double[][] candidates) {
    if (candidates != null) {
      for (int scan = 0; scan < 4; scan += 1) {
        double[]  displacement = candidates[scan];
        boolean newBest = (displacement != null);
        if (newBest) {
            // Components are ordered by absolute size; for example (3, -1) becomes minor 1, major
            // 3, and a later (2, 2) wins because its major 2 is below 3.
            double  minor = Math.abs(displacement[1]);
            double  major = Math.abs(displacement[0]);
            if (major < minor) {
              newBest  = updateExtent(major, minor);
            }
            else {
              newBest  = updateExtent(minor, major);
            }
        }
        if (newBest) {
          direction  = offset + scan;
        }
      }
    }
  }

  // Record the candidate when it is smaller than the current extent
  private boolean updateExtent(double minor, double major) {
    // The larger component is compared first and the smaller breaks ties; an exact tie is not a
    // new minimum, so the earlier direction is kept.
    double  diff  = major - extent[1];
    if (diff == 0.0) {
      diff  = minor - extent[0];
    }
    boolean newMinimum  = (diff < 0.0);
    if (newMinimum) {
      extent[1]  = major;
      extent[0]  = minor;
    }
    return newMinimum;
  }

  private int compareExtent(Link other) {
    double[]  a     = ensureExtent();
    double[]  b     = other.ensureExtent();
    // Uses the same ordering as updateExtent, reduced to -1, 0 or 1; computing both extents also
    // fixes each link's direction.
    double    diff  = a[1] - b[1];
    if (diff == 0.0) {
      diff   = a[0] - b[0];
    }
    int  result = 0;
    if (diff < 0.0) {
      result = result - 1;
    }
    else if (0.0 < diff) {
      result = result + 1;
    }
    return result;
  }
  
  @Override
  final public int compareTo(Object t) {
    return compareExtent((Link)t);
  }
}
