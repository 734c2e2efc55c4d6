/*
 * Represents a layout of two rectangular PageLayout blocks placed side by side or one above the
 * other. Static enumerators cut a sheet into such pairs, append PairedBlock instances to the
 * caller's list and, in most cases, drop duplicates. An instance builds its combined cell vertices
 * lazily in ensureCells, and buildResult, updateCandidates, createResult and createSplitResult all
 * read that array. updateCandidates fills the candidate array that candidates, currentCells and
 * currentCandidate read, and selectedIndex picks among those candidates. createResult and
 * createSplitResult turn the pair into a Track and return null when the adjusted track does not
 * fit.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.JCheckBox;

import app.lanbelor.PanelModel;
import app.layout3.FrameSpec;
import app.layout3.Track;

/**
 * The constructor is private, so instances come only from the static add methods here. first,
 * second, horizontal and size are assigned only in the constructor, which is what lets the cell
 * array be built once and reused.
 */
public final class PairedBlock implements Layout {

  // 内部に含むレイアウト
  private PageLayout first  = null;
  /**
   * first is always shifted toward negative coordinates and second toward positive ones in
   * ensureCells. In the combined cell array, first's vertices come before second's.
   */
  private PageLayout second = null;

  // 並べる方向
  //   true  : first と second を横に並べる
  //   false : first と second を縦に並べる
  private boolean horizontal = false;

  // レイアウトを構成するセルの個数
  private int size;

  // 現在のレイアウトにおける各セルの頂点
  private Vertex[] cells = null;

  // 配列 solutions のインデックス
  private int selectedIndex = 0;

  // 候補の一覧
  private CoverCandidate[] solutions = null;

  //--------------------------------------------------------------
  // コンストラクタ
  //--------------------------------------------------------------
  private PairedBlock(
      final boolean horizontal, // 横に並べる：true / 縦に並べる：false
      final PageLayout first,
      final PageLayout second
  ) {
    this.horizontal = horizontal;

    this.first  = first;
    this.second = second;

    // size is fixed here as the sum of both blocks' cells. ensureCells sizes its array from it,
    // and updateCandidates only pairs this layout with scenes that have the same count.
    size  = first.cellCount();
    size += second.cellCount();
  }

  /**
   * The body is empty, so neither check box is read or changed by this layout.
   */
  @Override
  public final void setOptions(final JCheckBox flip, final JCheckBox scale) { }

  //--------------------------------------------------------------
  // 一方のブロックを並べる方向に半分にしたレイアウトを（horizontal に応じて）加える
  //--------------------------------------------------------------
  public final void addSplits(final ArrayList<Layout> layouts) {
    // Each block whose dimension along the joining direction is even adds one SegmentBuilder, so
    // the list gains zero, one or two entries. The halved block is always passed as the new first
    // argument, even when it was second here, and the other block goes through the PageLayout copy
    // constructor. Example: horizontal blocks of 4 and 3 columns add one entry, built from first
    // with 2 as its column argument.
    if( horizontal ){
      // first の列数が偶数なら半分にする
      {
        final int numCol = first.getColumns();
        if( ((numCol & 1) == 0) ){
          final PageLayout tmpfst = new PageLayout(first, numCol / 2, first.getRows());
          final PageLayout tmpsnd = new PageLayout(second);
          layouts.add(new SegmentBuilder(true, tmpfst, tmpsnd));
        }
      }
      // second の列数が偶数なら半分にする
      {
        final int numCol = second.getColumns();
        if( ((numCol & 1) == 0) ){
          final PageLayout tmpfst = new PageLayout(second, numCol / 2, second.getRows());
          final PageLayout tmpsnd = new PageLayout(first);
          layouts.add(new SegmentBuilder(true, tmpfst, tmpsnd));
        }
      }
    }
    else{
      // first の行数が偶数なら半分にする
      {
        final int numRow = first.getRows();
        if( ((numRow & 1) == 0) ){
          final PageLayout tmpfst = new PageLayout(first, first.getColumns(), numRow / 2);
          final PageLayout tmpsnd = new PageLayout(second);
          layouts.add(new SegmentBuilder(false, tmpfst, tmpsnd));
        }
      }
      // second の行数が偶数なら半分にする
      {
        final int numRow = second.getRows();
        if( ((numRow & 1) == 0) ){
          final PageLayout tmpfst = new PageLayout(second, second.getColumns(), numRow / 2);
          final PageLayout tmpsnd = new PageLayout(first);
          layouts.add(new SegmentBuilder(false, tmpfst, tmpsnd));
        }
      }
    }
  }


  //-------------------------------------------------------------------------------------
  // 2つのブロックを（horizontal と逆の方向に）結合したレイアウトを加える
  //-------------------------------------------------------------------------------------
  public final void addMerges(final ArrayList<Layout> layouts) {
    // The axis flag given to both blocks is !horizontal, the direction opposite to the
    // arrangement. Nothing is added unless both blocks return true from isEvenAxis for it; then
    // exactly one MergedBlock keeps the current orientation.
    final boolean rows = !horizontal; // 結合する方向
    if( first.isEvenAxis(rows) && second.isEvenAxis(rows) ){
      final PageLayout fst = new PageLayout(rows, first);
      final PageLayout snd = new PageLayout(rows, second);

      layouts.add(new MergedBlock(horizontal, fst, snd));
    }
  }

  //--------------------------------------------------------------
  // 2つのブロックの半幅・半高さを求める
  //--------------------------------------------------------------
  @Override
  public final double[] computeExtents(final PanelModel prop) {
    // isSquare uses exact double equality of base with volume and of corner with length. In
    // computeSegments it decides whether the pair may be reported as one shared box and whether
    // the second resizing pass runs.
    final boolean isSquare
            = prop.getBase()   == prop.getVolume() &&
              prop.getCorner() == prop.getLength();

    return computeSegments(isSquare, prop.getBase(), prop.getCorner());
  }

