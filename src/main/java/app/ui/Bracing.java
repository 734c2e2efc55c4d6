package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import app.design.PalletDesigner;
import app.gui.BorderedComponent;
import app.gui.LoadScreenHelper;
import app.layout.SceneView;
import app.license.AppUtils;
import app.stringer.Durability;
import format2.UnitField;
import geom.Sizes;
import ui2.DurabilityModel;
import ui3.PageLayoutPanel;

/**
 * Pallet Durability Analysis page: for each fastener group of the design its fastener, its
 * withdrawal and shear index and the withdrawal index per unit of the delivered price, above a
 * picture of the pallet. PalletReportPanel builds it only when the durability model is ready.
 */
final class Bracing extends PageLayoutPanel
{
	private static final String[] HEADERS = { "Fastener Group", "Fastener", "Withdrawal Index", "Shear Index", "Withdrawal Index per Price" };

	Bracing(PalletDesigner design)
	{
		setLayout(new BorderLayout());
		zoom = 1.5;
		if (design.getPalletDesign().isBlockMode())
			viewDocument = new DeckPanel(true, 45.0, SceneView.ISO_ANGLE, design).getChart();
		else
			viewDocument = new QuanenorPanel(true, 45.0, SceneView.ISO_ANGLE, design).getChart();
		viewDocument.scaleBy(0.95);

		JPanel page = PrintPanel.createBorderedPanel(true, design, "Pallet Durability Analysis");
		page.add(design.getPalletDesign().createDetailPanel(10, false));
		page.add(PrintPanel.createLabelBar(10, "Fastener Durability"));
		page.add(AppUtils.createGridPanel(rows(design)));

		initViewPanel();
		viewPanel.add(viewDocument, BorderLayout.CENTER);
		viewPanel.setPreferredSize(Sizes.of(600, 260));
		viewPanel.setMaximumSize(Sizes.of(600, 260));
		page.add(Box.createVerticalGlue());
		page.add(viewPanel);
		page.add(Box.createVerticalGlue());
		page.add(new DisclaimerPanel());

		applySizeTo(true, page);
		add(page, BorderLayout.CENTER);
	}

	/**
	 * The header row and one row per fastener group the design has. Each group is loaded for the
	 * design first, so the price is the design's delivered price.
	 */
	static JComponent[][] rows(PalletDesigner design)
	{
		DurabilityModel[] groups = Durability.getGroups();
		ArrayList<JComponent[]> table = new ArrayList<JComponent[]>();
		JComponent[] header = new JComponent[HEADERS.length];
		for (int column = 0; column < HEADERS.length; column++)
			header[column] = new BorderedComponent(HEADERS[column], LoadScreenHelper.fontBold12.font());
		table.add(header);

		for (int group = 0; group < groups.length; group++) {
			DurabilityModel model = groups[group];
			if (model == null)
				continue;
			model.load(design);
			double price = model.getDeliveredPrice();
			String[] cells = {
				model.getName(),
				describe(model),
				UnitField.formatDecimal(0, model.withdrawalIndex()),
				UnitField.formatDecimal(0, model.getShear()),
				(0.0 < price) ? UnitField.formatDecimal(1, model.withdrawalIndex() / price) : "N/A"
			};
			JComponent[] row = new JComponent[cells.length];
			for (int column = 0; column < cells.length; column++) {
				JLabel label = new JLabel(cells[column], JLabel.CENTER);
				label.setFont(LoadScreenHelper.fontPlain12.font());
				label.setBackground(Color.WHITE);
				row[column] = label;
			}
			table.add(row);
		}
		return table.toArray(new JComponent[table.size()][]);
	}

	/** The fastener's description rows joined on one line, e.g. "Length 2.25, Penetration 1.25". */
	private static String describe(DurabilityModel model)
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		model.addRows(rows);
		StringBuilder text = new StringBuilder();
		for (int item = 0; item < rows.size(); item++) {
			if (0 < item)
				text.append(", ");
			text.append(rows.get(item)[0]).append(' ').append(rows.get(item)[1]);
		}
		return text.toString();
	}
}
