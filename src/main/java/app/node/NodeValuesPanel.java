package app.node;

import app.gui.LoadScreenHelper;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the node and load data of one face as a row of labelled columns.
 */
final class NodeValuesPanel extends JPanel {
    /**
     * Columns are in a fixed order: all-node X, Y, Z, load-node X, Y, Z, then load values. Index 0
     * to 2 of each coordinate array is the X, Y, Z axis.
     */
    NodeValuesPanel(Face face) {
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(createColumn("All Nodes X", face.allCoords[0]));
        this.add(createColumn("All Nodes Y", face.allCoords[1]));
        this.add(createColumn("All Nodes Z", face.allCoords[2]));
        this.add(createColumn("Load Nodes X", face.loadCoords[0]));
        this.add(createColumn("Load Nodes Y", face.loadCoords[1]));
        this.add(createColumn("Load Nodes Z", face.loadCoords[2]));
        this.add(createColumn("Load values ", face.loadValues));
    }

    /**
     * Builds a column of a blank spacer, a bold title, then one label per value. A null array
     * gives an empty panel, so the column still takes its slot. Rounding example: 1.2345678
     * becomes 1234567.8 after scaling, then 1234568 after rounding to the nearest whole number,
     * then 1.234568.
     */
    private static JPanel createColumn(String title, double[] values) {
        JPanel panel = new JPanel();
        JLabel label;
        if(values != null) {
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(new JLabel(" "));
            label = new JLabel(new StringBuilder("  ").append(title).append("  ").toString());

            label.setFont(LoadScreenHelper.fontBold16.getFont());
            panel.add(label);

            // one label per value, rounded to six decimal places
            for(int i = 0; i < values.length; label = new JLabel(new StringBuilder("  ").append((double)Math.round(values[i] * 1000000.0D) / 1000000.0D).append("  ").toString()), panel.add(label), ++i);

            return panel;
        } else {
            return panel;
        }
    }
}
