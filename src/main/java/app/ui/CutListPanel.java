/*
 * Builds the printable lumber cut list page for the current pallet design. The constructor reads
 * everything from the PalletDesigner and assembles the page in order: a scaled drawing, an
 * identification row, a pallet count header, a table of part rows, and a fastener count line. For
 * the table, one of two builders creates one FastenerRow per board, sorts the rows and merges
 * equal neighbours into grouped rows for a FastenerTablePanel. That panel is kept in
 * partListPanel, which createPreviewImage draws and saveToFile exports, so both need a finished
 * constructor.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.pallet.Recalculator;
import app.hardware.ExtensionFileFilter;
import app.deck.DeckPanel;
import app.deck.QuanenorPanel;
import format2.UnitField;
import geom.FontFactory;
import geom.Sizes;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.pallet2.MessageTemplate;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.TextPiece;
import app.gui.LoadScreenHelper;
import app.pallet3.Board;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import ui3.PageLayoutPanel;
import app.license.AppUtils;

/**
 * Extends the shared page layout, so viewDocument, viewPanel and initViewPanel are inherited and
 * are filled in by the constructor before the page is shown.
 */
public final class CutListPanel extends PageLayoutPanel {

    public static Term cutListButtonLabel =
        Term.create ("Cut List", "Button label for getting cut list report.");

    // Flag order that decides how part rows are sorted
    static final int [] sortMasks = {1, 64, 128, 4, 16, 32, 8};

    private static Term cutListTitleLabel =
        Term.create ("Lumber Cut List", "Title for cut list report.");
    private static Term topDeckLabel =
        Term.create ("Top Deck", "Short label for top deckbords.");
    private static Term topDeckStringersLabel =
        Term.create ("Top Deck & Stringers", "Short label for limited display space.");
    private static Term bottomDeckLabel =
        Term.create ("Bottom Deck", "Short label for bottom deckbords.");
    private static Term bottomDeckStringersLabel =
        Term.create ("Bottom Deck & Stringers", "Short label for limited display space.");
    private static Term allWoodLabel =
        Term.create ("All", "Short label when all pallet wood is of the same type.");

    /**
     * The labels line up with sums of 1 for top deck, 2 for stringers and 4 for bottom deck, so
     * index 3 is top deck with stringers and index 7 is all wood; index 0 has no label.
     */
    static Term [] boardTypeLabels = {
        null, topDeckLabel, PalletTerms.Stringers, topDeckStringersLabel,
        bottomDeckLabel, PalletTerms.Deckboards, bottomDeckStringersLabel, allWoodLabel
    };

    private static Term deckboardsTopStringerLabel =
        Term.create ("Deckboards & Top Stringer", "Description of possible grouping of block pallet sections.");
    static final int [] blockMasks = {
        1, 4, 5, 8, 16, 17, 20, 21, 32, 33, 36, 37,
        48, 49, 52, 53, 64, 65, 80, 81, 128, 129, 144, 145
    };
    private static Term bottomDeckBottomStringerLabel =
        Term.create ("Bottom Deck & Bottom Stringer", "Short descriptions of bottom 2 layers of a block pallet.");
    private static Term topDeckBottomStringerLabel =
        Term.create ("Top Deck & Bottom Stringer", "Short description of two layers in a block pallet.");
    private static Term topDeckStringerBoardsLabel =
        Term.create ("Top Deck & Stringer Boards", "Short description of three layers in a block pallet.");
    private static Term bottomDeckStringerBoardsLabel =
        Term.create ("Bottom Deck & Stringer Boards", "Short description of three layers in a block pallet.");
    private static Term allExceptBlockLabel =
        Term.create ("All except Block", "Short description of all block pallet wood except blocks.");
    private static Term perimeterLabel =
        Term.create ("Perimeter", "Short description of perimeter boards in perimeter outline pallet.");
    private static Term unidirectionalLabel =
        Term.create ("Unidirectional", "Short description of unidirectional boards in unidirectional pallet.");
    private static Term topStringerPerimeterLabel =
        Term.create ("Top Stringer & Perimeter", "Short desctiption of boards in perimeter outline pallet that are adjacent to the blocks.");
    private static Term topStringerUnidirectionalLabel =
        Term.create ("Top Stringer & Unidirectional", "Short description of an associated group of two board types in a uni-directional pallet.");
    private static Term deckboardsBottomStringerLabel =
        Term.create ("Deckboards & Bottom Stringer", "Short description of deckboards and bottom stringer boards.");

