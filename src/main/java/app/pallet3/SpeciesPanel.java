/*
 * Lets the user edit a list of wood species, each paired with a lumber class index, and keeps that
 * list in a file in the data folder. The file is read into static caches once; every panel built
 * afterwards takes its rows from those caches until clearCache drops them. Each row is a text
 * field and a combo box of the class names. The file holds a count, then a name and a class index
 * for each entry, and save writes the same layout. Done returns to the main panel through refresh
 * only if the save succeeds; Cancel returns at once and leaves the file and the caches unchanged.
 */
package app.pallet3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.design.DataStream;
import app.design.DataWriter;
import app.design.MainPanel;
import app.design.PalletDesigner;
import app.pallet2.Term;

/**
 * The custom species list: the user names the wood species a company uses and puts each into one
 * of the lumber classes. The list is kept in the data folder and read once per session; Done saves
 * it and returns to the main panel.
 */
public final class SpeciesPanel extends JPanel implements ActionListener {

	private static Term titleTerm = Term.create("Create Custom Species List",
			"Title of the screen for a company's own wood species.");
	private static Term speciesTerm = Term.create("Species", "Column of species names.");
	private static Term classTerm = Term.create("Lumber Class", "Column of the lumber class of a species.");
	private static Term addTerm = Term.create("Add Species", "Button adding a row to the species list.");
	private static Term removeTerm = Term.create("Remove Last", "Button removing the last species row.");
	private static Term doneTerm = Term.create("Done", "Button saving the species list and leaving it.");
	private static Term cancelTerm = Term.create("Cancel", "Button leaving the species list unsaved.");
	private static Term saveFailedTerm = Term.create("The species list could not be saved:",
			"Message when the custom species list file can not be written.");

	/** Name of the list's file in the data folder. */
	static final String FILE_NAME = "customSpecies.dat";

	// The list read from the data folder, kept for the session.
	private static ArrayList<String> cachedNames;
	/**
	 * Entry i of cachedClasses is the class of entry i of cachedNames; both are null until load
	 * runs or after clearCache.
	 */
	private static ArrayList<Integer> cachedClasses;

	private final MainPanel mainPanel;
	private final JPanel rowsPanel = new JPanel();
	/**
	 * nameFields, classBoxes and the children of rowsPanel stay parallel, index for index, so
	 * removeLastRow can take the same index out of all three.
	 */
	private final ArrayList<JTextField> nameFields = new ArrayList<JTextField>();
	private final ArrayList<JComboBox> classBoxes = new ArrayList<JComboBox>();
	private final JButton addButton = new JButton(addTerm.getLabel());
	private final JButton removeButton = new JButton(removeTerm.getLabel());
	private final JButton doneButton = new JButton(doneTerm.getLabel());
	private final JButton cancelButton = new JButton(cancelTerm.getLabel());

	public SpeciesPanel(PalletDesigner model, MainPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		setBackground(Color.WHITE);

		JLabel title = new JLabel(titleTerm.getLabel(), JLabel.CENTER);
		add(title, BorderLayout.NORTH);

		JPanel table = new JPanel(new BorderLayout());
		table.setBackground(Color.WHITE);
		JPanel header = new JPanel(new GridLayout(1, 2));
		header.setBackground(Color.WHITE);
		header.add(new JLabel(speciesTerm.getLabel()));
		header.add(new JLabel(classTerm.getLabel()));
		table.add(header, BorderLayout.NORTH);
		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
		rowsPanel.setBackground(Color.WHITE);
		table.add(rowsPanel, BorderLayout.CENTER);
		// The rows keep their height at the top of the page.
		JPanel page = new JPanel(new BorderLayout());
		page.setBackground(Color.WHITE);
		page.add(table, BorderLayout.NORTH);
		add(page, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout());
		buttons.setBackground(Color.WHITE);
		JButton[] all = {addButton, removeButton, doneButton, cancelButton};
		for (int i = 0; i < all.length; i++) {
			all[i].addActionListener(this);
			buttons.add(all[i]);
		}
		add(buttons, BorderLayout.SOUTH);

		// load must run before the loop, because the caches are null on the first panel of a
		// session or after clearCache.
		load();
		for (int i = 0; i < cachedNames.size(); i++) {
			addRow(cachedNames.get(i), cachedClasses.get(i));
		}
	}

