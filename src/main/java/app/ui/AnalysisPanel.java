/*
 * Builds the pallet analysis page: a detail header, the pallet chart beside an analysis summary, a
 * table of storage and handling rows, a forktine line and a disclaimer, all laid out in the
 * constructor. Table rows come from the pallet's sorted layer numbers, each mapped through
 * rowLabels and filled by fillTableRow, which also copies the texts into a shared summary grid.
 * runAnalysis hands the work to an AnalysisWorker, which fills sectionPanels, sets resultPanel and
 * then calls showResults to swap them into the content panel stored earlier.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import app.design.PalletDesigner;
import app.gui.BorderedComponent;
import app.gui.LoadScreenHelper;
import app.license.AppUtils;
import app.pallet3.PalletDesignPanel;
import ui3.PageLayoutPanel;
import format2.Mass;
import format2.Millimeter;
import format2.Refreshable;
import format2.UnitField;
import geom.FontFactory;
import geom.Sizes;

/**
 * <p>Title: Pallet Analysis Panel</p>
 *
 * <p>Description: User panel showing the pallet design, an analysis summary
 * and the table of analysis results.</p>
 *
 */

public final class AnalysisPanel extends PageLayoutPanel implements Refreshable
{
	/**
	 * Two-line heading for the first column of the table's heading row.
	 */
	private static final String[] storageHeader =
	{ "Storage and", "Handling Conditions" };

	/**
	 * Template for the safe-load heading; the second line ends in an open bracket that
	 * buildComponentTable closes with the unit, e.g. "Safe Load (" + "kg)" gives "Safe Load (kg)".
	 */
	private static final String[] predictedLoadLabels =
	{
		"Predicted Maximum",
		"Safe Load ("
	};
	/**
	 * Per-panel copy of predictedLoadLabels, so appending the unit never alters the static
	 * template and a rebuilt panel does not get "kg)kg)".
	 */
	private String[] safeLoadRow = new String[predictedLoadLabels.length];

	private static final String[] deflectionLabels =
	{
		"Initial Average",
		"Deflection ("
	};
	/**
	 * Receives deflectionLabels with "mm)" or "in)" appended in the same way.
	 */
	private String[] deflectionRow = new String[deflectionLabels.length];

	/**
	 * The second line of this and the other rack labels is rewritten in buildComponentTable from
	 * the pallet's span texts; these arrays are static, so each build overwrites the text left by
	 * the previous one.
	 */
	private static String[] racksAcrossLength = { "Racked Across Length", "" };
	private static final String[] racksAcrossWidth = { "Racked Across Width", "" };
	private static final String[] forktineParallel = { "Forktine Parallel", "to Pallet Length" };
	private static final String[] stackedOneHigh = { "Stacked 1 High" };
	/**
	 * Set to "Stacked N High" from stackHeight when layer 5 appears, just before its row is built.
	 */
	private static String[] stackedHigh = { "" }; // Stacking row label varies
	private static final String[] forktinePerpendicular = { "Forktine Perpendicular", "to Pallet Length" };
	private static String[] perimeterRack = { "Perimeter Rack", "" };
	private static String[] cornerRack = { "Corner Rack", "" };

	/**
	 * Next free row of summaryTable; fillTableRow advances it and buildComponentTable resets it to
	 * 0.
	 */
	private static int summaryRow = 0;
	/**
	 * Grid of row label and result texts, one row per table row; replaced with layerCount + 1 rows
	 * on each build.
	 */
	private static String[][] summaryTable = new String[6][4];

	/**
	 * Indexed by the layer numbers from getSortedLayers, so entry 0 has no label and the usable
	 * layer numbers run 1 to 8.
	 */
	private static String[][] rowLabels =
	{ null,
		racksAcrossLength, racksAcrossWidth, forktineParallel,
		stackedOneHigh, stackedHigh,
		forktinePerpendicular, perimeterRack, cornerRack };

	private JPanel summaryPanel = null;
	PalletDesigner pallet = null;

