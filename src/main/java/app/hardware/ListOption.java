/*
 * Keeps an ordered list of strings as one indexed setting that can be stored, restored and checked
 * for changes. save writes the inherited index, the item count and then each item. load and
 * loadFrom clear the list and read a count followed by that many strings, so neither of them reads
 * the index. snapshot copies the current items into savedItems, and isChanged compares the two
 * lists position by position, so a snapshot taken after a load makes later edits show up as
 * changes.
 */
package app.hardware;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.design.DataStream;
import app.design.DataWriter;

public final class ListOption
    extends ActuatorSet
{
    /**
     * Current items; every comparison in this class depends on their order.
     */
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Copy made by snapshot. It is empty until then, so before the first snapshot any non-empty
     * list counts as changed.
     */
    private ArrayList<String> savedItems = new ArrayList<String>();

    public ListOption(int index)
    {
        super( index );
    }

    public final boolean
        copyItemsFrom( ListOption old )
    {
        boolean                     changed = false ;
        int                      i, n ;
        String                      item ;
        Iterator              itemList ;

        // Lists of different length differ outright; with equal lengths, the first position whose
        // strings are unequal decides.
        if ( (n = items.size()) != old.items.size() )
            changed = true ;

        else for ( i = 0; i < n; i++ )
            if (!items.get(i).equals( old.items.get(i)))
            {
                changed = true ;
                break;
            }

        // The copy only happens when a difference was found, so an equal old list leaves this list
        // untouched and the method returns false.
        if ( changed )
        {
            items.clear();
            for ( itemList = old.items.iterator(); itemList.hasNext(); )
            {
                item = (String) itemList.next();
                items.add( item );
            }
        }

        return changed ;
  }

  public final int
      compareItems( ListOption other )
  {
      int           countThis = items.size();
      int           countOther = other.items.size();
      int           i, c = 0 ;

      // Length decides first, so 3 items against 5 gives -2. With equal lengths the first
      // differing pair decides, so "a","c" against "a","b" gives a positive value from the second
      // pair, and fully equal lists give 0.
      if ( countThis != countOther )
         c = countThis - countOther ;
      else
      {
         String   thisName,  otherName ;

         for ( i = 0; c == 0 && i < countThis; i++ )
         {
            thisName  = items.get(i);
            otherName = other.items.get(i);
            c = thisName.compareTo( otherName );
         }
      }

      return c ;
   }

   @Override
   public final void
      save( SaveFile file )
   {
      DataWriter       output = file.getWriter();
      int                       i, n;
      String                    item ;

      try {
            // The record is the index, then the count, then the strings in order; load and
            // loadFrom read back only the count and the strings.
            output.writeInt( index );
            output.writeInt( n = items.size() );

            for ( i = 0; i < n; i++ )
            {
               item = items.get(i);
               output.writeString( item );
            }
      }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   @Override
   public final void
      load( DataStream input )
   {
      String                       item ;
      int                       k, n ;

      // The list is emptied before reading, so a read that fails part-way leaves only the items
      // read before the failure.
      items.clear();
      try {
            n = input.readInt();
            // Counts down from the stored count, so a zero or negative count adds nothing.
            for ( k = n; k > 0; k-- )
            {
               item = input.readString();
               items.add( item );
            }
      }
      catch ( IOException crash ) { }
   }

   @Override
   public final void
      loadFrom( SaveFile input )
   {
      DataStream        content ;
      int                       k, n;
      String                    item ;

      items.clear();
      content = input.getReader();
      try {
            n = content.readInt();
            for ( k = n; k > 0; k-- )
            {
               item = content.readString();
               items.add( item );
            }
      }
      catch ( IOException crash )   { }
   }

   public final void
      setItem( int k, String item )
   { items.set( k, item ); }

   public final String
      getItem( int k )
   { return items.get( k ); }

   public final void
      addItem( String item )
   { items.add( item ); }

   public final void
      clearItems()
   { items.clear(); }

   @Override
   public final void
      snapshot()
   {
      int                       i ;
      String                    item ;

      // Items are copied one by one into savedItems, so later additions or removals in items do
      // not change the saved copy.
      savedItems.clear();
      for ( i = 0; i < items.size(); i++ )
      {
            item = items.get(i);
            savedItems.add( item );
      }
   }

   @Override
   public final boolean
      isChanged()
   {
      boolean                 changed = false ;
      String                  savedItem ;
      int                     i, n ;

      // Uses the same rule as copyItemsFrom: a length difference, or the first unequal position,
      // marks a change.
      if ( (n = items.size()) != savedItems.size() )
         changed = true ;
      else for ( i = 0; i < n; i++ )
      {
         savedItem = savedItems.get(i);
         if (!savedItem.equals( items.get(i) ))
         {
            changed = true ;
            break ;
         }
      }

      return changed ;
   }
}
