/*
 * Builds message templates from fixed text pieces and argument slots, then fills the slots with
 * strings, either as one String or as rows of Swing labels. Each static factory picks a piece
 * layout, builds the template through a private constructor and adds it to a static registry.
 * format and buildLabels walk the same TextPiece array with the same flag logic: lead marks first,
 * then the next argument with its trailing marks when the piece has a slot, then the piece's own
 * text. Arguments are consumed strictly in piece order, and templates compare by their pieces and
 * then by the key.
 */
package app.pallet2;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Stores a split up string that can display various messages just by plugging
 * in the missing pieces (such as the numbers of something).
 */
public final class MessageTemplate implements Comparable {
    /**
     * Every template made by a factory is appended here without any duplicate check, and the
     * static list keeps each one reachable for the life of the class.
     */
    static private ArrayList registry = new ArrayList();

    /**
     * Rendered in array order; only a piece whose trailFlags is zero or more takes the next
     * argument.
     */
    private TextPiece[] pieces = null;
    /**
     * Set from the factories' post argument and read only by compareTo, as the last tie-breaker.
     */
    private String key = null;
    private MessageTemplate link = null;

    /**
     * With HANDLED the text comes first and the argument follows after a space, so pre "Moved"
     * with argument "3" gives "Moved 3". Without it the single piece puts the argument first, then
     * a space, then the text, giving "3 Moved".
     */
    private MessageTemplate(final boolean HANDLED, String pre, String post) {
        key = post;
        if(HANDLED) {
            pieces = new TextPiece[2];
            pieces[0] = new TextPiece(0, pre);
            pieces[1] = new TextPiece(1, 0, null);
        } else {
            pieces = new TextPiece[1];
            pieces[0] = new TextPiece(0, 1, pre);
        }
    }

    /**
     * Like every factory here, it builds the template and records it in the registry before
     * returning it.
     */
    static public MessageTemplate createWithFlag(final boolean HANDLED, String pre, String post) {
        MessageTemplate tmp = new MessageTemplate(HANDLED, pre, post);
        registry.add(tmp);
        return tmp;
    }

    /**
     * The argument slot gets a space before it and a period after it, so pre "Found" with argument
     * "3" gives "Found 3.".
     */
    private MessageTemplate(String pre, String post) {
        key = post;
        pieces = new TextPiece[2];
        pieces[0] = new TextPiece(0, pre);
        pieces[1] = new TextPiece(1, 2, null);
    }

    static public MessageTemplate createPair(String pre, String post) {
        MessageTemplate tmp = new MessageTemplate(pre, post);
        registry.add(tmp);
        return tmp;
    }

    /**
     * The second piece is a default TextPiece, so the argument sits between single spaces:
     * "Moved", "boxes" and argument "4" give "Moved 4 boxes".
     */
    private MessageTemplate(String pre, String mid, String post) {
        pieces = new TextPiece[2];
        pieces[0] = new TextPiece(0, pre);
        pieces[1] = new TextPiece(mid);
        key = post;
    }

    static public MessageTemplate createTriple(String pre, String mid, String post) {
        MessageTemplate tmp = new MessageTemplate(pre, mid, post);
        registry.add(tmp);
        return tmp;
    }

    /**
     * The first fragment is plain text with no slot, and each later fragment gets a default piece,
     * giving "pre A midA B midB ...". fragments must hold at least one element, or the access at
     * index 0 throws.
     */
    private MessageTemplate(String[] fragments, String post) {
        key = post;
        pieces = new TextPiece[fragments.length];
        pieces[0] = new TextPiece(0, fragments[0]);
        for(int i = 1; i < fragments.length; i++) {
            pieces[i] = new TextPiece(fragments[i]);
        }
    }

    /**
     * Takes three arguments, one before each of midA, midB and midC.
     */
    static public MessageTemplate createQuad(String pre, String midA, String midB, String midC, String post) {
        MessageTemplate tmp = new MessageTemplate(new String[]{pre, midA, midB, midC}, post);
        registry.add(tmp);
        return tmp;
    }

    /**
     * Takes two arguments, one before each of midA and midB.
     */
    static public MessageTemplate createList(String pre, String midA, String midB, String post) {
        MessageTemplate tmp = new MessageTemplate(new String[]{pre, midA, midB}, post);
        registry.add(tmp);
        return tmp;
    }

