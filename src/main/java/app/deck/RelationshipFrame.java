/*
 * Opens a window showing one image, titled with the given component name, and builds, packs, shows
 * and focuses it from the constructor. With "Board" the title reads "Relationship between Boards
 * and pallet loading."
 */
package app.deck;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import geom.ImageLoader;

public final class RelationshipFrame extends JFrame {

    public RelationshipFrame(String componentName) {
        bannerIcon = ImageLoader.loadIcon("data/bottomPrints.png");
        imageLabel = new JLabel(bannerIcon);
        setTitle("Relationship between " + componentName + "s and pallet loading.");
        JPanel panel;
        (panel = new JPanel(new BorderLayout())).add(imageLabel, "Center");
        panel.getPreferredSize();
        getContentPane().add(panel);
        pack();
        setVisible(true);
        requestFocus();
    }

    private ImageIcon bannerIcon;
    private JLabel    imageLabel;
}
