/*
 * Branches over edge selections of a CubeTopology, walking its sorted candidates downward by
 * level. Each Cover owns copies of the marked-edge flags and per-side counts; collectChildren
 * marks edges and adds forked covers to its list, and fillCounts recomputes counts from candidates
 * up to the current level.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Arrays;

final class Cover
{
    private boolean[] visited;
    private int[] counts;
    private int level;
    double bound;
    private CubeTopology owner;
    
    Cover(final CubeTopology outer)
    {
        this.owner = outer;
        this.visited = new boolean[outer.edges.size()];
        this.counts = new int[6];
        System.arraycopy(outer.layerCounts, 0, this.counts, 0, 6);
        // Starting one past the last candidate lets the first decrement in collectChildren land on
        // the last index.
        this.level = outer.sortedCandidates.length;
    }

    /**
     * Forked copy of the parent's flags and counts with one extra edge marked and its side's count
     * reduced by one.
     */
    private Cover(final CubeTopology outer, final Edge first, final Cover parent)
    {
        this.owner = outer;
        this.visited = new boolean[outer.edges.size()];
        this.counts = new int[6];
        System.arraycopy(parent.visited, 0, this.visited, 0, this.visited.length);
        System.arraycopy(parent.counts, 0, this.counts, 0, 6);
        this.level = parent.level;
        this.visited[first.index] = true;
        --this.counts[first.sideIndex];
    }
    
    /**
     * Counts are zeroed before candidates 0 through level propagate into them, so nothing left
     * from the descent survives.
     */
    final void fillCounts(final double[] bounds)
    {
        Arrays.fill(this.counts, 0);
        this.owner.applyCandidate(this.owner.sortedCandidates[this.level]);
        for (int x = 0; x <= this.level; ++x)
        {
            final Candidate candidate = this.owner.sortedCandidates[x];
            candidate.propagate(this.visited, this.counts, bounds);
        }
    }
    
    /**
     * The loop stops only when a candidate has no from edge or a count check clears relevant.
     */
    final void collectChildren(final ArrayList output)
    {
        boolean relevant;
        do
        {
            --this.level;
            final Candidate candidate = this.owner.sortedCandidates[this.level];
            this.bound = candidate.length;
            final Edge first = candidate.from;
            relevant = (first != null);
            if (relevant && !this.visited[first.index])
            {
                // An edge is marked only while its side keeps more than one; e.g. a count of 3 on
                // first's side and 1 on second's side marks first, drops that count to 2 and
                // continues.
                boolean isolated = 1 < this.counts[first.sideIndex];
                final Edge second;
                if ((second = candidate.to) == null)
                {
                    relevant = isolated;
                }
                else if (this.visited[second.index])
                {
                    isolated = false;
                }
                else if (this.counts[second.sideIndex] <= 1)
                {
                    relevant = isolated;
                }
                else if (isolated)
                {
                    // branch: one cover takes the second edge, this one keeps going without it
                    output.add(new Cover(this.owner, second, this));
                }
                else
                {
                    this.visited[second.index] = true;
                    --this.counts[second.sideIndex];
                }
                if (isolated)
                {
                    this.visited[first.index] = true;
                    --this.counts[first.sideIndex];
                }
            }
        } while (relevant);
    }
}
