package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;

/**
 * Two blocks that stood side by side (horizontal) or one above the other, each halved across that
 * direction and joined the other way: one band holds half of the first block followed by half of
 * the second, the next band the same halves in the other order. The bands lock into each other,
 * and the layout keeps every cell of both blocks.
 */
public final class MergedBlock implements Layout
{
    private final boolean horizontal;
    private final PageLayout first;
    private final PageLayout second;
    private final int count;
    private Vertex[] points = null;
    private int index = 0;
    private CoverCandidate[] segments = null;

    /**
     * first and second are the halved blocks.
     */
    public MergedBlock(final boolean horizontal, final PageLayout first, final PageLayout second)
    {
        this.horizontal = horizontal;
        this.first = first;
        this.second = second;
        this.count = 2 * (first.cellCount() + second.cellCount());
    }

    @Override
    public final void setOptions(final JCheckBox b1, final JCheckBox b2)
    {
    }

    /**
     * Length of a band along the pairing direction and its depth across it.
     */
    private double bandLength()
    {
        return this.horizontal ? this.first.getTotalWidth() + this.second.getTotalWidth()
            : this.first.getTotalHeight() + this.second.getTotalHeight();
    }

    private double bandDepth()
    {
        return this.horizontal ? Math.max(this.first.getTotalHeight(), this.second.getTotalHeight())
            : Math.max(this.first.getTotalWidth(), this.second.getTotalWidth());
    }

    private double length(final PageLayout p)
    {
        return this.horizontal ? p.getTotalWidth() : p.getTotalHeight();
    }

    /**
     * Where the centre of a block lies: along the band from its start, and across by the band's
     * offset (-1 for the first band, +1 for the second).
     */
    private double[] centre(final double along, final int band)
    {
        final double a = along - 0.5 * this.bandLength();
        final double c = band * 0.5 * this.bandDepth();
        return this.horizontal ? new double[] { a, c } : new double[] { c, a };
    }

    /**
     * The four blocks in the order their cells are listed: first and second in the lower band,
     * second and first in the upper band, each as its centre.
     */
    private double[][] centres()
    {
        final double lf = this.length(this.first);
        final double ls = this.length(this.second);
        return new double[][] { this.centre(0.5 * lf, -1), this.centre(lf + 0.5 * ls, -1), this.centre(0.5 * ls, 1),
            this.centre(ls + 0.5 * lf, 1) };
    }

    private Vertex[] ensurePoints()
    {
        if (this.points == null)
        {
            this.points = new Vertex[this.count];
            final double[][] c = this.centres();
            final PageLayout[] order = { this.first, this.second, this.second, this.first };
            int n = 0;
            for (int b = 0; b < 4; b++)
            {
                for (final Vertex slot : order[b].buildSlots())
                {
                    this.points[n++] = new Vertex(c[b][0], c[b][1], slot);
                }
            }
        }
        return this.points;
    }

    /**
     * The four block boxes, each as [x0, y0, x1, y1].
     */
    @Override
    public final double[] computeExtents(final PanelModel specs)
    {
        final boolean square = specs.getBase() == specs.getVolume() && specs.getCorner() == specs.getLength();
        final double[][] c = this.centres();
        final PageLayout[] order = { this.first, this.second, this.second, this.first };
        final double[] rect = new double[16];
        for (int b = 0; b < 4; b++)
        {
            final double[] r = order[b].computeHalfExtentsAt(square, specs.getBase(), specs.getCorner());
            rect[4 * b] = c[b][0] + r[0];
            rect[4 * b + 1] = c[b][1] + r[1];
            rect[4 * b + 2] = c[b][0] + r[2];
            rect[4 * b + 3] = c[b][1] + r[3];
        }
        return rect;
    }

    /**
     * Each element of data must be a SceneSampler; scenes that are this layout or have another
     * cell count are skipped. Only candidates with area are kept, sorted.
     */
    @Override
    public final void updateCandidates(final boolean makeRects, final PanelModel specs, final ArrayList data)
    {
        final double[] own = this.computeExtents(specs);
        final ArrayList candidates = new ArrayList();
        for (final Iterator iter = data.iterator(); iter.hasNext();)
        {
            final SceneSampler plan = (SceneSampler) iter.next();
            final Layout scene = plan.getScene();
            if (scene != this && scene.cellCount() == this.count)
            {
                final double[] rect = makeRects ? scene.computeExtents(specs) : null;
                final CoverCandidate sample = CoverCandidate.bestWithFallback(rect, this.ensurePoints(), specs, own, scene.cells());
                if (sample.hasArea())
                {
                    candidates.add(sample);
                }
            }
        }
        this.segments = CoverCandidate.sortCandidates(candidates);
    }

    @Override
    public final double[] xRange(final PanelModel specs)
    {
        final double dx = this.horizontal ? this.bandLength() : 2.0 * this.bandDepth();
        return new double[] { -0.5 * dx, 0.5 * dx };
    }

    @Override
    public final double[] yRange(final PanelModel specs)
    {
        final double dy = this.horizontal ? 2.0 * this.bandDepth() : this.bandLength();
        return new double[] { -0.5 * dy, 0.5 * dy };
    }

    @Override
    public final double area(final PanelModel specs)
    {
        return specs.getPlyCount() * specs.getHeight();
    }

    @Override
    public final int cellCount()
    {
        return this.count;
    }

    @Override
    public final int cellCountScaled(final int m)
    {
        return this.count * m;
    }

    @Override
    public final Vertex[] cells()
    {
        return this.ensurePoints();
    }

    @Override
    public final Vertex[] currentCells()
    {
        return SceneSampler.selectFloors(this.index, this.segments);
    }

    @Override
    public final CoverCandidate[] candidates()
    {
        return this.segments;
    }

    /**
     * Null when there are no candidates; otherwise the index is clamped and kept.
     */
    @Override
    public final CoverCandidate currentCandidate()
    {
        CoverCandidate current = null;
        if (this.segments != null && 0 < this.segments.length)
        {
            this.index = Math.min(this.segments.length - 1, Math.max(0, this.index));
            current = this.segments[this.index];
        }
        return current;
    }

    @Override
    public final void setCandidateIndex(final int candidateIndex)
    {
        this.index = candidateIndex;
    }

    @Override
    public final int candidateIndex()
    {
        return this.index;
    }
}
