/*
 * Simulates a wrap inside its constructor and writes the results into the panel's labels. It lays
 * out ring parts, either four fixed-corner rings for a radial wrap or one part per step of a move
 * table for a spiral wrap. It expands the panel's move plan into repeated codes and amounts, then
 * walks a SegmentTracker around the parts. As it goes, it clips each part's triangles to the
 * covered band and adds up film use, tensions and coverage. drawSwath later draws the clipped
 * triangles using the largest count gathered from the parts.
 */
package app.geometry;

import com.jogamp.opengl.GL2;

import java.util.Iterator;

import javax.swing.JOptionPane;

import format2.Feet;
import format2.Force;
import format2.Mass;
import format2.UnitField;

// This class implements simulation of the wrapping algorithm.
//
final
class WrapCalculator {

  // Attributes and components
  private WrapPanel form;
  /**
   * Four accumulators shared by reference with every RingLayoutPart and with integrate; the end of
   * the constructor scales, sums and takes the minimum of them.
   */
  private double[]  tensions = new double[4];
  /**
   * Move codes and amounts: the active part of the plan, repeated wrapCycles times back to back.
   */
  private int[]   codes;
  private double[]  amounts;
  private double  start;
  private double  extent;
  /**
   * Height of the top of the load; used as the top station of every path and to centre the
   * drawing.
   */
  double end;
  private double  threshold = 0.0;
  private double  margin = 0.0;
  private double  limit;
  private double  cutoff = 0.0;
  private double totalFilm = 0.0;
  /**
   * Largest value returned by maxCount over all parts, passed to every Triangle.draw call.
   */
  int count = 0;

   private RingLayoutPart current;
   RingLayoutPart[] segments;

