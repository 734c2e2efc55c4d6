package ui2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;

import geom.FontFactory;
import layout.Legend;
import layout.ValueSetter;

/**
 * Panel that draws a labelled plot of a {@link BoardSpan} model.
 */
final class PlotPanel extends JPanel implements Legend {
	/**
	 * Title label, laid out across the plot.
	 */
	private EmptyLayout titleLabel;

	/**
	 * Label between the inner lines. Not created in mode 2.
	 */
	private EmptyLayout subtitleLabel = null;

	/**
	 * Label of the value scale below the plot.
	 */
	private EmptyLayout valueLabel;

	/**
	 * Caption label; only its size is used for the layout.
	 */
	private EmptyLayout captionLabel;

	/**
	 * Label to the right of the plot. Not created in modes 2 and 3.
	 */
	private EmptyLayout scaleLabel;

	/**
	 * Label along the left side of the plot.
	 */
	private EmptyLayout axisLabel;

	/**
	 * Top of the drawing area.
	 */
	private int topY;

	/**
	 * Bottom of the shaded band at the top of the plot.
	 */
	private int bottomY;

	/**
	 * Top of the region below the inner lines.
	 */
	private int plotTop;

	/**
	 * X location of the left inner vertical line.
	 */
	private int leftInner;

	/**
	 * X location of the right inner vertical line.
	 */
	private int rightInner;

	/**
	 * Bottom of the plot.
	 */
	private int plotBottom;

	/**
	 * Left edge of the plot frame.
	 */
	private int plotLeft;

	/**
	 * Right edge of the plot frame.
	 */
	private int plotRight;

	/**
	 * X location of the scale beside the axis label.
	 */
	private int labelX;

	/**
	 * X location of the scale to the right of the plot.
	 */
	private int rightScaleX;

	/**
	 * Y location of the scale of the title label.
	 */
	private int titleScaleY;

	/**
	 * Y location of the scale of the subtitle label.
	 */
	private int subtitleScaleY;

	/**
	 * Y location of the value scale.
	 */
	private int valueScaleY;

	/**
	 * Left end of the value scale.
	 */
	private int leftArc;

	/**
	 * Right end of the value scale.
	 */
	private int rightArc;

	/**
	 * Angle advanced per drawn row.
	 */
	private double angleStep;

	/**
	 * X location of the center line of the plot.
	 */
	private double centerX;

	/**
	 * Model units per pixel.
	 */
	private double xStep;

	/**
	 * Amount the cycle position advances per row in mode 1.
	 */
	private double yStep;

	/**
	 * Inner radius of the swept circles.
	 */
	private double minValue;

	/**
	 * Half the distance between the inner lines.
	 */
	private double maxValue;

	/**
	 * Outer radius of the plot in pixels.
	 */
	private double radius;

	/**
	 * Distance over which the swept circles grow to their full size.
	 */
	private double scaleMax;

	/**
	 * Row where the clipped part of the plot starts.
	 */
	private int zeroY;

	/**
	 * Amount the clipping limit shrinks per row.
	 */
	private double valueStep;

	/**
	 * Pixels per model unit.
	 */
	private double scale = Float.MAX_VALUE;

	/**
	 * Upper bound for the scale.
	 */
	private double limit = Float.MAX_VALUE;

	/**
	 * Notified of the scale after each layout, if set.
	 */
	private ValueSetter listener = null;

	/**
	 * Identifier passed back to the listener.
	 */
	private int listenerMode = 0;

	/**
	 * Length of one cycle in mode 1.
	 */
	private double period;

	/**
	 * The color for the background area.
	 */
	private Color background = new Color(248, 248, 250);

	/**
	 * Width needed by the last layout.
	 */
	private int measuredWidth = 0;

	/**
	 * Specifies an overriding size for font, if 0, then use what is set in the
	 * Graphics object.
	 */
	private int fontSize = 0;

	/**
	 * The model being plotted.
	 */
	private BoardSpan model;

