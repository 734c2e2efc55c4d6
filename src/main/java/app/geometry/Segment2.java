package app.geometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.BitSet;
import javax.swing.JLabel;

import com.jogamp.opengl.GL2;

import app.chart.Projection;
import app.deck.StyleKey;
import app.pallet3.PalletDesignPanel;
import app.stringer.BalanceOverlay;
import app.stringer.FastenerPanel;

/**
 * One board of the pallet seen from above: it runs from start to end along one axis and from low
 * to high across it. The kind says which part of the pallet it is:
 * 0 and 1 stringers (or blocks), 2 top leg rails, 3 and 4 end and edge boards, 5 neighbour boards,
 * 6 special boards, 7 top deckboards, 8 and 9 bottom deckboards, 10 end boards of the base.
 */
public final class Segment2 {

	/**
	 * The slot of each kind in the corner maps of the design panel. The stringer pallet's map has a
	 * slot per group: kind 7, kinds 8 and 9, and (without a top deck only) kind 10.
	 */
	public static final int[] slotIndex = { 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 2 };
	/**
	 * The slot of each kind in the bend (limit) maps of the design panel. A block pallet's style
	 * builds kinds 0 to 2 and one of 3, 4 or 5 (plus 6 in styles 4 to 6), and its map has a slot for
	 * each (BlockLayout.boardGroupSizes: 3 to 5), so every slot gets a board.
	 */
	public static final int[] bendIndex = { 0, 1, 2, 3, 3, 3, 4, 1, 0, 0, 1 };
	/** The colour in which boards are filled. */
	public static final Color boardColor = new Color(222, 184, 135);
	/** The layer (0 top deck, 1 stringers/blocks, 2 bottom deck) of each kind. */
	private static final int[] kindLayer = { 1, 1, 0, 0, 0, 0, 0, 0, 2, 2, 2 };
	/** Six faces of a board: top, bottom, front, back, left, right. */
	private static final int FACES = 6;

	public int kind;
	public int type;
	public int typeId;
	public int subId;
	public int index;
	public int layer;
	public int order;
	public int cornerFlags;
	public double location;
	public double[] extents;
	public double[] extraLimits;
	public double[] lengths;
	public Segment2 partner;
	public Segment2 mirror;
	public Segment2[] linkedGroup;

	private double start;
	private double end;
	private double low;
	private double high;
	private int flags;
	private double[] values;
	private int id;
	private int side;
	private int position;
	private boolean parity;
	private boolean alongLength = true;
	private boolean startFlag;
	private boolean endFlag;
	private int lineType = 7;
	private int fillType = 10;
	private double[] edges0;
	private double[] edges1;
	private double[] limits = new double[2];
	private double load;
	private double height;
	private boolean[] selectedLayers = new boolean[11];
	private float[][] faceColors = new float[FACES][];
	private StyleKey[] coloring;
	/** The fastener overlay of the deck or style this board belongs to (null when none). */
	private BalanceOverlay overlay;
	private JLabel locationLabel;
	private JLabel widthLabel;

	public Segment2(int kind, double start, double end, double low, double high) {
		this.kind = kind;
		this.type = kind;
		this.typeId = kind;
		this.layer = kindLayer[kind % kindLayer.length];
		this.start = Math.min(start, end);
		this.end = Math.max(start, end);
		this.low = Math.min(low, high);
		this.high = Math.max(low, high);
		this.location = 0.5 * (this.start + this.end);
		this.mirror = this;
	}

	/**
	 * A board of one of the spans: flags holds the kind in its low byte and the start and end
	 * marks in bits 0x1000 and 0x2000; values holds the span pairs of which this is pair n.
	 */
	public Segment2(int kind, double start, double end, double low, double high, int flags, double[] extents, int n, double[] values) {
		this(kind, start, end, low, high);
		this.flags = flags;
		this.subId = flags & 0x3ff;
		this.extents = extents;
		this.values = values;
		this.order = n / 2;
		this.startFlag = (flags & 0x1000) != 0;
		this.endFlag = (flags & 0x2000) != 0;
	}

	/**
	 * A bottom board of the analysis patterns: its kind is the first pattern set in bits (8 when
	 * none is), and the patterns give its loaded ranges.
	 */
	public Segment2(double[][] patterns, BitSet bits, double start, double end, double low, double high) {
		this(bits.isEmpty() ? 8 : Math.min(10, Math.max(8, bits.nextSetBit(0))), start, end, low, high);
		this.lengths = (patterns != null && patterns.length > 0) ? patterns[0] : null;
	}