    /**
     * The first piece is plain text. The second puts the first argument between spaces before mid.
     * The third appends a second argument, with index used as its trailing flags. Tracing pre
     * "Got", mid "of", index 2 and arguments "a" and "b" gives "Got a ofb.". A negative index
     * drops the second argument.
     */
    private MessageTemplate(String pre, String mid, int index, String post) {
        key = post;
        pieces = new TextPiece[3];
        pieces[0] = new TextPiece(0, -1, pre);
        pieces[1] = new TextPiece(1, 1, mid);
        pieces[2] = new TextPiece(0, index, null);
    }

    static public MessageTemplate createWithIndex(String pre, String mid, int index, String post) {
        MessageTemplate tmp = new MessageTemplate(pre, mid, index, post);
        registry.add(tmp);
        return tmp;
    }

    /**
     * Tracing {"Sent", "to"} with arguments "5" and "dock": HANDLED gives "Sent" + " 5 to" + "
     * dock" = "Sent 5 to dock", and without HANDLED the first piece leads with its argument,
     * giving "5 Sent dock to".
     */
    private MessageTemplate(final boolean HANDLED, String[] fragments, String post) {
        key = post;

        if(HANDLED) {
            pieces = new TextPiece[fragments.length+1];
            pieces[0] = new TextPiece(0, fragments[0]);
            int i;
            for(i = 1; i < fragments.length; i++) {
                pieces[i] = new TextPiece(1, 1, fragments[i]);
            }
            // After the loop i equals fragments.length, the one slot left in the array, which gets
            // the closing argument and no text.
            pieces[i] = new TextPiece(1, 0, null);
        } else {
            pieces = new TextPiece[fragments.length];
            pieces[0] = new TextPiece(0, 1, fragments[0]);
            for(int i = 1; i < fragments.length; i++) {
                pieces[i] = new TextPiece(1, 1, fragments[i]);
            }
        }
    }

    static public MessageTemplate createFlaggedList(final boolean HANDLED, String pre, String listing, String post) {
        MessageTemplate tmp = new MessageTemplate(HANDLED, new String[]{pre, listing}, post);
        registry.add(tmp);
        return tmp;
    }

    /**
     * The caller's array is stored as it is, so later changes to it change this template's output.
     */
    private MessageTemplate(TextPiece[] pieces, String post) {
        this.pieces = pieces;
        key = post;
    }

    static public MessageTemplate createFromPieces(TextPiece[] pieces, String post) {
        MessageTemplate tmp = new MessageTemplate(pieces, post);
        registry.add(tmp);
        return tmp;
    }

    // The same factories under the names the message tables call them by.

    static public MessageTemplate create(TextPiece[] pieces, String post) {
        return createFromPieces(pieces, post);
    }

    static public MessageTemplate createComposite(TextPiece[] pieces, String post) {
        return createFromPieces(pieces, post);
    }

    static public MessageTemplate create(String pre, String mid, String post) {
        return createTriple(pre, mid, post);
    }

    static public MessageTemplate createOption2(String pre, String mid, String post) {
        return createTriple(pre, mid, post);
    }

    static public MessageTemplate createMessage(String pre, String post) {
        return createPair(pre, post);
    }

    static public MessageTemplate createOption1(String pre, String mid, int index, String post) {
        return createWithIndex(pre, mid, index, post);
    }

    // Services

    public final String format(final String[] N) {
        // Builds the string piece by piece, and indexP counts the arguments used so far. N is read
        // only at slots, so a null N throws at the first piece that has one.
        String buf = "";
        int[] indexP = new int[1];
        for(int i = 0; i < pieces.length; i++) {
            TextPiece curPiece = pieces[i];
            String tmp = "";
            // Lead marks always come out in the order period, newline, space, so leadFlags 7
            // yields ".\n ".
            if((curPiece.leadFlags&2) != 0) {
                tmp += ".";
            }
            if((curPiece.leadFlags&4) != 0) {
                tmp += "\n";
            }
            if((curPiece.leadFlags&1) != 0) {
                tmp += " ";
            }
            // Once the arguments run out, later slots and their trailing marks are skipped, but
            // each piece's text still follows, and surplus arguments are ignored. For example, a
            // pair template given no arguments yields just pre.
            if(curPiece.trailFlags >= 0 && indexP[0] < N.length) {
                tmp += N[indexP[0]];
                indexP[0]++;
                if((curPiece.trailFlags&2) != 0) {
                    tmp += ".";
                }
                if((curPiece.trailFlags&4) != 0) {
                    tmp += "\n";
                }
                if((curPiece.trailFlags&1) != 0) {
                    tmp += " ";
                }
            }
            if(curPiece.text != null) {
                tmp += curPiece.text;
            }
            buf += tmp;
        }
        return buf;
    }