  /**
   * WrapCalculator Single Step
   *
   * @param doc is the main document
   */
  WrapCalculator(WrapPanel doc) {

    // Attributes
    ControlPoint[] prevPath, nextPath, firstPath;
    double[]               limits, arena;
    double[][]        boundaries;
    double[]      halfDimensions, spans, stations;
    double width, height, angle, forceScale;
    SegmentTracker tracker;
    RingLayoutPart next;
    double a, k;

    // Initialize step
    this.form = doc;
    this.threshold = this.form.stretchOffset.getValue();
    this.margin = 0.9 * this.form.stretchWidth.getValue();
    this.start = this.form.context.getPalletHeight();
    // Because start is the pallet height, extent works out to the load height alone.
    this.extent = this.form.context.getPalletHeight() + this.form.context.loadHeight() - this.start;

    // Enumerate surface spaces
    boundaries = this.form.context.supportBounds();
    spans = new double[2];
    // Spans are the extents of the support bounds on each axis; halfDimensions holds the unit's
    // half sizes in entries 0 and 1 and the support's half spans in entries 2 and 3, the order
    // buildPath reads them in.
    spans[0] = boundaries[0][1] - boundaries[0][0];
    spans[1] = boundaries[1][1] - boundaries[1][0];
    width = this.form.context.unitLength();
    height = this.form.context.unitWidth();
    halfDimensions = new double[4];
    halfDimensions[0] = width * 0.5;
    halfDimensions[1] = height * 0.5;
    halfDimensions[2] = 0.5 * spans[0];
    halfDimensions[3] = 0.5 * spans[1];

    // Scale from film tension to displayed force
    angle = Math.atan2(height, width) - 0.39269908169872414;
    // Converts film tension into the displayed force; it is divided by margin, which is 90% of the
    // stretch width.
    forceScale = Math.sqrt(2.0) * Math.cos(angle) * (this.form.filmTension.getValue() / this.margin);

    this.cutoff = this.start - this.form.stretchBelowTop.getValue();
    this.end = this.start + this.extent;
    // Start appears twice, so each ring gets two control points at the pallet top, one at the
    // bottom and one at the load top.
    stations = new double[] {0.0, this.start, this.start, this.end};

    // Build the ring parts
    if ( (this.start <= this.cutoff) ||
         (width == spans[0]) && (height == spans[1]) ) {

      // Radial wrap
      this.segments = new RingLayoutPart[4];

      // Edge one
      nextPath = buildRing(stations,-halfDimensions[2],halfDimensions[3],0.0);
      prevPath = buildRing(stations,halfDimensions[2],halfDimensions[3],1.0);
      this.segments[0] = new RingLayoutPart(this.form,this.tensions,this.cutoff,nextPath,prevPath);
      this.segments[0].index = 0;
      // Parts 0 and 2 are marked reversed; each part runs from a corner ring with param 0 to the
      // next corner ring with param 1.
      this.segments[0].reversed = true;

      // Edge two
      nextPath = buildRing(stations,halfDimensions[2],halfDimensions[3],0.0);
      prevPath = buildRing(stations,halfDimensions[2],-halfDimensions[3],1.0);
      this.segments[1] = new RingLayoutPart(this.form,this.tensions,this.cutoff,nextPath,prevPath);
      this.segments[1].index = 1;

      // Edge three
      nextPath = buildRing(stations,halfDimensions[2],-halfDimensions[3],0.0);
      prevPath = buildRing(stations,-halfDimensions[2],-halfDimensions[3],1.0);
      this.segments[2] = new RingLayoutPart(this.form,this.tensions,this.cutoff,nextPath,prevPath);
      this.segments[2].index = 2;
      this.segments[2].reversed = true;

      // Edge four
      nextPath = buildRing(stations,-halfDimensions[2],-halfDimensions[3],0.0);
      prevPath = buildRing(stations,-halfDimensions[2],halfDimensions[3],1.0);
      this.segments[3] = new RingLayoutPart(this.form,this.tensions,this.cutoff,nextPath,prevPath);
      this.segments[3].index = 3;
    } else {

      // Spiral wrap
      int index = 0;
      int[] step, prevStep;

      // Select the step table by comparing aspect ratios
      int[][] sequence;
      // Picks one of the panel's move tables from two things: whether the stretch offset lies
      // below the pallet top, and whether the unit's aspect ratio is smaller than, equal to or
      // larger than the support's.
      if ( this.threshold < this.start ) {
        sequence = (height/width) < (spans[1]/spans[0]) ?
                WrapPanel.moveTableB :
                (height/width)==(spans[1]/spans[0]) ?
                WrapPanel.moveTableE :
                WrapPanel.moveTableA;
      } else {
        sequence = (height/width) < (spans[1]/spans[0]) ?
                WrapPanel.moveTableC :
                (height/width)==(spans[1]/spans[0]) ?
                WrapPanel.moveTableE :
                WrapPanel.moveTableD;
      }
      this.segments = new RingLayoutPart[sequence.length];

      // Build a part for each step
      prevStep = step = sequence[0];
      firstPath = prevPath = buildPath(this.end,step,halfDimensions);
      for (int i = 1; i < sequence.length; ++i) {
        step = sequence[i];
        nextPath = buildPath(this.end,step,halfDimensions);
        // Part i-1 runs from the path of step i-1 to the path of step i; assignIndex receives the
        // running index and returns the index handed to the next part.
        this.segments[i-1] = new RingLayoutPart(this.form,this.tensions,this.cutoff,prevPath,nextPath);
        index = this.segments[i-1].assignIndex(index,prevStep,step,sequence);
        prevStep = step;
        prevPath = nextPath;
        // A part counts as closed when its ending step has a zero second or third entry; the
        // closing part built after the loop never has closed set here.
        this.segments[i-1].closed = (step[1] == 0) || (step[2] == 0);
      }
      // The last part wraps from the final step back to the first path, so the spiral forms a
      // loop.
      this.segments[this.segments.length-1] = new RingLayoutPart(this.form,this.tensions,this.cutoff,prevPath,firstPath);
      this.segments[this.segments.length-1].assignIndex(index,prevStep,step,sequence);
    }

    // Assign parameters
    int planSize = this.form.movePlan.size();
    int repeats = this.form.wrapCycles.getValue();
    // A plan of any size other than six, or a non-positive cycle count, is overwritten with a
    // fixed six-entry default and one cycle.
    if ( (planSize != 6) || (repeats <= 0) ) {

      // Restore the default move plan
      repeats = 1;
      this.form.wrapCycles.setValue(1);
      this.form.movePlan.set(0,1);
      this.form.moveValues.set(0,2.0);
      this.form.movePlan.set(1,2);
      this.form.moveValues.set(1,3.0);
      this.form.movePlan.set(2,3);
      this.form.moveValues.set(2,2.0);
      this.form.movePlan.set(3,0);
      this.form.moveValues.set(3,3.0);
      this.form.movePlan.set(4,4);
      this.form.moveValues.set(4,0.0);
      this.form.movePlan.set(5,4);
      this.form.moveValues.set(5,0.0);
      planSize = 6;
    }

    // The plan ends at the first code 4
    int stepCount = planSize;
    // Every plan entry, including those after the first 4, is copied into the combo boxes and
    // rotation inputs, but only the entries before the first 4 are used. For example, the default
    // codes 1,2,3,0,4,4 give stepCount 4.
    for (int i=0; i<planSize; ++i) {
      int code;
      if ( (code = this.form.movePlan.get(i)) == 4 ) {
        stepCount = Math.min(stepCount,i);
      }
      this.form.moveCombos[i].setSelectedIndex(code);
      this.form.rotationInputs[i].setValue(this.form.moveValues.get(i));
    }
    this.codes = new int[stepCount * repeats];
    this.amounts = new double[stepCount * repeats];
    for (int i=0; i<stepCount; ++i) {
      this.codes[i] = this.form.movePlan.get(i);
      this.amounts[i] = this.form.moveValues.get(i);
    }
    // Each later entry copies the one stepCount earlier. With stepCount 4 and 3 repeats, the
    // arrays hold 12 entries, and entries 4 to 11 repeat entries 0 to 3.
    for (int i=stepCount; i<this.codes.length; ++i) {
      this.codes[i] = this.codes[i-stepCount];
      this.amounts[i] = this.amounts[i-stepCount];
    }

    // Obtain parameters
    this.limit = this.form.carriageMove.getValue();

    // Trace transformation
    this.current = this.segments[0];
    limits = new double[3];
    limits[0] = this.threshold;
    limits[1] = this.threshold;
    limits[2] = this.cutoff;
    // The tracker advances by segment widths of margin, and carriageMove gives the wavelength of
    // each move.
    tracker = new SegmentTracker(this.form,this.margin,this.limit,this.codes,this.amounts);
    int nextSegment = 1;
    next = this.segments[nextSegment];
    arena = tracker.evaluate(limits, this.current, next);
    // travelled stays at zero while the tracker consumed a part's whole angle within the plan. It
    // ends positive once the plan runs out partway through a part.
    while (0.0 == tracker.travelled) {

      // Record coverage of the current ring
      if (0 <= this.current.index) {
        // Coverage is the overlap of the part's span, endValue to startValue, with the current
        // limits. Only a positive overlap is added to the part's time slot.
        a = Math.min(this.current.startValue, limits[1]) - Math.max(this.current.endValue, limits[0]);
        if (0.0 < a) {
          this.current.times[this.current.index] += a;
        }
      }
      // Both triangle lists are clipped between the previous band (limits) and the new one
      // (arena), and the new arena becomes the next limits, so each part's band continues from the
      // previous one.
      this.current.segments = this.current.context.clipToRange(this.end,limits,arena,this.current.segments);
      if (this.current.extraSegments != null) {
        this.current.extraSegments = this.current.context.clipToRange(this.end,limits,arena,this.current.extraSegments);
      }
      this.totalFilm += this.current.maxOverlap(limits, arena);
      this.current = next;
      // Parts are visited cyclically, wrapping back to part 0 after the last.
      if (this.segments.length <= ++nextSegment) {
        nextSegment = 0;
      }
      next = this.segments[nextSegment];
      limits = arena;
      arena = tracker.evaluate(limits, this.current, next);
    }
    // Angle actually covered on the part where the plan ran out.
    a = this.current.angle - tracker.travelled;

    // Apply arena clipping
    if ( (0.0 < tracker.travelled) && (tracker.travelled < this.current.angle) ) {
      if (0 <= this.current.index) {
        k = Math.min(this.current.startValue, limits[1]) - Math.max(this.current.endValue, limits[0]);
        double share = Math.min((a / Math.max(this.current.angle, 0.39269908169872414)) * k, k);
        if (0.0 < share) {
          this.current.times[this.current.index] += share;
        }
      }
      // k is reused as the covered fraction of the angle: for example, an angle of 2.0 with 0.5
      // left untravelled gives a = 1.5 and k = 0.75.
      k = a / this.current.angle;
      this.current.segments = this.current.context.clipToBand(this.end,k,limits,arena,this.current.segments);
      if (this.current.extraSegments != null) {
        this.current.extraSegments = this.current.context.clipToBand(this.end,k,limits,arena,this.current.extraSegments);
      }
      this.totalFilm += this.current.integrate(a, this.tensions,this.cutoff,limits,arena);
    }

    // Get packaged length
    for (int i=0; i<this.segments.length; ++i) {
      this.count = this.segments[i].maxCount(this.count);
    }

    // Estimate film requirements
    a = (this.totalFilm / this.form.stretchedRatio.getValue()) / 12.0;
    this.form.notesLabel.setText(Feet.format(2,2,a));
    if (this.form.rollLength.getValue() < a) {
      JOptionPane.showMessageDialog(null, "These wrapping parameters require more film than the amount specified on a single roll!");
    }
    a /= this.form.rollLength.getValue();
    a *= this.form.filmNetWeight.getValue();
    this.form.rollLabel.setText(Mass.format(3,3,a));
    double sum = 0.0;
    // Starts the running minimum at a very large value, so the first tension always replaces it.
    a = 3.4028234663852886E38;
    for (int i=0; i<this.tensions.length; ++i) {
      this.form.stepLabels[i].setText(Force.format(1,1,this.tensions[i]*forceScale));
      sum += this.tensions[i];
      a = Math.min(a,this.tensions[i]);
    }
    // Averages the tensions without the smallest one. For example, tensions 4, 6, 8 and 10 give
    // (28 − 4) / 3 = 8.
    k = (sum - a) / (this.tensions.length - 1);
    this.form.statusLabel.setText(new StringBuilder("Predicted ASTM 4649 containment force: ").append(" ").append(Force.format(1,1,k*forceScale*0.094)).toString());

    // Summarize surface coverage
    double halfWidth = 0.5 * spans[0];
    double halfDepth = 0.5 * spans[1];
    // Side area of the supported block: its perimeter, 4 × (halfWidth + halfDepth), times the load
    // height. The two labels show the summed part lengths and biases as ratios of this area.
    double surface = 4.0 * this.extent * (halfWidth+halfDepth);
    a = 0.0;
    k = 0.0;
    for (int i=0; i<this.segments.length; ++i) {
      this.current = this.segments[i];
      this.current.updateArea(this.extent,halfWidth,halfDepth);
      a += this.current.length;
      k += this.current.bias;
    }

    // Update data
    this.form.tensionLabel.setText(new StringBuilder(String.valueOf(UnitField.formatDecimal(2,k/surface))).append("%").toString());
    this.form.wrapLabel.setText(UnitField.formatDecimal(2,a/surface));
  }

