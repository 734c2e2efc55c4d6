/*
 * Holds one segment of a message template: optional lead marks, an optional argument slot with
 * trailing marks, and fixed text, plus an ordering used when templates are compared.
 */
package app.pallet2;

public final class TextPiece implements Comparable {
    // Lead flags: 1 for whitespace, 2 for '.', 4 for '\n'.
    // Trail flags: a negative value inserts no argument; otherwise the next argument
    // is inserted, followed by 2 for '.', 4 for '\n', 1 for whitespace.
    public int leadFlags;
    public int trailFlags;
    public String text = null;

    /**
     * Default middle piece: a space, the argument, a space, then the text.
     */
    public TextPiece(String text) {
        this.text = text;
        leadFlags = 1;
        trailFlags = 1;
    }

    /**
     * Plain piece with no argument slot.
     */
    public TextPiece(int leadFlags, String text) {
        this.leadFlags = leadFlags;
        this.trailFlags = -1;
        this.text = text;
    }

    public TextPiece(int leadFlags, int trailFlags, String text) {
        this.leadFlags = leadFlags;
        this.trailFlags = trailFlags;
        this.text = text;
    }

    public final String toString() {
        return leadFlags + " & " + trailFlags + " | " + text;
    }

    /**
     * Null text sorts first. Texts compare case-insensitively with case as the tie-break, so
     * "apple" precedes "Banana". After that leadFlags decides, and then trailFlags.
     */
    public final int compareSegment(final TextPiece RIGHT) {
        int diff = 0;

        if(text == null) {
            if(RIGHT.text != null) {
                diff = -1;
            }
        } else if(RIGHT.text == null) {
            diff = 1;
        } else {
            diff = text.toLowerCase().compareTo(RIGHT.text.toLowerCase());
            if(diff == 0) {
                diff = text.compareTo(RIGHT.text);
            }
        }
        if(diff == 0) {
            diff = leadFlags - RIGHT.leadFlags;
            if(diff == 0) {
                diff = trailFlags - RIGHT.trailFlags;
            }
        }
        return diff;
    }

    public final int compareTo(Object rightObj) {
        return compareSegment((TextPiece)rightObj);
    }
}
