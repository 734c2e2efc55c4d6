/*
 * Shows the bottom-board style screen and holds the static helpers that fit the design's
 * dimensions to the chosen arrangement. The constructor takes the design from the owner and
 * snapshots its layout rows. It then builds the west panel and click targets, creates five
 * StyleOptionPanel boxes and preselects the one that matches the current arrangement index.
 * StyleOptionPanel reads and writes the package-visible fields (savedPoints, boardModel,
 * lengthSnapshot, clickTargets and the panels) when the choice changes. applyBoardStyle dispatches
 * on the arrangement index to setEndLengths or setSpanLengths and then to a fit helper. The
 * describe methods and mapStyleIndex turn indices and bit masks into labels and counts, and
 * openNextStep picks the following screen.
 */
package app.stringer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import quanenor.QuanenorLayout;
import format2.Millimeter;
import geom.FontFactory;

public final class BottomBoardStylePanel extends JPanel implements MouseListener {
	private JLabel titleLabel = new JLabel("Select Bottom Board Style");

	/**
	 * Indexed by arrangement index 0 to 7; mapStyleIndex returns the same values for those
	 * indices.
	 */
	public static final int[] boardGroupSizes = { 4, 4, 4, 4, 5, 5, 5, 3 };

	/**
	 * Read only by describeLumber for styles 4 and 5, at index mask minus one, so the 31 entries
	 * cover masks 1 to 31.
	 */
	private static final String[] lumberNames = { "Top Quanenor Lumber",
			"Top Stringerboard Lumber",
			"Top Quanenor & Stringerboard Lumber",
			"Block Lumber",
			"Top Quanenor & Block Lumber",
			"Top Stringerboard & Block Lumber",
			"Block & above Lumber",
			"Bottom Stringerboard Lumber",
			"Top Quanenor & Bottom Stringerboard Lumber",
			"Stringerboard Lumber",
			"Stringerboard & Top Quanenor Lumber",
			"Block & Bottom Stringerboard Lumber",
			"Top Quanenor, Block, & Bottom Stringerboard Lumber",
			"Stringerboard & Block Lumber",
			"All Lumber except Bottom Quanenor",
			"Bottom Quanenor Lumber",
			"Quanenor Lumber",
			"Top Stringerboard & Bottom Quanenor Lumber",
			"Quanenor & Top Stringerboard Lumber",
			"Block & Bottom Quanenor Lumber",
			"Quanenor & Block Lumber",
			"Top Stringerboard, Block, & Bottom Quanenor Lumber",
			"All Lumber except Bottom Stringerboard",
			"Bottom Stringerboard and Quanenor Lumber",
			"Quanenor and Bottom Stringerboard Lumber",
			"Stringerboard and Bottom Quanenor Lumber",
			"All Lumber except Block",
			"Block & below Lumber",
			"All Lumber except Top Stringerboard",
			"All Lumber except Top Quanenor",
			"All Parts"
	};
	private static final String[] shortNames = { "Quanenor", "Stringerboard",
			"Block" };
	/**
	 * Indexed by style / 2, so only styles 0 to 3 get an end-part name; higher styles fall back to
	 * plain wording.
	 */
	private static final String[] endNames = { "Perimeter Base",
			"Uni-directional" };

	public static final int[] styleGroupSizes = { 4, 4, 4, 4, 5, 5, 5, 3 };
	/**
	 * One option panel per name, in this order: panel i covers styles 2i and 2i+1 for i below 3,
	 * and the last two panels cover styles 6 and 7.
	 */
	String[] optionNames = { "Perimeter Outline", "Uni-directional", "Overlap",
			"Reversible", "Skid" };
	/**
	 * Every option check box joins this group, so selecting one deselects the others.
	 */
	ButtonGroup optionGroup = new ButtonGroup();
	private StyleOptionPanel[] optionPanels = new StyleOptionPanel[optionNames.length];
	PalletDesigner owner;
	PalletDesignPanel boardModel;
	JPanel westPanel = null;
	ModeTab[] clickTargets = null;
	JPanel drawPanel = new JPanel();
	JPanel centerPanel = new JPanel(new BorderLayout());
	/**
	 * Landing dimensions cached per arrangement index 0 to 7; the option panels fill an entry on
	 * first use and push it back into the model when that style is shown or chosen again.
	 */
	double[][] savedPoints = new double[8][];

