/*
 * Holds a list of layouts and its saved copy. Only the RectSet entries are written to the session,
 * as a count followed by each layout's own data. Loading replaces the whole list with what was
 * read, so other layout kinds present before the load are gone afterwards. snapshot copies the
 * list, and isChanged compares element by element.
 */
package app.hardware;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import app.design.DataStream;
import app.layout2.Layout;
import app.layout2.RectSet;

/**
 * A saved list of layer layouts. The custom layouts (RectSet) are written to the session; the
 * others are built by the program.
 */
public class LayoutSource
   extends ActuatorSet
{
   private ArrayList<Layout> layouts = new ArrayList<Layout>();
   private ArrayList<Layout> savedLayouts = new ArrayList<Layout>();

   public LayoutSource( int index )
   {
      super( index );
   }

   public final int size() { return layouts.size(); }
   public final int getCount() { return layouts.size(); }
   public final Layout get( int i ) { return layouts.get( i ); }
   public final void add( Layout layout ) { layouts.add( layout ); }
   public final void set( int i, Layout layout ) { layouts.set( i, layout ); }
   public final Layout remove( int i ) { return layouts.remove( i ); }
   public final void clear() { layouts.clear(); }

   @Override
   public final void
      save( SaveFile file )
   {
      // Other layout kinds are skipped, so the count written covers only the RectSet entries.
      ArrayList<RectSet> custom = new ArrayList<RectSet>();
      for ( Layout layout : layouts )
         if ( layout instanceof RectSet )
            custom.add( (RectSet) layout );
      try {
         file.getWriter().writeInt( index );
         file.getWriter().writeInt( custom.size() );
      }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
      for ( RectSet layout : custom )
         layout.writeTo( file.getWriter() );
   }

   @Override
   public final void
      load( DataStream input )
   {
      int n = SaveFile.readInt( input );
      // Clears first, so the list afterwards holds only the layouts just read.
      layouts.clear();
      // A negative count adds nothing, which leaves the list empty.
      for ( int i = 0; i < n; i++ )
         layouts.add( new RectSet( false, input ) );
   }

   @Override
   public final void
      loadFrom( SaveFile input )
   { load( input.getReader() ); }

   /**
    * A new list, so later add, remove or set calls do not change the saved copy; the layouts
    * themselves are shared.
    */
   @Override
   public final void
      snapshot()
   { savedLayouts = new ArrayList<Layout>( layouts ); }

   /**
    * List.equals checks size and each pair with the layouts' own equals.
    */
   @Override
   public final boolean
      isChanged()
   { return !savedLayouts.equals( layouts ); }
}