  private double[] computeSegments(
          final boolean isSquare, final double width, final double length)
  {
    // Both blocks are first measured with the true flag, four values each. Entries 0 and 2 serve
    // as the x bounds and entries 1 and 3 as the y bounds, since their differences are used as
    // widths and heights below.
    double[] halfExtents = first.computeHalfExtentsAt(true, width, length);
    double[] tmp = second.computeHalfExtentsAt(true, width, length);

    // The result has 4 entries only when isSquare holds and both blocks share the value at index 1
    // (index 0 when stacked). Otherwise it has 8 entries, first's four followed by second's, each
    // placed again along the joining axis.
    if( horizontal ){
      final double fstWidth = halfExtents[2] - halfExtents[0];
      final double sndWidth = tmp[2] - tmp[0];
      final double halfTotalWidth = 0.5 * (fstWidth + sndWidth);
      // In the shared case only the joining axis is widened to the combined half width, and the
      // cross-axis values stay first's. Example: widths 4 and 2 set entries 0 and 2 to -3 and +3.
      if( isSquare && (halfExtents[1] == tmp[1]) ){
        halfExtents[0] = -halfTotalWidth;
        halfExtents[2] = +halfTotalWidth;
      }
      else{
        final double[] allHalf = new double[8];
        System.arraycopy(halfExtents,  0, allHalf, 0, 4);
        System.arraycopy(tmp   ,  0, allHalf, 4, 4);
        // The blocks are placed edge to edge around the origin. Example: widths 4 and 2 give
        // halfTotalWidth 3, so first spans [-3, 1] and second spans [1, 3]. ensureCells shifts the cells
        // by the same amounts.
        allHalf[2] -= allHalf[0] + halfTotalWidth;
        allHalf[0] = -halfTotalWidth;

        allHalf[4] += halfTotalWidth - allHalf[6];
        allHalf[6] = +halfTotalWidth;

        halfExtents = allHalf;
      }
    }
    else{
      final double fstHeight = halfExtents[3] - halfExtents[1];
      final double sndHeight = tmp[3] - tmp[1];
      final double halfTotalHeight = 0.5 * (fstHeight + sndHeight);
      if( isSquare && (halfExtents[0] == tmp[0]) ){
        halfExtents[1] = -halfTotalHeight;
        halfExtents[3] = +halfTotalHeight;
      }
      else{
        final double[] allHalf = new double[8];
        System.arraycopy(halfExtents,  0, allHalf, 0, 4);
        System.arraycopy(tmp   ,  0, allHalf, 4, 4);
        // Same edge-to-edge placement along y: heights 4 and 2 give first [-3, 1] in entries 1 and
        // 3, and second [1, 3] in entries 5 and 7.
        allHalf[3] -= allHalf[1] + halfTotalHeight;
        allHalf[1] = -halfTotalHeight;

        allHalf[5] += halfTotalHeight - allHalf[7];
        allHalf[7] = +halfTotalHeight;

        halfExtents = allHalf;
      }
    }

    // This branch only ever sees the 8-entry array, because the 4-entry form requires isSquare.
    // Each block's two ranges are resized about their centers to the extents reported with the
    // false flag: entries 0 to 3 for first, 4 to 7 for second.
    if( !isSquare ){
      tmp = first.computeHalfExtentsAt(false, width, length);
      adjustPair(0, tmp, 0, halfExtents);
      adjustPair(1, tmp, 1, halfExtents);

      tmp = second.computeHalfExtentsAt(false, width, length);
      adjustPair(0, tmp, 4, halfExtents);
      adjustPair(1, tmp, 5, halfExtents);
    }

    return halfExtents;
  }

  /**
   * Resizes the range halfExtents[head]..halfExtents[head+2] to the width of half[index]..half[index+2]
   * without moving its center. Example: [-3, 1] with target width 3 gives diff 0.5 and [-2.5,
   * 0.5].
   */
  private static void adjustPair(
          final int index, final double[] half, final int head, final double[] halfExtents
  ) {
    // A target wider than the current range gives a negative diff, so both ends move outward.
    // Example: [-3, 1] with target width 6 gives diff -1 and [-4, 2].
    final double thickness = halfExtents[head + 2] - halfExtents[head];
    final double buffer = half[index + 2] - half[index];
    final double diff = 0.5 * (thickness - buffer);
    halfExtents[head + 2] -= diff;
    halfExtents[head    ] += diff;
  }

  public final CoverCandidate buildResult(
      final double[] halfBase,
      final PanelModel prop, final Vertex[] verRef) {
    // Passes this layout's cells in the first slot and the caller's vertices in the last. halfBase
    // is handed to bestOf unchanged.
    return CoverCandidate.bestOf(ensureCells(),
            prop.getDepth(), prop.getArea(), prop.getHeight(), halfBase, verRef);
  }

  public final CoverCandidate buildResultFromCells(
      final Vertex[] verRef, final boolean isSquare, final PanelModel prop) {
    // Reverses buildResult's roles: the given vertices fill the first slot and this layout's cells
    // the last. The half extents are recomputed from prop with the caller's isSquare flag.
    return CoverCandidate.bestOf(verRef,
            prop.getDepth(), prop.getArea(), prop.getHeight(),
            computeSegments(isSquare, prop.getBase(), prop.getCorner()), cells);
  }

  /**
   * Returns the array stored by the last updateCandidates call itself, or null before the first
   * call.
   */
  @Override
  public final CoverCandidate[] candidates() { return solutions; }

  //--------------------------------------------------------------
  // セル数が同じレイアウトとの組み合わせから候補を作り直す
  //--------------------------------------------------------------
  @Override
  public final void updateCandidates(
      final boolean flip,
      final PanelModel prop, final ArrayList<SceneSampler> spList){
    // leftRightFlip is the same test as isSquare in computeExtents, so halfBase equals what
    // computeExtents would return for prop.
    final boolean leftRightFlip
            = prop.getBase()   == prop.getVolume() &&
              prop.getCorner() == prop.getLength();

    // Called before the loop so that copyCells, which reads the cells field directly, finds the
    // array already built.
    ensureCells();
    final double[] halfBase
        = computeSegments(leftRightFlip, prop.getBase(), prop.getCorner());

    final ArrayList<CoverCandidate> ccList = new ArrayList<>();

    // Scenes whose cell count differs from size are skipped entirely. When none match, solutions
    // becomes whatever sortCandidates returns for an empty list.
    for( final SceneSampler item : spList ){
      final Layout parts = item.getScene();

      // セルの個数が合わないものは無視
      if( parts.cellCount() == this.size ){
        final Vertex[] verRef;
        final double[] halfSide;

        // Pairing this layout with itself uses a fresh copy whose vertices carry -1 for both
        // indices, and no side extents. Other scenes lend their own cells and, only when flip is
        // set, their own extents.
        if( parts == this ){
          verRef = copyCells();
          halfSide = null;
        }
        else{
          verRef = parts.cells();
          if( flip ){
            halfSide = parts.computeExtents(prop);
          }else{
            halfSide = null;
          }
        }

        final CoverCandidate tmp = CoverCandidate.bestWithFallback(
                halfSide, ensureCells(), prop, halfBase, verRef);
        if( tmp.hasArea() ){ ccList.add(tmp); }
      }
    }

    // solutions is replaced as a whole while selectedIndex keeps its old value; currentCandidate
    // later clamps that index into the new range.
    solutions = CoverCandidate.sortCandidates(ccList);
  }


