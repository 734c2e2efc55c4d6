package pallet;

import java.awt.Color;

import javax.swing.JLabel;

import app.lanbelor.PanelModel;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.WrapPanel;
import app.gui.LoadScreenHelper;
import app.license.AppUtils;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import format2.UnitField;
import geom.FontFactory;

/**
 * The FastenerAnalysis class is responsible for analyzing fasteners for the pallet design.
 */
public final class FastenerAnalysis implements CapacityAnalyzer{
   /**
    * Shown in createLabels instead of a DETAIL_TEXTS entry when the slot 3 value has been replaced
    * by the Double.MAX_VALUE marker.
    */
   public static Term TOP_FASTENER_TEXT=Term.create("Top Fastener", "Identifies part as a top fastener on the pallet");
   /**
    * Indexed by the rounded strengths[2] from FastenerModel.getCapacities: 0 when layer 1 or 3
    * governs, 1 when layer 0 governs, 2 when layer 2 governs.
    */
   private static Term[] DETAIL_TEXTS=new Term[]{PalletTerms.Stringer,
                                                 PalletTerms.TopQuanenor,
                                                 PalletTerms.BottomQuanenor};
   private static Term OVERLOAD_WARNING=Term.create("Warning: The pallet CANNOT support the load above it.  Please redesign.", null);
   private static Term OK_WARNING=Term.create("The pallet CAN support the load above it.  Caution you may be overdesigned.", null);
   double widthFactor,
          depthFactor;
   boolean includeLoad;
   PanelModel loadCase;
   private boolean metricUnits;
   private UnitField valueFieldA=new UnitField(""),
                     valueFieldB=new UnitField("");
   /**
    * Slots 0 to 10. The slot argument of addFastener indexes this array directly, so a slot of 11
    * or more throws.
    */
   private FastenerModel[] fasteners=new FastenerModel[11];
   private FastenerModel removedFastener;
   /**
    * Stays null until buildFastenerOrder finds at least one fastener in slots 1 to 8.
    */
   public int[] supports=null;//diagram order for drop list
   /**
    * loadScale multiplies the layer 0 value only for slot 3 in getCapacities. LOAD_FACTOR is the
    * base scale in FastenerModel.apply.
    */
   public static double loadScale=1.0,
                        LOAD_FACTOR=1.0;
   private boolean capacityOk=false,
	               highStrength=false;//if set, show the top deck instead of the bottom deck as the weakest member

   /**
    * Constructor for the FastenerAnalysis class.
    *
    * @param baseSize   the size of the base
    * @param includeLoad   whether to include the load
    * @param panel   the panel model
    * @param designPanel   the design panel
    * @param spanA   the first span
    * @param spanB   the second span
    */
   public FastenerAnalysis(final double baseSize, final boolean includeLoad,
		   			       final PanelModel panel, PalletDesignPanel designPanel, double[] spanA, double[] spanB){
	   double widthA=designPanel.getSideDepth();
	   int index;
	   // getAllowableRange must return at least one value, or f[0] throws.
	   double[] f=AnalysisSettings.getAllowableRange();
	   index=f.length-1;
	   f=new double[]{f[0], f[index]};//first and last values of the range
	   // capacityOk holds when the side depth is at least last minus first. With range 1..4 and
	   // side depth 2.5, delta is -1.5 and 1 + -1.5 < 0, so it is false. With side depth 3 it is
	   // true.
	   double delta=widthA-f[f.length-1];
	   capacityOk=0<=f[0]+delta;
	   highStrength=designPanel.hasTopDeck();

	   //set properties
	   valueFieldA.setDisplayDecimals(0, 0);
	   valueFieldA.setScale(0.453592);//pounds to kilograms
	   valueFieldB.setDisplayDecimals(0, 2);
	   valueFieldB.setScale(25.4);//inches to mm

	   this.includeLoad=includeLoad;
	   loadCase=panel;
	   // With baseSize 0.5, widthFactor is 1.64 and depthFactor is 1.25.
	   widthFactor=1.0+baseSize*1.28;
	   depthFactor=1.0+baseSize*baseSize;
	   // metricUnits chooses between the paired capacity constants in addFastener.
	   metricUnits=designPanel.singleUseCheck.isSelected();
   }

