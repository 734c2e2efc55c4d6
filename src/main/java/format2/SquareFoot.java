package format2;

import app.pallet2.Term;

/**
 US Standard area unit.
*/
public final class SquareFoot extends Face {
  /// Text for metric area units.
  private static final Term metricName3 = Term.create( "sq m"
    , "Larger area units in metric."
  );
  /// Text for US Standard area units.
  private static final Term usName = Term.create( "sq ft"
    , "Larger area units in US measues."
  );

  /// Scaling factor, square metres per square foot.
  private static final double scale = 0.09290303999999999;

  /// Formats a value in both metric and US Standard area units.
  public static String formatConversion( int precision1, int precision2
                                       , double value) {
    // Both precisions are fixed at 1; with this scale, 100 sq ft is 9.290304 sq m before rounding.
    return formatDualUnit( 1, metricName3.getLabel(), 1, usName.getLabel()
                         , scale, value);
  }
}
