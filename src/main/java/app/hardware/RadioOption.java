/*
 * Binds one radio button to an indexed session record. save writes the button's selection as a
 * flag under the inherited index, load and loadFrom restore it, and snapshot and isChanged
 * together report whether the selection has moved since the last snapshot.
 */
package app.hardware;

import javax.swing.JRadioButton;

import app.design.DataStream;

/**
 *    Actuator that saves and loads the selection state of a
 *    JRadioButton and tracks whether it has changed.
 */
public final class RadioOption
   extends ActuatorSet
{
   private JRadioButton
      radio ;

   private boolean
      savedState = false ;

   public RadioOption( int index, JRadioButton button )
   {
      super( index );
      radio = button ; 
   }

   @Override
   public final void 
      save( SaveFile file )
   {
      file.writeFlag( index, radio.isSelected() );
   }

   @Override
   public final void 
      load( DataStream input )
   {
      radio.setSelected( SaveFile.readBoolean( input ));
   }

   @Override
   public final void
      loadFrom( SaveFile input )
   { 
      radio.setSelected( input.readFlag() );
   }

   @Override
   public final void 
      snapshot()
   {
      savedState = radio.isSelected();
   }

   @Override
   public final boolean 
      isChanged()
   {
      // Exclusive-or is true only when the saved and current states differ; for example, saved
      // false and now selected gives true.
      return savedState ^ radio.isSelected();
   }
}
