package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import app.lanbelor.BagType;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.Sizes;

/**
 * Input screen for the dimensions and properties of bags in a unit load.
 */
public final class BagPanel extends JPanel implements 
 ActionListener, MouseListener {

	private JPanel topPanel = LoadScreenHelper.createFramedPanel();
	private JPanel listPanel = new JPanel();
	private JPanel itemsPanel = new JPanel();
	private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane (itemsPanel);
	private JLabel orientationLabel = new JLabel("Orientation:"), 
		stylesLabel = new JLabel("Styles:"), 
		materialsLabel = new JLabel("Materials:"),
		dimensionsLabel = new JLabel("Dimensions:");
	private GridBagConstraints constraints = new GridBagConstraints();
	private JLabel titleLabel = LoadScreenHelper.titleLabel("Bags");
	private BagType bag = null;
	private PalletDesigner wizard = null;
	private ModeTab[] options = null;

	/**
	 * Constructs the bag panel and all of its components as part of the unit load
	 * design wizard.
	 * @param w the wizard managing the unit load design procedure.
	 */
	public BagPanel(final PalletDesigner w){
		wizard = w;
		// The wizard's "Bag" layout must be a BagType, or the cast throws ClassCastException.
		bag = (BagType) wizard.selectLayout("Bag");
		boolean customMode = bag.isSelected(1);
		
		/* Configures the interface and the underlying model for bags */
		wizard.setLayout(bag);
		wizard.setSelectedGroup(null, 1);
		this.setBackground(Color.WHITE);
		this.setPreferredSize(Sizes.scaled(500,500));
		this.setLayout(new BorderLayout());
		listPanel.setBackground(Color.WHITE);
		listPanel.setPreferredSize(Sizes.scaled(500,500));
		listPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    	listPanel.setLayout(new BorderLayout());
		itemsPanel.setBackground(Color.WHITE);
		itemsPanel.setLayout(new GridBagLayout());		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Makes this panel the mouse listener of the shared modes tab, so mousePressed sees
		// presses whose source is modesTab.
		LoadScreenHelper.replaceMouseListener (LoadScreenHelper.modesTab, this);
    	scrollPane.setVerticalScrollBarPolicy(
    		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    	scrollPane.setHorizontalScrollBarPolicy(
    	    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	constraints.weightx = 1;
    	constraints.weighty = 1;
    	
		/* Arranges tab options, with sub-tabs based on the specific selection */
    	JPanel leftPanel = new JPanel();
		// options must hold at least two tabs, because mousePressed reads options[1].
		options = LoadScreenHelper.addStepTabs(
	    		0, bag, leftPanel, this);
		
		/* Generates the tabs associated for each of the major interface types 
		 * for this wizard */
		JPanel rightPanel = new JPanel();
		LoadScreenHelper.addModeTabs(this, customMode, rightPanel);
		topPanel.add(leftPanel,BorderLayout.WEST);
		topPanel.add(rightPanel,BorderLayout.EAST);

		/* Adds controls for the bag which defines the layout */
		JPanel pp = new JPanel();
		pp.setPreferredSize(Sizes.scaled(650,300));
		pp.setLayout(new BoxLayout(pp, BoxLayout.Y_AXIS));
		pp.add(Box.createVerticalGlue());
		pp.add (dimensionsLabel);
		pp.add(SpecificationPanels.threeFieldRow
				(bag.getLengthInput(), bag.getWidthInput(), bag.getHeightInput()));
		pp.add(Box.createVerticalGlue());
		pp.add (Box.createVerticalGlue());		
		pp.add(SpecificationPanels.twoFieldRow
				(bag.getFilledWeightInput(), bag.getEmptyWeightInput()));
		pp.add(Box.createVerticalGlue());
		pp.add (Box.createVerticalGlue());

		/* Adds the orientation selection */
		JPanel orientationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		orientationPanel.setBackground(Color.WHITE);
		orientationPanel.add(orientationLabel);
		orientationPanel.add(bag.getOrientationBox());
		pp.add(orientationPanel);
		pp.add(Box.createVerticalGlue());
		
		/* Selects the bag style */
		JPanel stylesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		stylesPanel.setBackground(Color.WHITE);
		stylesPanel.add(stylesLabel);
		stylesPanel.add(bag.getValveBox());
		pp.add(stylesPanel);
		pp.add(Box.createVerticalGlue());

		JPanel materialsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		materialsPanel.setBackground(Color.WHITE);
		materialsPanel.add(materialsLabel);
		materialsPanel.add(bag.getMaterialBox());
		pp.add(materialsPanel);
		pp.add(Box.createVerticalGlue());		
		itemsPanel.add(new SpecificationPanels(pp, "Bags", 
				wizard.getDesiredLoadField(), wizard.getMaximumField(), 
				wizard.getLayersField(), wizard.getHeightRequirementField(),
				wizard.setMaxLoadsEnabled(true)));
		listPanel.add(titleLabel,BorderLayout.NORTH);		
		listPanel.add(scrollPane,BorderLayout.CENTER);				
		add(topPanel,BorderLayout.NORTH);
		add(LoadScreenHelper.createDefaultSidebar (wizard),BorderLayout.WEST);
		add(listPanel,BorderLayout.CENTER);
	}
	
	/**
	 * Responds to next and back button events in the user interface, such as
	 * returning to the package menu or selecting new interlock solutions.
	 * @param e the action event that the panel responds to.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e){
		if(e.getActionCommand() == "Next"){
			// Sets the bag as the wizard's layout again before the overhang check and before
			// InterlockPanel is built.
			wizard.setLayout(bag);			
			wizard.checkOverhang();
			InterlockPanel ip = new InterlockPanel(wizard);
			wizard.openPanel(ip);
					
		}else if(e.getActionCommand() == "Back"){
			PackageMenu pm = new PackageMenu(wizard);
			wizard.checkOverhang();
			wizard.openPanel(pm);
		}
	}

	@Override
	public final void mouseClicked(final MouseEvent e) {}
	
	@Override
	public final void mouseEntered(final MouseEvent e) {}

	@Override
	public final void mouseExited(final MouseEvent e) {}

	@Override
	public final void mousePressed(final MouseEvent e) {
		Object source = e.getSource();
		
		if(LoadScreenHelper.selectCustomTab(wizard, source)) {
			// A custom tab press is redirected to the second step tab, so handleTabClick treats it
			// as that step.
			source = options[1];
		}
		// The empty branch means handleTabClick has already acted.
		if (LoadScreenHelper.handleTabClick(wizard, source, options)) {
			
		} else if (source == LoadScreenHelper.modesTab) {
			// Reached only for presses on the modes tab that no step tab claimed.
			wizard.openDetails();
		}
	}
				
	@Override
	public final void mouseReleased(final MouseEvent e) {}				
}
