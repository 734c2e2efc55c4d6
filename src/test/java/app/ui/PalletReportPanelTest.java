package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.SettingsStore;
import app.license.ActivationManager;

/**
 * The report after analysis of a new session: it opens on the Overview page; the Cut List button
 * shows the cut list, and Update with a pallet count rebuilds it for that count.
 */
class PalletReportPanelTest {

	private static final class Window extends JFrame implements SettingsStore {
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static <T> T find(Container root, Class<T> type) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void reportOpensOnOverviewAndShowsTheCutListForTheCount() throws Exception {
		MainPanel main = new MainPanel(new Window(), new ActivationManager(), new JPanel(new BorderLayout()));
		// As VellaNo.showMainPanel does: the report pages show the company logo.
		main.loadUserLogo();
		PalletDesigner model = (PalletDesigner) field(main, "model");
		model.runAnalysis();
		PalletReportPanel report = new PalletReportPanel(model);
		report.setDesign(model);
		assertTrue(find(report, SummaryPanel.class) != null, "Overview page shown");

		report.handleAction(field(report, "compareButton"));
		CutListPanel cutList = find(report, CutListPanel.class);
		assertEquals(model.getPalletDesign().getMaterialIndex(), cutList.palletCount);

		((JTextField) field(report, "palletCountField")).setText(" 4");
		report.handleAction(field(report, "updateButton"));
		assertEquals(4, model.getPalletDesign().getMaterialIndex());
		CutListPanel updated = find(report, CutListPanel.class);
		assertEquals(4, updated.palletCount);
		// Print takes the page from the report's tabs, so it must be the updated cut list.
		assertTrue(((ui3.PagePrinter[]) field(report, "tabPanels"))[12].getOwner() == updated);
	}
}
