/*
 * Keeps the outline of a region as a circular doubly linked ring of nodes, where each node's piece
 * runs from its point to next.point and kind picks the shape: kinds 0 to 3 are straight edges at a
 * fixed x or y, and kinds 4 and 5 are arcs around center. buildCircleRing makes a first ring by
 * clipping a circle against the pallet rectangle shrunk by the radius on every side. To cut
 * another circle d into a ring, updateState(d) records on each node where d enters and leaves its
 * piece. spliceAfter(d) then walks the ring through next, reading those flags and inserting arcs
 * of d, until it reaches d.prev; d.prev and d.next serve as bookkeeping for that walk.
 * closestPointTo scans a ring for the point nearest this node's center, and several constructors
 * share center arrays by reference rather than copying them.
 */
package layout2;

import app.license.AppUtils;

final class PathNode
{
  /**
   * Index into PalletPanel3.directionLabels: 0 and 1 are edges at a fixed x (0 runs toward lower
   * y, 1 toward higher y), 2 and 3 are edges at a fixed y (2 toward higher x, 3 toward lower x),
   * and 4 and 5 are handled as arcs by updateState.
   */
  private int kind;
  /**
   * Start of this node's piece; the piece ends at next.point.
   */
  private double[] point;
  private double[] center;
  /**
   * Cut points on this piece found by updateState for the circle being added; null when the
   * matching end has no cut.
   */
  double[] startTangent;
  double[] endTangent;
  /**
   * True when that end of the piece lies outside the added circle; both true with both cut points
   * null is how updateState reports that the circle misses the piece.
   */
  boolean startOpen;
  boolean endOpen;
  /**
   * Result of the latest updateState; spliceAfter leaves pieces where it is false unchanged.
   */
  private boolean valid;
  /**
   * Ring links, normally set in pairs through linkNext so prev and next stay matched.
   */
  PathNode prev;
  PathNode next;
  /**
   * Starts as world.halfUnit in every constructor and is replaced only by the (r, c) constructor
   * or a copied prototype.
   */
  private double radius;
  private PalletPanel3 world;

  /**
   * Makes a kind-4 node around (x, y) with radius halfUnit and no point yet.
   */
  PathNode(PalletPanel3 peer, double x, double y) {
    world = peer;

    kind = 4;
    point = null;
    center = new double[2];
    startTangent = null;
    endTangent = null;
    startOpen = false;
    endOpen = false;
    valid = false;

    radius = peer.halfUnit;

    center[0] = x;
    center[1] = y;
  }

  /**
   * Makes a kind-5 node of radius r that uses the array c itself as its center, so later writes to
   * c move this node.
   */
  PathNode(PalletPanel3 peer, double r, double[] c) {
    world = peer;

    kind = 4;
    point = null;
    center = new double[2];
    startTangent = null;
    endTangent = null;
    startOpen = false;
    endOpen = false;
    valid = false;

    radius = peer.halfUnit;

    radius = r;
    center = c;
    kind = 5;
  }

  /**
   * junk1 is ignored; the result is always kind 4, with point p and the given center array shared
   * rather than copied.
   */
  private PathNode(PalletPanel3 peer, int junk1, double[] p, double[] c) {
    this(peer, 4, p);

    center = c;
  }

  /**
   * Kind k starting at p, with a fresh zero center and radius halfUnit.
   */
  private PathNode(PalletPanel3 peer, int k, double[] p) {
    world = peer;

    kind = 4;
    point = null;
    center = new double[2];
    startTangent = null;
    endTangent = null;
    startOpen = false;
    endOpen = false;
    valid = false;

    radius = peer.halfUnit;

    kind = k;
    point = p;
  }

