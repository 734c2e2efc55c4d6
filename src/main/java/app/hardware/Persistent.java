package app.hardware;

/**
 *     Settings that can be loaded from a session file and
 *     report whether they have changed.
 */
public interface
   Persistent
{
   public void
      loadFrom( SaveFile input );

   public boolean
      loadAt( int index, SaveFile input );

   public void reset();

   public boolean
      isDirty();
}
