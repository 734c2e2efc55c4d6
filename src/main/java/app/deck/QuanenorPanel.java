/*
 * Builds a Swing view where a pallet's deckboards can be shifted and the bearing area and
 * compression stress under the selected load layout are reported, around a 3D StressScene. Every
 * constructor gets the pallet design, runs computeLayout to derive stringer positions, level
 * heights and deckboard segments, then creates and rotates the renderer. Only the constructor
 * taking a LoadLayoutPanel also builds the editor: a report box, a centre info box and a button
 * column. Much of the shared state is static in ComponentBoards and AnalysisSettings: the selected
 * segment, the two spacing layouts and their equal-spacing checkboxes. Arrow keys, the reset
 * button and the combo box change that state, then call updateSummary and applyDesignChanges.
 */
package app.deck;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.lanbelor.BagType;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;
import app.lanbelor.BulkBag;
import app.lanbelor.DrumLoad;
import app.lanbelor.PailEditor;
import app.lanbelor.RpcEditor;
import app.lanbelor.RollCoilPanel;
import app.lanbelor.RectangularSolid;
import app.design.PalletDesigner;
import quanenor.QuanenorLayout;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.gui.SpecificationPanels;
import app.layout.CuboidView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import app.layout2.StackLayout;
import app.layout2.SceneSampler;
import app.layout2.Vertex;
import app.license.AppUtils;
import app.pallet3.PalletDesignPanel;
import app.view.ViewUpdater;
import format2.Mass;
import format2.Pressure;
import format2.SquareInch;
import format2.UnitField;
import geom.Sizes;
import pressure.PressureSolver;

public final class QuanenorPanel extends JPanel implements DetailView, ActionListener, KeyListener { 
	
	private static final double[] CORNER_X = {-1, 1, 1, -1};
	private static final double[] CORNER_Y = {-1, -1, 1, 1};
	private static final int[] BIT_MASKS = {1, 2, 4, 8};

	private static final String WEIGHT = "Pallet Weight: ";
	private static final String TARGET = "Target Compression: ", PREDICT = "Predicted Compression: ",
		CRITICAL = "Critical Bearing Area: ", STRESS = "Average Applied Compression Stress: ";

	private static final int GAP = 2;

	/**
	 * Mode held while setEditable(true) forces mode to 0, put back when editing is switched off
	 * again.
	 */
	private int savedMode = 0;
	QuanenorPanel panel;
	
	double[] sampleValues, stressValues, strainValues;
	
	/**
	 * leftBox holds the report rows; updateSummary empties and refills it when the wall layout
	 * appears or goes away.
	 */
	private Box leftBox, topBox = Box.createVerticalBox(); 
	/**
	 * targetLabel and predictedLabel are created only when a wall layout is loaded; updateSummary
	 * tests targetLabel for null to decide whether the report must be rebuilt.
	 */
	private JLabel criticalBearingLabel, stressLabel, targetLabel = null, predictedLabel = null;

	/**
	 * Shows one of helpBox, selectionInfoBox or stressInfoBox at a time; updateSectionView,
	 * refreshView and clearView swap the content.
	 */
	JPanel centerPanel = new JPanel();
	Box helpBox = Box.createVerticalBox(); // various panels for diff modes
	Box selectionInfoBox = Box.createVerticalBox();
	private JLabel 
		selectedLocationLabel = new JLabel("0.0"), 
		symmetricLocationLabel = new JLabel("0.0"), 
		widthLabel = new JLabel("3.5");

	private GradientPanel slider = new GradientPanel(this);
	private Box stressInfoBox = Box.createVerticalBox();

	private JButton helpButton = new JButton("?"), explainButton = null;
	JLabel pressureTitle = new JLabel("Pressure title"), colorBar = new JLabel();
	/**
	 * Slot 1 is filled by updateComboItems from the load type, and index 3 is the entry
	 * updateSectionView treats as the uniform compression map.
	 */
	private String[] comboItems = {"Pallet", "", "Critical Bearing Areas", "Uniform Compression Map"};
	JComboBox comboBox = new JComboBox();
  private String explainTitle = null;
	private JButton resetButton = new JButton("Reset Deckboards"), 
		loadCoverageButton = new JButton("Load Perimeter"), 
		palletColorButton = new JButton("Adjust Pallet Colors"), 
		faceColorButton = new JButton("Quanenor Face Color"), 
		sideColorButton = new JButton("Quanenor Side Color"),
		edgeColorButton = new JButton("Quanenor Edge Color"), 
		selectedColorButton = new JButton("Selected Quanenor Color"), 
		nailColorButton = new JButton("Nail Color"), 
		backButton = new JButton("Back To Board Moving"); // for pallet color panel
	private JButton stringerColorButton = new JButton("Stringer Color"), 
		stringerEndColorButton = new JButton("Stringer End Color"), 
		stringerEdgeColorButton = new JButton("Stringer Edge Color");
	PalletColorPanel editor = null;
	