  /**
   * Takes kind, radius and the center reference from proto and leaves point and links null, so the
   * caller must set point before the node is used.
   */
  private PathNode(PalletPanel3 peer, PathNode proto) {
    world = peer;

    kind = 4;
    point = null;
    center = new double[2];
    startTangent = null;
    endTangent = null;
    startOpen = false;
    endOpen = false;
    valid = false;

    radius = peer.halfUnit;

    kind = proto.kind;
    center = proto.center;
    radius = proto.radius;
  }

  /**
   * For kinds 4 and 5 also appends center, radius, and the start and end points as offsets from
   * center; that reads next.point, so those kinds need a linked next.
   */
  public final String toString()
  {
    String ans = PalletPanel3.directionLabels[kind];
    if (point == null) {
      ans = new StringBuilder(String.valueOf(ans)).append(" (null)").toString();
    }
    else {
      ans = new StringBuilder(String.valueOf(ans)).append(" (").append(point[0]).append(", ").append(point[1]).append(")")
        .toString();
    }if (3 < kind) {
      ans = new StringBuilder(String.valueOf(ans)).append(" center (").append(center[0]).append(", ").append(center[1])
        .append(") ").append(radius).append("\t\n").toString();

      ans = new StringBuilder(String.valueOf(ans)).append(formatOffset(point)).append(" -> ").append(formatOffset(next.point))
        .toString();
    }
    return ans;
  }

  private String formatOffset(double[] p)
  {
    String ans = "";
    if (p != null) {
      ans = new StringBuilder(String.valueOf(ans)).append(" (").append(p[0] - center[0]).append(", ").append(p[1] - center[1])
        .append(")").toString();
    }

    return ans;
  }

  /**
   * Works on squared distances and keeps the smallest in low, starting from the largest float
   * value; ties keep the earlier candidate because updateClosest needs a strict decrease. The ring
   * is walked from d through next until it comes back to d, and the winner is made relative to
   * this center at the end.
   */
  final double[] closestPointTo(PathNode d)
  {
    double[] ans = new double[2];
    double low = 3.4028234663852886E+38D;

    PathNode src = d;
    PathNode dest = d;
    double[] head = center;
    do
    {
      // Each edge kind passes its endpoints so the first argument has the lower varying
      // coordinate, which the clamp helpers expect.
      switch (dest.kind) {
      case 0:
        low = dest.closestOnHorizontal(dest.next.point, dest.point, head, low, ans);
        break;
      case 2:
        low = dest.closestOnVertical(dest.point, dest.next.point, head, low, ans);
        break;
      case 3:
        low = dest.closestOnVertical(dest.next.point, dest.point, head, low, ans);
        break;
      case 4:
        // Kind 4 nodes count here only through their start point.
        low = updateClosest(dest.point[0], dest.point[1], head, low, ans);
        break;
      case 5:
        // The point of a full circle nearest head lies on the ray from the arc's center toward
        // head; it is used when its angle falls within the arc from point to next.point, measured
        // back from the end angle, and otherwise both endpoints are tried instead.
        double deltaX = head[0] - dest.center[0];
        double deltaY = head[1] - dest.center[1];

        double startAngle = dest.angleTo(dest.point);

        double cutAngle = Math.atan2(deltaY, deltaX);

        System.out.println(dest);

        double endAngle = dest.angleTo(dest.next.point);

        double cutOffset = PalletPanel3.angleDifference(endAngle, cutAngle);

        if ((cutOffset <= PalletPanel3.angleDifference(endAngle, startAngle)) || 
          (6.283185307179586D < cutOffset + 1.0E-010D))
        {
          double[] arcPos = dest.pointAtAngle(cutAngle);
          low = updateClosest(arcPos[0], arcPos[1], head, low, ans);
        }
        else {
          low = updateClosest(dest.point[0], dest.point[1], head, low, ans);
          low = updateClosest(dest.next.point[0], dest.next.point[1], head, low, ans);
        }break;
      case 1:
        low = dest.closestOnHorizontal(dest.point, dest.next.point, head, low, ans);
      }

      dest = dest.next;
    }while (dest != src);

    ans[0] -= center[0];
    ans[1] -= center[1];

    return ans;
  }

