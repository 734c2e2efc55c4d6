package layout2;

// 長方形ブロックをグリッドで表したものから
// その境界線を含むサイズへ修正するためのクラス。
// &1: 上辺および上端より前方は空
// &2: 下辺および下端より後方は空
// &4: 左辺および左端より前方は空
// &8: 右辺および右端より後方は空

// 次の矢印で隣接マスの状況を表す。
// @f
//   ┌  ↑  ┐
//   ←     →
//   └  ↓  ┘
// @f
final class GridTracer {
  /**
   * cells is only read here; true marks a filled cell.
   */
  private boolean[][] cells;
  int[] rowRange = new int[2];
  int[] colRange = new int[2];

  // cs : サイズを調べるグリッドのセル配列、ｒs:セルの行別ID配列、ｃｓ：列別
  GridTracer(PalletPanel2 plot, boolean[][] cs, int[] rs, int[] cs2) {
    // 各行および各列のグリッドにおける範囲を求める。
    rowRange[0] = rs[0]; // 最小
    // The ranges start from the first and last IDs, so rs and cs2 are taken as non-empty and
    // sorted ascending.
    rowRange[1] = rs[rs.length - 1]; // 最大
    colRange[0] = cs2[0]; // 同上
    colRange[1] = cs2[cs2.length - 1]; // 同上
    cells = cs;

    // The bits are rebuilt on every pass: 1 means the top side is empty, 2 the bottom, 4 the left
    // and 8 the right. For example, 5 means the row above and the column to the left are both
    // empty.
    int edge = 0; // 空いている外側の辺を表すビット。
    // 拡大可能な間、各境界線からセル列をチェックする。
    do {
      edge = 0;
      // 上側の行が空なら上辺に、下側の行が空なら下辺に加える
      edge |= scanRowBits(rowRange[0] - 1, 1, edge);
      edge |= scanRowBits(rowRange[1] + 1, 2, edge);
      // 左側の列が空なら左辺に、右側の列が空なら右辺に加える
      edge |= scanColumnBits(colRange[0] - 1, 4, edge);
      edge |= scanColumnBits(colRange[1] + 1, 8, edge);
      // 何か一つでも計上されていれば、以降のチェックは、一つ外側から
      switch (edge) {
        case 1: // 境界の最上辺はない
          --rowRange[0]; // 最上辺を一つ上に設定
          break;
        case 2: // 境界の最下辺はない
          ++rowRange[1]; // 最下辺を一つ下に設定
          break;
        case 3: // 境界の最上辺、最下辺はない
          --rowRange[0]; // 最上辺を一つ上に設定
          ++rowRange[1]; // 最下辺を一つ下に
          break;
        case 4: // 境界の最左辺はない
          --colRange[0]; // 最左辺を一つ左側に
          break;
        case 5: // 境界の最左辺、最上辺はない
          // When two adjacent sides are empty, the corner cell between them lies outside both
          // scans, so that corner alone decides whether both sides may grow.
          if (!cellAt(-1, -1)) { // 左上の隅が空なら。
            --rowRange[0]; // 最上辺を上一つに
            --colRange[0]; // 最左辺を左一つに
          } else {
            edge = 0; // 隅が埋まっているので拡大を終える
          }
          break;
        case 6: // 境界の最左辺、最下辺はない
          if (!cellAt(1, -1)) { // 左下の隅が空なら。
            ++rowRange[1]; // 最下辺を下一つに
            --colRange[0]; // 最左辺を左一つに
          } else {
            edge = 0; // 隅が埋まっているので拡大を終える
          }
          break;
        case 7: // 境界の左辺、上辺、下辺はない
          // The column is tested before the rows grow, so it checks the two left corners of the
          // current range. The rows grow even when the column does not.
          if (isColumnEdgeClear(colRange[0] - 1)) {
            --colRange[0]; // 最左辺を左一つに
          }
          --rowRange[0]; // 最上辺を上一つ
          ++rowRange[1]; // 最下辺を下一つ
          break;
        case 8: // 境界の最右辺はない
          ++colRange[1]; // 最右辺を右一つに
          break;
        case 9: // 境界の最右辺、最上辺はない
          if (!cellAt(-1, 1)) { // 右上の隅が空なら、
            --rowRange[0]; // 最上辺を上一つに
            ++colRange[1]; // 最右辺を右一つに
          } else {
            edge = 0; // 隅が埋まっているので拡大を終える
          }
          break;
        case 10: // 境界の最右辺、最下辺はない
          if (!cellAt(1, 1)) { // 右下の隅が空なら、
            ++rowRange[1]; // 最下辺を下一つに
            ++colRange[1]; // 最右辺を右一つに
          } else {
            edge = 0; // 隅が埋まっているので拡大を終える
          }
          break;
        case 11: // 境界の最右辺、最上辺、最下辺はない
          if (isColumnEdgeClear(colRange[1] + 1)) {
            ++colRange[1]; // 最右辺を右一つに
          }
          --rowRange[0]; // 最上辺を上一つ
          ++rowRange[1]; // 最下辺を下一つ
          break;
        case 12: // 境界の最左辺、最右辺はない
          --colRange[0]; //// 最左辺を左一つに
          ++colRange[1]; // 最右辺を右一つに
          break;
        case 13: // 境界の最左辺、最右辺、最上辺はない
          if (isRowEdgeClear(rowRange[0] - 1)) {
            --rowRange[0]; // 最上辺を上一つ
          }
          --colRange[0]; // 最左辺を左一つ
          ++colRange[1]; // 最右辺を右一つ
          break;
        case 14: // 境界の最左辺、最右辺、最下辺はない
          if (isRowEdgeClear(rowRange[1] + 1)) {
            ++rowRange[1]; // 最下辺を下一つ
          }
          --colRange[0]; // 最左辺を左一つ
          ++colRange[1]; // 最右辺を右一つ
          break;
        case 15:
          // Any nonzero value keeps the loop going; only cases 6, 9 and 15 below end it.
          edge = 1;
          // 埋まっている四隅: 1 左上、2 左下、4 右上、8 右下
          int corners = addCornerBit(-1, -1, 1, 0);
          corners = addCornerBit(1, -1, 2, corners);
          corners = addCornerBit(-1, 1, 4, corners);
          // Growth moves away from the filled corners, so the new range never takes in a filled
          // corner. For example, with only the top-left corner filled (1), the range grows down
          // and to the right.
          switch (addCornerBit(1, 1, 8, corners)) {
            case 0: // なし
              --rowRange[0]; // 最上辺を上一つ
              ++rowRange[1]; // 最下辺を下一つ
              --colRange[0]; // 最左辺を左一つ
              ++colRange[1]; // 最右辺を右一つずつ
              break;
            case 1: // 左上
            case 7: // 左上・左下・右上
              ++rowRange[1]; // 最下辺を下一つ
              ++colRange[1]; // 最右辺を右一つ
              break;
            case 2: // 左下
            case 11: // 左上・左下・右下
              --rowRange[0]; // 最上辺を上一つ
              ++colRange[1]; // 最右辺を右一つ
              break;
            case 3: // 左上・左下
              --rowRange[0]; // 最上辺を上一つ
              ++rowRange[1]; // 最下辺を下一つずつ
              ++colRange[1];
              break;
            case 4: // 右上
            case 13: // 左上・右上・右下
              ++rowRange[1]; // 最下辺を下一つ
              --colRange[0]; // 最左辺を左一つ
              break;
            case 5: // 左上・右上
              ++rowRange[1]; // 最下辺を下一つ
              --colRange[0]; // 最左辺を左一つ
              ++colRange[1]; // 最右辺を右一つ
              break;
            case 6: // 左下・右上
            case 9: // 左上・右下
            case 15: // 四隅すべて
              edge = 0; // 以降のスキャンを中止
              break;
            case 8: // 右下
            case 14: // 左下・右上・右下
              --rowRange[0]; // 最上辺を上一つ
              --colRange[0]; // 最左辺を左一つ
              break;
            case 10: // 左下・右下
              --rowRange[0]; // 最上辺を上一つ
              --colRange[0]; // 最左辺を左一つ
              ++colRange[1]; // 最右辺を右一つ
              break;
            case 12: // 右上・右下
              --rowRange[0]; // 最上辺を上一つ
              ++rowRange[1]; // 最下辺を下一つ
              --colRange[0]; // 最左辺を左一つ
              break;
          }
      }
    } while (edge != 0);
  }

