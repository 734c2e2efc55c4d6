/*
 * Models a length of board along the pallet as an interval with a center, a current and an initial
 * length, a fastener count and a clinched flag. Spans are built from ComponentBoards, either as
 * they are, measured from a pallet center, or split by splitBoard. placeClinched and placeInRange
 * then cut pieces off with takeRightPart, spread fasteners with distributeFasteners, add the
 * results to a caller's list and report positions to a PlacementSink. Cutting shrinks the span in
 * place, so its getters change after each cut.
 */
package app.geometry;

import pallet.PlacementSink;
import java.util.ArrayList;

public final class FastenerSpan implements FastenerData {
	/**
	 * Mutable: the cut methods change length, center and count, while initialLength stays as set,
	 * and isBlended compares against it.
	 */
	private double center = 0;
	private double length = 0;
	private double initialLength = 0;
	private int count = 0;
	private boolean clinched = false;
	
	public FastenerSpan(ComponentBoards board) {
		this.center = board.getCenter();
		this.length = board.getLength();
		this.initialLength = length;
		this.count = board.count();
		this.clinched = board.isClinched();
	}
	
	/**
	 * The center is measured from palletCenter: a board centered at 10 with palletCenter 24 gives
	 * a span centered at 14.
	 */
	public FastenerSpan(double palletCenter, ComponentBoards board) {
		this.center = palletCenter - board.getCenter();
		this.length = board.getLength();
		this.initialLength = length;
		this.count = board.count();
		this.clinched = board.isClinched();
	}
	
	public FastenerSpan(double palletCenter, FastenerSpan board) {
		this.center = palletCenter - board.center;
		this.length = board.length;
		this.initialLength = board.initialLength;
		this.count = board.count;
		this.clinched = board.clinched;
	}

	/**
	 * Length, count and clinched stay at 0, 0 and false, so getLeft and getRight both equal
	 * center.
	 */
	public FastenerSpan(double center) {
		this.center = center;
	}
	
	public FastenerSpan(FastenerData data) {
		this(data.getCenter(), data.getLength(), data.getInitialLength(), data.getCount(), data.isClinched());
	}
	
	@Override
	public final boolean isClinched() { 
		return clinched; 
	}
	
	private FastenerSpan(double center, double length, double initialLength, 
			int count, boolean clinched) {
		this.center=center; 
		this.length=length; 
		this.initialLength=initialLength; 
		this.count = count;
		this.clinched = clinched;
	}
	
	// Splits the board into equal spans no longer than maxLength and spreads its fasteners over them.
	public static void splitBoard(double maxLength, ComponentBoards board, ArrayList m) {
		// Rounds L/maxLength up, ignoring a remainder under 1e-6: L=100 and maxLength=40 give n=2
		// with remainder 20, so n=3 and each span is 33.33 long.
		final double L=board.getLength();
		int n=(int)(L/maxLength);
		double d=L-n*maxLength;
		if (1.0e-6<d) ++n;
		d=L/n;
		if (n==1) {
			m.add(new FastenerSpan(board));
		} else {
			boolean clinched=board.isClinched();
			double c=board.getLeft()+0.5*d;
			int k=board.count();
			// The per-span count is rounded up, so the spans can carry more fasteners in all than
			// the board: 10 fasteners over 3 spans gives 4 each, 12 in total.
			int perSpan=k/n;
			if (perSpan*n<k) ++perSpan;
			for (int i=0; i<n; ++i) {
				m.add(new FastenerSpan(c, d, d, perSpan, clinched));
				c+=d;
			}
		}
	}
	
	@Override
	public final double getInitialLength() {
		return initialLength;	
	}
	
	public final double getLeft() {
		return center-0.5*length;  
	}
	
	public final double getRight() {
		return center+0.5*length;  
	}
	
	/**
	 * True only when x lies inside the span by more than 1e-6 from both ends, so a point on an end
	 * does not count.
	 */
	public final boolean contains(double x) {
		boolean t=(getLeft()+1.0e-6<x);
		if (t) t=(x+1.0e-6<getRight());
		return t;
	}

	/**
	 * Adds this span to m, cut at L0 if it crosses it, and passes only the part starting at or
	 * right of L0 to sink.place. Returns the left end of this span, or of the cut-off piece when a
	 * cut is made.
	 */
	private double placeInRange(double L0, double lmin, double L, PlacementSink sink, ArrayList m) {
		double d=getLeft();
		double b=getRight();
		double x=d;
		if (d<L0) {
			if (b<=L0+1e-6) {
				m.add(this);
			} else {
				// The 1e-6 margin makes the piece start just past L0, so the recursive call takes
				// the sink.place branch and cannot cut again.
				FastenerSpan f=takeRightPart(b-L0-1e-6);
				m.add(this);
				x=f.placeInRange(L0, lmin, L, sink, m);
			}
		} else {
			sink.place(d, b, L);
			m.add(this);
		}
		return x;
	}
	
