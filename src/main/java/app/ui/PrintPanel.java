/*
 * Builds the print-selection screen for a pallet design and turns the user's choices into a print
 * job. The constructor creates a PageEntry for each available page and places their rows in a
 * general column and in a draggable ReorderPanel. It also wires the buttons, the orientation combo
 * and the single-page checkbox to actionPerformed. Printing runs in two steps. First, each entry,
 * visited in sortedItems order, appends its PagePrinter to printables through addToPrint. Then
 * printSelected may merge the marked 2D drawings, swaps the controls for a preview stack and sends
 * a Book to the printer. Static helpers build fixed-size page panels, headers and info tables.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import app.deck.ImagePanel;
import app.design.MainPanel;
import app.design.PalletDesigner;
import app.gui.ColumnTablePanel;
import app.gui.InfoFields;
import app.gui.LoadScreenHelper;
import app.gui.SpecificationPanels;
import app.hardware.CheckBoxFactory;
import app.license.AppUtils;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import geom.FontFactory;
import geom.Sizes;
import ui3.PageLayoutPanel;
import ui3.PagePrinter;

public final class PrintPanel extends JPanel implements ActionListener {
/**
 * Read by PageEntry, which clears it when a linked drawing is unticked and checks it when queuing
 * pages.
 */
public JCheckBox singlePageCheck = CheckBoxFactory.createLabeled("All 2D views on a single page");
/**
 * Static, so the orientation chosen persists across panel instances. Index 0 of the combo means
 * landscape, so the constructor restores the combo from this flag.
 */
public static boolean landscapeSelected = false;
public static Term palletSpecsTitle = Term.create("Customer/Vendor Pallet Specifications",
		"Reference to customer vendor report.");
private PalletReportPanel host;
private PalletDesigner design;
/**
 * Indexed by PageEntry.index, so it must have at least as many slots as the highest entry index
 * added in the constructor.
 */
PagePrinter [] pageSections;
/**
 * Filled in print order by PageEntry.addToPrint and consumed by printSelected.
 */
ArrayList printables = new ArrayList ();
/**
 * Each set bit is a position in printables holding a linked 2D drawing that printSelected merges
 * onto one page.
 */
BitSet selectedPages = new BitSet();

static int [] pageTypeCodes = {0, 
							1, 2, 3,
							4, 5, 6,
							12, 13, 
							14}; 
private JButton selectAllButton = new JButton("Select All");
private JButton printAllButton = new JButton("Print All");
private JButton cancelButton = new JButton("Cancel Printing");
private JButton printSelectedButton = new JButton("Print Selected");
/**
 * The order must match the combo index test in actionPerformed: 0 is landscape, 1 is portrait.
 */
private Term [] orientationOptions = {
		landscapeText,
		portraitText};
private JComboBox orientationCombo;
private static final Color selectBG = new Color(0x80, 0x80, 0x80);
private static final Color deselectBG = new Color(0xA0, 0xA0, 0xA0);
private static final Color inactiveBG = new Color(0xC0, 0xC0, 0xC0);
/**
 * Rows line up with the value grid built in createInfoTable and createSizedPanel. The empty label
 * sits beside the address continuation.
 */
private static String [][] headerLabels = {
		{"Prepared By: ", "Company: "},
		{"Analysis ID: ", "Address: "},
		{"Date: ", ""}};

/**
 * Every entry, in creation order. findItem searches it by index.
 */
private ArrayList pageItems = new ArrayList();
/**
 * Only the linked 2D drawing entries. These are the ones ticked together for page type 2 or by the
 * single-page box.
 */
private ArrayList drawingItems = new ArrayList();

private ReorderPanel previewGrid = null;
private static Term instructionText = Term.create("Drag names to order reports in .pdf file",
				"Instruction aid for printing.");
private static Term landscapeText = Term.create("Landscape Orientation",
		"Describes page orientation of Customer/Vendor Report");
