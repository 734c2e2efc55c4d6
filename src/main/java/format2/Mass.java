/*
 * Mass quantity field whose stored value is in pounds and shows as kilograms when the metric
 * setting is on, using the factor 0.453592. The constructors set units and decimals before
 * initNonFocusable or initRange. The static helpers format plain numbers by the same rule without
 * needing an instance, and compareTo orders instances by stored value.
 */
package format2;

import app.pallet2.Term;

/**
 * Unit converter for mass, converting kilograms to/from pounds with
 * scaling 1 pound = 0.453592 kilograms.
 *
 */
public final class Mass extends UnitField implements Comparable {

    static {
        @SuppressWarnings("unused")
        final Mass auto = new Mass("NONE");
    }
    private static Term kgName;
    private static Term lbsName;

    static {
        kgName = Term.create("kg",
                "Abbreviation for mass units in metric.");
        lbsName = Term.create("lbs",
                "Abbreviation for weight units in US Standard.");
    }

    public Mass(final String none) {
        super(none);

        setDecimalPlaces(1);
        setUnits();
        initNonFocusable(none);
    }

    public Mass(final double i, final double x,
            final boolean valid, final String field) {

        setDecimalPlaces(1);
        setUnits();
        initRange(i, x, valid, field);
    }

    public Mass(final double i, final double x,
            final boolean valid, final String field,
            final double initialValue) {
        // Builds the ranged field first, then resetValue applies the starting value.
        this(i, x, valid, field);

        this.resetValue(initialValue);
    }

    private void setUnits() {
        this.scale = 0.453592;
        this.primaryUnit = kgName;
        this.secondaryUnit = lbsName;
    }

    public static String unitAbbreviation() {
        if (UnitField.unitSettings.isMetric()) {
            return kgName.getLabel();
        }

        return lbsName.getLabel();
    }

    public static String format(final int d, final int n, final double realValue) {
        return UnitField.formatDualUnit(d, kgName.getLabel(), n, lbsName
                .getLabel(), 0.453592, realValue);
    }

    /**
     * value is in pounds; n is the decimal count for kilograms and i the count for pounds, so with
     * metric on 10.0 becomes 4.53592 formatted with n decimals.
     */
    public static String formatWithDigits(final double value, final int n,
            final int i) {
        String s = "";

        if (UnitField.unitSettings.isMetric()) {
            final double kg = value * 0.453592;
            s = UnitField.formatDecimal(n, kg);
        } else {
            s = UnitField.formatDecimal(i, value);
        }

        return s;
    }

    @Override
    public final int compareTo(final Object o) {
        final Mass f = (Mass) o;
        final Mass f2 = this;
        int c = 0;

        // The sign of the difference gives the order; a NaN difference fails both tests and
        // compares as equal, and a non-Mass argument throws ClassCastException.
        final double diff = f2.value - f.value;

        if (diff < 0.0) {
            c--;
        } else if (0 < diff) {
            c++;
        }

        return c;
    }
}