	private JLabel summaryHeader = null;
	private JLabel payloadLabel = null;
	private JLabel maxSafeLoadLabel = null;
	private JLabel valueLabel = null;
	private JLabel variabilityLabel = null;

	/**
	 * Filled by WorkerThread with one LoadLimitPanel per slot; its length of 8 sets how many are
	 * built and a progress step of 12.5.
	 */
	JPanel[] sectionPanels = new JPanel[8];
	/**
	 * Created by AnalysisWorker.done from sectionPanels.
	 */
	ResultPanel resultPanel = null;
	private int stackHeight = 1;

	private JPanel contentPanel = null;
	/**
	 * Reference to this panel that WorkerThread reaches through the worker's owner when building
	 * each LoadLimitPanel.
	 */
	AnalysisPanel self;

	/**
	 * Constructor for UI pallet analysis panel.
	 * @param frame full program data
	 */
	public AnalysisPanel(PalletDesigner frame)
	{
		zoom = 1.5;
		self = this;
		pallet = frame;
		// The main window has no code for the analysis: 24 builds no panel, so it shows this again.
		pallet.setSelectedGroup(null, 24);

		// Copy mode shows a DeckPanel chart, otherwise a QuanenorPanel chart; either becomes
		// viewDocument, placed in the view panel below.
		if (pallet.isCopyMode()) viewDocument = new DeckPanel(false, pallet).getChart();
		else viewDocument = new QuanenorPanel(false, pallet).getChart();
		// Read before sizing, because the summary pair is shorter when more than one load is
		// stacked.
		stackHeight = pallet.getLoadsPerStack();
		
		// Called with this panel before anything else is added to it.
		PrintPanel.fillFramedPanel(true, pallet, "Pallet Analysis", this);

		add(pallet.getPalletDesign().createDetailPanel(10, true));

		// Chart and summary side-by-side
		Sizes sizes;
		JPanel pairPanel = new JPanel(new GridLayout(1, 2));
		pairPanel.setBackground(Color.white);
		// A stack height above 1 gives a 600 x 191 pair, otherwise 600 x 224; preferred and
		// maximum are both set so the pair keeps that size.
		if (1 < stackHeight) sizes = new Sizes(600, 191);
		else sizes = new Sizes(600, 224);
		pairPanel.setPreferredSize(sizes.dimension());
		pairPanel.setMaximumSize(sizes.dimension());

		// initViewPanel creates viewPanel, which the next line needs.
		initViewPanel();
		viewPanel.add(viewDocument, BorderLayout.CENTER);
		pairPanel.add(viewPanel);
		
		summaryPanel = new JPanel();
		summaryPanel.setLayout(new BoxLayout(summaryPanel, BoxLayout.X_AXIS));
		summaryPanel.setBackground(Color.WHITE);

		// Blank labels at both ends and glue between the columns centre the label and value
		// columns across the summary box.
		summaryPanel.add(new JLabel(" "));
		summaryPanel.add(Box.createHorizontalGlue()); // Centered box

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
		labelPanel.setBackground(Color.WHITE);

		labelPanel.add(Box.createVerticalGlue());
		summaryHeader = new JLabel();
		summaryHeader.setText("Analysis Summary");
		summaryHeader.setFont(FontFactory.create("Dialog", FontFactory.BOLD, 14));
		summaryHeader.setBackground(Color.WHITE);
		labelPanel.add(summaryHeader);
		labelPanel.add(Box.createVerticalGlue());

		payloadLabel = new JLabel();
		payloadLabel.setText("Required Payload:");
		payloadLabel.setBackground(Color.WHITE);
		labelPanel.add(payloadLabel);
		labelPanel.add(Box.createVerticalGlue());

		maxSafeLoadLabel = new JLabel();
		maxSafeLoadLabel.setText("Predicted Maximum Safe Load:");
		maxSafeLoadLabel.setBackground(Color.white);
		labelPanel.add(maxSafeLoadLabel);
		labelPanel.add(Box.createVerticalGlue());

		JLabel variabilityHeader = new JLabel("Load Variability:");
		variabilityHeader.setBackground(Color.white);
		labelPanel.add(variabilityHeader);
		labelPanel.add(Box.createVerticalGlue());

		summaryPanel.add(labelPanel);
		summaryPanel.add(Box.createHorizontalGlue()); // Centered box

		JPanel valuePanel = new JPanel();
		valuePanel.setLayout(new BoxLayout(valuePanel, BoxLayout.Y_AXIS));
		valuePanel.setBackground(Color.WHITE);
		valuePanel.add(Box.createVerticalGlue());

		JLabel valueHeader = new JLabel();
		valueHeader.setText(" ");
		valueHeader.setFont(FontFactory.create("Dialog", FontFactory.BOLD, 14));
		valueHeader.setBackground(Color.WHITE);
		valuePanel.add(valueHeader);
		valuePanel.add(Box.createVerticalGlue());

		valueLabel = new JLabel();
		// Total load formatted by Mass.format in the units in force now.
		valueLabel.setText(Mass.format(1, 0, pallet.getTotalLoadValue()));
		valuePanel.add(valueLabel);

		valuePanel.add(Box.createVerticalGlue());
		variabilityLabel = new JLabel();
		variabilityLabel.setBackground(Color.white);
		variabilityLabel = pallet.buildStatusLabel();
		valuePanel.add(variabilityLabel);
		valuePanel.add(Box.createVerticalGlue());

		// The pallet name goes last in the value column.
		JLabel namePanel = new JLabel(pallet.getPalletName());
		namePanel.setBackground(Color.white);
		valuePanel.add(namePanel);

		valuePanel.add(Box.createVerticalGlue());

		summaryPanel.add(valuePanel);
		summaryPanel.add(Box.createHorizontalGlue()); // Centered box

		summaryPanel.add(new JLabel(" "));

		AppUtils.setDefaultMatteBorder(4, summaryPanel);
		summaryPanel.setPreferredSize(Sizes.of(300, 180));

		pairPanel.add(summaryPanel);

		add(pairPanel);

		JPanel subHeader = PrintPanel.createLabelBar(10, "Analysis");

		subHeader.setMaximumSize(Sizes.of(800, 22));

		add(subHeader);

		// Heading row plus one row per sorted layer, built by buildComponentTable.
		JPanel tablePanel = buildComponentTable();
		tablePanel.setMinimumSize(Sizes.of(550, 199));

		add(tablePanel);

		PalletDesignPanel design = pallet.getPalletDesign();
		add(AppUtils.createLabeledPanel(" Forktine spacing = " +
				Millimeter.formatLength(design.getSideDepth()) +
				",  length = " + Millimeter.formatLength(design.getDeckHeight()) +
				",  and width = " + Millimeter.formatLength(design.getDeckWidthValue()), 2));

		add(new DisclaimerPanel());

		// Page sizing is applied after every child has been added.
		setPageSize(true);
		
		// The chart is shrunk to 95% and set animating once it sits in the layout.
		viewDocument.scaleBy(0.95);
		viewDocument.setAnimating(true);
	}

