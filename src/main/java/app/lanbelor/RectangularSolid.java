package app.lanbelor;

import app.deck.LoadLayoutPanel;
import app.deck.SummaryPanel;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ShapeModel;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import app.ui.SpecificationPanel;
import com.jogamp.opengl.GL2;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.UnitField;
import geom.ImageLoader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Model for design studies of consecutive rectangular blocks stacked in a iterated pattern
 * 
 * @see app.design.PalletDesigner
 * @see SpecificationPanel
 * 
 */
public final class RectangularSolid implements FieldValidator, ActionListener, LoadObject, Persistent
{
	/**
	 * The selectable modes for rotation
	 */
	private CountListener rotationSetting;
	
	/**
	 * The input field for the length of this component
	 */
	private Millimeter lengthInput=new Millimeter(Float.MIN_VALUE, 500, true, "Length: ", 16f);
	
	/**
	 * The input field for the width of this component
	 */
	private Millimeter widthInput=new Millimeter(Float.MIN_VALUE, 500, true, "Width: ", 8);
	
	/**
	 * The input field for the height of this component
	 */
	private Millimeter heightInput=new Millimeter(Float.MIN_VALUE, 500, true, "Height: ", 8);

	/**
	 * The input field for the weight per block
	 */
	private Mass weightInput=new Mass(Double.MIN_VALUE, 10000, true, "Weight per Block: ", 30);
	
	/**
	 * The input field for the cost
	 */
	private UnitField costInput=new UnitField(0, Double.MAX_VALUE, true, "$ ");

	/**
	 * The face and edge colors for both orientations on the deckboards
	 */
	private ColorAttribute faceColor, edgeColor, faceColorAlt, edgeColorAlt;
	
	/**
	 * The orientation setting
	 */
	private CountListener orientationSetting;
	
	/**
	 * The number of blocks
	 */
	private CountListener blockCountSetting;
	
	/**
	 * The palette settings
	 */
	private FastenerOptions paletteSettings;
	
	/**
	 * The material settings
	 */
	private DoubleArrayModel materialSettings;
	
	/**
	 * A list of controls that need to persist to a file
	 */
	private ActuatorSet[] controls;
	
	/**
	 * The designer that owns this model
	 */
	private PalletDesigner owner;
	
	/**
	 * The viewpoint of the rendered model
	 */
	private double angle=45, elevation=SceneView.ISO_ANGLE;
	
	/**
	 * Toggles the rendering of the text describing the dimensions
	 */
	private JCheckBox showDimensions;
	
	/**
	 * Toggles the width or length along the deckboards
	 */
	private JCheckBox widthAlongDeck, lengthAlongDeck;
	
	/**
	 * The panel notified of view and color changes
	 */
	private LoadLayoutPanel listener=null;
	
	/**
	 * Opens a dialog used to choose the fill color for the solids
	 */
	private JButton faceColorButton, edgeColorButton;
	
	/**
	 * The color buttons passed to the panel
	 */
	private JButton[] colorButtons;
	