	/**
	 * Report box, centre box and button column in the order addSections lays them out, kept so
	 * rebuild can restore them after the color editor replaced them.
	 */
	Box[] sectionBoxes = new Box[3];
	private Box[] buttonBoxes = new Box[3];
	
	PalletDesigner model;
	private LoadLayoutPanel listener;
    
	PalletDesignPanel pallet;

	SceneMouseListener canvas;
	SceneInteractor analysisView;

	private StressScene renderer = null;

	/**
	 * 1 while boards are being moved, 2 while the color editor is shown, 0 while setEditable(true)
	 * is in force.
	 */
	int mode = 1;

	/**
	 * Type 7 segments move in primaryGrid and all others in secondaryGrid; primaryValues and
	 * secondaryValues snapshot their edges at construction so the reset button can restore them.
	 */
	private QuanenorLayout primaryGrid, secondaryGrid;
	private double[] primaryValues, secondaryValues;
	private boolean primaryChecked, secondaryChecked;

	SceneSampler selectedSupport = null;
	StackLayout selectedLoad = null;

	Vertex[] supportLoads = null;
	Vertex[] lineLoads = null;

	PanelModel supportType;
	
	double halfWidth;

	Segment2[] deckboards = null;  // array of deckboards

	/**
	 * Filled by computeLayout and mirrored about the middle of the pallet's depth, so slot 0
	 * always ends up as half the total length.
	 */
	double[] stringerPositions = null;

	float[] matrix = new float[9], matrixCopy = ShapeMesh.circleSines(matrix);

	double[] spacings, quanenorCenters;
	int[] quanenorIndexes;
	double[] stringerCenters = null;
	int[] stringerIndexes;

	double[] sizeBuffer = new double[2];

	/**
	 * Heights of the pallet's levels from the top down, centred on its depth: the top of the top
	 * deck, its underside, the underside of the stringers and the bottom of the pallet.
	 */
	double[] supportOffsets = new double[4];
	
	boolean dirty = false;
	public boolean initialized = false;

	private StressSceneHolder unusedHolder;

	ArrayList selectionList = new ArrayList();

	/**
	 * Number of stacks, multiplied into totalWidth by the symmetric-stack constructor; symmetric
	 * decides whether that constructor sizes the box at all.
	 */
	public int quanenorCount = 1;
	public boolean symmetric = false;

	private double stringerWidth;
	double totalWidth, totalSpan;
	private double clearance, extentY;
	double maxSupportHeight;
	private double extentX;
	double maxSupportWidth;
	double[] transform;

	float scale = 0;

	/**
	 * computeLayout runs before the StressScene is created, so positions and deckboards are
	 * already filled when the scene receives this panel.
	 */
	public QuanenorPanel(boolean animate, double extent, double angle, PalletDesigner model) {
		this.model = model;  // pallet model
		pallet = model.getPalletDesign();

		computeLayout();

		renderer = new StressScene(this, false);
		renderer.rotate(45.0, angle);
		activate(animate);
		new ViewUpdater(4, analysisView);
	}

	public QuanenorPanel(boolean animate, PalletDesigner model) {
		this.model = model;  // pallet model
		pallet = model.getPalletDesign();

		computeLayout();

		renderer = new StressScene(this, false);
		renderer.rotate(45.0, CuboidView.ISO_ANGLE);
		activate(true);
	}

	/**
	 * When the canvas exists only its animation flag is set; otherwise the choice goes to the
	 * renderer as a preview flag.
	 */
	private void activate(boolean animate) {
		if (canvas != null) {
			canvas.setAnimating(animate);
			return;
		}
		renderer.setPreview(animate);
	}
	
	public void repaintCanvas() { canvas.repaint(); }
	
	/**
	 * Does nothing before computeLayout has filled deckboards; otherwise every segment is
	 * refreshed before a single repaint.
	 */
	public void updateDeckboards() { 
		if (deckboards != null) {
			for (int i = 0; i < deckboards.length; i++)
				deckboards[i].refresh();
			canvas.repaint();
		}
	}
	
	public void setSelectionList(ArrayList selectionList) {
		this.selectionList = selectionList;
	}
	
