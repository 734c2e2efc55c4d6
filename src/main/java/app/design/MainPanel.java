/*
 * Builds the main window content and routes user actions. The constructor assembles the menus, a
 * header with three mode tabs and three clickable icons, and a content area. It registers this
 * panel as listener, so actionPerformed and mousePressed handle the clicks. Those handlers change
 * screens through setCurrentPanel and switchPanel, which track the shown screen in the static
 * currentPanel and rebuild contentPanel around it. One PalletDesigner in model is shared by the
 * screens, and its ready flag and current panel index decide in toggleView and showActivePanel
 * which screen comes next. Static chooser hosts, flags and texts are shared with other classes, so
 * a constructor must have run before the chooser helpers are used.
 */
package app.design;

import app.vellano.SectionModel;
import app.vellano.SimpleElasticPanel;
import app.vellano.WalledElasticPanel;
import app.lanbelor.LanbeLorState;
import app.lanbelor.EmptyLoad;
import app.lanbelor.GenericLoad;
import app.lanbelor.Load;
import app.chart.Factory;
import app.deck.MixedSkuViewPanel;
import app.deck.LoadLayoutPanel;
import app.deck.ViewBuilder;
import app.layout3.PackingPanel;
import app.deck.StyleKey;
import app.durability.DurabilityFileType;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.hardware.ChooserHost;
import app.hardware.SaveFile;
import app.layout2.SceneSampler;
import app.layout3.LoadLayoutPanel2;
import app.deck.PrintablePanel;
import app.layout3.TruckLoadPanel;
import app.license.ActivationManager;
import app.node.AnalysisView;
import app.node.ResultView;
import app.node.Tolerance;
import app.pallet.PalletConnectPanel;
import app.pallet.PalletPanel;
import app.pallet.PalmatePanel;
import app.pallet.Recalculator;
import app.pallet2.MessageTemplate;
import app.pallet2.Term;
import app.pallet2.TextLines;
import app.pallet2.TextPiece;
import app.pallet2.WidgetFactory;
import app.pallet3.BoardSettings;
import app.pallet3.PalletDesignPanel;
import app.pallet3.SpeciesPanel;
import app.stringer.BalanceOverlay;
import app.stringer.BlockLocationPanel;
import app.stringer.Durability;
import app.stringer.FastenerPanel;
import app.stringer.PalletScreen;
import app.stringer.PalletStylePanel;
import app.stringer.SolverAnalysisPanel;
import app.stringer.SolverChartPanel;
import app.stringer.SolverOutputPanel;
import app.stringer.SolverPanel;
import app.stringer.SolverSetupPanel;
import app.stringer.SolverTypePanel;
import app.stringer.StringerPanel;
import app.treatment.TreatmentDialog;
import app.ui.PalletReportPanel;
import app.ui.ShippingReportPanel;
import format2.UnitField;
import format2.Refreshable;
import layout2.BagPanel;
import layout2.BlockPanel;
import layout2.BoxPanel;
import layout2.BulkBagPanel;
import layout2.DesignSummaryPanel;
import layout2.DrumPanel;
import layout2.LanbeLorPanel;
import layout2.InterlockPanel;
import layout2.DegradationFactorsPanel;
import layout2.PackageMenu;
import layout2.PailPanel;
import layout2.RollCoilPanel;
import layout2.RpcPanel;
import layout2.StabilizerPanel;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Root panel of the application's main window. It builds the menu bar and the
 * header with the Packaging, Pallet and Shipping tabs, switches the content
 * panels and handles session files, the company logo and the exports.
 */
public final class MainPanel extends JPanel implements ActionListener, MouseListener, WindowListener {
    /**
     * Width and height of the outgoing content panel, taken the first time switchPanel sees it
     * with a positive size. It is filled only while it is still null, so it keeps that first size.
     */
    private int[] savedSize = null;
    /**
     * Set by loadStartupFlags only when enhancer.txt passes the signature check. The constructor
     * reads it to decide whether the stress, elastic pressure, beta and 2D analysis items join the
     * Tools menu, so it must be settled before the menus are built.
     */
    public static boolean enhancerEnabled = false;
    /**
     * Set by loadStartupFlags when vWood.text passes its signature check.
     */
    private static boolean woodMode = false;
    /**
     * Switched on by the Zero Beta Values item and off by Restore Beta Values. It is public and
     * static so that code outside this panel can read it.
     */
    public static boolean betaZeroed = false;
    /**
     * Design shared by every screen this panel builds. The New item replaces it with a fresh
     * instance, and replaces the start, view and report panels built on the old one at the same
     * time.
     */
    private PalletDesigner model;
    /**
     * Localizable texts for the logo confirmation dialog and the export warning. They are created
     * in the first static block.
     */
    private static Term logoPromptTitle;
    private static Term logoPickTitle;
    private static TextLines exportFailureMessage;
    /**
     * Public so the window can install it. The constructor fills it with File, Export, Options,
     * Tools and Help, in that order.
     */
    public JMenuBar menuBar = new JMenuBar();
    /**
     * The constructor creates the File, Edit, View, Tools and Help menus again, so these first
     * instances are replaced. Export and Options keep the instances made here.
     */
    private JMenu fileMenu = new JMenu("File");
    private JMenu exportMenu = new JMenu("Export");
    private JMenu editMenu = new JMenu("Edit");
    private JMenu viewMenu = new JMenu("View");
    private JMenu toolsMenu = new JMenu("Tools");
    private JMenu helpMenu = new JMenu("Help");
    private JMenu optionsMenu = new JMenu("Options");
    /**
     * Blank placeholders. The constructor replaces most of them with labelled items before
     * attaching listeners, and actionPerformed tells them apart by object identity.
     */
    private JMenuItem customSpeciesItem = new JMenuItem();
    private JMenuItem newItem = new JMenuItem();
    private JMenuItem openItem = new JMenuItem();
    private JMenuItem clearItem = new JMenuItem();
    private JMenuItem saveAsItem = new JMenuItem();
    private JMenuItem saveItem = new JMenuItem();
    private JMenuItem lastSavedItem = null;
    private JMenuItem dropTemplateItem = null;
    private JMenuItem setLogoItem = null;
    private JMenuItem setReportLogoItem = null;
    private JMenuItem exportPalmateItem = null;
    private JMenuItem exportPalletConnectItem = null;
    private JMenuItem exportPalletTrackItem = null;
    private JMenuItem setElasticItem = new JMenuItem();
    private JMenuItem simpleElasticItem = new JMenuItem();
    private JMenuItem walledElasticItem = new JMenuItem();
    private JMenuItem epFileItem = new JMenuItem();
    private JMenuItem designMtlItem = new JMenuItem();
    private JMenuItem designItem = new JMenuItem();
    private JMenuItem editCompanyItem = new JMenuItem();
    private JMenuItem palletSpecsWordItem = new JMenuItem();
    private JMenuItem dropTreatmentItem = new JMenuItem();
    private JMenuItem exitItem = new JMenuItem();
    private JMenuItem viewStressesItem = new JMenuItem("View Stresses");
    private JMenuItem analysis2DItem = new JMenuItem("2D Analysis");
    private JMenuItem undoItem = new JMenuItem();
    private JMenuItem redoItem = new JMenuItem();
    private JMenuItem summaryItem = new JMenuItem();
    private JMenuItem designPalletItem = new JMenuItem();
    /**
     * Set by Design a Pallet and cleared by finishLayoutSelection, which then falls through to
     * toggleView.
     */
    private boolean designPalletFlag = false;
    private JMenuItem designBoxItem = new JMenuItem();
    private JMenuItem designUnitLoadItem = new JMenuItem();
    /**
     * Set by Design a Unit Load. finishLayoutSelection then opens the load selection on the
     * Packaging tab instead of toggling the view. Each Tools item sets one of the two flags and
     * clears the other, so at most one is true right after such a choice.
     */
    private boolean unitLoadFlag = false;
    /**
     * Chooser hosts, one for each file type, rooted at the application data path. They are static
     * so other classes can use the create and register helpers, but they stay null until a
     * constructor builds them.
     */
    private static ChooserHost vellaNoChooser;
    private static ChooserHost mtlChooser;
    private static ChooserHost durChooser;
    public static ChooserHost spreadsheetChooser;
    private static ChooserHost imageChooser;
    private static ChooserHost exportChooser;
    /**
     * MTL editor registered through setOwnerPanel. switchPanel and showLayoutEditor either keep it
     * or ask it to save if dirty and then drop it.
     */
    private app.layout3.LoadLayoutPanel ownerPanel = null;
    private JMenuItem zeroBetaItem = null;
    private JMenuItem restoreBetaItem = null;
    private JMenuItem renewalItem = new JMenuItem("Enter Renewal Code");
    /**
     * Built from a static Term when the instance is created. The constructor later sets its text
     * again from the same Term.
     */
    private JMenuItem reduceButtedItem = WidgetFactory.createMenuItem(MainPanel.reduceButtedText);
    private JMenuItem userManualItem = new JMenuItem();
    private JSeparator fileSeparator;
    /**
     * Window that receives title updates. It is assigned only after the choosers have been built
     * in the constructor.
     */
    private SettingsStore frame;
    /**
     * Session part and MTL part of the window title, kept by setTitleSuffix. A null value leaves
     * that part out of the title.
     */
    private String sessionTitle = null;
    private String mtlTitle = null;
    private JPanel bottomPanel = new JPanel(new BorderLayout());
    /**
     * Set at the end of the constructor. New clears it while the model is rebuilt, and
     * showMessageOnce stays silent while it is false.
     */
    public static boolean initialized;
    /**
     * Last text shown by showMessageOnce. New and clearLastMessage reset it to empty, so the next
     * message shows even if it repeats.
     */
    private static String lastMessage;
    public static final Color panelColor;
    // Fill of a switched-on ToggleSwitch.
    public static final Color highlightColor;
    private static Color darkColor;
    /**
     * Screen shown in the content area. setCurrentPanel compares it by identity, so passing the
     * same instance again does nothing.
     */
    public static JPanel currentPanel;
    /**
     * While true, the next analyzeModel call attaches the orientation set instead of running the
     * analysis, then clears this flag. Start-up, Open, loading a template and the
     * company-information item set it.
     */
    private boolean newSession = true;
    private boolean dirtyFlag = false;
    private JPanel logoBar;
    private JPanel headerPanel;
    /**
     * Home screen built on model. toggleView returns here when the model is ready.
     */
    private HomePanel startPanel;
    /**
     * Layout view reused by openViewPanel and the view icon. Its printControls field being
     * non-null makes canLeaveEditor block actions and icon presses.
     */
    public LoadLayoutPanel viewPanel;
    // Builds the 3D views that the model puts into its reports.
    public ViewBuilder views = new ViewBuilder();
    private PalletReportPanel reportPanel = null;
    private JTextField pathField;
    private JButton loadButton;
    /**
     * Working directory with a trailing slash. The logo, tab icon and user manual paths are built
     * on it.
     */
    private String baseDir;
    /**
     * Last opened session. The first Save after an Open asks before overwriting it and then moves
     * it into saveFile.
     */
    private File openedFile;
    /**
     * Static record of the last session opened through the Open item.
     */
    public static File sessionFile;
    /**
     * Target of Save. It is null until Save As or a confirmed Save, and Open and New reset it to
     * null.
     */
    private File saveFile;
    private JPanel topPanel;
    private JPanel centerPanel;
    private JPanel contentPanel;
    /**
     * Static image set by loadLogo. It becomes null when reading fails.
     */
    public static BufferedImage companyLogo;
    private JLabel logoLabel;
    public static boolean logoSet;
    public static String version = "4.2.0w";
    /**
     * Static header title. loadStartupFlags changes its text in enhanced mode.
     */
    public static JLabel titleLabel;
    /**
     * The three mode tabs. mousePressed and updateTabs identify a tab by its index in this array.
     */
    private ModeTab[] tabs;
    /**
     * Header icons, indexed like tabLabels. selectTab swaps each label between its idle image and
     * its selected image.
     */
    private ImageIcon[] tabIconsIdle;
    private ImageIcon[] tabIconsSelected;
    private JLabel[] tabLabels;
    /**
     * Static application data folder that holds initFile.txt and userLogo.txt. ensureDataFolder
     * resolves it in the constructor.
     */
    public static File dataFolder;
    /**
     * Checked at the start of action and mouse handling. When it reports expiry, those handlers
     * return without doing anything.
     */
    private ActivationManager licensing;
    /**
     * Host of this panel. Several actions replace its whole content with another panel, and
     * refresh puts this panel back.
     */
    private JPanel container;
    /**
     * Byte signatures that loadStartupFlags compares with the content of the two flag files.
     */
    private static final byte[] enhancerSignature;
    private static final byte[] woodSignature;
    /**
     * Extension lists handed to the chooser hosts. The spreadsheet chooser gets two extensions;
     * the image and export choosers get an empty list.
     */
    private static final String[] importExtensions;
    private static final String[] emptyExtensions;