private static Term portraitText = Term.create("Portrait Orientation",
		"Describes page orientation of Customer/Vendor Report");
public PrintPanel(
	int selectivityCode,
	int pageType, 
	PagePrinter [] pageSections,
	PalletDesigner design ,
	String palletSpecsTitle, 
	PalletReportPanel hostRef) {
	this.design = design;
	this.host = hostRef;
	this.pageSections = pageSections;
	String[] labels = Term.labelsOf(orientationOptions);
	orientationCombo = new JComboBox(labels);
	orientationCombo.setSelectedIndex(landscapeSelected ? 0 : 1);
	orientationCombo.addActionListener(this);
	singlePageCheck.setBackground(Color.WHITE);
	singlePageCheck.addActionListener(this);
	PalletDesignPanel palletFamily = design.getPalletDesign();
	// In block mode, arrangement indices 6 and 7 drop the bottom drawing entry and its row. Every
	// other case keeps it.
	boolean bottomOptional = true;
	if (palletFamily.isBlockMode()) {
		int blockArrangement = palletFamily.getArrangementIndex();
		bottomOptional = (blockArrangement != 6 && blockArrangement != 7);
	}

	pageItems.add(new PageEntry(this, false, 0, "Pallet Specifications"));
	pageItems.add(new PageEntry(this, false, 1, "Pallet Analysis"));
	pageItems.add(new PageEntry(this, true, 2, "Side and Front Drawings"));
	// lastItem picks up the entry just added, so each linked entry also lands in drawingItems.
	drawingItems.add(lastItem());
	pageItems.add(new PageEntry(this, true, 3, "Top Drawing"));
	drawingItems.add(lastItem());
	if (bottomOptional) {
		pageItems.add(new PageEntry(this, true, 4, "Bottom Drawing"));
		drawingItems.add(lastItem());
	}
	pageItems.add(new PageEntry(this, false, 5, "3D Pallet Drawing"));
	PageEntry secondPage = new PageEntry(this, false, 6,
		"Customer/Vendor Pallet Specifications");
	pageItems.add(secondPage);
	pageItems.add(new PageEntry(this, false, 7, "Overview"));
	pageItems.add(new PageEntry(this, false, 8, "Unit Load"));
	pageItems.add(new PageEntry(this, false, 9, palletSpecsTitle));
	pageItems.add(new PageEntry(this, false, 10, "Shipping"));
	pageItems.add(new PageEntry(this, false, 11, "Sustainability"));
	pageItems.add(new PageEntry(this, false, 12, "Cut List"));
	// Bit 1 of selectivityCode adds entry 13 and bit 2 adds entry 14. For example, a code of 3
	// adds both and a code of 0 adds neither.
	if ((selectivityCode & 1) != 0) {
	pageItems.add(new PageEntry(this, false, 13, "Fastener Description"));}
	if ((selectivityCode & 2) != 0) {
	pageItems.add(new PageEntry(this, false, 14, "Pallet Durability Analysis"));}
	// Page type 2 pre-ticks every 2D drawing entry. Any other type ticks only the entry whose
	// index matches.
	PageEntry activePageItem = findItem(pageType);
	 if (pageType == 2) {
	for (Iterator iter = drawingItems.iterator(); iter.hasNext();) {
		PageEntry navItem = (PageEntry) iter.next();
		navItem.select(true);
	}} else activePageItem.select(true);
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	add(Box.createVerticalGlue());
	JPanel buttonBar = new JPanel();
	buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
	buttonBar.add(Box.createHorizontalGlue());
	buttonBar.add(selectAllButton);
	selectAllButton.addActionListener(this);
	buttonBar.add(Box.createHorizontalGlue());
	buttonBar.add(printAllButton);
	printAllButton.addActionListener(this);
	buttonBar.add(Box.createHorizontalGlue());
	buttonBar.add(printSelectedButton);
	printSelectedButton.addActionListener(this);
	buttonBar.add(Box.createHorizontalGlue());
	buttonBar.add(cancelButton);
	cancelButton.addActionListener(this);
	buttonBar.add(Box.createHorizontalGlue());
	add(buttonBar);
	add(Box.createVerticalGlue());
	JPanel generalPageCol = new JPanel();
	generalPageCol.setBackground(Color.WHITE);
	generalPageCol.setLayout(new BoxLayout(generalPageCol, BoxLayout.Y_AXIS));
	generalPageCol.add(Box.createVerticalGlue());
	// Entries 7 to 11 go in the general column. The rest are wrapped in ItemRows for the
	// reorderable grid.
	generalPageCol.add(pagePanel(7));
	generalPageCol.add(Box.createVerticalGlue());
	generalPageCol.add(pagePanel(8));
	generalPageCol.add(Box.createVerticalGlue());
	generalPageCol.add(pagePanel(9));
	generalPageCol.add(Box.createVerticalGlue());
	generalPageCol.add(pagePanel(10));
	generalPageCol.add(Box.createVerticalGlue());
	generalPageCol.add(pagePanel(11));
	generalPageCol.add(Box.createVerticalGlue());
	
	JPanel generalSection = SpecificationPanels.titledPanel("General Pages", 
	                Color.WHITE, generalPageCol);
	generalSection.setPreferredSize(Sizes.dimension(120, 120));
	generalSection.setMaximumSize(Sizes.dimension(320, 355));
	ArrayList listColumnEntries = new ArrayList();
	listColumnEntries.add(makeSection(0));
	listColumnEntries.add(makeSection(1));
	JPanel twoDrawingsColumn = new JPanel();
	twoDrawingsColumn.setBackground(Color.WHITE);
	twoDrawingsColumn.setLayout(new BoxLayout(twoDrawingsColumn, BoxLayout.Y_AXIS));
	twoDrawingsColumn.add(Box.createVerticalGlue());
	twoDrawingsColumn.add(SpecificationPanels.centeredRow(sectionPanel(2)));
	twoDrawingsColumn.add(Box.createVerticalGlue());
	twoDrawingsColumn.add(SpecificationPanels.centeredRow(sectionPanel(3)));
	twoDrawingsColumn.add(Box.createVerticalGlue());
	if (bottomOptional) {
	twoDrawingsColumn.add(SpecificationPanels.centeredRow(sectionPanel(4)));
	twoDrawingsColumn.add(Box.createVerticalGlue());
	}
		twoDrawingsColumn.add(SpecificationPanels.centeredRow(singlePageCheck));
		twoDrawingsColumn.add(Box.createVerticalGlue());
	String title="2D Drawings";
	JPanel twoDrawingSection = SpecificationPanels.titledPanel(title, Color.WHITE, 
		twoDrawingsColumn);
	// The whole 2D block, including the single-page checkbox, moves as one row under page type 2.
	listColumnEntries.add(new ItemRow(this, 2, twoDrawingSection));
	listColumnEntries.add(makeSection(5));
	JPanel specProp = new JPanel(new GridLayout(2, 1));
	specProp.setBackground(Color.WHITE);
	specProp.add(SpecificationPanels.centeredRow(sectionPanel(6)));
	specProp.add(SpecificationPanels.centeredRow(orientationCombo));
	specProp.setBorder(new CompoundBorder(BorderFactory.createLineBorder(
		Color.LIGHT_GRAY), new EmptyBorder(4, 4, 4, 4)));
	// The orientation combo travels with entry 6 in the reorder grid.
	listColumnEntries.add(new ItemRow(this, 6, specProp));
	listColumnEntries.add(makeSection(12));
	listColumnEntries.add(makeSection(13));
	listColumnEntries.add(makeSection(14));

	// The grid receives rows in this order. The print order later comes from OrderKey in
	// sortedItems.
	ItemRow[] reorderItems = new ItemRow[listColumnEntries.size()];
	listColumnEntries.toArray(reorderItems);
	previewGrid = new ReorderPanel(this, reorderItems);
	JPanel container2 = new JPanel(new BorderLayout());
	JPanel palletBox = SpecificationPanels.titledPanel("Pallet Pages", 
				Color.WHITE, container2);
	container2.add(previewGrid, BorderLayout.CENTER); 
	JPanel topCell = new JPanel(new BorderLayout());
	Box instructionRow = Box.createHorizontalBox();
	instructionRow.add(Box.createHorizontalGlue());
	instructionRow.add(new JLabel(instructionText.getLabel()));
	instructionRow.add(Box.createHorizontalGlue());
	topCell.add(palletBox, BorderLayout.CENTER);
	topCell.add(instructionRow, BorderLayout.SOUTH);
	topCell.setMaximumSize(Sizes.dimension(320, 375));
	JPanel rightPageColumn = new JPanel();
	rightPageColumn.setLayout(new BoxLayout(rightPageColumn, BoxLayout.X_AXIS));
	rightPageColumn.add(Box.createHorizontalGlue());
	rightPageColumn.add(generalSection);
	rightPageColumn.add(Box.createHorizontalGlue());
	rightPageColumn.add(topCell);
	rightPageColumn.add(Box.createHorizontalGlue());
	add(rightPageColumn);
	add(Box.createVerticalGlue());
}
/**
 * Wraps an entry's row panel in an ItemRow tagged with the same page type.
 */
