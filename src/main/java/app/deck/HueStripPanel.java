package app.deck;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

// Preview of the cursor color, drawn as a filled circle with a black outline.
@SuppressWarnings("serial")
final class HueStripPanel extends JPanel {
	
	private int cachedWidth = 0;
	private int cachedHeight = 0;
	private int[][] edgeTable = null;
	
	HueStripPanel(PalletColorPanel owner) {
	}
	
    @Override
    public final void paint(Graphics g) {  
    	int w = getWidth();
    	int h = getHeight();
    	
 //The outline of a circle gives us a unique set of horizontal lines as we
 //scan vertically from the top of the circle to the bottom. Any time the panel
 //dimensions change, we will recalculate all the horizontal slices and rewrite
 //them into the local array "edgeTable".
    
 if (edgeTable == null || w != cachedWidth || h != cachedHeight) {
			cachedWidth = w;
			cachedHeight = h;
			// One row per scan line, excluding the two outline pixels. Only columns 0 and 1 of a
			// row are read. The height must be at least 3, otherwise the array or the outline
			// indexing fails.
			edgeTable = new int[cachedHeight - 2][cachedWidth];
			double denom = h - 2;
			// Samples y at row centers across -1 to 1. For h = 12, denom is 10, so y starts at
			// -0.9 and steps by 0.2.
			double y = -1 + 2/denom * 0.5;
			for (int k = 0; k < edgeTable.length; k++) {
				double x = Math.sqrt(1 - y * y);
				// At the widest row, where x is 1, left becomes 0. The right edge mirrors it as
				// width - left - 1.
				int left = (int) (0.5 * (1 + cachedWidth * (1 - x)));
				edgeTable[k][0] = left;
				edgeTable[k][1] = cachedWidth - left - 1;
				y += 2/denom;
			}
    }
 
	  g.setColor(Color.WHITE);
	  g.fillRect(0, 0, w, h);
      g.setColor(PalletColorPanel.colorChooser.getColor());
      
      	for (int k = 0; k < edgeTable.length; k++) {
      		g.drawLine(edgeTable[k][0], k, edgeTable[k][1], k);
      	}
      
    //Finally, the outline of the circle is drawn.
      
    g.setColor(Color.BLACK);
	g.drawLine(edgeTable[0][0], 0, edgeTable[0][1], 0);
    h -= 2;
		
	for (int k = 1; k < h; k++) {
		g.drawLine(edgeTable[k][0], k, edgeTable[k - 1][0], k - 1);
		g.drawLine(edgeTable[k][1], k, edgeTable[k - 1][1], k - 1);
	}
		
	h--;
	g.drawLine(edgeTable[h][0], h, edgeTable[h][1], h);
    }
	}