    /**
     * Wraps each argument in a JLabel coloured textColor and lays them out through buildLabels;
     * the result is a list of JLabel[] rows.
     */
    public final ArrayList toLabels(Color textColor, final String[] N) {
        JLabel[] tmp = new JLabel[N.length];

        for(int i = 0; i < tmp.length; i++) {
            tmp[i] = new JLabel(N[i]);
            tmp[i].setForeground(textColor);
        }
        return buildLabels(tmp);
    }

    /**
     * Mirrors format, but emits one label per mark, argument or text, and turns each newline flag
     * into a row break instead of a character.
     */
    private final ArrayList buildLabels(final JLabel[] LABELS) {
        ArrayList bufRows = new ArrayList();
        int[] indexP = new int[1];
        ArrayList rowTmp = new ArrayList();
        for(int i = 0; i < this.pieces.length; i++) {
            TextPiece curPiece = pieces[i];
            if((curPiece.leadFlags&2) != 0) {
                rowTmp.add(new JLabel("."));
            }
            // Closing a row here adds an empty JLabel[] when nothing has been collected yet, for
            // example when the first piece has lead flag 4.
            if((curPiece.leadFlags&4) != 0) {
                JLabel[] labels = new JLabel[rowTmp.size()];
                rowTmp.toArray(labels);
                bufRows.add(labels);
                rowTmp.clear();
            }
            if((curPiece.leadFlags&1) != 0) {
                rowTmp.add(new JLabel(" "));
            }
            // The caller's labels are added themselves, and indexP moves past each one, so every
            // argument label sits in at most one row.
            if(curPiece.trailFlags >= 0 && indexP[0] < LABELS.length) {
                rowTmp.add(LABELS[indexP[0]]);
                indexP[0]++;
                if((curPiece.trailFlags&2) != 0) {
                    rowTmp.add(new JLabel("."));
                }
                if((curPiece.trailFlags&4) != 0) {
                    JLabel[] labels = new JLabel[rowTmp.size()];
                    rowTmp.toArray(labels);
                    bufRows.add(labels);
                    rowTmp.clear();
                }
                if((curPiece.trailFlags&1) != 0) {
                    rowTmp.add(new JLabel(" "));
                }
            }
            // Only argument labels carry textColor; the period, space and text labels built in
            // this method keep the JLabel default colour.
            if(curPiece.text != null) {
                rowTmp.add(new JLabel(curPiece.text));
            }
        }
        // Labels after the last newline form the final row, so a trailing newline adds no extra
        // empty row at this point.
        if(rowTmp.size() > 0) {
            JLabel[] labels = new JLabel[rowTmp.size()];
            rowTmp.toArray(labels);
            bufRows.add(labels);
        }
        return bufRows;
    }

    public final String format(final String N) {
        return format(new String[]{N});
    }

    public final String formatPair(final String LEFT, final String RIGHT) {
        return format(new String[]{LEFT, RIGHT});
    }

    /**
     * Lists each piece as "lead & trail | text" on its own line; a template built from an empty
     * piece array throws here at pieces[0].
     */
    public final String toString() {
        String buf = "" + pieces[0];
        for(int i = 1; i < pieces.length; i++) {
            buf += "\n" + pieces[i];
        }
        return buf;
    }

    /**
     * Orders first by piece count, then by the first differing piece according to
     * TextPiece.compareSegment, then by key. An argument that is not a MessageTemplate throws
     * ClassCastException at the cast.
     */
    public final int compareTo(Object rightObj) {
        MessageTemplate right = (MessageTemplate)rightObj;
        int diff = 0;

        if((diff = pieces.length - right.pieces.length) == 0) {
            for(int i = 0; diff == 0 && i < pieces.length; i++) {
                diff = pieces[i].compareSegment(right.pieces[i]);
            }
        }
        if(diff == 0) {
            // A null key sorts before any non-null key, and two null keys count as equal.
            if(key == null) {
                if(right.key != null) {
                    diff--;
                }
            } else if(right.key == null) {
                diff++;
            } else {
                diff = key.compareTo(right.key);
            }
        }
        return diff;
    }
}
