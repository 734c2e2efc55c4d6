package format2;

import app.pallet2.Term;

/**
 * Unit converter for length, converting meters to feet with initial
 * scaling 1 meter = 1/0.3048 feet, or initial scaling 1 foot = 0.3048 meters.
 *
 */
public final class Feet extends UnitField {

    private static final Term meterName;
    private static final Term feetName;
    static {

        meterName = Term.create("m",
                "Abbreviation for meters.");
        feetName = Term.create("ft",
                "Abbreviation for feet.");
    }

    /**
     *
     * @param i minimum
     * @param x maximum
     * @param field title for input field or display label
     */
    private Feet(final double i, final double x,
            final boolean valid, final String field) {

        // Feet times 0.3048 gives meters, e.g. 1000 ft is 304.8 m.
        this.scale = 0.3048;
        this.primaryUnit = meterName;
        this.secondaryUnit = feetName;

        initRange(i, x, valid, field);

        setDisplayDecimals(0, 3);
    }

    public Feet(final double i, final double x,
            final boolean valid, final String field,
            final double initialValue) {
        // The range 1 to 10000 with valid false and the starting value 1000 are fixed here,
        // whatever arguments are passed.
        this(1.0, 10000.0, false, field);

        resetValue(1000.0);

        setDisplayDecimals(0, 3);
    }

    public static String format(final int d, final int n, final double realValue) {

        // Two decimals are used for both units, whatever d and n are.
        return UnitField.formatDualUnit(2, meterName.getLabel(), 2, feetName.getLabel(),
                0.3048, realValue);
    }
}
