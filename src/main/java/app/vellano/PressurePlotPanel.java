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

/**
 * Plots the pressure across the section, one sample per pixel column from 0 to totalDepth. Clicking
 * or pressing shows the sample under the mouse in statusLabel.
 */
public final class PressurePlotPanel extends JPanel implements MouseListener, MouseMotionListener {

	private static final Color
		/*	*/ backgroundColor = new Color(230,250,240);

	private final ShapeSolver				pressureFunction;				//*initialized
	private final SectionModel				caseData;						//*initialized
	private final double					startLocation;					//*initialized
	private final double					totalDepth;						//*initialized
	private final JLabel					statusLabel;					//*initialized
	private int[][]							elements;						//*computed by paint
	private final double					maxPressure;					//*initialized
	private int								plotLeft;						//*computed by paint
	private int								plotWidth;						//*computed by paint
	private int								plotHeight;						//*computed by paint

	private double[]						pressures	= null;
	private int[]							curveY		= null;
	private double							locationStep= 0.0;
	/**
	 * Indexed by tick number mod 10: every tenth tick is 16 long and is the only one labelled, and
	 * the fifth of each ten is 12.
	 */
	private static final int[] tickLengths = { //*	how long the ticks are (for the plot)
	/*	*/ 16, 6, 6, 6, 6,
	/*	*/ 12, 6, 6, 6, 6 };
	private int[]							majorTickY	= null;
	private int								majorTickCount=   0;
	private int								majorTickStep = 1;
	private int[]							minorTickX	= null;
	private int								minorTickCount=   0;
	private int								minorTickStep = 1;

	public PressurePlotPanel(	final ShapeSolver		pressureFunction,
								final SectionModel				data,
								final JLabel			statusLabel) {
		super();
		final PressurePlotPanel self = this;
		plotLeft			= 0;
		plotWidth			= 0;							//*the size of the panel minus the left edge
		plotHeight			= 0;							//*the size of the panel minus the bottom area
		elements			= null;
		this.caseData		= data;
		this.startLocation	= 0.0;
		this.totalDepth		= data.getTotalDepth();
		this.pressureFunction=pressureFunction;
		this.maxPressure	= pressureFunction.getPeakOffset();
		this.statusLabel	= statusLabel;
		this.addMouseListener(				self			);
		this.addMouseMotionListener(		self			);
	}