	public BottomBoardStylePanel(PalletDesigner owner) {
		this.owner = owner;
		this.boardModel = owner.getPalletDesign();
		owner.selectedGroup = 23;
		boolean isPallet = boardModel.raiseTo(1);
		// Kept so that each later style change can put the layout rows back through setLayoutRows.
		lengthSnapshot = boardModel.computeLayoutRows();
		this.setLayout(new BorderLayout());
		LoadScreenHelper.addModeTabsFlipped(isPallet, this, drawPanel);
		this.clickTargets = boardModel.layoutPanels(1, drawPanel, this, this);
		this.westPanel = boardModel.createPanel(1, (JLabel) null, (JLabel) null, (MouseListener) this);
		this.add(westPanel, BorderLayout.WEST);
		for (int i = 0; i < optionNames.length; ++i)
			optionPanels[i] = new StyleOptionPanel(this, i);
		// The current dimensions are cached before a box is selected, so refreshContent restores
		// them rather than computing new ones. Index to panel: 0 and 1 go to panel 0, 2 and 3 to
		// panel 1, 4 and 5 to panel 2, 6 to panel 3 (6 - 3) and 7 to panel 4.
		int ti = boardModel.getArrangementIndex();
		savedPoints[ti] = boardModel.getLandingDimensions();
		if (ti < 6)
			optionPanels[ti / 2].selectIndex(ti);
		else
			optionPanels[ti - 3].selectIndex(ti);

		centerPanel.setBackground(Color.WHITE);
		titleLabel
				.setFont(FontFactory.createFont("Serif",
						FontFactory.fontStyle, 26));
		centerPanel.add(SpecificationPanels.centeredRow(titleLabel),
				BorderLayout.NORTH);
		// The two by three grid holds the five panels in reading order, leaving the last cell
		// empty.
		JPanel pp = new JPanel(new GridLayout(2, 3));
		pp.setBackground(Color.WHITE);
		for (int i = 0; i < optionPanels.length; ++i)
			pp.add(optionPanels[i]);
		centerPanel.add(pp, BorderLayout.CENTER);
		this.add(centerPanel, BorderLayout.CENTER);
	}

	/**
	 * Each panel is emptied first because refreshContent adds its children again rather than
	 * replacing them.
	 */
	final void refreshPanels() {
		for (int i = 0; i < optionPanels.length; ++i) {
			optionPanels[i].removeAll();
			optionPanels[i].refreshContent();
		}
		updateUI();
	}

	public static boolean isEven(int i) {
		return (i & 1) == 0;
	}

	/**
	 * Writes widths as the perimeter positions and lengths as the stringer lengths, but only when
	 * the current ones no longer fit. That happens when the counts differ, when the current span
	 * plus the first length exceeds rawSpan, or when a moved board's old and new extents overlap
	 * too little.
	 */
	private static void tryApplyLengths(PalletDesignPanel boardModel,
			double rawSpan, double[] widths, double[] lengths) {
		boolean needUpdate = false;
		double[] currentLengths = boardModel.getStringerLengths();
		if (needUpdate = (currentLengths.length != lengths.length)) {
		} else {
			double[] currentWidths = boardModel.getPerimeterLengths();
			double currentSpan = currentWidths[currentWidths.length - 1]
					- currentWidths[0];
			// Negative means the current span plus the first current length exceeds rawSpan; the
			// 1e-9 tolerance absorbs rounding.
			double unused = rawSpan - currentSpan - currentLengths[0];
			if (needUpdate = unused < -1e-9)
				;
			else
				for (int a = 0; !needUpdate && a < widths.length; ++a) {
					// Only moved positions are tested: the overlap of the old extent (center plus
					// or minus half the current length) and the new one must reach the larger of
					// half the current length and 1.0. Example: old center 10 with length 4 gives
					// [8,12]; new center 11 with length 4 gives [9,13], an overlap of 3, which is
					// at least 2, so no update. New center 13 gives [11,15], an overlap of 1,
					// which forces the update.
					if (currentWidths[a] != widths[a]) {
						double cl = 0.5 * currentLengths[a];
						double l = Math.max(currentWidths[a] - cl, widths[a]
								- 0.5 * lengths[a]);
						double r = Math.min(currentWidths[a] + cl, widths[a]
								+ 0.5 * lengths[a]);
						double spacing = r - l + 1.E-9;
						needUpdate = spacing < Math.max(cl, 1.0);
					}
				}
		}
		if (needUpdate) {
			boardModel.setPerimeterLengths(widths);
			boardModel.setStringerLengths(lengths);
		}
	}

