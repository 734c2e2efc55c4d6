package app.stringer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.chart.Canvas;
import app.chart.Handle;
import app.chart.Painter;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.hardware.CheckBoxFactory;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import quanenor.QuanenorLayout;
import format2.Millimeter;
import format2.Refreshable;
import format2.UnitField;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;

/**
 * Block location panel: places the blocks of a stringer pallet along the
 * length and across the width.
 *
 * Each grid cell represents one block. Handles at the ends of the layouts edit
 * the wing and cantilever margins, and bracing markers between the blocks edit
 * the spacing. Checkboxes switch equal spacing and asymmetry for each direction.
 */
public final class BlockLocationPanel extends JPanel
		implements Refreshable,
			   ActionListener,
			   FocusListener,
			   MouseListener,
			   Painter {

	private static final int margin = ImageLoader.scale(20);
	private static final int	rowHeight	= ImageLoader.scaleLarge(48);
	static {
	// The instance is not kept; only its construction matters.
	new Sizes(rowHeight, margin);
	}

	/** Vertical padding inside each bar label row. */
	int innerPad = ImageLoader.scale(2);

	int gap = ImageLoader.scale(4);
	int spacing = ImageLoader.scale(4);

	PalletDesignPanel		model;
	app.geometry.Segment2[]	baseline;
	private PalletDesigner	host;

	private ModeTab[] toolbars = null;
	private double	  palletLength = 0.0;
	private double	  palletWidth = 0.0;
	private int			rulerIndex = 0;

	int				columnCount;
	Handle			startHandle = null;
	Handle			endHandle = null;
	JLabel			startLabel = new JLabel();
	JLabel			endLabel = new JLabel();

	private Bracing[]		topBracings = null;
	int				rowCount;
	private Handle	baseHandle = null;
	private Handle	tipHandle = null;
	private JLabel	baseLabel = new JLabel();
	private JLabel	tipLabel = new JLabel();
	private Bracing[]		bottomBracings = null;

	private JPanel		canvasPanel = new JPanel(new BorderLayout());
	Canvas				canvas = null;
	private Bounds		mouseHandler;

	// 2D array of cells (columns x rows) that are pallet block positions.
	Cell[][]	cells = null;
	private Cell[]	bottomRow = null;

	private int		selectedIndex = 0;
	private int		lastColumn = 0;	// = columnCount-1
	private int				hoverIndex = 0;
	private int				lastRow = 0; // = rowCount-1
	private int				totalHeight = 0;
	private int			centerX = 0; // Horizontal center at pixel resolution.

	// spacing labels
	private String[]		lengthLabels = null;
	private String[]		widthLabels = null;

	// Buttons

	QuanenorLayout lengthSpacing = BoardSettings.defaultLengthLayout;
	private JCheckBox		equalLengthBox = CheckBoxFactory.create("Equal Spacing Along Length");
	private JCheckBox		asymLengthBox = CheckBoxFactory.create("Allow Length Asymmetry");

	QuanenorLayout widthSpacing = BoardSettings.defaultWidthLayout;
	private JCheckBox		equalWidthBox = CheckBoxFactory.create("Equal Spacing Across Width");
	private JCheckBox		asymWidthBox = CheckBoxFactory.create("Allow Width Asymmetry");

	/* Pallet length units per pixel. */
	double pixelScale = 0.0;
	double[][] coordinates;

	public BlockLocationPanel(PalletDesigner host) {
	lengthSpacing.asymmetric = true;
	widthSpacing.asymmetric = true;
	this.host = host;
	this.host.selectedGroup = 27;

	model = host.getPalletDesign();
	baseline = model.defaultSegments();
	coordinates = model.computeLayoutRows();
	model.raiseTo(5);
	palletLength = model.getActiveLength();
	palletWidth = model.getActiveWidth();
	columnCount = widthSpacing.getPieceCount();
	rowCount = lengthSpacing.getPieceCount();
	// Cells are indexed [column][row]. Columns follow the width layout's pieces and rows follow
	// the length layout's pieces.
	cells = new Cell[columnCount][rowCount]; // Column by row assignment
	bottomRow = new Cell[columnCount];
	lastColumn = columnCount-1;
	lastRow = rowCount-1;

	for (int column = 0;column < columnCount;column++) {
		for (int row = 0;row < rowCount;row++) {
		cells[column][row] = new Cell(this);
		}
		// bottomRow holds the same Cell objects as the last row, so changes made through either
		// array are seen by both.
		bottomRow[column] = cells[column][rowCount-1];
	}

	startHandle = createHandle( widthSpacing.getLeftEdgeOf(0) );
	if (widthSpacing.isAllowAsymmetry()) endHandle = createHandle( widthSpacing.getRightMargin() );
	topBracings = buildBracing(widthSpacing);

	baseHandle = createHandle( lengthSpacing.getLeftEdgeOf(0) );
	if (lengthSpacing.isAllowAsymmetry()) tipHandle = createHandle( lengthSpacing.getRightMargin() );
	bottomBracings = buildBracing(lengthSpacing);

	// There is one label per gap between neighbouring pieces. A layout with no pieces gives a
	// negative size, and the constructor throws.
	lengthLabels = new String[lastRow];
	widthLabels = new String[lastColumn];
	// The label arrays must be allocated before they are filled.
	refreshLabels();

	// Set up Interface
	setLayout(new BorderLayout());
	setBackground(Color.WHITE);
	JPanel toolbarPanel = new JPanel();
	LoadScreenHelper.addModeTabsFlipped(false, this, toolbarPanel);
	toolbars = model.layoutPanels(2, toolbarPanel, this, this);
	add(model.createPanel(5, null, null, this),BorderLayout.WEST);

	// Control panel
	JPanel controls = new JPanel();
	controls.setLayout(new BoxLayout(controls,BoxLayout.Y_AXIS));
	controls.setBackground(Color.WHITE);
	JLabel title = new JLabel("Block Locations");
	title.setFont( FontFactory.createFont("Serif", FontFactory.defaultStyle, 26) );
	controls.add(new JLabel(" "));
	controls.add( SpecificationPanels.centeredRow(title) );
	controls.add(Box.createVerticalGlue());
	controls.add( createCheckRow(equalLengthBox, asymLengthBox, lengthSpacing) );
	controls.add(Box.createVerticalGlue());
	controls.add( createCheckRow(equalWidthBox, asymWidthBox, widthSpacing) );
	controls.add(new JLabel(" "));
	canvasPanel.add(controls,BorderLayout.NORTH);
	canvas = new Canvas(this,1);
	mouseHandler = new Bounds(this);
	canvas.addMouseListener(mouseHandler);
	canvas.addMouseMotionListener(mouseHandler);

	// Adjust Rulers
	rulerIndex = canvas.span(palletLength,palletWidth);
	canvas.addDimension(rulerIndex, 0, palletLength, 20, "Pallet Length:");
	// updateDimensions reads both bracing arrays, so it must run after buildBracing.
	updateDimensions();
	canvas.build();
	canvas.setPositions(widthSpacing.getWidths());

	// Display Handles
	attachLabel(startHandle, startLabel);
	attachLabel(endHandle, endLabel);
	attachLabel(baseHandle, baseLabel);
	attachLabel(tipHandle, tipLabel);
	// New bracings get detach(canvas) and replaced ones get attach(canvas), the same pairing the
	// rebuild methods use.
	for (int i=0;i<topBracings.length;i++) topBracings[i].detach(canvas);
	for (int i=0;i<bottomBracings.length;i++) bottomBracings[i].detach(canvas);

	canvas.setPanel(canvasPanel);
	add(canvasPanel,BorderLayout.CENTER);
	UnitField.refreshAll( (Refreshable) this );
	}


	private void attachLabel(Handle handle, JLabel label) {
	if (handle!=null) {
		handle.attach(canvas);
		canvas.add(label);
	}
	}

	private Box createCheckRow(JCheckBox equalBox, JCheckBox asymBox, QuanenorLayout layout) {
	Box box = Box.createHorizontalBox();
	box.add( Box.createHorizontalGlue() );
	equalBox.setBackground(Color.WHITE);
	equalBox.addActionListener(this);
	equalBox.setSelected( layout.isEqualSpaced() );
	box.add(equalBox);
	box.setBackground(Color.WHITE);
	box.add( Box.createHorizontalGlue() );
	asymBox.setBackground(Color.WHITE);
	asymBox.addActionListener(this);
	asymBox.setSelected( layout.isAllowAsymmetry() );
	box.add(asymBox);
	box.add( Box.createHorizontalGlue() );
	return box;
	}


	// Reformat Labels with layout values.

	/** Formats the spacing between neighbouring pieces of both layouts. */
	private void refreshLabels() {
	fillSpacingLabels(widthSpacing, widthLabels);
	fillSpacingLabels(lengthSpacing, lengthLabels);
	}

	private static void fillSpacingLabels(QuanenorLayout spacing, String[] label) {
	for (int i=1;i< spacing.getPieceCount();i++) {
		double distance = spacing.getLeftEdgeOf(i) - spacing.getRightEdgeOf(i-1);
		label[i-1] = Millimeter.formatWithDigits(distance,0,2);
	}
	}


	// Construct Bracing

	/** Builds the bracing markers of a layout, walking inward from both ends,
	 * drops those whose gap is below the model's minimum and returns them sorted.
	 */
	private Bracing[] buildBracing(QuanenorLayout spacing) {
	BracingBuilder builder = new BracingBuilder(this, spacing);
	boolean more;
	do {
		// The walk continues while either cursor is still below the limit, so the shorter side
		// keeps being visited after the other has finished.
		more = builder.mirrorCursor < builder.limit || builder.cursor < builder.limit;
		if (more) {
		if (builder.mirrorCursor < builder.cursor) {
			// Cursors within 1e-07 of each other count as the same position; that case falls
			// through to advanceBoth so both sides step together.
			if (!(builder.cursor - builder.mirrorCursor < 1e-07)) {
			// The mirror cursor is measured from the far end, so it is turned back into a position
			// from the start before the lookup.
			double mirrored = builder.total - builder.mirrorCursor;
			// Arrays.binarySearch returns -(insertion point)-1 for a value not in edges, so
			// -result-2 is the index of the last edge below the value. For example, with edges {0,
			// 100, 300, 400} and 200 it returns -3, giving index 1.
			int index = -Arrays.binarySearch(builder.edges, mirrored) - 2;
			// Odd indices fall into gaps between pieces
			if ((index & 1) != 0) {
				builder.bracings.add(new Bracing(builder.layout, builder.startIndex, builder.startOffset, index, this, this));
			}
			builder.advance();
			continue;
			}
		} else if (builder.cursor < builder.mirrorCursor && !(builder.mirrorCursor - builder.cursor < 1e-07)) {
			// Same lookup as the mirrored branch, but the cursor is already measured from the
			// start.
			int index = -Arrays.binarySearch(builder.edges, builder.cursor) - 2;
			if ((index & 1) != 0) {
			builder.bracings.add(new Bracing(builder.layout, index, builder.endOffset, builder.endIndex, this, this));
			}
			builder.advance();
			continue;
		}
		builder.advanceBoth(this);
		}
	} while (more);

	double[] edges = builder.layout.getEdges();
	double center = 0.5 * builder.total;
	// Removal walks backwards so that removing an entry does not shift the ones not yet checked.
	for (int i=builder.bracings.size()-1;i>=0;i--) {
		// The 1e-07 tolerance keeps a brace whose gap equals the model's minimum gap.
		if ( builder.bracings.get(i).gapWidth(center, edges) < builder.panel.model.getDeckWidthValue() - 1e-07 ) {
		builder.bracings.remove(i);
		}
	}
	Bracing[] result = new Bracing[builder.bracings.size()];
	builder.bracings.toArray(result);
	// Arrays.sort on objects needs Bracing to be Comparable, and the sorted order is the order
	// layout stacks the labels.
	Arrays.sort(result);
	return result;
	}



	private Handle createHandle(double fromCenter) {
	return new Handle(false, fromCenter, this, this);
	}

	// UI interface
	@Override
	public final void mouseClicked(MouseEvent event) { }
	@Override
	public final void mouseEntered(MouseEvent event) { }
	@Override
	public final void mouseExited(MouseEvent event) { }
	@Override
	public final void mouseReleased(MouseEvent event) { }
	@Override
	public final void mousePressed(MouseEvent event) {
	Object source = event.getSource();
	// Clicks the model consumes are not passed on to the tab checks.
	if (model.handleClick(source, toolbars)) return;
	if ( LoadScreenHelper.selectCustomTab(host, source) ) {
		host.openPanel( new BoardPanel( 8, host) );
		return;
	}
	if (source == LoadScreenHelper.modesTab) {
		host.openPanel( new BlockSidesPanel(host) );
		return;
	}
	}

	@Override
	public final void focusGained(FocusEvent event) { }

	/** Applies the value of the component that loses focus. */
	@Override
	public final void focusLost(FocusEvent event) {
	onHandleMoved(event.getSource());
	}

	private static Bracing findBracing(Object source, Bracing[] group) {
	Bracing found = null;
	for (int i=0;i<group.length;i++) if ( group[i].apply(source) ) {
		found = group[i];
		// Setting i past the end stops the scan, so only the first bracing that accepts the source
		// is returned.
		i = group.length;
	}
	return found;
	}

	/** Shifts the layout of the active arrangement (cases 1, 3 and 5) by the distance
	 * the length layout's pieces moved from the given previous centers.
	 *
	 * @param out 		the previous piece centers of the length layout
	 */
	private void applyLoadCase(double[] out) {
	switch ( model.getArrangementIndex() ) {
		case 1:
		redistributeSpacing( out, lengthSpacing, BoardSettings.caseOneLayout);
		break;
		case 3:
		redistributeSpacing( out, lengthSpacing, BoardSettings.caseThreeLayout);
		break;
		case 5:
		redistributeSpacing( out, lengthSpacing, BoardSettings.caseFiveLayout);
		break;
	}
	}


	/** Moves the pieces of another layout by the distance the pieces of a layout have moved,
	 * keeping each moved piece within the bounds given by that layout's edges.
	 *
	 * @param graphTo		the previous piece centers of graphFrom
	 * @param graphFrom		the layout whose pieces moved
	 * @param newModel		the layout that is moved along
	 */
	private static void redistributeSpacing(double[] graphTo, QuanenorLayout graphFrom, QuanenorLayout newModel) {
	double[] positions = newModel.getCentersAbsolute();

	// 1: Apply distance traveled by each piece center
	for (int i=0;i<graphTo.length;i++) positions[i] += graphFrom.getCenterOf(i) - graphTo[i];

	// 2: Compute start and end of each piece, but do not exceed the bounds
	double[] widths = newModel.getWidths();
	double[] edges = graphFrom.getEdges();
	int modPos = 0;
	double[] modulePositions = new double[2*widths.length];
	double lower = 0.0;
	// Piece i is bounded by the right edge of piece i-1 (edges[2i-1]) and the left edge of piece
	// i+1 (edges[2i+2]) of graphFrom. The first piece starts at 0 and the last piece ends at the
	// total length.
	double limit = edges[2];
	for (int copyPos=0;copyPos<widths.length;copyPos++) {
		double start = positions[copyPos] - 0.5 * widths[copyPos];
		double end = start + widths[copyPos];
		// A clamped piece keeps its width unless both bounds are closer than that width. For
		// example, width 100 with start -20 and a limit of 300 becomes 0 to 100, but with a limit
		// of 60 it becomes 0 to 60.
		if ( start < lower || limit < end ) {
			if (start < lower) {									// Adjust left motion
				start = lower;
				end = Math.min(lower + widths[copyPos], limit);
			}
			else {													// Adjust right motion
				end = limit;
				start = Math.max(limit - widths[copyPos], lower);
			}
		}
		modulePositions[modPos++] = start;
		// modPos is odd here, so lower becomes the right edge of the graphFrom piece matching the
		// piece just placed.
		lower = edges[modPos];
		modulePositions[modPos++] = end;
		if (modPos + 2 < edges.length)	limit = edges[modPos+2];
		else							limit = graphFrom.getTotalLength();
	}

	// 3: Collapse overlapped pieces
	for (int i=1;i<modulePositions.length;i+=2) if (modulePositions[i]<modulePositions[i-1]) {
		// When a piece ends before it starts, it collapses to zero width at the midpoint of the
		// matching graphFrom piece.
		modulePositions[i] = 0.5 * (edges[i-1] + edges[i]);
		modulePositions[i-1] = modulePositions[i];
	}

	// 4: Update widths and centers
	int target = 0;
	for (int source=0;source<modulePositions.length;source+=2) {
		// For example, start 40 and end 140 give width 100 and center 90.
		widths[target] = modulePositions[1+source]-modulePositions[source];
		positions[target++] = 0.5 * (modulePositions[1+source] + modulePositions[source]);
	}
	newModel.setPositionsAndWidths(positions,widths);
	}



	// Applies the edited value of a bracing or handle.

	private void onHandleMoved(Object source) {
	// The length centers are captured before anything changes, so applyLoadCase can measure how
	// far each length piece moved.
	double[] lengthPositions = lengthSpacing.getCentersAbsolute();
	Bracing match;

	if ( (match = findBracing(source, topBracings)) != null) {
		if (match.valid) {
		this.model.applyResults(baseline);
		this.model.refreshView();
		this.model.applyLayoutRows(coordinates);
		rebuildTopBracing(); // Replace braces related to widthSpacing
		updateDimensions();
		refreshAll();
		}
		return;
	}

	if ( (match = findBracing(source, bottomBracings)) != null) {
		if (match.valid) {
		applyLoadCase(lengthPositions);
		this.model.applyResults(baseline);
		this.model.refreshView();
		this.model.applyLayoutRows(coordinates);
		rebuildBottomBracing(); // Replace braces related to lengthSpacing
		updateDimensions();
		refreshAll();
		}
		return;
	}

	if ( startHandle.matches(source) ) {
		// A handle edit that cannot commit is dropped without changing the layout.
		if (!startHandle.canCommit()) return;
		double position = startHandle.getPendingValue();

		String error = widthSpacing.validateRightEdge(position);
		if (error != null) {
		JOptionPane.showMessageDialog(null, "Wing change to "+Millimeter.formatWithDigits(position,0,3)+" "+error);
		return;
		}

		widthSpacing.placePieceCenter(0, position);
		this.model.applyResults(baseline);
		this.model.applyLayoutRows(coordinates);
		rebuildTopBracing();	// Replace braces related to widthSpacing
		updateDimensions();
		refreshAll();
		return;
	}

	if ( endHandle!=null && endHandle.matches(source) ) {
		if (!endHandle.canCommit()) return;
		double position = endHandle.getPendingValue();

		String error = widthSpacing.validateLeftEdge(position);
		if (error != null) {
		JOptionPane.showMessageDialog(null, "Wing change to "+Millimeter.formatWithDigits(position,0,3)+" "+error);
		return;
		}

		widthSpacing.placeRightEdge(position);
		this.model.applyResults(baseline);
		this.model.applyLayoutRows(coordinates);
		this.model.applyResults(baseline);
		rebuildTopBracing();	// Replace braces related to widthSpacing
		updateDimensions();
		refreshAll();
		return;
	}

	if ( tipHandle!=null && tipHandle.matches(source) ) {
		if (!tipHandle.canCommit()) return;
		double position = tipHandle.getPendingValue();

		String error = lengthSpacing.validateLeftEdge(position);
		if (error != null) {
		JOptionPane.showMessageDialog(null, "Cantilever change to "+Millimeter.formatWithDigits(position,0,3)+" "+error);
		return;
		}

		lengthSpacing.placeRightEdge(position);
		applyLoadCase(lengthPositions);
		this.model.applyLayoutRows(coordinates);
		this.model.applyResults(baseline);
		rebuildBottomBracing();	// Replace braces related to lengthSpacing
		updateDimensions();
		refreshAll();
		return;
	}

	if ( baseHandle.matches(source) && baseHandle.canCommit() ) {
		double position = baseHandle.getPendingValue();
		String error = lengthSpacing.validateLeftEdge(position);
		if (error != null) {
		JOptionPane.showMessageDialog(null, "Cantilever change to "+Millimeter.formatWithDigits(position,0,3)+" "+error);
		return;
		}
		lengthSpacing.placePieceCenter(0, position);
		this.model.applyResults(baseline);
		this.model.applyLayoutRows(coordinates);
		rebuildBottomBracing(); // Replace braces related to lengthSpacing
		updateDimensions();
		refreshAll();
		return;
	}
	}


	final void refreshAll() {
	refreshLabels();
	startHandle.setPosition( widthSpacing.getLeftEdgeOf(0) );
	if (endHandle != null) endHandle.setPosition( widthSpacing.getRightMargin() );
	baseHandle.setPosition( lengthSpacing.getLeftEdgeOf(0) );
	if (tipHandle != null) tipHandle.setPosition( lengthSpacing.getRightMargin() );
	this.model.applyResults(baseline);
	this.model.refreshTabs();
	canvas.redraw();
	}

	// Adds or removes the right margin handle when asymmetry is switched.
	private Handle toggleHandle(JLabel label, boolean status, Handle handle, QuanenorLayout spacing) {
	// The caller must store the returned handle; it is null while asymmetry is off.
	boolean changed = spacing.setAllowAsymmetry(status);
	if (status) {
		if (handle==null) {
		handle = createHandle( spacing.getRightMargin() );
		handle.attach(canvas);
		canvas.add(label);
		canvas.redraw();
		canvas.updateUI();
		}
	}
	else if (handle != null) {
		handle.detach(canvas);
		handle = null;
		canvas.remove(label);
		canvas.redraw();
		canvas.updateUI();
	}
	// The model is refreshed only when setAllowAsymmetry reports a real change, not when only the
	// handle changed.
	if (changed) {
		model.refreshView();
		model.applyResults(baseline);
		model.refreshTabs();
	}
	return handle;
	}


	// React to checkbox interaction.
	@Override
	public final void actionPerformed(ActionEvent event) {

	Object source = event.getSource();

	// React to Checkboxes

	if (source == asymLengthBox) {
		tipHandle = toggleHandle(tipLabel, asymLengthBox.isSelected(), tipHandle, lengthSpacing);
		return;
	}
	if (source == asymWidthBox) {
		endHandle = toggleHandle(endLabel, asymWidthBox.isSelected(), endHandle, widthSpacing);
		return;
	}

	if (source == equalLengthBox) {
		if ( lengthSpacing.setEqualSpacing(equalLengthBox.isSelected()) ) {
		model.refreshView();
		model.applyResults(baseline);
		refreshAll();
		rebuildBottomBracing();
		updateDimensions();
		model.refreshTabs();
		canvas.redraw();
		canvas.updateUI();
		}
		return;
	}
	if (source == equalWidthBox) {
		if ( widthSpacing.setEqualSpacing(equalWidthBox.isSelected()) ) {
		model.refreshView();
		model.applyResults(baseline);
		refreshAll();

		rebuildTopBracing();
		updateDimensions();
		model.refreshTabs();
		// Equal spacing can change the piece widths, so the width rulers are reset; the length
		// case has no such step.
		canvas.setPositions(widthSpacing.getWidths());
		canvas.redraw();
		canvas.updateUI();
		}
		return;
	}

	// Transfer to handle focus-aware work.

	onHandleMoved( event.getSource() );
	}


	// Canvas interface

	/** Sets the heights of the ruler rows from the number of braces and the label sizes,
	 * then commits the canvas layout.
	 */
	public final void updateDimensions() {
	canvas.setRowStyle(rulerIndex,0,42);									// Length dimension line
	// Each bottom brace takes 2*innerPad + gap + margin + spacing pixels, the same step
	// paint adds per brace, so the two must change together. For example, with innerPad 2,
	// gap 4, margin 20 and spacing 4, three braces need 96, above the floor of 40, so the row is
	// 106 high.
	int bottomHeight = bottomBracings.length * (2*innerPad + gap + margin + spacing);
	bottomHeight = Math.max(bottomHeight,2*margin);
	canvas.setRowStyle(rulerIndex,3,bottomHeight+10);
	// Each top brace takes gap + spacing pixels, matching the step layout uses to
	// stack top brace labels.
	int topHeight = topBracings.length*(gap + spacing);
	topHeight += 10 + innerPad + rowHeight;
	canvas.setRowStyle(rulerIndex,2,topHeight);
	canvas.setRowStyle(rulerIndex,1,10 + gap + spacing + innerPad + rowHeight);
	canvas.arrangeRows();
	}

	/** Stores the pixel edges of each pallet block, and their mirrored edges, to quickly lay out the display.
	 */
	@Override
	public final void layout(FontMetrics font) {
	// This gives pallet length units per pixel for the current canvas size.
	pixelScale = palletLength / canvas.scaleOf(palletLength);

	for (int i=0;i<columnCount;i++) {
		Cell[] cellRow = cells[i];
		for (int j=0;j<cellRow.length;j++) {
		Cell cell = cellRow[j];
		BlockLocationPanel drawing = cell.panel;
		// Length
		double d = drawing.lengthSpacing.getLeftEdgeOf(j);
		cell.left = drawing.canvas.pixelX(drawing.rulerIndex, d);
		// Mirrored edges are the same distance measured from the far end of the pallet.
		cell.mirrorLeft = drawing.canvas.pixelX(drawing.rulerIndex, drawing.palletLength-d);
		d = drawing.lengthSpacing.getRightEdgeOf(j);
		cell.right = drawing.canvas.pixelX(drawing.rulerIndex, d);
		cell.mirrorRight = drawing.canvas.pixelX(drawing.rulerIndex, drawing.palletLength-d);
		// Width
		d = drawing.widthSpacing.getLeftEdgeOf(i);
		cell.top = drawing.canvas.pixelY(drawing.rulerIndex, d);
		cell.mirrorTop = drawing.canvas.pixelY(drawing.rulerIndex, drawing.palletWidth-d);
		d = drawing.widthSpacing.getRightEdgeOf(i);
		cell.bottom = drawing.canvas.pixelY(drawing.rulerIndex, d);
		cell.mirrorBottom = drawing.canvas.pixelY(drawing.rulerIndex, drawing.palletWidth-d);
		}
	}

	// Top Offsets
	int top = innerPad + gap + spacing;
	if (topBracings.length>0) {
		// Only the first top brace is placed at the width center; the rest are placed relative to
		// the bottom row cells.
		topBracings[0].setPosition(top, canvas.pixelY(rulerIndex, 0.5*palletWidth));
		top += gap + spacing;
		for (int i=1;i<topBracings.length;i++, top += gap+spacing) topBracings[i].placeLabel(top, bottomRow);
	}

	totalHeight = top;
	// This is the midpoint between the first block's left edge and the last block's right edge in
	// column 0.
	centerX = cells[0][0].left + cells[0][lastRow].right;
	centerX /= 2;
	}

	@Override
	public final void paint(Graphics2D g2d) {

	// Shared Measurements
	g2d.setColor( Canvas.BACKGROUND );
	canvas.paintRow(rulerIndex, g2d);
	g2d.setColor( Canvas.FOREGROUND );
	for (int i=0;i<cells.length;i++) {
		Cell[] row = cells[i];
		for (int j=0;j<row.length;j++) {
		Cell cell = row[j];
		g2d.fillRect(cell.left, cell.top, cell.right-cell.left, cell.bottom-cell.top);
		}
	}

	// Sub-ruler lines affected by the length layout parameters
	g2d.setColor(Color.LIGHT_GRAY);
	int right = canvas.pixelX(rulerIndex, palletLength);
	for (int row=0;row<cells.length;row++) Cell.drawRowEdge(cells[row][lastRow], right, g2d );

	// Full ruler lines
	g2d.setColor(Color.BLACK);
	canvas.paint(g2d);
	int left = canvas.pixelX( rulerIndex, 0 );
	// This replaces the centerX stored by layout with the midpoint of the ruler ends.
	centerX = (left + right)/2;

	int top = canvas.pixelY(rulerIndex, palletWidth);

	// Length braces below the last column
	Cell[] marginCells = cells[columnCount-1];
	int offset = innerPad + gap + spacing + top;
	for (int row=0;row<bottomBracings.length;row++) {
		bottomBracings[row].paintDimension( marginCells, centerX, offset, g2d);
		offset += 2*innerPad + gap + margin + spacing;
	}

	// Body positions
	int bottom = canvas.pixelY(rulerIndex, 0);
	g2d.setColor(Color.LIGHT_GRAY);
	int origin = canvas.pixelX(rulerIndex, palletLength);
	for (int i=0;i<topBracings.length;i++) topBracings[i].paintBody(origin, totalHeight, g2d);

	g2d.setColor( Color.BLACK );
	// This is the pixel at palletLength minus the right margin, measured from the start of the
	// length ruler.
	int reference = canvas.pixelX(rulerIndex, palletLength-lengthSpacing.getRightMargin());
	for (int i=0;i<topBracings.length;i++) topBracings[i].paintLines(bottomRow, reference, right, g2d);
	g2d.setColor( Color.BLACK );

	// Dimension line of the first length margin
	Cell end = cells[lastColumn][0];
	int baseHeight = top + innerPad + gap;
	g2d.drawLine(left, end.bottom + innerPad, left, baseHeight);
	g2d.drawLine(end.left, end.bottom + innerPad, end.left, baseHeight);
	g2d.drawLine(left, baseHeight, end.left, baseHeight);
	int middle = (left + end.left)/2;
	g2d.drawLine(middle, baseHeight, middle, baseHeight + spacing);
	baseHeight += spacing + innerPad;
	baseHandle.setLocation(middle - Handle.HANDLE_WIDTH/2, baseHeight);
	baseHeight += Handle.HANDLE_HEIGHT;
	String labelText;
	// "Flush" is shown only when the first edge is exactly 0.0; any other value reads as a
	// cantilever.
	if (lengthSpacing.getLeftEdgeOf(0) == 0.0) labelText = "Flush";
	else labelText = "Cantilever";
	baseLabel.setText(labelText);
	baseLabel.setLocation(middle - baseLabel.getWidth()/2, baseHeight);

	// Dimension line of the last length margin
	if (tipHandle != null) {
		end = cells[lastColumn][lastRow];
		baseHeight = top + innerPad + gap;
		g2d.drawLine(right, top + innerPad, right, baseHeight);
		g2d.drawLine(end.right, end.bottom + innerPad, end.right, baseHeight);
		g2d.drawLine(right, baseHeight, end.right, baseHeight);
		middle = (right + end.right)/2;
		g2d.drawLine(middle, baseHeight, middle, baseHeight + spacing);
		baseHeight += spacing + innerPad;
		tipHandle.setLocation(middle - Handle.HANDLE_WIDTH/2, baseHeight);
		baseHeight += Handle.HANDLE_HEIGHT;
		if (lengthSpacing.getRightMargin() == 0.0) labelText = "Flush";
		else labelText = "Cantilever";
		tipLabel.setText(labelText);
		tipLabel.setLocation(middle - tipLabel.getWidth()/2, baseHeight);
	}

	// Display horizontal reference lines
	Cell.drawTopEdge(cells[0][lastRow], right, bottom, g2d );
	if (endHandle != null) {
		Cell.drawBottomEdge( cells[columnCount-1][lastRow], right, top, g2d );
	}

	// Display offsets
	g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
	String text;
	FontMetrics metrics = g2d.getFontMetrics();
	int halfAscent = metrics.getAscent() / 2;

	// Width spacing labels are drawn between vertically neighbouring cells of the first row.
	for (int i=1;i<columnCount;i++) {
		text = widthLabels[i-1];
		// left and right are reused here as scratch values, so their ruler pixels are gone after
		// these loops.
		right = metrics.stringWidth(text);
		Cell one = cells[i-1][0];
		Cell two = cells[i][0];
		left = (one.left + one.right) / 2; // Centered midway through block
		// The text sits midway between the two cells, lowered by half the ascent so it appears
		// vertically centered.
		int height = (one.bottom + two.top)/2 + halfAscent;
		g2d.drawString(text,  left - right/2, height );
		g2d.drawLine(left, height + 2, left, two.top );
		g2d.drawLine(left-4, two.top-5, left, two.top-1 );
		g2d.drawLine(left+4, two.top-5, left, two.top-1 );
		g2d.drawLine(left, height-2*halfAscent, left, one.bottom );
		g2d.drawLine(left-4, one.bottom+5, left, one.bottom+1 );
		g2d.drawLine(left+4, one.bottom+5, left, one.bottom+1 );
		}

	// Length spacing labels are drawn between horizontally neighbouring cells of the first column.
	for (int i=1;i<rowCount;i++) {
		text = lengthLabels[i-1];
		// Here right holds half the text width, unlike the full width in the loop above.
		right = metrics.stringWidth(text) / 2;
		Cell one = cells[0][i-1];
		Cell two = cells[0][i];
		left = (one.right + two.left) / 2; // Centered midway between blocks
		int height = (one.top + one.bottom)/2;
		g2d.drawString(text,  left - right, height + halfAscent);
		g2d.drawLine(one.right+1, height, left - right - 2, height );
		g2d.drawLine(one.right+5, height-4, one.right+1, height );
		g2d.drawLine(one.right+5, height+4, one.right+1, height );
		g2d.drawLine(left + right + 2, height, two.left-1, height );
		g2d.drawLine(two.left-5, height-4, two.left-1, height );
		g2d.drawLine(two.left-5, height+4, two.left-1, height );
	}
	}


	private void refreshHandle(Handle handle) {
	if (handle == null) {
		return;
	}
	if ( !handle.isChanged() ) {
		handle.setPosition( handle.getValue() );
		handle.isChanged();
	}
	}


	/** Reloads the handles and braces after a unit change, then redraws the canvas.
	 */
	@Override
	public final void refresh() {
	refreshHandle(startHandle);
	refreshHandle(endHandle);
	refreshHandle(tipHandle);
	refreshHandle(baseHandle);
	for (int i=0;i<topBracings.length;i++) topBracings[i].commit();
	for (int i=0;i<bottomBracings.length;i++) bottomBracings[i].commit();
	refreshLabels();
	canvas.arrangeRows();
	canvas.redraw();
	}

	/**
	 * Replaces the top braces
	 */
	final void rebuildTopBracing() {
	// The old braces are handled before the array is replaced, because their references are lost
	// afterwards.
	for (int i=0;i<topBracings.length;i++) topBracings[i].attach(canvas);
	topBracings = buildBracing(widthSpacing);
	for (int i=0;i<topBracings.length;i++) topBracings[i].detach(canvas);
	startHandle.setPosition(widthSpacing.getLeftEdgeOf(0));
	if (endHandle != null) endHandle.setPosition( widthSpacing.getRightMargin() );
	}
	/**
	 * Replaces the bottom braces
	 */
	final void rebuildBottomBracing() {
	// The old braces are handled before the array is replaced, because their references are lost
	// afterwards.
	for (int i=0;i<bottomBracings.length;i++) bottomBracings[i].attach(canvas);
	bottomBracings = buildBracing(lengthSpacing);
	for (int i=0;i<bottomBracings.length;i++) bottomBracings[i].detach(canvas);
	baseHandle.setPosition( lengthSpacing.getLeftEdgeOf(0) );
	if (tipHandle != null) tipHandle.setPosition( lengthSpacing.getRightMargin() );
	}


}
