/*
 * Fills the whole panel with a horizontal gradient from cyan at the left edge to red at the right
 * edge.
 */
package app.deck;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import geom.Sizes;

final class GradientPanel extends JPanel {

    public GradientPanel(QuanenorPanel d) {
        setPreferredSize(Sizes.of(600, 20));
    }

    @Override
    public final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Graphics2D g2 = (Graphics2D) g;
        Color color = new Color(0, 255, 255);
        Color color2 = new Color(255, 0, 0);
        // The gradient runs from x=0 to the current width, so it is rebuilt at the panel's size on
        // every paint.
        g2.setPaint(new GradientPaint(0, 0, color, w, 0, color2));
        g2.fillRect(0, 0, w, h);
    }

}
