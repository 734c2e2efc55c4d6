package app.stringer;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.design.PalletDesigner;
import app.gui.SpecificationPanels;
import format2.Millimeter;
import format2.UnitField;
import ui2.DurabilityModel;
import ui2.FastenerStats;

/**
 * The fastener information of the design and the screen to enter it. There is one fastener per
 * group of joints: the top fasteners, the bottom fasteners of a pallet with a bottom deck, and the
 * mat fasteners of a block pallet with bottom stringer boards. The fastener and durability reports
 * read the groups; until a fastener is described, the minimum fastener is assumed, which has no
 * shear force, so the fastener report asks for the information first.
 */
public final class Durability extends PalletStep implements ActionListener {

	private static final String[] groupNames = {"Top Fasteners", "Bottom Fasteners", "Mat Fasteners"};

	/** The fasteners of the groups; an absent group is null. */
	private static final DurabilityModel[] groups = new DurabilityModel[3];
	/** The fastener the durability report uses: the top fastener. */
	public static DurabilityModel currentModel = null;
	/** The model whose indices were last computed, or null. */
	public static DurabilityModel loaded = null;
	/** Set when fastener information changed since the session was saved. */
	public static boolean modified = false;
	/** The groups of the design last described (see {@link #groupsOf}). */
	private static int[] present = {0, 1};

	static {
		reset();
	}

	private final int[] shown;
	private final Millimeter[][] lengths;
	private final UnitField[][] forces;
	private final JTextField[] notes;
	private final JButton applyButton = new JButton("Apply Fastener Information");

	public Durability(PalletDesigner host) {
		// An input of the design: its Support Conditions tab goes on to the analysis.
		super(host, -1, 2, -1, "Fastener Information");
		shown = groupsOf(host);
		present = shown;
		lengths = new Millimeter[shown.length][];
		forces = new UnitField[shown.length][];
		notes = new JTextField[shown.length];
		JPanel grid = new JPanel(new GridLayout(1, shown.length));
		grid.setBackground(Color.WHITE);
		for (int k = 0; k < shown.length; k++) {
			DurabilityModel model = groups[shown[k]];
			JPanel column = new JPanel();
			column.setLayout(new javax.swing.BoxLayout(column, javax.swing.BoxLayout.Y_AXIS));
			column.setBackground(Color.WHITE);
			column.setBorder(BorderFactory.createTitledBorder(groupNames[shown[k]]));
			lengths[k] = new Millimeter[] {
				field("Shank diameter: ", model.getDiameter()),
				field("Length: ", model.getLength()),
				field("Penetration: ", model.getPenetration())};
			forces[k] = new UnitField[] {
				force("Withdrawal force (lbf): ", model.getWithdrawal()),
				force("Shear force (lbf): ", model.getShear())};
			for (Millimeter m : lengths[k]) column.add(m);
			for (UnitField f : forces[k]) column.add(f);
			notes[k] = new JTextField(model.getNotes(), 20);
			column.add(notes[k]);
			grid.add(column);
		}
		content.add(Box.createVerticalGlue());
		content.add(grid);
		applyButton.addActionListener(this);
		content.add(SpecificationPanels.centeredRow(applyButton));
		content.add(Box.createVerticalGlue());
	}

	private static Millimeter field(String label, double value) {
		Millimeter m = new Millimeter(0.0, 24.0, true, label);
		m.resetValue(value);
		return m;
	}

	private static UnitField force(String label, double value) {
		UnitField f = new UnitField(0.0, 100000.0, true, label);
		f.resetValue(value);
		return f;
	}

	/** The groups a design has: top always, bottom without a top-only deck, mats for block styles 4 and 5. */
	static int[] groupsOf(PalletDesigner host) {
		boolean block = host.getPalletDesign().isBlockMode();
		int style = host.getPalletDesign().getArrangementIndex();
		if (block) return style == 4 || style == 5 ? new int[] {0, 1, 2} : new int[] {0, 1};
		return host.getPalletDesign().hasTopDeck() ? new int[] {0} : new int[] {0, 1};
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() != applyButton) return;
		for (int k = 0; k < shown.length; k++) {
			String issue = groups[shown[k]].describe(lengths[k][0].getValue(), lengths[k][1].getValue(), lengths[k][2].getValue(),
				forces[k][0].getValue(), forces[k][1].getValue(), notes[k].getText());
			if (issue != null) {
				JOptionPane.showMessageDialog(null, groupNames[shown[k]] + ": " + issue);
				return;
			}
		}
		modified = true;
		currentModel.load(host);
		loaded = currentModel;
	}

	/** Back to the default fasteners: the minimum fastener in every group. */
	public static void reset() {
		groups[0] = new DurabilityModel(groupNames[0], 0.12, 2.25);
		groups[1] = new DurabilityModel(groupNames[1], 0.12, 2.25);
		groups[2] = new DurabilityModel(groupNames[2], 0.12, 2.25);
		currentModel = groups[0];
		present = new int[] {0, 1};
		loaded = null;
		modified = false;
	}

	/** The fastener groups of the report: top, bottom and mats; a group the design lacks is null. */
	public static DurabilityModel[] getGroups() {
		DurabilityModel[] result = new DurabilityModel[groups.length];
		for (int i : present) result[i] = groups[i];
		return result;
	}

	/** The report values of the groups whose fastener was described; the others are null. */
	public static FastenerStats[] getStats() {
		FastenerStats[] stats = new FastenerStats[groups.length];
		for (int i : present) if (groups[i].isDescribed()) stats[i] = groups[i].stats;
		return stats;
	}

	/** What fastener information is still missing, or null when every group is described. */
	public static String fastenerInfo() {
		for (int i : present) {
			if (!(0.0 < groups[i].getShear())) return groupNames[i] + " shear force";
		}
		return null;
	}

	/**
	 * Why the fastener report cannot be made yet, or null. A block pallet's report needs the top
	 * fastener only; a stringer pallet's needs every group.
	 */
	public static String checkFastenerRequest(boolean blockMode, String missing) {
		if (blockMode) return 0.0 < groups[0].getShear() ? null : groupNames[0] + " shear force is not specified.";
		return missing == null ? null : missing + " is not specified.";
	}

	@Override
	final JPanel next() {
		return null;
	}

	@Override
	final JPanel back() {
		return null;
	}
}
