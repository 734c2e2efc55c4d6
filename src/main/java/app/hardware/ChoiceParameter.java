package app.hardware;

import javax.swing.JComboBox;

import app.design.DataStream;

/**
 * Saves the selected entry of a combo box as a numbered setting. The combo may be attached
 * after the setting is made.
 */
public class ChoiceParameter
   extends ActuatorSet
{
   private JComboBox combo;
   private int savedIndex = -1;

   public ChoiceParameter( int index, JComboBox combo )
   {
      super( index );
      this.combo = combo;
      if ( combo != null )
         savedIndex = combo.getSelectedIndex();
   }

   public final void
      attach( JComboBox box )
   {
      combo = box;
      savedIndex = box.getSelectedIndex();
   }

   /**
    * Makes owner the reader of this setting's records; with write, owner is also saved with every
    * session.
    */
   public final void
      attach( boolean write, Persistent owner )
   { SaveFile.register( write, index, owner ); }

   /**
    * Selects entry i when the combo has it.
    */
   public final void
      select( int i )
   {
      if ( combo != null && i >= -1 && i < combo.getItemCount() )
         combo.setSelectedIndex( i );
   }

   private int
      selected()
   { return ( combo != null ) ? combo.getSelectedIndex() : -1; }

   @Override
   public final void
      save( SaveFile file )
   { file.writeInts( index, selected() ); }

   public final void saveTo( SaveFile file ) { save( file ); }
   public final void readFrom( SaveFile file ) { save( file ); }

   @Override
   public final void
      load( DataStream input )
   { select( SaveFile.readInt( input ) ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { select( input.readNextInt() ); }

   /**
    * Reads the record numbered key if it is this setting's.
    */
   public final boolean
      loadAt( int key, SaveFile input )
   {
      if ( key != index )
         return false;
      loadFrom( input );
      return true;
   }

   public final boolean
      translate( int key, DataStream input )
   {
      if ( key != index )
         return false;
      load( input );
      return true;
   }

   @Override
   public final void
      snapshot()
   { savedIndex = selected(); }

   public final void reset() { snapshot(); }

   @Override
   public final boolean
      isChanged()
   { return savedIndex != selected(); }

   public final boolean isDirty() { return isChanged(); }
}
