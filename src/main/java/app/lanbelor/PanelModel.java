/*
 * Declares everything a package model exposes to the load screens: its dimensions, weights, price
 * and labels, the Swing controls and views it builds, OpenGL drawing into a StackLayout, step and
 * selection state, and display colors. The default methods at the end hold no state of their own.
 * Each one forwards to a single abstract getter, so the step tabs and the sidebar can ask for what
 * they need while each implementation supplies only the underlying values.
 */
package app.lanbelor;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.deck.LoadLayoutPanel;
import app.design.LayoutModel;
import app.layout.Renderable2;
import app.layout.ViewPanel;
import app.layout2.StackLayout;
import app.layout2.SceneSampler;
import app.layout2.Vertex;
import format2.Mass;
import format2.UnitField;
import app.hardware.DoubleArrayModel;
import app.hardware.FastenerOptions;

public interface PanelModel
{
   boolean isFolded();

   public double getHeight();

   public double getVolume();

   public double getLength();

   public double getDepth();

   public double getArea();

   public double getBase();

   public double getCorner();

   public double getQuantity();

   public double getRadius();

   public double getSeamWidth();

   public double getThickness();

   public double getUnitWeight();

   public Mass getSizeControl();

   public double getFillFactor();

   public double getSpacing();

   public String getFirstLabel();

   public String getSecondLabel();

   public String getThirdLabel();

   public double getPrice();

   public UnitField getSpinner();

   public int getPlyCount();

   public void setPlyCount(int count);

   public int getDivider();

   public void setDivider(int divider);

   public FastenerOptions getMaterialModel();

   public DoubleArrayModel getMaterialChoice();

   public String getNameText();

   public String getUnitText();

   public String getLabelText();

   void reset2();

   public JPanel buildPanel(LayoutModel model, LoadLayoutPanel panel);

   public ViewPanel getPrimaryView();

   public ViewPanel getSecondaryView();

   /**
    * Drawing goes through the GL2 object passed in, so callers invoke this only while that JOGL
    * context is current on the calling thread, as JOGL requires for any GL call.
    */
   public void draw(StackLayout layout, SceneSampler sampler, double scale, GL2 gl);

   public Renderable2 getOption(int index);

   public String getStyleName();

   public void attachPanel(JPanel panel);

   public int getSelectedIndex();

   public boolean isSelected(int index);

   public JLabel getStatusLabel();

   /**
    * isValid, isEnabled, hide and show have the same signatures as java.awt.Component methods, so
    * a Component subclass implementing this interface can satisfy them through the methods it
    * inherits.
    */
   public boolean isValid();

   public boolean isEnabled();

   public void hide();

   public void show();

   public void update();

   public Color getPrimaryColor();

   public Color getSecondaryColor();

   public Color getHighlightColor();

   public Color getBorderColor();

   public void refresh();

   /**
    * The list is a raw ArrayList, so nothing at compile time restricts what element type an
    * implementation adds or expects.
    */
   public void apply(Vertex vertex, ArrayList list);

   /**
    * The furthest entry step reached: the counter that isSelected raises, which getSelectedIndex
    * reports.
    */
   default int getStep()
   {
      // The step number comes straight from getSelectedIndex, so both always report the same
      // value.
      return this.getSelectedIndex();
   }

   /** The type line the first step tab shows. */
   default String getTypeLabel()
   {
      return this.getSecondLabel();
   }

   /** The package named in the sidebar's delivered cost line. */
   default String getUnitDescription()
   {
      return this.getNameText();
   }

   /** The cost entry of the sidebar. */
   default UnitField getCostComponent()
   {
      return this.getSpinner();
   }

   /** The sidebar shows the cost only for packages that have a cost entry. */
   default boolean isCostShown()
   {
      // Any non-null UnitField turns the cost line on, whatever value it currently holds.
      return this.getSpinner() != null;
   }
}
