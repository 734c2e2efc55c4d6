/*
 * Backs a drum-shaped load with Swing inputs for diameter, height, filled and empty weight,
 * capacity and cost, plus colour, counter and material controls. The constructor puts these
 * controls in one attributes array, and every persistence call (load, reset, dirty check, indexed
 * load) hands that array to ActuatorSet. The constructor also registers this object as validator,
 * so check can refuse an edit and commit can tell the designer to recompute weight or layouts.
 * DrumRenderer draws the preview views and PailEditor draws stacked layouts, both from the current
 * diameter and height. buildPanel must run before any button or checkbox event, because
 * actionPerformed uses the panel it stores.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui.SpecificationPanel;
import app.layout.Renderable2;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.deck.LoadLayoutPanel;
import app.deck.SummaryPanel;
import app.gui.LoadScreenHelper;
import app.hardware.ActuatorSet;
import app.hardware.ChoiceParameter;
import app.hardware.CheckBoxFactory;
import app.hardware.ColorAttribute;
import app.hardware.CountListener;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import format2.FieldValidator;
import format2.Mass;
import format2.Millimeter;
import format2.UnitField;
import format2.Volume;
import geom.ImageLoader;
import geom.Sizes;

public final class DrumLoad implements FieldValidator, ActionListener, Layout, Persistent {
   /**
    * Display names for the material combo box; getFirstLabel compares the selection with the
    * literal "Plastic", so renaming that entry changes which label is produced.
    */
   private String [] materialNames;
   public JComboBox materialBox;
   /**
    * Sub-choices shown in plasticBox; getFirstLabel reports them only while the material box reads
    * "Plastic".
    */
   private String [] plasticNames;
   public JComboBox plasticBox;
   private Millimeter diameter;
   private Millimeter height;
   private Mass filledWeight;
   private Mass emptyWeight;
   private Volume capacity;
   private UnitField cost;
   ColorAttribute drumColor;
   private FastenerOptions materialModel;
   private DoubleArrayModel materialChoice;
   private CountListener itemCounter;
   private CountListener dividerCount;
   private CountListener plyCount;
   /**
    * These view angles are applied only to the secondary preview; the primary view rotates itself
    * instead.
    */
   private double rotationAngle;
   private double elevationAngle;
   private JCheckBox showDimensions;
   /**
    * Null until buildPanel sets it; actionPerformed dereferences it, so button and checkbox events
    * need the panel to be built first.
    */
   private LoadLayoutPanel layoutPanel;
   private JButton colorButton;
   private JButton[] panelButtons;
   /**
    * Every control that persists; attach, loadFrom, reset, isDirty and loadAt all walk this array,
    * so a control left out of it takes no part in those calls.
    */
   private ActuatorSet[] attributes;
   private PalletDesigner designer;


   public DrumLoad(PalletDesigner designer) {
      this.materialNames = new String[]{"Metal", "Plastic", "Fiber", "Other"};
      this.materialBox = new JComboBox(this.materialNames);
      this.plasticNames = new String[]{"HDPE", "LDPE", "PP", "Other"};
      this.plasticBox = new JComboBox(this.plasticNames);
      this.diameter = new Millimeter(Float.MIN_VALUE, 250.0D, true, "Diameter: ", 24.0D);
      this.height = new Millimeter(Float.MIN_VALUE, 500.0D, true, "Height: ", 34.0D);
      this.filledWeight = new Mass(4.9E-324D, 10000.0D, true, "Weight (Filled): ", 500.0D);
      this.emptyWeight = new Mass(4.9E-324D, 10000.0D, true, "Weight (Empty): ", 30.0D);
      this.capacity = new Volume(0.0D, 10000.0D, true, "Capacity (Size):", 55.0D);
      this.cost = new UnitField(0.0D, Double.MAX_VALUE, true, "$ ");
      this.drumColor = new ColorAttribute(25500, 179, 0, 0, 255);
      this.materialModel = new FastenerOptions(51400);
      this.materialChoice = new DoubleArrayModel(51500);
      this.itemCounter = new CountListener(53300, 0);
      this.dividerCount = new CountListener(25700, 0);
      this.plyCount = new CountListener(25800, 1);
      this.rotationAngle = 45.0D;
      this.elevationAngle = SceneView.ISO_ANGLE;
      this.showDimensions = CheckBoxFactory.createCheckBox("Show Dimensions");
      this.layoutPanel = null;
      this.colorButton = new JButton("Adjust drum color");
      this.panelButtons = new JButton[]{this.colorButton};
      // Each numeric field is wrapped with its own key, the colour, counters and models are added
      // as they are, and the two combo boxes are wrapped as choice parameters.
      this.attributes = new ActuatorSet[]{new DimensionAttribute(25000, this.diameter), new DimensionAttribute(25100, this.height), new DimensionAttribute(25200, this.filledWeight), new DimensionAttribute(25300, this.emptyWeight), new DimensionAttribute(25400, this.cost), new DimensionAttribute(25450, this.capacity), this.drumColor, this.dividerCount, this.plyCount, this.materialModel, this.materialChoice, this.itemCounter, new ChoiceParameter(26000, this.plasticBox), new ChoiceParameter(25900, this.materialBox)};
      this.designer = designer;
      this.colorButton.addActionListener(this);
      this.showDimensions.setSelected(true);
      this.showDimensions.addActionListener(this);
      this.filledWeight.initialize();
      this.emptyWeight.initialize();
      this.capacity.initialize();
      // Diameter, height and both weights report edits through check and commit; capacity and cost
      // get no validator, so their edits raise neither a warning nor a recalculation.
      this.filledWeight.addValidator(this);
      this.height.addValidator(this);
      this.diameter.addValidator(this);
      this.emptyWeight.addValidator(this);
      this.diameter.applyNormalFont();
      this.height.applyNormalFont();
      this.capacity.applyNormalFont();
      this.cost.setBackground(PalletDesigner.backgroundColor);
      this.filledWeight.applyNormalFont();
      this.emptyWeight.applyNormalFont();
      this.materialBox.setBackground(Color.WHITE);
      this.materialBox.setPreferredSize(Sizes.dimension(150, 20));
      // Only the material box gets an action command and this listener; the plastic box is given a
      // name and no listener.
      this.materialBox.setActionCommand("MaterialsComboBox");
      this.materialBox.addActionListener(this);
      this.plasticBox.setBackground(Color.WHITE);
      this.plasticBox.setPreferredSize(Sizes.dimension(150, 20));
      this.plasticBox.setName("PlasticsComboBox");
      // The fields are refreshed before attach, which is the last step, once every control has its
      // listeners, validators and styling.
      this.refresh();
      ActuatorSet.attach(this.attributes, this);
   }

   @Override
   public void refresh() {
      // Only the five numeric fields are redrawn; cost, colour and the combo boxes are left as
      // they are.
      this.diameter.refreshDisplay();
      this.height.refreshDisplay();
      this.filledWeight.refreshDisplay();
      this.emptyWeight.refreshDisplay();
      this.capacity.refreshDisplay();
   }

   @Override
   public FastenerOptions getMaterialModel() {
      return this.materialModel;
   }

   @Override
   public DoubleArrayModel getMaterialChoice() {
      return this.materialChoice;
   }

   public double getDiameter() {
      return this.diameter.getValue();
   }

   public Millimeter getDiameterInput() {
      return this.diameter;
   }

   public Mass getFilledWeightInput() {
      return this.filledWeight;
   }

   @Override
   public double getHeight() {
      return this.height.getValue();
   }

   public Millimeter getHeightInput() {
      return this.height;
   }

   public Volume getCapacityInput() {
      // As a side effect, each call makes the capacity text field focusable again before handing
      // it out.
      this.capacity.getTextField().setFocusable(true);
      return this.capacity;
   }

   private String getMaterial() {
      return (String)this.materialBox.getSelectedItem();
   }

   @Override
   public double getPrice() {
      return this.cost.getValue();
   }

   @Override
   public UnitField getSpinner() {
      return this.cost;
   }

   // Interleaved normal and vertex data for the hoop ring drawn around the drum, twelve floats per strip step.
   public static float[] buildCylinderVertices(float tubeRadius, float ringRadius, int sides, int segments) {
      // Each segment writes 17 tube steps of 12 floats (two normal-and-position pairs), giving 204
      // floats per segment; 92 segments need 18768 floats.
      float[] vertices = new float[204 * segments];
      // One ring step is a full turn divided by segments; for 92 segments that is about 0.068
      // radians.
      float step = 6.2831855F / (float)segments;
      float angle = 0.0F;
      float prevCos = 1.0F;
      float prevSin = 0.0F;
      int index = 0;

      // The counter only sets how many times the loop runs; the ring angle advances from zero
      // whatever its direction.
      for(int segment = segments - 1; segment >= 0; --segment) {
         float nextAngle = angle + step;
         float nextCos = (float)Math.cos((double)nextAngle);
         float nextSin = (float)Math.sin((double)nextAngle);
         float tubeAngle = 0.0F;

         // The tube angle is incremented before use, so it runs from π/8 to 17π/8; the last step
         // lands on the first position one full turn later, which closes the tube.
         for(int side = 16; side >= 0; --side) {
            tubeAngle += 0.3926991F;
            float tubeCos = (float)Math.cos((double)tubeAngle);
            float tubeSin = (float)Math.sin((double)tubeAngle);
            // This is the distance from the ring axis to the point on the tube surface; with ring
            // radius 11.5 and tube radius 0.5 it ranges from 11.0 on the inner side to 12.0 on the
            // outer.
            float distance = ringRadius + tubeRadius * tubeCos;
            // Unit normal from the tube centre at the next ring angle, followed by the surface
            // point itself; z is negated in both so that normal and position agree.
            vertices[index++] = nextCos * tubeCos;
            vertices[index++] = tubeSin;
            vertices[index++] = -nextSin * tubeCos;
            vertices[index++] = nextCos * distance;
            vertices[index++] = tubeRadius * tubeSin;
            vertices[index++] = -nextSin * distance;
            // The same tube point at the previous ring angle, so each pair of vertices spans one
            // segment when drawn as a quad strip.
            vertices[index++] = prevCos * tubeCos;
            vertices[index++] = tubeSin;
            vertices[index++] = -prevSin * tubeCos;
            vertices[index++] = prevCos * distance;
            vertices[index++] = tubeRadius * tubeSin;
            vertices[index++] = -prevSin * distance;
         }

         // Carry this segment's end angle forward so that the next segment starts where this one
         // stopped.
         angle = nextAngle;
         prevCos = nextCos;
         prevSin = nextSin;
      }

      return vertices;
   }

   @Override
   public boolean isFolded() {
      return false;
   }

   @Override
   public double getVolume() {
      return this.diameter.getValue();
   }

   @Override
   public double getLength() {
      return this.diameter.getValue();
   }

   @Override
   public double getDepth() {
      return this.diameter.getValue();
   }

   @Override
   public double getArea() {
      return this.diameter.getValue();
   }

   @Override
   public double getBase() {
      return this.diameter.getValue();
   }

   @Override
   public double getCorner() {
      return this.diameter.getValue();
   }

   @Override
   public double getQuantity() {
      return 0.0D;
   }

   @Override
   public double getRadius() {
      return this.diameter.getValue();
   }

   @Override
   public double getSeamWidth() {
      return 0.0D;
   }

   @Override
   public double getThickness() {
      return this.diameter.getValue();
   }

   @Override
   public double getUnitWeight() {
      return this.diameter.getValue();
   }

   public Mass getEmptyWeightInput() {
      return this.emptyWeight;
   }

   @Override
   public Mass getSizeControl() {
      return this.filledWeight;
   }

   @Override
   public double getFillFactor() {
      return this.emptyWeight.getValue();
   }

   @Override
   public double getSpacing() {
      return this.filledWeight.getValue();
   }

   /**
    * Returns the material name, except that "Plastic" is replaced by the plastic sub-type, for
    * example "HDPE".
    */
   @Override
   public String getFirstLabel() {
      String material = this.getMaterial();
      if(material.equals("Plastic")) {
         material = (String)this.plasticBox.getSelectedItem();
      }

      return material;
   }

   /**
    * Produces, for example, "Type - Drum - Metal"; unlike the first label, this one keeps
    * "Plastic" rather than the sub-type.
    */
   @Override
   public String getSecondLabel() {
      return new StringBuilder("Type - Drum - ") .append(this.getMaterial()).toString();
   }

   @Override
   public String getThirdLabel() {
      return new StringBuilder("Capacity: ").append(this.capacity.getFormattedValue()).append(" - Drum Weight: ").append(this.emptyWeight.getFormattedValue()).toString();
   }

   @Override
   public int getDivider() {
      return this.dividerCount.getCount();
   }

   @Override
   public void setDivider(int divider) {
      this.dividerCount.setCount(divider);
   }

   @Override
   public String getLabelText() {
      return "Drum";
   }

   /**
    * Only the dimensions checkbox and the colour button are handled; both forward to the panel
    * stored by buildPanel.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if(source == this.showDimensions) {
         this.layoutPanel.setSolidView(this.showDimensions.isSelected());
      } else if(source == this.colorButton) {
         this.layoutPanel.chooseColor(this.drumColor);
      }

   }

   @Override
   public int getPlyCount() {
      return this.plyCount.getCount();
   }

   @Override
   public void setPlyCount(int count) {
      this.plyCount.setCount(count);
   }

   /**
    * Returns null to accept an edit or a message to refuse it. Height defers to the designer's
    * warning. Either weight field compares the pair: filled 20 with empty 30 yields the message,
    * while filled 500 with empty 30 passes. Diameter always passes.
    */
   @Override
   public String check(Object field) {
      String message = null;
      if(field == this.height) {
         message = this.designer.getHeightWarning(this.height.getValue());
      } else if(field == this.filledWeight || field == this.emptyWeight) {
         if(this.filledWeight.getValue() < this.emptyWeight.getValue()) {
            message = "would make a empty drum weigh less than a filled drum.";
         }
      }

      return message;
   }

   /**
    * After an accepted edit, filled weight makes the designer recompute weight and diameter makes
    * it rerun layout analysis; height and empty weight trigger nothing here.
    */
   @Override
   public void commit(Object field) {
      if(field == this.filledWeight) {
         this.designer.recalculateWeight();
      } else if(field == this.diameter) {
         this.designer.analyzeLayouts();
      }

   }

   @Override
   public void loadFrom(SaveFile file) {
      ActuatorSet.loadFrom(this.attributes, file);
   }

   @Override
   public void reset() {
      ActuatorSet.reset(this.attributes);
   }

   @Override
   public boolean isDirty() {
      return ActuatorSet.isDirty(this.attributes);
   }

   @Override
   public boolean loadAt(int index, SaveFile file) {
      return ActuatorSet.loadAt(this.attributes, index, file);
   }

   @Override
   public String getNameText() {
      return "Drum";
   }

   @Override
   public String getUnitText() {
      return "Drums";
   }

   /**
    * Unlike reset, this takes the typed text of only the four dimension and weight fields. Colour,
    * counters and material choices keep their values.
    */
   @Override
   public void reset2() {
      this.diameter.restoreDefault();
      this.height.restoreDefault();
      this.filledWeight.restoreDefault();
      this.emptyWeight.restoreDefault();
   }

   /**
    * Each call builds a fresh renderer and view; the view turns by a fixed step and keeps
    * animating.
    */
   @Override
   public ViewPanel getPrimaryView() {
      byte mode = 0;
      DrumRenderer renderer = new DrumRenderer(this, mode);
      ViewPanel view = renderer.getMesh();
      view.rotateBy(0.9D);
      view.setAnimating(true);
      return view;
   }

   /**
    * Also builds a fresh renderer, posed at the stored rotation of 45 and the scene's isometric
    * elevation; it animates only while the dimensions checkbox is ticked.
    */
   @Override
   public ViewPanel getSecondaryView() {
      byte mode = 0;
      DrumRenderer renderer = new DrumRenderer(this, mode);
      renderer.rotate(this.rotationAngle, this.elevationAngle);
      ViewPanel view = renderer.getMesh();
      view.setAnimating(this.showDimensions.isSelected());
      return view;
   }

   /**
    * Stores the panel for later events before building the summary, so this must run before the
    * colour button or the checkbox can fire.
    */
   @Override
   public JPanel buildPanel(LayoutModel model, LoadLayoutPanel panel) {
      this.layoutPanel = panel;
      return new SummaryPanel(this, this.showDimensions, null, null, this.panelButtons, model);
   }

   /**
    * Half the diameter is passed as both radius arguments; diameter 24 gives 12 for each.
    */
   @Override
   public void draw(StackLayout layout, SceneSampler sampler, double offset, GL2 gl) {
      double radius = 0.5D * this.diameter.getValue();
      PailEditor.drawPails(layout, sampler, radius, radius, offset, gl);
   }

   @Override
   public Renderable2 getOption(int index) {
      return new DrumRenderer(this);
   }

   @Override
    public String getStyleName() {
      return "Barrel or Drum";
   }

   @Override
   public void attachPanel(JPanel panel) {
      SpecificationPanel.addLabeledValues("Dimensions", new String[]{"Diameter: ", "Height: "}, new double[]{this.diameter.getValue(), this.height.getValue()}, panel);
      SpecificationPanel.addTextRow("Capacity: ", this.capacity.getFormattedValue(), panel);
      panel.add(Box.createVerticalGlue());
      panel.add(new JLabel(" "));
      panel.add(Box.createVerticalGlue());
      SpecificationPanel.addWeightInformation(this.filledWeight.getValue(), this.emptyWeight.getValue(), panel);
   }

   @Override
   public int getSelectedIndex() {
      return this.itemCounter.getCount();
   }

   /**
    * Answers whether count is below the stored item count, and raises the stored count to count
    * when count is larger, so this call never lowers the counter. With a stored 2, isSelected(1)
    * gives true; isSelected(5) gives false and stores 5.
    */
   @Override
   public boolean isSelected(int count) {
      boolean below = count < this.itemCounter.getCount();
      if(this.itemCounter.getCount() < count) {
         this.itemCounter.setCount(count);
      }

      return below;
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public boolean isValid() {
      return true;
   }

   @Override
   public JLabel getStatusLabel() {
      // A new label and image load are made on each call, with the path resolved against the
      // working directory prefix.
      return new JLabel(ImageLoader.load(new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix)) .append("data/G3/s_drums.png").toString()));
   }

   @Override
   public void hide() {
   }

   /**
    * Passes one more than the stored item count, for example 3 when the counter holds 2.
    */
   @Override
   public void show() {
      BagType.logStabilizerOptions(1 + this.itemCounter.getCount(), "drums");
   }

   @Override
   public void update() {
   }

   /**
    * The primary and secondary colours both come from the single drum colour attribute.
    */
   @Override
   public Color getPrimaryColor() {
      return this.drumColor.getColor();
   }

   @Override
   public Color getSecondaryColor() {
      return this.drumColor.getColor();
   }

   @Override
   public Color getHighlightColor() {
      return Color.BLACK;
   }

   @Override
   public Color getBorderColor() {
      return Color.BLACK;
   }

   /**
    * Converts the vertex to x,y and records an overlap area centred there, with both size
    * arguments set to half the diameter.
    */
   @Override
   public void apply(Vertex vertex, ArrayList list) {
      double[] position = new double[2];
      vertex.toXY(position);
      double radius = 0.5D * this.diameter.getValue();
      list.add(new OverlapArea(position, radius, 0.5D * this.diameter.getValue()));
   }


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        // Only diameter and height are scaled; the weights, capacity and cost keep their values.
        LoadObject.scaleSizes(percent, this.diameter, this.height);
    }
}
