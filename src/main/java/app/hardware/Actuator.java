package app.hardware;

import app.design.DataStream;

/**
 * A saved on/off setting without a widget of its own, such as the metric unit flag (number 100).
 */
public class Actuator
   extends ActuatorSet
{
   private boolean active = false;
   private boolean savedActive = false;

   public Actuator( int index )
   {
      super( index );
   }

   public final boolean isActive() { return active; }
   public final void setActive( boolean on ) { active = on; }

   public final boolean isChecked() { return active; }
   public final void setChecked( boolean on ) { active = on; }

   public final boolean isSet() { return active; }
   public final void set( boolean on ) { active = on; }
   public final void setState( boolean on ) { active = on; }

   /** The state, under the name the unit fields use. */
   public final boolean isMetric() { return active; }

   @Override
   public final void
      save( SaveFile file )
   { file.writeFlag( index, active ); }

   @Override
   public final void
      load( DataStream input )
   { active = SaveFile.readBoolean( input ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { active = input.readFlag(); }

   @Override
   public final void
      snapshot()
   { savedActive = active; }

   @Override
   public final boolean
      isChanged()
   { return savedActive != active; }
}