	/**
	 * Constructs the plotting panel.
	 *
	 * @param map model to plot
	 */
	public PlotPanel(BoardSpan map) {
		super();
		this.model = map;
		setPreferredSize(PalletFrame.DefaultSize.toDimension());
	}

	/**
	 * Sets an embedded font size for drawing text inside this panel.
	 *
	 * @param fontSize New font size.
	 */
	@Override
	public final void setGap(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @see layout.Legend#reset()
	 */
	@Override
	public final void reset() {
		// The labels are null until the first layout, and the subtitle and scale labels stay null
		// in the modes that never create them.
		if (titleLabel != null)
			titleLabel.clear();
		if (subtitleLabel != null)
			subtitleLabel.clear();
		if (valueLabel != null)
			valueLabel.clear();
		if (axisLabel != null)
			axisLabel.clear();
		if (scaleLabel != null)
			scaleLabel.clear();
	}

	/**
	 * Draws the plotting panel to the screen.
	 */
	@Override
	public final void paintComponent(Graphics g) {
		// A positive font size overrides the font of the Graphics; 0 keeps it.
		if (fontSize > 0)
			g.setFont(FontFactory.createFont(FontFactory.defaultFamily, Font.PLAIN, fontSize));

		int width = getWidth();
		final int height = getHeight();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);

		g.setColor(background);
		g.fillRect(plotLeft, topY, plotRight - plotLeft, bottomY - topY);
		g.setColor(Color.BLACK);

		// The labels are used here without null checks, so a layout through draw or measure must
		// have run before painting.
		if (axisLabel.text != null)
			EmptyLayout.drawVerticalScale(topY, plotBottom, labelX, g);
		if (titleLabel.text != null)
			EmptyLayout.drawHorizontalScale(plotLeft, plotRight, titleScaleY, g);
		if (valueLabel.text != null)
			EmptyLayout.drawHorizontalScale(leftArc, rightArc, valueScaleY, g);

		EmptyLayout.drawHorizontal(plotLeft, plotRight, topY, g);
		EmptyLayout.drawVertical(topY, bottomY, plotLeft, g);
		EmptyLayout.drawVertical(topY, bottomY, plotRight, g);
		EmptyLayout.drawHorizontal(plotLeft, plotRight, bottomY, g);

		// Only modes other than 2 and 3 have inner lines and a scale label; draw creates
		// scaleLabel for exactly these modes.
		if ((model.mode != 2) && (model.mode != 3)) {
			EmptyLayout.drawVertical(bottomY, plotTop, leftInner, g);
			EmptyLayout.drawVertical(bottomY, plotTop, rightInner, g);
			if (subtitleLabel != null && subtitleLabel.text != null) {
				EmptyLayout.drawHorizontalScale(leftInner, rightInner, subtitleScaleY, g);
				subtitleLabel.draw(g);
			}
			if (scaleLabel.text != null) {
				scaleLabel.draw(g);
				EmptyLayout.drawVerticalScale(plotTop, zeroY, rightScaleX, g);
			}
		}

		titleLabel.draw(g);
		valueLabel.draw(g);
		axisLabel.draw(g);

		// xStep stays 0.0 until draw sets it to 1 / scale, so nothing is plotted before the first
		// layout.
		if (0.0 < xStep) {

			// subtitleLabel is only null in mode 2, where each row holds four points of a circle
			// turned by angleStep per row.
			if (subtitleLabel == null) {
				int bottom = bottomY + 1;
				double x = 0.0;
				int[] bracket = new int[2];
				double clip = radius;

				for (; bottom < zeroY; ++bottom) {
					drawSegments(toSegments(quadPoints(radius, x)), bottom, g, bracket);
					x += angleStep;
				}
				// rows below zeroY are clipped with a shrinking limit
				while (bottom < plotBottom) {
					// clip starts at the full radius and loses valueStep per row.
					PartListView[] part = toSegments(smooth(clip, quadPoints(radius, x)));
					drawSegments(part, bottom, g, bracket);
					clip -= valueStep;
					x += angleStep;
					++bottom;
				}

				// Joins the extremes of the last drawn row on the row just past the loop.
				drawSpan(bracket, bottom, g);
				return;
			}

			if (model.mode == 1) {
				double y = yStep;
				int bottom = plotTop;
				double x = 0.0;
				int[] bracket = null;
				double start = 0.0;
				int[] end = bracket;
				for (; bottom <= zeroY; ++bottom) {
					// x runs over one cycle, so w goes from 0 toward 1 and moves d from radius
					// toward maxValue. With period 4 and x 1, w is 0.25 and d is 0.25 * maxValue +
					// 0.75 * radius.
					double w = x / period;
					final double d = w * maxValue + (1.0 - w) * radius;
					bracket = pointsAround(d);
					// A row wider than the one above is drawn solid; otherwise only its two end
					// points are drawn.
					if (start < d)
						g.drawLine(bracket[0], bottom, bracket[1], bottom);
					else {
						g.drawLine(bracket[0], bottom, bracket[0], bottom);
						g.drawLine(bracket[1], bottom, bracket[1], bottom);
					}
					start = d;
					x += y;
					// One subtraction keeps x below period only while yStep is less than period.
					if (period <= x)
						x -= period;
				}
				double edgeRadius = radius;
				for (; bottom < plotBottom; ++bottom) {
					double w = x / period;
					final double d = w * maxValue + (1.0 - w) * radius;
					// Below zeroY, d is compared with the limit edgeRadius, which shrinks by
					// valueStep per row. Beyond the limit, chord is the other leg of a right
					// triangle with hypotenuse d and leg edgeRadius.
					if (d <= edgeRadius) {
						if (start < d) {
							bracket = pointsAround(d);
							g.drawLine(bracket[0], bottom, bracket[1], bottom);
						} else
							bracket = drawPointPair(d, bottom, g);
					} else {
						end = pointsAround(edgeRadius);
						final double chord = Math.sqrt(d * d - edgeRadius * edgeRadius);
						// A shrinking row marks the points at the limit, plus the chord points
						// when they lie inside it.
						if (d <= start) {
							bracket = drawPointPair(edgeRadius, bottom, g);
							if (chord < edgeRadius)
								drawPointPair(chord, bottom, g);
						} else if (start < edgeRadius) {
							// A row growing from inside the limit is drawn as a full line at the
							// limit.
							bracket = end;
							g.drawLine(end[0], bottom, end[1], bottom);
						} else {
							// A row growing past the limit draws the two pieces between the limit
							// and the previous row's chord.
							final double prevChord = Math.sqrt(start * start - edgeRadius * edgeRadius);
							if (prevChord < edgeRadius) {
								final int[] inner = pointsAround(prevChord);
								bracket = end;
								g.drawLine(end[0], bottom, inner[0], bottom);
								g.drawLine(inner[1], bottom, end[1], bottom);
							}
						}
					}
					start = d;
					x += y;
					if (period <= x)
						x -= period;
					edgeRadius -= valueStep;
				}

				drawSpan(bracket, bottom, g);
				return;
			}

			//
			// Draw swept circles
			//
			double y = xStep;
			int bottom = plotTop + 1;
			double phase = 0.0;
			int[] bracket = new int[2];
			// Two points per lobe. circlePoints alternates outer and inner radius and needs an
			// even count.
			int numBands = 2 * model.lobes;
			double top = radius;
			// y grows by xStep per row. At w = 1, maxValue - d equals minValue and maxValue + d
			// equals radius, so the growing circles meet the full-size ones without a jump.
			while (y < scaleMax) // growing circles
			{
				double w = y / scaleMax; // weight
				double d = w * (radius - maxValue);

				double[][] elements = circlePoints(maxValue - d, maxValue + d, phase, numBands);
				drawSegments(toSegments(elements), bottom, g, bracket);
				phase += angleStep;
				y += xStep;
				++bottom;
			}

			for (; bottom <= zeroY; ++bottom) // full-size circles
			{
				double[][] elements = circlePoints(minValue, radius, phase, numBands);
				drawSegments(toSegments(elements), bottom, g, bracket);
				phase += angleStep;
			}

			double right = top;
			for (; bottom <= plotBottom; ++bottom) // clipped circles
			{
				double[][] elements = circlePoints(minValue, radius, phase, numBands);
				double[][] elements2 = smooth(right, elements);
				PartListView[] pts = toSegments(elements2);
				drawSegments(pts, bottom, g, bracket);
				// right starts at the full radius and loses valueStep per row.
				right -= valueStep;
				phase += angleStep;
			}

			drawSpan(bracket, bottom, g);
			return;
		}
	}

