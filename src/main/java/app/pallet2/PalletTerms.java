/*
 * Builds the application's shared vocabulary of Term labels, plus one TextLines group, when the
 * class is first initialized. Each public static field and each static block calls Term.create,
 * which returns a new Term and appends it to Term's private registry list. Java runs static field
 * initializers and static blocks in textual order, so the registry receives the terms in the order
 * they appear here. Terms made inside static blocks are held in no field, so only that registry
 * keeps them. Labels are not checked for uniqueness, so a repeated label adds a second, separate
 * registry entry.
 */
package app.pallet2;

/** Defines generic text used throughout the application. */
public final class PalletTerms
  {

    public static Term OR =
      Term.create(
        "or",
        "Phrase to separate two choices."
        );

    /**
     * compareEntries first finds OR and or equal in lower case. Its case-sensitive pass then puts
     * OR ahead, because 'O' (79) sorts below 'o' (111).
     */
    public static Term OR_UPPER =
      Term.create(
        "OR",
        "Upper case phrase to separate two choices."
        );

    public static Term Top =
      Term.create(
        "Top",
        "Indicates top layer such as in top deck boards."
        );

    public static Term Bottom =
      Term.create(
        "Bottom",
        "Indicates bottom layer such as in bottom deck boards."
        );

    public static Term Mat =
      Term.create(
        "Mat",
        "Fastener type."
        );

    /**
     * This block runs between the field initializers around it, so Up is registered after Mat and
     * before Down. Unlike Down, it gets no field.
     */
    static
      {
        Term.create("Up", "Direction description.");
      }

    public static Term Down =
      Term.create("Down", "Direction description.");

    /**
     * Every call in this block registers a term without keeping a reference, so code outside
     * Term's registry cannot reach these entries through PalletTerms.
     */
    static
      {
        Term.create(
          "?",
          "For button that provides extra information."
          );

        // The Term constructor trims only the ends of the description, so the embedded newline
        // survives. toString puts a newline and a tab before the description, but the text after
        // this inner newline starts with no tab.
        Term.create(
          "interior",
          "Identifies pallet parts as having a similar pallet piece" + "\n"
            + "between it and the side of the pallet."
          );

        Term.create(
          "exterior",
          "Identifies pallet parts as having unblocked access to a side of a a pallet" + "\n"
            + "such as an end quanenor or exterior stringer."
          );

        // Abbreviation to indicate a board interior to the pallet
        Term.create(
          "I",
          "Single letter abbreviation to identify pallet boards without"+ "\n"
            + "a lengthwise side that is exposed to a pallet side, i.e. an interior board."
          );

        // Abbreviation to indicate a board on the exterior of the
        // pallet (NOT internal).
        Term.create(
          "E",
          "Single letter abbreviation to identify pallet boards that have"+ "\n"
            + "a lengthwise side that is exposed a pallet side, i.e. an exterior board."
          );

        Term.create(
          "B",
          "Single letter code abbreviation for a type of pallet board" + "\n"
            + "where all such boards have the same type of lumber (short for both)"
          );
      }

    public static Term NoneSelected =
      Term.create(
        "None Selected",
        "Text that appears in a combo box list indicated that a choice needs to made."
        );

    public static Term Inch =
      Term.create(
        "'",
        "Single character indication of inches."
        );

    public static Term xSeparator =
      Term.create(
        "x",
        "Used to separate parts of L x W x H specification."
        );

    /**
     * Lower-case comparison ties x with X. The case-sensitive pass puts X first, because 'X' (88)
     * is below 'x' (120), so sorted lists show X before x.
     */
    public static Term XSeparator =
      Term.create(
        "X",
        "Used to separate parts of L X W X H dimension specification."
        );

    public static Term Back =
      Term.create(
        "Back",
        "Label for button that changes to previous screen."
        );

    public static Term Next =
      Term.create(
        "Next",
        "Label for button that changes to subsequent screen."
        );

    /**
     * These section and header labels are registered in source order after Next and before
     * Quantity.
     */
    static
      {
        Term.create(
          "Analyze",
          "Label for section icon."
          );

        Term.create(
          "View/Edit",
          "Title for program section that displays pallet and simple modifications."
          );
        Term.create(
          "Input",
          "Title for program section that collects most of pallet definition."
          );

        Term.create(
          "Output",
          "Button label that leads to screens that generate reports."
          );

        Term.create(
          "Text",
          "Title for program section to generates reports and pallet analysis."
          );

        // These three calls are one-liners, but each one is still a separate registry entry with
        // its trimmed description.
        Term.create("Components", "General Header");
        Term.create("Boards", "General term for multiple pieces of wood.");
        Term.create("Board", "General term for a piece of wood.");
      }

    /**
     * The parentheses around the call do not change the result; Quantity holds the same instance
     * that was added to the registry.
     */
    public static Term Quantity =
        (Term.create("Quantity", "Header for listing number of pieces of wood."));

    static
      {
        Term.create(
          "Print Preview",
          "Title for window showing appearance pdf output."
          );

        Term.create(
          "Print Document?",
          "Label for button that allows printing after print preview."
          );
      }

    public static Term ColorChooser =
      Term.create(
        "Color Chooser",
        "Title on pop-ups for selecting colors."
        );

    /**
     * Yes and No are registered with null descriptions and are held in no field.
     */
    static
      {
        // A null description leaves the Term's description null. toString then returns only the
        // label, and write emits marker 1 followed directly by the label, with no description
        // string.
        Term.create("No", null);
        Term.create("Yes", null);

        Term.create(
          "Print",
          "Label for a button to initiate printing."
          );
      }

    public static Term Total =
      Term.create(
        "Total",
        "Adjective to indicate value presented is a sum."
        );

    public static Term DimensionsInches =
      Term.create(
        "dimensions in inches",
        "Displayed to remind users of length measurement units."
        );

    public static Term DimensionsMillimeters =
      Term.create(
        "dimensions in millimeters",
        "Displayed to remind users of length measurement units."
        );

    public static Term dimensionsNote =
      Term.create(
        "Drawing is not to scale.",
        "Note beside the pallet drawing on the design screen."
        );

    /**
     * altCombo is a TextLines, so it goes into TextLines' own registry, not Term's. Its single
     * line means joinLines returns the line unchanged, and toHtml wraps it as one centered line
     * with no line break.
     */
    public static TextLines altCombo =
      TextLines.create(
        new String[] {"Alternate Combination"},
        "Row label for the alternate combination of board spans in pallet specifications."
        );

    static
      {
        // The label is the three characters as written. Because no lookup here splits or escapes
        // text, the slash is stored as ordinary label text.
        Term.create(
          "N/A",
          "Abbreviated version of not available."
          );

        // A header that indicates value is a monetary figure.
        Term.create("$", "Character that defines a value as monetary.");
      }

    /**
     * And and Ampersand are separate entries with different labels, so nameEquals on either label
     * matches only its own term.
     */
    public static Term And =
      Term.create("And", "For use of the word and in a title.");

    public static Term Ampersand =
      Term.create("&", "Symbol that is a short form of the word and.");

    public static Term Percent =
      Term.create(
        "%",
        "Symbol that follows a value that provides a percentage."
        );

    static
      {
        Term.create(
          ",",
          "Symbol with the same function as a comma in English."
          );

        Term.create(
          "at",
          "Appears between pallet part and location of the part."
          );
      }

    public static Term BottomBoard =
      Term.create("Bottom Board", "Label for component in block pallet.");

    public static Term BottomQuanenor =
      Term.create("Bottom Quanenor", "Label for dimension or span.");

    public static Term BottomDeckboards =
      Term.create("Bottom Deckboards", "Diagram title.");

    /**
     * This term has a null description. If it is ever tied with another term by label,
     * compareEntries sorts it ahead of any entry that has a description.
     */
    public static Term BottomStringer =
      Term.create("Bottom Stringer", null);

    static
      {
        // This label is spelled as one word and registered with no description and no field, so it
        // is distinct from BottomStringer and BottomStringerParallelToLength.
        Term.create("Bottom Stringerboards", null);
      }

    public static Term BottomStringerParallelToLength =
      Term.create(
        "Bottom Stringer Boards Parallel to Length",
        "Label for picking block pallet type."
        );

    public static Term BottomStringerPerpendicularToLength =
      Term.create(
        "Bottom Stringer Boards Perpendicular to Length",
        "Label for picking block pallet type."
        );

    static
      {
        Term.create("Block", "Refers to the block component in a block pallet.");
      }

    public static Term Blocks =
      Term.create("Blocks", "Refers to blocks in block pallet.");
      
    public static Term ButtedBoard =
      Term.create("Butted Board", "Diagram title.");

    public static Term ButtedBoards =
      Term.create("Butted Boards", "Diagram title.");

    public static Term CantileverLength =
      Term.create(
        "Cantilever Length",
        "Label for describing a block pallet geometry component."
        );

    static
      {
        // The description is joined from two literals around a newline, so toString shows its
        // second half on a new line without the tab that precedes the first half.
        Term.create("Change from", "Starts a sentence describing a user request to change a numeric value" + "\n"
          + "and is followed by the value before the request."
          );

        Term.create("to", "Aid for describing a numeric value change." + "\n"
          + "Is used between previous value and request new value."
          );
      }

    /**
     * No description. Quanenor and Deckboards (further down) have different labels and do not
     * match each other by name.
     */
    public static Term Quanenor = Term.create("Quanenor", null);

    /**
     * QuanenorLength and QuanenorWidth share the same description text. compareEntries still tells
     * them apart by label, so the description pass is never reached for this pair.
     */
    public static Term QuanenorLength = Term.create("Quanenor Length", "Label for descibing a span in a diagram.");

    public static Term QuanenorWidth = Term.create("Quanenor Width", "Label for descibing a span in a diagram.");
      
    public static Term Deckboards = Term.create("Deckboards", "Label that refers to both top and bottom deckboards.");
      
    static
      {
        Term.create("Interior deckboards", "Describes deckboards that lack lengthwise contact with a pallet side.");

        Term.create("End deckboards", "Describes deckboards that do have a lengthwise side in contact with a pallet side.");

        Term.create("Perimeter end boards", "Describes end boards on bottom of a perimeter outline pallet.");
      }

    public static Term End =
      Term.create(
        "End",
        "Will be followed by the equivalent of View to title a view of the pallet."
        );

    public static Term EndBoardWidth =
      Term.create("End Board Width", "Label for perimeter outline board width.");

    public static Term EqualCantileversAtBothEnds =
      Term.create(
        "Equal Cantilevers at Both Ends",
        "Check box label for block pallet condition."
        );

    public static Term EqualSizedEndboards =
      Term.create("Equal Sized Endboards", "Label for check box in perimeter outline input screen.");

    public static Term EqualWingsAtBothEnds =
      Term.create("Equal Wings at Both Ends", "Label for checkbox.");

    /**
     * Left and left (next line) tie in lower case. The case-sensitive pass puts Left first, since
     * 'L' (76) is below 'l' (108).
     */
    public static Term Left = Term.create("Left", "Location adjective for pallet component.");

  public static Term Left_Stencil = Term.create("left", "Adjective for pallet stencil location.");
  
  public static Term Ends = Term.create("ends", "Adjective for pallet stencil location.");
  
  public static Term Center = Term.create("center", "Adjective for pallet stencil location.");
  
    public static Term LeftWing = Term.create("Left Wing", "Label for entering values for asymmetric wing values.");

    /**
     * Length and Width are bare labels. Any combined phrase such as "Pallet Length" is registered
     * as its own entry, for example PalletLength below.
     */
    public static Term Length = Term.create("Length", "Used to label a dimension or span in a pallet.");

    static
      {
        Term.create("Lumber", "Word that describes the wood used in a pallet part.");
      }

    public static Term Location = Term.create("Location", "Header for board location.");

    public static Term Locations = Term.create("Locations", "Header for board locations.");

    public static Term Pallet = Term.create("Pallet", "Preceeds Width or Length to form dimension or span description.");

    public static Term PalletLength = Term.create("Pallet Length", "Label for entering pallet length.");

    public static Term PalletWidth = Term.create("Pallet Width", "Label for entering pallet wide.");

    static
      {
        // These two entries share one description but differ in label, so each has its own
        // registry entry and its own ordering.
        Term.create("Perimeter Base", "Reference to bottom deckboards in a perimeter outline pallet.");

        Term.create("Perimeter Base Boards", "Reference to bottom deckboards in a perimeter outline pallet.");
      }

    public static Term PerimeterBoards = Term.create("Perimeter Boards", "Diagram title");

    public static Term PerimeterOutlineButtedParallel =
      Term.create(
        "Perimeter Outline with Butted Boards Parallel to Length",
        "Header for selecting block pallet type."
        );

    public static Term PerimeterOutlineButtedPerpendicular =
      Term.create(
        "Perimeter Outline with Butted Boards Perpendicular to Length",
        "Header for selecting block pallet type."
        );

    /**
     * Right sorts before right (next line) under compareEntries, because 'R' (82) is below 'r'
     * (114) once lower-case comparison ties them.
     */
    public static Term Right = Term.create("Right", "Location adjective for pallet component.");

  public static Term Right_Stencil = Term.create("right", "Adjective for pallet stencil location.");
  
    public static Term RightWing = Term.create("Right Wing", "Label for entering values for asymmetric wing values.");

    public static Term Side = Term.create("Side", "Will be followed by the equivalent of View to title a view of the pallet.");

    public static Term StringerBoard = Term.create("Stringer Board", "Label for block pallet board.");

    public static Term StringerBoards = Term.create("Stringer Boards", "Label for block pallet boards.");

    static
      {
        Term.create("Stringerboard", "Single word version of Stringer Board for use as header.");
      }

    public static Term Stringers = Term.create("Stringers", "Single word version of Stringer Boards for use as header.");

    public static Term TopQuanenor = Term.create("Top Quanenor", "Label for dimension or span.");

    /**
     * Stringer and stringerLower tie in lower case. The case-sensitive pass puts Stringer first,
     * since 'S' (83) is below 's' (115).
     */
    public static Term Stringer = Term.create(
        "Stringer",
        "Name for the distinctive name of a pallet board."
        );

    static
      {
        // The second literal starts with a space after the newline, so the toString output shows
        // that line beginning with a space but no tab.
        Term.create(
          "Interior stringer",
          "A distinctive pallet board that lacks a lengthwise exposure"
          + "\n" + " to the length side of a stringer pallet."
          );

        Term.create(
          "Exterior stringer",
          "A distinctive pallet board that has a lengthwise exposure"
          + "\n" + " to the length side of a stringer pallet."
          );
      }
      
      /**
       * Only the capital letter separates this label from Stringer, so nameEquals and sameName
       * treat them as different terms.
       */
      public static Term stringerLower = Term.create(
        "stringer",
        "Lower case for a single stinger."
          );

    static
      {
        Term.create("Pallet Blocks", null);
      }

    /**
     * With a null description, Thickness prints as its bare label through toString, while
     * ThicknessHeight prints its description under the label.
     */
    public static Term Thickness = Term.create("Thickness", null);

    public static Term ThicknessHeight =
      Term.create("Thickness (Height)", "Label to describe a board property.");

    public static Term TopDeckboards = Term.create("Top Deckboards", "Diagram title.");

    public static Term TopStringerBoards = Term.create("Top Stringer Boards", "Label for block pallet boards.");

    public static Term TopStringer = Term.create("Top Stringer", null);

    /**
     * UniDirectionalBoardsDiagram below is registered with this same label. Both entries stay in
     * the registry and sameName reports them equal.
     */
    public static Term UniDirectionalBoard = Term.create("Uni-directional Board", "Label for dimension or span.");

    public static Term UniDirectionalBoards = Term.create("Uni-directional Boards", "Label for dimension or span.");

    public static Term UnidirectionalBoardsParallelToLength = Term.create(
        "Unidirectional Boards Parallel to Length",
        "Header for selecting block pallet type."
        );

    public static Term UnidirectionalBoardsPerpendicularToLength =
      Term.create(
        "Unidirectional Boards Perpendicular to Length",
        "Header for selecting block pallet type."
        );
      
    /**
     * The label matches UniDirectionalBoards, so compareEntries falls through to the descriptions.
     * "Diagram title" beats "Label for dimension or span." because 'D' (68) is below 'L' (76), so
     * this entry sorts first.
     */
    public static Term UniDirectionalBoardsDiagram = Term.create( "Uni-directional Boards", "Diagram title");

    public static Term View =
      Term.create(
        "View",
        "Follows End or Side to title a pallet diagram view."
        );

    public static Term Width = Term.create("Width", "Used to label a dimension or span in a pallet.");

    public static Term Widths = Term.create("Widths", "Header for listing quanenor widths.");

    static
      {
        Term.create("Wing", "Describes a pallet feature.");

        Term.create("Wings", "Describes a pallet feature.");
      }

    public static Term WingLength = Term.create("Wing Length", "Label for entry box.");

    /**
     * This label uses an ampersand, while FastenerAndDurabilityInputs spells out "and". nameEquals
     * is exact, so neither label matches the other's text.
     */
    public static Term FastenerAndDurability =
      Term.create(
        "Fastener & Durability",
        "Label for button to that provides access to durability inputs."
        );

    public static Term Durability =
      Term.create(
        "Durability",
        "Label for button to that provides access to durability report."
        );

    public static Term Fastener =
      Term.create(
        "Fastener",
        "Label for button to view fastener report."
        );

    public static Term FastenerAndDurabilityInputs =
      Term.create(
        "Fastener and Durability Inputs",
        "Title for durability input screen."
        );

    /**
     * Each fastener-type name that follows is a separate field, and their registry order follows
     * the order written here.
     */
    public static Term FastenerType =
      Term.create(
        "Fastener type",
        "Header for selecting nail class for durability information."
        );

    public static Term HelicallyThreadedNail =
      Term.create(
        "Helically Threaded Nail",
        "Name for common type of pallet nail."
        );

    public static Term AnnularlyThreadedNail = Term.create("Annularly Threaded Nail", "Name for a type of nail.");

    public static Term TwistedSquareNail = Term.create("Twisted Square Nail", "Name for a type of nail.");

    public static Term FlutedNail = Term.create("Fluted Nail", "Name for a type of nail.");

    public static Term PlainShankNail = Term.create("Plain Shank Nail", "Name for a type of nail.");

    /**
     * The last two terms are registered only after every earlier initializer and static block has
     * run, so they end the registry sequence for this class.
     */
    public static Term RectangularStaple =
      Term.create(
        "Rectangular Staple",
        "Name for most common staple type."
        );

    public static Term RoundWireStaple =
      Term.create(
        "Round Wire Staple",
        "Name for a less common staple type."
        );
  } // end of PalletTerms class definition
