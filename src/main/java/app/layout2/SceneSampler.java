/*
 * Samples one pallet layout: it selects the layout's cells whose footprints meet the top and
 * bottom deck boards, merges a per-cell result into a coverage cluster, and reports stress totals,
 * contacts and bounds. A traced stack layout is built first. `measureDistance` reads that stored
 * layout, so `trace` or `traceWithFloors` must run before it. `computeNormals` stores per-cell
 * normal data that `drawFloors` later uses to choose between shaded and flat rendering. The A side
 * reads the layout's cells. The B side reads the current cells when the top layer is interlocked
 * and those exist, and the same cells otherwise. `buildSegments` reruns the trace and then emits
 * one curve edge per board and position pair.
 */
package app.layout2;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;
import app.lanbelor.RollCoilPanel;
import app.lanbelor.Minimizer;
import app.design.PalletDesigner;
import app.pallet3.PalletDesignPanel;
import app.pallet3.LumberProperties;
import app.vellano.SectionModel;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import render.PolygonCell;

public final class SceneSampler {
	private Layout layout;

	/**
	 * Set to 4 by the constructor and only read back through `getMode`.
	 */
	private int mode;

	/**
	 * Replaced on every `traceWithFloors` call and frozen at its end, so readers see the result of
	 * the last trace.
	 */
	public Cluster coverage = null;

	/**
	 * Built by `traceWithFloors`. `measureDistance` dereferences it, so calling that method before
	 * any trace throws a `NullPointerException`.
	 */
	private StackLayout stackLayout = null;

	private double initialWidth;

	private double initialHeight;

	/**
	 * Cleared at the start of each trace and set again only by `computeNormals`. A true value
	 * means the stored normals match the latest trace.
	 */
	public boolean isUpdated = false;
	/**
	 * Set when a trace with more than one load per stack finds no second-layer hits.
	 */
	public boolean secondLayerMissed = false;

	public final double[] getExtents(PanelModel panel) {
		return layout.xRange(panel);
	}

	public final double[] getOffsets(PanelModel panel) {
		return layout.yRange(panel);
	}

	public final double getLoadHeight(PanelModel panel) {
		return layout.loadHeight(panel);
	}

	public final CoverCandidate[] getGroups() {
		return layout.candidates();
	}

	public final int getLevel() {
		return layout.candidateIndex();
	}

	public final void setLevel(int order) {
		layout.setCandidateIndex(order);
	}

	public final CoverCandidate getGroup() {
		return layout.currentCandidate();
	}

	public final Layout getScene() {
		return layout;
	}

	public final void setCheckBoxes(JCheckBox check1, JCheckBox check2) {
		layout.setOptions(check1, check2);
	}

	/**
	 * Stores the layout and fixed defaults. All cell data is read from the layout on demand, so
	 * nothing is cached here.
	 */
	public SceneSampler(Layout scene) {
		layout = scene;
		mode = 4;
		initialWidth = 50;
		initialHeight = 30;
		final double width = initialWidth;
		final double height = initialHeight;
	}

	public final void addFloors(boolean activeArea, PanelModel panel, ArrayList sections) {
		layout.updateCandidates(activeArea, panel, sections);
	}

	public final int getRows() {
		return layout.cellCount();
	}

	public final int getIndexFor(int loadsPerStack) {
		return layout.cellCountScaled(loadsPerStack);
	}

	public final Vertex[] getFloors() {
		return layout.cells();
	}

	/**
	 * Sums a total and a weight over the cells, taking the A or the B members as the flag chooses,
	 * then turns the weight into a ratio. For example, totals 10 and 30 with weights 20 and 100
	 * give 40 and 120, and the result is {40, 3}.
	 */
	private static double[] sumTotals(boolean currentFloors, Vertex[] vt) {
		double[] tot = new double[2];
		int i = 0;
		for (; i < vt.length; i++) {
			Vertex cl = vt[i];
			if (currentFloors) {
				tot[0] += cl.getTotalA();
				tot[1] += cl.scaleFactor;
			} else {
				tot[0] += cl.getTotalB();
				tot[1] += cl.totalWeight;
			}
		}
		// With an empty array or a zero total this is a floating-point division by zero, which
		// yields NaN or an infinity rather than an exception.
		tot[1] /= tot[0];
		return tot;
	}

	/**
	 * The bearing area at index 0 and the average applied compression stress at index 1.
	 */
	public final double[] getStressValues() {
		return computeTotals();
	}

	/**
	 * Keeps whichever side has the larger ratio at index 1. For example, cells giving {50, 5} and
	 * current cells giving {24, 6} return {24, 6}.
	 */
	public final double[] computeTotals() {
		Vertex[] vt = layout.cells();
		double[] tot = sumTotals(false, vt);
		Vertex[] vs;
		if ((vs = layout.currentCells()) != null && vs.length > 0) {
			double[] tot2 = sumTotals(true, vs);
			// When `tot2[1]` is NaN the comparison is false, so the B-side totals of the cells are
			// kept.
			if (tot[1] < tot2[1]) {
				tot = tot2;
			}
		}
		return tot;
	}

