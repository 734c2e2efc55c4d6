/*
 * Shows a scaled plan of a shipping container in which the user builds stacks of unit loads,
 * either by dragging palette stacks in with the mouse or by the automatic packing in addLoads.
 * Placed stacks live in the shared list stacks, which feeds painting, the OpenGL views, saving,
 * balancing and the report tables. Each change to stacks is followed by rebuildGrid, whose cell
 * grid lets mouseMoved highlight the free rectangle under the pointer. paint recomputes scale and
 * pixel positions only when the panel size differs from panelWidth/panelHeight, so resetting or
 * bumping panelWidth forces a new layout. sortStacks must run before getStackContents,
 * getTypeTable and getPackageTable.
 */
package app.layout3;

import app.design.DataStream;
import app.design.DataWriter;
import app.design.MainPanel;
import app.design.UnitLoad;
import app.gui.LoadScreenHelper;
import app.license.AppUtils;
import com.jogamp.opengl.GL2;
import format2.Millimeter;
import geom.ImageLoader;
import geom.Sizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The panel registers itself as its own key, mouse and mouse-motion listener in the constructor,
 * so all interaction state lives in the fields below.
 */
public final class PackingPanel extends JPanel implements KeyListener, MouseListener, MouseMotionListener {
/*
 * Drawing space for seeing loads inside container as they are added or removed
 */
	public static final Color GREEN_FILL = new Color(192,255,192);

	private int flag = 0;
	int stackSpacing = 1;
	/**
	 * releaseSelected compares the result of UnitStack.stackOnTop with this code; on a match the
	 * dragged stack's loads are handed back to the controller instead of being placed.
	 */
	int wrongFlag = 2;
	/**
	 * Colour of primaryOutline, and redColor that of secondaryOutline; both outlines are built in
	 * setLoadType.
	 */
	Color blueColor = new Color(128, 128, 255);
	Color redColor = new Color(255, 0, 0);
	/**
	 * Outlines of the selected load type in the palette; the secondary one exists only when
	 * container.adjustForMode returns false for the load.
	 */
	Outline primaryOutline = null;
	Outline secondaryOutline = null;
	/**
	 * Supplies the layer bounds, the container and boxcar modes, the mode index and the band
	 * boundaries that addLoads packs into.
	 */
	LoadPlanner container;
	/**
	 * Placed UnitStack objects. Indices matter: addLoads matches per-stack counts to indices, and
	 * filterCandidates marks candidates blocked by stack index.
	 */
	ArrayList stacks = new ArrayList();
	/**
	 * Number of rectangles in depthProfile; above 1, paint fills them as alternating grey and
	 * door-coloured layers.
	 */
	private int layerCount = 1;
	/**
	 * One representative per group of equal load count, filled by sortStacks.
	 */
	private UnitStack[] loadTypes = null;

	private UnitStack[] sortedStacks = null; // after sorting 

	/**
	 * Per layer [axis][min,max], axis 0 running across the depth (x) and axis 1 along the length
	 * (y), in container units.
	 */
	double[][][] depthProfile = null;
	
	/**
	 * Pixel rectangles of the layers, filled by paint and drawPanel only when there is more than
	 * one layer.
	 */
	private int[] layerX = null;
	private int[] layerY = null;
	private int[] layerWidth = null;
	private int[] layerHeight = null;
	
	/**
	 * Baseline of the palette instructions, placed above the container top by half the smallest
	 * palette extent; the right-click hint goes 15 scaled pixels higher.
	 */
	private int labelY = 0;
	private int dragLabelX = 0;
	private int rightClickLabelX = 0;
	private int loadLabelX = 0;
	
	/**
	 * Set to 1 or 0 in the constructor and refresh; paint then replaces a nonzero value with the
	 * pixel width of "  Door". While it is above 0 the Nose and Door end labels are drawn.
	 */
	private int noseWidth = 0;
	private int noseOffset = 0;
	private int adjustLabelX = 0;
	private int adjustLabelY = 0;
	/**
	 * Pixel geometry of the up and down arrows beside the keyboard hint, derived in paint from
	 * adjustLabelX/Y and the three fixed sizes that follow.
	 */
	private int arrowCenterX = 0;
	private int leftWingY = 0;
	private int rightArrowX = 0;
	private int rightWingY = 0;
	private int arrowHeight = 11;
	private int arrowHalfWidth = 3;
	private int arrowWingOffset = 5;

	private int arrowBaseY = 0;
	private int arrowTipY = 0;
	private int unloadTextX = 0;
	
	/**
	 * Pixel box of the container on screen; originEndX and originBottom are its right and bottom
	 * edges.
	 */
	int originX;
	int originEndX;
	int originY;
	int originBottom;
	private int drawWidth;
	private int drawHeight;
    
	private int doorLeft = 0;
	private int doorRightX = 0;
	private int doorWidth = 0;
	/**
	 * True when the boxcar mode has a choice; it turns off the nose labels and turns on the door
	 * band and door marker.
	 */
	private boolean hasDoor;
	private static final Color DOOR_COLOR = new Color(210,180,140);
	private int doorTextX;
	private int doorTextY;
	private int doorBottomY;
	private int doorMidY;
	private int doorTopY;
	private int doorTextEnd;
	/**
	 * Pixels left clear on each side of the "Door" text in the door marker line.
	 */
	private int doorGap = 2;

	/**
	 * Container units per pixel across and along, the inverses of the zoom scale; mouseMoved uses
	 * them to map the pointer into the container.
	 */
	double xScale;
	double yScale;

	/**
	 * Panel size at the last layout. paint recomputes the layout whenever these differ from the
	 * real size, so 0 or an increment forces a relayout.
	 */
	private int panelWidth = 0;
	private int panelHeight = 0;

	/**
	 * False when the panel is under 500 by 200 pixels; paint then draws nothing beyond the
	 * background.
	 */
	private boolean wideEnough = false;

	/**
	 * Palette stacks drawn above the container, and previewStack is a copy of a right-clicked
	 * stack; all of them can be dragged in as copies.
	 */
	UnitStack primaryStack = null;
	UnitStack secondaryStack = null;
	UnitStack previewStack = null;
	/**
	 * The stack being dragged, whether a palette copy or a placed stack that was taken out of
	 * stacks when pressed.
	 */
	private UnitStack draggedStack = null;
	/**
	 * Stack under the pointer; the arrow keys act on it and it brings up the keyboard hint.
	 */
	UnitStack hoverStack = null;
	private UnitStack clickedStack = null;
	/**
	 * Pointer position at the last drag step, so each step moves the stack by the difference only.
	 */
	private int dragStartX = 0;
	private int dragStartY = 0;

	private double lastLoad = 0.0;
	/**
	 * Last controller weight seen by checkLoadLimit; a palette stack whose totalDepth exceeds it
	 * cannot be dragged.
	 */
	private double loadLimit = 0.0; 
	
	TransportHost controller;
	
	/**
	 * Track items kept by setUnitLoads so that reapplyUnitLoads can rebuild the same stacks.
	 */
	private app.layout3.UnitLoad[] savedUnitLoads = null;
	private boolean initialized = false;

	boolean enabled = true;

	// Highlighting part of shipping container containing load type
	private double[][] highlightBounds = null;

	/**
	 * Grid cell indices last under the pointer; mouseMoved compares them with the new ones to skip
	 * work while the pointer stays in the same cell.
	 */
	private int[] highlightX = null; 
	private int[] highlightY = null; 

	// Grid cells blocked by the container walls or by stacks
	private boolean[][] reachable = null;

	/**
	 * Padded ascending cell edges from rebuildGrid, in container units across and along; cell i
	 * lies between edge i and edge i+1.
	 */
	private double[] xEdges = null;
	private double[] yEdges = null;
	
	/**
	 * Largest length (y) and depth (x) over all layers, set by initLayers and changed by setDepth
	 * and adjustDepth.
	 */
	double containerLength=0.0; 
	double containerDepth=0.0;
	
	/**
	 * The layers must be read before setLoadType, because the palette stacks built there scale
	 * against this panel. Focus is requested so the arrow keys reach keyPressed.
	 */
	PackingPanel(LoadPlanner c, TransportHost host) {
		setPreferredSize(Sizes.dimension(800,400));
		controller = host;
		container = c;
		container = c;
		initLayers();
		noseWidth = 1;
		// Nose labels are drawn only when neither a container mode is selected nor a boxcar door
		// applies.
		hasDoor = c.boxcarMode.hasChoice();
		if (c.containerMode.isSelectionMade() || hasDoor) {
			noseWidth = 0;
		}
		setBackground(Color.WHITE);
		addMouseListener(this);
		addMouseMotionListener(this);

		setLoadType(host.getSelection());
		addKeyListener(this);
		setFocusable(true);
		requestFocus();
	}
	
	/**
	 * Sizes the pixel arrays to the layer count and takes the largest upper bound per axis. For
	 * example, layers reaching 2350 and 2300 across give containerDepth 2350.
	 */
	private void initLayers() {
		depthProfile = container.getBounds();
		layerCount = depthProfile.length;
		layerX = new int[layerCount];
		layerY = new int[layerCount];
		layerWidth = new int[layerCount];
		layerHeight = new int[layerCount];

		// Largest extent over all layers
		containerDepth = depthProfile[0][0][1];
		containerLength = depthProfile[0][1][1];
		for (int i=1; (i < layerCount); i++) {
			containerDepth = Math.max(depthProfile[i][0][1], containerDepth);
			containerLength = Math.max(depthProfile[i][1][1], containerLength);
		}
	}

	final void initLayout() {  
	}
	
	/**
	 * Re-reads the bounds only when the planner reports a change, recomputes the nose and door
	 * flags, and drops all placed stacks. The zeroed panelWidth makes the next paint lay
	 * everything out again.
	 */
	final void refresh() {
		PackingPanel self = this;
		boolean changed = container.boundsChanged(depthProfile);
		if (changed) {
			self.initLayers();
		}
		self.noseWidth = 1;
		self.hasDoor = self.container.boxcarMode.hasChoice();
		if (self.container.containerMode.isSelectionMade() || self.hasDoor) {
			self.noseWidth = 0;
		}
		self.panelWidth = 0;
		self.stacks.clear();
		self.repaint();		
	}
	
