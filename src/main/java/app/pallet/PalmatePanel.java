package app.pallet;

import java.io.IOException;
import java.io.Writer;

import app.design.MainPanel;
import app.design.PalletDesigner;

/**
 * "Export to PalMate ERP": the current pallet as a comma separated bill of materials for the ERP
 * program to import. The first row names the columns, the second is the pallet itself (level 0,
 * thickness column holding its height), and one row follows for each kind and size of part
 * (level 1). Text fields are quoted; sizes are in inches.
 */
@SuppressWarnings("serial")
public final class PalmatePanel extends ExportPanel {

	static final String HEADER = "Level,Item,Quantity,Thickness,Width,Length,Material,Treatment";

	public PalmatePanel(PalletDesigner model, MainPanel mainPanel) {
		super(model, mainPanel, MainPanel.palmateExportText, "csv");
		try {
			showPreview();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	final void write(Writer out) throws IOException {
		out.write(HEADER + "\r\n");
		out.write(row(0, description, 1, height, width, length));
		for (Part p : parts) {
			out.write(row(1, p.name, p.count, p.thickness, p.width, p.length));
		}
		out.flush();
	}

	private String row(int level, String item, int count, double thickness, double width, double length) {
		return level + "," + quote(item) + "," + count + "," + format(thickness) + "," + format(width) + ","
				+ format(length) + "," + quote(material) + "," + quote(treatment) + "\r\n";
	}

	// Quotes a text field, doubling the quotes inside it.
	static String quote(String text) {
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}
}
