package app.hardware;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import app.pallet2.Term;

public final class ExtensionFileFilter
  extends FileFilter
{
   private String[]           extensions ;
   private String             description ;

   public ExtensionFileFilter( String[] extensions, String description )
   {
      this.extensions = extensions ;
      this.description = description ;
   }

/**
 *    If the file name has no extension, or its last dot lies in
 *    a directory part of the path, append the given extension.
 */
   public static String
      withExtension
         ( String candidate,       // File name.
           String suffix )         // Extension to affix.
   {
      int                        k ;
      String                     modified, tail ;

      modified = candidate ;
      k = modified.lastIndexOf(".");
      // With no dot at all the suffix is appended, e.g. "data" with "txt" becomes "data.txt".
      if ( k < 0 )
         modified += "." + suffix ;
      else
      {
         //    maybe lastIndexOf found the dot in a pathname element
         tail = candidate.substring(k+1);
         // A separator after the last dot means that dot belonged to a directory name, e.g. with
         // '/' "a.b/c" has tail "b/c" and gets ".txt". A separator directly after the dot sits at
         // position 0 and is counted as well.
         if ( tail.indexOf( File.separatorChar ) >= 0 )
            modified += "." + suffix ;
      }

      return modified ;
   }

   @Override
   public final boolean
      accept( File f )
   {
      boolean                    accepted = f.isDirectory();
      String                     fileName, fileType ;
      int                        i, k ;

      // Directories always pass. Other files are tested only when their name contains a dot.
      if ( !accepted )
         if ( extensions != null )
         {
            fileName = f.getName();
            k = fileName.lastIndexOf('.');
            if ( k >= 0 )
            {
               fileType = fileName.substring( k+1 );
               for ( i = 0
                   ; i < extensions.length
                   ; i++ )
               {
                  fileType = fileType.toUpperCase();
                  if ( fileType.equalsIgnoreCase(extensions[i]))
                  {
                     accepted = true ;
                     break ;
                  }
               }
            }
         }

      return accepted ;
   }

   @Override
   public final String
      getDescription()
   {
      String                     assertion
         = description ;

      if ( assertion == null )
         assertion = ((Term) null).getLabel();

      return assertion ;
   }
}