  // Path between two corners of a spiral step
  private ControlPoint[] buildPath(double end, int[] limits, double[] magnitudes) {
    ControlPoint[] warped;
    double r1, z1, r2, z2;

    // Get coordinates
    r1 = limits[1] * magnitudes[0];
    z1 = limits[2] * magnitudes[1];
    r2 = limits[1] * magnitudes[2];
    z2 = limits[2] * magnitudes[3];

    // Adjust dimensions
    switch (limits[0]) {
      case 0: {
        r1 = (r2 * z1) / z2;
        break;
        }
      case 1: {
        z1 = (z2 * r1) / r2;
        break;
        }
      case 2: {
        r2 = (r1 * z2) / z1;
        break;
        }
      case 3: {
        z2 = (z1 * r2) / r1;
        break;
        }
    }

    // Generate parameter table
    warped = new ControlPoint[4];
    // Four points: the first corner at height 0 and at the pallet top, then the second corner at
    // the pallet top and at end.
    warped[0] = new ControlPoint(this.form,r1,0.0,z1,0.0);
    warped[1] = new ControlPoint(this.form,r1,this.start,z1,0.0);
    warped[2] = new ControlPoint(this.form,r2,this.start,z2,0.0);
    warped[3] = new ControlPoint(this.form,r2,end,z2,0.0);

    // Done
    return warped;
  }

