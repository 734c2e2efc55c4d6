/*
 * Keeps one on/off setting and shows it on a button. setSelected stores the flag, and show() swaps
 * the button's border between a red frame and an empty frame, both three pixels wide, so the
 * button keeps its size either way. save writes the flag under this setting's index, and load and
 * loadFrom read it back through setSelected so the border follows. snapshot marks the current flag
 * as saved, and isChanged compares against it.
 */
package app.hardware;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

import app.design.DataStream;

/**
 * A saved choice shown on a plain button: the selected button gets a highlight frame.
 */
public class ButtonRule
   extends ActuatorSet
{
   private static final Border
      selectedBorder = BorderFactory.createLineBorder( Color.RED, 3 ),
      plainBorder = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );

   private final AbstractButton button;
   private boolean selected = false;
   private boolean savedSelected = false;

   public ButtonRule( int index, AbstractButton button )
   {
      super( index );
      this.button = button;
      // Gives a new rule the plain border at once, since selected starts false.
      show();
   }

   private void
      show()
   {
      // A null button is accepted; the flag is then kept with nothing to show it.
      if ( button != null )
      {
         button.setBorder( selected ? selectedBorder : plainBorder );
         button.repaint();
      }
   }

   public final boolean
      isSelected()
   { return selected; }

   public final void
      setSelected( boolean on )
   {
      selected = on;
      show();
   }

   public final boolean isActive() { return isSelected(); }
   public final void setActive( boolean on ) { setSelected( on ); }

   /**
    * Whether the button can be pressed.
    */
   public final boolean
      isEnabled()
   { return button != null && button.isEnabled(); }

   @Override
   public final void
      save( SaveFile file )
   { file.writeFlag( index, selected ); }

   @Override
   public final void
      load( DataStream input )
   { setSelected( SaveFile.readBoolean( input ) ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { setSelected( input.readFlag() ); }

   @Override
   public final void
      snapshot()
   { savedSelected = selected; }

   @Override
   public final boolean
      isChanged()
   { return savedSelected != selected; }
}