  /**
   * Squared distance avoids a square root; for example candidate (3, 4) against head (0, 0) gives
   * 25, which replaces low only if low is above 25.
   */
  private static double updateClosest(double curX, double curY, double[] head, double low, double[] ans)
  {
    double delta = curX - head[0];
    double minimum = delta * delta + (curY - head[1]) * (curY - head[1]);

    if (minimum < low) {
      low = minimum;
      ans[0] = curX;
      ans[1] = curY;
    }
    return low;
  }

  /**
   * Treats the piece as a segment at x = p[0] and clamps head's y into [p[1], q[1]], which expects
   * p[1] ≤ q[1]; for example p (5, 10), q (5, 20) and head y 25 give candidate (5, 20).
   */
  private double closestOnHorizontal(double[] p, double[] q, double[] head, double low, double[] ans)
  {
    double ans1 = p[0];
    double ans2;
    if (q[1] < head[1]) {
      ans2 = updateClosest(ans1, q[1], head, low, ans);
    }
    else {
      if (head[1] < p[1]) {
        ans2 = updateClosest(ans1, p[1], head, low, ans);
      }
      else
        ans2 = updateClosest(ans1, head[1], head, low, ans);
    }
    return ans2;
  }
  /**
   * Same clamp with y fixed at p[1] and x clamped into [p[0], q[0]]; a null p leaves low
   * unchanged.
   */
  private double closestOnVertical(double[] p, double[] q, double[] head, double low, double[] ans) { if (p == null)
    {
      return low;
    }
    double ans2 = p[1];

    if (q[0] < head[0])
      low = updateClosest(q[0], ans2, head, low, ans);
    else if (head[0] < p[0])
      low = updateClosest(p[0], ans2, head, low, ans);
    else {
      low = updateClosest(head[0], ans2, head, low, ans);
    }
    return low;
  }

  private void linkNext(PathNode d) {
    next = d;
    d.prev = this;
  }