  //--------------------------------------------------------------
  // レイアウト全体を含む境界ボックスの幅
  //--------------------------------------------------------------
  private double totalWidth(){
    // Side by side the widths add; stacked, the wider block sets the width. Example: widths 4 and
    // 2 give 6 horizontally and 4 vertically.
    final double fstTotalWidth = first.getTotalWidth();

    final double width;
    if( horizontal ){
      width = fstTotalWidth + second.getTotalWidth();
    }
    else{
      width = Math.max(fstTotalWidth, second.getTotalWidth());
    }

    return width;
  }

  @Override
  public final double[] xRange(final PanelModel prop) {
    // The range is centered on zero and prop is not read. Example: a total width of 6 gives [-3,
    // 3].
    final double wdth = totalWidth();
    return new double[]{- 0.5 * wdth, +0.5 * wdth};
  }

  //--------------------------------------------------------------
  // レイアウト全体を含む境界ボックスの高さ
  //--------------------------------------------------------------
  private double totalHeight(){
    final double fstTotalHeight = first.getTotalHeight();

    final double height;
    if( horizontal ){
      height = Math.max(fstTotalHeight, second.getTotalHeight());
    }
    else{
      height = fstTotalHeight + second.getTotalHeight();
    }

    return height;
  }

  @Override
  public final double[] yRange(final PanelModel prop) {
    // Centered on zero like xRange. Stacked heights 4 and 2 total 6 and give [-3, 3].
    final double hght = totalHeight();
    return new double[]{- 0.5 * hght, +0.5 * hght};
  }


  //--------------------------------------------------------------
  // 現在のセルの頂点のコピー
  //--------------------------------------------------------------
  private Vertex[] copyCells(){
    // Requires cells to be built already. The result is a new array of new Vertex objects, so
    // changes made to it do not reach the cells array.
    final Vertex[] ans = new Vertex[cells.length];
    for( int idx = 0; idx < cells.length; idx++ ){
      //　　添字をいずれも -1 としてコピーする
      ans[idx] = new Vertex(-1, -1, cells[idx]);
    }

    return ans;
  }

  //--------------------------------------------------------------
  // 2つのブロックの頂点を並べる方向にずらして1つの配列にまとめる
  //--------------------------------------------------------------
  private Vertex[] ensureCells(){
    // The array is built on the first call and returned again on every later call. Any change a
    // caller makes to it or to its vertices is therefore seen by every later user.
    if( cells == null ){
      cells = new Vertex[size];
      if( horizontal ){
        final int firstLength;

        // first
        {
          // Shifting first by minus half of second's width and second by plus half of first's
          // moves their centers (W1 + W2) / 2 apart, the distance at which two blocks centered on
          // the origin just touch. Example: widths 4 and 2 shift first by -1 to [-3, 1] and second
          // by +2 to [1, 3].
          final double offsetX = -0.5 * second.getTotalWidth();
          final Vertex[] ptsfst = first.buildSlots();
          for( final Vertex vtx : ptsfst ){
            vtx.shiftX(offsetX);
          }

          // first's vertices fill the front of the array and second's follow from firstLength.
          // createResult and createSplitResult rely on this order, comparing an index against
          // first.cellCount() to tell the blocks apart.
          System.arraycopy(ptsfst, 0, cells, 0, ptsfst.length);
          firstLength = ptsfst.length;
        }

        // second
        {
          final double offsetX = 0.5 * first.getTotalWidth();
          final Vertex[] ptssnd = second.buildSlots();
          for( final Vertex vtx : ptssnd ){
            vtx.shiftX(offsetX);
          }

          System.arraycopy(ptssnd, 0, cells, firstLength, ptssnd.length);
        }
      }
      else{
        final int firstLength;

        // first
        {
          // The same placement along y: heights 4 and 2 shift first by -1 and second by +2.
          final double offsetY = -0.5 * second.getTotalHeight();
          final Vertex[] ptsfst = first.buildSlots();
          for( final Vertex vtx : ptsfst ){
            vtx.shiftY(offsetY);
          }

          System.arraycopy(ptsfst, 0, cells, 0, ptsfst.length);
          firstLength = ptsfst.length;
        }

        // second
        {
          final double offsetY = 0.5 * first.getTotalHeight();
          final Vertex[] ptssnd = second.buildSlots();
          for( final Vertex vtx : ptssnd ){
            vtx.shiftY(offsetY);
          }

          System.arraycopy(ptssnd, 0, cells, firstLength, ptssnd.length);
        }
      }
    }

    return cells;
  }

  @Override
  public final double loadHeight(final PanelModel prop) {
    // The load height is the ply count times the unit height, independent of how the two blocks
    // are arranged.
    return prop.getPlyCount() * prop.getHeight();
  }

  @Override
  public final int cellCount() { return size; }

  @Override
  public final int cellCountScaled(final int mag) { return size * mag; }


  //--------------------------------------------------------------
  // base[sourceIndex] の値を上限つきで fillers[targetIndex] に振り分ける補助メソッド
  //--------------------------------------------------------------
  private static void shiftCell(
      final int numSeg, final double halfLength,
      final int sourceIndex, final double[] base,
      final int targetIndex, final double[] fillers
  ){
    // Moves as much of base[sourceIndex] as the cap halfLength * numSeg allows into
    // fillers[targetIndex], dividing by numSeg, and leaves the rest in base. Example: value -10,
    // halfLength 2 and numSeg 3 cap the move at -6, so base keeps -4 and the filler gains -2. A
    // zero value moves nothing.
    final double value = base[sourceIndex];
    if( value < 0.0 ){
      final double diff = Math.max(value, -halfLength * numSeg);
      base[sourceIndex] -= diff;
      fillers[targetIndex] += diff / numSeg;
    }
    else if( 0.0 < value ){
      final double diff = Math.min(value, +halfLength * numSeg);
      base[sourceIndex] -= diff;
      fillers[targetIndex] += diff / numSeg;
    }
  }

