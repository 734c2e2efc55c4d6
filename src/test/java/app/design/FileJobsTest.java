/*
 * Each test opens a fresh MainWindow with the static data folder path pointed into a temporary
 * directory. The test drives menu items through click, which clicks on the event thread and then
 * settles the queue. File choosers are answered from window.files in order, and message box texts
 * are collected in window.messages, which the assertions read with the files written. Static state
 * that a test changes is restored after it: the data path, the bottom deck, any OrientationSet
 * window, and the Recalculator and unit system in their own tests.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.gui.LoadScreenHelper;
import app.lanbelor.BagType;
import app.pallet.Recalculator;
import app.pallet3.BoardSettings;
import app.ui.PalletReportPanel;
import format2.UnitField;

/**
 * The File, Options and unit jobs of the main window, each driven from its menu item or label as a
 * user would, with the program's data folder in a temporary directory. The .bl round trip through
 * Save As and Open is SessionFileTest.
 */
class FileJobsTest {

    /**
     * JUnit makes a new temporary directory for each test.
     */
    @TempDir
    Path dir;
    /**
     * Holds the static data path from before the test, so close can put it back.
     */
    private String dataPath;
    private MainWindow window;

    @BeforeEach
    void open() throws Exception {
        dataPath = LoadScreenHelper.appDataPath;
        LoadScreenHelper.appDataPath = dir.resolve("data").toString();
        // The constructor loads the initial file and the user logo from the data path, so the path
        // must be set before it.
        window = new MainWindow();
    }

    @AfterEach
    void close() {
        window.dispose();
        // An OrientationSet window, such as the one Edit Company Information shows, is disposed so
        // it does not carry into the next test.
        for (Window w : Window.getWindows()) {
            if (w instanceof OrientationSet) w.dispose();
        }
        LoadScreenHelper.appDataPath = dataPath;
        // The bottom deck is static, and designDoubleFace sets it.
        BoardSettings.bottomDeck.clear();
    }

    private static PalletDesigner model(MainWindow w) throws Exception {
        // The model is read from a private field of MainPanel by name, so renaming that field
        // breaks these tests at run time.
        Field f = MainPanel.class.getDeclaredField("model");
        f.setAccessible(true);
        return (PalletDesigner) f.get(w.mainPanel);
    }

    private static void click(MainWindow w, String text) throws Exception {
        JMenuItem item = w.menuItem(text);
        // invokeAndWait blocks until the click's action has run. settle then lets any work that
        // the action posted to the event queue run before the assertions.
        SwingUtilities.invokeAndWait(item::doClick);
        MainWindow.settle();
    }

    /**
     * Searches depth first and returns the first button with the text, whether or not it is
     * showing, or null.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** A designed pallet with a load of bags on it. */
    private static PalletDesigner design(MainWindow w) throws Exception {
        PalletDesigner model = model(w);
        SwingUtilities.invokeAndWait(() -> {
            // The pallet is marked changed before the Bag layout is selected.
            model.notifyPalletChanged();
            model.setLayout(model.selectLayout("Bag"));
        });
        return model;
    }

    /** As design, the pallet with bottom deckboards as the deckboard step leaves them. */
    private static PalletDesigner designDoubleFace(MainWindow w) throws Exception {
        // Read as pairs, the six edges are three boards 5.5 wide, at both ends and in the middle
        // of the 48 length.
        SwingUtilities.invokeAndWait(() -> BoardSettings.bottomDeck.setEdges(48.0, new double[] {0, 5.5, 21.25, 26.75, 42.5, 48}));
        return design(w);
    }

    private File dataFile(String name) {
        return dir.resolve("data").resolve(name).toFile();
    }

    @Test
    void newSessionStartsOverOnTheHomePanel() throws Exception {
        PalletDesigner before = design(window);
        click(window, "New");
        // New replaces the model object rather than clearing it.
        assertNotSame(before, model(window));
        assertFalse(model(window).getLoad() instanceof BagType);
        assertNotNull(window.find(HomePanel.class));
    }

