/*
 * Drives the main window's shipping screens end to end and checks their counts, files and reports.
 * Before each test, open builds a fresh window and enters a four-layer bag load on its
 * PalletDesigner; after it, close disposes the window. Helpers click menu items and showing
 * buttons on the event thread, hand mouse presses straight to tab listeners, and read private
 * fields by reflection, settling after each action. editorWith chains Save As, Design MTL, a
 * trailer choice, and adding the saved design as a unit load type, and the MTL and report tests
 * build on that sequence.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.deck.CustomLoadPanel;
import app.gui.LoadScreenHelper;
import app.layout3.LoadLayoutPanel;
import app.layout3.LoadLayoutPanel2;
import app.layout3.LoadPlanner;
import app.layout3.PackingPanel;
import app.layout3.TruckLoadPanel;
import app.ui.ShippingReportPanel;

/**
 * The shipping jobs driven from the main window: shipping modes and the one-type load layout,
 * the mixed truck load editor, its .MTL files, unit load types taken from .BL files, and the
 * mixed-SKU view with its shipping report.
 */
class ShippingJobsTest {

    /**
     * JUnit injects a new temporary directory for each test, and every .bl and .MTL file the tests
     * write goes there.
     */
    @TempDir
    Path dir;
    private MainWindow window;
    private PalletDesigner model;

    @BeforeEach
    void open() throws Exception {
        window = new MainWindow();
        model = (PalletDesigner) field(window.mainPanel, "model");
        // A pallet with a load of bags, four layers high, entered as a user enters it.
        SwingUtilities.invokeAndWait(() -> {
            // The order matters for the model: the pallet change comes first, then the Bag layout,
            // then the layer count set and committed.
            model.notifyPalletChanged();
            model.setLayout(model.selectLayout("Bag"));
            model.getLayersField().setValue(4);
            model.getLayersField().commit();
        });
    }

    @AfterEach
    void close() {
        window.dispose();
    }