    /**
     * Builds the main panel: reads the startup flags, prepares the data folder
     * and the file choosers, assembles the menus, the header with its tabs and
     * the content area, and finally adds itself to the given container.
     *
     * @param frame the main application window, used for title updates
     * @param licensing activation manager checked before handling user actions
     * @param container panel that receives this main panel
     */
    public MainPanel(SettingsStore frame, ActivationManager licensing, JPanel container) {
    	// The licensing manager and container are stored first. frame stays null until the
    	// choosers exist.
    	this.licensing = licensing;
        this.container = container;
        fileSeparator = new JSeparator();
        this.frame = null;
        logoBar = new JPanel();
        headerPanel = new JPanel(new BorderLayout());
        pathField = new JTextField(20);
        loadButton = new JButton("Load File");

        // Resources are found relative to the working directory. The logo and tab icons load only
        // when the program runs from the folder that holds data/G3.
        baseDir = System.getProperty("user.dir") + "/";
        logoLabel = ImageLoader.loadLabel(baseDir + "data/G3/logo.png");
        
        tabs = new ModeTab[] {
                new ModeTab("Packaging"),
                new ModeTab("Pallet"),
                new ModeTab("Shipping"),
            };
        
        // Both icon arrays hold three entries and share their index with tabLabels. This matches
        // the loops that run to 3 here and in selectTab.
        tabIconsIdle = new ImageIcon[] {
                ImageLoader.loadIcon(baseDir + "data/G3/i_input_0.png"),
                ImageLoader.loadIcon(baseDir + "data/G3/i_view_0.png"),
                ImageLoader.loadIcon(baseDir + "data/G3/i_analyze_0.png"),
            };
        tabIconsSelected = new ImageIcon[] {
                ImageLoader.loadIcon(baseDir + "data/G3/i_input_1.png"),
                ImageLoader.loadIcon(baseDir + "data/G3/i_view_1.png"),
                ImageLoader.loadIcon(baseDir + "data/G3/i_analyze_1.png"),
            };
        tabLabels = new JLabel[3];
        topPanel = new JPanel();
        centerPanel = new JPanel();
        contentPanel = new JPanel();
        
        // Determine if enhanced mode is enabled for current installation
        try {
			// This must run before the menus are built, because enhancerEnabled decides which
			// Tools items are added further down. An IOException is only printed and leaves the
			// flags as they were.
			loadStartupFlags();
        } catch (IOException ex) {
        	ex.printStackTrace();
        }
        // Label 0 starts with its selected icon and the others start idle. Each label sends its
        // presses to mousePressed.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                tabLabels[0] = new JLabel(tabIconsSelected[0]);
            }
            else {
                tabLabels[i] = new JLabel(tabIconsIdle[i]);
            }
            tabLabels[i].addMouseListener(this);
        }

        // Establish the base data folder and ensure it exists
        dataFolder = new File(LoadScreenHelper.appDataPath);
        // ensureDataFolder is called until it returns a directory. It may redirect
        // LoadScreenHelper.appDataPath, so the path is read again on each round, and the choosers
        // below start in the resolved folder.
        while (!(dataFolder = ensureDataFolder(LoadScreenHelper.appDataPath)).isDirectory()) {}

	    // Create specialized file choosers for different file types
	    try {        	
            // The choosers are built in this order. An IOException is only printed, and leaves the
            // failing chooser and the ones after it unset.
            vellaNoChooser = new ChooserHost(
            		LoadScreenHelper.appDataPath,
            		"BL", 
            		"BL", 
            		vellaNoFilterText.getLabel()
            		  ); 
            mtlChooser = new ChooserHost(
            		LoadScreenHelper.appDataPath,
            		"MTL", 
            		"MTL", 
            		TruckLoadPanel.MTL_FILE_TYPE.filter()); 
            durChooser = new ChooserHost(
            		LoadScreenHelper.appDataPath, 
            		"dur",
            		"dur",
            		DurabilityFileType.FILE_TYPE.filter()); 
            spreadsheetChooser = new ChooserHost(
            		LoadScreenHelper.appDataPath,
        			"xls",
        			importExtensions,
            		"cut list spreadsheets"); 
            imageChooser = new ChooserHost(
            		LoadScreenHelper.appDataPath,
        			"images", 
        			emptyExtensions,
            		"images"); 
            exportChooser = new ChooserHost(
            		LoadScreenHelper.appDataPath,
        			"export",
        			emptyExtensions,
            		"export"); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The window is assigned only here, so title updates can happen only after the choosers
		// have been created.
		this.frame = frame;
        reduceButtedItem.setText(reduceButtedText.getLabel());
        SpeciesPanel.clearCache();
        // The model needs this panel, and the start, view and report panels need the model, so
        // they are built in this order.
        model = new PalletDesigner(this);

        startPanel = new HomePanel(model);
        // currentPanel is set directly, without setCurrentPanel, so no switch happens yet.
        // contentPanel receives the start panel at the end of the constructor.
        MainPanel.currentPanel = startPanel;
        viewPanel = new LoadLayoutPanel(model);
        reportPanel = new PalletReportPanel(model);
        // These menus are made again, replacing the field instances. Only the instances made here
        // reach the bar.
        fileMenu = new JMenu("File");
        editMenu = new JMenu("Edit");
        viewMenu = new JMenu("View");
        toolsMenu = new JMenu("Tools");
        menuBar.add(fileMenu);
        menuBar.add(exportMenu);
        menuBar.add(optionsMenu);
        helpMenu = new JMenu("Help");
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);

        newItem = new JMenuItem("New");
        fileMenu.add(newItem);
        newItem.addActionListener(this);

        openItem = new JMenuItem("Open");
        fileMenu.add(openItem);
        // Open also gets an action command, but actionPerformed recognises it by its source.
        openItem.setActionCommand("Open");
        openItem.addActionListener(this);

        clearItem = new JMenuItem("Clear all except pallet.");

        fileMenu.add(clearItem);
        clearItem.addActionListener(this);

        fileMenu.add(fileSeparator);

        saveAsItem = new JMenuItem("Save As...");
        fileMenu.add(saveAsItem);
        saveAsItem.addActionListener(this);

        saveItem = new JMenuItem("Save");
        fileMenu.add(saveItem);
        saveItem.addActionListener(this);
        
        lastSavedItem = new JMenuItem("Start with Last Saved File");
        fileMenu.add(lastSavedItem);
        lastSavedItem.addActionListener(this);
        
        // This item is added only when initFile.txt already exists at start-up. Choosing it
        // deletes that file, but the item stays in the menu.
        dropTemplateItem = new JMenuItem("Drop Use of Template File");
        dropTemplateItem.addActionListener(this);
        File templateFile;
        if ((templateFile = new File(dataFolder.getAbsoluteFile() + File.separator + "initFile.txt")).exists()) {
            fileMenu.add(dropTemplateItem);
        }

        setLogoItem = new JMenuItem("Set Company Logo");
        optionsMenu.add(setLogoItem);
        setLogoItem.addActionListener(this);
        
        setReportLogoItem = new JMenuItem("Set Default Report Logo");
        optionsMenu.add(setReportLogoItem);
        setReportLogoItem.addActionListener(this);
        
        setElasticItem = new JMenuItem("Set Elastic File");
        setElasticItem.addActionListener(this);
        
        epFileItem = new JMenuItem(".EP File with .BL prefix");
        epFileItem.addActionListener(this);

        fileMenu.add(new JSeparator());
        
        palletSpecsWordItem = new JMenuItem("Pallet Specs to MS Word");
        fileMenu.add(palletSpecsWordItem);
        palletSpecsWordItem.addActionListener(this);
        
        exportPalmateItem = new JMenuItem("Export to PalMate ERP");
        exportMenu.add(exportPalmateItem);
        exportPalmateItem.addActionListener(this);
        
        exportPalletConnectItem = new JMenuItem("Export to Pallet Connect");
        exportMenu.add(exportPalletConnectItem);
        exportPalletConnectItem.addActionListener(this);
        
        exportPalletTrackItem = new JMenuItem("Export to Pallet Track");
        exportMenu.add(exportPalletTrackItem);
        exportPalletTrackItem.addActionListener(this);
        
        dropTreatmentItem = new JMenuItem("Drop Treatment Code");
        fileMenu.add(dropTreatmentItem);
        dropTreatmentItem.addActionListener(this);
        
        fileMenu.add(new JSeparator());

        editCompanyItem = new JMenuItem("Edit Company Information");
        editCompanyItem.addActionListener(this);
        fileMenu.add(editCompanyItem);
        
        fileMenu.add(new JSeparator());

        exitItem = new JMenuItem("Exit");
        fileMenu.add(exitItem);
        exitItem.addActionListener(this);

        undoItem = new JMenuItem("Undo");
        editMenu.add(undoItem);
        undoItem.addActionListener(this);

        redoItem = new JMenuItem("Redo");
        editMenu.add(redoItem);
        redoItem.addActionListener(this);

        summaryItem = new JMenuItem("Summary");
        viewMenu.add(summaryItem);
        summaryItem.addActionListener(this);

        designPalletItem = new JMenuItem("Design a Pallet");
        toolsMenu.add(designPalletItem);
        designPalletItem.addActionListener(this);

        designBoxItem = new JMenuItem("Design a Box");
        toolsMenu.add(designBoxItem);
        designBoxItem.addActionListener(this);

        designUnitLoadItem = new JMenuItem("Design a Unit Load");
        toolsMenu.add(designUnitLoadItem);
        designUnitLoadItem.addActionListener(this);
        
        // The beta items are always created, but they are added and given listeners only in
        // enhanced mode.
        zeroBetaItem = new JMenuItem("Zero Beta Values");
        restoreBetaItem = new JMenuItem("Restore Beta Values");

        customSpeciesItem = new JMenuItem(customSpeciesText.getLabel());
        toolsMenu.add(customSpeciesItem);
        customSpeciesItem.addActionListener(this);

        // Extra analysis tools appear only when the enhancer flag matched during loadStartupFlags.
        if (enhancerEnabled) {
            toolsMenu.add(viewStressesItem);
            viewStressesItem.addActionListener(this);
            
            simpleElasticItem = new JMenuItem("Simple Elastic Pressure");
            toolsMenu.add(simpleElasticItem);
            simpleElasticItem.addActionListener(this);

            walledElasticItem = new JMenuItem("Walled Elastic Pressure");
            toolsMenu.add(walledElasticItem);
            walledElasticItem.addActionListener(this);

            toolsMenu.add(zeroBetaItem);
            zeroBetaItem.addActionListener(this);
            
            toolsMenu.add(restoreBetaItem);
            restoreBetaItem.addActionListener(this);

            toolsMenu.add(analysis2DItem);
            analysis2DItem.addActionListener(this);
        }

        designMtlItem = new JMenuItem("Design MTL");
        toolsMenu.add(designMtlItem);
        designMtlItem.addActionListener(this);

        optionsMenu.add(renewalItem);
        renewalItem.addActionListener(this);

        optionsMenu.add(reduceButtedItem);
        reduceButtedItem.addActionListener(this);

        userManualItem = new JMenuItem("User Manual");
        helpMenu.add(userManualItem);
        userManualItem.addActionListener(this);

        try {
            // The Metal look and feel is requested after the menu items exist. Each failure is
            // only printed, and the current look stays.
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        }
        catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (InstantiationException ex) {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }
        // Near-transparent black with alpha 1 out of 255. The header's blue shows through the tab
        // strip and the icon bar.
        Color transparent = new Color(0, 0, 0, 1);
        JPanel transparentPanel = new JPanel();
        transparentPanel.setBackground(transparent);
        titleLabel.setFont(FontFactory.createFont("Copperplate Gothic Light", FontFactory.fontStyle, 32));
        titleLabel.setForeground(Color.WHITE); 
        headerPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        headerPanel.setBackground(Color.BLUE);
        logoBar.setBackground(transparent);
        logoBar.setLayout(new BoxLayout(logoBar, BoxLayout.X_AXIS));
        // The leading glue pushes the three icons to the right edge of their bar.
        logoBar.add(Box.createHorizontalGlue());
        for (int i = 0; i < tabLabels.length; i++) {
            logoBar.add(tabLabels[i]);            
        } 
        // Title row: logo, title, stretching glue, then the icon bar on the far right.
        Box titleBox = Box.createHorizontalBox();
        titleBox.add(logoLabel);
        titleBox.add(titleLabel);
        titleBox.add(Box.createHorizontalGlue());
        titleBox.add(logoBar);
        headerPanel.add(titleBox, BorderLayout.NORTH);
        // The first icon is highlighted, and toggleView picks a starting screen from the model's
        // ready flag, before the tab strip and content area exist.
        selectTab(0);
        toggleView();
        JPanel tabPanel = new JPanel();
        tabPanel.setBackground(transparent);
        for (int j = 0; j < tabs.length; j++) {
            tabPanel.add(tabs[j]);
            // Tab presses go to mousePressed, which handles them before it looks at the icons.
            tabs[j].addMouseListener(this);
        }
        topPanel.setBackground(MainPanel.darkColor);
        topPanel.setLayout(new BorderLayout());
        topPanel.setPreferredSize(Sizes.dimension(500, 30));
        topPanel.add(tabPanel, BorderLayout.WEST);
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(contentPanel, BorderLayout.CENTER);
        JPanel bodyPanel = new JPanel(new BorderLayout());
        // 0.91764706 is 234/255, the same grey as panelColor.
        bodyPanel.setBackground(new Color(0.91764706f, 0.91764706f, 0.91764706f));
        bodyPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        bodyPanel.add(topPanel, BorderLayout.NORTH);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBackground(MainPanel.panelColor);
        contentPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        bodyPanel.add(contentPanel, BorderLayout.CENTER);
        headerPanel.add(bodyPanel, BorderLayout.CENTER);
        pathField.addActionListener(this);
        pathField.requestFocus();
        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.CENTER);
        SaveFile.resetAll();
        // Three-column grid: US field, vertical divider, metric field. Each cell fills its space
        // with 5 pixel top and bottom insets.
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel unitPanel = new JPanel(new GridBagLayout());
        unitPanel.setPreferredSize(Sizes.dimension(130, 30));
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(5, 0, 5, 0);
        constraints.gridx = 0;
        constraints.gridy = 0;
        unitPanel.add(UnitField.usSystem, constraints);
        constraints.gridx = 1;
        // A vertical separator gives an upright divider between the US field
        // in column 0 and the metric field in column 2.
        unitPanel.add(new JSeparator(JSeparator.VERTICAL), constraints);
        constraints.gridx = 2;
        unitPanel.add(UnitField.metricSystem, constraints);
        bottomPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        bottomPanel.add(LoadScreenHelper.copyrightLabel, BorderLayout.WEST);
        bottomPanel.add(unitPanel, BorderLayout.EAST);
        
        // The content area starts with the bottom strip in the south and the start panel in the
        // centre, matching currentPanel set earlier.
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);   
        contentPanel.add(startPanel, BorderLayout.CENTER);
        UnitField.setMainPanel(this);
        // Marked initialized before the panel joins its container, which lets showMessageOnce show
        // dialogs from here on.
        MainPanel.initialized = true;
        this.container.add(this, BorderLayout.CENTER);
    }
    
    /**
     * Reads the enhancer and wood flag files from the working directory.
     * 
     * Each file's bytes are compared with a known signature; a match enables
     * the respective mode. With enhanced mode the title label is changed.
     *    
     * @throws IOException when a flag file can not be read
     */    
    private static void loadStartupFlags() throws IOException {
        File enhancerFile = new File("./enhancer.txt");
        if (enhancerFile.exists()) {
            DataStream data = new DataStream(enhancerFile);
            // The buffer is one byte longer than the signature. Only a read count equal to the
            // signature length goes on to the byte comparison.
            byte[] signature = new byte[enhancerSignature.length + 1];
            int read = data.readInto(signature);
            if (read == enhancerSignature.length) {
                enhancerEnabled = true;
                // The flag starts true and is and-ed with each byte comparison. It stays true only
                // if every byte matches, and one mismatch clears it.
                for (int i = 0; i < read; i++) {
                    enhancerEnabled &= enhancerSignature[i] == signature[i]; 
                }
            }
            data.close();
            // Only a matching enhancer file changes the header title, to the enhanced text with
            // the version.
            if(enhancerEnabled) {
                titleLabel.setText("Enhanced BL " + version);
            }
       }
        // The wood flag file is checked with the same spare-byte buffer and the same byte-by-byte
        // and-ing.
        File woodFile = new File("./vWood.text");
        if (woodFile.exists()) {
            DataStream data = new DataStream(woodFile);
            byte[] signature = new byte[woodSignature.length + 1];
            int read = data.readInto(signature);
            if (read == enhancerSignature.length) {
                woodMode = true;
                for (int i = 0; i < read; i++) {
                    woodMode &= woodSignature[i] == signature[i]; 
                }
            }
            data.close();
        }
    }

    /**
     * Puts this panel back as the only content of the container.
     */
    public final void refresh() {
        // Undoes the removeAll and add done by actions that show another panel in the container in
        // place of this one.
        this.container.removeAll();
        this.container.add(this, BorderLayout.CENTER);
        this.container.updateUI();
    }
    
    /**
	 * Makes sure the data folder exists. A file blocking the path is renamed;
	 * if the folder can not be created, the user's folder under C:\Users is used.
     */
    private File ensureDataFolder(String dataPath) {
        System.out.println("default folder = " + dataPath);
            File dataFolder;
            // An existing directory is returned at once. An existing plain file at the path is
            // moved aside.
            if ((dataFolder = new File(dataPath)).exists()) {
                if (!dataFolder.isDirectory()) {
                    // Suffixes .rename1, .rename2 and so on are tried until one is free or 45 is
                    // reached. Example: if .rename1 and .rename2 exist, the file becomes .rename3.
                    int count = 0;
                    File renamed = null;
                    while ((renamed = new File(dataPath + ".rename" + ++count)).exists() && count < 45) {
                    }
                    dataFolder.renameTo(renamed);
                    // Once the plain file has moved, the original path is free, so a folder is
                    // made there and the dialog reports the new name.
                    if (!(dataFolder = new File(dataPath)).exists()) {
                        dataFolder.mkdir();
                    }
                    JOptionPane.showMessageDialog(null, "The name of the file located at " + dataPath + "\n has been changed to " + renamed.getName());
                }
                else {
                    return dataFolder;
                }
            }
            else {
                dataFolder.mkdir();
                // If mkdir did not produce a folder, a folder is looked for under C:\Users
                // instead.
                if (!dataFolder.isDirectory()) {
                    System.out.println("Unable to create " + dataPath);
                    String userName;
                    int index;
                    // With a '$' in the path, the part before the last '$' is cut, and its last
                    // backslash segment is the user name. Example: D:\Home\demo$cfg gives demo.
                    // Without a '$', the last segment of user.home is used.
                    if ((index = dataPath.lastIndexOf("$")) >= 0) {
                        String name = dataPath.substring(0, index);
                        int lastSlash = name.lastIndexOf("\\");
                        userName = name.substring(lastSlash + 1);
                    }
                    else {
                        String homeFolder = System.getProperty("user.home");
                        int lastSlash = homeFolder.lastIndexOf("\\");
                        userName = homeFolder.substring(lastSlash + 1);
                    }
                    String root;
                    // checkFolder ends the program if C:\Users is missing or is not a folder.
                    checkFolder(root = "C:\\Users");
                    File[] folders = (dataFolder = new File(root)).listFiles();
                    boolean found = false;
                    for (int i = 0; i < folders.length; i++) {
                        String name = folders[i].getName();
                        System.out.println("Found user " + name);
                        if (name.equals(userName)) {
                            // Setting i to the length ends the scan after the first folder with a
                            // matching name.
                            i = folders.length;
                            found = true;
                            root = root + "\\" + name;
                            checkFolder(root);
                            // The application data path is redirected to a fixed subfolder of the
                            // matching user folder. The constructor's loop reads this new path on
                            // its next call.
                            LoadScreenHelper.appDataPath = root + "\\Best Load";
                            if ((dataFolder = new File(LoadScreenHelper.appDataPath)).exists()) {
                                checkFolder(root);
                            }
                            else {
                                dataFolder.mkdir();
                                checkFolder(root);
                            }
                        }
                    }
                    // With no user folder matching the name, the program ends with a message.
                    if (!found) {
                        fatalError("Could not find folder for " + userName);
                    }
                }
            }
            // The result is the requested folder, a folder made in its place, or the subfolder
            // under the matching user folder.
            return dataFolder;
        }
    
    /**
     * Checks that the given path is an existing folder; otherwise a fatal
     * error is raised.
     * 
     * @param path path of the folder to check
     */    
    private void checkFolder(String path) {
        File file;
        if (!(file = new File(path)).exists()) {
            fatalError("java could not find " + path);
        }
        else if (!file.isDirectory()) {
            fatalError(path + " is not being seen as a folder.");
        }
        else {
            // Success is only logged to standard output.
            System.out.println(path + " exists as a folder");
        }
    }

    /**
     * Shows the message to the user and terminates the application.
     * 
     * @param message error to display
     */    
    private static void fatalError(String message) {
        JOptionPane.showMessageDialog(null, message);
        // Exit status -1 stops the JVM as soon as the dialog closes, so callers do not continue
        // past this call.
        System.exit(-1);
    }

    /**
     * Stores the MTL editor that is currently open.
     */    
    public final void setOwnerPanel(app.layout3.LoadLayoutPanel ownerPanel) {
        this.ownerPanel = ownerPanel;
    }

    /**
     * Creates a file chooser for Best Load (.BL) session files.
     * 
     * @param forSave whether the chooser is labelled for saving instead of opening
     * @return chooser configured for .BL files
     */    
    public static JFileChooser createBlChooser(boolean forSave) {
        JFileChooser answer;
        if (forSave) {
            answer = vellaNoChooser.createChooser(saveText.getLabel());
        }
        else {
            answer = vellaNoChooser.createChooser(openText.getLabel());
        }
        return answer;
    }

    /**
     * Adds the file to the .BL chooser host. acceptBlFile does the same for an opened file with a
     * .BL name.
     */
    public static void registerBl(File f) {
        vellaNoChooser.addFile(f);
    }

    /**
     * Creates a file chooser for export files, labelled for saving.
     */    
    public static JFileChooser createExportChooser(boolean forSave) {
        return exportChooser.createChooser(saveText.getLabel());
    }

    /**
     * Adds the file to the export chooser host. Like the other register helpers, it needs the
     * constructor to have created its host.
     */
    public static void registerExport(File f) {
        exportChooser.addFile(f);
    }

	/**
	 * Creates a file chooser for image files, labelled for opening.
	 */	
    public static JFileChooser createImageChooser(boolean forSave) {
        return imageChooser.createChooser(openText.getLabel());
    }

    /**
     * Adds the file to the image chooser host.
     */
    public static void registerImage(File f) {
        imageChooser.addFile(f);
    }

    /**
     * Creates a file chooser for cut list spreadsheet files, labelled for saving.
     */    
    public static JFileChooser createSpreadsheetChooser(boolean forSave) {
        return spreadsheetChooser.createChooser(saveText.getLabel());
    }

    /**
     * Adds the file to the spreadsheet chooser host. Unlike the other hosts, this one is public
     * and can also be reached directly.
     */
    public static void registerSpreadsheet(File f) {
        spreadsheetChooser.addFile(f);
    }

    /**
     * Chooser for durability files, labelled for saving or for opening as asked.
     */
    public static JFileChooser createDurChooser(boolean forSave) {
        JFileChooser answer;
        if (forSave) {
            answer = durChooser.createChooser(saveText.getLabel());
        }
        else {
            answer = durChooser.createChooser(openText.getLabel());
        }
        return answer;
    }

    /**
     * Adds the file to the durability chooser host.
     */
    public static void registerDur(File f) {
        durChooser.addFile(f);
    }

    /**
     * Chooser for MTL files, labelled for saving or for opening as asked.
     */
    public static JFileChooser createMtlChooser(boolean forSave) {
        JFileChooser answer;
        if (forSave) {
            answer = mtlChooser.createChooser(saveText.getLabel());
        }
        else {
            answer = mtlChooser.createChooser(openText.getLabel());
        }
        return answer;
    }

    /**
     * Adds the file to the MTL chooser host.
     */
    public static void registerMtl(File f) {
        mtlChooser.addFile(f);
    }
    
    /**
     * Handles the menu items and the other registered action sources.
     */    
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Nothing happens while custom layout editing is open; canLeaveEditor shows the message.
        // The licence is checked after that, and when it has expired the action is dropped with
        // only a console line.
        if (canLeaveEditor()) {
            Object source = e.getSource();
            if (this.licensing.isExpired()) {
                System.out.println("admin time is up");
                return;
            }
            String command = e.getActionCommand();
            // Presses on the load button end here with no effect.
            if (source == this.loadButton) {
                return;
            }
            else if (source == this.clearItem) {
                // Clearing keeps the pallet: only the model's layout is dropped, and the start
                // panel is shown.
                this.model.setLayout(null);
                setCurrentPanel(true, startPanel);
                return;
            }
            else if (source == this.openItem) {
                // Unsaved work is offered for saving before the chooser appears.
                this.confirmExit();
                JFileChooser chooser = createBlChooser(false);
                int returnVal = chooser.showOpenDialog(new JFrame());
                // Any result other than APPROVE_OPTION and CANCEL_OPTION (ERROR_OPTION) is reported as
                // an invalid file.
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    this.openedFile = chooser.getSelectedFile();
                    // Only names ending in .BL, in any letter case, are loaded. An accepted name
                    // is also added to the chooser's list.
                    if (acceptBlFile(true, this.openedFile)) {
                        // newSession is set so that the next analysis attaches the orientation set
                        // first.
                        this.newSession = true;
                        try {
                            DataStream inFile = new DataStream(this.openedFile);
                            this.model.loadDesign(this.openedFile, inFile);
                            // updateTabs(-1) enables the tabs that the loaded state allows and
                            // marks none as selected.
                            this.updateTabs(-1);
                            this.startPanel.setDesigner(this.model);
                            sessionFile = this.openedFile;
                            setCurrentPanel(true, startPanel);
                        }
                        catch (IOException ex) {
                            JOptionPane.showMessageDialog(null, "Failure when working with file\n" + this.openedFile.getAbsolutePath());
                            ex.printStackTrace();
                        }
                        // After both a successful load and a read failure, saveFile is cleared, so
                        // the next Save asks about overwriting the opened file.
                        UIManager.put("FileChooser.readOnly", false);
                        this.saveFile = null;
                    }
                    else {
                        this.openedFile = null;
                        JOptionPane.showMessageDialog(null, "All " + LoadScreenHelper.appTitle + " files end with .BL");
                    }
                }
                else if (returnVal == JFileChooser.CANCEL_OPTION) {
                }
                else {
                    JOptionPane.showMessageDialog(null, "Invalid File");
                }
                return;
                
            }
            else if (source == this.saveAsItem) {
                this.saveAs();
            }
            else if (source == this.saveItem) {
                // First Save after Open: the dialog is OK/Cancel (2) with a question icon (3).
                // Only OK (0) turns the opened file into saveFile; Cancel or a closed dialog
                // keeps saveFile null and skips writing.
                if (this.saveFile == null) {
                    if (this.openedFile != null) {
                        int n = JOptionPane.showConfirmDialog(null, "Overwrite existing file?", "Confirm Overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (n == JOptionPane.OK_OPTION) {
                            this.saveFile = this.openedFile;
                            this.openedFile = null;
                        }
                    }
                    else {
                        // With no opened file, Save lets the user choose a file. A null result
                        // skips writing.
                        this.saveFile = this.chooseSaveFile();
                    }
                }
                if (this.saveFile != null) {
                    this.writeSession();
                }
            }
            else if (source == this.lastSavedItem) {
                File templateFile;
                // A template can only be set once something has been saved in this session,
                // because saveFile's path is what gets written.
                if (this.saveFile != null) {
                    templateFile = new File(dataFolder.getAbsoluteFile() + File.separator + "initFile.txt");
                    int n = JOptionPane.showConfirmDialog(null, "When a template file is set,"
                            + " each time you start " + LoadScreenHelper.appTitle + " it will automatically load a file.\n"
                            + "This is helpful for setting a non-standard folder to use when saving session files"
                            + " and for setting your company information.\n"
                            + "Template starting of " + LoadScreenHelper.appTitle + " can be cancelled by deleting"
                            + " the file " + templateFile + "\n"
                            + "Are you certain that you want to use " + this.saveFile.getAbsolutePath()
                            + " as your template file?", "Setting A Template File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (n == JOptionPane.OK_OPTION) {
                        BufferedWriter out;
                        try {
                            // The template is one line, the absolute path of the saved session.
                            // loadInitialFile reads it back at the next start.
                            out = new BufferedWriter(new FileWriter(templateFile));
                            out.write(this.saveFile.getAbsolutePath());
                            out.newLine();
                            out.close();
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else {
                    JOptionPane.showMessageDialog(null, "The \"Set Template File\" option only functions after a file has been saved during a session.");
                }
            }
            else if (source == this.customSpeciesItem) {
                // The species editor replaces everything in the container, this panel included.
                this.container.removeAll();
                this.container.add(new SpeciesPanel(this.model, this));
                this.container.updateUI();
            }
            else if (source == this.dropTemplateItem) {
                File f = new File(dataFolder.getAbsoluteFile() + File.separator + "initFile.txt");
                f.delete();
            }
            else if (source == this.setLogoItem) {
                try {
                    // A save dialog is used to pick the logo, so a typed name for a missing file
                    // is accepted and then reported as missing.
                    JFileChooser fc = new JFileChooser(LoadScreenHelper.appDataPath);
                    int n = fc.showSaveDialog(new JFrame());
                    if (n == JFileChooser.APPROVE_OPTION) {
                        File file = fc.getSelectedFile();
                        File sample = file;
                        boolean reload = false;
                        // An existing file is previewed under a localized question, and only Yes
                        // loads it.
                        if (sample.exists()) {
                            JPanel panel = new JPanel();
                            Box row1 = null;
                            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                            ImageIcon icon = ImageLoader.loadIcon(sample.getAbsolutePath());
                            JLabel imageLabel = new JLabel();
                            imageLabel.setIcon(icon);
                            panel.add(imageLabel);
                            row1 = Box.createHorizontalBox();
                            row1.add(Box.createHorizontalGlue());
                            row1.add(new JLabel(logoPromptTitle.getLabel()));
                            row1.add(Box.createHorizontalGlue());
                            panel.add(row1);
                            // Only Yes loads the image.
                            n = JOptionPane.showConfirmDialog(null, panel, logoPickTitle.getLabel(), JOptionPane.YES_NO_OPTION);
                            if (n == JOptionPane.YES_OPTION) {
                                reload = MainPanel.loadLogo(sample);
                            }
                        }
                        else {
                            JOptionPane.showMessageDialog(null, sample.getAbsoluteFile() + " does not exists.");
                        }
                        // After a confirmed load, the path goes into userLogo.txt and loadUserLogo
                        // reads it back, which loads the image a second time.
                        if (reload) {
                            BufferedWriter out = null;
                            File logoPathFile = new File(dataFolder.getAbsoluteFile() + File.separator + "userLogo.txt");
                            out = new BufferedWriter(new FileWriter(logoPathFile));
                            out.write(file.getAbsolutePath());
                            out.newLine();
                            out.close();
                            this.loadUserLogo();
                        }
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            else if (source == this.setReportLogoItem) {
            	// Without userLogo.txt, later calls of loadUserLogo fall back to the default logo.
            	// The default is also loaded right away.
            	File logoPathFile = new File(dataFolder.getAbsoluteFile() + File.separator + "userLogo.txt");
            	logoPathFile.delete();
                loadLogo(new File(this.baseDir + "data/G3/logo.png"));
                return;
            }
            else if (source == this.exportPalmateItem) {
                // This export and the third one run only after canExport accepts the pallet.
                if (this.canExport()) {
                    this.container.removeAll();
                    this.container.add(new PalmatePanel(this.model, this));
                    this.container.updateUI();
                    return;
                }
            }
            else if (source == this.exportPalletConnectItem) {
                // Unlike the other two exports, this one makes no canExport check. The panel
                // replaces the whole container.
                this.container.removeAll();
                try {
                    this.container.add(new PalletConnectPanel(this.model, this));
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                this.container.updateUI();
                return;
            }
            else if (source == this.exportPalletTrackItem) {
                if (this.canExport()) {
                    this.container.removeAll();
                    try {
                        this.container.add(new PalletPanel(this.model, this));
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    this.container.updateUI();
                    return;
                }
            }
            else if (source == this.viewStressesItem) {
                ResultView outputView;
                // A fresh ResultView becomes the model's reporter before runAnalysis, and the same
                // view is then handed to the contour panel.
                this.model.reporter = outputView = new ResultView(this.model.isCopyMode());
                this.model.runAnalysis();
                Tolerance contour = new Tolerance(outputView, this);
                this.container.removeAll();
                this.container.add(contour, BorderLayout.CENTER);
                this.container.updateUI();
            }
            else if (source == this.analysis2DItem) {
                ResultView outputView;
                // Same sequence as the stress view, but the 2D analysis view gets both the model
                // and the result view.
                this.model.reporter = outputView = new ResultView(this.model.isCopyMode());
                this.model.runAnalysis();
                AnalysisView windows2D = new AnalysisView(this.model, outputView, this);
                this.container.removeAll();
                this.container.add(windows2D, BorderLayout.CENTER);
                this.container.updateUI();
            }
            else if (source == this.simpleElasticItem) {
                SectionModel[] stress;
                // When getElasticLayers returns null it has already told the user why, so nothing
                // more is shown.
                if ((stress = this.getElasticLayers()) != null) {
                    SimpleElasticPanel graph = new SimpleElasticPanel(AnalysisSettings.getInstance(), this, stress);
                    this.showPanel(graph);
                }
                return;
            }
            else if (source == this.walledElasticItem) {
                SectionModel[] stress;
                // Only a box load has the walls this screen works from.
                if (this.model.getWallLayout() != null && (stress = this.getElasticLayers()) != null) {
                    WalledElasticPanel graph = new WalledElasticPanel(this.model.getWallLayout(),
                                        AnalysisSettings.getInstance(), this, stress);
                    this.showPanel(graph);
                }
                return;
            }
            else if (source == this.zeroBetaItem) {
                betaZeroed = true;
                return;
            }
            else if (source == this.restoreBetaItem) {
                betaZeroed = false;
                return;
            }
            else if (source == this.designMtlItem) {
                // Clearing ready before the editor opens means a later toggleView shows the panel
                // for the model's index rather than the start panel.
                this.model.ready = false;
                this.showLayoutEditor();
                return;
            }
            else if (source == this.designItem) {
                // The Shipping tab is marked. An open MTL editor is asked to save if dirty and is
                // dropped before a new truck load panel is shown.
                this.updateTabs(2);
                if (this.ownerPanel != null) {
                    this.ownerPanel.promptSaveIfDirty();
                    this.ownerPanel = null;
                }
                this.setCurrentPanel(true, new TruckLoadPanel(this.model, this));
                return;
            }
            else if (source == this.palletSpecsWordItem) {
                // The report file is asked for only when the pallet specs are complete.
                if (!this.model.getStackingState().isComplete()) {
                    JOptionPane.showMessageDialog(null, "Pallet Specifications are not complete.");
                }
                else {
                    File file;
                    if ((file = this.chooseSaveFile()) != null) {
                        // The report panel is bound to the model and an analysis is requested
                        // before the report is written. In a new session, analyzeModel attaches
                        // the orientation set instead of analysing.
                        this.reportPanel.bindDesign(this.model);
                        this.analyzeModel();
                        try {
                            this.reportPanel.loadFile(file);
                        }
                        catch (java.io.UncheckedIOException ex) {
                            JOptionPane.showMessageDialog(null, "Encountered problems writing data:\n" +
                                    ex.getCause().getMessage());
                            ex.printStackTrace();
                        }
                    }
                }
            }
            else {
                if (source == dropTreatmentItem) {
                    new TreatmentDialog(TreatmentDialog.getOwner(), null);
                    return;
                }
                if (source == designPalletItem) {
                     // The pallet flag is set and the unit-load flag cleared, so
                     // finishLayoutSelection later falls through to toggleView.
                     this.unitLoadFlag = false;
                     this.designPalletFlag = true;
                     this.setCurrentPanel(true, new PalletScreen(this.model));
                     return;
                }
                if (source == designBoxItem) {
                    this.setCurrentPanel(true, new BoxPanel(this.model));
                    return;
                }
                if (source == designUnitLoadItem) {
                    this.designPalletFlag = false;
                    this.unitLoadFlag = true;
                    this.setCurrentPanel(true, new PalletScreen(this.model));
                    return;
                }
                if (source == newItem) {
                	// Old results are cleared and the recalculator reset, then confirmExit offers
                	// to save before the model is replaced, so a save here still writes the old
                	// design.
                	if (this.model != null) {
                        this.model.clearResults();
                    }
                    Recalculator.reset(); 
                    this.confirmExit();
                    this.saveFile = null;
                    this.openedFile = null;
                    // initialized stays false while settings, model and panels are rebuilt, which
                    // keeps showMessageOnce quiet until it is set again below.
                    MainPanel.initialized = false;
                    AnalysisSettings.clear();
                    AnalysisSettings.load();
                    ComponentBoards.clearState();
                    BoardSettings.reset();
                    this.frame.setTitle(LoadScreenHelper.appTitle);
                    // A new model needs new start, view and report panels, since each one was
                    // built on the old model.
                    this.model = new PalletDesigner(this);
                    this.startPanel = new HomePanel(this.model);
                    this.viewPanel = new LoadLayoutPanel(model);
                    this.reportPanel = new PalletReportPanel(this.model);
                    this.updateTabs(-1);
                    this.setCurrentPanel(true, this.startPanel);
                    SaveFile.resetAll();
                    // The remembered message is emptied so the first message of the new session
                    // shows.
                    MainPanel.lastMessage = "";
                    MainPanel.initialized = true;
                    this.model.clearResults();
                    Durability.reset();
                    StyleKey.clearAll();
                    return;
                }	
                if (source == renewalItem) {
                    // The renewal screen replaces only the content area, so the header and tabs
                    // stay. The bottom strip is removed with the rest.
                    this.contentPanel.removeAll();
                    licensing.showStatePanel(contentPanel, this);
                    this.contentPanel.updateUI();
                    this.updateUI();
                    return;
                }
                if (source == reduceButtedItem) {
                    Recalculator recalc = new Recalculator();
                    recalc.requestFocus();
                    return;
                }
                if (source == userManualItem) {
                    try {
                        // Backslashes in the base folder become forward slashes, and the manual
                        // opens in the Windows HTML Help viewer at its fixed path. A launch
                        // failure is only printed.
                        String helpFile = this.baseDir.replace('\\', '/') + "VellaNoUserManual.chm";
                        Runtime.getRuntime().exec(new String[] {"C:\\Windows\\hh.exe", helpFile});
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                else if (source == editCompanyItem) {
                    // A designed pallet sets newSession, so analyzeModel attaches the orientation
                    // set instead of running an analysis.
                    if (this.model.isStackable()) {
                        this.newSession = true;
                        this.analyzeModel();
                    }
                    else {
                        // Otherwise the orientation set is sized to this panel, and the handler
                        // then sleeps 2400 ms on the thread that delivered the event.
                        this.newSession = false;
                        this.model.getOrientationSet().setSize(this.getWidth(), this.getHeight());
                        try {
                            Thread.sleep(2400L);
                        }
                        catch (InterruptedException ex) {
                            // An interrupt during the pause sets the thread's interrupt flag again
                            // instead of losing it.
                            Thread.currentThread().interrupt();
                        }
                    }
                    return;
                }
                else if (command.equals("Exit")) {
                    this.confirmExit();
                    System.exit(0);
                    return;
                }
                else {
                    // Any other source goes to the licence manager, whose code picks the outcome.
                    // 1 exits. 2 marks the model ready and clears currentPanel, so toggleView's
                    // switch to the start panel is not skipped. 3 repaints. Other codes do
                    // nothing.
                    int expiryCode = this.licensing.handleAction(source);
                    if (expiryCode == 1) {
                        System.exit(0);
                    }
                    else if (expiryCode == 2) {
                        this.model.ready = true;
                        MainPanel.currentPanel = null;
                        this.toggleView();
                    }
                    else if (expiryCode == 3) {
                        this.updateUI();
                    }
                }
            }
        }
    }
    
    /**
     * Checks whether the current pallet can be exported; a warning is shown
     * when it has more than one layer of bottom deckboards and is not in copy mode.
     * 
     * @return true if exporting may go on
     */    
    private boolean canExport() {
        // Copy mode passes whatever the layer count. Otherwise 0 or 1 bottom layers pass, and 2 or
        // more show the warning and return false.
        boolean flag = this.model.isCopyMode() || ComponentBoards.bottomLayers <= 1;
        if (!flag) {
            JOptionPane.showMessageDialog(null, exportFailureMessage.joinLines());
        }
        return flag;
    }

    /**
     * Opens the MTL layout editor on the shipping tab. Without an open editor
     * a new TruckLoadPanel is shown; otherwise the editor's layout panel is
     * reset, refreshed and shown again.
     */    
    public final void showLayoutEditor() {
        this.updateTabs(2);
        // Clearing ready makes a later toggleView show the panel for the model's index instead of
        // returning to the start panel.
        this.model.ready = false;
        if (this.ownerPanel == null) {
            this.setCurrentPanel(true, new TruckLoadPanel(this.model, this));
        }
        else {
            // An existing editor is kept. It is asked to save if dirty, then reset and refreshed
            // before it is shown again.
            this.ownerPanel.promptSaveIfDirty();
            this.ownerPanel.reset();
            this.ownerPanel.refresh();
            this.setCurrentPanel(true, this.ownerPanel);
        }
    }

    /**
     * Offers to save unsaved work, clears the modified flag and lets an open
     * MTL editor save its changes.
     */    
    public final void confirmExit() {
        // Durability.modified alone brings no prompt, and it is cleared whenever either flag was
        // set, even when the user declines or cancels saving.
        if (Durability.modified || SaveFile.hasUnsavedChanges()) {
            if (SaveFile.hasUnsavedChanges() && JOptionPane.showConfirmDialog(null,
                    "Do you want to save your work before exiting?",
                    "Exiting " + LoadScreenHelper.appTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                this.saveAs();
            }
            Durability.modified = false;
        }
        // The MTL editor is asked on its own, whether or not the session had changes.
        if (this.ownerPanel != null) {
            this.ownerPanel.promptSaveIfDirty();
        }
    }

    /**
     * Lets the user choose a file and writes the session to it.
     */    
    private void saveAs() {
        File f;
        if ((f = this.chooseSaveFile()) != null) {
            // openedFile is cleared, so a later Save writes to the chosen file without asking
            // about overwriting.
            this.openedFile = null;
            this.saveFile = f;
            this.writeSession();
        }
    }

    /**
     * Backs up the save file and writes the current session to it.
     * Problems are reported to the user.
     */    
    private void writeSession() {
        try {
            // saveFile is replaced by the file SaveFile.backupFile returns, and the model writes
            // the session to that file.
            this.saveFile = SaveFile.backupFile(this.saveFile.getAbsolutePath());
            DataWriter outFile = new DataWriter(this.saveFile);
            this.model.saveDesign(true, this.saveFile, outFile);
        }
        catch (IOException | java.io.UncheckedIOException ex) {
            JOptionPane.showMessageDialog(null, "Encountered problems writing data to " +
                    this.saveFile.getAbsolutePath() + ".");
            ex.printStackTrace();
        }
    }

    /**
     * Reads the company logo image from the given file.
     * 
     * @param sample file holding the logo
     * @return true if the image was loaded
     */    
    private static boolean loadLogo(File sample) {
        boolean setLogo = false;
        if (sample.exists()) {
            try {
                // On success companyLogo holds the image and true is returned. An IOException
                // clears companyLogo and returns false after a dialog.
                companyLogo = ImageIO.read(sample);
                setLogo = true;
            } catch (IOException e1) {
                companyLogo = null;
                JOptionPane.showMessageDialog(null, "IOException for " + sample.getAbsolutePath());
                e1.printStackTrace();
            } catch (IllegalArgumentException e2) {
                // An IllegalArgumentException from the read also clears the logo. The localized
                // catalog message is shown with the full path as its insert.
                MainPanel.companyLogo = null;
                JOptionPane.showMessageDialog(null, messageCatalog.format(sample.getAbsolutePath()));
            }
        } else {
            JOptionPane.showMessageDialog(null, sample.getAbsoluteFile() + " does not exists.");
        }
        return setLogo;
    }

    /**
     * Loads the company logo named in userLogo.txt, or the default logo when
     * none of the listed files can be loaded.
     */
    public final void loadUserLogo() {
        boolean foundLogo;
        foundLogo = false;
        File customLogo = new File(dataFolder.getAbsoluteFile() + File.separator + "userLogo.txt");
        if (customLogo.exists()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(customLogo));
                String line = in.readLine();
                // Lines are tried in order and blank lines are skipped. The first line whose file
                // loads stops the loop, and each failing line gets its own dialog.
                while (line != null && !foundLogo) {
                    if ((line = line.trim()).length() > 0) {
                        // Attempt to load logo from custom location
                        File sample = new File(line);
                        if (sample.exists()) {
                            if (loadLogo(sample))
                                foundLogo = true;
                            else {
                                JOptionPane.showMessageDialog(null, "Can not load data for company logo stored in\n"
                                                                    + sample.getAbsolutePath());
                            }
                        } else {
                            JOptionPane.showMessageDialog(null,
                                    "Specified source for company logo\n" + sample.getAbsolutePath() + "\n"
                                            + "does not exist");
                        }
                    }
                    // A new line is read only while no logo has been found, so the loop ends on
                    // success without reading further.
                    if (!foundLogo) {
                        line = in.readLine();
                    }
                }
                in.close();
            } catch (IOException ex) {
                // A failure while reading the list is only printed. The default logo below is
                // still loaded if no entry worked.
                ex.printStackTrace();
            }
        }
        
        // If no user logo found, load default logo
        if (!foundLogo) {
           loadLogo(new File(this.baseDir + "data/G3/logo.png"));
        }
    }

    /**
     * Loads the session file named in initFile.txt, if that template file
     * exists and names an existing .BL file.
     *
     * @throws IOException if the template or session file can not be read
     */    
    public final void loadInitialFile() throws IOException {
        File initFile;
        if ((initFile = new File(dataFolder.getAbsoluteFile() + File.separator + "initFile.txt")).exists()) {
            BufferedReader in = new BufferedReader(new FileReader(initFile));
            // Only the first line is used, matching the single line written by the last-saved
            // item.
            String filePath = in.readLine();  // read the file name
            in.close();
            
            File sessionFile;
            // The template session must exist and have a .BL name. With register false, it is not
            // added to the chooser's list.
            if ((sessionFile = new File(filePath)).exists() && acceptBlFile(false,sessionFile)) {
                this.newSession = true;
                DataStream inFile = new DataStream(sessionFile);
                this.model.loadDesign(sessionFile, inFile);
                // The first icon is highlighted and the start panel shown. Because openedFile
                // stays unset, the first Save asks for a file through the chooser.
                this.selectTab(0);
                this.setCurrentPanel(true, this.startPanel);
                this.saveFile = null;
                sessionFile.getParentFile();
            }
        }
    }

    /**
     * Checks that the file name ends with .BL in any letter case and, if asked,
     * adds an accepted file to the .BL chooser.
     * 
     * @param register whether to add an accepted file to the chooser
     * @param sample file to check
     * @return true if the file has a .BL extension
     */    
    private static boolean acceptBlFile(boolean register, File sample) {
        String name = sample.getName();
        // The four spellings cover every letter case of .BL. Example: x.bL passes and x.BLX does
        // not.
        boolean accept = name.endsWith(".BL") || name.endsWith(".bl") || name.endsWith(".Bl") || name.endsWith(".bL");
        if (register && accept) {
            vellaNoChooser.addFile(sample);
        }
        return accept;
    }

    /**
     * Builds the section models for the elastic pressure views.
     * 
     * @return the sections, or null after a message when copy mode is active
     *   or no packaging layout exists
     */    
    private SectionModel[] getElasticLayers() {
        SectionModel[] stress = null;
        if (this.model.isCopyMode()) {
            JOptionPane.showMessageDialog(null, "Elastic View is only supported for Stringer Pallets.");
        }
        else {
            SceneSampler layout;
            if ((layout = this.model.getCurrentLayout()) == null) {
                JOptionPane.showMessageDialog(null, "Need a Packaging Layout");
            }
            else {
                // buildSegments is told whether the model can not interlock, and the layout's
                // sections come back for the pressure views.
                stress = layout.buildSegments(this.model, !this.model.canInterlock());
            }
        }
        return stress;
    }

    /**
     * Puts the given panel in place of everything in the container, this panel included. refresh
     * brings this panel back later.
     */
    private void showPanel(JPanel panel) {
        this.container.removeAll();
        this.container.add(panel, BorderLayout.CENTER);
        this.container.updateUI();
    }

    /**
     * Asks the user for a .BL file to save to; an existing file must be
     * confirmed for overwriting.
     * 
     * @return the chosen file, or null if nothing usable was chosen
     */    
    private File chooseSaveFile() {
        JFileChooser saveChooser;
        int status;
        // Any result other than APPROVE_OPTION, Cancel included, ends with the invalid-file
        // message and null.
        if ((status = (saveChooser = createBlChooser(true)).showSaveDialog(new JFrame())) == JFileChooser.APPROVE_OPTION) {
	            File testFile = saveChooser.getSelectedFile();
	            // Anything but OK (0) in the OK/Cancel dialog rejects an existing file. A new file
	            // needs no confirmation, and no .BL check is made.
	            if (testFile.exists() && (status = JOptionPane.showConfirmDialog(null, "Overwrite existing file?", "Confirm Overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) != JOptionPane.OK_OPTION) {
	                testFile = null;
	            }
	            return testFile;
	        }
        JOptionPane.showMessageDialog(null, "Invalid File");
        return null;
    }

    /**
     * Clicks, entering and leaving are ignored. Tab and icon handling happens in mousePressed.
     */
    @Override
    public final void mouseClicked(MouseEvent aE) {
    }

    @Override
    public final void mouseEntered(MouseEvent aE) {        
    }
    
    @Override
    public final void mouseExited(MouseEvent aE) {
    }
    
    /**
     * Shows the load selection panel once the pallet support conditions exist.
     */
    private void openLoadPanel() {
        // isStackable serves as the test that pallet support conditions are set before a load can
        // be chosen.
        if (this.model.isStackable()) {
            this.setCurrentPanel(true, new PackageMenu(this.model));
        } else {
        JOptionPane.showMessageDialog(null, "Pallet support conditions must be specified before selecting a load.");
        }
    }

    /**
     * Handles presses on the Packaging, Pallet and Shipping tabs and on the
     * tab icons in the header.
     */    
    @Override
    public final void mousePressed(MouseEvent anE) {
        // When the licence has expired, presses are ignored before any source is looked up.
        if (this.licensing.isExpired()) {
            return;
        }
        int index = -1;
        Object source = anE.getSource();
        MainPanel main = this;
        
        // Setting i to the array length ends the search at the first matching tab.
        for (int i = 0; i < main.tabs.length; i++) {
            if (source == main.tabs[i]) {
                index = i;
                i = main.tabs.length;
            }
        }
        if (index >= 0) {
            switch (index) {
                case 0: {
                    // Packaging tab: tab 0 is marked and the first icon highlighted, then the load
                    // selection opens if the pallet is stackable.
                    main.updateTabs(0);
                    main.selectTab(0);
                    main.openLoadPanel();
                    break;
                }
                case 1: {
                    // Pallet tab: tab 1 is marked but the first icon is highlighted, and a new
                    // pallet screen is shown.
                    main.updateTabs(1);
                    main.selectTab(0);
                    main.setCurrentPanel(true, new PalletScreen(main.model));
                    break;
                }
                case 2: {
                    // Shipping needs a stackable pallet and a load that is not an EmptyLoad.
                    // Otherwise, after the message, toggleView moves to the start panel or the
                    // indexed panel.
                    if (!main.model.isStackable() || main.model.getLoad() instanceof EmptyLoad) {
                        JOptionPane.showMessageDialog(null, "A pallet and its load are required before dealing with shipping.");
                        main.toggleView();
                        break;
                    }
                    main.updateTabs(2);
                    main.setCurrentPanel(true, new TruckLoadPanel(main.model));
                    break;
                }
            }
        }
        // Tab presses stop here, so the icon handling below is skipped.
        if (index >= 0) {
            return;
        }
        // Not a tab, check the header icons
        Object label = source;
        MainPanel label1 = this;
        int labelIndex = -1;

        for (int i = 0; i < label1.tabLabels.length; i++) {
            if (label == label1.tabLabels[i]) {
                labelIndex = i;
                i = label1.tabLabels.length;
            }
        }
        if (labelIndex < 0) {
            return;
        }
        // Unlike the tabs, icon presses are refused while custom layout editing is open.
        if (!label1.canLeaveEditor()) {
            return;
        }
        switch (labelIndex) {
	        case 0: {
               label1.toggleView();
               break;
           }
	        case 1: {
	        		// The view icon needs a pallet design or a current layout. Without either, the
	        		// highlight falls back to icon 0.
	        		if (!label1.model.hasPalletDesign() && label1.model.getCurrentLayout() == null) {
	        			JOptionPane.showMessageDialog(null, "A pallet must be defined prior to viewing.");
	        			labelIndex = 0;
	        		} else {
			            // The focused unit field is committed first. Layouts are then reset,
			            // analysed and checked for overhang before the view is shown without the
			            // bottom strip.
			            UnitField.commitFocusOwner();
			            label1.model.ready = false;
			            label1.model.resetLayoutFields();
				        label1.model.analyzeLayouts();
				        label1.viewPanel.setModel(label1.model);
				        label1.model.checkOverhang();
		                label1.setCurrentPanel(false, label1.viewPanel);
	        		}
	                break;
	            }
	        case 2: {
	        		// Analyze icon: analyzeModel either shows the report or attaches the
	        		// orientation set, and the highlight then returns to icon 0.
	        		label1.model.resetLayoutFields();
		        	label1.model.ready = false;
		            label1.analyzeModel();
		            labelIndex = 0;
	               break;
	            }        
        }
        // An index other than 0 also clears the tab marks through updateTabs(-1). Index 0 leaves
        // the tab states as they are.
        label1.selectTab(labelIndex);
    }   

    /**
     * Shows the view panel for the current model.
     */
    public final void openViewPanel() {
        // Unlike the view icon, this path resets the view panel and runs neither analyzeLayouts
        // nor the overhang check.
        UnitField.commitFocusOwner();
        this.model.ready = false;
        this.model.resetLayoutFields();
        this.viewPanel.setModel(this.model);
        this.viewPanel.reset();
        this.setCurrentPanel(false, this.viewPanel);
    }

    /**
     * Tells whether custom layout editing is inactive; otherwise asks the user
     * to choose one of the editing options first.
     *
     * @return true if no custom layout is being edited
     */    
    private boolean canLeaveEditor() {
        boolean answer;
        // A non-null viewPanel.printControls, the custom layout editor, marks custom layout
        // editing in progress.
        if (!(answer = this.viewPanel.printControls == null)) {
            JOptionPane.showMessageDialog(null, "Select \"Cancel\", \"Include\""
            		+ ", \"Replace\", or \"Discard\"\nbefore exiting custom layout editing."
            		);
        }
        return answer;
    }

    /**
     * Highlights the header icon with the given index; any other index than 0
     * also clears the tab selection.
     *
     * @param aSelection index of the icon to highlight
     */    
    private void selectTab(int aSelection) {
        for (int i = 0; i < 3; i++) {
            if (i == aSelection) {
                this.tabLabels[i].setIcon(tabIconsSelected[i]);
            }
            else {
                this.tabLabels[i].setIcon(tabIconsIdle[i]);
            }
        }
        if (aSelection != 0) {
            this.updateTabs(-1);
        }
        // updateUI on the header repaints the swapped icons.
        this.headerPanel.updateUI();
    }
    
    @Override
    public final void mouseReleased(MouseEvent anE) {        
    }

    /**
     * Of the window callbacks here, only windowClosed does any work.
     */
    @Override
    public final void windowActivated(WindowEvent anE) {        
    }

    /**
     * Runs the analysis and shows the pallet report.
     */    
    @Override
    public final void windowClosed(WindowEvent anE) {
        // selectTab(2) highlights the analyze icon and clears the tab marks. The fresh analysis
        // result is handed to the report panel.
        this.selectTab(2);
        this.model.runAnalysis();
        this.reportPanel.setDesign(this.model);
        Factory.reset();
        this.setCurrentPanel(false, this.reportPanel);
    }
    
    @Override
    public final void windowClosing(WindowEvent wE) {        
    }

    @Override
    public final void windowDeactivated(WindowEvent wE) {
    }
    
    @Override
    public final void windowDeiconified(WindowEvent wE) {
    }

    @Override
    public final void windowIconified(WindowEvent wE) {
    }
    
    @Override
    public final void windowOpened(WindowEvent wE) {
    }
    
    /**
     * Rebuilds the content area. When the model is ready and accepts the
     * current panel, the panel for the model's state is shown; otherwise the
     * current panel and the bottom panel are put back.
     *
     * @param doBottom unused
     */    
    public final void reloadCenter(boolean doBottom) {
        this.contentPanel.removeAll();
        if (this.model.ready) {
            if (this.model != null) {
                if (this.model.refreshPanel(MainPanel.currentPanel)) {
                    JPanel shown = MainPanel.currentPanel;
                    // Cleared so that setCurrentPanel in showActivePanel does not skip the new
                    // panel as unchanged. An index that builds no panel shows the same one again.
                    MainPanel.currentPanel = null;
                    this.showActivePanel();
                    if (MainPanel.currentPanel == null) {
                        this.setCurrentPanel(true, shown);
                    }
                }
            }
        }
        else {
            // When the model is not ready, the current panel is put back in the centre with the
            // bottom strip below it.
            this.contentPanel.add(MainPanel.currentPanel, "Center");
            this.contentPanel.add(this.bottomPanel, "South");
            this.contentPanel.updateUI();
            this.updateUI();
        }
    }

    /**
     * Shows the given panel unless it is already the current one.
     */    
    public final void setCurrentPanel(boolean doBottom, JPanel panel) {
        // This is an identity test. Callers that need the same panel shown again must first clear
        // currentPanel, as reloadCenter and the licence path do.
        if (panel != MainPanel.currentPanel) {
            switchPanel(doBottom, panel, null);
        }
    }

    /**
     * Tells whether switchPanel should title the window with the MTL part. That is the case for a
     * TruckLoadPanel in layout mode, a layout3 LoadLayoutPanel, a mixed-SKU view or a shipping
     * report. A null panel gives false.
     */
    private static boolean usesSidePanel(JPanel content) {
        boolean answer;
        if (content instanceof TruckLoadPanel) {
            answer = ((TruckLoadPanel) content).isLayoutMode();
        }
        else {
            answer = content instanceof app.layout3.LoadLayoutPanel || content instanceof MixedSkuViewPanel || content instanceof ShippingReportPanel;
        }
        return answer;
    }
    
    /**
     * Replaces the content panel. An open MTL editor is closed unless the new
     * panel belongs to the shipping views; the window title follows the kind
     * of panel shown.
     * 
     * @param doBottom whether the bottom panel is shown
     * @param newContent panel to show
     * @param stored factories to register, or null
     */		
    public final void switchPanel(boolean doBottom, JPanel newContent, Factory[][] stored) {
        // Taken before currentPanel changes, so the title is rewritten only when the shown panel
        // moves into or out of that group.
        boolean adjustDesktop = MainPanel.usesSidePanel(MainPanel.currentPanel);
        PalletDesignPanel stackHelper;
        // If a pallet design panel exists, it refreshes its centre before each switch.
        if ((stackHelper = this.model.getPalletDesign()) != null) {
        	stackHelper.refreshCenter();
        }
        final JPanel nextPanel = newContent;
        MainPanel main = this;
        if (main.ownerPanel != null) {
            // the shipping views keep the MTL editor open
            if (!(nextPanel instanceof TruckLoadPanel || nextPanel instanceof PrintablePanel
                    || nextPanel instanceof PackingPanel || nextPanel instanceof ShippingReportPanel
                    || nextPanel == main.ownerPanel || nextPanel instanceof MixedSkuViewPanel)) {
                main.ownerPanel.promptSaveIfDirty();
                main.ownerPanel = null;
            }
        }
        // Only the first outgoing panel with a positive size is recorded. Later switches leave
        // savedSize as it is.
        if (MainPanel.currentPanel != null && this.savedSize == null) {
            final int w = MainPanel.currentPanel.getWidth();
            final int h = MainPanel.currentPanel.getHeight();
            if (w > 0 && h > 0) {
                this.savedSize = new int[2];
                this.savedSize[0] = w;
                this.savedSize[1] = h;
            }
        }
        // currentPanel is updated before the board cache and the layout fields are reset and the
        // content is rebuilt.
        MainPanel.currentPanel = newContent;
        ComponentBoards.resetCache();
        this.model.resetLayoutFields();
        this.contentPanel.removeAll();
        // Any panel other than a BoxPanel clears the active panel kept by LanbeLorState.
        if (!(newContent instanceof BoxPanel)) {
            LanbeLorState.setActivePanel(null);
        }
        // The pallet design panel chooses what is actually added, which may differ from the
        // requested panel. currentPanel still holds the requested one.
        JPanel shownPanel = stackHelper.confirmFastenerRequest(newContent);
        this.contentPanel.add(shownPanel, "Center");
        if (doBottom) {
             this.contentPanel.add(this.bottomPanel, "South");
        }
        this.contentPanel.updateUI();
        // Factories are registered by row index after the panel is in place.
        if (stored != null) {
            for (int i = 0; i < stored.length; ++i) {
                Factory.register(i, stored[i]);
            }
        }
        // Example: going from the start panel (false) to a TruckLoadPanel in layout mode (true)
        // rebuilds the title with the MTL part, and the way back rebuilds it with the stored
        // session part.
        if (adjustDesktop != MainPanel.usesSidePanel(MainPanel.currentPanel)) {
            if (MainPanel.usesSidePanel(MainPanel.currentPanel)) {
                this.setTitleSuffix(false, this.mtlTitle);
            }
            else {
                this.setTitleSuffix(true, this.sessionTitle);
            }
        }
        this.updateUI();
    }

    /**
     * Refreshes the model's fields and the settings while unit field events
     * are suppressed.
     */    
    public final void refreshAllFields() {
        UnitField.suppressEvents = true;
        BoardSettings.clearAll();
        this.model.refreshFields();
        AnalysisSettings.update();
        ComponentBoards.refresh();
        // Only a current panel that is Refreshable has its units refreshed.
        if (MainPanel.currentPanel instanceof Refreshable) {
            ((Refreshable)MainPanel.currentPanel).refresh();
        }
         UnitField.suppressEvents = false;
    }

    /**
     * Clears the selected group and continues after a pallet or unit load
     * design from the Tools menu.
     */    
    public final void finishLayoutSelection() {
        // Pallet path: its flag is cleared and the method falls through to toggleView. Unit-load
        // path: tab 0 is marked and the load selection opens, with the flag left set. With neither
        // flag set, only toggleView runs.
        this.model.setSelectedGroup(null, 0);
        if (this.designPalletFlag) {
            this.designPalletFlag = false;
        }
        else if (this.unitLoadFlag) {
            this.updateTabs(0);
            this.openLoadPanel();
            return;
        }
        this.toggleView();
    }

    /**
     * Updates the enabled state of the tabs and marks the selected one.
     */    
    public final void updateTabs(int aSelection) {
    	// Each tab is enabled by its own stage of the stacking state. aSelection marks one tab,
    	// and -1 or any value outside 0 to 2 marks none. Example: updateTabs(2) with shipping
    	// complete enables tab 2 and marks it. Without a model, the tabs stay unchanged.
    	boolean[] enabled = new boolean[tabs.length];
        if (this.model != null) {
        	 enabled[0] = this.model.getStackingState().isPackagingComplete();
        	 enabled[1] = this.model.getStackingState().isComplete();
        	 enabled[2] = this.model.getStackingState().isShippingComplete();
             for (int j = 0; j < tabs.length; ++j) {
            	 this.tabs[j].setState(enabled[j], j == aSelection);
             }
        }
    }
    
    /**
     * Shows the panel that belongs to the model's current panel index.
     */    
    private void showActivePanel() {
        // The method starts from the current panel, so an index with no case, such as 23, 24 or
        // anything above 34, offers the same panel again, which setCurrentPanel ignores unless
        // currentPanel was cleared.
        JPanel nextPanel = MainPanel.currentPanel;
        switch (this.model.getCurrentPanelIndex()) {
            case 0: {
                // Index 0 reuses the start panel. Every other case builds a new panel instance on
                // each call.
                nextPanel = startPanel;
                break;
            }
            case 1: {
                nextPanel = new BagPanel(this.model);
                break;
            }
            case 2: {
                nextPanel = new BlockPanel(this.model);
                break;
            }
            case 3: {
                 nextPanel = new BulkBagPanel(this.model);
                break;
            }
            case 4: {
                 nextPanel = new DrumPanel(this.model);
                break;
            }
            case 5: {
                nextPanel = new PailPanel(this.model);
                break;
            }
            case 6: {
                nextPanel = new RollCoilPanel(this.model);
                break;
            }
            case 7: {
                nextPanel = new RpcPanel(this.model);
                break;
            }
            case 8: {
                nextPanel = new InterlockPanel(this.model);
                break;
            }
            case 9: {
               nextPanel = new BoxPanel(this.model);
                break;                
            }
            case 10: {
            	// Legacy analysis settings give solver type 11, otherwise 10. Index 33 chooses the
            	// same way outside copy mode.
            	if (AnalysisSettings.isLegacy()) {
                         nextPanel = new SolverPanel(11,this.model);
            	} else {
                        nextPanel = new SolverPanel(10,this.model);
            	}
                break;
            }
            case 11: {
                 nextPanel = new PalletScreen(this.model);
                break;
            }
            case 12: {
                 nextPanel = new StringerPanel(this.model);
                break;
            }
            case 13: {
                nextPanel = new SolverPanel(9, this.model);
                break;
            }
            case 14: {
                 nextPanel = new PalletStylePanel(this.model);
                break;                
            }
            case 15: {
                 nextPanel = new TruckLoadPanel(this.model);
                break;                
            }            
            case 16: {
            	nextPanel = new LoadLayoutPanel2(this.model);
                break;                
            }            
            case 17: {
                if (this.model.isCopyMode()) {
                   nextPanel = new SolverAnalysisPanel(this.model);
               }
               else {
                   nextPanel = new SolverAnalysisPanel(this.model);
               }
                break;                
            }
            case 18: {
            	nextPanel = new SolverChartPanel(this.model);
                break;                
            }
            case 19: {
                 nextPanel = new LanbeLorPanel(this.model);
                break;                
            }
            case 20: {
                 nextPanel = new DesignSummaryPanel(this.model);
                break;                
            }
            case 21: {
                 nextPanel = new DegradationFactorsPanel(this.model);
                break;                
            }
            case 22: {
            	nextPanel = new StabilizerPanel(this.model);
                break;                
            }
            case 25: {
                nextPanel = new SolverSetupPanel(this.model);
                break;                
            }
            case 26: {
               nextPanel = new SolverOutputPanel(this.model);
               break;                
            }
            case 27: {
               nextPanel = new BlockLocationPanel(this.model);
               break;                
            }
            case 28: {
               nextPanel = new SolverTypePanel(8, this.model);
               break;                
            }
            case 29: {
               nextPanel = new SolverPanel(8, this.model);
               break;                
            }
            case 30: {
               nextPanel = new BalanceOverlay(8, this.model, -1);
               break;                
            }
            case 31: {
                // Indices 31 and 34, and 33 in copy mode, take the panel type from the pallet
                // design panel, so that panel must exist for them.
                nextPanel = new SolverTypePanel(this.model.getPalletDesign().getPanelType(), this.model);
                break;
            }
            case 32: {
                nextPanel = new FastenerPanel(this.model, -1);
                break;
            }
            case 33: {
                if (this.model.isCopyMode()) {
                   nextPanel = new SolverPanel(this.model.getPalletDesign().getPanelType(),this.model);
                }
                else {
                	if (AnalysisSettings.isLegacy()) {
                        nextPanel = new SolverPanel(11,this.model);
           	        } else {
                       nextPanel = new SolverPanel(10,this.model);
           	        }
                }
                break;
            }
            case 34: {
                nextPanel = new BalanceOverlay(this.model.getPalletDesign().getPanelType(), this.model, -1);
                break;
            }
            default:
                break;
        }
        // Every index ends in setCurrentPanel with the bottom strip shown.
        this.setCurrentPanel(true, nextPanel);
    }

    /**
     * Toggles between the start panel and the panel for the model's state.
     */    
    public final void toggleView() {
    	 // The load is refreshed first. A ready model returns to the start panel with its selected
    	 // group cleared and no tab marked. A model that was not ready is marked ready and shows
    	 // the panel for its index. Example: after showLayoutEditor cleared ready, one call shows
    	 // the indexed panel and the next call returns to the start panel.
    	 this.model.getLoad().refresh();
	        if (this.model.ready) {
	            this.model.setSelectedGroup(null, 0);
	            this.setCurrentPanel(true, this.startPanel);
	            this.updateTabs(-1);
	        }
	        else {
	            this.model.ready = true;
	            this.showActivePanel();
	        }
    	}

    /**
     * Analyzes the current design. The first time the orientation set is
     * attached instead; afterwards the pallet report is shown.
     */    
    public final void analyzeModel() {
         Load pallet = this.model.getLoad();
         // Without a pallet design, a GenericLoad or an EmptyLoad means there is nothing to
         // analyse. Any other load, or an existing pallet design, goes on.
         if (!this.model.hasPalletDesign() && (pallet instanceof GenericLoad || pallet instanceof EmptyLoad)) {
             JOptionPane.showMessageDialog(null, "Nothing has been defined to analyze.");
             return;
         }
         this.model.refreshContainer();
         ComponentBoards.resetCache();
         this.model.resetLayoutFields();
         this.model.getLayersPerUnit();
         // ready is cleared, so a later toggleView shows the indexed panel instead of the start
         // panel.
         this.model.ready = false;
         this.model.checkOverhang();
         // In a new session the orientation set is sized and attached and the flag is cleared, so
         // the next call runs the analysis and shows the report without the bottom strip.
         if (this.newSession) {
	             this.newSession = false;
	             this.model.getOrientationSet().setSize(this.getWidth(), this.getHeight());
	             this.model.getOrientationSet().attach(this);
	             return;
	         }
         this.model.runAnalysis();
         this.reportPanel.setDesign(this.model);
         this.setCurrentPanel(false, this.reportPanel);
    }
    
    /**
     * Sets the session or MTL part of the window title and updates the title.
     */    
    public final void setTitleSuffix(boolean forSession, String suffix) {
        if (forSession) {
            this.sessionTitle = suffix;
        } else {
            this.mtlTitle = suffix;
        }
        // A null part is left out. Example: with session part a.BL and no MTL part, the title is
        // the application title followed by " (a.BL)".
        String title = LoadScreenHelper.appTitle;
        if (this.sessionTitle != null) {
            title = title + " (" + this.sessionTitle + ")";
        }
        if (this.mtlTitle != null) {
            title = title + Term.asIs(" : MTL (") + this.mtlTitle + ")";
        }
        this.frame.setTitle(title);
    }
     
    /**
     * Indicates whether the enhancer feature is currently enabled.
     */    
    public static boolean isEnhancerEnabled() {
        return MainPanel.enhancerEnabled;
    }

    /**
     * Creates the stringer panel for the given model.
     */    
    public static JPanel createAnalysisPanel(PalletDesigner model) {
        return new StringerPanel(model);
    }

    /**
     * Shows the text in a dialog only after initialization and only if it differs from the last
     * one shown, so a repeated message appears once until clearLastMessage or New resets the
     * memory.
     */
    public static void showMessageOnce(String title) {
        if (MainPanel.initialized && !title.equals(MainPanel.lastMessage)) {
            JOptionPane.showMessageDialog(null, title);
            MainPanel.lastMessage = title;
        }
    }

    /**
     * Empties the remembered text, so the next showMessageOnce call shows even a repeat.
     */
    public static void clearLastMessage() {
        MainPanel.lastMessage = "";
    }
    
    static {
    	// This block runs before the static field initializers below it, in textual order, when
    	// the class is initialized.
    	logoPromptTitle = Term.create("Use this image for Company Logo?","Title for logo selection pop-up.");
    	logoPickTitle = Term.create("Pick Company Logo","Button choice introduction.");
		exportFailureMessage = TextLines.create("Export destination can not store", "layered bottom deckboards","Pop-up warning for export failure.");
    }
    /**
     * Created during class initialization, before any instance exists, which the reduceButtedItem
     * field initializer relies on.
     */
    private static Term reduceButtedText = Term.create("Reduce Butted Board Length","Option menu selection for rough cut perimerter outline boards.");   
	private static Term customSpeciesText = Term.create("Create Custom Species List", "Tools menu option label.");
    public static Term overwriteQuestion = Term.create("Overwrite existing file?","Message support to block accidental file overwrite.");
    public static Term confirmOverwriteTitle = Term.create("Confirm Overwrite","Label for button that allows buttons to be replaced");
    public static Term invalidFileMessage = Term.create("Invalid File","Response when file selecting choice fails.");
	private static Term openText = Term.create("Open", "Select under File menu to load and existing file session.");
	static {
		// Created only for the effect of the call. The returned Term is not stored.
		Term.create("Save As..", "Select under File menu to save program session to a selected name.");
	}
	private static Term saveText = Term.create("Save", "Select under File menu to replace active program session file.");
	private static Term vellaNoFilterText = Term.create("Best Load Session Files", "Identifier for .BL files in file browser.");	

    /**
     * Pieces for the two message templates built below. Only the image-read template is kept, in
     * messageCatalog, which loadLogo formats with the file's full path.
     */
    private static final TextPiece[] imageReadErrors;
    private static final TextPiece[] logoErrors;
    private static MessageTemplate messageCatalog;
    public static Term palmateExportText = Term.create("Export to PalMate ERP","Menu option used to create file based on current pallet to import into PalMate program.");
    public static Term palletConnectExportText = Term.create("Export to Pallet Connect","Menu option used to create file based on current pallet to import into Pallet Connect program.");
    public static Term palletTrackExportText = Term.create("Export to Pallet Track","Menu option used to create file based on current pallet to import into Pallet Connect program.");

    static { 
        imageReadErrors = new TextPiece[] {
            new TextPiece(0, "Java can not read the graphics file"), new TextPiece(4, 2, null)
        };
        logoErrors = new TextPiece[] {
            new TextPiece(0, "Specified source for company logo"), new TextPiece(4, 4, "does not exist")
        };
        messageCatalog = MessageTemplate.createFromPieces(MainPanel.imageReadErrors, "Indicates that problems trying to read a graphics file.\nThe insert is the name of the full file name that could not be read.");
        MessageTemplate.createFromPieces(MainPanel.logoErrors, "Indicates that Best Pallet could not find a specified graphics file.\nThe insert is the full file name could not be found.");
        // The choosers start null. Only a constructor creates them, so the static create and
        // register helpers need one to have run.
        MainPanel.vellaNoChooser = null;
        MainPanel.mtlChooser = null;
        MainPanel.durChooser = null;
        MainPanel.spreadsheetChooser = null;
        MainPanel.imageChooser = null;
        MainPanel.exportChooser = null;
        MainPanel.initialized = false;
        MainPanel.lastMessage = "";
        // Light grey for the content area, green for highlights and a darker grey for the tab
        // strip.
        panelColor = new Color(234, 234, 234);
        highlightColor = new Color(0, 140, 0);
        MainPanel.darkColor = new Color(178, 178, 178);
        MainPanel.currentPanel = null;
        MainPanel.sessionFile = null;
        MainPanel.companyLogo = null;
        MainPanel.logoSet = false;
        MainPanel.version = "4.2.0w";
        // Title built from the application title and version. loadStartupFlags may replace its
        // text when enhanced mode is on.
        MainPanel.titleLabel = new JLabel(LoadScreenHelper.appTitle + " - " + version);
	    // Byte signatures that loadStartupFlags compares, byte by byte, with the content of
	    // enhancer.txt and vWood.text.
	    enhancerSignature = new byte[]{0x09, 0x09, 0x09, 0x0D, 0x09};
	    woodSignature = new byte[]{0x09, 0x0A, 0x09, 0x0D, 0x09};
	    // Extensions accepted by the spreadsheet chooser, and an empty list for the image and
	    // export choosers.
	    importExtensions = new String[] {"txt", "xls"};
	    emptyExtensions = new String[0];
    }
}
