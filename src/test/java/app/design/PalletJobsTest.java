/*
 * Drives the pallet design jobs through the real window, end to end. Each test builds a MainWindow
 * on the Swing event thread and takes its PalletDesigner model from a private MainPanel field by
 * reflection. It then clicks "Design a Pallet", so every test starts on the pallet screen. Steps
 * are reached by pressing step labels and tabs: the helpers fetch these from private arrays and
 * deliver the press to MainPanel.currentPanel, the step shown. Every action goes through run,
 * which executes on the event thread and then calls MainWindow.settle. Much of the asserted state
 * is static (AnalysisSettings, BoardSettings, ComponentBoards, currentPanel), so close disposes
 * the window and clears the static perimeter spans before the next test.
 */
package app.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.gui.ModeTab;
import app.pallet3.PalletDesignPanel;
import app.pallet3.BoardSettings;
import app.stringer.BalanceOverlay;
import app.stringer.BlockGridPanel;
import app.stringer.BlockLocationPanel;
import app.stringer.BlockSidesPanel;
import app.stringer.BoardPanel;
import app.stringer.BottomBoardStylePanel;
import app.stringer.DeckLayoutPanel;
import app.stringer.Durability;
import app.stringer.FastenerPanel;
import app.stringer.PalletScreen;
import app.stringer.PalletStylePanel;
import app.stringer.SolverPanel;
import app.stringer.StringerPanel;
import app.ui.AnalysisPanel;
import format2.UnitField;

/**
 * The pallet design jobs, each started from Tools > "Design a Pallet" and driven through
 * the steps' own buttons, tabs and labels as a user would.
 */
class PalletJobsTest {

    private MainWindow window;
    /**
     * Read reflectively from MainPanel's private model field. It is read again after the Open
     * step, so later calls reach whatever model the panel then holds.
     */
    private PalletDesigner model;
    private PalletDesignPanel pallet;

