package app.geometry;

// This class tracks the progress around the rings of a wrap.
//
final
class SegmentTracker {

  private static final double TWOPI = 2.0 * Math.PI;

  // Attributes
  private WrapPanel document;
  private double width;
  private double wavelength;
  private int segment = 0;
  /**
   * types and lengths are parallel per segment. remaining is how much of the current segment is
   * left, measured as TWOPI times its length.
   */
  private int[] types;
  private double position = 0.0;
  private double[] lengths;
  private double remaining;
  double travelled;

  // Computation
  private double advance(RingLayoutPart target) {

    // Attributes
    double advAngle, totAngle;
    double w;

    // Trace advance by progressive segments
    totAngle = 0.0;
    // On return, travelled holds the angle this part could not consume. Zero means the whole part
    // fit in the segments.
    travelled = target.angle;
    while ((0.0 < this.remaining) && (0.0 < travelled)) {
      w = 0.0;
      // Types 0 and 2 do not move; type 3 moves in reverse
      if ((this.types[this.segment] != 2) && (this.types[this.segment] != 0)) {
        // Wavelength 10, part angle 2π and length 5 give w=2. Consuming remaining π of it adds
        // 2·(π/2π)=1.
        w = (this.wavelength * target.angle) / this.lengths[this.segment];
        w /= TWOPI;
        if (this.types[this.segment] == 3) {
          w = -w;
        }
      }
      if ( travelled < remaining ) {
        advAngle = w * (travelled / target.angle);
        remaining -= travelled;
        travelled = 0.0;
      } else {
        advAngle = w * (remaining / target.angle);
        travelled -= remaining;
        ++this.segment;
        // Past the last segment, remaining stays 0, and every later advance returns 0.
        if ( this.segment < this.lengths.length ) {
          this.position += this.lengths[this.segment];
          this.remaining = TWOPI * this.lengths[this.segment];
        } else {
          this.remaining = 0.0;
        }
      }
      totAngle += advAngle;
    }

    // Done
    return totAngle;
  }

  final double[] evaluate(double[] limits, RingLayoutPart start, RingLayoutPart next) {
    final double[] ranges = new double[3];

    // Attributes
    double left, w, a;
    SegmentTracker peek;

    // Advance along current ring
    left = advance(start);
    if (!(start.closed)) {
      // An open part scales its advance up to the full part angle, in proportion to the angle
      // actually consumed.
      a = start.angle - this.travelled;
      if (a != 0.0) {
        left *= start.angle / a;
      }
      fillEndpoints(limits[2],left,ranges);
    } else if ( start.closed ) {

      // Advance to next ring
      peek = new SegmentTracker(this.document,this);
      // The copy looks ahead through the next part without moving this tracker.
      w = peek.advance(next);
      fillEndpoints(limits[2],left+w,ranges);

      // Adjust radial ranges
      a = left+w;
      // The ranges are pulled back toward limits by the look-ahead's share. With left 3 and w 1
      // the share is 0.25, so range 10 with limit 6 becomes 9. A zero sum is skipped to avoid
      // dividing by it.
      if (a != 0.0)
      {
        a = w / a;
        for (int i=0; i<ranges.length; ++i)
        {
          ranges[i] -= a * (ranges[i]-limits[i]);
        }
      }
    }

    // Done
    return ranges;
  }

  private void fillEndpoints(double radius, double delta, double[] endpoints) {
    // Entries 0 and 2 are the low edge and entry 1 is the high edge, one width above.
    double z = radius + delta;
    endpoints[0] = z;
    endpoints[2] = z;
    endpoints[1] = z + this.width;
  }

  /**
   * SegmentTracker Constructor
   *
   * @param form is the main document
   * @param widthInches
   * @param wavelengthInches
   * @param ringSegments
   * @param ringDimensions
   */
  SegmentTracker(WrapPanel form, double widthInches, double wavelengthInches, int[] ringSegments, double[] ringDimensions) {
    this.document = form;
    this.segment = 0;
    this.position = 0.0;
    this.width = widthInches;
    this.wavelength = wavelengthInches;
    this.types = ringSegments;
    this.lengths = ringDimensions;
    // At least one segment is required. Tracking starts with the whole first segment remaining.
    this.position = ringDimensions[0];
    this.remaining = TWOPI * ringDimensions[0];
  }

  /**
   * SegmentTracker Constructor
   *
   * @param form is the main document
   * @param from is the seed object to copy
   */
  private SegmentTracker(WrapPanel form, SegmentTracker from) {
    // The arrays are shared, but advancing the copy changes only its own counters.
    this.document = form;
    this.segment = 0;
    this.position = 0.0;
    this.width = from.width;
    this.wavelength = from.wavelength;
    this.segment = from.segment;
    this.lengths = from.lengths;
    this.types = from.types;
    this.remaining = from.remaining;
  }
}