	/**
	 * Draws a line between the two extremes of a row, leaving out the end points.
	 *
	 * @param extremes extremes of the row
	 * @param edge location of the row
	 * @param g    pen to use
	 */
	private static void drawSpan(int[] extremes, int edge, Graphics g) {
		// Draws only when at least one pixel lies strictly between the extremes; the extremes
		// themselves are already drawn.
		if (1 < extremes[1] - extremes[0]) {
			g.drawLine(extremes[0] + 1, edge, extremes[1] - 1, edge);
		}
	}

	/**
	 * Computes the X locations at the given distance left and right of the
	 * center.
	 */
	private int[] pointsAround(double distance) {
		// Adding 0.5 before the cast rounds nonnegative values to the nearest pixel: centerX 100
		// and distance 10.3 give 90 and 110.
		int i1 = (int) (0.5 + centerX - distance);
		int i2 = (int) (0.5 + centerX + distance);
		return new int[] { i1, i2 };
	}

	/**
	 * Draws single points at the X locations the given distance left and right of
	 * the center.
	 */
	private int[] drawPointPair(double x, int edge, Graphics g) {
		int[] pts = pointsAround(x);
		g.drawLine(pts[0], edge, pts[0], edge);
		g.drawLine(pts[1], edge, pts[1], edge);
		return pts;
	}

