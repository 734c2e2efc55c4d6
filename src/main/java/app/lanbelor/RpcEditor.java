/*
 * Edits one returnable plastic container load (RPC or tote) for the pallet designer: it holds the
 * fields for its top and bottom dimensions, height, weights and cost, plus its colours and counts,
 * and binds them through the attributes array for saving, loading, resetting and dirty checks. The
 * type combo decides the shape: only the third type (index 2) is tapered and uses separate bottom
 * dimensions, while the others reuse the top ones. Field edits come back through check and commit,
 * which pass height warnings, weight recalculation and layout analysis to the designer. Checkbox,
 * combo and colour-button events rebuild or recolour the drawing that buildPanel hands in. The
 * block at the end presents the same values under another family's method names.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.gui.LoadScreenHelper;
import app.deck.LoadLayoutPanel;
import app.deck.SummaryPanel;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.hardware.ActuatorSet;
import app.hardware.ChoiceParameter;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.layout.Renderable2;
import app.layout.ShapeModel;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import layout2.RpcPanel;
import app.ui.SpecificationPanel;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.UnitField;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;

public final class RpcEditor implements FieldValidator, ActionListener, LoadObject, Persistent {

	/**
	 * The order of these names matters: isNestible tests for index 2, so "Nestible" must stay
	 * third.
	 */
	private String[] typeNames = {"Rigid", "Collapsible", "Nestible"};
	public JComboBox typeCombo = new JComboBox(typeNames);
	
	// Rpc length, width, and height
	private Millimeter lengthField = new Millimeter(Float.MIN_VALUE, 500, true,"Length: ", 23.75);
	/**
	 * Read only while the type is nestible; for the other types bottomLength() falls back to
	 * lengthField.
	 */
	private Millimeter bottomLengthField = new Millimeter(Float.MIN_VALUE, 500, true, "Bottom Length: ", 22.75);
	
	private Millimeter widthField = new Millimeter(Float.MIN_VALUE, 500, true,"Width: ", 15.75);
	private Millimeter bottomWidthField = new Millimeter(Float.MIN_VALUE, 500, true, "Bottom Width: ", 14.75);
	
	private Millimeter heightField = new Millimeter(Float.MIN_VALUE, 500, true, "Height: ", 11.5);

	/**
	 * The filled and empty weights are checked against each other in check, whichever of the two
	 * is edited.
	 */
	private Mass filledWeightField = new Mass(Double.MIN_VALUE, 10000, true, "Weight (Filled): ", 20.0);
	private Mass emptyWeightField =  new Mass(Double.MIN_VALUE, 10000, true, "Weight (Empty): ", 5.3);

	/**
	 * The constructor sets two decimals and a starting value of 0.0; this field has no validator,
	 * so check never sees it.
	 */
	private UnitField costField = new UnitField(0, Double.MAX_VALUE, true, "$ ");

	private ColorAttribute faceColor = new ColorAttribute(29400, 255, 255, 0, 255);
	// Default edge color is black.
	private ColorAttribute edgeColor = new ColorAttribute(29401, 0, 0, 0, 255);
	// secondaryFaceColor and secondaryEdgeColor are used when the length runs along the deckboards
	private ColorAttribute secondaryFaceColor = new ColorAttribute(29500, 255, 255, 255, 255);	
	private ColorAttribute secondaryEdgeColor = new ColorAttribute(29501, 0, 0, 0, 255);

	/**
	 * quantity backs raiseQuantity and getSelectedIndex; rpcCount and toteCount are also exposed
	 * as the divider and ply counts.
	 */
	private CountListener quantity = new CountListener(53600, 0);
	private CountListener rpcCount = new CountListener(29600, 0);
	private CountListener toteCount = new CountListener(29700,4);
	private FastenerOptions shapeAttr = new FastenerOptions(52200);
	
	private DoubleArrayModel layoutAttr = new DoubleArrayModel(52300);
	
	/**
	 * Every persisted value must be in this array, because updateBindings, loadFrom, reset,
	 * isDirty and loadAt all walk it and nothing else; a field left out is neither saved nor
	 * restored.
	 */
	private ActuatorSet attributes[] = new ActuatorSet[]{
			new DimensionAttribute(28600, lengthField),
			new DimensionAttribute(28700, widthField),
			new DimensionAttribute(28800, bottomLengthField),
			new DimensionAttribute(28900, bottomWidthField),
			new DimensionAttribute(29000, heightField),
			new DimensionAttribute(29100, filledWeightField),
			new DimensionAttribute(29200, emptyWeightField),
			new DimensionAttribute(29300, costField),
			faceColor,
			secondaryFaceColor,
			edgeColor,
			secondaryEdgeColor,
			rpcCount,
			toteCount,
			shapeAttr,
			layoutAttr,
			quantity,
			new ChoiceParameter(29800, typeCombo)
	};
	
	// told whether the selected type is tapered (nestible)
	public RpcPanel listener = null;
	/**
	 * The designer gets height warnings, weight recalculation, layout analysis and the orientation
	 * checkboxes from this editor.
	 */
	private PalletDesigner editor;
	/**
	 * angle and viewScale are read only by getSecondaryView, which rotates its shape by them.
	 */
	private double angle = 45.0;
	private double viewScale = SceneView.ISO_ANGLE;
	private JCheckBox showDimensions = CheckBoxFactory.create("Show Dimensions");
	/**
	 * alongWidth and alongLength share a ButtonGroup set up in the constructor, so selecting one
	 * clears the other; alongWidth starts selected, which picks the primary colours.
	 */
	private JCheckBox alongWidth = CheckBoxFactory.create("Width along Deckboards");
	private JCheckBox alongLength = CheckBoxFactory.create("Length along Deckboards");
	/**
	 * Stays null until buildPanel runs; the checkbox and colour-button handlers in actionPerformed
	 * use it without a null check.
	 */
	private LoadLayoutPanel drawing = null;
	private JButton faceColorButton = new JButton("Adjust face color");
	private JButton edgeColorButton = new JButton("Adjust edge color");
	/**
	 * Handed to SummaryPanel as a group; actionPerformed tells the two buttons apart by identity.
	 */
	private JButton colorButtons[] = new JButton[]{faceColorButton, edgeColorButton};

	public RpcEditor(PalletDesigner editor) {

		
		this.editor = editor;
		ButtonGroup deckGroup = new ButtonGroup();
		deckGroup.add(alongWidth);
		deckGroup.add(alongLength);
		alongWidth.setSelected(true);
		alongWidth.addActionListener(this);
		alongLength.addActionListener(this);
		faceColorButton.addActionListener(this);
		edgeColorButton.addActionListener(this);
		
		showDimensions.setSelected(true);
		showDimensions.addActionListener(this);

		filledWeightField.updateUnits();
		emptyWeightField.updateUnits();
		
		// After this each of these fields calls check with itself as the argument, so check can
		// tell which value changed by comparing references.
		filledWeightField.setValidator(this);
		emptyWeightField.setValidator(this);
		lengthField.setValidator(this);
		widthField.setValidator(this);
		heightField.setValidator(this);
		
		bottomLengthField.setValidator(this);
		bottomWidthField.setValidator(this);
		
		
		filledWeightField.updateUnits();
		emptyWeightField.updateUnits();
		
		typeCombo.addActionListener(this);
		costField.setBackground(PalletDesigner.backgroundColor);
		filledWeightField.initDisplay();
		emptyWeightField.initDisplay();
		
		lengthField.initDisplay();
		widthField.initDisplay();
		heightField.initDisplay();
		
		bottomLengthField.initDisplay();
		bottomWidthField.initDisplay();
		
		typeCombo.setBackground(Color.WHITE);
		typeCombo.setPreferredSize(Sizes.dimension(150,20));
		typeCombo.addActionListener(this);
		
		costField.setDecimals(2);
		
		costField.setValue(0.0);
	  // Refreshes the dimension and weight fields before the bindings push the attribute defaults
	  // into the panel.
	  refreshFields();
		// load the default values into the panel
		ActuatorSet.updateBindings(attributes, this);
	}
	
	public final void refreshFields() {
		lengthField.refresh();
		widthField.refresh();
		heightField.refresh();
		
		filledWeightField.refresh();
		emptyWeightField.refresh();
		bottomLengthField.refresh();
		bottomWidthField.refresh();
	}

	
	public final FastenerOptions getShapeAttribute(){
		return shapeAttr;
	}
	public final DoubleArrayModel getLayoutAttribute(){
		return layoutAttr;
	}
		
	public final Millimeter getLengthField() {
		return lengthField;
	}
	
	/**
	 * Compares the selected index, not the item text, so renaming the entries does not change
	 * which type tapers.
	 */
	private boolean isNestible(){
		if(typeCombo.getSelectedIndex() == 2){
			return true;
		}else{
			return false;
		}
	}
	
	// Bottom Length
	private double bottomLength(){
		// For a rigid crate with length 23.75 and bottom length 22.75 this returns 23.75, so the
		// top and bottom footprints match and the bottom field is ignored.
		if(isNestible()){
			return bottomLengthField.getValue();
		}
		return lengthField.getValue();
	}

		
	public final Millimeter getBottomLengthField() {
		return bottomLengthField;
	}
	// Top Width
	public final Millimeter getWidthField() {
		return widthField;
	}
	
	/**
	 * Same fallback as bottomLength: the bottom width field counts only for the nestible type.
	 */
	private double bottomWidth(){
		if(isNestible()){
			return bottomWidthField.getValue();
		}
		return widthField.getValue();
	}
	
	public final Millimeter getBottomWidthField() {
		return bottomWidthField;
	}
	
	@Override
	public final double getHeight() {
		return heightField.getValue();
	}
	
	public final Millimeter getHeightField() {
		return heightField;
	}
	
	public final double getCost(){
		return costField.getValue();
	}
	
	public final UnitField getCostField(){
		return costField;
	}
	// the type of RPC selected
	private String selectedType(){
		return (String)typeCombo.getSelectedItem();
	}
	
	/**
	 * The load reports itself as a product with no gaps, insets or clearance; getSeamWidth and
	 * getThickness pass these zeros on.
	 */
	public final boolean isProduct() {
		return true;
	}
	
	public final double getGapLength() {
		return 0;
	}
	
	public final double getGapWidth() {
		return 0;
	}
	
	public final double getInsetLength() {
		return 0;
	}
	
	public final double getInsetWidth() {
		return 0;
	}
	
	public final double getClearance() {
		return 0;
	}
	
	// Under the loads' names getVolume is the length and getLength the width.
	@Override
	public final double getLength() {
		return widthField.getValue();
	}
	
	public final double getWidth() {
		return widthField.getValue();
	}
	
	public final double getBottomLength() {
		return bottomLength();
	}
	
	public final double getBottomWidth() {
		return bottomWidth();
	}
	
	public final double getOuterLength() {
		// The outer length is the top length; getVolume, getDepth and getRadius all return this
		// value.
		return lengthField.getValue();
	}
	
	public final double getOuterWidth() {
		return widthField.getValue();
	}
	
	@Override
	public final void apply(Vertex position, ArrayList overlapList) {
		// Each call adds one OverlapArea for this load at the given position to the caller's list,
		// created with a false flag.
		overlapList.add(new OverlapArea(false, this, position));
	}

	public final Mass getEmptyWeightField() {
		return emptyWeightField;
	}

	public final Mass getFilledWeightField() {
		return filledWeightField;
	}
	
	// emptyWeightField is the weight of an empty RPC
	public final double getEmptyWeight() {
		return emptyWeightField.getValue();
	}
	
	// filledWeightField is the weight of a filled RPC.
	public final double getFilledWeight() {
		return filledWeightField.getValue();
	}

	public final String getExtraDescription() {
		return "";
	}
	
	// Returns a description of the RPC type
	public final String getTypeDescription() {
		return "Type - RPC - " + this.selectedType();
	}
	
	public final String getWeightDescription(){
		return
		"RPC Weight: " + filledWeightField.getText();
	}
	
	public final int getRpcCount() {
		return rpcCount.getCount();
	}
	
	public final void setRpcCount(int count) {
		rpcCount.setCount(count);
	}
	
	// returns the designation (string) for this item
	public final String getDesignation() {
		return "RPC";
	}
	
	public final int getToteCount() {
		return toteCount.getCount();
	}
	
	public final void setToteCount(int count) {
		toteCount.setCount(count);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// Events are routed by comparing the source reference with each control this editor
		// registered itself on in the constructor.
		Object source = e.getSource();
		if( source == typeCombo){
			// Changes the names of the dimensions
			if(isNestible() == true){
				double dTemp;
				// Nestible Rpcs are shorter on the "bottom"
				if(lengthField.getValue() < bottomLengthField.getValue()){
					dTemp = lengthField.getValue();
					bottomLengthField.setValue(dTemp);
				}
			  if(widthField.getValue() < bottomWidthField.getValue()){
					dTemp = widthField.getValue();
				  bottomWidthField.setValue(dTemp);
			  }
			  // labels for the two "tapered" sides
			  lengthField.setLabel("Top Length:");
			  widthField.setLabel("Top Width:");
				// listener is public and may never be set, so it is checked before each use.
				if(listener != null){
					listener.setDimensionsVisible(true);
				}
			}else{
				lengthField.setLabel("Length:");
				widthField.setLabel("Width:");
				if(listener != null){
					listener.setDimensionsVisible(false);
				}
			}
	
			
			
					
		}else if(source == showDimensions){
			// Needs buildPanel to have run, since drawing is set only there.
			drawing.setSolidView(showDimensions.isSelected());
			
		}else if(source == alongWidth || source == alongLength){
			// show the view for the new orientation
			drawing.setCurrentView(getSecondaryView());

		}else if(source == faceColorButton){
			// adjust the face color of the current orientation
			if(alongWidth.isSelected()){
				drawing.chooseColor(faceColor);
			}else{
				drawing.chooseColor(secondaryFaceColor);
			}
		}else if(source == edgeColorButton){
			// adjust the edge color of the current orientation
			if(alongWidth.isSelected()){
				drawing.chooseColor(edgeColor);
			}else{
				drawing.chooseColor(secondaryEdgeColor);
			}
		}
	}

	// This checks to make sure that Rpc values
	// are allowed by the system.
	@Override
	public final String check(Object obj) {
		// this string will be returned
		String errorString = null;
		
		// 1st: check height values.
		if(obj == heightField){
			// call method in PalletDesigner
			errorString = editor.getHeightWarning(heightField.getValue());
			
		} else if(obj == filledWeightField || obj == emptyWeightField){
			// With filled 4.0 and empty 5.3 this branch returns the message; equal weights pass.
			if(filledWeightField.getValue() < emptyWeightField.getValue()){
				errorString = "would make a empty RPC weigh less than a filled RPC.";
			}
		} else if(isNestible() == true){
	
			if(obj == lengthField || obj == bottomLengthField){
				if(lengthField.getValue() < bottomLengthField.getValue()){
					errorString = "is blocked since top length can not be smaller than the bottom length";
				}
				
			} else if(obj == widthField || obj == bottomWidthField){
				if(widthField.getValue() < bottomWidthField.getValue()){
					errorString = "is blocked since top width can not be smaller than the bottom width";
				}
			}
		}
		
		return errorString;
	}
	
	// notify the designer of weight and footprint changes
	@Override
	public final void commit(Object source){
		// Only three fields start follow-up work: the filled weight triggers a weight
		// recalculation and the top length or width a new layout analysis; other fields commit
		// silently.
		if(source == filledWeightField){
			editor.recalculateWeight();
			
		} else if(source == widthField || source == lengthField){
			editor.analyzeLayouts();
		}
	}
	
	// update the values in the table based on what is in the save file
	@Override
	public final void loadFrom(SaveFile file) {
		// The file is read into every attribute, including colours, counts and the type choice,
		// not only the dimension fields.
		ActuatorSet.loadAll(attributes, file);
		
	}
	
	// retrieve the default floating point values for the table
	@Override
	public final void reset() {
		ActuatorSet.resetActuators(attributes);
	}
	
	// ask the table  if any of the values are dirty 
	@Override
	public final boolean isDirty() {
		return ActuatorSet.anyDirty(attributes);
	}
	
	@Override
	public final boolean loadAt(int index, SaveFile file) {
		// The index and file go straight to ActuatorSet together with the attributes array, so the
		// array order decides what each index refers to.
		return ActuatorSet.loadAt(attributes, index, file);
	}
	
	public final String getCategory() {
		return "Package";
	}
	
	public final String getTitle() {
		return "RPCs / Totes";
	}
	
	// store the entered values of all dimension and weight fields
	public final void applyEdits() {
		// Stores every field that has a validator; the cost field is not stored here.
		lengthField.storeValue();
		bottomLengthField.storeValue();
		widthField.storeValue();
		bottomWidthField.storeValue();
		
		heightField.storeValue();
		filledWeightField.storeValue();
		emptyWeightField.storeValue();
	
	}
	
	/**
	 *  method to generate the panel for viewing the selected object
	 */
	public final ViewPanel createViewPanel(){
	  // The four branches cover type (tapered or rigid) by orientation; length along the
	  // deckboards swaps width and length and uses the secondary colours.
	  ShapeModel shape;	
	  if(isNestible() == true){
		  // show a nestible rpc
		  if(alongLength.isSelected()){
			  // perpendicular to deckboards
				shape = new ShapeModel(false, widthField.getValue(), 
					lengthField.getValue(), bottomWidth(), 
					bottomLength(), heightField.getValue());
				shape.axes = secondaryFaceColor;
				shape.outline = secondaryEdgeColor;
			}else{
				// in line with deckboards
				shape = new ShapeModel(false, lengthField.getValue(), 
					widthField.getValue(), bottomLength(), 
					bottomWidth(), heightField.getValue());
				
				shape.axes = faceColor;
				shape.outline = edgeColor;
			}
	  } else{
		  // show a rigid rpc
		  if(alongLength.isSelected()){
			  // perpendicular to deckboards
				shape = new ShapeModel(false, widthField.getValue(), 
					lengthField.getValue(),
					heightField.getValue());
				shape.axes = secondaryFaceColor;
				shape.outline = secondaryEdgeColor;
			}else{
				// in line with deckboards
				shape = new ShapeModel(false, lengthField.getValue(), 
					widthField.getValue(),
					heightField.getValue());
				shape.axes = faceColor;
				shape.outline = edgeColor;
			}
  }
		
		// The primary view gets a fixed 0.9 rotation and always animates, unlike getSecondaryView.
		ViewPanel panel = shape.getDisplay();
		panel.rotateBy(0.9);
		panel.setAnimating(true);
		
		return panel;
	}
	
	/**
	 *  Builds the rotated view for the current orientation.
	 *  @returns the correctly formatted Display Panel:
	 */
	@Override
	public final ViewPanel getSecondaryView(){
		// Builds the same four shapes as createViewPanel but with true as the first ShapeModel
		// argument, then rotates by angle and viewScale.
		ShapeModel shape;
		if(isNestible() == true){
		  // show a nestible rpc
		  if(alongLength.isSelected()){
			  // perpendicular to deckboards
				shape = new ShapeModel(true, widthField.getValue(), 
					lengthField.getValue(), bottomWidth(), 
					bottomLength(), heightField.getValue());
				shape.axes = secondaryFaceColor;
				shape.outline = secondaryEdgeColor;
			}else{
				// in line with deckboards
				shape = new ShapeModel(true, lengthField.getValue(), 
					widthField.getValue(), bottomLength(), 
					bottomWidth(), heightField.getValue());
				
				shape.axes = faceColor;
				shape.outline = edgeColor;
			}
  } else{
		  // show a rigid rpc
		  if(alongLength.isSelected()){
			  // perpendicular to deckboards
				shape = new ShapeModel(true, widthField.getValue(), 
					lengthField.getValue(),
					heightField.getValue());
				shape.axes = secondaryFaceColor;
				shape.outline = secondaryEdgeColor;
			}else{
				// in line with deckboards
				shape = new ShapeModel(true, lengthField.getValue(), 
					widthField.getValue(),
					heightField.getValue());
				shape.axes = faceColor;
				shape.outline = edgeColor;
			}
  }
		shape.rotate(angle, viewScale);
		ViewPanel panel = shape.getDisplay();
		
		// Animation here follows the Show Dimensions checkbox, the same state actionPerformed
		// sends to the drawing.
		panel.setAnimating(showDimensions.isSelected());
		return panel;
	}
	
	

	
	/**
	 * @returns a Rpc design panel
	 */
	@Override
	public final JPanel buildPanel(LayoutModel layout, LoadLayoutPanel drawing){
		// tell the PalletDesigner of the orientation checkboxes
		editor.applyCheckBoxes(alongWidth, alongLength);
		// Keeps the drawing so the later checkbox and colour-button events have a panel to act on.
		this.drawing = drawing;
		return new SummaryPanel(this, showDimensions, alongWidth, alongLength,
			colorButtons, layout);
	}
	
	/**
	 * draws the stack of RPCs
	 * @param scene the stack to draw
	 * @param sceneSampler supplies the coverage passed to the drawing
	 * @param maxStack the maximum height for unit stacks
	 * @param gl the OpenGL driver
	 */
	@Override
	public final void draw(StackLayout scene, SceneSampler sceneSampler, double maxStack, GL2 gl){
		// Lower-case l and w are the top sizes, L and W the bottom ones; for rigid types L equals
		// l and W equals w, so the stack is drawn with straight sides.
		double l = getLengthField().getValue(), w = getWidthField().getValue(), L = bottomLength(), W = bottomWidth(), H = this.getHeightField().getValue();
		// The height goes in twice, once as H and once read again from the field; both are the
		// same value.
		CorrugatedBoxPanel.drawStack(scene, L, W, H, l, w, this.getHeightField().getValue(), maxStack, sceneSampler.coverage, gl);
	}
	
	@Override
	public final Renderable2 getOption(int index) {
		// this object will be returned
		ShapeModel shape = null;
		
		// Index 0 gives the orientation with length along the deckboards (secondary colours) and
		// index 1 the one with width along them (primary colours); any other index returns null.
		if(isNestible() == true){
			
			if((index == 0)){
				// perpendicular to deckboards
				shape = new ShapeModel(widthField.getValue(), 
					lengthField.getValue(), bottomWidth(), 
					bottomLength(), heightField.getValue());
				shape.axes = secondaryFaceColor;
				shape.outline = secondaryEdgeColor;
				
			}else if((index == 1)){
				// in line with deckboards
				shape = new ShapeModel(lengthField.getValue(), 
					widthField.getValue(), bottomLength(), 
					bottomWidth(), heightField.getValue());
				shape.axes = faceColor;
				shape.outline = edgeColor;
			}			
			
		}else{
			// blocky rpcs
			if((index == 0)){
				// perpendicular to deckboards
				shape = new ShapeModel(widthField.getValue(), 
					lengthField.getValue(), 
					heightField.getValue());
				shape.axes = secondaryFaceColor;
				shape.outline = secondaryEdgeColor;
				
			}else if((index == 1)){
				// in line with deckboards
				shape = new ShapeModel(false, lengthField.getValue(), 
					widthField.getValue(), 
					heightField.getValue());
				shape.axes = faceColor;
				shape.outline = edgeColor;
			}
		}
		return shape;
	}

	public final String getDisplayName(){
		return selectedType() + " RPC or Tote";
	}
	
