package format2;

import app.pallet2.Term;

/**
 Metric volume unit.
*/
public final class CubicMeter extends Face {
  /// Text for metric volume units.
  private static Term metricName4
    = Term.create( "cu m", "Text for metric volume units.");
  /// Text for US Standard volume units.
  private static Term usName = Term.create( "cu ft"
    , "Text for US Standard volume units."
  );

  /// Scaling factor, cubic metres per cubic foot.
  private static final double scale = 0.028316846592;

  /// Formats a value in both metric and US Standard volume units.
  public static String formatConversion( int precision1, int precision2
                                       , double value) {
    // Metric gets four places and US two; at four places 1 cu ft shows as about 0.0283 cu m.
    return formatDualUnit( 4, metricName4.getLabel(), 2, usName.getLabel()
                         , scale, value);
  }
}
