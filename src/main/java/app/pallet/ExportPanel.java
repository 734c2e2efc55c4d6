package app.pallet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import geom.FontFactory;

/**
 * The screen shared by the three exports of MainPanel's Export menu: it takes the current pallet
 * (its sizes and the boards and stringers of the 3D model) when opened, shows the file text it
 * will write, and writes it to a file picked with the export chooser. Sizes are in inches.
 */
@SuppressWarnings("serial")
abstract class ExportPanel extends JPanel implements ActionListener {

	/** One row of the bill of materials: parts of one kind and size. */
	static final class Part {
		final String name;
		int count;
		final double thickness, width, length;

		Part(String name, int count, double thickness, double width, double length) {
			this.name = name;
			this.count = count;
			this.thickness = thickness;
			this.width = width;
			this.length = length;
		}
	}

	private static Term exportButtonTerm = Term.create("Export", "Button that writes the export file of the current pallet.");
	private static Term cancelButtonTerm = Term.create("Cancel", "Button that leaves the export screen without writing.");
	private static Term writtenTerm = Term.create("Export file written:", "Message after the export file of the current pallet was written.");
	static Term topDeckTerm = Term.create("Top Deckboards", "Part name in the export files.");
	static Term stringersTerm = Term.create("Stringers", "Part name in the export files.");
	static Term bottomDeckTerm = Term.create("Bottom Deckboards", "Part name in the export files.");

	private final MainPanel mainPanel;
	private final String extension;
	final String description, style, material, treatment;
	final double length, width, height;
	final ArrayList<Part> parts = new ArrayList<Part>();
	private JButton exportButton = new JButton(exportButtonTerm.getLabel());
	private JButton cancelButton = new JButton(cancelButtonTerm.getLabel());
	final JTextArea preview = new JTextArea();

	ExportPanel(PalletDesigner model, MainPanel mainPanel, Term title, String extension) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		this.extension = extension;
		PalletDesignPanel pallet = model.getPalletDesign();
		description = pallet.getDescriptionText();
		style = pallet.styleName();
		String name = pallet.getMaterialName();
		material = name == null ? "" : name;
		treatment = pallet.selectedName();
		length = pallet.length();
		width = pallet.width();
		height = pallet.height();
		addBoards(topDeckTerm.getLabel(), ComponentBoards.getTopBoards());
		AnalysisSettings[] stringers = AnalysisSettings.getStringerSettings();
		for (int i = 0; i < stringers.length; i++) {
			// A stringer lies on edge: its width across the pallet is the lumber's thickness.
			addPart(stringersTerm.getLabel(), stringers[i].getWidth(), AnalysisSettings.getHeight(), AnalysisSettings.getStringerLength());
		}
		if (!pallet.isSingleDeck()) {
			addBoards(bottomDeckTerm.getLabel(), ComponentBoards.getBottomBoards());
		}

		setBackground(Color.WHITE);
		JLabel titleLabel = new JLabel(title.getLabel(), JLabel.CENTER);
		titleLabel.setFont(FontFactory.create("Dialog", Font.BOLD, 16));
		add(titleLabel, BorderLayout.NORTH);
		preview.setEditable(false);
		preview.setFont(FontFactory.create("Monospaced", Font.PLAIN, 12));
		add(new JScrollPane(preview), BorderLayout.CENTER);
		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalGlue());
		buttons.add(exportButton);
		buttons.add(Box.createHorizontalStrut(20));
		buttons.add(cancelButton);
		buttons.add(Box.createHorizontalGlue());
		add(buttons, BorderLayout.SOUTH);
		exportButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	private void addBoards(String name, ComponentBoards[] boards) {
		for (int i = 0; i < boards.length; i++) {
			addPart(name, boards[i].getThicknessValue(), boards[i].getWidth(), boards[i].getLength());
		}
	}

	// Parts of the same name and size are counted on one row.
	private void addPart(String name, double thickness, double width, double length) {
		for (Part p : parts) {
			if (p.name.equals(name) && p.thickness == thickness && p.width == width && p.length == length) {
				p.count++;
				return;
			}
		}
		parts.add(new Part(name, 1, thickness, width, length));
	}

	/** Writes the pallet in this export's file format. */
	abstract void write(Writer out) throws IOException;

	/** Shows the text that the export file will get. */
	final void showPreview() throws IOException {
		StringWriter text = new StringWriter();
		write(text);
		preview.setText(text.toString());
		preview.setCaretPosition(0);
	}

	/** Writes the export file, adding this format's extension when the name has none. */
	final File export(File file) throws IOException {
		String path = file.getPath();
		if (!path.toLowerCase(Locale.ROOT).endsWith("." + extension)) {
			file = new File(path + "." + extension);
		}
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			write(out);
		}
		return file;
	}

	/** A size in inches, with at most four decimals and no trailing zeros. */
	static String format(double value) {
		String text = String.format(Locale.ROOT, "%.4f", value);
		text = text.replaceAll("0+$", "");
		return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == exportButton) {
			JFileChooser chooser = MainPanel.createExportChooser(true);
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = chooser.getSelectedFile();
			if (!file.getPath().toLowerCase(Locale.ROOT).endsWith("." + extension)) {
				file = new File(file.getPath() + "." + extension);
			}
			if (file.exists() && JOptionPane.showConfirmDialog(this, MainPanel.overwriteQuestion.getLabel(),
					MainPanel.confirmOverwriteTitle.getLabel(), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
				return;
			}
			try {
				file = export(file);
				MainPanel.registerExport(file);
				JOptionPane.showMessageDialog(this, writtenTerm.getLabel() + " " + file.getPath());
			} catch (IOException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, ex.getMessage(), MainPanel.invalidFileMessage.getLabel(), JOptionPane.ERROR_MESSAGE);
				return;
			}
			mainPanel.refresh();
		}
		else if (e.getSource() == cancelButton) {
			mainPanel.refresh();
		}
	}
}
