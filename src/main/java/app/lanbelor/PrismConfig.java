/*
 * Configures one roll or coil load: it holds the dimension, weight, price, colour and count
 * fields, builds a Swing option row for orientation and end caps, validates and commits field
 * edits, and draws the load's footprints with OpenGL. User edits to the six registered size and
 * weight fields go through check, which can block a value, and then through commit, which asks the
 * owning designer to recalculate weight or re-analyse layouts. Orientation buttons and the end-cap
 * checkbox reach handleClick through actionPerformed; handleClick updates the shared orientation
 * code, the three selectors and the endCap count, then rebuilds the option row. The dimension
 * getters and draw derive footprint sizes from these fields. The callback is null until
 * createSummaryPanel runs, and actionPerformed dereferences it for the colour buttons and the
 * show-dimensions checkbox.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui.SpecificationPanel;
import app.layout.ViewPanel;
import app.layout.Renderable2;
import app.layout.SceneView;
import geom.ImageLoader;
import geom.Sizes;
import app.hardware.ButtonRule;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.hardware.ChoiceParameter;
import app.hardware.DimensionAttribute;
import app.hardware.ActuatorSet;
import app.hardware.DoubleArrayModel;
import app.hardware.SaveFile;
import app.hardware.CountListener;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;

/**
 * Persistence goes through the fields array: loadFrom, reset, isDirty and loadAt each pass that
 * array to an ActuatorSet helper. An attribute left out of the array, such as edgeColor or
 * blackColor here, takes no part in those calls.
 */
public abstract class PrismConfig implements format2.FieldValidator, ActionListener, Layout, Persistent {
	private String[] materials = { "Paper", "Metal", "Film", "Other" };
	public JComboBox materialCombo;
	format2.Millimeter insideDiameter;
	format2.Millimeter outsideDiameter;
	format2.Millimeter height;
	format2.Millimeter thickness;
	format2.Millimeter squareDimension;
	private format2.Mass weight;
	private format2.UnitField price;
	/**
	 * Indexed by orientation in getOrientationLabel, so the order must match the codes set in
	 * handleClick: 0 vertical, 1 parallel to length, 2 parallel to width.
	 */
	private static final String[] orientationNames = {"Vertical", "HorizontalStringer", "HorizontalQuanenor"};
	/**
	 * Orientation code: 0 standing upright, 1 lying parallel to length, 2 lying parallel to width.
	 * Only the constructor and handleClick assign it, and it is kept in step with the three
	 * selectors.
	 */
	int orientation;
	private ImageIcon stringerIcon, quanenorIcon, verticalIcon;
	public JButton widthButton;
	private ButtonRule widthSelector;
	public JButton lengthButton;
	private ButtonRule lengthSelector;
	public JButton verticalButton;
	private ButtonRule verticalSelector;
	private CountListener rollCount, quantity, secondaryCount;
	ColorAttribute outsideColor, endColor, insideColor, edgeColor, blackColor, cappedEndColor;
	/**
	 * A count above zero means the roll has end caps. handleClick only ever sets it to 0 or 1.
	 */
	CountListener endCap;
	private JCheckBox endCapCheckBox;
	/**
	 * While true, handleClick ignores events from the end-cap checkbox. This keeps the checkbox
	 * changes made inside buildPanel from being read as user toggles.
	 */
	private boolean updating;
	private FastenerOptions sizeSetting;
	private DoubleArrayModel dimensionSetting;
	private ActuatorSet[] fields;
	private double rotationX, rotationY;
	private JCheckBox showDimensionsCheckBox;
	/**
	 * Stays null until createSummaryPanel supplies a panel. Colour and show-dimensions actions
	 * call through it.
	 */
	private app.deck.LoadLayoutPanel callback;
	private JButton outsideColorButton;
	private JButton endColorButton;
	private JButton insideColorButton;
	private JButton edgeColorButton;
	private JButton[] colorButtons;
	private app.design.PalletDesigner owner;
	float[] scratchA;
	float[] scratchB;
	private JPanel panel;
	private JLabel totalLengthLabel;

