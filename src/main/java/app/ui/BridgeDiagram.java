package app.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;

import app.chart.DiagramPanel;
import app.chart.DoubleCompare;
import app.chart.GridPainter;
import app.chart.LinkedProjection;
import app.chart.Painter;
import app.chart.Projection;
import app.design.PalletDesigner;
import app.geometry.AnalysisSettings;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;
import app.license.AppUtils;
import app.pallet2.Term;
import app.pallet3.PalletDesignPanel;
import format2.Millimeter;
import geom.FontFactory;
import geom.ImageLoader;

/**
 * 
 * Draws a diagram of a pallet design: the top and bottom deck board layouts, their dimensions, the markers and the
 * data graphs below them.
 * 
 */
public final class BridgeDiagram implements Painter
  {
  private static int margin= ImageLoader.scale(3); /** Border around the diagram. */
  public static final int rowHeight= ImageLoader.scale(13); /** The height of a row of text. */
  int labelHeight= ImageLoader.scale(12); /** The height of a row of diagram labels. */
  static final int tickLength= ImageLoader.scale(10); /** The length of a small measure tick to draw. */
  static final int tickGap= ImageLoader.scale(5); /** The gap between paralell measure ticks. */
  static final int dimGap= ImageLoader.scale(5); /** The gap between a paralell dimension lines. */
  private static final int arrowLength= ImageLoader.scaleFine(4); /** The length of an arrow head. */
  private static final int arrowHalf= ImageLoader.scaleFine(2); /** Half the width of an arrow head. */
  /**
   * This is the PalletDesigner we are drawing.
   */
  private PalletDesigner bridge=null;
  private double length; /** The length of the diagram. */
  double palletWidth; /** The width dimension of the pallet. */
  private double halfWidth; /** half the pallet width. */
  /** Draw the top deckboards. */
  private SpanView[] topSpans; 
  private ArrayList topRowItems= new ArrayList(); /** Numbered rows of the top spans. */
  private ArrayList topItems= new ArrayList(); /** Dimensions between the top spans. */
  private RangeBracket topDim; /** The dimension from zero to the first level. */
  /** Draw the bottom deckboards, if any. */
  private SpanView[] bottomSpans;
  private ArrayList bottomRowItems= new ArrayList(); /** Numbered rows of the bottom spans. */
  private ArrayList bottomItems= new ArrayList(); /** Dimensions between the bottom spans. */
  private RangeBracket midDim=null; /** The dimension from the second to the third level. */
  private RangeBracket lastDim=null; /** The dimension from the third to the fourth level, if any. */
  private RangeBracket endDim; /** The overhang height dimension. */
  private RangeBracket bottomEndDim; /** The dimension from the first to the second level. */
  private Annotation[] markers; /** One marker for each analysis setting. */
  private int[] topPixelPositions; /** The top scale pixel positions of the markers. */
  private int[] pixelPositions; /** The bottom scale pixel positions of the markers. */
  private ArrayList allRows= new ArrayList(); /** Numbered rows of the markers. */
  private double[] gridPositions; /** The positions of the graph area grid lines around the graphs. */
  private double[] rawValues=null; /** Grid positions along the value scale, if any. */
  /** The notch dimension, if any. */
  private RangeBracket extraDim= null;
  private PalletDesignPanel settings;
  private DiagramPanel panel;

  Projection topScale; /** The top scale projection. */
  Projection topAxis; /** The top deck board axis. */
  Projection bottomScale; /** The bottom scale projection. */
  Projection bottomAxis; /** The bottom deck board axis. */
  Projection labelScale; /** The graph scale across the width. */
  Projection valueScale; /** The graph scale across the length. */
  double[] topData;
  double[] bottomData;
  private double[] dataA= null;
  private double[] dataB= null;
  double[] dims= new double[5];

  private Segment2[] segments; /** All segment styles of the design. */
  private Segment2[] topStyles; /** The styles for the top spans. */
  private Segment2[] markerStyles; /** The styles for the markers. */
  private Segment2[] bottomStyles; /** The styles for the bottom spans. */

  private static Term filletLabel= Term.create("fillet","Diagram label at fillet radius location.");
  private static Term lipLabel= Term.create("lip","Diagram label at quanenor overhang location.");

  @Override
  public final void layout(final FontMetrics inf)
    {
    topAxis.setMargin(0,margin);
    topAxis.setMargin(3,rowHeight+margin);
    topAxis.setMargin(1,2*margin+maxLabelWidth(topSpans,inf));
    topAxis.setMargin(2,2*margin+maxWidth(topItems,inf));
    bottomAxis.setMargin(0,margin);
    bottomAxis.setMargin(3,rowHeight+margin);
    bottomAxis.setMargin(1,2*margin+maxLabelWidth(bottomSpans,inf));
    bottomAxis.setMargin(2,2*margin+maxWidth(bottomItems,inf));
    labelScale.setMargin(0,margin);
    labelScale.setMargin(3,rowHeight+margin+inf.getAscent());
    int tmpi= topDim.getWidth(inf);
    // midDim and lastDim exist only on a double deck, so they are measured only then.
    if (!settings.isSingleDeck())
      {
      tmpi= Math.max(tmpi,midDim.getWidth(inf));
      if (lastDim!=null)
        {
        tmpi= Math.max(tmpi,lastDim.getWidth(inf));
        }
      }
    labelScale.setMargin(1,tmpi+8);
    tmpi= endDim.getWidth(inf);
    labelScale.setMargin(2,tmpi+8);
    valueScale.setMargin(0,margin+rowHeight);
    tmpi= margin;
    if (AnalysisSettings.hasInteriorBearer())
      {
      tmpi= extraDim.getWidth(inf);
      valueScale.setMargin(1,tmpi);
      valueScale.setMargin(3,rowHeight+margin+inf.getAscent());
      }
    else
      {
      valueScale.setMargin(1,margin);
      valueScale.setMargin(3,margin);
      }
    tmpi= bottomEndDim.getWidth(inf);
    tmpi+= rowHeight+2*margin;
    valueScale.setMargin(2,tmpi);

    panel.relayout();
    
    }

  /**
   * Make a `BridgeDiagram` object for the given `PalletDesigner`. 
   */
  public BridgeDiagram(PalletDesigner palletDesigner)
    {
    panel= new DiagramPanel(this);
    bridge=palletDesigner;
    settings=bridge.getPalletDesign();
    length=bridge.getLengthDimensionCopy();
    Millimeter.formatWithDigits(length,0,3);
    ComponentBoards.prepare();
    palletWidth=bridge.getWidthDimensionCopy();
    halfWidth=0.5*palletWidth;
    topAxis= panel.createAxis(0, palletWidth, length, 0, 0);
    topScale= new LinkedProjection(palletWidth,topAxis);
    bottomAxis= panel.createOffsetAxis(0, ComponentBoards.leftInset, ComponentBoards.bottomLength(), 0.0, AnalysisSettings.getDepth(), 1, 0);
    bottomScale= bottomAxis;
    ComponentBoards.computeLayout();
    AnalysisSettings.update();
    dims[1]= ComponentBoards.deckDepth();
    dims[2]= AnalysisSettings.getMiddleDepth();
    if (!settings.isSingleDeck())
      {
      double[] limits= ComponentBoards.getLimits();
      dims[3]= limits[0];
      dims[4]= limits[1];
      }
    segments= settings.getSegments();
    topStyles= Segment2.select(0,7,segments);
    if (AnalysisSettings.hasInteriorBearer())
      {
      markerStyles= Segment2.select(3,9,segments);
      }
    else
      {
      markerStyles= Segment2.select(3,8,segments);
      }
    // dims holds cumulative depths, so each level is added to the one above it. For example, a
    // deck depth of 20 and a middle depth of 100 give dims[2]=120. Limits of 22 and 0 then give
    // dims[3]=142 and dims[4]=142.
    dims[2]= dims[2]+dims[1];
    if (settings.isSingleDeck())
      {
      bottomStyles= new Segment2[0];
      }
    else
      {
      double[] limits= ComponentBoards.getLimits();
      dims[3]= limits[0];
      dims[4]= limits[1];
      bottomStyles= Segment2.select(0,10,segments);
      }
    // On a single deck dims[3] and dims[4] keep their initial 0, so both collapse onto dims[2].
    // Every later dims[3]<dims[4] test is then false.
    dims[3]=dims[3]+dims[2];
    dims[4]= dims[4]+dims[3];
    // The same grid array is passed to both graphs; the second call sees the changed row.
    int[][] graphGrid= new int[][]{{0,1},{1,1}};
    labelScale= panel.createGraph(1, palletWidth, dims[4], graphGrid);
    graphGrid[1][0]= 2;
    graphGrid[1][1]= 2;
    valueScale= panel.createGraph(1, length, dims[4], graphGrid);
    topData= Segment2.computeData(length,0,dims,palletWidth);
    bottomData= Segment2.computeData(length,1,dims,palletWidth);
    if (!settings.isSingleDeck())
      {
      dataA= Segment2.computeData(length,2,dims,palletWidth);
      // The fourth level has data only when it lies deeper than the third. lastDim is created
      // under the same test.
      if (dims[3]<dims[4])
        {
        dataB= Segment2.computeData(length,3,dims,palletWidth);
        }
      }
    topDim= new RangeBracket(this,0.0, dims[1]);
    // The top and bottom span arrays are never null; a diagram without bottom boards gets an empty
    // array.
    topSpans= buildSpans(topStyles, ComponentBoards.topBoards);
    // Row numbers start at 1 for the top spans. The bottom spans and then the markers continue
    // from the next free number.
    int rowNum = 1;
    rowNum= addSpanRows(rowNum, topSpans, topRowItems);
    addDimensions(topSpans, topItems);
    if (bottomStyles.length>0)
      {
      bottomSpans= buildSpans(bottomStyles, ComponentBoards.bottomBoards);
      rowNum= addSpanRows(rowNum, bottomSpans, bottomRowItems);
      addDimensions(bottomSpans, bottomItems);
      midDim= new RangeBracket(this,dims[2],dims[3]);
      if (dims[3]<dims[4])
        {
        lastDim= new RangeBracket(this,dims[3],dims[4]);
        }
      }
    else
      {
      // A place holder so that our code need not specialy test for nulls.
      bottomSpans= new SpanView[0];
      }
    endDim= new RangeBracket(this,0.0,bridge.getOverhangHeightCopy());
    bottomEndDim= new RangeBracket(this,dims[1],dims[2]);
    markers= new Annotation[AnalysisSettings.all.size()];
    // markerStyles must hold at least one style per analysis setting.
    for (int idx= 0; idx < markers.length; idx++)
      {
      markers[idx]= new Annotation(this, markerStyles[idx]);
      }
    Arrays.sort(markers);
    // Each analysis setting takes two slots, its start and end pixel. paint writes slots 2i and
    // 2i+1 for every entry of AnalysisSettings.all, so that list must not grow after construction.
    topPixelPositions= new int[2*markers.length];
    pixelPositions= new int[topPixelPositions.length];
    // The marker rows continue the numbering of the span rows.
    addMarkerRows(rowNum, markers, allRows);
    gridPositions= AnalysisSettings.getGrid(0.0);
    if (AnalysisSettings.hasInteriorBearer())
      {
      // Slot 0 stays 0 and slot 5 becomes length. For example, length 1200, offset 100 and spacing
      // 50 give 0, 100, 150, 1050, 1100, 1200.
      rawValues= new double[6];
      rawValues[1]= AnalysisSettings.getOffset();
      rawValues[2]= rawValues[1]+AnalysisSettings.getSpacing();
      // Mirror the first positions at the far end.
      for (int idx= 3; idx < 6; idx++)
        {
        rawValues[idx]= length-rawValues[5-idx];
        }
      // extraDim exists only when there is an interior bearer. layout and the constructor must use
      // the same test before touching it.
      extraDim= new RangeBracket(this,dims[2]-AnalysisSettings.getNotchDepth(),dims[2]); 
      }
    panel.initialize();
    }

  /**
   * Return this diagram as a `JPanel` that can be embedded in a GUI control.
   */
  public final JPanel getPanel()
    {
    return panel;
    }
    
  /**
   * Return the top layout as a String array table.
   */
  public final String[][] getTopTable()
    {
    return toTable(1,topRowItems);
    }

  /**
   * Return the bottom layout as a String array table, with the counts multiplied by the given factor.
   */
  public final String[][] getBottomTable(final int factor)
    {
    return toTable(factor,bottomRowItems);
    }

  /**
   * Return the marker rows as a String array table.
   */
  public final String[][] getAllRows()
    {
    return toTable(1,allRows);
    }

  /**
   * Each row holds its text, factor times its use count, and its value with 0 to 3 decimals.
   */
  private static String[][] toTable(final int factor, final ArrayList list)
    {
    String[][] tabular= new String[list.size()][];
    for (int idx= 0; idx < tabular.length; idx++)
      {
      Tag row= (Tag)(list.get(idx));
      String[] data= new String[3];
      data[0]= row.text;
      data[1]= new StringBuilder().append(factor*row.useCount).toString();
      data[2]= Millimeter.formatWithDigits(row.value,0,3);
      tabular[idx]= data;
      }
    return tabular;
    }

  /**
   * Pairs each board with the style at the same index, so both lists are read in step.
   */
  private SpanView[] buildSpans(final Segment2[] segs, final ArrayList spans)
    {
    SpanView[] spanViews= new SpanView[spans.size()];
    for (int idx= 0; idx < segs.length; idx++)
      {
      spanViews[idx]= new SpanView(this,(ComponentBoards)(spans.get(idx)),segs[idx]);
      }
    return spanViews;
    }

  /**
   * Add one row each for the dimension measurements.
   * 
   * @param spans The SpanView array that we are reading widths from.
   * @param layout The ArrayList that we are writting the dimensions to.
   */
  private void addDimensions(final SpanView[] spans, final ArrayList layout)
    {
    double inc= 0;
    RangeBracket r= null;
    for (int idx= 0; idx < spans.length; idx++)
      {
      ComponentBoards span= (spans[idx]).span;
      // Gaps are measured in array order, from 0 to the first start, between each end and the next
      // start, and from the last end to length. For example, spans 100–200 and 300–400 with length
      // 500 give 0–100, 200–300 and 400–500.
      r= new RangeBracket(this,inc,span.getStart());
      // Brackets whose text is null are not listed.
      if (r.text!=null)
        {
        layout.add(r);
        }
      inc= span.getEnd();
      }
      r= new RangeBracket(this,inc,length);
      if (r.text!=null)
        {
        layout.add(r);
        }
      }

    /**
     * Groups spans into numbered rows after sorting them by descending size, as set by
     * SpanView.compareTo. Spans whose sizes DoubleCompare calls equal share one row. Returns
     * the next unused row number, unchanged when there are no views. For example, sizes 100,
     * 100, 80 starting at 3 give row 3 with two spans, row 4 with one, and return 5.
     */
    private int addSpanRows(int rowCounter, final SpanView[] views, final ArrayList list)
      {
      if (views.length>0)
        {
        // Sorting a copy keeps the caller's array in board order.
        SpanView[] sorted= new SpanView[views.length];
        System.arraycopy(views, 0, sorted, 0, sorted.length);
        Arrays.sort(sorted);
        Tag top= new Tag(this, rowCounter, sorted[0].size);
        list.add(top);
        top.attach(sorted[0]);
        // Start a new numbered row whenever the sort key changes.
        for (int idx= 1; idx < sorted.length; idx++)
          {
          if (DoubleCompare.compare(sorted[idx-1].size,sorted[idx].size)!=0)
            {
            top= new Tag(this, ++rowCounter, sorted[idx].size);
            list.add(top);
            }
          top.attach(sorted[idx]);
          }
        rowCounter++;
        }
      return rowCounter;
      }

    /**
     * Same grouping as addSpanRows, but keyed on each marker's sortKey.
     */
    private int addMarkerRows(int rowCounter, final Annotation[] marks, final ArrayList list)
      {
      if (marks.length>0)
        {
        Annotation[] rows= new Annotation[marks.length];
        System.arraycopy(marks, 0, rows, 0, rows.length);
        Arrays.sort(rows);
        Tag top= new Tag(this, rowCounter, rows[0].sortKey);
        list.add(top);
        top.attach(rows[0]);
        for (int idx= 1; idx < rows.length; idx++)
          {
          if (DoubleCompare.compare(rows[idx-1].sortKey,rows[idx].sortKey)!=0)
            {
            top= new Tag(this, ++rowCounter, rows[idx].sortKey);
            list.add(top);
            }
          top.attach(rows[idx]);
          }
        rowCounter++;
        }
      return rowCounter;
      }

  @Override
  public final void paint(java.awt.Graphics2D gr)
    {
    int width= panel.getWidth();
    int idx= 0;
    // Fills the marker pixel arrays before any drawing in this pass, two entries per setting in
    // list order.
    for (AnalysisSettings cref: (ArrayList<AnalysisSettings>)AnalysisSettings.all)
      {
      AnalysisSettings setting= cref;
      double pos= setting.getPosition();
      double len= pos+setting.getLength();
      int[] yValues= bottomScale.toPixels(pos,len);
      int[] labels= topScale.toPixels(pos,len);
      pixelPositions[idx]= yValues[0];
      topPixelPositions[idx++]= labels[0];
      pixelPositions[idx]= yValues[1];
      topPixelPositions[idx++]= labels[1];
      }
    drawSpans(markers, topScale, topAxis, topSpans, topItems, gr);
    /** Draw the dimension for the top deck boards layout. */
    AppUtils.drawDimension(0.0,palletWidth,topAxis,gr);
    drawSpans(markers, bottomScale, bottomAxis, bottomSpans, bottomItems, gr);
    /** Draw the dimension for the bottom deck layout, inset at both ends. */
    AppUtils.drawDimension(ComponentBoards.leftInset,palletWidth-ComponentBoards.rightInset,bottomAxis,gr);
    FontMetrics metrics= gr.getFontMetrics();
    int xAxis= labelScale.getEdge(1);
    if (!settings.isSingleDeck())
      {
      int midBaseline= midDim.draw(metrics,xAxis-10,labelScale,gr);
      if (lastDim!=null)
        {
        // midBaseline comes from drawing midDim. lastDim must start at least 4 pixels below it.
        int minTop= midBaseline+4;
        int y0= labelScale.project(lastDim.start);
        int y1= labelScale.project(lastDim.end);
        int x1= xAxis-10-dimGap;
        // When the bracket would overlap, it is shifted down but keeps its pixel height. An elbow
        // leader then points back to its true midpoint. For example, y0=50, y1=70 and minTop=60
        // give note=60, y0=60, y1=80 and mid=70.
        if (y0<minTop)
          {
          // Move the dimension below the one above and point at its real place.
          int note= (y1+y0)/2;
          y1+= minTop-y0;
          y0= minTop;
          int mid= (y1+minTop)/2;
          int tmp= x1+arrowLength;
          gr.drawLine(x1,mid,tmp,mid);
          gr.drawLine(tmp,mid,tmp,note);
          gr.drawLine(tmp,note,tmp+arrowLength,note);
          int tip= tmp+arrowLength;
          /** Draw the arrow head. */
          gr.drawLine(tip-arrowHalf,note-arrowHalf,tip,note);
          gr.drawLine(tip-arrowHalf,note+arrowHalf,tip,note);
          gr.drawLine(tip-arrowHalf,note,tip,note);
          }
        gr.drawLine(x1,y0,x1-tickLength,y0);
        gr.drawLine(x1,y1,x1-tickLength,y1);
        x1-= tickGap;
        gr.drawLine(x1,y0,x1,y1);
        x1-= tickGap;
        // The text baseline sits half a label row below the bracket midpoint.
        int yText= (y1+y0)/2+lastDim.owner.labelHeight/2;
        String info= lastDim.text;
        int xLoc= x1-metrics.stringWidth(info);
        gr.drawString(info,xLoc,yText);
        }
      }
    for (idx= 0; idx< markers.length; idx++)
      {
      markers[idx].drawLabel(gr);
      }
    topDim.draw(metrics,xAxis-10,labelScale,gr);
    endDim.draw(null,labelScale.getEdge(2),labelScale,gr);
    /** Draw the top row graph. */
    topSpans[0].drawData(topData,gr);
    if (!settings.isSingleDeck())
      {
      /** Draw the bottom row data. */
      bottomSpans[0].drawData(dataA,gr);
      if (dataB!=null)
        {
        bottomSpans[0].drawData(dataB,gr);
        }
      }
    GridPainter.drawGrid(width,gridPositions,labelScale,palletWidth,5,gr);
    // At least one marker is required.
    markers[0].drawBar(gr);
    for (idx= 0; idx < topSpans.length; idx++)
      {
      topSpans[idx].drawGrid(topData, gr);
      }
    if (!settings.isSingleDeck())
      {
      for (idx= 0; idx< bottomSpans.length; idx++)
        {
        bottomSpans[idx].drawGrid(dataA, gr);
        }
      if (dataB!=null)
        {
        for (idx= 0; idx< bottomSpans.length; idx++)
          {
          bottomSpans[idx].drawGrid(dataB, gr);
          }
        }
      }
    xAxis= valueScale.getEdge(2);
    bottomEndDim.draw(null,xAxis,valueScale,gr);
    // If applicable, label the quanenor overhang next to the dimension.
    double[] measures= ComponentBoards.getOverhang();
    // Overhangs of 1e-06 or less are treated as zero and get no label.
    if (measures!=null && 1e-06<measures[0])
      {
      int yLine= valueScale.project(bottomEndDim.start)-6;
      int x0= xAxis+dimGap;
      int x1= x0+tickLength;
      gr.drawLine(x0,yLine,x1,yLine);
      gr.drawLine(x1,yLine,x1,yLine-4);
      gr.drawLine(x0,yLine,x0+2,yLine-2);
      gr.drawLine(x0,yLine,x0+2,yLine+2);
      yLine-=6;
      gr.drawString(Millimeter.formatLength(measures[0]),x0,yLine);
      yLine-= metrics.getHeight();
      gr.drawString(lipLabel.getText(),x0,yLine);
      }
    if (rawValues!=null)
      {
      int[] lineColumns= new int[5];
      GridPainter.drawGridPositions(width,rawValues,valueScale,length,5,gr,lineColumns);
      Font fSave= gr.getFont();
      FontMetrics savedMetrics= gr.getFontMetrics();
      String fName= fSave.getFontName();
      int fStyle= fSave.getStyle();
      int fPt= fSave.getSize();
      int yBottom= lineColumns[0];
      // room is the vertical space from the notch top down to 3 pixels below the grid line.
      int yLimit= yBottom+3;
      if (!settings.isSingleDeck())
        {
        // On a double deck the notch base is raised by the bottom board offset.
        yBottom-= valueScale.toPixelLength(ComponentBoards.bottomOffset());
        }
      double notch= AnalysisSettings.getNotchDepth();
      String info= new StringBuilder(" ").append(Millimeter.formatLength(notch)).toString();
      int yTop= yBottom-valueScale.toPixelLength(notch);
      int room= yLimit-yTop;
      double fillet= AnalysisSettings.getFilletRadius();
      int x1= lineColumns[1]+6;
      int x2= lineColumns[2]-2;
      int x3= lineColumns[3]+2;
      String filletInfo= null;
      int filletPixels= 0;
      if (0.0<fillet)
        {
        filletPixels= valueScale.toPixelLength(fillet);
        // With a fillet, the text columns move inward by the fillet's pixel width.
        x1+= filletPixels;
        x2-= filletPixels;
        x3+= filletPixels;
        filletInfo= new StringBuilder(String.valueOf(filletLabel.getText())).append(" ").append(Millimeter.formatLength(fillet)).toString();
        }
      x1+= 4;
      x2-= 4;
      /** Draw the notch depth dimension. */
      int xBar= x1-3;
      gr.drawLine(xBar,yTop,xBar,yBottom);
      gr.drawLine(xBar-3,yTop+3,xBar,yTop);
      gr.drawLine(xBar+3,yTop+3,xBar,yTop);
      gr.drawLine(xBar-3,yBottom,xBar+3,yBottom);
      int sw= x1+savedMetrics.stringWidth(info);
      int ascent= savedMetrics.getAscent();
      int pt= fPt;
      // Shrink the font until the label fits.
      while (x2<sw || room<ascent)
        {
        pt--;
        gr.setFont(FontFactory.getFont(fName,fStyle,pt));
        FontMetrics shrunk= gr.getFontMetrics();
        ascent= shrunk.getAscent();
        sw= x1+shrunk.stringWidth(info);
        }
      // The baseline never sits above the notch base, but drops lower when the ascent needs more
      // room.
      gr.drawString(info,x1,Math.max(yBottom,yTop+ascent));
      if (pt!=fPt)
        {
        gr.setFont(fSave);
        }
      if (0.0<fillet)
        {
        // Rounds half the fillet width up; for example, 5 pixels give 3.
        int half= (filletPixels+1)/2;
        int xTip= lineColumns[4]-half;
        int yTip= yTop+half;
        int yStart= Math.max(yBottom-savedMetrics.getHeight()/2, yTop+2*half);
        // This places the leader start on a 45° line through the tip. For example, tip (200,50)
        // and yStart 80 give xStart 170.
        int xStart= xTip-yStart+yTip;
        int fw= savedMetrics.stringWidth(filletInfo);
        int fAscent= savedMetrics.getAscent();
        // The fillet label starts again from the original size and metrics, because the notch
        // label restored the font.
        int fillPt= fPt;
        // Shrink the font until the fillet label fits.
        while (xStart-x3<fw || room<fAscent)
          {
          fillPt--;
          gr.setFont(FontFactory.getFont(fName,fStyle,fillPt));
          FontMetrics shrunk= gr.getFontMetrics();
          fAscent= shrunk.getAscent();
          fw= shrunk.stringWidth(filletInfo);
          }
        /** Draw the leader to the fillet. */
        gr.drawLine(xStart,yStart,xTip,yTip);
        gr.drawLine(xTip-3,yTip,xTip,yTip);
        gr.drawLine(xTip,yTip+3,xTip,yTip);
        gr.drawString(filletInfo,xStart-fw,Math.max(yBottom,yTop+fAscent));
        if (fillPt!=fPt)
          {
          gr.setFont(fSave);
          }
        }
      // Restores the font whatever the two labels did.
      gr.setFont(fSave);
      }
    /** Draw the overall length dimension along the value scale. */
    int[] pixels= new int[2];
    Projection dimAxis= valueScale;
    FontMetrics lengthMetrics = gr.getFontMetrics();
    int tickBottom= dimAxis.getEdge(0)-2;
    int halfAscent= lengthMetrics.getAscent()/2;
    // Twice the half ascent keeps the height even, so lineY falls exactly midway between the tick
    // ends.
    int tickTop= tickBottom-2*halfAscent;
    pixels[0]=dimAxis.toCrossPixel(0.0);
    pixels[1]=dimAxis.toCrossPixel(length);
    // The projection may run right to left; swapping keeps pixels[0] as the left end.
    if (pixels[1]<pixels[0])
      {
      int swap= pixels[0];
      pixels[0]= pixels[1];
      pixels[1]= swap;
      }
    gr.drawLine(pixels[0],tickTop,pixels[0],tickBottom);
    gr.drawLine(pixels[1],tickTop,pixels[1],tickBottom);
    int lineY= tickTop+halfAscent;
    String note= Millimeter.formatWithDigits(length,0,3);
    // Reserve room for the text between the line segments.
    int gap= lengthMetrics.stringWidth(note)+4;
    // The gap is centred between the ticks. For example, ends 100 and 300 with a text width of 36
    // give gap 40, a left line ending at 180 and a right line starting at 220.
    int textX=(pixels[0]+pixels[1]-gap)/2;
    // Left half of the line.
    gr.drawLine(pixels[0],lineY,textX,lineY);
    gr.drawString(note,textX+2,tickBottom-2);
    // Right side.
    gr.drawLine((pixels[0]+pixels[1]+gap)/2,lineY,pixels[1],lineY);
    }

  /**
   * Draw a row of spans with their markers, clip marks and dimensions to a given `Graphics2D`.
   * 
   * @param flagArray the markers to draw
   * @param scale the projection scaling the drawing
   * @param axis the projection used for the dimensions
   * @param spanArray the quanenor spans to draw
   * @param layout the dimensions to draw
   * @param graf the `Graphics2D` to draw to
   */
  private void drawSpans(Annotation[] flagArray, Projection scale, Projection axis, SpanView[] spanArray, ArrayList layout, Graphics2D graf)
    {
    graf.setColor(Color.BLACK);
    int xAxis = 0;
    boolean inverted= AnalysisSettings.options.isInverted();
    // The lowest clip pixel starts high and only falls. It stays unchanged when there are no spans
    // or markers.
    double lowPixel= Float.MAX_VALUE;
    // An identity test on the field picks the bottom branch; any other array is drawn as the top
    // row.
    if (spanArray==bottomSpans)
      {
      for (int idx= 0; idx < flagArray.length; idx++)
        {
        flagArray[idx].drawLower(graf);
        }
      if (spanArray.length>0)
        {
        // Without bottom spans xAxis stays 0, and the dimensions are drawn at that edge.
        xAxis= scale.toCrossPixel(halfWidth-spanArray[0].painter.getInnerOffset());
        int rightX= scale.toCrossPixel(halfWidth-spanArray[0].painter.getOuterOffset());
        for (int idx= 0; idx< spanArray.length; idx++)
          {
          SpanView span= spanArray[idx];
          span.drawBottom(rightX,graf);
          lowPixel= span.measureClip(inverted,bottomScale,flagArray,lowPixel);
          }
        // Draw the clip marks once the lowest pixel of all spans is known.
        for (int idx= 0; idx< spanArray.length; idx++)
          {
          spanArray[idx].drawClipped(lowPixel,graf);
          }
        }
      }
    else
      {
      // The top branch reads topAxis and topScale directly rather than the scale and axis
      // parameters.
      xAxis= topAxis.getEdge(2);
      for (int idx= 0; idx < flagArray.length; idx++)
        {
        flagArray[idx].drawUpper(graf);
        }
      for (int idx= 0; idx < spanArray.length; idx++)
        {
        SpanView span= spanArray[idx];
        span.drawTop(graf);
        lowPixel= span.measureClip(inverted,topScale,flagArray,lowPixel);
        }
      // Draw the clip marks once the lowest pixel of all spans is known.
      for (int idx= 0; idx < spanArray.length; idx++)
        {
        spanArray[idx].drawClipped(lowPixel,graf);
        }
      }
    for (RangeBracket  r:(ArrayList<RangeBracket> )layout)
      {
      r.draw(null,xAxis,axis,graf);
      }
    }

  /**
   * Returns 0 for an empty list.
   */
  private static int maxWidth(final ArrayList rows, final FontMetrics inf)
    {
    int num= 0;
    for (RangeBracket  dim:(ArrayList<RangeBracket> )rows)
      {
      num= Math.max(num,dim.getWidth(inf));
      }
    return num;
    }
    
  private static int maxLabelWidth(SpanView[] rows, FontMetrics inf)
    {
    int num= 0;
    for (int idx= 0; idx < rows.length; idx++)
      {
      Tag row= (rows[idx]).label;
      if (row!=null)
        {
        num= Math.max(num, inf.stringWidth(row.text));
        }
      }
    // Adds 7 pixels of padding. Returns 7 when no span has a label.
    return num+7;
    }
  
  }
