/*
 * Keeps the ocean-container choice for the load planner: a kind, picked by two grouped check boxes
 * for dry or refrigerated plus an independent intermodal box, and a size, picked from a combo
 * whose list depends on the kind and on UnitField's metric setting. Picking a size sends the owner
 * a mode name, the matching dimension table, a load limit and the item text, while changing the
 * kind refills the combo and returns it to "None Selected". The four controls are wrapped as
 * actuators keyed 30100, 30200, 30300 and 30000 for loading, resetting and dirty checks, and
 * saveChecks and restoreChecks keep a separate snapshot that writeState stores.
 */
package app.layout3;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import app.design.DataStream;
import app.design.DataWriter;
import app.pallet2.MessageTemplate;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.WidgetFactory;
import format2.Mass;
import format2.Refreshable;
import format2.UnitField;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.ChoiceParameter;
import app.hardware.Persistent;
import app.hardware.SaveFile;

/**
 * This class handles the helper panel and logic for the Ocean Container panel.
 */
public final class OceanOptions
implements  Refreshable,
   ActionListener, Persistent
{
	// US dry size labels
   private static Term size20Std = Term.create( 
   	"20' Standard Container", "Text that appears in a US standard units combo box list." );
   private static Term size40Std = Term.create( 
	   "40' Standard Container", "Text that appears in a US standard units combo box list." );
   private static Term size40HighCube = Term.create( 
	   "40' High Cube Container", "Text that appears in a US standard units combo box list." );
   private static Term size48HighCube = Term.create( 
	   "48' High Cube Container", "Text that appears in a US standard units combo box list." );
   private static Term size53HighCube = Term.create( 
	   "53' HighCube Container", "Text that appears in a US standard units combo box list." );

   /**
    * Index 0 is "None Selected", so combo index n picks entry n-1 of loadLimits and triple n-1 of
    * teuDimensions; the five sizes here match five limits and five triples.
    */
   private static final Term[] usDrySizes =
         {
          PalletTerms.NoneSelected,
          size20Std,
          size40Std,
          size40HighCube,
          size48HighCube,
          size53HighCube
         };
   
   private static Term metric61Std = Term.create( 
	   "6.1m Standard Container", "Text that appears in a metric units combo box list." );
   private static Term metric122Std = Term.create( 
	   "12.2m Standard Container", "Text that appears in a US metric units combo box list." );
   private static Term metric122HighCube = Term.create( 
	   "12.2 High Cube Container", "Text that appears in a US metric units combo box list." );
   private static Term metric146HighCube = Term.create( 
	   "14.6 High Cube Container", "Text that appears in a US metric units combo box list." );
   private static Term metric162HighCube = Term.create( 
	   "16.2 HighCube Container", "Text that appears in a US metric units combo box list." );


   /**
    * Same order and length as usDrySizes, so one combo index names the same container in either
    * unit system.
    */
   private static final Term[] metricDrySizes =
         {
	   		PalletTerms.NoneSelected,
          metric61Std,
          metric122Std,
          metric122HighCube,
          metric146HighCube,
          metric162HighCube,
         };


   /**
    * Read at combo index minus one for both kinds, so a refrigerated size at index n also takes
    * entry n-1 here; for example "40' Standard Container" at index 2 gives 58800.
    */
   private static final double[] loadLimits =
      {
	47200., 58800., 58800., 56350., 56090.,
      };

   /**
    * Three values per dry size, in the order setLoadBounds receives them; the 15 values give the
    * five rows that rowCount reports.
    */
   private static final double[] teuDimensions =
   {
      232., 92.5, 94.,
      473.5, 92.5, 94., 
      473.4, 92.5, 106.,
      569., 98., 106., 
      629., 98., 106.,
   };

   // US reefer size labels
   private static Term insulated8ft = Term.create( 
	   "20' Insulated Container 8'", "Text that appears in a US standard units combo box list." );
   private static Term reefer86Ft20 = Term.create( 
	   "20' Reefer 8'6''", "Text that appears in a US standard units combo box list." );
   private static Term reefer86Ft40 = Term.create( 
	   "40' Reefer 8'6''", "Text that appears in a US standard units combo box list." );
   private static Term reefer40HighCube = Term.create( 
	   "40' High Cube Reefer", "Text that appears in a US standard units combo box list." );


   /**
    * Four sizes after "None Selected", matched by the four triples of metricDimensions.
    */
   private static Term[] usReeferSizes =
         {
	   		PalletTerms.NoneSelected,
          insulated8ft,
          reefer86Ft20,
          reefer86Ft40,
          reefer40HighCube,
         };

   private static Term metricInsulated = Term.create( 
	   "6.1m Insulated Container 2.4m", "Text that appears in a metric units combo box list." );
   private static Term metricReefer26 = Term.create( 
	   "6.1m Reefer 2.6m", "Text that appears in a metric units combo box list." );
   private static Term metricReefer122 = Term.create( 
	   "12.2m Reefer 2.6m", "Text that appears in a metric units combo box list." );
   private static Term metricReeferHighCube = Term.create( 
	   "12.2m High Cube Reefer", "Text that appears in a metric units combo box list." );


   /**
    * Parallel to usReeferSizes, so switching units keeps the meaning of the selected index.
    */
   private static final Term[] metricReeferSizes =
         {
	   		PalletTerms.NoneSelected,
          metricInsulated,
          metricReefer26,
          metricReefer122,
          metricReeferHighCube,
         };

   // rows: dry, reefer; columns: metric, US
   private static Term[][][] sizeGroups =
      {
         {
            // dry
            metricDrySizes, usDrySizes, 
         }
         , {
            // reefer
            metricReeferSizes, usReeferSizes,
         }
      };

   // label lists per group
   private String[][][] sizeTable =  new String[ 2][2][];

   /**
    * Passed in place of teuDimensions whenever the refrigerated box is checked; its 12 values give
    * four sizes.
    */
   private static final double[] metricDimensions =
   {
	   225.3, 90., 79.3,
	   217.9, 91., 91.7,
	   455.0, 90.3, 89.,
	   455.7, 90., 99.4,
   };

   private static Term intermodalLabel = Term.create( "Intermodal (COFC)", "Check box label used with containers for ocean transport." );
   public static Term dryLabel = Term.create( "Dry", "Check box label used with containers for ocean transport." );
   public static Term reeferLabel = Term.create( "Refrigerated", "Check box label used with containers for ocean transport." );

   /**
    * initLabels sets these texts again from the same Terms.
    */
   public JCheckBox intermodalCheck = 
	   CheckBoxFactory.createCheckBox( intermodalLabel.getLabel());
   public JCheckBox dryCheck = 
	   CheckBoxFactory.createCheckBox( dryLabel.getLabel());
   public JCheckBox reeferCheck = 
	   CheckBoxFactory.createCheckBox( reeferLabel.getLabel());

   // all mode check boxes
   private JCheckBox[] modeChecks =
   {
      intermodalCheck,
      dryCheck,
      reeferCheck,
   };

   // saved check states
   private boolean[] checkStates = new boolean[ modeChecks.length];

   /**
    * The dry and reefer check handlers pass these pairs to setNames, while refresh takes the
    * equivalent lists from sizeTable.
    */
   private String[] metricDryNames = 
	   Term.labelsOf( metricDrySizes);
   private String[] usDryNames = 
	   Term.labelsOf( usDrySizes);
   private String[] usReeferNames = 
	   Term.labelsOf( usReeferSizes);
   private String[] metricReeferNames = 
	   Term.labelsOf( metricReeferSizes);
   
   /**
    * The metric and US lists last given to setNames; setNames shows the first when UnitField
    * reports metric, the second otherwise.
    */
   private String[] currentNames = metricDryNames; 
   private String[] currentSecondNames = usDryNames;

   /**
    * These initial items are replaced with the dry list by refresh, which initLabels calls.
    */
   public JComboBox sizeCombo = new JComboBox( metricReeferNames);
   /**
    * Combo index taken by saveChecks; writeState stores it under key 30000 and restoreChecks
    * reselects it.
    */
   private int selectedSize = 0;

   /**
    * Three check-box actuators followed by the size choice; the first three line up with
    * modeChecks and checkStates.
    */
   private ActuatorSet[] actuators;

   /**
    * Receives mode, bounds and limit updates, and its autoLimit flag is switched off during loads.
    */
   private LoadPlanner owner;

	/**
	 * Make instance of panel and reference list, attach
	 * to control structure for UI forwarding
	 */
   public OceanOptions( LoadPlanner owner)
   {
      // The three check boxes must come first and in modeChecks order, because writeState pairs
      // actuators[i].index with checkStates[i]. Key 30000 must equal the size key in writeState.
      actuators = new ActuatorSet[] 
           {
             new CheckBoxFactory( 30100, intermodalCheck),
             new CheckBoxFactory( 30200, dryCheck),
             new CheckBoxFactory( 30300, reeferCheck),
             new ChoiceParameter( 30000, sizeCombo),
           };

   	this.owner = owner;
      // Runs before the combo listener is added below, so filling the size list here sends nothing
      // to the owner.
      initLabels();

      intermodalCheck.setBackground( Color.WHITE);
      intermodalCheck.addActionListener( this);
      
      dryCheck.setBackground( Color.WHITE);
      dryCheck.addActionListener( this);
      
      reeferCheck.setBackground( Color.WHITE);
      reeferCheck.addActionListener( this);
      
      // Only dry and reefer are grouped, making them exclusive; intermodal can combine with
      // either.
      ButtonGroup bg = new ButtonGroup();
      bg.add( dryCheck);
      bg.add( reeferCheck);
      
      // The reefer box is still unchecked when initLabels runs refresh, so the list already built
      // is the dry one that matches this selection.
      dryCheck.setSelected( true);

      currentNames = metricDryNames;
      currentSecondNames = usDryNames;
      
      this.sizeCombo.addActionListener( this);

      ActuatorSet.attach( actuators, this);
   }

   /**
    * Sets the box texts and fills sizeTable[kind][units] from sizeGroups before calling refresh,
    * which reads sizeTable and would find it empty if the order were swapped.
    */
   private void initLabels()
   {
      intermodalCheck.setText( intermodalLabel.getLabel() );
      
      dryCheck.setText( dryLabel.getLabel() );
      reeferCheck.setText( reeferLabel.getLabel() );

      // construct sub tables of names
   	for (int i = 0, n = sizeGroups.length; i < n; i++)		// row: dry/reefer
   	{
         final Term g[][] = sizeGroups[ i];
      	for (int j = 0, k = g.length; j < k; j++)				// column: metric/US
      	{
      	   sizeTable[ i][ j] = Term.labelsOf( g[ j]);
      	} 
   	}
      
   	refresh();
   }

   /**
    * Returns null at "None Selected"; otherwise a kind line and the size text, so intermodal with
    * refrigerated yields "(COFC) Refrigerated" inserted into the Ocean Container template.
    */
   public final String[] describeSelection()
   {
      String[] s = null;
   	if (0 < sizeCombo.getSelectedIndex())
      {
         s = new String[ 2];

         String m = "";
         if (intermodalCheck.isSelected())
         {
            m = cofcShortLabel + " ";
         }

         if (dryCheck.isSelected())
            m += dryLabel.getLabel();
               else m += reeferLabel.getLabel();

         s[ 0] = oceanContainer.format( m);
         s[ 1] = (String) sizeCombo.getSelectedItem();
      }
      return s;
   }

   /**
    * Records both lists and refills the combo with the one for the current unit system.
    */
   private void setNames( String[] first, String[] second)
   {
      currentNames = first;      // metric names
      currentSecondNames = second;  // US names
   	
      WidgetFactory.refreshComboBox( 
      	(UnitField.isMetric())? first : second, sizeCombo);
   }
   
   
   /**
    * Change displayed content to appropriate size set.
    */
   @Override
   public final void refresh()
   {
   	// Row 1 is refrigerated and row 0 dry; column 0 is metric and column 1 US, the layout of
   	// sizeGroups, so a unit change shows the other labels for the same kind.
   	final int j = reeferCheck.isSelected() ? 1 : 0;		// first=metric, second=US
   	currentNames = sizeTable[ j][0];
      currentSecondNames = sizeTable[ j][1];
   	setNames(currentNames, currentSecondNames);			
   }

   /**
    * Allow report of a valid size selection.
    */
   public final boolean hasSize()
   {
      boolean flag = false;
      if (0 < sizeCombo.getSelectedIndex())
         flag = true;

      return flag;
   }

   /**
    * Return expected row count for complete load of specified mode.
    * @param mode going/coming from transport mode
    * @return number of rows of container/pallet listings
    */
   public final int rowCount( final int mode)
   {
      // Returns mode unchanged when it is zero or less; otherwise the number of size triples for
      // the checked kind, so dry gives 15/3 = 5 and refrigerated 12/3 = 4.
      int i = mode;
      if (0 < mode)
      {
         i = teuDimensions.length;

         if (reeferCheck.isSelected())
            i = metricDimensions.length;

         i = i / 3;
      }

      return i;
   }

   // Response section

   /**
    * Respond to user.
    */
   @Override
   public final void actionPerformed( ActionEvent e)
   {
      final Object s = e.getSource();
      if (s == sizeCombo)
      {
         // "None Selected" gives i = -1, which leaves the limit at 0 and passes the dry label and
         // table, with -1 telling the owner no size is chosen.
         final int i = sizeCombo.getSelectedIndex() - 1;
         Term units = freightDryLabel;
         double[] dimensions = teuDimensions;
         double limit = 0.;
         if (0 <= i)
         {
         	limit = loadLimits[ i];
         	// Only a real size makes the owner sync the other modes to this combo.
         	owner.syncModes( this.sizeCombo);
            if (reeferCheck.isSelected())
            {
               dimensions = metricDimensions;
               units = freightReeferLabel;
            }
         }
        	// Loaded data is cleared on every size event, including a return to "None Selected".
        	owner.clearLoadedData();


         owner.setModeName( i, units.getLabel());
         owner.setLoadBounds( i, dimensions);
         // The final argument is false for every size.
         owner.applyLayoutMode( i, (String) this.sizeCombo.getSelectedItem(),limit,false); 
      }
      else if (s == dryCheck)
      {
         // Switching kinds swaps the lists and goes back to "None Selected", because an index
         // would name a different container in the other list, and dry index 5 lies past the four
         // refrigerated sizes.
         if (dryCheck.isSelected())
         {
            this.setNames( metricDryNames, usDryNames);
            sizeCombo.setSelectedIndex( 0);
         }

      }
      else if (s == reeferCheck)
      {
         if (reeferCheck.isSelected())
         {
            this.setNames( metricReeferNames, usReeferNames);
            sizeCombo.setSelectedIndex( 0);
         }
      }
   }

   /**
    * Needs a size selected: the index is combo index minus one, so "None Selected" gives -1.
    */
   public final void applyLoadLimit( Mass load)
   {
      final int i = sizeCombo.getSelectedIndex() - 1;
      load.setValue( loadLimits[ i]);
   }


   /** Labels used for the selection summary and mode name */
   private static Term cofcShortLabel = Term.create( "(COFC)", "Short version of Intermodal (COFC)");
   /**
    * Filled by describeSelection with the kind text, such as "Dry" or "(COFC) Refrigerated".
    */
   private static MessageTemplate oceanContainer =
   MessageTemplate.createWithFlag( false, "Ocean Container",
   		"Insert is translated version of (COFC), Dry, or Refrigerated");
   /**
    * Mode names sent to the owner; the dry one is also sent when no size is chosen.
    */
   private static Term freightDryLabel = Term.create( "Freight Dry", 
   		"Key phrase for indicating at type of ocean transportation." );
   private static Term freightReeferLabel = Term.create("Freight Refrigerated", 
   		"Key phrase for indicating at type of ocean transportation." );
   
   // Support Persistent

   public final void writeState( final DataWriter dos)
   {
      // Writes the snapshot from saveChecks, not the live controls: one flag per check box under
      // its actuator key, then the saved size index under 30000, which must equal the
      // ChoiceParameter key.
      for (int i = 0; i < checkStates.length; i++)
      {
   		SaveFile.writeFlag( actuators[ i].index, checkStates[ i], dos);
      }

      SaveFile.writeInts( 30000, selectedSize, dos);
   }

   @Override
   public final void loadFrom( final SaveFile to)
   {
      ActuatorSet.readFrom( actuators, to);
   }

   @Override
   public final void reset()
   {
      ActuatorSet.reset( actuators);
   }

   @Override
   public final boolean isDirty()
   {
      return ActuatorSet.isDirty( actuators);
   }
   
   @Override
   public final boolean loadAt( final int sourceIndex, final SaveFile from)
   {
   	boolean result = false;
   	// autoLimit is off while the actuators load and is set true again afterwards whatever the
   	// result.
   	owner.autoLimit = false;
   	result = ActuatorSet.loadAt( actuators, sourceIndex, from);
   	owner.autoLimit = true;
   	
   	return result;
  	
   }

   /**
    * Import state found in DataStream
    * @return true when read appears valid and was imported.
    */
   public final boolean applyQuietlyFrom( final int sourceIndex, final DataStream from)
   {
   	boolean result = false;
   	// Same autoLimit bracketing as loadAt, around the stream import.
   	owner.autoLimit = false;
   	result = ActuatorSet.applyQuietlyFrom( actuators, sourceIndex, from);
   	owner.autoLimit = true;
   	
   	return result;
   }

   public final void saveChecks()
   {
   	// The saved index belongs to the list of the kind checked at this moment, which restoreChecks
   	// rebuilds before reselecting it.
   	selectedSize = sizeCombo.getSelectedIndex();
   	for (int i = 0, n = modeChecks.length; i < n; i++)
   	{
   		checkStates[ i] = modeChecks[ i].isSelected();
   	}
   }

   public final void restoreChecks()
   {
   	for (int i = 0, n = modeChecks.length; i < n; i++)
   	{
   		modeChecks[ i].setSelected( checkStates[ i]);
   	}
   	// setSelected on the boxes fires no action events, so the size list for the restored kind
   	// is rebuilt here before the size is selected.
   	refresh();
   	sizeCombo.setSelectedIndex( selectedSize);
   }
} // end of class
