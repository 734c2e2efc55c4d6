package app.layout3;

import app.deck.CustomLoadPanel;
import app.design.MainPanel;
import app.design.UnitLoad;
import app.design.PalletDesigner;
import app.design.DataWriter;
import app.design.DataStream;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.hardware.SaveFile;
import app.hardware.SessionFileFilter;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.ui.PalletReportPanel;
import format2.FieldValidator;
import format2.Millimeter;
import format2.Mass;
import format2.Refreshable;
import format2.UnitField;
import geom.FontFactory;
import geom.Sizes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Panel for picking the dimensions and counting the number of units on board for
 * implements and trailers given the dimensions of a single unit.
 */
public final class LoadLayoutPanel extends JPanel implements FieldValidator, Refreshable, ActionListener, MouseListener, TransportHost {

	/** Error message for invalid button press when customizing shipping load pattern. */
	private static Term loadRequiredMessage = Term.create(
			"Next requires a list of load types.",
			"Error message for invalid button press when customizing shipping load pattern.");	
	private SessionFileFilter vellaNoFileType = new SessionFileFilter("BL", "Best Load Session Files");
	
	private JFileChooser fileChooser = null;
	private JPanel westPanel;
	private JPanel viewPanel;
	private JPanel northPanel;
	private JPanel eastPanel;
	private JPanel centerPanel;
	private JPanel controlsPanel;
	private JLabel mixedLayoutLabel;
	private JLabel loadLimitLabel;
	private JLabel totalLoadLabel;
	private JLabel usageLabel;
	private JLabel areaLabel;
	private DimensionLabels containerDimensions;
	private DimensionLabels unitLoadDimensions;
	private JLabel unitLoadTypeLabel;
	
	private PackingPanel loadGrid = null;
	private ModeTab containerDragPad = null;
	private ModeTab unitDragPad = null;
	
	/** User specifications and data. */
	private LoadPlanner model;
	/** Count for each index in loadTypes. */
	private int[] loadCounts = new int[0];
	
	private JButton addButton;
	private JTextField countField;
	private Millimeter stackHeightField;
	private JLabel typeNameLabel;
	private JButton balanceButton;
	private JButton emptyButton;
	private JButton loadFromFileButton;
	private JButton saveButton;
	private JComboBox typeCombo;
	
	/** Controlling panel. */
	private MainPanel session;
	
	/** List of available load types. */
	private UnitLoad[] loadTypes = new UnitLoad[0];
	/** Currently selected load type. */
	UnitLoad selectedType;
	
	/** Controlling panel. */
	public TruckLoadPanel shipment;
	/** Whether the layout has unsaved changes. */
	boolean dirty = false;	
	
