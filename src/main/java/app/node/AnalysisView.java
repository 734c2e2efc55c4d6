/*
 * Shows one result group of a ResultView as a flat plan inside a Swing panel. The group box, the
 * value box and the back button all report to actionPerformed. A group change calls
 * view.selectGroup first and then refresh, which updates the peak label and repaints the plan. The
 * plan's paint calls drawPlan, which reads the current group's nodes and segments, fits the nodes'
 * x/z extent into the panel and colours each active segment by where its value lies between the
 * group's smallest and largest. Back hands control to owner.refresh.
 */
package app.node;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.design.MainPanel;
import app.design.PalletDesigner;
import app.pallet2.Term;

/**
 * The "2D Analysis" screen: one result group of the last analysis seen from above (x across, z
 * down), each active member drawn in a colour from blue (smallest) to red (largest) for the chosen
 * value, with the group's peak load.
 */
public final class AnalysisView extends JPanel implements ActionListener
{
   private static Term backText = Term.create("Back", "Leaves the 2D analysis view.");
   private static Term peakText = Term.create("Peak load", "Largest node load of the group shown.");

   private final ResultView view;
   private final MainPanel owner;
   private final String[] groups;
   private final JComboBox groupBox;
   private final JComboBox valueBox = new JComboBox();
   private final JButton backButton = new JButton(backText.getLabel());
   private final JLabel peakLabel = new JLabel();
   /**
    * Painting the parent first fills the white background, so each repaint clears the previous
    * lines before drawPlan draws.
    */
   private final JPanel plan = new JPanel()
   {
      @Override
      public void paintComponent(Graphics g)
      {
         super.paintComponent(g);
         drawPlan((Graphics2D)g);
      }
   };

   public AnalysisView(PalletDesigner model, ResultView view, MainPanel owner)
   {
      super(new BorderLayout());
      this.view = view;
      this.owner = owner;
      // The names are read once and never reloaded; the same array feeds the combo box and every
      // empty-group check below.
      groups = view.getGroupNames();
      groupBox = new JComboBox(groups);
      // The first five views are the values every member carries.
      for (int i = 0; i < 5; i++)
      {
         // The box index selects the field in valueOf: 0 extreme, 1 load, 2 stress, 3 force, 4
         // MOE.
         valueBox.addItem(ResultView.viewNames[i]);
      }
      JPanel controls = new JPanel();
      controls.add(groupBox);
      controls.add(valueBox);
      controls.add(peakLabel);
      controls.add(backButton);
      add(controls, BorderLayout.NORTH);
      plan.setBackground(Color.WHITE);
      add(plan, BorderLayout.CENTER);
      // Selecting group 0 here matches the view to the combo box's first entry before refresh
      // reads the peak value.
      if (0 < groups.length)
      {
         view.selectGroup(0);
      }
      // Listeners are added only after the boxes are filled and the first group is selected, so
      // the setup steps reach no handler.
      groupBox.addActionListener(this);
      valueBox.addActionListener(this);
      backButton.addActionListener(this);
      refresh();
   }

   /**
    * Shows the current group again, after its results changed.
    */
   public final void refresh()
   {
      // With no groups the label is left empty and the view is never asked for a peak.
      peakLabel.setText(0 < groups.length ? peakText.getLabel() + " " + view.getPeakValue() : "");
      plan.repaint();
   }

   @Override
   public final void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();
      // Back returns at once; the owner replaces this screen, so nothing here is refreshed.
      if (source == backButton)
      {
         owner.refresh();
         return;
      }
      // A value box change needs no view call, because drawPlan reads valueBox on every paint.
      if (source == groupBox && 0 < groups.length)
      {
         view.selectGroup(groupBox.getSelectedIndex());
      }
      refresh();
   }

   /**
    * Any index outside 1 to 4, including -1 when nothing is selected, falls to the default and
    * gives extremeValue.
    */
   private double valueOf(Segment segment)
   {
      switch (valueBox.getSelectedIndex())
      {
         case 1:  return segment.loadValue;
         case 2:  return segment.stressValue;
         case 3:  return segment.forceValue;
         case 4:  return segment.moeValue;
         default: return segment.extremeValue;
      }
   }

   private void drawPlan(Graphics2D g)
   {
      if (groups.length == 0)
      {
         return;
      }
      // Math.max turns a -1 selection into group 0.
      int group = Math.max(0, groupBox.getSelectedIndex());
      Node[] nodes = view.getMemberGroup(group);
      Segment[] segments = view.getSegmentGroup(group);
      if (nodes.length == 0)
      {
         return;
      }
      // The extent comes from all the group's nodes, not just the ends of active segments, so the
      // plan's framing does not change with the value shown.
      double minX = nodes[0].x, maxX = minX, minZ = nodes[0].z, maxZ = minZ;
      for (int i = 1; i < nodes.length; i++)
      {
         minX = Math.min(minX, nodes[i].x);
         maxX = Math.max(maxX, nodes[i].x);
         minZ = Math.min(minZ, nodes[i].z);
         maxZ = Math.max(maxZ, nodes[i].z);
      }
      // Only active segments set the range; if none are active, low stays above high and the
      // drawing loop skips every segment anyway.
      double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
      for (int i = 0; i < segments.length; i++)
      {
         if (segments[i].active)
         {
            low = Math.min(low, valueOf(segments[i]));
            high = Math.max(high, valueOf(segments[i]));
         }
      }
      int margin = 20;
      // For a 440 by 240 panel the usable area is 400 by 200; with an x span of 40 and a z span of
      // 10 the scale is min(10, 20) = 10 pixels per unit. The 1e-9 floor keeps a zero span from
      // dividing by zero.
      double scale = Math.min((plan.getWidth() - 2 * margin) / Math.max(1e-9, maxX - minX),
                              (plan.getHeight() - 2 * margin) / Math.max(1e-9, maxZ - minZ));
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      for (int i = 0; i < segments.length; i++)
      {
         Segment segment = segments[i];
         if (!segment.active)
         {
            continue;
         }
         // Equal values everywhere draw in the middle colour.
         float ratio = (high <= low) ? 0.5f : (float)((valueOf(segment) - low) / (high - low));
         // With low 10, high 50 and a value of 20, the ratio is 0.25, which gives Color(0.25, 0,
         // 0.75), mostly blue.
         g.setColor(new Color(ratio, 0f, 1f - ratio));
         // Each end's offset from the minimum corner is scaled and moved in by the margin, so that
         // corner sits at (20, 20), and a larger z lands lower on screen.
         g.drawLine(margin + (int)Math.round(scale * (segment.startNode.x - minX)),
                    margin + (int)Math.round(scale * (segment.startNode.z - minZ)),
                    margin + (int)Math.round(scale * (segment.endNode.x - minX)),
                    margin + (int)Math.round(scale * (segment.endNode.z - minZ)));
      }
   }
}