	/**
	 * Keeps each cell whose grid or column intersection with the analysis bands counts above zero,
	 * with a tolerance of 0.1. The margin setting chooses between the grid test with six margin
	 * edges and the column test with a half width.
	 */
	private ArrayList collectHits(double thickness, double width, double length, double height, Vertex[] rows) {
		ArrayList minimizers = new ArrayList();
		double unit = 0.1;

		double half = 0.5 * AnalysisSettings.getTotalWidth();
		double[] band = buildBoundaries();

		int i;
		// Both branches test against the same centred band edges and differ only in how the cross
		// direction is split.
		if (AnalysisSettings.useMargins()) {
			double[] scale = buildMargins(half);
			for (i = 0; i < rows.length; i++) {
				Vertex floor;
				if ((floor = rows[i]).intersectGrid(unit, width, height, length, scale, band) > 0) {
					minimizers.add(floor);
				}
			}
		} else {
			for (i = 0; i < rows.length; i++) {
				Vertex floor;
				if ((floor = rows[i]).intersectColumns(unit, width, height, length, half, band) > 0) {
					minimizers.add(floor);
				}
			}
		}
		return minimizers;
	}

	/**
	 * Keeps cells whose range trace returns a positive count. The board width passed in is halved
	 * before use, because the trace works from a centre line.
	 */
	private static ArrayList collectHitsWithLimits(double thickness, double width, double length, boolean currentFloors,
			double[] bounds, double unitLength, Vertex[] floors) {
		ArrayList minimizers = new ArrayList();
		int i = 0;
		double prefertype = 0.1;

		double unitWidth = 0.5 * unitLength;

		for (; i < floors.length; i++) {

			if (floors[i].traceRangeB(prefertype, currentFloors, width, length, unitWidth, bounds) > 0) {
				minimizers.add(floors[i]);

			}
		}
		return minimizers;
	}

	/**
	 * Same filter, using the range intersection that also takes a height. It is the folded-panel
	 * test for cells without an end cap.
	 */
	private static ArrayList collectHitsDeep(double thickness, double width, double length, double height, boolean r,
			double[] pathT, double scale, Vertex[] vertices) {
		ArrayList arrayList = new ArrayList();
		int i = 0;
		double d1 = 0.1;

		double d = 0.5 * scale;
		for (; i < vertices.length; i++) {
			Vertex vertex = vertices[i];
			if (vertex.intersectRangeB(d1, r, width, height, length, d, pathT) > 0) {
				arrayList.add(vertex);
			}
		}
		return arrayList;
	}

	/**
	 * Filter for round panels with a zero quantity term. The trace takes a single size `d` in
	 * place of separate width and length.
	 */
	private static ArrayList collectHitsBanded(double thickness, double d, boolean currentFloors, double[] bounds,
			double unitLength, Vertex[] floors) {
		ArrayList minimizers = new ArrayList();
		int i = 0;
		double prefertype = 0.1;

		double unitWidth = 0.5 * unitLength;

		for (; i < floors.length; i++) {

			if (floors[i].traceRangeC(prefertype, currentFloors, d, unitWidth, bounds) > 0) {
				minimizers.add(floors[i]);
			}
		}
		return minimizers;
	}

	/**
	 * Keeps cells whose rectangle trace against the board coordinates in `path` returns a positive
	 * count. There is no half-width argument, since the coordinates already give the board edges.
	 */
	private static ArrayList collectHitsSloped(double thickness, double width, double length, double[] path,
			Vertex[] floors) {
		ArrayList minimizers = new ArrayList();
		int i = 0;
		double prefertype = 0.1;

		for (; i < floors.length; i++) {

			if (floors[i].traceRectsB(prefertype, width, length, path) > 0) {
				minimizers.add(floors[i]);
			}
		}
		return minimizers;
	}

	/**
	 * The one-dimensional variant of the rectangle trace, used when the quantity term is zero.
	 */
	private static ArrayList collectHitsFlat(double thickness, double width, double[] path, Vertex[] floors) {
		new ArrayList();
		ArrayList minimizers = new ArrayList();
		int i = 0;

		double tolerance = 0.1;
		for (; i < floors.length; i++) {
			Vertex vertex = floors[i];
			if (vertex.traceRectsC(tolerance, width, path) > 0) {
				minimizers.add(vertex);
			}
		}
		return minimizers;
	}

	/**
	 * Turns each settings entry into a start and end pair, then shifts every edge so the span from
	 * the first start to the last end is centred on zero.
	 */
	private static double[] buildBoundaries() {
		ArrayList settings = AnalysisSettings.entries;
		double[] analysisSettings = new double[2 * settings.size()];
		int i = 0;
		for (Iterator iterator = settings.iterator(); iterator.hasNext(); i += 2) {
			AnalysisSettings settings2 = (AnalysisSettings) iterator.next();

			analysisSettings[i] = settings2.getStart();
			analysisSettings[i + 1] = analysisSettings[i] + settings2.getLength();
		}

		// For example, entries (start 0, length 10) and (start 30, length 10) give [0, 10, 30,
		// 40]. The midpoint is 20, so the result is [-20, -10, 10, 20]. With no entries, index -1
		// throws `ArrayIndexOutOfBoundsException`.
		double mid = 0.5 * (analysisSettings[analysisSettings.length - 1] + analysisSettings[0]);

		for (i = 0; i < analysisSettings.length; i++) {
			analysisSettings[i] -= mid;
		}
		return analysisSettings;
	}

