/*
 * Holds one string setting under an inherited index. save writes it as an entry for that index,
 * and load and loadFrom replace it from a session stream. snapshot records the value that
 * isChanged later compares against.
 */
package app.hardware;

import app.design.DataStream;

public final class TextOption
   extends ActuatorSet
{
   private String
      value = "",
      savedValue = "";

   public TextOption( int index )
   { super( index ); }

   public TextOption( int index, String string )
   {
      super( index );
      value = string ;
   }

   public final int
      compareValue( TextOption other )
   { return value.compareTo( other.value ); }

   public final String
      getValue()
   { return value; }

   public final String
      getText()
   { return value; }

   public final void
      setValue( String newValue )
   { value = newValue; }

   @Override
   public final void
      load( DataStream input )
   { value = SaveFile.readString( input ); }

   @Override
   public final void
      loadFrom( SaveFile input )
   { value = input.readText(); }

   @Override
   public final void
      save( SaveFile file )
   { file.writeEntry( index, value ); }

   @Override
   public final void
      snapshot()
   { savedValue = value; }

   @Override
   public final boolean
      isChanged()
   {
      // Comparison is by content, so a value set back to the snapshot text counts as unchanged.
      if (savedValue.equals( value ))
         return false ;
      else
         return true ;
   }
}