	/**
	 * Draws the sorted sequence of segments of a row and tracks the extremes of
	 * the whole row.
	 *
	 * @param elements Segments to draw.
	 * @param edge     Location of the row.
	 * @param g        Graph tool to use.
	 * @param extremes receiver for the extreme coordinates of the row.
	 */
	private static void drawSegments(PartListView[] elements, int edge, Graphics g, int[] extremes) {
		Arrays.sort(elements);
		// Starting at MAX_VALUE and -MAX_VALUE lets the first segment's coordinates replace both
		// extremes.
		extremes[0] = Integer.MAX_VALUE;
		extremes[1] = -extremes[0];
		for (int i = 0; i < elements.length; ++i) {
			PartListView pt = elements[i];
			pt.draw(edge, g, extremes);
		}
	}

	/**
	 * Clips the polygon four times through the model, once per side, with the
	 * given limit.
	 *
	 * @param ray   clipping limit.
	 * @param start polygon points.
	 */
	private double[][] smooth(double ray, double[][] start) {
		// Four passes, j from 0 to 3. The output of each pass is the input of the next, and an
		// empty polygon passes through unchanged.
		for (int j = 0; j <= 3; ++j) {
			if (start.length > 0) {
				ArrayList<double[]> finish = new ArrayList<double[]>();
				double[] end0 = null;
				if (start.length > 0) {
					// Starting with the last point makes the first edge the closing one, from the
					// last point to the first.
					end0 = start[start.length - 1];
					for (int k = 0; k < start.length; ++k) {
						double[] end = start[k];
						model.clip(j, ray, end0, end, finish);
						end0 = end;
					}
					start = new double[finish.size()][];
				}
				// toArray fills start in place because start was sized to the list.
				finish.toArray(start);
			}
		}
		return start;
	}

