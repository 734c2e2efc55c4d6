package app.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence state panel of a machine that was never activated (no registry, no network), and the
 * activation code entry that keeps refusing what a user types.
 */
class ActivationManagerTest {

    private final ActionListener listener = e -> { };
    private Timer dialogCloser;

    // handleAction shows modal message dialogs; they are closed as soon as they show.
    @BeforeEach
    void closeDialogs() {
        dialogCloser = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
        dialogCloser.start();
    }

    @AfterEach
    void stopClosing() {
        dialogCloser.stop();
    }

    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container root, String textStart) {
        for (AbstractButton b : find(root, AbstractButton.class)) {
            if (b.getText().startsWith(textStart)) {
                return b;
            }
        }
        throw new AssertionError("no button " + textStart);
    }

    @Test
    void freshMachineShowsInvoiceEntryAndWantsAnInvoiceId() {
        ActivationManager licensing = new ActivationManager();
        assertFalse(licensing.checkLicense());
        JPanel content = new JPanel(new BorderLayout());
        licensing.showStatePanel(content, listener);

        // Offline: the exit button and the e-mail button under the invoice field.
        AbstractButton exit = button(content, "Exit and restart");
        AbstractButton email = button(content, "Create e-mail text");
        assertTrue(List.of(exit.getActionListeners()).contains(listener));
        assertTrue(List.of(email.getActionListeners()).contains(listener));
        assertEquals(1, find(content, JTextField.class).size());

        // An empty invoice field is refused and the panel stays (code 0).
        assertEquals(0, licensing.handleAction(email));
        assertFalse(licensing.isActivated());
    }

    @Test
    void typedActivationCodeIsRefused() {
        ActivationManager licensing = new ActivationManager();
        JPanel content = new JPanel(new BorderLayout());
        licensing.showStatePanel(content, listener);
        find(content, JTextField.class).get(0).setText("INV-1");
        assertEquals(3, licensing.handleAction(button(content, "Create e-mail text")));
        // The licence agreement is accepted; the code entry follows.
        assertEquals(3, licensing.handleAction(button(content, "accept")));
        AbstractButton codeReady = button(content, "Activation code is ready.");
        List<JTextField> fields = find(content, JTextField.class);
        fields.get(fields.size() - 1).setText("1,2,3");

        assertEquals(0, licensing.handleAction(codeReady));
        assertFalse(licensing.isActivated());
        // VellaNo opens the main panel only for a checked and activated licence.
        assertFalse(licensing.checkLicense() && licensing.isActivated());
    }
}