  /**
   * Rewrites the ring from this node onward for circle d using the flags from updateState; each
   * case either returns or moves to the next node through connectPrev, spliceArcs or a direct
   * call, and the walk ends at d.prev. d.next is set by spliceArcs to the arc of d it just
   * inserted, and later cases read or clear it.
   */
  final void spliceAfter(PathNode d)
  {
    // An untouched piece stays as it is, the mark in d.next is cleared, and the walk moves on.
    if (!valid) {
      d.next = null;
      connectPrev(d);

      return;
    }
    // Both ends free means d cuts into the middle: the piece becomes this node up to startTangent,
    // a copy of d from startTangent, and a copy of this node from endTangent onward.
    if (startOpen) {
      if (endOpen) {
        PathNode d1 = new PathNode(world, d);
        d1.point = startTangent;

        PathNode d2 = new PathNode(world, this);
        d2.point = endTangent;

        d2.linkNext(next);
        d1.linkNext(d2);
        linkNext(d1);
        d2.connectPrev(d);

        return;
      }

      // Only the start is free: the piece stops at startTangent, where an arc of d begins.
      PathNode d1 = new PathNode(world, d);
      d1.point = startTangent;

      spliceArcs(this, d1, next, d);

      return;
    }

    // Only the end is free: the piece now begins at endTangent, and an arc of d must end there.
    if (endOpen) {
      if (d.prev == this) {
        // A one-node ring becomes two nodes, d itself from startTangent and this node from
        // endTangent.
        if (next == this) {
          d.point = startTangent;
          point = endTangent;

          linkNext(d);
          d.linkNext(this);

          return;
        }
        // When this node is the walk's stop, a new arc of d at its old point is inserted before it
        // and becomes the new d.prev, so the walk runs on around the ring to reach it.
        d.prev = new PathNode(world, d);
        d.prev.point = point;
        prev.linkNext(d.prev);
        d.prev.linkNext(this);
        point = endTangent;
        d.next = null;
        next.spliceAfter(d);
      }
      else if (d.next != null) {
        point = endTangent;
        d.next = null;
        connectPrev(d);
      }
      else {
        // With no mark, an arc of d from the old point is inserted before this node.
        PathNode d1 = new PathNode(world, d);
        prev.linkNext(d1);
        d1.point = point;
        d1.linkNext(this);
        point = endTangent;
        d.next = null;
        connectPrev(d);
      }

      return;
    }

    if (d.next == null) {
      // With no cut points the whole piece lies inside d and is replaced by an arc of d from the
      // same point.
      if (startTangent == null) {
        PathNode d1 = new PathNode(world, d);
        d1.point = point;
        prev.linkNext(d1);
        d1.linkNext(next);
        d1.connectPrev(d);

        return;
      }

      // Both ends are covered but cut points exist, as updateState sets for a one-node ring, so
      // the ring becomes d from startTangent and this node from endTangent.
      point = endTangent;
      d.point = startTangent;

      d.linkNext(this);
      linkNext(d);

      return;
    }
    // With a marked arc and a fully covered piece, the piece is dropped and the marked arc is
    // linked past it.
    if (startTangent == null) {
      if (next == d.prev) {
        // At the stop node, a kind-5 stop absorbs the marked arc by taking its start point; any
        // other stop is linked straight after the marked arc.
        if (d.prev.kind == 5) {
          d.prev.point = d.next.point;
          d.next.prev.linkNext(d.prev);
        } else {
          d.next.linkNext(d.prev);
        }return;
      }
      d.next.linkNext(next);
      next.spliceAfter(d);

      return;
    }
    // Covered at both ends but with cut points: the kept middle runs from endTangent, and a new
    // arc of d starts at startTangent.
    point = endTangent;

    PathNode d1 = new PathNode(world, d);
    d1.point = startTangent;

    spliceArcs(this, d1, next, d);
  }

  /**
   * If exit is the walk's stop, the walk ends there: a kind-5 exit absorbs entry by taking its
   * point, and any other exit is linked after entry. Otherwise entry is linked in, recorded in
   * d.next, and the walk continues at exit.
   */
  private static void spliceArcs(PathNode anchor, PathNode entry, PathNode exit, PathNode d)
  {
    if (exit == d.prev) {
      if (exit.kind == 5) {
        exit.point = entry.point;
        anchor.linkNext(exit);
      } else {
        entry.linkNext(exit);
        anchor.linkNext(entry);
      }
    } else {
      entry.linkNext(exit);
      anchor.linkNext(entry);
      d.next = entry;
      exit.spliceAfter(d);
    }
  }

  /**
   * Ends the walk when the next node is d.prev, and otherwise hands over to it.
   */
  private void connectPrev(PathNode d) { if (next != d.prev)
      next.spliceAfter(d);
  }

