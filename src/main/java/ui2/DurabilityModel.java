package ui2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

import app.design.PalletDesigner;
import format2.Millimeter;
import layout.Legend;
import layout.ValueSetter;

/**
 * The fastener of one group of joints (top, bottom or mat fasteners) as the durability analysis
 * sees it: its description (shank diameter, length, penetration into the stringers or blocks, the
 * withdrawal force of one fastener and its lateral shear force), the indices the fastener report
 * shows, and the delivered price of the design it was loaded for.
 *
 * The withdrawal index is the fastener's withdrawal force taken to its penetration: withdrawal
 * grows in proportion to the penetration, and the force is given for the reference penetration of
 * the minimum fastener (1.25 in, 125 lbf). The shear index is the lateral shear force of one
 * fastener. A model is ready for a design once it has both forces and the design has fasteners.
 */
public final class DurabilityModel {

	/** The message when a durability report lacks its delivered price. */
	public static final class DurabilityMessages {
		private DurabilityMessages() {
		}

		public static String text() {
			return "The durability report needs the delivered price of the pallet.\n"
				+ "Enter the delivered price in the pallet summary and request the report again.";
		}
	}

	/** Penetration and withdrawal force of the minimum fastener assumed without entered values. */
	public static final double REFERENCE_PENETRATION = 1.25;
	public static final double MINIMUM_WITHDRAWAL = 125.0;

	private final String name;
	private double diameter;
	private double length;
	private double penetration = REFERENCE_PENETRATION;
	private double withdrawal = MINIMUM_WITHDRAWAL;
	private double shear = 0.0;
	private String notes = "";
	/** True once a fastener was described; until then the minimum fastener stands in. */
	private boolean described = false;

	private double deliveredPrice = 0.0;
	/** The indices of the last {@link #load}: withdrawal and shear index; null before. */
	public double[] results = null;
	/** What the report shows: the indices and the drawing of the fastener. */
	public FastenerStats stats;

	public DurabilityModel(String name, double diameter, double length) {
		this.name = name;
		this.diameter = diameter;
		this.length = length;
		stats = new FastenerStats(0.0, withdrawalIndex(), new FastenerLegend(this));
	}

	/** Sets the entered description; a value the analysis cannot use is refused with the reason. */
	public final String describe(double diameter, double length, double penetration, double withdrawal, double shear, String notes) {
		if (!(0.0 < diameter) || !(0.0 < length)) return "The fastener needs a diameter and a length.";
		if (!(0.0 < penetration) || length < penetration) return "The penetration must be above zero and within the fastener length.";
		if (withdrawal < 0.0 || shear < 0.0) return "Fastener forces cannot be negative.";
		this.diameter = diameter;
		this.length = length;
		this.penetration = penetration;
		this.withdrawal = withdrawal;
		this.shear = shear;
		this.notes = notes == null ? "" : notes;
		described = true;
		stats = new FastenerStats(shear, withdrawalIndex(), new FastenerLegend(this));
		return null;
	}

	public final boolean isDescribed() {
		return described;
	}

	/** The withdrawal force taken to the penetration, for the reference penetration. */
	public final double withdrawalIndex() {
		return withdrawal * penetration / REFERENCE_PENETRATION;
	}

	public final String getName() {
		return name;
	}

	public final String getNotes() {
		return notes;
	}

	public final double getDiameter() {
		return diameter;
	}

	public final double getLength() {
		return length;
	}

	public final double getPenetration() {
		return penetration;
	}

	public final double getWithdrawal() {
		return withdrawal;
	}

	public final double getShear() {
		return shear;
	}

	/** The description rows of the report table: label and value. */
	public final void addRows(ArrayList<String[]> rows) {
		rows.add(new String[] {"Shank diameter", Millimeter.formatLength(diameter)});
		rows.add(new String[] {"Length", Millimeter.formatLength(length)});
		rows.add(new String[] {"Penetration", Millimeter.formatLength(penetration)});
	}

	/** Takes the design's delivered price and computes the indices. */
	public final void load(PalletDesigner design) {
		deliveredPrice = design.deliveredPrice.getValue();
		results = new double[] {withdrawalIndex(), shear};
		stats = new FastenerStats(shear, withdrawalIndex(), new FastenerLegend(this));
	}

	/** True when the fastener has both forces and the design is not a block pallet. */
	public final boolean isReady(PalletDesigner design) {
		return 0.0 < withdrawal && 0.0 < shear && !design.getPalletDesign().isBlockMode();
	}

	public final double getDeliveredPrice() {
		return deliveredPrice;
	}

	/** The fastener drawn to scale, head on top, as the legend beside the report table. */
	private static final class FastenerLegend implements Legend {

		private final DurabilityModel model;
		private final JPanel panel = new JPanel();
		private double scale = Double.MAX_VALUE;
		private int gap = 4;
		private ValueSetter destination = null;
		private int index = 0;

		FastenerLegend(DurabilityModel model) {
			this.model = model;
			panel.setOpaque(false);
			panel.setPreferredSize(new Dimension(0, 0));
		}

		@Override
		public int measure(int maxSize, Graphics g) {
			return 4 * gap + Math.max(8, (int) Math.round(3.0 * model.diameter * fit(maxSize)));
		}

		/** Pixels per length unit that fit the fastener into the height, capped by the shared scale. */
		private double fit(int height) {
			double wanted = 0.0 < model.length ? (height - 2.0 * gap) / model.length : 0.0;
			return Math.max(0.0, Math.min(scale, wanted));
		}

		@Override
		public JPanel getPanel() {
			return panel;
		}

		@Override
		public void draw(int width, int height, Graphics g) {
			double s = fit(height);
			if (destination != null) destination.setValue(index, s);
			int shank = Math.max(2, (int) Math.round(model.diameter * s));
			int head = 3 * shank;
			int x = width / 2;
			int top = gap;
			int bottom = top + (int) Math.round(model.length * s);
			g.setColor(Color.DARK_GRAY);
			g.fillRect(x - head / 2, top, head, Math.max(2, shank / 2));
			g.fillRect(x - shank / 2, top, shank, bottom - top);
			// The penetration shows as the lower part of the shank.
			int driven = bottom - (int) Math.round(model.penetration * s);
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(x - head, driven, x + head, driven);
		}

		@Override
		public void setGap(int pixels) {
			gap = pixels;
		}

		@Override
		public void attach(int index, ValueSetter destination) {
			this.index = index;
			this.destination = destination;
		}

		@Override
		public void setScale(double modelSize) {
			scale = modelSize;
		}

		@Override
		public void reset() {
			scale = Double.MAX_VALUE;
		}
	}
}