	// Six symmetric edges: outer bound, both margins on each side.
	private static double[] buildMargins(double half) {
		// For example, half 24 with margins 2 and 3 gives [-24, -22, -19, 19, 22, 24], the inner
		// three mirroring the outer three.
		double[] margins;
		(margins = new double[6])[0] = -half;
		margins[1] = margins[0] + AnalysisSettings.getFirstMargin();
		margins[2] = margins[1] + AnalysisSettings.getSecondMargin();
		margins[3] = -margins[2];
		margins[4] = -margins[1];
		margins[5] = half;
		return margins;
	}

	/**
	 * Fallback B-side filter used when there are no bottom board positions and the panel is round
	 * with a zero quantity term. It uses the analysis bands in place of board positions.
	 */
	private ArrayList collectHitsNarrow(double thickness, double d, Vertex[] floors) {
		ArrayList minimizers = new ArrayList();
		int i = 0;

		double prefertype = 0.1;
		double unitWidth = 0.5 * AnalysisSettings.getTotalWidth();
		double[] path = buildBoundaries();
		if (AnalysisSettings.useMargins()) {

			double[] unit = buildMargins(unitWidth);
			for (; i < floors.length; i++) {

				if (floors[i].traceGridC(prefertype, d, unit, path) > 0) {
					minimizers.add(floors[i]);
				}
			}
		} else {
			for (; i < floors.length; i++) {
				if (floors[i].traceColumnsC(prefertype, d, unitWidth, path) > 0) {
					minimizers.add(floors[i]);
				}
			}
		}
		return minimizers;
	}

	/**
	 * Counterpart of `collectHitsNarrow` for a nonzero quantity term. Here `max` and `n` carry the
	 * half seam width and the half thickness.
	 */
	private ArrayList collectHitsCentered(double min, double max, double n, Vertex[] vt) {
		ArrayList arrayList = new ArrayList();
		int a = 0;

		double d = 0.1;

		double d1 = 0.5 * AnalysisSettings.getTotalWidth();
		double[] pb = buildBoundaries();
		if (AnalysisSettings.useMargins()) {
			double[] array = buildMargins(d1);
			for (; a < vt.length; a++) {
				Vertex cl = vt[a];
				if (cl.traceGridB(d, max, n, array, pb) > 0) {
					arrayList.add(cl);
				}
			}
		} else {
			double[] dArr = pb;
			for (; a < vt.length; a++) {
				Vertex cl = vt[a];
				if (cl.traceColumnsB(d, max, n, d1, dArr) > 0) {
					arrayList.add(cl);
				}
			}
		}
		return arrayList;
	}

	private static float[] computeNormal(double sign, double elevation, double[] segments) {
		float[] arrf = new float[3];
		double d = segments[0];
		double d2 = segments[1];
		// Normalises the vector (sign*d, -elevation, sign*d2). For example, segments 3 and 0 with
		// elevation 4 give a norm of 1/5 and (0.6*sign, -0.8, 0).
		double norm = 1.0 / Math.sqrt(d * d + elevation * elevation + d2 * d2);
		arrf[0] = (float) (sign * d * norm);
		arrf[1] = -(float) (elevation * norm);
		arrf[2] = (float) (sign * d2 * norm);
		return arrf;
	}

	/**
	 * Keeps cells whose range intersection returns a positive count for an end-capped roll. Each
	 * test also gets the cap flag and thickness read from the panel.
	 */
	private static ArrayList collectHitsRamp(RollCoilPanel panel, double thickness, double width, double length,
			boolean r, double[] pathT, double scale, Vertex[] vertices) {
		ArrayList arrayList = new ArrayList();
		int i = 0;
		double d = 0.1;
		// Orientation code 1 marks the cap case passed into every intersection test.
		boolean isCap = panel.getOrientationCode() == 1;
		double thickness1 = panel.getThicknessField().getValue();
		for (; i < vertices.length; i++) {
			Vertex vertex = vertices[i];
			if (vertex.intersectRange(d, r, isCap, thickness1, width, length, 0.5 * scale, pathT) > 0) {
				arrayList.add(vertex);
			}
		}
		return arrayList;
	}

	public final StackLayout trace(PalletDesigner palletDesigner, boolean bounded) {
		Vertex[] vt = layout.cells();
		Vertex[] vs = vt;
		// Reading vt[0] throws on an empty cell array. A positive scale on the first cell forces
		// bounded to true.
		if (vt[0].scale > 0) {
			bounded = true;
		}
		// The assignment inside the condition runs only for an interlocked top layer. A null
		// current-cell array then falls back to the same cells as the A side.
		if (palletDesigner.isTopLayerInterlocked() && (vs = layout.currentCells()) == null) {
			vs = vt;
		}
		return traceWithFloors(palletDesigner, bounded, vt, vs);
	}

