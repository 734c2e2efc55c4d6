package app.design;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the program's binary files field by field, in the form DataWriter writes them: ints,
 * floats and doubles big-endian, booleans as one byte, strings as a length (-1 for null) followed
 * by that many UTF-8 bytes. The whole content is held in memory, so the read position is known
 * and hasMore() tells the end of the data.
 *
 * A stream over bytes carries a design inside another file (a container or truck load file);
 * isContainer() tells it from a stream over a session file of its own.
 */
public class DataStream
{
   private final byte[] data;
   private final boolean container;
   private int position = 0;
   private boolean closed = false;

   public DataStream( File file ) throws IOException
   {
      data = Files.readAllBytes( file.toPath() );
      container = false;
   }

   public DataStream( byte[] bytes )
   {
      data = bytes;
      container = true;
   }

   /**
    * Whether this design data came inside another file rather than from a session file.
    */
   public final boolean
      isContainer()
   { return container; }

   public final boolean
      hasMore()
   { return !closed && position < data.length; }

   public final int
      getPosition()
   { return position; }

   /**
    * The bytes from start up to the current position.
    */
   public final byte[]
      bytesFrom( int start )
   {
      byte[] part = new byte[ position - start ];
      System.arraycopy( data, start, part, 0, part.length );
      return part;
   }

   private void
      need( int count ) throws IOException
   {
      if ( closed )
         throw new IOException( "stream closed" );
      if ( count < 0 || position + count > data.length )
         throw new EOFException();
   }

   public final int
      readInt() throws IOException
   {
      need( 4 );
      int value = ( ( data[position] & 0xff ) << 24 ) | ( ( data[position+1] & 0xff ) << 16 )
         | ( ( data[position+2] & 0xff ) << 8 ) | ( data[position+3] & 0xff );
      position += 4;
      return value;
   }

   public final long
      readLong() throws IOException
   {
      long high = readInt() & 0xffffffffL;
      long low = readInt() & 0xffffffffL;
      return ( high << 32 ) | low;
   }

   public final double
      readDouble() throws IOException
   { return Double.longBitsToDouble( readLong() ); }

   public final float
      readFloat() throws IOException
   { return Float.intBitsToFloat( readInt() ); }

   public final boolean
      readBoolean() throws IOException
   {
      need( 1 );
      return data[position++] != 0;
   }

   public final String
      readString() throws IOException
   {
      int length = readInt();
      if ( length < 0 )
         return null;
      need( length );
      String text = new String( data, position, length, StandardCharsets.UTF_8 );
      position += length;
      return text;
   }

   /**
    * Fills buffer from the stream as far as the data lasts.
    *
    * @return the number of bytes read, less than buffer.length at the end of the data
    */
   public final int
      readInto( byte[] buffer ) throws IOException
   {
      if ( closed )
         throw new IOException( "stream closed" );
      int count = Math.min( buffer.length, data.length - position );
      System.arraycopy( data, position, buffer, 0, count );
      position += count;
      return count;
   }

   public final void
      close()
   { closed = true; }

   /**
    * A view of the stream as a java.io.DataInput, from the current position on.
    */
   public final DataInputStream
      remaining()
   { return new DataInputStream( new ByteArrayInputStream( data, position, data.length - position ) ); }
}