	/**
	 * Only a single-layer container takes a new length here; multi-layer profiles are left as they
	 * are.
	 */
	final void setDepth(double len1) {
		if (layerCount == 1) {
			depthProfile[0][1][1] = len1;
			containerLength = len1;
		}
	}
	
	/**
	 * Changes the container length while keeping stacks inside. Growing opens space at a cut point
	 * clear of every stack, and shrinking squeezes the free gaps proportionally, dropping end
	 * stacks first when the gaps are too short. intervals alternates start and end of the length
	 * covered by stacks, built by clipIntervals over all stacks.
	 */
	public final void adjustDepth(double length) {
		if (stacks.size() > 0) {			
			double oldLength = containerLength;

			double[] intervals = new double[0]; 
			for (int k=stacks.size()-1; (k >= 0); k--) {
				UnitStack stack = (UnitStack) stacks.get(k);
				intervals = stack.clipIntervals(intervals);
			}			
			// growth is measured from the larger of the old length and the last covered end, so
			// space already free past the last stack is not added twice.
			if (oldLength < length) {
				double lastStart = intervals[intervals.length-1];
				double growth = length - Math.max(oldLength, lastStart);  
				if (0.0 < growth) {
					double midpoint = 0.5*containerLength;
					double[] nearest = new double[2];
					// Picks the cut closest to mid-length that lies outside every stack. With
					// length 12000 and intervals [0,5000, 5500,7000, 7500,12000], the midpoint
					// 6000 lies inside a stack, and the nearest edge is 5500 at distance 500, so
					// each stack gets moveBy(5500, growth).
					if ((midpoint <= intervals[0]) || (intervals[intervals.length-1] <= midpoint)) {
						nearest[0] = midpoint;
					} else {
						nearest[1] = Float.MAX_VALUE;
						updateNearest(intervals[0], midpoint, nearest);
						for (int k=2; (k < intervals.length); k += 2) {
							if ((intervals[k-1] <= midpoint) && (midpoint <= intervals[k])) {
								nearest[0] = midpoint;
								k = intervals.length;
								// A midpoint inside a gap is used as is; zero distance and a loop
								// index pushed past the end stop further edges from replacing it.
								nearest[1] = 0;
							} else {
								updateNearest(intervals[k-1], midpoint, nearest);
								updateNearest(intervals[k], midpoint, nearest);
							}
						}
						updateNearest(intervals[intervals.length-1], midpoint, nearest);
					}

					Iterator iter = this.stacks.iterator();
					for (;iter.hasNext();) {	
						UnitStack s1 = (UnitStack) iter.next();
						s1.moveBy(nearest[0], growth);
					}
				}
			} else {  // shorter
				double[] intervals1 = intervals;
				// Length to remove. gaps collects the free stretches between covered intervals and
				// after the last one, and used sums their lengths; stretches of 1e-10 or less are
				// ignored.
				double size1 = oldLength-length;
				
				double used = 0.0;
				ArrayList gaps = new ArrayList();
				double start = 0.0;
				double end = 0.0;
				for (int i=0; (i < intervals1.length); i += 2) {
					end = intervals1[i];
					if (1.0e-10 < end-start) {
						used += addInterval(start, end, gaps);
					}
					start = intervals1[i+1];
				}
				if (1.0e-10 < containerLength-start) {
					used += addInterval(start, containerLength, gaps);
				}

				// The free gaps cannot absorb the cut, so stacks at the low or high end must go.
				// settings and ends become the distinct stack starts and ends in ascending order.
				if  (used+1.0e-10 < size1) {
					int stackCount;
					double[] settings = new double[(stackCount = stacks.size())];
					double[] ends = new double[stackCount];
					for (int i=0; (i < settings.length); i++) {
						((UnitStack) stacks.get(i)).storeBounds(i, settings, ends);
					}
					settings = AppUtils.uniqueSorted(settings);
					ends = AppUtils.uniqueSorted(ends);
					
					int index1 = 0;
					end = settings[index1];
					
					int index2 = ends.length-1;
					start = ends[index2];
					
					double[] clip;
					// Each pass trims whichever side, the lowest start or the highest end, costs
					// less, until enough length is freed. A side with no start or end left is not
					// trimmed; with both used up, the stacks left do not fit and all are dropped.
					for (;;) {
						double clip1 = (index1+1 < settings.length) ? settings[index1+1]-end : Double.MAX_VALUE;
						double clip2 = (0 < index2) ? start-ends[index2-1] : Double.MAX_VALUE;
						if (clip1 < clip2) {
						   index1++;
						   used += settings[index1] - settings[index1-1];
						} else if (0 < index2) {
						   index2--;
						   used += ends[index2+1] - ends[index2];
						} else {
						   stacks.clear();
						   break;
						}
						if  (!(used+1.0e-10 < size1))
							break;
					}
					// The kept range runs from the lowest start left to the highest end left;
					// stacks outside it are removed, and the gaps are rebuilt as the free space
					// before, inside and after that range.
					clip = new double[]{settings[index1], ends[index2]};
					for (int i=stacks.size()-1; (i >= 0); i--) {
						UnitStack stack = (UnitStack) stacks.get(i);
						if (stack.isOutside(clip)) {
							stacks.remove(i);
						}
					}
					ArrayList newGaps = new ArrayList();
					if (1.0e-10 < clip[0]) {
						addInterval(0.0, clip[0], newGaps);
					}
					for (int i=0; (i < gaps.size()); i++) {
						double[] word = (double[]) gaps.get(i);
						if ((word[0]+1.0e-10 < clip[1]) && (clip[0]+1.0e-10 < word[1])) {
							word[0] = Math.max(word[0], clip[0]);
							word[1] = Math.min(word[1], clip[1]);
							newGaps.add(word);
						}
					}
					if (1.0e-10 < containerLength-clip[1]) {
						addInterval(clip[1], containerLength, newGaps);
					}
					gaps = newGaps;
				}

				// Each gap gives up the same fraction of its length. For example, gaps [2000,3000]
				// and [8000,10000] with 1500 to remove give weight 0.5, gap ends [3000,10000] and
				// cumulative removals [500,1500], which snapToGap uses to shift each stack.
				double newLength = Math.max(used, size1);
				double weight = size1/newLength;	
				double[] settings = new double[gaps.size()];
				double[] ends = new double[settings.length];
				double totalWeight = 0.0;
					
				for (int i=0; (i < settings.length); i++) {
					double[] settings1 = (double[]) gaps.get(i);
					settings[i] = settings1[1];
					totalWeight += weight*(settings1[1]-settings1[0]);
					ends[i] = totalWeight;
				}
				for (int i=0; (i < stacks.size()); i++) {
					((UnitStack) stacks.get(i)).snapToGap(settings, ends);
				}
			}
		}
		
		// Only layer 0's upper length bound is rewritten. The grid is rebuilt because stack
		// positions changed.
		depthProfile[0][1][1] = length;
		containerLength = length;

		this.rebuildGrid();		
		this.repaint();
	
	}

	/**
	 * Returns the added length so callers can total the free space as they go.
	 */
	private static double addInterval(double start, double end, ArrayList gaps) {
		gaps.add(new double[]{start, end});
		return end-start;
	}
	/**
	 * Keeps in nearest[0] whichever value is closest to the midpoint and its distance in
	 * nearest[1]; on a tie the earlier value stays.
	 */
	private static void updateNearest(double value, double midpoint, double[] nearest) {

		double measure = Math.abs(midpoint-value);
		if (measure < nearest[1]) {
			nearest[0] = value;
			nearest[1] = measure;
		}
	}
	
	/**
	 * Each stack's drawing is wrapped in a push and pop so its transforms do not carry over to the
	 * next stack.
	 */
	public final void drawGLFront(GL2 gl) {

		Iterator iter = stacks.iterator();
		for (; iter.hasNext();) {
			UnitStack stack = (UnitStack) iter.next();
			gl.glPushMatrix();
			stack.drawSideView(gl);
			gl.glPopMatrix();
		}
	}
	
	public final void drawGLBack(GL2 gl) {

		Iterator iter = stacks.iterator();
		for (;iter.hasNext();) {
			UnitStack stack = (UnitStack) iter.next();
			gl.glPushMatrix();
			stack.drawTopView(gl);
			gl.glPopMatrix();
		}
	}

	/**
	 * Rebuilds the palette for the chosen load type: the blue primary outline always, the red
	 * secondary only when the planner does not adjust the mode for a side load. The panelWidth
	 * bump forces paint to lay the palette out again.
	 */
	public final void setLoadType(UnitLoad load) {
		primaryStack = null;
		secondaryStack = null;
		load.hasSideLoad();
		LoadPlanner.isSupported();
		primaryOutline = new Outline(this,blueColor,true, load);
		primaryStack = new UnitStack(this,primaryOutline);
		if (!container.adjustForMode(load.hasSideLoad())) {
			secondaryOutline = new Outline(this,redColor,false,load);
			secondaryStack = new UnitStack(this,secondaryOutline);
		}
		panelWidth++;
		updateUI();
	}

	/**
	 * Writes the stack count first, then each stack; loadLayout reads that count back before
	 * building one stack per record.
	 */
	public final void writeTo(DataWriter wstream) throws IOException {
		wstream.write(stacks.size());

		UnitStack stack;
		for (Iterator iter = stacks.iterator(); (iter.hasNext()); ) {
			stack = (UnitStack) iter.next();
			stack.write(wstream);
		}
	}
	
	/**
	 * Sums totalDepth over the placed stacks; 0 with none.
	 */
	public final double totalWeight() {
		UnitStack stack;
		double answer = 0.0;
		for (int i=0; i < stacks.size(); i++) {
			stack = (UnitStack) stacks.get(i);
			answer += stack.totalDepth();
		}
		return answer;
	}

	/**
	 * Undoes additions: counts[i] units are taken off the top of the stack at index i, so counts
	 * must line up with the stack order at the time they were added.
	 */
	private void applyCounts(int[] counts) {
		int k;
		for (int i=0; (i < counts.length); i++) {
			if (0 < (k = counts[i])) {
				UnitStack stack = (UnitStack) stacks.get(i);
				stack.removeTop(k);
			}
		}		
	}