	/**
	 * Computes points alternating between the outer and the inner radius, evenly
	 * spaced in angle.
	 * <p>
	 * The initial point is on the outside.
	 */
	private static double[][] circlePoints(double inner, double outer, double startClock,
			int numBands) {
		// With 6 bands the step is pi/3: outer points at startClock, +2pi/3 and +4pi/3, with inner
		// points between them. numBands must be even, else pts[k + 1] runs past the array.
		final double stepClock = 2.0 * Math.PI / numBands;
		double[][] pts = new double[numBands][2];
		for (int k = 0; k < numBands; k += 2) {
			double theta = startClock;
			pts[k][0] = outer * Math.cos(theta);
			pts[k][1] = outer * Math.sin(theta);
			theta += stepClock;
			pts[k + 1][0] = inner * Math.cos(theta);
			pts[k + 1][1] = inner * Math.sin(theta);

			startClock = theta + stepClock;
		}
		return pts;
	}

	/**
	 * Performs linear interpolation of the y coordinate between two points.
	 */
	private static double interpolate(double x, double[] stop, double[] end) {
		// Callers pass points whose x values strictly bracket x, so the divisor is never
		// zero. From (0, 0) to (4, 8) at x 1, the weight is 0.25 and the result is 2.
		double weight = (x - stop[0]) / (end[0] - stop[0]);
		return (1.0 - weight) * stop[1] + weight * end[1];
	}

	/**
	 * Converts the points into segments to draw.
	 * <p>
	 * With three or more points, a point is left out when an edge of the polygon
	 * passes below it.
	 */
	private PartListView[] toSegments(double[][] pts) {
		ArrayList<double[]> result;
		PartListView[] part;
		final int rows = pts.length;
		// Fewer than three points cannot hide each other, so all of them are kept.
		if (rows < 3) {
			part = new PartListView[rows];
			for (int k = 0; k < rows; ++k)
				part[k] = new PartListView(model, centerX, pts[k]);
			return part;
		} else
			result = new ArrayList<double[]>();
		for (int i = 0; i < rows; ++i) {
			boolean visible = true;
			// j trails k by one and starts at the last point, so the closing edge of the polygon
			// is visited too.
			for (int j = rows - 1, k = 0; visible && k < rows; ++k) {
				boolean hide = false;
				// Edges that touch point i are skipped.
				if (j != i && k != i) {
					// coord stays at Float.MAX_VALUE unless the edge strictly spans the point's x,
					// so such edges never hide the point.
					double coord = Float.MAX_VALUE;
					final double pointX = pts[i][0];

					if (pts[j][0] < pointX) {
						if (pointX < pts[k][0])
							coord = interpolate(pointX, pts[j], pts[k]);
					} else if (pts[k][0] < pointX && pointX < pts[j][0])
						coord = interpolate(pointX, pts[k], pts[j]);
					hide = coord < pts[i][1];
				}
				visible = !hide;
				j = k;
			}
			if (visible)
				result.add(pts[i]);

		}

		part = new PartListView[result.size()];
		for (int i = 0; i < part.length; ++i)
			part[i] = new PartListView(model, centerX, result.get(i));
		return part;
	}

	/**
	 * Computes four points on the circle, a quarter turn apart.
	 *
	 * @param ray   Length of the radius of the circle.
	 * @param theta Angle of the first point.
	 * @return 4x2 matrix of points (x, y).
	 */
	private static double[][] quadPoints(double ray, double theta) {
		final int num = 4;
		double[][] result = new double[num][2];
		for (int k = 0; k < num; ++k) {
			result[k][0] = ray * Math.cos(theta);
			result[k][1] = ray * Math.sin(theta);
			theta += 0.5 * Math.PI;
		}
		return result;
	}

	/**
	 * Implements Legend
	 *
	 * @see layout.Legend#attach(int,
	 *      ValueSetter)
	 */
	@Override
	public final void attach(int property, ValueSetter listener) {
		listenerMode = property;
		this.listener = listener;
	}

