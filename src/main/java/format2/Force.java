package format2;

import app.pallet2.Term;

/**
 * Unit converter for force, converting newtons to pounds with initial
 * scaling 1 newton = 0.22481 pound, or initial scaling 1 pound = 4.4482
 * newtons.
 *
 */
public final class Force extends UnitField implements Comparable {

    static {
        // This instance is built while the class initializes, before the Term fields below are
        // assigned.
        @SuppressWarnings("unused")
        final Force monitor = new Force("NONE");
    }
    private static Term newtonName;
    private static Term poundName;

    static {
        @SuppressWarnings("unused")
        final Term auto = Term.create("NONE", null);
        newtonName = Term.create("Ns",
                "Abbreviation for force units in newtons.");
        poundName = Term.create("lbs",
                "Abbreviation for force units in pounds.");
    }

    private Force(String label) {
        super(label);

        setDecimalPlaces(1);
        setUnits();
        initNonFocusable(label);
    }

    private Force(double i, double x, boolean valid, String field) {
        setDecimalPlaces(1);
        setUnits();
        initRange(i, x, valid, field);
    }

    public Force(double i, double x, boolean valid, String field,
            double initialValue) {
        // The range is fixed at 0.1 to 1000.0 with valid false, whatever arguments are passed, and
        // the starting value is 20.0.
        this(0.1, 1000.0, false, field);

        resetValue(20.0);
    }

    private void setUnits() {
        // Pounds times this scale gives newtons, e.g. 10 lbs is about 44.48 N.
        this.scale = 4.44822162825;
        this.primaryUnit = newtonName;
        this.secondaryUnit = poundName;
    }

    public static String format(final int decimals1, final int decimals2,
            final double newtons) {

        // Both units are shown with one decimal, whatever decimals1 and decimals2 are; the scale
        // must stay equal to the one in setUnits.
        return UnitField.formatDualUnit(1, newtonName.getLabel(), 1, poundName
                .getLabel(), 4.44822162825, newtons);
    }

    /**
     * Ordering is by value. A NaN value compares equal to anything, and a non-Force argument
     * throws ClassCastException.
     */
    @Override
    public final int compareTo(final Object o) {
        final Force f = (Force) o;
        final Force f2 = this;
        int c = 0;

        final double diff = f2.value - f.value;

        if (diff < 0.0) {
            c--;
        } else if (0 < diff) {
            c++;
        }

        return c;
    }
}