	/**
	 * Builds the first-layer hits against the top boards and, when more than one load is stacked,
	 * the second-layer hits. It then creates the stack layout and merges per-cell clusters into
	 * `coverage`. Indexing `vs[d]` in the merge requires `vs` to be at least as long as `vt`.
	 */
	public final StackLayout traceWithFloors(PalletDesigner palletDesigner, boolean bounded, Vertex[] vt, Vertex[] vs) {
		isUpdated = false;
		PanelModel panel = palletDesigner.resetPallet();
		PalletDesignPanel panel2 = palletDesigner.getPalletDesign();
		boolean isFolded = panel.isFolded();
		double a = 0.0;
		double e = 0.0;
		double halfHeight = 0.0;
		double halfActiveLength = 0.0;

		// Only folded panels use depth, area and height. Otherwise these stay 0 and the radius
		// drives the selection.
		if (isFolded) {
			a = 0.5 * panel.getDepth();
			e = 0.5 * panel.getArea();
			halfHeight = 0.5 * panel.getHeight();
		}
		double r = 0.5 * panel.getRadius();
		double t = 0.0;
		ArrayList layer1 = null;
		ArrayList layer1B = null;
		double[] pathT;
		double scale;
		// In copy mode the board spans come from the design panel and are moved so the active
		// length is centred on zero. For example, spans [0, 48] with active length 48 become [-24,
		// 24].
		if (palletDesigner.isCopyMode()) {
			pathT = panel2.getStringerSpans();
			halfActiveLength = 0.5 * panel2.getActiveLength();
			// The shift writes into the array the design panel returned.
			for (int i = 0; i < pathT.length; i++) {
				pathT[i] -= halfActiveLength;
			}
			scale = panel2.getActiveWidth();
		} else {

			// Outside copy mode the top board positions and width come from the component boards.
			pathT = ComponentBoards.getTopPositions(true);
			scale = ComponentBoards.getTopWidth();
		}
		// Folded panels have the first priority. Round panels are tested only when not folded and
		// with a positive radius. If neither applies, `layer1` stays null.
		if (isFolded) {

			// Zeroing `r` here makes the stack layout receive a zero radius for folded panels.
			r = 0.0;
			if (panel instanceof RollCoilPanel && ((RollCoilPanel) panel).hasEndCap()) {
				layer1 = collectHitsRamp((RollCoilPanel) panel, 0.1, a, e, false, pathT, scale, vt);
			} else {
				layer1 = collectHitsDeep(0.1, a, e, halfHeight, false, pathT, scale, vt);
			}
		} else if (0.0 < r) {

			t = 0.5 * panel.getQuantity();
			// A zero quantity term selects the banded test. Any other value selects the test with
			// limits, which receives `t` as its width.
			if (t == 0.0) {

				layer1 = collectHitsBanded(0.1, r, false, pathT, scale, vt);
			} else {
				layer1 = collectHitsWithLimits(0.1, t, r, false, pathT, scale, vt);
			}
		}
		// Reduces the load count to a flag: 1 for two or more loads per stack, 0 otherwise. Only
		// the flag gates the second layer.
		int loadsPerStack = 1 < palletDesigner.getLoadsPerStack() ? 1 : 0;
		if (loadsPerStack != 0) {

			// Copy mode tests the B cells against the design panel's board coordinates. Otherwise
			// the bottom board positions are used.
			if (palletDesigner.isCopyMode()) {
				pathT = panel2.getBoardCoordinates();
				if (isFolded) {
					ArrayList hits = new ArrayList();
					for (int i = 0; i < vs.length; i++) {
						Vertex vertex;
						if ((vertex = vs[i]).intersectRects(0.1, a, e, halfHeight, pathT) > 0) {
							hits.add(vertex);
						}
					}
					layer1B = hits;
				} else if (0.0 < r) {

					if (t == 0.0) {
						layer1B = collectHitsFlat(0.1, 0.5 * panel.getThickness(), pathT, vs);
					} else {
						layer1B = collectHitsSloped(0.1, 0.5 * panel.getSeamWidth(), 0.5 * panel.getThickness(), pathT,
								vs);
					}
				}
			} else {

				// Overwrites the top positions and width read earlier, so the second layer is
				// tested against the bottom boards.
				pathT = ComponentBoards.getBottomPositions(true);
				scale = ComponentBoards.getBottomWidth();
				// With no bottom board positions, the analysis bands stand in for them in the
				// fallbacks below.
				if (pathT.length > 0) {
					if (isFolded) {
						if (panel instanceof RollCoilPanel && ((RollCoilPanel) panel).hasEndCap()) {
							layer1B = collectHitsRamp((RollCoilPanel) panel, 0.1, a, e, true, pathT, scale, vt);
						} else if (vs != null) {
							layer1B = collectHitsDeep(0.1, 0.5 * panel.getBase(), 0.5 * panel.getCorner(), halfHeight,
									true, pathT, scale, vs);
						}
					} else if (0.0 < r) {

						if (t == 0.0) {

							layer1B = collectHitsBanded(0.1, 0.5 * panel.getThickness(), true, pathT, scale, vs);
						} else {
							layer1B = collectHitsWithLimits(0.1, 0.5 * panel.getSeamWidth(), 0.5 * panel.getThickness(),
									true, pathT, scale, vs);
						}
					}
				} else if (isFolded) {
					// Unlike the branch above, the non-folded fallbacks run without checking for a
					// positive radius.
					layer1B = collectHits(0.1, a, e, halfHeight, vs);
				} else if (t == 0.0) {
					layer1B = collectHitsNarrow(0.1, 0.5 * panel.getThickness(), vs);
				} else {
					layer1B = collectHitsCentered(0.1, 0.5 * panel.getSeamWidth(), 0.5 * panel.getThickness(), vs);
				}
			}
		}
		// A fresh empty cluster, so results from an earlier trace never leak into this one.
		coverage = new Cluster();
		layout.cellCount();
		// Receives both hit lists, either of which may be null, together with the radius and
		// quantity terms chosen above.
		stackLayout = new StackLayout(palletDesigner, bounded, t, r, layer1, layer1B, vt, vs);
		// The per-cell merge runs only for a single load per stack or when the second layer
		// produced hits. Otherwise the coverage is reset for the second layer and secondLayerMissed
		// is set.
		if (loadsPerStack == 0 || (layer1B != null && layer1B.size() != 0)) {
			for (int d = 0; d < vt.length; d++) {
				Vertex cl;
				if (!(cl = vt[d]).hasSegmentsA()) {
					// A cell without A segments discards everything merged so far by resetting the
					// coverage, and the returned length pushes d to vt.length, so the loop ends
					// after this continue.
					d = resetSpan(false, vt);
					System.out.println("miss floor");
					continue;
				}
				// Builds the A-side cluster for cell index `d` from the stack layout just created.
				Cluster part = cl.createIterator(false, d, stackLayout);

				boolean hasB;
				// The B side joins the merge only when two or more loads are stacked and the
				// matching B cell has segments. Otherwise only the A side is merged.
				if (loadsPerStack == 0 || !(hasB = (cl = vs[d]).hasSegmentsB())) {
					coverage = coverage.merge(part);

				} else {
					coverage = coverage.merge(part.merge(cl.createIterator(true, d, stackLayout)));

				}
			}
		} else {
			// The flag true is passed here, while the A-side miss inside the loop passes false.
			resetSpan(true, vs);
			secondLayerMissed = true;
		}
		// Freezes the coverage on every path, including after a reset.
		coverage.freeze();
		return stackLayout;
	}

