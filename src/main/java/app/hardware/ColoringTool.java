/*
 * Holds a palette of StyleKey entries ordered by sorted(), with at most one entry per key value.
 * The methods that rewrite keys work on a clone of the array and then sort it again, because a
 * changed key can move or collide with another. useStyle only filters, so the order it keeps is
 * already sorted. save writes the count and the keys, and load reads them back and sorts them.
 * snapshot keeps a copy that isChanged compares position by position.
 */
package app.hardware;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.deck.StyleKey;
import app.design.DataStream;

/**
 * A saved palette of colour keys (StyleKey), kept sorted by key. A key packs a type (bits
 * 20-29), a mid id (bits 10-19) and a sub id (bits 0-9).
 */
public class ColoringTool
   extends ActuatorSet
{
   /**
    * getKeys returns this array itself, so the methods here replace it rather than writing into
    * it.
    */
   private StyleKey[] keys = new StyleKey[0];
   private StyleKey[] savedKeys = keys;

   public ColoringTool( int index )
   {
      super( index );
   }

   public final StyleKey[] getKeys() { return keys; }
   public final StyleKey[] current() { return keys; }

   public final void
      setKeys( StyleKey[] newKeys )
   { keys = newKeys; }

   public final boolean
      isEmpty()
   { return keys.length == 0; }

   /**
    * Drops every key.
    */
   public final void
      reset()
   { keys = new StyleKey[0]; }

   /**
    * For key 0x500C03 the type is 5, and midOf gives 3, with the sub id also 3.
    */
   private static int
      typeOf( StyleKey key )
   { return ( key.key >> 20 ) & 0x3FF; }

   private static int
      midOf( StyleKey key )
   { return ( key.key >> 10 ) & 0x3FF; }

   /**
    * Drops the keys of the given type.
    */
   public final void
      useStyle( int type )
   {
      // Filtering keeps the remaining entries in their order, so no new sort is needed.
      ArrayList<StyleKey> kept = new ArrayList<StyleKey>();
      for ( StyleKey key : keys )
         if ( typeOf( key ) != type )
            kept.add( key );
      keys = kept.toArray( new StyleKey[0] );
   }

   /**
    * Moves the keys of type from to type to (see StyleKey.withTypeSwapped).
    */
   public final void
      mapStyle( int from, int to )
   {
      // Works on a clone so the array already handed out by getKeys is left as it was.
      StyleKey[] mapped = keys.clone();
      for ( int i = 0; i < mapped.length; i++ )
         if ( typeOf( mapped[i] ) == from )
            mapped[i] = mapped[i].withTypeSwapped( to );
      // Sorts again, because a swapped type changes the key's place and can make it equal to
      // another key; of the two, the later one stays.
      keys = sorted( mapped );
   }

   /**
    * Gives every key the mid id mid.
    */
   public final void
      setMode( int mid )
   {
      StyleKey[] moved = keys.clone();
      for ( int i = 0; i < moved.length; i++ )
      {
         moved[i] = moved[i].withSubId( moved[i].getSubId() );
         moved[i].setMidId( mid );
      }
      keys = sorted( moved );
   }

   /**
    * Gives the keys of the given type the mid id mid.
    */
   public final void
      setModeFlag( int type, int mid )
   {
      StyleKey[] moved = keys.clone();
      for ( int i = 0; i < moved.length; i++ )
         if ( typeOf( moved[i] ) == type )
         {
            moved[i] = moved[i].withSubId( moved[i].getSubId() );
            moved[i].setMidId( mid );
         }
      keys = sorted( moved );
   }

   /**
    * Sorted by key; of equal keys the later one stays.
    */
   private static StyleKey[]
      sorted( StyleKey[] list )
   {
      // Sorts a clone so the caller's array keeps its order.
      ArrayList<StyleKey> result = new ArrayList<StyleKey>();
      StyleKey[] copy = list.clone();
      Arrays.sort( copy );
      for ( StyleKey key : copy )
      {
         // Drops the previous entry when it has the same key as this one. For key values 5, 3, 5
         // in that order, the sorted list is 3, 5, 5 and the result is 3 and the second 5, since
         // the object sort keeps equal elements in input order.
         if ( !result.isEmpty() && result.get( result.size() - 1 ).key == key.key )
            result.remove( result.size() - 1 );
         result.add( key );
      }
      return result.toArray( new StyleKey[0] );
   }

   @Override
   public final void
      save( SaveFile file )
   {
      try {
         // Record layout: index, count, then each key as StyleKey.write puts it; load starts after
         // the index, which the session reader has already consumed.
         file.getWriter().writeInt( index );
         file.getWriter().writeInt( keys.length );
         for ( StyleKey key : keys )
            key.write( file.getWriter() );
      }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   @Override
   public final void
      load( DataStream input )
   {
      int n = SaveFile.readInt( input );
      // A negative count reads no keys and leaves an empty palette.
      StyleKey[] read = new StyleKey[ Math.max( 0, n ) ];
      for ( int i = 0; i < read.length; i++ )
         read[i] = new StyleKey( input );
      // Sorting on load also removes duplicate keys the data may hold.
      keys = sorted( read );
   }

   @Override
   public final void
      loadFrom( SaveFile input )
   { load( input.getReader() ); }

   @Override
   public final void
      snapshot()
   { savedKeys = keys.clone(); }

   @Override
   public final boolean
      isChanged()
   {
      // Both arrays come out of sorted() or a clone of its result, so comparing position by
      // position is enough; a different length is a change at once.
      if ( savedKeys.length != keys.length )
         return true;
      for ( int i = 0; i < keys.length; i++ )
         if ( savedKeys[i].key != keys[i].key || !savedKeys[i].hasSameValues( keys[i] ) )
            return true;
      return false;
   }
}
