package app.design;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Registered for every test class (META-INF/services): a message box or file chooser that a test
 * leaves open for two seconds is closed, so a modal dialog never stops the run. MainWindow
 * answers its own dialogs sooner.
 */
public final class DialogCloser implements BeforeAllCallback {

    private static Thread closer;
    /** When each open dialog was first seen. */
    private static final java.util.Map<Window, Long> seen = new java.util.WeakHashMap<>();

    @Override
    public synchronized void beforeAll(ExtensionContext context) {
        if (closer != null) return;
        closer = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(250);
                    SwingUtilities.invokeLater(DialogCloser::closeDialogs);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }, "dialog closer");
        closer.setDaemon(true);
        closer.start();
    }

    private static void closeDialogs() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                long now = System.currentTimeMillis();
                if (now - seen.computeIfAbsent(w, k -> now) < 2000) continue;
                JOptionPane pane = findPane(w);
                if (pane != null) pane.setValue(JOptionPane.CLOSED_OPTION);
                w.dispose();
                seen.remove(w);
            }
        }
    }

    private static JOptionPane findPane(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof JOptionPane) return (JOptionPane) child;
            if (child instanceof java.awt.Container) {
                JOptionPane p = findPane((java.awt.Container) child);
                if (p != null) return p;
            }
        }
        return null;
    }
}