private ItemRow makeSection(int pageType) {
	return new ItemRow(this, pageType, sectionPanel(pageType));
}
private PageEntry lastItem() {
	return (PageEntry) pageItems.get(pageItems.size() - 1);
}
/**
 * Linear scan that stops at the first entry with a matching index. It returns null when no entry
 * has that index, for example 13 when bit 1 of selectivityCode was clear.
 */
private PageEntry findItem(int pageType) {
	PageEntry selected = null;
	for (Iterator iter = pageItems.iterator(); iter.hasNext() && selected == null;) {
		PageEntry navItem = (PageEntry) iter.next();
		if (pageType == navItem.index) {
			selected = navItem;
		}
	}
	return selected;
}
/**
 * Returns the row panel of the matching entry, or null if there is none.
 */
private JPanel pagePanel(int pageType) {
	JPanel gotPage = null;
	PageEntry navItem = findItem(pageType);
	if (navItem != null) gotPage = navItem.panel;
	return gotPage;
}
private JPanel sectionPanel(int pageType) {
	JPanel gotPage = null;
	PageEntry navItem = findItem(pageType);
	if (navItem != null) gotPage = navItem.panel;
	return gotPage;
}
/**
 * Adds a blank 20 by 20 panel. printSelected counts these 20 pixel gaps in its height total.
 */
