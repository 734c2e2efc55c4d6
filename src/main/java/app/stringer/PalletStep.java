package app.stringer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.pallet3.PalletDesignPanel;
import geom.FontFactory;

/**
 * The frame of a pallet design step, as the stringer and block location screens lay it out: the
 * step tabs with Back and Next on top, the design's side column (diagram, summary and the input
 * labels, the current one in bold) on the left and the step's own controls in the middle. Opening
 * a step records its panel code on the designer, so the main window reopens it, and raises the
 * design's progress to it.
 *
 * Input steps follow the order of the side column's labels; {@link #openInput} opens the step of a
 * label the way a click on it does.
 */
abstract class PalletStep extends JPanel implements MouseListener {

	final PalletDesigner host;
	final PalletDesignPanel pallet;
	/** The step tabs (Dimensions, Styles, Inputs, Support Conditions). */
	ModeTab[] tabs;
	/** The step's controls, below its title. */
	final JPanel content = new JPanel();

	/**
	 * @param code	panel code the main window reopens the step by, or -1 for a step it has no code for:
	 * 				24 is recorded, for which it builds no panel and shows the step again
	 * @param tab	the current step tab
	 * @param label	index of the step's input label (from 0), or -1 for a step before the inputs
	 */
	PalletStep(PalletDesigner host, int code, int tab, int label, String title) {
		this.host = host;
		host.selectedGroup = code >= 0 ? code : 24;
		pallet = host.getPalletDesign();
		// A step's number is its label's index + 2, but the double deck's bottom deck and its fasteners
		// are 11 and 12, after the base board fasteners' 10, as the side column and the tabs count them.
		int step = label + (label > 7 && pallet.getArrangementIndex() > 3 ? 3 : 2);
		// Reopening a step the design has passed keeps Next active.
		boolean passed = label >= 0 && pallet.raiseTo(step);
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		JPanel tabPanel = new JPanel();
		LoadScreenHelper.addModeTabsFlipped(passed, this, tabPanel);
		tabs = pallet.layoutPanels(tab, tabPanel, this, this);
		add(pallet.createPanel(label >= 0 ? step : 1, null, null, this), BorderLayout.WEST);

		JPanel center = new JPanel(new BorderLayout());
		center.setBackground(Color.WHITE);
		JLabel heading = new JLabel(title);
		heading.setFont(FontFactory.font("Serif", FontFactory.STYLE_BOLD, 26));
		center.add(SpecificationPanels.centeredRow(heading), BorderLayout.NORTH);
		content.setBackground(Color.WHITE);
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		center.add(content, BorderLayout.CENTER);
		add(center, BorderLayout.CENTER);
	}

	/** A step object that is not shown, only used for what it computes (the fastener overlays). */
	PalletStep(PalletDesigner host) {
		this.host = host;
		pallet = host.getPalletDesign();
	}

	/** The step that Next opens, or null for none. */
	abstract JPanel next();

	/** The step that Back opens, or null for none. */
	abstract JPanel back();

	/**
	 * The step of an input label: for a block pallet lumber, grid counts, sides, locations,
	 * stringer boards, top deck, top fasteners, then by style the base boards and their fasteners,
	 * or the bottom stringer boards, bottom deck and bottom fasteners; for a stringer pallet lumber,
	 * stringers, top and bottom deckboards (opened by the design itself). Null when nothing is left
	 * to open.
	 */
	static JPanel openInput(PalletDesigner host, int label) {
		PalletDesignPanel pallet = host.getPalletDesign();
		if (pallet.isBlockMode()) {
			int face = pallet.getArrangementIndex();
			switch (label) {
			case 0: return new ForceSink(host);
			case 1: return new BlockGridPanel(host);
			case 2: return new BlockSidesPanel(host);
			case 3: return new BlockLocationPanel(host);
			case 4: return new BoardPanel(8, host);
			case 5: return new DeckLayoutPanel(8, host);
			case 6: return new BalanceOverlay(8, host, -1);
			case 7: return face < 6 ? new BoardPanel(face, host) : null;
			case 8:
				if (face == 4 || face == 5) return new DeckLayoutPanel(face, host);
				return face < 4 ? new FastenerPanel(face, host, -1) : null;
			case 9: return face == 4 || face == 5 ? new BalanceOverlay(face, host, -1) : null;
			default: return null;
			}
		}
		switch (label) {
		case 0: return new ForceSink(host);
		case 1: return new StringerPanel(host);
		// The deckboard steps are opened by the design, which picks the solver page.
		case 2: pallet.renderDiagram(null); return null;
		case 3: pallet.requestRender(); return null;
		default: return null;
		}
	}

	/** The first step of the pallet's style: the stringer or block style chooser. */
	static JPanel styleStep(PalletDesigner host) {
		return host.getPalletDesign().isBlockMode() ? new BottomBoardStylePanel(host) : new PalletStylePanel(host);
	}

	final void open(JPanel panel) {
		if (panel != null) host.openPanel(panel);
	}

	/** The main window this step is shown in, or null before it is shown. */
	final MainPanel mainWindow() {
		return (MainPanel) javax.swing.SwingUtilities.getAncestorOfClass(MainPanel.class, this);
	}

	@Override
	public void mousePressed(MouseEvent event) {
		Object source = event.getSource();
		// The design's own tabs and labels come first.
		if (pallet.handleClick(source, tabs)) return;
		if (LoadScreenHelper.selectCustomTab(host, source)) open(next());
		else if (source == LoadScreenHelper.modesTab) open(back());
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}
}