    /**
     * Looks only at fields declared on owner's own runtime class, not its superclasses, so an
     * inherited field raises NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void menu(String text) throws Exception {
        // Clicks the item on the event thread and settles, like click. The item is found through
        // window.menuItem rather than by searching the content pane.
        JMenuItem item = window.menuItem(text);
        SwingUtilities.invokeAndWait(item::doClick);
        MainWindow.settle();
    }

    private static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            // Only showing buttons match, so a same-labelled button on a hidden card is skipped.
            // The search is depth-first and returns the first match.
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing()) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private void click(String text) throws Exception {
        AbstractButton b = button(window.getContentPane(), text);
        // Fails with the button text as message when no showing button has that exact label.
        assertNotNull(b, text);
        SwingUtilities.invokeAndWait(b::doClick);
        MainWindow.settle();
    }

    /** A press on a tab, as MainPanel and the shipping screens listen for it. */
    private static void press(Component tab) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The event is a single press at (1,1) with no modifiers. It goes directly to each
            // listener's mousePressed rather than through the event queue, so only press handlers
            // react.
            MouseEvent e = new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
            for (MouseListener l : tab.getMouseListeners()) l.mousePressed(e);
        });
        MainWindow.settle();
    }

    /** Picks the longest trailer on the shown modes screen and goes on with Next. */
    private void trailerAndNext() throws Exception {
        LoadPlanner planner = window.find(TruckLoadPanel.class).getModel();
        // Index getItemCount() - 1 is the last entry of the trailer type combo, which the helper's
        // doc calls the longest trailer.
        SwingUtilities.invokeAndWait(() -> planner.trailerMode.typeCombo.setSelectedIndex(
                planner.trailerMode.typeCombo.getItemCount() - 1));
        // Pressing the custom tab acts as Next and leaves the modes screen for the layout screen.
        press(LoadScreenHelper.customTab);
    }

    /** File > Save As, Tools > Design MTL, a trailer, Next, the saved design as a type, and count of it added. */
    private LoadLayoutPanel editorWith(int count) throws Exception {
        // The same file is added twice: once so Save As writes the design, and again so Get Unit
        // Load Type from File reads it back.
        File design = dir.resolve("design.bl").toFile();
        window.files.add(design);
        menu("Save As...");
        menu("Design MTL");
        trailerAndNext();
        LoadLayoutPanel editor = window.find(LoadLayoutPanel.class);
        window.files.add(design);
        click("Get Unit Load Type from File");
        // countField is private. Its text is set before Add so the type is added count times.
        JTextField countField = (JTextField) field(editor, "countField");
        SwingUtilities.invokeAndWait(() -> countField.setText(String.valueOf(count)));
        // The label "Add " has a trailing space, and button matching is exact.
        click("Add ");
        return editor;
    }

    private static int placed(LoadLayoutPanel editor) throws Exception {
        // Sums the private loadCounts array over all types. With one type added by editorWith(3),
        // the sum is 3.
        return java.util.Arrays.stream((int[]) field(editor, "loadCounts")).sum();
    }

    @Test
    void shippingTabLoadsATrailerWithTheUnitLoad() throws Exception {
        // tabs[2] is the third header tab, the one whose press brings up TruckLoadPanel.
        press(((Component[]) field(window.mainPanel, "tabs"))[2]);
        assertNotNull(window.find(TruckLoadPanel.class));
        trailerAndNext();
        LoadLayoutPanel2 layout = window.find(LoadLayoutPanel2.class);
        assertNotNull(layout);
        JComboBox<?> layouts = (JComboBox<?>) field(layout, "layoutCombo");
        // Index 1 is the first real layout; the loop below pairs combo item i with layout i - 1.
        SwingUtilities.invokeAndWait(() -> layouts.setSelectedIndex(1));
        // 13 stacks of 48 in along the 636 in trailer, 2 of 40 in across its 102 in; the 45,000 lb
        // limit takes 41 of the 24.75 in, 1,081.8 lb unit loads (4 layers of five 50 lb bags).
        assertEquals(26, window.find(PackingPanel.class).getUnitLoads().length);
        assertEquals(41, field(layout, "loadCount"));
        assertTrue(String.valueOf(layouts.getSelectedItem()).endsWith(" 41 unit loads"));

        // 30,000 lb typed on the modes screen, then Next, takes 27 (30,000 / 1,081.8); typed on the
        // layout screen itself, its layouts as well
        press(LoadScreenHelper.modesTab);
        // At 30,000 lb the count is 30000 / 1081.8 = 27.7, which rounds down to 27.
        type(model.getContainerHandler().loadLimit, "30000");
        press(LoadScreenHelper.customTab);
        assertEquals(27, model.getContainerHandler().getLayout(0).getTotal());
        // Restoring 45,000 lb before going back means the next 30,000 lb is typed while the layout
        // screen is showing, which tests that path on its own.
        press(LoadScreenHelper.modesTab);
        type(model.getContainerHandler().loadLimit, "45000");
        press(LoadScreenHelper.customTab);
        type(model.getContainerHandler().loadLimit, "30000");
        // The layout panel and its combo are looked up again rather than reused from above.
        JComboBox<?> limited = (JComboBox<?>) field(window.find(LoadLayoutPanel2.class), "layoutCombo");
        // Every listed layout must stay within the 27-load limit and show its own total at the end
        // of its label.
        for (int i = 1; i < limited.getItemCount(); i++) {
            int total = model.getContainerHandler().getLayout(i - 1).getTotal();
            assertTrue(total <= 27 && String.valueOf(limited.getItemAt(i)).endsWith(" " + total + " unit loads"));
        }
    }

    /** Text typed into a unit field and committed with Enter. */
    private static void type(format2.UnitField field, String text) throws Exception {
        JTextField f = field.getTextField();
        SwingUtilities.invokeAndWait(() -> {
            f.setText(text);
            // postActionEvent fires the text field's action listeners as Enter would, which
            // commits the typed text.
            f.postActionEvent();
        });
        MainWindow.settle();
    }

    @Test
    void theShippingViewStacksTheTableCountWithoutOverlap() throws Exception {
        press(((Component[]) field(window.mainPanel, "tabs"))[2]);
        trailerAndNext();
        // tabLabels[1] is header icon 1. The press goes directly to mainPanel.mousePressed with
        // the label as its source.
        JLabel icon = ((JLabel[]) field(window.mainPanel, "tabLabels"))[1];
        SwingUtilities.invokeAndWait(() -> window.mainPanel.mousePressed(
            new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
        click("Shipping");
        LoadPlanner planner = model.getContainerHandler();
        // Layout 0 is selected so getCurrentLayout below returns it.
        SwingUtilities.invokeAndWait(() -> planner.selectLayout(0));
        // The view draws each position's levels one cellSize apart, each level one unit load:
        // boxes {x0, x1, y0, y1, z0, z1} in the trailer.
        double step = (double) field(field(window.mainPanel.viewPanel, "shippingViewer"), "cellSize");
        java.util.List<double[]> boxes = new java.util.ArrayList<>();
        for (app.layout3.UnitLoad u : planner.getCurrentLayout().getItems()) {
            // x is the box's extent on the first floor axis: pallet length when length-oriented,
            // otherwise width. The third axis gets length + width - x, the other dimension. For a
            // 48 by 40 pallet oriented lengthwise, that is 48, then 40.
            double x = u.isLengthOriented() ? model.palletLength() : model.palletWidth();
            // Each level is one step higher than the last. The unit load's getLength and getWidth
            // serve as the position's origin on the two floor axes.
            for (int level = 0; level < u.getStackCount(); level++)
                boxes.add(new double[] {u.getLength(), u.getLength() + x, level * step, level * step + model.loadHeight(),
                    u.getWidth(), u.getWidth() + model.palletLength() + model.palletWidth() - x});
        }
        // More boxes than positions means at least one position holds two or more levels.
        assertTrue(boxes.size() > planner.getCurrentLayout().getItems().length, "some loads are stacked");
        // Row 0, column 1 of the shipping table must equal the number of unit loads drawn.
        assertEquals(((JTable) field(window.mainPanel.viewPanel, "shippingTable")).getValueAt(0, 1), boxes.size());
        // Trailer extents in the boxes' axis order: width for the first axis, thickness for the
        // levels, depth for the third.
        double[] space = {planner.getWidth(), planner.getThickness(), planner.getDepth()};
        for (int i = 0; i < boxes.size(); i++) {
            double[] a = boxes.get(i);
            // a[2k + 1] is the box's upper end on axis k, and it may exceed the trailer extent by
            // at most 1e-6.
            for (int k = 0; k < 3; k++) assertTrue(a[2 * k + 1] <= space[k] + 1e-6, "load " + i + " inside the trailer");
            // Each box is compared with every earlier one. Two boxes overlap only if their
            // intervals overlap by more than 1e-6 on all three axes, so boxes with touching faces
            // pass.
            for (double[] b : boxes.subList(0, i))
                assertFalse(a[0] < b[1] - 1e-6 && b[0] < a[1] - 1e-6 && a[2] < b[3] - 1e-6 && b[2] < a[3] - 1e-6
                    && a[4] < b[5] - 1e-6 && b[4] < a[5] - 1e-6, "load " + i + " overlaps another");
        }
    }

    @Test
    void theShippingTabCountsTheUnitLoadsThatTheViewShips() throws Exception {
        // The bag screen, as the package menu's Bag cell opens it after the Packaging tab
        press(((Component[]) field(window.mainPanel, "tabs"))[0]);
        // The bag panel is opened directly through openPanel while the Packaging tab is up.
        SwingUtilities.invokeAndWait(() -> model.openPanel(new layout2.BagPanel(model)));
        press(((Component[]) field(window.mainPanel, "tabs"))[2]);
        trailerAndNext();
        // The total is read on the layout screen before the view opens, and the table must show
        // the same number.
        int shown = model.getContainerHandler().getLayout(0).getTotal();
        JLabel icon = ((JLabel[]) field(window.mainPanel, "tabLabels"))[1];
        SwingUtilities.invokeAndWait(() -> window.mainPanel.mousePressed(
            new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
        click("Shipping");
        assertEquals(shown, ((JTable) field(window.mainPanel.viewPanel, "shippingTable")).getValueAt(0, 1));
        assertTrue(model.getLayerCountTotal() > 0, "the view ships the unit load with its bags");
    }

    @Test
    void designMtlOpensTheMixedTruckLoadEditor() throws Exception {
        menu("Design MTL");
        assertTrue(window.find(TruckLoadPanel.class).isLayoutMode());
        trailerAndNext();
        LoadLayoutPanel editor = window.find(LoadLayoutPanel.class);
        assertNotNull(editor);
        // The main panel's ownerPanel must be the very editor instance found, not an equal one.
        assertSame(editor, field(window.mainPanel, "ownerPanel"));
    }

    @Test
    void aUnitLoadTypeFromABlFileIsAddedToTheTrailer() throws Exception {
        LoadLayoutPanel editor = editorWith(5);
        JComboBox<?> types = (JComboBox<?>) field(editor, "typeCombo");
        // One type, named after the saved file's base name: "design" from design.bl.
        assertEquals(1, types.getItemCount());
        assertEquals("design", types.getItemAt(0));
        assertEquals(5, placed(editor));
        // the type carries the whole unit load's height, not the pallet's alone
        UnitLoad type = ((UnitLoad[]) field(editor, "loadTypes"))[0];
        // This guards the next check: the load stands more than one unit above the pallet alone,
        // so a type built from the pallet's height would fail it.
        assertTrue(model.loadHeight() > model.getPalletHeight() + 1);
        assertEquals(model.loadHeight(), type.length, 1e-6);
    }

    @Test
    void aSavedMtlFileLoadsBackIntoTheEditor() throws Exception {
        editorWith(3);
        // The path has no extension; the test expects the file to be written as mix.MTL.
        window.files.add(dir.resolve("mix").toFile());
        click("Save Load Layout to File");
        File mtl = dir.resolve("mix.MTL").toFile();
        assertTrue(mtl.length() > 0);

        press(LoadScreenHelper.modesTab);
        // The data is cleared before loading, so the 3 counted afterwards can only come from the
        // file.
        click("Clear Mixed Trucking Load Data");
        window.files.add(mtl);
        click("Load MTL File");
        press(LoadScreenHelper.customTab);
        LoadLayoutPanel editor = window.find(LoadLayoutPanel.class);
        assertEquals(3, placed(editor));
        assertEquals("design", ((JComboBox<?>) field(editor, "typeCombo")).getItemAt(0));
    }

    @Test
    void anMtlFileLoadedOverTheEditorListsEachTypeOnce() throws Exception {
        // No clear runs before Load MTL File here, so the type already in the editor and the one
        // in the file share a name, and the combo must still list it once.
        editorWith(3);
        window.files.add(dir.resolve("mix").toFile());
        click("Save Load Layout to File");
        press(LoadScreenHelper.modesTab);
        window.files.add(dir.resolve("mix.MTL").toFile());
        click("Load MTL File");
        press(LoadScreenHelper.customTab);
        assertEquals(1, ((JComboBox<?>) field(window.find(LoadLayoutPanel.class), "typeCombo")).getItemCount());
    }

    @Test
    void theMixedSkuViewOutputsTheShippingReport() throws Exception {
        LoadLayoutPanel editor = editorWith(4);
        press(LoadScreenHelper.customTab);
        assertNotNull(window.find(CustomLoadPanel.class));
        click("Output");
        ShippingReportPanel report = window.find(ShippingReportPanel.class);
        assertNotNull(report);
        // total weight: four unit loads of the type's weight
        double weight = ((UnitLoad[]) field(editor, "loadTypes"))[0].scale;
        // values[3] is the report entry that must match four unit loads' weight, formatted with
        // the same Mass call.
        assertEquals(format2.Mass.formatWithDigits(4 * weight, 1, 1), ((String[]) field(report, "values"))[3]);
        click("Back");
        // After Back, the mixed-SKU view must be found again.
        assertNotNull(window.find(CustomLoadPanel.class));
    }
}
