package app.pallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import app.design.MainPanel;
import app.design.SettingsStore;
import app.license.ActivationManager;

/**
 * Options > "Reduce Butted Board Length": the reduction typed in the window is what the cut list
 * takes off butted boards; a change to a style without butted boards clears it.
 */
class RecalculatorTest {

    private static final class Frame extends JFrame implements SettingsStore {
    }

    private static JButton okButton(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JButton && "OK".equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container) {
                JButton found = okButton((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void typedReductionIsKeptUntilStyleWithoutButtedBoards() throws Exception {
        MainPanel main = new MainPanel(new Frame(), new ActivationManager(), new JPanel(new BorderLayout()));
        Field itemField = MainPanel.class.getDeclaredField("reduceButtedItem");
        itemField.setAccessible(true);
        JMenuItem item = (JMenuItem) itemField.get(main);
        main.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText()));

        Recalculator shown = Recalculator.instance;
        Window window = SwingUtilities.getWindowAncestor(shown);
        Recalculator.marginField.getTextComponent().setText("0.25");
        okButton(shown).doClick();
        assertFalse(window.isShowing());
        assertEquals(0.25, Recalculator.instance.getThickness(), 1e-9);

        // The new session's pallet is a stringer pallet, which has no butted perimeter boards.
        Recalculator.recalculate();
        assertEquals(0.0, Recalculator.instance.getThickness(), 1e-9);
    }
}