	/**
	 * Builds a grid of layerCount + 1 rows by 4 columns: a heading row, then one row per layer
	 * number from getSortedLayers. When that returns null, only the heading row is built. Span
	 * texts are written into the static label arrays before the loop because fillTableRow reads
	 * them. For example, layers {1, 5} give rows for "Racked Across Length" and "Stacked N High".
	 */
	private JPanel buildComponentTable()
	{
		int[] layers = pallet.getSortedLayers();
		int layerCount = 0;
		if (layers != null) layerCount = layers.length;

		JComponent[][] components = new JComponent[layerCount + 1][4];
		JComponent[] c = components[0];

		c[0] = new BorderedComponent(storageHeader,
				LoadScreenHelper.fontBold12.font());

		// Unit text follows UnitField at build time, so a later unit change needs a new panel.
		String unitText = UnitField.isMetric() ? "kg)" : "lbs)";
		System.arraycopy(predictedLoadLabels, 0, this.safeLoadRow, 0,
				this.safeLoadRow.length);
		this.safeLoadRow[1] += unitText;
		c[1] = new BorderedComponent(this.safeLoadRow,
				LoadScreenHelper.fontBold12.font());

		unitText = UnitField.isMetric() ? "mm)" : "in)";
		System.arraycopy(deflectionLabels, 0, this.deflectionRow, 0,
				this.deflectionRow.length);
		this.deflectionRow[1] += unitText;
		c[2] = new BorderedComponent(this.deflectionRow,
				LoadScreenHelper.fontBold12.font());

		c[3] = new BorderedComponent("Critical Members",
				LoadScreenHelper.fontBold12.font());

		// Sized to match the grid so fillTableRow writes from row 0 upward; with layers {1, 5} it
		// writes rows 0 and 1 and leaves the last row null.
		summaryTable = new String[layerCount + 1][4];
		summaryRow = 0;

		racksAcrossLength[1] = "Span = " + Millimeter.formatLength(
				pallet.getStackingLoad());
		racksAcrossWidth[1] = "Span = " + Millimeter.formatLength(
				pallet.getStackingWeight());
		perimeterRack[1] = pallet.getFrontSpanText();
		cornerRack[1] = pallet.getBackSpanText();

		for (int item = 0; item < layerCount; item++)
		{
			int index = layers[item];
			// Layer 5 uses stackedHigh, so its text is set from the current stackHeight, e.g. 3
			// gives "Stacked 3 High".
			if (index == 5) stackedHigh[0] = "Stacked " + this.stackHeight + " High";
			// components[item + 1] skips the heading row.
			fillTableRow(rowLabels[index],
					pallet.buildLayerLabels(index),
					components[item + 1]);
		}

		return AppUtils.createGridPanel(components);
	}

