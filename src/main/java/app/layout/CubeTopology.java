package app.layout;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Arrays;

import app.pallet2.Term;

/**
 * The camera of a SceneView and the dimension labels it draws over the GL picture. The eight
 * corners of the scene's bounding box come in through visit (in the order of
 * ShapeMesh.outlineIndices, so corner bit 1 is +x, bit 2 is +y and bit 4 is +z). The twelve box
 * sides fall into five classes: the vertical sides, the top sides along x and z, and the bottom
 * sides along x and z. A pick id table gives for each class (index 1 to 4) the label slot its
 * dimension is written with; slot 5 keeps a class unlabelled, and the vertical sides always use
 * slot 0. For each labelled slot one side on the outline of the projected box is chosen, the one
 * whose label keeps the most room to the other labels (Candidate, Cover).
 */
public final class CubeTopology
{
    /** Label slot of a side class that is not labelled. */
    static final int HIDDEN = 5;

    /** Box whose bottom repeats the top: height, one top x and one top z dimension. */
    public static final int[] boxOrder = { 0, 1, 2, HIDDEN, HIDDEN };

    /** Frame whose bottom differs from its top: every class is labelled. */
    public static final int[] frameOrder = { 0, 1, 2, 3, 4 };

    public static final int[] cubeIndices = boxOrder;

    public static final int[] COLOR_INDICES = boxOrder;

    public static final int[] colors = boxOrder;

    public static final int[] dimensionEdges = boxOrder;

    public static final int[] gridIndices = boxOrder;

    public static final int[] LABEL_INDICES = boxOrder;

    public static final int[] faceOrder = boxOrder;

    public static final int[] lineColors = frameOrder;

    /** Pail: height, top diameter and base diameter. */
    public static final int[] EDGE_INDICES = { 0, 1, HIDDEN, 3, HIDDEN };

    /** Drum: height and diameter. */
    public static final int[] defaultColors = { 0, 1, HIDDEN, HIDDEN, HIDDEN };

    /** Only the length and width of the footprint. */
    public static final int[] footprintEdges = { HIDDEN, 1, 2, HIDDEN, HIDDEN };

    public static final int[] BOX_SHADES = footprintEdges;

    /** Skeleton whose bottom z side equals its top z side. */
    public static final int[] MATCHED_SHADES = boxOrder;

    /** Skeleton with its own bottom z side. */
    public static final int[] DEFAULT_SHADES = { 0, 1, 2, HIDDEN, 4 };

    /** Slots drawn highlighted when a selection gives no other. */
    public static final int[] DEFAULT = { 1, 2 };

    /** Names written at the low and high x end of a load space. */
    public static final Term minTerm = Term.create("Front", "Front end of the load space");

    public static final Term maxTerm = Term.create("Rear", "Rear end of the load space");

    public static final Term lowTerm = minTerm;

    public static final Term highTerm = maxTerm;

    public static final Term minRange = minTerm;

    public static final Term maxRange = maxTerm;

    // corners of the bounding box, by corner number; vertices is the same array
    final Point2[] corners = new Point2[8];
    final Point2[] vertices = corners;
    private int visited = 0;
    private final double[] low = new double[3];
    private final double[] high = new double[3];

    // label placement state
    final ArrayList<Side> sides = new ArrayList<Side>();
    ArrayList<Edge> edges = new ArrayList<Edge>();
    final ArrayList<Candidate> candidates = new ArrayList<Candidate>();
    Candidate[] sortedCandidates = new Candidate[0];
    final int[] layerCounts = new int[6];
    int[] layerIds = boxOrder.clone();
    final double[] layerWidth = new double[6];
    final int[] gaps = new int[3];
    int gap;
    boolean stacked = false;

    // screen geometry, in pixels
    double scale = 1.0;
    double scaleX = 4.0;
    double scaleY = 20.0;
    double pixelScale = 14.0;
    double thickness = 14.0;
    double originX = 0.0;
    double originY = 0.0;
    double padX = 0.0;
    double padY = 0.0;
    double marginX = 1.0;
    double marginY = 1.0;

