package app.hardware;

import java.util.Arrays;
import java.util.List;

import app.design.DataStream;

/**
 * One numbered setting that a session file saves and loads. save writes the number (index) and
 * then the value; when a file is read, SaveFile reads the number and the owner of that number
 * hands the rest of the record to load or loadFrom, which read the value alone.
 *
 * snapshot records the current value as the saved one, and isChanged tells whether the value
 * has moved away from it since.
 *
 * The static methods work on an owner's whole list of settings; an owner (a Persistent) is
 * registered with SaveFile through one of the attach, bind or register methods, so that its
 * settings are written with every session and the records with their numbers come back to it.
 */
public abstract class ActuatorSet
{
   /** The number of this setting in the session file. */
   public int index;

   public ActuatorSet( int index )
   {
      this.index = index;
   }

   public abstract void save( SaveFile file );

   public abstract void load( DataStream input );

   public abstract void loadFrom( SaveFile input );

   /**
      Reads the value of a record from the session being loaded, as loadFrom does.
   */
   public final void
      load( SaveFile input )
   { loadFrom( input ); }

   public abstract void snapshot();

   public abstract boolean isChanged();

   // ---- registration of an owner and its settings ---------------------------------------------

   /**
    * Registers owner with SaveFile: it is written with every session, and the records numbered
    * like its settings are handed to its loadAt.
    */
   public static void
      register( ActuatorSet[] settings, Persistent owner )
   { register( Arrays.asList( settings ), owner ); }

   public static void
      register( List<? extends ActuatorSet> settings, Persistent owner )
   {
      for ( ActuatorSet setting : settings )
         if ( setting != null )
            SaveFile.register( false, setting.index, owner );
      SaveFile.addListener( owner );
   }

   public static void registerAll( ActuatorSet[] settings, Persistent owner ) { register( settings, owner ); }
   public static void attach( ActuatorSet[] settings, Persistent owner ) { register( settings, owner ); }
   public static void attachAll( ActuatorSet[] settings, Persistent owner ) { register( settings, owner ); }
   public static void bind( ActuatorSet[] settings, Persistent owner ) { register( settings, owner ); }
   public static void bindAll( ActuatorSet[] settings, Persistent owner ) { register( settings, owner ); }
   public static void bindList( List<? extends ActuatorSet> settings, Persistent owner ) { register( settings, owner ); }
   public static void updateBindings( ActuatorSet[] settings, Persistent owner ) { register( settings, owner ); }

   // ---- writing --------------------------------------------------------------------------------

   /**
    * Writes every setting of the list, each as its own record.
    */
   public static void
      writeAll( List<? extends ActuatorSet> settings, SaveFile file )
   {
      for ( ActuatorSet setting : settings )
         if ( setting != null )
            setting.save( file );
   }

   public static void writeAll( ActuatorSet[] settings, SaveFile file ) { writeAll( Arrays.asList( settings ), file ); }
   public static void save( ActuatorSet[] settings, SaveFile file ) { writeAll( settings, file ); }
   public static void save( List<? extends ActuatorSet> settings, SaveFile file ) { writeAll( settings, file ); }
   public static void loadAll( ActuatorSet[] settings, SaveFile file ) { writeAll( settings, file ); }
   public static void loadFrom( ActuatorSet[] settings, SaveFile file ) { writeAll( settings, file ); }
   public static void readFrom( ActuatorSet[] settings, SaveFile file ) { writeAll( settings, file ); }
   public static void updateBindings( ActuatorSet[] settings, SaveFile file ) { writeAll( settings, file ); }

   // ---- reading one record ---------------------------------------------------------------------

   /**
    * Reads the value of the record numbered index into the setting with that number.
    *
    * @return false when no setting of the list has that number; nothing is read then
    */
   public static boolean
      loadAt( List<? extends ActuatorSet> settings, int index, SaveFile file )
   {
      for ( ActuatorSet setting : settings )
         if ( setting != null && setting.index == index )
         {
            setting.loadFrom( file );
            return true;
         }
      return false;
   }

   public static boolean loadAt( ActuatorSet[] settings, int index, SaveFile file ) { return loadAt( Arrays.asList( settings ), index, file ); }
   public static boolean load( ActuatorSet[] settings, int index, SaveFile file ) { return loadAt( settings, index, file ); }
   public static boolean load( List<? extends ActuatorSet> settings, int index, SaveFile file ) { return loadAt( settings, index, file ); }
   public static boolean loadAllAt( ActuatorSet[] settings, int index, SaveFile file ) { return loadAt( settings, index, file ); }
   public static boolean loadEntry( ActuatorSet[] settings, int index, SaveFile file ) { return loadAt( settings, index, file ); }
   public static boolean loadSlot( ActuatorSet[] settings, int index, SaveFile file ) { return loadAt( settings, index, file ); }
   public static boolean readAll( ActuatorSet[] settings, int index, SaveFile file ) { return loadAt( settings, index, file ); }
   public static boolean readAt( ActuatorSet[] settings, int index, SaveFile file ) { return loadAt( settings, index, file ); }

   /**
    * As loadAt, for a record read from a plain stream.
    */
   public static boolean
      readAllFrom( ActuatorSet[] settings, int index, DataStream input )
   {
      for ( ActuatorSet setting : settings )
         if ( setting != null && setting.index == index )
         {
            setting.load( input );
            return true;
         }
      return false;
   }

   public static boolean applyQuietlyFrom( ActuatorSet[] settings, int index, DataStream input ) { return readAllFrom( settings, index, input ); }

   // ---- saved state ----------------------------------------------------------------------------

   /**
    * Takes the current values as the saved ones.
    */
   public static void
      resetAll( List<? extends ActuatorSet> settings )
   {
      for ( ActuatorSet setting : settings )
         if ( setting != null )
            setting.snapshot();
   }

   public static void resetAll( ActuatorSet[] settings ) { resetAll( Arrays.asList( settings ) ); }
   public static void reset( ActuatorSet[] settings ) { resetAll( settings ); }
   public static void resetActuators( ActuatorSet[] settings ) { resetAll( settings ); }
   public static void markAll( ActuatorSet[] settings ) { resetAll( settings ); }

   /**
    * Whether any value differs from its saved one.
    */
   public static boolean
      anyDirty( List<? extends ActuatorSet> settings )
   {
      for ( ActuatorSet setting : settings )
         if ( setting != null && setting.isChanged() )
            return true;
      return false;
   }

   public static boolean anyDirty( ActuatorSet[] settings ) { return anyDirty( Arrays.asList( settings ) ); }
   public static boolean anyChanged( ActuatorSet[] settings ) { return anyDirty( settings ); }
   public static boolean isDirty( ActuatorSet[] settings ) { return anyDirty( settings ); }
   public static boolean isAnyModified( ActuatorSet[] settings ) { return anyDirty( settings ); }
   public static boolean isModified( ActuatorSet[] settings ) { return anyDirty( settings ); }
   public static boolean isModified( List<? extends ActuatorSet> settings ) { return anyDirty( settings ); }
}
