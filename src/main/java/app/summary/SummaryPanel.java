package app.summary;

import java.awt.Color;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import format2.FieldValidator;
import format2.UnitField;

/**
 * The summary of the design: the pallet's description and sizes, its delivered price (editable
 * here) and the price stored in the session file last opened or saved. The static part keeps that
 * stored price: the design records it when it loads a file, updates it when it saves one, and a
 * price edited on this panel marks it as modified until the next save.
 */
@SuppressWarnings("serial")
public final class SummaryPanel extends JPanel {

	/** True when the price was changed on a summary panel after the last save. */
	public static boolean modified = false;
	/** The delivered price in the session file last opened or saved, or null when there is none. */
	public static Double savedPrice = null;
	/** The session file the saved price was read from, or null after a save. */
	public static File savedFile = null;

	private static Term titleTerm = Term.create("Summary", "Title of the summary of the current design.");
	private static Term savedTerm = Term.create("Delivered price when last saved:", "Summary line giving the price stored in the session file.");
	private static Term noSavedTerm = Term.create("The delivered price has not been saved.", "Summary line when no session file holds a price.");
	private static Term changedTerm = Term.create("The delivered price was changed since it was saved.", "Summary note after the price was edited.");

	// The price as edited here; each commit is handed to the design.
	private final UnitField priceField = new UnitField(0.0, Double.MAX_VALUE, true, PalletDesigner.priceDescriptor.getLabel() + "  $");

	public SummaryPanel(PalletDesigner designer) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.WHITE);
		PalletDesignPanel pallet = designer.getPalletDesign();
		add(new JLabel(titleTerm.getLabel()));
		add(Box.createVerticalStrut(10));
		add(new JLabel(PalletDesignPanel.descriptionTerm.getLabel() + ": " + pallet.getDescriptionText()));
		add(new JLabel(PalletDesignPanel.informationTerm.getLabel() + ": " + pallet.getInformationText(false)));
		add(Box.createVerticalStrut(10));
		priceField.setDecimals(2);
		priceField.resetValue(designer.price());
		priceField.addValidator(new FieldValidator() {
			public String check(Object obj) {
				return null;
			}

			public void commit(Object obj) {
				double price = priceField.getValue();
				designer.setPrice(price);
				modified = savedPrice == null || price != savedPrice.doubleValue();
			}
		});
		add(priceField);
		String saved;
		if (savedPrice == null) {
			saved = noSavedTerm.getLabel();
		}
		else {
			saved = savedTerm.getLabel() + " $" + UnitField.formatDecimal(2, savedPrice.doubleValue());
			if (savedFile != null) {
				saved += " (" + savedFile.getName() + ")";
			}
		}
		add(new JLabel(saved));
		if (modified) {
			add(new JLabel(changedTerm.getLabel()));
		}
		add(Box.createVerticalGlue());
	}

	/**
	 * The design is being saved: its delivered price becomes the saved price. The file it goes to
	 * is not known here, so no file is named for it.
	 */
	public static void update(PalletDesigner design) {
		savedPrice = design.price();
		savedFile = null;
		modified = false;
	}

	/** The design was read from file with the given delivered price. */
	public static void recordPrice(double price, File file) {
		savedPrice = price;
		savedFile = file;
		modified = false;
	}
}