   /**
    * Removes a fastener from the given index.
    *
    * @param index   the index of the fastener to remove
    */
   public final void markLong(int index){
      // Only the last removed fastener is kept. commitFastener reads it, so each commit must
      // follow its own remove.
      removedFastener=fasteners[index];
      fasteners[index]=null;
   }

   /**
    * Commits the given fastener.
    *
    * @param newModel   the new model to commit
    * @param index   the index of the fastener to commit
    * @param kernel   combines the values of the fastener with the removed one
    */
   public final void addSplit(WrapPanel newModel, int index, PlacementSink kernel){
      // Both this slot and removedFastener must be non-null. A target layer is merged only when it
      // is non-null, and sink[j] may be null.
      FastenerModel fastener=fasteners[index];
      FastenerModel removedFastener=this.removedFastener;
      Bounds[] sink=removedFastener.layers;
      int j=0;
      //Apply the spans.
      for(; j<fastener.layers.length; ++j){
         if(fastener.layers[j]!=null){
            fastener.layers[j].mergeFrom(kernel, sink[j], fastener.scale, fastener.owner.depthFactor,
                                         fastener.strength, fastener.adjustedForce);
         }
      }
      fastener.capacityA=kernel.combine(fastener.capacityA, removedFastener.capacityA);
      fastener.baseForce=kernel.combine(fastener.baseForce, removedFastener.baseForce);
      fastener.adjustedForce=kernel.combine(fastener.adjustedForce, removedFastener.adjustedForce);
      fastener.factorB=kernel.combine(fastener.factorB, removedFastener.factorB);
      fastener.capacityA=kernel.combine(fastener.capacityA, removedFastener.capacityA);
      // capacityC is filled only when component boards exist, which matches the FastenerModel
      // constructor.
      if(0<ComponentBoards.boards.size()){
         fastener.capacityC=kernel.combine(fastener.capacityC, removedFastener.capacityC);
      }
      fastener.baseForce=kernel.combine(fastener.baseForce, removedFastener.baseForce);
      fastener.adjustedForce=kernel.combine(fastener.adjustedForce, removedFastener.adjustedForce);
      fastener.factorB=kernel.combine(fastener.factorB, removedFastener.factorB);
      // Re-applies with column index 3 whatever the slot is. The load span and interlock checks in
      // apply therefore see index 3.
      fasteners[index].apply(3, newModel);
   }

   /**
    * Duplicates the lower fastener.
    */
   public final void finish(){
      // Both slots then hold the same object, so later changes through either slot show in both.
      fasteners[5]=fasteners[4];
      // The analysis' callers read supports right after finish (PalletDesigner orders and labels
      // only when it is set).
      summarize();
   }

   /**
    * Adds a fastener with the given parameters.
    *
    * @param replace   whether to replace an existing fastener
    * @param index   the index of the fastener to add
    * @param newModel   the new model to add
    * @param kernel   the kernel to use
    * @param every   whether to reduce the maximum capacity of the fastener
    */
   public final void add(final boolean replace, final int index, WrapPanel newModel, final PalletModel kernel, final boolean every){
      //index=panel index, slot=save array index for fastener
	  add(replace, index, index, newModel, kernel, every);
   }