	// ---------------------------------------------------------------- geometry

	public final double getStart() { return start; }

	public final double getEnd() { return end; }

	public final double low() { return low; }

	public final double high() { return high; }

	public final int kind() { return kind; }

	/** The face of the board's kind (its bend slot): the layer of a block pallet the specification page lists it in. */
	public final int group() { return bendIndex[kind]; }

	public final int getGroup() { return layer; }

	public final int getPriority() { return kind * 1000 + index; }

	public final double getCenterX() { return alongLength ? 0.5 * (start + end) : 0.5 * (low + high); }

	public final double getCenterY() { return alongLength ? 0.5 * (low + high) : 0.5 * (start + end); }

	/** Offset of the near edge from the centre line across the board. */
	public final double getInnerOffset() { return Math.min(Math.abs(low), Math.abs(high)); }

	/** Offset of the far edge from the centre line across the board. */
	public final double getOuterOffset() { return Math.max(Math.abs(low), Math.abs(high)); }

	/** Start of the board measured from a line at centerLine. */
	public final double startAt(double centerLine) { return centerLine + start; }

	/** End of the board measured from a line at centerLine. */
	public final double endAt(double centerLine) { return centerLine + end; }

	/** The board's length clipped to the range ends[0]..ends[1] (the whole board when ends is null). */
	public final double computeLength(double[] ends) {
		double a = start;
		double b = end;
		if (ends != null && ends.length > 1) {
			a = Math.max(a, Math.min(ends[0], ends[1]));
			b = Math.min(b, Math.max(ends[0], ends[1]));
		}
		return Math.max(0.0, b - a) * Math.max(0.0, high - low);
	}

	/**
	 * The cubic inches of this board: its length and width times the thickness of its face (the
	 * bend slot of a block pallet's kind, else its layer), the levels of the faces given from the top down.
	 */
	public final double getLength(double[] levels) {
		int f = band();
		return (end - start) * (high - low) * Math.abs(levels[f] - levels[f + 1]);
	}

	/**
	 * The length of the board as the cut list gives it: a block's runs along the pallet's length,
	 * a board's is its longer side; the dimensions (the levels of the faces) do not change it.
	 */
	public final double measure(double[] dimensions) {
		return kind == 2 ? end - start : Math.max(end - start, high - low);
	}

	// ---------------------------------------------------------------- identity

	public final void setId(int id) { this.id = id; this.typeId = (kind << 8) | (id & 0xff); }

	public final void setIndex(int i) { this.index = i; }

	public final void setSide(int s) { this.side = s; }

	public final void setParity(boolean even, int n) { this.parity = even ^ ((n & 1) != 0); }

	public final void setOrientation(boolean alongLength) { this.alongLength = alongLength; }

	public final void setPosition(boolean alongLength, int n) { this.alongLength = alongLength; this.position = n; this.order = n; }

	public final void setEndFlags(boolean first, boolean last) { this.startFlag = first; this.endFlag = last; }

	public final void setLayer(int layer, int mode) { this.layer = layer; this.selectedLayers[mode % selectedLayers.length] = true; }

	public final void resetLayer() { this.layer = kindLayer[kind % kindLayer.length]; }

	public final void deselect(int mode) { this.selectedLayers[mode % selectedLayers.length] = false; }

	public final void clearType(int t) {
		if (lineType == t) lineType = -1;
		if (fillType == t) fillType = -1;
	}

	public final void setTypes(int line, int fill) { this.lineType = line; this.fillType = fill; }

	public final void setTypes(int line, int fill, double[] primaryEdges, double[] secondaryEdges) {
		setTypes(line, fill);
		this.edges0 = primaryEdges;
		this.edges1 = secondaryEdges;
		// A deckboard takes its place from the grid edges of its own index.
		double[] edges = (kind == 7 || kind == 2) ? primaryEdges : secondaryEdges;
		if (edges != null && 2 * index + 1 < edges.length) {
			double width = end - start;
			start = edges[2 * index];
			end = edges[2 * index + 1];
			if (end <= start) end = start + width;
			location = 0.5 * (start + end);
		}
	}

	public final void setResolution(int line, int fill) { setTypes(line, fill); }

	public final void prepare() { resetLayer(); location = 0.5 * (start + end); }

	public final void reset() { prepare(); faceColors = new float[FACES][]; }

	public final void refresh() { location = 0.5 * (start + end); update(); }

	public final void reapply() { refresh(); }

	public final void update() {
		if (locationLabel != null) showLocation(locationLabel);
		if (widthLabel != null) showWidth(widthLabel);
	}

