package app.pallet3;

import app.gui.LoadScreenHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.PalletMessages;
import app.hardware.Actuator;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DoubleArrayModel;
import app.hardware.Persistent;
import format2.FieldValidator;
import format2.Millimeter;
import app.deck.StyleKey;
import app.pallet2.MessageTemplate;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.design.MainPanel;
import app.design.PalletDesigner;
import pallet.RackDesigner;
import quanenor.QuanenorLayout;

public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {
	private static Term bendModelA;
	private static Term comboClass;
	public static Term titleTerm;
	private static Term captionTerm;
	private static Term headingTerm;
	public static Term labelTerm;
	public static Term promptTerm;
	private static Term hintTerm;
	public static Term noteTerm;
	public static Term tipTerm;
	private BoardRow[] blockBoards = new BoardRow[5];
	private BoardRow[] bottomDeckboards = new BoardRow[3];
	private static final String[] labelTexts;
	public JPanel topPanel = new JPanel(new BorderLayout());
	public JPanel bottomPanel = new JPanel(new BorderLayout());
	private JButton selectedButton = null;
	private JLabel[] stringerLabels = { lumberLabel, stringersLabel, deckboardsLabel };
	private JLabel[] deckLabels = { lumberLabel, blockGridCountsLabel, blockSidesLabel, blockLocationsLabel,
			stringerBoardsLabel, deckboardsLabel, fastenersLabel};
	public JCheckBox newCheck = CheckBoxFactory.create("New");
	private JCheckBox comboCheck = CheckBoxFactory.create("Combo");
	public JCheckBox remanufacturedCheck = CheckBoxFactory.create("Remanufactured");
	public JCheckBox repairedCheck = CheckBoxFactory.create("Repaired");
	private static final String[] styleNames;
	private static final String[] quanenorOptions;
	public Actuator analysisModel = new Actuator(65400);
	private boolean suppressChanges = false;
	private CountListener faceSelector = new CountListener(60200);
	public JCheckBox[] checkBoxes = { newCheck, comboCheck, remanufacturedCheck, repairedCheck};
	private JCheckBox singleFaceBox = CheckBoxFactory.create("Single Face");
	public JCheckBox flushCheck = CheckBoxFactory.create("Flush");
	public JCheckBox singleWingCheck = CheckBoxFactory.create("Single Wing");
	public JCheckBox doubleWingCheck = CheckBoxFactory.create("Double Wing");
	public JCheckBox reversibleCheck = CheckBoxFactory.create("Reversible");
	public JCheckBox nonreversibleCheck = CheckBoxFactory.create("Nonreversible");
	public JCheckBox reusableCheck = CheckBoxFactory.create("Reusable");
	public JCheckBox singleUseCheck = CheckBoxFactory.create("Single Use");
	public JCheckBox reusableCheck2 = CheckBoxFactory.create("Reusable");
	public JCheckBox singleUseCheck2 = CheckBoxFactory.create("Single Use");
	private static String[] optionNames;
	public JComboBox lumberCombo = new JComboBox<>(PalletDesignPanel.comboItems);
	public JComboBox altCombo = new JComboBox<>(PalletDesignPanel.comboItems);
	private CountListener blockSelector = new CountListener(56400);
	private DoubleArrayModel lengthCounter = new DoubleArrayModel(57000);
	private Millimeter stringerThicknessField = new Millimeter(0.1, 100.0, true, "Stringer Board Thickness (Height) ",
			0.6875);
	private Millimeter deckThicknessField = new Millimeter(0.1, 100.0, true, "Quanenor Thickness (Height) ", 0.6875);
	private Millimeter palletWidthField = new Millimeter(1, 500, true, "Width: ", 40.0);
	public JButton addBoardButton = new JButton();
	private ButtonRule singleFaceToggle = new ButtonRule(5301, addBoardButton);
	public JButton altSingleFaceButton = new JButton();
	private ButtonRule altSingleFaceRule = new ButtonRule(5302, altSingleFaceButton);
	public JButton resetButton = new JButton();
	private ButtonRule bottomNewButtonState = new ButtonRule(5303, resetButton);
	public JButton altDoubleFaceButton = new JButton();
	private ButtonRule altDoubleFaceRule = new ButtonRule(5304, altDoubleFaceButton);
	private JButton blockPerimeterButton = new JButton();
	private ButtonRule blockModeRule = new ButtonRule(5305, blockPerimeterButton);
	private CountListener bottomModeSelector = new CountListener(53700, 0);
	private boolean savedModeState = false;
	public RackDesigner designModel;
	public BoardRow currentStyle;
	public double angle = 45;
	private static final int[][] blockBoardIndex;
	private PalletDesigner controller;
	private static MessageTemplate durabilityNote;
	private static Term durabilityExplanation;
	private static TextLines durabilityLimitNote;

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		if (source == addBoardButton) {
			// Each mode button acts only when its own rule is inactive, so clicking the active
			// mode does nothing. The rules stay mutually exclusive: the other rules are cleared
			// before the clicked one is set.
			if (!singleFaceToggle.isActive()) {
				if (!altSingleFaceRule.isActive()) {
					AnalysisSettings.prepareMode(false);
					StyleKey.globalStyles.setMode(10);
				}
				ComponentBoards.lengthLocked = false;
				ComponentBoards.widthLocked = false;
				reversibleCheck.setSelected(false);
				refreshAnalysis();
				// Both locks are cleared again after refreshAnalysis, so the mode starts with them
				// off whatever that call leaves behind.
				ComponentBoards.lengthLocked = false;
				ComponentBoards.widthLocked = false;

				altSingleFaceRule.setActive(false);
				bottomNewButtonState.setActive(false);
				altDoubleFaceRule.setActive(false);
				blockModeRule.setActive(false);
				singleFaceToggle.setActive(true);
				disableWingOptions();
				AnalysisSettings.setSingleFace(false);
				ComponentBoards.setReversible(reversibleCheck.isSelected());
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				controller.resetContainer();
				refreshLeftPanel();
				return;
			}
		} else if (source == altSingleFaceButton) {
			if (!altSingleFaceRule.isActive()) {
				if (!altDoubleFaceRule.isActive()) {
					AnalysisSettings.prepareMode(true);
					StyleKey.globalStyles.setMode(10);
				}
				reversibleCheck.setSelected(false);
				ComponentBoards.lengthLocked = false;
				ComponentBoards.widthLocked = false;
				singleFaceToggle.setActive(false);
				bottomNewButtonState.setActive(false);
				altDoubleFaceRule.setActive(false);
				blockModeRule.setActive(false);
				altSingleFaceRule.setActive(true);
				disableWingOptions();
				AnalysisSettings.setSingleFace(true);
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				refreshLeftPanel();
				return;
			}
		} else if (source == resetButton) {
			if (!bottomNewButtonState.isActive()) {
				// prepareMode(false) is skipped when switching from the singleFaceToggle mode.
				if (!singleFaceToggle.isActive()) {
					AnalysisSettings.prepareMode(false);
				}
				refreshAnalysis();
				singleFaceToggle.setActive(false);
				altSingleFaceRule.setActive(false);
				altDoubleFaceRule.setActive(false);
				blockModeRule.setActive(false);
				bottomNewButtonState.setActive(true);

				AnalysisSettings.setSingleFace(false);
				enableWingOptions();
				ComponentBoards.setReversible(reversibleCheck.isSelected());
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				controller.resetContainer();
				refreshLeftPanel();
				return;
			}
		} else if (source == altDoubleFaceButton) {
			if (!altDoubleFaceRule.isActive()) {
				// prepareMode(true) is skipped when switching from the altSingleFaceRule mode.
				if (!altSingleFaceRule.isActive()) {
					AnalysisSettings.prepareMode(true);
				}
				refreshAnalysis();
				singleFaceToggle.setActive(false);
				altSingleFaceRule.setActive(false);
				bottomNewButtonState.setActive(false);
				blockModeRule.setActive(false);
				altDoubleFaceRule.setActive(true);
				nonreversibleCheck.setSelected(true);
				AnalysisSettings.setSingleFace(true);
				enableWingOptions();
				// Existing board rows are kept and deactivated. Boards are initialized only when
				// the table is empty.
				if (ComponentBoards.boards.getRowCount() > 0) {
					ComponentBoards.setReversible(reversibleCheck.isSelected());
					ComponentBoards.boards.setActive(false);
				} else {
					ComponentBoards.initializeBoards();
				}
				ComponentBoards.bindTo(this);
				AnalysisSettings.applyToPanel(this);
				refreshLeftPanel();
				return;
			}
		} else if (source == blockPerimeterButton) {
			// remember the controller's mode state before switching to block mode
			if (!blockModeRule.isActive()) {
				// The state is saved only when entering block mode. After entry the controller's
				// rule is forced active, so saving again on a repeat click would overwrite the
				// earlier state with true.
				savedModeState = controller.getModeRule().isActive();
			}
			singleFaceToggle.setActive(false);
			altSingleFaceRule.setActive(false);
			bottomNewButtonState.setActive(false);
			altDoubleFaceRule.setActive(false);
			blockModeRule.setActive(true);
			controller.getModeRule().setActive(true);
			controller.showBlockPanel();
			controller.updateLayout();
			return;
		} else if (source == reversibleCheck) {
			if (reversibleCheck.isSelected()) {
				// Reversible cannot be combined with Single Wing, so the request is reverted by
				// selecting Nonreversible.
				if (singleWingCheck.isSelected()) {
					MainPanel.showMessageOnce("Reversible is not allowed with Single Wing");
					nonreversibleCheck.setSelected(true);
				} else {
					if (doubleWingCheck.isSelected()) {
						ComponentBoards.clearWings();
					}
					singleWingCheck.setEnabled(false);
					if (AnalysisSettings.isActive()) {
						ComponentBoards.boards.clearAll();
						ComponentBoards.refreshRows();
					}
					AnalysisSettings.syncTo(this);
					// A bottomModeSelector count below 4 uses applyLayout; otherwise applyLayoutTo
					// is used.
					if (bottomModeSelector.getCount() < 4)
						ComponentBoards.applyLayout(this);
					else
						ComponentBoards.applyLayoutTo(this);
					ComponentBoards.setLocked(true);
				}
				refreshLeftPanel();
			} else {
				ComponentBoards.setLocked(false);
				StyleKey.globalStyles.setMode(10);
				StyleKey.globalStyles.setModeFlag(7, 10);
			}
			return;
		} else if (source == nonreversibleCheck) {
			if (bottomNewButtonState.isActive() || altDoubleFaceRule.isActive()) {
				singleWingCheck.setEnabled(true);
			}

			ComponentBoards.boardSet.reset();
			ComponentBoards.setLocked(!nonreversibleCheck.isSelected());
			ComponentBoards.setLocked(false);
			if (bottomModeSelector.getCount() < 4)
				ComponentBoards.applyLayout(this);
			refreshLeftPanel();
			return;
		} else if (source == flushCheck) {
			if (flushCheck.isSelected()) {
				AnalysisSettings.stringerLayout.asymmetric = false;
				ComponentBoards.setMinimum(0.0);
				ComponentBoards.setMaximum(0.0);
				if (bottomNewButtonState.isActive() || altDoubleFaceRule.isActive()) {
					singleWingCheck.setEnabled(true);
					reversibleCheck.setEnabled(true);
				}
				AnalysisSettings.centerCheck.setSelected(true);
				AnalysisSettings.syncTo(this);
				AnalysisSettings.refresh();
				refreshLeftPanel();
				return;
			}
		} else if (source == singleWingCheck) {
			if (singleWingCheck.isSelected()) {
				AnalysisSettings.stringerLayout.asymmetric = true;
				ComponentBoards.setMinimum(0.0);
				ComponentBoards.setMaximum(0.0);
				ComponentBoards.applyStringers();
				reversibleCheck.setEnabled(false);
				ComponentBoards.setLocked(false);
				refreshLeftPanel();
				return;
			}
		} else if (source == doubleWingCheck) {
			if (doubleWingCheck.isSelected()) {
				AnalysisSettings.stringerLayout.asymmetric = true;
				ComponentBoards.secondPass = false;
				reversibleCheck.setEnabled(true);
				ComponentBoards.setLocked(false);
				refreshLeftPanel();
				return;
			}
		} else if (source == singleUseCheck) {
			setRemanufacturedMode(false);
			return;
		} else if (source == reusableCheck) {
			setRemanufacturedMode(false);
			return;
		} else if (source == singleUseCheck2) {
			setRemanufacturedMode(true);
			return;
		} else if (source == reusableCheck2)
			setRemanufacturedMode(true);
		else if (source == lumberCombo)
			setRemanufacturedMode(false);
		else if (source == altCombo)
			setRemanufacturedMode(true);
		else if (source == selectedButton) {
			analysisModel.setState(true);
			controller.openDetailsPanel();

		} else {
			// find which grade check box fired and count the selected ones
			Object o = source;
			PalletDesignPanel panel = this;

			int selected = -1;
			JCheckBox item = null;
			int count = 0;
			for (int i = 0; i < panel.checkBoxes.length; i++) {
				JCheckBox button;
				if ((button = panel.checkBoxes[i]).isSelected())
					count++;
				if (o == button) {
					selected = i;
					item = button;
				}
			}
			// When the source is not a grade box, selected stays -1, so applyGradeChange changes
			// nothing and returns false.
			panel.applyGradeChange(true, count, selected, item);

			return;
		}
	}

	/**
	 * This runs when entering the addBoardButton and altSingleFaceButton modes. A Double Wing
	 * choice becomes Single Wing and Reversible becomes Nonreversible, then both are disabled and
	 * the board counts are reset.
	 */
	private void disableWingOptions() {
		singleWingCheck.setEnabled(true);
		if (doubleWingCheck.isSelected())
			singleWingCheck.setSelected(true);
		doubleWingCheck.setEnabled(false);
		if (reversibleCheck.isSelected())
			nonreversibleCheck.setSelected(true);
		reversibleCheck.setEnabled(false);

		ComponentBoards.setLocked(false);
		ComponentBoards.boards.resetCounts();
	}

	/**
	 * The component boards end up locked exactly when Reversible is selected.
	 */
	private void enableWingOptions() {
		doubleWingCheck.setEnabled(true);
		reversibleCheck.setEnabled(true);
		ComponentBoards.setLocked(reversibleCheck.isSelected());
	}

	public final boolean isComboMode() {
		// A faceSelector count of 2 means the Combo box, the second entry in checkBoxes.
		if (faceSelector.getCount() == 2)
			return true;
		else
			return false;
	}

	public final int getSelectedBoardLength() {
		PalletDesignPanel panel = this;
		Board[] deckBoards;
		if (panel.blockModeRule.isActive()) {
			deckBoards = panel.blockBoards[0].getBoards();
		} else {
			deckBoards = panel.bottomDeckboards[0].getBoards();
		}
		// This reads the count of board 1 in row 0 of the rows for the active mode.
		return deckBoards[1].getCount();
	}

	public final double getMinimumBoardValue() {
		// The result starts at Float.MAX_VALUE and is returned unchanged when no row is examined.
		double min = Float.MAX_VALUE;

		PalletDesignPanel panel = this;
		if (blockModeRule.isActive()) {
			PalletDesignPanel panel1 = this;
			int tabIndex = blockSelector.getCount();

			// Row 2 is skipped in block mode.
			for (int length = blockBoardIndex[tabIndex].length, index = 0; index < length; index++)
				if (index != 2)
					min = Math.min(min, panel1.blockBoards[index].getMinimumValue());

		} else {
			// With a top deck only rows 0 and 1 are read; otherwise rows 0 to 2 are read.
			int length = panel.hasTopDeck() ? 2 : 3;
			for (int i = 0; i < length; i++) {
				min = Math.min(min, panel.bottomDeckboards[i].getMinimumValue());
			}
		}

		return min;
	}

	/**
	 * The checks run in order, and the first one that fails supplies the message. The dialog
	 * appears only when show is true. When every check passes, the result still depends on
	 * PalletMessages.getLabel(): a non-null label makes this false without showing a dialog.
	 */
	public final boolean validateDesign(boolean show) {
		String message = null;

		PalletDesignPanel panel = this;
		if (!panel.blockModeRule.isActive()) {
			if (getMaterialName() == null) {
				int length = panel.hasTopDeck() ? 2 : 3;
				for (int i = 0; i < length; i++)
					if (panel.bottomDeckboards[i].isPresent()) {
						// Setting i to length ends the loop at the first present row.
						i = length;
						message = PalletDesignPanel.durabilityExplanation.getLabel();
					}
			} else
				message = PalletDesignPanel.durabilityNote.format(getMaterialName());
		}
		if (message == null) {
			ComponentBoards[] componentBoards = ComponentBoards.all();
			for (int imax = componentBoards.length, i = 0; i < imax; i++)
				if (componentBoards[i].getCount() < 2) {
					// Setting i to imax ends the loop at the first set with fewer than two boards.
					i = imax;
					message = PalletDesignPanel.durabilityLimitNote.joinLines();
				}
		}
		if (message != null) {
			if (show)
				JOptionPane.showMessageDialog(null, message);
		} else
			message = PalletMessages.getLabel();
		return message == null;
	}

	/**
	 * This is false in block mode or when analysis is inactive. Otherwise it returns row 1's
	 * isUsed(), or false if that row is null.
	 */
	public final boolean isTopBoardFlagged() {
		PalletDesignPanel panel = this;
		boolean flag;
		if (panel.blockModeRule.isActive())
			flag = false;
		else if (flag = AnalysisSettings.isActive()) {
			BoardRow boardRow = panel.bottomDeckboards[1];
			if (boardRow != null) {
				flag = boardRow.isUsed();
			} else
				flag = false;
		}
		return flag;
	}

	public final double getAnalysisValue() {
		// Remanufactured pallets (count 3) with analysis active report the model's maximum span.
		// Everything else reports the controller's net weight.
		return (faceSelector.getCount() == 3 && AnalysisSettings.isActive()) ? designModel.getMaxSpan()
				: controller.getNetWeight(false);
	}

	public final boolean isGradeChangeAllowed(int index, boolean newBoardSelected) {
		String message = null;
		PalletDesignPanel panel = this;

		// In block mode every change is allowed. New (1) refuses used lumber, Remanufactured (3)
		// refuses anything but used lumber, and Combo (2) refuses a change that leaves no mix.
		if (!panel.blockModeRule.isActive()) {

			if (newBoardSelected && AnalysisSettings.isActive()) {
				panel.designModel.clearChecks();
			}
			switch (panel.faceSelector.getCount()) {
			case 1:
				if (newBoardSelected)
					message = "New wood status of pallet prevents the use of used lumber.";
				break;

			case 2: {
				int newIndex = index;
				boolean newBoardSelected2 = newBoardSelected;
				PalletDesignPanel panel1 = this;
				int used;
				used = 0;
				int[] colorIndex;
				colorIndex = panel1.getFaceOrder();

				for (int rows = panel1.hasTopDeck() ? 2 : 3, i = 0; i < rows; i++) {
					if (i != newIndex) {
						// used becomes 1 when some other row with a different face order keeps the
						// opposite new/used state. If no such row exists, the change would leave
						// no mix, which Combo refuses.
						used = used | (colorIndex[i] != colorIndex[newIndex]
								&& newBoardSelected2 != panel1.bottomDeckboards[i].isUsed() ? 1 : 0);
					}
				}
				if (used == 0) {
					if (newBoardSelected) {

						message = "The Combo status of this pallet prevents this transition to all used lumber.";
						break;
					} else
						message = "The Combo status of this pallet prevents this transition to all new lumber.";

				}
				break;
			}
			case 3:
				if (!newBoardSelected)
					message = "Only used lumber can be specified for a Remanufactured Pallet.";
				break;

			default:
			}

			if (message != null) {
				MainPanel.showMessageOnce(message);
			}
		}
		return message == null;
	}

	public final boolean commitGradeSelection() {
		int selectedIndex = -1;
		JCheckBox selectedBox = null;
		int count = 0;
		// This loop walks backwards so that, when several boxes are selected, the lowest index is
		// the one applied.
		for (int index = checkBoxes.length - 1; index >= 0; index--) {
			JCheckBox box = checkBoxes[index];
			if (box.isSelected()) {
				count++;
				selectedIndex = index;
				selectedBox = box;
			}
		}
		return applyGradeChange(false, count, selectedIndex, selectedBox);
	}

	private boolean applyGradeChange(boolean userAction, int badCount, int selectedIndex, JCheckBox selectedBox) {
		if (selectedIndex >= 0 && !suppressChanges) {

			boolean pureStyle = currentMode() < 2;

			if (selectedBox.isSelected()) {
				String message = null;
				PalletDesignPanel panel = this;

				// bit mask of the flagged quanenor rows
				int quanenorGrade = 0;
				if (panel.bottomDeckboards[0].isFlagged()) {
					quanenorGrade = 1;
				}
				if (panel.bottomDeckboards[1].isFlagged()) {
					quanenorGrade = quanenorGrade | 2;
				}
				if (!panel.hasTopDeck()) {
					if (panel.bottomDeckboards[2].isFlagged()) {
						quanenorGrade = quanenorGrade | 4;
					}
				}

				// process new selection
				final int grade = quanenorGrade;
				// Bit 0 marks row 0, bit 1 row 1 and bit 2 row 2. Row 2 only counts without a top
				// deck, so the all-flagged mask is 3 or 7. mask ^ grade is the set of unflagged
				// rows and is used as the index into quanenorOptions. For example, with no top
				// deck and rows 0 and 2 flagged, grade is 5, mask is 7 and the index is 2.
				final int mask = panel.hasTopDeck() ? 3 : 7;
				// faceSelector holds the 1-based position of the chosen box in checkBoxes (1 New,
				// 2 Combo, 3 Remanufactured, 4 Repaired), or 0 when none is selected. isComboMode,
				// getAnalysisValue and isGradeChangeAllowed all read these numbers.
				faceSelector.setCount(selectedIndex + 1);
				switch (selectedIndex + 1) {
				case 3: // re-manufactured
					if (AnalysisSettings.isActive()) {
						panel.designModel.clearChecks();
					}
					if (grade != mask) {
						for (int i = 0; i < panel.bottomDeckboards.length; i++)
							panel.bottomDeckboards[i].setUsedRecycled();
						message = "The lumber grade of "
								+ PalletDesignPanel.quanenorOptions[(mask ^ grade)]
								+ " has been changed to Used/Recycled.";
					}
					break;

				// change used lumber selection to
				// Utility or better
				case 1:
					if (!pureStyle && grade != 0) {
						message = "The used lumber grade of " + PalletDesignPanel.quanenorOptions[grade]
								+ " has been changed to Utility or Better.";
					}
					for (int i = 0; i < panel.bottomDeckboards.length; i++) {
						panel.bottomDeckboards[i].setNew();
					}

					break;

				case 2: { // combo

					PalletDesignPanel panel1 = this;
					BitSet betweenCodes;
					betweenCodes = new BitSet();

					int[] faceOrder = panel1.getFaceOrder();

					// Bit 0 records a face-order change between rows 0 and 1, and bit 2 a change
					// between rows 1 and 2.
					if (faceOrder[0] != faceOrder[1])
						betweenCodes.set(0);
					if (!panel1.hasTopDeck())
						if (faceOrder[1] != faceOrder[2])
							betweenCodes.set(2);

					// A combo pallet needs at least one boundary between rows of different face
					// order. If none exists, the order is forced to alternate 0, 1 (and 0 again
					// for row 2 without a top deck), which marks every boundary.
					if (betweenCodes.cardinality() == 0) {
						faceOrder[0] = 0;
						faceOrder[1] = 1;
						betweenCodes.set(0);
						if (!panel1.hasTopDeck()) {
							faceOrder[2] = 0;
							betweenCodes.set(2);
						}
						panel1.setFaceOrder(faceOrder);
					}
					BitSet betweenCodes1 = betweenCodes;

					// Grade 0 or grade == mask means every row has the same flag, which leaves no
					// mix for Combo, so one row is switched. If bit 0 is set here, all rows are
					// flagged and row 1 is made new. Otherwise a row next to a face-order change
					// is made used/recycled.
					if (grade == 0 || grade == mask) {
						if ((grade & 1) != 0) {
							bottomDeckboards[1].setNew();
							message = "The used lumber grade of " + PalletDesignPanel.quanenorOptions[grade]
									+ " has been changed to Utility or Better.";

						} else {

							String prefix = "The lumber grade of ";

							if (betweenCodes1.get(0)) {
								bottomDeckboards[0].setUsedRecycled();
								prefix += "top";
							} else {
								bottomDeckboards[2].setUsedRecycled();
								prefix += "bottom";
							}
							message = prefix + " deckboards has been changed to Used/Recycled";
						}
					}
					break;
				}
				// Repaired pallets get the same used/recycled conversion as Remanufactured, after
				// the notice. This case then runs on into default, which only breaks.
				case 4:
					JOptionPane.showMessageDialog(null, LoadScreenHelper.appTitle + " will not analyze repaired pallets.");

					if (grade != mask) {
						for (int i = 0; i < panel.bottomDeckboards.length; i++) {
							panel.bottomDeckboards[i].setUsedRecycled();
						}
						message = "The lumber grade of "
								+ PalletDesignPanel.quanenorOptions[(mask ^ grade)]
								+ " has been changed to Used/Recycled.";
					}

				default:
					break;
				}

				selectSingleBox(selectedIndex);
				// Messages appear only for a user click and only when currentMode() is 2 or more.
				// Calls from commitGradeSelection change the rows without a message.
				if (userAction && !pureStyle && message != null) {
					JOptionPane.showMessageDialog(null, message);
				}
			} else if (badCount == 0) {
				faceSelector.setCount(0);
			}
		}

		return selectedIndex >= 0;
	}

	private static boolean hasUnevenEdges(QuanenorLayout layout) {
		// Offsets within 1e-08 count as equal, so small rounding differences do not mark a layout
		// as uneven.
		if (1e-08 < Math.abs(layout.getLeadingOffset(0) - layout.getTrailingOffset()))
			return true;
		return false;
	}

	// pairs spans from both ends and checks that each pair adds up to the width
	private boolean hasAsymmetricPairs(double[] spans) {
		boolean asymmetric = false;

		// This check only applies with more than three top deckboards. Spans are paired from both
		// ends, and with an odd count the middle span pairs with itself, so it must be half the
		// width. For example, width 40 with spans {10, 20, 30} gives 10+30 and 20+20, both 40, so
		// the spans are not asymmetric.
		if (3 < BoardSettings.topDeckboards.getCount()) {
			double width = getWidthValue(true);
			int left = 0;
			int right = spans.length;
			for (; !asymmetric && left < right; left++) {
				right--;
				asymmetric = 1e-08 < Math.abs(spans[left] + spans[right] - width);
			}
		}

		return asymmetric;
	}

	public final String getAnalysisWarning() {
		String message = null;

		PalletDesignPanel panel = this;
		if (panel.blockModeRule.isActive()) {
			// With three or fewer top deckboards, none of the block-mode checks apply and the
			// result is null.
			boolean threeOrFewer = !(3 < BoardSettings.topDeckboards.getCount());
			if (threeOrFewer
					? false
					: hasUnevenEdges(BoardSettings.topDeckboards))
				message = "Analysis computations are not supported with uneven top quanenor wing lengths\n"//
						+ "for pallets with more than three top stringer boards.";

			else if (threeOrFewer ? false :
					hasUnevenEdges(BoardSettings.topStringers))
				message = "Analysis computations are not supported with uneven top stringer board cantilever lengths\n"//
						+ "for pallets with more than three top stringer boards.";

			else if (threeOrFewer ? false
					: !BoardSettings.topDeckboards.isSymmetric())
				message = "The lack of block symmetry across the width of the pallet prevents analysis computations\n"//
						+ "for pallets with more than three top stringer boards.";

			else if(threeOrFewer?false : hasAsymmetricPairs(getMidRailSpan()))
				message = "The lack of top stringer board symmetry prevents analysis computations for pallets with more than three top stringer boards.";
			else if(!threeOrFewer) {
				PalletDesignPanel panel1 = this;
				// The checks depend on the blockSelector count. A count of 3, or any count not
				// listed, adds no check.
				switch (panel1.blockSelector.getCount()) {

				case 0: // butted
					if(hasAsymmetricPairs(getBottomRailSpan()))
						message = "The lack of butted board symmetry prevents analysis computations for pallets with more than three top stringer boards.";

					break;

				case 1:
					if (1e-08 < Math.abs(BoardSettings.endBoards.getSpan()))
						message = "Unequal end board widths prevents analysis computations for pallets with more than three top stringer boards.";

					break;

				case 2:
					if (hasAsymmetricPairs(getBottomRailSpan()))
						message = "The lack of bottom quanenor symmetry prevents analysis computations for pallets with more than three top stringer boards.";

					break;

				case 4:
					if (hasAsymmetricPairs(getBottomRailSpan()))
						message = "The lack of bottom stringer board symmetry prevents analysis computations for pallets with more than three top stringer boards.";


					break;

				case 5:
					if(hasAsymmetricPairs( this.getLandingSpansAlt()))
						message = "The lack of bottom quanenor symmetry prevents analysis computations for pallets with more than three top stringer boards.";
					break;

				default:
					break;
				}
			}

		}
		else if (repairedCheck.isSelected())
			message = "No analysis computations for repaired pallets.";

		else {
			QuanenorLayout layout = AnalysisSettings.stringerLayout;
			// More than six stringers are refused outright. Four to six stringers must be
			// symmetric, and with Double Wing the two overhangs must also match within 1e-08.
			// Three or fewer go to the mid-width test below.
			if (6 < AnalysisSettings.getStringerCount()) {
				message = "Analysis computations are not supported for more than six stringers.";

			} else if (3 < AnalysisSettings.getStringerCount()) {
				if (!layout.isSymmetric())
					message = "Analysis computations are not supported for more than three non-symmetric stringers.";

				else {
					PalletDesignPanel panel1 = this;
					String warningMessage = null;
					if (panel1.doubleWingCheck.isSelected() && 1e-08 < Math.abs(ComponentBoards.leftOverhang()
							- ComponentBoards.rightOverhang())) {

						warningMessage = "Analysis computations are not supported with uneven bottom quanenor wing lengths.";
					}

					message = warningMessage;
				}
			} else {
				layout = AnalysisSettings.stringerLayout;
				final double halfW = 0.5 * getWidthValue(false);
				// This passes only when getLastCenter() - getLastWidth() lies past mid-width and
				// getRightEdgeOf(0) lies before it. For width 40 the midline is 20. Values of 36
				// and 4 pass, but 20 for the first value fails because the test uses <=.
				if (layout.getLastCenter() - layout.getLastWidth() <= halfW
						|| halfW <= layout.getRightEdgeOf(0))
					message = "Analysis is only possible when one stringer resides entirely on one side of the pallet\n"
							+ "and another stringer resides entirely on the other side";
			}

		}
		return message;
	}


}