	/**
	 * Tries to add targetNum units of the load. Existing stacks are topped up first; whatever they
	 * cannot take is packed as new stacks into free regions. On success the controller receives
	 * targetNum copies of the load. On failure a dialog reports the number reached and every
	 * change is undone. The grid is rebuilt in both cases.
	 */
	public final boolean addLoads(int targetNum, UnitLoad load) {
		boolean success = true;

		double weight = 0.0;
		double[] counts = new double[3];
		double totalCount = 0;
		int stackCount = stacks.size();
		int[] counts2 = new int[stackCount];

		int totalAdded = 0;
		int added;
		UnitStack stack;
		for (int i2=0; (i2 < stackCount); i2++) {
			stack = (UnitStack) stacks.get(i2);
			// addUnits's count per stack is later taken back with removeTop, both to drop a
			// surplus here and to undo everything on failure.
			added = stack.addUnits(targetNum-totalAdded, load);
			counts2[i2] = added;
			totalAdded += added;
			// Collects the total depth and the depth-weighted sum of bounds[2]+bounds[3]; for
			// example, depths 2 and 3 with sums 10 and 20 give 80 over 5, and that mean of 16
			// lands in counts[2] when new stacks are needed.
			double height = stack.bounds[2]+stack.bounds[3];
			double depth1 = stack.totalDepth();
			weight += height*depth1;
			totalCount += depth1;
		}
		if (targetNum <= totalAdded) {
			// Surplus comes off the most recently topped-up stacks first. For example, target 10
			// with additions 4, 4 and 4 removes 2 from the last stack.
			int surplus = totalAdded-targetNum;
			int k2 = counts2.length-1;
			int used;
			int stackAdded;
			while (0 < surplus) {
				used = k2;
				if (0 < (stackAdded = counts2[used])) {
					used = Math.min(surplus, stackAdded);
					if (0 < used) {
						stack = (UnitStack) stacks.get(k2);
						stack.removeTop(used);
						surplus -= used;
					}
				}
				k2--;
			}		

			fillWith(targetNum, load);
		} else {
			counts[0] = totalCount;
			counts[1] = weight;
			if (0.0 < counts[0]) {
				counts[2] = counts[1]/counts[0];
			}
			
			boolean bothOrientations = load.isRotatable();
			
			UnitLoad nextLoad = load;

			// Both orientations are tried when the load is rotatable or has more than two x spans.
			if (!(bothOrientations || 2 < nextLoad.xSpans.length)) {
				bothOrientations = false;
			} else {
				bothOrientations = true;
			}
			double containerLength = this.containerLength;
			int modeIndex = this.container.getModeIndex();
			double[] dims = {nextLoad.width,nextLoad.depth};
			
			Bounds primaryBounds;
			double[] heights;
			double minY;
			
			Bounds bounds2;
			ArrayList candidates = new ArrayList();
			// Candidate regions depend on the mode index. Mode 4 uses one region per layer; mode 3
			// uses bands between the planner's boundaries; other modes use the whole container. In
			// flags, bit 1 permits the orientation built with true and bit 2 the one built with
			// false.
			if (modeIndex == 4) {
				for (int i2=0; (i2 < depthProfile.length); i2++) {
					bounds2 = new Bounds(this, depthProfile[i2][0],depthProfile[i2][1],3);
					addCandidate(dims, bounds2, candidates);
				}
			} else if (bothOrientations) {
				if (modeIndex == 3) {
					minY = 0.0;
					heights = container.getBoundaries();
					for (int i2=1; (i2 < heights.length); i2++) {
						bounds2 = new Bounds(this, heights[i2-1],heights[i2],minY,containerLength,3);
						addCandidate(dims, bounds2, candidates);
					}
				} else {
					addCandidate(dims,new Bounds(this,3), candidates);
				}
			} else {
				switch (modeIndex) {
				case 0:
					addCandidate(dims,new Bounds(this,3),candidates);
					break;
				case 1:
					addCandidate(dims,new Bounds(this,2),candidates);
					break;
				case 2:
					addCandidate(dims,new Bounds(this,1),candidates);
					break;
				case 3:
					heights = container.getBoundaries();
					bounds2 = new Bounds(this, heights[0],heights[1],0.0,containerLength,1);
					addCandidate(dims, bounds2,candidates);
		
					bounds2 = new Bounds(this, heights[1],heights[2],0.0,containerLength,2);
					addCandidate(dims, bounds2,candidates);
					
					bounds2 = new Bounds(this, heights[2],heights[3],0.0,containerLength,1);
					addCandidate(dims, bounds2,candidates);
					break;
				default:
					break;
				}
			}
			int filledCount = 0;
			int missing = targetNum-totalAdded;
			// Each pass first splits the candidates around stacks added since the last pass (all
			// stacks on the first pass). It then picks the best plan and builds its stacks, and
			// counts their units off missing. The loop ends when nothing is missing or no
			// candidate is left.
			while ((0 < missing) && (0 < candidates.size())) {
				candidates = this.filterCandidates(filledCount, dims, candidates);
				filledCount = stacks.size();
				if (0 < candidates.size()) {
					Iterator iter = candidates.iterator();
					primaryBounds = (Bounds) iter.next();
					ChunkPlan pos = null;
					int flags;
					// A plan's place is compared first and a lower compareByPosition result wins;
					// only on a tie are both plans optimized and the smaller error kept.
					if (((flags = primaryBounds.flags) & 1) == 0) {
						pos = new ChunkPlan(primaryBounds.span,false,nextLoad,primaryBounds);
						pos.optimizeCounts(missing,counts);
					} else {
						pos = new ChunkPlan(primaryBounds.span,true,nextLoad,primaryBounds);
						if ((flags & 2) == 0) {
							pos.optimizeCounts(missing,counts);
						} else {
							ChunkPlan pos2 = new ChunkPlan(primaryBounds.span,false,nextLoad,primaryBounds);
							int cmp;
							if ((cmp = pos.compareByPosition(pos2)) != 0) {
								pos = (0 < cmp ) ? pos2 : pos;
								pos.optimizeCounts(missing,counts);
							} else {
								pos.optimizeCounts(missing,counts);
								pos2.optimizeCounts(missing,counts);
								if (pos2.hasSmallerError(pos)) pos = pos2;
							}
						}
					 
					}
					ChunkPlan plan2 = pos;

					// The remaining candidates challenge the best plan so far with each
					// orientation their flags allow, using the same position-then-error rule.
					while (iter.hasNext()) {
						ChunkPlan pos3 = plan2;
						bounds2 = (Bounds) iter.next();
						
						ChunkPlan pos2;
						int cmp;
						if ((bounds2.flags & 1) != 0) {
							if ((cmp = (pos2 = new ChunkPlan(bounds2.span,true,nextLoad,bounds2)).compareByPosition(pos3)) < 0) {
								pos3 = pos2;
								pos2.optimizeCounts(missing,counts);
							} else if (cmp == 0) {
								pos2.optimizeCounts(missing,counts);
								if (pos2.hasSmallerError(pos3)) pos3 = pos2;
							}
						}
						if ((bounds2.flags & 2) != 0) {
							if ((cmp = (pos2 = new ChunkPlan(bounds2.span,false,nextLoad,bounds2)).compareByPosition(pos3)) < 0) {
								pos3 = pos2;
								pos2.optimizeCounts(missing,counts);
							} else if (cmp == 0) {
								pos2.optimizeCounts(missing,counts);
								if (pos2.hasSmallerError(pos3)) pos3 = pos2;
							}
						}
						plan2 = pos3;
					}
					// filledCount still holds the stack count from before this call, so the units
					// of the stacks it adds are subtracted from missing.
					plan2.buildSegments(nextLoad,counts);
					for (int i2=filledCount; (i2 < stacks.size()); i2++) {
						missing -= ((UnitStack) stacks.get(i2)).units.length;
					}
					
				}
			}
			if (0 < missing) {
				JOptionPane.showMessageDialog(null,
						"The current " + LoadScreenHelper.appTitle + 
						" packing algorithm\n" +
						"could only manage to add " + (targetNum-missing) + 
						" unit loads of the desired type.");
				// Takes back the top-ups and removes every stack added after the original ones, so
				// stacks returns to its earlier contents.
				applyCounts(counts2);
				int count2 = counts2.length;
				for (int i=stacks.size(); (count2 < i); i--) {
					stacks.remove(i-1);
				}
				success = false;
			} else {  // missing == 0
				fillWith(targetNum, nextLoad);
			}
		}
		
		rebuildGrid();
		return success;
	}
	
	/**
	 * Hands the controller targetNum copies of the load and forces a relayout on the next paint.
	 */
	private void fillWith(int targetNum,UnitLoad load) {
		UnitLoad[] loads = new UnitLoad[targetNum];
		Arrays.fill(loads, load);
		controller.setItems(false, loads);
		panelWidth = 0;
		repaint();		
	}
	
	/**
	 * The region is fitted to the load's width and depth before it joins the list.
	 */
	private static void addCandidate(double[] dims,Bounds candidate, ArrayList candidates) {
		candidate.fitTo(dims);
		candidates.add(candidate);
	}
	
	/**
	 * Cuts each candidate region around the stacks from index onward. A region overlapping a stack
	 * in both axes is dropped and split into the pieces sticking out on each of the four sides. A
	 * region clear of the stack is kept and marked in its blocked set, so that stack is skipped
	 * for it on later passes.
	 */
	private ArrayList filterCandidates(int index, double[] dims, ArrayList candidates) {
		for (int k=index; k < stacks.size(); k++) {
			UnitStack stack = (UnitStack) stacks.get(k);
			double[] bounds1 = stack.bounds;
			ArrayList candidates2 = new ArrayList();
			Bounds newBounds;
			for (Iterator iter = candidates.iterator();iter.hasNext();) {
				newBounds = (Bounds) iter.next();
				// Already known to clear this stack, so it passes unchanged.
				if (newBounds.blocked.get(k)) {
					candidates2.add(newBounds);
				} else {
					boolean collision = true;
					double[] bounds2 = new double[4];
					if (newBounds.overlap(0,1,bounds1,bounds2) && 
						newBounds.overlap(2,3,bounds1,bounds2)) {
						collision = false;
						if (newBounds.limits[0] < bounds2[0]) {
							newBounds.split(dims,k,0x1,bounds2[0],candidates2);
						}
						if (bounds2[1] < newBounds.limits[1]) {
							newBounds.split(dims,k,0x0,bounds2[1],candidates2);
						}
						if (newBounds.limits[2] < bounds2[2]) {
							newBounds.split(dims,k,0x3,bounds2[2],candidates2);
						}
						if (bounds2[3] < newBounds.limits[3]) {
							newBounds.split(dims,k,0x2,bounds2[3],candidates2);
						}
					}
					if (collision) {
						newBounds.blocked.set(k);
						candidates2.add(newBounds);
					}
				}
			}
			candidates = candidates2;
		}
		return candidates;
	}

