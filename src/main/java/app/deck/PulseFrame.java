/*
 * Opens a window titled "Divider Styles" that holds a three-row grid of ChartPanels indexed 1 to
 * 14. Also holds the static divider mesh data that DividerRenderer reads: coordinates passed to
 * LinerPanel, plus one normal triple and one color triple per face.
 */
package app.deck;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import geom.FontFactory;
import geom.ImageLoader;

/*
 * The PulseFrame shows a grid of chart panels, one for each divider style,
 * under a "Divider Styles" title.
 */
@SuppressWarnings("serial")
public final class PulseFrame extends JFrame implements ActionListener {

	private JPanel outerPanel = new JPanel();
	private JPanel gridPanel = new JPanel();
	private JPanel titlePanel = new JPanel();
	private JLabel titleLabel = new JLabel("Divider Styles", JLabel.CENTER);

	// Dimensions of the divider mesh, with one normal and one color per face.
	
	final static double[] dividerCoords =
		new double[] {7.8462, 4.8462, -4.6924, 4.6924, 0.10778};
	
	/**
	 * Six unit normals, one per box face, read three floats at a time; DividerRenderer pairs them
	 * by position with LinerPanel's face arrays.
	 */
	final static float[] 
       dividerNormals = new float[] {
    		   0.0f, 1.0f, 0.0f,
    		   -1.0f, 0.0f, 0.0f,
    		   1.0f, 0.0f, 0.0f,
    		  0.0f, 0.0f, -1.0f,
    		  0.0f, 0.0f, 1.0f,
    		  0.0f, -1.0f, 0.0f
   };

/**
 * Same layout as the normals, giving every face the same color.
 */
final static float[] dividerColors = new float[] {
	   0.8f, 0.7f, 0.2f,
	   0.8f, 0.7f, 0.2f,
	   0.8f, 0.7f, 0.2f,
	   0.8f, 0.7f, 0.2f,
	   0.8f, 0.7f, 0.2f,
	   0.8f, 0.7f, 0.2f,
}; 
	
	public PulseFrame() {
		String imageFileName = "AppIcon.jpg"; 
		setName("PulseVT");
		setIconImage(ImageLoader.load(imageFileName).getImage());
		outerPanel.setLayout(new BorderLayout());
		titleLabel.setFont(FontFactory.create(Font.SERIF, Font.BOLD, 40));
		titlePanel.setBackground(Color.WHITE);
		titlePanel.add(titleLabel);
		gridPanel.setBackground(Color.WHITE);
		// A GridLayout with a fixed 3 rows takes its column count from the number of components:
		// 14 panels give 5 columns, with the last cell empty.
		gridPanel.setLayout(new GridLayout(3, 5));
		
		for (int k = 1; k < 15; k++) {
			gridPanel.add(new ChartPanel(this, k));
		}
		
		outerPanel.add(titlePanel, BorderLayout.NORTH);
		outerPanel.add(gridPanel, BorderLayout.CENTER);
		getContentPane().add(outerPanel);
		// pack sizes the frame to the panels' preferred sizes before the frame is shown.
		pack();
		setVisible(true);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {  }
}
