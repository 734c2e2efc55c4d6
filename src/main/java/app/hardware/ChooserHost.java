package app.hardware;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import app.pallet2.Term;

/**
 * Holds the file chooser of one kind of file (sessions, truck loads, spreadsheets ...) and the
 * list of folders recently used for it. The list is kept in a small text file in the program's
 * data folder, one folder a line, the latest first; FileChooserPanel shows it beside the chooser.
 */
public final class ChooserHost
{
   static final String collapseLabel = "<<";
   static final String expandLabel = ">>";
   static final Term sample = Term.create( "Recent folders:", "Heading of the list of recently used folders in file choosers." );

   private static final int MAX_FOLDERS = 10;

   /** The recent folders, the latest first. */
   String[] directories;
   JFileChooser chooser = null;
   boolean expanded = true;

   private final File listFile;
   private final String[] extensions;
   private final String description;

   public ChooserHost( String dataPath, String name, String extension, String description )
      throws IOException
   {
      this( dataPath, name, new String[] { extension }, description );
   }

   public ChooserHost( String dataPath, String name, String[] extensions, String description )
      throws IOException
   {
      this.extensions = extensions;
      this.description = description;
      listFile = new File( dataPath, name + "Folders.txt" );
      ArrayList<String> folders = new ArrayList<String>();
      if ( listFile.isFile() )
      {
         try ( BufferedReader in = new BufferedReader( new FileReader( listFile ) ) ) {
            String line;
            while ( ( line = in.readLine() ) != null )
               if ( line.length() > 0 && new File( line ).isDirectory() )
                  folders.add( line );
         }
      }
      if ( folders.isEmpty() )
         folders.add( dataPath );
      directories = folders.toArray( new String[0] );
   }

   /**
    * A chooser titled title, in the latest folder, showing the files of this kind.
    */
   public final JFileChooser
      createChooser( String title )
   {
      chooser = new JFileChooser( directories.length > 0 ? directories[0] : null );
      chooser.setDialogTitle( title );
      if ( extensions.length > 0 )
         chooser.setFileFilter( new ExtensionFileFilter( extensions, description ) );
      chooser.setAccessory( new FileChooserPanel( this ) );
      return chooser;
   }

   /**
    * Puts the folder of f first in the recent folders and keeps the list.
    */
   public final void
      addFile( File f )
   {
      File folder = f.isDirectory() ? f : f.getAbsoluteFile().getParentFile();
      if ( folder == null )
         return;
      String path = folder.getPath();
      ArrayList<String> folders = new ArrayList<String>();
      folders.add( path );
      for ( String d : directories )
         if ( !d.equals( path ) && folders.size() < MAX_FOLDERS )
            folders.add( d );
      directories = folders.toArray( new String[0] );
      try ( PrintWriter out = new PrintWriter( new FileWriter( listFile ) ) ) {
         for ( String d : directories )
            out.println( d );
      }
      catch ( IOException crash ) { crash.printStackTrace(); }
   }

   /**
    * Lays the open chooser out again after its side panel changed size.
    */
   final void
      refresh()
   {
      if ( chooser != null )
      {
         chooser.revalidate();
         Window window = SwingUtilities.getWindowAncestor( chooser );
         if ( window != null )
            window.pack();
      }
   }
}