	public final void setLabel(JLabel label) { this.locationLabel = label; showLocation(label); }

	public final void setWidthLabel(JLabel label) { this.widthLabel = label; showWidth(label); }

	public final void showLocation(JLabel label) {
		if (label != null) label.setText(String.format("%.3f", location));
	}

	public final void showWidth(JLabel label) {
		if (label != null) label.setText(String.format("%.3f", end - start));
	}

	/** True when a click at (x, y) hits this board. */
	public final boolean contains(double x, double y) {
		return start <= x && x <= end && low <= y && y <= high;
	}

	/**
	 * Moves the board by d along its length; mode 0 moves it alone, any other mode moves its
	 * mirror the opposite way too. Returns the distance moved.
	 */
	public final double move(int mode, double d) {
		start += d;
		end += d;
		location = 0.5 * (start + end);
		if (mode != 0 && mirror != null && mirror != this) {
			mirror.start -= d;
			mirror.end -= d;
			mirror.location = 0.5 * (mirror.start + mirror.end);
		}
		return d;
	}

	/**
	 * Moves the board by delta unless its new place would overlap a neighbouring board, given by
	 * the centres in positions; returns the distance moved (0 when blocked).
	 */
	public final double shift(double[] positions, double delta) {
		double half = 0.5 * (end - start);
		double c = location + delta;
		for (int i = 0; i < positions.length; i++) {
			if (Math.abs(positions[i] - location) < 1e-9) continue;
			if (Math.abs(positions[i] - c) < 2 * half) return 0.0;
		}
		return move(0, delta);
	}

	public final void swapWith(Segment2 other) {
		double s = start, e = end, l = low, h = high;
		start = other.start; end = other.end; low = other.low; high = other.high;
		other.start = s; other.end = e; other.low = l; other.high = h;
		location = 0.5 * (start + end);
		other.location = 0.5 * (other.start + other.end);
	}

	/** Ties this board to its mirror image on a reversible pallet. */
	public final void linkTo(Segment2 other) {
		this.mirror = other;
		other.mirror = this;
		this.linkedGroup = other.linkedGroup = new Segment2[] { this, other };
	}

	/** Pairs this board with one of the same place on the other side: both take this one's sizes. */
	public final void link(Segment2 other) {
		other.start = start;
		other.end = end;
		other.low = low;
		other.high = high;
		this.partner = other;
		other.partner = this;
	}

	/** Adds this segment to list when it belongs to the struts (kind) and orientation asked for. */
	public final void collect(boolean alongLength, int struts, ArrayList list) {
		if (this.alongLength == alongLength && kind == struts) {
			list.add(this);
		}
	}

	// ---------------------------------------------------------------- spans and loads

	/** Keeps this board inside start..stop and records its extent in spans (pairs per order). */
	public final void constrainEnds(double first, double last, double[] spans) {
		if (start < first) { end += first - start; start = first; }
		if (end > last) { start -= end - last; end = last; }
		record(spans);
	}

	/** Moves this board clear of the board before it. */
	public final void constrainAgainst(Segment2 previous, double[] spans) {
		if (start < previous.end) {
			double shift = previous.end - start;
			start += shift;
			end += shift;
		}
		record(spans);
	}

	private void record(double[] spans) {
		int k = 2 * order;
		if (spans != null && k + 1 < spans.length) {
			spans[k] = start;
			spans[k + 1] = end;
		}
	}

	/** Adds this board's extent, measured from side, to spans. */
	public final void accumulateSpans(boolean alongLength, double side, double[] spans) {
		int k = 2 * order;
		if (this.alongLength == alongLength && spans != null && k + 1 < spans.length) {
			spans[k] += start - side;
			spans[k + 1] += end - side;
		}
	}

	/** Distance of the near (into min) and far (into best) edges from corner (i, j) of a half-size area. */
	public final void getExtents(int i, int j, double halfX, double halfY, double[] min, double[] best) {
		double cx = i == 0 ? -halfX : halfX;
		double cy = j == 0 ? -halfY : halfY;
		min[0] = Math.min(Math.abs(start - cx), Math.abs(end - cx));
		min[1] = Math.min(Math.abs(low - cy), Math.abs(high - cy));
		best[0] = Math.max(Math.abs(start - cx), Math.abs(end - cx));
		best[1] = Math.max(Math.abs(low - cy), Math.abs(high - cy));
	}

	public final void measureDistances(int i, int j, double halfX, double halfY, double[] min, double[] best) {
		getExtents(i, j, halfX, halfY, min, best);
	}

