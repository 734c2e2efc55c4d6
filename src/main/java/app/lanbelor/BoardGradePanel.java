/*
 * Lets the user build a corrugated board from its layers: the wall type, plus the liner grade,
 * medium grade and flute of each layer. It keeps gradeBox in step with the standard ECT
 * combinations in gradeCombos. Each box change reaches handleSource through actionPerformed, then
 * applyChange either re-derives the grade or asks before a standard grade turns into Custom
 * Design, and notifyChanged tells the owning CorrugatedBoxPanel and an optional listener. Picking
 * a grade in gradeBox works the other way, with applyGrade moving the layer boxes to that
 * combination. The static tables give grade, weight and caliper per slot, from which computeBoard
 * and getStrength derive board figures, and wallSpecs carries selections to and from a SaveFile;
 * the shared suppressEvents flag pauses grade matching while boxes move in bulk.
 */
package app.lanbelor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.gui.LoadScreenHelper;
import format2.UnitField;
import geom.FontFactory;
import geom.ImageLoader;
import geom.Sizes;
import layout2.LanbeLorPanel;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.ChoiceParameter;
import app.hardware.Persistent;
import app.hardware.SaveFile;

/**
 * Listens to its own wall boxes, layer boxes and gradeBox, and persists its selections through the
 * ActuatorSet entries in wallSpecs.
 */
public final class BoardGradePanel extends JPanel implements ActionListener, Persistent {

    /**
     * Inverse permutations between a liner box index and its spec box index:
     * linerBackMap[linerForwardMap[i]] is i for each of the 15 slots, so liner slot 11 maps back
     * to 8, and 8 maps forward to 11.
     */
    private static final int[] linerBackMap;
    private static final int[] linerForwardMap;
    private static final String[] linerNames;
    private static final Object[] linerIcons;
    /**
     * Grade, weight and caliper per liner slot, in the 15-slot order of linerNames; only the slots
     * given a weight icon in the static block get values, and the rest stay 0.
     */
    private static final int[] linerGrade;
    private static final double[] linerWeight;
    private static final double[] linerCaliper;
    private static final String[] mediumNames;
    private static Object[] mediumIcons;
    private static final int[] mediumGrade;
    private static final double[] mediumWeight;
    private static final double[] mediumCaliper;
    /**
     * Results of the last computeBoard call; -1.0 until the first one.
     */
    private double boardWeight;
    private double boardCaliper;
    private double stackStrength;
    private static String[] fluteNames;
    private static double[] fluteCaliper;
    private static double[] fluteFactor;
    private JComboBox gradeBox;
    /**
     * While true, matchesGrade treats every selection as matching and refreshGrade neither
     * searches nor moves gradeBox, so bulk changes made by applyGrade and loadAt never raise the
     * Custom Design prompt.
     */
    private boolean suppressEvents;
    public JCheckBox singleWallBox;
    public JCheckBox doubleWallBox;
    public JCheckBox tripleWallBox;
    private JLabel insideLinerLabel;
    private JComboBox insideLinerBox;
    private JComboBox insideSpecBox;
    private JLabel mediumLabel;
    private JComboBox outsideMediumBox;
    private JLabel outsideFluteLabel;
    public JComboBox outsideFluteBox;
    private JLabel outsideLinerLabel;
    private JComboBox outsideLinerBox;
    private JComboBox outsideLinerSpecBox;
    private JLabel outerLinerLabel;
    private JComboBox outerLinerBox;
    private JComboBox outerLinerSpecBox;
    private JLabel innerMediumLabel;
    private JComboBox innerMediumBox;
    private JLabel innerFluteLabel;
    public JComboBox innerFluteBox;
    private JLabel innerLinerLabel;
    private JComboBox innerLinerBox;
    private JComboBox innerLinerSpecBox;
    private JLabel centerMediumLabel;
    private JComboBox centerMediumBox;
    private JLabel centerFluteLabel;
    private JComboBox centerFluteBox;
    private JPanel outsideMediumPanel;
    private JPanel outsideLinerPanel;
    private JPanel outerLinerPanel;
    private JPanel innerMediumPanel;
    private JPanel innerLinerPanel;
    private JPanel centerPanel;
    private JPanel insidePanel;
    private JPanel layerPanel;
    private ChoiceParameter outsideFluteSpec;
    private ChoiceParameter innerFluteSpec;
    private ChoiceParameter centerFluteSpec;
    /**
     * Persisted selections, each tied to a numeric record code; loadAt matches codes 23100, 23400
     * and 23730 to the three liner spec boxes.
     */
    private ActuatorSet[] wallSpecs;

    /**
     * gradeNames[i] pairs with gradeCombos[i]. A two-entry combo lists the outside and inside
     * liner slots of a single-wall grade, a three-entry combo lists the outside, center and inside
     * liner slots of a double-wall grade, and the empty entry at 0 is Custom Design.
     */
    private static final String[] gradeNames;
    private static final int[][] gradeCombos;

    /**
     * Optional; notifyChanged skips it while it is null.
     */
    private LanbeLorPanel changeListener;
    private CorrugatedBoxPanel owner;

