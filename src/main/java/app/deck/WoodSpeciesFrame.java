/*
 * Opens a window of wood species classes, with a large title above four SpeciesGroupPanels
 * arranged as two vertical stacks. Each pair of panels that must line up shares one row count.
 * That count comes from calling getMaxRows on both panels before layoutColumns runs on either.
 */
package app.deck;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import geom.FontFactory;
import geom.ImageLoader;

public final class WoodSpeciesFrame extends JFrame {

    public WoodSpeciesFrame() {
        bannerIcon = ImageLoader.loadIcon("data/WoodSpeciesClasses5.png");
        new JLabel(bannerIcon);
        titleLabel = new JLabel("Pallet-Component Wood-Species Classes", JLabel.CENTER);
        setIconImage(ImageLoader.loadIcon("PalletOneIcon.jpg").getImage());
        // The panel fields are created at their declarations, before this constructor body runs.
        mainPanel.setLayout(new BorderLayout());
        titleLabel.setFont(FontFactory.create("Serif", FontFactory.BOLD, 40));
        titlePanel.setBackground(Color.WHITE);
        titlePanel.add(titleLabel);
        speciesPanel.setBackground(Color.WHITE);
        // The two stacks sit next to each other.
        speciesPanel.setLayout(new BoxLayout(speciesPanel, BoxLayout.X_AXIS));
        speciesPanel.add(new JLabel(" "));
        SpeciesGroupPanel highDensity;
        (highDensity = new SpeciesGroupPanel(this, "High Density Eastern Hardwoods")).addHeader("Hickory");
        highDensity
                .addGroup(false, new String[]{"Birch:", "Yellow", "Sweet"});
        highDensity
                .addGroup(false, new String[]{"Maple:", "Sugar", "Black", "Red"});
        highDensity
                .addGroup(false, new String[]{"Ash:", "Green", "White"});
        highDensity
                .addGroup(true, new String[]{"Elm:", "Rock", "Slippery"});
        highDensity
                .addRows(new String[]{"Americal Beech", "Black Locus", "Black Cherry"});
        SpeciesGroupPanel mediumDensity;
        (mediumDensity = new SpeciesGroupPanel(this, "Medium Density Eastern Hardwoods"))
                .addHeaderedRows(new String[]{"Sweetgum", "Tupelo", "Paper Birch"});
        mediumDensity
                .addGroup(false, new String[]{"Ash:", "Black", "Pumpkin"});
        mediumDensity.addRows(new String[]{"Hackberry", "Sycamore"});
        mediumDensity
                .addGroup(false, new String[]{"Maple:", "Silver", "Striped"});
        // Both upper panels reach 11 rows in their tallest column: Hickory plus 3, 4 and 3 rows,
        // and Sweetgum's 3 plus 3, 2 and 3 rows. So neither panel gets padding up to 11.
        int i = Math.max(
                highDensity.getMaxRows(),
                mediumDensity.getMaxRows());
        highDensity.layoutColumns(i);
        mediumDensity.layoutColumns(i);
        SpeciesGroupPanel lowDensityHardwoods = new SpeciesGroupPanel(this, "Low Density Eastern Hardwoods");
        lowDensityHardwoods
                .addHeaderedRows(
                        new String[]{"Aspen", "Butternut", "BassWood", "Cottonwood"});
        SpeciesGroupPanel lowDensitySoftwoods = new SpeciesGroupPanel(this, "Low Density Softwoods");
        lowDensitySoftwoods.addHeaderedRows(new String[]{"Cedars"});
        // The lower pair reaches 4 rows from the hardwoods, so the single Cedars column gets 3
        // blank rows.
        i = Math.max(lowDensityHardwoods.getMaxRows(), lowDensitySoftwoods.getMaxRows());
        lowDensityHardwoods.layoutColumns(i);
        lowDensitySoftwoods.layoutColumns(i);
        speciesPanel.add(Box.createHorizontalGlue());
        // The left stack is high density over low density hardwoods, and the right stack is medium
        // density over low density softwoods; glue spreads the stacks across the width.
        speciesPanel.add(stackPanels(highDensity, lowDensityHardwoods));
        speciesPanel.add(Box.createHorizontalGlue());
        speciesPanel.add(stackPanels(mediumDensity, lowDensitySoftwoods));
        speciesPanel.add(Box.createHorizontalGlue());
        mainPanel.add(titlePanel, "North");
        mainPanel.add(speciesPanel, "Center");
        getContentPane().add(mainPanel);
        pack();
        setVisible(true);
    }

    /**
     * Returns a white vertical panel holding top above bottom.
     */
    private static JPanel stackPanels(SpeciesGroupPanel top, SpeciesGroupPanel bottom) {
        JPanel panel;
        (panel = new JPanel()).setBackground(Color.WHITE);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(top);
        panel.add(bottom);
        return panel;
    }

    private JPanel mainPanel    = new JPanel();
    private JPanel speciesPanel = new JPanel();
    private JPanel titlePanel   = new JPanel();
    private ImageIcon bannerIcon;
    private JLabel titleLabel;
}
