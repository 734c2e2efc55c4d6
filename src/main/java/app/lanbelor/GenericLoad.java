/*
 * Describes a uniform load that covers the pallet through package length, width and height, a
 * total load weight, a cost field and two option models. All of these sit in one dimensionInputs
 * array, which every persistence call passes to ActuatorSet. When length or width reads zero,
 * several getters fill it in from the owning designer and store that value in the field, so
 * reading a value can change state. One static stack-limit field is shared by every instance and
 * is restyled by each constructor.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.LoadLayoutPanel;
import app.design.LayoutModel;
import app.design.PalletDesigner;
import app.gui.LoadScreenHelper;
import app.hardware.ActuatorSet;
import app.hardware.DimensionAttribute;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.hardware.Persistent;
import app.hardware.SaveFile;
import app.layout.Renderable2;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import format2.Mass;
import format2.Millimeter;
import format2.NumericField;
import format2.Refreshable;
import format2.UnitField;
import geom.ImageLoader;

public final class GenericLoad implements Refreshable, Layout, Persistent {
        private Millimeter length;
        private Millimeter width;
        private Millimeter height;
        private Mass loadWeight;
        /**
         * Shared by every instance and created in the static initializer; it is not part of
         * dimensionInputs, so the persistence calls here never touch it.
         */
        public static NumericField stackLimitInput;
        private UnitField costField;
        private FastenerOptions loadModel;
        private DoubleArrayModel stackModel;
        /**
         * Holds only the five wrapped fields, length through cost, each with its own key, plus the
         * two models added as they are.
         */
        private ActuatorSet[] dimensionInputs;
        private PalletDesigner owner;


   public GenericLoad(PalletDesigner designer) {
      this.length = new Millimeter(Float.MIN_VALUE, 500.0D, true, "Package Length: ");
      this.width = new Millimeter(Float.MIN_VALUE, 500.0D, true, "Package Width: ");
      this.height = new Millimeter(Float.MIN_VALUE, 500.0D, true, "Package Height: ");
      this.loadWeight = new Mass(0.0D, 100000.0D, true, "Total Load on Pallet: ");
      this.costField = new UnitField("general cost");
      this.loadModel = new FastenerOptions(51600);
      this.stackModel = new DoubleArrayModel(51700);
      this.dimensionInputs = new ActuatorSet[]{new DimensionAttribute(52400, this.length), new DimensionAttribute(52500, this.width), new DimensionAttribute(52600, this.height), new DimensionAttribute(52700, this.loadWeight), new DimensionAttribute(52800, this.costField), this.loadModel, this.stackModel};
      this.owner = designer;
      this.length.setBackground(PalletDesigner.backgroundColor);
      this.length.applyNormalFont();
      this.width.setBackground(PalletDesigner.backgroundColor);
      this.width.applyNormalFont();
      this.height.setBackground(PalletDesigner.backgroundColor);
      this.height.applyNormalFont();
      this.loadWeight.setBackground(PalletDesigner.backgroundColor);
      this.loadWeight.applyNormalFont();
      // stackLimitInput must already exist here. The static initializer guarantees this before any
      // constructor runs.
      stackLimitInput.refreshFont();
      stackLimitInput.setBackground(PalletDesigner.backgroundColor);
      // Each new instance points the shared field at its own designer, so with several instances
      // the most recent constructor makes the latest call.
      stackLimitInput.refreshAll(designer);
      this.refresh();
      // Attach is the final step, once every field is styled and refreshed.
      ActuatorSet.attach(this.dimensionInputs, this);
   }

   @Override
   public void refresh() {
      // Redraws the four measurement fields; the cost field and the shared stack limit are not
      // refreshed here.
      this.length.refreshDisplay();
      this.width.refreshDisplay();
      this.height.refreshDisplay();
      this.loadWeight.refreshDisplay();
   }

   @Override
   public void loadFrom(SaveFile file) {
      ActuatorSet.loadFrom(this.dimensionInputs, file);
   }

   @Override
   public void reset() {
      ActuatorSet.reset(this.dimensionInputs);
   }

   @Override
   public boolean isDirty() {
      return ActuatorSet.isDirty(this.dimensionInputs);
   }

   @Override
   public boolean loadAt(int index, SaveFile file) {
      return ActuatorSet.loadAt(this.dimensionInputs, index, file);
   }

   @Override
   public FastenerOptions getMaterialModel() {
      return this.loadModel;
   }

   @Override
   public DoubleArrayModel getMaterialChoice() {
      return this.stackModel;
   }

   /**
    * Returns true here, where DrumLoad and EmptyLoad return false.
    */
   @Override
   public boolean isFolded() {
      return true;
   }

   /**
    * A zero width is replaced by the owner's pallet width and stored, so the field handed out
    * reads zero only if the pallet width itself is zero.
    */
   public Millimeter getWidthInput() {
      if(this.width.getValue() == 0.0D) {
         this.width.resetValue(this.owner.palletWidth());
      }

      return this.width;
   }

   /**
    * Applies the same fallback to length, using the pallet length.
    */
   public Millimeter getLengthInput() {
      if(this.length.getValue() == 0.0D) {
         this.length.resetValue(this.owner.palletLength());
      }

      return this.length;
   }

   @Override
   public void draw(StackLayout layout, SceneSampler sampler, double offset, GL2 gl) {
   }

   /**
    * Adds a single overlap area built from this load and the vertex.
    */
   @Override
   public void apply(Vertex vertex, ArrayList list) {
      list.add(new OverlapArea(false, this, vertex));
   }

   @Override
   public double getHeight() {
      return this.height.getValue();
   }

   public Millimeter getHeightInput() {
      return this.height;
   }

   public Mass getLoadInput() {
      return this.loadWeight;
   }

   /**
    * Returns the package length. If it reads zero, the owner's length dimension is used instead
    * and written back, so later calls and the length field see it: with length 0 and an owner
    * value of 1200, this call and getDepth afterwards both return 1200.
    */
   @Override
   public double getVolume() {
      double value = this.length.getValue();
      if(value == 0.0D) {
         value = this.owner.getLengthDimensionCopy();
         this.length.resetValue(value);
      }

      return value;
   }

   /**
    * Follows the same pattern for width, falling back to the owner's width dimension and storing
    * it.
    */
   @Override
   public double getLength() {
      double value = this.width.getValue();
      if(value == 0.0D) {
         value = this.owner.getWidthDimensionCopy();
         this.width.resetValue(value);
      }

      return value;
   }

   /**
    * Reads length with no zero fallback, so it gives 0 until getVolume or getLengthInput has
    * filled the field.
    */
   @Override
   public double getDepth() {
      return this.length.getValue();
   }

   /**
    * Reads width with no zero fallback, unlike getLength.
    */
   @Override
   public double getArea() {
      return this.width.getValue();
   }

   @Override
   public double getBase() {
      return this.length.getValue();
   }

   @Override
   public double getCorner() {
      return this.width.getValue();
   }

   @Override
   public double getQuantity() {
      return 0.0D;
   }

   @Override
   public double getRadius() {
      return 0.0D;
   }

   @Override
   public double getSeamWidth() {
      return 0.0D;
   }

   @Override
   public double getThickness() {
      return 0.0D;
   }

   @Override
   public double getUnitWeight() {
      return 0.0D;
   }

   /**
    * The load weight field serves as the size control, and getSpacing returns its value.
    */
   @Override
   public Mass getSizeControl() {
      return this.loadWeight;
   }

   @Override
   public double getFillFactor() {
      return 0.0D;
   }

   @Override
   public double getSpacing() {
      return this.loadWeight.getValue();
   }

   @Override
   public String getFirstLabel() {
      return "";
   }

   @Override
   public String getSecondLabel() {
      return "Type - Generic Uniform Load";
   }

   @Override
   public String getThirdLabel() {
      return " ";
   }

   @Override
   public double getPrice() {
      return 0.0D;
   }

   @Override
   public UnitField getSpinner() {
      return this.costField;
   }

   /**
    * Fixed at 1; setDivider ignores its argument.
    */
   @Override
   public int getDivider() {
      return 1;
   }

   @Override
   public void setDivider(int divider) {
   }

   @Override
   public String getLabelText() {
      return "GeneralPurpose";
   }

   @Override
   public int getPlyCount() {
      return 1;
   }

   @Override
   public void setPlyCount(int count) {
   }

   @Override
   public String getNameText() {
      return "Package";
   }

   @Override
   public String getUnitText() {
      return "Packages";
   }

   /**
    * Restores defaults on the four measurement fields only; the cost field, the models and the
    * shared stack limit keep their values.
    */
   @Override
   public void reset2() {
      this.length.restoreDefault();
      this.width.restoreDefault();
      this.height.restoreDefault();
      this.loadWeight.restoreDefault();
   }

   @Override
   public ViewPanel getPrimaryView() {
      return null;
   }

   @Override
   public ViewPanel getSecondaryView() {
      return null;
   }

   @Override
   public JPanel buildPanel(LayoutModel model, LoadLayoutPanel panel) {
      return null;
   }

   @Override
   public Renderable2 getOption(int index) {
      return null;
   }

   @Override
    public String getStyleName() {
      return "Abstract Pallet Load";
   }

   @Override
   public void attachPanel(JPanel panel) {
   }

   @Override
   public int getSelectedIndex() {
      return 1;
   }

   @Override
   public boolean isSelected(int count) {
      return false;
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public boolean isValid() {
      return false;
   }

   @Override
   public JLabel getStatusLabel() {
      // Builds a new label on each call, from the working directory prefix.
      return new JLabel(ImageLoader.load(new StringBuilder(String.valueOf(LoadScreenHelper.workingDirPrefix)) .append("data/MixedLoads2.jpg").toString()));
   }

   @Override
   public void hide() {
   }

   @Override
   public void show() {
   }

   @Override
   public void update() {
   }

   @Override
   public Color getPrimaryColor() {
      return Color.GRAY;
   }

   @Override
   public Color getSecondaryColor() {
      return Color.GRAY;
   }

   @Override
   public Color getHighlightColor() {
      return Color.BLACK;
   }

   @Override
   public Color getBorderColor() {
      return Color.BLACK;
   }

   static {
      stackLimitInput = new NumericField(1, 80, true, "Max Number of Unit Loads per Stack: ", 1);
   }


    /** Sets the package sizes to percent of their values. */
    @Override
    public final void scale(final int percent)
    {
        // Length, width and height are scaled; load weight and cost are not.
        LoadObject.scaleSizes(percent, this.length, this.width, this.height);
    }

    /** A uniform or empty load covers the pallet without a layout of packages. */
    @Override
    public final String layoutRequirement()
    {
        return "";
    }
}