private static void addSpacer(JPanel targ) {
	JPanel spacer = new JPanel();
	Sizes size = new Sizes(20, 20);
	spacer.setPreferredSize(size.toDimension());
	targ.add(spacer);
}
/**
 * Without the single-page box, printables is printed as queued. With it, every marked page is
 * gathered and one combined page replaces them at the point where the last marked one appeared.
 * For example, with [spec, side, top, 3D] and bits {1,2}, the result is [spec, combined, 3D].
 */
private void printSelected() {
	ArrayList reordered = printables;
	if (singlePageCheck.isSelected()) {
		reordered = new ArrayList();
		ArrayList printSets = new ArrayList();
		int index = 0;
		int page2Dcount = 0;
		page2Dcount = selectedPages.cardinality();
		// Each loop turn calls iter.next exactly once in either branch, so index stays aligned
		// with the element being read.
		for (Iterator iter = printables.iterator(); iter.hasNext();) {
			if (selectedPages.get(index)) {
				PagePrinter pg = (PagePrinter) iter.next();
				printSets.add(pg);
				if (--page2Dcount == 0) {
					// the linked 2D drawings are combined onto one page
					HueStrip.singlePageMode = true;
					HueStrip bigPanel = new HueStrip(design, printSets);
					PagePrinter bigPage = new PagePrinter(bigPanel);
					reordered.add(bigPage);
				}
			} else {
				reordered.add(iter.next());
			}
			index++;
		}
	}
	// The preview stack height starts at 20 for the top spacer and adds 20 plus the page height
	// for each page. For example, two pages 931 high give 20 + 951 + 951 = 1922, and the width is
	// the widest page.
	int pageCount = reordered.size();
	JPanel pageStack = new JPanel();
	pageStack.setLayout(new BoxLayout(pageStack, BoxLayout.Y_AXIS));
	addSpacer(pageStack);
	int totalH = 20, maxW = 0;
	for (int i = 0; i < pageCount; ++i) {
		PagePrinter pr = (PagePrinter) reordered.get(i);
		JPanel page = pr.getPanel();
		Dimension size = page.getPreferredSize();
		maxW = Math.max(maxW, size.width);
		totalH += 20 + size.height;
		pageStack.add(page);
		addSpacer(pageStack);
	}
	JPanel halo = new JPanel();
	Sizes size = new Sizes(maxW, totalH);
	pageStack.setPreferredSize(size.toDimension());
	pageStack.setMaximumSize(size.toDimension());
	halo.add(pageStack);
	// The selection controls are replaced by the preview, so this panel no longer offers the
	// buttons after printing starts.
	removeAll();
	add(halo, BorderLayout.CENTER);
	updateUI();
	PrinterJob pj = PrinterJob.getPrinterJob();
	Book booklet = new Book();
	for (Iterator iter = reordered.iterator(); iter.hasNext();) {
		PagePrinter pagePrinter = (PagePrinter) iter.next();
		// Each page is told the final page count, so page numbering can use the total.
		pagePrinter.addToBook(pj, booklet, pageCount);
	}
	pj.setPageable(booklet);
	// If the print dialog is cancelled, nothing is printed, but the cleanup below still runs.
	if (pj.printDialog()) {
		try {
			pj.print();
		} catch (PrinterException e) {
			System.out.println("Error printing: " + e);
		}
	}
	// The combined-page flag is reset whether or not printing happened. The host then gets the
	// design back.
	HueStrip.singlePageMode = false;
	host.setDesign(design);
}
/**
 * The constructor registers this method with every button, the orientation combo and the
 * single-page box, and the event source picks the action.
 */
