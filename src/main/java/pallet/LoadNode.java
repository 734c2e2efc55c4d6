package pallet;

import app.geometry.FastenerData;
import app.pallet3.Measurements;

/**
 * The LoadNode class represents a node in a load diagram.
 */
final class LoadNode implements Comparable{
   private double forceA;
   double forceB;
   private double displacementA;
   double position;
   private int countA,
               countB;
   LoadNode previous,
            next;
   /**
    * Double.MAX_VALUE unless this node or its next has zero force.
    */
   double gap;//distance to the next node
   private double blendA,
                  blendB;
   private PalletModel model;//parent pallet model

   /**
    * Returns an interpolated panel element for the given properties.
    *
    * @param ratio   the ratio
    * @param source   first panel element
    * @param goal   second panel element
    * @return   interpolated panel element
    */
   private Measurements blend(final double ratio, final Measurements source, final Measurements goal){
      Measurements blend;
      // Exact 0 and 1 reuse the given instance. Other ratios build a new blended one.
      if(ratio==0.0){
         blend=source;
      } else if(ratio==1.0){
         blend=goal;
      } else {
         blend=new BlendedProperties(model, ratio, source, goal);
      }
      return blend;
   }

   /**
      Creates a panel item of this LoadNode for the given index.
      @param centerX - position for the panel item
      @param index - column index
      @return - panel item placed into the diagram
    */
   final DiagramPanel makeSegment(double centerX, int index){
      Measurements source;
      double pageIndex;
	  if(model.alternateLayout==null){
	     source=blend(blendA, model.baseShapeA, model.blendShapeA);
	     // Without an alternate layout, column entry 0 is the page index.
	     pageIndex=model.columns[index][0];
      } else {
	     source=model.baseShapeA;
	     pageIndex=model.columns[index][2];
	     double ratio;
	     // Ratio is 0.5 up to 6, 1 from 24, and linear in between. For example, 15 gives 0.5*(1 +
	     // 9/18) = 0.75.
	     if(pageIndex<=6.0){
            ratio=0.5;
         } else if(pageIndex < 24.0){
            ratio=0.5*(1.0+(pageIndex-6.0)/18.0);
         } else {
            ratio=1.0;
         }
	     if(0.4375<centerX){
	        centerX+=0.03125;
	     }
	     Measurements scaledSource=new BlendedProperties(model, 0,
	                                                     ratio*source.getStartX(),
	                                                     source.getStartY(),
	                                                     ratio*source.getEndX(),
	                                                     ratio*source.getEndY());
	     source=scaledSource;
	     // Column entry 2 only sets the ratio. The panel is placed by entry 0.
	     pageIndex=model.columns[index][0];
	  }
      DiagramPanel panel=new DiagramPanel(source, centerX, pageIndex);
      return panel;
   }