  // Builds the ring of nodes describing this circle clipped against the pallet edges.
  final PathNode buildCircleRing()
  {
    PathNode ans = null;

    // Four groups of three slots: 0-1, 3-4, 6-7 and 9-10 hold where the circle crosses the lines x
    // = radius, y = radius, x = palletWidth - radius and y = palletDepth - radius, and slots 2, 5,
    // 8 and 11 hold corners found by markCrossings.
    double[][] pivots = new double[12][];

    double rr = radius * radius;

    int pairCount = 0;
    double halfH;
    // A crossing needs rr minus the squared distance from center to the line to be positive, so a
    // circle that only touches a line adds nothing; for example radius 5 and center (8, 20) give
    // distance 3, half chord 4, and crossings (5, 24) and (5, 16).
    if ((halfH = center[0] - radius) < radius) {
      double temp = rr - halfH * halfH;
      if (0.0D < temp) {
        pairCount++;
        double heightOffset = Math.sqrt(temp);
        storePair(radius, center[1] + heightOffset, radius, center[1] - heightOffset, 0, pivots);
      }
    }

    double halfW;
    if ((halfW = center[1] - radius) < radius) {
      double temp = rr - halfW * halfW;
      if (0.0D < temp) {
        pairCount++;
        double heightOffset = Math.sqrt(temp);
        storePair(center[0] - heightOffset, radius, center[0] + heightOffset, radius, 3, pivots);
      }
    }

    double widthOffset=world.palletWidth - radius - center[0];
    if (widthOffset < radius) {
      double temp = rr - widthOffset * widthOffset;
      if (0.0D < temp) {
        pairCount++;
        double heightOffset = Math.sqrt(temp);
        double x = world.palletWidth - radius;

        storePair(x, center[1] - heightOffset, x, center[1] + heightOffset, 6, pivots);
      }
    }

    double depthOffset;
    if ((depthOffset = world.palletDepth - radius - center[1]) < radius) {
      double temp = rr - depthOffset * depthOffset;
      if (0.0D < temp) {
        pairCount++;
        double heightOffset = Math.sqrt(temp);
        double y = world.palletDepth - radius;

        storePair(center[0] + heightOffset, y, center[0] - heightOffset, y, 9, pivots);
      }
    }

    // No crossing leaves this node alone as a one-node ring.
    if (pairCount == 0) {
      prev = this;
      next = this;

      ans = this;
    } else {
      // rd is a one-element array so the four markCrossings calls can add to one count.
      int[] rd = new int[1];

      markCrossings(true, 3, 1, 2, pivots, rd);
      markCrossings(true, 4, 6, 5, pivots, rd);
      markCrossings(false, 9, 7, 8, pivots, rd);
      markCrossings(false, 10, 0, 11, pivots, rd);

      PathNode head = null;
      PathNode d = null;

      // With all four corners marked, the ring is the rectangle itself: edges from corner (radius,
      // palletDepth - radius) through (radius, radius), (palletWidth - radius, radius) and
      // (palletWidth - radius, palletDepth - radius).
      if (rd[0] == 4) {
        PathNode w = new PathNode(world, 0, pivots[11]);
        ans = w;

        w = new PathNode(world, 2, pivots[2]);

        PathNode v = w;
        ans.linkNext(w);

        w = new PathNode(world, 1, pivots[5]);

        v.linkNext(w);
        v = w;

        w = new PathNode(world, 3, pivots[8]);

        v.linkNext(w);
        w.linkNext(ans);
      }
      else {
        // p starts at the last corner slot so the first group sees the corner before it, and a
        // line's edge node starts at that corner when there is one, otherwise at its first
        // crossing. When a group has no corner after it, a kind-4 node sharing this center starts
        // at the second crossing and runs to the next edge.
        int p = pivots.length - 1;
        for (int i = 0; i < pivots.length; i += 3) {
          double[] midPoint;
          if ((midPoint = pivots[i]) != null)
          {
            if (pivots[p] != null) {
              midPoint = pivots[p];
            }
            PathNode wx = new PathNode(world, PalletPanel3.pieceCounts[i], midPoint);
            if (head == null) {
              head = wx;
            } else {
              d.linkNext(wx);
            }
            d = wx;
            if (pivots[(i + 2)] == null) {
              PathNode w = new PathNode(world, 4, pivots[(i + 1)], center);
              d.linkNext(w);
              d = w;
            }
          }
          // p advances even for groups without crossings, so the corner check always looks at the
          // group just before.
          p = i + 2;
        }

        // pairCount > 0 means at least one pair is set, so head is never null here.
        d.linkNext(head);
        ans = head;
      }
    }

    return ans; }

