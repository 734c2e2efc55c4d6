/*
 * Lays out a white summary strip in three columns separated by glue: stress figures for the
 * selected layout, the supplied check boxes, and the supplied buttons. addLabeledRow appends a
 * caption-and-value row to a column and returns the value label.
 */
package app.deck;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.lanbelor.PanelModel;
import app.design.LayoutModel;
import app.layout2.SceneSampler;
import format2.Pressure;
import geom.FontFactory;

public final class SummaryPanel extends JPanel {
  public SummaryPanel(PanelModel panel, JCheckBox saveCheck, JCheckBox secondCheck, JCheckBox thirdCheck, JButton[] buttons, LayoutModel layoutModel) {
    new JLabel();
    saveCheck.setBackground(Color.WHITE);
    // The three columns sit side by side with glue between them.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBackground(Color.WHITE);
    add(Box.createHorizontalGlue());
    // This string is reused. It holds the maximum stress, and is then overwritten with the applied
    // average, so the "Average" row shows "N/A" only when no layout is selected.
    String maxManifoldPressure = "N/A";
    Box leftColumn = Box.createVerticalBox();
    leftColumn.setBackground(Color.WHITE);
    leftColumn.add(Box.createVerticalGlue());
    String palletWeightAsString;
    // The material row appears only for a non-empty first label.
    if ((palletWeightAsString = panel.getFirstLabel()).length() > 0)
      addLabeledRow("Material: ", palletWeightAsString, leftColumn); 
    SceneSampler layout;
    if ((layout = layoutModel.getSelectedLayout()) != null) {
      if (layout.coverage == null)
        layout = layoutModel.getSelectedLayout(); 
      // The maximum stress row is added whenever a layout is selected, and shows "N/A" when that
      // layout has no coverage.
      if (layout.coverage != null)
        maxManifoldPressure = Pressure.format(1, 1, layout.coverage.getScore());
      addLabeledRow("Maximum Uniform Compression Stress: ", maxManifoldPressure, leftColumn);
      // The average comes from element 1 of the layout's totals, formatted the same way as the
      // maximum.
      String appliedPressure = Pressure.format(1, 1, layout.computeTotals()[1]);
      maxManifoldPressure = appliedPressure;
    } 
    addLabeledRow("Average Applied Compression Stress: ", maxManifoldPressure, leftColumn);
    add(leftColumn);
    add(Box.createHorizontalGlue());
    Box middleColumn = Box.createVerticalBox();
    middleColumn.setBackground(Color.WHITE);
    middleColumn.add(Box.createVerticalGlue());
    middleColumn.add(saveCheck);
    middleColumn.add(Box.createVerticalGlue());
    // The second and third boxes come as a pair: a non-null secondCheck means thirdCheck is used
    // as well and must not be null.
    if (secondCheck != null) {
      secondCheck.setBackground(Color.WHITE);
      middleColumn.add(secondCheck);
      middleColumn.add(Box.createVerticalGlue());
      thirdCheck.setBackground(Color.WHITE);
      middleColumn.add(thirdCheck);
      middleColumn.add(Box.createVerticalGlue());
    } 
    add(middleColumn);
    add(Box.createHorizontalGlue());
    Box rightColumn = Box.createVerticalBox();
    rightColumn.setBackground(Color.WHITE);
    rightColumn.add(Box.createVerticalGlue());
    int i2;
    // Glue after each button spreads the buttons evenly down the column.
    for (i2 = 0; i2 < buttons.length; i2++) {
      rightColumn.add(buttons[i2]);
      rightColumn.add(Box.createVerticalGlue());
    } 
    add(rightColumn);
    add(Box.createHorizontalGlue());
  }

  /**
   * The caption keeps the default label font while the value uses the plain 12-point default face.
   * Trailing horizontal glue keeps the row left-aligned, and vertical glue spaces it from the next
   * row. The returned label lets the caller change the value later.
   */
  public static JLabel addLabeledRow(String labelText, String valueText, Box container) {
    JLabel value = new JLabel(valueText);
    value.setFont(FontFactory.getFont(FontFactory.defaultFace, Font.PLAIN, 12));
    Box row = Box.createHorizontalBox();
    row.setBackground(Color.WHITE);
    row.add(new JLabel(labelText));
    row.add(value);
    row.add(Box.createHorizontalGlue());
    container.add(row);
    container.add(Box.createVerticalGlue());
    return value;
  }
}