    // camera
    public double distance = 1.0;
    public boolean highlight = false;
    // the view's starting angles, in radians: SceneView starts at 45 degrees and ISO_ANGLE
    private double yaw = Math.toRadians(45.0);
    private double pitch = Math.toRadians(SceneView.ISO_ANGLE);
    private double viewWidth = 0.0;
    private double viewHeight = 0.0;
    private double zoom = 1.0;
    private boolean stale = true;

    private String[] labels = null;
    private int[] marked = new int[0];
    private int markStatus = 0;
    private Term rangeLow = null;
    private Term rangeHigh = null;
    private final ArrayList<Agent> agents = new ArrayList<Agent>();
    private final ArrayList<double[]> textPoints = new ArrayList<double[]>();
    private final ArrayList<int[]> textStyles = new ArrayList<int[]>();
    private final ArrayList<String> texts = new ArrayList<String>();
    private Font font = new Font("SansSerif", Font.PLAIN, 11);

    public CubeTopology()
    {
    }

    /**
     * Takes the next corner of the bounding box; the ninth call starts a new box.
     */
    public final void visit(final double x, final double y, final double z)
    {
        if (this.visited == 8)
        {
            this.visited = 0;
        }
        final double[] p = { x, y, z };
        for (int i = 0; i < 3; i++)
        {
            if (this.visited == 0 || p[i] < this.low[i])
            {
                this.low[i] = p[i];
            }
            if (this.visited == 0 || this.high[i] < p[i])
            {
                this.high[i] = p[i];
            }
        }
        this.corners[this.visited++] = new Point2(this, x, y, z);
        this.stale = true;
    }

    /**
     * Reads the eight corners of a box in the ShapeMesh vertex layout.
     */
    public final void loadData(final double[] data)
    {
        this.visited = 0;
        ShapeMesh.visitOutline(data, this);
    }

    /**
     * The largest extent of the bounding box along one axis.
     */
    public final double maxRange()
    {
        double range = 0.0;
        for (int i = 0; i < 3; i++)
        {
            range = Math.max(range, this.high[i] - this.low[i]);
        }
        return range;
    }

    private double radius()
    {
        double r = 0.0;
        for (int i = 0; i < 3; i++)
        {
            final double h = Math.max(Math.abs(this.low[i]), Math.abs(this.high[i]));
            r += h * h;
        }
        return Math.max(Math.sqrt(r), 1e-6);
    }

    /**
     * Turns a point the way the GL view does: yaw about y, then pitch about x. Returns the turned
     * x, y and z.
     */
    final double[] project(final double x, final double y, final double z)
    {
        final double cy = Math.cos(this.yaw);
        final double sy = Math.sin(this.yaw);
        final double cp = Math.cos(this.pitch);
        final double sp = Math.sin(this.pitch);
        final double x1 = cy * x + sy * z;
        final double z1 = -sy * x + cy * z;
        final double y2 = cp * y - sp * z1;
        final double z2 = sp * y + cp * z1;
        return new double[] { x1, y2, z2 };
    }

    /**
     * Turns a point of the turned view back into the scene: the inverse of project.
     */
    final double[] unproject(final double x, final double y, final double z)
    {
        final double cy = Math.cos(this.yaw);
        final double sy = Math.sin(this.yaw);
        final double cp = Math.cos(this.pitch);
        final double sp = Math.sin(this.pitch);
        final double y1 = cp * y + sp * z;
        final double z1 = -sp * y + cp * z;
        return new double[] { cy * x - sy * z1, y1, sy * x + cy * z1 };
    }

