package app.design;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import app.license.ActivationManager;

/**
 * The program's window behind the licence, for tests: builds MainPanel as VellaNo.showMainPanel
 * does, and answers the dialogs that a user would (file choosers from a queue of files, message
 * boxes closed and their text kept).
 */
public final class MainWindow extends JFrame implements SettingsStore {

    public final JPanel panel = new JPanel(new BorderLayout());
    public final MainPanel mainPanel;
    /** Files given to the next file choosers, in order; an empty queue cancels a chooser. */
    public final Deque<File> files = new ArrayDeque<>();
    /** Texts of the message boxes that were shown and closed. */
    public final List<String> messages = new ArrayList<>();
    private final Timer answerer = new Timer(100, e -> answerDialogs());

    static {
        // MouseEvent's class set-up takes the toolkit's lock; done before any window shows, a test's
        // first MouseEvent can't deadlock with the X event thread that waits for that set-up.
        MouseEvent.getMaskForButton(1);
    }

    public MainWindow() throws Exception {
        answerer.start();
        getContentPane().add(panel);
        mainPanel = new MainPanel(this, new ActivationManager(), panel);
        panel.add(mainPanel, BorderLayout.CENTER);
        setJMenuBar(mainPanel.menuBar);
        panel.updateUI();
        mainPanel.loadInitialFile();
        mainPanel.loadUserLogo();
        setSize(1400, 1000);
        setVisible(true);
    }

    /** The component of the given type shown in the window, or null. */
    public <T> T find(Class<T> type) {
        return find(type, getContentPane());
    }

    private static <T> T find(Class<T> type, Component c) {
        if (type.isInstance(c) && c.isShowing()) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(type, child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The menu bar's item with the given text. */
    public JMenuItem menuItem(String text) {
        for (int i = 0; i < mainPanel.menuBar.getMenuCount(); i++) {
            JMenu menu = mainPanel.menuBar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) return menu.getItem(j);
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Lets the event queue run what the last action posted. */
    public static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
        SwingUtilities.invokeAndWait(() -> {});
    }

    private void answerDialogs() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) continue;
            JFileChooser chooser = find(JFileChooser.class, ((JDialog) w).getContentPane());
            if (chooser != null) {
                File next = files.poll();
                if (next == null) chooser.cancelSelection();
                else { chooser.setSelectedFile(next); chooser.approveSelection(); }
                continue;
            }
            JOptionPane pane = find(JOptionPane.class, ((JDialog) w).getContentPane());
            if (pane == null) continue; // not laid out yet, or a dialog of the program's own
            messages.add(String.valueOf(pane.getMessage()));
            pane.setValue(pane.getOptions() != null && pane.getOptions().length > 0 ? pane.getOptions()[0] : JOptionPane.YES_OPTION);
            w.dispose();
        }
    }

    @Override
    public void dispose() {
        answerer.stop();
        super.dispose();
    }
}
