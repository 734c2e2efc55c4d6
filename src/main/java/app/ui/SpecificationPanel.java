/*
 * Builds the printable specification page for the designer's current pallet model, and offers
 * static helpers that append labeled rows of dimensions, weights and text to a caller's panel. The
 * constructor lays anything out only in print-friendly mode. It takes the model from resetPallet
 * and puts its primary view in the view panel. It then stacks a style heading, a chart section,
 * the model's own details with an optional compression-stress row, and a disclaimer. Corrugated
 * box models get a summary panel beside the view instead of the stress row.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;
import app.design.PalletDesigner;
import app.layout2.SceneSampler;
import app.gui.LoadScreenHelper;
import app.gui.SpecificationPanels;
import app.license.AppUtils;
import format2.Mass;
import format2.Millimeter;
import format2.Pressure;
import geom.FontFactory;
import geom.Sizes;
import ui3.PageLayoutPanel;

public final class SpecificationPanel extends PageLayoutPanel
{
	/**
	 * Holds the view panel, plus the summary panel for corrugated box models; stays null when the
	 * page is not print-friendly.
	 */
	private JPanel chartPanel = null;
	private PalletDesigner spec = null;
	/**
	 * The model from resetPallet whose primary view fills viewPanel; stays null when the page is
	 * not print-friendly.
	 */
	private PanelModel product = null;
	
	public SpecificationPanel(boolean isPrintFriendly,PalletDesigner aSpec)
	{
		super();
		
		setLayout(new BorderLayout());
		spec = aSpec;
		// Without print-friendly mode the constructor returns here, leaving an empty panel with
		// only its layout and spec set; the rest of the body therefore always runs with
		// printFriendly true.
		if(isPrintFriendly)
		{
			product = spec.resetPallet();
			// initViewPanel must run before the primary view is added, and viewPanel is later
			// placed inside chartPanel.
			initViewPanel();
			viewDocument = product.getPrimaryView();
			viewPanel.add(viewDocument,BorderLayout.CENTER);
		}
		else return;
		boolean printFriendly = isPrintFriendly;
		JPanel rootPanel = this;
		SpecificationPanel panel0 = this;
		PalletDesigner designer = panel0.spec;
		// resetPallet is called again for the title and for the style row, so those use its
		// results rather than the product field.
		PrintPanel.fillFramedPanel(printFriendly,designer,designer.resetPallet().getNameText() + " Specification",rootPanel);
		JPanel panel = new JPanel();
		// The vertical glue above and below keeps the style label
		// centered vertically.
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.setBackground(Color.WHITE);
		panel.setPreferredSize(Sizes.dimension(600,30));
		AppUtils.setDefaultMatteBorder(8,panel);
		panel.add(Box.createVerticalGlue());
		PanelModel pallet = panel0.spec.resetPallet();
		JLabel styleLabel = new JLabel(pallet.getStyleName());
		styleLabel.setFont(FontFactory.createFont("Dialog",FontFactory.titleStyle,16));
		panel.add(SpecificationPanels.centeredRow(styleLabel));
		panel.add(Box.createVerticalGlue());
		rootPanel.add(panel);
		// Corrugated box models show the view and their summary side by side in two equal columns;
		// other models give the view the whole chart area.
		if(pallet instanceof CorrugatedBoxPanel)
		{
			panel0.chartPanel = new JPanel(new GridLayout(1,2));
			panel0.chartPanel.setBackground(Color.white);
			panel0.chartPanel.setPreferredSize(Sizes.dimension(600,300));
			AppUtils.setDefaultMatteBorder(10,panel0.chartPanel);
			panel0.chartPanel.add(panel0.viewPanel);
			panel0.chartPanel.add(((CorrugatedBoxPanel)pallet).buildSummaryPanel());
		}
		else
		{
			panel0.chartPanel = new JPanel(new BorderLayout());
			panel0.chartPanel.setPreferredSize(Sizes.dimension(600,300));
			AppUtils.setDefaultMatteBorder(10,panel0.chartPanel);
			panel0.chartPanel.add(panel0.viewPanel,BorderLayout.CENTER);
		}
		rootPanel.add(panel0.chartPanel);
		JPanel panel1 = new JPanel();
		panel1.setBackground(Color.WHITE);
		panel1.setLayout(new BoxLayout(panel1,BoxLayout.Y_AXIS));
		panel1.add(Box.createVerticalGlue());
		// The model adds its own detail rows between two glues, which centers them vertically.
		pallet.attachPanel(panel1);
		panel1.add(Box.createVerticalGlue());
		if(!(pallet instanceof CorrugatedBoxPanel))
		{
			JLabel stress = new JLabel("N/A");
			SceneSampler sampler = panel0.spec.getLayoutFactory().getSelectedLayout();
			// Without a selected layout the stress stays N/A; otherwise trace runs on the
			// designer, with a flag that is true when the designer is not dirty, and only then is
			// the coverage score read and formatted as a pressure.
			if(sampler != null)
			{
				sampler.trace(panel0.spec,!panel0.spec.isDirty());
				double stressVal = sampler.coverage.getScore();
				stress = new JLabel(Pressure.format(1,1,stressVal));
			}
			stress.setFont(LoadScreenHelper.fontPlain12.get());
			Box stressPanel = SpecificationPanels.emptyRow();
			stressPanel.add(Box.createHorizontalGlue());
			stressPanel.add(new JLabel("Maximum Uniform Compression Stress: "));
			stressPanel.add(stress);
			stressPanel.add(Box.createHorizontalGlue());
			panel1.add(stressPanel);
			panel1.add(Box.createVerticalGlue());
		}
		rootPanel.add(panel1);
		rootPanel.add(new DisclaimerPanel());
		PrintPanel.setPortraitSize(printFriendly,panel0);
		applySizeTo(isPrintFriendly,rootPanel);
	}
	
	/**
	 * The value gets a leading space and a plain 12-point font while the label keeps its default
	 * font, so the pair reads as one line.
	 */
	public static JPanel createLabeledRow(String labelText, String valueText)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		panel.add(new JLabel(labelText));
		JLabel value = new JLabel(" " + valueText);
		value.setFont(FontFactory.createFont("Dialog",FontFactory.PLAIN,12));
		panel.add(value);
		return panel;
	}
	
	/**
	 * Unlike createLabeledRow, this takes the caller's label and changes that label's font in
	 * place.
	 */
	public static JPanel createLabelRow(String labelText, JLabel value)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		panel.add(new JLabel(labelText));
		value.setFont(FontFactory.createFont("Dialog",FontFactory.PLAIN,12));
		panel.add(value);
		return panel;
	}
	
	/**
	 * Appends two children to rootPanel: a centered header, then a row of Length, Width and Height
	 * pairs spread out by glue.
	 */
	public static void addDimensionsRow(String header, double length, double width, double height, JPanel rootPanel)
	{
		rootPanel.add(SpecificationPanels.centeredRow(new JLabel(header)));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		panel.add(Box.createHorizontalGlue());
		panel.add(createLabeledRow("Length: ",Millimeter.format(0,2,length)));
		panel.add(Box.createHorizontalGlue());
		panel.add(createLabeledRow("Width: ",Millimeter.format(0,2,width)));
		panel.add(Box.createHorizontalGlue());
		panel.add(createLabeledRow("Height: ",Millimeter.format(0,2,height)));
		panel.add(Box.createHorizontalGlue());
		rootPanel.add(panel);
	}
	
	/**
	 * labels and values are parallel arrays walked by labels.length: a shorter values array throws
	 * ArrayIndexOutOfBoundsException, extra values are ignored, and an empty labels array leaves
	 * only the header and a row holding one glue.
	 */
	public static void addLabeledValues(String header, String[] labels, double[] values, JPanel rootPanel)
	{
		rootPanel.add(SpecificationPanels.centeredRow(new JLabel(header)));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		panel.add(Box.createHorizontalGlue());
		for(int e = 0; e < labels.length; e++)
		{
			panel.add(createLabeledRow(labels[e],Millimeter.format(0,3,values[e])));
			panel.add(Box.createHorizontalGlue());
		}
		rootPanel.add(panel);
	}
	
	/**
	 * format is shown as plain text, not used as a pattern; vertical glue is appended after the
	 * row.
	 */
	public static void addTextRow(String labelText, String format, JPanel rootPanel)
	{
		Box panel = SpecificationPanels.emptyRow();
		panel.add(Box.createHorizontalGlue());
		panel.add(new JLabel(labelText));
		JLabel info = new JLabel(format);
		info.setFont(LoadScreenHelper.fontPlain12.get());
		panel.add(info);
		panel.add(Box.createHorizontalGlue());
		rootPanel.add(panel);
		rootPanel.add(Box.createVerticalGlue());
	}
	
	/**
	 * The row shows Empty before Filled, the reverse of the parameter order.
	 */
	public static void addWeightInformation(double filledWeight, double emptyWeight, JPanel rootPanel)
	{
		rootPanel.add(SpecificationPanels.centeredRow(new JLabel("Weight Information")));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		panel.add(Box.createHorizontalGlue());
		panel.add(createLabeledRow("Empty: ",Mass.format(2,2,emptyWeight)));
		panel.add(Box.createHorizontalGlue());
		panel.add(createLabeledRow("Filled: ",Mass.format(2,2,filledWeight)));
		panel.add(Box.createHorizontalGlue());
		rootPanel.add(panel);
		rootPanel.add(Box.createVerticalGlue());
	}
	
	/**
	 * Same row shape as addWeightInformation, but with a single weight and no header.
	 */
	public static void addWeightRow(double weight, JPanel rootPanel)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.setBackground(Color.WHITE);
		panel.add(Box.createHorizontalGlue());
		panel.add(createLabeledRow("Weight: ",Mass.format(2,2,weight)));
		panel.add(Box.createHorizontalGlue());
		rootPanel.add(panel);
		rootPanel.add(Box.createVerticalGlue());
	}
}
