package app.stringer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import app.geometry.ComponentBoards;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import format2.Millimeter;
import quanenor.QuanenorLayout;

/**
 * The deckboard step and its solver. The type selects the deck: 8 the deck of a block pallet
 * (panel code 29), 9 the top deckboards of a stringer pallet (13), 10 its bottom deckboards (10)
 * and 11 the bottom deckboards of the legacy or special analysis (33). The solver chooses the
 * fewest boards of the entered width that keep every gap between neighbouring boards within the
 * entered maximum, with the outer boards flush with the deck ends, and lays them out on the deck.
 */
public final class SolverPanel extends PalletStep implements ActionListener {

	/** Board width and largest gap the solver works with, shared by the solver steps. */
	static final Millimeter boardWidth = new Millimeter(0.5, 24.0, true, "Deckboard width: ", 5.5);
	static final Millimeter maxGap = new Millimeter(0.0, 48.0, true, "Largest gap: ", 3.5);

	/** The deck of the last solver step opened; the other solver steps work on it. */
	static int deckType = 9;

	final int type;
	private final JButton solveButton = new JButton("Choose Deckboards");
	private final JLabel resultLabel = new JLabel(" ");

	public SolverPanel(int type, PalletDesigner host) {
		super(host, codeOf(type), 2, type == 8 ? 5 : (type == 9 ? 2 : 3), titleOf(type));
		this.type = type;
		deckType = type;
		pallet.setPanelType(type);
		QuanenorLayout deck = deckOf(type);
		if (0 < deck.getPieceCount()) boardWidth.resetValue(deck.getWidthOf(0));
		// Both fields show their values and unit names in the current unit system.
		boardWidth.refresh();
		maxGap.refresh();

		content.add(Box.createVerticalGlue());
		content.add(SpecificationPanels.centeredRow(boardWidth));
		content.add(SpecificationPanels.centeredRow(maxGap));
		solveButton.addActionListener(this);
		content.add(SpecificationPanels.centeredRow(solveButton));
		content.add(SpecificationPanels.centeredRow(resultLabel));
		content.add(Box.createVerticalGlue());
		showLayout(deck);
	}

	private static int codeOf(int type) {
		switch (type) {
		case 8: return 29;
		case 9: return 13;
		case 11: return 33;
		default: return 10;
		}
	}

	private static String titleOf(int type) {
		switch (type) {
		case 8: return "Deckboards";
		case 9: return "Top Deckboards";
		default: return "Bottom Deckboards";
		}
	}

	/**
	 * The deck layout a solver type works on: a block pallet's deck group for 8; for a stringer
	 * pallet the layout of its top (9) or bottom deckboards, whose changes the design's boards take.
	 */
	static QuanenorLayout deckOf(int type) {
		if (type == 8) return BoardSettings.deckGroup;
		return type == 9 ? ComponentBoards.primaryBoards : ComponentBoards.secondaryBoards;
	}

	/** The length the deckboards are spread over: the pallet length, a block pallet's for its decks. */
	static double deckLength(PalletDesignPanel pallet) {
		return pallet.getLengthValue(pallet.isBlockMode());
	}

	/**
	 * Why a deck cannot be solved with these values, or null. The board must have a width, fit
	 * twice on the deck (a board at each end) and the gap may not be negative.
	 */
	static String validate(double length, double width, double gap) {
		if (!(0.0 < width)) return "The deckboard width must be larger than zero.";
		if (gap < 0.0) return "The largest gap cannot be negative.";
		if (length < 2.0 * width) return "Two deckboards of width " + Millimeter.formatLength(width)
			+ " do not fit on the deck length " + Millimeter.formatLength(length) + ".";
		return null;
	}

	/**
	 * The fewest boards of the width that cover the length with no gap above maxGap when the outer
	 * boards are flush with the ends: n boards leave n - 1 gaps of (length - n width) / (n - 1), so n
	 * is the smallest whole number of at least (length + maxGap) / (width + maxGap).
	 */
	static int boardCount(double length, double width, double gap) {
		int n = (int) Math.ceil((length + gap) / (width + gap) - 1e-9);
		return Math.max(2, n);
	}

	/**
	 * Solves the deck: validates the values, then lays out the chosen number of boards of the
	 * width evenly over the length. Returns the reason when the values are refused (the deck is
	 * left unchanged), else null.
	 */
	static String solve(QuanenorLayout deck, double length, double width, double gap) {
		String issue = validate(length, width, gap);
		if (issue != null) return issue;
		layEven(deck, length, width, boardCount(length, width, gap));
		return null;
	}

	/** Lays out n boards of the width with the outer boards at the ends and equal gaps between. */
	static void layEven(QuanenorLayout deck, double length, double width, int n) {
		double step = 1 < n ? (length - width) / (n - 1) : 0.0;
		double start = 1 < n ? 0.0 : 0.5 * (length - width);
		double[] edges = new double[2 * n];
		for (int i = 0; i < n; i++) {
			edges[2 * i] = start + i * step;
			edges[2 * i + 1] = start + i * step + width;
		}
		deck.setEdges(length, edges);
	}

	private void showLayout(QuanenorLayout deck) {
		int n = deck.getPieceCount();
		if (n < 1) {
			resultLabel.setText("No deckboards yet.");
			return;
		}
		double gap = 1 < n ? deck.getLeftEdgeOf(1) - deck.getRightEdgeOf(0) : 0.0;
		resultLabel.setText(n + " deckboards, gap " + Millimeter.formatLength(gap));
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() != solveButton) return;
		QuanenorLayout deck = deckOf(type);
		String issue = solve(deck, deckLength(pallet), boardWidth.getValue(), maxGap.getValue());
		if (issue != null) {
			JOptionPane.showMessageDialog(null, issue);
			return;
		}
		pallet.refreshView();
		pallet.refreshLeftPanel();
		showLayout(deck);
	}

	@Override
	final JPanel next() {
		return new SolverTypePanel(type, host);
	}

	@Override
	final JPanel back() {
		if (type == 8) return openInput(host, 4);
		return type == 9 ? new StringerPanel(host) : new SolverPanel(9, host);
	}
}
