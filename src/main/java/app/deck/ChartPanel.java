/*
 * Builds a fixed-size panel that shows a chart for one dimension above a centered caption taken
 * from LinerPanel for that dimension. The chart is the overlay of a SceneView built from a frame
 * of vertical percentages and a divider renderer bound to the containing frame.
 */
package app.deck;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.lanbelor.LinerPanel;
import app.layout.SceneView;
import app.layout.ShapeMesh;
import app.layout.ViewPanel;
import geom.Sizes;

final class ChartPanel extends JPanel {

  private ViewPanel chart = null;
  
  ChartPanel(PulseFrame container,  int dim) {
    String label = LinerPanel.getLabel(dim);
    this.setLayout(new BorderLayout());
    JLabel lab = new JLabel(label, SwingConstants.CENTER);
    JPanel southLabelPanel = new JPanel();
    southLabelPanel.setBackground(Color.WHITE);
    southLabelPanel.add(lab);
    DividerRenderer r = new DividerRenderer(container, dim);
    double[] verticalPercents = ShapeMesh.buildFrame(10.0, 16.0, 10.0, 16.0, 10.0);
    SceneView dw = new SceneView(verticalPercents, r);
    this.chart = dw.getOverlay();
    this.chart.scaleBy(0.8D);
    this.setPreferredSize(Sizes.dimension(180, 200));
    add(this.chart, "Center");
    add(southLabelPanel, "South");
  }
}
