/*
 * Lets a user lay out stacks of packages on a scaled drawing of a pallet. New stacks are copied
 * from a row of six template stacks above the pallet, and placed stacks are dragged with the
 * mouse. Placed stacks live in the packages list, and each change rebuilds a grid of free cells
 * that mouseMoved uses to highlight the free rectangle under the pointer. Stacks are also bucketed
 * by kind into packagesByHeight, where pairwise ContourSegment matrices feed the grouping into
 * PlacedBlock groups used for group dragging and balancing. refreshState records undo snapshots
 * after edits, and paint recomputes the pixel layout only when the panel size changes.
 */
package layout2;

import java.awt.BorderLayout;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import format2.Millimeter;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.gui.LoadScreenHelper;
import app.layout2.Layout;
import app.layout2.RectSet;
import app.layout2.Vertex;
import app.pallet3.PalletDesignPanel;
import app.lanbelor.PanelModel;
import app.stringer.BalanceOverlay;
import app.deck.LayoutEditorPanel;
import app.license.AppUtils;

/**
 * Acts as one DesignStep: getPanel, getSettings, refresh, commit, balance, update and setActive
 * expose the layout to the host, which receives package totals and drop sizes through the
 * LayoutEditorPanel callback.
 */
public final
class PalletPanel2
extends JPanel
implements KeyListener, MouseListener, MouseMotionListener, DesignStep {

    private static Color dropHighlightColor;
    private static Color backgroundColor;
    public static final Color BLUE;

    private static Color frameColor;

    /**
     * Flat RGB tables read three ints at a time by the static initializer to build the ten
     * fillColors and borderColors entries.
     */
    private static final int[] fillRgb;
    private static final int[] borderRgb;
    static Color[] fillColors;
    static Color[] borderColors;

    FontMetrics fontMetrics;
    /**
     * One array of groups per kind, 0 to 9, replaced by computeContacts, update and undo.
     */
    PlacedBlock[][] groups;
    /**
     * Placed stacks as Block2 objects; a lone stack being dragged is taken out of this list until
     * it is dropped.
     */
    ArrayList packages;

    /**
     * Each entry is a Block2[10][] with one array per kind; refreshState appends one only when
     * some kind differs from the last entry, so the last entry mirrors the latest recorded state.
     */
    private ArrayList undoHistory;
    private int packageCount;

    int cycleCount;

    /**
     * Set in the constructor to 1.0e-11 plus dimZ times the ply count.
     */
    double epsilon;

    /**
     * Stacks bucketed by kind; a block belongs at packagesByHeight[kind][rank], which refreshState
     * checks before trusting the buckets.
     */
    private Block2[][] packagesByHeight;
    /**
     * Per kind, a lower-triangular matrix: row i holds i slots, one for the segment between the
     * block of rank i and each lower rank, as contactBetween reads it.
     */
    private ContourSegment[][][] contacts;

    /**
     * Baseline of the "Drag back to unload." hint, placed by repaintImpl.
     */
    private int labelY;
    private int labelX;
    /**
     * Pixel edges of the pallet rectangle, set by repaintImpl.
     */
    int palletLeft;
    int palletRight;
    int palletTop;
    int palletBottom;
    private int palletWidth;
    private int palletHeight;

    /**
     * Model units per pixel on each axis, the inverse of the drawing scale; kept per axis because
     * palletHeight is rounded to whole pixels.
     */
    double scaleX;
    double scaleY;

    /**
     * Panel size the current pixel layout was built for; paint reruns repaintImpl when it differs
     * from the real size, so setting panelWidth to 0 or -1 forces a relayout.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * True only when the last layout found the panel at least 500 by 200 pixels; otherwise paint
     * draws only the background.
     */
    private boolean canDraw;

    /**
     * Bounds from the selected group's computeBounds, taken when a group drag starts.
     */
    double[] restoreValues;

    /**
     * Six templates built from indices 0 to 5 and shown in a row above the pallet; picking one
     * creates a copy to drag.
     */
    Block2[] sideStacks;

    /**
     * selected is the stack or copy being dragged; hovered is the target of the arrow and space
     * keys; clicked holds the copy made by a click.
     */
    private Block2 selected;
    private Block2 hovered;
    private Block2 lastPressed;
    private Block2 clicked;
    /**
     * Pointer position at the last drag step, so each step moves by the delta since then.
     */
    private int dragStartX;
    private int dragStartY;

    /**
     * When true, pressing a grouped stack drags its whole group instead of lifting it out.
     */
    private boolean usesGroups;

    /**
     * Highlighted free rectangle as {{x0, x1}, {y0, y1}} in model units, or null; dropXIndices and
     * dropYIndices are the cells it was traced from.
     */
    private double[][] dropArea;
    private int[] dropXIndices;
    private int[] dropYIndices;

    /**
     * blockedGrid[i][j] covers xGrid[i] to xGrid[i + 1] by yGrid[j] to yGrid[j + 1]; updateGrid
     * marks the outer ring and every cell a stack overlaps.
     */
    private boolean[][] blockedGrid;
    private double[] xGrid;
    private double[] yGrid;

    /**
     * Pallet size including the overhang margin on both sides.
     */
    double palletLength;
    double margin;
    double palletDepth;
    /**
     * Package dimensions read from the PanelModel; boundsAt turns them into per-kind footprints.
     */
    private double dimX;
    private double dimY;
    private double dimZ;

    /**
     * Returned from getSettings after its points are replaced with the current specs.
     */
    private RectSet model;

    private PalletDesignPanel config;
    boolean fastMode;
    /**
     * boxes and stackBounds are set only outside copy mode and drive the dot drawing in paint;
     * upperLayer, renderer and drawer are set only in copy mode.
     */
    private ComponentBoards[] boxes;
    private double[] stackBounds;
    private Segment2[] upperLayer;
    private Segment2[] middleLayer;
    private Segment2[] lowerLayer;
    private double[] layerHeights;
    private BalanceOverlay renderer;

    /**
     * Transform passed to the segment draw calls and used for board positions; drawer is the one
     * handed to the renderer.
     */
    private ViewTransform scaler;
    private ViewTransform drawer;

    private LayoutEditorPanel callback;

    public
    PalletPanel2(LayoutEditorPanel callback,
                 PalletDesigner designer,
                 Layout layout) {
        fontMetrics = null;
        groups = new PlacedBlock[10][];
        packages = new ArrayList();
        undoHistory = new ArrayList();
        epsilon = 0.;
        packagesByHeight = new Block2[10][];
        contacts = new ContourSegment[10][][];
        labelY = 0;
        labelX = 0;
        panelWidth = 0;
        panelHeight = 0;
        canDraw = false;
        restoreValues = new double[4];
        sideStacks = new Block2[6];
        selected = null;
        hovered = null;
        lastPressed = null;
        clicked = null;
        dragStartX = 0;
        dragStartY = 0;
        usesGroups = false;
        dropArea = null;
        dropXIndices = null;
        dropYIndices = null;
        blockedGrid = null;
        xGrid = null;
        yGrid = null;
        fastMode = false;
        boxes = null;
        stackBounds = null;
        upperLayer = null;
        middleLayer = null;
        lowerLayer = null;
        renderer = null;
        scaler = new ViewTransform(this, (byte) 0);
        drawer = null;
        new BitSet();
        this.callback = callback;
        config = designer.getPalletDesign();
        fastMode = designer.isWallLayout();
        layerHeights = Segment2.fromDesign(config);
        // Copy mode draws three segment layers plus a BalanceOverlay; the other mode draws two
        // levels and dots from ComponentBoards.
        if (designer.isCopyMode()) {
            Segment2[] segments =  config.defaultSegments();
            upperLayer = Segment2.selectLayer(2, segments);
            middleLayer = Segment2.selectLayer(1, segments);
            lowerLayer = Segment2.selectLayer(0, segments);
            renderer = new BalanceOverlay(true, designer, 8, designer.selectedGroup);
            drawer = new ViewTransform(this, (byte) 0);
        } else {
            boxes = ComponentBoards.createDefault();
            stackBounds = AnalysisSettings.boundsFor(0.);
            Segment2[] segments = config.buildSegments();
            if (AnalysisSettings.isExtended()) {
                // The extended setting takes level 9 instead of level 8 for the middle layer.
                middleLayer = Segment2.selectLevel(9, segments);
            } else {
                middleLayer = Segment2.selectLevel(8, segments);
            }
            lowerLayer = Segment2.selectLevel(7, segments);
        }

        // The pallet is widened by the overhang on each side: length 1200 with margin 25 gives
        // palletLength 1250.
        margin = designer.getOverhangAmount();
        palletLength = designer.getLengthDimensionCopy() + (2. * margin);
        palletDepth = designer.getWidthDimensionCopy() + (2. * margin);
        PanelModel panel = designer.resetPallet();
        dimX = panel.getVolume();
        dimY = panel.getLength();
        dimZ = panel.getHeight();
        epsilon = 1.0e-11 + dimZ * panel.getPlyCount();
        model = new RectSet(panel);
        // Each cell of an incoming layout becomes one placed stack; a null layout starts empty.
        if (layout != null) {
            Vertex[] cells = layout.cells();
            for (int i = 0; i < cells.length; i++) {
                packages.add(new Block2(this, cells[i]));
            }
        }
        // refreshState finds packagesByHeight still unfilled, sorts, and records the first undo
        // snapshot, since the history is empty.
        updateTotal();
        refreshState();

        setBackground(backgroundColor);
        setLayout(new BorderLayout());
        addMouseListener(this);
        addMouseMotionListener(this);
        initSideStacks();
        // Focus is needed so keyPressed receives the arrow, space and Ctrl+Z keys.
        addKeyListener(this);
        setFocusable(true);
        requestFocus();
    }

    /**
     * Sums number over all placed stacks, so the callback gets the package total, not the stack
     * count: heights 3 and 4 report 7.
     */
    private
    void updateTotal() {
        int total = 0;
        for (Block2 block : (ArrayList<Block2>)packages) {
            total += block.number;
        }
        callback.setPackageCount(total);
    }

    private
    void initSideStacks() {
        for (int i = 0; i < sideStacks.length; i++) {
            sideStacks[i] = new Block2(this, i);
        }
        // Moves panelWidth from its initial 0 to 1, so the next paint sees a size mismatch, unless
        // the width is exactly 1, and lays out the new templates.
        panelWidth++;
    }

    /**
     * Writes each group's size to standard output between blank lines; update calls it when a
     * contact merge succeeds.
     */
    private static
    void printGroups(ArrayList list) {
        System.out.println();
        for (PlacedBlock block : (ArrayList<PlacedBlock>)list) {
            block.printSize();
        }
        System.out.println();
    }

    /**
     * Replaces the stored groups of one kind with the list's contents.
     */
    private
    void setGroups(int index, ArrayList list) {
        groups[index] = new PlacedBlock[list.size()];
        list.toArray(groups[index]);
    }

    /**
     * Regroups every kind from scratch without update's merge loop, so group fields are current
     * before a drag or a balance; sortByHeight first clears each block's old group links.
     */
    private
    void computeContacts() {
        sortByHeight();
        for (int i = 0; i < 10; i++) {
            Block2[] array = packagesByHeight[i];
            ContourSegment[][] arr1 = new ContourSegment[array.length][];
            boolean hasContacts = buildContacts(i, array, arr1);
            ArrayList groupList = new ArrayList();
            collectGroups(hasContacts, array, arr1, groupList);
            setGroups(i, groupList);
            contacts[i] = arr1;
        }
    }

    @Override
    public final
    void setActive(boolean active) {
        usesGroups = active;
        // Turning grouping on rebuilds groups at once; turning it off keeps them, but mousePressed
        // then ignores them.
        if (active) {
            computeContacts();
        }
    }

    /**
     * Clears the layout: the model gets an empty point list, all stacks go, the grid shrinks to
     * the bare pallet and the highlight is removed.
     */
    @Override
    public final
    void refresh() {
        Vertex[] specs = new Vertex[0];
        model.setPoints(specs);
        packages.clear();
        updateGrid();
        dropArea = null;
        dropXIndices = null;
        repaint();
        callback.setPackageCount(0);
    }

    /**
     * Reports the number of placed stacks, not the package total.
     */
    @Override
    public final
    int getIndex() {
        return packages.size();
    }

    static
    double[] pair(double v1, double v2) {
        return new double[] {v1, v2};
    }

    /**
     * Formats the magnitude and names a side: -12 with "left" and "right" gives the formatted 12
     * followed by " left"; zero counts as the positive side.
     */
    private static
    String describeOffset(double offset, String negSide, String posSide) {
        String text = new StringBuilder(
            String.valueOf(format2.Millimeter.formatLength(Math.abs(offset))
        )).append(" ").toString();
        String result;
        if (offset < 0.) {
            result = new StringBuilder(String.valueOf(text)).append(negSide).toString();
        } else {
            result = new StringBuilder(String.valueOf(text)).append(posSide).toString();
        }
        return result;
    }

    /**
     * Centres the layout on the pallet. expandBounds receives two [min, max] pairs seeded with
     * opposite extremes so the first block replaces them; the first pair is used against
     * palletLength, the second against palletDepth. Offsets of 1.0e-10 or less are skipped.
     */
    @Override
    public final
    void commit() {
        if (packages.size() > 0) {
            double[] minB = {Float.MAX_VALUE, -Float.MAX_VALUE};
            double[] maxB = {Float.MAX_VALUE, -Float.MAX_VALUE};
            for (Block2 block : (ArrayList<Block2>)packages) {
                block.expandBounds(minB, maxB);
            }
            // Moves the midpoint to half the pallet: stacks from 100 to 900 on a 1200 pallet give
            // -0.5 * (1000 - 1200) = 100, putting them at 200 to 1000 around 600.
            double xOff = -0.5 * (minB[0] + minB[1] - palletLength);
            double yOff = -0.5 * (maxB[0] + maxB[1] - palletDepth);
            if ((1.0e-10 < Math.abs(xOff)) || (1.0e-10 < Math.abs(yOff))) {
                Iterator iter = packages.iterator();
                double[] delta = {xOff, yOff};
                while (iter.hasNext()) {
                    Block2 block = (Block2)iter.next();
                    block.shift(delta);
                    block.layoutLabel();
                }
                // A shift records a new undo snapshot.
                refreshState();
                repaint();
            }
         }
    }

    /**
     * Groups are rebuilt before the ForceSolver runs on this panel; its changed, converged and
     * ratios fields are read after construction.
     */
    @Override
    public final
    boolean balance() {
        computeContacts();
        ForceSolver solver = new ForceSolver(this);
        if (solver.changed) {
            updateGrid();
            // Forces the next paint to relayout.
            panelWidth = 0;
            repaint();
        }
        // When the solver does not converge, a dialog says whether it still improved anything and
        // where the centre of mass lies: ratios[0] as left or right and ratios[1] as below or
        // above the pallet centre.
        if (!solver.converged) {
            String title = LoadScreenHelper.appTitle;
            String text;
            if (solver.changed) {
                text = new StringBuilder(String.valueOf(title)).append(" improved").toString();
            } else {
                text = new StringBuilder(String.valueOf(title))
                    .append(" could not improve").toString();
            }
            JOptionPane.showMessageDialog(
                null,
                new StringBuilder(String.valueOf(text))
                    .append(" the balance of the pallet.\nThe center of mass of the packages\nis ")
                    .append(describeOffset(solver.ratios[0], "left", "right"))
                    .append(" and ")
                    .append(describeOffset(solver.ratios[1], "below", "above"))
                    .append(" the pallet center.").toString());
        }
        // Records an undo snapshot if the solver moved anything.
        refreshState();
        return solver.changed;
    }

    /**
     * Reacts only to buttons other than the first, since the && skips pickStackAt otherwise. A
     * template hit sets both clicked and selected to a fresh copy; otherwise clicked becomes a
     * copy of the first stack under the point.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int button = e.getButton();
        if (     (button != 1)
              && (!pickStackAt(x, y))) {
            Iterator iter = packages.iterator();
            while (     (clicked == null)
                     && (iter.hasNext())) {
                Block2 block = (Block2)iter.next();
                if (block.containsScreenPoint(x, y)) {
                    clicked = new Block2(this, block);
                }
            }
        }
    }

    /**
     * Focus follows the pointer so keys act on what it hovers.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        requestFocus();
    }

    /**
     * Leaving the panel drops the selection, so a lone stack whose placeNear fails is discarded.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        dropSelected();
        updateGrid();
    }

    /**
     * Stops at the first template under the point by pushing i to the end. The copy becomes both
     * clicked and selected and is not in packages until it is dropped.
     */
    private
    boolean pickStackAt(int p1, int p2) {
        clicked = null;
        for (int i = 0; i < sideStacks.length; i++) {
            Block2 stack = sideStacks[i];
            if (     (stack != null)
                    && (stack.containsScreenPoint(p1, p2))) {
                i = sideStacks.length;
                clicked = new Block2(this, stack);
                selected = clicked;
            }
        }
        if (clicked != null) {
            return true;
        }
        return false;
    }

    /**
     * Only the first button starts a drag. A template hit selects a new copy; otherwise the first
     * stack under the point is selected.
     */
    @Override
    public
    void mousePressed(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int button = e.getButton();
        if (button != 1) {
            return;
        }
        if (!pickStackAt(x, y)) {
            Iterator iter = packages.iterator();
            selected = null;
            while (     (selected == null)
                     && (iter.hasNext())) {
                Block2 block = (Block2)iter.next();
                if (!block.containsScreenPoint(x, y)) {
                    continue;
                }
                selected = block;
                // Groups are rebuilt before the group check, since sortByHeight inside
                // computeContacts clears every group link.
                if (usesGroups) {
                    computeContacts();
                }
                if (     (usesGroups)
                        && (selected.group != null)) {
                    restoreValues = selected.group.computeBounds();
                } else {
                    packages.remove(selected);
                }
            }
            // The total drops at once when a lone stack is lifted out.
            updateTotal();
        }

        if (selected != null) {
            dragStartX = x;
            dragStartY = y;
            repaint();
        }
    }

    /**
     * Moves by the pixel delta since the last step and then resets the start point: a press at x
     * 100 followed by events at 105 and 107 moves by 5 and then by 2. A group moves nodes[i][j]
     * for every row and each j below its columns.
     */
    private
    void dragSelected(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        if (selected != null) {
            int dx = x - dragStartX;
            int dy = y - dragStartY;
            if ((dx != 0) || (dy != 0)) {
                if (     (usesGroups)
                        && (selected.group != null)) {
                    PlacedBlock group = selected.group;
                    PlacedBlock pb = group;
                    for (int i = 0; i < pb.nodes.length; i++) {
                        for (int j = 0; j < pb.columns; j++) {
                            pb.nodes[i][j].translate(dx, dy);
                        }
                    }
                } else {
                    selected.translate(dx, dy);
                }
                dragStartX = x;
                dragStartY = y;
                repaint();
            }
        }
    }

    /**
     * A lone package returns to packages only if placeNear holds; otherwise it stays out, which
     * removes it.
     */
    private
    void dropSelected() {
        if (selected == null) {
            return;
        }
        // Group members never left packages, so the group is only refreshed and placed.
        if (     (usesGroups)
                && (selected.group != null)) {
            selected.group.refreshNodes();
            selected.group.place();
        } else {
            // Bounds are recomputed from the final position before placeNear decides whether the
            // stack rejoins packages.
            selected.recomputeBounds();
            if (selected.placeNear()) {
                packages.add(selected);
            }
        }
        selected = null;
        repaint();
    }

    /**
     * The grid is rebuilt after the drop so the free-cell map includes the moved stack; an undo
     * snapshot and the new total follow.
     */
    @Override
    public
    void mouseReleased(MouseEvent e) {
        dropSelected();
        updateGrid();
        refreshState();
        updateTotal();
    }

    @Override
    public
    void mouseDragged(MouseEvent e) {
        dragSelected(e);
    }

    /**
     * A selection made without a held button, as mouseClicked makes through pickStackAt, follows
     * the pointer here.
     */
    @Override
    public
    void mouseMoved(MouseEvent mv) {
        if (selected != null) {
            dragSelected(mv);
            return;
        }
        // Hover prefers placed stacks over templates; only when neither is hit does the free-cell
        // highlight run.
        hovered = null;
        int x = mv.getX();
        int y = mv.getY();
        Iterator iter = packages.iterator();
        while (     (hovered == null)
                 && (iter.hasNext())) {
            Block2 block = (Block2)iter.next();
            if (block.containsScreenPoint(x, y)) {
                hovered = block;
            }
        }
        for (int i = 0; (hovered == null) && (i < sideStacks.length); i++) {
            Block2 stack = sideStacks[i];
            if (     (stack != null)
                  && (stack.containsScreenPoint(x, y))) {
                hovered = stack;
            }
        }
        if (     (hovered == null)
              && (xGrid != null)) {
            boolean changed = false;
            boolean invalid = false;
            // Pixel to model units: y is flipped, so the pallet's top pixel row maps to
            // palletDepth.
            double xVal = (x - palletLeft) * scaleX;
            double yVal = palletDepth - (y - palletTop) * scaleY;
            int[] indices2 = findIndexRange(xVal, xGrid);
            if (indices2 == null) {
                invalid = true;
            } else {
                int[] indices = findIndexRange(yVal, yGrid);
                if (indices == null) {
                    invalid = true;
                } else {
                    // The trace runs only when the cells under the pointer differ from last time;
                    // a null previous set counts as different.
                    changed = (     (indicesDiffer(dropXIndices, indices2))
                                 || (indicesDiffer(dropYIndices, indices)));
                    if (changed) {
                        dropXIndices = AppUtils.cloneInts(indices2);
                        dropYIndices = AppUtils.cloneInts(indices);
                        // Any blocked cell in the one to four cells under the pointer invalidates
                        // the highlight; pushing both indices past their ends leaves both loops.
                        boolean allFree = true;
                        for (int i = 0; i < indices2.length; i++) {
                            int xi = indices2[i];
                            for (int j = 0; j < indices.length; j++) {
                                if (blockedGrid[xi][indices[j]]) {
                                    allFree = false;
                                    i = indices2.length;
                                    j = indices.length;
                                }
                            }
                        }
                        if (allFree) {
                            // GridTracer grows the free block into rowRange and colRange; a cell
                            // range r0 to r1 spans grid values xs[r0] to xs[r1 + 1].
                            GridTracer gt = new GridTracer(this, blockedGrid, indices2, indices);
                            double[] rawX = xGrid;
                            double[] rawY = yGrid;
                            double[] xs = rawX;
                            double[][] area = new double[2][2];
                            area[0][0] = xs[gt.rowRange[0]];
                            area[0][1] = xs[1 + gt.rowRange[1]];
                            area[1][0] = rawY[gt.colRange[0]];
                            area[1][1] = rawY[1 + gt.colRange[1]];
                            dropArea = area;
                        } else {
                            invalid = true;
                        }
                    }
                }
            }
            // Invalid positions clear the highlight and repaint only if one was shown.
            if (invalid) {
                changed = (dropArea != null);
                dropArea = null;
                dropXIndices = null;
            }
            // Called on each hover pass that hits no stack, with null when nothing is highlighted.
            callback.showSize(dropArea);
            if (changed) {
                repaint();
            }
        }
    }

    /**
     * Lays out first when the size changed, then draws back to front: pallet, segment layers,
     * overlay or board dots, highlight, stacks, and last either the templates or the drag hint
     * with the selected stack.
     */
    @Override
    public
    void paint(Graphics g){
        super.paint(g);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (     (panelWidth != getWidth())
              || (panelHeight != getHeight())) {
            panelWidth = getWidth();
            panelHeight = getHeight();
            repaintImpl(g2d);
        }
        if (canDraw) {
            Block2 block;
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.fillRect(palletLeft, palletTop, palletWidth, palletHeight);
            if (upperLayer != null) {
                for (int i = 0; i < upperLayer.length; i++) {
                    upperLayer[i].draw(false, true, 4, layerHeights, scaler, g2d);
                }
            }
            for (int i = 0; i < middleLayer.length; i++) {
                middleLayer[i].draw(false, true, 4, layerHeights, scaler, g2d);
            }
            for (int i = 0; i < lowerLayer.length; i++) {
                lowerLayer[i].draw(false, true, 4, layerHeights, scaler, g2d);
            }
            if (upperLayer != null) {
                renderer.setTransform(drawer);
                renderer.prepare();
                g2d.setColor(Color.BLACK);
                renderer.drawBase(g2d);
                g2d.setColor(frameColor);
                renderer.drawOverlay(g2d);
            } else if (     (boxes != null)
                          && (stackBounds != null)) {
                g2d.setColor(Color.BLACK);
                // stackBounds holds lo, hi pairs; each pair becomes one pixel band, and a band
                // wider than 2 units is flagged.
                int segCount = stackBounds.length / 2;
                boolean[] edgeFlags = new boolean[segCount];
                int[] topPx = new int[segCount];
                int[] bottomPx = new int[segCount];
                int idx = 0;
                for (int i = 0; i < stackBounds.length; i += 2) {
                    double lo = stackBounds[i];
                    double hi = stackBounds[i + 1];
                    topPx[idx] = scaler.toCrossPixel(lo);
                    bottomPx[idx] = scaler.toCrossPixel(hi);
                    edgeFlags[idx++] = (2. < (hi - lo));
                }
                for (int i = 0; i < boxes.length; i++) {
                    ComponentBoards cb = boxes[i];
                    int x1 = scaler.project(cb.getStart());
                    int x2 = scaler.project(cb.getEnd());
                    int n = cb.getCount();
                    for (int j = 0; j < segCount; j++) {
                        boolean edge1 = edgeFlags[j];
                        int y1 = topPx[j];
                        int y2 = bottomPx[j];
                        int offX = x1;
                        boolean flag = edge1;
                        int segA = y2;
                        int segB = y1;
                        int inner1 = x2;
                        int inner2 = x1;
                        // spacing is computed in int and truncated: x1 100, x2 210 and three
                        // boards give 110 / 4 = 27, so dots fall at 127, 154 and 181.
                        double spacing = (inner1 - inner2) / (n + 1);
                        double depth = segA - segB;
                        double inset;
                        // Flagged bands inset dots by a third of their depth, others by half; the
                        // radius is 0.7 of the smaller of spacing and inset.
                        if (flag) {
                            inset = depth / 3.;
                        } else {
                            inset = depth * 0.5;
                        }
                        double step = Math.min(spacing, inset);
                        double rad = step * 0.7;
                        double posX = offX;
                        boolean upper = false;
                        // Dots alternate, starting at the lo edge plus inset, then the hi edge
                        // minus inset.
                        for (int k = 0; k < n; k++) {
                            posX += spacing;
                            if (upper) {
                                AppUtils.drawDot(g2d, posX, segA - inset, rad);
                            } else {
                                AppUtils.drawDot(g2d, posX, segB + inset, rad);
                            }
                            upper = !upper;
                        }
                    }
                }
            }
            if (dropArea != null) {
                // Model to pixels for the highlight: its top edge comes from the upper y bound,
                // flipped against palletDepth.
                double gx = dropArea[0][0] / scaleX;
                int dx = (int)Math.round(palletLeft + gx);
                int dx2 = (int)Math.round((dropArea[0][1] - dropArea[0][0]) / scaleX);
                double gy = dropArea[1][1];
                int dy = (int)Math.round(palletTop + (palletDepth - gy) / scaleY);
                int dy2 = (int)Math.round((gy - dropArea[1][0]) / scaleY);
                g2d.setColor(dropHighlightColor);
                g2d.fillRect(dx, dy, dx2, dy2);
                callback.showSize(dropArea);
            }
            for (Iterator<Block2> iter = packages.iterator(); iter.hasNext();) {
                block = iter.next();
                block.paint(g2d);
            }
            // Templates are hidden during a drag, which shows the hint instead.
            if (selected == null){
                for (int i = 0; i < sideStacks.length; i++){
                    Block2 stack = sideStacks[i];
                    if (stack != null){
                        stack.paint(g2d);
                    }
                }
                return;
            }
            g2d.setColor(Color.BLACK);
            g2d.drawString("Drag back to unload.", labelX, labelY);
            // A dragged group only has its nodes refreshed; a lone stack is drawn with its borders
            // and the values on both sides, both label calls sharing the bits drawBorders returns.
            if (     (usesGroups)
                    && (selected.group != null)) {
                selected.group.refreshNodes();
            } else {
                selected.paint(g2d);
                selected.recomputeBounds();
                int labelBits = selected.drawBorders(g2d);
                selected.drawLeftValues(labelBits, g2d);
                selected.drawRightValues(labelBits, g2d);
            }
        }
    }

    /**
     * Builds the pixel layout; below 500 by 200 pixels nothing is laid out and paint skips
     * drawing.
     */
    private
    void repaintImpl(Graphics2D g2d) {
        panelWidth = getWidth();
        panelHeight = getHeight();
        canDraw = (500 <= panelWidth) && (200 <= panelHeight);
        if (canDraw) {
            palletWidth = panelWidth - 49;
            double[] stackWidths = new double[6];
            double maxXY = Math.max(dimX, dimY);
            double maxDim = Math.max(maxXY, dimZ);
            double minXY = Math.min(dimX, dimY);
            double minDim = Math.min(dimZ, minXY);
            for (int i = 0; i < stackWidths.length; i++) {
                stackWidths[i] = boundsAt(i)[0];
            }
            double scale;
            // shrink the pallet until it and the side stacks above it fit the panel height
            do {
                // The width drops one pixel at a time, from panelWidth - 50, until the pallet plus
                // 36 pixels below fits; palletTop leaves 24 pixels plus the largest dimension for
                // the templates. An 800 by 400 panel, 1200 by 1000 pallet and largest dimension
                // 300 stop at width 313: top 102, bottom 363, and 363 + 36 = 399.
                palletWidth--;
                scale = palletWidth / palletLength;
                palletHeight = (int)Math.round(scale * palletDepth);
                palletTop = 24 + (int)Math.round(scale * maxDim);
                palletBottom = palletTop + palletHeight;
            } while (panelHeight < palletBottom + 36);
            for (int i = 0; i < sideStacks.length; i++) {
                if (sideStacks[i] != null) {
                    sideStacks[i].setScale(scale);
                }
            }
            for (Block2 block : (ArrayList<Block2>)packages) {
                block.setScale(scale);
            }
            // The inverse scales map pixels back to model units for hover and highlight.
            scaleX = palletLength / palletWidth;
            scaleY = palletDepth / palletHeight;
            // The pallet is centred unless that leaves under 50 pixels on the right, in which case
            // the right gap is 50; with 800 and 313 the gap is 243 and palletLeft 244.
            int centered = (panelWidth - palletWidth) / 2;
            int rightGap = Math.max(centered, 50);
            palletLeft = panelWidth - palletWidth - rightGap;
            palletRight = palletLeft + palletWidth;
            // The hint sits above the pallet by half the smallest dimension at scale.
            labelY = (int)Math.round(scale * minDim / 2.);
            labelY = palletTop - labelY;
            g2d.setColor(Color.BLACK);
            fontMetrics = g2d.getFontMetrics();
            // The template row is centred over the pallet; each template adds its scaled width
            // plus 2 pixels, and each placeAt result plus 2 is where the next one starts.
            int rowWidth = 2;
            for (int i = 0; i < stackWidths.length; i++) {
                rowWidth += 2 + (int)Math.round(scale * stackWidths[i]);
            }
            int stackX = palletLeft + (palletWidth - rowWidth) / 2;
            for (int i = 0; i < sideStacks.length; i++) {
                Block2 stack = sideStacks[i];
                if (stack != null) {
                    stack.setScale(scale);
                    stackX = 2 + stack.placeAt(stackX);
                }
            }
            int textWidth = fontMetrics.stringWidth("Drag back to unload.");
            labelX = palletLeft + (palletWidth - textWidth) / 2;
            for (Block2 block : (ArrayList<Block2>)packages) {
                block.setScale(scale);
                block.layoutLabel();
            }
            // After scaling, each template passes its number on via propagateNumber.
            for (int i = 0; i < sideStacks.length; i++) {
                Block2 stack = sideStacks[i];
                if (stack != null) {
                    stack.propagateNumber();
                }
            }
        }
    }

    /**
     * Maps a coordinate to the cells under it: an exact hit on grid line idx yields cells idx - 1
     * and idx, otherwise the cell left of the insertion point. Padding cells and the pallet edge
     * lines give null. With {-100, 0, 400, 1200, 1300}: 500 gives {2}, 400 gives {1, 2}, 1250
     * gives null. Arrays.binarySearch needs arr ascending.
     */
    private static
    int[] findIndexRange(double key, double[] arr) {
        int[] result = null;
        int idx = Arrays.binarySearch(arr, key);
        if (idx >= 0) {
            if ((1 < idx) && ((idx + 2) < arr.length)) {
                result = new int[2];
                result[0] = idx - 1;
                result[1] = idx;
            }
        } else {
            int insert = -1 - idx;
            if ((1 < insert) && ((1 + insert) < arr.length)) {
                result = new int[1];
                result[0] = insert - 1;
            }
        }
        return result;
    }

    // true unless both arrays hold the same indices
    private static
    boolean indicesDiffer(int[] a, int[] b) {
        boolean eq = (a != null) && (a.length == b.length);
        for (int i = 0; (eq) && (i < a.length); i++) {
            eq = (a[i] == b[i]);
        }
        if (eq) {
            return false;
        }
        return true;
    }

    /**
     * Pads with a value 100 units outside each end: {0, 400, 1200} becomes {-100, 0, 400, 1200,
     * 1300}. src must not be empty.
     */
    private static
    double[] extendBounds(double[] src) {
        double[] dst = new double[2 + src.length];
        System.arraycopy(src, 0, dst, 1, src.length);
        dst[0] = src[0] - 100.0;
        dst[src.length + 1] = src[src.length - 1] + 100.0;
        return dst;
    }

    /**
     * Builds the free-space grid from the pallet edges and the values writeCorners adds per stack
     * on each axis, merging values within 1.0e-11; mouseMoved reads the grid as of the last call.
     */
    final
    void updateGrid() {
        packageCount = packages.size();
        double[] xs = new double[2 + (2 * packageCount)];
        double[] ys = new double[xs.length];
        int idx = 1;
        for (int i = 0; i < packageCount; i++) {
            idx = ((Block2)packages.get(i)).writeCorners(idx, xs, ys);
        }
        // Slot 0 is kept for the pallet start and the slot after the corners holds the far edge;
        // after merging, both ends are set back to exact 0 and pallet size.
        xs[idx] = palletLength;
        ys[idx] = palletDepth;
        xs = AppUtils.mergeClose(1.0e-11, xs);
        xs[0] = 0.;
        xs[xs.length - 1] = palletLength;
        ys = AppUtils.mergeClose(1.0e-11, ys);
        ys[0] = 0.;
        ys[ys.length - 1] = palletDepth;
        xGrid = extendBounds(xs);
        yGrid = extendBounds(ys);
        blockedGrid = new boolean[xGrid.length - 1][yGrid.length - 1];
        int xHi = xGrid.length - 2;
        int yHi = yGrid.length - 2;
        // The padding cells around the pallet are marked blocked, so a traced area stays on the
        // pallet.
        Arrays.fill(blockedGrid[0], true);
        Arrays.fill(blockedGrid[xHi], true);
        for (int i = 1; i < xHi; i++) {
            blockedGrid[i][0] = true;
            blockedGrid[i][yHi] = true;
        }
        double[] bounds = new double[4];
        for (int i = 1; i < xHi; i++) {
            bounds[0] = xGrid[i];
            bounds[1] = xGrid[i + 1];
            for (int j = 1; j < yHi; j++) {
                bounds[2] = yGrid[j];
                bounds[3] = yGrid[j + 1];
                // A cell is blocked once one stack overlaps it on both axes; pushing k to the end
                // stops the scan.
                for (int k = 0; k < packageCount; k++) {
                    if (((Block2)packages.get(k)).overlapsBothAxes(bounds)) {
                        blockedGrid[i][j] = true;
                        k = packageCount;
                    }
                }
            }
        }
    }

    @Override
    public final
    JPanel getPanel() {
        return this;
    }

    /**
     * Returns the model with the current package specs. With no packages null is returned and the
     * model is kept.
     */
    @Override
    public final
    Layout getSettings() {
        Vertex[] specs = null;
        if (packages.size() > 0) {
            specs = new Vertex[packages.size()];
            for (int i = 0; i < specs.length; i++) {
                specs[i] = ((Block2)packages.get(i)).toSpec();
            }
            model.setPoints(specs);
        } else {
            return null;
        }
        return model;
    }

    /**
     * Counting sort by kind in two passes: the first clears group links and counts, the second
     * gives each block its rank, so ranks follow packages order within a kind. kind must lie in 0
     * to 9.
     */
    private
    void sortByHeight() {
        int[] counts = new int[10];
        Iterator iter = packages.iterator();
        while (iter.hasNext()) {
            Block2 block = (Block2)iter.next();
            block.group = null;
            block.link = null;
            block.neighbors = null;
            block.marked = false;
            counts[block.kind]++;
        }
        for (int i = 0; i < counts.length; i++) {
            packagesByHeight[i] = new Block2[counts[i]];
        }
        Arrays.fill(counts, 0);
        Block2 block;
        int kind;
        for (Iterator<Block2> iter2 = packages.iterator(); iter2.hasNext(); counts[kind]++) {
            block = iter2.next();
            kind = block.kind;
            block.rank = counts[kind];
            packagesByHeight[kind][block.rank] = block;
        }
    }

    /**
     * Fills the lower-triangular matrix: row i gets i slots and row 0 none. Each pair j < i goes
     * to a new ContourSegment along with the matrix; the result says whether any pair connected.
     */
    private
    boolean buildContacts(int level, Block2[] blocks, ContourSegment[][] out) {
        for (int i = 1; i < out.length; i++) {
            out[i] = new ContourSegment[i];
        }
        int validCount = 0;
        for (int i = 1; i < blocks.length; i++) {
            Block2 top = blocks[i];
            for (int j = 0; j < i; j++) {
                ContourSegment seg = new ContourSegment(this, level, blocks[j], top, out);
                if (seg.isConnected()) {
                    validCount++;
                }
            }
        }
        if (validCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Like buildContacts but only for unmarked upper blocks and pairs where isSeparateFrom holds;
     * all neighbor lists are cleared first. blocks must not be empty.
     */
    private
    boolean addContacts(int level, Block2[] blocks, ContourSegment[][] out) {
        boolean anyAdded = false;
        blocks[0].neighbors = null;
        for (int i = 1; i < blocks.length; i++) {
            Block2 top = blocks[i];
            top.neighbors = null;
            if (!top.marked) {
                for (int j = 0; j < i; j++) {
                    Block2 lower = blocks[j];
                    if (lower.isSeparateFrom(top)) {
                        ContourSegment seg = new ContourSegment(this, level, blocks[j], top, out);
                        anyAdded |= seg.isConnected();
                    }
                }
            }
        }
        return anyAdded;
    }

    /**
     * Among segments with one open end, collectJoins threads the best EdgeCandidate through the
     * scan; only that one is attached, so each call joins at most once.
     */
    private static
    boolean mergeContacts(ContourSegment[][] segments, ArrayList out) {
        EdgeCandidate best = null;
        for (int i = 1; i < segments.length; i++) {
            ContourSegment[] row = segments[i];
            for (int j = 0; j < row.length; j++) {
                ContourSegment seg = row[j];
                if (     (seg != null)
                      && (seg.hasOneOpenEnd())) {
                    best = seg.collectJoins(out, best);
                }
            }
        }
        boolean attached = false;
        if (best != null) {
            attached = true;
            best.attach();
        }
        return attached;
    }

    /**
     * Full regrouping per kind. Pairwise joins are applied while two or more groups remain, then
     * contact merges; when those stop, the best remaining segment becomes a new curve group, and a
     * last merge attempt decides whether another round runs. Labels, undo snapshot, grid and
     * repaint follow.
     */
    @Override
    public final
    void update() {
        sortByHeight();
        for (int i = 0; i < 10; i++) {
            Block2[] array = packagesByHeight[i];
            ContourSegment[][] arr1 = new ContourSegment[array.length][];
            boolean hasContacts = buildContacts(i, array, arr1);
            ArrayList groupList = new ArrayList();
            collectGroups(hasContacts, array, arr1, groupList);
            boolean progress = true;
            while (progress) {
                boolean merged = 1 < groupList.size();
                while (merged) {
                    JoinCandidate join;
                    do {
                        join = pickBestMerge(groupList, arr1);
                        if (join != null) {
                            join.apply(groupList);
                            // Contacts are refreshed after each change so the next choice sees
                            // current neighbors.
                            addContacts(i, array, arr1);
                        }
                    } while ((join != null) && (1 < groupList.size()));
                    merged = mergeContacts(arr1, groupList);
                    if (merged) {
                        addContacts(i, array, arr1);
                    }
                }
                ContourSegment best = null;
                for (int j = 1; j < arr1.length; j++) {
                    ContourSegment[] row = arr1[j];
                    for (int k = 0; k < row.length; k++) {
                        if (row[k] != null) {
                            best = row[k].pickBetter(best);
                        }
                    }
                }
                // The outer loop ends only when neither a new curve nor a merge is found.
                progress = (best != null);
                if (progress) {
                    groupList.add(best.createCurve());
                    addContacts(i, array, arr1);
                } else {
                    progress = mergeContacts(arr1, groupList);
                    if (progress) {
                        printGroups(groupList);
                        addContacts(i, array, arr1);
                    }
                }
            }
            setGroups(i, groupList);
            contacts[i] = arr1;
        }
        for (Block2 block : (ArrayList<Block2>)packages) {
            block.layoutLabel();
        }
        refreshState();
        updateGrid();
        repaint();
    }

    /**
     * Refreshes every group's bounds, then folds bestJoin over each unordered pair j < i; fewer
     * than two groups gives null.
     */
    private static
    JoinCandidate pickBestMerge(ArrayList list, ContourSegment[][] segments) {
        JoinCandidate best = null;
        int len = list.size();
        if (1 < len) {
            PlacedBlock pb = (PlacedBlock)list.get(0);
            pb.updateBounds();
            for (int i = 1; i < len; i++) {
                pb = (PlacedBlock)list.get(i);
                pb.updateBounds();
                for (int j = 0; j < i; j++) {
                    best = pb.bestJoin((PlacedBlock)list.get(j), segments, best);
                }
            }
        }
        return best;
    }

    /**
     * Repeatedly turns the largest block reported by any chain into a group. The chains are
     * rebuilt from scratch after each group, and the loop ends once no chain reports a block.
     * Blocks for which isDangling holds then become single groups.
     */
    private
    void collectGroups(boolean hasBlocks, Block2[] blocks, ContourSegment[][] segments, ArrayList out) {
        out.clear();
        // Without any connected pair the output stays empty.
        if (hasBlocks) {
            ArrayList chains = new ArrayList();
            for (int i = 1; i < segments.length; i++) {
                ContourSegment[] row = segments[i];
                for (int j = 0; j < i; j++) {
                    new NodeChain(this, row[j], chains);
                }
            }
            while (chains.size() > 0) {
                Iterator iter = chains.iterator();
                Block2[] outBlocks = new Block2[2];
                int[] outIndices = new int[2];
                // findLargestBlock gets and returns the running best count, starting at 1, and
                // fills outBlocks and outIndices for the winner.
                int bestCount = 1;
                while (iter.hasNext()) {
                    NodeChain nc = (NodeChain)iter.next();
                    bestCount = nc.findLargestBlock(bestCount, outBlocks, outIndices);
                }
                // No reported block ends the loop; otherwise the chains are rebuilt because the
                // new group changes what they see.
                if (outBlocks[0] == null) {
                    chains.clear();
                } else {
                    PlacedBlock pb = new PlacedBlock(this, outBlocks[0], outIndices, chains);
                    out.add(pb);
                    chains.clear();
                    for (int i = 1; i < segments.length; i++) {
                        ContourSegment[] row = segments[i];
                        for (int j = 0; j < i; j++) {
                            new NodeChain(this, row[j], chains);
                        }
                    }
                }
            }
            for (int i = 0; i < blocks.length; i++) {
                if (blocks[i].isDangling()) {
                    PlacedBlock pb = new PlacedBlock(this, blocks[i], (byte)0);
                    out.add(pb);
                }
            }
            // With any group formed, contacts are refreshed using the first block's kind as the
            // level.
            if (out.size() > 0) {
                addContacts(blocks[0].kind, blocks, segments);
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Ctrl+Z needs two snapshots because the last one is the current state: with [s0, s1, s2]
        // it drops s2 and rebuilds each kind's groups from s1 via collectGroup.
        if (     (keyCode == KeyEvent.VK_Z)
               && (e.isControlDown())) {
            int lastIdx = undoHistory.size() - 1;
            if (0 < lastIdx){
                undoHistory.remove(lastIdx);
                Block2[][] state = (Block2[][])undoHistory.get(lastIdx - 1);
                packages.clear();
                for (int t = 0; t < state.length; t++) {
                    int kind = t;
                    Block2[] blocks = state[kind];
                    ArrayList tmp = new ArrayList();
                    for (int j = 0; j < blocks.length; j++) {
                        blocks[j].collectGroup(tmp);
                    }
                    PlacedBlock[] arr = new PlacedBlock[tmp.size()];
                    tmp.toArray(arr);
                    groups[kind] = arr;
                }
                updateGrid();
                panelWidth = -1;
                repaint();
            }
            updateTotal();
            return;
        }
        // Up arrow (38): raises a hovered stack by one; otherwise steps the sorted stacks through
        // StepCursor.
        if (keyCode == 38) {
            if (hovered != null) {
                hovered.number++;
                updateTotal();
                panelWidth = -1;
                repaint();
                return;
            }
            // The last cursor's position is the target; if no other cursor advances to it, the
            // target moves one stride on and clampAhead adjusts it through the others before all
            // cursors advance.
            StepCursor[] cursors = sortedStacks();
            if (cursors.length > 0) {
                boolean advanced = false;
                int limit = cursors.length - 1;
                double pos = cursors[limit].position;
                for (int i = limit - 1; i >= 0; i--) {
                    advanced |= cursors[i].advance(pos);
                }
                if (!advanced) {
                    pos += cursors[limit].stride;
                    for (int i = limit - 1; i >= 0; i--) {
                        pos = cursors[i].clampAhead(pos);
                    }
                }
                for (int i = limit; i >= 0; i--) {
                    cursors[i].advance(pos);
                }
            }
            commitStacks(cursors);
            updateTotal();
            panelWidth = -1;
            repaint();
            return;
        }
        // Down arrow (40): lowers a hovered stack but not below height 1.
        if (keyCode == 40) {
            if (hovered != null) {
                if (hovered.number <= 1) {
                    JOptionPane.showMessageDialog(
                        null, "Selected package stack has height 1.");
                    return;
                }
                hovered.number--;
                updateTotal();
                panelWidth = -1;
                repaint();
                return;
            }
            StepCursor[] cursors = sortedStacks();
            if (cursors.length > 0) {
                // If no cursor's clampBehind lowers the sentinel, the dialog reports all stacks at
                // height 1; otherwise every cursor retreats to the limit.
                double limit = 3.4028234663852886E+38;
                for (int i = 0; i < cursors.length; i++) {
                    limit = cursors[i].clampBehind(limit);
                }
                if (limit == 3.4028234663852886E+38) {
                    JOptionPane.showMessageDialog(
                        null, "All package stacks have height 1.");
                    return;
                }
                for (int i = 0; i < cursors.length; i++) {
                    cursors[i].retreat(limit);
                }
                updateTotal();
                commitStacks(cursors);
                panelWidth = -1;
                repaint();
                return;
            }
        }
        else if (keyCode == 32) {
            // Space (32) flips the hovered stack and lays out its label again.
            if (hovered != null) {
                hovered.flipped = (!hovered.flipped);
                hovered.layoutLabel();
                repaint();
            }
        }
    }

    /**
     * Lets each cursor's owning stack pass its number on.
     */
    private static
    void commitStacks(StepCursor[] cursors) {
        for (int i = 0; i < cursors.length; i++) {
            (cursors[i]).owner.propagateNumber();
        }
    }

    /**
     * One cursor per placed stack, in StepCursor's natural order.
     */
    private
    StepCursor[] sortedStacks() {
        StepCursor[] cursors = new StepCursor[packages.size()];
        for (int i = 0; i < cursors.length; i++) {
            cursors[i] = new StepCursor(this, (Block2)packages.get(i));
        }
        Arrays.sort(cursors);
        return cursors;
    }

    /**
     * Makes packagesByHeight mirror packages, then records a snapshot if any kind differs from the
     * last one. The buckets are kept only if every kind has an array, the lengths add up to
     * packages.size() and each block sits at its own [kind][rank] slot; otherwise they are
     * resorted.
     */
    private
    void refreshState() {
        int size = 0;
        boolean incomplete = false;
        for (int i = 0; (!incomplete) && (i < packagesByHeight.length); i++) {
            incomplete = (packagesByHeight[i] == null);
            if (!incomplete) {
                size += packagesByHeight[i].length;
            }
        }
        incomplete |= (size != packages.size());
        if (!incomplete) {
            Iterator iter = packages.iterator();
            while ((!incomplete) && (iter.hasNext())) {
                Block2 block = (Block2)iter.next();
                incomplete = (     (block.rank < 0)
                                || (packagesByHeight[block.kind].length <= block.rank)
                                || (packagesByHeight[block.kind][block.rank] != block));
            }
        }
        if (incomplete) {
            sortByHeight();
        }
        boolean modified = false;
        Block2[][] snapshot = new Block2[10][];
        for (int t = 0; t < 10; t++) {
            int kind = t;
            Block2[] source = packagesByHeight[kind];
            Block2[] copies = new Block2[source.length];
            for (int j = 0; j < copies.length; j++) {
                // The snapshot holds new Block2 objects built from each live stack, and each
                // stored group is passed with them to a new PlacedBlock.
                copies[j] = new Block2(this, source[j]);
            }
            snapshot[kind] = copies;
            boolean differs;
            Block2[] target = snapshot[t];
            int kindIndex = t;
            PlacedBlock[] grpArr = groups[kindIndex];
            if (grpArr != null) {
                for (int j = 0; j < grpArr.length; j++) {
                    new PlacedBlock(this, grpArr[j], target);
                }
            }
            int lastIdx = undoHistory.size() - 1;
            // An empty history counts as a change, so the first call records the initial state.
            if (lastIdx < 0) {
                differs = true;
            } else {
                Block2[] previous = ((Block2[][])undoHistory.get(lastIdx))[kindIndex];
                // A kind differs if its length changed or differsFrom holds for any pair at the
                // same rank.
                differs = (target.length != previous.length);
                if (!differs) {
                    for (int j = 0; j < previous.length; j++) {
                        if (target[j].differsFrom(previous[j])) {
                            differs = true;
                            j = previous.length;
                        }
                    }
                }
            }
            modified |= differs;
        }
        if (modified) {
            undoHistory.add(snapshot);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {}
    @Override
    public void keyTyped(KeyEvent e) {}

    static {
        // Entries 0 to 5 take triples 0 to 5; entries 6 to 9 start again at offset 6, so they
        // repeat the colours of entries 2 to 5.
        BLUE = new Color(0, 0, 192);
        dropHighlightColor = new Color(192, 255, 192);
        backgroundColor = new Color(212, 212, 255);
        frameColor = new Color(190, 220, 255);
        String[] tokens = {"W", "E", "S", "N"};
        fillRgb = new int[] {128, 0, 0, 0, 128, 0, 0, 0, 128, 192, 0, 0, 0, 192, 0, 0, 0, 192};
        borderRgb = new int[] {0, 128, 128, 128, 0, 128, 128, 128, 0, 0, 64, 64, 64, 0, 64, 64, 64, 0};
        fillColors = new Color[10];
        borderColors = new Color[10];
        int offset = 0;
        for (int i = 0; i < 6; i++) {
            fillColors[i] = new Color(fillRgb[offset], fillRgb[offset + 1], fillRgb[offset + 2]);
            borderColors[i] = new Color(borderRgb[offset], borderRgb[offset + 1], borderRgb[offset + 2]);
            offset += 3;
        }
        int idx = 6;
        for (int i = 6; i < fillColors.length; i++){
            fillColors[i] = new Color(fillRgb[idx], fillRgb[idx + 1], fillRgb[idx + 2]);
            borderColors[i] = new Color(borderRgb[idx], borderRgb[idx + 1], borderRgb[idx + 2]);
            idx += 3;
        }
    }

    /**
     * Footprint for index i from the package dimensions, passed as dimX, dimZ, dimY; repaintImpl
     * uses element 0 as a template's width.
     */
    final
    double[] boundsAt(int i) {
        return Vertex.rotateByKind(dimX, dimZ, dimY, i);
    }

    /**
     * A pair's segment lives at [higher rank][lower rank]; b1 of lower rank gets startCurves,
     * otherwise endCurves, so ranks 2 and 5 read matrix[5][2] either way. The ranks must differ,
     * since row r holds only r slots.
     */
    static
    double[][] contactBetween(Block2 b1, Block2 b2, ContourSegment[][] matrix) {
        double[][] result = null;
        if (b1.rank < b2.rank) {
            ContourSegment seg = matrix[b2.rank][b1.rank];
            if (seg != null) {
                result = seg.startCurves;
            }
        } else {
            ContourSegment seg = matrix[b1.rank][b2.rank];
            if (seg != null) {
                result = seg.endCurves;
            }
        }
        return result;
    }

    // negative values lower the upper slot, others raise the lower slot
    void applyExtent(double value, int index, double[] extents) {
        // With extents {10, 50} and index 0, value -3 sets extents[1] to -3 and value 20 sets
        // extents[0] to 20.
        if (value < 0.) {
            extents[index + 1] = Math.min(value, extents[index + 1]);
            return;
        }
        extents[index] = Math.max(value, extents[index]);
    }
}
