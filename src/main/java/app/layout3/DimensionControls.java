/*
 * Shows one titled block of length, width and height labels in a side panel, with a special-doors
 * checkbox that appears only when an extra width has been set. The owning panel builds it, may set
 * specialDoorExtra, then calls addTo once. Later it switches activeSection between
 * specialDoorExtra and plainWidth and calls updateLabels to redraw the width text.
 */
package app.layout3;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.PalletDesigner;
import geom.FontFactory;
import app.gui.SpecificationPanels;
import app.hardware.CheckBoxFactory;

final class DimensionControls {
    private JLabel lengthLabel;
    private JLabel widthLabel;
    private JLabel heightLabel;
    private JLabel titleLabel;
    final LoadLayoutPanel2 owner;
    JCheckBox specialDoorsBox;

    private double lengthValue;
    /**
     * Width shown by the width label. It starts as the constructor's width and the owner later
     * swaps it between specialDoorExtra and plainWidth.
     */
    double activeSection;
    private double heightValue;

    double specialDoorExtra; // width with special doors, 0.0 when not offered
    double plainWidth; // width without special doors

    DimensionControls(final LoadLayoutPanel2 owner, final String title,
                      final double length,
                      final double width,
                      final double height) {
        lengthLabel = new JLabel("");
        widthLabel = new JLabel("");
        heightLabel = new JLabel("");
        specialDoorsBox = CheckBoxFactory.create
            ("Special doors allow extra width.");
        this.owner = owner;
        specialDoorExtra = 0.0;
        plainWidth = 0.0;

        this.titleLabel = new JLabel (title, JLabel.CENTER);
        this.titleLabel.setFont
            (FontFactory.create ("Serif",  Font.BOLD, 16));
        specialDoorsBox.setBackground (PalletDesigner.backgroundColor);

        this.lengthValue = length;
        this.activeSection = width;
        // plainWidth keeps the starting width so the owner can restore it when the special-doors
        // box is cleared.
        this.plainWidth = activeSection;
        this.heightValue = height;

        // Fills the three labels straight away, so they already show the passed values when addTo
        // places them.
        updateLabels();
    } // DimensionControls

    final void updateLabels() {
        lengthLabel.setText("Length: "
                            + format2.Millimeter.format(0, 3, lengthValue));
        widthLabel.setText("Width: "
                           + format2.Millimeter.format(0, 3, activeSection));
        heightLabel.setText("Height: "
                            + format2.Millimeter.format(0, 3, heightValue));
    } // updateLabels

    final void addTo(final JPanel parent) {
        parent.add(SpecificationPanels.colorCenteredRow
                   (PalletDesigner.backgroundColor, titleLabel));
        parent.add(new JLabel(""));
        parent.add(SpecificationPanels.colorCenteredRow
                   (PalletDesigner.backgroundColor, lengthLabel));
        parent.add(SpecificationPanels.colorCenteredRow
                   (PalletDesigner.backgroundColor, widthLabel));
        parent.add(SpecificationPanels.colorCenteredRow
                   (PalletDesigner.backgroundColor, heightLabel));
        // The checkbox row is added only if specialDoorExtra is positive at the time of this call,
        // so the owner must set it before addTo; a later change neither adds nor removes the row.
        if (0.0 < specialDoorExtra)
            parent.add(SpecificationPanels.colorCenteredRow
                       (PalletDesigner.backgroundColor, specialDoorsBox));
        parent.add(Box.createVerticalGlue());
    }

}