	/**
	 * Constructor from a list of available load types.
	 * 
	 * @param owner controlling panel
	 * @param shipmentPanel panel holding the shipping container specifications
	 */
	public LoadLayoutPanel(MainPanel owner, TruckLoadPanel shipmentPanel) {
		addButton = new JButton("Add ");
		countField = new JTextField("               ");
		selectedType = new UnitLoad();
		viewPanel = new JPanel(new BorderLayout());
		northPanel = new JPanel();
		eastPanel = new JPanel();
		centerPanel = new JPanel();
		controlsPanel = new JPanel();
		mixedLayoutLabel = new JLabel("Mixed MTL Layout", SwingConstants.CENTER);
		loadLimitLabel = new JLabel("", SwingConstants.CENTER);
		totalLoadLabel = new JLabel("", SwingConstants.CENTER);
		usageLabel = new JLabel("", SwingConstants.CENTER);
		areaLabel = new JLabel("          ", SwingConstants.CENTER);
		unitLoadTypeLabel = new JLabel();
		typeNameLabel = new JLabel();
		balanceButton = new JButton("Shift Layout to Balance");
		emptyButton =  new JButton("Empty Shipping Container");
		loadFromFileButton = new JButton("Get Unit Load Type from File");
		saveButton = new JButton("Save Load Layout to File");
		typeCombo = new JComboBox();
		session = owner;
		shipment = shipmentPanel;
		model = shipmentPanel.getModel();
		
		fileChooser = new JFileChooser(MainPanel.dataFolder);
		fileChooser.setFileFilter(vellaNoFileType);
		typeNameLabel.setForeground(Color.BLUE);		
		stackHeightField = new Millimeter(0.0, 10000.0, true, " with stack height limit of ");
	
		// Load types from the model.
		if (model.records != null) {
			loadTypes = model.records;
			// loadCounts must have the same length as loadTypes before setItems or updateUsageText
			// run, because both index it by UnitLoad.index.
			loadCounts = new int[loadTypes.length];
			for (int i = 0; i < loadTypes.length; i++) {
				typeCombo.addItem(loadTypes[i].name);
			} 
			model.recordCount = Math.max(0, model.recordCount);
			// Clamped to 0 first and then to the last index, e.g. 3 types and recordCount 7 give
			// 2. With no types the result is -1, and the check below then leaves the default
			// UnitLoad selected.
			model.recordCount = Math.min(loadTypes.length-1, model.recordCount);
			if (model.recordCount >= 0) {
				selectedType = loadTypes[model.recordCount];
				typeNameLabel.setText(selectedType.name);
				unitLoadTypeLabel.setText(selectedType.name);
				typeCombo.setSelectedIndex(model.recordCount);
			}
		}
	
		loadGrid = new PackingPanel( model, this );
		if (model.loadedData != null) {
			try {
				// If loading layout, check List to ensure matching dimensions.
				double pallet = 0.0;
				pallet = loadGrid.loadLayout( loadTypes, model.loadedData );
				// The 1.0E-5 tolerance keeps rounding from setting this off. When the stored
				// layout is wider than the current maximum span, each type is updated and the
				// stacks are reset rather than kept.
				if (model.getMaxSpan() + 1.0E-5 < pallet) {
					for (int i = 0; i < loadTypes.length; i++) {
						loadTypes[i].update();
					}
					loadGrid.resetStacks();
				}
				// Loaded stacks are counted in with the same path that later additions use, so the
				// counts and the total-load label start out in step with the grid.
				setItems( false, loadGrid.getLoadTypes() );
			} catch ( IOException badData ) {
				badData.printStackTrace();
				setItems( false, loadGrid.getLoadTypes() );
				JOptionPane.showMessageDialog( null, "The stored load layout could not be read." );
			}
		}
		updateUsageText();
		// Main panel gui components.
		setBackground(Color.WHITE);
		setPreferredSize(Sizes.of(500, 500));
		setLayout( new BorderLayout() );
		// Pallet dimensions panel on left.
		westPanel = model.createPanel();
		northPanel.setBackground(new Color(0.69803923f, 0.69803923f, 0.69803923f));
		northPanel.setLayout(new BorderLayout());
		northPanel.setBorder( BorderFactory.createLineBorder(Color.BLACK));
		// Pallet load view panel in center.
		centerPanel.setBackground(Color.WHITE);
		centerPanel.setPreferredSize(Sizes.of(500, 500));
		centerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		centerPanel.setLayout( new BorderLayout() );
		
		controlsPanel.setBackground(Color.WHITE);		
		// Create and install mode tab for selection of modes panel.
		unitDragPad = new ModeTab(LoadScreenHelper.customizedLabel);
		unitDragPad.addMouseListener(this);
		unitDragPad.setFillActive(true);
		unitDragPad.setTextActive(true);
		containerDragPad = new ModeTab(LoadScreenHelper.modesLabel);
		containerDragPad.addMouseListener(this);
		containerDragPad.setFillActive(false);
		containerDragPad.setTextActive(true);
		
		mixedLayoutLabel.setFont(FontFactory.create("Serif", FontFactory.fontStyle, 26));
		// Body panel skeleton.

		JPanel padPanel;
		(padPanel = new JPanel()).setBackground(LoadScreenHelper.lightGray);
		padPanel.add( containerDragPad );
		padPanel.add( unitDragPad );
		
		LoadScreenHelper.addModeTabsFlipped( true, this, eastPanel );
		northPanel.add( padPanel, BorderLayout.WEST );
		northPanel.add( eastPanel, BorderLayout.EAST );
		
		westPanel.add( new JSeparator(SwingConstants.HORIZONTAL) );
		// Dimensions for container and unit load with interactive labels.
		containerDimensions = new DimensionLabels( this, "Container Dimensions", 
				model.getTrailerLength(), model.getLoadHeight(), model.getMaxSpan() );
		// Preselect the door option when the loaded extent needs it.
		double[] extents = loadGrid.getStackBounds();
		boolean doorAdjusted = false;
		if (containerDimensions.owner.model.hasSpecialDoors()) {
			containerDimensions.doorWidth = containerDimensions.owner.model.getSpecialDoorWidth();
			// The door option is preselected only when the loaded extent is deeper than the open
			// depth; the listener is attached after this, so only user toggles reach
			// actionPerformed.
			if (containerDimensions.baseWidth + 1.0E-5 < extents[1]) {
				containerDimensions.doorCheck.setSelected(true);
				containerDimensions.updateWidth();
				doorAdjusted = true;
			}
			containerDimensions.doorCheck.addActionListener(this);
		}
		if (doorAdjusted) {
			loadGrid.adjustDepth( containerDimensions.doorWidth );
		}
		JLabel usableLabel;
		(usableLabel = new JLabel("Usable Inside")).setFont( 
				FontFactory.create("Serif", FontFactory.fontStyle, 16) );
		westPanel.add( SpecificationPanels.colorCenteredRow( 
				PalletDesigner.backgroundColor, usableLabel ) );
		containerDimensions.layoutInto(westPanel);
		
		westPanel.add( new JSeparator(SwingConstants.HORIZONTAL) );
		unitLoadDimensions = new DimensionLabels( this, "Unit Load Dimensions", 
				selectedType.width, selectedType.depth, selectedType.length );
		
		westPanel.add( SpecificationPanels.colorCenteredRow( PalletDesigner.backgroundColor, 
				unitLoadTypeLabel ) );
		unitLoadTypeLabel.setFont( FontFactory.create("Serif", FontFactory.fontStyle, 16) );
		westPanel.add( unitLoadTypeLabel );
		unitLoadDimensions.layoutInto( westPanel );
		// View of the unit load.
		westPanel.add( new JLabel(" ") );
		westPanel.add( Box.createVerticalGlue() );
		
		viewPanel.setPreferredSize(Sizes.of(200, 200));
		viewPanel.setMaximumSize(Sizes.of(1100, 400));
		viewPanel.setBackground(Color.WHITE);
		westPanel.add(viewPanel);
		
		westPanel.add( Box.createVerticalGlue() );
		
		controlsPanel.setPreferredSize(Sizes.of(800, 500));
		controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.Y_AXIS));
		controlsPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		controlsPanel.add( Box.createVerticalGlue() );
		// Load from file button and pull-down menu for specification entry.
		Box labelRow;
		(labelRow = SpecificationPanels.emptyRow()).add( Box.createHorizontalGlue() );
		labelRow.add(loadFromFileButton);
		loadFromFileButton.addActionListener(this);
		labelRow.add( Box.createHorizontalGlue() );
		labelRow.add( new JLabel("Pick Unit Load type to drag ") );
		labelRow.add(typeCombo);
		typeCombo.addActionListener(this);
		typeCombo.setMaximumSize(Sizes.of(130, 20));
		labelRow.add( Box.createHorizontalGlue() );
		labelRow.add(saveButton);
		saveButton.addActionListener(this);
		labelRow.add( Box.createHorizontalGlue() );
		controlsPanel.add(labelRow);
		controlsPanel.add( Box.createVerticalGlue() );
		controlsPanel.add(loadGrid);
		controlsPanel.add( Box.createVerticalGlue() );
		// Rebuild the packing grid.
		loadGrid.rebuildGrid();
		// Holds controls for adjusting items.
		JPanel itemControls;
		(itemControls = new JPanel()).setLayout(
				new BoxLayout(itemControls, BoxLayout.Y_AXIS) );
		itemControls.setBackground(Color.WHITE);
		itemControls.add( Box.createVerticalGlue() );
		// Balancing button row.
		Box balancingRow;
		(balancingRow = SpecificationPanels.emptyRow()).add( Box.createHorizontalGlue() );
		balancingRow.add(balanceButton);
		balanceButton.addActionListener(this);
		balancingRow.add( Box.createHorizontalGlue() );
		balancingRow.add(totalLoadLabel);
		balancingRow.add( Box.createHorizontalGlue() );
		// Sets the load limit text before the label is added to the row.
		reset();
		balancingRow.add(loadLimitLabel);
		balancingRow.add( Box.createHorizontalGlue() );
		balancingRow.add(emptyButton);
		emptyButton.addActionListener(this);
		balancingRow.add( Box.createHorizontalGlue() );
		itemControls.add(balancingRow);
		itemControls.add( Box.createVerticalGlue() );
		// Add button row to indicate load space used.
		areaLabel.setOpaque(true);
		areaLabel.setBackground( PackingPanel.GREEN_FILL );
		Box areaRow;
		(areaRow = SpecificationPanels.centeredRow(areaLabel)).add(usageLabel);
		areaRow.add( Box.createHorizontalGlue() );
		itemControls.add(areaRow);
		itemControls.add( Box.createVerticalGlue() );
		// Row for adding unit loads.
		Box addRow;
		(addRow = SpecificationPanels.emptyRow()).add( Box.createHorizontalGlue() );
		addRow.add( addButton );
		addButton.addActionListener(this);
		addRow.add( new JLabel("  ") );
		addRow.add( countField );
		countField.setMaximumSize(Sizes.of(80, 20));
		addRow.add( typeNameLabel );
		stackHeightField.setMaximumSize(Sizes.of(80, 20));
		addRow.add( stackHeightField );
		addRow.add( Box.createHorizontalGlue() );
		itemControls.add(addRow);
		itemControls.add( Box.createVerticalGlue() );
		// Add item controls to main panel.
		controlsPanel.add( Box.createVerticalGlue() );
		controlsPanel.add( itemControls );
		controlsPanel.add( Box.createVerticalGlue() );
		// Lay out main controls in scrollpane in center.
		mixedLayoutLabel.setFont( FontFactory.create(
				"Serif", FontFactory.fontStyle, 24) );
		centerPanel.add( mixedLayoutLabel, BorderLayout.NORTH );
		JScrollPane controlsScroll;
		(controlsScroll = PalletReportPanel.wrapInScrollPane(controlsPanel)).setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		controlsScroll.setHorizontalScrollBarPolicy( 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		controlsScroll.addMouseListener(this);
		
		if (selectedType.index >= 0) {
			rebuildView(false);
		}
		

		centerPanel.add( controlsScroll, BorderLayout.CENTER );
		add( northPanel, BorderLayout.NORTH );
		add( westPanel, BorderLayout.WEST );
		add( centerPanel, BorderLayout.CENTER );
		// These registrations come last, so the model, the shipment panel and the owner only reach
		// this panel after every field above has been built.
		model.analysisListener = this;
		shipmentPanel.layoutEditor = this;
		owner.setOwnerPanel( this );
	}
	
	public void updateDisplay() {
		stackHeightField.updateDisplay();
		containerDimensions.updateLabels();
		unitLoadDimensions.updateLabels();		
		if (model != null) {
			model.refresh();
		}
		if (selectedType.index >= 0) {
			rebuildView(true);
		}
	}
	
	/** Rebuilds the left panel from the model. */
	public void rebuildLayout() {
		// Specifications of shipping container.
		// Pallet dimensions panel on left.
		model.refreshPanel( westPanel );
		westPanel.add( new JSeparator(SwingConstants.HORIZONTAL) );
		// Dimensions for container and unit load with interactive labels.
		JLabel usableLabel;
		(usableLabel = new JLabel("Usable Inside")).setFont( 
				FontFactory.create("Serif", FontFactory.fontStyle, 16) );
		westPanel.add( SpecificationPanels.colorCenteredRow( 
				PalletDesigner.backgroundColor, usableLabel ) );
		containerDimensions.layoutInto(westPanel);
		westPanel.add( new JSeparator(SwingConstants.HORIZONTAL) );
		// Details of unit load.
		westPanel.add( SpecificationPanels.colorCenteredRow( PalletDesigner.backgroundColor, 
				unitLoadTypeLabel ) );
		unitLoadTypeLabel.setFont( FontFactory.create("Serif", FontFactory.fontStyle, 16) );
		westPanel.add( unitLoadTypeLabel );
		unitLoadDimensions.layoutInto( westPanel );
		// Design view of shipping container.
		westPanel.add( new JLabel(" ") );
		westPanel.add( Box.createVerticalGlue() );
		westPanel.add(viewPanel);
		westPanel.add( Box.createVerticalGlue() );
	}

	/** No longer applicable. */
	@Override
	public void select(int index) {		
	}
	
	/**
	 * Reset after customizing containers.
	 */
	public void reloadModel() {
		loadTypes = model.records;	
		// Counts are reset to zero before setItems counts the stacks read from loadedData again.
		loadCounts = new int[loadTypes.length];
		typeCombo.removeAllItems();
		for (int i = 0; i < loadTypes.length; i++) {
			typeCombo.addItem(loadTypes[i].name);
		} 
		model.recordCount = Math.max(0, model.recordCount);
		model.recordCount = Math.min(loadTypes.length-1, model.recordCount);
		if (model.recordCount >= 0) {
			selectedType = loadTypes[model.recordCount];
			typeNameLabel.setText(selectedType.name);
			unitLoadTypeLabel.setText(selectedType.name);
			typeCombo.setSelectedIndex(model.recordCount);
		}
		loadGrid.refresh();
		if (model.loadedData != null) {
			try {
				// If loading layout, check List to ensure matching dimensions.
				double pallet = 0.0;
				pallet = loadGrid.loadLayout( loadTypes, model.loadedData );
				// If so then update, else initialize layout.
				if (model.getMaxSpan() + 1.0E-5 < pallet) {
					for (int i = 0; i < loadTypes.length; i++) {
						loadTypes[i].update();
					}
					loadGrid.resetStacks();
				}
				setItems( false, loadGrid.getLoadTypes() );
			} catch ( IOException badData ) {
				badData.printStackTrace();
				setItems( false, loadGrid.getLoadTypes() );
				JOptionPane.showMessageDialog( null, "The stored load layout could not be read." );
			}
		}
		updateUsageText();
	}
	
	/**
	 * Redraws after changes. Removes buttons, then rebuilds them to reset activity state.
	 */
	public void refreshLoadGrid() {
		loadGrid.rebuildGrid();
		// The tabs are removed and added again so that their active state is drawn from scratch.
		eastPanel.removeAll();
		LoadScreenHelper.addModeTabsFlipped( 
				true, this, eastPanel );
	}
	
	/** 
	 * Updates the loaded area bounds after an addition by a PackingPanel.
	 * 
	 * @param bound two dimensional bounds
	 */
	@Override
	public void setBounds(double[][] bound) {
		if (bound == null) {
			areaLabel.setText("          ");
		} else {
			// bound[0] and bound[1] hold the minimum and maximum for each axis, e.g. {100, 1300}
			// gives 1200. A null bound puts back blank padding, which keeps the label's width.
			areaLabel.setText("  " + Millimeter.formatLength(bound[0][1]-bound[0][0]) + " X " + 
					Millimeter.formatLength(bound[1][1]-bound[1][0]) + "  ");
		}
	}
	
	/** Rebuild 3D view. */
	public void rebuildView(boolean force) {
		// Empty view panel and rebuild.
		if (force) {
			viewPanel.removeAll();
		}
		// Add the rendered view.
		RenderController model = new RenderController( this );
		viewPanel.add(model.getCamera(), BorderLayout.CENTER);
	}
	
	/** 
	 * Updates the loaded area panel with information about the load type
	 * that has been selected and the count of each load type in the 
	 * shipping container.
	 */
	private void updateUsageText() {
		int index;
		// A negative index means no type is selected, and loadCounts must not be indexed with it.
		if ((index = selectedType.index) < 0) {
			usageLabel.setText("");
			return;
		}
		int items = loadCounts[index];
		String label = "In the shipping container, there";
		if( items == 0 ) {
			label += " are no unit loads";
		} else	if( items == 1 ) {
			label += " is 1 unit load";
		} else {
			label += " are " + items + " unit loads";
		}
		label += " of type " + selectedType.name;
		// Add the number of units held, if any.
		int units;
		// The units-held clause is added only when the product is positive, so empty containers
		// and types holding no units leave it out.
		if ((units = items * selectedType.countUnits()) > 0) {
			label += (" holding " + units + " " + selectedType.getLabel(units));
		}
		usageLabel.setText(label);
		unitLoadTypeLabel.setText(selectedType.name);
	}
	
	/**
	 * Public indicator of the current selection.
	 * @return the selected load type
	 */
	@Override
	public UnitLoad getSelection() {
		return selectedType;
	}
	
	/**
	 * Sets whether the balance shift button is enabled.
	 */
	@Override
	public void setActive( boolean active ) {
		balanceButton.setEnabled( active );
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	
	@Override
	public void mousePressed(MouseEvent click) {
		// ModeTab picket button that evoke user action.
		Object pressed;
		// Presses on sources whose text contains "Image" are ignored.
		if ((pressed = click.getSource()).toString().contains("Image")) {
			String name = click.getComponent().getName();
			return;
		} else if   (LoadScreenHelper.selectCustomTab( null, pressed )) {

			// The custom panel needs at least one load type; without one only a message is shown.
			if (typeCombo.getItemCount() > 0 ) {
				// The grid is serialized into model.loadedData before the panel switches, because
				// the other panels and reloadModel rebuild the layout from that stream.
				captureLayout();
				CustomLoadPanel panel = new CustomLoadPanel( 
						model, loadGrid, session, this );
				session.setCurrentPanel( true, panel );
				panel.startRedrawThread();
			} else {
				JOptionPane.showMessageDialog( null, loadRequiredMessage.getLabel() );
			}
		} else if  ( pressed == LoadScreenHelper.modesTab ) {
			shipment.resetView();
			captureLayout();
			session.setCurrentPanel( true, shipment );
			shipment.rebuildPanel();
		}
	}
	
	/**
	 * Preserve state between panels.
	 */
	private void captureLayout() {
		// If writing fails, model.loadedData keeps whatever it held before.
		DataWriter newOrigin = new DataWriter();
		try {
			loadGrid.writeTo( newOrigin );
			byte[] layout = newOrigin.toByteArray();
			model.loadedData = new DataStream( layout );
		} catch ( IOException badData ) {
			badData.printStackTrace();
		}
	}
	
	/**
	 * Updates number of items of each type and the total number of items.
	 * 
	 * @param subtraction whether to subtract listed loads or to add them
	 * @param items list of load types to add to shipping container or to subtract
	 */
	@Override
	public void setItems( boolean subtraction, UnitLoad[] items ) {
		// Each entry adjusts its type's count by exactly one, so a type listed twice moves by two.
		// Every index must lie within loadCounts.
		if (subtraction) {
			for (int slot = 0; slot < items.length; slot++) {
				loadCounts[items[slot].index]--;
			}
		} else {
			for (int slot = 0; slot < items.length; slot++) {
				loadCounts[items[slot].index]++;
			}
		}
		// Update the total and label.
		double total = computeTotalLoad();
		totalLoadLabel.setText( "Total Load: " + Mass.format(1, 0, total));
		updateUsageText();
	}
	
	/**
	 * Indicates whether adding the listed items would stay within the limit.
	 * 
	 * @param failed message to show is the check fails
	 * @param items list of load types to add to shipping container
	 * @return whether the items fit within the load limit
	 */
	@Override
	public boolean tryAdd( String failed, UnitLoad[] items ) {
		// Add the weights of those being added.
		double total = computeTotalLoad();
		// The weight is read from loadTypes by each item's index rather than from the item passed
		// in. With a limit of 1000, a current total of 990 and one type weighing 10, 1000 <
		// 1000.00001 holds, so the addition is allowed.
		for (int slot = 0; slot < items.length; slot++) {
			int index = items[slot].index;
			total += loadTypes[index].scale;
		}
		boolean disallowed;
		if (disallowed = ! (total < model.loadLimit.getValue() + 1.0E-5)) {
			JOptionPane.showMessageDialog(null, failed );
		}
		return (! disallowed);
	}
	
	/**
	 * Sum up the current load on the container.
	 * 
	 * @return total weight of all units
	 */
	private double computeTotalLoad() {
		double total = 0.0;
		for (int i = 0; i < loadCounts.length; i++) {
			total += ( loadCounts[i] * loadTypes[i].scale );
		}
		// Activate/Deactivate balancing button, depending on contents of the load.
		setActive( 0.0 < total );
		return total;
	}
	
	/**
	 * Sync with trailer and unit load specifications on panel.
	 */
	public void applyDimensions() {
		// Update container dimension labels.
		containerDimensions.setDimensions(
				model.getTrailerLength(), model.getLoadHeight(), model.getMaxSpan() );
		loadGrid.refresh();
		clearLoads();
	}
	
	/** 
	 * Clears the counts of loads and the total load label.
	 */
	private void clearLoads() {
		Arrays.fill( loadCounts, 0 );
		totalLoadLabel.setText( "Total Load: " + Mass.format( 1, 0, 0.0 ) );
		updateUsageText();
	}
	
	/** Shows load limit. */
	@Override
	public void reset() {
		loadLimitLabel.setText("Load Limit: " + model.loadLimit.getFormattedValue());
	}
	
	@Override
	public void mouseEntered(MouseEvent arg0) {
	}
	@Override
	public void mouseExited(MouseEvent arg0) {
	}
	@Override
	public void mouseReleased(MouseEvent arg0) {
	}
	
	/**
	 * Execute a change of nominal dimensions of a load type used, unless the change
	 * would exceed the load limit or not fit the layout.
	 * 
	 * @param slot index of the load type being changed
	 * @param replacement updated specification
	 * @return whether it is replaced
	 */
	public boolean changeLoadType( int slot, UnitLoad replacement ) {
		String problem = null;
		// Weight is rechecked only when the replacement is heavier. The total is recomputed with
		// the replacement's weight applied to this slot's whole count.
		if (loadTypes[slot].scale < replacement.scale) {
			double total = 0.0;
			for (int i = 0; i < loadCounts.length; i++) {
				if (i != slot) {
					total += ( loadCounts[i] * loadTypes[i].scale );
				} else {
					total += ( loadCounts[i] * replacement.scale );
				}
			}
			if (model.loadLimit.getValue() < total) {
				problem = "would cause the contents of the shipping container " + 
						"to exceed its load limit.";
			}
		}
		// If no problem with the weight, check the layout.
		if (problem == null) {
			// checkAdd returns null when the replacement fits the layout; otherwise it returns the
			// text of the problem.
			problem = loadGrid.checkAdd( slot, replacement );
		}
		if (problem != null) {
			JOptionPane.showMessageDialog(null, "Changing to the newer values for " + 
						replacement.name + " is prevented\n.The changes " + problem + "." );
		}
		return (problem == null);
	}
	
	/**
	 * Adds load types read from a file to the list.
	 * 
	 * @param input file for unit load types
	 * @throws IOException
	 */
	private void loadTypesFromFile( File input ) throws IOException {
		// Change the model, update length, then rebuild the controlled panel.

		model.snapshotState();
		model.locked = true;
		try {
			SaveFile.clearHandlers();
			// Field syncing is switched off only while the UnitLoad is read from the file and switched
			// back on straight after.
			UnitField.syncEnabled = false;
			UnitLoad node = new UnitLoad( input );
			UnitField.syncEnabled = true;
			int offset = loadTypes.length;
			// addTo returns the merged type array; the panel is rebuilt only when it came back longer.
			// Counts for existing types are copied over and new types start at zero.
			if (offset < (loadTypes = node.addTo( loadTypes, this, model.file )).length) {
				// loadTypes is already replaced at this point, which matters because repopulating and
				// selecting in the combo can fire actionPerformed, and that indexes loadTypes by the
				// combo index.
				model.records = loadTypes;
				int[] counts = new int[loadTypes.length];
				System.arraycopy( loadCounts, 0, counts, 0, offset );
				loadCounts = counts;
				typeCombo.removeAllItems();
				for (int i = 0; i < loadTypes.length; i++) {
					String name = loadTypes[i].name;
					typeCombo.addItem(name);
				}
				typeCombo.setSelectedIndex( loadTypes.length-1 );
				updateUI();
				unitLoadDimensions.setDimensions(node);
				loadGrid.setLoadType(node);
				updateUI();
			}
			// Restore pre-existing load state, while changing layout.
			shipment.saveContainers();
		} finally {
			UnitField.syncEnabled = true;
			model.restoreSnapshot();
			updateUsageText();
			model.locked = false;
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		Object source = arg0.getSource();
		if (source == loadFromFileButton ) {
			int choice = fileChooser.showOpenDialog(this);
			// Proceed if user chose a file.
			if (choice == JFileChooser.APPROVE_OPTION) {
				File input = fileChooser.getSelectedFile();
				// Confirm, then derive correct path and name.
				String name = input.getName();
				// The extension is checked in all four letter cases, so "a.bl" and "a.Bl" are both
				// accepted.
				if( name.endsWith( ".BL" ) || name.endsWith( ".bl" ) ||
						name.endsWith( ".Bl" ) || name.endsWith( ".bL" )) {
					try {
						loadTypesFromFile(input);
					} catch ( IOException badFile ) {
						badFile.printStackTrace();
						JOptionPane.showMessageDialog( null, "Problems were encountered reading\n" +
								input.getAbsolutePath() );
					}
				} else {
					JOptionPane.showMessageDialog( null, 
							"All " + LoadScreenHelper.appTitle + " files end with .BL" );
				}
			}
		}
		if (source == typeCombo ) {
			if (typeCombo.getSelectedIndex() >= 0) {
				selectedType = loadTypes[typeCombo.getSelectedIndex()];
				typeNameLabel.setText(selectedType.name);
				unitLoadDimensions.setDimensions(selectedType);						
				loadGrid.setLoadType(selectedType);
				updateUsageText();
				rebuildView(true);			
				updateUI();
			}
		} else if (source == emptyButton) {
			// Empty button has been pressed.
			promptSaveIfDirty();
			loadGrid.clearStacks();
			clearLoads();
			updateUI();
		} else if( source == addButton ) {
			if( selectedType.index < 0 ) {
				JOptionPane.showMessageDialog( null, "No unit load types are available." );
			} else {
				String entered = countField.getText();
				int extra = -1;
				// A blank or non-numeric entry leaves -1, and zero or negative counts are rejected
				// together with it.
				try {
					extra = Integer.parseInt( entered.trim() );
				} catch ( NumberFormatException badData ) {
					// Leave as -1, which is rejected below.
				}
				// Check number entered.
				if (extra <= 0) {
					JOptionPane.showMessageDialog( null, entered + 
							" is not a valid number of unit loads." );
				} else {
					double addedWeight = selectedType.scale * extra;
					// Consider load limit.
					if (model.loadLimit.getValue() < ( addedWeight + computeTotalLoad() )) {
						JOptionPane.showMessageDialog( 
								null, extra + " extra unit loads would exceed "
										+ "load limit for shipping container." );
					} else {
						boolean good = true;
						// Without an entered stack height, the default limit is the type's stack
						// count times its length, e.g. 3 × 800 = 2400; an entered value replaces
						// it, and model.limitWidth is given both so it can tell which one applies.
						double assigned = selectedType.maxStackHeight * selectedType.length;
						boolean custom;
						if (custom = stackHeightField.hasText()) {
							assigned = stackHeightField.getValue();
						}
						double max;
						int stackHigh;
						// Limit the height of the stack if one is specified.
						if (0 < (stackHigh = (int) ( (( max = model.limitWidth(custom, assigned) )+
								1.0E-6) / selectedType.length )) ) {
							// Consider the limit on stacking height and confirm.
							if( selectedType.needsHeightCheck && 
									selectedType.maxStackHeight < stackHigh) {
								String description;
								if (selectedType.calculatedStackHeight < stackHigh) {
									description = "The safe load value for unit loads";
									description += " of type " + selectedType.name;
									description += " stacked " + stackHigh 
											+ " high has not been calculated";									
								} else {
									description = "This is a new stack height for unit loads";
									description += " of type " + selectedType.name;
								}
								description += ( ".\nAre you sure that you wish to such stack" +
										" to exceed heights of " + selectedType.maxStackHeight +
										"?");
								good = LoadScreenHelper.confirm( description,
										"Check tall stacking." );
							}
							// Confirmation clears needsHeightCheck and raises maxStackHeight to
							// the new count, so the same height is not asked about again for this
							// type.
							if( good ) {
								selectedType.needsHeightCheck = false;
								selectedType.maxStackHeight = Math.max(
										stackHigh, selectedType.maxStackHeight );	
							}
							if (good) {
								// Add the loads to the grid.
								selectedType.safeLoad = max;
								// addLoads reports whether the grid changed, and OR-ing it in
								// keeps an earlier unsaved change marked even when this call adds
								// nothing.
								dirty |= loadGrid.addLoads( extra, selectedType );					
							}
						} else {
							JOptionPane.showMessageDialog( null, 
									Millimeter.formatLength(max) + 
									" prevents the use of any  " +
									selectedType.name + " unit loads." );
						}
					}
				}
			}
		} else if (source == saveButton) {
			saveLayoutToFile();
		} else if (source == balanceButton) {
			dirty |= loadGrid.improveBalance();
		} else if (containerDimensions != null && source == containerDimensions.doorCheck) {
			containerDimensions.updateWidth();
			loadGrid.adjustDepth( containerDimensions.doorWidth );
		}
	}
	
	/**
	 * Write just the load layout to an MTL file.
	 */
	private void saveLayoutToFile() {
		// Choose file for saving, possibly overwriting.
		JFileChooser chooser = MainPanel.createMtlChooser( true );
		int choice ;
		if(( choice = chooser.showSaveDialog( this ) ) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// Remove any .MTL extension, then add one.
			String path = file.getAbsolutePath();
			String suffix;
			// Any ".MTL" ending, in any case, is removed before the upper-case one is added, so
			// "plan.mtl" and "plan" both become "plan.MTL". Paths shorter than four characters are
			// left as they are.
			int n = path.length() - 4;
			if( n >= 0 ) {
				suffix = path.substring(n);
				if( suffix.toUpperCase().equals(".MTL") ) {
					path = path.substring(0, n);
				}
			}
			path += ".MTL";
			file = new File( path );
			// Confirm overwrite.
			int confirm;
			if( file.exists() ) {
				// Cancel keeps the existing file.
				confirm = JOptionPane.showConfirmDialog( null,
						"Overwrite existing file?", "Confirm Overwrite", 
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
				// Anything but OK keeps the existing file.
				if( confirm != JOptionPane.OK_OPTION ) {
					file = null;
				}
			}
			if( file == null ) {
				return;
			}
			// Write file if so indicated.
			try {
				writeLayout(file);
				session.setTitleSuffix( false, file.getName() );
				MainPanel.registerMtl(file);
			} catch( IOException badWriting ) {
				JOptionPane.showMessageDialog( null, "Problems were encountered saving layout to\n" +
						file.getAbsolutePath() );
				// After a write failure the save dialog opens again so another file can be chosen.
				saveLayoutToFile();
			}
		} else if( choice == JFileChooser.ERROR_OPTION ) {
			JOptionPane.showMessageDialog( null, "Invalid File" );
		}
	}
	
	/**
	 * For instances where the session is ended or the load layout is emptied,
	 * allow the user to save the load layout.
	 */
	public void promptSaveIfDirty() {
		// Check for stack existence, ignore if they have already been deleted.
		if( dirty && loadGrid.hasStacks() ) {
			// Prompt the user.
			int choice;
			String query = "Do you wish to save the current MTL layout?";
			if( ( choice = JOptionPane.showConfirmDialog( null, 
					query, "File Saving", 
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) ) == JOptionPane.YES_OPTION ) {
				saveLayoutToFile();
			} else {
				// Prevent future prompts.
				dirty = false;
				loadGrid.initLayout();
			}
		}
	}
	
	/**
	 * Writes load layout to a file comprised of only unit load specifications.
	 * 
	 * @param file file to write
	 * @throws IOException
	 */
	private void writeLayout(File file) throws IOException {
		// Open the file and indicate data type.
		DataWriter data = new DataWriter(file);
		// The write order is the file format: header text, 1000 zero bytes, the metric flag, the
		// type count, the selected index, each type, the grid, then the model state. Reading back
		// depends on this order.
		data.open();
		try {
			data.writeString("Mixed MTL, " + LoadScreenHelper.appTitle + " " + MainPanel.version );
			byte padding[] = new byte[1000];
			data.writeBytes( padding );
			SaveFile.writeFlag( 100, UnitField.isMetric(), data );
			data.writeInt( loadTypes.length );
			// Save selected index, then list of types.
			data.writeInt( selectedType.index );
			for( int i = 0; i < loadTypes.length; i++ ) {
				loadTypes[i].write(data);
			}
			loadGrid.writeTo(data);
			// Save the model state.
			model.writeState(data);
		} finally {
			data.close();
		}
		// dirty is cleared only after the file has been closed; an exception leaves it set.
		dirty = false;
	}

	@Override
	public String check(Object source) {
		String problem = null;
		if( source == stackHeightField ) {
			double limit = stackHeightField.getValue();
			// Heights above the maximum span are rejected, except in modes 1 and 4, where a
			// one-time message is shown and the value is accepted. A null return means the value
			// is accepted.
			if( model.getMaxSpan() < limit ) {
				int modeIndex = model.getModeIndex();
				if( modeIndex == 1 || modeIndex == 4 ) {
					String result = stackHeightField.getFormattedValue();
					result += " exceeds standard " + Millimeter.formatLength( 
									model.getMaxSpan() ) + 
							" height for this type of flatbed trailer.";
					MainPanel.showMessageOnce( result );
				} else {
					problem = "would allow stack heights to exceed shipping "
							+ "container height of " + 
							Millimeter.formatLength( model.getMaxSpan() ) + ".";
				}
			}
		}
		return problem;
	}

	@Override
	public void commit(Object source) {
		// No actions needed
	}

	@Override
	public double getWeight() {
		// This returns the load limit, not the current total.
		return model.loadLimit.getValue();
	}

	@Override
	public void setOptions(app.layout3.UnitLoad[] options) {
	}

	@Override
	public void refresh() {
		// Any refresh marks the layout as holding unsaved changes.
		dirty = true;
	}

	/**
	 * Inserts localized terms for dimension field lists as necessary.
	 * 
	 * @param action names to localize
	 * @return localized names
	 */
	public static String[] localizeNames( String[] action ) {
		String[] report = new String[action.length];
		for( int i = 0; i < action.length; i++ ) {
			// The whole "None Selected" entry is replaced. Elsewhere every x, X and apostrophe is
			// replaced, including any that appear inside words.
			if( action[i].equals( Term.asIs("None Selected")) ) {
				report[i] = PalletTerms.NoneSelected.getLabel();
			} else {
				report[i] = action[i].replace("x", PalletTerms.xSeparator.getLabel());
				report[i] = report[i].replace("X", PalletTerms.XSeparator.getLabel());
				report[i] = report[i].replace("'", PalletTerms.Inch.getLabel());
			}
		}
		return report;
	}
}