	/**
	 * Picks a best cell across both sides and returns its weighted area only when no cell reported
	 * success through `found`. Otherwise, or when no best cell was picked, it returns the fixed
	 * large constant.
	 */
	public final double measureDistance(PalletDesigner palletDesigner) {
		boolean found = false;
		boolean[] flag = new boolean[1];
		Vertex[] best = new Vertex[1];
		Vertex[] vt = layout.cells();
		Vertex[] vs = null;
		// A B side is checked only when the last trace had bounds. It then uses the current cells
		// when the first cell's scale is zero and the top layer is interlocked, and the A cells
		// otherwise.
		if (stackLayout.hasBounds) {
			vs = vt[0].scale == 0 && palletDesigner.isTopLayerInterlocked() ? layout.currentCells() : vt;
		}
		for (int i = 0; i < vt.length; i++) {
			found |= vt[i].tryAsBestB(flag, best);
		}
		if (vs != null) {
			for (int i = 0; i < vs.length; i++) {
				found |= vs[i].tryAsBest(flag, best);
			}
		}
		// Default result when nothing qualifies.
		double value = 2.2471164185778946E307;
		if (!found && best[0] != null) {
			value = best[0].weightedArea(flag[0]);
		}
		return value;
	}

	/**
	 * Repeats the best-cell search from `measureDistance` and then computes per-cell normals from
	 * the best cell's weighted area. It also splits each polygon cell at the layer offset. The
	 * result holds -1 at index 0 when a cell reported success, and that weighted area at index 1.
	 */
	public final double[] computeNormals(PalletDesigner palletDesigner, StackLayout layer4, double layer1, double elevation,
			Vertex[][] floors) {
		boolean found = false;
		boolean[] flag = new boolean[1];
		Vertex[] best = new Vertex[1];
		Vertex[] vt = layout.cells();
		Vertex[] vs = null;
		if (layer4.hasBounds) {

			vs = palletDesigner.isTopLayerInterlocked() ? layout.currentCells() : vt;
		}
		for (int i = 0; i < vt.length; i++) {
			found |= vt[i].tryAsBestB(flag, best);
		}
		if (vs != null) {
			for (int i = 0; i < vs.length; i++) {
				found |= vs[i].tryAsBest(flag, best);
			}
		}
		// floors must have room for at least two arrays. Index 1 may receive null.
		floors[0] = vt;
		floors[1] = vs;
		double[] result = new double[2];
		// Index 0 stays 0 unless a cell reported success.
		if (found) {
			result[0] = -1.0;
		}
		if (best[0] != null) {
			result[1] = best[0].weightedArea(flag[0]);
			// The reciprocal of the best weighted area scales the band coordinates of every cell.
			// A zero area would make it infinite.
			double invRadius = 1.0 / best[0].weightedArea(flag[0]);
			for (int i = 0; i < vt.length; i++) {
				Vertex floor;
				double[] segments;
				if ((segments = (floor = vt[i]).bandCoordsA(invRadius)) != null) {
					// The sign -1 tilts A-side normals downward. The curves are split 0.1 above
					// `layer1` with a step of 0.01.
					floor.vertexDataA = computeNormal(-1.0, elevation, segments);
					Iterator iterator = floor.segmentIteratorA();
					while (iterator.hasNext()) {
						PolygonCell cell;
						(cell = (PolygonCell) iterator.next()).splitCurves(layer1 + 0.1, elevation, segments, 0.01);
					}

				} else {
					// A null normal makes `drawFloors` draw this cell flat in grey.
					floor.vertexDataA = null;

				}
			}
			if (vs != null) {
				for (int i = 0; i < vs.length; i++) {
					Vertex cl;
					double[] elevationGradient;
					if ((elevationGradient = (cl = vs[i]).bandCoordsB(invRadius)) != null) {
						// The B side mirrors the A side: the sign is +1, and the split uses the
						// negated offset and elevation.
						cl.vertexDataB = computeNormal(1.0, elevation, elevationGradient);
						Iterator iterator = cl.segmentIteratorB();
						while (iterator.hasNext()) {
							PolygonCell cell;
							(cell = (PolygonCell) iterator.next()).splitCurves(-layer1 - 0.1, -elevation,
								elevationGradient, 0.01);
						}

					} else {
						cl.vertexDataB = null;

					}
				}

			}
		}
		// Set last, so a caller that sees true knows every cell's normal data was rewritten.
		isUpdated = true;
		return result;
	}

