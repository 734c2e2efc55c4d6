/*
 * Checks a round trip of panel settings through a session file. A Panel hands its ActuatorSet list
 * to SaveFile, DataWriter writes the settings and DataStream reads them back into the same panel.
 * refreshAll takes the current state as saved, so hasUnsavedChanges reports only edits made after
 * it. The SaveFile calls are static, so clearHandlers runs first and only this test's panel is
 * counted.
 */
package app.hardware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import app.design.DataStream;
import app.design.DataWriter;
import format2.Millimeter;

class SaveFileTest
{
    /** An owner of settings as the program's panels are: it hands its list to ActuatorSet. */
    private static final class Panel implements Persistent
    {
        final Millimeter width = new Millimeter(0.0, 500.0, false, "Width");
        final CheckBoxFactory sideDown = new CheckBoxFactory(false, 63900, "Allow Side Down");
        final JRadioButton lengthWise = new JRadioButton("Lengthwise");
        final ListOption species = new ListOption(54400);
        /**
         * Four settings of different kinds, a dimension, a check box, a radio button and a list,
         * each with its own number, so each kind is written and read back.
         */
        final ActuatorSet[] settings =
            { new DimensionAttribute(15700, width), sideDown, new RadioOption(17800, lengthWise), species };

        Panel() { ActuatorSet.register(settings, this); }

        public void loadFrom(SaveFile file) { ActuatorSet.writeAll(settings, file); }
        public boolean loadAt(int index, SaveFile file) { return ActuatorSet.loadAt(settings, index, file); }
        public void reset() { ActuatorSet.resetAll(settings); }
        public boolean isDirty() { return ActuatorSet.anyDirty(settings); }
    }

    /**
     * Sets all four settings at once. The list is cleared before the names are added, so it holds
     * exactly the given species, or none when no names are passed.
     */
    private static void set(Panel p, double width, boolean side, boolean radio, String... species)
    {
        p.width.resetValue(width);
        p.sideDown.setChecked(side);
        p.lengthWise.setSelected(radio);
        p.species.clearItems();
        for (String s : species)
            p.species.addItem(s);
    }

    @Test
    void settingsWrittenToASessionFileComeBackAndOnlyChangesAreDirty() throws Exception
    {
        SaveFile.clearHandlers();
        final Panel panel = new Panel();
        SaveFile.refreshAll();
        assertFalse(SaveFile.hasUnsavedChanges());

        set(panel, 40.0, true, true, "Oak", "Pine");
        assertTrue(SaveFile.hasUnsavedChanges());

        final File file = Files.createTempFile("session", ".BL").toFile();
        file.deleteOnExit();
        // Building SaveFile with the panel and a writer saves the settings to the temporary file.
        // After the refresh nothing is unsaved and no file stays open.
        new SaveFile(panel, file, new DataWriter(file));
        SaveFile.refreshAll();
        assertFalse(SaveFile.hasUnsavedChanges());
        assertTrue(SaveFile.openFiles.isEmpty());

        set(panel, 10.0, false, false);
        assertTrue(panel.isDirty());

        // Reading the file must restore 40.0, true, true and Oak, Pine, overwriting the 10.0,
        // false, false and empty list set just before.
        new SaveFile(new DataStream(file));
        assertEquals(40.0, panel.width.getValue());
        assertTrue(panel.sideDown.isChecked());
        assertTrue(panel.lengthWise.isSelected());
        assertEquals("Pine", panel.species.getItem(1));
        // a load is no change: once the loaded state is taken as saved, nothing is dirty
        SaveFile.refreshAll();
        assertFalse(SaveFile.hasUnsavedChanges());
        // Changing one list item after the refresh is enough to report unsaved changes again.
        panel.species.setItem(0, "Ash");
        assertTrue(SaveFile.hasUnsavedChanges());
    }
}