  private static void applyShift(
      final PageLayout layout, final int count,
      final double[] half,
      final double offsetX, final double offsetY,
      final int originIndex, final double[] base, final double[] sum
  ) {
    // Inside this helper, half is the caller's base array, base receives the unit half sizes and
    // sum the weighted totals. Each block writes offsetX then offsetY into the two slots at
    // originIndex and adds count times half[0] and half[1] to sum[0] and sum[1]; a portrait block
    // swaps both pairs.
    if( layout.isPortrait() ){
      base[originIndex] = offsetY;
      base[originIndex + 1] = offsetX;
      sum[0] += count * half[1];
      sum[1] += count * half[0];
    } else {
      base[originIndex] = offsetX;
      base[originIndex + 1] = offsetY;
      sum[0] += count * half[0];
      sum[1] += count * half[1];
    }
  }

  //--------------------------------------------------------------
  // （horizontal に応じて）横または縦に並べたときの Track を作る
  // 領域に収まらないときは null
  //--------------------------------------------------------------
  public final Track createResult(
      final int head, final double[] base, final FrameSpec rect
  ) {
    final int countFirst  = first.cellCount();
    final int countSecond = second.cellCount();

    // After the two applyShift calls, fillers slots 0 and 1 belong to first and slots 2 and 3 to
    // second. sum holds the cell-count-weighted totals of base's first two entries.
    final double halfWidth  = 0.5 * rect.unitWidth;
    final double halfHeight = 0.5 * rect.unitHeight;
    final double[] fillers = new double[4];
    final double[] sum = new double[2];
    applyShift(first, countFirst, base, halfWidth, halfHeight, 0, fillers, sum);
    applyShift(second, countSecond, base, halfWidth, halfHeight, 2, fillers, sum);

    if( horizontal ){
      // When the heights differ, part of sum[1] moves into the shorter block's filler, capped at
      // half the height gap per cell. Example: heights 6 and 10 give diffHeight 2, so with 3 cells
      // in first at most 6 leaves sum[1] and fillers[1] gains up to 2. Equal heights move nothing.
      final double diffHeight = 0.5 * (second.getTotalHeight() - first.getTotalHeight());
      if( 0.0 < diffHeight ){
        shiftCell(countFirst, diffHeight, 1, sum, 1, fillers);
      }
      else if( diffHeight < 0.0 ){
        shiftCell(countSecond, -diffHeight, 1, sum, 3, fillers);
      }
    }
    else{
      final double diffWidth = 0.5 * (first.getTotalWidth() - second.getTotalWidth());
      // The same step on x. With equal widths diffWidth is zero, the cap is zero, and the else
      // branch changes nothing.
      if( diffWidth < 0.0 ){
        shiftCell(countFirst, -diffWidth, 0, sum, 0, fillers);
      }
      else{
        shiftCell(countSecond, diffWidth, 0, sum, 2, fillers);
      }
    }

    final Track tmp = new Track(
        head, countFirst, fillers, rect, ensureCells()
    );

    //　　中心の平均をとる
    final int numUnit = countFirst + countSecond;
    // sum becomes the mean over all cells of what remains after the capped parts moved out.
    // adjustWithin decides from it whether the track fits, and a false result makes the method
    // return null.
    sum[0] /= numUnit;
    sum[1] /= numUnit;

    final Track renewed;
    if( tmp.adjustWithin(sum) ){
      renewed = tmp;
    }
    else{
      renewed = null;
    }

    return renewed;

  }

