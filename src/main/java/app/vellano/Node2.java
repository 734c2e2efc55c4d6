/*
 * Stores an interval as a node of a singly linked list; the four-argument constructor appends
 * itself after previousNode.
 */
package app.vellano;

final class Node2{
	
	double start, end;
	Node2 next=null;
	
	 Node2(Segment top, double start, double end){
		 this.start=start;
		 this.end=end;
	 }
	
	 Node2(Segment top, double start, double end, Node2 previousNode){
		 this.start=start;
		 this.end=end;
		 // Appends this node after previousNode.
		 previousNode.next=this;
	 }
	
    /**
     * A point interval, with end equal to start, is not empty.
     */
    final boolean isEmpty() { 
		return (end < start);
    }

}
