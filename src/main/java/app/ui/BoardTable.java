package app.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.pallet3.Board;
import format2.Millimeter;
import geom.FontFactory;
import geom.ImageLoader;

/**
 * The materials table of the pallet specification page: one entry per part group with its name,
 * its lumber names and its total board length. PalletPanel splits the table between two columns when
 * it is taller than the component rows.
 */
final class BoardTable extends JPanel
{
	/** The height of each entry, in table order. */
	int[] sizes;
	private final PalletPanel page;
	private final String[] columns;
	private final double[] totals;
	private final Board[] materials;

	BoardTable(PalletPanel page, String[] columns, double[] totals, Board[] materials)
	{
		this.page = page;
		this.columns = columns;
		this.totals = totals;
		this.materials = materials;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);
		sizes = new int[columns.length];

		int line = ImageLoader.scale(16);
		for (int entry = 0; entry < columns.length; entry++) {
			add(label(columns[entry], Font.BOLD));
			int lines = 1;
			if (materials[entry] != null) {
				String[] names = materials[entry].getNames();
				for (int item = 0; item < names.length; item++, lines++)
					add(label("   " + names[item], Font.PLAIN));
			}
			add(label("   Total length: " + Millimeter.formatWithDigits(totals[entry], 0, 3), Font.PLAIN));
			lines++;
			sizes[entry] = lines * line;
		}
	}

	private static JLabel label(String text, int style)
	{
		JLabel label = new JLabel(text);
		label.setFont(FontFactory.create("Dialog", style, 11));
		return label;
	}

	/** The sum of the entry heights. */
	int height()
	{
		int total = 0;
		for (int entry = 0; entry < sizes.length; entry++)
			total += sizes[entry];
		return total;
	}

	/**
	 * Entries before boundary go to the first table and the rest to the second.
	 */
	BoardTable[] splitAt(int boundary)
	{
		BoardTable[] parts = new BoardTable[2];
		parts[0] = part(0, boundary);
		parts[1] = part(boundary, columns.length);
		return parts;
	}

	private BoardTable part(int from, int to)
	{
		String[] c = new String[to - from];
		double[] t = new double[to - from];
		Board[] m = new Board[to - from];
		System.arraycopy(columns, from, c, 0, c.length);
		System.arraycopy(totals, from, t, 0, t.length);
		System.arraycopy(materials, from, m, 0, m.length);
		return new BoardTable(page, c, t, m);
	}
}