  //--------------------------------------------------------------
  // 領域以内にいるときだけ新しく作った Track を渡す，Split 用
  //--------------------------------------------------------------
  public final Track createSplitResult(
      final FrameSpec unit, final int head,
      final double[] base, final int diff){
    // Tries every way of choosing diff of the combined cells. Chosen cells count head + 1 times
    // and the rest head times in countL and countR. Each choice is scored by how far the weighted
    // buffer stays inside the frame's spare room, and a Track is built from the best choice only
    // if its score is not negative.
    final int countFirst  = first.cellCount();
    final int countSecond = second.cellCount();

    final double halfWidth  = 0.5 * unit.unitWidth;
    final double halfHeight = 0.5 * unit.unitHeight;
    final double[] fillers = new double[4];
    final double[] bufer = new double[2];
    applyShift(first, countFirst, base, halfWidth, halfHeight, 0, fillers, bufer);
    applyShift(second, countSecond, base, halfWidth, halfHeight, 2, fillers, bufer);

    // 全頂点の分をバッファに加える
    final Vertex[] vtxRef = ensureCells();
    for( int idx = 0; idx < vtxRef.length; idx++ ){
      vtxRef[idx].addTo(bufer);
    }
    bufer[0] *= head;
    bufer[1] *= head;

    // 一番良い配置のための補助変数
    final double[] bestFills = new double[4]; // 先の fill は壊さない
    final double[] bestBufer = new double[2];

    // 一時作業用変数
    final double[] work = new double[4];       // 先の fill は壊さない
    final double[] workBufer = new double[2];

    // 余裕の上限
    final double normX = 0.5 * (head * vtxRef.length + diff);
    final double normY = 0.5 * (head * vtxRef.length + diff);
    // normX and normY are half the total weight: head per cell plus one per chosen cell. A score
    // is nonnegative exactly when |workBufer| / norm stays within the frame size minus the pair's
    // total size on both axes. Example: head 2, 5 cells and diff 1 give norm 5.5.
    final double maxX = normX * (unit.width  - totalWidth());
    final double maxY = normY * (unit.height - totalHeight());

    // 最良を選択
    double answer = -Double.MAX_VALUE;
    BitSet bestSelect = null;

    final int mode;
    double difference = 0.0; // fillers[] へ移動させる量
    // mode picks which filler absorbs the size gap: 1 or 2 when stacked and first is narrower or
    // wider, 3 or 4 side by side when first is shorter or taller, and 0 when the sizes are equal.
    // difference is half the gap; example: heights 6 and 10 give mode 3 and difference 2.
    if( horizontal ){
      difference = first.getTotalHeight() - second.getTotalHeight();
      if( difference < 0.0 ){
        mode = 3;
        difference = -0.5 * difference;
      }
      else if( 0.0 < difference ){
        mode = 4;
        difference = +0.5 * difference;
      }
      else{ mode = 0; }
    }
    else{
      difference = first.getTotalWidth() - second.getTotalWidth();
      if( difference < 0.0 ){
        mode = 1;
        difference = -0.5 * difference;
      }
      else if( 0.0 < difference ){
        mode = 2;
        difference = +0.5 * difference;
      }
      else{ mode = 0; }
    }

    // select BitSet を順に変化させて配置を探索させる
    BitSet select = new BitSet(vtxRef.length);
    // The first combination selects cells 0 to diff - 1. Each selected cell adds its offset to
    // bufer and one more count to its block, found by comparing its index with countFirst.
    select.set(0, diff);
    int countL = countFirst * head;
    int countR = countSecond * head;
    for( int idx = 0; idx < diff; idx++ ){
      vtxRef[idx].addOffset(base, bufer);
      if( idx < countFirst ){ countL++; }
      else                  { countR++; }
    }

    boolean isValid;
    do {
      // work and workBufer are fresh copies on each pass, so the mode shift never builds up in
      // fillers or bufer across combinations.
      System.arraycopy(fillers, 0, work, 0, 4);
      System.arraycopy(bufer, 0, workBufer, 0, 2);

      switch (mode) {
        case 1: {
          shiftCell(countL, difference, 0, workBufer, 0, work);
          break;
        }
        case 2: {
          shiftCell(countR, difference, 0, workBufer, 2, work);
          break;
        }
        case 3: {
          shiftCell(countL, difference, 1, workBufer, 1, work);
          break;
        }
        case 4: {
          shiftCell(countR, difference, 1, workBufer, 3, work);
          break;
        }
        default: { break; }
      }

      final double score = Math.min(maxX - Math.abs(workBufer[0]),
              maxY - Math.abs(workBufer[1]));
      // Only a strictly higher score replaces the best, so among ties the earliest combination
      // wins. The selection is cloned because select keeps changing.
      if( answer < score ){
        answer = score;
        bestSelect = (BitSet)select.clone();
        System.arraycopy(work, 0, bestFills, 0, 4);

        bestBufer[0] = workBufer[0];
        bestBufer[1] = workBufer[1];
      }

      // BitSet の順次更新
      //　　先頭の連続した 1 の最後を右隣へ移し，それより前の 1 を先頭に詰める
      isValid = false;
      // Steps through every diff-element subset of the cells in colexicographic order, updating
      // bufer and the counts only for bits that change. Example with 4 cells and diff 2: {0,1},
      // {0,2}, {1,2}, {0,3}, {1,3}, {2,3}; the loop ends when the leading run reaches the last
      // cell.
      final int low = select.nextSetBit(0);
      final int high = select.nextClearBit(low + 1);
      if( high < vtxRef.length ){
        isValid = true;
        final int offset = high - 1 - low;

        // 状態が変わる bit だけ頂点を移動させる
        final BitSet toggle = new BitSet(high);
        // toggle marks the positions below high whose bit differs between the current set and the
        // new prefix [0, offset). Set ones are about to be cleared and get their offset
        // subtracted; clear ones get it added.
        toggle.set(0, offset);
        toggle.xor(select);
        for( int pos = toggle.nextSetBit(0);
             0 <= pos && pos < high;
             pos = toggle.nextSetBit(pos + 1)) {
          if( select.get(pos) ){
            vtxRef[pos].subtractOffset(base, bufer);
            if( pos < countFirst ){ countL--; } else { countR--; }
          }else{
            vtxRef[pos].addOffset(base, bufer);
            if( pos < countFirst ){ countL++; } else { countR++; }
          }
        }

        select.set(0, offset);      // [0,offset) を 1 にする
        select.clear(offset, high); // [offset,high) を 0 にする
        select.set(high);           // high を 1 にする
        vtxRef[high].addOffset(base, bufer);
        if( high < countFirst ){ countL++; } else { countR++; }
      }

    }while( isValid );

    Track renewed = null;
    // A negative best score means no combination fit the spare room, and null is returned without
    // building a Track.
    if( 0.0 <= answer ){
      // 現在得ている最良の配置をセットする
      final int[] indicies = new int[diff];
      // The chosen cell indices are collected in ascending order from the best selection.
      int now = -1;
      for( int count = 0; count < indicies.length; count++ ){
        now = bestSelect.nextSetBit(now + 1);
        indicies[count] = now;
      }

      renewed = new Track(head, indicies, countFirst, bestFills, unit, vtxRef);

      // bestBufer is divided by the same norms that scaled maxX and maxY before adjustWithin
      // checks it; a failed check also gives null.
      bestBufer[0] = bestBufer[0] / normX;
      bestBufer[1] = bestBufer[1] / normY;
      if( !renewed.adjustWithin(bestBufer) ){
        renewed = null;
      }
    }

    return renewed;
  }