	/**
	 * What stackOnTop reports when no stack lies under the dragged one: 0, so the stack is placed
	 * where it was dropped.
	 */
	static int getInitialResult(PackingPanel panel) {
		return 0;
	}

	/**
	 * Messages about a stack name its unit load type only when more than one type is loaded.
	 */
	static boolean showTypeNames(PackingPanel panel) {
		return 1 < panel.getLoadTypes().length;
	}

	/**
	 * Copies one layout record: the stack count, then per stack four doubles, a count k and k
	 * groups of five ints. The result is a new stream over the copied bytes, and istream is left
	 * positioned after the record.
	 */
	public static DataStream copyStream(DataStream istream) throws IOException {
		DataWriter wstream =new DataWriter();
		int k;
		int count = istream.readInt();
		wstream.write(count);
		for (int i=0; (i < count); i++) {
			for (int j=0; (j < 4); j++) {
				wstream.write(istream.readDouble());
			}
			k = istream.readInt();
			wstream.write(k);
			for (int j=0; (j < k); j++) {
				wstream.write(istream.readInt());
				wstream.write(istream.readInt());
				wstream.write(istream.readInt());
				wstream.write(istream.readInt());
				wstream.write(istream.readInt());
			}
		}
		byte[] bytes = wstream.toByteArray();
		return new DataStream(bytes);
	}
	
	/**
	 * Replaces all placed stacks with those read from the stream, matching units against loads.
	 * Returns the largest totalWidth among them, or 0 for none. The grid is not rebuilt here.
	 */
	public final double loadLayout(UnitLoad[] loads, DataStream istream) 
			throws IOException {

		UnitStack stack;
		double totalLength = 0.0;
		stacks.clear();
			
		int stackCount = istream.readInt();
		
		for (int i=0; (i < stackCount); i++) {
			stack = new UnitStack(this,loads,istream);
			stacks.add(stack);
			stack.updateMaxLoads();
			totalLength = Math.max(totalLength,stack.totalWidth());
		}
		return totalLength;
		
	} 

	public final void resetStacks() {
		UnitStack stack;
		for (Iterator iter = stacks.iterator(); (iter.hasNext());) {
			stack = (UnitStack) iter.next();
			stack.recomputeUnits();
		}
	}

	/**
	 * Starts from an inverted range that expandBounds widens for each stack; with no stacks the
	 * answer stays {0, 0}.
	 */
	public final double[] getStackBounds() {
		double[] answer = new double[2];
		if (stacks.size() > 0) {
			answer[0] = Float.MAX_VALUE;
			answer[1] = -Float.MAX_VALUE;
			UnitStack stack;
			for (Iterator iter = stacks.iterator(); iter.hasNext();) {
				stack = (UnitStack) iter.next();
				stack.expandBounds(answer);
			}
		}
		return answer;
	}

	public final UnitLoad[] getLoadTypes() {
		ArrayList list = new ArrayList();
		UnitStack stack;
		for (Iterator iter = stacks.iterator(); (iter.hasNext());) {
			stack = (UnitStack) iter.next();
			stack.collectLoads(list);
		}
		UnitLoad[] answer = new UnitLoad[list.size()];
		list.toArray(answer);
		return answer;
	}
	
	/**
	 * The items are also kept so that reapplyUnitLoads can rebuild the same stacks later.
	 */
	public final void setUnitLoads(Track track) {
		savedUnitLoads = track.getItems();
		rebuildStacks(savedUnitLoads);		
	}
	
	public final void reapplyUnitLoads() {
		if (savedUnitLoads != null) {
			rebuildStacks(savedUnitLoads);
		}
	}
	
	/**
	 * The grid is rebuilt so no cell stays blocked by a removed stack.
	 */
	public final void clearStacks() {
		stacks.clear();
		rebuildGrid();		
	}

	public final void loadUnitLoads(Track track) {

		rebuildStacks(track.getItems());
		controller.setOptions(getUnitLoads());
	}
	
	/**
	 * One stack per saved entry. The load limit is checked before the controller gets the
	 * collected load types, the unit total as its selection and an active state that is true only
	 * when at least one unit is placed. Both panel sizes are zeroed to force a relayout.
	 */
	private void rebuildStacks(app.layout3.UnitLoad[] loads) {

		stacks.clear();
		ArrayList loadTypes = new ArrayList();
		UnitStack stack;
		int totalCount = 0;

		for (int i=0; (i < loads.length); i++) {
			stack = new UnitStack(this,loads[i]);
			stacks.add(stack);
			stack.collectLoads(loadTypes);
			totalCount += stack.units.length;
		}
		checkLoadLimit();
		UnitLoad[] types = new UnitLoad[loadTypes.size()];
		loadTypes.toArray(types);
		controller.setItems(false, types);
		panelWidth = 0;
		panelHeight = 0;
		controller.select(totalCount);
		controller.setActive(0 < totalCount);
		repaint();
	}
	
	public final void clearAll() {
		stacks.clear();
		controller.setOptions((app.layout3.UnitLoad[]) null);
		controller.setActive(false);
		lastLoad = 0.0;
		repaint();
	}
	
	/**
	 * Acts only when the controller's weight differs from the last one seen. The controller is
	 * reset then, and a negative weight produces a message, worded for a limit change if the
	 * previous limit was positive. For example, 500 followed by -20 reports the change to -20.0.
	 */
	private void checkLoadLimit() {
		double currentLoad = controller.getWeight(); 
		if (currentLoad != loadLimit) {
			controller.reset();
			if (currentLoad < 0.0) {
				if (0.0 < loadLimit) {
					MainPanel.showMessageOnce("Load limit change to " + currentLoad + 
					  	" makes current layout too heavy.");
				} else {
					MainPanel.showMessageOnce(
							"Current layout is too heavy for load limit.");
				}
			}
			loadLimit = currentLoad;
		}		
	}
	
	public final app.layout3.UnitLoad[] getUnitLoads() {
		UnitStack stack;
		ArrayList loads = new ArrayList();
		for (Iterator iter = stacks.iterator(); (iter.hasNext()); ) {
			stack = (UnitStack) iter.next();
			stack.addMarker(loads);
		}
		app.layout3.UnitLoad[] unitLoads = new app.layout3.UnitLoad[loads.size()];
		loads.toArray(unitLoads);
		return unitLoads;
	}

	
	/**
	 * Formats the absolute length followed by leftWord for negative values and rightWord
	 * otherwise, so -250 reads as 250 followed by leftWord.
	 */
	private static String formatSide(double width1, String leftWord, String rightWord) {
		String temp = Millimeter.formatLength(Math.abs(width1)) + " ";
		if (width1 < 0.0) {
			temp = temp + leftWord;
		} else {
			temp = temp + rightWord;
		}
		return temp;
	}
	/**
	 * BalanceCheck does the work when it is built. An improvement triggers a grid rebuild and
	 * relayout; unless it is silent, a dialog reports the centre of mass offset, offset[0] across
	 * and offset[1] up or down.
	 */
	public final boolean improveBalance() {
		BalanceCheck check = new BalanceCheck(this);
		if (check.improved) {
			rebuildGrid();
			panelWidth = 0;
			this.repaint();
		}
		
		if (!check.silent) {
			String title = LoadScreenHelper.appTitle;
			if (check.improved) {
				title += " improved";
			} else {
				title += " could not improve";
			}
			JOptionPane.showMessageDialog(null, 
				title + " the balance of the shipping contents.\n"+ 
				"The center of mass of the unit loads\n" + 
				"is " + formatSide(check.offset[0],"left", "right") + " and " + 
				formatSide(check.offset[1],"below", "above") + " the shipping container center.");
		}
		return check.improved; 
	}

	/**
	 * Any button other than the first opens a stack's contents. Palette stacks are tested first;
	 * otherwise the first placed stack under the pointer is copied. The copy then becomes the
	 * preview stack unless its units match a palette stack.
	 */
	@Override
	public final void mouseClicked(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		int button = me.getButton();
		if (button != 1) { 
			clickedStack = null;
			if (hitStack(primaryStack,x,y) || hitStack(secondaryStack,x,y) || hitStack(previewStack,x,y)) {
			} else {
				UnitStack stack;
				for (Iterator iter = stacks.iterator(); (clickedStack == null) && (iter.hasNext());) {
					stack = (UnitStack) iter.next();
					if (stack.contains(x, y)) {
						clickedStack = new UnitStack(this,stack);
					}
				}
			}
			if (clickedStack != null) {
				clickedStack.showContents();
				addExtraStack(clickedStack);
			}
		}
	}

	/**
	 * Entering rechecks the load limit and takes focus so the arrow keys reach keyPressed.
	 */
	@Override
	public final void mouseEntered(MouseEvent me) {
		checkLoadLimit();
		requestFocus();
	}

	/**
	 * Passing true keeps a dragged stack from being placed when the pointer leaves.
	 */
	@Override
	public final void mouseExited(MouseEvent me) {
		releaseSelected(true);
		rebuildGrid();
	}

	/**
	 * A stack whose units already match a palette or preview stack is not added again; otherwise
	 * it replaces the preview and the layout is redone.
	 */
	private void addExtraStack(UnitStack stack) {
		if ((!stack.hasSameUnits(primaryStack) && ((secondaryStack == null) || !stack.hasSameUnits(secondaryStack))) &&
			((previewStack == null) || !stack.hasSameUnits(previewStack))) {
			previewStack = new UnitStack(this,stack);
			panelWidth++;
			repaint();
		}
	}

	/**
	 * As a side effect, a hit stores a copy of the stack in clickedStack.
	 */
	private boolean hitStack(UnitStack pick, int x, int y) {
		boolean answer = false;
		if ((pick != null) && pick.contains(x, y)) {
			clickedStack = new UnitStack(this,pick);
			answer = true;
		}
		return answer;
	}
	
