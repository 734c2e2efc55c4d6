package layout;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * StripPanel reserves the width from measure and places the panel beside the strips.
 */
public interface Legend
{
	public int measure( int maxSize, Graphics g );

	public JPanel getPanel();

	public void draw( int width, int height, Graphics g );

	public void setGap( int pixels );

	public void attach( int index, ValueSetter destination );

	public void setScale( double modelSize );

	public void reset();

	/**
	 * Rescales a legend to the given model size and hands it back; a legend not yet made stays
	 * null.
	 */
	public static Legend update( double modelSize, Legend legend )
	{
		if (legend != null) {
			legend.setScale(modelSize);
		}
		return legend;
	}
}