	/**
	 * Same kind of test as tryApplyLengths on other arrays: width values are the current
	 * positions, length values the current lengths, the second bottom-rail set the new positions
	 * and the mid-rail set the new lengths. An update writes the new positions and lengths when
	 * any check fails.
	 */
	public static void applyBoardExtents(PalletDesignPanel boardModel) {
		double[] widths = boardModel.getBottomRailDimensions2();
		double[] lengths = boardModel.getWidthValues();
		double[] stringerLengths = boardModel.getMidRailDimensions();
		boolean needUpdate = false;
		if (needUpdate = (widths.length != lengths.length))
			;
		else {
			double[] currentLengths = boardModel.getLengthValues();
			double totalLength = lengths[lengths.length - 1] - lengths[0];
			// The width value must hold the position span plus half the first and last lengths;
			// e.g. positions 0 and 40 with lengths 4 and 6 need at least 45. Past that, each
			// board's old extent must overlap its new one by at least 1.0.
			if (needUpdate = boardModel.getWidthValue(true) < totalLength
					+ 0.5
					* (currentLengths[0] + currentLengths[currentLengths.length - 1]))
				;
			else
				for (int a = 0; !needUpdate && a < widths.length; ++a) {
					double l = lengths[a] - 0.5 * currentLengths[a];
					double r = l + currentLengths[a];
					double rl = Math
							.max(l, widths[a] - 0.5 * stringerLengths[a]);
					double rr = Math
							.min(r, widths[a] + 0.5 * stringerLengths[a]);
					if (rr - rl < 1.0) {
						needUpdate = true;
					}
				}
		}
		if (needUpdate) {
			boardModel.setWidthValues(widths);
			boardModel.setLengthValues(stringerLengths);
		}
	}

	/**
	 * The top variant passes the width value as the span, the second bottom-rail set as positions
	 * and the mid-rail set as lengths; fitBottomSide passes the length value, the first
	 * bottom-rail set and the top-rail set.
	 */
	private static void fitTopSide(PalletDesignPanel boardModel) {
		tryApplyLengths(boardModel, boardModel.getWidthValue(true),
				boardModel.getBottomRailDimensions2(),
				boardModel.getMidRailDimensions());
	}

	private static void fitBottomSide(PalletDesignPanel boardModel) {
		tryApplyLengths(boardModel, boardModel.getLengthValue(true),
				boardModel.getBottomRailDimensions(),
				boardModel.getTopRailDimensions());
	}

