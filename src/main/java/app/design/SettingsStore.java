package app.design;

/**
 * The window that holds the main panel, as the main panel sees it.
 */
public interface SettingsStore
{
   /**
    * Shows title in the window's title bar.
    */
   public void setTitle( String title );
}
