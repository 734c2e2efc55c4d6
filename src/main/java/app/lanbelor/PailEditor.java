/*
 * Holds the editable description of a round pail (diameters, height, weights, capacity, price,
 * wall thickness, colors, material and counters) and serves it to the designer, its layout views
 * and its save file. The constructor builds every field and gathers the persistent ones into the
 * parameters array, which loading, resetting, dirty checks and indexed reads all pass to
 * ActuatorSet. Field edits come back through validate and valueChanged, which ask the owning
 * designer for a height warning, a weight recalculation or a new layout analysis. Static helpers
 * draw one ring-shaped pail per layout position, and PailMesh builds the 3D view from the current
 * sizes. The second block of overrides maps the interface's generic names onto the pail getters.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.LoadLayoutPanel;
import app.deck.SummaryPanel;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.hardware.ActuatorSet;
import app.hardware.CheckBoxFactory;
import app.hardware.ChoiceParameter;
import app.hardware.ColorAttribute;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout2.Cluster;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import app.pallet2.Term;
import app.ui.SpecificationPanel;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.UnitField;
import format2.Volume;
import geom.ImageLoader;

public final class PailEditor
    implements FieldValidator, ActionListener, LoadObject, Persistent
{

    /**
     * Order matters here: every field must exist before it is placed in parameters, and bindAll
     * runs last, after the fields have been refreshed.
     */
    public PailEditor(PalletDesigner designer)
    {
        materialBox = new JComboBox(MATERIALS);
        pailCount = new CountListener(53400, 0);
        topSetting = new CountListener(26900, 0);
        lidSetting = new CountListener(27000, 3);
        topDiameter = new Millimeter(Float.MIN_VALUE, 250D, true, "Top Diameter (with Lid): ", 12D);
        baseDiameter = new Millimeter(Float.MIN_VALUE, 250D, true, "Base Diameter: ", 10.25D);
        height = new Millimeter(Float.MIN_VALUE, 500D, true, "Height: ", 14.5D);
        filledWeight = new Mass(4.9406564584124654E-324D, 10000D, true, "Weight (Filled): ", 16D);
        emptyWeight = new Mass(4.9406564584124654E-324D, 10000D, true, "Weight (Empty): ", 2.3999999999999999D);
        capacity = new Volume(0.0D, 10000D, true, "Capacity (Size): ", 5D);
        price = new UnitField(0.0D, 1.7976931348623157E+308D, true, "$ ");
        wallThickness = new UnitField(10D, 250D, true, "Wall Thickness: ");
        unit = Term.create("mils", "Unit of mesurement for paile thickness.");
        pailColor = new ColorAttribute(26700, 65, 65, 65, 255);
        edgeColor = new ColorAttribute(26701, 0, 0, 0, 255);
        lidColor = new ColorAttribute(26800, 255, 255, 255, 255);
        pailMaterial = new FastenerOptions(51800);
        lidMaterial = new DoubleArrayModel(51900);
        // loadFrom, reset, isDirty and readFrom hand only this array to ActuatorSet, so a setting
        // left out of it is not loaded, reset or counted as modified by them.
        parameters = (new ActuatorSet[] {
            new DimensionAttribute(26100, baseDiameter), new DimensionAttribute(26200, topDiameter), new DimensionAttribute(26300, height), new DimensionAttribute(26400, filledWeight), new DimensionAttribute(26500, emptyWeight), new DimensionAttribute(26600, price), new DimensionAttribute(27100, capacity), new DimensionAttribute(27101, wallThickness), lidColor, edgeColor, 
            pailColor, topSetting, lidSetting, pailMaterial, lidMaterial, pailCount, new ChoiceParameter(27200, materialBox)
        });
        viewAngle = 45D;
        viewDistance = SceneView.ISO_ANGLE;
        showDimensions = CheckBoxFactory.create("Show Dimensions");
        // Stays null until buildPanel stores the layout panel; actionPerformed dereferences it, so
        // the checkbox and color buttons need buildPanel to have run first.
        editor = null;
        pailColorButton = new JButton("Adjust pail color");
        lidColorButton = new JButton("Adjust lid color");
        lidEdgeButton = new JButton("Adjust lid edge color");
        colorButtons = (new JButton[] {
            pailColorButton, lidColorButton, lidEdgeButton
        });
        // Filled in by PailMesh.drawFilled and read by PailMesh.drawOutlined, so a filled pass
        // must come before the outline pass.
        angles = null;
        normals = null;
        owner = designer;
        wallThickness.setUnit(unit);
        wallThickness.applyUnitFont();
        // All three color buttons and the checkbox report to actionPerformed, which tells them
        // apart by event source.
        pailColorButton.addActionListener(this);
        lidColorButton.addActionListener(this);
        lidEdgeButton.addActionListener(this);
        // Selected by default, so createView starts out animating.
        showDimensions.setSelected(true);
        showDimensions.addActionListener(this);
        filledWeight.wrapLabelHtml();
        emptyWeight.wrapLabelHtml();
        capacity.wrapLabelHtml();
        // validate produces messages only for height and the two weights; for topDiameter it
        // returns null, and a top diameter change is acted on in valueChanged instead.
        filledWeight.addValidator((FieldValidator)this);
        emptyWeight.addValidator((FieldValidator)this);
        height.addValidator((FieldValidator)this);
        topDiameter.addValidator((FieldValidator)this);
        topDiameter.applyNormalFont();
        topDiameter.setLabelWidth(180, 18);
        baseDiameter.applyBoldFont();
        filledWeight.applyNormalFont();
        height.applyBoldFont();
        emptyWeight.applyNormalFont();
        capacity.applyNormalFont();
        price.setBackground(PalletDesigner.backgroundColor);
        topDiameter.wrapLabelHtml();
        filledWeight.wrapLabelHtml();
        emptyWeight.wrapLabelHtml();
        capacity.wrapLabelHtml();
        materialBox.setBackground(Color.WHITE);
        refreshFields();
        ActuatorSet.bindAll(parameters, this);
    }

    /**
     * Refreshes the diameter, height, weight and capacity fields; price and wall thickness are
     * left as they are.
     */
    public final void refreshFields()
    {
        topDiameter.refresh();
        baseDiameter.refresh();
        height.refresh();
        filledWeight.refresh();
        emptyWeight.refresh();
        capacity.refresh();
    }

    @Override
    public final FastenerOptions getMaterialModel()
    {
        return pailMaterial;
    }

    @Override
    public final DoubleArrayModel getMaterialChoice()
    {
        return lidMaterial;
    }

    public final Millimeter getTopDiameterField()
    {
        return topDiameter;
    }

    public final Millimeter getBaseDiameterField()
    {
        return baseDiameter;
    }

    public final double getFilledWeight()
    {
        return filledWeight.getValue();
    }

    public final Mass getFilledWeightField()
    {
        return filledWeight;
    }

    @Override
    public final double getHeight()
    {
        return height.getValue();
    }

    public final Millimeter getHeightField()
    {
        return height;
    }

    public final Volume getCapacityField()
    {
        // The capacity text field is made focusable again on each call, not just the first.
        capacity.getTextField().setFocusable(true);
        return capacity;
    }

    /**
     * Returns "?" when nothing is selected (index -1); otherwise the index maps straight into
     * MATERIALS, which is the list the combo box was built from.
     */
    private String getMaterialName()
    {
        String name = "?";
        int index;
        if((index = materialBox.getSelectedIndex()) >= 0)
            name = MATERIALS[index];
        return name;
    }

    @Override
    public final double getPrice()
    {
        return price.getValue();
    }

    @Override
    public final UnitField getSpinner()
    {
        return price;
    }

    // Flat ring between two radii at the given height, drawn in 24 segments.
    private static void drawCap(double center[], double innerRadius, double outerRadius, double y, GL2 gl2)
    {
        // The step is pi/24 (7.5 degrees), so one full turn takes 48 steps. Each
        // inner/outer pair adds one quad. The pair at angle 0 is sent
        // first and again at the end to close the ring.
        double angle = 0.1308996938995747D;
        // Index 1 of center is used as X and index 0 as Z, matching the array that drawPails fills
        // with toYX.
        double centerX = center[1];
        double centerZ = center[0];
        gl2.glBegin(GL2.GL_QUAD_STRIP);
        gl2.glVertex3d(centerX + innerRadius, y, centerZ);
        gl2.glVertex3d(centerX + outerRadius, y, centerZ);
        // The loop covers one step up to just below a full turn; the explicit angle-0 pair after
        // it closes the strip wherever floating-point accumulation happens to stop.
        for(; angle < 6.2831853071795862D; angle += 0.1308996938995747D)
        {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            gl2.glVertex3d(centerX + cos * innerRadius, y, centerZ + sin * innerRadius);
            gl2.glVertex3d(centerX + cos * outerRadius, y, centerZ + sin * outerRadius);
        }

        gl2.glVertex3d(centerX + innerRadius, y, centerZ);
        gl2.glVertex3d(centerX + outerRadius, y, centerZ);
        gl2.glEnd();
    }

    // Cylinder wall between two heights; normalSign points the normals outward (1) or inward (-1).
    private static void drawSide(double center[], double radius, double normalSign, double bottomY, double topY, GL2 gl2)
    {
        // Same stepping as drawCap, but each vertex pair gets its own normal, so the wall is lit
        // as a smooth cylinder.
        double angle = 0.1308996938995747D;
        double centerX = center[1];
        double centerZ = center[0];
        gl2.glBegin(GL2.GL_QUAD_STRIP);
        // The seam pair at angle 0 takes the normal (normalSign, 0, 0), which is cos 0 and sin 0
        // scaled by the sign, the same rule the loop uses.
        gl2.glNormal3d(normalSign, 0.0D, 0.0D);
        gl2.glVertex3d(centerX + radius, bottomY, centerZ);
        gl2.glVertex3d(centerX + radius, topY, centerZ);
        for(; angle < 6.2831853071795862D; angle += 0.1308996938995747D)
        {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            gl2.glNormal3d(normalSign * cos, 0.0D, normalSign * sin);
            gl2.glVertex3d(centerX + cos * radius, bottomY, centerZ + sin * radius);
            gl2.glVertex3d(centerX + cos * radius, topY, centerZ + sin * radius);
        }

        gl2.glNormal3d(normalSign, 0.0D, 0.0D);
        gl2.glVertex3d(centerX + radius, bottomY, centerZ);
        gl2.glVertex3d(centerX + radius, topY, centerZ);
        gl2.glEnd();
    }

    /**
     * Draws a hollow ring slab. drawCap sets no normals, so each cap's normal is set just before
     * it: down for the bottom and up for the top. The inner wall gets normalSign -1 so its normals
     * face the axis, and the outer wall gets +1.
     */
    public static void drawPail(double innerRadius, double outerRadius, double bottomY, double topY, double center[], GL2 gl2)
    {
        gl2.glNormal3d(0.0D, -1D, 0.0D);
        drawCap(center, innerRadius, outerRadius, bottomY, gl2);
        gl2.glNormal3d(0.0D, 1.0D, 0.0D);
        drawCap(center, innerRadius, outerRadius, topY, gl2);
        drawSide(center, innerRadius, -1D, bottomY, topY, gl2);
        drawSide(center, outerRadius, 1.0D, bottomY, topY, gl2);
        gl2.glFlush();
    }

    public final boolean isBox()
    {
        return false;
    }

    /**
     * Length and width both use the larger diameter, so the footprint is the square that holds
     * whichever of the top and base is wider.
     */
    @Override
    public final double getLength()
    {
        return getMaxDimension();
    }

    public final double getWidth()
    {
        return getMaxDimension();
    }

    public final double getBaseLength()
    {
        return baseDiameter.getValue();
    }

    public final double getBaseWidth()
    {
        return baseDiameter.getValue();
    }

    public final double getTopLength()
    {
        return topDiameter.getValue();
    }

    public final double getTopWidth()
    {
        return topDiameter.getValue();
    }

    public final double getBaseOffset()
    {
        return 0.0D;
    }

    /**
     * Returns the full base diameter, not half of it; PailMesh reads it as the base diameter and
     * halves it itself.
     */
    @Override
    public final double getRadius()
    {
        return baseDiameter.getValue();
    }

    public final double getTopOffset()
    {
        return 0.0D;
    }

    /**
     * Returns the top diameter, which PailMesh reads as the top diameter.
     */
    @Override
    public final double getThickness()
    {
        return topDiameter.getValue();
    }

    public final double getMaxDimension()
    {
        return Math.max(topDiameter.getValue(), baseDiameter.getValue());
    }

    public final Mass getEmptyWeightField()
    {
        return emptyWeight;
    }

    public final Mass getGrossWeightField()
    {
        return filledWeight;
    }

    public final double getTareWeight()
    {
        return emptyWeight.getValue();
    }

    public final double getGrossWeight()
    {
        return filledWeight.getValue();
    }

    public final String getMaterial()
    {
        return getMaterialName();
    }

    public final String getTypeDescription()
    {
        return (new StringBuilder("Type - Pail - ")).append(getMaterialName()).toString();
    }

    public final String getCapacityDescription()
    {
        return (new StringBuilder("Capacity: ")).append(capacity.getFormattedValue()).toString();
    }

    public final int getTopSetting()
    {
        return topSetting.getCount();
    }

    public final void setTopSetting(int value)
    {
        topSetting.setCount(value);
    }

    public final String getProductType()
    {
        return "Pail";
    }

    public final int getLidSetting()
    {
        return lidSetting.getCount();
    }

    public final void setLidSetting(int value)
    {
        lidSetting.setCount(value);
    }

    /**
     * Returns null when there is nothing to report, and for any source other than height or the
     * two weights. Example: filled 16, empty 2.4 gives null; raising empty to 20 makes filled <
     * empty and returns the message, whichever weight field was edited.
     */
    public final String validate(Object source)
    {
        String message = null;
        if(source == height)
            message = owner.getHeightWarning(height.getValue());
        else
        if(source == filledWeight || source == emptyWeight)
            if(filledWeight.getValue() < emptyWeight.getValue())
                message = "would make a empty pail weigh less than a filled pail.";
        return message;
    }

    /**
     * Only a filled weight change triggers recalculateWeight and only a top diameter change
     * triggers analyzeLayouts; changes to empty weight, base diameter or height start neither.
     */
    public final void valueChanged(Object source)
    {
        if(source == filledWeight)
            owner.recalculateWeight();
        else
        if(source == topDiameter)
            owner.analyzeLayouts();
    }

    @Override
    public final void loadFrom(SaveFile saveFile)
    {
        ActuatorSet.loadAll(parameters, saveFile);
    }

    @Override
    public final void reset()
    {
        ActuatorSet.resetAll(parameters);
    }

    @Override
    public final boolean isDirty()
    {
        return ActuatorSet.isAnyModified(parameters);
    }

    public final boolean readFrom(int index, SaveFile saveFile)
    {
        return ActuatorSet.loadEntry(parameters, index, saveFile);
    }

    public final String getSingularName()
    {
        return "Pail";
    }

    public final String getPluralName()
    {
        return "Pails";
    }

    /**
     * Commits the diameters, height and weights; capacity, price and wall thickness are not
     * committed here.
     */
    public final void commitFields()
    {
        topDiameter.commit();
        baseDiameter.commit();
        height.commit();
        filledWeight.commit();
        emptyWeight.commit();
    }

    /**
     * The byte constructor is needed because only that form creates the SceneView that getMesh
     * returns. This thumbnail rotates by a fixed 0.9 and always animates.
     */
    public final ViewPanel createThumbnailView()
    {
        PailMesh pailmesh;
        ViewPanel viewpanel;
        (viewpanel = (pailmesh = new PailMesh(this, (byte)0)).getMesh()).rotateBy(0.90000000000000002D);
        viewpanel.setAnimating(true);
        return viewpanel;
    }

    /**
     * Unlike the thumbnail, this view uses the stored angle and distance, and it animates only
     * while Show Dimensions is ticked.
     */
    public final ViewPanel createView()
    {
        PailMesh pailmesh = new PailMesh(this, (byte)0);
        pailmesh.rotate(viewAngle, viewDistance);
        ViewPanel viewpanel = pailmesh.getMesh();
        viewpanel.setAnimating(showDimensions.isSelected());
        return viewpanel;
    }

    @Override
    public final JPanel buildPanel(LayoutModel layoutModel, LoadLayoutPanel layoutPanel)
    {
        JCheckBox checkBox = showDimensions;
        // Saves the layout panel, which actionPerformed needs for the solid-view toggle and the
        // color choosers.
        editor = layoutPanel;
        return new SummaryPanel(this, checkBox, null, null, colorButtons, layoutModel);
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        Object source;
        // The checkbox switches the editor's solid view. Each button opens a chooser for its own
        // ColorAttribute, and the lid edge button edits edgeColor, which PailMesh uses for the rim
        // outlines.
        if((source = event.getSource()) == showDimensions)
        {
            editor.setSolidView(showDimensions.isSelected());
            return;
        }
        if(source == pailColorButton)
        {
            editor.chooseColor(pailColor);
            return;
        }
        if(source == lidColorButton)
        {
            editor.chooseColor(lidColor);
            return;
        }
        if(source == lidEdgeButton)
            editor.chooseColor(edgeColor);
    }

    @Override
    public final void draw(StackLayout stacklayout, SceneSampler sceneSampler, double elevation, GL2 gl2)
    {
        // Converts the diameters to radii; with the defaults, base 10.25 and top 12 become 5.125
        // and 6.
        drawPails(stacklayout, sceneSampler, 0.5D * baseDiameter.getValue(), 0.5D * topDiameter.getValue(), elevation, gl2);
    }

    /**
     * Draws a marker ring for each node in firstNodes: a ring at the base radius just above
     * elevation and, when the layout has bounds, a ring at the top radius mirrored below. Bit i of
     * the coverage's left and right sets colors node i red, otherwise teal. Each ring is 1 unit
     * tall with a 0.5 wall. Example: elevation 2 gives topY 2.1, an upper ring from 2.1 to 3.1 and
     * a lower ring from -3.1 to -2.1.
     */
    public static void drawPails(StackLayout stacklayout, SceneSampler scenesampler, double baseRadius, double topRadius, double elevation, GL2 gl2)
    {
        double topY = elevation + 0.10000000000000001D;
        double bottomY = -topY;
        double center[] = new double[3];
        gl2.glFlush();
        BitSet leftMarks = scenesampler.coverage.leftIndices;
        BitSet rightMarks = scenesampler.coverage.rightIndices;
        Vertex vertices[] = stacklayout.firstNodes;
        for(int i = 0; i < vertices.length; i++)
        {
            Vertex vertex;
            (vertex = vertices[i]).toYX(center);
            if(leftMarks.get(i))
                SceneSampler.applyRedColor(gl2);
            else
                SceneSampler.applyTealColor(gl2);
            drawPail(baseRadius - 0.5D, baseRadius, topY, topY + 1.0D, center, gl2);
            if(stacklayout.hasBounds)
            {
                if(rightMarks.get(i))
                    SceneSampler.applyRedColor(gl2);
                else
                    SceneSampler.applyTealColor(gl2);
                drawPail(topRadius - 0.5D, topRadius, bottomY - 1.0D, bottomY, center, gl2);
            }
        }

        Cluster cluster = scenesampler.coverage;
    }

    public final Renderable2 createRenderer(int index)
    {
        // The index is ignored, and the one-argument PailMesh constructor used here creates no
        // SceneView.
        return new PailMesh(this);
    }

    /**
     * "Other" gives the generic text. Any other name is put in front, e.g. "HDPE Plastic Pail or
     * Bucket"; with no selection the "?" placeholder appears there instead.
     */
    public final String getFullDescription()
    {
        String material;
        if((material = getMaterialName()).equals("Other"))
            return "Pail or Bucket";
        else
            return (new StringBuilder(String.valueOf(material))).append(" Plastic Pail or Bucket").toString();
    }

    /**
     * Rows are added in this order: the three dimensions, wall thickness only when its field has
     * text, capacity, a blank spacer, then the filled and empty weights.
     */
    @Override
    public final void attachPanel(JPanel panel)
    {
        String labels[] = {
            "Bottom Diameter: ", "Top Diameter: ", "Height: "
        };
        double values[];
        double valueArray[] = values = new double[3];
        PailEditor pailmaker = this;
        valueArray[0] = baseDiameter.getValue();
        pailmaker = this;
        values[1] = topDiameter.getValue();
        pailmaker = this;
        values[2] = height.getValue();
        SpecificationPanel.addLabeledValues("Dimensions", labels, values, panel);
        panel.add(Box.createVerticalGlue());
        if(wallThickness.hasText())
            SpecificationPanel.addTextRow("Wall Thickness: ", wallThickness.getFormattedValue(), panel);
        SpecificationPanel.addTextRow("Capacity: ", capacity.getFormattedValue(), panel);
        panel.add(new JLabel(" "));
        panel.add(Box.createVerticalGlue());
        pailmaker = this;
        double filled = filledWeight.getValue();
        pailmaker = this;
        SpecificationPanel.addWeightInformation(filled, emptyWeight.getValue(), panel);
    }

    public final int getCounter()
    {
        return pailCount.getCount();
    }

    /**
     * Raises the count only when value is higher, and returns true only when value is below the
     * current count. Example with count 3: value 2 returns true and the count stays 3; value 5
     * returns false and the count becomes 5; value 3 returns false with no change.
     */
    public final boolean raiseCounter(int value)
    {
        boolean flag = value < pailCount.getCount();
        if(pailCount.getCount() < value)
            pailCount.setCount(value);
        return flag;
    }

    public final boolean isBag()
    {
        return false;
    }

    public final boolean isRound()
    {
        return true;
    }

    public final JLabel createImageLabel()
    {
        return new JLabel(ImageLoader.loadIcon((new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix))).append("data/G3/s_pails.png").toString()));
    }

    public final void activate()
    {
    }

    /**
     * Passes one more than the current count, along with the word "pails".
     */
    public final void saveCounter()
    {
        BagType.logStabilizerOptions(pailCount.getCount() + 1, "pails");
    }

    public final void deactivate()
    {
    }

    /**
     * Each side-color getter returns the same color as its face getter; edgeColor is not returned
     * by any of them, because PailMesh reads it directly.
     */
    public final Color getLidColor()
    {
        return lidColor.getColor();
    }

    public final Color getLidSideColor()
    {
        return lidColor.getColor();
    }

    public final Color getBodyColor()
    {
        return pailColor.getColor();
    }

    public final Color getBodySideColor()
    {
        return pailColor.getColor();
    }

    /**
     * Adds an OverlapArea at the node's XY center, giving half the base diameter for both size
     * arguments; base 10.25 gives 5.125 twice.
     */
    @Override
    public final void apply(Vertex vertex, ArrayList list)
    {
        double center[] = new double[2];
        vertex.toXY(center);
        PailEditor pailmaker = this;
        double radius = 0.5D * baseDiameter.getValue();
        pailmaker = this;
        list.add(new OverlapArea(center, radius, 0.5D * baseDiameter.getValue()));
    }

    /**
     * The combo box is built from this array, so getMaterialName relies on indices matching;
     * "Other" is the entry getFullDescription checks for.
     */
    private static final String MATERIALS[] = {
        "HDPE", "LDPE", "LLDPE", "MDPE", "Nylon", "PET", "Polycarbonate", "PP", "PS", "PVC", 
        "Starch", "Other"
    };
    public JComboBox materialBox;
    private CountListener pailCount;
    private CountListener topSetting;
    private CountListener lidSetting;
    private Millimeter topDiameter;
    private Millimeter baseDiameter;
    private Millimeter height;
    private Mass filledWeight;
    private Mass emptyWeight;
    private Volume capacity;
    private UnitField price;
    public UnitField wallThickness;
    private Term unit;
    ColorAttribute pailColor;
    ColorAttribute edgeColor;
    ColorAttribute lidColor;
    private FastenerOptions pailMaterial;
    private DoubleArrayModel lidMaterial;
    private ActuatorSet parameters[];
    private double viewAngle;
    private double viewDistance;
    private JCheckBox showDimensions;
    private LoadLayoutPanel editor;
    private JButton pailColorButton;
    private JButton lidColorButton;
    private JButton lidEdgeButton;
    private JButton colorButtons[];
    private PalletDesigner owner;
    /**
     * Shared with PailMesh: drawFilled rebuilds both arrays for each frame, and drawOutlined draws
     * with them.
     */
    float angles[];
    float normals[];

    // ------------------------------------------------------------------
    // The pail under the names of the PanelModel family, the field checks
    // and the save file.
    // ------------------------------------------------------------------

    @Override
    public final String check(Object source)
    {
        return validate(source);
    }

    @Override
    public final void commit(Object source)
    {
        valueChanged(source);
    }

    @Override
    public final boolean loadAt(int index, SaveFile saveFile)
    {
        return readFrom(index, saveFile);
    }

    /** A pail stands on a round footprint. */
    @Override
    public final boolean isFolded()
    {
        return !isRound();
    }

    @Override
    public final double getVolume()
    {
        return getLength();
    }

    @Override
    public final double getDepth()
    {
        return getBaseLength();
    }

    @Override
    public final double getArea()
    {
        return getBaseWidth();
    }

    @Override
    public final double getBase()
    {
        return getTopLength();
    }

    @Override
    public final double getCorner()
    {
        return getTopWidth();
    }

    @Override
    public final double getQuantity()
    {
        return getCounter();
    }

    @Override
    public final double getSeamWidth()
    {
        return getTopOffset();
    }

    @Override
    public final double getUnitWeight()
    {
        // The pitch the ring and grid layouts place pails at: the widest diameter.
        return getMaxDimension();
    }

    @Override
    public final Mass getSizeControl()
    {
        return getFilledWeightField();
    }

    @Override
    public final double getFillFactor()
    {
        return getTareWeight();
    }

    @Override
    public final double getSpacing()
    {
        return getFilledWeight();
    }

    @Override
    public final String getFirstLabel()
    {
        return getMaterial();
    }

    @Override
    public final String getSecondLabel()
    {
        return getTypeDescription();
    }

    @Override
    public final String getThirdLabel()
    {
        return getCapacityDescription();
    }

    @Override
    public final int getPlyCount()
    {
        return getLidSetting();
    }

    @Override
    public final void setPlyCount(int count)
    {
        setLidSetting(count);
    }

    @Override
    public final int getDivider()
    {
        return getTopSetting();
    }

    @Override
    public final void setDivider(int divider)
    {
        setTopSetting(divider);
    }

    @Override
    public final String getNameText()
    {
        return getSingularName();
    }

    @Override
    public final String getUnitText()
    {
        return getPluralName();
    }

    @Override
    public final String getLabelText()
    {
        return getProductType();
    }

    @Override
    public final void reset2()
    {
        commitFields();
    }

    @Override
    public final ViewPanel getPrimaryView()
    {
        return createThumbnailView();
    }

    @Override
    public final ViewPanel getSecondaryView()
    {
        return createView();
    }

    @Override
    public final Renderable2 getOption(int index)
    {
        return createRenderer(index);
    }

    @Override
    public final String getStyleName()
    {
        return getFullDescription();
    }

    /** The furthest pail screen reached, as isSelected counts it. */
    @Override
    public final int getSelectedIndex()
    {
        return getCounter();
    }

    /** Counts the pail screens seen, as raiseCounter does. */
    @Override
    public final boolean isSelected(int count)
    {
        return raiseCounter(count);
    }

    @Override
    public final JLabel getStatusLabel()
    {
        return createImageLabel();
    }

    /** Valid while neither weight nor the height breaks a rule that check applies. */
    @Override
    public final boolean isValid()
    {
        return validate(filledWeight) == null && validate(height) == null;
    }

    @Override
    public final boolean isEnabled()
    {
        return !isBag();
    }

    @Override
    public final void hide()
    {
        deactivate();
    }

    @Override
    public final void show()
    {
        activate();
    }

    @Override
    public final void update()
    {
        saveCounter();
    }

    @Override
    public final Color getPrimaryColor()
    {
        return getBodyColor();
    }

    @Override
    public final Color getSecondaryColor()
    {
        return getLidColor();
    }

    @Override
    public final Color getHighlightColor()
    {
        return getBodySideColor();
    }

    @Override
    public final Color getBorderColor()
    {
        return getLidSideColor();
    }

    @Override
    public final void refresh()
    {
        refreshFields();
    }


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        LoadObject.scaleSizes(percent, topDiameter, baseDiameter, height);
    }
}
