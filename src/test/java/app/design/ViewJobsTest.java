/*
 * Exercises the 3D view behind header icon 1 and the editors and dialogs reached from it. All
 * tests share one window and model in static fields set once in openWindow, so tests that change
 * the pallet or load restore it in finally for later tests. Buttons are matched on their visible
 * text with HTML tags stripped. Icons are pressed by calling MainPanel.mousePressed directly.
 * Private fields are read by reflection up the class chain. Drawing is checked by painting a
 * component into an image and measuring the share of non-white pixels.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.deck.DeckPanel;
import app.deck.LayoutEditorPanel;
import app.deck.LoadLayoutPanel;
import app.deck.PalletColorPanel;
import app.deck.QuanenorPanel;
import app.geometry.AnalysisSettings;
import app.geometry.Segment2;
import app.lanbelor.BagType;
import app.layout.ViewPanel;
import app.stencil.StencilView;
import format2.Millimeter;
import layout2.StretchWrapPanel;
import ui3.OffscreenPanel;

/**
 * The 3D view of the unit load (header icon 1) and the editors it opens, driven as a user would
 * for a stringer pallet under four layers of bags.
 */
class ViewJobsTest {

    private static MainWindow window;
    private static PalletDesigner model;

    @BeforeAll
    static void openWindow() throws Exception {
        window = new MainWindow();
        Field f = MainPanel.class.getDeclaredField("model");
        f.setAccessible(true);
        model = (PalletDesigner) f.get(window.mainPanel);
        SwingUtilities.invokeAndWait(() -> {
            model.notifyPalletChanged();
            model.setLayout(model.selectLayout("Bag"));
            // The shared load is four layers of bags on the pallet the window starts with. Every
            // test sees it unless it changes it and restores it.
            model.getLayersField().setValue(4);
        });
        MainWindow.settle();
    }

    @AfterAll
    static void closeWindow() {
        window.dispose();
    }

