/*
 * Builds a stringer pallet on the "Bag" layout in the real main window, analyzes it, then presses
 * the report's buttons and checks the panels, labels, exported file and printed pages that result.
 * Each test starts from fresh window, model and report fields set up by open, and close disposes
 * the windows and clears the static bottom-deck list. All Swing work goes through run, which
 * executes on the event thread and then settles the window. Private fields and buttons are reached
 * by reflection through field, looked up on the class that declares them.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.geometry.AnalysisSettings;
import app.gui.ModeTab;
import app.layout.CubeTopology;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import app.stringer.Durability;
import app.ui.AnalysisPanel;
import app.ui.CutListPanel;
import app.ui.FastenerReportPanel;
import app.ui.PalletPanel;
import app.ui.PalletReportPanel;
import app.ui.PrintPanel;
import app.ui.UnitLoadPanel;
import format2.Millimeter;
import format2.UnitField;
import ui2.FastenerReportWindow;
import ui3.PageLayoutPanel;
import ui3.PagePrinter;

/**
 * The analysis and report jobs: a designed stringer pallet with a load of bags,
 * analyzed from the header's analyze icon, and the report's buttons pressed as a user would.
 */
class ReportJobsTest {

    /**
     * Scratch folder for the cut-list export; only cutListIsExportedAsText writes into it.
     */
    @TempDir
    Path dir;
    private MainWindow window;
    private PalletDesigner model;
    /**
     * Replaced every time analyze runs again, because click reads its buttons from the report
     * panel that is currently shown.
     */
    private PalletReportPanel report;

    @BeforeEach
    void open() throws Exception {
        run(() -> {
            // Reset in the same event-thread task, before the window is built.
            Durability.reset();
            window = new MainWindow();
            // The model is a private field of MainPanel, so it is read by reflection.
            model = (PalletDesigner) field(window.mainPanel, MainPanel.class, "model");
            model.setLayout(model.selectLayout("Bag"));
        });
        // Called outside run because design and analyze call run themselves, and invokeAndWait
        // cannot be called from the event thread.
        design();
        report = analyze();
    }

    @AfterEach
    void close() throws Exception {
        run(() -> {
            window.dispose();
            // Company information windows are top-level windows of their own, so they are disposed
            // here along with the main window.
            for (Window w : Window.getWindows()) {
                if (w instanceof OrientationSet) w.dispose();
            }
            // A static list, cleared so bottom-deck boards from one test do not carry into the
            // next.
            BoardSettings.bottomDeck.clear();
        });
    }

