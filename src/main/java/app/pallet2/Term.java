package app.pallet2;

import app.design.DataStream;
import app.design.DataWriter;

import java.io.IOException;
import java.util.ArrayList;

/** Pallet building term that is used to identify a board view, calculation result or  
  other project concept.*/
public final class Term implements Comparable
  {
      
      /** Public counter that this class leaves at zero. */
      public static int instanceCount = 0;

      /** Private constructor; instances are created through the factory method. */
      private Term(
          final String aLabel,
            final String description
            )
        {
          // The label is stored untrimmed, exactly as given.
          label = aLabel;
          // A blank or whitespace-only description becomes null, never "", so writeEntry writes
          // marker 1 for it.
          if (description != null)
            {
              final String RESULT = description.trim();
              if (RESULT.length() > 0)
                { this.description = RESULT; }
            }
        }

    /** Constructs an instance from an entry read from a data stream. */
    public Term(
        final DataStream in
        )
      throws IOException
        {
          // Read order must match writeEntry. First an int marker, where 2 means a description
          // string follows. Then the label. Then an int where -1 means no linked entry; any other
          // value is followed by one string used as the linked entry's label.
          int entryType = in. readInt();
          if (entryType == 2)
            { description = in.readString(); }
          label = in. readString();
          entryType = in.readInt();
          if (entryType != -1)
            {
              final String PREVIOUS_LABEL = in.readString();
              // The linked entry gets no description. It is built with the private constructor,
              // and this constructor is not create either, so neither Term is added to the
              // registry.
              child = new Term(PREVIOUS_LABEL, null);
            }
        }

    /** Writes the description marker, optional description and label of this entry to a data stream.*/
    private void writeEntry(
      final DataWriter out
      )
      throws IOException
      {
        // Marker 1 means no description follows; marker 2 means one description string comes next.
        if (description == null)
          { out.writeInt(1); }
        else
          {
            out.writeInt(2);
            out.writeString(description);
          }
        out.writeString(label);
      }

    /** Writes this entry followed by its linked entry, or -1 when there is none, to a data stream.*/
    public final void write(
      final DataWriter out
      )
      throws IOException
      {
        writeEntry(out);
        // -1 ends the record. Otherwise, the linked entry's marker, optional description and label
        // follow, with nothing after them.
        if (child == null)
          {
            out.writeInt(-1);
            return;
          }
        child.writeEntry(out);
      }
      
    /** Factory method used to create instances. */
    public static Term create(
        final String label,
        final String description
        )
      {
        // Every call registers a new instance, so duplicate labels are kept as separate entries.
        Term newInstance = new Term(label, description);
        registry.add(newInstance);
          return newInstance;
      }
      
  /** Determines whether the name of this term is the same as that passed as a String.
  @param aName The case sensitive name to compare.
  @return true when the names are identical and false when not. */
  public final boolean nameEquals(
      final String aName
      )
   { return aName.equals(label); }

  /** Determines whether the name of this term is the same as that passed as a Term.
  @param aTerm The Term that holds the case sensitive name to compare.
  @return true when the names are identical and false when not. */
  public final boolean sameName(
      final Term aTerm
      )
   { return label.equals(aTerm.label); }
      
  /** Returns the name for this term. */
  public final String getLabel()
    { return label; }
      
  /** Returns the name for this term. */
  public final String getLabelValue()
    { return label; }

  /** Returns the name for this term, as the text of a label or message. */
  public final String getText()
    { return label; }

  /** Returns the name for this term as a message. */
  public final String message()
    { return label; }

  /** Returns the name for this term as the description of a file chooser's filter. */
  public final String filter()
    { return label; }
   
  /** Compares two entries to determine which comes first if sorted in alphabetical order where
    case is ignored

  @param entry A Term object to be compared to this entry.

  @return If this entry comes before the entry passed as a parameter in an alphabetically
    sorted list, a negative value is returned. A zero result indicates the two
    entries have identical names and descriptions. A positive value indicates
    the other entry comes first when sorted.
    */
  public final int compareEntries(
      final Term entry
      )
    {
      // Start the comparison with case insensitive results
      int result = this.label.toLowerCase().compareTo(entry.label.toLowerCase());

      // When those are the same, break the tie with a case sensitive compare.
      if (result == 0) { result = this.label.compareTo(entry.label); }

      // When those also appear to be exactly the same, assume them to be the same except if one has
      //  a description + the other doesn't. The one without the description comes first.
      if (result == 0)
        {
          // Reached only when labels are identical, case included. A null description sorts before
          // any description, and two descriptions are compared case sensitively.
          if (this.description == null) { if (entry.description != null)   {result = -1;} }
          else if (entry.description == null)  { result = 1; }
          else { result = this.description.compareTo(entry.description); }
        }
      return result;
    }

    /** Returns a printable, multi-line representation of this entry. The first
      line is a short identification.  Subsequent lines, are its long
      description.
    */
    @Override
    public final String toString()
      {
      // For example, Top gives "Top\n\tIndicates top layer such as in top deck boards."
      String result = label;
          if (description != null)  { result += "\n" + "\t" + description; }
          return result;
      }

  /** Converts an array of terms into an array of their labels.
    @param terms An array of terms to be turned into names.
    @return An array that identifies the corresponding name for each Term object in the input set.
      Should the input include null pointers, the array entries at those index positions will be 
      null as well. */
  public static String[] labelsOf(final Term[] terms) {
    // The result has the same length as the input, and null entries stay null. A null array throws
    // NullPointerException.
    final String[] result = new String[terms.length];
    for (int i = 0; i < terms.length; i++) {
      final Term term = terms[i];
      if (term != null) result[i] = term.getLabel();
    }
    return result;
  }
    
  /** Determines if two arrays of Term objects contain the same entry in the same index location.
    @return true when both array have same length and the exact same entry instance within all
      of the same index positions. */
  public static boolean sameEntries(final Term[] a, final Term[] b) {
    // If the lengths differ, the result is false without checking any element. A null array
    // throws.
    boolean result = a.length == b.length;
    int i = 0;
    while (result && i < b.length) {
      // == compares instances, not labels. Two distinct terms with the same label do not match,
      // while nulls at the same index do match.
      result = a[i] == b[i];
      i++;
    }
    return result;
  }

  /** Returns the string unchanged.*/
  public static String asIs(final String aString) { return aString; }

    /** Compares this entry to another entry  to determine which comes first
      if the entries are sorted in alphabetical order where case is ignored
      before any ties are broken using a case sensitive comparison. Remaining
      ties are broken by comparing the descriptions.
      @param o A Term object that is to  be compared this one.
      @return An int that is positive when instance precedes this one in
          alphabetical order and a negative when this one goes first.

    */
    @Override
    public final int compareTo(final Object o)
      { return this.compareEntries(((Term) o)); }

    /** One-word or short phrase that labels a board view or component. */
    private String label;
     
  /** Version setting; set to zero when the class loads. */
  public static int version;

    /** Optional detailed description of the term. This is only needed if the meaning is not
       obvious to a typical user. */
    private String description = null;

    /** A linked term read from a data stream.
    */
    private Term child = null;
      
    /** Collection of all of the Term objects created. */
    private static ArrayList<Term> registry = new ArrayList<Term>();

    /** Depth setting that is read once when the class loads. */
    private static int MAX_DEPTH = 2;
    
  /** Reads the depth setting, resets the version and builds sample entries that are not used further. */
  static
    {
      // MAX_DEPTH is declared above this block, so its initializer has already run and depth is 2
      // here.
      final int depth = MAX_DEPTH;
      version = 0;
      final String[] samples = {"Deckboards", "Left side shortcut for reversible deckboards input screen.",
        "Label when refering to both top and bottom deckboards.", "Deckboards",
        "Title for quanenor input in a reversible pallet.",
        "Label when refering to both top and bottom deckboards."};
    }
  
  } // end of Term class definition
