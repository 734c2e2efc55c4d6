/*
 * Groups the PolygonCells that share the highest weight score. It records in the flipped bit set
 * which members are drawn mirrored, and which source indices contributed on the left or on the
 * right. Clusters with equal scores merge by appending members. freeze copies the members into an
 * array, and draw renders the frozen parts of a sampler's coverage cluster as red spans.
 */
package app.layout2;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;

import render.PolygonCell;

public final class Cluster
{
    private  double  score;
    public   BitSet  leftIndices;
    public   BitSet  rightIndices;

    private  BitSet  flipped;
    private  ArrayList<PolygonCell>  members;
    private  PolygonCell[]           parts;

    //----------------------------------------------------------------------------

    public Cluster()
    {
	    leftIndices   =  new BitSet();
	    rightIndices  =  new BitSet();
        flipped       =  new BitSet();

        score    = 0;
        members  = new ArrayList<PolygonCell>();
        parts    = null;
        score = -1.0d;
    }

    public Cluster(boolean flipped, int index)
    {
	    leftIndices   =  new BitSet();
	    rightIndices  =  new BitSet();
        this.flipped  =  new BitSet();

        score    = 0;
        members  = new ArrayList<PolygonCell>();

        parts    = null;

        // A single-index cluster with no members; the flipped argument chooses which index set
        // records the index.
        if (flipped) this.rightIndices.set(index);
        else         this.leftIndices.set(index);
    }

    public Cluster(boolean rightHanded, Vertex gamut, int index, Iterator<PolygonCell> maxIter, StackLayout layout)
    {
	    rightIndices  =  new BitSet();
        leftIndices   =  new BitSet();
        flipped       =  new BitSet();
 
        score    = 0;
        members  = new ArrayList<PolygonCell>();

        PolygonCell s;
        double    span;

        // The iterator must yield at least one cell, and the first cell seeds the score.
        s = maxIter.next();

        // When right-handed, every kept member is marked flipped and weights use the layout span
        // instead of the gamut weight.
        if (rightHanded)
        {
            flipped.set(0);
            span = layout.span;
        }
        else
        {
            span = gamut.totalWeight;
        }

        members.add(s);
        score = s.weightOf(span);

        while (maxIter.hasNext())
        {
            s = maxIter.next();

            double  tst = s.weightOf(span);

            // Scores within 1.0e-4 count as ties and join the cluster; a strictly higher score
            // discards all earlier members and restarts the cluster with this cell.
            if (Math.abs(tst - score) < 1.0e-4)
            {
                if (rightHanded) flipped.set(members.size());
                members.add(s);
            }
            else if (score < tst)
            {
                score = tst;

                rightIndices.clear();
                leftIndices.clear();
                flipped.clear();
                members.clear();

                if (rightHanded) flipped.set(0);

                members.add(s);
            }
        }

        if (rightHanded)
        {
            rightIndices.set(index);
        }
        else
        {
            leftIndices.set(index);
        }
    }

    //----------------------------------------------------------------------------

    public final double  totalSize()
    {
        double  area = 0;

        for (PolygonCell t : members) area += t.getArea();

        return area;
    }

    public final Cluster  merge(Cluster c)
    {
        Cluster  rslt = c;

        // Equal scores fold this cluster into c and return c; otherwise the higher-scoring cluster
        // is returned untouched.
        if (Math.abs(rslt.score - score) < 1.0e-4)
        {
            Iterator<PolygonCell>  mItr = members.iterator();
            rslt.leftIndices.or(leftIndices);
            rslt.rightIndices.or(rightIndices);

            BitSet  fps1 =  flipped;
            BitSet  fps2 =  rslt.flipped;

            int  i = 0;
            while (mItr.hasNext())
            {
                // Flip flags are re-indexed to c's member positions: if c holds 2 members and this
                // cluster's member 1 is flipped, c's bit 3 is set.
                if (fps1.get(i)) fps2.set(rslt.members.size());

                ++i;
                rslt.members.add(mItr.next());
            }
        }
        else if (rslt.score < score)
        {
            rslt  =  this;
        }

        return  rslt;
    }

    public final void  freeze()
    {
        // parts is filled only here, so the coverage cluster must be frozen before draw is called.
        parts  = new PolygonCell[members.size()];
        members.toArray(parts);
    }

    public final double  getScore()
    {
        return  score;
    }

    public final double  totalWeight()
    {
        double sum = 0.0;

        if (0 < members.size())
        {
            for (PolygonCell t : members)
                sum += t.getArea();
        }

        return  sum;
    }

    public static  void draw(SceneSampler sampler, double g, GL2 gl)
    {
        // Unflipped parts span g+0.1 to g+1.0 and flipped parts the mirrored range, so g=0 gives
        // 0.1..1.0 versus -1.0..-0.1.
        float g1 =  (float)  (g + 0.1d);
        float g2 =  (float)  (g + 1.0d);

		float  ng1  = -g1;
		float  ng2  = -g2;
  
        SceneSampler.applyRedColor(gl);

        Cluster cluster =  sampler.coverage;
        for (int k  = 0; k < cluster.parts.length; k++)
        {
            if (cluster.flipped.get(k))
            {
       		    cluster.parts[k].draw(ng2,ng1,gl);
            }
            else cluster.parts[k].draw(g1, g2,gl);
        }
    }

}
