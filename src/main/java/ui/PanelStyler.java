package ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Styling shared by the report detail panels.
 */
public final class PanelStyler {

	private PanelStyler() {
	}

	/** Gives the panel a white background and an empty margin of the given width on each side. */
	public static void apply(int margin, JComponent panel) {
		panel.setBorder(BorderFactory.createEmptyBorder(0, margin, 0, margin));
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);
	}
}
