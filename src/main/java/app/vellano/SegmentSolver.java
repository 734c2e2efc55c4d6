/*
 * Cuts the chain around the first segment of sn into consecutive pieces collected in output. Each
 * emit appends a piece, links it after prev and trims it at chainEnd, where close() joins it to
 * the segment after the chain. Pieces over a node's interval are split at the current segment's
 * knots, and bridge pieces fill the gaps between nodes. sweep() and nextSegment() step through
 * nodes and later segments, dropping and re-extending pieces that a new node overlaps.
 */
package app.vellano;

import java.util.ArrayList;

final class SegmentSolver {
	
	/**
	 * Solve segment against knot values on nodes
	 */
	
	private int index;
	private ArrayList<Segment> sn;
	private Segment current;
	private Node2 node;
	private double chainStart, chainEnd;
	private double[] knots;
	private ArrayList<Segment> output;
	private Segment start, tail, prev;
	private Segment resident;
	/**
	 * @param k is the segment that receives the last node
	 * @param s is the set of sequential segments over parameter domain
	 * @param out is the result collector for all segments in domain
	 */
	SegmentSolver(Segment k, ArrayList<Segment> s, ArrayList<Segment> out){
		resident=k;
		
		index=0;
		node=null;
		
		sn=s;
		output=out;
		current=sn.get(0);
		knots=current.knots;
		
		start=current.first();
		chainStart=start.start;
		
		tail=current.last();
		chainEnd=tail.end;
		prev=start.prev;
		node=current.headNode;
		if(node.isEmpty()){
			Segment x2=new Segment(chainStart, node.start);
			emit(true, x2);
			nextSegment();
		}
		else{
			if(chainStart<node.start){
				Segment x2=new Segment(chainStart, node.start);
				emit(true, x2);
				advance();	
			}
			else{
				extend(chainStart);
			}
		}
	}
	
	/**
	 * Returns true when the piece reaches chainEnd; resident.tailNode always follows the node
	 * being processed.
	 */
	private boolean emit(boolean r, Segment x2){
		x2.bridge=r;
		if(!r) x2.linkedNode=node;
		x2.linkPrev(prev);
		// A piece reaching chainEnd is cut there and closes the chain.
		boolean attached=chainEnd<=x2.end;
		if(attached) x2.end=chainEnd;
		prev=x2;
		output.add(prev);
		resident.tailNode=node;
		if(attached) close();
		return attached;
	}
	
	/**
	 * Returns the first knot above v0 if it lies before the first knot at or above v1, else v1;
	 * with knots {0,2,5}, findKnot(1,4) gets i=1, j=2 and returns 2, while findKnot(3,4) gets
	 * i=j=2 and returns 4.
	 */
	private double findKnot(final double v0, final double v1){
		double v=v1;
		int i=knots.length, j=knots.length;
		for(int k=0;k<knots.length;k++){
			final double v2=knots[k];
			if(v0<v2){
				i=k;
				k=knots.length;
			}
		}
		for(int k=0;k<knots.length;k++){
			final double v2=knots[k];
			if(v1<=v2){
				j=k;
				k=knots.length;
			}
		}
		if(i<j) v=knots[i];
		return v;
	}
	
	/**
	 * Emits pieces from v toward the node end, cut at each knot in between so no piece spans a
	 * knot; if the chain stays open, the next node is handed to sweep().
	 */
	private void extend(double v){
		double u=Math.min(node.end, chainEnd);
		double vn=findKnot(v, node.end);
		while(vn<u){
			Segment x2=new Segment(current, v, vn);
			emit(false, x2);
			v=vn;
			vn=findKnot(v, u);
		}
		Segment x2=new Segment(current, v, vn);
		if(!emit(false, x2)){
			node=node.next;
			if(node==null&&prev==null&&x2.end<current.end){
				x2=new Segment(x2.end, current.end);
				emit(true, x2);
			}
			sweep();			
		}
	}
	
	private void advance(){
		extend(node.start);
	}
	
	private boolean close(){
		boolean attached=chainEnd<=prev.end;
		if(attached){
			prev.end=chainEnd;
			prev.linkNext(tail.next);
		}
		return attached;
	}
	
	/**
	 * If the last piece is a bridge starting at or after the node start, it and the piece before
	 * are removed and pieces are rebuilt from that piece's start; a non-bridge overlap drops only
	 * the last piece.
	 */
	private void sweep(){
		do{
			if(node==null){
				nextSegment();
				break;
			}
			if(prev == null){
				advance();
				break;
			}
			if(prev.bridge){
				if(!(node.start <= prev.start)){
                    prev.end = node.start;
                    advance();
                    break;
				}
				output.remove(output.size()-1);
				prev=prev.prev;//drop the last bridge and one more segment
				double x5=prev.start;
				prev=prev.prev;
				output.remove(output.size()-1);
				extend(x5);
				break;				
			}
			if(node.start <= prev.end){
				//backtrack one segment
				double x3=prev.start;
				prev=prev.prev;
				output.remove(output.size()-1);
				extend(x3);
				break;
			}
			//bridge up to the next node
			Segment x2=new Segment(prev.end, node.start);
			emit(true,x2);
		}
		while(true);
	}
	
	/**
	 * Past the end of sn, the chain ends with a bridge to chainEnd, stretching the last piece when
	 * it is already a bridge.
	 */
	private void nextSegment(){
		index = index+1;
		if(sn.size()<=index){//end of queue
			if(prev.bridge){
				prev.end=chainEnd;//finish with terminal bridge
				close();
			}
			else{	
				Segment x2=new Segment(prev.end, chainEnd);
				emit(true, x2);
			}
		}
		else{
			current=sn.get(index);
			node=current.headNode;
			if(node.isEmpty()){
				Segment x2;
				if(prev.bridge){
					prev.end=node.start;
					prev.linkedNode=node;
				}
				else if(node.end<prev.end){
					prev.end=node.end;
					prev.linkedNode=node;
				}
				else{
					x2=new Segment(prev.end, node.end);
					emit(true, x2);
				}
				nextSegment();
			}
			else{
				// When the last piece has no node or an empty one, a node starting at or after
				// chainStart drops that piece and, unless this reaches the piece before the chain,
				// stretches the one before it to node.end.
				if(prev.linkedNode == null || prev.linkedNode.isEmpty()){
					if(node.start<chainStart){
						node.start=prev.end;
					}
					else{
						output.remove(output.size()-1);
						prev=prev.prev;
						if(prev!=start.prev){
							prev.end=node.end;
							if(close()) return;
							node=node.next;
						}
					}
				}
				sweep();
			}
		}
	}

}
