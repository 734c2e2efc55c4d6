/*
 * Round-trips MTL files through LoadPlanner and checks its snapshot of shipping choices. The first
 * test writes a file with mtlHeader, each type's own write, one zero and the saved planner's
 * state, then reads it into a second planner with loadFile and compares the types and trailer
 * selections field by field. The second test checks that restoreSnapshot brings back a dry ocean
 * size after the reefer box was clicked. The last test gives loadFile a file that ends early and
 * expects an IOException with UnitField.syncEnabled still true afterwards.
 */
package app.layout3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import app.design.DataWriter;
import app.design.PalletDesigner;
import app.design.UnitLoad;
import app.hardware.SaveFile;
import format2.UnitField;

/**
 * A mixed truck load file, written in the order the MTL editor writes it (header, padding, format
 * flag, the unit load types, the stack grid, the planner state), loads back into a planner with
 * the same types, selection and trailer.
 */
class LoadPlannerMtlTest
{
    /**
     * Builds a unit load type whose comment is derived from its name and whose scale holds the
     * weight argument; every type gets a stack height limit of 2, the value the load-back loop
     * expects for each record.
     */
    private static UnitLoad type(String name, int index, double length, double width, double depth,
            double weight)
    {
        UnitLoad load = new UnitLoad();
        load.name = name;
        load.comment = name + " pallets";
        load.index = index;
        load.length = length;
        load.width = width;
        load.depth = depth;
        load.scale = weight;
        load.maxStackHeight = 2;
        return load;
    }

    @Test
    void aSavedMtlFileLoadsBackToTheSameLoad() throws Exception
    {
        PalletDesigner designer = new PalletDesigner(null);
        // The design bytes come from a fresh designer and are handed to loadFile together with
        // that designer.
        byte[] design = designer.saveDesign(false, null, new DataWriter()).getBytes();

        LoadPlanner saved = new LoadPlanner(true, null);
        // The trailer choices are made before snapshotState, so the state written later carries
        // the third choice and type index 2 that the loaded planner must show.
        saved.trailerMode.thirdChoice.setSelected(true);
        saved.trailerMode.typeCombo.setSelectedIndex(2);
        saved.snapshotState();
        UnitLoad[] types = { type("A", 0, 50.0, 48.0, 40.0, 1500.0), type("B", 1, 60.0, 42.0, 42.0, 900.0) };

        File file = Files.createTempFile("layout", ".mtl").toFile();
        // The header announces types.length, 2, types, which is the length the loaded records
        // array must have.
        DataWriter out = mtlHeader(file, types.length, 1);
        for (UnitLoad t : types) {
            t.write(out);
        }
        // Sits between the types and the planner state, in the file order the class comment gives.
        out.write(0);
        saved.writeState(out);
        out.close();

        LoadPlanner loaded = new LoadPlanner(true, null);
        // The loading planner takes its sections and extras from SaveFile before loadFile runs.
        loaded.sections = SaveFile.getSlots();
        loaded.extras = SaveFile.getListeners();
        loaded.loadFile(designer, design, file);

        assertEquals(2, loaded.records.length);
        assertEquals(1, loaded.recordCount);
        for (int i = 0; i < types.length; i++) {
            UnitLoad back = loaded.records[i];
            assertEquals(types[i].name, back.name);
            assertEquals(types[i].comment, back.comment);
            // Each record's index must equal its position in the file, 0 then 1, matching the
            // indexes the types were given.
            assertEquals(i, back.index);
            assertEquals(types[i].length, back.length);
            assertEquals(types[i].width, back.width);
            assertEquals(types[i].depth, back.depth);
            assertEquals(types[i].scale, back.scale);
            assertEquals(2, back.maxStackHeight);
        }
        assertEquals(2, loaded.trailerMode.typeCombo.getSelectedIndex());
        assertTrue(loaded.trailerMode.thirdChoice.isSelected());
        // The trailer length is not written directly here; it must come out equal from the
        // restored selections.
        assertEquals(saved.getTrailerLength(), loaded.getTrailerLength());
    }

    @Test
    void aRestoredDryOceanSizeIsSelectedAgainAfterAReeferPick()
    {
        LoadPlanner planner = new LoadPlanner(true, null);
        // The dry box and size index 5 are set before the snapshot; the reefer click afterwards
        // changes the mode, and restoreSnapshot must bring back both.
        planner.shippingMode.dryCheck.doClick();
        planner.shippingMode.sizeCombo.setSelectedIndex(5);
        planner.snapshotState();
        planner.shippingMode.reeferCheck.doClick();
        planner.restoreSnapshot();
        assertTrue(planner.shippingMode.dryCheck.isSelected());
        assertEquals(5, planner.shippingMode.sizeCombo.getSelectedIndex());
    }

    @Test
    void aCutShortMtlFileFailsAndLeavesFieldSyncingOn() throws Exception
    {
        File file = Files.createTempFile("short", ".mtl").toFile();
        // The header promises two types but only one follows and nothing after it, so the read
        // runs past the end of the file.
        DataWriter out = mtlHeader(file, 2, 0);
        type("A", 0, 50.0, 48.0, 40.0, 1500.0).write(out);
        out.close();

        LoadPlanner loaded = new LoadPlanner(true, null);
        assertThrows(IOException.class, () -> loaded.loadFile(null, null, file));
        // After the failed read, field syncing must still be switched on.
        assertTrue(UnitField.syncEnabled);
    }

    /** Opens an MTL file and writes its header: title, padding, units, type count and selected type. */
    private static DataWriter mtlHeader(File file, int typeCount, int selected) throws IOException
    {
        // The temporary file is removed when the JVM exits; open must come before any write.
        file.deleteOnExit();
        DataWriter out = new DataWriter(file);
        out.open();
        out.writeString("Mixed MTL");
        // A block of 1000 zero bytes follows the title, then the unit flag written from the
        // current metric setting.
        out.writeBytes(new byte[1000]);
        SaveFile.writeFlag(100, UnitField.isMetric(), out);
        out.writeInt(typeCount);
        out.writeInt(selected);
        return out;
    }
}