	private double cornerDistance(int i, int j, double halfX, double halfY) {
		double[] a = new double[2];
		double[] b = new double[2];
		getExtents(i, j, halfX, halfY, a, b);
		return Math.hypot(a[0], a[1]);
	}

	/** Puts this board in map[i][j][slot] when it lies nearer corner (i, j) than the board there. */
	public final void register(int i, int j, int slot, double halfX, double halfY, Segment2[][][] map) {
		Segment2 there = map[i][j][slot];
		if (there == null || cornerDistance(i, j, halfX, halfY) < there.cornerDistance(i, j, halfX, halfY)) {
			map[i][j][slot] = this;
		}
	}

	public final void measure(int i, int j, int slot, double halfX, double halfY, Segment2[][][] map) {
		register(i, j, slot, halfX, halfY, map);
	}

	private int nearestX(double halfX) { return Math.abs(start + halfX) <= Math.abs(end - halfX) ? 0 : 1; }

	private int nearestY(double halfY) { return Math.abs(low + halfY) <= Math.abs(high - halfY) ? 0 : 1; }

	/** Takes the limits of the corner this board lies nearest. */
	public final void applyLimits(double[][][] all, double halfX, double halfY) {
		double[] l = pick(all, halfX, halfY);
		if (l != null) limits = l.clone();
	}

	/** Takes the load of the corner this board lies nearest. */
	public final void applyLoads(double[][][] all, double halfX, double halfY) {
		double[] l = pick(all, halfX, halfY);
		if (l != null && l.length > 0) load = l[0];
	}

	private double[] pick(double[][][] all, double halfX, double halfY) {
		if (all == null) return null;
		int i = nearestX(halfX);
		int j = nearestY(halfY);
		if (i >= all.length || all[i] == null || j >= all[i].length || all[i][j] == null) return null;
		double[] row = all[i][j];
		int slot = bendIndex[kind % bendIndex.length];
		return new double[] { slot < row.length ? row[slot] : row[row.length - 1] };
	}

	public final void applyLoadsAlong(double factor, double[][] loads) {
		if (alongLength) load = factor * loadAt(loads);
	}

	public final void applyLoadsAcross(double factor, double[][] loads) {
		if (!alongLength) load = factor * loadAt(loads);
	}

	private double loadAt(double[][] loads) {
		int s = slotIndex[kind % slotIndex.length];
		if (s >= loads.length || loads[s] == null || loads[s].length == 0) return 0.0;
		return loads[s][Math.min(index, loads[s].length - 1)];
	}

	public final void applyHeights(double totalHeight, double[][] heights) {
		int l = Math.min(layer, heights.length - 1);
		double[] row = heights[l];
		height = (row == null || row.length == 0) ? totalHeight : row[Math.min(index, row.length - 1)];
	}

	public final double getLoad() { return load; }

	/** The overlay that gives this board's fasteners, set as the board is built. */
	public final void setOverlay(BalanceOverlay overlay) { this.overlay = overlay; }

	/** The overlay of a fastener mode, applied to a board already built. */
	public final void applyOverlay(BalanceOverlay overlay) { this.overlay = overlay; }

	/** The end board fasteners of a block style (modes 0 to 3). */
	public final void applyFasteners(FastenerPanel fasteners) { this.overlay = fasteners; }

	public final double getHeight() { return height; }

	public final double[] getLimits() { return limits; }

	// ---------------------------------------------------------------- colours

	public final float[] getFaceColor(int face) { return faceColors[face % FACES]; }

	public final void colorFace(boolean blockMode, int face, float[] rgb) {
		faceColors[face % FACES] = rgb == null ? null : rgb.clone();
		if (blockMode && mirror != null && mirror != this) {
			mirror.faceColors[face % FACES] = faceColors[face % FACES];
		}
	}

	public final void eraseFace(boolean blockMode, int face) { colorFace(blockMode, face, null); }

	/** The boards of the same kind and layer in boards. */
	public final Segment2[] groupWith(Segment2[] boards) {
		ArrayList<Segment2> list = new ArrayList<Segment2>();
		for (int i = 0; i < boards.length; i++) {
			if (boards[i].kind == kind && boards[i].layer == layer) list.add(boards[i]);
		}
		return list.toArray(new Segment2[list.size()]);
	}

	public final void setColoring(StyleKey[] styles) { this.coloring = styles; }

	/** A face with its opposite: top with bottom, front with back, left with right. */
	public static int[] faceGroup(int face) {
		int f = face % FACES;
		return new int[] { f, f ^ 1 };
	}

