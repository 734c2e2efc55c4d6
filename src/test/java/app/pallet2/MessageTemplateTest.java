package app.pallet2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessageTemplateTest
{
    @Test
    void piecesInsertArgumentsWithTheirLeadAndTrailCharacters()
    {
        // the rejection message of a unit field: value, text, then the field's name
        final MessageTemplate tooSmall = MessageTemplate.createFromPieces(new TextPiece[] {
            new TextPiece(0, 1, "is too small for"),
            new TextPiece(1, 0, null) }, null);
        assertEquals("0.5 is too small for Width", tooSmall.formatPair("0.5", "Width"));

        // the option form ends its last argument with a period and a new line; extra arguments are dropped
        final MessageTemplate option = MessageTemplate.createOption1("Allow thickness change to", "then use", 6, null);
        assertEquals("Allow thickness change to 0.75 then use2.5.\n",
            option.format(new String[] { "0.75", "2.5", "9" }));
    }
}