    /** Presses the header icon with the given index, as MainPanel's mouse listener gets it. */
    private static void icon(int index) throws Exception {
        Field f = MainPanel.class.getDeclaredField("tabLabels");
        f.setAccessible(true);
        // tabLabels is private on MainPanel. The chosen label becomes the press event's source.
        JLabel label = ((JLabel[]) f.get(window.mainPanel))[index];
        SwingUtilities.invokeAndWait(() -> window.mainPanel.mousePressed(
            new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
        MainWindow.settle();
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            // Tags are replaced by spaces, whitespace runs collapse, and the ends are trimmed, so
            // "<html>Unit<br>Load</html>" matches "Unit Load". Only showing buttons count.
            if (child instanceof AbstractButton && child.isShowing() && ((AbstractButton) child).getText() != null
                && ((AbstractButton) child).getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim().equals(text))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static void click(String text) throws Exception {
        AbstractButton b = button(window.getContentPane(), text);
        assertNotNull(b, "no button " + text);
        SwingUtilities.invokeAndWait(b::doClick);
        MainWindow.settle();
    }

    /** The share of pixels that are not white when the component paints itself. */
    private static double inked(Component c) throws Exception {
        // A one-element array carries the result out of the event-thread lambda.
        double[] share = new double[1];
        SwingUtilities.invokeAndWait(() -> share[0] = inkedNow(c));
        return share[0];
    }

    @Test
    void unitLoadIsDrawnIn3D() throws Exception {
        icon(1);
        assertNotNull(window.find(LoadLayoutPanel.class));
        click("Unit Load");
        click("Top View");
        ViewPanel view = window.find(ViewPanel.class);
        assertNotNull(view);
        // More than 2% of the view's pixels must be painted non-white.
        assertTrue(inked(view) > 0.02, "the unit load is drawn");
    }

    @Test
    void emptyLayoutTableSortsOnAHeaderClick() throws Exception {
        // Bags longer than the pallet allows leave no layout to list.
        Millimeter length = ((BagType) model.getLoad()).getLengthInput();
        double before = length.getValue();
        SwingUtilities.invokeAndWait(() -> length.setValue(100.0));
        try {
            icon(1);
            click("Unit Load");
            JTable table = window.find(JTable.class);
            assertEquals(0, table.getRowCount());
            // The header rectangle of column 1. The click lands 5 pixels inside its top-left
            // corner.
            java.awt.Rectangle header = table.getTableHeader().getHeaderRect(1);
            // dispatchEvent delivers a single left-button MOUSE_CLICKED to the header on the event
            // thread, as a real click would.
            SwingUtilities.invokeAndWait(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(),
                MouseEvent.MOUSE_CLICKED, 0, 0, header.x + 5, header.y + 5, 1, false, MouseEvent.BUTTON1)));
            // One click must leave exactly one sort key, even with no rows.
            assertEquals(1, table.getRowSorter().getSortKeys().size());
        } finally {
            SwingUtilities.invokeAndWait(() -> length.setValue(before));
            MainWindow.settle();
        }
    }

    @Test
    void palletColoursOpenFromThePalletEditor() throws Exception {
        icon(1);
        click("Pallet");
        assertNotNull(window.find(QuanenorPanel.class));
        click("Adjust Pallet Colors");
        assertNotNull(window.find(PalletColorPanel.class));
    }

    @Test
    void palletViewNailsEachBoardUnderTheStringers() throws Exception {
        icon(1);
        click("Pallet");
        QuanenorPanel view = window.find(QuanenorPanel.class);
        // The bottom supports: a (start, end) pair per board and the nails at each of its joints.
        double[] pairs = (double[]) field(view, "stringerCenters");
        int[] counts = (int[]) field(view, "stringerIndexes");
        assertEquals(pairs.length / 2, counts.length);
        for (int count : counts) assertTrue(count > 0, "a nail count, not a place in a list");
    }

    @Test
    void palletViewLevelsSpanThePalletsDepth() throws Exception {
        icon(1);
        click("Pallet");
        QuanenorPanel view = window.find(QuanenorPanel.class);
        // The levels from the top down (deck, stringers, bottom deck), centred on the pallet's depth.
        assertArrayEquals((double[]) field(view, "supportOffsets"), (double[]) field(view, "stringerPositions"), 1e-9);
    }

    @Test
    void stringerFrameStandsUnderTheDeck() throws Exception {
        icon(1);
        click("Unit Load");
        click("End View");
        // The reflection chain runs renderer, then scene, then axis, then terminalLevels, and
        // field searches superclasses at each step.
        Object scene = field(window.find(ViewPanel.class).getRenderer(), "scene");
        double[] levels = (double[]) field(field(scene, "axis"), "terminalLevels");
        // baseHeight is static, so field is given the class and reads it with a null receiver.
        double base = (Double) field(AnalysisSettings.class, "baseHeight");
        assertEquals(levels[2], base, 1e-9, "the frame stands on the stringers' underside");
        assertEquals(levels[1], base + AnalysisSettings.getHeight(), 1e-9, "and reaches the deck's underside");
    }

    @Test
    void palletViewLaysTheDeckOverAShortenedPallet() throws Exception {
        try {
            length("42");
            icon(1);
            click("Pallet");
            double reach = 0;
            // Only boards of kind 7 count. reach is the largest distance of such a board's
            // location from the pallet's centre. For a 42 inch pallet the ends sit at 21, so a
            // flush 3.5 wide board centres at 21 - 1.75 = 19.25.
            for (Segment2 board : (Segment2[]) field(window.find(QuanenorPanel.class), "deckboards"))
                if (board.kind == 7) reach = Math.max(reach, Math.abs(board.location));
            // The end boards (3.5 wide) lie flush with the ends of the 42 inch pallet.
            assertEquals(21 - 1.75, reach, 1e-9);
        } finally {
            // 48 is typed back in finally, so later tests on the shared window see the pallet
            // length they assume.
            length("48");
        }
    }

    /** Types the stringer pallet's length and presses Enter. */
    private static void length(String text) throws Exception {
        JTextField field = model.getPalletDesign().getLengthInput(false).getTextField();
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            field.postActionEvent();
        });
        MainWindow.settle();
    }

    /** A field's value on the object (or, given a class, a static one), declared there or in a superclass. */
    private static Object field(Object o, String name) throws Exception {
        // Starts at o's class, or at o itself when o is a Class, and walks up to Object. The first
        // class declaring the name wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // A null receiver is used for a Class argument, which reads a static field.
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    void blockPalletOpensTheDeckEditor() throws Exception {
        // The block button changes the shared pallet, so reset is clicked in finally to put it
        // back.
        SwingUtilities.invokeAndWait(model.getPalletDesign().getBlockButton()::doClick);
        MainWindow.settle();
        try {
            icon(1);
            click("Unit Load");
            click("Pallet");
            assertNotNull(window.find(DeckPanel.class));
        } finally {
            SwingUtilities.invokeAndWait(model.getPalletDesign().resetButton::doClick);
            MainWindow.settle();
        }
    }

    @Test
    void stringerLabelsOpenAndClose() throws Exception {
        icon(1);
        click("Stringer Labels");
        assertNotNull(window.find(StencilView.class));
        click("Exit Stencil Work");
        assertNull(window.find(StencilView.class));
    }

    @Test
    void customLayoutEditorHoldsTheViewUntilCancelled() throws Exception {
        icon(1);
        click("First Layer");
        click("Design Custom Layouts");
        assertNotNull(window.find(LayoutEditorPanel.class));
        icon(0);
        // After icon 0 is pressed, the newest message asks for Cancel and the editor stays open.
        assertTrue(window.messages.get(window.messages.size() - 1).startsWith("Select \"Cancel\""));
        assertNotNull(window.find(LayoutEditorPanel.class));
        click("Cancel");
        assertNull(window.find(LayoutEditorPanel.class));
        // Cancel must close the editor and leave viewPanel without print controls.
        assertNull(window.mainPanel.viewPanel.printControls);
    }

    @Test
    void printShowsThePreviewAndCancels() throws Exception {
        icon(1);
        click("Unit Load");
        double[] previewInk = {-1};
        // Looks at the preview and cancels the "Print Document?" question before the window's own
        // answerer would confirm it: nothing goes to a printer.
        Timer cancel = new Timer(10, null);
        cancel.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // Only showing dialogs that hold a JOptionPane are answered.
                if (!(w instanceof JDialog) || !w.isShowing()) continue;
                JOptionPane pane = find(JOptionPane.class, ((JDialog) w).getContentPane());
                if (pane == null) continue;
                // The preview frame is found by title and painted into an image before the
                // question is cancelled, while it is still showing.
                for (Window f : Window.getWindows())
                    if (f instanceof JFrame && "Print Preview".equals(((JFrame) f).getTitle()) && f.isShowing())
                        previewInk[0] = inkedNow(find(OffscreenPanel.class, f));
                // Setting the pane's value to CANCEL_OPTION and disposing the dialog ends its
                // modal wait. The timer then stops itself after this first answer.
                pane.setValue(JOptionPane.CANCEL_OPTION);
                w.dispose();
                cancel.stop();
            }
        });
        cancel.start();
        click("Print");
        // Stopped again in case no dialog ever appeared.
        cancel.stop();
        assertTrue(previewInk[0] > 0.02, "the unit load is drawn in the preview");
        // Every preview frame must have been disposed, which is no longer displayable.
        for (Window w : Window.getWindows())
            if (w instanceof JFrame && "Print Preview".equals(((JFrame) w).getTitle()))
                assertFalse(w.isDisplayable());
    }

    @Test
    void wrappingParametersOpenTheStretchWrapScreen() throws Exception {
        // The stretch view is offered once stretch wrap settings exist (the stabilizer step's
        // detailed stretch wrap input).
        SwingUtilities.invokeAndWait(model::showWrap);
        MainWindow.settle();
        icon(1);
        click("Stretch Wrapping");
        click("Change wrapping parameters.");
        assertNotNull(window.find(StretchWrapPanel.class));
        click("View Stretch Wrapping");
        // Leaving the wrapping parameters screen closes it and returns to the load layout panel.
        assertNull(window.find(StretchWrapPanel.class));
        assertNotNull(window.find(LoadLayoutPanel.class));
    }

    /**
     * Depth-first search that checks c before its children and returns the first component of the
     * given type, ignoring whether it is showing.
     */
    private static <T> T find(Class<T> type, Component c) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(type, child);
                if (found != null) return found;
            }
        return null;
    }

    private static double inkedNow(Component c) {
        // A null or zero-width component gives 0 rather than an image.
        if (c == null || c.getWidth() == 0) return 0;
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        c.paint(g);
        g.dispose();
        int inked = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) inked++;
        // For example, 300 non-white pixels out of 10,000 give 0.03, which is above the 0.02 the
        // tests require.
        return inked / (double) (image.getWidth() * image.getHeight());
    }
}