   /**
      Creates a curve item of this LoadNode using a blend.
      @param c0 - first value passed to the panel item
      @param c1 - second value passed to the panel item
      @return - panel item placed into the diagram
    */
   final DiagramPanel makeCurve(final double c0, final double c1){
      Measurements source=blend(blendB, model.baseShapeB, model.blendShapeB);
      DiagramPanel panel=new DiagramPanel(source, c0, c1);
      return panel;
   }

//Returns the forceA of the LoadNode.
   public final double getForceA(){ return forceA; }

//Returns the displacementA of the LoadNode.
   public final double getDisplacementA(){ return displacementA; }

//Returns the position of the LoadNode.
   public final double getPosition(){ return position; }

//Caps both fastener counts of the LoadNode at the limit a column takes.
   final void applyLimit(final int limit){
      countA=Math.min(countA, limit);
      countB=Math.min(countB, limit);
   }
//Gets the countA property of the LoadNode class.
   public final int getCountA(){ return countA; }

//Gets the countB property of the LoadNode class.
   public final int getCountB(){ return countB; }

//Provides a string representation of the LoadNode class.
   @Override
   public final String toString(){
      String result="{" + forceA + "} / {" + displacementA + "} [" + position + "]";
      return result;
   }

//Creates a new weighted average of the LoadNode class.
   private static double weightedAverage(double weightA, double a,
                                                double weightB, double b){
      double weight=weightA+weightB;
      // Weights 2 and 6 with values 0 and 1 give 0.75. Weights summing to zero give NaN.
      double result=a*weightA/weight;
      result+=b*weightB/weight;
      return result;
   }

//Finds the node next to the one at the given distance from this node.
   final LoadNode findNeighbor(final double otherPosition){
      LoadNode condense=null;//return default value
      // Searches for a node whose position exactly equals delta and returns the node before it.
      // When delta equals position, it returns null.
      double delta=otherPosition-position;
      if(delta < position){
         for(condense=this.previous;
             ((condense!=null) && (condense.position != delta));
             condense=condense.previous){
            //looking for stopper here
         }
         if(condense!=null){
            condense=condense.previous;
         }
      } else if(position < delta){
         // Needs next to be non-null here, and previous to be non-null below when the stopper's
         // predecessor is next.
         for(condense=this.next.next;
             ((condense!=null) && (condense.position != delta));
             condense=condense.next){
            //Looking for stopper.
         }
         if(condense!=null){//Found stopper.
            condense=condense.previous;
            if((condense==next) && (previous.forceA == 0.0)){
               condense=null;
            }
         }
      }
      return condense;
   }

//Merges the properties of this LoadNode object with another LoadNode object.
   final void merge(){
      // A zero-force node takes its neighbour's position. The averages must be taken before the
      // forces are summed. next must be non-null.
      if(forceA == 0.0){
         position=next.position;
      }
      blendA=weightedAverage(forceA, blendA, next.forceA, next.blendA);
      forceA += next.forceA;
      blendB=weightedAverage(displacementA, blendB, next.displacementA, next.blendB);
      displacementA += next.displacementA;
      countA += next.countA;
      countB += next.countB;
      next=next.next;
      if(next!=null){
         next.previous=this;
      }
      // Both the gap before this node and the gap after it change after relinking.
      if(previous!=null){
         previous.updateGap();
      }
      updateGap();
   }

//Updates the gap between the next LoadNode and the current LoadNode.
   final void updateGap(){
      this.gap=Double.MAX_VALUE;
      if((next!=null) && ((0.0==forceA) || (0.0==next.forceA))){
         this.gap=next.position-position;
         //account for ends
         if((previous==null) || (next.next==null)){
            // Gaps touching either end are pushed up by half of Double.MAX_VALUE, so inner pairs
            // with the same spacing sort first.
            gap += Double.MAX_VALUE/2.0;
         }
      }
   }

//Compares this LoadNode object with another LoadNode object based on their position.
   @Override
   public final int compareTo(final Object node){
      // Orders by position only, and equal positions compare as 0. A non-LoadNode argument throws
      // ClassCastException.
      LoadNode copied=(LoadNode)node;
      int result=0;
      if(position < copied.position){
         result--;
      } else if(copied.position < position){
         result++;
      }
      return result;
   }

/**
	Construct a LoadNode object based on the model and data.
	@param model - parent pallet model
	@param analysisMode - true to fill the force values, false for the displacement values
	@param data - source of the values
 */
   LoadNode(PalletModel model, final boolean analysisMode, final FastenerData data){
      this.model=model;
      forceA = forceB = displacementA = position = 0.0;
      countA = countB = 0;
      next = previous = null;
      gap=0.0;
      blendA = blendB = 0.0;
      this.position = data.getPosition();
      // Fills either the force side or the displacement side. A blended source starts that side's
      // blend at 1.
      if(analysisMode){
	     forceA = data.getForce();
         forceB = data.getSecondaryForce();
         countA = data.getCount();
         if(data.isBlended()){
             blendA = 1.0;
         }
      } else {
	     this.displacementA = data.getForce();
         countB = data.getCount();
         if(data.isBlended()){
            blendB = 1.0;
         }
      }
   }
}