    /**
     * Some terms repeat, such as Deckboards and All except Block, so the same text can appear for
     * more than one entry of the 24.
     */
    public static final Term [] partDescriptions = {
        topDeckLabel, bottomDeckLabel, PalletTerms.Deckboards, PalletTerms.Blocks,
        PalletTerms.TopStringer, topDeckStringersLabel, PalletTerms.StringerBoard,
        deckboardsTopStringerLabel, PalletTerms.BottomStringer, bottomDeckBottomStringerLabel,
        topDeckBottomStringerLabel, deckboardsBottomStringerLabel,
        PalletTerms.StringerBoards, topDeckStringerBoardsLabel, bottomDeckStringerBoardsLabel,
        allExceptBlockLabel, perimeterLabel, PalletTerms.Deckboards,
        topStringerPerimeterLabel, allExceptBlockLabel, unidirectionalLabel,
        PalletTerms.Deckboards, topStringerUnidirectionalLabel, allExceptBlockLabel
    };

    private static Term totalCubicMetersHeader =
        Term.create ("Total cubic-meters", "Short header for column that lists volume of identical wood parts in a pallet.");
    private static Term componentHeader =
        Term.create ("Component", "Header for table column that describes pallet part components.");
    private static Term thickHeader =
        Term.create ("Thick", "Short header for column that gives thickness values for pallet boards.");
    private static Term speciesHeader =
        Term.create ("Species", "Short header for column that lists wood species for wood in a pallet.");
    private static Term gradeHeader =
        Term.create ("Grade", "Short header for column that lists grade of wood in a pallet.");
    private static Term moistureContentHeader =
        Term.create ("MC", "Short header for column that lists moisture content of wood in a pallet.");
    private static Term countHeader =
        Term.create ("Count", "Short header for column that lists quantity of identical wood parts in a pallet.");
    private static Term totalBdFtHeader =
        Term.create ("Total bd ft volume", "Short header for column that lists volume of identical wood parts in a pallet.");
    /**
     * Both header sets hold nine terms in the same column order and differ only in the final
     * volume column.
     */
    static final Term [] metricColumnHeaders = {
        componentHeader, PalletTerms.Width, thickHeader, PalletTerms.Length,
        speciesHeader, gradeHeader, moistureContentHeader, countHeader, totalBdFtHeader
    };
    static final Term [] imperialColumnHeaders = {
        componentHeader, PalletTerms.Width, thickHeader, PalletTerms.Length,
        speciesHeader, gradeHeader, moistureContentHeader, countHeader, totalCubicMetersHeader
    };

    /**
     * The second piece joins the application title at class load, so the title must already be set
     * when this class initialises.
     */
    private static final TextPiece [] warningPieces = {
        new TextPiece (0, 1, "is not the standard ending for a spread sheet file"),
        new TextPiece (6, LoadScreenHelper.appTitle + " will change this to .xls")
    };
    static {
        MessageTemplate.createFromPieces (warningPieces,
           "Warning that user's name for a cutlist spread sheet file will be changed.");
    }

    private static Term identificationLabel =
        Term.create ("Identification", "Label for an area where users can enter identification informaion.");

    /**
     * Indexed as [face][edge], each entry holding the names of the matching board in boardGrid;
     * filled once by the constructor and read by the add methods, for example face 0 by
     * addDeckboards and face 1 by addTopStringers.
     */
    private String [][][] labelSets;

    // Identity information
    private JPanel identityPanel = null;
    private JLabel settingsNameLabel = null;
    private JLabel settingsDimensionLabel = null;
    private JLabel settingsValueLabel = null;
    private JLabel projectNameLabel = null;
    private PalletDesigner reportModel = null;
    private JLabel spacerLabel = null;
    PalletDesignPanel reportSettings;
    private Board [][] boardGrid;
    /**
     * Set only by buildDetailedPanel or buildSimplePanel during construction; createPreviewImage
     * and saveToFile both depend on it.
     */
    private FastenerTablePanel partListPanel = null;
    /**
     * Replaced in the constructor by the design's material index and used to scale the fastener
     * counts and choose the header text.
     */
    int palletCount = 1;