	/**
	 * Puts the label cell and then each value label into one grid row, and records label[0] and
	 * each value's text in the next summaryTable row. A row has four cells, so value may hold at
	 * most three labels or the copy throws ArrayIndexOutOfBoundsException.
	 */
	private static void fillTableRow(String[] label, JLabel[] value,
			JComponent[] c)
	{
		c[0] = new BorderedComponent(label, 
				LoadScreenHelper.fontBold12.font());

		summaryTable[summaryRow][0] = label[0];

		for (int item = 0; item < value.length; item++)
		{
			c[item + 1] = value[item];
			summaryTable[summaryRow][item + 1] = ( (JLabel) c[item + 1]).getText();
		}
		summaryRow++;
	}

	/**
	 * Starts the analysis in a background worker and shows the results when done.
	 * @param message dialog that receives the analysis results
	 * @param analysisButton button passed to the results panel
	 * @param printButton button passed to the analysis section panels
	 * @param panel the content panel that receives the results
	 */
	public final void runAnalysis(final PalletReportPanel message, final JButton analysisButton,
			final JButton printButton, JPanel panel)
	{
		// Stored for showResults, which replaces its contents once the worker is done.
		contentPanel = panel;
		// The worker runs off the event thread; execute returns at once.
		AnalysisWorker worker = new AnalysisWorker(this, analysisButton, message, printButton);
		worker.execute();
	}

	/**
	 * The texts are written in the units in force when the panel is built, so a unit change shows
	 * a new analysis in its place.
	 */
	public void refresh()
	{
		pallet.openPanel(new AnalysisPanel(pallet));
	}

	/**
	 * Replaces the content panel's contents with the results panel.
	 */
	public final void showResults()
	{
		// resultPanel must already be set, which done does before calling here; updateUI then
		// refreshes the swapped contents.
		contentPanel.removeAll();
		contentPanel.add(resultPanel, BorderLayout.CENTER);
		contentPanel.updateUI();
	}

	/**
	 * Switches back to the normal view and passes the button on to the dialog.
	 */
	public final void finish(PalletReportPanel dialog, JButton printButton)
	{
		// Leaves the page layout before handing printButton to the dialog as its action source.
		switchView(false);
		dialog.handleAction((Object) printButton);
	}
}
