/*
 * Holds the shared fonts, colours, paths and labels of the load-design screens, plus builders for
 * their tab rows and summary sidebar. The two mode tabs are created once at class load and reused.
 * Each call that adds them to a panel moves them there, and replaceMouseListener leaves only the
 * caller's listener on them. Step tabs are built fresh for each screen by addStepTabs, and
 * handleTabClick maps a click on one of them back to a designer panel by its index. The sidebar
 * builders pass one GridBagConstraints along, so createSidebar adds its rows where
 * createSummaryPanel stopped.
 */
package app.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.PanelModel;
import app.design.PalletDesigner;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import layout2.InterlockPanel;
import layout2.StabilizerPanel;

public final class LoadScreenHelper {

	public static FontFactory fontPlain12 = new FontFactory(FontFactory.FAMILY, 0, 12);
	
	public static FontFactory fontBold12 = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 12);
	
	public static FontFactory fontBold13 = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 13);
	
	public static FontFactory fontBold14 = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 14);

	public static FontFactory fontPlain13 = new FontFactory(FontFactory.FAMILY, 0, 13);
		
	public static FontFactory fontPlain14 = new FontFactory(FontFactory.FAMILY, 0, 14);

	public static FontFactory fontPlain16 = new FontFactory(FontFactory.FAMILY, 0, 16);

	public static FontFactory fontBold16 = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 16);

	public static FontFactory fontBold20 = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 20);

	public static FontFactory fontBold24 = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 24);

	public static FontFactory fontPlain11 = new FontFactory(FontFactory.FAMILY, 0, 11);

	// Column headers and the small buttons of the colouring screen.
	public static FontFactory headerFont;

	public static FontFactory smallFont;

	static {
		headerFont = new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 11);
		smallFont = new FontFactory(FontFactory.FAMILY, 0, 10);
		new FontFactory(FontFactory.FAMILY, FontFactory.BOLD, 10);
	}
	
	public static final Color darkGray = new Color(72, 72, 72);
	public static final Color lightGray = new Color(178, 178, 178);

	public static final String appTitle = Term.asIs("Best Load");
	public static final String appName = appTitle;
	
	/**
	 * This is the per-user data folder, named after the app title and placed under the home
	 * directory. It is not final, so it can be pointed elsewhere at run time.
	 */
	public static String appDataPath = System.getProperty("user.home") + File.separator + appTitle;
	/**
	 * The prefix ends in a forward slash, so relative resource paths such as the image paths below
	 * can be appended directly.
	 */
	public static final String workingDirPrefix = System.getProperty("user.dir") + "/";
	// The folder that the "data/..." image paths are relative to.
	public static final String dataRoot = workingDirPrefix;
	
	public static Term modesLabel = Term.create("Modes", "Short cut label used in shipping screens.");

	public static Term customizedLabel = Term.create("Customized Loads", "Short cut label used in shipping screens.");
	
	// toggles and buttons
	public static ModeTab modesTab;
	
	public static ModeTab customTab;

	public static final JLabel copyrightLabel = new JLabel("<html><center>&copy Copyright 2009 Example Software Ltd.</center></html>");
	
	static {
		new ModeTab(0, customizedLabel);
		// The mode 1 tab starts with the active fill, which its constructor sets, and draws its
		// point on the left. The mode 2 tab points right and starts unfilled.
		modesTab = new ModeTab(1, PalletTerms.Back);
		customTab = new ModeTab(2, PalletTerms.Next);
		
		final JLabel lbl1 = new JLabel(
				ImageLoader.loadIcon(workingDirPrefix + "data/G3/p_stacking.gif")
			);
		final JLabel lbl2 = new JLabel(
				ImageLoader.loadIcon(workingDirPrefix + "data/G3/p_stacking_0.gif")
			);
		
		final JLabel lbl3 = new JLabel(
				ImageLoader.loadIcon(workingDirPrefix + "data/G3/p_stabilizers.gif")
			);
		
		final JLabel lbl4 = new JLabel(
				ImageLoader.loadIcon(workingDirPrefix + "data/G3/p_stabilizers_0.gif")
			);

		copyrightLabel.setFont(FontFactory.getFont(FontFactory.FAMILY, FontFactory.PLAIN, 12));
	}
	
	public static JLabel titleLabel(final String title) {
		final JLabel lbl = new JLabel(title, JLabel.CENTER);
		lbl.setFont(FontFactory.getFont("Serif", FontFactory.BOLD, 36));
		return lbl;
	}

	public static JLabel headingLabel(int type, String label) {
		final JLabel lbl = new JLabel(label, JLabel.CENTER);
		lbl.setFont(FontFactory.getFont("Serif", FontFactory.BOLD, 21));
		return lbl;
	}
	
	public static boolean selectCustomTab(final PalletDesigner gui, final Object o) {
		// This is an identity comparison, so only the shared customTab instance counts. The
		// designer's layout fields are reset only when a designer is given.
		final boolean valid = (o == customTab);
		if (valid && gui != null) {
			gui.resetLayoutFields();
		}
		return valid;
	}
	
	public static void replaceMouseListener(JPanel panel, MouseListener listener) {
		//remove all current listeners
		MouseListener[] listeners = panel.getMouseListeners();
		// Every existing mouse listener is removed, not just one added earlier here. This stops
		// listeners from stacking when a screen re-adds the shared tabs.
		for (int i = 0; i < listeners.length; i++) {
			panel.removeMouseListener(listeners[i]);
		}
		panel.addMouseListener(listener);
	}
	
	public static void addModeTabs(MouseListener listener, boolean customMode, JPanel panel) {
		panel.setBackground(lightGray);
		// modesTab keeps whatever fill it already has; only customTab's fill follows customMode.
		replaceMouseListener(modesTab, listener);
		panel.add(modesTab);
		
		customTab.setFillActive(customMode);
		replaceMouseListener(customTab, listener);
		panel.add(customTab);
	}

	/**
	 * Same steps as addModeTabs; only the parameter order differs.
	 */
	public static void addModeTabsFlipped(boolean customMode, MouseListener listener, JPanel panel) {
		panel.setBackground(lightGray);
		replaceMouseListener(modesTab, listener);
		panel.add(modesTab);
		
		customTab.setFillActive(customMode);
		replaceMouseListener(customTab, listener);
		panel.add(customTab);
	}
	
	// splits the space left over after the given sizes into sizes.length + 1 gaps,
	// putting any remainder on the outer gaps
	public static int[] spreadRemainder(final int total, final int[] sizes) {
		// The gaps plus the sizes add back up to total. For example, 2 sizes give 3 gaps, and a
		// spare of 50 splits as 16 each with 2 left over, giving {17, 16, 17}.
		final int[] spread = new int[sizes.length + 1];
		int diff = total;
		for (int i = 0; i < sizes.length; i++) {
			diff -= sizes[i];
		}
		int eq = diff / spread.length;
		Arrays.fill(spread, eq);
		diff -= (eq * spread.length);
		// An odd remainder puts its extra pixel on the first gap, and the rest is halved onto both
		// ends. For example, 4 gaps and 7 spare give a base of 1, a remainder of 3, and {3, 1, 1,
		// 2}.
		if ((diff & 1) != 0) {
			spread[0]++;
		}
		eq = diff / 2;
		spread[0] += eq;
		spread[spread.length - 1] += eq;
		return spread;
	}
	
	//step tab switching
	public static ModeTab[] addStepTabs(int mode, PanelModel panel, JPanel tabPanel, MouseListener listener) {
		// Builds one row of step tabs: the type tab, then a pattern or stabilizer tab, then a
		// stabilizer tab, showing as many as the panel's step allows. The tab at index mode gets
		// the active fill and no listener, so clicking the current step does nothing, while every
		// other tab gets the listener.
		tabPanel.setBackground(lightGray);
		int limit = panel.getStep();
		final ModeTab modeTab = new ModeTab(panel.getTypeLabel());
		ModeTab stackTab = null;
		boolean pattern = false;
		// A corrugated-box panel counts its steps three higher. Steps 1 to 3 show only the type
		// tab, and step 5 becomes an adjusted step of 2.
		if (panel instanceof CorrugatedBoxPanel) {
			if (limit < 4) {
				limit = 0;
			} else {
				limit -= 3;
				stackTab = new ModeTab("Stacking Pattern");
				pattern = true;
			}
		} else if (panel.isEnabled()) {
			pattern = true;
			stackTab = new ModeTab("Stacking Pattern");
		} else { 
			stackTab = new ModeTab("Stabilizers");
		}
		final ModeTab[] tabs; 
		// Three tabs need an adjusted step above 1 and a pattern tab. Otherwise there are two
		// tabs, with mode clamped to 1, so a request for the third tab highlights the second.
		if (limit <= 0) {
			tabs = new ModeTab[1];
		} else if (1 < limit && pattern) {
			tabs = new ModeTab[3];
			tabs[2] = new ModeTab("Stabilizers");
			tabs[1] = stackTab;
		} else {
			mode = Math.min(1, mode);
			tabs = new ModeTab[2];
			tabs[1] = stackTab;
		}
		tabs[0] = modeTab;
		// After the decrement, a tab is lit when its index is below the adjusted step; for
		// example, step 2 with three tabs lights tabs 0 and 1 but not 2. These tabs use mode 0, so
		// the text colour fills their indicator bulb.
		limit--;
		for (int i = 0; i < tabs.length; i++) {
			ModeTab tab = tabs[i];
			tabPanel.add(tab);
			if (mode != i) {
				tab.addMouseListener(listener);
			} else {
				tab.setFillActive(true);
			}
			tab.setTextActive(i <= limit);
		}
		return tabs;
	}
	
	public static boolean handleTabClick(final PalletDesigner gui, final  Object o, final ModeTab[] tabs) {
		// Matches the clicked object by identity against the tabs from addStepTabs and returns
		// whether any matched. Index 0 reopens the type panel.
		boolean valid = false;
		for (int i = 0; i < tabs.length; i++) {
			if (o == tabs[i]) {
				valid = true;
				if (i == 0) {
					gui.openTypePanel();
				} else if (i == 2 || !gui.resetPallet().isEnabled()) {
					gui.checkOverhang();
					gui.resetPallet().isSelected(6);
					gui.openPanel(new StabilizerPanel(gui));
				} else {
					gui.checkOverhang();
					gui.openPanel(new InterlockPanel(gui));
				}
			}
		}
		return valid;
	}
	
	public static JPanel createSummaryPanel(PanelModel pallet, GridBagConstraints c) {
		final JLabel statusLabel = pallet.getStatusLabel();
		final JPanel labels = new JPanel();
		final JLabel summary = new JLabel("Summary:");
		labels.setBackground(PalletDesigner.backgroundColor);
		labels.setLayout(new GridBagLayout());
		labels.setPreferredSize(Sizes.dimension(250, 500));
		labels.setBorder(BorderFactory.createLineBorder(Color.black));
	
		c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.gridx = 0;
	    c.gridy = 0;

	    c.insets = new Insets(5, 10, 0, 10);
	    labels.add(statusLabel, c);
	    
	    c.gridy = 1;
	    c.anchor = GridBagConstraints.LAST_LINE_START;
	    c.weighty = 0.5;
	    labels.add(summary, c);
	    
	    // The constraints are left at row 2, with this anchor and weighty 0.5, which is where the
	    // caller adds its next component.
	    c.gridy = 2;
	    c.anchor = GridBagConstraints.FIRST_LINE_START;
	    
	    return labels;
	}
	
	public static JPanel createSidebar(PalletDesigner gui, JButton label1, JButton label2) {
		
		final PanelModel sidebarPallet = gui.resetPallet();
		final GridBagConstraints c = new GridBagConstraints();
		final JPanel labels = createSummaryPanel(sidebarPallet, c);
		final JLabel leftLabel = new JLabel();
		leftLabel.setText("Delivered Cost of " + sidebarPallet.getUnitDescription() + ":");
		
		final JPanel line1 = new JPanel(new BorderLayout());
		line1.setBackground(PalletDesigner.backgroundColor);
		
		leftLabel.setFont(FontFactory.getFont(FontFactory.FAMILY, FontFactory.PLAIN, 12));
		line1.add(leftLabel, BorderLayout.WEST);
		line1.add(sidebarPallet.getCostComponent(), BorderLayout.EAST);
			
		final JPanel line2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		line2.setBackground(PalletDesigner.backgroundColor);
		line2.add(gui.getSidebarEastComponent());
		
		final JPanel line3 = new JPanel(new BorderLayout());
		line3.setBackground(PalletDesigner.backgroundColor);
		line3.add(gui.getSidebarWestComponent(), BorderLayout.WEST);
		line3.add(line2, BorderLayout.EAST);

		// Row 2 holds either the cost line or a blank label, so the rows below keep their
		// positions in both cases.
		if (sidebarPallet.isCostShown()) {
			labels.add(line1, c);
		} else {
			labels.add(new JLabel(" "), c);
		}
		
		c.gridy = 3;
		labels.add(gui.getSummaryComponent(), c);
	
		c.gridy = 4;
		labels.add(new JSeparator(SwingConstants.HORIZONTAL), c);
		
		c.gridy = 5;
		
		// weighty stays 4 for this row and every later one, so these rows take a larger share of
		// spare height than the rows above.
		c.weighty = 4;
		labels.add(line3, c);
		// label2 is read only when label1 is non-null. In each case, blank labels pad the rows
		// after the buttons.
		if (label1 == null) {
			c.gridy = 6;
			labels.add(new JLabel(" "), c);
			c.gridy = 7;
			labels.add(new JLabel(" "), c);
		} else if (label2 == null) {
			// one line only
	    	c.gridy = 6;
			labels.add(new JSeparator(SwingConstants.HORIZONTAL), c);
		    
		    c.gridy = 7;
		    labels.add(label1, c);
		    
		    c.gridy = 8;
			labels.add(new JLabel(" "), c);

			c.gridy = 9;
			labels.add(new JLabel(" "), c);
	    } else {
	    	// two lines
	    	c.gridy = 6;
			labels.add(new JSeparator(SwingConstants.HORIZONTAL), c);
		    
		    c.gridy = 7;
		    labels.add(label1, c);

		    c.gridy = 8;
		    labels.add(label2, c);
	
		    c.gridy = 9;
			labels.add(new JLabel(" "), c);
	    }
	    
	    return labels;
	}
	  
	public static JPanel createDefaultSidebar(PalletDesigner gui) {
		// Builds the same sidebar with no button rows below the designer components.
		return createSidebar(gui, null, null);
	}

	public static JPanel createFramedPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.setBackground(LoadScreenHelper.lightGray);
		panel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return panel;
	}

	public static boolean confirm(String message, String title) {
		// Only OK counts as a yes, so closing the dialog returns false.
		int n = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (n == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}
	
}
