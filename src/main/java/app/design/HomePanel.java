/*
 * Builds the home screen: a white, black-bordered panel whose centre holds a content panel, and
 * that content panel centres a MenuPanel between four empty border labels. The PalletDesigner kept
 * in designer is shared with that MenuPanel, which reaches it through this panel on every click,
 * so setDesigner can replace it after construction without rebuilding anything.
 */
package app.design;

import geom.FontFactory;
import geom.Sizes;

import app.gui.LoadScreenHelper;
import app.ui.PalletReportPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public final class HomePanel extends JPanel
{
    private JPanel sidebar = new JPanel();
    /**
     * BorderLayout lets the four empty labels added in the constructor pad the edges while the
     * menu takes the centre.
     */
    private JPanel contentPanel = new JPanel(new BorderLayout());

    /**
     * Field initialisers run in textual order, so contentPanel must stay declared above this line;
     * swapping the two fields would hand null to wrapInScrollPane.
     */
    private JScrollPane scrollPane = PalletReportPanel.wrapInScrollPane(this.contentPanel);
    private GridBagConstraints gbc = new GridBagConstraints();

    /**
     * The title text is centred horizontally.
     */
    private JLabel titleLabel = new JLabel(LoadScreenHelper.appTitle, JLabel.CENTER);
    /**
     * Package-private because MenuPanel reads owner.designer on every click. It stays null until a
     * designer is passed in here or through setDesigner.
     */
    PalletDesigner designer = null;

    public HomePanel(PalletDesigner designer)
    {
        // Must be non-null before a click lands on the menu image, because MenuPanel dereferences
        // owner.designer for each of its three regions.
        this.designer = designer;

        this.setBackground(Color.WHITE);
        this.setBorder(BorderFactory.createLineBorder(Color.black));
        this.setLayout(new BorderLayout());

        this.sidebar.setBackground(PalletDesigner.backgroundColor);
        this.sidebar.setPreferredSize(Sizes.dimension(70, 500));
        this.sidebar.setBorder(BorderFactory.createLineBorder(Color.black));

        this.contentPanel.setBackground(Color.WHITE);
        this.contentPanel.setPreferredSize(Sizes.dimension(860, 430));
        JPanel titleImage = new JPanel(new GridLayout(2,1));
        titleImage.setBackground(Color.white);
        titleImage.add(new JLabel(" "));
        titleImage.add(this.titleLabel);
        
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        this.gbc.fill = GridBagConstraints.BOTH;
        this.gbc.weightx = 1.0;
        this.gbc.weighty = 1.0;
        this.gbc.gridx = 0;
        this.gbc.gridy = 0;
        // This second fill assignment replaces BOTH, so gbc ends with fill NONE, weights of 1.0
        // and cell (0, 0).
        this.gbc.fill = GridBagConstraints.NONE;

        this.titleLabel.setFont(FontFactory.create("Dialog", Font.BOLD, 48));

        // Labels with empty text take almost no space, so the border regions stay narrow and the
        // CENTER menu gets nearly all of contentPanel.
        this.contentPanel.add(new JLabel(""), BorderLayout.NORTH);
        this.contentPanel.add(new JLabel(""), BorderLayout.WEST);
        this.contentPanel.add(new JLabel(""), BorderLayout.EAST);
        this.contentPanel.add(new JLabel(""), BorderLayout.SOUTH);
        // Passing this, rather than the designer, lets MenuPanel read designer at click time and
        // see later setDesigner changes.
        this.contentPanel.add(new MenuPanel(this), BorderLayout.CENTER);
        
        this.add(this.contentPanel, BorderLayout.CENTER);
    }

    /**
     * MenuPanel reads designer at click time, so a designer set here takes over later menu actions
     * without rebuilding the panel.
     */
    public final void setDesigner(PalletDesigner designer)
    {
        this.designer = designer;
    }    
}
