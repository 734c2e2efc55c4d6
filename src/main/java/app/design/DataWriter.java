package app.design;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the program's binary files field by field, in the form DataStream reads them back.
 * Made with a file it writes that file (opened on the first write or by open()); made without one
 * it collects the bytes in memory for toByteArray().
 */
public class DataWriter
{
   private final File file;
   private final ByteArrayOutputStream memory;
   private DataOutputStream out = null;

   public DataWriter( File target )
   {
      file = target;
      memory = null;
   }

   public DataWriter()
   {
      file = null;
      memory = new ByteArrayOutputStream();
   }

   public final File
      getFile()
   { return file; }

   /**
    * Opens the target for writing; a file is created or emptied. Writing opens it when needed.
    */
   public final void
      open() throws IOException
   {
      if ( out == null )
      {
         OutputStream target = ( file != null )
            ? new BufferedOutputStream( new FileOutputStream( file ) ) : memory;
         out = new DataOutputStream( target );
      }
   }

   private DataOutputStream
      stream() throws IOException
   {
      open();
      return out;
   }

   public final void
      writeInt( int value ) throws IOException
   { stream().writeInt( value ); }

   public final void
      write( int value ) throws IOException
   { writeInt( value ); }

   public final void
      writeDouble( double value ) throws IOException
   { stream().writeDouble( value ); }

   public final void
      write( double value ) throws IOException
   { writeDouble( value ); }

   public final void
      writeFloat( float value ) throws IOException
   { stream().writeFloat( value ); }

   public final void
      writeBoolean( boolean value ) throws IOException
   { stream().writeBoolean( value ); }

   /**
    * A length (-1 for null) and the UTF-8 bytes of text.
    */
   public final void
      writeString( String text ) throws IOException
   {
      if ( text == null )
         stream().writeInt( -1 );
      else
      {
         byte[] bytes = text.getBytes( StandardCharsets.UTF_8 );
         stream().writeInt( bytes.length );
         stream().write( bytes );
      }
   }

   public final void
      writeBytes( byte[] bytes ) throws IOException
   { stream().write( bytes ); }

   /**
    * The bytes written so far to memory; for a file writer, nothing.
    */
   public final byte[]
      toByteArray()
   {
      if ( memory == null )
         return new byte[0];
      if ( out != null )
      {
         try { out.flush(); }
         catch ( IOException cannotHappen ) { }
      }
      return memory.toByteArray();
   }

   public final byte[]
      getBytes()
   { return toByteArray(); }

   public final void
      close() throws IOException
   {
      if ( out != null )
      {
         if ( file != null )
         {
            out.close();
            out = null;
         }
         else
            out.flush();
      }
   }
}
