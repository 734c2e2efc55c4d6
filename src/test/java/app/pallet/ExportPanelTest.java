/*
 * Runs each export of MainPanel's Export menu and checks the written file against the session's
 * pallet design. open builds a MainPanel, pulls its private model and menu item by reflection,
 * fires the item and returns the ExportPanel placed in container. Each test exports into a
 * temporary directory and parses its own format (quoted CSV, XML, tab separated lines) into rows
 * of name, quantity, thickness, width and length. check then compares the pallet fields and rows
 * with the model, so open must run first because it sets model.
 */
package app.pallet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.design.SettingsStore;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.license.ActivationManager;
import app.pallet3.PalletDesignPanel;

/**
 * The three exports of MainPanel's Export menu write the pallet of a new session (48 x 40 stringer
 * pallet, seven top and five bottom deckboards) to their files; each file is read back field by
 * field against the design.
 */
class ExportPanelTest {

    /**
     * An empty frame that also implements SettingsStore, enough to build a MainPanel.
     */
    private static final class Window extends JFrame implements SettingsStore {
    }

    /**
     * MainPanel puts the export screen here; open reads it back as component 0.
     */
    private final JPanel container = new JPanel(new BorderLayout());
    private PalletDesigner model;

    /** Opens the export through its menu item, as a user does, and returns the screen shown. */
    private ExportPanel open(String itemName) throws Exception {
        MainPanel main = new MainPanel(new Window(), new ActivationManager(), container);
        Field modelField = MainPanel.class.getDeclaredField("model");
        modelField.setAccessible(true);
        model = (PalletDesigner) modelField.get(main);
        Field itemField = MainPanel.class.getDeclaredField(itemName);
        itemField.setAccessible(true);
        JMenuItem item = (JMenuItem) itemField.get(main);
        // The event's source is the menu item and its command is the item's text, as if a user had
        // picked it.
        main.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getText()));
        return (ExportPanel) container.getComponent(0);
    }

    /** Checks the pallet fields and the part rows {name, quantity, thickness, width, length}. */
    private void check(String description, double length, double width, double height, List<String[]> rows) {
        PalletDesignPanel pallet = model.getPalletDesign();
        assertEquals(pallet.getDescriptionText(), description);
        assertEquals(pallet.length(), length, 1e-4);
        assertEquals(pallet.width(), width, 1e-4);
        assertEquals(pallet.height(), height, 1e-4);
        // Each deck row's quantity must equal the number of listed boards whose thickness, width
        // and length all match within 1e-4; rows of 2 and 5 top boards, for example, add up to the
        // 7 the design has. Any other row must be Stringers, with the analysis height as width and
        // the stringer length as length.
        int top = 0, stringers = 0, bottom = 0;
        for (String[] row : rows) {
            int count = Integer.parseInt(row[1]);
            double t = Double.parseDouble(row[2]), w = Double.parseDouble(row[3]), l = Double.parseDouble(row[4]);
            if (row[0].equals("Top Deckboards") || row[0].equals("Bottom Deckboards")) {
                boolean isTop = row[0].startsWith("Top");
                int matching = 0;
                for (ComponentBoards b : isTop ? ComponentBoards.getTopBoards() : ComponentBoards.getBottomBoards()) {
                    if (Math.abs(b.getThicknessValue() - t) < 1e-4 && Math.abs(b.getWidth() - w) < 1e-4
                            && Math.abs(b.getLength() - l) < 1e-4) {
                        matching++;
                    }
                }
                assertEquals(matching, count, row[0]);
                if (isTop) top += count; else bottom += count;
            }
            else {
                assertEquals("Stringers", row[0]);
                assertEquals(AnalysisSettings.getHeight(), w, 1e-4);
                assertEquals(AnalysisSettings.getStringerLength(), l, 1e-4);
                stringers += count;
            }
        }
        assertEquals(7, top);
        assertEquals(ComponentBoards.getTopBoards().length, top);
        assertEquals(AnalysisSettings.getStringerCount(), stringers);
        // A single deck pallet must list no bottom boards; otherwise all bottom boards must be
        // listed.
        assertEquals(pallet.isSingleDeck() ? 0 : ComponentBoards.getBottomBoards().length, bottom);
    }

    // Splits one line of comma separated fields, some of them quoted.
    private static List<String> csv(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    @Test
    void palmateWritesBillOfMaterials(@TempDir Path dir) throws Exception {
        ExportPanel screen = open("exportPalmateItem");
        assertTrue(screen instanceof PalmatePanel);
        // The file is named without an extension; export adds .csv.
        File file = screen.export(dir.resolve("pallet").toFile());
        assertEquals("pallet.csv", file.getName());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(PalmatePanel.HEADER, lines.get(0));
        // The second line describes the pallet; its first field is 0 and its third is 1.
        List<String> pallet = csv(lines.get(1));
        assertEquals("0", pallet.get(0));
        assertEquals("1", pallet.get(2));
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(2, lines.size())) {
            List<String> f = csv(line);
            // Every part line starts with 1 and repeats the pallet line's seventh and eighth
            // fields.
            assertEquals("1", f.get(0));
            assertEquals(pallet.get(6), f.get(6));
            assertEquals(pallet.get(7), f.get(7));
            rows.add(new String[] {f.get(1), f.get(2), f.get(3), f.get(4), f.get(5)});
        }
        // The pallet line holds the description in field 1, height in 3, width in 4 and length in
        // 5.
        check(pallet.get(1), Double.parseDouble(pallet.get(5)), Double.parseDouble(pallet.get(4)),
                Double.parseDouble(pallet.get(3)), rows);
    }

    @Test
    void palletConnectWritesXml(@TempDir Path dir) throws Exception {
        ExportPanel screen = open("exportPalletConnectItem");
        assertTrue(screen instanceof PalletConnectPanel);
        File file = screen.export(dir.resolve("pallet.xml").toFile());
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element pallet = doc.getDocumentElement();
        assertEquals("Pallet", pallet.getTagName());
        assertEquals("in", pallet.getAttribute("units"));
        assertEquals(model.getPalletDesign().styleName(), pallet.getAttribute("style"));
        List<String[]> rows = new ArrayList<>();
        // getElementsByTagName gathers Component elements at any depth below the pallet element.
        NodeList parts = pallet.getElementsByTagName("Component");
        for (int i = 0; i < parts.getLength(); i++) {
            Element p = (Element) parts.item(i);
            rows.add(new String[] {p.getAttribute("name"), p.getAttribute("quantity"), p.getAttribute("thickness"),
                p.getAttribute("width"), p.getAttribute("length")});
        }
        check(pallet.getAttribute("description"), Double.parseDouble(pallet.getAttribute("length")),
                Double.parseDouble(pallet.getAttribute("width")), Double.parseDouble(pallet.getAttribute("height")), rows);
    }

    @Test
    void palletTrackWritesTabSeparatedText(@TempDir Path dir) throws Exception {
        ExportPanel screen = open("exportPalletTrackItem");
        assertTrue(screen instanceof PalletPanel);
        File file = screen.export(dir.resolve("pallet").toFile());
        assertEquals("pallet.txt", file.getName());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        String[] values = new String[PalletPanel.FIELDS.length];
        for (int i = 0; i < values.length; i++) {
            // The limit -1 keeps trailing empty strings, so an empty value still yields a second
            // element instead of a missing one.
            String[] pair = lines.get(i).split("\t", -1);
            assertEquals(PalletPanel.FIELDS[i], pair[0]);
            values[i] = pair[1];
        }
        // The name and value lines are followed by one blank line and the part header; the part
        // rows start after these.
        assertEquals("", lines.get(values.length));
        assertEquals(PalletPanel.PART_HEADER, lines.get(values.length + 1));
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(values.length + 2, lines.size())) {
            rows.add(line.split("\t", -1));
        }
        assertEquals(model.getPalletDesign().styleName(), values[1]);
        // In the value lines, 0 is the description, 1 the style, and 2, 3 and 4 are length, width
        // and height.
        check(values[0], Double.parseDouble(values[2]), Double.parseDouble(values[3]), Double.parseDouble(values[4]), rows);
    }
}
