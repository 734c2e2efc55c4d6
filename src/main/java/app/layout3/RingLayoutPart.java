package app.layout3;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import app.design.DataStream;
import app.design.DataWriter;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.ChoiceParameter;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.pallet2.Term;
import format2.Mass;
import format2.Refreshable;
import format2.UnitField;

/**
 * Truck and trailer option of the shipping modes: the trailer kind (flatbed, step deck, dry van and,
 * for mixed loads, refrigerated van) and its length. A flatbed is the standard trailer, a step deck
 * the alternate one; vans are enclosed.
 */
public final class RingLayoutPart
implements Refreshable, ActionListener, Persistent
{
   private static final Term flatbedLabel = Term.create( "Flatbed",
      "Check box label for a flatbed trailer." );
   private static final Term stepDeckLabel = Term.create( "Step Deck",
      "Check box label for a step deck (drop deck) flatbed trailer." );
   private static final Term dryVanLabel = Term.create( "Dry Van",
      "Check box label for an enclosed trailer." );
   private static final Term reeferLabel = Term.create( "Refrigerated Van",
      "Check box label for a refrigerated enclosed trailer." );
   private static final Term sizeLabel = Term.create( "Trailer Length",
      "Label beside the list of trailer lengths." );

   /**
    * Index 0 is the empty choice; entry k matches metricSizeNames[k].
    */
   private static final String[] sizeNames =
   {
      "None Selected",
      "48' Trailer",
      "53' Trailer",
   };

   private static final String[] metricSizeNames =
   {
      "None Selected",
      "14.6m Trailer",
      "16.2m Trailer",
   };

   /**
    * Per kind (flatbed, step deck, dry van, refrigerated van) one triple per size in list order:
    * length, inside width and usable height.
    */
   private static final double[][] dimensions =
   {
      { 576., 102., 102., 636., 102., 102., },
      { 576., 102., 120., 636., 102., 120., },
      { 570., 99., 110., 630., 99., 110., },
      { 564., 96., 105., 624., 96., 105., },
   };

   /** Payload that every trailer takes, and the limit applyLoadLimit sets. */
   private static final double trailerLimit = 45000.;

   public JCheckBox firstChoice =
      CheckBoxFactory.createCheckBox( flatbedLabel.getLabel());
   public JCheckBox secondChoice =
      CheckBoxFactory.createCheckBox( stepDeckLabel.getLabel());
   public JCheckBox thirdChoice =
      CheckBoxFactory.createCheckBox( dryVanLabel.getLabel());
   public JCheckBox fourthChoice =
      CheckBoxFactory.createCheckBox( reeferLabel.getLabel());
   public JCheckBox standardChoice = firstChoice;
   public JCheckBox alternateChoice = secondChoice;

   private JCheckBox[] kindChecks = { firstChoice, secondChoice, thirdChoice, fourthChoice };
   private boolean[] kindStates = new boolean[ kindChecks.length];

   public JComboBox typeCombo = new JComboBox( sizeNames);
   public JComboBox mainChoice = typeCombo;
   public JLabel altChoice = new JLabel( sizeLabel.getLabel());
   private int savedIndex = 0;

   /** Cleared by the first refresh; until then a selection clears the loaded data. */
   private boolean initializing = true;

   /**
    * The size key 30500 is also the one writeState writes and LoadPlanner.loadFile reads.
    */
   private ActuatorSet[] actuators;
   private LoadPlanner owner;

   /**
    * Without trailers enabled the refrigerated van is left out of the kinds offered.
    */
   public RingLayoutPart( boolean enableTrailers, LoadPlanner owner)
   {
      this.owner = owner;
      actuators = new ActuatorSet[]
      {
         new CheckBoxFactory( 30510, firstChoice),
         new CheckBoxFactory( 30520, secondChoice),
         new CheckBoxFactory( 30530, thirdChoice),
         new CheckBoxFactory( 30540, fourthChoice),
         new ChoiceParameter( 30500, typeCombo),
      };
      ButtonGroup kinds = new ButtonGroup();
      for (int i = 0; i < kindChecks.length; i++)
      {
         kindChecks[ i].setBackground( Color.WHITE);
         kinds.add( kindChecks[ i]);
         kindChecks[ i].addActionListener( this);
      }
      fourthChoice.setEnabled( enableTrailers);
      firstChoice.setSelected( true);
      altChoice.setBackground( Color.WHITE);

      typeCombo.addActionListener( this);
      refresh();

      ActuatorSet.attach( actuators, this);
   }

   private int kindIndex()
   {
      for (int i = 0; i < kindChecks.length; i++)
      {
         if (kindChecks[ i].isSelected())
            return i;
      }
      return 0;
   }

   public final boolean hasSelection()
   {
      return 0 < typeCombo.getSelectedIndex();
   }

   /**
    * Make available a user readable report of details about selected option.
    * @return Text summary of selections for this option.
    */
   public final String[] describeSelection()
   {
      String[] s = null;
      if (hasSelection())
      {
         s = new String[ 2];
         s[ 0] = kindChecks[ kindIndex()].getText();
         s[ 1] = (String) typeCombo.getSelectedItem();
      }
      return s;
   }

   @Override
   public final void refresh()
   {
      final int i = typeCombo.getSelectedIndex();
      typeCombo.removeAllItems();
      final String src[] = UnitField.isMetric() ? metricSizeNames : sizeNames;
      for (int j = 0; j < src.length; j++)
      {
         typeCombo.addItem( src[ j]);
      }
      altChoice.setText( sizeLabel.getLabel());
      initializing = false;
      typeCombo.setSelectedIndex( Math.max( 0, i));
   }

   /**
    * Takes a size index read from a file into the range of the list; anything outside gives the
    * empty choice.
    */
   public final int indexFor( final int stored)
   {
      return (0 <= stored && stored < sizeNames.length) ? stored : 0;
   }

   @Override
   public final void actionPerformed( ActionEvent e)
   {
      final Object s = e.getSource();
      if (s == typeCombo || (s instanceof JCheckBox && hasSelection()))
      {
         // -1 means no size; the owner keeps its custom size then.
         final int i = typeCombo.getSelectedIndex() - 1;
         if (0 <= i)
            owner.syncModes( typeCombo);
         if (initializing)
            owner.clearLoadedData();
         owner.setModeName( i, kindChecks[ kindIndex()].getText());
         owner.setLoadBounds( i, dimensions[ kindIndex()]);
         owner.applyLayoutMode( i, (String) typeCombo.getSelectedItem(),
            0 <= i ? trailerLimit : 0., false);
      }
   }

   public static void applyLoadLimit( final Mass load)
   {
      load.setValue( trailerLimit);
   }

   public final void writeState( final DataWriter dos)
   {
      // Writes the selection captured by saveSelection, not the live one.
      for (int i = 0; i < kindStates.length; i++)
      {
         SaveFile.writeFlag( actuators[ i].index, kindStates[ i], dos);
      }
      SaveFile.writeInts( 30500, savedIndex, dos);
   }

   @Override
   public final void loadFrom( final SaveFile to)
   {
      ActuatorSet.readFrom( actuators, to);
   }

   @Override
   public final boolean loadAt( final int sourceIndex, final SaveFile from)
   {
      owner.autoLimit = false;
      final boolean result = ActuatorSet.loadAt( actuators, sourceIndex, from);
      owner.autoLimit = true;
      return result;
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

   public final boolean applyQuietlyFrom( final int sourceIndex, final DataStream from)
   {
      owner.autoLimit = false;
      final boolean result = ActuatorSet.applyQuietlyFrom( actuators, sourceIndex, from);
      owner.autoLimit = true;
      return result;
   }

   public final void saveSelection()
   {
      savedIndex = typeCombo.getSelectedIndex();
      for (int i = 0; i < kindChecks.length; i++)
      {
         kindStates[ i] = kindChecks[ i].isSelected();
      }
   }

   public final void restoreSelection()
   {
      for (int i = 0; i < kindChecks.length; i++)
      {
         kindChecks[ i].setSelected( kindStates[ i]);
      }
      typeCombo.setSelectedIndex( savedIndex);
   }
}
