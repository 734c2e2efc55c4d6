/*
 * Keeps one editor object for each kind of load, tracks which one is current, and builds the
 * candidate stacking patterns for it on the host's pallet. There are two lists of SceneSampler
 * objects. The standard list is rebuilt by generateLayouts from the fitting option sets plus
 * generated patterns, then traced and filtered by coverage. The interlock list holds one sampler
 * per entry of interlockPatternOptions. The side-down flag decides which list, which index and
 * which pattern source every selection accessor uses. maxCellCount is shared state that the
 * builders reset and raise while generating. A load must be passed to setCurrentLayout before
 * rebuilding yields anything, since an EmptyLoad produces no standard layouts.
 */
package app.design;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;

import app.layout2.CoverCandidate;
import app.layout2.FixedLayout;
import app.layout2.GridLayout2;
import app.layout2.Layout;
import app.layout2.PageLayout;
import app.layout2.PairedBlock;
import app.layout2.PointSet;
import app.layout2.RectSet;
import app.layout2.SceneSampler;
import app.layout2.TilingPair;
import app.layout2.TriangleLayout;
import app.layout2.Vertex;

import app.lanbelor.BagType;
import app.lanbelor.BulkBag;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.DrumLoad;
import app.lanbelor.EmptyLoad;
import app.lanbelor.GenericLoad;
import app.lanbelor.PailEditor;
import app.lanbelor.LoadObject;
import app.lanbelor.RectangularSolid;
import app.lanbelor.RollCoilPanel;
import app.lanbelor.RpcEditor;

import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.LayoutSource;

// Keeps track of the current layout selection and the possible stacking pattern options
public final class LayoutModel {

  /**
   * Largest cell count among the layouts generated so far. buildStandardLayouts and
   * buildRingLayouts reset and recompute it, and a GenericLoad sets it to 1. The builders use it
   * as the minimum size a grid must reach and compare it against the load's divider.
   */
  private int maxCellCount = 0;

  /**
   * One object of each load type is created in the constructor. setCurrentLayout replaces the
   * matching field with the object it is given, and findLayoutByName searches these fields by
   * label.
   */
  private CorrugatedBoxPanel boxLayout;
  private PailEditor pailLayout;
  private BagType bagLayout;
  private DrumLoad drumLayout;
  private BulkBag bulkBagLayout;
  private RpcEditor rpcLayout;
  private RollCoilPanel rollLayout;
  private RectangularSolid solidLayout;
  private GenericLoad freeLayout;

  /**
   * Never null at start, so the getters that delegate to it have an object to call before any load
   * is chosen.
   */
  private LoadObject currentLayout = new EmptyLoad();

  // these are the main layouts
  private ArrayList standardLayouts = new ArrayList();

  // these are for during side down
  private ArrayList interlockLayouts = new ArrayList();

  /**
   * Index into standardLayouts, used only while the side-down flag is unchecked.
   */
  private CountListener standardIndex = new CountListener(16600);
  /**
   * Its value is passed to setLevel on the selected layout at the end of generateLayouts.
   */
  private CountListener altIndex = new CountListener(16601);
  /**
   * Supplies RectSet candidates for folded loads; interlockOptions supplies PointSet candidates
   * for other loads.
   */
  private LayoutSource standardOptions = new LayoutSource(63400);
  private LayoutSource interlockOptions = new LayoutSource(63700);
  /**
   * Each RectSet here becomes one interlock sampler in rebuildInterlockLayouts, so index i in this
   * source and in interlockLayouts refer to the same pattern.
   */
  private LayoutSource interlockPatternOptions = new LayoutSource(63800);
  /**
   * Its checked state switches every selection accessor between the interlock list and the
   * standard list.
   */
  private CheckBoxFactory sideDownFlag = new CheckBoxFactory(false, 63900,
           "Allow Side Down in Layouts");
  /**
   * Index into interlockLayouts and interlockPatternOptions, used only while the side-down flag is
   * checked.
   */
  private CountListener interlockIndex = new CountListener(16602);

