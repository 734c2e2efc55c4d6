package app.pallet2;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JLabel;

/** Groups of short pieces of text that can be used within a user interface along with
  an optional note about the text.*/
public final class TextLines implements Comparable
  {
    
      /** Private constructor; instances are created through the factory methods. */
      private TextLines(
        final String[] lines,
        final String note
        )
        {
          // The array is stored as passed, not copied, and getLines returns the same array. Later
          // changes to its elements show in this group.
          this.lines = lines;
          this.note = note;
          // The note is trimmed, but a blank note becomes "" rather than null. compareTo still
          // counts it as a note, so it sorts after a group whose note is null.
          if (note != null) { this.note = this.note.trim(); }
        }

    /** Factory method used to create instances. */
    public static TextLines create(
        final String[] lines,
        final String note
        )
      {
        TextLines instance = new TextLines(lines, note);
        // Every call adds a new instance; equal groups are not merged, and nothing is ever
        // removed.
        registry.add(instance);
        return instance;
      }
          
    /** Private constructor for a two line group; instances are created through the factory methods. */
    private TextLines(
        final String line1,
        final String line2,
        final String note
        )
      {
        this.note = note;
          // This constructor always builds exactly two lines, even if one of them is null.
          lines = new String[2];
          lines[0] = line1;
          lines[1] = line2;
          if (note != null) { this.note = this.note.trim(); }
      }

    /** Factory method used to create instances. */
    public static TextLines create(
        final String line1,
        final String line2,
        final String note
        )
        {
          TextLines instance = new TextLines(line1, line2, note);
          registry. add(instance);
          return instance;
        }
    
    /** Factory method used to create instances. */
    public static TextLines create(
        final String line1,
        final String line2,
        final String line3,
        final String note
        )
        {
          // The array is built here, so the caller of this overload holds no reference to the
          // stored lines.
          String[] lines = { line1, line2, line3 };
          TextLines instance = new TextLines(lines, note);
          registry. add(instance);
          return instance;
        } 
    
    /** Factory method used to create instances. */
    public static TextLines create(
        final String line1,
        final String line2,
        final String line3,
        final String line4,
        final String note
        )
        {
          String[] lines = { line1, line2, line3, line4 };
          TextLines instance = new TextLines(lines, note);
          registry. add(instance);
          return instance;
        }

    /** Factory method used to create instances. */
    public static TextLines create(
        final String line1,
        final String line2,
        final String line3,
        final String line4,
        final String line5,
        final String note
        )
        {
          String[] lines = { line1, line2, line3, line4, line5 };
          TextLines instance = new TextLines(lines, note);
          registry. add(instance);
          return instance;
        }

    /** Returns a set of labels containing the lines in the text group. This is used to
      display text within user interfaces.
    @param font An optional font that should be used to make the labels look like the 
      rest of the user interface. A null value should be passed if the labels are not intended to
      be used within a graphic user interface.
    @return An array of JLabel objects whose text field mirrors the piece of text that
      was assigned to this term.
     */
    public final JLabel[] createLabels(
        final Font font
        )
      {
        final String[] c = lines;
          final JLabel[] result = new JLabel[c.length];
          for (int i = 0; i < c.length; i++)
            {
              // A null font leaves the JLabel's default font. An empty lines array gives an empty
              // result.
              result[i] = new JLabel(c[i]);
              if (font != null) { result[i].setFont(font);  }
            }
          return result;
      }

    /** Return an array of the lines of text in this group. */
    public final String[] getLines()
      { return lines; }

    /** Returns a String that consists of all of the text in this name joined with
      new line characters. */
    public final String joinLines()
      {
        String c[] = lines;
          // Needs at least one line; an empty array throws ArrayIndexOutOfBoundsException. For
          // example, {"Top","Deck"} gives "Top\nDeck". A null line appears as "null".
          String result = c[0];
          for (int i = 1; i < c.length; i++)
            { result += '\n' + c[i]; }
          return result;
      }    

    /** Returns the lines joined with new line characters, as a message shows them. */
    public final String text()
      { return joinLines(); }

    /** Wraps the lines in html instructions that display them centered on separate lines. */
    public static String toHtml(
        final TextLines text
        )
      {
        final String[] c = text.lines;
        final String PREFIX = "<html><center>";
          // For example, {"Top","Deck"} gives "<html><center>Top<br>Deck</center></html>". An
          // empty array throws here as well.
          String result = PREFIX + c[0];
          for (int i = 1; i < c.length; i++)
            { result += "<br>" + c[i]; }
          result += "</center></html>";
          return result;
      }    
      
  /** Compares this text group to another TextLines instance to determine which comes first when sorted.
  @param o A TextLines instance to be compared to this one.
  @return An integer code where zero indicates the two texts are identical, a negative value 
    indicates this text group comes first and a positive value indicates o should be listed first.
    The group with fewer lines comes first. Groups with the same number of lines are ordered by
    comparing their lines with attention to capitalization. If they still appear to be the same,
    the one without a note comes first, and two notes are compared with each other.*/
  @Override
  public final int compareTo(
      final Object o
      )
    {
      // Anything that is not a TextLines throws ClassCastException, and a null argument throws
      // NullPointerException.
      TextLines that = (TextLines) o;
        TextLines LOCAL_THIS = this;
        
        // Base the sorting on the number of lines and then on the order in which each text
        //  line appears.
        int result = this.lines.length - that.lines.length;
        int index = 0;
        // The loop runs only when the line counts are equal, so index stays in range for both
        // arrays. For example, a 2-line group against a 3-line group returns -1 without reading
        // any text. The loop stops at the first line that differs; a null line throws.
        while (result == 0  &&  index < LOCAL_THIS.lines.length) 
          {
            result = LOCAL_THIS.lines[index].compareTo(that.lines[index]);
            index++;
          }
        // Reached only when every line matches exactly, case included.
        if (result == 0)
          {
            // Still assume them to be the same except if one has a note + the other doesn't.
            //  The one without the note comes first.
            if (LOCAL_THIS.note == null) { if (that.note != null)   {result = -1;} }
            else if (that.note == null)  { result = 1; }
            else { result = LOCAL_THIS.note.compareTo(that.note); }
          }
        return result;
    }
    
    /** List of texts, one entry for each line of the text being described.  */
    private String[] lines;

    /** A line of descriptive text that is never seen by the user. */
    private String note =  null;
    
    /** Collection of all of the TextLines objects created. */
    private static ArrayList<TextLines> registry = new ArrayList<TextLines>();
    
    /** Optional link to a related text group. */
    private TextLines linked = null;
    
  } // end of TextLines class