	// ---------------------------------------------------------------- drawing

	private float[] fill() {
		float[] c = faceColors[0];
		if (c != null) return c;
		return boardColor.getRGBColorComponents(null);
	}

	/**
	 * The views give the levels of the layer boundaries from the top down (QuanenorPanel's
	 * supportOffsets, PlaneRenderer's levels, the centred block offsets): layer l lies between
	 * levels[l + 1] and levels[l]. A block pallet's board (kinds 0 to 6) lies in the face of its
	 * kind's bend slot (0 top deck, 1 stringer boards, 2 blocks, 3 and 4 the bottom).
	 */
	private int band() { return kind < 7 ? bendIndex[kind] : layer; }

	private double bottomOf(double[] levels) {
		if (levels == null || levels.length == 0) return 0;
		int l = Math.max(0, Math.min(band(), levels.length - 1));
		return l + 1 < levels.length ? Math.min(levels[l], levels[l + 1]) : levels[l];
	}

	private double topOf(double[] levels) {
		double b = bottomOf(levels);
		if (levels == null || band() + 1 >= levels.length) return b + 0.75;
		return Math.max(levels[band()], levels[band() + 1]);
	}

	public final void drawSolid(boolean shaded, double[] levels, GL2 gl) {
		float[] c = fill();
		float k = shaded ? 0.8f : 1f;
		gl.glColor3f(c[0] * k, c[1] * k, c[2] * k);
		// The views draw with y up: the levels give the height, low and high the depth.
		box(GL2.GL_QUADS, start, end, bottomOf(levels), topOf(levels), low, high, gl);
	}

	public final void drawLines(boolean shaded, double[] levels, GL2 gl) {
		gl.glColor3f(0f, 0f, 0f);
		// Vertex pairs only: the views draw all boards inside one GL_LINES block.
		double[] x = { start, end }, y = { bottomOf(levels), topOf(levels) }, z = { low, high };
		for (int a = 0; a < 2; a++) for (int b = 0; b < 2; b++) {
			gl.glVertex3d(x[0], y[a], z[b]); gl.glVertex3d(x[1], y[a], z[b]);
			gl.glVertex3d(x[a], y[0], z[b]); gl.glVertex3d(x[a], y[1], z[b]);
			gl.glVertex3d(x[a], y[b], z[0]); gl.glVertex3d(x[a], y[b], z[1]);
		}
	}

	/**
	 * Emits the edges of the board's top face as line pairs into a GL_LINES batch the caller has
	 * begun; grey when shaded.
	 */
	public final void drawEdges(boolean shaded, double[] levels, GL2 gl) {
		float k = shaded ? 0.4f : 0f;
		gl.glColor3f(k, k, k);
		double z = topOf(levels);
		double[][] c = { { start, low }, { end, low }, { end, high }, { start, high } };
		for (int i = 0; i < 4; i++) {
			gl.glVertex3d(c[i][0], z, c[i][1]);
			gl.glVertex3d(c[(i + 1) % 4][0], z, c[(i + 1) % 4][1]);
		}
	}

	/** Draws the edges of this board at the levels ranges[2 * band], ranges[2 * band + 1]. */
	public final void drawEdges(double[] ranges, GL2 gl) {
		double z0 = 2 * band() < ranges.length ? ranges[2 * band()] : 0;
		double z1 = 2 * band() + 1 < ranges.length ? ranges[2 * band() + 1] : z0;
		gl.glColor3f(0f, 0f, 0f);
		box(GL2.GL_LINE_LOOP, start, end, z0, z1, low, high, gl);
	}

	/**
	 * Draws the board's sides with rounded edges, between the levels ranges[2 * band] and
	 * ranges[2 * band + 1]; the angles round its corners are given by their sines and cosines.
	 */
	public final void drawSolidRanges(double[] ranges, float[] sines, float[] cosines, GL2 gl) {
		double y0 = 2 * band() < ranges.length ? ranges[2 * band()] : 0;
		rounded(y0, 2 * band() + 1 < ranges.length ? ranges[2 * band() + 1] : y0, sines, cosines, gl);
	}

