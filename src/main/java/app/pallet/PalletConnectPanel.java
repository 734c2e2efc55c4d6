package app.pallet;

import java.io.IOException;
import java.io.Writer;

import app.design.MainPanel;
import app.design.PalletDesigner;

/**
 * "Export to Pallet Connect": the current pallet as an XML document. The Pallet element carries the
 * pallet's description, style, sizes (inches), material and treatment code; one Component element
 * follows for each kind and size of part.
 */
@SuppressWarnings("serial")
public final class PalletConnectPanel extends ExportPanel {

	public PalletConnectPanel(PalletDesigner model, MainPanel mainPanel) throws IOException {
		super(model, mainPanel, MainPanel.palletConnectExportText, "xml");
		showPreview();
	}

	@Override
	final void write(Writer out) throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<Pallet units=\"in\"" + attribute("description", description) + attribute("style", style)
				+ attribute("length", format(length)) + attribute("width", format(width))
				+ attribute("height", format(height)) + attribute("material", material)
				+ attribute("treatment", treatment) + ">\n");
		for (Part p : parts) {
			out.write("  <Component" + attribute("name", p.name) + attribute("quantity", "" + p.count)
					+ attribute("thickness", format(p.thickness)) + attribute("width", format(p.width))
					+ attribute("length", format(p.length)) + "/>\n");
		}
		out.write("</Pallet>\n");
		out.flush();
	}

	private static String attribute(String name, String value) {
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return " " + name + "=\"" + escaped + "\"";
	}
}
