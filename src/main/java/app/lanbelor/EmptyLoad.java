/*
 * Supplies a Layout that stands for no load at all: every size, price and factor reads zero, the
 * labels read empty, the setters and drawing hooks do nothing, and the colours fall back to gray
 * and black. Callers still get null from the views, the panel, the option, the spinner, the
 * material models, the style name and the status label, so they must handle null there rather than
 * expect a default control.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.LoadLayoutPanel;
import app.design.LayoutModel;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;
import app.layout.Renderable2;
import app.layout.ViewPanel;
import app.layout2.SceneSampler;
import app.layout2.StackLayout;
import app.layout2.Vertex;
import format2.Mass;
import format2.UnitField;

public final class EmptyLoad implements Layout {
   /**
    * A single size control shared by all instances and returned by getSizeControl, so that call
    * alone yields a non-null field.
    */
   private static final Mass NONE_INPUT = new Mass(0.0D, 1.0D, true, "None", 0.0D);

   @Override
   public boolean isFolded() {
      return false;
   }

   @Override
   public double getHeight() {
      return 0.0D;
   }

   @Override
   public double getVolume() {
      return 0.0D;
   }

   @Override
   public double getLength() {
      return 0.0D;
   }

   @Override
   public double getDepth() {
      return 0.0D;
   }

   @Override
   public double getArea() {
      return 0.0D;
   }

   @Override
   public double getBase() {
      return 0.0D;
   }

   @Override
   public double getCorner() {
      return 0.0D;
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
    * Adds nothing to the list, so an empty load contributes no overlap area.
    */
   @Override
   public void apply(Vertex vertex, ArrayList list) {
   }

   @Override
   public Mass getSizeControl() {
      return NONE_INPUT;
   }

   @Override
   public double getFillFactor() {
      return 0.0D;
   }

   @Override
   public double getSpacing() {
      return 0.0D;
   }

   @Override
   public String getFirstLabel() {
      return "";
   }

   @Override
   public String getSecondLabel() {
      return "";
   }

   @Override
   public String getThirdLabel() {
      return "";
   }

   @Override
   public double getPrice() {
      return 0.0D;
   }

   @Override
   public int getDivider() {
      return 0;
   }

   @Override
   public void setDivider(int divider) {
   }

   @Override
   public String getLabelText() {
      return "";
   }

   /**
    * Returns null, so a caller reading a cost field from this load must check first.
    */
   @Override
   public UnitField getSpinner() {
      return null;
   }

   /**
    * Reports one ply rather than zero, unlike the other counts here.
    */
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
    * There is nothing to restore, since this load has no input fields.
    */
   @Override
   public void reset2() {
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
   public void draw(StackLayout layout, SceneSampler sampler, double offset, GL2 gl) {
   }

   @Override
   public Renderable2 getOption(int index) {
      return null;
   }

 

   @Override
   public FastenerOptions getMaterialModel() {
      return null;
   }

   @Override
   public DoubleArrayModel getMaterialChoice() {
      return null;
   }

   /**
    * Returns null here, whereas the label getters return empty strings, so the two kinds of text
    * call need different handling.
    */
   @Override
   public String getStyleName() {
      return null;
   }

   @Override
   public void attachPanel(JPanel panel) {
   }

   @Override
   public int getSelectedIndex() {
      return 0;
   }

   @Override
   public boolean isSelected(int count) {
      return false;
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   /**
    * Reports false, where DrumLoad reports true.
    */
   @Override
   public boolean isValid() {
      return false;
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
   public JLabel getStatusLabel() {
      return null;
   }

   /**
    * Gray fill for both the primary and secondary colours; highlight and border are black.
    */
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

   @Override
   public void refresh() {
   }


    /** A uniform or empty load covers the pallet without a layout of packages. */
    @Override
    public final String layoutRequirement()
    {
        return "";
    }

    /** An empty load has no package sizes. */
    @Override
    public final void scale(final int percent)
    {
    }
}
