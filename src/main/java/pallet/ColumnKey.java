package pallet;

/**
 * Sort key for one owner.segments entry, ordered by valueA.
 */
final class ColumnKey implements Comparable{
   private int index;
   private boolean useMax;
   boolean selected;
   private double valueA,
                  valueB;
   private PalletModel owner;

   /**
    * Creates a new ColumnKey instance.
    *
    * @param owner   the pallet model
    * @param index   the index of the column
    */
   ColumnKey(PalletModel owner, final int index){
      this.owner=owner;
      useMax=false;
      selected=false;
      valueA=valueB = 0.0;
      this.index=index;
   }

   /**
    * Creates a new ColumnKey instance.
    *
    * @param owner   the pallet model
    * @param useKey   unused parameter
    * @param unused   unused parameter
    * @param index   the index of the column
    */
   ColumnKey(PalletModel owner, final boolean useKey, final boolean unused, final int index){
      this.owner=owner;
      useMax=false;
      selected=false;
      valueA=valueB = 0.0;
      this.index=index;
      // useMax is set here. useKey and unused are not read.
      useMax=true;
      selected=false;
   }

   /**
    * Loads the sort values from the owner's data.
    */
   final void loadForward(){
      valueA=owner.segments[index].position;
      valueB=owner.segments[index].forceB;
   }
   final void loadReverse(){
      // Swaps the roles of position and forceB, so sorting runs on forceB first.
      valueA=owner.segments[index].forceB;
      valueB=owner.segments[index].position;
   }

   /**
    * Applies a limit and, if selected, sets the first value.
    *
    * @param limit   the limit to apply
    * @param flowRatio   the flow ratio to apply
    */
   final void applyLimitA(final int limit, final double flowRatio){
      // The limit is always applied. selected only decides whether the position is overwritten.
      owner.segments[index].applyLimit(limit);
      if(selected){
         owner.segments[index].position=flowRatio;
      }
   }

   /**
    * Applies a limit and, if useMax is set, sets the second value.
    *
    * @param limit   the limit to apply
    * @param flowRatio   the flow ratio to apply
    */
   final void applyLimitB(final int limit, final double flowRatio){
      owner.segments[index].applyLimit(limit);
      if(useMax){
         owner.segments[index].forceB=flowRatio;
      }
   }

   /**
    * Gets the first value of the ColumnKey instance.
    *
    * @return   the first value
    */
   final double getValueA(){ return owner.segments[index].position; }

   /**
    * Gets the second value of the ColumnKey instance.
    *
    * @return   the second value
    */
   final double getValueB(){ return owner.segments[index].forceB; }

   /**
    * Compares this ColumnKey instance to another Object.
    *
    * @param other   the object to compare
    * @return   the result of the comparison
    */
   @Override
   public final int compareTo(Object other){
      ColumnKey test=(ColumnKey)other;
      int flow=0;
      double delta;
      // Only valueA decides the order. Equal valueA returns 0 whatever valueB holds.
      if((delta=this.valueA-test.valueA) < 0.0){
         flow--;
      } else if(0.0 < delta){
         flow++;
      } else {
         delta=this.valueB;
         delta=test.valueB;
      }
      return flow;
   }
}
