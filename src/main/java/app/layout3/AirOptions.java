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

/**
 * This class handles the ui controls and logic for the Air cargo transportation option.
 * @see LoadPlanner
 */
public final class AirOptions
implements Refreshable, ActionListener, Persistent
{

   /**
    * Index 0 is the empty choice. Entry k matches metricSizeLabels[k], loadLimits[k-1] and the
    * k-th triple in dimensions, so these lists must keep the same order.
    */
   private static final String[] sizeLabels =
   {
       "None Selected",
       "238.5''x96''x96''",
       "125''x96''x96''",
       "125''x96''x118''",
       "125''x96''x64''",
       "125''x88''x64''",
       "125''x60.4''x64''",
       
   };

   private static final String[] metricSizeLabels =
   {
      "None Selected",
      "6058x2438x2438",
      "3175x2438x2438",
      "3175x2438x2997",
      "3175x2438x1626",
      "3175x2235x1626",
      "3175x1534x1626",
   };

   /**
    * One limit per real size, chosen by the combo index minus one.
    */
   private static double[] loadLimits =
   {
      30000., 15000., 15000., 11000., 10000., 7000.,
   };
   
   /**
    * Three values per size, in label order; the first triple matches "238.5''x96''x96''".
    */
   private static final double[] dimensions =
   {
      238.5, 96., 96., 125., 96., 96., 125., 96., 118., 125., 96., 64.,
      125., 88., 64., 125., 60.4, 64.,
   };
   
   // When set, a selection clears the loaded data.
   private boolean pendingFirstSelect = true;

   /**
    * The combo is built with metric labels; refresh rebuilds it for the current unit system.
    */
   public JComboBox combo = new JComboBox( metricSizeLabels);
   private int savedIndex = 0;

   /**
    * Key 29900 is also written by writeState, so the two must stay equal.
    */
   private ChoiceParameter sizeSelector = new ChoiceParameter( 29900, combo);
   private LoadPlanner host;

   /**
    * Create option panel for display and behavior
    */
   public AirOptions( LoadPlanner host)
   {
      this.host = host;

      refresh();
      combo.addActionListener( this);
      // This second rebuild runs with the listener attached, so the host is told the current
      // selection. pendingFirstSelect is already false by then.
      refresh();

      sizeSelector.attach( true, this);
   }

   /**
    * Report whether the size choice is valid.
    */
   public final boolean hasSelection()
   {
      if (0 < combo.getSelectedIndex())
         return true;
      return false;
   }

   /**
    * Refresh UI for unit choices.
    */
   @Override
   public final void refresh()
   {
      final int i = combo.getSelectedIndex();
      // The index is kept so a unit switch keeps the same size. This works only because both label
      // lists share one order.
      combo.removeAllItems();
      
      final String src[] = UnitField.isMetric() ? metricSizeLabels : sizeLabels;
      for (int j = 0; j < src.length; j++)
      {
         combo.addItem( src[ j]);
      }
      pendingFirstSelect = false;
      combo.setSelectedIndex( i);
   }

   /**
    * Allow report of valid selection made.
    * @return true when a valid selection was made.
    */
   public final boolean isSelectionMade()
   {
      if (0 < combo.getSelectedIndex())
         return true;
      
      return false;
   }

   /**
    * Respond to user's choice.
    */
   @Override
   public final void actionPerformed( ActionEvent e)
   {
      final Object s = e.getSource();
      if (s == combo)
      {
         final AirOptions that = this;
         // Minus one skips "None Selected". -1 means no size, is passed to the host unchanged, and
         // gives a zero limit.
         final int i = combo.getSelectedIndex() - 1;
         final boolean selection = (i >= 0);
         final double limit = selection ? loadLimits[ i] : 0.;
         if (selection)
            this.host.syncModes( combo);
         if (that.pendingFirstSelect)
         {
            that.host.clearLoadedData();
         }
         that.host.setModeName( i, "Air");
         that.host.setLoadBounds( i, dimensions);
         that.host.applyLayoutMode( i, (String) that.combo.getSelectedItem(), limit, selection);
      }
   }

   /**
    * Apply an appropriate weight to unit.
    */
   public final void applyLimit( Mass load)
   {
      final int i = combo.getSelectedIndex() - 1;
      // A real size must be selected; at index 0 the array index is -1 and this throws.
      load.setValue( loadLimits[ i]);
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
         s[ 0] = "Air Cargo";
         s[ 1] = (String) combo.getSelectedItem();
      }
      return s;
   }

   /**
    * Save details of this option.
    * @param dos output to store option state.
    */
   public final void writeState( final DataWriter dos)
   {
      // Writes the index captured by saveIndex, not the live selection.
      SaveFile.writeInts( 29900, savedIndex, dos);
   }

   //  Support Persistent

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
   
   @Override
   public final boolean loadAt(
   		final int sourceIndex, 
   		final SaveFile from)
   {
   	boolean result = false;
   	// The host's autoLimit is held false only while the selector loads.
   	host.autoLimit = false;
   	result = sizeSelector.loadAt( sourceIndex, from);
   	host.autoLimit = true;
   	
   	return result;
   }
   
   /**
    * Import state found in DataStream
    * @return true when read appears valid and was imported.
    */
   public final boolean applyQuietlyFrom( final int sourceIndex, final DataStream from)
   {
   	boolean result = false;
   	host.autoLimit = false;
   	result = sizeSelector.translate( sourceIndex, from);
   	host.autoLimit = true;
   	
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
} // end of class