   /**
    * Adds a fastener with the given parameters.
    *
    * @param replace   whether to replace an existing fastener
    * @param index   the index of the fastener to add
    * @param slot   the slot to add the fastener to
    * @param newModel   the new model to add
    * @param kernel   the kernel to use
    * @param every   whether to reduce the maximum capacity of the fastener
    */
   public final void add(final boolean replace, final int index, int slot, WrapPanel newModel, final PalletModel kernel, final boolean every){
	  // Used for every index not listed below, such as 0, 9 and 10.
	  double capacity=2.33;
      switch(index){
         case 1:
         case 12:
         case 17:
        	 capacity=AnalysisSettings.hasLoadSpan()?3:2.3;
             break;
         case 2:
         case 13:
         case 18:
        	 capacity=metricUnits?3.4:4.1;
             break;
         case 3:
         case 14:
         case 19:
        	 capacity=capacityOk?(metricUnits?1.3:1.7):1.0;
             break;
         case 4:
         case 5:
        	 capacity=metricUnits?2.1:2.6;
             break;
         case 6:
         case 15:
         case 20:
        	 capacity=2.3;
             break;
         case 7:
         case 8:
        	 double[] strengths=HueStrip.getLoadValues();
        	 double strengthA=(metricUnits?3.4:4.1), strengthB=AnalysisSettings.hasLoadSpan()?3.0:2.3;
        	 // Weighted mix of the two single-type strengths. With mix {0.5, 0.5}, imperial units
        	 // and no load span: 0.5*2.3 + 0.5*4.1 = 3.2. getSelectedStrength must return at least
        	 // two values.
        	 capacity=strengths[0]*strengthB+strengths[1]*strengthA;
         // Cases 7 and 8 fall through here, but default only breaks, so the mixed capacity is
         // kept.
         default:
             break;
      }
      boolean modified;
      FastenerModel fastener=new FastenerModel(this, capacity, kernel);
      if(every){
    	  // Reduced before apply, so combinedLoad and weightedCapacity are computed from the
    	  // reduced value.
    	  fastener.maxCapacity*=0.67;
      }
      fastener.apply(index, newModel);
      // An occupied slot is replaced only when replace is set and the new capacity is strictly
      // lower, so the slot keeps the weakest result. apply has already run on the discarded model.
      if(fasteners[slot]!=null){
          modified=fastener.getCapacities(index)[0]<fasteners[slot].getCapacities(index)[0];
          if(!modified || !replace){
             return;//keep the existing analysis
          }
      }
      fasteners[slot]=fastener;
   }

   /**
    * Gets the ratio of the capacity of the fastener.
    *
    * @param newModel   the new model
    * @return   the ratio of the capacity
    */
   public final double capacity(WrapPanel newModel){
      // Returns 0 when slot 4 is empty.
      double ratio=0.0;
	  if(4<fasteners.length){
         FastenerModel fastener=fasteners[4];
     	 if(fastener!=null){
     	    double[] capacities=fastener.getCapacities(4);
     	    // getCapacities has already applied the slot's film factor 0. This scales by
     	    // capacityB, then by the new model's factor 0 over its factor 1.
     	    double a=capacities[0]/fastener.capacityB;
     	    capacities=newModel.getFilmFactors(includeLoad, 4, loadCase);
     	    a*=capacities[0];
             ratio=a/capacities[1];
         }
      }
     return ratio;
   }

   /**
    * reorder fastener in fasteners array
    *
    * @param newOrder   pairs of target and source indexes of fasteners[]
    *                    i.e. 0,1, 2,5 ==> fasteners[0] = fasteners[1]
    *                                      fasteners[2] = fasteners[5]
    */
   public final void order(int[] newOrder){
     int index, newIndex, oldIndex;
     // newOrder must have even length, or newOrder[index+1] throws.
     for(index=0; index<newOrder.length; index+=2){
        oldIndex = newOrder[index];//new pallet index
        newIndex = newOrder[index+1];//old fastener index
        FastenerModel fastener=fasteners[newIndex];//get the fastener to copy
        // An empty target takes the source. An occupied target takes it only when the source
        // capacity, evaluated at the target index, is higher.
        if(fasteners[oldIndex] == null){//no entry yet
          fasteners[oldIndex] = fastener;
        } else if (fastener != null && minCapacity(oldIndex) < fastener.getCapacities(oldIndex)[0]) {
		  fasteners[oldIndex] = fastener;
		}
        // The source slot is cleared even when nothing moved. A pair whose target equals its
        // source empties that slot.
        fasteners[newIndex]=null;//remove from old location
     }
     // The drop list follows the fasteners to their new slots.
     summarize();
   }
   /**
    * Build the fasteners[] array indexes into a fastenerOrder[] array for dropdown list
    *
    */
   public final void summarize(){
      int i, count;
      int[] newOrder = new int[9];
      // Only slots 1 to 8 are listed. Slots 0, 9 and 10 never appear in the drop list.
      for(i = 1, count = 0; i < 9; ++i){
         if(fasteners[i]!=null){
            newOrder[count++] = i;
         }
      }
      // When no slot is filled, the previous fastenerOrder is kept.
      if(count>0){
         supports = AppUtils.cloneIntsPrefix(count, newOrder);
      }
   }

// Gets the minimum capacity of a fastener.
 private double minCapacity(int i){
   // Double.MAX_VALUE marks an empty slot. setValueLabel shows that value as not modeled.
   double capacity = Double.MAX_VALUE;
   if(i < fasteners.length && fasteners[i]!=null){
     capacity = fasteners[i].getCapacities(i)[0];
   }
   return capacity;
 }

// Scales the capacity of a fastener by a given scale factor.
 private double[] scaleCapacity(double scale, int i){
   double[] capacities = null;
   if(fasteners[i]!=null){
     capacities = fasteners[i].getCapacities(i);
     // getCapacities builds a new array on each call, so scaling here leaves the model unchanged.
     capacities[0] *= scale;
   }
   return capacities;
 }

// Gets the capacity pair of fasteners.
 private double[][] capacityPair(int stringer){
   double[][] capacities = new double[2][];
   // Two stringers use fixed factors. Otherwise slots 4 and 5 are scaled by 1.35/n and 1.35/(n-1),
   // e.g. 0.45 and 0.675 for 3 stringers. n must be above 1.
   if(stringer==2){
     capacities[0] = scaleCapacity(0.6, 4);
     capacities[1] = scaleCapacity(1.2, 5);
   } else {
     capacities[0] = scaleCapacity(1.35/stringer, 4);
     capacities[1] = scaleCapacity(1.35/(stringer-1), 5);
   }
   // Falls back to slot 4 when slot 5 is empty. Both entries may still be null.
   if(capacities[1] == null){
     capacities[1] = capacities[0];
   }
   return capacities;
 }

// Finds the minimum between a value and an array element.
 private static double minWith(double a, double[] b){
   if(b!=null) a = Math.min(a, b[0]);
   return a;
 }