    private static Term singlePalletHeader =
        Term.create ("Cut List for 1 Pallet", "Header when cut list is for a single pallet.");
    /**
     * The constructor passes the pallet count as a decimal string to fill the insert between the
     * two texts.
     */
    private static MessageTemplate multiPalletHeader =
            MessageTemplate.createTriple ("Cut List for", "Pallets",
                "Header when cut list is for multiple pallets.\nInsert is digit form of the number of pallets.");
    public static Term matFastenerLabel = Term.create ("Mat fastener count",
                     "Label for quantity of non-nail fasteners used to attach deckboards to stringer boards in block pallets.");
    private static Term nailCountLabel =
        Term.create ("Nail count", "Label for displaying nail counts.");
    /**
     * Shared comparator that orders FastenerRow objects by their flags following sortMasks.
     */
    public static Comparator partComparator = new PartComparator();

    /**
     * Reads the design once and builds the whole page. The steps follow a fixed order: label sets
     * come before the part builders that read them, the drawing comes before initViewPanel places
     * it, and the part table is built before anything can call createPreviewImage or saveToFile.
     */
    public CutListPanel (PalletDesigner model) {

        JLabel header;
        new JLabel();
        reportModel = model;
        reportSettings = model.getPalletDesign();
        palletCount = reportSettings.getMaterialIndex();
        boardGrid = reportSettings.getPartsByFace();
        // One outer slot per face of boardGrid; each inner array keeps boardGrid's own, possibly
        // ragged, length per face.
        labelSets = new String [boardGrid.length][][];
        for (int at = 0; at < boardGrid.length; at ++) {
            String [][] blockLabels;
            labelSets [at] = blockLabels = new String [boardGrid [at].length][];
            // Copies each board's names, so later label lookups only index arrays.
            for (int edge = 0; edge < blockLabels.length; edge ++)
                blockLabels [edge] = boardGrid [at][edge].getNames();
        }
        // Block pallets use the deck chart for the drawing; all other pallets use the quanenor
        // chart. Both start at a scale of 0.7.
        if (reportSettings.isBlockMode()) {
            viewDocument = new DeckPanel (false, model).getChart();
            viewDocument.scaleBy(0.7);
        } else {
            viewDocument = new QuanenorPanel (false, model).getChart();
            viewDocument.scaleBy(0.7);
        }
        // Runs before the content add calls below, so the frame and title set up here come first
        // on the page.
        PrintPanel.fillFramedPanel
            (true, reportModel, cutListTitleLabel.getLabel(), this);
        // Must follow the framing call and come before content is added.
        setPageSize (true);
        add (reportModel.getPalletDesign().createDetailPanel (8, false));
        spacerLabel = new JLabel();
        // The identity panel has no layout manager, so each label shows only through its explicit
        // bounds: names at x 10 to 11, values at x 118 to 119, first line at y 3 and second at y
        // 21.
        spacerLabel.setBounds (new Rectangle(524, 3, 71, 16));
        spacerLabel.setText (" ");
        projectNameLabel = new JLabel();
        projectNameLabel.setBounds (new Rectangle(119, 21, 497, 16));
        projectNameLabel.setFont(FontFactory.create ("Dialog", Font.PLAIN, 12));
        projectNameLabel.setText(reportModel.getPalletDesign().getDescriptionText());
        projectNameLabel.setBackground(Color.white);
        settingsValueLabel = new JLabel();
        settingsValueLabel.setText(reportModel.getPalletDesign().getInformationText(true));
        settingsValueLabel.setFont(FontFactory.create ("Dialog", Font.PLAIN, 12));
        settingsValueLabel.setBounds(new Rectangle(118, 3, 497, 16));
        settingsValueLabel.setBackground(Color.white);
        settingsDimensionLabel = new JLabel();
        settingsDimensionLabel.setText(PalletDesignPanel.descriptionTerm.getLabel() + ":");
        settingsDimensionLabel.setBounds(new Rectangle(10, 21, 103, 16));
        settingsNameLabel = new JLabel();
        settingsNameLabel.setText(PalletDesignPanel.informationTerm.getLabel () + ":");
        settingsNameLabel.setBounds(new Rectangle(11, 3, 103, 16));
        settingsNameLabel.setBackground(Color.white);
        identityPanel = new JPanel();
        identityPanel.setLayout(null);
        AppUtils.setDefaultMatteBorder(10, identityPanel);
        identityPanel.setBackground(Color.white);
        identityPanel.add(settingsNameLabel, null);
        identityPanel.add(settingsValueLabel, null);
        identityPanel.add(settingsDimensionLabel, null);
        identityPanel.add(projectNameLabel, null);
        identityPanel.add(spacerLabel, null);
        add(identityPanel);
        // Creates viewPanel, which must exist before the drawing is added to it on the next line.
        initViewPanel();
        viewPanel.add(viewDocument, BorderLayout.CENTER);
        add(viewPanel);
        JPanel identifyRow;
        (identifyRow = new JPanel()).setBackground (Color.WHITE);
        identifyRow.setLayout (new BoxLayout (identifyRow, BoxLayout.X_AXIS));
        identifyRow.add (new JLabel (" " + identificationLabel.getLabel() + ": "));
        // Puts the design's own notes field on the page, so text typed here is kept in the design
        // settings.
        identifyRow.add (reportSettings.notesField);
        identifyRow.setMaximumSize (Sizes.create (700, 20));
        AppUtils.setDefaultMatteBorder(8, identifyRow);
        add (identifyRow);
        JPanel countRow;
        (countRow = new JPanel()).setBackground (Color.WHITE);
        countRow.setLayout (new BoxLayout (countRow, BoxLayout.X_AXIS));
        countRow.add (Box.createHorizontalGlue());
        // A single pallet gets a fixed header; any other count, for example 4, goes through the
        // template with "4" as the insert.
        if (palletCount == 1) {
            header = new JLabel (singlePalletHeader.getLabel());
        } else {
            header = new JLabel (multiPalletHeader.format ("" + palletCount));
        }
        countRow.add (header);
        header.setFont (FontFactory.create ("Dialog", FontFactory.BOLD, 14));
        countRow.add (Box.createHorizontalGlue());
        // The unit note follows the global metric setting, so the table's millimetre or inch
        // values are labelled to match.
        if (UnitField.isMetric()) {
            countRow.add (new JLabel (PalletTerms.DimensionsMillimeters.getLabel()));
        } else {
            countRow.add (new JLabel (PalletTerms.DimensionsInches.getLabel()));
        }
        countRow.add (Box.createHorizontalGlue());
        AppUtils.setDefaultMatteBorder(10, countRow);
        add (countRow);
        // Block pallets use the detailed builder with arrangement specific boards; all other
        // pallets use the simpler top, bottom and stringer builder.
        add ((reportSettings.isBlockMode())? buildDetailedPanel() : buildSimplePanel());
        JPanel sideBySide;
        (sideBySide = new JPanel (new GridLayout (1, 2))).setBackground (Color.WHITE);
        int [] partCounts;
        // Slot 0 is the nail count and slot 1 the mat fastener count, both per pallet before
        // scaling. With 3 pallets and measures {40, 12}, the page shows 120 nails and 36 mat
        // fasteners. Non-block pallets get 0 in slot 1, so only the nail count appears.
        if (reportSettings.isBlockMode()) {
            partCounts = reportSettings.getSpanMeasures();
            partCounts[1] *= palletCount;
        } else partCounts = new int []{ComponentBoards.getCount(), 0};
        partCounts[0] *= palletCount;
        Box partsLine;
        (partsLine = Box.createHorizontalBox()).setBackground (Color.WHITE);
        // A zero mat fastener count hides that label, leaving only the nail count.
        if (partCounts[1] == 0) {
            partsLine.add (new JLabel (nailCountLabel.getLabel() + ": "));
            JLabel partCount;
            (partCount = new JLabel (partCounts[0] + "")).setFont (LoadScreenHelper.fontPlain12.get());
            partsLine.add (partCount);
        } else {
            JLabel partCount = new JLabel (partCounts [0] + "");
            partsLine.add (new JLabel (nailCountLabel.getLabel() + ": "));
            partsLine.add (partCount);
            partsLine.add (Box.createHorizontalGlue());
            partsLine.add (new JLabel (matFastenerLabel.getLabel() + ": "));
            JLabel matFastenerCount;
            (matFastenerCount = new JLabel (partCounts [1] + "")).setFont (LoadScreenHelper.fontPlain12.get());
            partsLine.add (matFastenerCount);
        }
        // Both halves of the bottom line are centred in their own white frames and given matte
        // borders.
        JPanel component = wrapComponent (partsLine);
        AppUtils.setDefaultMatteBorder (9, component);
        sideBySide.add (component);
        JLabel selection;
        (selection = reportSettings.getSelectedLabel()).setFont (LoadScreenHelper.fontPlain12.get());
        component = wrapComponent (selection);
        AppUtils.setDefaultMatteBorder(8, component);
        sideBySide.add (component);
        add (sideBySide);
        // This scale call runs after the whole page is assembled, in addition to the 0.7 set when
        // the drawing was created.
        viewDocument.scaleBy(0.95);
        viewDocument.setAnimating(true);
    }

