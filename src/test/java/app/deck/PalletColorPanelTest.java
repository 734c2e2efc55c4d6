package app.deck;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import app.geometry.Segment2;

/**
 * The cursor colouring of a stringer pallet: a coloured face is kept in the pallet's palette (the
 * one its boards are built with) under the board's key and the face, and erasing takes it out.
 */
class PalletColorPanelTest {

	@Test
	void cursorColouringKeepsTheFaceInTheStringerPalette() {
		StyleKey.clearAll();
		final Segment2 board = new Segment2(7, 0.0, 10.0, -1.0, 1.0);
		final PalletColorPanel panel = new PalletColorPanel(null, null, null, new Segment2[] { board });

		panel.applyToBoard(board, 2);
		final StyleKey[] keys = StyleKey.localStyles.getKeys();
		assertEquals(1, keys.length);
		assertEquals(new StyleKey(board, 2).key, keys[0].key);
		assertArrayEquals(board.getFaceColor(2), keys[0].values);
		assertEquals(0, StyleKey.globalStyles.getKeys().length);

		checkBox(panel, "Use Cursor To Erase").doClick();
		panel.applyToBoard(board, 2);
		assertNull(board.getFaceColor(2));
		assertEquals(0, StyleKey.localStyles.getKeys().length);
	}

	private static JCheckBox checkBox(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JCheckBox && text.equals(((JCheckBox) child).getText())) return (JCheckBox) child;
			if (child instanceof Container) {
				JCheckBox found = checkBox((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