	/** The sides along x of the box y0..y1 by low..high, its long edges rounded by a quarter of its smaller half size. */
	private void rounded(double y0, double y1, float[] sines, float[] cosines, GL2 gl) {
		float[] c = fill();
		gl.glColor3f(c[0], c[1], c[2]);
		double hy = 0.5 * Math.abs(y1 - y0), hz = 0.5 * (high - low), r = 0.25 * Math.min(hy, hz);
		int n = Math.min(sines.length, cosines.length);
		gl.glBegin(GL2.GL_QUAD_STRIP);
		for (int i = 0; i < n; i++) {
			// Each point of the circle goes round the corner of its quadrant.
			double y = 0.5 * (y0 + y1) + Math.signum(Math.rint(1e6 * cosines[i])) * (hy - r) + r * cosines[i];
			double z = 0.5 * (low + high) + Math.signum(Math.rint(1e6 * sines[i])) * (hz - r) + r * sines[i];
			gl.glVertex3d(start, y, z);
			gl.glVertex3d(end, y, z);
		}
		gl.glEnd();
	}

	/** Writes this board's start and end at coords[index], coords[index + 1]; returns the next index. */
	public final int fillRange(int index, double[] coords) {
		coords[index] = start;
		coords[index + 1] = end;
		return index + 2;
	}

	/**
	 * Writes this board's box, at the levels of its layer in coords, into the vertex array out
	 * (ShapeMesh.createVertexArray) from index + 18; returns the index of the next box.
	 */
	public final int fillRange(int index, double[] coords, double[] out) {
		return app.layout.ShapeMesh.writeQuad(start, end, topOf(coords), bottomOf(coords), high, low, index, out);
	}

	private static void box(int mode, double x0, double x1, double y0, double y1, double z0, double z1, GL2 gl) {
		double[][] f = {
			{ x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1 },
			{ x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0 },
			{ x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1 },
			{ x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0 },
			{ x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0 },
			{ x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1 } };
		for (int i = 0; i < f.length; i++) {
			if (mode != GL2.GL_QUADS) gl.glBegin(mode); else if (i == 0) gl.glBegin(mode);
			for (int k = 0; k < 12; k += 3) gl.glVertex3d(f[i][k], f[i][k + 1], f[i][k + 2]);
			if (mode != GL2.GL_QUADS) gl.glEnd();
		}
		if (mode == GL2.GL_QUADS) gl.glEnd();
	}

	private void paint(boolean highlight, boolean outline, int[] p0, int[] p1, Graphics2D g) {
		int x = Math.min(p0[0], p1[0]);
		int y = Math.min(p0[1], p1[1]);
		int w = Math.abs(p1[0] - p0[0]);
		int h = Math.abs(p1[1] - p0[1]);
		float[] c = fill();
		g.setColor(highlight ? Color.ORANGE : new Color(c[0], c[1], c[2]));
		g.fillRect(x, y, w, h);
		if (outline) {
			g.setColor(Color.BLACK);
			g.drawRect(x, y, w, h);
		}
	}

	/** Draws the board in side view: along its length (main axis), between the levels of its layer (cross axis). */
	public final void draw(boolean highlight, boolean outline, int layerCount, double[] levels, Projection t, Graphics2D g) {
		if (layerCount <= layer) return;
		paint(highlight, outline, new int[] { t.project(start), t.toCrossPixel(bottomOf(levels)) },
			new int[] { t.project(end), t.toCrossPixel(topOf(levels)) }, g);
	}

	/**
	 * Draws a row of the bridge diagram: data holds start, end, top and bottom of the row (from
	 * computeData); the board's own start and end are placed along the projection's main axis.
	 * Style 0 fills the row, 3 draws its grid lines and 4 fills the board.
	 */
	public final void draw(boolean highlight, int style, double[] data, Projection p, Graphics2D g) {
		if (data == null || data.length < 4) return;
		int y0 = p.toCrossPixel(data[2]);
		int y1 = p.toCrossPixel(data[3]);
		if (style == 3) {
			g.setColor(Color.LIGHT_GRAY);
			int x0 = p.project(data[0]);
			int x1 = p.project(data[1]);
			g.drawLine(x0, y0, x1, y0);
			g.drawLine(x0, y1, x1, y1);
			return;
		}
		double a = style == 0 ? data[0] : start;
		double b = style == 0 ? data[1] : end;
		paint(highlight, style != 0, new int[] { p.project(a), y0 }, new int[] { p.project(b), y1 }, g);
		// A filled board shows the fasteners its overlay drives into the row's stretch.
		int nails = style == 4 && overlay != null ? overlay.nailsFor(start, end, data[0], data[1]) : 0;
		if (nails > 0) {
			g.setColor(Color.BLACK);
			double from = Math.max(start, Math.min(data[0], data[1]));
			double to = Math.min(end, Math.max(data[0], data[1]));
			for (int k = 0; k < nails; k++) {
				int x = p.project(from + (k + 1) * (to - from) / (nails + 1));
				g.fillOval(x - 2, (y0 + y1) / 2 - 2, 5, 5);
			}
		}
	}

