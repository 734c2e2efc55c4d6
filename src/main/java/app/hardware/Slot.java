package app.hardware;

/**
 * The owner that reads the records of one number in a session file.
 */
public final class Slot
{
   final int key;
   final Persistent owner;

   Slot( int key, Persistent owner )
   {
      this.key = key;
      this.owner = owner;
   }
}