  /**
   * A negative i or j means one before the first row or column, a positive one means one after the
   * last. For example, with rowRange {3,5} and colRange {2,4}, cellAt(1,-1) reads cells[6][1].
   */
  private boolean cellAt(int i, int j) {
    // 現在の境界の一つ外側にあるグリッドの値を読む。
    int r = (i < 0) ? i + rowRange[0] : i + rowRange[1]; // ｙ座標（行）
    int c = (j < 0) ? j + colRange[0] : j + colRange[1]; // ｘ座標（列）
    return cells[r][c]; // 論理値を返す。
  }

  private int addCornerBit(int i, int j, int bit, int table) {
    if (cellAt(i, j)) {
      table |= bit;
    }
    return table;
  }

  private boolean isRowEdgeClear(int r) {
    // 左右の端が共に空かどうか。
    int count = 0;
    if (cells[r][colRange[0] - 1]) {
      ++count; // 左端
    }
    if (cells[r][colRange[1] + 1]) {
      ++count; // 右端
    }
    return (count == 0) ? true : false;
  }

  /**
   * Reads the cells just above and just below the current row range in column c, which are two
   * corners of the next ring.
   */
  private boolean isColumnEdgeClear(int c) {
    // 上下の端が共に空かどうか。
    int count = 0;
    if (cells[rowRange[0] - 1][c]) {
      ++count; // 上端
    }
    if (cells[rowRange[1] + 1][c]) {
      ++count; // 下端
    }
    return (count == 0) ? true : false;
  }

  /**
   * Adds bit0 to table only when row r is empty from colRange[0] to colRange[1]; bits already in
   * table are never cleared.
   */
  private int scanRowBits(int r, int bit0, int table) {
    // ｙ座標（ｒ）が一定の行を走査し、充填されたセルがあるかどうか調べる。
    int flag = bit0; // セット／クリヤを切替え可能にする。
    for (int c = colRange[0]; c <= colRange[1]; ++c) {
      if (cells[r][c]) { // 充填されていれば、
        // Moving c past the end leaves the loop, like a break.
        c = colRange[1] + 1; // スキャンを止める。
        flag = 0; // フラグは0
      }
    }
    return table | flag; // フラグをON
  }

  private int scanColumnBits(int c, int bit3, int table) {
    // ｘ座標（ｃ）が一定の列を走査し、充填されたセルがあるかどうか調べる。
    int flag = bit3; // セット／クリヤを切替え可能にする。
    for (int r = rowRange[0]; r <= rowRange[1]; ++r) {
      if (cells[r][c]) { // 充填されていれば、
        r = rowRange[1] + 1; // スキャンを止める。
        flag = 0; // フラグは0
      }
    }
    return table | flag; // フラグをON
  }
}
