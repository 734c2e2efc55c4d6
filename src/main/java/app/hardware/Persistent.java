package app.hardware;

/**
 *     Settings that can be loaded from a session file and
 *     report whether they have changed.
 */
public interface
   Persistent
{
   /** Writes this owner's records into the session file being saved (the file loads them). */
   public void
      loadFrom( SaveFile input );

   /** Reads the record numbered index; false when the number is not this owner's. */
   public boolean
      loadAt( int index, SaveFile input );

   /** Takes the current state as the saved one. */
   public void reset();

   public boolean
      isDirty();
}
