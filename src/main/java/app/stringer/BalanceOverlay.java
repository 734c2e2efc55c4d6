package app.stringer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.chart.Projection;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.gui.SpecificationPanels;
import app.pallet3.BoardSettings;
import quanenor.QuanenorLayout;

/**
 * The fasteners that join the deckboards to what they lie on (stringers, or the stringer boards
 * of a block pallet), as a design step and as the overlay that marks them on the pallet plans.
 *
 * The step (panel code 30 for the top fasteners of a block pallet, type 8; 34 for the bottom
 * fasteners of style 4 or 5) sets the number of fasteners driven at each joint of a board and a
 * support, and keeps the fasteners of its joints in the design (see {@link #store}), which the
 * reports count and a session saves. The overlay (created with the user mode flag) finds the
 * joints of its deck and supports and draws each joint's outline and its fasteners;
 * {@link #nailsFor} and {@link #matsFor} give what a board crossing a stretch of a support holds.
 */
public class BalanceOverlay extends PalletStep implements ActionListener {

	private static final Integer[] counts = {1, 2, 3, 4, 5, 6};

	final int mode;
	private JComboBox<Integer> countBox;

	private double length;
	private double width;
	private Projection mapper = null;
	private static final int PLAN_MARGIN = 20;
	/** Pixels per length unit of the step's own plan. */
	private double planScale = 0.0;
	/** The joints found by {@link #update()}: x from, x to, y from, y to, per joint. */
	private double[][] joints = new double[0][];

	/** The fastener step of a deck type. */
	public BalanceOverlay(int type, PalletDesigner host, int unused) {
		this(host, type, type == 8 ? 30 : 34, type == 8 ? 6 : 9, type == 8 ? "Top Fasteners" : "Bottom Quanenor Fasteners");
	}