	/**
	 * Reads the design into the arrays the scene and nudge code use: deck and stringer centres and
	 * indexes from ComponentBoards, stringer positions centred on the pallet's depth, the four
	 * level heights and freshly built deckboard segments.
	 */
	private void computeLayout() {
		// Loads the analysis settings for this pallet before any other settings value is read in
		// this method.
		AnalysisSettings.load(pallet, sizeBuffer); 
		quanenorCenters = ComponentBoards.getCenters(true);
		quanenorIndexes = ComponentBoards.indexesOf(ComponentBoards.quanenorList);

		double totalLength;

		// Side loads keep 3 positions. End loads keep 4, or 5 when a second extra span is nonzero.
		// Only end loads fill stringerCenters here, so for a side load it stays null (no bottom
		// supports) until a reset or a nudge recomputes it; stringerIndexes, read with it, is
		// filled for both.
		if (pallet.isSideLoad()) {  // side loads     
			stringerPositions = new double[3]; 
			stringerPositions[1] = ComponentBoards.getStartOffset();
			stringerPositions[2] = stringerPositions[1] + AnalysisSettings.getStringerSpan();  
			totalLength = stringerPositions[2];
		}	else { // end loads
			// For an end load with start 0.75, stringer span 3.5 and spans {0.75, 0}, the
			// positions are {0, 0.75, 4.25, 5.0} and the total is 5.0 before centring.
			double[] spans = ComponentBoards.getExtraSpans(); 
			if (spans[1] == 0) {
				stringerPositions = new double[4]; 
				stringerPositions[1] = ComponentBoards.getStartOffset();
				stringerPositions[2] = stringerPositions[1] + AnalysisSettings.getStringerSpan();
				
				stringerPositions[3] = stringerPositions[2] + spans[0];    
				totalLength = stringerPositions[3];
			} else {
				stringerPositions = new double[5]; 
				stringerPositions[1] = ComponentBoards.getStartOffset();
				stringerPositions[2] = stringerPositions[1] + AnalysisSettings.getStringerSpan(); 
				
				stringerPositions[3] = stringerPositions[2] + spans[0];   
				stringerPositions[4] = stringerPositions[3] + spans[1];    
				totalLength = stringerPositions[4];
			}
			stringerCenters = ComponentBoards.getStringerPositions(true);
		}
		stringerIndexes = ComponentBoards.indexesOf(ComponentBoards.stringerList);

		// positions are measured from the middle of the total length
		double offset = totalLength * 0.5;
		// Each stored position is mirrored about half the total length, so the origin ends up at
		// the middle of the pallet's depth. Example: a top deck of 0.75 and stringers of 3.5 on a
		// side load give {0, 0.75, 4.25}; total 4.25 and offset 2.125 turn them into
		// {2.125, 1.375, -2.125}. Slot 0 is never assigned, so it always becomes the offset.
		for (int i = 0; i < stringerPositions.length; i++)
			stringerPositions[i] = offset - stringerPositions[i];

		spacings = AnalysisSettings.spacingModel.getSpacings();

		double depth = AnalysisSettings.getDepth();
		// With depth 5.5, a deck of 0.75 and a middle depth of 3.5 this gives {2.75, 2.0, -1.5,
		// -2.75}.
		supportOffsets[0] = 0.5 * depth;
		supportOffsets[1] = supportOffsets[0] - ComponentBoards.deckDepth();
		supportOffsets[2] = supportOffsets[1] - AnalysisSettings.getMiddleDepth();
		supportOffsets[3] = -0.5 * depth;

		// Uses the same half length that centred stringerPositions, so the settings shift by the
		// matching amount.
		AnalysisSettings.shiftOrigin(-offset);

		deckboards = pallet.buildSegments();
		// Each segment gets types 7 and 10, the two codes the nudge and reset code use to tell
		// primary boards from secondary ones.
		for (int i = 0; i < deckboards.length; i++) {
			deckboards[i].prepare();
			deckboards[i].setTypes(7, 10);
		}
	}

	/**
	 * Sizes a box for a stack of loads before laying out the pallet, so the span fields are set
	 * when the scene is built; with symmetricStack false they stay zero.
	 */
	public QuanenorPanel(int arrangement, boolean symmetricStack, PalletDesigner model) {  // symmetric quanenor
		this.symmetric = symmetricStack; 
		quanenorCount = arrangement;
		initialized = true;
		
		this.model = model;  // pallet model
		pallet = model.getPalletDesign();
		
		if (symmetric) {
			this.stringerWidth = model.getOverhangHeightCopy();
	
			double[][] bounds = model.getLoadBoundsFull();
			// Doubling the larger half extent makes the width symmetric about the origin: bounds
			// {-20, 24} give 48 rather than 44.
			extentX = 2 * Math.max(-bounds[0][0], bounds[0][1]);
			extentY = 2 * Math.max(-bounds[1][0], bounds[1][1]);

			maxSupportWidth = Math.max(extentX, pallet.getLengthValue(false)); 
			maxSupportHeight = Math.max(extentY, pallet.getWidthValue(false));
			// The smaller side may grow by a fifth but never past the larger: height 40 and width
			// 48 give min(48, 48) = 48; height 40 and width 60 give min(48, 60) = 48.
			if (maxSupportHeight < maxSupportWidth)
				clearance = Math.min(1.2 * maxSupportHeight, maxSupportWidth);
			else 
				clearance = Math.min(maxSupportHeight, 1.2 * maxSupportWidth);
					// Example: clearance 48 and stringerWidth 6 give a span of 54, and two stacks
					// a totalWidth of 108.
					totalSpan = clearance + stringerWidth;
			totalWidth = arrangement * totalSpan;

			transform = ShapeMesh.buildBox(extentY, extentX, clearance);
			// Moves the box up by half a span, so it sits over the first stack slot rather than
			// centred on the origin.
			ShapeMesh.addYOffset(0, 0.5 * totalSpan, 0, transform); 
		}
			
		computeLayout();

		renderer = new StressScene(this, false);
		renderer.rotate(45.0, CuboidView.ISO_ANGLE);
		canvas.setAnimating(false);
	}
	
