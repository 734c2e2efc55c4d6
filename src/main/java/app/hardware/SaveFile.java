package app.hardware;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.design.DataStream;
import app.design.DataWriter;

/**
 * A session file as a sequence of numbered records: each record is an int number followed by the
 * value that the owner of that number writes and reads back.
 *
 * The owners (Persistent) register here with the numbers they read. Saving a session asks every
 * registered owner to write its records (Persistent.loadFrom); loading reads record after record
 * and hands each to the owner of its number (Persistent.loadAt), which reads the value. Since a
 * record does not carry its length, a number that no owner knows ends the load.
 *
 * openFiles lists the files being written at the moment, so that the program waits for them
 * before it exits.
 */
public final class SaveFile
{
   /** Files being written right now. */
   public static final List<File> openFiles = Collections.synchronizedList( new ArrayList<File>() );

   /** Record numbers and their owners; a later registration of a number replaces the earlier. */
   private static ArrayList<Slot> slots = new ArrayList<Slot>();

   /** The owners written with every session, in the order they registered. */
   private static ArrayList<Persistent> listeners = new ArrayList<Persistent>();

   /** The records of the last loaded session: number and the bytes of the value. */
   private static ArrayList<Object[]> loadedRecords = new ArrayList<Object[]>();

   private DataWriter writer = null;
   private DataStream reader = null;

   /**
    * Writes a session: first design, then every other registered owner. The output is closed
    * afterwards (a file) or keeps its bytes for getBytes() (memory).
    */
   public SaveFile( Persistent design, File file, DataWriter output )
   {
      writer = output;
      File target = ( file != null ) ? file : output.getFile();
      if ( target != null )
         openFiles.add( target );
      try {
         writer.open();
         try {
            if ( design != null )
               design.loadFrom( this );
            for ( Persistent owner : new ArrayList<Persistent>( listeners ) )
               if ( owner != design )
                  owner.loadFrom( this );
         }
         finally { writer.close(); }
      }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
      finally {
         if ( target != null )
            openFiles.remove( target );
      }
   }

   /**
    * Reads a session: every record goes to the owner of its number. Reading stops at the end of
    * the data, at a number that no owner reads, or at a broken record.
    */
   public SaveFile( DataStream input )
   {
      reader = input;
      loadedRecords.clear();
      try {
         while ( input.hasMore() )
         {
            int key = input.readInt();
            int start = input.getPosition();
            if ( !dispatch( key ) )
            {
               System.err.println( "Session record " + key + " is not known; reading stopped." );
               break;
            }
            loadedRecords.add( new Object[] { key, input.bytesFrom( start ) } );
         }
      }
      catch ( IOException | UncheckedIOException crash ) { crash.printStackTrace(); }
   }

   private SaveFile( DataStream input, boolean replay )
   {
      reader = input;
   }

   /**
    * Hands the record to the owner registered for key, which reads it whatever it answers;
    * a number without a registered owner goes to the first owner that takes it.
    */
   private boolean
      dispatch( int key )
   {
      Persistent owner = ownerOf( key );
      if ( owner != null )
      {
         owner.loadAt( key, this );
         return true;
      }
      for ( Persistent other : new ArrayList<Persistent>( listeners ) )
         if ( other.loadAt( key, this ) )
            return true;
      return false;
   }

   private static Persistent
      ownerOf( int key )
   {
      for ( Slot slot : slots )
         if ( slot.key == key )
            return slot.owner;
      return null;
   }

   public final DataWriter
      getWriter()
   { return writer; }

   public final DataStream
      getReader()
   { return reader; }

   /**
    * The bytes of a session written to memory.
    */
   public final byte[]
      getBytes()
   { return writer.toByteArray(); }

   // ---- registration ---------------------------------------------------------------------------

   /**
    * Makes owner the reader of the records numbered key. With write set, owner is also written
    * with every session.
    */
   public static void
      register( boolean write, int key, Persistent owner )
   {
      for ( int i = 0; i < slots.size(); i++ )
         if ( slots.get( i ).key == key )
         {
            Persistent previous = slots.get( i ).owner;
            slots.set( i, new Slot( key, owner ) );
            if ( previous != owner && !ownsAny( previous ) )
               listeners.remove( previous );
            if ( write )
               addListener( owner );
            return;
         }
      slots.add( new Slot( key, owner ) );
      if ( write )
         addListener( owner );
   }

