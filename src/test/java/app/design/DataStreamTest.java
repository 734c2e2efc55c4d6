/*
 * Writes two Terms, one with a description and one with null, and then an int into a DataWriter.
 * It reads them back through a DataStream in the same order. A compareEntries result of 0 means
 * the read term matches the written one.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.EOFException;

import org.junit.jupiter.api.Test;

import app.pallet2.Term;

class DataStreamTest
{
    @Test
    void termsWrittenToADataWriterAreReadBackFromADataStream() throws Exception
    {
        final Term described = Term.create("Deck board", "Board on the top face of a pallet.");
        final Term plain = Term.create("Stringer", null);
        final DataWriter out = new DataWriter();
        described.write(out);
        plain.write(out);
        out.writeInt(42);

        final DataStream in = new DataStream(out.toByteArray());
        // Each new Term(in) reads the next entry from the stream, so the reads must follow the
        // order of the writes.
        assertEquals(0, described.compareEntries(new Term(in)));
        assertEquals(0, plain.compareEntries(new Term(in)));
        assertEquals(42, in.readInt());
        // hasMore is false right after the int, so the terms wrote no extra bytes.
        assertFalse(in.hasMore());
        // reading past the end is an error, not a default value
        assertThrows(EOFException.class, in::readInt);
    }
}