	/** Draws the board's top and sides, shaded unless a board is selected. */
	public final void drawSurfaces(boolean shaded, double[] levels, GL2 gl) {
		drawSolid(shaded, levels, gl);
	}

	/** Draws the board with rounded edges, the angles given by their sines and cosines. */
	public final void drawRounded(double[] levels, float[] sines, float[] cosines, GL2 gl) {
		rounded(bottomOf(levels), topOf(levels), sines, cosines, gl);
	}

	/** Draws the board's outline. */
	public final void drawDetails(double[] levels, GL2 gl) {
		drawLines(false, levels, gl);
	}

	/**
	 * The distance along a pick ray (ray[0] its origin, ray[1] its direction) to this board's box,
	 * or Double.MAX_VALUE when the ray misses it.
	 */
	public final double distanceTo(double[] levels, double[][] ray) {
		return distanceTo(levels, ray, new int[1]);
	}

	/** As distanceTo, writing the face hit (0 top, 1 bottom, 2 to 5 the sides) into hit[0]. */
	public final double distanceTo(double[] levels, double[][] ray, int[] hit) {
		// The views draw with y up: x along the board, y its height (the levels), z across it.
		double[] lo = { start, bottomOf(levels), low };
		double[] hi = { end, topOf(levels), high };
		double near = -Double.MAX_VALUE, far = Double.MAX_VALUE;
		int face = -1;
		for (int a = 0; a < 3; a++) {
			double o = ray[0][a];
			double d = ray[1][a];
			if (Math.abs(d) < 1e-12) {
				if (o < lo[a] || hi[a] < o) return Double.MAX_VALUE;
				continue;
			}
			double t0 = (lo[a] - o) / d;
			double t1 = (hi[a] - o) / d;
			int f0 = a == 1 ? 1 : a + 2;
			int f1 = a == 1 ? 0 : a + 3;
			if (t1 < t0) {
				double t = t0; t0 = t1; t1 = t;
				int f = f0; f0 = f1; f1 = f;
			}
			if (near < t0) { near = t0; face = f0; }
			far = Math.min(far, t1);
			if (far < near) return Double.MAX_VALUE;
		}
		if (far < 0.0) return Double.MAX_VALUE;
		hit[0] = face;
		return Math.max(0.0, near);
	}

	/**
	 * Puts the board back at its saved place: a top board (layer 0) at the saved top position of
	 * its index, any other at the saved position of its layer's layout; the mode is the layer the
	 * arrangement keeps it in.
	 */
	public final void restoreLayer(int top, int mode, double[] topPositions, double[] layerPositions) {
		double[] saved = layer == top ? topPositions : layerPositions;
		// The top and layer positions are start and end edges in pairs (QuanenorLayout.getPositions).
		if (saved != null && 2 * index + 1 < saved.length) {
			double half = 0.5 * (end - start);
			location = 0.5 * (saved[2 * index] + saved[2 * index + 1]);
			start = location - half;
			end = location + half;
		}
		setLayer(layer, mode);
	}

	// ---------------------------------------------------------------- arrays of segments

	/** The segments of the given kind among those from index first on. */
	public static Segment2[] select(int first, int kind, Segment2[] all) {
		ArrayList<Segment2> list = new ArrayList<Segment2>();
		for (int i = Math.max(0, first); i < all.length; i++) {
			if (all[i].kind == kind) list.add(all[i]);
		}
		return list.toArray(new Segment2[list.size()]);
	}

	/** The segments of one kind (7 and up) or one layer (0 to 2). */
	public static Segment2[] selectLayer(int which, Segment2[] all) {
		ArrayList<Segment2> list = new ArrayList<Segment2>();
		for (int i = 0; i < all.length; i++) {
			if (which < 3 ? all[i].layer == which : all[i].kind == which) list.add(all[i]);
		}
		return list.toArray(new Segment2[list.size()]);
	}

	public static Segment2[] selectLevel(int which, Segment2[] all) { return selectLayer(which, all); }

	/** As selectLayer, on copies of the segments. */
	public static Segment2[] selectCopyLayer(int which, Segment2[] all) {
		Segment2[] chosen = selectLayer(which, all);
		for (int i = 0; i < chosen.length; i++) chosen[i] = chosen[i].copy();
		return chosen;
	}

