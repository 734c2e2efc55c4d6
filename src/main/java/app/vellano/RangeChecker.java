package app.vellano;

import javax.swing.JOptionPane;

public final class RangeChecker {

	private double	min;
	private double	
/*	*/			max;

	public RangeChecker() {
		final RangeChecker self = this;
		self.min= 0.0;
		self.max= Double.MAX_VALUE;
	}

	/**
	 * Returns 2 after showing a dialog when the value is rejected, 1 when it is unchanged, and 3
	 * for an accepted new value. Zero or less is rejected, and so is max or more.
	 */
	public final int checkRange(
/*	*/		final String	n1,									// name shown in the error message
/*	*/		final double	oldValue,
/*	*/		final double	newValue) {
		final RangeChecker self = this;
		if (newValue	<= 0.0) {
			JOptionPane.showMessageDialog(null, n1+ " is too small");	// new value must be greater than zero (0)
			return 2;
		} else if (self.max <=		newValue) {
			JOptionPane.showMessageDialog(null, n1+ " is too large");	// new value should not reach (max)
			return 2;
		} else if (newValue	==		oldValue) {
			return 1;
		} else {
			return 3;
		}
	}
}
