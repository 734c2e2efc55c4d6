/*
 * Saves a session file from one main window and opens it in a second, then compares the reopened
 * state with values read before saving. Each test sets up a design on the first window's
 * PalletDesigner, saves it with Save As, and disposes that window in finally. A fresh window then
 * opens the same file. The model is reached by reflection. Menu items are clicked on the event
 * thread, and MainWindow.settle is called before any state is read. The second test resets
 * BoardSettings' layout between the two windows, so the reopened weight can only come from the
 * file.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.lanbelor.BagType;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;

/**
 * A .bl session written by File > Save As opens again, through File > Open in a new window, to
 * the same pallet and load.
 */
class SessionFileTest {

    /**
     * Reads the private model field declared on MainPanel from the window's mainPanel.
     * setAccessible is needed because the test cannot otherwise see the field.
     */
    private static PalletDesigner model(MainWindow window) throws Exception {
        Field f = MainPanel.class.getDeclaredField("model");
        f.setAccessible(true);
        return (PalletDesigner) f.get(window.mainPanel);
    }

    /** Clicks the File menu item with the given text, as a user would. */
    private static void click(MainWindow window, String text) throws Exception {
        // Only the first menu of the bar is searched, so the item must be on the File menu.
        // getItem returns null for separators, hence the null check below.
        JMenu fileMenu = window.mainPanel.menuBar.getMenu(0);
        for (int i = 0; i < fileMenu.getItemCount(); i++) {
            JMenuItem item = fileMenu.getItem(i);
            if (item != null && text.equals(item.getText())) {
                // invokeAndWait returns only after the item's action listeners have run on the
                // event thread, so settle and the asserts after it see what the action did.
                SwingUtilities.invokeAndWait(item::doClick);
                MainWindow.settle();
                return;
            }
        }
        // Reached when no item's text matches exactly; "Save As" without the dots would land here.
        throw new AssertionError("no File menu item " + text);
    }

    @Test
    void savedSessionOpensToSameDesign(@TempDir Path dir) throws Exception {
        File session = dir.resolve("design.bl").toFile();
        MainWindow first = new MainWindow();
        // Read from the first window and compared, within 1e-9, with the reopened window's pallet
        // length.
        double palletLength;
        try {
            PalletDesigner model = model(first);
            // A pallet and a load of bags, four layers high, with overhang allowed.
            SwingUtilities.invokeAndWait(() -> {
                // All edits run in one event-thread call, in a user's order: the pallet change
                // first, then the Bag layout, then the layer count set and committed, then the
                // overhang box toggled.
                model.notifyPalletChanged();
                model.setLayout(model.selectLayout("Bag"));
                model.getLayersField().setValue(4);
                model.getLayersField().commit();
                model.overhangCheckBox().doClick();
            });
            // Read after invokeAndWait returns, so it reflects the edits just made.
            palletLength = model.palletLength();
            // The test expects Save As to write to the file added here; the length check below
            // fails if nothing was written.
            first.files.add(session);
            click(first, "Save As...");
            assertTrue(session.length() > 0);
        } finally {
            // Disposed in finally, so a failed save still closes the first window before the
            // second is built.
            first.dispose();
        }

        MainWindow second = new MainWindow();
        try {
            second.files.add(session);
            click(second, "Open");
            PalletDesigner opened = model(second);
            assertTrue(opened.getLoad() instanceof BagType);
            assertEquals(4, opened.getLayersField().value());
            assertTrue(opened.overhangCheckBox().isSelected());
            assertTrue(opened.hasPalletDesign());
            assertEquals(palletLength, opened.palletLength(), 1e-9);
        } finally {
            second.dispose();
        }
    }

    @Test
    void anOverlapBlockDesignOpensToTheSameWeight(@TempDir Path dir) throws Exception {
        File session = dir.resolve("overlap.bl").toFile();
        MainWindow first = new MainWindow();
        // Index 0 holds the weight before saving and index 1 the weight after reopening. An array
        // lets the event-thread lambdas write them.
        double[] weight = new double[2];
        try {
            PalletDesignPanel pallet = model(first).getPalletDesign();
            SwingUtilities.invokeAndWait(() -> {
                first.menuItem("Design a Pallet").doClick();
                pallet.getBlockButton().doClick();
            });
            // Settling between the two event-thread calls lets the screen that the block button
            // opens be built before the Overlap button is searched for in MainPanel.currentPanel.
            MainWindow.settle();
            SwingUtilities.invokeAndWait(() -> {
                // find returns null when no button reads exactly "Overlap", and doClick on it
                // would then throw.
                find(MainPanel.currentPanel, "Overlap").doClick();
                weight[0] = pallet.calculateWeight();
            });
            // The Overlap choice must leave arrangement index 4; the reopened design is checked
            // against the same index.
            assertEquals(4, pallet.getArrangementIndex());
            first.files.add(session);
            click(first, "Save As...");
        } finally {
            first.dispose();
        }
        // A new program starts without the style screen's fitted runs.
        BoardSettings.resetLayout();
        MainWindow second = new MainWindow();
        try {
            second.files.add(session);
            click(second, "Open");
            PalletDesignPanel opened = model(second).getPalletDesign();
            // The weight is computed on the event thread, as it was before saving, and must match
            // that earlier weight within 1e-9.
            SwingUtilities.invokeAndWait(() -> weight[1] = opened.calculateWeight());
            assertEquals(4, opened.getArrangementIndex());
            assertEquals(weight[0], weight[1], 1e-9);
        } finally {
            second.dispose();
        }
    }

    /**
     * Depth-first search that checks c itself before its children. It returns the first
     * AbstractButton whose text equals text exactly, or null. Hidden buttons can match too.
     */
    private static AbstractButton find(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = find(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