	// Shifts or resizes the scratch layout so that it lies within the
	// landing span around the reference layout.
	private static void fitSideLimits(PalletDesignPanel boardModel, boolean top) {
		QuanenorLayout target = BoardSettings.scratchLayout;
		QuanenorLayout reference = (top ? BoardSettings.topLayout
				: BoardSettings.bottomLayout);
		// With fewer than two pieces there is no extent to fit, so the reference edges are copied
		// as they are.
		if (target.getPieceCount() < 2) {
			target.setEdgesFrom(reference.getEdges());
			return;
		}
		double[] landingDims = boardModel.getLandingDimensions();
		double onside = landingDims[0];
		double rawLeft = reference.getLeftEdgeOf(0);
		double rawRight = reference.getLastCenter();
		// The window is always 2 * onside wide, because overhang adds onside minus half the
		// reference extent on each side. It is centered between the reference's first left edge
		// and its last center.
		double overhang = onside - 0.5 * (rawRight - rawLeft);
		double clearanceL = rawLeft - overhang;
		double clearanceR = rawRight + overhang;
		Millimeter mod = (top ? BoardSettings.topUnits
				: BoardSettings.bottomUnits);
		// The units offset moves the whole window without changing its width.
		double shift = mod.getOffset();
		double left = clearanceL + shift;
		double right = clearanceR + shift;
		double[] pieces = target.getEdges();
		double maxvalL = pieces[0];

		// Edges already inside the window are left untouched.
		if ((pieces[0] < left) || (right < pieces[pieces.length - 1])) {
			double maxvalR = pieces[pieces.length - 1];

			double neededSize = (right - left);
			double currentSize = (maxvalR - maxvalL);
			double extra = neededSize - currentSize;
			double offset;
			// A layout that fits is centered in the window. E.g. window [0,10] with edges -2 to 6
			// (size 8): extra 2, offset 0 + 1 + 2 = 3, so the edges become 1 to 9. A layout that
			// is too wide is first resized to the window width, then shifted by left.
			if (0 <= extra) {
				offset = left + extra * 0.5 - maxvalL;
			} else {
				target.resizeTo(false, (right - left));
				pieces = target.getEdges();
				offset = left;
			}
			for (int a = 0; a < pieces.length; ++a)
				pieces[a] += offset;
			target.setEdgesFrom(pieces);
		}
	}

	/**
	 * Widens the end blocks, up to 2.0, when the gap between the first two
	 * bottom positions is larger than their half widths.
	 *
	 * @return whether the end blocks were changed
	 */
	private static boolean clampEndBlocks(double[] tops, double[] bottoms) {
		// Example: bottoms 0 and 3 with tops 1 and 1 give an incline of 3 - 1 = 2 and an unclipped
		// value of 3, clipped to 2. The first and last entries of tops are changed in place, so
		// the caller must write the array back.
		double uncoveredSpan = bottoms[1] - bottoms[0];
		double incline = uncoveredSpan - 0.5 * (tops[0] + tops[1]);
		boolean Changed;

		if (Changed = (0.0 < incline)) {
			double unclipped = incline + tops[0];
			double clipped = Math.min(unclipped, 2.0);
			JOptionPane
					.showMessageDialog(
							null,
							"The end block blocks have been increased from "
									+ Millimeter.formatLength(tops[0])
									+ " to "
									+ Millimeter.formatLength(clipped)
									+ " because of support  desired for end boards and butted boards.");

			tops[0] = clipped;
			tops[tops.length - 1] = clipped;
		}
		return Changed;
	}

