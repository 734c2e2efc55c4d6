/*
 * Checks how ExtensionFileFilter adds a default extension to a path, and which files its filter
 * accepts.
 */
package app.hardware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ExtensionFileFilterTest
{
    @Test
    void theExtensionIsAddedOnlyWhenTheFileNameHasNone()
    {
        assertEquals("cuts.txt", ExtensionFileFilter.withExtension("cuts", "txt"));
        // A name that already has an extension keeps it, even when it differs from the default.
        assertEquals("cuts.xls", ExtensionFileFilter.withExtension("cuts.xls", "txt"));
        // a dot in a folder name is no extension of the file
        final String inDottedFolder = "v1.2" + File.separator + "cuts";
        // Only the part after the last separator counts, so the dot in "v1.2" does not stop ".txt"
        // being added.
        assertEquals(inDottedFolder + ".txt", ExtensionFileFilter.withExtension(inDottedFolder, "txt"));
        // The edge case where a dot sits right before the separator still counts as belonging to
        // the folder.
        final String afterFolderEndingInADot = "v1." + File.separator + "cuts";
        assertEquals(afterFolderEndingInADot + ".txt", ExtensionFileFilter.withExtension(afterFolderEndingInADot, "txt"));
    }

    @Test
    void filesOfTheListedExtensionsPassInAnyLetterCase()
    {
        final ExtensionFileFilter filter = new ExtensionFileFilter(new String[] {"txt", "xls"}, "cut list spreadsheets");
        // Upper-case "XLS" matches the listed "xls"; "bl" is not listed, so that file is refused.
        assertTrue(filter.accept(new File("cuts.XLS")));
        assertTrue(filter.accept(new File("cuts.txt")));
        assertFalse(filter.accept(new File("cuts.bl")));
    }
}
