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
}
