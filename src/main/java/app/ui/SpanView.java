package app.ui;

import java.awt.Graphics2D;

import app.chart.ClipMarks;
import app.chart.DoubleCompare;
import app.chart.Projection;
import app.geometry.ComponentBoards;
import app.geometry.Segment2;

/**
 * A collection of data and a `Segment2` for drawing an area representing one span, labeling the span and drawing the graphs beneath.
 */
final class SpanView implements Comparable
  {
  Segment2 painter; /** The segment style used to draw this span. */
  ComponentBoards span; /** The board drawn by this span. */
  double size; /** The size used to sort and group spans into rows. */
  private int pixelOffset; /** The pixel offset used for the clip marks. */
  private int topPixel;
  private int bottomPixel;
  private int midPixel;
  private int endPixel;
  Tag label; /** The number tag for the row including this span. */
  private double[][] clipped; /** The clip marks computed for each marker. */
  private BridgeDiagram diagram; /** The diagram on which this span is painted. */

  /**
   * Create a span drawn with a given `Segment2` for a given `ComponentBoards`.
   */
  SpanView(final BridgeDiagram brid, final ComponentBoards sp, final Segment2 pt)
    {
    diagram= brid;
    span= sp;
    painter= pt;
    sp.getStart();
    size= sp.getSize();
    pixelOffset= sp.getPixelOffset();
    }

  final void drawTop(Graphics2D gr)
    {
    computePixels(diagram.topScale);
    painter.draw(false,4,diagram.topData,diagram.topAxis,gr);
    int y0= diagram.topScale.project(span.getStart());
    int y1= diagram.topScale.project(span.getEnd());
    int rightX= diagram.topScale.getEdge(1);
    // label must already be set for this span.
    label.drawTag(y0,y1,rightX,gr);
    }

  /**
   * Caches the span's pixel ends. bottomPixel and endPixel are pulled in to clipStart and clipEnd
   * when the board runs past them; otherwise they equal the raw ends.
   */
  private void computePixels(final Projection prj)
    {
    double tmpi;
    tmpi= span.getStart();
    topPixel= prj.project(tmpi);
    if (tmpi<ComponentBoards.clipStart)
      {
      bottomPixel= prj.project(ComponentBoards.clipStart);
      }
    else
      {
      bottomPixel= topPixel;
      }
    tmpi= span.getEnd();
    midPixel= prj.project(tmpi);
    if (ComponentBoards.clipEnd<tmpi)
      {
      endPixel= prj.project(ComponentBoards.clipEnd);
      }
    else
      {
      endPixel= midPixel;
      }
    }

  /**
   * Must run after drawTop or drawBottom has computed the pixels for this pass. It returns the
   * smaller of lowPixel and every marker's low clip value.
   */
  final double measureClip(final boolean inverted, final Projection prj, final Annotation[] marks, double lowPixel)
    {
    // Compute the clip marks for each marker and track the lowest pixel.
    clipped= new double[marks.length][];
    for (int idx= 0; idx<marks.length; idx++)
      {
      Annotation marker= marks[idx];
      // Each marker covers xPos to xPos plus its sortKey.
      int[] points= prj.toPixels(marker.xPos,marker.xPos+marker.sortKey);
      clipped[idx]= ClipMarks.compute(inverted,
            endPixel-bottomPixel, pixelOffset, points[0],
            points[1], bottomPixel);
      lowPixel= Math.min(lowPixel,clipped[idx][ClipMarks.lowIndex]);
      }
    return lowPixel;
    }

  /**
   * clipped is set only by measureClip, so that must run first.
   */
  final void drawClipped(double eLength, Graphics2D gr)
    {
    // Provide a single cut low for all clip marks.
    for (int idx= 0; idx < clipped.length; idx++)
      {
      ClipMarks.draw(eLength,pixelOffset,clipped[idx],gr);
      }
    }

  final void drawBottom(int rightX, Graphics2D gr)
    {
    computePixels(diagram.bottomScale);
    painter.draw(false,5,diagram.bottomData,diagram.bottomAxis,gr);
    int y0= diagram.bottomScale.project(span.getStart());
    int y1= diagram.bottomScale.project(span.getEnd());
    label.drawTag(y0,y1,rightX,gr);
    }

  final void drawGrid(double[] grid, Graphics2D gr)
    {
    painter.draw(false,3,grid,diagram.valueScale,gr);
    }
  
  final void drawData(double[] data, Graphics2D gr)
    {
    painter.draw(false,0,data,diagram.labelScale,gr);
    }
  
  @Override
  public final int compareTo(Object o)
    {
    // The arguments are reversed, so larger sizes sort first.
    return DoubleCompare.compare(((SpanView)(o)).size,size);
    }
  
  }
