package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.lanbelor.GenericLoad;
import app.lanbelor.PanelModel;
import app.design.PalletDesigner;
import app.geometry.ComponentBoards;
import app.geometry.WrapPanel;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import format2.UnitField;
import geom.ImageLoader;
import geom.Sizes;
import app.pallet2.Term;

/**
 * Panel where the parameters of a stretch wrapped application are set.
 * 
 * @see app.geometry.WrapPanel
 * @see app.gui.SpecificationPanels
 */
public final class StretchWrapPanel extends JPanel implements 
FocusListener, ActionListener, MouseListener {
	
	/* Fields which store the appearance of the panel */
	private JPanel topPanel = LoadScreenHelper.createFramedPanel();
	private JPanel centerPanel = new JPanel(new BorderLayout());
	private ModeTab[] options = null;
	
	/* The underlying model for the user interface. */
	private WrapPanel model;

	/* The wizard which is running the current instance of the layout procedure. */
	private PalletDesigner wizard;
	
	/* Components of the panel */
	private JLabel titleLabel = LoadScreenHelper.titleLabel
	("Stretch Wrap Application Parameters");
	private JPanel contentPanel = new JPanel();
	private JButton viewButton = new JButton("View Stretch Wrapping");
	private JButton urlButton = new JButton
	("https://www.highlightportal.com/tools/cost-of-film");
	private JComboBox layerCombo;
	private double[] layerHeights;

	private static Term containmentNote = Term.create
	("Containment force recommendations for your unit load design can be found here:", 
			"Introduction to website specializing in stretch wrap");
	private static Term vellaNoNote = Term.create
	("Then Best Load\u2122 can be used to design a stretch film application "
			+ "that meets your requirements below:", 
			"Relates Best Load to stretch wrap website.");
	
	/**
	 * Creates the panel allowing users to set parameters 
	 * for a stretch wrapped application.
	 * @param w the highest level wizard coordinating the overall layout process.
	 * @param m the underlying model for the user interface.
	 */
	public StretchWrapPanel (PalletDesigner w, WrapPanel m) {

		/* Configures the model */
		model = m;
		// Brings the wrap model up to date before buildLayerOptions reads stretchOffset from it.
		model.adjustStretchWrap ();
		wizard = w;
		// Must run after model and wizard are set, because it reads both. It also creates
		// layerCombo, which the Setup Parameters panel adds further down.
		buildLayerOptions ();
		
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		
		/* Adds button listeners */
		viewButton.addActionListener(this);
		urlButton.addActionListener(this);
		
		/* Creates the header for the stretch wrap layout process */
		JPanel leftPanel = new JPanel();
		PanelModel tool = w.resetPallet ();
		tool.isSelected(6);
			
		/* Generic loads show fixed tabs; other modes show the step tabs */
		if (tool instanceof GenericLoad) {
			// An empty array keeps options non-null, since mousePressed passes it to
			// handleTabClick.
			options = new ModeTab[0];
			final ModeTab[] tabs = {new ModeTab("General Purpose"), new ModeTab("Stabilizers")};
			for(ModeTab t: tabs){
				t.setTabFill(true);
				t.setTextBlack(true);
				leftPanel.add(t);
			}
		
			leftPanel.setBackground(LoadScreenHelper.lightGray);
		} else {
			options = LoadScreenHelper.addStepTabs (-1, tool, leftPanel, this);
		}
		
		/* Adds tabs for alternative interfaces */
		JPanel rightPanel = new JPanel();
		LoadScreenHelper.addModeTabs(this, true, rightPanel);
		topPanel.add(leftPanel, BorderLayout.WEST);
		topPanel.add(rightPanel, BorderLayout.EAST);
		
		/* Configures the main body of the panel */
		centerPanel.setBackground(Color.WHITE);
		centerPanel.add(titleLabel, BorderLayout.NORTH);
		centerPanel.add(contentPanel, BorderLayout.CENTER);	
		
		/* Adds components to the sidebar for the specific mode of 
		 * unit load design being employed */
		JPanel leftSide;
		if(tool instanceof GenericLoad){
			leftSide = createGenericSidebar((GenericLoad) tool);
		}else{
			leftSide = LoadScreenHelper.createDefaultSidebar (w);
		}
		
		/* Adds text information to the center of the panel */
		contentPanel.setBackground(Color.WHITE);		
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));		
		contentPanel.add(Box.createVerticalGlue());
		contentPanel.add(createContainmentNote (this));
		contentPanel.add(Box.createVerticalGlue());

		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		p.add(Box.createHorizontalGlue());
		// Film roll parameters
		JPanel pf = createTitledPanel("Roll Parameters", 320, 230);
		StretchWrapPanel.addWithGlue(model.stretchWidth, pf);		
		StretchWrapPanel.addWithGlue(model.filmNetWeight, pf);		
		StretchWrapPanel.addWithGlue(model.rollLength, pf);	
	 
		StretchWrapPanel.addWithGlue(model.stretchedRatio, pf);	
		// Refreshes the estimate so its label shows current values when first displayed.
		model.updateEstimate ();
		StretchWrapPanel.addWithGlue(model.estimateLabel, pf);

		p.add(pf);
		p.add(Box.createHorizontalGlue());
		
		JPanel pl = createTitledPanel("Setup Parameters", 320, 230);		
		StretchWrapPanel.addWithGlue(model.filmTension, pl);
		
		pl.add(SpecificationPanels.centeredRow
				(new JLabel("Initial attaching location for wrapping")));
		StretchWrapPanel.addWithGlue(layerCombo, pl);
		StretchWrapPanel.addWithGlue(model.stretchPastTop, pl);
		StretchWrapPanel.addWithGlue(model.stretchBelowTop, pl);
		
		// The cast requires carriageMove to be a JComponent at runtime, otherwise a
		// ClassCastException is thrown.
		pl.add(SpecificationPanels.centeredRow ((JComponent) model.carriageMove));
		
		JLabel labelInc = new JLabel("Vertical distance between top and bottom");
		labelInc.setForeground(Color.gray);
		pl.add(SpecificationPanels.centeredRow (labelInc));
		
		JLabel label1 = new JLabel("film carriage positions during wrapping.");
		label1.setForeground(Color.gray);
		pl.add(SpecificationPanels.centeredRow (label1));
		pl.add(Box.createVerticalGlue());
		p.add(pl);
		
		p.add(Box.createHorizontalGlue());
		
		JPanel pt = createTitledPanel("Wrapping Pattern", 320, 230);
		StretchWrapPanel.addWithGlue(model.wrapCycles, pt);		

		JPanel p2 = createPatternPanel ();
		StretchWrapPanel.addWithGlue(p2, pt);					
		p.add(pt);
		p.add(Box.createHorizontalGlue());
		contentPanel.add(p);
    	// BoxLayout shares spare space evenly among glue, so two glue components give this gap
    	// twice the share.
    	contentPanel.add(Box.createVerticalGlue());
    	contentPanel.add(Box.createVerticalGlue());
		
		JComponent statusDisplay = createResultsSection (this);
    	contentPanel.add(statusDisplay);
    	contentPanel.add(Box.createVerticalGlue());
    	contentPanel.add(Box.createVerticalGlue());
    	
    	JPanel pi = new JPanel ();
    	pi.setBackground(Color.WHITE);
    	pi.setLayout(new BoxLayout(pi, BoxLayout.X_AXIS));
    	pi.add(Box.createHorizontalGlue());
    	pi.add(new JLabel("Forces on the corners:"));
    	// Needs at least four step labels, one for each corner.
    	for(int i=0;i<4;i++){
    		pi.add(new JLabel("  "));
    		pi.add(model.stepLabels[i]);
    	}
    	pi.add(Box.createHorizontalGlue());
    	contentPanel.add(pi);

		contentPanel.add(SpecificationPanels.centeredRow (model.statusLabel));
		contentPanel.add(Box.createVerticalGlue());
		contentPanel.add(SpecificationPanels.centeredRow (viewButton));
    	contentPanel.add(Box.createVerticalGlue());
    	add(topPanel, BorderLayout.NORTH);
    	add(leftSide, BorderLayout.WEST);
    	add(centerPanel, BorderLayout.CENTER);    	
    }
	
	/**
	 * Calculates the valid layer heights to use as the initial height of stretch wrap grip.
	 */
	private void buildLayerOptions () {
		
		/* Extracts configuration information from the plan and modeling tool */
		int layers = wizard.getLayerCount ();
		// Two entries come before the layers: under the pallet and under the top quanenor. With 4
		// layers there are 6 entries, ending in "Under 4th layer". The layer count must be at
		// least 1, or the writes to index 2 fail.
		String[] layerNames = new String[layers + 2];
		layerHeights = new double[layerNames.length];
		int i = 3;
		layerNames[0] = "Under Pallet".intern();
		layerNames[1] = "Under Top Quanenor".intern();
		layerNames[2] = "Under 1st layer".intern();
		// Heights are 0, the overhang minus the quanenor thickness, the overhang, then one block
		// height more per further layer. For example, overhang 5, thickness 0.75 and block height
		// 10 give 0, 4.25, 5, 15, 25.
		layerHeights[2] = wizard.getPalletHeight ();
		layerHeights[1] = layerHeights[2] - ComponentBoards.getQuanenorThickness();
		PanelModel tool = wizard.resetPallet ();
		double blockHeight = tool.getHeight();

		/* Generates the names for the options based on the provided configuration,
		 * and populates the available heights. */
		if (1 < layers) {			
			layerNames[3] = "Under 2nd layer".intern();
			layerHeights[i] = blockHeight + layerHeights[i - 1];
			i++;
			if (2 < layers) {
				layerNames[4] = "Under 3rd layer".intern();
				layerHeights[i] = blockHeight + layerHeights[i - 1];
				i++;				
				for(i = 5;i < layerNames.length;i++) {
					layerHeights[i] = blockHeight + layerHeights[i - 1];
					/* Index 2 is the first layer, so index i is layer i - 1 */
					layerNames[i] = ("Under ".intern() + (i - 1) + "th layer".intern());
				}
			}
		}
		
		/* Using the names for the layers, generates a drop down with the options 
		 * for initial grip heights. */
		layerCombo = new JComboBox<String>(layerNames);
		double design = model.stretchOffset.getValue ();
		// binarySearch needs layerHeights in ascending order. That holds while the overhang is at
		// least the quanenor thickness and the block height is not negative.
		i = Arrays.binarySearch(layerHeights, design);
		
		/* If the default design offset is not one of the standard options, 
		 * chooses the best available option */
		if (i < 0) {
			// Turns the negative result, -(insertion point) - 1, back into the insertion point.
			// With heights 0, 4.25, 5, 15, 25 and offset 12 the result is -4, giving 3. Since 12
			// is 7 above 5 but 3 below 15, index 3 is kept.
			i = - (1) - i;
			// Insertion points past the last index select the last option.
			if (layerHeights.length <= i) {
				i = layerHeights.length - 1;
			} else if ((i > 0) 
					&& ((design - layerHeights[i - 1]) < (layerHeights[i] - design))) {
				i--;
			}
		}
		// Index 0 is already the combo's default. The listener is added only afterwards, so this
		// selection does not reach actionPerformed and reset the offset.
		if (i > 0)
			layerCombo.setSelectedIndex(i);
		layerCombo.addActionListener(this);		
	}
	
	/**
	 * Creates the paragraph pointing to containment force recommendations.
	 * @param context the panel owning the link button.
	 * @return the note panel.
	 */
	private static JPanel createContainmentNote (StretchWrapPanel context) {
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setPreferredSize(Sizes.scaled(800, 60));
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(Box.createVerticalGlue());
		p.add(SpecificationPanels.centeredRow
				(new JLabel(StretchWrapPanel.containmentNote.getLabel ())));
		// urlButton belongs to the given panel, so this static helper needs that instance.
		p.add(SpecificationPanels.centeredRow (context.urlButton));
		p.add(Box.createVerticalGlue());
		p.add(SpecificationPanels.centeredRow
				(new JLabel(StretchWrapPanel.vellaNoNote.getLabel ())));
		p.add(Box.createVerticalGlue());

		return p;
	}
		
	/**
	 * Generates miscellaneous information along the bottom 
	 * @param panel the instance of the panel where this control is being added.
	 * @return miscellaneous information on stretch wrap application.
	 */
	private JComponent createResultsSection (StretchWrapPanel panel) {
		/* Generates labels containing information about the wrap. */
		
				JPanel statusDisplay =new JPanel ();
				statusDisplay.setPreferredSize(Sizes.scaled(300, 100));
				statusDisplay.setMaximumSize (Sizes.scaled(300, 100));
				statusDisplay.setLayout(new BoxLayout(statusDisplay, BoxLayout.Y_AXIS));
				statusDisplay.setBackground(Color.WHITE);
				statusDisplay.add(createLabeledRow 
					("Roll length in wrapping ", model.notesLabel));
				statusDisplay.add(createLabeledRow 
					("Film weight in wrapping ", model.rollLabel));
				statusDisplay.add(createLabeledRow 
					("Amount of load sides uncovered ", model.tensionLabel));
				statusDisplay.add(createLabeledRow 
					("Average # of film layers over load sides ", model.wrapLabel));
				statusDisplay.setBorder(new RoundedBorder(panel, Color.LIGHT_GRAY, 
						ImageLoader.scaleWidth(16), ImageLoader.scaleHeight(16)));

		return SpecificationPanels.centeredBox (statusDisplay);			
	}
	
	/**
	 * Generates a row in a GUI layout containing the given label and value fields
	 * @param text the text shown before the value.
	 * @param value the field shown after the text.
	 * @return a horizontal row of the given controls with glue to either side.
	 */
	private static Box createLabeledRow (String text, JLabel value) {
		final Box p = Box.createHorizontalBox ();
		p.add(Box.createHorizontalGlue());

		p.setBackground(Color.WHITE);
		p.add(new JLabel(text));
		p.add(value);
		p.add(Box.createHorizontalGlue());
		return p;
	}
	
	/**
	 * Creates a titled panel for wrap parameters
	 * @param s the title for the cell.
	 * @param width the width for the content panel.
	 * @param height the desired height for the content panel.
	 * @return the titled panel.
	 */
	private JPanel createTitledPanel (String s, int width, int height) {

		/* Generates a titled panel using a rounded border */
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		RoundedBorder rb = new RoundedBorder(this, Color.LIGHT_GRAY, 
				ImageLoader.scaleWidth(16), ImageLoader.scaleHeight(16));
		TitledBorder title = new TitledBorder (rb, s);
		title.setTitleJustification (TitledBorder.LEFT);
		title.setTitlePosition (TitledBorder.ABOVE_TOP);
		p.setBorder(title);
		
		/* Prepares the content panel within the titled panel */
		p.setPreferredSize(Sizes.scaled(width, height));
		p.setMaximumSize (Sizes.scaled(width, height));
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		p.add(Box.createVerticalGlue());

		return p;
	}

	private static void addWithGlue (JComponent c, JPanel p) {
		p.add(SpecificationPanels.centeredRow (c));
		p.add(Box.createVerticalGlue());		
	}
	
	private JPanel createPatternPanel () {

		JComboBox[] moves = model.moveCombos;
		UnitField[] angleInputs = model.rotationInputs;
		// One row per rotation input, with its move combo beside it. moveCombos needs at least as
		// many entries as rotationInputs.
		JPanel panelGrid = new JPanel(new GridLayout(angleInputs.length, 2));
		panelGrid.setBackground(Color.WHITE);
		for (int j = 0; j < angleInputs.length; j++) {
			panelGrid.add (moves[j]);
			angleInputs[j].setBackground(Color.WHITE);
			panelGrid.add(angleInputs[j]);
		}
		return panelGrid;
	}

	@Override
	public final void focusGained(FocusEvent e) {}

	@Override
	public final void focusLost(FocusEvent e) {}

	@Override
	public final void mouseClicked(MouseEvent e) {}

	@Override
	public final void mouseEntered(MouseEvent e) {}

	@Override
	public final void mouseExited(MouseEvent e) {}

	@Override
	public final void mousePressed(MouseEvent e) {
		Object o = e.getSource();
		// The empty branch means handleTabClick has fully dealt with a step tab press.
		if (LoadScreenHelper.handleTabClick(wizard, o, options)) {
			
		} else if (LoadScreenHelper.selectCustomTab (wizard, o)) {
			StabilizerPanel sp = new StabilizerPanel (this.wizard);
			wizard.openPanel(sp);
		} else if (o == LoadScreenHelper.modesTab) {
			StabilizerPanel sp = new StabilizerPanel (this.wizard);
			wizard.openPanel(sp);
		}
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {
	}
	
	/**
	 * Responds to various events occurring on the GUI controls contained within
	 * this panel.
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource ();
		if (source == viewButton) {
			this.wizard.notifyReset();
		} else if (source == layerCombo) {
			
			/* Parses the height selected for the stretch wrap grip */
			double offset = layerHeights[layerCombo.getSelectedIndex()];		
			model.stretchOffset.resetValue (offset);
			// Recomputes the wrap so derived values follow the new grip height.
			model.adjustStretchWrap ();
		} else if (source == urlButton) {
			/* Opens a web browser to the URL where stretch wrap tools may be found */
			try {
				// When the desktop or browsing is unsupported, the press does nothing.
				if (Desktop.isDesktopSupported()) {
					
					/* Locates the desktop, which is used to launch a web browser */
					Desktop desktop = Desktop.getDesktop();
					if (desktop.isSupported(Desktop.Action.BROWSE)) {						
						// The button text doubles as the address, so relabelling the button
						// changes the destination. Text that is not a valid URI makes URI.create
						// throw IllegalArgumentException, which is not caught here.
						desktop.browse(URI.create (urlButton.getText ()));
					}
				}         
			} catch (IOException e) {
				// A failed browser launch is only printed, and the panel stays as it was.
				e.printStackTrace();
			}
		}
	}

	/** The summary and inputs of a general purpose load, the sidebar it keeps on this screen and the containment screen. */
	static JPanel createGenericSidebar(GenericLoad gs) {
		GridBagConstraints c = new GridBagConstraints();
		JPanel leftSide = LoadScreenHelper.createSummaryPanel (gs, c);
		// The length input takes whatever row c holds after createSummaryPanel. The inputs
		// that follow fill rows 3 to 6.
		leftSide.add(gs.getLengthInput(),c);
		c.gridy = 3;
		leftSide.add(gs.getWidthInput(),c);
		c.gridy = 4;
		leftSide.add(gs.getHeightInput(),c);
		c.gridy = 5;
		// stackLimitInput is static, so one component is shared. Swing removes it from any
		// earlier parent when it is added here.
		leftSide.add(GenericLoad.stackLimitInput,c);
		c.gridy = 6;
		leftSide.add( gs.getLoadInput(),c);
		return leftSide;
	}
}
