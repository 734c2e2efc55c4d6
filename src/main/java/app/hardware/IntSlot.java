/*
 * Links a numbered int setting to a NumericField. save writes the field's current value under the
 * index, and load and loadFrom put the read int into the field. isChanged compares the field with
 * the value taken at construction or at the last snapshot.
 */
package app.hardware;

import format2.NumericField;
import app.design.DataStream;

/**
 * Saves the whole number of a numeric field as a numbered setting.
 */
public class IntSlot
   extends ActuatorSet
{
   private final NumericField field;
   private int savedValue;

   public IntSlot( int index, NumericField field )
   {
      super( index );
      this.field = field;
      savedValue = field.getValue();
   }

   @Override
   public final void
      save( SaveFile file )
   { file.writeInts( index, field.getValue() ); }

   @Override
   public final void
      load( DataStream input )
   { field.setValue( SaveFile.readInt( input ) ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { field.setValue( input.readNextInt() ); }

   @Override
   public final void
      snapshot()
   { savedValue = field.getValue(); }

   @Override
   public final boolean
      isChanged()
   { return savedValue != field.getValue(); }
}
