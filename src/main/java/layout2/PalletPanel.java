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

// window for adjusting the layout of a pallet
public final class PalletPanel extends JPanel 
  implements KeyListener, MouseListener, MouseMotionListener, DesignStep
{
  private static final String[] VIEW_COUNTS = { "W", "E", "S", "N", };
  private static final int[][] TRANSLATION_DIRECTION = {
    { 1, 0 }, { 0, 1 }, { 3, 2 }, { 2, 3 } 
  };

  public static final Color GREEN_HIGHLIGHT = new Color(192, 255, 192);
  public static final Color BACKGROUND_COLOR = new Color(212, 212, 255);
  public static final Color SELECTED_COLOR = new Color(0, 0, 192);
  private static Color SHADED_COLOR = new Color(190, 220, 255);

  // receives package counts and drop sizes
  private LayoutEditorPanel listener = null;

  Color edgeColor;
  Color fillColor;
  Color textColor;
  Color gridColor;
  
  private EdgeStyle leftBin = null;
  private EdgeStyle rightBin = null;
  
  /**
   * boxes and pending hold Block objects for the left and right chain. placedBoxes holds the
   * PackageBox objects on the pallet.
   */
  ArrayList boxes = new ArrayList();
  ArrayList pending = new ArrayList();
  ArrayList<PackageBox> placedBoxes = new ArrayList<PackageBox>();
  /** Number of pieces in the constraint solver's current round. */
  int pieceCount;

  // saved states of the two chains for undo
  private ArrayList undoStates = new ArrayList();
  /**
   * Kept the same length as undoStates, so index i of each list is the left and right chain copy
   * of one state.
   */
  private ArrayList redoStates = new ArrayList();
  
  private int boxCount;
  int generation;
  
  /**
   * leftChain holds boxes that are not movable and rightChain holds movable ones. Each box's
   * visited is its index in its own chain.
   */
  private PackageBox[] leftChain = null;
  private PackageBox[] rightChain = null;
  
  // baseline position for labels over picture
  private int labelY = 0, labelX = 0;
  
  // size and position of the plot area in pixels
  private int plotWidth;
  int originX, maxX; 
  private int plotHeight;
  int originY, maxY;
  
  // pixel cordinates on grabbing a package box
  private int dragStartX;
  private int dragStartY;
  
  // translate from pixel coordinates into measurements
  double xScale, yScale;
  
  // previous size of panel, changed when window changes size
  private int lastWidth = 0, lastHeight = 0;
  
  private boolean hasRoom = false;
  
  double[] centerOfMass = new double[4];
  
  private PackageBox leftBinBox = null;
  private PackageBox rightBinBox = null;
  private PackageBox draggedBox = null;
  private PackageBox hoveredBox = null;
  private PackageBox selectedBox = null;
  private boolean autoMode = false;
  /**
   * Holds {x from, x to} and {y from, y to} in pallet units, or null when there is no drop
   * preview.
   */
  private double[][] dropPreview = null;
  
  // grid locations for last mouse event, or null if outside the pallet
  private int[] xBreaks = null;
  private int[] yBreaks = null;
  /**
   * blocked is indexed [x interval][y interval] over xGrid and yGrid, which stay null until
   * rebuildGrid first runs.
   */
  private boolean[][] blocked = null;
  private double[] xGrid = null;
  private double[] yGrid = null;
  
  double palletWidth, margin;
  double palletDepth;
  // largest and smallest package dimension
  double boxWidthLimit, boxDepthLimit;
  
  private RectSet palletModel;
  private PalletDesignPanel palletInfo;
  
  private ComponentBoards[] componentBoards = null;
  private double[] limits = null;
  private Segment2[] analysisSegments = null;
  private double[] layerHeights;
  private Segment2[] baseSegments = null;
  private Segment2[] topSegments = null; 
  
  // overlay drawn in copy mode
  private BalanceOverlay solverView = null;
  
  private ViewMapper solverHelper = null;
  private PlotTransform scaleHelper = new PlotTransform(this, (byte) 0);

  // constructor
  public PalletPanel(LayoutEditorPanel listener, PalletDesigner w, Layout info)
  {
    new BitSet();
    this.listener = listener;
    this.palletInfo = w.getPalletDesign();
    this.layerHeights = Segment2.layerHeights(palletInfo);
    
    // build segments for the current mode
    if (w.isCopyMode())
    {
      Segment2[] pair = palletInfo.defaultSegments();
      this.analysisSegments = Segment2.selectCopyLayer(2, pair);
      baseSegments = Segment2.selectCopyLayer(1, pair);
      topSegments = Segment2.selectCopyLayer(0, pair);
      solverView = new BalanceOverlay(true, w, 8, w.selectedGroup);
      solverHelper = new ViewMapper(this, (byte) 0);
    }
    else
    {
      this.componentBoards = ComponentBoards.getBoards();
      this.limits = AnalysisSettings.getLimits(0.0);
  
      Segment2[] pair = palletInfo.buildSegments();
      if (AnalysisSettings.isAlternateBase())
      {
        baseSegments = Segment2.selectLayer(9, pair );
      }
      else 
      {
        baseSegments = Segment2.selectLayer(8, pair );
      }
      topSegments = Segment2.selectLayer(7, pair );
    }

    // coordinates
    margin = w.getOverhangAmount();
    // The overhang is added on both sides, so length 1200 with overhang 25 gives 1250.
    palletWidth = w.getLengthDimensionCopy() + 2 * this.margin;
    palletDepth = w.getWidthDimensionCopy() + 2 * this.margin;
    
    // attributes for symbols
    PanelModel material = w.resetPallet();
    edgeColor = material.getPrimaryColor();
    fillColor = material.getSecondaryColor();
    textColor = material.getHighlightColor();
    gridColor = material.getBorderColor();
    
    // dimensions for packages
    boxWidthLimit = material.getVolume();
    boxDepthLimit = material.getLength();

    // connect to data model
    palletModel = new RectSet(material);
    
    if (info != null)
    {
      Vertex[] points = info.cells();
      for (int i = 0; i < points.length; i++)
      {
        placedBoxes.add(new PackageBox(this, points[i]));
      }
    }
    
    // The loaded layout becomes the first undo state.
    pushUndo();
    
    // user interface
    setBackground(BACKGROUND_COLOR);
    setLayout(new BorderLayout());
    addMouseListener(this);
    addMouseMotionListener(this);
    leftBin = new EdgeStyle(this, true);
    // The bin boxes are never in placedBoxes or the chains.
    leftBinBox = new PackageBox(this, leftBin);
    rightBin = new EdgeStyle(this, false);
    rightBinBox = new PackageBox(this, rightBin);

    // This makes lastWidth differ from an initial panel width of 0, so the first paint does the
    // layout.
    lastWidth++;
    addKeyListener(this);
    setFocusable(true);
    requestFocus();
  }// PalletPanel constructor
  
  
  
  // link every pair of boxes in the chain and group them into blocks
  private Link[][] findLinks(boolean longToShort, PackageBox[] chain, ArrayList blocks)
  {
    // Builds the link table and the blocks once, without the merge passes of refineBlocks.
    Link[][] result = new Link[chain.length][];
    
    // find neighbors in O(n^2)
    boolean linked = linkPairs(longToShort, chain, result);
    
    buildBlocks(linked, chain, result, blocks);
    
    return result;
  }
  
  
  
  // update
  private void solveLeftChain()
  {
    // The chains are always rebuilt, which clears earlier groups, before blocks are regenerated:
    // left chain into boxes, right chain into pending.
    rebuildChains();

    findLinks(true, leftChain, boxes);
    findLinks(false, rightChain, pending);
  }
  
  
  
  // set arrange or modify mode
  @Override
  public final void setActive(boolean arrangeMode)
  {
    autoMode = arrangeMode;
    if (autoMode)
    {
      solveLeftChain();
    }
  }// setActive
  
  
  // reset
  @Override
  public final void refresh()
  {
    RectSet w = palletModel;
    Vertex[] newPoints = new Vertex[0];
    // The undo history is kept.
    w.setPoints(newPoints);
    placedBoxes.clear();
    rebuildGrid();
    dropPreview = null;
    xBreaks = null;
    repaint();
    listener.setPackageCount(0);
  }// refresh
  
  
  
  // count of placed boxes
  @Override
  public final int getIndex()
  {
    return placedBoxes.size();
  }
  
  
  
  // two values as an array
  static double[] pair( double value0, double value1)
  {
    double[] result = { value0, value1 };
    
    return result;
  }// pair
  
  
  
  // report a measurement that has to adapt to positive or negative value
  private static String formatOffset(double value, String negative, String positive)
  {
    String result = Millimeter.formatLength(Math.abs(value)) + " ";
    // The magnitude is printed and the sign chooses the word, with zero taking the positive word.
    if (value < 0)
    {
      result += negative;
    }
    else
    {
      result += positive;
    }
    
    return result;
  }// formatOffset
  
  
  
  // warn of failed connections
  private static void reportMissingBuddies(ArrayList blocks)
  {
    // Prints to standard output for each block cell that has no group, and changes nothing.
    for (Iterator i = blocks.iterator(); i.hasNext(); )
    {
      Block w = (Block) i.next();
      for (int z = 0; z < w.cells.length; z++)
      {
        for (int x = 0; x < w.cols; x++)
        {
          if (w.cells[z][x].group == null)
          {
            System.out.println(w.cells[z][x].visited + " missing buddies");
          }
        }
      }
    }
  }// reportMissingBuddies
  
  
  
  // shift packages to center between xLimits and yLimits
  @Override
  public final void commit()
  {
    if (placedBoxes.size() > 0)
    {
      double[] xLimits, yLimits;
      
      // The limits start inverted at the largest float magnitude so that the first box sets both
      // ends.
      xLimits = pair(Float.MAX_VALUE, -Float.MAX_VALUE);
      yLimits = pair(Float.MAX_VALUE, -Float.MAX_VALUE);
      for (Iterator i = placedBoxes.iterator(); i.hasNext(); )
      {
        PackageBox w = (PackageBox) i.next();
        w.expandBounds(xLimits, yLimits);
      }
      
      // This shift centres the bounding box of the boxes on the pallet. For example, boxes
      // spanning 100 to 700 on a pallet 1000 wide give -0.5 * (800 - 1000) = 100.
      double adjustX = -0.5 * (xLimits[0] + xLimits[1] - palletWidth);
      double adjustY = -0.5 * (yLimits[0] + yLimits[1] - palletDepth);

      // Shifts within 1e-10 on both axes count as none, so no undo state or repaint is made.
      if (!(1e-10 < Math.abs(adjustX)) && !(1e-10 < Math.abs(adjustY)))
      {
        return;
      }
      
      double[] adjust = pair(adjustX, adjustY);
      for (Iterator i = placedBoxes.iterator(); i.hasNext(); )
      {
        PackageBox w = (PackageBox) i.next();
        w.translate(adjust);
        w.updatePixelPosition();
      }
      
      pushUndo();
      
      repaint();
    } // if boxes have any length
  } // commit
  
  
  
  // try to improve the balance of the pallet
  @Override
  public final boolean balance()
  {
    ConstraintSolver solver;
    
    solveLeftChain();
    reportMissingBuddies(pending);
    solver = new ConstraintSolver(this);
    
    if (solver.moved)
    {
      rebuildGrid();
      generation = 0;
      repaint();
    }
    
    // The dialog appears only when the solver did not converge. Negative ratios are reported as
    // left and below.
    if (!solver.converged)
    {
      String message = LoadScreenHelper.appTitle;
      if (solver.moved)
      {
        message += " improved";
      }
      else
      {
        message += " could not improve";
      }
      message += " the balance of the pallet.\n" +
          "The center of mass of the packages\n" +
          "is " + formatOffset(solver.ratios[0], "left", "right") +
          " and " + formatOffset(solver.ratios[1], "below", "above") +
          " the pallet center.";
      JOptionPane.showMessageDialog(null, message);
    }
    reportMissingBuddies(pending);
    // pushUndo only stores a state if a chain differs from the last stored one.
    pushUndo();
    reportMissingBuddies(pending);
    
    return solver.moved;
  }// balance
  
  
  
  // respond to clicking a mouse button
  @Override
  public final void mouseClicked(MouseEvent w)
  {
    int x = w.getX();
    int y = w.getY();
    int buttonCode = w.getButton();
    // Only non-primary buttons select. selectedBox is cleared first, so a click on empty space
    // deselects.
    if (buttonCode != MouseEvent.BUTTON1)
    {
      selectedBox = null;
      if (!tryPick(leftBinBox, x, y)) 
        {
          if (!tryPick(rightBinBox, x, y)) 
          {
            for (Iterator i = this.placedBoxes.iterator(); selectedBox == null && i.hasNext(); )
            {
              PackageBox u = (PackageBox) i.next();
              if (u.containsPixel(x, y))
              {
                selectedBox = new PackageBox(this, u);
              }
            } // for placed boxes
          } // if second bin not picked
        } // if first bin not picked
      } // if not button 1 pressed
  }// mouseClicked
  
  
  
  // give focus to panel
  @Override
  public final void mouseEntered(MouseEvent w)
  {
    requestFocus();
  }// mouseEntered
  
  
  
  // drop the dragged box
  @Override
  public final void mouseExited(MouseEvent w)
  {
    releaseDraggedBox();
    rebuildGrid();
  }// mouseExited
  

  
  // find bin box to pick
  private boolean tryPick(PackageBox bin, int x, int y)
  {
    boolean result = false;
    if (null != bin)
    {
      if (bin.containsPixel(x, y))
      {
        selectedBox = new PackageBox(this, bin);
        result = true;
      }
    }
    return result;
  }// tryPick
  
  
  
  // find bin box to copy and drag
  private boolean tryPickBin(PackageBox bin, int x, int y)
  {
    boolean result = false;
    if (null != bin)
    {
      if (bin.containsPixel(x, y))
      {
        // The drag uses a new box built from the bin, so the bin itself stays in place.
        draggedBox = new PackageBox(this, bin);
        hoveredBox = null;
        result = true;
      }
    }
    return result;
  }// tryPickBin
  
  
  
  // let each block mark its cells among the boxes
  private static void markBlockCells(PackageBox[] newBoxes, ArrayList boxes)
  {
    // One BitSet, sized to the chain, is shared by all blocks in the list.
    BitSet marked = new BitSet(newBoxes.length);
    for (Iterator i = boxes.iterator(); i.hasNext(); )
    {
      Block block = (Block) i.next();
      block.markCells(newBoxes, marked);
    }
  }
  

  
  @Override
  public final void mousePressed(MouseEvent w)
  {
    int x = w.getX();
    int y = w.getY();
    int buttonCode = w.getButton();
    if (buttonCode == MouseEvent.BUTTON1)
    {
      // check whether over a bin
      if (!tryPickBin(leftBinBox, x, y)) 
      {
        if (!tryPickBin(rightBinBox, x, y))
        {
          draggedBox = null;
          for (Iterator i = this.placedBoxes.iterator(); draggedBox == null && i.hasNext(); )
          {
            PackageBox u = (PackageBox) i.next();
            if (u.containsPixel(x, y))
            {
              // activate box
              draggedBox = u;
              if (autoMode)
              {
                solveLeftChain();
              }
              
              // in arrange mode a grouped box drags its whole group
              if (autoMode && u.group != null)
              {
                centerOfMass = u.group.computeBounds();
              }
              else
              {
                // The chains are refreshed first so that u.visited is a valid chain index for
                // removeFrom.
                refreshChains();
                markBlockCells(leftChain, boxes);
                markBlockCells(rightChain, pending);
                
                // The box leaves placedBoxes here. releaseDraggedBox only adds it back if it can
                // be placed, so a failed drop removes it.
                placedBoxes.remove(u);
                // unlink drag item
                if (draggedBox.group != null)
                {
                  Block w2 = draggedBox.group;
                  for (int z = 0; z < w2.cells.length; z++)
                  {
                    for (int x2 = 0; x2 < w2.cols; x2++)
                    {
                      // Every cell of the box's block is ungrouped, and the block leaves boxes or
                      // pending according to its orientation.
                      w2.cells[z][x2].group = null;
                    }
                  }
                  if (w2.vertical)
                  {
                    w2.owner.boxes.remove(w2);
                  }
                  else
                  {
                    w2.owner.pending.remove(w2);
                  }
                }
                
                // isFixed chooses the chain here, while rebuildChains sorts boxes by isMovable.
                if (u.isFixed())
                {
                  leftChain = removeFrom(u, leftChain);
                  markBlockCells(leftChain, boxes);
                }
                else
                {
                  rightChain = removeFrom(u, rightChain);
                  markBlockCells(rightChain, pending);
                }
              } // if box has a group
            } // if box under mouse
          } // for each placed box

          // The count is reported even when no box was picked.
          listener.setPackageCount(placedBoxes.size());
        } // if unsuccessful
      } // if unsuccessful

      // remember pixel coordinates of drag point
      if (null != draggedBox)
      {
        dragStartX = x;
        dragStartY = y;
        repaint();
      }
    } // if pressed main button
  }// mousePressed
  
  
  
  // remove a box at some index
  private static PackageBox[] removeFrom(PackageBox u, PackageBox[] oldLines)
  {
    // Precondition: u sits at oldLines[u.visited] and oldLines is not empty. Later boxes move down
    // one place and their visited is decremented so it still matches the index. For example,
    // removing index 1 of 4 moves indices 2 and 3 to 1 and 2.
    int index = u.visited;
    PackageBox[] newLines = new PackageBox[oldLines.length - 1];
    if (0 < index)
    {
      System.arraycopy(oldLines, 0, newLines, 0, index);
    }
    if ((index + 1) < oldLines.length)
    {
      for (int i = index + 1; i < oldLines.length; i++)
      {
        newLines[i - 1] = oldLines[i];
        oldLines[i].visited -= 1;
      }
    }
    return newLines;
  }// removeFrom
  
  
  
  // move drag box
  private void dragBox(MouseEvent w)
  {
    int x = w.getX();
    int y = w.getY();
    if (null != draggedBox)
    {
      // Deltas are measured from the previous event. The start point is reset after each shift so
      // that moves are not counted twice.
      int dx = x - dragStartX;
      int dy = y - dragStartY;
      if ((dx != 0) || (dy != 0))
      {
        if (autoMode && draggedBox.group != null)
        {
          Block w2 = draggedBox.group;
          for (int z = 0; z < w2.cells.length; z++)
          {
            for (int x2 = 0; x2 < w2.cols; x2++)
            {
              w2.cells[z][x2].shift(dx, dy);
            }
          }
        }
        else
        {
          draggedBox.shift(dx, dy);
        }
        dragStartX = x;
        dragStartY = y;
        repaint();
      }
    }
  }// dragBox
  
  
  
  // add box and snap to place
  private void releaseDraggedBox()
  {
    if (null != draggedBox)
    {
      // In arrange mode a grouped box is placed together with its whole block, and it stayed in
      // placedBoxes during the drag.
      if (autoMode && draggedBox.group != null)
      {
        draggedBox.group.refreshCells();
        draggedBox.group.place();
      }
      else
      {
        draggedBox.updateBoundsFromPixels();
        // A box that cannot be placed is dropped. Bin copies are discarded, and a box taken off
        // the pallet stays removed.
        if (draggedBox.placeNearDesired())
        {
          placedBoxes.add(draggedBox);
        }
      }
      draggedBox = null;
      repaint();
    }
  }// releaseDraggedBox
  
  
  
  // respond to releasing mouse button
  @Override
  public final void mouseReleased(MouseEvent w)
  {
    releaseDraggedBox();
    rebuildGrid();
    pushUndo();
    listener.setPackageCount(placedBoxes.size());
  }// mouseReleased
  
  
  
  // respond to moving with button pressed
  @Override
  public final void mouseDragged(MouseEvent w)
  {
    dragBox(w);
  }// mouseDragged
  
  
  
  // respond to moving with no buttons
  @Override
  public final void mouseMoved(MouseEvent w)
  {
    if (draggedBox != null)
    {
      dragBox(w);
    }
    else
    // respond only once the drop grid exists
    if (null != xGrid)
    {
      int x = w.getX();
      int y = w.getY();

      double packageLeft, packageBottom;
      boolean fits = true;
      PalletPanel w2;
      
      // convert mouse coordinates into pallet measurements
      w2 = this;
      // Converts pixels to pallet units. Pixel y grows downward and pallet y upward. For example,
      // originY 100, yScale 2 and palletDepth 1000 turn pixel y 150 into 900.
      packageLeft = (x - w2.originX) * w2.xScale;
      packageBottom = w2.palletDepth - (y - w2.originY) * w2.yScale;
      
      // compute grid cells of the mouse position
      int[] newXBreaks = bracketIndices(packageLeft, w2.xGrid);
      int[] newYBreaks = null;
      if (null == newXBreaks)
      {
        fits = false;
      }
      else
      {
        newYBreaks = bracketIndices(packageBottom, w2.yGrid);
        if (null == newYBreaks)
        {
          fits = false;
        }
      }
      
      // act only when the grid cells change
      boolean changed = ( false);
      if (fits)
      {
        changed = indicesDiffer(w2.xBreaks, newXBreaks) || indicesDiffer(w2.yBreaks, newYBreaks);
      }
      
      if (fits && changed)
      {
        w2.xBreaks = AppUtils.cloneInts(newXBreaks);
        w2.yBreaks = AppUtils.cloneInts(newYBreaks);

        // test grid cells under the mouse
        boolean ok = true;
        for (int i = 0; ok && i < newXBreaks.length; i++)
        {
          PalletPanel w3 = w2;
          for (int j = 0; ok && j < newYBreaks.length; j++)
          {
            // Any blocked cell under the mouse cancels the preview.
            if (w3.blocked[newXBreaks[i]][newYBreaks[j]])
            {
              ok = false;
            }
          }
        }
        if (!ok)
        {
          // mouse is over an occupied space
          fits = false;
        }
        else
        {
          RegionWalker stencil = new RegionWalker(w2, w2.blocked, newXBreaks, newYBreaks);
          
          // set by rebuildGrid
          double[] xSteps = w2.xGrid;
          double[] ySteps = w2.yGrid;
          
          double[][] bounds = new double[2][2];
          // Interval i spans grid[i] to grid[i + 1], hence the + 1 for the far bounds.
          bounds[0][0] = xSteps[stencil.xRange[0]];
          bounds[0][1] = xSteps[stencil.xRange[1] + 1];
          bounds[1][0] = ySteps[stencil.yRange[0]];
          bounds[1][1] = ySteps[stencil.yRange[1] + 1];
          w2.dropPreview = bounds;
        }
      }
      
      if (!fits)
      {
        // A repaint is needed only if a preview was showing. xBreaks is nulled so that the next
        // valid position counts as changed.
        changed = (null != w2.dropPreview);
        w2.dropPreview = null;
        w2.xBreaks = null;
      }
      // showSize is called on every move, with null when there is no preview.
      w2.listener.showSize(w2.dropPreview);

      if (changed)
      {
        repaint();
      }
    } // if grid exists
  }  
  
  
  
  // draw a box if there is one
  private static void drawBox(PackageBox u, Graphics2D g)
  {
    if (null != u)
    {
      u.draw(g);
    }
  }// drawBox
  
  
  
  // paint window contents
  @Override
  public final void paint(Graphics surface)
  {
    Graphics2D g;
    
    super.paint(surface);
    g = (Graphics2D) surface;
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                          RenderingHints.VALUE_ANTIALIAS_ON); 
                      
    // if the drawing space changes size
    if ((lastWidth != this.getWidth()) || (lastHeight != this.getHeight()))
    {
      lastWidth = this.getWidth();
      lastHeight = this.getHeight();
      
      PalletPanel w2;
      double[] cutoffs;
      
      w2 = this;
      w2.lastWidth = w2.getWidth();
      w2.lastHeight = w2.getHeight();
      
      // if too small to bother drawing
      w2.hasRoom = ((500 <= w2.lastWidth) && (200 <= w2.lastHeight));
      // Below 500 by 200 pixels nothing is laid out or drawn.
      if (w2.hasRoom)
      {
        double xPixels;
        double pixelDim, reducedPackageWidth;
        
        w2.plotWidth = w2.lastWidth - 49;
        
        cutoffs = new double[3]; // bin widths driving layout
        double largestDimension = Math.max(w2.boxWidthLimit, w2.boxDepthLimit);
        double smallestDimension = Math.min(w2.boxWidthLimit, w2.boxDepthLimit);
        cutoffs[0] = w2.boxWidthLimit;
        cutoffs[1] = w2.boxDepthLimit;
        
        // check pallet against largest box
        do
        {
          // decrease until both dimensions fit
          w2.plotWidth--;
          
          xPixels = w2.plotWidth / w2.palletWidth;
          // Both axes use the pixels per unit derived from the width, so the pallet keeps its
          // aspect ratio. plotHeight is rounded, so yScale can differ slightly from xScale.
          w2.plotHeight = (int) Math.round(xPixels * w2.palletDepth);
          
          // leave room above the pallet for the largest box
          w2.originY = 24 + (int) Math.round(xPixels * largestDimension);
          w2.maxY = w2.originY + w2.plotHeight;
        } while (w2.lastHeight < w2.maxY + 36);
        
        // rescale
        if (w2.leftBin != null)
        {
          w2.leftBin.scaleToPixels(xPixels);
        }
        if (w2.rightBin != null)
        {
          w2.rightBin.scaleToPixels(xPixels);
        }
        for (Iterator i = w2.placedBoxes.iterator(); i.hasNext(); )
        {
          PackageBox w = (PackageBox) i.next();
          w.setScale(xPixels);
        }
        
        // The scales are pallet units per pixel, the inverse of xPixels.
        w2.xScale = w2.palletWidth / w2.plotWidth;
        w2.yScale = w2.palletDepth / w2.plotHeight;
        
        // At least 50 pixels are left to the right of the plot. For example, width 800 and
        // plotWidth 600 give rightMargin 100 and originX 100.
        int rightMargin = Math.max((w2.lastWidth - w2.plotWidth) / 2, 50);
        w2.originX = w2.lastWidth - w2.plotWidth - rightMargin;
        w2.maxX = w2.originX + w2.plotWidth;
        
        // label baseline above the pallet
        reducedPackageWidth = xPixels * smallestDimension / 2;
        w2.labelY = (int) Math.round(reducedPackageWidth);
        
        // The label baseline is originY less half the smallest package dimension, rounded.
        w2.labelY = w2.originY - w2.labelY;

        g.setColor(Color.BLACK);
        FontMetrics metrics = g.getFontMetrics();
        
        // Bin row width in pixels is 2, plus for each cutoff 2 and its scaled width. cutoffs[2]
        // stays 0 and adds only a 2-pixel gap, and cutoffs[0] is then reused as the row's left
        // edge.
        pixelDim = 2;
        for (int i = 0; i < cutoffs.length; i++)
        {
          pixelDim += 2 + (int) Math.round(xPixels * cutoffs[i]);
        }
        
        // center bins
        cutoffs[0] = w2.originX + (w2.plotWidth - (int) Math.round(pixelDim)) / 2;
        if (w2.leftBinBox != null)
        {
          w2.leftBinBox.setScale(xPixels);
          // The value returned by setLeftEdge, plus 2, becomes the right bin's left edge.
          pixelDim = w2.leftBinBox.setLeftEdge((int) Math.round(cutoffs[0]));
          pixelDim = (pixelDim + 2);
          cutoffs[0] = pixelDim;
        }
        if (w2.rightBinBox != null)
        {
          w2.rightBinBox.setScale(xPixels);
          w2.rightBinBox.setLeftEdge((int)cutoffs[0]);
        }
        
        pixelDim = metrics.stringWidth("Drag back to unload.");
        w2.labelX = w2.originX + (w2.plotWidth - (int) pixelDim) / 2;

        // rescale markers
        for (Iterator i = w2.placedBoxes.iterator(); i.hasNext(); )
        {
          PackageBox w = (PackageBox) i.next();
          w.setScale(xPixels);
          w.updatePixelPosition();
        }
      }
    }
    
    if (hasRoom)
    {
      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(originX, originY, plotWidth, plotHeight);
      
      // analysisSegments is set only in copy mode. It also selects the balance overlay below
      // instead of the support markers.
      if (null != analysisSegments)
      {
        for (int i = 0; i < analysisSegments.length; i++)
        {
          analysisSegments[i].draw( false, true, 4, layerHeights, scaleHelper, g);
        }
      }
      for (int i = 0; i < this.baseSegments.length; i++)
      {
        baseSegments[i].draw( false, true, 4, layerHeights, scaleHelper, g);
      }
      for (int i = 0; i < this.topSegments.length; i++)
      {
        topSegments[i].draw( false, true, 4, layerHeights, scaleHelper, g);
      }
      if (null != analysisSegments)
      {
        solverView.setMapper(solverHelper);
        solverView.update();
        g.setColor(Color.BLACK);
        solverView.drawLines(g);
        g.setColor(SHADED_COLOR);
        solverView.drawFill(g);
      }
      else
      if ((null != componentBoards) && (null != limits))
      {
        g.setColor(Color.BLACK);
        // limits holds start and end pairs, and an interval longer than 2 units counts as wide.
        boolean[] flags = new boolean[this.limits.length / 2];
        int[] starts = new int[this.limits.length / 2];
        int[] ends = new int[this.limits.length / 2];
        int k = 0;
        for (int i = 0; i < this.limits.length; i += 2)
        {
          double start = this.limits[i];
          double end = this.limits[i + 1];
          starts[k] = scaleHelper.toCrossPixel(start);
          ends[k] = scaleHelper.toCrossPixel(end);
          flags[k++] = (2 < end - start);
        }
        for (int i = 0; i < componentBoards.length; i++)
        {
          ComponentBoards w = componentBoards[i];
          int min = scaleHelper.project(w.getStart());
          int max = scaleHelper.project(w.getEnd());
          int supportCount = w.getSupportCount();
          
          // draw support boards
          for (int j = 0; j < flags.length; j++)
          {
            boolean wide = flags[j];
            int start = starts[j];
            int end = ends[j];
            drawSupports(g, supportCount, end, start, max, min, wide);
          } // for each interval
        } // for each board
      } // draw supports when not in copy mode
      
      // drop area under the mouse
      if (null != dropPreview)
      {
        double left = dropPreview[0][0];
        int previewX = (int) Math.round(originX + left / xScale);
        int previewWidth = (int) Math.round((dropPreview[0][1] - left) / xScale);
        double top = dropPreview[1][1];
        // Pallet y grows upward, so the top bound maps to the smaller pixel y.
        int previewY = (int) Math.round(originY + (palletDepth - top) / yScale);
        int previewHeight = (int) Math.round((top - dropPreview[1][0]) / yScale);
        g.setColor(GREEN_HIGHLIGHT);
        g.fillRect(previewX, previewY, previewWidth, previewHeight);
        listener.showSize(dropPreview);
      }
      
      // draw each box, and drag box if any
      for (Iterator i = placedBoxes.iterator(); i.hasNext(); )
      {
        PackageBox w = (PackageBox) i.next();
        w.draw(g);
      } // for each package box already placed
      
      // The bins are hidden while dragging, and the unload hint is shown instead.
      if (null == draggedBox)
      {
        drawBox(leftBinBox, g);
        drawBox(rightBinBox, g);
      }
      else
      {
        // hint text
        g.setColor(Color.BLACK);
        g.drawString("Drag back to unload.", labelX, labelY);
        
        if (autoMode && draggedBox.group != null)
        {
          draggedBox.group.refreshCells();
        }
        else
        {
          // draw drag item
          draggedBox.draw(g);
          

          // The bounds follow the dragged pixels so the border lines and labels show where the box
          // would land.
          draggedBox.updateBoundsFromPixels();

          // lines at each corner
          int indent = draggedBox.drawBorders(g);
          
          draggedBox.drawXLabels(indent, g);
          draggedBox.drawYLabels(indent, g);
        }
      }
    } // if panel exists
  }// paint
  
  
  
  // draw support markers along a board, alternating between the two ends of an interval
  static void drawSupports(Graphics2D g, int count, int end, int start, int right, int left, boolean wide)
  {
    // This is integer division: left 0, right 100 and count 2 give a step of 33, not 33.3.
    double step = (right - left) / (count + 1);
    double height = end - start;
    double offset;
    // Wide intervals put markers a third of the way in from each end. Narrow intervals put every
    // marker on the centre line.
    if (wide)
    {
      offset = height / 3.0;
    }
    else
    {
      offset = height * 0.5;
    }
    // The radius is 70% of the smaller of spacing and offset.
    double radius = Math.min(step, offset) * 0.7;
    double position = left;
    boolean atEnd = false;
    for (int i = 0; i < count; i++)
    {
      position += step;
      if (atEnd)
      {
        AppUtils.drawMarker(g, position, end - offset, radius);
      }
      else
      {
        AppUtils.drawMarker(g, position, start + offset, radius);
      }
      atEnd = !atEnd;
    }
  }// drawSupports
  
  
  
  // given a matrix and index, find interval end points
  private static int[] bracketIndices(double value, double[] aBreaks)
  {
    // Search the padded grid. A value that falls exactly on a break returns the two intervals that
    // meet there. This happens only when the break index is 2 or more and at least two entries
    // follow it; otherwise the result is null.
    int xBreak = Arrays.binarySearch(aBreaks, value);
    int[] result = null;
    if (xBreak >= 0)
    {
      if ((1 < xBreak) && ((xBreak + 2) < aBreaks.length))
      {
        result = new int[2];
        result[0] = xBreak - 1;
        result[1] = xBreak;
      }
    }
    else
    {
      // The insertion point p is the first break above the value, so interval p - 1 holds it. The
      // tests p > 1 and p + 1 < length keep the value strictly between grid[1] and grid[length -
      // 2], which are the pallet edges after padGrid. For example, grid {-100, 0, 400, 1000, 1100}
      // and value 500 give p = 3 and the result {2}.
      xBreak = -1 - xBreak;
      if ((1 < xBreak) && (xBreak + 1 < aBreaks.length))
      {
        result = new int[1];
        result[0] = xBreak - 1;
      }
    }
    
    return result;
  }// bracketIndices
  
  
  
  // test whether break sets differ
  private static boolean indicesDiffer( int[] a, int[] b)
  {
    // A null previous set always counts as different, so clearing xBreaks makes the next valid
    // position count as a change. b must not be null once a is not null.
    boolean match = ((null != a) && (a.length == b.length));
    for (int i = 0; match && (i < a.length); i++)
    {
      match = (a[i] == b[i]);
    }
    return !match;
  }// indicesDiffer
  
  
  
  // buffer margin element in dimension values
  private static double[] padGrid( double[] values)
  {
    // Precondition: values has at least one entry. The two added entries lie 100 units beyond the
    // first and last value. For example, {0, 200, 1000} becomes {-100, 0, 200, 1000, 1100}, and
    // rebuildGrid blocks the outer intervals.
    double[] result = new double[2 + values.length];
    System.arraycopy(values, 0, result, 1, values.length);
    
    final int SHIFT_INCREMENT = 100;
    result[0] = values[0] - SHIFT_INCREMENT;
    result[values.length + 1] = values[values.length - 1] + SHIFT_INCREMENT;
    
    return result;
  }// padGrid
  
  
  
  // refresh drop grid after dragging
  final void rebuildGrid()
  {
    boxCount = placedBoxes.size();
    
    // Index 0 is reserved for the pallet origin and the slot after the last box bound for the
    // pallet edge. yList is two entries longer, and slots that writeBounds leaves unfilled stay
    // 0.0.
    double[] xList = new double[2 + 2 * boxCount];
    double[] yList = new double[xList.length + 2];
    
    // collect box dimensions
    int index = 1;
    for (int i = 0; i < boxCount; i++)
    {
      PackageBox box = placedBoxes.get(i);
      index = box.writeBounds(index, xList, yList);
    }
    xList[index] = palletWidth;
    yList[index] = palletDepth;
    
    // unique and not too close together
    xList = AppUtils.mergeClose( 1e-11, xList);
    xList[0] = 0;
    xList[xList.length - 1] = palletWidth;
    
    yList = AppUtils.mergeClose( 1e-11, yList);
    yList[0] = 0;
    yList[yList.length - 1] = palletDepth;
    
    xGrid = padGrid( xList);
    yGrid = padGrid( yList);
    
    /* for grid cells where a package could be placed
         work in intervals from 0 to length - 2, but the pallet occupies 1 through length - 3
      for each index of i, xGrid[i] is left bound of column i, right bound of column i - 1 */
    blocked = new boolean[xGrid.length - 1][yGrid.length - 1];
    
    // Index of the last interval, which lies past the far pallet edge.
    final int XLONG = xGrid.length - 2;
    final int YLONG = yGrid.length - 2;
    
    // first row is blocked
    Arrays.fill(blocked[0], true);
    // last row is blocked
    Arrays.fill(blocked[XLONG], true);
    // first and last columns are blocked
    for (int i = 1; i < XLONG; i++)
    {
      blocked[i][0] = blocked[i][YLONG] = true;
    }
    
    double[] stencil;
    
    stencil = new double[4];
    
    // determine which remaining grid intervals are blocked
    for (int i = 1; i < XLONG; i++)
    {
      stencil[0] = xGrid[i];
      stencil[1] = xGrid[i + 1];
      
      for (int j = 1; j < YLONG; j++)
      {
        stencil[2] = yGrid[j];
        stencil[3] = yGrid[j + 1];
        
        // see if box intersects cell
        for (int k = 0; k < boxCount; k++)
        {
          PackageBox box = placedBoxes.get(k);
          if (box.overlapsBoth(stencil))
          {
            blocked[i][j] = true;
            // Setting k to boxCount ends the box loop once one box covers the cell.
            k = boxCount;
          }
        } // for k
      }
    }
  } // rebuildGrid
  
  
  
  // access the panel for event handling
  @Override
  public final JPanel getPanel()
  {
    return this;
  }
  
  
  // rebuild chains if they no longer match the placed boxes
  private void refreshChains()
  {
    boolean blocked;
    
    blocked = ((null == leftChain) || (null == this.rightChain));
    if (!blocked)
    {
      // The invariant checked here: the chain lengths add up to the number of placed boxes, and
      // each box sits at chain[visited] in the chain that matches its movability. Any mismatch
      // rebuilds both chains.
      blocked = ((leftChain.length + rightChain.length) != placedBoxes.size());
    }
    if (!blocked)
    {
      Iterator i = placedBoxes.iterator();
      for (; !blocked && i.hasNext(); )
      {
        PackageBox w = (PackageBox) i.next();
        if (w.visited < 0)
        {
          blocked = true;
        }
        else if (w.isMovable())
        {
          blocked = (rightChain.length <= w.visited) || (w != rightChain[w.visited]);
        }
        else
        {
          blocked = (leftChain.length <= w.visited) || (w != leftChain[w.visited]);
        }
      }
    }
    if (blocked)
    {
      rebuildChains();
    }
  }// refreshChains



  // partition boxes into two categories
  private void rebuildChains()
  {
    int count1, count2;
    
    // The first pass counts boxes to size the arrays, and the second fills them. Group, anchor,
    // neighbors and lock are cleared on every box, so earlier blocks no longer apply.
    count1 = count2 = 0;
    for (Iterator i = placedBoxes.iterator(); i.hasNext();)
    {
      PackageBox u = (PackageBox) i.next();
      u.group = null;
      u.anchor = null;
      u.neighbors = null;
      u.locked = false;
      if (u.isMovable())
      {
        count2++;
      }
      else
      {
        count1++;
      }
    }
    leftChain = new PackageBox[count1];
    rightChain = new PackageBox[count2];
    
    count1 = count2 = 0;
    for (Iterator i = placedBoxes.iterator(); i.hasNext();)
    {
      PackageBox u = (PackageBox) i.next();
      if (u.isMovable())
      {
        u.visited = count2;
        rightChain[count2++] = u;
      }
      else
      {
        u.visited = count1;
        leftChain[count1++] = u;
      }
    }
  }// rebuildChains
  
  
  
  // fill the triangular table of links between every pair of boxes
  private boolean linkPairs(boolean longToShort, PackageBox[] boxes, Link[][] result)
  {
    boolean success;

    success = ( false);
    
    // Row i has one slot per earlier box, and row 0 stays null. For example, four boxes give rows
    // of null, 1, 2 and 3 slots, which is why callers loop from 1.
    for (int i = 1; i < result.length; i++)
    {
      result[i] = new Link[i];
    }
    
    for (int first = 1; first < boxes.length; first++)
    {
      PackageBox toStart = boxes[first];
      
      for (int second = 0; second < first; second++)
      {
        Link v2 = new Link(this, longToShort, boxes[second], toStart, result);
        // success becomes true once any pair links.
        success |= v2.isLinked();
        v2.isLinked();
      }
    }
    return success;
  }// linkPairs
  
  
  
  // relink pairs of boxes that lie in different groups
  private boolean linkNeighbors(boolean longToShort, PackageBox[] boxes, Link[][] result)
  {
    boolean modified;

    modified = ( false);
    
    // Precondition: boxes has at least one entry. Locked boxes get their neighbors cleared but are
    // not relinked, and only pairs in different groups are linked again.
    boxes[0].neighbors = null;
    for (int first = 1; first < boxes.length; first++)
    {
      PackageBox u = boxes[first];
      u.neighbors = null;
      if (!u.locked)
      {
        for (int second = 0; second < first; second++)
        {
          PackageBox w = boxes[second];
          if (w.inDifferentGroup(u))
          {
            Link v2 = new Link( this, longToShort, boxes[second], u, result);
            modified |= v2.isLinked();
          }
        }
      }
    }
    return modified;
  }// linkNeighbors
  
  
  
  // find the best merge among all pairs of blocks
  private static Merge findMerge(Link[][] links, ArrayList blocks)
  {
    int size = blocks.size();
    Merge best = null;
    // At least two blocks are needed. Each block is prepared once, just before it is compared with
    // every earlier block, and the best merge found so far is passed along.
    if (1 < size)
    {
      ((Block) blocks.get(0)).updateBounds();
      for (int i = 1; i < size; i++)
      {
        Block block = (Block) blocks.get(i);
        block.updateBounds();
        for (int j = 0; j < i; j++)
        {
          best = block.bestMerge((Block) blocks.get(j), links, best);
        }
      }
    }
    return best;
  }// findMerge
  
  
  
  // merge, move and split blocks until no further change can be made
  private Link[][] refineBlocks(boolean longToShort, PackageBox[] boxes, ArrayList blocks)
  {
    Link[][] result;
    boolean modified;
    
    // find neighbors in O(n^2)
    result = new Link[boxes.length][];
    boolean linked = linkPairs(longToShort, boxes, result);
    
    buildBlocks(linked, boxes, result, blocks);
    
    // compact and link until no changes can be made
    modified = ( true);
    while (modified)
    {
      // merge blocks
      boolean merged = (1 < blocks.size());
      // Merge until no merge is found or one block is left. Then applyBest moves a group, and
      // merging resumes while it succeeds.
      while (merged)
      {
        Merge merge;
        do
        {
          merge = findMerge(result, blocks);
          if (null != merge)
          {
            merge.mergeInto( blocks);
            // Every change to the blocks is followed by relinking neighbors across groups.
            linkNeighbors(longToShort, boxes, result);
          }
        } while ((null != merge) && (1 < blocks.size()));
        
        merged = applyBest(result, blocks);
        if (merged)
        {
          linkNeighbors(longToShort, boxes, result);
        }
      }
      
      // pick the best link to start a new block
      Link v2 = null;
      // Once merging is exhausted, the best remaining link starts a new block.
      for (int z = 1; z < result.length; z++)
      {
        Link[] yList = result[z];
        for (int x = 0; x < yList.length; x++)
        {
          if (null == yList[x])
          {
            continue;
          }
          v2 = yList[x].pickBetter( v2);
        }
      }
      
      // The assignment sets modified, so the outer loop repeats while a block was started, or else
      // while applyBest still moves a group.
      if (modified = (null != v2))
      {
        blocks.add(v2.toPath());
        linkNeighbors(longToShort, boxes, result);
      }
      else
      {
        modified = applyBest(result, blocks);
        if (modified)
        {
          System.out.println();
          for (Iterator i = blocks.iterator(); i.hasNext();)
          {
            Block block = (Block) i.next();
            block.printSize();
          }
          System.out.println();
          linkNeighbors(longToShort, boxes, result);
        }
      }
    }
    return result;
  }// refineBlocks
  
  
  
  // move a group
  private static boolean applyBest( Link[][] result, ArrayList blocks)
  {
    Displacement best = null;
    for (int z = 1; z < result.length; z++)
    {
      Link[] yList = result[z];
      for (int x = 0; x < yList.length; x++)
      {
        Link v2 = yList[x];
        if ((null != v2) && (v2.hasMixedEnds()))
        {
          best = v2.findCandidates( blocks, best);
        }
      }
    }
    if (best != null)
    {
      best.apply();
    }
    return ( best != null);
  } // applyBest
  
  
  
  // keep solved solution
  @Override
  public final void update()
  {
    // Both chains are fully regrouped first, because pixel positions, the undo state and the drop
    // grid must follow the refined box positions.
    rebuildChains();
    refineBlocks( true, this.leftChain, this.boxes);
    refineBlocks( false, this.rightChain, this.pending);
    
    // save changes to location
    for (Iterator i = placedBoxes.iterator(); i.hasNext();)
    {
      PackageBox u = (PackageBox) i.next();
      u.updatePixelPosition();
    }
    
    pushUndo();
    rebuildGrid();
    repaint();
  }// update
  
  
  
  // combine linked boxes into blocks
  private void buildBlocks( boolean linked, PackageBox[] boxes, Link[][] links, ArrayList blocks)
  {
    // start a new collection
    blocks.clear();

    // With no linked pair, blocks stays empty.
    if (linked)
    {
      ArrayList clusters = new ArrayList();
      
      // collect clusters from all links
      for (int dimension = 1; dimension < links.length; dimension++)
      {
        Link[] yList = links[dimension];
        
        for (int back = 0; back < dimension; back++)
        {
          new Cluster(this, yList[back], clusters);
        }
      }
      // read off clusters until they are used up
      while (clusters.size() > 0)
      {
        // nx is the floor passed to largestArea. If no cluster fills pair, the loop ends.
        int nx = 1;
        PackageBox[] pair;
        int[] xBreaks = new int[2];
        
        pair = new PackageBox[2];
        
        // find largest cluster
        for (Iterator i = clusters.iterator(); i.hasNext();)
        {
          Cluster c = (Cluster) i.next();
          nx = c.largestArea(nx, pair, xBreaks);
        }
        
        // stop if none remain
        if (pair[0] == null)
        {
          clusters.clear();
        }
        
        // make a block from it and collect the clusters again
        else
        {
          blocks.add(new Block( this, pair[0], xBreaks, clusters));
          // The clusters are discarded and rebuilt from the whole link table after each block is
          // made.
          clusters.clear();
          
          for (int dimension = 1; dimension < links.length; dimension++)
          {
            Link[] yList = links[dimension];
            
            for (int back = 0; back < dimension; back++)
            {
              new Cluster(this, yList[back], clusters);
            }
          }
        }
      }// while found groups
      
      // add single boxes as their own blocks
      for (int dimension = 0; dimension < boxes.length; dimension++)
      {
        if ((boxes[dimension]).isAttachable())
        {
          blocks.add(new Block( this, boxes[dimension]));
        }
      }
      
      // Blocks are only made from these boxes, so a non-empty list means boxes[0] exists.
      if (blocks.size() > 0)
      {
        linkNeighbors( (boxes[0]).style.reversed, boxes, links);
      }
    }
  }// buildBlocks
  
  
  
  // undo with Ctrl+Z
  @Override
  public final void keyPressed(KeyEvent w)
  {
    int k = w.getKeyCode();
    if ( (k == KeyEvent.VK_Z) && w.isControlDown())
    {
      // Entry 0 is the oldest state. Undo needs at least two states and never drops the only
      // remaining one.
      int removeIndex = redoStates.size() - 1;
      if (removeIndex > 0)
      {
        // drop the current state
        undoStates.remove(removeIndex);
        redoStates.remove(removeIndex);
        removeIndex--;
        
        // restore the previous state
        PackageBox[] newBoxes = (PackageBox[]) undoStates.get(removeIndex);
        PackageBox[] newPending = (PackageBox[]) redoStates.get(removeIndex);
        PackageBox[] newLeft = newBoxes;
        PackageBox[] newRight = newPending;
        
        PalletPanel w2 = this;
        w2.placedBoxes.clear();
        w2.boxes.clear();
        collectBoxes(newLeft, w2.boxes);
        w2.pending.clear();
        collectBoxes(newRight, w2.pending);
        w2.rebuildGrid();
        
        // -1 never equals a panel width, so the next paint redoes the layout and rescales the
        // restored boxes.
        w2.lastWidth = -1;
        w2.repaint();
        
        // replace the first entry with a fresh copy
        if (removeIndex == 0)
        {
          undoStates.remove(removeIndex);
          redoStates.remove(removeIndex);
          pushUndo();
        }
        listener.setPackageCount(placedBoxes.size());
      } 
    } 
  }// keyPressed
  
  
  
  // place boxes in a list
  private static void collectBoxes(PackageBox[] allItems, ArrayList boxes)
  {
    for (int i = 0; i < allItems.length; i++)
    {
      allItems[i].collectInto(boxes);
    }
  }// collectBoxes
  
  
  
  // copy element references in group
  private PackageBox[] copyBoxes(PackageBox[] pending)
  {
    PackageBox[] result = new PackageBox[pending.length];
    
    for (int i = 0; i < result.length; i++)
    {
      result[i] = new PackageBox(this, pending[i]);
      // Each copy's visited is renumbered to its index in the copied array, as getCandidates and
      // removeFrom expect.
      result[i].visited = i; 
    }
    
    return result;
  }// copyBoxes
  
  
  
  // test changes since the last saved state
  private boolean checkChanged(PackageBox[] newBoxes, ArrayList boxes, ArrayList states)
  {
    boolean modified;
    
    // copy each block onto the new boxes
    for (Iterator i = boxes.iterator(); i.hasNext();)
    {
      Block w = (Block) i.next();
      
      new Block( this, w, newBoxes);
    }

    // see if new box group differs from last group
    int lastIndex = states.size() - 1;
    // The first state always counts as a change.
    modified = (lastIndex < 0);
    if (!modified)
    {
      PackageBox[] oldBoxes = (PackageBox[]) states.get(lastIndex);
      modified = (newBoxes.length != oldBoxes.length);
      if (!modified)
      {
        for (int i = 0; i < oldBoxes.length; i++)
        {
          if ( (newBoxes[i]).differs(oldBoxes[i]))
          {
            modified = true;
            // Jumping i past the end stops the loop at the first differing box.
            i = oldBoxes.length;
          }
        }
      }
    }
    return modified;
  }// checkChanged
  
  
  
  // save box points
  private void pushUndo()
  {
    boolean modified;
    
    // The chains must match placedBoxes, and each box's visited must equal its chain index, before
    // the chains are copied.
    refreshChains(); 
    reportMissingBuddies(pending);

    PackageBox[] newBoxes = copyBoxes(leftChain);
    modified = checkChanged(newBoxes, boxes, undoStates);

    PackageBox [] newPending = copyBoxes(rightChain);
    reportMissingBuddies(pending);
    // The |= operator always evaluates its right side, so the right chain copy gets its blocks
    // rebuilt even when the left chain already changed.
    modified |= checkChanged(newPending, pending, redoStates);
    reportMissingBuddies(pending);
    
    // Both lists are appended together, so entry i of undoStates and entry i of redoStates always
    // belong to the same saved state.
    if (modified)
    {
      undoStates.add(newBoxes);
      redoStates.add(newPending);
    }
  }// pushUndo
  
  
  
  @Override
  public final void keyReleased(KeyEvent w)
  {
    // do nothing
  }
  
  
  
  @Override
  public final void keyTyped(KeyEvent w)
  {
    // do nothing
  }
  
  
  // find coordinates near a pair of boxes
  static double[][] getCandidates(PackageBox value0, PackageBox value1, Link[][] links)
  {
    double[][] result = null;
    
    // Only the lower triangle exists, indexed links[larger index][smaller index]. Forward
    // candidates apply when value0 is the earlier box, backward candidates otherwise. The two
    // visited values must differ, since links[i][i] lies outside row i.
    if (value0.visited < value1.visited)
    {
      Link v2 = links[value1.visited][value0.visited];
      if (null != v2)
      {
        result = v2.forwardCandidates;
      }
    }
    else
    {
      Link v2 = links[value0.visited][value1.visited];
      if (null != v2)
      {
        result = v2.backwardCandidates;
      }
    }
    
    return result;
  }// getCandidates
  
  
  
  // return layout data
  @Override
  public final Layout getSettings()
  {
    // Returns null when no boxes are placed. Otherwise it returns the same palletModel on every
    // call, with its points overwritten by box centres in placedBoxes order.
    if (placedBoxes.size() > 0)
    {
      Vertex[] points = new Vertex[placedBoxes.size()];
      for (int i = 0; i < points.length; i++)
      {
        PackageBox w = placedBoxes.get(i);
        points[i] = w.getCenter();
      }
      palletModel.setPoints(points);
    }
    else
    {
      return null;
    }
    
    return palletModel;
  }// getSettings
  
  
  
  // negative values lower the limit at index + 1, others raise the limit at index
  final void updateLimit(double value, int index, double[] limits)
  {
    // For example, with limits {0, 0}, value -5 at index 0 sets limits[1] to -5, and value 3 sets
    // limits[0] to 3. Zero takes the raising branch.
    if (value < 0.0)
    {
      limits[index + 1] = Math.min(value, limits[index + 1]);
      return;
    }
    limits[index] = Math.max(value, limits[index]);
  }// updateLimit
}// class PalletPanel
