/*
 * Shows one BufferedImage stretched to fill the panel over a white background. The constructor
 * fixes the preferred and maximum size, either in exact pixels when real is true or through
 * Sizes.of. The painter then scales the image's full source rectangle to the panel's current
 * bounds.
 */
package app.deck;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import geom.Sizes;

public final class ImagePanel extends JPanel {
    private BufferedImage image;
    private int imageWidth;
    private int imageHeight;

    public ImagePanel(boolean real, int imageWidth, int imageHeight, BufferedImage image) {
        Dimension size = ((real)? new Dimension(imageWidth, imageHeight): Sizes.of(imageWidth, imageHeight));
        setMaximumSize(size);
        setPreferredSize(size);
        this.image = image;
        // The source rectangle comes from the image itself; the width and height arguments only
        // size the panel.
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();

        setBackground(Color.WHITE);
    }

    public ImagePanel(int imageWidth, int imageHeight, BufferedImage image) {
       this(false, imageWidth, imageHeight, image);
    }

    @Override
    public final void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth();
        int h = getHeight();
        g.drawImage(image, 0, 0, w, h, 0, 0, imageWidth, imageHeight, null);
    }
}
