/*
 * Holds the message texts and terms for fastener and board problems in a pallet design, and checks
 * the current design for two of these problems. The static initializer runs once, when the class
 * is first used, and registers each text with MessageTemplate or Term; only some of the results
 * are kept in static fields. validate reads AnalysisSettings and ComponentBoards and records each
 * problem under a code in the shared found map. contains and find then read that map, so they only
 * reflect the most recent validate call.
 */
package app.geometry;

import app.pallet2.MessageTemplate;
import app.pallet2.PalletTerms;
import app.pallet2.TextPiece;
import app.pallet2.Term;

public final class PalletMessages {
	/**
	 * Each is set inside the static initializer by an assignment within its createComposite call,
	 * so the array is stored before that call runs.
	 */
	private static TextPiece[] fastenerLengthParts;
	private static TextPiece[] penetrationParts;
	private static TextPiece currentLengthParts[];
	
	private static TextPiece[] thicknessChangeParts;
	private static TextPiece[] thicknessLimitParts;
	/**
	 * Kept from the board-type Term.create calls near the end of the static initializer; the other
	 * terms are created without being stored.
	 */
	private static Term topQuanenorType;
	private static Term topStringerType;
	private static Term bottomQuanenorType;
	private static Term bottomStringerType;
	
	
	 /**
	  * Fixed answers: the class is never disabled and has no label.
	  */
	 public static boolean isDisabled() { return false; }
	 /**
	  * The default flags have bit 4 set, so hasFourFlag(getDefaultFlags()) is true.
	  */
	 public static int getDefaultFlags() { return 4; }
	 public static boolean hasFourFlag(int flags) {  return ((4&flags)!=0); } 
	 public static String getLabel() { return null; }
	/**
	 * The problems found by the last validate, by code: 2 a notch deeper than half the stringer,
	 * 4 top deckboards that reach past the stringer ends.
	 */
	private static final java.util.TreeMap<Integer, String> found = new java.util.TreeMap<Integer, String>();

	/** Checks the current design for the problems above. */
	public static void validate() {
		// Cleared first, so a problem fixed since the last call is no longer reported.
		found.clear();
		// Code 2 is recorded only when notches are enabled: a height of 4 allows a notch depth up
		// to 2, so a depth of 2.1 is recorded.
		if (AnalysisSettings.hasNotches() && AnalysisSettings.getNotchDepth() > 0.5 * AnalysisSettings.getHeight()) {
			found.put(2, "The notches cut more than half the stringer's height.");
		}
		double length = AnalysisSettings.getLength();
		ComponentBoards[] top = ComponentBoards.getTopBoards();
		for (int i = 0; i < top.length; i++) {
			// A board may extend up to 1e-6 past 0 or past the stringer length without being
			// counted, so small rounding in board positions does not set code 4.
			if (top[i].getStart() < -1e-6 || length + 1e-6 < top[i].getEnd()) {
				found.put(4, "The top deckboards reach past the stringer ends.");
				// One board past the ends is enough, since code 4 holds a single text however many
				// boards reach past.
				break;
			}
		}
	}

	/**
	 * True only for codes recorded by the most recent validate, and validate records only codes 2
	 * and 4.
	 */
	public static boolean contains(int code) { return found.containsKey(code); }

	/** The text of a problem found, or null. */
	public static String find(int code) { return found.get(code); }

	 /**
	  * Returns 3 when bit 8 of flags is set and -1 otherwise; no other bit changes the result.
	  */
	 public static int getMaskLevel(int flags) { 
	        int mask=-1; 
	        if ((flags&8)!=0) mask=3; 
	      return mask; 
	      }
	