public final void actionPerformed(ActionEvent event) {
	Object src = event.getSource();
	PageEntry specPages = findItem(6);
	if (src == singlePageCheck) {
		// Ticking the box also ticks every enabled drawing entry. Unticking it leaves the entries
		// as they are.
		if (singlePageCheck.isSelected()) {
			for (Iterator iter = drawingItems.iterator(); iter.hasNext();) {
				PageEntry navItem = (PageEntry) iter.next();
				navItem.selectIfEnabled();
			}
		}
	} else if (src == orientationCombo) {
		// A new PalletFile replaces slot 6 so that entry prints with the orientation just chosen,
		// and then the host rebuilds its pallet tab.
		landscapeSelected =
			(orientationCombo.getSelectedIndex() == 0);
		PalletFile specCell = new PalletFile(design);
		pageSections[6] = new PagePrinter(specCell);
		host.createPalletTab();
	} else if (src == selectAllButton) {
		for (Iterator iter = pageItems.iterator(); iter.hasNext();) {
			PageEntry navItem = (PageEntry) iter.next();
			navItem.selectIfEnabled();
		}
	} else if (src == printAllButton) {
		// Print All queues every enabled entry regardless of its tick. Print Selected below queues
		// only ticked, enabled ones. Both visit the entries in sortedItems order.
		OrderKey[] itemOrder = sortedItems();
		for (int i = 0; i < itemOrder.length; ++i) {
			PageEntry navItem = itemOrder[i].item;
			navItem.addToPrint(true);
		}
		printSelected();
	} else if (src == printSelectedButton) {
		OrderKey[] itemOrder = sortedItems();
		for (int i = 0; i < itemOrder.length; ++i) {
			PageEntry navItem = itemOrder[i].item;
			navItem.addToPrint(false);
		}
		printSelected();
	} else if (src == cancelButton) {
		host.refreshView();
		host.setDesign(design);
	}
}
/**
 * Each entry is wrapped in an OrderKey built with this panel, and Arrays.sort orders the keys by
 * their natural ordering. So the print order is whatever OrderKey's comparison gives.
 */