	/**
	 * With clinch set, a zone of at most 5.5, or half the span if shorter, is kept at the right
	 * end. If that end is within L, the zone becomes its own piece. Otherwise the sink places the
	 * whole span with a clinch at b-d if it allows one, or else the zone is cut off and the sink's
	 * current position is returned.
	 */
	public final double placeClinched(boolean clinch, double L0, double lmin, double L, PlacementSink sink, ArrayList output) {
		double x;
		if (clinch) {
			double b=getRight();
			double d=Math.min(0.5*length, 5.5);
			if (b<=L) {
				x=b-d;
				FastenerSpan f=takeRightPart(d);
				distributeFasteners(6.0, output);
				output.add(f);
			} else if (sink.clinchAllowed) {
				double c=getLeft();
				sink.placeWithClinch(c, b, L, b-d);
				x=c;
				distributeFasteners(6.0, output);
			} else {
				FastenerSpan f=takeRightPart(d);
				x=sink.currentPosition();
				distributeFasteners(6.0, output);
				output.add(f);
				
			}
		} else {
			x=placeInRange(L0, 6.0, L, sink, output);
		}
		return x;
	}
	
	/**
	 * The piece takes count*extra/length fasteners rounded down, but at least 1, and this span
	 * keeps at least 1: count 10, length 40 and extra 5.5 give the piece 1 and leave 9 over 34.5,
	 * with the center moved 2.75 left. The piece is always marked clinched.
	 */
	public final FastenerSpan takeRightPart(double extra) {
		double c=getRight()-0.5*extra;
		int n=(int)(count*extra/length);
		if (n<1) n=1;
		count-=n;
		if (count<1) count=1;
		length-=extra;
		center-=0.5*extra;
		return new FastenerSpan(c, extra, initialLength, n, true);
	}

	/**
	 * Mirrors takeRightPart at the left end, but the piece keeps this span's clinched flag.
	 */
	public final FastenerSpan takeLeftPart(double extra) {
		double c=getLeft()+0.5*extra;
		int n=(int)(count*extra/length);
		if (n<1) n=1;
		count-=n;
		if (count<1) count=1;
		length-=extra;
		center+=0.5*extra;
		return new FastenerSpan(c, extra, initialLength, n, clinched);
	}

	/**
	 * Splits the span into n equal pieces, n being the smaller of the count and the number of
	 * whole 6.0 lengths, and adds them in place of this span. When n is 1 or less, this span
	 * itself is added. Returns the last span added.
	 */
	public final FastenerSpan distributeFasteners(double maxFastenerLength, ArrayList m) {
		FastenerSpan F=this;
		int n=Math.min(count, (int)(length/6.0));
		if (1<n) {
			double hl=length/n;
			double c=center+0.5*(hl-length);
			// The remainder is spread by an accumulator: count 7 over length 20 gives n=3, k0=2
			// and k1=1. Only the third piece reaches sum 3, so the pieces get 2, 2 and 3.
			int k0=count/n;
			int k1=count-k0*n;
			int sum=0;
			for (int i=0; i<n; ++i) {
				sum+=k1;
				int k=k0;
				if (n<=sum) {
					++k; sum-=n;
				}
				F=new FastenerSpan(c, hl, initialLength, k, clinched);
				m.add(F);
				c+=hl;
			}
		} else {
			m.add(this);
		}
		return F;
	}
	
	/**
	 * Gives the length of one piece that distributeFasteners would make with the same n, or the
	 * whole length when it would not split: length 20 with count 7 gives 6.67.
	 */
	public final double lengthPerFastener(double maxFastenerLength) {
		double x=length;
		int n=Math.min(count, (int)(length/6.0));
		if (1<n) x=length/n;
		return x;
	}

	@Override
	public final double getCenter() { return center; }

	@Override
	public final double getLength() { return length; }

	@Override
	public final int getCount() { return count; }

	@Override
	public final double getPosition() { return center; }

	/** The fasteners of the span carry the force in proportion to their count. */
	@Override
	public final double getForce() { return count; }

	/** Clinched fasteners also carry the force across the span. */
	@Override
	public final double getSecondaryForce() { return clinched ? count : 0.0; }

	/** A piece cut from a longer span is blended with the rest of it. */
	@Override
	public final boolean isBlended() { return length < initialLength; }

	@Override
	public final String toString() { 
		return "["+getLeft()+", "+getRight()+"]"+"("+count+")";
	}
	
}