	private Segment2 copy() {
		Segment2 s = new Segment2(kind, start, end, low, high);
		s.flags = flags; s.extents = extents; s.values = values; s.index = index; s.order = order;
		s.layer = layer; s.alongLength = alongLength; s.subId = subId; s.typeId = typeId;
		s.faceColors = faceColors.clone();
		return s;
	}

	/** The first n of the default segments, as copies. */
	public static Segment2[] createSegments(int n, Segment2[] defaults) {
		int count = Math.min(n, defaults.length);
		Segment2[] s = new Segment2[count];
		for (int i = 0; i < count; i++) s[i] = defaults[i].copy();
		return s;
	}

	/** Gives each segment of target the face colours of the segment of the same kind and index in source. */
	public static void apply(Segment2[] target, Segment2[] source) {
		for (int i = 0; i < target.length; i++) {
			for (int j = 0; j < source.length; j++) {
				if (source[j].kind == target[i].kind && source[j].index == target[i].index) {
					target[i].faceColors = source[j].faceColors.clone();
					break;
				}
			}
		}
	}

	/** Segments by face (group): [0] deckboards, [1] stringer boards, [2] blocks, [3] side boards, [4] bottom boards. */
	public static Segment2[][] groupByFace(Segment2[] all) {
		Segment2[][][] r = groupByBlock(5, new Segment2[][] { all, {} });
		Segment2[][] faces = new Segment2[r.length][];
		for (int f = 0; f < r.length; f++) faces[f] = r[f][0];
		return faces;
	}

	/** For each face, its segments split into [0] those along the length and [1] those across. */
	public static Segment2[][][] groupByLayer(int mode, Segment2[][] byFace) {
		Segment2[][][] r = new Segment2[byFace.length][2][];
		for (int f = 0; f < byFace.length; f++) {
			ArrayList<Segment2> a = new ArrayList<Segment2>();
			ArrayList<Segment2> b = new ArrayList<Segment2>();
			for (int i = 0; i < byFace[f].length; i++) {
				Segment2 s = byFace[f][i];
				boolean outer = mode == 0 ? s.alongLength : (s.startFlag || s.endFlag);
				(outer ? a : b).add(s);
			}
			r[f][0] = a.toArray(new Segment2[a.size()]);
			r[f][1] = b.toArray(new Segment2[b.size()]);
		}
		return r;
	}

	/** [0] the segments on side 0 (top), [1] those on side 1 (bottom). */
	public static Segment2[][] sortBySide(Segment2[] all) {
		ArrayList<Segment2> a = new ArrayList<Segment2>();
		ArrayList<Segment2> b = new ArrayList<Segment2>();
		for (int i = 0; i < all.length; i++) (all[i].side == 0 ? a : b).add(all[i]);
		return new Segment2[][] { a.toArray(new Segment2[a.size()]), b.toArray(new Segment2[b.size()]) };
	}

	/** For each of count faces (the bend slot of each kind), its top and bottom segments. */
	public static Segment2[][][] groupByBlock(int count, Segment2[][] bySide) {
		Segment2[][][] r = new Segment2[count][2][];
		for (int k = 0; k < count; k++) {
			for (int s = 0; s < 2; s++) {
				ArrayList<Segment2> list = new ArrayList<Segment2>();
				for (int i = 0; i < bySide[s].length; i++) {
					if (bendIndex[bySide[s][i].kind] == k) list.add(bySide[s][i]);
				}
				r[k][s] = list.toArray(new Segment2[list.size()]);
			}
		}
		return r;
	}

	/** The outline of a span of the bridge diagram: start, end, top and bottom of level, and the total length. */
	public static double[] computeData(double length, int level, double[] dims, double totalLength) {
		double top = level < dims.length ? dims[level] : 0.0;
		double bottom = level + 1 < dims.length ? dims[level + 1] : top;
		return new double[] { 0.5 * (totalLength - length), 0.5 * (totalLength + length), top, bottom, totalLength };
	}

	/**
	 * The levels of the pallet's layers, measured from the floor: the top, the top of the
	 * stringers, the top of the base and the floor.
	 */
	public static double[] layerHeights(PalletDesignPanel design) {
		double bottom = ComponentBoards.getBottomThickness();
		double stringer = ComponentBoards.getHeight();
		double top = ComponentBoards.getTopThickness();
		// From the top down, as the drawing methods read the levels.
		return new double[] { bottom + stringer + top, bottom + stringer, bottom, 0.0 };
	}

	public static double[] fromDesign(PalletDesignPanel design) { return layerHeights(design); }
}