    /**
     * Fills linerNames and linerIcons at slot grade. A non-null value becomes a bold text icon;
     * with null, index is taken as a weight and shown in both units, so 38 gives 38 × 4.88 =
     * 185.44, rounded to 185.
     */
    private static void initLiner(int index, String value, int grade) {

        if (value != null) {
            linerNames[grade] = value;

            String v = " " + value;

            int width = ImageLoader.scaledX(140);
            int height = ImageLoader.scaledY(16);
            int offset = ImageLoader.scaledY(13);

            BufferedImage icon = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = icon.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.BLACK);

            g.setFont(LoadScreenHelper.fontBold13.get());

            g.drawString(v, 0, offset);

            linerIcons[grade] = new ImageIcon(icon);
        } else {

            linerNames[grade] = "" + index;
            int weightLbs = index;
            int gPerM = (int) Math.round(weightLbs * 4.88);
            linerIcons[grade] = makeWeightIcon(weightLbs, gPerM);
        }
    }

    /**
     * Medium slots always get a weight icon, and text is not read. For 26 the metric figure is 26
     * × 4.88 = 126.88, rounded to 127.
     */
    private static void initMedium(int dimension, String text, int gradeKey) {
        mediumNames[gradeKey] = "" + dimension;
        int gPerM = (int) Math.round(dimension * 4.88);
        mediumIcons[gradeKey] = makeWeightIcon(dimension, gPerM);
    }

    /**
     * Draws at 12 point with the baseline at yPosition and returns the x just past the text, so
     * makeWeightIcon can chain captions from left to right.
     */
    private static int drawCaption(String labelText, int xPosition, int yPosition, int fontSize, Graphics graphics) {

        Font captionFont = FontFactory.create(FontFactory.baseFamily, FontFactory.baseStyle, 12);

        graphics.setFont(captionFont);
        FontMetrics metrics = graphics.getFontMetrics();

        graphics.drawString(labelText, xPosition, yPosition);

        int newX = xPosition + metrics.stringWidth(labelText);

        return newX;
    }

    /**
     * Draws the label at 10 point, then a raised 8-point "2" 5 pixels above the baseline. The
     * returned x is just past the raised "2".
     */
    private static int drawUnitCaption(String labelText, int x, int y, int fontSize, int superScriptSize, Graphics graphics) {

        Font caption;

        caption = FontFactory.create(FontFactory.baseFamily, FontFactory.baseStyle, 10);

        graphics.setFont(caption);
        FontMetrics metrics = graphics.getFontMetrics();

        graphics.drawString(labelText, x, y);

        int newX = x + metrics.stringWidth(labelText);

        Font superScript;

        superScript = FontFactory.create(FontFactory.baseFamily, FontFactory.baseStyle, 8);

        graphics.setFont(superScript);
        metrics = graphics.getFontMetrics();

        // raised "2" for the squared unit
        int yDiff = 5;
        graphics.drawString("2", newX, y - yDiff);

        newX += metrics.stringWidth("2");

        return newX;
    }

    /**
     * Builds a scaled 140 by 16 icon that reads, for 38 and 185, " 38  lbs/MFt²   185 g/M²", with
     * each square drawn as a raised 2 by drawUnitCaption; every call starts at the x the previous
     * one returned.
     */
    private static ImageIcon makeWeightIcon(int weightLbs, int gPerM) {

        String v = " " + weightLbs + "  lbs/";
        String v2 = "   " + gPerM + " g/";

        int width = ImageLoader.scaledX(140);
        int height = ImageLoader.scaledY(16);
        int offset = ImageLoader.scaledY(13);

        // TYPE_INT_RGB has no alpha channel, so the white fill below provides the background.
        BufferedImage icon = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = icon.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);

        int newX = 0;

        newX = drawCaption(v, newX, offset, 12, g);

        newX = drawUnitCaption("MFt", newX, offset, 10, 8, g);

        newX = drawCaption(v2, newX, offset, 12, g);

        newX = drawUnitCaption("M", newX, offset, 10, 8, g);

        return new ImageIcon(icon);
    }

    /**
     * Builds the widgets, sets their defaults and lays out the panel. tbOrientation picks flute B
     * instead of C for the outside medium and shifts each spec's index. Listeners on the layer
     * boxes are added only after their defaults are set, so those first selections run no
     * handlers.
     */
    public BoardGradePanel(String layerDesignation, CorrugatedBoxPanel owner2, boolean tbOrientation) {

        gradeBox = new JComboBox(gradeNames);
        suppressEvents = false;
        singleWallBox = CheckBoxFactory.create("Single Wall        ");
        doubleWallBox = CheckBoxFactory.create("Double Wall");
        tripleWallBox = CheckBoxFactory.create("Triple Wall");
        insideLinerLabel = new JLabel("Inside Liner");
        insideLinerBox = new JComboBox(linerIcons);
        insideSpecBox = new JComboBox(linerIcons);
        mediumLabel = new JLabel("Medium");
        outsideMediumBox = new JComboBox(mediumIcons);
        outsideFluteLabel = new JLabel("Flute");
        outsideLinerLabel = new JLabel("Outside Liner");
        outsideLinerBox = new JComboBox(linerIcons);
        outsideLinerSpecBox = new JComboBox(linerIcons);
        outerLinerLabel = new JLabel("Outer Liner");
        outerLinerBox = new JComboBox(linerIcons);
        outerLinerSpecBox = new JComboBox(linerIcons);
        innerMediumLabel = new JLabel("Inner Medium");
        innerMediumBox = new JComboBox(mediumIcons);
        innerFluteLabel = new JLabel("Flute");
        innerLinerLabel = new JLabel("Inner Liner");
        innerLinerBox = new JComboBox(linerIcons);
        innerLinerSpecBox = new JComboBox(linerIcons);
        centerMediumLabel = new JLabel("Inner Medium");
        centerMediumBox = new JComboBox(mediumIcons);
        centerFluteLabel = new JLabel("Flute");
        outsideMediumPanel = new JPanel();
        outsideLinerPanel = new JPanel();
        outerLinerPanel = new JPanel();
        innerMediumPanel = new JPanel();
        innerLinerPanel = new JPanel();
        centerPanel = new JPanel();
        insidePanel = new JPanel();
        layerPanel = new JPanel();
        // the flute boxes are still null here; they are attached below
        outsideFluteSpec = new ChoiceParameter(23300, outsideFluteBox);
        innerFluteSpec = new ChoiceParameter(23700, innerFluteBox);
        centerFluteSpec = new ChoiceParameter(23780, centerFluteBox);
        // The liner spec boxes stand in for the liner boxes here; mirrorBackward and mirrorForward
        // keep each pair in step.
        wallSpecs = new ActuatorSet[]{
            outsideFluteSpec,
            innerFluteSpec,
            centerFluteSpec,
            new CheckBoxFactory(22900, singleWallBox),
            new CheckBoxFactory(23000, doubleWallBox),
            new CheckBoxFactory(23050, tripleWallBox),
            new ChoiceParameter(23100, insideSpecBox),
            new ChoiceParameter(23200, outsideMediumBox),
            new ChoiceParameter(23400, outsideLinerSpecBox),
            new ChoiceParameter(23730, outerLinerSpecBox),
            new ChoiceParameter(23600, innerMediumBox)};
        changeListener = null;
        boardWeight = -1.0;
        boardCaliper = -1.0;
        stackStrength = -1.0;
        
        this.setBackground(Color.WHITE);
        
        this.owner = owner2;
        
        layerPanel.setLayout(new BoxLayout(layerPanel, BoxLayout.Y_AXIS));
        
        outsideFluteBox = new JComboBox(fluteNames);
        outsideFluteSpec.attach(outsideFluteBox);
        innerFluteBox = new JComboBox(fluteNames);
        innerFluteSpec.attach(innerFluteBox);
        centerFluteBox = new JComboBox(fluteNames);
        centerFluteSpec.attach(centerFluteBox);
        // Defaults: liners at slot 4 (grade 38), mediums at slot 1 (grade 26), and inner and
        // center flutes at B.
        insideLinerBox.setSelectedIndex(4);
        outerLinerBox.setSelectedIndex(4);
        outsideLinerBox.setSelectedIndex(4);
        outsideMediumBox.setSelectedIndex(1);
        innerMediumBox.setSelectedIndex(1);
        if (tbOrientation) {
            outsideFluteBox.setSelectedIndex(1);
        } else {
            outsideFluteBox.setSelectedIndex(2);
        }
        innerFluteBox.setSelectedIndex(1);
        centerFluteBox.setSelectedIndex(1);
        // ButtonGroup makes the three wall boxes exclusive, so selecting one clears the others;
        // refreshPanels, matchesGrade and computeBoard test them one at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(singleWallBox);
        group.add(doubleWallBox);
        group.add(tripleWallBox);
        singleWallBox.setSelected(true);
        singleWallBox.addActionListener(this);
        doubleWallBox.addActionListener(this);
        tripleWallBox.addActionListener(this);
        // gradeBox is listened to before refreshGrade runs below, so any grade selected there also
        // goes through handleSource.
        gradeBox.addActionListener(this);
        gradeBox.setBackground(Color.WHITE);
        
        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        singleWallBox.setBackground(Color.WHITE);
        
        panel.add(singleWallBox);
        panel.add(new JLabel(" "));
        panel.add(doubleWallBox);
        doubleWallBox.setBackground(Color.WHITE);
        panel.add(new JLabel(" "));
        panel.add(tripleWallBox);
        tripleWallBox.setBackground(Color.WHITE);
        
        JLabel label = new JLabel(layerDesignation);
        Font captionFont = FontFactory.create("Serif", FontFactory.baseStyle, 18);
        label.setFont(captionFont);

        JPanel panel2 = new JPanel(new GridLayout(2, 1));
        panel2.setBackground(Color.WHITE);
        panel2.add(label);
        panel2.add(panel);
        
        JPanel panel3;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(panel2);
        this.add(Box.createVerticalGlue());
        this.add(this.createCaptionPanel(" "));
        this.add(Box.createVerticalGlue());
        this.add(this.createCaptionPanel("BMC ECT Board Grades"));
        panel3 = createGluePanel();
        panel3.add(new JLabel(" "));
        panel3.add(Box.createHorizontalGlue());
        panel3.add(gradeBox);
        panel3.add(Box.createHorizontalGlue());
        panel3.add(new JLabel(" "));
        panel3.add(Box.createHorizontalGlue());
        this.add(panel3);
        this.add(Box.createVerticalGlue());
        this.add(this.createCaptionPanel(" "));
        this.add(Box.createVerticalGlue());
        outsideLinerPanel.setBackground(Color.WHITE);
        outsideLinerPanel.add(outsideLinerLabel);
        outsideLinerPanel.add(outsideLinerBox);
        outsideMediumPanel.setBackground(Color.WHITE);
        outsideMediumPanel.add(mediumLabel);
        outsideMediumPanel.add(outsideMediumBox);
        outsideMediumPanel.add(outsideFluteLabel);
        outsideMediumPanel.add(outsideFluteBox);
        outerLinerPanel.setBackground(Color.WHITE);
        outerLinerPanel.add(outerLinerLabel);
        outerLinerPanel.add(outerLinerBox);
        innerMediumPanel.setBackground(Color.WHITE);
        innerMediumPanel.add(innerMediumLabel);
        innerMediumPanel.add(innerMediumBox);
        innerMediumPanel.add(innerFluteLabel);
        innerMediumPanel.add(innerFluteBox);
        innerLinerPanel.setBackground(Color.WHITE);
        innerLinerPanel.add(innerLinerLabel);
        innerLinerPanel.add(innerLinerBox);
        centerPanel.setBackground(Color.WHITE);
        centerPanel.add(centerMediumLabel);
        centerPanel.add(centerMediumBox);
        centerPanel.add(centerFluteLabel);
        centerPanel.add(centerFluteBox);
        insidePanel.setBackground(Color.WHITE);
        insidePanel.add(insideLinerLabel);
        insidePanel.add(insideLinerBox);
        layerPanel.setBackground(Color.WHITE);
        layerPanel.setPreferredSize(Sizes.dimension(300, 250));
        // Fills layerPanel for the single-wall default before layerPanel is added to this panel.
        this.refreshPanels();
        this.add(Box.createVerticalGlue());
        this.add(layerPanel);
        this.add(Box.createVerticalGlue());
        this.add(Box.createVerticalGlue());
        this.add(Box.createVerticalGlue());
        this.add(this.createCaptionPanel(" "));
        this.add(Box.createVerticalGlue());
        outsideLinerBox.setBackground(Color.WHITE);
        outsideMediumBox.setBackground(Color.WHITE);
        outsideFluteBox.setBackground(Color.WHITE);
        outerLinerBox.setBackground(Color.WHITE);
        innerMediumBox.setBackground(Color.WHITE);
        innerFluteBox.setBackground(Color.WHITE);
        innerLinerBox.setBackground(Color.WHITE);
        centerMediumBox.setBackground(Color.WHITE);
        centerFluteBox.setBackground(Color.WHITE);
        insideLinerBox.setBackground(Color.WHITE);
        outsideLinerBox.addActionListener(this);
        outsideMediumBox.addActionListener(this);
        outsideFluteBox.addActionListener(this);
        outerLinerBox.addActionListener(this);
        innerMediumBox.addActionListener(this);
        innerFluteBox.addActionListener(this);
        innerLinerBox.addActionListener(this);
        centerMediumBox.addActionListener(this);
        centerFluteBox.addActionListener(this);
        insideLinerBox.addActionListener(this);
        if (tbOrientation) {
            // shift every stored position by one
            for (int j = 0; j < wallSpecs.length; ++j) {
                ActuatorSet set = wallSpecs[j];
                ++set.index;
            }
        }

        // No combo uses liner slot 4, so with the defaults no grade matches and gradeBox stays at
        // Custom Design (index 0).
        this.refreshGrade();
        ActuatorSet.bind(wallSpecs, this);
    }

    /**
     * Returns the grade of the selected slot. In metric the grade is multiplied by 2.54 and
     * rounded, so 38 shows as 97 (from 96.52).
     */
    private static String formatGrade(JComboBox box, int[] grades) {
        int grade = grades[box.getSelectedIndex()];
        int n = grade;
        if (UnitField.isMetric()) {
            n = (int) Math.round((double) grade * 2.54);
        }
        return "" + n;
    }

    /**
     * Lists the layers from outside to inside, each medium followed by its flute letter; the
     * single-wall defaults with flute C read "38 - 26C - 38". Double wall adds the center liner
     * and the inner medium, and triple wall also adds the inner liner and the center medium.
     */
    public final String describeSelection() {
        String desc = formatGrade(outsideLinerBox, linerGrade) + " - ";
        desc = desc + formatGrade(outsideMediumBox, mediumGrade) + outsideFluteBox.getSelectedItem() + " - ";
        if (!singleWallBox.isSelected()) {
            desc = desc + formatGrade(outerLinerBox, linerGrade) + " - ";
            desc = desc + formatGrade(innerMediumBox, mediumGrade) + innerFluteBox.getSelectedItem() + " - ";
            if (tripleWallBox.isSelected()) {
                desc = desc + formatGrade(innerLinerBox, linerGrade) + " - ";
                desc = desc + formatGrade(centerMediumBox, mediumGrade) + centerFluteBox.getSelectedItem() + " - ";
            }
        }
        desc = desc + formatGrade(insideLinerBox, linerGrade);
        return desc;
    }

    /**
     * Rebuilds layerPanel from scratch for the selected wall type, outside layers first and inside
     * liner last. It also relabels the shared panels: outerLinerPanel reads Center Liner for
     * double wall and Outer Liner for triple wall, and innerMediumPanel reads Inner Medium or
     * Center Medium.
     */
    public final void refreshPanels() {
        layerPanel.removeAll();
        layerPanel.add(Box.createVerticalGlue());
        layerPanel.add(outsideLinerPanel);
        layerPanel.add(Box.createVerticalGlue());
        layerPanel.add(outsideMediumPanel);
        layerPanel.add(Box.createVerticalGlue());
        if (singleWallBox.isSelected()) {
            mediumLabel.setText("Medium");
        } else if (doubleWallBox.isSelected()) {
            mediumLabel.setText("Outer Medium");
            outerLinerLabel.setText("Center Liner");
            layerPanel.add(outerLinerPanel);
            layerPanel.add(Box.createVerticalGlue());
            innerMediumLabel.setText("Inner Medium");
            layerPanel.add(innerMediumPanel);
            innerMediumLabel.setText("Inner Medium");
            layerPanel.add(Box.createVerticalGlue());
        } else if (tripleWallBox.isSelected()) {
            mediumLabel.setText("Outer Medium");
            outerLinerLabel.setText("Outer Liner");
            layerPanel.add(outerLinerPanel);
            layerPanel.add(Box.createVerticalGlue());
            innerMediumLabel.setText("Center Medium");
            layerPanel.add(innerMediumPanel);
            layerPanel.add(Box.createVerticalGlue());
            layerPanel.add(innerLinerPanel);
            layerPanel.add(Box.createVerticalGlue());
            layerPanel.add(centerPanel);
            layerPanel.add(Box.createVerticalGlue());
        }
        layerPanel.add(insidePanel);
        layerPanel.add(Box.createVerticalGlue());
    }

    /**
     * Horizontal box that starts with glue; callers add their content and a closing glue so the
     * content sits centred.
     */
    private static JPanel createGluePanel() {
        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    private JPanel createCaptionPanel(String caption) {
        JPanel panel = createGluePanel();
        panel.add(new JLabel(caption));
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    public final void setChangeListener(LanbeLorPanel changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The owner is refreshed before the listener hears of the change; layerCode is the code
     * handleSource assigns to the changed box.
     */
    private void notifyChanged(int layerCode) {
        owner.refreshWeightCheck();

        if (changeListener != null) {
            changeListener.onSelectionChanged(this, layerCode);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        this.handleSource(actionEvent.getSource());
    }

    /**
     * Finds the first standard grade, searching from index 1, whose combo the boxes match, or 0
     * for Custom Design, and shows it in gradeBox. When that selection fires the gradeBox handler,
     * applyGrade finds every box already at the combo's value and changes nothing. While
     * suppressEvents is set it returns 0 and leaves gradeBox alone.
     */
    private int refreshGrade() {
        int n = 0;
        if (!suppressEvents) {
            for (int i = 1; i < gradeNames.length; ++i) {
                if (this.matchesGrade(i)) {
                    n = i;
                    // Setting i past the end stops the loop at the first match.
                    i = gradeNames.length;
                }
            }
            if (n != gradeBox.getSelectedIndex()) {
                gradeBox.setSelectedIndex(n);
            }
        }
        return n;
    }

    /**
     * Returns the leading number of the matched grade name, cut at the first space (char 32), so
     * "42 Double Wall" gives "42"; Custom Design returns the initial s unchanged.
     */
    public final String getGradeName() {
        String s = "";
        int n = this.refreshGrade();
        if (n > 0) {
            String s2 = gradeNames[n];
            s = s2.substring(0, s2.indexOf(32));
        }
        return s;
    }

    // moves the selection forward past entries that carry no grade value
    private static void advancePastZero(JComboBox box, int[] grades) {
        // setSelectedIndex below re-enters handleSource for the same box with the new index before
        // this call returns. For liners, the zero slots 0, 9 and 10 move to 1, 11 and 11. The last
        // medium entry is empty and reads as no selection (index -1); nothing follows it, so it
        // moves back to the last entry with a grade.
        int selected = box.getSelectedIndex();
        if (selected < 0) {
            selected = grades.length;
            do {
                --selected;
            } while (grades[selected] == 0);
            box.setSelectedIndex(selected);
        } else if (grades[selected] == 0) {
            do {
                ++selected;
            } while (grades[selected] == 0);
            box.setSelectedIndex(selected);
        }
    }

    /**
     * Index 0 has an empty combo, so matchesGrade(0) is always true and a change under Custom
     * Design only re-derives the grade, which may now match a standard one. A change that breaks
     * the current standard grade asks first. Yes drops to Custom Design and notifies; no puts the
     * boxes back to that grade through applyGrade, without the extra direct handler calls.
     */
    private void applyChange(int layerCode) {
        int n = gradeBox.getSelectedIndex();
        if (this.matchesGrade(n)) {
            this.refreshGrade();
            notifyChanged(layerCode);
        } else {
            if (JOptionPane.showConfirmDialog(null, "After this change, the ECT status of the board grade Will " + "change from " + gradeNames[n] + " to a custom design.\n" + "Is this your intention?", "Board Grade Customization.", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Selecting index 0 fires the gradeBox handler, which ignores index 0.
                gradeBox.setSelectedIndex(0);
                notifyChanged(layerCode);
            } else {
                this.applyGrade(false, n);
            }
        }
    }

    /**
     * Routes a change by its source. For liner and medium boxes advancePastZero runs first, so the
     * grade check sees a slot that has a grade. For liners with a spec box, mirrorBackward runs
     * last, so the spec box gets whatever index the liner ends on, including one restored by
     * applyChange. Wall boxes rebuild the layer panels after the change is applied.
     */
    private void handleSource(Object source) {
        if (source == outsideLinerBox) {
            advancePastZero(outsideLinerBox, linerGrade);
            applyChange(0);
            mirrorBackward(outsideLinerBox, outsideLinerSpecBox);
            return;
        }
        if (source == outsideMediumBox) {
            advancePastZero(outsideMediumBox, mediumGrade);
            applyChange(1);
            return;
        }
        if (source == outsideFluteBox) {
            applyChange(2);
            return;
        }
        if (source == outerLinerBox) {
            advancePastZero(outerLinerBox, linerGrade);
            applyChange(3);
            mirrorBackward(outerLinerBox, outerLinerSpecBox);
            return;
        }
        if (source == innerMediumBox) {
            advancePastZero(innerMediumBox, mediumGrade);
            applyChange(4);
            return;
        }
        if (source == innerFluteBox) {
            applyChange(5);
            return;
        }
        if (source == innerLinerBox) {
            advancePastZero(innerLinerBox, linerGrade);
            applyChange(6);
            return;
        }
        if (source == centerMediumBox) {
            advancePastZero(centerMediumBox, mediumGrade);
            applyChange(7);
            return;
        }
        if (source == insideLinerBox) {
            advancePastZero(insideLinerBox, linerGrade);
            applyChange(9);
            mirrorBackward(insideLinerBox, insideSpecBox);
            return;
        }
        if (source == singleWallBox) {
            applyChange(10);
            this.refreshPanels();
            return;
        }
        if (source == doubleWallBox) {
            applyChange(11);
            this.refreshPanels();
            return;
        }
        if (source == tripleWallBox) {
            applyChange(12);
            this.refreshPanels();
            return;
        }
        // Index 0 (Custom Design) sets nothing; a standard grade moves the boxes and runs their
        // handlers.
        if (source == gradeBox) {
            int n2;
            if ((n2 = gradeBox.getSelectedIndex()) > 0) {
                this.applyGrade(true, gradeBox.getSelectedIndex());
            }
        }
    }

    /**
     * Tests every box a combo fixes, not only its liners. For "32 Single Wall", combo {11, 11},
     * single wall must be selected, both liners at slot 11 (grade 35), the medium at slot 1 and
     * the outside flute at C (slot 2). The empty combo of Custom Design imposes nothing and always
     * matches.
     */
    private boolean matchesGrade(int gradeIndex) {
        boolean matches = this.suppressEvents;
        if (!matches) {
            matches = true;
            int[] grade;
            if ((grade = gradeCombos[gradeIndex]).length == 2) {
                matches = matches & singleWallBox.isSelected() & indexMatches(grade[0], outsideLinerBox)
                        & indexMatches(1, outsideMediumBox) & indexMatches(2, outsideFluteBox)
                        & indexMatches(grade[1], insideLinerBox);
            } else if (grade.length == 3) {
                // Double-wall grades compare grade[1] against outerLinerBox, the center liner. They
                // fix both mediums at slot 1, the outside flute at slot 2 and the inner flute at slot
                // 1. No combo has a triple-wall form, so with triple wall selected only Custom Design
                // matches.
                matches = matches & doubleWallBox.isSelected() & indexMatches(grade[0], outsideLinerBox)
                        & indexMatches(1, outsideMediumBox) & indexMatches(2, outsideFluteBox)
                        & indexMatches(grade[1], outerLinerBox) & indexMatches(1, innerMediumBox)
                        & indexMatches(1, innerFluteBox) & indexMatches(grade[2], insideLinerBox);
            }
        }
        return matches;
    }

    /**
     * The event flag is passed on to selectWall and setIndex. When it is true, each changed box
     * also gets a direct handleSource call, on top of the ActionEvent its own listener receives
     * from setSelectedIndex.
     */
    private void applyGrade(boolean event, int gradeIndex) {
        int[] grade;
        if ((grade = gradeCombos[gradeIndex]).length == 2) {
            // suppressEvents stays set while the boxes move, so the handlers run by each change do
            // not re-derive the grade. The single-wall path sets only the wall type, the liners,
            // the medium and the outside flute.
            suppressEvents = true;
            selectWall(event, singleWallBox);
            this.setIndex(event, grade[0], outsideLinerBox);
            this.setIndex(event, 1, outsideMediumBox);
            this.setIndex(event, 2, outsideFluteBox);
            this.setIndex(event, grade[1], insideLinerBox);
            suppressEvents = false;
            return;
        }
        if (grade.length == 3) {
            suppressEvents = true;
            selectWall(event, doubleWallBox);
            this.setIndex(event, grade[0], outsideLinerBox);
            this.setIndex(event, 1, outsideMediumBox);
            this.setIndex(event, 2, outsideFluteBox);
            this.setIndex(event, grade[1], outerLinerBox);
            this.setIndex(event, 1, innerMediumBox);
            this.setIndex(event, 1, innerFluteBox);
            this.setIndex(event, grade[2], insideLinerBox);
            suppressEvents = false;
            return;
        }
        // An empty combo sets no boxes. The message appears only when refreshGrade finds that the
        // current boxes match a standard grade and selects it.
        if (this.refreshGrade() != 0) {
            JOptionPane.showMessageDialog(null, "The Custom Design setting results from selecting a non-standard\ngrade combination for the liners and mediums.");
        }
    }

    /**
     * JCheckBox.setSelected raises no ActionEvent, so when event is true the direct handleSource
     * call is what applies the change and rebuilds the layer panels. The ButtonGroup clears the
     * other wall boxes. Returns whether the box was newly selected.
     */
    private boolean selectWall(boolean event, JCheckBox checkBox) {
        boolean b;
        if (b = !checkBox.isSelected()) {
            checkBox.setSelected(true);
            if (event) {
                this.handleSource(checkBox);
            }
        }
        return b;
    }

    private static boolean indexMatches(int index, JComboBox comboBox) {
        if (index == comboBox.getSelectedIndex()) {
            return true;
        }
        return false;
    }

    /**
     * Skips a box already at n, so no handler runs for it. Otherwise setSelectedIndex notifies the
     * box's listeners, and b adds a direct handleSource call.
     */
    private void setIndex(boolean b, int n, JComboBox comboBox) {
        if (n != comboBox.getSelectedIndex()) {
            comboBox.setSelectedIndex(n);
            if (b) {
                handleSource(comboBox);
            }
        }
    }

    /**
     * Sums the liners, mediums and flutes of the selected wall type. For the single-wall defaults
     * with flute C, the liner weights are 19.74 × 2 = 39.48 and the medium weight is 13.0. That
     * gives weight 0.89 × (0.62 + 39.48 × 0.633 + 13.0 × 1.03) ≈ 34.71 and caliper (8.1 + 8.1) /
     * 1000 + 0.14 − 0.005 = 0.1512. compression affects only stackStrength.
     */
    private void computeBoard(double compression) {
        boardCaliper = linerCaliper[insideLinerBox.getSelectedIndex()];
        boardCaliper += linerCaliper[outsideLinerBox.getSelectedIndex()];
        double weight = mediumWeight[outsideMediumBox.getSelectedIndex()];
        double weight2 = linerWeight[insideLinerBox.getSelectedIndex()];
        weight2 += linerWeight[outsideLinerBox.getSelectedIndex()];
        double combinedFluteCaliper = fluteCaliper[outsideFluteBox.getSelectedIndex()];
        if (!singleWallBox.isSelected()) {
            boardCaliper += linerCaliper[outerLinerBox.getSelectedIndex()];
            weight += mediumWeight[innerMediumBox.getSelectedIndex()];
            weight2 += linerWeight[outerLinerBox.getSelectedIndex()];
            combinedFluteCaliper += fluteCaliper[innerFluteBox.getSelectedIndex()];
            if (tripleWallBox.isSelected()) {
                weight += mediumWeight[centerMediumBox.getSelectedIndex()];
                weight2 += linerWeight[innerLinerBox.getSelectedIndex()];
                combinedFluteCaliper += fluteCaliper[centerFluteBox.getSelectedIndex()];
                boardCaliper += linerCaliper[innerLinerBox.getSelectedIndex()];
            }
        }
        
        boardWeight = 0.62 + weight2 * 0.633 + weight * 1.03;
        boardWeight *= 0.89;
        boardCaliper = boardCaliper / 1000.0 + combinedFluteCaliper - 0.005;
        // empirical power-law estimate from the board values and the given dimension
        stackStrength = 5.875 * boardWeight * Math.pow(boardCaliper, 0.508) * Math.pow(compression, 0.492);
    }

    /**
     * Value from the last computeBoard call, or -1.0 before any call; caliperFor or
     * stackStrengthFor must run first for a current figure.
     */
    public final double getBoardWeight() {
        return boardWeight;
    }

    /**
     * The caliper of this board for the perimeter of its box: the wall thickness.
     */
    public final double getThickness() {
        return caliperFor(owner.perimeter());
    }

    public final double getBoardCaliper() {
        return boardCaliper;
    }

    /**
     * Recomputes all three board values; the caliper itself does not depend on compression.
     */
    public final double caliperFor(double compression) {
        computeBoard(compression);
        return boardCaliper;
    }

    /**
     * Also refreshes boardWeight and boardCaliper as a side effect.
     */
    public final double stackStrengthFor(double compression) {
        computeBoard(compression);
        return stackStrength;
    }

    /**
     * Adds the liner grades and each medium grade scaled by its flute's factor; the single-wall
     * defaults with flute C give 38 + 26 × 1.45 + 38 = 113.7. The outer liner and inner medium
     * count only when double wall is selected.
     */
    public final double getStrength() {
        double combined = (double)linerGradeOf(insideLinerBox) + 
                          (double)mediumGradeOf(outsideMediumBox)
                        * fluteFactor[outsideFluteBox.getSelectedIndex()];
        combined += (double) linerGradeOf(outsideLinerBox);
        if (doubleWallBox.isSelected()) {
            combined += (double) linerGradeOf(outerLinerBox);
            combined += (double) mediumGradeOf(innerMediumBox)
                      * fluteFactor[innerFluteBox.getSelectedIndex()];
        }
        return combined;
    }

    private static int linerGradeOf(JComboBox box) {
        return linerGrade[box.getSelectedIndex()];
    }

    private static int mediumGradeOf(JComboBox box) {
        return mediumGrade[box.getSelectedIndex()];
    }

    /**
     * loadFrom, reset and isDirty each delegate to an ActuatorSet helper over wallSpecs.
     */
    @Override
    public final void loadFrom(SaveFile sf) {
        ActuatorSet.readFrom(wallSpecs, sf);
    }

    @Override
    public final void reset() {
        ActuatorSet.resetAll(wallSpecs);
    }

    @Override
    public final boolean isDirty() {
        return ActuatorSet.anyDirty(wallSpecs);
    }

    /**
     * Reads one record by its code into wallSpecs. For the liner spec codes, the spec box is then
     * mirrored into its liner box, and the handler that fires runs under suppressEvents. Because
     * the maps are inverse, that handler's mirrorBackward leaves the spec box on the same index
     * unless advancePastZero moved the liner. The grade is re-derived once at the end.
     */
    @Override
    public final boolean loadAt(int code, SaveFile sf) {
        boolean loaded;
        // The boxes a record sets are not checked against the grade until the record is in.
        suppressEvents = true;
        if (loaded = ActuatorSet.readAt(wallSpecs, code, sf)) {
            switch (code) {
                case 23100: {
                    mirrorForward(insideSpecBox, insideLinerBox);
                    break;
                }
                case 23400: {
                    mirrorForward(outsideLinerSpecBox, outsideLinerBox);
                    break;
                }
                case 23730: {
                    mirrorForward(outerLinerSpecBox, outerLinerBox);
                    break;
                }
                default:
                    break;
            }
            suppressEvents = false;
            this.refreshGrade();
        }
        // Cleared here as well for the case where no record was read.
        suppressEvents = false;
        return loaded;
    }

    // copies a stored spec index back into the liner box through the forward map
    private static void mirrorForward(JComboBox box1, JComboBox box2) {
        int n = box1.getSelectedIndex();
        int n2 = 0;
        // Indices outside the 15 slots, including -1 for no selection, map to slot 0.
        if (n >= 0 && n < 15) {
            n2 = linerForwardMap[n];
        }
        if (n != n2) {
            box2.setSelectedIndex(n2);
        }
    }

    // copies a liner index into its spec box through the back map
    private static void mirrorBackward(JComboBox box1, JComboBox box2) {
        int n = box1.getSelectedIndex();
        int n2 = 0;
        if (n >= 0 && n < 15) {
            n2 = linerBackMap[n];
        }
        // Always sets, unlike mirrorForward, which sets only when the mapped index differs from
        // the spec index.
        box2.setSelectedIndex(n2);
    }

    static {
        // Runs at class load, before any panel is built, so the constructor's combo boxes receive
        // filled names and icons. Each array is created before initLiner and initMedium write into
        // it.
        linerBackMap = new int[]{0, 14, 1, 12, 2, 3, 13, 4, 5, 6, 7, 8, 9, 10, 11};
        linerForwardMap = new int[]{0, 2, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 3, 6, 1};
        // Placeholder names; initLiner below replaces all 15.
        linerNames = new String[]{"REGULAR_LINER = 0", "LINER_23 = 1", "LINER_26 = 2", "LINER_33 = 3", "LINER_38 = 4", "LINER_42 = 5", "LINER_62 = 6", "LINER_69 = 7", "LINER_90 = 8", "LINER_NULL = 9", "LINER_PERFORMANCE = 10", "LINER_35 = 11", "LINER_45 = 12", "LINER_56 = 13", "LINER_74 = 14"};
        linerIcons = new Object[linerNames.length];
        linerGrade = new int[15];
        linerWeight = new double[15];
        linerCaliper = new double[15];
        mediumNames = new String[]{"MEDIUMS_23", "MEDIUMS_26", "MEDIUMS_30", "MEDIUMS_33", "MEDIUMS_36", "MEDIUMS_40", "MEDIUMS_45"};
        mediumIcons = new Object[mediumNames.length];
        mediumGrade = new int[7];
        mediumWeight = new double[7];
        mediumCaliper = new double[7];
        // Flute letters with their caliper, which is added to the board caliper, and their factor,
        // which scales a medium grade in getStrength.
        fluteNames = new String[]{"A", "B", "C", "E"};
        fluteCaliper = new double[4];
        fluteFactor = new double[4];
        fluteNames[0] = "A";
        fluteCaliper[0] = 0.188;
        fluteFactor[0] = 1.54;
        fluteNames[1] = "B";
        fluteCaliper[1] = 0.112;
        fluteFactor[1] = 1.34;
        fluteNames[2] = "C";
        fluteCaliper[2] = 0.14;
        fluteFactor[2] = 1.45;
        fluteNames[3] = "E";
        fluteCaliper[3] = 0.094;
        fluteFactor[3] = 1.27;
        // initMedium fills slots 0–5 only. Slot 6 keeps its initial name, a null icon, and zero
        // grade, weight and caliper; advancePastZero moves a selection of it back to slot 5.
        initMedium(23, null, 0);
        mediumGrade[0] = 23;
        mediumWeight[0] = 4.5;
        mediumCaliper[0] = 9.6;
        initMedium(26, null, 1);
        mediumGrade[1] = 26;
        mediumWeight[1] = 13.0;
        mediumCaliper[1] = 9.6;
        initMedium(30, null, 2);
        mediumGrade[2] = 30;
        mediumWeight[2] = 16.6;
        mediumCaliper[2] = 10.7;
        initMedium(33, null, 3);
        mediumGrade[3] = 33;
        mediumWeight[3] = 17.4;
        mediumCaliper[3] = 12.0;
        initMedium(36, null, 4);
        mediumGrade[4] = 36;
        mediumWeight[4] = 19.3;
        mediumCaliper[4] = 12.6;
        initMedium(40, null, 5);
        mediumGrade[5] = 40;
        mediumWeight[5] = 22.1;
        mediumCaliper[5] = 14.4;
        // Slots 0, 9 and 10 take a text icon and get no grade, weight or caliper.
        initLiner(0, "Regular", 0);
        initLiner(23, null, 1);
        linerGrade[1] = 23;
        linerWeight[1] = 11.6;
        linerCaliper[1] = 7.6;
        initLiner(26, null, 2);
        linerGrade[2] = 26;
        linerWeight[2] = 13.6;
        linerCaliper[2] = 7.6;
        initLiner(33, null, 3);
        linerGrade[3] = 33;
        linerWeight[3] = 17.8;
        linerCaliper[3] = 9.4;
        initLiner(38, null, 4);
        linerGrade[4] = 38;
        linerWeight[4] = 19.74;
        linerCaliper[4] = 8.1;
        initLiner(42, null, 5);
        linerGrade[5] = 42;
        linerWeight[5] = 21.3;
        linerCaliper[5] = 12.0;
        initLiner(62, null, 6);
        linerGrade[6] = 62;
        linerWeight[6] = 27.0;
        linerCaliper[6] = 17.0;
        initLiner(69, null, 7);
        linerGrade[7] = 69;
        linerWeight[7] = 33.9;
        linerCaliper[7] = 18.9;
        initLiner(90, null, 8);
        linerGrade[8] = 90;
        linerWeight[8] = 46.7;
        linerCaliper[8] = 24.3;
        initLiner(0, "", 9);
        initLiner(0, "Performance Based", 10);
        initLiner(35, null, 11);
        linerGrade[11] = 35;
        linerWeight[11] = 20.2;
        linerCaliper[11] = 10.3;
        initLiner(45, null, 12);
        linerGrade[12] = 45;
        linerWeight[12] = 26.7;
        linerCaliper[12] = 12.4;
        initLiner(56, null, 13);
        linerGrade[13] = 56;
        linerWeight[13] = 29.8;
        linerCaliper[13] = 15.8;
        initLiner(74, null, 14);
        linerGrade[14] = 74;
        linerWeight[14] = 42.6;
        linerCaliper[14] = 20.6;
        gradeNames = new String[]{"Custom Design", "23 Single Wall", "26 Single Wall", "29 Single Wall", "32 Single Wall", "40 Single Wall", "44 Single Wall", "55 Single Wall", "42 Double Wall", "48 Double Wall", "51 Double Wall", "61 Double Wall", "71 Double Wall", "82 Double Wall"};
        // "48 Double Wall" is {11, 2, 11}: the outside and inside liners at slot 11 (grade 35) and
        // the center liner at slot 2 (grade 26).
        gradeCombos = new int[][]{new int[0], {2, 2}, {3, 3}, {3, 11}, {11, 11}, {11, 13}, {13, 13}, {14, 14}, {3, 2, 3}, {11, 2, 11}, {11, 11, 11}, {13, 11, 13}, {14, 11, 14}, {14, 14, 14}};
    }
}