	/**
	 * Implements Legend
	 *
	 * @see layout.Legend#setScale
	 *      (double)
	 */
	@Override
	public final void setScale(double scale) {
		// Caps the scale that the next layout may pick.
		limit = scale;
	}

	/**
	 * Implements Legend
	 *
	 * @see layout.Legend#draw(int,
	 *      int, Graphics)
	 */
	@Override
	public final void draw(int width, int height, Graphics g) {
		if (fontSize > 0)
			g.setFont(FontFactory.createFont(FontFactory.defaultFamily, Font.PLAIN, fontSize));
		FontMetrics metrics = g.getFontMetrics();

		if (model.mode != 2) {
			subtitleLabel = new EmptyLayout(model.subtitleText, metrics);
			subtitleLabel.ascent = metrics.getAscent();
			if (subtitleLabel.text == null)
				subtitleLabel.width = 0;
			else
				subtitleLabel.width = metrics.stringWidth(subtitleLabel.text);
		}
		titleLabel = new EmptyLayout(model.titleText, metrics);
		valueLabel = new EmptyLayout(model.valueText, metrics);
		captionLabel = new EmptyLayout(model.captionText, metrics);
		if (model.mode != 2 && model.mode != 3) {
			scaleLabel = new EmptyLayout(model.scaleText, metrics);
		}
		axisLabel = new EmptyLayout(model.axisText, metrics);

		double top = valueLabel.size * .9;
		if (subtitleLabel != null)
			top = subtitleLabel.size;

		double bottom = metrics.getAscent();

		int[] dSinxis = new int[] { 1, (int) bottom, 5, 3, (int) bottom, 5, 3, 0, // axis label size
																					// goes here
				9, 5, (int) bottom, 1 };
		// xSinxis is the same array as dSinxis here, so zeroing the subtitle slots 4 to 6 in mode
		// 2 removes them from the vertical list.
		int[] xSinxis = dSinxis;
		if (model.mode == 2) {
			xSinxis[4] = xSinxis[5] = xSinxis[6] = 0;
		}
		EmptyLayout[] verticalLabels = new EmptyLayout[] { axisLabel };
		// The scale is the smallest of limit, the scale that fits the height and, below, the scale
		// that fits the width.
		scale = Math.min(limit, EmptyLayout.fitScale(height, dSinxis, verticalLabels));

		int scaleLabelWidth = scaleLabel == null ? 0 : scaleLabel.width;
		xSinxis = new int[] { 10, axisLabel.width, 5, 3, 0, 3, 5, scaleLabelWidth, 1 };
		EmptyLayout[] horizontalLabels = new EmptyLayout[] { titleLabel };

		scale = Math.min(scale, EmptyLayout.fitScale(width, xSinxis, horizontalLabels));
		// Slot 4 gets the title's pixel width only once the scale is known.
		xSinxis[4] = EmptyLayout.scaledSize(scale, titleLabel);
		EmptyLayout.distribute(width, new int[] { 8 }, xSinxis);
		int[] ySinxis = new int[] { 0, 11 };

		// Slot 7 gets the axis label's pixel height only once the scale is known.
		dSinxis[7] = EmptyLayout.scaledSize(scale, axisLabel);
		EmptyLayout.distribute(height, ySinxis, dSinxis);

		int[] rows = dSinxis;
		// From here on, dSinxis holds the horizontal positions and xSinxis the vertical ones.
		dSinxis = EmptyLayout.toPositions(xSinxis);
		labelX = dSinxis[2];
		xSinxis = EmptyLayout.toPositions(rows);
		topY = xSinxis[7]; // vertical
		titleLabel.setPosition(xSinxis[1]);
		titleScaleY = xSinxis[2];

		if (subtitleLabel != null)
			subtitleLabel.setPosition(xSinxis[4]);
		subtitleScaleY = xSinxis[5];

		plotLeft = dSinxis[4];
		plotRight = dSinxis[5];
		double slice = titleLabel.size - top;
		// innerInset is half the gap between the title size and top, in pixels. It insets both inner
		// lines, and a quarter of it is the height of the shaded band.
		int innerInset = EmptyLayout.toPixels(scale, .5 * slice);
		leftInner = plotLeft + innerInset;
		rightInner = plotRight - innerInset;

		bottomY = topY + innerInset / 4;
		axisLabel.setBaseline(dSinxis[2]);

		BoardSpan.currentIndex = model.index;
		final double numHeight = valueLabel.size * Camera.labelScales[model.index];
		bottom = axisLabel.size - .25 * slice - numHeight;
		// If the room left for the scale label is less than its size, the model's maxSize is
		// lowered and the label is rebuilt. The lowered value stays in the model for later
		// layouts.
		if (scaleLabel != null && bottom < scaleLabel.size) {
			model.scaleText.maxSize = bottom;
			scaleLabel = new EmptyLayout(model.scaleText, metrics);
		}
		double inset = (scaleLabel == null) ? 0.0 : axisLabel.size - scaleLabel.size - numHeight;

		plotTop = bottomY + EmptyLayout.toPixels(scale, inset);
		// Mode 1 relies on scaleLabel, which exists because mode 1 is neither 2 nor 3.
		if (model.mode == 1)
			period = (scaleLabel.size) / captionLabel.size;
		else {
			angleStep = 2.0 * Math.PI * captionLabel.size;
			angleStep /= (bottom - .5 * valueLabel.size) * scale * model.lobes;
			scaleMax = 8.0 * (valueLabel.size - top);
		}
		xStep = 1.0 / scale;

		titleLabel.setHorizontalRange(leftInner, rightInner);
		if (subtitleLabel != null)
			subtitleLabel.setHorizontalRange(leftInner, rightInner);
		valueLabel.setHorizontalRange(leftInner, rightInner);
		centerX = 0.5 * (leftInner + rightInner);

		maxValue = 0.5 * (rightInner - leftInner);
		// For example, scale 2 and a value size of 49 give a radius of 49.5 pixels.
		radius = 0.5 * (1.0 + scale * valueLabel.size);
		// The right scale sits 6 pixels past the circle's edge, and its label 5 pixels further.
		rightScaleX = (int) (0.5 + centerX + radius + 6.0);
		if (scaleLabel != null)
			scaleLabel.column = rightScaleX + 5;
		// minValue mirrors radius about maxValue, so the inner and outer radii lie equally far
		// from maxValue.
		minValue = 2.0 * maxValue - radius;

		plotBottom = topY + (int) (0.5 + scale * axisLabel.size);

		int num = EmptyLayout.toPixels(scale, Camera.labelScales[model.index] * valueLabel.size);
		zeroY = plotBottom - num;
		if (model.mode == 1)
			yStep = scale * xStep * axisLabel.size / (zeroY - plotTop);
		valueStep = Camera.radiusSteps[model.index];
		leftArc = (int) (0.5 + (centerX - radius));
		rightArc = (int) (0.5 + (centerX + radius));
		axisLabel.setVerticalRange(topY, plotBottom);

		if (scaleLabel != null)
			scaleLabel.setVerticalRange(plotTop, zeroY);

		valueScaleY = plotBottom + 3 - 2;
		valueLabel.setPosition(valueScaleY + 5);
		measuredWidth = dSinxis[dSinxis.length - 2] + 2;

		// The listener receives the final scale, after the limit and both fits.
		if (listener != null)
			listener.setValue(listenerMode, scale);
	}

	/**
	 * Implements Legend
	 *
	 * @see layout.Legend#measure(int,
	 *      Graphics)
	 */
	@Override
	public final int measure(int height, Graphics g) {
		// Runs the full layout, replacing the labels and positions, to learn the width.
		draw(getWidth(), height, g);
		return measuredWidth;
	}

	/**
	 * Implements Legend. Returns this.
	 *
	 * @see layout.Legend#getPanel()
	 */
	@Override
	public final JPanel getPanel() {
		return this;
	}

}
