package app.hardware;

import javax.swing.JCheckBox;

import app.design.DataStream;

/**
 * Makes the program's check boxes, and saves the state of one check box as a numbered setting.
 *
 * The boxes it makes are transparent (not opaque), so that they show the background of the
 * panel they sit on, and they paint no focus frame around the label.
 */
public class CheckBoxFactory
   extends ActuatorSet
{
   private final JCheckBox box;
   private boolean savedState = false;

   public CheckBoxFactory( int index, JCheckBox box )
   {
      super( index );
      this.box = box;
   }

   /**
    * A setting with a check box of its own, unlabeled, checked or not.
    */
   public CheckBoxFactory( boolean checked, int index )
   {
      this( checked, index, "" );
   }

   public CheckBoxFactory( boolean checked, int index, String label )
   {
      super( index );
      box = create( label );
      box.setSelected( checked );
      savedState = checked;
   }

   /**
    * A check box with label in the program's style.
    */
   public static JCheckBox
      create( String label )
   {
      JCheckBox box = new JCheckBox( label );
      box.setOpaque( false );
      box.setFocusPainted( false );
      return box;
   }

   public static JCheckBox createCheckBox( String label ) { return create( label ); }
   public static JCheckBox createLabeled( String label ) { return create( label ); }
   public static JCheckBox createCheckBox() { return create( "" ); }
   public static JCheckBox createBlank() { return create( "" ); }
   public static JCheckBox createUnlabeled() { return create( "" ); }

   public final JCheckBox
      getCheckBox()
   { return box; }

   public final boolean
      isChecked()
   { return box.isSelected(); }

   public final void
      setChecked( boolean checked )
   { box.setSelected( checked ); }

   @Override
   public final void
      save( SaveFile file )
   { file.writeFlag( index, box.isSelected() ); }

   @Override
   public final void
      load( DataStream input )
   { box.setSelected( SaveFile.readBoolean( input ) ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { box.setSelected( input.readFlag() ); }

   @Override
   public final void
      snapshot()
   { savedState = box.isSelected(); }

   @Override
   public final boolean
      isChanged()
   { return savedState != box.isSelected(); }
}
