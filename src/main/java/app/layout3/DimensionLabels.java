package app.layout3;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.design.PalletDesigner;
import app.design.UnitLoad;
import app.gui.SpecificationPanels;
import format2.Millimeter;
import geom.FontFactory;
import app.hardware.CheckBoxFactory;

/**
 * This class makes and manages the dimension labels for the load layout panel.
 *
 * @see LoadLayoutPanel
 */
final class DimensionLabels
{
   final LoadLayoutPanel owner;
   private JLabel titleLabel;

   double length;
   private JLabel lengthLabel = new JLabel( "");

   double width;
   private JLabel widthLabel = new JLabel( "");

   double height;
   private JLabel heightLabel = new JLabel( "");

   JCheckBox doorCheck =
      CheckBoxFactory.createCheckBox( "Special doors allow extra width.");
   /**
    * Zero means no special doors, and layoutInto then leaves out the door check box.
    */
   double doorWidth = 0.d;

   /**
    * Holds the width given at construction so updateWidth can return to it when the box is
    * cleared.
    */
   double baseWidth = 0.d;

   /**
    * Create the dimension labels.
    */
   DimensionLabels( LoadLayoutPanel owner, String label, double length, double width, double height)
   {
   	this.owner = owner;
   	
      titleLabel = new JLabel( label, SwingConstants.CENTER);
      titleLabel.setFont( FontFactory.font( "Serif", FontFactory.style, 16));


      doorCheck.setBackground( PalletDesigner.backgroundColor);

      this.length = length;
      this.width = width;
      baseWidth = width;
      this.height = height;
      updateLabels();
   }

   final void updateWidth()
   {
      // Width swaps between the door width and the base width. If the box is checked while
      // doorWidth is 0, the width shows 0.
      if (doorCheck.isSelected())
         width = doorWidth;
      else
         width = baseWidth;

      updateLabels();
   }

   /** Refresh with fresh content for labels  */
   final void updateLabels()
   {
      lengthLabel.setText( "Length: " + Millimeter.format( 0, 3, length));      
      widthLabel.setText( "Width: "   + Millimeter.format( 0, 3, width));
      heightLabel.setText( "Height: " + Millimeter.format( 0, 3, height));
   }

   /**
    * Set container length, width and height for display; the width becomes the base width.
    */
   final void setDimensions( final double length, final double width, final double height)
   {
      this.length = length;
      this.width = width;
      baseWidth = width;
      this.height = height;
      updateLabels();
   }

   /**
    * Set load specification for display.
    * @param unit container size we will track for operation
    */
   final void setDimensions( final UnitLoad unit)
   {
      // Fields are not copied name for name: unit width becomes length, depth becomes width, and
      // length becomes height. baseWidth is left unchanged.
      length = unit.width;
      width = unit.depth;
      height = unit.length;
      updateLabels();
   }

   /**
    * Add UI controls into specified panel.
    */
   final void layoutInto( JPanel infoPanel)
   {
      infoPanel.add( SpecificationPanels.colorCenteredRow( PalletDesigner.backgroundColor, titleLabel));
      // An empty label serves as a spacer row.
      infoPanel.add( new JLabel( ""));
      infoPanel.add( SpecificationPanels.colorCenteredRow( PalletDesigner.backgroundColor, lengthLabel));
      infoPanel.add( SpecificationPanels.colorCenteredRow( PalletDesigner.backgroundColor, widthLabel));
      infoPanel.add( SpecificationPanels.colorCenteredRow( PalletDesigner.backgroundColor, heightLabel));
      if (0. < doorWidth)
         infoPanel.add( SpecificationPanels.colorCenteredRow( PalletDesigner.backgroundColor, doorCheck));
      // Glue takes the spare height so the rows stay together.
      infoPanel.add( Box.createVerticalGlue());
   }

} // end class