 // Finds the minimum strength of the fasteners.
 @Override
 public final double capacity(boolean include, int stringer){
   // The reset changes what later getCapacities calls return, so it must come before any capacity
   // is read.
   if(include){
      for(int i=0; i<9; i++){
        if(fasteners[i]!=null){
          FastenerModel model = fasteners[i];
          if(model.layers[0] != null) model.layers[0].reset();
          if(model.layers[2] != null) model.layers[2].reset();
        }
      }
   }
   double factor = Double.MAX_VALUE;
   // With one stringer or fewer, slot 4 counts unscaled and slot 5 is ignored.
   if(stringer<=1){
      factor = minCapacity(4);
   } else {
      double[][] capacities = capacityPair(stringer);
      factor = minWith(factor, capacities[0]);
      factor = minWith(factor, capacities[1]);
   }
   for(int i=0; i < 9;i++){
     // Slots 4 and 5 are skipped because they were counted above with stringer scaling. Returns
     // Double.MAX_VALUE when no slot is filled.
     if(i != 4 && i!= 5){
         factor = Math.min(factor, minCapacity(i));
     }
   }
   return factor;
 }

 // Limits the overload of the pallet.
 @Override
 public final double setDesign(final PalletDesignPanel panel){
   double factor = minCapacity(3);
   if(factor != Double.MAX_VALUE){
      // Slot 3 limits the load only on a short deck. Otherwise Double.MAX_VALUE means no limit.
      if(!panel.isShortDeck()) factor = Double.MAX_VALUE;
   }
   return factor;
 }

// Finds the maximum load ratio of the fasteners.
 @Override
 public final double span(){
    double maximum=0.0;
    for(int i=0; i < 9;i++){
      double ratio = 0.0;
      if(fasteners[i]!=null){
        // Index 1 of getCapacities is the load ratio. The result is 0 when slots 0 to 8 are all
        // empty.
        ratio = fasteners[i].getCapacities(i)[1];
      }
      maximum = Math.max(maximum, ratio);
    }
    return maximum;
 }

/**
	Returns an array of three labels: the two values of the weakest fastener
	and a message naming the weakest member.
	@param includeBend - flag for resetting the top and bottom layers
	@param fastener - index for array of fasteners
	@param stringer - number of stringers
	@param minPallet - not used
	@param requiredLoad - load the pallet has to support
	@return - JLabel for the summary of design
 */
 @Override
 public final JLabel[] labels(final boolean includeBend, final int fastener, final int stringer, final double minPallet, final double requiredLoad){

   double[] strengths = null;
   int type=0;//1: use the top fastener text
   if(fastener==3){
	   if(fasteners[fastener]!=null){
          strengths=fasteners[fastener].getCapacities(fastener);
		  double ratio=Double.MAX_VALUE/strengths[0];
		  // Below 1 only when strengths[0] is infinite or negative. The value is then replaced by
		  // the not-modeled marker.
		  if(ratio<1){//scale factor
			  strengths[1]*=ratio;
			  strengths[0]=Double.MAX_VALUE;
	      type=1;
		  }
        }
   } else if (fastener != 5) {
      if(fasteners[fastener]!=null){
         strengths=fasteners[fastener].getCapacities(fastener);
      }
   } else {
     // Slot 5 shows the weaker of the two stringer-scaled values, and only when slot 5 is filled.
     if(fasteners[fastener]!=null){
       double[][] capacities = capacityPair(stringer);
       strengths = capacities[0];
       if(strengths == null){
         strengths = capacities[1];
       } else if(capacities[1] != null && capacities[1][0] < strengths[0]){
         strengths = capacities[1];
       }
     }
   }
   JLabel[] labels = new JLabel[3];
   if(strengths==null){
      // All three labels read Not Analyzed.
      labels=emptyLabels();
   } else {
      boolean enabled=setValueLabel(0, strengths, valueFieldA, labels);
      // The message label is filled only when both values are modeled. Otherwise labels[2] stays
      // empty.
      enabled&=setValueLabel(1, strengths, valueFieldB, labels);
      JLabel label=new JLabel("");
      if(enabled){
       double strength=strengths[0];
       JLabel JLabelA=labels[0];
       //check for overload condition and warning message
       Color color=null;
       String message=null;
       // Red when the weakest value is below the required load. Green when this value is also the
       // pallet-wide minimum from minStrength.
       if(strength<requiredLoad){
          color=Color.RED;
          message=OVERLOAD_WARNING.getLabel();
       } else {
          // With includeBend set, this call resets layers 0 and 2 of every filled slot.
          double factor=capacity(includeBend, stringer);
          if(strength<=factor){
             color=new Color(0x33, 0x99, 0);
             message=OK_WARNING.getLabel();
          }
       }
       if(color!=null){
          JLabelA.setForeground(color);
          JLabelA.setToolTipText(message);
       }
       if(type>0){
         message=TOP_FASTENER_TEXT.getLabel();
       } else {
         // Rounds the stored subscript (0, 1 or 2) to an index into DETAIL_TEXTS.
         int index = (int)(0.5+strengths[2]);
         // With a top deck, the bottom quanenor text is shown as the top quanenor text.
         if(highStrength&&(index==2)) index=index-1;//default to top deck
         message=DETAIL_TEXTS[index].getLabel();
       }
       label=new JLabel(message);
       label.setHorizontalAlignment(JLabel.CENTER);
       label.setFont(FontFactory.createFont("Dialog", FontFactory.PLAIN, 12));
       label.setBackground(Color.white);
      }
      labels[2]=label;
   }
   return labels;
 }

/**
	Sets the content of one of the labels.
	@param index - index in list to use
	@param strengths - array of strength values
	@param valueField - number formatting for value in string
	@param labels - labels to fill
	@return - status, true if value set
 */
 private static boolean setValueLabel(final int index, final double[] strengths, final UnitField valueField, final JLabel[] labels){
	// Double.MAX_VALUE is the marker for a value that was not modeled.
	boolean enabled=strengths[index]<Double.MAX_VALUE;
	JLabel label;
	if(enabled){
      valueField.resetValue(strengths[index]);
      label=new JLabel(valueField.getFormattedValue());
	} else {
	  label=new JLabel("not modeled");
	}
	label.setHorizontalAlignment(JLabel.CENTER);
	label.setFont(FontFactory.createFont("Dialog", FontFactory.PLAIN, 12));
	label.setBackground(Color.white);
	labels[index]=label;
	return enabled;
 }

 /**
	Creates an array of labels for displaying a message that no analysis has been done.
	@return - JLabel describing the pallet is not analysed
 */
 public static JLabel[] emptyLabels(){
	JLabel[] labels=new JLabel[3];
    for(int i=0; i<labels.length; ++i){
        labels[i]=new JLabel("Not Analyzed");
        labels[i].setFont(LoadScreenHelper.fontPlain12.getFont());
        labels[i].setHorizontalAlignment(JLabel.CENTER);
    }
	return labels;
 }
}
