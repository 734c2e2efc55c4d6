/*
 * Drives the Options and Tools menus of a main window that is built while an enhancer file exists
 * in the working directory. open writes enhancer.txt, constructs the window on the event thread,
 * and deletes the file in finally, so the file exists only during construction. close disposes the
 * window and clears MainPanel's static enhancerEnabled and betaZeroed flags, so they do not carry
 * into the next test. Items are found by menu and item text, clicked on the event thread, and
 * settled. The tool screens are then inspected through component searches and reflection.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.node.AnalysisView;
import app.node.Node;
import app.node.ResultView;
import app.node.Tolerance;
import app.pallet3.SpeciesPanel;
import app.vellano.SimpleElasticPanel;
import app.vellano.WalledElasticPanel;

/**
 * The Options and Tools jobs of the main window: the renewal code entry, the custom species list
 * and the enhanced tools (stress view, 2D analysis, elastic pressure, beta values), which the enhancer file in the
 * working directory turns on.
 */
class ToolJobsTest {

    /**
     * A relative path, so it resolves against the directory the tests run in.
     */
    private static final Path ENHANCER = Path.of("enhancer.txt");
    private MainWindow window;

    @BeforeEach
    void open() throws Exception {
        // Written before the window exists, so construction finds the file in place.
        Files.write(ENHANCER, new byte[] {9, 9, 9, 13, 9});
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The window is built on the event thread. The checked exception is wrapped
                // because a Runnable cannot throw it, and invokeAndWait then reports it wrapped
                // again.
                try { window = new MainWindow(); } catch (Exception e) { throw new RuntimeException(e); }
            });
        } finally {
            // Deleted in finally, so the file is removed even when construction fails.
            Files.delete(ENHANCER);
        }
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        // These flags are static and outlive the disposed window, so they are reset by hand.
        MainPanel.enhancerEnabled = false;
        MainPanel.betaZeroed = false;
    }

    private void click(String menu, String text) throws Exception {
        for (int i = 0; i < window.mainPanel.menuBar.getMenuCount(); i++) {
            JMenu m = window.mainPanel.menuBar.getMenu(i);
            // The menu-name test sits in the inner loop's condition, so items of other menus are
            // never examined. The first exact match in the named menu is clicked.
            for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
                JMenuItem item = m.getItem(j);
                if (item != null && text.equals(item.getText())) {
                    SwingUtilities.invokeAndWait(item::doClick);
                    MainWindow.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + text);
    }

    /**
     * Collects every descendant of root that has the given type, depth-first with parents before
     * children. root itself is not checked, and hidden components are included.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    private PalletDesigner model() throws Exception {
        Field f = MainPanel.class.getDeclaredField("model");
        f.setAccessible(true);
        return (PalletDesigner) f.get(window.mainPanel);
    }

    /** The pallet steps finished with the new session's values, as the pallet screens leave them. */
    private void finishPallet() throws Exception {
        PalletDesigner model = model();
        SwingUtilities.invokeAndWait(() -> model.getPalletDesign().raiseTo(6));
    }

    @Test
    void renewalCodeShowsTheLicenceStatePanel() throws Exception {
        click("Options", "Enter Renewal Code");
        // Takes the first button whose text starts with the restart label; orElseThrow fails the
        // test if there is none.
        AbstractButton exit = all(window.getContentPane(), AbstractButton.class).stream()
                .filter(b -> b.getText().startsWith("Exit and restart")).findFirst().orElseThrow();
        assertTrue(exit.isShowing());
        // The main panel itself must be among the exit button's action listeners.
        assertTrue(Arrays.asList(exit.getActionListeners()).contains(window.mainPanel));
        // Exactly one text field, the code entry, may be in the whole content pane.
        assertEquals(1, all(window.getContentPane(), JTextField.class).size());
    }

    @Test
    void customSpeciesListIsSavedAndReadAgain(@TempDir Path dir) throws Exception {
        // dataFolder is static, so its old value is kept and restored in finally, and the species
        // list goes to the temporary directory meanwhile.
        File folder = MainPanel.dataFolder;
        MainPanel.dataFolder = dir.toFile();
        try {
            // The cache is cleared before each open and again in finally, so the second open reads
            // what the Done click wrote to dataFolder.
            SpeciesPanel.clearCache();
            click("Tools", "Create Custom Species List");
            SpeciesPanel panel = window.find(SpeciesPanel.class);
            assertNotNull(panel);
            AbstractButton add = all(panel, AbstractButton.class).stream()
                    .filter(b -> b.getText().equals("Add Species")).findFirst().orElseThrow();
            SwingUtilities.invokeAndWait(add::doClick);
            // The first text field and first combo are taken to belong to the species just added.
            all(panel, JTextField.class).get(0).setText("Tamarack");
            JComboBox<?> lumberClass = all(panel, JComboBox.class).get(0);
            // The last lumber class is chosen so the reread index can be checked against
            // getItemCount() - 1.
            lumberClass.setSelectedIndex(lumberClass.getItemCount() - 1);
            AbstractButton done = all(panel, AbstractButton.class).stream()
                    .filter(b -> b.getText().equals("Done")).findFirst().orElseThrow();
            SwingUtilities.invokeAndWait(done::doClick);
            MainWindow.settle();
            // After Done, the main panel is again window.panel's first component.
            assertSame(window.mainPanel, window.panel.getComponent(0));

            SpeciesPanel.clearCache();
            click("Tools", "Create Custom Species List");
            SpeciesPanel again = window.find(SpeciesPanel.class);
            assertEquals("Tamarack", all(again, JTextField.class).get(0).getText());
            assertEquals(lumberClass.getItemCount() - 1, all(again, JComboBox.class).get(0).getSelectedIndex());
        } finally {
            MainPanel.dataFolder = folder;
            SpeciesPanel.clearCache();
        }
    }

    @Test
    void viewStressesShowsTheAnalysedCases() throws Exception {
        finishPallet();
        // Stresses are read at eight layers and again at four, and the two arrays must differ, so
        // the analysis has to follow the load.
        bags(8);
        double[] heavy = stresses(Tolerance.class, "View Stresses");
        Tolerance view = window.find(Tolerance.class);
        // The view's first combo must offer at least one case.
        assertTrue(0 < all(view, JComboBox.class).get(0).getItemCount());
        bags(4);
        assertFalse(Arrays.equals(heavy, stresses(Tolerance.class, "View Stresses")));
    }

    @Test
    void analysis2DShowsTheAnalysedCases() throws Exception {
        finishPallet();
        bags(8);
        double[] heavy = stresses(AnalysisView.class, "2D Analysis");
        AnalysisView view = window.find(AnalysisView.class);
        assertTrue(0 < all(view, JComboBox.class).get(0).getItemCount());
        bags(4);
        assertFalse(Arrays.equals(heavy, stresses(AnalysisView.class, "2D Analysis")));
    }

    /** A load of bags, the given number of layers high, on the pallet. */
    private void bags(int layers) throws Exception {
        PalletDesigner model = model();
        SwingUtilities.invokeAndWait(() -> {
            model.notifyPalletChanged();
            model.setLayout(model.selectLayout("Bag"));
            model.getLayersField().setValue(layers);
            model.getLayersField().commit();
        });
    }

    /**
     * Opens a Tools screen of the analysis and gives the bending stresses of the first case's
     * members, which it draws; each member has its nodes on the pallet.
     */
    private double[] stresses(Class<?> screen, String item) throws Exception {
        click("Tools", item);
        // The screen class must declare the view field itself, because getDeclaredField does not
        // look in superclasses.
        Field f = screen.getDeclaredField("view");
        f.setAccessible(true);
        ResultView view = (ResultView) f.get(window.find(screen));
        PalletDesigner model = model();
        // Every node of member group 0 must lie on the pallet's footprint: x from 0 to its length
        // and z from 0 to its width.
        for (Node n : view.getMemberGroup(0)) {
            assertTrue(0 <= n.x && n.x <= model.palletLength() && 0 <= n.z && n.z <= model.palletWidth());
        }
        // Group 0 must have at least one segment and more members than segments.
        assertTrue(view.getMemberGroup(0).length > view.getSegmentGroup(0).length && view.getSegmentGroup(0).length > 0);
        // One stress value per segment of group 0, in order. Arrays.equals on two such arrays
        // compares them element by element.
        return Arrays.stream(view.getSegmentGroup(0)).mapToDouble(s -> s.stressValue).toArray();
    }

    @Test
    void simpleElasticPressureShowsTheWorstSection() throws Exception {
        PalletDesigner model = model();
        SwingUtilities.invokeAndWait(() -> {
            model.notifyPalletChanged();
            model.setLayout(model.selectLayout("Bag"));
            model.getLayersField().setValue(8);
            model.getLayersField().commit();
        });
        click("Tools", "Simple Elastic Pressure");
        assertNotNull(window.find(SimpleElasticPanel.class));
        // The maximum label is read while the eight-layer screen is showing.
        String heavy = maximum();
        // the same pallet with 4 layers of bags
        SwingUtilities.invokeAndWait(() -> {
            model.getLayersField().setValue(4);
            model.getLayersField().commit();
        });
        // The tool is opened again, so the label read next comes from the four-layer load.
        click("Tools", "Simple Elastic Pressure");
        // heavy doubles as the failure message and shows the eight-layer reading.
        assertFalse(heavy.equals(maximum()), heavy);
    }

    private String maximum() {
        // String.valueOf turns a null label text into "null", which cannot match. The first
        // matching label wins, and orElseThrow fails when none exists.
        return all(window.getContentPane(), JLabel.class).stream().map(JLabel::getText)
                .filter(t -> String.valueOf(t).contains("Pressures: Maximum")).findFirst().orElseThrow();
    }

    @Test
    void walledElasticPressureOpensForABoxLoad() throws Exception {
        PalletDesigner model = model();
        // a bag load has no walls: the screen does not open
        SwingUtilities.invokeAndWait(() -> {
            model.notifyPalletChanged();
            model.setLayout(model.selectLayout("Bag"));
        });
        click("Tools", "Walled Elastic Pressure");
        // With the bag load, the main panel stays first in window.panel, showing the tool screen
        // did not replace it.
        assertSame(window.mainPanel, window.panel.getComponent(0));
        SwingUtilities.invokeAndWait(() -> {
            // A Box layout two layers high, committed, then the same menu item is tried again.
            model.setLayout(model.selectLayout("Box"));
            model.getLayersField().setValue(2);
            model.getLayersField().commit();
        });
        click("Tools", "Walled Elastic Pressure");
        assertNotNull(window.find(WalledElasticPanel.class));
        // The pattern needs a digit 1 to 9 right after "Maximum = ", so a maximum written starting
        // with 0 would not match.
        assertTrue(all(window.getContentPane(), JLabel.class).stream()
                .anyMatch(l -> String.valueOf(l.getText()).matches(".*Pressures: Maximum = [1-9].*")));
    }

    @Test
    void betaValuesAreZeroedAndRestored() throws Exception {
        click("Tools", "Zero Beta Values");
        assertTrue(MainPanel.betaZeroed);
        click("Tools", "Restore Beta Values");
        assertFalse(MainPanel.betaZeroed);
    }
}