    /**
     * Draws the part table into a fixed 800 by 200 RGB image using partListPanel, so it needs a
     * completed constructor.
     */
    public final BufferedImage createPreviewImage (int pageWidth, int pageHeight) {
        BufferedImage sampleImg =
            new BufferedImage (800, 200, BufferedImage.TYPE_INT_RGB);
        Graphics previewCanvas = sampleImg.getGraphics();
        partListPanel.paintTable (800, 200, previewCanvas);
        return sampleImg;
    }

    /**
     * Exports the part table to a file. The path gets a txt ending if it lacks one, and an
     * existing file needs the user's confirmation. An IOException is printed and not passed on.
     */
    public final void saveToFile (File targetFile) {
        try {
            // 3 matches neither CANCEL_OPTION nor CLOSED_OPTION, so when no dialog is shown the
            // export goes ahead.
            int code = 3;
            String outputPath = targetFile.getAbsolutePath();
            String extendedPath = ExtensionFileFilter.withExtension
                          (outputPath, "txt");
            // When the returned path differs from the original, for example because an extension
            // was added, the export goes to a new File at the returned path.
            if (! extendedPath.endsWith (outputPath))
                targetFile = new File (extendedPath);
            // Only an existing file triggers the dialog; OK keeps code at OK_OPTION and lets the
            // export run.
            if (targetFile.exists())
                    code = JOptionPane.showConfirmDialog
                            (null, MainPanel.overwriteQuestion.getLabel(),
                             MainPanel.confirmOverwriteTitle.getLabel(),
                             JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel or a closed dialog stops the export.
            if (code == JOptionPane.CANCEL_OPTION || code == JOptionPane.CLOSED_OPTION) return;
            partListPanel.exportReport (targetFile);
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }

    /**
     * Builds the block pallet table. Deckboards, top stringers and blocks are always listed, then
     * arrangement specific boards are added. The rows are sorted and adjacent equal rows are
     * merged, so each table line covers a run of identical parts.
     */
    private JPanel buildDetailedPanel () {
        int b, s;
        ArrayList parts = new ArrayList();
        // Sizes are read by position: 0 for deckboards, 1 for top stringers and stringer boards, 2
        // for blocks, 3 for edge, side and perimeter boards, and 4 for bottom stringers.
        double [] sizes = reportSettings.getCurrentSizes();
        addDeckboards (sizes [0], parts);
        addTopStringers (sizes [1], parts);
        addBlocks (sizes [2], parts);
        // Indexes 0 and 1 differ only in the board settings that feed addEdgeBoards; an index
        // outside 0 to 6 adds no extra boards.
        switch (reportSettings.getArrangementIndex()) {
            case 0:
                addEdgeBoards (BoardSettings.singleUse.getValues(), sizes [3], parts);
                break;
            case 1:
                addEdgeBoards (BoardSettings.reusable.getValues(), sizes [3], parts);
                break;
            case 2: case 3:
                addBlockSides (sizes [3], parts);
                break;
            case 4: case 5:
                addPerimeterBoards (sizes [3], parts);
                addBottomStringers (sizes [4], parts);
                break;
            case 6:
                addStringerBoards (sizes [1], parts);
                addBottomDeckboards (sizes [0], parts);
                break;
        }
        reportSettings.hasTopDeck();
        FastenerRow [] components = new FastenerRow [parts.size()];
        parts.toArray (components);
        // Uses FastenerRow's natural ordering so that rows which compareRows treats as equal end
        // up next to each other.
        Arrays.sort (components);
        parts.clear();
        // Each run of equal neighbours becomes one grouped row covering [b, s). Sorted rows A, A,
        // B give a group for 0 to 2 at s = 2; the last run is closed after the loop.
        for (b = 0, s = 1; s < components.length; s ++)
            if (components [s].compareRows(components[s-1]) != 0) {
                parts.add (new FastenerRow (this, b, s, components));
                b = s;
            }
        // Closes the final run, which the loop never emits because it only reacts to a change.
        parts.add (new FastenerRow (this, b, components.length, components));
        partListPanel = new FastenerTablePanel (this, parts);
        return partListPanel;
    }

    /**
     * Builds the table for non-block pallets from top deckboards, bottom deckboards when the
     * design has no top deck, and stringers, using the same sort and merge as buildDetailedPanel.
     */
    private JPanel buildSimplePanel () {
        int b, s;
        ArrayList parts = new ArrayList();
        addTopParts(parts);
        // Bottom parts are listed only when hasTopDeck reports false.
        if (! reportSettings.hasTopDeck())
            addBottomParts (parts);
        addStringerGroup (parts);
        FastenerRow [] components = new FastenerRow [parts.size()];
        parts.toArray (components);
        Arrays.sort (components);
        parts.clear();
        for (b = 0, s = 1; s < components.length; s ++)
            if (components [s].compareRows(components[s-1]) != 0) {
                parts.add (new FastenerRow (this, b, s, components));
                b = s;
            }
        parts.add (new FastenerRow (this, b, components.length, components));
        partListPanel = new FastenerTablePanel (this, parts);
        return partListPanel;
    }

    /**
     * Centres a component both ways by surrounding it with vertical and horizontal glue inside
     * white containers.
     */
    private static JPanel wrapComponent
            (JComponent component) {
        JPanel labelFrame;
        (labelFrame = new JPanel()).setBackground (Color.WHITE);
        labelFrame.setLayout (new BoxLayout (labelFrame, BoxLayout.Y_AXIS));
        labelFrame.add (Box.createVerticalGlue());
        Box labelHolder = Box.createHorizontalBox();
        labelHolder.setBackground (Color.WHITE);
        labelHolder.add (Box.createHorizontalGlue());
        labelHolder.add (component);
        labelHolder.add (Box.createHorizontalGlue());
        labelFrame.add (labelHolder);
        labelFrame.add (Box.createVerticalGlue());
        return labelFrame;
    }

    /**
     * Adds one flag 1 row per stringer length value, each using the active width, that length and
     * the given thickness, with labels taken from face 0.
     */
    private void addDeckboards (double size, ArrayList parts) {
        double activeSpan = reportSettings.getActiveWidth();
        double [] widths = reportSettings.getStringerLengthsA();
        RowVariants quanenorVariants =
            new RowVariants (this, widths.length, labelSets [0]);
        for (int d = 0; d < widths.length; d ++)
            parts.add (new FastenerRow (this, 1,
                 quanenorVariants.pickVariant (d), activeSpan, widths [d], size));
    }

    /**
     * Same inputs as addDeckboards but flagged 4, so these rows sort with bottom deck parts; used
     * by arrangement 6.
     */
    private void addBottomDeckboards (double size, ArrayList parts) {
        double activeSpan = reportSettings.getActiveWidth();
        double [] widths = reportSettings.getStringerLengthsA();
        RowVariants quanenorVariants =
            new RowVariants (this, widths.length, labelSets [0]);
        for (int d = 0; d < widths.length; d ++)
            parts.add (new FastenerRow (this, 4,
                quanenorVariants.pickVariant (d), activeSpan, widths [d], size));
    }

    /**
     * Adds one flag 4 row per landing span, using the second landing dimension as the other
     * measure and label face 4.
     */
    private void addBottomStringers (double size, ArrayList parts) {
        double [] stringerSpan = reportSettings.getLandingDimensions();
        double [] d = reportSettings.getLandingSpans();
        RowVariants bottomVariants =
            new RowVariants (this, d.length, labelSets [4]);
        for (int s = 0; s < d.length; s ++)
            parts.add (new FastenerRow (this, 4,
                              bottomVariants.pickVariant (s), stringerSpan [1], d [s], size));
    }

    /**
     * Adds one flag 16 row per length value, each using the active length and label face 1.
     */
    private void addTopStringers (double size, ArrayList parts) {
        double activeSpan = reportSettings.getActiveLength();
        double [] perpSpan = reportSettings.getLengthValues();
        RowVariants topStringers =
            new RowVariants (this, perpSpan.length, labelSets [1]);
        for (int s = 0; s < perpSpan.length; s ++)
            parts.add (new FastenerRow (this, 16,
                topStringers.pickVariant(s), activeSpan, perpSpan [s], size));
    }

    /**
     * Same measures and labels as addTopStringers but flagged 32; the thickness comes in from the
     * top stringer size slot.
     */
    private void addStringerBoards (double topStringerHeight,
            ArrayList parts) {
        double activeSpan = reportSettings.getActiveLength();
        double [] perpSpan = reportSettings.getLengthValues();
        RowVariants topStringers =
            new RowVariants (this, perpSpan.length, labelSets [1]);
        for (int s = 0; s < perpSpan.length; s ++)
            parts.add (new FastenerRow (this, 32,
                topStringers.pickVariant(s), activeSpan, perpSpan [s], topStringerHeight));
    }

    /**
     * Adds one flag 8 row for every pairing of a top rail and a mid rail dimension, so 3 by 4
     * dimensions give 12 rows.
     */
    private void addBlocks (double size, ArrayList parts) {
        int b, r;
        double [] rows = reportSettings.getTopRailDimensions();
        double [] columns = reportSettings.getMidRailDimensions();
        LabelGrid blockLabels = new LabelGrid
            (this, rows.length, columns.length, labelSets [2]);
        // Blocks on the outer edge take the second label set when there is one
        for (b = 0; b < rows.length; b ++)
            for (r = 0; r < columns.length; r ++)
                parts.add (new FastenerRow (this, 8, blockLabels.labels
                        [(blockLabels.labels.length != 1 && (b <= 0 ||
                          r <= 0 || b >= blockLabels.lastColumn
                          || r >= blockLabels.lastRow)) ? 1 : 0],
                             rows [b], columns [r], size));
    }

    /**
     * Adds one flag 32 row per stringer length, each using the first landing dimension and label
     * face 3.
     */
    private void addPerimeterBoards (
            double boardHeight, ArrayList parts) {
        int p;
        double [] stringerSpan = reportSettings.getLandingDimensions();
        double [] perpendicularSpan = reportSettings.getStringerLengths();
        RowVariants perimeterVariants =
            new RowVariants (this, perpendicularSpan.length, labelSets [3]);
        for (p = 0; p < perpendicularSpan.length; p ++)
            parts.add (new FastenerRow (this, 32,
                perimeterVariants.pickVariant (p), stringerSpan [0],
                perpendicularSpan [p], boardHeight));
    }

    /**
     * Adds flag 64 edge boards: one centre board per stringer length, then two identical end
     * boards. Each end board's length is half of what is left when the first landing dimension is
     * taken from the span of the x labels. With labels from 0 to 48 and a landing dimension of 40,
     * each end is 4 long.
     */
    private void addEdgeBoards
            (double [] xLabels, double boardHeight, ArrayList parts) {
        int b;
        double drawingWidth;
        double [] stringerSpan = reportSettings.getLandingDimensions();
        drawingWidth = xLabels [xLabels.length-1] - xLabels [0];
        // The centre board width is the first landing dimension minus the current thickness from
        // the recalculator.
        double centerWidth = stringerSpan [0] - Recalculator.instance.getThickness();
        double endLength = 0.5 * (drawingWidth - stringerSpan [0]);
        double [] perimeterLength = reportSettings.getStringerLengths();
        String [] sideLabels = labelSets [3][0];
        for (b = 0; b < perimeterLength.length; b ++)
            parts.add (new FastenerRow (this, 64,
                  sideLabels, centerWidth, perimeterLength [b], boardHeight));
        // End boards use the second label set of face 3 when one exists, otherwise they keep the
        // first.
        if (1 < labelSets [3].length)
            sideLabels = labelSets [3][1];
        // Two rows are added, one for each end, so the merge step can group them into a count of
        // 2.
        parts.add (new FastenerRow (this, 64,
                sideLabels, stringerSpan [1], endLength, boardHeight));
        parts.add (new FastenerRow (this, 64,
                sideLabels, stringerSpan [1], endLength, boardHeight));
    }

    /**
     * Adds one flag 128 row per stringer length, each using the first landing dimension and label
     * face 3.
     */
    private void addBlockSides (double boardHeight, ArrayList parts) {
        double [] stringerSpan = reportSettings.getLandingDimensions();
        double [] perimeterLength = reportSettings.getStringerLengths();
        RowVariants perimeterVariants = new RowVariants
            (this, perimeterLength.length, labelSets [3]);
        for (int b = 0; b < perimeterLength.length; b ++)
            parts.add (new FastenerRow (this, 128, perimeterVariants.pickVariant (b),
                stringerSpan [0], perimeterLength [b], boardHeight));
    }

    /**
     * Adds one flag 1 row per top board, using the design width as the run and the first run value
     * as the thickness.
     */
    private void addTopParts (ArrayList buffer) {
        int d;
        double blockHeight = reportModel.getFirstRunValue();
        double deckRun = reportModel.getWidthOfDesign();
        double [] slats = lengthsOf (ComponentBoards.topBoards);
        RowVariants variants = new RowVariants
            (this, slats.length, labelSets [0]);
        for (d = 0; d < slats.length; d ++)
            buffer.add (new FastenerRow
            (this, 1, variants.pickVariant (d), deckRun, slats [d], blockHeight));
    }

    /**
     * Adds flag 4 rows for the bottom boards, using label face 2.
     */
    private void addBottomParts (ArrayList buffer) {
        int d;
        // c holds the bottom deck thicknesses; the design keeps one bottom layer, so the second is
        // 0. The bottom deckboards run across the pallet like the top ones.
        double [] c = { ComponentBoards.getBottomThickness(), 0.0 };
        double spanHeight = reportModel.getWidthOfDesign();
        double [] slats = lengthsOf (ComponentBoards.bottomBoards);
        RowVariants variants = new RowVariants
            (this, slats.length, labelSets [2]);
        // When the second thickness is positive, each board gets two rows, one per thickness, with
        // the same label variant; otherwise each board gets one row at the first thickness.
        if (0.0 < c [1])
            for (d = 0; d < slats.length; d ++) {
                buffer.add (new FastenerRow (this, 4,
                     variants.pickVariant (d), spanHeight, slats [d], c [0]));
                buffer.add (new FastenerRow (this, 4,
                     variants.pickVariant (d), spanHeight, slats [d], c [1]));
            }
        else
            for (d = 0; d < slats.length; d ++)
                buffer.add (new FastenerRow
                (this, 4, variants.pickVariant (d), spanHeight, slats [d], c [0]));
    }

    /**
     * Collects getWidth of each board in list order; every element must be a ComponentBoards or
     * the cast fails.
     */
    private static double [] lengthsOf (ArrayList components) {
        double [] inches = new double [components.size()];
        for (int i = 0; i < inches.length; i ++)
            inches [i] = ((ComponentBoards) components.get (i)).getWidth();
        return inches;
    }

    /**
     * Adds one flag 2 row per analysis entry, using the entry's width with the shared analysis
     * length and height and label face 1.
     */
    private void addStringerGroup (ArrayList buffer) {
        double cornerSide = AnalysisSettings.getHeight();
        double theSpan = AnalysisSettings.getLength();
        double [] insetting = new double [AnalysisSettings.entries.size()];
        for (int i = 0; i < insetting.length; i ++)
            insetting [i] = ((AnalysisSettings) AnalysisSettings.entries.get (i)).getWidth();
        RowVariants variants = new RowVariants (this, insetting.length, labelSets [1]);
        for (int i = 0; i < insetting.length; i ++)
            buffer.add (new FastenerRow (this, 2,
               variants.pickVariant(i), theSpan, insetting [i], cornerSide));
    }
}