	/**
	 * Only arrangements 0 to 5 change the model; 6, 7 and any other index just return the index.
	 * Cases come in mirrored pairs, with the odd case swapping the top and bottom layouts and rail
	 * sets.
	 */
	public static int applyBoardStyle(PalletDesignPanel boardModel) {

		int ti = boardModel.getArrangementIndex();
		switch (ti) {
		case 0: {
			double[] tops = boardModel.getTopRailDimensions();
			// Because of the short circuit, the end-block check and its dialog run only when the
			// first end block is under 2.0. Writing back is needed since clampEndBlocks edits the
			// array in place.
			if ((tops[0] < 2.0) && clampEndBlocks(tops,
					boardModel.getBottomRailDimensions()))
				boardModel.setTopRailDimensions(tops);

			setEndLengths(BoardSettings.bottomLayout.getSpan(),
					BoardSettings.topLayout.getSpan(), tops, boardModel);

			fitTopSide(boardModel);
		}
			break;
		case 1: {
			double[] tops = boardModel.getMidRailDimensions();

			if ((tops[0] < 2.0)
					&& clampEndBlocks(tops,
							boardModel.getBottomRailDimensions2()))
				boardModel.setMidRailDimensions(tops);
			setEndLengths(BoardSettings.topLayout.getSpan(),
					BoardSettings.bottomLayout.getSpan(), tops, boardModel);

			fitBottomSide(boardModel);
			break;
		}
		case 2:

			setSpanLengths(BoardSettings.bottomLayout.getSpan(),
					boardModel.getLengthValue(true),
					boardModel.getBottomRailSpanAlt(),
					boardModel.getWidthValue(true), boardModel);

			fitTopSide(boardModel);
			break;
		case 3:
			setSpanLengths(BoardSettings.topLayout.getSpan(),
					boardModel.getWidthValue(true),
					boardModel.getTopRailSpan(),
					boardModel.getLengthValue(true), boardModel);

			fitBottomSide(boardModel);
			break;
		case 4:
			setSpanLengths(BoardSettings.bottomLayout.getSpan(),
					boardModel.getLengthValue(true),
					boardModel.getBottomRailSpanAlt(),
					boardModel.getWidthValue(true), boardModel);
			// fitSideLimits reads the first landing value, so it has to run after setSpanLengths
			// has set it.
			fitSideLimits(boardModel, false);

			BoardSettings.applyCase(ti, boardModel);

			break;
		case 5:
			setSpanLengths(BoardSettings.topLayout.getSpan(),
					boardModel.getWidthValue(true),
					boardModel.getTopRailSpan(),
					boardModel.getLengthValue(true), boardModel);
			fitSideLimits(boardModel, true);
			BoardSettings.applyCase(ti, boardModel);
			break;
		default:
			break;
		}
		return ti;
	}

	/**
	 * The first landing value is clamped to [minimum, maximum], and maximum wins if they cross.
	 * The second value is either lowered to bestWidth when that is smaller, or raised to the
	 * smaller of computeSpan and the outer extent when that is larger; otherwise it is kept. E.g.
	 * [5,8] with minimum 6, maximum 10 and bestWidth 7 gives [6,7].
	 */
	private static void setSpanLengths(double minimum, double maximum,
			double[] outerLengths, double bestWidth, PalletDesignPanel model) {
		double[] dd = model.getLandingDimensions();
		// Empty or one-entry arrays are replaced by a new two-entry array whose second value is
		// computeSpan.
		if (dd.length <= 0) {
			dd = new double[2];
			dd[0] = minimum;
			dd[1] = computeSpan(outerLengths, model);

		} else {
			double rv = Math.max(dd[0], minimum);
			double lv = Math.min(rv, maximum);
			if (dd.length < 2) {
				dd = new double[2];
				dd[0] = lv;
				dd[1] = computeSpan(outerLengths, model);
			} else {
				dd[0] = lv;
				double oldValue = dd[1];
				if (bestWidth < oldValue)
					dd[1] = bestWidth;
				else {
					double computed = computeSpan(outerLengths, model);
					double span = outerLengths[outerLengths.length - 1]
							- outerLengths[0];
					double newValue = Math.min(computed, span);
					if (oldValue < newValue)
						dd[1] = newValue;
				}
			}
		}
		model.setLandingDimensions(dd);

	}

	/**
	 * With exactly two outer values per perimeter position, the span is the perimeter extent plus
	 * the first stringer length; any other count uses the outer extent itself.
	 */
	private static double computeSpan(double[] outerLengths,
			PalletDesignPanel model) {
		double span;
		double[] rs, rl = model.getPerimeterLengths();
		if (outerLengths.length != 2 * rl.length)
			span = outerLengths[outerLengths.length - 1] - outerLengths[0];
		else {
			rs = model.getStringerLengths();
			span = (rl[rl.length - 1] - rl[0]) + rs[0];
		}
		return span;
	}