	/**
	 * Initializes the input field for the object's parameters
	 */
	public RectangularSolid(PalletDesigner designer)
	{
		// save a reference back so as to attach the controls to the top view
		owner=designer;
		
		// the number of blocks
		blockCountSetting=new CountListener(53000, 0);
		// create the selected rotation
		rotationSetting=new CountListener(18800);
		// create the orientation setting
		orientationSetting=new CountListener(18900, 5);

		// initialize the materials
		faceColor=new ColorAttribute(18600, 0, 255, 255, 255);
		edgeColor=new ColorAttribute(18601, 0, 0, 0, 255);
		// The Alt pair applies when length runs along the deckboards, the plain pair otherwise.
		faceColorAlt=new ColorAttribute(18700, 255, 255, 255, 255);
		edgeColorAlt=new ColorAttribute(18701, 0, 0, 0, 255);
		
		paletteSettings=new FastenerOptions(51000);

		materialSettings=new DoubleArrayModel(51100);
		
		// loadAll, resetAll, anyDirty and loadAt all take this array. loadAt also takes a position
		// in it, so the order of entries here matters to it.
		controls=new ActuatorSet[]{
			new DimensionAttribute(18100, lengthInput), new DimensionAttribute(18200, widthInput),
			new DimensionAttribute(18300, heightInput), new DimensionAttribute(18400, weightInput),
			new DimensionAttribute(18500, costInput), faceColor, faceColorAlt, edgeColor, edgeColorAlt,
			rotationSetting, orientationSetting, materialSettings, paletteSettings, blockCountSetting
		};
		
		showDimensions=CheckBoxFactory.createCheckBox("Show Dimensions");
		
    	widthAlongDeck=CheckBoxFactory.createCheckBox("Width along Deckboards");
    	lengthAlongDeck=CheckBoxFactory.createCheckBox("Length along Deckboards");
		
    	faceColorButton=new JButton("Adjust face color");
		edgeColorButton=new JButton("Adjust edge color");
		colorButtons=new JButton[]{faceColorButton, edgeColorButton};
		
		weightInput.addValidator(this);
		
    	// Once one box is set, the group keeps exactly one of the two selected. Other code tests
    	// only one box and treats the other as its complement.
    	ButtonGroup deckRotationModes=new ButtonGroup();
	    deckRotationModes.add(widthAlongDeck);
	    deckRotationModes.add(lengthAlongDeck);
	    widthAlongDeck.setSelected(true);

	    widthAlongDeck.addActionListener(this);
	    lengthAlongDeck.addActionListener(this);

		faceColorButton.addActionListener(this);
		edgeColorButton.addActionListener(this);
		
		showDimensions.setSelected(true);
		showDimensions.addActionListener(this);
		
		// All four dimension fields report to check and commit. check judges only height, and
		// commit reacts only to weight, width and length.
		lengthInput.addValidator(this);
		widthInput.addValidator(this);
    	heightInput.addValidator(this);
		
    	// set the number of decimal places
		weightInput.setDecimalPlaces(1);
		costInput.setDecimalPlaces(2);
		
		costInput.setBackground(PalletDesigner.backgroundColor);

		// change the font used to format the text of the field
		weightInput.applyUnitFont();
		// initialize the field contents
		refresh();
		
		ActuatorSet.bindAll(controls, this);		
	}

	@Override
	public final void refresh()
	{
		lengthInput.refresh();
		widthInput.refresh();
		heightInput.refresh();
		weightInput.refresh();
	}
	
	@Override
	public final FastenerOptions getMaterialModel()
	{
		return paletteSettings;
	}

	@Override
	public final DoubleArrayModel getMaterialChoice()
	{
		return materialSettings;
	}

	/**
	 * Returns the input field monitoring the length of this shape
	 * 
	 * @return
	 */
	public final Millimeter getLengthInput()
	{
		return lengthInput;
	}
	
	/**
	 * Returns the input field monitoring the width of this shape
	 * 
	 * @return
	 */
	public final Millimeter getWidthInput()
	{
		return widthInput;
	}
	
	@Override
	public final double getHeight()
	{
		return heightInput.getValue();
	}
	
	/**
	 * Returns the input field monitoring the height of this shape
	 * 
	 * @return
	 */
	public final Millimeter getHeightInput()
	{
		return heightInput;
	}
	
	/**
	 * Adds the overlap area of this block at the given vertex
	 */
	@Override
	public final void apply(final Vertex vertex, final ArrayList constraints)
	{
		constraints.add(new OverlapArea(false, this, vertex));
	}
	
	/**
	 * Returns the input field monitoring the weight of this shape
	 * 
	 * @return
	 */
	public final Mass getWeightInput()
	{
		return weightInput;
	}
	
	@Override
	public final double getPrice()
	{
		return costInput.getValue();
	}
	
	@Override
	public final UnitField getSpinner()
	{
		return costInput;
	}
	
	@Override
	public final boolean isFolded()
	{
		return true;
	}
	
	/**
	 * Always returns zero 
	 * 
	 * @return 0
	 */
	@Override
	public final double getQuantity()
	{
		return 0;
	}
	
	/**
	 * Always returns zero
	 * 
	 * @return 0
	 */
	@Override
	public final double getRadius()
	{
		return 0;
	}
	
