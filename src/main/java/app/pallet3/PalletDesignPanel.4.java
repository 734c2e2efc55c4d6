package app.pallet3;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import quanenor.QuanenorLayout;
import format2.FieldValidator;
import format2.Millimeter;
import app.layout.SceneView;
import geom.Sizes;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.license.AppUtils;

/**
 * Pallet design parameters: condition and use options, board thicknesses,
 * quanenor and stringer layouts.
 */
public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {

    private static Term firstTerm;
    private static Term secondTerm;
    private static Term thirdTerm;
    private static Term fourthTerm;
    private static Term fifthTerm;
    private static Term sixthTerm;
    private static Term seventhTerm;
    public static Term eighthTerm;
    public static Term ninthTerm;
    private static Term tenthTerm;
    private static Term eleventhTerm;
    public static Term twelfthTerm;
    public static Term thirteenthTerm;
    private static String[] firstItemNames;
    private static TextLines firstTextLines;
    private static Term fourteenthTerm;
    private static String[] secondItemNames;
    private static TextLines secondTextLines;
    private static Sizes sizes;

    private BoardRow[] blockBoards = new BoardRow[5];
    private static final String[] blockSideNames;

    public JPanel firstPanel = new JPanel(new BorderLayout());
    public JPanel secondPanel = new JPanel(new BorderLayout());

    private double[][] boardSpans;

    public JCheckBox newCheck = CheckBoxFactory.create("New");
    public JCheckBox remanufacturedCheck = CheckBoxFactory.create("Remanufactured");
    public JCheckBox[] checkBoxes = {newCheck, this.comboCheck, remanufacturedCheck, repairedCheck};

    public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");
    public JCheckBox nonreversibleCheck = CheckBoxFactory.create("Nonreversible");
    public JCheckBox reusableCheck = CheckBoxFactory.create("Reusable");
    public JCheckBox singleUseCheck = CheckBoxFactory.create("Single Use");
    public JCheckBox reusableCheck2 = CheckBoxFactory.create("Reusable");
    public JCheckBox singleUseCheck2 = CheckBoxFactory.create("Single Use");

    public JComboBox altCombo = new JComboBox(comboItems);

    private CountListener blockSelector = new CountListener(56400);

    private DoubleArrayModel lengthCounter = new DoubleArrayModel(57000);
    public Millimeter lengthField = new Millimeter(5, 500, false, "Length: ", 48.0);
    private Millimeter blockHeightField = new Millimeter(1, 100, false, "Block Height: ", 3.5);

    private Millimeter stringerThicknessField = new Millimeter(0.1, 100, true, "Stringer Board Thickness (Height) ", 0.6875);
    private Millimeter stringerThicknessAltField = new Millimeter(0.1, 100, true, "Stringer Board Thickness (Height) ", 0.6875);

    private Millimeter deckThicknessField = new Millimeter(0.1, 100, true, "Quanenor Thickness (Height) ", 0.6875);
    private Millimeter deckThicknessAltField = new Millimeter(0.1, 100, true, "Quanenor Thickness (Height) ", 0.6875);

    public JButton addBoardButton = new JButton();
    public JButton partialSingleFaceButton = new JButton();
    public JButton resetButton = new JButton();
    private ButtonRule blockModeRule = new ButtonRule(5305, blockPerimeterButton);

    public JTextField notesField = new JTextField();
    private CountListener countField = new CountListener(54500, 3);

    private DoubleArrayModel topRailDimensions = new DoubleArrayModel(54800);
    private DoubleArrayModel midRailDimensions = new DoubleArrayModel(54700);
    private DoubleArrayModel bottomRailDimensions = new DoubleArrayModel(54900);
    private DoubleArrayModel bottomRailDimensions2 = new DoubleArrayModel(55000);

    private DoubleArrayModel deckInputC = new DoubleArrayModel(55500);
    private DoubleArrayModel deckInputD = new DoubleArrayModel(55600);

    private DoubleArrayModel bottomSupportField = new DoubleArrayModel(57500);
    private DoubleArrayModel bottomSupportOffsets = new DoubleArrayModel(57600);

    private FastenerOptions primaryParam = new FastenerOptions(56800);
    private FastenerOptions secondaryParam = new FastenerOptions(56900);
    private CountListener landingCountField = new CountListener(54600, 3);

    public CountListener diagramSelector = new CountListener(31900);
    public BoardRow currentStyle;
    public double angle = 45.0;
    public double defaultAngle = SceneView.ISO_ANGLE;

    public final int[] getRiserHeights() {
        return primaryParam.getValues();
    }

    public final int[] getTreadDepths() {
        return secondaryParam.getValues();
    }

    public final void setRiserHeights(int[] values) {
        primaryParam.setValues(values);
    }

    public final void setTreadDepths(int[] values) {
        secondaryParam.setValues(values);
    }

    public final double[] getStringerLengthsA() {
        return deckInputC.get();
    }

    public final double[] getStringerLengthsB() {
        return deckInputD.get();
    }

    public final double[] getStringerSpans() {
        return AppUtils.expandIntervals(deckInputD.get(), deckInputC.get());
    }

    /**
     * In mode 6 the alternate spans are the primary stringer spans.
     */
    public final double[] getStringerSpansAlt() {
        if (blockSelector.get() == 6) {
            return getStringerSpans();
        }
        return AppUtils.expandIntervals(bottomSupportOffsets.get(), bottomSupportField.get());
    }

    public final double[] getLandingSpans() {
        return bottomSupportField.get();
    }

    public final double[] getLandingSpansAlt() {
        return AppUtils.expandIntervals(bottomSupportOffsets.get(), bottomSupportField.get());
    }

    public final int getStepCount() {
        return countField.get();
    }

    /**
     * Spreads boards over the length, with sizes going to topRailDimensions and centre offsets to
     * bottomRailDimensions.
     */
    public final void setStepCount(int count) {
        distributeLandings(count, getLengthValue(true), countField, topRailDimensions, bottomRailDimensions);
    }

    public final Millimeter getBlockHeightField() {
        return blockHeightField;
    }

    public final double getBlockHeight() {
        return blockHeightField.getValue();
    }

    public final double getBlockHeightCopy() {
        return blockHeightField.getValue();
    }

    public final Millimeter getStringerThicknessField() {
        return stringerThicknessField;
    }

    public final Millimeter getStringerThicknessAltField() {
        return stringerThicknessAltField;
    }

    public final Millimeter getDeckThicknessField() {
        return deckThicknessField;
    }

    public final Millimeter getDeckThicknessAltField() {
        return deckThicknessAltField;
    }

    /**
     * Fills only slots 0 and 4 of the target row: the first edge, and the distance from the last
     * edge to the total length. Slots 1 and 3 keep what the row already holds, which is 0.0 for
     * rows built by computeLayoutRows.
     */
    private static void copyStepRow(double[][] source, int row, double[][] target) {
        double[] s = source[row];
        double[] t;
        (t = target[row])[0] = s[0];
        t[4] = s[2] - s[1];
    }

    /**
     * Like copyStepRow, but the leading gap equals the first edge and the trailing gap equals slot
     * 4, so the run is taken to start at 0 and end at the total length.
     */
    private static void copyStepRowWithTread(double[][] source, int row, double[][] target) {
        double[] s = source[row];
        double[] t;
        (t = target[row])[0] = s[0];
        t[4] = s[2] - s[1];
        t[1] = s[0];
        t[3] = t[4];
    }

    /**
     * Measures the gaps between the outer edges and a run of length centerValue centred on the
     * edges' midpoint plus the offset. Example: edges 2 to 38, offset 0 and centerValue 40 give a
     * run from 0 to 40, so slots 1 and 3 are both 2.
     */
    private static void copyStepRowCentered(double centerValue, Millimeter offset, double[][] source,
                                            int row, double[][] target) {
        double[] s = source[row];
        double[] t;
        (t = target[row])[0] = s[0];
        t[4] = s[2] - s[1];
        double half = centerValue * 0.5;
        double center = offset.getValue() + 0.5 * (s[0] + s[1]);
        t[1] = s[0] - (center - half);
        t[3] = center + half - s[1];
    }

    /**
     * Writes [first edge, last edge, total length] into values and returns the extent between the
     * outer edges.
     */
    private static double readLayoutEdges(QuanenorLayout layout, double[] values) {
        double[] edges = layout.getEdges();
        values[0] = edges[0];
        values[1] = edges[edges.length - 1];
        values[2] = layout.getTotalLength();
        return values[1] - values[0];
    }

    public final void refreshLayout() {
        boardSpans = computeLayoutRows();
    }

    /**
     * Each result row has five slots: 0 first edge, 1 gap before it, 2 edge extent, 3 gap after
     * the last edge, 4 total length minus last edge. Row 0 comes from firstLayout and row 1 from
     * secondLayout.
     */
    public final double[][] computeLayoutRows() {
        double[][] rows = new double[2][5];
        double[][] values = new double[2][3];
        rows[0][2] = readLayoutEdges(BoardSettings.firstLayout, values[0]);
        rows[1][2] = readLayoutEdges(BoardSettings.secondLayout, values[1]);
        // Modes 0, 1 and 7 fill only slots 0, 2 and 4. Modes 4 and 5 put the two landing lengths
        // on opposite rows. Any other mode leaves both rows with only slot 2 set.
        switch (blockSelector.get()) {
            case 0:
            case 1:
                copyStepRow(values, 0, rows);
                copyStepRow(values, 1, rows);
                break;
            case 2:
                double[] lengths = lengthCounter.get();
                copyStepRowCentered(lengths[0], BoardSettings.firstOffset, values, 0, rows);
                copyStepRow(values, 1, rows);
                break;
            case 3:
                copyStepRow(values, 0, rows);
                lengths = lengthCounter.get();
                copyStepRowCentered(lengths[0], BoardSettings.secondOffset, values, 1, rows);
                break;
            case 4:
                lengths = lengthCounter.get();
                copyStepRowCentered(lengths[0], BoardSettings.firstOffset, values, 0, rows);
                copyStepRowCentered(lengths[1], BoardSettings.secondOffset, values, 1, rows);
                break;
            case 5:
                lengths = lengthCounter.get();
                copyStepRowCentered(lengths[1], BoardSettings.firstOffset, values, 0, rows);
                copyStepRowCentered(lengths[0], BoardSettings.secondOffset, values, 1, rows);
                break;
            case 6:
                copyStepRowWithTread(values, 0, rows);
                copyStepRowWithTread(values, 1, rows);
                break;
            case 7:
                copyStepRow(values, 0, rows);
                copyStepRow(values, 1, rows);
        }
        return rows;
    }

    /**
     * Acts only in modes 2 and 4. A run outside the range allowed for the current length is
     * clipped. The first landing length then becomes the clipped run's length, and firstOffset
     * becomes half the length minus the run's midpoint, for example (48 - (4 + 40)) / 2 = 2.
     */
    public final void balanceLandings() {
        int mode = blockSelector.get();
        if (mode == 2 || mode == 4) {
            double[] bounds = BoardSettings.rangeFor(getLengthValue(true));
            double[] edges = getRunPoints(mode);
            boolean changed = false;
            if (edges[0] < bounds[0]) {
                edges[0] = bounds[0];
                changed = true;
            }

            if (bounds[1] < edges[1]) {
                edges[1] = bounds[1];
                changed = true;
            }

            if (changed) {
                double[] lengths = lengthCounter.get();
                lengths[0] = edges[1] - edges[0];
                setLandingDimensions(lengths);
                double spannerLength = getLengthValue(true);
                BoardSettings.firstOffset.setValue((spannerLength - (edges[0] + edges[1])) * 0.5);
            }
        }
    }

    /**
     * values needs two rows of at least three slots. After the mode step, slots 0 to 2 of both
     * rows are always overwritten from the layouts.
     */
    public final void applyLayoutRows(double[][] values) {
        QuanenorLayout firstLayout = BoardSettings.firstLayout;
        Millimeter firstOffset = BoardSettings.firstOffset;
        QuanenorLayout secondLayout = BoardSettings.secondLayout;
        Millimeter secondOffset = BoardSettings.secondOffset;
        double[] firstValues = values[0];
        double[] boundaries = values[1];
        double[] lengths = lengthCounter.get();
        switch (blockSelector.get()) {
            case 0:
                lengths[1] = secondLayout.getSpan();
                secondOffset.setValue(0.0);
                fitRunToEdges(firstValues, firstLayout, firstOffset, lengths);
                break;
            case 1:
                lengths[1] = firstLayout.getSpan();
                fitRunToEdges(boundaries, secondLayout, secondOffset, lengths);
                break;
            case 2:
                lengths = lengthCounter.get();
                lengths[0] = placeRunEnd(lengths[0], firstLayout, firstOffset);
                setLandingDimensions(lengths);
                break;
            case 3:
                lengths[0] = placeRunEnd(lengths[0], secondLayout, secondOffset);
                setLandingDimensions(lengths);
                break;
            case 4:
                lengths[0] = placeRunEnd(lengths[0], firstLayout, firstOffset);
                // A run starting more than 1e-8 below zero is placed a second time, using the
                // offset and length the first call wrote.
                double[] checkPoints = getRunPoints(4);
                if (checkPoints[0] < -1.0E-8)
                    lengths[0] = placeRunEnd(lengths[0], firstLayout, firstOffset);
                lengths[1] = placeRunEnd(lengths[1], secondLayout, secondOffset);
                // Copy edited array back to model
                setLandingDimensions(lengths);
                break;
            case 5:
                lengths[0] = placeRunEnd(lengths[0], secondLayout, secondOffset);
                lengths[1] = placeRunEnd(lengths[1], firstLayout, firstOffset);
                setLandingDimensions(lengths);
                break;
            // Mode 6 changes only the offsets; the landing lengths are not written back.
            case 6:
                fillRunEdges(firstValues, firstLayout, firstOffset);
                fillRunEdges(boundaries, secondLayout, secondOffset);
        }

        firstValues[0] = firstLayout.getLeftEdgeOf(0);
        firstValues[2] = firstLayout.getSpan();
        firstValues[1] = firstLayout.getRightMargin();
        boundaries[0] = secondLayout.getLeftEdgeOf(0);
        boundaries[2] = secondLayout.getSpan();
        boundaries[1] = secondLayout.getRightMargin();
    }

    /**
     * Puts the first left edge in slot 1 and the right margin in slot 3, then sets the offset from
     * them.
     */
    private static void fillRunEdges(double[] target, QuanenorLayout layout, Millimeter offset) {
        target[1] = layout.getLeftEdgeOf(0);
        target[3] = layout.getRightMargin();
        offset.setValue(0.5 * target[3] - target[1]);
    }

    /**
     * Centres a run of the requested length on the pieces, shifted by the current offset, and
     * keeps it between 0 and the layout's total length. Returns the length actually used. Writes
     * back the offset as the shift of the kept run's midpoint from the pieces' centre.
     */
    private static double placeRunEnd(double targetSlotInches, QuanenorLayout layout, Millimeter offset) {
        double minLanding = layout.getLeftEdgeOf(0);
        double maxLanding = layout.getRightEdgeOf(layout.getPieceCount() - 1);
        double center = 0.5 * (minLanding + maxLanding);
        double offsetValue = offset.getValue();

        double leftCorner = center - targetSlotInches * 0.5 + offsetValue;
        double rightCorner = center + targetSlotInches * 0.5 + offsetValue;
        // When clamped at the start, the run still reaches at least the last piece's right edge.
        // Example: pieces 2 to 38, total 48, target 30 and offset -10 give -5 to 25. This becomes
        // 0 to 38, so the length is 38 and the new offset is -1.
        if (leftCorner < 0.0) {
            leftCorner = 0.0;
            rightCorner = Math.max(maxLanding, Math.min(targetSlotInches, layout.getTotalLength()));
        } else if (layout.getTotalLength() < rightCorner) {
            rightCorner = layout.getTotalLength();
            leftCorner = Math.max(0.0, rightCorner - targetSlotInches);
            leftCorner = Math.min(leftCorner, minLanding);
        }

        double leftHang = rightCorner - maxLanding;
        double rightHang = leftHang - (minLanding - leftCorner);
        offset.setValue(rightHang * 0.5);
        return rightCorner - leftCorner;
    }

    /**
     * A range of 1.0 or less gives its midpoint. Otherwise the position is pulled at least 1.0
     * inside each bound: with bounds 0 and 10, a desired -3 becomes 1 and 12 becomes 9.
     */
    private static double clampStepPosition(double desiredY, double minPos, double maxPos) {
        if (maxPos - minPos <= 1.0) {
            return 0.5 * (minPos + maxPos);
        }

        if (desiredY <= minPos + 1.0) {
            desiredY = minPos + 1.0;
        } else {
            desiredY = Math.min(desiredY, maxPos - 1.0);
        }
        return desiredY;
    }

    /**
     * Clamps the run's start to lie over the first piece and its end over the last one. It then
     * stores the result as the first landing length, and the offset as the run midpoint's shift
     * from the edges' centre. The layout needs at least two edges.
     */
    private void fitRunToEdges(double[] spans, QuanenorLayout layout, Millimeter offset, double[] lengths) {
        double width = layout.getSpan();
        double maxOverlap = (width - spans[2]) + lengths[0];
        double[] edges = layout.getEdges();
        double minEdge = edges[0];
        double maxEdge = edges[edges.length - 1];

        double halfMaxOverlap = 0.5 * maxOverlap;
        double midpointDesired = offset.getValue() + 0.5 * (minEdge + maxEdge);
        double startPos = clampStepPosition(midpointDesired - halfMaxOverlap, minEdge, edges[1]);
        double endPos = clampStepPosition(midpointDesired + halfMaxOverlap, edges[edges.length - 2], maxEdge);

        width = endPos - startPos;
        lengths[0] = width;
        setLandingDimensions(lengths);
        offset.setValue(0.5 * (startPos + endPos - minEdge - maxEdge));
    }

    public final double[] getLandingDimensions() {
        return lengthCounter.get();
    }

    public final void setLandingDimensions(double[] values) {
        lengthCounter.set(values);
    }

    /**
     * In block mode, rows 0 to 2 do not depend on the selector. Rows 3 and up do, with row 4
     * handled separately. A row or mode without a case leaves points null, and null is returned.
     */
    public final double[] getStringerPoints(int row) {
        double[] points = null;
        if (blockModeRule.isEnabled()) {
            if (row < 3) {
                switch (row) {
                    case 0:
                        points = BoardSettings.endLayoutA.getEdges();
                        break;
                    case 1:
                        points = new double[2];
                        points[1] = getLengthValue(true);
                        break;
                    case 2:
                        points = BoardSettings.firstLayout.getEdges();
                }
            } else {
                int colBoard = blockSelector.get();
                if (row == 4) {
                    switch (colBoard) {
                        case 4:
                            points = BoardSettings.endLayoutB.getEdges();
                            break;
                        case 5:
                            points = getStepPoints();
                            break;
                        case 6:
                            points = BoardSettings.endLayoutA.getEdges();
                    }
                } else {
                    switch (colBoard) {
                        case 0:
                        case 1:
                            points = BoardSettings.firstLayout.getOuterEdges();
                            break;
                        case 2:
                        case 4:
                        case 6:
                            points = getStepPoints();
                            break;
                        case 3:
                            points = BoardSettings.centerLayout.getEdges();
                            break;
                        case 5:
                            points = BoardSettings.centerLayoutB.getEdges();
                    }
                }
            }
        } else {
            switch (row) {
                case 0:
                    points = ComponentBoards.innerBoards.getEdges();
                    break;
                case 1:
                    points = new double[2];
                    points[1] = getLengthValue(false);
                    break;
                case 2:
                    // With a top deck, row 2 has no points and null is returned.
                    if (!hasTopDeck()) {
                        points = ComponentBoards.outerBoards.getEdges();
                    }
            }
        }

        return trimDuplicatePoints(points);
    }

    public final double[] getDeckPoints(int row) {
        double[] points = null;
        if (blockModeRule.isEnabled()) {
            if (row < 3) {
                switch (row) {
                    case 0:
                        points = new double[2];
                        points[1] = getWidthValue(true);
                        break;
                    case 1:
                        points = BoardSettings.centerLayoutA.getEdges();
                        break;
                    case 2:
                        points = BoardSettings.secondLayout.getEdges();
                }
            } else {
                int colBoard = blockSelector.get();
                if (row == 4) {
                    switch (colBoard) {
                        case 4:
                        case 6:
                            points = getRailPoints();
                            break;
                        case 5:
                            points = BoardSettings.endLayoutB.getEdges();
                    }
                } else {
                    switch (colBoard) {
                        case 0:
                        case 1:
                            points = BoardSettings.secondLayout.getOuterEdges();
                            break;
                        case 2:
                            points = BoardSettings.centerLayout.getEdges();
                            break;
                        case 3:
                            points = getRailPoints();
                            break;
                        case 4:
                            points = BoardSettings.centerLayoutB.getEdges();
                            break;
                        // Turns the landing lengths into one start/end pair, centred on the width
                        // and shifted by secondOffset, reusing the length array. Example: width 48
                        // and length 40 give 4 and 44 before the shift. A length equal to the
                        // width gives 0 and the width, unshifted.
                        case 5:
                            double[] lengths;
                            points = lengths = lengthCounter.get();
                            lengths[1] = lengths[0];
                            lengths[0] = getWidthValue(true) - lengths[0];
                            if (lengths[0] != 0.0) {
                                lengths[0] *= 0.5;
                                lengths[1] = getWidthValue(true) - lengths[0];
                                double shift = BoardSettings.secondOffset.getValue();
                                lengths[0] += shift;
                                lengths[1] += shift;
                            }
                            break;
                        case 6:
                            points = BoardSettings.centerLayoutA.getEdges();
                    }
                }
            }
        } else {
            switch (row) {
                case 0:
                    points = new double[2];
                    points[1] = getWidthValue(false);
                    break;
                case 1:
                    points = AnalysisSettings.spanAt(0.0);
                    break;
                case 2:
                    if (!hasTopDeck()) {
                        // The insets widen the array returned by getOuterEdges in place.
                        points = AnalysisSettings.quanenorLayout.getOuterEdges();
                        points[0] -= ComponentBoards.getLeftInset();
                        points[1] += ComponentBoards.getRightInset();
                    }
            }
        }

        return trimDuplicatePoints(points);
    }

    // Joins neighbouring start/end pairs that touch into one interval.
    private static double[] trimDuplicatePoints(double[] points) {
        // Null and arrays of one pair or less come back unchanged. Otherwise the start/end pairs
        // are rewritten in place, with j at the last kept end. A shorter copy is made only when
        // pairs were merged. Example: [0, 2, 2, 5, 7, 9] becomes [0, 5, 7, 9].
        if (points != null && 2 < points.length) {
            double eps = 1.0E-8;
            int j = 1;

            for (int i = 2; i < points.length; i += 2) {
                // A start within 1e-8 of the previous end counts as touching.
                if (Math.abs(points[i] - points[j]) < eps) {
                    points[j] = points[i + 1];
                } else {
                    ++j;
                    points[j] = points[i];
                    ++j;
                    points[j] = points[i + 1];
                }
            }

            ++j;
            if (j < points.length) {
                points = AppUtils.cloneDoublesPrefix(j, points);
            }
        }

        return points;
    }

    public final double[] getStepPoints() {
        return getRunPoints(blockSelector.get());
    }

    /**
     * Grows or shrinks the outer edges evenly on both sides to centerValue, then shifts both by
     * the offset. Example: edges 2 to 38 with centerValue 40 become 0 to 40, and an offset of 1.5
     * gives 1.5 to 41.5.
     */
    public static double[] computeDeckRunSpan(double centerValue, QuanenorLayout layout, Millimeter offset) {
        double[] runSpan = layout.getOuterEdges();
        double width = runSpan[1] - runSpan[0];
        width = 0.5 * (centerValue - width);
        runSpan[0] -= width;
        runSpan[1] += width;
        width = offset.getValue();
        runSpan[0] += width;
        runSpan[1] += width;
        return runSpan;
    }

    /**
     * Modes 0, 2 and 4 use the first landing length, mode 5 the second, and mode 6 the whole
     * length. Any other mode gives the bare outer edges.
     */
    public final double[] getRunPoints(int mode) {
        double[] points;
        switch (mode) {
            case 0:
            case 2:
            case 4:
                points = computeDeckRunSpan(lengthCounter.get()[0], BoardSettings.firstLayout, BoardSettings.firstOffset);
                break;
            case 5:
                points = computeDeckRunSpan(lengthCounter.get()[1], BoardSettings.firstLayout, BoardSettings.firstOffset);
                break;
            case 6:
                points = new double[2];
                points[1] = getLengthValue(true);
                break;
            default:
                points = BoardSettings.firstLayout.getOuterEdges();
        }

        return points;
    }

    public final double[] getRailPoints() {
        double[] points;
        if (blockModeRule.isEnabled()) {
            points = getRailPointsAt(blockSelector.get());
        } else if (hasTopDeck()) {
            points = new double[2];
        } else {
            points = ComponentBoards.getPositions();
        }

        return points;
    }

    /**
     * Mirrors getRunPoints on the second layout: modes 1, 3 and 5 use the first landing length,
     * mode 4 the second, mode 6 the whole width.
     */
    public final double[] getRailPointsAt(int mode) {
        double[] points;
        switch (mode) {
            case 1:
            case 3:
            case 5:
                points = computeDeckRunSpan(lengthCounter.get()[0], BoardSettings.secondLayout, BoardSettings.secondOffset);
                break;
            case 4:
                points = computeDeckRunSpan(lengthCounter.get()[1], BoardSettings.secondLayout, BoardSettings.secondOffset);
                break;
            case 6:
                points = new double[2];
                points[1] = getWidthValue(true);
                break;
            default:
                points = BoardSettings.secondLayout.getOuterEdges();
        }

        return points;
    }

    /**
     * An empty list is seeded with three sizes. Read with the default offsets of
     * getBottomRailDimensions as centres, the boards cover 0 to 7.5, 22.125 to 25.875 and 40.5 to
     * 48, ending at 48.0, the default of lengthField.
     */
    public final double[] getTopRailDimensions() {
        double[] dims = topRailDimensions.get();
        if (dims.length == 0) {
            topRailDimensions.add(7.5);
            topRailDimensions.add(3.75);
            topRailDimensions.add(7.5);
            dims = topRailDimensions.get();
        }

        return dims;
    }

    public final double[] getBottomRailDimensions() {
        double[] dims = bottomRailDimensions.get();
        if (dims.length == 0) {
            bottomRailDimensions.add(3.75);
            bottomRailDimensions.add(24.0);
            bottomRailDimensions.add(44.25);
            dims = bottomRailDimensions.get();
        }

        return dims;
    }

    /**
     * Offsets go first and sizes second, the same pairing that distributeLandings fills for
     * setStepCount.
     */
    public final double[] getTopRailSpan() {
        return AppUtils.expandIntervals(getBottomRailDimensions(), getTopRailDimensions());
    }

    public final double[] getLengthSpan() {
        return AppUtils.expandIntervals(getWidthValues(), getLengthValues());
    }

    public final double[] getBottomRailSpan() {
        return AppUtils.expandIntervals(getStringerLengths(), getPerimeterLengths());
    }

    /**
     * Unlike setMidRailDimensions, this also calls AnalysisSettings.applyTo(this) after storing
     * the values.
     */
    public final void setTopRailDimensions(double[] offsets) {
        topRailDimensions.set(offsets);
        AnalysisSettings.applyTo(this);
    }

    public final int getLandingCount() {
        return landingCountField.get();
    }

    // Spreads count boards of at most 5.0 wide evenly over the span.
    private static void distributeLandings(int count, double totalSpan, CountListener counter,
            DoubleArrayModel sizes, DoubleArrayModel offsets) {
        if (count != counter.get()) {
            double width = Math.min(totalSpan / count, 5.0);
            double y = width * 0.5;
            // totalSpan now holds the gap between boards. With count 1 it is infinite or NaN, but
            // the loop adds its only board before using it.
            totalSpan = (totalSpan - width * count) / (count - 1);
            offsets.clear();
            sizes.clear();

            for (int i = 0; i < count; ++i) {
                sizes.add(width);
                offsets.add(y);
                y += totalSpan + width;
            }

            counter.set(count);
        }
    }

    /**
     * Same as setStepCount but over the width, with sizes in midRailDimensions and offsets in
     * bottomRailDimensions2.
     */
    public final void setLandingCount(int count) {
        distributeLandings(count, getWidthValue(true), landingCountField, midRailDimensions, bottomRailDimensions2);
    }

    /**
     * With the default centres of getBottomRailDimensions2, these sizes give boards at 0 to 5,
     * 17.5 to 22.5 and 35 to 40.
     */
    public final double[] getMidRailDimensions() {
        double[] dims = midRailDimensions.get();
        if (dims.length == 0) {
            midRailDimensions.add(5.0);
            midRailDimensions.add(5.0);
            midRailDimensions.add(5.0);
            dims = midRailDimensions.get();
        }

        return dims;
    }

    public final double[] getBottomRailDimensions2() {
        double[] dims = bottomRailDimensions2.get();
        if (dims.length == 0) {
            bottomRailDimensions2.add(2.5);
            bottomRailDimensions2.add(20.0);
            bottomRailDimensions2.add(37.5);
            dims = bottomRailDimensions2.get();
        }

        return dims;
    }

    public final double[] getBottomRailSpanAlt() {
        return AppUtils.expandIntervals(getBottomRailDimensions2(), getMidRailDimensions());
    }

    public final void setMidRailDimensions(double[] offsets) {
        midRailDimensions.set(offsets);
    }

}
