/*
 * Accepts directories and files whose text after the last dot matches one extension, ignoring
 * case, and gives a file chooser a fixed description.
 */
package app.hardware;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class SessionFileFilter
   extends FileFilter
{
   private String
      extension = "BL",
      description = "Best Load Session Files";

   public
      SessionFileFilter( String ext, String desc )
   {
      // The extension is stored upper-cased so that accept can use equals after upper-casing the
      // file's suffix; ext must not be null.
      extension = ext.toUpperCase();
      description = desc ;
   }

   @Override
   public final boolean
      accept(File file)
   {
      boolean                 accepted = file.isDirectory();
      String                  fileName, fileType ;
      int                     k ;

      if ( !accepted )
         if ( extension != null )
         {
            fileName = file.getName();
            // Only the text after the last dot counts: with extension "bl", "a.tar.bl" matches,
            // while a name with no dot at all is rejected.
            k = fileName.lastIndexOf('.');
            if ( k >= 0 )
            {
               fileType = fileName.substring( k+1 );
               fileType = fileType.toUpperCase() ;
               accepted = fileType.equals(extension);
            }
         }

      return accepted ;
   }

   @Override
   public final String
      getDescription()
   { return description; }
}
