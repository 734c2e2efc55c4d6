/*
 * Builds the block input screen of the unit load wizard. The constructor takes the block model
 * from the wizard, makes it the current layout, and lays out a header of step and mode tabs, a
 * sidebar, and a scrolling list with length, width, height and weight fields next to the wizard's
 * load fields. actionPerformed moves to the interlock screen on "Next" or back to the package menu
 * on "Back". Either way checkOverhang runs before openPanel. mousePressed sends tab clicks through
 * LoadScreenHelper, using the options array that the constructor filled.
 */
package layout2;

import java.awt.BorderLayout;
import java.awt.Color;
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

import app.lanbelor.RectangularSolid;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;
import geom.Sizes;

/**
 * Input screen for the dimensions and weight of blocks in a unit load.
 */
public final class BlockPanel extends JPanel implements 
	ActionListener, MouseListener {
	
	private JPanel topPanel = LoadScreenHelper.createFramedPanel();
	private JPanel listPanel = new JPanel();
	private JPanel itemsPanel = new JPanel();
	private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane (itemsPanel);
	private JLabel dimensionsLabel = new JLabel("Dimensions:");
	private JLabel titleLabel = LoadScreenHelper.titleLabel("Blocks");
	private RectangularSolid block = null;
	private PalletDesigner wizard = null;
	/**
	 * Stays null until the constructor fills it. mousePressed reads index 1, so addStepTabs must
	 * return at least two tabs.
	 */
	private ModeTab[] options = null;

	/**
	 * Constructs the block panel and all of its components as part of the unit load
	 * design wizard.
	 * @param w the wizard managing the unit load design procedure.
	 */
	public BlockPanel (final PalletDesigner w) {
		
		/* Constructs the interface and links to the underlying model for blocks */
		wizard = w;
		// The cast needs selectLayout("Block") to return a RectangularSolid; any other type throws
		// ClassCastException here.
		block = (RectangularSolid) wizard.selectLayout ("Block");
		// Read before setLayout so the mode tabs built below reflect the model's existing
		// selection.
		boolean customMode = block.isSelected(1);
		wizard.setLayout(block);
		wizard.setSelectedGroup(null, 2);
		this.setBackground(Color.WHITE);
		this.setPreferredSize(Sizes.scaled(500, 500));
		this.setLayout(new BorderLayout());
		listPanel.setBackground(Color.WHITE);
		listPanel.setPreferredSize(Sizes.scaled(500, 500));
		listPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    	listPanel.setLayout (new BorderLayout());
		itemsPanel.setBackground(Color.WHITE);
		itemsPanel.setLayout(new GridBagLayout());		
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel leftPanel = new JPanel();
		// Step index 0 is passed, as in the bag screen. This panel listens to the tabs, so their
		// clicks reach mousePressed.
		options = LoadScreenHelper.addStepTabs (0, block, leftPanel, this);
		
		/* Adds tabs for alternative interfaces */
		JPanel rightPanel = new JPanel();
		LoadScreenHelper.addModeTabs(this, customMode, rightPanel);
		topPanel.add(leftPanel,BorderLayout.WEST);
		topPanel.add(rightPanel,BorderLayout.EAST);
		final JPanel pp = new JPanel();
		pp.setPreferredSize(Sizes.scaled(650, 150));		
		pp.setLayout(new BoxLayout(pp, BoxLayout.Y_AXIS));		
		pp.add(Box.createVerticalGlue());
		pp.add (dimensionsLabel);
		pp.add(SpecificationPanels.threeFieldRow
				(block.getLengthInput(), block.getWidthInput(), block.getHeightInput()));
		pp.add(Box.createVerticalGlue());
		pp.add(Box.createVerticalGlue());
		pp.add(SpecificationPanels.centeredRow (block.getWeightInput()));
		pp.add(Box.createVerticalGlue());		
		
		// The block fields in pp are wrapped together with the wizard's shared load, maximum,
		// layers and height fields. The value returned by setMaxLoadsEnabled(true) is passed as
		// the last argument.
		itemsPanel.add(new SpecificationPanels(pp, "Blocks", 
				wizard.getDesiredLoadField(), wizard.getMaximumField(), 		
				wizard.getLayersField(), wizard.getHeightRequirementField(),
				wizard.setMaxLoadsEnabled (true)));
		listPanel.add(titleLabel,BorderLayout.NORTH);		
		listPanel.add(scrollPane,BorderLayout.CENTER);				
		add(topPanel,BorderLayout.NORTH);
		add(LoadScreenHelper.createDefaultSidebar (wizard),BorderLayout.WEST);
		add(listPanel,BorderLayout.CENTER);
	}
	
	/**
	 * Responds to next and back button events in the user interface, such as
	 * returning to the package menu.
	 * @param e the action event that the panel responds to.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e){
		if(e.getActionCommand() == "Next") {			
			final InterlockPanel ip = new InterlockPanel (wizard);
			wizard.checkOverhang();
			wizard.openPanel(ip);					
		} else if (e.getActionCommand() == "Back") {
			// In this branch the overhang check runs before the package menu is constructed. In
			// the Next branch it runs after the interlock panel is built.
			wizard.checkOverhang();
			PackageMenu pm = new PackageMenu(wizard);
			wizard.openPanel(pm);
		}
	}

	@Override
	public final void mouseClicked(final MouseEvent e) {}
	
	@Override
	public final void mouseEntered(final MouseEvent e) {}

	@Override
	public final void mouseExited(final MouseEvent e) {}

	/**
	 * Press events are used rather than clicks, so the other mouse callbacks stay empty.
	 */
	@Override
	public final void mousePressed(final MouseEvent e) {
		Object source = e.getSource();
		
		// A press on the custom tab is handled as if the second step tab had been pressed.
		if(LoadScreenHelper.selectCustomTab(wizard, source)) {
			source = options[1];
		}
		// Nothing more is needed once the helper has handled a step or mode tab. Only an unhandled
		// press on the shared modes tab opens the details view.
		if (LoadScreenHelper.handleTabClick(wizard, source, options)) {
			
		} else if (source == LoadScreenHelper.modesTab) {
			wizard.openDetails();
		}
	}
				
	@Override
	public final void mouseReleased(final MouseEvent e) {}				
}
