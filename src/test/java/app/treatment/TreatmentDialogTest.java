/*
 * Builds a new main panel, heat-treats the pallet being designed, then runs the File menu's
 * drop-treatment action and checks that the treatment choice is cleared. The panel's private
 * designer and menu item are read by reflection. A repeating Swing timer presses Yes in any dialog
 * that is showing, so the action's question is answered without a person.
 */
package app.treatment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.SettingsStore;
import app.geometry.ComponentBoards;
import app.license.ActivationManager;
import app.pallet3.PalletDesignPanel;

/** File > "Drop Treatment Code" answered with Yes leaves the pallet untreated. */
class TreatmentDialogTest {

    private static final class Frame extends JFrame implements SettingsStore {
    }

    /**
     * Searches the component tree depth first and presses every button whose label is exactly Yes,
     * however deeply it is nested.
     */
    private static void clickYes(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JButton && "Yes".equals(((JButton) c).getText())) {
                ((JButton) c).doClick();
            } else if (c instanceof Container) {
                clickYes((Container) c);
            }
        }
    }

    @Test
    void yesDropsTheHeatTreatmentCode() throws Exception {
        MainPanel main = new MainPanel(new Frame(), new ActivationManager(), new JPanel(new BorderLayout()));
        // MainPanel keeps the designer and the menu item in private fields, so both are read by
        // reflection; renaming either field breaks this test.
        Field field = MainPanel.class.getDeclaredField("model");
        field.setAccessible(true);
        PalletDesignPanel pallet = ((PalletDesigner) field.get(main)).getPalletDesign();
        // The pallet being designed, heat treated.
        ComponentBoards.attach(pallet);
        pallet.lumberCombo.setSelectedIndex(1);
        assertEquals("HT", pallet.selectedName());

        field = MainPanel.class.getDeclaredField("dropTreatmentItem");
        field.setAccessible(true);
        JMenuItem item = (JMenuItem) field.get(main);
        // A Swing timer repeats by default, so it checks every 100 ms until a dialog is showing.
        Timer answer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    clickYes(w);
                }
            }
        });
        answer.start();
        // Stopping the timer in finally keeps it from pressing buttons in later tests if the
        // action throws.
        try {
            main.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText()));
        } finally {
            answer.stop();
        }
        assertEquals(0, pallet.lumberCombo.getSelectedIndex());
        assertEquals("", pallet.selectedName());
    }
}