	/**
	 * A mask whose highest bit is beyond the ones named below still counts toward nb; a zero or
	 * negative mask skips the loop with nb 0.
	 */
	public static String describeLumber(int style, int mask) {
		// nb counts the set bits of the mask, gi is the index of the highest one
		int nb = 0, bit = 1, i = 0, gi = 0;
		while (bit <= mask) {
			if ((bit & mask) != 0) {
				++nb;
				gi = i;
			}
			++i;
			bit += bit;
		}
		String lumberName;
		// Styles 4 and 5 look the mask up directly in the full table, which only covers masks 1 to
		// 31.
		if ((style == 4) || (style == 5))
			lumberName = lumberNames[mask - 1];
		else {
			// Other styles treat bits 0 to 2 as the named parts and any higher single bit as the
			// style's end part. E.g. style 2 with mask 8 gives "Uni-directional Lumber", and style
			// 0 with mask 9 gives "Quanenor & Perimeter Base Lumber".
			if (nb == 1) {
				if (gi < 3)
					lumberName = shortNames[gi] + " Lumber";
				else

					lumberName = (style / 2 < endNames.length ? endNames[style / 2] + " " : "") + "Lumber";
			} else if ((mask & 8) == 0) {
				// Without bit 3, three bits mean every named part and two bits name the pair.
				// Anything else, such as mask 0 or bits above 3, gets the end-part exclusion text.
				if (nb == 3)
					lumberName = "Lumber";
				else if (nb == 2) {
					if ((mask & 1) == 0)
						lumberName = "Stringerboard & Block Lumber";
					else if ((mask & 2) == 0)
						lumberName = "Quanenor & Block Lumber";
					else
						lumberName = "Quanenor & Stringerboard Lumber";
				} else
					lumberName = style / 2 < endNames.length ? "All Lumber except "
							+ BottomBoardStylePanel.endNames[style / 2] : "Lumber";

			} else if (nb == 2) {
				// Bit 3 plus one other bit: the lower of bits 0 and 1 names the partner, and Block
				// is used when neither is set.
				int bits = mask;
				String bottomStiff = ((bits & 1) != 0 ? "Quanenor"
						: (bits & 2) != 0 ? "Stringerboard" : "Block");
				lumberName = bottomStiff + " &";
				if (style / 2 < BottomBoardStylePanel.endNames.length)
					lumberName += " " + BottomBoardStylePanel.endNames[style / 2];
				lumberName += " Lumber";
			} else if (nb == 4)
				lumberName = "All Parts";
			else if ((mask & 1) == 0) {
				// Reached with bit 3 set and either three or more than four bits; the text
				// excludes the first missing of bits 0 and 1, or Block when both are present.
				lumberName = "All Lumber except Top Quanenor";
			} else if ((mask & 2) == 0)
				lumberName = "All Lumber except Top Stringerboard";
			else
				lumberName = "All Lumber except Block";

		}
		return lumberName;
	}

	/**
	 * Arrangement indices map to names in pairs, with 4 to 6 sharing one; 7 and any other index
	 * yield null, as in describeButtedBoard and describeEndBoard.
	 */
	public static String describeBaseBoard(int ti) {
		String baseName = null;
		switch (ti) {
		case 0:
		case 1:
			baseName = "Perimeter base board";
			break;
		case 2:
		case 3:
			baseName = "Uni-directional board";
			break;
		case 4:
		case 5:
		case 6:
			baseName = "Bottom quanenor";
			break;
		default:
			break;
		}
		return baseName;
	}

	public static String describeButtedBoard(int ti) {
		String butedName = null;
		switch (ti) {
		case 0:
		case 1: {
			butedName = "Perimeter base butted board";
			break;
		}
		case 2:
		case 3: {
			butedName = "Uni-directional interior board";
			break;
		}
		case 4:
		case 5:
		case 6: {
			butedName = "Bottom end quanenor";
			break;
		}
		default:
			break;
		}
		return butedName;
	}

	public static String describeEndBoard(int ti) {
		String endName = null;
		switch (ti) {
		case 0:
		case 1: {
			endName = "Perimeter end boards";
			break;
		}
		case 2:
		case 3: {
			endName = "Uni-directional exterior board";
			break;
		}
		case 4:
		case 5:
		case 6: {
			endName = "Bottom end quanenor";
			break;
		}
		}
		return endName;
	}

	/**
	 * @param td
	 * @return 5 for styles 4 to 6, 3 for style 7, otherwise 4
	 */
	public static int mapStyleIndex(int td) {
		// Equals boardGroupSizes[td] for td 0 to 7.
		return (td == 4 || td == 5 || td == 6) ? 5
				: ((td == 7) ? 3
						: 4);
	}