  // Intersection points of this circle with a circle of radius r around other, or null if none.
  private double[][] tangentPoints(double r, double[] other)
  {
    double[][] ans = null;

    double deltaX = other[0] - center[0];
    double deltaY = other[1] - center[1];

    double distanceSquared = deltaX * deltaX + deltaY * deltaY;
    double distance = Math.sqrt(distanceSquared);

    double rr = radius * radius;

    // shift is the distance from this center, along the line toward other, to the chord joining
    // the intersections, and ri is half that chord; for example radii 5 and 5 with centers 6 apart
    // give shift 3 and ri 4. Coinciding centers divide by zero, leaving ri infinite or NaN, so
    // null is returned.
    double numerator = rr - r * r + distanceSquared;

    double shift = numerator / (distance * 2.0D);

    double ri = rr - shift * shift;
    if (0.0D < ri) {
      ri = Math.sqrt(ri);

      // The two results lie theta either side of the direction toward other, the first at the
      // smaller angle.
      double angle = Math.atan2(deltaY, deltaX);
      double theta = Math.atan2(ri, shift);

      ans = new double[2][];
      ans[0] = pointAtAngle(angle - theta);
      ans[1] = pointAtAngle(angle + theta);
    }

    return ans;
  }

  /**
   * The result is false only when both ends stay free and neither cut point is set, which is how
   * every case reports that d misses this piece.
   */
  final boolean updateState(PathNode d)
  {
    switch (kind) {
    // Kinds 0 and 3 clip through clipAlongFirstAxis and kinds 1 and 2 through clipAlongSecondAxis,
    // with primary naming the fixed coordinate.
    case 0:
      clipAlongFirstAxis(0, d);
      break;
    case 2:
      clipAlongSecondAxis(1, d);
      break;
    case 3:
      clipAlongFirstAxis(1, d);
      break;
    case 4:
      // Kind 4 is cut where this circle meets a circle of radius world.unitSize around d's center,
      // not one of d's own radius.
      double[][] tangents = tangentPoints(world.unitSize, d.center);
      valid = (tangents != null);

      if (valid) {
        startTangent = tangents[0];
        endTangent = tangents[1];

        // A one-node ring is a whole circle, so both ends count as covered and both cut points are
        // kept.
        if (next == this) {
          endOpen = (startOpen = false);
        }
        else {
          // Angles are measured forward from the arc's start with PalletPanel3.angleDifference;
          // the 1.0E-10 margin treats nearly equal angles as equal.
          double startAngle = angleTo(point);
          double[] arr = next.point;

          // When the path from point to startTangent is blocked, the start is treated as covered
          // and only the end test remains; if the arc ends before endTangent, the whole arc is
          // covered.
          if (PalletPanel3.segmentBlocked(world, point, startTangent)) {
            startOpen = false;
            startTangent = null;
            double ar2;
            if ((ar2 = PalletPanel3.angleDifference(startAngle, angleTo(arr))) <= PalletPanel3.angleDifference(startAngle, angleTo(endTangent))) {
              endTangent = null;
              endOpen = false;
            } else {
              endOpen = true;
            }
          }
          else {
            double endAngle = angleTo(arr);
            double startTangentAngle = angleTo(startTangent);
            double endTangentAngle = angleTo(endTangent);

            double refAngle = PalletPanel3.angleDifference(startAngle, endAngle);
            double ar1 = PalletPanel3.angleDifference(startAngle, startTangentAngle);
            double ar2;
            // endTangent coming before startTangent means the arc starts inside d.
            if ((ar2 = PalletPanel3.angleDifference(startAngle, endTangentAngle)) < ar1) {
              startOpen = false;
              if (refAngle < ar2 + 1.0E-010D) {
                endTangent = null;
                endOpen = false;
                startTangent = null;
              } else {
                endOpen = (refAngle < ar1 + 1.0E-010D);
                if (endOpen) {
                  startTangent = null;
                }
              }
            }
            else if (refAngle < ar1 + 1.0E-010D) {
              valid = false;
            }
            else if (1.0E-010D < ar1)
            {
              startOpen = true;
              endOpen = (ar2 < refAngle + 1.0E-010D);
              if (!endOpen) {
                endTangent = null;
              }
            } else {
              startOpen = false;
              startTangent = null;
              endOpen = (ar2 < refAngle + 1.0E-010D);

              if (!endOpen) {
                endTangent = null;
              }
            }
          }
        }
      }if (!valid) {
        endOpen = (startOpen = true);
        endTangent = (startTangent = null);
      }break;
    case 5:
      // Kind 5 uses d's own radius and rejects the cut when the chord between the two
      // intersections is blocked; its angles are measured from the arc's end, with tangents[1] as
      // the start cut and tangents[0] as the end cut.
      tangents = tangentPoints(d.radius, d.center);

      valid = ((tangents != null) && (!PalletPanel3.segmentBlocked(world, tangents[0], tangents[1])));

      if (valid) {
        double beginAngle = angleTo(tangents[0]);
        double stopAngle = angleTo(tangents[1]);

        double startAngle = angleTo(point);
        double refAngle = angleTo(next.point);

        double sr = PalletPanel3.angleDifference(refAngle, startAngle);
        double ar1 = PalletPanel3.angleDifference(refAngle, beginAngle);
        double ar2;
        if ((ar2 = PalletPanel3.angleDifference(refAngle, stopAngle)) < ar1) {
          endOpen = false;
          if (sr < ar2 + 1.0E-010D) {
            startOpen = false;
            endTangent = null;
            startTangent = null;
          }
          else if (ar1 < sr + 1.0E-010D) {
            startOpen = false;
            endTangent = tangents[0];
            startTangent = tangents[1];
          }
          else if (sr + 1.0E-010D < ar1) {
            startOpen = true;
            endTangent = null;
            startTangent = tangents[1];
          }
        }
        else if (sr < ar1 + 1.0E-010D) {
          valid = false;
        }
        else if (1.0E-010D < ar1) {
          endOpen = true;
          endTangent = tangents[0];
          if (ar2 + 1.0E-010D < sr) {
            startOpen = true;
            startTangent = tangents[1];
          }
          else {
            startOpen = false;
            startTangent = null;
          }
        }
        else
        {
          endOpen = false;
          endTangent = null;
          if (ar2 + 1.0E-010D < sr) {
            startOpen = true;
            startTangent = tangents[1];
          } else {
            startOpen = false;
            startTangent = null;
          }
        }
      }if (!valid) {
        endOpen = (startOpen = true);
        endTangent = (startTangent = null);
      }
      break;
    case 1:
      clipAlongSecondAxis(0, d);
    }

    valid = ((!startOpen) || (!endOpen) || (startTangent != null) || (endTangent != null));

    return valid; }