	/**
	 * Draws the A cells above the plane and the B cells mirrored below it. Cells with normal data
	 * get three passes: the shaded interior, the interior at the offset, and the outline in the
	 * edge colour. Cells without normal data are drawn as grey bands between the two heights.
	 */
	public static void drawFloors(Vertex[] pA, Vertex[] pB, float shadowShift, double vA, GL2 gl) {
		// For example, `vA` 2 with shift 0.5 gives heights 2.1 and 2.6. The B side uses -2.1 and
		// -2.6.
		float aA = (float) (0.1 + vA);
		float aB = aA + shadowShift;
		float[] fBlack = new float[] { 0.25F, 0.25F, 0.25F };
		Vertex cl = null;
		Iterator iterator = null;
		for (int i = 0; i < pA.length; i++) {
			iterator = (cl = pA[i]).segmentIteratorA();
			if (cl.vertexDataA != null) {
				gl.glNormal3fv(cl.vertexDataA, 0);
				while (iterator.hasNext()) {
					PolygonCell cell;
					(cell = (PolygonCell) iterator.next()).drawInner(gl);
				}
				gl.glFlush();
				iterator = cl.segmentIteratorA();
				while (iterator.hasNext()) {
					PolygonCell cell;
					cell = (PolygonCell) iterator.next();
					cell.drawInnerOffset(aA, gl);
				}

				gl.glFlush();
				// The outline pass uses a flat upward normal rather than the cell's tilted one.
				gl.glNormal3f(0.0F, 1.0F, 0.0F);
				iterator = cl.segmentIteratorA();
				gl.glColor3dv(PolygonCell.edgeColor, 0);
				while (iterator.hasNext()) {
					PolygonCell cell;
					cell = (PolygonCell) iterator.next();
					cell.drawOuter(aA, gl);
				}
				gl.glFlush();
			} else {
				// Flat grey band, drawn from the offset height up to the shifted height.
				gl.glColor3fv(fBlack, 0);
				while (iterator.hasNext()) {
					PolygonCell cell;
					(cell = (PolygonCell) iterator.next()).draw(aA, aB, gl);
				}
			}
		}
		if (pB != null) {
			// The heights are negated so the B side renders as a mirror image below the plane.
			aA = -aA;
			aB = -aB;
			for (int i = 0; i < pB.length; i++) {
				iterator = (cl = pB[i]).segmentIteratorB();
				if (cl.vertexDataB != null) {
					gl.glNormal3fv(cl.vertexDataB, 0);
					while (iterator.hasNext()) {
						PolygonCell cell;
						(cell = (PolygonCell) iterator.next()).drawInner(gl);
					}
					gl.glFlush();
					iterator = cl.segmentIteratorB();
					while (iterator.hasNext()) {
						PolygonCell cell;
						cell = (PolygonCell) iterator.next();
						cell.drawInnerOffset(aA, gl);
					}
					gl.glFlush();
					gl.glNormal3f(0.0F, -1.0F, 0.0F);

					iterator = cl.segmentIteratorB();
					gl.glColor3dv(PolygonCell.edgeColor, 0);
					while (iterator.hasNext()) {

						PolygonCell cell;
						cell = (PolygonCell) iterator.next();
						cell.drawOuter(aA, gl);
					}
					gl.glFlush();
				} else {

					// The arguments are in swapped order compared with the A side, so the band
					// still runs from the shadow height to the offset height.
					gl.glColor3fv(fBlack, 0);
					while (iterator.hasNext()) {
						PolygonCell cell;
						(cell = (PolygonCell) iterator.next()).draw(aB, aA, gl);

					}
				}
			}
		}

	}

