/*
 * Writes a UnitLoad and a trailing string to a temporary file, then reads both back from the file
 * and checks each field of the load.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import app.layout3.UnitLoad;

class DataStreamUnitLoadTest
{
    @Test
    void unitLoadWrittenToAFileIsReadBackWithEveryField() throws Exception
    {
        final File file = Files.createTempFile("unitload", ".mtl").toFile();
        file.deleteOnExit();
        final DataWriter out = new DataWriter(file);
        new UnitLoad(3, 48.0, 40.5, false).writeTo(out);
        // The string written after the load shows that reading the load takes exactly the bytes it
        // wrote and no more.
        out.writeString("after");
        // The writer is closed before the file is opened for reading.
        out.close();

        final DataStream in = new DataStream(file);
        final UnitLoad back = new UnitLoad(in);
        assertEquals(48.0, back.getLength());
        assertEquals(40.5, back.getWidth());
        assertEquals(3, back.getStackCount());
        assertFalse(back.isLengthOriented());
        assertEquals("after", in.readString());
        assertFalse(in.hasMore());
    }
}