	/**
	 * extra is -width when width is at most 4 and 4 - 2 * width above that; e.g. width 3 gives -3
	 * and width 6 gives -8. The second entry passes length through.
	 */
	public static double[] computeEndBlocks(double currentWidth, double length,
			double width) {
		final double extra = 2 * (Math.min(2, 0.5 * width) - width);
		double[] end = new double[2];
		end[0] = currentWidth + extra;
		end[1] = length;
		return end;
	}

	/**
	 * Arrangements 0 to 3 open the fastener screen with their index, 4 and 5 open the balance
	 * overlay with their index, and 6 and 7 share the overlay with 8; any other index opens
	 * nothing.
	 */
	public static void openNextStep(PalletDesigner owner) {
		PalletDesignPanel boardModel = owner.getPalletDesign();
		int arrangement = boardModel.getArrangementIndex();

		switch (arrangement) {
		case 0:
		case 1:
		case 2:
		case 3:
			owner.openPanel(new FastenerPanel(boardModel
					.getArrangementIndex(), owner, -1));
			break;
		case 4:
		case 5:
			BalanceOverlay base = new app.stringer.BalanceOverlay(arrangement, owner, -1);
			owner.openPanel(base);
			break;
		case 6:
		case 7:
			base = new BalanceOverlay(8, owner, -1);
			owner.openPanel(base);
			break;
		}
	}

	/**
	 * Sets the landing dimensions to [inner span, coveredSpan]. The current inner span is kept
	 * when it lies between innerBoard and uncoveredSpan minus both clipped half blocks; otherwise
	 * it is replaced.
	 */
	private static void setEndLengths(double uncoveredSpan, double coveredSpan,
			double[] tsEndBlocks, PalletDesignPanel destBoardModel) {
		double[] ll = destBoardModel.getLandingDimensions();
		double innerBoard = uncoveredSpan + 2
				* (Math.min(1, 0.5 * tsEndBlocks[0]) - tsEndBlocks[0]);

		double halfBlocksSpan = Math.min(2, 0.5 * tsEndBlocks[0]);
		double fullBlocksSpan = 2 * halfBlocksSpan;
		double uncoveredInnerSpan = 0;
		// The old first value is read before a short array is replaced by zeros.
		if (ll.length > 0)
			uncoveredInnerSpan = ll[0];
		if (ll.length < 2)
			ll = new double[2];
		double maxInnerSpan = uncoveredSpan - fullBlocksSpan;
		// Example: uncoveredSpan 40 with end block 3 gives innerBoard 36 and a maximum of 37. A
		// current value of 30 becomes 37, 38 becomes 37, and 36.5 is kept. For end blocks up to 2,
		// both bounds equal uncoveredSpan minus the block, so that value always results.
		if (uncoveredInnerSpan < innerBoard)
			uncoveredInnerSpan = uncoveredSpan + 2
					* (halfBlocksSpan - tsEndBlocks[0]);
		else if (maxInnerSpan < uncoveredInnerSpan)
			uncoveredInnerSpan = maxInnerSpan;

		ll[0] = uncoveredInnerSpan;
		ll[1] = coveredSpan;
		destBoardModel.setLandingDimensions(ll);
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		Object source = event.getSource();
		PalletDesignPanel boardModel = owner.getPalletDesign();

		// The board model handles clicks on its own targets first. Only unhandled clicks are
		// matched against the custom tab (opening ForceSink) and the modes tab (opening
		// PalletScreen).
		if (!boardModel.handleClick(source, clickTargets))
			if (LoadScreenHelper.selectCustomTab(owner, source))
				owner.openPanel(new ForceSink(owner));
			else if (source == LoadScreenHelper.modesTab)
				owner.openPanel(new PalletScreen(owner));
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
	}

	@Override
	public final void mouseExited(MouseEvent event) {
	}

	/**
	 * Assigned once in the constructor, before the option panels are used; StyleOptionPanel
	 * restores it after every style change.
	 */
	double[][] lengthSnapshot;

}