	private static double[] halfRange(double value) {
		double half = value * 0.5;
		double[] range = new double[] { -half, half };
		return range;
	}

	/**
	 * Returns two ranges centred on zero. For example, width 40 and length 60 give {-20, 20} and
	 * {-30, 30}.
	 */
	public static double[][] makeRanges(double widthValue, double lengthValue) {
		double[][] data;
		(data = new double[2][])[0] = halfRange(widthValue);
		data[1] = halfRange(lengthValue);

		return data;
	}

	/**
	 * Each row starts as an inverted range, minimum at the largest float and maximum at its
	 * negative, so the first cell's bounds replace it. Three rows are expanded but only the first
	 * two are returned. With no cells the inverted ranges come back unchanged.
	 */
	private static double[][] computeBounds(double a, double b, double i, Vertex[] floors) {
		double[][] r;
		(r = new double[3][2])[0][0] = r[1][0] = r[2][0] = Float.MAX_VALUE;
		r[0][1] = r[1][1] = r[2][1] = -Float.MAX_VALUE;
		for (int d = 0; d < floors.length; d++) {
			Vertex cl = floors[d];
			cl.expandBounds(a, b, i, r);
		}
		double[][] result = new double[][] { r[0], r[1] };
		return result;
	}

	/**
	 * Lets the panel add its contact records for every A cell into one list, then copies that list
	 * into an array.
	 */
	public final Minimizer[] getContacts(PanelModel panel) {
		Vertex[] vc = layout.cells();
		ArrayList contactlist = new ArrayList();
		int cnt = 0;
		for (; cnt < vc.length; cnt++) {
			panel.apply(vc[cnt], contactlist);
		}
		Minimizer[] result = new Minimizer[contactlist.size()];
		contactlist.toArray(result);
		return result;
	}

	/**
	 * Same as `getContacts` but over the current cells, falling back to the A cells when there are
	 * none.
	 */
	public final Minimizer[] getAltContacts(PanelModel panel) {
		Vertex[] vc;
		if ((vc = layout.currentCells()) == null) {
			vc = layout.cells();
		}
		ArrayList contactlist = new ArrayList();
		int cnt = 0;
		for (; cnt < vc.length; cnt++) {
			panel.apply(vc[cnt], contactlist);
		}
		Minimizer[] result = new Minimizer[contactlist.size()];
		contactlist.toArray(result);
		return result;
	}

	/**
	 * Uses half base, height and corner, always over the A cells.
	 */
	public final double[][] getFrameBounds(PanelModel panel) {
		return computeBounds(0.5 * panel.getBase(), 0.5 * panel.getHeight(), 0.5 * panel.getCorner(), layout.cells());
	}

	/**
	 * Uses half depth, height and area, over the current cells when present.
	 */
	public final double[][] getRampBounds(PanelModel panel) {
		double a = 0.5 * panel.getDepth();
		double h = 0.5 * panel.getHeight();
		double e = 0.5 * panel.getArea();
		Vertex[] vt;
		if ((vt = layout.currentCells()) == null) {
			vt = layout.cells();
		}
		double[][] result = computeBounds(a, h, e, vt);
		return result;
	}

	/**
	 * Replaces the coverage with a new cluster built from the flag and zero. It returns the array
	 * length, or 0 for null, so the caller can use it to end a loop.
	 */
	private int resetSpan(boolean pb, Vertex[] vt) {
		coverage = new Cluster(pb, 0);
		return vt == null ? 0 : vt.length;
	}

	public final int getSegmentCount() {
		return layout.cellCount();
	}

	public final int getMode() {
		return mode;
	}

	public static final void applyRedColor(GL2 gl2) {
		gl2.glColor4d(1.0, 0.0, 0.0, 1.0);
	}

	public static final void applyTealColor(GL2 gl2) {
		gl2.glColor4d(0.1, 0.3, 0.3, 1.0);
	}

	public static Vertex[] selectFloors(int index, CoverCandidate[] candidates) {
		Vertex[] result = null;
		if (candidates != null && candidates.length > 0) {

			// An index past the end or below zero falls back to the first candidate. A null or
			// empty array yields null.
			if (index < 0 || candidates.length <= index) {
				index = 0;
			}
			result = candidates[index].getCells();
		}
		return result;
	}