    /**
     * Tools > "Design a Pallet", the stringer pallet, each input step opened in turn, then the
     * Support Conditions tab with the default conditions (forklift parallel among them). That tab
     * never marks the step passed, so it is raised as PalletJobsTest does.
     */
    private void design() throws Exception {
        run(() -> window.menuItem("Design a Pallet").doClick());
        PalletDesignPanel pallet = model.getPalletDesign();
        run(() -> pallet.resetButton.doClick());
        Component[] labels = (Component[]) field(pallet, PalletDesignPanel.class, "fourWayLabels");
        // Five presses: the first four on the step labels 0 to 3, the fifth on tab 3 of the
        // stringer step, the Support Conditions tab.
        for (int i = 0; i < 5; i++) {
            // The fifth target is read from currentPanel after the four earlier presses have
            // swapped the panel in.
            Component label = i < 4 ? labels[i] : ((ModeTab[]) field(MainPanel.currentPanel, Class.forName("app.stringer.PalletStep"), "tabs"))[3];
            // currentPanel is read inside the task, so each press goes to whichever panel the
            // previous press left showing.
            run(() -> ((MouseListener) MainPanel.currentPanel).mousePressed(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
        }
        run(() -> {
            pallet.raiseTo(6);
            // Tells the model the design changed after raiseTo.
            model.notifyPalletChanged();
        });
    }

    /** Header icon 2; the first time the company information window opens and its Done analyzes. */
    private PalletReportPanel analyze() throws Exception {
        // Header icons; index 2 is the analyze icon.
        Object icons = field(window.mainPanel, MainPanel.class, "tabLabels");
        Component icon = ((Component[]) icons)[2];
        run(() -> window.mainPanel.mousePressed(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
        OrientationSet info = model.getOrientationSet();
        // The information window shows only the first time; later runs analyze straight from the
        // icon.
        if (info.isShowing()) run(() -> button(info.getContentPane(), "Done").doClick());
        // Polls for up to 50 × 100 ms = 5 s, settling each time, until a report panel appears.
        for (int i = 0; i < 50 && window.find(PalletReportPanel.class) == null; i++) {
            Thread.sleep(100);
            MainWindow.settle();
        }
        PalletReportPanel shown = window.find(PalletReportPanel.class);
        // On failure the window's messages are printed, so the reason the analysis stopped is
        // visible.
        assertNotNull(shown, window.messages.toString());
        return shown;
    }

    @Test
    void analyzeShowsTheReportWithTheAnalysisNumbers() throws Exception {
        // The analysis must not have reported a block.
        assertFalse(window.messages.toString().contains("BLOCKED"), window.messages.toString());
        click("analysisButton");
        AnalysisPanel page = window.find(AnalysisPanel.class);
        assertNotNull(page);
        // The predicted maximum safe load of the analysis, in whole pounds.
        JLabel safe = (JLabel) field(page, AnalysisPanel.class, "variabilityLabel");
        assertTrue(safe.getText().matches("\\d+ lbs"), safe.getText());
        // The table lists each analysed condition with its safe load; the summary shows the least.
        String[][] table = (String[][]) field(null, AnalysisPanel.class, "summaryTable");
        assertEquals("Forktine Parallel", table[0][0], "the default forklift condition is analysed");
        int least = Integer.MAX_VALUE;
        // Rows with no load are skipped; with loads 1200 and 950 the least is 950, and the label
        // must read "950 lbs".
        for (String[] row : table) if (row[1] != null) least = Math.min(least, Integer.parseInt(row[1]));
        assertEquals(safe.getText(), least + " lbs");
        // Below the table, the forktines of that condition: the first tine options, 36 in long and 4 in wide.
        String spacing = Millimeter.formatLength(model.analysis.getTineSpacing());
        // The label must match exactly, spaces and commas included, with the spacing formatted as
        // the page formats it.
        assertNotNull(label(page, " Forktine spacing = " + spacing + ",  length = 36.0,  and width = 4.0"), spacing);
    }

    @Test
    void eachReportPageIsShownInItsPrinter() throws Exception {
        String[] buttons = {"specificationsButton", "analysisButton", "drawings2DButton", "drawings3DButton", "customerSpecButton", "overviewButton", "unitLoadButton", "packageButton", "sustainabilityButton"};
        // Parallel to buttons: the i-th button must switch to view views[i], e.g. drawings3DButton
        // to view 5.
        int[] views = {0, 1, 2, 5, 6, 7, 8, 9, 11};
        PagePrinter[] pages = (PagePrinter[]) field(report, PalletReportPanel.class, "tabPanels");
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(views[i], field(report, PalletReportPanel.class, "viewIndex"), buttons[i]);
            // Each view's printer page must be on screen in its owner.
            assertTrue(pages[views[i]].getOwner().isShowing(), buttons[i]);
        }
        // The Unit Load page's view marks the two sides where the bags stop 4.5 in short of the pallet.
        click("unitLoadButton");
        // Each step names the class that declares the field: viewDocument on PageLayoutPanel,
        // camera on SceneView, texts on CubeTopology.
        Object camera = field(((ViewPanel) field(window.find(UnitLoadPanel.class), PageLayoutPanel.class, "viewDocument")).getRenderer(), SceneView.class, "camera");
        // The reflected list is compared with List.of through equals, so the order of the two
        // labels counts.
        assertEquals(List.of("underhang 4.5", "underhang 4.5"), field(camera, CubeTopology.class, "texts"));
    }

    @Test
    void alternateSuggestionsRunFromTheAnalysisPage() throws Exception {
        click("analysisButton");
        click("alternateButton");
        // The worker's results replace the report's page.
        JPanel center = (JPanel) field(report, PalletReportPanel.class, "centerPanel");
        // Waits up to 100 × 100 ms = 10 s; the result panel is matched by simple class name among
        // the center panel's direct children.
        for (int i = 0; i < 100 && !shows(center, "ResultPanel"); i++) {
            Thread.sleep(100);
            MainWindow.settle();
        }
        assertTrue(shows(center, "ResultPanel"));
    }

    @Test
    void cutListIsExportedAsText() throws Exception {
        click("compareButton");
        assertNotNull(window.find(CutListPanel.class));
        // The count is typed before update, which reads it from the field.
        run(() -> ((JTextField) field(report, PalletReportPanel.class, "palletCountField")).setText("3"));
        click("updateButton");
        // The reflected value is boxed, so it is compared as the Integer 3.
        assertEquals(3, field(window.find(CutListPanel.class), CutListPanel.class, "palletCount"));
        // The nails of three pallets, each nailed as the Specifications page counts: 7 top and 5 bottom boards on 3 stringers, 2 a joint.
        assertEquals("216", next(label(window.find(CutListPanel.class), "Nail count: ")).getText().trim());
        // The export takes its destination from this list; it is read back below as cuts.txt.
        window.files.add(dir.resolve("cuts").toFile());
        click("exportButton");
        List<String> lines = Files.readAllLines(dir.resolve("cuts.txt"));
        // More than two lines: a header line and at least two data lines.
        assertTrue(lines.size() > 2, lines.toString());
        // The first line is the header and is skipped.
        for (String line : lines.subList(1, lines.size())) {
            // Nine columns; the count column is for three pallets.
            String[] cells = line.split("\t", -1);
            assertEquals(9, cells.length, line);
            assertEquals(0, Integer.parseInt(cells[7]) % 3, line);
        }
        click("specificationsButton");
        // The Specifications page counts one pallet: 72.
        assertEquals("72", next(label(window.find(PalletPanel.class), "Total number of nails: ")).getText().trim());
        // The Pallet tab, the stringer step, a fourth stringer, analyzed again: 12 boards of 2 on 4 stringers.
        Component pallet = ((Component[]) field(window.mainPanel, MainPanel.class, "tabs"))[1];
        run(() -> window.mainPanel.mousePressed(new MouseEvent(pallet, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
        Component stringers = ((Component[]) field(model.getPalletDesign(), PalletDesignPanel.class, "fourWayLabels"))[1];
        run(() -> ((MouseListener) MainPanel.currentPanel).mousePressed(new MouseEvent(stringers, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
        // A static combo box; picking 4 sets the stringer count before the new analysis.
        run(() -> AnalysisSettings.countBox.setSelectedItem(Integer.valueOf(4)));
        report = analyze();
        click("specificationsButton");
        // 12 boards × 4 stringers × 2 = 96.
        assertEquals("96", next(label(window.find(PalletPanel.class), "Total number of nails: ")).getText().trim());
    }

    @Test
    void fastenerReportAfterTheFastenerInformation() throws Exception {
        // Fastener information is entered first, since a request without it opens the details step
        // instead of the report.
        describeFasteners("fastenerRequestButton");
        click("fastenerRequestButton");
        // View 13 is the fastener report.
        assertEquals(13, field(report, PalletReportPanel.class, "viewIndex"), window.messages.toString());
        // Each deck's fasteners: 2 at each of 3 joints of its 7 top or 5 bottom boards.
        assertNotNull(label(window.find(FastenerReportPanel.class), "Total Fastener Count = 42"));
        assertNotNull(label(window.find(FastenerReportPanel.class), "Total Fastener Count = 30"));
    }

    /** A single-face stringer pallet: its fasteners are those of the 7 top boards, 2 at each of 3 joints. */
    @Test
    void fastenerReportOfASingleFacePallet() throws Exception {
        run(() -> window.menuItem("Design a Pallet").doClick());
        // No reset here, so this acts on the pallet that open already designed.
        run(model.getPalletDesign().addBoardButton::doClick);
        run(() -> {
            model.getPalletDesign().raiseTo(6);
            model.notifyPalletChanged();
        });
        report = analyze();
        describeFasteners("fastenerRequestButton");
        click("fastenerRequestButton");
        assertEquals(13, field(report, PalletReportPanel.class, "viewIndex"), window.messages.toString());
        assertNotNull(label(window.find(FastenerReportPanel.class), "Total Fastener Count = 42"));
    }

    /** The fasteners of a block pallet in the overlap style (three groups), then the stringer pallet again. */
    @Test
    void fastenerReportOfAStringerPalletAfterABlockPalletsFasteners() throws Exception {
        run(() -> window.menuItem("Design a Pallet").doClick());
        PalletDesignPanel pallet = model.getPalletDesign();
        run(() -> pallet.getBlockButton().doClick());
        // The Overlap style button of the block pallet.
        run(button(MainPanel.currentPanel, "Overlap")::doClick);
        // Pressing the diagram label opens the fastener details step, checked on the next line.
        Component details = (Component) field(pallet, PalletDesignPanel.class, "diagramLabel");
        run(() -> ((MouseListener) MainPanel.currentPanel).mousePressed(new MouseEvent(details, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
        assertTrue(MainPanel.currentPanel instanceof Durability, String.valueOf(MainPanel.currentPanel));
        for (Object group : (Object[]) field(MainPanel.currentPanel, Durability.class, "forces")) {
            run(() -> ((UnitField[]) group)[1].setValue(150.0));
        }
        run(() -> button(MainPanel.currentPanel, "Apply Fastener Information").doClick());
        // Back to the stringer pallet; the fastener information entered above stays applied, so
        // the request goes straight to the report.
        design();
        report = analyze();
        click("fastenerRequestButton");
        assertEquals(13, field(report, PalletReportPanel.class, "viewIndex"), window.messages.toString());
    }

    @Test
    void durabilityReportWithADeliveredPrice() throws Exception {
        run(() -> model.deliveredPrice.setValue(20.0));
        describeFasteners("durabilityRequestButton");
        click("durabilityRequestButton");
        // View 14 is the durability report.
        assertEquals(14, field(report, PalletReportPanel.class, "viewIndex"), window.messages.toString());
        assertTrue(((PagePrinter[]) field(report, PalletReportPanel.class, "tabPanels"))[14].getOwner().isShowing());
    }

    /** The request without fastener information opens the details step; shear forces entered there, applied, analyzed again. */
    private void describeFasteners(String request) throws Exception {
        click(request);
        assertTrue(MainPanel.currentPanel instanceof Durability, String.valueOf(MainPanel.currentPanel));
        // Each group holds fields; field 1 of every group gets 150.
        for (Object group : (Object[]) field(MainPanel.currentPanel, Durability.class, "forces")) {
            run(() -> ((UnitField[]) group)[1].setValue(150.0));
        }
        run(() -> button(MainPanel.currentPanel, "Apply Fastener Information").doClick());
        // The information only counts after a new analysis, which also replaces report.
        report = analyze();
    }

    @Test
    void compareDamageResistanceFromTheDurabilityReport() throws Exception {
        run(() -> model.deliveredPrice.setValue(20.0));
        describeFasteners("durabilityRequestButton");
        click("durabilityRequestButton");
        // The compare button shows only once the durability report is up.
        assertTrue(((AbstractButton) field(report, PalletReportPanel.class, "compareDamageButton")).isShowing());
        click("compareDamageButton");
        FastenerReportWindow shown = null;
        // Scans every top-level window; if more than one report window shows, the last one found
        // is kept.
        for (Window w : Window.getWindows()) {
            if (w instanceof FastenerReportWindow && w.isShowing()) shown = (FastenerReportWindow) w;
        }
        assertNotNull(shown);
        // The shear index of the 150 lbf entered for each group.
        assertNotNull(label(shown.getContentPane(), "150"));
        // Disposed here, since close only disposes the main and information windows.
        run(shown::dispose);
    }

    @Test
    void printAllQueuesThePagesThatLayOutOnPaper() throws Exception {
        click("printButton");
        PrintPanel print = window.find(PrintPanel.class);
        assertNotNull(print);
        // No printer here: the print dialog finds no service and nothing is sent.
        run(() -> button(print, "Print All").doClick());
        List<?> pages = (List<?>) field(print, PrintPanel.class, "printables");
        // At least eight pages must have been queued.
        assertTrue(pages.size() >= 8, pages.toString());
        // US Letter in points, 8.5 × 11 in at 72 points per inch.
        BufferedImage paper = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        for (Object page : pages) {
            Graphics2D g = paper.createGraphics();
            int[] result = new int[1];
            // The result goes through an array because the lambda cannot assign a local variable.
            run(() -> result[0] = ((PagePrinter) page).print(g, new PageFormat(), 0));
            g.dispose();
            assertEquals(Printable.PAGE_EXISTS, result[0]);
        }
        // Every page draws into the same image; the center pixel must not be black, with alpha
        // masked off.
        assertNotEquals(0, paper.getRGB(306, 396) & 0xFFFFFF);
    }

    @Test
    void portraitChoiceGivesAPortraitCustomerPage() throws Exception {
        click("printButton");
        PrintPanel print = window.find(PrintPanel.class);
        JComboBox<?> orientation = (JComboBox<?>) field(print, PrintPanel.class, "orientationCombo");
        run(() -> orientation.setSelectedItem("Portrait Orientation"));
        // Section 6 is the customer page, sized after the orientation change.
        Dimension page = ((PagePrinter[]) field(print, PrintPanel.class, "pageSections"))[6].getPanel().getPreferredSize();
        assertTrue(page.height > page.width, page.toString());
    }

    // ---------------------------------------------------------------- driving the window

    private interface Action {
        /**
         * Unlike Runnable, it may throw checked exceptions.
         */
        void run() throws Exception;
    }

    /**
     * Blocks until the task has run on the event thread, then settles the window. A checked
     * exception is wrapped so it can leave the Runnable, and invokeAndWait hands it back to the
     * test inside an InvocationTargetException. Must not be called from the event thread.
     */
    private static void run(Action action) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        MainWindow.settle();
    }

    /**
     * Checks direct children only, not deeper levels.
     */
    private static boolean shows(Container c, String simpleName) {
        for (Component child : c.getComponents()) {
            if (child.getClass().getSimpleName().equals(simpleName)) return true;
        }
        return false;
    }

    /** Presses one of the report's buttons. */
    private void click(String name) throws Exception {
        // The button is a private report field found by name; a field that is not a button fails
        // with a ClassCastException.
        AbstractButton b = (AbstractButton) field(report, PalletReportPanel.class, name);
        run(b::doClick);
    }

    /**
     * Depth-first search for a label with exactly this text; null when none matches.
     */
    private static JLabel label(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) return (JLabel) child;
            if (child instanceof Container) {
                JLabel l = label((Container) child, text);
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The component that follows c in its row. */
    private static JLabel next(Component c) {
        // A container's z-order index is its position in the child list, so +1 is the next child
        // added. Fails if c is the last child or the next child is not a label.
        Container row = c.getParent();
        return (JLabel) row.getComponent(row.getComponentZOrder(c) + 1);
    }

    /**
     * Same depth-first search as label, matching button text.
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

    /**
     * getDeclaredField does not look in superclasses, so callers pass the declaring class; owner
     * is null for static fields.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