    @Test
    void saveWritesTheSessionAndBacksUpTheLastOne() throws Exception {
        design(window);
        File session = dir.resolve("job.bl").toFile();
        // Only the first Save takes a file from the queue. The second Save reuses the same session
        // file, since an empty queue would cancel a chooser.
        window.files.add(session);
        click(window, "Save");
        long written = session.length();
        assertTrue(written > 0);
        click(window, "Save");
        // The backup made by the second save has the size of the first save, so it holds the
        // previous contents.
        assertEquals(written, new File(session.getPath() + ".bak").length());
    }

    @Test
    void saveIntoAFolderThatCannotBeWrittenSaysSo() throws Exception {
        design(window);
        // A plain file named plain becomes the parent of the chosen path, so the file cannot be
        // created there.
        Files.createFile(dir.resolve("plain"));
        window.files.add(dir.resolve("plain").resolve("job.bl").toFile());
        click(window, "Save");
        assertTrue(window.messages.stream().anyMatch(m -> m.startsWith("Encountered problems writing data")));
    }

    @Test
    void templateSessionOpensAtStartUntilDropped() throws Exception {
        design(window);
        File session = dir.resolve("template.bl").toFile();
        window.files.add(session);
        click(window, "Save As...");
        click(window, "Start with Last Saved File");
        // The first line of initFile.txt in the data folder is the absolute path of the saved
        // session.
        assertEquals(session.getAbsolutePath(), Files.readAllLines(dataFile("initFile.txt").toPath()).get(0));
        window.dispose();

        window = new MainWindow();
        // The new window's constructor loads that initial file, so the bag load returns.
        assertTrue(model(window).getLoad() instanceof BagType);
        click(window, "Drop Use of Template File");
        assertFalse(dataFile("initFile.txt").exists());
    }

    @Test
    void clearKeepsThePalletAndDropsTheLoad() throws Exception {
        design(window);
        click(window, "Clear all except pallet.");
        assertFalse(model(window).getLoad() instanceof BagType);
        assertTrue(model(window).hasPalletDesign());
        assertNotNull(window.find(HomePanel.class));
    }

    /** File > Exit runs confirmExit and then ends the program; the save offer is what a test can see. */
    @Test
    void exitOffersToSaveUnsavedWork() throws Exception {
        design(window);
        File session = dir.resolve("exit.bl").toFile();
        window.files.add(session);
        // confirmExit is called directly because the Exit item would end the program. MainWindow
        // answers the question with the first option, or with yes, and that answer leads to the
        // save into the queued file.
        SwingUtilities.invokeAndWait(window.mainPanel::confirmExit);
        MainWindow.settle();
        assertTrue(window.messages.contains("Do you want to save your work before exiting?"));
        assertTrue(session.length() > 0);
    }

    @Test
    void companyLogoIsSetAndReset() throws Exception {
        File logo = dir.resolve("logo.png").toFile();
        // A 37 x 11 image, so its width of 37 identifies it once it is loaded as the logo.
        ImageIO.write(new BufferedImage(37, 11, BufferedImage.TYPE_INT_RGB), "png", logo);
        window.files.add(logo);
        click(window, "Set Company Logo");
        assertEquals(37, MainPanel.companyLogo.getWidth());
        assertEquals(logo.getAbsolutePath(), Files.readAllLines(dataFile("userLogo.txt").toPath()).get(0));

        click(window, "Set Default Report Logo");
        assertFalse(dataFile("userLogo.txt").exists());
        // The default logo is read from data/G3/logo.png, relative to the working directory.
        assertEquals(ImageIO.read(new File("data/G3/logo.png")).getWidth(), MainPanel.companyLogo.getWidth());
    }

    @Test
    void companyInformationWindowLeadsToTheReport() throws Exception {
        designDoubleFace(window);
        click(window, "Edit Company Information");
        OrientationSet info = model(window).getOrientationSet();
        assertTrue(info.isShowing());
        SwingUtilities.invokeAndWait(button(info.getContentPane(), "Done")::doClick);
        // Closing the window runs the analysis, which the window's closed event starts.
        for (int i = 0; i < 50 && window.find(PalletReportPanel.class) == null; i++) {
            Thread.sleep(100);
            MainWindow.settle();
        }
        assertNotNull(window.find(PalletReportPanel.class));
    }