  /**
   * Handles edges that run toward lower values of dir, from point down to next.point;
   * intersectAxis gives d's chord [low, high] on the edge's line, and flag stays 1 (untouched)
   * when there is no chord or it lies wholly past either end. For example point (5, 24), next (5,
   * 10) and chord [13, 21] give startTangent (5, 21) and endTangent (5, 13), with both ends free.
   */
  private void clipAlongFirstAxis(int primary, PathNode d) { int dir = primary ^ 1;
    int flag = 1;

    double[] common;
    if (((common = d.intersectAxis(primary, dir, point)) != null) && (!(point[dir] < common[0] + 1.0E-010D)))
      flag = 0;
    if (flag == 0) {
      double[] arr = next.point;

      if (common[1] < arr[dir] + 1.0E-010D) {
        flag = 1;
      }
      else if (common[0] < arr[dir] + 1.0E-010D) {
        endOpen = false;
        endTangent = null;

        if (point[dir] < common[1] + 1.0E-010D) {
          startOpen = false;
          startTangent = null;
        }
        else {
          startOpen = true;
          startTangent = AppUtils.cloneDoubles(point);
          startTangent[dir] = common[1];
        }
      }
      else {
        endTangent = AppUtils.cloneDoubles(arr);
        endTangent[dir] = common[0];
        endOpen = true;

        if (point[dir] < common[1] + 1.0E-010D) {
          startTangent = null;
          startOpen = false;
        }
        else {
          startOpen = true;
          startTangent = AppUtils.cloneDoubles(point);
          startTangent[dir] = common[1];
        }
      }
    }

    if (flag != 0) {
      startOpen = (endOpen = true);
      startTangent = (endTangent = null);
    }
  }