@Override
public final void attachPanel(JPanel map){
	// For the nestible type this adds a four-entry table of bottom and top sizes followed by a
	// single height row; the other types get a single length, width and height row.
	if(isNestible()){
		// Show the table for nestible RPCs
		String lbl[] = new String[4];
		double values[] = new double[4];
		
		lbl[0] = "Bottom Length: ";
		lbl[1] = "BottomWidth: ";
		lbl[2] = "Top Length: ";
		lbl[3] = "Top Width: ";
		
		// Because this branch is nestible, these calls return the bottom fields themselves.
		values[0] = bottomLength();
		values[1] = bottomWidth();
		values[2] = getLengthField().getValue();
		values[3] = getWidthField().getValue();
	
		SpecificationPanel.addLabeledValues("Dimensions", lbl, values, map);
		
		// The height is the same for top/bottom
		Box dimProvider = Box.createHorizontalBox();
		dimProvider.setBackground(Color.WHITE);
		dimProvider.add(Box.createHorizontalGlue());
	
		dimProvider.add(new JLabel("Height: "));
		
		// The height row shows the field's text as displayed, while the table above shows raw
		// numbers.
		JLabel height = new JLabel(getHeightField().getText()); 
		height.setFont(FontFactory.create("Dialog", FontFactory.PLAIN, 12));
		
		dimProvider.add(height);
		dimProvider.add(height);
		
		dimProvider.add(Box.createHorizontalGlue());
		map.add(dimProvider);
		
	}else{
		// RPC is not tapered, just set the single dimensions
		SpecificationPanel.addDimensionsRow("Dimensions", getLengthField().getValue(), getWidthField().getValue(), getHeightField().getValue(), map);
	}
	
	// this introduces space between the RPC design and dimensional data
	JLabel spacer = new JLabel(" ");
	// The blank label between two vertical glues separates the dimension rows from the weight
	// rows.
	map.add(Box.createVerticalGlue());
	map.add(spacer);
	map.add(Box.createVerticalGlue());
	
	SpecificationPanel.addWeightInformation(getFilledWeightField().getValue(), getEmptyWeightField().getValue(), map);
}
	
	public final int getQuantityCount() {
		return quantity.getCount();
	}
	
	
	/**
	 *  raises the quantity to at least the given count;
	 *  returns true if the quantity was already larger than the given count
	 */
	public final boolean raiseQuantity(int add){
		// The quantity only ever goes up. With a count of 3, add 5 sets it to 5 and returns false;
		// add 2 leaves 3 and returns true; add 3 leaves 3 and returns false.
		boolean isOutOfRange = add < quantity.getCount();
		if(quantity.getCount() < add){
			quantity.setCount(add);
		}
		return isOutOfRange;
	}
	public final boolean isAvailable(){
		return true;
	}
	public final boolean isSelectable(){
		return true;
	}
	public final JLabel getIconLabel(){
		// return a thumbnail icon for RPCs
		return new JLabel( ImageLoader.loadIcon( LoadScreenHelper.workingDirPrefix + "data/G3/s_rpcs.png"));		
	}
	
	public final void addQuantityLabel(){
		// show calls this and hide calls removeQuantityLabel, each passing the current quantity
		// and the "RPCs" label to a different BagType logger.
		BagType.logStabilizerOptions(quantity.getCount(), "RPCs");
	}
	
	public final void removeQuantityLabel(){
		BagType.logColumnStacking(quantity.getCount(), "RPCs");
	}
	
	/**
	 * Empty, so update does nothing for this load.
	 */
	public final void refreshView() {
	}	
	
	public final Color getFaceColor() {
		return faceColor.getColor();
	}

	
	public final Color getSecondaryFaceColor() {
		return secondaryFaceColor.getColor();
	}
	
	@Override
	public final Color getPrimaryColor(){
		return faceColor.getColor();
	}
	public final Color getEdgeColor(){
		return edgeColor.getColor();
	}

	// ------------------------------------------------------------------
	// The RPC under the names of the PanelModel family.
	// ------------------------------------------------------------------

	/** An RPC has a rectangular footprint. */
	@Override
	public final boolean isFolded() {
		return true;
	}

	@Override
	public final double getVolume() {
		// getVolume, getDepth and getRadius all report the top length, and getArea the top width.
		return getOuterLength();
	}

	@Override
	public final double getDepth() {
		return getOuterLength();
	}

	@Override
	public final double getArea() {
		return getWidth();
	}

	@Override
	public final double getBase() {
		return getBottomLength();
	}

	@Override
	public final double getCorner() {
		return getBottomWidth();
	}

	@Override
	public final double getQuantity() {
		// The integer quantity is widened to double for this interface.
		return getQuantityCount();
	}

	@Override
	public final double getRadius() {
		return getOuterLength();
	}

	@Override
	public final double getSeamWidth() {
		return getGapLength();
	}

	@Override
	public final double getThickness() {
		return getInsetLength();
	}

	@Override
	public final double getUnitWeight() {
		// getUnitWeight and getFillFactor both return the empty weight, and getSpacing the filled
		// weight.
		return getEmptyWeight();
	}

	@Override
	public final Mass getSizeControl() {
		return getFilledWeightField();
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
		return getExtraDescription();
	}

	@Override
	public final String getSecondLabel() {
		return getTypeDescription();
	}

	@Override
	public final String getThirdLabel() {
		return getWeightDescription();
	}

	@Override
	public final double getPrice() {
		return getCost();
	}

	@Override
	public final UnitField getSpinner() {
		return getCostField();
	}

	@Override
	public final int getPlyCount() {
		// The ply count maps to toteCount and the divider to rpcCount; the setters write back to
		// the same counters.
		return getToteCount();
	}

	@Override
	public final void setPlyCount(int count) {
		setToteCount(count);
	}

	@Override
	public final int getDivider() {
		return getRpcCount();
	}

	@Override
	public final void setDivider(int divider) {
		setRpcCount(divider);
	}

	@Override
	public final FastenerOptions getMaterialModel() {
		return getShapeAttribute();
	}

	@Override
	public final DoubleArrayModel getMaterialChoice() {
		return getLayoutAttribute();
	}

	@Override
	public final String getNameText() {
		return getDesignation();
	}

	@Override
	public final String getUnitText() {
		return getTitle();
	}

	@Override
	public final String getLabelText() {
		return getDesignation();
	}

	@Override
	public final void reset2() {
		// Stores the edited field values; unlike reset, it does not bring back defaults.
		applyEdits();
	}

	@Override
	public final ViewPanel getPrimaryView() {
		return createViewPanel();
	}

	@Override
	public final String getStyleName() {
		return getDisplayName();
	}

	/** The furthest RPC screen reached, as isSelected counts it. */
	@Override
	public final int getSelectedIndex() {
		return getQuantityCount();
	}

	/** Counts the RPC screens seen, as raiseQuantity does. */
	@Override
	public final boolean isSelected(int count) {
		// Has the side effect of raising the quantity, so asking about a count above the current
		// one changes the state.
		return raiseQuantity(count);
	}

	@Override
	public final JLabel getStatusLabel() {
		return getIconLabel();
	}

	/** Valid while neither weight nor the height breaks a rule that check applies. */
	@Override
	public final boolean isValid() {
		// Passing the filled weight field runs the filled-against-empty test; the length and width
		// limits for the nestible type are not part of this result.
		return check(getFilledWeightField()) == null && check(getHeightField()) == null;
	}

	@Override
	public final boolean isEnabled() {
		// Both parts always return true, so this always does.
		return isAvailable() && isSelectable();
	}

	@Override
	public final void hide() {
		removeQuantityLabel();
	}

	@Override
	public final void show() {
		addQuantityLabel();
	}

	@Override
	public final void update() {
		refreshView();
	}

	@Override
	public final Color getSecondaryColor() {
		return getSecondaryFaceColor();
	}

	@Override
	public final Color getHighlightColor() {
		return getFaceColor();
	}

	@Override
	public final Color getBorderColor() {
		return getEdgeColor();
	}

	@Override
	public final void refresh() {
		refreshFields();
	}


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        // Only the five size fields are scaled; weights, cost, colours and counts keep their
        // values.
        LoadObject.scaleSizes(percent, lengthField, bottomLengthField, widthField, bottomWidthField, heightField);
    }
}
