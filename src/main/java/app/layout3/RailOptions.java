/*
 * Keeps the rail box-car size choice for the load planner in one combo, whose list refresh
 * rebuilds in US or metric labels while keeping the selected index. Each selection sends the owner
 * the mode name "Rail", the shared dimension table, a fixed 200000 load limit and the item text.
 * Persistence goes through a ChoiceParameter keyed 30400, while saveIndex and restoreIndex keep
 * the index that writeState stores.
 */
package app.layout3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import app.design.DataStream;
import app.design.DataWriter;
import format2.Mass;
import format2.Refreshable;
import format2.UnitField;
import app.hardware.ChoiceParameter;
import app.hardware.Persistent;
import app.hardware.SaveFile;

public final class RailOptions
implements Refreshable, ActionListener, Persistent
{
   /**
    * Index 0 is "None Selected" and car n uses triple n-1 of dimensions; the order matches
    * metricSizeNames so an index survives a unit switch.
    */
   private static final String[] sizeNames =
   {
       "None Selected",
       "40' Standard Box Car",
       "40' High Cube Box Car",
       "50' Standard Box Car",
       "50' High Cube Box Car",
       "60' Standard Box Car",
       "60' High Cube Box Car",
       "86' High Cube Box Car",
   };

   /**
    * Three values per car, 21 values for seven cars, serving both label sets.
    */
   private static final double[] dimensions =
   {
      489., 110., 129., 489., 110., 153., 609., 110., 129., 609., 110., 153.,
      729., 110., 129., 729., 110., 153., 1038., 110., 153.,
   };

   private String[] metricSizeNames  =
   {
      "None Selected",
      "12.2m Standard Box Car",
      "12.2m High Cube Box Car",
      "15.2m Standard Box Car",
      "15.2m High Cube Box Car",
      "18.3m Standard Box Car",
      "18.3m High Cube Box Car",
      "26.2m High Cube Box Car",
   };

   /**
    * Cleared by the first refresh just before it restores the selection.
    */
   private boolean initializing = true;

   /**
    * Starts with US labels; the first refresh replaces them to suit the unit system.
    */
   public JComboBox combo = new JComboBox( sizeNames);
   private int savedIndex = 0;

   private ChoiceParameter sizeSelector = new ChoiceParameter( 30400, combo);
   private LoadPlanner owner;

   public RailOptions( LoadPlanner owner)
   {
   	this.owner = owner;
   	
      // The listener is attached before refresh, so the rebuild reports its selection to the
      // owner. The final event sees initializing as false.
      combo.addActionListener( this);
      refresh();

      sizeSelector.attach( true, this);
   }

   /**
    * Make available a user readable report of details about selected option.
    * @return Text summary of selections for this option.
    */
   public final String[] describeSelection()
   {
      String[] s = null;
      if (0 < combo.getSelectedIndex())
      {
         s = new String[ 2];
         s[ 0] = "Rail Car";
         s[ 1] = (String) combo.getSelectedItem();
      }

      return s;
   }

   @Override
   public final void refresh()
   {
      // The index is taken before the list is cleared; both lists have eight entries in the same
      // order, so index 3 turns "50' Standard Box Car" into "15.2m Standard Box Car".
      final int i = combo.getSelectedIndex();
      combo.removeAllItems();
      
      final String src[] = UnitField.isMetric() ? metricSizeNames : sizeNames;
      for (int j = 0; j < src.length; j++)
      {
         combo.addItem( src[ j]);
      }
      // Nothing sets the flag true again, so loaded data is cleared only for events raised before
      // this point.
      initializing = false;
      combo.setSelectedIndex( i);
   }

   public final boolean hasChoice()
   {
      if (0 < combo.getSelectedIndex())
         return true;
      return false;
   }

   @Override
   public final void actionPerformed( ActionEvent e)
   {
      final Object s = e.getSource();
      if (s == combo)
      {
         // "None Selected" gives -1, passed to the owner as no car; only a real car triggers
         // syncModes.
         final int i = combo.getSelectedIndex() - 1;
         if (0 <= i)
            owner.syncModes( combo);
      	if (initializing)
      	{
				owner.clearLoadedData();
      	}
         owner.setModeName( i, "Rail");
         owner.setLoadBounds( i, dimensions);
         // Every car gets the same 200000 limit that applyLoad writes.
         owner.applyLayoutMode(
            i, (String) combo.getSelectedItem(), 200000., false);
      }
   }
   
   public static void applyLoad( final Mass gross)
   {
   	gross.setValue( 200000.);
   }

   // Persistent requirement
   public final void writeState( final DataWriter dos)
   {
      // Stores savedIndex from the last saveIndex call, not the live combo, under the
      // ChoiceParameter's key.
      SaveFile.writeInts( 30400, savedIndex, dos);
   }

   @Override
   public final void loadFrom( final SaveFile to)
   {
      sizeSelector.readFrom( to);
   }

   @Override
   public final void reset()
   {
      sizeSelector.reset();
   }

   @Override
   public final boolean isDirty()
   {
      return sizeSelector.isDirty();
   }

   public final boolean applyQuietlyFrom( final int sourceIndex, final DataStream from)
   {
    	boolean result;
    	// autoLimit is off during the import and set true again afterwards whatever the result.
    	owner.autoLimit = false;
    	result = sizeSelector.translate( sourceIndex, from);
    	owner.autoLimit = true;
    	
    	return result;
   }
   
   @Override
   public final boolean loadAt( final int sourceIndex, final SaveFile from)
   {
    	boolean result;
    	owner.autoLimit = false;
    	result = sizeSelector.loadAt( sourceIndex, from);
    	owner.autoLimit = true;
    	
    	return result;
   }

   public final void saveIndex()
   {
      savedIndex = combo.getSelectedIndex();
   }

   public final void restoreIndex()
   {
      combo.setSelectedIndex( savedIndex);
   }
}
