package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.SettingsStore;
import app.license.ActivationManager;
import ui3.PagePrinter;

/**
 * The report of a new session: Update with a pallet count rebuilds the cut list for that count,
 * and that cut list is the page the report prints.
 */
class PalletReportPanelTest {

	private static final class Window extends JFrame implements SettingsStore {
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void updateRebuildsTheCutListThatIsPrinted() throws Exception {
		MainPanel main = new MainPanel(new Window(), new ActivationManager(), new JPanel(new BorderLayout()));
		// As VellaNo.showMainPanel does: the report pages show the company logo.
		main.loadUserLogo();
		PalletDesigner model = (PalletDesigner) field(main, "model");
		PalletReportPanel report = new PalletReportPanel(model);
		report.setDesign(model);

		((JTextField) field(report, "palletCountField")).setText(" 4");
		report.handleAction(field(report, "updateButton"));
		assertEquals(4, model.getPalletDesign().getMaterialIndex());
		// Print takes its pages from the report's tabs: the cut list there is the one for 4 pallets.
		CutListPanel printed = (CutListPanel) ((PagePrinter[]) field(report, "tabPanels"))[12].getOwner();
		assertEquals(4, printed.palletCount);
	}
}