	/**
	 * Single-stack, non-symmetric case: the box and span fields keep their default zero.
	 */
	public QuanenorPanel(PalletDesigner model) { 
		this.symmetric = false;
		quanenorCount = 1;
		initialized = true;
		
		this.model = model;  // pallet model
		pallet = model.getPalletDesign();
		
		computeLayout();

		renderer = new StressScene(this, false);
		renderer.rotate(45.0, CuboidView.ISO_ANGLE);
		canvas.setAnimating(false);
	}

	/**
	 * Builds a scene for a given design and selection; model is not set here, so members that read
	 * the model are not usable on this instance.
	 */
	public QuanenorPanel(PalletDesignPanel pallet, int[] selection) {
		this.pallet = pallet;
		computeLayout();

		renderer = new StressScene(this, pallet, selection);
		renderer.rotate(45.0, CuboidView.ISO_ANGLE);
		canvas.toggleTrack(true, selection);
		panel = this;
	}
	
	@Override 
	public final void setContent(JPanel main) { 
		main.add(this, BorderLayout.CENTER); 
	}

	/**
	 * Builds the full editor and is the only constructor that creates the color editor and the
	 * report labels.
	 */
	public QuanenorPanel(PalletDesigner model, LoadLayoutPanel listener) { 
		this.model = model;  // pallet model
		pallet = model.getPalletDesign();

		this.listener = listener;
		
		computeLayout();
		
		// keep the initial spacings so the reset button can restore them
		primaryGrid = ComponentBoards.primaryLayout;
		primaryValues = AppUtils.cloneDoubles(primaryGrid.getEdges());
		
		secondaryGrid = ComponentBoards.secondaryLayout;
		secondaryValues =  AppUtils.cloneDoubles(secondaryGrid.getEdges());
		
		// The equal-spacing checkbox states are captured too, so reset returns them along with the
		// edges.
		primaryChecked = ComponentBoards.primaryCheck.isSelected();
		secondaryChecked = ComponentBoards.secondaryCheck.isSelected();

		renderer = new StressScene(this, false);
		renderer.rotate(pallet.angle, pallet.defaultAngle);
		canvas.setAnimating(true);
		
		setBackground(Color.white);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		leftBox = Box.createVerticalBox();
		leftBox.setBackground(Color.white);

		topBox.setBackground(Color.white);

		topBox.add(Box.createVerticalGlue());
		centerPanel.setBackground(Color.white);
		topBox.add(centerPanel);

		// add reporting panel on left
		boolean wallLayoutLoaded = model.isWallLayout();
		CorrugatedBoxPanel wallPanel = model.getWallLayout();
		
		// Must run before updateSummary below, which writes into the labels created here.
		buildStressInfo(wallLayoutLoaded);
				
		sectionBoxes[0] = leftBox; 

		buildHelpText();
		centerPanel.add(helpBox); // initial panel shown

		// Fixing both preferred and maximum size keeps each value label the same width whatever
		// its text.
		Sizes size = new Sizes(60, 12);

		selectedLocationLabel.setPreferredSize(size.toDimension());
		selectedLocationLabel.setMaximumSize(size.toDimension());

		symmetricLocationLabel.setPreferredSize(size.toDimension());
		symmetricLocationLabel.setMaximumSize(size.toDimension());

		widthLabel.setPreferredSize(size.toDimension());
		widthLabel.setMaximumSize(size.toDimension());

		selectionInfoBox.setBackground(Color.white);

		selectionInfoBox.add(labeledRow("Selected Quanenor Location: ", selectedLocationLabel));
		selectionInfoBox.add(Box.createVerticalGlue());
		selectionInfoBox.add(labeledRow("Symmetric Quanenor Location: ", symmetricLocationLabel));
		selectionInfoBox.add(Box.createVerticalGlue());
		selectionInfoBox.add(labeledRow("Width of Selected Deckboards: ", widthLabel));
		selectionInfoBox.add(Box.createVerticalGlue());

		stressInfoBox.setBackground(Color.white);
		Box box = Box.createHorizontalBox();
		box.setBackground(Color.white);
		box.add(Box.createHorizontalGlue());
		box.add(pressureTitle);
		box.add(new JLabel("  "));
		box.add(helpButton);
		box.add(Box.createHorizontalGlue());
		stressInfoBox.add(box);
		stressInfoBox.add(slider);

		Box lBox = Box.createHorizontalBox();
		lBox.setBackground(Color.white);
		lBox.add(new JLabel(Pressure.formatAuto(0)));
		lBox.add(Box.createHorizontalGlue());
		lBox.add(new JLabel("Uniform Compression Stress Colors"));
		lBox.add(Box.createHorizontalGlue());
		lBox.add(colorBar);
		stressInfoBox.add(lBox);
		stressInfoBox.add(Box.createVerticalGlue());
		stressInfoBox.setVisible(false);

		sectionBoxes[1] = topBox; 

		JButton[] buttons = {resetButton, palletColorButton};
		
		// The explanation button appears only for more than one load per stack and a load type in
		// one of the two groups; for any other type explainButton stays null and
		// buildButtonSection leaves it out.
		if (model.getLoadsPerStack() > 1) {  
      explainTitle = null;
      PanelModel panel = model.resetPallet();
      if (panel instanceof BagType || panel instanceof BulkBag || panel instanceof DrumLoad
          || panel instanceof PailEditor || panel instanceof RollCoilPanel) 
        explainTitle = "Footprint";
      else if (panel instanceof RpcEditor || panel instanceof RectangularSolid
            || panel instanceof CorrugatedBoxPanel)
        explainTitle = "Corner Support";
      if (explainTitle != null) { 
        explainButton = new JButton("<html>Bottom<br>" + explainTitle + "<br>Explanation</html>");
        explainButton.setMaximumSize(Sizes.create(100, 60));
        explainButton.addActionListener(this);
      }
    }
		
		// The combo box gets this panel as listener here, before updateComboItems fills it.
		sectionBoxes[2] = buildButtonSection(explainButton, comboBox, buttons);

		JButton[] quanenorButtons = {faceColorButton, sideColorButton, edgeColorButton}, 
			selectionButtons = {selectedColorButton, nailColorButton, backButton}, 
			stringerButtons = {stringerColorButton, stringerEndColorButton, stringerEdgeColorButton};

		// These three columns are built and wired to actionPerformed but are not among the
		// sections addSections lays out.
		buttonBoxes[0] = buildButtonColumn(quanenorButtons);
		buttonBoxes[1] = buildButtonColumn(selectionButtons);
		buttonBoxes[2] = buildButtonColumn(stringerButtons);

		updateComboItems();

		helpButton.addActionListener(this);

		updateSummary(); // calculate initial values
						
		// Built after computeLayout so it receives the current deckboard segments; rebuild and
		// setEditable rely on it no longer being null.
		editor = new PalletColorPanel(listener, this, null, deckboards);
		addSections(sectionBoxes);
		// Registered on both the panel and the canvas so arrow keys reach keyPressed whichever of
		// them has focus.
		addKeyListener(this);
		canvas.addKeyListener(this);
		this.setFocusable(true);
	    requestFocus();
	    panel = this;
	}