	public PrismConfig(app.design.PalletDesigner palletDesigner) {
		materialCombo = new JComboBox(materials);

		insideDiameter = new format2.Millimeter(
			Float.MIN_VALUE,
			250,
			true,
			"Inside Diameter: ",
			6);

		outsideDiameter = new format2.Millimeter(
			Float.MIN_VALUE,
			250,
			true,
			"Outside Diameter: ",
			20);

		height = new format2.Millimeter(
			Float.MIN_VALUE,
			500,
			true,
			"Height: ",
			48);

		thickness = new format2.Millimeter(
			0.1,
			10,
			true,
			"Thickness: ",
			1);

		squareDimension = new format2.Millimeter(
			Float.MIN_VALUE,
			260,
			true,
			"Square Dimension: ",
			21);

		weight = new format2.Mass(
			Double.MIN_VALUE,
			10000,
			true,
			"Weight: ",
			400);

		price = new format2.UnitField(0, Double.MAX_VALUE, true, "$ ");
		orientation = 0;

		stringerIcon = ImageLoader.load(app.gui.LoadScreenHelper.workingDirPrefix + "data/HorizontalStringer.jpg");
		quanenorIcon = ImageLoader.load(app.gui.LoadScreenHelper.workingDirPrefix + "data/HorizontalQuanenor.jpg");
		verticalIcon = ImageLoader.load(app.gui.LoadScreenHelper.workingDirPrefix + "data/Vertical.jpg");
		widthButton = new JButton();
		widthSelector = new ButtonRule(28400, widthButton);
		lengthButton = new JButton();
		lengthSelector = new ButtonRule(28300, lengthButton);
		verticalButton = new JButton();
		verticalSelector = new ButtonRule(28500, verticalButton);
		rollCount = new CountListener(53500, 0);
		quantity = new CountListener(28000, 0);
		secondaryCount = new CountListener(28100, 1);
		outsideColor = new ColorAttribute(27800, 209, 159, 99, 255);
		endColor = new ColorAttribute(27801, 209, 159, 99, 255);
		insideColor = new ColorAttribute(27802, 209, 159, 99, 255);
		edgeColor = new ColorAttribute(27803, 204, 153, 0, 255);
		blackColor = new ColorAttribute(27804, 0, 0, 0, 255);
		cappedEndColor = new ColorAttribute(58103, 143, 126, 94, 255);
		endCap = new CountListener(57800, 0);
		endCapCheckBox = CheckBoxFactory.create("Has End Cap");
		updating = false;
		sizeSetting = new FastenerOptions(52000);
		dimensionSetting = new DoubleArrayModel(52100);
		// Every entry pairs a persistence key with a field, selector, count or colour. The whole
		// array is bound to this object at the end of the constructor.
		fields = new ActuatorSet[] {
				new DimensionAttribute(27300, insideDiameter),
				new DimensionAttribute(27400, outsideDiameter),
				new DimensionAttribute(27500, height),
				new DimensionAttribute(27600, weight),
				new DimensionAttribute(27700, price),
				new DimensionAttribute(57900, squareDimension),
				new DimensionAttribute(58000, thickness),
				outsideColor,
				endColor,
				insideColor,
				quantity,
				secondaryCount,
				rollCount,
				new ChoiceParameter(28200, materialCombo),
				widthSelector,
				lengthSelector,
				verticalSelector,
				sizeSetting,
				dimensionSetting,
				endCap,
				cappedEndColor
		};
		// Starting view angles, which createRotatedView passes on to each ArcPanel it builds.
		rotationX = 45.0D;
		rotationY = SceneView.ISO_ANGLE;
		showDimensionsCheckBox = CheckBoxFactory.create("Show Dimensions");
		callback = null;
		outsideColorButton = new JButton("Adjust outside color");
		endColorButton = new JButton("Adjust end color");
		insideColorButton = new JButton("Adjust inside color");
		edgeColorButton = new JButton("Adjust edge color");

		colorButtons = new JButton[] {
			outsideColorButton,
			endColorButton,
			insideColorButton,
			edgeColorButton
		};

		scratchA = null;
		scratchB = null;
		panel = new JPanel();
		totalLengthLabel = new JLabel("Total length ");
		owner = palletDesigner;
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		outsideColorButton.addActionListener(this);
		endColorButton.addActionListener(this);
		insideColorButton.addActionListener(this);
		edgeColorButton.addActionListener(this);
		showDimensionsCheckBox.setSelected(true);
		showDimensionsCheckBox.addActionListener(this);
		// These six fields get this object as their validator, so their edits reach check and
		// commit. Price is not registered, so neither method ever receives it.
		weight.addValidator((format2.FieldValidator)this);
		height.addValidator((format2.FieldValidator)this);
		outsideDiameter.addValidator((format2.FieldValidator)this);
		insideDiameter.addValidator((format2.FieldValidator)this);
		squareDimension.addValidator((format2.FieldValidator)this);
		thickness.addValidator((format2.FieldValidator)this);
		widthButton.setLayout(new BorderLayout());
		widthButton.setPreferredSize(Sizes.of(160, 140));
		widthButton.add(new JLabel("Parallel to Width", JLabel.CENTER), "North");
		widthButton.add(new JLabel(quanenorIcon), "Center");
		lengthButton.setLayout(new BorderLayout());
		lengthButton.setPreferredSize(Sizes.of(160, 140));
		lengthButton.add(new JLabel("Parallel to Length", JLabel.CENTER), "North");
		lengthButton.add(new JLabel(stringerIcon), "Center");
		verticalButton.setLayout(new BorderLayout());
		verticalButton.setPreferredSize(Sizes.of(160, 140));
		verticalButton.add(new JLabel("Vertical", JLabel.CENTER), "North");
		verticalButton.add(new JLabel(verticalIcon), "Center");
		widthButton.addActionListener(this);
		lengthButton.addActionListener(this);
		verticalButton.addActionListener(this);
		endCapCheckBox.setBackground(Color.WHITE);
		endCapCheckBox.addActionListener(this);
		// Vertical is preselected to match the starting orientation code of 0.
		verticalSelector.setSelected(true);
		price.setDecimals(2);
		price.setBackground(app.design.PalletDesigner.backgroundColor);
		materialCombo.setBackground(Color.WHITE);
		materialCombo.setPreferredSize(Sizes.of(150, 20));
		// The fields are refreshed before bindAll runs, so they show their starting values when
		// bound.
		refreshFields();
		ActuatorSet.bindAll(fields, this);
	}

