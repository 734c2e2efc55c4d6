/*
 * Draws a side view of one section case: stringer rectangles on top, a full-width box below them,
 * two end blocks under that, and dimension and state texts. The constructor reads all strings and
 * model lengths from the case once; paintComponent converts them to pixels with one scale, pixels
 * per model unit, and caches the layout in fields until the panel size changes. Drawing then uses
 * only those cached values.
 */
package app.vellano;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import geom.FontFactory;
import format2.Millimeter;

/**
 * the  basic image of the stringer diagram showed
 * */
public final class StringerDiagramPanel extends JPanel {

	private SectionModel		loadCase;
	/**
	 * Last laid-out size; starting at 0 makes the first paint at any non-zero size compute the
	 * layout.
	 */
	private int
/*	*/					lastWidth		= 0,
/*	*/					lastHeight		= 0,
/*	*/					stringerTop		= 0,
/*	*/					labelY			= 0,
/*	*/					stringerHeightPx=0;
	/**
	 * Start and end coordinates in pairs, so its length must be even, with one label per pair.
	 */
	private double[]	stringerSpans;
	private int[]		stringerX, labelX;
	private String[]	labels;
	private double		quanenorHeight, totalLength;
	private int			boxTop, innerWidth, boxHeight;
	private double		spanLength;
	private int			spanPx;
	private String		spanText;
	private int			spanTextX;
	private String		betweenText;
	private int			betweenTextX;
	private String		deckWidthText;
	private int			deckWidthTextX;
	private String		stringerHeightText;
	private int			stringerHeightTextX;
	private double		edgeWidth;
	private String		edgeText;
	private int			edgeWidthPx, edgeTextX;
	private int			deckY, deckHeight, spanTextY, labelBottomY;
	private String		leftText;
	private int			leftTextX;
	private String		rightText;
	private int			rightTextX;

	/**
	 * Pixel gap kept at the left and right edges.
	 */
	private int			margin = 6;
	private double		stringerHeight;
	private	Color
/*	*/					stringerFill= new Color(190, 140,0),
/*	*/					outlineColor= new Color( 63,  57,0),
/*	*/					deckFill	= new Color(180, 220, 220);	// decking  color

	/**
	 * constructs the panel needed to draw the layout of the stringers
	 * */
	public StringerDiagramPanel(	/*	whether the outer stringers are glued */
/*	*/		final boolean				glued,
/*	*/		final double				stringerHeight,
/*	*/		final SectionModel	caseData) {
		final StringerDiagramPanel self = this;
		self.stringerHeight			= stringerHeight;
		self.stringerHeightText		= "Stringer Height "+ Millimeter.formatWithDigits(stringerHeight,						0, 3);
		self.deckWidthText			= "Quanenor Width "+ Millimeter.formatWithDigits(		caseData.getDeckWidth(),		0, 3);
		self.loadCase				= caseData;
		self.stringerSpans			= self.loadCase.getCoordinates();
		self.stringerX				= new int				[self.stringerSpans.length];
		self.labels					= self.loadCase.formatSegmentLabels();
		self.labelX					= new int				[self.labels.length];
		self.spanText				=		Millimeter.formatWithDigits(		self.loadCase.getDepthA(),	0, 3);
		self.edgeText				=		Millimeter.formatWithDigits(		self.loadCase.getDepthC(),	0, 3);
		self.betweenText			= "between Stringers "+ Millimeter.formatWithDigits(	self.loadCase.getDepthB(),	0, 3);
		self.leftText				=		caseData.describeState(1,glued);
		self.rightText				=		caseData.describeState(2,glued);
		self.quanenorHeight			=		self.loadCase.getHeight();	self.totalLength=		self.loadCase.getTotalDepth();
		self.spanLength				=		self.loadCase.getDepthA();	self.edgeWidth	=		self.loadCase.getDepthC();
	}