	/**
	 * Sets slot 1 of the combo items from the load type: column-like loads get "Footprint", boxes
	 * and solids "Corner Support", anything else "Support" with the combo disabled.
	 */
	private void updateComboItems() {
		PanelModel cylinder;
		cylinder = model.resetPallet();
		
		if (cylinder instanceof BagType || cylinder instanceof BulkBag || cylinder instanceof DrumLoad || cylinder instanceof PailEditor 
    		|| cylinder instanceof RollCoilPanel) {  // columns
			comboItems[1] = "Footprint";
			comboBox.setEnabled(true);
		} else if (cylinder instanceof RpcEditor|| cylinder instanceof RectangularSolid
       		|| cylinder instanceof CorrugatedBoxPanel) { // corners supported
      comboItems[1] = "Corner Support";
      comboBox.setEnabled(true);
		} else {
			comboItems[1] = "Support";
			comboBox.setEnabled(false);
		}

		// populates the combo box, replacing previous one
		comboBox.removeAllItems();
		
		for (int i = 0; i < comboItems.length; i++) {
			comboBox.addItem(comboItems[i]);
		}		
	}

	/** Resets the 3D view of the scene, as the editor does each time it is shown. */
	public final void refreshRenderer() {
		if (renderer != null)
			renderer.refresh();
	}

	/**
	 * Safe to call before a renderer exists; it then does nothing.
	 */
	public final void dispose() {
		if (renderer != null)
			renderer.dispose();
	}

	/**
	 * Horizontal glue before, between and after the boxes spreads the sections evenly across the
	 * X-axis BoxLayout.
	 */
	final void addSections(Box[] boxes) { 
		add(Box.createHorizontalGlue());
		for (int i = 0; i < boxes.length; i++) {	
			add(boxes[i]);
			add(Box.createHorizontalGlue());
		}
	}
	