  /**
   * Supplies pallet size, overhang, stacking state, loads per stack and interlock settings that
   * are read during generation.
   */
  private PalletDesigner host;

  public LayoutModel(PalletDesigner host) {
    this.host = host;
    boxLayout = new CorrugatedBoxPanel(host);
    pailLayout = new PailEditor(host);
    bagLayout = new BagType(host);
    drumLayout = new DrumLoad(host);
    bulkBagLayout = new BulkBag(host);
    rpcLayout = new RpcEditor(host);
    rollLayout = new RollCoilPanel(host);
    solidLayout = new RectangularSolid(host);
    freeLayout = new GenericLoad(host);
    standardLayouts.clear();
  }

  public final CountListener getStandardSelection() {
    return standardIndex;
  }

  public final CountListener getInterlockSelection() {
    return interlockIndex;
  }

  public final CountListener getAltSelection() {
    return altIndex;
  }

  public final LayoutSource getStandardLists() {
    return standardOptions;
  }

  public final LayoutSource getInterlockLists() {
    return interlockOptions;
  }

  public final LayoutSource getInterlockPatterns() {
    return interlockPatternOptions;
  }

  public final CheckBoxFactory getSideDownOption() {
    return sideDownFlag;
  }

  public final JCheckBox getSideDownCheckBox() {
    return sideDownFlag.getCheckBox();
  }

  public final int getMaxCellCount() {
    return maxCellCount;
  }

  public final LoadObject getCurrentLayout() {
    return currentLayout;
  }

  /**
   * Unlike setCurrentLayout, this does not call reset2 on the load it replaces.
   */
  public final LoadObject newEmptyLayout() {
    currentLayout = new EmptyLoad();
    return currentLayout;
  }

  /**
   * The reported width is whatever the current load returns as its spacing, and the height is its
   * fill factor.
   */
  public final double getCurrentWidth() {
    return currentLayout.getSpacing();
  }

  public final double getCurrentHeight() {
    return currentLayout.getFillFactor();
  }

  public final String getMaterialName() {
    return currentLayout.getFirstLabel();
  }

  public final String getLayoutTitle() {
    return currentLayout.getSecondLabel();
  }

  public final String getLayoutCaption() {
    return currentLayout.getThirdLabel();
  }

  public final int getStandardCount() {
    return standardLayouts.size();
  }

  // Returns the layout at the given index of the active list
  public final SceneSampler getLayoutEntry(int index) {
    // Null when the index is at or past the end of the active list; the list is not rebuilt or
    // repaired here.
    SceneSampler sampler = null;
    if (sideDownFlag.isChecked()) {
      if (index < interlockLayouts.size()) {
        sampler = (SceneSampler) interlockLayouts.get(index);
      }
    } else if (index < standardLayouts.size()) {
      sampler = (SceneSampler) standardLayouts.get(index);
    }
    return sampler;
  }

  /**
   * Returns the stored index as is, with no range check against the active list.
   */
  public final int getSelectedIndex() {
    int index;
    if (sideDownFlag.isChecked()) {
      index = interlockIndex.getValue();
    } else {
      index = standardIndex.getValue();
    }
    return index;
  }

  /**
   * In side-down mode the pieces are the cells of the selected interlock pattern itself. Otherwise
   * they are the floors of the selected standard layout, and getSelectedLayout may first move the
   * selection. Null when neither applies.
   */
  public final Vertex[] getSelectedPieces() {
    Vertex[] pieces = null;
    if (sideDownFlag.isChecked()) {
      int index;
      if ((index = interlockIndex.getValue()) >= 0 && index < interlockPatternOptions.size()) {
        pieces = interlockPatternOptions.get(index).cells();
      }
    } else {
      SceneSampler sampler;
      if ((sampler = getSelectedLayout()) != null) {
        pieces = sampler.getFloors();
      }
    }
    return pieces;
  }

  public final boolean isInterlockMode() {
    return sideDownFlag.isChecked();
  }

