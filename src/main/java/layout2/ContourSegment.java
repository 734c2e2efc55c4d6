/*
 * Links pairs of blocks that can meet end to end and picks the best such link. The constructor
 * slides each block against the other in four directions, keeps the offsets, registers itself in a
 * shared matrix when any offset exists, and links the blocks as neighbours when the second pass
 * finds a direction. pickBetter, compareExtent and compareTo rank links by gap and then distance,
 * and computeExtent sets bestDirection as a side effect. createCurve depends on that ranking
 * having run first, and collectJoins offers joins to already placed blocks.
 */
package layout2;

import java.util.ArrayList;

// 二つの角柱を端面で接続するメソッドと接続された角柱の連続体

final class ContourSegment implements Comparable {
	private PalletPanel2 plot;
	private int cellIndex;
	private Block2 startNode, endNode; // 両端の角柱

	// 方向ごとに、相手の角柱を端面へスライドさせたときのずれ（ｄｘとｄｙ）。

	double[][] startCurves, endCurves;

	// 結合候補。
	private int startDirection, endDirection;
	private double[] extent;
	private int bestDirection;

	/**
	 * startNode and endNode are assigned only when some offset is found, so an unregistered
	 * segment keeps them null.
	 */
	ContourSegment(PalletPanel2 plot, int m1, Block2 cub1, Block2 cub2,
			ContourSegment[][] relate) {
		this.plot = plot;
		// 差叉線の候補をnullと仮定する。
		startCurves = new double[4][];
		endCurves = new double[4][];
		extent = null;
		bestDirection = -1;
		// 角柱と角柱の4方向からのつながりをチェックする。
		cellIndex = m1;
		// The cell bounds give the slide step: dx from b[0] and dy from b[2].
		double[] b = plot.boundsAt(m1);
		double dx = b[0], dy = b[2];

		// 一方を基準に他方のつながりを見る（どっちが基準になるとしてもつながりを見たいので）。
		double[] bnd = new double[] { cub1.bounds[0] - cub2.bounds[0],
				cub1.bounds[3] - cub2.bounds[3] };
		// Both passes share this array. takeFirstSet clears only the first set flag, but tryPlace
		// writes the flag of each kind it tries, so the second pass sets all four afresh.
		boolean[] empty = new boolean[4];
		// Pass one keeps cub1 fixed and moves cub2, storing offsets in endCurves under kinds 1, 0,
		// 3 and 2 for left, right, down and up steps.
		cub1.tryPlace(-dx, 0, bnd, 1, cub2, endCurves, empty);
		cub1.tryPlace(dx, 0, bnd, 0, cub2, endCurves, empty);
		cub1.tryPlace(0, dy, bnd, 3, cub2, endCurves, empty);
		cub1.tryPlace(0, -dy, bnd, 2, cub2, endCurves, empty);
		// endDirection is the lowest flagged kind from pass one, or -1 if none.
		endDirection = takeFirstSet(empty);

		// ↑は基準がcub1で相対のcub２が動き回って重なり検査しまくる。
		// 次は基準がcub2で、運動がcub1。連続でスライドさせて重なりを調べる
		bnd[0] = -bnd[0];
		// With the line above, the offset is now measured from cub2, for pass two.
		bnd[1] = -bnd[1];
		cub2.tryPlace(-dx, 0, bnd, 1, cub1, startCurves, empty);
		cub2.tryPlace(dx, 0, bnd, 0, cub1, startCurves, empty);
		cub2.tryPlace(0, dy, bnd, 3, cub1, startCurves, empty);
		cub2.tryPlace(0, -dy, bnd, 2, cub1, startCurves, empty);
		startDirection = takeFirstSet(empty);

		// 候補が一つでもあれば登録する。
		boolean found = false;
		// The loop stops at the first non-null offset in either array.
		for (int i = 0; found == false && i < startCurves.length; ++i) {
			found |= startCurves[i] != null;
			found |= endCurves[i] != null;
		}
		if (found) {
			this.startNode = cub1;
			this.endNode = cub2;
			// Only the [cub2.rank][cub1.rank] cell is filled, not its mirror.
			relate[cub2.rank][cub1.rank] = this; // マトリクスへ配置
			if (startDirection >= 0) { // 双方向に接続されたら。
				// The neighbour links are set only when pass two found a direction.
				cub1.setNeighbor(startDirection, cub2);
				cub2.setNeighbor(endDirection, cub1);
			}
		}
	}