  // Path along a fixed corner
  private ControlPoint[] buildRing(double[] warpedZ, double rOriginal, double zLimit, double param) {
    ControlPoint[] warped;

    // Build parameter map
    warped = new ControlPoint[4];
    for (int i = 0; i < 4; ++i) {
      // All four points share one corner position and param, and differ only in height, which is
      // taken from warpedZ.
      warped[i] = new ControlPoint(this.form,rOriginal,warpedZ[i],zLimit,param);
    }

    // Done
    return warped;
  }

  // Renders the swath of a calculator; a null calculator (none built yet) draws nothing.
  static void render(WrapCalculator calculator, GL2 gl) {
    if (calculator != null) {
      calculator.drawSwath(gl);
    }
  }

  // Render the triangles of every part
  final void drawSwath(GL2 gl) {
    gl.glPushMatrix();
    // Shifts the drawing down by half the load-top height, and glPushMatrix/glPopMatrix restore
    // the caller's matrix afterwards.
    gl.glTranslated(0.0, -0.5 * this.end, 0.0);
    gl.glScaled(1.0001, 1.0, 1.0001);
    for (int i = 0; i < this.segments.length; ++i) {
      RingLayoutPart part = this.segments[i];
      Iterator iterator = part.segments.iterator();
      // Each triangle list gets its own glBegin/glEnd pair; the extra list is only drawn when it
      // exists.
      gl.glBegin(GL2.GL_TRIANGLES);
      while (iterator.hasNext()) {
        ((Triangle) iterator.next()).draw(this.count, gl);
      }
      gl.glEnd();
      if (part.extraSegments != null) {
        Iterator extraIterator = part.extraSegments.iterator();
        gl.glBegin(GL2.GL_TRIANGLES);
        while (extraIterator.hasNext()) {
          ((Triangle) extraIterator.next()).draw(this.count, gl);
        }
        gl.glEnd();
      }
    }
    gl.glPopMatrix();
  }

}
