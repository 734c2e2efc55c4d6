/*
 * Walks fixed-size subsets of cell indices held in a bit set. It moves to the next subset of equal
 * size and notifies each Vertex whose membership changes, so that the Vertex can update this
 * object's state. computeBounds derives a min and a max bound, isBetterThan ranks arrangements on
 * them, and fillIndices reads the subset back in ascending order.
 */
package app.layout2;

import java.util.BitSet;

public final class Arrangement
{
    double  offset = 0.0;
    private double  minBound, maxBound;
    double[]  bounds;
    

    private BitSet    bits;
    private double[]  savedBounds = null;

    //----------------------------------------------------------------------------------------------

    public Arrangement(int include, int limit)
    { 
        minBound = -Double.MAX_VALUE;
        bounds = new double[2];
        bits = new BitSet(limit);
        bits.set(0,include);
    }

    /**
     * Used by advance(true, ...): bits and both arrays are duplicated, minBound is reset, and
     * offset and maxBound start at zero.
     */
    private Arrangement(Arrangement rhs)
    {
        minBound = -Double.MAX_VALUE;
        bits = (BitSet) rhs.bits.clone();
        if (rhs.savedBounds != null)
            savedBounds = copyArray(rhs.savedBounds);
        
        bounds = copyArray(rhs.bounds);
    }

    private static double[] copyArray(double[] source)
    {
        double[] copy = new double[source.length];
        System.arraycopy(source,0,copy,0,source.length);
        return copy;
    }
    
    //----------------------------------------------------------------------------------------------

    public final void computeBounds(double[] bounds)
    {
        // Needs four caller values against the two in this.bounds; minBound and maxBound become
        // the smaller and the larger of the two axis margins.
        double xMin = Math.min(bounds[0] - this.bounds[0], bounds[1] + this.bounds[0]);
        double yMin = Math.min(bounds[2] - this.bounds[1], bounds[3] + this.bounds[1]);
 
        if (xMin < yMin)
        {
            maxBound = yMin;
            minBound = xMin;
        }
        else
        {
            maxBound = xMin;
            minBound = yMin;
        }
    }


	public final Arrangement advance(boolean clone, Vertex[] cells)
	{
        Arrangement tst = clone ? new Arrangement(this) : this;

        Vertex[] V  = cells;
        Arrangement v = tst;
        int    n = v.bits.nextSetBit(0);
        int    m = v.bits.nextClearBit(n+1);
        // Bits n..m-1 form the lowest run of set bits; once m reaches the cell count no next
        // subset exists and advance returns null.
        boolean  sentinel = m < V.length;

        if (sentinel)
        {        
            BitSet  fold = new BitSet(m);
            // fold marks the indices below m that flip. For bits {1,2}, n=1 and m=3, so fold is
            // {0,1,2}: V[0] is added, V[1] and V[2] are subtracted, then the bits become {0,3} and
            // V[3] is added.
            fold.set(0,m-1-n);
            fold.xor(v.bits);

            for (int i = fold.nextSetBit(0); 0 <= i && i < m; i = fold.nextSetBit(i+1))
                if (v.bits.get(i))
                     V[i].subtractFrom(v);
                else V[i].addToAccum(v);

            v.bits.set(0,m-1-n);
            v.bits.clear(m-1-n,m);
            v.bits.set(m);

            V[m].addToAccum(v);
        }

        return sentinel ? tst : null;
    }

    //----------------------------------------------------------------------------------------------

    public final double fillIndices(int[] indices)
    {
        int i = -1;

        for (int j = 0; j < indices.length; j++)
            indices[j] = i = bits.nextSetBit(i+1);

        return minBound;
    }

    public final boolean isBetterThan(Arrangement that)
    {
        boolean  rslt;

        // The larger minBound wins, then the larger maxBound, then the smaller offset; only exact
        // ties fall through to the next key.
        if (!(rslt = 0 < minBound - that.minBound))
        {
            if (rslt = minBound - that.minBound == 0.0)
            {
                if (!(rslt = 0 < maxBound - that.maxBound))
                    if (rslt = maxBound - that.maxBound == 0.0)
                        rslt = offset < that.offset;
            }
        }

        return rslt;
    }

}
