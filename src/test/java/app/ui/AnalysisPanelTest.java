package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.SettingsStore;
import app.license.ActivationManager;

/**
 * The Analysis page of the report for the analysis of a new session's pallet: one table row per
 * storage and handling condition the analysis covered, each with the figures of that condition.
 */
class AnalysisPanelTest {

	private static final class Window extends JFrame implements SettingsStore {
	}

	/** The condition names of the table rows, by analysis layer (as the page labels them). */
	private static final String[] CONDITIONS = { null, "Racked Across Length", "Racked Across Width",
		"Forktine Parallel", "Stacked 1 High", "Stacked", "Forktine Perpendicular", "Perimeter Rack", "Corner Rack" };

	@Test
	void tableShowsTheFiguresOfEveryAnalysedCondition() throws Exception {
		MainPanel main = new MainPanel(new Window(), new ActivationManager(), new JPanel(new BorderLayout()));
		// As VellaNo.showMainPanel does: the report pages show the company logo.
		main.loadUserLogo();
		Field modelField = MainPanel.class.getDeclaredField("model");
		modelField.setAccessible(true);
		PalletDesigner model = (PalletDesigner) modelField.get(main);
		model.runAnalysis();
		int[] layers = model.getSortedLayers();
		assertNotNull(layers);
		assertTrue(0 < layers.length);

		new AnalysisPanel(model);

		Field tableField = AnalysisPanel.class.getDeclaredField("summaryTable");
		tableField.setAccessible(true);
		String[][] table = (String[][]) tableField.get(null);
		for (int row = 0; row < layers.length; row++) {
			assertTrue(table[row][0].startsWith(CONDITIONS[layers[row]]), table[row][0]);
			JLabel[] figures = model.buildLayerLabels(layers[row]);
			for (int column = 0; column < figures.length; column++)
				assertEquals(figures[column].getText(), table[row][column + 1], CONDITIONS[layers[row]]);
		}
	}
}
