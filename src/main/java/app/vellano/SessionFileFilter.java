/*
 * Chooser filter that accepts directories and files whose text after the last dot matches a set
 * extension, ignoring case; getDescription supplies the label.
 */
package app.vellano;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class SessionFileFilter extends FileFilter {

	private String	extension	= "BL",
/*	*/			description	= "Best Load Session Files";

	SessionFileFilter(	final MainPanel owner, final String extension, final String description) {
		super();
		final SessionFileFilter self = this;
		self.extension	= extension.toUpperCase();
		self.description= description;
	}

	@Override
	public final boolean accept(final File file) {
		final SessionFileFilter self = this;
		// Directories always pass so the user can navigate; a name without a dot fails, and both
		// a.ep and A.EP match EP because each side is uppercased.
		boolean accepted = file.isDirectory();
		if (!accepted	&&
				self.extension != null) {
			final String
/*	*/			filename	= file.getName();
			int dotIndex	= filename.lastIndexOf('.');
			if (dotIndex	>= 0) {
				final String
/*	*/				extension	= filename.substring(dotIndex+ 1),
/*	*/				upperCaseExt= extension.toUpperCase();
				accepted = upperCaseExt.equals(self.extension);
			}
		}
		return accepted;
	}

	@Override
	public final String getDescription() {
		final SessionFileFilter self = this;
		return self.description;
	}

}
