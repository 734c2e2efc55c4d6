/*
 * Builds the stress screen around a shared ResultView. The constructor fills the group and mode
 * boxes. If any group exists, it selects group 0, computes bounds, resets the scale, builds a
 * SceneView overlay from those bounds and the view, and adds a level slider. Group changes repeat
 * the select, bounds and scale calls. Mode changes call setMode. In both cases updateLevels then
 * rebuilds the slider from view.getLabels. Slider moves set the view's selected index. Every
 * handled event except Back ends in a repaint of the overlay. The static threshold keeps its value
 * from one instance of this screen to the next.
 */
package app.node;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.design.MainPanel;
import app.layout.SceneView;
import app.layout.ViewPanel;
import app.pallet2.Term;

/**
 * The "View Stresses" screen: the result groups of the last analysis in 3D, with a choice of group
 * and view, a slider over the levels of the chosen view, and the tolerance below which peaks get
 * no marker.
 */
public final class Tolerance extends JPanel implements ActionListener, ChangeListener
{
   /**
    * Peaks below this magnitude get no marker.
    */
   public static double threshold = 0.0;

   /**
    * View names in the order of ResultView's mode codes.
    */
   private static final Term[] modeNames = {
      Term.create("Peak", "Stress view showing the largest load and the peaks equal to it."),
      Term.create("Wire", "Stress view showing the members and their load bands."),
      Term.create("Peaks", "Stress view marking every load peak."),
      Term.create("Net", "Stress view colouring the nodes by their value."),
      Term.create("Extremes", "Stress view highlighting the members at one extreme level."),
      Term.create("Loads", "Stress view highlighting the members at one load level."),
      Term.create("Stress", "Stress view highlighting the members at one stress level."),
      Term.create("Vertical Force", "Stress view highlighting the members at one force level."),
      Term.create("Load Patterns", "Stress view marking the nodes that carry one load pattern."),
      Term.create("MOE", "Stress view highlighting the members of one modulus of elasticity."),
      Term.create("Members", "Stress view colouring the nodes by their type."),
   };
   private static Term backText = Term.create("Back", "Leaves the stress view.");
   private static Term toleranceText = Term.create("Tolerance", "Smallest peak that gets a marker.");
   private static Term noResultText = Term.create("No analysis results to show.",
      "Shown by the stress view when the analysis reported nothing.");

   private final ResultView view;
   private final MainPanel owner;
   private final JComboBox groupBox;
   private final JComboBox modeBox = new JComboBox();
   private final JSlider levelSlider = new JSlider();
   private final JTextField toleranceField = new JTextField(8);
   private final JButton backButton = new JButton(backText.getLabel());
   /**
    * The overlay stays null when there are no groups, and every handler checks for null before it
    * calls the view.
    */
   private ViewPanel picture = null;

   public Tolerance(ResultView view, MainPanel owner)
   {
      super(new BorderLayout());
      this.view = view;
      this.owner = owner;
      String[] groups = view.getGroupNames();
      groupBox = new JComboBox(groups);
      for (int i = 0; i < modeNames.length; i++)
      {
         modeBox.addItem(modeNames[i].getLabel());
      }
      modeBox.setSelectedIndex(1);
      // The field starts with the threshold already set, so a reopened screen shows the last
      // accepted tolerance.
      toleranceField.setText("" + threshold);

      JPanel controls = new JPanel();
      controls.add(groupBox);
      controls.add(modeBox);
      controls.add(new JLabel(toleranceText.getLabel()));
      controls.add(toleranceField);
      controls.add(backButton);
      add(controls, BorderLayout.NORTH);

      // With no results, the centre shows a message and no slider is added.
      if (groups.length == 0)
      {
         add(new JLabel(noResultText.getLabel(), JLabel.CENTER), BorderLayout.CENTER);
      }
      else
      {
         // These calls run in this order before the SceneView is built from the returned bounds
         // and the view.
         view.selectGroup(0);
         double[] bounds = view.computeBounds();
         view.setScale(1.0);
         // The overlay is the component placed in the layout, and every later repaint goes to it.
         picture = new SceneView(true, bounds, view).getOverlay();
         add(picture, BorderLayout.CENTER);
         add(levelSlider, BorderLayout.SOUTH);
         updateLevels();
      }

      // Listeners are added last, so updateLevels above runs without firing stateChanged.
      groupBox.addActionListener(this);
      modeBox.addActionListener(this);
      toleranceField.addActionListener(this);
      backButton.addActionListener(this);
      levelSlider.addChangeListener(this);
   }

   /**
    * Sets the slider to the levels of the current view; views without levels disable it.
    */
   private void updateLevels()
   {
      // For three labels the slider runs from 0 to 2 with one label per stop. With none it is
      // disabled, its range is 0 to 0, and it has no label table.
      String[] labels = view.getLabels();
      levelSlider.setEnabled(0 < labels.length);
      levelSlider.setMinimum(0);
      levelSlider.setMaximum(Math.max(0, labels.length - 1));
      levelSlider.setValue(0);
      // JSlider label tables map Integer positions to components, hence the Integer keys.
      Hashtable table = new Hashtable();
      for (int i = 0; i < labels.length; i++)
      {
         table.put(Integer.valueOf(i), new JLabel(labels[i]));
      }
      // A null table clears labels left over from the previous view when the new one has no
      // levels.
      levelSlider.setLabelTable(table.isEmpty() ? null : table);
      levelSlider.setPaintLabels(!table.isEmpty());
      // setValue(0) fires no change when the value is already 0, so the view's index is set here
      // directly.
      view.setSelectedIndex(0);
   }

   @Override
   public final void actionPerformed(ActionEvent event)
   {
      Object source = event.getSource();
      if (source == backButton)
      {
         owner.refresh();
         return;
      }
      // The text is trimmed before parsing. Blank or non-numeric input throws, and the field is
      // reset to the previous threshold, which stays unchanged.
      if (source == toleranceField)
      {
         try
         {
            threshold = Double.parseDouble(toleranceField.getText().trim());
         }
         catch (NumberFormatException e)
         {
            toleranceField.setText("" + threshold);
         }
      }
      else if (picture != null && source == groupBox)
      {
         // The combo box index is passed straight to the view as the group number.
         view.selectGroup(groupBox.getSelectedIndex());
         // The bounds are not used here; only the call itself is repeated, as in the constructor.
         view.computeBounds();
         view.setScale(1.0);
         updateLevels();
      }
      else if (picture != null && source == modeBox)
      {
         // The box index is used directly as the mode code, so modeNames must stay in ResultView's
         // mode order.
         view.setMode(modeBox.getSelectedIndex());
         updateLevels();
      }
      // This runs for the tolerance field too, so a new threshold is drawn at once.
      if (picture != null)
      {
         picture.repaint();
      }
   }

   @Override
   public final void stateChanged(ChangeEvent event)
   {
      // JSlider reports every intermediate value while it is dragged, so each step sets the level
      // and repaints.
      view.setSelectedIndex(levelSlider.getValue());
      if (picture != null)
      {
         picture.repaint();
      }
   }
}
