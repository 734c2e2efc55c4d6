package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.lanbelor.BagType;
import app.license.ActivationManager;

/**
 * A .bl session written by MainPanel's File > Save opens again, through MainPanel's template start
 * (loadInitialFile), to the same pallet and load.
 */
class SessionFileTest {

    /** The window as VellaNo is to MainPanel: a frame that takes the title. */
    private static final class Window extends JFrame implements SettingsStore {
    }

    private static MainPanel createMainPanel() {
        // As VellaNo.showMainPanel does, behind the licence.
        return new MainPanel(new Window(), new ActivationManager(), new JPanel(new BorderLayout()));
    }

    private static Object field(MainPanel main, String name) throws Exception {
        Field f = MainPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(main);
    }

    @Test
    void savedSessionOpensToSameDesign(@TempDir Path dir) throws Exception {
        MainPanel first = createMainPanel();
        PalletDesigner model = (PalletDesigner) field(first, "model");
        // A pallet and a load of bags, four layers high, with overhang allowed.
        model.notifyPalletChanged();
        model.setLayout(model.selectLayout("Bag"));
        model.getLayersField().setValue(4);
        model.overhangCheckBox().setSelected(true);
        double palletLength = model.palletLength();

        // File > Save onto a chosen file.
        File session = dir.resolve("design.bl").toFile();
        Field saveFile = MainPanel.class.getDeclaredField("saveFile");
        saveFile.setAccessible(true);
        saveFile.set(first, session);
        JMenuItem saveItem = (JMenuItem) field(first, "saveItem");
        first.actionPerformed(new ActionEvent(saveItem, ActionEvent.ACTION_PERFORMED, saveItem.getText()));
        File written = (File) saveFile.get(first);
        assertTrue(written.length() > 0);

        // A fresh session opened from that file as the template start does.
        File template = new File(MainPanel.dataFolder, "initFile.txt");
        List<String> previous = template.exists() ? Files.readAllLines(template.toPath()) : null;
        try {
            Files.write(template.toPath(), List.of(written.getAbsolutePath()));
            MainPanel second = createMainPanel();
            second.loadInitialFile();
            PalletDesigner opened = (PalletDesigner) field(second, "model");
            assertTrue(opened.getLoad() instanceof BagType);
            assertEquals(4, opened.getLayersField().value());
            assertTrue(opened.overhangCheckBox().isSelected());
            assertTrue(opened.hasPalletDesign());
            assertEquals(palletLength, opened.palletLength(), 1e-9);
        } finally {
            if (previous == null) {
                Files.deleteIfExists(template.toPath());
            } else {
                Files.write(template.toPath(), previous);
            }
        }
    }
}