	/**
	 * Always returns zero
	 * 
	 * @return 0
	 */
	@Override
	public final double getSeamWidth()
	{
		return 0;
	}
	
	/**
	 * Always returns zero
	 * 
	 * @return 0
	 */
	@Override
	public final double getThickness()
	{
		return 0;
	}
	
	/**
	 * Always returns zero
	 * 
	 * @return 0
	 */
	@Override
	public final double getUnitWeight()
	{
		return 0;
	}
	
	/**
	 * These slots carry plain dimensions: volume, depth and base report the length, while length,
	 * area and corner report the width. OverlapArea reads depth, height and area, so computeBounds
	 * receives length, height, width in that order.
	 */
	@Override
	public final double getVolume()
	{
		return lengthInput.getValue();
	}
	
	@Override
	public final double getLength()
	{
		return widthInput.getValue();
	}
	
	@Override
	public final double getDepth()
	{
		return lengthInput.getValue();
	}
	
	@Override
	public final double getArea()
	{
		return widthInput.getValue();
	}
	
	@Override
	public final double getBase()
	{
		return lengthInput.getValue();
	}
	
	@Override
	public final double getCorner()
	{
		return widthInput.getValue();
	}
	
	@Override
	public final Mass getSizeControl()
	{
		return weightInput;
	}
	
	@Override
	public final double getFillFactor()
	{
		return 0;
	}
	
	/**
	 * The spacing slot reports the weight per block.
	 */
	@Override
	public final double getSpacing()
	{
		return weightInput.getValue();
	}

	@Override
	public final String getFirstLabel()
	{
		return "";
	}
	
	@Override
	public final String getSecondLabel()
	{
		return "Type - Block";
	}

	@Override
	public final String getThirdLabel()
	{
		return " ";
	}
	
	@Override
	public final int getDivider()
	{
		return rotationSetting.getValue();
	}
	
	@Override
	public final void setDivider(final int divider)
	{
		rotationSetting.setValue(divider);
	}

	@Override
	public final String getLabelText()
	{
		return "Block";
	}
	
	@Override
	public final int getPlyCount()
	{
		return this.orientationSetting.getValue();
	}
	
	@Override
	public final void setPlyCount(int count)
	{
		this.orientationSetting.setValue(count);
	}

	/**
	 * Checks the height against the designer's warning
	 * 
	 * @param field the field being edited
	 * @see PalletDesigner#getHeightWarning(double)
	 */
	@Override
	public final String check(final Object field)
	{			
		String error=null;
		
		// Only the height is checked, against the designer's warning. Every other field passes
		// with null.
		if(field==heightInput)
			error=owner.getHeightWarning(heightInput.getValue());
		
		return error;
	}
	
	/**
	 * Notifies the designer of a changed field
	 */
	@Override
	public final void commit(final Object field)
	{
		// Height is not handled here. Weight changes the stack height, and width or length reruns
		// the layouts.
		if(field==weightInput)
			owner.recalculateWeight();
		
		// the distribution may have changed
		else if(field==widthInput || field==lengthInput)
			owner.analyzeLayouts();
	}
	
	/**
	 * Loads the dimensions from a save file
	 */
	@Override
	public final void loadFrom(SaveFile file)
	{
		ActuatorSet.loadAll(controls, file);
	}
	
	/**
	 * Resets the persistent controls
	 */
	@Override
	public final void reset()
	{
		ActuatorSet.resetAll(controls);
	}
	
	/**
	 * 
	 * @return whether any persistent control has changed
	 */
	@Override
	public final boolean isDirty()
	{
		return ActuatorSet.anyDirty(controls);
	}
	
	/**
	 * Loads one control from a save file
	 */
	@Override
	public final boolean loadAt(final int index, final SaveFile file)
	{
		return ActuatorSet.loadAt(controls, index, file);
	}
	
	/**
	 * @return
	 */
	@Override
	public final String getNameText()
	{
		return "Block";
	}
	
	/**
	 * @return
	 */
	@Override
	public final String getUnitText()
	{
		return "Blocks";
	}
	
	@Override
	public final void reset2()
	{
		lengthInput.storeValue();
		widthInput.storeValue();
		heightInput.storeValue();
		weightInput.storeValue();
	}
	