  //--------------------------------------------------------------
  // 列または行で2つに分けたレイアウトのうち，numUnit を超えるものを
  // リストに加える
  //--------------------------------------------------------------
  public static void addDivisions(final int numUnit,
                                  final PanelModel prop, final double width, final double height,
                                  final ArrayList<Layout> ans) {
    // Tries every column cut from numCol - 1 down to 1, then every row cut, keeping only cuts
    // whose two parts hold more than numUnit cells. Each tile from TileSpec.enumerateFits that
    // passes the expand check yields one PairedBlock. Entries from top on are then deduplicated,
    // and earlier entries of ans are left alone.
    final int top = ans.size(); // 追加する要素の開始位置

    final PageLayout box = new PageLayout(prop, width, height);
    int column, row;
    final int numCol = box.getColumns();
    final int numRow = box.getRows();
    PageLayout left = null;
    PageLayout right = null;
    int rightNum;
    int leftNum;
    int loop;

    // Cuts at 0 and at numCol are excluded, so a box with a single column yields no column splits.
    for( column = numCol - 1; 0 < column; column-- ){
      left  = new PageLayout(box, column, numRow);
      right = new PageLayout(box, numCol - column, numRow);

      rightNum = right.cellCount();
      leftNum = left.cellCount();
      if( (leftNum + rightNum) <= numUnit ){ continue; }

      final TileSpec q = new TileSpec(column, numRow, right.getColumns(), right.getRows());
      final ArrayList<TileSpec> qArray = TileSpec.enumerateFits(q, numUnit);
      for( final TileSpec tile : qArray ){
        // Column cuts keep only tiles that canExpandHeight; row cuts keep only those that
        // canExpandWidth.
        if( !tile.canExpandHeight() ){ continue; }
        left  = new PageLayout(left, tile.width, tile.height);
        right = new PageLayout(right, tile.offsetX, tile.offsetY);
        ans.add(new PairedBlock(true, left, right));
      }
    } // end of for(column)

    for( row = numRow - 1; 0 < row; row-- ) {
      // left block
      left  = new PageLayout(box, numCol, row);
      right = new PageLayout(box, numCol, numRow - row);

      rightNum = right.cellCount();
      leftNum = left.cellCount();
      if( (leftNum + rightNum) <= numUnit ){ continue; }

      final TileSpec q = new TileSpec(numCol, row, right.getColumns(), right.getRows());
      final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

      loop = qa.size();
      for( int count = 0; count < loop; count++ ){
        final TileSpec tile = qa.get(count);
        if( !tile.canExpandWidth() ){ continue; }
        left  = new PageLayout(left, tile.width, tile.height);
        right = new PageLayout(right, tile.offsetX, tile.offsetY);
        ans.add(new PairedBlock(false, left, right));
      }
    }
    removeDuplicates(top, ans);
  }

  //--------------------------------------------------------------
  // addDivisions と同じ列挙を PageLayout(width, height, prop) について行う
  //--------------------------------------------------------------
  public static void addDivisionsFlipped(
      final int numUnit,
      final PanelModel prop, final double width, final double height,
      final ArrayList<Layout> ans) {
    // Same enumeration as addDivisions. Only the box comes from the PageLayout(width, height,
    // prop) constructor, so its column and row counts can differ.
    final int top = ans.size(); // 追加する要素の開始位置

    final PageLayout box = new PageLayout(width, height, prop);
    int column, row;
    final int numCol = box.getColumns();
    final int numRow = box.getRows();
    PageLayout left = null;
    PageLayout right = null;
    int rightNum;
    int leftNum;
    int loop;

    for( column = numCol - 1; 0 < column; column-- ){
      left  = new PageLayout(box, column, numRow);
      right = new PageLayout(box, numCol - column, numRow);

      rightNum = right.cellCount();
      leftNum = left.cellCount();
      if( (leftNum + rightNum) <= numUnit ){ continue; }

      final TileSpec q = new TileSpec(column, numRow, right.getColumns(), right.getRows());
      final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);
      loop = qa.size();
      for( int count = 0; count < loop; count++ ){
        final TileSpec tile = qa.get(count);
        if( !tile.canExpandHeight() ){ continue; }
        left  = new PageLayout(left, tile.width, tile.height);
        right = new PageLayout(right, tile.offsetX, tile.offsetY);
        ans.add(new PairedBlock(true, left, right));
      }
    } // end of for(column)