	/**
	 * A hit returns true even when the load limit blocks the drag, so the caller stops searching
	 * without starting one.
	 */
	private boolean hitLimitedStack(UnitStack pick, int x, int y) {
		boolean answer = false;
		if (pick != null) {
			if (pick.contains(x, y)) {
				if (loadLimit < pick.totalDepth()) {
					MainPanel.showMessageOnce("Container load limit blocks included this in shipping.");
				} else {
					draggedStack = new UnitStack(this,pick);
					hoverStack = null;
				}
				answer = true;
			}
		}
		return answer;
	}
	
	/**
	 * Only the first button drags. Palette stacks are dragged as copies. A placed stack is taken
	 * out of stacks and its loads are reported to the controller as leaving, until release puts it
	 * back.
	 */
	@Override
	public final void mousePressed(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		int button;
		if ((button = me.getButton()) == 1) {
			if (hitLimitedStack(primaryStack,x,y) || hitLimitedStack(secondaryStack,x,y) || hitLimitedStack(previewStack,x,y)) {
			} else {
				UnitStack stack;
				Iterator iter = stacks.iterator();
				draggedStack = null;
				while ((draggedStack == null) && (iter.hasNext())) {
					stack = (UnitStack) iter.next();
					if (stack.contains(x, y)) {
						draggedStack = stack;
						notifyStack(true, draggedStack);
						stacks.remove(stack);
					}
				}
			}
			if (draggedStack != null) {
				dragStartX = x;
				dragStartY = y;
				this.repaint();
			}
		}
	}

	/**
	 * Moves the stack by the change since the last event and then updates the start point. For
	 * example, a press at (100,50) followed by a drag to (104,47) calls moveLabel(4,-3).
	 */
	private void dragSelected(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		if (draggedStack != null) {
			int dx = x-dragStartX;
			int dy = y-dragStartY;
			if ((dx != 0) || (dy != 0)) {
				draggedStack.moveLabel(dx,dy);
				dragStartX = x;
				dragStartY = y;
				this.repaint();
			}
		}
	}
	
	/**
	 * The stack is added to stacks only on an in-panel release where stackOnTop returns 0 and
	 * placeAtDesired succeeds. For the wrongFlag code the loads go back to the controller; any
	 * other outcome leaves the stack out of stacks. The controller's active state and options are
	 * refreshed afterwards.
	 */
	private void releaseSelected(boolean mouseOut) {
		if (draggedStack != null) {
			draggedStack.updateBounds();
			int errorCode = draggedStack.stackOnTop();
			if (errorCode == wrongFlag) {
				notifyStack(false, draggedStack);
			} else if (!mouseOut && (errorCode == 0) && 
				draggedStack.placeAtDesired()) {
				notifyStack(false,draggedStack);
				stacks.add(draggedStack);
				hoverStack = draggedStack;
			}
			draggedStack = null;
			controller.setActive(0 < stacks.size());
			repaint();
			controller.setOptions(this.getUnitLoads());
			controller.refresh();
		}
	}
	
	@Override
	public final void mouseReleased(MouseEvent me) {
		// The grid is rebuilt after the release because stacks may have changed.
		releaseSelected(false);
		rebuildGrid();

	}
	
	@Override
	public final void mouseDragged(MouseEvent me) {
		dragSelected(me);
	}

	@Override
	public final void mouseMoved(MouseEvent me) {
		if (draggedStack != null) {
			dragSelected(me);
		} else {
			int x = me.getX();
			int y = me.getY();
			// Maps the pointer into container units, flipping y because pixel rows grow downward.
			// For example, originY 40, yScale 10, length 12000 and y 140 give y2 11000.
			double x2 = (x-originX)*xScale;
			double y2 = containerLength-(y-originY)*yScale;
			PackingPanel self = this;
			boolean changed = false;
			boolean notFound;
			int[] xIndices;
			int[] yIndices = null;
			// Runs only when the pointer is inside the container in both axes and its cell indices
			// changed; sameArray returns true for differing arrays.
			if (!(notFound = ((xIndices = findIndices(x2,self.xEdges)) == null))
					&& !(notFound = ((yIndices = findIndices(y2,self.yEdges)) == null))
					&& (changed = (sameArray(self.highlightX,xIndices) || sameArray(self.highlightY,yIndices)))) {
				self.highlightX = AppUtils.cloneInts(xIndices);
				self.highlightY = AppUtils.cloneInts(yIndices);
				boolean[][] reachable = self.reachable;
				int[] xIndices2 = xIndices;
				int[] yIndices2 = yIndices;
				boolean clear = true;
				// Any blocked cell among the hit ones cancels the highlight.
				for (int i=0; (i < xIndices2.length); i++) {
					int j = xIndices2[i];
					for (int k=0; (k < yIndices2.length); k++) {
						if (reachable[j][yIndices2[k]]) {
							clear = false;
							i = xIndices2.length;
							k = yIndices2.length;
						}
					}
				} 
				notFound = !clear;
				if (!notFound) {
					// Overlap grows the free cell range from the hit cells, and the range is
					// turned back into container units through the edges.
					Overlap over = new Overlap(self,self.reachable,xIndices,yIndices);
					double[] xSeq = self.xEdges;
					double[] ySeq = self.yEdges;
					double[][] bounds = new double[2][2];
					bounds[0][0] = xSeq[over.xRange[0]];
					bounds[0][1] = xSeq[over.xRange[1]+1];
					bounds[1][0] = ySeq[over.yRange[0]];
					bounds[1][1] = ySeq[over.yRange[1]+1];
					self.highlightBounds = bounds;
				}
			}
			if (notFound) {
				// Clearing counts as a change only if a highlight was showing, so the controller
				// is not told repeatedly.
				changed = (self.highlightBounds != null);
				self.highlightBounds = null;
				self.highlightX = null;
			}
			if (changed) {
				self.controller.setBounds(self.highlightBounds);
			}
			boolean needsRepaint = changed;
			if ((hoverStack != null) && !hoverStack.contains(x, y)) {
				hoverStack = null;
				needsRepaint = true;
			}
			if (hoverStack == null) {
				// findUnderMouse returns hoverStack once it is set, so the primary stack wins over
				// the secondary and the palette wins over placed stacks.
				hoverStack = findUnderMouse(x, y, primaryStack);
				hoverStack = findUnderMouse(x, y, secondaryStack);
				if (hoverStack == null) {
					for (Iterator iter = stacks.iterator(); (hoverStack == null) && (iter.hasNext());) {
						hoverStack = findUnderMouse(x, y, (UnitStack) iter.next());
					}
				}
				needsRepaint |= (hoverStack != null);
			}
			if (needsRepaint) this.repaint();
		}
	}

	/**
	 * Returns the current hoverStack if one is set, otherwise the given stack when it lies under
	 * the point.
	 */
	private UnitStack findUnderMouse(int x, int y, UnitStack stack) {
		UnitStack answerStack = hoverStack;
		if ((answerStack == null) && (stack != null)) {
			if (stack.contains(x, y)) {
				answerStack = stack;
			}
		}
		return answerStack;
	}

	private static void paintStack(UnitStack stack, Graphics2D g2) {
		if (stack != null) {
			stack.paintCount(g2,Color.BLACK);
		}	
	}
	