	/**
	 * Compares the two layouts' cells element by element. A length mismatch returns false without
	 * any element check.
	 */
	public final boolean sameFloors(SceneSampler other) {
		Vertex[] as = layout.cells();
		Vertex[] bs = other.layout.cells();

		boolean result;
		if (result = as.length == bs.length) {
			for (int i = 0; i < as.length; i++) {
				if (!as[i].sameAs(bs[i])) {
					result = false;
					// Setting the index to the length ends the loop at the first mismatch.
					i = as.length;
				}
			}

		}
		return result;

	}

	/**
	 * Reruns the trace and then emits curve edges for each top board. When two or more loads are
	 * stacked it also emits them for each bottom board, with one edge per pair of analysis
	 * positions.
	 */
	public final SectionModel[] buildSegments(PalletDesigner palletDesigner, boolean bounded) {

		Vertex[] vt = layout.cells();
		Vertex[] vs = vt;
		if (palletDesigner.isTopLayerInterlocked() && (vs = layout.currentCells()) == null) {
			vs = vt;
		}
		// Run for its side effects on coverage and stackLayout, which are rebuilt before the edges
		// are emitted.
		traceWithFloors(palletDesigner, bounded, vt, vs);
		PanelModel panel = palletDesigner.resetPallet();

		int loadsPerStack = 1 < palletDesigner.getLoadsPerStack() ? 1 : 0;
		boolean f;

		double a;
		double e;

		// Folded panels use half area and half depth. Round panels use half the radius for both.
		if (f = panel.isFolded()) {

			e = 0.5 * panel.getArea();
			a = 0.5 * panel.getDepth();
		} else {
			a = e = 0.5 * panel.getRadius();
		}
		// Positions across the pallet width. The edge loops below step through them in pairs.
		double[] x = AnalysisSettings.getPositions(palletDesigner
			.palletWidth());

		ComponentBoards[] boards = ComponentBoards.getTopBoards();
		double halfPalletLength = 0.5 * palletDesigner.palletLength();

		LumberProperties lbTopA = palletDesigner.getPalletDesign()
			.getTopDrawing(true);
		LumberProperties lbTopB = palletDesigner.getPalletDesign()
			.getTopDrawing(false);
		double topMoeA = lbTopA.getMoePsi();
		double topMoeB = lbTopB.getMoePsi();
		double topThick = ComponentBoards.getTopThickness();
		ArrayList emitters = new ArrayList();
		for (int i = 0; i < boards.length; i++) {
			double modulus = topMoeA;
			// The first and last boards take the modulus of the B drawing, and inner boards take
			// the A drawing's.
			if (i == 0 || i == boards.length - 1) {
				modulus = topMoeB;
			}
			// Board positions are measured from one end, so subtracting half the pallet length
			// centres them. For example, a position of 0 with length 48 and width 5.5 gives the
			// span -24 to -18.5.
			double start = boards[i].getPosition() - halfPalletLength;
			double end = start + boards[i].getWidth();
			// The loop starts at 3 and steps by 2, passing d1 - 3. With 7 positions this makes two
			// edges per board, at indices 0 and 2.
			for (int d1 = 3; d1 < x.length; d1 += 2) {
				CurveEdge edge;
				(edge = new CurveEdge(false, !f,
						e, a, d1 - 3, x, modulus, topThick,
						start, end, vt, palletDesigner.getAdditionalHeight() / vt.length)).emit(emitters);

			}
		}
		// The added height is divided by the A cell count for top edges, and the total height by
		// the B cell count for bottom edges.
		if (loadsPerStack != 0) {
			double braceThick = ComponentBoards.getBottomThickness();
			ComponentBoards[] braces = ComponentBoards.getBottomBoards();
			// The bottom boards take the same two moduli as the top boards, again with the outer
			// ones on the B value.
			double braceMoeA = topMoeA;
			double braceMoeB = topMoeB;
			double halfAlong;
			double halfAcross;
			if (f) {

				halfAcross = 0.5 * panel.getCorner();
				halfAlong = 0.5 * panel.getBase();
			} else {
				halfAlong = halfAcross = 0.5 * panel.getThickness();
			}
			for (int i = 0; i < braces.length; i++) {
				double modulus = braceMoeA;
				if (i == 0 || i == braces.length - 1) {
					modulus = braceMoeB;
				}
				double start = braces[i].getPosition() - halfPalletLength;
				double end = start + braces[i].getWidth();

				for (int d1 = 3; d1 < x.length; d1 += 2) {
					CurveEdge edge;
					(edge = new CurveEdge(true, !f,
							halfAcross, halfAlong, d1 - 3, x, modulus,
							braceThick, start, end, vs, palletDesigner.getTotalHeight() / vs.length)).emit(emitters);
				}
			}
		}
		SectionModel[] result = new SectionModel[emitters.size()];
		emitters.toArray(result);
		return result;
	}
}