    /**
     * Construction runs on the event thread. The lambda cannot throw checked exceptions, so a
     * failing reflective read is wrapped, and invokeAndWait rethrows it to fail setup.
     */
    @BeforeEach
    void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                window = new MainWindow();
                model = (PalletDesigner) field(window.mainPanel, MainPanel.class, "model");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Read after invokeAndWait has returned, so the window and model exist by now.
        pallet = model.getPalletDesign();
        run(() -> window.menuItem("Design a Pallet").doClick());
    }

    @AfterEach
    void close() throws Exception {
        // Disposal also runs on the event thread, together with clearing the static spans so both
        // happen before the next test's window.
        SwingUtilities.invokeAndWait(() -> {
            window.dispose();
            // A typed size moves the default stringer boards, which the next window starts without.
            BoardSettings.perimeterSpans.clear();
        });
    }

    @Test
    void theStringerPalletButtonOpensTheStyleStep() throws Exception {
        // Before any click, the screen shown is the PalletScreen that "Design a Pallet" opened.
        assertTrue(MainPanel.currentPanel instanceof PalletScreen);
        run(() -> pallet.resetButton.doClick());
        assertTrue(MainPanel.currentPanel instanceof PalletStylePanel);
        assertFalse(pallet.isBlockMode());
        assertEquals(14, model.getCurrentPanelIndex());
    }

    @Test
    void aStringerPalletTypedAs42By42KeepsItsStringersAndSolvedDeckThroughTheSteps() throws Exception {
        // The size is typed before a style is chosen, so the steps that follow are built at 42 by
        // 42.
        type(pallet.lengthField, "42");
        type(pallet.widthField, "42");
        run(() -> pallet.resetButton.doClick());
        click(label(1));
        // The stringer count is set through the static combo box, as picking it on the stringer
        // step would.
        run(() -> AnalysisSettings.countBox.setSelectedItem(Integer.valueOf(4)));
        click(label(2));
        // boardWidth is a static field of SolverPanel, so no owner is passed.
        type((UnitField) field(null, SolverPanel.class, "boardWidth"), "5.5");
        run(() -> button("Choose Deckboards").doClick());
        // A one-slot array per reading lets the event-thread lambdas store results, since captured
        // locals must be effectively final.
        double[] weight = new double[2];
        run(() -> weight[0] = pallet.calculateWeight());
        click(label(3));
        click(tab(3));
        // Weighed again after only moving between steps and tabs; equal weights show that
        // navigation leaves the solved design unchanged.
        run(() -> weight[1] = pallet.calculateWeight());
        assertEquals(42.0, pallet.getLengthValue(false));
        assertEquals(42.0, pallet.getWidthValue(false));
        assertEquals(4, AnalysisSettings.getStringerCount());
        // The fewest 5.5 boards over 42 with gaps of at most 3.5: six.
        assertEquals(6, ComponentBoards.topBoards.size());
        assertEquals(5.5, ComponentBoards.topBoards.get(0).getWidth());
        assertEquals(weight[0], weight[1], 1e-9);
        run(() -> window.menuItem("Export to Pallet Track").doClick());
        // Line endings are normalised by dropping carriage returns, so the tab-separated rows
        // match on any platform.
        String export = window.find(JTextArea.class).getText().replace("\r", "");
        assertTrue(export.contains("Length\t42\nWidth\t42\n"), export);
        assertTrue(export.contains("Top Deckboards\t6\t0.625\t5.5\t42\n"), export);
        assertTrue(export.contains("Stringers\t4\t"), export);
        // Nothing was recorded in window.messages during the whole job.
        assertTrue(window.messages.isEmpty(), window.messages.toString());
    }

    @Test
    void aStringerCountChosenOnTheStringerStepReachesTheDesign() throws Exception {
        click(label(1));
        assertTrue(MainPanel.currentPanel instanceof StringerPanel);
        // Picks a count that differs from the current one, so the change is observable: 4 becomes
        // 5, anything else becomes 4.
        int count = AnalysisSettings.getStringerCount() == 4 ? 5 : 4;
        run(() -> AnalysisSettings.countBox.setSelectedItem(Integer.valueOf(count)));
        assertEquals(count, AnalysisSettings.getStringerCount());
        // The stringer layout's piece count follows the combo box, not just the setting.
        assertEquals(count, AnalysisSettings.stringerLayout.getPieceCount());
    }

    @Test
    void movingTheFirstStringerOfASingleWingPalletKeepsItASingleWingPallet() throws Exception {
        run(() -> pallet.resetButton.doClick());
        run(pallet.singleWingCheck::doClick);
        click(label(1));
        // The private handle array of the shown StringerPanel; index 0 is the first stringer's
        // handle.
        app.chart.Handle first = ((app.chart.Handle[]) field(MainPanel.currentPanel, StringerPanel.class, "stringerSliders"))[0];
        double start = first.getValue();
        // The user drags the first stringer's handle 20 pixels to the right.
        run(() -> {
            // The component x moves 0 to 20 and the screen x moves 100 to 120. The drag therefore
            // reads as 20 pixels from either coordinate.
            first.mousePressed(new MouseEvent(first, MouseEvent.MOUSE_PRESSED, 0L, 0, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
            first.mouseDragged(new MouseEvent(first, MouseEvent.MOUSE_DRAGGED, 0L, 0, 20, 0, 120, 100, 1, false, MouseEvent.BUTTON1));
            first.mouseReleased(new MouseEvent(first, MouseEvent.MOUSE_RELEASED, 0L, 0, 20, 0, 120, 100, 1, false, MouseEvent.BUTTON1));
        });
        // The handle's starting value must now lie left of stringer 0's left edge; the start value
        // goes into the failure message.
        assertTrue(start < AnalysisSettings.stringerLayout.getLeftEdgeOf(0), start + " before");
        assertTrue(pallet.singleWingCheck.isSelected());
        assertFalse(pallet.doubleWingCheck.isSelected());
    }

    @Test
    void chooseDeckboardsLaysTheTopDeckOut() throws Exception {
        click(label(2));
        assertTrue(MainPanel.currentPanel instanceof SolverPanel);
        run(() -> button("Choose Deckboards").doClick());
        // The fewest boards that span the 48 long deck, flush at both ends, with gaps of at most
        // the largest gap shown (3.5): one board fewer would leave a wider gap.
        ComponentBoards[] boards = ComponentBoards.topBoards();
        int n = boards.length;
        double width = boards[0].getWidth();
        // With the deck flush at both ends, n boards leave n - 1 gaps. For example, 5.5 boards
        // give six boards with gaps of (48 - 33) / 5 = 3.0, while five would leave (48 - 27.5) / 4
        // = 5.125.
        double gap = (48.0 - n * width) / (n - 1);
        // A first centre at half a width means the first board starts at 0; the last centre
        // mirrors this at 48.
        assertEquals(width / 2, boards[0].getCenter(), 1e-9);
        assertEquals(48.0 - width / 2, boards[n - 1].getCenter(), 1e-9);
        // The right-hand term is the gap n - 1 boards would leave. With n = 2 its divisor is zero,
        // giving infinity, so the check still holds.
        assertTrue(gap <= 3.5 && 3.5 < (48.0 - (n - 1) * width) / (n - 2), n + " boards");
        assertTrue(window.messages.isEmpty(), window.messages.toString());
    }

    @Test
    void theTopFastenerStepSetsTheFastenersPerJoint() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        // In block mode the step labels come from labelsFor, and label 6 opens the top fastener
        // step.
        click(blockLabel(6));
        assertTrue(MainPanel.currentPanel instanceof BalanceOverlay);
        assertEquals(30, model.getCurrentPanelIndex());
        JComboBox<?> box = (JComboBox<?>) field(MainPanel.currentPanel, BalanceOverlay.class, "countBox");
        // The design counts the nails of the nine joints, as the Specifications page and the cut list show them.
        assertEquals(9 * 2, pallet.getSpanMeasures()[0]);
        // Four per joint makes 9 * 4 = 36.
        run(() -> box.setSelectedItem(Integer.valueOf(4)));
        assertEquals(9 * 4, pallet.getSpanMeasures()[0]);
        // The perimeter boards are fastened to the nine blocks.
        click(blockLabel(8));
        assertTrue(MainPanel.currentPanel instanceof FastenerPanel);
        BalanceOverlay perimeter = (BalanceOverlay) MainPanel.currentPanel;
        // The perimeter step adds nine joints of two fasteners: 36 + 18 = 54 in all.
        assertEquals(9, perimeter.jointCount());
        assertEquals(9 * 2, perimeter.fastenerCount());
        assertEquals(9 * 4 + 9 * 2, pallet.getSpanMeasures()[0]);
    }

    @Test
    void a42By42BlockPalletsDeckSpans42AndItsSolvedDeckIsWeighedDrawnAnalyzedAndSaved(@TempDir Path dir) throws Exception {
        type(pallet.lengthField, "42");
        type(pallet.widthField, "42");
        // The size is typed before the block button, so the block rows and the top deck are spread
        // over 42 by 42.
        run(() -> pallet.getBlockButton().doClick());
        // The typed size spreads the block rows and the default top deck over 42 x 42.
        assertEquals(42.0, BoardSettings.defaultLengthLayout.getLastEdge(), 1e-9);
        assertEquals(42.0, BoardSettings.defaultWidthLayout.getLastEdge(), 1e-9);
        assertEquals(42.0, BoardSettings.deckGroup.getLastEdge(), 1e-9);
        blockGrid(4);
        double[] weight = new double[2];
        run(() -> weight[0] = pallet.calculateWeight());
        click(blockLabel(5));
        // The solver is reached from block step 5 through its own button.
        run(() -> button("Deckboard Solver").doClick());
        assertTrue(MainPanel.currentPanel instanceof SolverPanel);
        run(() -> button("Choose Deckboards").doClick());
        // The edges come in pairs, a start and an end per board, so their number halved is the
        // board count checked after reopening.
        double[] edges = BoardSettings.deckGroup.getEdges();
        assertEquals(0.0, edges[0], 1e-9);
        assertEquals(42.0, edges[edges.length - 1], 1e-9);
        run(() -> weight[1] = pallet.calculateWeight());
        assertTrue(weight[1] > weight[0], weight[0] + " lbs before, " + weight[1] + " after");
        // The top fasteners' plan is drawn at the pallet's size.
        click(blockLabel(6));
        BalanceOverlay fasteners = (BalanceOverlay) MainPanel.currentPanel;
        // Paints once into an off-screen image of the panel's own size; the length and width
        // fields are read after this paint.
        run(() -> fasteners.paint(new java.awt.image.BufferedImage(fasteners.getWidth(), fasteners.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics()));
        assertEquals(42.0, (double) field(fasteners, BalanceOverlay.class, "length"), 1e-9);
        assertEquals(42.0, (double) field(fasteners, BalanceOverlay.class, "width"), 1e-9);
        // 4 x 4 blocks under 42 x 42 leave shorter spans than 3 x 3 under 48 x 40, and hold more.
        int safeLoad = blockSafeLoad();
        int nails = pallet.getSpanMeasures()[0];
        assertTrue(nails > 0);
        // Files queued in window.files answer the window's file prompts in order; here the Save As
        // prompt takes the session file.
        File session = dir.resolve("42x42.bl").toFile();
        window.files.add(session);
        run(() -> window.menuItem("Save As...").doClick());
        // Starts the design job again for a 48 by 40 pallet with 3 by 3 blocks, for comparison
        // with the saved 42 by 42 one.
        run(() -> window.menuItem("Design a Pallet").doClick());
        type(pallet.lengthField, "48");
        type(pallet.widthField, "40");
        run(() -> pallet.getBlockButton().doClick());
        blockGrid(3);
        int safeLoad48By40 = blockSafeLoad();
        assertTrue(safeLoad48By40 < safeLoad, safeLoad48By40 + " lbs on 48 x 40, " + safeLoad + " on 42 x 42");
        // Analyzed with a load, the (perimeter) block pallet's report is built, its cut list among the pages.
        run(() -> model.setLayout(model.selectLayout("Bag")));
        Component icon = ((Component[]) field(window.mainPanel, MainPanel.class, "tabLabels"))[2];
        run(() -> window.mainPanel.mousePressed(new MouseEvent(icon, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
        OrientationSet info = model.getOrientationSet();
        // The orientation dialog may or may not be showing. Done is pressed only if it shows, and
        // it is disposed either way.
        if (info.isShowing()) run(() -> find(AbstractButton.class, info.getContentPane(), "Done").doClick());
        run(info::dispose);
        assertTrue(window.find(app.ui.PalletReportPanel.class) != null, window.messages.toString());
        assertTrue(window.messages.isEmpty(), window.messages.toString());
        // Its Specifications page: each layer's row lists its boards (the deckboards, 3 stringer boards, 5
        // perimeter boards) on the 48 in pallet, and the total lengths are the cut list's boards, count x
        // length: 3 x 48 stringer boards, 3 x 3 blocks, 2 x 40 and 3 x 37 perimeter boards.
        run(((AbstractButton) field(window.find(app.ui.PalletReportPanel.class), app.ui.PalletReportPanel.class, "specificationsButton"))::doClick);
        StringBuilder page = new StringBuilder();
        // Collects every label on the page, in component order, as trimmed text each followed by
        // '|'. The regexes below rely on this separator.
        texts(window.find(app.ui.PalletPanel.class), page);
        int deckboards = pallet.getStringerLengthsA().length;
        double[] blocks = pallet.getTopRailDimensions();
        Matcher total = Pattern.compile("Total length: ([\\d.]+)").matcher(page);
        // find moves forward through the page, so the expected totals must be in page order. The
        // last entry is 2 * 40 + 3 * 37 = 191.
        for (double length : new double[] { deckboards * 40.0, 3 * 48.0, 3 * (blocks[0] + blocks[1] + blocks[2]), 2 * 40.0 + 3 * 37.0 }) {
            assertTrue(total.find(), page.toString());
            assertEquals(length, Double.parseDouble(total.group(1)), 1e-3, page.toString());
        }
        Matcher boards = Pattern.compile("Boards: (\\d+)").matcher(page);
        for (int count : new int[] { deckboards, 3, 5 }) {
            assertTrue(boards.find(), page.toString());
            assertEquals(count, Integer.parseInt(boards.group(1)), page.toString());
        }
        // The lookarounds make each match a whole label of the form "k. start - end". Each span
        // must lie within 0 to 48, and there must be one per listed board.
        Matcher span = Pattern.compile("(?<=\\|)\\d+\\. (-?[\\d.]+) - (-?[\\d.]+)(?=\\|)").matcher(page);
        int spans = 0;
        for (; span.find(); spans++)
            assertTrue(0 <= Double.parseDouble(span.group(1)) && Double.parseDouble(span.group(2)) <= 48, span.group());
        assertEquals(deckboards + 3 + 5, spans, page.toString());
        // Opened again (the 48 x 40 design saved first, as the program asks), the 42 x 42 design is
        // back, with its nails.
        window.files.add(dir.resolve("48x40.bl").toFile());
        window.files.add(session);
        run(() -> window.menuItem("Open").doClick());
        model = (PalletDesigner) field(window.mainPanel, MainPanel.class, "model");
        pallet = model.getPalletDesign();
        // Four block rows show the 42 by 42 design is back, not the 48 by 40 one shown before
        // Open.
        assertEquals(4, BoardSettings.defaultLengthLayout.getPieceCount());
        assertEquals(edges.length / 2, BoardSettings.deckGroup.getPieceCount());
        run(() -> weight[0] = pallet.calculateWeight());
        assertEquals(weight[1], weight[0], 1e-9);
        assertEquals(nails, pallet.getSpanMeasures()[0]);
        run(() -> window.menuItem("Design a Pallet").doClick());
        // Starting the job again keeps the loaded design, and its safe load equals the one
        // computed before saving.
        assertEquals(safeLoad, blockSafeLoad());
    }

    /**
     * JLabel is itself a Container, so a label's own children are visited too, depth first.
     */
    private static void texts(Component c, StringBuilder page) {
        if (c instanceof JLabel) page.append(((JLabel) c).getText().trim()).append('|');
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) texts(child, page);
    }

    /**
     * Opens block step 1 and sets both the length and width combo boxes to the same number of
     * rows.
     */
    private void blockGrid(int rows) throws Exception {
        click(blockLabel(1));
        for (String name : new String[] { "lengthBox", "widthBox" }) {
            JComboBox<?> box = (JComboBox<?>) field(MainPanel.currentPanel, BlockGridPanel.class, name);
            run(() -> box.setSelectedItem(Integer.valueOf(rows)));
        }
    }

    /** The last block steps, then the Support Conditions tab, which completes the design: its safe load. */
    private int blockSafeLoad() throws Exception {
        // Steps 7 and 8 are visited before the tab, and the design is then asserted complete.
        click(blockLabel(7));
        click(blockLabel(8));
        click(tab(3));
        assertNull(pallet.missingInputMessage());
        assertTrue(model.getStackingState().isPalletReady());
        // Keeps only the digits of the label, so "2500 lbs" gives 2500.
        return Integer.parseInt(safeLoad().replaceAll("\\D", ""));
    }

    @Test
    void thePerimeterBoardsStepSizesTheBoardsThePalletIsWeighedFrom() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        click(blockLabel(7));
        assertTrue(MainPanel.currentPanel instanceof BoardPanel);
        double[] weight = new double[3];
        run(() -> weight[0] = pallet.calculateWeight());
        // A 7 wide perimeter board must add weight.
        type((UnitField) field(MainPanel.currentPanel, BoardPanel.class, "boardWidth"), "7");
        run(() -> weight[1] = pallet.calculateWeight());
        assertTrue(weight[1] > weight[0], weight[0] + " lbs before, " + weight[1] + " after");
        // The thickness shown is the perimeter boards' own.
        assertTrue(SwingUtilities.isDescendingFrom(pallet.getDeckThicknessAltField(), MainPanel.currentPanel));
        type(pallet.getDeckThicknessAltField(), "1.5");
        run(() -> weight[2] = pallet.calculateWeight());
        assertTrue(weight[2] > weight[1], weight[1] + " lbs before, " + weight[2] + " after");
        // So does the Stringer Boards step, for the stringer boards under the top deck.
        click(blockLabel(4));
        type((UnitField) field(MainPanel.currentPanel, BoardPanel.class, "boardWidth"), "7");
        run(() -> weight[1] = pallet.calculateWeight());
        assertTrue(weight[1] > weight[2], weight[2] + " lbs before, " + weight[1] + " after");
    }

    @Test
    void layingOutTheBottomDeckOfADoubleDeckStyleChangesTheWeight() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        AbstractButton overlap = button("Overlap");
        // Overlap selects style 4; Turn, found beside it, moves it to style 5, as asserted.
        run(overlap::doClick);
        run(find(AbstractButton.class, overlap.getParent(), "Turn")::doClick);
        assertEquals(5, pallet.getArrangementIndex());
        click(blockLabel(8));
        assertTrue(MainPanel.currentPanel instanceof DeckLayoutPanel);
        double[] weight = new double[2];
        run(() -> weight[0] = pallet.calculateWeight());
        JComboBox<?> box = (JComboBox<?>) field(MainPanel.currentPanel, DeckLayoutPanel.class, "countBox");
        // Six bottom deckboards are set before the layout button, and laying them out raises the
        // weight.
        run(() -> box.setSelectedItem(Integer.valueOf(6)));
        run(button("Lay Out Deckboards")::doClick);
        run(() -> weight[1] = pallet.calculateWeight());
        assertTrue(weight[1] > weight[0], weight[0] + " lbs before, " + weight[1] + " after");
        // Style 5's bottom deckboards lie across the pallet width.
        assertEquals(40.0, BoardSettings.innerSpans.getLastEdge(), 1e-9);
    }

    @Test
    void theBlockGridStepChangesTheBlockRows() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        assertTrue(pallet.isBlockMode());
        // The block button shows the bottom board style step, with three block rows along the
        // length by default.
        assertTrue(MainPanel.currentPanel instanceof BottomBoardStylePanel);
        click(blockLabel(1));
        assertTrue(MainPanel.currentPanel instanceof BlockGridPanel);
        JComboBox<?> box = (JComboBox<?>) field(MainPanel.currentPanel, BlockGridPanel.class, "lengthBox");
        assertEquals(3, BoardSettings.defaultLengthLayout.getPieceCount());
        run(() -> box.setSelectedItem(Integer.valueOf(4)));
        assertEquals(4, BoardSettings.defaultLengthLayout.getPieceCount());
        click(blockLabel(3));
        assertTrue(MainPanel.currentPanel instanceof BlockLocationPanel);
    }

    @Test
    void aBlockSideTypedOnTheBlockSidesStepSizesTheBlocks() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        click(blockLabel(2));
        assertTrue(MainPanel.currentPanel instanceof BlockSidesPanel);
        // A side of 6 sizes the first block along the length.
        type((UnitField) field(MainPanel.currentPanel, BlockSidesPanel.class, "lengthSide"), "6");
        assertEquals(6.0, BoardSettings.defaultLengthLayout.getWidthOf(0), 1e-9);
    }

    @Test
    void unitChangeKeepsTheBlockSidesStepAndShowsItInTheChosenUnits() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        click(blockLabel(2));
        Component step = MainPanel.currentPanel;
        UnitField side = (UnitField) field(step, BlockSidesPanel.class, "lengthSide");
        try {
            // The unit listeners are invoked directly with a null event. The finally block
            // switches back to inches, since units are static and would carry into later tests.
            run(() -> UnitField.metricSystem.mouseReleased(null));
            assertSame(step, MainPanel.currentPanel, "the step without a panel code is shown again");
            // Child 2 of the UnitField is the label holding the unit suffix.
            assertEquals(" mm", ((JLabel) side.getComponent(2)).getText());
        } finally {
            run(() -> UnitField.usSystem.mouseReleased(null));
        }
        assertEquals(" in", ((JLabel) side.getComponent(2)).getText());
    }

    @Test
    void unitChangeKeepsTheLumberStepAndTheAnalysisTabInTheChosenUnits() throws Exception {
        run(() -> pallet.resetButton.doClick());
        click(label(0));
        Component lumber = MainPanel.currentPanel;
        // raiseTo(5) is called while the lumber step is shown; the unit change must still return
        // to that step.
        run(() -> pallet.raiseTo(5));
        try {
            run(() -> UnitField.metricSystem.mouseReleased(null));
            assertSame(lumber, MainPanel.currentPanel, "the Lumber step, not the Styles step, is shown again");
            click(label(2));
            click(tab(3));
            // Switching back while on the analysis tab keeps the AnalysisPanel and relabels its
            // safe load row in pounds.
            run(() -> UnitField.usSystem.mouseReleased(null));
            assertTrue(MainPanel.currentPanel instanceof AnalysisPanel, String.valueOf(MainPanel.currentPanel));
            assertEquals("Safe Load (lbs)", ((String[]) field(MainPanel.currentPanel, AnalysisPanel.class, "safeLoadRow"))[1]);
        } finally {
            run(() -> UnitField.usSystem.mouseReleased(null));
        }
    }

    @Test
    void theOverlapStylesBuildTheirWingAndInnerBoards() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        AbstractButton overlap = button("Overlap");
        run(overlap::doClick);
        // Runs for style 4 and then style 5, pressing Turn at the end of each pass.
        for (int style = 4; style <= 5; style++) {
            assertEquals(style, pallet.getArrangementIndex());
            // The wing boards (kind 5) and the inner boards (kind 6) lie under the blocks, and the
            // pallet is weighed from them.
            java.util.Set<Integer> kinds = new java.util.HashSet<>();
            double[] longest = new double[1];
            run(() -> {
                // Segments built for the current style; kinds above 4 are the wing and inner
                // boards, and the longest of them is tracked.
                for (Segment2 s : pallet.buildSegments(true, pallet.getArrangementIndex(), new double[6])) {
                    kinds.add(s.kind);
                    if (s.kind > 4) longest[0] = Math.max(longest[0], s.getEnd() - s.getStart());
                }
                // Weighing runs in the same event-thread task, over the boards just built.
                pallet.calculateWeight();
            });
            assertTrue(kinds.contains(5) && kinds.contains(6), kinds.toString());
            // The boards along the length run from end to end of the 48 long pallet.
            assertEquals(48.0, longest[0], 1e-9);
            run(find(AbstractButton.class, overlap.getParent(), "Turn")::doClick);
        }
    }

    @Test
    void thePerimeterBoardsStayOnThePalletEachTimeThePreviewsBuildIt() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        // Half sizes, because the built segments are centred on 0 in both directions.
        double halfLength = 0.5 * pallet.getLengthValue(true);
        double halfWidth = 0.5 * pallet.getWidthValue(true);
        // Two heading builds (the previews), then one from the block layouts alone.
        for (int build = 0; build < 3; build++) {
            boolean heading = build < 2;
            Segment2[][] boards = new Segment2[1][];
            run(() -> boards[0] = pallet.buildSegments(heading, 0, new double[6]));
            double[] centres = new double[2];
            for (Segment2 s : boards[0]) {
                assertTrue(-halfLength <= s.getStart() && s.getStart() < s.getEnd() && s.getEnd() <= halfLength, "kind " + s.kind + " along " + s.getStart() + ".." + s.getEnd());
                assertTrue(-halfWidth <= s.low() && s.low() < s.high() && s.high() <= halfWidth, "kind " + s.kind + " across " + s.low() + ".." + s.high());
                // Summing each kind 4 board's start plus end is zero only when those boards lie
                // symmetrically about the middle.
                if (s.kind == 4) { centres[0] += s.getStart() + s.getEnd(); centres[1] += s.low() + s.high(); }
            }
            // The end boards and the bottom boards between them lie evenly about the pallet's middle.
            assertEquals(0, centres[0], 1e-9, "perimeter boards along");
            assertEquals(0, centres[1], 1e-9, "perimeter boards across");
        }
    }

    @Test
    @Timeout(60)
    void aBlockPalletWeighsItsBoardsAndBlocksAndTheReversibleStyleToo() throws Exception {
        run(() -> pallet.getBlockButton().doClick());
        double[] weight = new double[1];
        run(() -> weight[0] = pallet.calculateWeight());
        assertTrue(weight[0] > 0, "the default block pallet has a weight");
        // Reversible is style 6, whose decks and stringer boards mirror top and bottom.
        run(button("Reversible")::doClick);
        assertEquals(6, pallet.getArrangementIndex());
        run(() -> weight[0] = pallet.calculateWeight());
        // Cubic inches by face: top and bottom decks of three 0.6875 boards (7.5, 3.75, 7.5 by 40),
        // three 48 by 5 stringer boards of 0.6875 on each side, nine 3.5 blocks (7.5, 3.75, 7.5 by 5).
        double[] cubicInches = { 750 * 0.6875, 720 * 0.6875, 281.25 * 3.5, 720 * 0.6875, 750 * 0.6875 };
        double expected = 0;
        // Each face's cubic inches are divided by 144, giving board feet, and weighed with the
        // first part of that face.
        for (int i = 0; i < cubicInches.length; i++) expected += pallet.getFaceParts(i)[0].weightFor(cubicInches[i] / 144);
        assertEquals(expected, weight[0], 1e-9);
    }

    @Test
    void theAnalysisTabOpensThePalletAnalysis() throws Exception {
        run(() -> pallet.raiseTo(5));
        click(label(2));
        click(tab(3));
        assertTrue(MainPanel.currentPanel instanceof AnalysisPanel, String.valueOf(MainPanel.currentPanel));
        assertNull(pallet.missingInputMessage(), "opening the support conditions specifies them");
        assertTrue(model.getStackingState().isPalletReady(), "a complete design makes the pallet ready for loads");
        // The step shows the analysis of the design, and solved top deckboards change its safe load.
        String safeLoad = safeLoad();
        run(() -> window.menuItem("Design a Pallet").doClick());
        click(label(2));
        run(() -> button("Choose Deckboards").doClick());
        click(tab(3));
        assertFalse(safeLoad.equals(safeLoad()), safeLoad);
    }

    /** The step's predicted maximum safe load, once its results table is filled. */
    private String safeLoad() throws Exception {
        assertTrue(MainPanel.currentPanel instanceof AnalysisPanel, String.valueOf(MainPanel.currentPanel));
        // summaryTable is static; a filled first row shows the analysis has run.
        String[][] table = (String[][]) field(null, AnalysisPanel.class, "summaryTable");
        assertTrue(table.length > 1 && table[0][1] != null, "results rows");
        String text = ((JLabel) field(MainPanel.currentPanel, AnalysisPanel.class, "variabilityLabel")).getText();
        assertTrue(text.endsWith(" lbs"), text);
        return text;
    }

    @Test
    void theDetailsButtonOpensTheFastenerInformation() throws Exception {
        run(() -> pallet.raiseTo(6));
        run(() -> model.openDetailsPanel());
        assertTrue(MainPanel.currentPanel instanceof Durability);
        run(() -> button("Apply Fastener Information").doClick());
        // Applying the fastener information sets the static modified flag.
        assertTrue(Durability.modified);
        // Its Support Conditions tab takes a press (the shown step's own tab takes none) and goes on to the analysis.
        Component conditions = tab(3);
        run(() -> {
            // The press goes to every mouse listener of the tab itself, not to the shown step as
            // click does.
            for (java.awt.event.MouseListener l : conditions.getMouseListeners()) l.mousePressed(new MouseEvent(conditions, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false));
        });
        safeLoad();
    }

    // ---------------------------------------------------------------- driving the window

    private interface Action {
        void run() throws Exception;
    }

    /**
     * Runs the action on the event thread and rethrows its failure, wrapped, from invokeAndWait.
     * MainWindow.settle then runs on the test thread before the next assertion.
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

    /** Types into a unit field and presses Enter, as a user does. */
    private static void type(UnitField field, String text) throws Exception {
        run(() -> {
            field.getTextField().setText(text);
            field.getTextField().postActionEvent();
        });
    }

    /** A press on a component of the shown step, as MainPanel's steps take clicks. */
    private void click(Component source) throws Exception {
        run(() -> ((java.awt.event.MouseListener) MainPanel.currentPanel).mousePressed(
            new MouseEvent(source, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false)));
    }

    /**
     * The private label array of the stringer (four-way) steps.
     */
    private Component label(int index) throws Exception {
        return ((Component[]) field(pallet, PalletDesignPanel.class, "fourWayLabels"))[index];
    }

    /**
     * The private labelsFor picks the labels for the current arrangement, so it must be called
     * after any style change.
     */
    private Component blockLabel(int index) throws Exception {
        java.lang.reflect.Method labels = PalletDesignPanel.class.getDeclaredMethod("labelsFor", int.class);
        labels.setAccessible(true);
        return ((Component[]) labels.invoke(pallet, pallet.getArrangementIndex()))[index];
    }

    /**
     * PalletStep is loaded by name and its private tabs field is read from the shown step, which
     * must therefore be a PalletStep.
     */
    private Component tab(int index) throws Exception {
        Class<?> step = Class.forName("app.stringer.PalletStep");
        return ((ModeTab[]) field(MainPanel.currentPanel, step, "tabs"))[index];
    }

    /**
     * Searches only the shown step, and fails the test at once if no button has that text.
     */
    private AbstractButton button(String text) {
        AbstractButton found = find(AbstractButton.class, MainPanel.currentPanel, text);
        if (found == null) throw new AssertionError("no button " + text);
        return found;
    }

    private static <T> T find(Class<T> type, Component c) {
        return find(type, c, null);
    }

    /**
     * Depth first, returning the first match. When text is given, the match is cast to
     * AbstractButton to compare it.
     */
    private static <T> T find(Class<T> type, Component c, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(type, child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * getDeclaredField does not search superclasses, so type must be the declaring class. A null
     * owner reads a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