	/**
	 * True when exactly one of the two ends already belongs to a group.
	 */
	final boolean hasOneOpenEnd() {
		if (startNode.group == null && endNode.group != null || //
				startNode.group != null && endNode.group == null) {
			return true;
		}
		return false;
	}

	@Override
	public final String toString() {
		String str = "" + (startNode.group == null) + " " + startNode.rank
				+ startNode.coordinateText();
		str += " & ";
		return str + (endNode.group == null) + " " + endNode.rank
				+ endNode.coordinateText();
	}

	/**
	 * Values 0–3 of bestDirection select startCurves and move startNode; 4–7 select endCurves and
	 * move endNode. For example, 6 calls buildCurve(2, endCurves, endNode, startNode).
	 */
	final PlacedBlock createCurve() {
		PlacedBlock pb;
		if (bestDirection < 4) {
			pb = buildCurve(bestDirection, startCurves, startNode, endNode);
		} else {
			pb = buildCurve(bestDirection - 4, endCurves, endNode, startNode);
		}
		return pb;
	}

	/**
	 * Block a is shifted by its stored offset first. Kinds 0 and 3 then pass b before a, and kinds
	 * 2 and 3 pass true as the orientation flag.
	 */
	private PlacedBlock buildCurve(int f, double[][] curves, Block2 a, Block2 b) {
		PlacedBlock pb = null;
		a.shift(curves[f]);
		switch (f) {
		case 0:
			pb = new PlacedBlock(plot, cellIndex, false, b, a);
			break;
		case 1:
			pb = new PlacedBlock(plot, cellIndex, false, a, b);
			break;
		case 2:
			pb = new PlacedBlock(plot, cellIndex, true, a, b);
			break;
		case 3:
			pb = new PlacedBlock(plot, cellIndex, true, b, a);
			break;
		}
		return pb;
	}

	/**
	 * Only links with both ends ungrouped compete. A tie keeps the earlier one, because this
	 * replaces better only when strictly smaller.
	 */
	final ContourSegment pickBetter(ContourSegment better) {
		// 直結されていない候補のうち、無駄な隙間が小さい方の差叉線を選ぶ。
		if (startNode.group == null && endNode.group == null) {
			if (better == null) {
				better = this;
				computeExtent();
			} else if (compareExtent(better) < 0) {
				better = this;
			}
		}
		return better;
	}

	/**
	 * startNode is tried before endNode. If startDirection is 1 but its neighbour 0 is taken,
	 * endNode is not tried.
	 */
	final Block2 freeEndpoint() {
		Block2 res = null;
		if (startNode.group == null && endNode.group == null) {
			if (startDirection == 1) {
				if (startNode.getNeighbor(0) == null) {
					res = startNode;
				}
			} else if (endDirection == 1) {
				if (endNode.getNeighbor(0) == null) {
					res = endNode;
				}
			}
		}
		return res;
	}