private OrderKey[] sortedItems () {
	OrderKey []  orderKeys = new OrderKey[pageItems.size()];
	for (int i = 0; i < orderKeys.length; ++i) {
		PageEntry item = (PageEntry) pageItems.get(i);
		orderKeys[i] = new OrderKey (this, item);
	}
	Arrays.sort(orderKeys);
	return orderKeys;
}
/**
 * Creates a header panel containing a supplied title, the version string of the software, 
 * and the company logo. The logo is scaled to fit within its prescribed area.
 * 
 * @param topTitle The top title of the header panel being created.
 * 
 * @return The prepared header panel.
 */
public static JPanel createHeader(String topTitle) {
	JPanel header = new JPanel();
	header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
	Dimension headerSize = new Dimension(631, 50);
	header.setPreferredSize(headerSize);
	header.setMaximumSize(headerSize);
	header.setBackground(Color.WHITE);
	JLabel topLabel = new JLabel("   " + topTitle);
	topLabel.setBackground(Color.WHITE);
	JLabel sizeLabel = new JLabel(" " + LoadScreenHelper.appTitle + " Version "
			+ MainPanel.version);
	sizeLabel.setBackground(Color.WHITE);
	final int H = 16;
	Font f = new Font("Arial", Font.BOLD, H);
	topLabel.setFont(f);
	sizeLabel.setFont(f);
	int boxW, boxH;
	Dimension size = topLabel.getPreferredSize();
	int titleW = size.width;
	Dimension size2 = sizeLabel.getPreferredSize();
	int versionW = size2.width;
	// maxW is the room left for the logo after the wider of the two labels, out of 620.
	int maxW = 620 - Math.max(titleW, versionW);
	boxW = MainPanel.companyLogo.getWidth();
	boxH = MainPanel.companyLogo.getHeight();
	double wFrac = (double) boxW / boxH;
	int maxH = 46;
	// The logo is scaled to a height of 46 if its width then fits maxW, otherwise to width maxW,
	// keeping the aspect ratio. For example, a 200 by 100 logo gives 92 by 46 when maxW is 400,
	// and 80 by 40 when maxW is 80.
	if (maxH * wFrac <= maxW) {
		boxH = maxH;
		boxW = (int) (0.5 + maxH * wFrac);
	} else {
		boxW = maxW;
		boxH = (int) (0.5 + boxW / wFrac);
	}
	ImagePanel logoPanel = new ImagePanel(true, 
		boxW, boxH,
		MainPanel.companyLogo);
	// This test uses the logo's unscaled width. The labels share one row when both fit, otherwise
	// they stack in a two-row grid to the left of the logo.
	if (titleW + versionW < 610 - MainPanel.companyLogo.getWidth()) {
		header.add(topLabel);
		header.add(Box.createHorizontalGlue());
		header.add(sizeLabel);
		header.add(new JLabel("  "));
	} else {
		JPanel companyBlock = new JPanel(new GridLayout(2, 1));
		companyBlock.setBackground(Color.WHITE);
		companyBlock.add(topLabel);
		companyBlock.add(sizeLabel);
		header.add(companyBlock);
		header.add(Box.createHorizontalGlue());
	}
	header.add(logoPanel);
	return header;
}
/**
 * Builds the same layout as createHeader, but with FontFactory's default style and the
 * three-argument ImagePanel constructor.
 */