	static {
		// Registers every text once, when the class is initialized. The last string in each call
		// describes the text and, for composites, its inserts.
		MessageTemplate.createComposite(fastenerLengthParts=new TextPiece[] {
			new TextPiece(0, -1 , "A fastener length at least"),
			new TextPiece("and no more than"),
			new TextPiece(1, 4, ""),
			new TextPiece(0, -1, "instead of"),
			new TextPiece("should improve the pallet performance.")
		}, "Inserted values should be minimum, maximum, and current.");
		
		// These terms are created without keeping the returned Term, unlike the board types
		// further down.
		Term.create("Mat fastener is too short to penetrate top stringer board.",
    			"Warning about mat fastener failure.");	

		Term.create("Clinching recomended since mat fastener extends past top stringer board.",
    			"Advice about mat fastener situation.");	

		Term.create("Mat fastener is too short to penetrate bottom stringer board.",
    			"Warning about mat fastener failure.");	

		Term.create("Clinching recomended since mat fastener extends above bottom stringer board.",
    			"Advice about mat fastener situation.");	

		Term.create("top stringer fasteners", "Describes a fastener in a stringer pallet.");
		Term.create("bottom stringer fasteners", "Describes a fastener in a stringer pallet.");
		Term.create("stringer fasteners", "Describes a fastener in a stringer pallet.");
		Term.create("top block fasteners", "Describes a fastener in a block pallet.");
		Term.create("bottom block fasteners", "Describes a fastener in a block pallet.");
		Term.create("block fasteners", "Describes a fastener in a block pallet.");
		
		Term.create("Minimum fastener lengths are required to compute safe load and durability estimates.",
        			"Describes reason for a faulty pallet.");
		
		MessageTemplate.createComposite(penetrationParts=new TextPiece[] {
				new TextPiece(0, -1, "Insufficent fastener penetration into"),
				new TextPiece("prevents computation of durability"),
				new TextPiece(4, -1, "and safe load estimates.")
			}, "Warns about estimate problems due to short fasteners.");
		
		MessageTemplate.createOption1("This pallet needs a length of at least ", "for its ", 6,
    			"Describes minimum fastener length.");

		MessageTemplate.createOption2(
    			"A top fastener with a length greater than ", 
    			" will exit the bottom of the pallet blocks.", 
    			"Describes a problem with the top fastener length.");

		MessageTemplate.createOption2(
    			"A bottom fastener with a length greater than ", 
    			" will exit the top of the pallet blocks.", 
    			"Describes a problem with the bottom fastener length.");
		
		MessageTemplate.createOption2(
    			"A top fastener with a length greater than ", 
    			" will exit the bottom of the pallet stringers.", 
    			"Describes a problem with the top fastener length.");

		MessageTemplate.createOption2(
    			"A bottom fastener with a length greater than ", 
    			" will exit the top of the pallet stringers.", 
    			"Describes a problem with the bottom fastener length.");

		MessageTemplate.createMessage("The current length is", "Displays current length.");

		MessageTemplate.createComposite(currentLengthParts=new TextPiece[] {
    			new TextPiece(0, -1, "The top and bottom fasteners have current lengths of"),
    			new TextPiece("and"),
    			new TextPiece(1, 2, null),
    		}, "Inserts describe lengths of fasteners.");		

		MessageTemplate.createOption1("Allow thickness change to", 
    			"then increase fastener length to at least ", 6, 
    			"Input option for problematic fastener situation");

		MessageTemplate.createComposite(thicknessChangeParts=new TextPiece[] {
    			new TextPiece(0, "Allow thickness change to"),
    			new TextPiece("then limit fastener length to no more than"),
    			new TextPiece(1, 2, "")
    		}, "First insert is board name. Second is fastener length.");		

		MessageTemplate.createComposite(thicknessLimitParts=new TextPiece[] {
    			new TextPiece(0, -1, "Allow thickness change to"),
    			new TextPiece(1, 1, "then limit top and bottom fastener to no more than"),
    			new TextPiece(1, 1, "and"),
    			new TextPiece(1, 2, "")
    		}, "First insert is board name. Second and third are fastener lengths.");		
		
		// Five board types are created in the order top quanenor, top stringer board, block,
		// bottom stringer board, bottom quanenor. The block term is the only one not kept in a
		// field.
		topQuanenorType=Term.create("top quanenor", "Describes type of board in pallet.");
		topStringerType=Term.create("top stringer board", "Describes type of board in pallet.");
		Term.create("block", "Describes type of board in pallet.");
		bottomStringerType=Term.create("bottom stringer board", "Describes type of board in pallet.");
		bottomQuanenorType=Term.create("bottom quanenor", "Describes type of board in pallet.");
		
		// boardTypes holds three types with PalletTerms.StringerBoard in the middle. allBoardTypes
		// keeps the five-slot order, with null where the block would be. Both arrays are local to
		// the initializer.
		Term boardTypes[]={topQuanenorType, PalletTerms.StringerBoard, bottomQuanenorType};
		
		Term allBoardTypes[]={topQuanenorType, topStringerType, null, bottomStringerType, bottomQuanenorType};
		
		// These options pair a thickness change with discarding predictions, or with ignoring the
		// fastener end exit from blocks or from stringers.
		MessageTemplate.createOption2(
    			"Allow thickness change to", 
    			"and discard analysis predictions.",
    			"Input option for problematic fastener situation");

		MessageTemplate.createOption2(
    			"Allow thickness change to", 
    			"and ignore fastener end exit from blocks.",
    			"Input option for problematic fastener situation");

		MessageTemplate.createOption2(
    			"Allow thickness change to", 
    			"and ignore fastener end exit from stringers.",
    			"Input option for problematic fastener situation");

		MessageTemplate.createMessage(
    			"Discard thickness change to",
    			"Input option for problematic fastener situation");		

		// The mat fastener texts for joining quanenors to stringer boards, each followed by the
		// input options that go with it.
		Term.create("The mat fastener is too short to join the top quanenor to the top stringer board.", "Warning for bad mat fastener length.");
		
		MessageTemplate.createOption1("Allow thickness change to", 
    			"then increase mat fastener length to at least ", 6, 
    			"Input option for problematic math fastener situation");

		MessageTemplate.createOption2(
    			"Allow thickness change to", 
    			"and fix connection problem later.",
    			"Input option for problematic mat fastener situation");

		MessageTemplate.createOption2(
    			"Allow thickness change to", 
    			"clinch mat fastener or ignore end exit.",
    			"Input option for problematic mat fastener situation");

		Term.create("The mat fastener is to short to join the bottom quanenor to the bottom stringer board.", "Warning for bad mat fastener length.");

		Term.create("The mat fastener is will exit the bottom of the top stringer board.", "Warning for bad mat fastener length.");

		// An option to shorten the mat fastener, the counterpart of the option above that
		// lengthens it.
		MessageTemplate.createOption1("Allow thickness change to", 
    			"then decrease mat fastener length to no more than ", 6, 
    			"Input option for problematic math fastener situation");

		
		// The last text registered; no field or later code in this class refers to it.
		Term.create("The mat fastener is will exit the top of the bottom stringer board.", "Warning for bad mat fastener length.");

	}

}
