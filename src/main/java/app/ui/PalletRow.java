package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.license.AppUtils;
import format2.Millimeter;
import geom.FontFactory;
import geom.ImageLoader;
import quanenor.QuanenorLayout;

/**
 * One component row of the pallet specification page: a bold title and the lines that give the
 * component's sizes. PalletPanel sets margin before it measures the rows, and slot (the matte
 * border sides, see AppUtils.setMatteBorder) before it adds them to a column.
 */
final class PalletRow extends JPanel
{
	int margin = 0;
	int slot = 0;
	final Lines content = new Lines();

	/**
	 * The text lines of a row; the first is the title.
	 */
	static final class Lines
	{
		final ArrayList<String> text = new ArrayList<String>();

		/**
		 * 16 pixels per line, plus the margin above and below when padded is true.
		 */
		int height(boolean padded, int gap)
		{
			return text.size() * ImageLoader.scale(16) + (padded ? 2 * gap : 0);
		}
	}

	/**
	 * A board or block row: thickness, the spans across the pallet and the board length, with
	 * digits decimals.
	 */
	PalletRow(PalletPanel page, String title, double thickness, double[] spans, double length, int digits,
			QuanenorLayout layout, double[] extra)
	{
		content.text.add(title);
		content.text.add("Thickness: " + Millimeter.formatWithDigits(thickness, 0, digits));
		addValues("Widths: ", spans, digits);
		content.text.add("Length: " + Millimeter.formatWithDigits(length, 0, digits));
		addLayout(layout);
		addValues("Alternate: ", extra, digits);
		build();
	}

	/**
	 * Blocks: thickness and the block spans along the width and along the length.
	 */
	PalletRow(PalletPanel page, String title, double thickness, double[] widthSpans, double[] lengthSpans,
			int digits, QuanenorLayout layout, double[] extra)
	{
		content.text.add(title);
		content.text.add("Thickness: " + Millimeter.formatWithDigits(thickness, 0, digits));
		addValues("Width spans: ", widthSpans, digits);
		addValues("Length spans: ", lengthSpans, digits);
		addLayout(layout);
		addValues("Alternate: ", extra, digits);
		build();
	}

	/**
	 * Alternate boards: their positions, widths and thickness.
	 */
	PalletRow(PalletPanel page, String title, double[] positions, double[] spans, double thickness, int digits,
			QuanenorLayout layout, double[] extra)
	{
		content.text.add(title);
		addValues("Positions: ", positions, digits);
		addValues("Widths: ", spans, digits);
		content.text.add("Thickness: " + Millimeter.formatWithDigits(thickness, 0, digits));
		addLayout(layout);
		addValues("Double wing: ", extra, digits);
		build();
	}

	/**
	 * A text row, such as the notch: heading[0] is the title and heading[1] its value; each row
	 * of values pairs with labels.
	 */
	PalletRow(PalletPanel page, String[][] values, String[] labels, String[] heading)
	{
		content.text.add(heading[0] + heading[1]);
		if (values != null)
			for (int row = 0; row < values.length; row++)
				for (int item = 0; item < labels.length; item++)
					content.text.add(labels[item] + " " + values[row][item]);
		build();
	}

	/**
	 * Layer boards from the segments of a block pallet: one line per board with its index, the
	 * field name and its low and high edge.
	 */
	PalletRow(PalletPanel page, String title, String fieldName, String textLabel, double thickness,
			ArrayList<BoardSpan> spans, int digits, QuanenorLayout layout, double[] extra)
	{
		content.text.add(title);
		content.text.add(textLabel + ": " + Millimeter.formatWithDigits(thickness, 0, 3));
		content.text.add(fieldName + ": " + spans.size());
		for (int item = 0; item < spans.size(); item++) {
			String[] cells = BoardSpan.toCells(spans.get(item), item + 1, fieldName);
			content.text.add(cells[0] + ". " + cells[2] + " - " + cells[3]);
		}
		addLayout(layout);
		addValues("Rail points: ", extra, 3);
		build();
	}

	private void addValues(String label, double[] values, int digits)
	{
		if (values == null || values.length == 0)
			return;
		StringBuilder line = new StringBuilder(label);
		for (int item = 0; item < values.length; item++) {
			if (0 < item)
				line.append(", ");
			line.append(Millimeter.formatWithDigits(values[item], 0, digits));
		}
		content.text.add(line.toString());
	}

	private void addLayout(QuanenorLayout layout)
	{
		if (layout != null)
			content.text.add("Spacing: " + (layout.equalSpacingBox.isSelected() ? "equal" : "as designed")
					+ (layout.asymmetric ? ", asymmetric" : ""));
	}

	private void build()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);
		for (int item = 0; item < content.text.size(); item++) {
			JLabel line = new JLabel(" " + content.text.get(item));
			line.setFont(FontFactory.create("Dialog", item == 0 ? Font.BOLD : Font.PLAIN, 11));
			add(line);
		}
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AppUtils.setDefaultMatteBorder(slot, this);
	}
}