   public static void
      bindSlot( boolean write, int key, Persistent owner )
   { register( write, key, owner ); }

   private static boolean
      ownsAny( Persistent owner )
   {
      for ( Slot slot : slots )
         if ( slot.owner == owner )
            return true;
      return false;
   }

   static void
      addListener( Persistent owner )
   {
      if ( !listeners.contains( owner ) )
         listeners.add( owner );
   }

   public static void
      clearHandlers()
   {
      slots = new ArrayList<Slot>();
      listeners = new ArrayList<Persistent>();
   }

   public static Slot[]
      getSlots()
   { return slots.toArray( new Slot[0] ); }

   public static ArrayList<Persistent>
      getListeners()
   { return new ArrayList<Persistent>( listeners ); }

   /**
    * Puts back the registrations that getSlots and getListeners returned.
    */
   public static void
      setHandlers( Slot[] saved, ArrayList<Persistent> owners )
   {
      slots = new ArrayList<Slot>();
      Collections.addAll( slots, saved );
      listeners = new ArrayList<Persistent>( owners );
   }

   // ---- saved state of all owners --------------------------------------------------------------

   /**
    * Takes every owner's current state as saved, after a session was written or read.
    */
   public static void
      refreshAll()
   {
      for ( Persistent owner : new ArrayList<Persistent>( listeners ) )
         owner.reset();
   }

   public static void
      resetAll()
   { refreshAll(); }

   public static boolean
      hasUnsavedChanges()
   {
      for ( Persistent owner : new ArrayList<Persistent>( listeners ) )
         if ( owner.isDirty() )
            return true;
      return false;
   }

   /**
    * Reads the records of the last loaded session that belong to design into it again, after
    * other parts of the load changed it.
    */
   public static void
      restore( Persistent design )
   {
      if ( design == null )
         return;
      for ( Object[] record : new ArrayList<Object[]>( loadedRecords ) )
      {
         int key = (Integer) record[0];
         if ( ownerOf( key ) == design )
         {
            try { design.loadAt( key, new SaveFile( new DataStream( (byte[]) record[1] ), true ) ); }
            catch ( UncheckedIOException crash ) { crash.printStackTrace(); }
         }
      }
   }

   /**
    * Keeps the present content of the file at path as path.bak and returns the file to write.
    */
   public static File
      backupFile( String path ) throws IOException
   {
      File file = new File( path );
      if ( file.isFile() )
         Files.copy( file.toPath(), new File( path + ".bak" ).toPath(),
            StandardCopyOption.REPLACE_EXISTING );
      return file;
   }

   // ---- records written through this file ------------------------------------------------------

   public final void
      writeFlag( int key, boolean value )
   { writeFlag( key, value, writer ); }

   public final void
      writeEntry( int key, String value )
   { writeEntry( key, value, writer ); }

   public final void
      writeDouble( int key, double value )
   { writeDoubleEntry( key, value, writer ); }

   public final void
      writeInts( int key, int value )
   { writeInts( key, value, writer ); }

   public final boolean
      readFlag()
   { return readBoolean( reader ); }

   public final String
      readText()
   { return readString( reader ); }

   public final double
      readNextDouble()
   { return readDouble( reader ); }

   public final int
      readNextInt()
   { return readInt( reader ); }

   // ---- records on plain streams ---------------------------------------------------------------

   public static void
      writeFlag( int key, boolean value, DataWriter out )
   {
      try { out.writeInt( key ); out.writeBoolean( value ); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   public static void
      writeEntry( int key, String value, DataWriter out )
   {
      try { out.writeInt( key ); out.writeString( value ); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   public static void
      writeDoubleEntry( int key, double value, DataWriter out )
   {
      try { out.writeInt( key ); out.writeDouble( value ); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   public static void
      writeInts( int key, int value, DataWriter out )
   {
      try { out.writeInt( key ); out.writeInt( value ); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   public static boolean
      readBoolean( DataStream in )
   {
      try { return in.readBoolean(); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   public static String
      readString( DataStream in )
   {
      try { return in.readString(); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   public static double
      readDouble( DataStream in )
   {
      try { return in.readDouble(); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }

   public static int
      readInt( DataStream in )
   {
      try { return in.readInt(); }
      catch ( IOException crash ) { throw new UncheckedIOException( crash ); }
   }
}