	@Override
	public final void paint(final Graphics gr) {	//* makes the plot
		final PressurePlotPanel self = this;
		final Graphics2D g2 = (Graphics2D) gr;
		FontMetrics fontMetrics = g2.getFontMetrics();
		final int
/*	*/		width			= self.getWidth(),
/*	*/		height			= self.getHeight();
		// Too narrow for two sample columns right of the axis caption: clear and draw nothing else.
		if (width < 4 + fontMetrics.stringWidth(" locations 0")) {
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, width, height);
			return;
		}
		// The layout and every array below are rebuilt on each paint, except when width and height
		// are both zero.
		if ((width != 0) || (height != 0)) {
			double
/*	*/			scaleFactorX, scaleFactorY,
/*	*/			location, pressure, testValue,
/*	*/			tickLimit, tickSpacing, tickPosition;
			int
/*	*/			length, curveHeight;

			if (true) {	/* calculate the scale factors, image size, and the rectangles making up the plot */
				// Leaves room for the axis caption text plus one pixel for the left axis line.
				self.plotLeft	= 1 + fontMetrics.stringWidth(" locations 0");	//	Assign this here so it can be used immediately below this line
				self.plotWidth	= width		- self.plotLeft;
				self.plotHeight	= height	- 32;
				// One sample per pixel column right of the axis. For example, width 500 with
				// plotLeft 60 gives 439 samples.
				length			= width		- self.plotLeft- 1;
				pressures		= new double[length];
				location		= 0.0;
				// Dividing by length - 1 puts the first sample at 0 and the last at totalDepth. For
				// example, 44.0 over 441 samples is 0.1 per pixel.
				locationStep	= totalDepth	/ (length- 1);
				pressure		= 0.0;
				testValue		= maxPressure;
				for (int i= 0; i < length; i++) {
					// Negative values are clamped to zero. pressure ends as the largest sample,
					// and that sample sets the vertical scale.
					pressures[i]= Math.max(0.0, pressureFunction.valueAt(location));
					if (pressure < pressures[i]) {
						pressure=    pressures[i];
					} else if (pressures[i] < testValue) {
						testValue =  pressures[i];
					}
					location+= locationStep;
				}

				// Height minus the 32-pixel bottom band and a 2-pixel margin.
				curveHeight	= height	- 2 - 32;
				scaleFactorX= 1.0 / locationStep;
				scaleFactorY= curveHeight/ pressure;
				elements	= caseData.buildIndexTable(self.plotLeft, curveHeight, scaleFactorX, scaleFactorY);
				curveY		= new int[width];
				for (int i= 0; i < length; i++) {
					// Screen y grows downward, so the value is subtracted from curveHeight. With
					// curveHeight 400, a half-maximum sample lands at y 201.
					testValue= curveHeight- (scaleFactorY* pressures[i]);
					curveY[i]= 1+ (int) testValue;
				}
			}

			if (true) {	/*	vertical ticks	*/
				// Picks the smallest power of ten with 1 + maxPressure * 30 / step below
				// curveHeight. For example, maxPressure 50 and curveHeight 400 give step 10 and
				// ticks 8 pixels apart.
				majorTickStep= 1;								//	loop to find a (power of ten) step size
				do {
					tickLimit= 1.0+ maxPressure* 30.0/ majorTickStep;
					majorTickStep*= 10;
				} while (curveHeight <= tickLimit);
				majorTickStep/= 10;
				tickSpacing	= (curveHeight* majorTickStep)/ (maxPressure* 10.0);	// pixels between ticks
				// Ticks stop 17 pixels from the top, and plotHeight - 17 is less than curveHeight,
				// so the loop stays within this size.
				majorTickY	= new int[1+ (int) (curveHeight/ tickSpacing)];
				majorTickCount	= 0;
				tickPosition	= self.plotHeight;
				// The top 17 pixels are kept clear for the "P.S.I." caption drawn at baseline 12.
				while (17.0 < tickPosition) {
					majorTickY[majorTickCount]= (int) Math.round(tickPosition);
					tickPosition-= tickSpacing;
					majorTickCount++;
				}
			}

			if (true) {	/*	horizontal ticks	*/
				testValue   = totalDepth;
				// Same power-of-ten search as for the vertical ticks, over totalDepth and the
				// sample count. Ticks start at the left axis.
				minorTickStep= 1;										//	loop to find a (power of ten) step size
				do {
					tickLimit	= 1.0+ testValue* 30.0/ minorTickStep;
					minorTickStep*= 10;
				} while (length <= tickLimit);
				minorTickStep/= 10;
				tickSpacing	= (length* minorTickStep)/ (testValue* 10.0);		//	pixels between ticks
				minorTickX	= new int[1+ (int) ((length+ 1)/ tickSpacing)];
				minorTickCount= 0;
				for (tickPosition= self.plotLeft; tickPosition < width; tickPosition+= tickSpacing) {
					minorTickX[minorTickCount]= (int) Math.round(tickPosition);
					minorTickCount++;
				}
			}
		}

		/* erase background */
			gr.setColor(Color.WHITE);
			g2.fillRect(0, 0, width, height);
			g2.setColor(backgroundColor);
			// Each entry from buildIndexTable is {x, y, width, height}.
			for (int i= 0; i < elements.length; i++) {
				final int[] rect= elements[i];
				System.out.println(rect[0]+ ", "+ rect[1]+ "   "+ rect[2]+ " x "+ rect[3]);
				g2.fillRect(rect[0], rect[1], rect[2], rect[3]);
			}

