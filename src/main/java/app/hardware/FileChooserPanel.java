package app.hardware;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import geom.Sizes;
import app.gui.SpecificationPanels;

/**
 * Sits beside a file chooser and shows either a strip of shortcut directories or one narrow
 * button. The host holds the directory list, the chooser and the expanded flag, so the layout
 * choice lives on the host, not here.
 */
final class FileChooserPanel
   extends JPanel implements ActionListener
{
   private ChooserHost host;

   private JComboBox directoryCombo = null;
         // Combo box for displaying the shortcut directories.

   private JButton expandButton, collapseButton;
         // Commands that switch between long layout (which shows
         //    the shortcut directory strip) and short layout
         //    (which doesn't).

   private boolean updating = false;
         // We're building a new set of items in the JComboBox.

   private JPanel expandedPanel = new JPanel();
         // Panel shown in the long layout.


/*
   |     Constructor sets up initial panel.
   |     The result has one of the following layouts:
   |
   |        long:  label, directory combo and [Collapse] button,
   |               stacked vertically (BoxLayout)
   |
   |        short: a single [Expand] button
*/
   FileChooserPanel( ChooserHost manager )
   {
      host = manager ;

      setLayout(new BorderLayout());

      collapseButton = new JButton( ChooserHost.collapseLabel );
      collapseButton.setPreferredSize(Sizes.of(64, 17));
      collapseButton.setMaximumSize(Sizes.of(64, 17));

      expandButton = new JButton( ChooserHost.expandLabel );
      expandButton.setPreferredSize(Sizes.of(17, 64));
      expandButton.setMaximumSize(Sizes.of(17, 64));

      collapseButton.addActionListener(this);
      expandButton.  addActionListener(this);

      // The combo starts with the host's directory array, and refreshItems() rebuilds it from that
      // array.
      directoryCombo = new JComboBox( host.directories );
      directoryCombo.setMaximumSize(Sizes.of(1024, 20));
      directoryCombo.setPreferredSize(Sizes.of(720, 20));
      directoryCombo.setBackground( Color.WHITE );
      directoryCombo.addActionListener(this);

      expandedPanel.setLayout(new BoxLayout(expandedPanel, BoxLayout.Y_AXIS));
      expandedPanel.add(SpecificationPanels.centeredBox(new JLabel( ChooserHost.sample.getLabel() )));
      expandedPanel.add(directoryCombo);
      expandedPanel.add(Box.createVerticalGlue());
      expandedPanel.add(collapseButton, BorderLayout.SOUTH);

      // The starting layout follows the host's expanded flag, so a new panel reopens the way the
      // last one was left.
      if ( host.expanded )
         add(expandedPanel, BorderLayout.CENTER);
      else
         add(expandButton, BorderLayout.CENTER);
   }

/*
   |     Replace ALL of the items in the directory combo with
   |     an entirely new set of items.
*/
   final void
      refreshItems()
   {
      int        count ;
      int        k ;

      // While updating is true, combo events are kept out of the navigation branch of
      // actionPerformed, since removing and adding items fires selection events.
      updating = true ;
      directoryCombo.removeAllItems();
      directoryCombo.removeActionListener(this);
      for ( k = 0; k < host.directories.length; k++ )
         directoryCombo.addItem( host.directories[k] );

      directoryCombo.addActionListener(this);

      count = host.directories.length ;
      // An empty directory list leaves the combo with no selection instead of selecting index 0.
      if ( 0 < count && 0 < host.directories.length )
         directoryCombo.setSelectedIndex( 0 );

      updating = false ;
   }

   @Override
   public final void
      actionPerformed( ActionEvent ae )
   {
      Object      action ;
      String      text ;
      File        f ;
      int         index ;

      action = ae.getSource();
      if ( action == directoryCombo && !updating )
      {
         // The selected index is used directly on host.directories, so combo items must stay in
         // the same order as that array.
         index = directoryCombo.getSelectedIndex();
         f = new File( host.directories[index] );

         host.chooser.setCurrentDirectory( f );
      }
      else if ( action == collapseButton )
      {
         // The whole content is swapped. host.refresh() lets the host react to the new size, and
         // updateUI() makes the change show.
         removeAll();
         add(expandButton, BorderLayout.CENTER);
         host.expanded = false ;
         host.refresh();
         updateUI();
      }
      else if ( action == expandButton )
      {
         removeAll();
         host.expanded = true ;
         add(expandedPanel, BorderLayout.CENTER);
         host.refresh();
         updateUI();
      }
      else if (  action == directoryCombo
              && (text = (String) directoryCombo.getSelectedItem()) != null )

        host.chooser.setCurrentDirectory(new File(text));
   }
}
