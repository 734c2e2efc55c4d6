package app.pallet3;

import app.gui.LoadScreenHelper;
import app.gui.ModeTab;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import app.stringer.Durability;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.PalletMessages;
import app.geometry.Segment2;

import app.hardware.ActuatorSet;
import app.hardware.Actuator;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.hardware.TextOption;
import format2.FieldValidator;
import format2.Millimeter;
import app.pallet2.Term;
import app.design.MainPanel;
import app.design.PalletDesigner;
import app.deck.StyleKey;
import app.chart.Factory;
import ui2.FastenerStats;
import quanenor.QuanenorLayout;
import pallet.RackDesigner;
import units.Sizes;
import legend.Legend;

public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {
	public static Term chamfered;
	public static Term cantileverErrors;
	public static Term boardLoads;
	public static Term altModel;
	private static String[] blockCountLabels;
	private static Sizes sizes;
	private BoardRow[] blockBoards = new BoardRow[5];
	private BoardRow[] bottomDeckboards = new BoardRow[3];
	private static final String[] blockSideNames;
	private static final String[] boardNames;
	public JPanel topPanel = new JPanel(new BorderLayout());
	private JLabel topFastenerLabel = new JLabel("     Top Fasteners");
	private JLabel perimeterBoardsLabel = new JLabel("Perimeter Boards");
	private double[][] boardSpans;
	public JCheckBox remanufacturedCheck = CheckBoxFactory.create("Remanufactured");
	public Actuator analysisModel = new Actuator(65400);
	private boolean suppressChanges = false;
	private CountListener faceSelector = new CountListener(60200);
	public JCheckBox[] checkBoxes = { newCheck, comboCheck, remanufacturedCheck, repairedCheck };
	private JCheckBox singleFaceBox = CheckBoxFactory.create("Single Face");
	private JCheckBox doubleFaceCheckBox = CheckBoxFactory.create("Double Face");
	public JCheckBox flushCheck = CheckBoxFactory.create("Flush");
	public JCheckBox singleWingCheck = CheckBoxFactory.create("Single Wing");
	public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");
	public JCheckBox reversibleCheck = CheckBoxFactory.create("Reversible");
	public JCheckBox reusableCheck2 = CheckBoxFactory.create("Reusable");
	private static String[] deckLumberNames;
	private static String[] comboNames;
	private static String[] optionNames;
	public JComboBox altCombo = new JComboBox<>(PalletDesignPanel.comboNames);
	private CountListener blockSelector = new CountListener(56400);
	private DoubleArrayModel lengthCounter = new DoubleArrayModel(57000);
	public Millimeter lengthField = new Millimeter(5.0, 500.0, false, "Length: ", 48.0);
	public Millimeter widthField = new Millimeter(5.0, 500.0, false, "Width: ", 40.0);
	private Millimeter blockHeightField = new Millimeter(1.0, 100.0, false, "Block Height: ", 3.5);
	private Millimeter stringerThicknessField = new Millimeter(0.1, 100.0, true, "Stringer Board Thickness (Height) ", 0.6875);
	private Millimeter stringerThicknessAltField = new Millimeter(0.1, 100.0, true, "Stringer Board Thickness (Height) ", 0.6875);
	private Millimeter deckThicknessField = new Millimeter(0.1, 100.0, true, "Quanenor Thickness (Height) ", 0.6875);
	private Millimeter deckThicknessAltField = new Millimeter(0.1, 100.0, true, "Quanenor Thickness (Height) ", 0.6875);
	public static int selectedIndex;
	private Millimeter palletLengthField = new Millimeter(3.5, 500.0, true, "Length: ", 48.0);
	private Millimeter palletWidthField = new Millimeter(1.0, 500.0, true, "Width: ", 40.0);
	private TextOption blankField2 = new TextOption(10400, "");
	private TextOption blankField3 = new TextOption(10500, "");
	private FastenerOptions fastenerSelector = new FastenerOptions(58200);
	private ArrayList pricedItems = new ArrayList<>();
	private ArrayList columnList = new ArrayList<>();
	public JButton addBoardButton = new JButton();
	public JButton partialSingleFaceButton = new JButton();
	public JButton resetButton = new JButton();
	private ButtonRule bottomNewButtonState = new ButtonRule(5303, resetButton);
	private ButtonRule blockModeRule = new ButtonRule(5305, blockPerimeterButton);
	private CountListener bottomModeSelector = new CountListener(53700, 0);
	private CountListener blockStepSelector = new CountListener(53701, 0);
	public JTextField notesField = new JTextField();
	private TextOption notesText = new TextOption(58400, "");
	private DoubleArrayModel deckInputC = new DoubleArrayModel(55500);
	private DoubleArrayModel bottomSupportField = new DoubleArrayModel(57500);
	public CountListener diagramSelector = new CountListener(31900);
	private boolean dirtyFlag = false;
	public RackDesigner designModel;
	private PalletDesigner controller;

	public final boolean checkSupportAnalysis(final String note) {
		boolean ok = true;
		QuanenorLayout bounds;
		// Edges are shifted by half the pallet width so that 0 is the pallet centre, e.g. width 40
		// turns edges 0, 3.5, 18.25, 21.75, 36.5, 40 into -20, -16.5, -1.75, 1.75, 16.5, 20. The
		// binary search needs the edges in ascending order.
		final double[] list = (bounds = AnalysisSettings.deckLayout).getEdges();
		final double offset = 0.5 * getWidthValue(false);
		for (int i = 0; i < list.length; ++i) {
			list[i] -= offset;
		}
		int index;
		if ((index = Arrays.binarySearch(list, 0.0)) < 0) {
			int spot;
			// If 0 matches an edge exactly, the check passes. An insertion point of 0 or past the
			// end fails. Only an odd insertion point is checked further: then 0 lies after an
			// even-indexed edge, e.g. spot 3 in the example, between -1.75 and 1.75.
			if ((ok = ((spot = -1 - index) > 0 && spot < list.length))
					&& (spot & 0x1) != 0x0) {
				double[] loads;
				// The load bounds must reach past both of those edges, with 1e-8 of slack for
				// rounding.
				ok = ((loads = this.controller.getLoadBoundsFull()[1])[0] < list[spot - 1] + 1.0E-8
						&& list[spot] - 1.0E-8 < loads[1]);
			}
			if (!ok) {
				MainPanel.showMessageOnce(new StringBuilder(String.valueOf(note))
						.append(" support analysis is only possible when the partial load extends past both sides of the center stringer.").toString());
			}
		}
		return ok;
	}

	private void selectSingleBox(final int index) {
		this.suppressChanges = true;

		for (int i = 0; i < this.checkBoxes.length; ++i) {
			if (i != index) {
				this.checkBoxes[i].setSelected(false);
			}
		}
		this.suppressChanges = false;
	}

	private void refreshAnalysis() {
		this.designModel.showJointWarning();
		this.controller.checkOverhang();
	}

	public final void applyFlushSetting() {
		if (this.blockModeRule.isSelected()) {
			this.controller.getStackingState().setActive(this.dirtyFlag);
		}
	}

	@Override
	public final void loadFrom(final SaveFile file) {
		if (this.hasTopDeck()) {
			ComponentBoards.active.reset();
		}
		// Blocks are written in this order, and loadAt reads each one back by its id.
		ActuatorSet.save(this.controlsArray, file);
		ActuatorSet.save(this.pricedItems, file);
		AnalysisSettings.saveSettings(file.getWriter());
		AnalysisSettings.saveExtras(file.getWriter());
		AnalysisSettings.primaryOptions.save(file);
		AnalysisSettings.secondaryOptions.save(file);
		ActuatorSet.save(this.columnList, file);
		ComponentBoards.saveSettings(file.getWriter());
	}

	@Override
	public final void reset() {
		ActuatorSet.resetAll(this.controlsArray);
		ActuatorSet.resetAll(this.pricedItems);
		AnalysisSettings.resetAll();
		ActuatorSet.resetAll(this.columnList);
		ComponentBoards.resetAll();
	}

	@Override
	public final boolean isDirty() {
		// The non-short-circuit | makes every isModified call run even after one returns true.
		return ActuatorSet.isModified(this.controlsArray) | ActuatorSet.isModified(this.pricedItems)
		| AnalysisSettings.isModified() | ActuatorSet.isModified(this.columnList)
		| ComponentBoards.isModified();
	}

	@Override
	public final boolean loadAt(final int id, final SaveFile file) {
		// beginLoad is told the id before any reader is consulted.
		BoardSettings.beginLoad(id);
		boolean hit;
		if (!(hit = ActuatorSet.load(this.controlsArray, id, file))) {
			hit = ActuatorSet.load(this.pricedItems, id, file);
			// The switch runs even when the pricedItems load matched. Cases 54400 and 64500 keep
			// hit as that load set it.
			switch (id) {
				case 11400: {
					hit = true;
					AnalysisSettings.applyFlag(file.readFlag());
					break;
				}
				case 11500: {
					hit = true;
					AnalysisSettings.readSettings(file.getReader());
					break;
				}
				case 10100: {
					hit = true;
					break;
				}
				case 54200: {
					hit = true;
					AnalysisSettings.readSide(true, file.getReader());
					break;
				}
				case 54300: {
					hit = true;
					AnalysisSettings.readSide(false, file.getReader());
					break;
				}
				case 54250: {
					hit = true;
					BoardSettings.readSide(true, file.getReader());
					break;
				}
				case 54350: {
					hit = true;
					BoardSettings.readSide(false, file.getReader());
					break;
				}
				case 54400: {
					AnalysisSettings.primaryOptions.load(file);
					break;
				}
				case 64500: {
					AnalysisSettings.secondaryOptions.load(file);
					break;
				}
				default:
					break;
			}
		}
		if (!hit) {
			hit = ActuatorSet.load(this.columnList, id, file);
			if (id == 12600) {
				hit = true;
				// The panel is attached before the settings are read.
				ComponentBoards.attach(this);
				ComponentBoards.readSettings(file.getReader());
				ComponentBoards.refresh();
				ComponentBoards.refresh();
			}
		}
		return hit;
	}

	@Override
	public final String check(final Object field) {
		String msg = null;
		if (field == this.palletLengthField) {
			final double value = this.palletLengthField.getValue();
			final double[] lips;
			final double min = (lips = ComponentBoards.getEndLips())[0] + lips[1];
			// Length must exceed both end lips plus 2, e.g. lips 1.5 and 1.5 reject anything below
			// 5. With notches, twice the notch length is added as well.
			if (value + 1.0E-8 < min + 2.0) {
				msg = "will not support current end lips.";
			} else if (AnalysisSettings.hasNotches() && value + 1.0E-8 < min + 2.0 * AnalysisSettings.notchLength() + 2.0) {
				msg = "is not supported by current notch lengths.";
			}
		} else if (field == this.blockHeightField) {
			this.blockHeightField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				// Null means the field is accepted. A non-null string, even an empty one, is
				// returned when flag 4 is not set.
				msg = "";
			}
		} else if (field == this.deckThicknessAltField) {
			this.deckThicknessAltField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		} else if (field == this.stringerThicknessAltField) {
			this.stringerThicknessAltField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		} else if (field == this.stringerThicknessField) {
			this.stringerThicknessField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		} else if (field == this.deckThicknessField) {
			this.deckThicknessField.getValue();
			PalletMessages.getDefaultFlags();
			if (PalletMessages.hasFourFlag(4)) {
				PalletDesignPanel.selectedIndex = PalletMessages.getMaskLevel(4);
			} else {
				msg = "";
			}
		}
		return msg;
	}

	public final void refreshView() {
		this.designModel.updateAllSpans();
	}

	@Override
	public final void commit(final Object field) {
		if (field == this.palletLengthField) {
			// Remanufactured mode is cleared again after the updates below, since they run between
			// the two calls.
			this.setRemanufacturedMode(false);
			AnalysisSettings.applyLength(this);
			// The length is refitted only while the bottom step is below 4.
			if (this.bottomModeSelector.getValue() < 4) {
				ComponentBoards.fitLength(this);
			}
			ComponentBoards.applyLength(this);
			ComponentBoards.updateReversible(this.reversibleCheck.isSelected());
			this.designModel.updateRalOnly();
			if (this.controller.getStackingState().isActive()) {
				this.designModel.showJointWarning();
			}
			// With notches present, style 0 is moved to style 1, but only if the combo holds a
			// second item.
			if (AnalysisSettings.hasNotches() && ComponentBoards.styleCombo.getSelectedIndex() == 0 && 1 < ComponentBoards.styleCombo.getItemCount()) {
				ComponentBoards.styleCombo.setSelectedIndex(1);
			}
			this.setRemanufacturedMode(false);
			this.refreshLeftPanel();
		} else if (field == this.palletWidthField) {
			this.setRemanufacturedMode(false);
			AnalysisSettings.applyWidth(this);
			this.designModel.updateRawOnly();
			this.setRemanufacturedMode(false);
			this.refreshLeftPanel();
		} else if (field == this.lengthField || field == this.widthField) {
			BoardSettings.apply(this.designModel, this.controller, this);
			this.applyLayoutRows(this.boardSpans);
			// Editing the board length or width switches remanufactured mode on, unlike the pallet
			// dimensions.
			this.setRemanufacturedMode(true);
			if (field == this.lengthField) {
				this.designModel.updateRalOnly();
			} else {
				this.designModel.updateRawOnly();
			}
			this.refreshTabs();
		} else if (field == this.blockHeightField || field == this.deckThicknessAltField
				|| field == this.stringerThicknessAltField || field == this.stringerThicknessField
				|| field == this.deckThicknessField) {
			this.refreshTabs();
		}
	}

	private static void recordValues(final int type, final double[] list) {
		for (int i = 0; i < list.length; ++i) {
			Factory.register(type, list[i]);
		}
	}

	// Renumbers the rows when the slot numbers are not in first-use order;
	// returns the new numbering, or null when the order was already kept.
	private static int[] assignFasteners(final int[] fastenerSlots, final BoardRow[] rows) {
		// All links are cleared first, so rows left in order end up unlinked.
		for (int i = 0; i < rows.length; ++i) {
			rows[i].clearLink();
		}
		boolean ordered = fastenerSlots[0] == 0;
		int nextSlot = 1;
		// The order holds when slots start at 0 and no slot exceeds the next unused number, e.g.
		// 0,1,0,2 holds while 0,2,1 does not. Slot values index an array of the same length, so
		// each must be below the array length.
		for (int j = 1; ordered && j < fastenerSlots.length; ++j) {
			int gap;
			ordered = (gap = nextSlot - fastenerSlots[j]) >= 0;
			if (gap == 0) {
				++nextSlot;
			}
		}
		if (!ordered) {
			final int[] handles = fastenerSlots;
			final int[] rows2 = new int[fastenerSlots.length];
			Arrays.fill(rows2, -1);
			final BoardRow[] items = new BoardRow[handles.length];
			final int[] data = new int[handles.length];
			// Example for slots 1,0,1. Rows 1 and 0 take positions 0 and 1, row 2 stays at 2, and
			// the result is 0,1,0, so row 2 is linked to row 0.
			for (int k = 0; k < handles.length; ++k) {
				final int slot = handles[k];
				int pair = slot;
				if (rows2[slot] >= 0) {
					for (int i2 = 0; i2 < handles.length; ++i2) {
						if (slot == handles[i2] && rows2[i2] < 0) {
							data[k] = rows2[slot];
							pair = i2;
							i2 = handles.length;
						}
					}
				} else {
					data[k] = k;
					rows2[slot] = k;
				}
				(items[k] = rows[pair]).setIndex(k);
			}
			System.arraycopy(items, 0, rows, 0, handles.length);
			// A row whose entry points to an earlier position is linked to that row. First uses
			// point to themselves.
			for (int p = 1; p < data.length; ++p) {
				if (data[p] < p) {
					rows[p].linkTo(rows[data[p]]);
				}
			}
			return data;
		}
		return null;
	}

	private static void setNearestValue(final double rawValue, final double[] options) {
		int index;
		if ((index = Arrays.binarySearch(options, rawValue)) < 0) {
			// Options must be sorted ascending and non-empty. The nearer neighbour wins and ties
			// go to the upper one, e.g. 0.6 among 0.5, 0.75, 1.0 gives 0.5. Values past either end
			// take the first or last option. An exact match leaves the field as it is.
			if ((index = -1 - index) > 0 && (options.length == index || rawValue - options[index - 1] < options[index] - rawValue)) {
				--index;
			}
			final double value = options[index];
			ComponentBoards.firstSizeField.setValue(value);
		}
	}

	public final void updateModel() {
		ComponentBoards.prepare();
		ComponentBoards.setWingOrFlush(this.singleWingCheck.isSelected() || this.flushCheck.isSelected());
		BoardSettings.prepare();
		ComponentBoards.initReversible(this.reversibleCheck.isSelected());
		ComponentBoards.setLength(this.getLengthValue(false));
		int type;
		// The face selector is 1-based into checkBoxes. A value of 0 or out of range selects no
		// box.
		if ((type = this.faceSelector.getValue()) > 0 && type <= this.checkBoxes.length) {
			this.checkBoxes[type - 1].setSelected(true);
		}
		final int mode = this.currentMode();
		// The flag is set once every step is reached: 14 in block mode and 6 otherwise, the same
		// limits missingInputMessage uses.
		if (this.blockModeRule.isSelected()) {
			this.designModel.rackedWidthFlag = (14 <= mode);
		} else {
			this.designModel.rackedWidthFlag = (6 <= mode);
		}
		AnalysisSettings.deckLayout.setWidth(this.getWidthValue(false));
		AnalysisSettings.deckLayout.notFlush = !this.flushCheck.isSelected();
		AnalysisSettings.deckLayout.setEdges(AnalysisSettings.computeEdges(0.0));
		AnalysisSettings.blockMode = this.blockModeRule.isSelected();
		Factory.register(3, AnalysisSettings.getPrimaryValue());
		Factory.register(4, AnalysisSettings.getSecondaryValue());
		final double value = ComponentBoards.firstSizeField.getValue();
		int count;
		// Two layers snap the first size to the standard thicknesses and one layer to the short
		// list. Any other count registers the raw value.
		if ((count = this.getLayerCount(0)) == 2) {
			setNearestValue(value, LumberProperties.thicknessValues);
		} else if (count == 1) {
			setNearestValue(value, LumberProperties.shortThicknessValues);
		} else {
			Factory.register(1, value);
		}
		Factory.register(1, ComponentBoards.secondSizeField.getValue());
		double value2;
		if (0.0 < (value2 = ComponentBoards.optionalSizeField.getValue())) {
			Factory.register(1, value2);
		}
		Factory.register(1, this.deckThicknessField.getValue());
		Factory.register(1, this.stringerThicknessField.getValue());
		recordValues(0, this.deckInputC.getValues());
		recordValues(8, this.getLengthValues());
		// Selectors 4 and 5 also record the alternate stringer thickness and the bottom supports.
		// Values from 6 up record neither.
		switch (this.blockSelector.getValue()) {
			case 0:
			case 1:
			case 2:
			case 3: {
				Factory.register(1, this.deckThicknessAltField.getValue());
				recordValues(6, this.getStringerLengths());
				break;
			}
			case 4:
			case 5: {
				Factory.register(1, this.stringerThicknessAltField.getValue());
				recordValues(6, this.getStringerLengths());
				Factory.register(1, this.deckThicknessAltField.getValue());
				recordValues(6, this.bottomSupportField.getValues());
				break;
			}
			default:
				break;
		}
		int nextRow;
		BoardRow[] array = this.bottomDeckboards;
		if (this.blockModeRule.isSelected()) {
			array = this.blockBoards;
		}
		// The diagram selector follows the first row's count only when that count is positive.
		if (array.length > 0 && 0 < (nextRow = array[0].getCount(true))) {
			this.diagramSelector.setValue(nextRow);
		}
		int[] fastenerIndexes;
		// A non-null result means the rows were reordered, so the stored order is replaced.
		if ((fastenerIndexes = assignFasteners(this.getDefaultOrder(), this.bottomDeckboards)) != null) {
			this.fastenerSelector.setOrder(fastenerIndexes);
		}
		if ((fastenerIndexes = assignFasteners(this.getMappedOrder(), this.blockBoards)) != null) {
			this.setMappedOrder(fastenerIndexes);
		}
		ComponentBoards.update(this);
		this.designModel.refreshChecks();
		if (this.hasTopDeck()) {
			ComponentBoards.selectedBoards.clear();
		}
		Segment2.apply(this.buildSegments(), this.defaultSegments());
		this.notesField.setText(this.notesText.getText());
		ComponentBoards.finishLoad();
		BoardSettings.update(this);
		AnalysisSettings.primaryLegend = Legend.update(AnalysisSettings.getBaseValue(), AnalysisSettings.primaryLegend);
		AnalysisSettings.secondaryLegend = Legend.update(AnalysisSettings.getBaseValue(), AnalysisSettings.secondaryLegend);
		double blockHeight;
		BoardSettings.topLegend = Legend.update(blockHeight = this.blockHeightField.getValue(), BoardSettings.topLegend);
		BoardSettings.bottomLegend = Legend.update(blockHeight, BoardSettings.bottomLegend);
		this.refreshLeftPanel();
		this.refreshTabs();
		StyleKey.applyCachedValues();
		ComponentBoards.refreshView();
		// analysisModel is only ever set here, never cleared, and only when results are already
		// loaded.
		if (!this.analysisModel.isSet()) {
			if (this.blockModeRule.isSelected()) {
				FastenerStats[] stats;
				if ((stats = Durability.getStats()) != null && stats[0] != null) {
					this.analysisModel.set(true);
					return;
				}
			} else if (Durability.loaded != null && Durability.loaded.results != null) {
				this.analysisModel.set(true);
			}
		}
	}

	public final int stepIndex() {
		int idx;
		if (this.blockModeRule.isSelected()) {
			idx = this.blockSelector.getValue();
		} else if (AnalysisSettings.hasNotches()) {
			// Outside block mode the index is fixed: 11 with notches and 10 without.
			idx = 11;
		} else {
			idx = 10;
		}
		return idx;
	}

	public final ModeTab[] createStepButtons(final int start, final JPanel panelRef, final MouseListener listener) {
		panelRef.setBackground(LoadScreenHelper.lightGray);
		boolean capture;
		int sideIndex;
		int limit;
		if (this.blockModeRule.isSelected()) {
			final int value;
			if ((capture = ((value = this.blockStepSelector.getValue()) < 13))) {
				switch (this.blockSelector.getValue()) {
					case 0:
					case 1:
					case 2:
					case 3: {
						capture = (value < 10);
						break;
					}
					case 4:
					case 5: {
						capture = (value < 12);
						break;
					}
					case 6:
					case 7: {
						capture = (value < 8);
						break;
					}
					default:
						break;
				}
			}
			limit = 13;
			sideIndex = value;
		} else {
			int bottomMode;
			// In bottom mode, step 4 counts as captured unless the pallet is reversible with no
			// top deck.
			capture = ((bottomMode = this.bottomModeSelector.getValue()) < 4 || (bottomMode == 4 && (!this.reversibleCheck.isSelected() || this.hasTopDeck())));
			sideIndex = bottomMode;
			limit = 6;
		}
		// Examples: step 1 gives tabs up to 3. A captured step gives first 1 and last 3. Bottom
		// step 6 with limit 6 gives first 3 and last 5.
		int first = sideIndex;
		int last;
		if (sideIndex < 2) {
			last = sideIndex + 2;
		} else if (capture) {
			first = 1;
			last = 3;
		} else if (limit <= sideIndex) {
			first = sideIndex + 3 - limit;
			last = 5;
		} else {
			first = 2;
			last = 4;
		}
		final int count = Math.min(last, PalletDesignPanel.boardNames.length);
		final ModeTab[] tabs = new ModeTab[count];
		for (int i = 0; i < count; ++i) {
			final ModeTab tab = new ModeTab(PalletDesignPanel.boardNames[i]);
			panelRef.add(tab);
			// Tabs up to first are reachable. The tab at start is marked current and gets no
			// listener.
			tab.setReachable(i <= first);
			if (i != start) {
				tab.addMouseListener(listener);
			} else {
				tab.setCurrent(true);
			}
			tabs[i] = tab;
		}
		return tabs;
	}

	public final boolean canEditBoards() {
		boolean value;
		int index;
		if (value = !this.blockModeRule.isSelected()) {
			// Boards are editable only in bottom mode before step 6. With a warning showing, the
			// cap drops to 4 with a top deck and to 5 without.
			if (value = ((index = this.bottomModeSelector.getValue()) < 6)) {
				if (this.getAnalysisWarning() != null) {
					if (this.hasTopDeck()) {
						value = (index < 4);
					} else {
						value = (index < 5);
					}
				}
			}
		}
		return value;
	}

	public final int currentMode() {
		int step;
		if (this.blockModeRule.isSelected()) {
			step = this.blockStepSelector.getValue();
		} else {
			step = this.bottomModeSelector.getValue();
		}
		return step;
	}

	public final String missingInputMessage() {
		String error = null;
		final int idx = this.currentMode();
		if (this.blockModeRule.isSelected()) {
			if (idx < 14) {
				error = "Pallet " + BoardSettings.describeStep(this.blockSelector.getValue(), idx);
			}
		} else {
			switch (idx) {
				case 0: {
					error = "Stringer style";
					break;
				}
				case 1: {
					error = "Board lumber";
					break;
				}
				case 2: {
					error = "Stringer values";
					break;
				}
				case 3: {
					error = "Top quanenor details";
					break;
				}
				case 4: {
					if (this.hasTopDeck()) {
						error = "Pallet support conditions";
						break;
					}
					error = "Bottom quanenor details";
					break;
				}
				case 5: {
					error = "Pallet support conditions";
					break;
				}
				default:
					break;
			}
		}
		if (error != null) {
			// The verb follows the final letter, e.g. "Stringer values have" but "Board lumber
			// has". Every label is non-empty, so charAt is safe.
			error = error + ((error.charAt(error.length() - 1) == 's') ? " have" : " has")
			+ " not been specified.\nAnalysis values will not be computed.";
		}
		return error;
	}

	public final String statusMessage() {
		PalletMessages.getLabel();
		String msg;
		if ((msg = this.getAnalysisWarning()) == null) {
			msg = this.missingInputMessage();
		}
		return msg;
	}

	public final boolean raiseTo(final int level) {
		int step;
		if (this.blockModeRule.isSelected()) {
			// The step is read before any change, so it is only ever raised, never lowered. The
			// result is true when it was already past level.
			if ((step = this.blockStepSelector.getValue()) < level) {
				this.blockStepSelector.setValue(level);
			}
		} else if ((step = this.bottomModeSelector.getValue()) < level) {
			this.bottomModeSelector.setValue(level);
		}
		return level < step;
	}

	/**
	 * start is ignored; the active selector always returns to step 1.
	 */
	public final void resetStep(final int start) {
		if (this.blockModeRule.isSelected()) {
			this.blockStepSelector.setValue(1);
		} else {
			this.bottomModeSelector.setValue(1);
		}
	}

	public final JPanel createPanel(final int id, final JLabel left, final JLabel right, final MouseListener listener) {
		return buildPanel(null, id, null, null, listener);
	}
}