	final boolean isConnected() {
		if (startDirection >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only single-row or single-column placed blocks are used, and a 1×1 block takes the row
	 * branch. Rows try kind 1 at the first node and 0 at the last; columns try 2 and 3. If nothing
	 * new appears, it retries with direction false.
	 */
	final EdgeCandidate collectJoins(ArrayList list, EdgeCandidate latest) {
		for (Object obj : list) {
			PlacedBlock top = (PlacedBlock) obj;
			Block2[][] nodes = top.nodes;
			if (nodes.length == 1) {
				EdgeCandidate ec1 = considerJoin(true, 1, nodes[0][0], top,
						latest);
				EdgeCandidate ec2 = considerJoin(true, 0, nodes[0][top.columns
						- 1], top, ec1);
				if (ec2 == null || ec2 == latest) { // 候補がなければ逆向きで探す。
					ec1 = considerJoin(false, 1, nodes[0][0], top, latest);
					ec2 = considerJoin(false, 0, nodes[0][top.columns - 1],
							top, ec1);
				}
				latest = ec2;
			} else if (top.columns == 1) {
				EdgeCandidate ec1 = considerJoin(true, 2, nodes[0][0], top,
						latest);
				EdgeCandidate ec2 = considerJoin(true, 3,
						nodes[nodes.length - 1][0], top, ec1);
				if (ec2 == null || ec2 == latest) { // 候補がなければ逆向きで探す。
					ec1 = considerJoin(false, 2, nodes[0][0], top, latest);
					ec2 = considerJoin(false, 3, nodes[nodes.length - 1][0],
							top, ec1);
				}
				latest = ec2;
			}
		}
		return latest;
	}

	/**
	 * A node matching one end proposes the other, ungrouped end with that end's offset. The
	 * proposal is kept only when its magnitude is smaller than the current best.
	 */
	private EdgeCandidate considerJoin(boolean direction,
			int startEndIndicator, Block2 node, PlacedBlock top,
			EdgeCandidate latest) {
		EdgeCandidate res = latest;
		double[][] curve;
		if (node == startNode) {
			if (endNode.group == null && (curve = endCurves) != null
					&& curve[startEndIndicator] != null) {
				// 端面が開放されていること、接続の目的なのでカーブが存在すること。
				res = new EdgeCandidate(plot, direction, startEndIndicator,
						endNode, top, curve[startEndIndicator]);
			}
		} else if (node == endNode) {
			if (startNode.group == null && (curve = startCurves) != null
					&& curve[startEndIndicator] != null) {
				res = new EdgeCandidate(plot, direction, startEndIndicator,
						startNode, top, curve[startEndIndicator]);
			}
		}
		if (res != latest) { // 新しく提案したなら
			if (latest == null || res.compareMagnitude(latest) < 0) {
				latest = res; // より縮小できるなら更新。
			}
		}
		return latest;
	}

	/**
	 * For example, {false,true,true,false} returns 1 and leaves {false,false,true,false}. If all
	 * flags are false it returns -1.
	 */
	private static int takeFirstSet(boolean[] empty) {
		int index = -1;
		for (int i = 0; i < empty.length; ++i) {
			if (empty[i]) {
				empty[i] = false; // 見つけたフラグをリセットする。
				index = i;
				i = empty.length; // ループ終了
			}
		}
		return index; // 判別
	}

	/**
	 * The result is cached after the first call, and filling it sets bestDirection to the winning
	 * index.
	 */
	private double[] computeExtent() {
		// すき間指標を算出
		if (extent == null) {
			extent = new double[2];
			extent[0] = Float.MAX_VALUE; // 最短距離
			extent[1] = Float.MAX_VALUE; // 最小すき間
			updateBest(0, startCurves);
			updateBest(4, endCurves);
		}
		return extent;
	}

	/**
	 * Each offset pair is ordered by absolute value before comparison, so signs do not matter.
	 */
	private void updateBest(int i, double[][] curves) {
		// より優れた解を先着優先で
		if (curves != null) {
			for (int j = 0; j < 4; ++j) {
				double[] pair = curves[j];
				boolean better = false;
				if (pair != null) {
					double big = Math.abs(pair[1]);
					double small = Math.abs(pair[0]);
					if (small < big) {
						better = updateMin(small, big);
					} else {
						better = updateMin(big, small);
					}
				}
				if (better) {
					bestDirection = i + j;
				}
			}
		}
	}

	/**
	 * For example, with extent {2,5} and the pair (-3,1), small=1 and big=3. Since 3−5<0, extent
	 * becomes {1,3} and the method returns true.
	 */
	private boolean updateMin(double small, double big) {
		// 最小すき間優先し、同じなら最短距離優先（小さいのを受け入れる）。
		double cmp = big - extent[1];
		if (cmp == 0) {
			cmp = small - extent[0];
		}
		boolean better;
		if (better = cmp < 0) {
			extent[1] = big; // すき間の小さい方が良い。
			extent[0] = small; // 小さい距離が良い。
		}
		return better;
	}

	/**
	 * Returns -1 when this has the smaller gap, or an equal gap and a shorter distance.
	 */
	private int compareExtent(ContourSegment anotherPair) {
		// 小さい隙間が優先されるようにする。
		double[] f = computeExtent();
		double[] g = anotherPair.computeExtent();
		double cmp = f[1] - g[1];
		if (cmp == 0) { // すき間が同じなら
			cmp = f[0] - g[0]; // 距離で比べる。
		}
		int n = 0;
		if (cmp < 0) { // 差分値を符号だけの整数にする。
			--n; // より小さい方を前に並べる。
		} else if (0 < cmp) {
			++n;
		}
		return n;
	}

	/**
	 * An ascending sort puts the smallest gap first.
	 */
	@Override
	public final int compareTo(Object that) {
		return compareExtent((ContourSegment) that);
	}
}
