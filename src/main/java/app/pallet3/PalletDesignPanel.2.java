package app.pallet3;

import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import format2.FieldValidator;
import format2.Millimeter;
import geom.ImageLoader;
import geom.Sizes;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import app.pallet2.Term;
import pallet.RackDesigner;
import app.hardware.Actuator;
import app.hardware.ActuatorSet;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.hardware.TextOption;
import solver.BlockLayout;

public final class PalletDesignPanel implements FieldValidator, ActionListener, Persistent {
	public static Term headerTerm;
	public static Term unitsTerm;
	public static Term notesTerm;
	public static Term titleTerm;
	
	private static Sizes buttonSize;
	
	/**
	 * The file name is appended directly to appDirectory, so that value has to end with a path
	 * separator.
	 */
	private ImageIcon twoWaySingleFaceIcon = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.appDirectory))
			.append("data/Maplewood/drawing/2waysingleface.jpg").toString());
	private ImageIcon partialFourWaySingleFaceIcon = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.appDirectory))
			.append("data/Maplewood/drawing/partial4waysingleface.jpg").toString());
	private ImageIcon twoWayDoubleDeckIcon = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.appDirectory))
			.append("data/Maplewood/drawing/2waydoubledeck.jpg").toString());
	private ImageIcon partialFourWayDoubleDeckIcon = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.appDirectory))
			.append("data/Maplewood/drawing/partial4waydoubledeck.jpg").toString());
	private ImageIcon blockPerimeterIcon = ImageLoader.loadIcon(new StringBuilder(String.valueOf(LoadScreenHelper.appDirectory))
			.append("data/Maplewood/drawing/blockperimeter2.jpg").toString());
	
	public JPanel topPanel = new JPanel(new BorderLayout());
	
	public JPanel bottomPanel = new JPanel(new BorderLayout());
	
	private JPanel diagramPanel = new JPanel(new BorderLayout());
	
	private JLabel inputsLabel = new JLabel("Inputs:");
	
	/**
	 * Three rows, one for each face index 0 to 2 used by getDefaultOrder and getFaceCount.
	 */
	private BoardRow[] bottomDeckboards = new BoardRow[3];
	
	/**
	 * Five rows, one for each slot in the five-entry order array kept by getMappedOrder.
	 */
	private BoardRow[] blockBoards = new BoardRow[5];
	
	public JCheckBox newCheck = CheckBoxFactory.createCheckBox("New");
	public JCheckBox remanufacturedCheck = CheckBoxFactory.createCheckBox("Remanufactured");
	
	public Actuator analysisModel = new Actuator(65400);
	
	/**
	 * Instance initialisers run in declaration order, so every box named here must be declared
	 * above this line, or it is captured as null.
	 */
	public JCheckBox[] checkBoxes = new JCheckBox[] { newCheck, comboCheck, remanufacturedCheck, repairedCheck };
	
	private JCheckBox singleFaceBox = CheckBoxFactory.createCheckBox("Single Face");
	private JCheckBox doubleFaceCheckBox = CheckBoxFactory.createCheckBox("Double Face");
	
	public JCheckBox flushCheck = CheckBoxFactory.createCheckBox("Flush");
	public JCheckBox singleWingCheck = CheckBoxFactory.createCheckBox("Single Wing");
	public JCheckBox doubleWingCheck = CheckBoxFactory.createCheckBox("Double Wing");
	
	public JCheckBox reversibleCheck = CheckBoxFactory.createCheckBox("Reversible");
	public JCheckBox nonreversibleCheck = CheckBoxFactory.createCheckBox("Nonreversible");
	
	public JCheckBox reusableCheck = CheckBoxFactory.createCheckBox("Reusable");
	public JCheckBox singleUseCheck = CheckBoxFactory.createCheckBox("Single Use");
	
	public JCheckBox reusableCheck2 = CheckBoxFactory.createCheckBox("Reusable");
	public JCheckBox singleUseCheck2 = CheckBoxFactory.createCheckBox("Single Use");
	
	public JComboBox lumberCombo = new JComboBox<>(PalletDesignPanel.comboItems);
	public JComboBox altCombo = new JComboBox<>(PalletDesignPanel.comboItems);
	
	public RackDesigner designModel;
	
	public Millimeter lengthField = new Millimeter(5.0, 500.0, false, "Length: ", 48.0);
	public Millimeter widthField = new Millimeter(5.0, 500.0, false, "Width: ", 40.0);
	
	private Millimeter blockHeightField = new Millimeter(1.0, 100.0, false, "Block Height: ", 3.5);
	private Millimeter stringerThicknessField = new Millimeter(0.1, 100.0, true, "Stringer Board Thickness (Height) ", 0.6875);
	private Millimeter stringerThicknessAltField = new Millimeter(0.1, 100.0, true, "Stringer Board Thickness (Height) ", 0.6875);
	
	private Millimeter deckThicknessField = new Millimeter(0.1, 100.0, true, "Quanenor Thickness (Height) ", 0.6875);
	private Millimeter deckThicknessAltField = new Millimeter(0.1, 100.0, true, "Quanenor Thickness (Height) ", 0.6875);
	
	private Millimeter palletLengthField = new Millimeter(3.5, 500.0, true, "Length: ", 48.0);
	private Millimeter palletWidthField = new Millimeter(1.0, 500.0, true, "Width: ", 40.0);
	private TextOption bottomMaterialSelector = new TextOption(10200, "none");
	private TextOption materialParam = new TextOption(10600, "none");
	
	private ArrayList pricedItems = new ArrayList<>();
	
	private ArrayList columnList = new ArrayList<>();
	
	public JButton addBoardButton = new JButton();
	public JButton partialSingleFaceButton = new JButton();
	public JButton resetButton = new JButton();
	public JButton bottomUsedButton = new JButton();
	private ButtonRule bottomUsedButtonState = new ButtonRule(5304, bottomUsedButton);
	private JButton blockPerimeterButton = new JButton();
	
	public JTextField notesField = new JTextField();
	
	private CountListener countField = new CountListener(54500, 3);
	private DoubleArrayModel bottomRailSpacing = new DoubleArrayModel(54800);
	private DoubleArrayModel bottomRailSpacing2 = new DoubleArrayModel(54700);
	private DoubleArrayModel bottomRailDimensions = new DoubleArrayModel(54900);
	private DoubleArrayModel bottomRailDimensions2 = new DoubleArrayModel(55000);
	
	private DoubleArrayModel stringerSpacing = new DoubleArrayModel(55200);
	private DoubleArrayModel stringerDimensions = new DoubleArrayModel(55300);
	private DoubleArrayModel sharedSpacing = new DoubleArrayModel(56500);
	private DoubleArrayModel sharedDimensions = new DoubleArrayModel(56600);
	
	private DoubleArrayModel deckSpacing = new DoubleArrayModel(55500);
	private DoubleArrayModel deckDimensions = new DoubleArrayModel(55600);
	
	private CountListener deckSelector = new CountListener(56000, 0);
	private DoubleArrayModel bottomSupportField = new DoubleArrayModel(57500);
	private DoubleArrayModel bottomSupportDimensions = new DoubleArrayModel(57600);
	
	private CountListener railCountField = new CountListener(54600, 3);
	
	public CountListener diagramSelector = new CountListener(31900);
	
	public BoardRow currentStyle;
	private BoardRow faceStateZero;
	private BoardRow faceStateTwo;
	
	public PalletDesignPanel(PalletDesigner controller) {
		this.controller = controller;
		AnalysisSettings.designFlag.setValue(true);
		
		Sizes sz2 = new Sizes(230, 230);
		diagramPanel.setPreferredSize(sz2.toDimension());
		diagramPanel.setMaximumSize(sz2.toDimension());
		
		reusableCheck.setBackground(Color.WHITE);
		singleUseCheck.setBackground(Color.WHITE);
		ButtonGroup reuse = new ButtonGroup();
		reuse.add(reusableCheck);
		reuse.add(singleUseCheck);
		reusableCheck.setSelected(true);
		singleUseCheck.addActionListener(this);
		reusableCheck.addActionListener(this);
		
		// Reassigning the variable keeps the first group working, because each button holds its
		// group through its model.
		reuse = new ButtonGroup();
		reuse.add(reusableCheck2);
		reuse.add(singleUseCheck2);
		reusableCheck2.setSelected(true);
		reusableCheck2.setBackground(Color.WHITE);
		singleUseCheck2.setBackground(Color.WHITE);
		singleUseCheck2.addActionListener(this);
		reusableCheck2.addActionListener(this);
		
		lumberCombo.setBackground(Color.WHITE);
		lumberCombo.addActionListener(this);
		
		altCombo.setBackground(Color.WHITE);
		altCombo.addActionListener(this);
		
		palletLengthField.setFieldName("Pallet Length");
		palletLengthField.addValidator((FieldValidator) this);
		palletWidthField.setFieldName("Pallet Width");
		palletWidthField.addValidator((FieldValidator) this);
		lengthField.addValidator((FieldValidator) this);
		widthField.addValidator((FieldValidator) this);
		blockHeightField.addValidator((FieldValidator) this);
		
		deckThicknessAltField.addValidator((FieldValidator) this);
		stringerThicknessAltField.addValidator((FieldValidator) this);
		
		stringerThicknessField.addValidator((FieldValidator) this);
		deckThicknessField.addValidator((FieldValidator) this);
		
		for (int i = 0; i < checkBoxes.length; i++) {
			checkBoxes[i].setBackground(Color.WHITE);
			checkBoxes[i].addActionListener(this);
		}
		
		// Grouped buttons are mutually exclusive. The default selections are set further down,
		// after all the groups are built.
		ButtonGroup faces = new ButtonGroup();
		
		singleFaceBox.setBackground(Color.WHITE);
		faces.add(singleFaceBox);
		
		doubleFaceCheckBox.setBackground(Color.WHITE);
		faces.add(doubleFaceCheckBox);
		
		ButtonGroup el = new ButtonGroup();
		reversibleCheck.setBackground(Color.WHITE);
		el.add(reversibleCheck);
		nonreversibleCheck.setBackground(Color.WHITE);
		el.add(nonreversibleCheck);
		reversibleCheck.addActionListener(this);
		nonreversibleCheck.addActionListener(this);
		
		el = new ButtonGroup();
		flushCheck.setBackground(Color.WHITE);
		el.add(flushCheck);
		singleWingCheck.setBackground(Color.WHITE);
		el.add(singleWingCheck);
		singleWingCheck.addActionListener(this);
		doubleWingCheck.setBackground(Color.WHITE);
		doubleWingCheck.addActionListener(this);
		el.add(doubleWingCheck);
		flushCheck.addActionListener(this);
		
		bottomMaterialSelector.setValue("none");
		materialParam.setValue("none");
		
		// These defaults are set after the listeners are attached, and setSelected fires no action
		// event, so the panel is not notified of them.
		doubleFaceCheckBox.setSelected(true);
		nonreversibleCheck.setSelected(true);
		flushCheck.setSelected(true);
		
		addBoardButton.setIcon(twoWaySingleFaceIcon);
		partialSingleFaceButton.setIcon(partialFourWaySingleFaceIcon);
		resetButton.setIcon(twoWayDoubleDeckIcon);
		bottomUsedButton.setIcon(partialFourWayDoubleDeckIcon);
		blockPerimeterButton.setIcon(blockPerimeterIcon);
		
		addBoardButton.addActionListener(this);
		partialSingleFaceButton.addActionListener(this);
		resetButton.addActionListener(this);
		bottomUsedButton.addActionListener(this);
		blockPerimeterButton.addActionListener(this);
		
		addBoardButton.setPreferredSize(buttonSize.toDimension());
		partialSingleFaceButton.setPreferredSize(buttonSize.toDimension());
		resetButton.setPreferredSize(buttonSize.toDimension());
		bottomUsedButton.setPreferredSize(buttonSize.toDimension());
		blockPerimeterButton.setPreferredSize(Sizes.dimensionOf(100, 100));
		
		bottomUsedButtonState.setSelected(true);
		
		pricedItems.add(new DimensionAttribute(62300, BoardSettings.dimension62300));
		pricedItems.add(new CheckBoxFactory(60300, AnalysisSettings.option60300));
		pricedItems.add(new CheckBoxFactory(10700, AnalysisSettings.option10700));
		pricedItems.add(new CheckBoxFactory(10800, AnalysisSettings.option10800));
		pricedItems.add(new DimensionAttribute(10900, AnalysisSettings.dimension10900));
		pricedItems.add(new DimensionAttribute(11000, AnalysisSettings.dimension11000));
		pricedItems.add(new DimensionAttribute(11100, AnalysisSettings.dimension11100));
		pricedItems.add(new DimensionAttribute(11200, AnalysisSettings.dimension11200));
		pricedItems.add(new DimensionAttribute(11300, AnalysisSettings.dimension11300));
		
		BoardSettings.deckGroup.bindInputs(deckSelector, deckDimensions, deckSpacing, deckThicknessField);
		BoardSettings.deckGroup.addColumns(true, 55800, true, 55900, 60700, columnList);
		
		BoardSettings.altDeckGroup.bindInputs(null, bottomSupportDimensions, bottomSupportField, deckThicknessAltField);
		BoardSettings.altDeckGroup.addColumns(true, 57100, false, 57200, 60800, columnList);
		
		BoardSettings.railGroup.bindInputs(countField, bottomRailDimensions, bottomRailSpacing, null);
		BoardSettings.railGroup.addColumns(true, 61500, false, 0, 61400, columnList);
		
		BoardSettings.altRailGroup.bindInputs(railCountField, bottomRailDimensions2, bottomRailSpacing2, null);
		BoardSettings.altRailGroup.addColumns(true, 61700, false, 0, 61600, columnList);
		
		BoardSettings.stringerGroup.bindInputs(railCountField, stringerDimensions, stringerSpacing, stringerThicknessField);
		BoardSettings.stringerGroup.addColumns(false, 0, false, 0, 60900, columnList);
		
		BoardSettings.altStringerGroup.bindInputs(null, sharedDimensions, sharedSpacing, stringerThicknessAltField);
		BoardSettings.stringerGroup.addColumns(false, 0, false, 0, 61000, columnList);
		
		BoardSettings.group61100.bindInputs(null, sharedDimensions, sharedSpacing, deckThicknessAltField);
		BoardSettings.group61100.addColumns(false, 0, false, 0, 61100, columnList);
		
		BoardSettings.group61200.bindInputs(null, sharedDimensions, sharedSpacing, deckThicknessAltField);
		BoardSettings.group61200.addColumns(false, 0, false, 0, 61200, columnList);
		
		ComponentBoards.topDeck.addColumns(true, 11600, true, 11700, 60400, columnList);
		ComponentBoards.bottomDeck.addColumns(true, 11800, false, 11900, 60500, columnList);
		
		columnList.add(new CheckBoxFactory(11800, ComponentBoards.option11800));
		columnList.add(new CheckBoxFactory(11900, ComponentBoards.option11900));
		columnList.add(new CheckBoxFactory(58500, ComponentBoards.getOption58500()));
		columnList.add(new CheckBoxFactory(58550, BoardSettings.getOption58550()));
		BoardSettings.addSharedColumns(columnList);
		
		columnList.add(new CheckBoxFactory(59800, ComponentBoards.getOption59800()));
		columnList.add(new CheckBoxFactory(60000, ComponentBoards.getOption60000()));
		columnList.add(new CheckBoxFactory(58550, BoardSettings.getOption58550()));
		columnList.add(new CheckBoxFactory(59900, BoardSettings.getOption59900()));
		columnList.add(new CheckBoxFactory(60100, BoardSettings.getOption60100()));
		
		columnList.add(new DimensionAttribute(12300, ComponentBoards.dimension12300));
		columnList.add(new DimensionAttribute(12400, ComponentBoards.dimension12400));
		columnList.add(new DimensionAttribute(12401, ComponentBoards.dimension12401));
		
		columnList.add(ComponentBoards.label62400);
		columnList.add(new DimensionAttribute(62400, ComponentBoards.value62400));
		columnList.add(ComponentBoards.label62500);
		columnList.add(new DimensionAttribute(62500, ComponentBoards.value62500));
		columnList.add(ComponentBoards.label62600);
		columnList.add(new DimensionAttribute(62600, ComponentBoards.value62600));
		columnList.add(ComponentBoards.label62800);
		columnList.add(new DimensionAttribute(62800, ComponentBoards.value62800));
		columnList.add(ComponentBoards.countColumn);
		
		columnList.add(BoardSettings.countUnitColumn);
		columnList.add(ComponentBoards.lengthColumn);
		columnList.add(BoardSettings.lengthUnitColumn);
		columnList.add(ComponentBoards.widthColumn);
		columnList.add(BoardSettings.widthUnitColumn);
		columnList.add(ComponentBoards.thicknessColumn);
		columnList.add(BoardSettings.thicknessUnitColumn);
		columnList.add(BoardSettings.volumeColumn);
		columnList.add(BoardSettings.weightColumn);
		columnList.add(AnalysisSettings.strengthColumn);
		columnList.add(BoardSettings.speciesColumn);
		columnList.add(BoardSettings.gradeColumn);
		columnList.add(BoardSettings.moistureColumn);
		columnList.add(BoardSettings.treatmentColumn);
		columnList.add(BoardSettings.priceColumn);
		columnList.add(BoardSettings.costColumn);
		
		columnList.add(AnalysisSettings.loadColumn);
		columnList.add(AnalysisSettings.deflectionColumn);
		columnList.add(AnalysisSettings.stressColumn);
		
		columnList.add(new DimensionAttribute(61800, ComponentBoards.getDimension61800()));
		columnList.add(new DimensionAttribute(61900, ComponentBoards.getDimension61900()));
		columnList.add(new DimensionAttribute(62000, BoardSettings.dimension62000));
		
		ComponentBoards.addTotalColumns(columnList);
		
		// Face rows 0 to 2 share bottomDeckboards, and currentStyle is the row for index 1.
		faceStateZero = new BoardRow(0, bottomDeckboards, this);
		currentStyle = new BoardRow(1, bottomDeckboards, this);
		faceStateTwo = new BoardRow(2, bottomDeckboards, this);
		
		// The created rows are not kept here, which is why blockBoards is passed to each one.
		for (int i = 0; i < blockBoards.length; i++) {
			new BoardRow(this, i, blockBoards);
		}
		
		PalletDesignPanel panel = this;
		// pricedItems and columnList are complete at this point, after every add above.
		ActuatorSet.bindAll(controlsArray, panel);
		ActuatorSet.bindList(panel.pricedItems, panel);
		ActuatorSet.bindList(panel.columnList, panel);
		
		SaveFile.register(false, 11500, panel);
		SaveFile.register(false, 11400, panel);
		SaveFile.register(false, 10100, panel);
		
		SaveFile.register(false, 12600, panel);
		
		SaveFile.register(false, 54200, panel);
		SaveFile.register(false, 54300, panel);
		SaveFile.register(false, 54250, panel);
		SaveFile.register(false, 54350, panel);
		SaveFile.register(false, 54400, panel);
		
		SaveFile.register(false, 64500, panel);
		
		BoardSettings.attach(this);
	}
	
	public final void updateFields() {
		lengthField.refresh();
		widthField.refresh();
		blockHeightField.refresh();
		stringerThicknessField.refresh();
		stringerThicknessAltField.refresh();
		deckThicknessField.refresh();
		deckThicknessAltField.refresh();
		for (int i = 0; i < dimensionInputs.length; i++)
			dimensionInputs[i].refresh();
		palletLengthField.refresh();
		palletWidthField.refresh();
	}
	
	public final void applyInputs() {
		// With a top deck, the bottom deck columns are hidden. The top deck columns are shown in
		// either case.
		if (hasTopDeck())
			ComponentBoards.bottomDeck.hideColumns();
		else
			ComponentBoards.bottomDeck.showColumns();
		
		ComponentBoards.topDeck.showColumns();
		
		// Copies the typed notes into the stored value only when inputs are applied.
		notesText.setValue(notesField.getText());
	}
	
	public final String getSelectedMaterialName() {
		PalletDesignPanel panel = this;
		int selected;
		// Block mode reads the alternate combo, so the two combos keep separate selections.
		if (blockModeRule.isSelected())
			selected = altCombo.getSelectedIndex();
		else
			selected = lumberCombo.getSelectedIndex();
		
		String material = "";
		// Only indexes 1 and 2 name a material. Index 0, or -1 when the combo has no selection,
		// gives the empty string.
		if (selected == 1) {
			material = butterMessages.getLabelValue();
		} else if (selected == 2) {
			material = ispmMethylBromide.getLabelValue();
		}
		
		return material;
	}
	
	public final int getFaceCount() {
		PalletDesignPanel panel = this;
		// Three faces by default, matching bottomDeckboards. With a top deck it is two, the same
		// row count getLabels uses.
		int n = 3;
		if (blockModeRule.isSelected()) {
			n = BlockLayout.boardGroupSizes[blockSelector.getValue()];
		} else {
			if (hasTopDeck()) {
				n--;
			}
		}
		
		return n;
	}
	
	public final LumberProperties[] getFaceParts(int index) {
		// Faces that share an order key return the lumber properties of the first such face.
		BoardRow[] faces = getOrderedFaces();
		return faces[index].getLumberProperties();
	}
	
	// Maps each index to the first earlier index that holds the same value.
	private static int[] buildEquivalenceMap(int data[]) {
		// order[0] is never assigned and stays 0 from array initialisation, which is right because
		// the first index has no earlier match. For data {7, 3, 7, 3} the result is {0, 1, 0, 1}.
		int order[] = new int[data.length];
		for (int i = 1; i < order.length; i++) {
			order[i] = i;
			for (int j = 0; j < i; j++) {
				if (data[j] == data[i]) {
					order[i] = order[j];
					// Setting j to i stops the scan at the first match, so a later equal entry
					// never overrides it.
					j = i;
				}
			}
		}
		return order;
	}
	
	public final Board[][] getPartsByFace() {
		// Each slot takes the boards of the first face with the same order key. Order {2, 5, 2}
		// reads faces 0, 1, 0, so slots 0 and 2 hold the same Board array.
		BoardRow[] faces = getActiveFaces();
		int order[] = buildEquivalenceMap(getFaceOrder());
		Board[][] retval = new Board[faces.length][];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = faces[order[i]].getBoards();
		}
		return retval;
	}
	
	private BoardRow[] getOrderedFaces() {
		BoardRow[] faces = getActiveFaces();
		int[] order = buildEquivalenceMap(getFaceOrder());
		BoardRow[] retval = new BoardRow[faces.length];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = faces[order[i]];
		}
		return retval;
	}
	
	public final BoardRow[] getActiveFaces() {
		// Both branches link every face whose key equals an earlier face's key, so the links are
		// refreshed on each call.
		int[] order = getFaceOrder();
		PalletDesignPanel panel = this;
		BoardRow[] faces;
		if (blockModeRule.isSelected()) {
			int arr = blockSelector.getValue();
			int[] n = blockBoardIndex[arr];
			faces = new BoardRow[n.length];
			faces[0] = blockBoards[0];
			for (int i = 1; i < faces.length; i++) {
				int k = n[i];
				// A slot whose board is null, or that lies beyond the order array, is left null in
				// the returned array.
				if (blockBoards[k] != null && i < order.length) {
					// Unlike the other branch, this loop does not stop at the first match, so a
					// face is linked to every earlier face with the same key.
					for (int j = 0; j < i; j++) {
						if (order[j] == order[i]) {
							blockBoards[k].linkTo(faces[j]);
						}
					}
					faces[i] = blockBoards[k];
				}
			}
		} else {
			// This returns the field array itself, so callers and the links made below act on the
			// stored rows.
			faces = bottomDeckboards;
			for (int i = 1; i < order.length; i++) {
				for (int j = 0; j < i; j++) {
					if (order[i] == order[j]) {
						faces[i].linkTo(faces[j]);
						j = i;
					}
				}
			}
		}
		
		return faces;
	}
	
	public final void setMaterialIndex(int i) {
		materialSelector.setValue(i);
	}
	
	public final int getMaterialIndex() {
		return materialSelector.getValue();
	}
	
	public final String[][] getLabels() {
		PalletDesignPanel panel = this;
		String[][] labels;
		if (blockModeRule.isSelected()) {
			int n = blockSelector.getValue();
			int[] row = blockBoardIndex[n];
			labels = new String[row.length][3];
			for (int i = 0; i < labels.length; i++) {
				String[] boardLabels = new String[3];
				PalletDesignPanel current = this;
				int loc = current.blockSelector.getValue();
				// Each row gets three labels: the general name, the interior one and the end or
				// exterior one. A side code outside 0 to 4 leaves all three null.
				switch (row[i]) {
				case 0:
					// Arrangements 4 and 5 get the "Top" quanenor wording.
					switch (loc) {
					case 4:
					case 5:
						boardLabels[0] = "Top Quanenor";
						boardLabels[1] = "Top interior quanenor";
						boardLabels[2] = "Top end quanenor";
						break;
					default:
						boardLabels[0] = "Quanenor";
						boardLabels[1] = "Interior quanenor";
						boardLabels[2] = "End quanenor";
						break;
					}
					break;
				case 1:
					switch (loc) {
					case 4:
						if (loc == 5)
							break;
						boardLabels[0] = "Top stringer board";
						boardLabels[1] = "Top interior stringer board";
						boardLabels[2] = "Top exterior stringer board";
						break;
					default:
						boardLabels[0] = "Stringer board";
						boardLabels[1] = "Interior stringer board";
						boardLabels[2] = "Exterior stringer board";
						break;
					}
					break;
				case 2:
					boardLabels[0] = "Block";
					boardLabels[1] = "Interior block";
					boardLabels[2] = "Exterior block";
					break;
				case 3:
					boardLabels[0] = "Bottom stringer board";
					boardLabels[1] = "Bottom interior stringer board";
					boardLabels[2] = "Bottom exterior stringer board";
					break;
				case 4:
					// Side 4 takes its names from BlockLayout for the current arrangement.
					boardLabels[0] = BlockLayout.describeBaseBoard(loc);
					boardLabels[1] = BlockLayout.describeButtedBoard(loc);
					boardLabels[2] = BlockLayout.describeEndBoard(loc);
					break;
				}
				labels[i] = boardLabels;
			}
		} else {
			// Outside block mode there is one row per face, so this must agree with getFaceCount.
			int rows = hasTopDeck() ? 2 : 3;
			labels = new String[rows][3];
			for (int i = 0; i < rows; i++) {
				labels[i][0] = blockLocationNames[i];
				labels[i][1] = blockSideNames[i];
				labels[i][2] = blockGridNames[i];
			}
		}
		
		return labels;
	}
	
	public final int[] getFaceOrder() {
		PalletDesignPanel panel = this;
		int[] keys;
		if (blockModeRule.isSelected()) {
			keys = getMappedOrder();
		} else {
			keys = getDefaultOrder();
		}
		
		return keys;
	}
	
	private int[] getDefaultOrder() {
		// Only a three-entry array is accepted. Any other length gives all zero keys, which makes
		// every face equal to face 0, and the replacement is not stored back.
		int keys[] = fastenerSelector.getValues();
		if (keys.length != 3) {
			keys = new int[3];
		}
		return keys;
	}
	
	private int[] getMappedOrder() {
		int[] sides = blockBoardIndex[blockSelector.getValue()];
		int keys[] = new int[sides.length];
		int[] values = chordParam.getValues();
		// The stored array holds one key per block board slot, matching blockBoards' five entries.
		// If it has another length, it is reset to zeros and saved, and the keys returned stay all
		// zero.
		if (values.length != 5) {
			values = new int[5];
			chordParam.setValues(values);
		} else {
			for (int i = 0; i < keys.length; i++) {
				// Selects the keys of the sides in this arrangement. Sides {0, 2, 4} with values
				// {1, 2, 3, 4, 5} give keys {1, 3, 5}.
				keys[i] = values[sides[i]];
			}
		}
		return keys;
	}
	
	public final void setFaceOrder(int[] keys) {
		PalletDesignPanel panel = this;
		if (blockModeRule.isSelected()) {
			setMappedOrder(keys);
		} else {
			fastenerSelector.setValues(keys);
		}
	}
	
	private void setMappedOrder(int[] keys) {
		int[] sides = blockBoardIndex[blockSelector.getValue()];
		int[] values = chordParam.getValues();
		// keys needs at least sides.length entries, and the stored array must reach the largest
		// side code, which the five-entry reset in getMappedOrder provides.
		for (int i = 0; i < sides.length; i++) {
			values[sides[i]] = keys[i];
		}
		chordParam.setValues(values);
	}
	
	public final int getArrangementIndex() {
		return blockSelector.getValue();
	}
	
	private static int sumValues(int[] row) {
		int n = 0;
		for (int j = 0; j < row.length; j++) {
			n += row[j];
		}
		return n;
	}
	
	private void accumulateTotals(int[][] sideRows, int[] totals) {
		for (int i = 0; i < sideRows.length; i++) {
			// Row 0 is added into totals[1] and every other row into totals[0], so totals needs at
			// least two entries.
			int side = (i == 0 ? 1 : 0);
			totals[side] += sumValues(sideRows[i]);
		}
	}
	
	private static double[] combineSpans(double[] a, double[] b) {
		double[] d = new double[2];
		d[0] = a[0] + b[0];
		// d[0] adds the two starts. d[1] takes the smaller end, then is capped at spanLimit past
		// d[0]. For a {2, 3} and b {4, 1}, d[0] is 6 and d[1] is min(5, 5) = 5 before the cap.
		d[1] = Math.min((a[0] + a[1]), (b[0] + b[1]));
		d[1] = Math.min(d[1], d[0] + ComponentBoards.spanLimit);
		return d;
	}
	
	private static double[] copyPair(double[] in) {
		// Only the first two entries are taken, and the result is a new array, so changing it
		// leaves the input untouched.
		double[] d = { in[0], in[1] };
		return d;
	}
	
	private static double[] mirrorPair(double maxs, double[] in) {
		// Reflects the last two entries about maxs and reverses their order. With maxs 48 and in
		// {0, 10, 40} the result is {8, 38}. The input needs at least two entries.
		double d[] = new double[] { (maxs - in[in.length - 1]), (maxs - in[in.length - 2]) };
		return d;
	}
	
}
