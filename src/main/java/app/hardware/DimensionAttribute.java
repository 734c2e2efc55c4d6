package app.hardware;

import format2.UnitField;
import app.design.DataStream;

/**
 * Saves the value of a unit field (a length, weight, force, price ...) as a numbered setting.
 * The value is saved as the field holds it, whatever units it shows.
 */
public class DimensionAttribute
   extends ActuatorSet
{
   private final UnitField field;
   private final double defaultValue;
   private double savedValue;

   public DimensionAttribute( int index, UnitField field )
   {
      super( index );
      this.field = field;
      defaultValue = field.getValue();
      savedValue = defaultValue;
   }

   public final double
      getValue()
   { return field.getValue(); }

   public final void
      setValue( double value )
   { field.resetValue( value ); }

   /**
    * Puts the field back to the value it had when this setting was made.
    */
   public final void
      reset()
   { field.resetValue( defaultValue ); }

   @Override
   public final void
      save( SaveFile file )
   { file.writeDouble( index, field.getValue() ); }

   @Override
   public final void
      load( DataStream input )
   { field.resetValue( SaveFile.readDouble( input ) ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { field.resetValue( input.readNextDouble() ); }

   @Override
   public final void
      snapshot()
   { savedValue = field.getValue(); }

   @Override
   public final boolean
      isChanged()
   { return Double.compare( savedValue, field.getValue() ) != 0; }
}