	/**
	 * Returns the graphical representation of its orientation 
	 */
	@Override
	public final ViewPanel getPrimaryView()
	{
		// create the 3D model
		final ShapeModel model;
		// check the orientation by length
		if(lengthAlongDeck.isSelected())
		{
			// With length along the deckboards, width comes first and the alternate colors apply.
			// The right view uses the same pairing.
			model=new ShapeModel(false, widthInput.getValue(), lengthInput.getValue(), heightInput.getValue());
			model.axes=faceColorAlt;
			model.outline=edgeColorAlt;
		}
		else
		{
			model=new ShapeModel(false, lengthInput.getValue(), widthInput.getValue(), heightInput.getValue());
			model.axes=faceColor;
			model.outline=edgeColor;
		}
		
		// get the view of the model
		final ViewPanel pallet=model.getDisplay();
		pallet.rotateBy(0.9);
		pallet.setAnimating(true);
		
		return pallet;
	}

	/**
	 * Returns the graphical representation of its orientation 
	 */
	@Override
	public final ViewPanel getSecondaryView()
	{
		ShapeModel model;
		// check the orientation by length
		if(lengthAlongDeck.isSelected())
		{
			model=new ShapeModel(true, widthInput.getValue(), lengthInput.getValue(), heightInput.getValue());
			model.axes=faceColorAlt;
			model.outline=edgeColorAlt;
		}
		else
		{
			model=new ShapeModel(true, lengthInput.getValue(), widthInput.getValue(), heightInput.getValue());
			model.axes=faceColor;
			model.outline=edgeColor;
		}
		
		// set the viewpoint
		model.rotate(angle, elevation);

		final ViewPanel pallet=model.getDisplay();
		// Animation follows the Show Dimensions box here, while the left view always animates.
		pallet.setAnimating(showDimensions.isSelected());
		
		return pallet;
	}
	
    /**
     * Builds the editing panel for this block
     */
    @Override
    public final JPanel buildPanel(LayoutModel layout, LoadLayoutPanel panel)
    {
    	// give the designer a reference to the options for block orientation
    	owner.applyCheckBoxes(widthAlongDeck, lengthAlongDeck);
    	
    	// actionPerformed calls listener, which stays null until this runs, so no event may arrive
    	// before the panel is built.
    	listener=panel;
    	
    	// return a reference to the panel generated for it
    	return new SummaryPanel(this, showDimensions, widthAlongDeck, lengthAlongDeck, colorButtons, layout);
    }
    
    /**
     * Color choice follows widthAlongDeck: selected means the plain colors, otherwise the
     * alternate ones, matching getRightRange.
     */
    @Override
	public final void actionPerformed(final ActionEvent event)
	{
		// get the button that triggered the call
		final Object source=event.getSource();
		
		if(source==showDimensions)
			// toggle adjusting the current option for the drawing operation
			listener.setSolidView(showDimensions.isSelected());
					
		else if(source==widthAlongDeck || source==lengthAlongDeck)
			// set the perspective in which the object is viewed
			listener.setCurrentView(getSecondaryView());

		else if(source==faceColorButton)
		{
			// allow the block colors to be set here
			if(widthAlongDeck.isSelected())
				listener.chooseColor(faceColor);
			else
				listener.chooseColor(faceColorAlt);
		}
		else if(source==edgeColorButton)
		{
			if(widthAlongDeck.isSelected())
				listener.chooseColor(edgeColor);
			else
				listener.chooseColor(edgeColorAlt);
		}
	}
    
	/**
	 * Renders a copy of itself that conforms to an abstract stack layout as appropriate
	 */
	@Override
	public final void draw(final StackLayout layout,
		final SceneSampler coverage, final double height, final GL2 gl)
	{
		// always create a rectangular shape
		CorrugatedBoxPanel.drawBoxFrame(layout, lengthInput.getValue(), widthInput.getValue(),
			heightInput.getValue(), lengthInput.getValue(), widthInput.getValue(),
			heightInput.getValue(), height, coverage.coverage, gl);
	}
	