	@Override
	public final void paintComponent(final Graphics gr) {
		final StringerDiagramPanel self = this;
		final int
/*	*/					width	= self.getWidth(),
/*	*/					height	= self.getHeight();
		final Graphics2D
/*	*/					g2		= (Graphics2D) gr;
		// The font is set before metrics are taken so measured text widths match what is drawn,
		// which also keeps the cached positions valid across paints.
		g2.setFont(FontFactory.createFont(FontFactory.fontFamily, FontFactory.fontStyle, 14));
		g2.setRenderingHint(
				      RenderingHints.KEY_ANTIALIASING,
				      RenderingHints.VALUE_ANTIALIAS_ON);

		if (true) {	/* setup the positions & sizes of the subcomponents */
			if (width != self.lastWidth			||	height != self.lastHeight) {
				self.lastWidth	 = width;
				self.lastHeight	 = height;
				FontMetrics fontMetrics	= g2.getFontMetrics();

				self.innerWidth	= width- 2* self.margin;
				// Pixels per model unit across the inner width, e.g. width 1020 gives innerWidth
				// 1008, and totalLength 48 gives 21.0; heights use the same scale.
				final double unitSize= self.innerWidth/ self.totalLength;
				self.boxHeight	= (int) Math.round(unitSize* self.quanenorHeight);
				self.deckHeight	= (int) Math.round(unitSize* self.stringerHeight);
				// Stringer rectangles have a fixed 60 pixel height, independent of the model.
				self.stringerHeightPx=	0+ 60;
				// Centres the whole stack vertically: for height 600, box 32 and deck 84, (600 -
				// 216) / 2 gives stringerTop 192, labels at 232 and the box at 252, right under
				// the stringers.
				self.stringerTop= (height- (self.stringerHeightPx+ self.boxHeight+ self.deckHeight+ 40))/ 2;
				self.labelY		= self.stringerTop+ 40;
				self.boxTop		= self.stringerTop+ 60;
				self.deckY		= self.boxTop+ self.boxHeight;
				self.spanTextY		= self.deckY+ self.deckHeight+ 16;
				self.labelBottomY	= self.spanTextY+ 20;

				for (int i= 0, j= 0; i < self.stringerSpans.length; i+= 2) {
					self.stringerX[i	] = self.margin+ (int) Math.round(unitSize* self.stringerSpans[i	]);
					self.stringerX[i+ 1]=	self.margin+ (int) Math.round(unitSize* self.stringerSpans[i+ 1]);
					// labelX[j++] fixes its index before j increments, so labels[j - 1] is the
					// current pair's label; the text is centred on the midpoint of the pair's two
					// x values.
					self.labelX[j++]	= ((self.stringerX[i]+ self.stringerX[i+ 1])- fontMetrics.stringWidth(self.labels[j- 1]))/ 2;
				}
				self.spanPx				= (int) Math.round(unitSize* self.spanLength);
				self.spanTextX			= (self.spanPx- fontMetrics.stringWidth(self.spanText))/ 2;
				// Centred over the left block's pixel width, but never left of the margin.
				self.spanTextX			= Math.max(self.margin, self.spanTextX);
				self.edgeWidthPx		= (int) Math.round(unitSize* self.edgeWidth);
				// Starts at the right block's left edge, centres the text over the block, then
				// clamps so it does not run past the right margin.
				self.edgeTextX			= width- self.margin- self.edgeWidthPx;
				self.edgeTextX			+= (self.edgeWidthPx- fontMetrics.stringWidth(self.edgeText))/ 2;
				self.edgeTextX			= Math.min(self.edgeTextX, width- self.margin- fontMetrics.stringWidth(self.edgeText));
				// Centred on the width less one margin.
				self.betweenTextX		= (width- self.margin- fontMetrics.stringWidth(self.betweenText))/2;
				self.deckWidthTextX		= (width- self.margin- fontMetrics.stringWidth(self.deckWidthText))/2;
				self.stringerHeightTextX= (width- self.margin- fontMetrics.stringWidth(self.stringerHeightText))/2;
				self.leftTextX			= (self.spanPx- fontMetrics.stringWidth(self.leftText))/ 2;
				self.leftTextX			= Math.max(self.margin, self.leftTextX);
				self.rightTextX			= width- self.margin- self.edgeWidthPx;
				self.rightTextX			+= (self.edgeWidthPx- fontMetrics.stringWidth(self.rightText))/ 2;
				self.rightTextX			= Math.min(self.rightTextX,
/*	*/									width- self.margin- fontMetrics.stringWidth(self.rightText));
			}
		}
		g2.setColor(Color.WHITE);
		// paintComponent does not call the superclass, so the whole area is cleared here first.
		g2.fillRect(0, 0, width, height);

		/* draw deckboards */
		g2.setColor(self.deckFill);
		for (int i= 0; i < self.stringerX.length; i+= 2) {
			g2.fillRect(self.stringerX[i], self.stringerTop,
/*	*/				self.stringerX[i+ 1]- self.stringerX[i], self.stringerHeightPx);
		}

		/* draw solid image elements */
		g2.setColor(self.stringerFill);
		// One full-width box, then a left and a right block on the deck row, all in the same fill.
		g2.fillRect(	self.margin, self.boxTop,							self.innerWidth,		self.boxHeight);
		g2.fillRect(	self.margin, self.deckY,							self.spanPx,			self.deckHeight);
		g2.fillRect(	width- self.edgeWidthPx- self.margin, self.deckY,	self.edgeWidthPx,		self.deckHeight);

		/* draw the outlines of the solid images */
		g2.setColor(self.outlineColor);
		// Outlines are drawn after the fills so edges stay visible.
		g2.drawRect(	self.margin, self.boxTop,							self.innerWidth,		self.boxHeight);
		g2.drawRect(	self.margin, self.deckY,							self.spanPx,			self.deckHeight);
		g2.drawRect(	width- self.edgeWidthPx- self.margin, self.deckY,	self.edgeWidthPx,		self.deckHeight);

		/* draw the outlines of the location rectangles */
		g2.setColor(Color.BLACK);
		for (int i= 0; i < self.stringerX.length; i+= 2) {
			g2.drawRect(self.stringerX[i], self.stringerTop,
/*	*/				self.stringerX[i+ 1]- self.stringerX[i], self.stringerHeightPx);
		}

		/* draw the name strings centered on the location rectangles */
		for (int i= 0; i < self.labels.length; i++) {
			g2.drawString(self.labels[i], self.labelX[i], self.labelY);
		}

		/* draw the numeric strings below the solid images */
		g2.drawString(self.spanText, self.spanTextX, self.spanTextY);
		// Three centred lines step down 16, 40 and 64 pixels below the deck row's top.
		g2.drawString(self.deckWidthText, self.deckWidthTextX, self.deckY+ 16);
		g2.drawString(self.betweenText, self.betweenTextX, self.deckY+ 40);
		g2.drawString(self.stringerHeightText,
/*	*/				self.stringerHeightTextX, self.deckY+ 64);
		g2.drawString(self.edgeText, self.edgeTextX, self.spanTextY);

		/* draw the state description strings */
		g2.drawString(self.leftText, self.leftTextX, self.labelBottomY);
		// Both state texts share one baseline 20 pixels below the end block figures.
		g2.drawString(self.rightText, self.rightTextX, self.labelBottomY);
	}

}