	/** Forgets the list read earlier, so the next panel reads the file again. */
	public static void clearCache() {
		cachedNames = null;
		cachedClasses = null;
	}

	private static File listFile() {
		// With no data folder set, the list file lives in the working directory.
		File folder = MainPanel.dataFolder != null ? MainPanel.dataFolder : new File(".");
		return new File(folder, FILE_NAME);
	}

	// Reads the list once: a count, then each name and its class index.
	private static void load() {
		if (cachedNames != null) {
			return;
		}
		cachedNames = new ArrayList<String>();
		cachedClasses = new ArrayList<Integer>();
		File file = listFile();
		// A missing file is not an error: the caches stay as empty lists, so later panels do not
		// look for the file again this session.
		if (!file.isFile()) {
			return;
		}
		try {
			DataStream in = new DataStream(file);
			try {
				int n = in.readInt();
				for (int i = 0; i < n; i++) {
					cachedNames.add(in.readString());
					cachedClasses.add(in.readInt());
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable list starts empty.
			cachedNames.clear();
			cachedClasses.clear();
		}
	}

	private void addRow(String name, int lumberClass) {
		JPanel row = new JPanel(new GridLayout(1, 2));
		row.setBackground(Color.WHITE);
		JTextField field = new JTextField(name);
		JComboBox box = new JComboBox();
		for (int i = 0; i < LumberProperties.classCount(); i++) {
			box.addItem(LumberProperties.forClass(i, false).getName());
		}
		// The stored index is clamped to the range of classes. With four classes, an index of 7
		// selects the last class and -1 selects the first.
		box.setSelectedIndex(Math.max(0, Math.min(lumberClass, LumberProperties.classCount() - 1)));
		row.add(field);
		row.add(box);
		nameFields.add(field);
		classBoxes.add(box);
		rowsPanel.add(row);
		rowsPanel.revalidate();
	}

	private void removeLastRow() {
		int last = nameFields.size() - 1;
		// On an empty list last is -1, so nothing is removed.
		if (last >= 0) {
			nameFields.remove(last);
			classBoxes.remove(last);
			rowsPanel.remove(last);
			rowsPanel.revalidate();
			rowsPanel.repaint();
		}
	}

	// Saves the named rows; rows left blank are dropped.
	private boolean save() {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> classes = new ArrayList<Integer>();
		for (int i = 0; i < nameFields.size(); i++) {
			String name = nameFields.get(i).getText().trim();
			// A row whose name is blank after trimming is not written, and its class choice is
			// dropped with it.
			if (name.length() > 0) {
				names.add(name);
				classes.add(classBoxes.get(i).getSelectedIndex());
			}
		}
		try {
			DataWriter out = new DataWriter(listFile());
			try {
				out.writeInt(names.size());
				for (int i = 0; i < names.size(); i++) {
					out.writeString(names.get(i));
					out.writeInt(classes.get(i));
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// On a failed write the caches keep the earlier list and the panel stays open with its
			// rows, so the user can try again.
			JOptionPane.showMessageDialog(this, saveFailedTerm.getLabel() + " " + e.getMessage());
			return false;
		}
		// The caches are replaced only after a successful write, so a later panel shows the list
		// just saved without reading the file again.
		cachedNames = names;
		cachedClasses = classes;
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addButton) {
			addRow("", 0);
		} else if (source == removeButton) {
			removeLastRow();
		} else if (source == doneButton) {
			if (save()) {
				mainPanel.refresh();
			}
		} else if (source == cancelButton) {
			mainPanel.refresh();
		}
	}
}