	/**
	 * Indices 0 and 1 are the two deck orientations, and 2 to 5 and 6 to 9 map to the same four
	 * upright arrangements. Any other index returns null, so callers must check.
	 */
	@Override
	public final Renderable2 getOption(final int index)
	{
		// always create a rectangular prism
		ShapeModel model=null;
		
		// select the rotation
		switch(index)
		{
			case(0):
				// interpret the length along the deckboards
				model=new ShapeModel(widthInput.getValue(), lengthInput.getValue(), heightInput.getValue());
				model.axes=faceColorAlt;
				model.outline=edgeColorAlt;
				break;
			case(1):
				// interpret the width along the deckboards
				model=new ShapeModel(lengthInput.getValue(), widthInput.getValue(), heightInput.getValue());
				model.axes=faceColor;
				model.outline=edgeColor;
				break;
			case(2):
			case(6):
				// height, length, width
				model=new ShapeModel(heightInput.getValue(), lengthInput.getValue(), widthInput.getValue());
				model.axes=faceColor;
				model.outline=edgeColor;
				break;
			case(3):
			case(7):
				// length, height, width
				model=new ShapeModel(lengthInput.getValue(), heightInput.getValue(), widthInput.getValue());
				model.axes=faceColor;
				model.outline=edgeColor;
				break;
			case(4):
			case(8):
				// height, width, length
				model=new ShapeModel(heightInput.getValue(), widthInput.getValue(), lengthInput.getValue());
				model.axes=faceColor;
				model.outline=edgeColor;
				break;
			case(5):
			case(9):
				// width, height, length
				model=new ShapeModel(widthInput.getValue(), heightInput.getValue(), lengthInput.getValue());
				model.axes=faceColor;
				model.outline=edgeColor;
				break;
		}

		return model;
	}
	
	@Override
	public final String getStyleName()
	{
		return "Solid Rectangular Object";
	}
	
	@Override
	public final void attachPanel(final JPanel output)
	{
		// add the dimensions row
		SpecificationPanel.addDimensionsRow("Dimensions", lengthInput.getValue(),
			widthInput.getValue(), heightInput.getValue(), output);			

		// add a vertical separator
		output.add(Box.createVerticalGlue());
		// insert some white space
		output.add(new JLabel(" "));
		// add a vertical separator
		output.add(Box.createVerticalGlue());
		
		SpecificationPanel.addWeightRow(weightInput.getValue(), output);
	}
	
	@Override
	public final int getSelectedIndex()
	{
		return blockCountSetting.getValue();
	}

   	@Override
	public final boolean isSelected(final int index)
	{
    	// active is taken before the count is raised. With a count of 3, index 2 gives true; index
    	// 5 gives false and raises the count to 5; index 3 gives false and leaves the count
    	// unchanged.
    	boolean active=(index<blockCountSetting.getValue());
		// raise the count to show the block being added
		if(blockCountSetting.getValue()<index)
			blockCountSetting.setValue(index);
		
		return active;
	}
	
	@Override
	public final boolean isEnabled()
	{
		return true;
	}

	@Override
	public final boolean isValid()
	{
		return false;
	}

	@Override
	public final JLabel getStatusLabel()
	{
		return new JLabel(ImageLoader.loadImage(LoadScreenHelper.workingDirPrefix+"data/G3/s_blocks.png"));
	}

	@Override
	public final void hide()
	{
		BagType.logColumnStacking(blockCountSetting.getValue(), "blocks");
	}

	@Override
	public final void show()
	{
		BagType.logStabilizerOptions(blockCountSetting.getValue(), "blocks");
	}
	
	@Override
	public final void update()
	{
	}

	/**
	 * Primary and highlight are the plain face and edge colors; secondary and border are the
	 * alternate ones.
	 */
	@Override
	public final Color getPrimaryColor()
	{
		return faceColor.getColor();
	}

	@Override
	public final Color getHighlightColor()
	{
		return edgeColor.getColor();
	}

	@Override
	public final Color getSecondaryColor()
	{
		return faceColorAlt.getColor();
	}

	@Override
	public final Color getBorderColor()
	{
		return edgeColorAlt.getColor();
	}


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        LoadObject.scaleSizes(percent, lengthInput, widthInput, heightInput);
    }
}
