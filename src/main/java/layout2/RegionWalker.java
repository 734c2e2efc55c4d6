package layout2;

// Grows a rectangular range over empty grid cells until no side can be extended
final class RegionWalker {
  int[] xRange  = new int[2];
  int[] yRange  = new int[2];
  private boolean[][]  grid;

  /**
   * Ranges are inclusive, and only the first and last entries of xs and ys are read. For example,
   * xs {2,5} and ys {3} start the region at x 2..5 and y 3..3.
   */
  RegionWalker(PalletPanel m, boolean[][] grid, int[] xs, int[] ys) {
    xRange[0]  = xs[0];
    xRange[1]  = xs[xs.length - 1];
    yRange[0]  = ys[0];
    yRange[1]  = ys[ys.length - 1];
    this.grid  = grid;
    int  sides = 0;
    // No index is bounds-checked, so filled cells must stop growth before any probe steps outside
    // grid; otherwise an ArrayIndexOutOfBoundsException is thrown. Each pass sets a flag for every
    // side whose whole neighbouring line is empty: 1 west, 2 east, 4 north, 8 south.
    do {
      // grid is indexed [x][y]. scanRow checks the cells at one fixed x, and scanColumn checks the
      // cells at one fixed y.
      sides = scanRow(xRange[0] - 1, 1, 0);
      sides = scanRow(xRange[1] + 1, 2, sides);
      sides = scanColumn(yRange[0] -1, 4, sides);
      sides = scanColumn(yRange[1] + 1, 8, sides);
      // Every case either widens a bound or sets sides to 0, and any nonzero value runs another
      // pass.
      switch (sides) {
      case 0: {
        // no blocks to be added to region
        break;
      }
      case 1: {
        // blocks added on west
        xRange[0] -= 1;
        break;
      }
      case 2: {
        // blocks added on east
        xRange[1] += 1;
        break;
      }
      case 3: {
        // blocks added on west and east
        xRange[0] -= 1;
        xRange[1] += 1;
        break;
      }
      case 4: {
        // blocks added on north
        yRange[0] -= 1;
        break;
      }
      case 5: {
        // blocks added on west and north
        if (isFilledAt(-1, -1)) {
          sides = 0;
        }
        else {
          xRange[0] -= 1;
          yRange[0] -= 1;
        }
        break;
      }
      case 6: {
        // blocks added on east and north
        if (isFilledAt(1, -1)) {
          sides = 0;
        }
        else {
          xRange[1] += 1;
          yRange[0] -= 1;
        }
        break;
      }
      case 7: {
        // blocks added on west, east and north
        if (isRowClear(yRange[0] - 1)) {
          yRange[0] -= 1;
        }
        xRange[0] -= 1;
        xRange[1] += 1;
        break;
      }
      case 8: {
        // blocks added on south
        yRange[1] += 1;
        break;
      }
      case 9: {
        // blocks added on west and south
        if (isFilledAt(-1, 1)) {
          sides = 0;
        }
        else {
          xRange[0] -= 1;
          yRange[1] += 1;
        }
        break;
      }
      case 10: {
        // blocks added on east and south
        if (isFilledAt(1, 1)) {
          sides = 0;
        }
        else {
          xRange[1] += 1;
          yRange[1] += 1;
        }
        break;
      }
      case 11: {
        // blocks added on west, east and south
        if (isRowClear(yRange[1] + 1)) {
          yRange[1] += 1;
        }
        xRange[0] -= 1;
        xRange[1] += 1;
        break;
      }
      case 12: {
        // blocks added on north and south
        yRange[0] -= 1;
        yRange[1] += 1;
        break;
      }
      case 13: {
        // blocks added on west, north and south
        if (isColumnClear(xRange[0] - 1)) {
          xRange[0] -= 1;
        }
        yRange[0] -= 1;
        yRange[1] += 1;
        break;
      }
      case 14: {
        // blocks added on east, north and south
        if (isColumnClear(xRange[1] + 1)) {
          xRange[1] += 1;
        }
        yRange[0] -= 1;
        yRange[1] += 1;
        break;
      }
      case 15: {
        // blocks added on all sides; the filled corners decide the growth
        int  expanding = 1;
        // Corner flags reuse the side weights: 1 northwest, 2 northeast, 4 southwest, 8 southeast.
        sides  = 0;
        sides  = addIfFilled(-1, -1, 1, sides);
        sides  = addIfFilled( 1, -1, 2, sides);
        sides  = addIfFilled(-1,  1, 4, sides);
        sides  = addIfFilled( 1,  1, 8, sides);
        switch (sides) {
        case 0: {
          // no corners filled
          xRange[0] -= 1;
          xRange[1] += 1;
          yRange[0] -= 1;
          yRange[1] += 1;
          break;
        }
        // With one filled corner, growth goes toward the opposite corner. With three filled, it
        // goes toward the only clear one. The same pattern holds for 2 and 11, 4 and 13, and 8 and
        // 14.
        case 1:
        case 7: {
          // grow towards the southeast
          xRange[1] += 1;
          yRange[1] += 1;
          break;
        }
        case 2:
        case 11: {
          // grow towards the southwest
          xRange[0] -= 1;
          yRange[1] += 1;
          break;
        }
        case 3: {
          // both northern corners filled
          xRange[0] -= 1;
          xRange[1] += 1;
          yRange[1] += 1;
          break;
        }
        case 4:
        case 13: {
          // grow towards the northeast
          xRange[1] += 1;
          yRange[0] -= 1;
          break;
        }
        case 5: {
          // both western corners filled
          xRange[1] += 1;
          yRange[0] -= 1;
          yRange[1] += 1;
          break;
        }
        // Two diagonal corners leave no growth that avoids both, so the walk stops.
        case 6:
        case 9:
        case 15: {
          // opposite corners filled
          expanding = 0;
          break;
        }
        case 8:
        case 14: {
          // grow towards the northwest
          xRange[0] -= 1;
          yRange[0] -= 1;
          break;
        }
        case 10: {
          // both eastern corners filled
          xRange[0] -= 1;
          yRange[0] -= 1;
          yRange[1] += 1;
          break;
        }
        case 12: {
          // both southern corners filled
          xRange[0] -= 1;
          xRange[1] += 1;
          yRange[0] -= 1;
          break;
        }
        } // switch(corners)
        // Becomes the loop condition: 1 keeps walking, 0 ends it.
        sides  = expanding;
        break;
      }
      } // switch(sides)
    } while (sides != 0);
  }
  