	public final void refreshFields() {
		insideDiameter.refresh();
		outsideDiameter.refresh();
		height.refresh();
		weight.refresh();
		thickness.refresh();
		squareDimension.refresh();
	}

	public final FastenerOptions getFastenerOptions() {
		return sizeSetting;
	}

	public final DoubleArrayModel getDimensionSetting() {
		return dimensionSetting;
	}

	/**
	 * Reports true for any end-cap count above zero, the same test the other getters use.
	 */
	public final boolean hasEndCap() {
		if(endCap.getCount() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	// 0 = no end cap, 1 = capped and not lengthwise, 2 = capped and lengthwise
	public final int getOrientationCode() {
		// For example, a capped roll lying parallel to width (orientation 2) yields code 1, and
		// the same roll lying parallel to length yields 2.
		int code = 0;
		if(endCap.getCount() > 0) {
			if(orientation == 1) {
				code = 2;
			}
			else {
				code = 1;
			}
		}
		return code;
	}

	public final format2.Millimeter getThicknessField() {
		return thickness;
	}

	public final double getThicknessValue() {
		return thickness.getValue();
	}

	/**
	 * Rebuilds the option row from scratch and returns the shared panel. In vertical mode it adds
	 * only the checkbox, shown selected and disabled. Lying modes add the square dimension and
	 * thickness fields and a total-length label. With height 48 and thickness 1, a capped roll
	 * shows a total of 48 + 2 × 1 = 50. The updating flag is raised around the checkbox changes.
	 */
	public final JPanel buildPanel() {
		panel.removeAll();
		updating = true;
		panel.add(endCapCheckBox);
		if(verticalSelector.isSelected()) {
			endCapCheckBox.setSelected(true);
			endCapCheckBox.setEnabled(false);
			panel.add(Box.createHorizontalGlue());
		}
		else {
			endCapCheckBox.setEnabled(true);
			panel.add(Box.createHorizontalGlue());
			panel.add(squareDimension);
			panel.add(Box.createHorizontalGlue());
			panel.add(thickness);
			if(endCap.getCount() > 0) {
				endCapCheckBox.setSelected(true);
				totalLengthLabel.setText((new StringBuilder("Total Length: ")).append(
					format2.Millimeter.formatLength(height.getValue() + 2D * thickness.getValue())).toString());
			}
			else {
				endCapCheckBox.setSelected(false);
				totalLengthLabel.setText(" ");
			}

			panel.add(Box.createHorizontalGlue());
			panel.add(totalLengthLabel);
		}
		updating = false;
		return panel;
	}

	public final format2.Millimeter getInsideDiameterField() {
		return insideDiameter;
	}

	public final format2.Millimeter getOutsideDiameterField() {
		return outsideDiameter;
	}

	public final format2.Mass getWeightField() {
		return weight;
	}

	@Override
	public final double getHeight() {
		double value;
		if(verticalSelector.isSelected()) {
			value = height.getValue();
		}
		else {
			value = getDefaultLength();
		}
		return value;
	}

	public final format2.Millimeter getHeightField() {
		return height;
	}

	private String getMaterial() {
		return (String)materialCombo.getSelectedItem();
	}

	@Override
	public final double getPrice() {
		return price.getValue();
	}

	public final format2.UnitField getPriceField() {
		return price;
	}

	/**
	 * True for either lying orientation, 1 or 2.
	 */
	public final boolean isNonVertical() {
		if(orientation != 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Roll length plus one cap thickness at each end when capped. Height 48 with thickness 1 gives
	 * 50; without caps it stays 48.
	 */
	private double getHeightWithCaps() {
		double length = height.getValue();
		if(endCap.getCount() > 0) {
			length += 2D * thickness.getValue();
		}
		return length;
	}

	/**
	 * Only a roll lying parallel to length has its capped length along this axis. In every other
	 * state the footprint along length is the default cross size.
	 */
	public final double getLengthValue() {
		double value;
		if(lengthSelector.isSelected()) {
			value = getHeightWithCaps();
		}
		else {
			value = getDefaultLength();
		}
		return value;
	}

	/**
	 * The cross size of a roll: the end-cap square side when capped, since that square encloses
	 * the roll, and otherwise the outside diameter.
	 */
	private double getDefaultLength() {
		double value;
		if(endCap.getCount() > 0) {
			value = squareDimension.getValue();
		}
		else {
			value = outsideDiameter.getValue();
		}
		return value;
	}

	/**
	 * Mirrors getLengthValue for the width axis. Only a roll lying parallel to width reports its
	 * capped length here.
	 */
	public final double getWidthValue() {
		double value;
		if(widthSelector.isSelected()) {
			value = getHeightWithCaps();
		}
		else {
			value = getDefaultLength();
		}
		return value;
	}

	/**
	 * For orientation 1 this is the capped roll length. For orientation 2 it is the cap square
	 * side when capped, and a fixed 1.0 otherwise. Upright, it is the outside diameter.
	 * getSecondDimension swaps the roles of orientations 1 and 2.
	 */
	public final double getFirstDimension() {
		double value;
		if(orientation == 1) {
			value = getHeightWithCaps();
		}
		else if(orientation == 2) {
			if(endCap.getCount() > 0) {
				value = getDefaultLength();
			}
			else {
				value = 1.0D;
			}
		}
		else {
			value = outsideDiameter.getValue();
		}
		return value;
	}

	/**
	 * Example: orientation 2, height 48, thickness 1 and capped gives 50. Orientation 1 with
	 * square side 21 and capped gives 21.
	 */
	public final double getSecondDimension() {
		double value;
		if(orientation == 2) {
			value = getHeightWithCaps();
		}
		else if(orientation == 1) {
			if(endCap.getCount() > 0) {
				value = getDefaultLength();
			}
			else {
				value = 1.0D;
			}
		}
		else {
			value = outsideDiameter.getValue();
		}
		return value;
	}

	public final double getBaseFirstDimension() {
		return getFirstDimension();
	}

	public final double getBaseSecondDimension() {
		return getSecondDimension();
	}

	public final double getInsideDiameter() {
		return insideDiameter.getValue();
	}

	public final double getOutsideDiameter() {
		return outsideDiameter.getValue();
	}

	public final double getInsideSpan() {
		return insideDiameter.getValue();
	}

	public final double getOutsideSpan() {
		return outsideDiameter.getValue();
	}

	public final double getOutsideWidth() {
		return outsideDiameter.getValue();
	}

	public final format2.Mass getWeightControl() {
		return weight;
	}

	public final double getOffset() {
		return 0.0D;
	}

	public final double getWeightValue() {
		return weight.getValue();
	}

	public final String getMaterialName() {
		return getMaterial();
	}

	public final String getTypeLabel() {
		String label = "Type - ";
		if(endCap.getCount() > 0) {
			label = (new StringBuilder(String.valueOf(label))).append("Capped ").toString();
		}
		label = (new StringBuilder(String.valueOf(label))).append("Roll / Coil - ").append(getMaterial()).toString();
		return label;
	}

	public final String getOrientationLabel() {
		String label = "Orientation: ";
		if(endCap.getCount() > 0) {
			label = (new StringBuilder(String.valueOf(label))).append("Capped ").toString();
		}
		label = (new StringBuilder(String.valueOf(label))).append(orientationNames[orientation]).toString();
		return label;
	}

	public final int getQuantityCount() {
		return quantity.getCount();
	}

	public final void setQuantity(int count) {
		quantity.setCount(count);
	}

	public final String getTypeKey() {
		return "RollCoil";
	}

	public final int getSecondaryCount() {
		return secondaryCount.getCount();
	}

	public final void setSecondaryCount(int count) {
		secondaryCount.setCount(count);
	}

	@Override
	public final String check(Object field) {
		String message = null;
		if(orientation == 0) {
			if(field == height) {
				message = owner.getHeightWarning(height.getValue());
			}
		}
		else if(field == outsideDiameter) {
			if(endCap.getCount() > 0) {
				if(squareDimension.getValue() < outsideDiameter.getValue()) {
					message = "is blocked because the end cap sides must not be less than the outside diameter.";
				}
				else {
					message = owner.getHeightWarning(outsideDiameter.getValue() + 1.0D);
				}
			}
			else {
				message = owner.getHeightWarning(outsideDiameter.getValue());
			}
		}
		else if(field == squareDimension) {
			if(squareDimension.getValue() < outsideDiameter.getValue()) {
				message = "is blocked because the end cap sides must not be less than the outside diameter.";
			}
			else {
				message = owner.getHeightWarning(squareDimension.getValue());
			}
		}
		if(message == null && (field == insideDiameter || field == outsideDiameter)
			&& outsideDiameter.getValue() <= insideDiameter.getValue()) {
			message = "is blocked because the inside diameter must be less than the outside diameter.";
		}
		return message;
	}

	@Override
	public final void commit(Object field) {
		if(field == weight) {
			owner.recalculateWeight();
		}
		else if(field == height || field == thickness) {
			// Only a lying roll's footprint depends on its length and cap thickness, so only then
			// are layouts re-analyzed and the total length label refreshed.
			if(orientation != 0) {
				owner.analyzeLayouts();
				if(endCap.getCount() > 0) {
					totalLengthLabel.setText((new StringBuilder("Total Length: ")).append(format2.Millimeter.formatLength(
						height.getValue() + 2D * thickness.getValue())).toString());
				}
				else {
					totalLengthLabel.setText(" ");
				}
			}
		}
		else if(field == outsideDiameter) {
			// the end cap square is kept just larger than the roll
			squareDimension.resetValue(outsideDiameter.getValue() + 1.0D);
			owner.analyzeLayouts();
		}
		else if(field == squareDimension) {
			owner.analyzeLayouts();
		}
	}

	/**
	 * Asks the owner whether the given size is acceptable as the load's height. A refusal shows
	 * the warning through showMessageOnce and returns false, so the caller leaves the orientation
	 * unchanged.
	 */
	private boolean checkOrientation(String name, double size) {
		String warning = owner.getHeightWarning(size);
		boolean allowed = warning == null;
		if(!allowed) {
			app.design.MainPanel.showMessageOnce((new StringBuilder(String.valueOf(name))).append(" orientation height of ").append(size).append(" ").append(warning).toString());
		}
		return allowed;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if(source == showDimensionsCheckBox) {
			callback.setSolidView(showDimensionsCheckBox.isSelected());
		}
		else if(source == outsideColorButton) {
			callback.chooseColor(outsideColor);
		}
		else if(source == endColorButton) {
			if(endCap.getCount() > 0) {
				callback.chooseColor(cappedEndColor);
			}
			else {
				callback.chooseColor(endColor);
			}
		}
		else if(source == insideColorButton) {
			callback.chooseColor(insideColor);
		}
		else if(source == edgeColorButton) {
			callback.chooseColor(edgeColor);
		}
		else {
			handleClick(source);
		}
	}

	/**
	 * Lying orientations are first checked against the outside diameter, which becomes the
	 * vertical extent. Vertical is checked against the height field. Each accepted change updates
	 * the code, the label and the selectors, then re-analyses layouts and rebuilds the row.
	 * Vertical also clears the end cap.
	 */
	private void handleClick(Object source) {
		if(source == widthButton) {
			if(checkOrientation("Non-vertical", outsideDiameter.getValue())) {
				orientation = 2;
				height.setLabel("Length: ");
				widthSelector.setSelected(true);
				lengthSelector.setSelected(false);
				verticalSelector.setSelected(false);
				owner.analyzeLayouts();
				buildPanel();
				panel.updateUI();
			}
		}
		else if(source == lengthButton) {
			if(checkOrientation("Non-vertical", outsideDiameter.getValue())) {
				orientation = 1;
				height.setLabel("Length: ");
				widthSelector.setSelected(false);
				lengthSelector.setSelected(true);
				verticalSelector.setSelected(false);
				owner.analyzeLayouts();
				buildPanel();
				panel.updateUI();
			}
		}
		else if(source == verticalButton) {
			if(checkOrientation("Vertical", height.getValue())) {
				endCapCheckBox.setSelected(false);
				orientation = 0;
				endCap.setCount(0);
				height.setLabel("Height: ");
				widthSelector.setSelected(false);
				lengthSelector.setSelected(false);
				verticalSelector.setSelected(true);
				owner.analyzeLayouts();
				buildPanel();
				panel.updateUI();
			}
		}
		else if(source == endCapCheckBox && !updating) {
			// Turning caps on sets the count to 1, opens the square-dimension field for editing
			// and warns that overhang is not allowed. Turning them off sets the count to 0.
			if(endCapCheckBox.isSelected()) {
				endCap.setCount(1);
				owner.openPanelFor(squareDimension);
				owner.showOverhangWarning("No overhang is allowed when Rolls/Coils have end caps.");
			}
			else {
				endCap.setCount(0);
			}
			owner.analyzeLayouts();
			buildPanel();
			panel.updateUI();
		}
	}

	/**
	 * Replays a click on whichever selector is active, so the height check, layout analysis and
	 * panel rebuild run again. If the check now fails, the state stays as it was.
	 */
	public final void reapplyOrientation() {
		if(widthSelector.isSelected()) {
			handleClick(widthButton);
		}
		else if(lengthSelector.isSelected()) {
			handleClick(lengthButton);
		}
		else if(verticalSelector.isSelected()) {
			handleClick(verticalButton);
		}
	}

	@Override
	public final void loadFrom(SaveFile saveFile) {
		ActuatorSet.loadAll(fields, saveFile);
	}

	@Override
	public final void reset() {
		ActuatorSet.resetAll(fields);
	}

	@Override
	public final boolean isDirty() {
		return ActuatorSet.anyDirty(fields);
	}

	@Override
	public final boolean loadAt(int index, SaveFile saveFile) {
		return ActuatorSet.loadAt(fields, index, saveFile);
	}

	public final String getShortName() {
		return "Roll/Coil";
	}

	public final String getPluralName() {
		return "Rolls/Coils";
	}

	/**
	 * Commits the six size and weight fields in this order, starting with the square dimension and
	 * thickness.
	 */
	public final void commitAllValues() {
		squareDimension.commitValue();
		thickness.commitValue();
		insideDiameter.commitValue();
		outsideDiameter.commitValue();
		height.commitValue();
		weight.commitValue();
	}

	/**
	 * Builds an ArcPanel with false as its flag, turns the view by a fixed 0.9 and starts it
	 * animating.
	 */
	public final ViewPanel createStaticView() {
		ArcPanel arcPanel = new ArcPanel(this, false);
		ViewPanel view = arcPanel.getView();
		view.rotateBy(0.9D);
		view.setAnimating(true);
		return view;
	}

	public final ViewPanel createRotatedView() {
		// Builds an ArcPanel with true as its flag and applies the stored view angles. The view
		// animates only while Show Dimensions is checked.
		ArcPanel arcPanel = new ArcPanel(this, true);
		arcPanel.setRotation(rotationX, rotationY);
		ViewPanel view = arcPanel.getView();
		view.setAnimating(showDimensionsCheckBox.isSelected());
		return view;
	}

	public final JPanel createSummaryPanel(app.design.LayoutModel layoutModel, app.deck.LoadLayoutPanel loadLayoutPanel) {
		// Stores the load layout panel as the callback, so the colour and show-dimension actions
		// have a target from here on.
		callback = loadLayoutPanel;
		return new app.deck.SummaryPanel(this, showDimensionsCheckBox, null, null, colorButtons, layoutModel);
	}

	@Override
	public final void draw(app.layout2.StackLayout stackLayout, app.layout2.SceneSampler sampler, double level, GL2 gl) {
		// Outlines sit just above level (+0.1), with a mirrored copy below at the negated value.
		// Each vertex is drawn red when its index is set in the front or back coverage set, and
		// teal otherwise.
		double top = level + 0.10000000000000001D;
		double bottom = -top;
		BitSet frontHits = sampler.coverage.leftIndices;
		BitSet backHits = sampler.coverage.rightIndices;
		if(orientation == 0) {
			// Upright rolls get two rings, each 0.5 wide and 1.0 tall: one at the inside radius
			// and one at the outside radius. With diameters 6 and 20 they span radii 3 to 3.5 and
			// 9.5 to 10.
			double innerRadius = 0.5D * insideDiameter.getValue();
			double outerRadius = 0.5D * outsideDiameter.getValue();
			double[] position = new double[3];
			app.layout2.Vertex[] vertices = stackLayout.firstNodes;
			for(int index = 0; index < vertices.length; index++) {
				app.layout2.Vertex vertex = vertices[index];
				vertex.toYX(position);
				if(frontHits.get(index)) {
					app.layout2.SceneSampler.applyRedColor(gl);
				}
				else {
					app.layout2.SceneSampler.applyTealColor(gl);
				}
				PailEditor.drawPail(innerRadius, innerRadius + 0.5D, top, top + 1.0D, position, gl);
				PailEditor.drawPail(outerRadius - 0.5D, outerRadius, top, top + 1.0D, position, gl);
				if(stackLayout.hasBounds) {
					if(backHits.get(index)) {
						app.layout2.SceneSampler.applyRedColor(gl);
					}
					else {
						app.layout2.SceneSampler.applyTealColor(gl);
					}
					PailEditor.drawPail(innerRadius, innerRadius + 0.5D, bottom, bottom - 1.0D, position, gl);
					PailEditor.drawPail(outerRadius - 0.5D, outerRadius, bottom, bottom - 1.0D, position, gl);
				}
			}
		} else {
			// Lying rolls draw a box outline per vertex from the half footprint and half height.
			// With caps, a copy of the outline is made for the caps and both outlines are shifted
			// apart. The shift runs along the roll length: along the second dimension for
			// orientation 2, and along the first for orientation 1.
			double capThickness = 0.0D;
			boolean capAlongSecond = false;
			double[] corners = new double[12];
			double[] capCorners = null;
			if(endCap.getCount() > 0) {
				capCorners = new double[12];
				capThickness = thickness.getValue();
				capAlongSecond = orientation != 1;
			}
			double first = getFirstDimension();
			double second = getSecondDimension();
			double halfFirst = 0.5D * first;
			double halfSecond = 0.5D * second;
			double halfHeight = 0.5D * getHeight();
			double outerTop = level + 0.6D;
			double outerBottom = -outerTop;
			app.layout2.Vertex[] vertices = stackLayout.firstNodes;
			for(int index = 0; index < vertices.length; index++) {
				if(frontHits.get(index)) {
					app.layout2.SceneSampler.applyRedColor(gl);
				}
				else {
					app.layout2.SceneSampler.applyTealColor(gl);
				}
				app.layout2.Vertex vertex = vertices[index];
				vertex.fillSamples(false, halfFirst, halfHeight, halfSecond, corners);
				if(capCorners == null) {
					BagType.drawBag(0.5D, top, outerTop, corners, gl);
					if(stackLayout.hasBounds) {
						if(backHits.get(index)) {
							app.layout2.SceneSampler.applyRedColor(gl);
						}
						else {
							app.layout2.SceneSampler.applyTealColor(gl);
						}
						BagType.drawBag(0.5D, outerBottom, bottom, corners, gl);
					}
				} else {
					// split the outline into the two end caps
					System.arraycopy(corners, 0, capCorners, 0, corners.length);
					if(capAlongSecond) {
						// With a capped length of 50 and a cap thickness of 1, the offset is 49,
						// applied in opposite directions to the roll outline and the cap copy.
						double offset = second - capThickness;
						capCorners[0] += offset;
						capCorners[3] += offset;
						corners[6] -= offset;
						corners[9] -= offset;
					} else {
						double offset = first - capThickness;
						capCorners[1] += offset;
						corners[4] -= offset;
						corners[7] -= offset;
						capCorners[10] += offset;
					}
					BagType.drawBag(0.5D, top, outerTop, corners, gl);
					BagType.drawBag(0.5D, top, outerTop, capCorners, gl);
					if(stackLayout.hasBounds) {
						if(backHits.get(index)) {
							app.layout2.SceneSampler.applyRedColor(gl);
						}
						else {
							app.layout2.SceneSampler.applyTealColor(gl);
						}
						BagType.drawBag(0.5D, outerBottom, bottom, corners, gl);
						BagType.drawBag(0.5D, outerBottom, bottom, capCorners, gl);
					}
				}
			}
		}
	}

	/**
	 * The index is not used; every call returns a new ArcPanel on this configuration.
	 */
	public final Renderable2 createRenderable(int index) {
		return new ArcPanel(this);
	}

	public final String getDescription() {
		// The material "Other" yields a generic description. Any other choice, such as Paper,
		// gives "Roll or Coil of Paper".
		String material = getMaterial();
		String description;
		if(material.equals("Other")) {
			description = "Roll or Coil";
		}
		else {
			description = (new StringBuilder("Roll or Coil of ")).append(material).toString();
		}
		return description;
	}

	@Override
	public final void attachPanel(JPanel summary) {
		String[] labels = {
			"Inside Diameter: ", "Outside Diameter: ", "Height: "
		};
		double[] values = new double[3];
		values[0] = insideDiameter.getValue();
		values[1] = outsideDiameter.getValue();
		values[2] = getHeight();
		SpecificationPanel.addLabeledValues("Dimensions", labels, values, summary);
		summary.add(Box.createVerticalGlue());
		summary.add(new JLabel(" "));
		summary.add(Box.createVerticalGlue());
		SpecificationPanel.addWeightRow(weight.getValue(), summary);
	}

	public final int getRollCount() {
		return rollCount.getCount();
	}

	/**
	 * Raises the roll count only when the new count is higher. It returns whether the requested
	 * count was below the current one. For example, with a current count of 3, asking for 5 sets 5
	 * and returns false. Asking for 2 keeps 3 and returns true.
	 */
	public final boolean raiseRollCount(int count) {
		boolean belowCurrent = count < rollCount.getCount();
		if(rollCount.getCount() < count) {
			rollCount.setCount(count);
		}
		return belowCurrent;
	}

	public final boolean isFixedSize() {
		return false;
	}

	public final boolean isRotatable() {
		return false;
	}

	public final JLabel getIconLabel() {
		return new JLabel(ImageLoader.load(app.gui.LoadScreenHelper.workingDirPrefix + "data/G3/s_rolls.png"));
	}

	public final void onEnter() {}
	/**
	 * Passes the roll count plus one to BagType.logStabilizerOptions.
	 */
	public final void updateLabel() {
		BagType.logStabilizerOptions(rollCount.getCount() + 1, "rolls/coils");
	}
	public final void onExit() {}

	@Override
	public final java.awt.Color getPrimaryColor() {
		return outsideColor.getValue();
	}

	@Override
	public final java.awt.Color getSecondaryColor() {
		return outsideColor.getValue();
	}

	@Override
	public final java.awt.Color getHighlightColor() {
		return edgeColor.getValue();
	}

	@Override
	public final java.awt.Color getBorderColor() {
		return edgeColor.getValue();
	}

	@Override
	public final void apply(app.layout2.Vertex vertex, ArrayList list) {
		if(orientation == 0) {
			double[] position = new double[2];
			vertex.toXY(position);
			list.add(new OverlapArea(position, 0.5D * getFirstDimension(), 0.5D * getSecondDimension()));
		} else {
			int code = getOrientationCode();
			double[] position = new double[2];
			vertex.toXY(position);
			if(code == 0) {
				list.add(new OverlapArea(position, 0.5D * getFirstDimension(), 0.5D * getSecondDimension()));
			} else {
				// one edge per end cap
				double capThickness = thickness.getValue();
				double halfSide = 0.5D * squareDimension.getValue();
				double halfLength = 0.5D * height.getValue();
				if(orientation == 1) {
					list.add(new OverlapArea(halfLength, -capThickness, position, halfSide));
					list.add(new OverlapArea(halfLength, capThickness, position, halfSide));
				} else {
					list.add(new OverlapArea(halfLength, position, -capThickness, halfSide));
					list.add(new OverlapArea(halfLength, position, capThickness, halfSide));
				}
			}
		}
	}
}
