package format2;

import app.pallet2.Term;

/**
 Common conversion unit for US Standard lumber.
*/
public final class BoardFoot extends Face {
  /// Text for metric lumber volume units.
  private static Term metricName5
    = Term.create( "cu m", "Text for metric lumber volume units.");
  /// Text for US Standard lumber volume units.
  private static Term usName = Term.create( "bd feet"
    , "Text for US Standard lumber volume units."
  );

  /// Scaling factor, cubic metres per board foot.
  private static final double scale = 0.00236;

  /// Formats a value in both metric and US Standard lumber volume units.
  public static String formatConversion( int precision1, int precision2
                                       , double value) {
    // Metric gets four places and US one; 1000 bd feet is 2.36 cu m.
    return formatDualUnit( 4, metricName5.getLabel(), 1, usName.getLabel()
                         , scale, value);
  }
  /// Multiplies the value by the lumber scaling factor.
  public static float toBoardFeet( double value) {
    // The product is narrowed to float, keeping about seven significant digits; 1000 gives 2.36.
    return (float) (value * scale);
  }
}
