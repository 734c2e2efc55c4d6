package app.pallet3;

import app.gui.LoadScreenHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import quanenor.QuanenorLayout;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import geom.ImageLoader;
import geom.Sizes;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.WidgetFactory;
import pallet.RackDesigner;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.TextOption;
import ui.PanelStyler;

/**
 * Panel holding the pallet design choices. blockModeRule switches every report between the block
 * pallet and stringer pallet rules.
 */
public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {

	public  static  Term    chamfered, boardLoads;
	private         BlockFrame[] blockBoards = new BlockFrame[5];
	private         BlockFrame[] bottomDeckboards = new BlockFrame[3];

	private static final String[] blockSideNames;

	private ImageIcon partialFourWayDoubleDeckIcon =
			ImageLoader.loadIcon(LoadScreenHelper.workingDirPrefix+"data/Orvell/drawing/partial4waydoubledeck.jpg");

	public JPanel topPanel    = new JPanel(new BorderLayout());
	public JPanel bottomPanel = new JPanel(new BorderLayout());
	private JPanel diagramPanel = new JPanel(new BorderLayout());
	private JLabel diagramLabel = WidgetFactory.createLabel(PalletTerms.FastenerAndDurability);
	private javax.swing.JLabel blockLocationsLabel = new javax.swing.JLabel ("    Block Locations");
	private javax.swing.JLabel uniDirectionalLabel = new javax.swing.JLabel ("Uni-directional Boards");
	private javax.swing.JLabel uniNailsLabel = new javax.swing.JLabel ("     Uni-directional Board Nails");
	private javax.swing.JLabel bottomStringerBoardsLabel = new javax.swing.JLabel ("Bottom Stringer Boards");
	private javax.swing.JLabel bottomQuanenorFastenersLabel = new javax.swing.JLabel ("     Bottom Quanenor Fasteners");
	private double[][] boardSpans;
//sets of labels to hide and show

	private javax.swing.JLabel[] fourWayLabels = new javax.swing.JLabel[] {
		lumberLabel, stringersLabel, topDeckLabel, bottomDeckLabel };
	private javax.swing.JLabel[] labelSetB = new javax.swing.JLabel[] {
		lumberLabel, stringersLabel, deckboardsLabel };
	private javax.swing.JLabel[] labelSetC = new javax.swing.JLabel[] {
		lumberLabel, stringersLabel, topDeckLabel };
	private javax.swing.JLabel[] blockPalletLabels = new javax.swing.JLabel[] { lumberLabel, blockGridCountsLabel,
		blockSidesLabel,blockLocationsLabel,stringerBoardsLabel,topDeckLabel,
		topFastenerLabel, perimeterBoardsLabel, perimeterFastenersLabel };
	private javax.swing.JLabel[] labelSetE = new javax.swing.JLabel[] { lumberLabel, blockGridCountsLabel,
		blockSidesLabel,blockLocationsLabel,stringerBoardsLabel,topDeckLabel,
		topFastenerLabel, uniDirectionalLabel, uniNailsLabel };
	private javax.swing.JLabel[] labelSetF = new javax.swing.JLabel[] { lumberLabel, blockGridCountsLabel,
		blockSidesLabel,blockLocationsLabel,topStringerBoardsLabel,topDeckLabel,
		topFastenerLabel, bottomStringerBoardsLabel, 
		bottomDeckLabel, bottomQuanenorFastenersLabel };

	public JCheckBox
	//condition
		newCheck                = CheckBoxFactory.createCheckBox("New"),
		remanufacturedCheck 		    = CheckBoxFactory.createCheckBox("Remanufactured");

	private static final String[] comboSuffixes;
	private CountListener faceSelector            = new CountListener(60200);

	public JCheckBox
	//wing style
		flushCheck					    = CheckBoxFactory.createCheckBox("Flush"),
		singleWingCheck             = CheckBoxFactory.createCheckBox("Single Wing"),
		doubleWingCheck             = CheckBoxFactory.createCheckBox("Double Wing"),
	//reversibility
		reversibleCheck				= CheckBoxFactory.createCheckBox("Reversible"),
	//use. The "2" versions apply to block pallets
		singleUseCheck				= CheckBoxFactory.createCheckBox("Single Use"),
		reusableCheck2              = CheckBoxFactory.createCheckBox("Reusable"),
		singleUseCheck2             = CheckBoxFactory.createCheckBox("Single Use");

	private static String[] deckLumberNames;
	private static String[] comboNames;

	private CountListener blockSelector   = new CountListener(56400);
	private TextOption blankField = new TextOption(10300, "");

    private FastenerOptions fastenerSelector = new FastenerOptions(58200);

	//ButtonRules controlling states for the GUI
	private ButtonRule singleFaceToggle =
			new ButtonRule(5301, twoWayFuselageButton);
	private ButtonRule bottomRule =
			new ButtonRule(5302, bottomButton);
	public JButton resetButton = new JButton();
	private ButtonRule bottomNewButtonState =
			new ButtonRule(5303, resetButton);
	private ButtonRule blockModeRule =
			new ButtonRule(5305, blockPerimeterButton); //for Block Orientation
	public RackDesigner designModel;
	private         double  accumulatedArea = 0.0;
	private         double  accumulatedLength = 0.0;
	private static final int[][] blockBoardIndex;

	/**
	 * Returns the weight total. As a side effect it refreshes accumulatedLength, and the block or
	 * stringer path is chosen by blockModeRule.
	 */
	public final double calculateWeight()
	{
		if (blockModeRule.isSelected()) {
			// Both totals are fields, so they are cleared on every call. Without this, repeated
			// calls would keep adding to them.
			accumulatedArea = accumulatedLength = 0.0;
			BlockFrame[] actualBlocks   = getOrderedFaces();
			double[] inchPerimeters = new double[6];
			int blockCount          = blockSelector.getValue();
			Segment2[] sectionSet       = buildSegments(true, blockCount, inchPerimeters);
			blockSelector.getValue();

			// Design index 6 (the one getReversibility reports as Reversible) needs five frames:
			// slots 3 and 4 reuse frames 1 and 0, so the second pair of groups is weighed with the
			// first pair's frames. The arraycopy throws if getOrderedFaces returns more than five
			// frames.
			if (blockCount == 6) {
				BlockFrame[] fakeBlocks = new BlockFrame[] {
					null, null, null, null, null };

				System.arraycopy(
					actualBlocks, 0, fakeBlocks, 0, actualBlocks.length);
				fakeBlocks[3]     = actualBlocks[1];
				fakeBlocks[4]     = actualBlocks[0];
				actualBlocks      = fakeBlocks;
			}

			Segment2[][] sorted         = Segment2.sortBySide(sectionSet);
			Segment2[][][] blockLengths = Segment2.groupByBlock(getBlockCount(), sorted);

			// actualBlocks must have at least as many entries as there are block groups. Side 0 of
			// each group is the top and side 1 is the bottom.
			for (int i = 0; i < blockLengths.length; i++) {
				double topMeters = 0.0;
				double botMeters = 0.0;
				Segment2[][] sideLengths = blockLengths[i];

				for (int j = 0; j < sideLengths[0].length; j++) {
					topMeters += sideLengths[0][j].getLength(inchPerimeters);
				}

				for (int j = 0; j < sideLengths[1].length; j++) {
					botMeters += sideLengths[1][j].getLength(inchPerimeters);
				}

				accumulatedLength += topMeters + botMeters;
				// The summed lengths are divided by 144 before the weight lookup, so 288 becomes
				// 2.0. accumulatedLength keeps the undivided sums.
				accumulatedArea += actualBlocks[i].getWeight(topMeters / 144.0, botMeters / 144.0);
			}
		}
		else {
			accumulatedArea = accumulatedLength = 0.0;
			BlockFrame[] bottom     = getOrderedFaces();
			BlockFrame blockFrame   = bottom[1];

			addWeight(
				blockFrame, AnalysisSettings.getStringerSegments(true, true),
				AnalysisSettings.getStringerSegments(false, true));
			blockFrame = bottom[0];
			addWeight(blockFrame, ComponentBoards.getTopDeckSegments(true),
				ComponentBoards.getTopDeckSegments(false));

			// Bottom deck segments are weighed only when hasTopDeck() is false, and they use the
			// same frame as the top deck.
			if (!hasTopDeck()) {
				blockFrame = bottom[0];
				addWeight(
					blockFrame, ComponentBoards.getBottomDeckSegments(true),
					ComponentBoards.getBottomDeckSegments(false));
			}
		}

		return accumulatedArea;
	}

	public final String getUseType()
	{
		// Block pallets read the block-pallet checkbox and stringer pallets read the other one.
		// Either one being selected yields "Single-Use".
		return (blockModeRule.isSelected()
			   ? singleUseCheck2.isSelected() : singleUseCheck.isSelected())
			   ? "Single-Use" : "Reusable";
	}

	public final String getFaceType()
	{
		String ok = "Double";

		if (blockModeRule.isSelected()) {
			if (blockSelector.getValue() == 7) {
				ok = "Single";
			}
		}
		else {
			if (singleFaceToggle.isSelected() || bottomRule.isSelected()) {
				ok = "Single";
			}
		}

		// No space is added, so the result is "SingleFace" or "DoubleFace". getSkidDescription
		// relies on the "Single" prefix.
		return ok + "Face";
	}

	public final String getReversibility()
	{
		String ok = "Non-reversible";

		if (blockModeRule.isSelected()) {
			// In block mode only design index 6 counts as reversible, and reversibleCheck is
			// ignored.
			if (blockSelector.getValue() == 6) {
				ok = "Reversible";
			}
		}
		else if (reversibleCheck.isSelected()) {
			ok = "Reversible";
		}

		return ok;
	}

	public final String getBaseType() {
		String ok = "";

		if (blockModeRule.isSelected()) {
			// Indices 0-1 give perimeter, 2-3 uni-directional and 4-6 overlap. Any other index,
			// and every stringer pallet, gives an empty string.
			switch (blockSelector.getValue()) {
				case 0 :
				case 1 : {
					ok = "Perimeter Base";

					break;
				}

				case 2 :
				case 3 : {
					ok = "Uni-directional Base";

					break;
				}

				case 4 :
				case 5 :
				case 6 : {
					ok = "Overlap Base";

					break;
				}

				default :
					break;
			}
		}

		return ok;
	}

	public final String getWayType()
	{
		// Stringer pallets stay partial 4-way unless one of the two toggles is set.
		String result = "Partial 4Way";

		if (blockModeRule.isSelected()) {
			int faceCount;

			// overlap bases stay partial 4-way
			if ((faceCount = blockSelector.getValue()) != 4 &&
					faceCount != 5 && faceCount != 6) {
				result = "4Way";
			}
		}
		else {
			if (singleFaceToggle.isSelected() || bottomNewButtonState.isSelected()) {
				result = "2Way";
			}
		}

		return result;
	}

	public final boolean isBlockMode()
	{
		return blockModeRule.isSelected();
	}

	/**
	 * Prepends "Skid, " to the way type when the pallet is single faced.
	 *
	 * @return the skid and way description
	 */
	public final String getSkidDescription()
	{
		String skidDescription, faceType = getFaceType();

		//--- single faced pallets are skids
		if (faceType.startsWith("Single")) {
			skidDescription = "Skid, " + getWayType();
		}
		else {
			skidDescription = getWayType();
		}

		return skidDescription;
	}

	public final String getInformationText(boolean isRender3WaySC)
	{
		String use = getUseType();
		String L = Millimeter.format(0, 3, getPalletLength());
		String W = Millimeter.format(0, 3, getPalletWidth());
		String info = L + " L x " + W + " W, Weight - ";
		double weight = calculateWeight();
		int comboSel = selectedComboIndex(blockModeRule.isSelected());
		info += Mass.format(1, 1, weight);
		// comboSel must be a valid index into deckLumberNames, and faceSelector's value a valid
		// index into comboSuffixes.
		info += deckLumberNames[comboSel];
		info += ", " + use;
		info += comboSuffixes[faceSelector.getValue()];

		//append the lip sizes when there are any
		double[] ch = ComponentBoards.getLipSizes();

		// Lips are appended only when at least one is positive. Equal lips are shown once;
		// otherwise both are listed, e.g. 0 and 12 give "Lips = 0, 12" in millimeter text.
		if ((ch != null) && (0.0 < Math.max(ch[0], ch[1])) ) {
			info += ", ";

			if (ch[0] == ch[1]) {
				info += "Lip = " + Millimeter.toText(ch[0]);
			}
			else {
				info += "Lips = " + Millimeter.toText(ch[0]) + ", " + Millimeter.toText(ch[1]);
			}
		}

		return info;
	}

	//builds the pallet description line
	public final String getDescriptionText()
	{
		String faceType      = getSkidDescription();
		String reversibility = getFaceType() + " , " + getReversibility();
		String description = faceType + ", " + reversibility + ", ";
		boolean isChamfered, isClipped;

		if (blockModeRule.isSelected()) { //if block pallet is selected
			description += "Block pallet";
			isChamfered = BoardSettings.isChamfered();
			isClipped = BoardSettings.hasClippedCorners();
		}
		else {
			// Only the first selected style is reported, checked in the order Flush, SingleWing,
			// DoubleWing.
			if (flushCheck.isSelected()) {
				description += "Flush";
			}
			else if (singleWingCheck.isSelected()) {
				description += "SingleWing";
			}
			else if (doubleWingCheck.isSelected()) {
				description += "DoubleWing";
			}

			isChamfered = ComponentBoards.isChamfered();
			isClipped   = ComponentBoards.hasClippedCorners();
		}

		if (isChamfered) {
			description += ", Chamfered";
		}

		if (isClipped) {
			description += ", Clipped Corners";
		}

		return description;
	}

    private static JPanel createInfoRow(String title, String info) { //creates one row for the table
	JPanel infoLine = new JPanel();

	//add name and info for each row
	JLabel nameField = new JLabel("    "+title+" ");
	nameField.setBackground(Color.WHITE);
	JLabel infoField = new JLabel(info);
	infoField.setBackground(Color.WHITE);
	infoField.setFont(LoadScreenHelper.fontPlain12.getFont());

	//assemble
	infoLine.setBackground(Color.WHITE);
	infoLine.setLayout(new BoxLayout(infoLine,BoxLayout.X_AXIS));
	infoLine.add(nameField);
	infoLine.add(infoField);
	infoLine.add(Box.createHorizontalGlue());
	
	return infoLine;
}

   public final JPanel createDetailPanel( int maxWidth, boolean render3WaySC ) {
       //wrapping stuff
       int widthLeft;
       int currentHeight;
       JPanel detailPanel = new JPanel();

       //styling
       detailPanel.setLayout( new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
       detailPanel.add(Box.createVerticalGlue());
       // The panel height starts at 40. A block summary adds 20 plus 12 per wrapped line, and a
       // stringer summary adds 40.
       currentHeight = 40;
       PanelStyler.apply(maxWidth, detailPanel);
       detailPanel.setBackground(Color.WHITE);
       detailPanel.add(Box.createVerticalGlue());

       //add the summary section
       detailPanel.add(createInfoRow("Pallet Information:",getInformationText(true)));
       detailPanel.add(Box.createVerticalGlue());
       detailPanel.add(createInfoRow("Pallet Description:",getDescriptionText()));

       //add the rest of the section
       if (render3WaySC) {
           if (blockModeRule.isSelected()) {
		
		//add the first line for the Block Pallet summary section
		currentHeight += 20;
		JPanel blockLine = new JPanel();
		blockLine.setBackground(Color.WHITE);
		blockLine.setLayout(new BoxLayout(blockLine,BoxLayout.X_AXIS));
 	
 		//create and measure the first piece so can update accur tally on running width
		JLabel firstField = new JLabel("    Pallet Lumber: ");
		firstField.setBackground(Color.WHITE);
		blockLine.add(firstField);
		Dimension fieldLen = firstField.getPreferredSize();
		widthLeft = fieldLen.width;
		
		//get blocks for the selected design type
		int[] indices = blockBoardIndex[blockSelector.getValue()] ; 
		ArrayList<String> blkNames = new ArrayList<String>();
		for (int i=0; i<indices.length; i++) {
		    blockBoards[indices[i]].addLumberNames( blkNames );
		}

		//remove repeat names
		for( int i=0; i<blkNames.size(); i++ ) { 
		    String thisName = blkNames.get(i);
		    for (int j=blkNames.size()-1; i<j; j--) {
			if( thisName.equals( blkNames.get(j) ) ) {
			    blkNames.remove(j);
			}
		    }
		}

		//add the first name field, and measure it
		JLabel nameField = new JLabel( blkNames.get(0) );
		nameField.setBackground(Color.WHITE);
		nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
		fieldLen = nameField.getPreferredSize();
		blockLine.add(nameField);
		widthLeft += fieldLen.width; //must keep track for wrapping

		//add the remaining fields to the blockLine until they need to wrap
		//wrapping can't precede first name on the line, so index starts at one
		for (int i=1; i<blkNames.size(); i++) {
		    nameField = new JLabel(", "+blkNames.get(i));
		    nameField.setBackground(Color.WHITE);
		    nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
		    fieldLen = nameField.getPreferredSize();
		    
		    //decide whether it needs to wrap
		    if ( ( 628 <( fieldLen.width + widthLeft) ) ) {

			//finish the line - start a new line
			nameField = new JLabel(",");
			nameField.setBackground(Color.WHITE);
			nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
			blockLine.add(nameField);
			blockLine.add(Box.createHorizontalGlue());
			detailPanel.add(blockLine);
			blockLine = new JPanel();
			blockLine.setBackground(Color.WHITE);
			blockLine.setLayout(new BoxLayout(blockLine,BoxLayout.X_AXIS));
			nameField = new JLabel(" "+blkNames.get(i));
			nameField.setBackground(Color.WHITE);
			nameField.setFont(LoadScreenHelper.fontPlain12.getFont());
			fieldLen = nameField.getPreferredSize();
			currentHeight += 12;
			// After this reset, widthLeft holds only the width of the name that starts the new
			// line.
			widthLeft = 0;
		    }

		    //add the lastbit to the line and continue
		    blockLine.add(nameField);
		    widthLeft += fieldLen.width;
		}

		//finish the line and the Block Pallet summary section
		blockLine.add(Box.createHorizontalGlue());
		detailPanel.add(blockLine);
           }
           else { //stringer pallet detail panel

		//add a line for the quanenor lumber
		currentHeight += 40;
		Box fourWayBox = Box.createHorizontalBox();
		fourWayBox.setBackground(Color.WHITE);
		String lumberName = bottomDeckboards[0].getLumberName();
		
		//add the fields
		fourWayBox.add(createInfoRow("Quanenor Lumber Top:", lumberName));

			int[] fastIndex = fastenerSelector.getIndices();

		//add the bottom entry to the box, or a blank one
		if (hasTopDeck()) {
			// A blank row keeps the box at two entries when there is no bottom lumber to show.
			fourWayBox.add(
						createInfoRow(" ", " "));
		}
		else {
			lumberName = getLumberName(2, fastIndex, bottomDeckboards);			
			fourWayBox.add(createInfoRow(" Bottom:", lumberName));
        }
		
		//incorporate box into panel
		detailPanel.add(Box.createVerticalGlue());
		detailPanel.add(fourWayBox);
		detailPanel.add(Box.createVerticalGlue());
		detailPanel.add(Box.createVerticalGlue());

		//add the stringer lumber line
		lumberName = getLumberName(1, fastIndex, bottomDeckboards);					 		 
		detailPanel.add(createInfoRow("Stringer Lumber:", lumberName));
           }
       }
          
       // adding the rest of the sections
	detailPanel.add(Box.createVerticalGlue());
	// The width is fixed at 1600 whatever maxWidth is. Setting the maximum size too keeps a
	// BoxLayout parent from stretching the panel taller.
	Sizes sizes = new Sizes(1600,currentHeight);
	detailPanel.setPreferredSize(sizes.toDimension());
	detailPanel.setMaximumSize(sizes.toDimension());
	
	return detailPanel;
    }

    //returns the lumber name of a board group, using the first earlier group
    //that has the same fastener index
    private static String getLumberName(
    		int boardGroup,
    		int[] SCBottomBoards$bottomLevelFastenerIndex,
    		BlockFrame[] SCBottomBoards$bottomDeckboards)
    {
       if (SCBottomBoards$bottomLevelFastenerIndex.length > boardGroup) {
          // Assigning i to boardGroup also lowers the loop bound, so the loop stops at the first
          // match. For example, with fastener indices {3, 5, 3}, group 2 resolves to group 0.
          for (int i = 0; i < boardGroup; i++) {
             if (SCBottomBoards$bottomLevelFastenerIndex[boardGroup]
               == SCBottomBoards$bottomLevelFastenerIndex[i]) {
                boardGroup = i;
             }
          }
       }
       else {
          // A fastener index array too short to hold this group falls back to group 0.
          boardGroup = 0;
       }

       return SCBottomBoards$bottomDeckboards[boardGroup].getLumberName();
    }

	public final void updateDisplay() {}

	public final boolean isChamfered() {
		return designModel.analysisCheck.isSelected();
	}

	// returns the design model's warning, or a message when the center stringer
	// does not lie between forktines centered on the pallet
	public final String getValidationMessage(boolean isFocus) {
		String s;

		if ((s = designModel.getWarningText()) == null) {
			// This check runs only when the model has no warning of its own, the pallet is a
			// stringer pallet and there are exactly three stringers. If the check passes, null is
			// returned.
			if (!blockModeRule.isSelected() &&
				AnalysisSettings.stringers.size() == 3) {
				double designWidth = getWidthValue(false);
				// Example: a width of 1200 and a tine spacing of 600 give 300. The center stringer
				// must then span no further than 300 to 900.
				double centeredNominalTinePos = 0.5 *
					(designWidth - designModel.getTineSpacing());
				QuanenorLayout scBottomBoards = AnalysisSettings.stringerLayout;

				if ((scBottomBoards.getLeftEdgeOf(1) < centeredNominalTinePos) ||
					(designWidth - centeredNominalTinePos < scBottomBoards.getRightEdgeOf(1)) ) {
					s =
					            "Forklift analysis is only allowed when the center stringer resides in the gap between forktines\n" +
					            " that are placed at equal distance from the two sides.";
				}
			}
		}

		return s;
	}

}