  /**
   * Has side effects. In side-down mode it rebuilds interlockLayouts when that list has fewer
   * samplers than there are patterns. In standard mode an out-of-range index makes
   * selectStableLayout choose and store a new index before the lookup.
   */
  public final SceneSampler getSelectedLayout() {
    SceneSampler sampler = null;
    if (sideDownFlag.isChecked()) {
      int index;
      if ((index = interlockIndex.getValue()) >= 0 && index < interlockPatternOptions.size()) {
        if (interlockLayouts.size() < interlockPatternOptions.size()) {
          rebuildInterlockLayouts();
        }
        sampler = (SceneSampler) interlockLayouts.get(index);
      }
    } else if (standardLayouts.size() > 0) {
      int index;
      // For example, a stored index of 5 with three layouts falls back to the index chosen by
      // selectStableLayout.
      if ((index = standardIndex.getValue()) < 0 || standardLayouts.size() <= index) {
        selectStableLayout();
        index = standardIndex.getValue();
      }
      sampler = (SceneSampler) standardLayouts.get(index);
    }
    return sampler;
  }

  /**
   * Setting the current value does nothing, so the stability warning is not repeated. An index
   * past the end of the active list becomes 0, and a negative one is raised to 0.
   */
  public final void setSelectedIndex(int index) {
    if (sideDownFlag.isChecked()) {
      if (index != interlockIndex.getValue()) {
        if (interlockPatternOptions.size() <= index) {
          index = 0;
        }
        interlockIndex.setValue(Math.max(0, index));
      }
    } else {
      if (index != standardIndex.getValue()) {
        if (standardLayouts.size() <= index) {
          index = 0;
        }
        if (index < 0) {
          index = 0;
        }
        standardIndex.setValue(index);
        // optionally produce a stability warning
        SceneSampler layout;
        // Warns only when the host layout is not named "Column" and the newly selected layout's
        // current cover candidate is unfilled. The unit text is lowercased, so "Boxes" reads
        // "boxes" in the message.
        if (!host.getLayoutName().equals("Column")
            && (layout = getSelectedLayout()) != null && isUnstable(layout.getScene())) {
          String unit;
          String suffix = (unit = host.getLoad().getUnitText()).toLowerCase();
          String message;
          MainPanel.showMessageOnce(message = new StringBuilder("This pattern of interlocking may be ")
              .append("unstable. It contains ").append(suffix).append(" with unsupported centers.")
              .toString());
          MainPanel.clearLastMessage();
        }
      }
    }
  }