    /**
     * The ray under a pixel of a view of half width halfWidth and half height halfHeight: from in
     * front of the scene straight into it, as origin and direction in scene coordinates. The
     * mouse listeners give the pixel (x, y) from the view's centre with y up.
     */
    public final double[][] pickRay(final double x, final double halfWidth, final double y, final double halfHeight)
    {
        final double s = this.pixelsPerUnit(2.0 * halfWidth, 2.0 * halfHeight, this.zoom);
        final double rx = x / s;
        final double ry = y / s;
        return new double[][] { this.unproject(rx, ry, 2.0 * this.radius()), this.unproject(0.0, 0.0, -1.0) };
    }

    public final void setAngles(final double yawRadians, final double pitchRadians)
    {
        this.yaw = yawRadians;
        this.pitch = pitchRadians;
        this.stale = true;
    }

    /**
     * Distance factor, yaw and pitch in radians.
     */
    public final double[] getRotation()
    {
        return new double[] { this.distance, this.yaw, this.pitch };
    }

    public final void setRotation(final double[] r)
    {
        this.distance = r[0];
        this.yaw = r[1];
        this.pitch = r[2];
        this.stale = true;
    }

    /**
     * Pixels per model unit for a view of the given size: the bounding sphere, with room around
     * it for the dimension labels, fills the smaller side, times the zoom, divided by the distance
     * factor.
     */
    final double pixelsPerUnit(final double width, final double height, final double zoomFactor)
    {
        final double d = 0.0 < this.distance ? this.distance : 1.0;
        return zoomFactor * 0.5 * Math.min(width, height) / (this.radius() * 1.3 * d);
    }

    /**
     * Sets the GL viewport and an orthographic projection that shows the scene at the scale the
     * labels are drawn with.
     */
    public final void setProjection(final double width, final double height, final double zoomFactor, final GL2 gl)
    {
        this.viewWidth = width;
        this.viewHeight = height;
        this.zoom = zoomFactor;
        this.stale = true;
        if (width <= 0 || height <= 0)
        {
            return;
        }
        final double s = this.pixelsPerUnit(width, height, zoomFactor);
        final double r = this.radius();
        gl.glViewport(0, 0, (int) width, (int) height);
        gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(-0.5 * width / s, 0.5 * width / s, -0.5 * height / s, 0.5 * height / s, 0.0, 4.0 * r);
    }

    /**
     * Moves the scene in front of the eye, halfway into the depth range of the projection.
     */
    public final void applyView(final GL2 gl)
    {
        gl.glTranslated(0.0, 0.0, -2.0 * this.radius());
    }

    public final void setPickIds(final int[] ids, final String[] pickLabels)
    {
        if (ids != null)
        {
            this.layerIds = Arrays.copyOf(ids, 5);
        }
        this.labels = pickLabels;
        this.stale = true;
    }

    /**
     * Marks label slots; a status of 14 draws them highlighted.
     */
    public final void markIds(final int status, final int[] ids)
    {
        this.markStatus = status;
        this.marked = ids == null ? new int[0] : ids.clone();
        this.stale = true;
    }

    /**
     * Text at the middle of a side of the box. from and to are the side's corners as offsets of
     * the ShapeMesh layout (as in ShapeMesh.edgeIndices); offset gives the direction, x to the
     * right and y up, in which the text moves off the side until it clears it: UnitLoadPanel
     * writes {0, -1} under a bottom side and {0, 1} over a top side.
     */
    public final void addText(final double[] offset, final int from, final int to, final String text)
    {
        this.textPoints.add(offset.clone());
        this.textStyles.add(new int[] { from, to });
        this.texts.add(text);
    }

    /** The corner of the box that lies at a ShapeMesh offset. */
    private Point2 cornerAt(final int offset)
    {
        int i = 0;
        while (ShapeMesh.outlineIndices[i] != offset)
        {
            i++;
        }
        return this.corners[i];
    }

    /**
     * Names written beyond the low and high x end of the box; null clears them.
     */
    public final void setRange(final Term min, final Term max)
    {
        this.rangeLow = min;
        this.rangeHigh = max;
        this.stale = true;
    }

