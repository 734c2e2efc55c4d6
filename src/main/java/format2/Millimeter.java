/*
 * Length field whose stored value is in inches and shows as millimeters under the metric setting,
 * using 25.4 mm per inch. Constructors call setUnits before initNonFocusable or initRange and then
 * set the display decimals. The static helpers pick the unit term, abbreviation, name or formatted
 * text from the shared unit settings, so their output changes when that setting is toggled.
 */
package format2;

import app.pallet2.Term;

/**
 * Unit converter for length, converting millimeters to/from inches with
 * initial scaling 1 millimeter = 1/25.4 inch, or initial scaling 1 inch =
 * 25.4 mm.
 *
 */
public final class Millimeter extends UnitField {

    private static Term mmName;
    private static Term inchName;
    private static Term millimeterName;
    private static Term inchesName;

    static {
        mmName = Term.create("mm",
                "Abbreviation for metric length units.");
        inchName = Term.create("in",
                "Abbreviation for US Standard length units.");
        millimeterName = Term.create("millimeter",
                "Text for metric length units.");
        inchesName = Term.create("inches",
                "Text for US Standard length units.");
    }

    public Millimeter(final String none) {
        super(none);

        setUnits();
        initNonFocusable(none);

        setDisplayDecimals(0, 4);
    }

    /**
     *
     * @param i minimum
     * @param x maximum
     * @param field title for input field or display label
     */
    public Millimeter(final double i, final double x,
            final boolean valid, final String field) {

        setUnits();
        initRange(i, x, valid, field);

        setDisplayDecimals(0, 3);
    }

    public Millimeter(final double i, final double x,
            final boolean valid, final String field,
            final String[] inputRange, final String[] valueLabels) {

        super(inputRange, valueLabels);
        setUnits();
        initRange(i, x, valid, field);

        setDisplayDecimals(0, 4);
    }

    public Millimeter(final double i, final double x,
            final boolean valid, final String field,
            final double initialValue) {
        // Delegates to the ranged constructor, then applies the starting value through resetValue.
        this(i, x, valid, field);

        setDisplayDecimals(0, 3);
        resetValue(initialValue);
    }

    private void setUnits() {

        this.scale = 25.4;
        this.primaryUnit = mmName;
        this.secondaryUnit = inchName;
    }

    public final boolean setIfSmaller(final double smaller) {

        // Compares in stored inches, and only a strictly smaller value is applied, so an equal or
        // NaN argument leaves the field unchanged and returns false. Example: with value 2.0,
        // argument 1.5 sets 1.5 and returns true.
        boolean assigned = smaller < getValue();

        if (assigned) {
            resetValue(smaller);
        }

        return assigned;
    }

    public static Term unitTerm() {

        // Metric units apply when isMetric() is true.
        if (unitSettings.isMetric()) {

            return mmName;
        }

        return inchName;
    }

    public static String unitAbbreviation() {

        if (unitSettings.isMetric()) {

            return mmName.getLabel();
        }

        return inchName.getLabel();
    }

    public static String unitName() {

        if (unitSettings.isMetric()) {

            return millimeterName.getLabel();
        }

        return inchesName.getLabel();
    }

    /**
     * True if the text contains no digit other than '0'.
     */
    public static boolean hasOnlyZeroDigits(final String text) {
        // Non-digit characters such as '.' or '-' are skipped, so "0.00" and an empty string pass
        // while "0.01" stops at the '1'. Character.isDigit also counts non-ASCII digits.
        boolean pass = true;
        int i = 0;

        while (pass && i < text.length()) {
            final Character c = Character.valueOf(text.charAt(i));

            if (c == '0' || !Character.isDigit(c)) {
                i++;
            } else {
                pass = false;
            }
        }

        return pass;
    }

    public static String format(final int d, final int n, final double realValue) {

        return UnitField.formatDualUnit(d, mmName.getLabel(), n, inchName
                .getLabel(), 25.4, realValue);
    }

    /**
     * Metric shows whole millimeters, otherwise inches with two decimals; 1.5 inches in metric
     * becomes 38.1 mm, formatted with 0 decimals.
     */
    public static String formatLength(final double realValue) {

        String s = "";

        if (UnitField.unitSettings.isMetric()) {

            final double mm = realValue * 25.4;

            s = UnitField.formatDecimal(0, mm);
        } else {

            s = UnitField.formatDecimal(2, realValue);
        }

        return s;
    }

    /**
     * n sets the millimeter decimals and i the inch decimals; value is always taken in inches.
     */
    public static String formatWithDigits(final double value, final int n,
            final int i) {

        if (UnitField.unitSettings.isMetric()) {

            final double mm = value * 25.4;

            return UnitField.formatDecimal(n, mm);
        }

        return UnitField.formatDecimal(i, value);
    }

    public static String toText(final double realValue) {

        return formatLength(realValue);
    }

    /**
     * Converts inches to millimeters before narrowing to float, so 2.0 gives 50.8f whatever the
     * unit setting.
     */
    public static float toMillimeterFloat(final double realValue) {

        return (float) (realValue * 25.4);
    }
}