	/**
	 * The combo sits above a row holding the button column and, when given, the explanation button
	 * on its right; every button and the combo get this panel as listener.
	 */
	private Box buildButtonSection(JButton explainButton, JComboBox combo, JButton[] buttons) {
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(Box.createVerticalGlue());
		combo.addActionListener(this);
		buttonBox.add(combo);
		buttonBox.add(Box.createVerticalGlue());
		Box box = Box.createHorizontalBox(); 
    box.setBackground(Color.white);
		Box column = Box.createVerticalBox(); 
    column.setBackground(Color.white);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(this);
			column.add(buttons[i]);
			column.add(Box.createVerticalGlue());
		}
    box.add(column);
    box.add(Box.createHorizontalGlue());
    if (explainButton != null) 
      box.add(explainButton);
    buttonBox.add(box);
		return buttonBox;
	}

	/**
	 * Each button is centred in its own row by glue on both sides, with vertical glue between
	 * rows.
	 */
	private Box buildButtonColumn(JButton[] buttons) {
		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(Box.createVerticalGlue());
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(this);
			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalGlue());
			box.add(buttons[i]);
			buttonBox.add(box);
			box.add(Box.createHorizontalGlue());
			buttonBox.add(Box.createVerticalGlue());
		}
		return buttonBox;
	}

	/**
	 * Blue row with white caption and value; the value label's own color is changed, so it stays
	 * white wherever it is reused.
	 */
	private static JPanel labeledRow(String text, JLabel label) {
		JPanel panel = new JPanel(); panel.setBackground(Color.blue);

		JLabel labelText = new JLabel(text);
		labelText.setForeground(Color.white);
		label.setForeground(Color.white);

		panel.add(SpecificationPanels.pairRow(labelText, label, GAP));
		return panel;
	}

	/**
	 * Shown in the centre whenever neither the selection info nor the compression map is
	 * displayed.
	 */
	private void buildHelpText() {
		helpBox.setBackground(Color.white); 
		String[] strings = {"The left and right arrow keys can", 
				"repositions deckboards that have been", "selected via the mouse cursor."};
		for (int i = 0; i < strings.length; i++) {
			JLabel label = new JLabel(strings[i]);  
			label.setForeground(Color.blue);
			helpBox.add(label);
		}

		helpBox.add(Box.createVerticalGlue());
	}

	/**
	 * Rows are appended to leftBox, and only the labels that updateSummary rewrites are kept in
	 * fields.
	 */
	private void buildStressInfo(boolean wallLayoutLoaded) {
		leftBox.add(Box.createVerticalGlue()); // align to top

		criticalBearingLabel = SummaryPanel.addLabeledRow(CRITICAL, "", leftBox);
		stressLabel = SummaryPanel.addLabeledRow(STRESS, "", leftBox);

		if (wallLayoutLoaded) {
			targetLabel = SummaryPanel.addLabeledRow(TARGET, "", leftBox);
			predictedLabel = SummaryPanel.addLabeledRow(PREDICT, "", leftBox);
		}

		// The weight row is written once here, so it changes only when the report is rebuilt.
		SummaryPanel.addLabeledRow(WEIGHT, Mass.format(1, 1, model.getAdditionalHeight()), leftBox);
	}

	// returns true when the report panel on the left had to be rebuilt
	@Override
	public final boolean updateSummary() {
		// Values stay zero when no layout is selected, so the report then shows zero area and
		// stress.
		boolean result = false;
		double area = 0, stress = 0, target = 0, predict = 0;
		
		CorrugatedBoxPanel boxPanel = model.getWallLayout();	
		selectedSupport = model.getLayoutFactory().getSelectedLayout();

		if (selectedSupport != null) {
			halfWidth = 0.5 * pallet.getAssemblyLength();

			supportType = model.resetPallet();
			
			// The flag handed to trace is the inverse of canInterlock.
			boolean wasShape = !model.canInterlock();
			
			// Tracing sets selectedLoad; getStressValues then supplies the area in slot 0 and the
			// stress in slot 1.
			selectedLoad = selectedSupport.trace(model, wasShape);

			double[] stresses = selectedSupport.getStressValues();
			area = stresses[0];
			stress = stresses[1];
			analysisView.refresh();

			if (boxPanel != null) {
				target = boxPanel.computeTarget(selectedSupport);
				predict = boxPanel.getPredictedCompression();
			}
		} else {
			comboBox.setEnabled(false); // disable pressure color selection
		}

		// Rebuilds the report only when its target rows no longer match whether a wall layout
		// exists: dropped when the layout is gone, added when one appears.
		if (boxPanel == null && targetLabel != null) {
			leftBox.removeAll();
			result = true;			
			buildStressInfo(false);
			targetLabel = null;
		} else if (boxPanel != null && targetLabel == null) {
			result = true;			
			leftBox.removeAll();
			buildStressInfo(model.isWallLayout());
		}	

		criticalBearingLabel.setText(SquareInch.formatConversion(1, 1, area));

		stressLabel.setText(Pressure.formatAuto(stress));

		// A non-null targetLabel here implies boxPanel is non-null, because the branch above
		// clears targetLabel whenever boxPanel is null.
		if (targetLabel != null) {
			targetLabel.setText(Mass.format(2, 2, target));

			if (boxPanel.isBoxStrengthSelected(true))
				predictedLabel.setText("not available");
			else {
				predictedLabel.setText(Mass.format(2, 2, predict));

				// Red when the predicted compression falls short of the target, for example 900
				// against 1000; equal or higher shows green.
				if (predict < target)
					predictedLabel.setForeground(Color.red);
				else 
					predictedLabel.setForeground(CorrugatedBoxPanel.GREEN);
			}
  	}
		
		return result;
	}

	/**
	 * Returns from the color editor to the board moving layout by re-adding the saved sections.
	 */
	public final void rebuild() {
		mode = 1;
		removeAll();
		addSections(sectionBoxes);
		repaint();
		updateUI();
	}

	// handles events from quanenor, sideboard, nail, stringer color buttons,
	// the reset-quanenor-spacing button, the combo box and the help buttons
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// Replaces every section with the color editor and switches mode to 2 until rebuild is
		// called.
		if (source == palletColorButton) {
			ComponentBoards.hasStringers();  
					
			removeAll();
			mode = 2;
			add(editor);
			repaint();
			updateUI();

		} else if (source == faceColorButton) {
			// Each color button passes the matching color holder to the listener, which opens the
			// chooser.
			listener.chooseColor(ComponentBoards.faceColor);

		} else if (source == sideColorButton) {
			listener.chooseColor(ComponentBoards.sideColor);

		} else if (source == edgeColorButton) {
			listener.chooseColor(ComponentBoards.edgeColor);

		} else if (source == selectedColorButton) {
			listener.chooseColor(ComponentBoards.selectedColor);

		} else if (source == nailColorButton) {
			listener.chooseColor(AnalysisSettings.nailColor);
			
		} else if (source == stringerColorButton) {
			listener.chooseColor(AnalysisSettings.stringerColor);

		} else if (source == stringerEndColorButton) {
			listener.chooseColor(AnalysisSettings.stringerEndColor);

		} else if (source == stringerEdgeColorButton) {
			listener.chooseColor(AnalysisSettings.stringerEdgeColor);

		} else if (source == resetButton) {
			// Restores the edges and checkbox states captured at construction, clears both changed
			// flags, then retypes every deckboard from the restored centred edges.
			refreshView();

			primaryGrid.setEdgesFrom(primaryValues);
			ComponentBoards.setStringerFlag(false);
			
			secondaryGrid.setEdgesFrom(secondaryValues);
			ComponentBoards.setSecondaryFlag(false);
			
			ComponentBoards.primaryCheck.setSelected(primaryChecked);
			ComponentBoards.secondaryCheck.setSelected(secondaryChecked);
			
			for (int i = 0; i < deckboards.length; i++)
				deckboards[i].setTypes(7, 10,
					primaryGrid.getCenteredEdges(), secondaryGrid.getCenteredEdges());
			
			// Centres are re-read after the edges change so later nudges and the scene use the
			// restored positions.
			quanenorCenters = ComponentBoards.getCenters(true);
			stringerCenters = ComponentBoards.getStringerPositions(true);

			pallet.applyDesignChanges(); 
			updateSummary();
			canvas.repaint();
			updateUI();

		} else if (source == comboBox) {
			// A new combo selection refreshes the analysis view and then swaps the centre box to
			// match it.
			refreshView();
			analysisView.refresh();
			
			updateSectionView();
		
			canvas.repaint();
			updateUI();

		} else if (source == helpButton) {
			PressureSolver.showHelp(supportType);
      
		} else if (source == explainButton) {
      new RelationshipFrame(explainTitle);
		}
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		// One step is a millimetre expressed in inches (1 / 25.4) when metric units are on,
		// otherwise a sixteenth (0.0625).
		double factor = UnitField.isMetric() ? 1.0 / 25.4 : 0.0625;
		switch (event.getKeyCode()) {
			case KeyEvent.VK_LEFT: 
				nudgeQuanenor(-factor); 
				break;
			case KeyEvent.VK_RIGHT:
				nudgeQuanenor(factor); 
				break;
		}
	}

	/**
	 * Index 3 shows the stress scale; otherwise the help text is shown outside layout mode and the
	 * selection details inside it.
	 */
	public final void updateSectionView() {
		if (comboBox.getSelectedIndex() == 3) {  // 3 is the uniform compression map
			centerPanel.removeAll();
			stressInfoBox.setVisible(true);
			centerPanel.add(stressInfoBox);
		} else if (!ComponentBoards.isLayoutMode()) {
			stressInfoBox.setVisible(false);  						
			centerPanel.removeAll();
			centerPanel.add(helpBox);
		} else {
			stressInfoBox.setVisible(false);
			centerPanel.removeAll();
			centerPanel.add(selectionInfoBox);	
		}
	}
		
	/**
	 * Moves the selected deckboard by delta, then frees the affected layout from equal spacing so
	 * the manual position is kept.
	 */
	private void nudgeQuanenor(double delta) { 
		Segment2 selectedSegment = ComponentBoards.selectedSegment;
		
		if (selectedSegment != null) {
			// A type 7 segment with a partner is replaced by that partner, and
			// ComponentBoards.selectedSegment is updated to match.
			if (selectedSegment.partner != null && selectedSegment.type == 7)
				selectedSegment = ComponentBoards.selectedSegment = selectedSegment.partner;
			// The layouts are touched only when shift reports a nonzero result; with zero only the
			// labels and view are refreshed.
			if (selectedSegment.shift(ComponentBoards.boardPositions, delta) != 0) { 
				QuanenorLayout primary;
				
				// Type 7 picks primaryGrid and every other type secondaryGrid, matching the types
				// set in computeLayout.
				if (selectedSegment.type == 7)
					primary = primaryGrid;
				else 
					primary = secondaryGrid;
				
				double currEdge = primary.getLeftEdgeOf(selectedSegment.index);
				primary.placePieceCenter(selectedSegment.index, currEdge + delta);

				// A segment with a partner moves in both grids, so both types are cleared, both
				// grids lose equal spacing and the stringer flag is set.
				if (selectedSegment.partner != null) {
					primaryGrid.placePieceCenter(selectedSegment.index, currEdge + delta);
					selectedSegment.partner.reapply();

					for (int i = 0; i < deckboards.length; i++) {
						deckboards[i].clearType(7);
						deckboards[i].clearType(10);
					}

					primaryGrid.setEqualSpacing(false);
					ComponentBoards.primaryCheck.setSelected(false);
					secondaryGrid.setEqualSpacing(false);
					ComponentBoards.secondaryCheck.setSelected(false);
					ComponentBoards.setStringerFlag(true);
					
				} else if (selectedSegment.type == 7) {
					for (int i = 0; i < deckboards.length; i++)
						deckboards[i].clearType(7);
					primaryGrid.setEqualSpacing(false);
					ComponentBoards.primaryCheck.setSelected(false);
				} else {
					for (int i = 0; i < deckboards.length; i++)
						deckboards[i].clearType(10);
					secondaryGrid.setEqualSpacing(false);
					ComponentBoards.secondaryCheck.setSelected(false);
				}
				
				// Centres are recomputed before updateSummary so the stress values match the new
				// board positions.
				quanenorCenters = ComponentBoards.getCenters(true);
				stringerCenters = ComponentBoards.getStringerPositions(true);
				updateSummary();

				pallet.applyDesignChanges();
				canvas.repaint();
				updateUI();		
			}
		
			// Runs whether or not the board moved, since it is only reached with a selected
			// segment.
			updateLabels();
			canvas.repaint();
			updateUI();
		}
	}

	/**
	 * Needs a selected segment with a mirror; nudgeQuanenor calls it only when a segment is
	 * selected.
	 */
	final void updateLabels() {	
		Segment2 segment = ComponentBoards.selectedSegment;

		segment.setLabel(selectedLocationLabel);
		segment.mirror.setLabel(symmetricLocationLabel);
		segment.setWidthLabel(widthLabel);
	}
	
	@Override
	public final void refreshView() { 
		// The help text replaces the centre box only when ComponentBoards reports stringers; the
		// design changes are applied in every case.
		if (ComponentBoards.hasStringers()) {
			centerPanel.removeAll();
			centerPanel.add(helpBox);	
		}
	
		pallet.applyDesignChanges();  
		repaint();
		updateUI();
	}
	
	@Override
	public final void clearView() {
		// Outside layout mode the help text replaces whatever the centre box showed.
		if (!ComponentBoards.isLayoutMode()) {
			centerPanel.removeAll();
			centerPanel.add(helpBox);
		}
	}
	
	@Override
	public final void keyReleased(KeyEvent event) { }
	@Override
	public final void keyTyped(KeyEvent event)    { }
	@Override
	public final ViewPanel getChart() { return canvas; }

	/**
	 * Sets the mode directly, without the save and restore done by setEditable.
	 */
	@Override
	public final void selectItem(int type) { mode = type; }

	@Override
	public final void setEditable(boolean editable) {				
		// Editing forces mode 0 and remembers any nonzero mode; leaving it restores that mode, or
		// 1 without an editor. Example: mode 2, editable, then not editable gives back 2.
		if (editable) {
   		if (mode != 0) {
   			savedMode = mode;
				mode = 0;
			}
		} else if (mode == 0) {   
			if (editor == null) {
				mode = 1;
			} else {
				mode = savedMode;
			}
		}
	}
 
}
