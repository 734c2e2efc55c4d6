/*
 * Lays out a column of strip components beside a legend on every paint. The strip width is the
 * widest component plus its padding, and the plot and legend are centred horizontally as a pair.
 * Each strip is placed left, right or centred by its alignment code, and spare height is shared
 * out by strip weight. Positions are stored in each Strip's x and y, then applied with
 * setLocation, so the layout relies on component sizes the caller has already set.
 */
package layout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public final class StripPanel extends JPanel
{
    private ArrayList strips = new ArrayList();
    private Legend legend;
    private JPanel legendPanel;
    private int gap = 0;

    public final void addStrip( Strip strip )
    {
        strips.add(strip);
        add(strip.component);
    }

    /**
     * The gap reaches only a legend set afterwards, because setLegend passes the current gap on.
     */
    public final void setMargin( int pixels ) { gap = pixels; }

    public final void setLegend( Legend legend )
    {
        this.legend = legend;
		legend.setGap(gap);
        legendPanel = legend.getPanel();
        add(legendPanel);
    }

    public final Legend getLegend() { return legend; }

    public final void paintComponent( Graphics g )
    {  
        final int w = getWidth();
        final int h = getHeight();
        g.setColor(Color.WHITE);
        g.fillRect(0,0,w,h);
        // Without a legend nothing is laid out and the panel stays plain white.
        if( legend == null ) return;

		final int stripWidth;
		{
			int width = 0;
			Iterator stit = strips.iterator();
			while( stit.hasNext() ) {
				Strip strip = (Strip)stit.next();
				final int other;
				if( false ) {
					Dimension preferredSize = strip.component.getPreferredSize();
					other = preferredSize.width;
				}
				else other = strip.component.getWidth();
				width = Math.max( width, other + strip.padding );
			}
			stripWidth = width;
		}
		final int plotWidth = stripWidth;

        legendPanel.setSize(w-plotWidth,h);
        final int legendWidth = legendPanel.getWidth();
        final int legendHeight = legendPanel.getHeight();
		legend.draw(legendWidth, legendHeight, g);

        // The plot width and the value measure returns are both taken off the panel width, and
        // half of what is left becomes the left margin; the legend panel is then placed at xMax.
        final int xMin = (w-plotWidth-legend.measure(legendHeight,g))/2;
        final int xMax = xMin + plotWidth;
        int x1 = xMax;
        int x0 = x1 - plotWidth;

		Iterator it = strips.iterator();
		while( it.hasNext() ) {
			Strip strip = (Strip)it.next();
			switch( strip.alignment ) {
			case 0:
				strip.x = x0 + strip.padding;
				break;
			case 1:
				strip.x = x1 - strip.component.getWidth() - strip.padding;
				break;
			case 2:
				strip.x = (x1-x0-strip.component.getWidth())/2;
				strip.x += x0;
				break;
			}
		}
        
        final int[] height;
        final double[] share;
    
        {
            final int N = strips.size();
            height = new int[N];
            // One share slot past the strips takes the fixed weight 2, which turns into space
            // below the last strip.
            share = new double[N+1];
			double total = 0;
			int usedHeight = 0;
            {
            	int n = 0;
                it = strips.iterator();
                while( it.hasNext() ) {
                    Strip strip = (Strip)it.next();
                    final int ht = strip.component.getHeight();
                    usedHeight += ht; 
                    height[n] = ht;
                	final double weight = strip.weight;
					total += weight;
					share[n] = weight;
                    ++n;
                }
            }
			final int extra = 2;
			total += extra;
			
            share[N] = extra; 
            
            int spare = h - usedHeight;
            
            final int[] push = new int[share.length];
            if( 0 < spare ) {
                // Example: h 100, heights summing to 70, two strips of weight 1. That gives spare
                // 30, total 4 and scale 4/30; the whole parts are 7, 7 and 15, leaving 1 pixel for
                // the remainder pass.
                final double scale = total/spare;
                for( int i = 0; i < share.length; ++i ) {
                    int n = (int)(share[i]/scale);
                    push[i] = n;
                    spare -= n;
                    share[i] -= n*scale;
                }
                
                // leftover pixels go to the largest remainder
                for( ; 0 < spare; --spare ) {
                    // Only a strictly larger remainder wins, so ties go to the lowest index; in
                    // the example strip 0 gets the pixel. Subtracting scale keeps the same slot
                    // from winning every round.
                    int select = 0;
                    double value = share[select];
                    for( int i = 1; i < share.length; ++i ) {
                        if( value < share[i] ) {
                            select = i;
                            value = share[i];
                        }
                    }
                    share[select] -= scale;
                    push[select]++; 
                }
            }
            
            // Each strip's y is its push below the bottom of the previous strip; with no spare
            // height all pushes are 0 and strips stack from the top.
            int v = 0;
            for( int n = 0; n < N; ++n ) {
                v += push[n]; 
                Strip strip = (Strip)strips.get(n);
                strip.y = v;
                v += height[n];
            }
        }
        
        for( it = strips.iterator(); it.hasNext(); ) {
        	Strip strip = (Strip)it.next();
			strip.component.setLocation(strip.x,strip.y);
        }
        legendPanel.setLocation(xMax,0);
    }
}
