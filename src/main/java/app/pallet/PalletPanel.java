package app.pallet;

import java.io.IOException;
import java.io.Writer;

import app.design.MainPanel;
import app.design.PalletDesigner;

/**
 * "Export to Pallet Track": the current pallet as a tab separated text file. Each line of the
 * first block is a field name and its value; after an empty line a header names the part columns,
 * and one line follows for each kind and size of part. Sizes are in inches.
 */
@SuppressWarnings("serial")
public final class PalletPanel extends ExportPanel {

	static final String[] FIELDS = {"Description", "Style", "Length", "Width", "Height", "Material", "Treatment"};
	static final String PART_HEADER = "Part\tQuantity\tThickness\tWidth\tLength";

	public PalletPanel(PalletDesigner model, MainPanel mainPanel) throws IOException {
		super(model, mainPanel, MainPanel.palletTrackExportText, "txt");
		showPreview();
	}

	@Override
	final void write(Writer out) throws IOException {
		String[] values = {description, style, format(length), format(width), format(height), material, treatment};
		for (int i = 0; i < FIELDS.length; i++) {
			out.write(FIELDS[i] + "\t" + clean(values[i]) + "\r\n");
		}
		out.write("\r\n" + PART_HEADER + "\r\n");
		for (Part p : parts) {
			out.write(clean(p.name) + "\t" + p.count + "\t" + format(p.thickness) + "\t" + format(p.width) + "\t"
					+ format(p.length) + "\r\n");
		}
		out.flush();
	}

	// Tabs and line breaks would split a field.
	private static String clean(String text) {
		return text.replaceAll("[\\t\\r\\n]+", " ");
	}
}