    for( row = numRow - 1; 0 < row; row-- ) {
      // left block
      left  = new PageLayout(box, numCol, row);
      right = new PageLayout(box, numCol, numRow - row);

      rightNum = right.cellCount();
      leftNum = left.cellCount();
      if( (leftNum + rightNum) <= numUnit ){ continue; }

      final TileSpec q = new TileSpec(numCol, row, right.getColumns(), right.getRows());
      final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

      loop = qa.size();
      for( int count = 0; count < loop; count++ ){
        final TileSpec tile = qa.get(count);
        if( !tile.canExpandWidth() ){ continue; }
        left  = new PageLayout(left, tile.width, tile.height);
        right = new PageLayout(right, tile.offsetX, tile.offsetY);
        ans.add(new PairedBlock(false, left, right));
      }
    }
    removeDuplicates(top, ans);
  }

  //--------------------------------------------------------------
  // 向きとブロックごとのセル数が同じリスト要素を消す
  //--------------------------------------------------------------
  private static void removeDuplicates(final int top, final ArrayList<Layout> ans){
    // Two entries count as duplicates when they share orientation and per-block cell counts, even
    // if their block shapes differ. Scanning from the end and comparing each entry only with
    // earlier ones keeps the first occurrence, and removing at column shifts only entries already
    // checked. Every entry from top on must be a PairedBlock, or the cast throws; a 4+2 split is
    // not a duplicate of a 2+4 split.
    PairedBlock lhs;
    PairedBlock rhs;
    boolean repeat;

    for( int column = ans.size() - 1; top < column; column-- ) {
      rhs = (PairedBlock) ans.get(column);
      for( int count = top; count < column; count++ ) {
        lhs = (PairedBlock)ans.get(count);
        repeat = lhs.horizontal == rhs.horizontal &&
                rhs.first.cellCount()  == lhs.first.cellCount() &&
                rhs.second.cellCount() == lhs.second.cellCount();
        if( repeat ){
          ans.remove(column);
          break;
        }
      }
    }
  }


  //--------------------------------------------------------------
  // addDivisions と同じ列挙を寸法指定の PageLayout について行う
  // flip のときは各ブロックに markWide を適用する
  //--------------------------------------------------------------
  public static void addDivisionsWithTransform(
      final int numUnit,
      final double lenX, final double lenY, final boolean flip,
      final double width, final double height, final ArrayList<Layout> ans) {
    // Same enumeration as addDivisions over a box built from lenX, lenY, width and height. With
    // flip, markWide is applied to both blocks of each pair before the pair is stored.
    final int top = ans.size(); // 追加する要素の開始位置

    final PageLayout box = new PageLayout(lenX, lenY, width, height);
    int column, row;
    final int numCol = box.getColumns();
    final int numRow = box.getRows();
    PageLayout left = null;
    PageLayout right = null;
    int rightNum;
    int leftNum;
    int loop;

    for( column = numCol - 1; 0 < column; column-- ){
      left  = new PageLayout(box, column, numRow);
      right = new PageLayout(box, numCol - column, numRow);

      rightNum = right.cellCount();
      leftNum = left.cellCount();
      if( (leftNum + rightNum) <= numUnit ){ continue; }

      final TileSpec q = new TileSpec(column, numRow, right.getColumns(), right.getRows());
      final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

      loop = qa.size();
      for( int count = 0; count < loop; count++ ){
        final TileSpec tile = qa.get(count);
        if( !tile.canExpandHeight() ){ continue; }
        left  = new PageLayout(left, tile.width, tile.height);
        right = new PageLayout(right, tile.offsetX, tile.offsetY);
        if( flip ){
          left.markWide();
          right.markWide();
        }
        ans.add(new PairedBlock(true, left, right));
      }
    } // end of for(column)

    for( row = numRow - 1; 0 < row; row-- ){
      // left block
      left  = new PageLayout(box, numCol, row);
      right = new PageLayout(box, numCol, numRow - row);

      rightNum = right.cellCount();
      leftNum = left.cellCount();
      if( (leftNum + rightNum) <= numUnit )
      { continue; }

      final TileSpec q = new TileSpec(numCol, row, right.getColumns(), right.getRows());
      final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

      loop = qa.size();
      for( int count = 0; count < loop; count++ ){
        final TileSpec tile = qa.get(count);
        if( !tile.canExpandWidth() ){ continue; }
        left  = new PageLayout(left, tile.width, tile.height);
        right = new PageLayout(right, tile.offsetX, tile.offsetY);
        if( flip ){
          left.markWide();
          right.markWide();
        }
        ans.add(new PairedBlock(false, left, right));
      }
    }
    removeDuplicates(top, ans);
  }

  //--------------------------------------------------------------
  // フレームから分割するパターン
  //--------------------------------------------------------------
  public static void addDivisionsFromFrame(
      final int numUnit,
      final PanelModel cube, final double width, final double height,
      final ArrayList<Layout> ans) {
    // The left block takes the first column or row count of the box, and the right block is built
    // from left over the remaining length rest rather than from a grid cut. Totals equal to
    // numUnit are added as they are; larger totals go through enumerateFits, skipping tiles with
    // any size or offset not positive; smaller totals add nothing.
    final int top = ans.size(); // 追加する要素の開始位置

    final PageLayout box = new PageLayout(cube, width, height);
    int column, row;
    final int numCol = box.getColumns();
    final int numRow = box.getRows();
    final double volume = cube.getVolume();
    final double deltaX = width - 0.5 * (cube.getDepth() + volume);
    final double deltaY = height - 0.5 * (cube.getArea() + cube.getLength());

    PageLayout left = null;
    PageLayout right = null;
    int numMax;

    // rest starts as the length left after the frame margins and drops by volume for each further
    // column; the loop stops once it falls below area. Example: width 100, depth 10, volume 20,
    // length 30 and area 10 give deltaX 85 and rest 75, 55, 35, 15 for columns 1 to 4.
    double rest = deltaX - 0.5 * (cube.getLength() - cube.getArea());

    for( column = 1; column <= numCol && cube.getArea() <= rest; column++, rest -= volume ){
      left  = new PageLayout(box, column, numRow);
      right = new PageLayout(left, rest, height);

      numMax = left.cellCount() + right.cellCount();
      if( numMax == numUnit ){
        ans.add(new PairedBlock(true, left, right));
      }
      else if( numUnit < numMax ){
        final TileSpec q = new TileSpec(column, numRow, right.getColumns(), right.getRows());
        final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

        for( final TileSpec tile : qa ){
          left  = new PageLayout( left, tile.width, tile.height);
          right = new PageLayout(right, tile.offsetX, tile.offsetY);
          if( tile.width <= 0 || tile.height <= 0 ||
              tile.offsetX <= 0 || tile.offsetY <= 0 )
          { continue; }

          ans.add(new PairedBlock( true, left, right));
        } // end of for over Fitting states
      } // end of else for numUnit < numMax
    } // end of for over possible columns.


    // Rows follow the same scheme: start from deltaY minus half of volume minus depth, drop by
    // length per row, and stop once rest falls below depth.
    rest = deltaY;
    rest -= 0.5 * (volume - cube.getDepth());
    for( row = 1; row <= numRow && cube.getDepth() <= rest; row++, rest -= cube.getLength() ){
      left = new PageLayout(box, numCol, row);
      right = new PageLayout(left, width, rest);

      numMax = left.cellCount() + right.cellCount();
      if( numMax == numUnit ){
        ans.add(new PairedBlock(false, left, right));
      }
      else if( numUnit < numMax ){
        final TileSpec q = new TileSpec(numCol, row, right.getColumns(), right.getRows());
        final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

        for( final TileSpec tile : qa ){
          if( tile.width <= 0 || tile.height <= 0 ||
              tile.offsetX <= 0 || tile.offsetY <= 0 )
          { continue; }
          left = new PageLayout(left, tile.width, tile.height);
          right = new PageLayout(right, tile.offsetX, tile.offsetY);
          ans.add(new PairedBlock(false, left, right));
        } // end of for over Fitting states
      } // end of else for numUnit < numMax
    } // end of for over possible rows.

    removeDuplicates(top, ans);
  }

  //--------------------------------------------------------------
  // 矩形から分割するパターン
  //--------------------------------------------------------------
  public static void addDivisionsFromRect(
      final int numUnit,
      final double deltaX, final double deltaY,
      final double width, final double height,
      final ArrayList<Layout> ans
  ) {
    // Same scheme as addDivisionsFromFrame over a plain rectangle: deltaX and deltaY serve both as
    // the step sizes and as the stop thresholds.
    final PageLayout box = new PageLayout(deltaX, deltaY, width, height);
    int column, row;
    final int numCol = box.getColumns();
    final int numRow = box.getRows();
    PageLayout left = null;
    PageLayout right = null;
    int leftNum;
    int numMax;
    int loop;

    // Example: width 50, deltaX 10 and deltaY 8 give rest 40, 30, 20, 10 for columns 1 to 4, and
    // the next value 0 is below deltaY.
    double rest = width - deltaX;
    for( column = 1;
         column <= numCol && deltaY <= rest;
         column++, rest -= deltaX) {
      left  = new PageLayout(box, column, numRow);
      right = new PageLayout(left, rest, height);

      numMax = left.cellCount() + right.cellCount();
      if( numMax == numUnit ){
        ans.add(new PairedBlock(true, left, right));
      }
      else if( numUnit < numMax ){
        final TileSpec q = new TileSpec(column, numRow, right.getColumns(), right.getRows());
        final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

        for( final TileSpec tile : qa ){
          left  = new PageLayout( left, tile.width, tile.height);
          right = new PageLayout(right, tile.offsetX, tile.offsetY);
          if( tile.width <= 0 || tile.height <= 0 ||
              tile.offsetX <= 0 || tile.offsetY <= 0 )
          { continue; }

          ans.add(new PairedBlock( true, left, right));
        }
      }
    } // end of for over possible columns.


    rest = height - deltaY;
    for( row = 1; row <= numRow && deltaX <= rest; row++, rest -= deltaY ){
      left = new PageLayout(box, numCol, row);
      leftNum = left.cellCount();

      right = new PageLayout(left, width, rest);
      numMax = leftNum + right.cellCount();
      if( numMax == numUnit ){
        ans.add(new PairedBlock(false, left, right));
      }
      else if( numUnit < numMax ){
        final TileSpec q = new TileSpec(numCol, row, right.getColumns(), right.getRows());
        final ArrayList<TileSpec> qa = TileSpec.enumerateFits(q, numUnit);

        loop = qa.size();
        for( int count = 0; count < loop; count++ ) {
          final TileSpec tile = qa.get(count);
          if( tile.width <= 0 || tile.height <= 0 ||
              tile.offsetX <= 0 || tile.offsetY <= 0 )
          { continue; }
          left = new PageLayout(left, tile.width, tile.height);
          right = new PageLayout(right, tile.offsetX, tile.offsetY);
          ans.add(new PairedBlock(false, left, right));
        }
      } // end of else if( numUnit < numMax )
    } // end of for over possible rows.

    box.cellCount();
  }

  //--------------------------------------------------------------
  // フレームから分割するパターンのうち，セル数が最大のものだけを加える
  //--------------------------------------------------------------
  public static void addMinimalDivisions(
      int maxUnit,
      final PanelModel cube, final double width, final double height,
      final ArrayList<Layout> ans) {
    // Nothing is added when depth equals area and corner equals base. Otherwise the same column
    // and row cuts as addDivisionsFromFrame are walked, keeping only pairs whose total is largest
    // and at least maxUnit; they are appended to ans at the end.
    if( cube.getDepth()  == cube.getArea() &&
        cube.getCorner() == cube.getBase() )
    { return; }


    final ArrayList<Layout> layouts = new ArrayList<>();

    final PageLayout box = new PageLayout(cube, width, height);
    int column, row;
    final int numCol = box.getColumns();
    final int numRow = box.getRows();
    final double volume = cube.getVolume();
    final double offsetX = width - 0.5 * (cube.getDepth() + volume);
    final double offsetY = height - 0.5 * (cube.getArea() + cube.getLength());

    PageLayout left = null;
    PageLayout right = null;
    int leftNum;
    int rightNum;
    int numMax;

    double rest = offsetX - 0.5 * (cube.getLength() - cube.getArea());

    for( column = 1; column <= numCol && cube.getArea() <= rest; column++, rest -= volume ){
      left  = new PageLayout(box, column, numRow);
      right = new PageLayout(left,  rest, height);

      leftNum = left.cellCount();
      rightNum = right.cellCount();
      numMax = leftNum + rightNum;
      // maxUnit is a lower bound. Layouts below it are ignored, a larger total discards everything
      // gathered so far, and ties are all kept. Results gather in layouts, so entries already in
      // ans are never cleared.
      if( maxUnit <= numMax ){
        if( maxUnit < numMax ){
          layouts.clear();
          maxUnit = numMax;
        }

        layouts.add(new PairedBlock(true, left, right));
      }
    } // end of for over possible columns.


    // maxUnit carries over from the column loop, so a row split with a larger total discards the
    // column results too.
    rest = offsetY - 0.5 * (volume - cube.getDepth());
    for( row = 1; row <= numRow && cube.getDepth() <= rest; row++, rest -= cube.getLength() ){
      left  = new PageLayout(box, numCol, row);
      right = new PageLayout(left, width, rest);

      leftNum = left.cellCount();
      rightNum = right.cellCount();
      numMax = leftNum + rightNum;
      if( maxUnit <= numMax ){
        if( maxUnit < numMax ){
          layouts.clear();
          maxUnit = numMax;
        }

        layouts.add( new PairedBlock(false, left, right) );
      }
    }

    copyAll(layouts, ans);
  }

  /**
   * Appends every element of one to another in iteration order, leaving one unchanged.
   */
  private static void copyAll(final ArrayList<Layout> one, final ArrayList<Layout> another){
    for( final Layout tmp : one ){ another.add(tmp); }
  }

  /**
   * Returns the cells array itself, building it on first use.
   */
  @Override
  public final Vertex[] cells() { return ensureCells(); }

  @Override
  public final Vertex[] currentCells(){
    // Passes the stored index, not yet clamped, together with solutions, which stays null until
    // updateCandidates runs.
    return SceneSampler.selectFloors(selectedIndex, solutions);
  }

  /**
   * The index is stored as given; only currentCandidate clamps it.
   */
  @Override
  public final void setCandidateIndex(final int index) { selectedIndex = index; }

  @Override
  public final CoverCandidate currentCandidate() {
    CoverCandidate ans = null;

    // With no candidates the result is null and selectedIndex is left alone. Otherwise the index
    // is clamped and written back, so candidateIndex reports the clamped value afterwards.
    // Example: with 3 candidates, index 5 selects entry 2 and index -1 selects entry 0.
    if( solutions != null && 0 < solutions.length ){
      selectedIndex = Math.max(0, selectedIndex);
      selectedIndex = Math.min(solutions.length - 1, selectedIndex);
      ans = solutions[selectedIndex];
    }

    return ans;
  }

  /**
   * Returns the raw index, which may lie outside the candidate range until currentCandidate clamps
   * it.
   */
  @Override
  public final int candidateIndex() { return selectedIndex; }
}