		/* draw the curve */
			g2.setStroke(new BasicStroke(2f));
			int plotLocation = this.plotLeft;
			gr.setColor(Color.BLACK);
			// plotWidth - 1 equals length, so i only reads the filled part of curveY. Each pass
			// joins column i - 1 to column i.
			for (int i= 1; i < plotWidth- 1; i++) {
				gr.drawLine(plotLocation, curveY[i- 1], 1+ plotLocation, curveY[i]);
				plotLocation++;
			}

		/* draw the axis lines and their labels */
			g2.setStroke(new BasicStroke(1f));
			gr.setColor(Color.BLUE);
			// The axes sit one pixel left of the first curve column and along plotHeight.
			g2.drawLine(plotLeft- 1, 0, plotLeft- 1, plotHeight+ 16);		// left axis line
			g2.drawLine(plotLeft- 1, plotHeight, width- 1, plotHeight);		// bottom axis line
			g2.drawLine(0, plotHeight+ 16, plotLeft- 1, plotHeight+ 16);	// unit description line

			g2.drawString("    P.S.I.", 0, 12);
			g2.drawString(" locations 0.0", 0, height- 1);
			int tickLength, tickY, tickX, tickLabel= 0;
			// Labels count up from 0 at the bottom tick, one majorTickStep per ten ticks.
			for (int i= 0; i < majorTickCount; i++) {
				tickLength= tickLengths[i% 10];
				tickY = majorTickY[i];
				g2.drawLine(plotLeft- tickLength, tickY, plotLeft- 1, tickY);
				if (tickLength== 16) {
					g2.drawString(tickLabel+ ".0", 4, tickY+ 5);
					tickLabel+= majorTickStep;
				}
			}

			plotLocation= minorTickStep;
			// Starts at 1 because the origin is marked by the "locations 0.0" caption. The first
			// label, at tick 10, reads minorTickStep.
			for (int i= 1; i < minorTickCount; i++) {
				tickLength= tickLengths[i% 10];
				tickX = minorTickX[i];
				g2.drawLine(tickX, plotHeight, tickX, plotHeight+ tickLength);
				if (tickLength== 16) {
					final String string= plotLocation+ ".0";
					g2.drawString(string, tickX- (fontMetrics.stringWidth(string)/ 2), height- 1);
					plotLocation+= minorTickStep;
				}
			}
	}

	/* some mouse methods: */
	@Override
	public final void mouseClicked(		final MouseEvent ev) {
		final PressurePlotPanel self = this;
		self.showValueAt(ev.getX());
	}
	@Override
	public final void mouseEntered(		final MouseEvent ev) {
	}
	@Override
	public final void mouseExited(		final MouseEvent ev) {
	}
	@Override
	public final void mousePressed(		final MouseEvent ev) {
		final PressurePlotPanel self = this;
		// Both a press and a click call this, so one click writes the same text twice.
		self.showValueAt(ev.getX());
	}
	@Override
	public final void mouseReleased(	final MouseEvent ev) {
	}
	@Override
	public final void mouseDragged(		final MouseEvent ev) {
	}

	@Override
	public final void mouseMoved(		final MouseEvent ev) {
	}

	private final void showValueAt(		final int x) {
		final PressurePlotPanel self = this;
		// Turns the mouse x into a sample index, where column plotLeft is sample 0.
		self.showValueAtIndex(x- plotLeft);
	}
	private final void showValueAtIndex(	final int index) {
		final PressurePlotPanel self = this;
		if (self.pressures == null || index < 0 || index >= self.pressures.length) {
			return;										// click outside the plotted curve
		}
		final String value= Pressure.formatWithDigits(							self.pressures[index],			2, 2);
		// Location is startLocation + index * locationStep. For example, index 100 at step 0.1 gives
		// 10.0.
		final String text = Millimeter.formatWithDigits(		/*	at */(self.startLocation+ (index* locationStep)),	1, 4);
		self.statusLabel.setText(""+	value+ "    at "+ text);
	}

}