  /**
   * True only for a RectangularSolid load with the side-down flag checked; a CorrugatedBoxPanel
   * never counts here.
   */
  public final boolean isInterlockActive() {
    if (currentLayout instanceof RectangularSolid && sideDownFlag.isChecked()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A layout with no current cover candidate counts as stable. Only an unfilled candidate marks it
   * unstable.
   */
  private static boolean isUnstable(Layout layout) {
    boolean unstable = false;
    CoverCandidate cover;
    if ((cover = layout.currentCandidate()) != null) {
      unstable = !cover.isFilled();
    }
    return unstable;
  }

  /**
   * Resets the outgoing load first, then tests the argument against each load type in a fixed
   * order. The first match becomes both the current load and that type's field, and the standard
   * layouts are regenerated. A RectangularSolid also gets its interlock layouts rebuilt. An
   * argument of no listed type leaves the current load unchanged but is still cast and returned.
   */
  public final LoadObject setCurrentLayout(Object layout) {
    currentLayout.reset2();
    if (layout instanceof CorrugatedBoxPanel) {
      currentLayout = boxLayout = (CorrugatedBoxPanel) layout;
      rebuildLayouts();
    } else if (layout instanceof PailEditor) {
      currentLayout = pailLayout = (PailEditor) layout;
      rebuildLayouts();
    } else if (layout instanceof BagType) {
      currentLayout = bagLayout = (BagType) layout;
      rebuildLayouts();
    } else if (layout instanceof DrumLoad) {
      currentLayout = drumLayout = (DrumLoad) layout;
      rebuildLayouts();
    } else if (layout instanceof BulkBag) {
      currentLayout = bulkBagLayout = (BulkBag) layout;
      rebuildLayouts();
    } else if (layout instanceof RpcEditor) {
      currentLayout = rpcLayout = (RpcEditor) layout;
      rebuildLayouts();
    } else if (layout instanceof RollCoilPanel) {
      currentLayout = rollLayout = (RollCoilPanel) layout;
      rebuildLayouts();
    } else if (layout instanceof RectangularSolid) {
      currentLayout = solidLayout = (RectangularSolid) layout;
      rebuildLayouts();
      rebuildInterlockLayouts();
    } else if (layout instanceof GenericLoad) {
      currentLayout = this.freeLayout = (GenericLoad) layout;
      rebuildLayouts();
    }
    return (LoadObject) layout;
  }

  /**
   * Returns the row count from rebuildLayouts, or 0 while the load is an EmptyLoad. Interlock
   * layouts are refreshed only for RectangularSolid and CorrugatedBoxPanel loads.
   */
  public final int updateAll() {
    int result = 0;
    if (!(currentLayout instanceof EmptyLoad)) {
      result = rebuildLayouts();
      if (currentLayout instanceof RectangularSolid || currentLayout instanceof CorrugatedBoxPanel) {
        rebuildInterlockLayouts();
      }
    }
    return result;
  }

  /**
   * Acts on the box and roll editors whatever load is current, and returns the standard index
   * without checking its range.
   */
  public final int prepareRefresh() {
    boxLayout.resetFields();
    rollLayout.reapplyOrientation();
    return standardIndex.getValue();
  }

  /**
   * The label match ignores case, and the first match in this fixed order wins. Returns null when
   * nothing matches; a null name throws at the first comparison.
   */
  public final LoadObject findLayoutByName(String name) {
    LoadObject found = null;
    if (name.equalsIgnoreCase(boxLayout.getLabelText())) {
      found = boxLayout;
    } else if (name.equalsIgnoreCase(pailLayout.getLabelText())) {
      found = pailLayout;
    } else if (name.equalsIgnoreCase(bagLayout.getLabelText())) {
      found = bagLayout;
    } else if (name.equalsIgnoreCase(drumLayout.getLabelText())) {
      found = drumLayout;
    } else if (name.equalsIgnoreCase(bulkBagLayout.getLabelText())) {
      found = bulkBagLayout;
    } else if (name.equalsIgnoreCase(rpcLayout.getLabelText())) {
      found = rpcLayout;
    } else if (name.equalsIgnoreCase(rollLayout.getLabelText())) {
      found = rollLayout;
    } else if (name.equalsIgnoreCase(solidLayout.getLabelText())) {
      found = solidLayout;
    } else if (name.equalsIgnoreCase(freeLayout.getLabelText())) {
      found = freeLayout;
    }
    return found;
  }

  public final double getPackageCost() {
    return currentLayout.getPrice();
  }

  // Raises maxCellCount to the largest cell count in the list
  private void computeMaxCellCount(ArrayList list) {
    for (Layout layout : (ArrayList<Layout>) list) {
      maxCellCount = Math.max(maxCellCount, layout.cellCount());
    }
  }

  // Builds the list of layout patterns that fit in the pallet
  private void buildStandardLayouts(double length, double width) {
    // Divisions and tiling pairs are added only when addLayouts reports success and the load is
    // not a roll. Otherwise gap below keeps whatever maxCellCount already held.
    int divider = currentLayout.getDivider();
    ArrayList list = new ArrayList();
    if (PageLayout.addLayouts(currentLayout, length, width, list)
        && !(currentLayout instanceof RollCoilPanel)) {
      PairedBlock.addMinimalDivisions(0, currentLayout, length, width, list);
      maxCellCount = 0;
      computeMaxCellCount(list);
      TilingPair.addTilingPairs(maxCellCount, divider, currentLayout, length, width, list);
    }
    // Add grid layouts in both orientations
    int gap = maxCellCount;
    LoadObject panel = currentLayout;
    ArrayList layouts = list;
    double w = width;
    double l = length;
    int rows;
    int columns;
    int div;
    int partial = 0;
    // Worked example: with f = 10, p = 12, l = 48 and w = 40, the first orientation gives 3
    // columns, 2 rows and div = 12, but fails the shape test. The second also gives 3 columns, 2
    // rows and div = 12, and is added because f < p and 2 <= 3.
    double f = panel.getVolume(), p = panel.getLength();
    columns = (int) ((l - p) / f);
    rows = (int) ((w - f) / p);
    div = (rows + 1) * (columns + 1);
    // A grid holds (rows + 1) * (columns + 1) cells and is added only when that is at least the
    // best cell count found so far.
    if (1 < columns && 1 < rows && gap <= div) {
      if (p < f && rows <= columns || f < p && columns <= rows) {
        partial = gap < div ? 1 : 0;
        layouts.add(new GridLayout2(true, columns, rows, panel));
      }
    }
    columns = (int) ((l - f) / p);
    rows = (int) ((w - p) / f);
    div = (rows + 1) * (columns + 1);
    if (1 < columns && 1 < rows && gap <= div) {
      if (f < p && rows <= columns || p < f && columns <= rows) {
        partial = partial | (gap < div ? 1 : 0);
        layouts.add(new GridLayout2(false, columns, rows, panel));
      }
    }

    // maxCellCount is reset and recomputed so that the divider test also counts the grid layouts just
    // added.
    maxCellCount = 0;
    computeMaxCellCount(list);
    if (divider == 0 || divider >= maxCellCount) {
      // size is read before the loop, so blocks appended by addSplits and addMerges are not split
      // or merged again.
      int i, size = list.size();
      // Split and merge every paired block
      for (i = 0; i < size; i++) {
        Layout layout;
        if ((layout = (Layout) list.get(i)) instanceof PairedBlock) {
          PairedBlock block;
          (block = (PairedBlock) list.get(i)).addSplits(list);
          block.addMerges(list);
        }
      }
    } else {
      // Start over from the page layouts and subdivide them by the divider
      list.clear();
      int i, k, size, n;
      // Each page layout present before the loop is subdivided once; subdivisions appended during
      // the loop lie beyond size and are not revisited.
      PageLayout.addLayouts(currentLayout, length, width, list);
      size = list.size();
      for (i = 0; i < size; i++) {
        PageLayout page;
        PageLayout.addSubdivisions(page = (PageLayout) list.get(i), divider, list);
      }
      // n marks where the pages and their subdivisions end, so every entry from n onward is a
      // block added below.
      if ((n = list.size()) > 0 && !(currentLayout instanceof RollCoilPanel)) {
        PairedBlock.addDivisionsFromFrame(divider, currentLayout, length, width, list);
      }
      // Only when no framed divisions were added
      if (list.size() == n) {
        PairedBlock.addDivisions(divider, currentLayout, length, width, list);
        PairedBlock.addDivisionsFlipped(divider, currentLayout, length, width, list);
      }
      // Apply merge and split to sub block layouts
      k = list.size();
      // Only the blocks added after index n are split and merged, and k is fixed first so the
      // results are not processed again.
      for (i = n; i < k; i++) {
        PairedBlock block;
        (block = (PairedBlock) list.get(i)).addSplits(list);
        block.addMerges(list);
      }
      TilingPair.addTilingPairsEven(divider, currentLayout, length, width, list);
    }
    // Generated layouts are appended after any option samplers that generateLayouts has already
    // placed in standardLayouts.
    for (Layout candidate : (ArrayList<Layout>) list) {
      standardLayouts.add(new SceneSampler(candidate));
    }
  }

  /**
   * Level 0 matches every layout; any other level matches only layouts with that row count. The
   * search stops at the first layout whose group is non-null.
   */
  public final boolean hasUnsupportedCenters(int level) {
    Iterator iterator = standardLayouts.iterator();
    boolean found = false;
    SceneSampler sampler;
    while (iterator.hasNext() && !found) {
      sampler = (SceneSampler) iterator.next();
      if (level == 0 || level == sampler.getRows()) {
        found |= sampler.getGroup() != null;
      }
    }
    return found;
  }

  /**
   * A layout whose segment count equals the divider is preferred; otherwise the first with the
   * most segments wins. On a tie, while interlocking is allowed and the current pick is unstable,
   * a later stable layout replaces it. stable holds the isUnstable result for the current pick.
   * Example with divider 2, counts [3, 2, 2], layout 1 unstable and layout 2 stable: index 1 takes
   * over from 0, then 2 replaces 1 and clears the flag, so no warning.
   */
  private void selectStableLayout() {
    int divider = currentLayout.getDivider(), index = 0;
    int bestIndex = -1, bestKey = -1, bestHeight = 0;
    Layout layout;
    int height;
    boolean stable = true, checkUnsafe = host.canInterlock();
    SceneSampler sampler;
    for (Iterator iterator = standardLayouts.iterator(); iterator.hasNext();) {
      sampler = (SceneSampler) iterator.next();
      layout = sampler.getScene();
      if ((height = sampler.getSegmentCount()) == divider) {
        if (bestHeight != divider) {
          stable = isUnstable(layout);
          bestIndex = index;
          bestKey = bestHeight = divider;
        } else if (checkUnsafe && stable && !isUnstable(layout)) {
          stable = false;
          bestIndex = index;
        }
      } else {
        if (bestHeight < height) {
          stable = isUnstable(layout);
          if (bestKey != divider) {
            bestIndex = index;
            bestKey = height;
          }
          bestHeight = height;
        } else {
          if (bestHeight == height) {
            if (checkUnsafe && stable && !isUnstable(layout)) {
              stable = false;
              bestIndex = index;
            }
          }
        }
      }
      ++index;
    }
    if (bestIndex >= 0) {
      standardIndex.setValue(bestIndex);
    }
    // The warning appears only when interlocking is allowed and the final pick is still flagged as
    // unstable.
    if (checkUnsafe && stable) {
      String unit;
      String suffix = (unit = host.getLoad().getUnitText()).toLowerCase();
      String message;
      MainPanel.showMessageOnce(message = new StringBuilder(
          "Stability warning! All of the interlocking pallet layouts have ").append(suffix)
          .append(" with unsupported centers.").toString());
    }
  }

  // Builds the fixed and triangle layouts
  private void buildRingLayouts(double length, double width) {
    // maxCellCount starts from the ring's cell count; with no cells nothing is added at all.
    FixedLayout ring = new FixedLayout(currentLayout, length, width);
    // A ring with no cells adds nothing at all and leaves maxCellCount at 0.
    maxCellCount = ring.cellCount();
    if (maxCellCount > 0) {
      int gap = maxCellCount;
      standardLayouts.add(new SceneSampler(ring));
      int i, divider;
      // divider is assigned in this test and reused below for the triangles. Subdivided rings are
      // added only when 0 < divider < ring cell count.
      if ((divider = currentLayout.getDivider()) > 0 && divider < gap) {
        FixedLayout[] rings = FixedLayout.createLayouts(currentLayout, length, width, divider);
        for (i = 0; i < rings.length; i++) {
          standardLayouts.add(new SceneSampler(rings[i]));
        }
      }
      ArrayList list = new ArrayList();
      int count = TriangleLayout.generate(currentLayout, length, width, list);
      maxCellCount = Math.max(maxCellCount, count);
      if (divider > 0 && divider < count) {
        // Enumerated triangles are gathered in a separate list and appended afterwards, because
        // adding to list while iterating over it would throw ConcurrentModificationException.
        ArrayList flipped = new ArrayList();
        for (TriangleLayout triangle : (ArrayList<TriangleLayout>) list) {
          triangle.enumerate(divider, length, width, flipped);
        }
        for (TriangleLayout triangle : (ArrayList<TriangleLayout>) flipped) {
          list.add(triangle);
        }
      }
      TriangleLayout.collectCandidates(list, this, standardLayouts);
    }
  }

  public final boolean hasComplexSegments() {
    // True when some layout has more than one cover candidate
    boolean result;
    // When interlock is active or the host cannot interlock, the result stays false and the loop
    // is skipped. Otherwise the loop stops at the first layout with more than one candidate.
    if (result = !isInterlockActive() && host.canInterlock()) {
      result = false;
      CoverCandidate[] cands;
      for (Iterator iterator = standardLayouts.iterator(); iterator.hasNext() && !result;) {
        Layout layout = ((SceneSampler) iterator.next()).getScene();
        result = (cands = layout.candidates()) != null && 1 < cands.length;
      }
    }
    return result;
  }

  public final int rebuildLayouts() {
    // Passes noInterlock as the inverse of host.canInterlock and strictFloors as
    // host.hasInterlockedBase.
    return generateLayouts(!host.canInterlock(), host.hasInterlockedBase());
  }

  /**
   * Runs only when the pallet is ready and the load is a RectangularSolid or CorrugatedBoxPanel;
   * otherwise the old list is kept. Each pattern RectSet is resized in place to the load height
   * before it is wrapped, and the method always returns 0.
   */
  public final int rebuildInterlockLayouts() {
    if (host.getStackingState().isPalletReady() && (currentLayout instanceof RectangularSolid
        || currentLayout instanceof CorrugatedBoxPanel)) {
      RectSet rect;
      currentLayout.reset2();
      interlockLayouts.clear();
      int count = interlockPatternOptions.size();
      double height = currentLayout.getHeight();
      for (int i = 0; i < count; i++) {
        rect = (RectSet) (interlockPatternOptions.get(i));
        rect.resize(height);
        interlockLayouts.add(new SceneSampler(rect));
      }
    }
    return 0;
  }

  public final void clearLayouts() {
    standardLayouts.clear();
  }

  // Rebuilds the standard layouts for the current pallet size and returns the highest row count
  public final int generateLayouts(boolean noInterlock, boolean strictFloors) {
    int rows = 0;
    double length, width;
    SceneSampler probe;
    // When the pallet is not ready the list and the selection are left alone, and only the final
    // setLevel runs.
    if (host.getStackingState().isPalletReady()) {
      currentLayout.reset2();
      // The old list is kept so that ensureSelectionValid can find the old selection among the new
      // layouts.
      ArrayList previous = this.standardLayouts;
      this.standardLayouts = new ArrayList();
      RectSet rect;
      PointSet points;
      SceneSampler sampler;
      // The overhang is added on both sides: for example, a length of 48 with an overhang of 1.5
      // gives 51.
      length = host.palletLength() + 2.0 * host.getOverhangAmount();
      width = host.palletWidth() + 2.0 * host.getOverhangAmount();
      if (currentLayout instanceof GenericLoad) {
        PageLayout page = new PageLayout(currentLayout, length, width);
        standardLayouts.add(new SceneSampler(page));
        // The one page is the only cell, so it is also the most a layer can hold.
        maxCellCount = rows = 1;
      } else if (!(currentLayout instanceof EmptyLoad)) {
        // Folded loads combine the fitting RectSet options with generated patterns; other loads
        // combine the fitting PointSet options with ring and triangle layouts.
        if (currentLayout.isFolded()) {
          for (int i = 0, count = standardOptions.size(); i < count; i++) {
            rect = (RectSet) standardOptions.get(i);
            if (rect.fitsWithin(length, width, currentLayout)) {
              sampler = new SceneSampler(standardOptions.get(i));
              standardLayouts.add(sampler);
            }
          }
          buildStandardLayouts(length, width);
        } else {
          for (int i = 0, count = interlockOptions.size(); i < count; i++) {
            points = (PointSet) interlockOptions.get(i);
            if (points.fitsWithin(length, width, currentLayout)) {
              sampler = new SceneSampler(interlockOptions.get(i));
              standardLayouts.add(sampler);
            }
          }
          buildRingLayouts(length, width);
        }
        // k is the count before filtering, so the message below appears only when layouts were
        // produced but every one was dropped.
        int k = standardLayouts.size();
        // Trace each layout and drop the ones without coverage
        for (int i = standardLayouts.size() - 1; i >= 0; i--) {
          sampler = (SceneSampler) standardLayouts.get(i);
          sampler.trace(host, true);
          // A layout is dropped when its coverage score is 0 or less, or when more than one load
          // is stacked and the second layer missed; && binds tighter than ||.
          if (sampler.coverage.getScore() <= 0.0 ||
              1 < host.getLoadsPerStack() && sampler.secondLayerMissed) {
            // Remove this case
            System.out.println("max " + sampler.coverage.getScore());
            standardLayouts.remove(i);
          } else {
            rows = Math.max(rows, sampler.getRows());
          }
        }
        if (standardLayouts.size() > 0) {
          Iterator iterator;
          iterator = standardLayouts.iterator();
          // Without interlocking, rows is recomputed over the surviving layouts only.
          if (noInterlock) {
            rows = 0;
            while (iterator.hasNext()) {
              rows = Math.max(rows, ((SceneSampler) iterator.next()).getRows());
            }
          } else {
            while (iterator.hasNext()) {
              ((SceneSampler) iterator.next()).addFloors(strictFloors, currentLayout, standardLayouts);
            }
            rows = 0;
            Vertex[] cells;
            // Trace them again with their floors
            for (int i = standardLayouts.size() - 1; i >= 0; i--) {
              // Layouts for which addFloors set no group are dropped. The others are retraced,
              // with their floors passed as both cell arguments, and filtered by the same coverage
              // rule.
              if ((sampler = (SceneSampler) standardLayouts.get(i)).getGroup() == null) {
                standardLayouts.remove(i);
              } else {
                cells = sampler.getFloors();
                sampler.traceWithFloors(host, true, cells, cells);
                if (sampler.coverage.getScore() <= 0.0 ||
                    1 < host.getLoadsPerStack() && sampler.secondLayerMissed) {
                  // Remove this case
                  standardLayouts.remove(i);
                } else {
                  rows = Math.max(rows, sampler.getRows());
                }
              }
            }
          }
          // A true result means the old selection has no counterpart, so a new index is chosen.
          if (ensureSelectionValid(previous)) {
            selectStableLayout();
          }
        } else if (k > 0) {
          MainPanel.showMessageOnce("All stardard layouts have unsupported objects due to "
              + "large gaps between deckboards or excessive overhang allowances.");
        }
      }
    }
    // getSelectedLayout may itself choose a selection before the alt level is applied.
    if ((probe = getSelectedLayout()) != null) {
      probe.setLevel(altIndex.getValue());
    }
    return rows;
  }

  // Returns the index of the last standard layout that matches the specified one
  public final int indexOfLayout(int level, SceneSampler target) {
    int found = -1;
    for (int i = 0; i < standardLayouts.size(); i++) {
      SceneSampler candidate;
      if ((candidate = (SceneSampler) standardLayouts.get(i)).sameFloors(target)) {
        if (level == 0 || candidate.getRows() == level) {
          found = i;
        }
      }
    }
    return found;
  }

  // Returns true when the previous selection has no match among the new layouts
  private boolean ensureSelectionValid(ArrayList list) {
    int selected;
    boolean valid;
    if (!(valid = ((selected = standardIndex.getValue()) < 0 || list.size() <= selected))) {
      valid = true;
      SceneSampler target = (SceneSampler) list.get(selected), candidate;
      for (int i = 0; i < standardLayouts.size(); i++) {
        if ((candidate = (SceneSampler) standardLayouts.get(i)).sameFloors(target)) {
          valid = false;
          if (selected != i) {
            // Follow the matching layout to its new position
            standardIndex.setValue(i);
          }
        }
      }
      return valid;
    } else {
      return valid;
    }
  }

  /**
   * Sets the box editor's two controls opposite to each other, leaving the side-down flag of this
   * model unchanged.
   */
  public final void setSideDownChoice(boolean sideDown) {
    boxLayout.columnPallet.setSelected(!sideDown);
    boxLayout.interlockPallet.setSelected(sideDown);
  }
}
