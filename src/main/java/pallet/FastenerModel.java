package pallet;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.WrapPanel;

/**
 * Represents a fastener model.
 */
final class FastenerModel{
   double baseForce,//without factors
          adjustedForce,
          strength,//strength of the fastener
          capacityA,
          capacityB,
          capacityC;
   private double weightedShear;
   double maxCapacity;
   private double weightedCapacity;
   double factorB;
   private double combinedLoad;
   Bounds[] layers;
   private boolean hasExtra;
   private double[] scaleFactors;//0-scale, 1-factor
   private PalletModel context;
   double scale;
   FastenerAnalysis owner;

/**
	Creates and analyses FastenerModel.
	@param owner - parent
	@param strength - design strength for the fastener
	@param dataSource - model supplying the forces
 */
   FastenerModel(FastenerAnalysis owner, double strength, PalletModel dataSource){
      this.owner=owner;
      // Overwritten below by either 0 or the strength argument.
      this.strength=2.33;
      capacityB=0.0;
      capacityC=0.0;
      weightedShear=0.0;
      maxCapacity=0.0;
      weightedCapacity = 0.0;
      factorB=1.0;
      layers=new Bounds[4];
      hasExtra=false;
      scaleFactors=null;
      context=null;
      scale = 1.0;
      context=dataSource;
      // Zero strength also sends adjustedForce through the 1.32 branch.
      if(MainPanel.betaZeroed){
    	  this.strength = 0.0;
      } else {
    	  this.strength = strength;
      }
      // Absolute values are used, so the sign of the source data does not matter.
      capacityA = Math.abs(dataSource.getCapacityA());
	  if(ComponentBoards.boards.size()>0){
         capacityC=Math.abs(dataSource.getCapacityC());
      }
      baseForce=Math.abs(dataSource.getBaseForce());
	  adjustedForce=baseForce;
      // With baseForce 100 and widthFactor 1.64, strength above 2.0 gives 164. Strength of 2.0 or
      // less gives 132.
      if (2.0 < this.strength) {
        adjustedForce *= owner.widthFactor;
      } else {
        adjustedForce *= 1.32;
      }
      //track the maximum capacity and factor, skipping one layer index
      int skipIndex;
	  // Size 4 gives skip index 3, which the loop never reaches. Size 2 skips index 2. Any other
	  // size skips nothing.
	  if((skipIndex = AnalysisSettings.supportLayers.size()) == 4){
	     skipIndex --;
	  } else if(skipIndex != 2){
	     skipIndex= -1;
	  }
      for(int index=0; index<3; index++){
         if(index!=skipIndex){
            maxCapacity=Math.max(maxCapacity, dataSource.getMaxCapacity(index));
            // factorB starts at 1.0 and so never drops below it. maxCapacity starts at 0.
            factorB=Math.max(factorB, dataSource.getFactor(index));
         }
      }



   }

/**
	Adds spans and scale to case for method B, calculates capacity B.
	@param index - current index of the column
	@param newModel - WrapPanel interface
 */
   final void apply(final int index, final WrapPanel newModel){
	  // Fills all four layers. It uses the scale field (1.0), not the local scale below.
	  context.fillLayers(scale, owner.depthFactor, strength,adjustedForce, layers);
      // Index 6 and cases with no load span drop layer 3. combinedLoad is then left at its earlier
      // value, 0 on first use.
      if (!AnalysisSettings.hasLoadSpan() || index == 6) {
         layers[3]=null;//remove data for the load span
      } else {
         combinedLoad = factorB*maxCapacity;//Save for later.
      }
      //density factor for the load span
      if(AnalysisSettings.hasLoadSpan() && (layers[3] != null) && !AnalysisSettings.isDensityIgnored()){
    	  double density=AnalysisSettings.getDensity();
	      if(0.5<density){
	         // Density 0.8 gives 0.3 and a factor of 1.021. Density 1.5 or more caps at 1.07.
	         density=Math.min(1.0, density-0.5);
	         density = 1.0+0.07*density;
	         layers[3].scaleBest(density);
	      }
      }
      double scale=FastenerAnalysis.LOAD_FACTOR;
      if(PalletDesigner.isInterlockSupport(index)){
         // Interlock supports get 80% of the load factor.
         scale=scale*0.8;
      }
	  double bestCase=Float.MAX_VALUE;
	  for(int i=0; i <layers.length;i++){
	     if(layers[i]!=null){
	        bestCase=layers[i].scaleAndCap(scale, bestCase);
        }
      }
      // These ratios are finite only when baseForce is non-zero.
      weightedCapacity = maxCapacity*bestCase/baseForce;
      combinedLoad*=(bestCase/baseForce);
      capacityB=capacityA*bestCase/baseForce;
      weightedShear = capacityC*bestCase/baseForce;
      // getCapacities indexes scaleFactors, so apply must run before it.
      scaleFactors=newModel.getFilmFactors(owner.includeLoad, index, owner.loadCase);
   }


/**
	Reports the largest capacities for the fastener.
	@param index - index of fastener in target
	@return - double[] array of strengths with the following items: 0-method B, 1-load, 2-index of the weakest member
 */
   final double[] getCapacities(final int index){
      double[] strengths=new double[3];
      // Layer 1 limited by layer 3 governs when present. Otherwise layer 3 alone, otherwise
      // Float.MAX_VALUE.
      double result=(layers[1]!=null)?layers[1].minWith(layers[3]):
    		                          (layers[3]!=null)?layers[3].best:Float.MAX_VALUE;

      strengths[0]=result;
      strengths[1]=Math.abs(weightedCapacity);
      strengths[2]=0.0;
      trackMax(combinedLoad, strengths);
      // layers[0] must be non-null here.
      result=layers[0].best;
      if(index==3){
         result*=FastenerAnalysis.loadScale;
      }
      // Subscript 1 records that layer 0 governs. Subscript 2 records layer 2. Subscript 0 stays
      // when layer 1 or 3 governs.
      trackMin(result, 1, strengths);
      trackMax(capacityB, strengths);
      if(layers[2]!=null){
         trackMin(layers[2].best, 2, strengths);
         trackMax(weightedShear, strengths);
      }
      // Film factors are applied last, after the minimum and maximum are chosen.
      strengths[0] *= scaleFactors[0];
      strengths[1] *= scaleFactors[1];
	  return strengths;
   }

   /**
    * Updates a strengths array for a new strength value.
    *
    * @param strength double value of the object to store in the strengths array
    * @param strengths double array containing values for each strength
    */
   private static void trackMax(double strength, double[] strengths){
      // Compared by magnitude, so negative loads count as large.
      strength = Math.abs(strength);
      if(strengths[1] < strength) strengths[1]=strength;
   }

   /**
    * Sets an array of strengths with a new minimum strength.
    *
    * @param result double containing the result value
    * @param subscript int containing the subscript value
    * @param strengths double array containing the strengths values
    */
   private static void trackMin(double result, int subscript, double[] strengths){
      if(result < strengths[0]){
        strengths[0] = result;
		strengths[2] = subscript;
      }
   }

}