    private String labelOf(final int layer)
    {
        if (this.labels == null || layer < 0 || this.labels.length <= layer || layer == HIDDEN)
        {
            return null;
        }
        final String s = this.labels[layer];
        return (s == null || s.length() == 0) ? null : s;
    }

    /**
     * Projects the corners and chooses where each dimension label goes.
     */
    public final void update()
    {
        this.stale = false;
        this.sides.clear();
        this.edges = new ArrayList<Edge>();
        this.candidates.clear();
        this.agents.clear();
        Arrays.fill(this.layerCounts, 0);
        if (this.visited < 8)
        {
            return;
        }
        final double w = 0 < this.viewWidth ? this.viewWidth : 400.0;
        final double h = 0 < this.viewHeight ? this.viewHeight : 400.0;
        this.scale = this.pixelsPerUnit(w, h, this.zoom);
        this.originX = 0.5 * w;
        this.originY = 0.5 * h;
        this.marginX = 0.5 * w;
        this.marginY = 0.5 * h;
        final double[] bounds = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (final Point2 p : this.corners)
        {
            final double[] r = p.evaluate();
            p.rotX = r[0];
            p.rotY = r[1];
            p.rotZ = r[2];
            p.screenX = r[0];
            p.screenY = r[1];
            p.updateBounds(bounds);
        }
        // the text sizes the placement works with
        final java.awt.image.BufferedImage scratch = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
        final FontMetrics fm = scratch.createGraphics().getFontMetrics(this.font);
        this.thickness = fm.getHeight();
        this.gap = (int) Math.round(0.5 * this.thickness);
        Arrays.fill(this.layerWidth, 0.0);
        for (int layer = 0; layer < 5; layer++)
        {
            final String s = this.labelOf(layer);
            this.layerWidth[layer] = s == null ? 0.0 : fm.stringWidth(s);
        }
        for (int o = 0; o < 3; o++)
        {
            this.gaps[o] = (int) Math.round(this.scaleY);
        }
        this.stacked = this.labels != null;

        final double cx = 0.5 * (bounds[0] + bounds[1]);
        final double cy = 0.5 * (bounds[2] + bounds[3]);
        final ArrayList<Connector> all = new ArrayList<Connector>();
        final ArrayList<Side> labelled = new ArrayList<Side>();
        for (int from = 0; from < 8; from++)
        {
            for (int bit = 1; bit < 8; bit <<= 1)
            {
                final int to = from | bit;
                if (to == from)
                {
                    continue;
                }
                final Side side = new Side(this, from, to);
                this.sides.add(side);
                if (this.labelOf(side.layer) == null || !this.onOutline(side))
                {
                    continue;
                }
                // outward normal: perpendicular to the side, pointing away from the box's centre
                double nx = side.end.screenY - side.start.screenY;
                double ny = -(side.end.screenX - side.start.screenX);
                final double len = Math.hypot(nx, ny);
                if (len == 0.0)
                {
                    continue;
                }
                nx /= len;
                ny /= len;
                final double mx = 0.5 * (side.start.screenX + side.end.screenX) - cx;
                final double my = 0.5 * (side.start.screenY + side.end.screenY) - cy;
                if (nx * mx + ny * my < 0.0)
                {
                    nx = -nx;
                    ny = -ny;
                }
                side.connectorA = new Connector(this, side, side.start, nx, ny);
                side.connectorB = new Connector(this, side, side.end, nx, ny);
                labelled.add(side);
            }
        }
        for (final Side side : labelled)
        {
            side.addEdge(side.connectorA, side.connectorB, all.toArray(new Connector[all.size()]));
            all.add(side.connectorA);
            all.add(side.connectorB);
        }
        // pairs of labels compete for room
        for (int i = 0; i < this.edges.size(); i++)
        {
            for (int j = 0; j < i; j++)
            {
                if (this.edges.get(i).sideIndex != this.edges.get(j).sideIndex)
                {
                    this.candidates.add(new Candidate(this, this.edges.get(i), this.edges.get(j)));
                }
            }
        }
        if (this.edges.isEmpty())
        {
            this.addRangeAgents();
            return;
        }
        // the stop of every search: a candidate without an edge, longer than all others
        this.candidates.add(new Candidate(this, all.get(0), all.get(0)));
        this.sortedCandidates = this.candidates.toArray(new Candidate[this.candidates.size()]);
        Arrays.sort(this.sortedCandidates);

        final ArrayList<Edge> built = this.edges;
        final ArrayList<Cover> open = new ArrayList<Cover>();
        open.add(new Cover(this));
        Cover best = null;
        for (int steps = 0; !open.isEmpty() && steps < 64; steps++)
        {
            final Cover c = open.remove(open.size() - 1);
            c.collectChildren(open);
            if (best == null || best.bound < c.bound)
            {
                best = c;
            }
        }
        final double[] used = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        best.fillCounts(used);
        // a slot the search left empty keeps its roomiest side
        for (int layer = 0; layer < 5; layer++)
        {
            if (this.layerCounts[layer] == 0 || this.hasLayer(layer))
            {
                continue;
            }
            Edge pick = null;
            for (final Edge e : built)
            {
                if (e.sideIndex == layer && (pick == null || pick.minLength < e.minLength))
                {
                    pick = e;
                }
            }
            if (pick != null)
            {
                this.edges.add(pick);
            }
        }
        for (final Edge e : this.edges)
        {
            this.placeLabel(e);
        }
        this.addRangeAgents();
    }