  /**
   * Handles edges that run toward higher values of dir, from point up to next.point, with the
   * chord test mirrored: the start is free when the chord's low end lies past point, and the end
   * is free when its high end lies before next.point.
   */
  private void clipAlongSecondAxis(int primary, PathNode d) { int dir = primary ^ 1;
    int flag = 1;

    double[] common;
    if (((common = d.intersectAxis(primary, dir, point)) != null) && (!(common[1] < point[dir] + 1.0E-010D)))
      flag = 0;
    if (flag == 0) {
      double[] arr = next.point;

      if (arr[dir] < common[0] + 1.0E-010D) {
        flag = 1;
      }
      else if (common[0] < point[dir] + 1.0E-010D) {
        startOpen = false;
        startTangent = null;

        if (arr[dir] < common[1] + 1.0E-010D) {
          endOpen = false;
          endTangent = null;
        }
        else {
          endOpen = true;
          endTangent = AppUtils.cloneDoubles(point);
          endTangent[dir] = common[1];
        }
      }
      else {
        startOpen = true;
        startTangent = AppUtils.cloneDoubles(arr);
        startTangent[dir] = common[0];

        if (arr[dir] < common[1] + 1.0E-010D) {
          endTangent = null;
          endOpen = false;
        }
        else {
          endOpen = true;
          endTangent = AppUtils.cloneDoubles(point);
          endTangent[dir] = common[1];
        }
      }
    }

    if (flag != 0) {
      startOpen = (endOpen = true);
      startTangent = (endTangent = null);
    }
  }

  // Where the line through cross, fixed on the primary axis, meets this circle (low, high on the secondary axis).
  private double[] intersectAxis(int primary, int secondary, double[] cross) {
    double[] ans = null;

    double offsetSquared = (cross[primary] - center[primary]);
    offsetSquared *= offsetSquared;

    double delta = radius * radius - offsetSquared;

    if (0.0D < delta) {
      ans = new double[2];

      ans[1] = Math.sqrt(delta);
      ans[0] = (center[secondary] - ans[1]);
      ans[1] += center[secondary];
    }

    return ans; }

  private double[] pointAtAngle(double angle)
  {
    return new double[] { center[0] + radius * Math.cos(angle), center[1] + radius * Math.sin(angle) };
  }

  /**
   * Math.atan2 gives the angle in (-π, π] from the positive x axis around center.
   */
  private double angleTo(double[] d) {
    return Math.atan2(d[1] - center[1], d[0] - center[0]);
  }

  // Adds a corner point where the crossings at loc and begin overlap, counting it.
  private static void markCrossings(boolean reverse, int loc, int begin, int end, double[][] result, int[] count) {
    boolean qualified = ((result[loc] != null) && (result[begin] != null));

    if (qualified) {
      double testValue = result[loc][1] - result[begin][1];
      qualified = reverse ? 0.0D <= testValue : testValue <= 0.0D;

      if (qualified) {
        result[end] = new double[] { result[begin][0], result[loc][1] };

        count[0] += 1;
      }
    }
  }

  /**
   * Writes the first point at index and the second at index + 1, leaving slot index + 2 for
   * markCrossings.
   */
  private static void storePair(double x1, double y1, double x2, double y2, int index, double[][] crossings) {
    double[] curr = { x1, y1 };

    crossings[(index++)] = curr;

    curr = new double[] { x2, y2 };
    crossings[index] = curr;
  }
}
