package format2;

import app.pallet2.Term;

/**
 * Unit converter for film thickness, converting microns to gauge with
 * scaling 1 gauge = 0.254 microns.
 *
 */
public final class Thickness extends UnitField {

    private static final Term micronName;
    private static final Term gaugeName;

    static {
        micronName = Term.create("microns",
                "Metric measurement for film thickness.");
        gaugeName = Term.create("gauge",
                "US measurement for file thickness.");
    }

    /**
     *
     * @param i minimum
     * @param x maximum
     * @param field title for input field or display label
     */
    public Thickness(final double i, final double x,
            final boolean valid, final String field) {

        // Gauge times 0.254 gives microns, e.g. 70 gauge is 17.78 microns.
        this.scale = 0.254;
        this.primaryUnit = micronName;
        this.secondaryUnit = gaugeName;

        initRange(i, x, valid, field);

        // Whole numbers are shown in both units.
        setDisplayDecimals(0, 0);
    }

    public Thickness(final double i, final double x,
            final boolean valid, final String field,
            final double initialValue) {
        // The range 0.0001 to 1000 with valid true and the starting value 70 are fixed here,
        // whatever arguments are passed.
        this(0.0001, 1000.0, true, field);

        resetValue(70.0);
    }
}