private static JPanel createTitleBanner(String topTitle) {
	JPanel header = new JPanel();
	header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
	Sizes size1 = new Sizes(631, 50);
	header.setPreferredSize(size1.toDimension());
	header.setMaximumSize(size1.toDimension());
	header.setBackground(Color.WHITE);
	JLabel topLabel = new JLabel("   " + topTitle);
	topLabel.setBackground(Color.WHITE);
	JLabel sizeLabel = new JLabel(" " + LoadScreenHelper.appTitle + " Version "
			+ MainPanel.version);
	sizeLabel.setBackground(Color.WHITE);
	final int H = 16;
	FontFactory ff = new FontFactory("Arial", FontFactory.defaultStyle, H);
	topLabel.setFont(ff.toFont());
	sizeLabel.setFont(ff.toFont());
	int boxW, boxH;
	Dimension size = topLabel.getPreferredSize();
	int titleW = size.width;
	Dimension size2 = sizeLabel.getPreferredSize();
	int versionW = size2.width;
	int maxW = 620 - Math.max(titleW, versionW);
	double wFrac = (double) MainPanel.companyLogo.getWidth() 
				/ MainPanel.companyLogo.getHeight();
	int maxH = 46;
	if (maxH * wFrac <= maxW) {
		boxH = maxH; boxW = (int) (0.5 + maxH * wFrac);
	} else {
		boxW = maxW;
		boxH = (int) (0.5 + boxW / wFrac);
	}
	ImagePanel logoPanel = new ImagePanel(
		boxW, boxH,
		MainPanel.companyLogo);
	if (titleW + versionW < 610 - MainPanel.companyLogo.getWidth()) {
		header.add(topLabel);
		header.add(Box.createHorizontalGlue());
		header.add(sizeLabel);
		header.add(new JLabel("  "));
	} else {
		JPanel companyBlock = new JPanel(new GridLayout(2, 1));
		companyBlock.setBackground(Color.WHITE);
		companyBlock.add(topLabel);
		companyBlock.add(sizeLabel);
		header.add(companyBlock);
		header.add(Box.createHorizontalGlue());
	}
	header.add(logoPanel);
	return header;
}
/**
 * Pins targ to 634 by 934 as its preferred, maximum and minimum size.
 */
public static void setPortraitSize(boolean small, JPanel targ) {
	Sizes sizer2 = new Sizes(634, 934);
	targ.setPreferredSize(sizer2.toDimension());
	targ.setMaximumSize(sizer2.toDimension());
	targ.setMinimumSize(sizer2.toDimension());
}
/**
 * Portrait gives 631 by 931 and landscape swaps it to 931 by 631. The size is set as preferred,
 * maximum and minimum so BoxLayout parents keep it fixed.
 */
public static void setPageSize(boolean portrait, JPanel targ) {
	Sizes pageSize;
	if (portrait)
		pageSize = new Sizes(631, 931);
	else
		pageSize = new Sizes(931, 631);
	targ.setPreferredSize(pageSize.toDimension());
	targ.setMaximumSize(pageSize.toDimension());
	targ.setMinimumSize(pageSize.toDimension());
}
/**
 * A vertical, black-bordered page holding the title banner, plus the info table only when the
 * design has orientations.
 */
public static JPanel createFramedPanel(
	PalletDesigner design,
	String title) {
	JPanel printPanel = new JPanel();
	printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.Y_AXIS));
	printPanel.setBackground(Color.WHITE);
	printPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
	printPanel.add(createTitleBanner(title));
	if (design.hasOrientations())
		printPanel.add(createInfoTable(design));
	return printPanel;
}
/**
 * Does the same as createFramedPanel, but on a caller's panel that is also fixed to portrait page
 * size.
 */
