/*
 * Builds the customized shipping-load screen. It has a top bar of mode tabs and a side panel with
 * the model's own panel plus container and unit-load dimension blocks. A scrolled centre has a
 * combo box that picks a starting layout for a PackingPanel editor. The constructor works in a
 * fixed order: it rebuilds the model's layouts, builds the combo choices from them, applies the
 * door option before setting the editor depth, and runs refresh last. The editor calls back
 * through the TransportHost methods, which keep loadCount, show Total Load as loadCount times
 * unitWeight and check added items against the model's load limit.
 */
package app.layout3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import app.design.MainPanel;
import app.design.PalletDesigner;
import geom.FontFactory;
import geom.Sizes;
import app.gui.LoadScreenHelper;
import app.gui.ModeTab;
import app.gui.SpecificationPanels;
import app.ui.PalletReportPanel;

/**
 * Shipping Load screen with customized load layout designer.
 **/
final public class LoadLayoutPanel2 extends JPanel
    implements format2.Refreshable, ActionListener, MouseListener, TransportHost
{
    private PalletDesigner host = null;
    private ModeTab backButton = null;
    private ModeTab doneButton = null;
    private JPanel topPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private JPanel layoutPanel = new JPanel();
    private PackingPanel loadEditor = null;
    private JPanel sidePanel;
    private JLabel titleLabel = new JLabel
        ("Shipping Load Layouts", JLabel.CENTER);
    private JLabel selectionLabel = new JLabel("          ", JLabel.CENTER);
    private JLabel limitLabel = new JLabel("", JLabel.CENTER);
    private JLabel totalLabel = new JLabel("", JLabel.CENTER);
    private int loadCount = 0;
    private double unitWeight;
    private JButton shiftButton = new JButton("Shift Layout to Balance");
    private JComboBox layoutCombo = null;
    private Track[] layouts;
    private Track customLayout;
    private DimensionControls containerDims;
    private DimensionControls unitLoadDims;
    private LoadPlanner model;
    private app.design.UnitLoad loadSet = null;


    public LoadLayoutPanel2 (PalletDesigner host) {
        // The shift button field is created by its initialiser before this body runs, so it can be
        // disabled before any load exists; tryAdd enables it again once the load is positive.
        setActive (false);
        this.host = host;
        if (host != null)
            host.getStackingState().setActive (true);
        loadSet = new app.design.UnitLoad (this.host);
        this.host.setSelectedGroup (null, 16);
        this.host.refreshContainer();
        model = this.host.getContainerHandler();
        // Layouts are rebuilt before buildLayoutChoices reads their count and entries.
        model.rebuildLayouts();
        // A limit typed on this screen builds the screen and its layouts again.
        model.loadLimit.listener = field -> {
            if (isShowing())
                this.host.openPanel (new LoadLayoutPanel2 (this.host));
        };
        // The editor reports back to this panel through the TransportHost callbacks below.
        loadEditor = new PackingPanel (model, this);

        setBackground (Color.WHITE);
        setPreferredSize (Sizes.dimension (500, 500));
        setLayout (new BorderLayout());
        // Read once here; every Total Load text is loadCount times this value.
        unitWeight = this.host.getTotalHeight();
        sidePanel = model.createPanel();

        topPanel.setBackground
            (new Color (0.69803923f, 0.69803923f, 0.69803923f));
        topPanel.setLayout (new BorderLayout());
        topPanel.setBorder (BorderFactory.createLineBorder (Color.BLACK));
        centerPanel.setBackground (Color.WHITE);
        centerPanel.setPreferredSize (Sizes.dimension (500, 500));
        centerPanel.setBorder (BorderFactory.createLineBorder (Color.black));
        centerPanel.setLayout (new BorderLayout());
        layoutPanel.setBackground (Color.WHITE);

        doneButton = new ModeTab (LoadScreenHelper.customizedLabel);
        doneButton.addMouseListener (this);
        doneButton.setFillActive (true);
        doneButton.setTextActive (true);
        backButton = new ModeTab (LoadScreenHelper.modesLabel);
        backButton.addMouseListener (this);
        backButton.setFillActive (false);
        backButton.setTextActive (true);

        titleLabel.setFont (FontFactory.create ("Serif", Font.BOLD, 26));

        if (this.host.getContainerHandler().hasPendingWork())
            MainPanel.showMessageOnce("Shipping Container Weights Out.  " +
                "Suggest Customized Shipping Pattern");
        JPanel front;
        (front = new JPanel()).setBackground (LoadScreenHelper.lightGray);

        front.add(backButton);
        front.add (doneButton);

        final JPanel back = new JPanel();
        LoadScreenHelper.addModeTabsFlipped(true, this, back);

        topPanel.add (front, BorderLayout.WEST);
        topPanel.add (back, BorderLayout.EAST);

        sidePanel.add (new JSeparator (SwingConstants.HORIZONTAL));
        containerDims = new DimensionControls (this, "Container Dimensions",
                model.getTrailerLength(),
                model.getLoadHeight(), model.getMaxSpan());
        // Width available through special doors, if the container has them.
        if (model.hasSpecialDoors())
            containerDims.specialDoorExtra = model.getSpecialDoorWidth();
        final JLabel usableLabel = new JLabel ("Usable Inside");
        usableLabel.setFont (FontFactory.create ("Serif", Font.BOLD, 16));
        sidePanel.add (SpecificationPanels.colorCenteredRow
                (PalletDesigner.backgroundColor, usableLabel));
        // specialDoorExtra is set above before addTo, and that is what makes the special-doors row
        // appear.
        containerDims.addTo (sidePanel);
        sidePanel.add (new JSeparator (SwingConstants.HORIZONTAL));
        unitLoadDims = new DimensionControls (this, "Unit Load Dimensions",
                this.host.getTotalLength(), this.host.getTotalWidth(),
                this.host.loadHeight());
        unitLoadDims.addTo (sidePanel);

        sidePanel.add (Box.createVerticalGlue());

        final JLabel plannerLabel =
            new JLabel ("Customized Load Designer");

        // Must run before selectionRow uses layoutCombo, because this call creates the combo.
        buildLayoutChoices();
        layoutPanel.setPreferredSize (Sizes.dimension (800, 500));

        layoutPanel.setLayout (new BoxLayout (layoutPanel, BoxLayout.Y_AXIS));
        layoutPanel.setBorder (BorderFactory.createLineBorder (Color.GRAY));
        layoutPanel.add (Box.createVerticalGlue());

        final Box selectionRow = SpecificationPanels.emptyRow();

        selectionRow.add (Box.createHorizontalGlue());
        final JLabel pickLabel = new JLabel ("Pick layout to customize ");
        pickLabel.setFont (FontFactory.create ("Serif", Font.BOLD, 18));
        selectionRow.add (pickLabel);
        selectionRow.add (layoutCombo);
        selectionRow.add (Box.createHorizontalGlue());
        selectionRow.add (selectionLabel);
        selectionRow.add (Box.createHorizontalGlue());
        selectionLabel.setOpaque (true);
        selectionLabel.setBackground (PackingPanel.GREEN_FILL);
        layoutPanel.add (selectionRow);
        layoutPanel.add (Box.createVerticalGlue());

        // Sets loadCount to zero and writes a zero Total Load.
        select (0);

        // The saved door option picks the width before setDepth, so the editor starts with the
        // same width that refresh later prints in the container block.
        containerDims.specialDoorsBox.setSelected
            (model.doorOptions.isChecked());
        if (containerDims.specialDoorsBox.isSelected())
            containerDims.activeSection = containerDims.specialDoorExtra;
        containerDims.specialDoorsBox.addActionListener (this);
        loadEditor.setDepth (containerDims.activeSection);

        // A previous custom layout found by buildLayoutChoices goes into the editor, matching the
        // combo's initial selection.
        if (customLayout != null)
            loadEditor.setUnitLoads (customLayout);

        layoutPanel.add (loadEditor);
        layoutPanel.add (Box.createVerticalGlue());

        loadEditor.rebuildGrid();

        final Box bottomRow = SpecificationPanels.emptyRow();

        bottomRow.add (Box.createHorizontalGlue());
        bottomRow.add (shiftButton);
        shiftButton.addActionListener (this);
        bottomRow.add (Box.createHorizontalGlue());
        totalLabel.setFont (FontFactory.create ("Serif", Font.BOLD, 18));
        plannerLabel.setFont (FontFactory.create ("Serif", Font.BOLD, 21));
        bottomRow.add (totalLabel);
        bottomRow.add (Box.createHorizontalGlue());
        // Fills the Load Limit text; refresh calls it again at the end.
        reset();
        limitLabel.setFont (FontFactory.create ("Serif", Font.BOLD, 18));
        bottomRow.add (limitLabel);
        bottomRow.add (Box.createHorizontalGlue());
        layoutPanel.add (Box.createVerticalGlue());
        layoutPanel.add (bottomRow);
        layoutPanel.add (Box.createVerticalGlue());

        titleLabel.setFont (FontFactory.create
                            ("Serif", Font.BOLD, 24));
        centerPanel.add (titleLabel, BorderLayout.NORTH);

        final JScrollPane layoutScrollPane =
            PalletReportPanel.wrapInScrollPane(layoutPanel);
        layoutScrollPane.setVerticalScrollBarPolicy(JScrollPane.
                                                    VERTICAL_SCROLLBAR_AS_NEEDED);
        layoutScrollPane.setHorizontalScrollBarPolicy
            (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        layoutScrollPane.addMouseListener (this);
        centerPanel.add (layoutScrollPane, BorderLayout.CENTER);

        add (topPanel, BorderLayout.NORTH);
        add (sidePanel, BorderLayout.WEST);
        add (centerPanel, BorderLayout.CENTER);
        // Runs last so every label reflects loadCount, the limit and both dimension blocks.
        refresh();
    } // LoadLayoutPanel2

    @Override
    public void setBounds (double[][] bounds) {
        // Null bounds reset the text to spaces, which keeps the label's width. Otherwise it shows
        // the x extent by the y extent: {{100,1300},{0,800}} shows 1200 X 800 in formatLength
        // form.
        if (null == bounds)
            selectionLabel.setText("          ");
        else
            selectionLabel.setText
                ("  "
                + format2.Millimeter.formatLength (bounds[0][1] - bounds[0][0])
                + " X "
                + format2.Millimeter.formatLength (bounds[1][1] - bounds[1][0])
                + "  ");
    }

    @Override
    public app.design.UnitLoad getSelection() {
        return this.loadSet;
    }

    @Override
    public double getWeight() {
        // The model's load limit value is returned as the weight the editor works against.
        return model.loadLimit.getValue();
    }

    @Override
    public void setOptions (final UnitLoad[] units) {
        // UnitLoad here is this package's own class, not app.design.UnitLoad.
        customLayout = model.computeLayouts(units);
    } // setOptions

    @Override
    public void actionPerformed (final ActionEvent e) {
        final Object source = e.getSource();

        // Back and Done are matched by action command; the other branches match on the event
        // source.
        if (e.getActionCommand() == "Back")
            host.openPanel(new TruckLoadPanel(host));
        else if (e.getActionCommand() == "Done") {
            model.storeLayout(loadEditor.getUnitLoads());
            host.notifyRefresh();
        } else if (source == layoutCombo) {
            // Combo index 0 is the empty container, index 1 is the previous custom layout when one
            // exists, and the rest map onto layouts. Example with a custom layout: index 3 becomes
            // 2, then 1, and loads layouts[1], labelled A2. Without one, index 3 loads layouts[2].
            int index = layoutCombo.getSelectedIndex();
            if (0 == index)
                {
                    // Clearing also resets loadCount to zero through select.
                    loadEditor.clearAll();
                    select (0);
                }
            else {
                index--;
                if (customLayout != null) {
                    if (index == 0)
                        loadEditor.reapplyUnitLoads();
                    index--;
                }
                if (index >= 0)
                    loadEditor.loadUnitLoads (layouts[index]);
            }
            // The grid is rebuilt after every combo choice, including the empty container.
            loadEditor.rebuildGrid();
        } else if (source == shiftButton) {
            loadEditor.improveBalance();
            loadEditor.repaint();
        } else if (null != containerDims) {
            // Toggles the width between the special-door and plain values, saves the choice in the
            // model, refreshes the labels and passes the width to the editor through adjustDepth.
            if (source == containerDims.specialDoorsBox) {
                if (containerDims.specialDoorsBox.isSelected())
                    containerDims.activeSection = containerDims.specialDoorExtra;
                else
                    containerDims.activeSection = containerDims.plainWidth;
                model.doorOptions.setChecked
                    (containerDims.specialDoorsBox.isSelected());
                containerDims.updateLabels();
                loadEditor.adjustDepth(containerDims.activeSection);
            }
        }
    } // actionPerformed

    @Override
    public void setActive (final boolean active) {
        shiftButton.setEnabled (active);
    } // setActive

    // MouseListener Methods
    @Override
    public void mouseClicked (final MouseEvent e) {
    }
    @Override
    public void mousePressed(final MouseEvent e) {
        // The back tab and the modes tab both return to TruckLoadPanel. A true result from
        // selectCustomTab stores the edited layout, as Done does.
        final Object s = e.getSource();
        if (s == backButton)
            host.openPanel(new TruckLoadPanel(host));
        else {
            if (LoadScreenHelper.selectCustomTab(host, s)) {
                model.storeLayout(loadEditor.getUnitLoads());
                this.host.notifyRefresh();
            } else if (s == LoadScreenHelper.modesTab)
                this.host.openPanel(new TruckLoadPanel(host));
        }
    }
    @Override
    public void mouseReleased (final MouseEvent e) {
    }
    @Override
    public void mouseEntered (final MouseEvent e) {
    }
    @Override
    public void mouseExited (final MouseEvent e) {
    }

    @Override
    public void setItems (boolean sub, final app.design.UnitLoad[] loadSet) {
        // When sub is true the given loads are removed from the count; otherwise they are added.
        // Only the array's length is used, and the parameter hides the loadSet field. Example:
        // count 4, adding 2 with unitWeight 500, gives 6 and Total Load 3000.
        if (sub)
            loadCount -= loadSet.length;
        else
            loadCount += loadSet.length;
        final double total = loadCount * unitWeight;
        this.totalLabel.setText
            ("Total Load: "
             + format2.Mass.format (1, 0, total));
    } // setItems

    @Override
    public void select (final int selected) {
        // The argument is stored as the load count, and the total is recomputed from it.
        loadCount = selected;
        final double total = loadCount * unitWeight;
        this.totalLabel.setText
            ("Total Load: "
             + format2.Mass.format (1, 0, total));
    } // select

    /**
     * Test if the designated additional items stay within the load limit.
     **/
    @Override
    public boolean tryAdd (final String message,
                           final app.design.UnitLoad[] itemSet) {
        // The tolerance lets a total equal to the limit pass: limit 1000 and total 1000 give 1000
        // < 1000.00001, which is true.
        final double ASSUME_CLOSE = 1.0E-5;
        double total = this.loadCount * unitWeight;
        // The shift button follows the current load alone, before the new items are counted.
        setActive (0.0 < total);

        // Only entries with a nonnegative index add weight. Each adds the weight of the
        // entry it links to within the same array. An empty array checks the current load alone.
        for (int i = 0; i < itemSet.length; i++) {
            final int linked;
            // A nonnegative index must lie inside itemSet, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            if ((linked = itemSet[i].index) >= 0)
                total += itemSet[linked].scale;
        }
        final boolean fitsWeight = total < ASSUME_CLOSE + model.loadLimit.getValue();
        // An over-limit total shows the caller's message in a dialog with no parent and returns
        // false; loadCount is not changed here.
        if (!fitsWeight)
            JOptionPane.showMessageDialog (null, message);
        return fitsWeight;
    } // tryAdd

    @Override
    public void reset() {
        limitLabel.setText ("Load Limit: " + model.loadLimit.getDisplayValue());
    }

    private void buildLayoutChoices() {
        // One model layout may be the saved custom one. It then moves to slot 1 and is left out of
        // the A-numbered list, so that list has one entry fewer.
        int layoutCount = model.getLayoutCount();
        final String[] choiceLabels = new String[layoutCount + 1];
        choiceLabels[0] = "Empty Shipping Container";
        int offset = 0;

        if (model.revalidateLayout()) {
            customLayout = model.getActiveLayout();
            layoutCount--;
            choiceLabels[1] = "Previous Custom Layout";
            offset = 1;
        }

        layouts = new Track[layoutCount];

        // Walks the model's layouts until every label slot is filled, skipping the one that is the
        // same object as customLayout. layouts[k] gets label A(k+1), so a second kept layout with
        // 12 units reads A2 - 12 unit loads.
        for (int i = 0, index = 0, next = offset + 1;
             next < choiceLabels.length; i++) {
            final Track track;
            if ((track = model.getLayout (i)) != customLayout) {
                layouts[index++] = track;
                choiceLabels[next++] = "A" + index + " - "
                    + track.getTotal() + " unit loads";
            }
        }

        (layoutCombo = new JComboBox(choiceLabels)).
            setMaximumSize (Sizes.dimension (200, 20));
        // Selecting before the listener is added keeps this initial choice from reaching
        // actionPerformed. The combo opens on the custom layout when one exists, otherwise on the
        // empty container.
        layoutCombo.setSelectedIndex (offset);
        layoutCombo.addActionListener (this);
    } // buildLayoutChoices

    @Override
    final public void refresh() {
        // Re-sends the current count so the total text is rebuilt from unitWeight.
        select (this.loadCount);
        reset();
        containerDims.updateLabels();
        unitLoadDims.updateLabels();
    }

    public void release() {
    }
} // LoadLayoutPanel2
