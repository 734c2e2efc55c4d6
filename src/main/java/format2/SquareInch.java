package format2;

import app.pallet2.Term;

/**
 US Standard area unit.
*/
public final class SquareInch extends Face implements Comparable {
  /// Text for metric area units.
  private static Term metricName2
    = Term.create( "sq cm", "Text for metric area units.");
  /// Text for US Standard area units.
  private static Term usName = Term.create( "sq in"
    , "Text for US Standard area units."
  );

  /// Scaling factor, square centimetres per square inch.
  private static final double scale = 6.4516;

  public SquareInch( String noFaceText) {
    // The static scale hides the inherited field, so super names the one to set.
    super.scale = scale;
    primaryUnit = metricName2;
    secondaryUnit = usName;
    initNonFocusable( noFaceText);
  }

  /// Formats a value in both metric and US Standard area units.
  public static String formatConversion( int precision1, int precision2
                                       , double value) {
    return formatDualUnit( 1, metricName2.getLabel(), 1, usName.getLabel()
                         , scale, value);
  }
  /// Orders units by their current value.
  @Override
  public final int compareTo( Object square) {
    // Gives -1, 0 or 1 by the sign of the difference; a NaN difference yields 0. A non-SquareInch
    // argument throws ClassCastException.
    int result = 0;
    double diff = value - ((SquareInch) square).value;
    if ( diff < 0.0)
      result--;
    else if ( 0.0 < diff)
      result++;
    return result;
    }
}
