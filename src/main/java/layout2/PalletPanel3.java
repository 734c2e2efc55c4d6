package layout2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.deck.LayoutEditorPanel;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.gui.LoadScreenHelper;
import app.lanbelor.PanelModel;
import app.layout2.Layout;
import app.layout2.PointSet;
import app.layout2.Vertex;
import app.pallet3.PalletDesignPanel;
import app.stringer.BalanceOverlay;
import format2.Millimeter;

/**
 * Custom layout editor for round packages (drums, pails, coils): each package is a circle of
 * diameter unitSize. New packages are dragged onto the pallet from the two images above it (the
 * first one preferred); a package dragged off the pallet is removed. A package dropped where it
 * would overlap others is moved to the nearest free place (Sample.resolveOverlaps).
 * In rectangle mode a drag moves the whole layout.
 */
public final class PalletPanel3 extends JPanel
  implements KeyListener, MouseListener, MouseMotionListener, DesignStep
{
  static final Color darkBlue = new Color(0, 0, 128);

  /** Names of the PathNode kinds, for its text form. */
  static final String[] directionLabels = { "down", "up", "right", "left", "circle", "arc" };

  /**
   * Kind of the straight ring piece that starts at each slot of a ring's crossing table: slots
   * 0-2 lie on the left edge (running down), 3-5 on the bottom (running right), 6-8 on the right
   * (running up) and 9-11 on the top (running left).
   */
  static final int[] pieceCounts = { 0, 0, 0, 2, 2, 2, 1, 1, 1, 3, 3, 3 };

  private final LayoutEditorPanel listener;
  private final PointSet palletModel;

  double palletWidth, palletDepth, margin;
  /** Diameter of a package, its radius, and the distance a dropped package must reach in. */
  double unitSize, halfUnit, clearance;
  Color fillColor, borderColor;

  /** Pixel corners of the pallet, and pallet units per pixel. */
  int originX, originY, endX, bottomY;
  double scaleX, scaleY;

  /** Packages on the pallet. */
  ArrayList items = new ArrayList();
  Sample draggedItem = null;
  Sample selectedItem = null;

  private Sample preferredBin, plainBin;
  private boolean moveAll = false;
  private double[] moveStart = null;
  private int dragX, dragY;
  private int lastWidth = -1, lastHeight = -1;

  // the pallet's boards under the packages, as the other two editors draw them
  private double[] layerHeights;
  private Segment2[] analysisSegments = null, baseSegments, topSegments;
  private BalanceOverlay solverView = null;
  private ChooserHost solverHelper = null;
  private ScreenProjection scaleHelper = new ScreenProjection(this, (byte) 0);
  private ComponentBoards[] componentBoards = null;
  private double[] limits = null;

  private double[] xGrid = null, yGrid = null;
  private boolean[][] occupied = null;
  private double[][] dropPreview = null;

  public PalletPanel3(LayoutEditorPanel listener, PalletDesigner w, Layout info)
  {
    this.listener = listener;
    PalletDesignPanel palletInfo = w.getPalletDesign();
    layerHeights = Segment2.layerHeights(palletInfo);
    if (w.isCopyMode())
    {
      Segment2[] pair = palletInfo.defaultSegments();
      analysisSegments = Segment2.selectCopyLayer(2, pair);
      baseSegments = Segment2.selectCopyLayer(1, pair);
      topSegments = Segment2.selectCopyLayer(0, pair);
      solverView = new BalanceOverlay(true, w, 8, w.selectedGroup);
      solverHelper = new ChooserHost(this, (byte) 0);
    }
    else
    {
      componentBoards = ComponentBoards.getBoards();
      limits = AnalysisSettings.getLimits(0.0);
      Segment2[] pair = palletInfo.buildSegments();
      baseSegments = Segment2.selectLayer(AnalysisSettings.isAlternateBase() ? 9 : 8, pair);
      topSegments = Segment2.selectLayer(7, pair);
    }
    margin = w.getOverhangAmount();
    palletWidth = w.getLengthDimensionCopy() + 2 * margin;
    palletDepth = w.getWidthDimensionCopy() + 2 * margin;

    PanelModel material = w.resetPallet();
    fillColor = material.getSecondaryColor();
    borderColor = material.getBorderColor();
    unitSize = material.getVolume();
    halfUnit = 0.5 * unitSize;
    clearance = halfUnit;

    palletModel = new PointSet(material);
    if (info != null)
    {
      Vertex[] points = info.cells();
      for (int i = 0; i < points.length; i++)
      {
        items.add(new Sample(this, points[i]));
      }
    }
    preferredBin = new Sample(this, new PalletFrame(this, true));
    plainBin = new Sample(this, new PalletFrame(this, false));

    setBackground(PalletPanel.BACKGROUND_COLOR);
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    setFocusable(true);
    requestFocus();
    rebuildGrid();
  }

  /**
   * Angle from a to b, counter-clockwise, in [0, 2 pi).
   */
  static double angleDifference(double a, double b)
  {
    double d = (b - a) % (2 * Math.PI);
    if (d < 0.0)
    {
      d += 2 * Math.PI;
    }
    return d;
  }

  /**
   * True when a package centre moving straight from p to q would leave the area where centres may
   * lie (halfUnit inside the pallet edges) or come closer than unitSize to the centre of a
   * package on the pallet.
   */
  static boolean segmentBlocked(PalletPanel3 world, double[] p, double[] q)
  {
    final double eps = 1e-10;
    double r = world.halfUnit;
    for (int k = 0; k < 2; k++)
    {
      double limit = k == 0 ? world.palletWidth : world.palletDepth;
      if (Math.min(p[k], q[k]) < r - eps || limit - r + eps < Math.max(p[k], q[k]))
      {
        return true;
      }
    }
    double dx = q[0] - p[0];
    double dy = q[1] - p[1];
    double lengthSquared = dx * dx + dy * dy;
    double minSquared = world.unitSize * world.unitSize - eps;
    for (Iterator i = world.items.iterator(); i.hasNext();)
    {
      Sample item = (Sample) i.next();
      double cx = 0.5 * (item.bounds[0] + item.bounds[1]);
      double cy = 0.5 * (item.bounds[2] + item.bounds[3]);
      // nearest point of the segment to the other centre
      double t = 0.0;
      if (0.0 < lengthSquared)
      {
        t = Math.max(0.0, Math.min(1.0, ((cx - p[0]) * dx + (cy - p[1]) * dy) / lengthSquared));
      }
      double ex = p[0] + t * dx - cx;
      double ey = p[1] + t * dy - cy;
      if (ex * ex + ey * ey < minSquared)
      {
        return true;
      }
    }
    return false;
  }

  // fit the pallet and the two package images above it into the panel
  private void layoutView(int width, int height)
  {
    int border = 40;
    // room for the pallet and, above it, one package image with a 12 pixel gap
    double scale = Math.max(palletWidth / Math.max(1, width - 2 * border),
      (palletDepth + unitSize) / Math.max(1, height - 2 * border - 24));
    int top = border + 18 + (int) Math.round(unitSize / scale);
    scaleX = scale;
    scaleY = scale;
    originX = (width - (int) Math.round(palletWidth / scale)) / 2;
    originY = top;
    endX = originX + (int) Math.round(palletWidth / scale);
    bottomY = originY + (int) Math.round(palletDepth / scale);

    double factor = 1.0 / scale;
    preferredBin.setScale(factor);
    plainBin.setScale(factor);
    plainBin.placeAtX(preferredBin.placeAtX(originX) + 20);
    for (Iterator i = items.iterator(); i.hasNext();)
    {
      Sample item = (Sample) i.next();
      item.setScale(factor);
      item.updatePixels();
    }
    if (draggedItem != null)
    {
      draggedItem.setScale(factor);
    }
  }

  @Override
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
    Graphics2D g = (Graphics2D) graphics;
    if (getWidth() != lastWidth || getHeight() != lastHeight)
    {
      lastWidth = getWidth();
      lastHeight = getHeight();
      layoutView(lastWidth, lastHeight);
    }
    g.setColor(Color.WHITE);
    g.fillRect(originX, originY, endX - originX, bottomY - originY);
    g.setColor(Color.BLACK);
    g.drawRect(originX, originY, endX - originX, bottomY - originY);
    drawBoards(g);
    if (dropPreview != null)
    {
      g.setColor(PalletPanel.GREEN_HIGHLIGHT);
      int x0 = originX + (int) Math.round(dropPreview[0][0] / scaleX);
      int x1 = originX + (int) Math.round(dropPreview[0][1] / scaleX);
      int y0 = originY + (int) Math.round((palletDepth - dropPreview[1][1]) / scaleY);
      int y1 = originY + (int) Math.round((palletDepth - dropPreview[1][0]) / scaleY);
      g.fillRect(x0, y0, x1 - x0, y1 - y0);
    }
    preferredBin.draw(g, borderColor);
    plainBin.draw(g, borderColor);
    for (Iterator i = items.iterator(); i.hasNext();)
    {
      ((Sample) i.next()).draw(g, borderColor);
    }
    if (draggedItem != null)
    {
      draggedItem.draw(g, borderColor);
      draggedItem.updateBounds();
      int sides = draggedItem.drawLeaderLines(g);
      draggedItem.drawXLabels(sides, g);
      draggedItem.drawYLabels(sides, g);
      g.setColor(Color.BLACK);
      g.drawString("Drag back to unload.", originX, bottomY + 36);
    }
  }

  // the boards of the pallet, and in copy mode the balance overlay, else the support markers
  private void drawBoards(Graphics2D g)
  {
    if (analysisSegments != null)
    {
      for (int i = 0; i < analysisSegments.length; i++)
      {
        analysisSegments[i].draw(false, true, 4, layerHeights, scaleHelper, g);
      }
    }
    for (int i = 0; i < baseSegments.length; i++)
    {
      baseSegments[i].draw(false, true, 4, layerHeights, scaleHelper, g);
    }
    for (int i = 0; i < topSegments.length; i++)
    {
      topSegments[i].draw(false, true, 4, layerHeights, scaleHelper, g);
    }
    if (analysisSegments != null)
    {
      solverView.setMapper(solverHelper);
      solverView.update();
      g.setColor(Color.BLACK);
      solverView.drawLines(g);
    }
    else if (componentBoards != null && limits != null)
    {
      g.setColor(Color.BLACK);
      // limits holds start and end pairs; an interval longer than 2 units counts as wide
      for (int i = 0; i < componentBoards.length; i++)
      {
        ComponentBoards board = componentBoards[i];
        int min = scaleHelper.project(board.getStart());
        int max = scaleHelper.project(board.getEnd());
        for (int j = 0; j < limits.length; j += 2)
        {
          PalletPanel.drawSupports(g, board.getSupportCount(), scaleHelper.toCrossPixel(limits[j + 1]),
            scaleHelper.toCrossPixel(limits[j]), max, min, 2 < limits[j + 1] - limits[j]);
        }
      }
    }
  }

  // grid of the edges of all packages, with the cells they cover marked occupied
  private void rebuildGrid()
  {
    TreeSet xs = new TreeSet();
    TreeSet ys = new TreeSet();
    xs.add(0.0);
    xs.add(palletWidth);
    ys.add(0.0);
    ys.add(palletDepth);
    for (Iterator i = items.iterator(); i.hasNext();)
    {
      Sample item = (Sample) i.next();
      xs.add(Math.max(0.0, Math.min(palletWidth, item.bounds[0])));
      xs.add(Math.max(0.0, Math.min(palletWidth, item.bounds[1])));
      ys.add(Math.max(0.0, Math.min(palletDepth, item.bounds[2])));
      ys.add(Math.max(0.0, Math.min(palletDepth, item.bounds[3])));
    }
    // one blocked cell row beyond each pallet edge stops NameSequence there
    xGrid = padded(xs);
    yGrid = padded(ys);
    occupied = new boolean[xGrid.length - 1][yGrid.length - 1];
    Arrays.fill(occupied[0], true);
    Arrays.fill(occupied[occupied.length - 1], true);
    for (int i = 0; i < occupied.length; i++)
    {
      occupied[i][0] = true;
      occupied[i][occupied[i].length - 1] = true;
      for (int j = 1; j < occupied[i].length - 1; j++)
      {
        double[] cell = { xGrid[i], xGrid[i + 1], yGrid[j], yGrid[j + 1] };
        for (Iterator k = items.iterator(); !occupied[i][j] && k.hasNext();)
        {
          occupied[i][j] = ((Sample) k.next()).overlaps(cell);
        }
      }
    }
  }

  private static double[] padded(TreeSet values)
  {
    double[] result = new double[values.size() + 2];
    int n = 1;
    for (Iterator i = values.iterator(); i.hasNext();)
    {
      result[n++] = ((Double) i.next()).doubleValue();
    }
    result[0] = result[1] - 1.0;
    result[n] = result[n - 1] + 1.0;
    return result;
  }

  private static int cellOf(double value, double[] grid)
  {
    for (int i = 1; i < grid.length - 2; i++)
    {
      if (grid[i] <= value && value < grid[i + 1])
      {
        return i;
      }
    }
    return -1;
  }

  // the free area around the cell under the mouse
  private void updatePreview(int x, int y)
  {
    double[][] preview = null;
    if (occupied != null)
    {
      int i = cellOf((x - originX) * scaleX, xGrid);
      int j = cellOf(palletDepth - (y - originY) * scaleY, yGrid);
      if (0 < i && 0 < j && !occupied[i][j])
      {
        NameSequence area = new NameSequence(this, occupied, new int[] { i }, new int[] { j });
        preview = new double[][] {
          { xGrid[area.xRange[0]], xGrid[area.xRange[1] + 1] },
          { yGrid[area.yRange[0]], yGrid[area.yRange[1] + 1] } };
      }
    }
    if (!Arrays.deepEquals(preview, dropPreview))
    {
      dropPreview = preview;
      listener.showSize(dropPreview);
      repaint();
    }
  }

  private void changed()
  {
    rebuildGrid();
    listener.setPackageCount(items.size());
    repaint();
  }

  @Override
  public final void mousePressed(MouseEvent e)
  {
    requestFocus();
    dragX = e.getX();
    dragY = e.getY();
    if (preferredBin.containsPoint(dragX, dragY))
    {
      draggedItem = new Sample(this, preferredBin);
    }
    else if (plainBin.containsPoint(dragX, dragY))
    {
      draggedItem = new Sample(this, plainBin);
    }
    else
    {
      for (Iterator i = items.iterator(); draggedItem == null && i.hasNext();)
      {
        Sample item = (Sample) i.next();
        if (item.containsPoint(dragX, dragY))
        {
          draggedItem = item;
        }
      }
      if (draggedItem != null)
      {
        if (moveAll)
        {
          moveStart = draggedItem.bounds.clone();
        }
        items.remove(draggedItem);
      }
    }
  }

  @Override
  public final void mouseDragged(MouseEvent e)
  {
    if (draggedItem != null)
    {
      int dx = e.getX() - dragX;
      int dy = e.getY() - dragY;
      draggedItem.moveBy(dx, dy);
      if (moveStart != null)
      {
        for (Iterator i = items.iterator(); i.hasNext();)
        {
          ((Sample) i.next()).moveBy(dx, dy);
        }
      }
      dragX = e.getX();
      dragY = e.getY();
      repaint();
    }
  }

  @Override
  public final void mouseReleased(MouseEvent e)
  {
    if (draggedItem == null)
    {
      return;
    }
    draggedItem.updateBounds();
    if (moveStart != null)
    {
      // the whole layout moves; it stays only when every package is still on the pallet
      boolean inside = onPallet(draggedItem);
      for (Iterator i = items.iterator(); i.hasNext();)
      {
        Sample item = (Sample) i.next();
        item.updateBounds();
        inside &= onPallet(item);
      }
      items.add(draggedItem);
      if (!inside)
      {
        double[] back = { moveStart[0] - draggedItem.bounds[0], moveStart[2] - draggedItem.bounds[2] };
        for (Iterator i = items.iterator(); i.hasNext();)
        {
          ((Sample) i.next()).shift(back);
        }
        JOptionPane.showMessageDialog(null, "The layout can not be moved off the pallet.");
      }
      for (Iterator i = items.iterator(); i.hasNext();)
      {
        ((Sample) i.next()).updatePixels();
      }
      moveStart = null;
    }
    else if (draggedItem.resolveOverlaps())
    {
      items.add(draggedItem);
    }
    draggedItem = null;
    changed();
  }

  private boolean onPallet(Sample item)
  {
    return -1e-10 < item.bounds[0] && item.bounds[1] < palletWidth + 1e-10
      && -1e-10 < item.bounds[2] && item.bounds[3] < palletDepth + 1e-10;
  }

  @Override
  public final void mouseMoved(MouseEvent e)
  {
    if (draggedItem == null)
    {
      updatePreview(e.getX(), e.getY());
    }
  }

  @Override
  public final void mouseClicked(MouseEvent e)
  {
    // Buttons other than the first select the package under the mouse, or clear the selection.
    if (e.getButton() != MouseEvent.BUTTON1)
    {
      selectedItem = null;
      for (Iterator i = items.iterator(); selectedItem == null && i.hasNext();)
      {
        Sample item = (Sample) i.next();
        if (item.containsPoint(e.getX(), e.getY()))
        {
          selectedItem = item;
        }
      }
      repaint();
    }
  }

  @Override
  public final void mouseEntered(MouseEvent e) {}

  @Override
  public final void mouseExited(MouseEvent e)
  {
    if (dropPreview != null)
    {
      dropPreview = null;
      listener.showSize(null);
      repaint();
    }
  }

  /** The delete key removes the selected package. */
  @Override
  public final void keyPressed(KeyEvent e)
  {
    if (selectedItem != null && (e.getKeyCode() == KeyEvent.VK_DELETE
        || e.getKeyCode() == KeyEvent.VK_BACK_SPACE))
    {
      items.remove(selectedItem);
      selectedItem = null;
      changed();
    }
  }

  @Override
  public final void keyReleased(KeyEvent e) {}

  @Override
  public final void keyTyped(KeyEvent e) {}

  // DesignStep

  /** Null when no package is placed; otherwise the package centres. */
  @Override
  public final Layout getSettings()
  {
    if (items.isEmpty())
    {
      return null;
    }
    Vertex[] points = new Vertex[items.size()];
    for (int i = 0; i < points.length; i++)
    {
      points[i] = ((Sample) items.get(i)).toDataPoint();
    }
    palletModel.setPoints(points);
    return palletModel;
  }

  /** Empties the pallet. */
  @Override
  public final void refresh()
  {
    palletModel.setPoints(new Vertex[0]);
    items.clear();
    selectedItem = null;
    changed();
  }

  /** Rectangle mode drags the whole layout; package mode one package. */
  @Override
  public final void setActive(boolean wholeLayout)
  {
    moveAll = wholeLayout;
  }

  /**
   * Moves all packages together so their centre of mass comes as near the pallet centre as the
   * pallet edges allow; reports where it ends up when that is not the centre.
   */
  @Override
  public final boolean balance()
  {
    int count = items.size();
    double[] extent = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
    double[] shifts = new double[2];
    for (Iterator i = items.iterator(); i.hasNext();)
    {
      ((Sample) i.next()).pushAway(extent, shifts);
    }
    boolean moved = false;
    double[] offset = { 0.0, 0.0 };
    if (0 < count)
    {
      offset[0] = shifts[0] / count;
      offset[1] = shifts[1] / count;
      double[] delta = {
        Math.max(-extent[0], Math.min(-offset[0], palletWidth - extent[1])),
        Math.max(-extent[2], Math.min(-offset[1], palletDepth - extent[3])) };
      if (1e-10 < Math.abs(delta[0]) || 1e-10 < Math.abs(delta[1]))
      {
        moveAll(delta);
        moved = true;
      }
      offset[0] += delta[0];
      offset[1] += delta[1];
    }
    if (!(Math.abs(offset[0]) < 1e-10 && Math.abs(offset[1]) < 1e-10))
    {
      JOptionPane.showMessageDialog(null, LoadScreenHelper.appTitle
        + (moved ? " improved" : " could not improve") + " the balance of the pallet.\n"
        + "The center of mass of the packages\nis "
        + formatOffset(offset[0], "left", "right") + " and "
        + formatOffset(offset[1], "below", "above") + " the pallet center.");
    }
    return moved;
  }

  private static String formatOffset(double value, String negative, String positive)
  {
    return Millimeter.formatLength(Math.abs(value)) + " " + (value < 0 ? negative : positive);
  }

  private void moveAll(double[] delta)
  {
    for (Iterator i = items.iterator(); i.hasNext();)
    {
      Sample item = (Sample) i.next();
      item.shift(delta);
      item.updatePixels();
    }
    changed();
  }

  /** Centres the packages' bounding box on the pallet. */
  @Override
  public final void commit()
  {
    if (items.isEmpty())
    {
      return;
    }
    double[] xLimits = { Double.MAX_VALUE, -Double.MAX_VALUE };
    double[] yLimits = { Double.MAX_VALUE, -Double.MAX_VALUE };
    for (Iterator i = items.iterator(); i.hasNext();)
    {
      ((Sample) i.next()).expandBounds(xLimits, yLimits);
    }
    double[] delta = { -0.5 * (xLimits[0] + xLimits[1] - palletWidth),
      -0.5 * (yLimits[0] + yLimits[1] - palletDepth) };
    if (1e-10 < Math.abs(delta[0]) || 1e-10 < Math.abs(delta[1]))
    {
      moveAll(delta);
    }
  }

  /**
   * Clusters the packages: each in turn, nearest to the pallet centre first, moves straight
   * towards the centre as far as it can without coming closer than unitSize to another.
   */
  @Override
  public final void update()
  {
    final double cx = 0.5 * palletWidth, cy = 0.5 * palletDepth;
    Sample[] order = (Sample[]) items.toArray(new Sample[items.size()]);
    Arrays.sort(order, (a, b) -> Double.compare(distanceToCentre(a, cx, cy), distanceToCentre(b, cx, cy)));
    for (int n = 0; n < order.length; n++)
    {
      Sample item = order[n];
      double px = 0.5 * (item.bounds[0] + item.bounds[1]);
      double py = 0.5 * (item.bounds[2] + item.bounds[3]);
      double[] from = { px, py };
      // the largest fraction of the way to the centre that stays clear, by halving
      double low = 0.0, high = 1.0;
      items.remove(item);
      for (int k = 0; k < 40; k++)
      {
        double mid = 0.5 * (low + high);
        double[] to = { px + mid * (cx - px), py + mid * (cy - py) };
        if (segmentBlocked(this, from, to))
        {
          high = mid;
        }
        else
        {
          low = mid;
        }
      }
      item.shift(new double[] { low * (cx - px), low * (cy - py) });
      item.updatePixels();
      items.add(item);
    }
    changed();
  }

  private static double distanceToCentre(Sample s, double cx, double cy)
  {
    double dx = 0.5 * (s.bounds[0] + s.bounds[1]) - cx;
    double dy = 0.5 * (s.bounds[2] + s.bounds[3]) - cy;
    return dx * dx + dy * dy;
  }

  @Override
  public final JPanel getPanel()
  {
    return this;
  }

  /** Number of packages on the pallet. */
  @Override
  public final int getIndex()
  {
    return items.size();
  }
}
