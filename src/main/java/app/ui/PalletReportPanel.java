/*
 * Shows the report pages for one pallet design in a Swing panel and switches between them. A left
 * column holds the top-level views (Overview, Unit Load, Pallet, Package, Shipping,
 * Sustainability) and Print. Above the page area sits a bar of Pallet sub-view buttons.
 * createAllPanels builds the pages into tabPanels, indexed by viewIndex, and showCurrentView lays
 * out the page for the current index inside a scroll pane in centerPanel. Every button routes
 * through actionPerformed to handleAction, which sets viewIndex, rebuilds pages where needed and
 * redraws. A design must be supplied through setDesign or bindDesign before any view is shown,
 * because the constructor builds no pages.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import app.lanbelor.BagType;
import app.lanbelor.BulkBag;
import app.lanbelor.CorrugatedBoxPanel;
import app.lanbelor.DrumLoad;
import app.lanbelor.PailEditor;
import app.lanbelor.PanelModel;
import app.lanbelor.RectangularSolid;
import app.lanbelor.RollCoilPanel;
import app.lanbelor.RpcEditor;
import app.design.MainPanel;
import app.design.PalletDesigner;
import app.geometry.ComponentBoards;
import app.gui.SpecificationPanels;
import app.pallet2.PalletTerms;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.pallet2.WidgetFactory;
import app.pallet3.PalletDesignPanel;
import app.stringer.Durability;
import geom.FontFactory;
import geom.Sizes;
import ui2.DurabilityModel;
import ui2.FastenerReportWindow;
import ui3.PageLayoutPanel;
import ui3.PagePrinter;

public final
class PalletReportPanel extends JPanel implements ActionListener {

    /**
     * Pixel gaps added around pages when containers are sized. A centered page gets two horizontal
     * gaps; a page with a button column beside it gets three.
     */
    private static int  horizontalGap = 16;
    private static int  verticalGap = 16;

    /**
     * Shown by both the fastener and durability request handlers when the design is not in block
     * mode and ComponentBoards.boardCount is above one.
     */
    private static TextLines  unsupportedFeatureMessage = TextLines.create( "This feature is not supported",
                                                                           "for pallets with layered bottom deckboards.",
                                                                           "Informs users why durability features are not allowed." );

    /**
     * Holds the pallet count for the cut list. setDesign fills it with the model's material index
     * after a leading space, and the update handler trims that space before checking for digits.
     */
    private JTextField  palletCountField  = new JTextField( 15 );

    private static TextLines  updateButtonLabel;

    static {
        updateButtonLabel = TextLines.create( "Update",
                                              "Pallet Count",
                                              "Button label for updating cut list statistics." );
    }

    private JButton  updateButton = new JButton( TextLines.toHtml( updateButtonLabel ) );

    private static TextLines  exportButtonLabel = TextLines.create( "Export",
                                                                    "Cut List",
                                                                    "Spread Sheet",
                                                                    "Button label that creates a spread sheet file." );
    private JButton  exportButton = new JButton( TextLines.toHtml( exportButtonLabel ) );
    /**
     * Used to build the rejection text: the rejected input, a space, this term's label and a
     * period.
     */
    private static Term  invalidCountMessage = Term.create( "is not a positive integer",
                                                            "Error message for a bad pallet count request for cut list report.\n"
                                                            + "Text follows numeric value for pallet count." );


    /**
     * Pages by viewIndex: 0 Specifications, 1 Analysis, 2 to 4 the 2D drawing pages, 5 3D
     * drawings, 6 customer/vendor specifications, 7 Overview, 8 Unit Load, 9 Package, 10 Shipping,
     * 11 Sustainability, 12 Cut List, 13 fastener report, 14 durability report. The whole array
     * goes to PrintPanel, so a null slot means that page cannot be printed for this design.
     */
    private PagePrinter[]  tabPanels = new PagePrinter[15];
    /**
     * Header titles, parallel to tabPanels. createAllPanels sets slots 0 through 6 to the same
     * "Outputs: Pallet" title.
     */
    private String[]  tabTitles = new String[15];

    private int  viewIndex = 7;  //  Overview
    /**
     * Holds the last Pallet sub-view recorded by rememberView. The Pallet button returns to it
     * when the user is on a top-level view.
     */
    private int  previousViewIndex = 0;
    private JPanel  leftPanel = new JPanel();
    private JPanel  topPanel = new JPanel();
    private JPanel  centerPanel = new JPanel();

    /**
     * These page fields are rebuilt by createAllPanels each time a design is set, and some are
     * also rebuilt by createCurrentPanel when their view is chosen. fastenerPanel and
     * durabilityPanel stay null while their reports are unavailable.
     */
    private SummaryPanel  overviewPanel = null;
    private UnitLoadPanel  unitLoadPanel = null;
    private SpecificationPanel  packagePanel = null;
    private ShippingPanel  shippingPanel = null;
    private SustainabilityPanel  sustainabilityPanel = null;
    private PalletFile  palletFilePanel = null;
    private PalletDrawingsPanel  sectionBuilder = null;
    private ThreeDPanel  drawingsPanel = null;
    private AnalysisPanel  loadPanel = null;
    private PalletPanel  specificationsPanel = null;
    private CutListPanel  comparePanel = null;
    private FastenerReportPanel  fastenerPanel = null;
    private Bracing  durabilityPanel = null;


    /**
     * Four parallel lists filled by initLayoutPanels, one entry per thickness or width change.
     */
    private Vector  layoutPanels = new Vector();
    private Vector  layoutSizeLabels = new Vector();
    private Vector  layoutNameLabels = new Vector();
    private Vector  layoutDescriptions = new Vector();
    private JLabel  displayLabel = new JLabel( "Display" );


    private JButton  overviewButton = new JButton( "Overview" );
    private JButton  unitLoadButton = new JButton( "Unit Load" );
    private JButton  palletButton = new JButton( "Pallet" );
    private JButton  packageButton = new JButton( "Package" );
    private JButton  shippingButton = new JButton( "Shipping" );
    private JButton  sustainabilityButton = new JButton( "Sustainability" );
    private JButton  printButton = new JButton( "Print" );
    private JButton  specificationsButton = new JButton( "Specifications" );
    private JButton  analysisButton = new JButton( "Analysis" );
    private JButton  keepDimensionsButton = new JButton( "Keep current dimensions." );
    private JButton  durabilityButton = new JButton();
    private JButton  drawings2DButton = new JButton( "2D Drawings" );
    private JButton  drawings3DButton = new JButton( "3D Drawings" );
    private JButton  customerSpecButton = new JButton( "Customer/Vendor Specifications" );

    private static TextLines  cutListHeader = TextLines.create( "Enter",
                                                                "Pallet Count",
                                                                "for cut list",
                                                                "Header for box where user specifies number of pallets for cut list." );

    /**
     * Opens the cut list view, index 12.
     */
    private JButton  compareButton = WidgetFactory.createButton( CutListPanel.cutListButtonLabel );
    /**
     * Both request buttons are created lazily by ensureActionButtons. addNavButtons adds them to
     * the bar only when they are non-null, so ensureActionButtons must run before it.
     */
    private JButton  fastenerRequestButton = null;
    private JButton  durabilityRequestButton = null;
    /**
     * Row of Pallet sub-view buttons. rememberView puts it above the page in centerPanel, so only
     * sub-views show the bar.
     */
    private JPanel  buttonBar = new JPanel();
    private JButton  alternateButton = null;
    private JButton  compareDamageButton = null;

    public static TextLines  compareLabel = TextLines.create( "Compare",
                                                              "Damage",
                                                              "Resistance",
                                                              "Label for button that leads to screen for viewing alternate pallets." );


    /**
     * Captured before any highlighting happens, so clearSelection and highlightSelection can
     * restore the unselected color.
     */
    private Color  defaultBackground = overviewButton.getBackground();
    /**
     * The sub-view button currently painted yellow, or null when none is.
     */
    private JButton  selectedButton = null;
    private GridBagConstraints  layoutConstraints = new GridBagConstraints();
    private JLabel  outputLabel = new JLabel( "Outputs: Overview", JLabel.CENTER );


    /**
     * design is the source for every page. analysisModel is its pallet design model and is re-read
     * whenever design is replaced.
     */
    private PalletDesigner  design = null;
    private PalletDesignPanel  analysisModel = null;

    static {
        Term.create( "The Durability report requires more input or a press of the \"Compute Durability Values\" button to be pressed.",
                     "Instruction on steps to fix possible failure to get Durability Report." );
    }

    private static TextLines  fastenerPrompt = TextLines.create( "Fastener information has not been completed.",
                                                                 "Would you like to input your fastener information?",
                                                                 "Response when program needs more information for fastener report." );

    private static TextLines  durabilityPrompt = TextLines.create( "A durability analysis cannot be completed until the fastener has been specified",
                                                                   "and the delivered cost of the pallet has been input.",
                                                                   "Would you like to produce a durability analysis?",
                                                                   "Response when program needs more information for durability report." );


    /**
     * Sets which left-panel buttons are enabled for the current design. Package, Unit Load and
     * Sustainability are available only for the listed package types. Overview, Pallet, Unit Load
     * and Sustainability also need isStackable (a designed pallet) to be true.
     */
    private void  refreshButtons() {
        PanelModel pallet;

        // The Package title follows the current package name, so the header and the print list
        // show that name.
        tabTitles[9] = "Outputs: " + design.resetPallet().getNameText();
        // Shipping depends only on checkContainerFit(true), not on isStackable.
        shippingButton.setEnabled( design.checkContainerFit( true ) );
        pallet = design.resetPallet();

        packageButton.setText( pallet.getNameText() );

        boolean  enabled = design.isStackable();

        overviewButton.setEnabled( enabled );
        palletButton.setEnabled( enabled );

        if (pallet instanceof BagType) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else if (pallet instanceof BulkBag) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else if (pallet instanceof RectangularSolid) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else if (pallet instanceof CorrugatedBoxPanel) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else if (pallet instanceof RpcEditor) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else if (pallet instanceof DrumLoad) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else if (pallet instanceof PailEditor) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else if (pallet instanceof RollCoilPanel) {
            packageButton.setEnabled( true );
            unitLoadButton.setEnabled( enabled );
            sustainabilityButton.setEnabled( enabled );
        }
        else {
            packageButton.setEnabled( false );
            unitLoadButton.setEnabled( false );
            sustainabilityButton.setEnabled( false );
        }
    }


    /**
     * Creates the durability and fastener request buttons once and keeps them across design
     * changes, so each gets this panel as listener a single time.
     */
    private void  ensureActionButtons( boolean  despiteSouth ) {
        if (durabilityRequestButton == null) {
            durabilityRequestButton = WidgetFactory.createButton( PalletTerms.Durability );
            durabilityRequestButton.addActionListener( this );
        }

        if (fastenerRequestButton == null) {
            fastenerRequestButton = WidgetFactory.createButton( PalletTerms.Fastener );
            fastenerRequestButton.addActionListener( this );
        }
    }


    public
    PalletReportPanel( PalletDesigner  designer ) {
        super();

        // design must be non-null: getPalletDesign here and refreshButtons at the end of the
        // constructor both dereference it.
        design = designer;
        analysisModel = design.getPalletDesign();

        //  Initialize buttons.
        {
            // The alternate suggestions button shows a three-line HTML label. It is placed beside
            // the Analysis page by showCurrentView.
            PalletReportPanel alt = this;

            alt.alternateButton = new JButton();
            alt.alternateButton.setText( "<html><center>Alternate<br>Pallet<br>Suggestions</center></html>" );
            alt.alternateButton.setActionCommand( "Suggestion" );
            alt.alternateButton.addActionListener( alt );
        }


        // Must precede addNavButtons so the two request buttons are placed in the bar.
        ensureActionButtons( true );

        // Creates the Compare Damage Resistance button that buildDurabilityPanel places beside the
        // durability report.
        if (compareDamageButton == null) {
            compareDamageButton = new JButton();
            compareDamageButton.setText( TextLines.toHtml( compareLabel ) );
            compareDamageButton.addActionListener( this );
        }
        else
           compareDamageButton.setText( TextLines.toHtml( compareLabel ) );


        buttonBar.setLayout( new BoxLayout( buttonBar, BoxLayout.X_AXIS ) );

        addNavButtons();

        specificationsButton.addActionListener( this );
        analysisButton.addActionListener( this );
        keepDimensionsButton.addActionListener( this );
        durabilityButton.addActionListener( this );
        drawings2DButton.addActionListener( this );
        drawings3DButton.addActionListener( this );
        customerSpecButton.addActionListener( this );
        compareButton.addActionListener( this );
        palletCountField.addActionListener( this );
        updateButton.addActionListener( this );
        exportButton.addActionListener( this );

        setBackground( Color.GRAY );
        setPreferredSize( Sizes.dimension( 500, 500 ) );
        setLayout( new BorderLayout() );

        leftPanel.setBackground( Color.GRAY );
        leftPanel.setPreferredSize( Sizes.dimension( 100, 380) );
        leftPanel.setBorder( BorderFactory.createLineBorder( Color.black ) );

        topPanel.setBackground( Color.WHITE );
        topPanel.setLayout( new GridBagLayout() );
        topPanel.setBorder( BorderFactory.createLineBorder( Color.black ) );

        centerPanel.setBackground( Color.GRAY );
        centerPanel.setLayout( new BorderLayout() );

        outputLabel.setFont( FontFactory.font( "Serif", Font.BOLD, 28 ) );

        // One shared 90 by 50 preferred size for the left column buttons.
        Sizes  buttonSize = new Sizes( 90, 50 );

        overviewButton.setPreferredSize( buttonSize.dimension() );
        unitLoadButton.setPreferredSize( buttonSize.dimension() );
        palletButton.setPreferredSize( buttonSize.dimension() );
        packageButton.setPreferredSize( buttonSize.dimension() );
        shippingButton.setPreferredSize( buttonSize.dimension() );
        sustainabilityButton.setPreferredSize( buttonSize.dimension() );
        alternateButton.setPreferredSize( buttonSize.dimension() );

        overviewButton.addActionListener( this );
        unitLoadButton.addActionListener( this );
        palletButton.addActionListener( this );
        packageButton.addActionListener( this );
        shippingButton.addActionListener( this );
        sustainabilityButton.addActionListener( this );
        printButton.addActionListener( this );
        sustainabilityButton.setMargin( new Insets( 2, 2, 2, 2 ) );

        layoutConstraints.fill = GridBagConstraints.NONE;
        layoutConstraints.weightx = 1;
        layoutConstraints.weighty = 1;

        // Fills the left column top to bottom: the label, the six view buttons, then Print.
        leftPanel.add( displayLabel );
        leftPanel.add( overviewButton );
        leftPanel.add( unitLoadButton );
        leftPanel.add( palletButton );
        leftPanel.add( packageButton );
        leftPanel.add( shippingButton );
        leftPanel.add( sustainabilityButton );
        printButton.setActionCommand( "Print" );
        printButton.addActionListener( this );
        leftPanel.add( printButton );
        topPanel.add( outputLabel );

        initLayoutPanels();

        //  Wrap panel with scroll bars
        JScrollPane  scroller = wrapInScrollPane( leftPanel );
        scroller.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        scroller.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

        // The left column scrolls vertically only, the header sits on top, and pages fill the
        // center.
        add( scroller, BorderLayout.WEST );
        add( topPanel, BorderLayout.NORTH );
        add( centerPanel, BorderLayout.CENTER );

        // Only button states are set here. No page exists yet, and showCurrentView dereferences
        // the page fields without checking them, so setDesign or bindDesign must run before any
        // view is shown.
        refreshButtons();
    }


    public final void
    setDesign( PalletDesigner  pallet ) {
        design = pallet;
        design.refreshStacked();
        analysisModel = design.getPalletDesign();
        // The leading space is trimmed again by the pallet count handler before validation.
        palletCountField.setText( " " + analysisModel.getMaterialIndex() );

        ensureActionButtons( true );

        // refreshButtons must run before createAllPanels, which chooses which pages to build from
        // the buttons' enabled states.
        refreshButtons();
        // The bar is emptied and refilled, so the request buttons from ensureActionButtons appear
        // exactly once.
        buttonBar.removeAll();
        addNavButtons();

        // On the durability view with a durability page in place, a current model that is not
        // ready for this design switches the view to Specifications (0). With no model, or a ready
        // one, the view stays at 14.
        if (viewIndex == 14) {
            if (durabilityPanel == null)
                ;

            else {
                DurabilityModel  model =  Durability.currentModel;

                if ( (model == null) || model.isReady( design ) )
                   ;

                else
                   viewIndex = 0;
            }
        }


        // createAllPanels may force viewIndex to 9 when the design is not stackable, so
        // showCurrentView then shows Package.
        createAllPanels();
        showCurrentView( true );
        initLayoutPanels();

        updateUI();
    }


    public final void
    createPalletTab() {
        // Replaces only the customer specification page. Its margins follow
        // PrintPanel.landscapeSelected: wide in landscape, narrow otherwise. createAllPanels
        // always uses narrow margins for this page.
        palletFilePanel = new PalletFile( design );
        tabPanels[6] = new PagePrinter( palletFilePanel );

        PagePrinter  panel = tabPanels[6];

        if (PrintPanel.landscapeSelected)
            panel.setWideMargins();
        else
            panel.setNarrowMargins();

        palletFilePanel.bind( design );
    }


    public final void
    bindDesign( PalletDesigner  pallet ) {
        design = pallet;
        analysisModel = design.getPalletDesign();
        // Buttons are not refreshed here, so the pages built follow the enabled states left by the
        // last refreshButtons call.
        createAllPanels();
        // Shows the customer specification view as if its button had been pressed.
        handleAction( customerSpecButton );
    }


    public final void
    loadFile( File  text ) {
        // palletFilePanel exists only after createAllPanels has run for a stackable design, or
        // after createPalletTab.
        palletFilePanel.load( text );
    }


    private void  createCurrentPanel() {
        // Rebuilds only the current view's page, so one button press picks up design changes
        // without rebuilding every page. Cases 2 to 4 do nothing because the 2D pages come from
        // sectionBuilder, which createAllPanels makes.
        switch (viewIndex) {
        case 0:
            //  Specifications
            specificationsPanel = new PalletPanel( design );
            tabPanels[0] = new PagePrinter( specificationsPanel );

            break;

        case 1:
            //  Analysis
            loadPanel = new AnalysisPanel( design );
              tabPanels[1] = new PagePrinter( loadPanel );

            break;

        case 2:
            break;

        case 3:
            break;

        case 4:
            break;

        case 5:
            //  3D Drawings
            drawingsPanel = new ThreeDPanel( design );
            tabPanels[5] = new PagePrinter( drawingsPanel );

            break;

        case 8:
            //  Unit Load
            unitLoadPanel = new UnitLoadPanel( design );
            tabPanels[8] = new PagePrinter( unitLoadPanel );
            tabTitles[8] = "Outputs: Unit Load";

            break;

        case 9:
            //  Package
            packagePanel = new SpecificationPanel( packageButton.isEnabled(), design );
            tabPanels[9] = new PagePrinter( packagePanel );
            tabTitles[9] = "Outputs: " + design.resetPallet().getNameText();

            break;

        case 10:
            //  Shipping
            shippingPanel = new ShippingPanel( design );
            tabPanels[10] = new PagePrinter( shippingPanel );
            tabTitles[10] = "Outputs: Shipping";

            break;

        case 11:
            //  Sustainability
            sustainabilityPanel = new SustainabilityPanel( design );
            tabPanels[11] = new PagePrinter( sustainabilityPanel );
            tabTitles[11] = "Outputs: Sustainability";

            break;

        case 12:
            //  Cut List
            comparePanel = new CutListPanel( design );
            comparePanel.mode = 2;
            tabPanels[12] = new PagePrinter( comparePanel );
            // Lays the cut list into centerPanel now. The showCurrentView that callers run next
            // clears centerPanel and lays it out again.
            buildComparePanel();

            break;

        case 13:
            //  Fastener Report
            if (fastenerPanel == null)
                ;
            else {
                fastenerPanel = new FastenerReportPanel( design );
                JPanel  container = fastenerPanel.switchView( true );
                addCenteredPanel( container );
            }

            break;

        case 14:
            //  Durability Report
            if (durabilityPanel == null)
                ;

            else {
                durabilityPanel = new Bracing( design );
                buildDurabilityPanel();
            }

            break;
        }
    }


    private void  createAllPanels() {
        // Without a designed pallet, only the Package view is built. Every other tab is cleared
        // and the view is forced to 9. This matches refreshButtons, which then disables Overview,
        // Pallet, Unit Load and Sustainability.
        if (design.isStackable() == false) {
            viewIndex = 9;

            Arrays.fill( tabPanels, null );
            packagePanel = new SpecificationPanel( packageButton.isEnabled(), design );
            tabPanels[9] = new PagePrinter( packagePanel );
            tabTitles[9] = "Outputs: " + design.resetPallet().getNameText();

            return;
        }

        // Overview, 3D, Analysis, Specifications, customer specifications and Cut List are built
        // on every call for a stackable design.
        overviewPanel = new SummaryPanel( design );
        tabPanels[7] = new PagePrinter( overviewPanel );
        tabTitles[7] = "Outputs: Overview";

        // These four pages are built only when their buttons are enabled. A page whose button is
        // disabled keeps whatever its slot held before.
        if (unitLoadButton.isEnabled()) {
            //  Unit Load
            unitLoadPanel = new UnitLoadPanel( design );
            tabPanels[8] = new PagePrinter( unitLoadPanel );
            tabTitles[8] = "Outputs: Unit Load";
        }

        if (packageButton.isEnabled()) {
            //  Package
            packagePanel = new SpecificationPanel( packageButton.isEnabled(), design );
            tabPanels[9] = new PagePrinter( packagePanel );
            tabTitles[9] = "Outputs: " + design.resetPallet().getNameText();
        }

        if (shippingButton.isEnabled()) {
            //  Shipping
            shippingPanel = new ShippingPanel( design );
            tabPanels[10] = new PagePrinter( shippingPanel );
            tabTitles[10] = "Outputs: Shipping";
        }

        if (sustainabilityButton.isEnabled()) {
            //  Sustainability
            sustainabilityPanel = new SustainabilityPanel( design );
            tabPanels[11] = new PagePrinter( sustainabilityPanel );
            tabTitles[11] = "Outputs: Sustainability";
        }

        //  3D Drawings
        drawingsPanel = new ThreeDPanel( design );
        tabPanels[5] = new PagePrinter( drawingsPanel );

        //  Analysis
        loadPanel = new AnalysisPanel( design );
        tabPanels[1] = new PagePrinter( loadPanel );

        //  Specifications
        specificationsPanel = new PalletPanel( design );
        tabPanels[0] = new PagePrinter( specificationsPanel );

        //  Customer Specifications
        palletFilePanel = new PalletFile( design );
        tabPanels[6] = new PagePrinter( palletFilePanel );
        // Always narrow margins here, unlike createPalletTab, which picks margins by page
        // orientation.
        tabPanels[6].setNarrowMargins();


        //  Cut List
        comparePanel = new CutListPanel( design );
        comparePanel.mode = 2;
        tabPanels[12] = new PagePrinter( comparePanel );

        // Slots 13 and 14 are cleared first, so a report from an earlier design never survives.
        // The fastener page needs a current model; the durability page also needs isReady after
        // load. Example: a model that is present but not ready gives a fastener page, a null slot
        // 14, and print flags of 1.
        fastenerPanel = null;
        durabilityPanel = null;
        tabPanels[13] = null;
        tabPanels[14] = null;
        if (Durability.currentModel == null) {
            ;
        }
        else {
            fastenerPanel = new FastenerReportPanel( design );
            Durability.currentModel.load( design );

            if (Durability.currentModel.isReady( design ) == false)
                ;

            else {
                durabilityPanel = new Bracing( design );
            }
        }


        //  Pallet views
        sectionBuilder = new PalletDrawingsPanel( design );

        // In block mode, collectSections supplies two or three pages for slots 2 to 4, and slot 4
        // is null when it returns two. Otherwise the plan, top and bottom views fill slots 2, 3
        // and 4.
        if (analysisModel.isBlockMode()) {
            PageLayoutPanel[] sections = collectSections();

            tabPanels[2] = new PagePrinter( sections[0] );
            tabPanels[3] = new PagePrinter( sections[1] );
            if (2 < sections.length)
                tabPanels[4] = new PagePrinter( sections[2] );
            else
                tabPanels[4] = null;

        } else {
            tabPanels[2] = new PagePrinter( sectionBuilder.getPlanTab() );
            tabPanels[3] = new PagePrinter( sectionBuilder.getTopViewTab() );
            tabPanels[4] = new PagePrinter( sectionBuilder.getBottomViewTab() );
        }

        for (int  ii=0;  ii<=6;  ii++) {
            tabTitles[ii] = "Outputs: Pallet";
        }

        if (fastenerPanel != null) {
            //  Fastener Report
            tabPanels[13] = new PagePrinter( fastenerPanel );
        }

        if (durabilityPanel != null) {
            //  Durability Report
            tabPanels[14] = new PagePrinter( durabilityPanel );
        }
    }


    private void  addNavButtons() {
        // Glue at both ends keeps the buttons centered. The additions below give the bar's
        // left-to-right order.
        buttonBar.add( Box.createHorizontalGlue() );
        buttonBar.add( specificationsButton );
        buttonBar.add( analysisButton );
        buttonBar.add( drawings2DButton );
        buttonBar.add( drawings3DButton );
        buttonBar.add( customerSpecButton );

        buttonBar.add( compareButton );
        if (fastenerRequestButton != null)
            buttonBar.add( fastenerRequestButton );

        if (durabilityRequestButton != null)
            buttonBar.add( durabilityRequestButton );

        buttonBar.add( Box.createHorizontalGlue() );
    }


    /**
     * Puts a page in a horizontal box with glue on both sides, so extra width is shared equally.
     * Callers may append more components to the returned row.
     */
    private static JPanel
    centerHorizontally( JPanel  column ) {
        JPanel  row = new JPanel();
        row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );

        row.add( Box.createHorizontalGlue() );
        row.add( column );
        row.add( Box.createHorizontalGlue() );

        return row;
    }


    /**
     * Lays out the cut list with a right column holding the pallet count field, the update button
     * and the export button. The preferred width is the field width plus three gaps plus 631, and
     * the height is 931 plus two gaps: a field 170 wide gives 170+48+631=849 by 963. The row reads
     * glue, table, glue, column, glue. The plain wrapper panel keeps that fixed preferred size, so
     * the scroll pane shows scrollbars when the window is smaller.
     */
    private void
    buildComparePanel() {
        JPanel container = new JPanel();
        container.setLayout( new BoxLayout( container, BoxLayout.Y_AXIS ) );
        Dimension  fieldSize = palletCountField.getPreferredSize();
        container.setPreferredSize( Sizes.dimension( fieldSize.width + 3*horizontalGap + 631, 931 + 2*verticalGap ) );
        JPanel  tableRow = comparePanel.switchView( true );
        tableRow = centerHorizontally( tableRow );
        Box  rightColumn = Box.createVerticalBox();
        rightColumn.add( Box.createVerticalGlue() );
        rightColumn.add( Box.createVerticalGlue() );
        rightColumn.add( Box.createVerticalGlue() );
        rightColumn.add( Box.createVerticalGlue() );
        rightColumn.add( new JLabel( TextLines.toHtml(cutListHeader) ) );
        // Caps the field so the vertical box does not stretch it to the column's full size.
        palletCountField.setMaximumSize( Sizes.dimension( 120, 20 ) );
        rightColumn.add( SpecificationPanels.centeredBox(palletCountField) );
        rightColumn.add( SpecificationPanels.centeredBox(updateButton) );
        rightColumn.add( Box.createVerticalGlue() );
        rightColumn.add( SpecificationPanels.centeredBox(exportButton) );
        rightColumn.add( Box.createVerticalGlue() );
        tableRow.add( rightColumn );
        tableRow.add( Box.createHorizontalGlue() );

        container.add( Box.createVerticalGlue() );
        container.add( tableRow );
        container.add( Box.createVerticalGlue() );

        JPanel  containerWrapper = new JPanel();

        containerWrapper.add( container );
        centerPanel.add( wrapInScrollPane( containerWrapper ), BorderLayout.CENTER );
    }


    /**
     * Lays out the durability report with the Compare Damage Resistance button beside it. The
     * width is 631 plus that button's width plus three gaps, and the height is 931 plus two gaps.
     */
    private void
    buildDurabilityPanel() {
        JPanel container = new JPanel();
        container.setLayout(  new BoxLayout( container, BoxLayout.Y_AXIS )  );

        container.setPreferredSize( Sizes.dimension( 631 + compareDamageButton.getPreferredSize().width + 3*horizontalGap, 931 + 2*verticalGap ) );
        JPanel  tableRow = durabilityPanel.switchView( true );
        tableRow = centerHorizontally( tableRow );

        Box  rightColumn = Box.createVerticalBox();
        rightColumn.add( Box.createVerticalGlue() );
        rightColumn.add( Box.createVerticalGlue() );
        rightColumn.add( SpecificationPanels.centeredBox(compareDamageButton) );
        rightColumn.add( Box.createVerticalGlue() );
        tableRow.add( rightColumn );
        tableRow.add( Box.createHorizontalGlue() );

        container.add( Box.createVerticalGlue() );
        container.add( tableRow );
        container.add( Box.createVerticalGlue() );
        JPanel  containerWrapper = new JPanel();

        containerWrapper.add( container );
        centerPanel.add( wrapInScrollPane( containerWrapper ), BorderLayout.CENTER );
    }


    /**
     * Centers one page with a gap on every side and shows it scrollable in centerPanel. A 600 by
     * 400 page gets a 632 by 432 container. It calls updateUI itself, so callers need not repaint.
     */
    private void
    addCenteredPanel( JPanel  tableRow ) {
        JPanel container = new JPanel();
        container.setLayout( new BoxLayout( container, BoxLayout.Y_AXIS ) );
        Dimension  tableSize = tableRow.getPreferredSize();
        container.setPreferredSize( new Dimension( tableSize.width + 2*horizontalGap, tableSize.height + 2*verticalGap ) );
        tableRow = centerHorizontally( tableRow );

        container.add( Box.createVerticalGlue() );
        container.add( tableRow );
        container.add( Box.createVerticalGlue() );

        JPanel  containerWrapper = new JPanel();

        containerWrapper.add( container );
        centerPanel.add( wrapInScrollPane( containerWrapper ), BorderLayout.CENTER );
        updateUI();
    }


    /**
     * Stacks the 2D pages vertically in one scrollable column. The size starts at (0, 16). Each
     * page sets the width to the larger of the current width and the page width plus 32, and adds
     * the page height plus 16. Example: pages of 400x300 and 500x200 give (432, 332) after the
     * first and (532, 548) after the second.
     */
    private void
    buildSectionPanels() {
        JPanel  tabContainer = new JPanel();
        tabContainer.setLayout( new BoxLayout( tabContainer, BoxLayout.Y_AXIS ) );

        Dimension  size = new Dimension( 0, verticalGap );
        PageLayoutPanel[] tabs;

        if (analysisModel.isBlockMode()) {
            tabs = collectSections();
        }
        else {
            tabs = new PageLayoutPanel[3];
            tabs[0] = sectionBuilder.getPlanTab();
            tabs[1] = sectionBuilder.getTopViewTab();
            tabs[2] = sectionBuilder.getBottomViewTab();
        }

        tabContainer.add( Box.createVerticalGlue() );

        for (int  ii=0;  ii<tabs.length;  ii++) {
            // The page's view is measured first. The same call is then repeated to obtain the
            // component that is added.
            JPanel vp = tabs[ii].switchView( false );
            Dimension  viewSize = vp.getPreferredSize();
            size = new Dimension( Math.max( size.width, viewSize.width + 2*horizontalGap ), size.height + (viewSize.height + verticalGap) );
            JPanel  tableRow = tabs[ii].switchView( false );

            JPanel  row = new JPanel();
            // Each row is capped at 631 by 931 so BoxLayout does not stretch a small page to fill
            // the column.
            row.setMaximumSize( Sizes.dimension( 631, 931 ) );
            row.setLayout( new BoxLayout( row, BoxLayout.X_AXIS ) );
            row.add( Box.createHorizontalGlue() );
            row.add( tableRow );
            row.add( Box.createHorizontalGlue() );
            tabContainer.add( row );
            tabContainer.add( Box.createVerticalGlue() );
        }

        tabContainer.setPreferredSize( size );
        centerPanel.add( wrapInScrollPane(tabContainer), BorderLayout.CENTER );
    }


    /**
     * Returns the diagram page, section 8, and a section for the arrangement index unless that
     * index is 6 or 7, so the array has two or three entries. Example: index 3 gives three pages;
     * index 6 gives two, leaving slot 4 null in createAllPanels.
     */
    private PageLayoutPanel[]
    collectSections() {
        ArrayList  collector = new ArrayList();

        int  sideWise = analysisModel.getArrangementIndex();

        collector.add( sectionBuilder.createDiagramTab() );
        collector.add( sectionBuilder.createSectionTab( 8 ) );

        if ( (sideWise == 6) || (sideWise == 7) ) {
            ;
        }
        else
           collector.add( sectionBuilder.createSectionTab( sideWise ) );

        PageLayoutPanel[] sections = new PageLayoutPanel[ collector.size() ];
        collector.toArray( sections );

        return sections;
    }


    /**
     * Used by the left column buttons, which leave the sub-views, so no sub-view button stays
     * yellow behind a top-level page.
     */
    private void  clearSelection() {
        if (selectedButton != null) {
            selectedButton.setBackground( defaultBackground );
            selectedButton = null;
        }
    }


    /**
     * Moves the yellow highlight to the bar button for viewIndex. Views 3, 4 and 7 through 11 have
     * no bar button, so nothing stays highlighted for them.
     */
    private void  highlightSelection() {
        if (selectedButton != null)
            selectedButton.setBackground( defaultBackground );

        selectedButton = null;

        if (viewIndex == 0)
            selectedButton = specificationsButton;

        else if (viewIndex == 1)
            selectedButton = analysisButton;

        else if (viewIndex == 2)
            selectedButton = drawings2DButton;

        else if (viewIndex == 5)
            selectedButton = drawings3DButton;

        else if (viewIndex == 6)
            selectedButton = customerSpecButton;

        else if (viewIndex == 12)
            selectedButton = compareButton;

        else if (viewIndex == 13)
            selectedButton = fastenerRequestButton;

        else if (viewIndex == 14)
            selectedButton = durabilityRequestButton;

        if (selectedButton != null)
            selectedButton.setBackground( Color.YELLOW );
    }


    /**
     * Sets the header from tabTitles, then redraws the current page; showCurrentView sets the
     * header again at its end.
     */
    public final void  refreshView() {
        outputLabel.setText( tabTitles[viewIndex] );
        showCurrentView( true );
    }


    /**
     * Runs after showCurrentView has cleared centerPanel, so the bar is added back each time. It
     * also records the view for the Pallet button.
     */
    private void  rememberView() {
        previousViewIndex = viewIndex;
        highlightSelection();
        centerPanel.add( buttonBar, BorderLayout.NORTH );
    }


    /**
     * Clears centerPanel and rebuilds the layout for viewIndex. Sub-views (0, 1, 2, 5, 6, 12, 13
     * and 14) call rememberView first, so they show the button bar and are remembered; views 7
     * through 11 show their page alone. The page field for the chosen view must already exist.
     */
    private void
    showCurrentView( boolean  newState ) {
        centerPanel.removeAll();

        switch (viewIndex) {
        case 0:
            //  Specifications
            rememberView();
            this.addCenteredPanel( specificationsPanel.switchView( true ) );

            break;

        case 1:
            //  Analysis
            {
                // Analysis gets its own layout so the alternate suggestions button can sit in a
                // column beside the page. The width is 631 plus the button width plus three gaps.
                rememberView();
                PalletReportPanel alt = this;

                JPanel  container = new JPanel();
                container.setLayout( new BoxLayout( container, BoxLayout.Y_AXIS ) );
                container.setPreferredSize( Sizes.dimension( 631 + alt.alternateButton.getPreferredSize().width + 3*horizontalGap, 931 + 2*verticalGap ) );
                JPanel  tableRow = alt.loadPanel.switchView( true );
                tableRow = centerHorizontally( tableRow );
                Box  rightColumn = Box.createVerticalBox();
                rightColumn.add( Box.createVerticalGlue() );
                rightColumn.add( Box.createVerticalGlue() );
                rightColumn.add( SpecificationPanels.centeredBox(alt.alternateButton) );
                rightColumn.add( Box.createVerticalGlue() );
                tableRow.add( rightColumn );
                tableRow.add( Box.createHorizontalGlue() );

                container.add( Box.createVerticalGlue() );
                container.add( tableRow );
                container.add( Box.createVerticalGlue() );

                JPanel  containerWrapper = new JPanel();

                containerWrapper.add( container );
                alt.centerPanel.add( wrapInScrollPane( containerWrapper ), BorderLayout.CENTER );
            }

            break;

        case 2:
            //  2D Drawings
            rememberView();
            buildSectionPanels();

            break;

        case 5:
            //  3D Drawings
            rememberView();
            this.addCenteredPanel( drawingsPanel.switchView( true ) );

            break;

        case 6:
            //  Customer Specifications
            rememberView();
            this.addCenteredPanel( palletFilePanel.switchView( true ) );

            break;

        case 7:
            //  Overview
            this.addCenteredPanel( overviewPanel.switchView( true ) );

            break;

        case 8:
            //  Unit Load
            this.addCenteredPanel( unitLoadPanel.switchView( true ) );

            break;

        case 9:
            //  Package
            this.addCenteredPanel( packagePanel.switchView( true ) );

            break;

        case 10:
            //  Shipping
            this.addCenteredPanel( shippingPanel.switchView( true ) );

            break;

        case 11:
            //  Sustainability
            this.addCenteredPanel( sustainabilityPanel.switchView( true ) );

            break;

        case 12:
            //  Cut List
            rememberView();
            buildComparePanel();

            break;

        case 13:
            // With no fastener page, only the header is updated and centerPanel stays empty. The
            // durability case below does the same.
            if (fastenerPanel == null)
                ;

            else {
                rememberView();
                JPanel  container = fastenerPanel.switchView( true );
                this.addCenteredPanel( container );
            }

            break;

        case 14:
            if (durabilityPanel == null)
                ;

            else {
                rememberView();
                buildDurabilityPanel();
            }

            break;

        default:
            this.addCenteredPanel( null );
            break;
        }

        outputLabel.setText( tabTitles[viewIndex] );
        updateUI();
    }


    @Override
    public final void
    actionPerformed( ActionEvent  event ) {
        // Every listener registered in this class is this panel, so every event is dispatched in
        // handleAction.
        Object  source = event.getSource();

        handleAction(source);
    }


    /**
     * Chooses the branch by comparing object identity with each button. It is public so bindDesign
     * can act as though the customer specification button had been pressed.
     */
    public final void  handleAction( Object  component ) {
        Object source = component;

        if (source == printButton) {
            // Replaces the page with a PrintPanel that receives the report flags, the current
            // view, every page and the package name.
            centerPanel.removeAll();
            outputLabel.setText( "Printing: Select Pages" );

            //  Bit flags: 1 = fastener report, 2 = durability report.
            int optionalCount = 0;
            if (fastenerPanel != null)
                optionalCount = 1;
            if (durabilityPanel != null)
                optionalCount |= 2;

            PrintPanel  pane = new PrintPanel( optionalCount, viewIndex, tabPanels, design, design.resetPallet().getNameText(), this );
            centerPanel.add( pane );
            updateUI();
        }
        else if (source == overviewButton) {
            clearSelection();
            viewIndex = 7;
            refreshView();
        }
        else if (source == unitLoadButton) {
            clearSelection();
            viewIndex = 8;
            createCurrentPanel();
            refreshView();
        }
        else if (source == palletButton) {
            clearSelection();

            // On a sub-view (0 to 6) the Pallet button opens Analysis. From elsewhere it reopens
            // the remembered sub-view. Example: after the cut list (12) and then Overview,
            // pressing Pallet shows the cut list again.
            if (viewIndex <= 6)
                previousViewIndex = 1;
            viewIndex = previousViewIndex;
            createCurrentPanel();
            refreshView();
        }
        else if (source == packageButton) {
            clearSelection();
            viewIndex = 9;
            createCurrentPanel();
            refreshView();
        }
        else if (source == shippingButton) {
            clearSelection();
            viewIndex = 10;
            createCurrentPanel();
            refreshView();
        }
        else if (source == sustainabilityButton) {
            clearSelection();
            viewIndex = 11;
            createCurrentPanel();
            refreshView();
        }
        else if (source == specificationsButton) {
            // Sub-view buttons skip clearSelection because highlightSelection moves the highlight
            // itself.
            viewIndex = 0;
            highlightSelection();
            createCurrentPanel();
            showCurrentView( true );
        }
        else if ( (source == analysisButton) || (source == keepDimensionsButton) ) {
            viewIndex = 1;
            highlightSelection();
            createCurrentPanel();
            showCurrentView( true );
        }
        else if (source == drawings2DButton) {
            // The 2D pages are not rebuilt here; they come from the last createAllPanels call.
            viewIndex = 2;
            highlightSelection();
            showCurrentView( true );
        }
        else if (source == drawings3DButton) {
            viewIndex = 5;
            highlightSelection();
            createCurrentPanel();
            showCurrentView( true );
        }
        else if (source == customerSpecButton) {
            viewIndex = 6;
            highlightSelection();
            showCurrentView( true );
        }
        else if (source == alternateButton) {
            // The analysis page runs the alternate pallet search itself, using this panel, both
            // buttons and centerPanel.
            loadPanel.runAnalysis( this, keepDimensionsButton, analysisButton, centerPanel );
        }
        else if (source == compareButton) {
            viewIndex = 12;
            highlightSelection();
            // setDesign rebuilds every page, so the cut list reflects the current design before it
            // is shown.
            setDesign( design );
            showCurrentView( true );
        }
        else if ( (source == palletCountField) || (source == updateButton) ) {
            // Accepts only digit characters after trimming. Example: " 25 " passes and parses to
            // 25; "2.5" or "-3" sets badNumber and stops the scan at the first non-digit.
            String numberText = palletCountField.getText().trim();
            boolean  badNumber = false;

            for (int  scan=0;  scan<numberText.length();  scan++) {
                if (Character.isDigit( numberText.charAt(scan) ))
                    ;
                else {
                    badNumber = true;
                    scan = numberText.length();
                }
            }

            int  count = 0;

            if (badNumber)
                ;
            else {
                try {
                    count = Integer.parseInt( numberText );
                }
                catch (NumberFormatException  e) {
                    //  Empty or too large; reported below.
                    count = 0;
                }
            }

            // count stays at or below zero for non-digits, empty text, "0", or digits that
            // overflow an int. Each of these shows the message and changes nothing.
            if (count <= 0) {
                JOptionPane.showMessageDialog( null, numberText + " " + invalidCountMessage.getLabel() + "." );
            }
            else {
                // Stores the count in the model, rebuilds the cut list page and redraws. The field
                // keeps the text the user typed.
                analysisModel.setMaterialIndex( count );
                comparePanel = new CutListPanel( design );
                comparePanel.mode = 2;
                tabPanels[12] = new PagePrinter( comparePanel );
                showCurrentView( true );
            }
        }
        else if (source == exportButton) {
            JFileChooser  filer = MainPanel.createSpreadsheetChooser( true );
            // An open dialog is used to pick the target file. Anything other than approval leaves
            // everything unchanged.
            int  outcome = filer.showOpenDialog( this );

            if (outcome == JFileChooser.APPROVE_OPTION) {
                File outputFile = filer.getSelectedFile();
                comparePanel.saveToFile( outputFile );
            }
        }
        else if (source == durabilityButton) {
            viewIndex = 14;
            // setDesign rebuilds the pages and may move viewIndex back to 0 when the current model
            // is not ready.
            setDesign( design );
            showCurrentView( true );
        }
        else if (source == fastenerRequestButton) {
            boolean  typical = analysisModel.isBlockMode();

            // Outside block mode, more than one component board is refused with the layered bottom
            // quanenor message. The same rule guards the durability request.
            if ( (! typical) & (1 < ComponentBoards.boardCount) ) {
                JOptionPane.showMessageDialog( null, unsupportedFeatureMessage.joinLines() );
                return;
            }

            // A null message means the fastener information is complete and the report can be
            // shown.
            String message = Durability.checkFastenerRequest( typical, Durability.fastenerInfo() );

            if (message == null) {
                viewIndex = 13;
                setDesign( design );
                showCurrentView( true );
            }
            else {
                int  answer = JOptionPane.showConfirmDialog( null,
                                                             fastenerPrompt.joinLines(),
                                                             Term.asIs("Fastener Request"),
                                                             JOptionPane.OK_CANCEL_OPTION,
                                                             JOptionPane.QUESTION_MESSAGE );
                // As with the durability request, only OK opens the details panel.
                if (answer != JOptionPane.OK_OPTION)
                   ;

                else
                   design.openDetailsPanel();
            }
        }
        else if (source == durabilityRequestButton) {
            boolean  typical = analysisModel.isBlockMode();

            if ( (! typical) & (1 < ComponentBoards.boardCount) ) {
                JOptionPane.showMessageDialog( null, unsupportedFeatureMessage.joinLines() );
                return;
            }

            // A design that fails validation stops the request here.
            if (analysisModel.validateDesign(true)) ;
            else
                return;

            DurabilityModel  model = Durability.currentModel;
            boolean  ready = false;

            if (model == null)
               ;
            else {
                model.load(design);
                ready = model.isReady(design);
            }

            if (ready) {
                // A ready model still needs a delivered price above zero. A price of 0 shows the
                // durability message and leaves the view unchanged.
                if (model.getDeliveredPrice() <= 0) {
                    JOptionPane.showMessageDialog( null, DurabilityModel.DurabilityMessages.text() );

                    return;
                }
            }
            else {
                int  answer = JOptionPane.showConfirmDialog( null,
                                                                   durabilityPrompt.joinLines(),
                                                                   Term.asIs("Durability Request"),
                                                                   JOptionPane.OK_CANCEL_OPTION,
                                                                   JOptionPane.QUESTION_MESSAGE );
                // Only OK opens the details panel; Cancel, or closing the dialog, skips it. Either
                // way the view is left unchanged.
                if (answer != JOptionPane.OK_OPTION)
                   ;

                else {
                    design.openDetailsPanel();
                }

                return;
            }

            // Reached only with a valid design, a ready model and a positive delivered price.
            viewIndex = 14;
            setDesign( design );
            showCurrentView( true );
        }
        else if (source == compareDamageButton) {
            // Opens the damage resistance comparison window with the design, the durability button
            // and centerPanel.
            new FastenerReportWindow( design, durabilityButton, centerPanel );
        }
    }


    /**
     * Creates eight white panels, each named LayoutPanel plus its index. Each gets one label
     * describing a thickness or stringer width change, or a combination of the two.
     */
    private void  initLayoutPanels() {
        for (int ii=0; ii<8; ii++) {
            layoutPanels.add( new JPanel() );
            layoutDescriptions.add( new JLabel() );
            layoutSizeLabels.add( new JLabel() );
            layoutNameLabels.add( new JLabel() );
        }

        for (int ii=0; ii<8; ii++) {
            ((JPanel) layoutPanels.get(ii)).setBackground( Color.WHITE );
            ((JPanel) layoutPanels.get(ii)).setName( "LayoutPanel" + ii );
        }

        ((JLabel) layoutDescriptions.get(0)).setText( "Increase Quanenor Thickness" );
        ((JLabel) layoutDescriptions.get(1)).setText( "Decrease Quanenor Thinkness" );
        ((JLabel) layoutDescriptions.get(2)).setText( "Increase Stringer Width" );
        ((JLabel) layoutDescriptions.get(3)).setText( "Decrease Stringer Width" );
        ((JLabel) layoutDescriptions.get(4)).setText( "Increase Quanenor Thickness and Increase Stringer Width" );
        ((JLabel) layoutDescriptions.get(5)).setText( "Increase Quanenor Thickness and Decrease Stringer Width" );
        ((JLabel) layoutDescriptions.get(6)).setText( "Decrease Quanenor Thickness and Increase Stringer Width" );
        ((JLabel) layoutDescriptions.get(7)).setText( "Decrease Quanenor Thickness and Decrease Stringer Width" );

        for (int ii=0; ii<8; ii++) {
            ((JPanel) layoutPanels.get(ii)).add( (Component) layoutDescriptions.get(ii) );
        }
    }


    /**
     * Wraps a component in a scroll pane that moves 21 pixels per vertical scroll unit. Every page
     * in this panel is shown through it.
     */
    public static JScrollPane
    wrapInScrollPane( JComponent  wrapper ) {
        JScrollPane  pane = new JScrollPane( wrapper );
        pane.getVerticalScrollBar().setUnitIncrement( 21 );
        return pane;
    }

}
