package pallet;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;

import app.deck.Overlay;
import app.gui.ArrowControl;
import format2.Millimeter;

/**
 * One section (support case) of the rack and forklift designer: its controls, whether it is on,
 * the supports it puts under the pallet as overlays and where they lie across the pallet's
 * length and width.
 */
final class AppFrame {

	/** A row of supports along one direction: how many there are and where they lie. */
	static final class SupportSet {
		/** The number of supports. */
		int index;
		private final SectionState layout;

		SupportSet(int index, SectionState layout) {
			this.index = index;
			this.layout = layout;
		}

		SectionState getLayout() { return layout; }
	}

	/** Racking sections and forklift sections each conflict among themselves. */
	private static final int[][] LINKS = { null, { 2, 7, 8 }, { 1, 7, 8 }, { 6 }, null, null, { 3 }, { 1, 2, 8 }, { 1, 2, 7 } };

	final RackDesigner owner;
	final int section;
	final JCheckBox checkBox;
	final JCheckBox selectBox = new JCheckBox();
	final ArrowControl slider;
	final ArrowControl[] arrows;
	final Component middleComponent;
	final Millimeter[] values;
	final int[] linkedSections;
	final String displayName;

	boolean enabled;
	boolean open;
	String error;
	String message;
	SupportSet lengthSlot;
	SupportSet widthSlot;
	final ArrayList<Overlay> ownOverlays = new ArrayList<Overlay>();
	final ArrayList<Overlay> incompatibleOverlays = new ArrayList<Overlay>();
	ArrayList<Overlay> slots = new ArrayList<Overlay>();

	AppFrame(RackDesigner owner, int section, ButtonGroup group) {
		this.owner = owner;
		this.section = section;
		this.checkBox = owner.sectionChecks[section];
		this.slider = section < owner.sectionControls.length ? owner.sectionControls[section] : null;
		this.arrows = owner.sectionSpanControls[section];
		this.middleComponent = owner.sectionComponents[section];
		this.values = owner.sectionSpans[section] != null ? owner.sectionSpans[section] : new Millimeter[0];
		this.linkedSections = LINKS[section];
		String name = section < owner.sectionNames.length ? owner.sectionNames[section] : null;
		this.displayName = name != null ? name : "on floor";
		selectBox.setBackground(java.awt.Color.WHITE);
		group.add(selectBox);
	}

	/**
	 * Takes the section's settings: on or off, and the supports it places. A rack section puts
	 * two bars of the bar width under the pallet, the racked span apart; a forklift section two
	 * tines of the tine width, the tine spacing apart. An error tells why the supports do not fit.
	 */
	final void evaluate() {
		enabled = checkBox != null && checkBox.isSelected();
		open = selectBox.isSelected();
		error = null;
		ownOverlays.clear();
		lengthSlot = null;
		widthSlot = null;
		if (values.length < 2) return;
		double length = owner.designPanel.getActiveLength();
		double width = owner.designPanel.getActiveWidth();
		double height = owner.designPanel.getBlockHeight();
		double opening = values[0].getValue();
		double bar = values[1].getValue();
		boolean forklift = section == 3 || section == 6;
		if (forklift && values.length > 2) {
			bar = values[1].getValue();
			opening = values[2].getValue();
		}
		// Sections 1 and 6 put their supports across the length, 2 and 3 across the width;
		// perimeter and corner sections both ways.
		boolean alongLength = section == 1 || section == 6 || section == 7 || section == 8;
		boolean alongWidth = section == 2 || section == 3 || section == 7 || section == 8;
		if (alongLength) {
			lengthSlot = supports(length, opening, bar, true, width, height);
			if (lengthSlot == null) error = "The supports do not fit under the pallet's length.";
		}
		if (alongWidth) {
			double across = (section == 7 || section == 8) && values.length > 1 ? values[1].getValue() : opening;
			double w = (section == 7 || section == 8) && values.length > 2 ? values[2].getValue() : bar;
			widthSlot = supports(width, across, w, false, length, height);
			if (widthSlot == null) error = "The supports do not fit under the pallet's width.";
		}
	}

	/** Two supports of width bar, opening apart, centred under a pallet size; null when they miss it. */
	private SupportSet supports(double size, double opening, double bar, boolean alongLength, double other, double height) {
		double half = 0.5 * opening;
		double[] b = { -half - bar, -half, half, half + bar };
		SectionState s = new SectionState(b);
		if (!s.accepts(size)) return null;
		for (int k = 0; k < 2; k++) {
			double lo = b[2 * k];
			double hi = b[2 * k + 1];
			double[] box = alongLength
				? new double[] { lo, -height, -0.5 * other, hi, 0.0, 0.5 * other }
				: new double[] { -0.5 * other, -height, lo, 0.5 * other, 0.0, hi };
			ownOverlays.add(new Overlay(box, false));
		}
		return new SupportSet(2, s);
	}

	/** Puts a slot of the given kind at a position under the parent overlay. */
	final void placeSlot(int kind, double enter, int kinds, Overlay parent) {
		Overlay o = parent.newOverlay(false, kinds, enter);
		slots.add(o);
		message = null;
	}

	/**
	 * Puts a block slot: the pair of the slot array at the side (offset 0 or 1) gives its low and
	 * high edge, shifted by the base offset.
	 */
	final void placeBlock(double baseOffset, int offset, int kind, double[] slot, Overlay parent) {
		int k = 3 * offset;
		double lo = slot[k] + baseOffset;
		double hi = slot[k + 2] + baseOffset;
		double[] pb = parent.getBounds();
		Overlay o = new Overlay(new double[] { lo, pb[1], pb[2], hi, pb[4], pb[5] }, false);
		slots.add(o);
		message = null;
	}
}
