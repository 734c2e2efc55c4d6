package app.pallet3;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.hardware.CheckBoxFactory;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.PartListView;
import app.hardware.TextOption;
import app.license.AppUtils;
import app.pallet2.Term;
import quanenor.QuanenorLayout;
import format2.FieldValidator;
import format2.Millimeter;
import pallet.RackDesigner;
import solver.BlockRules;

/**
 * Holds the block, length, fastener and partition options of a pallet design. Limit and outline
 * results are built per mirror case [s][e], and each slot's entries are read as [0] and [1].
 */
public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {
    private static Term fc1b;
    public static Term de1b;
    private static Term spareModel;
    public static Term altModel;
    public static Term extraModel;
    private static Term de1w;
    private static final String[] blockSideNames;
    public JPanel panel = new JPanel(new BorderLayout());
    public JCheckBox newCheckBox = CheckBoxFactory.create("New");
    public JCheckBox remanufacturedCheckBox = CheckBoxFactory.create("Remanufactured");
    public JCheckBox[] conditionCheckBoxes = {newCheckBox, altConditionCheckBox, remanufacturedCheckBox, extraConditionCheckBox};
    public JCheckBox singleWingCheckBox = CheckBoxFactory.create("Single Wing");
    public JCheckBox doubleWingCheckBox = CheckBoxFactory.create("Double Wing");
    public JCheckBox nonreversibleCheckBox = CheckBoxFactory.create("Nonreversible");
    public JCheckBox reusableCheckBox = CheckBoxFactory.create("Reusable");
    public JCheckBox singleUseCheckBox = CheckBoxFactory.create("Single Use");
    private PartListView blockSelector = new PartListView(56400);
    private DoubleArrayModel lengthCounter = new DoubleArrayModel(57000);
    public Millimeter lengthField = new Millimeter(5.0, 500.0, false, "Length: ", 48.0);
    private TextOption noteOption = new TextOption(10600, "none");
    private FastenerOptions auxiliaryOptions = new FastenerOptions(58200);
    private FastenerOptions alternateOptions = new FastenerOptions(57700);
    private ArrayList items = new ArrayList<>();
    private PartListView structureSelector = new PartListView(56300, 1);
    private FastenerOptions sectionCounts = new FastenerOptions(56100);
    private FastenerOptions sectionSizes = new FastenerOptions(56200);
    private FastenerOptions primaryParam = new FastenerOptions(56800);
    private FastenerOptions secondaryParam = new FastenerOptions(56900);
    public RackDesigner rackDesigner;

    /**
     * Returns null unless outlines are enabled and at least one outline is built. Slot 0 holds the
     * width outline and slot 1 the length outline, and a side that is not outlined leaves its slot
     * null.
     */
    private double[][][] buildOutlines() {
        double[][][] outlines = null;
        if (BoardSettings.isOutlineEnabled()) {
            double[][] widthOutline = shiftedOutline(rackDesigner.isWidthOutlined(), getBottomRailSpanAlt(), getWidthValue(true));
            double[][] lengthOutline = shiftedOutline(rackDesigner.isLengthOutlined(), getTopRailSpan(), getLengthValue(true));
            if (widthOutline != null || lengthOutline != null) {
                if (rackDesigner.isWidthOutlined()) {
                    if (rackDesigner.isLengthOutlined()) {
                        outlines = new double[2][][];
                        outlines[0] = widthOutline;
                        outlines[1] = lengthOutline;
                    } else if (widthOutline != null) {
                        outlines = new double[2][][];
                        outlines[0] = widthOutline;
                    }
                } else if (rackDesigner.isLengthOutlined() && widthOutline == null) {
                    outlines = new double[2][][];
                    outlines[0] = widthOutline;
                    outlines[1] = lengthOutline;
                }
            }
        }
        return outlines;
    }

    // Centres the positions around zero before building the outline.
    private double[][] shiftedOutline(boolean enabled, double[] positions, double size) {
        // Subtracts half of size from each entry of the caller's array in place, so {0, 1000} with
        // size 1000 becomes {-500, 500}. A size of 0 leaves the array as is. When not enabled, it
        // returns null and leaves positions untouched.
        double[][] outline = null;
        if (enabled) {
            double half = size * 0.5;
            for (int i = 0; i < positions.length; i++) {
                positions[i] -= half;
            }
            return rackDesigner.outline(enabled, positions);
        }
        return outline;
    }

    private double[][] buildLowerOutline() {
        double[][] outline = null;
        if (ComponentBoards.isOutlineEnabled()) {
            outline = shiftedOutline(rackDesigner.isWidthOutlined(), AnalysisSettings.profile(), 0.0);
        }
        return outline;
    }

    /**
     * Returns null for the lower side and whenever the upper side is not limited. Otherwise it
     * returns one result per mirror case, chosen by classifyCase.
     */
    public final double[][][] getLimits(boolean upper) {
        double[][][][] limits = null;
        if (upper) {
            if (BoardSettings.isUpperLimited()) {
                limits = buildWingCases();
            }
        } else if (ComponentBoards.isLowerLimited()) {
            // the lower cases are built here but not used
            buildTailCases();
        }

        double[][][] blocks = null;
        if (limits != null) {
            int idx = classifyCase(upper, limits);
            switch (idx) {
                case 0: {
                    blocks = fillMinimums(limits);
                    break;
                }
                case 1: {
                    blocks = computeLimits(upper, limits);
                    break;
                }
                case 2: {
                    // Aligned limits also fill slots 3 onward, while the plain ones set only slots
                    // 0 and 1.
                    blocks = BoardSettings.isUpperAligned() ? computeAlignedLimits(upper, limits) : computeLimits(upper, limits);
                    break;
                }
            }
        }

        return blocks;
    }

    private double[][][] selectLimits(boolean upper, double[][][][] limits) {
        double[][][] blocks = null;
        if (limits != null) {
            int idx = getCaseIndex(upper);

            boolean stringent, compact;
            if (upper) {
                stringent = BoardSettings.isUpperLimited();
                compact = BoardSettings.isUpperAligned();
            } else {
                stringent = ComponentBoards.isLowerLimited();
                compact = ComponentBoards.isLowerAligned();
            }

            // A side that is not limited gives 3, which matches no case and leaves the result
            // null. A limited side keeps index 0, keeps index 2 only when compact, and falls back
            // to 1 otherwise. Case 2 is therefore reached only with compact set.
            int v = stringent ? (idx == 0 || compact ? idx : 1) : 3;

            switch (v) {
                case 0: {
                    blocks = fillMinimums(limits);
                    break;
                }
                case 1: {
                    blocks = computeLimits(upper, limits);
                    break;
                }
                case 2: {
                    blocks = compact ? computeAlignedLimits(upper, limits) : computeLimits(upper, limits);
                    break;
                }
            }
        }

        return blocks;
    }

    /**
     * Reads the first value of each slot in all four mirror cases. mid is 2 for upper cases and 1
     * for lower ones, so upper cases need at least three slots and lower cases at least two.
     */
    private int classifyCase(boolean upper, double[][][][] limits) {
        // per case: 0 if no earlier span starts before the middle one, 1 if one does,
        // 2 if a later span does as well; the smallest value over all cases is returned

        int mid = upper ? 2 : 1;
        int result = 2;

        for (int s = 0; s < 2; s++) {
            for (int e = 0; e < 2; e++) {
                double[][] limRef = limits[s][e];
                double v = limRef[mid][0];
                boolean gt = false;

                for (int i = 0; i < mid; i++) {
                    // An earlier slot counts only when it starts more than 0.1 below the middle
                    // one. With the middle at 10.0, a start of 9.95 does not count but 9.85 does.
                    gt |= (limRef[i][0] + 0.1 < v);
                }

                int localResult = 0;
                if (gt) {
                    localResult = 1;
                    for (int k = mid + 1; k < limRef.length; k++) {
                        if (limRef[k][0] + 0.1 < v) {
                            localResult = 2;
                        }
                    }
                }

                // One case scoring 0 makes the whole result 0, and 2 is returned only if every
                // case scores 2.
                result = Math.min(result, localResult);
            }
        }

        return result;
    }

    /**
     * Works like computeLimits, but upper cases also set slots 3 onward to one shared minimum, and
     * slot 2 stays 0.0.
     */
    private static double[][][] computeAlignedLimits(boolean upper, double[][][][] limits) {
        double[][][] links = new double[2][2][];

        if (upper) {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];

                    double common = Math.min(localLength[0][1], localLength[2][0]);
                    common = Math.min(Math.min(localLength[1][1], common), localLength[1][1]);

                    double[] result = new double[localLength.length];
                    links[s][e] = result;

                    result[0] = result[1] = common;
                    if (2 < result.length) {
                        double v = localLength[2][0];
                        for (int i = 3; i < localLength.length; i++) {
                            v = Math.min(localLength[i][1], v);
                        }
                        Arrays.fill(result, 3, result.length, v);
                    }
                }
            }
        } else {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];
                    double v = Math.min(localLength[0][1], localLength[1][0]);

                    double[] result = new double[localLength.length];
                    result[0] = v;
                    if (1 < localLength.length) {
                        result[2] = Math.min(localLength[2][1], localLength[1][0]);
                    }

                    links[s][e] = result;
                }
            }
        }

        return links;
    }

    /**
     * Sets only slots 0 and 1 for upper cases and slot 0 for lower ones; all other slots stay 0.0.
     * The upper value reads the first three slots, so upper cases need at least three.
     */
    private static double[][][] computeLimits(boolean upper, double[][][][] limits) {
        double[][][] links = new double[2][2][];

        if (upper) {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];
                    double common = Math.min(
                        Math.min(localLength[0][1], localLength[2][0]), localLength[1][1]);

                    double[] result = new double[localLength.length];
                    links[s][e] = result;

                    result[0] = result[1] = common;
                }
            }
        } else {
            for (int s = 0; s < 2; s++) {
                for (int e = 0; e < 2; e++) {
                    double[][] localLength = limits[s][e];
                    double v = Math.min(localLength[0][1], localLength[1][0]);

                    double[] result = new double[localLength.length];
                    result[0] = v;

                    links[s][e] = result;
                }
            }
        }

        return links;
    }

    /**
     * Fills every slot of each case with the smallest second value over that case's slots, so {40,
     * 25, 60} gives {25, 25, 25}. A case with no slots gives an empty array.
     */
    private static double[][][] fillMinimums(double[][][][] limits) {
        double[][][] lengthBlocks = new double[2][2][];

        for (int s = 0; s < 2; s++) {
            for (int e = 0; e < 2; e++) {
                double v = Double.MAX_VALUE;
                double[][] limRef = limits[s][e];
                for (int i = 0; i < limRef.length; i++) {
                    v = Math.min(limRef[i][1], v);
                }

                double[] result = new double[limRef.length];
                Arrays.fill(result, v);

                lengthBlocks[s][e] = result;
            }
        }

        return lengthBlocks;
    }

    public final int getCaseIndex(boolean upper) {
        // Upper cases come from the wing builder and lower cases from the tail builder. The result
        // is classifyCase's 0, 1 or 2.
        double[][][][] limits = upper ? buildWingCases() : buildTailCases();
        if (upper) {
            for (int s = 0; s < limits.length; s++) {
                double[][][] l2 = limits[s];
                for (int e = 0; e < l2.length; e++) {
                    double[][] localLength = l2[e];
                    for (int k = 0; k < localLength.length; k++) {
                        if (localLength[k] == null) {
                            buildWingCases();
                        }
                    }
                }
            }
        }

        return classifyCase(upper, limits);
    }

    /**
     * Builds the lower limit cases in the same [s][e][slot] shape. There are two slots with a top
     * deck and three without. Slots 0 and 1 depend only on s: slot 0 is mirrored along the length
     * and slot 1 across the width.
     */
    private double[][][][] buildTailCases() {
        int tailSize = hasTopDeck() ? 2 : 3;
        double[][][][] tailCases = new double[2][2][tailSize][];

        double fullWidth = getWidthValue(false);
        double fullLength = getLengthValue(false);

        double[] seedLeft = ComponentBoards.baseBoards.positions();
        double[] seedLeft1 = copyPair(seedLeft);
        double[] wv = new double[]{0.0, fullWidth};

        tailCases[0][0][0] = combineSpans(seedLeft1, wv);
        tailCases[0][1][0] = combineSpans(seedLeft1, wv);

        double[] seedRight = mirrorPair(fullLength, seedLeft);
        tailCases[1][0][0] = combineSpans(seedRight, wv);
        tailCases[1][1][0] = combineSpans(seedRight, wv);

        double[] seedLeft2 = ComponentBoards.edgeSpan();
        seedLeft2[1] = fullLength - seedLeft2[1];
        double[] seedLeft3 = AnalysisSettings.crossBoards.positions();
        double[] seedLeft4 = copyPair(seedLeft3);

        tailCases[0][0][1] = combineSpans(seedLeft2, seedLeft4);
        tailCases[0][1][1] = combineSpans(seedLeft2, seedLeft4);

        double[] seedRight3 = mirrorPair(fullWidth, seedLeft3);
        tailCases[1][0][1] = combineSpans(seedLeft2, seedRight3);
        tailCases[1][1][1] = combineSpans(seedLeft2, seedRight3);

        if (2 < tailSize) {
            // Slot 2 widens the cross-board range by the leading and trailing overhangs. It reuses
            // seedRight3 after slot 1 has been built from it.
            seedRight3[0] = seedLeft3[0] - ComponentBoards.leadingOverhang();
            seedRight3[1] = seedLeft3[seedLeft3.length - 1] + ComponentBoards.trailingOverhang();

            double[] seedLeft5 = ComponentBoards.sideBoards.positions();
            double[] seedLeft6 = copyPair(seedLeft5);

            tailCases[0][0][2] = combineSpans(seedLeft6, seedRight3);
            tailCases[1][0][2] = combineSpans(mirrorPair(fullLength, seedLeft5), seedRight3);

            // Reflects the span across the width; temp keeps the old start until the new end is
            // written. With width 1200, {100, 300} becomes {900, 1100}.
            double temp = fullWidth - seedRight3[0];
            seedRight3[0] = fullWidth - seedRight3[1];
            seedRight3[1] = temp;

            tailCases[0][1][2] = combineSpans(seedLeft6, seedRight3);
            tailCases[1][1][2] = combineSpans(mirrorPair(fullLength, seedLeft5), seedRight3);
        }
        return tailCases;
    }

    /**
     * Builds the upper limit cases as [s][e][slot]. Slots 0 to 2 are always filled. Types 0 to 3
     * also fill slot 3, and types 4 to 6 fill slots 3 and 4, so slotCount must allow that many or
     * the writes below fail. Slot 0 is the same for both e, and slot 1 is the same for both s.
     */
    private double[][][][] buildWingCases() {
        double[][][][] targetCases = new double[2][2][BlockRules.slotCount(blockSelector.getSelected())][];

        double fullWidth = getWidthValue(true);
        double fullLength = getLengthValue(true);

        double[] slopeBase = getStringerSpans();
        double[] slopeBase1 = copyPair(slopeBase);
        double[] wv = new double[]{0.0, fullWidth};

        targetCases[0][0][0] = combineSpans(slopeBase1, wv);
        targetCases[0][1][0] = combineSpans(slopeBase1, wv);

        double[] slopeBase2 = mirrorPair(fullLength, slopeBase);
        targetCases[1][0][0] = combineSpans(slopeBase2, wv);
        targetCases[1][1][0] = combineSpans(slopeBase2, wv);

        double[] slopeBaseBottom = getDeckSpans();
        double[] h3CopyBottom = copyPair(slopeBaseBottom);
        double[] length2 = BoardSettings.lengthSpan(getLengthValue(true));

        targetCases[0][0][1] = combineSpans(length2, h3CopyBottom);
        targetCases[1][0][1] = combineSpans(length2, h3CopyBottom);

        double[] h3HorizontallyMirrored = mirrorPair(fullWidth, slopeBaseBottom);
        targetCases[0][1][1] = combineSpans(length2, h3HorizontallyMirrored);
        targetCases[1][1][1] = combineSpans(length2, h3HorizontallyMirrored);

        double[] slopeTop = getTopRailSpan();
        double[] slopeBottom = getBottomRailSpanAlt();

        double[] slopeTopCopy = copyPair(slopeTop);
        double[] slopeBottomCopy = copyPair(slopeBottom);

        targetCases[0][0][2] = combineSpans(slopeTopCopy, slopeBottomCopy);
        targetCases[1][0][2] = combineSpans(mirrorPair(fullLength, slopeTop), slopeBottomCopy);

        double[] slopeBottomCopyMirror = mirrorPair(fullWidth, slopeBottom);
        targetCases[0][1][2] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
        targetCases[1][1][2] = combineSpans(mirrorPair(fullLength, slopeTop), slopeBottomCopyMirror);

        double[] slopeNew, slopeAlt, r2;

        switch (blockSelector.getSelected()) {
            case 0: {
                double[] lvv = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lvv[0], slopeTop, BoardSettings.lengthOffset);
                slopeTopCopy[0] = slopeTop[0];
                slopeTopCopy[1] = slopeNew[0];
                slopeBottomCopyMirror[0] = slopeBottom[0];
                slopeBottomCopyMirror[1] = slopeBottom[slopeBottom.length - 1];
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[0][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, slopeBottomCopyMirror));

                slopeTopCopy[1] = fullLength - slopeTopCopy[1] - lvv[0];
                slopeTopCopy[0] = fullLength - slopeTop[slopeTop.length - 1];
                targetCases[1][0][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, slopeBottomCopyMirror));
                break;
            }
            case 1: {
                double[] lvv = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lvv[0], slopeBottom, BoardSettings.widthOffset);
                slopeTopCopy[0] = slopeTop[0];
                slopeTopCopy[1] = slopeTop[slopeTop.length - 1];
                slopeBottomCopyMirror[0] = slopeBottom[0];
                slopeBottomCopyMirror[1] = slopeNew[0];
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[1][0][3] = combineSpans(mirrorPair(fullLength, slopeTopCopy), slopeBottomCopyMirror);

                slopeBottomCopyMirror[0] = fullWidth - slopeBottom[slopeBottom.length - 1];
                slopeBottomCopyMirror[1] = fullWidth - slopeNew[1];
                targetCases[0][1][3] = combineSpans(slopeTopCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(mirrorPair(fullLength, slopeTopCopy), slopeBottomCopyMirror);
                break;
            }
            case 2: {
                double[] lvv = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lvv[0], slopeTop, BoardSettings.lengthOffset);
                slopeTopCopy[0] = slopeNew[0];
                slopeTopCopy[1] = slopeNew[1];

                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[0][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));

                // Mirrors the run along the length, reading the old start before it is
                // overwritten. With length 1200 and run {65, 315} of length 250, the end becomes
                // 1135 and the start 885.
                slopeTopCopy[1] = fullLength - slopeTopCopy[0];
                slopeTopCopy[0] = slopeTopCopy[1] - lvv[0];
                targetCases[1][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[1][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));
                break;
            }
            case 3: {
                double[] lvv = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lvv[0], slopeBottom, BoardSettings.widthOffset);
                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);

                slopeBottomCopyMirror[0] = slopeNew[0];
                slopeBottomCopyMirror[1] = slopeNew[1];
                targetCases[0][0][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][0][3] = combineSpans(mirrorPair(fullLength, r2), slopeBottomCopyMirror);

                // Mirrors the run across the width in the same order as along the length: the new
                // end comes from the old start, then the start is the end minus the run length.
                slopeBottomCopyMirror[1] = fullWidth - slopeBottomCopyMirror[0];
                slopeBottomCopyMirror[0] = slopeBottomCopyMirror[1] - lvv[0];
                targetCases[0][1][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(mirrorPair(fullLength, r2), slopeBottomCopyMirror);
                break;
            }
            case 4: {
                // Types 4 and 5 read a second run length, so lengthCounter needs at least two
                // values here; the other types read only the first.
                double[] lvv = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lvv[0], slopeTop, BoardSettings.lengthOffset);
                slopeTopCopy[0] = slopeNew[0];
                slopeTopCopy[1] = slopeNew[1];

                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);
                targetCases[0][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[0][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));

                slopeTopCopy[1] = fullLength - slopeTopCopy[0];
                slopeTopCopy[0] = slopeTopCopy[1] - lvv[0];
                targetCases[1][0][3] = combineSpans(slopeTopCopy, slopeBottomCopy);
                targetCases[1][1][3] = combineSpans(slopeTopCopy, mirrorPair(fullWidth, r2));

                slopeAlt = computeEndPoints(lvv[1], slopeBottom, BoardSettings.widthOffset);
                double[] landing = getLandingSpansAlt();
                double[] landingCopy = copyPair(landing);

                slopeBottomCopy[0] = slopeAlt[0];
                slopeBottomCopy[1] = slopeAlt[1];
                targetCases[0][0][4] = combineSpans(landingCopy, slopeBottomCopy);
                targetCases[1][0][4] = combineSpans(mirrorPair(fullLength, landingCopy), slopeBottomCopy);

                slopeBottomCopy[1] = fullWidth - slopeBottomCopy[0];
                slopeBottomCopy[0] = slopeBottomCopy[1] - lvv[1];
                targetCases[0][1][4] = combineSpans(landingCopy, slopeBottomCopy);
                targetCases[1][1][4] = combineSpans(mirrorPair(fullLength, landingCopy), slopeBottomCopy);
                break;
            }
            case 5: {
                double[] lvv = this.lengthCounter.getValues();
                slopeNew = computeEndPoints(lvv[0], slopeBottom, BoardSettings.widthOffset);
                r2 = getBottomRailSpan();
                slopeBottomCopy = copyPair(r2);

                slopeBottomCopyMirror[0] = slopeNew[0];
                slopeBottomCopyMirror[1] = slopeNew[1];
                targetCases[0][0][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][0][3] = combineSpans(mirrorPair(fullLength, slopeBottomCopy), slopeBottomCopyMirror);

                slopeBottomCopyMirror[1] = fullWidth - slopeBottomCopyMirror[0];
                slopeBottomCopyMirror[0] = slopeBottomCopyMirror[1] - lvv[0];
                targetCases[0][1][3] = combineSpans(slopeBottomCopy, slopeBottomCopyMirror);
                targetCases[1][1][3] = combineSpans(mirrorPair(fullLength, slopeBottomCopy), slopeBottomCopyMirror);

                slopeAlt = computeEndPoints(lvv[1], slopeTop, BoardSettings.lengthOffset);
                slopeBottomCopy[0] = slopeAlt[0];
                slopeBottomCopy[1] = slopeAlt[1];

                double[] secondRail = getBottomRailSpan();
                double[] secondRailCopy = copyPair(secondRail);
                targetCases[0][0][4] = combineSpans(slopeBottomCopy, secondRailCopy);
                targetCases[0][1][4] = combineSpans(slopeBottomCopy, mirrorPair(fullWidth, secondRail));

                slopeBottomCopy[1] = fullLength - slopeBottomCopy[0];
                slopeBottomCopy[0] = slopeBottomCopy[1] - lvv[1];
                targetCases[1][0][4] = combineSpans(slopeBottomCopy, secondRailCopy);
                targetCases[1][1][4] = combineSpans(slopeBottomCopy, mirrorPair(fullWidth, secondRail));
                break;
            }
            case 6: {
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        // For type 6, slots 3 and 4 repeat slots 1 and 0.
                        targetCases[i][j][3] = AppUtils.cloneDoubles(targetCases[i][j][1]);
                        targetCases[i][j][4] = AppUtils.cloneDoubles(targetCases[i][j][0]);
                    }
                }
                break;
            }
        }

        return targetCases;
    }

    /**
     * Centres a run of the given length on the span from d's first to last value, then moves it
     * back by the block offset; inner values of d are not read. With d = {100, 300}, length 250
     * and offset 10, the start is 100 - 0.5 * (250 - 200) - 10 = 65, so the run is {65, 315}.
     */
    private static double[] computeEndPoints(double length, double[] d,
        Millimeter block) {
        double[] result = new double[2];
        double vValue = d[d.length - 1] - d[0];
        result[0] = d[0] - .5 * (length - vValue) - block.getValue();
        result[1] = result[0] + length;
        return result;
    }

    /**
     * Starts from the two partition totals and extends them by type. Types 0 and 1 add both
     * parameter sums, types 2 and 3 only the primary one, and types 4 and 5 add the secondary
     * partition totals.
     */
    public final int[] getSpanMeasures() {
        int[] result = new int[2];
        accumulateTotals(getPartitions(), result);

        final int part1 = blockSelector.getSelected();
        switch (part1) {
            case 0:
            case 1: {
                result[0] += sumValues(primaryParam.getValues());
                result[0] += sumValues(secondaryParam.getValues());
                break;
            }
            case 2:
            case 3: {
                result[0] += sumValues(primaryParam.getValues());
                break;
            }
            case 4:
            case 5: {
                accumulateTotals(getSecondaryPartitions(), result);
                break;
            }
            case 6: {
                // Doubles both totals; a total above Integer.MAX_VALUE / 2 wraps negative.
                result[0] <<= 1;
                result[1] <<= 1;
                break;
            }
        }

        return result;
    }

    public final void setType(int type) {
        blockSelector.setSelected(type);

        // Type 6 re-selects the current upper and lower layouts in their boxes.
        boolean isFloor = type == 6;
        if (isFloor) {
            QuanenorLayout dbl = BoardSettings.upperLayout;
            BoardSettings.upperLayoutBox.select(dbl);
            dbl = BoardSettings.lowerLayout;
            BoardSettings.lowerLayoutBox.select(dbl);
        }
    }

    public final int getStructure() {
        return structureSelector.getSelected();
    }

    // Splits a flat list of length-prefixed sections; a malformed list is kept whole as one section.
    private static int[][] splitPartitions(int[] counts, int[] res) {
        // Reads up to four sections, each a count followed by that many values. For example, {2,
        // 5, 6, 1, 7} gives {counts, {5, 6}, {7}}. The split is kept only if the list is used up
        // exactly and yields at least two sections. Otherwise, including an empty list or a fifth
        // section, the result is {counts, res, {}}. Slot 0 is always counts.
        ArrayList sections = new ArrayList();
        int thr = 0;

        for (; thr < res.length && sections.size() < 4; ) {
            int i1 = res[thr];
            // A section is accepted only if its last value, at index thr + i1, lies inside the
            // list. Otherwise thr is pushed past the end, which stops the loop and also fails the
            // exactness test below. A negative count passes this test and then throws
            // NegativeArraySizeException.
            if (thr + i1 < res.length) {
                int[] sp = new int[i1];
                System.arraycopy(res, thr += 1, sp, 0, i1);
                sections.add(sp);
                thr += i1;
            } else {
                thr = 1 + res.length;
            }
        }

        int[][] res2;

        // 1 + sections.size() >= 3 means at least two sections were read.
        if (thr == res.length && 1 + sections.size() >= 3) {
            res2 = new int[1 + sections.size()][];
            for (int i = 1; i < res2.length; i++) {
                res2[i] = (int[]) sections.get(i - 1);
            }
        } else {
            res2 = new int[3][];
            res2[1] = res;
            res2[2] = new int[0];
        }

        res2[0] = counts;

        return res2;
    }

    public final int[] getSectionCounts() {
        return sectionCounts.getValues();
    }

    public final int[][] getPartitions() {
        return splitPartitions(sectionSizes.getValues(), sectionCounts.getValues());
    }

    public final void setPartitions(int[][] sections) {
        // sections[0] goes to sectionSizes and the remaining sections, flattened, go to
        // sectionCounts; getPartitions reads them back in that order.
        sectionSizes.setValues(sections[0]);
        int[] res = flattenPartitions(sections);
        sectionCounts.setValues(res);
    }

    // Writes every section after the first as its length followed by its values.
    private static int[] flattenPartitions(int[][] sections) {
        // Reserves one length slot per section after the first, plus that section's values;
        // sections[0] is not written. For example, {counts, {5, 6}, {7}} becomes {2, 5, 6, 1, 7},
        // which splitPartitions turns back into the same sections when there are two to four of
        // them.
        int sum = sections.length - 1;
        for (int i = 1; i < sections.length; i++) {
            sum += sections[i].length;
        }
        int[] res = new int[sum];

        for (int i = 1, h = 0; i < sections.length; i++) {
            int j1 = sections[i].length;
            res[h++] = j1;

            System.arraycopy(sections[i], 0, res, h, j1);
            h += j1;
        }
        return res;
    }

    public final int[][] getSecondaryPartitions() {
        return splitPartitions(secondaryParam.getValues(), primaryParam.getValues());
    }

    public final void setSecondaryPartitions(int[][] sections) {
        setTreadDepths(sections[0]);
        int[] res = flattenPartitions(sections);
        setRiserHeights(res);
    }

    public final int[] getSizes() {
        return sectionSizes.getValues();
    }
}