  /**
   * Negative deltas offset from the low bound and others from the high bound, so (-1,-1) is the
   * cell diagonally outside the northwest corner.
   */
  private boolean isFilledAt(int xDelta, int yDelta) {
    int  x;
    int  y;
    if (xDelta < 0) {
      x = xDelta + xRange[0];
    }
    else {
      x = xDelta + xRange[1];
    }
    if (yDelta < 0) {
      y = yDelta + yRange[0];
    }
    else {
      y = yDelta + yRange[1];
    }
    return grid[x][y];
  }

  private int addIfFilled(int xDelta, int yDelta, int valueToAdd, int sides) {
    if (isFilledAt(xDelta, yDelta)) {
      sides |= valueToAdd;
    }
    return sides;
  }

  private boolean isColumnClear(int x) {
    boolean  occupied = grid[x][yRange[0] - 1];
    occupied  = (occupied || grid[x][yRange[1] + 1]);
    return (! occupied);
  }

  private boolean isRowClear(int y) {
    boolean  occupied = grid[xRange[0] - 1][y];
    occupied  = (occupied || grid[xRange[1] + 1][y]);
    return (! occupied);
  }

  /**
   * rowWeight reaches sides only when every cell from yRange[0] to yRange[1] at x is empty.
   * Setting y to the upper bound ends the loop at the first filled cell.
   */
  private int scanRow(int x, int rowWeight, int sides) {
    for (int y = yRange[0]; y <= yRange[1]; y += 1) {
      if (grid[x][y]) {
        rowWeight  = 0;
        y          = yRange[1];
      }
    }
    sides |= rowWeight;
    return sides;
  }

  /**
   * columnWeight reaches sides only when every cell from xRange[0] to xRange[1] at y is empty.
   */
  private int scanColumn(int y, int columnWeight, int sides) {
    for (int x = xRange[0]; x <= xRange[1]; x += 1) {
      if (grid[x][y]) {
        columnWeight  = 0;
        x             = xRange[1];
      }
    }
    sides |= columnWeight;
    return sides;
  }
}
