package app.pallet3;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.BitSet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import app.license.AppUtils;
import app.deck.AppTools;
import app.deck.PalletColorPanel;
import app.design.PalletDesigner;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.model.DesignModel;
import app.stringer.BalanceOverlay;
import app.stringer.BlockMath;
import app.stringer.FastenerPanel;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.FlagArrays;
import app.geometry.Segment2;
import format2.FieldValidator;

/**
 * Pallet design panel: holds the design controls and turns them into the
 * positioned segments of the deck.
 */
public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {
	public static DesignModel primaryModel;
	public static DesignModel secondaryModel;
	private static final String[] stringTable;

	public JPanel topPanel = new JPanel(new BorderLayout());
	public JPanel bottomPanel = new JPanel(new BorderLayout());

	/** Section labels. */
	private JLabel topStringerBoardsLabel = new JLabel("Top Stringer Boards");
	private JLabel topFastenerLabel = new JLabel("     Top Fasteners");
	private JLabel fastenersLabel = new JLabel("Fasteners");
	private JLabel perimeterBoardsLabel = new JLabel("Perimeter Boards");

	/** Design attribute checkboxes. */
	public JCheckBox newCheck = CheckBoxFactory.create("New");
	public JCheckBox[] checkBoxes = new JCheckBox[]{newCheck, comboCheck, remanufacturedCheck, repairedCheck};
	public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");
	public JCheckBox reversibleCheck = CheckBoxFactory.create("Reversible");
	public JCheckBox singleUseCheck = CheckBoxFactory.create("Single Use");
	public JCheckBox reusableCheck2 = CheckBoxFactory.create("Reusable");

	/** Names returned for the combo box entries. */
	private static String[] comboNames;

	public JComboBox lumberCombo = new JComboBox<String>(comboItems);
	public JComboBox altCombo = new JComboBox<String>(comboItems);

	private CountListener blockSelector = new CountListener(56400);

	private DoubleArrayModel lengthCounter = new DoubleArrayModel(57000);
	private FastenerOptions fastenerSelector = new FastenerOptions(58200);

	private ArrayList columnList = new ArrayList();

	/** Decides which of the two combo boxes is the active one. */
	private ButtonRule blockModeRule = new ButtonRule(5305, blockPerimeterButton);

	private PalletDesigner controller;

	/**
	 * Values are read as (start, end) pairs, so an odd-length array throws on values[i + 1]; each
	 * pair becomes one segment indexed i / 2.
	 */
	private void addStraight(int kind, double low, double high, double[] values, BalanceOverlay overlay, ArrayList list) {
		int baseIndex = list.size();
		Segment2 segment = null;
		for(int i = 0; i < values.length; i += 2) {
			segment = new Segment2(kind, low, high, values[i], values[i + 1]);
			segment.setOverlay(overlay);
			segment.setIndex(i / 2);
			segment.setParity(true, i / 2);
			list.add(segment);
		}
		// baseIndex is the list size from before the loop, so the range covers only the segments
		// added by this call.
		addSpanRange(baseIndex, list);
	}

	/**
	 * Flags split into parts: the low byte (flags & 0xFF) goes to every segment, while 768 (0x300)
	 * is added when a pair's first value is marked and 3072 (0xC00) when its second is. For
	 * example flags 0x305 gives 0x305 to segments whose first value is marked and 0x005 to the
	 * rest.
	 */
	private void addMasked(double[] lengths, int flags, double[] baseExtents, int kind, double low, double high, double[] values, ArrayList list) {
		// Every segment from this call receives the same cc array.
		double[] cc = AppUtils.cloneDoubles(baseExtents);
		int baseIndex = list.size();
		Segment2 segment = null;
		int bits4 = flags & 0xFF;
		// With none of bits 8 to 11 set, masks are not computed and segments get no lengths array.
		if((flags & 3840) == 0) {
			for(int i = 0; i < values.length; i += 2) {
				segment = new Segment2(kind, values[i], values[i + 1], low, high, bits4, cc, i, values);
				segment.setIndex(i / 2);
				list.add(segment);
			}
		} else {
			boolean[] masks = FlagArrays.flagsFor(values);
			int bits1 = flags & 768;
			int bits2 = flags & 3072;
			for(int i = 0; i < values.length; i += 2) {
				int bits3 = bits4;
				if(masks[i]) {
					bits3 |= bits1;
				}
				if(masks[i + 1]) {
					bits3 |= bits2;
				}
				segment = new Segment2(kind, values[i], values[i + 1], low, high, bits3, cc, i, values);
				segment.setIndex(i / 2);
				segment.lengths = lengths;
				list.add(segment);
			}
		}
		addSpanRange(baseIndex, list);
	}

	/**
	 * Segments built here always have kind 5, which applyLayer selects in modes 4 to 6; the value
	 * pair comes first here, whereas addStraight passes low and high first.
	 */
	private void addPlain(int kind, double low, double high, double[] values, BalanceOverlay overlay, ArrayList list) {
		int baseIndex = list.size();
		Segment2 neighbor = null;
		for(int i = 0; i < values.length; i += 2) {
			neighbor = new Segment2(5, values[i], values[i + 1], low, high);
			neighbor.setIndex(i / 2);
			neighbor.setOverlay(overlay);
			neighbor.setParity(false, i / 2);
			list.add(neighbor);
		}
		addSpanRange(baseIndex, list);
	}

	/**
	 * Same pairing rule as addMasked: flagA is added for a marked first value and flagB for a
	 * marked second value, on top of bits.
	 */
	private void addFlagged(int flagA, int flagB, int bits, double[] baseExtents, int kind, double low, double high, double[] values, BalanceOverlay overlay, ArrayList list) {
		double[] cc = AppUtils.cloneDoubles(baseExtents);
		int baseIndex = list.size();
		Segment2 segment = null;
		boolean[] masks = FlagArrays.flagsFor(values);
		for(int i = 0; i < values.length; i += 2) {
			int bits3 = bits;
			if(masks[i]) {
				bits3 |= flagA;
			}
			if(masks[i + 1]) {
				bits3 |= flagB;
			}
			segment = new Segment2(kind, values[i], values[i + 1], low, high, bits3, cc, i, values);
			segment.setIndex(i / 2);
			segment.applyOverlay(overlay);
			list.add(segment);
		}
		addSpanRange(baseIndex, list);
	}

	/** Returns the model's values, or a two-value span in the requested order. */
	private double[] spanOf(boolean developerMode, boolean reversed, double start, double end) {
		double[] span;
		if(developerMode) {
			span = lengthCounter.values();
		} else {
			span = new double[2];
			if(reversed) {
				span[0] = end;
				span[1] = start;
			} else {
				span[1] = end;
				span[0] = start;
			}
		}
		return span;
	}

	/**
	 * Returns the sizes for the given mode.
	 */
	public final double[] sizesFor(boolean developerMode, int mode) {
		double[] sizes;
		if(developerMode) {
			sizes = lengthCounter.values();
		} else {
			sizes = new double[2];
			switch(mode) {
				case 0:
					sizes = BlockMath.computeEndBlocks(span(DeckSpacing.lengthSpacing.offsets()), span(DeckSpacing.widthSpacing.offsets()), DeckSpacing.lengthSpacing.totalAt(0));
					break;
				case 1:
					sizes = BlockMath.computeEndBlocks(DeckSpacing.widthSpacing.total(), DeckSpacing.lengthSpacing.total(), DeckSpacing.widthSpacing.totalAt(0));
					break;
				case 2:
					sizes = spanOf(developerMode, false, DeckSpacing.lengthSpacing.total(), DeckSpacing.widthSpacing.total());
					break;
				case 3:
					sizes = spanOf(developerMode, true, DeckSpacing.lengthSpacing.total(), DeckSpacing.widthSpacing.total());
			}
		}
		return sizes;
	}

	/** Running sums of the spacings, measured from the centre. */
	public final double[] centeredOffsets(int index) {
		double[] offsets = spacingsFor(index);
		double[] cumulative = new double[1 + offsets.length];
		System.arraycopy(offsets, 0, cumulative, 1, offsets.length);
		for(int j = 1; j < cumulative.length; j++) {
			cumulative[j] += cumulative[j - 1];
		}
		double length = 0.5*cumulative[cumulative.length - 1];
		for(int j = 0; j < cumulative.length; j++) {
			cumulative[j] = length - cumulative[j];
		}
		return cumulative;
	}

	public final double[] defaultOffsets() {
		return centeredOffsets(blockSelector.count());
	}

	/**
	 * Applies the overlays of the given mode to the segments.
	 */
	public final void applyLayer(boolean isUserMode, int mode, Segment2[] segments) {
		int i;
		BalanceOverlay baseOverlay;
		(baseOverlay = new BalanceOverlay(true, controller, 8, controller.layout)).reset();
		baseOverlay.setExtents(getLengthValue(true), getWidthValue(true));
		for(i = 0; i < segments.length; i++) {
			Segment2 segment;
			if((segment = segments[i]).kind == 1 || segment.kind == 0) {
				segment.applyOverlay(baseOverlay);
			}
		}
		double[] defaultSizes;
		switch(mode) {
			case 0:
				defaultSizes = sizesFor(isUserMode, mode);
				FastenerPanel endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.layout);
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 4) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 1:
				defaultSizes = sizesFor(isUserMode, mode);
				endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.layout);
				// Only the odd fastener modes, 1 and 3, reset the panel before use.
				endOverlay.reset();
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 4) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 2:
				defaultSizes = sizesFor(isUserMode, mode);
				endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.layout);
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 3) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 3:
				defaultSizes = sizesFor(isUserMode, mode);
				endOverlay = new FastenerPanel(isUserMode, defaultSizes, controller, mode, controller.layout);
				endOverlay.reset();
				endOverlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment = segments[i];
					if(segment.kind == 3) {
						segment.applyFasteners(endOverlay);
					}
				}
				break;
			case 4:
			case 6:
				BalanceOverlay overlay;
				(overlay = new BalanceOverlay(isUserMode, controller, mode, controller.layout)).reset();
				overlay.setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment;
					if((segment = segments[i]).kind == 5 || segment.kind == 6) {
						segments[i].applyOverlay(overlay);
					}
				}
				break;
			case 5:
				lengthCounter.values();
				(overlay = new BalanceOverlay(isUserMode, controller, mode, controller.layout)).setExtents(getLengthValue(true), getWidthValue(true));
				for(i = 0; i < segments.length; i++) {
					Segment2 segment;
					if((segment = segments[i]).kind == 5 || segment.kind == 6) {
						segments[i].applyOverlay(overlay);
					}
				}
		}

	}

	/**
	 * The array must not be empty; the result is the distance from the first offset to the last.
	 */
	private static double span(double[] offsets) {
		return offsets[offsets.length - 1] - offsets[0];
	}

	/**
	 * Builds the deck segments from the current settings and applies the
	 * computed loads, heights and coloring to them.
	 * @return the deck segments
	 */
	public final Segment2[] buildSegments() {
		AnalysisSettings.instance.setWidth(getWidthValue(false));
		AnalysisSettings.instance.clear();
		if(reversibleCheck.isSelected()) {
			ComponentBoards.resetSelection();
		}

		ArrayList segmentList = new ArrayList();
		double halfLength = 0.5*getLengthValue(false);
		double halfWidth = 0.5*getWidthValue(false);
		ComponentBoards.host = this;
		double[] boardSpans = ComponentBoards.source.spans();
		// The stringer boards' extents are {-halfLength, -halfLength, halfLength, halfLength}.
		double[] extents = new double[]{-halfLength, -halfLength, halfLength, halfLength};
		Segment2 segment = null;

		boolean[] masks = null;
		if(reversibleCheck.isSelected()) {
			masks = FlagArrays.flagsFor(boardSpans);
		}

		int bits = 0;
		if(ComponentBoards.stringerToggle.isSelected()) {
			bits = 8;
		}

		int i;
		// Stringer pairs get bit 8 when the stringer toggle is on. With reversible selected they
		// also get 512 for a marked first value and 2048 for a marked second.
		for(i = 0; i < boardSpans.length; i += 2) {
			int bits2 = bits;
			if(masks != null) {
				if(masks[i]) {
					bits2 = bits | 512;
				}

				if(masks[i + 1]) {
					bits2 |= 2048;
				}
			}

			segment = new Segment2(7, boardSpans[i], boardSpans[i + 1], -halfWidth, halfWidth, bits2, extents, i, boardSpans);
			segment.setIndex(i / 2);
			segmentList.add(segment);
		}

		double[] baseSpans = AppUtils.cloneDoubles(extents);
		// Stringer boards are the first entries, so their range starts at 0.
		addSpanRange(0, segmentList);
		double[] lengthSegments = AnalysisSettings.instance.spans();
		double[] bounds = initBounds();
		double[] abuttingBounds = null;
		double[] insets = ComponentBoards.insets();
		AnalysisSettings.setBounds(insets);
		int startIndex;
		// abuttingBounds is set only in this branch; otherwise end boards get null extraLimits,
		// and these segments get no span range.
		if(AnalysisSettings.isEnabled()) {
			BitSet bitSet1 = new BitSet();
			double[][] areaSegments = AnalysisSettings.buildPatterns(bitSet1);

			for(i = 0; i < lengthSegments.length; i += 2) {
				// Length segments run from -halfLength + insets[0] to halfLength - insets[0]; for
				// length 48 and inset 1.5 that is -22.5 to 22.5.
				segment = new Segment2(areaSegments, bitSet1, -halfLength + insets[0], halfLength - insets[0], lengthSegments[i], lengthSegments[i + 1]);
				segment.setIndex(i / 2);
				updateBounds(segment, bounds);
				segmentList.add(segment);
			}

			abuttingBounds = AnalysisSettings.centerOffsets(halfLength);
		} else {
			startIndex = segmentList.size();

			for(i = 0; i < lengthSegments.length; i += 2) {
				segment = new Segment2(8, -halfLength + insets[0], halfLength - insets[0], lengthSegments[i], lengthSegments[i + 1]);
				segment.setIndex(i / 2);
				segmentList.add(segment);
				updateBounds(segment, bounds);
			}

			addSpanRange(startIndex, segmentList);
		}

		// These hold the lowest low and highest high over the length segments.
		AnalysisSettings.minBound = bounds[0];
		AnalysisSettings.maxBound = bounds[1];
		// End boards exist only without a top deck; they reach from the first length segment minus
		// the leading inset to the last plus the trailing inset.
		if(!hasTopDeck()) {
			double top = lengthSegments[0] - ComponentBoards.leadingInset();
			double bottom = lengthSegments[lengthSegments.length - 1] + ComponentBoards.trailingInset();
			if(reversibleCheck.isSelected()) {
				ComponentBoards.endComputer.compute(getLengthValue(false));
			} else {
				ComponentBoards.endComputer.computeWithInsets(getLengthValue(false), ComponentBoards.insets());
			}
			double[] endSpans = ComponentBoards.endComputer.spans();
			if((masks == null || masks.length < endSpans.length) && 1 < endSpans.length) {
				masks = FlagArrays.flagsFor(endSpans);
			}
			if(ComponentBoards.lengthToggle.isSelected()) {
				bits = 8;
			}
			startIndex = segmentList.size();

			for(i = 0; i < endSpans.length; i += 2) {
				int segmentBits = bits;
				// End boards use 256 and 1024 for marked values, unlike the 512 and 2048 used for
				// stringers.
				if(masks[i]) {
					segmentBits = bits | 256;
				}
				if(masks[i + 1]) {
					segmentBits |= 1024;
				}

				segment = new Segment2(10, endSpans[i], endSpans[i + 1], top, bottom, segmentBits, baseSpans, i, endSpans);
				segment.extraLimits = abuttingBounds;
				segment.setIndex(i / 2);
				segmentList.add(segment);
			}

			addSpanRange(startIndex, segmentList);
		}

		AppUtils.cloneDoubles(baseSpans);
		Segment2[] segments = new Segment2[segmentList.size()];
		segmentList.toArray(segments);
		// The first mirrorCount segments link in order to the last mirrorCount. With 10 segments
		// and 3 extras, 0 links to 7, 1 to 8 and 2 to 9.
		if(reversibleCheck.isSelected()) {
			int mirrorCount = ComponentBoards.extra.size();
			startIndex = segments.length - mirrorCount;

			for(int j = 0; j < mirrorCount; startIndex++) {
				segments[j].linkTo(segments[startIndex]);
				++j;
			}
		}

		double twoAreaX = 0.5*getLengthValue(false);
		double twoAreaY = 0.5*getWidthValue(false);
		// The map has one slot per segment group: 3 without a top deck and 2 with one.
		int plusMinus = 3;
		if(hasTopDeck()) {
			plusMinus = 2;
		}

		Segment2[][][] map = new Segment2[2][2][plusMinus];
		BitSet slotSeen = new BitSet();

		int j;
		for(int i1 = 0; i1 < segments.length; ++i1) {
			segment = segments[i1];
			j = Segment2.slotIndex[segment.kind];
			slotSeen.set(j);
			// Each segment is measured at all four (0/1, 0/1) corner pairs.
			segment.measure(0, 0, j, twoAreaX, twoAreaY, map);
			segment.measure(1, 0, j, twoAreaX, twoAreaY, map);
			segment.measure(0, 1, j, twoAreaX, twoAreaY, map);
			segment.measure(1, 1, j, twoAreaX, twoAreaY, map);
		}

		// Loads are computed only when the segments covered as many distinct slots as the map has;
		// otherwise this whole step is skipped.
		if(plusMinus == slotSeen.cardinality()) {
			double[][][][] allDistances = new double[2][2][plusMinus][];
			double[] buffer0 = new double[2];
			double[] buffer1 = new double[2];

			for(int j1 = 0; j1 < 2; ++j1) {
				for(int k1 = 0; k1 < 2; ++k1) {
					for(int l1 = 0; l1 < plusMinus; ++l1) {
						map[j1][k1][l1].measureDistances(j1, k1, twoAreaX, twoAreaY, buffer0, buffer1);
						allDistances[j1][k1][l1] = combineSpans(buffer0, buffer1);
					}
				}
			}

			double[][][] selected = selectLimits(false, allDistances);
			// A null selection leaves the segments without loads.
			if(selected != null) {
				for(j = 0; j < segments.length; ++j) {
					segments[j].applyLoads(selected, twoAreaX, twoAreaY);
				}
			}
		}

		double[][] computed = computeBaseLoads();
		if(computed != null) {
			double heightAllSuppLoadses = ComponentBoards.height();

			for(j = 0; j < segments.length; ++j) {
				segments[j].applyHeights(heightAllSuppLoadses, computed);
			}
		}

		// Coloring runs last, after loads and heights have been applied.
		PalletColorPanel.applyColoringMode(AppTools.alias.getState(), segments);
		return segments;
	}

	/** Name of the selected entry of the active combo box, or an empty string. */
	public final String selectedName() {
		JComboBox source = lumberCombo;
		// When the rule is active the alternate combo box supplies the name.
		if(blockModeRule.isActive()) {
			source = altCombo;
		}

		String name = "";
		int index;
		if((index = source.getSelectedIndex()) > 0 && index < comboNames.length) {
			name = comboNames[index];
		}

		return name;
	}

	private static double[] initBounds() {
		// The minimum starts at Double.MAX_VALUE so the first segment's low replaces it.
		double[] bounds = new double[]{Double.MAX_VALUE, -4.9E-324D};
		return bounds;
	}

	private static void updateBounds(Segment2 segment, double[] bounds) {
		if(segment.low() < bounds[0]) {
			bounds[0] = segment.low();
		}

		if(bounds[1] < segment.high()) {
			bounds[1] = segment.high();
		}

	}

	/**
	 * Uses six zero offsets with the selector's current count.
	 */
	public final Segment2[] defaultSegments() {
		double[] offsets = new double[6];
		return segmentsFor(true, blockSelector.count(), offsets);
	}
}