public static void fillFramedPanel(
	boolean showUnits,
	PalletDesigner design,
	String title,
	JPanel targ) {
		setPageSize(true, targ);
	targ.setLayout(new BoxLayout(targ, BoxLayout.Y_AXIS));
	targ.setBackground(Color.WHITE);
	targ.setBorder(BorderFactory.createLineBorder(Color.black, 1));
	targ.add(createTitleBanner(title));
	if (design.hasOrientations())
		targ.add(createInfoTable(design));
}
/**
 * The size comes from PageLayoutPanel.pageDimension(false). This uses createHeader, not the
 * banner, and a bold info table fixed at 927 by 90.
 */
public static JPanel createSizedPanel(
		boolean includeBottom,
		PalletDesigner design,
		String title) {
	Dimension pageSize = PageLayoutPanel.pageDimension(false);
	JPanel printPanel = new JPanel();
	printPanel.setPreferredSize(pageSize);
	printPanel.setMaximumSize(pageSize);
	printPanel.setMinimumSize(pageSize);
	printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.Y_AXIS));
	printPanel.setBackground(Color.WHITE);
	printPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
	printPanel.add(createHeader(title));
	if (design.hasOrientations()) {
		PalletDesigner targetDesign = design;
		InfoFields info = targetDesign.getInfoFields();
		String [][] columns = new String [3][2];
		columns[0][0] = info.getPreparedBy();
		columns[0][1] = info.getCompany();
		columns[1][0] = info.getAnalysisId();
		columns[1][1] = info.getAddress();
		columns[2][0] = info.getDate();
		columns[2][1] = info.getAddressContinued();
		ColumnTablePanel table = new ColumnTablePanel(12, 5, 8, 
				headerLabels, columns);
		table.useBold = true;
		Dimension tableSize = new Dimension(927, 90);
		table.setPreferredSize(tableSize);
		table.setMaximumSize(tableSize);
		printPanel.add(table);
	}
	return printPanel;
}
/**
 * A new portrait-sized panel filled as fillFramedPanel does.
 */
public static JPanel createBorderedPanel(
		boolean includeBottom,
		PalletDesigner design,
		String title) {
	JPanel targ = new JPanel();
			setPageSize(true, targ);
	targ.setLayout(new BoxLayout(targ, BoxLayout.Y_AXIS));
	targ.setBackground(Color.WHITE);
	targ.setBorder(BorderFactory.createLineBorder(Color.black, 1));
	targ.add(createTitleBanner(title));
	if (design.hasOrientations())
		targ.add(createInfoTable(design));
	return targ;
}
/**
 * A 1600 by 40 bar with a 14 point Dialog label, built through AppUtils.createLabelPanel with an
 * argument of 10.
 */
public static JPanel createLabelBar(int count, String labelText) {
	JLabel barLabel = new JLabel(labelText);
	Font f = FontFactory.createFont("Dialog", FontFactory.defaultStyle, 14);
	barLabel.setFont(f);
	JPanel info = AppUtils.createLabelPanel(barLabel, 10);
	Sizes size = new Sizes(1600, 40);
	info.setPreferredSize(size.toDimension());
	info.setMaximumSize(size.toDimension());
	return info;
}
/**
 * Pairs each headerLabels cell with the matching info field in a 3 by 2 grid, capped at 1600 by
 * 90.
 */
public static JPanel createInfoTable(PalletDesigner design) {
	int rowCount = 3, colCount = 2;
	InfoFields info = design.getInfoFields();
	String [][] columns = new String [rowCount][colCount];
	columns[0][0] = info.getPreparedBy();
	columns[0][1] = info.getCompany();
	columns[1][0] = info.getAnalysisId();
	columns[1][1] = info.getAddress();
	columns[2][0] = info.getDate();
	columns[2][1] = info.getAddressContinued();
	JPanel info2 = new ColumnTablePanel(12, 5, 8, headerLabels, columns);
	Sizes size2 = new Sizes(1600, 90);
	info2.setPreferredSize(size2.toDimension());
	info2.setMaximumSize(size2.toDimension());
	return info2;
}
}
