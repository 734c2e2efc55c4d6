package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.SettingsStore;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.license.ActivationManager;
import app.pallet2.Term;

/**
 * The cut list of a new session's pallet (48 x 40 stringer pallet, three stringers, seven top and
 * five bottom deckboards), exported as tab-separated text and read back.
 */
class CutListPanelTest {

	private static final class Window extends JFrame implements SettingsStore {
	}

	private static PalletDesigner newSession() throws Exception {
		MainPanel main = new MainPanel(new Window(), new ActivationManager(), new JPanel(new BorderLayout()));
		// As VellaNo.showMainPanel does: the report pages show the company logo.
		main.loadUserLogo();
		Field modelField = MainPanel.class.getDeclaredField("model");
		modelField.setAccessible(true);
		return (PalletDesigner) modelField.get(main);
	}

	@Test
	void cutListCountsEveryBoardForThePalletCount(@TempDir Path dir) throws Exception {
		PalletDesigner model = newSession();
		model.getPalletDesign().setMaterialIndex(10);
		CutListPanel list = new CutListPanel(model);
		list.saveToFile(dir.resolve("cuts").toFile());

		// The ending .txt is added to a name without one.
		List<String> lines = Files.readAllLines(dir.resolve("cuts.txt"), StandardCharsets.UTF_8);
		assertEquals(String.join("\t", Term.labelsOf(CutListPanel.metricColumnHeaders)), lines.get(0));

		int deck = 0, stringers = 0;
		double width = model.getPalletDesign().width();
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split("\t", -1);
			assertEquals(9, cells.length, line);
			int count = Integer.parseInt(cells[7]);
			double w = Double.parseDouble(cells[1]), t = Double.parseDouble(cells[2]), l = Double.parseDouble(cells[3]);
			// Board feet: width x thickness x length x count / 144.
			assertEquals(w * t * l * count / 144.0, Double.parseDouble(cells[8]), 0.1, line);
			if (cells[0].equals("Stringers")) {
				assertEquals(AnalysisSettings.getStringerLength(), l, 1e-3);
				assertEquals(AnalysisSettings.getHeight(), w, 1e-3);
				stringers += count;
			}
			else {
				// Equal top and bottom boards share one "Deckboards" row.
				assertTrue(List.of("Top Deck", "Bottom Deck", "Deckboards").contains(cells[0]), line);
				assertEquals(width, l, 1e-3, line);
				deck += count;
			}
		}
		int bottomBoards = model.getPalletDesign().hasTopDeck() ? 0 : ComponentBoards.getBottomBoards().length;
		assertEquals(10 * (ComponentBoards.getTopBoards().length + bottomBoards), deck);
		assertEquals(10 * AnalysisSettings.getStringerCount(), stringers);
		assertTrue(0 < deck && 0 < stringers);
	}
}
