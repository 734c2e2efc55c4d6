/*
 * Swing panel that plots a solver's clamped non-negative curve over the section depth, one sample
 * per pixel column, over highlight rectangles from the section model, with ticked and labelled
 * axes. paint recomputes samples, scaling and tick positions on every call before drawing. Mouse
 * presses and clicks read back the stored sample under the pointer into a label, so they show
 * nothing until paint has run once.
 */
package app.vellano;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import format2.Millimeter;
import format2.Pressure;

public final class GraphPanel
extends JPanel
implements MouseListener, MouseMotionListener {

    private static final Color HIGHLIGHT_COLOR = new Color(230, 250, 240);

    /**
     * Sample count, one per pixel column right of the vertical axis.
     */
    private int N = 0;

    private int numberToMeasure = 0;
    private double[] thePressure = null;
    private int [] pixelHeight = null;

    private double stepSize = 0.0;

    /**
     * Tick lengths by tick index mod 10; only the 16-pixel tick gets a label, so every tenth tick
     * is labelled.
     */
    private static final int [] sizes =
                 new int [] { 16, 6, 6, 6, 6, 12, 6, 6, 6, 6 };
    private int [] vFlags = null;
    private int numberVFlags = 0;
    private int vStep = 1;
    private int [] hFlags = null;
    private int numberHFlags = 0;
    private int hStep = 1;

    private double length;
    private double span;

    private RealFunction solve = null;
    private SectionModel shape = null;
    private double error;

    private int left = 0;
    private int width = 0;
    private int bottom = 0;
    private int [][] indexTable;
    private double scale = 1.0;
    /**
     * scale is 10 to the power expo, chosen so scale·error lies in [2, 20).
     */
    private int expo = 0;

    private JLabel dataLabel;

    public GraphPanel(ShapeSolver solve, SectionModel shape,
                      JLabel dataLabel) {
        super();
        this.shape = shape;
        this.length = 0.0;
        this.span = shape.getTotalDepth();
        this.solve = solve;
        error = solve.getPeakError();
        if (0.00001 < error) {
            // Example: error 0.003 gives 0.03, 0.3, then 3 ≥ 2, ending at expo 3 and scale 1000.
            while (scale*error < 2.0) { ++expo;   scale *= 10.0; }
        }
        this.dataLabel = dataLabel;

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public final void paint(Graphics g) {
        int swidth, sheight;

        Graphics2D g2 = (Graphics2D ) g;
        FontMetrics fm = g2.getFontMetrics();
        swidth  = getWidth();
        sheight = getHeight();
        // Too narrow for two sample columns right of the axis caption: clear and draw nothing else.
        if (swidth < 4 + fm.stringWidth(" locations 0")) {
            g2.setColor(Color.white);
            g2.fillRect(0, 0, swidth, sheight);
            return;
        }
        if ((swidth != 0) || (sheight != 0)) {
            // The axis sits just right of the widest bottom caption.
            left = 1 + fm.stringWidth(" locations 0");
            width = swidth - left;
            bottom = sheight - 32;
            N = swidth - left - 1;
            thePressure = new double [N];
            // Divides by N - 1 so the first and last samples land at 0 and span: span 300 with N
            // 301 gives 1.0 per column.
            stepSize = span / (N - 1);
            double min = 0.0;
            double max = 0.0;
            min = scale*error;
            {
                double pos = 0.0;
                for (int i = 0;  i < N;  i++) {
                    thePressure[i] = Math.max(0.0, solve.valueAt(pos));
                    if (max < thePressure[i]) { max = thePressure[i]; }
                    else if (thePressure[i] < min) { min = thePressure[i]; }
                    pos += stepSize;
                }
            }
            int upHeight    = sheight - 2 - 32;
            // The largest sample maps to the top row; a zero sample maps to upHeight + 1, one
            // pixel above the bottom axis.
            double ppi = upHeight / max;
            // Rows come back as x, y, width, height and are passed straight to fillRect below.
            indexTable = shape.buildIndexTable(left,
                                               upHeight,
                                               1.0 / stepSize,
                                               ppi);

            pixelHeight = new int[swidth];
            for (int i = 0;  i < N;  i++) {
                pixelHeight[i] =
                    1 + (int) (upHeight - ppi*thePressure[i]);
            }

            vStep = 1;

            {
                double step;
                double inch;
                double limit;
                // Picks the smallest power of ten v with upHeight > 1 + 30·scale·error / v; vStep
                // overshoots by ten, so it is divided back afterwards.
                do {
                    limit = 1.0 + scale*error*30.0/vStep;
                    vStep *= 10;
                } while (upHeight <= limit);
                vStep /= 10;
                inch = upHeight * vStep;
                // Minor tick spacing in pixels, ten ticks per vStep label step. Example:
                // scale·error 5, upHeight 400, vStep 1 gives 8 pixels, so a label every 80 pixels.
                step = inch / (scale*error*10.0);
                numberVFlags = 1 + (int) (upHeight / step);
                vFlags       = new int[numberVFlags];
                numberVFlags = 0;
                double nextG = bottom;
                // Ticks run upward from the bottom axis and stop before the top caption area.
                while (17.0 < nextG) {
                    vFlags[numberVFlags] = (int) (Math.round(nextG));
                    nextG -= step;
                    ++numberVFlags;
                }
            }

            {
                double step;
                double xInch;
                double limit;
                hStep = 1;
                // Same power-of-ten choice as vertically. Example: span 300, N 600 gives hStep 100
                // and 20-pixel ticks, so a label every 200 pixels.
                do {
                    limit = 1.0 + span*30.0/hStep;
                    hStep *= 10;
                } while (N <= limit);
                hStep /= 10;
                xInch = N * hStep;
                step = xInch / (span*10.0);
                numberHFlags = 1 + (int) (N / step);
                hFlags       = new int[numberHFlags];
                numberHFlags = 0;
                double nextG = left;
                // The length bound also stops the loop if rounding would overrun the array.
                while (nextG < left+width && numberHFlags < hFlags.length) {
                    hFlags[numberHFlags++] = (int) (Math.round(nextG));
                    nextG += step;
                }
            }
        }

        g.setColor(Color.white);
        g2.fillRect(0,      0,      swidth, sheight);
        g2.setColor(HIGHLIGHT_COLOR);

        for (int ir = 0;  ir < indexTable.length;  ++ir) {
            int [] row = indexTable[ir];
            System.out.println("" + row[0] + ", " + row[1] + "   "
                               + row[2] + " x " + row[3]);
            g2.fillRect(row[0], row[1], row[2], row[3]);
        }

        g2.setStroke(new BasicStroke(2.0f));
        int at = left;
        g.setColor(Color.black);
        // Joins each sample to the next one, one pixel to the right, at 2-pixel width.
        for (int i = 1;  i < N;  ++i) {
            g.drawLine(at, pixelHeight[i-1], at+1, pixelHeight[i]);
            ++at;
        }
        // now the flags
        g2.setStroke(new BasicStroke(1.0f));
        g.setColor(Color.blue);
        g2.drawLine(left-1, 0,      left-1, bottom+16);
        g2.drawLine(left-1, bottom, swidth-1, bottom);
        g2.drawLine(0,      bottom + 16, left - 1, bottom + 16);
        // Shows the power of ten used to scale the vertical labels.
        String mess = " / 10e" + expo;
        g2.drawString(mess, 0, 12);
        mess = " locations 0.0";
        g2.drawString(mess, 0, sheight-1);
        int value = 0;
        for (int iv = 0;  iv < numberVFlags;  ++iv) {
            int index = iv % 10;
            int mag = sizes[index];
            int ud = vFlags[iv];
            g.drawLine(left - mag, ud, left - 1, ud);
            if (mag == 16) {
                mess = "" + value + ".0";
                g2.drawString(mess, 4, ud + 5);
                value += vStep;
            }
        }
        value = hStep;
        // Tick 0 sits at the origin, which the bottom caption already labels, so labelling starts
        // at tick 10 with hStep.
        for (int ih = 1;  ih < numberHFlags;  ++ih) {
            int index = ih % 10;
            int mag = sizes[index];
            int lr = hFlags[ih];
            g.drawLine(lr, bottom, lr, bottom + mag);
            if (mag == 16) {
                mess = "" + value + ".0";
                g2.drawString(mess, lr - fm.stringWidth(mess)/2, sheight - 1);
                value += hStep;
            }
        }
    }

    public final void mouseClicked(MouseEvent e) {
        int where = e.getX();
        showValueAt(where);
    }
    public final void mouseEntered (MouseEvent e) { }
    public final void mouseExited(MouseEvent e) { }

    public final void mousePressed(MouseEvent e) {
        int where = e.getX();
        showValueAt(where);
    }

    private void showValueAt(int where) {
        // Sample i lies at depth stepSize·i, matching the sampling in paint.
        int i = where - left;
        // ignore clicks outside the plotted samples
        if (thePressure == null || i < 0 || thePressure.length <= i) {
            return;
        }
        String mess, smess, rmess;
        mess = Pressure.formatWithDigits(thePressure[i], 3, 6);
        smess = Millimeter.formatWithDigits(0.0+stepSize*i, 1, 4);
        rmess = "    at " + smess;
        dataLabel.setText(mess + rmess);
    }

    public final void mouseReleased(MouseEvent e) { }
    public final void mouseDragged (MouseEvent e) { }
    public final void mouseMoved   (MouseEvent e) { }

}
