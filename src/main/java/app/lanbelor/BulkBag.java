package app.lanbelor;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.LoadLayoutPanel;
import app.deck.SummaryPanel;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.ChoiceParameter;
import app.hardware.ColorAttribute;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import app.ui.SpecificationPanel;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.UnitField;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;

/**
 * Bag product whose load, reset and dirty state all go through the attributes array; widthBulge
 * and lengthBulge are derived values that recomputeBulge sets from the size and bulge fields.
 */
public final class BulkBag implements ProductType, FieldValidator, ActionListener,
	Persistent {
	// Description: Material selection combobox choices
	private String[] materials = {"Nylon", "PET", "PP", "Other"};

	// Description: Material type selector combobox
	public JComboBox materialBox = new JComboBox(materials);

	// Description: The length of the bag
	Millimeter lengthField = new Millimeter(Float.MIN_VALUE, 500.0, true,
		"Length: ", 48);

	// Internal: The bulge applied along the width
	double widthBulge = 0.0;

	// Description: The width of the bag
	Millimeter widthField = new Millimeter(Float.MIN_VALUE, 500.0, true,
		"Width: ", 40);

	// Internal: The bulge applied along the length
	double lengthBulge = 0.0;

	// Description: The height of the bag
	Millimeter heightField = new Millimeter(Float.MIN_VALUE, 500.0, true,
		"Height: ", 48);

	// Description: The weight of a filled bag
	private Mass filledWeightField = new Mass(Double.MIN_VALUE, 10000.0, true,
		"Weight (Filled): ", 500.0);

	// Description: The weight of the bag containing no contents
	private Mass emptyWeightField = new Mass(Double.MIN_VALUE, 10000.0, true,
		"Weight (Empty): ", 12.0);

	// Description: Price in $ for one unit of this product
	private UnitField priceField = new UnitField(0, Double.MAX_VALUE, true, "$ ");

	// Description: Bulk bag counter
	private CountListener bagCount = new CountListener(53200, 0);

	// Description: Saved material index
	private CountListener materialIndex = new CountListener(24600);

	// Description: Saved cover index
	private CountListener coverIndex = new CountListener(24700, 1);

	// Description: Color of the bag in the width orientation
	ColorAttribute bagColorWidth = new ColorAttribute(24400, 153, 153, 153,
		255);

	// Description: Color of the cover in the width orientation
	ColorAttribute coverColorWidth = new ColorAttribute(24401, 153, 153, 153, 255);

	// Description: Color of the bag in the length orientation
	ColorAttribute bagColorLength = new ColorAttribute(24402, 153, 153, 153,
		255);

	// Description: Color of the cover in the length orientation
	ColorAttribute coverColorLength = new ColorAttribute(24403, 153, 153, 153, 255);

	// Description: Color of the seam in the width orientation
	ColorAttribute seamColorWidth = new ColorAttribute(24404, 0, 0, 0, 255);

	// Description: Color of the seam in the length orientation
	ColorAttribute seamColorLength = new ColorAttribute(24405, 0, 0, 0, 255);

	// Description: Cached geometry mesh for the width orientation
	BulkBagMesh widthMesh = null;

	// Description: Cached geometry mesh for the length orientation
	BulkBagMesh lengthMesh = null;

	// Description: The maximum bulge of the bag
	private Millimeter bulgeField = new Millimeter(0.0, 40.0, true,
		"Maximum Bulge (on a single side): ", 0.0);

	// Description: Saved attribute with id 51200
	private FastenerOptions materialAttr = new FastenerOptions(51200);

	// Description: Saved attribute with id 51300
	private DoubleArrayModel coverAttr = new DoubleArrayModel(51300);

	// Description: The attributes saved and restored with this product
	private ActuatorSet[] attributes = {new DimensionAttribute(23800, 
		lengthField), new DimensionAttribute(23900, widthField),
		new DimensionAttribute(24000, heightField), new DimensionAttribute(24100,
		filledWeightField), new DimensionAttribute(24200, emptyWeightField),
		new DimensionAttribute(24300, priceField),
		new DimensionAttribute(24800, bulgeField),
		bagColorWidth, coverColorWidth, bagColorLength, coverColorLength,
		seamColorWidth, seamColorLength, materialIndex,
		coverIndex, materialAttr, coverAttr, bagCount,
		new ChoiceParameter(24900, materialBox)};

	// Description: The current in-plane rotation
	private double viewAngle = 45.0;

	// Description: The current rise angle
	private double viewElevation = SceneView.ISO_ANGLE;

	// Description: Checkbox to show dimension overlay
	private JCheckBox showDimensionsBox = CheckBoxFactory.create("Show Dimensions");

	// Description: Radio button to select orientation with width along deck boards
	private JCheckBox widthAlongBox = CheckBoxFactory.create("Width along Deckboards");

	// Description: Radio button to select orientation with length along deck boards
	private JCheckBox lengthAlongBox = CheckBoxFactory.create("Length along Deckboards");

	// Description: The scene panel receiving view and color updates
	private LoadLayoutPanel sceneRenderer = null;

	// Description: Button to open a color chooser for the body of the bulk bag
	private JButton bagColorButton = new JButton("Adjust bulk bag color");

	// Description: Button to open a color chooser for the cover over the bulk bag
	private JButton coverColorButton = new JButton("Adjust cover color");

	// Description: Button to open a color chooser for the seam around the bulk bag
	private JButton seamColorButton = new JButton("Adjust seam color");

	// Description: List of all color selection buttons
	private JButton[] colorButtons = {bagColorButton, coverColorButton,
		seamColorButton};

	// Description: Top-level controller
	private PalletDesigner controller;

	/*
	Description: Creates the bulk bag product with its input fields and controls
	*/
	public BulkBag(PalletDesigner baseWindow) {
		// validate and valueChanged both call into controller, so it is assigned before anything
		// else is wired up.
		controller = baseWindow;
		bulgeField.wrapLabelHtml();
		filledWeightField.addValidator(this);
		emptyWeightField.addValidator(this);
		// Change to exclusive selection
		ButtonGroup orientationBox = new ButtonGroup();
		// The group makes the two orientation boxes exclusive. Width-along starts selected, so
		// createSceneView and the color buttons use the width orientation until the length box is
		// chosen.
		orientationBox.add(widthAlongBox);
		orientationBox.add(lengthAlongBox);
		widthAlongBox.setSelected(true);
		widthAlongBox.addActionListener(this);
		lengthAlongBox.addActionListener(this);
		bagColorButton.addActionListener(this);
		coverColorButton.addActionListener(this);
		seamColorButton.addActionListener(this);
		showDimensionsBox.setSelected(true);
		showDimensionsBox.addActionListener(this);
		lengthField.addValidator(this);
		widthField.addValidator(this);
		heightField.addValidator(this);
		bulgeField.addValidator(this);
		emptyWeightField.addValidator(this);
		priceField.setBackground(PalletDesigner.backgroundColor);
		bulgeField.setLabelWidth(230, 18);
		bulgeField.applyNormalFont();
		filledWeightField.applyNormalFont();
		emptyWeightField.applyNormalFont();
		materialBox.setBackground(Color.WHITE);
		materialBox.setPreferredSize(Sizes.create(150, 20));
		materialBox.setName("MaterialsComboBox");
		refreshFields();
		ActuatorSet.attach(attributes, this);
	}

	/*
	Description: Refreshes all input fields.
	*/
	public final void refreshFields() {
		lengthField.refresh();
		widthField.refresh();
		heightField.refresh();
		filledWeightField.refresh();
		emptyWeightField.refresh();
		bulgeField.refresh();
	}

	/*
	Description: Returns the saved attribute with id 51200
	*/
	public final FastenerOptions getMaterialAttribute() {
		return materialAttr;
	}

	/*
	Description: Returns the saved attribute with id 51300
	*/
	public final DoubleArrayModel getCoverAttribute() {
		return coverAttr;
	}

	/*
	Description: Returns the length field
	*/
	public final Millimeter getLengthField() {
		return lengthField;
	}

	/*
	Description: Returns the width field
	*/
	public final Millimeter getWidthField() {
		return widthField;
	}

	/*
	Description: Returns the height
	*/
	public final double getHeight() {
		return heightField.getValue();
	}

	/*
	Description: Returns the height field
	*/
	public final Millimeter getHeightField() {
		return heightField;
	}

	/*
	Description: Adds an overlap area for this product to the list
	*/
	public final void addOverlapAreas(Vertex viewPosition, ArrayList<OverlapArea> boxes) {
		boxes.add(new OverlapArea(false, this, viewPosition));
	}

	/*
	Description: Returns the filled weight field
	*/
	public final Mass getFilledWeightField() {
		return filledWeightField;
	}

	/*
	Returns: The name of the selected bulk bag material
	*/
	private String getSelectedMaterial() {
		// The cast holds because every entry of materials is a String.
		return (String) materialBox.getSelectedItem();
	}

	/*
	Description: Returns the price
	*/
	public final double getPrice() {
		return priceField.getValue();
	}

	/*
	Description: Returns the price field
	*/
	public final UnitField getPriceField() {
		return priceField;
	}

	/*
	Description: Returns the bulge field
	*/
	public final Millimeter getBulgeField() {
		return bulgeField;
	}

	/*
	Description: Always true for bulk bags
	*/
	public final boolean isStandalone() {
		return true;
	}

	/*
	Description: Returns zero for bulk bags
	*/
	public final double getLipHeight() {
		return 0.0;
	}

	/*
	Description: Returns zero for bulk bags
	*/
	public final double getLipDepth() {
		return 0.0;
	}

	/*
	Description: Returns zero for bulk bags
	*/
	public final double getLipWidth() {
		return 0.0;
	}

	/*
	Description: Returns zero for bulk bags
	*/
	public final double getTongueWidth() {
		return 0.0;
	}

	/*
	Description: Returns zero for bulk bags
	*/
	public final double getTongueDepth() {
		return 0.0;
	}

	/*
	Description: Returns the length including the bulge on both sides
	*/
	public final double getOuterLength() {
		// The bulge counts on both ends: length 48 with lengthBulge 10 gives 68.
		return lengthField.getValue() + 2.0*lengthBulge;
	}

	/*
	Description: Returns the width including the bulge on both sides
	*/
	public final double getOuterWidth() {
		return widthField.getValue() + 2.0*widthBulge;
	}

	/*
	Description: Footprint across the cells' y axis: the width with the bulge, as the loads'
	getLength is the width
	*/
	public final double getLength() {
		return getOuterWidth();
	}

	/*
	Description: Returns the width
	*/
	public final double getWidth() {
		return widthField.getValue();
	}

	/*
	Description: Returns the length without the bulge
	*/
	public final double getInnerLength() {
		return lengthField.getValue();
	}

	/*
	Description: Returns the width without the bulge
	*/
	public final double getInnerWidth() {
		return widthField.getValue();
	}

	/*
	Description: Returns the empty weight field
	*/
	public final Mass getEmptyWeightField() {
		return emptyWeightField;
	}

	/*
	Description: Returns the weight field. Required by ProductType.
	*/
	public final Mass getWeightField() {
		return filledWeightField;
	}

	/*
	Description: Returns the empty weight
	*/
	public final double getEmptyWeight() {
		return emptyWeightField.getValue();
	}

	/*
	Description: Returns the filled weight. Required by ProductType.
	*/
	public final double getFilledWeight() {
		return filledWeightField.getValue();
	}

	/*
	Description: Returns the selected material
	*/
	public final String getMaterialName() {
		return getSelectedMaterial();
	}

	/*
	Description: Returns the type name
	*/
	public final String getTypeLabel() {
		return "Type - BulkBag";
	}

	/*
	Description: Returns a label with the empty bag weight
	*/
	public final String getWeightLabel() {
		return "Bulk Bag Weight: " + emptyWeightField.formattedValue();
	}

	/*
	Description: Returns the saved material index
	*/
	public final int getMaterialIndex() {
		return materialIndex.get();
	}

	/*
	Description: Sets the saved material index
	Parameters:
	  index - the new index
	*/
	public final void setMaterialIndex(int index) {
		materialIndex.set(index);
	}

	/*
	Description: Returns the tag used to identify this component type
	*/
	public final String getTypeTag() {
		return "BulkBag";
	}

	/*
	Description: Returns the saved cover index
	*/
	public final int getCoverIndex() {
		return coverIndex.get();
	}

	/*
	Description: Sets the saved cover index
	Parameters:
	  index - the new index
	*/
	public final void setCoverIndex(int index) {
		coverIndex.set(index);
	}

	/*
	Description: Returns a warning message for an invalid height or weight
	Parameters:
	  field - the field checking for validity
	Returns:
	  null if valid
	*/
	public final String validate(Object field) {
		String message = null;

		// Only the height and the two weight fields are checked; any other field yields null,
		// meaning valid.
		if(field == heightField)
			message = controller.getHeightWarning(heightField.getValue());
		else if(field == filledWeightField || field == emptyWeightField) {
			// Check that the filled weight is not less than the empty weight
			double fieldWeight = filledWeightField.getValue();
			double noneWeight = emptyWeightField.getValue();

			// Equal weights pass. A filled weight strictly below the empty weight is rejected,
			// whichever of the two fields changed.
			if(fieldWeight < noneWeight)
				message = "would make a empty bulk bag weigh less than a filled one.";
		}

		return message;
	}

	/*
	Description: Reacts to a changed field value
	Parameters:
	  value - the field whose value changed
	*/
	public final void valueChanged(Object value) {
		// A size or bulge change recomputes the bulge before analyzeLayouts, so the bulge values
		// are current when layouts are analyzed. A height change triggers nothing here.
		if(value == filledWeightField)
			controller.recalculateWeight();
		else if(value == widthField || value == lengthField ||
			value == bulgeField) {
			recomputeBulge();
			controller.analyzeLayouts();
		}
	}

	/*
	Description: Computes the bulge for the widthward and lengthward directions
	*/
	private void recomputeBulge() {
		// The full bulge goes to widthBulge when width is at most length, otherwise to
		// lengthBulge. The other side is scaled by the width-to-length ratio, so neither exceeds
		// the bulge field. Example: width 40, length 48 and bulge 12 give ratio 0.833, widthBulge
		// 12 and lengthBulge 10.
		double widthRatio = widthField.getValue() / lengthField.getValue();

		if(widthRatio <= 1.0) {
			widthBulge = bulgeField.getValue();
			lengthBulge = widthRatio * widthBulge;
		} else {
			// For a wider bag, width 60, length 48 and bulge 12 give ratio 1.25, lengthBulge 12
			// and widthBulge 9.6.
			lengthBulge = bulgeField.getValue();
			widthBulge = lengthBulge / widthRatio;
		}
	}

	/*
	Description: Passes the saved attributes and the save file to ActuatorSet
	Parameters:
	  inputStream - the save file
	*/
	public final void load(SaveFile inputStream) {
		ActuatorSet.loadFrom(attributes, inputStream);
	}

	/*
	Description: Reset the state of this component
	*/
	public final void reset() {
		ActuatorSet.reset(attributes);
	}

	/*
	Description: Returns the state of this component
	Returns: Whether the state is dirty
	*/
	public final boolean isDirty() {
		return ActuatorSet.isDirty(attributes);
	}

	/*
	Description: Recreates one part of the state of this component
	Parameters:
	  index - an index selecting one of the saved properties
	  inputStream - the save file
	*/
	public final boolean loadAt(final int index, final SaveFile inputStream) {
		return ActuatorSet.loadAt(attributes, index, inputStream);
	}

	/*
	Description: Returns the name for one component of this type
	*/
	public final String getSingularName() {
		return "Bulk Bag";
	}

	/*
	Description: Returns the name for multiple components of this type
	*/
	public final String getPluralName() {
		return "Bulk Bags";
	}

	/*
	Description: Rounds the inputs and recomputes the bulge
	*/
	public final void roundInputs() {
		lengthField.round();
		widthField.round();
		heightField.round();
		filledWeightField.round();
		emptyWeightField.round();
		bulgeField.round();
		// Recomputed after rounding so the bulge values match the rounded sizes.
		recomputeBulge();
	}

	/*
	Description: Creates a preview image of the selected product. Required by ProductType.
	*/
	public final ViewPanel createPreviewView() {
		// Orientation 1 is the width orientation.
		BagSurface viewGeometry = new BagSurface(this, 1, (byte) 0);
		ViewPanel viewPanel = viewGeometry.getLabelView();

		viewPanel.rotateBy(0.90);
		viewPanel.setAnimating(true);
		return viewPanel;
	}

	/*
	Returns: A new image of the bulk bag in the selected orientation
	*/
	public final ViewPanel createSceneView() {
		int alongWidth;

		// A selected length box maps to orientation 0 and anything else to orientation 1, matching
		// the BagSurface constructor.
		if(lengthAlongBox.isSelected())
			alongWidth = 0;
		else
			alongWidth = 1;

		// The byte argument selects the constructor that builds the label overlay; both
		// setRotation and getLabelView need that overlay.
		BagSurface viewGeometry = new BagSurface(this, alongWidth, (byte) 0);

		viewGeometry.rotate(viewAngle, viewElevation);

		ViewPanel viewPanel = viewGeometry.getLabelView();

		// Animation follows the Show Dimensions box.
		viewPanel.setAnimating(showDimensionsBox.isSelected());
		return viewPanel;
	}

	/*
	Description: Creates the control panel for this product. Required by ProductType.
	*/
	public final JPanel createControlPanel(LayoutModel inputs, LoadLayoutPanel scene) {
		controller.applyCheckBoxes(widthAlongBox, lengthAlongBox);
		// actionPerformed uses sceneRenderer without a null check, so it relies on this having run
		// before any checkbox or color button fires.
		sceneRenderer = scene;
		return new SummaryPanel(this, showDimensionsBox, widthAlongBox,
			lengthAlongBox, colorButtons, inputs);
	}

	/*
	Description: Copies three values starting at vertexOffset from every six values of
	each row into a float buffer, then negates the value at normalOffset of each group
	*/
	static FloatBuffer buildVertexBuffer(final int bufferSize,
		final int vertexOffset, final int normalOffset,
		final ArrayList<double[]> vertexList) {
		// The buffer holds bufferSize floats per row. With bufferSize at half a row's length, that
		// is exactly the three values copied per vertex. Values are written at absolute indices,
		// so the buffer position stays at zero.
		FloatBuffer vertices = Buffers.newDirectFloatBuffer(bufferSize * vertexList.size());
		int index = 0;

		// The negation changes the caller's rows in place. Each call flips one component, so the
		// next call copies the mirrored side, and a second flip restores the original values.
		for(double[] vertex: vertexList) {
			// Rows hold six values per vertex, so v steps one vertex at a time; vertexOffset 0
			// reads positions and 3 reads normals.
			for(int v = vertexOffset; v < vertex.length; v += 6) {
				vertices.put(index++, (float) vertex[v]);
				vertices.put(index++, (float) vertex[v + 1]);
				vertices.put(index++, (float) vertex[v + 2]);
				// Mirror along the given axis for the next copy
				vertex[v + normalOffset] = -vertex[v + normalOffset];
			}
		}

		return vertices;
	}

	/*
	Description: Handles the checkboxes and the color buttons
	*/
	public final void actionPerformed(ActionEvent event) {
		final Object eventSource = event.getSource();

		// The color buttons edit the attribute of whichever orientation is selected, so each
		// orientation keeps its own colors.
		if(eventSource == showDimensionsBox)
			sceneRenderer.setSolidView(showDimensionsBox.isSelected());
		else if(eventSource == widthAlongBox || eventSource == lengthAlongBox) {
			sceneRenderer.setCurrentView(createSceneView());
		} else if(eventSource == bagColorButton) {
			if(widthAlongBox.isSelected())
				sceneRenderer.chooseColor(bagColorWidth);
			else
				sceneRenderer.chooseColor(bagColorLength);
		} else if(eventSource == coverColorButton) {
			if(widthAlongBox.isSelected())
				sceneRenderer.chooseColor(coverColorWidth);
			else
				sceneRenderer.chooseColor(coverColorLength);
		} else if(eventSource == seamColorButton) {
			if(widthAlongBox.isSelected())
				sceneRenderer.chooseColor(seamColorWidth);
			else
				sceneRenderer.chooseColor(seamColorLength);
		}
	}

	/*
	Description: Draws the bag body from its half dimensions.
	*/
	public final void drawBox(StackLayout box, SceneSampler illumination,
		double origin, GL2 gl) {
		// The same half length and width fill both extent pairs passed to drawBody; the bulge
		// values are not used here.
		double halfLength = 0.5 * lengthField.getValue();
		double halfWidth = 0.5 * widthField.getValue();

		BagType.drawStackLayers(box, illumination, halfLength,
			halfWidth, 0.5 * heightField.getValue(),
			halfLength, halfWidth, origin, gl);
	}

	/*
	Description: Creates the surface of the bag in the given orientation.
	*/
	public final Renderable2 createSurface(final int orientation) {
		return new BagSurface(this, orientation);
	}

	/*
	Returns: A title indicating the material of the bulk bag
	*/
	public final String getTitle() {
		String material = getSelectedMaterial();
		String title;
		
		// Other gives the plain title; any listed material becomes a prefix.
		if(material.equals("Other"))
			title = "Bulk Bag";
		else
			title = material + " Bulk Bag";
		
		return title;
	}

	/*
	Description: Fills the specification panel with text describing this object.
	*/
	public final void fillSpecification(JPanel specificationPanel) {
		SpecificationPanel.addDimensionsRow("Dimensions", lengthField.getValue(),
			widthField.getValue(), heightField.getValue(), specificationPanel);
		specificationPanel.add(Box.createVerticalGlue());

		// Display the bulge amount
		Box bulgeLabel = Box.createHorizontalBox();

		bulgeLabel.add(Box.createHorizontalGlue());
		bulgeLabel.add(new JLabel("Maximum Bulge "));

		JLabel note = new JLabel("(on a single side): ");

		note.setFont(FontFactory.create("Dialog", Font.PLAIN, 12));
		bulgeLabel.add(note);

		JLabel value = new JLabel(Millimeter.format(0, 3, bulgeField.getValue()));

		value.setFont(FontFactory.create("Dialog", Font.PLAIN, 12));
		bulgeLabel.add(value);
		bulgeLabel.add(Box.createHorizontalGlue());
		specificationPanel.add(bulgeLabel);
		specificationPanel.add(new JLabel(" "));
		specificationPanel.add(Box.createVerticalGlue());
		SpecificationPanel.addWeightInformation(filledWeightField.getValue(),
			emptyWeightField.getValue(), specificationPanel);
	}

	/*
	Description: Returns the bulk bag counter
	*/
	public final int getCount() {
		return bagCount.get();
	}

	/*
	Description: Raises the counter to the given value if it is larger
	Returns: Whether the given value was below the counter
	*/
	public final boolean updateCount(final int orientation) {
		// Example with the counter at 5: 3 returns true and keeps 5; 5 returns false and keeps 5;
		// 7 returns false and raises the counter to 7.
		final boolean isForwardCount = orientation < bagCount.get();

		if(bagCount.get() < orientation)
			bagCount.set(orientation);
		return isForwardCount;
	}

	/*
	Description: Always false for bulk bags
	*/
	public final boolean isEditable() {
		return false;
	}

	/*
	Description: Always true for bulk bags
	*/
	public final boolean hasTwoOrientations() {
		return true;
	}

	/*
	Description: Creates an image to represent the product type in the selection GUI
	Returns: A JLabel containing the graphic image
	*/
	public final JLabel createIcon() {
		return new JLabel(ImageLoader.load(LoadScreenHelper.workingDirPrefix + "data/G3/s_bulkbags.png"));
	}

	public final void prepareView() {
	}

	/*
	Description: Sets the count label from the next counter value
	*/
	public final void updateCountLabel() {
		// Shows the counter plus one, so a counter of 5 displays 6.
		BagType.logStabilizerOptions(bagCount.get() + 1, "bulk bags");
	}

	/*
	Description: Throw away mesh information to avoid stale data
	*/
	public final void clearMeshes() {
		// BagSurface reuses a non-null cached mesh without checking sizes. These must therefore be
		// cleared after any size, height or bulge change, or stale geometry is drawn.
		widthMesh = null;
		lengthMesh = null;
	}

	/*
	Description: Accessor for the main surface color of the bulk bag in width orientation
	*/
	public final Color getWidthColor() {
		return bagColorWidth.get();
	}

	/*
	Description: Edge color in width orientation
	*/
	public final Color getWidthEdgeColor() {
		return Color.BLACK;
	}

	/*
	Description: Accessor for the main surface color of the bulk bag in length orientation
	*/
	public final Color getLengthColor() {
		return bagColorLength.get();
	}

	/*
	Description: Edge color in length orientation
	*/
	public final Color getLengthEdgeColor() {
		return Color.BLACK;
	}

	// ------------------------------------------------------------------
	// The bag under the names of the PanelModel family, the field checks
	// and the save file.
	// ------------------------------------------------------------------

	@Override
	public final String check(Object field) {
		return validate(field);
	}

	@Override
	public final void commit(Object field) {
		valueChanged(field);
	}

	@Override
	public final void loadFrom(SaveFile inputStream) {
		load(inputStream);
	}

	/** A bulk bag has a rectangular footprint. */
	@Override
	public final boolean isFolded() {
		return true;
	}

	/** Footprint across the cells' x axis: the length with the bulge. */
	@Override
	public final double getVolume() {
		return getOuterLength();
	}

	@Override
	public final double getDepth() {
		return getInnerLength();
	}

	@Override
	public final double getArea() {
		return getInnerWidth();
	}

	@Override
	public final double getBase() {
		return getOuterLength();
	}

	@Override
	public final double getCorner() {
		return getOuterWidth();
	}

	@Override
	public final double getQuantity() {
		return getCount();
	}

	@Override
	public final double getRadius() {
		return getOuterWidth();
	}

	@Override
	public final double getSeamWidth() {
		return getTongueWidth();
	}

	@Override
	public final double getThickness() {
		return getLipDepth();
	}

	@Override
	public final double getUnitWeight() {
		return getEmptyWeight();
	}

	@Override
	public final Mass getSizeControl() {
		return getWeightField();
	}

	@Override
	public final double getFillFactor() {
		return getEmptyWeight();
	}

	@Override
	public final double getSpacing() {
		return getFilledWeight();
	}

	@Override
	public final String getFirstLabel() {
		return getMaterialName();
	}

	@Override
	public final String getSecondLabel() {
		return getTypeLabel();
	}

	@Override
	public final String getThirdLabel() {
		return getWeightLabel();
	}

	@Override
	public final UnitField getSpinner() {
		return getPriceField();
	}

	@Override
	public final int getPlyCount() {
		return getCoverIndex();
	}

	@Override
	public final void setPlyCount(int count) {
		setCoverIndex(count);
	}

	@Override
	public final int getDivider() {
		return getMaterialIndex();
	}

	@Override
	public final void setDivider(int divider) {
		setMaterialIndex(divider);
	}

	@Override
	public final FastenerOptions getMaterialModel() {
		return getMaterialAttribute();
	}

	@Override
	public final DoubleArrayModel getMaterialChoice() {
		return getCoverAttribute();
	}

	@Override
	public final String getNameText() {
		return getSingularName();
	}

	@Override
	public final String getUnitText() {
		return getPluralName();
	}

	@Override
	public final String getLabelText() {
		return getTypeTag();
	}

	@Override
	public final void reset2() {
		roundInputs();
	}

	@Override
	public final JPanel buildPanel(LayoutModel model, LoadLayoutPanel panel) {
		return createControlPanel(model, panel);
	}

	@Override
	public final ViewPanel getPrimaryView() {
		return createPreviewView();
	}

	@Override
	public final ViewPanel getSecondaryView() {
		return createSceneView();
	}

	@Override
	public final void draw(StackLayout layout, SceneSampler sampler, double offset, GL2 gl) {
		drawBox(layout, sampler, offset, gl);
	}

	@Override
	public final Renderable2 getOption(int index) {
		return createSurface(index);
	}

	@Override
	public final String getStyleName() {
		return getTitle();
	}

	/** The furthest bag screen reached, as isSelected counts it. */
	@Override
	public final int getSelectedIndex() {
		return getCount();
	}

	/** Counts the bag screens seen, as updateCount does. */
	@Override
	public final boolean isSelected(int count) {
		return updateCount(count);
	}

	@Override
	public final JLabel getStatusLabel() {
		return createIcon();
	}

	/** Valid while neither weight nor the height breaks a rule that check applies. */
	@Override
	public final boolean isValid() {
		return validate(filledWeightField) == null && validate(heightField) == null;
	}

	@Override
	public final boolean isEnabled() {
		return isEditable();
	}

	@Override
	public final void hide() {
		BagType.logColumnStacking(getCount(), "bulk bags");
	}

	@Override
	public final void show() {
		prepareView();
		BagType.logStabilizerOptions(getCount(), "bulk bags");
	}

	@Override
	public final void update() {
		clearMeshes();
	}

	@Override
	public final Color getPrimaryColor() {
		return getWidthColor();
	}

	@Override
	public final Color getSecondaryColor() {
		return getLengthColor();
	}

	@Override
	public final Color getHighlightColor() {
		return getWidthEdgeColor();
	}

	@Override
	public final Color getBorderColor() {
		return getLengthEdgeColor();
	}

	@Override
	public final void refresh() {
		refreshFields();
	}

	@Override
	public final void apply(Vertex vertex, ArrayList list) {
		addOverlapAreas(vertex, list);
	}

	@Override
	public final void attachPanel(JPanel panel) {
		fillSpecification(panel);
	}


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        LoadObject.scaleSizes(percent, lengthField, widthField, heightField, bulgeField);
    }
}
