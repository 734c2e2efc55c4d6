package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.BorderLayout;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.SettingsStore;
import app.license.ActivationManager;
import app.stringer.Durability;

/**
 * The Pallet Durability Analysis page of the report for a known fastener analysis: a described
 * top fastener and the minimum bottom fastener of a new session's stringer pallet, delivered at 20.
 */
class BracingTest {

	private static final class Window extends JFrame implements SettingsStore {
	}

	private static String text(JComponent cell) {
		return ((JLabel) cell).getText();
	}

	@Test
	void pageShowsTheIndicesOfEachFastenerGroupPerPrice() throws Exception {
		MainPanel main = new MainPanel(new Window(), new ActivationManager(), new JPanel(new BorderLayout()));
		Field modelField = MainPanel.class.getDeclaredField("model");
		modelField.setAccessible(true);
		PalletDesigner model = (PalletDesigner) modelField.get(main);
		Durability.reset();
		// 150 lbf withdrawal at 1.5 in penetration is 180 at the reference 1.25 in.
		assertNull(Durability.getGroups()[0].describe(0.12, 2.25, 1.5, 150.0, 200.0, ""));
		model.deliveredPrice.setValue(20.0);

		JComponent[][] rows = Bracing.rows(model);
		assertEquals(3, rows.length);
		assertEquals("Top Fasteners", text(rows[1][0]));
		assertEquals("180", text(rows[1][2]));
		assertEquals("200", text(rows[1][3]));
		assertEquals("9.0", text(rows[1][4]));
		// The minimum fastener: 125 lbf at 1.25 in, no shear described.
		assertEquals("Bottom Fasteners", text(rows[2][0]));
		assertEquals("125", text(rows[2][2]));
		assertEquals("0", text(rows[2][3]));
		assertEquals("6.3", text(rows[2][4]));
	}
}
