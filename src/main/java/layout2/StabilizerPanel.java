/*
 * Builds a Swing screen for choosing load stabilizers, load variability and costs, all bound to
 * the WrapPanel model taken from the PalletDesigner controller. When the controller's pallet is a
 * GenericLoad, it adds a sidebar for load size, line-load status and count, and underhang and
 * overhang distances, kept consistent by handle() and actionPerformed(). Edits pass through
 * refreshLoads(), which widens the load to fit the line loads and resets the offsets, then through
 * updateDiagram(). updateDiagram() repaints the preview and uses calculateRanges() and
 * computeSegments() to warn when part of a line load falls between top boards.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.TitledBorder;

import app.design.PalletDesigner;
import app.ui.PalletReportPanel;
import format2.Callback;
import format2.Mass;
import format2.Millimeter;
import format2.Refreshable;
import format2.UnitField;
import geom.Sizes;
import app.geometry.ComponentBoards;
import app.geometry.WrapPanel;
import app.pallet2.Term;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import app.hardware.CountListener;
import app.lanbelor.GenericLoad;
import app.lanbelor.PanelModel;

public final class StabilizerPanel extends JPanel
implements	Refreshable, Callback, ActionListener, MouseListener {

	public static final Color BROWN = new Color(141, 86, 25);
	
	private JPanel headerPanel		= LoadScreenHelper.createFramedPanel();
	
	private JPanel contentPanel		= new JPanel();
	private JPanel loadsRow			= new JPanel();
	private JPanel stabilizersPanel	= new JPanel();
	private JPanel variabilityPanel	= new JPanel();
	private JPanel costsPanel		= new JPanel();
	
	/**
	 * Load length and width inputs of the GenericLoad; stay null outside general-purpose mode, as
	 * do the line-load fields and the four offset fields.
	 */
	private Millimeter lengthInput	= null,
					   widthInput	= null;
	private JScrollPane scrollPane	= PalletReportPanel.wrapInScrollPane(loadsRow);
	private JLabel stabilizersLabel	= LoadScreenHelper.titleLabel("Stabilizers"),
			materialsLabel			= new JLabel("Materials:", JLabel.LEFT),
			applicationLabel		= new JLabel("Application:", JLabel.LEFT);
	
	private JPanel row1 = new JPanel(), row2 = new JPanel(), row3 = new JPanel(),
			 	   row4 = new JPanel(), row5 = new JPanel(), row6 = new JPanel();
	
	PalletDesigner controller = null;
	PalletDesignPanel settings = null;
	private WrapPanel stabilizerModel = null;
	private GenericLoad generalPurposeModel = null;
	/**
	 * Both alias sliders on the controller: lineLoadStatus holds the status index (0 uniform, 1
	 * parallel, 2 perpendicular) and lineLoadCount holds the number of line loads (1 to 3).
	 */
	private CountListener lineLoadStatus = null, lineLoadCount = null;
	/**
	 * The controller's line load field, read everywhere as the width of one line load.
	 */
	private Millimeter uniformLoad = null;
	
	private static Term uniformLoadText = Term.create("Uniform Load",
			"Text for non-line load status in Best Pallet"),
			parallelLoadText = Term.create("Line Loads Parallel to Pallet Length",
			"Text for selecting a line load status in Best Pallet"),
			perpendicularLoadText = Term.create("Line Loads Perpendicular to Pallet Length",
			"Text for selecting a line load status in Best Pallet");
	/**
	 * Shown by updateDiagram() when calculateRanges() reports at least one uncovered interval.
	 */
	public static Term lineLoadWarning = Term.create("Top deckboards do not " +
			"provide adequate support for the line loads.",
			"Warning message when about line load support.");
	
	/**
	 * The order fixes the meaning of the selected index used by refreshLoads() and written to
	 * lineLoadStatus: 0 uniform, 1 parallel, 2 perpendicular.
	 */
	private String[] lineLoadStatusNames = {
		uniformLoadText.getLabel(),
		parallelLoadText.getLabel(),
		perpendicularLoadText.getLabel() };
	JComboBox lineLoadStatusBox = new JComboBox(lineLoadStatusNames);
	
	/**
	 * The selected index plus one is the line count, so index 0 means one line load.
	 */
	private String[] lineCountNames = { "1", "2", "3" };
	JComboBox lineCountBox = new JComboBox(lineCountNames);
	
	private PatternPreview diagram;
	
	/**
	 * endWidth and sideWidth are the active pallet length and width that offsets are measured
	 * against; endLoad and sideLoad are the load length and width last read by refreshLoads().
	 */
	double endWidth, sideWidth, endLoad, sideLoad;
	
	/**
	 * Step tabs handed to LoadScreenHelper.handleTabClick(); an empty array in general-purpose
	 * mode, so no step tab matches there.
	 */
	private ModeTab[] tabs = null;
	
	private static Term underhangLabel, overhangLabel;
	static {
		Term.create("Distance From End",
			"Header for area that sets underhang or overhang values.");
		Term.create("Distance From Side",
			"Header for area that sets underhang or overhang values.");
		underhangLabel = Term.create("Underhang",
			"Label for box for entering length underhang of partial " +
			"pallet load coverage.");
		overhangLabel = Term.create("Overhang",
			"Label for box for entering length overhang of partial pallet load coverage.");
	}
	private Millimeter underhangEnd = null, overhangEnd = null,
		underhangSide = null, overhangSide = null;
	
	public StabilizerPanel(PalletDesigner controller) {
		super();
		this.controller = controller;
		controller.resetLayoutFields();
		controller.setSelectedGroup(null, 22);
		controller.beginAnalysis();
		stabilizerModel = controller.getPalletSpecs();
		// The two buttons belong to the shared WrapPanel, so an earlier StabilizerPanel may still
		// be listening on them; takeOverActions() leaves this panel as the only StabilizerPanel
		// listener.
		takeOverActions(stabilizerModel.stretchButton);
		takeOverActions(stabilizerModel.detailedButton);
		setBackground(Color.WHITE);
		setPreferredSize(Sizes.of(500, 500));
		setLayout(new BorderLayout());
		// Initialize main component panels.
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setPreferredSize(Sizes.of(500, 500));
		contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		contentPanel.setLayout(new BorderLayout());

		loadsRow.setBackground(Color.WHITE);
		loadsRow.setLayout(new BoxLayout(loadsRow, BoxLayout.X_AXIS));
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		stabilizersPanel.setBackground(Color.WHITE);
		TitledBorder stabilizersPanelBorder = BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY), "Load Stabilizers");
		stabilizersPanelBorder.setTitleJustification(TitledBorder.LEFT);
		stabilizersPanelBorder.setTitlePosition(TitledBorder.ABOVE_TOP);
		stabilizersPanel.setBorder(stabilizersPanelBorder);
		stabilizersPanel.setPreferredSize(Sizes.of(700, 300));
		stabilizersPanel.setLayout(new BoxLayout(stabilizersPanel, BoxLayout.Y_AXIS));
		stabilizersPanel.add(Box.createVerticalGlue());
		
		variabilityPanel.setBackground(Color.WHITE);
		TitledBorder variabilityPanelBorder = BorderFactory.createTitledBorder(
			BorderFactory.createLineBorder(Color.LIGHT_GRAY), "Load Variability");
		variabilityPanelBorder.setTitleJustification(TitledBorder.LEFT);
		variabilityPanelBorder.setTitlePosition(TitledBorder.ABOVE_TOP);
		variabilityPanel.setBorder(variabilityPanelBorder);
		variabilityPanel.setPreferredSize(Sizes.of(150, 180));
		variabilityPanel.setLayout(new GridLayout(3, 1));

		costsPanel.setBackground(Color.WHITE);
		TitledBorder costsPanelBorder = BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.LIGHT_GRAY), "Costs");
		costsPanelBorder.setTitleJustification(TitledBorder.LEFT);
		costsPanelBorder.setTitlePosition(TitledBorder.ABOVE_TOP);
		costsPanel.setBorder(costsPanelBorder);
		costsPanel.setPreferredSize(Sizes.of(150, 120));
		costsPanel.setLayout(new GridLayout(2, 2));

		// Add all stabilizer options to panel.
		row1 = createStabilizerPanel(stabilizerModel.stretchWrapBox,
				null, stabilizerModel.pePlasticBox, stabilizerModel.stretchWeight);
		row2 = createStabilizerPanel(stabilizerModel.shrinkWrapBox,
				stabilizerModel.pePlasticBox2, stabilizerModel.pvcPlasticBox2,
				stabilizerModel.shrinkWeight);
		row3 = createStabilizerPanel(stabilizerModel.cornerPostsBox,
				null, stabilizerModel.paperBox, stabilizerModel.cornerWeight);
		row4 = createStabilizerPanel(stabilizerModel.tieSheetsBox,
				null, stabilizerModel.paperBox2, stabilizerModel.tieSheetWeight);
		row5 = createStabilizerPanel(stabilizerModel.strappingHBox,
				stabilizerModel.metalBox, stabilizerModel.petBox,
				stabilizerModel.strapHWeight);
		row6 = createStabilizerPanel(stabilizerModel.strappingVBox,
				stabilizerModel.metalBox2, stabilizerModel.petBox2,
				stabilizerModel.strapVWeight);
		// Three groups of three columns sit between the vertical glue added before and after,
		// which centres them vertically.
		addStabilizerGroup(row1, row2, row3);
		addStabilizerGroup(row4, row5, row6);
		addStabilizerGroup(SpecificationPanels.centeredRow(stabilizerModel.adhesiveBox),
				SpecificationPanels.centeredRow(stabilizerModel.stretchTapeBox),
				SpecificationPanels.centeredRow(stabilizerModel.otherBox));
		stabilizersPanel.add(Box.createVerticalGlue());
		variabilityPanel.add(stabilizerModel.highBox);
		variabilityPanel.add(stabilizerModel.mediumBox);
		variabilityPanel.add(stabilizerModel.lowBox);
		
		JPanel priceAPanel = new JPanel(new BorderLayout());
		priceAPanel.setBackground(Color.WHITE);
		priceAPanel.add(stabilizerModel.priceA);

		JPanel priceBPanel = new JPanel(new BorderLayout());
		priceBPanel.setBackground(Color.WHITE);
		priceBPanel.add(stabilizerModel.priceB);
		
		costsPanel.add(materialsLabel);
		costsPanel.add(priceAPanel);
		costsPanel.add(applicationLabel);
		costsPanel.add(priceBPanel);
		// Create the "mode" panels on the top and right.
		JPanel phasesPanel = new JPanel();
		PanelModel palletModel = controller.resetPallet();
		settings = controller.getPalletDesign();
		endWidth = settings.getActiveLength();
		sideWidth = settings.getActiveWidth();
		// General-purpose mode: the load size and line-load controls are wired to this panel so
		// that their edits reach handle().
		if (palletModel instanceof GenericLoad) {
			generalPurposeModel = (GenericLoad) palletModel;
			stabilizersLabel.setText("General Purpose");
			lengthInput = generalPurposeModel.getLengthInput();
			lengthInput.listener = this;
			widthInput = generalPurposeModel.getWidthInput();
			widthInput.listener = this;
			lineLoadStatus = controller.widthSlider;
			lineLoadCount = controller.depthSlider;
			
			uniformLoad = controller.lineLoadField;
			uniformLoad.listener = this;
			uniformLoad.setFieldBackground(PalletDesigner.backgroundColor);
			// Runs while the status box still holds its initial first entry (uniform), so neither
			// offset branch runs before the four offset fields exist further down.
			refreshLoads();
			// The maximum is filled first, as the other package screens do, so the desired count is
			// committed against it.
			controller.getMaximumField();
			controller.refreshFields();
			
			controller.selectedGroup = 22;
			// Read again after the controller refresh above, so the end offsets use the current
			// active length.
			endWidth = settings.getActiveLength();
			
			diagram = new PatternPreview(this);
			lineLoadStatusBox.setSelectedIndex(controller.widthSlider.getCount());
			lineLoadStatusBox.setMaximumSize(Sizes.of(300, 20));
			int n = lineLoadCount.getCount();
			// A stored count of 0 is treated as unset and replaced by two line loads; the combo
			// index is then count minus one.
			if (n == 0) {
				n = 2;
				lineLoadCount.setCount(n);
			}
			lineCountBox.setSelectedIndex(n - 1);
			double d = uniformLoad.getValue();
			// A zero line width would make the load needed for the line loads zero, so it is
			// replaced by 1.0.
			if (d == 0) {
				controller.lineLoadField.resetValue(1.0);
			}
			lineLoadStatusBox.addActionListener(this);
			lineCountBox.addActionListener(this);
			lineCountBox.setMaximumSize(Sizes.of(120, 20));
			uniformLoad.listener = this;
			underhangEnd = createLengthField(underhangLabel);
			overhangEnd = createLengthField(overhangLabel);
			underhangSide = createLengthField(underhangLabel);
			overhangSide = createLengthField(overhangLabel);
			// Starts the offset fields from the current load size: for an active length of 1000
			// and a load length of 900, the end underhang becomes 50 and the overhang 0.
			setCentered(underhangEnd, overhangEnd, lengthInput, endWidth);
			setCentered(underhangSide, overhangSide, widthInput, sideWidth);
		}
		palletModel.isSelected(6);
		if (generalPurposeModel != null) {
			// An empty tab array means handleTabClick() finds no step tab, and the two tabs below
			// are drawn active without being clickable step tabs.
			tabs = new ModeTab[] { };
			ModeTab gpTab = new ModeTab("General Purpose");
			gpTab.setFillActive(true);
			gpTab.setTextActive(true);
			phasesPanel.add(gpTab);
			ModeTab stabilizersTab = new ModeTab("Stabilizers");
			stabilizersTab.setFillActive(true);
			stabilizersTab.setTextActive(true);
			phasesPanel.add(stabilizersTab);
			phasesPanel.setBackground(LoadScreenHelper.lightGray);
		} else tabs = LoadScreenHelper.addStepTabs(
			2, palletModel, phasesPanel, this);

		// Add tabs at the top to select other design options.
		JPanel modesPanel = new JPanel();
		LoadScreenHelper.addModeTabs(this, true, modesPanel);
		// Set up the header panel.
		headerPanel.add(phasesPanel, BorderLayout.WEST);
		headerPanel.add(modesPanel, BorderLayout.EAST);

		JPanel sidebar = null;
		if (generalPurposeModel != null) {
			sidebar = new JPanel();
			sidebar.setLayout(new BoxLayout(sidebar, BoxLayout.X_AXIS));
			GridBagConstraints gc = new GridBagConstraints();
			JPanel summaryPanel = LoadScreenHelper.
				createSummaryPanel(palletModel, gc);
			summaryPanel.setPreferredSize(Sizes.of(240, 1920));
			// The first input uses the row that createSummaryPanel() left in gc; later inputs take
			// rows 3 to 9.
			summaryPanel.add(lengthInput, gc);
			gc.gridy = 3;
			summaryPanel.add(widthInput, gc);
			gc.gridy = 4;
			summaryPanel.add(generalPurposeModel.getHeightInput(), gc);
			
			gc.gridy = 5;
			// The stack limit field is shared through GenericLoad, so it is loaded from the
			// controller before being placed.
			GenericLoad.stackLimitInput.setValue(controller.getLoadsPerStack());
			summaryPanel.add(GenericLoad.stackLimitInput, gc);

			gc.gridy = 6;
			summaryPanel.add(generalPurposeModel.getLoadInput(), gc);
			
			gc.gridy = 7;
			summaryPanel.add(new JSeparator(JSeparator.HORIZONTAL), gc);
			gc.gridy = 8;
			summaryPanel.add(stabilizerModel.stretchButton, gc);
			gc.gridy = 9;
			summaryPanel.add(stabilizerModel.detailedButton, gc);
			sidebar.add(summaryPanel);

			JPanel p = new JPanel();
			p.setBackground(PalletDesigner.backgroundColor);
			
			// panel and panel0 build the line-load column: status, count, line width, end and side
			// offsets, then the preview.
			StabilizerPanel panel = this;
			JPanel panel0 = new JPanel();
			panel0.setBackground(PalletDesigner.backgroundColor);
			panel0.setLayout(new BoxLayout(panel0, BoxLayout.Y_AXIS));
			panel0.add(Box.createVerticalGlue());
			addRow(new JLabel("Line Load Status"), panel0);
			panel.lineLoadStatusBox.setBackground(Color.WHITE);
			addRow(panel.lineLoadStatusBox, panel0);
			panel0.add(Box.createVerticalGlue());
			Box row = Box.createHorizontalBox();
			row.add(Box.createHorizontalGlue());
			row.add(new JLabel("Number of Line Loads: "));
			row.add(panel.lineCountBox);
			row.add(Box.createHorizontalGlue());
			row.setBackground(PalletDesigner.backgroundColor);
			panel0.add(row);
			panel0.add(Box.createVerticalGlue());
			addRow(panel.uniformLoad, panel0);
			panel0.add(Box.createVerticalGlue());
			
			addRow(new JLabel("Distance From Ends"), panel0);
			addRow(panel.underhangEnd, panel0);
			addRow(panel.overhangEnd, panel0);

			panel0.add(Box.createVerticalGlue());
			addRow(new JLabel("Distance From Sides"), panel0);
			addRow(panel.underhangSide, panel0);
			addRow(panel.overhangSide, panel0);
			panel0.add(Box.createVerticalGlue());

			panel0.add(panel.diagram);
			panel0.add(Box.createVerticalGlue());
			sidebar.add(panel0);
		} else sidebar = LoadScreenHelper.createSidebar(controller,
			stabilizerModel.stretchButton, stabilizerModel.detailedButton);
		
		// Glue on both sides of each box keeps the stabilizer block and the variability and cost
		// column centred in the scrolling row.
		loadsRow.add(Box.createHorizontalGlue());
		Box middleBox = Box.createVerticalBox();
		middleBox.setBackground(Color.WHITE);
		middleBox.add(Box.createVerticalGlue());
		middleBox.add(stabilizersPanel);
		middleBox.add(Box.createVerticalGlue());
		loadsRow.add(middleBox);
		loadsRow.add(Box.createHorizontalGlue());
		
		JPanel rightBox = new JPanel();
		rightBox.setBackground(Color.WHITE);
		rightBox.setLayout(new BoxLayout(rightBox, BoxLayout.Y_AXIS));
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(variabilityPanel);
		rightBox.add(Box.createVerticalGlue());
		rightBox.add(costsPanel);
		rightBox.add(Box.createVerticalGlue());
		loadsRow.add(rightBox);
		loadsRow.add(Box.createHorizontalGlue());
		
		contentPanel.add(stabilizersLabel, BorderLayout.NORTH);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		add(headerPanel, BorderLayout.NORTH);
		add(sidebar, BorderLayout.WEST);
		add(contentPanel, BorderLayout.CENTER);
		// Runs after every unit field has been added, so it reaches the whole component tree under
		// this panel.
		UnitField.refreshAll(this);
	}

	private Millimeter createLengthField(Term label) {
		// Offsets are non-negative and otherwise unbounded; edits are sent to handle() through the
		// listener.
		Millimeter lengthField = new Millimeter(0, Double.MAX_VALUE, true, label.getLabel() + ": ");
		lengthField.setFieldBackground(PalletDesigner.backgroundColor);
		lengthField.listener = this;
		return lengthField;
	}

	/**
	 * Wraps the component between horizontal glue so it stays centred within the column.
	 */
	private static void addRow(JComponent component, JPanel panel) {
		Box p = Box.createHorizontalBox();
		p.setBackground(PalletDesigner.backgroundColor);
		p.add(Box.createHorizontalGlue());
		p.add(component);
		p.add(Box.createHorizontalGlue());
		panel.add(p);
	}

	@Override
	public final void refresh() {
		// Inputs are owned by the WrapPanel, so refreshing this screen means refreshing them
		// there.
		stabilizerModel.refreshInputs();
	}
	
	private void addStabilizerGroup(JComponent col1, JComponent col2, JComponent col3) {
		// One row of three equal columns, appended in call order to the stabilizers panel.
		JPanel p = new JPanel(new GridLayout(1, 3));
		p.setBackground(Color.WHITE);
		p.add(col1);
		p.add(col2);
		p.add(col3);
		stabilizersPanel.add(p);
	}
	
	private void takeOverActions(JButton button) {
		ActionListener[] list = button.getActionListeners();
		// Removes listeners that are StabilizerPanel instances and keeps any other listeners on
		// the button.
		for (int i = 0; i < list.length; i++)
			if (list[i] instanceof StabilizerPanel)
				button.removeActionListener(list[i]);
		button.addActionListener(this);
	}

	public final void mouseClicked(MouseEvent e) { }
	public final void mouseEntered(MouseEvent e) { }
	public final void mouseExited(MouseEvent e) { }
	/**
	 * Step tabs are checked first; if one handled the click nothing else runs.
	 */
	public final void mousePressed(MouseEvent e) {
		Object source = e.getSource();
		if (LoadScreenHelper.handleTabClick(controller, source, tabs)) return;		// Step tabs

		if (source == LoadScreenHelper.modesTab) {
			// From the modes tab, a general-purpose pallet opens details, a model with more than
			// two step tabs opens the interlock options, and anything else opens the type panel.
			PanelModel pallet = controller.resetPallet();
			if (pallet instanceof GenericLoad)
				controller.openDetails();
			else if (2 < tabs.length) {
				InterlockPanel optionsPanel = new InterlockPanel(controller);
				controller.openPanel(optionsPanel);
			} else controller.openTypePanel();
		} else if (LoadScreenHelper.selectCustomTab(controller, source)) controller.notifyRefresh();
	}
	public final void mouseReleased(MouseEvent e) { }

	/**
	 * fieldInput is cast to JComponent, so every Mass passed here must also be a Swing component.
	 */
	private static JPanel createStabilizerPanel(JCheckBox label1, JCheckBox label2, JCheckBox label3, Mass fieldInput) {
		JPanel panel = new JPanel();
		panel.setPreferredSize(Sizes.of(230, 100));
		panel.setBackground(Color.WHITE);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(SpecificationPanels.centeredRow(label1));
		if (label2 != null) panel.add(SpecificationPanels.centeredRow(label2));
		panel.add(SpecificationPanels.centeredRow(label3));
		panel.add(SpecificationPanels.centeredRow((JComponent) fieldInput));
		panel.add(Box.createVerticalGlue());
		return panel;
	}
	
	/**
	 * Forces the load to be at least as large as all line loads side by side, then recomputes the
	 * offsets for the affected direction; uniform status (index 0) changes nothing.
	 */
	private void refreshLoads() {
		endLoad = lengthInput.getValue();
		sideLoad = widthInput.getValue();
		int lineCount = 1 + lineCountBox.getSelectedIndex();
		double load = controller.lineLoadField.getValue();
		int index = lineLoadStatusBox.getSelectedIndex();
		// Example: a line width of 100 and three lines need a width of 300; a load width of 250 is
		// raised to 300 and written back to the width input.
		if (index == 1) {					// Parallel
			if (sideLoad < load * lineCount) {
				sideLoad = load * lineCount;
				widthInput.resetValue(sideLoad);
			}
			setOffsets(sideLoad, sideWidth, underhangSide, overhangSide);
		} else if (index == 2) {  	// Perpendicular
			if (endLoad < load * lineCount) {
				endLoad = load * lineCount;
				lengthInput.resetValue(endLoad);
			}
			setOffsets(endLoad, endWidth, underhangEnd, overhangEnd);
			setOffsets(sideLoad, sideWidth, underhangSide, overhangSide);
		}
	}
	
	/**
	 * Splits the difference between deck size and load size evenly over both sides: width 1200 and
	 * load 1000 give an underhang of 100, while width 1000 and load 1100 give an overhang of 50.
	 */
	private static void setOffsets(double load, double width, Millimeter underhang, Millimeter overhang) {
		double offset = 0.5 * (width - load);
		if (0 < offset) {
			overhang.resetValue(0);
			underhang.resetValue(offset);
		} else if (offset < 0) {
			underhang.resetValue(0);
			overhang.resetValue(-offset);
		} else {
			overhang.resetValue(0);
			underhang.resetValue(0);
		}
	}
	
	public final void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		// Both buttons leave this screen and return at once, so the diagram is not updated; the
		// stretch wrap path first detaches the model's tracking listeners.
		if (target == stabilizerModel.stretchButton) {
			stabilizerModel.removeTrackingListeners();
			controller.openPanel(new ContainmentPanel(controller, stabilizerModel));
			return;
		}
		if (target == stabilizerModel.detailedButton) {
			controller.openPanel(new StretchWrapPanel(controller, stabilizerModel));
			return;
		} else if (target == lineLoadStatusBox) {
			// The status index is stored as is, while the count index is stored plus one, matching
			// the meanings of the two combo boxes.
			lineLoadStatus.setCount(lineLoadStatusBox.getSelectedIndex());
		} else if (target == lineCountBox) {
			lineLoadCount.setCount(1 + lineCountBox.getSelectedIndex());
		}
		updateDiagram();
	}

	private void updateDiagram() {
		// Runs refreshLoads() before drawing so the preview and the coverage check see the
		// adjusted load and offsets.
		refreshLoads();
		if (diagram.isVisible()) {
			// Set to -1 right before updateUI() so the preview's stored width no longer equals any
			// real width when it redraws.
			diagram.lastWidth = -1;
			diagram.updateUI();
			// A null result means no line load check applies and gives no warning; only uncovered
			// intervals in result[0] trigger it.
			double[][][] ends = calculateRanges(controller, generalPurposeModel);
			if (ends != null && 0 < ends[0].length)
				JOptionPane.showMessageDialog(null, lineLoadWarning.getLabel());
		}
	}
	
	// return index of interval in ends with range that includes value;
	// when alreadyMin is true, return the index for the first previous interval.
	private static int findIndex(boolean alreadyMin, double value, double[] ends) {
		// ends must be sorted ascending for the binary search. A miss gives the insertion point
		// minus one, the last boundary below value: for {0, 100, 200} and 150 the search returns
		// -3 and this becomes 1; a value below the first boundary gives -1.
		int where = Arrays.binarySearch(ends, value);
		if (where < 0) {
			where = -where - 2;
		} else if (alreadyMin) --where;
		return where;
	}
	
	private static void addInterval(double sMin, double sMax, ArrayList intervals) {
		// Each interval is stored as a two-element {start, end} array.
		intervals.add(new double[] { sMin, sMax });			
	}
	
	/**
	 * span holds {total length, lowest start, highest end}; a total of 0 marks it as empty. Adding
	 * 10..30 to an empty span gives {20, 10, 30}, then adding 40..50 gives {30, 10, 50}. A
	 * zero-length first addition leaves the total at 0, so the next call starts the span over.
	 */
	private static double[] extendSpan(double sMin, double sMax, double[] span) {
		double[] nextSpan = new double[] { sMin, sMax };
		if (0 == span[0]) {
			span[1] = sMin;
			span[2] = sMax;
			span[0] = sMax - sMin;
		} else {
			span[1] = Math.min(sMin, span[1]);
			span[2] = Math.max(sMax, span[2]);
			span[0] += sMax - sMin;
		}
		return nextSpan;
	}
	
	/**
	 * Determine which board areas are not covered within given span.
	 * @param spanLength   width of the line load span
	 * @param position  center of the line load span
	 * @param disjoin   start point of each span (alternates between regular and disjoin)
	 */
	private static double[][][] computeSegments(
		int direction, double spanLength, double position, double[] disjoin) {
		// In disjoin, even-indexed intervals (from disjoin[0] to disjoin[1] and so on) count as
		// supported and odd-indexed ones, plus anything outside the boundaries, count as gaps.
		double left = position - spanLength * 0.5;
		int t = findIndex(false, left, disjoin);
		double right = position + spanLength * 0.5;
		findIndex(true, right, disjoin);
		// span[0] sums supported length left of the load centre and span[1] sums it right of the
		// centre.
		double[][] span = new double[2][3];
		ArrayList intervals = new ArrayList(), wider = new ArrayList();
		// Each pass cuts the load at the next boundary or at its right edge and files that piece
		// as a gap or as supported.
		while (left < right) {
			if (t + 1 < disjoin.length) {
				++t;
				double sMin = Math.min(right, disjoin[t]);
				// After the increment, an odd t means the piece lay in the even interval ending at
				// disjoin[t], so it is supported; a piece that straddles the centre is split there
				// so both sides are tallied.
				if ((t & 1) != 0) {
					if (sMin <= position) 
						wider.add(extendSpan(left, sMin, span[0]));
					else if (position <= left)
						wider.add(extendSpan(left, sMin, span[1]));
					else {
						wider.add(extendSpan(left, position, span[0]));
						wider.add(extendSpan(position, sMin, span[1]));
					}
				} else addInterval(left, sMin, intervals);
				left = sMin;
			} else {
				addInterval(left, right, intervals);
				left = right;
			}
		}
		int gapCount = intervals.size();
		int disjoinCount = wider.size();
		// Gaps are forgiven only when some support also exists. calculateRanges passes the line
		// count as direction, so the three-way rule applies to a single line load and the others
		// need support totalling about 99% of the span, or more than 0.99 where the span is 1 or
		// longer.
		if (0 < gapCount && 0 < disjoinCount) {
			double offset = span[0][0], width = span[1][0];
			boolean disposable = false;
			if (direction == 1) {
				// Example for one line of length 100: 50 supported on the left and 48 on the right
				// pass the first test, since both exceed 0.30.
				if (	((0.30 < offset && 0.30 < span[1][0])
						|| (spanLength * 0.45 < offset && spanLength * 0.45 < width)
						|| (0.95 < offset + width && 0.10 < offset && 0.10 < width))
					) disposable = true;
			} else if (Math.min(0.99, spanLength * 0.99) < offset + width) disposable = true;
			// Enough support on both sides: treat the gaps as covered.
			if (disposable) {
				// Moving the gaps into the supported list leaves result[0] empty, so no warning
				// follows.
				for (int i = 0; i < gapCount; ++i)
					wider.add(intervals.get(i));
				intervals.clear();
			}
		}
		double result[][][] = new double[2][][];
		result[0] = toArray2D(intervals);
		result[1] = toArray2D(wider);
		return result;
	}
	
	private static double[][] toArray2D(ArrayList list) {
		// An empty list yields a zero-length array rather than null, so callers can test length
		// directly.
		double[][] array2D = new double[list.size()][];
		if (0 < list.size()) list.toArray(array2D);
		return array2D;
	}
	/**
	 * @return  uncovered intervals in [0] and covered intervals in [1]; null if
	 * no line load check applies
	 */
	public static double[][][] calculateRanges(PalletDesigner controller, GenericLoad palletModel) {
		double[][][] result = null;
		int widthCount = controller.widthSlider.getCount(),
			  depthCount = controller.depthSlider.getCount();
		// Status 2 (perpendicular) checks the line loads against the top board layout, taken from
		// the copy model in copy mode and from the board lengths otherwise.
		if (2 == widthCount) {				// Check that line loads match supports in top deck.
			double[] disjoin;
			if (controller.isCopyMode()) disjoin = BoardSettings.copyModel.getValues();
			else disjoin = ComponentBoards.getBoardLengths(true);
			double[] loadSpan = new double[2];
			double[][] info;
			double palletLength = palletModel.getLengthInput().getValue(), palletWidth = palletModel.getWidthInput().getValue(),
				lineWidth = controller.lineLoadField.getValue();
			int lineCount = controller.depthSlider.getCount();
			if (widthCount == 0) {
				loadSpan[0] = palletLength;
				loadSpan[1] = palletWidth;
				info = new double[1][2];
			} else {
				info = new double[lineCount][2];
				if (widthCount == 1) {
					loadSpan[0] = palletLength;
					loadSpan[1] = lineWidth;
					if (1 < lineCount) {
						double offset = 0.5 * (palletWidth - lineWidth);
						info[0][1] = -offset;
						info[lineCount - 1][1] = offset;
					}
				} else {
					// Perpendicular lines run across the pallet; with several lines, the first and
					// last are pushed flush with the ends. For length 1200 and line width 100 the
					// centres are -550 and 550, and middle lines keep centre 0.
					loadSpan[0] = lineWidth;
					loadSpan[1] = palletWidth;
					if (1 < lineCount) {
						double offset = 0.5 * (palletLength - lineWidth);
						info[0][0] = -offset;
						info[lineCount- 1][0] = offset;
					}
				}
			}
			int n;
			if ((n = info.length) == 1)
				result = computeSegments(depthCount, loadSpan[0], info[0][0], disjoin);
			else {
				// The first line is checked; only if it has no gaps is the last line checked, so
				// either end can produce the warning.
				result = computeSegments(depthCount, loadSpan[0], info[0][0], disjoin);
				if (result[0].length == 0)
					result = computeSegments(depthCount, loadSpan[0], info[n - 1][0], disjoin);
			}
		} else if (widthCount == 1 && 1 < controller.depthSlider.getCount()) {
			double supportWidth = controller.getWidthDimensionCopy(),
				loadWidth = palletModel.getWidthInput().getValue(),
				difference = 0.5 * (loadWidth - supportWidth);
			if (0 < difference) {
				double lineLoadWidth;
				// The check runs only when the load overhangs the support and the line width minus
				// the overhang per side is under 1.0. For a support of 1000, a load of 1100 and a
				// line of 40, the overhang is 50, the line spans 510 to 550, and all of it is a
				// gap.
				if ((lineLoadWidth = controller.lineLoadField.getValue()) - difference < 1.0) {
					double[] disjoin = new double[] { supportWidth * -0.5, supportWidth * 0.5 };
					result = computeSegments(depthCount,
						lineLoadWidth, 0.5 * (loadWidth - lineLoadWidth), disjoin);
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds the load size from the edited offset and clears the other one: a width of 1000 with
	 * an underhang of 50 gives 900, and with an overhang of 50 it gives 1100.
	 */
	private static void setSideEnds(boolean underhanging, Millimeter underhang, Millimeter overhang, double sideWidth, Millimeter side) {
		if (underhanging) {		// Change overhang.
			overhang.resetValue(0);
			side.resetValue(sideWidth - 2 * underhang.getValue());
		} else {
			underhang.resetValue(0);
			side.resetValue(sideWidth + 2 * overhang.getValue());
		}
	}

	/**
	 * Same even split as setOffsets(), but reads the load size from the field itself; used when
	 * the load length or width is edited.
	 */
	private static void setCentered(Millimeter underhang, Millimeter overhang, Millimeter side, double sideWidth) {
		double offset = 0.5 * (sideWidth - side.getValue());
		if (0 < offset) {
			underhang.resetValue(offset);
			overhang.resetValue(0);
		} else if (offset < 0) {
			underhang.resetValue(0);
			overhang.resetValue(-offset);
		} else {
			overhang.resetValue(0);
			underhang.resetValue(0);
		}
	}

	@Override
	public final void handle(Object source) {
		if (source == underhangEnd || source == overhangEnd) {
			setSideEnds(source == underhangEnd, underhangEnd, overhangEnd, endWidth, lengthInput);
		} else if (source == underhangSide || source == overhangSide) {
			setSideEnds(source == underhangSide, underhangSide, overhangSide, sideWidth, widthInput);
		} else if (source == lengthInput) {
			setCentered(underhangEnd, overhangEnd, lengthInput, endWidth);
		} else if (source == widthInput) {
			setCentered(underhangSide, overhangSide, widthInput, sideWidth);
		}
		refreshLoads();
		updateDiagram();
	}
}
