package app.stringer;

import javax.swing.JPanel;

import app.design.PalletDesigner;

/**
 * The fasteners of the bottom boards of a block pallet with a perimeter or uni-directional base
 * (styles 0 to 3; panel code 32): the step sets the fasteners per joint of a base board and a
 * block, and as an overlay it marks them on the plans.
 */
public final class FastenerPanel extends BalanceOverlay {

	/** The fastener step of a block style. */
	public FastenerPanel(int style, PalletDesigner host, int unused) {
		super(host, style, 32, 8, style < 2 ? "Perimeter Board Fasteners" : "Uni-directional Board Nails");
	}

	/** The fastener step of the design's block style, as the main window reopens it. */
	public FastenerPanel(PalletDesigner host, int unused) {
		this(host.getPalletDesign().getArrangementIndex(), host, unused);
	}

	/**
	 * The overlay of the end boards of a mode (0 to 3); the end board runs (sizes) are laid out on
	 * the design's layouts, which the overlay reads.
	 */
	public FastenerPanel(boolean userMode, double[] sizes, PalletDesigner host, int mode, int group) {
		super(userMode, host, mode, group);
	}

	@Override
	final JPanel next() {
		return null;
	}

	@Override
	final JPanel back() {
		return openInput(host, 7);
	}
}
