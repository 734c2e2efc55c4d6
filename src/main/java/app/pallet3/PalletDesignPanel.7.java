package app.pallet3;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import app.stringer.BalanceOverlay;
import stringer.BoardSolver;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.deck.PalletColorPanel;
import app.deck.StyleKey;
import app.design.PalletDesigner;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.hardware.ButtonRule;
import app.hardware.Persistent;
import app.hardware.TextOption;
import app.pallet2.Term;
import format2.FieldValidator;
import fields.FractionInput;
import quanenor.QuanenorLayout;

/**
 * Pallet design panel that builds board segments from BoardSettings for the selected block case
 * and writes solved spacings back into BoardSettings.
 */
public final class PalletDesignPanel
implements FieldValidator, ActionListener, Persistent {

    private static Term bendModelA;
    private static Term bendModelB;
    public static Term reusabilityState;
    public static Term dimPref;
    public static Term altModel;
    private static String[] labelNames;

    private BoardRow[] blockBoards = new BoardRow[5];
    private static final String[] blockSideNames;

    public JPanel topPanel = new JPanel(new BorderLayout());

    public JPanel bottomPanel = new JPanel(new BorderLayout());

    private JLabel perimeterFastenersLabel =
        new JLabel ("     Perimeter Board Fasterners");

    public JCheckBox newCheck = CheckBoxFactory.create("New");

    public JCheckBox remanufacturedCheck =
        CheckBoxFactory.create("Remanufactured");

    /**
     * The array keeps the box references present at construction. Assigning a new box to one of
     * these fields later does not change it.
     */
    public JCheckBox[] checkBoxes =
    { newCheck, comboCheck, remanufacturedCheck, repairedCheck };

    public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");

    public JCheckBox nonreversibleCheck =
        CheckBoxFactory.create("Nonreversible");

    public JCheckBox reusableCheck = CheckBoxFactory.create("Reusable");
    public JCheckBox singleUseCheck = CheckBoxFactory.create("Single Use");

    public JCheckBox reusableCheck2 = CheckBoxFactory.create("Reusable");
    public JCheckBox singleUseCheck2 = CheckBoxFactory.create("Single Use");

    public JComboBox altCombo =
        new JComboBox (PalletDesignPanel.OPTION_LABELS);

    private CountListener blockSelector = new CountListener(56400);

    private DoubleArrayModel lengthCounter =
        new DoubleArrayModel (57000);

    public FractionInput lengthField =
        new FractionInput (5., 500., false, "Length: ", 48.);

    private TextOption materialParam =
        new TextOption (10600, "none");

    private ArrayList columnList = new ArrayList();

    public JButton resetButton = new JButton();

    private ButtonRule blockModeRule =
        new ButtonRule (5305, blockPerimeterButton);

    private double accumulatedArea = 0.;
    private double accumulatedLength = 0.;

    private static final int[][] blockBoardIndex;

    private PalletDesigner controller;

	private static Term dataModelW;

    /**
     * offsets is both input and output. offsets[0] seeds the running sum, and on return the array
     * holds the block positions measured from the centre. Segments come back in insertion order:
     * rail crossings, perimeter, first flagged run, then the case-specific boards.
     */
    public final Segment2[] buildSegments
        (boolean heading, int caseIndex, double offsets[]) {

        // On a heading build for case 6 the layout is reset before loadFrom reads this panel's
        // values.
        if (heading && caseIndex == 6)
            BoardSettings.resetLayout();

        BoardSettings.loadFrom
            (this);

		double topLegOffsets[] = getTopRailDimensions();
		double topLegRails[] = BoardSettings.topDeck.getPositions();

		double botLegOffsets[] = getMidRailDimensions();
		double botLegRails[] = BoardSettings.bottomDeck.getPositions();

		double blocks[] = getBlockSizes(caseIndex);
		// The sizes go in from index 1, so whatever the caller left in offsets[0] starts the
		// running sum. More sizes than offsets.length - 1 makes arraycopy throw.
		System.arraycopy(blocks, 0, offsets, 1, blocks.length);

		// Running sums of the block sizes, then measured from the centre.
		for (int i = 1; i < offsets.length; i++)
			offsets[i] += offsets[i - 1];

		// With offsets[0] at 0 and block sizes 10, 20, 30, 20, 10, the running sums are 0, 10, 30,
		// 60, 80, 90. Half of offsets[5] is 45, so the offsets become 45, 35, 15, -15, -35, -45.
		// offsets needs at least six entries, and offsets[5] is the full total only when it has
		// exactly six.
		double minX = 0.5 * offsets[5];
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = minX - offsets[i];

        // Only the rail crossing segments below update these bounds. computedLength and
        // computedWidth therefore ignore every segment added later.
        double minMax[] = initBounds();

        ArrayList segments = new ArrayList();
        int segIdx = 0;

        // One segment for every crossing of a bottom rail pair with a top rail pair.
        for (int i = 0; i < botLegRails.length; i += 2) {
	        // Rail positions are read as start and end pairs. An odd count makes the last i + 1 or
	        // j + 1 read past the array.
	        double start = botLegRails[i], end = botLegRails[i + 1];
	        for (int j = 0; j < topLegRails.length; j += 2) {
		        Segment2 segment =
		            new Segment2 (2, topLegRails[j],
		            topLegRails[j + 1], start, end);
		        segment.setId(segIdx++);
		        updateBounds (segment, minMax);
		        segments.add (segment);
	        }
        }

        // Only heading builds store the computed size.
        if (heading) {
        	BoardSettings.computedLength = minMax[0];
        	BoardSettings.computedWidth = minMax[1];
        }

		Object previous = null;
		Object next = null;
		int joinEvery = 0;
		// A value of -1 means no join. Only case 6 sets it, to the first index of its flagged run.
		int nextJoinID = -1;

		double flow[] = BoardSettings.perimeterSpans.getPositions();

	    BalanceOverlay balance = new BalanceOverlay (heading, controller,
            8,
	        controller.selectedGroup);
		balance.reset();
		balance.setSize(getLengthValue(true), getWidthValue(true));

		double sideSpan[] = BoardSettings.crossSpans.getPositions();
		double halfLength = 0.5 * getLengthValue(true);
		double x[] = new double[4];
		x[0] = -halfLength;
		x[3] = halfLength;
        double bounds[] = BoardSettings.boundsFor(halfLength);
		addStraight (1, bounds[0], bounds[1], flow, balance, segments);
		// Reversal adds 8 to the direction value here and in cases 4, 5 and 6. Keep those pairs in
		// step when changing one.
		int endDirection = 1;
		if (BoardSettings.crossSpans.isReversed())
			endDirection = 9;
		// Segments from here on come from the first flagged run, and the case 6 join below counts
		// from this index.
		int startIndex = segments.size();

		double halfWidth = 0.5 * getWidthValue(true);
        if (caseIndex == 6)
            addFlagged (512, 2048, endDirection,
	                    x, 0, -halfWidth, halfWidth,
	                    sideSpan, balance, segments);
        else
            addFlagged (0, 0, endDirection,
	                    x, 0, -halfWidth, halfWidth,
	                    sideSpan, balance, segments);
		// Block size passed to the load steps: blocks[3] for cases 0 to 3, blocks[4] for 4 and 5,
		// blocks[0] for 6, and 0 for any other case.
		double depends = 0;

        switch (caseIndex) {
        case 0: {

			double edgeFlow[] = pickSource
                (heading, BoardSettings.edgeSpans, BoardSettings.bottomDeck);

	        double midSpan[] = (heading) ?
		        lengthCounter.getValues() :
		        BoardSolver.computeEndBlocks(span(topLegRails),
			                                        span(botLegRails), topLegOffsets[0]);
	        double edgeSpan[] = computeRange
		        (BoardSettings.topDeck, BoardSettings.topOffset, midSpan[0]);
	        Segment2 seg;
	        segments.add (seg = new Segment2 (4,
                                              topLegRails[0], edgeSpan[0],
                                              botLegRails[0], botLegRails[botLegRails.length - 1]));
	        seg.setSide(0);
            seg.setEndFlags(false, true);
	        seg.cornerFlags = 1280;
	        segments.add (seg = new Segment2 (4,
                                              edgeSpan[1],
                                              topLegRails[topLegRails.length - 1],
                                              botLegRails[0],
                                              botLegRails[botLegRails.length - 1]));
            seg.setSide(1);
            seg.cornerFlags = 1280;
            seg.setEndFlags(false, false);

	        // x switches from the length halves set above to the width halves, with the outer
	        // bottom rails inside them.
	        x[0] = -0.5 * getWidthValue(true);
	        x[1] = botLegRails[0];
	        x[2] = botLegRails[botLegRails.length - 1];
	        x[3] = 0.5 * getWidthValue(true);
	        // markSegments reads the segment at firstEdge, so the board run must add at least one
	        // segment or get throws IndexOutOfBoundsException.
	        int firstEdge = segments.size();
	        addBoards (botLegRails, 12466, x,
	                   4, edgeSpan[0], edgeSpan[1], edgeFlow, segments);
            markSegments(true, firstEdge, segments);
            depends = blocks[3];
	        break;
        }

        case 1: {

			double edgeFlow[] = pickSource
                (heading, BoardSettings.edgeSpans, BoardSettings.topDeck);

    	    double midSpan[] = (heading) ?
	            lengthCounter.getValues() :
			    BoardSolver.computeEndBlocks(BoardSettings.bottomDeck.getSpan(),
					BoardSettings.topDeck.getSpan(), botLegOffsets[0]);
	        double edgeSpan[] = computeRange
	            (BoardSettings.bottomDeck, BoardSettings.bottomOffset, midSpan[0]);
	        Segment2 seg;
    	    segments.add (seg = new Segment2 (4,
                                              topLegRails[0], topLegRails[topLegRails.length - 1],
                                              botLegRails[0], edgeSpan[0]));
    	    seg.setSide(0);
        	seg.cornerFlags = 12288;
            seg.setEndFlags(true, true);
        	segments.add (seg = new Segment2 (4,
                                              topLegRails[0],
                                              topLegRails[topLegRails.length - 1],
                                              edgeSpan[1],
                                              botLegRails[botLegRails.length - 1]));
        	seg.setSide(1);
        	seg.cornerFlags = 12288;
            seg.setEndFlags(true, false);

	        // Inner and outer columns coincide on the outer top rails in this case.
	        x[0] = x[1] = topLegRails[0];
	        x[2] = x[3] = topLegRails[topLegRails.length - 1];
	        int firstEdge = segments.size();
	        addMasked (topLegRails, 1314, x,
                       4, edgeSpan[0], edgeSpan[1], edgeFlow, segments);
            markSegments(false, firstEdge, segments);
            depends = blocks[3];
	        break;
        }

        case 2: {

            double endFlow[] = pickSource
                (heading, BoardSettings.endSpans, BoardSettings.bottomDeck);

	        x[0] = -0.5 * getWidthValue(true);
	        x[1] = botLegRails[0];
	        x[2] = botLegRails[botLegRails.length - 1];
	        x[3] = 0.5 * getWidthValue(true);

	        double otherSpan[] = spanOf(heading, false,
			   BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
            double otherCorner[] =
                computeRange (BoardSettings.topDeck,
                    BoardSettings.topOffset, otherSpan[0]);

	        int firstEdge = segments.size();
	        addBoards (botLegRails, 12306, x,
                       3, otherCorner[0], otherCorner[1], endFlow, segments);
            fillSegments(true, firstEdge, segments);
            depends = blocks[3];
            break;
        }

	    case 3: {

        	double endFlow[] = pickSource
                (heading, BoardSettings.endSpans, BoardSettings.topDeck);
	        x[0] = -0.5 * getLengthValue(true);
	        x[1] = topLegRails[0];
	        x[2] = topLegRails[topLegRails.length - 1];
	        x[3] = 0.5 * getLengthValue(true);
	        double otherSpan[] =
                spanOf
                (heading, true, BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
    	    double corner[] = computeRange
    	        (BoardSettings.bottomDeck, BoardSettings.bottomOffset, otherSpan[0]);
	        int firstEdge = segments.size();
	        addMasked (topLegRails, 1282, x,
                       3, corner[0], corner[1], endFlow, segments);
            fillSegments(false, firstEdge, segments);
            depends = blocks[3];
    	    break;
	    }

        case 4: {

            double otherSpan[] = spanOf(heading, false,
                    BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
            double wingFlow[] = pickSource
                (heading, BoardSettings.wingSpans, BoardSettings.bottomDeck);
            double otherCorner[] = computeRange
                (BoardSettings.topDeck, BoardSettings.topOffset, otherSpan[0]);
            addStraight (5, otherCorner[0], otherCorner[1], wingFlow, balance, segments);

			double innerSpan[];
			if (heading)
				innerSpan = BoardSettings.innerSpans.getPositions();
			else
				innerSpan = BoardSettings.topDeck.getPositions();
	        int direction = 1411;
	        if (BoardSettings.innerSpans.isReversed())
	            direction = 1419;
    		x[0] = otherCorner[0];
    		x[1] = botLegRails[0];
    		x[2] = botLegRails[botLegRails.length - 1];
    		x[3] = otherCorner[1];

    		BalanceOverlay sideBalance = new BalanceOverlay (heading, controller,
                caseIndex, controller.selectedGroup);
		    sideBalance.reset();
		    sideBalance.setSize(getLengthValue(true), getWidthValue(true));

			double innerCorner[] = computeRange
                (BoardSettings.bottomDeck, BoardSettings.bottomOffset, otherSpan[1]);
			addFlagged
                (256, 1024,
	             direction, x,
	             6,
	             innerCorner[0], innerCorner[1],
			     innerSpan, sideBalance, segments);
            depends = blocks[4];
            break;
        }

        case 5: {

            double otherSpan[] = spanOf(heading, true,
                    BoardSettings.topDeck.getSpan(), BoardSettings.bottomDeck.getSpan());
            double wingFlow[];
            if (heading)
                wingFlow = BoardSettings.wingSpans.getPositions();
            else
            	wingFlow = BoardSettings.topDeck.getPositions();
            double otherCorner[] = computeRange
                (BoardSettings.bottomDeck, BoardSettings.bottomOffset, otherSpan[0]);
            addPlain (5, otherCorner[0], otherCorner[1], wingFlow, balance, segments);
    		x[0] = otherCorner[0];
    		x[1] = topLegRails[0];
    		x[2] = topLegRails[topLegRails.length - 1];
    		x[3] = otherCorner[1];
        	int direction = 147;
        	if (BoardSettings.innerSpans.isReversed())
        	    direction = 155;
    		BalanceOverlay sideBalance = new BalanceOverlay (heading, controller,
                caseIndex, controller.selectedGroup);
		    sideBalance.setSize(getLengthValue(true), getWidthValue(true));

	        double innerCorner[] = computeRange
		        (BoardSettings.topDeck, BoardSettings.topOffset, otherSpan[1]);
            double innerSpan[] = (heading) ?
		        BoardSettings.innerSpans.getPositions() :
		        BoardSettings.bottomDeck.getPositions();

	        addSpecialBoards(direction, x, 6, innerCorner[0],
                innerCorner[1], innerSpan, sideBalance, segments);
            depends = blocks[4];
	        break;
        }

        case 6: {

			double perimeterFlow[] = BoardSettings.perimeterSpans.getPositions();
            addStraight (5, bounds[0], bounds[1], perimeterFlow, balance, segments);
        	int direction = 3;
        	if (BoardSettings.crossSpans.isReversed())
        	    direction = 11;
    		BalanceOverlay sideBalance = new BalanceOverlay (heading, controller,
                caseIndex, controller.selectedGroup);
		    sideBalance.reset();
		    sideBalance.setSize(getLengthValue(true), getWidthValue(true));
            nextJoinID = segments.size();
            double halfSide = 0.5 * getWidthValue(true);
    		addFlagged
                (256, 1024,
	             direction, x,
	             6,
	             -halfSide, halfSide,
			     sideSpan, sideBalance, segments);
            depends = blocks[0];
            break;
        }

        default:
            break;
        }

        Segment2 seg2[] = new Segment2
                [segments.size()];
        segments.toArray(seg2);

        // Tie the segments added for case 6 to the ones added before the switch.
        if (nextJoinID >= 0) {

            // Pairs the i-th segment after startIndex with the i-th segment of the case 6 flagged
            // run. Both runs get the same x, half widths and sideSpan, and startIndex + joinCount
            // must stay inside the array.
            int joinCount = seg2.length - nextJoinID;
            for (int i = 0; i < joinCount; i++)
                seg2[startIndex + i].link(seg2[nextJoinID + i]);
        }

        double bigWidth = 0.5 * getLengthValue(true);
        double littleWidth = 0.5 * getWidthValue(true);
        // caseIndex must also be a valid index into styleGroupSizes.
        int nTypes = BoardSolver.styleGroupSizes[caseIndex];
        Segment2[][][] segMatrix =
                new Segment2[2][2][nTypes];
        for (int i = 0; i < seg2.length; i++) {
	        Segment2 s = seg2[i];
	        int bendLoc = Segment2.bendIndex[s.kind];
            // The four calls cover each pair of the first two indices, matching the 2 by 2 outer
            // shape of segMatrix.
            s.register
                (0, 0, bendLoc,
                bigWidth, littleWidth, segMatrix);
            s.register
                (1, 0, bendLoc,
                bigWidth, littleWidth, segMatrix);
            s.register
                (0, 1, bendLoc,
                bigWidth, littleWidth, segMatrix);
            s.register
                (1, 1, bendLoc,
                bigWidth, littleWidth, segMatrix);
        }

        double extents[][][][] = new double[2][2][nTypes][];
        double minit[] = new double[2];
        double bester[] = new double[2];

        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                for (int spurrs = 0; spurrs < nTypes; spurrs++) {
                    // Every slot must have been filled by one of the register calls above. An
                    // empty slot throws NullPointerException here.
                    segMatrix[i][j][spurrs].getExtents
                        (i, j, bigWidth, littleWidth, minit, bester);
                    extents[i][j][spurrs] = combineSpans(minit, bester);
                }

        double limits[][][] = selectLimits
                (true, extents);

        // A null result skips the limit step.
        if (limits != null)
            for (int i = 0; i < seg2.length; i++)
                seg2[i].applyLimits (limits, bigWidth, littleWidth);

        double loadCases[][][] = computeLoadCases();

        // Entry 0 holds the loads applied along the segments and entry 1 those across. Either may
        // be null and is then skipped.
        if (loadCases != null) {
	        double fibLoads[][] = loadCases[0];
	        if (fibLoads != null)
				for (int i = 0; i < seg2.length; i++)
					seg2[i].applyLoadsAlong(depends, fibLoads);
    	    fibLoads = loadCases[1];
	        if (fibLoads != null)
				for (int i = 0; i < seg2.length; i++)
					seg2[i].applyLoadsAcross(depends, fibLoads);
        }
        if (botLegRails[0] < -30.)
            BoardSettings.bottomDeck.refresh();

        PalletColorPanel.applyColoringMode
            (StyleKey.localStyles.current(), seg2);
        return seg2;
    }

    /**
     * Moves the outer rail positions apart equally until they are midSpan apart, then shifts both
     * by the input's offset. With positions from -20 to 20, midSpan 48 and offset 1.5, widen is 4:
     * that gives -24 and 24, then -22.5 and 25.5. A midSpan smaller than the current spread
     * narrows them instead. The layout needs at least one position.
     */
    private static double[] computeRange
        (QuanenorLayout deckSide, FractionInput flow, double midSpan) {

	    double corners[] = new double[2];
	    double oldCorners[] = deckSide.getPositions();
	    corners[0] = oldCorners[0];
	    corners[1] = oldCorners[oldCorners.length - 1];
	    double widen = 0.5 * (midSpan -
		         corners[1] + corners[0]);
    	corners[0] -= widen;
	    corners[1] += widen;
	    double amplify = flow.getOffset();
	    corners[0] += amplify;
	    corners[1] += amplify;
	    return corners;
    }

    /**
     * Gives the first and last segment from ix end flags, true then false, and numbers the ones
     * between from 1. With a single segment both end-flag calls hit it and the second one, false,
     * is kept. ix must be below segs.size().
     */
    private static void markSegments
        (boolean shanks, int ix, ArrayList segs) {

	    int lastIx = segs.size() - 1;
        Segment2 seg2 = (Segment2) segs.get(ix);
        seg2.setOrientation (shanks);
	    seg2.setEndFlags
            (shanks, true);
        for (int i = ix + 1; i < lastIx; i++) {
	        Segment2 seg3 = (Segment2) segs.get(i);
	        seg3.setOrientation (shanks);
	        seg3.setPosition
                (shanks, i - ix);
        }
	    seg2 = (Segment2) segs.get(lastIx);
	    seg2.setOrientation (shanks);
	    seg2.setEndFlags
            (shanks, false);
    }

    /**
     * Unlike markSegments, this numbers every segment from ix starting at 0 and sets no end flags.
     * An ix at the end of the list does nothing.
     */
    private static void fillSegments
        (boolean shanks, int ix, ArrayList segs) {
            int n = segs.size();
    	for (int i = ix; i < n; i++)
        	((Segment2) segs.get(i)).setPosition
                (shanks, i - ix);
    }

    /**
     * Places each collected segment at its order. The orders must be exactly 0 to n - 1 with no
     * repeats. A repeat leaves a null slot, and an order outside that range throws.
     */
    private static Segment2[] collectSegments
        (boolean shanks, int struts, Segment2[] all) {

    	ArrayList partial = new ArrayList();
        for (int i = 0; i < all.length; i++)
	        all[i].collect
                (shanks, struts, partial);

    	Segment2[] pertinent = new Segment2
                [partial.size()];
        for (Iterator i = partial.iterator(); i.hasNext();) {
        	Segment2 s = (Segment2) i.next();
        	pertinent[s.order] = s;
        }
        return pertinent;
    }

    /**
     * Ends are constrained first. One forward pass then lets each segment react only to the one
     * before it. The result is a new zeroed array of the same length filled by accumulateSpans,
     * not the spans array passed in.
     */
    private static double[] solveSpan(boolean shanks,
        double side, double spans[], double start, double stop,
	    Segment2[] seg2) {

	    for (int i = 0; i < seg2.length; i++)
        seg2[i].constrainEnds
            (start, stop, spans);

	    /* Each segment is constrained by its predecessor. */
	    for (int i = 1; i < seg2.length; i++) {
            Segment2 seg = seg2[i
		               ];
	        seg.constrainAgainst (seg2[i - 1], spans);
        }

        spans = new double[spans.length];
	    for (int i = 0; i < seg2.length; i++)
		    seg2[i].accumulateSpans
            (shanks, side, spans);
        return spans;
    }

    /**
     * Shifts in place and returns the same array. With y at 24, the values 0, 10, 48 become -24,
     * -14, 24.
     */
    private static double[] shiftArray
        (double y, double x[]) {

        for (int i = 0; i < x.length; i++)
            x[i] -= y;
        return x;
    }

    /**
     * The perimeter spacing is solved and applied for every selection, before the
     * selection-specific spacing. Selections built with the false orientation measure against the
     * top rail span and half the length. The rest use the bottom rail span shifted by half the
     * width.
     */
    public final void applyResults (Segment2[] all) {

        double side = 0.5 * getWidthValue(true);
        double b1[] = shiftArray
                (side, getBottomRailSpanAlt());
        double perimeter[] = solveSpan
                (true, side, b1, -side, side, collectSegments(true, 1, all));
        BoardSettings.perimeterSpans.applySpacing(perimeter);

        switch (blockSelector.getSelection()) {

        case 0: {
	        Segment2[] seg2 = collectSegments(true, 4, all);
	        double spans[] = solveSpan(true, side, b1, b1[0], b1[b1.length - 1], seg2);
	        BoardSettings.edgeSpans.applySpacing(spans);
        	return;
        }

        case 1: {
	        Segment2[] seg2 = collectSegments
                (false, 4, all);
        	double end = 0.5 * getLengthValue(true);
        	double t1[] = shiftArray
                    (end, getTopRailSpan());
    		double spans[] = solveSpan
                (false, end, t1, t1[0],
		            t1[t1.length - 1], seg2);
	        BoardSettings.edgeSpans.applySpacing(spans);
        	return;
        }

        case 2: {
	        double spans[] = solveSpan
                (true, side, b1, -side, side, collectSegments(true, 3, all));
	        BoardSettings.endSpans.applySpacing(spans);
        	return;
        }

        case 3: {
	        Segment2[] seg2 = collectSegments
                (false, 3, all);
        	double end = 0.5 * getLengthValue(true);
        	double t1[] = shiftArray
                    (end, getTopRailSpan());
    		double spans[] = solveSpan
                (false, end, t1, -end, end, seg2);
	        BoardSettings.endSpans.applySpacing(spans);
        	return;
        }

		case 4:
		case 6: {
	        solveSpan(true, side, b1, -side, side, collectSegments(true, 5, all));
	        BoardSettings.wingSpans.applySpacing(perimeter);
        	return;
		}

		case 5: {
	        Segment2[] seg2 = collectSegments
                (false, 5, all);
        	double end = 0.5 * getLengthValue(true);
        	double t1[] = shiftArray
                    (end, getTopRailSpan());
    		double spans[] = solveSpan
                (false, end, t1, -end,
		            end, seg2);
	        BoardSettings.wingSpans.applySpacing(spans);
	        break;
		}

		default:
		    break;
		}
    }

    /**
     * Only selections 0 and 1 have an edge load; any other selection returns 0.
     */
    public final double getEdgeLoad() {

	        double edgeLoad = 0;
	        switch (blockSelector.getSelection()) {
	        case 0:
	        case 1:
		        LumberProperties[] edges = blockBoards[3].getParts();
        	    edgeLoad = edges[0].getLoad();
	        }
	        return edgeLoad;
    }

    /**
     * Both values are added unchanged to the running length but divided by 144 before pricing the
     * area. Nothing here resets either total.
     */
    private void accumulate
        (BoardRow bPicker, double ft, double in) {

        accumulatedLength += ft + in;
        accumulatedArea +=
                bPicker.areaCost(ft / 144., in / 144.);
    }

    /**
     * results is added to and never cleared. In block mode, entries 0 and 1 gain each weight times
     * the segment centre, so they hold weighted sums, not averages, and the caller must zero them
     * first.
     */
    public final double computeTotalLoad (double results[]) {
	        double intensity = 0;

	        if (blockModeRule.isSelected()) {
                double loadResults[] = results;
                PalletDesignPanel bd = this;
                double total = 0.;
        		double ends0[] = new double[6];
		        LumberProperties factors[];
        		int mess = blockSelector.getSelection();

                Segment2[] seg2 = bd.buildSegments
                    (true, mess, ends0);

                // Collect load factors.
                int[] index = blockBoardIndex[bd.blockSelector.getSelection()];
                LumberProperties props[] = new LumberProperties[index.length];
		        for (int i = 0; i < props.length; i++)
			        props[i] = bd.blockBoards[index[i]].getPart(false);
                // Case 6 expects five groups. Slots 3 and 4 repeat props[1] and props[0],
                // replacing anything the copy put there. Every segment's getGroup() must stay
                // below props.length.
                if (mess == 6) {
		        	factors = new LumberProperties[5];
		        	System.arraycopy
                        (props, 0, factors, 0, props.length);
		        	factors[3] = props[1];
        			factors[4] = props[0];
        			props = factors;
        		}

        		// Only the length is reset here; accumulatedArea keeps growing across calls
        		// through accumulate.
        		bd.accumulatedLength = 0.;
                for (int i = 0; i < seg2.length; i++) {
		        	Segment2 s = seg2[i];
			        double inches = s.computeLength(ends0);
			        bd.accumulatedLength += inches;
			        // inches now holds the segment's weight, which is what the centre sums and the
			        // total use.
			        inches = props[s.getGroup()].weightFor(inches / 144.);
			        loadResults[0] += inches * s.getCenterX();
			        loadResults[1] += inches * s.getCenterY();
			        total += inches;
                }
                intensity = total;
	        }

	        else {
                LumberProperties facePars[] =
                    getFaceParts
                    (1);
                PalletDesignPanel d = this;
                double total = AnalysisSettings.faceLoad
                    (facePars, results) + ComponentBoards.sideLoad
                    (d,
                     d.getFaceParts(0), results);

                // The extra face load counts only when there is no top deck.
                if (!d.hasTopDeck()) {
                    LumberProperties miscPars[] =
                        getFaceParts
                        (2);
                    total += ComponentBoards.extraLoad
                        (miscPars, results);
                }
                intensity = total;
	        }
        return intensity;
    }

}
