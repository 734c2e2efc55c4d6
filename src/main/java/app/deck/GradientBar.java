/*
 * A strip with a preferred size of 600 by 20 that paints a left-to-right gradient from cyan to red
 * across its whole current size.
 */
package app.deck;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import geom.Sizes;

final class GradientBar extends JPanel {
    public GradientBar(DeckPanel panel) {
        setPreferredSize(Sizes.dimension(600, 20));
    }

    @Override
    public final void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        Graphics2D g2;
        Color startColor = new Color(0, 255, 255);
        Color endColor = new Color(255, 0, 0);
        g2 = (Graphics2D) graphics;
        // The gradient runs from x 0 to the component's width along y 0, so the color changes only
        // horizontally. A bar 300 pixels wide is cyan at its left edge and red at its right.
        GradientPaint gradient =
            new GradientPaint(0.0F, 0.0F, startColor, width, 0.0F, endColor);
        g2.setPaint(gradient);
        g2.fillRect(0, 0, width, height);
    }
}
