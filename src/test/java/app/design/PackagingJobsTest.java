package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.geometry.WrapPanel;
import app.gui.LoadScreenHelper;
import app.lanbelor.BagType;
import app.lanbelor.BulkBag;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.DrumLoad;
import app.lanbelor.GenericLoad;
import app.lanbelor.PailEditor;
import app.lanbelor.RectangularSolid;
import app.lanbelor.RpcEditor;
import app.stringer.PalletScreen;
import format2.NumericField;
import geom.ImageLoader;
import layout2.BagPanel;
import layout2.BlockPanel;
import layout2.BulkBagPanel;
import layout2.ContainmentPanel;
import layout2.DegradationFactorsPanel;
import layout2.DesignSummaryPanel;
import layout2.DrumPanel;
import layout2.InterlockPanel;
import layout2.LanbeLorPanel;
import layout2.PackageMenu;
import layout2.PailPanel;
import layout2.RollCoilPanel;
import layout2.RpcPanel;
import layout2.StabilizerPanel;
import layout2.StretchWrapPanel;

/**
 * The packaging and box design jobs, driven from the main window through its home
 * menu, tabs, header icons, the package menu's image map and the load screens' Back/Next tabs.
 * Except where a job asks for the Tools menu, the pallet is first marked designed as the end of
 * the pallet steps does (notifyPalletChanged), since packaging needs a pallet to stand on.
 */
class PackagingJobsTest {

    // Image fractions inside each package cell of the package menu's image map
    private static final double[] BAG = { 0.15, 0.34 }, GENERAL = { 0.35, 0.25 }, RPC = { 0.53, 0.17 },
            PAIL = { 0.23, 0.51 }, DRUM = { 0.46, 0.40 }, ROLL = { 0.65, 0.30 },
            BOX = { 0.34, 0.75 }, BULK = { 0.59, 0.60 }, BLOCK = { 0.80, 0.47 };

    private MainWindow window;
    private PalletDesigner model;