    @Test
    void palletSpecsAreWrittenForWord() throws Exception {
        designDoubleFace(window);
        window.files.add(dir.resolve("specs.bl").toFile());
        click(window, "Pallet Specs to MS Word");
        // The specs file takes the chosen name with .rtf in place of .bl, so specs.bl becomes
        // specs.rtf.
        String rtf = new String(Files.readAllBytes(dir.resolve("specs.rtf")), "US-ASCII");
        assertTrue(rtf.startsWith("{\\rtf"));
    }

    @Test
    void saveAfterPalletSpecsWritesTheSessionFile() throws Exception {
        designDoubleFace(window);
        File session = dir.resolve("job.bl").toFile();
        window.files.add(session);
        click(window, "Save As...");
        window.files.add(dir.resolve("specs.bl").toFile());
        click(window, "Pallet Specs to MS Word");
        click(window, "Save");
        // The session file keeps being saved after the specs export: job.bl gets a backup, and no
        // specs.bl is created.
        assertTrue(new File(session.getPath() + ".bak").exists());
        assertFalse(dir.resolve("specs.bl").toFile().exists());
    }

    @Test
    void palletSpecsAreWrittenForASingleFacePallet() throws Exception {
        // The pallet design's add-board button is clicked before the load is designed.
        SwingUtilities.invokeAndWait(model(window).getPalletDesign().addBoardButton::doClick);
        design(window);
        window.files.add(dir.resolve("single.bl").toFile());
        click(window, "Pallet Specs to MS Word");
        String rtf = new String(Files.readAllBytes(dir.resolve("single.rtf")), "US-ASCII");
        assertTrue(rtf.startsWith("{\\rtf"));
    }

    @Test
    void buttedBoardReductionIsKept() throws Exception {
        try {
            // The menu item, the typed margin and the OK click run in one event thread task.
            SwingUtilities.invokeAndWait(() -> {
                window.menuItem("Reduce Butted Board Length").doClick();
                Recalculator.marginField.setText("0.25");
                button(Recalculator.instance, "OK").doClick();
            });
            assertEquals(0.25, Recalculator.marginField.getValue(), 1e-9);
        } finally {
            // Recalculator's state is static, so it is reset even when the assertion fails.
            SwingUtilities.invokeAndWait(Recalculator::reset);
        }
    }

    @Test
    void metricUnitsChangeTheShownValues() throws Exception {
        PalletDesigner model = design(window);
        UnitField overhang = model.overhangValueField(), length = model.getPalletDesign().lengthField;
        SwingUtilities.invokeAndWait(() -> overhang.setValue(2.0));
        try {
            // Switches to metric by calling the first mouse listener of the metric label directly.
            SwingUtilities.invokeAndWait(() -> UnitField.metricSystem.getMouseListeners()[0].mouseReleased(
                    new MouseEvent(UnitField.metricSystem, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
            MainWindow.settle();
            assertTrue(UnitField.isMetric());
            // 2 in is 50.8 mm, which is shown as 51 mm.
            assertEquals("51 mm", overhang.getText());
            // The shared and pallet fields show the value and the unit name of the chosen system
            assertEquals("51 mm", shown(overhang));
            // The 48 in length is 1219.2 mm, which is shown as 1219 mm.
            assertEquals("1219 mm", shown(length));
        } finally {
            // The unit system is global, so US units are restored even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> UnitField.usSystem.getMouseListeners()[0].mouseReleased(
                    new MouseEvent(UnitField.usSystem, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
        }
        MainWindow.settle();
        assertEquals("48.0 in", shown(length));
    }

    /** The text and unit name that a field shows. */
    private static String shown(UnitField field) {
        // Assumes the field's third child is the JLabel that holds the unit name.
        return field.getTextField().getText() + ((javax.swing.JLabel) field.getComponent(2)).getText();
    }
}