    private boolean hasLayer(final int layer)
    {
        for (final Edge e : this.edges)
        {
            if (e.sideIndex == layer)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A side is on the outline when the projections of all other corners lie on one side of it.
     */
    private boolean onOutline(final Side side)
    {
        final double dx = side.end.screenX - side.start.screenX;
        final double dy = side.end.screenY - side.start.screenY;
        int below = 0;
        int above = 0;
        for (final Point2 p : this.corners)
        {
            if (p == side.start || p == side.end)
            {
                continue;
            }
            final double cross = dx * (p.screenY - side.start.screenY) - dy * (p.screenX - side.start.screenX);
            if (1e-9 < cross)
            {
                ++above;
            }
            else if (cross < -1e-9)
            {
                ++below;
            }
        }
        return above == 0 || below == 0;
    }

    /**
     * Called by Cover before it collects the edges of the chosen cover: the list of edges then
     * holds the choice only.
     */
    final void applyCandidate(final Candidate c)
    {
        this.edges = new ArrayList<Edge>();
    }

    /**
     * The label box of an edge, in pixels: x, y, right, bottom, width, height. area tells on
     * which side of the dimension line it lies: 0 above, 1 below, 2 left, 3 right.
     */
    private void placeLabel(final Edge e)
    {
        final Connector a = e.start;
        final Connector b = e.end;
        final double off = this.pixelScale + 0.5 * this.thickness + 2.0;
        final double mx = 0.5 * (a.start.screenX + b.start.screenX) + a.normalX * off;
        final double my = 0.5 * (a.start.screenY + b.start.screenY) + a.normalY * off;
        final int w = (int) Math.ceil(this.layerWidth[e.sideIndex]);
        final int h = (int) Math.ceil(this.thickness);
        final int x = (int) Math.round(this.originX + this.padX + mx - 0.5 * w);
        final int y = (int) Math.round(this.originY - this.padY - my - 0.5 * h);
        e.box = new int[] { x, y, x + w, y + h, w, h };
        if (Math.abs(a.normalX) < Math.abs(a.normalY))
        {
            e.area = a.normalY < 0.0 ? 1 : 0;
        }
        else
        {
            e.area = a.normalX < 0.0 ? 2 : 3;
        }
        e.label = this.labelOf(e.sideIndex);
    }

    /**
     * The range names go past the two x ends of the lowest front side along x.
     */
    private void addRangeAgents()
    {
        if (this.visited < 8)
        {
            return;
        }
        final int from = 4;
        final int to = 5;
        final int fromOffset = ShapeMesh.outlineIndices[from];
        final int toOffset = ShapeMesh.outlineIndices[to];
        final Point2 s = this.corners[from];
        final Point2 t = this.corners[to];
        final double dx = t.screenX - s.screenX;
        final double dy = -(t.screenY - s.screenY);
        final double len = Math.hypot(dx, dy);
        if (len == 0.0)
        {
            return;
        }
        if (this.rangeLow != null)
        {
            final Agent low = new Agent(this, new double[] { dx / len, dy / len }, fromOffset, toOffset, this.rangeLow.getLabel());
            low.findEdge(low.fromIndex, low.toIndex);
            low.unit[0] = dx / len;
            low.unit[1] = dy / len;
            low.position[0] = this.originX + this.padX + s.screenX;
            low.position[1] = this.originY - this.padY - s.screenY;
            low.step();
            this.agents.add(low);
        }
        if (this.rangeHigh != null)
        {
            final Agent high = new Agent(this, new double[] { -dx / len, -dy / len }, toOffset, fromOffset, this.rangeHigh.getLabel());
            high.findEdge(high.toIndex, high.fromIndex);
            high.unit[0] = -dx / len;
            high.unit[1] = -dy / len;
            high.position[0] = this.originX + this.padX + t.screenX;
            high.position[1] = this.originY - this.padY - t.screenY;
            high.step();
            this.agents.add(high);
        }
    }

    private boolean isMarked(final int layer)
    {
        if (this.markStatus != 14)
        {
            return false;
        }
        for (final int id : this.marked)
        {
            if (id == layer)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the dimension lines, their labels, the range names and the texts over the picture.
     */
    public final void draw(final Graphics2D g)
    {
        if (this.stale)
        {
            this.update();
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(this.font);
        final FontMetrics fm = g.getFontMetrics();
        for (final Edge e : this.edges)
        {
            if (e.box == null || e.label == null)
            {
                continue;
            }
            g.setColor(this.isMarked(e.sideIndex) || this.highlight ? Color.BLUE : Color.BLACK);
            g.setStroke(new BasicStroke(1f));
            final int[] p = e.start.getPoints();
            final int[] q = e.end.getPoints();
            // extension lines, then the dimension line between them
            g.drawLine(p[2], p[3], p[4], p[5]);
            g.drawLine(q[2], q[3], q[4], q[5]);
            Edge.drawSegment(new int[] { p[0], p[1], q[0], q[1] }, g);
            g.drawString(e.label, e.box[0], e.box[1] + fm.getAscent());
        }
        g.setColor(Color.DARK_GRAY);
        for (final Agent a : this.agents)
        {
            final int w = fm.stringWidth(a.label);
            final double x = a.position[0] - (a.unit[0] < 0.0 ? 0.0 : w);
            g.drawString(a.label, (int) Math.round(x), (int) Math.round(a.position[1] + 0.5 * fm.getAscent()));
        }
        g.setColor(Color.BLACK);
        for (int i = 0; i < this.texts.size() && this.visited == 8; i++)
        {
            final double[] pt = this.textPoints.get(i);
            final int[] side = this.textStyles.get(i);
            final Point2 a = this.cornerAt(side[0]);
            final Point2 b = this.cornerAt(side[1]);
            final Point2 mid = new Point2(this, a, b);
            final int w = fm.stringWidth(this.texts.get(i));
            // far enough off the side's middle that the text clears the sloping side
            final double slope = Math.min(1.0, Math.abs(b.screenY - a.screenY) / Math.max(1.0, Math.abs(b.screenX - a.screenX)));
            final double clear = 0.5 * this.thickness + 0.5 * w * slope + 2.0;
            final double x = this.originX + this.padX + mid.screenX + pt[0] * clear - 0.5 * w;
            final double y = this.originY - this.padY - mid.screenY - pt[1] * clear + 0.5 * fm.getAscent();
            g.drawString(this.texts.get(i), (int) Math.round(x), (int) Math.round(y));
        }
    }
}