    @BeforeEach
    void open() throws Exception {
        // Loaded before the window exists, so no later event creation waits on the toolkit.
        new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
        SwingUtilities.invokeAndWait(() -> {
            try {
                window = new MainWindow();
                Field f = MainPanel.class.getDeclaredField("model");
                f.setAccessible(true);
                model = (PalletDesigner) f.get(window.mainPanel);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        MainWindow.settle();
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    @Test
    void homeMenuRegionsNeedAPalletAndOpenThePackageMenu() throws Exception {
        clickImage(window.find(MenuPanel.class), "data/G3/home_menu.png", 0.8, 0.2);
        assertTrue(window.messages.contains("A pallet and its load are required before dealing with shipping."));
        clickImage(window.find(MenuPanel.class), "data/G3/home_menu.png", 0.5, 0.95);
        assertTrue(window.messages.contains("Please select a pallet before dealing with its load."));
        run(() -> model.notifyPalletChanged());
        clickImage(window.find(MenuPanel.class), "data/G3/home_menu.png", 0.5, 0.95);
        assertInstanceOf(PackageMenu.class, MainPanel.currentPanel);
        run(() -> press(((Component[]) field(window.mainPanel, "tabLabels"))[0]));
        clickImage(window.find(MenuPanel.class), "data/G3/home_menu.png", 0.1, 0.5);
        assertInstanceOf(PalletScreen.class, MainPanel.currentPanel);
    }

    @Test
    void headerIconZeroResumesTheCurrentStep() throws Exception {
        choosePackage(BAG);
        run(() -> press(((Component[]) field(window.mainPanel, "tabLabels"))[1]));
        assertFalse(MainPanel.currentPanel instanceof BagPanel);
        run(() -> press(((Component[]) field(window.mainPanel, "tabLabels"))[0]));
        assertInstanceOf(BagPanel.class, MainPanel.currentPanel);
        assertEquals(1, model.getCurrentPanelIndex());
    }

    @Test
    void packagingTabOpensThePackageMenu() throws Exception {
        run(() -> press(((Component[]) field(window.mainPanel, "tabs"))[0]));
        assertTrue(window.messages.contains("Pallet support conditions must be specified before selecting a load."));
        run(() -> model.notifyPalletChanged());
        run(() -> press(((Component[]) field(window.mainPanel, "tabs"))[0]));
        assertInstanceOf(PackageMenu.class, MainPanel.currentPanel);
    }

    @Test
    void eachPackageImageOpensItsScreenAndLoad() throws Exception {
        Object[][] cells = { { BAG, BagPanel.class, BagType.class }, { BLOCK, BlockPanel.class, RectangularSolid.class },
                { RPC, RpcPanel.class, RpcEditor.class }, { PAIL, PailPanel.class, PailEditor.class },
                { DRUM, DrumPanel.class, DrumLoad.class }, { ROLL, RollCoilPanel.class, app.lanbelor.RollCoilPanel.class },
                { BULK, BulkBagPanel.class, BulkBag.class }, { BOX, layout2.BoxPanel.class, CorrugatedBoxPanel.class },
                { GENERAL, StabilizerPanel.class, GenericLoad.class } };
        for (Object[] cell : cells) {
            choosePackage((double[]) cell[0]);
            assertInstanceOf((Class<?>) cell[1], MainPanel.currentPanel);
            assertInstanceOf((Class<?>) cell[2], model.getLoad());
            // Each screen paints (the general purpose one draws the pallet's deckboards)
            run(() -> MainPanel.currentPanel.paint(new BufferedImage(1400, 900, BufferedImage.TYPE_INT_RGB).createGraphics()));
        }
    }

    @Test
    void generalPurposeHoldsOneLoadPerLayerChecksLineLoadsAndOpensItsWrapScreens() throws Exception {
        choosePackage(GENERAL);
        assertInstanceOf(StabilizerPanel.class, MainPanel.currentPanel);
        // Chosen first in a session: the one uniform load is also the most a layer holds, so no refusal
        assertEquals("[]", window.messages.toString());
        assertEquals(1, model.getMaximumField().value());
        // Two perpendicular 1 in line loads at the pallet's ends rest on the end deckboards
        run(() -> { model.widthSlider.setCount(2); model.depthSlider.setCount(2); });
        assertEquals(0, StabilizerPanel.calculateRanges(model, (GenericLoad) model.getLoad())[0].length);
        // Containment force, back, then the detailed stretch wrap input, which lists the load's layers
        WrapPanel wrap = model.getPalletSpecs();
        run(() -> { wrap.stretchButton.doClick(); press(LoadScreenHelper.modesTab); wrap.detailedButton.doClick(); });
        assertInstanceOf(StretchWrapPanel.class, MainPanel.currentPanel);
    }

    @Test
    void bagNextLeadsToStackingAndBackToThePackageMenuAndAnRpcFollowsItsTypedSizes() throws Exception {
        choosePackage(BAG);
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(InterlockPanel.class, MainPanel.currentPanel);
        assertEquals(8, model.getCurrentPanelIndex());
        run(() -> press(LoadScreenHelper.modesTab));
        assertInstanceOf(BagPanel.class, MainPanel.currentPanel);
        run(() -> press(LoadScreenHelper.modesTab));
        assertInstanceOf(PackageMenu.class, MainPanel.currentPanel);
        assertInstanceOf(BagType.class, model.getLoad());
        // A 23.75 x 15.75 RPC of 20 lb, 4 layers: 5 per layer, as a block of that size
        choosePackage(RPC);
        RpcEditor rpc = (RpcEditor) model.getLoad();
        NumericField maximum = model.getMaximumField();
        assertEquals(5, maximum.value());
        type(rpc.getWidthField(), "6");
        assertEquals(12, maximum.value());
        assertEquals(12 * 4 * 20.0, model.getTotalLoadValue());
        type(rpc.getLengthField(), "12");
        assertEquals(24, maximum.value());
        assertEquals(24 * 4 * 20.0, model.getTotalLoadValue());
    }

    @Test
    void drumPailAndRollLoadsLayOutOnThePallet() throws Exception {
        choosePackage(DRUM);
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(StabilizerPanel.class, MainPanel.currentPanel);
        assertEquals(22, model.getCurrentPanelIndex());
        run(() -> press(LoadScreenHelper.modesTab));
        assertInstanceOf(DrumPanel.class, MainPanel.currentPanel);
        // Typed sizes stay, and one layer of drums follows them: two 22.5 in drums, six 15 in ones
        DrumLoad drum = (DrumLoad) model.getLoad();
        // The material choice is on the drum form
        assertTrue(SwingUtilities.isDescendingFrom(drum.materialBox, MainPanel.currentPanel));
        NumericField maximum = model.getMaximumField();
        for (double[] size : new double[][] { { 22.5, 30, 300, 2 }, { 15, 20, 200, 6 } }) {
            type(drum.getDiameterInput(), "" + size[0]);
            type(drum.getHeightInput(), "" + size[1]);
            type(drum.getFilledWeightInput(), "" + size[2]);
            assertEquals(size[0], drum.getDiameter());
            assertEquals(size[1], drum.getHeight());
            assertEquals(size[3], maximum.value());
            assertEquals(size[3] * size[2], model.getTotalLoadValue());
        }
        choosePackage(PAIL);
        // 12 in pails on the 48 x 40 pallet: 4 by 3
        assertEquals(12, model.getMaximumField().value());
        assertEquals(0, ((PailEditor) model.getLoad()).getDivider());
        // Rolls lying along the length take their footprint: one 24 x 30 roll, six 12 x 20 ones
        choosePackage(ROLL);
        app.lanbelor.RollCoilPanel roll = (app.lanbelor.RollCoilPanel) model.getLoad();
        run(() -> roll.lengthButton.doClick());
        for (double[] size : new double[][] { { 24, 30, 500, 1 }, { 12, 20, 150, 6 } }) {
            type(roll.getOutsideDiameterField(), "" + size[0]);
            type(roll.getHeightField(), "" + size[1]);
            type(roll.getWeightField(), "" + size[2]);
            assertEquals(size[3], model.getMaximumField().value());
            assertEquals(size[3] * size[2], model.getTotalLoadValue());
        }
        // End caps 3 in thick make a 20 in roll 26 long: one fits along the 48 in pallet, not two
        type(roll.getOutsideDiameterField(), "20");
        run(() -> button(window.getContentPane(), "Has End Cap").doClick());
        type(roll.getThicknessField(), "3");
        assertEquals(1, model.getMaximumField().value());
        assertTrue(text(MainPanel.currentPanel).contains("Total Length: 26"), text(MainPanel.currentPanel));
    }

    @Test
    void bulkBagNextLeadsToTheStabilizersAndItsTotalCountsItsBags() throws Exception {
        choosePackage(BULK);
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(StabilizerPanel.class, MainPanel.currentPanel);
        assertInstanceOf(BulkBag.class, model.getLoad());
        run(() -> press(LoadScreenHelper.modesTab));
        // One layer: four 24 x 20 bags on the 48 x 40 pallet, then two 40 x 20 ones
        BulkBag bag = (BulkBag) model.getLoad();
        NumericField maximum = model.getMaximumField();
        for (double[] size : new double[][] { { 24, 20, 300, 4 }, { 40, 20, 1000, 2 } }) {
            type(bag.getLengthField(), "" + size[0]);
            type(bag.getWidthField(), "" + size[1]);
            type(bag.getFilledWeightField(), "" + size[2]);
            assertEquals(size[3], maximum.value());
            assertEquals(size[3] * size[2], model.getTotalLoadValue());
        }
    }

    @Test
    void clearingTheOverhangLaysTheBulkBagsOutWithoutIt() throws Exception {
        choosePackage(BULK);
        run(() -> press(LoadScreenHelper.customTab));
        run(() -> press(LoadScreenHelper.modesTab));
        // 25 x 21 bags: two on the 48 x 40 pallet, four with 2 in of overhang, two again once it is cleared
        BulkBag bag = (BulkBag) model.getLoad();
        NumericField maximum = model.getMaximumField();
        type(bag.getLengthField(), "25");
        type(bag.getWidthField(), "21");
        assertEquals(2, maximum.value());
        run(() -> model.overhangCheckBox().doClick());
        type(model.overhangValueField(), "2");
        assertEquals(4, maximum.value());
        type(model.overhangValueField(), "");
        assertEquals(2, maximum.value());
    }

    @Test
    void interlockAndColumnButtonsSetTheStacking() throws Exception {
        choosePackage(BLOCK);
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(InterlockPanel.class, MainPanel.currentPanel);
        assertEquals("Column", model.getLayoutName());
        run(() -> model.interlockButton.doClick());
        assertEquals("Interlock", model.getLayoutName());
        run(() -> model.columnButton.doClick());
        assertEquals("Column", model.getLayoutName());
    }

    @Test
    void aPalletSizedBlockHasNoInterlockingLayoutsAndStaysInColumns() throws Exception {
        choosePackage(BLOCK);
        RectangularSolid block = (RectangularSolid) model.getLoad();
        type(block.getLengthInput(), "48");
        type(block.getWidthInput(), "40");
        run(() -> press(LoadScreenHelper.customTab));
        run(() -> model.interlockButton.doClick());
        assertEquals("Column", model.getLayoutName(), window.messages.toString());
    }

    @Test
    void stretchWrapScreensAndContainmentForce() throws Exception {
        choosePackage(BAG);
        run(() -> press(LoadScreenHelper.customTab));
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(StabilizerPanel.class, MainPanel.currentPanel);
        WrapPanel wrap = model.getPalletSpecs();
        run(() -> wrap.stretchWrapBox.doClick());
        run(() -> wrap.detailedButton.doClick());
        assertInstanceOf(StretchWrapPanel.class, MainPanel.currentPanel);
        // The wrap plan needs film: a roll length above 0 ft
        assertTrue(Double.parseDouble(wrap.notesLabel.getText().replaceAll("[^0-9.]", "")) > 0, wrap.notesLabel.getText());
        run(() -> press(LoadScreenHelper.modesTab));
        run(() -> wrap.stretchButton.doClick());
        assertInstanceOf(ContainmentPanel.class, MainPanel.currentPanel);
        // 3 wraps of 70 gauge medium film against one wrap of 80 gauge: 2.625
        assertTrue(text(MainPanel.currentPanel).contains("Relative containment force: 2.63"));
        run(() -> press(LoadScreenHelper.modesTab));
        run(() -> press(LoadScreenHelper.modesTab));
        assertInstanceOf(InterlockPanel.class, MainPanel.currentPanel);
        // Move to top, Move to bottom, Stay at bottom; then Stay at top in step 2 makes step 3 Move to bottom
        run(() -> wrap.moveCombos[0].setSelectedIndex(1));
        run(() -> wrap.moveCombos[1].setSelectedIndex(3));
        run(() -> wrap.moveCombos[2].setSelectedIndex(0));
        run(() -> wrap.moveCombos[1].setSelectedIndex(2));
        assertEquals(1, wrap.moveCombos[0].getSelectedIndex());
        assertEquals(3, wrap.moveCombos[2].getSelectedIndex());
    }

    @Test
    void designABoxRunsThroughTheBoxDesignSteps() throws Exception {
        run(() -> model.notifyPalletChanged());
        run(() -> window.menuItem("Design a Box").doClick());
        assertInstanceOf(layout2.BoxPanel.class, MainPanel.currentPanel);
        assertInstanceOf(CorrugatedBoxPanel.class, model.getLoad());
        // A desired count of 6 boxes per layer is kept when the box screen is shown again
        NumericField desired = model.getDesiredLoadField();
        type(desired, "6");
        run(() -> press(LoadScreenHelper.customTab));
        run(() -> press(LoadScreenHelper.modesTab));
        assertEquals(6, desired.value());
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(LanbeLorPanel.class, MainPanel.currentPanel);
        assertEquals(19, model.getCurrentPanelIndex());
        // The empty last medium entry goes back to the last medium with a grade, 40
        javax.swing.JComboBox<?> medium = (javax.swing.JComboBox<?>) field(field(model.getLoad(), "boxCardboard"), "outsideMediumBox");
        run(() -> medium.setSelectedIndex(medium.getItemCount() - 1));
        assertEquals(5, medium.getSelectedIndex());
        // A standard double wall grade sets the center liner shown, 26 for 42 Double Wall
        run(() -> combo(MainPanel.currentPanel, "42 Double Wall").setSelectedItem("42 Double Wall"));
        assertTrue(text(MainPanel.currentPanel).contains("33 - 26C - 26 - 26B - 33"), text(MainPanel.currentPanel));
        // A standard single wall grade takes its C flute
        run(() -> combo(MainPanel.currentPanel, "29 Single Wall").setSelectedItem("29 Single Wall"));
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(DegradationFactorsPanel.class, MainPanel.currentPanel);
        run(() -> press(LoadScreenHelper.customTab));
        assertInstanceOf(DesignSummaryPanel.class, MainPanel.currentPanel);
        assertTrue(text(MainPanel.currentPanel).contains("Box - Regular Slotted Container"));
        assertTrue(text(MainPanel.currentPanel).contains("Board: 33 - 26C - 35"), text(MainPanel.currentPanel));
    }

    @Test
    void designAUnitLoadGoesFromThePalletToThePackageMenu() throws Exception {
        run(() -> model.notifyPalletChanged());
        run(() -> window.menuItem("Design a Unit Load").doClick());
        assertInstanceOf(PalletScreen.class, MainPanel.currentPanel);
        run(() -> button(window.getContentPane(), "Done").doClick());
        assertInstanceOf(PackageMenu.class, MainPanel.currentPanel);
    }

    private void choosePackage(double[] cell) throws Exception {
        run(() -> model.notifyPalletChanged());
        run(() -> press(((Component[]) field(window.mainPanel, "tabs"))[0]));
        clickImage(window.find(PackageMenu.class), "data/G3/packages_menu.png", cell[0], cell[1]);
    }

    /** A click at the given fraction of the image that the panel draws centred. */
    private static void clickImage(Component panel, String image, double fx, double fy) throws Exception {
        BufferedImage img = ImageLoader.readImage(LoadScreenHelper.workingDirPrefix + image);
        int x = (panel.getWidth() - img.getWidth()) / 2 + (int) (fx * img.getWidth());
        int y = (panel.getHeight() - img.getHeight()) / 2 + (int) (fy * img.getHeight());
        run(() -> {
            // The panel places its image when it paints, as it does on the screen before a click
            panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
            MouseEvent e = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
            for (java.awt.event.MouseListener l : panel.getMouseListeners()) l.mouseClicked(e);
        });
    }

    private static void press(Component c) {
        MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
        for (java.awt.event.MouseListener l : c.getMouseListeners()) l.mousePressed(e);
    }

    /** Types the text into the field and presses Enter there. */
    private static void type(Container field, String text) throws Exception {
        for (Component c : field.getComponents())
            if (c instanceof JTextField) run(() -> { ((JTextField) c).setText(text); ((JTextField) c).postActionEvent(); });
    }

    private static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()))
            return (AbstractButton) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = button(child, text);
                if (found != null) return found;
            }
        return null;
    }

    /** The combo box shown in a component that offers the item. */
    private static javax.swing.JComboBox<?> combo(Component c, Object item) {
        if (c instanceof javax.swing.JComboBox && c.isShowing())
            for (int i = 0; i < ((javax.swing.JComboBox<?>) c).getItemCount(); i++)
                if (item.equals(((javax.swing.JComboBox<?>) c).getItemAt(i))) return (javax.swing.JComboBox<?>) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                javax.swing.JComboBox<?> found = combo(child, item);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of the labels shown in a component. */
    private static String text(Component c) {
        StringBuilder b = new StringBuilder();
        if (c instanceof javax.swing.JLabel) b.append(((javax.swing.JLabel) c).getText()).append('\n');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) b.append(text(child));
        return b.toString();
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
        MainWindow.settle();
    }
}