	BalanceOverlay(PalletDesigner host, int type, int code, int label, String title) {
		super(host, code, 2, label, title);
		mode = type;
		pallet.setPanelType(type);
		countBox = new JComboBox<Integer>(counts);
		countBox.setSelectedItem(Integer.valueOf(perJoint()));
		countBox.addActionListener(this);
		store(perJoint());
		content.add(Box.createVerticalGlue());
		JPanel row = new JPanel();
		row.setBackground(Color.WHITE);
		row.add(new JLabel("Fasteners per joint: "));
		row.add(countBox);
		content.add(SpecificationPanels.centeredRow(row));
		JPanel plan = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintPlan(this, (Graphics2D) g);
			}
		};
		plan.setBackground(Color.WHITE);
		plan.setPreferredSize(new java.awt.Dimension(480, 400));
		content.add(plan);
		content.add(Box.createVerticalGlue());
	}

	/** The overlay of a type (mode) for the plans; userMode and group are those of the design showing it. */
	public BalanceOverlay(boolean userMode, PalletDesigner host, int mode, int group) {
		super(host);
		this.mode = mode;
	}

	/**
	 * The boards this type fastens: the base boards of styles 0 to 3 (where they meet the blocks:
	 * on the block rows along the length), the bottom deck of 4 and 5, the top deck of a block
	 * pallet (8, and 6 and 7, which have no bottom boards), and a stringer pallet's top (9) or
	 * bottom deckboards.
	 */
	final QuanenorLayout deck() {
		if (mode < 4) return BoardSettings.defaultLengthLayout;
		if (mode == 4 || mode == 5) return DeckLayoutPanel.deckOf(mode);
		if (mode < 9) return BoardSettings.deckGroup;
		return SolverPanel.deckOf(mode);
	}

	/** What the deckboards lie on: the stringers, or the block rows of a block pallet. */
	final QuanenorLayout supports() {
		return host.getPalletDesign().isBlockMode() ? BoardSettings.defaultWidthLayout : AnalysisSettings.stringerLayout;
	}

	/**
	 * The fasteners of the type's joints, one entry per joint, as the design keeps them: the base
	 * boards of styles 0 to 3 in its primary list, the bottom deck of 4 and 5 in its secondary
	 * partitions, the top deck in its partitions (the first nail section; slot 0 holds mat fasteners).
	 */
	final int[] nails() {
		if (mode < 4) return pallet.getRiserHeights();
		if (mode < 6) return pallet.getSecondaryPartitions()[1];
		return pallet.getPartitions()[1];
	}

	/** Keeps count fasteners at each joint of the type in the design, where nails() reads them. */
	final void store(int count) {
		int[] nails = new int[jointCount()];
		java.util.Arrays.fill(nails, count);
		int[][] sections = {new int[0], nails, new int[0]};
		int[][] kept = mode < 6 ? null : pallet.getPartitions();
		if (kept != null && kept.length > 1) {
			sections = kept.clone();
			sections[1] = nails;
		}
		if (mode < 4) pallet.setRiserHeights(nails);
		else if (mode < 6) pallet.setSecondaryPartitions(sections);
		else pallet.setPartitions(sections);
	}

	/** The fasteners per joint the design keeps, 2 before a step has kept any. */
	final int perJoint() {
		int[] nails = nails();
		return nails.length > 0 ? nails[0] : 2;
	}

	/** Drops the joints found, so the next update finds them again. */
	public final void reset() {
		joints = new double[0][];
	}

	/** The pallet length and width the overlay's positions are measured in. */
	public final void setExtents(double length, double width) {
		this.length = length;
		this.width = width;
	}

	public final void setSize(double length, double width) {
		setExtents(length, width);
	}

	public final void setMapper(Projection mapper) {
		this.mapper = mapper;
	}

	public final void setTransform(Projection transform) {
		setMapper(transform);
	}

	/** Finds the joints: each deckboard (along the length) crossing each support (across the width), within the pallet. */
	public final void update() {
		QuanenorLayout deck = deck();
		QuanenorLayout supports = supports();
		int n = deck.getPieceCount();
		int m = supports.getPieceCount();
		joints = new double[n * m][];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				joints[i * m + j] = new double[] {clip(deck.getLeftEdgeOf(i), length), clip(deck.getRightEdgeOf(i), length),
					clip(supports.getLeftEdgeOf(j), width), clip(supports.getRightEdgeOf(j), width)};
			}
		}
	}

	/** A position kept within the pallet extent, once the extents are set. */
	private static double clip(double value, double extent) {
		return 0.0 < extent ? Math.max(0.0, Math.min(extent, value)) : value;
	}

	public final void prepare() {
		update();
	}

	/** Pixel of a position along the length: by the plans' mapper, or on the step's own plan. */
	private int px(double x) {
		return mapper != null ? mapper.project(x) : PLAN_MARGIN + (int) Math.round(x * planScale);
	}

	private int py(double y) {
		return mapper != null ? mapper.toCrossPixel(y) : PLAN_MARGIN + (int) Math.round(y * planScale);
	}

	private boolean canDraw() {
		return mapper != null || 0.0 < planScale;
	}

	/** The outlines of the joints. */
	public final void drawLines(Graphics2D g) {
		if (!canDraw()) return;
		for (double[] joint : joints) {
			int x0 = px(joint[0]);
			int x1 = px(joint[1]);
			int y0 = py(joint[2]);
			int y1 = py(joint[3]);
			g.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
		}
	}

	public final void drawBase(Graphics2D g) {
		drawLines(g);
	}

	/** The fasteners: spread evenly along each joint's board width, on the support's centre line. */
	public final void drawFill(Graphics2D g) {
		if (!canDraw()) return;
		int count = perJoint();
		for (double[] joint : joints) {
			int y = py(0.5 * (joint[2] + joint[3]));
			for (int k = 0; k < count; k++) {
				int x = px(joint[0] + (k + 1) * (joint[1] - joint[0]) / (count + 1));
				g.fillOval(x - 2, y - 2, 5, 5);
			}
		}
	}

	public final void drawOverlay(Graphics2D g) {
		drawFill(g);
	}

	/** The joints of the type in the design. */
	public final int jointCount() {
		update();
		return joints.length;
	}

	/** The fasteners of the type in the design: its joints times the fasteners per joint. */
	public final int fastenerCount() {
		return jointCount() * perJoint();
	}

	/** Overlap of a board from a to b with a stretch from start to end. */
	private static double overlap(double a, double b, double start, double end) {
		return Math.min(Math.max(a, b), end) - Math.max(Math.min(a, b), start);
	}

	/** The boards a board from a to b puts on the stretch from start to end: one where it crosses it. */
	public final int matsFor(double a, double b, double start, double end) {
		return 0.0 < overlap(a, b, start, end) ? 1 : 0;
	}

	/** The fasteners a board from a to b drives into the stretch from start to end. */
	public final int nailsFor(double a, double b, double start, double end) {
		return matsFor(a, b, start, end) * perJoint();
	}

	/** Draws the plan of the step: the pallet outline, the joints and their fasteners, scaled to the panel. */
	final void paintPlan(JPanel plan, Graphics2D g) {
		double palletLength = pallet.getLengthValue(pallet.isBlockMode());
		double palletWidth = pallet.getWidthValue(pallet.isBlockMode());
		if (!(0.0 < palletLength && 0.0 < palletWidth)) return;
		planScale = Math.max(0.0, Math.min((plan.getWidth() - 2 * PLAN_MARGIN) / palletLength,
			(plan.getHeight() - 2 * PLAN_MARGIN) / palletWidth));
		setExtents(palletLength, palletWidth);
		update();
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(px(0.0), py(0.0), px(palletLength) - px(0.0), py(palletWidth) - py(0.0));
		g.setColor(Color.BLACK);
		drawLines(g);
		g.setColor(Color.RED);
		drawFill(g);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (countBox != null && event.getSource() == countBox) {
			store(((Integer) countBox.getSelectedItem()).intValue());
			repaint();
		}
	}

	@Override
	JPanel next() {
		return mode == 8 ? openInput(host, 7) : null;
	}

	@Override
	JPanel back() {
		return openInput(host, mode == 8 ? 5 : 8);
	}
}