	/**
	 * Lays out and draws the container, door band, labels and stacks into the given graphics at
	 * the given size, overwriting the panel's layout fields. It returns the height used, the
	 * container bottom plus 20 capped at height. drawWidth starts below the width minus room for
	 * the end labels.
	 */
	public final int drawPanel(int width, int height, Graphics2D g2) {
	    panelWidth = width;
	    panelHeight = height;
										
		Graphics2D g2b = g2;
	    PackingPanel self = this;
	    
		FontMetrics fm = g2b.getFontMetrics();
	    int doorWidth1 = fm.stringWidth("  Door");
	    int noseWidth1 = fm.stringWidth("Nose  ");
	    int itemWidth = Math.max(doorWidth1,noseWidth1);

	    int doorHeight = 120;
	    int doorGap = ImageLoader.gap(5);
	    
	    self.drawWidth = self.panelWidth-2*itemWidth-doorGap;
		boolean big;
		double scale;
		// Shrinks the drawing one pixel at a time until the container and its bottom margin fit
		// the height; the drawn height is the width times the length-to-depth ratio.
		do {
			self.drawWidth--;
			scale = self.drawWidth/self.containerDepth;
    		self.drawHeight = (int) Math.round(scale*
    			self.containerLength);
			self.originY = ImageLoader.scaled(4);
			self.originY = Math.max(self.originY, ImageLoader.scaled(16));
			self.originBottom = self.originY+self.drawHeight;
			big = self.panelHeight < self.originBottom+ImageLoader.scaled(16);
		} while (big);

		for (Iterator iter = self.stacks.iterator(); iter.hasNext();) {
	        UnitStack stack = (UnitStack) iter.next();				
	        stack.setZoom(scale);
	        stack.updateLabelLayout();
		}
		
    	self.xScale = self.containerDepth/self.drawWidth;
    	self.yScale = self.containerLength/self.drawHeight;
    	self.originX = (self.panelWidth-self.drawWidth)/2;
 	    self.originEndX = self.originX+self.drawWidth;
    	if (1 < self.layerCount) {
    		for (int i2=0; (i2 < self.layerCount); i2++) {
			    self.layerX[i2] = self.originX + (int) (0.5+self.depthProfile[i2][0][0]/self.xScale);
			    self.layerY[i2] = self.originY + (int) (0.5+self.depthProfile[i2][1][0]/self.yScale);
			    self.layerWidth[i2] = (int) (0.5+
			    	(self.depthProfile[i2][0][1]-self.depthProfile[i2][0][0])/self.xScale);
			    self.layerHeight[i2] = (int) (0.5+
			    	(self.depthProfile[i2][1][1]-self.depthProfile[i2][1][0])/self.yScale);
    		}
    	}

	    if (self.hasDoor) {
		    // The door is a band 120 container units wide, centred across the depth. For example,
		    // drawWidth 600 and depth 2400 give doorLeft 285 and doorWidth 29 before the origin is
		    // added.
		    self.doorLeft = (int) Math.round(0.5*self.drawWidth*(self.containerDepth-doorHeight)/self.containerDepth);
		    self.doorWidth = self.drawWidth-2*self.doorLeft-1;
		    self.doorLeft += self.originX;
		    self.doorRightX = self.doorLeft+self.doorWidth;
		    
		    int textWidth = fm.stringWidth("Door");
		    self.doorTextX = self.originX+(self.drawWidth-textWidth)/2;  
		    self.doorTopY = self.originBottom+ImageLoader.scaled(14);
		 	self.doorMidY = self.doorTopY-5;
         	self.doorBottomY = self.doorMidY-5;
         	self.doorTextY = self.doorTopY+1;
         	self.doorTextEnd = self.doorTextX+textWidth;
        } 	

	    for (Iterator iter = self.stacks.iterator(); (iter.hasNext());) {
	        UnitStack stack = (UnitStack) iter.next();
	        stack.setZoom(scale);
	        stack.updatePixelPosition();
		}
									
		g2b.setColor(Color.LIGHT_GRAY);
    	g2b.fillRect(self.originX, self.originY, self.drawWidth, self.drawHeight);
		
	    int doorHeight2 = Math.min(height,originY+drawHeight+20);
    
	    if (!(0 < self.doorWidth)) {
	    } else if (self.hasDoor) {
    		g2b.setColor(DOOR_COLOR);
    		g2b.fillRect(self.doorLeft, self.originY, self.doorWidth, self.drawHeight);
     		g2b.setColor(Color.BLACK);
            g2b.drawLine(self.doorLeft,self.doorTopY,self.doorLeft,self.doorBottomY);
            g2b.drawLine(self.doorLeft,self.doorMidY,self.doorTextX-self.doorGap,self.doorMidY);
            g2b.drawString("Door",self.doorTextX,self.doorTextY);
            g2b.drawLine(self.doorTextEnd +self.doorGap,self.doorMidY,self.doorRightX,self.doorMidY);
            g2b.drawLine(self.doorRightX,self.doorTopY,self.doorRightX,self.doorBottomY);
	    }
	    if (self.noseWidth > 0) {
	    	g2b.setColor(Color.BLACK);
    		g2b.drawString("  Door", 
    			Math.min(self.originX+self.drawWidth,self.panelWidth-self.noseWidth), self.originY-2);
		
    		g2b.drawString("Nose  ", Math.max(0, self.originX-self.noseOffset), self.originY-2);   			
	    }
	    for (Iterator iter = self.stacks.iterator(); (iter.hasNext());) {
	        UnitStack stack = (UnitStack) iter.next();
	        stack.paint(g2b,Color.BLACK);
		}
	    return doorHeight2;
	}
	
	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		UnitLoad load = controller.getSelection();
	    // Relayout happens only on a size change or after panelWidth was reset or bumped; the
	    // labelled block is left early when the panel is too small.
	    if ((panelWidth != getWidth()) || (panelHeight != getHeight())) {
	    	panelWidth = getWidth();
	    	panelHeight = getHeight();
	    	PackingPanel self = this;
	    	
layout: {
		    	self.panelWidth = self.getWidth();
		    	self.panelHeight = self.getHeight();

	    	self.wideEnough = 500 <= self.panelWidth && 200 <= self.panelHeight;
	    	if (!self.wideEnough) break layout;
	    	self.drawWidth = self.panelWidth-49;
	    	
	        double maxHeight = 0.0;
	        double[] loadHeights = new double[3];
	        double minWidth = Integer.MAX_VALUE;
			// The palette stacks sit above the container, so originY reserves room for the tallest
			// of them; loadHeights holds their widths for centring the palette row.
			if (self.primaryStack != null) {
		        minWidth = maxHeight = Math.max(0.0, load.depth);
		        loadHeights[0] = load.width;
			}
			if (self.secondaryStack != null) {
	        	maxHeight = Math.max(maxHeight, load.width);
	        	minWidth = Math.min(minWidth, load.width);
		        loadHeights[1] = load.depth;
			}
			if (self.previewStack != null) {
	        	maxHeight = Math.max(maxHeight, self.previewStack.depth);
	        	loadHeights[2] = self.previewStack.width; 
	        	minWidth = Math.min(minWidth, self.previewStack.depth);
			}
	        
    		boolean big;
    		double scale;
 
	        do {
	    		self.drawWidth--;
	    		scale = self.drawWidth/self.containerDepth;
	    		self.drawHeight = (int) Math.round(scale*self.containerLength);
	    		self.originY = ImageLoader.scaled(4) + (int) Math.round(scale*maxHeight);
	    		self.originY = Math.max(self.originY, ImageLoader.scaled(16));
	    		self.originBottom = self.originY + self.drawHeight;
		    				    		
	    		big = (self.panelHeight < self.originBottom+ImageLoader.scaled(16));
	        } while (big);

    		if (self.primaryOutline != null) {
    			self.primaryOutline.setScale(scale);
    		}
    		if (self.secondaryOutline != null) {
    			self.secondaryOutline.setScale(scale);
    		}
    		
    		UnitStack stack;
    		for (Iterator iter = self.stacks.iterator(); (iter.hasNext());) {
    			stack = (UnitStack) iter.next();
    			stack.setZoom(scale);
    			stack.updateLabelLayout();
    		}
			
	    	self.xScale = self.containerDepth/self.drawWidth;
	    	self.yScale = self.containerLength/self.drawHeight;
	    	// The 50-pixel floor ends up on the right side. For example, width 800 with drawWidth
	    	// 600 gives 100 on each side, while drawWidth 750 gives originX 0 and 50 pixels on the
	    	// right.
	    	self.originX = Math.max((self.panelWidth-self.drawWidth)/2,50);
	    	self.originX = self.panelWidth-self.drawWidth-self.originX;

	    	self.originEndX = self.originX+self.drawWidth; 
	    	if (1 < self.layerCount) {
		    	for (int i2=0; (i2 < self.layerCount); i2++) {
		    		self.layerX[i2] = self.originX + (int) (0.5+self.depthProfile[i2][0][0]/self.xScale);
				    self.layerY[i2] = self.originY + (int) (0.5+self.depthProfile[i2][1][0]/self.yScale);
				    self.layerWidth[i2] = (int) (0.5+
				    	(self.depthProfile[i2][0][1]-self.depthProfile[i2][0][0])/self.xScale);
				    self.layerHeight[i2] = (int) (0.5+
				    	(self.depthProfile[i2][1][1]-self.depthProfile[i2][1][0])/self.yScale);
		    	}
	    	}

	    	self.labelY = ((int) Math.round(scale*minWidth/2.0));
			self.labelY = self.originY-self.labelY;
			g2.setColor(Color.BLACK);
	    	FontMetrics fm2 = g2.getFontMetrics();
	    	if (0 < self.noseWidth) {
	    		self.noseWidth = fm2.stringWidth("  Door");
	    		self.noseOffset = fm2.stringWidth("Nose  ");
	    	}
	    	
	    	// The palette row is the scaled entry widths plus 2-pixel gaps, centred over the
	    	// container. placeAt returns each entry's right edge, so the next entry starts 2
	    	// pixels past it.
	    	int entryWidths = 2; 
			for (int i2=0; (i2 < loadHeights.length); i2++) {
			 	entryWidths += 2+(int) Math.round(scale*loadHeights[i2]);
			}
					 		    		    
		    int contentsOffset = self.originX + (self.drawWidth-entryWidths)/2;
			self.dragLabelX = contentsOffset-2-fm2.stringWidth("Drag ");
		    self.loadLabelX = contentsOffset+entryWidths+2;

		    self.rightClickLabelX = contentsOffset-2-fm2.stringWidth("Right click on any stack ");
		    self.loadLabelX = contentsOffset+entryWidths+2;

		    if (self.primaryStack != null) {
		    	self.primaryStack.setZoom(scale);
		    	contentsOffset = 2+self.primaryStack.placeAt(contentsOffset);
	    		self.primaryStack.updateLabelLayout();
		    }
		    if (self.secondaryStack != null) {
	    		self.secondaryStack.setZoom(scale);
		    	contentsOffset = 2+self.secondaryStack.placeAt(contentsOffset);
		    	self.secondaryStack.updateLabelLayout();
		    }
		    
		    if (self.previewStack != null) {
		    	self.previewStack.setZoom(scale);
		    	self.previewStack.placeAt(contentsOffset);
	    		self.previewStack.updateLabelLayout();
		    }

		    int textWidth = fm2.stringWidth("Drag back to unload.");
	    	self.unloadTextX = self.originX+(self.drawWidth-textWidth)/2;
		    
			textWidth = fm2.stringWidth("Adjust stack height with keyboard ");
			self.adjustLabelX = self.originX+ (self.drawWidth-textWidth-18)/2; 
			self.adjustLabelY = self.originBottom+ImageLoader.scaled(12);
		    self.arrowBaseY = self.adjustLabelY; 
		    self.arrowTipY = self.arrowBaseY-self.arrowHeight;
		    self.leftWingY = self.arrowTipY + self.arrowWingOffset;
		    self.rightWingY = self.arrowBaseY - self.arrowWingOffset;
		    self.arrowCenterX = self.adjustLabelX+textWidth+2+self.arrowHalfWidth; 
			self.rightArrowX = self.arrowCenterX + 2*(self.arrowHalfWidth+2);
			
		    if (self.hasDoor) {
		    self.doorLeft = (int) Math.round(0.5*self.drawWidth*(self.containerDepth-120.0)/self.containerDepth);
		    self.doorWidth = self.drawWidth-2*self.doorLeft-1;
		    self.doorLeft += self.originX;
		    self.doorRightX = self.doorLeft+self.doorWidth;
		    
		    int textWidth2 = fm2.stringWidth("Door");
		    self.doorTextX = self.originX+(self.drawWidth-textWidth2)/2;  
		    self.doorTopY = self.originBottom+14;
		 	self.doorMidY = self.doorTopY-5;
         	self.doorBottomY = self.doorMidY-5;
         	self.doorTextY = self.doorTopY+1;
         	self.doorTextEnd = self.doorTextX+textWidth2;
		    }
	   	
		    for (Iterator iter = self.stacks.iterator(); (iter.hasNext());) {
		        UnitStack stack2 = (UnitStack) iter.next();
		        stack2.setZoom(scale);
		        stack2.updatePixelPosition();
			}
		}}
	    if (wideEnough) {
		
		  g.setColor(Color.LIGHT_GRAY);
		// Layers alternate: even indices are filled grey and odd indices in the door colour.
		if (1 < layerCount) {
			int[] startY = layerHeight;
			for (int i=0; (i < layerCount); i += 2) {
				g.fillRect(layerX[i], layerY[i], layerWidth[i], startY[i]);
			}
			g.setColor(DOOR_COLOR);
			for (int i=1; (i < layerCount); i += 2) {
				g.fillRect(layerX[i], layerY[i], layerWidth[i], startY[i]);
			}
		} else {
			g.fillRect(originX, originY, drawWidth, drawHeight);
			if (doorWidth > 0 && hasDoor) {
				g.setColor(DOOR_COLOR);
	    		g.fillRect(doorLeft, originY, doorWidth, drawHeight);	
		   }
		}
					
		// Converts the highlight back to pixels with y flipped. For example, y range [3000,5000]
		// with originY 40, yScale 10 and length 12000 gives top 740 and height 200.
		if (highlightBounds != null) {
		   double minX = highlightBounds[0][0];
		   int x0 = (int) Math.round(originX+minX/xScale);
		   int width1 = (int) Math.round((highlightBounds[0][1]-minX)/xScale);
		   minX = highlightBounds[1][1];
		   int y0 = (int) Math.round(originY+(containerLength-minX)/yScale); 
		   int height2 = (int) Math.round((minX-highlightBounds[1][0])/yScale);
		   g.setColor(GREEN_FILL);
		   g.fillRect(x0,y0,width1,height2);
		}
		if (noseWidth > 0) {
	    	g.setColor(Color.BLACK);
  			g.drawString("  Door", Math.min(originX+drawWidth,panelWidth-noseWidth), originY-2);
   			g.drawString("Nose  ", Math.max(0, originX-noseOffset), originY-2);   			
		}
				    
	    for (Iterator iter = stacks.iterator(); (iter.hasNext());) {
	        UnitStack stack = (UnitStack) iter.next();
	        stack.paintCount(g2,Color.BLACK);
		}
		// Without a drag, the palette and its hints are shown only for a load of positive height.
		// The keyboard hint replaces the door marker while a stack is hovered.
		if (draggedStack == null) {
			if (0.0 < load.height) {
				paintStack(primaryStack,g2);
				paintStack(secondaryStack,g2); 
				paintStack(previewStack,g2);
				
				g.setColor(Color.BLACK);
		    	g.drawString("Drag ",dragLabelX,labelY);
		    	g.drawString("Right click on any stack ",rightClickLabelX,labelY-ImageLoader.scaled(15));
		    	g.drawString(" to load.", loadLabelX, labelY);
		    	g.drawString(" to see its contents.",loadLabelX,labelY-ImageLoader.scaled(15));
		    	if (hoverStack != null) {
			    	g.drawString("Adjust stack height with keyboard ", adjustLabelX, adjustLabelY);
			    	g.drawLine(arrowCenterX - arrowHalfWidth, leftWingY, arrowCenterX, arrowTipY);
			    	g.drawLine(arrowCenterX, arrowBaseY, arrowCenterX, arrowTipY);
			    	g.drawLine(arrowCenterX + arrowHalfWidth, leftWingY, arrowCenterX, arrowTipY);
			    	// down arrow
			    	g.drawLine(rightArrowX - arrowHalfWidth, rightWingY, rightArrowX, arrowBaseY);
			    	g.drawLine(rightArrowX, arrowBaseY, rightArrowX, arrowTipY);
			    	g.drawLine(rightArrowX + arrowHalfWidth, rightWingY, rightArrowX, arrowBaseY);
		    	
		    	} else if (hasDoor) {
		    	    g.drawLine(doorLeft,doorTopY,doorLeft,doorBottomY);
		            g.drawLine(doorLeft,doorMidY,doorTextX-doorGap,doorMidY);
		            g.drawString("Door",doorTextX,doorTextY);
		            g.drawLine(doorTextEnd +doorGap,doorMidY,doorRightX,doorMidY);
		            g.drawLine(doorRightX,doorTopY,doorRightX,doorBottomY);
		    	}
		   } else if ((hoverStack != null) ||  !hasDoor) {
		   } else {
	    	    g.setColor(Color.BLACK);
	    	    g.drawLine(doorLeft,doorTopY,doorLeft,doorBottomY);
	            g.drawLine(doorLeft,doorMidY,doorTextX-doorGap,doorMidY);
	            g.drawString("Door",doorTextX,doorTextY);
	            g.drawLine(doorTextEnd +doorGap,doorMidY,doorRightX,doorMidY);
	            g.drawLine(doorRightX,doorTopY,doorRightX,doorBottomY);
	        }	    	
		} else {
			int dy;
			g.setColor(Color.BLACK);
			g.drawString("Drag back to unload.",unloadTextX,labelY);
			
			// During a drag the stack is drawn in white, with its outline and distance labels
			// offset by the dy that drawOutline returns.
			draggedStack.paintCount(g2,Color.WHITE);
			draggedStack.updateBounds();
			dy = draggedStack.drawOutline(g2);
			draggedStack.drawXLabels(dy, g2);
			draggedStack.drawYLabels(dy, g2);
		}
	    }
	}	
	
	/**
	 * Reports a stack's loads to the controller, true meaning they left the container. For loads
	 * coming in, tryAdd may refuse them because of the weight limit and the method returns false.
	 * Nothing is reported while a palette stack is hovered.
	 */
	boolean notifyStack(boolean left, UnitStack stack) {
		boolean added = true;
		if ((hoverStack == null) || 
				(hoverStack != primaryStack && hoverStack != secondaryStack)) {
			if (left) {
				controller.setItems(left, stack.getLoads());
			} else {
				added = controller.tryAdd("Extra unit loads blocked because of " +
					"container weight limit.", stack.getLoads());
				if (added) {
					controller.setItems(left, stack.getLoads());	
				}
			}
		}
		return added;
	}
	@Override
	public final void keyPressed(KeyEvent ke) {
		// Up tries to add one unit to the hovered stack and down removes its top unit; keyReleased
		// then pushes the new load list to the controller.
		if (hoverStack != null) {
			int keyCode;
			if ((keyCode = ke.getKeyCode()) == KeyEvent.VK_UP) {
				hoverStack.canAddUnit();
			} else if (keyCode == KeyEvent.VK_DOWN) {
				hoverStack.removeTopUnit();
			}
		}	
	}

	@Override
	public final void keyReleased(KeyEvent ke) {
		controller.setOptions(getUnitLoads());
	}

	@Override
	public final void keyTyped(KeyEvent event) {
	}

	public final String[][] getStackContents() {

		// Uses loadTypes from the last sortStacks call.
		String[][] answer = new String[loadTypes.length][];
		for (int i2=0; (i2 < answer.length); i2++) {
			answer[i2] = loadTypes[i2].describeUnits();
		}
		return answer;
	}
	

	/**
	 * Sorts the stacks, then gives each run of equal load count one letter, from A onward. Each
	 * stack's unitCount becomes the size of its run. One stack per run is kept in loadTypes and
	 * the number of runs is returned, 0 for no stacks. For example, five sorted stacks whose
	 * counts compare as a a b b b get labels A A B B B, unitCounts 2 2 3 3 3, and the result is 2.
	 */
	public final int sortStacks() {
		int deepest = stacks.size();
		if (0 < deepest) {
			sortedStacks = new UnitStack[deepest];
			stacks.toArray(sortedStacks);
			Arrays.sort(sortedStacks);
			int index1 = 0;
			char letter = 'A';
			sortedStacks[index1].label= letter;
			ArrayList list = new ArrayList();
			list.add(sortedStacks[index1]);
			
			for (int i1=1; (i1 < sortedStacks.length); i1++) {
				if (sortedStacks[i1].compareLoadCount(
				 sortedStacks[index1]) != 0) {
					list.add(sortedStacks[i1]);
					int k2 = i1-index1;
					int k = index1;
					for (; (k < i1); k++) {
						sortedStacks[k].unitCount = k2;
					}
					letter++;
					sortedStacks[k].label = letter;
					index1 = k;
				} else {
					sortedStacks[i1].label = letter;
				}

			}
			int k2 = sortedStacks.length-index1;
			for (int k = index1; (k < sortedStacks.length); k++) {
				sortedStacks[k].unitCount = k2;
			}
			deepest = list.size();
			loadTypes = new UnitStack[deepest];
			list.toArray(loadTypes);

		} else {
			loadTypes = new UnitStack[0];
			sortedStacks = new UnitStack[0];
		}
		return deepest;
	}


	/**
	 * One column per sorted stack with its letter and its distances to the four walls: bounds[0]
	 * and bounds[2] directly, and the depth and length minus bounds[1] and bounds[3].
	 */
	public final String[][] getTypeTable() {

		String[][] answer = new String[5][1+sortedStacks.length];
		
		answer[0][0] = "Type";
		answer[1][0] = "to left side";
		answer[2][0] = "to right side";
		answer[3][0] = "to top side";
		answer[4][0] = "to bottom side";
		UnitStack stack;
		for (int i=0; (i < sortedStacks.length); i++) {
			stack = sortedStacks[i];
			answer[0][1+i] = Character.toString(stack.label);
			answer[1][1+i] = Millimeter.formatLength(stack.bounds[0]);
			answer[2][1+i] = Millimeter.formatLength(containerDepth-stack.bounds[1]);
			answer[3][1+i] = Millimeter.formatLength(containerLength-stack.bounds[3]);
			answer[4][1+i] = Millimeter.formatLength(stack.bounds[2]);
		}
		return answer;
	}
	
	/**
	 * Groups all units of the sorted stacks by type after sorting, compacting one representative
	 * per type to the front of packages. Package totals are each type's packageCount times its
	 * unit count. For example, three units of one type with packageCount 4 and two of another with
	 * 0 give counts 3 and 2 and totals 12 and 0. A zero grand total yields only the two count
	 * rows; no units yield an empty table.
	 */
	public final String[][] getPackageTable() {
		java.util.ArrayList<Outline> list = new java.util.ArrayList<Outline>();
		String[][] lines;

		for (int i=0; (i < sortedStacks.length); i++) {
			Outline[] packs = sortedStacks[i].units;
			for (int i2=0; (i2 < packs.length); i2++) {
				list.add(packs[i2]);
			}
		}
		Outline[] packages = new Outline[list.size()];
		if (packages.length != 0) {
			list.toArray(packages);
			Arrays.sort(packages);
	
			int[] counts = new int[packages.length];
			int[] containerCounts = new int[packages.length];
			String[] names = new String[packages.length];
			int totalStacked = 0;
			int index1 = 0;
			int index2 = 0;
			containerCounts[index2] = packages[index2].packageCount();
			for (int i1=1; (i1 < packages.length); i1++) {  
				if (!packages[i1].sameType(packages[index2])) {
					counts[index2] = i1-index1;
					containerCounts[index2] *= counts[index2];
					names[index2] = packages[index2].packageName(containerCounts[index2]);
					totalStacked += containerCounts[index2];
					index2++;
					index1 = i1;
					packages[index2] = packages[i1];
					containerCounts[index2] = packages[index2].packageCount();
				} 
			}
			counts[index2] = packages.length-index1;
			containerCounts[index2] *= packages.length-index1;
			names[index2] = packages[index2].packageName(containerCounts[index2]);
			totalStacked += containerCounts[index2]; 
			index2++;
			if (totalStacked == 0) { 
				lines = new String[2][index2+1];
				lines[0][0] = "unit load type";
				lines[1][0] = "number in shipping container" ;
				for (int i2=0; (i2 < index2); i2++) {
					lines[0][1+i2] = packages[i2].typeName();
					lines[1][1+i2] = "" + counts[i2];
				}
			} else {
				lines = new String[4][index2+1];
				lines[0][0] = "unit load type";
				lines[1][0] = "number in shipping container" ;
				lines[2][0] = "package total";
				lines[3][0] = "package name";
				for (int i2=0; (i2 < index2); i2++) {
					lines[0][1+i2] = packages[i2].typeName();
					lines[1][1+i2] = "" + counts[i2];
					lines[2][1+i2] = ""+containerCounts[i2];
					lines[3][1+i2] = names[i2];
				}
			} 
		} else {
			lines = new String[0][0];
		}
		
		return lines;
	}

	
	/**
	 * Forces the next paint to lay out again.
	 */
	public final void resetWidth() {
		panelWidth = 0; 
	}
	
	/**
	 * Returns the first reason any stack gives against adding count units of the load, or else a
	 * message if any two stacks overlap; null means the addition fits.
	 */
	public final String checkAdd(int count, UnitLoad load) { 
		String reason = null;
		UnitStack stack;
		for (Iterator iter = stacks.iterator(); (reason == null) && iter.hasNext();) {
			stack = (UnitStack) iter.next();
			reason = stack.validatePlacement(count, load);
		}
		if (reason == null) {
			int k;
			UnitStack otherStack;
			if (1 < (k = stacks.size())) {
				for (int i2=1; (i2 < k); i2++) {
					otherStack = (UnitStack) stacks.get(i2);
					for (int i1=0; (i1 < i2); i1++) {
						if (otherStack.overlaps((UnitStack)stacks.get(i1))) {
							reason = "would result in stacks extending into each other";
							i1 = i2;
							i2 = k;
						}
					}
				}
			}
		} 
		return reason;
	}
	
	/**
	 * Sums the stacks' volumes; 0 with none.
	 */
	public final double getWeight() {
		UnitStack stack;
		double total = 0.0;
		for (Iterator iter = stacks.iterator(); iter.hasNext();) {
			stack = (UnitStack) iter.next();
			total += stack.volume();
		}
		return total;
	}
	
	/**
	 * Finds the grid cell or cells holding a position. For example, edges [-100,0,1000,2400,2500]
	 * and place 500 give insertion point 2 and cell {1}. A position exactly on an edge returns
	 * both cells sharing that edge when the index limits allow. null means the point falls in the
	 * padding or on the outer edges.
	 */
	private static int[] findIndices(double place, double[] locations) {
		int[] length = null;
		int index = Arrays.binarySearch(locations, place);
		if (0 <= index) {
			if (1 < index && index+3 < locations.length) {
				length = new int[]{index-1,index};
			}
		} else {
			index = -1-index;
			if (1 < index && index+1 < locations.length) {
				length = new int[]{index-1}; 	
			}
		}
		return length;
	}
	
	// true when the arrays differ
	private static boolean sameArray(int[] x1, int[] x2) {
		// A null first array never matches, so the first move always counts as a change.
		boolean matched = (x1 != null) && (x1.length == x2.length);
		for (int i=0; (matched && (i < x1.length)); i++) {
			matched = (x1[i] == x2[i]);
		}
		return !matched;
	}
	
	/**
	 * Adds an edge 100 units beyond each end, so the grid gets a ring of border cells outside the
	 * container; for example, [0,1000,2400] becomes [-100,0,1000,2400,2500].
	 */
	private static double[] padBounds(double[] bounds) {
		double[] padded = new double[2+bounds.length];
		System.arraycopy(bounds, 0, padded, 1, bounds.length);
		padded[0] = bounds[0]-100f;
		padded[bounds.length+1] = bounds[bounds.length-1]+100f;
		return padded;
	}
	
	/**
	 * Builds the cell grid that mouseMoved searches. Stack edges plus the container ends are
	 * merged within 1e-11, and the ends are pinned to 0 and the full size. findIndices
	 * binary-searches the result, so it must come out ascending. A cell is true (blocked) in the
	 * outer ring or when any stack overlaps it.
	 */
	public final void rebuildGrid() {
		double[] xBounds;
		double[] yBounds;
		int n = stacks.size();
		xBounds = new double[2+2*n];
		yBounds = new double[2+xBounds.length];
		int k = 1;
		for (int i=0; (i < n); i++) {
			// writeBounds fills from index 1 onward and returns the next free slot, where the
			// container's far edge is then written.
			k = ((UnitStack) stacks.get(i)).writeBounds(k,xBounds,yBounds);
		}
		xBounds[k] = containerDepth;
		yBounds[k] = containerLength;
		double[] xBounds2 = AppUtils.mergeClose(1.0e-11,xBounds);
		xBounds2[0] = 0.0;
		xBounds2[xBounds2.length-1] = containerDepth;
		double[] yBounds2 = AppUtils.mergeClose(1.0e-11,yBounds);
		yBounds2[0] = 0.0;
		yBounds2[yBounds2.length-1] = containerLength;
		xEdges = padBounds(xBounds2);
		yEdges = padBounds(yBounds2);
		int xDimension = xEdges.length-1;
		int yDimension = yEdges.length-1;
		reachable = new boolean[xDimension][yDimension];
		xDimension--;
		yDimension--;
		Arrays.fill(reachable[0], true);
		Arrays.fill(reachable[xDimension], true);
		for (int i=1; (i < xDimension); i++) {
			reachable[i][0] = true;
			reachable[i][yDimension] = true;
		}
		double[] test = new double[4];
		for (int i0=1; (i0 < xDimension); i0++) {
			test[0] = xEdges[i0];
			test[1] = xEdges[i0+1];
			for (int j0=1; (j0 < yDimension); j0++) {
				test[2] = yEdges[j0];
				test[3] = yEdges[j0+1];
				for (k=0; (k < n); k++) {
					if (((UnitStack) stacks.get(k)).overlapsBounds(test)) {
						reachable[i0][j0] = true;
						k = n;
					}
				}
			}
		}
	}

	public final void setStackHeight(double elevation) {
		UnitStack stack;
		for (Iterator iter = stacks.iterator(); iter.hasNext();) {
			stack = (UnitStack) iter.next();
			stack.setElevation(elevation);
		}		
	}	
	
	public final boolean hasStacks() {
		return 0 < stacks.size();
	}

	// Marks the slots of a row of count equal steps that the intervals cover,
	// and returns them as start and length pairs
	static int[] coveredRuns(double[] intervals, double length, int count) {
		double step = length / count;
		double halfStep = step * 0.5;
		BitSet covered = new BitSet(count);
		double previousEnd = 0.0;
		double end = step;
		int j = 0;
		for (int i = 0; i < count; i++) {
			// Skips intervals that end before the current slot starts; when none remain, the outer
			// loop stops.
			for (; j < intervals.length && intervals[j + 1] < previousEnd; j += 2) {
			}
			if (intervals.length <= j) {
				i = count;
			} else {
				// The overlap is the smaller of the slot end and the interval end, minus the
				// interval start. A slot counts as covered when that reaches half a step or 49% of
				// the interval's length.
				double halfInterval = 0.49 * (intervals[j + 1] - intervals[j]);
				double overlap = end - intervals[j];
				if (intervals[j + 1] < end) {
					overlap -= end - intervals[j + 1];
				}
				if (halfStep <= overlap || halfInterval <= overlap) {
					covered.set(i);
				}
				previousEnd = end;
				end += step;
			}
		}
		int[] runs = new int[intervals.length];
		int start = covered.nextSetBit(0);
		int used = 0;
		int stop;
		// Turns each run of consecutive covered slots into a start and length pair, then trims the
		// array to the pairs found.
		for (; start >= 0; start = covered.nextSetBit(stop)) {
			stop = covered.nextClearBit(start);
			runs[used++] = start;
			runs[used++] = stop - start;
		}
		if (used < runs.length) {
			int[] trimmed = new int[used];
			System.arraycopy(runs, 0, trimmed, 0, used);
			runs = trimmed;
		}
		return runs;
	}

	// Combines every x run with every y run into start, start, length, length groups
	static int[] pairRuns(int[] xRuns, int[] yRuns) {
		// For example, x runs [1,3] and y runs [0,2,5,1] give [1,0,3,2, 1,5,3,1], with y runs in
		// the outer loop.
		int[] pairs = new int[xRuns.length * yRuns.length];
		int used = 0;
		for (int j = 0; j < yRuns.length; j += 2) {
			int yStart = yRuns[j];
			int yLength = yRuns[j + 1];
			for (int i = 0; i < xRuns.length; i += 2) {
				pairs[used++] = xRuns[i];
				pairs[used++] = yStart;
				pairs[used++] = xRuns[i + 1];
				pairs[used++] = yLength;
			}
		}
		return pairs;
	}
}
