/*
 * File chooser filter that accepts every directory and any file whose text after the last dot
 * matches the extension, ignoring case.
 */
package app.vellano;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class
SessionFileFilter2 extends FileFilter
{
	private String extension = "BL";
	private String description = "Best Load Session Files";

	SessionFileFilter2( LoadPanel source, String extension, String description )
	{
		// Upper-casing here and in accept makes the match case-insensitive: with EP, run.ep and
		// run.EP pass, while a name with no dot fails.
		this.extension = extension.toUpperCase();
		this.description = description;
	}

	@Override
	public final boolean
	accept( File f )
	{
		boolean result = f.isDirectory();

		if ( !result && this.extension != null ) {
		
			String filename = f.getName();
			int dotIndex = filename.lastIndexOf( '.' );

			if ( dotIndex >= 0 ) {

				String fileExt = filename.substring( dotIndex + 1 ).toUpperCase();

				result = fileExt.equals( this.extension );
			}
		}

		return result;
	}
	
	@Override
	public final String
	getDescription()
	{
		return description;	
	}
}
